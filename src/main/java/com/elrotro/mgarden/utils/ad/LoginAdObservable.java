/*
 * Fetches the current login ad description from a server, caches it as JSON in a preferences store
 * keyed by the MD5 hex of its image URL, and downloads the image to local storage on a shared
 * background executor. fetchLoginAd posts the request. On success, cacheLoginAd stores the ad and
 * then calls downloadLoginAds. On error, failure or cancellation, downloadLoginAds works from what
 * is already cached, while the fail callback clears the cache. Once an image file exists,
 * observers get the ad bean, with its saved file path, through setChanged and notifyObservers,
 * either after a download or from replayCachedAd. On iOS, a second preference store holding a JSON
 * list of ad ids decides which cached entries are downloaded.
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
 * Singleton observable whose notifications always carry a LoginAdInfoBean whose savePath points to
 * an image file written locally.
 */
public class LoginAdObservable extends ObservableSupport {
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static LoginAdObservable instance = new LoginAdObservable();

    private LoginAdObservable() {
    }

    public static LoginAdObservable getInstance() {
        return instance;
    }

    /**
     * Sends actionId 12 as a background POST and routes the outcome to the callbacks below; the
     * endpoint depends on whether NetAction's URL prefix contains the production host.
     */
    public void fetchLoginAd() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("actionId", "12");
        String url;
        // the production prefix selects the cloud endpoint, anything else the test server
        if (NetAction.getUrlPrefix().contains("www.prod-host.example")) {
            url = "https://cloud.prod-host.example:7776/common/popup/anon/getPopupWindow";
        } else {
            url = "http://10.0.1.73:7777/common/popup/anon/getPopupWindow";
        }
        NetAction.doPostBackground(url, params, new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                // The cast throws ClassCastException if the NetResult passed in is not a
                // LoginAdResponse.
                onLoginAd(((LoginAdResponse) result));
            }

            public void onLoginAd(LoginAdResponse result) {
                cacheLoginAd(result);
            }

            @Override
            public void fail(NetResult result) {
                // A fail response empties the login ad store so nothing stale is replayed or
                // downloaded; unlike the three callbacks below, no download pass follows.
                Preferences p = PreferenceStore.getLoginAdPreferences();
                p.clear();
                p.flush();
            }

            @Override
            public void error(NetResult result) {
                // Error, failed and cancelled all fall back to downloadLoginAds, so images for ads
                // cached by earlier fetches can still be fetched.
                downloadLoginAds();
            }

            @Override
            public void failed(Throwable t) {
                downloadLoginAds();

            }

