/*
 * UnityDB exposes course progress, lock, coin and wrong-answer storage to a Unity game through
 * string messages on UnityBridge. There is one shared instance per uid. Building it creates a
 * DbUtil for that context and uid, then registers a handler for each command name. Each handler
 * decodes the message data, either as a JSONObject read by key or as a typed bean, and calls a
 * private wrapper. The wrapper delegates to DbUtil or its algorithm object and returns text:
 * "1"/"0" flags, values turned to strings by concatenation, or JSON, with "" when nothing is
 * found. dispose releases DbUtil and clears the shared instance.
 */
package com.elrotro.unitydb;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.starter.android.UnityBridge;
import com.elrotro.starter.android.UnityMsgHandler;

import java.util.List;

public class UnityDB {

    /**
     * The single cached instance, shared by all callers until a different uid is requested or
     * dispose clears it.
     */
    private static UnityDB instance;
    /**
     * The uid this instance and its DbUtil were built for; getInstance compares it to decide
     * whether the cached instance can be reused.
     */
    private String classId;

    /**
     * Returns the cached instance when its uid equals the requested one; otherwise builds a new
     * one. For example, calls with "a", then "b", then "a" create three instances in turn. Locking
     * on the class makes the check and the replacement one atomic step.
     */
    public static UnityDB getInstance(Context context,String uid) {
        synchronized (UnityDB.class){
            // The null test comes first so classId is only read on an existing instance; a null
            // uid never equals anything, so it rebuilds every time.
            if(instance==null || !instance.classId.equals(uid))
                instance = new UnityDB(context,uid);
        }
        return instance;
    }

    private DbUtil dbUtil;

    /**
     * classId and dbUtil are assigned before registerMsgHandler, so every handler it registers
     * finds a ready DbUtil.
     */
    private UnityDB(Context context,String uid) {
        classId = uid;
        dbUtil = new DbUtil(context,uid);
        registerMsgHandler();
    }

    /**
     * 设置算法数据
     */
    private String setAlgorithmSysBean(AlgorithmSysBean bean) {
        // Always answers "1" once the delegate returns.
        dbUtil.getAlgorithmOfPraise().setAlgorithmSysBean(bean);
        return "1";
    }

    /**
     * 上锁入口接口
     */
    private String queryClassLock(ScheduleClassBean onbean) {
        // String concatenation turns whatever DbUtil returns into its text form for the bridge.
        return dbUtil.queryClassLock(onbean) + "";
    }

    /**
     * 当课时完成之前的课时全部完成返回true,否则返回false
     */
    private String queryChapterComp(String uid, String chapterId) {
        return dbUtil.queryChapterComp(uid, chapterId) + "";
    }

    /**
     * 获取课时更新的数据源
     */
    private String getScheduleChapterBean(String uid, String chapterId) {
        ScheduleChapterBean scheduleChapterBean = dbUtil.getScheduleChapterBean(uid, chapterId);
        // An empty string, not JSON, tells Unity that no progress row was found.
        return scheduleChapterBean != null ? JSONObject.toJSONString(scheduleChapterBean) : "";
    }

    /**
     * 获取课程更新的数据源
     */
    private String getScheduleClassBean(String uid) {
        ScheduleClassBean scheduleClassBean = dbUtil.getScheduleClassBean(uid);
        return scheduleClassBean != null ? JSONObject.toJSONString(scheduleClassBean) : "";

    }

    /**
     * 根据次数获取课时可以获得的金币
     */
    private String getChCanGetCoin(int times, String chId) {
        // This overload is chosen by the getChCanGetCoin handler when the message has "times" but
        // no "uid".
        return dbUtil.getChCanGetCoin(times, chId) + "";
    }

    /**
     * 根据uid获取课时可以获得的金币
     */
    private String getChCanGetCoin(String uid, String chId) {
        return dbUtil.getChCanGetCoin(uid, chId) + "";
    }

    /**
     * 更新总金币数据
     */
    private void updateTotalCoin(String uid, int coin) {
        dbUtil.updateTotalCoin(uid, coin);
    }

    /**
     * 检查所有的课时是否已经完成
     */
    private String allChapterComplete(String clsId, String uid) {
        // The boolean is sent as "1" or "0", not as "true"/"false".
        return dbUtil.allChapterComplete(clsId, uid) ? "1" : "0";
    }

    /**
     * 更新错题集表
     */
    private void updateWrongBean(List<RecWrongBean> list) {
        dbUtil.updateWrongBean(list);
    }

    /**
     * 返回算法数据表的全部数据
     */
    private String getAlgorithmSysBean() {
        AlgorithmSysBean bean = dbUtil.getAlgorithmSysBean();
        // Uses the same convention: JSON when a row exists, "" when none does.
        return bean != null ? JSONObject.toJSONString((bean)) : "";
    }


    /**
     * 获取课程解锁需要最低几等级才能学习
     */
    private String getUnLockExp(ScheduleClassBean clsBean) {
        // Answers "0" when the algorithm module is absent, so Unity still gets a numeric reply.
        if (dbUtil.getAlgorithmOfPraise() == null) return "0";

        return dbUtil.getAlgorithmOfPraise().getUnLockExp(clsBean) + "";
    }

