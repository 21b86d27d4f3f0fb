/*
 * Keeps a locally unpacked prop resource bundle in line with the server. requestPropUpdate posts
 * the client's bundle version with the user's uid and token, passes the returned prop configs and
 * logs to the app manager, and calls downloadZip when a newer bundle exists or the local folder is
 * gone. installZip then unzips the download into a version-named folder and stores that folder's
 * path and version in the settings preferences. The replaced folder's path is kept as propPathOld
 * so that the constructor deletes it on a later run. Failed requests and downloads are retried on
 * one lazily created Timer that is shared by both retry paths.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.data.PropResBean;
import com.elrotro.mgarden.data.PropResourceResponseBean;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PropResourceManager {
    private static PropResourceManager instance;
    private Timer timer;
    private int downloadRetries;
    private int infoRetries;
    private Call downloadCall;

    /**
     * Returns the shared instance, creating it on first use; creating it also runs
     * cleanupOldProps.
     */
    public static PropResourceManager getInstance() {
        if (instance == null) {
            synchronized (PropResourceManager.class) {
                instance = new PropResourceManager();
            }
        }
        return instance;
    }

    public PropResourceManager() {
        cleanupOldProps();
    }

    /**
     * Clears out leftovers from earlier installs, doing the file deletion on AdManager.executor.
     */
    void cleanupOldProps() {
        final String oldPath = PreferenceStore.getSettingsPreferences().getString("propPathOld", "");
        final String newPath = PreferenceStore.getSettingsPreferences().getString("propPath", "");
        // If the old path matches the current path, ignoring case, that folder is still in use, so
        // only the marker is cleared.
        if (newPath.equalsIgnoreCase(oldPath)) {
            PreferenceStore.getSettingsPreferences().putString("propPathOld", "").flush();
        } else if (oldPath != null && oldPath.length() != 0 && new File(oldPath).exists()) {
            AdManager.executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean reset = ZipUtils.deleteRecursively(new File(oldPath));
                    // The marker is cleared only when deletion succeeds, so a failed delete is
                    // tried again at the next construction.
                    if (reset) {
                        PreferenceStore.getSettingsPreferences().putString("propPathOld", "").flush();
                    }
                }
            });
        }
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                // propZip is the staging folder for downloadZip, so this discards any archives
                // left by interrupted downloads.
                ZipUtils.deleteRecursively(new File(Platform.get().getAppManager().getAbsPath() + File.separator + "propZip" + File.separator));
            }
        });
    }

    /**
     * Creates the Timer when needed, because cancelTimer cancels and nulls it and a cancelled
     * Timer cannot schedule further tasks.
     */
    private void scheduleRetry(long delay, TimerTask task) {
        synchronized (PropResourceManager.class) {
            if (timer == null) {
                timer = new Timer("PropResourceManagerTimer");
            }
            timer.schedule(task, delay);
        }
    }

    void cancelTimer() {
        synchronized (PropResourceManager.class) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Does nothing without a logged-in user that has a non-empty uid.
     */
    public void requestPropUpdate() {
        if (UserInfo.get() == null
                || UserInfo.get().getUid() == null
                || UserInfo.get().getUid().length() == 0) {
            return;
        }
        final float propVersion = PreferenceStore.getSettingsPreferences().getFloat("propVersion", 0f);
        final String propPath = PreferenceStore.getSettingsPreferences().getString("propPath", "");
        Map<String, String> params = new HashMap<>();
        // Reports version 0 when the stored folder is missing, so the server treats the client as
        // having no bundle.
        params.put("clientVersion", "" + (new File(propPath).exists() ? propVersion : 0f));
        params.put("uid", "" + UserInfo.get().getUid());
        params.put("token", "" + UserInfo.get().getToken());
        String url = NetAction.urlPrefix.contains("www.app-server.example")
                ? "https://growth.service-host.example:8500/growth/downloadZipUrl"
                : "http://10.0.1.75:8500/growth/downloadZipUrl";
        NetAction.doPost(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Linear backoff: after failure n the request is retried n*10 seconds later, so
                // the third failure waits 30 s. Retries happen on failures 1 to 9, and the tenth
                // failure stops them.
                infoRetries++;
                if (infoRetries < 10) {
                    scheduleRetry(infoRetries * 10 * 1000, new TimerTask() {
                        @Override
                        public void run() {
                            requestPropUpdate();
                        }
                    });
                } else {
                    cancelTimer();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        PropResourceResponseBean prop = JSONObject.parseObject(response.body().string(), PropResourceResponseBean.class);
                        // A result of 1 marks a successful reply; any other reply, a parse error
                        // or an HTTP error just stops the timer.
                        if (prop != null && 1 == prop.getResult()) {
                            Platform.get().getAppManager().syncPropConfigAndLog(prop.getInfo().getPropConfigs(), prop.getInfo().getPropLogs());
                            // Downloads only when the server offers a zip and either the local
                            // folder is missing or the server's version is higher.
                            if (prop.getInfo().getZipUrl() != null &&
                                    (!new File(propPath).exists() || prop.getInfo().getZipUrl().getClientVersion() > propVersion)) {
                                downloadZip(prop.getInfo().getZipUrl());
                            } else {
                                cancelTimer();
                            }
                        } else {
                            cancelTimer();
                        }
                    } catch (Exception e) {
                        cancelTimer();
                    }
                } else {
                    cancelTimer();
                }
            }
        });
    }

    /**
     * Cancels a pending call and ignores any exception that cancelling throws.
     */
    static void cancelCall(Call call) {
        if (call != null) {
            try {
                call.cancel();
            } catch (Exception e) {
            }
        }
    }


    void downloadZip(final PropResBean propRes) {
        if (propRes == null || propRes.getZipUrl() == null || propRes.getZipUrl().length() == 0) {
            return;
        }
        cancelCall(downloadCall);
        // The archive's name is the MD5 of the URL joined with the version, so each bundle version
        // gets its own file under propZip.
        final File zipFile = new File(Platform.get().getAppManager().getAbsPath() + File.separator + "propZip" + File.separator + Md5Utils.md5Hex(propRes.getZipUrl() + propRes.getClientVersion()));
        downloadCall = NetAction.download(propRes.getZipUrl(), zipFile, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, File file) {
                installZip(propRes, file);
            }

            @Override
            public void fail(Call call, String message) {
                // Removes the whole propZip folder, not just this file. After that, retries wait 5
                // s, 10 s and 15 s, and the fourth failure makes no new attempt.
                ZipUtils.deleteRecursively(zipFile.getParentFile());
                downloadRetries++;
                if (downloadRetries < 4) {
                    scheduleRetry(downloadRetries * 5000, new TimerTask() {
                        @Override
                        public void run() {
                            downloadZip(propRes);
                        }
                    });
                }
            }
        });
    }

    void installZip(final PropResBean propRes, final File zipFile) {
        // The target folder uses the same MD5 naming, so a new version unpacks beside the folder
        // in use instead of over it.
        final File resDir = new File(Platform.get().getAppManager().getAbsPath() + File.separator + "propRes" + Md5Utils.md5Hex(propRes.getZipUrl() + propRes.getClientVersion()));
        ZipUtils.unzip(zipFile, resDir, true, new ZipUtils.ProgressCallback() {
            @Override
            public void onComplete() {
                try {
                    // The path being replaced is saved as propPathOld so cleanupOldProps can
                    // delete it later.
                    final String oldPath = PreferenceStore.getSettingsPreferences().getString("propPath", "");
                    PreferenceStore.getSettingsPreferences()
                            .putFloat("propVersion", propRes.getClientVersion())
                            .putString("propPath", resDir.getAbsolutePath())
                            .putString("propPathOld", oldPath)
                            .flush();
                } catch (Exception e) {
                } finally {
                    // Runs whether or not the preference write succeeded, so the staged archive
                    // never outlives the install attempt.
                    cancelTimer();
                    ZipUtils.deleteRecursively(zipFile.getParentFile());
                }
            }

            @Override
            public void onError(String s) {
                // The preferences are left unchanged here, so the previously installed folder
                // stays the active one.
                cancelTimer();
                ZipUtils.deleteRecursively(zipFile.getParentFile());
            }
        });
    }

}
