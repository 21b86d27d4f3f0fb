/*
 * Hosts the Unity view at start-up. onCreate picks a launcher number from the intent, shows the
 * matching splash, opens UnityDB with the classId extra, and registers a bridge handler that hides
 * the splash when Unity sends internal/hide_splash. Messages in both directions go through
 * UnityBridge's onReceiveMessage and sendMessage, which are reached by reflection. Intent extras
 * are offered to callers either one string at a time or as a single JSON object.
 */
package com.elrotro.mgarden;

import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.starter.android.Splash;
import com.elrotro.starter.android.UnityBridge;
import com.elrotro.unitydb.UnityDB;

import java.lang.reflect.Method;
import java.util.Set;

public class StarterActivity extends UnityBaseActivity {

    private Splash splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String launcher = getBundleValue("unityLauncher");
        // A string extra takes priority over an int extra: "2" gives 2, while an empty string
        // falls back to getIntExtra with default 0. A non-numeric string makes parseInt throw.
        int unityLauncher = launcher.isEmpty() ? getIntent().getIntExtra("unityLauncher", 0) : Integer.parseInt(launcher);
        splash = new Splash(unityView);
        splash.ShowSplash(unityLauncher);

        // 初始化UnityDB
        UnityDB.getInstance(this, getBundleValue("classId"));
        // The handler may run off the UI thread, so hiding is posted with runOnUiThread, and
        // returning null sends no reply.
        UnityBridge.Instance().registerHandler("internal/hide_splash", (s, callback) -> onHideSplashMessage(s, callback));
    }

    // 隐藏启动画面
    private String onHideSplashMessage(String data, String callback) {
        runOnUiThread(this::hideSplashOnUi);
        return null;
    }

    private void hideSplashOnUi() {
        splash.HideSplash();
    }

    public String onUnityMessage(String message) {
        try {

            Method onReceiveMessage = UnityBridge.class.getDeclaredMethod("onReceiveMessage", String.class);
            onReceiveMessage.setAccessible(true);
            // String.valueOf turns a null result into the text "null". Any failure in the lookup
            // or the invocation returns "" instead.
            return String.valueOf(onReceiveMessage.invoke(UnityBridge.Instance(), message));

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return "";
    }

    public String getBundleValue(String key) {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            return bundle.getString(key, "");
        }
        return "";
    }

    public String getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            return "";
        }

        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // getString with a default returns "" for extras that are not strings, so the int
            // extra unityLauncher appears as "" in the JSON.
            json.put(key, bundle.getString(key, ""));
        }

        return json.toJSONString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
        {
            onBackPressed();
            // Back and Escape both go to onBackPressed, which forwards the event to Unity instead
            // of closing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed is never called, so the activity stays open; Unity receives
            // internal/back_pressed and handles it.
            Method sendMessage = UnityBridge.class.getDeclaredMethod("sendMessage", String.class);
            sendMessage.setAccessible(true);
            sendMessage.invoke(UnityBridge.Instance(), "internal/back_pressed");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
