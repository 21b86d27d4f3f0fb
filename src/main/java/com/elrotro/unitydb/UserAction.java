package com.elrotro.unitydb;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 用户行为相关的内容提供者
 */
public class UserAction {
    /**
     * The prefix is the content scheme, the provider authority and a trailing slash, so each table
     * name below is appended with no separator of its own. This and every string built from it are
     * compile-time constants, so the compiler copies their values into any class that reads them,
     * and those classes must be rebuilt when a value here changes.
     */
    public static final String BASECONTENT = "content://"
            + "com.elrotro.mtos.provider" + "/";
    /**
     * Each table has a pair of constants: the bare path segment, then the prefix plus that
     * segment.
     */
    public static final String BOBYINFO = "baby_info";
    public static final String BOBYINFOURI = BASECONTENT + BOBYINFO;
    /**
     * The segment does not repeat the constant's name: SCHEDULECLASS yields a URI ending in
     * update_class.
     */
    public static final String SCHEDULECLASS = "update_class";
    public static final String SCHEDULECLASSURI = BASECONTENT + SCHEDULECLASS;
    /**
     * Likewise, SCHEDULECHAPTER yields a URI ending in update_ch rather than a schedule name.
     */
    public static final String SCHEDULECHAPTER = "update_ch";
    public static final String SCHEDULECHAPTERURI = BASECONTENT + SCHEDULECHAPTER;
    /**
     * Segment for the class activity records, whose columns are in RecClassColumns.
     */
    public static final String RECCLASS = "rec_class";
    public static final String RECCLASSURI = BASECONTENT + RECCLASS;
    /**
     * Segment for the chapter activity records; RecChapterColumns lists their columns.
     */
    public static final String RECCHAPTER = "rec_ch";
    public static final String RECCHAPTERURI = BASECONTENT + RECCHAPTER;
    /**
     * Segment for the wrong-answer records described by RecWrongColumns.
     */
    public static final String RECWRONG = "rec_wrong";
    public static final String RECWRONGURI = BASECONTENT + RECWRONG;
    /**
     * Segment for the story-page click records described by AnalyzeDataColumns.
     */
    public static final String ANALYZEDATA = "analyze_data";
    public static final String ANALYZEDATAURI = BASECONTENT + ANALYZEDATA;
    /**
     * Segment for per-chapter coin totals; its u_ch_coin column name is the same string that
     * RecChapterColumns uses.
     */
    public static final String CHAPTERGETCOIN = "ch_coin";
    public static final String CHAPTERGETCOINURI = BASECONTENT + CHAPTERGETCOIN;

    /**
     * 用户基本信息
     */
    public static class BabyInfo {
        /**
         * The parse runs when BabyInfo is first initialized, not when UserAction itself is loaded.
         * After that, every read returns the same Uri instance.
         */
        public static final Uri CONTENT_URI = Uri.parse(BOBYINFOURI);
    }

    /**
     * Column names of the baby_info table. Implementing BaseColumns adds the inherited _ID and
     * _COUNT names next to uid. coin_total is the only profile-level coin column in this file.
     */
    public static class BabyInfoColumns implements BaseColumns {
        /**
         * 用户主键
         */
        public static final String UID = "uid";

        /**
         * 宝宝昵称
         */
        public static final String NICKNAME = "nickname";

        /**
         * 头像
         */
        public static final String PORTRAIT = "portrait";

        /**
         * 宝宝性别
         */
        public static final String SEX = "sex";

        /**
         * 宝宝名字
         */
        public static final String NAME = "name";

        /**
         * 生日
         */
        public static final String BIRTHDAY = "birthday";

        /**
         * 总金币
         */
        public static final String COIN_TOTAL = "coin_total";
    }


