/*
 * Stores and reads one learner's progress for a single class through an Android ContentResolver,
 * using the UserAction content URIs and handing scoring, unlocking and coin rules to the praise
 * algorithm object. Before each call, a method picks its URI and swaps the authority for the
 * package name plus ".provider" unless isApk is set. Record writes for chapters, wrong answers,
 * coins and class sessions call insert. The two schedule writers update the row matched by uid and
 * class (and chapter) and insert only when nothing matched. Readers fall back to zero or false
 * when no row exists, and dispose releases the algorithm after use.
 */
package com.elrotro.unitydb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

public class DbUtil extends BaseDb {
  /**
   * Upper-cased class id, used as the u_cls_id filter by the readers that take no class argument.
   */
  private String classId;
  private BaseAlgorithm algorithmOfPraise;
  private String packageName;
  private ContentResolver contentResolver;
  /**
   * True when the lower-cased package name contains the class id in any case; then the UserAction
   * URIs are used unchanged, otherwise each accessor points them at packageName + ".provider".
   */
  private boolean isApk;

  /**
   * The class id is upper-cased before the algorithm is fetched, so the algorithm and every query
   * see the same spelling. Example: package "com.example.abc" with classid "Abc" lowers to "abc",
   * which is contained, so isApk becomes true. init(this) runs last, once all fields are set.
   */
  public DbUtil(Context context, String classid) {
    packageName = context.getPackageName().toLowerCase(Locale.ENGLISH);
    if (packageName.contains(classid.toLowerCase(Locale.ENGLISH))) {
      isApk = true;
    }
    classId = classid.toUpperCase(Locale.ENGLISH);
    contentResolver = context.getContentResolver();
    algorithmOfPraise = AlgorithmOfPraise.getInstance(context, classId);
    init(this);
  }

  /**
   * @return 返回点赞算法的类，便于基本数据的的获取（如，需要学习的章节数量，班级积分总和等）
   */
  @Override
  public BaseAlgorithm getAlgorithmOfPraise() {
    return algorithmOfPraise;
  }

  /**
   * 获取点赞算法数据
   */
  @Override
  public AlgorithmSysBean getAlgorithmSysBean() {
    return algorithmOfPraise.getAlgorithmSysBean();
  }

  /**
   * 查询某个章节的完成情况
   *
   * @param uid  用户id
   * @param chId 查询的章节
   * @return 未学习过时返回0，否则由算法计算
   */
  @Override
  public int queryChapterComp(String uid, String chId) {
    // getScheduleChapterBean returns a bean even without a stored row; such a bean has
    // chTotalTimes 0, so this method answers 0 without asking the algorithm.
    ScheduleChapterBean bean = getScheduleChapterBean(uid, chId);
    if (bean != null && bean.getChTotalTimes() != 0) {
      return algorithmOfPraise.getChapterComp(bean);
    } else {
      return 0;
    }
  }

  /**
   * 查询班级当前的解锁状态，返回开启状态
   *
   * @param bean ScheduleClassBean 班级学习进度bean
   * @return 未学习过时返回0，否则由算法计算
   */
  @Override
  public int queryClassLock(ScheduleClassBean bean) {
    // A null bean or one with a zero total count gives 0; only a bean with a non-zero count
    // reaches the algorithm.
    if (bean != null && bean.getClsTotalTimes() != 0) {
      return algorithmOfPraise.getClassLock(bean);
    } else {
      return 0;
    }
  }

