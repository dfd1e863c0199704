package cn.edu.renmeria.nic.ILoveDGUT;

public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int ic_launcher_background = 2131230837;

    public static final int ic_launcher_foreground = 2131230838;

    public static final int shape_12_f8f8f8 = 2131230990;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static final int ic_launcher = 2131623975;

    public static final int ic_launcher_round = 2131623976;
  }

  public static final class string {
    private string() {
    }

    public static final int app_name = 2131820596;

    public static final int pay_code = 2131820730;
  }

  public static final class style {
    private style() {
    }

    public static final int LauncherActivityTheme = 2131886365;

    public static final int Theme_Dgzrjy = 2131886604;
  }

  public static final class xml {
    private xml() {
    }

    public static final int backup_rules = 2132017153;

    public static final int data_extraction_rules = 2132017154;

    public static final int file_path = 2132017155;

    public static final int network_security_config = 2132017156;

    public static final int shortcuts = 2132017158;
  }
}
