/*
 * Shows one GoodsBean for payment and lets the user pick WeChat Pay or Alipay, then hands a
 * request map to PayHelper for the picked channel. The goods come from the launching intent, or
 * from the saved bundle after recreation, and are saved again so a restored screen pays for the
 * same item. Tapping a payment row ticks its check box and unticks the other, and the pay button
 * reads the boxes in startPay. While registered on the EventBus, any EventListenerBase event
 * closes the page with RESULT_OK.
 */
package com.elrotro.mgarden.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.event.EventBus;
import com.elrotro.mgarden.event.EventListenerBase;
import com.elrotro.mgarden.bean.GoodsBean;
import com.elrotro.mgarden.pay.PayHelper;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.dialog.MessageDialog;
import com.elrotro.mgarden.utils.DeviceInfo;
import com.elrotro.mgarden.utils.SettingsUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

// 支付页面
public class PayActivity extends BaseActivity implements View.OnClickListener {
    // 显示对应支付的描述
    TextView description;
    // 显示对应支付的金额
    TextView amount;
    // 微信支付勾选
    CheckBox wxCheck;
    // 支付宝支付勾选
    CheckBox aliCheck;
    // 微信支付布局
    FrameLayout wxLayout;
    // 支付宝支付布局
    FrameLayout aliLayout;
    // 显示对应支付的商品信息
    GoodsBean goods;

    /**
     * Set once a request has been handed to PayHelper; nothing in this class clears it, so after
     * the first attempt back leaves without the confirmation dialog.
     */
    boolean paying = false;

    /**
     * Builds the request from the stored uid and token, the channel code, the product id, an
     * optional coupon and any extra params. WeChat is checked first, so it wins if both boxes are
     * ticked. With neither ticked nothing is sent and paying stays false.
     */
    void startPay(String productId, String couponId, HashMap<String, String> params) {
        if (wxCheck.isChecked()) {
            Map<String, String> goods = new HashMap<>();
            goods.put("uid", SettingsUtils.getString2(MGardenApplication.instance, "SP_UID_KEY"));
            goods.put("token", SettingsUtils.getString2(MGardenApplication.instance, "SP_TOKEN_KEY"));
            // 0 是支付宝，1是微信
            goods.put("channel", "1");
            goods.put("kernelId", productId);
            if (!TextUtils.isEmpty(couponId)) {
                goods.put("couponId", couponId);
            }
            // Extra params are merged last, so a key such as "channel" or "kernelId" in params
            // replaces the value set above.
            if (params!=null && !params.isEmpty()){
                goods.putAll(params);
            }
            PayHelper.buyWithWeChat(this, goods);
            // Stores the id of the goods field, not the productId argument, as the goods currently
            // being paid for.
            SettingsUtils.putString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", this.goods.getKernel_id());

            paying = true;
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("goodsID", this.goods.getKernel_id());
            eventMap.put("type", "wxPay");
            eventMap.put("channel", DeviceInfo.getUmengChannel(MGardenApplication.instance));
            MobclickAgent.onEvent(this, "user_click_pay", eventMap);
        } else if (aliCheck.isChecked()) {
            Map<String, String> goods = new HashMap<>();
            goods.put("uid", SettingsUtils.getString2(MGardenApplication.instance, "SP_UID_KEY"));
            goods.put("token", SettingsUtils.getString2(MGardenApplication.instance, "SP_TOKEN_KEY"));
            //0 是支付宝，1是微信
            goods.put("channel", "0");
            goods.put("kernelId", productId);
            if (!TextUtils.isEmpty(couponId)) {
                goods.put("couponId", couponId);
            }
            if (params!=null && !params.isEmpty()){
                goods.putAll(params);
            }
            SettingsUtils.putString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", this.goods.getKernel_id());
            PayHelper.buyWithAlipay(this, goods);

            paying = true;
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("goodsID", this.goods.getKernel_id());
            eventMap.put("type", "aliPay");
            eventMap.put("channel", DeviceInfo.getUmengChannel(MGardenApplication.instance));
            MobclickAgent.onEvent(this, "user_click_pay", eventMap);

        } else {
            // Toast text asks the user to choose a payment method.
            ToastUtils.showToast("选择支付方式");
        }
    }

