/*
 * Gathers one class's settings for the rating and reward algorithm in a mutable bean: difficulty,
 * the experience values and caps for time, answer count and score, completion lock score and time,
 * the coin factors, the unlock threshold and nine boolean fields k1 to k9. Per-chapter settings
 * sit in chMap as AlgorithmChBean values keyed by string, so one instance covers a class and its
 * chapters. BaseAlgorithm and BaseDb declare methods that return or accept this bean, and every
 * accessor here reads or writes its field with no checks.
 */
package com.elrotro.unitydb;

import java.util.Map;

public class AlgorithmSysBean {
    private String id;
    /**
     * Stays null until setChMap is called, so getChMap can return null and callers must check
     * before looking up a chapter.
     */
    private Map<String, AlgorithmChBean> chMap;
    private String sysClsId;

    // 班级单元评级算法（阀值）
    private float sysDifficulty;//班级难度系数
    /**
     * Each of these three experience values has a matching cap below, but nothing here makes a
     * value stay at or under its cap.
     */
    private int timeExp;//掌握时间经验值（时间长度）
    private int timesExp;//掌握次数经验值（答题数量）
    private int scoreExp;//掌握分数经验值（最高分）
    private int timeUpper;//掌握时间封顶（时间长度）
    private int timesUpper;//掌握次数封顶（答题数量）
    private int scoreUpper;//掌握分数封顶（最高分）

    private float sysKeynote;//班级关键数, 需要选择的章节占比小数
    private int sysClsLockScore;//班级完成锁分值
    private long sysLockTimeClsStudy;//班级完成锁时间
    private int sysClsStudyTimes;//扣减奖励刷复习次数

    /**
     * Declared as a double, yet it has two setters, one taking an int and one taking a double, and
     * both write this same field.
     */
    private double sysCoinX;//金币翻倍系数
    private long sysLeaveTime;

    private int coin;//金币系数

    /**
     * This stored threshold is separate from BaseAlgorithm.getUnLockExp, which works from a
     * ScheduleClassBean instead.
     */
    private int unLockExp;//解锁的阈值

    /**
     * These are nine independent flags, each false until its setter runs, and nothing here ties
     * them to one another.
     */
    private boolean k1;
    private boolean k2;
    private boolean k3;
    private boolean k4;
    private boolean k5;
    private boolean k6;
    private boolean k7;
    private boolean k8;
    private boolean k9;

    public int getTimeExp() {
        return timeExp;
    }

    public void setTimeExp(int timeExp) {
        this.timeExp = timeExp;
    }

    public int getTimesExp() {
        return timesExp;
    }

    public void setTimesExp(int timesExp) {
        this.timesExp = timesExp;
    }

    public int getScoreExp() {
        return scoreExp;
    }

    public void setScoreExp(int scoreExp) {
        this.scoreExp = scoreExp;
    }

    public int getTimeUpper() {
        return timeUpper;
    }

    public void setTimeUpper(int timeUpper) {
        this.timeUpper = timeUpper;
    }

    public int getTimesUpper() {
        return timesUpper;
    }

    public void setTimesUpper(int timesUpper) {
        this.timesUpper = timesUpper;
    }

    public int getScoreUpper() {
        return scoreUpper;
    }

    public void setScoreUpper(int scoreUpper) {
        this.scoreUpper = scoreUpper;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, AlgorithmChBean> getChMap() {
        return chMap;
    }

    /**
     * Stores the reference it is given, so later changes the caller makes to that map show up
     * through getChMap.
     */
    public void setChMap(Map<String, AlgorithmChBean> chMap) {
        this.chMap = chMap;
    }

    public long getSysLeaveTime() {
        return sysLeaveTime;
    }

    public void setSysLeaveTime(long sysLeaveTime) {
        this.sysLeaveTime = sysLeaveTime;
    }

    public String getSysClsId() {
        return sysClsId;
    }

    public void setSysClsId(String sysClsId) {
        this.sysClsId = sysClsId;
    }

    public float getSysDifficulty() {
        return sysDifficulty;
    }

    public void setSysDifficulty(float sysDifficulty) {
        this.sysDifficulty = sysDifficulty;
    }

    public float getSysKeynote() {
        return sysKeynote;
    }

    public void setSysKeynote(float sysKeynote) {
        this.sysKeynote = sysKeynote;
    }

    public int getSysClsLockScore() {
        return sysClsLockScore;
    }

    public void setSysClsLockScore(int sysClsLockScore) {
        this.sysClsLockScore = sysClsLockScore;
    }

    public long getSysLockTimeClsStudy() {
        return sysLockTimeClsStudy;
    }

    public void setSysLockTimeClsStudy(long sysLockTimeClsStudy) {
        this.sysLockTimeClsStudy = sysLockTimeClsStudy;
    }

    public int getSysClsStudyTimes() {
        return sysClsStudyTimes;
    }

    public void setSysClsStudyTimes(int sysClsStudyTimes) {
        this.sysClsStudyTimes = sysClsStudyTimes;
    }

    public double getSysCoinX() {
        return sysCoinX;
    }

    /**
     * This int overload widens its argument, so passing 2 stores 2.0.
     */
    public void setSysCoinX(int sysCoinX) {
        this.sysCoinX = sysCoinX;
    }

    public boolean isK1() {
        return k1;
    }

    public void setK1(boolean k1) {
        this.k1 = k1;
    }

    public boolean isK2() {
        return k2;
    }

    public void setK2(boolean k2) {
        this.k2 = k2;
    }

    public boolean isK3() {
        return k3;
    }

    public void setK3(boolean k3) {
        this.k3 = k3;
    }

    public boolean isK4() {
        return k4;
    }

    public void setK4(boolean k4) {
        this.k4 = k4;
    }

    public boolean isK5() {
        return k5;
    }

    public void setK5(boolean k5) {
        this.k5 = k5;
    }

    public boolean isK6() {
        return k6;
    }

    public void setK6(boolean k6) {
        this.k6 = k6;
    }

    public boolean isK7() {
        return k7;
    }

    public void setK7(boolean k7) {
        this.k7 = k7;
    }

    public boolean isK8() {
        return k8;
    }

    public void setK8(boolean k8) {
        this.k8 = k8;
    }

    public boolean isK9() {
        return k9;
    }

    public void setK9(boolean k9) {
        this.k9 = k9;
    }

    /**
     * This double overload shares the field with the int one; a call with an int argument picks
     * the int overload, while a call with 1.5 picks this one.
     */
    public void setSysCoinX(double sysCoinX) {
        this.sysCoinX = sysCoinX;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getUnLockExp() {
        return unLockExp;
    }

    public void setUnLockExp(int unLockExp) {
        this.unLockExp = unLockExp;
    }
}
