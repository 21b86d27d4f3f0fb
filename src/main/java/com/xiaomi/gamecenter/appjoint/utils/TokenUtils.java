/*
 * Holds the current service token in a static field and persists it through TokenManager.
 * saveToken builds both the JSON written to file and the in-memory ServiceToken from the protocol
 * message and the open id. getToken returns only the in-memory copy, so it returns null until
 * saveToken has set it in this process.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

import com.xiaomi.hy.dj.model.ServiceToken;
import com.xiaomi.hy.dj.model.TokenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtils {

	private static ServiceToken serviceToken;

	public static void clearToken(Context context) {
		TokenManager.getInstance().deleteToken(context);
	}

	public static boolean saveToken(Context context, com.xiaomi.gamecenter.appjoint.protocol.ServiceToken tokenMsg, String openId) {
		// A null message returns false without touching the cached token.
		if(tokenMsg == null) return false;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", tokenMsg.getServiceToken());
			json.put("session", tokenMsg.getUserId());
			json.put("openId", openId);
			// The field is replaced before the file write, so it stays set even when save2File
			// returns false.
			serviceToken = new ServiceToken();
			serviceToken.setUid(tokenMsg.getServiceToken());
			serviceToken.setSession(tokenMsg.getUserId());
			serviceToken.setOpenId(openId);
			return TokenManager.getInstance().save2File(context, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static ServiceToken getToken(Context context) {
		if(serviceToken != null) {
			return serviceToken;
		}
		return null;
	}
}
