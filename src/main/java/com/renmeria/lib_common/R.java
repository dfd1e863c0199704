package com.renmeria.lib_common;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static final int mnPsw_background_color = 2130969373;

    public static final int mnPsw_border_color = 2130969374;

    public static final int mnPsw_border_radius = 2130969375;

    public static final int mnPsw_border_selected_color = 2130969376;

    public static final int mnPsw_border_width = 2130969377;

    public static final int mnPsw_cover_bitmap_id = 2130969378;

    public static final int mnPsw_cover_bitmap_width = 2130969379;

    public static final int mnPsw_cover_circle_color = 2130969380;

    public static final int mnPsw_cover_circle_radius = 2130969381;

    public static final int mnPsw_cover_text = 2130969382;

    public static final int mnPsw_item_margin = 2130969383;

    public static final int mnPsw_mode = 2130969384;

    public static final int mnPsw_style = 2130969385;

    public static final int mnPsw_text_color = 2130969386;

    public static final int ratio = 2130969529;
  }

  public static final class id {
    private id() {
    }

    public static final int Bitmap = 2131296266;

    public static final int Circle = 2131296268;

    public static final int OriginalText = 2131296280;

    public static final int StyleDefault = 2131296289;

    public static final int StyleOneself = 2131296290;

    public static final int StyleUnderLine = 2131296291;

    public static final int Text = 2131296296;

    public static final int flWebView = 2131296539;

    public static final int img = 2131296603;

    public static final int iv_back = 2131296645;

    public static final int iv_bottom_back = 2131296647;

    public static final int iv_bottom_go = 2131296648;

    public static final int iv_more = 2131296651;

    public static final int layout_bottom = 2131296662;

    public static final int ll_root = 2131296701;

    public static final int ll_title_bar = 2131296703;

    public static final int progress = 2131296831;

    public static final int rl_del_bar = 2131296871;

    public static final int tv_right = 2131297068;

    public static final int tv_tab_title = 2131297072;

    public static final int txt_cancel = 2131297089;

    public static final int txt_collect = 2131297092;

    public static final int txt_copy = 2131297097;

    public static final int txt_web_open = 2131297169;

    public static final int view_status_bar = 2131297202;

    public static final int web = 2131297214;
  }

  public static final class layout {
    private layout() {
    }

    public static final int activity_imager_view = 2131492922;

    public static final int activity_web_view = 2131492946;

    public static final int popup_web_util = 2131493087;

    public static final int titlebar = 2131493139;
  }

  public static final class styleable {
    private styleable() {
    }

    public static final int[] MNPasswordEditText = {
      2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380,
      2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386
    };

    public static final int MNPasswordEditText_mnPsw_background_color = 0;

    public static final int MNPasswordEditText_mnPsw_border_color = 1;

    public static final int MNPasswordEditText_mnPsw_border_radius = 2;

    public static final int MNPasswordEditText_mnPsw_border_selected_color = 3;

    public static final int MNPasswordEditText_mnPsw_border_width = 4;

    public static final int MNPasswordEditText_mnPsw_cover_bitmap_id = 5;

    public static final int MNPasswordEditText_mnPsw_cover_bitmap_width = 6;

    public static final int MNPasswordEditText_mnPsw_cover_circle_color = 7;

    public static final int MNPasswordEditText_mnPsw_cover_circle_radius = 8;

    public static final int MNPasswordEditText_mnPsw_cover_text = 9;

    public static final int MNPasswordEditText_mnPsw_item_margin = 10;

    public static final int MNPasswordEditText_mnPsw_mode = 11;

    public static final int MNPasswordEditText_mnPsw_style = 12;

    public static final int MNPasswordEditText_mnPsw_text_color = 13;

    public static final int[] RatioImageView = {
      2130969529
    };

    public static final int RatioImageView_ratio = 0;
  }
}
