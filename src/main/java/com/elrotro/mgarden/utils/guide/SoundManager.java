/*
 * Keeps Sound objects fetched from the AssetLoader under string keys, each with its own volume,
 * and plays, loops, pauses, resumes or stops them by key. The two maps are filled together in
 * addSound and cleared together in release. The load, loadSound, preload and registerSound methods
 * all register at volume 1, and play delegates to playSound.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;

public class SoundManager {

    private HashMap<String, Sound> sounds = new HashMap<String, Sound>();
    private HashMap<String, Float> volumes = new HashMap<String, Float>();

    public void addSound(String key, String filename, float volume) {
        sounds.put(key, (Sound) AssetLoader.getInstance().get(filename));
        volumes.put(key, volume);
    }

    public void addSound(String key, String filename) {
        addSound(key, filename, 1);
    }

    public long playSound(String key) {
        // A null or unregistered key plays nothing and returns 0 instead of an instance id.
        if (key == null || !sounds.containsKey(key)) return 0;
        // The no-argument pause pauses every playing instance of this sound, so earlier instances
        // are left paused rather than overlapping the new one.
        sounds.get(key).pause();
        // The returned id names this playback instance and is what pauseSound and resumeSound
        // expect.
        return sounds.get(key).play(volumes.get(key));
    }

    public long loopSound(String key) {
        return sounds.get(key).loop(volumes.get(key));
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, Sound> getSounds() {
        return sounds;
    }

    public void pauseSound(String key, long id) {
        sounds.get(key).pause(id);
    }

    public void pauseAll() {
        for(Sound sound : sounds.values()) {
            try {
                sound.pause();
            }catch (Exception e) {

            }
        }
    }

    public void resumeSound(String key, long id) {
        sounds.get(key).resume(id);
    }

    public void stopSound(String key) {
        sounds.get(key).stop();
    }

    public void stopAll() {
        for (Sound sound : sounds.values()) {
            sound.stop();
        }
    }

    public void load(String key, String filename) {
        addSound(key, filename);
    }

    public void loadSound(String key, String filename) {
        addSound(key, filename);
    }

    public void preload(String key, String filename) {
        addSound(key, filename);
    }

    public void registerSound(String key, String filename) {
        addSound(key, filename);
    }

    public long play(String key) {
        return playSound(key);
    }

    /** Stops the sounds and forgets them (the assets stay with the AssetLoader). */
    public void release() {
        stopAll();
        sounds.clear();
        volumes.clear();
    }
}
