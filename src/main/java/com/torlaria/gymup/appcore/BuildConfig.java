package com.torlaria.gymup.appcore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freeRu";
  public static final String LIBRARY_PACKAGE_NAME = "com.torlaria.gymup.appcore";
  public static final String DEEPLINK_INTERNAL_SCHEME = "gymup-internal";
}
