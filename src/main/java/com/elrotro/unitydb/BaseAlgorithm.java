/*
 * Keeps a replaceable singleton for the reward and rating algorithm. getInstance lazily creates a
 * base object, init installs another object such as an overriding subclass, and dispose clears it
 * so the next getInstance builds a fresh base. The base methods return null or 0 and the setter
 * does nothing, so real results come only from the object init installs.
 */
package com.elrotro.unitydb;

public class BaseAlgorithm {

    public static BaseAlgorithm instance;

    public static BaseAlgorithm getInstance() {
        if (instance == null) {
            instance = new BaseAlgorithm();
        }
        return instance;
    }

    public void init(BaseAlgorithm obj) {
        instance = obj;
    }

    public AlgorithmSysBean getAlgorithmSysBean(String classId) {
        return null;
    }

    public AlgorithmSysBean getAlgorithmSysBean() {
        return null;
    }

    public void setAlgorithmSysBean(AlgorithmSysBean algorithmBean) {

    }

    //算法部分
    public int getCoinNum(int studyTimes, String chItemId) {
        return 0;
    }

    public int getCurrentTotalExp(ScheduleClassBean h) {
        return 0;
    }

    public int getClassLock(ScheduleClassBean item) {
        return 0;
    }

    public int getUnLockExp(ScheduleClassBean item) {
        return 0;
    }

    public int getChapterComp(ScheduleChapterBean item) {
        return 0;
    }

    public void dispose() {
        instance = null;
    }
}
