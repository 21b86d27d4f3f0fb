/*
 * Draws a background region with a tinted overlay region centred on it, cropping the overlay from
 * the left to a fraction of its width so the pair works as a fill bar. The owner sets progress
 * between frames, and draw reads it each frame.
 */
package com.elrotro.mgarden.pinyin;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class LayeredImage extends Actor {
    TextureRegion background;
    TextureRegion overlay;
    /**
     * Starts as one Color instance shared by every LayeredImage, so changing that object's fields
     * would recolour all of them; setTint swaps the reference instead.
     */
    Color tint = defaultTint;
    float overlayX;
    float overlayY;
    /**
     * Fraction of the overlay's width to draw, with no clamping: 0.5 on a 200-pixel overlay draws
     * 100 pixels, and 0 draws nothing.
     */
    float progress;
    static Color defaultTint = new Color(0xf19b13ff);

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public LayeredImage(TextureRegion background, TextureRegion overlay) {
        this.background = background;
        this.overlay = overlay;
        // The region sizes are ints, so the halving truncates before the value becomes a float,
        // e.g. (101 - 50) / 2 gives 25.
        this.overlayX = (background.getRegionWidth() - overlay.getRegionWidth()) / 2;
        this.overlayY = (background.getRegionHeight() - overlay.getRegionHeight()) / 2;
        setSize(background.getRegionWidth(), background.getRegionHeight());
    }
    public void setTint(Color tint){
        this.tint=tint;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(background, getX(), getY());
        // The tint applies only to the overlay, and the batch colour is set back to white
        // afterwards so later draws are untinted.
        batch.setColor(this.tint);
        // the overlay is drawn only up to the current progress fraction of its width
        batch.draw(overlay.getTexture(), getX() + overlayX, getY() + overlayY, overlay.getRegionX(), overlay.getRegionY(), (int)(overlay.getRegionWidth() * progress), overlay.getRegionHeight());
        batch.setColor(Color.WHITE);
    }
}
