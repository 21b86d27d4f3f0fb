/*
 * Holds app-wide flags in a lazily created singleton and persists most of them to LibGDX
 * preferences. On first access, examine, serverExamine and playBg are read from the local store,
 * and their setters write the new value back and flush at once. The loading and ready flags are
 * kept only in memory. A per-class "currentPlay" index lives in class-specific preferences, and
 * the static logout clears the stored credentials.
 */
package com.elrotro.mgarden.utils.ad;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.netutils.UserInfo;

public class AppSettings {
    private static AppSettings instance;

    private boolean loading;
    private boolean ready;
    private boolean serverExamine;
    private boolean examine;
    private boolean playBg;

    /**
     * Gdx.app must already exist when this is first called, because the stored flags are read
     * during creation.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
            // When the key was never written, the default is true on iOS and false elsewhere; the
            // next line uses the same rule.
            instance.examine = Gdx.app.getPreferences(PreferenceStore.LOCAL_SP).getBoolean(PreferenceStore.SP_KEY_IS_EXAMINE, Gdx.app.getType() == Application.ApplicationType.iOS);
            instance.serverExamine = Gdx.app.getPreferences(PreferenceStore.LOCAL_SP).getBoolean(PreferenceStore.SP_KEY_IS_SERVER_EXAMINE, Gdx.app.getType() == Application.ApplicationType.iOS);
            instance.playBg = Gdx.app.getPreferences(PreferenceStore.LOCAL_SP).getBoolean(PreferenceStore.SP_KEY_IS_PLAY_BG, true);
            instance.loading = false;
        }
        return instance;
    }

    public int getCurrentPlay(ClassCache.ClassType classType) {
        // LibGDX returns 0 for a missing key, so a class that was never played reports index 0.
        return PreferenceStore.getInstance().getClassPreferences(classType).getInteger("currentPlay");

    }

    public void setCurrentPlay(ClassCache.ClassType classType, int idx) {
        Preferences pref = PreferenceStore.getInstance().getClassPreferences(classType);
        pref.putInteger("currentPlay", idx);
        // The flush makes the index survive a restart; without it the value could stay only in
        // memory.
        pref.flush();

    }

    public boolean getServerExamine() {
        return this.serverExamine;
    }

    public void setServerExamine(boolean examine) {
        this.serverExamine = examine;
        Preferences p = Gdx.app.getPreferences(PreferenceStore.LOCAL_SP);
        p.putBoolean(PreferenceStore.SP_KEY_IS_SERVER_EXAMINE, examine);
        p.flush();
    }

    public boolean isExamineMode() {
        // A stored true still gives false on any platform other than iOS.
        return Gdx.app.getType() == Application.ApplicationType.iOS && this.examine;
    }

    public void setExamine(boolean examine) {
        this.examine = examine;
        Preferences p = Gdx.app.getPreferences(PreferenceStore.LOCAL_SP);
        p.putBoolean(PreferenceStore.SP_KEY_IS_EXAMINE, examine);
        p.flush();
    }

    public boolean getPlayBg() {
        return this.playBg;
    }

    public void setPlayBg(boolean isPlayBg) {
        this.playBg = isPlayBg;
        Preferences p = Gdx.app.getPreferences(PreferenceStore.LOCAL_SP);
        p.putBoolean(PreferenceStore.SP_KEY_IS_PLAY_BG, isPlayBg);
        p.flush();
    }

    public boolean getLoading(){
        return this.loading;
    }

    public void setLoading(boolean loading){
        // This value is not persisted and is set back to false each time the singleton is created.
        this.loading = loading;
    }

    public boolean getReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Because logout is static, it works without getInstance; the null check covers the case where
     * no user is loaded.
     */
    public static void logout() {
        if (UserInfo.get() != null) {
            UserInfo.get().setToken(null);
        }
        Preferences preferences = PreferenceStore.getUserPreferences();
        // Both token and password are removed, so nothing remains stored to sign in again
        // automatically.
        preferences.remove(PreferenceStore.SP_KEY_TOKEN);
        preferences.remove(PreferenceStore.SP_KEY_PASSWORD);
        preferences.flush();
    }

}
