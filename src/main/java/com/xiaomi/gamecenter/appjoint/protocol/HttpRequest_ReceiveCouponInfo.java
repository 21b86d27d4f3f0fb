/*
 * Claims the coupon of one activity with a POST request. receiveCoupon hands off to a private
 * method that fills the inherited params with the app id, the account uid and session when logged
 * in, the stat start time, fixed bid and from values, the encoded user agent, cid, the activity id
 * and device identifiers. It then sends these as a query-string body. Each method first lets
 * PatchProxy take the call. Without a patch, the result is never null: it is either the response's
 * code and msg or MiResult(-1, "").
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import android.content.Context;

import cn.com.wali.basetool.io.HttpUtils;
import cn.com.wali.basetool.io.QHttpRequest;
import cn.com.wali.basetool.io.QHttpResponse;

import com.xiaomi.gamecenter.appjoint.GeneralStatInfo;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.bean.MiResult;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.SDKConfig;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.ParamUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpRequest_ReceiveCouponInfo extends CommonHttpRequst{
	public static ChangeQuickRedirect changeQuickRedirect;

	/**
	 * receive activity coupon
	 */
	private static final String receiveUrl = SDKConfig.paymentEnabled?"http://10.38.162.153:9096/storesdk/activity/anon/recv"
			:"https://sdk-api.example/storesdk/activity/anon/recv";
	private Context context;
	/**
	 * Fixed at construction and sent as the actId parameter.
	 */
	private long activityId;
	private MiAppEntry entry;

	public HttpRequest_ReceiveCouponInfo(Context context ,MiAppEntry entry ,long activityId){
		if(null != context){
			this.context = context.getApplicationContext();
		}
		this.entry = entry;
		this.activityId = activityId;
	}

	public final MiResult receiveCoupon() {
		PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 871, new Class[0], MiResult.class);
		if (patchProxyResult.isSupported) {
			return (MiResult) patchProxyResult.result;
		} else {
			return requestReceiveCoupon(entry);
		}
	}

	private MiResult requestReceiveCoupon(MiAppEntry entry) {
		PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{entry}, this, changeQuickRedirect, false, 872, new Class[]{MiAppEntry.class}, MiResult.class);
		if (patchProxyResult.isSupported) {
			return (MiResult) patchProxyResult.result;
		} else {
			StringBuilder sb = new StringBuilder();
			if (entry != null) {
				addParam("appid", entry.getNewAppId());
			}
			MiAppInfo miInfo = MiCommplatform.getInstance().getMiAppInfo();
			if(null != miInfo && null != miInfo.getAccount()){
				addParam("openId",miInfo.getAccount().getUid());
				addParam("session",miInfo.getAccount().getSessionId());
			}
			// These calls sit outside any try block, unlike in the coupon-info request, so an
			// encoding failure loses only ua.
			addParam("uid", String.valueOf(GeneralStatInfo.getStartTime()));
			addParam("bid","702");
			addParam("from","702");
			try {
				addParam("ua", URLEncoder.encode(DeviceInfo2.userAgent, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// cid
			addParam("cid",DeviceInfo2.getCid(context));
			// Sent as a decimal string; for example, 12345 becomes "12345".
			addParam("actId",String.valueOf(activityId));

			addParam("oaid", DeviceInfo2.getOaid());
			addParam("imeiSha1",DeviceInfo2.imeiSha1);
			addParam("imeiMd5",DeviceInfo2.imeiMd5);
			// xmDeviceId is filled with the same imeiSha1 value that goes out as imeiSha1.
			addParam("xmDeviceId",DeviceInfo2.imeiSha1);

			String path = ParamUtils.toQueryString(params);
			sb.append(path);
			// the body carries the session id, so only the endpoint is logged
			Logger.error("milink request:(>>>>>  finalUrl:"+ receiveUrl);
			// The query string becomes the POST body, encoded with the platform default charset,
			// and the URL itself carries no parameters.
			QHttpRequest qHttpRequest = QHttpRequest.create(receiveUrl, QHttpRequest.RequestMethod.POST, sb.toString().getBytes(), null);
			qHttpRequest.prepare();
			QHttpResponse qHttpResponse = null;
			try {
				qHttpResponse =   HttpUtils.execute(context, qHttpRequest);
			} catch (Exception e) {
				e.printStackTrace();
				// A transport error, a null response and a parse failure each return the same
				// MiResult(-1, "").
				return new MiResult(-1,"");
			}
			if (qHttpResponse == null)
				return new MiResult(-1,"");
			try {
				String content = new String(qHttpResponse.getBody());
				JSONObject resp = new JSONObject(content);
				Logger.debug("milink response :(" + resp.toString());

				// The code is passed through without checking it; a body without code or msg gives
				// 0 and "".
				int code = resp.optInt("code");
				String message = resp.optString("msg");
				return 	new MiResult(code, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new MiResult(-1,"");
		}
	}
}
