/*
 * Database file name and schema version used by the track table's open helper.
 */
package com.elrotro.media.provider;

public interface StorySQLiteConstant {
    // 数据库名称
    String DB_NAME = "story.sqlite3";

    // 数据库版本
    int DB_VERSION = 2;
}
