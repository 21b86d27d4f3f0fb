/*
 * Starts in-app payments through the Alipay, WeChat, Xiaomi and vivo SDKs, and reports each
 * outcome to the web layer with H5WebView.broadcastPayResult as an OK, ERROR or CANCEL state. Some
 * entry points take an order JSON the caller already has, while others first post the buy
 * parameters to the buy-goods endpoint. An order response with result 1 first replaces the shared
 * PaidClassRegistry pending ids through setPurchasedGoods, then passes its order info to the SDK.
 * The vivo path first gets an open id through OAuth, caching the access token per user id, and
 * queries the order when the pay result is unknown.
 */
package com.elrotro.mgarden.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.util.SignUtils;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.PayOrderResponceBean;
import com.elrotro.mgarden.bean.VivoAccessTokenResponseBean;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.utils.BackgroundTask;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.netutils.TempBuyClazzResult;
import com.elrotro.xmct.MiPayManager;
import com.elrotro.xmct.MiSdkManager;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.QueryOrderCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoQueryOrderInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.OnPayProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Holds only static members, so the two listener fields are shared by every call: a new Xiaomi
 * login or pay replaces the listener kept from the previous one.
 */
public class PayHelper {
    /**
     * Keeps the current Xiaomi pay listener referenced from a static field from the pay call until
     * finishPayProcess clears it; it is nulled before each new pay so only the latest listener is
     * held.
     */
    private static OnPayProcessListener xiaomiPayListener;
    /**
     * Same role as xiaomiPayListener for the Xiaomi login listener, cleared both before each login
     * and inside finishLoginProcess.
     */
    private static OnLoginProcessListener xiaomiLoginListener;

    /**
     * Blocks instantiation; every member is static.
     */
    private PayHelper() {
    }

    /**
     * Accepts an order string and does nothing: no pay state is broadcast and no toast is shown.
     */
    public static void noopPay(BaseActivity activity, String foo) {
        // no op
    }

    /**
     * Accepts buy parameters and does nothing, leaving the map untouched.
     */
    public static void noopBuy(BaseActivity activity, Map<String, String> foo) {
        // no op
    }

