/*
 * Starts in-app payments through the Alipay, WeChat, vivo union and Xiaomi SDKs from static
 * methods. Some methods first ask the server to create an order with
 * ApiClient.apiService.createOrder, tagged with a channel code; others take an order response JSON
 * the caller already has. Either way, the server's orderInfo JSON is unpacked into the SDK's
 * request, the SDK is launched, and the outcome is reported by a toast and, for every flow except
 * WeChat, by a local broadcast of payment_success or payment_fail. vivo payment by openId first
 * runs authorizeVivo, which reuses an access token cached per user or gets a new one through an
 * OAuth code exchange. Xiaomi methods log in first when the SDK is not ready and then call
 * themselves again. Network calls run on the io scheduler and deliver results on the main thread,
 * where BaseActivity's loading dialog is shown and dismissed.
 */
package com.elrotro.appstore.pb.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.google.gson.Gson;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.mgarden.bean.AliPaySyncRespBean;
import com.elrotro.appstore.pb.bean.PayOrderResponseBean;
import com.elrotro.appstore.pb.bean.VivoAccessTokenResponseBean;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.SignUtils;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.xmct.MiPayManager;
import com.elrotro.xmct.MiSdkManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.QueryOrderCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoQueryOrderInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.OnPayProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every member is static. The only mutable state is the two listener fields further down, which
 * all Xiaomi pay and login calls share.
 */
public class PaymentHelper {

    /**
     * Receives the openid that authorizeVivo obtains. It is called only when a user-info request
     * returns status 200, and never on any failure path.
     */
    public interface OpenIdCallback {
        void onOpenId(String openId);
    }

    /**
     * Not instantiable; callers use the static methods directly.
     */
    private PaymentHelper() {}

