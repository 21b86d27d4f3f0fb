/*
 * Draws a texture as a horizontal strip near the top of the stage that scrolls left by half a unit
 * on each act() call, tiling three copies side by side.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

public class ScrollingBanner extends com.badlogic.gdx.scenes.scene2d.Actor implements Disposable {
    /**
     * Grows more negative without bound; draw() reduces it modulo the texture width.
     */
    float offset = 0;
    private Texture texture;

    public ScrollingBanner(Texture texture) {
        super();
        this.texture = texture;
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    @Override
    protected void setStage(com.badlogic.gdx.scenes.scene2d.Stage stage) {
        super.setStage(stage);
        if(stage != null){
            setSize(stage.getWidth(), texture.getHeight());
            setY(stage.getHeight() - getHeight() - 40);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The step ignores delta, so the strip moves 0.5 per frame.
        offset -= 0.5f;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // Java's % keeps the sign, so offset % width falls in (-width, 0]. With width 400 and
        // offset -450 the copies start at -50, 350 and 750.
        batch.draw(texture, offset % texture.getWidth(), getY(), texture.getWidth(), getHeight());
        batch.draw(texture, texture.getWidth() + offset % texture.getWidth(), getY(), texture.getWidth(), getHeight());
        batch.draw(texture, texture.getWidth() * 2 + offset % texture.getWidth(), getY(), texture.getWidth(), getHeight());
    }

    @Override
    public void dispose() {
        texture.dispose();
        texture = null;
    }
}
