/*
 * Keeps per-user, per-class-type levels in the settings Preferences and syncs them with the
 * server. Saved levels come from login results or raw lists and are translated into stored integer
 * codes. uploadLevel turns those codes back into server values and posts them. Each upload first
 * sets a "Level"+type+uid flag that only a successful post clears, and restoreLevels re-sends
 * every flag still "true" when the singleton is built. toJson exports the current user's stored
 * levels.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelManager {

    static LevelManager instance = new LevelManager();

    /**
     * Building the singleton retries any uploads left pending by an earlier run, so the first
     * getInstance call can trigger network posts.
     */
    private LevelManager() {
        restoreLevels();
    }

    public static LevelManager getInstance() {
        return instance;
    }

    void restoreLevels() {
        Map<String, ?> settings = PreferenceStore.getSettingsPreferences().get();

        for (String key : settings.keySet()) {

            // Only pending-upload flags written by uploadLevel that are still "true" match; a
            // missing current user skips every key.
            if (key.startsWith("Level") && ("" + settings.get(key)).equalsIgnoreCase("true")
                    && UserInfo.get() != null) {
                String uuid = UserInfo.get().getUid();
                if (uuid != null && uuid.length() != 0 && key.contains(uuid)) {
                    // "Level" is five characters, so characters 5..7 hold the two-letter class
                    // type, e.g. "LevelMA<uid>" gives "MA".
                    if (key.substring(5,7).equalsIgnoreCase(ClassCache.ClassType.LO.name())) {
                        uploadLevel(ClassCache.ClassType.LO, uuid);
                    } else if (key.substring(5,7).equalsIgnoreCase(ClassCache.ClassType.MA.name())) {
                        uploadLevel(ClassCache.ClassType.MA, uuid);
                    }
                }
            }
        }
    }

    /**
     * Builds a classType-to-level map by stripping LEVEL_KEY and the uid from each matching key.
     * It returns an empty string when there is no current user or nothing matches.
     */
    public String toJson() {
        if (UserInfo.get() == null) return "";

        Map<String, ?> settings = PreferenceStore.getSettingsPreferences().get();
        String uuid = UserInfo.get().getUid();

        Map<String, String> maps = new HashMap<>();
        for (String key : settings.keySet()) {
            if (key.startsWith(PreferenceStore.LEVEL_KEY) && key.contains(uuid)) {
                String value = settings.get(key) + "";
                String classType = key.replaceAll(PreferenceStore.LEVEL_KEY, "").replaceAll(uuid, "");

                // A stored "4" is reported as "3".
                if (value.equalsIgnoreCase("4")) {
                    value = "3";
                }

                maps.put(classType, value);
            }
        }
        if (maps.size() > 0) {
            return JSONObject.toJSONString(maps);
        } else {
            return "";
        }
    }

    /**
     * Precondition: UserInfo.get() must return a user, because its uid is read for every entry.
     * All puts are flushed once, after the loop.
     */
    public synchronized void saveLoginLevels(UserResult.LoginResult users) {
        if (users != null) {
            List<Map<String, String>> maps = users.getLevel();
            if (maps == null || maps.size() == 0) return;

            Preferences preferences = PreferenceStore.getSettingsPreferences();

            for (Map<String, String> map : maps) {
                // For MA, levels "1", "2" and "3" collapse into CODE_11 and anything else is
                // parsed as an integer, so a non-numeric level throws NumberFormatException.
                if (ClassCache.ClassType.MA.name().equalsIgnoreCase(map.get("class_type"))) {
                    preferences.putInteger(PreferenceStore.LEVEL_KEY + map.get("class_type") + UserInfo.get().getUid(),
                            map.get("level").equalsIgnoreCase("1")
                                    || map.get("level").equalsIgnoreCase("2")
                                    || map.get("level").equalsIgnoreCase("3") ?
                                    PreferenceStore.CODE_11 : Integer.parseInt(map.get("level")));
                } else {
                    // For other types, "1" maps to CODE_1, "2" to FLAG_BIT_1, and any other value,
                    // including "3", maps to FLAG_BIT_2.
                    preferences.putInteger(PreferenceStore.LEVEL_KEY + map.get("class_type") + UserInfo.get().getUid(),
                            map.get("level").equalsIgnoreCase("1") ? PreferenceStore.CODE_1 :
                                    map.get("level").equalsIgnoreCase("2") ? PreferenceStore.FLAG_BIT_1 : PreferenceStore.FLAG_BIT_2);
                }

                // Also records that this class type has been selected for the user.
                preferences.putBoolean(PreferenceStore.MAIN_SELECT_KEY + UserInfo.get().getUid() + map.get("class_type"), true);
            }
            preferences.flush();
        }
    }

    /**
     * Same translation and selection flag as saveLoginLevels, applied to a raw list of
     * class_type/level maps.
     */
    public synchronized void saveLevels(ArrayList<HashMap<String, String>> maps) {
        if (maps != null) {
            if (maps == null || maps.size() == 0) return;

            Preferences preferences = PreferenceStore.getSettingsPreferences();

            for (Map<String, String> map : maps) {
                if (ClassCache.ClassType.MA.name().equalsIgnoreCase(map.get("class_type"))) {
                    preferences.putInteger(PreferenceStore.LEVEL_KEY + map.get("class_type") + UserInfo.get().getUid(),
                            map.get("level").equalsIgnoreCase("1")
                                    || map.get("level").equalsIgnoreCase("2")
                                    || map.get("level").equalsIgnoreCase("3") ?
                                    PreferenceStore.CODE_11 : Integer.parseInt(map.get("level")));
                } else {
                    preferences.putInteger(PreferenceStore.LEVEL_KEY + map.get("class_type") + UserInfo.get().getUid(),
                            map.get("level").equalsIgnoreCase("1") ? PreferenceStore.CODE_1 :
                                    map.get("level").equalsIgnoreCase("2") ? PreferenceStore.FLAG_BIT_1 : PreferenceStore.FLAG_BIT_2);
                }

                preferences.putBoolean(PreferenceStore.MAIN_SELECT_KEY + UserInfo.get().getUid() + map.get("class_type"), true);
            }
            preferences.flush();
        }
    }

    public void uploadLevel(ClassCache.ClassType classLang, final String uuid) {
        if (classLang != null && uuid != null && uuid.length() != 0) {
            final Preferences preferences = PreferenceStore.getSettingsPreferences();
            // The pending flag is only put here, not flushed; the success callback flushes it
            // along with its reset.
            preferences.putBoolean("Level" + classLang.name() + uuid, true);

            // The post goes out only when uuid belongs to the current user and a token exists;
            // otherwise the flag stays set for a later restoreLevels.
            if (UserInfo.get() != null && UserInfo.get().getUid().equalsIgnoreCase(uuid)
                    && UserInfo.get().getToken() != null) {
                Map<String, String> param = new HashMap<>();
                param.put("uid", UserInfo.get().getUid());
                param.put("token", UserInfo.get().getToken());
                // Defaults mirror saveLoginLevels: CODE_11 for MA and CODE_1 for other types when
                // nothing is stored.
                int level = preferences.getInteger(PreferenceStore.LEVEL_KEY + classLang.name() + UserInfo.get().getUid(),
                        classLang == ClassCache.ClassType.MA ? PreferenceStore.CODE_11 : PreferenceStore.CODE_1);

                if (classLang == ClassCache.ClassType.LO) {
                    // Reverses the LO save mapping: FLAG_BIT_1 is sent as 2, FLAG_BIT_2 as 3, and
                    // any other code as its raw value, so a saved "2" round-trips to "2".
                    param.put("level", "" + (level == PreferenceStore.FLAG_BIT_1 ? 2 : level == PreferenceStore.FLAG_BIT_2 ? 3 : level));
                } else {
                    param.put("level", level + "");
                }
                param.put("classType", classLang.name());

                NetAction.doPostBackground("gdn_market/userAction_updateUserLevel.do",
                        param, new NetAction.Callback<NetResult>() {
                            @Override
                            public void success(NetResult netResult) {
                                // Only this success handler clears the flag. Until it runs,
                                // restoreLevels still sees "true" and re-uploads.
                                preferences.putBoolean("Level" + classLang.name() + uuid, false);
                                preferences.flush();
                            }
                        });
            }
        }
    }
}