    /**
     * 获取课时是否学完的信息
     */
    private String getChapterComp(ScheduleChapterBean bean) {
        if (dbUtil.getAlgorithmOfPraise() == null) return "0";

        return dbUtil.getAlgorithmOfPraise().getChapterComp(bean) + "";
    }

    /**
     * The per-class lookup used when the message carries JSON; answers "" when the algorithm
     * module is absent, matching the not-found case.
     */
    private String getAlgorithmSysBean(String classId) {
        if (dbUtil.getAlgorithmOfPraise() == null) return "";

        AlgorithmSysBean bean = dbUtil.getAlgorithmOfPraise().getAlgorithmSysBean(classId);
        return bean != null ? JSONObject.toJSONString(bean) : "";
    }

    /**
     * 获取课程是否上锁
     */
    private String getClassLock(ScheduleClassBean clsBean) {
        if (dbUtil.getAlgorithmOfPraise() == null) return "0";

        return dbUtil.getAlgorithmOfPraise().getClassLock(clsBean) + "";
    }

    /**
     * 获取当前的经验值
     */
    private String getCurrentTotalExp(ScheduleClassBean clsBean) {
        if (dbUtil.getAlgorithmOfPraise() == null) return "0";

        return dbUtil.getAlgorithmOfPraise().getCurrentTotalExp(clsBean) + "";
    }

    /**
     * 获取课时可获得的金币数
     */
    private String getCoinNum(int wrongNum, String chId) {
        // Falls back to "0" without the algorithm module; otherwise the coin count is sent as
        // text.
        if (dbUtil.getAlgorithmOfPraise() == null) return "0";

        return "" + dbUtil.getAlgorithmOfPraise().getCoinNum(wrongNum, chId);
    }

    /**
     * 更新课程学习时间段的数据库表
     */
    private void updateClsRec(RecClassBean bean) {
        dbUtil.updateClsRec(bean);
    }

    /**
     * 更新课程进度的数据库表
     */
    private void updateClsSchedule(ScheduleClassBean bean) {
        dbUtil.updateClsSchedule(bean);
    }

    /**
     * 更新错题集表
     */
    private void updateRecWrong(RecWrongBean bean) {
        dbUtil.updateRecWrong(bean);
    }

    /**
     * 更新课时进度的数据库表
     */
    private void updateChSchedule(ScheduleChapterBean bean) {
        dbUtil.updateChSchedule(bean);
    }


    /**
     * 更新课时时间段数据库表
     */
    private void updateChRec(RecChapterBean bean) {
        dbUtil.updateChRec(bean);
    }

    /**
     * 解除全部数据库和算法模块
     */
    public void dispose(){
        // Releases the database first, then clears the shared instance, so the next getInstance
        // builds a fresh object even for the same uid.
        dbUtil.dispose();
        instance = null;
    }

    /**
     * 以下为Unity与安卓交互接口
     */
    //JsonMsgHandler形式传递Json字符串，ObjectMsgHandler形式传递泛型数据
    //需要两个参数的情况，请在Json中指定两个不同参数的key

