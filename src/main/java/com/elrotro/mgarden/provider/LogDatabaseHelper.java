/*
 * Defines the SQLite schema of the local log database and creates its tables the first time the
 * database is opened. A static initializer fills one StringBuilder per table with a CREATE TABLE
 * IF NOT EXISTS statement. Each statement lists its typed columns, then calls appendObjColumns to
 * add seven untyped spare columns, then closes the parenthesis. onCreate passes each built
 * statement to execSQL, one table at a time, and onUpgrade runs nothing, so tables only ever take
 * the shape that onCreate gives them.
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {


	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade with
	 * the stored and new numbers on the next open, and that body alters no table.
	 */
	private static final int INT_VERSION = 1;

	public LogDatabaseHelper(Context context) {
		// The file name is fixed, so every instance opens the same database, and the null factory
		// selects the default cursors. No table exists until the helper opens a database that has
		// no stored version yet, which is when onCreate runs.
		super(context, "log.sqlite", null, INT_VERSION);
	}

	/**
	 * Each statement is read from a builder that the static block finished at class load, and
	 * toString leaves the builder unchanged, so every creation gets the same text. IF NOT EXISTS
	 * turns a statement for a table that is already present into a no-op, which is what happens
	 * when coin_large's statement runs a second time at the end.
	 */
	@Override
	public void onCreate(SQLiteDatabase th) {
		th.execSQL(analyzeDataSql.toString());
		th.execSQL(coinLargeSql.toString());
		th.execSQL(babyInfoSql.toString());
		th.execSQL(chCoinSql.toString());
		th.execSQL(updateChSql.toString());
		th.execSQL(updateClassSql.toString());
		th.execSQL(learnLogSql.toString());
		th.execSQL(recChSql.toString());
		th.execSQL(recClassSql.toString());
		th.execSQL(recWrongSql.toString());
		th.execSQL(coinLargeSql.toString());
	}

	/**
	 * Called when INT_VERSION is higher than the version stored in the file. Because nothing runs
	 * here, tables already on the device keep their old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase th, int oldVersion, int newVersion) {

	}

	///////////////////////////////////////// 建表开始 /////////////////////////////////////////

	private static final StringBuilder analyzeDataSql = new StringBuilder();;
	/**
	 * Declared above the static block because Java runs static initializers in textual order, and
	 * the block appends to these builders.
	 */
	private static final StringBuilder coinLargeSql = new StringBuilder();;
	private static final StringBuilder babyInfoSql = new StringBuilder();;
	private static final StringBuilder chCoinSql = new StringBuilder();;
	private static final StringBuilder updateChSql = new StringBuilder();;
	private static final StringBuilder updateClassSql = new StringBuilder();;
	private static final StringBuilder learnLogSql = new StringBuilder();;
	private static final StringBuilder recChSql = new StringBuilder();;
	private static final StringBuilder recClassSql = new StringBuilder();;
	private static final StringBuilder recWrongSql = new StringBuilder();;

	static {

		// Every typed column fragment ends with a comma, so the last typed column must keep its
		// comma for appendObjColumns to follow. LONG is not a native SQLite type, and SQLite's
		// affinity rules give it NUMERIC affinity, so whole-number values are stored as integers.
		updateClassSql.append("CREATE TABLE IF NOT EXISTS ");
		updateClassSql.append("update_class");
		updateClassSql.append("(");
		// INTEGER PRIMARY KEY makes _id an alias of the rowid, so an insert that leaves it null
		// gets the next rowid assigned.
		updateClassSql.append("_id INTEGER PRIMARY KEY,");
		updateClassSql.append("uid TEXT NOT NULL,");// 用户ID号
		updateClassSql.append("u_cls_id TEXT NOT NULL,");// 课程ID号
		updateClassSql.append("u_cls_is_comp INTEGER DEFAULT 0,");// 课程是否完成（0否，1是）
		updateClassSql.append("u_cls_total_time LONG,");// 课程累计学习时长
		updateClassSql.append("u_cls_total_time_swap LONG,");// 课程累计学习时长缓存
		updateClassSql.append("u_cls_total_times INTEGER DEFAULT 0,");// 课程累计学习次数
		updateClassSql.append("u_cls_coin_can_get INTEGER,");// 课程可获得的全部金币数
		updateClassSql.append("u_cls_score_avg INTEGER,");// 课程撑握程度
		// New class rows start out flagged for sync (1), while analyze_data rows default to 0.
		updateClassSql.append("is_need_sync INTEGER DEFAULT 1,");// 是否需要同步
		updateClassSql.append("modification_time LONG DEFAULT 0,");// 更新时间
		updateClassSql.append("u_cls_unlock_exp INTEGER DEFAULT 0,");// 解锁课程所需要的经验
		updateClassSql.append("u_cls_max_exp INTEGER DEFAULT 0,");// 当前阶段最大值
		updateClassSql.append("u_cls_current_total_exp INTEGER DEFAULT 0,");// 当前总经验值
		updateClassSql.append("u_cls_medal_exp INTEGER DEFAULT 0,");// 当前课程的经验值
		updateClassSql.append("last_freeze_times INTEGER DEFAULT 0,");// 上一次冻结次数
		updateClassSql.append("last_freeze_time INTEGER DEFAULT 0,");// 上一次冻结时长
		updateClassSql.append("freeze INTEGER DEFAULT 0,");// 是否被冻结（0否，1是）
		updateClassSql.append("unfreeze_alarm_time LONG,");// 自动解冻倒计时
		updateClassSql.append("u_cls_total_times_last INTEGER DEFAULT 0,");
		appendObjColumns(updateClassSql);
		updateClassSql.append(");");

		updateChSql.append("CREATE TABLE IF NOT EXISTS ");
		updateChSql.append("update_ch");
		updateChSql.append("(");
		updateChSql.append("_id INTEGER PRIMARY KEY,");
		updateChSql.append("uid TEXT NOT NULL,");// 用户ID号
		updateChSql.append("u_cls_id TEXT NOT NULL,");// 课程ID号
		updateChSql.append("u_ch_id TEXT NOT NULL,");// 章节ID号
		updateChSql.append("u_ch_is_comp INTEGER DEFAULT 0,");// 章节是否完成（0否，1是）
		updateChSql.append("u_ch_total_time LONG,");// 章节累计学习时长
		updateChSql.append("u_ch_total_times INTEGER DEFAULT 0,");// 章节累计学习次数
		updateChSql.append("u_ch_coin_can_get INTEGER,");// 章节可获得的全部金币数
		updateChSql.append("modification_time LONG DEFAULT 0,");// 更新时间
		updateChSql.append("u_ch_score_highest INTEGER,");// 章节最高得分
		updateChSql.append("is_need_sync INTEGER DEFAULT 1,");// 是否需要同步
		updateChSql.append("u_ch_total_times_last INTEGER DEFAULT 0,");
		appendObjColumns(updateChSql);
		updateChSql.append(");");

		recClassSql.append("CREATE TABLE IF NOT EXISTS ");
		recClassSql.append("rec_class");
		recClassSql.append("(");
		recClassSql.append("_id INTEGER PRIMARY KEY,");
		recClassSql.append("play_id TEXT NOT NULL,");//每一次的play_id
		recClassSql.append("uid TEXT NOT NULL,");// 用户ID号
		recClassSql.append("u_cls_id TEXT NOT NULL,");// 课程ID号
		recClassSql.append("u_be_start_time LONG,");// 开始学习时间
		recClassSql.append("u_be_end_time LONG,");// 结束学习时间
		recClassSql.append("u_cls_study_time LONG,");//单次课程学习的长时间
		recClassSql.append("time LONG DEFAULT 0,");// 创建数据的时间
		appendObjColumns(recClassSql);
		recClassSql.append(");");

		recChSql.append("CREATE TABLE IF NOT EXISTS ");
		recChSql.append("rec_ch");
		recChSql.append("(");
		recChSql.append("_id INTEGER PRIMARY KEY,");
		recChSql.append("uid TEXT NOT NULL,");// 用户ID号
		recChSql.append("play_id TEXT NOT NULL,");//每一次的play_id
		recChSql.append("u_cls_id TEXT NOT NULL,");// 课程ID号
		recChSql.append("u_ch_id TEXT NOT NULL,");// 章节ID号
		recChSql.append("u_be_start_time LONG,");// 开始学习时间
		recChSql.append("u_be_end_time LONG,");// 结束学习时间
		recChSql.append("u_be_ch_is_exist INTEGER DEFAULT 0,");// 该学习记录是否存在
		recChSql.append("u_ch_wrong_time LONG DEFAULT 0,");// 金币掉落时长
		recChSql.append("u_ch_wrong_times INTEGER DEFAULT 0,");// 金币掉落次数
		recChSql.append("u_ch_score INTEGER,");// 本章节得分
		recChSql.append("u_ch_coin INTEGER,");// 本章节获得金币数
		recChSql.append("time LONG DEFAULT 0,");// 创建数据的时间
		appendObjColumns(recChSql);
		recChSql.append(");");

		recWrongSql.append("CREATE TABLE IF NOT EXISTS ");
		recWrongSql.append("rec_wrong");
		recWrongSql.append("(");
		recWrongSql.append("_id INTEGER PRIMARY KEY,");
		recWrongSql.append("uid TEXT NOT NULL,");// 用户ID号
		recWrongSql.append("play_id TEXT NOT NULL,");//每一次的play_id
		recWrongSql.append("u_cls_id TEXT NOT NULL,");// 课程ID号
		recWrongSql.append("u_ch_id TEXT NOT NULL,");// 章节ID号
		recWrongSql.append("study_id TEXT NOT NULL,");// 题目ID号
		recWrongSql.append("u_study_wrong_times INTEGER DEFAULT 0,");// 掉落次数
		recWrongSql.append("time LONG DEFAULT 0,");// 创建数据的时间
		appendObjColumns(recWrongSql);
		recWrongSql.append(");");

		chCoinSql.append("CREATE TABLE IF NOT EXISTS ");
		chCoinSql.append("ch_coin");
		chCoinSql.append("(");
		chCoinSql.append("_id INTEGER PRIMARY KEY,");
		chCoinSql.append("uid TEXT NOT NULL,");// 用户ID号
		chCoinSql.append("u_cls_id TEXT NOT NULL,");// 课程ID号
		chCoinSql.append("u_ch_id TEXT NOT NULL,");// 章节ID号
		chCoinSql.append("u_time LONG,");// 获取金币的时间
		chCoinSql.append("u_ch_coin INTEGER DEFAULT 0,");// 获得金币数
		appendObjColumns(chCoinSql);
		chCoinSql.append(");");

		babyInfoSql.append("CREATE TABLE IF NOT EXISTS ");
		babyInfoSql.append("baby_info");
		babyInfoSql.append("(");
		babyInfoSql.append("_id INTEGER PRIMARY KEY,");
		// UNIQUE on uid allows only one baby_info row per user id, and a second insert with the
		// same uid raises a constraint conflict.
		babyInfoSql.append("uid TEXT NOT NULL UNIQUE,");
		babyInfoSql.append("name TEXT,");
		babyInfoSql.append("nickname TEXT,");
		babyInfoSql.append("sex INTEGER DEFAULT -1,");
		babyInfoSql.append("portrait TEXT,");
		babyInfoSql.append("createTime LONG,");
		babyInfoSql.append("birthday LONG,");
		babyInfoSql.append("modify LONG,");
		babyInfoSql.append("b_modify LONG,");
		babyInfoSql.append("coin_total LONG DEFAULT 0,");
		babyInfoSql.append("address INTEGER DEFAULT 0,");
		babyInfoSql.append("today_is_signin INTEGER DEFAULT 0,");
		appendObjColumns(babyInfoSql);
		babyInfoSql.append(");");

		learnLogSql.append("CREATE TABLE IF NOT EXISTS ");
		learnLogSql.append("learn_log");
		learnLogSql.append("(");
		learnLogSql.append("_id INTEGER PRIMARY KEY,");
		learnLogSql.append("uid TEXT NOT NULL,");
		learnLogSql.append("id TEXT NOT NULL,");
		learnLogSql.append("status INTEGER DEFAULT 0,");
		// event_id must be present and distinct across rows, so an insert that repeats an event id
		// is rejected by the constraint instead of stored twice.
		learnLogSql.append("event_id TEXT UNIQUE NOT NULL,");
		learnLogSql.append("description TEXT,");// 追加的内容
		// When no value is given, the default converts the current time to local wall-clock time
		// and then reads it back as UTC epoch seconds, stored as text. As a result, in a UTC+8
		// zone the number is 28800 higher than the true epoch seconds. The modified column uses
		// the same default.
		learnLogSql.append("event_time TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
		learnLogSql.append("modified TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
		learnLogSql.append("event TEXT,");
		learnLogSql.append("score TEXT,");
		appendObjColumns(learnLogSql);
		learnLogSql.append(");");

		coinLargeSql.append("CREATE TABLE IF NOT EXISTS ");
		coinLargeSql.append("coin_large");
		coinLargeSql.append("(");
		coinLargeSql.append("_id INTEGER PRIMARY KEY,");
		coinLargeSql.append("uid TEXT NOT NULL,");// 用户id
		coinLargeSql.append("id TEXT NOT NULL,");// 子部件id
		coinLargeSql.append("coin_large TEXT NOT NULL,");
		coinLargeSql.append("coin_total INTEGER DEFAULT 0,");
		appendObjColumns(coinLargeSql);
		coinLargeSql.append(");");

		analyzeDataSql.append("CREATE TABLE IF NOT EXISTS ");
		analyzeDataSql.append("analyze_data");
		analyzeDataSql.append("(");
		analyzeDataSql.append("_id INTEGER PRIMARY KEY,");
		analyzeDataSql.append("uid TEXT NOT NULL,");
		analyzeDataSql.append("u_be_click_id TEXT NOT NULL,");// 按钮的id
		analyzeDataSql.append("u_be_click_times INTEGER DEFAULT 0,");// 页面被点击的数量
		analyzeDataSql.append("u_be_click_start_time LONG,");// 开始时间
		analyzeDataSql.append("u_be_click_end_time LONG,");// 结束时间
		analyzeDataSql.append("is_need_sync INTEGER DEFAULT 0,");
		appendObjColumns(analyzeDataSql);
		analyzeDataSql.append(");");
	}

	/**
	 * Closes any column list with obj1 to obj7. These columns have no declared type, so they take
	 * SQLite's BLOB (no) affinity and store values exactly as given. obj7 has no trailing comma so
	 * that the caller's ");" follows it directly. For example, ch_coin's statement ends with
	 * "u_ch_coin INTEGER DEFAULT 0,obj1,obj2,obj3,obj4,obj5,obj6,obj7);".
	 */
	static void appendObjColumns(StringBuilder stringBuilder) {
		stringBuilder.append("obj1,");
		stringBuilder.append("obj2,");
		stringBuilder.append("obj3,");
		stringBuilder.append("obj4,");
		stringBuilder.append("obj5,");
		stringBuilder.append("obj6,");
		stringBuilder.append("obj7");
	}

	///////////////////////////////////////// 建表结束 /////////////////////////////////////////
}
