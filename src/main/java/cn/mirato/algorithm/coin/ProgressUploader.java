/*
 * Sends changed course and chapter progress for one user to the server and marks it as synced
 * afterwards. collectPending gathers rows of update_class and update_ch whose uid matches and
 * whose is_need_sync is 1. upload posts them as JSON under the keys "cls" and "ch" and blocks on a
 * latch until a callback answers. The success callback sets is_need_sync to 0 on rows that still
 * match the uploaded uid, ids and modification_time. Database access locks Object.class, the
 * monitor ClassStudyLogUploader also uses.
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

public class ProgressUploader implements SyncTask{

	/**
	 * Only rows whose uid column equals this value are collected, and upload runs only when it
	 * matches the logged-in uid.
	 */
	final String uid;
	public ProgressUploader(String uid) {
		this.uid=uid;
	}

	@Override
	public Map<String, ArrayList<Map<String, String>>> collectPending() {
		// Shares the Object.class monitor with the success callback below and with
		// ClassStudyLogUploader, so reads and flag updates do not overlap.
		synchronized (Object.class) {
			Map<String, ArrayList<Map<String, String>>> map=new HashMap<String, ArrayList<Map<String,String>>>(2);
			SqlJetDb database=SqljetDatabaseOpenHelper.getHelper();
			try {
				// Both lists go into the map before the transaction starts, so the size checks
				// after the try find both keys even if reading fails.
				ArrayList<Map<String, String>> clsList = new ArrayList<Map<String,String>>();
				map.put("cls", clsList);
				ArrayList<Map<String, String>> chList = new ArrayList<Map<String,String>>();
				map.put("ch", chList);
				database.beginTransaction(SqlJetTransactionMode.READ_ONLY);
				ISqlJetCursor positionable=database
						.getTable("update_class").open();
				if(!positionable.eof()){
					do{
						// Rows of other users, or with is_need_sync other than 1, are passed over
						// by the cursor without being collected.
						if(uid.equals(positionable.getString("uid"))){
							if (1 == positionable
									.getInteger("is_need_sync")) {
								Map<String, String> forMap=new HashMap<String, String>();
								clsList.add(forMap);
								forMap.put("uid", positionable.getString("uid"));
								forMap.put("u_cls_id", positionable.getString("u_cls_id"));
								// Integer columns are sent as decimal text; modification_time is
								// kept so the success callback can compare it with the row later.
								forMap.put("u_cls_is_comp", positionable.getInteger("u_cls_is_comp")+"");
								forMap.put("u_cls_total_time", positionable.getInteger("u_cls_total_time")+"");
								forMap.put("u_cls_total_times", positionable.getInteger("u_cls_total_times")+"");
								forMap.put("u_cls_current_total_exp", positionable.getInteger("u_cls_current_total_exp")+"");
								forMap.put("u_cls_unlock_exp", positionable.getInteger("u_cls_unlock_exp")+"");
								forMap.put("u_cls_medal_exp", positionable.getInteger("u_cls_medal_exp")+"");
								forMap.put("u_cls_coin_can_get", positionable.getInteger("u_cls_coin_can_get")+"");
								forMap.put("u_cls_score_avg", positionable.getInteger("u_cls_score_avg")+"");
								forMap.put("modification_time", positionable.getInteger("modification_time")+"");
							}
						}
					}while (positionable.next());
				}
				positionable.close();
				ISqlJetCursor positionable2=database
						.getTable("update_ch").open();
				if(!positionable2.eof()){
					do{
						if(uid.equals(positionable2.getString("uid"))){
							if (1 == positionable2
									.getInteger("is_need_sync")) {
								Map<String, String> forMap=new HashMap<String, String>();
								chList.add(forMap);
								forMap.put("uid", positionable2.getString("uid"));
								forMap.put("u_cls_id", positionable2.getString("u_cls_id"));
								forMap.put("u_ch_id", positionable2.getString("u_ch_id"));
								forMap.put("u_ch_is_comp", positionable2.getInteger("u_ch_is_comp")+"");
								forMap.put("u_ch_total_time", positionable2.getInteger("u_ch_total_time")+"");
								forMap.put("u_ch_total_times", positionable2.getInteger("u_ch_total_times")+"");
								forMap.put("u_ch_coin_can_get", positionable2.getInteger("u_ch_coin_can_get")+"");
								forMap.put("u_ch_score_highest", positionable2.getInteger("u_ch_score_highest")+"");
								forMap.put("modification_time", positionable2.getInteger("modification_time")+"");
							}
						}
					}while (positionable2.next());
				}
				positionable2.close();
			} catch (SqlJetException e) {
				e.printStackTrace();
			} finally{
				try {
					// Commit in finally ends the read-only transaction even after an exception.
					database.commit();
				} catch (SqlJetException e) {
					e.printStackTrace();
				}
			}
			// When neither table has pending rows, the method logs and returns null, which makes
			// upload stop before posting.
			if(map.get("ch").size()+map.get("cls").size()>0){
				return map;
			}else {
				NetAction.log("iOSSync", "获取空数据");
			return null;
			}
		}
	}

	@Override
	public void upload() {
		NetAction.log("iOSSync", "开始同步");
		final String realUid=PreferenceStore.getUserPreferences().getString("uid");
		final String token=PreferenceStore.getUserPreferences().getString("token");
		// Skips the upload when the stored uid differs from this.uid ignoring case, or when no
		// token is stored.
		if(!realUid.equalsIgnoreCase(uid)||token==null||token.length()<=0){
			NetAction.log("MT", "无需要同步的课程关卡记录！");
			return;
		}else {
			final Map<String, ArrayList<Map<String, String>>> data = collectPending();
			if (data == null||data.isEmpty()) {
				return;
			}
			// Each callback counts this latch down, and the await below gives up after 60 seconds.
			final CountDownLatch latch = new CountDownLatch(1);
			Map<String,String> params=new HashMap<String, String>(6);
			params.put("uid", realUid);
			params.put("token", token);
			params.put("client_type", "2");
			params.put("data",JSONObject.toJSONString(data));
			// The data is serialized to JSON a second time here only for the log.
			NetAction.log("iOSSync", "jsonStrng:"+JSONObject.toJSONString(data));
			NetAction.doPostBackground("myt_das/gradeMarketAction_updateClassProgress.do",
					params,
					new NetAction.Callback<NetResult>() {

						@Override
						public void success(NetResult value) {
							NetAction.log("MT", "同步成功！");
							// Clears the sync flag on the rows that were uploaded.
							synchronized (Object.class) {
								// The flag update runs on the callback's thread, inside a write
								// transaction and under the same Object.class lock as
								// collectPending.
								SqlJetDb database=SqljetDatabaseOpenHelper.getHelper();
								ISqlJetCursor positionable=null;
								try {
									database.beginTransaction(SqlJetTransactionMode.WRITE);
									List<Map<String,String>> clsList=data.get("cls");
									positionable=database.getTable("update_class").open();
									Map<String,Object> updateMap=new HashMap<String, Object>(1);
									updateMap.put("is_need_sync", 0);
									if(!positionable.eof()){
										do{
											for(Map<String,String> forMap:clsList){
												// A row is reset only if uid, u_cls_id and
												// modification_time all equal the uploaded values.
												// E.g. an upload at time 100 against a row now at
												// 105 compares "105" with "100", so the newer change
												// keeps is_need_sync 1 and is sent next time.
												if(positionable.getString("uid").equals(forMap.get("uid"))&&
														positionable.getString("u_cls_id").equals(forMap.get("u_cls_id"))&&
														(positionable.getInteger("modification_time")+"").equals(forMap.get("modification_time"))){
													positionable.updateByFieldNames(updateMap);
												}
											}
										}while (positionable.next());
									}
									positionable.close();
									positionable=database.getTable("update_ch").open();
									List<Map<String,String>> chList=data.get("ch");
									if(!positionable.eof()){
										do{
											for(Map<String,String> forMap:chList){
												// Chapter rows are matched on u_ch_id as well as on
												// uid, u_cls_id and modification_time.
												if(positionable.getString("uid").equals(forMap.get("uid"))&&
														positionable.getString("u_ch_id").equals(forMap.get("u_ch_id"))&&
														positionable.getString("u_cls_id").equals(forMap.get("u_cls_id"))&&
														(positionable.getInteger("modification_time")+"").equals(forMap.get("modification_time"))){
													positionable.updateByFieldNames(updateMap);
												}
											}
										}while (positionable.next());
									}
									positionable.close();
								} catch (SqlJetException e) {
									e.printStackTrace();
								}finally{
									// The waiting upload is released here, at the start of
									// finally, before the cursor is closed and the transaction
									// committed.
									latch.countDown();
									try {
										if(positionable!=null) positionable.close();
									} catch (SqlJetException e) {
										e.printStackTrace();
									}
									try {
										// Commit keeps any flags that were cleared before an
										// error.
										database.commit();
									} catch (SqlJetException e) {
										e.printStackTrace();
									}
								}
							}
						}

						@Override
						public void error(NetResult value) {
							// Each failure callback only releases the latch and logs, so the rows
							// keep is_need_sync 1 and are collected again on the next run.
							latch.countDown();
							NetAction.log("MT",
									"同步失败:" + value.getDescription());
						}

						@Override
						public void fail(NetResult value) {
							super.fail(value);
							latch.countDown();
							NetAction.log("MT",
									"同步失败:" + value.getDescription());
						}

						@Override
						public void cancelled() {
							super.cancelled();
							latch.countDown();
						};

						@Override
						public void failed(Throwable cause) {
							super.failed(cause);
							latch.countDown();
							NetAction.log("MT",
									"同步失败:" + cause.getMessage());
						}
					});
			try {
				latch.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		// Runs the upload on the calling thread, which may block for up to 60 seconds on the
		// latch.
		upload();
	}
}
