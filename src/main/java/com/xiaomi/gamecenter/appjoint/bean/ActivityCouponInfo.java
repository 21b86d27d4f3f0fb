/*
 * Holds one activity gift package whose id, name, time window, rule and type are fixed by the
 * constructor, with a PrizeInfo detail attached later through setPrizeInfo. Only the id and the
 * PrizeInfo can be read back through methods.
 */
package com.xiaomi.gamecenter.appjoint.bean;

/**
 * 活动礼包封装对象
 */
public class ActivityCouponInfo {
    private long id;
    private String name;
    private long end_time;
    private long begin_time;
    private String rule;
    private int type;
    /**
     * Public, and also reachable through setPrizeInfo and getPrizeInfo; it stays null until a
     * PrizeInfo is attached.
     */
    public PrizeInfo mPrizeInfo;

    /**
     * The argument order differs from the field order: id and type come last, after rule.
     */
    public ActivityCouponInfo(String name, long end_time, long begin_time, String rule, long id, int type) {
        this.name = name;
        this.end_time = end_time;
        this.begin_time = begin_time;
        this.rule = rule;
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setPrizeInfo(PrizeInfo info) {
        mPrizeInfo = info;
    }

    public PrizeInfo getPrizeInfo() {
        return mPrizeInfo;
    }

    /**
     * 礼包详情包装类
     */
    public static class PrizeInfo {
        public PrizeInfo(int prize_type, String prize_name, int prize_value, String prize_pic, String prize_content) {
            this.prize_type = prize_type;
            this.prize_name = prize_name;
            this.prize_value = prize_value;
            this.prize_pic = prize_pic;
            this.prize_content = prize_content;
        }

        public int prize_type;
        public String prize_name;
        public int prize_value;
        public String prize_pic;
        public String prize_content;
    }
}
