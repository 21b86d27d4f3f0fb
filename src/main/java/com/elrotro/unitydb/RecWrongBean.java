/*
 * Holds one wrong-answer entry that DbUtil.updateRecWrong inserts, with the class id upper-cased
 * on write. Plain getters and setters.
 */
package com.elrotro.unitydb;

public class RecWrongBean {
  private String uid; // 用户的id
  private String playId; // 本次播放id
  private String classId; // 班级信息
  private String chId; // 章节信息
  /**
   * Written to the study_id column alongside the play id and chapter id.
   */
  private String studyId; // 该题目的唯一标识
  /**
   * Stored as u_study_wrong_times.
   */
  private int chWrongTimes; // 答错次数
  private long wrongTime; // 答错时间

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getPlayId() {
    return playId;
  }

  public void setPlayId(String playId) {
    this.playId = playId;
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

  public String getStudyId() {
    return studyId;
  }

  public void setStudyId(String studyId) {
    this.studyId = studyId;
  }

  public int getChWrongTimes() {
    return chWrongTimes;
  }

  public void setChWrongTimes(int chWrongTimes) {
    this.chWrongTimes = chWrongTimes;
  }

  public long getWrongTime() {
    return wrongTime;
  }

  public void setWrongTime(long wrongTime) {
    this.wrongTime = wrongTime;
  }
}
