/*
 * Holds the schema of the app's local SQLite log database and creates or upgrades it through
 * Android's SQLiteOpenHelper. A static initializer builds one CREATE TABLE IF NOT EXISTS statement
 * per table into shared StringBuilders, and onCreate and onUpgrade run them through toString. Most
 * tables end with seven untyped spare columns added by appendExtraColumns. On upgrade, the newer
 * tables are created and a background progress job is queued when a stored uid and token exist.
 * Databases below version 7 also gain extra columns through ALTER TABLE.
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ProgressFetchJob;
import com.elrotro.mgarden.utils.SharedPrefs;

public class LogDbHelper extends SQLiteOpenHelper{

    /**
     * SQLiteOpenHelper opens this file by name in the app's default database directory, and all
     * fifteen tables below live in it.
     */
    static final String dbName = "log.sqlite";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, passing the stored
     * version as oldVersion. The ALTER steps there key off oldVersion, so a new column needs both
     * a schema change here and a matching ALTER in onUpgrade.
     */
    static final int dbVersion = 8;

    /**
     * Built once at class load and reused by every onCreate and onUpgrade call through toString.
     * Appending to any of them later would change every statement run afterwards.
     */
    static final StringBuilder updateClassSql, updateChSql, recClassSql, recChSql, recWrongSql;
    static final StringBuilder chCoinSql, analyzeDataSql, coinLargeSql, learnLogSql, babyInfoSql,propLogSql,propConfigSql,reviewLogSql,writingRecordSql,firstOpenSql;
    static {
        // update_class defaults is_need_sync to 1, so a row inserted without that column stores 1
        // there. modification_time and the exp and freeze counters start at 0.
        updateClassSql = new StringBuilder();
        updateClassSql.append("CREATE TABLE IF NOT EXISTS ");
        updateClassSql.append("update_class");
        updateClassSql.append("(");
        updateClassSql.append("_id INTEGER PRIMARY KEY,");
        updateClassSql.append("uid TEXT NOT NULL,");
        updateClassSql.append("u_cls_id TEXT NOT NULL,");
        updateClassSql.append("u_cls_is_comp INTEGER DEFAULT 0,");
        // LONG is not a native SQLite type, so SQLite gives such columns NUMERIC affinity and
        // keeps integer values as integers.
        updateClassSql.append("u_cls_total_time LONG,");
        updateClassSql.append("u_cls_total_time_swap LONG,"); //交换字段
        updateClassSql.append("u_cls_total_times INTEGER DEFAULT 0,");
        updateClassSql.append("u_cls_coin_can_get INTEGER,");
        updateClassSql.append("u_cls_score_avg INTEGER,");
        updateClassSql.append("is_need_sync INTEGER DEFAULT 1,");
        updateClassSql.append("modification_time LONG DEFAULT 0,");
        updateClassSql.append("u_cls_unlock_exp INTEGER DEFAULT 0,");
        updateClassSql.append("u_cls_max_exp INTEGER DEFAULT 0,");
        updateClassSql.append("u_cls_current_total_exp INTEGER DEFAULT 0,");
        updateClassSql.append("u_cls_medal_exp INTEGER DEFAULT 0,");
        updateClassSql.append("last_freeze_times INTEGER DEFAULT 0,");
        updateClassSql.append("last_freeze_time INTEGER DEFAULT 0,");//上次冻结时间
        updateClassSql.append("freeze INTEGER DEFAULT 0,");//是否被冻结
        updateClassSql.append("unfreeze_alarm_time LONG,");//设置闹钟时间
        updateClassSql.append("u_cls_total_times_last INTEGER DEFAULT 0,");
        // Must follow a column that ends in a comma, because appendExtraColumns adds no leading
        // separator. The closing parenthesis comes right after it.
        appendExtraColumns(updateClassSql);
        updateClassSql.append(");");

        // update_ch adds a u_ch_id to the update_class keys. None of these id columns is UNIQUE,
        // so the schema itself does not stop two rows with the same uid, u_cls_id and u_ch_id.
        updateChSql = new StringBuilder();
        updateChSql.append("CREATE TABLE IF NOT EXISTS ");
        updateChSql.append("update_ch");
        updateChSql.append("(");
        updateChSql.append("_id INTEGER PRIMARY KEY,");
        updateChSql.append("uid TEXT NOT NULL,");
        updateChSql.append("u_cls_id TEXT NOT NULL,");
        updateChSql.append("u_ch_id TEXT NOT NULL,");
        updateChSql.append("u_ch_is_comp INTEGER DEFAULT 0,");
        updateChSql.append("u_ch_total_time LONG,");
        updateChSql.append("u_ch_total_times INTEGER DEFAULT 0,");
        updateChSql.append("u_ch_coin_can_get INTEGER,");
        updateChSql.append("modification_time LONG DEFAULT 0,");
        updateChSql.append("u_ch_score_highest INTEGER,");
        updateChSql.append("is_need_sync INTEGER DEFAULT 1,");
        // onUpgrade also adds these three columns by ALTER TABLE for databases below version 7,
        // with the same TEXT type, so fresh and upgraded tables match.
        updateChSql.append("auto_type TEXT,");
        updateChSql.append("audio_url_1 TEXT,");
        updateChSql.append("audio_url_2 TEXT,");
        updateChSql.append("u_ch_total_times_last INTEGER DEFAULT 0,");
        appendExtraColumns(updateChSql);
        updateChSql.append(");");

        // The rec_ tables all declare play_id, uid and u_cls_id as NOT NULL text, so an insert
        // missing any of them fails with a constraint error.
        recClassSql = new StringBuilder();
        recClassSql.append("CREATE TABLE IF NOT EXISTS ");
        recClassSql.append("rec_class");
        recClassSql.append("(");
        recClassSql.append("_id INTEGER PRIMARY KEY,");
        recClassSql.append("play_id TEXT NOT NULL,"); // 记录一次播放记录的类值
        recClassSql.append("uid TEXT NOT NULL,");
        recClassSql.append("u_cls_id TEXT NOT NULL,");
        recClassSql.append("u_be_start_time LONG,");
        recClassSql.append("u_be_end_time LONG,");
        recClassSql.append("u_cls_study_time LONG,");
        recClassSql.append("time LONG DEFAULT 0,");
        appendExtraColumns(recClassSql);
        recClassSql.append(");");

        recChSql = new StringBuilder();
        recChSql.append("CREATE TABLE IF NOT EXISTS ");
        recChSql.append("rec_ch");
        recChSql.append("(");
        recChSql.append("_id INTEGER PRIMARY KEY,");
        recChSql.append("uid TEXT NOT NULL,");
        recChSql.append("play_id TEXT NOT NULL,"); // 记录一次播放记录的类值
        recChSql.append("u_cls_id TEXT NOT NULL,");
        recChSql.append("u_ch_id TEXT NOT NULL,");
        recChSql.append("u_be_start_time LONG,");
        recChSql.append("u_be_end_time LONG,");
        recChSql.append("u_be_ch_is_exist INTEGER DEFAULT 0,");
        // The wrong-time and wrong-count columns default to 0 rather than NULL, so aggregates over
        // rows that never set them see zero.
        recChSql.append("u_ch_wrong_time LONG DEFAULT 0,");
        recChSql.append("u_ch_wrong_times INTEGER DEFAULT 0,");
        recChSql.append("u_ch_score INTEGER,");
        recChSql.append("u_ch_coin INTEGER,");
        recChSql.append("time LONG DEFAULT 0,");
        recChSql.append("auto_type TEXT,");
        recChSql.append("audio_url_1 TEXT,");
        recChSql.append("audio_url_2 TEXT,");
        appendExtraColumns(recChSql);
        recChSql.append(");");

        recWrongSql = new StringBuilder();
        recWrongSql.append("CREATE TABLE IF NOT EXISTS ");
        recWrongSql.append("rec_wrong");
        recWrongSql.append("(");
        recWrongSql.append("_id INTEGER PRIMARY KEY,");
        recWrongSql.append("uid TEXT NOT NULL,");
        recWrongSql.append("play_id TEXT NOT NULL,"); // 记录一次播放记录的类值
        recWrongSql.append("u_cls_id TEXT NOT NULL,");
        recWrongSql.append("u_ch_id TEXT NOT NULL,");
        recWrongSql.append("study_id TEXT NOT NULL,");
        recWrongSql.append("u_study_wrong_times INTEGER DEFAULT 0,");
        recWrongSql.append("time LONG DEFAULT 0,");
        appendExtraColumns(recWrongSql);
        recWrongSql.append(");");

        chCoinSql = new StringBuilder();
        chCoinSql.append("CREATE TABLE IF NOT EXISTS ");
        chCoinSql.append("ch_coin");
        chCoinSql.append("(");
        chCoinSql.append("_id INTEGER PRIMARY KEY,");
        chCoinSql.append("uid TEXT NOT NULL,");
        chCoinSql.append("u_cls_id TEXT NOT NULL,");
        chCoinSql.append("u_ch_id TEXT NOT NULL,");
        chCoinSql.append("u_time LONG,");
        chCoinSql.append("u_ch_coin INTEGER DEFAULT 0,");
        appendExtraColumns(chCoinSql);
        chCoinSql.append(");");

        analyzeDataSql = new StringBuilder();
        analyzeDataSql.append("CREATE TABLE IF NOT EXISTS ");
        analyzeDataSql.append("analyze_data");
        analyzeDataSql.append("(");
        analyzeDataSql.append("_id INTEGER PRIMARY KEY,");
        analyzeDataSql.append("uid TEXT NOT NULL,");
        analyzeDataSql.append("u_be_click_id TEXT NOT NULL,");
        analyzeDataSql.append("u_be_click_times INTEGER DEFAULT 0,");
        analyzeDataSql.append("u_be_click_start_time LONG,");
        analyzeDataSql.append("u_be_click_end_time LONG,");
        // Unlike update_class and update_ch, analyze_data defaults is_need_sync to 0, so a new row
        // stores 0 there unless the caller sets it.
        analyzeDataSql.append("is_need_sync INTEGER DEFAULT 0,");
        appendExtraColumns(analyzeDataSql);
        analyzeDataSql.append(");");

        coinLargeSql = new StringBuilder();
        coinLargeSql.append("CREATE TABLE IF NOT EXISTS ");
        coinLargeSql.append("coin_large");
        coinLargeSql.append("(");
        coinLargeSql.append("_id INTEGER PRIMARY KEY,");
        coinLargeSql.append("uid TEXT NOT NULL,");
        // coin_large has an id column separate from the _id row key, and both id and coin_large
        // are NOT NULL text.
        coinLargeSql.append("id TEXT NOT NULL,");
        coinLargeSql.append("coin_large TEXT NOT NULL,");
        coinLargeSql.append("coin_total INTEGER DEFAULT 0,");
        appendExtraColumns(coinLargeSql);
        coinLargeSql.append(");");

        learnLogSql = new StringBuilder();
        learnLogSql.append("CREATE TABLE IF NOT EXISTS ");
        learnLogSql.append("learn_log");
        learnLogSql.append("(");
        learnLogSql.append("_id INTEGER PRIMARY KEY,");
        learnLogSql.append("uid TEXT NOT NULL,");
        learnLogSql.append("id TEXT NOT NULL,");
        learnLogSql.append("status INTEGER DEFAULT 0,");
        // event_id is UNIQUE, so inserting a second row with the same event_id fails with a
        // constraint conflict unless the insert uses a conflict algorithm such as replace or
        // ignore.
        learnLogSql.append("event_id TEXT UNIQUE NOT NULL,");
        learnLogSql.append("description TEXT,");
        // The default turns the device's local wall-clock time into a count of seconds stored as
        // text. For example, at 12:00 local in UTC+8 it yields the seconds for 12:00 UTC, which is
        // eight hours ahead of the true Unix time.
        learnLogSql.append("event_time TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
        learnLogSql.append("modified TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
        learnLogSql.append("event TEXT,");
        learnLogSql.append("score TEXT,");
        appendExtraColumns(learnLogSql);
        learnLogSql.append(");");

        babyInfoSql = new StringBuilder();
        babyInfoSql.append("CREATE TABLE IF NOT EXISTS ");
        babyInfoSql.append("baby_info");
        babyInfoSql.append("(");
        babyInfoSql.append("_id INTEGER PRIMARY KEY,");
        // Because uid is UNIQUE here, baby_info holds at most one row per uid.
        babyInfoSql.append("uid TEXT NOT NULL UNIQUE,");
        babyInfoSql.append("name TEXT,");
        babyInfoSql.append("nickname TEXT,");
        // sex defaults to -1 when not given, while the other numeric columns in this table default
        // to 0.
        babyInfoSql.append("sex INTEGER DEFAULT -1,");
        babyInfoSql.append("portrait TEXT,");
        babyInfoSql.append("createTime LONG,");
        babyInfoSql.append("birthday LONG,");
        babyInfoSql.append("modify LONG,");
        babyInfoSql.append("b_modify LONG,");
        babyInfoSql.append("coin_total LONG DEFAULT 0,");
        babyInfoSql.append("address INTEGER DEFAULT 0,");
        babyInfoSql.append("today_is_signin INTEGER DEFAULT 0,");
        appendExtraColumns(babyInfoSql);
        babyInfoSql.append(");");

        // prop_log, prop_config, review_log, writing_record and first_open skip
        // appendExtraColumns. Their last column therefore carries no trailing comma, and they have
        // no obj1 to obj7 columns.
        propLogSql = new StringBuilder();
        propLogSql.append("CREATE TABLE IF NOT EXISTS ");
        propLogSql.append("prop_log");
        propLogSql.append("(");
        propLogSql.append("_id INTEGER PRIMARY KEY,");
        propLogSql.append("uid TEXT NOT NULL,");//孩子的UID
        propLogSql.append("propId TEXT NOT NULL,");//道具的ID
        propLogSql.append("clzId TEXT NOT NULL,");//分类ID
        propLogSql.append("isNeedSync INTEGER DEFAULT 1,");//数据库是否需要同步
        propLogSql.append("propCount INTEGER DEFAULT 0");//道具数量
        propLogSql.append(");");

        propConfigSql = new StringBuilder();
        propConfigSql.append("CREATE TABLE IF NOT EXISTS ");
        propConfigSql.append("prop_config");
        propConfigSql.append("(");
        propConfigSql.append("_id INTEGER PRIMARY KEY,");
        propConfigSql.append("resType INTEGER DEFAULT 0,");//数据对应的分类
        propConfigSql.append("propId TEXT NOT NULL,");//数据对应的ID
        propConfigSql.append("clzId TEXT NOT NULL,");//数据对应的分类id
        propConfigSql.append("status INTEGER DEFAULT 0,");//数据的状态
        propConfigSql.append("limitCount INTEGER DEFAULT 0");//限制数量
        propConfigSql.append(");");

        reviewLogSql = new StringBuilder();
        reviewLogSql.append("CREATE TABLE IF NOT EXISTS ");
        reviewLogSql.append("review_log");
        reviewLogSql.append("(");
        reviewLogSql.append("_id INTEGER PRIMARY KEY,");
        reviewLogSql.append("uid TEXT NOT NULL,");//孩子的UID
        reviewLogSql.append("clzId TEXT NOT NULL,");//分类的ID
        // This default matches the one in the ALTER TABLE step of onUpgrade, so both upgraded and
        // freshly created review_log tables read 'En' when clzType is not set.
        reviewLogSql.append("clzType TEXT DEFAULT 'En',");//分类的类型
        reviewLogSql.append("levelId TEXT NOT NULL,");//具体是哪一道题
        reviewLogSql.append("word TEXT,");//题目的描述
        reviewLogSql.append("status INTEGER DEFAULT 0,");//状态
        reviewLogSql.append("is_need_sync INTEGER DEFAULT 0,");//是否需要同步标志
        reviewLogSql.append("createTime INTEGER DEFAULT 0,");//创建时间
        reviewLogSql.append("updateTime INTEGER DEFAULT 0,");//修改时间
        reviewLogSql.append("tableName TEXT");
        reviewLogSql.append(");");

        writingRecordSql = new StringBuilder();
        writingRecordSql.append("CREATE TABLE IF NOT EXISTS ");
        writingRecordSql.append("writing_record");
        writingRecordSql.append("(");
        writingRecordSql.append("_id INTEGER PRIMARY KEY,");
        writingRecordSql.append("uid TEXT NOT NULL,");//孩子的UID
        writingRecordSql.append("clzType TEXT NOT NULL,");//分类类型
        writingRecordSql.append("clzId TEXT,");//分类的具体ID
        writingRecordSql.append("unitName TEXT NOT NULL,");//游戏单元
        // customStatus defaults to 1, while the other integer columns of writing_record default to
        // 0.
        writingRecordSql.append("customStatus INTEGER DEFAULT 1,");
        writingRecordSql.append("pkgName TEXT NOT NULL,");
        writingRecordSql.append("type INTEGER DEFAULT 0,");
        writingRecordSql.append("startTime INTEGER DEFAULT 0,");//开始时间
        writingRecordSql.append("endTime INTEGER DEFAULT 0,");//结束时间
        writingRecordSql.append("isExit INTEGER DEFAULT 0,");//是否退出
        writingRecordSql.append("playId INTEGER DEFAULT 0,");
        writingRecordSql.append("traj TEXT");//轨迹
        writingRecordSql.append(");");

        // first_open has only a row key and a time column defaulting to 0, and nothing in the
        // schema limits it to one row.
        firstOpenSql = new StringBuilder();
        firstOpenSql.append("CREATE TABLE IF NOT EXISTS ");
        firstOpenSql.append("first_open");
        firstOpenSql.append("(");
        firstOpenSql.append("_id INTEGER PRIMARY KEY,");
        firstOpenSql.append("first_open_time LONG DEFAULT 0");
        firstOpenSql.append(");");
    }

    /**
     * Only records the name and version. SQLiteOpenHelper opens the file lazily and runs onCreate
     * or onUpgrade on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public LogDbHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    /**
     * Runs when the database has no schema yet, after which SQLiteOpenHelper stores version 8. No
     * table references another, so the order is free. Every statement uses IF NOT EXISTS, so
     * running one twice, as with coin_large, changes nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(analyzeDataSql.toString());
        db.execSQL(coinLargeSql.toString());
        db.execSQL(babyInfoSql.toString());
        db.execSQL(chCoinSql.toString());
        db.execSQL(updateChSql.toString());
        db.execSQL(updateClassSql.toString());
        db.execSQL(learnLogSql.toString());
        db.execSQL(recChSql.toString());
        db.execSQL(recClassSql.toString());
        db.execSQL(recWrongSql.toString());
        db.execSQL(coinLargeSql.toString());
        db.execSQL(propLogSql.toString());
        db.execSQL(propConfigSql.toString());
        db.execSQL(reviewLogSql.toString());
        db.execSQL(writingRecordSql.toString());
        db.execSQL(firstOpenSql.toString());
    }

    /**
     * Runs when the stored version is below 8. The five CREATE statements come first so older
     * databases gain those tables, and IF NOT EXISTS leaves existing ones untouched.
     * SQLiteOpenHelper passes the version given to its constructor as newVersion, so through this
     * class the dbVersion check holds on every upgrade. All steps run inside the helper's upgrade
     * transaction, so a failing ALTER rolls back the whole upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(propLogSql.toString());
        db.execSQL(propConfigSql.toString());
        db.execSQL(reviewLogSql.toString());
        db.execSQL(writingRecordSql.toString());
        db.execSQL(firstOpenSql.toString());
        if(dbVersion == newVersion){
            // Reads MGardenApplication.instance, so the application object must already be set
            // when the database is first opened for an upgrade.
            String uid = SharedPrefs.getString(MGardenApplication.instance, "SP_UID_KEY");
            String token = SharedPrefs.getString(MGardenApplication.instance, "SP_TOKEN_KEY");
            // The job is queued only when both stored values are non-empty. A missing or empty uid
            // or token skips the job, and the schema steps below still run.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                MTJobManager.getInstance(MGardenApplication.instance).addJobInBackground(
                        new ProgressFetchJob(uid, token));
            }
            // databases older than version 7 lack these columns
            if(7 > oldVersion){
                // Only versions 4 and 5 get clzType by ALTER. Lower versions skip it, and a
                // review_log created just above by reviewLogSql already has the column. For
                // example, oldVersion 5 adds clzType plus the six columns below, oldVersion 6 adds
                // only the six, and oldVersion 7 runs no ALTER at all.
                if(4 == oldVersion || 5 == oldVersion){
                    db.execSQL("ALTER TABLE review_log ADD COLUMN clzType TEXT DEFAULT 'En';");
                }
                // Each ALTER adds one column to every existing row, which reads NULL there because
                // no default is given.
                db.execSQL("ALTER TABLE rec_ch ADD COLUMN auto_type TEXT;");
                db.execSQL("ALTER TABLE rec_ch ADD COLUMN audio_url_1 TEXT;");
                db.execSQL("ALTER TABLE rec_ch ADD COLUMN audio_url_2 TEXT;");

                db.execSQL("ALTER TABLE update_ch ADD COLUMN auto_type TEXT;");
                db.execSQL("ALTER TABLE update_ch ADD COLUMN audio_url_1 TEXT;");
                db.execSQL("ALTER TABLE update_ch ADD COLUMN audio_url_2 TEXT;");
            }
        }
    }

    /**
     * Appends seven column names with no declared type, which SQLite accepts with BLOB affinity,
     * so any value is stored as given. The last name has no trailing comma, so callers must place
     * this call right before the closing parenthesis.
     */
    static void appendExtraColumns(StringBuilder s) {
        s.append("obj1,");
        s.append("obj2,");
        s.append("obj3,");
        s.append("obj4,");
        s.append("obj5,");
        s.append("obj6,");
        s.append("obj7");
    }
}
