/*
 * Gives an image actor whose constructors pass their arguments unchanged to TextureImage. It adds
 * no state or behaviour of its own beyond the static colour helper.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.elrotro.mgarden.utils.guide.TextureImage;

/** The older version's name of {@link TextureImage}: an Image made from an asset path, region, texture or drawable. */
public class ImageActor extends TextureImage {
    public ImageActor(String asset) {
        super(asset);
    }

    public ImageActor(String asset, Texture.TextureFilter filter) {
        super(asset, filter);
    }

    public ImageActor(TextureRegion region) {
        super(region);
    }

    public ImageActor(TextureAtlas atlas, String region) {
        super(atlas, region);
    }

    public ImageActor(TextureAtlas atlas, String region, int index) {
        super(atlas, region, index);
    }

    public ImageActor(Texture texture) {
        super(texture);
    }

    /**
     * Starts with no drawable, through TextureImage's no-argument constructor.
     */
    public ImageActor() {
    }

    public ImageActor(Color color, int width, int height) {
        super(color, width, height);
    }

    public ImageActor(int width, int height) {
        super(width, height);
    }

    public ImageActor(Drawable drawable) {
        super(drawable);
    }

    /** A drawable of one solid colour, the given size. */
    public static Drawable createSolidRegion(Color color, int width, int height) {
        // Passes the same colour and size to the inherited createColorDrawable.
        return createColorDrawable(color, width, height);
    }
}
