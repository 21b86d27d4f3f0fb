/*
 * Hands out named libGDX Preferences stores, one per feature area, along with the store names and
 * keys those stores use. Every getter goes through openPreferences, which asks Gdx.app for the
 * real store when an application is running and otherwise returns the shared PreferenceStore
 * instance. That instance implements Preferences but keeps nothing: writes are dropped, reads give
 * zero, false, null or the caller's default, and contains is always false. Code calling the
 * getters therefore runs without a live application, but nothing persists. Per-class-type stores
 * are named from the class prefix and an enum constant.
 */
package com.elrotro.mgarden.utils.ad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Preferences so that openPreferences can return this same object whenever no libGDX
 * application exists.
 */
public class PreferenceStore implements Preferences {
    /**
     * Created on the first getInstance call and then reused by every openPreferences call made
     * while Gdx.app is null.
     */
    private static PreferenceStore instance;

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {

        if (instance == null) {
            instance = new PreferenceStore();
        }

        return instance;
    }

    /**
     * Names of separate preference stores; each is passed to openPreferences by its matching
     * getter.
     */
    public static final String SP_USER = "user";
    public static final String SP_LATEST_VERSION = "latestVersion";
    public static final String SP_LAUNCHER_AD = "launcherAD";
    public static final String SP_FISSION = "fission";
    public static final String SP_OFFICIAL_ACCOUNT = "officialAccount";
    public static final String SP_COUPON = "coupon";
    public static final String SP_CLASS = "class";
    public static final String SP_MENU = "menu";
    public static final String SP_LOGIN_AD = "LoginAd";
    public static final String SP_EA_AD = "EaAd";
    public static final String SP_BEGINNER_REWARD = "BeginnerReward";
    public static final String SP_CUSTOM_EXERCISES = "CustomExercises";
    public static final String SP_SETTINGS = "settings";
    /**
     * A key inside the settings store rather than a store name; isFlowRemindEnabled reads it.
     */
    public static final String SP_SETTINGS_FLOW_REMIND = "sp_flow_remind";
    public static final String SP_POPUP_AD = "popupAD";
    public static final String SP_AD_ID = "adId";
    public static final String SP_CACHE_CLASS = "cache_class";
    public static final String SP_KEY_TOKEN = "token";
    public static final String SP_KEY_PASSWORD = "password";

    public static final String SP_EA_CLASS_INFOS = "eaClassInfosOrderBy";

    public static final String SP_CLAZZ_LOCK_INFOS = "clazz_lock_info";

    public static final String LOCAL_SP = "local";
    public static final String SP_KEY_IS_EXAMINE = "isExamine";
    public static final String SP_KEY_IS_SERVER_EXAMINE = "isServerExamine";
    public static final String SP_KEY_IS_PLAY_BG = "isPlayBG";

    public static String MAIN_SELECT_KEY = "PRE_KEY_MA_OR_LO_MAIN_SELECT";//主界面上选中的类型

    public static String LEVEL_KEY = "PRE_KEY_MA_OR_LO_LEVEL";//主界面上选中的等级

    public static String AUDIO_CLASS_ID_KEY = "SP_KEY_AUDIO_CLASS_ID";
    public static String AUDIO_CATEGORY_ID_KEY = "SP_KEY_AUDIO_CATEGORY_ID";
    public static String AUDIO_PLAY_MODE_KEY = "SP_KEY_AUDIO_PLAY_MODE";
    public static String AUDIO_TIME_OFF_KEY = "SP_KEY_AUDIO_TIME_OFF";
    public static String AUDIO_PLAY_TIME_KEY = "SP_KEY_AUDIO_PLAY_TIME";
    public static String NETWORK_TIPS_STATE_KEY = "NETWORK_TIPS_SHOW_STATE";

    public static String HOUSE_GUIDE_SHOWN = "IS_SHOWED_HOUSE_GUIDE";
    public static String CLASS_GUIDE_SHOWN = "IS_SHOWED_CLASS_GUIDE";
    public static String BACK_GUIDE_SHOWN = "IS_SHOWED_BACK_GUIDE";
    public static String SWITCH_RZ_GUIDE_SHOWN = "IS_SHOWED_SWITCH_RZ_GUIDE";
    public static String MAIN_SLIDE_GUIDE_SHOWN = "IS_SHOWED_MAIN_SLIDE_GUIDE";
    public static String SCROLL_INDICATOR_GUIDE_SHOWN = "IS_SHOWED_SCROLL_INDICATOR_GUIDE";
    public static String MORE_GUIDE_SHOWN = "IS_SHOWED_MORE_GUIDE";
    public static String NEW_MORE_GUIDE_SHOWN = "IS_SHOWED_NEW_MORE_GUIDE";
    public static String EA_GUIDE_SHOWN = "IS_SHOWED_EA_GUIDE";
    public static String GUIDEPOST_GUIDE_SHOWN = "IS_SHOWED_GUIDEPOST_GUIDE";

    public static int CODE_1 = 1;
    public static int CODE_11 = 11;
    public static int CODE_12 = 12;
    public static int CODE_13 = 13;
    public static int CODE_14= 14;
    public static int CODE_15= 15;
    public static int CODE_16= 16;
    public static int CODE_17= 17;
    public static int CODE_18= 18;

