/*
 * Fixed build constants for a release build of com.elrotro.starter.
 */
package com.elrotro.starter;

public final class BuildConfig2 {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrotro.starter";
  public static final String BUILD_TYPE = "release";
}
