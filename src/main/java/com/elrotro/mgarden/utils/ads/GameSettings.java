/*
 * Keeps one lazily created GameSettings that holds the persisted "isExamine" flag from the "local"
 * preferences, and reads and writes a "currentPlay" integer per class type through
 * PreferenceStore. The flag is read from storage only once, on the first getInstance call; later
 * reads return the copy in memory. setExamined updates both the copy and storage.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;

public class GameSettings {
	private static GameSettings instance;
	
	public static GameSettings getInstance() {
		if (instance == null) {
			instance = new GameSettings();
			// defaults to true on iOS
			instance.examined = Gdx.app.getPreferences("local").getBoolean("isExamine", Application.ApplicationType.iOS==Gdx.app.getType());
		}
		return instance;
	}
    
	private boolean examined;
    
    public int getCurrentPlay(ClassType classType) {
    	// A class type with no stored value yields the libGDX default of 0.
    	return PreferenceStore.getInstance().getClassPrefs(classType).getInteger("currentPlay");
    }
    
    public void setCurrentPlay(ClassType classType, int value) {
    	Preferences prefs = PreferenceStore.getInstance().getClassPrefs(classType);
    	prefs.putInteger("currentPlay", value);
    	prefs.flush();
    }
    
    public void setExamined(boolean examined) {
    	this.examined = examined;
    	Preferences prefs = Gdx.app.getPreferences("local");
    	prefs.putBoolean("isExamine", this.examined);
    	prefs.flush();
    }
    
    /** The app-store review (demo) mode. */
    public boolean isDemoMode() {
        return isExamined();
    }

    public boolean isExamined() {
    	return this.examined;
    }

}
