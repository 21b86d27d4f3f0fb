/*
 * Holds fixed build constants: a release build with debugging off, the application id and version
 * 1 ("1.0").
 */
package com.elrotro.appstore.dlna;

public final class BuildConfig2 {

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.elrotro.appstore.dlna";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

}
