/*
 * Holds a user's totals for one class. DbUtil.updateClsSchedule saves it as an upsert keyed by uid
 * and class, and getScheduleClassBean reads it back. It is passed to queryClassLock to get the
 * unlock state. Numbers default to zero when no row exists.
 */
package com.elrotro.unitydb;

public class ScheduleClassBean {
  private String uid; // 用户id
  private String classId; // 班级id
  private int clsIsComp; // 该班级是否完成，0为没有，1为完成
  private long clsTotalTime; // 该班级完成累计时间
  /**
   * A value of 0 makes queryClassLock return 0 without the algorithm.
   */
  private int clsTotalTimes; // 该班级完成累计次数
  private int clsScoreAvg; // 该班级章节最高分数的平均值
  /**
   * Written as u_cls_coin_can_get and read back from the same column.
   */
  private int clsCanGetCoin; // 该班级完成可以获得的金币数量
  /**
   * Written as u_cls_unlock_exp and read back into the bean by getScheduleClassBean.
   */
  private int clsUnlockExp; // 该班级的解锁值
  private int clsCurrentTotalExp; // 该班级的当前累计值
  /**
   * Stored under the u_cls_max_exp column.
   */
  private int clsTotalExp; // 该班级的最大累计值
  private int clsMedalExp; // 该班级的勋章激活之和

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getClassId() {
    return classId;
  }

  public void setClassId(String classId) {
    this.classId = classId;
  }

  public int getClsIsComp() {
    return clsIsComp;
  }

  public void setClsIsComp(int clsIsComp) {
    this.clsIsComp = clsIsComp;
  }

  public long getClsTotalTime() {
    return clsTotalTime;
  }

  public void setClsTotalTime(long clsTotalTime) {
    this.clsTotalTime = clsTotalTime;
  }

  public int getClsTotalTimes() {
    return clsTotalTimes;
  }

  public void setClsTotalTimes(int clsTotalTimes) {
    this.clsTotalTimes = clsTotalTimes;
  }

  public int getClsScoreAvg() {
    return clsScoreAvg;
  }

  public void setClsScoreAvg(int clsScoreAvg) {
    this.clsScoreAvg = clsScoreAvg;
  }

  public int getClsUnlockExp() {
    return clsUnlockExp;
  }

  public void setClsUnlockExp(int clsUnlockExp) {
    this.clsUnlockExp = clsUnlockExp;
  }

  public int getClsCurrentTotalExp() {
    return clsCurrentTotalExp;
  }

  public void setClsCurrentTotalExp(int clsCurrentTotalExp) {
    this.clsCurrentTotalExp = clsCurrentTotalExp;
  }

  public int getClsTotalExp() {
    return clsTotalExp;
  }

  public void setClsTotalExp(int clsTotalExp) {
    this.clsTotalExp = clsTotalExp;
  }

  public int getClsMedalExp() {
    return clsMedalExp;
  }

  public void setClsMedalExp(int clsMedalExp) {
    this.clsMedalExp = clsMedalExp;
  }

  public int getClsCanGetCoin() {
    return clsCanGetCoin;
  }

  public void setClsCanGetCoin(int clsCanGetCoin) {
    this.clsCanGetCoin = clsCanGetCoin;
  }
}