  /**
   * @param britem RecChapterBean, ScheduleChapterBean, RecClassBean, ScheduleClassBean,
   *               RecWrongBean
   */
  @Override
  public void update(Object britem) {
    // Dispatches on the runtime type; a chapter record is written twice, once as a chapter record
    // row and once as a coin row. Null or any other type is ignored without error.
    if (britem instanceof RecChapterBean) {
      RecChapterBean _britem = (RecChapterBean) britem;
      updateChRec(_britem);
      updateChGetCoin(_britem);
    } else if (britem instanceof ScheduleChapterBean) {
      ScheduleChapterBean _britem = (ScheduleChapterBean) britem;
      updateChSchedule(_britem);
    } else if (britem instanceof RecClassBean) {
      RecClassBean _britem = (RecClassBean) britem;
      updateClsRec(_britem);
    } else if (britem instanceof ScheduleClassBean) {
      ScheduleClassBean _britem = (ScheduleClassBean) britem;
      updateClsSchedule(_britem);
    } else if (britem instanceof RecWrongBean) {
      RecWrongBean _britem = (RecWrongBean) britem;
      updateRecWrong(_britem);
    }
  }

  /**
   * 插入或更新错题表数据，List数据循环插入
   *
   * @param items RecWrongBean
   */
  @Override
  public void updateWrongBean(List<RecWrongBean> items) {
    // Each item becomes its own insert; an empty list writes nothing.
    for (RecWrongBean itemBean : items) {
      updateRecWrong(itemBean);
    }
  }

  /**
   * Always calls insert and never looks for an existing row; the class id is upper-cased to match
   * the spelling the readers filter on.
   */
  public void updateRecWrong(RecWrongBean recWrongBean) {
    Uri uri = UserAction.RecWrong.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    // 创建所要添加的键值对
    ContentValues contentValues = new ContentValues();
    contentValues.put("uid", recWrongBean.getUid());
    contentValues.put("play_id", recWrongBean.getPlayId());
    contentValues.put("u_cls_id",
        recWrongBean.getClassId().toUpperCase(Locale.ENGLISH));
    contentValues.put("u_ch_id", recWrongBean.getChId());
    contentValues.put("study_id", recWrongBean.getStudyId());
    contentValues.put("u_study_wrong_times", recWrongBean.getChWrongTimes());
    contentResolver.insert(uri, contentValues);
  }

  /**
   * Inserts one row per chapter run, with start and end timestamps, score, wrong count and coins
   * taken straight from the bean.
   */
  public void updateChRec(RecChapterBean chRecBean) {
    Uri uri = UserAction.RecChapter.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    // 创建所要添加的键值对
    ContentValues contentValues = new ContentValues();
    contentValues.put("uid", chRecBean.getUid());
    contentValues.put("u_cls_id", chRecBean.getClsId());
    contentValues.put("play_id", chRecBean.getPlayId());
    contentValues.put("u_ch_id", chRecBean.getChId());
    contentValues.put("u_be_start_time", chRecBean.getChStartTime());
    contentValues.put("u_be_end_time", chRecBean.getChEndTime());
    contentValues.put("u_be_ch_is_exist", chRecBean.getChIsExist());
    contentValues.put("u_ch_score", chRecBean.getChScore());
    contentValues.put("u_ch_wrong_times", chRecBean.getChWrongTimes());
    contentValues.put("u_ch_coin", chRecBean.getChCoin());
    contentResolver.insert(uri, contentValues);
  }

  /**
   * Logs the coins earned in a run, using the run's end time as u_time.
   */
  public void updateChGetCoin(RecChapterBean recChapterBean) {
    Uri uri = UserAction.ChapterGetCoin.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    // 创建所要添加的键值对
    ContentValues contentValues = new ContentValues();
    contentValues.put("uid", recChapterBean.getUid());
    contentValues.put("u_ch_id", recChapterBean.getChId());
    contentValues.put("u_cls_id", recChapterBean.getClsId());
    contentValues.put("u_time", recChapterBean.getChEndTime());
    contentValues.put("u_ch_coin", recChapterBean.getChCoin());
    contentResolver.insert(uri, contentValues);
  }

