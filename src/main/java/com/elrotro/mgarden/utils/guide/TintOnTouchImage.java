/*
 * Adds a press tint to TextureImage. Each of the eight constructors passes its arguments to the
 * matching TextureImage constructor and then attaches the same listener: touch down sets red,
 * green and blue to 0.8, and touch up sets them back to 1, leaving alpha alone. Any change to this
 * behaviour has to be repeated in every constructor.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Tints the image on touch
 */
public class TintOnTouchImage extends TextureImage {
    public TintOnTouchImage(String asset) {
        super(asset);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                // Returning true is what lets this listener receive the matching touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Restores full white rather than the earlier color, so a tint set on the image
                // before the press is lost on release.
                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    public TintOnTouchImage(String asset, Texture.TextureFilter filter) {
        super(asset, filter);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    public TintOnTouchImage(TextureRegion region) {
        super(region);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }
    public TintOnTouchImage(TextureAtlas atlas, String region) {
        super(atlas, region);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    public TintOnTouchImage(Texture texture) {
        super(texture);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    /**
     * Even the no-argument form gets the listener, so an image whose content is set later still
     * tints.
     */
    public TintOnTouchImage() {
        super();
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    public TintOnTouchImage(int w, int h) {
        super(w, h);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    public TintOnTouchImage(Drawable d) {
        super(d);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }
}
