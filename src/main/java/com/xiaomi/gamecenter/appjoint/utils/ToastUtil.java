/*
 * Shows SDK messages as Android toasts using one static Context that init stores. Result messages
 * also go to the platform's alert listener, if one is set, and to the log. Toasts show only when
 * MiCommplatform says toast display is on, except through showToast, which does not check it.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.log.Logger;

public class ToastUtil {

	private static Context context;

	private static volatile ToastUtil instance;

	/**
	 * Writes the shared static context, so a direct call replaces the context every static method
	 * uses.
	 */
	public ToastUtil(Context mContext) {
		context = mContext;
	}

	/**
	 * Double-checked locking: only the first call stores its context, and later calls change
	 * nothing.
	 */
	public static void init(Context appContext) {
		if (instance == null) {
			synchronized (ToastUtil.class) {
				if (instance == null) {
					instance = new ToastUtil(appContext);
				}
			}
		}
	}

	/**
	 * Reads the static context, so init must have run first.
	 */
	public static void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showResultToast(final int errcorde, final String revStr, final String errorMsg) {
		// 显示Toast信息
		if (MiCommplatform.getInstance().isToastDisplay()) {
			// For example, code 0, revStr "ok" and an empty errorMsg give "返回代码:0\n返回信息:ok". A
			// non-empty errorMsg is added after a space.
			String msg = TextUtils.isEmpty(errorMsg) ? String.format("返回代码:%s\n返回信息:%s", errcorde, revStr)
					: String.format("返回代码:%s\n返回信息:%s %s", errcorde, revStr, errorMsg);
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
		// The listener and the log run whether or not a toast was shown.
		if (MiCommplatform.getInstance().mOnAlertListener != null) {
			MiCommplatform.getInstance().mOnAlertListener.onAlert(errcorde, revStr, errorMsg);
		}
		Logger.infoWithTag(Logger.defaultTag, String.format("Toast 返回代码:%s\n返回信息:%s %s", errcorde, revStr, errorMsg));
	}

	public static void showCustomInfo(String text) {
		if (MiCommplatform.getInstance().isToastDisplay()) {
			showToast(text);
		}
	}

	public static void show(int errcorde, String revStr, String errorMsg) {
		showResultToast(errcorde, revStr, errorMsg);
	}
}
