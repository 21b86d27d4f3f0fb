/*
 * Holds a user's running totals for one chapter. DbUtil.getScheduleChapterBean reads it, and
 * updateChSchedule saves it as an upsert keyed by uid, class and chapter. Fields stay at zero when
 * no stored row exists.
 */
package com.elrotro.unitydb;

public class ScheduleChapterBean {
  private String uid; // 用户id
  private String classId; // 班级id
  private String chId; // 章节id
  /**
   * allChapterComplete treats only the value 1 on the last chapter as done.
   */
  private int chIsComp; // 本章节是否完成，0为没有，1为完成
  private int chScoreHighest; // 本章节最高的分数
  private int chCanGetCoin; // 本章节可获得的金币
  private long chTotalTime; // 本章节完成累计时间
  /**
   * When 0, queryChapterComp returns 0 without consulting the algorithm; getChCanGetCoin passes
   * this count to the algorithm.
   */
  private int chTotalTimes; // 本章节完成累计次数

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

  public String getChId() {
    return chId;
  }

  public void setChId(String chId) {
    this.chId = chId;
  }

  public int getChIsComp() {
    return chIsComp;
  }

  public void setChIsComp(int chIsComp) {
    this.chIsComp = chIsComp;
  }

  public long getChTotalTime() {
    return chTotalTime;
  }

  public void setChTotalTime(long chTotalTime) {
    this.chTotalTime = chTotalTime;
  }

  public int getChTotalTimes() {
    return chTotalTimes;
  }

  public void setChTotalTimes(int chTotalTimes) {
    this.chTotalTimes = chTotalTimes;
  }

  public int getChCanGetCoin() {
    return chCanGetCoin;
  }

  public void setChCanGetCoin(int chCanGetCoin) {
    this.chCanGetCoin = chCanGetCoin;
  }

  public int getChScoreHighest() {
    return chScoreHighest;
  }

  public void setChScoreHighest(int chScoreHighest) {
    this.chScoreHighest = chScoreHighest;
  }

}
