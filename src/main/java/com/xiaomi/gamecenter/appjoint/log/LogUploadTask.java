/*
 * Walks every file under the manager's log directory once and either deletes it or hands it to an
 * upload job on the manager's executor. When logging is disabled each file is deleted. Otherwise a
 * file whose path equals an open writer's path is skipped, a path containing "crash" goes to
 * CrashUploader and any other path goes to RuntimeLoggerUploader. It reads the manager's enabled
 * flag, writer map and executor directly, so it works on live state that other threads may change.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class LogUploadTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Source of the log directory, the enabled flag, the open writers and the executor that runs
     * the upload jobs.
     */
    final RuntimeLogManager manager;

    LogUploadTask(RuntimeLogManager runtimeLogManager) {
        this.manager = runtimeLogManager;
    }

    @Override
    public final void run() {
        // When PatchProxy.proxy reports isSupported, the whole body is skipped.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 715, new Class[0], Void.TYPE).isSupported) {
            RuntimeLogManager runtimeLogManager = this.manager;
            // listLogFiles gives null when logDir is empty or is not a directory, and then nothing
            // is deleted or uploaded.
            List<String> listLogFiles = runtimeLogManager.listLogFiles(runtimeLogManager.logDir);
            if (listLogFiles != null) {
                for (String next : listLogFiles) {
                    // The flag is read again for each file, so turning logging off partway through
                    // makes the remaining files be deleted.
                    if (!this.manager.enabled) {
                        new File(next).delete();
                    } else {
                        // Files still held by an open writer are not uploaded yet
                        Iterator<RuntimeLogWriter> it = this.manager.writers.values().iterator();
                        boolean notHeld = true;
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (TextUtils.equals(it.next().getFilePath(), next)) {
                                notHeld = false;
                                break;
                            }
                        }
                        if (notHeld) {
                            // logCrash puts crash files under a "crash" type folder, so the folder
                            // name alone makes the full path match, for example
                            // logDir/app/crash/<id>.log/<time>.
                            if (next.contains("crash")) {
                                this.manager.executor.execute(new CrashUploader(next));
                            } else {
                                this.manager.executor.execute(new RuntimeLoggerUploader(next, true));
                            }
                        }
                    }
                }
            }
        }
    }
}
