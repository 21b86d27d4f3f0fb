/*
 * Holds the shared constants that tie the provider's URI matching to its tables: the authority,
 * the integer match codes and the table names, which double as URI path segments.
 */
package com.elrotro.mgarden.provider;

public interface LogContract {
  /**
   * This must be the authority under which the provider is registered, because every matcher entry
   * is built with it.
   */
  public static String authority = "com.elrotro.appstore.ma.provider";

  /**
   * Interface fields are implicitly static final constants, which is what lets LogContentProvider
   * use them as switch case labels; any two codes that share a switch must differ, or the switch
   * will not compile.
   */
  public static int typeCheckCode = 301;
  public static int recClassCode = 12;
  public static int recChCode = 13;
  public static int recWrongCode = 21;
  public static int chCoinCode = 20;
  public static int analyzeDataCode = 14;
  public static int updateClassCode = 10;
  public static int updateChCode = 11;
  /**
   * The "Init" codes pair with the "<table>/init" paths registered in LogContentProvider.
   */
  public static int updateChInitCode = 110;
  public static int updateClassInitCode = 100;
  public static int babyInfoCode = 8;
  public static int propLogInitCode = 274;
  public static int reviewLogInitCode = 547;
  public static int writingRecordInitCode = 549;

  /**
   * These names serve both as SQLite table names and as the path segment after the authority.
   */
  public static String recClassTable = "rec_class";
  public static String recChTable = "rec_ch";
  public static String chCoinTable = "ch_coin";
  public static String recWrongTable = "rec_wrong";
  public static String analyzeDataTable = "analyze_data";
  public static String updateClassTable = "update_class";
  public static String updateChTable = "update_ch";
  public static String learnLogTable = "learn_log";
  public static String babyInfoTable = "baby_info";
  public static String coinLargeTable = "coin_large";
  public static String firstOpenTable = "first_open";

  public static int propConfigCode = 273;
  public static String propConfigTable = "prop_config";
  public static int propLogCode = 272;
  public static String propLogTable = "prop_log";
  public static int reviewLogCode = 546;
  public static String reviewLogTable = "review_log";
  public static int writingRecordCode = 548;
  public static String writingRecordTable = "writing_record";
  public static int firstOpenCode = 401;
}
