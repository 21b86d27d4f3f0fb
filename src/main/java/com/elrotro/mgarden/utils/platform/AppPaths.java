/*
 * Forwards the game's platform requests to the AppManager that Platform.get() currently holds,
 * looking it up anew on every call so nothing is cached here. Many methods are aliases: the
 * accessor family returns this same singleton, several path getters share getRootPath, and several
 * open, track and purchase methods reach the same AppManager method. A few answers stay on the
 * game side: preference flags for downloads, unlocks and coins, the base URL from NetAction, and
 * fixed booleans.
 */
package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.anim.ManagedActor;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.ShareResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older version's way from the game to Android: one object reached as
 * {@code AppPaths.getInstance().getPlatform()} (also under the names getAppInfo, getStorage, getDirs,
 * getDataRoot, getConfig, getUserPaths, getClassDao, getManager, getSettings, getSdk). Each call
 * is answered by the live bridge, {@link Platform#getAppManager()}.
 */
public class AppPaths {

    /**
     * Created eagerly; the class has no instance fields, so all callers share one stateless
     * object.
     */
    private static final AppPaths instance = new AppPaths();

    public static AppPaths getInstance() {
        return instance;
    }

    private static AppManager app() {
        // Fetched on every call, so a bridge installed after startup is the one that answers.
        return Platform.get().getAppManager();
    }

    // ---------------------------------------------------------------- the same object under its names

    public AppPaths getPlatform() {
        // Every accessor in this group returns this object, so
        // getInstance().getStorage().getRootPath() and getInstance().getSettings().getRootPath()
        // reach the same method.
        return this;
    }

    public AppPaths getAppInfo() {
        return this;
    }

    public AppPaths getStorage() {
        return this;
    }

    public AppPaths getDirs() {
        return this;
    }

    public AppPaths getDataRoot() {
        return this;
    }

    public AppPaths getConfig() {
        return this;
    }

    public AppPaths getUserPaths() {
        return this;
    }

    public AppPaths getClassDao() {
        return this;
    }

    public AppPaths getManager() {
        return this;
    }

    public AppPaths getSettings() {
        return this;
    }

    public AppPaths getSdk() {
        return this;
    }

    // ---------------------------------------------------------------- app and device

    public String getPackageName() {
        return app().getPackageName();
    }

    /** The package name: its suffix (.ma, .en ...) tells which subjects this app shows. */
    public String getCurrentUrl() {
        return app().getPackageName();
    }

    public String getChannelKey() {
        // Returns the package name, like getPackageName and getCurrentUrl.
        return app().getPackageName();
    }

    public String getChannel() {
        return app().getChannel();
    }

    public int getClientVersion() {
        return app().versionCode();
    }

    public String getVersionName() {
        return app().versionName();
    }

    public String getDeviceType() {
        return app().deviceType();
    }

    public String getDeviceImei() {
        return app().getDeviceId();
    }

    public String getLocation() {
        return app().getAddr();
    }

    public String getBaseUrl() {
        // Returns NetAction's urlPrefix, which reflects the mgarden.apiBaseUrl property as read at
        // class load or by the last toUrl call.
        return NetAction.getUrlPrefix();
    }

    public boolean isEmbedded() {
        // Fixed answers: not embedded, not home-only, animated login on, and the default launch ad
        // on whatever application is passed.
        return false;
    }

    public boolean isHomeOnly() {
        return false;
    }

    public boolean useAnimatedLogin() {
        return true;
    }

    public boolean useWebLogin(Application application) {
        return app().isH5Login(application);
    }

    public boolean useDefaultLaunchAd(Application application) {
        return true;
    }

    public boolean isThirdPartyLoginAvailable(Application application) {
        return app().isOpenWXLogin();
    }

    public boolean isWifi() {
        // isWifi, isWifiAvailable and isWifiConnected all ask the same platform check.
        return app().isWifi();
    }

    public boolean isWifiAvailable() {
        return app().isWifi();
    }

    public boolean isWifiConnected() {
        return app().isWifi();
    }

    // ---------------------------------------------------------------- storage

    private static String dir(String path) {
        // Null becomes "" and a missing separator is added, so "/data/app" becomes "/data/app/" on
        // a '/' system and callers can append file names directly.
        if (path == null) return "";
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public String getRootPath() {
        return dir(app().getAbsPath());
    }

    public String getRootDir() {
        // The root, base, storage, data and download directories all resolve to the root path.
        return getRootPath();
    }

    public String getBaseDir() {
        return getRootPath();
    }

    public String getStorageDir() {
        return getRootPath();
    }

    public String getDataDir() {
        return getRootPath();
    }

    public String getDownloadDir() {
        return getRootPath();
    }

    public String getCacheDir() {
        return dir(app().getCachePath());
    }

    /** Free space on the storage, in MB. */
    public long getFreeSpace() {
        // Widens the platform's int MB count to long; getFreeSpaceMb returns the same number as an
        // int.
        return app().getTCardSpaceViaM();
    }

    public int getFreeSpaceMb() {
        return app().getTCardSpaceViaM();
    }

    // ---------------------------------------------------------------- study data

    public Map<String, List<Map<String, String>>> loadProgress(String uid) {
        // loadProgress and getLessonData return the same platform map for the user id.
        return app().getClsAndChProgress(uid);
    }

    public Map<String, List<Map<String, String>>> getLessonData(String uid) {
        return app().getClsAndChProgress(uid);
    }

    /** The classes and chapters the server answered at login are kept on the Android side. */
    public void setChannelAndClass(List<Map<String, String>> ch, List<Map<String, String>> cls) {
        // The two lists are passed on with their order swapped; updateChannel and login both go
        // through here.
        app().saveClsAndCh(cls, ch);
    }

    public void updateChannel(List<Map<String, String>> ch, List<Map<String, String>> cls) {
        setChannelAndClass(ch, cls);
    }

    public void login(List<Map<String, String>> ch, List<Map<String, String>> cls) {
        setChannelAndClass(ch, cls);
    }

    public void recordLesson(String userId, String classId, long startTime, float maxProgress) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("uid", userId);
        properties.put("classId", classId);
        // The duration is the milliseconds elapsed since startTime, measured now, so a lesson
        // begun 90000 ms ago is sent with duration 90000.
        properties.put("duration", System.currentTimeMillis() - startTime);
        properties.put("progress", maxProgress);
        app().track("record_lesson", properties);
    }

    public void markDownloaded(String name) {
        Preferences prefs = PreferenceStore.getSettingsPreferences();
        // The key is "downloaded#" plus the name in the settings preferences, written to storage
        // at once.
        prefs.putBoolean("downloaded#" + name, true).flush();
    }

    public void unlockLesson(String name, Integer index) {
        Preferences prefs = PreferenceStore.getSettingsPreferences();
        // The key joins name and index, so "lesson" with index 2 gives "unlocked#lesson#2", and a
        // null index gives "unlocked#lesson#null".
        prefs.putBoolean("unlocked#" + name + "#" + index, true).flush();
    }

    /** Wheat coins the user has. */
    public int getCoins() {
        // Read from user preferences; 0 when never stored.
        return PreferenceStore.getUserPreferences().getInteger("coins", 0);
    }

    // ---------------------------------------------------------------- pages and events

    public void openUrl(Application application, String url) {
        // openUrl, openLink, openUri and openInWebView all open the in-app browser; openInWebView
        // passes Gdx.app as the application.
        app().gotoInteriorBrowser(application, url);
    }

    public void openLink(Application application, String url) {
        app().gotoInteriorBrowser(application, url);
    }

    public void openUri(Application application, String url) {
        app().gotoInteriorBrowser(application, url);
    }

    public void openInWebView(String url) {
        app().gotoInteriorBrowser(Gdx.app, url);
    }

    public void openInBrowser(String url) {
        // openInBrowser and openMiniProgram both go to gotoWeb with the URL unchanged.
        app().gotoWeb(url);
    }

    public void openMiniProgram(String url) {
        app().gotoWeb(url);
    }

    public void openClassCenter(Application application, String pageId) {
        app().gotoCourseCenterNew(application, pageId);
    }

    public void openCurriculum(Application application, String path) {
        app().gotoCourseCenter(application, path);
    }

    /** Buying opens the course centre (its pay flow answers). */
    public void purchase(Application application, String pageId) {
        app().gotoCourseCenterNew(application, pageId);
    }

    public void purchaseCourse(Application application, String pageId) {
        app().gotoCourseCenterNew(application, pageId);
    }

    public void openActivities(Application application) {
        app().gotoActivityCenter(application);
    }

    public void openMessageCenter(Application application) {
        app().gotoMessageCenter(application);
    }

    public void openLearnReport(Application application) {
        app().gotoLearnLog(application);
    }

    public void openElroTroApp(Application application) {
        app().gotoElroTro(application);
    }

    public void openAccount(Application application) {
        // Same platform call as the method above.
        app().gotoElroTro(application);
    }

    public void openStory(Application application) {
        app().launcherStory(application);
    }

    public void checkUpdate(Application application, boolean manual) {
        app().baiduUpdate(application, manual);
    }

    /** The older version asked the Android side to reload its user data here; the live bridge keeps none. */
    public void refresh(Application application) {
    }

    public void showStartupPrompt(Application application, boolean force) {
        // The force flag is not passed on; only the application reaches the platform.
        app().showProtocol(application);
    }

    public void showTextInput(String title, String text, Input.TextInputListener listener) {
        // Title, text and listener go to the platform's data selector, which answers through the
        // listener.
        app().showDataSelector(title, text, listener);
    }

    public void onLoginCreated(Application application) {
        app().initSDK(application);
    }

    public void onLoginReady(Application application) {
        app().hideLoadingDialog(application);
    }

    public void shareResult(Application application, ShareResult result) {
        app().share(application, result);
    }

    public void trackEvent(Application application, String eventId, Map<String, String> map) {
        // trackEvent and logEvent forward the map unchanged; reportEvent sends a new empty map
        // instead of null.
        app().putUmAgent(application, eventId, map);
    }

    public void logEvent(Application application, String eventId, Map<String, String> map) {
        app().putUmAgent(application, eventId, map);
    }

    public void reportEvent(Application application, String eventId) {
        app().putUmAgent(application, eventId, new HashMap<String, String>());
    }

    public int getBrightness(Application application) {
        return app().getScreenBrightness(application);
    }

    public void setBrightness(Application application, int value) {
        app().brightnessAdjustment(application, value);
    }

    public void addKeyboardListener(final KeyboardListener listener) {
        // Wraps the listener in the platform's keyboard-change interface, passing the shown flag
        // and keyboard height through.
        Platform.get().setKeyboardChangeListener(new OnKeyboardChangeListener() {
            @Override
            public void onKeyBoardChanged(boolean isShow, float keyboardHeight) {
                listener.onKeyboardChanged(isShow, keyboardHeight);
            }
        });
    }

    /** The older version's video/picture views were made by the Android side; here it is a plain managed actor. */
    public ManagedActor createVideoPlayer() {
        // Each call returns a new, empty managed actor.
        return new ManagedActor();
    }

    public ManagedActor createMediaView() {
        return new ManagedActor();
    }
}
