/*
 * An AssetManager loader that turns a file into an ObjectMap<String, Object> using
 * ParseUtils.loadMap. The manager first asks getDependencies, which reports none, then calls
 * loadAsync, which parses into the data field. Finally loadSync returns that field. Because the
 * result passes between phases through one instance field, loadSync returns whatever the most
 * recent loadAsync stored.
 */
package com.elrotro.mgarden.utils.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class ObjectMapLoader extends AsynchronousAssetLoader<ObjectMap<String, Object>, ObjectMapLoader.ObjectMapParameters> {
    /**
     * Holds the parsed map between loadAsync and loadSync.
     */
    ObjectMap<String, Object> data;

    public ObjectMapLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    public Array<AssetDescriptor> resolveDependencies(String fileName, FileHandle fileHandle, ObjectMapParameters parameter) {
        // A null array tells AssetManager this asset has no dependencies.
        return null;
    }

    public void parseData(AssetManager manager, String fileName, FileHandle file, ObjectMapParameters parameter) {
        data = com.elrotro.mgarden.utils.asset.ParseUtils.loadMap(file);
    }

    public ObjectMap<String, Object> getData(AssetManager manager, String fileName, FileHandle file, ObjectMapParameters parameter) {
        return data;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ObjectMapParameters parameter) {
        return resolveDependencies(fileName, file, parameter);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, ObjectMapParameters parameter) {
        parseData(manager, fileName, file, parameter);
    }

    @Override
    public ObjectMap<String, Object> loadSync(AssetManager manager, String fileName, FileHandle file, ObjectMapParameters parameter) {
        return getData(manager, fileName, file, parameter);
    }

    /**
     * This adds no options of its own and only fills the loader's generic parameter type.
     */
    public static class ObjectMapParameters extends AssetLoaderParameters<ObjectMap<String, Object>> {

    }
}
