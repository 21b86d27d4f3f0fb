/*
 * Shows a downloaded ad image as a card over a dimmed full-screen mask, with a close icon on the
 * card's corner. The ad texture is loaded in the constructor, and the rest of the view is built in
 * setStage once the group joins a stage. On entry the card slides in from above while the mask
 * fades in; click listeners are attached only after that fade ends. Tapping the card runs
 * onConfirm, and tapping the mask or close icon runs onCancel. Each path goes through hide, which
 * plays the reverse animation, runs the callback and removes the group, which in turn disposes
 * both textures.
 */
package com.elrotro.mgarden.login;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.data.LoginAdInfoBean;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

/**
 * 登录广告
 */
public class LoginAdDialog extends Group {
    private TextureImage mask;
    private Group card;
    private Runnable onConfirm, onCancel;
    /**
     * Set by the first hide call and never reset, so only one callback can ever run.
     */
    private boolean dismissing;
    private Texture adTexture, maskTexture;

    public LoginAdDialog(LoginAdInfoBean adInfoBean, Runnable onConfirm, Runnable onCancel) {
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        // Loaded with mipmaps from an absolute file path; the dialog owns this texture and frees
        // it when removed from the stage.
        adTexture = new Texture(Gdx.files.absolute(adInfoBean.getSavePath()),
                Pixmap.Format.RGBA8888, true);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the group was removed, which is handled in the else branch.
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // 遮罩
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            mask = new TextureImage(
                    new NinePatchDrawable(new NinePatch(maskTexture = new Texture(pixmap), 1, 1, 1, 1))
            );
            // The texture already holds the pixel data, so the pixmap is no longer needed.
            pixmap.dispose();
            mask.setSize(getWidth(), getHeight());
            addActor(mask);
            // 卡片
            addActor(card = new Group());
            final TextureImage ad = new TextureImage(adTexture);
            // The ad is only scaled down on a BaseStage; on other stages it keeps its texture
            // size.
            if (stage instanceof BaseStage) {
                BaseStage bs = (BaseStage) stage;
                float containerWidth = bs.getAvailableWidth() - bs.getLeftInset();
                float containerHeight = bs.getBottomInset() - bs.getTopInset();
                // Both checks keep the aspect ratio with a 50-pixel margin. For example, with a
                // container width of 700, a 1000x500 ad becomes 650 wide and 500*650/1000 = 325
                // high.
                if (ad.getWidth() > containerWidth - 50) {
                    ad.setSize(containerWidth - 50, ad.getHeight() * (containerWidth - 50f) / ad.getWidth());
                }
                if (ad.getHeight() > containerHeight - 50) {
                    ad.setSize(ad.getWidth() * (containerHeight - 50f) / ad.getHeight(), containerHeight - 50);
                }
            }

            card.setSize(ad.getWidth(), ad.getHeight());
            card.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            card.addActor(ad);
            // 叉
            final TintOnTouchImage closeIcon = new TintOnTouchImage("login/img/ic_cancel.png");
            // The close icon sticks out past the top-right corner by 30% of its width and 20% of
            // its height.
            closeIcon.setPosition(
                    card.getWidth() - closeIcon.getWidth() * .7f,
                    card.getHeight() - closeIcon.getHeight() * .8f
            );
            card.addActor(closeIcon);

            // 动画
            card.moveBy(0, getHeight() / 2 + card.getHeight() / 2);
            mask.getColor().a = 0;
            card.addAction(Actions.moveBy(0, -(getHeight() / 2 + card.getHeight() / 2), .3f, Interpolation.circleIn));
            mask.addAction(sequence(
                    fadeIn(.3f, Interpolation.circleIn),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            // Taps made during the entry animation are ignored, because no
                            // listener exists yet.
                            card.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    hide(onConfirm);
                                }
                            });
                            mask.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    hide(onCancel);
                                }
                            });
                            closeIcon.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    // hide clears only the mask and card listeners, so the icon
                                    // clears its own.
                                    closeIcon.clearListeners();
                                    hide(onCancel);
                                }
                            });
                        }
                    })
            ));
        } else {
            // Runs after remove() in hide, so the textures are freed once the dialog is gone.
            if (maskTexture != null) maskTexture.dispose();
            if (adTexture != null) adTexture.dispose();
        }
    }

    private void hide(final Runnable callback) {
        if (dismissing) return;
        dismissing = true;
        mask.clearListeners();
        card.clearListeners();
        // Mirrors the entry move, sending the card back above the top edge.
        card.addAction(Actions.moveBy(0, getHeight() / 2 + card.getHeight() / 2, .3f, Interpolation.circleOut));
        mask.addAction(sequence(
                fadeOut(.3f, Interpolation.circleOut),
                run(new Runnable() {
                    @Override
                    public void run() {
                        // The callback may be null; it runs before the group detaches itself.
                        if (callback != null) callback.run();
                        remove();
                    }
                })
        ));
    }
}
