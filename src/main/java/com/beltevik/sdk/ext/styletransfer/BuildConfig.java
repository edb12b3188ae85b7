package com.beltevik.sdk.ext.styletransfer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beltevik.sdk.ext.styletransfer";
  public static final String BUILD_TYPE = "aar";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 99999;
  public static final String VERSION_NAME = "1.02.24-rel6";
}
