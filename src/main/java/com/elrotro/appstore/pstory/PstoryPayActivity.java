/*
 * Shows a purchase sheet for one story item and runs a two-step payment through WeChat Pay or
 * Alipay. onCreate fills the labels from a parcelable StoryListBean and preselects WeChat; the pay
 * button calls createGoodsOrder, which asks the open API for an order and hands its id, name and
 * amount to submitOrder. submitOrder picks payByWx or payByAli from whichever checkbox is ticked;
 * each asks the cloud API for payment data and then calls the matching SDK. Local broadcasts for
 * success or failure close the screen; success also stores workId in the shared preferences.
 */
package com.elrotro.appstore.pstory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.mgarden.bean.AliPaySyncRespBean;
import com.elrotro.appstore.pstory.bean.GoodsBean;
import com.elrotro.appstore.pstory.bean.GoodsParamsBean;
import com.elrotro.appstore.pstory.bean.PayBean;
import com.elrotro.appstore.pb.bean.PayOrderResponseBean;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.elrotro.appstore.pstory.common.SignUtils;
import com.elrotro.appstore.pstory.common.WxAppIdUtil;
import com.elrotro.appstore.pstory.network.CloudApiClient;
import com.elrotro.appstore.pstory.network.OpenApiClient;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 付费界面
 */

