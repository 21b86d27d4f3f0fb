/*
 * Wraps several server requests and the result types their replies are parsed into. Each static
 * method builds a string-to-string parameter map and hands it to NetAction.doPost or
 * doPostBackground along with a typed Callback. checkVersion passes the caller's callback straight
 * through. The other methods handle their own replies: they update the AppSettings singleton,
 * write preferences, or notify SignalHub observers. Two of the requests use full URLs, and the
 * host is chosen by whether NetAction's URL prefix contains a particular host name.
 */
package com.elrotro.mgarden.utils.netutils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.SignalHub;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;

public class AppAction {
    /**
     * Reply type for checkVersion; the caller's callback reads the version record through getInfo.
     */
    public static class AppResult extends NetResult {
        private AppVersionInfo info;

        public AppVersionInfo getInfo() {
            return info;
        }

        public void setInfo(AppVersionInfo info) {
            this.info = info;
        }
    }

    /**
     * Plain data holder for the version record in a checkVersion reply, with no logic beyond its
     * getters and setters.
     */
    public static class AppVersionInfo {
        private int id;
        private String appChannel;
        private String coverUrl;
        private String downloadUrl;

        private boolean needUpdate;
        private String pkgName;
        private String appName;
        private int appVersion;
        private int appSize;
        private int uploadUser;
        private long updateTime;
        private int status;
        private String content;
        private String fullUrl;
        private int forceUpdate;
        private int payCloseVersion;//付费关闭版本
        private String openSubject;//开通科目

        public String getOpenSubject() {
            return openSubject;
        }

        public void setOpenSubject(String openSubject) {
            this.openSubject = openSubject;
        }

        public int getPayCloseVersion() {
            return payCloseVersion;
        }

        public void setPayCloseVersion(int payCloseVersion) {
            this.payCloseVersion = payCloseVersion;
        }

        public String getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public int getAppSize() {
            return appSize;
        }

        public void setAppSize(int appSize) {
            this.appSize = appSize;
        }

