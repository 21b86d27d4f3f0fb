/*
 * Turns an incoming link's data URI into a GoodsBean and passes it to this app's own pay screen
 * through an explicit action intent. onCreate registers four local broadcast receivers before
 * launching that screen, and onDestroy unregisters them. The activity closes when the pay screen
 * returns, when any of the four order or payment broadcasts arrives, or when it resumes while the
 * two ready flags are not both true.
 */
package com.elrotro.appstore.pb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.mgarden.bean.GoodsBean;
import com.elrotro.appstore.pb.util.ToastUtils;

import java.util.HashMap;

/**
 * 打开支付页面
 */
public class SchemePayActivity extends BaseActivity {

    private static final String TAG = SchemePayActivity.class.getSimpleName();

    /**
     * Read only by onResume; the activity stays open on resume only while both are true.
     */
    private boolean orderReady;
    private boolean payReady;

    /**
     * Raw values of the isDisableHwPay and isDisableNearmePay parameters. Each is null when its
     * parameter is absent and empty when reading it threw.
     */
    private String disableHwPay;
    private String disableNearmePay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        Uri uri = intent.getData();
        Log.i(TAG, "uri               " + uri);
        if (null == uri) {
            return;
        }
        //注册 支付与下单结果广播
        registerReceivers();

        // 通过Uri的Query参数来获取传递的值，并且进行相应处理
        try {
            // Uri.getQueryParameter throws UnsupportedOperationException on an opaque URI such as
            // "mailto:x", hence the empty-string fallback.
            disableHwPay = uri.getQueryParameter("isDisableHwPay");
        } catch (Exception e) {
            disableHwPay = "";
        }
        try {
            disableNearmePay = uri.getQueryParameter("isDisableNearmePay");
        } catch (Exception e) {
            disableNearmePay = "";
        }
        // Any failure below, such as a missing or non-numeric price, shows a toast with the
        // exception message and starts no pay screen.
        try {

            intent = new Intent();

            GoodsBean bean = new GoodsBean();
            bean.setContent(uri.getQueryParameter("content"));
            bean.setKernel_id(uri.getQueryParameter("good_id"));
            // couponId is set only when present, so otherwise the bean keeps its own default.
            if (null != uri.getQueryParameter("couponId")) {
                bean.setCouponId(uri.getQueryParameter("couponId"));
            }


            // Copies every parameter with a non-empty value, including those already mapped to
            // fields; a repeated name keeps only its first value. Example:
            // "?good_id=7&title=&price=100" gives {good_id=7, price=100}, while the title field is
            // still set to "".
            HashMap<String, String> params = new HashMap<>();
            for (String s : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(s);
                if (!TextUtils.isEmpty(value)) {
                    params.put(s, value);
                }
            }
            bean.setParams(params);

            bean.setTitle(uri.getQueryParameter("title"));
            // parseInt throws NumberFormatException for a null or non-integer price such as "9.9".
            bean.setPrice(Integer.parseInt(uri.getQueryParameter("price")));

            intent.putExtra("goods", bean);
            // Binding the intent to this app's package stops the action from resolving to another
            // app.
            intent.setPackage(AppContext.instance.getPackageName());
            intent.setAction("com.elrotro.mbk.pay");
            startActivityForResult(intent, 2184);
        } catch (Exception e) {
            ToastUtils.showToast("异常：" + e.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!orderReady || !payReady) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any request or result code, a cancelled payment included.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous receivers reference this activity while the manager lives on the
        // application context, so they must be removed here for the activity to be released.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppContext.instance);
        manager.unregisterReceiver(paySuccessBroadcastReceiver);
        manager.unregisterReceiver(payFailBroadcastReceiver);
        manager.unregisterReceiver(createOrderSuccessBroadcastReceiver);
        manager.unregisterReceiver(createOrderFailBroadcastReceiver);
    }

    /**
     * The receivers are field initializers, so they already exist when onCreate calls this.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(paySuccessBroadcastReceiver, new IntentFilter("com.elrotro.payment_success"));

        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(payFailBroadcastReceiver, new IntentFilter("com.elrotro.payment_fail"));

        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(createOrderSuccessBroadcastReceiver, new IntentFilter("com.elrotro.create_order_success"));

        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(createOrderFailBroadcastReceiver, new IntentFilter("com.elrotro.create_order_fail"));
    }

    /**
     * 支付成功 广播
     */
    private BroadcastReceiver paySuccessBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Like the other three receivers, it ignores the intent and only closes the activity.
            Log.i(TAG, "mPaySuccessBroadcastReceiver                ");

            finish();
        }
    };

    /**
     * 支付失败 广播
     */
    private BroadcastReceiver payFailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "mPayFailBroadcastReceiver                   ");

            finish();

        }
    };

    /**
     * 创建订单 失败 广播
     */
    private BroadcastReceiver createOrderFailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();

        }
    };

    /**
     * 创建订单 成功 广播
     */
    private BroadcastReceiver createOrderSuccessBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();

        }
    };
}
