/*
 * Runs a WeChat login through ShareSDK and reports the outcome as broadcasts. If WeChat is
 * installed and its support API value is above a fixed threshold, showUser starts the login. The
 * listener then sends onComplete (with the user map under "data"), onError or onCancel, each
 * followed by finish. Otherwise an onNonsupport broadcast and a toast end the activity at once. A
 * tap anywhere on the window also closes it.
 */
package com.elrotro.mgarden;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXProxyLoginActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            /**
             * Android 8.0.0上将targetSdkVersion设为26
             */
            ApplicationInfo applicationInfo = getApplicationInfo();
            applicationInfo.targetSdkVersion = 26;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, SystemUtils2.getWxAppId(MGardenApplication.instance));
        // Both checks must pass. The else branch calls isWXAppInstalled again to choose its toast,
        // so users can tell a missing app from an unsupported version.
        if (api.isWXAppInstalled() && 0x22000001 < api.getWXAppSupportAPI()) {
            Platform platform = ShareSDK.getPlatform(Wechat.NAME);
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                    Intent intent = new Intent("WXProxyLoginActivity.onComplete");
                    intent.setPackage(getPackageName());
                    // The platform's result map is sent under "data", and setPackage limits
                    // delivery to receivers in this app.
                    intent.putExtra("data", map);
                    sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    // finish only requests that the activity close, so the broadcast and toast
                    // after it still run.
                    finish();
                    Intent intent = new Intent("WXProxyLoginActivity.onError");
                    sendBroadcast(intent);
                    ToastUtils.showToast("微信登录失败：" + throwable.getMessage());
                    finish();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Intent intent = new Intent("WXProxyLoginActivity.onCancel");
                    sendBroadcast(intent);
                    ToastUtils.showToast("用户取消");
                    finish();
                }
            });
            // The listener is attached first because showUser only starts authorization; results
            // arrive later through those callbacks.
            platform.showUser(null);
        } else {
            Intent intent = new Intent("WXProxyLoginActivity.onNonsupport");
            sendBroadcast(intent);
            ToastUtils.showToast(api.isWXAppInstalled() ? "当前微信版本不支持第三方登录" : "未安装微信");
            finish();
        }
        // The listener is set after either branch, so a tap closes the activity even while a login
        // is still pending.
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
