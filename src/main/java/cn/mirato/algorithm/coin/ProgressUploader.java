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

public class ProgressUploader implements SyncTask{

	final String uid;
	public ProgressUploader(String uid) {
		this.uid=uid;
	}

	@Override
	public Map<String, ArrayList<Map<String, String>>> collectPending() {
		synchronized (Object.class) {
			Map<String, ArrayList<Map<String, String>>> map=new HashMap<String, ArrayList<Map<String,String>>>(2);
			by database=SqljetDatabaseOpenHelper.getHelper();
			try {
				ArrayList<Map<String, String>> clsList = new ArrayList<Map<String,String>>();
				map.put("cls", clsList);
				database.do__13(he.READ_ONLY);
				if__2 positionable=database
						.do__19("update_class").ax();
				if(!positionable.if__5()){
					do{
						if(uid.equals(positionable.by("uid"))){
							if (1 == positionable
									.ax("is_need_sync")) {
								Map<String, String> forMap=new HashMap<String, String>();
								clsList.add(forMap);
								forMap.put("uid", positionable.by("uid"));
								forMap.put("u_cls_id", positionable.by("u_cls_id"));
								forMap.put("u_cls_is_comp", positionable.ax("u_cls_is_comp")+"");
								forMap.put("u_cls_total_time", positionable.ax("u_cls_total_time")+"");
								forMap.put("u_cls_total_times", positionable.ax("u_cls_total_times")+"");
								forMap.put("u_cls_current_total_exp", positionable.ax("u_cls_current_total_exp")+"");
								forMap.put("u_cls_unlock_exp", positionable.ax("u_cls_unlock_exp")+"");
								forMap.put("u_cls_medal_exp", positionable.ax("u_cls_medal_exp")+"");
								forMap.put("u_cls_coin_can_get", positionable.ax("u_cls_coin_can_get")+"");
								forMap.put("u_cls_score_avg", positionable.ax("u_cls_score_avg")+"");
								forMap.put("modification_time", positionable.ax("modification_time")+"");
							}
						}
					}while (positionable.at());
				}
				positionable.do__8();
				ArrayList<Map<String, String>> chList = new ArrayList<Map<String,String>>();
				map.put("ch", chList);
				if__2 positionable2=database
						.do__19("update_ch").ax();
				if(!positionable2.if__5()){
					do{
						if(uid.equals(positionable2.by("uid"))){
							if (1 == positionable2
									.ax("is_need_sync")) {
								Map<String, String> forMap=new HashMap<String, String>();
								chList.add(forMap);
								forMap.put("uid", positionable2.by("uid"));
								forMap.put("u_cls_id", positionable2.by("u_cls_id"));
								forMap.put("u_ch_id", positionable2.by("u_ch_id"));
								forMap.put("u_ch_is_comp", positionable2.ax("u_ch_is_comp")+"");
								forMap.put("u_ch_total_time", positionable2.ax("u_ch_total_time")+"");
								forMap.put("u_ch_total_times", positionable2.ax("u_ch_total_times")+"");
								forMap.put("u_ch_coin_can_get", positionable2.ax("u_ch_coin_can_get")+"");
								forMap.put("u_ch_score_highest", positionable2.ax("u_ch_score_highest")+"");
								forMap.put("modification_time", positionable2.ax("modification_time")+"");
							}
						}
					}while (positionable2.at());
				}
				positionable2.do__8();
			} catch (at_2 e) {
				e.printStackTrace();
			} finally{
				try {
					database.up();
				} catch (at_2 e) {
					e.printStackTrace();
				}
			}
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
		if(!realUid.equalsIgnoreCase(uid)||token==null||token.length()<=0){
			NetAction.log("MT", "无需要同步的课程关卡记录！");
			return;
		}else {
			final Map<String, ArrayList<Map<String, String>>> data = collectPending();
			if (data == null||data.isEmpty()) {
				return;
			}
			final CountDownLatch latch = new CountDownLatch(1);
			Map<String,String> params=new HashMap<String, String>(6);
			params.put("uid", realUid);
			params.put("token", token);
			params.put("client_type", "2");
			params.put("data",JSONObject.toJSONString(data));
			NetAction.log("iOSSync", "jsonStrng:"+JSONObject.toJSONString(data));
			NetAction.doPostBackground("myt_das/gradeMarketAction_updateClassProgress.do",
					params,
					new NetAction.Callback<NetResult>() {

						@Override
						public void success(NetResult value) {
							NetAction.log("MT", "同步成功！");
							// Clears the sync flag on the rows that were uploaded.
							synchronized (Object.class) {
								by database=SqljetDatabaseOpenHelper.getHelper();
								if__2 positionable=null;
								try {
									database.do__13(he.WRITE);
									List<Map<String,String>> clsList=data.get("cls");
									positionable=database.do__19("update_class").ax();
									Map<String,Object> updateMap=new HashMap<String, Object>(1);
									updateMap.put("is_need_sync", 0);
									if(!positionable.if__5()){
										do{
											for(Map<String,String> forMap:clsList){
												if(positionable.by("uid").equals(forMap.get("uid"))&&
														positionable.by("u_cls_id").equals(forMap.get("u_cls_id"))){
													positionable.do__9(updateMap);
												}
											}
										}while (positionable.at());
									}
									positionable.do__8();
									positionable=database.do__19("update_ch").ax();
									List<Map<String,String>> chList=data.get("ch");
									if(!positionable.if__5()){
										do{
											for(Map<String,String> forMap:chList){
												if(positionable.by("uid").equals(forMap.get("uid"))&&
														positionable.by("u_ch_id").equals(forMap.get("u_ch_id"))&&
														positionable.by("u_cls_id").equals(forMap.get("u_cls_id"))){
													positionable.do__9(updateMap);
												}
											}
										}while (positionable.at());
									}
									positionable.do__8();
								} catch (at_2 e) {
									e.printStackTrace();
								}finally{
									latch.countDown();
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
								}
							}
						}

						@Override
						public void error(NetResult value) {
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
		upload();
	}
}
