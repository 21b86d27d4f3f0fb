/*
 * Holds the name of the track table, one constant per column, and the statement that builds the
 * table, all used by the provider.
 */
package com.elrotro.media.provider;

/**
 * 音乐表
 */
public class TrackTable {

    // 表名
    public static final String TABLE_NAME = "track";

    // 字段
    public static final String COLUMN_CLASS_ID = "class_id";  // 类别ID
    public static final String COLUMN_PKG_NAME = "pkg_name"; //课程包名
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PLAY_TYPE = "play_type"; //播放类型
    /**
     * SQLite gives the declared type LONG numeric affinity, since it contains none of INT, CHAR,
     * CLOB, TEXT, BLOB, REAL, FLOA or DOUB.
     */
    public static final String COLUMN_UPDATE_TIME = "update_time"; //最后更新时间
    public static final String COLUMN_CLASS_NAME = "class_name"; //课程名称
    public static final String COLUMN_UPDATE = "update_int"; //课程是否更新动态课程(0已更新1更新中2停止更新)
    public static final String COLUMN_VERSION = "version"; //版本 1 分孩子 2 不分孩子
    public static final String COLUMN_IS_PAY = "is_pay";// 是否付费收听
    public static final String COLUMN_LESSIONS = "lessions"; // 课程节目数
    public static final String COLUMN_CLASS_COVER = "class_cover"; //课程封面
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_SAVE_PATH = "save_path";
    public static final String COLUMN_DESCRIPTION = "description"; // 描述
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_LENGTH_TIME = "length_time"; // 总时长，单位为毫秒
    public static final String COLUMN_NUM_JOIN = "num_join"; // 热度
    public static final String COLUMN_POINT_PRAISE = "point_praise"; // 点赞数
    public static final String COLUMN_NUMBER = "number"; // 期号
    public static final String COLUMN_SCREEN = "screen"; // 屏幕显示
    public static final String COLUMN_SIZE = "size"; // 音乐大小
    public static final String COLUMN_STAR = "star"; // 推荐指数
    public static final String COLUMN_STATUS = "status"; // 状态 1 正常音乐 2 预告 3 广告
    public static final String COLUMN_USER_ID = "user_id"; // 作者
    public static final String COLUMN_VOTED = "voted";  // 是否点赞
    /**
     * This text column and the next two are the ones onUpgrade adds to a version 1 table with
     * ALTER TABLE.
     */
    public static final String COLUMN_NUMJOINSTR = "numJoinStr";  // 热度-转换后
    public static final String COLUMN_POINTPRAISESTR = "pointPraiseStr";//点赞人数-转换后
    public static final String COLUMN_TYPESTR = "typeStr";//文件类型
    /**
     * An insert that omits this column gets 7.
     */
    public static final String COLUMN_BANNER_TYPE = "banner_type";//banner类型

    /**
     * IF NOT EXISTS leaves an existing table untouched, so schema changes must go through
     * onUpgrade. class_id has no declared type, and as a non-INTEGER primary key it is not the
     * rowid, so a repeated value makes the insert fail. url and save_path are NOT NULL, so every
     * insert must supply them.
     */
    public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_CLASS_ID + " PRIMARY KEY,"
            + COLUMN_PKG_NAME + " TEXT,"
            + COLUMN_CLASS_COVER + " TEXT,"
            + COLUMN_PLAY_TYPE + " INTEGER DEFAULT 1,"
            + COLUMN_UPDATE_TIME + " LONG DEFAULT 0,"
            + COLUMN_LESSIONS + " INTEGER DEFAULT 0,"
            + COLUMN_DESCRIPTION + " TEXT,"
            + COLUMN_UPDATE + " INTEGER DEFAULT 0,"
            + COLUMN_CLASS_NAME + " TEXT,"
            + COLUMN_VERSION + " INTEGER DEFAULT 1,"
            + COLUMN_IS_PAY + " INTEGER DEFAULT 0,"
            + COLUMN_URL + " TEXT NOT NULL,"
            + COLUMN_SAVE_PATH + " TEXT NOT NULL,"
            + COLUMN_COUNT + " INTEGER DEFAULT 0,"
            + COLUMN_LENGTH_TIME + " INTEGER DEFAULT 0,"
            + COLUMN_NUM_JOIN + " INTEGER DEFAULT 0,"
            + COLUMN_NUMBER + " INTEGER DEFAULT 0,"
            + COLUMN_POINT_PRAISE + " INTEGER DEFAULT 0,"
            + COLUMN_SCREEN + " TEXT,"
            + COLUMN_SIZE + " INTEGER DEFAULT 0,"
            + COLUMN_STAR + " INTEGER DEFAULT 0,"
            + COLUMN_STATUS + " INTEGER DEFAULT 1,"
            + COLUMN_TITLE + " TEXT,"
            + COLUMN_USER_ID + " TEXT,"
            + COLUMN_VOTED + " INTEGER DEFAULT 0,"
            + COLUMN_NUMJOINSTR + " TEXT,"
            + COLUMN_POINTPRAISESTR + " TEXT,"
            + COLUMN_TYPESTR + " TEXT,"
            + COLUMN_BANNER_TYPE + " INTEGER DEFAULT 7"
            + ");";

}
