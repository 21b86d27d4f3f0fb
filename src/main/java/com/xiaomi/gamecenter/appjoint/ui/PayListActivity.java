/*
 * Runs a checkout screen for one purchase. onCreate reads the purchase from the "_bundle" extra
 * and starts CreateOrderTask, which creates an order off the main thread. Its JSON reply fills in
 * the price, the product name, the coupons and which WeChat or Alipay rows are shown. applyCoupon
 * recomputes payAmount from feeValue. startPay then either opens an exempt-pay dialog or posts a
 * message to handler, which submits through PayUtils. Every exit looks up the caller's
 * PayStatusCallback in CallModel by callbackId and removes it, so only the first exit reports a
 * result and closes the screen.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wali.gamecenter.report.ReportType;
import com.wali.gamecenter.report.model.PayInfo;
import com.xiaomi.gamecenter.appjoint.bean.CouponInfo;
import com.xiaomi.gamecenter.appjoint.entry.CallModel;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.PayStatusCallback;
import com.xiaomi.gamecenter.appjoint.protocol.MessageRequestCreateUnifiedOrder;
import com.xiaomi.gamecenter.appjoint.protocol.PaymentTypeList;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.appjoint.utils.TokenUtils;
import com.xiaomi.gamecenter.appjoint.utils.dialog.DialogUtils;
import com.xiaomi.hy.dj.model.AppInfo;
import com.xiaomi.hy.dj.model.ServiceToken;
import com.xiaomi.hy.dj.pay.CancelPayTask;
import com.xiaomi.hy.dj.purchase.OrderPurchase;
import com.xiaomi.hy.dj.utils.HyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PayListActivity extends Activity {

    // application id
    String appId;
    /**
     * appId and appKey identify the calling app. They are passed to
     * MessageRequestCreateUnifiedOrder and copied into the AppInfo built by cancelPayOrder.
     */
    String appKey;

    // 游戏信息
    String gameName;
    // 商品名称
    String productName;

    // miBuyInfo
    MiBuyInfo buyInfo;
    // 额度商品回调标识
    long callbackId;
    // 是否是签约商品
    boolean subscribe;

    // 优惠券
    private int couponCount;
    /**
     * Value of the selected coupon, as an integer amount that is shown divided by 100. It is 0
     * while no coupon is selected and is subtracted from payAmount inside buildPayInfo.
     */
    private int couponAmount;
    /**
     * Personal cert id of the chosen coupon, sent with the OrderPurchase. It stays null until
     * applyCoupon runs and becomes "" after applyCoupon(null).
     */
    String couponCertId;
    /**
     * onPostExecute refills this list in place with clear() and addAll(), and only when at least
     * one valid coupon came back. Otherwise the previous contents remain.
     */
    public ArrayList<CouponInfo> couponList = new ArrayList<>();
    /**
     * Set by applyCoupon. reportPayButtonClick reads it to fill the coupon fields.
     */
    CouponInfo selectedCoupon;

    // 应用属性
    private MiAppEntry appEntry;

    // 支付列表
    private String paymentListJson;
    /**
     * Server order id parsed from the create-order reply. It is null until that reply arrives, and
     * it is used in OrderPurchase and the analytics parameters.
     */
    String orderId;

    /**
     * Either "subscribe" or "". It is attached to every ReportInfo so subscription and one-off
     * checkouts can be told apart.
     */
    String subscribeTag = "";

    // 支付
    RelativeLayout wechatLayout, alipayLayout;
    /**
     * A checkbox only counts as a choice when its layout is also VISIBLE. Every reader tests both
     * conditions.
     */
    CheckBox wechatCheckBox, alipayCheckBox;
    /**
     * Shared analytics map. reportPayButtonClick clears and refills it. reportPayFinish keeps
     * those entries, drops "ref" and adds the result fields.
     */
    final HashMap<String, Object> payParams = new HashMap<String, Object>();

    // fee
    private String feeText;
    /**
     * Server fee from the create-order reply. payAmount is what remains after the coupon, floored
     * at 0. Both start at 0 until the reply is parsed.
     */
    int feeValue;
    int payAmount;

    /**
     * These views are looked up by resource name through ResourceUtils in onCreate. A layout
     * missing one of the names leaves the field null and fails at its first use.
     */
    private TextView purchaseNameView;
    private TextView appNameView;
    private TextView originPriceView;
    private TextView dealPriceView;
    private TextView couponView;
    private TextView couponHintView;
    private TextView useCouponView;
    private TextView totalPriceView;
    private LinearLayout paymentContainer;
    private RelativeLayout couponLayout;

    private ImageView closeButton;
    private TextView payButton;
    // 收银台整体信息
    PayInfo payInfo;
    // 查询订单信息
    private ProgressDialog progressDialog;
    // 获取预支付订单任务
    private CreateOrderTask createOrderTask;
    // 是否有免密支付
    HashMap<Integer, Boolean> payAvailability = new HashMap<Integer, Boolean>();
    /**
     * Kept so onKeyDown can pop fragment back-stack entries before the activity handles the back
     * key.
     */
    FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The state saved by onSaveInstanceState is read first. The "_bundle" values read further
        // down replace callbackId and subscribe whenever the launch bundle exists.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            callbackId = savedInstanceState.getLong("_callback");
            subscribe = savedInstanceState.getBoolean("_subscribe");
        }
        setContentView(ResourceUtils.getLayoutId(this, "mio_activity_paylist"));
        Logger.infoWithTag(Logger.payTag, "收银台onCreate方法");
        fragmentManager = getFragmentManager();
        purchaseNameView = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_purchase_name"));
        appNameView = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_app_name"));
        originPriceView = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_origin_price"));
        // Strike-through marks the original price once a discount or coupon applies.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        dealPriceView = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_deal_price"));
        couponView = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_coupon"));
        couponHintView = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_coupon_n"));
        paymentContainer = (LinearLayout) findViewById(ResourceUtils.getIdId(this, "mio_ll_container"));
        couponLayout = (RelativeLayout) findViewById(ResourceUtils.getIdId(this, "mio_rl_coupon_layout"));

        wechatLayout = (RelativeLayout) findViewById(ResourceUtils.getIdId(this, "mio_layout_wechat"));
        alipayLayout = (RelativeLayout) findViewById(ResourceUtils.getIdId(this, "mio_layout_alipay"));

        closeButton = (ImageView) findViewById(ResourceUtils.getIdId(this, "mio_im_close"));
        totalPriceView = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_total"));
        payButton = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_pay"));
        useCouponView = (TextView) findViewById(ResourceUtils.getIdId(this, "mio_tv_use_coupon"));

        wechatCheckBox = (CheckBox) findViewById(ResourceUtils.getIdId(this, "mio_checkbox_wechat"));
        alipayCheckBox = (CheckBox) findViewById(ResourceUtils.getIdId(this, "mio_checkbox_alipay"));
        // The payment area and both channel rows stay hidden until onPostExecute learns which
        // channels the server offers.
        paymentContainer.setVisibility(View.GONE);
        wechatLayout.setVisibility(View.GONE);
        alipayLayout.setVisibility(View.GONE);
        wechatLayout.setOnClickListener(new PaySelectFirstClickListener(this));
        alipayLayout.setOnClickListener(new PaySelectSecondClickListener(this));
        closeButton.setOnClickListener(new CashierExitClickListener(this));
        couponLayout.setOnClickListener(new CouponListClickListener2(this));
        // Default coupon state: hint hidden, "无可用" in grey. applyCoupon or the order reply
        // replaces it.
        couponHintView.setVisibility(View.INVISIBLE);
        couponView.setText("无可用");
        couponView.setTextColor(getResources().getColor(ResourceUtils.getColorId(getApplicationContext(), "text_color_black_50")));
        // Computed here so the missing-bundle report below carries the tag from any restored
        // subscribe value.
        subscribeTag = subscribe ? "subscribe" : "";
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("_bundle");
        // Without the launch bundle there is nothing to buy. The caller's callback gets -1010.
        // payInfo is still null in this report because buildPayInfo has not run yet.
        if (bundle == null) {
            Logger.infoWithTag(Logger.payTag, "启动收银台bundle参数错误");
            finishWithError(-1010, "参数错误");
            ReporterUtils.getInstance().report(
                    new ReportInfo.Builder().setCode("3612")
                            .setReportType(ReportType.PAY).setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
            return;
        }
        // 米币交易信息
        buyInfo = bundle.getParcelable("_mibuyinfo");
        appId = bundle.getString("_appid");
        appKey = bundle.getString("_appkey");
        // 额度商品回调
        callbackId = bundle.getLong("_callback");
        // 连续订阅标识
        subscribe = bundle.getBoolean("_subscribe");
        subscribeTag = subscribe ? "subscribe" : "";
        appEntry = bundle.getParcelable("_miappentry");
        // Shown by CreateOrderTask.onPreExecute and dismissed in onPostExecute or onDestroy. It is
        // not cancelable, so the user cannot dismiss it while the order is being created.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("查询订单信息...");
        progressDialog.setCancelable(false);
        // AsyncTask.execute runs onPreExecute synchronously on this thread, so the 3603 report is
        // built before payInfo is assigned on the next line.
        startCreateOrderTask();
        // At this point feeValue, payAmount and couponAmount are 0 and both channel rows are
        // hidden, so this PayInfo has empty weChatPay and aliPay.
        payInfo = buildPayInfo();
        AnalyticsTracker.trackLegacy("get_paylist_create", "pay", payInfo.toString(), null);
        ReporterUtils.getInstance().report(3088, payInfo);

        payButton.setOnClickListener(new PayClickListener(this));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        callbackId = savedInstanceState.getLong("_callback");
        subscribe = savedInstanceState.getBoolean("_subscribe");

        AnalyticsTracker.trackLegacyCode("get_paylist_restore");
        ReporterUtils.getInstance().report(3089);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("_callback", callbackId);
        outState.putBoolean("_subscribe", subscribe);
    }

    @Override
    public void onDestroy() {
        if (createOrderTask != null) {
            createOrderTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fragmentManager != null
                && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* 设置价格显示 */
    private void setPriceText(TextView textView, String priceTextStr) {
        int size1 = 30;
        int separatorIndex = getResources().getString(ResourceUtils.getStringId(getApplicationContext(), "payment_new_goods_amount")).indexOf("￥") + 1;
        String rawPriceText = getResources().getString(ResourceUtils.getStringId(getApplicationContext(), "payment_new_goods_amount"), priceTextStr);
        SpannableString spannablePriceText = new SpannableString(rawPriceText);
        if (!TextUtils.isEmpty(priceTextStr) && priceTextStr.length() > 4) {
            textView.setTextSize(16);
        }
        spannablePriceText.setSpan(new RelativeSizeSpan(size1 / 25f), 0, separatorIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannablePriceText.setSpan(new RelativeSizeSpan(size1 / 25f), separatorIndex, priceTextStr.length() + 1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannablePriceText);
    }

    @SuppressLint("DefaultLocale")
    final PayInfo buildPayInfo() {
        if (buyInfo != null) {
            PayInfo payInfo = new PayInfo();
            payInfo.orderId = buyInfo.getCpOrderId();
            payInfo.payFee = String.valueOf(buyInfo.getFeeValue());
            payInfo.productCode = buyInfo.getProductCode();
            payInfo.couponPay = String.valueOf(couponAmount);
            payInfo.couponValid = String.valueOf(couponCount);
            payInfo.weChatPay = "";
            payInfo.aliPay = "";
            int total = payAmount - couponAmount;
            total = total < 0 ? 0 : total;
            if (alipayLayout.getVisibility() == View.VISIBLE && alipayCheckBox.isChecked()) {
                payInfo.weChatPay = "";
                payInfo.aliPay = String.valueOf(total);
            } else if (wechatLayout.getVisibility() == View.VISIBLE && wechatCheckBox.isChecked()) {
                payInfo.weChatPay = String.valueOf(total);
                payInfo.aliPay = "";
            }
            return payInfo;
        }
        // Without buyInfo an empty PayInfo is returned, so callers never receive null.
        return new PayInfo();
    }

    final OrderPurchase buildOrderPurchase() {
        // The purchase carries the full feeValue, not payAmount. The coupon travels separately as
        // couponCertId.
        OrderPurchase purchase = new OrderPurchase();
        purchase.setMiOrderId(orderId);
        purchase.setDisplayName(productName);
        purchase.setFeeValue(String.valueOf(feeValue));
        purchase.setPersonalCertId(couponCertId);
        return purchase;
    }

    private boolean isWeixinSupported() {
        // Requires WeChat to be installed and its reported API level to exceed a fixed threshold.
        // When it fails, onPostExecute hides the WeChat row for subscriptions.
        return HyUtils.isWeixinAvilible(this) && HyUtils.getWXAppSupportAPI(this) > 570556416;
    }

    private void startCreateOrderTask() {
        // The subscribe value is copied into the task when it is built. Setting subscribe after
        // this call does not change which payment codes are requested.
        Logger.infoWithTag(Logger.payTag, "开始请求预订单");
        createOrderTask = new PayListActivity.CreateOrderTask(subscribe);
        createOrderTask.execute();
    }

    /* 支付结束上报 */
    private void reportPayFinish(boolean success, String failReason) {
        // Builds on whatever payParams already holds. After reportPayButtonClick it still carries
        // the sku, price, pay mode and coupon fields, with "ref" removed and the result added.
        payParams.remove("ref");
        payParams.put("action_type", "pay_finish");
        payParams.put("is_succ", success ? "success" : "fail");
        if (!success) {
            payParams.put("fail_reason", failReason);
        }
        AnalyticsTracker.getInstance().track("pay", payParams);
    }

    /* 收银台支付按钮点击上报参数 */
    private void reportPayButtonClick() {
        // Needs buyInfo to be non-null. The order id and cp order id are stored as common
        // analytics params, so later events carry them as well.
        AnalyticsTracker.putCommonParam("cp_order_id", buyInfo.getCpOrderId());
        AnalyticsTracker.putCommonParam("order_id", orderId);
        payParams.clear();
        payParams.put("action_type", "cashier_paybutton_click");
        payParams.put("ref", "cashier_page");
        payParams.put("sku_name", productName);
        payParams.put("skuprice", feeValue);
        payParams.put("actual_pay_amount", payAmount);
        payParams.put("productcode", buildPayInfo().productCode);
        // WeChat is checked before Alipay here, while buildPayInfo checks Alipay first. With only
        // one row chosen, both give the same channel.
        if (wechatLayout.getVisibility() == View.VISIBLE && wechatCheckBox.isChecked()) {
            payParams.put("pay_mode", "1");
        } else if (alipayLayout.getVisibility() == View.VISIBLE && alipayCheckBox.isChecked()) {
            payParams.put("pay_mode", "2");
        }
        payParams.put("pay_type", subscribe ? "2" : "1");
        if (selectedCoupon != null) {
            payParams.put("iscoupon", "1");
            payParams.put("coupon_id", selectedCoupon.getPersonalCertId());
            // A coupon whose consume rule is "nolimit" reports type "2"; any other rule reports
            // "1".
            payParams.put("coupon_type", !"nolimit".equals(selectedCoupon.getConsumeRule()) ? "1" : "2");
            return;
        }
        payParams.put("iscoupon", "0");
    }

    /**
     * Called with the user's pick, or null to clear it. The null branch restores the full price
     * and shows the coupon count, or "无可用" with the row made unclickable. A coupon sets payAmount
     * to feeValue minus its amount, floored at 0. enoughAmount is the part of the coupon actually
     * used. For example, feeValue 1000 with a 300 coupon gives payAmount 700 and enoughAmount 300,
     * while a 1500 coupon gives payAmount 0 and enoughAmount 1000, shown as 10.00. Afterwards
     * payInfo is rebuilt and reported.
     */
    public final void applyCoupon(CouponInfo couponInfo) {
        selectedCoupon = couponInfo;
        if (couponInfo == null) {
            couponAmount = 0;
            payAmount = feeValue;
            couponCertId = "";
            useCouponView.setVisibility(View.GONE);
            originPriceView.setVisibility(View.GONE);
            couponHintView.setVisibility(View.INVISIBLE);
            setPriceText(dealPriceView, String.format(Locale.CHINA,"%.2f",(double)feeValue / 100));
            setPriceText(totalPriceView, String.format(Locale.CHINA,"%.2f",(double)feeValue/ 100));
            if (couponCount > 0) {
                couponView.setText(String.format(getResources().getString(ResourceUtils.getStringId(getApplicationContext(), "payment_new_coupon_quantity")), couponCount));
                couponView.setTextColor(getResources().getColor(ResourceUtils.getColorId(getApplicationContext(), "color_FA6400")));
                couponLayout.setClickable(true);
            } else {
                couponView.setText("无可用");
                couponView.setTextColor(getResources().getColor(ResourceUtils.getColorId(getApplicationContext(), "text_color_black_50")));
                couponLayout.setClickable(false);
            }
        } else {
            couponCertId = couponInfo.getPersonalCertId();
            couponAmount = couponInfo.getCertAmount();
            couponView.setTextColor(getResources().getColor(ResourceUtils.getColorId(getApplicationContext(), "color_FA6400")));
            setPriceText(couponView, String.format(Locale.CHINA,"%.2f",(double)couponAmount / 100));
            couponHintView.setVisibility(View.VISIBLE);
            originPriceView.setText(String.format(Locale.CHINA,"¥ %.2f",(double)feeValue/ 100));
            originPriceView.setVisibility(View.VISIBLE);
            useCouponView.setVisibility(View.VISIBLE);
            int enoughAmount = couponAmount;
            if(couponAmount >= feeValue) {
                enoughAmount = feeValue;
                payAmount = 0;
            } else {
                payAmount = feeValue - couponAmount;
            }
            setPriceText(dealPriceView, String.format(Locale.CHINA,"%.2f",(double)payAmount / 100));
            useCouponView.setText(String.format(getResources().getString(ResourceUtils.getStringId(getApplicationContext(), "payment_new_coupon_is_enough")), (double)enoughAmount / 100));
            setPriceText(totalPriceView, String.format(Locale.CHINA,"%.2f",(double)payAmount/ 100));
        }
        payInfo = buildPayInfo();
        AnalyticsTracker.trackLegacy("code_exit_coupon_list_page", "pay", payInfo.toString(), null);
        ReporterUtils.getInstance().report(3301, payInfo);
        ReporterUtils.getInstance().report(3303, payInfo);
    }

    /* 收银台点击支付 */
    public final void startPay() {
        // Drops repeated taps that arrive within the fast-click window, so one tap submits once.
        if (com.xiaomi.gamecenter.appjoint.utils.HyUtils.isFastClick()) {
            return;
        }

        ReporterUtils.getInstance().report(
                new ReportInfo.Builder().setCode("3613").setReportType(ReportType.PAY).setPayInfo(payInfo)
                        .setSubscribeTag(subscribeTag).build());

        ServiceToken token = TokenUtils.getToken(this);
        // Payment cannot proceed without a logged-in service token. The caller receives -1 and the
        // screen closes.
        if (token == null) {
            ReporterUtils.getInstance().report(
                    new ReportInfo.Builder().setCode("3614").setReportType(ReportType.PAY)
                            .setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
            finishWithError(-1, "ServiceToken is NULL");
            return;
        }

        // The payment area is hidden once payment starts. payInfo is rebuilt so the reports below
        // reflect the chosen channel and coupon.
        paymentContainer.setVisibility(View.GONE);
        final OrderPurchase purchase = buildOrderPurchase();
        payInfo = buildPayInfo();

        if (wechatLayout.getVisibility() == View.VISIBLE && wechatCheckBox.isChecked()) {
            // Key 101 is present and true only when the server's WXCONTRACTMWEB entry had status
            // "0". In that case the exempt-pay dialog handles the payment instead of a direct
            // WeChat submit.
            if (payAvailability.containsKey(101)) {
                final Boolean isAvailable = payAvailability.get(101);
                if (isAvailable != null && isAvailable == true) {
                    ReporterUtils.getInstance().report(
                            new ReportInfo.Builder().setCode("3620")
                                    .setReportType(ReportType.PAY).setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
                    Logger.infoWithTag(Logger.payTag, "显示微信免密支付弹窗");
                    showExemptPayDialog(101);
                    return;
                }
            }
            ReporterUtils.getInstance().report(3077, token.getUid(), buyInfo.getCpOrderId(), payInfo);
            // The submission goes through handler, which runs on the main looper, so PayUtils is
            // called on a later loop pass after this click returns.
            handler.sendMessage(handler.obtainMessage(101, purchase));
        }
        if (alipayLayout.getVisibility() == View.VISIBLE && alipayCheckBox.isChecked()) {
            // Key 100 is the Alipay counterpart, set true for an ALIV2CONTRACT entry with status
            // "0".
            if (payAvailability.containsKey(100)) {
                final Boolean isAvailable = payAvailability.get(100);
                if (isAvailable != null && isAvailable == true) {
                    ReporterUtils.getInstance().report(
                            new ReportInfo.Builder().setCode("3629")
                                    .setReportType(ReportType.PAY).setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
                    Logger.infoWithTag(Logger.payTag, "显示支付宝免密支付弹窗");
                    showExemptPayDialog(100);
                    return;
                }
            }
            ReporterUtils.getInstance().report(3076, token.getUid(), buyInfo.getCpOrderId(), payInfo);
            handler.sendMessage(handler.obtainMessage(100, purchase));
        }
    }

    /**
     * Main-thread handler keyed by channel: 101 submits through WeChat and 100 through Alipay.
     * msg.obj must be the OrderPurchase built in startPay. PayInfo is rebuilt when the message is
     * handled, not when it is posted.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101: {
                PayUtils.wxapiSubmitPurchase(PayListActivity.this, buildPayInfo(), (OrderPurchase) msg.obj);
                break;
            }
            case 100: {
                PayUtils.aliapiSubmitPurchase(PayListActivity.this, buildPayInfo(), (OrderPurchase) msg.obj);
                break;
            }
            }

        }
    };

    /* 显示免密支付弹窗 */
    private void showExemptPayDialog(int dialogType) {
        // dialogType is 100 or 101 from startPay. PayDialogListener receives it to know which
        // channel the dialog is for.
        DialogUtils.showTextDialog(this, new PayDialogListener(this,dialogType), appEntry, 0);
    }

    /** Logs which pay channels the cashier offers before a pay click. */
    static void checkPayAvailability(PayListActivity activity) {
        Logger.infoWithTag(Logger.payTag, "pay availability = " + activity.payAvailability);
    }

    /** A HyDJ payment ended (success or not). */
    final void finishPay(boolean success, String message) {
        // Only tracks the outcome. Closing the screen and notifying the caller happen in
        // handlePaySuccess or handleCancel.
        AnalyticsTracker.trackActionResult("pay", "pay_finish", success, message);
    }

    final void handlePaySuccess(String cpOrderId) {
        finishWithResult(cpOrderId);
    }

    final void handleCancel(int errCode, String errMsg) {
        // Besides notifying the caller, this path also calls cancelPayOrder for the server order.
        finishWithCancel(errCode, errMsg);
    }

    /* 收银台返回 */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The screen closes only if the caller's callback is
        // still registered, and that callback then receives 3086. Once the callback has been
        // removed, later back presses only produce the reports.
        PayInfo buildPayInfo = buildPayInfo();
        ReporterUtils.getInstance().report(3086, buildPayInfo);
        ReporterUtils.getInstance().xmsdkReport(155,ReportType.PAY);
        reportCashierAction("cashier_exit");
        AnalyticsTracker.clearSession();
        PayStatusCallback callback = CallModel.get(callbackId);
        CallModel.remove(callbackId);
        if (callback != null) {
            callback.onPayError(3086, "取消支付");
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Each finish path reads the callback from CallModel and removes it, making delivery one-shot.
     * Error codes seen in this class include 3087, 606, 3523, 5014, 5015, -1010 and -1.
     */
    void finishWithError(int errCode, String errMsg) {
        Logger.infoWithTag(Logger.payTag, "msg = " + errMsg + ":code = " + errCode);
        PayStatusCallback callback = CallModel.get(callbackId);
        CallModel.remove(callbackId);
        if (callback != null) {
            callback.onPayResult(errCode, errMsg);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /* 取消订单并回调 */
    private void finishWithCancel(int errCode, String errMsg) {
        // cancelPayOrder runs before the lookup, so it happens even when no callback is
        // registered.
        cancelPayOrder();
        PayStatusCallback callback = CallModel.get(callbackId);
        CallModel.remove(callbackId);
        if (callback != null) {
            callback.onPayError(errCode, errMsg);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void cancelPayOrder() {
        // Uses the current orderId, productName, feeValue and couponCertId, plus this app's id and
        // key, to build the CancelPayTask.
        OrderPurchase purchase = buildOrderPurchase();
        AppInfo appInfo = new AppInfo();
        appInfo.setAppid(appId);
        appInfo.setAppkey(appKey);
        new CancelPayTask(getApplicationContext(), purchase, appInfo, "");
    }

    private void finishWithResult(String result) {
        // On success the caller's onPayFinished receives the cp order id passed to
        // handlePaySuccess.
        PayStatusCallback callback = CallModel.get(callbackId);
        CallModel.remove(callbackId);
        if (callback != null) {
            callback.onPayFinished(result);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    void reportCashierAction(String type) {
        // Needs buyInfo to be non-null. Unlike payParams, a fresh map is built on every call, so
        // cashier events never carry leftover fields.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("ref", "cashier_page");
        paramsMap.put("action_type", type);
        paramsMap.put("cp_order_id", buyInfo.getCpOrderId());
        paramsMap.put("order_id", orderId);
        AnalyticsTracker.getInstance().track("pay", paramsMap);
    }

    /**
     * 创建预订单并获取支付列表
     */
    public class CreateOrderTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Shadows the activity's subscribe field. It is fixed when the task is built, so
         * doInBackground and onPostExecute see the value from task creation.
         */
        private boolean subscribe = false;

        public CreateOrderTask(boolean subscribe) {
            this.subscribe = subscribe;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is not shown on an activity that is already finishing.
            if (!isFinishing() && progressDialog != null) {
                progressDialog.show();
            }
            ReporterUtils.getInstance().report(
                    new ReportInfo.Builder().setCode("3603").setReportType(ReportType.PAY)
                            .setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
        }

        @Override
        public String doInBackground(final Integer... params) {
            MessageRequestCreateUnifiedOrder messageRequestCreateUnifiedOrder = new MessageRequestCreateUnifiedOrder(
                    PayListActivity.this, appId, appKey, buyInfo);
            // 判断单期还是签约
            if (subscribe) {
                return messageRequestCreateUnifiedOrder.createOrder(new String[] { "ALIV2APP", "ALIV2CONTRACT",
                        "WXWAP", "WXCONTRACTMWEB" });
            } else {
                return messageRequestCreateUnifiedOrder.createOrder(new String[] { "WXWAP", "ALIV2APP" });
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onPostExecute(final String result) {
            super.onPostExecute(result);
            Logger.debug(result);
            Logger.infoWithTag(Logger.payTag, "预订单结果 = " + result);

            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (TextUtils.isEmpty(result)) {
                ReporterUtils.getInstance().report(
                        new ReportInfo.Builder().setCode("3604").setReportType(ReportType.PAY)
                                .setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
                finishWithError(3087, "获取支付列表失败");
                return;
            }

            if ("5010".equals(result)) {
                // 用户已购买该商品
                ReporterUtils.getInstance().report(
                        new ReportInfo.Builder().setCode("3605")
                                .setReportType(ReportType.PAY).setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
                finishWithError(606, "用户已购买");
                return;
            }
            if ("3523".equals(result)) {
                ReporterUtils
                        .getInstance()
                        .report(
                                new ReportInfo.Builder().setCode("3606")
                                        .setReportType(ReportType.PAY).setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
                // 连续订阅付费失败
                finishWithError(3523, "连续订阅付费失败");
                return;
            }
            if ("5014".equals(result)) {
                ReporterUtils.getInstance().report(
                        new ReportInfo.Builder().setCode("3607")
                                .setReportType(ReportType.PAY).setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
                finishWithError(5014, "单笔金额超限");
            }
            if ("5015".equals(result)) {
                ReporterUtils.getInstance().report(
                        new ReportInfo.Builder().setCode("3608")
                                .setReportType(ReportType.PAY).setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
                finishWithError(5015, "单日总额超限");
            }

            if ("200".equals(result) || result.length() >= 5) {
                try {
                    // Cleared first so flags from an earlier reply do not mix with this one.
                    payAvailability.clear();
                    paymentContainer.setVisibility(View.VISIBLE);
                    JSONObject json = new JSONObject(result);
                    orderId = json.optString("orderId");
                    gameName = json.optString("gameName");
                    // The local feeValue shadows the field. It is copied into the field and into
                    // payAmount, which starts with no coupon applied.
                    int feeValue = json.optInt("feeValue");
                    // -1 means the server sent no original price, and the strike-through price is
                    // then hidden.
                    int originPrice = json.optInt("originPrice", -1);
                    feeText = String.valueOf(feeValue);
                    PayListActivity.this.feeValue = feeValue;
                    payAmount = PayListActivity.this.feeValue;
                    // A buyInfo with version above 0 and a non-empty purchase name supplies the
                    // product name. Names longer than 30 characters are cut by substring(0, 29),
                    // so a 35-character name keeps its first 29. Otherwise the server's
                    // productName is used, with a fixed fallback text.
                    if (buyInfo != null && buyInfo.getMiBuyInfoVersion() > 0) {
                        if (!TextUtils.isEmpty(buyInfo.getPurchaseName())) {
                            if (buyInfo.getPurchaseName().length() > 30) {
                                productName = buyInfo.getPurchaseName().substring(0, 29);
                            } else {
                                productName = buyInfo.getPurchaseName();
                            }
                        } else {
                            productName = json.optString("productName", "产品名称获取失败");
                        }
                    } else {
                        productName = json.optString("productName", "产品名称获取失败");
                    }
                    // paymentList is a JSON string nested inside the reply. optString yields ""
                    // when the key is absent, and new JSONObject("") then throws JSONException,
                    // sending control to the 3610 error path.
                    paymentListJson = json.optString("paymentList");
                    setPriceText(dealPriceView, String.format(Locale.CHINA,"%.2f",(double) feeValue/ 100));
                    setPriceText(totalPriceView, String.format(Locale.CHINA,"%.2f",(double) feeValue/ 100));
                    purchaseNameView.setText(productName);
                    appNameView.setText(gameName);
                    if (-1 == originPrice) {
                        originPriceView.setVisibility(View.GONE);
                    } else {
                        originPriceView.setText(String.format(Locale.CHINA,"¥ %.2f",(double) originPrice/ 100));
                        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        originPriceView.invalidate();
                        originPriceView.setVisibility(View.VISIBLE);
                    }

                    JSONObject payListJson = new JSONObject(paymentListJson);
                    JSONArray paymentVos = payListJson.optJSONArray("paymentVos");
                    JSONArray quans = payListJson.optJSONArray("quans");
                    ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>();
                    int couponNum = 0;
                    // Only coupons reporting isValid() are counted in couponNum. Coupons whose
                    // personal cert state is 2 are also appended to the list, but they do not add
                    // to the count.
                    if (quans != null && quans.length() > 0) {
                        for (int i = 0, length = quans.length(); i < length; i++) {
                            JSONObject coupon = quans.optJSONObject(i);
                            CouponInfo couponInfo = new CouponInfo(0, coupon);
                            if (couponInfo.isValid()) {
                                couponList.add(couponInfo);
                                couponNum++;
                            }
                            if (couponInfo.getPersonalCertState() == 2) {
                                couponList.add(couponInfo);
                            }
                        }
                    }
                    couponCount = couponNum;
                    couponHintView.setVisibility(View.INVISIBLE);
                    if (couponCount > 0) {
                        couponView.setText(String.format(getResources().getString(
                                ResourceUtils.getStringId(getApplicationContext(), "payment_new_coupon_quantity")), couponCount));
                        couponView.setTextColor(getResources().getColor(
                                ResourceUtils.getColorId(getApplicationContext(), "color_FA6400")));
                        couponLayout.setClickable(true);
                        PayListActivity.this.couponList.clear();
                        PayListActivity.this.couponList.addAll(couponList);
                    } else {
                        // This is TextView.setText(int), so the value is treated as a string
                        // resource id.
                        couponView.setText(ResourceUtils.getStringId(getApplicationContext(), "payment_coupon_empty"));
                        couponView.setTextColor(getResources().getColor(
                                ResourceUtils.getColorId(getApplicationContext(), "text_color_black_50")));
                        couponLayout.setClickable(false);
                    }

                    // 100/101: 支付宝/微信免密, 102/103: 支付宝/微信非免密
                    if (paymentVos != null && paymentVos.length() > 0) {
                        // WXWAP and ALIV2APP reveal their rows. For a subscription they also mark
                        // the non-exempt keys 103 and 102. A contract entry with status "0" marks
                        // exempt pay available (101 or 100 true) and the non-exempt key false.
                        // Status "1", when isAlipayInstalled also succeeds, reveals the row and
                        // sets the reverse. Later entries overwrite earlier values for the same
                        // key.
                        for (int i = 0, length = paymentVos.length(); i < length; i++) {
                            JSONObject paymentJSON = paymentVos.optJSONObject(i);
                            PaymentTypeList paymentType = new PaymentTypeList(paymentJSON);
                            if ("WXWAP".equals(paymentType.getPayment())) {
                                wechatLayout.setVisibility(View.VISIBLE);
                                if (subscribe) {
                                    payAvailability.put(103, true);
                                }
                            }
                            if ("ALIV2APP".equals(paymentType.getPayment())) {
                                alipayLayout.setVisibility(View.VISIBLE);
                                if (subscribe) {
                                    payAvailability.put(102, true);
                                }
                            }
                            if ("ALIV2CONTRACT".equals(paymentType.getPayment())) {
                                if ("0".equals(paymentType.getStatus())) {
                                    payAvailability.put(100, true);
                                    payAvailability.put(102, false);
                                } else if ("1".equals(paymentType.getStatus()) && isAlipayInstalled(getApplicationContext())) {
                                    alipayLayout.setVisibility(View.VISIBLE);
                                    payAvailability.put(100, false);
                                    payAvailability.put(102, true);
                                }
                            }
                            if ("WXCONTRACTMWEB".equals(paymentType.getPayment())) {
                                if ("0".equals(paymentType.getStatus())) {
                                    payAvailability.put(101, true);
                                    payAvailability.put(103, false);
                                } else if ("1".equals(paymentType.getStatus()) && isAlipayInstalled(getApplicationContext())) {
                                    wechatLayout.setVisibility(View.VISIBLE);
                                    payAvailability.put(101, false);
                                    payAvailability.put(103, true);
                                }
                            }
                        }

                        // Subscriptions need the WeChat API check, so the WeChat row is removed
                        // when it fails even if the server offered WeChat.
                        if (subscribe) {
                            if (!isWeixinSupported()) {
                                wechatLayout.setVisibility(View.GONE);
                            }
                        }
                        // Picks a default so exactly one visible row is checked, preferring WeChat
                        // when both are visible. If no row is visible, the checkboxes are left as
                        // they are.
                        if (wechatLayout.getVisibility() == View.VISIBLE && alipayLayout.getVisibility() == View.VISIBLE) {
                            wechatCheckBox.setChecked(true);
                            alipayCheckBox.setChecked(false);
                        } else if (wechatLayout.getVisibility() == View.VISIBLE) {
                            wechatCheckBox.setChecked(true);
                            alipayCheckBox.setChecked(false);
                        } else if (alipayLayout.getVisibility() == View.VISIBLE) {
                            wechatCheckBox.setChecked(false);
                            alipayCheckBox.setChecked(true);
                        }
                    }
                    // A new analytics session starts here, so the expose event and everything
                    // after it share that session.
                    AnalyticsTracker.resetSession();
                    reportCashierAction("cashier_expose");
                    ReporterUtils.getInstance().report(
                            new ReportInfo.Builder().setCode("3611")
                                    .setReportType(ReportType.PAY).setPayInfo(payInfo).setSubscribeTag(subscribeTag).build());
                } catch (JSONException e) {
                    // Malformed JSON anywhere in the reply, including the nested paymentList, is
                    // reported with its message, and the caller gets 3087.
                    e.printStackTrace();
                    ReporterUtils.getInstance().report(
                            new ReportInfo.Builder().setCode("3610").setReportType(ReportType.PAY)
                                    .setPayInfo(payInfo).setSubscribeTag(subscribeTag).setErrorMessage(e.getMessage()).build());
                    finishWithError(3087, "获取支付列表失败");
                }
            } else {
                // The raw reply is attached as the error message so the unexpected code can be
                // traced.
                ReporterUtils.getInstance().report(
                        new ReportInfo.Builder().setCode("3609").setReportType(ReportType.PAY)
                                .setPayInfo(payInfo).setSubscribeTag(subscribeTag).setErrorMessage(String.valueOf(result)).build());
                finishWithError(3087, "获取支付列表失败");
                return;
            }

        }

    }

    public static boolean isAlipayInstalled(Context context) {
        // Returns true when some installed activity can handle a VIEW intent for the alipays
        // scheme URI. The check resolves the intent without launching anything.
        boolean result = false;
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
