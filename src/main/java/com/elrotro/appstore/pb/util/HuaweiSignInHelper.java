/*
 * Wraps Huawei ID sign-in for an Android activity. The constructor builds an HuaweiApiClient with
 * default sign-in options and the base scope, and registers this object for connection events.
 * Callers set a SignInListener and connect; once the client is connected the listener gets
 * onReady, and signIn then requests the account asynchronously. A failed result that carries an
 * Intent is handled by starting that Intent under one of the private request codes, and
 * onActivityResult routes on those codes to retry signIn, reconnect, or report success or failure.
 * release disconnects and drops the activity and listener references.
 */
package com.elrotro.appstore.pb.util;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
import com.huawei.hms.support.api.hwid.SignOutResult;

public class HuaweiSignInHelper implements HuaweiApiClient.ConnectionCallbacks
        , HuaweiApiClient.OnConnectionFailedListener {
    private HuaweiApiClient apiClient;
    private Activity activity;
    /**
     * Set when a resolution screen is launched in onConnectionFailed and cleared when its
     * REQUEST_RESOLVE_ERROR result arrives; while it is true, further connection failures are
     * ignored.
     */
    private boolean resolvingError = false;
    /**
     * Request codes handed to resolveError and startActivityForResult; onActivityResult tells the
     * four flows apart only by these values, so each must differ from the others.
     */
    private static final int REQUEST_RESOLVE_ERROR = 280;
    private static final int REQUEST_RESOLVE_SIGN_IN = 281;
    private static final int REQUEST_SIGN_IN = 288;
    private static final int REQUEST_LOGIN = 289;
    /**
     * May be null at any time; every call site checks it before invoking a callback.
     */
    private SignInListener listener;

    public HuaweiSignInHelper(Activity activity) {
        this.activity = activity;
        HuaweiIdSignInOptions options = new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();

        // The builder gets the application context, while connect and the resolution screens use
        // the activity field.
        apiClient = new HuaweiApiClient.Builder(activity.getApplicationContext())
                .addApi(HuaweiId.SIGN_IN_API, options)
                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    /**
     * The listener is stored before connecting because connect may call onReady straight away if
     * the client is already connected.
     */
    public void setListenerAndConnect(SignInListener listener) {
        this.listener = listener;
        connect();
    }


    public void setListener(SignInListener listener) {
        this.listener = listener;
    }

    /**
     * step1: make sure connection is established
     */
    void connect() {
        // An already connected client starts no new connection, so readiness is reported here;
        // while a connection is pending nothing is done and its outcome arrives in onConnected or
        // onConnectionFailed.
        if (apiClient.isConnected()) {
            if (listener != null) {
                listener.onReady();
            }
        } else if (!apiClient.isConnecting()) {
            apiClient.connect(activity);
        }
    }


    /**
     * 连接成功会调用这里
     */
    @Override
    public void onConnected() {
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects with the activity; when it succeeds, onConnected reports onReady to the
        // listener again.
        apiClient.connect(activity);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (resolvingError) { // Already attempting to resolve an error.
            return;
        } else if (HuaweiApiAvailability.getInstance()
                .isUserResolvableError(connectionResult.getErrorCode())) {
            resolvingError = true;
            // The outcome of this resolution screen comes back through onActivityResult with
            // REQUEST_RESOLVE_ERROR, which clears resolvingError.
            HuaweiApiAvailability.getInstance()
                    .resolveError(activity, connectionResult.getErrorCode(), REQUEST_RESOLVE_ERROR);
        } else {
            if (listener != null) {
                listener.onSignInFailed();
            }
            ToastUtils.showToast("连接华为服务失败！！ ");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After the user completes the resolution screen, sign-in is retried from the start; a
        // cancelled screen reports failure.
        if (requestCode == REQUEST_RESOLVE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                signIn();
            } else if (listener != null) {
                listener.onSignInFailed();
            }
        } else if (requestCode == REQUEST_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                 // For REQUEST_SIGN_IN the returned Intent already holds the sign-in result, so it
                 // is parsed directly rather than calling signIn again.
                 SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    SignInHuaweiId signInHuaweiId = result.getSignInHuaweiId();
                    if (listener != null) {
                        listener.onSignInSuccess(signInHuaweiId);
                    }
                } else {
                    ToastUtils.showToast("授权失败:" + result.getStatus().toString());
                    if (listener != null) {
                        listener.onSignInFailed();
                    }

                }
            } else {
                ToastUtils.showToast("用户未授权");
                if (listener != null) {
                    listener.onSignInFailed();

                }
            }
        } else if (requestCode == REQUEST_LOGIN) {
            // A successful login screen is followed by a fresh signIn, which fetches the account
            // through SignInResultCallback.
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showToast("登录成功");
                signIn();
            } else {
                ToastUtils.showToast("登录失败");
                if (listener != null) {
                    listener.onSignInFailed();
                }
            }
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            // Cleared before any branch, so a later connection failure can start a new resolution
            // even when this one failed.
            resolvingError = false;
            if (resultCode != Activity.RESULT_OK) {
                ToastUtils.showToast("操作失败");
                if (listener != null) {
                    listener.onSignInFailed();
                }
                return;
            }
            // The extra defaults to 0 when absent; 0 leads to connect, which reports onReady if
            // the client is connected, while 13 and 8 each report failure with a different toast.
            int result = data.getIntExtra("intent.extra.RESULT", 0);
            if (result == 0) {
                connect();
            } else if (result == 13) {
                if (listener != null) {
                    listener.onSignInFailed();
                }
                ToastUtils.showToast("取消操作");
            } else if (result == 8) {
                if (listener != null) {
                    listener.onSignInFailed();
                }
                ToastUtils.showToast("确认网络连接是否正常，进行重试");
            }
        }
    }

    public void signIn() {
        // With no connection this does nothing and no listener callback fires, so callers wait for
        // onReady first.
        if (apiClient.isConnected()) {
            HuaweiId.HuaweiIdApi.signIn(activity, apiClient).setResultCallback(new SignInResultCallback());
        }
    }


    /**
     * Receives the asynchronous sign-in result; success hands the account to the listener, and
     * some failures launch the Intent carried in the result.
     */
    private class SignInResultCallback implements ResultCallback<SignInResult> {

        @Override
        public void onResult(SignInResult result) {
            handleSignInResult(result);
        }


        public void handleSignInResult(SignInResult result) {
            if (result.isSuccess()) {
                SignInHuaweiId signInHuaweiId = result.getSignInHuaweiId();
                if (listener != null) {
                    listener.onSignInSuccess(signInHuaweiId);
                }
            } else {
                // Codes 2001, 2002 and 2004 each start the result's Intent under a different
                // request code, so onActivityResult knows what to do next. For example, 2002 with
                // an Intent starts it as REQUEST_SIGN_IN (288), whose result is then parsed
                // directly. Without an Intent, each of these three codes fails with the status
                // message.
                if (result.getStatus().getStatusCode() == 2001) {
                    Intent data = result.getData();
                    if (data != null) {

                        activity.startActivityForResult(data, REQUEST_RESOLVE_SIGN_IN);
                    } else {
                        ToastUtils.showToast("华为登录失败：" + result.getStatus().getStatusMessage());
                        if (listener != null) {
                            listener.onSignInFailed();
                        }
                    }
                } else if (result.getStatus().getStatusCode() == 2002) {
                    Intent data = result.getData();
                    if (data != null) {

                        activity.startActivityForResult(data, REQUEST_SIGN_IN);
                    } else {
                        ToastUtils.showToast("华为登录失败：" + result.getStatus().getStatusMessage());
                        if (listener != null) {
                            listener.onSignInFailed();
                        }
                    }
                } else if (result.getStatus().getStatusCode() == 2004) {
                    Intent data = result.getData();
                    if (data != null) {

                        activity.startActivityForResult(data, REQUEST_LOGIN);
                    } else {
                        ToastUtils.showToast("华为登录失败：" + result.getStatus().getStatusMessage());
                        if (listener != null) {
                            listener.onSignInFailed();
                        }
                    }
                } else if (result.getStatus().getStatusCode() == 2005) {
                    // Code 2005 reports failure without looking for an Intent.
                    ToastUtils.showToast("网络异常");
                    if (listener != null) {
                        listener.onSignInFailed();
                    }
                } else {

                    ToastUtils.showToast("华为登录失败：" + result.getStatus().getStatusMessage());
                    if (listener != null) {
                        listener.onSignInFailed();
                    }
                }
            }

        }
    }

    /**
     * As with signIn, nothing happens when disconnected, and the listener hears nothing of the
     * sign-out outcome.
     */
    public void signOut() {
        if (apiClient.isConnected()) {
            HuaweiId.HuaweiIdApi.signOut(apiClient).setResultCallback(new SignOutResultCallback());
        }
    }


    private class SignOutResultCallback implements ResultCallback<SignOutResult> {

        @Override
        public void onResult(SignOutResult signOutResult) {
            handleSignOutResult(signOutResult);
        }


        public void handleSignOutResult(SignOutResult result) {
            result.getStatus().getStatusCode();
        }
    }


    public void release() {
        try {
            // Disconnects when the client is connected or still connecting; any exception from
            // this check or the disconnect is ignored.
            if ((apiClient != null && apiClient.isConnected()) || apiClient.isConnecting()) {
                apiClient.disconnect();
            }
        } catch (Exception ex) {
        } finally {
            // Done in finally, so the references are dropped even if disconnect throws. After
            // release no callback reaches a listener, and connect would pass a null activity.
            listener = null;
            activity = null;
        }
    }


    /**
     * onReady follows a connection, onSignInSuccess carries the signed-in account, and
     * onSignInFailed reports connection, resolution or sign-in failures.
     */
    public interface SignInListener {

        void onReady();

        void onSignInSuccess(SignInHuaweiId signInHuaweiId);

        void onSignInFailed();
    }
}
