package com.tordevio.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.upt.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "client";
  public static final int VERSION_CODE = 748;
  public static final String VERSION_NAME = "1.24";
  public static final boolean ENABLE_DEV_OPTIONS = false;
}
