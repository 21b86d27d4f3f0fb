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

import org.at.do_.do_.at_2;
import org.at.do_.do_.an.by;
import org.at.do_.do_.an.if__2;
import org.at.do_.do_.he;

public class ClassStudyLogUploader implements SyncTask {

	String uid;
	public ClassStudyLogUploader(String uid){
		this.uid=uid;
		System.out.println("uid:"+uid);
	}

	@Override
	public Map<String, ArrayList<Map<String, String>>> collectPending() {

		synchronized (Object.class) {
			Map<String, ArrayList<Map<String, String>>> orgs = new HashMap<String, ArrayList<Map<String, String>>>(
					3);

			
			  ArrayList<Map<String, String>> rec_class = new ArrayList<Map<String,
			  String>>(); ArrayList<Map<String, String>> rec_ch = new
			  ArrayList<Map<String, String>>(); ArrayList<Map<String, String>>
			  rec_wrong = new ArrayList<Map<String, String>>();
			  orgs.put("cls", rec_class); orgs.put("ch", rec_ch);
			  orgs.put("errs", rec_wrong);
			 

			by database = SqljetDatabaseOpenHelper.getHelper();
			try {
				database.do__13(he.READ_ONLY);
				if__2 positionable = database.do__19("rec_class")
						.ax();
				if (!positionable.if__5()) {
					do {
						Map<String, String> map = new HashMap<String, String>(
								6);
						rec_class.add(map);
						map.put("uid", uid);
						map.put("u_cls_id",
								positionable.by("u_cls_id"));
						map.put("time", positionable.ax("time") + "");
						map.put("u_be_start_time",
								positionable.by("u_be_start_time"));
						map.put("u_be_end_time",
								positionable.by("u_be_end_time"));
						map.put("u_cls_study_time",
								positionable.by("u_cls_study_time"));

					} while (positionable.at());
				}
				positionable.do__8();
				positionable = database.do__19("rec_ch").ax();
				if (!positionable.if__5()) {
					do {
						Map<String, String> map = new HashMap<String, String>(
								12);
						rec_ch.add(map);
						map.put("uid", uid);
						map.put("u_cls_id",
								positionable.by("u_cls_id"));
						map.put("u_ch_id", positionable.by("u_ch_id"));
						map.put("u_be_start_time",
								positionable.by("u_be_start_time"));
						map.put("u_be_end_time",
								positionable.by("u_be_end_time"));
						map.put("u_be_ch_is_exist",
								positionable.by("u_be_ch_is_exist"));
						map.put("u_ch_score",
								positionable.by("u_ch_score"));
						map.put("u_ch_coin",
								positionable.by("u_ch_coin"));
						map.put("u_ch_wrong_times",
								positionable.by("u_ch_wrong_times"));
						map.put("u_ch_wrong_time",
								positionable.by("u_ch_wrong_time"));
						map.put("play_id", positionable.by("play_id"));
						map.put("time", positionable.by("time"));
					} while (positionable.at());
				}
				positionable.do__8();
				positionable = database.do__19("rec_wrong").ax();
				if (!positionable.if__5()) {
					do {
						Map<String, String> map = new HashMap<String, String>(
								7);
						rec_wrong.add(map);
						map.put("uid", uid);
						map.put("time", positionable.by("time") + "");
						map.put("u_cls_id",
								positionable.by("u_cls_id"));
						map.put("u_ch_id", positionable.by("u_ch_id"));
						map.put("play_id", positionable.by("play_id"));
						map.put("u_ch_wrong_times",
								positionable.by("u_study_wrong_times"));
						map.put("study_id", positionable.by("study_id"));
					} while (positionable.at());
				}
				positionable.do__8();

			} catch (at_2 e) {
				e.printStackTrace();
			}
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
		if (!uid.equalsIgnoreCase(this.uid) || token.length() <= 0) {
			NetAction.log("MT", "没有需要同步的学习日志！");
			return;
		}
		final Map<String, ArrayList<Map<String, String>>> collected = collectPending();
		if (collected == null || collected.isEmpty()) {
			return;
		}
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
		synchronized (Object.class) {
			by database = SqljetDatabaseOpenHelper.getHelper();
			if__2 positionable = null;
			try {
				database.do__13(he.WRITE);
				List<Map<String, String>> lists = map.get("cls");
				if (lists.size() > 0) {
					positionable = database.do__19("rec_class")
							.ax();
					if (!positionable.if__5()) {
						do {
							for (Map<String, String> forArg : lists) {
								String start_time = positionable
										.by("u_be_start_time");
								if (start_time.equals(forArg
										.get("u_be_start_time"))) {
									positionable.he();
								}
							}
						} while (positionable.at());
					}
					positionable.do__8();
				}
				lists = map.get("ch");
				if (lists.size() > 0) {
					positionable = database.do__19("rec_ch")
							.ax();
					if (!positionable.if__5()) {
						do {
							for (Map<String, String> forArg : lists) {
								String start_time = positionable
										.by("u_be_start_time");
								if (start_time.equals(forArg
										.get("u_be_start_time"))) {
									positionable.he();
								}
							}
						} while (positionable.at());
					}
					positionable.do__8();
				}
				lists = map.get("errs");
				if (lists.size() > 0) {
					positionable = database.do__19(
							"rec_wrong").ax();
					if (!positionable.if__5()) {
						do {
							for (Map<String, String> forArg : lists) {
								String play_id = positionable
										.by("play_id");
								if (play_id.equals(forArg.get("play_id"))) {
									positionable.he();
								}
							}
						} while (positionable.at());
					}
					positionable.do__8();
				}
			} catch (at_2 e) {
				e.printStackTrace();
			} finally {
				try {
					positionable.do__8();
				} catch (at_2 e) {
					e.printStackTrace();
				}
				try {
					database.up();
				} catch (at_2 e) {
					e.printStackTrace();
				}
				latch.countDown();
			}
		}
	}

	@Override
	public void run() {
		upload();
	}
}
