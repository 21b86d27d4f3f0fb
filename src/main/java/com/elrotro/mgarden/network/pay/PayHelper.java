/*
 * Starts an in-app purchase through one of three payment channels (Huawei, WeChat or Alipay),
 * driven by an order response from the shop server. The pay* methods take an order JSON string the
 * caller already has, while the request* methods first fetch the order from the order endpoint
 * with the caller's parameters and then run the same steps in the callback. Every path reads the
 * response result the same way: 1 starts payment from the nested orderInfo JSON, -1 finishes the
 * activity with RESULT_OK and shows a toast, and any other value only shows a toast with the
 * server description. The Huawei and Alipay paths, and the WeChat path in requestWeChatOrder, call
 * syncPayGoods before paying, which replaces the running game's failed-file list with the file
 * list from the order.
 */
package com.elrotro.mgarden.network.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.AliPaySyncRespBean;
import com.elrotro.mgarden.bean.PayOrderResponceBean;
import com.elrotro.mgarden.chapter.CourseNotifier;
import com.elrotro.mgarden.event.EventBus;
import com.elrotro.mgarden.event.EventListenerBase;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.ResponseCallback;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.dialog.MessageDialog;
import com.elrotro.mgarden.ui.web.WebViewActivity;
import com.elrotro.mgarden.utils.BaseAsyncTask;
import com.elrotro.mgarden.utils.DeviceInfo;
import com.elrotro.mgarden.utils.SettingsUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ads.UserActionReporter;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付帮助类
 */

public class PayHelper {

