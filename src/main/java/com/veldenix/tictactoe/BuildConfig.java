package com.veldenix.tictactoe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veldenix.tictactoe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "current";
  public static final int VERSION_CODE = 1417;
  public static final String VERSION_NAME = "1.3.4";
}
