/*
 * Checks on a background executor whether the current app's account is already bound, and reports
 * the outcome to an OnBindCheckListener. Constructing the object submits it to HyUtils' executor
 * at once, so run() needs no separate start call and the listener is called from the executor's
 * thread. run() walks a chain of guards: app entry, app id, account type, stored service token,
 * then the server reply. Each guard reports its own stat code and ends in onBindError. A good
 * reply either rewrites and saves the stored token before onBound, or calls onNeedBind.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.content.Context;
import android.text.TextUtils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.GeneralStatInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.protocol.MessageFactory;
import com.xiaomi.gamecenter.appjoint.ui.OnBindCheckListener;
import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.appjoint.utils.HyUtils;
import com.xiaomi.gamecenter.appjoint.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.appjoint.utils.TokenUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.hy.dj.model.ServiceToken;

import org.xiaomi.gamecenter.milink.msg.AccountProto;

public class AccountIsBindCheck implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Shared prefix for debug logs, built once in the static block from Logger's default tag.
     */
    private static String logTag;
    /**
     * appId and accountType are filled in by run(), not by the constructor, so they are only
     * meaningful once run() has got past the matching checks.
     */
    private String appId;
    private AccountType accountType;
    private Context context;
    private MiAppEntry appEntry;
    private OnBindCheckListener listener;

    static {
        logTag = Logger.defaultTag + ".AccountIsBindCheck";
    }

    public AccountIsBindCheck(Context context, OnBindCheckListener listener, MiAppEntry miAppInfo) {
        this.appEntry = miAppInfo;
        this.context = context;
        this.listener = listener;
        // Submitting here starts run() as soon as the object exists; the three fields above are
        // assigned first so run() sees them.
        HyUtils.getExecutor().execute(AccountIsBindCheck.this);
    }

    @Override
    public void run() {
        // When the PatchProxy result reports isSupported, the rest of run() is skipped and no
        // listener method is called.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 739, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.getInstance().xmsdkReport(3717, ReportType.PAY);
        if (appEntry == null) {
            ReporterUtils.getInstance().xmsdkReport(3718, ReportType.PAY);
            listener.onBindError("appInfo为空");
            return;
        }

        appId = appEntry.getNewAppId();
        if (TextUtils.isEmpty(appId)) {
            ReporterUtils.getInstance().xmsdkReport(3719, ReportType.PAY);
            listener.onBindError("appId为空");
            return;
        }

        accountType = PackgeInfoHelper.getInstance().getAccountType(appId);
        if (null == accountType) {
            ReporterUtils.getInstance().xmsdkReport(3720, ReportType.PAY);
            listener.onBindError("AccountType Null");
            return;
        }

        // Only app-type accounts continue; any other non-null type ends the check with an error.
        if (AccountType.AccountType_App != accountType) {
            ReporterUtils.getInstance().xmsdkReport(3721, ReportType.PAY);
            listener.onBindError("AccountType is NOT APP");
            return;
        }


        ServiceToken serviceToken = TokenUtils.getToken(context);
        if (serviceToken == null) {
            // 没有找到合适的token
            ReporterUtils.getInstance().xmsdkReport(3722, ReportType.PAY);
            listener.onBindError("serviceToken Null");
            return;
        }
        // The token's uid and openId strings are parsed with Long.parseLong, so both must hold
        // decimal numbers or a NumberFormatException is thrown before any listener call.
        AccountProto.OpenIdIsBindMidRsp openIdIsBindMidRsp = MessageFactory.isOpenIdBindMid(context, Long.parseLong(serviceToken.getUid()), Long.parseLong(serviceToken.getOpenId()), appEntry);
        Logger.debugWithTag(logTag, "openIdIsBindMidRsp " + openIdIsBindMidRsp);
        if (openIdIsBindMidRsp == null) {
            ReporterUtils.getInstance().xmsdkReport(3723, ReportType.PAY);
            listener.onBindError("openIdIsBindMidRsp信息为空");
            return;
        }
        // Any return code other than 200 clears the saved token before reporting, so a later check
        // cannot reuse it.
        if (openIdIsBindMidRsp.getRetCode() != 200) {
            TokenUtils.clearToken(context);
            ReporterUtils.getInstance().xmsdkReport(3724, ReportType.PAY);
            listener.onBindError("bind异常" + openIdIsBindMidRsp.getRetCode());
            return;
        }

        if (openIdIsBindMidRsp.getAlreadyBind()) {
            long alreadyBindFuid = openIdIsBindMidRsp.getAlreadyBindFuid();
            String newFuid = alreadyBindFuid + "";
            com.xiaomi.gamecenter.appjoint.protocol.ServiceToken oldToken = com.xiaomi.gamecenter.appjoint.protocol.ServiceToken.getByPackage(appEntry.getNewAppId());
            // Every occurrence of the old service-token text in the stored raw JSON is replaced by
            // the bound fuid as text, e.g. fuid 12345 becomes "12345" inside the JSON, which is
            // then restored as an app-type token.
            String oldfuid = oldToken.getRawJson().replace(oldToken.getServiceToken(), newFuid);
            com.xiaomi.gamecenter.appjoint.protocol.ServiceToken serviceToken1 = com.xiaomi.gamecenter.appjoint.protocol.ServiceToken.restore(oldfuid, AccountType.AccountType_App);
            GeneralStatInfo.setStartTime(alreadyBindFuid);
            // The old token is cleared before the rebuilt one is saved, keyed with the openId from
            // the token checked above.
            TokenUtils.clearToken(context);
            TokenUtils.saveToken(context, serviceToken1, serviceToken.getOpenId() + "");
            ReporterUtils.getInstance().xmsdkReport(3725, ReportType.PAY);
            listener.onBound();
        } else {
            ReporterUtils.getInstance().xmsdkReport(3726, ReportType.PAY);
            listener.onNeedBind();
        }


    }

}
