/*
 * Plain holder for one row of the class-study record, with a getter and setter per column and no
 * validation.
 */
package com.elrotro.unitydb;

/**
 * 课程学习时间段记录（rec_class 表的一行）
 */
public class RecClassBean {
  private String uid; // 用户id
  private String classId; // 课程id
  private String playId; // 本次播放id
  private long clsStartTime; // 进入课程的时间戳
  private long clsEndTime; // 离开课程的时间戳
  /**
   * Kept exactly as set. Nothing here works it out from the start and end timestamps, so whoever
   * fills the row must set it.
   */
  private long clsStudyTime; // 本次学习时长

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

  public String getPlayId() {
    return playId;
  }

  public void setPlayId(String playId) {
    this.playId = playId;
  }

  public long getClsStartTime() {
    return clsStartTime;
  }

  public void setClsStartTime(long clsStartTime) {
    this.clsStartTime = clsStartTime;
  }

  public long getClsEndTime() {
    return clsEndTime;
  }

  public void setClsEndTime(long clsEndTime) {
    this.clsEndTime = clsEndTime;
  }

  public long getClsStudyTime() {
    return clsStudyTime;
  }

  public void setClsStudyTime(long clsStudyTime) {
    this.clsStudyTime = clsStudyTime;
  }
}
