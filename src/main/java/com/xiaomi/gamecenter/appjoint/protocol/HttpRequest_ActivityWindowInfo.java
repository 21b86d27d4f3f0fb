/*
 * Fetches activity-window data with one GET request. getActivityWindowInfo hands off to
 * fetchActivityWindowInfo, which fills the inherited params and appends them as a query to an
 * endpoint picked at class load from SDKConfig.paymentEnabled. It then executes the request,
 * reports the response code and maps the first element of the response's data array to
 * ActivityWindowInfo with Gson. A network exception, a null response, a non-200 code, an empty
 * array or a parse error each returns null. Because params lives on the instance, a second call on
 * the same object overwrites the same keys instead of repeating them.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import android.content.Context;

import cn.com.wali.basetool.io.HttpUtils;
import cn.com.wali.basetool.io.QHttpRequest;
import cn.com.wali.basetool.io.QHttpResponse;

import com.xiaomi.gamecenter.appjoint.GeneralStatInfo;
import com.xiaomi.gamecenter.appjoint.bean.ActivityWindowInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.SDKConfig;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.ParamUtils;
import com.xiaomi.gamecenter.appjoint.utils.ReportUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest_ActivityWindowInfo extends CommonHttpRequst {
	public static ChangeQuickRedirect changeQuickRedirect;

	/**
	 * query activity info
	 */
	private static final String windowUrl = SDKConfig.paymentEnabled?"http://10.38.162.153:9096/storesdk/activity/window"
			:"https://sdk-api.example/storesdk/activity/window";
	/**
	 * Holds the application context when one is given and stays null otherwise; either way it is
	 * passed unchanged to HttpUtils.execute.
	 */
	private Context context;
	private MiAppEntry entry;
	
	public HttpRequest_ActivityWindowInfo(Context context ,MiAppEntry entry){
		if(null != context){
			this.context = context.getApplicationContext();
		}
		this.entry = entry;
	}
	
	public final ActivityWindowInfo getActivityWindowInfo() {
		PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 866, new Class[0], ActivityWindowInfo.class);
		if (patchProxyResult.isSupported) {
			return (ActivityWindowInfo) patchProxyResult.result;
		} else {
			return fetchActivityWindowInfo(entry);
		}
	}

	private ActivityWindowInfo fetchActivityWindowInfo(MiAppEntry entry) {
		PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{entry}, this, changeQuickRedirect, false, 867, new Class[]{MiAppEntry.class}, ActivityWindowInfo.class);
		if (patchProxyResult.isSupported) {
			return (ActivityWindowInfo) patchProxyResult.result;
		} else {
			StringBuilder sb = new StringBuilder();
			// Without an entry, the request goes out with no appId parameter.
			if (entry != null) {
				addParam("appId", entry.getNewAppId());
			}
			// These parameters share one try block, so if URL-encoding failed, channel and isTest
			// would be left out as well.
			try {
				addParam("fuid", String.valueOf(GeneralStatInfo.getStartTime()));
				addParam("uaType", URLEncoder.encode(DeviceInfo2.userAgent, "UTF-8"));
				addParam("channel", "1");
				addParam("isTest", SDKConfig.debugEnabled ? "1" : "0");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String path = ParamUtils.toQueryString(params);
			sb.append(path);
			String finalUrl = windowUrl + '?' + path;
			// sb holds the same query that the URL already contains, so this log line shows the
			// parameters twice.
			Logger.error("milink request:(>>>>>"+finalUrl+")" + "\n" + sb.toString());
			QHttpRequest qHttpRequest = QHttpRequest.create(finalUrl, QHttpRequest.RequestMethod.GET, null, null);
			qHttpRequest.prepare();
			QHttpResponse qHttpResponse = null;
			try {
				qHttpResponse =   HttpUtils.execute(context, qHttpRequest);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (qHttpResponse == null)
				return null;
			try {
				// The response body is decoded with the platform default charset.
				String content = new String(qHttpResponse.getBody());
				JSONObject resp = new JSONObject(content);
				Logger.debug("milink response :(" + resp.toString());
				int code = resp.optInt("code");
				// report the request result unless a patch takes over
				if (!PatchProxy.proxy(new Object[]{code}, this, changeQuickRedirect, false, 868, new Class[]{int.class}, Void.TYPE).isSupported) {
					ReportUtils.trackActionResult("dialogize", "request_back", code == 200, String.valueOf(code));
					if (code != 200) {
						 ReportUtils.clearSession();
					}
				}
				if (code != 200)
					return null;
				JSONArray jsonArray = resp.optJSONArray("data");
				// Only the first element of data is mapped, and a missing or empty array falls
				// through to the null return.
				if (null != jsonArray && jsonArray.length() > 0) {
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					Gson gson = new Gson();
					return gson.fromJson(jsonObject.toString(),ActivityWindowInfo.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
