/*
 * Builds a POST request that asks for a user's login app account and turns the server's reply back
 * into a protobuf message. The constructor fills a GetLoginAppAccountReq from the user id, the
 * token, the app entry, device info, the user agent and channel data, and stores it in the
 * inherited request field. buildParams then flattens that message, AES-encrypts it with
 * ProDefine.ALT_AES_KEY and Base64-encodes it into a URL-encoded "p" parameter. A reply comes back
 * either as raw protobuf through parseResponse or as Base64 AES JSON through
 * parseEncryptedResponse, and both paths set the inherited retCode. The parse methods, buildParams
 * and initEncipher each ask PatchProxy first and return its result when isSupported is set.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.utils.AESEncryption;
import cn.com.wali.basetool.utils.Base64Util;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult;
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkGetAppAccountResult;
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
 *	获取登录的游戏account 
 */
public class MilinkGetLoginAppAccount extends MilinkBaseRequest{
	/**
	 * Shared by all instances and passed to every PatchProxy.proxy call below, each with that
	 * method's own number.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;

    public MilinkGetLoginAppAccount(Context context, long fuid, String token, MiAppEntry appEntry){
        super(context, "gamesdk.account.getloginappaccount.v2", appEntry);
        this.method = MessageMethod.POST;
        LoginProto.GetLoginAppAccountReq.Builder builder = LoginProto.GetLoginAppAccountReq.newBuilder();
        builder.setFuid(fuid);
        // The dev app id is sent as a string, converted from getNewAppId().
        builder.setDevAppId(String.valueOf(appEntry.getNewAppId()));
        builder.setToke(token);

        builder.setSdkVersion("SDK_APP_3.6.1");
        final String imei = DeviceInfo2.imei;
        // A missing imei becomes an empty string, because protobuf builder setters reject null.
        builder.setImei(TextUtils.isEmpty(imei) ? "" : imei);

        final String ua = NetworkChecker.getDefaultUserAgent();
        builder.setUa(ua);

        // Channel and current channel both get the same value from DeviceInfo2.getChannel.
        builder.setChannel(DeviceInfo2.getChannel(context));
        builder.setCurrentChannel(DeviceInfo2.getChannel(context));
        builder.setImeiMd5(DeviceInfo2.imeiMd5);        
        // The first channel is looked up with the literal "channel" as its key argument.
        builder.setFirstChannel(ChannelPreference.getFirstChannel(context, "channel"));
        // request must be set here, since buildParams returns null while it is null.
        request = builder.build();
    }

	@Override
	public final GeneratedMessageV3 parseResponse(byte[] payload)
			throws InvalidProtocolBufferException {
		PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{payload}, this, changeQuickRedirect, false, 785,
				new Class[]{byte[].class}, GeneratedMessageV3.class);
		if (patchResult.isSupported) {
			return (GeneratedMessageV3) patchResult.result;
		}
		// Malformed bytes make parseFrom throw InvalidProtocolBufferException, which passes on to
		// the caller.
		LoginProto.GetLoginAppAccountRsp rsp = LoginProto.GetLoginAppAccountRsp.parseFrom(payload);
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
		PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{payload}, this, changeQuickRedirect, false, 788,
				new Class[]{byte[].class}, GeneratedMessageV3.class);
		if (patchResult.isSupported) {
			return (GeneratedMessageV3) patchResult.result;
		}
		try {
			// These steps undo buildParams in reverse: UTF-8 text, Base64 decode, AES decrypt with
			// ALT_AES_KEY, then UTF-8 text again.
			String responseData = new String(payload, "UTF-8");
			byte[] enc = Base64Util.decode(responseData);
			byte[] dec  = AESEncryption.decrypt(enc, ProDefine.ALT_AES_KEY.getBytes());
			responseData = new String(dec, "UTF-8");
			
			JSONObject json = null;
			try {
				// Text that is not valid JSON gives a null result and leaves retCode as it was.
				json = new JSONObject(responseData);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			// When fromJson returns null, control falls through to the last return null and
			// retCode is not updated.
			MilinkBaseResult result = MilinkGetAppAccountResult.fromJson(json);
			if(result != null){
				retCode = result.getRetCode();
				return result.toMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	@Override
	public final String buildParams() {
		PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 787,
				new Class[0], String.class);
		if (patchResult.isSupported) {
			return (String) patchResult.result;
		}
		if(request == null)
			return null;
		try {
			String queryString = QueryStringBuilder.buildParams(request.getAllFields());
			// An empty query string returns null before anything is encrypted.
			if(TextUtils.isEmpty(queryString))
				return null;
			queryString = Base64Util.encode(AESEncryption.encrypt(queryString,
					ProDefine.ALT_AES_KEY.getBytes()));
			// What gets logged is the Base64 ciphertext, not the plain query string.
			Logger.error("Milink http requestData:"+queryString);
			// Base64 output can hold '+', '/' and '=', so it is URL-encoded, giving a body like
			// p=<encoded text>.
			queryString = "p=" + URLEncoder.encode(queryString, "UTF-8");
			return queryString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final void initEncipher() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 786, new Class[0], void.class).isSupported) {
			return;
		}
		// The encipher is created lazily, once; later calls keep the existing instance.
		if (encipher == null) {
			encipher = new MilinkLoginEncipher();
		}
	}

	@Override
	public final String getUrl() {
		return ProDefine.LOGIN_APP_ACCOUNT_URL;
	}
}
