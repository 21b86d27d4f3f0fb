/*
 * Declares the operations the game asks of the Android side. They cover login and permission
 * checks, sharing, opening app pages and the browser, screen brightness and keep-awake, study
 * records, update checks, and device, version and storage information. Many methods take the
 * libGDX Application the request comes from. The single default method answers the download path
 * with the cache path, so implementers need to supply only getCachePath for both.
 */
package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.anim.ManagedActor;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The older game-to-Android interface (implemented by {@code utils.MGardenBridge}); the live one is
 * {@link AppManager}. Reached through {@link PlatformHelper}.
 */
public interface AppApi extends Disposable {

    /**
     * Answer of startHmsLogin: whether the login succeeded and the user's fields as a
     * string-to-string map.
     */
    interface LoginCallback {
        void onLogin(boolean succeed, Map<String, String> userInfo);
    }

    boolean isFeatureEnabled();

    boolean isDebugBuild();

    boolean requestPermissions(Application application);

    boolean isPrivacyAccepted(Application application);

    boolean startHmsLogin(Application application, LoginCallback callback);

    boolean isStorageAvailable(Application application);

    ManagedActor createBridge();

    void showMessageCenter(Application application);

    void setScreenBrightness(Application application, int brightness);

    int getScreenBrightness(Application application);

    void shareContent(Application application, ShareResult shareResult);

    void openCourseCenter(Application application, String url);

    void trackEvent(Application application, String event, Map<String, String> data);

    void checkUpdate(Application application, boolean showToast);

    void saveUserInfo(UserInfo userInfo);

    void installApk(File file);

    void startGame(String classId);

    void startGameWithLevel(String classId, int level);

    void recordStudy(String uid, String classId, long startTime, long totalTime);

    void showDatePicker(String title, String currentDate, Input.TextInputListener listener);

    /**
     * Takes two lists of record maps, in this order, for the implementation to store.
     */
    void syncRecords(List<Map<String, String>> c_1_recods, List<Map<String, String>> l_1_recods);

    void keepScreenOn(boolean on);

    boolean isPreloadReady(Application application);

    int getVersionCode();

    /**
     * Returns named lists of record maps for one user id.
     */
    Map<String, List<Map<String, String>>> queryUpdateRecords(String uid);

    String getDeviceId();

    void openFavorable(Application application);

    void openUrlInMessageCenter(Application application, String url);

    void shareUrlDialog(Application application, String url);

    boolean loginWithWechat(Application application);

    String getVersionName();

    String getModelName();

    void openCoupon(Application application);

    void openJournal(Application application);

    void openWeixinHelp(Application application);

    boolean clearSocialAuth(Application application);

    String getPlatformName();

    String getChannel();

    int getAvailableStorageMb();

    String getCachePath();

    String getFilesPath();

    String getPackageName();

    String getBaseUrl();

    boolean isWifiConnected();

    void openBrowser(String url);

    boolean launchStoryApp(Application application);

    /** Where downloads (the update apk) go: the cache path. */
    default String getDownloadPath() {
        return getCachePath();
    }
}
