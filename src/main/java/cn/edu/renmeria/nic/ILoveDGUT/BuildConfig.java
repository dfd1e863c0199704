package cn.edu.renmeria.nic.ILoveDGUT;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.edu.renmeria.nic.ILoveDGUT";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2026041301;
  public static final String VERSION_NAME = "3.2.0";
}
