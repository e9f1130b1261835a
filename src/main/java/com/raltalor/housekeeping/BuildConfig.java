package com.raltalor.housekeeping;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raltedex.house.xiuge";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "www_11xiuge_com";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.0";
  public static final String DOMAIN_WWW = "service.example";
  public static final Boolean isXiuge = true;
  public static final String APP_CHANNEL = "xiuge";
  public static final String ACTION_PAY_RESULT = "com.raltedex.house.xiuge.WXPAY_RECEIVED";
  public static final String STAT_KEY = "YOUR_STAT_KEY";
  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
