/*
 * Opens one SqlJet database file under the libGDX external storage path and defines the schema of
 * its nine tables. Each table's CREATE statement is built once in a static initializer, and
 * addDefaultAppend closes every column list with seven generic columns. getHelper opens the file
 * on first use and reads its SQLite user version. A new file gets onCreate followed by onUpgrade,
 * an older one gets onUpgrade alone, and the resulting handle is cached in a shared static field.
 * getInstance separately supplies the singleton used for observer notifications.
 */
package cn.mirato.algorithm;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.ad.ObservableSupport;
import com.elrotro.mgarden.utils.netutils.NetAction;

import java.io.File;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.ISqlJetTransaction;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

@SuppressWarnings({"static-access", "serial"})
public class SqljetDatabaseOpenHelper extends ObservableSupport
{
  // Volatile so that the unlocked first null check in getInstance never sees a partly constructed
  // object.
  private static volatile SqljetDatabaseOpenHelper instance = null;

  // 学习日志表
  static final StringBuilder CREATE_TABLE_LEARN_LOG_SQL = new StringBuilder();

  // Builds learn_log. Because event_id is UNIQUE, inserting a second row with an existing event_id
  // fails with a constraint error instead of adding a duplicate.
  static
  {
    CREATE_TABLE_LEARN_LOG_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_LEARN_LOG_SQL.append("learn_log");
    CREATE_TABLE_LEARN_LOG_SQL.append("(");
    CREATE_TABLE_LEARN_LOG_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_LEARN_LOG_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_LEARN_LOG_SQL.append("id TEXT NOT NULL,");
    CREATE_TABLE_LEARN_LOG_SQL.append("status INTEGER DEFAULT 0,");
    CREATE_TABLE_LEARN_LOG_SQL.append("event_id TEXT UNIQUE NOT NULL,");
    CREATE_TABLE_LEARN_LOG_SQL.append("description TEXT,");
    // SQLite evaluates these defaults at insert time, storing the local wall-clock time as
    // epoch-second text whenever event_time or modified is left out.
    CREATE_TABLE_LEARN_LOG_SQL.append("event_time TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
    CREATE_TABLE_LEARN_LOG_SQL.append("modified TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
    CREATE_TABLE_LEARN_LOG_SQL.append("event TEXT,");
    CREATE_TABLE_LEARN_LOG_SQL.append("score TEXT,");
    // The preceding append must end with a comma, as "score TEXT," does, because the generic
    // columns are appended directly after it. The same holds for every table block below.
    addDefaultAppend(CREATE_TABLE_LEARN_LOG_SQL);
    CREATE_TABLE_LEARN_LOG_SQL.append(");");
  }

  // 课程信息表
  static final StringBuilder CREATE_TABLE_UPDATE_CLS_SQL = new StringBuilder();

  // Builds update_class. Its is_need_sync defaults to 1, so each newly inserted row starts out
  // flagged.
  static
  {
    CREATE_TABLE_UPDATE_CLS_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_UPDATE_CLS_SQL.append("update_class");
    CREATE_TABLE_UPDATE_CLS_SQL.append("(");
    CREATE_TABLE_UPDATE_CLS_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_id TEXT NOT NULL,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_is_comp INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_time LONG,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_time_swap LONG,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_times INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_coin_can_get INTEGER,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_score_avg INTEGER,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("is_need_sync INTEGER DEFAULT 1,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("modification_time LONG DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_unlock_exp INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_max_exp INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_current_total_exp INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_medal_exp INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("last_freeze_times INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("last_freeze_time INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("freeze INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("unfreeze_alarm_time LONG,");
    CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_times_last INTEGER DEFAULT 0,");
    addDefaultAppend(CREATE_TABLE_UPDATE_CLS_SQL);
    CREATE_TABLE_UPDATE_CLS_SQL.append(");");
  }

  // 知识点信息表
  static final StringBuilder CREATE_TABLE_UPDATE_CH_SQL = new StringBuilder();

  static
  {
    CREATE_TABLE_UPDATE_CH_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_UPDATE_CH_SQL.append("update_ch");
    CREATE_TABLE_UPDATE_CH_SQL.append("(");
    CREATE_TABLE_UPDATE_CH_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_UPDATE_CH_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_UPDATE_CH_SQL.append("u_cls_id TEXT NOT NULL,");
    CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_id TEXT NOT NULL,");
    CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_is_comp INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_time LONG,");
    CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_times INTEGER DEFAULT 0,");
    CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_coin_can_get INTEGER,");
    CREATE_TABLE_UPDATE_CH_SQL.append("modification_time LONG DEFAULT 0,");
    CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_score_highest INTEGER,");
    CREATE_TABLE_UPDATE_CH_SQL.append("is_need_sync INTEGER DEFAULT 1,");
    CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_times_last INTEGER DEFAULT 0,");
    addDefaultAppend(CREATE_TABLE_UPDATE_CH_SQL);
    CREATE_TABLE_UPDATE_CH_SQL.append(");");
  }

  // 大关卡表
  static final StringBuilder CREATE_TABLE_COIN_SQL = new StringBuilder();

  // Builds coin_large, which has a column with the same name as the table.
  static
  {
    CREATE_TABLE_COIN_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_COIN_SQL.append("coin_large");
    CREATE_TABLE_COIN_SQL.append("(");
    CREATE_TABLE_COIN_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_COIN_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_COIN_SQL.append("id TEXT NOT NULL,");
    CREATE_TABLE_COIN_SQL.append("coin_large TEXT NOT NULL,");
    CREATE_TABLE_COIN_SQL.append("coin_total INTEGER DEFAULT 0,");
    addDefaultAppend(CREATE_TABLE_COIN_SQL);
    CREATE_TABLE_COIN_SQL.append(");");
  }

  // 记课程
  static final StringBuilder CREATE_TABLE_REC_CLS_SQL = new StringBuilder();

  static
  {
    CREATE_TABLE_REC_CLS_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_REC_CLS_SQL.append("rec_class");
    CREATE_TABLE_REC_CLS_SQL.append("(");
    CREATE_TABLE_REC_CLS_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_REC_CLS_SQL.append("play_id TEXT NOT NULL,");
    CREATE_TABLE_REC_CLS_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_REC_CLS_SQL.append("u_cls_id TEXT NOT NULL,");
    CREATE_TABLE_REC_CLS_SQL.append("u_be_start_time LONG,");
    CREATE_TABLE_REC_CLS_SQL.append("u_be_end_time LONG,");
    CREATE_TABLE_REC_CLS_SQL.append("u_cls_study_time LONG,");
    CREATE_TABLE_REC_CLS_SQL.append("time LONG DEFAULT 0,");
    addDefaultAppend(CREATE_TABLE_REC_CLS_SQL);
    CREATE_TABLE_REC_CLS_SQL.append(");");
  }

  // 记知识点
  static final StringBuilder CREATE_TABLE_REC_CH_SQL = new StringBuilder();

  static
  {
    CREATE_TABLE_REC_CH_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_REC_CH_SQL.append("rec_ch");
    CREATE_TABLE_REC_CH_SQL.append("(");
    CREATE_TABLE_REC_CH_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_REC_CH_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_REC_CH_SQL.append("play_id TEXT NOT NULL,");
    CREATE_TABLE_REC_CH_SQL.append("u_cls_id TEXT NOT NULL,");
    CREATE_TABLE_REC_CH_SQL.append("u_ch_id TEXT NOT NULL,");
    CREATE_TABLE_REC_CH_SQL.append("u_be_start_time LONG,");
    CREATE_TABLE_REC_CH_SQL.append("u_be_end_time LONG,");
    CREATE_TABLE_REC_CH_SQL.append("u_be_ch_is_exist INTEGER DEFAULT 0,");
    CREATE_TABLE_REC_CH_SQL.append("u_ch_wrong_time LONG DEFAULT 0,");
    CREATE_TABLE_REC_CH_SQL.append("u_ch_wrong_times INTEGER DEFAULT 0,");
    CREATE_TABLE_REC_CH_SQL.append("u_ch_score INTEGER,");
    CREATE_TABLE_REC_CH_SQL.append("u_ch_coin INTEGER,");
    CREATE_TABLE_REC_CH_SQL.append("time LONG DEFAULT 0,");
    addDefaultAppend(CREATE_TABLE_REC_CH_SQL);
    CREATE_TABLE_REC_CH_SQL.append(");");
  }

  // 错题记录表
  static final StringBuilder CREATE_TABLE_REC_WRONG_SQL = new StringBuilder();

  // Builds rec_wrong, with one row per study_id within a play, chapter and class.
  static
  {
    CREATE_TABLE_REC_WRONG_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_REC_WRONG_SQL.append("rec_wrong");
    CREATE_TABLE_REC_WRONG_SQL.append("(");
    CREATE_TABLE_REC_WRONG_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_REC_WRONG_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_REC_WRONG_SQL.append("play_id TEXT NOT NULL,");
    CREATE_TABLE_REC_WRONG_SQL.append("u_cls_id TEXT NOT NULL,");
    CREATE_TABLE_REC_WRONG_SQL.append("u_ch_id TEXT NOT NULL,");
    CREATE_TABLE_REC_WRONG_SQL.append("study_id TEXT NOT NULL,");
    // 出错的次数
    CREATE_TABLE_REC_WRONG_SQL.append("u_study_wrong_times INTEGER DEFAULT 0,");
    CREATE_TABLE_REC_WRONG_SQL.append("time LONG DEFAULT 0,");
    addDefaultAppend(CREATE_TABLE_REC_WRONG_SQL);
    CREATE_TABLE_REC_WRONG_SQL.append(");");
  }

  // 知识点硬币表
  static final StringBuilder CREATE_TABLE_CLS_COIN_SQL = new StringBuilder();

  static
  {
    CREATE_TABLE_CLS_COIN_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_CLS_COIN_SQL.append("ch_coin");
    CREATE_TABLE_CLS_COIN_SQL.append("(");
    CREATE_TABLE_CLS_COIN_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_CLS_COIN_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_CLS_COIN_SQL.append("u_cls_id TEXT NOT NULL,");
    CREATE_TABLE_CLS_COIN_SQL.append("u_ch_id TEXT NOT NULL,");
    CREATE_TABLE_CLS_COIN_SQL.append("u_time LONG,");
    CREATE_TABLE_CLS_COIN_SQL.append("u_ch_coin INTEGER DEFAULT 0,");
    addDefaultAppend(CREATE_TABLE_CLS_COIN_SQL);
    CREATE_TABLE_CLS_COIN_SQL.append(");");
  }

  // Builds analyze_data, whose is_need_sync defaults to 0, unlike the update tables where it
  // defaults to 1.
  static final StringBuilder CREATE_TABLE_ANALYZE_DATA_SQL = new StringBuilder();

  static
  {
    CREATE_TABLE_ANALYZE_DATA_SQL.append("CREATE TABLE IF NOT EXISTS ");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("analyze_data");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("(");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("_id INTEGER PRIMARY KEY,");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("uid TEXT NOT NULL,");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_id TEXT NOT NULL,");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_times INTEGER DEFAULT 0,");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_start_time LONG,");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_end_time LONG,");
    CREATE_TABLE_ANALYZE_DATA_SQL.append("is_need_sync INTEGER DEFAULT 0,");
    addDefaultAppend(CREATE_TABLE_ANALYZE_DATA_SQL);
    CREATE_TABLE_ANALYZE_DATA_SQL.append(");");
  }


  // Appended to the external storage path with File.separator to form the database file location.
  static String DB_NAME = "garden.db";
  // Shared handle returned by getHelper. It stays null until an open succeeds and is set back to
  // null after a failed open.
  static SqlJetDb helper;
  // Compared with the file's stored user version. onUpgrade only has a branch for the value 2, so
  // raising this number needs a matching branch there.
  static int DB_VERSION = 2;

  // Double-checked locking creates the singleton once, and only the first callers synchronize on
  // the class.
  public static SqljetDatabaseOpenHelper getInstance()
  {
    if (instance == null)
    {
      synchronized (SqljetDatabaseOpenHelper.class)
      {
        if (instance == null)
          instance = new SqljetDatabaseOpenHelper();
      }
    }
    return instance;
  }

  // The whole check-and-open runs under the class lock, so concurrent first callers open the file
  // only once.
  public static final SqlJetDb getHelper()
  {
    synchronized (SqljetDatabaseOpenHelper.class)
    {
      if (helper == null)
      {
        try
        {
          // The second argument requests write access, which the later transactions and ALTER
          // statements need.
          helper = SqlJetDb.open(new File(Gdx.files.getExternalStoragePath() + File.separator + DB_NAME), true);
          // A user version of 0 means the version has never been set, so the file is treated as
          // new.
          int version = helper.getOptions().getUserVersion();
          if (version == 0)
          {
            // 数据尚未创建
            helper.runTransaction(new ISqlJetTransaction()
            {
              @Override
              public Object run(SqlJetDb db) throws SqlJetException
              {
                // Stores DB_VERSION in its own write transaction before any table exists.
                db.getOptions().setUserVersion(DB_VERSION);
                return true;
              }
            }, SqlJetTransactionMode.WRITE);

            onCreate(helper);
            // For example, a new file has version 0, so onCreate builds all tables and
            // onUpgrade(helper, 2, 0) then adds the form columns. A file at version 1 takes the
            // next branch and only gets the ALTERs, while a file at version 2 skips both.
            onUpgrade(helper, DB_VERSION, version);
          }
          else if (version < DB_VERSION)
          {
            // 进行升级
            onUpgrade(helper, DB_VERSION, version);
          }
          log(TAG, "\u6570\u636e\u5e93\u6253\u5f00\u6210\u529f");
        } catch (SqlJetException e)
        {
          // Logs the exception message and clears helper, so this call returns null and the next
          // call tries to open the file again.
          log(TAG, "\u6570\u636e\u5e93\u6253\u5f00\u5931\u8d25\uff1a" + e.getMessage());
          helper = null;
        }
      }
    }
    return helper;
  }

  static String TAG = "Sqljet";

  @Override
  public void notifyObservers(Object arg)
  {
    // Calls setChanged before delegating, so every notify passes through with the change mark
    // already set.
    setChanged();
    super.notifyObservers(arg);
  }

  // Sets the user version to current_ver and applies the schema changes for that version in one
  // write transaction.
  static void onUpgrade(final SqlJetDb db, int current_ver, final int old_ver)
  {
    log(TAG, "onUpgrade");
    try
    {
      (db).beginTransaction(SqlJetTransactionMode.WRITE);
      (db).getOptions().setUserVersion(current_ver);

      // Only current_ver is checked, so whenever this is called with 2 all four ALTERs run, and
      // each adds a form column whose value reads 0 for existing rows.
      if (current_ver == 2)
      {
        db.alterTable("ALTER TABLE rec_ch ADD form INTEGER DEFAULT 0");
        db.alterTable("ALTER TABLE rec_class ADD form INTEGER DEFAULT 0");
        db.alterTable("ALTER TABLE rec_wrong ADD form INTEGER DEFAULT 0");
        db.alterTable("ALTER TABLE learn_log ADD form INTEGER DEFAULT 0");
      }
    } catch (SqlJetException e)
    {
      e.printStackTrace();
    } finally
    {
      try
      {
        // Commit sits in finally, so it also runs after an exception. The user version and any
        // ALTERs completed before the failure are then committed.
        db.commit();
      } catch (SqlJetException e)
      {
        e.printStackTrace();
      }
    }
  }

  // Creates all nine tables in one write transaction. Because each statement uses IF NOT EXISTS,
  // tables that already exist are left as they are.
  static void onCreate(final SqlJetDb db)
  {
    log(TAG, "onCreate");
    try
    {
      db.beginTransaction(SqlJetTransactionMode.WRITE);
      db.createTable(CREATE_TABLE_ANALYZE_DATA_SQL.toString());
      db.createTable(CREATE_TABLE_COIN_SQL.toString());
      db.createTable(CREATE_TABLE_CLS_COIN_SQL.toString());
      db.createTable(CREATE_TABLE_LEARN_LOG_SQL.toString());
      db.createTable(CREATE_TABLE_REC_CH_SQL.toString());
      db.createTable(CREATE_TABLE_REC_CLS_SQL.toString());
      db.createTable(CREATE_TABLE_UPDATE_CH_SQL.toString());
      db.createTable(CREATE_TABLE_UPDATE_CLS_SQL.toString());
      db.createTable(CREATE_TABLE_REC_WRONG_SQL.toString());
    } catch (SqlJetException e)
    {
      log(TAG, "onCreate \u9519\u8bef\uff1a" + e.getMessage());
    } finally
    {
      try
      {
        // Runs even after a createTable failure, so the tables created before the error are kept.
        db.commit();
      } catch (SqlJetException e)
      {
        e.printStackTrace();
      }
    }
  }

  // Private so that getInstance is the only way to obtain an instance.
  private SqljetDatabaseOpenHelper()
  {
  }
  
  static void log(String tag, String msg)
  {
    // When the libGDX application is not running yet, Gdx.app is null and the message goes to
    // standard output. Otherwise it goes to NetAction.log under TAG.
    if (Gdx.app == null) System.out.println(msg);
    else
      NetAction.log(TAG, msg);
  }

  // Appends obj1 to obj7 with no declared type, which SQLite accepts. The last column has no
  // trailing comma, so this call must come directly before the closing parenthesis.
  static void addDefaultAppend(StringBuilder sql)
  {
    sql.append("obj1,");
    sql.append("obj2,");
    sql.append("obj3,");
    sql.append("obj4,");
    sql.append("obj5,");
    sql.append("obj6,");
    sql.append("obj7");
  }

}
