/*
 * Hosts the Unity player and connects it to the bridge. On creation it picks a splash resource
 * from intent extras and shows it, initialises UnityDB with the classId extra, and registers a
 * handler so Unity can hide the splash by sending internal/hide_splash. Back and Escape keys are
 * forwarded to Unity as internal/back_pressed.
 */
package com.elrotro.starter.android;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.unitydb.UnityDB;
import com.unity3d.player.UnityPlayerActivity;

public class StarterActivity extends UnityPlayerActivity {

    private Splash splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds whose display string starts with MX20 are forced to landscape before the splash
        // is shown.
        if (Build.DISPLAY.startsWith("MX20")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        String launcher = getBundleValue("unityLauncher");
        // A string extra takes precedence over an int extra of the same key. For example, a string
        // "3" gives 3, while an empty or absent string falls back to getIntExtra with default 0. A
        // non-numeric string makes parseInt throw.
        int res = launcher.isEmpty() ? getIntent().getIntExtra("unityLauncher", 0) : Integer.parseInt(launcher);
        splash = new Splash(mUnityPlayer);
        splash.ShowSplash(res);

        UnityDB.getInstance(this, getBundleValue("classId"));

        UnityBridge.Instance().registerHandler("internal/hide_splash", new UnityMsgHandler() {

            @Override
            public String onMsg(String msg, String json) {
                // The splash is hidden only through runOnUiThread, and the handler returns null as
                // its reply to Unity.
                StarterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        splash.HideSplash();
                    }
                });
                return null;
            }
        });
    }

    private String onUnityMessage(String msg) {
        return UnityBridge.Instance().onReceiveMessage(msg);
    }

    private String getBundleValue(String key) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString(key, "");
    }

    private String getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            jsonObject.put(key, bundle.getString(key, ""));
        }
        return jsonObject.toJSONString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            onBackPressed();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so the default back handling does not run here and Unity receives
        // the event instead.
        UnityBridge.Instance().sendMessage("internal/back_pressed");
    }

}
