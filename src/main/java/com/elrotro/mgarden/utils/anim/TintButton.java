/*
 * Image actor that darkens while pressed. touchDown sets red, green and blue to 0.8, and touchUp
 * sets them back to 1, leaving alpha unchanged. Each of the three constructors adds the same
 * listener after building the image.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class TintButton extends ImageActor {
    public TintButton() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Changes the actor's colour object in place. Any earlier RGB tint is lost,
                // because touchUp restores pure white.
                TintButton.this.getColor().r = 0.8f;
                TintButton.this.getColor().g = 0.8f;
                TintButton.this.getColor().b = 0.8f;
                // Returning true claims the touch, so touchUp is delivered to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Runs on release whether or not the pointer is still over the button.
                TintButton.this.getColor().r = 1;
                TintButton.this.getColor().g = 1;
                TintButton.this.getColor().b = 1;
            }
        });
    }

    /**
     * Same press tint as the no-argument constructor, on an image built from the given region.
     */
    public TintButton(TextureRegion region) {
        super(region);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                TintButton.this.getColor().r = 0.8f;
                TintButton.this.getColor().g = 0.8f;
                TintButton.this.getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                TintButton.this.getColor().r = 1;
                TintButton.this.getColor().g = 1;
                TintButton.this.getColor().b = 1;
            }
        });
    }


    /**
     * Same press tint again, on an image built from the named file.
     */
    public TintButton(String fileName) {
        super(fileName);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                TintButton.this.getColor().r = 0.8f;
                TintButton.this.getColor().g = 0.8f;
                TintButton.this.getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                TintButton.this.getColor().r = 1;
                TintButton.this.getColor().g = 1;
                TintButton.this.getColor().b = 1;
            }
        });
    }
}
