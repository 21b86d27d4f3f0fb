package com.xiaomi.gamecenter.appjoint.log;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.utils.MD5;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RuntimeLogManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final RuntimeLogManager instance = new RuntimeLogManager();
    private String appTag;
    boolean enabled = true;
    ExecutorService executor = Executors.newCachedThreadPool();
    String logDir;
    Map<String, RuntimeLogWriter> writers = new ConcurrentHashMap();

    private RuntimeLogManager() {
    }

    public static RuntimeLogManager getInstance() {
        return instance;
    }

    private RuntimeLogWriter getWriter(String str, String str2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str, str2}, this, changeQuickRedirect, false, 708, new Class[]{String.class, String.class}, RuntimeLogWriter.class);
        if (proxy.isSupported) {
            return (RuntimeLogWriter) proxy.result;
        }
        return this.writers.get(writerKey(str, str2));
    }

    private String writerKey(String str, String str2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str, str2}, this, changeQuickRedirect, false, 709, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return str + File.separator + str2;
    }

    private static String randomId() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 713, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return MD5.getMd5String(UUID.randomUUID().toString().getBytes());
    }

    private String ensureDirectory(String str, String str2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str, str2}, this, changeQuickRedirect, false, 710, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String str3 = this.logDir + File.separator + str + File.separator + str2;
        File file = new File(str3);
        if (!file.exists()) {
            file.mkdirs();
        }
        return str3;
    }

    private String newLogFilePath(String str, String str2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str, str2}, this, changeQuickRedirect, false, 711, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return ensureDirectory(str, str2) + File.separator + randomId() + ".log";
    }

    public final void init(Context context, String str) {
        if (!PatchProxy.proxy(new Object[]{context, str}, this, changeQuickRedirect, false, 702, new Class[]{Context.class, String.class}, Void.TYPE).isSupported) {
            this.logDir = context.getExternalCacheDir() + File.separator + "runtime";
            this.appTag = str;
        }
    }

    public final void closeWriter(String str, String str2) {
        if (!PatchProxy.proxy(new Object[]{str, str2}, this, changeQuickRedirect, false, 707, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            RuntimeLogWriter writer = getWriter(str, str2);
            if (writer != null) {
                writer.stop();
                this.writers.remove(writerKey(str, str2));
            }
        }
    }

    public final void startWriter(String str, String str2, String str3) {
        if (!PatchProxy.proxy(new Object[]{str, str2, str3}, this, changeQuickRedirect, false, 704, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported && this.enabled) {
            RuntimeLogWriter runtimeLogWriter = new RuntimeLogWriter(newLogFilePath(str, str2), str3, str2);
            this.writers.put(writerKey(str, str2), runtimeLogWriter);
            this.executor.execute(runtimeLogWriter);
        }
    }

    /** The new log path is made a folder: CrashWriter takes it as its directory and writes the crash into a file in it named by the time. */
    public final void logCrash(Thread thread, Throwable th) {
        if (!PatchProxy.proxy(new Object[]{thread, th}, this, changeQuickRedirect, false, 706, new Class[]{Thread.class, Throwable.class}, Void.TYPE).isSupported && this.enabled && !TextUtils.isEmpty(this.logDir) && !TextUtils.isEmpty(this.appTag)) {
            String newLogFilePath = newLogFilePath(this.appTag, "crash");
            File file = new File(newLogFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            this.executor.execute(new CrashWriter(newLogFilePath, new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.getDefault()).format(new Date()), thread, th));
        }
    }

    public final void writeLog(String str, String str2, String str3) {
        if (!PatchProxy.proxy(new Object[]{str, str2, str3}, this, changeQuickRedirect, false, 705, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported && this.enabled) {
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
                RuntimeLogWriter writer = getWriter(str, str2);
                if (writer != null) {
                    writer.addLog(str3);
                }
            } else {
                // Without a target writer the line goes to every open writer
                for (RuntimeLogWriter logWriter : this.writers.values()) {
                    logWriter.addLog(str3);
                }
            }
        }
    }

    /** Ends the session log of this app and type (its file goes up with the next upload). */
    public final void writeLog(String str, String str2) {
        closeWriter(str, str2);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void enable() {
        if (!PatchProxy.proxy(new Object[]{(byte) 1}, this, changeQuickRedirect, false, 703, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            this.enabled = true;
            this.executor.execute(new LogUploadTask(this));
        }
    }

    final List<String> listLogFiles(String str) {
        List arrayList;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 712, new Class[]{String.class}, List.class);
        if (proxy.isSupported) {
            return (List) proxy.result;
        }
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        File file = new File(str);
        if (!file.isDirectory()) {
            return null;
        }
        File[] listFiles = file.listFiles();
        ArrayList arrayList2 = new ArrayList();
        if (listFiles == null || listFiles.length <= 0) {
            return arrayList2;
        }
        int length = listFiles.length;
        int i = 0;
        while (i < length) {
            File file2 = listFiles[i];
            if (file2.isDirectory()) {
                arrayList = listLogFiles(file2.getAbsolutePath());
            } else {
                arrayList = new ArrayList();
                arrayList.add(file2.getAbsolutePath());
            }
            if (arrayList != null && arrayList.size() > 0) {
                arrayList2.addAll(arrayList);
            }
            i++;
        }
        return arrayList2;
    }
}
