/*
 * Fetches the anonymous activity coupon offer with one GET request. getCouponInfo hands off to
 * fetchCouponInfo, which puts the app id, the logged-in account's uid and session, the stat start
 * time, fixed bid and from values, the encoded user agent and cid into the URL query. The first
 * element of the response's data array is copied field by field into ActivityCouponInfo, and the
 * first prizes_info element becomes its PrizeInfo. Without a patch, a failure at any step returns
 * null.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import android.content.Context;

import cn.com.wali.basetool.io.HttpUtils;
import cn.com.wali.basetool.io.QHttpRequest;
import cn.com.wali.basetool.io.QHttpResponse;

import com.xiaomi.gamecenter.appjoint.GeneralStatInfo;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.bean.ActivityCouponInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.SDKConfig;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.ParamUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest_LoginCouponInfo extends CommonHttpRequst {
	public static ChangeQuickRedirect changeQuickRedirect;

	/**
	 * query activity coupon info
	 */
	private static final String couponUrl = SDKConfig.paymentEnabled?"http://10.38.162.153:9096/storesdk/activity/anon/info"
			:"https://sdk-api.example/storesdk/activity/anon/info";
	private Context context;
	private MiAppEntry entry;

	public HttpRequest_LoginCouponInfo(Context context ,MiAppEntry entry){
		if(null != context){
			this.context = context.getApplicationContext();
		}
		this.entry = entry;
	}

	public final ActivityCouponInfo getCouponInfo() {
		PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 869, new Class[0], ActivityCouponInfo.class);
		if (patchProxyResult.isSupported) {
			return (ActivityCouponInfo) patchProxyResult.result;
		} else {
			return fetchCouponInfo(entry);
		}
	}

	private ActivityCouponInfo fetchCouponInfo(MiAppEntry entry) {
		PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{entry}, this, changeQuickRedirect, false, 870, new Class[]{MiAppEntry.class}, ActivityCouponInfo.class);
		if (patchProxyResult.isSupported) {
			return (ActivityCouponInfo) patchProxyResult.result;
		} else {
			if (entry != null) {
				// The app id key in this request is the lowercase "appid".
				addParam("appid", entry.getNewAppId());
			}
			MiAppInfo miInfo = MiCommplatform.getInstance().getMiAppInfo();
			// Account fields are sent only when both the app info and its account exist, and the
			// account uid goes out as openId.
			if(null != miInfo && null != miInfo.getAccount()){
				addParam("openId",miInfo.getAccount().getUid());
				addParam("session",miInfo.getAccount().getSessionId());
			}
			// ua and cid follow in the same try block, so an encoding failure also drops cid.
			try {
				// Here "uid" carries the stat start time, not the account id.
				addParam("uid", String.valueOf(GeneralStatInfo.getStartTime()));
				addParam("bid","702");
				addParam("from","702");
				addParam("ua", URLEncoder.encode(DeviceInfo2.userAgent, "UTF-8"));
				addParam("cid",DeviceInfo2.getCid(context));
			} catch (UnsupportedEncodingException e) {
				Logger.debug(Logger.getStackTraceString(e));
			}
			String path = ParamUtils.toQueryString(params);
			String finalUrl = couponUrl + '?' + path;
			// the query carries the session id, so only the endpoint is logged
			Logger.debug("milink request:(>>>>>"+couponUrl+")");
			// This is a GET request with no body, so all parameters travel in the URL.
			QHttpRequest qHttpRequest = QHttpRequest.create(finalUrl, QHttpRequest.RequestMethod.GET, null, null);
			qHttpRequest.prepare();
			QHttpResponse qHttpResponse = null;
			try {
				qHttpResponse =   HttpUtils.execute(context, qHttpRequest);
			} catch (Exception e) {
				Logger.debug(Logger.getStackTraceString(e));
				return null;
			}
			if (qHttpResponse == null)
				return null;
			try {
				String content = new String(qHttpResponse.getBody());
				JSONObject resp = new JSONObject(content);
				Logger.debug("milink response :(" + resp.toString());
				int code = resp.optInt("code");
				// optInt returns 0 when "code" is absent, so such a body also yields null.
				if (code != 200)
					return null;
				JSONArray jsonArray = resp.optJSONArray("data");
				if (null != jsonArray && jsonArray.length() > 0) {
					JSONObject jsonObject = jsonArray.getJSONObject(0);
                             // The opt getters fill missing fields with 0 or an empty string, so a
                             // sparse object still builds a coupon.
                             long id = jsonObject.optLong("id");
					int type = jsonObject.optInt("type");
					String name = jsonObject.optString("name");
					long startTime = jsonObject.optLong("begin_time");
					long endTime = jsonObject.optLong("end_time");
					String rule = jsonObject.optString("rule");
					// The constructor argument order is name, end time, start time, rule, id,
					// type, so end_time comes before begin_time here.
					ActivityCouponInfo couponInfo = new ActivityCouponInfo(name,endTime,startTime,rule,id,type);
					JSONArray prizesArray = jsonObject.optJSONArray("prizes_info");
					// Only the first prize is attached, and without prizes_info the coupon is
					// returned with no prize set by this code.
					if(null != prizesArray && prizesArray.length() > 0){
						JSONObject object = prizesArray.getJSONObject(0);
						int prizeType = object.optInt("prize_type");
						String prizeName = object.optString("prize_name");
						int prizeValue = object.optInt("prize_value");
						String prizePic = object.optString("prize_pic");
						String prizeContent = object.optString("prize_content");
						couponInfo.setPrizeInfo(new ActivityCouponInfo.PrizeInfo(prizeType,prizeName,prizeValue,prizePic,prizeContent));
					}
					return couponInfo;
				}
			} catch (Exception e) {
				// A non-JSON body, or a data element that is not an object, lands here and yields
				// null.
				Logger.debug(Logger.getStackTraceString(e));
			}
			return null;
		}
	}
}
