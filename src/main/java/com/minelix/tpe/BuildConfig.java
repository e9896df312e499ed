package com.minelix.tpe;

/**
 * ⚠️ FILE AUTO-GENERATED — NE PAS MODIFIER MANUELLEMENT ⚠️
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minelix.tpe";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.8";
}
