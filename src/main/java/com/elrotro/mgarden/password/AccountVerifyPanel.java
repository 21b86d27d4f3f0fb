/*
 * Builds a full-screen identity check that must be passed before the account's phone binding can
 * be changed, either by an SMS code sent to the bound phone (mode 0) or by the account password
 * (mode 1). The whole widget tree is built in setStage when the panel is attached, and the
 * background is disposed when it is detached. The verify button's look is refreshed each frame in
 * act from the input length. The verify listener posts the input to the backend and, on success,
 * stores the returned token in PhoneBindGroup. A static timestamp shared by every instance drives
 * a 60-second cooldown on the "get code" button.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.data.CheckResponse;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

public class AccountVerifyPanel extends Group {

    /**
     * Static so the cooldown outlives any one panel: a new panel built within 60 seconds of a
     * request resumes the countdown. It starts at 0, so the first computed countdown is far below
     * zero and the button starts enabled.
     */
    private static long lastCodeSentTime;
    private NativeFont bodyFont;
    private NativeFont buttonFont;
    private NativeFont titleFont;
    // 0: verify by SMS code, 1: verify by account password
    private int mode = 0;
    private TextureImage background;
    private TextureImage verifyButtonImage;
    /**
     * Stays null until setStage builds the widgets, which is what act and the verify listener test
     * before reading it.
     */
    private NativeTextField codeField;

    /**
     * Both drawables come from the settings atlas in setStage; act swaps them onto
     * verifyButtonImage.
     */
    private TextureRegionDrawable usableBg;
    private TextureRegionDrawable disabledBg;

    public AccountVerifyPanel(NativeFont bodyFont, NativeFont buttonFont, NativeFont titleFont, int mode) {
        this.bodyFont = bodyFont;
        this.buttonFont = buttonFont;
        this.titleFont = titleFont;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Recomputes the verify button's look every frame, using the same length rules as
     * verifyListener: exactly 4 characters for an SMS code, 6 or more for a password. The look is
     * only a hint; the button stays touchable either way.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (null != codeField) {
            if (0 == mode) {
                verifyButtonImage.setDrawable(4 == codeField.getText().length() ? usableBg : disabledBg);
            } else {
                verifyButtonImage.setDrawable(6 <= codeField.getText().length() ? usableBg : disabledBg);
            }
        }
    }

    /**
     * Stage is null when the panel is detached, and non-null when it is attached; only then is the
     * whole layout built, sized to the stage.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (null != stage) {
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 solid texture stretched as a nine-patch with 1-pixel borders gives a flat fill
            // of any size. The pixmap can be disposed once the Texture holds its pixels.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(new Color(0xf0f0f0ff));
            pixmap.fill();
            background = new TextureImage(new NinePatchDrawable(
                    new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
            pixmap.dispose();
            background.setSize(getWidth(), getHeight());
            addActor(background);

            NativeLabel titleLabel = new NativeLabel("为确保帐号安全", titleFont, new Color(0x585858FF));
            titleLabel.setAlignment(Align.center);
            titleLabel.setPosition(
                    (getWidth() - titleLabel.getWidth()) / 2,
                    getHeight() - 30 - titleLabel.getHeight()
            );
            addActor(titleLabel);

            NativeLabel noticeLabel = new NativeLabel("如当前手机帐号已注销或不在身边，请联系客服确认身份信息更换帐号", bodyFont, new Color(0x585858FF));
            noticeLabel.setAlignment(Align.center);
            noticeLabel.setPosition((getWidth() - noticeLabel.getWidth()) / 2, 30);
            addActor(noticeLabel);

            // On a BaseStage the two labels are shifted vertically by the stage's insets instead
            // of the fixed 30-unit margins used above.
            if (stage instanceof BaseStage) {
                BaseStage baseStage = ((BaseStage) stage);
                noticeLabel.setY(30 + baseStage.getTopInset());
                titleLabel.setY(baseStage.getBottomInset() - 30 - titleLabel.getHeight());
            }

            // Placed 10 units under the title, so it must come after the title's final Y is set by
            // the inset adjustment above.
            NativeLabel statusLabel = new NativeLabel("当前帐号需要身份验证", titleFont, new Color(0x585858FF));
            statusLabel.setAlignment(Align.center);
            statusLabel.setPosition(
                    (getWidth() - statusLabel.getWidth()) / 2,
                    titleLabel.getY() - statusLabel.getHeight() - 10
            );
            addActor(statusLabel);

            // A 600x335 block centred on the stage that holds the phone row, the input row and the
            // verify button; child coordinates are relative to it.
            Group verifyGroup = new Group();
            verifyGroup.setSize(600, 335);

            // The atlas must already be loaded by AssetLoader under this path; the cast assumes
            // the asset is a TextureAtlas.
            final TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().getAsset("parents2/imgs/settings.atlas");
            disabledBg = new TextureRegionDrawable(atlas.findRegion("btn_bg_disabled"));
            usableBg = new TextureRegionDrawable(atlas.findRegion("btn_bg_usable"));

            TextureImage changePhoneIcon = new TextureImage(atlas, "ic_change_phone");
            // Pins the icon to the top of the group: Y is group height minus icon height.
            changePhoneIcon.setPosition(51, verifyGroup.getHeight() - changePhoneIcon.getHeight());
            verifyGroup.addActor(changePhoneIcon);
            NativeLabel phoneLabel = new NativeLabel(UserInfo.get().getPhone(), bodyFont, new Color(0x585858FF));
            phoneLabel.setPosition(
                    changePhoneIcon.getX() + changePhoneIcon.getWidth() + 39,
                    changePhoneIcon.getY() + (changePhoneIcon.getHeight() - phoneLabel.getHeight()) / 2
            );
            verifyGroup.addActor(phoneLabel);

            Group changePhoneInput = new Group();
            changePhoneInput.setSize(600, 88);
            TextureImage codeFieldGroupBg = new TextureImage(new NinePatchDrawable(
                    new NinePatch(atlas.findRegion("bg_list_one"), 40, 40, 40, 40)
            ));
            codeFieldGroupBg.setSize(600, 88);
            changePhoneInput.addActor(codeFieldGroupBg);

            TextureImage inputIcon = new TextureImage(atlas, 0 == mode ? "ic_change_code" : "ic_change_password");
            inputIcon.setPosition(
                    51,
                    (changePhoneInput.getHeight() - inputIcon.getHeight()) / 2
            );
            changePhoneInput.addActor(inputIcon);

            // Places the input row 64 units below the phone icon, so the row's top sits 64 under
            // the icon's bottom.
            changePhoneInput.setPosition(0, changePhoneIcon.getY() - 64 - changePhoneInput.getHeight());
            verifyGroup.addActor(changePhoneInput);

            TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
            textFieldStyle.messageFont = bodyFont;
            textFieldStyle.messageFontColor = new Color(0xBBBBBBFF);
            textFieldStyle.cursor = new TextureRegionDrawable(atlas.findRegion("change_line"));
            textFieldStyle.font = bodyFont;
            textFieldStyle.fontColor = new Color(0x585858FF);

            // Defaults fit mode 0: width 266, at most 4 characters, digits only. The mode 1 block
            // below replaces all three.
            final NativeTextField codeInput = new NativeTextField("", textFieldStyle);
            codeInput.setWidth(266);
            codeInput.setPosition(
                    120,
                    (changePhoneInput.getHeight() - codeInput.getHeight()) / 2
            );
            codeInput.setMessageText(0 == mode ? "验证码" : "请输入帐号密码");
            codeInput.setMaxLength(4);
            codeInput.setTextFieldFilter(new TextField.TextFieldFilter() {
                @Override
                public boolean acceptChar(TextField textField, char c) {
                    return Character.isDigit(c);
                }
            });

            // Password mode: wider field (the code button is hidden), up to 16 characters, any
            // char with code 0 to 128, masked with '*'.
            if (1 == mode) {
                codeInput.setWidth(360);
                codeInput.setMaxLength(16);
                codeInput.setTextFieldFilter(new TextField.TextFieldFilter() {
                    @Override
                    public boolean acceptChar(TextField textField, char c) {
                        return 0 <= c && 128 >= c;
                    }
                });
                codeInput.setPasswordMode(true);
                codeInput.setPasswordCharacter('*');

                // A 120x88 tap area at the right end of the input row; each click flips masking
                // and shows the matching eye icon.
                Group eyeGroup = new Group();
                eyeGroup.setSize(120, 88);
                final TextureImage eyeIcon = new TextureImage(atlas, "ic_visible");
                eyeIcon.setPosition(
                        eyeGroup.getWidth() / 2,
                        eyeGroup.getHeight() / 2,
                        Align.center
                );
                eyeGroup.addActor(eyeIcon);
                eyeGroup.setPosition(
                        changePhoneInput.getWidth() - eyeGroup.getWidth(),
                        0
                );
                changePhoneInput.addActor(eyeGroup);
                eyeGroup.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        codeInput.setPasswordMode(!codeInput.isPasswordMode());
                        // The icon is chosen after the toggle, so "ic_visible" appears while the
                        // text is masked.
                        eyeIcon.setDrawable(codeInput.isPasswordMode() ?
                                new TextureRegionDrawable(atlas.findRegion("ic_visible"))
                                : new TextureRegionDrawable(atlas.findRegion("ic_invisible")));
                    }
                });
            }
            // Kept in the field so act and verifyListener can read the input later.
            codeField = codeInput;
            changePhoneInput.addActor(codeInput);

            // The "get code" button sits at (412, 13) inside the input row; its label is stored so
            // updateCountdown can rewrite it with the seconds left.
            Group getCodeGroup = new Group();
            TextureImage getCodeBg = new TextureImage(atlas, "btn_bg_code");
            getCodeGroup.setSize(getCodeBg.getWidth(), getCodeBg.getHeight());
            getCodeGroup.addActor(getCodeBg);
            NativeLabel getCodeLabel = new NativeLabel("获取验证码", buttonFont, Color.WHITE);
            getCodeLabel.setAlignment(Align.center);
            getCodeLabel.setSize(getCodeGroup.getWidth(), getCodeGroup.getHeight());
            getCodeGroup.addActor(getCodeLabel);
            getCodeGroup.setPosition(412, 13);
            changePhoneInput.addActor(getCodeGroup);
            this.getCodeLabel = getCodeLabel;
            getCodeButton = getCodeGroup;
            getCodeGroup.addListener(sendCodeListener);
            // The button is still built and wired in mode 1, only hidden, so updateCountdown keeps
            // working on a non-null button.
            if (1 == mode) {
                getCodeButton.setVisible(false);
            }

            Group verifyButtonGroup = new Group();
            // Starts with the disabled image; act replaces it on the first frame based on the
            // input length.
            TextureImage verifyButtonBg = new TextureImage(atlas, "btn_bg_disabled");
            verifyButtonGroup.setSize(verifyButtonBg.getWidth(), verifyButtonBg.getHeight());
            verifyButtonGroup.addActor(verifyButtonBg);
            NativeLabel verifyButtonLabel = new NativeLabel("立即验证", titleFont, Color.WHITE);
            verifyButtonLabel.setAlignment(Align.center);
            verifyButtonLabel.setSize(verifyButtonGroup.getWidth(), verifyButtonGroup.getHeight());
            verifyButtonGroup.addActor(verifyButtonLabel);
            // Nudges the label 5 units down after it was sized to fill the button.
            verifyButtonLabel.moveBy(0, -5);
            verifyButtonGroup.setPosition(150, 0);
            verifyGroup.addActor(verifyButtonGroup);
            verifyButtonImage = verifyButtonBg;
            verifyButtonGroup.addListener(verifyListener);

            verifyGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(verifyGroup);

            Group switchModeGroup = new Group();
            // Width differs by mode (155 or 185) to fit the longer label; the underline below
            // takes the same width.
            switchModeGroup.setSize(0 == mode ? 155 : 185, 64);
            final NativeLabel switchModeLabel = new NativeLabel(0 == mode ? "密码验证" : "验证码验证", titleFont, new Color(0x585858FF));
            switchModeLabel.setAlignment(Align.center);
            switchModeLabel.setSize(switchModeGroup.getWidth(), switchModeGroup.getHeight());
            switchModeGroup.addActor(switchModeLabel);
            // A 3x1 pixmap stretched to a 1-unit-high line under the label.
            Pixmap dividerPixmap = new Pixmap(3, 1, Pixmap.Format.RGB565);
            dividerPixmap.setColor(new Color(0x585858FF));
            dividerPixmap.fill();
            TextureImage dividerImage = new TextureImage(new NinePatchDrawable(
                    new NinePatch(new Texture(dividerPixmap), 1, 1, 1, 1)));
            dividerPixmap.dispose();
            dividerImage.setSize(switchModeGroup.getWidth(), 1);
            switchModeGroup.addActor(dividerImage);
            // Starts 40 units left of the verify block's right edge, level with its bottom.
            switchModeGroup.setPosition(
                    verifyGroup.getX() + verifyGroup.getWidth() - 40,
                    verifyGroup.getY()
            );
            addActor(switchModeGroup);
            switchModeGroup.addListener(switchModeListener);

            // Resumes any cooldown still running from an earlier request.
            updateCountdown();
        } else if (null != background) {
            background.dispose();
            background = null;
        }
    }

    private NativeLabel getCodeLabel;
    private Actor getCodeButton;

    // Keeps the "get code" button disabled for 60 seconds after a code was requested
    private void updateCountdown() {
        // Integer division truncates elapsed seconds. Example: a request 15.4 s ago gives 60 -
        // 15400/1000 = 60 - 15 = 45, so "45s" is shown; at 59.9 s it still shows "1s", and at 60.0
        // s the countdown is 0 and the button is enabled again.
        int countdown = (int) (60 - (System.currentTimeMillis() - lastCodeSentTime) / 1000);
        if (0 < countdown && null != getCodeButton) {
            getCodeButton.setTouchable(Touchable.disabled);
            getCodeLabel.setText(String.format("%ds", countdown));
            getCodeLabel.setSize(161, 61);
            // Clearing first keeps only one pending tick, even if a new request restarts the count
            // while a tick is queued.
            getCodeButton.clearActions();
            // Runs this method again one second later through the button's actions, so the ticks
            // only advance while the button is on a stage that is acting.
            getCodeButton.addAction(Actions.delay(1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    updateCountdown();
                }
            })));
        } else if (null != getCodeButton) {
            getCodeButton.clearActions();
            getCodeLabel.setText("获取验证码");
            getCodeLabel.setSize(161, 61);
            getCodeButton.setTouchable(Touchable.enabled);
        }
    }

    private ClickListener verifyListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (null != getStage() && getStage() instanceof ParentCenterScreen) {
                ((ParentCenterScreen) getStage()).playClickSound();
            }
            // Same length rules as act, so a tap on the greyed button does nothing and sends no
            // request.
            if (null != codeField && null != codeField.getText() &&
                    (0 == mode && 4 == codeField.getText().length()
                            || 1 == mode && 6 <= codeField.getText().length())) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", UserInfo.get().getUid());
                params.put("token", UserInfo.get().getToken());
                params.put("phone", UserInfo.get().getPhone());
                if (0 == mode) {
                    params.put("verificationCode", codeField.getText());
                } else {
                    params.put("passWord", codeField.getText());
                }

                // Mode picks the endpoint (SMS code or password check), and the debug flag picks
                // the host.
                NetAction.doPost(
                        String.format(0 == mode ? "%s/user/vcode/checkSelfAndGetToken" : "%s/user/checkSelfAndGetToken",
                                Platform.get().getAppManager().isDebug() ?
                                        "http://test.backend.example:7777" : "https://cloud.backend.example:7776"),
                        params, new NetAction.Callback() {

                            @Override
                            public void success(NetResult netResult) {
                                // Casts the result to CheckResponse, so the response for these
                                // endpoints must be parsed into that type.
                                onCheckResponse((CheckResponse) netResult);
                            }

                            public void onCheckResponse(CheckResponse checkResponse) {
                                // The success toast is shown before the token is checked; without
                                // "checkSelfToken" in the info map the token is not stored and the
                                // page stays.
                                Toast2.show(getStage(), "身份验证成功");
                                if (null != checkResponse.getInfo()
                                        && checkResponse.getInfo().containsKey("checkSelfToken")) {

                                    // Kept in a static on PhoneBindGroup for a later step;
                                    // appending "" turns any value type, including null, into a
                                    // string.
                                    PhoneBindGroup.checkSelfToken = checkResponse.getInfo().get("checkSelfToken") + "";

                                    // Leaves this panel for the list page once a token has been
                                    // stored.
                                    if (null != getStage() && getStage() instanceof ParentCenterScreen) {
                                        ((ParentCenterScreen) getStage()).showListPage();
                                    }
                                }
                            }

                            @Override
                            public void failed(Throwable failed) {
                                // Failed is the transport-level error, fail the server's refusal;
                                // both show a toast with the message.
                                super.failed(failed);
                                Toast2.show(getStage(), failed.getMessage());
                            }

                            @Override
                            public void fail(NetResult netResult) {
                                Toast2.show(getStage(), netResult.getDescription());
                            }
                        });
            }
        }
    };

    private ClickListener sendCodeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (null != getStage() && getStage() instanceof ParentCenterScreen) {
                ((ParentCenterScreen) getStage()).playClickSound();
            }
            // The cooldown is stamped before the request is sent, so it runs even if the request
            // then fails.
            lastCodeSentTime = System.currentTimeMillis();
            updateCountdown();

            HashMap<String, String> params = new HashMap<String, String>();
            // Only the bound phone number is sent to request a new code.
            params.put("phone", UserInfo.get().getPhone());
            NetAction.doPost(
                    String.format("%s/user/anon/getVerificationCode",
                            Platform.get().getAppManager().isDebug() ?
                                    "http://test.backend.example:7777" : "https://cloud.backend.example:7776"),
                    params, new NetAction.Callback<NetResult>() {

                        @Override
                        public void success(NetResult netResult) {
                            Toast2.show(getStage(), netResult.getDescription());
                        }

                        @Override
                        public void failed(Throwable failed) {
                            super.failed(failed);
                            Toast2.show(getStage(), failed.getMessage());
                        }

                        @Override
                        public void fail(NetResult netResult) {
                            Toast2.show(getStage(), netResult.getDescription());
                        }
                    });
        }
    };

    private ClickListener switchModeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The sound is played before the page switch.
            if (null != getStage() && getStage() instanceof ParentCenterScreen) {
                ((ParentCenterScreen) getStage()).playClickSound();
            }
            // Asks the screen for the page of the other mode: index 1 from mode 0, index 0 from
            // mode 1.
            if (null != getStage() && getStage() instanceof ParentCenterScreen) {
                ((ParentCenterScreen) getStage()).showIndexedPage(0 == mode ? 1 : 0);
            }
        }
    };
}
