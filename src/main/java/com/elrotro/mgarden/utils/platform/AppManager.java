/*
 * Declares the platform services that shared libGDX game code calls without depending on the host
 * system: login flows, dialogs, web pages, launching other apps, class progress storage,
 * analytics, permissions, media and device information. Most UI-facing methods take the libGDX
 * Application as their context argument, while storage, tracking and identity methods take none.
 * Results come back as return values or through the two nested callback interfaces. Because it
 * extends Disposable, whoever holds an implementation must call dispose when finished with it.
 */
package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.data.PropConfigBean;
import com.elrotro.mgarden.data.PropLogBean;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface AppManager extends Disposable {

	int getSwitchOSetting();

	/**
	 * Counterpart of getSwitchOSetting; the contract puts no range on the int state.
	 */
	void setSwitchOSetting(int state);

	String getSensorsDataCommonParams();

	String getServiceAddress();

	String getAbsPath();

	String getAnonymousId();

	String getDistinctId();

	String getAddr();

	PausableActor createVideo();

	/**
	 * Each list element maps a string key to rows of string-to-string fields, the same shape that
	 * getClsAndChProgress returns unwrapped; the contract does not fix the units of the two long
	 * durations.
	 */
	ArrayList<Map<String, List<Map<String, String>>>> videoClsCompletion(String uid, String classId, long totalDuration, long videoDuration, boolean hasLevelRoomId, int status);

	ArrayList<Map<String, List<Map<String, String>>>> saveFamilyEducation(String clsId, String chapId, long totalDuration, long videoDuration, int status);

	Map<String, List<Map<String, String>>> getClsAndChProgress(String uid);

	/**
	 * Class rows and chapter rows travel as separate lists whose elements use the same
	 * string-to-string row shape as the values from getClsAndChProgress.
	 */
	void saveClsAndCh(List<Map<String, String>> clsDataList, List<Map<String, String>> chDataList);

	void wake(boolean flag);

	void syncIOSUserInfo(UserInfo userInfo);

	void showDataSelector(String headline, String text, Input.TextInputListener listener);

	void showModifyDialog(Application game, String text);

	int getTCardSpaceViaM();

	void syncSingEngineToken(String token);

	void showSetPwdDialog(Application game);

	void handleLauncherAppUriKey(Application activity);

	boolean isOpenWXLogin();

	/**
	 * 是否开启华为登录
	 */
	boolean isOpenHWLogin(Application game);

	/**
	 * 是否使用webView登录
	 */
	boolean isH5Login(Application game);

	void syncPropConfigAndLog(List<PropConfigBean> confBeans, List<PropLogBean> logBeans);

	void putUmAgent(Application game, String eventId, Map<String, String> map);

	void putUmAgent(Application game, Exception e);

	void track(String eventName, Map<String, Object> properties);

	/**
	 * 是否接通wifi
	 */
	boolean isWifi();

	void gotoWeb(String url);

	/**
	 * 判断是否需要切换为拼音
	 */
	boolean isRzOrPinyin();

	boolean showProtocol(Application game);

	/**
	 * 判断是否为第一次启动
	 */
	boolean isFirstIssue(Application game);

	void clearCache();

	String versionName();

	int versionCode();

	boolean dynamicPermission(Application app);

	boolean isFourInOne();

	/**
	 * The varargs parameter also accepts zero names, in which case the implementation receives an
	 * empty array.
	 */
	boolean dynamicSpecificPermission(Application app, String... permissions);

	void baiduUpdate(Application app, boolean isCheckUpdate);

	void showLoginSuccessDialog(Application app);

	/**
	 * The login outcome reaches the caller only through loginCallback, since this method returns
	 * nothing.
	 */
	void xmLogin(Application gdxGame, OnXmLoginCallback loginCallback);

	int getScreenBrightness(Application app);

	String getChannel();

	boolean hasAppOrNo(Application app, String packageName);

	String getMacAddress();

	void launcherXGX(Application app, String packageName);

	boolean launcherOtherAppDownload(Application app, String packageName);

	/**
	 * agreeRun carries the caller's follow-up action; isBtnAutoDismiss is passed through to the
	 * implementation.
	 */
	boolean launcherUserAgreementDialog(Application app, Runnable agreeRun, boolean isBtnAutoDismiss);

	void showClassInfoDialog(Application app);

	boolean launcherStory(Application app);

	boolean launcherMBK(Application app);

	boolean launcherRYWAppDownload(Application app);

	boolean launcherMHR(Application app);

	IRyDrawingManager getRyDrawingManager();

	void shareUnLock(Application app, HashMap<String, Object> mapData, int type);

	void gotoCourseCenter(Application app);

	void gotoCourseCenterNew(Application app, String pageId);

	void gotoActivityCenter(Application app);

	/**
	 * 打开新优惠券页面
	 */
	void gotoCoupon(Application app);

	void xmUpdate(Application app);

	void showLoadingDialog(Application app, String text);

	void hideLoadingDialog(Application app);

	void showMCDialog(Application app);

	void brightnessAdjustment(Application app, int value);

	void showTipsDialog(Application app, String text, int type);

	void showLoginDialog(Application app, String mobile, int type);

	void hideSoftInputFromWindow(Application game);

	void initSDK(Application game);

	boolean initThirdPartyLogin(Application game);

	boolean sendWXOAuthRequest(Application game);

	boolean sendQQOAuthRequest(Application game);

	/**
	 * Besides the boolean return, a successful login is reported through oAuthLoginSucceed with a
	 * parameter map and an identity card string.
	 */
	boolean sendHWOAuthRequest(Application game, OAuthLoginSucceedCallback oAuthLoginSucceed);

	String getCachePath();

	IMediaPlayerManager getPlayerManager();

	void share(Application app, ShareResult shareResult);

	void showLogoutDialog(Application game, Runnable logoutRun);

	/**
	 * Same as the two-argument overload but also receives a URL string.
	 */
	void showLogoutDialog(Application game, String plushopUrl, Runnable logoutRun);

	boolean gotoWXOfficialAccount(Application game);

	void showBindPhoneDialog(Application game, String confirmUrl);

	void gotoElroTro(Application game);

	/**
	 * 打开内置WebView
	 */
	void gotoInteriorBrowser(Application game, String url);

	void gotoInteriorBrowser2(Application game, String url);

	/**
	 * 打开内置WebView，类似dialog
	 */
	void gotoInteriorBrowserByDialog(Application game, String url);

	/**
	 * 跳转到消息中心
	 */
	void gotoMessageCenter(Application game);

	void gotoLearnLog(Application game);

	void startClassByUnity(String classId, ClassCache.ClassType classType);

	/**
	 * The extra int type is the only difference from the two-argument overload.
	 */
	void startClassByUnity(String classId, int type, ClassCache.ClassType classType);

	void startClass(String classId, ClassCache.ClassType classType);

	void startClass(String classId, int type, ClassCache.ClassType classType);

	/**
	 * Unlike the other startClass overloads, this one takes a URL and tag rather than a class id
	 * and ClassCache.ClassType.
	 */
	void startClass(String url, String tag);

	void startPetsByUnity();

	long getFirstOpenAppTime();

	void saveFirstOpenAppTime();

	void afterTimeEnd(Application app);

	IDLNAControl dlnaControl();

	void showDlnaDialog(Application app, Runnable runnable);


	/**
	 * Callback for sendHWOAuthRequest; its only method receives a string-to-string parameter map
	 * and an identity card string.
	 */
	public interface OAuthLoginSucceedCallback {
		void onLoginSucceed(HashMap<String, String> paramsMap, String identityCard);
	}

	/**
	 * Callback for xmLogin; user info arrives as a map with Object values, so readers must cast
	 * each entry themselves.
	 */
	public interface OnXmLoginCallback {
		void onLoginCallback(HashMap<String, Object> userInfo);
	}

	/**
	 * 获取设备ID
	 */
	String getDeviceId();

	String deviceType();

	boolean isDebug();

	/**
	 * The File argument is named absPath, but the contract itself does not require the path to be
	 * absolute.
	 */
	void installApp(File absPath);

	String getPackageName();

	/**
	 * Adds a path string to the single-argument gotoCourseCenter.
	 */
	void gotoCourseCenter(Application app, String path);

	/**
	 * Adds a path string to the single-argument gotoActivityCenter.
	 */
	void gotoActivityCenter(Application app, String path);

	void showToast(Application app, String msg);
}
