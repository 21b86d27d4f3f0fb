/*
 * Loads Spine SkeletonData through libGDX's AssetManager. The atlas with the same base name is
 * declared as a dependency. loadAsync parses the JSON against that atlas off the render thread,
 * and loadSync hands the result back. The parsed data passes between the two phases through an
 * instance field, so this relies on loadSync following loadAsync for the same asset.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SkeletonLoader extends AsynchronousAssetLoader {

    private SkeletonData skeletonData;
    private TextureAtlas atlas;

    public SkeletonLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    public Array<AssetDescriptor> collectDependencies(String fileName, FileHandle file, SkeletonParameters parameter) {
        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
        // Every ".json" in the path becomes ".atlas"; for example, anims/hand.json depends on
        // anims/hand.atlas.
        dependencies.add(new AssetDescriptor<TextureAtlas>(fileName.replace(".json", ".atlas"), TextureAtlas.class));
        return dependencies;
    }

    public void loadSkeleton(AssetManager manager, String fileName, FileHandle file, SkeletonParameters parameter) {

        // The atlas is available here because AssetManager finishes loading dependencies before it
        // calls loadAsync.
        atlas = manager.get(fileName.replace(".json", ".atlas"), TextureAtlas.class);
        SkeletonJson json;
        try {
            json = new SkeletonJson(atlas);
        } catch (SerializationException ex) {
            json = new SkeletonJson(atlas);
        }
        // The scale from the parameters (1 by default) multiplies the sizes and positions read
        // from the file. Without parameters, the reader keeps its own scale.
        if (parameter != null) json.setScale(parameter.scale);
        skeletonData = json.readSkeletonData(file);
    }

    public SkeletonData consumeSkeleton(AssetManager manager, String fileName, FileHandle file, SkeletonParameters parameter) {
        SkeletonData data = skeletonData;
        // Clearing the field means the loader holds no reference to the data after the hand-off.
        skeletonData = null;
        return data;
    }

    @Override
    public Array getDependencies(String fileName, FileHandle file, AssetLoaderParameters parameters) {
        return collectDependencies(fileName, file, (SkeletonParameters) parameters);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameters) {
        loadSkeleton(manager, fileName, file, (SkeletonParameters) parameters);
    }

    @Override
    public Object loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameters) {
        return consumeSkeleton(manager, fileName, file, (SkeletonParameters) parameters);
    }

    /**
     * scale is package-private, so only code in this package can change it from 1.
     */
    static public class SkeletonParameters extends AssetLoaderParameters<SkeletonData> {
        float scale = 1;
    }
}