  /**
   * Upsert keyed by uid, upper-cased class id and chapter id: update runs first and insert runs
   * only when it reports 0 changed rows. Example: the first save for ch1 updates nothing and
   * inserts; a later save for ch1 changes 1 row and inserts nothing.
   */
  public void updateChSchedule(ScheduleChapterBean chScheduleBean) {
    Uri uri = UserAction.ScheduleChapter.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    // 创建所要添加的键值对
    ContentValues contentValues = new ContentValues();
    contentValues.put("uid", chScheduleBean.getUid());
    contentValues.put("u_cls_id",
        chScheduleBean.getClassId().toUpperCase(Locale.ENGLISH));
    contentValues.put("u_ch_id", chScheduleBean.getChId());
    contentValues.put("u_ch_is_comp", chScheduleBean.getChIsComp());
    contentValues.put("u_ch_total_time", chScheduleBean.getChTotalTime());
    contentValues.put("u_ch_total_times", chScheduleBean.getChTotalTimes());
    contentValues.put("u_ch_score_highest",
        chScheduleBean.getChScoreHighest());
    contentValues.put("u_ch_coin_can_get", chScheduleBean.getChCanGetCoin());
    String where = "uid =? AND u_cls_id =? AND u_ch_id =?";
    String[] args = {
        chScheduleBean.getUid(),
        chScheduleBean.getClassId().toUpperCase(Locale.ENGLISH),
        chScheduleBean.getChId()
    };
    if (contentResolver.update(uri, contentValues, where, args) == 0) {
      contentResolver.insert(uri, contentValues);
    }
  }

  /**
   * Inserts one class session row with its study time and start and end timestamps.
   */
  public void updateClsRec(RecClassBean clsRecBean) {
    Uri uri = UserAction.RecClass.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    // 创建所要添加的键值对
    ContentValues contentValues = new ContentValues();
    contentValues.put("uid", clsRecBean.getUid());
    contentValues.put("u_cls_id",
        clsRecBean.getClassId().toUpperCase(Locale.ENGLISH));
    contentValues.put("u_cls_study_time", clsRecBean.getClsStudyTime());
    contentValues.put("u_be_start_time", clsRecBean.getClsStartTime());
    contentValues.put("u_be_end_time", clsRecBean.getClsEndTime());
    contentResolver.insert(uri, contentValues);
  }

  /**
   * Upsert like updateChSchedule but keyed only by uid and upper-cased class id, so a later save
   * for the same user and class updates the row instead of adding one.
   */
  public void updateClsSchedule(ScheduleClassBean clsScheduleBean) {
    Uri uri = UserAction.ScheduleClass.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    // 创建所要添加的键值对
    ContentValues contentValues = new ContentValues();
    contentValues.put("uid", clsScheduleBean.getUid());
    contentValues.put("u_cls_id",
        clsScheduleBean.getClassId().toUpperCase(Locale.ENGLISH));
    contentValues.put("u_cls_is_comp", clsScheduleBean.getClsIsComp());
    contentValues.put("u_cls_total_time", clsScheduleBean.getClsTotalTime());
    contentValues.put("u_cls_total_times",
        clsScheduleBean.getClsTotalTimes());
    contentValues.put("u_cls_score_avg",
        clsScheduleBean.getClsScoreAvg());
    contentValues.put("u_cls_coin_can_get",
        clsScheduleBean.getClsCanGetCoin());
    contentValues.put("u_cls_unlock_exp",
        clsScheduleBean.getClsUnlockExp());
    contentValues.put("u_cls_current_total_exp",
        clsScheduleBean.getClsCurrentTotalExp());
    contentValues.put("u_cls_medal_exp",
        clsScheduleBean.getClsMedalExp());
    // The bean's total exp is stored under the u_cls_max_exp column.
    contentValues.put("u_cls_max_exp",
        clsScheduleBean.getClsTotalExp());

    String where = "uid =? AND u_cls_id =?";
    String[] args = {clsScheduleBean.getUid(),
        clsScheduleBean.getClassId().toUpperCase(Locale.ENGLISH)};
    if (contentResolver.update(uri, contentValues, where, args) == 0) {
      contentResolver.insert(uri, contentValues);
    }
  }

