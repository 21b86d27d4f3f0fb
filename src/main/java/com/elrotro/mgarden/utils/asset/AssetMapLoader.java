/*
 * Loads a file into a string-keyed map for libGDX's AssetManager. The manager asks for
 * dependencies, then calls loadAsync off the render thread, which parses the file through
 * ParseUtils and stores the map in the data field. It then calls loadSync, which returns that
 * stored map, so each load's async step must run before its sync step.
 */
package com.elrotro.mgarden.utils.asset;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class AssetMapLoader extends AsynchronousAssetLoader {
    /**
     * Holds the map parsed by loadDataAsync until loadSync hands it to the manager; the next load
     * overwrites it.
     */
    ObjectMap<String, Object> data;

    public AssetMapLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array getDependencies(String fileName, FileHandle file, AssetLoaderParameters parameters) {
        return resolveDependencies(fileName, file, (MapLoaderParameters) parameters);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameters) {
        loadDataAsync(manager, fileName, file, (MapLoaderParameters) parameters);
    }

    @Override
    public Object loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameters) {
        return getData(manager, fileName, file, (MapLoaderParameters) parameters);
    }


    public void loadDataAsync(AssetManager manager, String fileName, FileHandle file, MapLoaderParameters params) {
        data = ParseUtils.loadMap(file);
    }

    public ObjectMap<String, Object> getData(AssetManager manager, String fileName, FileHandle file, MapLoaderParameters params) {
        return data;
    }

    /**
     * Returning null tells AssetManager there is nothing to load first.
     */
    public Array<AssetDescriptor> resolveDependencies(String fileName, FileHandle file, MapLoaderParameters params) {
        return null;
    }

    /**
     * Carries no options; the casts in the overridden methods need parameters of this type or
     * null.
     */
    public static class MapLoaderParameters extends AssetLoaderParameters<ObjectMap> {

    }
}