    /**
     * 课程进度更新数据
     */
    public static class ScheduleClass {
        /**
         * The update_class URI, whose columns are listed in ScheduleClassColumns and hold
         * per-user, per-class totals, averages and experience thresholds.
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEDULECLASSURI);
    }

    /**
     * 课时进度更新数据
     */
    public static class ScheduleChapter {
        /**
         * The update_ch URI. Its rows are keyed in ScheduleChapterColumns by uid, u_cls_id and
         * u_ch_id and carry per-chapter progress.
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEDULECHAPTERURI);
    }

    /**
     * 课程采集类数据表
     */
    public static class RecClass {
        /**
         * The rec_class URI. RecClassColumns lists start time, end time and study time for each
         * class session.
         */
        public static final Uri CONTENT_URI = Uri.parse(RECCLASSURI);
    }


    /**
     * 课时采集类数据表
     */
    public static class RecChapter {
        /**
         * The rec_ch URI. RecChapterColumns adds u_ch_id and play_id to the class-level timing
         * columns, plus score, wrong count and coins for the chapter.
         */
        public static final Uri CONTENT_URI = Uri.parse(RECCHAPTERURI);
    }

    /**
     * 错题数据表
     */
    public static class RecWrong {
        /**
         * The rec_wrong URI. In RecWrongColumns, the constant U_CH_WRONG_TIMES holds the string
         * u_study_wrong_times, not the u_ch_wrong_times used by RecChapterColumns. A query must
         * use the constant from the matching table.
         */
        public static final Uri CONTENT_URI = Uri.parse(RECWRONGURI);
    }

    /**
     * 用户在故事页学习情况的数据表
     */
    public static class AnalyzeData {
        /**
         * The analyze_data URI. Per AnalyzeDataColumns, each row records the clicked id with start
         * time, end time and a running click count.
         */
        public static final Uri CONTENT_URI = Uri.parse(ANALYZEDATAURI);
    }


    /**
     * 课时评价总金币数据表
     */
    public static class ChapterGetCoin {
        /**
         * The ch_coin URI. ChapterGetCoinColumns pairs uid, u_cls_id and u_ch_id with a u_time
         * period column and the coin total for that chapter.
         */
        public static final Uri CONTENT_URI = Uri.parse(CHAPTERGETCOINURI);
    }

    /**
     * 课程采集类数据表的字段值
     */
    public static class RecClassColumns implements BaseColumns {
        /**
         * 用户主键
         */
        public static final String UID = "uid";

        /**
         * 课程ID
         */
        public static final String U_CLS_ID = "u_cls_id";

        /**
         * 课程开始时间
         */
        public static final String U_BE_START_TIME = "u_be_start_time";

        /**
         * 课程结束时间
         */
        public static final String U_BE_END_TIME = "u_be_end_time";

        /**
         * 课程的学习时长
         */
        public static final String U_CLS_STUDY_TIME = "u_cls_study_time";
    }

    /**
     * 课程进度更新数据表的字段值
     */
    public static class ScheduleClassColumns implements BaseColumns {
        /**
         * 课程ID
         */
        public static final String U_CLS_ID = "u_cls_id";

        /**
         * 用户主键
         */
        public static final String UID = "uid";

        /**
         * 课程学习次数
         */
        public static final String U_CLS_TOTAL_TIMES = "u_cls_total_times";

        /**
         * 课程完成
         */
        public static final String U_CLS_IS_COMP = "u_cls_is_comp";

        /**
         * 课程平均成绩
         */
        public static final String U_CLS_SCORE_AVG = "u_cls_score_avg";

        /**
         * 课程总共学习所花费时间
         */
        public static final String U_CLS_TOTAL_TIME = "u_cls_total_time";

        /**
         * 课程可以获得的总金币
         */
        public static final String U_CLS_COIN_CAN_GET = "u_cls_coin_can_get";

        /**
         * 课程获得勋章所需的等级
         */
        public static final String U_CLS_MEDAL_EXP = "u_cls_medal_exp";

        /**
         * 课程至少在几级才能获得解锁
         */
        public static final String U_CLS_UNLOCK_EXP = "u_cls_unlock_exp";

        /**
         * 课程满级经验值
         */
        public static final String U_CLS_MAX_EXP = "u_cls_max_exp";

        /**
         * 课程当前的总经验
         */
        public static final String U_CLS_CURRENT_TOTAL_EXP = "u_cls_current_total_exp";
    }