  /**
   * 查询章节信息
   *
   * @param uid  用户的id
   * @param chId 创建bean的章节信息
   * @return 章节数据bean
   */
  @Override
  public ScheduleChapterBean getScheduleChapterBean(String uid, String chId) {
    // The class filter comes from the instance classId, not from an argument, so only this
    // object's class is read.
    Uri uri = UserAction.ScheduleChapter.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    String[] columns = {
        "u_ch_is_comp",
        "u_ch_score_highest",
        "u_ch_coin_can_get",
        "u_ch_total_time",
        "u_ch_total_times"
    };
    // 查询字段
    String where = "uid =? AND u_cls_id =? AND u_ch_id =?";
    //不能添加=号后面的单引号
    String[] args = {uid, classId.toUpperCase(Locale.ENGLISH), chId};
    Cursor cursor = contentResolver.query(uri, columns, where, args, null);
    // The bean is built before the cursor is checked, so callers always get a non-null bean; with
    // no matching row its numeric fields keep their zero defaults. Only the first matching row is
    // read.
    ScheduleChapterBean bean = new ScheduleChapterBean();
    bean.setUid(uid);
    bean.setClassId(classId.toUpperCase(Locale.ENGLISH));
    bean.setChId(chId);
    if (cursor != null && cursor.moveToFirst()) {
      int chIsComp = cursor.getInt(cursor.getColumnIndex(
          "u_ch_is_comp"));
      int chScoreHighest = cursor.getInt(cursor.getColumnIndex(
          "u_ch_score_highest"));
      long chTotalTime = cursor.getLong(cursor.getColumnIndex(
          "u_ch_total_time"));
      int chTotalTimes = cursor.getInt(cursor.getColumnIndex(
          "u_ch_total_times"));
      int chCanGetCoin = cursor.getInt(cursor.getColumnIndex(
          "u_ch_coin_can_get"));
      bean.setChIsComp(chIsComp);
      bean.setChScoreHighest(chScoreHighest);
      bean.setChTotalTime(chTotalTime);
      bean.setChTotalTimes(chTotalTimes);
      bean.setChCanGetCoin(chCanGetCoin);
    }
    // Closing here covers both the found and the not-found case.
    if (cursor != null) {
      cursor.close();
    }
    return bean;
  }

  /**
   * 查询班级信息
   *
   * @param uid 用户的id
   * @return 班级数据bean
   */
  public ScheduleClassBean getScheduleClassBean(String uid) {
    Uri uri = UserAction.ScheduleClass.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    String[] columns = {
        "u_cls_is_comp",
        "u_cls_score_avg",
        "u_cls_coin_can_get",
        "u_cls_total_time",
        "u_cls_total_times",
        "u_cls_current_total_exp",
        "u_cls_medal_exp",
        "u_cls_unlock_exp"
    };
    // 查询字段
    String where = "uid =? AND u_cls_id =?";
    //不能添加=号后面的单引号
    String[] args = {uid, classId.toUpperCase(Locale.ENGLISH)};
    Cursor cursor = contentResolver.query(uri, columns, where, args, null);
    // As with chapters, a bean carrying only uid and class id is returned when no row matches.
    ScheduleClassBean bean = new ScheduleClassBean();
    bean.setUid(uid);
    bean.setClassId(classId.toUpperCase(Locale.ENGLISH));
    if (cursor != null && cursor.moveToFirst()) {
      int clsIsComp = cursor.getInt(cursor.getColumnIndex(
          "u_cls_is_comp"));
      int clsScoreAvg = cursor.getInt(cursor.getColumnIndex(
          "u_cls_score_avg"));
      long clsTotalTime = cursor.getLong(cursor.getColumnIndex(
          "u_cls_total_time"));
      int clsTotalTimes = cursor.getInt(cursor.getColumnIndex(
          "u_cls_total_times"));
      int clsCurrentTotalExp = cursor.getInt(cursor.getColumnIndex(
          "u_cls_current_total_exp"));
      int clsUnlockExp = cursor.getInt(cursor.getColumnIndex(
          "u_cls_unlock_exp"));
      int clsMedalExp = cursor.getInt(cursor.getColumnIndex(
          "u_cls_medal_exp"));
      int clsCanGetCoin = cursor.getInt(cursor.getColumnIndex(
          "u_cls_coin_can_get"));
      bean.setClsIsComp(clsIsComp);
      bean.setClsScoreAvg(clsScoreAvg);
      bean.setClsTotalTime(clsTotalTime);
      bean.setClsTotalTimes(clsTotalTimes);
      bean.setClsMedalExp(clsMedalExp);
      bean.setClsCurrentTotalExp(clsCurrentTotalExp);
      bean.setClsUnlockExp(clsUnlockExp);
      bean.setClsCanGetCoin(clsCanGetCoin);
    }
    if (cursor != null) {
      cursor.close();
    }
    return bean;
  }