    private void registerMsgHandler() {
        // ObjectMsgHandler receives the class so the message data can be turned into that bean
        // type. JsonMsgHandler hands over a parsed JSONObject read by key. Command names match the
        // wrapper names.
        UnityBridge.Instance().registerHandler("setAlgorithmSysBean", new ObjectMsgHandler<AlgorithmSysBean>(AlgorithmSysBean.class) {
            @Override
            String handle(AlgorithmSysBean bean) {
                return setAlgorithmSysBean(bean);
            }
        });
        UnityBridge.Instance().registerHandler("allChapterComplete", new JsonMsgHandler() {
            @Override
            String handle(JSONObject jsonObject) {
                // The class key here is "classID" with a capital D, while getAlgorithmSysBean
                // reads "classId"; Unity must send each spelling exactly.
                return allChapterComplete(jsonObject.getString("classID"), jsonObject.getString("uid"));
            }
        });
        UnityBridge.Instance().registerHandler("getAlgorithmSysBean", new JsonMsgHandler() {
            @Override
            String handle(JSONObject jsonObject) {
                // A message with no JSON object returns the whole algorithm table; one with data
                // looks up only the given class.
                return jsonObject == null ? getAlgorithmSysBean() : getAlgorithmSysBean(jsonObject.getString("classId"));
            }
        });
        UnityBridge.Instance().registerHandler("getChCanGetCoin", new JsonMsgHandler() {
            @Override
            String handle(JSONObject jsonObject) {
                // "uid" takes precedence: a message holding both keys uses the uid overload. For
                // example, {"times":3,"chId":"c1"} calls getChCanGetCoin(3, "c1"), and a message
                // with neither key answers "0".
                if(jsonObject.containsKey("uid")){
                    return getChCanGetCoin(jsonObject.getString("uid"), jsonObject.getString("chId"));
                }else if(jsonObject.containsKey("times")){
                    return getChCanGetCoin(jsonObject.getIntValue("times"), jsonObject.getString("chId"));
                }else{
                    return "0";
                }
            }
        });
        UnityBridge.Instance().registerHandler("getClassLock", new ObjectMsgHandler<ScheduleClassBean>(ScheduleClassBean.class) {
            @Override
            String handle(ScheduleClassBean scheduleClassBean) {
                return getClassLock(scheduleClassBean);
            }
        });
        UnityBridge.Instance().registerHandler("getCoinNum", new JsonMsgHandler() {
            @Override
            String handle(JSONObject jsonObject) {
                // The count is read from "chStudyTimes" and passed as the wrongNum argument;
                // fastjson's getIntValue gives 0 when the key is missing.
                return getCoinNum(jsonObject.getIntValue("chStudyTimes"), jsonObject.getString("chId"));
            }
        });
        UnityBridge.Instance().registerHandler("getCurrentTotalExp", new ObjectMsgHandler<ScheduleClassBean>(ScheduleClassBean.class) {
            @Override
            String handle(ScheduleClassBean bean) {
                return getCurrentTotalExp(bean);
            }
        });
        UnityBridge.Instance().registerHandler("getScheduleChapterBean", new JsonMsgHandler() {
            @Override
            String handle(JSONObject jsonObject) {
                return getScheduleChapterBean(jsonObject.getString("uid"), jsonObject.getString("chapterId"));
            }
        });
        UnityBridge.Instance().registerHandler("getScheduleClassBean", new JsonMsgHandler() {
            @Override
            String handle(JSONObject jsonObject) {
                return getScheduleClassBean(jsonObject.getString("uid"));
            }
        });
        UnityBridge.Instance().registerHandler("getUnLockExp", new ObjectMsgHandler<ScheduleClassBean>(ScheduleClassBean.class) {
            @Override
            String handle(ScheduleClassBean bean) {
                return getUnLockExp(bean);
            }
        });
        UnityBridge.Instance().registerHandler("queryChapterComp", new JsonMsgHandler() {
            @Override
            String handle(JSONObject jsonObject) {
                return queryChapterComp(jsonObject.getString("uid"), jsonObject.getString("chapterId"));
            }
        });
        UnityBridge.Instance().registerHandler("getChapterComp", new ObjectMsgHandler<ScheduleChapterBean>(ScheduleChapterBean.class) {
            @Override
            String handle(ScheduleChapterBean bean) {
                return getChapterComp(bean);
            }
        });
        UnityBridge.Instance().registerHandler("queryClassLock", new ObjectMsgHandler<ScheduleClassBean>(ScheduleClassBean.class) {
            @Override
            String handle(ScheduleClassBean bean) {
                return queryClassLock(bean);
            }
        });
        // Each update handler below stores the bean through its wrapper and then answers "1".
        UnityBridge.Instance().registerHandler("updateChRec", new ObjectMsgHandler<RecChapterBean>(RecChapterBean.class) {
            @Override
            String handle(RecChapterBean bean) {
                updateChRec(bean);
                return "1";
            }
        });
        UnityBridge.Instance().registerHandler("updateChSchedule", new ObjectMsgHandler<ScheduleChapterBean>(ScheduleChapterBean.class) {
            @Override
            String handle(ScheduleChapterBean bean) {
                updateChSchedule(bean);
                return "1";
            }
        });
        UnityBridge.Instance().registerHandler("updateClsRec", new ObjectMsgHandler<RecClassBean>(RecClassBean.class) {
            @Override
            String handle(RecClassBean bean) {
                updateClsRec(bean);
                return "1";
            }
        });
        UnityBridge.Instance().registerHandler("updateClsSchedule", new ObjectMsgHandler<ScheduleClassBean>(ScheduleClassBean.class) {
            @Override
            String handle(ScheduleClassBean bean) {
                updateClsSchedule(bean);
                return "1";
            }
        });
        UnityBridge.Instance().registerHandler("updateRecWrong", new ObjectMsgHandler<RecWrongBean>(RecWrongBean.class) {
            @Override
            String handle(RecWrongBean bean) {
                updateRecWrong(bean);
                return "1";
            }
        });
        UnityBridge.Instance().registerHandler("updateTotalCoin", new JsonMsgHandler() {
            @Override
            String handle(JSONObject jsonObject) {
                // A missing "coin" key is read as 0 by getIntValue.
                updateTotalCoin(jsonObject.getString("uid"), jsonObject.getIntValue("coin"));
                return "1";
            }
        });
        // Uses the bridge's raw UnityMsgHandler because the data is a JSON array rather than one
        // object. A parse error or any exception from the update answers "0" instead of "1".
        UnityBridge.Instance().registerHandler("updateWrongBean", new UnityMsgHandler() {
            @Override
            public String onMsg(String cmd, String data) {
                try {
                    // parseArray maps each array element to a RecWrongBean before the whole list
                    // is saved in one call.
                    updateWrongBean(JSONArray.parseArray(data, RecWrongBean.class));
                    return "1";
                } catch (Exception e) {
                    return "0";
                }
            }
        });


    }
}
