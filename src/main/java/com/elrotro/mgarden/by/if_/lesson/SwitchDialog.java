/*
 * Shows a two-choice dialog that covers the stage: a dark mask fades in and a panel slides down
 * from above to the center. The panel's enter and cancel buttons store the matching runnable in
 * pendingAction and call close. close fades the mask, slides the panel back up out of view, and
 * only then runs the stored action and removes the dialog. The mask and panel are built in the
 * constructor, but sizing, placement and the opening animation wait for setStage, since they need
 * the stage's size. Leaving the stage calls dispose.
 */
package com.elrotro.mgarden.by.if_.lesson;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

public class SwitchDialog extends Group implements Disposable {
    private final TextureImage mask;
    Runnable enterAction;
    Runnable cancelAction;
    TextureAtlas atlas;
    Group panel;
    /**
     * A button sets this just before calling close; if close is called from elsewhere while it is
     * still null, the dialog only animates out and removes itself.
     */
    Runnable pendingAction;

    public SwitchDialog(final Runnable enterAction, final Runnable cancelAction) {
        setName("SwitchDialog");
        this.enterAction = enterAction;
        this.cancelAction = cancelAction;
        // A 3x3 black pixmap at 0.6 alpha, wrapped as a nine-patch with 1-pixel borders, stretches
        // to any size with one uniform color.
        final Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pixmap.setColor(0, 0, 0, 0.6f);
        pixmap.fill();
        mask = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
        pixmap.dispose();

        atlas = (TextureAtlas) AssetLoader.getInstance().load("classes/chineseCommon/imgs/options.atlas");
        panel = new Group();
        TextureImage background = new TextureImage(atlas, "kuang3");
        panel.addActor(background);
        // The panel extends 20 units past the background on the right and top, where the cancel
        // button's corner lies.
        panel.setSize(background.getWidth() + 20, background.getHeight() + 20);

        TintOnTouchImage enter = new TintOnTouchImage(atlas, "jinru");
        // Enter is centered horizontally, 20 units above the panel's bottom.
        enter.setPosition((panel.getWidth() - enter.getWidth()) / 2, 20);
        panel.addActor(enter);
        enter.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pendingAction = enterAction;
                close();
            }
        });
        TintOnTouchImage cancel = new TintOnTouchImage(atlas, "cuowu");
        // Cancel sits in the panel's top-right corner.
        cancel.setPosition(panel.getWidth() - cancel.getWidth(), panel.getHeight() - cancel.getHeight());
        panel.addActor(cancel);
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pendingAction = cancelAction;
                close();
            }
        });
        addActor(panel);
    }

    public void close() {
        mask.addAction(Actions.fadeOut(0.3f));
        panel.addAction(Actions.sequence(
                Actions.moveToAligned(getWidth() * .5f, getHeight() + panel.getHeight(), Align.center, 0.5f, Interpolation.circleOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The stored action runs only after the slide finishes and before
                        // remove(), which takes the dialog off the stage and so leads to dispose.
                        if (pendingAction != null) pendingAction.run();
                        remove();
                    }
                })
        ));

    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The dialog and mask both take the full stage size, and toBack keeps the mask behind
            // the panel.
            mask.setSize(stage.getWidth(), stage.getHeight());
            setSize(stage.getWidth(), stage.getHeight());
            addActor(mask);
            mask.toBack();
            // Alpha is zeroed before the 0.3-second fade-in so the mask starts invisible.
            mask.getColor().a = 0;
            mask.addAction(Actions.fadeIn(0.3f));
            // Starts the panel horizontally centered with its bottom one panel height above the
            // top edge, then eases its center to the dialog's center over 0.5 seconds.
            panel.setPosition((getWidth() - panel.getWidth()) / 2, getHeight() + panel.getHeight());
            panel.addAction(
                    Actions.moveToAligned(getWidth() * .5f, getHeight() * .5f, Align.center, 0.5f, Interpolation.circleOut)
            );
        } else {
            dispose();
        }
    }

    @Override
    public void dispose() {
        // Disposes the mask image; this runs when the dialog leaves the stage.
        if (mask != null) mask.dispose();
    }
}
