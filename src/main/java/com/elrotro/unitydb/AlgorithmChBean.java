/*
 * Holds one knowledge point's tuning values as a plain mutable bean: its base coin reward,
 * difficulty factor, completion score and lock time, review count and coin bounds, along with its
 * own id, chapter id and class id. It has no logic, and each getter returns what its setter last
 * stored, or the field default (null, 0 or 0.0). AlgorithmSysBean keeps these beans as the values
 * of its chMap.
 */
package com.elrotro.unitydb;

public class AlgorithmChBean {

    private String id;
    private int sysChDifficultyCoin;//当前知识点正确一题获得的基础金币数
    /**
     * Set on its own, apart from the key under which chMap stores this bean, so nothing here keeps
     * the two equal.
     */
    private String sysChId;//当前知识点id
    private float sysChDifficulty;//当前知识点难度系数
    private int sysChLockScore;//当前知识点完成分条件
    /**
     * The lock time is a long while the score condition is an int.
     */
    private long sysLockTimeChStudy;//当前知识点完成锁时间
    private int sysChStudyTimes;//当前知识点扣减奖励刷复习次数
    /**
     * Has the same name as the class id in AlgorithmSysBean, but no code here checks that the two
     * match.
     */
    private String sysClsId;
    /**
     * The coin bounds are floats, unlike the int base coin, and nothing here checks that the
     * minimum is at most the maximum.
     */
    private float sysChMinCoin;
    private float sysChMaxCoin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSysClsId() {
        return sysClsId;
    }

    public void setSysClsId(String sysClsId) {
        this.sysClsId = sysClsId;
    }

    public int getSysChDifficultyCoin() {
        return sysChDifficultyCoin;
    }

    public void setSysChDifficultyCoin(int sysChDifficultyCoin) {
        this.sysChDifficultyCoin = sysChDifficultyCoin;
    }

    public String getSysChId() {
        return sysChId;
    }

    public void setSysChId(String sysChId) {
        this.sysChId = sysChId;
    }

    public float getSysChDifficulty() {
        return sysChDifficulty;
    }

    public void setSysChDifficulty(float sysChDifficulty) {
        this.sysChDifficulty = sysChDifficulty;
    }

    public int getSysChLockScore() {
        return sysChLockScore;
    }

    public void setSysChLockScore(int sysChLockScore) {
        this.sysChLockScore = sysChLockScore;
    }

    public long getSysLockTimeChStudy() {
        return sysLockTimeChStudy;
    }

    public void setSysLockTimeChStudy(long sysLockTimeChStudy) {
        this.sysLockTimeChStudy = sysLockTimeChStudy;
    }

    public int getSysChStudyTimes() {
        return sysChStudyTimes;
    }

    public void setSysChStudyTimes(int sysChStudyTimes) {
        this.sysChStudyTimes = sysChStudyTimes;
    }

    public float getSysChMinCoin() {
        return sysChMinCoin;
    }

    public void setSysChMinCoin(float sysChMinCoin) {
        this.sysChMinCoin = sysChMinCoin;
    }

    public float getSysChMaxCoin() {
        return sysChMaxCoin;
    }

    public void setSysChMaxCoin(float sysChMaxCoin) {
        this.sysChMaxCoin = sysChMaxCoin;
    }
}
