/*
 * Wraps OkHttp for the game: one client sends form-encoded POST requests to a configurable base
 * URL and turns JSON replies into NetResult objects, and a second, single-threaded client streams
 * downloads into files. Each post refreshes the base URL, shows an optional waiting actor, adds
 * fixed device and app fields to the form, then enqueues. The body is read and parsed on an OkHttp
 * thread, but every post outcome is handed to the libGDX render thread with Gdx.app.postRunnable,
 * where unwait runs before the ResultCallback2 method. Downloads report through DownloadCallback
 * directly on the download thread.
 */
package com.elrotro.mgarden.utils.netutils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.login.LoginStage;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.platform.AppPaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NetHelper {
    /**
     * Prefix for every post path. initBaseUrl overwrites it from the app info only on Android, so
     * other platforms keep this default; it is also read on OkHttp threads for logging.
     */
    public static String baseUrl = "http://10.0.1.26/";

    /**
     * Keeps at most 5 idle connections, each for up to 60 seconds; the post client uses it, and it
     * is public so it can be shared.
     */
    public static ConnectionPool connectionPool = new ConnectionPool(5, 60, TimeUnit.SECONDS);
    /**
     * Callback threads come from a fixed pool sized to the processor count, with a floor of one
     * thread.
     */
    static OkHttpClient client = new OkHttpClient.Builder().dispatcher(new Dispatcher(Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors(), 1)))).connectionPool(connectionPool).build();
    /**
     * Downloads get their own one-thread dispatcher and one-connection pool, so queued downloads
     * run one after another and never take threads from posts.
     */
    static OkHttpClient downloadClient = new OkHttpClient.Builder().connectionPool(new ConnectionPool(1,60, TimeUnit.SECONDS)).dispatcher(new Dispatcher(Executors.newFixedThreadPool(1))).build();


    /**
     * Returns the Call so the caller can cancel it. Every DownloadCallback method runs on the
     * download thread, not the render thread, so callers that touch the scene must post the work
     * themselves.
     */
    public static Call downloadFile(String url, final File file, final DownloadCallback callback) {
        Request request = new Request.Builder().get().url(url).build();
        Call call = downloadClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // A transport failure, including a cancel before the body arrives, removes any
                // partial file; the finally still reports the outcome if delete throws, choosing
                // onCancelled when the call was cancelled.
                try {
                    file.delete();
                } finally {
                    if (call.isCanceled())
                        callback.onCancelled();
                    else
                        callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // A non-2xx reply leaves the file untouched and reports code and reason, e.g.
                // "404:Not Found".
                if (!response.isSuccessful()) {
                    callback.onFailed(response.code() + ":" + response.message());
                } else {
                    InputStream is = new BufferedInputStream(response.body().byteStream());
                    OutputStream os = null;
                    long total_size = 0;
                    try {
                        // A missing header makes parseLong(null) throw, so the size falls back to
                        // the bytes readable without blocking; that can be 0, which turns off the
                        // in-loop progress reports.
                        total_size = Long.parseLong(response.header("Content-Length"));
                    } catch (Exception e) {
                        total_size = is.available();
                    }
                    try {
                        // Parent directories are made only when the file is absent; an existing
                        // file is truncated by FileOutputStream.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        os = new BufferedOutputStream(new FileOutputStream(file));
                        byte[] bytes = new byte[2048];
                        int read = 0;
                        long add_size = 0, current_time = 0;
                        while ((read = is.read(bytes)) != -1) {
                            os.write(bytes, 0, read);
                            add_size += read;
                            // Progress is throttled to about one call per 18 ms; since
                            // current_time starts at 0 the first chunk always reports. Example:
                            // total 10000, after one 2048-byte chunk progress is 0.2048.
                            if (total_size > 0) {
                                if (System.currentTimeMillis() - current_time > 18) {
                                    callback.onProgress(1f * add_size / total_size);
                                    current_time = System.currentTimeMillis();
                                }
                            }
                        }
                        os.flush();
                        // Reported even when the total size was unknown, so listeners always see
                        // completion before the final callback.
                        callback.onProgress(1f);
                        // A cancel during reading normally surfaces as an exception in the catch
                        // below; this check covers a cancel that lands after the last read, and
                        // deletes the finished file.
                        if (call.isCanceled()) {
                            file.delete();
                            callback.onCancelled();
                        } else {
                            callback.onDownloaded(file);
                        }
                    } catch (Exception e) {
                        file.delete();
                        callback.onFailed(e.toString());
                    } finally {
                        // Both streams are closed quietly; closing the input also releases the
                        // response body.
                        if (os != null) {
                            try {
                                os.close();
                            } catch (Exception e) {
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
        return call;
    }

    /**
     * Runs at the start of each post, so a base URL changed in the Android app info takes effect
     * on the next request.
     */
    public static void initBaseUrl() {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            baseUrl = AppPaths.getInstance().getAppInfo().getBaseUrl();
        }
    }

    /**
     * The callback must be a subclass that fixes T, e.g. new ResultCallback2<SomeResult>() {...};
     * the parser reads T from its generic superclass. Without it the ParameterizedType cast throws
     * inside the parse try, and the caller gets failed instead of a result.
     */
    public static <T extends NetResult> void doPost(final String url, Map<String, ?> map, final ResultCallback2<T> callback) {
        initBaseUrl();
        // The wait actor's user object must be the Group that shows it; the actor is added here on
        // the calling thread and removed by unwait on the render thread.
        if (callback.wait != null) {
            ((Group) callback.wait.getUserObject()).addActor(callback.wait);
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        // These fields go with every request. Caller entries are appended after them, so a
        // duplicate key such as "deviceType" is sent twice rather than replacing the fixed value.
        formBuilder.add("deviceType", AppPaths.getInstance().getAppInfo().getDeviceType());
        formBuilder.add("app_pkg_name", AppPaths.getInstance().getAppInfo().getPackageName());
        formBuilder.add("app_channel", AppPaths.getInstance().getAppInfo().getChannel());
        formBuilder.add("client_version", AppPaths.getInstance().getAppInfo().getClientVersion() + "");
        if (map != null) {
            // Values pass through String.valueOf, so a null value is sent as the text "null".
            for (String key : map.keySet())
                formBuilder.add(key, String.valueOf(map.get(key)));
        }
        Gdx.app.log("doPost",baseUrl + url + " " + formBuilder);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.post(formBuilder.build());
        requestBuilder.url(baseUrl + url);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Connection errors and timeouts reach failed with the raw IOException; the
                // default failed drops it and reports a generic code-0 result to fail.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.unwait();
                        callback.failed(e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {

                    final String resp;
                    try {
                        // A body read error is routed through onFailure so the caller sees the
                        // same path as a transport failure.
                        resp = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    Gdx.app.log("onResponse", baseUrl + url + "#####" + resp);
                    // An empty body is treated as a network failure rather than parsed.
                    if (resp == null || resp.length() == 0)
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callback.unwait();
                                callback.failed(new IOException("网络异常"));

                            }
                        });
                    else {
                        try {
                            // fastjson builds an instance of the callback's concrete type
                            // argument, which is why the unchecked cast to T in the success case
                            // holds.
                            final NetResult result = JSON.parseObject(resp, ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    callback.unwait();
                                    // Result codes map as 1 to success, 0 to fail, -1 to a forced
                                    // return to login and -2 to error, which by default forwards
                                    // to fail; any other code only removes the waiting actor.
                                    switch (result.getResult()) {
                                        case 1:
                                            callback.success((T) result);
                                            break;
                                        case 0:
                                            callback.fail(result);
                                            break;
                                        case -1:
                                            //重登录
                                            UserInfo.get().setToken(null);
                                            PreferenceStore.getInstance().userPrefs.remove("token");
                                            PreferenceStore.getInstance().userPrefs.remove("password");
                                            PreferenceStore.getInstance().userPrefs.flush();

                                            // With no login stage yet, one is created, flagged as
                                            // logged in elsewhere and loaded through dataManager,
                                            // which is the fade target; the stage that was showing
                                            // is disposed once the fade finishes.
                                            if(GameApplication.getInstance().resourceLoader==null){
                                                GameApplication.getInstance().resourceLoader=new LoginStage();
                                                GameApplication.getInstance().resourceLoader.setLoggedInElsewhere(true);
                                                GameApplication.getInstance().dataManager.load(GameApplication.getInstance().resourceLoader);
                                                final BaseStage bs=GameApplication.getInstance().getCurrentStage();
                                                SceneTransition.lastSwitchTime=0;
                                                SceneTransition.crossFade(bs, GameApplication.getInstance().dataManager, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        bs.dispose();
                                                    }
                                                });
                                            }else if(GameApplication.getInstance().getCurrentStage()!=GameApplication.getInstance().resourceLoader){//跳转到登录界面
                                                final BaseStage bs=GameApplication.getInstance().getCurrentStage();
                                                GameApplication.getInstance().resourceLoader.setLoggedInElsewhere(true);
                                                SceneTransition.lastSwitchTime=0;
                                                SceneTransition.crossFade(bs, GameApplication.getInstance().resourceLoader, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        bs.dispose();
                                                    }
                                                });
                                            }
                                            break;
                                        case -2:
                                            callback.error(result);
                                            break;
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    callback.unwait();
                                    callback.failed(e);
                                }
                            });
                        }
                    }
                } else {
                    try {
                        Gdx.app.log("onResponse异常", baseUrl + url + "#####" + response.body().string());
                    } catch (IOException ignored) {
                    }
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.unwait();
                            callback.failed(new IOException("网络异常：" + response.code()));
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds, sends and parses exactly like doPost, and callbacks still run on the render thread.
     * The differences: a -1 code goes to fail with no forced login, transport errors are wrapped
     * in a new IOException with a prefixed message, and non-2xx replies report the reason phrase
     * instead of the status code without logging the body.
     */
    public static <T extends NetResult> void doPostBackground(final String url, Map<String, ?> map, final ResultCallback2<T> callback) {
        initBaseUrl();
        if (callback.wait != null) {
            ((Group) callback.wait.getUserObject()).addActor(callback.wait);
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("deviceType", AppPaths.getInstance().getAppInfo().getDeviceType());
        formBuilder.add("app_pkg_name", AppPaths.getInstance().getAppInfo().getPackageName());
        formBuilder.add("app_channel", AppPaths.getInstance().getAppInfo().getChannel());
        formBuilder.add("client_version", AppPaths.getInstance().getAppInfo().getClientVersion() + "");
        if (map != null) {
            for (String key : map.keySet())
                formBuilder.add(key, String.valueOf(map.get(key)));
        }
        Gdx.app.log("doPostBackground",baseUrl + url + " " + formBuilder);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.post(formBuilder.build());
        requestBuilder.url(baseUrl + url);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.unwait();
                        callback.failed(new IOException("网络异常：" + e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {

                    final String resp;
                    try {
                        resp = response.body().string();
                    } catch (IOException e) {
                        // The IOException is passed to onFailure above, which wraps it once more.
                        onFailure(call, e);
                        return;
                    }
                    Gdx.app.log("---onResponse", baseUrl + url + "#####" + resp);
                    if (resp == null || resp.length() == 0)
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callback.unwait();
                                callback.failed(new IOException("网络异常"));

                            }
                        });
                    else {
                        try {
                            final NetResult result = JSON.parseObject(resp, ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    callback.unwait();
                                    switch (result.getResult()) {
                                        case 1:
                                            callback.success((T) result);
                                            break;
                                        case 0:
                                            callback.fail(result);
                                            break;
                                        // Treated like code 0, so the session is left as it is.
                                        case -1:
                                            callback.fail(result);
                                            break;
                                        case -2:
                                            callback.error(result);
                                            break;
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    callback.unwait();
                                    callback.failed(e);
                                }
                            });
                        }
                    }
                } else {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.unwait();
                            callback.failed(new IOException("网络异常：" + response.message()));
                        }
                    });
                }
            }
        });
    }


    /**
     * Subclasses fix T and implement success. fail is the common sink: error and failed both
     * forward to it by default, so overriding fail alone sees every non-success outcome except
     * unknown codes.
     */
    public static abstract class ResultCallback2<T extends NetResult> {
        private boolean onUiThread;
        private Actor wait;

        public ResultCallback2() {
            this(true);
        }

        /**
         * The actor's user object must already be a Group before a post, since the post methods
         * cast it to attach the actor.
         */
        public ResultCallback2(Actor wait) {
            this(true);
            this.wait = wait;
        }

        public ResultCallback2(boolean onUiThread) {
            this.onUiThread = onUiThread;
        }

        public abstract void success(T result);

        public void cancelled() {
        }

        /**
         * Receives code-0 and code-2 results and, through failed, synthetic code-0 results for
         * network errors; does nothing unless overridden.
         */
        public void fail(NetResult result) {

        }

        public void error(NetResult result) {
            fail(result);
        }

        /**
         * The Throwable is discarded and a generic code-0 result goes to fail; override this to
         * see the real cause.
         */
        public void failed(Throwable t) {
            NetResult result = new NetResult();
            result.setResult(0);
            result.setDescription("网络错误，请检查设备是否联网");
            fail(result);
        }

        public Actor getWait() {
            return wait;
        }

        /**
         * Called first in each posted runnable, so the indicator is gone before the result
         * callback runs; does nothing for a callback built without an actor.
         */
        public void unwait() {
            if (wait != null)
                wait.remove();
        }
    }

    /**
     * Only onDownloaded is required. All four methods run on the download thread, and onProgress
     * gets a fraction from 0 to 1.
     */
    public static abstract class DownloadCallback {

        public abstract void onDownloaded(File file);

        public void onFailed(String msg) {
        }

        public void onCancelled() {
        }

        /**
         * @param progress [0-1]
         */
        public void onProgress(float progress) {
        }
    }

}