            @Override
            public void cancelled() {
                downloadLoginAds();
            }
        });
    }

    /**
     * A null result skips all storage but still runs the download pass at the end.
     */
    private void cacheLoginAd(LoginAdResponse result) {
        if (result != null) {
            Preferences p = PreferenceStore.getLoginAdPreferences();
            if (result.getInfo() != null && result.getInfo().getImgUrl() != null) {
                // Keying by the MD5 of the image URL means the same URL always maps to the same
                // entry, and a new URL gets a new key.
                String id = Md5Utils.md5Hex(result.getInfo().getImgUrl());
                // If the key is already present, the stored entry and its savePath are kept, so an
                // image downloaded earlier is not fetched again; only a new URL replaces the
                // store.
                if (!p.contains(id)) {
                    // keep only the current ad
                    p.clear();
                    p.putString(id, JSONObject.toJSONString(result.getInfo()));
                    p.flush();
                }
                // On iOS every id seen is appended to a persistent JSON list, with duplicates
                // skipped; the list is not shortened here.
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    //if ios, add the ad id to list
                    Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                    String jsonOfAdIds = adIdPrefs.getString("LoginAd");
                    List<String> adIds = null;
                    // A missing key or an empty string skips parsing, and a parse exception leaves
                    // adIds null, so in both cases the list restarts with only this id.
                    if (jsonOfAdIds != null && jsonOfAdIds.length() != 0) {
                        try {
                            adIds = JSONObject.parseArray(jsonOfAdIds, String.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (adIds == null) {
                        adIds = new LinkedList<String>();
                        adIds.add(id);

                    } else {
                        if (!adIds.contains(id)) {
                            adIds.add(id);
                        }
                    }
                    adIdPrefs.putString("LoginAd", JSONObject.toJSONString(adIds));
                    adIdPrefs.flush();
                }

            } else {
                // A response without info or image URL clears the store, so the download pass and
                // replayCachedAd find no ad.
                p.clear();
                p.flush();
            }
        }
        // Runs in every case, including a null result, so pending downloads always get a chance.
        downloadLoginAds();

    }

    /**
     * Runs on the executor and sends observers the first stored ad whose image file exists; the
     * break limits this to one notification per call.
     */
    public void replayCachedAd() {

        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Preferences p = PreferenceStore.getLoginAdPreferences();
                    // cacheLoginAd clears the store before each insert, so this map normally holds
                    // a single entry.
                    Map<String, ?> map = p.get();

                    for (String key : map.keySet()) {
                        // Any exception, such as a non-string value or JSON that fails to parse,
                        // is caught below and ends the whole scan without a notification.
                        String jsonStr = (String) map.get(key);
                        LoginAdInfoBean la = JSONObject.parseObject(jsonStr, LoginAdInfoBean.class);
                        if (la.getSavePath() != null && new File(la.getSavePath()).exists()) {
                            //found the Login Ad
                            setChanged();
                            notifyObservers(la);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For each eligible cached ad whose savePath is null or points to a missing file, this issues
     * a GET with redirects and a 60-second timeout, then saves the body and notifies observers.
     */
    private void downloadLoginAds() {
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                // on iOS the ads to fetch come from the stored id list
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                    String jsonOfAdIds = adIdPrefs.getString("LoginAd");
                    if (jsonOfAdIds != null && jsonOfAdIds.length() != 0) {
                        try {
                            List<String> adIds = JSONObject.parseArray(jsonOfAdIds, String.class);
                            if (adIds != null && adIds.size() > 0) {
                                Preferences loginAdPrefs = PreferenceStore.getLoginAdPreferences();
                                for (final String adId : adIds) {
                                    if (loginAdPrefs.contains(adId)) {
                                        // This bean is captured by the listener, which later
                                        // writes it back with the new path.
                                        final LoginAdInfoBean la = JSONObject.parseObject(loginAdPrefs.getString(adId), LoginAdInfoBean.class);
                                        if (la.getSavePath() == null || !new File(la.getSavePath()).exists()) {
                                            //not found, download the ad
                                            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
                                            httpRequest.setUrl(la.getImgUrl());
                                            httpRequest.setFollowRedirects(true);
                                            httpRequest.setTimeOut(60000);
                                            // The request is asynchronous, so the loop moves on at
                                            // once and several downloads may be in flight
                                            // together.
                                            AdManager.netImpl.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

                                                @Override
                                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                                    // Non-200 responses are ignored; the entry keeps no
                                                    // valid savePath and is retried on the next pass.
                                                    if (httpResponse.getStatus().getStatusCode() == 200) {
                                                        InputStream is = httpResponse.getResultAsStream();
                                                        FileOutputStream os = null;
                                                        try {
                                                            // Each download gets a fresh random file name under
                                                            // the LoginAd folder of the app path, so concurrent
                                                            // or repeated downloads never write to the same
                                                            // file.
                                                            File target = new File(Platform.get().getAppManager().getAbsPath() + "LoginAd" + File.separator + UUID.randomUUID());
                                                            if (!(target.getParentFile().exists())) {
                                                                target.getParentFile().mkdirs();
                                                            }
                                                            os = new FileOutputStream(target);
                                                            // Copies in 2048-byte chunks until read returns -1
                                                            // at end of stream.
                                                            byte[] buf = new byte[2048];
                                                            int len = 0;
                                                            while (-1 != (len = is.read(buf))) {
                                                                os.write(buf, 0, len);
                                                            }
                                                            os.flush();
                                                            // store to preferences
                                                            la.setSavePath(target.getAbsolutePath());
                                                            // Written back under the same id, so later passes
                                                            // and replayCachedAd see the file and do not
                                                            // download it again.
                                                            loginAdPrefs.putString(adId, JSONObject.toJSONString(la));
                                                            loginAdPrefs.flush();
                                                            // Observers receive the same bean that was just
                                                            // persisted, including its absolute savePath.
                                                            setChanged();
                                                            notifyObservers(la);
                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            // Each stream is closed in its own try, so a failure
                                                            // closing the input still lets the output close.
                                                            if (is != null) {
                                                                try {
                                                                    is.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            if (os != null) {
                                                                try {
                                                                    os.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // Failures and cancellations are dropped; the
                                                // missing path makes the next pass retry.
                                                @Override
                                                public void failed(Throwable t) {
                                                }

                                                @Override
                                                public void cancelled() {
                                                }
                                            });
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // One unreadable entry or id list aborts the rest of the iOS loop for
                            // this pass.
                            e.printStackTrace();
                        }
                    }


                } else {
                    // other platforms: every stored ad
                    Preferences p = PreferenceStore.getLoginAdPreferences();
                    final Map<String, ?> map = p.get();
                    for (final String key : map.keySet()) {
                        // The cast and parse are outside any try, so a malformed entry throws out
                        // of the runnable and stops the remaining keys.
                        final String jsonStr = (String) map.get(key);
                        final LoginAdInfoBean la = JSONObject.parseObject(jsonStr, LoginAdInfoBean.class);
                        // Same test as the iOS branch: download only when no path is recorded or
                        // the file has gone.
                        if (la.getSavePath() == null || !new File(la.getSavePath()).exists()) {
                            //not found, download the ad
                            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
                            httpRequest.setUrl(la.getImgUrl());
                            httpRequest.setFollowRedirects(true);
                            httpRequest.setTimeOut(60000);
                            AdManager.netImpl.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

                                @Override
                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                    if (httpResponse.getStatus().getStatusCode() == 200) {
                                        InputStream is = httpResponse.getResultAsStream();
                                        FileOutputStream os = null;
                                        try {
                                            // Each download gets a fresh random file name under
                                            // the LoginAd folder of the app path, so repeated
                                            // downloads never write to the same file.
                                            File target = new File(Platform.get().getAppManager().getAbsPath() + "LoginAd" + File.separator + UUID.randomUUID());
                                            if (!(target.getParentFile().exists())) {
                                                target.getParentFile().mkdirs();
                                            }
                                            os = new FileOutputStream(target);
                                            byte[] buf = new byte[2048];
                                            int len = 0;
                                            while (-1 != (len = is.read(buf))) {
                                                os.write(buf, 0, len);
                                            }
                                            os.flush();
                                            // store to preferences
                                            la.setSavePath(target.getAbsolutePath());
                                            // Stored under the map key being iterated, which
                                            // cacheLoginAd made the MD5 of the image URL.
                                            p.putString(key, JSONObject.toJSONString(la));
                                            p.flush();

                                            setChanged();
                                            // Notification happens on the HTTP callback's thread,
                                            // after the store has been flushed.
                                            notifyObservers(la);

                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (is != null) {
                                                try {
                                                    is.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (os != null) {
                                                try {
                                                    os.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }

                                // Ignored like the iOS listener; the entry stays without a path
                                // and is retried next time.
                                @Override
                                public void failed(Throwable t) {
                                }

                                @Override
                                public void cancelled() {
                                }
                            });
                        }
                    }
                }
            }
        });

    }
}