    /**
     * Otto calls this for each posted EventListenerBase while the activity is registered;
     * setResult and finish are run on the UI thread whatever thread posted the event.
     */
    @Subscribe
    public void finishPayWindowEvent(EventListenerBase eventListenerBase) {
        // 设置结果并关闭支付页面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Before any payment starts, back only shows the dialog; the page closes only when the
        // dialog's OK button ("放弃") is tapped, and the cancel button keeps it open.
        if (!paying) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setOkText("放弃");
            messageDialog.setCancelText("再想想");
            messageDialog.setMessage("(>﹏<。)～呜呜呜……，您要放弃支付吗？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.buttonOk) {
                        // Calls the superclass directly, since calling onBackPressed here would
                        // show the dialog again.
                        PayActivity.super.onBackPressed();
                    }
                }
            }, R.drawable.bg_recharge01);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payButton:
                startPay(goods.getKernel_id(), goods.getCouponId(), goods.getParams());
                break;
            case R.id.pay_wx_layout:
                // Before selecting WeChat, the SDK is asked whether the app is installed and
                // whether its supported API level is high enough; if either check fails, the
                // Alipay row is selected instead by re-entering onClick with aliLayout.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                if (!api.isWXAppInstalled()) {
                    ToastUtils.showToast("未安装微信");
                    onClick(aliLayout);
                    return;
                }
                if (api.getWXAppSupportAPI() < 570425345) {//判断是否有最新的支付接口
                    onClick(aliLayout);
                    ToastUtils.showToast("当前微信版本不支持支付功能");

                    return;
                }
                // The second child of each row layout is taken to be its check box; ticking this
                // one and unticking the other keeps the choice single.
                CheckBox wx = (CheckBox) wxLayout.getChildAt(1);
                if (!wx.isChecked()) {
                    wx.setChecked(true);
                }
                CheckBox checkBox = (CheckBox) aliLayout.getChildAt(1);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                }
                break;
            case R.id.pay_aliPay_layout:
                // These locals shadow the fields of the same name within this case.
                CheckBox aliCheck = (CheckBox) aliLayout.getChildAt(1);
                if (!aliCheck.isChecked()) {
                    aliCheck.setChecked(true);
                }
                CheckBox wxCheck = (CheckBox) wxLayout.getChildAt(1);
                if (wxCheck.isChecked()) {
                    wxCheck.setChecked(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
        // After recreation the goods come from the saved bundle rather than the intent.
        if (savedInstanceState != null) {
            goods = savedInstanceState.getParcelable("goods");
        } else {
            goods = getIntent().getParcelableExtra("goods");
        }
        // The pay_begin event is sent only on first creation, so a recreated page does not count
        // it twice.
        if (savedInstanceState == null) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("goodsID", goods.getKernel_id());
            eventMap.put("channel", DeviceInfo.getUmengChannel(getApplicationContext()));
            MobclickAgent.onEvent(getApplicationContext(), "pay_begin", eventMap);
        }

        // 加载布局
        setContentView(R.layout.activity_pay);
        // 确定按钮
        findViewById(R.id.payButton).setOnClickListener(this);
        // 获取微信布局,并且为其设置监听
        wxLayout = (FrameLayout) findViewById(R.id.pay_wx_layout);
        wxLayout.setOnClickListener(this);
        // 获取支付宝布局视图，并且为其设置监听
        aliLayout = (FrameLayout) findViewById(R.id.pay_aliPay_layout);
        aliLayout.setOnClickListener(this);

        // 获取对应查看的描述，金额，以及微信和支付宝的勾选框
        description = (TextView) findViewById(R.id.payDes);
        amount = (TextView) findViewById(R.id.amount);
        wxCheck = (CheckBox) findViewById(R.id.pay_wx);
        aliCheck = (CheckBox) findViewById(R.id.pay_aliPay);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar arrow goes through onBackPressed, so it gets the same confirmation dialog.
        toolbar.setNavigationIcon(R.drawable.ic_class_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        description.setText(goods.getTitle());
        // Price is divided by 100 as a float, e.g. 1990 shows "19.9元" and 2000 shows "20.0元".
        amount.setText(goods.getPrice() / 100f + "元");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus keeps no reference to a destroyed activity.
        EventBus.unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when savedInstanceState is not null.
        outState.putParcelable("goods", goods);
    }
}
