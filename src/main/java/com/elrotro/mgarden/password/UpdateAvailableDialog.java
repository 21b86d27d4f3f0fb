/*
 * Shows a modal "update available" prompt: a dimmed full-screen backdrop with a card that holds
 * the update notes, a title and two buttons. The whole widget tree is built in setStage when the
 * dialog is attached to a stage, and the overlay texture it creates is disposed when the dialog is
 * detached. Both buttons go through hideWithCallback, which slides the card off the top and fades
 * the backdrop, then removes the dialog. The cancel path sends an analytics event and runs no
 * callback. The confirm path runs the caller's onConfirm only after the dialog has been removed.
 */
package com.elrotro.mgarden.password;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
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
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 更新可用提示弹窗
 */
public class UpdateAvailableDialog extends Group {
    /**
     * Owned by this dialog: created each time it is attached to a stage and disposed when the
     * stage is set to null.
     */
    private Texture overlayTexture;
    /**
     * Assigned near the end of setStage; hideWithCallback reads both this and fadeTarget, so
     * close() must only be called once the dialog has been attached to a stage.
     */
    private Actor contentGroup;
    private Actor fadeTarget;
    private String message = "已是最新版本？";
    private NativeFont buttonFont;
    private NativeFont textFont;
    private AppAction.AppResult updateResult;
    private Runnable onConfirm;

    /**
     * The default message is replaced by the update info's content, so updateResult must carry
     * non-null info.
     */
    public UpdateAvailableDialog(NativeFont buttonFont, NativeFont textFont, AppAction.AppResult updateResult, Runnable onConfirm) {
        this.buttonFont = buttonFont;
        this.textFont = textFont;
        this.updateResult = updateResult;
        this.onConfirm = onConfirm;
        message = updateResult.getInfo().getContent();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 single-colour pixmap wrapped in a nine-patch with 1-pixel borders stretches to
            // cover the full group without distortion.
            Pixmap pixmap = new Pixmap(3, 3, Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            overlayTexture = new Texture(pixmap);
            pixmap.dispose();
            TextureImage overlay = new TextureImage(new NinePatchDrawable(new NinePatch(overlayTexture, 1, 1, 1, 1)));
            overlay.setSize(getWidth(), getHeight());
            addActor(overlay);
            // fadeOut(0) sets alpha to zero at once, so the backdrop fades in from invisible over
            // 0.3 seconds.
            overlay.addAction(sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f, Interpolation.circleOut)));
            TextureAtlas settingsAtlas = (TextureAtlas) AssetLoader.getInstance().load("parents2/imgs/settings.atlas");
            Group dialogRoot = new Group();
            TextureImage backgroundImage = new TextureImage("parents2/imgs/pop_bg_update.png");
            dialogRoot.setSize(backgroundImage.getWidth(), backgroundImage.getHeight());
            dialogRoot.addActor(backgroundImage);
            NativeLabel messageLabel = new NativeLabel(message, textFont, new Color(0x949494ff));
            // Leaves a 77-pixel margin on each side; for example, a 700-wide card gives a 546-wide
            // label starting at x 77.
            messageLabel.setSize(dialogRoot.getWidth() - 154, 200);
            messageLabel.setPosition(77, 140);
            messageLabel.setAlignment(Align.topLeft);
            dialogRoot.addActor(messageLabel);
            Group cancelButton = new Group();
            TextureImage cancelBackground = new TextureImage(settingsAtlas, "btn_bg_disabled");
            cancelBackground.setWidth(260);
            cancelButton.setSize(260, cancelBackground.getHeight());
            cancelButton.addActor(cancelBackground);
            NativeLabel cancelLabel = new NativeLabel("取消", buttonFont, Color.WHITE);
            cancelLabel.setPosition(cancelButton.getWidth() / 2, cancelButton.getHeight() / 2, Align.center);
            cancelButton.addActor(cancelLabel);
            // Nudges the centred text 5 pixels down from the geometric centre of the button.
            cancelLabel.moveBy(0, -5);
            cancelButton.setPosition(48, 24);
            dialogRoot.addActor(cancelButton);
            cancelButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Removal is deferred until the fade action finishes, so getStage() is still
                    // valid for the click sound below.
                    hideWithCallback(null);
                    if (getStage() != null) {
                        if (getStage() instanceof ParentCenterScreen) {
                            ((ParentCenterScreen) getStage()).playClickSound();
                        }
                    }
                }
            });
            Group confirmButton = new Group();
            TextureImage confirmBackground = new TextureImage(settingsAtlas, "btn_bg_usable");
            confirmBackground.setWidth(260);
            confirmButton.setSize(260, confirmBackground.getHeight());
            confirmButton.addActor(confirmBackground);
            NativeLabel confirmLabel = new NativeLabel("立即更新", buttonFont, Color.WHITE);
            confirmLabel.setPosition(confirmButton.getWidth() / 2, confirmButton.getHeight() / 2, Align.center);
            confirmLabel.moveBy(0, -5);
            confirmButton.addActor(confirmLabel);
            confirmButton.setPosition(393, 24);
            dialogRoot.addActor(confirmButton);
            confirmButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // onConfirm runs only after the dialog has removed itself from the stage.
                    hideWithCallback(onConfirm);
                    if (getStage() != null) {
                        if (getStage() instanceof ParentCenterScreen) {
                            ((ParentCenterScreen) getStage()).playClickSound();
                        }
                    }
                }
            });
            dialogRoot.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(dialogRoot);
            contentGroup = dialogRoot;
            fadeTarget = overlay;
            // Starts the card with its bottom at the stage's top edge, then slides it to vertical
            // centre; for a 1080-high stage and a 500-high card it moves from y 1080 to y 290 over
            // 0.3 seconds.
            dialogRoot.addAction(sequence(moveTo(dialogRoot.getX(), getHeight(), 0), moveTo(dialogRoot.getX(), (getHeight() - dialogRoot.getHeight()) / 2, 0.3f, Interpolation.circleOut)));
            NativeLabel titleLabel = new NativeLabel("发现新版本", buttonFont, Color.WHITE);
            titleLabel.setColor(new Color(0x323232ff));
            // Added last so that it draws above the card background, and it moves with the card
            // because it is a child of it.
            titleLabel.setPosition(78, 363);
            dialogRoot.addActor(titleLabel);
        } else if (overlayTexture != null) {
            overlayTexture.dispose();
            overlayTexture = null;
        }
    }

    /**
     * Runs the slide-out and the fade in parallel; the trailing run action fires once the
     * 0.3-second fade completes.
     */
    private void hideWithCallback(final Runnable onHidden) {
        contentGroup.addAction(moveTo(contentGroup.getX(), getHeight(), 0.3f, Interpolation.circleIn));
        fadeTarget.addAction(sequence(fadeOut(0.3f, Interpolation.circleIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                // A null callback marks the cancel path, which is the only one that sends the
                // tracking event with Success set to false.
                if (onHidden == null) {
                    // 仅在取消更新时发送日志
                    if (Platform.get() != null && Platform.get().getAppManager() != null) {
                        HashMap<String, Object> params = new HashMap<>(3);
                        params.put("SettingType", "软件更新");
                        params.put("Success", false);
                        Platform.get().getAppManager().track("FeatureSetting", params);
                    }
                }
                // remove() comes before the callback, so the callback sees this dialog already
                // detached from the stage.
                remove();
                if (onHidden != null) {
                    onHidden.run();
                }
            }
        })));
    }

    /**
     * Closes the dialog as a cancel, including the tracking event.
     */
    public void close() {
        hideWithCallback(null);
    }
}
