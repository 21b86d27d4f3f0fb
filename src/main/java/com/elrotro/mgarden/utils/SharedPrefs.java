/*
 * Wraps Android SharedPreferences for typed reads and writes of one preference file named
 * "settings", which every method opens in private mode. Each save or remove commits synchronously
 * and returns whether the write reached storage. Each plain getter delegates to its WithDefault
 * twin with a fixed default. Listeners can be registered and unregistered on the same file, and
 * readString and putString forward to getString and saveString.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefs
{
	/**
	 * Throwing here keeps the class static-only, even if the constructor is reached through
	 * reflection.
	 */
	private SharedPrefs()
	{
		throw new AssertionError();
	}

	/**
	 * 保存字符
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean saveString(Context context, String key, String value)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes to disk on the calling thread and returns false on failure, whereas apply
		// would run asynchronously and report no result.
		return editor.commit();
	}

	/**
	 * 读取字符串
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String key)
	{
		// A missing key reads as "", so a stored empty string and an absent key look the same; use
		// getStringWithDefault to tell them apart.
		return getStringWithDefault(context, key, "");
	}

	public static String getStringWithDefault(Context context, String key, String defaultStr)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// If the key holds a value of another type, SharedPreferences throws ClassCastException,
		// and the same holds for the other typed getters.
		return sp.getString(key, defaultStr);
	}

	/**
	 * 保存int数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean saveInt(Context context, String key, int value)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	/**
	 * 读取int数据
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getInt(Context context, String key)
	{
		// With the -1 default, a stored -1 cannot be told apart from an absent key.
		return getIntWithDefault(context, key, -1);
	}

	public static int getIntWithDefault(Context context, String key, int defaultI)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getInt(key, defaultI);
	}

	/**
	 * 保存long数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean saveLong(Context context, String key, long value)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * 读取long数据
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getLong(Context context, String key)
	{
		// This uses the same -1 sentinel as getInt, written as a long literal.
		return getLongWithDefault(context, key, -1l);
	}

	public static long getLongWithDefault(Context context, String key, long defaultl)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getLong(key, defaultl);
	}

	/**
	 * 保存float数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean saveFloat(Context context, String key, float value)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	/**
	 * 读取float数据
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static float getFloat(Context context, String key)
	{
		// The int -1 is widened to -1.0f, so a stored -1.0f looks the same as an absent key.
		return getFloatWithDefault(context, key, -1);
	}

	public static float getFloatWithDefault(Context context, String key, float defaultf)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultf);
	}

	/**
	 * 保存bool数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean saveBoolean(Context context, String key, boolean value)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * 读取boolean数据
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(Context context, String key)
	{
		// Absent keys read as false, so they look the same as a stored false.
		return getBooleanWithDefault(context, key, false);
	}

	public static boolean getBooleanWithDefault(Context context, String key, boolean defaultb)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultb);
	}

	public static Map<String, ?> getAll(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Returns every entry in the file with its stored type, and the returned map must not be
		// modified.
		return sp.getAll();
	}

	public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// SharedPreferences holds the listener only weakly, so the caller must keep a strong
		// reference or callbacks may stop. getSharedPreferences returns the same instance for the
		// same name, so unregisterListener removes the listener from that same object.
		sp.registerOnSharedPreferenceChangeListener(listener);
	}

	public static boolean remove(Context context, String key)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// The removal is committed synchronously like the saves, and the result reports whether
		// the write succeeded.
		return edit.remove(key).commit();
	}

	public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		sp.unregisterOnSharedPreferenceChangeListener(listener);
	}

	// the same operations under the names the callers use
	public static String readString(Context context, String key)
	{
		// Missing keys yield "" through getString.
		return getString(context, key);
	}

	public static boolean putString(Context context, String key, String value)
	{
		return saveString(context, key, value);
	}
}
