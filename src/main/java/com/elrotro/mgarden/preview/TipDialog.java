/*
 * Shows a modal confirm dialog: a dimming overlay over the stage plus a panel with a message, a
 * confirm button and a back button. show stores the two callbacks, adds the overlay and panel to a
 * stage and fades and slides them in. Either button starts the hide and then runs its callback.
 * hide fades both out and removes them, disposing the dialog at the end when setDisposeOnHide was
 * called. The label and buttons are placed only by setMessage, so it is called before show.
 */
package com.elrotro.mgarden.preview;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.TintButton;
import com.elrotro.mgarden.utils.anim.WidgetUtils;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class TipDialog extends Group implements Disposable {
    private ImageActor overlay;
    private ImageActor background = new ImageActor("common/bg_tips_white.png");

    private TintButton confirmButton;
    private TintButton backButton;

    private NativeFont font;
    private NativeLabel label;

    private Runnable confirmAction;
    private Runnable cancelAction;
    private boolean disposeOnHide;
    /**
     * Set by hide so that a second hide, from either button or from code, queues no second
     * fade-out; show resets it.
     */
    private boolean hiding;

    public TipDialog() {
        // The dialog takes the white background image's size, and all layout in setMessage is
        // relative to that size.
        setSize(background.getWidth(), background.getHeight());
        ImageActor greenBackground = new ImageActor("common/bg_tips_green.png");

        confirmButton = new TintButton("common/button_tips_determine.png");
        backButton = new TintButton("common/ic_tips_back.png");

        Color color = new Color(0x505050ff);
        font = new NativeFont();
        font.setTextColor(color);
        font.setSize(40);
        label = new NativeLabel("", font, color);

        // Add order is draw order, so the two backgrounds sit beneath the label and buttons.
        WidgetUtils.addActors(this, background, greenBackground, label, backButton, confirmButton);
        addListeners();
    }

    private void addListeners() {
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The fade-out starts before the callback runs; a null callback is skipped.
                hide();
                if (confirmAction != null)
                    confirmAction.run();
            }
        });
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
                if (cancelAction != null)
                    cancelAction.run();
            }
        });
    }

    public TipDialog setMessage(String message) {
        label.setText(message);
        label.setOrigin(Align.center);
        label.setAlignment(Align.center);
        // The label is resized to its text before it is measured. If it is wider than the dialog,
        // it is scaled to fit within 20 margins: a 600-wide dialog and an 800-wide label give a
        // scale of 560 / 800 = 0.7.
        label.resetWidthAndHeight();
        if (label.getWidth() > getWidth()) {
            label.setFontScale((getWidth() - 40) / label.getWidth());
        }
        background.setSize(getWidth(), getHeight());

        confirmButton.setPosition(getWidth() * .5f, 21, Align.bottom);
        // The label's top sits 104 below the dialog's top, the back button goes in the top-right
        // corner 12 below the top, and the confirm button is centred 21 above the bottom.
        label.setPosition(getWidth() * .5f, getHeight() - 104 - label.getHeight(), Align.bottom);
        backButton.setPosition(getWidth() - backButton.getWidth(), getHeight() - backButton.getHeight() - 12);
        return this;
    }

    public void hide() {
        if (!hiding) {
            hiding = true;
            // Both fades take 0.5 s, and the panel also rises 100 while fading, reversing the
            // descent in show.
            overlay.addAction(sequence(alpha(0, .5f), Actions.removeActor()));
            addAction(sequence(parallel(alpha(0, .5f), Actions.moveBy(0, 100, .5f, Interpolation.circleIn)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Disposal runs at the end of the fade, before the panel is removed.
                    if (disposeOnHide) {
                        dispose();
                    }
                }
            }), Actions.removeActor()));

        }
    }

    public void show(BaseStage stage, Runnable confirm, Runnable cancel) {
        this.cancelAction = cancel;
        this.confirmAction = confirm;
        hiding = false;
        // The overlay is created once and reused on later shows.
        if (overlay == null) {
            overlay = new ImageActor(1, 1);
        }
        // The overlay starts fully transparent and fades to 60% alpha, while the panel starts 100
        // above centre at zero alpha and drops into place as it fades in.
        overlay.setColor(Color.CLEAR);
        overlay.setSize(stage.getWidth(), stage.getHeight());
        overlay.addAction(alpha(0.6f, .5f));

        setColor(new Color(1, 1, 1, 0));
        setOrigin(Align.center);
        setScale(1);
        setPosition(stage.getWidth() * .5f, stage.getHeight() * .5f + 100, Align.center);
        addAction(parallel(alpha(1, .5f), Actions.moveBy(0, -100, .5f, Interpolation.circleOut)));
        // The overlay is added first so it is drawn beneath the panel.
        stage.addActors(overlay, this);
    }


    /**
     * The flag is never cleared, so every later hide disposes the dialog.
     */
    public TipDialog setDisposeOnHide() {
        disposeOnHide = true;
        return this;
    }

    @Override
    public void dispose() {
        // font is set to null after disposal so that a repeated dispose skips it.
        if (overlay != null) {
            overlay.dispose();
        }
        if (font != null) {
            font.dispose();
            font = null;
        }
    }
}
