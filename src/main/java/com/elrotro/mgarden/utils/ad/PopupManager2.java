/*
 * Polls the server for popup information at most once per check interval and hands each popup to
 * observers, usually after its image has been saved locally. checkAndFetch compares the clock with
 * the static nextCheckTime. fetchPopup posts the stored uid and token and action 4 to an endpoint
 * chosen by the app's URL prefix. On success, the nested info fields are copied onto the bean,
 * which is then either published at once or passed to cacheImage. cacheImage downloads the image
 * on the shared executor and publishes only once the file exists. A failed request changes
 * nothing, so the next checkAndFetch call asks again.
 */
package com.elrotro.mgarden.utils.ad;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.data.PrizeBean;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okio.BufferedSink;
import okio.Okio;

public class PopupManager2 extends ObservableSupport {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PopupManager2 instance = new PopupManager2();

    private PopupManager2() {
    }

    public static PopupManager2 getInstance() {
        return instance;
    }

    /**
     * Starts at class-load time, so the first checkAndFetch call always fetches. Only a successful
     * response pushes it forward.
     */
    public static long nextCheckTime = System.currentTimeMillis();

    /**
     * 向服务器请求弹框信息
     */
    void fetchPopup() {
        final Preferences pref = PreferenceStore.getUserPreferences();
        final Map<String, String> params = new HashMap<>();
        params.put("uid", pref.getString("uid", ""));
        params.put("token", pref.getString("token", ""));
        params.put("actionId", "4");

        final String url;
        if (NetAction.getUrlPrefix().contains("www.app-server.example")) {
            url = "https://cloud.service-host.example:7776/common/popup/getPopupWindow";
        } else {
            url = "http://10.0.1.73:7777/common/popup/getPopupWindow";
        }

        NetAction.Callback callback = new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                // The result is cast to PrizeBean directly, so a result of any other type throws
                // ClassCastException here.
                PrizeBean popup = (PrizeBean) result;
                PrizeBean bean = popup;
                // Copies the nested info onto the bean's top-level fields so that observers and
                // cacheImage can read content, image URL, title, open mode and link from one
                // place.
                if (bean.getInfo() != null) {
                    bean.setContent(bean.getInfo().getContent());
                    bean.setImgUrl(bean.getInfo().getImgUrl());
                    bean.setTitle(bean.getInfo().getTitle());
                    bean.setOpenMode(bean.getInfo().getOpenMode());
                    bean.setUrl(bean.getInfo().getUrl());
                }
                // Stores the uid that was actually sent with the request.
                bean.setUid(params.get("uid"));
                // Without an activity ID, the image is always cached before display. With one,
                // open mode 2 is published immediately, skipping the image download.
                if (bean.getActivityId() == null || bean.getActivityId().length() == 0) {
                    cacheImage(bean);//必定缓存图片然后展示
                } else {
                    if (2 == bean.getOpenMode()) {
                        setChanged();
                        notifyObservers(bean);
                    } else {
                        cacheImage(bean);//必定缓存图片然后展示
                    }
                }
                if (bean.getInfo() != null) {
                    // The interval is in minutes: 30 moves the next check 30 × 60 × 1000 =
                    // 1,800,000 ms ahead. A zero or negative interval leaves nextCheckTime as it
                    // was, so the next checkAndFetch fetches again.
                    if (bean.getInfo().getIntervalTime() > 0) {
                        PopupManager2.nextCheckTime = System.currentTimeMillis() + bean.getInfo().getIntervalTime() * 60 * 1000;
                    }
                } else {
                    // When the response has no info, the next check is ten minutes (600,000 ms)
                    // later.
                    PopupManager2.nextCheckTime = System.currentTimeMillis() + 10L * 60L * 1000L;
                }
            }

            @Override
            public void fail(NetResult result) {

            }
        };
        NetAction.doPostBackground(url, params, callback);
    }

    /**
     * Safe to call often, because a request is only sent once the current time has reached
     * nextCheckTime.
     */
    public void checkAndFetch() {
        if (System.currentTimeMillis() >= nextCheckTime) {
            fetchPopup();
        }
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    private void cacheImage(final PrizeBean prize) {
        if (prize == null) {
            return;
        }
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                Net.HttpRequest httpGet = new Net.HttpRequest("GET");
                httpGet.setUrl(prize.getImgUrl());
                httpGet.setFollowRedirects(true);
                httpGet.setTimeOut(60 * 1000);
                AdManager.netImpl.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        // Non-200 responses, failures and cancellations produce no notification.
                        if (200 == httpResponse.getStatus().getStatusCode()) {
                            InputStream inputStream = null;
                            BufferedSink sink = null;
                            try {
                                inputStream = httpResponse.getResultAsStream();
                                // The file name is a name-based UUID of the URL bytes with hyphens
                                // removed, so the same URL always maps to the same file. An image
                                // saved earlier is reused without being rewritten.
                                String fileName = (UUID.nameUUIDFromBytes(prize.getImgUrl().getBytes()) + "").replaceAll("-", "");
                                File file = new File(Platform.get().getAppManager().getAbsPath() + "prize" + File.separator + fileName);
                                if (file.exists()) {
                                    prize.setSaveImgPath(file.getAbsolutePath());
                                    setChanged();
                                    notifyObservers(prize);
                                    return;
                                }
                                // Writing to a "_temp" file and then renaming means the final name
                                // only appears once the content is complete, so a half-written
                                // download is never taken for a cached image.
                                File fileTemp = new File(Platform.get().getAppManager().getAbsPath() + "prize" + File.separator + fileName + "_temp");
                                if (!fileTemp.getParentFile().exists()) {
                                    fileTemp.getParentFile().mkdirs();
                                }
                                sink = Okio.buffer(Okio.sink(fileTemp));
                                sink.writeAll(Okio.buffer(Okio.source(inputStream)));
                                sink.flush();
                                // Observers are notified only if the rename succeeds.
                                if (fileTemp.renameTo(file)) {
                                    prize.setSaveImgPath(file.getAbsolutePath());
                                    notifyObservers(prize);
                                }
                                // Nulling the sink after closing it stops the finally block from
                                // closing it a second time.
                                sink.close();
                                sink = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (sink != null) {
                                    try {
                                        sink.close();
                                    } catch (Exception e) {
                                    }
                                }
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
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
