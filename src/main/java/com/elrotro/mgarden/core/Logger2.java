package com.elrotro.mgarden.core;

import android.util.Log;

/**
 * Small log front for values the app records (e.g. the WeChat pay result code).
 */
public class Logger2 {
    private static final String TAG = "MGarden";

    private Logger2() {
    }

    public static void info(Object value) {
        Log.i(TAG, String.valueOf(value));
    }
}
