/*
 * Gives central access to libGDX Preferences. Static getters open a named store on each call,
 * while a lazily created singleton opens four stores when it is built and opens a separate store
 * for each class type. GameSettings uses getClassPrefs to keep progress per class. The string
 * constants name stored entries, and the flag constants are single bits that can be combined.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;

import java.util.HashMap;

public class PreferenceStore{
	public static String KEY_LEVEL = "PRE_KEY_MA_OR_LO_LEVEL";
	public static String KEY_MAIN_SELECT = "PRE_KEY_MA_OR_LO_MAIN_SELECT";
	
	//开关
	public static int FLAG_ONE = 1;
	/**
	 * 1<<1 is 2 and the next shift gives 4, so each flag has its own bit; for example, FLAG_ONE |
	 * FLAG_FOUR is 5.
	 */
	public static int FLAG_TWO = FLAG_ONE<<1;
	public static int FLAG_FOUR = FLAG_ONE<<2;
	
	public static String KEY_HOUSE_GUIDE = "IS_SHOWED_HOUSE_GUIDE";
	public static String KEY_CLASS_GUIDE = "IS_SHOWED_CLASS_GUIDE";
	public static String KEY_BACK_GUIDE = "IS_SHOWED_BACK_GUIDE";
	public static String KEY_MAIN_SLIDE_GUIDE = "IS_SHOWED_MAIN_SLIDE_GUIDE";
	public static String KEY_GUIDEPOST_GUIDE = "IS_SHOWED_GUIDEPOST_GUIDE";
	
	private static PreferenceStore instance;
	
	public static PreferenceStore getInstance() {
		if (instance == null)
			instance = new PreferenceStore();
		return instance;
	}
	
	/** The preferences holding the latest version answer. */
	public static Preferences getPreferences() {
		return getLatestVersionPrefs();
	}

	public static Preferences getLatestVersionPrefs() {
		return Gdx.app.getPreferences("latestVersion");
	}
	
	public static Preferences getLauncherAdPrefs() {
		return Gdx.app.getPreferences("launcherAD");
	}
	
	public static Preferences getMenuPrefs() {
		return Gdx.app.getPreferences("menu");
	}
	
	public static Preferences getCouponPrefs() {
		return Gdx.app.getPreferences("coupon");
	}
	
	public static Preferences getSettingsPrefs() {
		return Gdx.app.getPreferences("settings");
	}
	
	public static Preferences getPopupAdPrefs() {
		return Gdx.app.getPreferences("popupAD");
	}
	
	public static Preferences getAdIdPrefs() {
		return Gdx.app.getPreferences("adId");
	}
	
	public static Preferences getCacheClassPrefs() {
		return Gdx.app.getPreferences("cache_class");
	}

	/**
	 * These are opened when getInstance first builds the store, so Gdx.app must already exist by
	 * then.
	 */
	public Preferences userPrefs = Gdx.app.getPreferences("user");
	public Preferences classPrefs = Gdx.app.getPreferences("class");
	public Preferences localPrefs = Gdx.app.getPreferences("local");
	public Preferences settingsPrefs = Gdx.app.getPreferences("settings");
	
	private HashMap<ClassType, Preferences> classPrefsByType = new HashMap<ClassType, Preferences>();
	
	public Preferences getClassPrefs(ClassType classType) {
		// The store name joins "class", an underscore and the type's name(), so a type named X
		// uses "class_X", which is separate from the shared classPrefs store.
		return Gdx.app.getPreferences("class" + "_" + classType.name());
	}
}
