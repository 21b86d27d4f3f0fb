/*
 * Draws a horizontal row of 16x4 px cream dashes separated by equal gaps, with the dash at
 * activeIndex opaque and the others at half alpha. The constructor builds both textures from
 * pixmaps and sizes the actor. setStage centres the bar 15 px above the stage bottom. After
 * dispose frees the textures, draw renders nothing.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;

/**
 * 分步指示器
 */

public class StepIndicator extends Actor implements Disposable {
    Texture inactiveTexture, activeTexture;
    /**
     * activeIndex is not range-checked; a value outside 0 to segments-1 leaves every dash drawn as
     * inactive.
     */
    int segments, activeIndex;

    public StepIndicator( int segments, int activeIndex) {
        this.segments = segments;
        this.activeIndex = activeIndex;
        Pixmap inactivePixmap = new Pixmap(16, 4, Pixmap.Format.RGBA8888);
        inactivePixmap.setColor(new Color(new Color(250f / 255, 246f / 255, 236f / 255, 0.5f)));
        inactivePixmap.fillRectangle(0, 0, 16, 4);
        inactiveTexture = new Texture(inactivePixmap);
        inactivePixmap.dispose();
        Pixmap activePixmap = new Pixmap(16, 4, Pixmap.Format.RGBA8888);
        activePixmap.setColor(new Color(250f / 255, 246f / 255, 236f / 255, 1f));
        activePixmap.fillRectangle(0, 0, 16, 4);
        activeTexture = new Texture(activePixmap);
        activePixmap.dispose();

        // Width counts segments dashes plus segments-1 gaps of 16 px each: 3 segments give 5 * 16
        // = 80.
        setSize((segments * 2 - 1) * 16, 4);
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    @Override
    public void dispose() {
        if (activeTexture != null) {
            activeTexture.dispose();
            activeTexture = null;
        }
        if (inactiveTexture != null) {
            inactiveTexture.dispose();
            inactiveTexture = null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (activeTexture == null || inactiveTexture == null)
            return;
        // Dash i is drawn at x + i * 32, one texture width of dash plus one of gap.
        for (int i = 0; i < segments; i++) {
            if (i == activeIndex)
                batch.draw(activeTexture, getX() + i * 2 * activeTexture.getWidth(), getY(), activeTexture.getWidth(), activeTexture.getHeight());
            else
                batch.draw(inactiveTexture, getX() + i * 2 * inactiveTexture.getWidth(), getY(), inactiveTexture.getWidth(), inactiveTexture.getHeight());
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Uses the width set in the constructor, so the actor must be sized before it is
            // added.
            setPosition((stage.getWidth() - getWidth()) / 2, 15);
        }
    }
}
