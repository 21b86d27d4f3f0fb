/*
 * Extends NetResult with user profile and progress fields, all plain values except alias and
 * medalInfo; getAlias substitutes a default name when none was set.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class UserBean extends NetResult {

    private String alias;

    private int countCard;//奖励卡片，抽取次数

    /**
     * Null until set; nothing here substitutes a default for it, unlike alias.
     */
    private MedalBean medalInfo;
    private int medalLevle;

    /**
     * These int fields default to 0 when never set, so a 0 here cannot be told apart from a
     * missing value.
     */
    private int sex;
    private int monsterNum;
    private int rightNum;
    private int chapterNum;
    private int newuser;

    public int getMedalLevle() {
        return medalLevle;
    }

    public void setMedalLevle(int medalLevle) {
        this.medalLevle = medalLevle;
    }

    public String getAlias() {
        // A null or empty alias both fall back to the fixed default "麦宝", so callers never get
        // null or an empty string here.
        return alias==null||alias.length()==0?"麦宝":alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getCountCard() {
        return countCard;
    }

    public void setCountCard(int countCard) {
        this.countCard = countCard;
    }

    public MedalBean getMedalInfo() {
        return medalInfo;
    }

    public void setMedalInfo(MedalBean medalInfo) {
        this.medalInfo = medalInfo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getMonsterNum() {
        return monsterNum;
    }

    public void setMonsterNum(int monsterNum) {
        this.monsterNum = monsterNum;
    }

    public int getRightNum() {
        return rightNum;
    }

    public void setRightNum(int rightNum) {
        this.rightNum = rightNum;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public int getNewuser() {
        return newuser;
    }

    public void setNewuser(int newuser) {
        this.newuser = newuser;
    }
}
