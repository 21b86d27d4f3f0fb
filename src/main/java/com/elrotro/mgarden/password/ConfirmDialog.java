/*
 * Shows a modal confirmation over the whole stage: a translucent black dim fades in while a panel
 * with a message and cancel/confirm buttons slides down from above the top edge to the centre.
 * Either button, or dismiss, runs the shared hide animation, which slides the panel back up and
 * fades the dim. When that finishes, the dialog removes itself and then runs the chosen callback.
 * The dim texture is created on attach and disposed on detach.
 */
package com.elrotro.mgarden.password;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ConfirmDialog extends Group {
    private String message = "确定要立即开始清理吗？";
    private Texture dimTexture;
    private Actor dialog;
    private Actor dim;
    private NativeFont messageFont, buttonFont;
    private Runnable confirmCallback, cancelCallback; // 隐藏后执行

    /**
     * No actors are made here; the message, fonts and confirm callback are used in setStage. A
     * cancel callback can be added later with setCancelCallback.
     */
    public ConfirmDialog(NativeFont buttonFont, NativeFont messageFont, Runnable confirmCallback, String message) {
        this.buttonFont = buttonFont;
        this.messageFont = messageFont;
        this.confirmCallback = confirmCallback;
        this.message = message;
    }

    public void setCancelCallback(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // RGBA4444 keeps the alpha of the half-transparent black. The texture is kept in a
            // field so it can be disposed when the dialog leaves the stage.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            dimTexture = new Texture(pixmap);
            pixmap.dispose();
            TextureImage dialogDim = new TextureImage(new NinePatchDrawable(new NinePatch(dimTexture, 1, 1, 1, 1)));
            dialogDim.setSize(getWidth(), getHeight());
            addActor(dialogDim);
            // Sets alpha to 0 at once, then eases it in over 0.3 s.
            dialogDim.addAction(sequence(fadeOut(0), fadeIn(0.3f, Interpolation.circleOut)));
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().load("parents2/imgs/settings.atlas");

            Group container = new Group();
            TextureImage background = new TextureImage("parents2/imgs/tips_pop_depressed.png");
            // The panel takes its size from the background image, and the buttons and labels below
            // are placed in that image's coordinates.
            container.setSize(background.getWidth(), background.getHeight());
            container.addActor(background);

            NativeLabel label = new NativeLabel(message, messageFont, new Color(0x585858ff));
            label.setPosition((container.getWidth() - label.getWidth()) / 2, 211);
            container.addActor(label);

            Group btn1 = new Group();
            background = new TextureImage(atlas, "btn_bg_disabled");
            background.setWidth(240);
            btn1.setSize(240, background.getHeight());
            btn1.addActor(background);
            label = new NativeLabel("取消", buttonFont, Color.WHITE);
            // Centred in the 240-wide button, then nudged 5 pixels down.
            label.setPosition(btn1.getWidth() / 2, btn1.getHeight() / 2, Align.center);
            btn1.addActor(label);
            label.moveBy(0, -5);
            btn1.setPosition(64, 40);
            container.addActor(btn1);

            btn1.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(getStage()!=null && getStage() instanceof ParentCenterScreen){
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                    // Cancel runs the cancel callback, which may be null.
                    hide(cancelCallback);
                }
            });

            Group btn2 = new Group();
            background = new TextureImage(atlas, "btn_bg_usable");
            background.setWidth(240);
            btn2.setSize(240, background.getHeight());
            btn2.addActor(background);
            label = new NativeLabel("确定", buttonFont, Color.WHITE);
            label.setPosition(btn2.getWidth() / 2, btn2.getHeight() / 2, Align.center);
            label.moveBy(0, -5);
            btn2.addActor(label);
            // The confirm button sits to the right of cancel, at x 366 against 64, with the same
            // 240 width and y 40.
            btn2.setPosition(366, 40);
            container.addActor(btn2);
            btn2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(getStage()!=null && getStage() instanceof ParentCenterScreen){
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                    hide(confirmCallback);
                }
            });
            container.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(container);
            dialog = container;
            dim = dialogDim;

            // First jumps the panel to y = stage height, just above the visible area, then eases
            // it to the vertical centre over 0.3 s.
            container.addAction(sequence(moveTo(container.getX(), getHeight(), 0),
                    moveTo(container.getX(), (getHeight() - container.getHeight()) / 2, 0.3f, Interpolation.circleOut)));
            // logout
            label = new NativeLabel("退出登录", buttonFont, Color.WHITE);
            // Centred horizontally at y 372 in the panel's coordinates.
            label.setPosition((container.getWidth() - label.getWidth()) / 2, 372);
            container.addActor(label);
        } else {
            // Called when the dialog is removed, including by hide's final step.
            if (dimTexture != null) {
                dimTexture.dispose();
                dimTexture = null;
            }
        }
    }

    /**
     * Closing from code counts as cancel.
     */
    public void dismiss() {
        hide(cancelCallback);
    }

    private void hide(final Runnable callback) {
        // The slide-up and the dim fade both last 0.3 s and run side by side. The removal and
        // callback are chained only to the fade.
        dialog.addAction(moveTo(dialog.getX(), getHeight(), 0.3f, Interpolation.circleIn));
        dim.addAction(sequence(fadeOut(0.3f, Interpolation.circleIn), run(new Runnable() {
            @Override
            public void run() {
                // Removal comes first, so the dialog is off the stage and its dim texture disposed
                // before the callback runs.
                ConfirmDialog.this.remove();
                if (callback != null) {
                    callback.run();
                }
            }
        })));
    }
}
