/*
 * Lets a web page on an allowed host record from the microphone through a JavaScript interface.
 * request parses the page's JSON, dispatches on the action and answers by evaluating a callback
 * script on the UI thread; recordPermission and recordStart first check that the WebView's current
 * URL is allowed. startRecord replaces any running Recorder thread, which streams Base64 PCM
 * chunks into the page. Recording ends on recordStop, on close, on a read error, or after ten
 * seconds without recordAlive; lastAlive is shared between the JS thread and the recorder thread.
 * close stops recording and removes the interface.
 */
package com.elrotro.appstore.mhr.ui.h5;

import android.Manifest;
import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elrotro.appstore.mhr.util.UrlUtils;

import org.json.JSONObject;

import java.io.Closeable;
import java.lang.ref.WeakReference;

/**
 * Native side of the web pages' RecordApp recorder: the page calls
 * {@code RecordAppJsBridge.request(json)} with {action, callback, args}; actions are
 * noop, recordPermission, recordStart, recordStop and recordAlive. Answers go back through
 * {@code AppJsBridgeRequest.Call(callback, {status, value|message})}, recorded 16-bit mono PCM
 * through {@code NativeRecordReceivePCM(base64, sampleRate)}.
 */
public class RecordAppJsBridge implements Closeable {
    /**
     * The page sees the bridge under this name, and close removes it by the same name.
     */
    public static final String JS_BRIDGE_NAME = "RecordAppJsBridge";
    /**
     * The page's JS object whose Call method receives every answer.
     */
    public static final String JS_REQUEST_NAME = "AppJsBridgeRequest";

    /** Asks the user for permissions, then runs onGranted or onDenied. */
    public interface PermissionRequester {
        void Request(String[] permissions, Runnable onGranted, Runnable onDenied);
    }

    /** Receives the bridge's log lines. */
    public interface JsLogListener {
        void onJsLogInfo(String message, String data);

        void onJsLogError(String message, String data);
    }

    private final Activity activity;
    /**
     * Held weakly so the bridge does not keep a destroyed WebView alive; each use checks for null
     * and skips when it is gone.
     */
    private final WeakReference<WebView> webViewRef;
    private final PermissionRequester permissionRequester;
    private final JsLogListener logListener;

    /**
     * Swapped under the bridge's lock by startRecord and stopRecord; volatile so reads on other
     * threads see the latest Recorder.
     */
    private volatile Recorder recorder;
    /**
     * Written on the JavaScript interface thread and read by the Recorder thread; volatile makes
     * each new time visible there.
     */
    private volatile long lastAlive;

    public RecordAppJsBridge(Activity activity, WebView webView, PermissionRequester permissionRequester, JsLogListener logListener) {
        this.activity = activity;
        this.webViewRef = new WeakReference<>(webView);
        this.permissionRequester = permissionRequester;
        this.logListener = logListener;
        // Registered in the constructor, so the page can call request as soon as the bridge
        // exists.
        webView.addJavascriptInterface(this, JS_BRIDGE_NAME);
    }

    @JavascriptInterface
    public String request(String data) {
        // Declared outside the try so the catch can still answer. If the JSON itself fails to
        // parse, it stays "", and call sends nothing.
        String callback = "";
        try {
            JSONObject json = new JSONObject(data);
            String action = json.optString("action");
            callback = json.optString("callback");
            JSONObject args = json.optJSONObject("args");
            // Missing args are treated as an empty object, so the optInt lookups fall back to
            // their defaults.
            if (args == null) {
                args = new JSONObject();
            }
            logInfo("request", action);
            final String cb = callback;
            switch (action) {
                case "noop":
                    callOk(cb, "");
                    break;
                case "recordPermission":
                    if (!isPageAllowed()) {
                        callError(cb, "page not allowed");
                        break;
                    }
                    permissionRequester.Request(new String[]{Manifest.permission.RECORD_AUDIO},
                            () -> callOk(cb, 1), () -> callOk(cb, 3));
                    break;
                case "recordStart":
                    if (!isPageAllowed()) {
                        callError(cb, "page not allowed");
                        break;
                    }
                    // A nested "param" object takes precedence over a top-level sampleRate; either
                    // way a missing rate becomes 16000.
                    startRecord(cb, args.optJSONObject("param") != null
                            ? args.optJSONObject("param").optInt("sampleRate", 16000)
                            : args.optInt("sampleRate", 16000));
                    break;
                case "recordAlive":
                    // Refreshes the heartbeat the Recorder checks. The page must send this at
                    // least every ten seconds to keep recording.
                    lastAlive = System.currentTimeMillis();
                    callOk(cb, "");
                    break;
                case "recordStop":
                    stopRecord();
                    callOk(cb, "");
                    break;
                default:
                    callError(cb, "unknown action: " + action);
                    break;
            }
        } catch (Exception e) {
            logError("request", e.getMessage());
            callError(callback, String.valueOf(e.getMessage()));
        }
        return "";
    }

