/*
 * Shows a full-stage overlay: a tinted backdrop stretched from a tiny generated nine-patch
 * texture, with an image from the given path centered on top. The constructor adds the group to
 * the stage itself. Clicking the image starts a single fade-out and runs the optional callback.
 * When the fade ends the group removes itself, and setStage(null) then frees the generated
 * texture.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class CouponResultGroup2 extends Group implements Disposable {
    /**
     * Generated backdrop texture owned by this group; nulled after disposal so later dispose calls
     * do nothing.
     */
    private Texture texture;
    /**
     * Set on the first click so further clicks during the 0.5 s fade don't queue more
     * fade-and-remove sequences.
     */
    private boolean fading;

    public CouponResultGroup2(BaseStage stage,String path, final Runnable onClick) {
        setSize(stage.getWidth(), stage.getHeight());
        setName("CouponResultGroupNew");


        // A 3x3 pixmap with 1-pixel nine-patch borders, so the single center pixel stretches to
        // cover the whole stage-sized backdrop.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0x55));
        pixmap.fill();

        texture = new Texture(pixmap);
        pixmap.dispose();
        NinePatch ninePatch = new NinePatch(texture, 1, 1, 1, 1);

        TextureImage background = new TextureImage(new NinePatchDrawable(ninePatch));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        TextureImage label = new TextureImage(path);
        // Centers the image, e.g. a stage 1280 wide and an image 400 wide gives x = (1280 - 400) /
        // 2 = 440.
        label.setPosition((getWidth() - label.getWidth()) / 2, (getHeight() - label.getHeight()) / 2);
        addActor(label);

        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The fade starts before the callback runs, and a null callback is allowed.
                CouponResultGroup2.this.fadeOut();
                if (onClick != null) {
                    onClick.run();
                }
            }
        });

        // Callers must not add the group to the stage again.
        stage.addActor(this);
    }

    @Override
    public void dispose() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }

    /**
     * A null stage means the group was removed, as after fadeOut's remove(), so the texture is
     * released then.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            dispose();
        }
    }

    /**
     * Fades alpha to zero over 0.5 s, then removes the group, which reaches setStage(null) and
     * disposes the texture.
     */
    void fadeOut() {
        if (!fading) {
            fading = true;
            addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    CouponResultGroup2.this.remove();
                }
            })));
        }
    }
}
