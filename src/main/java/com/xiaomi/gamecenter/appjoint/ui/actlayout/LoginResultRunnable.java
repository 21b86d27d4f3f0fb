/*
 * Runnable that reads the result of the layout's Xiaomi OAuth future and turns it into exactly one
 * callback on the web login listener. Each outcome is first reported with its own code under the
 * layout's scene: success is 2069, error results are 2071 or 2072, and thrown exceptions are 2073
 * to 2076. Success passes the authorization code on, a cancellation calls onCancel, and every
 * other failure calls onError or onErrorDialog.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.accounts.OperationCanceledException;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.io.IOException;

/**
 * 等待小米授权结果并回调登录监听
 */
public final class LoginResultRunnable implements Runnable {

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public final void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1148, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            Logger.debugWithTag(Logger.loginTag, "handle message : start wait xiaomi oauth result");
            // getResult may throw the checked IOException, OperationCanceledException or
            // XMAuthericationException caught below; a null result fails at hasError and falls
            // through to the generic Exception handler.
            XiaomiOAuthResults oauthResult = (XiaomiOAuthResults) loginLayout.layout.oauthFuture.getResult();
            Logger.debugWithTag(Logger.loginTag, new StringBuilder("get xiaomi oauth result ").append(oauthResult).toString());
            if(oauthResult.hasError()) {
                int errcode = oauthResult.getErrorCode();
                String errmsg = oauthResult.getErrorMessage();
                // Error -1004 gets a fixed message asking the user to sign in to the system
                // account first, instead of the error text carried by the result.
                if(-1004 == errcode) {
                    ReporterUtils.getInstance().xmsdkReport(2072, ReportType.LOGIN, loginLayout.layout.scene);
                    Logger.errorWithTag(Logger.loginTag, "must login system account first ");
                    listener.onErrorDialog(errcode, "请先登录系统账号");
                    
                    return;
                }

                // Any other error code is reported as page 2071 with the code as a string (for
                // example, -1001 becomes "-1001"), and the result's own message is shown.
                ReporterUtils.getInstance().report(new ReportInfo.Builder().setReportType(ReportType.LOGIN).setProductId(loginLayout.layout.scene).setPageName("2071").setErrCode(String.valueOf(errcode)).build());
                listener.onErrorDialog(errcode, errmsg);
                return;
            }
            
            String code = oauthResult.getCode();
            ReporterUtils.getInstance().xmsdkReport(2069, ReportType.LOGIN, loginLayout.layout.scene);
            // Only the authorization code is passed on; the other three success arguments are
            // null.
            listener.onSuccess(code, null, null, null);       
        }catch(IOException e) {
              ReporterUtils.getInstance().xmsdkReport(2073, ReportType.LOGIN, loginLayout.layout.scene);
              Logger.debugWithTag(Logger.loginTag, new StringBuilder("xiaomi oauth IOException : ").append(Logger.getStackTraceString(e)).toString());
              listener.onError("IOException");
              return;
        } catch(OperationCanceledException e) {
            Logger.debugWithTag(Logger.loginTag, new StringBuilder("xiaomi oauth OperationCanceledException : ").append(Logger.getStackTraceString(e)).toString());
            ReporterUtils.getInstance().xmsdkReport(2074, ReportType.LOGIN, loginLayout.layout.scene);
            // A cancelled authorization is not treated as an error: it goes to onCancel rather
            // than onError.
            listener.onCancel(null);
            return;
            
        } catch(XMAuthericationException e) {
            Logger.debugWithTag(Logger.loginTag, new StringBuilder("xiaomi oauth XMAuthericationException : ").append(Logger.getStackTraceString(e)).toString());
            ReporterUtils.getInstance().xmsdkReport(2075, ReportType.LOGIN, loginLayout.layout.scene);
            listener.onError("XMAuthericationException");
            return;
        } catch(Exception e) {
            ReporterUtils.getInstance().xmsdkReport(2076, ReportType.LOGIN, loginLayout.layout.scene);
            Logger.debugWithTag(Logger.loginTag, new StringBuilder("xiaomi oauth Exception : ").append(Logger.getStackTraceString(e)).toString());
            listener.onError("OtherException");
            return;
        }
    }
    
    final ViewLoginLayout$1 loginLayout;
    final ViewLoginLayout.WebLoginListenerImpl listener;

    LoginResultRunnable(ViewLoginLayout$1 loginLayout, ViewLoginLayout.WebLoginListenerImpl listener) {
        this.loginLayout = loginLayout;
        this.listener = listener;
    }
}
