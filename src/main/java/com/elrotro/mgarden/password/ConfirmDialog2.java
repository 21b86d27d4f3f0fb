/*
 * Shows a modal confirmation overlay that builds itself when it is added to a stage. It dims the
 * whole stage with a backdrop that fades in, and slides a panel down from the top edge holding the
 * message, the title and two buttons. Both buttons and the public cancel method go through
 * dismiss, which animates the panel out, removes the group when the backdrop fade ends, and only
 * then runs the chosen callback. The small backdrop texture is created on attach and disposed when
 * the group leaves its stage, so the child actors exist only while staged and dismiss needs a
 * prior attach.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class ConfirmDialog2 extends Group {
    private Actor backdrop;
    private Actor panel;
    private NativeFont buttonFont;
    private NativeFont bodyFont;
    private Runnable onConfirm;
    private Runnable onCancel;
    private Texture blankTexture;
    private final String title;
    private final String message;

    public ConfirmDialog2(NativeFont bodyFont, NativeFont font, String title, String message, Runnable onConfirm, Runnable onCancel) {
        this.buttonFont = font;
        this.bodyFont = bodyFont;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.title = title;
        this.message = message;
    }

    /**
     * scene2d calls setStage with the new stage on add and with null on removal, so all layout and
     * resource setup happens here, sized from the stage.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 pixmap drawn as a nine-patch with 1-pixel borders stretches to any backdrop
            // size from one tiny texture, and the pixmap can be freed once it has been uploaded.
            Pixmap p = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            p.setColor(new Color(0x88));
            p.fill();
            blankTexture = new Texture(p);
            p.dispose();
            TextureImage backdrop = new TextureImage(new NinePatchDrawable(new NinePatch(blankTexture, 1, 1, 1, 1)));
            backdrop.setSize(getWidth(), getHeight());
            addActor(backdrop);
            // fadeOut(0) first forces alpha to zero, so the 0.3 s fade-in always starts from
            // transparent.
            backdrop.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f, Interpolation.circleOut)));
            TextureAtlas mainAtlas = (TextureAtlas) AssetLoader.getInstance().getAtlas("parents2/imgs/settings.atlas");

            Group panel = new Group();

            TextureImage main = new TextureImage("parents2/imgs/tips_pop_ordinary.png");
            panel.addActor(main);
            // The panel takes its background image's size, so the fixed label and button
            // coordinates below are offsets inside that image.
            panel.setSize(main.getWidth(), main.getHeight());
            NativeLabel label = new NativeLabel(message, bodyFont, new Color(0x585858FF));
            // The message is centred horizontally from its measured width; the y offset is fixed.
            label.setPosition((panel.getWidth() - label.getWidth()) / 2, 211);
            panel.addActor(label);

            Group cancelButton = new Group();
            TextureImage cancelBtn = new TextureImage(mainAtlas, "btn_bg_disabled");
            cancelBtn.setWidth(260);
            cancelButton.setSize(260, cancelBtn.getHeight());
            cancelButton.addActor(cancelBtn);
            NativeLabel cancel = new NativeLabel("取消", buttonFont, Color.WHITE);
            cancel.setPosition(cancelButton.getWidth() / 2, cancelButton.getHeight() / 2, Align.center);
            cancelButton.addActor(cancel);
            cancel.moveBy(0, -5);
            cancelButton.setPosition(33, 40);
            panel.addActor(cancelButton);
            cancelButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dismiss(onCancel);
                    // getStage is still set here because dismiss only queues actions, and removal
                    // happens about 0.3 s later.
                    if (getStage() != null && getStage() instanceof ParentCenterScreen)
                        ((ParentCenterScreen) getStage()).playClickSound();
                }
            });
            Group okBtn = new Group();
            TextureImage okBg = new TextureImage(mainAtlas, "btn_bg_usable");
            okBg.setWidth(260);
            okBtn.setSize(260, okBg.getHeight());
            okBtn.addActor(okBg);
            NativeLabel confirm = new NativeLabel("确定", buttonFont, Color.WHITE);
            confirm.setPosition(okBtn.getWidth() / 2, okBtn.getHeight() / 2, Align.center);
            confirm.moveBy(0, -5);
            okBtn.addActor(confirm);
            okBtn.setPosition(378, 41);

            panel.addActor(okBtn);
            okBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dismiss(onConfirm);
                    if (getStage() != null && getStage() instanceof ParentCenterScreen)
                        ((ParentCenterScreen) getStage()).playClickSound();
                }
            });

            // Centring fixes panel.getX(), which both slide actions reuse.
            panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(panel);
            this.panel = panel;
            this.backdrop = backdrop;

            // The panel jumps to y = stage height, just off the top, then eases to the vertical
            // centre in 0.3 s.
            panel.addAction(Actions.sequence(Actions.moveTo(panel.getX(), getHeight(), 0), Actions.moveTo(panel.getX(), (getHeight() - panel.getHeight()) / 2, 0.3f, Interpolation.circleOut)));

            // The title is added last, so it draws above the background image.
            NativeLabel titleLabel = new NativeLabel(title, buttonFont, Color.WHITE);
            titleLabel.setPosition((panel.getWidth() - titleLabel.getWidth()) / 2, 372);
            panel.addActor(titleLabel);

        } else {
            // On removal the backdrop texture is freed, and nulling it stops a repeated removal
            // from disposing it twice.
            if (blankTexture != null) {
                blankTexture.dispose();
                blankTexture = null;
            }
        }
    }

    /**
     * The panel slides up off the top while the backdrop fades, both over 0.3 s. The backdrop's
     * sequence removes the group, which disposes the texture, and then runs the callback, so the
     * callback sees the dialog already detached.
     */
    private void dismiss(final Runnable callback) {
        panel.addAction(Actions.moveTo(panel.getX(), getHeight(), 0.3f, Interpolation.circleIn));
        backdrop.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.circleIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
                if (null != callback)
                    callback.run();
            }
        })));
    }

    /**
     * Lets outside code close the dialog the same way as the cancel button, but without the click
     * sound.
     */
    public void cancel() {
        dismiss(onCancel);
    }
}
