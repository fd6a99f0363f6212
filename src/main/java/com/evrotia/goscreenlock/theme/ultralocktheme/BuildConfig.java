package com.evrotia.goscreenlock.theme.ultralocktheme;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evrotia.goscreenlock.theme.ultralocktheme";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "golocker";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "4.200.106.72";
}