  /**
   * 查询该用户能领取的总金币数量
   */
  public int getClsCanGetCoin(String uid) {
    // Sums the per-chapter coin amounts over every chapter key in the algorithm's map, one
    // provider query per chapter. Example: ch1 gives 3 and ch2 gives 5, so the result is 8.
    int count = 0;
    for (String chId : algorithmOfPraise.getAlgorithmSysBean().getChMap().keySet()) {
      count += getChCanGetCoin(uid, chId);
    }
    return count;
  }

  /**
   * 查询该用户某一章节可领取的金币数量
   *
   * @param uid  用户的id
   * @param chId 查询的章节信息
   * @return 金币数量
   */
  @Override
  public int getChCanGetCoin(String uid, String chId) {
    // Stays 0 when the chapter has no schedule row, so the algorithm is then asked for the coins
    // of a chapter with no completed runs.
    int chRecTime = 0;
    Uri uri = UserAction.ScheduleChapter.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    String[] columns = {
        "u_ch_total_times"
    };
    // 查询字段
    String where = "uid =? AND u_cls_id =? AND u_ch_id =?";
    //不能添加=号后面的单引号
    String[] args = {uid, classId.toUpperCase(Locale.ENGLISH), chId};
    Cursor cursor = contentResolver.query(uri, columns, where, args, null);
    if (cursor != null && cursor.moveToFirst()) {
      chRecTime = cursor.getInt(cursor.getColumnIndex(
          "u_ch_total_times"));
    }
    if (cursor != null) {
      cursor.close();
    }
    return algorithmOfPraise.getCoinNum(chRecTime, chId);
  }

  /**
   * 根据学习次数和章节信息获取可获得的金币数量
   *
   * @param timesCh 学习次数
   * @param chId    代表章节用来匹配具体的算法
   */
  @Override
  public int getChCanGetCoin(int timesCh, String chId) {
    // Same computation as the uid overload but with a caller-supplied count and no provider query.
    return algorithmOfPraise.getCoinNum(timesCh, chId);
  }

  /**
   * 获取班级平均成绩
   *
   * @param uid 用户ID
   */
  public int getClsAvgScore(String uid) {
    // Stays 0 when the algorithm, its data bean or its chapter map is null.
    int chTotalScore = 0;
    //使用算法匹配对应的章节学习情况
    if (algorithmOfPraise != null
        && algorithmOfPraise.getAlgorithmSysBean() != null
        && algorithmOfPraise.getAlgorithmSysBean().getChMap() != null) {
      // Adds the highest score of each chapter in the map, then divides by the chapter count with
      // integer division. Example: highest scores 80, 95 and 70 sum to 245, and 245 / 3 gives 81.
      // Chapters with no stored row count as 0.
      for (String chId : algorithmOfPraise.getAlgorithmSysBean().getChMap().keySet()) {
        int chScoreHighest = getChHighestScore(uid, chId);
        chTotalScore += chScoreHighest;
      }
      //取每单元最高成绩的平均值
      chTotalScore = chTotalScore / algorithmOfPraise.getAlgorithmSysBean().getChMap().size();
    }
    return chTotalScore;
  }

