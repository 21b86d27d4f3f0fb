package com.xiaomi.accountsdk.diagnosis;

import android.content.Context;

import java.io.File;

/** Where the account diagnosis keeps its log files (the app's cache, or the temp dir before {@link #init}). */
public class DiagnosisStorage {
    private static volatile File sLogDir;

    public static void init(Context context) {
        sLogDir = new File(context.getCacheDir(), "diagnosis_log");
    }

    public static File getLogDir() {
        File dir = sLogDir != null ? sLogDir : new File(System.getProperty("java.io.tmpdir"), "diagnosis_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
