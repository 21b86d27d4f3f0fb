/*
 * Builds a modal confirm/cancel dialog from a texture atlas, with a title, a centered message and
 * two labelled buttons. The constructor lays out every child once, and setMessage re-centers the
 * message and, for network messages, swaps the title. show adds a dimming full-stage backdrop and
 * the dialog to a stage and animates them in. Either button calls hide, which animates both out
 * and removes them, then runs that button's callback. Marking the popup with disposeAfterHide
 * makes the end of the hide animation release its fonts and backdrop.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class TipsPopup extends Group implements Disposable {
        /**
         * The backdrop is created lazily in show, so it stays null until the first show.
         */
        private TextureImage background, panel, confirmButton, cancelButton;
        private Runnable onConfirm, onCancel;
        private NativeLabel messageLabel, titleLabel;
        private NativeFont titleFont, buttonFont;
        /**
         * Set by the first hide so that later hide calls do nothing while the exit animation runs.
         */
        private boolean hiding;
        private boolean disposeOnHide;

        public TipsPopup() {
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().load("common/poptips.atlas");
            panel = new TextureImage(atlas.findRegion("tips_pop_depressed"));
            // The popup takes the panel's size, and every later position is computed from that
            // width and height.
            setSize(panel.getWidth(), panel.getHeight());

            confirmButton = new TextureImage(atlas.findRegion("pop_ tips_btn_bg_confirm"));
            cancelButton = new TextureImage(atlas.findRegion("pop_ tips_btn_bg_cancel"));
            // Both buttons sit 40 units above the bottom edge, each inset 64 units from its own
            // side.
            confirmButton.setPosition(getWidth() - 64 - confirmButton.getWidth(), 40);
            cancelButton.setPosition(64, 40);

            titleFont = new NativeFont();
            titleFont.setTextColor(new Color(0x949494ff));
            titleFont.setSize(26);
            messageLabel = new NativeLabel("", titleFont, new Color(0x949494ff));

            addActor(panel);
            addActor(confirmButton);
            addActor(cancelButton);
            addActor(messageLabel);


            buttonFont = new NativeFont();
            buttonFont.setTextColor(new Color(Color.WHITE));
            buttonFont.setSize(36);
            NativeLabel confirm = new NativeLabel("继续", buttonFont, new Color(Color.WHITE));
            NativeLabel cancel = new NativeLabel("取消", buttonFont, new Color(Color.WHITE));
            addActor(confirm);
            addActor(cancel);
            titleLabel = new NativeLabel("提醒", buttonFont, new Color(Color.WHITE));
            // The title is centered horizontally and placed 130 units below the top edge;
            // setMessage repeats this after changing the title text.
            titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2, getHeight() - 130);
            addActor(titleLabel);
            // The button captions are drawn over the button images, so they are made untouchable
            // to let clicks reach the images underneath.
            cancel.setTouchable(Touchable.disabled);
            confirm.setTouchable(Touchable.disabled);
            // The labels are resized to fit their text before centering, because the centering
            // math uses their width and height.
            confirm.resetWidthAndHeight();
            cancel.resetWidthAndHeight();
            confirm.setPosition(confirmButton.getX() + (confirmButton.getWidth() - confirm.getWidth()) / 2, confirmButton.getY() + (confirmButton.getHeight() - confirm.getHeight()) / 2);
            cancel.setPosition(cancelButton.getX() + (cancelButton.getWidth() - cancel.getWidth()) / 2, cancelButton.getY() + (cancelButton.getHeight() - cancel.getHeight()) / 2);
            // After centering on its button, each caption is nudged 5 units down.
            confirm.moveBy(0, -5);
            cancel.moveBy(0, -5);
            bindButtons();

        }

        private void bindButtons() {
            confirmButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // hide runs before the callback, so the callback runs while the popup is
                    // already animating out.
                    hide();
                    if (onConfirm != null)
                        onConfirm.run();
                }
            });
            cancelButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                    if (onCancel != null)
                        onCancel.run();
                }
            });
        }

        public TipsPopup setMessage(String text) {
            // This exact message is replaced with a two-line wording; because the replacement
            // contains the same network phrase, the title check below also matches it.
            if (text.equals("当前Wifi不可用，继续下载将消耗流量"))
                text = "当前网络无Wi-Fi\n" + "继续使用可能会被运营商收取流量费用";
            if (text.contains("当前网络"))
                if (titleLabel != null) {
                    titleLabel.setText("网络提醒");
                    titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2, getHeight() - 130);
                }

            messageLabel.setText(text);
            messageLabel.setOrigin(Align.center);
            messageLabel.setAlignment(Align.center);
            messageLabel.resetWidthAndHeight();
            // The vertical offset of 20 places the message 10 units below true center: for a
            // 400-high panel and a 60-high label, y is (400-20-60)/2 = 160 instead of 170.
            messageLabel.setPosition((getWidth() - messageLabel.getWidth()) / 2, (getHeight() - 20 - messageLabel.getHeight()) / 2);
            return this;
        }


        public void show(BaseStage stage, Runnable onConfirm, Runnable onCancel) {
            // With a null stage the call returns before the callbacks are stored.
            if (stage == null)
                return;
            this.onCancel = onCancel;
            this.onConfirm = onConfirm;
            if (background == null)
                background = new TextureImage(1, 1);
            // The backdrop starts fully transparent and fades to 0.6 alpha over 0.5 seconds.
            background.setColor(Color.CLEAR);
            background.setSize(stage.getWidth(), stage.getHeight());
            background.addAction(Actions.alpha(0.6f, 0.5f));
            setColor(new Color(1, 1, 1, 0));
            setOrigin(Align.center);
            setScale(1);
            // The dialog starts invisible and 100 units above stage center, then fades in while
            // sliding down 100 units, so it ends centered.
            setPosition(stage.getWidth() * 0.5f, stage.getHeight() * 0.5f + 100, Align.center);
            addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.moveBy(0, -100, 0.5f, Interpolation.circleOut)));
            stage.addActors(background, this);
            toFront();
            // This gives the full-stage backdrop a touch listener, so presses that land on it are
            // handled there.
            background.addListener(new ClickListener());
        }

        public void hide() {
            if (hiding)
                return;
            hiding = true;
            // The backdrop and the dialog fade out over the same 0.5 seconds, and each removes
            // itself from the stage when its fade ends.
            background.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.removeActor()));
            addAction(Actions.sequence(Actions.parallel(Actions.alpha(0, 0.5f), Actions.moveBy(0, 100, 0.5f, Interpolation.circleIn))
                    , Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Disposal happens only after the exit animation, and only if
                            // disposeAfterHide was called before this point.
                            if (disposeOnHide)
                                dispose();
                        }
                    }), Actions.removeActor()));
        }

        @Override
        public void dispose() {
            if (background != null) {
                background.dispose();
            }
            if (titleFont != null) {
                titleFont.dispose();
                // The fonts are set to null after disposal, so a second dispose call skips them.
                titleFont = null;
            }
            if (buttonFont != null) {
                buttonFont.dispose();
                buttonFont = null;
            }
        }

        /**
         * Returns this so it can be chained with setMessage and show.
         */
        public TipsPopup disposeAfterHide() {
            disposeOnHide = true;
            return this;
        }
    }
