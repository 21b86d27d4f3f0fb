/*
 * Shows one goods item, read from the launch intent or from saved state, and lets the user choose
 * between two payment layouts before starting a payment through PaymentHelper. Each layout holds a
 * text label at child 0 and a CheckBox at child 1, and onClick keeps exactly one of the two boxes
 * checked. startPayment then reads those boxes to choose a channel. Payment success and failure
 * arrive as local broadcasts that close the screen. The receivers are registered in onCreate and
 * removed in onDestroy.
 */
package com.elrotro.appstore.pb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.mgarden.bean.GoodsBean;
import com.elrotro.appstore.pb.pay.PaymentHelper;
import com.elrotro.appstore.pb.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_GOODS = "goods";

    private FrameLayout wxLayout;
    private FrameLayout zhifubaoLayout;
    private AppCompatButton payButton;
    private AppCompatTextView nameText;
    private AppCompatTextView descriptionText;
    private AppCompatTextView priceText;

    private GoodsBean goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbk_activity_pay);

        // Restoring from the bundle first keeps the item across recreation, using the same key
        // that onSaveInstanceState writes; goods must be non-null by the setText calls below.
        if (savedInstanceState != null) {
            goods = savedInstanceState.getParcelable(EXTRA_GOODS);
        } else {
            goods = getIntent().getParcelableExtra(EXTRA_GOODS);
        }

        wxLayout = findViewById(R.id.wxLayout);
        zhifubaoLayout = findViewById(R.id.zhifubaoLayout);
        zhifubaoLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);

        payButton = findViewById(R.id.payButton);
        nameText = findViewById(R.id.productNameText);
        descriptionText = findViewById(R.id.productDescriptionText);
        priceText = findViewById(R.id.productPriceText);


        findViewById(R.id.closeButton).setOnClickListener(this);
        payButton.setOnClickListener(this);

        nameText.setText(goods.getTitle());
        descriptionText.setText(goods.getContent());
        // The price is divided by 100 as a float, so 1990 shows as "19.9元" and 2000 as "20.0元".
        priceText.setText(goods.getPrice() / 100f + "元");

        // Calling onClick directly preselects the wx layout and sets the button text. It must run
        // after priceText is filled, because the button text copies it.
        onClick(wxLayout);

        // Both receivers are registered on the application-wide LocalBroadcastManager, so they
        // must be unregistered in onDestroy or they keep this activity reachable.
        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(paySuccessReceiver, new IntentFilter("com.elrotro.payment_success"));
        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(payFailReceiver, new IntentFilter("com.elrotro.payment_fail"));
    }

    private BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Failure goes through onBackPressed rather than finish, so any back handling in the base
     * class runs too.
     */
    private BroadcastReceiver payFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBackPressed();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppContext.instance).unregisterReceiver(paySuccessReceiver);
        LocalBroadcastManager.getInstance(AppContext.instance).unregisterReceiver(payFailReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.actionsheet_dialog_in, R.anim.actionsheet_dialog_out);
    }

    void sizeWindow() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        // Using the smaller display side keeps the sheet the same width in both orientations:
        // 1080x2340 and 2340x1080 both give 1080.
        layoutParams.width = Math.min(point.x, point.y);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so the width follows the display size current at that
        // moment.
        sizeWindow();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish applies the sheet animation on every close path, including the close
        // button, the success receiver and the failure path.
        overridePendingTransition(R.anim.actionsheet_dialog_in, R.anim.actionsheet_dialog_out);
    }

    @Override
    public void onClick(View v) {
        // The casts depend on the layout order: child 0 must be an AppCompatTextView and child 1 a
        // CheckBox, otherwise a ClassCastException is thrown.
        switch (v.getId()) {
            case R.id.wxLayout: {
                ((CheckBox) wxLayout.getChildAt(1)).setChecked(true);
                ((CheckBox) zhifubaoLayout.getChildAt(1)).setChecked(false);
                // The button shows the layout label, then " ￥ ", then the price text that already
                // ends in 元, for example "<label> ￥ 19.9元".
                payButton.setText(((AppCompatTextView) wxLayout.getChildAt(0)).getText() + " ￥ " + priceText.getText());
                break;
            }
            case R.id.zhifubaoLayout: {
                ((CheckBox) wxLayout.getChildAt(1)).setChecked(false);
                ((CheckBox) zhifubaoLayout.getChildAt(1)).setChecked(true);
                payButton.setText(((AppCompatTextView) zhifubaoLayout.getChildAt(0)).getText() + " ￥ " + priceText.getText());
                break;
            }
            case R.id.closeButton: {
                finish();
                break;
            }
            case R.id.payButton: {
                startPayment(goods.getKernel_id(), goods.getCouponId(), goods.getParams());
                break;
            }
        }
    }

    /**
     * 按选中的支付方式发起支付
     */
    void startPayment(String kernelId, String couponId, HashMap<String, String> params) {
        // The channel is chosen from the checkbox state, not from which layout was clicked last.
        if (((CheckBox) wxLayout.getChildAt(1)).isChecked()) {
            final Map<String, String> extras = new HashMap<>();
            extras.put("channel", "1");
            // A null kernelId becomes an empty string, so the key is always present, while
            // couponId is added only when non-empty.
            extras.put("kernelId", kernelId == null ? "" : kernelId);
            if (!TextUtils.isEmpty(couponId)) {
                extras.put("couponId", couponId);
            }

            if (params != null && !params.isEmpty()) {
                // putAll runs after the fixed keys, so params entries named channel, kernelId or
                // couponId replace them.
                extras.putAll(params);
            }

            PaymentHelper.payByWechat(this, extras);
        } else if (((CheckBox) zhifubaoLayout.getChildAt(1)).isChecked()) {
            final Map<String, String> extras = new HashMap<>();
            extras.put("channel", "0");
            extras.put("kernelId", kernelId == null ? "" : kernelId);
            if (!TextUtils.isEmpty(couponId)) {
                extras.put("couponId", couponId);
            }

            if (params != null && !params.isEmpty()) {
                extras.putAll(params);
            }
            PaymentHelper.payByAlipay(this, extras);
        } else {
            // Reached only when neither box is checked; onCreate normally checks the wx box first.
            ToastUtils.showToast("选择支付方式");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes goods under the key that onCreate reads when restoring.
        outState.putParcelable(EXTRA_GOODS, goods);
    }
}
