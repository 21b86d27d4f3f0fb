/*
 * Builds a verification-code input row with an icon, a text field, a countdown label, a separator
 * and a tappable send label. Tapping the label checks the phone number, records the send time in
 * the static lastSendTime, starts the countdown and calls UserAction.identify, showing a toast for
 * each outcome. updateCountdown derives the remaining seconds from lastSendTime, disables the
 * label and schedules one-second ticks that re-enable it. Because the time is static, a field
 * added to a stage resumes a countdown started by an earlier instance.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

public class VerifyCodeField extends Group {
    public static long COUNTDOWN_SECONDS = 60;
    /**
     * Starting an hour in the past puts the first check well outside the 60-second window, so no
     * countdown shows until a code is sent.
     */
    public static long lastSendTime = System.currentTimeMillis() - COUNTDOWN_SECONDS * 60 * 1000;

    /**
     * Runs on every tap before the phone is checked, so anything it sets through setPhone is what
     * the check sees.
     */
    Runnable callback;
    TextureAtlas atlas;
    Actor codeIcon;
    public NativeTextField phoneField;
    NativeLabel countdownLabel;
    TextureImage separator;
    NativeLabel sendCodeLabel;
    /**
     * This is the number that gets validated and sent on a tap; it is set by the constructor and
     * by setPhone, not read from phoneField.
     */
    public String phone;

    public VerifyCodeField(TextureRegion bg, TextField.TextFieldStyle textFieldStyle, String phone) {
        atlas = AssetLoader.getInstance().get("login/img/login.atlas");
        TextureImage textureImage = new TextureImage(bg);
        setSize(textureImage.getWidth(), textureImage.getHeight());

        addActor(textureImage);

        // Controls are laid out left to right: the icon at x 34, the text field 68 past the icon
        // and 200 wide, the countdown 18 after it, a 2-pixel separator 12 after that, then the
        // 170-wide send label 12 further on.
        codeIcon = new TextureImage("login/img/ic_code_default.png");
        codeIcon.setPosition(34, (getHeight() - codeIcon.getHeight()) / 2);

        addActor(codeIcon);

        phoneField = new NativeTextField("", textFieldStyle);
        phoneField.setAlignment(Align.center);
        phoneField.setSize(200, getHeight());
        phoneField.setPosition(codeIcon.getWidth() + 34 * 2, 0);
        addActor(phoneField);

        // "30s" is only a placeholder, since the label stays hidden until updateCountdown sets the
        // real text.
        countdownLabel = new NativeLabel("30s", (NativeFont) textFieldStyle.font, new Color(0x585858FF));
        countdownLabel.setAlignment(Align.center);
        countdownLabel.setSize(60, getHeight());
        countdownLabel.setVisible(false);
        countdownLabel.setX(phoneField.getX() + phoneField.getWidth() + 18);
        addActor(countdownLabel);

        separator = new TextureImage(TextureImage.createColorDrawable(new Color(0xFFAB0BFF), 2, (int) (getHeight() * 0.5f)));
        separator.setPosition(countdownLabel.getX() + countdownLabel.getWidth() + 12, (getHeight() - separator.getHeight()) / 2);
        addActor(separator);

        sendCodeLabel = new NativeLabel("获取验证码", (NativeFont) textFieldStyle.font, new Color(0x585858FF));

        sendCodeLabel.setWidth(170);
        sendCodeLabel.setAlignment(Align.center);
        sendCodeLabel.setHeight(getHeight());

        sendCodeLabel.setX(separator.getX() + separator.getWidth() + 12);

        addActor(sendCodeLabel);

        sendCodeLabel.addListener(clickListener);

        this.phone = phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    FocusListener focusListener = new FocusListener() {
        @Override
        public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
            // Only phoneField gaining focus tints the icon; every other focus event restores
            // white.
            if (actor == phoneField && focused) {
                codeIcon.setColor(new Color(0xFFA800FF));
            } else {
                codeIcon.setColor(Color.WHITE);
            }
        }
    };

    ClickListener clickListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Lowering the red channel while pressed gives visual feedback, and touchUp restores
            // it before doing any work.
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;

            if (callback != null) {
                callback.run();
            }

            if (phone == null || phone.length() == 0) {
                Toast2.show(getStage(), "手机号不为空");
                return;
            } else if (phone.length() < 11) {

                // Numbers shorter than 11 characters are rejected here; longer ones pass this
                // check.
                Toast2.show(getStage(), "手机号格式错误");

                return;
            }

            Toast2.show(getStage(), "发送验证码...");
            // The send time is recorded and the countdown started before the request returns, so
            // the label stays disabled even if the request later fails.
            lastSendTime = System.currentTimeMillis();
            updateCountdown();

            // A loading overlay over the send label is handed to the callback. fail and error
            // toast the server's description, while failed toasts a network-error message.
            UserAction.identify(phone, new NetAction.Callback<NetResult>(UiUtils.createLoadingOverlay(sendCodeLabel)) {


                @Override
                public void success(NetResult data) {

                    Toast2.show(getStage(), "发送验证码成功");
                }

                @Override
                public void fail(NetResult data) {
                    Toast2.show(getStage(), data.getDescription());
                }

                @Override
                public void failed(Throwable e) {
                    Toast2.show(getStage(), "网络异常");
                }

                @Override
                public void error(NetResult data) {
                    Toast2.show(getStage(), data.getDescription());
                }
            });
        }
    };


    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Attaching recomputes the countdown from lastSendTime. Detaching clears the actions so
        // pending ticks stop, and the next attach schedules fresh ticks instead of stacking them
        // on old ones.
        if (stage != null) {
            updateCountdown();
            stage.addListener(focusListener);
        } else {
            clearActions();
        }
    }

    void updateCountdown() {
        long current = System.currentTimeMillis();
        if (current < lastSendTime + COUNTDOWN_SECONDS * 1000) {
            // Integer division floors the remaining time: a code sent 42.5 s ago leaves 17500 ms,
            // so the label reads 17s and 17 one-second ticks are scheduled.
            int countdownInSeconds = (int) Math.min((lastSendTime + COUNTDOWN_SECONDS * 1000 - System.currentTimeMillis()) / 1000, COUNTDOWN_SECONDS);
            // The remaining count is kept in the label's user object so each tick can read it and
            // decrement it.
            countdownLabel.setUserObject(countdownInSeconds);
            countdownLabel.setVisible(true);
            countdownLabel.postText(countdownInSeconds + "s");
            sendCodeLabel.getColor().a = 0.8f;
            sendCodeLabel.setTouchable(Touchable.disabled);

            addAction(Actions.repeat(countdownInSeconds,
                    Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // In that example the 17th tick brings the value to 0, which
                            // re-enables the send label and hides the countdown; earlier ticks
                            // only store the new value.
                            int countdownInSeconds = (int) countdownLabel.getUserObject() - 1;
                            countdownLabel.postText(countdownInSeconds + "s");
                            if (countdownInSeconds > 0) {
                                countdownLabel.setUserObject(countdownInSeconds);
                            } else {
                                sendCodeLabel.getColor().a = 1;
                                sendCodeLabel.setTouchable(Touchable.enabled);
                                countdownLabel.setVisible(false);
                            }
                        }
                    }))));
        } else {
            // Outside the window the controls are put straight back into their idle state.
            countdownLabel.setVisible(false);
            sendCodeLabel.getColor().a = 1;
            sendCodeLabel.setTouchable(Touchable.enabled);
        }
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
