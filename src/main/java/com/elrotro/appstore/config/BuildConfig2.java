/*
 * Compile-time constants for a release build: the application id, build type, and the scheme,
 * hosts and ports used to form service addresses, plus version code and name.
 */
package com.elrotro.appstore.config;

public final class BuildConfig2 {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrotro.appstore.pb";
  public static final String BUILD_TYPE = "release";
  public static final String URL_SCHEME = "https://";
  public static final String API_HOST = "api.example";
  public static final String WEB_HOST = "web.example";
  public static final String HTTPS_PORT = "443";
  public static final String ALT_PORT = "7776";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
