/*
 * Turns an incoming URI into a WeChat mini-program launch request. onCreate reads the userName,
 * path and miniprogramType query parameters, builds a WXLaunchMiniProgram request and sends it
 * through an IWXAPI bound to the app's WeChat app id. onResume then closes the activity, so it
 * never stays on screen.
 */
package com.elrotro.mgarden;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrotro.mgarden.utils.SystemUtils2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LaunchMiniProgramActivity  extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Only the exact release string matches, so 8.0.1 or 8.0 are left unchanged.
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
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String userName = Uri.decode(uri.getQueryParameter("userName"));
            String path = Uri.decode(uri.getQueryParameter("path"));
            String _miniprogramType = uri.getQueryParameter("miniprogramType");
            // Without a userName nothing is sent, but the activity still finishes in onResume.
            if (!TextUtils.isEmpty(userName)) {
                IWXAPI api = WXAPIFactory.createWXAPI(this, SystemUtils2.getWxAppId(MGardenApplication.instance));
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                //填输原始ID
                req.userName = userName;
                // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.path = path;
                // 可选打开 开发版，体验版和正式版
                int miniprogramType = 0;
                // A missing value leaves type 0. A non-numeric value, such as "beta", makes
                // parseInt throw, and the empty catch also leaves type 0.
                try {
                    if (!TextUtils.isEmpty(_miniprogramType)) {
                        miniprogramType = Integer.parseInt(_miniprogramType);
                    }
                } catch (Exception e) {
                }
                req.miniprogramType = miniprogramType;
                api.sendReq(req);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on the first resume, so the activity closes right after the request is sent,
        // or at once when no request was built.
        finish();
    }
}
