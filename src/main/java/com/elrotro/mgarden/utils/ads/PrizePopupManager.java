/*
 * Fetches a prize popup from the server, caches the prize image on disk and hands the PrizeBean to
 * registered observers. checkPopup sends requestPopupWindow only once nextCheckTime has passed.
 * The success callback passes the result to handlePrize, which either notifies observers at once
 * or calls downloadPrizeImage. That method runs the download on AdManager.executor, writes the
 * body to a temp file and renames it to a name derived from the URL. It then stores the path in
 * the bean and notifies observers from the HTTP response callback, so observers may be called off
 * the thread that called checkPopup.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.data.PrizeBean;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

public class PrizePopupManager extends Observable {
    /**
     * Eagerly built singleton, so every caller shares one observer list and one download path.
     */
    static PrizePopupManager instance = new PrizePopupManager();
    private PrizePopupManager() {}

    public static PrizePopupManager getInstance() {
        return instance;
    }

    /**
     * A null prize is ignored; otherwise the request is built and sent from the executor thread,
     * and any result arrives later through the listener.
     */
    void downloadPrizeImage(final PrizeBean prize) {
        if (prize != null) {
            AdManager.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
                    request.setUrl(prize.getImgUrl());
                    request.setFollowRedirects(true);
                    // Timeout is in milliseconds, so 60000 allows the image one minute.
                    request.setTimeOut(60000);
                    Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                        @Override
                        public void handleHttpResponse(Net.HttpResponse response) {
                            // Only HTTP 200 is handled; any other status stores no path and
                            // notifies nobody.
                            if (response.getStatus().getStatusCode() == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = null;
                                FileOutputStream fileOutputStream = null;
                                try {
                                    inputStream = response.getResultAsStream();
                                    // The name-based UUID depends only on the URL bytes in the
                                    // platform charset, so the same URL always maps to the same
                                    // cache file; removing the hyphens leaves 32 hex characters.
                                    String name = UUID.nameUUIDFromBytes(prize.getImgUrl().getBytes()) + "";
                                    name = name.replaceAll("-", "");
                                    // The cache dir string is joined directly to "prize" with no
                                    // separator, so the path is right only if getCacheDir ends
                                    // with one.
                                    File targetFile = new File(AppPaths.getInstance().getDataRoot().getCacheDir() + "prize" + File.separator + name);
                                    // If the final file already exists, the response body is not
                                    // read and observers get the cached path.
                                    if (!targetFile.exists()) {
                                        // Writing under a "_temp" name first means the final name
                                        // only ever holds a file whose copy loop ended.
                                        targetFile = new File(AppPaths.getInstance().getDataRoot().getCacheDir() + "prize" + File.separator + name + "_temp");
                                        if (!targetFile.getParentFile().exists()) {
                                            targetFile.getParentFile().mkdirs();
                                        }
                                        //写入文件中
                                        fileOutputStream = new FileOutputStream(targetFile);
                                        // The body is copied in 2048-byte chunks until read
                                        // returns -1.
                                        byte[] buff = new byte[2048];
                                        int count = 0;
                                        while (-1 != (count = inputStream.read(buff))) {
                                            fileOutputStream.write(buff, 0, count);
                                        }
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        // Nulling after the close keeps the finally block from
                                        // closing the stream again.
                                        fileOutputStream = null;
                                        // Observers are told only if the rename succeeds; if it
                                        // fails, the temp file is left in place and nothing is
                                        // notified.
                                        if (targetFile.renameTo(new File(AppPaths.getInstance().getDataRoot().getCacheDir() + "prize" + File.separator + name))) {
                                            prize.setSaveImgPath(new File(AppPaths.getInstance().getDataRoot().getCacheDir() + "prize" + File.separator + name).getAbsolutePath());
                                            setChanged();
                                            notifyObservers(prize);
                                        }
                                    } else {
                                        prize.setSaveImgPath(targetFile.getAbsolutePath());
                                        setChanged();
                                        notifyObservers(prize);
                                    }
                                } catch (FileNotFoundException fnfe) {
                                    fnfe.printStackTrace();
                                } catch (IOException io) {
                                    io.printStackTrace();
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException io) {
                                            io.printStackTrace();
                                        }
                                    }
                                    if (fileOutputStream != null) {
                                        try {
                                            fileOutputStream.close();
                                        } catch (IOException io) {
                                            io.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void failed(Throwable t) {

                        }

                        @Override
                        public void cancelled() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Posts the stored uid and token from the "user" preferences, defaulting to empty strings,
     * with the fixed action id "4".
     */
    void requestPopupWindow() {
        Preferences preferences = Gdx.app.getPreferences("user");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", preferences.getString("uid", ""));
        params.put("token", preferences.getString("token", ""));
        params.put("actionId", "4");
        NetHelper.doPostBackground("myt_file/gameAction_getPopupWindow.do", params, new NetHelper.ResultCallback2() {
            @Override
            public void success(NetResult result) {
                // The result is cast to PrizeBean, so NetHelper must return that type for this
                // call.
                handlePrize((PrizeBean) result);

            }

            @Override
            public void fail(NetResult result) {

            }

            public void handlePrize(final PrizeBean prize) {
                // The bean is tagged with the uid the request was sent with.
                prize.setUid(params.get("uid"));
                // Without an activity id the image is downloaded; with one, open mode 2 notifies
                // observers at once with no image, and any other mode downloads.
                if (prize.getActivityId() == null || prize.getActivityId().length() == 0) {
                    downloadPrizeImage(prize);
                } else if (2 == prize.getOpenMode()) {
                    setChanged();
                    notifyObservers(prize);
                } else {
                    downloadPrizeImage(prize);
                }
                // Pushes the next allowed check ten minutes (600000 ms) ahead, only after a
                // successful response, so a failed request leaves it unchanged and the next
                // checkPopup tries again.
                nextCheckTime = System.currentTimeMillis() +  10 * 60 * 1000;
            }
        });
    }

    /**
     * Static and set at class load, so the first checkPopup call always sends a request.
     */
    public static long nextCheckTime = System.currentTimeMillis();
    /**
     * Since nextCheckTime moves only in the async success callback, each call made before a
     * response arrives sends another request.
     */
    public void checkPopup() {
        if (System.currentTimeMillis() >= nextCheckTime) {
            requestPopupWindow();
        }
    }
}
