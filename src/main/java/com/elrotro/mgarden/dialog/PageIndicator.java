/*
 * Draws a horizontal row of count bars, one per page, with the bar at activeIndex fully opaque and
 * the rest at half alpha in the same light colour. Both bar images are generated textures, and
 * bars are spaced one bar width apart. When added to a stage, the row is centered horizontally 15
 * units above the bottom, and dispose frees both textures.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;

public class PageIndicator extends Actor implements Disposable {
    int count;
    int activeIndex;
    Texture normalTexture;
    Texture activeTexture;

    public PageIndicator(int count, int activeIndex) {
        this.count = count;
        this.activeIndex = activeIndex;
        Pixmap normal = new Pixmap(16, 4, Pixmap.Format.RGBA8888);
        // mul scales only alpha by half, so inactive bars keep the same colour but are half
        // transparent.
        normal.setColor(new Color(new Color(0xfaf6ecff)).mul(1, 1, 1, 0.5f));
        normal.fillRectangle(0, 0, 16, 4);
        normalTexture = new Texture(normal);
        normal.dispose();

        Pixmap active = new Pixmap(16, 4, Pixmap.Format.RGBA8888);
        active.setColor(new Color(0xfaf6ecff));
        active.fillRectangle(0, 0, 16, 4);
        activeTexture = new Texture(active);
        active.dispose();

        // count bars plus count - 1 equal gaps: with count 3 the width is 16*2*3 - 16 = 80, with
        // bars at x 0, 32 and 64.
        setSize(16 * 2 * count - 16, 4);
    }

    public PageIndicator(int count, int activeIndex, int width, int height) {
        this.count = count;
        this.activeIndex = activeIndex;
        Pixmap normal = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        normal.setColor(new Color(new Color(0xfaf6ecff)).mul(1, 1, 1, 0.5f));
        normal.fillRectangle(0, 0, width, height);
        normalTexture = new Texture(normal);
        normal.dispose();

        Pixmap active = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        active.setColor(new Color(0xfaf6ecff));
        active.fillRectangle(0, 0, width, height);
        activeTexture = new Texture(active);
        active.dispose();

        setSize(width * 2 * count - width, height);
    }

    /**
     * Changes only how many bars are drawn; the width set in the constructor, which setStage uses
     * for centering, is not recomputed.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setPosition((stage.getWidth() - getWidth()) / 2, 15);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (activeTexture != null && normalTexture != null) {
            // Bar i sits at i * 2 * textureWidth, so an activeIndex outside 0..count-1 leaves
            // every bar inactive.
            for (int i = 0; i < count; i++) {
                if (i == activeIndex) {
                    batch.draw(activeTexture, getX() + i * 2 * activeTexture.getWidth(), getY(), activeTexture.getWidth(), activeTexture.getHeight());
                } else {
                    batch.draw(normalTexture, getX() + i * 2 * normalTexture.getWidth(), getY(), normalTexture.getWidth(), normalTexture.getHeight());
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Nulling the fields makes draw skip all drawing afterwards and makes a second dispose do
        // nothing.
        if (activeTexture != null) {
            activeTexture.dispose();
            activeTexture = null;
        }
        if (normalTexture != null) {
            normalTexture.dispose();
            normalTexture = null;
        }
    }
}