public class PstoryPayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle key under which storyBean is saved in onSaveInstanceState and read back in onCreate
     * and onRestoreInstanceState; a first launch reads the intent extra "goods_story" instead.
     */
    public static final String GOODS_KEY = "goods";
    private static final String TAG = PstoryPayActivity.class.getSimpleName();
    private FrameLayout wechatLayout;
    private FrameLayout alipayLayout;
    /**
     * Source of the shown name, description and price and of workId; when it is null the labels
     * keep their layout text and workId stays empty.
     */
    private StoryListBean storyBean;
    private AppCompatTextView productNameText;
    private AppCompatTextView productDescriptionText;
    private AppCompatTextView productPriceText;
    private AppCompatButton payButton;
    private GoodsBean goodsBean;
    /**
     * Read from the "mt_uid" preference in onCreate, defaulting to empty; sent as the PayBean uid
     * and used as the suffix of the "package_name" preference key.
     */
    private String userId;
    /**
     * Assigned at the end of onCreate; createGoodsOrder, payByAli, payByWx and the success
     * receiver read it, and none of them runs before onCreate returns.
     */
    private SharedPreferences prefs;
    /**
     * On a success broadcast the screen finishes and workId is written with itself as both key and
     * value, so other code can look up whether that work was paid for.
     */
    private BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PstoryPayActivity.this.finish();
            prefs.edit().putString(workId, workId).commit();
            Log.i(TAG, "ali pay success   broadcastReceiver        workId  " + workId);
        }
    };
    /**
     * Any failure broadcast only closes the screen; the toast with the reason comes from the
     * sender.
     */
    private BroadcastReceiver payFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive           支付失败   ");
            PstoryPayActivity.this.finish();
        }
    };
    /**
     * Empty until onCreate copies it from storyBean; createGoodsOrder sends it both inside the
     * signed parameters and as a request argument.
     */
    String workId = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Only when the release string is exactly "8.0.0" does this overwrite the application's
        // targetSdkVersion with O (26), before onCreate runs.
        if ("8.0.0".equals(android.os.Build.VERSION.RELEASE)) {
            getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.O;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pstory_pay);
        // A recreated activity takes the bean saved under GOODS_KEY rather than the original
        // intent extra.
        if (savedInstanceState != null) {
            storyBean = savedInstanceState.getParcelable(GOODS_KEY);
        } else {
            storyBean = getIntent().getParcelableExtra("goods_story");
        }
        wechatLayout = findViewById(R.id.layout_wechat);
        alipayLayout = findViewById(R.id.layout_alipay);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        payButton = findViewById(R.id.payButton);
        productNameText = findViewById(R.id.productNameText);
        productDescriptionText = findViewById(R.id.productDescriptionText);
        productPriceText = findViewById(R.id.productPriceText);
        findViewById(R.id.closeButton).setOnClickListener(this);
        payButton.setOnClickListener(this);

        if (storyBean != null) {
            productNameText.setText(storyBean.getName());
            productDescriptionText.setText(storyBean.getDescription());
            // The price is divided by 100 as a float and joined with the unit, e.g. 990 becomes
            // "9.9元" and 1000 becomes "10.0元".
            productPriceText.setText(storyBean.getPrice() / 100F + "元");
            workId = storyBean.getWorksId();
        }
        // Preselects WeChat; this must follow the view lookups and the price text, because onClick
        // reads payButton and productPriceText.
        onClick(wechatLayout);

        // Both receivers are removed in onDestroy; payByAli sends these actions once the Alipay
        // SDK returns.
        LocalBroadcastManager.getInstance(this).registerReceiver(paySuccessReceiver, new IntentFilter("com.elrotro.payment_success"));
        LocalBroadcastManager.getInstance(this).registerReceiver(payFailReceiver, new IntentFilter("com.elrotro.payment_fail"));
        prefs = getSharedPreferences("elrotro_sp", MODE_PRIVATE);
        userId = prefs.getString("mt_uid", "");
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Each payment layout holds a text label at child 0 and its checkbox at child 1; choosing
        // one unticks the other, and the button shows label, " ￥ " and the price text, e.g. "… ￥
        // 9.9元".
        int id = v.getId();
        if (id == R.id.layout_wechat) {
            ((CheckBox) wechatLayout.getChildAt(1)).setChecked(true);
            ((CheckBox) alipayLayout.getChildAt(1)).setChecked(false);
            payButton.setText(((AppCompatTextView) wechatLayout.getChildAt(0)).getText() + " ￥ " + productPriceText.getText());
        } else if (id == R.id.layout_alipay) {
            ((CheckBox) wechatLayout.getChildAt(1)).setChecked(false);
            ((CheckBox) alipayLayout.getChildAt(1)).setChecked(true);
            payButton.setText(((AppCompatTextView) alipayLayout.getChildAt(0)).getText() + " ￥ " + productPriceText.getText());
        } else if (id == R.id.closeButton) {
            finish();
        } else if (id == R.id.payButton) {
            // Starts the order flow; the chosen method is read later in submitOrder, not here.
            createGoodsOrder();
        }
    }

    /**
     * 请求服务器创建订单
     */
    private void createGoodsOrder() {
        // The signature covers the device id, a timestamp in seconds and a map holding only
        // workId; the same values go into the request so the server can check them.
        String deviceId = getSharedPreferences("elrotro_sp", MODE_PRIVATE).getString("device_id", "");
        // Seconds since the epoch, truncated to int.
        int ts = (int) (System.currentTimeMillis() / 1000);
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        String sign = SignUtils.generateSign(this, deviceId, ts, params);
        // The token is stored per user under "user_token" plus the current uid and is sent as
        // "JwtUser " plus the token.
        String userToken = prefs.getString("user_token" + prefs.getString("mt_uid", ""), "");
        Log.i(TAG, "createGoodsOrder                 workId    " + workId);
        Log.i(TAG, "createGoodsOrder                 APP_ID    YOUR_APP_ID");
        Log.i(TAG, "createGoodsOrder                 ts    " + ts);
        Log.i(TAG, "createGoodsOrder                 sign    " + sign);
        Log.i(TAG, "createGoodsOrder                 deviceId    " + deviceId);
        // The request runs on the io scheduler and results arrive on the main thread; errors are
        // only logged, so the screen stays open with no message.
        OpenApiClient.service.createOrder("JwtUser " + userToken, "YOUR_APP_ID", deviceId, ts, sign, AppInfoUtils.getUmengChannel(this), workId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GoodsBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "getGoodsOrder            onError       " + e.getMessage());

                    }

                    @Override
                    public void onNext(GoodsBean result) {
                        Log.i(TAG, "工爸创单             onNext           result " + result.getResult());
                        Log.i(TAG, "工爸创单            onNext    getGoodsId   " + result.getData().getGoodsId());
                        Log.i(TAG, "工爸创单            onNext    OrderId   " + result.getData().getOrderId());
                        Log.i(TAG, "工爸创单            onNext    getGoodsNameX   " + result.getData().getGoodsNameX());

                        // Order data travels as Objects because payByAli and payByWx cast
                        // third_tradeNo and third_goods_price back to Integer and third_goods_name
                        // to String, so those getters must yield values of those types.
                        HashMap<String, Object> aliPayOrderParams = new HashMap<>();
                        aliPayOrderParams.put("third_tradeNo", result.getData().getOrderId());
                        aliPayOrderParams.put("third_goods_name", result.getData().getGoodsNameX());
                        aliPayOrderParams.put("third_goods_price", result.getData().getAmount());

                        // The goods id becomes kernelId in submitOrder; the empty coupon id leaves
                        // out the couponId key, and null goods params add nothing.
                        submitOrder(result.getData().getGoodsId() + "", "", null, aliPayOrderParams);
                    }
                });
    }

    /**
     * Chooses the method from the checkboxes: WeChat sends channel "1", Alipay "0", and a null
     * orderId becomes an empty kernelId; with neither ticked only a toast appears.
     */
    void submitOrder(String orderId, String couponId, HashMap<String, String> goodsParamsBean, HashMap<String, Object> aliPayOrderParams) {
        if (((CheckBox) wechatLayout.getChildAt(1)).isChecked()) {
            Map<String, String> params = new HashMap<>();
            params.put("channel", "1");
            params.put("kernelId", orderId == null ? "" : orderId);
            if (!TextUtils.isEmpty(couponId)) {
                params.put("couponId", couponId);
            }
            // Extra goods parameters are merged last, so their keys replace channel or kernelId if
            // they repeat them.
            if (null != goodsParamsBean && !goodsParamsBean.isEmpty()) {
                params.putAll(goodsParamsBean);
            }
            payByWx(this, params, aliPayOrderParams);
        } else if (((CheckBox) alipayLayout.getChildAt(1)).isChecked()) {
            Map<String, String> params = new HashMap<>();
            params.put("channel", "0");
            params.put("kernelId", orderId == null ? "" : orderId);
            if (!TextUtils.isEmpty(couponId)) {
                params.put("couponId", couponId);
            }
            if (null != goodsParamsBean && !goodsParamsBean.isEmpty()) {
                params.putAll(goodsParamsBean);
            }
            payByAli(this, params, aliPayOrderParams);
        } else {
            Toast.makeText(this, "选择支付方式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 支付宝支付
     */
    public void payByAli(final Activity payActivity, Map<String, String> map, HashMap<String, Object> aliPayOrderParams) {
        // Builds a PayBean with pay channel 0 and third-party id 4, serializes it with fastjson
        // into the "map" entry, and requests Alipay order info; a result of 1 leads to
        // PayTask.payV2, any other value stops silently.
        map.put("channel", "0");
        Toast.makeText(payActivity, "正在支付...", Toast.LENGTH_SHORT).show();
        PayBean bean = new PayBean();
        bean.setUid(userId);
        bean.setCouponId(0);
        bean.setIntegeralNum(0);
        bean.setPayChannel(0);
        bean.setAppChannel("elrotro");
        bean.setPkgName(prefs.getString("package_name" + userId, ""));
        bean.setOutTradeNo("");
        bean.setOpenId("");
        bean.setAddressId("");
        // These casts rely on the Integer and String values put in by createGoodsOrder's onNext.
        bean.setThirdPathTradeNo((Integer) (aliPayOrderParams.get("third_tradeNo")));
        bean.setThirdPathGoodsDesc((String) aliPayOrderParams.get("third_goods_name"));
        bean.setThirdPathAmount((Integer) (aliPayOrderParams.get("third_goods_price")));
        bean.setThirdPathId(4);
        // An empty String array serializes to "[]".
        bean.setGoodParamString(JSON.toJSONString(new String[]{}));
        String jsonStr = JSON.toJSONString(bean);
        map.put("map", jsonStr);
        // subscribeOn still puts the request on the io scheduler whatever its place in the chain,
        // and observeOn delivers the response on the main thread.
        CloudApiClient.getService(getApplicationContext()).createOrder(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PayOrderResponseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "payByAli       createOrder   onError     " + e.getMessage());
                    }

                    @Override
                    public void onNext(PayOrderResponseBean payOrderResponseBean) {
                        Log.i(TAG, "payByAli     createOrder     onNext     " + payOrderResponseBean.getResult());
                        Log.i(TAG, "payByAli     createOrder     getOrderInfo     " + payOrderResponseBean.getOrderInfo());

                        if (1 == payOrderResponseBean.getResult()) {
                            // payV2 blocks until the Alipay SDK returns, so it is wrapped in its
                            // own Observable on the io scheduler and only the result comes back to
                            // the main thread.
                            Observable.just(payOrderResponseBean)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<PayOrderResponseBean, Map<String, String>>() {
                                        @Override
                                        public Map<String, String> call(PayOrderResponseBean payOrderResponseBean) {
                                            PayTask alipay = new PayTask(payActivity);
                                            Log.i(TAG, "payByAli     createOrder  map   getOrderInfo     " + payOrderResponseBean.getOrderInfo());
                                            Map<String, String> map = alipay.payV2(payOrderResponseBean.getOrderInfo(), false);
                                            return map;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Map<String, String>>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Any error from the SDK step is shown as a cancel
                                            // message and closes the screen without a failure
                                            // broadcast.
                                            Toast.makeText(payActivity, "取消支付:", Toast.LENGTH_SHORT).show();
                                            PstoryPayActivity.this.finish();
                                            Log.i(TAG, "payByAli        onError       " + e.getMessage());
                                        }

                                        @Override
                                        public void onNext(Map<String, String> map) {
                                            String resultStatus = map.get("resultStatus");
                                            String memo = map.get("memo");
                                            String result = map.get("result");
                                            Log.i(TAG, "payByAli          PayTask      result  " + result);
                                            Log.i(TAG, "payByAli          PayTask      memo  " + memo);
                                            Log.i(TAG, "payByAli          PayTask      resultStatus  " + resultStatus);

                                            // The SDK's "result" string is parsed with Gson; the
                                            // default branch below takes its message for status
                                            // codes not listed.
                                            AliPaySyncRespBean response = new Gson().fromJson(result, AliPaySyncRespBean.class);
                                            Log.i(TAG, "payByAli          PayTask      getCode  " + response.getAlipay_trade_app_pay_response().getCode());

                                            Log.i(TAG, "payByAli          PayTask      getCode  " + response.getAlipay_trade_app_pay_response().getCode());
                                            // "9000" replaces the memo with the success text and
                                            // sends the success broadcast; the listed codes keep
                                            // the SDK memo; any other code uses the parsed
                                            // response message.
                                            switch (resultStatus) {
                                                case "9000":
                                                    memo = "支付成功";
                                                    LocalBroadcastManager.getInstance(payActivity).sendBroadcast(new Intent("com.elrotro.payment_success"));
                                                    break;
                                                case "8000":
                                                case "4000":
                                                case "5000":
                                                case "6001":
                                                case "6002":
                                                case "6004":
                                                    break;
                                                default:
                                                    memo = response.getAlipay_trade_app_pay_response().getMsg();
                                                    break;
                                            }
                                            // Every status other than "9000" sends the failure
                                            // broadcast, which closes the screen; the toast is
                                            // still shown because it uses payActivity as its
                                            // context.
                                            if (!resultStatus.equalsIgnoreCase("9000")) {
                                                LocalBroadcastManager.getInstance(payActivity).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                                            }
                                            Toast.makeText(payActivity, memo, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 微信支付
     */
    public void payByWx(final Activity payActivity, Map<String, String> map, Map<String, Object> aliPayOrderParams) {
        // Builds the same PayBean as payByAli but with pay channel 1; on a result of 1 the
        // returned order info is turned into a PayReq and handed to the WeChat app.
        Toast.makeText(payActivity, "正在支付...", Toast.LENGTH_SHORT).show();
        PayBean bean = new PayBean();
        bean.setUid(userId);
        bean.setCouponId(0);
        bean.setIntegeralNum(0);
        bean.setPayChannel(1);
        bean.setAppChannel("elrotro");
        bean.setPkgName(prefs.getString("package_name" + userId, ""));
        bean.setOutTradeNo("");
        bean.setOpenId("");
        bean.setAddressId("");
        bean.setThirdPathTradeNo((Integer) (aliPayOrderParams.get("third_tradeNo")));
        bean.setThirdPathGoodsDesc((String) aliPayOrderParams.get("third_goods_name"));
        bean.setThirdPathAmount((Integer) (aliPayOrderParams.get("third_goods_price")));
        bean.setThirdPathId(4);
        GoodsParamsBean goodsParamsBean = new GoodsParamsBean();
        String[] param = {};
        goodsParamsBean.setParamsArray(param);
        // Serializes the empty array to "[]", as payByAli does.
        bean.setGoodParamString(JSON.toJSONString(param));
        String jsonStr = JSON.toJSONString(bean);
        Log.i(TAG, "payByWx          jsonStr    " + jsonStr);
        map.put("map", jsonStr);

        CloudApiClient.getService(getApplicationContext()).createOrder(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PayOrderResponseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "payByWx          onError        " + e.getMessage());
                    }

                    @Override
                    public void onNext(PayOrderResponseBean payOrderResponseBean) {
                        Log.i(TAG, "payByWx          onNext        " + payOrderResponseBean.getResult());
                        Log.i(TAG, "payByWx          onNext        " + payOrderResponseBean.toString());
                        // Only a result of 1 moves on to WeChat; other results and request errors
                        // leave the screen open with at most a log line.
                        if (1 == payOrderResponseBean.getResult()) {
                            // The WeChat API is created with the app id from WxAppIdUtil; it must
                            // be installed, and its reported API level must reach the threshold
                            // below, or a toast is shown and no request is sent.
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(payActivity, WxAppIdUtil.getWxAppId(payActivity));
                            if (!msgApi.isWXAppInstalled()) {
                                // 微信未安装
                                Toast.makeText(payActivity, "未安装微信", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            /*
                             * 判断手机微信的版本是否兼容支付功能
                             */
                            int wxSdkVersion = msgApi.getWXAppSupportAPI();
                            if (wxSdkVersion < 570425345) {
                                Toast.makeText(payActivity, "当前微信版本不支持支付功能", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The order info is a JSON object string whose lowercase keys are
                            // copied field by field into the PayReq.
                            JSONObject data = (com.alibaba.fastjson.JSONObject) JSONObject.parse(payOrderResponseBean.getOrderInfo());
                            // 微信分配的公众号id
                            PayReq request = new PayReq();
                            request.appId = data.getString("appid");
                            // 商户号
                            request.partnerId = data.getString("partnerid");
                            // 后台生成的prepayid
                            request.prepayId = data.getString("prepayid");
                            // 随机字符串
                            request.nonceStr = data.getString("noncestr");
                            // 时间戳
                            request.timeStamp = data.getString("timestamp");
                            // The "package" key goes to packageValue, since package is a reserved
                            // word in Java.
                            request.packageValue = data.getString("package");
                            // 签名
                            request.sign = data.getString("sign");
                            // Nothing here waits for the payment outcome; the screen stays open
                            // until a broadcast arrives or the user closes it.
                            msgApi.sendReq(request);
                        }
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads, so a recreated screen shows the same item.
        outState.putParcelable(GOODS_KEY, storyBean);
        Log.i(TAG, "onSaveInstanceState       mStoryAlbumBean    " + storyBean);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the field is reassigned here; the labels and workId set in onCreate are not
        // refreshed.
        storyBean = savedInstanceState.getParcelable(GOODS_KEY);
        Log.i(TAG, "onRestoreInstanceState         mStoryAlbumBean   " + storyBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both receivers registered in onCreate, so a late broadcast cannot reach a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payFailReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paySuccessReceiver);
    }
}
