/*
 * Swaps in a Unity player that skips registering the phone call listener on Android 12 (API 31)
 * and newer.
 */
package com.elrotro.mgarden;

import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class CustomUnityPlayer extends UnityPlayer {

    public CustomUnityPlayer(Context context) {
        super(context);
    }

    @Override
    protected void addPhoneCallListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        super.addPhoneCallListener();
    }
}
