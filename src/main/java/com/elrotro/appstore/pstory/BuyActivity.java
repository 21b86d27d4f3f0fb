/*
 * Shows one story item, passed in the launching intent under "goods", as an order summary: cover,
 * name, description, unit price, a quantity of one and a total. Prices arrive in hundredths and
 * are divided by 100 for display. The confirm button hands the same item to PstoryPayActivity.
 * Three local broadcasts close this screen, and the payment-success one first records the item's
 * works id in the "elrotro_sp" preferences file. createGoodsOrder signs a works id with the device
 * id and a timestamp, sends it to OpenApiClient off the main thread, and handles the reply on the
 * main thread.
 */
package com.elrotro.appstore.pstory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pstory.bean.GoodsBean;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.elrotro.appstore.pstory.common.SignUtils;
import com.elrotro.appstore.pstory.network.OpenApiClient;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuyActivity extends BaseActivity {

    private static final String TAG = BuyActivity.class.getSimpleName();
    @BindView(R.id.rcv_buy_goods)
    RecyclerView mBuyGoods;
    @BindView(R.id.txt_buy_money)
    TextView mMoney;

    private StoryListBean goods;
    private String worksId = "";
    private String pendingWorksId;
    private SharedPreferences prefs;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The check is an exact string match, so only a release reported as "8.0.0" has the target
        // SDK in its ApplicationInfo rewritten to O (API 26); "8.1.0" and every other release are
        // left as they are.
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            ApplicationInfo appInfo = getApplicationInfo();
            appInfo.targetSdkVersion = Build.VERSION_CODES.O;
        }

    }

    @BindView(R.id.img_goods_cover)
    SimpleDraweeView mGoodsCover;
    @BindView(R.id.txt_item_goods_name)
    TextView mGoodsName;
    @BindView(R.id.txt_goods_describe)
    TextView mGoodsDescribe;
    @BindView(R.id.txt_goods_price)
    TextView mGoodsPrice;
    @BindView(R.id.txt_goods_num)
    TextView mGoodsNum;

    private String uid;
    private Unbinder unbinder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco has to be initialized before setContentView, because inflating the layout creates
        // SimpleDraweeView instances.
        Fresco.initialize(this);
        setContentView(R.layout.pstory_activity_buy);

        // Binding has to come after setContentView so the annotated views exist; the returned
        // Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);

        // If the extra is missing, goods stays null, the views keep their layout defaults, and
        // worksId and workId stay empty.
        goods = getIntent().getParcelableExtra("goods");

        //设置显示的数据
        if (goods != null) {
            worksId = goods.getWorksId();
            mGoodsCover.setImageURI(goods.getIcon());
            mGoodsName.setText(goods.getName());
            mGoodsDescribe.setText(goods.getDescription());
            // The division by 100.0f is done in float, so a price of 1999 is shown as "￥19.99".
            mGoodsPrice.setText("￥" + goods.getPrice() / 100.0f);
            mGoodsNum.setText("x" + 1);

            // With the quantity fixed at one, the total equals the unit price.
            mMoney.setText("￥" + goods.getPrice() / 100.0f);

            workId = goods.getWorksId();

        }
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentSuccessReceiver, new IntentFilter("com.elrotro.payment_success"));
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentFailReceiver, new IntentFilter("com.elrotro.payment_fail"));
        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(orderFailReceiver,
                new IntentFilter("com.elrotro.create_order_fail"));

        prefs = getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE);
        uid = prefs.getString("mt_uid", "");
    }

    @OnClick(R.id.img_buy_back)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.btn_buy_confirm)
    public void payConfirmClicked() {
        AppInfoUtils.getUmengChannel(this);

        // The item is forwarded under the key "goods_story", and it is null when this screen was
        // opened without one.
        Intent intent = new Intent(BuyActivity.this, PstoryPayActivity.class);
        intent.putExtra("goods_story", goods);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast receivers are unregistered here, which pairs with their registration in
        // onCreate.
        unbinder.unbind();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentSuccessReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentFailReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orderFailReceiver);
    }


    private BroadcastReceiver paymentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The works id is stored as both the key and the value. commit() writes synchronously,
            // so the entry is saved before finish() closes the screen.
            prefs.edit().putString(workId, workId).commit();
            finish();
        }
    };

    private BroadcastReceiver paymentFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private BroadcastReceiver orderFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * This field is filled from the same works id as worksId in onCreate, and it is the value used
     * as the preferences key and as the order parameter.
     */
    String workId = "";

    private void createGoodsOrder(final String payType) {
        SharedPreferences sharedPreferences = getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString("device_id", "");

        // Milliseconds are converted to whole seconds before the cast to int, so 1,234,567,890,123
        // ms becomes 1,234,567,890, which fits in an int.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);

        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);

        // The signature covers the device id, the timestamp and the params map, so these must
        // match the deviceId, timeStamp and workId values passed to createOrder below.
        String sign = SignUtils.generateSign(this, deviceId, timeStamp, params);
        String uid = prefs.getString("mt_uid", "");
        // The token is stored per user under "user_token" followed by the uid. An empty uid reads
        // the plain "user_token" key.
        String userToken = prefs.getString("user_token" + uid, "");
        Log.i(TAG, "createGoodsOrder                 workId    " + workId);
        Log.i(TAG, "createGoodsOrder                 APP_ID    YOUR_APP_ID");
        Log.i(TAG, "createGoodsOrder                 ts    " + timeStamp);
        Log.i(TAG, "createGoodsOrder                 sign    " + sign);
        Log.i(TAG, "createGoodsOrder                 deviceId    " + deviceId);


        // The request runs on the io scheduler, and its results are delivered on the main thread,
        // so the Toast in onGoodsOrder can touch the UI.
        OpenApiClient.service.createOrder("JwtUser " + userToken, "YOUR_APP_ID", deviceId, timeStamp, sign,
                AppInfoUtils.getUmengChannel(BuyActivity.this), workId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "getGoodsOrder            onError       " + e.getMessage());

                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is cast to GoodsBean, so any other type would throw a
                        // ClassCastException here.
                        onGoodsOrder((GoodsBean) o);
                    }

                    public void onGoodsOrder(GoodsBean goodsBean) {
                        Log.i(TAG, "工爸创单             onNext           result " + goodsBean.getResult());
                        Log.i(TAG, "工爸创单            onNext    getGoodsId   " + goodsBean.getData().getGoodsId());
                        Log.i(TAG, "工爸创单            onNext    OrderId   " + goodsBean.getData().getOrderId());
                        Log.i(TAG, "工爸创单            onNext    getGoodsNameX   " + goodsBean.getData().getGoodsNameX());
                        HashMap<String, Object> extras = new HashMap<>();
                        // The extras map collects the server's order id, goods name and amount
                        // under the "third_" keys.
                        extras.put("third_tradeNo", goodsBean.getData().getOrderId());
                        extras.put("third_goods_name", goodsBean.getData().getGoodsNameX());
                        extras.put("third_goods_price", goodsBean.getData().getAmount());
                        Toast.makeText(BuyActivity.this, "无法支付，请联系客服", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void reportPayment(final String worksId, final String payType, final HashMap<String, String> payParams,
                              final HashMap<String, Object> extras) {

    }

    /**
     * Only forwards to the base class; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
