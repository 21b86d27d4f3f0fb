/*
 * Keeps a replaceable singleton for data access in the same way. getInstance lazily builds a base
 * object, init installs another object such as an overriding subclass, and dispose sets the field
 * back to null. Base methods do nothing or return fixed values (null, 0, or true from
 * allChapterComplete) until an override is installed.
 */
package com.elrotro.unitydb;

import java.util.List;

public class BaseDb {
    private static BaseDb instance;

    public static BaseDb getInstance() {
        if (instance == null) {
            instance = new BaseDb();
        }
        return instance;
    }

    /**
     * init is an instance method that writes the static field, so reaching it through
     * getInstance() first creates a base object that is then replaced.
     */
    public void init(BaseDb obj) {
        instance = obj;
    }

    public void dispose() {
        instance = null;
    }

    public void update(Object item) {
    }

    public void updateWrongBean(List<RecWrongBean> items) {
    }

    public void updateTotalCoin(String action, int coin) {
    }

    public BaseAlgorithm getAlgorithmOfPraise() {
        return null;
    }

    public int queryClassLock(ScheduleClassBean bean) {
        return 0;
    }

    public int queryChapterComp(String clsItemId, String chItemId) {
        return 0;
    }

    public boolean allChapterComplete(String clsItemId, String chItemId) {
        return true;
    }

    public ScheduleChapterBean getScheduleChapterBean(String clsItemId, String chItemId) {
        return null;
    }

    public AlgorithmSysBean getAlgorithmSysBean() {
        return null;
    }

    public int getChCanGetCoin(String clsItemId, String chItemId) {
        return 0;
    }

    /**
     * Java picks this overload when the first argument is an int count rather than a class id
     * string.
     */
    public int getChCanGetCoin(int hasgetSize, String chItemId) {
        return 0;
    }

    /**
     * Nothing in this class reads QueryType.
     */
    public enum QueryType {
        classlock,
        chapterlock,
        cionnum
    }
}
