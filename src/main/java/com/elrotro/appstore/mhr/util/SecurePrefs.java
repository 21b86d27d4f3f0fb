/*
 * Static front for one process-wide preferences store: it is encrypted with a MasterKey-backed AES
 * key, or is a plain private preferences file if building the encrypted store throws. Each
 * accessor first calls ensureInitialized, which builds the store lazily, attaches a single
 * internal change listener and starts a background read of all entries. Every read and write then
 * runs under the SecurePrefs class lock, and writes use commit, so they reach disk before
 * returning. Callers' change listeners are kept as weak references and fed by that internal
 * listener.
 */
package com.elrotro.appstore.mhr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecurePrefs {
    /**
     * Null until the first ensureInitialized call, then assigned once and never replaced.
     */
    private static SharedPreferences prefs;
    /**
     * Guarded by the SecurePrefs class lock. Entries whose listener has been collected are pruned
     * lazily by notifyListeners and unregisterListener.
     */
    private static List<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> listeners = new LinkedList<>();

    /**
     * Thrown so that even a reflective call cannot create an instance of this static-only holder.
     */
    private SecurePrefs() {
        throw new AssertionError();
    }

    /**
     * Calling this early only moves the key and store setup off the first read or write, since
     * every accessor does the same work on demand.
     */
    public static void init(Context context) {
        ensureInitialized(context);
    }

    @SuppressWarnings("all")
    private static void ensureInitialized(Context context) {
        // The unlocked check lets calls after setup skip the lock, and the check inside the lock
        // ensures only one thread builds the store.
        if (prefs == null) {
            synchronized (SecurePrefs.class) {
                if (prefs == null) {
                    try {
                        // The file name joins the package name and "mhr" with '#', so package
                        // com.example gives "com.example#mhr". Key names use AES256-SIV, which is
                        // deterministic, so the same key always encrypts to the same stored name
                        // and lookups still work.
                        prefs = EncryptedSharedPreferences.create(
                                context,
                                String.format("%s#%s", context.getPackageName(), "mhr"),
                                new MasterKey.Builder(context)
                                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                        .build(),
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                    } catch (Exception e) {
                        // Fall back to plain preferences, in a file of their own, when encrypted storage is unavailable
                        prefs = context.getSharedPreferences(String.format("%s#%s", context.getPackageName(), "mhr_plain"), Context.MODE_PRIVATE);
                        e.printStackTrace();
                    }
                    // One internal listener relays every change to the caller-registered listeners
                    // in the weak list.
                    if (prefs != null) {
                        prefs.registerOnSharedPreferenceChangeListener((sharedPreferences, key) -> notifyListeners(sharedPreferences, key));
                    }

                    // The warm-up task calls getAll, which blocks on the class lock until this
                    // initializing thread leaves the synchronized block.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> preloadAll(context));
                }
            }
        }
    }

    /**
     * Runs under the class lock, so listener callbacks are serialized with register and unregister
     * calls. Live listeners are called in registration order, and collected ones are removed as
     * they are met.
     */
    private static void notifyListeners(SharedPreferences sharedPreferences, String key) {
        synchronized (SecurePrefs.class) {
            for (Iterator<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                WeakReference<SharedPreferences.OnSharedPreferenceChangeListener> weakReference = iterator.next();
                SharedPreferences.OnSharedPreferenceChangeListener listener = weakReference.get();
                if (listener == null) {
                    iterator.remove();
                } else {
                    listener.onSharedPreferenceChanged(sharedPreferences, key);
                }
            }
        }
    }

    private static void preloadAll(Context context) {
        getAll(context);
    }

    /**
     * Returns def when the key is absent.
     */
    public static String getString(Context context, String key, String def) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            return prefs.getString(key, def);
        }
    }

    public static String getStringOrEmpty(Context context, String key) {
        return getString(context, key, "");
    }

    /**
     * commit writes synchronously and reports whether the write succeeded. This is the only
     * single-value setter that returns that result.
     */
    public static boolean putString(Context context, String key, String val) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            return prefs.edit().putString(key, val).commit();
        }
    }

    /**
     * Arguments alternate key and value: putStrings(ctx, "a", "1", "b", "2") stores a=1 and b=2 in
     * one commit. Zero arguments or an odd count writes nothing and gives no signal.
     */
    public static void putStrings(Context context, String... keyValues) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            SharedPreferences.Editor editor = prefs.edit();
            if (keyValues.length > 0 && keyValues.length % 2 == 0) {
                for (int i = 0; i < keyValues.length; i += 2) {
                    editor.putString(keyValues[i], keyValues[i + 1]);
                }
                editor.commit();
            }
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            return prefs.getBoolean(key, def);
        }
    }

    public static boolean getBooleanOrFalse(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void putBoolean(Context context, String key, boolean val) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            prefs.edit().putBoolean(key, val).commit();
        }
    }

    public static float getFloat(Context context, String key, float def) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            return prefs.getFloat(key, def);
        }
    }

    public static float getFloatOrZero(Context context, String key) {
        return getFloat(context, key, 0.0f);
    }

    public static void putFloat(Context context, String key, float val) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            prefs.edit().putFloat(key, val).commit();
        }
    }

    public static int getInt(Context context, String key, int def) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            return prefs.getInt(key, def);
        }
    }

    public static int getIntOrZero(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static void putInt(Context context, String key, int val) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            prefs.edit().putInt(key, val).commit();
        }
    }

    public static long getLong(Context context, String key, long def) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            return prefs.getLong(key, def);
        }
    }

    public static long getLongOrZero(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static void putLong(Context context, String key, long val) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            prefs.edit().putLong(key, val).commit();
        }
    }

    /**
     * Returns the store's own map of all entries. preloadAll also calls this to load the store in
     * the background.
     */
    public static Map<String, ?> getAll(Context context) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            return prefs.getAll();
        }
    }

    public static Set<String> getStringSet(Context context, String key) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            // A fresh empty set is made on each call, so a missing key gives an empty set rather
            // than null.
            Set<String> def = new HashSet<>();
            return prefs.getStringSet(key, def);
        }
    }

    public static void putStringSet(Context context, String key, Set<String> val) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            prefs.edit().putStringSet(key, val).commit();
        }
    }

    /**
     * Removing an absent key still commits and has no other effect.
     */
    public static void remove(Context context, String key) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            prefs.edit().remove(key).commit();
        }
    }

    /**
     * Held only weakly, so the caller must keep its own strong reference or the listener may be
     * collected and stop receiving changes. Duplicates are not checked, so registering the same
     * listener twice delivers each change twice.
     */
    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes every entry equal to listener, including duplicates, and prunes collected entries
     * along the way. A null listener is ignored. This method does not initialize the store.
     */
    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (listener != null) {
            synchronized (SecurePrefs.class) {
                for (Iterator<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                    WeakReference<SharedPreferences.OnSharedPreferenceChangeListener> weakRef = iterator.next();
                    SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = weakRef.get();
                    if (onSharedPreferenceChangeListener == null || onSharedPreferenceChangeListener.equals(listener)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public static boolean contains(Context context, String key) {
        ensureInitialized(context);
        synchronized (SecurePrefs.class) {
            // A null or empty key returns false without querying the store.
            return !TextUtils.isEmpty(key) && prefs.contains(key);
        }
    }
}
