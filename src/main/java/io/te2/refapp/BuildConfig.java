package io.te2.refapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "au.com.vrtp.goldcoast";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vrtp";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "1.248.3";
  // Fields from the variant
  public static final String CI_BUILD_NUMBER = "11234";
}
