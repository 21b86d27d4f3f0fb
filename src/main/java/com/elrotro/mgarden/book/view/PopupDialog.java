/*
 * Shows a modal popup: a background image with a close button in its top-right corner, set over a
 * translucent black mask once it joins a stage. On joining, it centers itself on the stage and
 * fades in over 0.3 seconds, with touch disabled until the fade ends. Clicking the background
 * fades the popup out, runs onClose and removes it. Clicking the close button fades it out and
 * removes it without running onClose. Leaving the stage calls dispose, which stops any running
 * actions.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class PopupDialog extends Group implements Disposable {
    final Runnable onClose;
    final TextureImage background;

    public PopupDialog(Runnable onClose) {
        setName("ReceivePbDialog");
        this.onClose = onClose;
        background = new TextureImage("classes/common/imgs/app_pop.png");
        addActor(background);
        setSize(background.getWidth(), background.getHeight());
        final TextureImage closeButton = new TextureImage("classes/common/imgs/ic_close.png");
        closeButton.setPosition(getWidth() - closeButton.getWidth(), getHeight() - closeButton.getHeight());
        addActor(closeButton);
        // Java runs field initializers before the constructor body, so this listener is already
        // assigned here even though it is declared further down.
        closeButton.addListener(dismissClickListener);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // A 3x3 half-transparent black pixmap becomes a nine-patch with 1-pixel borders, so
            // stretching it keeps one uniform color; the pixmap can be disposed once its pixels
            // are in the Texture.
            Pixmap maskImg = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            maskImg.setColor(0, 0, 0, 0.5f);
            maskImg.fill();
            final NinePatchDrawable maskDrawable = new NinePatchDrawable(new NinePatch(new Texture(maskImg), 1, 1, 1, 1));
            maskImg.dispose();
            final TextureImage mask = new TextureImage(maskDrawable);
            // The mask is a fixed 2846 by 1664, centered at half the stage width and height in the
            // dialog's own coordinates, and is inserted behind the background.
            mask.setSize(2846, 1664);
            mask.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
            addActorBefore(background, mask);

            // Touch stays off until the fade-in finishes, so clicks during the 0.3-second
            // appearance are ignored; fadeOut(0) first drops alpha to zero at once.
            setTouchable(Touchable.disabled);
            background.addListener(closeClickListener);
            addAction(Actions.sequence(
                    Actions.fadeOut(0),
                    Actions.fadeIn(0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setTouchable(Touchable.enabled);
                        }
                    })
            ));
            // Centers the dialog using its own size, which the constructor set to the background's
            // size.
            setPosition((stage.getWidth() - getWidth()) / 2, (stage.getHeight() - getHeight()) / 2);
        } else {
            dispose();
        }
    }

    private ClickListener closeClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Turning off the background's touch stops further clicks on it from queuing another
            // close while this one runs.
            background.setTouchable(Touchable.disabled);
            addAction(Actions.sequence(
                    Actions.fadeOut(0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // onClose runs after the fade and before removal, and may be null.
                            if (onClose != null) onClose.run();
                        }
                    }),
                    Actions.removeActor()
            ));
        }
    };


    /**
     * Closes the same way as the background click, but never calls onClose.
     */
    private ClickListener dismissClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            background.setTouchable(Touchable.disabled);
            addAction(Actions.sequence(
                    Actions.fadeOut(0.3f),
                    Actions.removeActor()
            ));
        }
    };

    @Override
    public void dispose() {
        // Clears any queued fade, callback or removal actions.
        clearActions();
    }
}
