/*
 * Receives WeChat Pay callbacks. onCreate and onNewIntent hand the launching intent to the WeChat
 * API object, which calls back onReq and onResp on this activity. A pay request shows a loading
 * indicator. A pay response hides it, reports the outcome to the H5 web view and the action
 * reporter, sends success or failure broadcasts, and closes the activity without animation.
 * onNewIntent relies on the API object that onCreate creates.
 */
package com.elrotro.mgarden.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.app.AppContext;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.core.IntValue;
import com.elrotro.mgarden.core.Logger2;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.platform.Platform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate with the app ID from SystemUtils2, and null before that.
     */
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, SystemUtils2.getWxAppId(getApplicationContext()));
        wxApi.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so that getIntent on the next line returns it rather than
        // the intent that created the activity.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 5: 微信支付
        if (baseReq.getType() == 5) {
            showLoading("支付中···");
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The indicator is hidden for every response, including ones that are not payments, before
        // the type is checked.
        hideLoading();
        // 5: 微信支付
        if (baseResp.getType() == 5) {

            // The cast comes after the type check because other response types are not PayResp.
            PayResp payResp = (PayResp) baseResp;
            if (payResp.errCode == 0) {
                Map<String, String> params = new HashMap();
                // Reads the goods ID saved earlier under SP_CURRENT_PAY_GOODS_ID, and gets an
                // empty string when none was saved.
                String goodsId = SharedPrefs.getStringWithDefault(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", "");
                params.put("goodsID", goodsId);
                params.put("type", "wxPay");
                params.put("timeInterval", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "");
                params.put("channel", Platform.get().getAppManager().getChannel());

                // Observers of the paid-class registry are told only when the payment succeeded.
                PaidClassRegistry.getInstance().notifyObservers();
            }
            // errCode falls into three outcomes: 0 is success, -1 is error, and any other value,
            // for example -2, is reported as cancel.
            if (baseResp.errCode == 0) {
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_OK);
                ActionReporter.reportAction(ActionReporter.ACTION_PAY_OK +
                    "");
            } else if (-1 == baseResp.errCode) {
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_ERROR);

                ActionReporter.reportAction(ActionReporter.ACTION_PAY_ERROR + "");
            } else {
                H5WebView.broadcastPayResult(H5WebView.PAY_STATE_CANCEL);
                ActionReporter.reportAction(ActionReporter.ACTION_PAY_CANCEL + "");
            }

            // Success sends both a global and a local broadcast. Every other code, cancel
            // included, sends only the local failure broadcast.
            if (baseResp.errCode == 0) {
                Logger2.info(new IntValue());
                Intent intent = new Intent("com.elrotro.payok");
                sendBroadcast(intent);
                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_success"));
            } else {
                Logger2.info(new IntValue(-1));
                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.elrotro.payment_fail"));

            }
            // The activity finishes only for payment responses, so other response types leave it
            // open.
            finish();
            // Passing zero for both animations makes the activity close with no transition.
            overridePendingTransition(0, 0);
        }
    }
}
