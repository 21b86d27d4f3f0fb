/*
 * Fetches a login popup ad description from a server, keeps it in a preferences store keyed by the
 * MD5 hex of its image URL, downloads the image to a local file and tells observers about ads
 * whose image is on disk. requestLoginAds posts the request. Its success path goes through
 * cacheLoginAd, which rewrites the store and then calls downloadPendingAds. The error,
 * thrown-failure and cancel paths go straight to downloadPendingAds, so images already recorded
 * are still fetched. Downloads and notifyCachedAds run on AdManager.executor, and each finished
 * download writes its saved path back into the entry before notifying, so later passes skip it. On
 * iOS, a JSON list of keys stored under "EaAd" in the ad-id preferences decides which entries are
 * downloaded.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.data.LoginAdInfoBean;
import com.elrotro.mgarden.data.LoginAdResponse;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Observers receive the LoginAdInfoBean itself as the notification argument, once for each image
 * saved and once from notifyCachedAds.
 */
public class LoginAdManager extends ObservableSupport {

    /**
     * Created eagerly when the class loads; with the private constructor below it is the only
     * instance, shared by all callers.
     */
    private static LoginAdManager instance = new LoginAdManager();

    private LoginAdManager() {}

    public static LoginAdManager getInstance() {
        return instance;
    }

