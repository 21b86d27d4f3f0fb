/*
 * Shows a modal confirmation dialog. It builds itself only when it is added to a stage: a
 * translucent mask covers the whole stage and fades in, while a panel holding the message and two
 * buttons slides down from the top edge to the centre. Tapping either button, or calling close(),
 * runs dismiss, which reverses both animations, removes the dialog and then runs the matching
 * callback. Removal clears the stage, and setStage then disposes the mask texture.
 */
package com.elrotro.mgarden.album.classlist;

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

import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ClearConfirmDialog extends Group {

    private String message = "确定要立即开始清理吗？";
    /**
     * Assigned only in setStage, so close() is valid only after the dialog has been added to a
     * stage.
     */
    private Actor mask, panel;
    private Texture maskTexture;
    private NativeFont buttonFont;
    private NativeFont messageFont;
    /**
     * Either callback may be null; dismiss skips a null callback.
     */
    private Runnable onConfirm, onCancel;

    public ClearConfirmDialog(NativeFont buttonFont, NativeFont messageFont, Runnable onConfirm, String message) {
        this.buttonFont = buttonFont;
        this.messageFont = messageFont;
        this.onConfirm = onConfirm;
        this.message = message;
    }

    /**
     * Must be set before the dialog is dismissed, since dismiss reads the field at that moment for
     * both the cancel button and close().
     */
    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    /**
     * The whole tree is built here rather than in the constructor because sizing and centring need
     * the stage dimensions. A null stage means the dialog was removed, so only the texture is
     * released.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            if (maskTexture != null) {
                maskTexture.dispose();
                maskTexture = null;
            }
            return;
        }
        setSize(stage.getWidth(), stage.getHeight());

        // A 3x3 pixmap is stretched as a nine-patch with 1-pixel borders to cover any stage size.
        // Color(0x88) as RGBA8888 is black with alpha 0x88/255, about 0.53.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pixmap.setColor(new Color(0x88));
        pixmap.fill();
        maskTexture = new Texture(pixmap);
        // The pixels have been uploaded to the texture, so the pixmap can be freed; the texture is
        // kept until removal.
        pixmap.dispose();
        TextureImage maskImage = new TextureImage(new NinePatchDrawable(new NinePatch(maskTexture, 1, 1, 1, 1)));
        maskImage.setSize(getWidth(), getHeight());
        addActor(maskImage);
        // fadeOut(0) makes the mask start fully transparent before it fades in.
        maskImage.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f, Interpolation.circleOut)));

        TextureAtlas settingsAtlas = (TextureAtlas) AssetLoader.getInstance().getAsset("parents2/imgs/settings.atlas");
        Group content = new Group();
        TextureImage contentImage = new TextureImage("classes/other/imgs/pop_content_presentation.png");
        content.setSize(contentImage.getWidth(), contentImage.getHeight());
        content.addActor(contentImage);
        NativeLabel messageLabel = new NativeLabel(message, messageFont, new Color(0x585858ff));
        messageLabel.setPosition((content.getWidth() - messageLabel.getWidth()) / 2, 211);
        content.addActor(messageLabel);

        Group cancel = new Group();
        TextureImage btnBg = new TextureImage(settingsAtlas, "btn_bg_disabled");
        btnBg.setWidth(240);
        cancel.setSize(280, btnBg.getHeight());
        cancel.addActor(btnBg);
        NativeLabel label = new NativeLabel("不了谢谢", buttonFont, Color.WHITE);
        label.setPosition((cancel.getWidth() - label.getWidth() / 4) / 2, cancel.getHeight() / 2, Align.center);
        cancel.addActor(label);
        label.moveBy(0, -5);
        // Both buttons are 280 wide with a 240-wide background, placed side by side at x 64 and
        // 366 along the panel's bottom.
        cancel.setPosition(64, 20);
        content.addActor(cancel);
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click sound plays only when the stage is a ParentCenterScreen.
                if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                    ((ParentCenterScreen) getStage()).playClickSound();
                }
                dismiss(onCancel);
            }
        });

        Group confirm = new Group();
        btnBg = new TextureImage(settingsAtlas, "btn_bg_usable");
        btnBg.setWidth(240);
        confirm.setSize(280, btnBg.getHeight());
        confirm.addActor(btnBg);
        label = new NativeLabel("开心收下", buttonFont, Color.WHITE);
        label.setPosition((confirm.getWidth() - label.getWidth() / 4) / 2, confirm.getHeight() / 2, Align.center);
        label.moveBy(0, -5);
        confirm.addActor(label);
        confirm.setPosition(366, 20);
        content.addActor(confirm);
        confirm.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                    ((ParentCenterScreen) getStage()).playClickSound();
                }
                dismiss(onConfirm);
            }
        });

        // Centring first fixes the panel's x; the slide-in action below then overrides y.
        content.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(content);
        mask = maskImage;
        panel = content;

        // In y-up coordinates, y = getHeight() puts the panel's bottom at the top edge, so it
        // slides down into the centre over 0.3 s.
        content.addAction(Actions.sequence(Actions.moveTo(content.getX(), getHeight()),
                Actions.moveTo(content.getX(), (getHeight() - content.getHeight()) / 2, 0.3f, Interpolation.circleOut)));
    }

    /**
     * Behaves exactly like tapping the cancel button, including running onCancel.
     */
    public void close() {
        dismiss(onCancel);
    }

    private void dismiss(final Runnable callback) {
        // Both animations last 0.3 s, so the panel has left the screen when the mask's fade
        // finishes and the run step fires.
        panel.addAction(Actions.moveTo(panel.getX(), getHeight(), 0.3f, Interpolation.circleIn));
        mask.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.circleIn),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removing first detaches the dialog and disposes the mask texture before
                        // the callback runs.
                        remove();
                        if (callback != null) callback.run();
                    }
                })));
    }
}
