/*
 * Tracks per-user, per-category levels in settings preferences and reports changes to the server.
 * A boolean flag marks a report as pending and is cleared only when the post succeeds. The private
 * constructor re-sends pending flags for the current user, so building the singleton triggers
 * network calls. restoreLevels copies the levels returned at login into settings.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LevelManager {
    static LevelManager instance = new LevelManager();

    private LevelManager() {
        reportSavedLevels();
    }

    public static LevelManager getInstance() {
        return instance;
    }

    /**
     * Sets the pending flag first; it is not flushed here. The post happens only when uid matches
     * the logged-in user and a token exists. The stored value is translated before sending:
     * FLAG_TWO becomes 2, FLAG_FOUR becomes 3, and anything else is sent as the raw stored value.
     * The default when nothing is stored is FLAG_ONE.
     */
    public void updateLevel(final ClassType classType, final String uid){
        if(classType == null || uid == null || uid.length() == 0){
            return;
        }
        final Preferences preferences = PreferenceStore.getSettingsPrefs();
        preferences.putBoolean("Level" + classType.name() + uid, true);
        if (UserInfo.get() != null && UserInfo.get().getUid().equalsIgnoreCase(uid) && UserInfo.get().getToken() != null) {
            Map<String, String> apiParams = new HashMap<String, String>();
            apiParams.put("uid", UserInfo.get().getUid());
            apiParams.put("token", UserInfo.get().getToken());
            int level = preferences.getInteger(PreferenceStore.KEY_LEVEL + classType.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE);
            apiParams.put("level", new StringBuilder().append(level == PreferenceStore.FLAG_TWO ? 2 : level == PreferenceStore.FLAG_FOUR ? 3 : level).append("").toString());
            apiParams.put("classType", classType.name());
            NetHelper.doPostBackground("myt_market/userAction_updateUserLevel.do", apiParams, new NetHelper.ResultCallback2<NetResult>() {
                @Override
                public void success(NetResult result) {
                    preferences.putBoolean("Level" + classType.name() + uid, false);
                    preferences.flush();
                }
            });
        }
    }

    /**
     * Reverses the mapping used by updateLevel: "1" becomes FLAG_ONE, "2" becomes FLAG_TWO, and
     * any other value becomes FLAG_FOUR. It also sets the main-selection flag for each returned
     * category. A null "level" value throws.
     */
    public void restoreLevels(UserResult.LoginResult loginResult) {
        if (loginResult != null) {
            List<Map<String, String>> levels = loginResult.getLevel();
            if (levels != null && levels.size() != 0) {
                Preferences preferences = PreferenceStore.getSettingsPrefs();
                for (Map<String, String> level : levels) {
                    preferences.putInteger(PreferenceStore.KEY_LEVEL + level.get("class_type") + UserInfo.get().getUid(), level.get("level").equalsIgnoreCase("1") ? PreferenceStore.FLAG_ONE : level.get("level").equalsIgnoreCase("2") ? PreferenceStore.FLAG_TWO : PreferenceStore.FLAG_FOUR);
                    preferences.putBoolean(PreferenceStore.KEY_MAIN_SELECT + UserInfo.get().getUid() + level.get("class_type"), true);
                }
                preferences.flush();
            }
        }
    }

    /**
     * Keeps only keys that start with "Level", whose value prints as "true", and that contain the
     * current uid. Characters 5 to 6 (the two after "Level") are compared with category names, so
     * only LO and MA flags are re-sent. For example "LevelMA42" gives MA.
     */
    void reportSavedLevels(){
        Map<String, ?> keySet = PreferenceStore.getSettingsPrefs().get();
        Set<String> sets = keySet.keySet();
        for (String s : sets) {
            if (!s.startsWith("Level") || !(keySet.get(s) + "").equalsIgnoreCase("true")){
                continue;
            }
            if (UserInfo.get() != null) {
                String uid = UserInfo.get().getUid();
                if (uid == null || uid.length() == 0 || !s.contains(uid)){
                    continue;
                }
                if (s.substring(5, 7).equalsIgnoreCase(ClassType.LO.name())) {
                    updateLevel(ClassType.LO, uid);
                } else if (s.substring(5, 7).equalsIgnoreCase(ClassType.MA.name())) {
                    updateLevel(ClassType.MA, uid);
                }
            }
        }
    }
}
