/*
 * Hands out the game's shared asset loader and an image actor that can be built from a drawable or
 * from a named atlas region.
 */
package com.elrotro.mgarden.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.elrotro.mgarden.utils.guide.AssetLoader;

/** Other name of the game's {@link AssetLoader}, with its image actor. */
public class Assets {

    public static AssetLoader getInstance() {
        return AssetLoader.getInstance();
    }

    public static class TextureImage extends com.elrotro.mgarden.utils.guide.TextureImage {
        public TextureImage(Drawable drawable) {
            super();
            setDrawable(drawable);
            // The actor is given the drawable's preferred width and height, so it shows at the
            // drawable's own size.
            setSize(getPrefWidth(), getPrefHeight());
        }

        public TextureImage(TextureAtlas atlas, String region) {
            super(atlas, region);
        }
    }
}
