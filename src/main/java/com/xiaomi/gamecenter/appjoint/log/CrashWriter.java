/*
 * Collects the stack frames of a crash and uploads them when any frame comes from one of a fixed
 * set of package names. run() walks the given throwable, then its direct cause, then its
 * suppressed exceptions on API 19 and up. For each one, appendStackTrace() adds every frame both
 * to the shared stackTraceBuilder and to the log file, and reports whether any frame matched
 * isSdkClassName(). A matching crash reports an event code and uploads the buffered trace as one
 * log entry. The file is deleted after a successful upload, or at once when nothing matched.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.os.Build;
import android.util.Log;

import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Description:
 * <p> crash日志的写入类
 */
public class CrashWriter implements Runnable {
    private final Throwable throwable;
    private final Thread thread;
    private final String logFilePath;
    /**
     * Filled across all appendStackTrace calls and never cleared, so one instance should run only
     * once or traces from earlier runs are uploaded again.
     */
    private final StringBuilder stackTraceBuilder = new StringBuilder();
    /**
     * Passed to every PatchProxy.proxy call below; when the returned result is supported, the
     * method returns that result and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public CrashWriter(String logDirectory, String logFileName, Thread thread, Throwable throwable) {
        // For example, "/data/logs" and "crash.txt" give "/data/logs/crash.txt".
        this.logFilePath = logDirectory + File.separator + logFileName;
        this.thread = thread;
        this.throwable = throwable;
    }

    private void appendToFile(String fileName, String logMsg) {
        if (PatchProxy.proxy(new Object[]{fileName, logMsg}, this, changeQuickRedirect, false, 672, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        FileWriter fw = null;
        try {
            File file = new File(logFilePath);
            // The file is created from logFilePath while the writer opens fileName; every caller
            // here passes logFilePath, so both refer to the same file.
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode keeps the frames already written, and each call opens and closes the
            // file once.
            fw = new FileWriter(fileName, true);
            fw.write(logMsg);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean isSdkClassName(String className) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{className}, this, changeQuickRedirect, false, 671, new Class[]{String.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (boolean) proxy.result;
        }
        // Matches the text anywhere in the name rather than only as a prefix, so
        // "org.example.com.xiaomi.Foo" also counts.
        return className.contains("com.xiaomi")
                || className.contains("cn.com.wali")
                || className.contains("com.mi.milink")
                || className.contains("com.miui");
    }

    private boolean appendStackTrace(Throwable throwable) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{throwable}, this, changeQuickRedirect, false, 670, new Class[]{Throwable.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (boolean) proxy.result;
        }
        boolean isSDKCrash = false;
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length > 0) {
            for (StackTraceElement element : stackTraceElements) {
                String className = element.getClassName();
                // Once a frame matches, the flag stays true for the rest of the frames; for
                // example, frames [app, matching, app] give false, true, true.
                if (!isSDKCrash && !isSdkClassName(className)) {
                    isSDKCrash = false;
                } else {
                    isSDKCrash = true;
                }
                // Every frame is recorded, whether or not it matches.
                stackTraceBuilder.append(element).append("\n");
                appendToFile(logFilePath, element.toString());
            }
        }
        return isSDKCrash;
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 669, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String threadName = thread.getName();
        boolean isSdkCrash = appendStackTrace(throwable);
        Throwable cause = throwable.getCause();
        // Only the direct cause is walked; causes nested deeper are not.
        if (cause != null) {
            // The call comes before || so it always runs and records the cause's frames; with the
            // operands reversed, short-circuiting would skip it once the flag is already true.
            isSdkCrash = appendStackTrace(cause) || isSdkCrash;
        }
        // Throwable.getSuppressed is only called on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Throwable[] suppressedExceptions = throwable.getSuppressed();
            if (suppressedExceptions != null) {
                for (Throwable suppressed : suppressedExceptions) {
                    isSdkCrash = appendStackTrace(suppressed) || isSdkCrash;
                }
            }
        }
        String result;
        if (isSdkCrash && stackTraceBuilder.length() > 0) {
            // 上报crash流水日志
            ReporterUtils.getInstance().xmsdkReportCrash(4090);
            UploadJsonLogEntity crashLogEntity = RuntimeLoggerUploader.buildLogEntity("E", "crash",
                    "sdk_app", stackTraceBuilder.toString(), "Thread:" + threadName, LogConfig.getTimestamp().toString(),
                    System.currentTimeMillis(), "");
            UploadJsonListLogEntity jsonListLogEntity = new UploadJsonListLogEntity();
            jsonListLogEntity.getLogList().add(crashLogEntity);
            // 上传crash日志
            RequestResult requestResult = SdkLogReporter.getInstance().report(jsonListLogEntity);
            // The file is deleted only on an OK status; a null or failed result leaves the file on
            // disk.
            if (requestResult != null && requestResult.status == NetworkSuccessStatus.OK) {
                result = "upload succeed";
                new File(logFilePath).delete();
            } else {
                result = "upload failed";
            }
        } else {
            result = "no crash log";
            // When nothing matched, the file is deleted without any upload.
            new File(logFilePath).delete();
        }
        Log.e("crash", result);
    }
}