    /**
     * Pays an order the server has already created, given as the raw order response JSON. This
     * method shows no loading dialog. A parse failure or an SDK exception reaches onError and
     * becomes a "支付失败:" toast carrying the exception message.
     */
    public static void payAlipayOrder(final BaseActivity activity, final String orderJson) {
        Observable.just(orderJson)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, PayOrderResponseBean>() {
                    @Override
                    public PayOrderResponseBean call(String s) {
                        // The parameter s and orderJson are the same string, because
                        // Observable.just emits orderJson itself.
                        return JSONObject.parseObject(orderJson, PayOrderResponseBean.class);
                    }
                })
                .map(new Func1<PayOrderResponseBean, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(PayOrderResponseBean bean) {
                        // payV2 returns its result map synchronously, so the call sits in a map
                        // step that runs on the io scheduler instead of the main thread.
                        PayTask alipay = new PayTask(activity);

                        return alipay.payV2(bean.getOrderInfo(), false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast("支付失败:" + e.getMessage());
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        handleAlipayResult(stringStringMap);
                    }

                    // Turns the SDK's result map into a toast and broadcasts. It reads
                    // resultStatus, memo and result; only the result JSON is parsed, and only the
                    // default branch uses it.
                    public void handleAlipayResult(Map<String, String> stringMap) {
                        String resultStatus = stringMap.get("resultStatus");
                        String tips = stringMap.get("memo");
                        String result = stringMap.get("result");
                        AliPaySyncRespBean aliPaySyncRespBean = JSONObject.parseObject(result, AliPaySyncRespBean.class);

                        // "9000" is the only status treated as success. It sends payment_success
                        // and replaces the memo with a fixed success text.
                        switch (resultStatus) {
                            case "9000":
                                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                tips = "支付成功";
                                break;
                            // For these listed statuses the memo supplied by the SDK is kept as
                            // the toast text.
                            case "8000":
                            case "4000":
                            case "5000":
                            case "6001":
                            case "6002":
                            case "6004":
                                break;
                            // For any status not listed above, the toast text comes from the msg
                            // field of the alipay_trade_app_pay_response object inside the parsed
                            // result.
                            default:
                                tips = aliPaySyncRespBean.getAlipay_trade_app_pay_response().getMsg();
                                break;
                        }

                        // Every status other than 9000 broadcasts payment_fail, including the
                        // listed ones. For example, status "6001" shows its memo and sends
                        // payment_fail.
                        if (!resultStatus.equalsIgnoreCase("9000")) {
                            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                        }
                        ToastUtils.showToast(tips);
                    }
                });
    }

    /**
     * Creates the order on the server and then pays it with Alipay. The caller's reqBody map is
     * modified in place: the channel entry is added to it.
     */
    public static void payByAlipay(final BaseActivity activity, Map<String, String> reqBody) {
        activity.showLoading("支付...");

        // Channel "0" marks this createOrder request as an Alipay order; the other methods use
        // "1", "12" and "13".
        reqBody.put("channel", "0");

        // subscribeOn(io) applies to the whole chain wherever it appears, so the request runs on
        // io while observeOn delivers onResult on the main thread.
        ApiClient.apiService
                .createOrder(reqBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<PayOrderResponseBean>(PayOrderResponseBean.class) {
                    @Override
                    public void onResult(PayOrderResponseBean payOrderResponseBean) {
                        // A result of 1 means the order was created and carries orderInfo. For any
                        // other result, this method only closes the loading dialog.
                        if (1 == payOrderResponseBean.getResult()) {
                            // onResult runs on the main thread, so a second chain moves the
                            // synchronous payV2 call back onto io.
                            Observable.just(payOrderResponseBean)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<PayOrderResponseBean, Map<String, String>>() {
                                        @Override
                                        public Map<String, String> call(PayOrderResponseBean bean) {
                                            PayTask alipay = new PayTask(activity);

                                            return alipay.payV2(bean.getOrderInfo(), false);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Map<String, String>>() {
                                        @Override
                                        public void onCompleted() {
                                            // The loading dialog is also closed in
                                            // handleAlipayResult, which runs earlier in onNext, so
                                            // one payment can call dismissLoading twice.
                                            activity.dismissLoading();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // An error from payV2 or from the operators above ends
                                            // here and skips onCompleted, so the dialog is closed
                                            // in this method too.
                                            activity.dismissLoading();
                                            ToastUtils.showToast("支付失败:" + e.getMessage());
                                        }

                                        @Override
                                        public void onNext(Map<String, String> stringStringMap) {
                                            handleAlipayResult(stringStringMap);
                                        }

                                        // Follows the same status rules as the handler in
                                        // payAlipayOrder. It closes the loading dialog first, then
                                        // parses the result with Gson instead of fastjson.
                                        public void handleAlipayResult(Map<String, String> stringMap) {
                                            activity.dismissLoading();

                                            String resultStatus = stringMap.get("resultStatus");
                                            String tips = stringMap.get("memo");
                                            String result = stringMap.get("result");
                                            // This parsed value is read only in the default branch
                                            // below.
                                            AliPaySyncRespBean aliPaySyncRespBean = new Gson().fromJson(result, AliPaySyncRespBean.class);

                                            switch (resultStatus) {
                                                case "9000":
                                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                                    tips = "支付成功";
                                                    break;
                                                case "8000":
                                                case "4000":
                                                case "5000":
                                                case "6001":
                                                case "6002":
                                                case "6004":
                                                    break;
                                                default:
                                                    tips = aliPaySyncRespBean.getAlipay_trade_app_pay_response().getMsg();
                                                    break;
                                            }

                                            // Every status except 9000 broadcasts payment_fail,
                                            // including the statuses whose memo was kept.
                                            if (!resultStatus.equalsIgnoreCase("9000")) {
                                                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                            }
                                            ToastUtils.showToast(tips);
                                        }
                                    });
                        } else {
                            activity.dismissLoading();
                        }
                    }
                });
    }

    /**
     * Creates a WeChat order on the server and hands the signed parameters to the WeChat app. This
     * method does not observe the payment outcome and sends no broadcast.
     */
    public static void payByWechat(final BaseActivity activity, Map<String, String> reqBody) {
        activity.showLoading("支付...");

        // Channel "1" tags this createOrder request as a WeChat order; reqBody is changed in
        // place.
        reqBody.put("channel", "1");

        ApiClient.apiService
                .createOrder(reqBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<PayOrderResponseBean>(PayOrderResponseBean.class) {
                    @Override
                    public void onResult(PayOrderResponseBean payOrderResponseBean) {
                        // The dialog closes as soon as the order response arrives, before any
                        // WeChat check, so every branch below runs without it.
                        activity.dismissLoading();
                        if (1 == payOrderResponseBean.getResult()) {
                            // The API object is created with the WeChat app id returned by
                            // AppInfoUtils for this app's context.
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, AppInfoUtils.getWxAppId(AppContext.context));

                            if (!api.isWXAppInstalled()) {
                                ToastUtils.showToast("未安装微信");
                            } else if (api.getWXAppSupportAPI() < 0x22000001) {
                                // installed WeChat is too old to support payment
                                ToastUtils.showToast("当前微信版本不支持支付功能");
                            } else {
                                // orderInfo is a JSON object string. The cast throws if it parses
                                // to something else, such as an array.
                                JSONObject json = (JSONObject) JSONObject.parse(payOrderResponseBean.getOrderInfo());
                                PayReq req = new PayReq();

                                // The lower-case server keys map one-to-one onto PayReq fields;
                                // for example, "package" feeds packageValue.
                                req.appId = json.getString("appid");
                                req.partnerId = json.getString("partnerid");
                                req.prepayId = json.getString("prepayid");
                                req.nonceStr = json.getString("noncestr");
                                req.timeStamp = json.getString("timestamp");
                                req.packageValue = json.getString("package");
                                req.sign = json.getString("sign");
                                // sendReq only starts the request; nothing here waits for or
                                // reacts to the result.
                                api.sendReq(req);
                            }
                        }
                    }
                });
    }

    /**
     * Pays with WeChat from an order response JSON the caller already holds. It runs on the
     * caller's thread and shows no loading dialog.
     */
    public static void payWechatOrder(BaseActivity activity, String orderJson) {
        // The try block covers parsing, the cast of orderInfo and the SDK calls. Any exception
        // becomes a "支付失败：" toast with its message.
        try {
            PayOrderResponseBean orderResponseBean = JSONObject.parseObject(orderJson, PayOrderResponseBean.class);

            if (1 == orderResponseBean.getResult()) {
                IWXAPI api = WXAPIFactory.createWXAPI(activity, AppInfoUtils.getWxAppId(AppContext.context));

                if (!api.isWXAppInstalled()) {
                    ToastUtils.showToast("未安装微信");
                } else if (api.getWXAppSupportAPI() < 0x22000001) {
                    // installed WeChat is too old to support payment
                    ToastUtils.showToast("当前微信版本不支持支付功能");
                } else {
                    JSONObject orderInfo = (JSONObject) JSONObject.parse(orderResponseBean.getOrderInfo());
                    PayReq req = new PayReq();

                    req.appId = orderInfo.getString("appid");
                    req.partnerId = orderInfo.getString("partnerid");
                    req.prepayId = orderInfo.getString("prepayid");
                    req.nonceStr = orderInfo.getString("noncestr");
                    req.timeStamp = orderInfo.getString("timestamp");
                    req.packageValue = orderInfo.getString("package");
                    req.sign = orderInfo.getString("sign");
                    api.sendReq(req);
                }
            } else {
                // A result other than 1 shows the server's description instead of contacting
                // WeChat.
                ToastUtils.showToast("支付失败：" + orderResponseBean.getDescription());
            }
        } catch (Exception e) {
            ToastUtils.showToast("支付失败：" + e.getMessage());
        }
    }

    /**
     * Produces the user's vivo openid and passes it to openIdCallback. With a cached access token
     * it requests user info directly; otherwise it runs the OAuth code flow, exchanges the code on
     * the server for a token, caches the token and then requests user info. Exceptions thrown
     * while setting up become a toast with the message.
     */
    public static void authorizeVivo(final BaseActivity activity, final OpenIdCallback openIdCallback) {
        try {
            // Silent authorization is requested. The redirect URL follows the API base host:
            // "cloud.shop.example" selects the www URL, and any other host selects the test URL.
            final Oauth oauth = new Oauth.Builder(activity)
                    .setAppID(AppInfoUtils.getVivoAppId(AppContext.context))
                    .setRedirectUrl(ApiClient.retrofit.baseUrl().host().equalsIgnoreCase("cloud.shop.example")
                            ? "https://www.shop.example" : "https://test.shop.example")
                    .setSilentAuth(true)
                    .build();
            // The token is cached per user, under the stored user id followed by "@mAccessToken".
            // For example, user id "42" gives the key "42@mAccessToken".
            String accessToken = SharedPrefs.getString(AppContext.context, SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@mAccessToken");

            // An empty or missing cached token starts the code flow; otherwise the cached token is
            // tried first.
            if (TextUtils.isEmpty(accessToken)) {
                oauth.requestCode(new OauthCallback() {
                    @Override
                    public void onStartLoading() {
                        if (activity != null) {
                            // The loading dialog is given a 30000 ms, that is 30 s, timeout, so it
                            // can close even if no callback arrives.
                            activity.showLoadingWithTimeout("账户授权...", 30000);
                        }
                    }

                    @Override
                    public void onEndLoading() {
                    }

                    @Override
                    public void onResult(OauthResult oauthResult) {
                        // Status 200 carries an authorization code, which the server exchanges for
                        // an access token through getAccessToken.
                        if (200 == oauthResult.getStatusCode()) {
                            ApiClient.apiService
                                    .getAccessToken(oauthResult.getCode())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new ResponseSubscriber<VivoAccessTokenResponseBean>(VivoAccessTokenResponseBean.class) {
                                        @Override
                                        public void onResult(VivoAccessTokenResponseBean accessTokenResponseBean) {
                                            if (1 == accessTokenResponseBean.getResult()) {
                                                // The token is written under the same per-user key
                                                // twice: once through SharedPrefs and once directly
                                                // into the "settings" preferences with a synchronous
                                                // commit. The removal path later clears both.
                                                SharedPrefs.putString(AppContext.context, SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@mAccessToken", accessTokenResponseBean.getInfo());
                                                AppContext.context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@mAccessToken", accessTokenResponseBean.getInfo()).commit();
                                                // The freshly obtained token is used straight away
                                                // to fetch the openid.
                                                oauth.requestUserInfo(accessTokenResponseBean.getInfo(), new UserInfoCallback() {
                                                    @Override
                                                    public void onUseInfoResult(UserInfoResult userInfoResult) {
                                                        if (200 == userInfoResult.getStatusCode()) {
                                                            if (openIdCallback != null) {
                                                                openIdCallback.onOpenId(userInfoResult.getOpenid());
                                                            }
                                                        } else {
                                                            ToastUtils.showToast(userInfoResult.getStatusMsg());
                                                        }

                                                        // The user-info callback is unregistered after each
                                                        // result, success or failure.
                                                        oauth.unRegisterUserInfoCallback();
                                                    }
                                                });
                                            } else {
                                                ToastUtils.showToast(accessTokenResponseBean.getDescription());
                                            }

                                            // The dialog closes as soon as the token response is
                                            // handled, while the user-info request may still be
                                            // pending. This path's user-info callback does not
                                            // touch the dialog.
                                            if (activity != null) {
                                                activity.dismissLoading();
                                            }
                                        }
                                    });
                        } else {
                            // A non-200 OAuth status shows the SDK's status message and ends the
                            // flow without calling openIdCallback.
                            ToastUtils.showToast(oauthResult.getStatusMsg());

                            if (activity != null) {
                                activity.dismissLoading();
                            }
                        }

                        // The OAuth callback is unregistered after either branch, once the code
                        // result has been handled.
                        oauth.unRegisterOauthCallback();
                    }
                });
            } else {
                if (activity != null) {
                    // The same 30 s dialog as in the code flow; here it is closed at the start of
                    // the user-info callback.
                    activity.showLoadingWithTimeout("账户授权...", 30000);
                }

                oauth.requestUserInfo(accessToken, new UserInfoCallback() {
                    @Override
                    public void onUseInfoResult(UserInfoResult userInfoResult) {
                        if (activity != null) {
                            activity.dismissLoading();
                        }

                        // Status 200 yields the openid. Statuses 5001, 5002 and 5003 lead to the
                        // cached token being removed, and any other status only shows the SDK
                        // message.
                        if (200 == userInfoResult.getStatusCode()) {
                            if (openIdCallback != null) {
                                openIdCallback.onOpenId(userInfoResult.getOpenid());
                            }
                        } else if (5001 == userInfoResult.getStatusCode()
                                || 5002 == userInfoResult.getStatusCode()
                                || 5003 == userInfoResult.getStatusCode()) {
                            // stored token is no longer usable: drop it and authorize again
                            SharedPrefs.remove(AppContext.context, SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@mAccessToken");
                            AppContext.context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@mAccessToken").commit();
                            // Both cached copies were just removed, so this recursive call finds
                            // an empty token and takes the OAuth code path. It recurses at most
                            // once per rejected token.
                            authorizeVivo(activity, openIdCallback);
                        } else {
                            ToastUtils.showToast(userInfoResult.getStatusMsg());
                        }

                        oauth.unRegisterUserInfoCallback();
                    }
                });
            }
        } catch (Exception e) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    /**
     * Authorizes with vivo to get the openid, then creates a channel-13 order that carries it,
     * then pays with the vivo union SDK. orderMap is modified in place, and nothing happens until
     * openIdCallback fires.
     */
    public static void payVivoWithOpenId(final BaseActivity activity, final Map<String, String> orderMap) {
        authorizeVivo(activity, new OpenIdCallback() {
            @Override
            public void onOpenId(final String openId) {
                if (activity != null) {
                    activity.showLoading("生成订单···");
                }
                // The "map" entry holds JSON. When it parses to an object, the openid is added
                // inside it and the entry is re-serialized; any other value is left as it was.
                Object map = JSONObject.parse(orderMap.get("map"));

                if (map instanceof JSONObject) {
                    JSONObject json = (JSONObject) map;

                    json.put("openId", openId);
                    orderMap.put("map", JSONObject.toJSONString(json));
                }
                // The openid is also sent as a top-level parameter next to the rewritten "map"
                // entry.
                orderMap.put("channel", "13");
                orderMap.put("openId", openId);
                ApiClient.apiService
                        .createOrder(orderMap)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ResponseSubscriber<PayOrderResponseBean>(PayOrderResponseBean.class) {
                            @Override
                            public void onResult(PayOrderResponseBean payOrderResponseBean) {
                                if (activity != null) {
                                    activity.dismissLoading();
                                }

                                // When the result is not 1, this method only closes the dialog and
                                // does not toast.
                                if (1 == payOrderResponseBean.getResult()) {
                                    try {
                                        // create_order_success is broadcast before the SDK opens,
                                        // so listeners hear of the order whatever the payment
                                        // outcome.
                                        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.create_order_success"));
                                        // orderInfo is read from the top level of the response
                                        // when present, otherwise from its nested info object.
                                        JSONObject orderInfo = (JSONObject) JSONObject.parse(payOrderResponseBean.getOrderInfo() != null ? payOrderResponseBean.getOrderInfo() : payOrderResponseBean.getInfo().getOrderInfo());

                                        VivoUnionSDK.payV2(activity, new VivoPayInfo.Builder()
                                                        .setAppId(orderInfo.getString("appId"))
                                                        .setCpOrderNo(orderInfo.getString("cpOrderNumber"))
                                                        .setNotifyUrl(orderInfo.getString("notifyUrl"))
                                                        .setOrderAmount(orderInfo.getString("productPrice"))
                                                        .setProductDesc(orderInfo.getString("productDes"))
                                                        .setProductName(orderInfo.getString("productName"))
                                                        .setVivoSignature(orderInfo.getString("vivoSignature"))
                                                        .build(),
                                                new VivoPayCallback() {
                                                    @Override
                                                    public void onVivoPayResult(int i, OrderResultInfo orderResultInfo) {
                                                        // Code 0 is success, -1 is cancel, and -100 means an
                                                        // unknown outcome that is resolved by
                                                        // queryVivoOrder. Every other code is reported as
                                                        // failure.
                                                        if (i == 0) {
                                                            // The completion notification is sent to the SDK
                                                            // before the success broadcast, for both a direct
                                                            // success and a success confirmed by query.
                                                            VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);

                                                            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                                            ToastUtils.showToast("支付成功！");
                                                        } else if (i == -1) {

                                                            ToastUtils.showToast("支付取消！");

                                                            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                                        } else if (i == -100) {
                                                            // outcome unknown: ask the server for the order state
                                                            queryVivoOrder(orderInfo.getString("cpOrderNumber"), orderResultInfo.getTransNo(), orderInfo.getString("productPrice"), new QueryOrderCallback() {
                                                                // The query reuses the order number and price from
                                                                // orderInfo plus the SDK transaction number from
                                                                // orderResultInfo.
                                                                @Override
                                                                public void onResult(int code, OrderResultInfo orderResultInfo) {
                                                                    if (code == 0) {
                                                                        VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);

                                                                        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                                                        ToastUtils.showToast("支付成功！");
                                                                    } else if ((code == 1) || (code == 2) || (code == 3)) {

                                                                        // In this flow only query codes 1, 2 and 3 count as
                                                                        // failure. Any other non-zero code produces neither
                                                                        // a broadcast nor a toast.
                                                                        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                                                        ToastUtils.showToast("支付失败！");
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // Any SDK code other than 0, -1 or -100 is reported
                                                            // as a payment failure.
                                                            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                                            ToastUtils.showToast("支付失败！");
                                                        }
                                                    }
                                                }
                                        );
                                    } catch (Exception e) {
                                        // Parse or cast errors on orderInfo, and exceptions thrown
                                        // by payV2 itself, become a toast with the exception
                                        // message.
                                        ToastUtils.showToast(e.getMessage());
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Holds the listener of the most recent Xiaomi pay or login call until its callback runs,
     * which clears it. A new call replaces it, and every Xiaomi method in this class shares these
     * two fields.
     */
    private static OnPayProcessListener payProcessListener;
    private static OnLoginProcessListener loginProcessListener;

    /**
     * Creates a channel-12 order and pays it through MiPayManager when the Xiaomi SDK is ready.
     * Otherwise it logs in first and, on login code -3007, calls itself again with the same
     * orderMap.
     */
    public static void payXiaomi(final BaseActivity activity, final Map<String, String> orderMap) {
        if (MiSdkManager.isSdkReady()) {
            // The channel is added only once the SDK is ready, so a call that had to log in first
            // adds it on the retry.
            orderMap.put("channel", "12");

            activity.showLoading("支付中···");
            ApiClient.apiService
                    .createOrder(orderMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ResponseSubscriber<PayOrderResponseBean>(PayOrderResponseBean.class) {
                        @Override
                        public void onResult(PayOrderResponseBean payOrderResponseBean) {
                            // The dialog closes as soon as the order response arrives; the SDK's
                            // own payment screen follows.
                            activity.dismissLoading();

                            // A result other than 1 only closes the dialog in this method.
                            if (1 == payOrderResponseBean.getResult()) {
                                try {
                                    JSONObject orderInfo = (JSONObject) JSONObject.parse(payOrderResponseBean.getOrderInfo());
                                    final MiBuyInfo miInfo = new MiBuyInfo();
                                    // Both keys set the same fee, and "feeValue" is checked
                                    // second, so it wins. For {"amount":100,"feeValue":90} the fee
                                    // is 90. If neither key is present, the fee is never set.
                                    if (orderInfo.containsKey("amount")) {
                                        miInfo.setFeeValue(orderInfo.getInteger("amount"));
                                    }
                                    if (orderInfo.containsKey("feeValue")) {
                                        miInfo.setFeeValue(orderInfo.getInteger("feeValue"));
                                    }
                                    // The order id is read from the "cpOrderInfo" key, and
                                    // cpUserInfo is passed through unchanged.
                                    miInfo.setCpOrderId(orderInfo.getString("cpOrderInfo"));
                                    miInfo.setCpUserInfo(orderInfo.getString("cpUserInfo"));
                                    // The field is cleared, then the new listener is assigned in
                                    // the same expression that hands it to pay, so it stays
                                    // referenced while the SDK runs.
                                    payProcessListener = null;
                                    MiPayManager.getInstance(AppContext.context).pay(activity, miInfo, (payProcessListener = new OnPayProcessListener() {
                                        @Override
                                        public void finishPayProcess(int i, String s) {
                                            // Cleared first, so a finished payment no longer keeps
                                            // the listener in the static field.
                                            payProcessListener = null;
                                            // -4006 is success and -4005 is cancel. Any other code
                                            // shows the SDK message s, and every non-success code
                                            // broadcasts payment_fail.
                                            switch (i) {
                                                case -4006:
                                                    ToastUtils.showToast("支付成功！");

                                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                                    break;
                                                case -4005:
                                                    ToastUtils.showToast("支付取消!");

                                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                                    break;
                                                default:
                                                    ToastUtils.showToast(s);

                                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                                    break;
                                            }
                                        }
                                    }));
                                } catch (Exception e) {
                                    ToastUtils.showToast(e.getMessage());
                                }
                            }
                        }
                    });
        } else {
            // The SDK is not ready, so a login runs first and its dialog is closed when the login
            // callback arrives.
            activity.showLoading("登录中···");
            loginProcessListener = null;
            // The login listener is stored in the shared static field in the same expression that
            // passes it to login.
            MiSdkManager.getLoginManager(AppContext.context).login(activity, (loginProcessListener = new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
                    loginProcessListener = null;
                    activity.dismissLoading();
                    // -3007 retries the payment with the same order map, and -3006 is a cancelled
                    // login. Any other code is shown with its number; for example, -12 gives
                    // "登录失败:-12".
                    switch (i) {
                        case -3007:
                            payXiaomi(activity, orderMap);
                            break;
                        case -3006:
                            ToastUtils.showToast("登录取消");
                            break;
                        default:
                            ToastUtils.showToast("登录失败:" + i);
                            break;
                    }
                }
            }));
        }
    }

    /**
     * Pays an order response JSON already obtained, through MiPayManager, with the same fee, id
     * and result-code rules as payXiaomi. No loading dialog is shown on the ready path, and parse
     * or SDK exceptions become a toast.
     */
    public static void payXiaomiOrder(final BaseActivity activity, final String orderJson) {
        if (MiSdkManager.isSdkReady()) {
            try {
                PayOrderResponseBean orderResponseBean = JSONObject.parseObject(orderJson, PayOrderResponseBean.class);

                // A result other than 1 shows the server description and does not start the SDK.
                if (1 == orderResponseBean.getResult()) {
                    JSONObject orderInfo = (JSONObject) JSONObject.parse(orderResponseBean.getOrderInfo());
                    final MiBuyInfo miInfo = new MiBuyInfo();
                    if (orderInfo.containsKey("amount")) {
                        miInfo.setFeeValue(orderInfo.getInteger("amount"));
                    }
                    if (orderInfo.containsKey("feeValue")) {
                        miInfo.setFeeValue(orderInfo.getInteger("feeValue"));
                    }
                    miInfo.setCpOrderId(orderInfo.getString("cpOrderInfo"));
                    miInfo.setCpUserInfo(orderInfo.getString("cpUserInfo"));
                    // Same pattern as in payXiaomi: the shared field holds this listener until
                    // finishPayProcess clears it.
                    payProcessListener = null;
                    MiPayManager.getInstance(AppContext.context).pay(activity, miInfo, (payProcessListener = new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int i, String s) {
                            payProcessListener = null;
                            // Codes are handled as in payXiaomi: -4006 success, -4005 cancel,
                            // anything else shows s and fails.
                            switch (i) {
                                case -4006:
                                    ToastUtils.showToast("支付成功！");

                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                    break;
                                case -4005:
                                    ToastUtils.showToast("支付取消!");

                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                    break;
                                default:
                                    ToastUtils.showToast(s);

                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                    break;
                            }
                        }
                    }));
                } else {
                    ToastUtils.showToast(orderResponseBean.getDescription());
                }
            } catch (Exception e) {
                ToastUtils.showToast(e.getMessage());
            }
        } else {
            // Login fallback identical to payXiaomi, except that the retry passes the original
            // JSON string.
            activity.showLoading("登录中···");
            loginProcessListener = null;
            MiSdkManager.getLoginManager(AppContext.context).login(activity, (loginProcessListener = new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
                    loginProcessListener = null;
                    activity.dismissLoading();
                    switch (i) {
                        case -3007:
                            // After a successful login the same JSON is paid again; the check at
                            // the top then sees whether the SDK is ready.
                            payXiaomiOrder(activity, orderJson);
                            break;
                        case -3006:
                            ToastUtils.showToast("登录取消");
                            break;
                        default:
                            ToastUtils.showToast("登录失败:" + i);
                            break;
                    }
                }
            }));
        }
    }

    /**
     * Pays an existing vivo order response JSON directly, with no authorization step, no loading
     * dialog and no create_order_success broadcast. Exceptions from parsing or from payV2 become a
     * toast.
     */
    public static void payVivoOrder(final BaseActivity activity, String orderJson) {
        try {
            PayOrderResponseBean orderResponseBean = JSONObject.parseObject(orderJson, PayOrderResponseBean.class);

            if (1 == orderResponseBean.getResult()) {
                // Same fallback as in payVivoWithOpenId: the top-level orderInfo is used, or else
                // the one nested in info.
                JSONObject orderInfo = (JSONObject) JSONObject.parse(orderResponseBean.getOrderInfo() != null ? orderResponseBean.getOrderInfo() : orderResponseBean.getInfo().getOrderInfo());

                VivoUnionSDK.payV2(activity, new VivoPayInfo.Builder()
                                .setAppId(orderInfo.getString("appId"))
                                .setCpOrderNo(orderInfo.getString("cpOrderNumber"))
                                .setNotifyUrl(orderInfo.getString("notifyUrl"))
                                .setOrderAmount(orderInfo.getString("productPrice"))
                                .setProductDesc(orderInfo.getString("productDes"))
                                .setProductName(orderInfo.getString("productName"))
                                .setVivoSignature(orderInfo.getString("vivoSignature"))
                                .build(),
                        new VivoPayCallback() {
                            @Override
                            public void onVivoPayResult(int i, OrderResultInfo orderResultInfo) {
                                // Code 0 is success, -1 is cancel and -100 is resolved by query;
                                // all other codes fail.
                                if (i == 0) {
                                    VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);

                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                    ToastUtils.showToast("支付成功！");
                                } else if (i == -1) {

                                    ToastUtils.showToast("支付取消！");

                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                } else if (i == -100) {
                                    // outcome unknown: ask the server for the order state
                                    queryVivoOrder(orderInfo.getString("cpOrderNumber"), orderResultInfo.getTransNo(), orderInfo.getString("productPrice"), new QueryOrderCallback() {
                                        @Override
                                        public void onResult(int code, OrderResultInfo orderResultInfo) {
                                            // Unlike payVivoWithOpenId, every non-zero query code
                                            // here broadcasts payment_fail and shows the failure
                                            // toast.
                                            if (code == 0) {
                                                VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);
                                                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                                ToastUtils.showToast("支付成功！");
                                            } else {

                                                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                                ToastUtils.showToast("支付失败！");
                                            }
                                        }
                                    });
                                } else {
                                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                    ToastUtils.showToast("支付失败！");
                                }
                            }
                        });
            }
        } catch (Exception e) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    /**
     * Asks the vivo union SDK for an order's status and passes its code and OrderResultInfo to
     * queryOrderCallback. The request is signed with the vivo pay app key over a map of app id, cp
     * id, both order numbers, the amount and the version.
     */
    public static void queryVivoOrder(String cpOrderNo, String orderNo, String orderAmt, QueryOrderCallback queryOrderCallback) {
        // This map is used only as the input to the signature.
        HashMap<String, String> data = new HashMap<>();

        data.put("appId", AppInfoUtils.getVivoAppId(AppContext.context));
        data.put("cpId", AppInfoUtils.getVivoCpId(AppContext.context));
        data.put("cpOrderNumber", cpOrderNo);
        data.put("orderNumber", orderNo);
        data.put("orderAmount", orderAmt);
        // The version string is part of the signed map only; the builder below is not given it.
        data.put("version", "1.0.0");

        // SignUtils.sign computes the signature from the six entries and the app key returned by
        // AppInfoUtils.
        String vivoSignature = SignUtils.sign(data, AppInfoUtils.getVivoPayAppKey(AppContext.context));
        // The signature goes into the builder's constructor, and the same five order fields are
        // then set on the builder.
        VivoQueryOrderInfo.Builder queryOrderInfo = new VivoQueryOrderInfo.Builder(vivoSignature);

        queryOrderInfo
                .appId(AppInfoUtils.getVivoAppId(AppContext.context))
                .cpId(AppInfoUtils.getVivoCpId(AppContext.context))
                .cpOrderNumber(cpOrderNo)
                .orderNumber(orderNo)
                .orderAmount(orderAmt);
        // The outcome arrives asynchronously through queryOrderCallback; this method returns at
        // once.
        VivoUnionSDK.queryOrderResult(queryOrderInfo.build(), queryOrderCallback);
    }

    /**
     * Has the same (activity, orderJson) parameters as the order-JSON pay methods but does
     * nothing, and touches no dialog, toast or broadcast.
     */
    public static void doNothingWithText(final BaseActivity activity, String orderJson) {

    }

    /**
     * Has the same (activity, reqBody) parameters as the create-order pay methods but does
     * nothing, and leaves reqBody unchanged.
     */
    public static void doNothingWithParams(final BaseActivity activity, Map<String, String> reqBody) {

    }
}
