/*
 * Computes reward values for one class: unlock experience and unlock state, current total
 * experience, chapter completion and coin awards, all driven by an AlgorithmSysBean configuration.
 * The configuration is parsed from a SystemConfiguration.json file, read from the app assets or
 * from a per-classId folder in external storage. It is held in algorithmBean, which every
 * calculation reads, so it must be set before they run. One static instance is cached and rebuilt
 * whenever a different classId is requested, and dispose clears it.
 */
package com.elrotro.unitydb;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 描述：奖励机制算法
 */
public class AlgorithmOfPraise extends BaseAlgorithm {
    private String classId;
    private AlgorithmSysBean algorithmBean;
    private Context context;

    static AlgorithmOfPraise instance;

    public static AlgorithmOfPraise getInstance(Context context, String classId) {
        // A request with a new classId replaces the cached instance rather than keeping one per
        // class.
        if (instance == null || !instance.classId.equals(classId)) {
            instance = new AlgorithmOfPraise(context, classId);
        }
        return instance;
    }

    public AlgorithmOfPraise(Context context, String classId) {
        this.context = context;
        this.classId = classId;

        // 初始化此基类
        init(this);
    }

    @Override
    public int getUnLockExp(ScheduleClassBean item) {

        //掌握分
        int currScore = item.getClsScoreAvg();
        //掌握时间
        int allTime = (int) (item.getClsTotalTime() / 60 / 1000);
        //掌握题数
        int allQuestion = item.getClsTotalTimes();
        //掌握分数经验值
        int scoreExp = algorithmBean.getScoreExp();
        //掌握时间封顶
        int timeUpper = algorithmBean.getTimeUpper();
        //掌握次数封顶
        int timesUpper = algorithmBean.getTimesUpper();
        //掌握时间经验值
        int timeExp = algorithmBean.getTimeExp();
        //掌握次数经验值
        int timesExp = algorithmBean.getTimesExp();

        // Minutes are truncated by integer division, then time and question count are each capped.
        // Example: score 80 × scoreExp 1, 30 minutes capped at 20 × timeExp 2, 5 questions (cap
        // 10) × timesExp 3 gives 80 + 40 + 15 = 135.
        int unLockExp = currScore * scoreExp + (allTime > timeUpper ? timeUpper : allTime) * timeExp + (allQuestion > timesUpper ? timesUpper : allQuestion) * timesExp;

        return unLockExp;
    }

    @Override
    public AlgorithmSysBean getAlgorithmSysBean(String classId) {
        AlgorithmSysBean classConfigSys = null;
        try {
            // Any read or parse failure is printed and null is returned.
            String jsonString = readTextFromSDCard();
            classConfigSys = JSONObject.parseObject(jsonString, AlgorithmSysBean.class);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return classConfigSys;
    }

    @Override
    public int getClassLock(ScheduleClassBean item) {
        int cls_lock = 0;

        //获取当前累计经验值
        int unLockExp = getUnLockExp(item);
        //解锁阈值
        int bar = algorithmBean.getUnLockExp();
        // The threshold is inclusive, so experience equal to the configured unlock value unlocks
        // the class.
        if (unLockExp >= bar) {
            cls_lock = 1;
        } else {
            cls_lock = 0;
        }

        return cls_lock;
    }

    /**
     * Unlike getUnLockExp, time and question count are not capped, and time stays fractional until
     * after it is multiplied. For example, 90 seconds is 1.5 minutes, and × timeExp 3 gives 4.5,
     * truncated to 4.
     */
    @Override
    public int getCurrentTotalExp(ScheduleClassBean h) {
        //掌握分
        int currScore = h.getClsScoreAvg();
        //掌握时间（分钟）
        float allTime = h.getClsTotalTime() / 60f / 1000f;

        //掌握时间经验值
        float timeExp = allTime * algorithmBean.getTimeExp();
        //掌握题数
        int totalTimes = h.getClsTotalTimes();
        //掌握分数经验值
        int scoreExp = currScore * algorithmBean.getScoreExp();
        //掌握题数经验值
        int timesExp = totalTimes * algorithmBean.getTimesExp();
        //掌握时间经验值取整
        int time = (int) timeExp;

        //当前累计经验值
        return scoreExp + time + timesExp;
    }

    @Override
    public int getChapterComp(ScheduleChapterBean item) {
        String chId = item.getChId();
        // 最高评分
        int chScoreHighest = item.getChScoreHighest();
        //完成分条件
        AlgorithmChBean chItem = algorithmBean.getChMap().get(chId);
        int sysChLockScore = chItem.getSysChLockScore();
        // Completion is 1 once the chapter's best score reaches the chapter's configured lock
        // score, inclusive.
        if (chScoreHighest >= sysChLockScore) {
            return 1;
        }

        return 0;
    }

    /**
     * Difficulty applies only when K6 is set and the multiplier only when K7 is set, otherwise
     * each is 1. For example, difficulty 1.5 × coin 10 × 2^2 gives 60. With a multiplier of 0.5
     * and three study times, 15 × 0.125 = 1.875 truncates to 1, then the floor 0.5 × 10 = 5 raises
     * it to 5.
     */
    @Override
    public int getCoinNum(int studyTimes, String chItemId) {
        // 当前单个知识点的难度系数
        float sysChDifficulty = algorithmBean.isK6() ? algorithmBean.getChMap().get(chItemId).getSysChDifficulty() : 1;
        // 金币系数
        int coin = algorithmBean.getCoin();
        // 翻倍系数
        double sysCoinX = algorithmBean.isK7() ? algorithmBean.getSysCoinX() : 1;
        // 当前章节可获得金币数
        int coinNum = (int) (sysChDifficulty * coin * Math.pow(sysCoinX, studyTimes));

        //单个知识点的金币封底通过知识点单独配置
        int chMinCoin = (int) (algorithmBean.getChMap().get(chItemId).getSysChMinCoin() * algorithmBean.getCoin());

        // 金币数不低于封底
        coinNum = Math.max(coinNum, chMinCoin);

        return coinNum;
    }

    @Override
    public AlgorithmSysBean getAlgorithmSysBean() {
        return algorithmBean;
    }

    @Override
    public void setAlgorithmSysBean(AlgorithmSysBean bean) {
        this.algorithmBean = bean;
    }

    private String readTextFromSDCard() throws Exception {
        InputStreamReader inputStream = null;
        // The assets copy is used when the package name contains the classId, ignoring case.
        // Otherwise the file is read from <externalFilesDir>/<classId>/.
        if (context.getPackageName().toLowerCase(Locale.ENGLISH).contains(classId.toLowerCase(Locale.ENGLISH))) {
            AssetManager am = context.getAssets();
            inputStream = new InputStreamReader(am.open("SystemConfiguration.json"));
        } else {
            inputStream = new InputStreamReader(new FileInputStream(context.getExternalFilesDir("").getAbsolutePath() + File.separator + classId + File.separator + "SystemConfiguration.json"));
        }
        BufferedReader bufferedreader = new BufferedReader(inputStream);
        String line;
        StringBuffer stringBuffer = new StringBuffer("");
        // Lines are rejoined with "\n", so the result ends with a newline after the last line.
        while ((line = bufferedreader.readLine()) != null) {
            stringBuffer.append(line);
            stringBuffer.append("\n");
        }

        bufferedreader.close();

        return stringBuffer.toString();
    }

    @Override
    public void dispose() {

        context = null;
        // Only clears the static cache if it still points at this object, so disposing an instance
        // that was already replaced leaves the current one intact.
        if (instance == this) {
            instance = null;
        }

        super.dispose();
    }


}