    /**
     * 发起华为支付
     */
    public static void payWithHuawei(final BaseActivity activity, String orderResponce, final HuaweiPayHelper huaweiPayHelper) {
        // The outer catch takes any exception from parsing the order, including a null or
        // malformed orderResponce, and reports it as a toast with the exception message instead of
        // crashing.
        try {
            PayOrderResponceBean orderBean = JSONObject.parseObject(orderResponce, PayOrderResponceBean.class);
            // Only a result of exactly 1 leads to a payment request; any other value falls through
            // to the else branch.
            if (1 == orderBean.getResult()) {
                // The file list is synced before the nested order JSON is parsed, so the game's
                // list is replaced even if building the pay request fails afterwards.
                syncPayGoods(orderBean.getList());
                try {
                    // orderInfo is itself a JSON string inside the response, so it is parsed a
                    // second time; a JSONException here is caught by the inner handler, and other
                    // errors from this block reach the outer catch.
                    JSONObject object = (JSONObject) JSONObject.parse(orderBean.getOrderInfo());
                    PayReq req = new PayReq();
                    req.productName = object.getString("productName");
                    req.productDesc = object.getString("productDesc");
                    req.merchantId = object.getString("merchantId");
                    req.applicationID = object.getString("applicationID");
                    req.amount = object.getString("amount");
                    // Each field is copied under the same key name, except urlVer, which is read
                    // from the all-lowercase key "urlver", so the server must send that spelling.
                    req.requestId = object.getString("requestId");
                    req.country = object.getString("country");
                    req.currency = object.getString("currency");
                    req.validTime = object.getInteger("validTime");
                    req.urlVer = object.getString("urlver");
                    req.sdkChannel = object.getInteger("sdkChannel");
                    req.url = object.getString("url");
                    req.sign = object.getString("sign");
                    req.merchantName = object.getString("merchantName");
                    req.serviceCatalog = object.getString("serviceCatalog");
                    req.extReserved = object.getString("extReserved");
                    // The actual SDK call and its result handling happen inside huaweiPayHelper;
                    // this method returns once the request is handed over.
                    huaweiPayHelper.pay(req);
                } catch (JSONException e) {
                    ToastUtils.showToast("支付失败：" + e.getMessage());
                }
            } else {
                // A result of -1 finishes the calling activity with RESULT_OK, and the failure
                // toast is still requested afterwards; for any other non-1 value the activity
                // stays open.
                if (-1 == orderBean.getResult()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                ToastUtils.showToast("支付失败：" + orderBean.getDescription());

            }
        } catch (Exception e) {
            ToastUtils.showToast("支付失败：" + e.getMessage());
        }
    }

    /**
     * 发起微信支付
     */
    public static void payWithWeChat(final BaseActivity activity, String orderResponce) {
        try {
            PayOrderResponceBean orderBean = JSONObject.parseObject(orderResponce, PayOrderResponceBean.class);
            if (orderBean.getResult() == 1) {

                // The WeChat API is created with the app ID from DeviceInfo, read through the
                // application instance rather than the activity.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, DeviceInfo.getWxAppId(MGardenApplication.instance));
                // Both checks return after a toast, before any request is built, so nothing is
                // sent to WeChat if the app is missing or its supported API level is below the
                // required value.
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast("支付失败：未安装微信");
                    return;
                }

                // minimum WeChat version that supports payment
                if (wxApi.getWXAppSupportAPI() < 570425345) {
                    ToastUtils.showToast("支付失败：当前微信版本不支持支付功能");
                    return;
                }

                // The fully qualified name is needed because the imported PayReq is the Huawei
                // class with the same simple name.
                com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
                JSONObject object = (JSONObject) JSONObject.parse(orderBean.getOrderInfo());
                // The lowercase keys of orderInfo map one to one onto the request fields; the
                // "package" value goes into packageValue.
                req.appId = object.getString("appid");
                req.partnerId = object.getString("partnerid");
                req.prepayId = object.getString("prepayid");
                req.nonceStr = object.getString("noncestr");
                req.timeStamp = object.getString("timestamp");
                req.packageValue = object.getString("package");
                req.sign = object.getString("sign");
                // sendReq only hands the request to the WeChat app; the payment outcome is not
                // delivered back to this method.
                wxApi.sendReq(req);
            } else {
                if (-1 == orderBean.getResult()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                ToastUtils.showToast("支付失败：" + orderBean.getDescription());
            }
        } catch (Exception e) {
            ToastUtils.showToast("支付失败：" + e.getMessage());
        }
    }

    /**
     * 发起支付宝支付
     */
    public static void payWithAlipay(final BaseActivity activity, String orderResponce) {
        try {
            final PayOrderResponceBean orderBean = JSONObject.parseObject(orderResponce, PayOrderResponceBean.class);
            if (orderBean.getResult() == 1) {
                syncPayGoods(orderBean.getList());

                // The blocking payV2 call runs in doInBackground on BaseAsyncTask.executor, and
                // the result map is then handled in onPostExecute, which builds the dialog.
                new BaseAsyncTask<PayOrderResponceBean, Integer, Map<String, String>>() {
                    @Override
                    protected Map<String, String> doInBackground(PayOrderResponceBean... payOrderResponceBeen) {
                        String orderInfo = payOrderResponceBeen[0].getOrderInfo();
                        PayTask alipay = new PayTask(activity);
                        Map<String, String> result = alipay.payV2(orderInfo, false);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Map<String, String> result) {
                        Logger.d(result);
                        final MessageDialog dialog = new MessageDialog(activity);
                        // Three entries are read from the SDK result map: the status code, a memo
                        // used as the default dialog text, and a JSON string with the trade
                        // response.
                        String resultStatus = result.get("resultStatus");
                        String memo = result.get("memo");
                        String resultJson = result.get("result");
                        // The result JSON is only consulted in the default branch, and only when
                        // Gson returned a non-null bean.
                        AliPaySyncRespBean bean = new Gson().fromJson(resultJson, AliPaySyncRespBean.class);
                        // Statuses are grouped into three outcomes. For example "9000" sets the
                        // memo to the success text and logs the pay event; "6001" is reported as
                        // unfinished and keeps the SDK memo; any unlisted code such as "7000" is
                        // reported as failed and shows the trade response message when a bean was
                        // parsed.
                        switch (resultStatus) {
                            case "9000":
                                UserActionReporter.reportAction(UserActionReporter.actionPaySuccess + "");
                                memo = "支付成功";
                                Map<String, String> map = new HashMap<String, String>();
                                // The goods ID comes from the saved setting
                                // SP_CURRENT_PAY_GOODS_ID and is an empty string when nothing is
                                // stored.
                                map.put("goodsID", SettingsUtils.getStringOrDefault(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", ""));
                                map.put("type", "aliPay");
                                map.put("channel", DeviceInfo.getUmengChannel(MGardenApplication.instance));
                                // The analytics event "kernel_pay_event" carries three attributes:
                                // goodsID, the pay type and the channel.
                                MobclickAgent.onEvent(activity, "kernel_pay_event", map);
                                break;
                            case "8000":
                            case "6004":
                            case "6002":
                            case "6001":
                            case "5000":
                            case "4000":
                                UserActionReporter.reportAction(UserActionReporter.actionPayUnfinished + "");
                                break;
                            default:
                                UserActionReporter.reportAction(UserActionReporter.actionPayFailed + "");
                                if (bean != null)
                                    memo = bean.getAlipay_trade_app_pay_response().getMsg();
                                break;
                        }
                        dialog.setPositiveButton("确定");
                        // TextUtils.equals returns false for a null status, so the success-only
                        // steps run only for exactly "9000".
                        if (TextUtils.equals("9000", resultStatus)) {
                            // Observers are notified as soon as the success dialog is prepared,
                            // before the user dismisses it; the dismiss listener is attached only
                            // on success.
                            CourseNotifier.getInstance().notifyObservers();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Only a WebViewActivity reacts when the success dialog
                                    // closes; for other activities dismissing it does nothing
                                    // extra.
                                    if (activity instanceof WebViewActivity)
                                        ((WebViewActivity) activity).handleReturnFromPay();
                                }
                            });

                        }
                        // The dialog shows whichever memo the switch left: the success text, the
                        // SDK memo, or the trade response message.
                        dialog.show(memo, null, R.drawable.bg_recharge01);
                    }
                }.executeOnExecutor(BaseAsyncTask.executor, orderBean);
            } else {
                if (-1 == orderBean.getResult()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                ToastUtils.showToast("支付失败：" + orderBean.getDescription());
            }
        } catch (Exception e) {
            ToastUtils.showToast("支付失败：" + e.getMessage());
        }
    }

    /**
     * Shows a loading indicator and requests a new order from the server, with extra as the
     * request parameters; unlike requestHuaweiOrder, this adds no parameters of its own.
     */
    public static void requestWeChatOrder(final BaseActivity activity, final Map<String, String> extra) {
        activity.showLoading("支付中···");
        // The callback is given PayOrderResponceBean.class so that ApiClient can deserialize the
        // response into the bean passed to onSuccess.
        ApiClient.getAsyncCallback("https://pay.example/shop_pay/payAction_buyKernel.do", extra, new ResponseCallback<PayOrderResponceBean>(PayOrderResponceBean.class) {
            @Override
            public void onSuccess(PayOrderResponceBean bean) {
                // The loading indicator is dismissed first in both onSuccess and onError, so it is
                // closed on every outcome that reaches a callback.
                activity.dismissLoading();
                if (bean.getResult() == 1) {
                    // Here the file list is synced before the WeChat install and version checks,
                    // so it is replaced even when those checks stop the payment.
                    syncPayGoods(bean.getList());

                    IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, DeviceInfo.getWxAppId(MGardenApplication.instance));
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.showToast("支付失败：未安装微信");
                        return;
                    }

                    // minimum WeChat version that supports payment
                    if (wxApi.getWXAppSupportAPI() < 570425345) {
                        ToastUtils.showToast("支付失败：当前微信版本不支持支付功能");
                        return;
                    }

                    com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
                    JSONObject object = (JSONObject) JSONObject.parse(bean.getOrderInfo());
                    req.appId = object.getString("appid");
                    req.partnerId = object.getString("partnerid");
                    req.prepayId = object.getString("prepayid");
                    req.nonceStr = object.getString("noncestr");
                    req.timeStamp = object.getString("timestamp");
                    req.packageValue = object.getString("package");
                    req.sign = object.getString("sign");
                    wxApi.sendReq(req);
                } else {
                    if (-1 == bean.getResult()) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    ToastUtils.showToast("支付失败：" + bean.getDescription());
                }
            }

            @Override
            public void onError(IOException e) {
                // A network failure only shows the exception message; the activity stays open and
                // no order is processed.
                activity.dismissLoading();
                ToastUtils.showToast("支付失败：" + e.getMessage());
            }
        });
    }

    /**
     * Same order request as requestWeChatOrder, followed by the Alipay flow of payWithAlipay, with
     * two differences: no UserActionReporter calls are made, and a successful payment posts an
     * event on dismiss instead of calling into WebViewActivity.
     */
    public static void requestAlipayOrder(final BaseActivity activity, final Map<String, String> extra) {
        activity.showLoading("支付中···");
        ApiClient.getAsyncCallback("https://pay.example/shop_pay/payAction_buyKernel.do", extra, new ResponseCallback<PayOrderResponceBean>(PayOrderResponceBean.class) {

            @Override
            public void onSuccess(PayOrderResponceBean orderBean) {
                activity.dismissLoading();
                if (orderBean.getResult() == 1) {

                    syncPayGoods(orderBean.getList());

                    // The order bean is passed as the task parameter, so doInBackground reads
                    // orderInfo from params[0] rather than from the enclosing variable.
                    new BaseAsyncTask<PayOrderResponceBean, Integer, Map<String, String>>() {

                        @Override
                        protected Map<String, String> doInBackground(PayOrderResponceBean... params) {
                            String orderInfo = params[0].getOrderInfo();
                            PayTask alipay = new PayTask(activity);
                            Map<String, String> result = alipay.payV2(orderInfo, false);
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Map<String, String> result) {
                            Logger.d(result);
                            String memo;
                            final MessageDialog dialog = new MessageDialog(activity);
                            final String resultStatus = result.get("resultStatus");
                            memo = result.get("memo");
                            String resultJson = result.get("result");
                            AliPaySyncRespBean bean = new Gson().fromJson(resultJson, AliPaySyncRespBean.class);
                            // The switch uses the same grouping as payWithAlipay, but the listed
                            // unfinished codes only keep the SDK memo and report nothing.
                            switch (resultStatus) {
                                case "9000":
                                    memo = "支付成功";
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("goodsID", SettingsUtils.getStringOrDefault(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", ""));
                                    map.put("type", "aliPay");
                                    map.put("channel", DeviceInfo.getUmengChannel(MGardenApplication.instance));
                                    MobclickAgent.onEvent(activity, "kernel_pay_event", map);
                                    break;
                                case "8000":
                                case "6004":
                                case "6002":
                                case "6001":
                                case "5000":
                                case "4000":
                                    break;
                                default:
                                    if (bean != null)
                                        memo = bean.getAlipay_trade_app_pay_response().getMsg();
                                    break;
                            }
                            dialog.setPositiveButton("确定");
                            // Observers are notified at once on success; closing the success
                            // dialog then posts a new EventListenerBase on the EventBus.
                            if (TextUtils.equals("9000", resultStatus)) {
                                CourseNotifier.getInstance().notifyObservers();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        EventBus.post(new EventListenerBase());
                                    }
                                });
                            }
                            dialog.show(memo, null, R.drawable.bg_recharge01);
                        }
                    }.executeOnExecutor(BaseAsyncTask.executor, orderBean);
                } else {
                    if (-1 == orderBean.getResult()) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    ToastUtils.showToast("支付失败：" + orderBean.getDescription());
                }
            }

            @Override
            public void onError(IOException e) {
                activity.dismissLoading();
                ToastUtils.showToast("支付失败：" + e.getMessage());
            }
        });
    }

    /**
     * Adds channel "2" and the stored uid and token to the caller's extra map before sending it,
     * so the caller's map is changed in place and any existing entries with these keys are
     * overwritten.
     */
    public static void requestHuaweiOrder(final BaseActivity activity, final Map<String, String> extra, final HuaweiPayHelper huaweiPayHelper) {
        activity.showLoading("生成订单···");
        extra.put("channel", "2");
        // uid and token are read from settings with getString2 under the keys SP_UID_KEY and
        // SP_TOKEN_KEY.
        extra.put("uid", SettingsUtils.getString2(MGardenApplication.instance, "SP_UID_KEY"));
        extra.put("token", SettingsUtils.getString2(MGardenApplication.instance, "SP_TOKEN_KEY"));
        ApiClient.getAsyncCallback("https://pay.example/shop_pay/payAction_buyKernel.do", extra, new ResponseCallback<PayOrderResponceBean>(PayOrderResponceBean.class) {
            @Override
            public void onSuccess(PayOrderResponceBean bean) {
                activity.dismissLoading();

                // Same handling as payWithHuawei, except that here the nested order JSON is parsed
                // inside the network callback.
                if (1 == bean.getResult()) {
                    syncPayGoods(bean.getList());
                    try {
                        JSONObject object = (JSONObject) JSONObject.parse(bean.getOrderInfo());
                        PayReq req = new PayReq();
                        req.productName = object.getString("productName");
                        req.productDesc = object.getString("productDesc");
                        req.merchantId = object.getString("merchantId");
                        req.applicationID = object.getString("applicationID");
                        req.amount = object.getString("amount");
                        req.requestId = object.getString("requestId");
                        req.country = object.getString("country");
                        req.currency = object.getString("currency");
                        req.validTime = object.getInteger("validTime");
                        req.urlVer = object.getString("urlver");
                        req.sdkChannel = object.getInteger("sdkChannel");
                        req.url = object.getString("url");
                        req.sign = object.getString("sign");
                        req.merchantName = object.getString("merchantName");
                        req.serviceCatalog = object.getString("serviceCatalog");
                        req.extReserved = object.getString("extReserved");
                        // With a null helper the request is built but not sent, and no message is
                        // shown.
                        if (huaweiPayHelper != null)
                            huaweiPayHelper.pay(req);
                    } catch (JSONException e) {
                        ToastUtils.showToast("支付失败：" + e.getMessage());
                    }
                } else {
                    if (-1 == bean.getResult()) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    // Non-1 results are handled as in the other methods: -1 finishes the activity
                    // with RESULT_OK, and every non-1 result shows the server description.
                    ToastUtils.showToast("支付失败：" + bean.getDescription());
                }
            }

            @Override
            public void onError(IOException e) {
                activity.dismissLoading();
                ToastUtils.showToast("支付失败：" + e.getMessage());
            }
        });
    }

    // replaces the game's file list with the one returned for the order
    static void syncPayGoods(List<String> orderGoodsFileList) {
        // A null or empty order list leaves the game's current list unchanged, so an order without
        // files does not clear it.
        if (orderGoodsFileList == null || orderGoodsFileList.size() == 0)
            return;
        // Gdx.app is null when the libGDX application is not running, and then nothing is synced.
        if (Gdx.app == null)
            return;
        ApplicationListener listener = Gdx.app.getApplicationListener();
        // The list is replaced in place only when the running listener is a GameApplication: it is
        // cleared and then refilled, so for example a list holding a and b becomes just c for an
        // order list of c.
        if (listener == null || !(listener instanceof GameApplication))
            return;
        ((GameApplication) listener).getFailedFiles().clear();
        ((GameApplication) listener).getFailedFiles().addAll(orderGoodsFileList);
    }
}
