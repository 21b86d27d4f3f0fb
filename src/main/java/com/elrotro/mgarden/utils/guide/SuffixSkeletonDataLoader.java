/*
 * Loads Spine skeleton data through libGDX's AssetManager, choosing the JSON or binary reader by
 * the file suffix. getDependencies declares the sibling atlas, so the manager loads it first.
 * loadAsync then parses the skeleton against that atlas into a field, and loadSync hands the
 * result over and clears the field. The instance fields carry state between these phases. A file
 * ending in neither suffix gets no dependency, and null is returned.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SerializationException;

import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SuffixSkeletonDataLoader extends AsynchronousAssetLoader {

    public static class SuffixSkeletonLoaderParameters extends AssetLoaderParameters<SkeletonData> {
        /**
         * Passed to the reader's setScale when parameters are given; defaults to 1.
         */
        float scale = 1.0f;

        public SuffixSkeletonLoaderParameters() {
        }

        public SuffixSkeletonLoaderParameters(float scale) {
            this.scale = scale;
        }
    }

    /**
     * The two fields hold results between the loadAsync and loadSync phases of a load.
     */
    private TextureAtlas atlas;
    private SkeletonData skeletonData;

    public SuffixSkeletonDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array getDependencies(String fileName, FileHandle file, AssetLoaderParameters parameter) {
        // The parameter may be null; the callees accept that.
        return collectDependencies(fileName, file, (SuffixSkeletonLoaderParameters) parameter);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {
        loadSkeletonData(manager, fileName, file, (SuffixSkeletonLoaderParameters) parameter);
    }

    @Override
    public Object loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {
        return takeSkeletonData(manager, fileName, file, (SuffixSkeletonLoaderParameters) parameter);
    }

    public void loadSkeletonData(AssetManager manager, String fileName, FileHandle file, SuffixSkeletonLoaderParameters parameter) {
        if (fileName.endsWith(".json")) {
            // The atlas path must equal the one declared in collectDependencies, e.g.
            // "hero/hero.json" to "hero/hero.atlas", or manager.get will not find the loaded
            // atlas.
            atlas = manager.get(fileName.replace(".json", ".atlas"), TextureAtlas.class);

            SkeletonJson json = null;

            try {
                json = new SkeletonJson(atlas);
            } catch (SerializationException e) {
                json = new SkeletonJson(atlas);
            }

            // Without parameters, the reader keeps its own default scale.
            if (parameter != null) json.setScale(parameter.scale);

            skeletonData = json.readSkeletonData(file);
        } else if (fileName.endsWith(".skel")) {
            // Same derivation as the JSON branch: "hero/hero.skel" maps to "hero/hero.atlas".
            atlas = manager.get(fileName.replace(".skel", ".atlas"), TextureAtlas.class);

            SkeletonBinary binary = null;
            try {
                binary = new SkeletonBinary(atlas);
            } catch (SerializationException e) {
                binary = new SkeletonBinary(atlas);
            }

            if (parameter != null) binary.setScale(parameter.scale);

            skeletonData = binary.readSkeletonData(file);
        }
    }

    public SkeletonData takeSkeletonData(AssetManager manager, String fileName, FileHandle file, SuffixSkeletonLoaderParameters parameter) {
        SkeletonData data = skeletonData;
        // Clearing the field stops the loader from keeping a reference to data it has already
        // handed over.
        skeletonData = null;
        return data;
    }

    public Array<AssetDescriptor> collectDependencies(String fileName, FileHandle file, SuffixSkeletonLoaderParameters parameter) {
        // Stays empty for suffixes other than .json and .skel, so those files load with no atlas.
        Array<AssetDescriptor> array = new Array();

        if (fileName.endsWith(".json")) {
            array.add(new AssetDescriptor<>(fileName.replace(".json", ".atlas"), TextureAtlas.class));
        } else if (fileName.endsWith(".skel")) {
            array.add(new AssetDescriptor<>(fileName.replace(".skel", ".atlas"), TextureAtlas.class));
        }

        return array;
    }
}
