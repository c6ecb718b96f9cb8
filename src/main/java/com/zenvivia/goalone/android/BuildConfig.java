package com.zenvivia.goalone.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenvivia.goalone.android";
  public static final String BUILD_TYPE = "releasedfb";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4022;
  public static final String VERSION_NAME = "4.022";
}
