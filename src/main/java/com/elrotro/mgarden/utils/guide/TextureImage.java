/*
 * An Image actor built from an AssetLoader texture, an atlas region, a texture, a drawable or a
 * generated solid colour. Replacing the drawable through the setters gives texture-region
 * drawables linear filtering and resizes the actor to the drawable's preferred size. dispose frees
 * only an unmanaged texture behind a texture-region or nine-patch drawable. Position setters
 * truncate coordinates to whole numbers.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

public class TextureImage extends Image implements Disposable {
    public TextureImage(String asset) {
        super((Texture) AssetLoader.getInstance().get(asset));
    }

    /**
     * Starts with no drawable; setTextureWithFilter then supplies the drawable and the size.
     */
    public TextureImage(String asset, Texture.TextureFilter filter) {
        setTextureWithFilter(asset, filter);
    }

    public TextureImage(TextureRegion region) {
        super(region);
    }

    public TextureImage(TextureAtlas atlas, String region) {
        super(atlas.findRegion(region));
    }

    public TextureImage(TextureAtlas atlas, String region, int index) {
        super(atlas.findRegion(region, index));
    }

    public TextureImage(Texture texture) {
        super(texture);
    }

    /**
     * Has no drawable until setDrawable or setRegion is called.
     */
    public TextureImage() {

    }

    public TextureImage(Color color, int width, int height) {
        super(createColorDrawable(color, width, height));
    }

    public TextureImage(int width, int height) {
        super(createColorDrawable(Color.WHITE, width, height));
    }

    /**
     * Fills a width by height RGBA8888 pixmap with the colour and uploads it into a new texture.
     * The pixmap is disposed once uploaded, and the texture stays with the returned drawable.
     */
    public final static Drawable createColorDrawable(Color color, int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return new TextureRegionDrawable(new TextureRegion(texture));
    }

    public TextureImage(Drawable drawable) {
        super(drawable);
    }

    public void setTextureAsset(String asset) {
        Texture texture = (Texture) AssetLoader.getInstance().get(asset);
        // Linear filtering is fixed here; setTextureWithFilter lets the caller choose the filter.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Calls Image's setDrawable directly, skipping this class's override.
        super.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        setSize(getPrefWidth(), getPrefHeight());
    }

    /**
     * Image's constructors call setDrawable, so this override also runs during construction. The
     * filter is set on the underlying texture itself, so every other user of that texture gets
     * linear filtering too.
     */
    public void setDrawable(Drawable drawable) {
        if (drawable instanceof TextureRegionDrawable) {
            ((TextureRegionDrawable) drawable).getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        super.setDrawable(drawable);
        setSize(getPrefWidth(), getPrefHeight());
    }

    public void setRegion(TextureRegion region) {
        setDrawable(new TextureRegionDrawable(region));
        setSize(getPrefWidth(), getPrefHeight());
    }

    public void setTextureWithFilter(String asset, Texture.TextureFilter filter) {
        Texture texture = (Texture) AssetLoader.getInstance().get(asset);
        texture.setFilter(filter, filter);
        super.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        setSize(getPrefWidth(), getPrefHeight());
    }

    /**
     * Textures that report isManaged() are left alone, and drawables other than these two types
     * are ignored.
     */
    protected void disposeTextures() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (drawable instanceof TextureRegionDrawable) {
                TextureRegion textureRegion = ((TextureRegionDrawable) drawable).getRegion();
                if (textureRegion != null) {
                    Texture texture = textureRegion.getTexture();
                    if (texture != null && !texture.isManaged()) texture.dispose();
                }
            } else if (drawable instanceof NinePatchDrawable) {
                NinePatch ninePatch = ((NinePatchDrawable) drawable).getPatch();
                if (ninePatch != null) {
                    Texture texture = ninePatch.getTexture();
                    if (texture != null && !texture.isManaged()) texture.dispose();
                }
            }
        }
    }

    public void dispose() {
        disposeTextures();
    }

    public void setPosition(float x, float y) {
        // The casts truncate toward zero, so 12.7 becomes 12 and -3.6 becomes -3; setX and setY
        // below do the same.
        super.setPosition((int) x, (int) y);
    }

    public void setX(float x) {
        super.setX((int) x);
    }

    public void setY(float y) {
        super.setY((int) y);
    }
}
