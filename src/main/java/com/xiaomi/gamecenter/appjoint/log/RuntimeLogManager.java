/*
 * Singleton that keeps per-app, per-type log writers, crash dumps and the directory tree they
 * write under. init must run first to set the root directory and the app tag. startWriter opens a
 * RuntimeLogWriter on a freshly named file and runs it on the shared pool, writeLog routes lines
 * to it, and closeWriter stops it and drops it. enable sets the flag and queues a LogUploadTask,
 * which lists files with listLogFiles and uploads the ones no writer holds. The writer map is a
 * ConcurrentHashMap because pool threads read it while callers change it.
 */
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
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final RuntimeLogManager instance = new RuntimeLogManager();
    private String appTag;
    /**
     * Starts true, so writers and crash logs work before enable is ever called; startWriter,
     * writeLog, logCrash and LogUploadTask all check it.
     */
    boolean enabled = true;
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Root set by init; files sit at logDir/appId/type/<id>.log.
     */
    String logDir;
    /**
     * Keyed by writerKey, so each app and type pair has at most one entry.
     */
    Map<String, RuntimeLogWriter> writers = new ConcurrentHashMap();

    private RuntimeLogManager() {
    }

    public static RuntimeLogManager getInstance() {
        return instance;
    }

    private RuntimeLogWriter getWriter(String appId, String type) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appId, type}, this, changeQuickRedirect, false, 708, new Class[]{String.class, String.class}, RuntimeLogWriter.class);
        if (proxy.isSupported) {
            return (RuntimeLogWriter) proxy.result;
        }
        // Returns null when no writer was started for the pair, or when it was already closed.
        return this.writers.get(writerKey(appId, type));
    }

    private String writerKey(String appId, String type) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appId, type}, this, changeQuickRedirect, false, 709, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // For appId "g1" and type "online" the key is "g1/online", which matches the folder path
        // ensureDirectory builds.
        return appId + File.separator + type;
    }

    private static String randomId() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 713, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Hashing a fresh random UUID gives a new file name on each call, so a restarted writer
        // never reuses an old file.
        return MD5.getMd5String(UUID.randomUUID().toString().getBytes());
    }

    private String ensureDirectory(String appId, String type) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appId, type}, this, changeQuickRedirect, false, 710, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String path = this.logDir + File.separator + appId + File.separator + type;
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders, including logDir itself.
            file.mkdirs();
        }
        return path;
    }

    private String newLogFilePath(String appId, String type) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appId, type}, this, changeQuickRedirect, false, 711, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // With logDir "/c/runtime", appId "g1" and type "online" the result is
        // "/c/runtime/g1/online/<md5>.log".
        return ensureDirectory(appId, type) + File.separator + randomId() + ".log";
    }

    public final void init(Context context, String appTag) {
        if (!PatchProxy.proxy(new Object[]{context, appTag}, this, changeQuickRedirect, false, 702, new Class[]{Context.class, String.class}, Void.TYPE).isSupported) {
            this.logDir = context.getExternalCacheDir() + File.separator + "runtime";
            this.appTag = appTag;
        }
    }

    public final void closeWriter(String appId, String type) {
        if (!PatchProxy.proxy(new Object[]{appId, type}, this, changeQuickRedirect, false, 707, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            RuntimeLogWriter writer = getWriter(appId, type);
            if (writer != null) {
                // The writer is stopped before it leaves the map, so LogUploadTask treats its file
                // as busy until this point.
                writer.stop();
                this.writers.remove(writerKey(appId, type));
            }
        }
    }

    public final void startWriter(String appId, String type, String index) {
        // When logging is disabled nothing is created, and writeLog then finds no writer for the
        // pair.
        if (!PatchProxy.proxy(new Object[]{appId, type, index}, this, changeQuickRedirect, false, 704, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported && this.enabled) {
            RuntimeLogWriter runtimeLogWriter = new RuntimeLogWriter(newLogFilePath(appId, type), index, type);
            this.writers.put(writerKey(appId, type), runtimeLogWriter);
            this.executor.execute(runtimeLogWriter);
        }
    }

    /** The new log path is made a folder: CrashWriter takes it as its directory and writes the crash into a file in it named by the time. */
    public final void logCrash(Thread thread, Throwable th) {
        // Crash logging needs both logDir and appTag, so it does nothing until init has run.
        if (!PatchProxy.proxy(new Object[]{thread, th}, this, changeQuickRedirect, false, 706, new Class[]{Thread.class, Throwable.class}, Void.TYPE).isSupported && this.enabled && !TextUtils.isEmpty(this.logDir) && !TextUtils.isEmpty(this.appTag)) {
            String newLogFilePath = newLogFilePath(this.appTag, "crash");
            File file = new File(newLogFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The timestamp is taken here, on the crashing thread, before the write is queued on
            // the pool.
            this.executor.execute(new CrashWriter(newLogFilePath, new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.getDefault()).format(new Date()), thread, th));
        }
    }

    public final void writeLog(String appId, String type, String line) {
        if (!PatchProxy.proxy(new Object[]{appId, type, line}, this, changeQuickRedirect, false, 705, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported && this.enabled) {
            // A targeted line needs both appId and type; if no writer is open for them the line is
            // dropped.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(type)) {
                RuntimeLogWriter writer = getWriter(appId, type);
                if (writer != null) {
                    writer.addLog(line);
                }
            } else {
                // Without a target writer the line goes to every open writer
                for (RuntimeLogWriter logWriter : this.writers.values()) {
                    logWriter.addLog(line);
                }
            }
        }
    }

    /** Ends the session log of this app and type (its file goes up with the next upload). */
    public final void writeLog(String appId, String type) {
        closeWriter(appId, type);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void enable() {
        if (!PatchProxy.proxy(new Object[]{(byte) 1}, this, changeQuickRedirect, false, 703, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            this.enabled = true;
            // Each call queues another upload pass, so repeated calls can upload the same file
            // from more than one pass.
            this.executor.execute(new LogUploadTask(this));
        }
    }

    /**
     * Recursively collects the absolute paths of regular files at any depth. It returns null for
     * an empty or non-directory path, and an empty list when the folder has no entries or cannot
     * be listed.
     */
    final List<String> listLogFiles(String dir) {
        List arrayList;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{dir}, this, changeQuickRedirect, false, 712, new Class[]{String.class}, List.class);
        if (proxy.isSupported) {
            return (List) proxy.result;
        }
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File file = new File(dir);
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
                // Subfolders are walked depth-first; an empty subfolder returns an empty list and
                // adds nothing, so logDir/g1/online/a.log appears but logDir/g1/empty does not.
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
