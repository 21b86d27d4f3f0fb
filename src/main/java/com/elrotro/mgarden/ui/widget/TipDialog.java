/*
 * Shows a centred tip image over a full-stage tinted backdrop and adds itself to the given stage
 * when constructed. Tapping the image starts a fade-out and runs onClick at once, without waiting
 * for the fade to finish. Taps on the backdrop are ignored. Removal after the fade reaches
 * setStage(null), which frees the backdrop texture.
 */
package com.elrotro.mgarden.ui.widget;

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

import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;

public class TipDialog extends Group implements Disposable {
    /**
     * Guards close(), so several taps during the fade queue only one fade-and-remove.
     */
    private boolean closing;
    private Texture texture;

    public TipDialog(BaseStage stage, String tip, final Runnable onClick) {
        setSize(stage.getWidth(), stage.getHeight());
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0x00000055));
        pixmap.fill();
        // A 3x3 pixmap with 1-pixel nine-patch borders stretches to cover the whole stage.
        ImageActor background = new ImageActor(new NinePatchDrawable(new NinePatch(texture = new Texture(pixmap), 1, 1, 1, 1)));
        pixmap.dispose();
        background.setSize(getWidth(), getHeight());
        addActor(background);

        // tip is an image path. The image keeps its own size and is centred on the stage.
        ImageActor imageTip = new ImageActor(tip);
        imageTip.setPosition((getWidth() - imageTip.getWidth()) / 2, (getHeight() - imageTip.getHeight()) / 2);
        addActor(imageTip);
        imageTip.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // close() is guarded but onClick is not, so each tap during the fade runs onClick
                // again.
                close();
                if (onClick != null) {
                    onClick.run();
                }
            }
        });
        stage.addActor(this);
    }

    void close() {
        if (!closing) {
            closing = true;
            addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            })));
        }
    }

    @Override
    public void dispose() {
        // Nulling the field makes any later dispose() call do nothing.
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Removal from the stage ends the dialog's life, so its texture is freed here.
        if (stage == null) {
            dispose();
        }
    }
}