    /**
     * Pays an order the caller already created: requestedData is the server's order response JSON,
     * whose orderInfo string goes to the Alipay SDK. Result 1 starts payment; any other result
     * broadcasts ERROR and toasts the server description, and result -1 also finishes the activity
     * with RESULT_OK. A parse failure or an exception thrown before the task starts lands in the
     * catch.
     */
    public static void payAlipay(final BaseActivity activity, String requestedData) {
        try {
            final PayOrderResponceBean payOrderResponceBean = JSONObject.parseObject(requestedData, PayOrderResponceBean.class);
            if (payOrderResponceBean.getResult() == 1) {
                // The goods ids go into the registry before payment starts, so they are already
                // there when notifyObservers runs after a 9000 status.
                setPurchasedGoods(payOrderResponceBean.getList());

                // payV2 waits for the Alipay flow to end, so it runs inside a background task and
                // its result map is handled in onPostExecute.
                final BackgroundTask<PayOrderResponceBean, Integer, Map<String, String>> task = new BackgroundTask<PayOrderResponceBean, Integer, Map<String, String>>() {
                    @Override
                    protected Map<String, String> doInBackground(PayOrderResponceBean... params) {
                        PayOrderResponceBean responceBean = params[0];
                        // orderInfo is the signed order string passed unchanged to payV2; the
                        // second argument is the SDK's show-loading flag, here false.
                        String result = responceBean.getOrderInfo();
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(activity);
                        // 调用支付接口，获取支付结果
                        return alipay.payV2(result, false);
                    }

                    @Override
                    protected void onPostExecute(Map<String, String> data) {
                        Logger.d(data);
                        // resultStatus is the Alipay status code as a string, which is why the
                        // switch compares it with string literals.
                        String resultStatus = data.get("resultStatus");
                        String memo = data.get("memo");
                        String result = data.get("result");
                        // Only 9000 counts as success. The listed 8000 to 6004 statuses fall
                        // through to one ERROR broadcast, so processing (8000) and unknown (6004)
                        // are also reported as errors; any other status, e.g. "7000", is broadcast
                        // as CANCEL.
                        switch (resultStatus) {
                            case "9000":
                                // The reporter constant is turned into a string by concatenation
                                // with an empty string.
                                ActionReporter.reportAction(ActionReporter.PAY_SUCCESS_ACTION+"");
                                final Map<String, String> param = new HashMap<>();
                                param.put("goodsID",
                                         SharedPrefs.getStringWithDefault(MGardenApplication.instance,"SP_CURRENT_PAY_GOODS_ID",""));
                                param.put("type", "aliPay");
                                param.put("timeInterval",Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+"");
                                param.put("channel", SystemUtils2.getChannel(MGardenApplication.instance));
                                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_OK);
                                break;
                            case "8000":
                                // 正在处理中
                            case "4000":
                                // 订单支付失败
                            case "5000":
                                // 重复请求
                            case "6001":
                                // 用户中途取消
                            case "6002":
                                // 网络连接出错
                            case "6004":
                                // 支付结果未知（有可能已经支付成功）
                                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                                ActionReporter.reportAction(ActionReporter.PAY_ERROR_ACTION+"");
                                break;
                            default:
                                // 其他值按取消处理
                                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_CANCEL);
                                ActionReporter.reportAction(ActionReporter.PAY_CANCEL_ACTION+"");
                        }
                        // Registry observers are notified only for 9000, after the switch has
                        // already broadcast OK.
                        if (TextUtils.equals("9000", resultStatus)) {
                            PaidClassRegistry.getInstance().notifyObservers();
                        }
                    }
                };

                // Runs on BackgroundTask.executor with the parsed order as the single parameter
                // that doInBackground reads as params[0].
                task.execute(BackgroundTask.executor, payOrderResponceBean);
            } else {
                // For example result 0 broadcasts ERROR and toasts the description while the
                // activity stays open; result -1 does the same after finishing the activity with
                // RESULT_OK.
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                if (-1 == payOrderResponceBean.getResult()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                ToastUtils.showToast("支付失败：" + payOrderResponceBean.getDescription());
            }
        } catch (Exception e) {
            // Reached when requestedData does not parse or anything before task.execute throws;
            // the toast carries the exception message.
            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
            ToastUtils.showToast("支付失败：" + e.getMessage());
        }
    }

    /**
     * Launches WeChat Pay for an order the caller already created. The response's orderInfo string
     * is itself JSON holding the PayReq fields. No pay state is broadcast here after sendReq; only
     * the failure paths broadcast ERROR.
     */
    public static void payWeChat(BaseActivity activity, String requestedData) {
        try {
            PayOrderResponceBean payOrderResponceBean = JSONObject.parseObject(requestedData, PayOrderResponceBean.class);
            if (payOrderResponceBean.getResult() == 1) {
                // The API object uses the WeChat app id read through SystemUtils2; installation
                // and API level are checked on it before any request is built.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, SystemUtils2.getWxAppId(MGardenApplication.instance));
                // When WeChat is not installed the method returns after the toast, with no
                // broadcast.
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast("支付失败：未安装微信");
                    return;
                }

                // WeChat builds whose reported support API level is below this constant are turned
                // away with a toast and no broadcast.
                if (wxApi.getWXAppSupportAPI() < 0x22000001) {
                    ToastUtils.showToast("支付失败：当前微信版本不支持支付功能");
                    return;
                }

                PayReq req = new PayReq();
                // orderInfo is parsed a second time as a JSON object; each PayReq field is copied
                // from a lower-case key such as appid or prepayid, and a missing key leaves that
                // field null.
                JSONObject json = (JSONObject) JSONObject.parse(payOrderResponceBean.getOrderInfo());
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                // The package key is stored in packageValue because package is a Java keyword.
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");

                // Hands the filled request to WeChat; its return value is not checked.
                wxApi.sendReq(req);
            } else {
                // Same non-1 handling as payAlipay: ERROR broadcast, activity finished with
                // RESULT_OK only for -1, then the description toast.
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                if (-1 == payOrderResponceBean.getResult()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                ToastUtils.showToast("支付失败：" + payOrderResponceBean.getDescription());
            }
        } catch (Exception e) {
            // Covers parse failures and any exception before sendReq, including a
            // ClassCastException when orderInfo parses to something other than a JSON object.
            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
            ToastUtils.showToast("支付失败：" + e.getMessage());
        }
    }

    /**
     * Creates the order on the server and then pays it with Alipay. A loading dialog is shown
     * before the post and hidden first thing in either callback. params is posted as the request
     * body and, on result 1, posted again by fetchNewClassInfo.
     */
    public static void buyWithAlipay(final BaseActivity activity, final Map<String, String> params) {
        activity.showLoading("支付中···");
        // The callback is built with PayOrderResponceBean.class, the type onSuccess receives;
        // transport failures arrive in onNetworkError.
        ApiClient.postAsync("https://cloud.app.example:7776/pay/buyGoods", params, new JsonCallback<PayOrderResponceBean>(PayOrderResponceBean.class) {
            @Override
            public void onSuccess(PayOrderResponceBean payOrderResponceBean) {
                activity.hideLoading();

                if (payOrderResponceBean.getResult() == 1) {
                    setPurchasedGoods(payOrderResponceBean.getList());
                    // Runs alongside payment; when its response has result 1 it replaces the
                    // pending ids set just above, so which list the registry ends with depends on
                    // timing.
                    fetchNewClassInfo(params);

                    // Same background Alipay flow as payAlipay, without ActionReporter calls and
                    // without logging the result map.
                    final BackgroundTask<PayOrderResponceBean, Integer, Map<String, String>> task = new BackgroundTask<PayOrderResponceBean, Integer, Map<String, String>>() {
                        @Override
                        protected Map<String, String> doInBackground(PayOrderResponceBean... params) {
                            PayOrderResponceBean responceBean = params[0];
                            String result = responceBean.getOrderInfo();
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);
                            // 调用支付接口，获取支付结果
                            return alipay.payV2(result, false);
                        }

                        @Override
                        protected void onPostExecute(Map<String, String> data) {
                            String resultStatus = data.get("resultStatus");
                            String memo = data.get("memo");
                            String result = data.get("result");
                            // Mirrors payAlipay: 9000 broadcasts OK, the listed codes broadcast
                            // ERROR, anything else CANCEL.
                            switch (resultStatus) {
                                case "9000":
                                    final Map<String, String> param = new HashMap<>();
                                    param.put("goodsID",
                                            SharedPrefs.getStringWithDefault(MGardenApplication.instance,"SP_CURRENT_PAY_GOODS_ID",""));
                                    param.put("type", "aliPay");
                                    param.put("timeInterval",Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+"");
                                    param.put("channel", SystemUtils2.getChannel(MGardenApplication.instance));
                                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_OK);
                                    break;
                                case "8000":
                                    // 正在处理中
                                case "4000":
                                    // 订单支付失败
                                case "5000":
                                    // 重复请求
                                case "6001":
                                    // 用户中途取消
                                case "6002":
                                    // 网络连接出错
                                case "6004":
                                    // 支付结果未知（有可能已经支付成功）
                                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                                    break;
                                default:
                                    // 其他值按取消处理
                                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_CANCEL);
                            }
                            // notifyObservers runs only for 9000, after the OK broadcast.
                            if (TextUtils.equals("9000", resultStatus)) {
                                PaidClassRegistry.getInstance().notifyObservers();
                            }
                        }
                    };

                    task.execute(BackgroundTask.executor, payOrderResponceBean);
                } else {
                    // Result -1 finishes the activity with RESULT_OK before the toast; any other
                    // non-1 result only broadcasts ERROR and toasts the description.
                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                    if (-1 == payOrderResponceBean.getResult()) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    ToastUtils.showToast("支付失败：" + payOrderResponceBean.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                // The ERROR broadcast goes out before the loading dialog is hidden.
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                activity.hideLoading();
                ToastUtils.showToast("支付失败：" + e.getMessage());
            }
        });
    }

    /**
     * Creates the order on the server, then launches WeChat Pay with it, joining the post of
     * buyWithAlipay with the request building of payWeChat. activity is not declared final but is
     * used from the callback, which Java allows because it is effectively final.
     */
    public static void buyWithWeChat(BaseActivity activity, final Map<String, String> params) {
        activity.showLoading("支付中···");
        ApiClient.postAsync("https://cloud.app.example:7776/pay/buyGoods", params, new JsonCallback<PayOrderResponceBean>(PayOrderResponceBean.class) {
            @Override
            public void onSuccess(PayOrderResponceBean payOrderResponceBean) {
                activity.hideLoading();
                if (payOrderResponceBean.getResult() == 1) {
                    setPurchasedGoods(payOrderResponceBean.getList());
                    fetchNewClassInfo(params);

                    // Installation and API-level checks run only after the server order exists and
                    // the pending ids are stored; failing them returns with just a toast.
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, SystemUtils2.getWxAppId(MGardenApplication.instance));
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.showToast("支付失败：未安装微信");
                        return;
                    }

                    if (wxApi.getWXAppSupportAPI() < 0x22000001) {
                        ToastUtils.showToast("支付失败：当前微信版本不支持支付功能");
                        return;
                    }

                    PayReq req = new PayReq();
                    // Same field mapping from the orderInfo JSON as in payWeChat.
                    JSONObject json = (JSONObject) JSONObject.parse(payOrderResponceBean.getOrderInfo());
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");

                    wxApi.sendReq(req);
                } else {
                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                    if (-1 == payOrderResponceBean.getResult()) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    ToastUtils.showToast("支付失败：" + payOrderResponceBean.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                // Same network-failure handling as buyWithAlipay.
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                activity.hideLoading();
                ToastUtils.showToast("支付失败：" + e.getMessage());
            }
        });
    }

    /**
     * Replaces the registry's pending ids with goodsStr. A null or empty list returns early and
     * keeps the previous ids, e.g. ["a","b"] stays after a call with []; a non-empty list such as
     * ["c"] clears them first so only "c" remains.
     */
    public static void setPurchasedGoods(List<String> goodsStr) {
        if (goodsStr == null || goodsStr.size() == 0) {
            return;
        }
        PaidClassRegistry.getInstance().getPendingIds().clear();
        PaidClassRegistry.getInstance().getPendingIds().addAll(goodsStr);
    }

    /**
     * Pays an already created order through the vivo union SDK. Unlike the Alipay and WeChat
     * handlers, every failure here also calls payFail when the activity is an H5WebView, and
     * result -1 is not treated apart from other failures.
     */
    public static void handleVivoPayResponse(final BaseActivity activity, String requestedData) {
        try {
            PayOrderResponceBean payOrderResponceBean = JSONObject.parseObject(requestedData, PayOrderResponceBean.class);
            if (1 == payOrderResponceBean.getResult()) {
                setPurchasedGoods(payOrderResponceBean.getList());

                // startVivoPay reads order fields from orderInfo, or from info.orderInfo when the
                // top-level value is null; exceptions it throws before the SDK call land in the
                // catch below.
                startVivoPay(payOrderResponceBean, activity);
            } else {
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                ToastUtils.showToast("支付失败：" + payOrderResponceBean.getDescription());
                if (activity instanceof H5WebView) {
                    ((H5WebView) activity).payFail();
                }
            }
        } catch (Exception e) {
            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
            // This toast shows a fixed message rather than the exception text.
            ToastUtils.showToast("支付失败");
            if (activity instanceof H5WebView) {
                ((H5WebView) activity).payFail();
            }
        }
    }

    //  VIVO
    //  从服务获取
    public static void requestOpenId(final BaseActivity activity, OpenIdCallback callback) {
        // Resolves the vivo open id and passes it to callback. With no cached access token it runs
        // the silent OAuth code flow, trades the code for a token at the server, caches it, then
        // requests user info; with a cached token it requests user info directly. Errors end in a
        // toast and callback is not called.
        try {
            // The same Oauth object serves both the code request and the user info request, and
            // each callback unregisters itself after its answer.
            final Oauth oauth = new Oauth.Builder(activity)
                    .setAppID(SystemUtils2.getVivoAppId(AppContext.context))
                    .setRedirectUrl("https://www.app.example")    // 重定向的url
                    .setSilentAuth(true)
                    .build();

            // The token key is the stored uid plus "@mAccessToken", e.g. uid "42" gives
            // "42@mAccessToken", so each signed-in user has a separate cached token.
            String accessToken = SharedPrefs.getString(MGardenApplication.instance,SharedPrefs.getString(MGardenApplication.instance,"SP_UID_KEY") + "@mAccessToken");
            // An empty or absent token starts the code flow; otherwise the cached token is tried
            // first.
            if (TextUtils.isEmpty(accessToken)) {
                oauth.requestCode(new OauthCallback() {

                    @Override
                    public void onStartLoading() {
                        // 开始加载code时调用
                        if (activity != null) {
                            // The loading dialog gets a 30000 timeout argument; it is hidden when
                            // the server token call answers, before user info returns, or right
                            // away when the code request fails.
                            activity.showLoading("账户授权...", 30000);
                        }
                    }

                    @Override
                    public void onResult(OauthResult result) {
                        // Status 200 means a code was granted; any other status shows its message.
                        if (200 == result.getStatusCode()) {
                            // 授权成功取到授权码
                            String code = result.getCode();

                            // The code is sent with the stored uid and token so the server can
                            // exchange it for an access token.
                            final Map<String, String> params = new HashMap<>();
                            params.put("code", code);
                            params.put("uid", SharedPrefs.getString(MGardenApplication.instance,"SP_UID_KEY"));
                            params.put("token", SharedPrefs.getString(MGardenApplication.instance,"SP_TOKEN_KEY"));

                            String url = "https://cloud.app.example:7776/user/getAccessToken";
                            ApiClient.postAsync(url, params, new JsonCallback<VivoAccessTokenResponseBean>(VivoAccessTokenResponseBean.class) {
                                @Override
                                public void onSuccess(VivoAccessTokenResponseBean vivoAccessTokenResponseBean) {
                                    // On result 1 the token in info is saved under the per-user
                                    // key in both preference stores, the app's own and the
                                    // appstore library's, before user info is requested with it.
                                    if (1 == vivoAccessTokenResponseBean.getResult()) {
                                        SharedPrefs.saveString(MGardenApplication.instance,SharedPrefs.getString(MGardenApplication.instance,"SP_UID_KEY") + "@mAccessToken", vivoAccessTokenResponseBean.getInfo());
                                        com.elrotro.appstore.pb.util.SharedPrefs.putString(MGardenApplication.instance, SharedPrefs.getString(MGardenApplication.instance,"SP_UID_KEY") + "@mAccessToken", vivoAccessTokenResponseBean.getInfo());

                                        // 通过授权码获取用户信息，通过回调获取服务器返回的用户信息
                                        oauth.requestUserInfo(vivoAccessTokenResponseBean.getInfo(), new UserInfoCallback() {
                                            @Override
                                            public void onUseInfoResult(UserInfoResult result) {
                                                if (200 == result.getStatusCode()) {
                                                    // 用户信息
                                                    if (callback != null) {
                                                        callback.OnOpenId(result.getOpenid());
                                                    }
                                                } else {
                                                    ToastUtils.showToast(result.getStatusMsg());
                                                }
                                                // Unregisters the user info callback after each
                                                // answer, success or not.
                                                oauth.unRegisterUserInfoCallback();
                                            }
                                        });
                                    } else {
                                        ToastUtils.showToast(vivoAccessTokenResponseBean.getDescription());
                                    }

                                    if (activity != null) {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showToast(result.getStatusMsg());
                            if (activity != null) {
                                activity.hideLoading();
                            }
                        }
                        // Unregistering happens right after the result is dispatched; the token
                        // post and the later user info request run on their own callbacks.
                        oauth.unRegisterOauthCallback();
                    }

                    @Override
                    public void onEndLoading() {
                        // 加载结束后调用
                    }
                });
            } else {
                if (activity != null) {
                    // The cached-token path shows the same loading dialog and hides it as soon as
                    // user info answers.
                    activity.showLoading("账户授权...", 30000);
                }
                // 用户信息
                oauth.requestUserInfo(accessToken, new UserInfoCallback() {
                    @Override
                    public void onUseInfoResult(UserInfoResult result) {
                        if (activity != null) {
                            activity.hideLoading();
                        }

                        if (200 == result.getStatusCode()) {
                            // 用户信息
                            if (callback != null) {
                                callback.OnOpenId(result.getOpenid());
                            }
                        } else if (5001 == result.getStatusCode() || 5002 == result.getStatusCode() || 5003 == result.getStatusCode()) {
                            // 缓存的 accessToken 失效，清除后重新授权
                            SharedPrefs.remove(MGardenApplication.instance,SharedPrefs.getString(MGardenApplication.instance,"SP_UID_KEY") + "@mAccessToken");
                            // Removes the appstore library's copy too, so neither store still
                            // holds the rejected token.
                            com.elrotro.appstore.pb.util.SharedPrefs.remove(com.elrotro.mgarden.MGardenApplication.instance, SharedPrefs.getString(MGardenApplication.instance,"SP_UID_KEY") + "@mAccessToken");
                            // With both copies removed the token key reads empty, so the recursive
                            // call takes the OAuth code path; a 5002 answer thus leads to a fresh
                            // authorization rather than another try of the stale token.
                            requestOpenId(activity, callback);
                        } else {
                            ToastUtils.showToast(result.getStatusMsg());
                        }

                        oauth.unRegisterUserInfoCallback();
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while building Oauth or starting a request become a toast;
            // callback is not called.
            ToastUtils.showToast(e.getMessage());
        }
    }

    /**
     * Buys goods through the Xiaomi SDK, logging in first when needed. params is changed in place:
     * channel, uid and token are added before it is posted. After a login that reports success the
     * method calls itself with the same params, which then takes the logged-in branch.
     */
    public static void payXiaomi(final BaseActivity activity, final Map<String, String> params) {
        if (MiSdkManager.isLoggedIn()) {
            // The channel for this path is the fixed value "12"; existing keys of the same names
            // are overwritten.
            params.put("channel", "12");
            params.put("uid", SharedPrefs.getString(MGardenApplication.instance,"SP_UID_KEY"));
            params.put("token", SharedPrefs.getString(MGardenApplication.instance,"SP_TOKEN_KEY"));

            activity.showLoading("支付中···");
            ApiClient.postAsync("https://cloud.app.example:7776/pay/buyGoods", params, new JsonCallback<PayOrderResponceBean>(PayOrderResponceBean.class) {
                @Override
                public void onSuccess(PayOrderResponceBean payOrderResponceBean) {
                    activity.hideLoading();
                    if (1 == payOrderResponceBean.getResult()) {
                        setPurchasedGoods(payOrderResponceBean.getList());
                        // Posts the same, now extended, params again to refresh the pending ids.
                        fetchNewClassInfo(params);

                        JSONObject json = (JSONObject) JSONObject.parse(payOrderResponceBean.getOrderInfo());
                        MiBuyInfo buyInfo = new MiBuyInfo();
                        // feeValue is read after amount, so when both keys are present feeValue
                        // wins, e.g. amount 100 and feeValue 90 give a fee value of 90; with
                        // neither key the fee value stays unset.
                        if (json.containsKey("amount")) {
                            buyInfo.setFeeValue(json.getInteger("amount"));
                        }
                        if (json.containsKey("feeValue")) {
                            buyInfo.setFeeValue(json.getInteger("feeValue"));
                        }
                        // The cpOrderInfo key supplies the CP order id, and cpUserInfo is passed
                        // through as is.
                        buyInfo.setCpOrderId(json.getString("cpOrderInfo"));
                        buyInfo.setCpUserInfo(json.getString("cpUserInfo"));

                        // Clears any previous listener, then stores the new one in the same
                        // expression that hands it to pay, so the static field references exactly
                        // the listener the SDK calls.
                        xiaomiPayListener = null;
                        MiPayManager.getInstance(MGardenApplication.instance).pay(activity, buyInfo, xiaomiPayListener = new OnPayProcessListener() {
                            @Override
                            public void finishPayProcess(int resultCode, String msg) {
                                // The listener drops its static reference as soon as it is called.
                                xiaomiPayListener = null;
                                switch (resultCode) {
                                    // On -4006 OK is broadcast before registry observers are
                                    // notified; handleXiaomiPayResponse uses the reverse order.
                                    case -4006:
                                        // 支付成功
                                        H5WebView.broadcastPayResult(H5WebView.PAY_STATE_OK);
                                        PaidClassRegistry.getInstance().notifyObservers();
                                        ToastUtils.showToast("支付成功");
                                        final Map<String, String> param = new HashMap<>();
                                        param.put("goodsID",
                                                SharedPrefs.getStringWithDefault(MGardenApplication.instance,"SP_CURRENT_PAY_GOODS_ID",""));
                                        param.put("type", "xiaomiPay");
                                        param.put("timeInterval",Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+"");
                                        param.put("channel", SystemUtils2.getChannel(MGardenApplication.instance));
                                        break;
                                    // A cancel broadcasts CANCEL and calls payFail when the
                                    // activity is an H5WebView.
                                    case -4005:
                                        // 支付取消
                                        H5WebView.broadcastPayResult(H5WebView.PAY_STATE_CANCEL);
                                        ToastUtils.showToast("支付取消");
                                        if (activity instanceof H5WebView) {
                                            ((H5WebView) activity).payFail();
                                        }
                                        break;
                                    // Any other code broadcasts ERROR and toasts the message the
                                    // SDK supplied.
                                    default:
                                        H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                                        ToastUtils.showToast(msg);
                                        if (activity instanceof H5WebView) {
                                            ((H5WebView) activity).payFail();
                                        }
                                        break;
                                }
                            }
                        });
                    } else {
                        // A non-1 order result broadcasts ERROR and toasts the bare description;
                        // result -1 gets no separate handling here.
                        H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                        ToastUtils.showToast(payOrderResponceBean.getDescription());
                        if (activity instanceof H5WebView) {
                            ((H5WebView) activity).payFail();
                        }
                    }
                }

                @Override
                public void onNetworkError(IOException e) {
                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                    ToastUtils.showToast("支付失败");
                    activity.hideLoading();
                    if (activity instanceof H5WebView) {
                        ((H5WebView) activity).payFail();
                    }
                }
            });
        } else {
            // No session yet: shows a login dialog and starts the SDK login, and payment is tried
            // again only when login succeeds.
            activity.showLoading("登录中···");
            xiaomiLoginListener = null;
            MiSdkManager.getInstance(MGardenApplication.instance).login(activity, xiaomiLoginListener = new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int resultCode, MiAccountInfo miAccountInfo) {
                    activity.hideLoading();
                    xiaomiLoginListener = null;
                    switch (resultCode) {
                        case -3007:
                            //success
                            payXiaomi(activity, params);
                            break;
                        case -3006:
                            //user cancel
                            ToastUtils.showToast("登录取消");
                            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_CANCEL);
                            break;
                        // Failures toast the numeric code, e.g. a code of 5 gives "登录失败:5", and
                        // broadcast ERROR.
                        default:
                            //failed
                            ToastUtils.showToast("登录失败:" + resultCode);
                            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Pays an already created order with the Xiaomi SDK, using the same buy info mapping and
     * listener handling as payXiaomi but without posting params or calling fetchNewClassInfo. With
     * no session it logs in first and, on success, calls itself again with the same requestedData.
     */
    public static void handleXiaomiPayResponse(final BaseActivity activity, String requestedData) {
        if (MiSdkManager.isLoggedIn()) {
            try {
                PayOrderResponceBean payOrderResponceBean = JSONObject.parseObject(requestedData, PayOrderResponceBean.class);
                if (1 == payOrderResponceBean.getResult()) {
                    setPurchasedGoods(payOrderResponceBean.getList());

                    // Same amount and feeValue precedence as in payXiaomi.
                    JSONObject json = (JSONObject) JSONObject.parse(payOrderResponceBean.getOrderInfo());
                    MiBuyInfo buyInfo = new MiBuyInfo();
                    if (json.containsKey("amount")) {
                        buyInfo.setFeeValue(json.getInteger("amount"));
                    }
                    if (json.containsKey("feeValue")) {
                        buyInfo.setFeeValue(json.getInteger("feeValue"));
                    }
                    buyInfo.setCpOrderId(json.getString("cpOrderInfo"));
                    buyInfo.setCpUserInfo(json.getString("cpUserInfo"));

                    xiaomiPayListener = null;
                    MiPayManager.getInstance(MGardenApplication.instance).pay(activity, buyInfo, xiaomiPayListener = new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int resultCode, String msg) {
                            xiaomiPayListener = null;
                            switch (resultCode) {
                                case -4006:
                                    // 支付成功
                                    PaidClassRegistry.getInstance().notifyObservers();
                                    ToastUtils.showToast("支付成功");
                                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_OK);
                                    final Map<String, String> param = new HashMap<>();
                                    param.put("goodsID",
                                            SharedPrefs.getStringWithDefault(MGardenApplication.instance,"SP_CURRENT_PAY_GOODS_ID",""));
                                    param.put("type", "xiaomiPay");
                                    param.put("timeInterval",Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+"");
                                    param.put("channel", SystemUtils2.getChannel(MGardenApplication.instance));
                                    break;
                                case -4005:
                                    // 支付取消
                                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_CANCEL);
                                    ToastUtils.showToast("支付取消");
                                    if (activity instanceof H5WebView) {
                                        ((H5WebView) activity).payFail();
                                    }
                                    break;
                                default:
                                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                                    ToastUtils.showToast(msg);
                                    if (activity instanceof H5WebView) {
                                        ((H5WebView) activity).payFail();
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                    ToastUtils.showToast(payOrderResponceBean.getDescription());
                    if (activity instanceof H5WebView) {
                        ((H5WebView) activity).payFail();
                    }
                }
            } catch (Exception e) {
                // Parse and mapping exceptions broadcast ERROR and toast a fixed message.
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                ToastUtils.showToast("支付失败");
            }
        } else {
            activity.showLoading("登录中···");
            xiaomiLoginListener = null;
            MiSdkManager.getInstance(MGardenApplication.instance).login(activity, xiaomiLoginListener = new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int resultCode, MiAccountInfo miAccountInfo) {
                    xiaomiLoginListener = null;
                    activity.hideLoading();
                    switch (resultCode) {
                        case -3007:
                            //success
                            handleXiaomiPayResponse(activity, requestedData);
                            break;
                        case -3006:
                            //user cancel
                            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_CANCEL);
                            ToastUtils.showToast("登录取消");
                            break;
                        default:
                            //failed
                            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                            ToastUtils.showToast("登录失败:" + resultCode);
                            break;
                    }
                }
            });
        }
    }

    /**
     * vivo purchase: fetches the open id first, then posts the order with it. If the open id step
     * ends in an error, buyWithOpenId is never called and no pay state is broadcast from here.
     */
    public static void payWithOpenId(final BaseActivity activity, final Map<String, String> params) {
        requestOpenId(activity, openId -> buyWithOpenId(activity, params, openId));
    }

    /**
     * Adds the open id to params twice, inside the JSON string under "map" and as its own key,
     * plus the fixed channel "13" and the stored uid and token, then posts the order and starts
     * vivo payment on result 1. params is a raw Map and is changed in place.
     */
    private static void buyWithOpenId(final BaseActivity activity, final Map params, String openId) {
        // This loading dialog gets a 10000 timeout argument and is hidden at the start of both
        // callbacks.
        activity.showLoading("支付中···", 10000);

        // When "map" parses to a JSON object, e.g. {"goodsID":"7"} with open id "abc", it is
        // written back as {"goodsID":"7","openId":"abc"}; other parse results leave the entry as
        // it was.
        Object jsonObj = JSONObject.parse((String) params.get("map"));
        if (jsonObj instanceof JSONObject) {
            ((JSONObject) jsonObj).put("openId", openId);
            params.put("map", JSONObject.toJSONString(jsonObj));
        }

        params.put("channel", "13");
        params.put("openId", openId);
        params.put("uid", SharedPrefs.getString(MGardenApplication.instance,"SP_UID_KEY"));
        params.put("token", SharedPrefs.getString(MGardenApplication.instance,"SP_TOKEN_KEY"));

        ApiClient.postAsync("https://cloud.app.example:7776/pay/buyGoods", params, new JsonCallback<PayOrderResponceBean>(PayOrderResponceBean.class) {
            @Override
            public void onSuccess(PayOrderResponceBean payOrderResponceBean) {
                activity.hideLoading();
                // startVivoPay and the JSON parsing inside it can throw, so the whole success path
                // is wrapped to broadcast ERROR and call payFail.
                try {
                    if (1 == payOrderResponceBean.getResult()) {
                        setPurchasedGoods(payOrderResponceBean.getList());
                        fetchNewClassInfo(params);

                        startVivoPay(payOrderResponceBean, activity);
                    } else {
                        H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                        ToastUtils.showToast("支付失败：" + payOrderResponceBean.getDescription());
                        if (activity instanceof H5WebView) {
                            ((H5WebView) activity).payFail();
                        }
                    }
                } catch (Exception e) {
                    H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                    ToastUtils.showToast("支付失败");
                    if (activity instanceof H5WebView) {
                        ((H5WebView) activity).payFail();
                    }
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                // Network failures broadcast ERROR before hiding the dialog and then call payFail
                // when the activity is an H5WebView.
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                ToastUtils.showToast("支付失败");
                activity.hideLoading();
                if (activity instanceof H5WebView) {
                    ((H5WebView) activity).payFail();
                }
            }
        });
    }

    /**
     * Builds a VivoPayInfo from the order JSON and starts payment. Order info comes from the top
     * level when present, else from info.orderInfo. Keys map one to one, e.g. cpOrderNumber to the
     * CP order number, productPrice to the order amount, productDes to the description.
     */
    private static void startVivoPay(PayOrderResponceBean payOrderResponceBean, final Activity activity) {
        JSONObject json = (JSONObject) JSONObject.parse(payOrderResponceBean.getOrderInfo() != null ? payOrderResponceBean.getOrderInfo() : payOrderResponceBean.getInfo().getOrderInfo());
        //  构造支付信息
        VivoPayInfo payBuilder = new VivoPayInfo.Builder()
                .setAppId(json.getString("appId"))
                .setCpOrderNo(json.getString("cpOrderNumber"))
                .setNotifyUrl(json.getString("notifyUrl"))
                .setOrderAmount(json.getString("productPrice"))
                .setProductDesc(json.getString("productDes"))
                .setProductName(json.getString("productName"))
                .setVivoSignature(json.getString("vivoSignature"))
                .build();
        //  而后通过VivoUnionSdk发起支付请求
        VivoUnionSDK.payV2(activity, payBuilder, (resultCode, orderResultInfo) -> {
            // The parsed JSON is carried into the result handler so an unknown result can query
            // with the same cpOrderNumber and productPrice.
            onVivoPayResult(activity, json, resultCode, orderResultInfo);
        });
    }

    /**
     * 0 is success and confirms the order to the SDK with sendCompleteOrderNotification before OK
     * is broadcast; -1 is a cancel; -100 leaves the outcome to an order query; any other code is a
     * failure. Only the query path broadcasts later, from its own callback.
     */
    private static void onVivoPayResult(Activity activity, JSONObject json, int resultCode, OrderResultInfo orderResultInfo) {
        switch (resultCode) {
            case 0:
                VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);
                ToastUtils.showToast("支付成功！");
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_OK);
                break;
            case -1:
                ToastUtils.showToast("支付取消！");
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_CANCEL);
                if (activity instanceof H5WebView) {
                    ((H5WebView) activity).payFail();
                }
                break;
            case -100:
                //  支付结果未知，主动查询订单结果
                queryVivoOrder(json.getString("cpOrderNumber"), orderResultInfo.getTransNo(), json.getString("productPrice"), (queryResultCode, queryResultInfo) -> onVivoQueryResult(activity, queryResultCode, queryResultInfo));
                break;
            default:
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
                ToastUtils.showToast("支付失败！");
                if (activity instanceof H5WebView) {
                    ((H5WebView) activity).payFail();
                }
                break;
        }
    }

    //  查询支付结果
    private static void onVivoQueryResult(Activity activity, int resultCode, OrderResultInfo orderResultInfo) {
        // Query code 0 broadcasts OK and then confirms the order to the SDK; every other code
        // counts as a failed payment.
        if (0 == resultCode) {
            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_OK);
            VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);
            ToastUtils.showToast("支付成功！");
        } else {
            H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);
            ToastUtils.showToast("支付失败！");
            if (activity instanceof H5WebView) {
                ((H5WebView) activity).payFail();
            }
        }
    }

    /**
     * Signs the six query fields with the vivo pay key through SignUtils.sign and asks the SDK for
     * the order status; callback receives the query result code and order info. Being public, it
     * can also be called outside the pay flow.
     */
    public static void queryVivoOrder(String cpOrderNo, String vivoNo, String price, QueryOrderCallback callback) {
        HashMap<String, String> data = new HashMap<>();
        data.put("appId", SystemUtils2.getVivoAppId(MGardenApplication.instance));
        data.put("cpId", SystemUtils2.getVivoCpId(MGardenApplication.instance));
        data.put("cpOrderNumber", cpOrderNo);
        data.put("orderNumber", vivoNo);
        data.put("orderAmount", price);
        // The fixed version entry is part of the signed data.
        data.put("version","1.0.0");
        //  签名结果
        String signature = SignUtils.sign(data, SystemUtils2.getVivoAppKeyPay(MGardenApplication.instance));
        // The builder takes the signature and then the same app id, CP id, order numbers and
        // amount that were signed.
        VivoQueryOrderInfo.Builder builder = new VivoQueryOrderInfo.Builder(signature);
        builder.appId(SystemUtils2.getVivoAppId(MGardenApplication.instance))
                .cpId(SystemUtils2.getVivoCpId(MGardenApplication.instance))
                .cpOrderNumber(cpOrderNo)
                .orderNumber(vivoNo)
                .orderAmount(price);
        //  发请求
        VivoUnionSDK.queryOrderResult(builder.build(), callback);
    }

    /**
     * Posts map to the new-class-info endpoint and, on an HTTP success whose parsed result is 1,
     * replaces the pending ids with the returned info list. A failed call, a non-success status or
     * any other result value leaves the ids untouched.
     */
    public static void fetchNewClassInfo(Map<String, String> map) {
        ApiClient.postWithCallback("https://cloud.app.example:7776/" + "store/order/findNewClassInfo", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx response is read; the body is not read otherwise.
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        TempBuyClazzResult result = JSONObject.parseObject(jsonStr, TempBuyClazzResult.class);
                        if (1 == result.getResult()) {
                            setPurchasedGoods(result.getInfo());
                        }
                    } catch (Exception e) {
                        // Parse failures are rethrown as IOException, the one checked exception
                        // onResponse may throw.
                        throw new IOException(e);
                    }
                }
            }
        });
    }

    /**
     * Receives the vivo open id from requestOpenId; it is called only after user info returns
     * status 200.
     */
    public interface OpenIdCallback {
        void OnOpenId(String openId);
    }
}
