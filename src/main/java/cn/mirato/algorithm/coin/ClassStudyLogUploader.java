/*
 * Uploads locally stored study logs for one user and deletes them once the server accepts them.
 * upload first checks that the stored login matches the uid given to the constructor. It then
 * calls collectPending, which reads every row of the rec_class, rec_ch and rec_wrong tables into
 * string maps under the keys "cls", "ch" and "errs". upload posts these maps as JSON and waits on
 * a latch for the network callback, and on success clearSyncedRecords removes the matching rows.
 * All database work is serialized by locking on Object.class, the same monitor ProgressUploader
 * uses.
 */
package cn.mirato.algorithm.coin;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.table.SqlJetDb;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;

public class ClassStudyLogUploader implements SyncTask {

	/**
	 * User id copied into every collected record and compared with the logged-in uid before
	 * anything is uploaded.
	 */
	String uid;
	public ClassStudyLogUploader(String uid){
		this.uid=uid;
		System.out.println("uid:"+uid);
	}

	@Override
	public Map<String, ArrayList<Map<String, String>>> collectPending() {

		// Object.class is one monitor for the whole JVM; holding it keeps this read from
		// interleaving with the deletes in clearSyncedRecords or with ProgressUploader's table
		// access.
		synchronized (Object.class) {
			Map<String, ArrayList<Map<String, String>>> orgs = new HashMap<String, ArrayList<Map<String, String>>>(
					3);

			
			  // The three lists are put into the result map before reading, so the map always
			  // carries all three keys even when a table is empty; clearSyncedRecords calls size
			  // on each key's list and relies on that.
			  ArrayList<Map<String, String>> rec_class = new ArrayList<Map<String,
			  String>>(); ArrayList<Map<String, String>> rec_ch = new
			  ArrayList<Map<String, String>>(); ArrayList<Map<String, String>>
			  rec_wrong = new ArrayList<Map<String, String>>();
			  orgs.put("cls", rec_class); orgs.put("ch", rec_ch);
			  orgs.put("errs", rec_wrong);
			 

			SqlJetDb database = SqljetDatabaseOpenHelper.getHelper();
			ISqlJetCursor positionable = null;
			try {
				// The read runs in a read-only transaction, which the commit in the finally block
				// ends whether or not reading fails.
				database.beginTransaction(SqlJetTransactionMode.READ_ONLY);
				positionable = database.getTable("rec_class")
						.open();
				// The eof check guards the do-while, which would otherwise read a row from an
				// empty table before next is ever tested.
				if (!positionable.eof()) {
					do {
						Map<String, String> map = new HashMap<String, String>(
								6);
						// Rows are not filtered by user: every row of each table is collected and
						// stamped with this uploader's uid.
						rec_class.add(map);
						map.put("uid", uid);
						map.put("u_cls_id",
								positionable.getString("u_cls_id"));
						// Here time is read as an integer and turned into decimal text, while the
						// other two tables read it as a string.
						map.put("time", positionable.getInteger("time") + "");
						map.put("u_be_start_time",
								positionable.getString("u_be_start_time"));
						map.put("u_be_end_time",
								positionable.getString("u_be_end_time"));
						map.put("u_cls_study_time",
								positionable.getString("u_cls_study_time"));

					} while (positionable.next());
				}
				positionable.close();
				positionable = database.getTable("rec_ch").open();
				if (!positionable.eof()) {
					do {
						Map<String, String> map = new HashMap<String, String>(
								12);
						rec_ch.add(map);
						map.put("uid", uid);
						map.put("u_cls_id",
								positionable.getString("u_cls_id"));
						map.put("u_ch_id", positionable.getString("u_ch_id"));
						map.put("u_be_start_time",
								positionable.getString("u_be_start_time"));
						map.put("u_be_end_time",
								positionable.getString("u_be_end_time"));
						map.put("u_be_ch_is_exist",
								positionable.getString("u_be_ch_is_exist"));
						map.put("u_ch_score",
								positionable.getString("u_ch_score"));
						map.put("u_ch_coin",
								positionable.getString("u_ch_coin"));
						map.put("u_ch_wrong_times",
								positionable.getString("u_ch_wrong_times"));
						map.put("u_ch_wrong_time",
								positionable.getString("u_ch_wrong_time"));
						map.put("play_id", positionable.getString("play_id"));
						map.put("time", positionable.getString("time"));
					} while (positionable.next());
				}
				positionable.close();
				positionable = database.getTable("rec_wrong").open();
				if (!positionable.eof()) {
					do {
						Map<String, String> map = new HashMap<String, String>(
								7);
						rec_wrong.add(map);
						map.put("uid", uid);
						map.put("time", positionable.getString("time") + "");
						map.put("u_cls_id",
								positionable.getString("u_cls_id"));
						map.put("u_ch_id", positionable.getString("u_ch_id"));
						map.put("play_id", positionable.getString("play_id"));
						// The upload key u_ch_wrong_times is filled from the column
						// u_study_wrong_times.
						map.put("u_ch_wrong_times",
								positionable.getString("u_study_wrong_times"));
						map.put("study_id", positionable.getString("study_id"));
					} while (positionable.next());
				}
				positionable.close();

			} catch (SqlJetException e) {
				e.printStackTrace();
			} finally {
				try {
					if (positionable != null) {
						positionable.close();
					}
				} catch (SqlJetException e) {
					e.printStackTrace();
				}
				try {
					database.commit();
				} catch (SqlJetException e) {
					e.printStackTrace();
				}
			}
			// Returns null when nothing was read, e.g. 0 + 0 + 0 rows; with 0 class rows, 2
			// chapter rows and 0 wrong rows the sum is 2 and the whole map is returned.
			return (rec_class.size() + rec_ch.size() + rec_wrong.size() > 0) ? orgs
					: null;
		}
	}

