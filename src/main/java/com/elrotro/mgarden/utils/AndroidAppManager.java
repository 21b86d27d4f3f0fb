/*
 * Connects the libGDX game code to Android. The game calls this class's AppManager methods to show
 * native dialogs, open course and message web pages, and start class activities with the signed-in
 * user's session passed as intent extras. It also requests permissions, reads and writes learning
 * progress through the app's content provider, shares through social SDKs, and drives a shared
 * media player and a DLNA controller. Many entry points are called off the UI thread and move onto
 * it with runOnUiThread, while results for the game, such as a picked date, come back through
 * Gdx.app.postRunnable. The launcher activity is taken from Gdx.app at construction and used by
 * many methods, so dispose, which drops it, must be the last call.
 */
package com.elrotro.mgarden.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.FileUtils;
import com.elrotro.dlna.DlnaDeviceDialog;
import com.elrotro.dlna.DlnaPlayControl;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.ui.StoryActivity;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.Launcher;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.StarterActivity;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.data.PropConfigBean;
import com.elrotro.mgarden.data.PropLogBean;
import com.elrotro.mgarden.job.ClientInfoJob;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ReviewLogSyncJob;
import com.elrotro.mgarden.job.ShareSyncJob;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.MessageCenterActivity;
import com.elrotro.mgarden.ui.ShareDialogActivity;
import com.elrotro.mgarden.ui.web.WebViewActivity;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.DownloadManager;
import com.elrotro.mgarden.utils.netutils.DownloadObservable;
import com.elrotro.mgarden.utils.netutils.DownloadObserver;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.AppManager;
import com.elrotro.mgarden.utils.platform.IDLNAControl;
import com.elrotro.mgarden.utils.platform.IMediaPlayerManager;
import com.elrotro.mgarden.utils.platform.IRyDrawingManager;
import com.elrotro.mgarden.utils.platform.MediaPlayerCallback;
import com.elrotro.mgarden.utils.platform.Track;
import com.elrotro.mgarden.widget.AgreementDialog2;
import com.elrotro.mgarden.widget.BindPhoneDialog;
import com.elrotro.mgarden.widget.ForgetPasswordDialog;
import com.elrotro.mgarden.widget.LoadingDialog;
import com.elrotro.mgarden.widget.LoginDialog;
import com.elrotro.mgarden.widget.LoginSuccessDialog2;
import com.elrotro.mgarden.widget.LoginTipDialog;
import com.elrotro.mgarden.widget.LogoutDialog;
import com.elrotro.mgarden.widget.MessageListDialog;
import com.elrotro.mgarden.widget.OneKeyLoginDialog;
import com.elrotro.mgarden.widget.PasswordDialog;
import com.elrotro.mgarden.widget.TipsDialog;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.elrotro.xmct.MiSdkManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AndroidAppManager implements AppManager {
	/**
	 * Returned unchanged by deviceType.
	 */
	private static final String PLATFORM = "android";


	/**
	 * The launcher activity, cast from Gdx.app in the constructor. It is the Context for dialogs,
	 * class intents, window flags and transitions. dispose sets it to null, so methods that
	 * dereference it throw NullPointerException after that.
	 */
	private Activity activity;

	/**
	 * 绝对路径
	 */
	private String absPath;

	/**
	 * 缓存路径
	 */
	private String cachePath;

	/**
	 * Static, so every construction overwrites it for all instances. It is read by
	 * appendCommonParams, launcherStory and getChannel, and getChannel turns a null or empty value
	 * into "".
	 */
	private static String channel;

	/**
	 * Read on the calling thread in showDataSelector and written on the UI thread by the picker,
	 * so it is atomic. It is true from just before the date dialog shows until that dialog is
	 * dismissed.
	 */
	private AtomicBoolean dataSelectorShowing = new AtomicBoolean(false);

	/**
	 * Explanation text per permission, keyed by permission name. requestSpecificPermissions adds a
	 * line to its explanation dialog only for permissions that are also in requiredPermissions.
	 */
	private final HashMap<String, String> permissionDescriptions = new HashMap<>();
	/**
	 * The permissions whose descriptions may appear in the explanation dialog. Both are storage
	 * permissions, added in the constructor.
	 */
	private final ArrayList<String> requiredPermissions = new ArrayList<>();

	/**
	 * Created lazily by dlnaControl and then shared by every IDLNAControl adapter that method
	 * returns.
	 */
	private DlnaPlayControl dlnaPlayer;
	/**
	 * Static and built once by getPlayerManager, so all instances share one adapter over the
	 * single player callback registration.
	 */
	private static IMediaPlayerManager playerManager;
	/**
	 * Listeners of the shared player, held weakly so a listener that is garbage collected stops
	 * getting events without removing itself. Every read and write happens under the
	 * IMediaPlayerManager.class lock.
	 */
	private static List<WeakReference<MediaPlayerCallback>> playerCallbacks = new ArrayList<>();
	private long lastPlayStartTime;

	/**
	 * Holds the most recent share-image download started by shareWithImage; dispose clears it.
	 */
	private DownloadObservable imageDownload;

	/**
	 * Gdx.app must already be an AndroidApplication when this runs, or the cast throws
	 * ClassCastException. The channel is read from the application singleton, not from the
	 * activity.
	 */
	public AndroidAppManager() {
		requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		permissionDescriptions.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限:用户学习课程需要下载课程包");
		permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "录音权限:用户跟读数字需要存储录音");

		// The same object as Gdx.app, so later Gdx.app casts in this class and this field refer to
		// one launcher.
		activity = (AndroidApplication) Gdx.app;
		// Assigns the static field, so a second instance replaces the channel seen by the first.
		channel = SystemUtils2.getChannel(MGardenApplication.instance);
	}


	@Override
	public boolean isOpenWXLogin() {
		return false;
	}

	/**
	 * 隐私条款
	 */
	@Override
	public boolean launcherUserAgreementDialog(Application application, Runnable callback, boolean agree) {
		// Returns true only when a dialog has been scheduled. With agree=true it always shows the
		// single-button dialog. With agree=false and no stored acceptance it shows the full
		// agreement view. With agree=false and acceptance already stored, it initialises the SDKs
		// and returns false. A null or non-Activity application returns false and does nothing.
		if (null != application && application instanceof Activity) {
			// The stored flag defaults to false, so on a fresh install the agreement view is
			// shown.
			if (agree || !SharedPrefs.getBooleanWithDefault(MGardenApplication.instance, "USER_AGREEMENT_STATUS", false)) {
				if (agree) {
					((Activity) application).runOnUiThread(() -> {
						showAgreementDialog(callback);
					});
				} else {
					((Activity) application).runOnUiThread(() -> {
						showAgreementView(callback);
					});
				}
				// The callback is handed to the dialog, so it runs only when the user acts on it,
				// not before this returns.
				return true;
			} else {
				((Activity) application).runOnUiThread(() -> initGlobalState());
			}
		}
		return false;
	}

	/**
	 * Same dialog as showAgreementView, shown with a single button.
	 */
	private void showAgreementDialog(Runnable callback) {
		new AgreementDialog2(activity, callback).showSingleButton();
	}

	private void showAgreementView(Runnable callback) {
		new AgreementDialog2(activity, callback).show();
	}

	/**
	 * Has the same body as initSdk; both pass the application singleton to SystemUtils2.initSdks.
	 */
	private static void initGlobalState() {
		SystemUtils2.initSdks(MGardenApplication.instance);
	}

	@Override
	public void launcherXGX(Application application, String uri) {
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(() -> {
				openCourseCenterUri(uri,application);
			});
		}
	}

	/**
	 * Unlike the other CourseCenterActivity launches, this passes false as the last launcher
	 * argument.
	 */
	private static void openCourseCenterUri(String uriStr, Application application) {
		Uri uri = appendCommonParams(Uri.parse(uriStr));
		if (uri == null) {
			return;
		}
		CourseCenterActivity.launcher((Activity) application, uri.toString(), CourseCenterActivity.class, false);
	}

	@Override
	public void showMCDialog(Application application) {
		// Only an AndroidApplication is accepted, because the dialog is built with that type.
		if (null != application && application instanceof AndroidApplication) {
			((AndroidApplication)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MessageListDialog dialog = new MessageListDialog((AndroidApplication) application);
					dialog.show();
				}
			});
		}
	}

	@Override
	public void showClassInfoDialog(Application application) {
		// Any exception while scheduling is swallowed, so the caller gets no signal if the loading
		// dialog never appears.
		try {
			if (null != application && application instanceof AndroidApplication) {
				((AndroidApplication)application).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog loadingDialog = new LoadingDialog((AndroidApplication) application);
						loadingDialog.show();
					}
				});
			}
		} catch (Exception e){
		}
	}


	/**
	 * 修改密码
	 */
	@Override
	public void showModifyDialog(Application application, String phone) {
		// Opens the reset-password dialog in its modify mode for the given phone.
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ForgetPasswordDialog dialog = new ForgetPasswordDialog((Activity)application,
							phone, ForgetPasswordDialog.ResetFlow.MODIFY_PWD);
					// The static verification code is cleared before the dialog shows, so a code
					// from an earlier reset or modify flow is not carried into this one.
					ForgetPasswordDialog.verifyCode = null;
					dialog.show();
				}
			});
		}
	}

	/**
	 * 退出登录
	 */
	@Override
	public void showLogoutDialog(Application application, String title, Runnable confirmCallback) {
		// Only the confirm callback reaches the dialog; it runs when the user confirms.
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogoutDialog dialog = new LogoutDialog((Activity)application);
					dialog.setConfirmCallback(confirmCallback);
					dialog.show();
				}
			});
		}
	}

	/**
	 *  提示登录
	 */
	@Override
	public void showTipsDialog(Application application, String title, int type) {
		// type and title are both passed to setMode, which decides what the login tip dialog
		// shows.
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoginTipDialog dialog = new LoginTipDialog((Activity)application);
					dialog.setMode(type, title);
					dialog.show();
				}
			});
		}
	}

	/**
	 * 显示登录注册dialog
	 */
	@Override
	public void showLoginDialog(Application application, String imgPath,int type) {
		// If the agreement has not been accepted, the agreement dialog comes first, and the
		// one-key login dialog opens only from its callback. Otherwise the login dialog opens at
		// once. Both paths open the dialog in VCODE mode with the given type and image path.
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(() -> {
				if (!SharedPrefs.getBooleanWithDefault(MGardenApplication.instance, "USER_AGREEMENT_STATUS", false)) {
					new AgreementDialog2(activity, () -> {
						// Permissions are skipped only when the channel contains "huawei" and the
						// package name contains ".lo". getPackageName returns a fixed name without
						// ".lo", so dynamicPermission is called here, and that method itself asks
						// only once per install.
						if (!getChannel().toLowerCase().contains("huawei") || !getPackageName().contains(".lo")) {
							dynamicPermission(application);
						}
						new OneKeyLoginDialog((Context) application).configure(type, LoginDialog.LoginMode.VCODE, imgPath);
					}).show();
				} else {
					new OneKeyLoginDialog((Context) application).configure(type, LoginDialog.LoginMode.VCODE, imgPath);
				}
			});
		}
	}

	/**
	 * 初始化SDK
	 */
	@Override
	public void initSDK(Application application) {
		// Runs the same SDK initialisation as initGlobalState, on the UI thread.
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(() -> {
				initSdk();
			});
		}
	}

	private static void initSdk(){
		SystemUtils2.initSdks(MGardenApplication.instance);
	}

	/**
	 * 设置密码
	 */
	@Override
	public void showSetPwdDialog(Application application) {
		// Opens the password dialog in set-password mode.
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PasswordDialog dialog = new PasswordDialog((Activity)application, PasswordDialog.PasswordMode.SET_PWD);
					dialog.show();
				}
			});
		}
	}

	/**
	 * 绑定手机号码
	 */
	@Override
	public void showBindPhoneDialog(Application application, String title) {
		// Reads UserInfo.get() four times on the UI thread, so a signed-in UserInfo must exist
		// when the runnable runs.
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BindPhoneDialog dialog = new BindPhoneDialog((Activity)application,
							UserInfo.get().getUid(), UserInfo.get().getOpenId(),
							UserInfo.get().getAlias(), UserInfo.get().getHeadThumb());
					// A null or empty title leaves the dialog's own message in place.
					if (title != null && title.length() != 0) {
						dialog.setMessage(title);
					}
					dialog.show();
				}
			});
		}
	}

	@Override
	public void afterTimeEnd(Application application) {

	}

	@Override
	public void showLoginSuccessDialog(Application application) {
		// Unlike its neighbours this does not post to the UI thread, so it must be called on the
		// UI thread. The application must also be a Context.
		new LoginSuccessDialog2((Context)application).show();
	}

	@Override
	public void handleLauncherAppUriKey(Application application) {
		// Consumes Launcher.launchUri once. An http or https link opens in the in-app browser. An
		// elrotro link opens its "uri" query value, in the in-app browser if that value starts
		// with http or through an external ACTION_VIEW intent otherwise. Any other scheme is
		// ignored, and exceptions are swallowed.
		try {
			if (null != application && application instanceof AndroidApplication) {
				if (null != Launcher.launchUri) {
					// getScheme can be null, and calling toLowerCase on it then throws. The catch
					// below absorbs that exception.
					if ("http".equals(Launcher.launchUri.getScheme().toLowerCase()) ||
							"https".equals(Launcher.launchUri.getScheme().toLowerCase())) {
						gotoInteriorBrowser(application, Launcher.launchUri.toString());
					} else if ("elrotro".equals(Launcher.launchUri.getScheme().toLowerCase())) {
						String uriString = Launcher.launchUri.getQueryParameter("uri");
						if (!TextUtils.isEmpty(uriString)) {
							if (uriString.startsWith("http") || uriString.startsWith("https")) {
								gotoInteriorBrowser(application, Uri.decode(uriString));
							} else {
								// A nested value that does not start with http, such as another
								// app scheme, is handed to the system to resolve.
								final String uriStr = uriString;
								((AndroidApplication) application).runOnUiThread(() -> {
									openUriInBrowser(uriStr, application);
								});
							}
						}
					}
				}
				// Cleared once handling finishes, so a later call does not open the same link
				// again.
				Launcher.launchUri = null;
			}
		} catch (Exception e){
		}
	}

	/**
	 * Failures such as no activity handling the scheme are swallowed, so the game gets no error.
	 */
	private static void openUriInBrowser(String uriStr, Application application) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse(uriStr));
			((AndroidApplication) application).startActivity(intent);
		} catch (Exception e){
		}
	}

	@Override
	public void wake(boolean wake) {
		// 保持屏幕常亮
		activity.runOnUiThread(() -> setKeepScreenOn(wake));
	}

	/**
	 * FLAG_KEEP_SCREEN_ON holds only while this window is visible, and clearing it returns the
	 * normal screen timeout.
	 */
	private void setKeepScreenOn(boolean keep) {
		if (keep) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public PausableActor createVideo() {
		return new VideoActor();
	}

	@Override
	public void showDataSelector(String title, String defaultDate, Input.TextInputListener
			listener) {
		// While a picker is already open, the new request is cancelled at once instead of queued,
		// so the game caller always gets an answer.
		if (dataSelectorShowing.get()) {
			if (null != listener) {
				listener.canceled();
			}
		} else {
			activity.runOnUiThread(() -> showDatePickerDialog(title, defaultDate, listener));
		}
	}


	/**
	 * defaultDate is parsed as year年month月day日 into the picker's start date. If it cannot be
	 * parsed, including when it is null, the picker starts at 2016 with month index 1, which is
	 * February because Calendar and DatePicker months count from 0. For example, "2019年03月05日"
	 * becomes init(2019, 2, 5) and the picker shows 5 March 2019.
	 */
	private void showDatePickerDialog(String title, String defaultDate, final Input
			.TextInputListener listener) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		final DatePicker picker = new DatePicker(activity);
		// 设置初始日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		int initYear = 2016;
		int initMonth = 1;
		int initDay = 1;
		try {
			Date init = sdf.parse(defaultDate);
			Calendar c = Calendar.getInstance();
			c.setTime(init);
			initYear = c.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, which is the form DatePicker.init expects, so no
			// adjustment is made here.
			initMonth = c.get(Calendar.MONTH);
			initDay = c.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		picker.init(initYear, initMonth, initDay, null);
		// The newest pickable day is today, read when the dialog is built.
		picker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		Calendar c = Calendar.getInstance();
		// The earliest pickable day is 1 January 1970.
		c.set(1970, Calendar.JANUARY, 1);
		picker.setMinDate(c.getTimeInMillis());
		dialog.setView(picker);
		dialog.setPositiveButton(activity.getString(android.R.string.ok),
				(dialogInterface, i) -> onDatePicked(listener, picker, dialogInterface, i));

		dialog.setNegativeButton(activity.getString(android.R.string.cancel),
				(dialogInterface, i) -> onDatePickCancelled(listener,
						dialogInterface, i));
		dialog.setOnCancelListener(dialogInterface -> onDateDialogCancelled(listener, dialogInterface));
		dialog.setOnDismissListener(dialogInterface -> onDateDialogDismissed(dialogInterface));
		// Set before create and show, so a second showDataSelector arriving while this dialog is
		// built is already refused.
		dataSelectorShowing.set(true);
		Dialog d = dialog.create();
		// Touching outside does not close the dialog. The back key still cancels it, which runs
		// both the cancel and the dismiss listeners.
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Runs on the UI thread and posts the result to the libGDX render thread, where the listener
	 * expects it.
	 */
	private static void onDatePicked(Input.TextInputListener listener, DatePicker picker,
									 DialogInterface dialogInterface, int i) {
		Gdx.app.postRunnable(() -> notifyDateInput(listener, picker));
	}

	/**
	 * Builds the date text with the month shifted back to 1-based and no zero padding. For
	 * example, year 2019, month index 2, day 5 gives "2019年3月5日", which SimpleDateFormat accepts
	 * again as defaultDate.
	 */
	private static void notifyDateInput(Input.TextInputListener listener, DatePicker picker) {
		listener.input(picker.getYear() + "年" + (picker.getMonth() + 1) + "月" + picker
				.getDayOfMonth() + "日");
	}

	/**
	 * The negative button dismisses without cancelling, so this is the only cancel notice on that
	 * path.
	 */
	private static void onDatePickCancelled(Input.TextInputListener listener,
											DialogInterface dialogInterface, int i) {
		Gdx.app.postRunnable(() -> notifyDateCancelled(listener));
	}

	private static void notifyDateCancelled(Input.TextInputListener listener) {
		listener.canceled();
	}

	private static void notifyTextCancelled(Input.TextInputListener listener) {
		listener.canceled();
	}

	/**
	 * Handles back-key cancellation; the listener hears canceled once on the render thread.
	 */
	private static void onDateDialogCancelled(Input.TextInputListener listener, DialogInterface dialogInterface) {
		Gdx.app.postRunnable(() -> notifyTextCancelled(listener));
	}

	/**
	 * Runs after every way the dialog closes, so a new picker can be opened afterwards.
	 */
	private void onDateDialogDismissed(DialogInterface dialogInterface) {
		dataSelectorShowing.set(false);
	}

	// the user's uid, token and phone go only to the app's own pages
	private static Uri appendCommonParams(Uri uri) {
		// Appends, in order: uid, token, phone, fixed version and package values, the channel, and
		// classTypeList. With no UserInfo, or a uri that WebViewActivity does not accept as an app
		// host, the user fields and classTypeList are appended empty. Parameters are appended, not
		// replaced, so a uri that already carries uid ends up with two.
		if (UserInfo.get() == null || !WebViewActivity.isAppHost(uri.toString())) {
			// The channel is the static value and is appended even when null.
			return uri.buildUpon()
					.appendQueryParameter("uid", "")
					.appendQueryParameter("token", "")
					.appendQueryParameter("phone", "")
					.appendQueryParameter("client_version", "134")
					.appendQueryParameter("version_name", "3.7.2.251224")
					.appendQueryParameter("package_name", "com.elrotro.appstore.ma")
					.appendQueryParameter("channel", channel)
					.appendQueryParameter("classTypeList", "")
					.build();
		}
		return uri.buildUpon()
				.appendQueryParameter("uid", UserInfo.get().getUid())
				.appendQueryParameter("token", UserInfo.get().getToken())
				.appendQueryParameter("phone", UserInfo.get().getPhone())
				.appendQueryParameter("client_version", "134")
				.appendQueryParameter("version_name", "3.7.2.251224")
				.appendQueryParameter("package_name", "com.elrotro.appstore.ma")
				.appendQueryParameter("channel", channel)
				.appendQueryParameter("classTypeList", Gdx.app.getPreferences("pageInfo").getString(UserInfo.get().getUid(), ""))
				.build();
	}

	@Override
	public void gotoCourseCenter(Application application, String index) {
		if (null != application && application instanceof Activity) {
			if (index.equalsIgnoreCase("1")) {
				((Activity) application).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Uri uri = appendCommonParams(Uri.parse(
								"https://www.courses.example:443/myhtml/change_app/CourseCenter/html/recommend.html"));
						if (uri == null) {
							return;
						}
						CourseCenterActivity.launcher((Activity) application, uri.toString(), CourseCenterActivity.class);
					}
				});
			} else if (index.equalsIgnoreCase("2")) {
				((Activity) application).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Uri uri = appendCommonParams(Uri.parse(
								"https://www.courses.example:443/myt_market/CourseCenter/CourseCenter.html"));
						if (uri == null) {
							return;
						}
						CourseCenterActivity.launcher((Activity) application, uri.toString(), CourseCenterActivity.class);
					}
				});
			} else if (index.equalsIgnoreCase("3")) {
				((Activity) application).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Uri uri = appendCommonParams(Uri.parse(
								"https://www.courses.example:443/myhtml/change_app/CourseCenter/html/systemDesc.html"));
						if (uri == null) {
							return;
						}
						CourseCenterActivity.launcher((Activity) application, uri.toString(), CourseCenterActivity.class);
					}
				});
			}
		}
	}

	@Override
	public void gotoCourseCenter(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uri = appendCommonParams(Uri.parse(
							"https://www.courses.example:443/myt_market/CourseCenter/CourseHome.html"));
					if (uri == null) {
						return;
					}
					CourseCenterActivity.launcher((Activity) application, uri.toString(), CourseCenterActivity.class);
				}
			});
		}
	}

	@Override
	public void gotoMessageCenter(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uri = appendCommonParams(Uri.parse(
							"https://www.courses.example:443/myt_market/CourseCenter/MessageCenter.html"));
					if (uri == null) {
						return;
					}
					MessageCenterActivity.launcher((Activity) application, uri.toString(), MessageCenterActivity.class);
				}
			});
		}
	}

	@Override
	public void gotoActivityCenter(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uri = appendCommonParams(Uri.parse(
							"https://www.courses.example:443/myhtml/change_app/activity/html/wonderful.html"));
					if (uri == null) {
						return;
					}
					CourseCenterActivity.launcher((Activity) application, uri.toString(), CourseCenterActivity.class);
				}
			});
		}
	}

	@Override
	public String getAbsPath() {
		if (TextUtils.isEmpty(absPath)) {
			if (MGardenApplication.instance.getExternalFilesDir("") != null) {
				absPath = MGardenApplication.instance.getExternalFilesDir("").getAbsolutePath() + File.separator;
			}
		}
		return absPath;
	}

	@Override
	public String getCachePath() {
		if (TextUtils.isEmpty(cachePath)) {
			if (MGardenApplication.instance.getExternalCacheDir() != null) {
				cachePath = MGardenApplication.instance.getExternalCacheDir().getAbsolutePath() + File.separator;
			}
		}
		return cachePath;
	}

	@Override
	public void syncIOSUserInfo(UserInfo user) {
		synchronized (AndroidAppManager.class) {
			if (user == null) {
				user = new UserInfo();
			}
			// 同时写入 mkb.xml
			SharedPrefs.saveString(MGardenApplication.instance, "SP_UID_KEY", user.getUid());
			SharedPrefs.saveString(MGardenApplication.instance, "SP_TOKEN_KEY", user.getToken());
			SharedPrefs.saveString(MGardenApplication.instance, "SP_PHONE_KEY", user.getPhone());
			MGardenApplication.instance.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE)
					.edit()
					.putString("SP_KEY_USER_ID", user.getUid())
					.putString("SP_KEY_USER_TOKEN", user.getToken())
					.putString("SP_KEY_USER_PHONE", user.getPhone())
					.commit();

			// Jobs are queued only when both uid and token are non-empty, so signing out queues
			// nothing.
			if (user.getUid() != null && user.getUid().length() != 0 && user.getToken() != null && user.getToken().length() != 0) {
				// A review-log sync is queued on every sync with a session, even a repeated one.
				MTJobManager.getInstance(MGardenApplication.instance).addJobInBackground(new ReviewLogSyncJob
						(user.getUid()));
				// The flag key includes the uid; for uid "42" it is "ActivityJob42". The
				// client-info job is queued only while that flag is false or unset.
				if (!SharedPrefs.getBooleanWithDefault(MGardenApplication.instance, String.format("ActivityJob%s",
						user.getUid()), false)) {
					MTJobManager.getInstance(MGardenApplication.instance).addJobInBackground(new ClientInfoJob(user.getUid()));
				}
			}
		}
	}

	@Override
	public void syncSingEngineToken(String token) {
		if (!token.isEmpty()) {
			SharedPrefs.saveString(MGardenApplication.instance, "SingEngineToken", token);
		}
	}

	@Override
	public void startClass(String classId, ClassCache.ClassType type) {
		if (UserInfo.get() == null) {
			return;
		}
		final String uid = UserInfo.get().getUid();
		if (!TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(activity, GameActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("token", UserInfo.get().getToken());
			intent.putExtra("phone", UserInfo.get().getPhone());
			intent.putExtra("classPath", getAbsPath() + "classes" + File.separator);
			intent.putExtra("classId", classId);
			intent.putExtra("propPath", PreferenceStore.getSettingsPreferences().getString("propPath", ""));
			try {
				// promptTime is a float in seconds: the stored timeout, for example the default 10
				// giving 10.0f, when the hint setting is on, or 0f when off. If the preferences
				// throw, the extra is simply not put.
				intent.putExtra("promptTime", PreferenceStore.getSettingsPreferences().getBoolean("sp_white_hand_enable", true) ? 1.0f * PreferenceStore.getSettingsPreferences().getInteger("sp_white_hand_timeout", 10) : 0f);
			} catch (Exception e) {

			}
			// Classes with a login config pass its "chId"; all others pass "".
			if (ClassCache.getInstance().getLoginConfigs().containsKey(classId)) {
				intent.putExtra("loginOrRegisterChId", ClassCache.getInstance().getLoginConfigs().get(classId).get("chId"));
			} else {
				intent.putExtra("loginOrRegisterChId", "");
			}
			// A class missing from the cache for this type is started without a classInfo extra.
			ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(type).get(classId);
			if (null != classInfo) {
				intent.putExtra("classInfo", JSONObject.toJSONString(classInfo));
			}
			activity.runOnUiThread(() -> {
				startActivityNoAnim(intent);
			});

		}
	}

	/**
	 * overridePendingTransition must come right after startActivity to replace that launch's
	 * animation; 0, 0 means none.
	 */
	private void startActivityNoAnim(Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void startClassByUnity(String classId, ClassCache.ClassType classType) {
		try {
			if (UserInfo.get() == null) {
				return;
			}
			final String uid = UserInfo.get().getUid();
			if (!TextUtils.isEmpty(uid)) {
				Intent intent = new Intent(activity, StarterActivity.class);
				intent.putExtra("classId", classId);
				intent.putExtra("pathRoot", getAbsPath() + "classes" + File.separator + "unity");
				intent.putExtra("phone", UserInfo.get().getPhone());
				intent.putExtra("needCommon", "true");
				intent.putExtra("isDebug", "false");
				intent.putExtra("userId", uid);
				intent.putExtra("token", UserInfo.get().getToken());
				intent.putExtra("packageName", getPackageName());
				intent.putExtra("versionCode", versionCode() + "");
				intent.putExtra("versionName", versionName());
				intent.putExtra("channel", getChannel());
				try {
					// The String form of the hint time: the timeout as text, for example "10", or
					// "0" when hints are off.
					intent.putExtra("promptTime", PreferenceStore.getSettingsPreferences().getBoolean("sp_white_hand_enable", true) ? PreferenceStore.getSettingsPreferences().getInteger("sp_white_hand_timeout", 10) + "" : "0");
				} catch (Exception e) {

				}
				if (ClassCache.getInstance().getLoginConfigs().containsKey(classId)) {
					intent.putExtra("loginOrRegisterChId", ClassCache.getInstance().getLoginConfigs().get(classId).get("chId"));
				} else {
					intent.putExtra("loginOrRegisterChId", "");
				}
				// The spelling-mode flag is stored per uid under "PH_SPELLING_MODE#<uid>" and
				// defaults to true.
				intent.putExtra("isEnglishMode", PreferenceStore.getSettingsPreferences().getBoolean("PH_SPELLING_MODE#" + uid, true) + "");
				intent.putExtra("pronunciationType", getSwitchOSetting() + "");
				intent.putExtra("serviceAddress", getServiceAddress());
				intent.putExtra("propPath", PreferenceStore.getSettingsPreferences().getString("propPath", ""));
				// The launcher value is picked by lowercase substring, checking "ph" first, then
				// "mz" or "lz", then the default. An id containing both "ph" and "mz" gets the
				// "ph" value.
				if (classId.toLowerCase().contains("ph")) {
					intent.putExtra("unityLauncher", "2131231524");
				} else if (classId.toLowerCase().contains("mz") || classId.toLowerCase().contains("lz")) {
					intent.putExtra("unityLauncher", "2131231522");
				} else {
					intent.putExtra("unityLauncher", "2131231521");
				}
				ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(classType).get(classId);
				if (null != classInfo) {
					intent.putExtra("classInfo", JSONObject.toJSONString(classInfo));
				}
				activity.runOnUiThread(() -> {
					startUnityActivity(intent);
				});
			}
		} catch (Exception e) {
		    Log.e("AppManagerAndroid", "Error startClassByUnity ", e);
		}

	}

	private void startUnityActivity(Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void startClassByUnity(String classId, int level, ClassCache.ClassType classType) {
		if (UserInfo.get() == null) {
			return;
		}
		final String uid = UserInfo.get().getUid();
		if (!TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(activity, StarterActivity.class);
			intent.putExtra("classId", classId);
			intent.putExtra("pyLevel", "" + level);
			intent.putExtra("pathRoot", getAbsPath() + "classes" + File.separator + "unity");
			intent.putExtra("phone", UserInfo.get().getPhone());
			intent.putExtra("needCommon", "true");
			intent.putExtra("isDebug", "false");
			intent.putExtra("userId", uid);
			intent.putExtra("token", UserInfo.get().getToken());
			intent.putExtra("packageName", getPackageName());
			intent.putExtra("versionCode", versionCode() + "");
			intent.putExtra("versionName", versionName());
			try {
				intent.putExtra("promptTime", PreferenceStore.getSettingsPreferences().getBoolean("sp_white_hand_enable", true) ? "" + PreferenceStore.getSettingsPreferences().getInteger("sp_white_hand_timeout", 10) : "0");
			} catch (Exception e) {
			}
			if (ClassCache.getInstance().getLoginConfigs().containsKey(classId)) {
				intent.putExtra("loginOrRegisterChId", ClassCache.getInstance().getLoginConfigs().get(classId).get("chId"));
			} else {
				intent.putExtra("loginOrRegisterChId", "");
			}
			intent.putExtra("channel", getChannel());
			intent.putExtra("isEnglishMode", PreferenceStore.getSettingsPreferences().getBoolean("PH_SPELLING_MODE#" + uid, true) + "");
			intent.putExtra("pronunciationType", getSwitchOSetting() + "");
			intent.putExtra("serviceAddress", getServiceAddress());
			intent.putExtra("propPath", PreferenceStore.getSettingsPreferences().getString("propPath", ""));
			if (classId.toLowerCase().contains("ph")) {
				intent.putExtra("unityLauncher", "2131231524");
			} else if (classId.toLowerCase().contains("mz") || classId.toLowerCase().contains("lz")) {
				intent.putExtra("unityLauncher", "2131231522");
			} else {
				intent.putExtra("unityLauncher", "2131231521");
			}

			ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(classType).get(classId);
			if (null != classInfo) {
				intent.putExtra("classInfo", JSONObject.toJSONString(classInfo));
			}
			activity.runOnUiThread(() -> {
				startUnityActivityWithLevel(intent);
			});
		}
	}

	private void startUnityActivityWithLevel(Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void startPetsByUnity() {
		if (UserInfo.get() == null) {
			return;
		}
		final String uid = UserInfo.get().getUid();
		if (!TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(activity, StarterActivity.class);
			intent.putExtra("classId", "mypets");
			intent.putExtra("phone", UserInfo.get().getPhone());
			intent.putExtra("pathRoot", getAbsPath() + "classes" + File.separator + "unity");
			intent.putExtra("needCommon", "false");
			intent.putExtra("isDebug", "false");
			intent.putExtra("userId", uid);
			intent.putExtra("token", UserInfo.get().getToken());
			intent.putExtra("packageName", getPackageName());
			intent.putExtra("versionCode", versionCode() + "");
			intent.putExtra("versionName", versionName());
			intent.putExtra("channel", getChannel());
			intent.putExtra("isEnglishMode", PreferenceStore.getSettingsPreferences().getBoolean("PH_SPELLING_MODE#" + uid, true) + "");
			intent.putExtra("pronunciationType", getSwitchOSetting() + "");
			intent.putExtra("serviceAddress", getServiceAddress());
			intent.putExtra("propPath", PreferenceStore.getSettingsPreferences().getString("propPath", ""));

			intent.putExtra("unityLauncher", "2131231523");

			activity.runOnUiThread(() -> {
				startPetsActivity(intent);
			});
		}
	}

	private void startPetsActivity(Intent intent) {
		activity.startActivity(intent);

		activity.overridePendingTransition(0, 0);
	}

	@Override
	public boolean hasAppOrNo(Application application, String packageName) {
		return SystemUtils2.getInstalledPackageVersions(((AndroidApplication) application)).containsKey(packageName);
	}

	@Override
	public boolean isOpenHWLogin(Application application) {
		return SystemUtils2.isHuawei(MGardenApplication.instance);
	}

	@Override
	public IRyDrawingManager getRyDrawingManager() {
		return RyDrawingManagerWrap.getInstance(MGardenApplication.instance);
	}

	@Override
	public void xmLogin(Application application, OnXmLoginCallback callback) {
		if (null != application && application instanceof AndroidApplication) {
			/**
			 * 小米登录
			 */
			((AndroidApplication) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MiSdkManager.getInstance(((AndroidApplication) application).getApplicationContext()).login(((AndroidApplication)application),
						new OnLoginProcessListener() {
							@Override
							public void finishLoginProcess(int code, MiAccountInfo info) {
								if (null != callback) {
									HashMap<String, Object> loginCallback = new HashMap<>();
									loginCallback.put("code", code);
									loginCallback.put("sessionId", info.getSessionId());
									loginCallback.put("uid", info.getUid());
									loginCallback.put("nikename", info.getNickName());
									callback.onLoginCallback(loginCallback);
								}
							}
						});
				}
			});
		}
	}

	@Override
	public void xmUpdate(Application application) {
		if (null != application && application instanceof AndroidApplication) {
			/**
			 * 版本更新
			 */
			((AndroidApplication) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					XiaomiUpdateAgent.update(((AndroidApplication)application),false);
				}
			});
		}
	}

	@Override
	public void showLoadingDialog(Application application, String showInfo) {
		if (null != application && application instanceof AndroidLauncher){
			if (!TextUtils.isEmpty(showInfo)) {
				((AndroidLauncher) application).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((AndroidLauncher) application).showLoading(showInfo);
					}
				});
			}
		}
	}

	@Override
	public void hideLoadingDialog(Application application) {
		if (null != application && application instanceof AndroidLauncher){
			((AndroidLauncher) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((AndroidLauncher) application).hideLoading();
				}
			});
		}
	}

	@Override
	public void startClass(String classId, int level, ClassCache.ClassType type) {
		if (UserInfo.get() == null) {
			return;
		}
		final String uid = UserInfo.get().getUid();
		if (!TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(activity, GameActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("token", UserInfo.get().getToken());
			intent.putExtra("phone", UserInfo.get().getPhone());
			intent.putExtra("pyLevel", level);
			intent.putExtra("classPath", getAbsPath() + "classes" + File.separator);
			intent.putExtra("classId", classId);
			intent.putExtra("propPath", PreferenceStore.getSettingsPreferences().getString("propPath", ""));

			if (ClassCache.getInstance().getLoginConfigs().containsKey(classId)) {
				intent.putExtra("loginOrRegisterChId", ClassCache.getInstance().getLoginConfigs().get(classId).get("chId"));
			} else {
				intent.putExtra("loginOrRegisterChId", "");
			}
			try {
				intent.putExtra("promptTime", PreferenceStore.getSettingsPreferences().getBoolean("sp_white_hand_enable", true) ? 1.0f * PreferenceStore.getSettingsPreferences().getInteger("sp_white_hand_timeout", 10) : 0f);
			} catch (Exception e) {
			}

			ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(type).get(classId);
			if (null != classInfo) {
				intent.putExtra("classInfo", JSONObject.toJSONString(classInfo));
			}
			activity.runOnUiThread(() -> {
				startGameActivity(intent);
			});
		}
	}

	private void startGameActivity(Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}


	@Override
	public boolean isWifi() {
		return !AppHelper.isNetworkMetered(MGardenApplication.instance);
	}

	@Override
	public void installApp(File apkFile) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			Uri apkUri = FileProvider.getUriForFile(MGardenApplication.instance, "com.elrotro.appstore.ma.fileProvider", apkFile);
			// Granting Temporary Permissions to a URI
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		}
		activity.startActivity(installIntent);
	}

	@Override
	public void brightnessAdjustment(Application application, int progress) {
		((AndroidApplication) Gdx.app).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams params = ((AndroidApplication) Gdx.app).getWindow().getAttributes();
				params.screenBrightness = progress / 255.0f;
				((AndroidApplication) Gdx.app).getWindow().setAttributes(params);
			}
		});
	}

	@Override
	public int getScreenBrightness(Application application) {
		ContentResolver contentResolver = MGardenApplication.instance.getContentResolver();
		int defVal = 0;
		try {
			defVal = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException ignore) {
		}
		return defVal;
	}

	@Override
	public String getChannel() {
		if (TextUtils.isEmpty(channel)) {
			return "";
		}
		return channel;
	}

	@Override
	public String versionName() {
		return "3.7.2.251224";
	}

	@Override
	public int versionCode() {
		return 134;
	}


	@Override
	public int getSwitchOSetting() {
		return activity.getSharedPreferences("SP_UNITY_SETTING", Context.MODE_MULTI_PROCESS)
				.getInt("UserPrefs_" + SharedPrefs.getString(MGardenApplication.instance, "SP_UID_KEY") + "_PronunciationType", 1);
	}

	@Override
	public void setSwitchOSetting(int pronunciationType) {
		activity.getSharedPreferences("SP_UNITY_SETTING", Context.MODE_MULTI_PROCESS).edit()
				.putInt("UserPrefs_" + SharedPrefs.getString(MGardenApplication.instance, "SP_UID_KEY") + "_PronunciationType", pronunciationType).commit();
	}

	@Override
	public String deviceType() {
		return PLATFORM;
	}

	@Override
	public String getDeviceId() {
		return SystemUtils2.getDeviceId2(MGardenApplication.instance);
	}

	@Override
	public String getMacAddress() {
		return SystemUtils2.getMacAddress();
	}

	@Override
	public boolean isDebug() {
		return false;
	}

	@Override
	public boolean isFourInOne() {
		return true;
	}

	@Override
	public boolean isRzOrPinyin() {
		return false;
	}

	@Override
	public String getAddr() {
		if (SharedPrefs.getBooleanWithDefault(MGardenApplication.instance, "USER_AGREEMENT_STATUS", false)) {
			return AppInfo2.getToken();
		}
		return "";
	}

	@Override
	public String getPackageName() {
		return "com.elrotro.appstore.ma";
	}

	@Override
	public void dispose() {
		// the launcher is gone: drop what this bridge holds of it
		imageDownload = null;
		// After this, every method that uses the activity field throws, so dispose must be the
		// last call.
		activity = null;
	}

	@Override
	public String getAnonymousId() {
		return SystemUtils2.getDeviceId2(MGardenApplication.instance);
	}

	@Override
	public String getDistinctId() {
		String uid = SharedPrefs.getString(MGardenApplication.instance, "SP_UID_KEY");
		return TextUtils.isEmpty(uid) ? getAnonymousId() : uid;
	}

	@Override
	public String getSensorsDataCommonParams() {
		JSONObject params = new JSONObject();
		params.put("distinct_id", getDistinctId());
		params.put("anonymous_id", getAnonymousId());
		params.put("channel", SystemUtils2.getChannel(MGardenApplication.instance));
		params.put("app_version", SystemUtils2.getVersionCode(MGardenApplication.instance));
		params.put("package_name", getPackageName());
		params.put("os", "Android");
		params.put("os_version", Build.VERSION.RELEASE);
		params.put("model", Build.MODEL);
		return params.toJSONString();
	}

	@Override
	public String getServiceAddress() {
		return "https://www.courses.example:443/";
	}

	@Override
	public ArrayList<Map<String, List<Map<String, String>>>> saveFamilyEducation(String uid, String clsId,
																				 long startTime, long endTime,
																				 int isComplete) {
		ContentResolver resolver = MGardenApplication.instance.getContentResolver();
		ArrayList<Map<String, List<Map<String, String>>>> updatedData = new ArrayList<>();
		Map<String, List<Map<String, String>>> clsData = new HashMap<>();
		List<Map<String, String>> map = new LinkedList<>();
		updatedData.add(clsData);
		clsData.put("cls", map);
		Cursor c = null;
		try {
			long curTime = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			// If the query returns null, moveToNext throws, and the catch returns only the empty
			// first entry.
			c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), null,
					"uid=? AND u_cls_id = ?", new String[]{uid, clsId}, null);
			int times;
			long coinCanGet;
			// 总的课程进度
			if (c.moveToNext()) {
				// One more run is counted for each call.
				times = c.getInt(c.getColumnIndex("u_cls_total_times")) + 1;
				values.put("u_cls_total_times", times);
				// The stored total grows by the time since startTime.
				values.put("u_cls_total_time", curTime - startTime + c.getInt(c.getColumnIndex
						("u_cls_total_time"))); // 计算时长
				// Each repeat keeps 90% of the coins still on offer, truncated, with a floor of 3.
				// For example 90 becomes 81, then 72, then 64, and so on down to 3.
				int coin = (int) (c.getInt(c.getColumnIndex("u_cls_coin_can_get")) * 0.9f);
				coinCanGet = Math.max(coin, 3);
				values.put("u_cls_coin_can_get", coinCanGet);
				// Completion is sticky: once stored as 1, a later incomplete run does not clear
				// it.
				if (c.getInt(c.getColumnIndex("u_cls_is_comp")) == 1) {
					// 如果之前是完成状态就不变了
					isComplete = 1;
				}
				values.put("u_cls_is_comp", isComplete);
				values.put("u_cls_id", clsId);
				resolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), values,
						"uid = ? AND u_cls_id = ?", new String[]{uid, clsId});
			} else {
				values.put("uid", uid);
				values.put("u_cls_id", clsId);
				values.put("u_cls_is_comp", isComplete);
				values.put("u_cls_total_times", 1);
				values.put("u_cls_total_time", curTime - startTime);
				// A first run offers 90 coins (max(90, 3) is 90).
				coinCanGet = Math.max(90, 3);
				values.put("u_cls_coin_can_get", coinCanGet);
				resolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), values);
				times = 1;
			}
			// One ContentValues is reused, so it must be cleared before the session row is built.
			values.clear();
			values.put("uid", uid);
			values.put("u_cls_id", clsId);
			values.put("u_be_start_time", startTime);
			values.put("u_be_end_time", curTime);
			// This session's length only, from startTime to the time read at the start of this
			// method.
			long studyTime = curTime - startTime;

			values.put("u_cls_study_time", studyTime);
			resolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"), values);

			// The returned aggregate reports this session's length under u_cls_total_time, not the
			// accumulated total written to the table.
			Map<String, String> map1 = new HashMap<>(c.getColumnNames().length);
			map.add(map1);
			map1.put("uid", uid);
			map1.put("u_cls_id", clsId);
			map1.put("u_cls_is_comp", isComplete + "");
			map1.put("u_cls_total_times", times + "");
			map1.put("u_cls_total_time", studyTime + "");
			map1.put("u_cls_coin_can_get", coinCanGet + "");

			// The second entry repeats the session row just inserted into rec_class.
			Map<String, List<Map<String, String>>> data2 = new HashMap<>();
			updatedData.add(data2);
			List<Map<String, String>> map2 = new LinkedList<>();
			data2.put("cls", map2);
			Map<String, String> map3 = new HashMap<>(c.getColumnNames().length);
			map2.add(map3);
			map3.put("uid", uid);
			map3.put("u_cls_id", clsId);
			map3.put("u_be_start_time", startTime + "");
			map3.put("u_be_end_time", curTime + "");
			map3.put("u_cls_study_time", studyTime + "");

		} catch (Exception e) {
			// Errors are logged, and the partial result is returned instead of thrown.
			Log.e("FamilyEducationError", e.toString());
			return updatedData;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return updatedData;
	}

	@Override
	public void saveClsAndCh(final List<Map<String, String>> chInfo, final List<Map<String, String>> clsInfo) {
		ContentResolver resolver = MGardenApplication.instance.getContentResolver();
		Cursor c = null;
		try {
			if (chInfo != null && chInfo.size() > 0) {
				// Only the first entry's uid is queried, so every entry in chInfo must carry the
				// same uid.
				c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), null,
						"uid = ?", new String[]{chInfo.get(0).get("uid")}, null);
				HashMap<String, Integer> m = new HashMap<>();
				HashMap<String, Integer> mIds = new HashMap<>();
				while (c.moveToNext()) {
					// Rows are matched on uid, class id and chapter id joined with no separator;
					// for example "42", "c1" and "ch1" give "42c1ch1".
					String key = c.getString(c.getColumnIndex("uid")) +
							c.getString(c.getColumnIndex("u_cls_id")) +
							c.getString(c.getColumnIndex("u_ch_id"));
					m.put(key,
							c.getInt(c.getColumnIndex("is_need_sync")));
					mIds.put(key, c.getInt(c.getColumnIndex("_id")));
				}

				// Keys in the incoming maps that are not columns of the table are dropped.
				String[] columns = c.getColumnNames();
				ContentValues values = new ContentValues();
				ArrayList<ContentValues> inits = new ArrayList<>();
				for (Map<String, String> info : chInfo) {
					String key = info.get("uid") +
							info.get("u_cls_id") +
							info.get("u_ch_id");
					if (m.containsKey(key)) {
						// 存在就只更新没有同步过的
						if (m.get(key) == 0) {
							values.clear();
							for (String column : columns) {
								if (info.containsKey(column)) {
									values.put(column, info.get(column));
								}
							}
							try {
								// Writes go through the provider's "/init" path, and a failed
								// update is skipped so the rest of the merge continues.
								resolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch/init"), values
										, "_id = ?", new String[]{mIds.get(key) + ""});
							} catch (Exception e) {

							}

						}
					} else {
						// 插入的都标注为没有同步过
						ContentValues value = new ContentValues();
						value.put("is_need_sync", 0);
						for (String key1 : columns) {
							if (info.containsKey(key1)) {
								value.put(key1, info.get(key1));
							}
						}
						inits.add(value);
					}
				}

				// A failed bulk insert is swallowed, and the class-table merge still runs.
				try {
					if (inits.size() > 0) {
						ContentValues[] cint = new ContentValues[inits.size()];
						inits.toArray(cint);
						resolver.bulkInsert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch/init"), cint);
					}
				}catch (Exception e){

				}
				// Closed here because c is reused for the class query below.
				if (c != null && !c.isClosed())
					c.close();

			}
			// The same merge for classes, matched on uid plus class id.
			if (clsInfo != null && clsInfo.size() > 0) {
				c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma" +
						".provider/update_class"), null, "uid = ?", new String[]{clsInfo.get(0).get("uid")}, null);
				HashMap<String, Integer> m = new HashMap<>();
				HashMap<String, Integer> mIds = new HashMap<>();
				while (c.moveToNext()) {
					String key = c.getString(c.getColumnIndex("uid")) +
							c.getString(c.getColumnIndex("u_cls_id"));
					m.put(key, c.getInt(c.getColumnIndex("is_need_sync")));
					mIds.put(key, c.getInt(c.getColumnIndex("_id")));
				}

				String[] columns = c.getColumnNames();
				ContentValues values = new ContentValues();
				ArrayList<ContentValues> inits = new ArrayList<>();
				for (Map<String, String> info : clsInfo) {
					String key = info.get("uid") +
							info.get("u_cls_id");
					if (m.containsKey(key)) {
						// 存在就只更新没有同步过的
						if (m.get(key) == 0) {
							values.clear();
							for (String column : columns) {
								if (info.containsKey(column)) {
									values.put(column, info.get(column));
								}
							}
							try {
								resolver.update(Uri.parse("content://com.elrotro.appstore" +
										".ma.provider/update_class/init"), values, "_id = ?", new String[]{mIds.get
										(key) + ""});
							} catch (Exception e) {

							}
						}
					} else {
						// 插入的都标注为没有同步过
						ContentValues value = new ContentValues();
						value.put("is_need_sync", 0);
						for (String key1 : columns) {
							if (info.containsKey(key1)) {
								value.put(key1, info.get(key1));
							}
						}
						inits.add(value);
					}
				}
				try {
					if (inits.size() > 0) {
						ContentValues[] cint = new ContentValues[inits.size()];
						inits.toArray(cint);
						resolver.bulkInsert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class/init"), cint);
					}
				}catch (Exception e){

				}
				if (c != null && !c.isClosed())
					c.close();

			}

			// Runs only when a visitor uid is set, a user is signed in, and that user's uid
			// differs from it.
			if (!TextUtils.isEmpty(UserInfo.VISITOR_UID)) {
				if (UserInfo.get() != null) {
					if (!TextUtils.equals(UserInfo.get().getUid(), UserInfo.VISITOR_UID)) {
						// class table
						String visitorId = UserInfo.VISITOR_UID;
						String userId = UserInfo.get().getUid();
						// 清空游客id
						UserInfo.VISITOR_UID = "";
						c = resolver.query(Uri.parse("content://com.elrotro.appstore" +
										".ma.provider/update_class"), new String[]{"_id", "u_cls_id"}, "uid = ?",
								new String[]{visitorId}, null);
						HashMap<String, Integer> visitor = new HashMap<>();
						if (c != null) {
							while (c.moveToNext()) {
								// Maps each of the visitor's class ids to its row _id.
								visitor.put(c.getString(1), c.getInt(0));
							}
							if (!c.isClosed())
								c.close();
							if (visitor.size() > 0) {
								c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma" +
										".provider/update_class"), new String[]{"u_cls_id"},
										"uid = ?"
										, new String[]{userId}, null);
								if (c != null) {
									HashSet<String> user = new HashSet<>();
									while (c.moveToNext()) {
										user.add(c.getString(0));
									}
									ContentValues values = new ContentValues();
									values.put("uid", userId);
									for (String temp : visitor.keySet()) {

										// Only classes the user does not already have change
										// owner; where both have the class, the user's row is kept
										// and the visitor's stays under the visitor uid.
										if (!user.contains(temp)) {
											resolver.update(Uri.parse("content://com.elrotro" +
															".appstore.ma.provider/update_class"),
													values, "_id=?"
													, new String[]{visitor.get(temp) + ""});
										}
									}
								}
							}
						}
						// ch table
						if (c != null && !c.isClosed())
							c.close();
						c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma" +
										".provider/update_ch")
								, new String[]{"_id", "u_cls_id", "u_ch_id"}, "uid = ?"
								, new String[]{visitorId}, null);
						// Reused for chapters, matched on class id plus chapter id.
						visitor.clear();
						if (c != null) {
							while (c.moveToNext()) {
								visitor.put(c.getString(1) + c.getString(2), c.getInt(0));
							}
							if (!c.isClosed())
								c.close();
							if (visitor.size() > 0) {
								c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma" +
										".provider/update_ch"), new String[]{"u_cls_id", "u_ch_id"}, "uid = ?"
										, new String[]{userId}, null);
								if (c != null) {
									HashSet<String> user = new HashSet<>();
									while (c.moveToNext()) {
										user.add(c.getString(0) + c.getString(1));
									}
									ContentValues values = new ContentValues();
									values.put("uid", userId);
									for (String temp : visitor.keySet()) {
										// The same rule for chapters: rows the user already has
										// are left to the visitor.
										if (!user.contains(temp)) {
											resolver.update(Uri.parse("content://com.elrotro" +
															".appstore.ma.provider/update_ch"), values
													, "_id=?"
													, new String[]{visitor.get(temp) + ""});
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Every exception in the merge is swallowed, so the caller cannot tell whether it
			// completed.
			if (c != null && !c.isClosed())
				c.close();
		}
	}


	@Override
	public synchronized Map<String, List<Map<String, String>>> getClsAndChProgress(String uid) {
		ContentResolver resolver = MGardenApplication.instance.getContentResolver();
		Map<String, List<Map<String, String>>> clsAndChProgess = new HashMap<>(2);
		Cursor clsCursor = null, chCursor = null;
		try {
			List<Map<String, String>> clsInfoList = new LinkedList<>();
			clsAndChProgess.put("cls", clsInfoList);
			clsCursor = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider" +
							"/update_class"),
					null, "uid = ?", new String[]{uid}, null);
			if (clsCursor != null) {
				String[] columnNames = clsCursor.getColumnNames();
				HashMap<String, String> map;
				String value;
				while (clsCursor.moveToNext()) {
					map = new HashMap<>(columnNames.length);
					clsInfoList.add(map);
					for (String columnName : columnNames) {
						value = clsCursor.getString(clsCursor.getColumnIndex(columnName));
						// Null and empty values are left out, so callers must treat a missing key
						// as empty.
						if (!TextUtils.isEmpty(value)) {
							map.put(columnName, value);
						}
					}
				}
				if (!clsCursor.isClosed())
					clsCursor.close();
			}

			List<Map<String, String>> chInfoList = new LinkedList<>();
			clsAndChProgess.put("chs", chInfoList);
			chCursor = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider" +
							"/update_ch"),
					null, "uid = ?", new String[]{uid}, null);
			if (chCursor != null) {
				String[] columnNames = chCursor.getColumnNames();
				HashMap<String, String> map;
				String value;
				while (chCursor.moveToNext()) {
					map = new HashMap<>(columnNames.length);
					chInfoList.add(map);
					for (String columnName : columnNames) {
						value = chCursor.getString(chCursor.getColumnIndex(columnName));
						if (!TextUtils.isEmpty(value)) {
							map.put(columnName, value);
						}
					}
				}
				if (!chCursor.isClosed())
					chCursor.close();
			}

		} finally {
			if (clsCursor != null && !clsCursor.isClosed()) {
				clsCursor.close();
			}
			if (chCursor != null && !chCursor.isClosed()) {
				chCursor.close();
			}
		}
		return clsAndChProgess;
	}

	@Override
	public synchronized long getFirstOpenAppTime() {
		long time = 0;
		ContentResolver resolver = MGardenApplication.instance.getContentResolver();
		Cursor c = null;
		try {
			try {
				c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/first_open"), null, "_id = ?", new String[]{1 + ""}, null);
				if (c != null) {
					c.getColumnNames();
					while (c.moveToNext()) {
						long value = c.getLong(c.getColumnIndex("first_open_time"));
						if (value == 0) {
							continue;
						}
						time = value;
					}
					if (!c.isClosed())
						c.close();
				}
			} catch (Exception e) {
				Log.e("Sqlite", e.toString());
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return time;
	}

	@Override
	public void saveFirstOpenAppTime() {
		Cursor c = null;
		try {
			ContentResolver resolver = MGardenApplication.instance.getContentResolver();
			c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider" +
					"/first_open"), null, "_id = ?", new String[]{1 + ""}, null);

			ContentValues contentValues = new ContentValues();
			// A null cursor throws here, and the catch logs it without writing.
			if (c.moveToNext()) {
				// 已经有了
				contentValues.put("first_open_time", System.currentTimeMillis());
				resolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider" +
						"/first_open"), contentValues, "_id = ?", new String[]{1 + ""});
			} else {
				contentValues.put("first_open_time", System.currentTimeMillis());
				resolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/first_open"), contentValues);
			}
			if (!c.isClosed())
				c.close();
		} catch (Exception e) {
			Log.e("Sqlite", e.toString());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}

		}
	}

	@Override
	public ArrayList<Map<String, List<Map<String, String>>>> videoClsCompletion(String uid,
																				String clsId,
																				long startTime,
																				long studyDuration,
																				boolean isExperience,
																				int isComplete) {
		ContentResolver resolver = MGardenApplication.instance.getContentResolver();
		long curTime = System.currentTimeMillis();
		ArrayList<Map<String, List<Map<String, String>>>> updatedData = new ArrayList<>();
		Cursor c = null;
		try {
			c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), null,
					"uid=? AND u_cls_id = ? AND u_ch_id = ?", new String[]{uid, clsId, "ch1"}, null);
			ContentValues values = new ContentValues();
			String curPage = "";
			// curPage and productId are chosen by the same lowercase prefix list; an unlisted
			// prefix leaves both "".
			if (clsId.toLowerCase().startsWith("l00ch")) {
				curPage = "SinologyHome";
			} else if (clsId.toLowerCase().startsWith("l00li")) {
				curPage = "HabitHome";
			} else if (clsId.toLowerCase().startsWith("l00se")) {
				curPage = "ScienceHome";
			} else if (clsId.toLowerCase().startsWith("l00ge")) {
				curPage = "GeographyHome";
			} else if (clsId.toLowerCase().startsWith("l00hi")) {
				curPage = "HistoryHome";
			} else if (clsId.toLowerCase().startsWith("s01soen")) {
				curPage = "SongEnglishHome";
			} else if (clsId.toLowerCase().startsWith("s01sozh")) {
				curPage = "SongChineseHome";
			} else if (clsId.toLowerCase().startsWith("l00yf")) {
				curPage = "RaiseSongPage";
			}
			String productId = "";
			if (clsId.toLowerCase().startsWith("l00ch")) {
				productId = "CH";
			} else if (clsId.toLowerCase().startsWith("l00li")) {
				productId = "LI";
			} else if (clsId.toLowerCase().startsWith("l00se")) {
				productId = "SE";
			} else if (clsId.toLowerCase().startsWith("l00ge")) {
				productId = "GE";
			} else if (clsId.toLowerCase().startsWith("l00hi")) {
				productId = "HI";
			} else if (clsId.toLowerCase().startsWith("s01soen")) {
				productId = "SO";
			} else if (clsId.toLowerCase().startsWith("s01sozh")) {
				productId = "SOZH";
			} else if (clsId.toLowerCase().startsWith("l00yf")) {
				productId = "YF";
			}
			int timesOfChCompleted = 1;
			// A repeat adds one completion, adds the elapsed time, and keeps 90% of the chapter
			// coins on offer, floored at 3.
			if (c.moveToNext()) {
				timesOfChCompleted = c.getInt(c.getColumnIndex("u_ch_total_times")) + 1;
				values.put("u_ch_total_times", timesOfChCompleted);
				values.put("u_ch_total_time", c.getInt(c.getColumnIndex("u_ch_total_time")) + (curTime - startTime));
				values.put("u_ch_coin_can_get", Math.max((int) (c.getInt(c.getColumnIndex("u_ch_coin_can_get")) * 0.9f), 3));
				resolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), values,
						"uid=? AND u_cls_id = ? AND u_ch_id = ?", new String[]{uid, clsId, "ch1"});
			} else {
				// A first completion is stored as complete with score 100 and 90 coins on offer.
				values.put("uid", uid);
				values.put("u_cls_id", clsId);
				values.put("u_ch_id", "ch1");
				values.put("uid", uid);
				//向更新该章节学习情况表中插入一行完成的记录
				values.put("u_ch_is_comp", 1);
				values.put("u_ch_score_highest", 100);
				values.put("u_ch_coin_can_get", Math.max(90, 3));
				values.put("u_ch_total_times", 1);
				values.put("u_ch_total_time", curTime - startTime);
				resolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), values);
			}
			if (!c.isClosed())
				c.close();
			// The coin value just written: 90 for a first completion, or the reduced value, for
			// example 81, for a repeat.
			int chCoin = values.getAsInteger("u_ch_coin_can_get");
			Map<String, Object> events = new HashMap<>();
			events.put("CurrentPage", curPage);
			events.put("ProductID", productId);
			events.put("ClassType", isExperience ? "ExperienceClass" : "OfficalClass");
			events.put("ProductName", clsId);
			events.put("ProductType", "Video");
			events.put("ClazzID", clsId);
			events.put("ChapterID", "ch1");
			events.put("Complete", true);
			events.put("QuiteChapter", false);
			events.put("Score", 100);
			events.put("CompleteNum", timesOfChCompleted);
			events.put("IsFirstComplete", timesOfChCompleted == 1);

			values.clear();
			int timesOfClsCompleted = 1;
			c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), null,
					"uid=? AND u_cls_id = ?",
					new String[]{uid, clsId}, null);
			if(c.moveToNext()) {
				timesOfClsCompleted = c.getInt(c.getColumnIndex
						("u_cls_total_times")) + 1;
				values.put("u_cls_total_times", timesOfClsCompleted);
				values.put("u_cls_total_time", curTime - startTime + c.getInt
						(c.getColumnIndex("u_cls_total_time")));
				values.put("u_cls_coin_can_get", Math.max((int) (c.getInt(c.getColumnIndex("u_cls_coin_can_get")) * 0.9f), 3));
				// Experience is 1000 + 50 per completion + 10 per minute of studyDuration, capped
				// at 2500. For example 3 completions and 120000 ms give 1000 + 150 + 20 = 1170,
				// and 30 completions already reach the cap.
				int currentExp = (int) (1000 + values.getAsInteger("u_cls_total_times") * 50 + 10 * (studyDuration / 60.0f / 1000.0f));
				if (currentExp > 2500) {
					currentExp = 2500;
				}
				values.put("u_cls_unlock_exp", currentExp);
				values.put("u_cls_max_exp", 3200);
				// Completion is sticky here as well.
				if (c.getInt(c.getColumnIndex("u_cls_is_comp")) == 1) {
					isComplete = 1;
				}
				values.put("u_cls_is_comp", isComplete);
				// On this path the stored current experience is the capped value.
				values.put("u_cls_current_total_exp", currentExp);
				values.put("u_cls_id", clsId);
				resolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), values,
						"uid = ? AND u_cls_id = ?", new String[]{uid, clsId});
			} else {
                //数据库中没有类型注册计数为1，否则在原有值上面加1
                values.put("uid", uid);
				values.put("u_cls_id", clsId);
				values.put("u_cls_is_comp", isComplete);
				values.put("u_cls_score_avg", 100);
				values.put("u_cls_total_times", timesOfClsCompleted);
				values.put("u_cls_total_time", curTime - startTime);
				values.put("u_cls_coin_can_get", Math.max(90, 3));
				// A first completion uses this session's elapsed time rather than studyDuration,
				// with whole-number minutes. For example 300000 ms gives 1000 + 50 + 50 = 1100.
				int currentExp = (int) (1000 + values.getAsInteger("u_cls_total_times") * 50 + 10 * values.getAsLong
						("u_cls_total_time") / 1000 / 60);
				// Only the unlock value is capped on this path; u_cls_current_total_exp below
				// keeps the uncapped figure.
				if (currentExp <= 2500) {
					values.put("u_cls_unlock_exp", currentExp);
				} else {
					values.put("u_cls_unlock_exp", 2500);
				}
				values.put("u_cls_max_exp", 3200);
				values.put("u_cls_current_total_exp", currentExp);
				resolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), values);
			}
			if (!c.isClosed())
				c.close();


			Map<String, Object> clsEvents = new HashMap<>();
			clsEvents.put("CurrentPage", curPage);
			clsEvents.put("ProductID", productId);
			clsEvents.put("ClassType", isExperience ? "ExperienceClass" : "OfficalClass");
			clsEvents.put("ProductName", clsId);
			clsEvents.put("ProductType", "Video");
			clsEvents.put("ClazzID", clsId);
			clsEvents.put("Complete", true);
			clsEvents.put("Score", 100);
			clsEvents.put("CompleteNum", timesOfClsCompleted);
			clsEvents.put("IsFirstComplete", timesOfClsCompleted == 1);
			// track has an empty body in this class, so the event map is not recorded anywhere
			// here.
			track("SubClassComplete", clsEvents);


			// ch recode
			values.clear();
			values.put("uid", uid);
			values.put("u_cls_id", clsId);
			values.put("u_ch_id", "ch1");
			values.put("u_be_start_time", startTime);
			// The end time is read again, so it can be a little later than curTime.
			values.put("u_be_end_time", System.currentTimeMillis());
			values.put("u_be_ch_is_exist", 0);
			values.put("u_ch_score", 100);
			values.put("u_ch_wrong_times", 0);
			values.put("u_ch_coin", chCoin);
			resolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_ch"), values);

			// cls record
			values.clear();
			values.put("uid", uid);
			values.put("u_cls_id", clsId);
			values.put("u_be_start_time", startTime);
			values.put("u_be_end_time", System.currentTimeMillis());
			values.put("u_cls_study_time", curTime - startTime);
			resolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"), values);

			//ch coin record
			values.clear();
			values.put("uid", uid);
			values.put("u_cls_id", clsId);
			values.put("u_ch_id", "ch1");
			values.put("u_time", System.currentTimeMillis());
			// Logs roughly the coins removed by the 10% cut, floored at 3. For example chCoin 81
			// gives 90 − 81 = 9, and a first completion with 90 gives 100 − 90 = 10.
			values.put("u_ch_coin", Math.max((int) (chCoin / 0.9f - chCoin), 3));
			resolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"), values);

			Map<String, List<Map<String, String>>> data1 = new HashMap<>();
			List<Map<String, String>> map1 = new LinkedList<>();
			updatedData.add(data1);
			data1.put("cls", map1);
			Map<String, String> map2 = new HashMap<>(c.getColumnNames().length);
			map1.add(map2);
			map2.put("uid", uid);
			map2.put("u_cls_id", clsId);
			map2.put("u_cls_is_comp", isComplete + "");
			map2.put("u_cls_total_times", timesOfClsCompleted + "");
			// Reports this session's length, not the accumulated total.
			map2.put("u_cls_total_time", curTime - startTime + "");

			Map<String, List<Map<String, String>>> data2 = new HashMap<>();
			updatedData.add(data2);
			List<Map<String, String>> map3 = new LinkedList<>();
			data2.put("cls", map3);
			Map<String, String> map4 = new HashMap<>(c.getColumnNames().length);
			map3.add(map4);
			map4.put("uid", uid);
			map4.put("u_cls_id", clsId);
			map4.put("u_be_start_time", startTime + "");
			map4.put("u_be_end_time", curTime + "");
			map4.put("u_cls_study_time", (curTime - startTime) + "");

		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return updatedData;
	}

	@Override
	public void track(String eventName, Map<String, Object> events) {
	}

	@Override
	public void gotoWeb(String url) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			((AndroidLauncher) Gdx.app).startActivity(intent);
			((AndroidApplication) Gdx.app).overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void gotoElroTro(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uri = appendCommonParams(Uri.parse(
							"https://www.courses.example:443/myt_market/CourseCenter/html/weixin.html"));
					if (uri == null) {
						return;
					}
					MessageCenterActivity.launcher((Activity)application, uri.toString(), MessageCenterActivity.class);
				}
			});
		}
	}

	@Override
	public void gotoInteriorBrowser(Application application, String uri) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(() -> {
				openInteriorBrowser(uri, application);
			});
		}
	}

	/**
	 * A uri with an "isMhr" query parameter, of any value including empty, opens
	 * CoursePlayActivity with fixed options and no common parameters. Any other uri gets the
	 * common parameters and opens in MessageCenterActivity. A parse failure in the first check
	 * falls through to the second path.
	 */
	private static void openInteriorBrowser(String uriStr, Application application) {
		try {
			if (Uri.parse(uriStr).getQueryParameter("isMhr") != null){
				CoursePlayActivity.startCoursePlayWithOptions((Context)application, uriStr, true,false,true,true);
				return;
			}
		} catch (Exception e){
		}
		try {
			Uri uri = appendCommonParams(Uri.parse(uriStr));
			MessageCenterActivity.launcher((Activity) application, uri.toString(), MessageCenterActivity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void gotoInteriorBrowser2(Application application, String uri) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(() -> {
				openInteriorBrowserWithLoading(uri, application);
			});
		}
	}

	/**
	 * Like openInteriorBrowser, but no common parameters are appended and MessageCenterActivity is
	 * opened with its extra flag set to true.
	 */
	private static void openInteriorBrowserWithLoading(String uriStr, Application application) {
		try {
			if (Uri.parse(uriStr).getQueryParameter("isMhr") != null){
				CoursePlayActivity.startCoursePlayWithOptions((Context)application, uriStr, true,false,true,true);
				return;
			}
		} catch (Exception e){
		}
		try {
			MessageCenterActivity.launcher((Activity) application, Uri.parse(uriStr).toString(), MessageCenterActivity.class, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void putUmAgent(Application application, Exception e){

	}

	@Override
	public void putUmAgent(Application application, String key,  Map<String, String> map){
		if (null != application && application instanceof Activity) {

			if (null != key && 0 < key.length()) {

			}
		}
	}

	/**
	 * 学习日志
	 */
	@Override
	public void gotoLearnLog(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uri = Uri.parse(
							"https://www.courses.example/myt_das/journal/journal.html");
					if (UserInfo.get() == null || TextUtils.isEmpty(UserInfo.get().getToken()) || TextUtils.isEmpty(UserInfo.get().getUid())) {
						return;
					}
					uri = uri.buildUpon()
							.appendQueryParameter("uid", UserInfo.get().getUid())
							.build();

					if (uri == null) {
						return;
					}
					MessageCenterActivity.launcher((Activity) application, uri.toString(), MessageCenterActivity.class, false);
				}
			});
		}
	}

	/**
	 *  判断是否为首次使用
	 */
	@Override
	public boolean isFirstIssue(Application application) {
		return SystemUtils2.isFirstIssue(MGardenApplication.instance);
	}

	/**
	 * 微信登录
	 */
	@Override
	public boolean sendWXOAuthRequest(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IWXAPI libWXAPI = WXAPIFactory.createWXAPI(activity, SystemUtils2.getWxAppId(MGardenApplication.instance));
					if(!libWXAPI.isWXAppInstalled()) {
						ToastUtils.showToast("登录失败：未安装微信");
						return;
					}
					// Compares the installed app's supported API level with a fixed minimum and
					// stops when it is lower.
					if(libWXAPI.getWXAppSupportAPI() < 570425345) {
						ToastUtils.showToast("登录失败：当前微信版本不支持第三方登录");
						return;
					}
					Platform platform = ShareSDK.getPlatform(Wechat.NAME);
					platform.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
							Logger.i("微信登录--->"+map);
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {
							ToastUtils.showToast("登录失败："+throwable.getMessage());
						}

						@Override
						public void onCancel(Platform platform, int i) {
							ToastUtils.showToast("取消登录");
						}
					});
					// showUser(null) starts the platform's authorisation flow; its outcome arrives
					// in the listener above.
					platform.showUser(null);
				}
			});
		}
		return true;
	}

	/**
	 * 打开微信公众号
	 */
	@Override
	public boolean gotoWXOfficialAccount(Application application) {
		try {
			com.tencent.mm.opensdk.openapi.IWXAPI mWxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(
					MGardenApplication.instance, SystemUtils2.getWxAppId(MGardenApplication.instance), false);

			if (mWxApi.isWXAppInstalled()) // 微信已安装
			{
				// 调起微信
				WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
				req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
				req.path = "pages/webview/webview?linkTo=followWx";
				// isDebug is fixed to false here, so type 0 is always sent.
				req.miniprogramType = isDebug() ? 2 : 0;
				mWxApi.sendReq(req);
				return true;
			}
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast("未安装微信");
				}
			}, 0);
			return false;
		} catch (Exception e){
			return true;
		}
	}

	/**
	 * QQ登录
	 */
	@Override
	public boolean sendQQOAuthRequest(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Platform platform = ShareSDK.getPlatform(QQ.NAME);
					platform.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
							Logger.i("QQ点登陆--->"+map);
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {
							ToastUtils.showToast("QQ点成功："+throwable.getMessage());
						}

						@Override
						public void onCancel(Platform platform, int i) {
							ToastUtils.showToast("取消登录");
						}
					});
					platform.showUser(null);
				}
			});
		}
		return true;
	}

	/**
	 * 华为账号登录
	 */
	@Override
	public boolean sendHWOAuthRequest(Application application, OAuthLoginSucceedCallback callback) {
		if (null != application && application instanceof AndroidLauncher) {
			((AndroidLauncher) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((AndroidLauncher) application).hwLogin(callback);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * 打开优惠券
	 */
	@Override
	public void gotoCoupon(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uri = appendCommonParams(Uri.parse(
							"https://www.courses.example:443/myt_market/CourseCenter/html/coupon.html"));
					if (uri == null) {
						return;
					}
					MessageCenterActivity.launcher((Activity) application, uri.toString(), MessageCenterActivity.class);
				}
			});
		}
	}

	@Override
	public int getTCardSpaceViaM() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long availableBytes;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The long cast makes the product long, so a large card cannot overflow int; 4096 ×
			// 1000000 would.
			availableBytes = statFs.getBlockSize() * (long)statFs.getAvailableBlocks();
		} else {
			availableBytes = statFs.getAvailableBytes();
		}

		return (int) (availableBytes / (1024 * 1024));
	}

	@Override
	public void baiduUpdate(Application application, boolean update) {
		if (null != application && application instanceof Activity) {

		}
	}

	@Override
	public boolean isH5Login(Application application) {
		if (!MGardenApplication.instance.getPackageName().contains(".rz")) {
			MGardenApplication.instance.getPackageName().contains(".en");
		}
		return false;
	}

	@Override
	public boolean initThirdPartyLogin(Application application) {
		/**
		 *  QQ   清除缓存
		 */
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		if (null != qq && qq.isAuthValid()) {
			qq.removeAccount(true);
		}
		/**
		 *  微信  清除缓存
		 */
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		if (null != wechat && wechat.isAuthValid()) {
			wechat.removeAccount(true);
		}

		// 华为账号登出
		if (null != application && application instanceof AndroidLauncher) {
			if (isOpenHWLogin(application)) {
				((AndroidLauncher) application).hwLogout();
			}
		}
		return true;
	}

	/**
	 * 打开故事
	 */
	@Override
	public boolean launcherStory(Application application) {
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent((Activity) application, StoryActivity.class);
					intent.putExtra("uid", UserInfo.get().getUid());
					intent.putExtra("token", UserInfo.get().getToken());
					intent.putExtra("host", "https://www.courses.example:443/");
					intent.putExtra("channel", channel);
					intent.putExtra("versionCode", 134);
					((Activity) application).startActivity(intent);
					((AndroidApplication)application).overridePendingTransition(0, 0);
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public boolean launcherMBK(Application application) {
		if (null != application && application instanceof AndroidApplication) {
			((AndroidApplication)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("mgarden://com.elrotro.appstore.pb/launcher"));
					intent.setPackage(((AndroidApplication)application).getPackageName());
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("uid", UserInfo.get().getUid());
					// The OAID extra is "" when none has been stored.
					intent.putExtra("OAID", SharedPrefs.getStringWithDefault(MGardenApplication.instance, "OAID", ""));
					intent.putExtra("token", UserInfo.get().getToken());
					((AndroidApplication) application).startActivity(intent);
					((AndroidApplication)application).overridePendingTransition(0, 0);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Queues a share-sync job when the map has both classId and shareCode; this happens before the
	 * share runs, so it is queued whatever the outcome. shareType 0 shares to Wechat friends and
	 * any other value to WechatMoments. Results are toasted on the UI thread.
	 */
	private void shareContent(Application application,
							  HashMap<String, Object> params, int shareType){
		if (params.containsKey("classId") && params.containsKey("shareCode")) {
			MTJobManager.getInstance(MGardenApplication.instance).addJobInBackground(new
					ShareSyncJob(params.get("classId") + "",
					params.get("shareCode") + ""));
		}
		Platform shareParam = ShareSDK.getPlatform(shareType == 0 ? Wechat.NAME : WechatMoments.NAME);
		// The whole map becomes ShareParams, so its keys must be the names the SDK expects, such
		// as imagePath.
		Platform.ShareParams sp = new Platform.ShareParams(params);
		shareParam.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				((AndroidApplication)application).runOnUiThread(()->showShareSuccess());
			}

			private static void showShareSuccess() {
				ToastUtils.showToast("分享成功");
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Logger.e(throwable, throwable.getMessage());
				((AndroidApplication)application).runOnUiThread(()->showShareFailure(throwable));
			}

			private static void showShareFailure(Throwable throwable) {
				ToastUtils.showToast("分享失败：" + throwable.getMessage());
			}

			@Override
			public void onCancel(Platform platform, int i) {
				((AndroidApplication)application).runOnUiThread(()->showShareCancelled());
			}

			private static void showShareCancelled() {
				ToastUtils.showToast("取消分享");
			}
		});
		shareParam.share(sp);
	}

	@Override
	public void clearCache() {
		Observable.just(AppConstants.X5_CACHE_DIR, AppConstants.WEBVIEW_DIR,
				AppConstants.WEBVIEW_CACHE_DIR)
				.subscribeOn(Schedulers.io())
				.map(dirPath -> clearCacheDir(dirPath))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer() {
					@Override
					public void onCompleted() {
						ToastUtils.showToast("清除缓存成功");
					}

					@Override
					public void onError(Throwable e) {
						ToastUtils.showToast(e.getMessage());
					}

					@Override
					public void onNext(Object o) {
						onCleared(((String)o));
					}

					public void onCleared(String dirPath) {

					}
				});
	}

	/**
	 * Returns the path so the observer receives it through onNext.
	 */
	private static String clearCacheDir(String dirPath) {
		FileUtils.deleteFile(new File(dirPath));
		return dirPath;
	}

	@Override
	public void showToast(Application application, String title) {
		if ( null != application && application instanceof AndroidApplication){
			if (!TextUtils.isEmpty(title)) {
				((AndroidApplication)application).runOnUiThread(()->showToastMessage(title));
			}
		}
	}

	private static void showToastMessage(String title) {
		ToastUtils.showToast(title);
	}

	@Override
	public void shareUnLock(Application application, HashMap<String, Object> hashMap, int i) {
		if ( null != application && application instanceof AndroidApplication){
			((AndroidApplication)application).runOnUiThread(()->shareWithImage(hashMap,application,i));
		}
	}

	/**
	 * With no imageUrl it shares at once. An http imageUrl is cached as a jpg in the cache
	 * directory, downloaded first if missing, then swapped for imagePath before sharing. A present
	 * imageUrl that is empty or not http leads to no share.
	 */
	private void shareWithImage(HashMap hashMap, Application application, int i) {
		if (hashMap.containsKey("imageUrl")) {
			String value = hashMap.get("imageUrl")+"";

			if (!TextUtils.isEmpty(value) && value.startsWith("http")) {
				// The file name is the MD5 of the url, so sharing the same url again reuses the
				// downloaded file.
				String fileName = Md5Utils.md5Hex(value) + ".jpg";
				String filePath = getCachePath() + fileName;
				File file = new File(filePath);
				if (!file.exists()) {
					// The loading view on an AndroidLauncher is shown for up to 5 × 1000 ms while
					// downloading.
					if (null != application && application instanceof AndroidLauncher) {
						((AndroidLauncher)application).showLoading("分享...",5*1000);
					}
					DownloadObservable ob = new DownloadObservable(fileName, null, value, filePath);

					imageDownload = ob;
					DownloadManager.getInstance().download(ob).addObserver(new DownloadObserver() {
						@Override
						public void onProgress(long current, long total) {

						}

						@Override
						public void onState(int state) {
							// On this state the map gets imagePath in place of imageUrl and the
							// loading view is hidden.
							if (state == 16) {
								// 下载完成
								hashMap.remove("imageUrl");
								hashMap.put("imagePath", filePath);
								shareContent(application, hashMap, i);
								if (null != application && application instanceof AndroidLauncher) {
									((AndroidLauncher)application).hideLoading();
								}
							} else if (state == 4 || state == 8) {
								// 下载失败
								((AndroidApplication) application).runOnUiThread(()-> showShareFailed());
								if (null != application && application instanceof AndroidLauncher) {
									((AndroidLauncher)application).hideLoading();
								}
							}
						}

						@Override
						public String getTag() {
							return fileName;
						}

						private void showShareFailed() {
							ToastUtils.showToast("分享失败");
						}
					});
				} else {
					hashMap.remove("imageUrl");
					hashMap.put("imagePath", filePath);
					shareContent(application, hashMap, i);
				}
			}
		} else {
			// 没有图片
			shareContent(application, hashMap, i);
		}
	}

	@Override
	public synchronized IDLNAControl dlnaControl() {
		if (null == dlnaPlayer) {
			dlnaPlayer = new DlnaPlayControl();
		}
		return new IDLNAControl() {
			@Override
			public boolean isPause() {
				return dlnaPlayer.isPaused();
			}

			@Override
			public boolean isPlaying() {
				return dlnaPlayer.isPlaying();
			}

			@Override
			public int duration() {
				return dlnaPlayer.getDuration() * 1000;
			}

			@Override
			public int position() {
				return dlnaPlayer.getPosition() * 1000;
			}

			@Override
			public String cPlayId() {
				return dlnaPlayer.getMediaId();
			}

			@Override
			public void stop() {
				// stop delegates to applyPendingDevice on the controller.
				dlnaPlayer.applyPendingDevice();
			}

			@Override
			public void pause() {
				dlnaPlayer.pause();
			}

			@Override
			public void seek(int position) {
				// Integer division drops the remainder; for example 90500 ms seeks to 90 s.
				dlnaPlayer.seek(position / 1000);
			}

			@Override
			public void play(String url, String id) {
				dlnaPlayer.loadMedia(url, id);
			}

			@Override
			public void control() {
				dlnaPlayer.togglePlayback();
			}

		};
	}

	@Override
	public void showDlnaDialog(Application application, Runnable callback) {
		if ( null != application && application instanceof AndroidApplication) {
			((AndroidApplication)application).runOnUiThread(()->showDlnaSelector(application,callback));
		}
	}

	private static void showDlnaSelector(Application application, Runnable callback) {
		DlnaDeviceDialog dialog = new DlnaDeviceDialog((AndroidApplication)application);
		dialog.setDeviceChosenCallback(callback);
		dialog.show();
	}

	@Override
	public synchronized IMediaPlayerManager getPlayerManager() {
		if (null == playerManager) {
			final MTPlayerManager mediaPlayer = MTPlayerManager.getInstance(MGardenApplication.instance);
			mediaPlayer.addCallbacks(new Playback.Callback() {
				@Override
				public void playModeChanged(int mode) {
					synchronized (IMediaPlayerManager.class) {
						// Entries whose listener was garbage collected are skipped here, not
						// removed.
						for (WeakReference<MediaPlayerCallback> temp : playerCallbacks) {
							MediaPlayerCallback back = temp.get();
							if (back != null) {
								back.playModeChanged(mode);
							}
						}
					}
				}

				@Override
				public void onCompletion() {
					synchronized (IMediaPlayerManager.class) {
						for (WeakReference<MediaPlayerCallback> temp : playerCallbacks) {
							MediaPlayerCallback back = temp.get();
							if (back != null) {
								back.onCompletion();
							}
						}
					}
				}

				@Override
				public void onPlaybackStatusChanged(String state, int code) {
					synchronized (IMediaPlayerManager.class) {
						for (WeakReference<MediaPlayerCallback> temp : playerCallbacks) {
							MediaPlayerCallback back = temp.get();
							if (back != null) {
								back.onPlaybackStatusChanged(state, code);
							}
						}
					}
				}

				@Override
				public void onError(String error) {
					synchronized (IMediaPlayerManager.class) {
						for (WeakReference<MediaPlayerCallback> temp : playerCallbacks) {
							MediaPlayerCallback back = temp.get();
							if (back != null) {
								back.onError(error);
							}
						}
					}
				}

				@Override
				public void setCurrentMediaId(String id) {
					synchronized (IMediaPlayerManager.class) {
						for (WeakReference<MediaPlayerCallback> temp : playerCallbacks) {
							MediaPlayerCallback back = temp.get();
							if (back != null) {
								back.setCurrentMediaId(id);
							}
						}
					}
				}

				@Override
				public void updatePosition(int position, int duration) {
					synchronized (IMediaPlayerManager.class) {
						for (WeakReference<MediaPlayerCallback> temp : playerCallbacks) {
							MediaPlayerCallback back = temp.get();
							if (back != null) {
								back.updatePosition(position, duration);
							}
						}
					}
				}

				@Override
				public void timedOffChanged(int timeOFF , int num) {
					synchronized (IMediaPlayerManager.class) {
						for (WeakReference<MediaPlayerCallback> temp : playerCallbacks) {
							MediaPlayerCallback back = temp.get();
							if (back != null) {
								back.timedOffChanged(timeOFF,num);
							}
						}
					}
				}
			});
			// Converts between the game's Track type and the player's Track type field by field,
			// in both directions.
			playerManager = new IMediaPlayerManager() {
				@Override
				public void addCallbacks(MediaPlayerCallback callback) {
					// The listener is held weakly, so the caller must keep its own reference or
					// events stop. It gets the current position and duration at once. Adding the
					// same listener twice makes it receive each event twice.
					if (callback != null) {
						synchronized (IMediaPlayerManager.class) {
							playerCallbacks.add(new WeakReference<>(callback));
							// 初始化一次
							callback.updatePosition(mediaPlayer.position, mediaPlayer.duration);
						}
					}
				}

				@Override
				public void removeCallbacks(MediaPlayerCallback callback) {
					if (callback != null) {
						synchronized (IMediaPlayerManager.class) {
							WeakReference<MediaPlayerCallback> removedOne = null;
							for (WeakReference<MediaPlayerCallback> cb : playerCallbacks) {
								MediaPlayerCallback temp = cb.get();
								// Removes only the first matching entry, so a listener added twice
								// needs two removals.
								if (temp != null && temp.equals(callback)) {
									removedOne = cb;
									break;
								}
							}
							if (removedOne != null) {
								playerCallbacks.remove(removedOne);
							}
						}
					}
				}

				@Override
				public void play() {
					mediaPlayer.play();
				}

				@Override
				public void pause() {
					mediaPlayer.pause();
				}

				@Override
				public void playNext() {
					mediaPlayer.playNext();
				}

				@Override
				public void seekTo(int pos) {
					mediaPlayer.seekTo(pos);
				}

				@Override
				public void playPre() {
					mediaPlayer.playPre();
				}

				@Override
				public boolean isPlaying() {
					return mediaPlayer.isPlaying();
				}

				@Override
				public void play(List<Track> trackList, int curPlayIndex) {
					// A null or empty list is ignored and playback does not change.
					if (trackList != null && trackList.size() > 0) {
						List<com.elrotro.media.Track> tracks = new ArrayList<>(trackList.size());
						for (Track track : trackList) {
							com.elrotro.media.Track newTrack = new com.elrotro.media.Track();
							newTrack.setId(track.getId());
							newTrack.setName(track.getName());
							newTrack.setUrl(track.getUrl());
							newTrack.setImgUrl(track.getImageUrl());
							newTrack.setDownloadSavePath(track.getLocalFilePath());
							newTrack.setDescription(track.getDescription());
							newTrack.setFree(track.isFree());
							newTrack.setIsPay(track.getIsPay());
							newTrack.setEnter(track.getEnter());
							newTrack.setStageName(track.getStageName());
							newTrack.setClassType(track.getClassType());
							newTrack.setPkg_name(track.getClassPkgName());
							tracks.add(newTrack);
						}
						lastPlayStartTime = System.currentTimeMillis();
						mediaPlayer.play(tracks, curPlayIndex);
					}
				}

				@Override
				public void init(List<Track> trackList, int curPlayIndex) {
					// A null or empty list still reaches the player, as null.
					if (trackList != null && trackList.size() > 0) {
						List<com.elrotro.media.Track> tracks = new ArrayList<>(trackList.size());
						for (Track track : trackList) {
							com.elrotro.media.Track newTrack = new com.elrotro.media.Track();
							newTrack.setId(track.getId());
							newTrack.setName(track.getName());
							newTrack.setUrl(track.getUrl());
							newTrack.setImgUrl(track.getImageUrl());
							newTrack.setDownloadSavePath(track.getLocalFilePath());
							newTrack.setDescription(track.getDescription());
							newTrack.setFree(track.isFree());
							newTrack.setIsPay(track.getIsPay());
							newTrack.setEnter(track.getEnter());
							newTrack.setStageName(track.getStageName());
							newTrack.setClassType(track.getClassType());
							newTrack.setPkg_name(track.getClassPkgName());
							tracks.add(newTrack);
						}
						mediaPlayer.init(tracks, curPlayIndex);
					} else {
						mediaPlayer.init(null, curPlayIndex);
					}
				}

				@Override
				public void playIndex(int index) {
					mediaPlayer.playIndex(index);
				}

				@Override
				public List<Track> getCurTrackList() {
					List<com.elrotro.media.Track> trackList = mediaPlayer.getCurTrackList();
					// An empty queue returns null, not an empty list.
					if (trackList == null || trackList.size() == 0) {
						return null;
					}
					List<Track> tracks = new ArrayList<>(trackList.size());
					for (com.elrotro.media.Track track : trackList) {
						Track newTrack = new Track();
						newTrack.setId(track.getId());
						newTrack.setName(track.getName());
						newTrack.setUrl(track.getUrl());
						newTrack.setImageUrl(track.getImgUrl());
						newTrack.setLocalFilePath(track.getDownloadSavePath());
						newTrack.setDescription(track.getDescription());
						newTrack.setFree(track.isFree());
						newTrack.setIsPay(track.getIsPay());
						newTrack.setEnter(track.getEnter());
						newTrack.setStageName(track.getStageName());
						newTrack.setClassType(track.getClassType());
						newTrack.setClassPkgName(track.getPkg_name());
						tracks.add(newTrack);
					}
					return tracks;
				}

				@Override
				public int getPlayMode() {
					return mediaPlayer.getPlayMode();
				}

				@Override
				public void setPlayMode(int mode) {
					mediaPlayer.setPlayMode(mode);
				}

				@Override
				public void removeTrackToPlayList(Track track) {
					// A null track is ignored; otherwise a converted copy is passed to the player.
					if (track != null) {
						com.elrotro.media.Track newTrack = new com.elrotro.media.Track();
						newTrack.setId(track.getId());
						newTrack.setName(track.getName());
						newTrack.setUrl(track.getUrl());
						newTrack.setImgUrl(track.getImageUrl());
						newTrack.setDownloadSavePath(track.getLocalFilePath());
						newTrack.setDescription(track.getDescription());
						newTrack.setFree(track.isFree());
						newTrack.setIsPay(track.getIsPay());
						newTrack.setEnter(track.getEnter());
						newTrack.setStageName(track.getStageName());
						newTrack.setClassType(track.getClassType());
						newTrack.setPkg_name(track.getClassPkgName());
						mediaPlayer.removeTrackToPlayList(newTrack);
					}
				}

				@Override
				public void clearCallback() {
					mediaPlayer.clearCallback();
				}

				@Override
				public String getTrackId() {
					return mediaPlayer.getTrackId();
				}

				@Override
				public Track getCurTack() {
					// Returns null when nothing is current.
					com.elrotro.media.Track track = mediaPlayer.getCurTack();
					if (track != null) {
						Track newTrack = new Track();
						newTrack.setId(track.getId());
						newTrack.setName(track.getName());
						newTrack.setUrl(track.getUrl());
						newTrack.setImageUrl(track.getImgUrl());
						newTrack.setLocalFilePath(track.getDownloadSavePath());
						newTrack.setDescription(track.getDescription());
						newTrack.setFree(track.isFree());
						newTrack.setIsPay(track.getIsPay());
						newTrack.setEnter(track.getEnter());
						newTrack.setStageName(track.getStageName());
						newTrack.setClassType(track.getClassType());
						newTrack.setClassPkgName(track.getPkg_name());
						return newTrack;
					}
					return null;
				}

				@Override
				public int getStatus() {
					return mediaPlayer.getStatus();
				}

				@Override
				public void setTimedOffMode(int timedOffMode) {
					mediaPlayer.setTimedOff(timedOffMode);
				}

				@Override
				public int getTimedOffMode() {
					return mediaPlayer.getTimedOff();
				}

				@Override
				public int getTimedOffNum() {
					return mediaPlayer.getTimedOffNum();
				}
			};
		}
		return playerManager;
	}

	@Override
	public boolean launcherMHR(Application application) {
		if (null != application && application instanceof AndroidApplication){
			((AndroidApplication)application).runOnUiThread(()-> launchMhrApp(application));
			return true;
		}
		return false;
	}

	/**
	 * Builds the target uri from the running package name with a ".mhr" suffix, not from
	 * getPackageName. The stored avatar's authority picks the avatar: 01→05, 02→01, 03→03, 04→06,
	 * 05→02, 06→04, anything else 05. A stored value URI.create cannot parse throws
	 * IllegalArgumentException.
	 */
	private static void launchMhrApp(Application application) {
		Uri uri = Uri.parse(String.format("elrotro://%s.mhr/mhr/main",((AndroidApplication)application).getPackageName()));
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		intent.putExtra("SP_KEY_UID", UserInfo.get().getUid());
		intent.putExtra("SP_KEY_TOKEN", UserInfo.get().getToken());
		intent.putExtra("SP_KEY_ALIAS", UserInfo.get().getAlias());
		intent.putExtra("SP_KEY_BIRTHDAY", UserInfo.get().getBirthday());
		intent.putExtra("SP_KEY_SEX", UserInfo.get().getSex());
		intent.putExtra("SP_KEY_PHONE", UserInfo.get().getPhone());
		URI headImageUrl =
				URI.create(PreferenceStore.getUserPreferences().getString("avatar", "assets://select_head01"));
		String headImageName = headImageUrl.getAuthority();
		if ("select_head01".equals(headImageName)) {
			intent.putExtra("SP_KEY_AVATAR", "avatar_choice05");
		} else if ("select_head02".equals(headImageName)) {
			intent.putExtra("SP_KEY_AVATAR", "avatar_choice01");
		} else if ("select_head03".equals(headImageName)) {
			intent.putExtra("SP_KEY_AVATAR", "avatar_choice03");
		} else if ("select_head04".equals(headImageName)) {
			intent.putExtra("SP_KEY_AVATAR", "avatar_choice06");
		} else if ("select_head05".equals(headImageName)) {
			intent.putExtra("SP_KEY_AVATAR", "avatar_choice02");
		} else if ("select_head06".equals(headImageName)) {
			intent.putExtra("SP_KEY_AVATAR", "avatar_choice04");
		} else {
			// 默认设一个头像
			intent.putExtra("SP_KEY_AVATAR", "avatar_choice05");
		}
		((AndroidApplication)application).startActivity(intent);
	}

	@Override
	public void showLogoutDialog(Application application, Runnable confirmCallback) {
		if (null != application && application instanceof AndroidApplication) {
			((AndroidApplication)application).runOnUiThread(()-> showLogoutConfirm(application,confirmCallback));
		}
	}

	private static void showLogoutConfirm(Application application, Runnable confirmCallback) {
		new TipsDialog((Context)application).showLoggedOutDialog(confirmCallback);
	}

	@Override
	public boolean launcherRYWAppDownload(Application application) {
		if ( null != application && application instanceof AndroidApplication) {
			((AndroidApplication)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse("market://details?id=com.calnefen.rydrawing"));
						((AndroidApplication) application).startActivity(intent);
						((AndroidApplication) application).overridePendingTransition(0, 0);
					} catch (Exception e) {
						gotoWeb("http://app.hicloud" +
								".com/app/C100153097");
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * 其他应用
	 */
	@Override
	public boolean launcherOtherAppDownload(Application application, String packagerName) {
		if ( null != application && application instanceof AndroidApplication) {
			((AndroidApplication)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if (hasAppOrNo(application, packagerName)) {
							intent = ((AndroidApplication)application).getPackageManager().getLaunchIntentForPackage(packagerName);
						} else {
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(Uri.parse("market://details?id=" + packagerName));
							if ("yingyongbao".equalsIgnoreCase(getChannel())) {
								if (!hasAppOrNo(application, "com.tencent.android.qqdownloader")) {
									new TipsDialog((Context) application).showMessage("请安装应用宝");
									return;
								}
								intent.setPackage("com.tencent.android.qqdownloader");
							}
						}
						((AndroidApplication)application).startActivity(intent);
					} catch (Exception e ) {
						ToastUtils.showToast(e.getMessage());
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * 动态权限
	 */
	@Override
	public boolean dynamicPermission(Application application) {

		if (null != application && application instanceof Activity) {
			if (!SharedPrefs.getBooleanWithDefault(MGardenApplication.instance, "isFirstPermission", false)) {

				SharedPrefs.saveBoolean(MGardenApplication.instance, "isFirstPermission", true);

				((Activity) application).runOnUiThread(() -> requestBasicPermissions(application));

				return true;
			}
		}

		return false;
	}

	/**
	 * From API 23, requests every permission that this package's manifest declares and
	 * StringSets.values lists, if not yet granted, with request code 1. The lookup uses the fixed
	 * package name; if no such package is installed the error is printed and nothing is requested.
	 */
	private static void requestBasicPermissions(Application application) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			HashSet<String> requestedPermission = new HashSet<>();
			//动态获取所需的权限
			try {
				PackageInfo packageInfo = MGardenApplication.instance.getPackageManager().getPackageInfo("com.elrotro.appstore.ma", PackageManager.GET_PERMISSIONS);
				String permissions[] = packageInfo.requestedPermissions;
				for (String permission : permissions) {
					if (StringSets.values.contains(permission)) {
						requestedPermission.add(permission);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			HashSet<String> isPermissionInvalid = new HashSet<>();
			for (String permission : requestedPermission) {
				if (androidx.core.content.ContextCompat.checkSelfPermission(MGardenApplication.instance, permission) != PackageManager.PERMISSION_GRANTED) {
					isPermissionInvalid.add(permission);
				}
			}
			if (isPermissionInvalid.size() > 0) {
				// requestPermissions needs a String[], so the set is copied out.
				Object[] isPermissionArray = isPermissionInvalid.toArray();
				String permissions[] = new String[isPermissionArray.length];
				for (int i = 0; i < isPermissionArray.length; i++) {
					permissions[i] = "" + isPermissionArray[i];
				}
				androidx.core.app.ActivityCompat.requestPermissions((Activity) application,
						permissions, 1);
			}
		}
	}
	/**
	 * 某个权限请求
	 */
	@Override
	public boolean dynamicSpecificPermission(Application application, String... permissions) {
		// A null application fails the instanceof test and returns false.
		if (application instanceof Activity) {
			((Activity) application).runOnUiThread(() -> requestSpecificPermissions(permissions, application));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requests the given permissions that the manifest declares and that are not granted. From API
	 * 30 the storage permissions are dropped from the list and replaced by the all-files-access
	 * settings screen when that access is missing. Before requesting, an explanation dialog is
	 * shown if any storage permission is among those still needed.
	 */
	private void requestSpecificPermissions(String[] permissions, Application application) {
		List<String> permissionList = new ArrayList<>(Arrays.asList(permissions));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R &&
				(permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
						|| permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
			// The settings screen opens only while all-files access is missing; the storage
			// permissions are dropped either way.
			if (!Environment.isExternalStorageManager()) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				((Activity) application).startActivity(intent);
			}
			permissionList.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissionList.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			HashSet<String> requestedPermission = new HashSet<>();
			//动态获取所需的权限
			try {
				PackageInfo packageInfo = MGardenApplication.instance.getPackageManager().getPackageInfo("com.elrotro.appstore.ma", PackageManager.GET_PERMISSIONS);
				String permissions2[] = packageInfo.requestedPermissions;
				for (String permission : permissions2) {
					for (String permission2 : permissionList) {
						if (permission2.equals(permission)) {
							requestedPermission.add(permission);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			HashSet<String> isPermissionInvalid = new HashSet<>();
			for (String permission : requestedPermission) {
				if (androidx.core.content.ContextCompat.checkSelfPermission(MGardenApplication.instance, permission) != PackageManager.PERMISSION_GRANTED) {
					isPermissionInvalid.add(permission);
				}
			}
			if (isPermissionInvalid.size() > 0) {
				Object[] isPermissionArray = isPermissionInvalid.toArray();
				String permissions2[] = new String[isPermissionArray.length];
				for (int i = 0; i < isPermissionArray.length; i++) {
					permissions2[i] = "" + isPermissionArray[i];
				}
				StringBuilder desc = new StringBuilder();
				desc.append("为了更好的完成课堂学习，我们需要以下权限：\n");
				for (String permission : permissions2) {
					// Only permissions in requiredPermissions add a line; others are requested
					// without explanation.
					if (requiredPermissions.contains(permission)) {
						desc.append(permissionDescriptions.get(permission));
						desc.append("\n");
					}
				}
				// Both description texts contain "用户", so this is true exactly when a storage line
				// was added. For example, on API 29, READ_EXTERNAL_STORAGE plus CAMERA, both not
				// granted, shows the dialog; CAMERA alone is requested at once.
				if (desc.toString().contains("用户")) {
					final AlertDialog.Builder builder = new AlertDialog.Builder((Activity) application, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
					// 2. 设置提示信息
					builder.setTitle("权限申请说明");
					builder.setMessage(desc.toString());
					// 3. 添加确认按钮并设置点击事件
					builder.setPositiveButton("确定", (dialog, which) -> onPermissionConfirmed(application, permissions2, dialog, which));
					builder.setNegativeButton("取消", (dialog, which) -> onPermissionDenied(dialog, which));
					// 创建AlertDialog并显示
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					androidx.core.app.ActivityCompat.requestPermissions((Activity) application,
							permissions2, 1);
				}
			}
		}
	}

	/**
	 * Cancelling only shows a toast; nothing is requested.
	 */
	private static void onPermissionDenied(DialogInterface dialog, int which) {
		// 处理取消按钮的点击事件
		ToastUtils.showToast("取消授权");
	}

	/**
	 * Requests the same filtered list with request code 1, as the no-dialog path does.
	 */
	private static void onPermissionConfirmed(Application application, String[] permissions2, DialogInterface dialog, int which) {
		// 处理确认按钮的点击事件
		androidx.core.app.ActivityCompat.requestPermissions((Activity) application,
				permissions2, 1);
	}

	/**
	 * 课程中心
	 */
	@Override
	public void gotoCourseCenterNew(Application application, String uri) {
		if (null != application && application instanceof Activity) {
			((Activity)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uriUrl = appendCommonParams(Uri.parse(
							"https://www.courses.example:443/" + uri));
					if (uriUrl == null) {
						return;
					}
					CourseCenterActivity.launcher((Activity) application, uriUrl.toString(), CourseCenterActivity.class);
				}
			});
		}
	}

	/**
	 * 活动中心
	 */
	@Override
	public void gotoActivityCenter(Application application, String uri) {
		if (null != application && application instanceof Activity) {
			((Activity) application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uriUrl = appendCommonParams(Uri.parse(
							"https://www.courses.example:443/" + uri));
					if (uriUrl == null) {
						return;
					}
					CourseCenterActivity.launcher((Activity) application, uriUrl.toString(), CourseCenterActivity.class);
				}
			});
		}
	}

	/**
	 * 显示隐私条款界面
	 */
	@Override
	public boolean showProtocol(Application application) {
		if (null != application && application instanceof AndroidLauncher) {
			((AndroidLauncher)application).showProtocol();
			return true;
		}
		return false;
	}

	@Override
	public void gotoInteriorBrowserByDialog(Application application, String uriStr) {
		if ( null != application && application instanceof AndroidLauncher) {
			((AndroidLauncher)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Uri uri = appendCommonParams(Uri.parse(uriStr));
						Intent intent = new Intent((Context)application, ShareDialogActivity.class);
						intent.putExtra("url", uri.toString());
						((AndroidLauncher) application).startActivity(intent);
						activity.overridePendingTransition(0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}


	/**
	 * 分享
	 */
	@Override
	public void share(Application application, ShareResult title) {
		if ( null != application && application instanceof AndroidLauncher) {
			((AndroidLauncher)application).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HashMap<String,Object> map = new HashMap<>();
					int type = 10;
					if (3 == title.getShareType()) {
						type = 1;
					} else if (1 == title.getShareType()) {
						type = 4;
					} else if (2 == title.getShareType()) {
						type = 2;
					}else if (3 == title.getShareType() || 3 == title.getShareType()) {
						type = 1;
					}else if (4 == title.getShareType()) {
						type = 7;
					}else if (6 == title.getShareType()) {
						type = 6;
					}else if (7 == title.getShareType()) {
						type = 8;
					}else if (8 == title.getShareType()) {
						type = 9;
					}else if (9 == title.getShareType()) {

					}else if (10 == title.getShareType()) {
						type = 11;
					} else {
						type = 4;
					}
					map.put("shareType", type);
					if (!TextUtils.isEmpty(title.getShareUrl())) {
						map.put("url", title.getShareUrl());
					}
					if (!TextUtils.isEmpty(title.getTitle())) {
						map.put("title", title.getTitle());
					}
					if (!TextUtils.isEmpty(title.getContent())) {
						map.put("text", title.getContent());
					}
					if (title.getImgs() != null && title.getImgs().size() != 0) {
						map.put("imageUrl", title.getImgs().get(0));
					}
					if (title.getImgs() != null && title.getImgs().size() != 0) {
						map.put("imageArray", title.getImgs().toArray());
					}

					((AndroidLauncher)application).showShareDialog(map,title);
				}
			});
		}
	}

	/**
	 * An id such as "abc#z1" becomes classId "abc" and clzId "z1", and parts after a second '#'
	 * are dropped. An id ending in '#' splits into one element, and classIds[1] then throws.
	 */
	@Override
	public void startClass(String classId, String data) {
		String clzId = "";
		if (classId.contains("#")) {
			String[] classIds = classId.split("#");
			classId = classIds[0];
			clzId = classIds[1];
		}
		// For the "l00pz999" id, each bean whose class id starts with "l00pz" has indexes and
		// position raised by one, and data is serialised again. For example indexes 0 and position
		// 2 become 1 and 3.
		if ("l00pz999".equalsIgnoreCase(classId) && data != null && data.contains("l00pz")) {
			List<ChineseBean> chineseBeans = JSONObject.parseArray(data, ChineseBean.class);
			if (chineseBeans != null) {
				for (ChineseBean bean : chineseBeans) {
					if (bean.getClassId().toLowerCase().startsWith("l00pz")) {
						bean.setIndexes(bean.getIndexes() + 1);
						bean.setPosition(bean.getPosition() + 1);
					}
				}
				data = JSONObject.toJSONString(chineseBeans);
			}
		}
		// The user check comes after the data rewrite, so a missing user still costs the JSON work
		// but starts nothing.
		if (UserInfo.get() == null) {
			return;
		}
		final String uid = UserInfo.get().getUid();
		if (!TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(activity, GameActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("token", UserInfo.get().getToken());
			intent.putExtra("phone", UserInfo.get().getPhone());
			intent.putExtra("data", data);
			intent.putExtra("classPath", getAbsPath() + "classes" + File.separator);
			intent.putExtra("classId", classId);
			if (!TextUtils.isEmpty(clzId)) {
				intent.putExtra("clzId", clzId);
			}

			if (ClassCache.getInstance().getLoginConfigs().containsKey(classId)) {
				intent.putExtra("loginOrRegisterChId", ClassCache.getInstance().getLoginConfigs().get(classId).get("chId"));
			} else {
				intent.putExtra("loginOrRegisterChId", "");
			}
			try {
				intent.putExtra("promptTime", PreferenceStore.getSettingsPreferences().getBoolean("sp_white_hand_enable", true) ? 1.0f * PreferenceStore.getSettingsPreferences().getInteger("sp_white_hand_timeout", 10) : 0f);
			} catch (Exception e) {
			}
			intent.putExtra("propPath", PreferenceStore.getSettingsPreferences().getString("propPath", ""));

			// The class type is the first substring match in the order written. For example
			// "l01ma03" gives MA, and "l02rzen" gives RZ because "rz" is tested before "en". No
			// match gives UNKNOWN.
			ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(
                        classId.toLowerCase().contains("np") ? ClassCache.ClassType.PINYIN
                            : classId.toLowerCase().contains("rz") ? ClassCache.ClassType.RZ
                            : classId.toLowerCase().contains("lz") ? ClassCache.ClassType.LZ
                                :    classId.toLowerCase().contains("en") ? ClassCache.ClassType.EN
                                    : classId.toLowerCase().contains("ma") ? ClassCache.ClassType.MA
                                    : classId.toLowerCase().contains("rd") ? ClassCache.ClassType.RD
                                        : classId.toLowerCase().contains("lo") ? ClassCache.ClassType.LO
                                            : classId.toLowerCase().contains("xz") ? ClassCache.ClassType.XZ
                                                : classId.toLowerCase().contains("hh") ? ClassCache.ClassType.HH
                                                    : classId.toLowerCase().contains("zm") ? ClassCache.ClassType.ZM
                                                        : classId.toLowerCase().contains("nm") ? ClassCache.ClassType.NM
                                                            : classId.toLowerCase().contains("hg") ? ClassCache.ClassType.HG
                                                                : classId.toLowerCase().contains("ph") ? ClassCache.ClassType.PH
                                                                    : classId.toLowerCase().contains("fz") ? ClassCache.ClassType.FZ
                                                                        : classId.toLowerCase().contains("mz") ? ClassCache.ClassType.MZ
                                                                            : classId.toLowerCase().contains("hz") ? ClassCache.ClassType.HZ
                                                                                : ClassCache.ClassType.UNKNOWN)
					.get(classId);
			if (null != classInfo) {
				intent.putExtra("classInfo", JSONObject.toJSONString(classInfo));
			}
			activity.runOnUiThread(() -> {
				startClassActivity(intent);
			});
		}
	}

	/**
	 * 打开课程
	 */
	private void startClassActivity(Intent intent) {
		activity.startActivity(intent);

		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void hideSoftInputFromWindow(Application application) {
		try {
			if (null != application && application instanceof AndroidApplication) {
				InputMethodManager inputMethodManager = (InputMethodManager) ((AndroidApplication) application)
						.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (null != inputMethodManager && inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(((AndroidGraphics) application.getGraphics())
							.getView().getApplicationWindowToken(), 0);
				}
			}
		}catch (Exception e){
		}
	}

	@Override
	public void syncPropConfigAndLog(List<PropConfigBean> propConfigBeans, List<PropLogBean> propLogBeans) {
		ContentResolver resolver = MGardenApplication.instance.getContentResolver();
		if (null != resolver) {
			if (propConfigBeans != null && propConfigBeans.size() != 0) {
				final String propConfigUri = "content://com.elrotro.appstore.ma.provider/prop_config";
				// 更新道具配置表
				Cursor cursor = resolver.query(Uri.parse(propConfigUri), new String[]{"_id", "clzId", "propId"},
						null, null, null);
				if (cursor != null) {
					// An empty table skips matching; beans without clzId or propId are dropped.
					if (cursor.getCount() == 0) {
						if (!cursor.isClosed())
							cursor.close();
						List<ContentValues> values = new ArrayList<>(propConfigBeans.size());
						for (PropConfigBean bean : propConfigBeans) {
							if (!TextUtils.isEmpty(bean.getClzId()) && !TextUtils.isEmpty(bean.getPropId())) {
								ContentValues val = new ContentValues();
								val.put("resType", bean.getResType());
								val.put("clzId", bean.getClzId());
								val.put("limitCount", bean.getLimitCount());
								val.put("propId", bean.getPropId());
								val.put("status", bean.getStatus());
								values.add(val);
							}
						}
						if (values.size() > 1) {
							ContentValues[] content = new ContentValues[values.size()];
							values.toArray(content);
							resolver.bulkInsert(Uri.parse(propConfigUri), content);
						} else if (1 == values.size()) {
							resolver.insert(Uri.parse(propConfigUri), values.get(0));
						}
					} else {
						HashMap<String, Integer> ids = new HashMap<>(cursor.getCount());
						while (cursor.moveToNext()) {
							ids.put(cursor.getString(1) + cursor.getString(2),
									cursor.getInt(0));
						}
						if (!cursor.isClosed())
							cursor.close();
						List<ContentValues> values = new ArrayList<>();
						for (PropConfigBean bean : propConfigBeans) {
							String key = bean.getClzId() + bean.getPropId();
							// A matched row keeps its clzId and propId; only the three config
							// fields are rewritten.
							if (ids.containsKey(key)) {
								ContentValues val = new ContentValues();
								val.put("resType", bean.getResType());
								val.put("limitCount", bean.getLimitCount());
								val.put("status", bean.getStatus());
								resolver.update(Uri.parse(propConfigUri), val, "_id = ?", new String[]{ids.get(key) + ""});
							} else if (!TextUtils.isEmpty(bean.getClzId()) && !TextUtils.isEmpty(bean.getPropId())) {
								ContentValues val = new ContentValues();
								val.put("resType", bean.getResType());
								val.put("clzId", bean.getClzId());
								val.put("limitCount", bean.getLimitCount());
								val.put("propId", bean.getPropId());
								val.put("status", bean.getStatus());
								values.add(val);
							}
						}
						if (values.size() > 1) {
							ContentValues[] content = new ContentValues[values.size()];
							values.toArray(content);
							resolver.bulkInsert(Uri.parse(propConfigUri), content);
						} else if (1 == values.size()) {
							resolver.insert(Uri.parse(propConfigUri), values.get(0));
						}
					}
				}
			}
			if (propLogBeans != null && propLogBeans.size() != 0) {
				final String propLogUri = "content://com.elrotro.appstore.ma.provider/prop_log";
				// 更新道具使用表
				Cursor cursor = resolver.query(Uri.parse(propLogUri), new String[]{"_id", "clzId", "propId",
						"uid", "propCount"}, null, null, null);
				if (cursor != null) {
					// An empty log table receives every bean with clzId, propId and uid through
					// the provider's "/init" path.
					if (cursor.getCount() == 0) {
						if (!cursor.isClosed())
							cursor.close();
						List<ContentValues> values = new ArrayList<>(propLogBeans.size());
						for (PropLogBean bean : propLogBeans) {
							if (!TextUtils.isEmpty(bean.getClzId()) && !TextUtils.isEmpty(bean.getPropId()) && !TextUtils.isEmpty(bean.getUid())) {
								ContentValues val = new ContentValues();
								val.put("clzId", bean.getClzId());
								val.put("propId", bean.getPropId());
								val.put("uid", bean.getUid());
								val.put("propCount", bean.getPropCount());
								values.add(val);
							}
						}
						if (values.size() > 1) {
							ContentValues[] content = new ContentValues[values.size()];
							values.toArray(content);
							resolver.bulkInsert(Uri.parse("content://com.elrotro.appstore" +
									".ma.provider/prop_log/init"), content);
						} else if (1 == values.size()) {
							resolver.insert(Uri.parse("content://com.elrotro.appstore" +
											".ma.provider/prop_log/init"),
									values.get(0));
						}
					} else {
						List<ContentValues> values = new ArrayList<>();
						HashMap<String, Integer> counts = new HashMap<>(cursor.getCount());
						HashMap<String, Integer> ids = new HashMap<>(cursor.getCount());
						while (cursor.moveToNext()) {
							String clzId = cursor.getString(1);
							String propId = cursor.getString(2);
							String uid = cursor.getString(3);
							ids.put(uid + clzId + propId,
									cursor.getInt(0));
							counts.put(uid + clzId + propId, cursor.getInt(4));
						}
						if (!cursor.isClosed())
							cursor.close();
						for (PropLogBean bean : propLogBeans) {
							String key = bean.getUid() + bean.getClzId() + bean.getPropId();
							// A higher incoming count is written with isNeedSync 0. A lower one
							// leaves the local count and sets isNeedSync 1, and an equal one
							// changes nothing. For example, local 5 and incoming 7 store 7;
							// incoming 3 keeps 5 and sets isNeedSync to 1.
							if (counts.containsKey(key)) {
								if (bean.getPropCount() > counts.get(key)) {
									ContentValues val = new ContentValues();
									val.put("propCount", bean.getPropCount());
									val.put("isNeedSync", 0);
									resolver.update(Uri.parse(propLogUri), val, "_id = ?", new String[]{ids.get(key) + ""});
								} else if (bean.getPropCount() < counts.get(key)) {
									ContentValues val = new ContentValues();
									val.put("isNeedSync", 1);
									resolver.update(Uri.parse(propLogUri), val, "_id = ?", new String[]{ids.get(key) + ""});
								}
							} else if (!TextUtils.isEmpty(bean.getClzId()) && !TextUtils.isEmpty(bean.getPropId()) && !TextUtils.isEmpty
									(bean.getUid())) {
								ContentValues val = new ContentValues();
								val.put("clzId", bean.getClzId());
								val.put("propId", bean.getPropId());
								val.put("uid", bean.getUid());
								val.put("propCount", bean.getPropCount());
								values.add(val);
							}
						}

						if (values.size() > 1) {
							ContentValues[] content = new ContentValues[values.size()];
							values.toArray(content);
							// Builds the same "/init" path used for the empty-table case.
							resolver.bulkInsert(Uri.parse(propLogUri).buildUpon().appendPath
									("init").build(), content);
						} else if (1 == values.size()) {
							resolver.insert(Uri.parse(propLogUri).buildUpon().appendPath
											("init").build(),
									values.get(0));
						}

					}
				}
			}
		}
	}


}
