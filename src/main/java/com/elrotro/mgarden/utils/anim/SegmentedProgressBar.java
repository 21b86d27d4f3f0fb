/*
 * A scene2d actor that draws three background segments side by side with 5-pixel gaps, then
 * overlays the fill texture so that each third of progress fills one segment from left to right.
 * setProgress stores the value that draw reads on each frame.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

/**
 * Segmented progress bar
 */
public class SegmentedProgressBar extends Actor implements Disposable {

    Texture background;
    Texture fill;
    private float progress;

    public SegmentedProgressBar(Texture background, Texture fill) {
        this.background = background;
        this.fill = fill;

        // The width is three background widths plus two 5-pixel gaps, so a 40-pixel texture gives
        // 130.
        this.setSize(background.getWidth() * 3 + 5 * 2, background.getHeight());
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void dispose() {
        // Removes the actor from its parent so it is no longer drawn; the textures are not
        // touched.
        this.remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.draw(background, getX(), getY());
        batch.draw(background, getX() + background.getWidth() + 5, getY());
        batch.draw(background, getX() + background.getWidth() * 2 + 5 + 5, getY());

        if (progress >= 1) {
            batch.draw(fill, getX(), getY());
            batch.draw(fill, getX() + fill.getWidth() + 5, getY());
            batch.draw(fill, getX() + fill.getWidth() * 2 + 5 + 5, getY());
        } else if (progress >= 2f / 3) {
            batch.draw(fill, getX(), getY());
            batch.draw(fill, getX() + fill.getWidth() + 5,  getY());
            // Only the third segment is cropped. Progress 0.8 with a 30-pixel fill gives (0.8 -
            // 2/3) * 3 = 0.4, so 12 pixels are drawn.
            batch.draw(fill, getX() + fill.getWidth() * 2 + 5 + 5, getY(),
                    0, 0,
                    (int)(fill.getWidth() * ((progress - 2f / 3) * 3)),
                    fill.getHeight());
        } else if (progress >= 1f / 3) {
            batch.draw(fill, getX(), getY());
            batch.draw(fill, getX() + fill.getWidth() + 5, getY(), 0, 0,
                    (int) (fill.getWidth() * ((progress - 1f / 3) * 3)),
                    fill.getHeight());
        } else {
            // Below one third, only the first segment is partly drawn. Progress 0.1 with a
            // 30-pixel fill gives 9 pixels.
            batch.draw(fill, getX(), getY(),
                    0, 0,
                    (int)(fill.getWidth() * (progress * 3)),
                    fill.getHeight());
        }
    }
}
