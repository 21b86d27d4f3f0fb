/*
 * Drives Huawei ID sign-in for one activity and reports each outcome to a single listener. A
 * caller registers through login or setListener, which connects if needed; onReady comes once the
 * client is connected. Calling signIn then starts sign-in, and its result may ask the activity to
 * open a screen under request code 281, 288 or 289. The activity must forward onActivityResult
 * here so that these codes, and 280 from connection-error resolution, either continue the flow or
 * end in onLoginFailed. disconnect and release drop the listener and the activity.
 */
package com.elrotro.mgarden.net;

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
import com.elrotro.mgarden.utils.ToastUtils;

public class HuaweiLoginHelper implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
	/**
	 * Internal callback used throughout the class; attachListener adapts an AuthListener onto it,
	 * mapping onLoginFailed to onSignInFailed.
	 */
	public interface LoginListener {
		void onReady();
		void onSignedIn(SignInHuaweiId id);
		void onLoginFailed();
	}

	/** Listener of the login dialogs: ready to sign in, signed in, or failed. */
	public interface AuthListener {
		void onReady();
		void onSignedIn(SignInHuaweiId id);
		void onSignInFailed();
	}

	private HuaweiApiClient apiClient;
	private Activity activity;
	private LoginListener loginListener;
	/**
	 * Set while an error-resolution screen is open so that more connection failures do not open
	 * another one; only request code 280 clears it.
	 */
	private boolean resolvingError = false;

	public HuaweiLoginHelper(Activity activity) {
		this.activity = activity;
		HuaweiIdSignInOptions authParams = new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();
		// This helper is both connection callback and failure listener, so onConnected,
		// onConnectionFailed and onConnectionSuspended move the flow forward; the client gets the
		// application context, while the activity is kept for starting screens.
		apiClient = new HuaweiApiClient.Builder(activity.getApplicationContext()).addApi(HuaweiId.SIGN_IN_API, authParams).addScope(HuaweiId.HUAEWEIID_BASE_SCOPE).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}

	/**
	 * When already connected, reports ready at once; when neither connected nor connecting, starts
	 * a connection whose onConnected reports ready; while a connection is in progress, it does
	 * nothing.
	 */
	void ensureConnected() {
		if (apiClient.isConnected()) {
			if (loginListener != null) loginListener.onReady();
		} else if (!apiClient.isConnecting()) {
			apiClient.connect();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 281 returns from the screen opened for status 2001; on success sign-in is tried again.
		if (requestCode == 281) {
			if (resultCode == Activity.RESULT_OK) {
				signIn();
			} else {
				if (loginListener != null) loginListener.onLoginFailed();
			}
		} else if (requestCode == 288) {
			if (resultCode == Activity.RESULT_OK) {
				// For 288 the sign-in result comes back inside the returned intent, so it is read
				// here rather than by calling signIn again.
				SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
				if (result.isSuccess()) {
					SignInHuaweiId huaweiId = result.getSignInHuaweiId();
					if (loginListener != null) loginListener.onSignedIn(huaweiId);
				} else {
					ToastUtils.showToast("授权失败:" + result.getStatus().toString());
					if (loginListener != null) loginListener.onLoginFailed();
				}
			} else {
				ToastUtils.showToast("用户未授权");
				if (loginListener != null) loginListener.onLoginFailed();
			}
		} else if (requestCode == 289) {
			// 289 returns from the screen opened for status 2004; on success sign-in is tried
			// again.
			if (resultCode == Activity.RESULT_OK) {
				ToastUtils.showToast("登录成功");
				signIn();
			} else {
				ToastUtils.showToast("登录失败");
				if (loginListener != null) loginListener.onLoginFailed();
			}
		} else if (requestCode == 280) {
			// Cleared first so that a later connection failure can open a new resolution screen.
			resolvingError = false;
			if (resultCode == Activity.RESULT_OK) {
				// A missing extra reads as 0 and leads to reconnecting.
				int result = data.getIntExtra("intent.extra.RESULT", 0);
				if (result == 0) {
					ensureConnected();
				} else if (result == 13) {
					if (loginListener != null) loginListener.onLoginFailed();
					ToastUtils.showToast("取消操作");
				} else if (result == 8) {
					if (loginListener != null) loginListener.onLoginFailed();
					ToastUtils.showToast("确认网络连接是否正常，进行重试");
				}
			} else {
				ToastUtils.showToast("操作失败");
				if (loginListener != null) loginListener.onLoginFailed();
			}
		}
	}

	/** Listens with {@code listener} (null: stop listening) without connecting. */
	public void attachListener(final AuthListener listener) {
		// A null listener clears the field; otherwise the AuthListener is wrapped so that the
		// internal onLoginFailed reaches its onSignInFailed.
		loginListener = listener == null ? null : new LoginListener() {
			@Override
			public void onReady() {
				listener.onReady();
			}

			@Override
			public void onSignedIn(SignInHuaweiId id) {
				listener.onSignedIn(id);
			}

			@Override
			public void onLoginFailed() {
				listener.onSignInFailed();
			}
		};
	}

	/** Listens with {@code listener} and connects; onReady follows once connected. */
	public void setListener(AuthListener listener) {
		attachListener(listener);
		ensureConnected();
	}

	public void login(LoginListener listener) {
		loginListener = listener;
		ensureConnected();
	}

	public void signIn() {
		if (apiClient.isConnected()) {
			// Does nothing when not connected; the outcome arrives in SignInCallback.
			HuaweiId.HuaweiIdApi.signIn(apiClient).setResultCallback(new SignInCallback());
		}
	}


	public void signOut() {
		if (apiClient.isConnected()) {
			HuaweiId.HuaweiIdApi.signOut(apiClient).setResultCallback(new SignOutCallback());
		}
	}


	/** Disconnects and drops the activity and the listener. */
	public void release() {
		disconnect();
	}

	public void disconnect() {
		try {
			// Disconnects when the client is connected or still connecting.
			if (null != apiClient && apiClient.isConnected() || apiClient.isConnecting()) {
				apiClient.disconnect();
			}
		} catch (Exception e) {
			return;
		} finally {
			// Runs even if disconnect throws, so the listener and activity are cleared and later
			// callbacks reach no caller.
			loginListener = null;
			activity = null;
		}
	}


	@Override
	public void onConnected() {
		if (loginListener != null) loginListener.onReady();
	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!resolvingError) {
			// Only errors the user can resolve open the resolution screen with code 280; other
			// errors fail at once.
			if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
				resolvingError = true;
				HuaweiApiAvailability.getInstance().resolveError(activity, result.getErrorCode(), 280);
			} else {
				if (loginListener != null) loginListener.onLoginFailed();
				ToastUtils.showToast("连接华为服务失败！！ ");
			}
		}
	}


	private class SignInCallback implements ResultCallback {
		public void handleSignInResult(SignInResult result) {
			if (result.isSuccess()) {
				SignInHuaweiId signInHuaweiId = result.getSignInHuaweiId();
				if (loginListener != null) loginListener.onSignedIn(signInHuaweiId);
				return;
			} else if (result.getStatus().getStatusCode() == 2001) {
				Intent data = result.getData();
				if (null != data) {
					activity.startActivityForResult(data, 281);
				} else {
					ToastUtils.showToast("华为登录失败：" + result.getStatus().getStatusMessage());
					if (loginListener != null) loginListener.onLoginFailed();
				}
			} else if (result.getStatus().getStatusCode() == 2002) {
				Intent data = result.getData();
				if (data != null) {
					activity.startActivityForResult(data, 288);
				} else {
					ToastUtils.showToast("华为登录失败：" + result.getStatus().getStatusMessage());
					if (loginListener != null) loginListener.onLoginFailed();
				}
			} else if (result.getStatus().getStatusCode() == 2004) {
				Intent data = result.getData();
				if (data != null) {
					activity.startActivityForResult(data, 289);
				} else {
					ToastUtils.showToast("华为登录失败：" + result.getStatus().getStatusMessage());
					if (loginListener != null) loginListener.onLoginFailed();
				}
			} else if (result.getStatus().getStatusCode() == 2005) {
				ToastUtils.showToast("网络异常");
				if (loginListener != null) loginListener.onLoginFailed();
			} else {
				ToastUtils.showToast("华为登录失败：" + result.getStatus().getStatusMessage());
				if (loginListener != null) loginListener.onLoginFailed();
			}
		}

		@Override
		public void onResult(Object o) {
			// The callback is raw-typed, so the result is cast and must be a SignInResult.
			this.handleSignInResult((SignInResult) o);
		}
	}

	private class SignOutCallback implements ResultCallback {
		public void handleSignOutResult(SignOutResult result) {
			if (result.getStatus().getStatusCode() == 0) {
			}
		}

		@Override
		public void onResult(Object o) {
			handleSignOutResult((SignOutResult) o);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects after a suspension, and onConnected then reports ready to the listener again.
		apiClient.connect();
	}
}
