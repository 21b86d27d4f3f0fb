/*
 * Reads one runtime log file whole and sends it as a single info-level entry through
 * SdkLogReporter's report. The file's parent folder name becomes the event, its file name the
 * extra and its last-modified time the timestamp. run() does the file reading and the blocking
 * report call on whatever thread runs it.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Uploads one runtime log file through {@link SdkLogReporter}; deletes it after a good upload when asked. */
public class RuntimeLoggerUploader implements Runnable {
    private final String filePath;
    private final boolean deleteAfterUpload;

    public RuntimeLoggerUploader(String filePath, boolean deleteAfterUpload) {
        this.filePath = filePath;
        this.deleteAfterUpload = deleteAfterUpload;
    }

    /**
     * An empty or null version falls back to LogConfig.getLogPrefix(). pid and tid come from the
     * calling thread.
     */
    public static UploadJsonLogEntity buildLogEntity(String level, String event, String game, String msg, String extra,
                                                     String version, long timestamp, String uploadIndex) {
        UploadJsonLogEntity.Builder builder = new UploadJsonLogEntity.Builder();
        builder.setLevel(level)
                .setEvent(event)
                .setGame(game)
                .setMsg(msg)
                .setExtra(extra)
                .setVersion(TextUtils.isEmpty(version) ? LogConfig.getLogPrefix() : version)
                .setTimestamp(timestamp)
                .setUploadIndex(uploadIndex)
                .setPid(Process.myPid())
                .setTid(Thread.currentThread().getId());
        return new UploadJsonLogEntity(builder);
    }

    @Override
    public void run() {
        File file = new File(filePath);
        // A missing path or a directory ends the run with nothing sent and nothing deleted.
        if (!file.isFile()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a one-line file "abc" is sent as "abc\n".
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            Logger.error("RuntimeLoggerUploader: " + e);
            // A read error keeps the file on disk.
            return;
        }
        // An empty file has nothing to report and is removed only when deleteAfterUpload is set.
        if (sb.length() == 0) {
            if (deleteAfterUpload) {
                file.delete();
            }
            return;
        }
        String event = file.getParentFile() == null ? "runtime" : file.getParentFile().getName();
        UploadJsonListLogEntity list = new UploadJsonListLogEntity();
        list.getLogList().add(buildLogEntity("I", event, LogConfig.getLogSource(), sb.toString(), file.getName(),
                LogConfig.getLogPrefix(), file.lastModified(), ""));
        RequestResult result = SdkLogReporter.getInstance().report(list);
        // Any result other than status OK, including null, leaves the file in place.
        if (result != null && result.status == NetworkSuccessStatus.OK && deleteAfterUpload) {
            file.delete();
        }
    }
}
