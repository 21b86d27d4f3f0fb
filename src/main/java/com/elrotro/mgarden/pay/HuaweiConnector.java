/*
 * Manages one HMS API client for a BaseActivity and runs tasks that callers supply when the client
 * connects or fails. whenConnected stores a task and starts or reuses the connection, and
 * onConnected runs that task. onConnectionFailed hands a resolvable error to the HMS resolution
 * flow; otherwise it broadcasts a payment error, runs the failure task and shows a toast on the
 * main thread. The constructor also fills a static public-key string once, from the app's manifest
 * meta-data. release disconnects the client and drops the activity and both tasks.
 */
package com.elrotro.mgarden.pay;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.utils.ToastUtils;

public class HuaweiConnector implements
        HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    public static final int REQUEST_CODE_RESOLVE = 4001;
    /**
     * Request code passed to resolveError, so the activity's result handling can recognize the
     * returned resolution.
     */
    public static final int REQUEST_CODE_ERROR = 5001;

    BaseActivity activity;
    HuaweiApiClient apiClient;

    public HuaweiConnector(BaseActivity activity) {
        this.activity = activity;

        apiClient = new HuaweiApiClient.Builder(activity.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        try {
            // The key is loaded only while the static value is empty, so later connectors reuse
            // it. The manifest entry wins, and the built-in string is used only when that entry is
            // absent.
            if (TextUtils.isEmpty(huaweiPublicKey)) {
                huaweiPublicKey = MGardenApplication.instance.getPackageManager()
                        .getApplicationInfo(
                                MGardenApplication.instance.getPackageName(),
                                PackageManager.GET_META_DATA
                        )
                        .metaData
                        .getString(
                                "HUA_WEI_PAY_RSA_KEY_PUBLIC",
                                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgff35+B3T+LxwPbHCMWSQBUYnEv0uycMurbcRtc085AaSbSxiCVAsAzaOPJeydTd5FUaV3hgzVAF0Yf6wQrZ0ZotlteExoXDRrrgJkmrKSGz8dn0hlqTbwKRg4bqZVUOkuIh1Qrxxbi2uUQaTijgsbARjDNt7wVt/cXYmrjvrtTLymjH+p9pET0w95etroQhfN23kb3AhjM/5LACcUZY+Dfvf4mpFD0hu4Q0ojjaoK2dviM5fSif+CWN7alArA7jcub3a//eTUEs5eKLlNNz4gWG8h2IrSnkvwAwnsKDjDzNc5sqsYWABOR8X/arf3hQ9s93+j+QvyMjVhkJ6GhzzwIDAQAB"
                        );
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the client is already connected, the pending task runs at once, because no new
     * onConnected callback will arrive. If a connection is in progress, this does nothing and the
     * coming callback runs the task. Otherwise it starts a connection, which ends in onConnected
     * or onConnectionFailed.
     */
    public void connect() {
        if (apiClient.isConnected()) {
            if (onConnectedTask != null) {
                onConnectedTask.run();
            }
        } else if (!apiClient.isConnecting()) {
            apiClient.connect(activity);
        }
    }

    public void release() {
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            apiClient.disconnect();
        }

        if (activity != null) {
            activity = null;
        }

        onFailedTask = null;
        onConnectedTask = null;
    }

    @Override
    public void onConnected() {
        if (onConnectedTask != null) {
            onConnectedTask.run();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects only for suspend causes 1, 2 and 3; any other cause leaves the client
        // disconnected.
        if (cause == 1 ||
                cause == 2 ||
                cause == 3) {
            connect();
        }
    }

    boolean resolvingError = false;// 是否正在解决错误
    /**
     * Set after a failure that cannot be resolved, so a failure task registered later in
     * whenConnectFailed still runs immediately.
     */
    boolean connectFailed;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        HuaweiApiAvailability hmsApi = HuaweiApiAvailability.getInstance();
        // Resolvable errors go to the HMS resolution screen, so neither the error broadcast nor
        // the failure task runs on this branch.
        if (hmsApi.isUserResolvableError(connectionResult.getErrorCode())) {
            resolvingError = true;
            hmsApi.resolveError(activity, connectionResult.getErrorCode(), REQUEST_CODE_ERROR);
        } else {
            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
            connectFailed = true;

            if (onFailedTask != null) {
                onFailedTask.run();
            }

            // Posted through the main-thread handler, so the toast is shown on the UI thread
            // whichever thread delivers this callback.
            mainHandler.post(() -> reportConnectFailure());
        }
    }

    private static void reportConnectFailure() {
        ToastUtils.showToast("连接华为服务失败！！ ");
    }

    Runnable onConnectedTask;

    /**
     * Replaces any earlier task instead of queueing it, so only the latest task runs when the
     * client connects.
     */
    public void whenConnected(Runnable onConnectedTask) {
        this.onConnectedTask = onConnectedTask;

        connect();
    }

    Runnable onFailedTask;

    /**
     * Does not start a connection. If a failure has already happened, the task runs right away;
     * otherwise it waits for onConnectionFailed.
     */
    public void whenConnectFailed(Runnable onFailedTask) {
        this.onFailedTask = onFailedTask;
        if (connectFailed && onFailedTask != null) {
            onFailedTask.run();
        }
    }

    static String huaweiPublicKey;
    /**
     * A static handler bound to the main looper, shared by every connector for posting UI work.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
}