    /**
     * Runs entirely on AdManager.executor, so preference reads, JSON parsing and request setup
     * happen off the caller's thread; the two branches differ only in how the keys to visit are
     * chosen.
     */
    private void downloadPendingAds() {
        //download pending ea ads;
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Application.ApplicationType appType = Gdx.app.getType();
                if (appType == Application.ApplicationType.iOS) {
                    //first get the pending ids
                    final String eaAdInfoRaw = PreferenceStore.getAdIdPreferences().getString("EaAd");
                    // With no recorded key list, iOS downloads nothing, even when the ad store
                    // itself holds entries.
                    if (eaAdInfoRaw == null || eaAdInfoRaw.length() == 0) return;
                    try {
                        // A malformed list throws and is caught at the outer catch, which ends the
                        // whole pass.
                        final List<String> pendingIds = JSONObject.parseArray(eaAdInfoRaw, String.class);
                        if (pendingIds == null || pendingIds.size() <= 0) return;
                        final Preferences eaAdPreferences = PreferenceStore.getEaAdPreferences();
                        for (String pendingId : pendingIds) {
                            // Keys still listed but no longer in the store, for example after
                            // cacheLoginAd replaced the ad, are skipped.
                            if (eaAdPreferences.contains(pendingId)) {
                                final LoginAdInfoBean loginAdInfoBean = JSONObject.parseObject(eaAdPreferences.getString(pendingId), LoginAdInfoBean.class);
                                // An entry is done only if its stored path still points to an
                                // existing file; if that file was deleted, the image is fetched
                                // again.
                                if (loginAdInfoBean.getSavePath() != null && new File(loginAdInfoBean.getSavePath()).exists()) {
                                    continue;
                                }
                                final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
                                request.setUrl(loginAdInfoBean.getImgUrl());
                                request.setFollowRedirects(true);
                                // The timeout is in milliseconds, so this allows 60 seconds.
                                request.setTimeOut(60000);
                                // The request is asynchronous: the loop keeps going, and the
                                // callback later uses the captured final bean, key and store.
                                AdManager.netImpl.sendHttpRequest(request, new Net.HttpResponseListener() {
                                    @Override
                                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                        // Only status 200 writes a file; any other status leaves
                                        // the entry without a path, so the next pass tries again.
                                        if (httpResponse.getStatus().getStatusCode() == 200) {
                                            InputStream inputStream = httpResponse.getResultAsStream();
                                            FileOutputStream fileOutputStream = null;
                                            try {
                                                // Each attempt gets a fresh random file name inside
                                                // an "EaAd" folder under the app path, so a retry
                                                // never reuses an earlier file.
                                                File cFile = new File(Platform.get().getAppManager().getAbsPath()
                                                            + "EaAd" + File.separator
                                                            + UUID.randomUUID());
                                                if (!cFile.getParentFile().exists()) {
                                                    cFile.getParentFile().mkdirs();
                                                }
                                                fileOutputStream = new FileOutputStream(cFile);

                                                // Copies the body in 2048-byte chunks until read
                                                // returns -1 at end of stream.
                                                final byte[] buffer = new byte[2048];
                                                int len;
                                                while (-1 != (len = inputStream.read(buffer))) {
                                                    fileOutputStream.write(buffer, 0, len);
                                                }
                                                fileOutputStream.flush();
                                                //cache to store
                                                loginAdInfoBean.setSavePath(cFile.getAbsolutePath());
                                                // The path is stored before observers are told, so
                                                // both they and later passes see the entry as
                                                // downloaded.
                                                eaAdPreferences.putString(pendingId, JSONObject.toJSONString(loginAdInfoBean));
                                                eaAdPreferences.flush();
                                                // The changed flag is set just before each
                                                // notification so that this bean is delivered.
                                                LoginAdManager.this.setChanged();
                                                LoginAdManager.this.notifyObservers(loginAdInfoBean);
                                            } catch (FileNotFoundException fe) {
                                                fe.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (inputStream != null) {
                                                    try {
                                                        inputStream.close();
                                                    } catch (IOException ioe) {
                                                        ioe.printStackTrace();
                                                    }
                                                }
                                                if (fileOutputStream != null) {
                                                    try {
                                                        fileOutputStream.close();
                                                    } catch (IOException ioe) {
                                                        ioe.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }



                                    // A network failure or cancellation leaves the entry
                                    // unchanged, so the next call to this method requests the
                                    // image again.
                                    @Override
                                    public void failed(Throwable throwable) {

                                    }

                                    @Override
                                    public void cancelled() {

                                    }
                                });

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    //loop all pending ads to download;
                    final Preferences eaAdPreferences = PreferenceStore.getEaAdPreferences();
                    // Outside iOS every entry in the ad store is a candidate, with no separate key
                    // list.
                    final Map<String, ?> eaAds = eaAdPreferences.get();
                    for (String key : eaAds.keySet()) {
                        // Values are the JSON strings written by cacheLoginAd, so the cast to
                        // String holds for them.
                        final LoginAdInfoBean loginAdInfoBean = JSONObject.parseObject((String)eaAds.get(key), LoginAdInfoBean.class);
                        if (loginAdInfoBean.getSavePath() != null && new File(loginAdInfoBean.getSavePath()).exists()) {
                            continue;
                        }
                        final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
                        request.setUrl(loginAdInfoBean.getImgUrl());
                        request.setFollowRedirects(true);
                        request.setTimeOut(60000);
                        // Same download handling as the iOS branch, but the updated bean is
                        // written back under this map key.
                        AdManager.netImpl.sendHttpRequest(request, new Net.HttpResponseListener() {
                            @Override
                            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                if (httpResponse.getStatus().getStatusCode() == 200) {
                                    InputStream inputStream = httpResponse.getResultAsStream();
                                    FileOutputStream fileOutputStream = null;
                                    try {
                                        File cFile = new File(Platform.get().getAppManager().getAbsPath()
                                                + "EaAd" + File.separator
                                                + UUID.randomUUID());
                                        if (!cFile.getParentFile().exists()) {
                                            cFile.getParentFile().mkdirs();
                                        }
                                        fileOutputStream = new FileOutputStream(cFile);

                                        final byte[] buffer = new byte[2048];
                                        int len;
                                        while (-1 != (len = inputStream.read(buffer))) {
                                            fileOutputStream.write(buffer, 0, len);
                                        }
                                        fileOutputStream.flush();
                                        //cache to store
                                        loginAdInfoBean.setSavePath(cFile.getAbsolutePath());
                                        // Writing under the same key replaces the old JSON,
                                        // keeping the image URL and adding the save path.
                                        eaAdPreferences.putString(key, JSONObject.toJSONString(loginAdInfoBean));
                                        eaAdPreferences.flush();
                                        LoginAdManager.this.setChanged();
                                        LoginAdManager.this.notifyObservers(loginAdInfoBean);
                                    } catch (FileNotFoundException fe) {
                                        fe.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException ioe) {
                                                ioe.printStackTrace();
                                            }
                                        }
                                        if (fileOutputStream != null) {
                                            try {
                                                fileOutputStream.close();
                                            } catch (IOException ioe) {
                                                ioe.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failed(Throwable throwable) {

                            }

                            @Override
                            public void cancelled() {

                            }
                        });
                    }
                }
            }
        });
    }

    private void cacheLoginAd(LoginAdResponse response) {
        // A null response leaves the store untouched but still reaches downloadPendingAds below.
        if (response != null) {
            final Preferences eaAdPreferences = PreferenceStore.getEaAdPreferences();
            // A response with no ad or no image URL means no ad is shown, so every cached entry is
            // dropped.
            if (response.getInfo() == null || response.getInfo().getImgUrl() == null) {
                eaAdPreferences.clear();
                eaAdPreferences.flush();
            } else {
                // Keying by the URL hash lets a repeated ad keep its entry: if the same URL
                // arrives twice, the second contains check is true, nothing is rewritten and the
                // saved path survives.
                final String url = Md5Utils.md5Hex(response.getInfo().getImgUrl());
                if (!eaAdPreferences.contains(url)) {
                    // A different URL clears the store first, so after this branch it holds
                    // exactly one ad.
                    eaAdPreferences.clear();
                    eaAdPreferences.putString(url, JSONObject.toJSONString(response.getInfo()));
                    eaAdPreferences.flush();
                }
                //if is ios, put into to another prefs for AdIdPreferences
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    final Preferences adPreferences = PreferenceStore.getAdIdPreferences();
                    final String eaAdInfoRaw = adPreferences.getString("EaAd");
                    List<String> eaAdInfoList = null;
                    if (!(eaAdInfoRaw == null || eaAdInfoRaw.length() == 0)) {
                        try {
                            // If parsing fails the list stays null and is restarted below with
                            // only the current key.
                            eaAdInfoList = JSONObject.parseArray(eaAdInfoRaw, String.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The contains check keeps the list free of duplicates, so each key appears
                    // once however many times the same ad arrives.
                    if (eaAdInfoList == null) {
                        eaAdInfoList = new LinkedList<String>();
                        eaAdInfoList.add(url);
                    } else if (!eaAdInfoList.contains(url)) {
                        eaAdInfoList.add(url);
                    }
                    // The list is written back on every call, even when nothing was added.
                    adPreferences.putString("EaAd", JSONObject.toJSONString(eaAdInfoList));
                    adPreferences.flush();
                }

            }
        }
        // Runs on every path through this method, so known entries without a file are retried even
        // when nothing changed.
        downloadPendingAds();
    }

    /**
     * Sends at most one notification: the first entry, in the map's iteration order, whose image
     * file exists; entries still downloading are reported later by the download callbacks.
     */
    public void notifyCachedAds() {
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, ?> map = PreferenceStore.getEaAdPreferences().get();
                    for (String key : map.keySet()) {
                        final LoginAdInfoBean loginAdInfoBean = JSONObject.parseObject((String) map.get(key), LoginAdInfoBean.class);
                        if (loginAdInfoBean.getSavePath() != null && new File(loginAdInfoBean.getSavePath()).exists()) {
                            LoginAdManager.this.setChanged();
                            LoginAdManager.this.notifyObservers(loginAdInfoBean);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void requestLoginAds() {
        final Map<String, String> params = new HashMap<>();
        params.put("actionId", "13");
        // uid and token come from the current UserInfo and are sent as form parameters next to the
        // fixed actionId.
        params.put("uid", UserInfo.get().getUid());
        params.put("token", UserInfo.get().getToken());
        // The base host depends on the app's debug flag; the endpoint path is the same for both.
        NetAction.doPostBackground(String.format("%s/common/popup/anon/getPopupWindow", Platform.get().getAppManager().isDebug() ? "http://10.0.1.73:7777" : "https://service.example:7776"), params, new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                // The cast assumes NetAction returns a LoginAdResponse for this call; any other
                // result type throws here.
                handleResponse((LoginAdResponse) result);
            }

            @Override
            public void fail(NetResult result) {
                // A failure reported by the server clears all cached ads and does not start any
                // downloads, unlike the three transport-level paths below, which keep the store.
                final Preferences eaAdPreferences = PreferenceStore.getEaAdPreferences();
                eaAdPreferences.clear();
                eaAdPreferences.flush();
            }

            @Override
            public void error(NetResult result) {

                // A server error keeps the current store and only retries the downloads of entries
                // already recorded.
                downloadPendingAds();
            }

            @Override
            public void failed(Throwable throwable) {

                downloadPendingAds();
            }

            @Override
            public void cancelled() {

                downloadPendingAds();
            }

            // Helper kept on the callback so that success hands the cast response to cacheLoginAd.
            public void handleResponse(LoginAdResponse response) {
                cacheLoginAd(response);
            }

        });
    }
}
