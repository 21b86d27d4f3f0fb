/*
 * Shows a modal confirm dialog on a stage: a dimmed full-stage backdrop and a centred panel with a
 * prompt image, a confirm button and a close button. Adding the group to a stage builds these
 * children once and then plays a fade-and-slide entrance. Confirming runs the optional callback
 * and then closes; tapping the backdrop or the close button closes without it. close() plays the
 * reverse animation and then removes the group, which brings setStage back with null and disposes
 * the backdrop.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

public class PopupDialog extends Group implements Disposable {

    /**
     * Stays null until the first time the dialog is put on a stage, so it also marks whether the
     * children have been built.
     */
    private Group panel;
    private TextureImage background;

    /**
     * Optional; a null value makes confirm just close.
     */
    Runnable confirmCallback;

    public PopupDialog() {
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Matching the stage size lets the backdrop cover the whole screen and catch taps
            // outside the panel.
            setSize(stage.getWidth(), stage.getHeight());

            if (panel == null) {
                // A 3x3 image with 1-pixel nine-patch borders stretches cleanly to any size; only
                // the 60%-alpha black fill matters.
                Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
                pixmap.setColor(new Color(0, 0, 0, 0.6f));
                pixmap.fill();
                background = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
                // The Texture already holds the pixel data, so the Pixmap can be freed here.
                pixmap.dispose();
                background.setSize(getWidth(), getHeight());
                addActor(background);

                panel = new Group();

                TextureImage panelBg = new TextureImage("main/imgs/bao_cun_tan_chuang.png");
                panel.addActor(panelBg);

                TintOnTouchImage btnQuit = new TintOnTouchImage("main/imgs/cuo_wu_ui.png");
                // The panel is made larger than its background by half the close button on each
                // axis. For example, a 400x300 background and a 60x60 button give a 430x330 panel,
                // with the button at (370, 270), overhanging the top-right corner by 30.
                panel.setSize(panelBg.getWidth() + btnQuit.getWidth() / 2, panelBg.getHeight() + btnQuit.getHeight() / 2);
                panel.setPosition((getWidth() - panel.getWidth()) / 2, (getHeight() - panel.getHeight()) / 2);
                btnQuit.setPosition(panel.getWidth() - btnQuit.getWidth(), panel.getHeight() - btnQuit.getHeight());

                TextureImage tishi1 = new TextureImage("main/imgs/ju_2.png");
                panel.addActor(tishi1);
                // Centres the prompt over the background's width, which excludes the half-button
                // margin, and places it three image heights below the background's top.
                tishi1.setPosition((panel.getWidth() - btnQuit.getWidth() / 2 - tishi1.getWidth()) / 2, panel.getHeight() - btnQuit.getHeight() / 2 - tishi1.getHeight() * 3);

                TintOnTouchImage btnYes = new TintOnTouchImage("main/imgs/que_ding_an_niu.png");
                btnYes.setPosition((panel.getWidth() - btnQuit.getWidth() / 2 - btnYes.getWidth()) / 2, btnYes.getHeight() * 0.5f);
                panel.addActor(btnYes);

                addActor(panel);
                // Added last so the close button draws above the panel background and is
                // hit-tested first.
                panel.addActor(btnQuit);

                background.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        PopupDialog.this.close();
                    }
                });
                btnQuit.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        PopupDialog.this.close();
                    }
                });
                btnYes.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (confirmCallback != null) {
                            confirmCallback.run();
                        }
                        close();
                    }
                });
            }

            // Cancels any running exit sequence, including its pending remove, so a re-shown
            // dialog is not removed mid-entrance.
            panel.clearActions();
            background.clearActions();

            float duration = 0.5f;
            // Starts 100 units above centre and fully transparent, then slides down onto the
            // centre while fading in over the same half second.
            panel.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 100, Align.center);
            panel.getColor().a = 0;
            panel.addAction(Actions.parallel(
                    Actions.alpha(1, duration),
                    Actions.moveBy(0, -100, duration, Interpolation.circleOut)
            ));
            background.getColor().a = 0;
            background.addAction(Actions.fadeIn(duration));

            // Puts the dialog above any actors added to the stage earlier.
            toFront();
        } else {
            // A null stage means the group was removed, including by the end of close().
            dispose();
        }
    }

    public void close() {
        // If the dialog was never shown, there is nothing to animate or remove.
        if (panel != null) {
            float duration = 0.5f;
            background.addAction(Actions.fadeOut(duration));
            // Mirrors the entrance: the panel fades and moves up 100 units, and only after both
            // finish does remove() run.
            panel.addAction(Actions.sequence(Actions.parallel(
                    Actions.alpha(0, duration),
                    Actions.moveBy(0, 100, duration, Interpolation.circleIn)
            ), Actions.run(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            })));
        }
    }

    public void setConfirmCallback(Runnable confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    public void dispose() {
        // Only the backdrop is disposed here; background is null if the dialog was never shown.
        if (background != null) {
            background.dispose();
        }
    }
}
