/*
 * Runs one SDK login attempt inside a transparent layout with an empty body, reports the outcome
 * through setResult codes and then finishes the activity. The constructor reads the login type,
 * ids and scene from the data action's bundle and picks auto login, manual login, or auto login
 * with a manual fallback. Each step posts a coded message to a main-looper Handler. handleMessage
 * turns the 2xxxx and 4xxxx codes into progress dialogs, toasts and alert dialogs, and hands every
 * other code to a fresh ViewLoginLayout$1 instance. The OnLoginProcessListener callbacks and
 * WebLoginListenerImpl feed back into the same handler, and release() clears it and sets it to
 * null, after which every guarded send does nothing.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.account.auth.XiaomiOAuthFutureImpl;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.milink.LoginEvent;
import com.xiaomi.gamecenter.appjoint.milink.LoginForSDK;
import com.xiaomi.gamecenter.appjoint.milink.MilinkAccount;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;
import com.xiaomi.gamecenter.appjoint.ui.ActionTransfor.ActionResult;
import com.xiaomi.gamecenter.appjoint.ui.MiDefaultAlertDialog;
import com.xiaomi.gamecenter.appjoint.ui.MiLayout;
import com.xiaomi.gamecenter.appjoint.ui.MiProgressDialog;
import com.xiaomi.gamecenter.appjoint.ui.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.ui.WebLoginListener;
import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.appjoint.utils.AlertDialogUtil;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.NetworkChecker;
import com.xiaomi.gamecenter.appjoint.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.appjoint.utils.ToastUtil;
import com.xiaomi.gamecenter.appjoint.utils.TokenUtils;

public class ViewLoginLayout extends MiLayout implements OnLoginProcessListener {
    /**
     * fuId and openId stay -1 unless the bundle holds the keys of the same names; both are only
     * forwarded to LoginForSDK.
     */
    private long fuId = -1;
    private long openId = -1;
    /**
     * From bundle key "miLoginType", which is 0 when absent: 1 means auto login only, 2 means
     * manual login only, and any other value means auto login with a manual fallback. It is also
     * sent as the error code in several reports.
     */
    int loginType;

    MiAppEntry appEntry;
    private ProgressDialog progressDialog;

    /**
     * Starts true, so the first checkLoginOnResume call only clears it and the OAuth check runs
     * from the second call on.
     */
    private boolean skipNextResume = true;
    /**
     * The constructor replaces this with the bundle's "scene" string, which is null if the key is
     * missing; every report sends it as the product id.
     */
    String scene = "";

    /**
     * Read by isOAuthFinished, where null counts as finished; release() sets it back to null.
     */
    XiaomiOAuthFuture<XiaomiOAuthResults> oauthFuture;
    private ServiceConnection serviceConnection = null;

    /**
     * Bound to the main looper, so dialogs and toasts are created on the UI thread whichever
     * thread sends the message. Senders check for null because release() sets this field to null.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Example: onLoginError("x", 7) posts 20003 with arg1 7, which reaches
            // showLoginAlertDialog("x", -1); only msg.obj is handed on.
            switch (msg.what) {
                case 20001:
                    // 显示登录进度
                    showProgress((String) msg.obj);
                    break;
                case 20002:
                    dismissProgress();
                    break;
                case 40000:
                case 40001:
                    showToast((String) msg.obj);
                    break;
                case 20000:
                case 20003:
                case 20004:
                    showLoginAlertDialog((String) msg.obj, -1);
                    break;
                default:
                    // Every other code goes to a new ViewLoginLayout$1 created for each message:
                    // 50000, 50001, 30001, 30002 and -3000 as sent from this class.
                    new ViewLoginLayout$1(ViewLoginLayout.this).handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * While an OAuth future is still pending, this shows a progress dialog and posts a
     * LoginCancelRunnable to run 4 seconds later; onCancel and release remove it along with all
     * other pending work.
     */
    @Override
    public final void checkLoginOnResume() {
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        if (handler != null && !isOAuthFinished()) {
            showProgress(null);
            handler.postDelayed(new LoginCancelRunnable(this), 4000L);
        }
    }

    /**
     * Returns false only for a pending XiaomiOAuthFutureImpl. It returns true when no future is
     * held, when the future is another type, or when the implementation reports cancelled or done.
     */
    final boolean isOAuthFinished() {
        if (oauthFuture == null) {
            return true;
        }
        if (oauthFuture instanceof XiaomiOAuthFutureImpl) {
            XiaomiOAuthFutureImpl<XiaomiOAuthResults> futureImpl = (XiaomiOAuthFutureImpl<XiaomiOAuthResults>) oauthFuture;
            return futureImpl.isCancelled() || futureImpl.isDone();
        }
        return true;
    }

    /**
     * Gives the same answer as isOAuthFinished.
     */
    final boolean isOAuthCompleted() {
        return isOAuthFinished();
    }

    /** The OAuth wait ran out after the user came back: the login ends as cancelled. */
    final void onLoginCanceled() {
        // -3006 is also the code onCancel sets, so the caller sees this timeout and a user cancel
        // the same way.
        dismissProgress();
        setResult(ActionResult.ACTION_OK, -3006);
        MiLayout.finishActivity(activity);
    }

    /**
     * Does nothing once release() has set the handler to null.
     */
    private void sendHandlerEmptyMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Succeeds only for a non-empty sessionId: the account info and account type go into the data
     * action's bundle, the result is -3007 and the activity finishes. A null or empty sessionId is
     * reported as page 2056 with loginType as the error code, and -3000 is then posted to the
     * handler's delegate without finishing here.
     */
    final void onLoginResult(long uid, String sessionId, String nickName, String accessToken, int accountType,
                               String extraInfo) {
        ReporterUtils.getInstance().xmsdkReport(2055, ReportType.LOGIN, scene);
        if (!TextUtils.isEmpty(sessionId)) {
            MiAccountInfo accountInfo = new MiAccountInfo(uid, sessionId, nickName, accessToken, extraInfo);
            getDataAction().bundle.putParcelable("account", accountInfo);
            getDataAction().bundle.putInt("accountType", accountType);
            setResult(ActionResult.ACTION_OK, -3007);
            MiLayout.finishActivity(getContext());
            return;
        }
        ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("2056").setReportType(ReportType.LOGIN).setErrCode(loginType + "").setProductId(scene).build());
        sendHandlerEmptyMessage(-3000);
    }

    /**
     * AlertDialogUtil.show runs first in every case. If the platform says alert dialogs are not
     * displayed, the login ends at once with -3000. Otherwise a dialog with a single OK button
     * appears; it cannot be cancelled, so LoginAlertClickListener handles what follows.
     */
    private void showLoginAlertDialog(String message, int code) {
        AlertDialogUtil.show(3002, message, null);
        if (!MiCommplatform.getInstance().isAlertDialogDisplay()) {
            setResult(ActionResult.ACTION_OK, -3000);
            MiLayout.finishActivity(activity);
            return;
        }
        AlertDialog.Builder builder = MiDefaultAlertDialog.createBuilder(getContext());
        builder.setTitle("登录提示");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new LoginAlertClickListener(this));
        builder.show();
    }

    /**
     * The field is cleared only after a showing dialog is dismissed. A dialog that exists but is
     * not showing stays held, so showProgress keeps reusing it. Any exception is logged at debug
     * level and swallowed.
     */
    final void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.debug(com.xiaomi.gamecenter.appjoint.log.Logger.getStackTraceString(e));
        }
    }

    /**
     * Fills the parent and centres in it, over a root whose background is set transparent.
     */
    @Override
    public final RelativeLayout.LayoutParams createLayoutParams() {
        rootView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /**
     * The body is an empty transparent LinearLayout; this class gives its login feedback through
     * dialogs and toasts instead.
     */
    @Override
    public final View createContentView() {
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        return contentLayout;
    }

    /**
     * Receives the outcome of a web login for one account type and auth type, and passes a success
     * on to LoginForSDK along with the listener it was given.
     */
    public class WebLoginListenerImpl implements WebLoginListener {

        OnLoginProcessListener loginListener;
        AccountType accountType;
        int authType;

        public WebLoginListenerImpl(OnLoginProcessListener loginListener,
                                    AccountType accountType, int authType) {
            this.loginListener = loginListener;
            this.accountType = accountType;
            this.authType = authType;
        }

        @Override
        public void onSuccess(String accessToken, String sid,
                              String nonStData, String cUserId) {
            // Posts 20001 so the progress dialog with the "logging in" text is created on the main
            // thread.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(
                        20001, "正在登录..."));
            }
            LoginEvent.OAuthResultEvent result = new LoginEvent.OAuthResultEvent(authType, nonStData,
                    null, cUserId, accessToken, sid, false, accountType);
            // The analytics event and report 2070 are sent only for Mi accounts.
            if (AccountType.AccountType_MI == accountType) {
                AnalyticsTracker.trackLegacy("nlogin_mi_success", "login", null, scene);
                ReporterUtils.getInstance().xmsdkReport(2070, ReportType.LOGIN, scene);
            }
            // The new LoginForSDK is not kept in any field; it receives loginListener, the OAuth
            // result, the app entry, both ids, loginType and scene.
            new LoginForSDK(getContext(), loginListener, result, appEntry, fuId, openId, loginType, scene);
        }

        @Override
        public void onError(String errorStr) {
            // The toast is only queued here while the activity finishes just below; showToast uses
            // the application context rather than the activity.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(
                        40001, "第三方登录出现异常:" + errorStr));
            }
            if (AccountType.AccountType_MI == accountType) {
                AnalyticsTracker.trackLegacy("nlogin_oauth_mi_web_error", "login", null, scene);
                ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("4020").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(errorStr).build());
            }
            // Every web error ends the login with -3000.
            setResult(ActionResult.ACTION_OK, -3000);
            MiLayout.finishActivity(activity);
        }

        /**
         * Unlike onError, this does not finish the activity. The error goes to the handler as
         * 20004, and the alert dialog path in showLoginAlertDialog decides how the login ends.
         */
        @Override
        public void onErrorDialog(int errCode, String errMsg) {
            if (AccountType.AccountType_MI == accountType) {
                AnalyticsTracker.trackLegacy("nlogin_oauth_mi_web_error", "login", null, scene);
                ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("4020").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(String.valueOf(errCode)).build());
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(20004, errCode, -1,
                        errMsg));
            }
        }

        /**
         * Posts 20002 so the dialog is dismissed on the main thread.
         */
        @Override
        public void closeProgress() {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(20002));
            }
        }

        @Override
        public void onCancel(String ticket) {
            if (AccountType.AccountType_MI == accountType) {
                AnalyticsTracker.trackLegacyEvent("nlogin_mi_cancel", "login");
                ReporterUtils.getInstance().xmsdkReport(15, ReportType.LOGIN, scene);
            }
            if (null != handler) {
                // Clears every pending message and runnable, including a delayed
                // LoginCancelRunnable, before the login ends with -3006.
                handler.removeCallbacksAndMessages(null);
            }
            setResult(ActionResult.ACTION_OK, -3006);
            MiLayout.finishActivity(activity);
        }
    }

    /**
     * Without a data action the login ends at once with -3000, the other fields keep their
     * defaults and appEntry stays null.
     */
    public ViewLoginLayout(Context context, Intent data) {
        super(context, data);
        if (getDataAction() == null) {
            Logger.errorWithTag(Logger.loginTag, "data action is null, finish");
            setResult(ActionResult.ACTION_OK, -3000);
            MiLayout.finishActivity(getContext());
            return;
        }
        // appEntry is built from appInfo and filled in by PackgeInfoHelper before any login path
        // reads its app id.
        appEntry = new MiAppEntry(appInfo);
        PackgeInfoHelper.getInstance().fillAppEntry(appEntry);
        this.loginType = getDataAction().bundle.getInt("miLoginType");
        this.fuId = getDataAction().bundle.getLong("fuId", -1);
        this.openId = getDataAction().bundle.getLong("openId", -1);
        this.scene = getDataAction().bundle.getString("scene");
        ReporterUtils.getInstance().xmsdkReport(2049, loginType + "");
        com.xiaomi.gamecenter.appjoint.log.Logger.debugWithTag(Logger.loginTag, "miLoginType: " + loginType + " fuId: " + fuId + " openId: " + openId + " scene: " + scene);
        // Example: a bundle without "miLoginType" gives 0, so auto login is tried first. If it
        // cannot start, the stored token is cleared, a toast says auto login failed and manual
        // login follows. Type 1 instead reports page 2051, clears the token and ends with -3005.
        switch (loginType) {
            case 1:
                if (!startAutoLogin()) {
                    ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("2051").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(loginType + "").build());
                    TokenUtils.clearToken(activity);
                    setResult(ActionResult.ACTION_OK, -3005);
                    MiLayout.finishActivity(activity);
                }
                break;
            case 2:
                startManualLogin();
                break;
            default:
                if (!startAutoLogin()) {
                    TokenUtils.clearToken(activity);
                    ToastUtil.show(3001, "自动登录失败", null);
                    startManualLogin();
                }
                break;
        }
    }

    private void startManualLogin() {
        // Report 2052 is sent only for loginType 0, the type that falls back to manual login.
        if (loginType == 0) {
            ReporterUtils.getInstance().xmsdkReport(2052, ReportType.LOGIN, scene);
        }
        Logger.errorWithTag(Logger.loginTag, "start manual login");
        AnalyticsTracker.putCommonParam("login_mode", "no_auto");
        // With no network, the login shows a toast and ends with -3000; otherwise 50000 with arg1
        // 1000 goes to the handler's delegate.
        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("2053").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(loginType + "").build());
            showToast("没有网络,登录失败");
            Logger.errorWithTag(Logger.loginTag, "没有网络,登录失败");
            setResult(ActionResult.ACTION_OK, -3000);
            MiLayout.finishActivity(activity);
        } else {
            AnalyticsTracker.trackLegacy("nlogin_use_oauth", "login", null, scene);
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("2043").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(loginType + "").build());
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(
                        50000, 1000, -1));
            }
        }
    }

    /**
     * Returns false, posting nothing, when there is no network or no MilinkAccount is saved for
     * the app's new app id. A true result only means 50001 was posted to the handler's delegate,
     * not that login succeeded.
     */
    private boolean startAutoLogin() {
        //1.自动登录
        Logger.errorWithTag(Logger.loginTag, "startAutoLogin");
        ReporterUtils.getInstance().xmsdkReport(2115, ReportType.LOGIN, scene);
        AnalyticsTracker.putCommonParam("login_mode", "auto");
        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("2116").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(loginType + "").build());
            Logger.errorWithTag(Logger.loginTag, "network error");
            return false;
        }
        MilinkAccount milinkAccount = MilinkAccount.loadByPackage(appEntry.getNewAppId());
        if (null == milinkAccount) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("2117").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(loginType + "").build());
            Logger.errorWithTag(Logger.loginTag, "null == milinkAccount");
            return false;
        }
        AnalyticsTracker.trackLegacyEvent("nlogin_use_auto", "login");
        ReporterUtils.getInstance().xmsdkReport(2066, ReportType.LOGIN, scene);
        AnalyticsTracker.trackLegacyEvent("nlogin_use_oauth", "login");
        ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("2043").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(loginType + "").build());
        if (handler != null) {
            Logger.debugWithTag(Logger.loginTag, "send msg MSG_AUTO_LOGIN_SELECT");
            handler.sendMessage(handler.obtainMessage(
                    50001, -1, -1));
        }
        ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("2118").setReportType(ReportType.LOGIN).setProductId(scene).setErrCode(loginType + "").build());
        return true;
    }

    /**
     * Closes any progress dialog, reports success and passes the nonce to the handler's delegate
     * as 30001.
     */
    @Override
    public void onLoginComplete(String nonce) {
        Logger.debug("onLoginComplete: " + nonce);
        dismissProgress();
        AnalyticsTracker.trackLegacy("nlogin_oauth_milink_success", "login", null, scene);
        ReporterUtils.getInstance().xmsdkReport(2080, ReportType.LOGIN, scene);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    30001, nonce));
        }
    }

    /**
     * Posts 20000, so the error text ends up in showLoginAlertDialog.
     */
    @Override
    public void onLoginError(String error) {
        Logger.error("onLoginError: " + error);
        dismissProgress();
        AnalyticsTracker.trackLegacyEvent("nlogin_oauth_milink_error", "login");
        ReporterUtils.getInstance().xmsdkReport(4100, ReportType.LOGIN, scene);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    20000, error));
        }
    }

    /**
     * Unlike the one-argument form, the report carries errCode in place of the login report type
     * and scene, and errCode travels in arg1 of 20003.
     */
    @Override
    public void onLoginError(String error, int errCode) {
        Logger.error("onLoginError: " + errCode + "  " + error);
        dismissProgress();
        AnalyticsTracker.trackLegacyEvent("nlogin_oauth_milink_error", "login");
        ReporterUtils.getInstance().xmsdkReport(4100, errCode + "");
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    20003, errCode, 0, error));
        }
    }

    /**
     * Shows a toast saying auto login failed and to log in manually. For loginType 0 manual login
     * then starts; any other type ends with -3005.
     */
    @Override
    public void onLoginTip(String error) {
        Logger.error("onLoginTip: " + error);
        dismissProgress();
        AnalyticsTracker.trackLegacyEvent("nlogin_oauth_milink_error", "login");
        ReporterUtils.getInstance().xmsdkReport(4100, ReportType.LOGIN, scene);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    40000, "自动登录失败，请手动登录。异常信息:" + error));
        }
        if (loginType == 0) {
            startManualLogin();
        } else {
            setResult(ActionResult.ACTION_OK, -3005);
            MiLayout.finishActivity(activity);
        }
    }

    /**
     * Follows the same flow as onLoginTip(String), with errCode added to the toast text.
     */
    @Override
    public void onLoginTip(String error, int errCode) {
        Logger.error("onLoginTip: " + errCode + "  " + error);
        dismissProgress();
        AnalyticsTracker.trackLegacyEvent("nlogin_oauth_milink_error", "login");
        ReporterUtils.getInstance().xmsdkReport(4100, ReportType.LOGIN, scene);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    40000, "自动登录失败，请手动登录。异常信息:" + error
                            + "。异常代码:" + errCode));
        }
        if (loginType == 0) {
            startManualLogin();
        } else {
            setResult(ActionResult.ACTION_OK, -3005);
            MiLayout.finishActivity(activity);
        }
    }

    /**
     * Does the same as onLoginComplete, but posts 30002 with no payload.
     */
    @Override
    public void onBindMid() {
        dismissProgress();
        ReporterUtils.getInstance().xmsdkReport(2080, ReportType.LOGIN, scene);
        AnalyticsTracker.trackLegacy("nlogin_oauth_milink_success", "login", null, scene);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    30002));
        }
    }

    /**
     * Built from the application context, so the toast does not depend on this layout's activity
     * still running.
     */
    private void showToast(String message) {
        Toast.makeText(MiCommplatform.getInstance().getApplicationContext(),
                message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false for every key, so no key event is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * GONE also takes the body out of layout, not only out of sight.
     */
    @Override
    public final void hideBody() {
        bodyView.setVisibility(View.GONE);
    }

    /**
     * Creates a dialog only when none is held, so a later call keeps the existing dialog and its
     * first message; setCancelable(false) stops the back key from closing it.
     */
    public final void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = MiProgressDialog.createProgressDialog(getContext(),
                    null, message);
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Dismisses the dialog, unbinds the service if one is set, removes all pending messages and
     * runnables, and sets the handler to null, which makes every guarded send in this class do
     * nothing. Clearing oauthFuture makes isOAuthFinished return true.
     */
    @Override
    public final void release() {
        dismissProgress();

        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        oauthFuture = null;
    }
}