    /**
     * 课时采集类数据表的字段值
     */
    public static class RecChapterColumns implements BaseColumns {
        /**
         * 用户主键
         */
        public static final String UID = "uid";

        /**
         * 课程ID
         */
        public static final String U_CLS_ID = "u_cls_id";

        /**
         * 课时开始时间
         */
        public static final String U_BE_START_TIME = "u_be_start_time";

        /**
         * 课时结束时间
         */
        public static final String U_BE_END_TIME = "u_be_end_time";

        /**
         * 课时ID
         */
        public static final String U_CH_ID = "u_ch_id";

        /**
         * 课程学习次数
         */
        public static final String PLAY_ID = "play_id";

        /**
         * 课时完成所获得的分数
         */
        public static final String U_CH_SCORE = "u_ch_score";

        /**
         * 课时错误次数
         */
        public static final String U_CH_WRONG_TIMES = "u_ch_wrong_times";

        /**
         * 课时获得的金币
         */
        public static final String U_CH_COIN = "u_ch_coin";

        /**
         * 课时是否存在
         */
        public static final String U_BE_CH_IS_EXIST = "u_be_ch_is_exist";
    }

    /**
     * 课时进度更新数据表的字段值
     */
    public static class ScheduleChapterColumns implements BaseColumns {

        /**
         * 用户主键
         */
        public static final String UID = "uid";

        /**
         * 课程ID
         */
        public static final String U_CLS_ID = "u_cls_id";

        /**
         * 课时ID
         */
        public static final String U_CH_ID = "u_ch_id";

        /**
         * 课时是否完成
         */
        public static final String U_CH_IS_COMP = "u_ch_is_comp";

        /**
         * 课时最高分
         */
        public static final String U_CH_SCORE_HIGHEST = "u_ch_score_highest";

        /**
         * 课时学习次数
         */
        public static final String U_CH_TOTAL_TIMES = "u_ch_total_times";

        /**
         * 课时学习总时长
         */
        public static final String U_CH_TOTAL_TIME = "u_ch_total_time";

        /**
         * 课时可获得的金币
         */
        public static final String U_CH_COIN_CAN_GET = "u_ch_coin_can_get";
    }

    /**
     * 错题数据表的字段值
     */
    public static class RecWrongColumns implements BaseColumns {
        /**
         * 用户主键
         */
        public static final String UID = "uid";

        /**
         * 课程ID
         */
        public static final String U_CLS_ID = "u_cls_id";

        /**
         * 课时ID
         */
        public static final String U_CH_ID = "u_ch_id";

        /**
         * 课程学习次数
         */
        public static final String PLAY_ID = "play_id";

        /**
         * 错误本ID
         */
        public static final String STUDY_ID = "study_id";

        /**
         * 错误回答问题次数
         */
        public static final String U_CH_WRONG_TIMES = "u_study_wrong_times";
    }

    /**
     * 用户在故事页学习情况的数据表的字段值
     */
    public static class AnalyzeDataColumns implements BaseColumns {
        /**
         * 用户主键
         */
        public static final String UID = "uid";

        /**
         * 用户点击标签的开始时间
         */
        public static final String U_BE_CLICK_START_TIME = "u_be_click_start_time";

        /**
         * 用户点击具体标签
         */
        public static final String U_BE_CLICK_ID = "u_be_click_id";

        /**
         * 用户点击标签的结束时间
         */
        public static final String U_BE_CLICK_END_TIME = "u_be_click_end_time";

        /**
         * 用户点击次数累计
         */
        public static final String U_BE_CLICK_TIMES = "u_be_click_times";
    }

    /**
     * 课时获得的总金币的数据表的字段值
     */
    public static class ChapterGetCoinColumns implements BaseColumns {
        /**
         * 用户主键
         */
        public static final String UID = "uid";

        /**
         * 课程ID
         */
        public static final String U_CLS_ID = "u_cls_id";

        /**
         * 课时ID
         */
        public static final String U_CH_ID = "u_ch_id";

        /**
         * 课时时间周期
         */
        public static final String U_TIME = "u_time";

        /**
         * 该课时获得的总金币
         */
        public static final String U_CH_COIN = "u_ch_coin";
    }
}
