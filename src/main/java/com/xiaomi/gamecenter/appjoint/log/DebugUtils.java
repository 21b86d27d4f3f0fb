/*
 * Reads a debug bitmask once from the app's external files directory and pushes its bits into
 * Logger and SDKConfig. initDebugConfig calls readDebugConfig only while debugConfig still holds
 * its -1 sentinel, so later calls do nothing, whatever the first read returned. isDebugEnabled and
 * isSdkDebugEnabled only report the cached flags.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.appjoint.pay.SDKConfig;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DebugUtils {
    private static boolean debugEnabled;
    private static boolean sdkDebugEnabled;
    /**
     * -1 means "not read yet"; any read result replaces it, including 0 after a failure, so the
     * file is read at most once.
     */
    private static int debugConfig = -1;
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void initDebugConfig(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 675, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 674, new Class[]{Context.class}, Void.TYPE).isSupported
                && debugConfig == -1) {
            debugConfig = readDebugConfig(context);
            // Zero leaves both flags at their default false and touches neither Logger nor
            // SDKConfig. For example, a file holding "10" gives 2, so debugEnabled is false and
            // sdkDebugEnabled is true.
            if (debugConfig > 0) {
                // 游戏包的debug开关
                debugEnabled = (debugConfig & 1) != 0;
                // sdk日志中支付、sdk游戏心跳上报开关
                sdkDebugEnabled = (debugConfig & 2) != 0;
                Logger.setDebugEnabled(debugEnabled);
                SDKConfig.sdkDebugEnabled = sdkDebugEnabled;
            }
        }
    }

    /**
     * .dcfg 内容为二进制位，为空时按 3 处理
     * ｜游戏包debug开关｜sdk业务日志、sdk游戏心跳上报开关｜
     */
    private static int readDebugConfig(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 673, new Class[]{Context.class}, Integer.TYPE);
        if (proxy.isSupported) {
            return (int) proxy.result;
        }
        // Stays 0 when external storage is unavailable, the file is absent, or parsing throws.
        int config = 0;
        try {
            File rootDir = context.getExternalFilesDir(null);
            if (rootDir == null || !rootDir.exists()) {
                return config;
            }
            if (!rootDir.exists() || !rootDir.isDirectory()) {
                rootDir.mkdirs();
                return config;
            }
            File debugConfig = new File(rootDir, ".dcfg");
            if (debugConfig.exists()) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(debugConfig));
                // readLine gives null for an empty file, and TextUtils.isEmpty treats that like
                // "", so both empty cases become 3 (both bits set).
                String value = bufferedReader.readLine();
                bufferedReader.close();
                // The line is parsed as base 2, so "11" gives 3; a line such as "5" or " 1" throws
                // NumberFormatException, which is caught below and leaves config at 0.
                config = TextUtils.isEmpty(value) ? 3 : Integer.parseInt(value, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isSdkDebugEnabled() {
        return sdkDebugEnabled;
    }
}
