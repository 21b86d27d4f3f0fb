package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.elrotro.mgarden.utils.asset.AssetMapLoader;
import com.esotericsoftware.spine.SkeletonData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The game's one asset loader: a libGDX {@link AssetManager} over the bundled assets (or files
 * at an absolute path), fed by single paths or by asset groups of the index
 * {@code com.elrotro.mgarden.R.R} (each nested class holds the paths of one folder as static fields).
 * The type of an asset comes from its extension.
 */
public class AssetLoader implements Disposable {

    private static AssetLoader instance;

    private final FileHandleResolver resolver;
    private final AssetManager manager;
    private final Array<String> protectedPaths = new Array<String>();

    private AssetLoader() {
        resolver = new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return AssetLoader.this.resolve(fileName);
            }
        };
        manager = new AssetManager(resolver);
        manager.setLoader(SkeletonData.class, new SkeletonDataLoader(resolver));
        manager.setLoader(ObjectMap.class, new AssetMapLoader(resolver));
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new AssetLoader();
        }
    }

    public static AssetLoader getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public static AssetLoader get() {
        return getInstance();
    }

    public static AssetLoader getAssets() {
        return getInstance();
    }

    public static AssetLoader getManager() {
        return getInstance();
    }

    public static AssetLoader instance() {
        return getInstance();
    }

    public AssetManager getAssetManager() {
        return manager;
    }

    /** The libGDX type that a path is loaded as, or null when it is no loadable asset (videos, data files). */
    public static Class<?> typeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".atlas")) return TextureAtlas.class;
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg")) return Texture.class;
        if (p.endsWith(".mp3") || p.endsWith(".ogg") || p.endsWith(".wav")) return Sound.class;
        if (p.endsWith(".fnt")) return BitmapFont.class;
        if (p.endsWith(".json") || p.endsWith(".skel")) return SkeletonData.class;
        if (p.endsWith(".plist")) return ObjectMap.class;
        return null;
    }

    // ---------------------------------------------------------------- files

    /** Bundled file, or a file at an absolute path (downloaded resources). */
    public FileHandle resolve(String path) {
        if (path.startsWith("/") || new File(path).isAbsolute()) {
            return Gdx.files.absolute(path);
        }
        return Gdx.files.internal(path);
    }

    public FileHandle getFileHandle(String path) {
        return resolve(path);
    }

    public FileHandle getFile(String path) {
        return resolve(path);
    }

    public FileHandle getMusicFile(String path) {
        return resolve(path);
    }

    public FileHandle getFilePath(String path) {
        return resolve(path);
    }

    // ---------------------------------------------------------------- single assets

    /** Queues an asset; {@link #update()} loads it in the background of the frames. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void preload(String path) {
        Class type = typeOf(path);
        if (type != null && !manager.contains(path)) {
            manager.load(path, type);
        }
    }

    public void preloadIfNeeded(String path) {
        preload(path);
    }

    public void preloadMusic(String path) {
        preload(path);
    }

    public void preloadSound(String path) {
        preload(path);
    }

    /** Loads an asset now (if not yet loaded) and returns it. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T load(String path) {
        if (typeOf(path) == null) {
            return null;
        }
        preload(path);
        if (!manager.isLoaded(path)) {
            manager.finishLoadingAsset(path);
        }
        return (T) manager.get(path);
    }

    public <T> T get(String path) {
        return load(path);
    }

    public <T> T get(String path, Class<T> type) {
        if (!manager.contains(path)) {
            manager.load(path, type);
        }
        if (!manager.isLoaded(path)) {
            manager.finishLoadingAsset(path);
        }
        return manager.get(path, type);
    }

    public <T> T getAsset(String path) {
        return load(path);
    }

    public <T> T loadAsset(String path) {
        return load(path);
    }

    public <T> T loadFile(String path) {
        return load(path);
    }

    public Sound getSound(String path) {
        return load(path);
    }

    public Sound loadSound(String path) {
        return load(path);
    }

    public Sound loadMusic(String path) {
        return load(path);
    }

    public Texture getTexture(String path) {
        return load(path);
    }

    public Texture loadTexture(String path) {
        return load(path);
    }

    public TextureAtlas getAtlas(String path) {
        return load(path);
    }

    public TextureAtlas loadAtlas(String path) {
        return load(path);
    }

    public boolean isLoaded(String path) {
        return manager.isLoaded(path);
    }

    /** True when nothing queued is left to load. */
    public boolean isLoaded() {
        return manager.getQueuedAssets() == 0 && manager.isFinished();
    }

    public synchronized void unload(String path) {
        if (manager.contains(path)) {
            manager.unload(path);
        }
    }

    public void unloadAsset(String path) {
        unload(path);
    }

    public void unloadTexture(String path) {
        unload(path);
    }

    public void unloadSound(String path) {
        unload(path);
    }

    public void unloadMusic(String path) {
        unload(path);
    }

    public void releaseAtlas(String path) {
        unload(path);
    }

    // ---------------------------------------------------------------- sounds

    /** Plays a (loaded or loadable) sound once. */
    public Sound playMusic(String path) {
        Sound sound = load(path);
        if (sound != null) {
            sound.play();
        }
        return sound;
    }

    public Sound playVoice(String path) {
        return playMusic(path);
    }

    public void stopMusic(String path) {
        if (manager.isLoaded(path)) {
            Object asset = manager.get(path);
            if (asset instanceof Sound) {
                ((Sound) asset).stop();
            }
        }
    }

    // ---------------------------------------------------------------- groups of the asset index

    /** The paths a group of the index holds: its static String fields and those of its nested groups. */
    public static Array<String> pathsOf(Class<?> group) {
        Array<String> paths = new Array<String>();
        collect(group, paths);
        return paths;
    }

    private static void collect(Class<?> group, Array<String> paths) {
        for (Field field : group.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value != null) {
                        paths.add(value.toString());
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        for (Class<?> inner : group.getDeclaredClasses()) {
            collect(inner, paths);
        }
    }

    /** True when the files of an asset are there (a skeleton needs its atlas beside it). */
    public boolean exists(String path) {
        try {
            if (!resolve(path).exists()) return false;
            if (typeOf(path) == SkeletonData.class) {
                return resolve(path.substring(0, path.lastIndexOf('.')) + ".atlas").exists();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Queues every asset of a group that is there (course packs may be absent until downloaded). */
    public void preload(Class<?> group) {
        for (String path : pathsOf(group)) {
            if (exists(path)) {
                preload(path);
            } else if (Gdx.app != null && typeOf(path) != null) {
                Gdx.app.debug("AssetLoader", "missing " + path);
            }
        }
    }

    public void register(Class<?> group) {
        preload(group);
    }

    public void preloadClass(Class<?> group) {
        preload(group);
    }

    /** Queues a group and blocks until it is loaded. */
    public synchronized void load(Class<?> group) {
        preload(group);
        manager.finishLoading();
    }

    /** Loads a group that stays for the whole run (its textures are kept by releaseUnusedTextures). */
    public void loadResources(Class<?> group) {
        load(group);
        for (String path : pathsOf(group)) {
            if (manager.contains(path) && !protectedPaths.contains(path, false)) protectedPaths.add(path);
        }
    }

    public void loadClass(Class<?> group) {
        load(group);
    }

    public void loadGroup(Class<?> group) {
        load(group);
    }

    public void loadAll(Class<?> group) {
        load(group);
    }

    public void loadAssets(Class<?> group) {
        load(group);
    }

    public void loadAssetClass(Class<?> group) {
        load(group);
    }

    public void loadClassAssets(Class<?> group) {
        load(group);
    }

    public void loadPack(Class<?> group) {
        load(group);
    }

    public void loadPackage(Class<?> group) {
        load(group);
    }

    public void require(Class<?> group) {
        load(group);
    }

    public synchronized void unload(Class<?> group) {
        for (String path : pathsOf(group)) {
            unload(path);
        }
    }

    public void unloadClass(Class<?> group) {
        unload(group);
    }

    public void unloadGroup(Class<?> group) {
        unload(group);
    }

    public void unloadAll(Class<?> group) {
        unload(group);
    }

    public void unloadAssets(Class<?> group) {
        unload(group);
    }

    public void unloadPack(Class<?> group) {
        unload(group);
    }

    public void unloadPackage(Class<?> group) {
        unload(group);
    }

    // ---------------------------------------------------------------- frame work

    /** Loads a step of the queue; true when all is loaded. */
    public boolean update() {
        try {
            return manager.update();
        } catch (RuntimeException e) {
            Gdx.app.error("AssetLoader", "load failed", e);
            return manager.isFinished();
        }
    }

    /** Blocks until every queued asset is loaded. */
    public void finishLoading() {
        manager.finishLoading();
    }

    public float getProgress() {
        return manager.getProgress();
    }

    /** Paths that {@link BaseStage#releaseUnusedTextures()} must keep. */
    public Array<String> getProtectedPaths() {
        return protectedPaths;
    }

    @Override
    public synchronized void dispose() {
        manager.dispose();
        if (instance == this) {
            instance = null;
        }
    }
}
