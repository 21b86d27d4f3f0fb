/*
 * Shows a modal dialog with a title, divider line, centered message and full-width confirm button,
 * laid over a screen-sized overlay; every shape is drawn from one small texture. The constructor
 * adds the group to the stage, fades it in and slides the panel from above the screen to the
 * center. Click handlers are attached only once that slide ends. A click on the overlay or the
 * button starts dismiss, which slides the panel down, fades out and removes the group, and removal
 * frees the texture and fonts through setStage.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class CouponResultGroup extends Group implements Disposable {

    /**
     * Set by the first dismiss so that later clicks cannot restart the exit animation or run the
     * callback twice.
     */
    private boolean dismissing;
    /**
     * Shared by the background, divider, button background and overlay, so it must live until the
     * whole group is gone.
     */
    Texture texture;
    NativeFont titleFont;
    NativeLabel contentLabel;
    NativeFont contentFont;
    NativeFont buttonFont;

    public CouponResultGroup(BaseStage stage, String title, String content, final Runnable onConfirm) {
        setName("CouponResultGroup");
        // The group covers the full stage so the overlay can catch clicks outside the panel.
        setSize(stage.getWidth(), stage.getHeight());
        Group g = new Group();
        g.setSize(583.5f, 400);

        //背景
        Pixmap p = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        p.setColor(new Color(-2));
        p.fill();
        texture = new Texture(p);
        // The pixmap is one solid fill, so stretching this nine-patch yields a plain rectangle of
        // any size; the tinted copies below recolor the same texture.
        TextureImage bg = new TextureImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)));
        p.dispose();
        bg.setSize(g.getWidth(), g.getHeight());
        g.addActor(bg);

        //标题
        titleFont = new NativeFont();
        titleFont.setColor(new Color(-38862593));
        titleFont.setSize(36);
        NativeLabel titleLabel = new NativeLabel(title, titleFont, new Color(-38862593));
        titleLabel.setSize(g.getWidth(), 108);
        titleLabel.setAlignment(Align.center);
        titleLabel.setPosition(0, g.getHeight() - titleLabel.getHeight());
        g.addActor(titleLabel);
        // dismiss looks the panel up by this name.
        g.setName("Content");

        //分割线
        TextureImage tintImage = new TextureImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(-38862593)));
        tintImage.setSize(g.getWidth() - 20, 2);
        // Sits 100 below the panel top, inside the 108-tall title band.
        tintImage.setPosition((g.getWidth() - tintImage.getWidth()) / 2f, g.getHeight() - 100);
        g.addActor(tintImage);

        //说明文字
        contentFont = new NativeFont();
        contentFont.setColor(new Color(1465341951));
        contentFont.setSize(30);
        contentLabel = new NativeLabel(content, contentFont, new Color(1465341951));
        contentLabel.setAlignment(Align.center);
        contentLabel.setSize(g.getWidth(), 257f);
        contentLabel.setPosition(0, 70);
        g.addActor(contentLabel);

        //确定按钮
        buttonFont = new NativeFont();
        buttonFont.setColor(Color.WHITE);
        buttonFont.setSize(42);
        Label.LabelStyle buttonStyle = new Label.LabelStyle();
        buttonStyle.font = buttonFont;
        buttonStyle.fontColor = Color.WHITE;
        buttonStyle.background = new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(-38862593));
        final NativeLabel confirmLabel = new NativeLabel("确定", buttonStyle);
        // Left at position 0,0, so the button spans the bottom 100 units of the panel.
        confirmLabel.setSize(g.getWidth(), 100);
        confirmLabel.setAlignment(Align.center);
        g.addActor(confirmLabel);

        final TextureImage overlay = new TextureImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(136)));
        overlay.setSize(getWidth(), getHeight());
        // Added before the panel so it draws underneath and gets only the clicks that miss the
        // panel.
        addActor(overlay);
        addActor(g);
        // For a 1280x720 stage this gives x = (1280 - 583.5) / 2 = 348.25 and y = (720 - 400) / 2
        // = 160.
        g.setPosition((getWidth() - g.getWidth()) / 2f, (getHeight() - g.getHeight()) / 2f);
        stage.addActor(this);
        // Saved before the instant jump below, so the slide returns to the centered spot.
        final int y = (int) g.getY();
        addAction(Actions.sequence(Actions.fadeOut(0),Actions.fadeIn(0.5f, Interpolation.circleIn)));
        // A zero-duration move puts the panel above the top edge, e.g. 720 + 400 = 1120.
        g.addAction(Actions.moveTo(g.getX(), getHeight() + g.getHeight(), 0));
        // Listeners are attached only after the slide-in, so clicks during the entry animation do
        // nothing.
        g.addAction(Actions.sequence(Actions.moveTo(g.getX(), y, 0.5f, Interpolation.circleIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                overlay.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Closing through the overlay passes no callback, so onConfirm does not
                        // run.
                        dismiss(null);
                    }
                });
                confirmLabel.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        dismiss(onConfirm);
                    }
                });
            }
        })));
    }

    @Override
    public void dispose() {
        // Each field is cleared after disposal, so a second call does nothing.
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        // A failure here is swallowed so the remaining fonts are still disposed.
        try {
            if (titleFont != null) {
                titleFont.dispose();
                titleFont = null;
            }
        } catch (Exception e) {

        }
        try {
            if (contentFont != null) {
                contentFont.dispose();
                contentFont = null;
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
        // A null stage means the group was removed, such as by dismiss, so its resources are
        // released here.
        if (stage == null) {
            dispose();
        }
    }

    void dismiss(final Runnable onDone) {
        if (dismissing) {
            return;
        }
        dismissing = true;
        Actor content = findActor("Content");
        if (content != null) {
            content.addAction(Actions.moveTo(content.getX(), -content.getHeight(), 0.5f, Interpolation.circleOut));
        }
        addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Removing the group disposes its resources through setStage before onDone runs.
                remove();
                if (onDone != null) {
                    onDone.run();
                }
            }
        })));
    }
}
