/*
 * Draws a texture twice side by side and slides both copies left each frame, so the texture
 * scrolls forever. On joining a stage it takes the texture's size and sits 40 px below the stage
 * top.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class ScrollingBackground extends Actor {
    float scrollOffset = 0;
    private Texture texture;

    public ScrollingBackground(Texture texture) {
        this.texture = texture;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The offset moves 0.5 px per act call rather than per second, so the speed follows the
        // frame rate.
        scrollOffset-=0.5f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Java's % keeps a negative offset in (-width, 0], and the second copy fills the gap to
        // the right. For example, with width 800 and offset -1000, the copies are drawn at -200
        // and 600. The v coordinates 1 to 0 flip the texture vertically.
        batch.draw(texture, scrollOffset % getWidth(), getY(), getWidth(), getHeight(), 0, 1, 1, 0);
        batch.draw(texture, scrollOffset % getWidth()+getWidth(), getY(), getWidth(), getHeight(), 0, 1, 1, 0);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(texture.getWidth(), texture.getHeight());
            setY(stage.getHeight() - getHeight() - 40);
        }
    }
}