    /**
     * 1 << 1 is 2 and 1 << 2 is 4, so the two flags sit in different bits and can be joined with |
     * and tested with &.
     */
    public static int FLAG_BIT_1 = 1 << 1;
    public static int FLAG_BIT_2 = 1 << 2;


    public static Preferences getUserPreferences() {
        return openPreferences(SP_USER);
    }

    public static Preferences getLatestVersionPreferences() {
        return openPreferences(SP_LATEST_VERSION);
    }

    public static Preferences getLauncherAdPreferences() {
        return openPreferences(SP_LAUNCHER_AD);
    }

    public static Preferences getFissionPreferences() {
        return openPreferences(SP_FISSION);
    }

    public static Preferences getOfficialAccountPreferences() {
        return openPreferences(SP_OFFICIAL_ACCOUNT);
    }

    public static Preferences getMenuPreferences() {
        return openPreferences(SP_MENU);
    }

    public static Preferences getCouponPreferences() {
        return openPreferences(SP_COUPON);
    }

    public static Preferences getLoginAdPreferences() {
        return openPreferences(SP_LOGIN_AD);
    }

    public static Preferences getEaAdPreferences() {
        return openPreferences(SP_EA_AD);
    }

    public static Preferences getBeginnerRewardPreferences() {
        return openPreferences(SP_BEGINNER_REWARD);
    }

    /**
     * The argument is appended with no separator, so each id gets its own store; an id of abc
     * opens the store CustomExercisesabc.
     */
    public static Preferences getCustomExercisesPreferences(String idInMD5) {
        return openPreferences(SP_CUSTOM_EXERCISES + idInMD5);
    }

    public static Preferences getSettingsPreferences() {
        return openPreferences(SP_SETTINGS);
    }

    /**
     * Defaults to true, so reminding stays on until false has been stored; with no running
     * application the shared instance returns that default, so the result is true there.
     */
    public static boolean isFlowRemindEnabled(){
        return openPreferences(SP_SETTINGS).getBoolean(SP_SETTINGS_FLOW_REMIND, true);
    }

    public static Preferences getPopupAdPreferences() {
        return openPreferences(SP_POPUP_AD);
    }

    public static Preferences getAdIdPreferences() {
        return openPreferences(SP_AD_ID);
    }

    public static Preferences getCacheClassPreferences() {
        return openPreferences(SP_CACHE_CLASS);
    }

    public static Preferences getEaClassInfosPreferences() {
        return openPreferences(SP_EA_CLASS_INFOS);
    }

    public static Preferences getClazzLockPreferences() {
        return openPreferences(SP_CLAZZ_LOCK_INFOS);
    }

    /**
     * Unlike the other getters this is an instance method, so callers go through getInstance
     * first; the name joins the class prefix, an underscore and the enum constant name, so
     * ClassType.EN opens class_EN, a different store from the plain class store.
     */
    public Preferences getClassPreferences(ClassCache.ClassType classType) {
        return openPreferences(SP_CLASS + "_" + classType.name());
    }

    /**
     * Gdx.app is checked on every call, so the same getter yields a real persisted store once an
     * application exists and the no-op instance before that.
     */
    private static Preferences openPreferences(String name) {
        if (Gdx.app != null) {
            return Gdx.app.getPreferences(name);
        }
        return getInstance();
    }

    /**
     * Nothing is buffered, so there is nothing to write.
     */
    @Override
    public void flush() {
    }

    /**
     * Each put discards its value and returns this, so chained calls still run.
     */
    @Override
    public Preferences putBoolean(String key, boolean val) {
        return this;
    }

    @Override
    public Preferences putInteger(String key, int val) {
        return this;
    }

    @Override
    public Preferences putLong(String key, long val) {
        return this;
    }

    @Override
    public Preferences putFloat(String key, float val) {
        return this;
    }

    @Override
    public Preferences putString(String key, String val) {
        return this;
    }

    @Override
    public Preferences put(Map<String, ?> vals) {
        return this;
    }

    /**
     * Getters without a default return the type's zero value, or null for strings, because nothing
     * is ever stored.
     */
    @Override
    public boolean getBoolean(String key) {
        return false;
    }

    @Override
    public int getInteger(String key) {
        return 0;
    }

    @Override
    public long getLong(String key) {
        return 0;
    }

    @Override
    public float getFloat(String key) {
        return 0;
    }

    @Override
    public String getString(String key) {
        return null;
    }

    /**
     * Getters that take a default always return it, so callers' fallback values take effect when
     * no application is running.
     */
    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return defValue;
    }

    @Override
    public int getInteger(String key, int defValue) {
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        return defValue;
    }

    @Override
    public String getString(String key, String defValue) {
        return defValue;
    }

    /**
     * Returns a new empty map on each call, so changes a caller makes are not seen by later calls.
     */
    @Override
    public Map<String, ?> get() {
        return new HashMap<String, Object>();
    }

    /**
     * Always false, so callers treat every key as never written.
     */
    @Override
    public boolean contains(String key) {
        return false;
    }

    /**
     * Nothing to clear or remove, since nothing is held.
     */
    @Override
    public void clear() {

    }

    @Override
    public void remove(String key) {

    }

}
