/*
 * Dumps the device log buffer into a new timestamp-named .logcat file under DiagnosisStorage's log
 * directory, by running logcat and waiting for it to exit. newLogFile names the file with a
 * per-thread SimpleDateFormat, because one shared instance is not thread-safe.
 */
package com.xiaomi.accountsdk.diagnosis.util;

import com.xiaomi.accountsdk.diagnosis.DiagnosisStorage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatDumper {
    private static final ThreadLocal<SimpleDateFormat> dateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("", Locale.US);
        }
    };

    public static File dumpLogcat() {
        File logFile = newLogFile();
        File logDir = logFile.getParentFile();
        // Returns null only when the directory is missing and cannot be created.
        if (!logDir.exists() && !logDir.mkdirs()) {
            return null;
        }
        String cmd = "logcat -d -f " + logFile.getAbsolutePath();
        try {
            // waitFor blocks until logcat exits, so the file is complete before it is returned. On
            // IOException or interruption the file is still returned and may be absent or partial.
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return logFile;
    }

    private static File newLogFile() {
        Date date = new Date();
        SimpleDateFormat dateFormat = dateFormatThreadLocal.get();
        String dateString = dateFormat.format(date);
        return new File(DiagnosisStorage.getLogDir(), dateString + ".logcat");
    }
}
