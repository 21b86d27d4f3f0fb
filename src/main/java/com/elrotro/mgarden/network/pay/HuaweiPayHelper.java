/*
 * Drives Huawei Mobile Services payment for a BaseActivity through one HuaweiApiClient whose
 * connection events come back to this object. The constructor builds the client and loads the
 * public key used to verify signed payment results. Callers register connected and failure
 * callbacks, which start connecting, and then call pay. A successful pay status opens the payment
 * screen under request code 4001, so the activity must forward onActivityResult to
 * handleActivityResult. That method verifies the signed result, and it also finishes the
 * connection-error resolution started under code 5001. release disconnects and drops the activity
 * and both callbacks.
 */
package com.elrotro.mgarden.network.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.chapter.CourseNotifier;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.web.WebViewActivity;
import com.elrotro.mgarden.utils.DeviceInfo;
import com.elrotro.mgarden.utils.SettingsUtils;
import com.elrotro.mgarden.utils.SignUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ads.UserActionReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class HuaweiPayHelper implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    /**
     * The host used to launch payment and error-resolution screens; release sets it to null, after
     * which the WebViewActivity checks simply fail.
     */
    BaseActivity activity;
    /**
     * Set true when a resolution screen is launched and cleared when its 5001 result arrives.
     */
    boolean resolvingError = false;
    HuaweiApiClient apiClient;
    Runnable connectedCallback;
    Runnable failureCallback;
    /**
     * Set on an unresolvable connection failure, so a failure callback registered later still runs
     * at once.
     */
    boolean connectionFailed;
    /**
     * Static, so it is shared by all instances and replaced each time a helper is constructed.
     */
    static String publicKey;

    static Handler mainHandler = new Handler(Looper.getMainLooper());

    public HuaweiPayHelper(BaseActivity activity) {
        this.activity = activity;
        apiClient = new HuaweiApiClient.Builder(activity.getApplicationContext())
                .addApi(HuaweiPay.PAY_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        try {
            final PackageManager pm = MGardenApplication.instance.getPackageManager();
            // Reads the application's manifest meta-data. The built-in default key is used when
            // the HUA_WEI_PAY_RSA_KEY_PUBLIC entry is absent.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(MGardenApplication.instance.getPackageName(), PackageManager
                    .GET_META_DATA);
            publicKey = applicationInfo.metaData.getString("HUA_WEI_PAY_RSA_KEY_PUBLIC", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgff35+B3T+LxwPbHCMWSQBUYnEv0uycMurbcRtc085AaSbSxiCVAsAzaOPJeydTd5FUaV3hgzVAF0Yf6wQrZ0ZotlteExoXDRrrgJkmrKSGz8dn0hlqTbwKRg4bqZVUOkuIh1Qrxxbi2uUQaTijgsbARjDNt7wVt/cXYmrjvrtTLymjH+p9pET0w95etroQhfN23kb3AhjM/5LACcUZY+Dfvf4mpFD0hu4Q0ojjaoK2dviM5fSif+CWN7alArA7jcub3a//eTUEs5eKLlNNz4gWG8h2IrSnkvwAwnsKDjDzNc5sqsYWABOR8X/arf3hQ9s93+j+QvyMjVhkJ6GhzzwIDAQAB");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the connected callback immediately when connected. Otherwise it starts one connection
     * attempt, skipped if one is already in progress, and onConnected runs the callback later.
     */
    public void ensureConnected() {
        if (apiClient.isConnected()) {
            if (connectedCallback != null)
                connectedCallback.run();
        } else if (!apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    /**
     * 验证签名，并根据结果执行相应逻辑
     *
     * @param requestCode 请求码
     * @param resultCode  请求结果
     * @param data        返回数据
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 4001 matches the request code that pay passes to startResolutionForResult.
        if (4001 == requestCode) {
            // This default is kept when the result is OK but the intent holds no PayResultInfo.
            String result = "Payment failed";
            if (resultCode == Activity.RESULT_OK) {
                PayResultInfo payResult = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(data);
                if (payResult != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("returnCode", payResult.getReturnCode());
                    // Only return code 0 is checked for a signature: the listed fields are turned
                    // into a content string and verified against the payment's sign with
                    // publicKey.
                    if (payResult.getReturnCode() == 0) {
                        params.put("returnCode", payResult.getReturnCode());
                        params.put("userName", payResult.getUserName());
                        params.put("orderID", payResult.getOrderID());
                        params.put("amount", payResult.getAmount());
                        params.put("errMsg", payResult.getErrMsg());
                        params.put("time", payResult.getTime());
                        params.put("requestId", payResult.getRequestId());
                        String content = SignUtils.buildContent(params);
                        boolean verify = SignUtils.verify(content, payResult.getSign(), publicKey);
                        // On a valid signature this reports the payment action, notifies course
                        // observers, logs an analytics event with the stored goods ID and lets a
                        // WebViewActivity refresh after payment.
                        if (verify) {//判断请求验证结果
                            UserActionReporter.reportAction(UserActionReporter.actionPaySuccess + "");
                            CourseNotifier.getInstance().notifyObservers();

                            HashMap<String, String> event = new HashMap();
                            event.put("goodsID", SettingsUtils.getStringOrDefault(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", ""));
                            event.put("type", "huaweiPay");
                            event.put("channel", DeviceInfo.getUmengChannel(MGardenApplication.instance));
                            MobclickAgent.onEvent(activity, "kernel_pay_event", event);
                            if (activity instanceof WebViewActivity) {
                                ((WebViewActivity) activity).handleReturnFromPay();
                            }
                            result = "支付成功";
                        } else {//验证签名失败
                            if (activity instanceof WebViewActivity) {
                                ((WebViewActivity) activity).handleReturnFromPay();
                            }
                            CourseNotifier.getInstance().notifyObservers();
                            result = "支付成功, 但是验签失败, 客户端服务器核实该请求";
                        }
                    } else {
                        // 30000 yields the cancel message. Any other code is shown with an
                        // explanatory prefix only when DeviceInfo.shouldShowErrorText allows it;
                        // for example, 30002 with the flag off toasts just "30002".
                        result = 30000 == payResult.getReturnCode() ? "取消支付"
                                : DeviceInfo.shouldShowErrorText(MGardenApplication.instance)
                                ? "支付失败，错误码：" + payResult.getReturnCode() : "" + payResult.getReturnCode();
                    }
                }
            } else {
                result = "支付失败";
            }
            ToastUtils.showToast(result);
        } else if (requestCode == 5001) {
            // 连接错误的解决结果
            resolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // A result of 0 retries the connection. Results 13 and 8 toast and run the failure
                // callback. Any other value, or a non-OK resultCode, does nothing more.
                int result = data.getIntExtra("intent.extra.RESULT", 0);
                if (0 == result) {
                    ensureConnected();
                } else if (13 == result) {
                    ToastUtils.showToast("取消操作");
                    if (failureCallback != null)
                        failureCallback.run();
                } else if (8 == result) {
                    ToastUtils.showToast("内部错误，请检查网络状态后重新操作！");
                    if (failureCallback != null)
                        failureCallback.run();
                }
            }
        }
    }

    /**
     * 发起支付请求
     */
    public void pay(PayReq payReq) {
        // The result callback is delivered on the main looper.
        if (apiClient.isConnected()) {
            HuaweiPay.HuaweiPayApi.pay(apiClient, payReq).setResultCallback(Looper.getMainLooper(), new ResultCallback<PayResult>() {
                @Override
                public void onResult(PayResult payResult) {
                    Status status = payResult.getStatus();
                    int statusCode = status.getStatusCode();
                    // Status 0 does not mean paid. It launches the payment screen, and the real
                    // outcome arrives in handleActivityResult under 4001.
                    if (statusCode == 0) {
                        try {
                            status.startResolutionForResult(activity, 4001);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else if (-1 == statusCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserActionReporter.reportAction(UserActionReporter.actionPayFailed + "");
                                ToastUtils.showToast("支付失败");
                            }
                        });
                    } else if (30005 == statusCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserActionReporter.reportAction(UserActionReporter.actionPayFailed + "");
                                ToastUtils.showToast("网络错误");
                            }
                        });
                    } else if (30000 == statusCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserActionReporter.reportAction(UserActionReporter.actionPayCanceled + "");
                                ToastUtils.showToast("支付取消");
                            }
                        });
                    } else if (30002 == statusCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserActionReporter.reportAction(UserActionReporter.actionPayFailed + "");
                                ToastUtils.showToast("支付超时");
                            }
                        });
                    } else if (30099 == statusCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserActionReporter.reportAction(UserActionReporter.actionPayFailed + "");
                                ToastUtils.showToast("支付错误");
                            }
                        });
                    } else if (30001 == statusCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserActionReporter.reportAction(UserActionReporter.actionPayFailed + "");
                                ToastUtils.showToast("支付参数错误");
                            }
                        });
                    } else if (30006 == statusCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserActionReporter.reportAction(UserActionReporter.actionPayFailed + "");
                                ToastUtils.showToast("支付失败，未知错误");
                            }
                        });
                    } else {
                        // Codes not listed above are toasted as the bare number.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserActionReporter.reportAction(UserActionReporter.actionPayFailed + "");
                                ToastUtils.showToast("" + statusCode);
                            }
                        });
                    }
                }
            });
        } else {
            // The payment request is not queued. The caller has to call pay again after the
            // connection succeeds, for example from the connected callback.
            ensureConnected();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("华为服务还未连接成功");
                }
            });
        }
    }

    public void setConnectedCallback(Runnable connectedCallback) {
        this.connectedCallback = connectedCallback;
        // Calling ensureConnected here runs the new callback at once if the client is already
        // connected, or otherwise after onConnected.
        ensureConnected();
    }

    public void release() {
        // Disconnects only a live or pending connection. After this, connecting again calls no
        // callbacks until new ones are set.
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            apiClient.disconnect();
        }
        if (activity != null) {
            activity = null;
        }
        failureCallback = null;
        connectedCallback = null;
    }

    public void setFailureCallback(Runnable failureCallback) {
        this.failureCallback = failureCallback;
        // Replays a failure that happened before this callback was registered.
        if (connectionFailed && failureCallback != null) {
            failureCallback.run();
        }
    }

    @Override
    public void onConnected() {
        if (connectedCallback != null)
            connectedCallback.run();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Causes 1 to 3 each reconnect. Any other cause leaves the client disconnected until
        // ensureConnected is called again.
        switch (i) {
            case 1:
                ensureConnected();
                break;
            case 2:
                ensureConnected();
                break;
            case 3:
                ensureConnected();
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        HuaweiApiAvailability apiAvailability = HuaweiApiAvailability.getInstance();
        // A user-resolvable error opens the HMS resolution screen under 5001, which
        // handleActivityResult completes. Anything else marks connectionFailed and runs the
        // failure callback on the calling thread, while the toast is posted to the main thread.
        if (apiAvailability.isUserResolvableError(connectionResult.getErrorCode())) {
            resolvingError = true;
            apiAvailability.resolveError(activity, connectionResult.getErrorCode(), 5001);
        } else {
            //不可解决的错误
            connectionFailed = true;
            if (failureCallback != null)
                failureCallback.run();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("连接华为服务失败！！ ");
                }
            });
        }
    }
}
