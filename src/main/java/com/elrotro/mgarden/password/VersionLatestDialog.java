/*
 * Shows a modal "already up to date" notice: a dimmed backdrop and a card with a fixed message, a
 * title and one confirm button. The widgets are built in setStage on attach, and the overlay
 * texture is disposed on detach. The button and close() both call hideWithCallback with null,
 * which slides the card off the top, fades the backdrop and then removes the dialog, so no
 * callback runs in this class.
 */
package com.elrotro.mgarden.password;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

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
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 最新版本提示弹窗
 */
public class VersionLatestDialog extends Group {
    /**
     * Created on each attach and disposed when the stage is set to null.
     */
    private Texture overlayTexture;
    /**
     * Set at the end of setStage; close() depends on it and on fadeTarget, so the dialog must be
     * on a stage before it is closed.
     */
    private Actor contentGroup;
    private Actor fadeTarget;
    /**
     * Fixed text; no constructor or method in this class changes it.
     */
    private String message = "已是最新版本";
    private NativeFont buttonFont;
    private NativeFont textFont;

    public VersionLatestDialog(NativeFont buttonFont, NativeFont textFont) {
        this.buttonFont = buttonFont;
        this.textFont = textFont;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            overlayTexture = new Texture(pixmap);
            pixmap.dispose();
            TextureImage root = new TextureImage(new NinePatchDrawable(new NinePatch(overlayTexture, 1, 1, 1, 1)));
            root.setSize(getWidth(), getHeight());
            addActor(root);
            // Starts the backdrop fully transparent, then fades it in over 0.3 seconds.
            root.addAction(sequence(fadeOut(0), fadeIn(0.3f, Interpolation.circleOut)));
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().load("parents2/imgs/settings.atlas");
            Group container = new Group();
            TextureImage bg = new TextureImage("parents2/imgs/tips_pop_ordinary.png");
            container.setSize(bg.getWidth(), bg.getHeight());
            container.addActor(bg);
            NativeLabel messageLabel = new NativeLabel(message, textFont, new Color(0x585858ff));
            // Centred horizontally, with its baseline position fixed at y 211 inside the
            // background image.
            messageLabel.setPosition((container.getWidth() - messageLabel.getWidth()) / 2f, 211f);
            container.addActor(messageLabel);
            Group confirmButton = new Group();
            TextureImage confirmBg = new TextureImage(atlas, "btn_bg_usable");
            confirmBg.setWidth(240);
            confirmButton.setSize(240, confirmBg.getHeight());
            confirmButton.addActor(confirmBg);
            NativeLabel confirmLabel = new NativeLabel("确定", buttonFont, Color.WHITE);
            confirmLabel.setPosition(confirmButton.getWidth() / 2f, confirmButton.getHeight() / 2f, Align.center);
            confirmLabel.moveBy(0, -5);
            confirmButton.addActor(confirmLabel);
            // Horizontally centred 240-wide button placed 40 pixels above the bottom of the card.
            confirmButton.setPosition((container.getWidth() - confirmButton.getWidth()) / 2f, 40);
            container.addActor(confirmButton);
            confirmButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The stage is still set when the click sound plays, because removal waits for
                    // the fade to end.
                    hideWithCallback(null);
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                }
            });
            container.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
            addActor(container);
            contentGroup = container;
            fadeTarget = root;
            // Places the card just above the top edge, then slides it to vertical centre over 0.3
            // seconds; for a 1080-high stage and a 400-high card, y goes from 1080 to 340.
            container.addAction(sequence(moveTo(container.getX(), getHeight(), 0), moveTo(container.getX(), (getHeight() - container.getHeight()) / 2f, 0.3f, Interpolation.circleOut)));
            NativeLabel title = new NativeLabel("软件更新", buttonFont, Color.WHITE);
            // Centred horizontally at a fixed height near the top of the background; added last so
            // it draws above it.
            title.setPosition((container.getWidth() - title.getWidth()) / 2f, 372f);
            container.addActor(title);
        } else if (overlayTexture != null) {
            overlayTexture.dispose();
            overlayTexture = null;
        }
    }

    /**
     * The slide and the fade run together, and the removal step waits for the 0.3-second fade.
     */
    private void hideWithCallback(final Runnable onHidden) {
        contentGroup.addAction(moveTo(contentGroup.getX(), getHeight(), 0.3f, Interpolation.circleIn));
        fadeTarget.addAction(sequence(fadeOut(0.3f, Interpolation.circleIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Removal happens before any callback, so a callback would see the dialog already
                // detached.
                remove();
                if (onHidden != null) {
                    onHidden.run();
                }
            }
        })));
    }

    /**
     * Same effect as pressing the confirm button, without the click sound.
     */
    public void close() {
        hideWithCallback(null);
    }
}
