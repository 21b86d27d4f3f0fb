/*
 * Holds one chapter run as passed to DbUtil.update. That call writes every field to the chapter
 * record table and copies uid, chapter, class, end time and coins into the coin table. Plain
 * getters and setters with no checks.
 */
package com.elrotro.unitydb;

public class RecChapterBean {
  private String uid; // 用户id
  private String clsId; // 班级id
  private String playId; // 本次播放id
  private String chId; // 章节id
  /**
   * Millisecond-style long timestamps; the end time also serves as the coin row's u_time.
   */
  private long chStartTime; // 用户进入章节的时间戳
  private long chEndTime; // 用户结束的时间戳
  /**
   * Written to the u_be_ch_is_exist column.
   */
  private int chIsExist;
  private int chScore; // 该章节的分数
  private int chWrongTimes; // 该章节错误次数
  /**
   * Stored both as u_ch_coin of the chapter record and as u_ch_coin of the coin row.
   */
  private int chCoin; // 该章节得到的金币

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getClsId() {
    return clsId;
  }

  public void setClsId(String clsId) {
    this.clsId = clsId;
  }

  public String getChId() {
    return chId;
  }

  public void setChId(String chId) {
    this.chId = chId;
  }

  public long getChStartTime() {
    return chStartTime;
  }

  public void setChStartTime(long chStartTime) {
    this.chStartTime = chStartTime;
  }

  public long getChEndTime() {
    return chEndTime;
  }

  public void setChEndTime(long chEndTime) {
    this.chEndTime = chEndTime;
  }

  public int getChIsExist() {
    return chIsExist;
  }

  public void setChIsExist(int chIsExist) {
    this.chIsExist = chIsExist;
  }

  public int getChScore() {
    return chScore;
  }

  public void setChScore(int chScore) {
    this.chScore = chScore;
  }

  public int getChWrongTimes() {
    return chWrongTimes;
  }

  public void setChWrongTimes(int chWrongTimes) {
    this.chWrongTimes = chWrongTimes;
  }

  public int getChCoin() {
    return chCoin;
  }

  public void setChCoin(int chCoin) {
    this.chCoin = chCoin;
  }

  public String getPlayId() {
    return playId;
  }

  public void setPlayId(String playId) {
    this.playId = playId;
  }
}