        public int getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(int appVersion) {
            this.appVersion = appVersion;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public int getUploadUser() {
            return uploadUser;
        }

        public void setUploadUser(int uploadUser) {
            this.uploadUser = uploadUser;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(int forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getFullUrl() {
            return fullUrl;
        }

        public void setFullUrl(String fullUrl) {
            this.fullUrl = fullUrl;
        }

        public boolean isNeedUpdate() {
            return needUpdate;
        }

        public void setNeedUpdate(boolean needUpdate) {
            this.needUpdate = needUpdate;
        }
    }

    /**
     * The caller's callback gets the AppResult directly, and this class does nothing with the
     * reply itself.
     */
    public static void checkVersion(final NetAction.Callback<AppResult> cb) {

        HashMap<String, String> params = new HashMap();

        // The version code is turned into a string because the parameter map holds only strings.
        params.put("version", Platform.get().getAppManager().versionCode() + "");

        String url;

        // Posts to a full URL rather than a relative path, and the host depends on what the shared
        // NetAction prefix contains.
        if (NetAction.urlPrefix.contains("www.portal.example")) {
            url = "https://cloud.portal.example:7776/common/anon/mytApp/checkAppUpdate";
        } else {
            url = "http://10.0.1.73:7777/common/anon/mytApp/checkAppUpdate";
        }

        NetAction.doPost(url, params, cb);
    }


    /**
     * Reply type for getMarketShowStatus; a status of 0 switches examine mode on.
     */
    public static class ShowStatusResult extends NetResult {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /** Asks the server for the start settings (market display status, one-key login type). */
    public static final void initialize() {
        getMarketShowStatus();
        getOneKeyLoginType();
    }

    /**
     * Does nothing on any platform other than iOS, so the examine flags keep whatever values they
     * already have there.
     */
    public static final void getMarketShowStatus() {
        if (Gdx.app.getType() != Application.ApplicationType.iOS)
            return;

        NetAction.doPost("myt_market/userAction_getMarketShowStatus.do", new HashMap<String, String>(), new NetAction.Callback<ShowStatusResult>(false) {
            @Override
            public void success(ShowStatusResult result) {
                // Both flags are set from the same test: status 0 makes them true, and any other
                // value makes them false.
                AppSettings.getInstance().setExamine(result.getStatus() == 0);
                AppSettings.getInstance().setServerExamine(result.getStatus() == 0);
                // A logout happens only when examine mode has turned off while the loading flag is
                // still set.
                if (!AppSettings.getInstance().isExamineMode() && AppSettings.getInstance().getLoading()) {
                    AppSettings.logout();
                }
                // The loading flag is cleared only after the check above has read it, so the
                // logout test sees the value from before this reply.
                AppSettings.getInstance().setLoading(false);
            }

            @Override
            public void fail(NetResult result) {
                // On failure the method calls itself again while examine mode is on, so requests
                // repeat for as long as failures continue in that mode.
                if (AppSettings.getInstance().isExamineMode()) {
                    getMarketShowStatus();
                }
            }
        });
    }

    /**
     * Reply type for getOneKeyLoginType; its info map carries the setting under the key
     * "dicValue".
     */
    public static class OneKeyLoginResult extends NetResult {

        private HashMap<String, String> info;

        public HashMap<String, String> getInfo() {
            return info;
        }

        public void setInfo(HashMap<String, String> info) {
            this.info = info;
        }
    }

    /**
     * Uses the background post variant, and the host for the full URL is chosen the same way as in
     * checkVersion.
     */
    public static final void getOneKeyLoginType() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "130002");

        String url = (NetAction.getUrlPrefix().contains("www.portal.example") ? "https://cloud.portal.example:7776"
                : "http://test.portal.example:7777") + "/user/anon/getDictionaryById";
        NetAction.doPostBackground(url, params, new NetAction.Callback<OneKeyLoginResult>(false) {
            @Override
            public void success(OneKeyLoginResult result) {
                try {
                    // If info is null, the exception is caught, so nothing is stored and no
                    // observer is notified. If storing succeeds, observers receive the same value
                    // that was just saved under "OneKeyLoginType".
                    PreferenceStore.getSettingsPreferences().putString("OneKeyLoginType", result.getInfo().get("dicValue")).flush();
                    SignalHub.getInstance().notifyObservers(result.getInfo().get("dicValue"));
                } catch (Exception e) {
                }
            }

            // Failures are ignored, so any value stored by an earlier successful reply stays in
            // place.
            @Override
            public void fail(NetResult result) {

            }
        });
    }

    /**
     * Sends the activation type together with location, device ID and MAC address taken from the
     * platform's app manager.
     */
    public static final void appActivate(String activateType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("activateType", activateType);
        params.put("location", Platform.get().getAppManager().getAddr());
        params.put("deviceImei", Platform.get().getAppManager().getDeviceId());
        // The device ID is fetched again here just for the debug log.
        Gdx.app.debug("调试appAction", "激活接口imei: " + Platform.get().getAppManager().getDeviceId());
        params.put("mac", Platform.get().getAppManager().getMacAddress());
        // No fail override is given, so a failed request gets only the default Callback handling.
        NetAction.doPost("myt_activity/appAction_appActivate.do", params, new NetAction.Callback<NetResult>() {
            @Override
            public void success(NetResult result) {
                Gdx.app.debug("调试appAction", "app激活成功: " + result.getDescription() + " " + result.getResult());
            }
        });
    }

    /**
     * Reply type for getShowSubject; the list holds subject strings.
     */
    public static class ShowSubjectResult extends NetResult {
        private ArrayList<String> list;

        public ArrayList<String> getList() {
            return list;
        }

        public void setList(ArrayList<String> list) {
            this.list = list;
        }
    }

    /**
     * Returns without making a request unless both the uid and the token are non-null and
     * non-empty.
     */
    public static final void getShowSubject() {
        // The uid is final because the callback uses it as the preference key.
        final String uid = UserInfo.get().getUid();
        String token = UserInfo.get().getToken();
        if (uid == null || uid.length() == 0 || token == null || token.length() == 0)
            return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        NetAction.doPost("myt_market/clazzAction_getShowSubject.do", params, new NetAction.Callback<ShowSubjectResult>() {
            @Override
            public void success(ShowSubjectResult result) {
                try {
                    // A null list clears the user's entry, while an empty list stores an empty
                    // string.
                    ArrayList<String> list = result.getList();
                    if (list != null) {
                        com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
                        // Joins the entries with commas between them. For example, ["a","b","c"]
                        // becomes "a,b,c", and a single entry is stored with no comma.
                        for (int i = 0; i < list.size(); i++) {
                            builder.append(list.get(i));
                            if (i < list.size() - 1) {
                                builder.append(",");
                            }
                        }
                        // The "subject" preferences are keyed by uid, so each user's list is
                        // stored separately.
                        Preferences preferences = Gdx.app.getPreferences("subject");
                        preferences.putString(uid, builder.toString());
                        preferences.flush();
                    } else {
                        Preferences preferences = Gdx.app.getPreferences("subject");
                        // The entry is removed and flushed, so a later read finds no subjects for
                        // this uid.
                        preferences.remove(uid);
                        preferences.flush();
                    }
                } catch (Exception e) {
                    // Any exception while saving is printed and otherwise ignored, so the stored
                    // value may stay as it was.
                    e.printStackTrace();
                }
            }
        });
    }
}
