/*
 * Reads a crash log file, reports its whole text as one error-level log entry, and deletes the
 * file only after the reporter returns an OK status. As a Runnable it can be handed to a thread or
 * executor; the constructor only stores the path and run does all the work.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.util.Log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class CrashUploader implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String filePath;

    public CrashUploader(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 668, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        LineNumberReader reader = null;
        try {
            fis = new FileInputStream(filePath);
            reader = new LineNumberReader(new InputStreamReader(fis));
            String line = reader.readLine();
            while (line != null) {
                // readLine strips line terminators and none are re-added, so a file holding "a\nb"
                // is sent as "ab".
                sb.append(line);
                line = reader.readLine();
            }
        } catch (Throwable e) {
            // 读取失败时仍上传已读到的内容
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Closed on its own too, so the stream is released even when the reader was never
            // created.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Built even if reading failed partway or the file was missing, so an empty or partial
        // body may still be reported.
        UploadJsonLogEntity logEntity = RuntimeLoggerUploader.buildLogEntity("E",
                "crash", "sdk_app", sb.toString(), "",
                LogConfig.getTimestamp().toString(), System.currentTimeMillis(),
                "");
        UploadJsonListLogEntity jsonListLogEntity = new UploadJsonListLogEntity();
        jsonListLogEntity.getLogList().add(logEntity);
        RequestResult res = SdkLogReporter.getInstance().report(jsonListLogEntity);

        String tip = "";
        // A null result counts as failure.
        if (res != null && res.status == NetworkSuccessStatus.OK) {
            tip = "upload succeed";

            File file = new File(filePath);
            // Deleted only on success, so a failed upload leaves the file on disk.
            file.delete();
        } else {
            tip = "upload failed";
        }
        Log.e("crash", tip);
    }
}