	@Override
	public void upload() {
		final String uid = PreferenceStore.getUserPreferences().getString(
				"uid", "");
		final String token = PreferenceStore.getUserPreferences().getString(
				"token", "");
		// Stops unless the stored uid equals this.uid ignoring case and a token is stored; the
		// empty-text defaults make a missing login fail this check.
		if (!uid.equalsIgnoreCase(this.uid) || token.length() <= 0) {
			NetAction.log("MT", "没有需要同步的学习日志！");
			return;
		}
		final Map<String, ArrayList<Map<String, String>>> collected = collectPending();
		if (collected == null || collected.isEmpty()) {
			return;
		}
		// The latch lets this method wait for the asynchronous post; each callback counts it down,
		// and await gives up after 60 seconds and returns without knowing the result.
		final CountDownLatch latch = new CountDownLatch(1);
		Map<String, String> params = new HashMap<String, String>(6);
		params.put("uid", uid);
		params.put("client_type", "2");
		params.put("token", token);
		params.put("data", JSONObject.toJSONString(collected));
		NetAction.doPostBackground(
				"myt_das/gradeMarketAction_uploadClassStudyLog.do", params,
				new NetAction.Callback<NetResult>() {

					@Override
					public void success(NetResult value) {
						NetAction.log("MT", "同步成功！");
						// Deletion runs on the callback's thread, and the latch is released only
						// after the deletes are committed.
						clearSyncedRecords(collected, latch);
					}

					@Override
					public void error(NetResult value) {
						latch.countDown();
						NetAction.log("MT", "同步失败:" + value.getDescription());
					}

					@Override
					public void failed(Throwable cause) {
						super.failed(cause);
						latch.countDown();
						NetAction.log("MT",
								"同步失败:" + cause.getMessage());
					}

					@Override
					public void cancelled() {
						latch.countDown();
					}

					@Override
					public void fail(NetResult value) {
						latch.countDown();
						NetAction.log("MT", "同步失败:" + value.getDescription());
					}
				});
		try {
			latch.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Deletes the local rows that were uploaded, then releases the waiting upload.
	static void clearSyncedRecords(
			Map<String, ArrayList<Map<String, String>>> map,
			CountDownLatch latch) {
		// Rows are matched to uploaded records instead of deleted wholesale: rec_class and rec_ch
		// rows by u_be_start_time, rec_wrong rows by play_id. Rows written after collectPending
		// with other values therefore stay for the next upload.
		synchronized (Object.class) {
			SqlJetDb database = SqljetDatabaseOpenHelper.getHelper();
			ISqlJetCursor positionable = null;
			boolean deleted;
			try {
				database.beginTransaction(SqlJetTransactionMode.WRITE);
				List<Map<String, String>> lists = map.get("cls");
				if (lists.size() > 0) {
					positionable = database.getTable("rec_class")
							.open();
					if (!positionable.eof()) {
						// After a delete the loop tests eof instead of calling next, relying on
						// the cursor then standing on the following row. E.g. with rows A, B, C
						// and uploaded A and C, A is deleted and the cursor is on B, B does not
						// match so next moves to C, and C is deleted before eof ends the loop.
						do {
							deleted = false;
							for (Map<String, String> forArg : lists) {
								String start_time = positionable
										.getString("u_be_start_time");
								if (start_time.equals(forArg
										.get("u_be_start_time"))) {
									positionable.delete();
									deleted = true;
									break;
								}
							}
						} while (deleted ? !positionable.eof() : positionable.next());
					}
					positionable.close();
				}
				lists = map.get("ch");
				if (lists.size() > 0) {
					positionable = database.getTable("rec_ch")
							.open();
					if (!positionable.eof()) {
						do {
							deleted = false;
							for (Map<String, String> forArg : lists) {
								String start_time = positionable
										.getString("u_be_start_time");
								if (start_time.equals(forArg
										.get("u_be_start_time"))) {
									positionable.delete();
									deleted = true;
									break;
								}
							}
						} while (deleted ? !positionable.eof() : positionable.next());
					}
					positionable.close();
				}
				lists = map.get("errs");
				if (lists.size() > 0) {
					positionable = database.getTable(
							"rec_wrong").open();
					if (!positionable.eof()) {
						do {
							deleted = false;
							for (Map<String, String> forArg : lists) {
								String play_id = positionable
										.getString("play_id");
								if (play_id.equals(forArg.get("play_id"))) {
									positionable.delete();
									deleted = true;
									break;
								}
							}
						} while (deleted ? !positionable.eof() : positionable.next());
					}
					positionable.close();
				}
			} catch (SqlJetException e) {
				e.printStackTrace();
			} finally {
				try {
					positionable.close();
				} catch (SqlJetException e) {
					e.printStackTrace();
				}
				try {
					// Commit runs even after an error, so deletions done before the failure are
					// kept.
					database.commit();
				} catch (SqlJetException e) {
					e.printStackTrace();
				}
				// The latch is counted down last, after the commit attempt, so upload stops
				// waiting once this cleanup is over.
				latch.countDown();
			}
		}
	}

	@Override
	public void run() {
		// Runs the whole upload on the calling thread, which may block for up to 60 seconds on the
		// latch.
		upload();
	}
}