    private boolean isPageAllowed() {
        WebView webView = webViewRef.get();
        if (webView == null) {
            return false;
        }
        // getUrl must run on the UI thread, so it is posted there while this thread waits on the
        // latch. The one-element array carries the URL out of the lambda.
        final String[] url = new String[1];
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        webView.post(() -> {
            url[0] = webView.getUrl();
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Being interrupted while waiting counts as not allowed.
            return false;
        }
        return UrlUtils.isDomainAllowed(url[0]);
    }

    /**
     * Synchronized with stopRecord, so two concurrent starts cannot both leave a running thread.
     */
    private synchronized void startRecord(String callback, int sampleRate) {
        // Stops any previous recording first, so at most one Recorder is current.
        stopRecord();
        try {
            Recorder r = new Recorder(sampleRate);
            recorder = r;
            // Reset before the thread starts, so the ten-second check does not fire at once on a
            // stale time.
            lastAlive = System.currentTimeMillis();
            r.start();
            callOk(callback, "");
        } catch (Exception e) {
            logError("recordStart", e.getMessage());
            callError(callback, String.valueOf(e.getMessage()));
        }
    }

    private synchronized void stopRecord() {
        Recorder r = recorder;
        // Cleared first, then the thread is only signalled. It ends at its next loop check without
        // being joined, so its AudioRecord may still be releasing when this returns.
        recorder = null;
        if (r != null) {
            r.stopRecording();
        }
    }

    private void callOk(String callback, Object value) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", "success");
            json.put("value", value);
            call(callback, json);
        } catch (Exception e) {
            logError("callOk", e.getMessage());
        }
    }

    private void callError(String callback, String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", "error");
            json.put("message", message);
            call(callback, json);
        } catch (Exception e) {
            logError("callError", e.getMessage());
        }
    }

    private void call(String callback, JSONObject json) {
        // An empty callback means the page wants no answer.
        if (callback == null || callback.length() == 0) {
            return;
        }
        // The window.top.X&& guard skips the call when the page has not defined the object,
        // instead of raising a JS error. JSONObject.quote turns the callback name into a JS string
        // literal.
        evaluate(String.format("window.top.%s&&%s.Call(%s,%s)", JS_REQUEST_NAME, JS_REQUEST_NAME,
                JSONObject.quote(callback), json.toString()));
    }

    private void evaluate(String js) {
        WebView webView = webViewRef.get();
        if (webView != null && activity != null) {
            // evaluateJavascript must be called on the UI thread, so the call is posted through
            // the activity.
            activity.runOnUiThread(() -> webView.evaluateJavascript(js, null));
        }
    }

    private void logInfo(String message, String data) {
        if (logListener != null) {
            logListener.onJsLogInfo(message, data);
        }
    }

    private void logError(String message, String data) {
        if (logListener != null) {
            logListener.onJsLogError(message, data);
        }
    }

    @Override
    public void close() {
        stopRecord();
        WebView webView = webViewRef.get();
        if (webView != null) {
            webView.removeJavascriptInterface(JS_BRIDGE_NAME);
        }
    }

    /** Reads the microphone and hands the PCM to the page; stops when the page stops sending recordAlive. */
    private class Recorder extends Thread {
        private final int sampleRate;
        /**
         * Volatile because stopRecording runs on another thread and the loop must see the change.
         */
        private volatile boolean running = true;

        Recorder(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        void stopRecording() {
            running = false;
        }

        @Override
        public void run() {
            // The buffer is at least the platform minimum and at least sampleRate / 5 * 2 bytes.
            // At 16000 Hz with 16-bit mono that is 6400 bytes, or 3200 samples: a fifth of a
            // second per chunk.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5 * 2);
            AudioRecord audioRecord = null;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                audioRecord.startRecording();
                byte[] buffer = new byte[bufferSize];
                while (running) {
                    // More than 10000 ms since the last recordAlive ends the loop.
                    if (System.currentTimeMillis() - lastAlive > 10000) {
                        logError("record", "no recordAlive from the page, stopped");
                        break;
                    }
                    // A blocking read; n is the number of bytes filled.
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        // Encodes only the n bytes read, so a short read does not resend the old
                        // tail of the buffer.
                        String pcm = Base64.encodeToString(buffer, 0, n, Base64.NO_WRAP);
                        evaluate(String.format("window.top.NativeRecordReceivePCM&&NativeRecordReceivePCM(\"%s\",%d)", pcm, sampleRate));
                    } else if (n < 0) {
                        logError("record", "read error " + n);
                        break;
                    }
                }
            } catch (Exception e) {
                logError("record", e.getMessage());
            } finally {
                if (audioRecord != null) {
                    try {
                        // stop can throw when recording never started. The exception is ignored so
                        // that release still runs.
                        audioRecord.stop();
                    } catch (Exception ignored) {
                    }
                    audioRecord.release();
                }
            }
        }
    }
}
