/*
 * Sends the game's server requests through a shared OkHttp client and fetches files through a
 * second, smaller client. Every address goes through toUrl, which reads the mgarden.apiBaseUrl
 * system property on each call and rebuilds urlPrefix from it. Form posts and GETs run through
 * request, which shows a Callback's wait overlay and parses the JSON body into the bean type that
 * getResultType finds. It then hands the outcome back, by default posted to the render thread
 * through postRunnable. A logged-out result can trigger signOut, and downloads stream into a .part
 * file that is renamed onto the target only when the transfer ends without a cancel.
 */
package com.elrotro.mgarden.utils.netutils;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The game's calls to the app server: form posts and gets answered with JSON (parsed into the
 * {@link NetResult} bean a {@link Callback} names), and file downloads.
 * <p>
 * The server address is {@link #urlPrefix}; the system property {@code mgarden.apiBaseUrl} sets it
 * (then absolute URLs that the code names are sent to that address too, keeping their path).
 */
public class NetAction {

    /**
     * Fallback server address, used when the system property is missing or empty; toUrl also
     * compares urlPrefix against it.
     */
    public static final String DEFAULT_URL_PREFIX = "https://www.courses.example:443/";

    /** Base address of the server API, ends with '/'. */
    public static String urlPrefix = initUrlPrefix();

    /**
     * The API client uses this pool, which keeps up to 5 idle connections for 60 seconds each, so
     * repeated calls reuse sockets.
     */
    public static ConnectionPool connectionPool = new ConnectionPool(5, 60, TimeUnit.SECONDS);
    /**
     * API client: its dispatcher runs calls on a fixed pool with one thread per available
     * processor, at least one. Connecting waits up to 15 s and each read up to 30 s.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors(), 1))))
            .connectionPool(connectionPool)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * File downloads use this separate client, with its own 2-connection pool and 2 threads, so
     * transfers queue apart from API calls. It sets no timeouts, so OkHttp's builder defaults
     * apply.
     */
    public static OkHttpClient downloadHttpClient = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(2, 60, TimeUnit.SECONDS))
            .dispatcher(new Dispatcher(Executors.newFixedThreadPool(2)))
            .build();

    private static String initUrlPrefix() {
        String base = System.getProperty("mgarden.apiBaseUrl");
        if (base == null || base.length() == 0) {
            return DEFAULT_URL_PREFIX;
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * True when the property holds a non-empty value; it is read fresh on each call, so a property
     * set after class load is still seen.
     */
    private static boolean overridden() {
        String base = System.getProperty("mgarden.apiBaseUrl");
        return base != null && base.length() != 0;
    }

    public static String getUrlPrefix() {
        return urlPrefix;
    }

    /** The full address of an API path (or of an absolute URL, re-rooted when the base address is set). */
    public static String toUrl(String url) {
        if (overridden()) {
            urlPrefix = initUrlPrefix(); // the setting counts from when it is set, not only from the class's start
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (overridden()) {
                HttpUrl parsed = HttpUrl.parse(url);
                if (parsed != null) {
                    String path = parsed.encodedPath();
                    String query = parsed.encodedQuery();
                    // encodedPath always begins with '/', which substring(1) drops because
                    // urlPrefix already ends with one.
                    return urlPrefix + path.substring(1) + (query != null ? "?" + query : "");
                }
            }
            // Also reached when HttpUrl cannot parse the string, so the caller gets it unchanged.
            return url;
        }
        String prefix = overridden() && DEFAULT_URL_PREFIX.equals(urlPrefix) ? initUrlPrefix() : urlPrefix;
        // One leading '/' is dropped, so "/user/info" and "user/info" both give the prefix
        // followed by "user/info".
        return prefix + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** Runs a task on the game's render thread (at once when there is no running game). */
    public static void postRunnable(Runnable runnable) {
        // Without a running libGDX application (tests, tools), the task runs at once on the
        // caller's thread, so callbacks still fire.
        if (Gdx.app != null) {
            Gdx.app.postRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    public static void log(String tag, String message) {
        // Falls back to standard output when no application is running.
        if (Gdx.app != null) {
            Gdx.app.log(tag, message);
        } else {
            System.out.println(tag + ": " + message);
        }
    }

    /**
     * Builds the form every post sends: the four device fields from the platform first, then the
     * caller's entries in the map's iteration order.
     */
    private static FormBody.Builder commonForm(Map<String, ?> map) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // If a platform call throws, the fields added before it stay in the form and the rest are
        // skipped; the request is still sent.
        try {
            formBuilder.add("deviceType", Platform.get().getAppManager().deviceType());
            formBuilder.add("app_pkg_name", Platform.get().getAppManager().getPackageName());
            formBuilder.add("app_channel", Platform.get().getAppManager().getChannel());
            formBuilder.add("client_version", Platform.get().getAppManager().versionCode() + "");
        } catch (Exception e) {
            // no platform yet (tests, desktop): the request goes without the device fields
        }
        if (map != null) {
            for (String key : map.keySet()) {
                Object value = map.get(key);
                // Null values are sent as an empty string and other values through String.valueOf,
                // so the Integer 3 becomes "3".
                formBuilder.add(key, value == null ? "" : String.valueOf(value));
            }
        }
        return formBuilder;
    }

    /** Posts a form; the answer goes to the callback on the render thread. Result -1 (logged out) signs out. */
    public static <T extends NetResult> Call doPost(final String url, Map<String, ?> map, final Callback<T> callback) {
        // relogin is true here, so a logout result clears the stored login through signOut before
        // fail is called.
        return request(url, new Request.Builder().url(toUrl(url)).post(commonForm(map).build()).build(), callback, true);
    }

    /** Like {@link #doPost}, but a result of -1 only counts as failed. */
    public static <T extends NetResult> Call doPostBackground(final String url, Map<String, ?> map, final Callback<T> callback) {
        // relogin is false, so the stored token is left alone and the callback only sees the
        // logout result through fail.
        return request(url, new Request.Builder().url(toUrl(url)).post(commonForm(map).build()).build(), callback, false);
    }

    /** A GET with the parameters in the query. */
    public static <T extends NetResult> Call doGetBackground(final String url, Map<String, ?> map, final Callback<T> callback) {
        HttpUrl httpUrl = HttpUrl.parse(toUrl(url));
        // An unparsable address fails at once on the calling thread, with no wait overlay and no
        // render-thread delivery, and null is returned instead of a Call.
        if (httpUrl == null) {
            callback.failed(new IOException("bad url " + url));
            return null;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (map != null) {
            for (String key : map.keySet()) {
                Object value = map.get(key);
                // addQueryParameter encodes each key and value; a null value becomes an empty
                // parameter such as "k=".
                builder.addQueryParameter(key, value == null ? "" : String.valueOf(value));
            }
        }
        return request(url, new Request.Builder().url(builder.build()).get().build(), callback, false);
    }

    /** Posts a form and hands the raw answer to an OkHttp callback (on OkHttp's thread). */
    public static Call doPost(final String url, Map<String, ?> map, okhttp3.Callback callback) {
        // Bypasses request, so there is no wait overlay, logging or JSON parsing. The OkHttp
        // callback runs on the dispatcher thread and receives the Response to handle and close
        // itself.
        Call call = client.newCall(new Request.Builder().url(toUrl(url)).post(commonForm(map).build()).build());
        call.enqueue(callback);
        return call;
    }

    /**
     * Shared path of the typed calls. It shows the wait overlay, enqueues on client and routes
     * every outcome through callback.deliver, so unwait and the result handler run together, on
     * the render thread unless the callback chose otherwise. The Call is returned so callers can
     * cancel it, and a cancel is reported through cancelled rather than failed.
     */
    private static <T extends NetResult> Call request(final String url, final Request request, final Callback<T> callback, final boolean relogin) {
        callback.showWait();
        log("NetAction", request.method() + " " + request.url());
        Call httpCall = client.newCall(request);
        httpCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                callback.deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.unwait();
                        // Cancelling a Call makes OkHttp report a failure; isCanceled tells that
                        // apart from a real network error.
                        if (call.isCanceled()) {
                            callback.cancelled();
                        } else {
                            callback.failed(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String resp;
                // The body is read fully into a string before the response is closed in finally,
                // so the connection is released whatever happens next.
                try {
                    ResponseBody body = response.body();
                    resp = body != null ? body.string() : null;
                } catch (IOException e) {
                    // A read error is handled like a network failure, including the cancel check.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                // A non-2xx status, a missing body or an empty body is reported through failed,
                // with the HTTP status code in the exception message.
                if (!response.isSuccessful() || resp == null || resp.length() == 0) {
                    callback.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.unwait();
                            callback.failed(new IOException("网络异常：" + response.code()));
                        }
                    });
                    return;
                }
                log("NetAction", url + " => " + resp);
                try {
                    // fastjson parses into the type the callback's subclass names, so a
                    // Callback<ShareResult> gets a ShareResult and the cast to T below matches.
                    final NetResult result = JSON.parseObject(resp, callback.getResultType());
                    callback.deliver(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            callback.unwait();
                            // Only the success code reaches success. The logout code and any
                            // unknown code go to fail, and the error code goes to error, whose
                            // default also ends in fail.
                            switch (result.getResult()) {
                                case NetResult.success:
                                    callback.success((T) result);
                                    break;
                                case NetResult.logout:
                                    if (relogin) {
                                        signOut();
                                    }
                                    callback.fail(result);
                                    break;
                                case NetResult.error:
                                    callback.error(result);
                                    break;
                                default:
                                    callback.fail(result);
                                    break;
                            }
                        }
                    });
                } catch (final Exception e) {
                    callback.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.unwait();
                            callback.failed(e);
                        }
                    });
                }
            }
        });
        return httpCall;
    }

    /** The server says the login is gone: forget the token; the stage's logout check leads to the login. */
    static void signOut() {
        // Removes token and password from user preferences and flushes them at once, before any UI
        // reaction is scheduled.
        try {
            Preferences prefs = PreferenceStore.getUserPreferences();
            prefs.remove("token");
            prefs.remove("password");
            prefs.flush();
            // The stage work is posted because signOut runs inside the delivered answer, which is
            // off the render thread when a callback delivers directly.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    LoginGame game = LoginGame.getInstance();
                    // With no game or no current stage, the preferences are still cleared but no
                    // logout check is scheduled.
                    BaseStage current = game != null ? game.getCurrentStage() : null;
                    if (current != null) {
                        current.scheduleLogoutCheck();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure is only logged, so the caller's fail still runs after a preference
            // error.
            log("NetAction", "sign out: " + e);
        }
    }

    // ---------------------------------------------------------------- downloads

    /** Downloads a file (to a part file, renamed when complete). */
    public static Call download(String url, final File file, final DownloadingListener listener) {
        // Starts over: an existing part file for this target is deleted before the request.
        return startDownload(url, file, listener, false);
    }

    /** Downloads a file, resuming a part file left by an earlier try (HTTP Range). */
    public static Call downloadRange(String url, final File file, final DownloadingListener listener) {
        return startDownload(url, file, listener, true);
    }

    /** {@link #downloadRange(String, File, DownloadingListener)} that fills in a download record (result, error, time). */
    public static Call downloadRange(String url, final File file, final DownloadingListener listener, final DownloadResult record) {
        // Without a record, this is the plain resuming download.
        if (record == null) {
            return downloadRange(url, file, listener);
        }
        // Time is measured from this call, so timeCount includes any wait for a free download
        // thread as well as the transfer.
        final long start = System.currentTimeMillis();
        return downloadRange(url, file, new DownloadingListener() {
            @Override
            public void success(Call call, File f) {
                record.setResult(true);
                record.setTimeCount(System.currentTimeMillis() - start);
                log("NetAction", record.toString());
                listener.success(call, f);
            }

            @Override
            public void fail(Call call, String message) {
                record.setResult(false);
                record.setErrorMsg(message);
                record.setTimeCount(System.currentTimeMillis() - start);
                log("NetAction", record.toString());
                listener.fail(call, message);
            }

            @Override
            public void cancelled(Call call) {
                // A cancel sets the result and message but leaves timeCount unchanged.
                record.setResult(false);
                record.setErrorMsg("cancelled");
                listener.cancelled(call);
            }

            @Override
            public void onDownloading(Call call, float progress, long totalSize) {
                // Progress passes straight through; the record changes only at the end.
                listener.onDownloading(call, progress, totalSize);
            }
        });
    }

    /**
     * Downloads into file + ".part" and reports through the listener on a download-client thread.
     * With resume, an existing part file's length becomes the Range offset, so a 4000-byte part
     * file gives "Range: bytes=4000-". Without resume, any part file is deleted first.
     */
    private static Call startDownload(String url, final File file, final DownloadingListener listener, final boolean resume) {
        final File part = new File(file.getPath() + ".part");
        final long offset = resume && part.exists() ? part.length() : 0;
        if (!resume && part.exists()) {
            part.delete();
        }
        Request.Builder builder = new Request.Builder().url(toUrl(url));
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        Call call = downloadHttpClient.newCall(builder.build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    listener.cancelled(call);
                } else {
                    listener.fail(call, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        listener.fail(call, response.code() + ":" + response.message());
                        return;
                    }
                    // Bytes are appended only when the server answered 206. A plain 200 to a Range
                    // request carries the whole file, so the part file is rewritten from the
                    // start.
                    boolean append = offset > 0 && response.code() == 206;
                    long length = response.body().contentLength();
                    // The total is -1 when the server gives no length. For a 206 it is the offset
                    // plus the remaining length, for example 4000 + 6000 = 10000, so progress
                    // starts near 0.4.
                    long total = length < 0 ? -1 : (append ? offset + length : length);
                    // The part file's directory is created if missing, so FileOutputStream can
                    // open the file.
                    File parent = part.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream is = new BufferedInputStream(response.body().byteStream());
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(part, append));
                    long done = append ? offset : 0;
                    // lastReport starts at 0, so the first chunk reports at once. After that,
                    // progress is sent only when more than 30 ms have passed, and never while the
                    // total is unknown.
                    long lastReport = 0;
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = is.read(buffer)) != -1) {
                            // A cancelled call stops the loop at the next chunk; the streams are
                            // still closed in finally.
                            if (call.isCanceled()) {
                                break;
                            }
                            os.write(buffer, 0, read);
                            done += read;
                            if (total > 0 && System.currentTimeMillis() - lastReport > 30) {
                                lastReport = System.currentTimeMillis();
                                listener.onDownloading(call, 1f * done / total, total);
                            }
                        }
                        os.flush();
                    } finally {
                        os.close();
                        is.close();
                    }
                    if (call.isCanceled()) {
                        // On cancel, a resumable part file is kept for the next downloadRange, and
                        // a plain one is deleted.
                        if (!resume) {
                            part.delete();
                        }
                        listener.cancelled(call);
                        return;
                    }
                    // A final report at 1.0 is always sent, using the counted bytes as the size
                    // when the total was unknown.
                    listener.onDownloading(call, 1f, total > 0 ? total : done);
                    // The old target is deleted first so the rename does not meet an existing
                    // file.
                    if (file.exists()) {
                        file.delete();
                    }
                    // A failed rename leaves the complete data in the part file and reports fail.
                    if (!part.renameTo(file)) {
                        listener.fail(call, "rename failed: " + file);
                        return;
                    }
                    listener.success(call, file);
                } catch (Exception e) {
                    // Errors while writing are reported as cancelled if the call was cancelled,
                    // else as fail with the exception's text; the part file stays.
                    if (call.isCanceled()) {
                        listener.cancelled(call);
                    } else {
                        listener.fail(call, e.toString());
                    }
                } finally {
                    // Closing the response releases the connection on every path, including the
                    // early returns.
                    response.close();
                }
            }
        });
        return call;
    }

    // ---------------------------------------------------------------- callbacks

    /** Answer of a server call; the type argument is the bean the JSON answer is parsed into. */
    public static abstract class Callback<T extends NetResult> {
        /**
         * True by default, so every outcome is posted to the render thread; false runs the
         * handlers on the OkHttp thread.
         */
        private boolean onUiThread = true;
        /**
         * Optional overlay shown during the call. Its user object must be the Group to add it to,
         * or it is never shown.
         */
        private Actor wait;

        public Callback() {
        }

        /** @param wait a loading overlay (its user object is the group it is shown in), removed on the answer */
        public Callback(Actor wait) {
            this.wait = wait;
        }

        public Callback(boolean onUiThread) {
            this.onUiThread = onUiThread;
        }

        /**
         * Called with the parsed bean only when its result code equals NetResult.success.
         */
        public abstract void success(T result);

        /**
         * Called when the Call was cancelled; fail and failed are not called in that case.
         */
        public void cancelled() {
        }

        /** The server answered with a result other than success. */
        public void fail(NetResult result) {
        }

        public void error(NetResult result) {
            // The default passes the error result to fail, so overriding fail covers both cases.
            fail(result);
        }

        /** No answer (network or parse error). */
        public void failed(Throwable t) {
            // Builds a NetResult with the fail code and a fixed network error message and passes
            // it to fail, so callbacks that only override fail also see network errors.
            NetResult result = new NetResult();
            result.setResult(NetResult.fail);
            result.setDescription("网络错误，请检查设备是否联网");
            fail(result);
        }

        public Actor getWait() {
            return wait;
        }

        void showWait() {
            // Adds the overlay only when it has no parent yet. The add is posted to the render
            // thread ahead of the delivered answer that removes it.
            if (wait != null && wait.getUserObject() instanceof Group && wait.getParent() == null) {
                final Group parent = (Group) wait.getUserObject();
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        parent.addActor(wait);
                    }
                });
            }
        }

        public void unwait() {
            if (wait != null) {
                // Detaches the overlay from its parent; when it was never added there is no parent
                // and nothing changes.
                wait.remove();
            }
        }

        void deliver(Runnable runnable) {
            // Posts to the render thread, or runs at once on the calling thread when onUiThread is
            // false.
            if (onUiThread) {
                postRunnable(runnable);
            } else {
                runnable.run();
            }
        }

        /**
         * The bean type named by the subclass' type argument; for a raw subclass, the one NetResult subclass
         * that its methods take; NetResult otherwise.
         */
        Type getResultType() {
            // Walks up from the concrete class until it meets a superclass declared as
            // Callback<X>. For new Callback<ShareResult>() {...}, the first step already yields
            // ShareResult.
            Class<?> c = getClass();
            while (c != null && c != Callback.class) {
                Type type = c.getGenericSuperclass();
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Callback.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    // A type variable, as in class Base<T extends NetResult> extends Callback<T>,
                    // cannot be resolved here, so the search stops and falls back to the method
                    // scan.
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                    break;
                }
                c = c.getSuperclass();
            }
            // a raw callback: the bean its own handler takes (e.g. handleLockInfo(ClazzLockInfoResult))
            Class<?> bean = NetResult.class;
            // Scans only the methods declared on the concrete class for single-parameter ones
            // taking a NetResult subclass. One such type is used; two different types, or none,
            // give NetResult.
            for (java.lang.reflect.Method m : getClass().getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (params.length == 1 && params[0] != NetResult.class && NetResult.class.isAssignableFrom(params[0])) {
                    if (bean != NetResult.class && bean != params[0]) {
                        return NetResult.class;
                    }
                    bean = params[0];
                }
            }
            return bean;
        }
    }

    /** Progress of a download; called on the download thread. */
    public static abstract class DownloadingListener {
        /**
         * Called once with the target file after the part file was renamed onto it.
         */
        public abstract void success(Call call, File file);

        public void fail(Call call, String message) {
        }

        public void cancelled(Call call) {
        }

        /**
         * Receives the fraction done, ending at exactly 1. The three-argument form forwards here
         * by default, so overriding either one receives progress.
         */
        public void onDownloading(Call call, float progress) {
        }

        public void onDownloading(Call call, float progress, long totalSize) {
            onDownloading(call, progress);
        }
    }

    /** A download listener that is told the total size as well. */
    public static abstract class DownloadingListener2 extends DownloadingListener {
    }
}
