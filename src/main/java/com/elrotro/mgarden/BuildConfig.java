package com.elrotro.mgarden;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrotro.appstore.ma";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbaoMa";
  public static final int VERSION_CODE = 134;
  public static final String VERSION_NAME = "3.7.2.251224";
  public static final String SCHEME = "https://";
  public static final String PORT = "443";
  public static final String H5PORT = "443";
  public static final String DOMAIN = "www.host.example";
  public static final String H5DOMIN = "www.host.example";
  public static final String accountType = "50";
  public static final String channel = "yingyongbao";
  public static final String PAYDOMAIN = "pay.host.example";
  public static final String PAYPORT = "7776";
  public static final String DB_AUTHORITY_SUFFIX = ".provider";
  public static final boolean huaWeiLoginToggle = true;
  public static final boolean isFourInOne = true;
  public static final boolean isH5Login = false;
  public static final boolean isOpenWXLogin = false;
}
