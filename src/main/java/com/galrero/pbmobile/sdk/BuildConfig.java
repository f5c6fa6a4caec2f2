package com.galrero.pbmobile.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wuxibxg.mhdxh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wuxibxg";
  public static final int VERSION_CODE = 33250;
  public static final String VERSION_NAME = "3.3.25.0";
}
