/*
 * Builds a modal confirm dialog and adds it to the given stage when constructed. The dialog is a
 * full-stage tinted mask with a centred panel that holds a title, a divider line, the body text
 * and one button. Every background is a nine-patch cut from one 3x3 texture, so only that texture
 * and the three fonts have to be freed. Releasing the button closes the dialog and then runs the
 * confirm callback; tapping the mask closes it without one. Closing fades the group out and
 * removes it, and removal reaches setStage(null), which disposes the owned resources.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;

public class ConfirmDialog extends Group implements Disposable {
    /**
     * One 3x3 texture is shared by every nine-patch in the dialog and is freed once, in dispose().
     */
    Texture texture;
    NativeFont titleFont;
    NativeFont bodyFont;
    NativeFont buttonFont;
    NativeLabel bodyLabel;
    /**
     * Set by the first close(), so repeated taps cannot queue a second fade and a second callback.
     */
    private boolean closing;

    public ConfirmDialog(BaseStage stage, String title, String body, Runnable onConfirm) {
        setSize(stage.getWidth(), stage.getHeight());
        Group dialog = new Group();
        dialog.setSize(389, 468);
        // With 1-pixel borders on a 3x3 pixmap, each nine-patch stretches only the centre pixel,
        // so the flat fill scales to any size and tint() can recolour it.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xfffffffe));
        pixmap.fill();
        ImageActor bgImage = new ImageActor(new NinePatchDrawable(new NinePatch(texture = new Texture(pixmap), 1, 1, 1, 1)));
        // The Texture already holds the pixel data, so the pixmap can be freed straight away.
        pixmap.dispose();
        bgImage.setSize(dialog.getWidth(), dialog.getHeight());
        dialog.addActor(bgImage);
        titleFont = new NativeFont();
        titleFont.setColor(new Color(0xFDAF00FF));
        titleFont.setSize(36);
        NativeLabel titleLabel = new NativeLabel(title, titleFont, new Color(0xFDAF00FF));
        titleLabel.setSize(dialog.getWidth(), 108);
        titleLabel.setAlignment(Align.center);
        // The title fills the top 108 pixels of the 468-pixel panel, from y 360 to 468, and the
        // divider below it starts at 468 - 109 = 359.
        titleLabel.setPosition(0, dialog.getHeight() - titleLabel.getHeight());
        dialog.addActor(titleLabel);

        ImageActor line = new ImageActor(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(0xFDAF00FF)));
        line.setSize(334, 3);
        line.setPosition((dialog.getWidth() - line.getWidth()) / 2, dialog.getHeight() - 109);
        dialog.addActor(line);

        bodyFont = new NativeFont();
        bodyFont.setColor(new Color(0x575757FF));
        bodyFont.setSize(30);
        bodyLabel = new NativeLabel(body, bodyFont, new Color(0x575757FF));
        bodyLabel.setAlignment(Align.center);
        bodyLabel.setSize(dialog.getWidth(), 257);
        // The body spans y 102 to 359 (102 + 257), which fills the gap between the top of the
        // button and the divider.
        bodyLabel.setPosition(0f, 102);
        dialog.addActor(bodyLabel);


        buttonFont = new NativeFont();
        buttonFont.setColor(Color.WHITE);
        buttonFont.setSize(42);
        Label.LabelStyle s = new Label.LabelStyle();
        s.font = buttonFont;
        s.fontColor = Color.WHITE;
        s.background = new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(0xFDAF00FF));


        NativeLabel buttonLabel = new NativeLabel("确定", s);
        buttonLabel.setSize(dialog.getWidth(), 102);
        buttonLabel.setAlignment(Align.center);
        // The button spans the full panel width along the bottom, from y 0 to 102.
        buttonLabel.setPosition(0, 0);
        dialog.addActor(buttonLabel);


        buttonLabel.addListener(new ClickListener() {
            // Returning true claims the touch, so touchUp is delivered to this listener. Lowering
            // the red channel darkens the button while it is pressed.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            // This overrides ClickListener's own touchUp, so the dialog closes on any release that
            // follows a claimed press, wherever the pointer ends up.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1f;
                close(onConfirm);
            }
        });
        ImageActor mask = new ImageActor(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(0x00000055)));
        mask.setSize(getWidth(), getHeight());
        // The mask is added before the panel, so it draws underneath. The panel is the later
        // child, so it is hit-tested first and takes touches over its own area.
        addActor(mask);
        addActor(dialog);
        dialog.setPosition((getWidth() - dialog.getWidth()) / 2, (getHeight() - dialog.getHeight()) / 2);
        stage.addActor(this);
        // Tapping outside the panel dismisses the dialog without running onConfirm.
        mask.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close(null);
            }
        });
    }

    void close(final Runnable callback) {
        if (!closing) {
            closing = true;
            // The order is fade, then remove, then callback. Removal detaches the group and
            // triggers dispose() through setStage(null), so the callback runs after the fonts and
            // the texture are freed.
            addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    remove();
                    if (callback != null) {
                        callback.run();
                    }
                }
            })));
        }
    }

    @Override
    public void dispose() {
        // Each field is nulled after it is freed, so a second dispose() call does nothing.
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        // Each font is freed in its own try block, so an exception from one font does not stop the
        // others from being released.
        try {
            if (titleFont != null) {
                titleFont.dispose();
                titleFont = null;
            }
        } catch (Exception e) {

        }
        try {
            if (bodyFont != null) {
                bodyFont.dispose();
                bodyFont = null;
            }
        } catch (Exception e) {

        }
        try {
            if (buttonFont != null) {
                buttonFont.dispose();
                buttonFont = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the group was removed, and that is treated as the end of the dialog's
        // life.
        if (stage == null) {
            dispose();
        }
    }
}