  /**
   * @param uid  用户ID
   * @param chId 章节信息
   * @return 返回当前章节的最高分数
   */
  public int getChHighestScore(String uid, String chId) {
    // A chapter with no schedule row yields 0, since the bean returned then has default fields.
    ScheduleChapterBean scheduleChapterBean = getScheduleChapterBean(uid, chId);
    return scheduleChapterBean.getChScoreHighest();
  }

  /**
   * 通过最后一个章节（"ch" + 章节数量）的完成情况判断是否完成所有章节
   *
   * @return true:完成所有章节    false:未完成所有章节
   */
  @Override
  public boolean allChapterComplete(String clsId, String uid) {
    // Unlike the other readers, this one filters by the clsId argument, upper-cased, rather than
    // the instance classId.
    Uri uri = UserAction.ScheduleChapter.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    String[] columns = {
        "u_ch_is_comp"
    };
    // 查询字段
    String where = "u_cls_id =? AND uid =? AND u_ch_id =?";
    //不能添加=号后面的单引号
    String lastchId = "ch" + algorithmOfPraise.getAlgorithmSysBean().getChMap().size();
    // Only the last chapter is checked, its id being "ch" plus the map size: with 5 chapters the
    // id is ch5. Earlier chapters are not examined.
    String[] args = {clsId.toUpperCase(Locale.ENGLISH), uid, lastchId};
    Cursor cursor = contentResolver.query(uri, columns, where, args, null);
    // Holds the u_ch_is_comp flag of the last chapter; it stays 0 when no row exists, so the
    // method answers true only for a stored value of exactly 1.
    int chScoreHighestAvg = 0;
    if (cursor != null && cursor.moveToFirst()) {
      chScoreHighestAvg = cursor.getInt(
          cursor.getColumnIndex("u_ch_is_comp"));
    }
    if (cursor != null) {
      cursor.close();
    }
    return chScoreHighestAvg == 1;
  }

  /**
   * 在该用户的总金币数量上增加指定数量
   *
   * @param uid       用户uid
   * @param chRecTime 需要增加的金币数量
   */
  @Override
  public void updateTotalCoin(String uid, int chRecTime) {
    // Read-modify-write: the current total comes from getTotalCoin and the sum is written back,
    // e.g. 40 stored plus 5 gives 45. Only update is called, so a user with no BabyInfo row gets
    // no change. The chRecTime argument is the amount added.
    Uri uri = UserAction.BabyInfo.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    // 创建所要添加的键值对
    ContentValues contentValues = new ContentValues();
    //先获取历史数据
    contentValues.put("coin_total",
        getTotalCoin(uid) + chRecTime);
    String where = "uid =?";
    String[] args = {uid};
    contentResolver.update(uri, contentValues, where, args);
  }

  /**
   * 获取该用户能总的领取的金币数量
   *
   * @param uid 用户uid
   */
  public int getTotalCoin(String uid) {
    Uri uri = UserAction.BabyInfo.CONTENT_URI;
    if (!isApk) {
      uri = uri.buildUpon().authority(packageName + ".provider").build();
    }
    String[] columns = {
        "coin_total"
    };
    // 查询字段
    String where = "uid =?";
    String[] args = {uid};
    Cursor cursor = contentResolver.query(uri, columns, where, args, null);
    // Defaults to 0 when the user has no BabyInfo row.
    int totalCoin = 0;
    if (cursor != null && cursor.moveToFirst()) {
      totalCoin = cursor.getInt(
          cursor.getColumnIndex("coin_total"));
    }
    if (cursor != null) {
      cursor.close();
    }
    return totalCoin;
  }

  @Override
  public void dispose() {
    // The algorithm is released before the base class disposes.
    algorithmOfPraise.dispose();
    super.dispose();
  }
}
