/*
 * Builds a POST request for a service token and turns the server's reply back into a protobuf
 * message. The constructor keeps the user id and token, and fills a GetServiceTokenReq from them
 * along with the app entry, device info, the user agent and channel data. buildParams flattens
 * that message and encrypts it to text with ProDefine.AES_KEY inside a URL-encoded "p" parameter.
 * A reply comes back either as raw protobuf through parseResponse or as AES-encrypted JSON text
 * through parseEncryptedResponse, and both paths set the inherited retCode. The parse methods,
 * buildParams and initEncipher each ask PatchProxy first and return its result when isSupported is
 * set.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.utils.AESEncryption;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult;
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkGetServiceTokenResult;
import com.xiaomi.gamecenter.appjoint.protocol.MessageMethod;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.protocol.encipher.MilinkLoginEncipher;
import com.xiaomi.gamecenter.appjoint.utils.ChannelPreference;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.NetworkChecker;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

/**
 * 获取服务令牌请求
 */
public class MilinkGetServiceTokenReq extends MilinkBaseRequest{
	/**
	 * Shared by all instances and passed to every PatchProxy.proxy call below, each with that
	 * method's own number.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
	/**
	 * Copies of the constructor's token and id; the same values also go into the protobuf request.
	 */
	private String token;
	private long userId;
    public MilinkGetServiceTokenReq(Context context, long id, String token, MiAppEntry appEntry){
        super(context, "gamesdk.account.getservicetoken", appEntry);
        this.method = MessageMethod.POST;
        this.userId = id;
        this.token = token;
        LoginProto.GetServiceTokenReq.Builder builder = LoginProto.GetServiceTokenReq.newBuilder();
        builder.setFuid(id);
        // The dev app id is passed exactly as getNewAppId() returns it.
        builder.setDevAppId(appEntry.getNewAppId());
        builder.setToke(token);
        builder.setSdkVersion("SDK_APP_3.6.1");
        final String imei = DeviceInfo2.imei;
        // A missing imei becomes an empty string, because protobuf builder setters reject null.
        builder.setImei(TextUtils.isEmpty(imei) ? "" : imei);

        // The user agent is taken from getUserAgent with this context.
        final String ua = NetworkChecker.getUserAgent(context);
        builder.setUa(ua);

        builder.setChannel(DeviceInfo2.getChannel(context));
        builder.setCurrentChannel(DeviceInfo2.getChannel(context));
        builder.setImeiMd5(DeviceInfo2.imeiMd5);    
        // The first channel is looked up using the app's new app id as the key.
        builder.setFirstChannel(ChannelPreference.getFirstChannel(context, appEntry.getNewAppId()));
        
        // request must be set here, since buildParams returns null while it is null.
        request = builder.build();
    }

	@Override
	public final GeneratedMessageV3 parseResponse(byte[] payload)
			throws InvalidProtocolBufferException {
		PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{payload}, this, changeQuickRedirect, false, 789,
				new Class[]{byte[].class}, GeneratedMessageV3.class);
		if (patchResult.isSupported) {
			return (GeneratedMessageV3) patchResult.result;
		}
		// Malformed bytes make parseFrom throw InvalidProtocolBufferException, which passes on to
		// the caller.
		LoginProto.GetServiceTokenRsp rsp = LoginProto.GetServiceTokenRsp.parseFrom(payload);
        if (rsp != null) {
        	retCode = rsp.getRetCode();
        }
        return rsp;
	}

	@Override
	public final boolean isEncrypted() {
		return true;
	}

	@Override
	public final GeneratedMessageV3 parseEncryptedResponse(byte[] payload) {
		PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{payload}, this, changeQuickRedirect, false, 792,
				new Class[]{byte[].class}, GeneratedMessageV3.class);
		if (patchResult.isSupported) {
			return (GeneratedMessageV3) patchResult.result;
		}
		try {
			String responseData = new String(payload, "UTF-8");		
			try {
				// decryptText turns the ciphertext text straight into plain text with AES_KEY; if
				// it fails, the method returns null before any JSON parsing.
				responseData = AESEncryption.decryptText(responseData,
						ProDefine.AES_KEY);
			} catch (Exception e) {
				Logger.debug(Logger.getStackTraceString(e));
				return null;
			}
			JSONObject json = null;
			try {
				// Text that is not valid JSON is logged at debug level and gives a null result.
				json = new JSONObject(responseData);
			} catch (Exception e) {
				Logger.debug(Logger.getStackTraceString(e));
				return null;
			}
			
			// When fromJson returns null, control falls through to the last return null and
			// retCode is not updated.
			MilinkBaseResult result = MilinkGetServiceTokenResult.fromJson(json);
			if(result != null){
				retCode = result.getRetCode();
				return result.toMessage();
			}
		} catch (Exception e) {
			Logger.debug(Logger.getStackTraceString(e));
			return null;
		}
		return null;
	}

	@Override
	public final String buildParams() {
		PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 790,
				new Class[0], String.class);
		if (patchResult.isSupported) {
			return (String) patchResult.result;
		}
		if(request == null)
			return null;
		try {
			String queryString = QueryStringBuilder.buildParams(request.getAllFields());
			// getBytes() uses the platform default charset; encryptText returns text that is
			// URL-encoded into the "p" parameter.
			String encryptedParams = AESEncryption.encryptText(queryString.getBytes(), ProDefine.AES_KEY);
			queryString = "p=" + URLEncoder.encode(encryptedParams, "UTF-8");
			return queryString;
		} catch (Exception e) {
			// On any exception the stack trace is logged and the method returns null.
			Logger.debug(Logger.getStackTraceString(e));
		}
		return null;
	}

	@Override
	public final void initEncipher() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 791, new Class[0], void.class).isSupported) {
			return;
		}
		// The encipher is created lazily, once; later calls keep the existing instance.
		if (encipher == null) {
			encipher = new MilinkLoginEncipher();
		}
	}

	@Override
	public final String getUrl() {
		return ProDefine.SERVICE_TOKEN_URL;
	}
}
