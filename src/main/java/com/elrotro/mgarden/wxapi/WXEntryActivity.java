/*
 * Handles messages that WeChat delivers through the ShareSDK handler base class. A "get message"
 * request brings this app's launch activity to the front. A "show message" request that carries an
 * app-extend object shows its extra info as a short toast. On Android 8.0.0 the activity also
 * lowers the reported target SDK once its base context is attached.
 */
package com.elrotro.mgarden.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            // 把本应用切换到屏幕最前
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    /**
     * 系统版本为 8.0.0 时把 targetSdkVersion 设为 26
     */
    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            // Runs after super.attachBaseContext because getApplicationInfo goes through the
            // attached base context.
            getApplicationInfo().targetSdkVersion = 26;
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            // The cast depends on the instanceof check above, and any other media type is dropped
            // without feedback.
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
