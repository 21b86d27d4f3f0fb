/*
 * Holds the arguments of a pending login and calls owner.realLogin with them once init answers,
 * whatever the code. A -2001 code first clears MiCommplatform.mInitNotPassed.
 */
package com.xiaomi.gamecenter.appjoint;

import android.app.Activity;

/** Runs the login that {@link MiCommplatform#miLogin} asked for once init has answered. */
final class LoginInitListener implements OnInitProcessListener {
    final MiCommplatform owner;
    final Activity activity;
    final OnLoginProcessListener listener;
    final int screenDirection;
    final String theme;
    final String custom;

    LoginInitListener(MiCommplatform owner, Activity activity, OnLoginProcessListener listener, int screenDirection,
                      String theme, String custom) {
        this.owner = owner;
        this.activity = activity;
        this.listener = listener;
        this.screenDirection = screenDirection;
        this.theme = theme;
        this.custom = custom;
    }

    @Override
    public void finishInitProcess(int code, String message) {
        if (code == -2001) {
            // Only success clears the flag; any other code leaves it as it was before realLogin
            // runs.
            MiCommplatform.mInitNotPassed = false;
        }
        owner.realLogin(activity, listener, screenDirection, theme, custom, custom);
    }
}
