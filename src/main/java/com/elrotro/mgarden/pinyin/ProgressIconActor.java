/*
 * Draws an icon as a background region with a tinted fill region centered over it, cropped
 * horizontally to a progress fraction. The constructor computes the centering offsets and sizes
 * the actor to the background, and draw uses them each frame; progress starts at zero, so no fill
 * width shows until setProgress is called.
 */
package com.elrotro.mgarden.pinyin;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ProgressIconActor extends Actor {

    /**
     * Static, so it is shared by every instance.
     */
    static Color tint = new Color(0xf19b13ff);

    float progress;
    TextureRegion fill;
    TextureRegion background;
    float fillOffsetX;
    float fillOffsetY;

    public ProgressIconActor(TextureRegion background, TextureRegion fill) {
        this.background = background;
        this.fill = fill;

        // Integer division halves the size difference: background 40 wide and fill 31 gives 4,
        // dropping the half pixel.
        fillOffsetX = (background.getRegionWidth() - fill.getRegionWidth()) / 2;
        fillOffsetY = (background.getRegionHeight() - fill.getRegionHeight()) / 2;

        setSize(background.getRegionWidth(), background.getRegionHeight());
    }

    /***
     *
     * @param progress fraction of the fill width to draw
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // draw background first
        batch.draw(background, getX(), getY());

        // then draw fill part, by progress
        batch.setColor(tint);
        Texture texture = fill.getTexture();
        // The source rectangle starts at the region's left edge, so the fill grows rightward;
        // width truncates, e.g. 31 at progress 0.5 draws 15 pixels.
        batch.draw(texture, fillOffsetX + getX(), fillOffsetY + getY(), fill.getRegionX(), fill.getRegionY(), (int) (fill.getRegionWidth() * progress), fill.getRegionHeight());
        // Resets the batch color so later draws are not tinted.
        batch.setColor(Color.WHITE);
    }

}
