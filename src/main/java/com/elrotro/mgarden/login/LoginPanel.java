/*
 * A scene2d group for the registration step of the login flow. It collects a verification code and
 * a repeated password, checks them against the password passed in earlier, and registers through
 * UserAction. After that it logs in and moves the LoginScreen on to its baby-info page. The
 * constructor builds the whole view from the login atlas at fixed pixel offsets measured down from
 * the top edge, and keeps every NativeFont it makes so that dispose can free them. The chain of
 * calls is registerListener, then register, then login, and setCredentials refreshes the stored
 * phone and password when the panel is reused.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.guide.PasswordField;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.VerifyCodeField;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class LoginPanel extends Group implements Disposable {

    /**
     * Each font made in the constructor goes into this set. Because it is a set, desFont is
     * disposed only once even though three labels use it.
     */
    HashSet<NativeFont> fonts = new HashSet<>();

    TextureImage backdrop;
    TextureAtlas atlas;
    Actor backButton;

    TextField.TextFieldStyle fieldStyle;
    VerifyCodeField codeInput;
    PasswordField passwordInput;
    NativeLabel registerButton;

    /**
     * Values from the previous step: phone is sent to register and login, and password is what the
     * re-entered password must equal in registerListener.
     */
    String phone, password;

    public LoginPanel(Stage stage, String phone, String password) {
        this.phone = phone;
        this.password = password;
        setSize(stage.getWidth(), stage.getHeight());
        // Color(0) is zero in every RGBA channel, so this backdrop is a see-through layer the size
        // of the stage. It is the first child, so it sits under everything else, and tapping any
        // empty area hides the soft keyboard.
        addActor(backdrop = new TextureImage(TextureImage.createColorDrawable(new Color(0), (int) getWidth(), (int) getHeight())));
        backdrop.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().hideSoftInputFromWindow(Gdx.app);
            }
        });
        // 制作视图
        atlas = (TextureAtlas) AssetLoader.getInstance().load("login/img/login.atlas");
        // 背景
        final TextureImage bg = new TextureImage(atlas, "bg");
        // Y offsets are taken from getHeight(), so the layout is pinned to the top edge; with a
        // stage height of 1080 the background lands at y = 361.
        bg.setPosition(213, getHeight() - 719);
        // 返回按钮
        backButton = new TextureImage(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262);
        addActor(backButton);
        // 添加视图
        addActor(bg);

        // 返回按钮事件
        backButton.addListener(backListener);

        // 标题
        NativeFont font = new NativeFont();
        font.setSize(40);
        font.setTextColor(new Color(Color.WHITE));
        font.setBold(true);
        NativeLabel label_title = new NativeLabel("验证码", font);
        // Centres the title horizontally over the background, with x = bg.x + (bg.width −
        // label.width) / 2, and places it 80 px below the top edge.
        label_title.setPosition(bg.getX() + (bg.getWidth() - label_title.getWidth()) / 2f, getHeight() - 80 - label_title.getHeight());
        addActor(label_title);
        fonts.add(font);
        // 描述
        NativeFont desFont = new NativeFont();
        desFont.setTextColor(Color.WHITE);
        desFont.setSize(23);
        desFont.setBold(true);
        NativeLabel label_des = new NativeLabel("请输入您的手机号码。您将会收到验证身份的", desFont, new Color(0xFFFFFFFE));
        // Each description line is centred the same way and stacked under the one above it, with
        // 12 px and then 2 px gaps.
        label_des.setPosition(bg.getX() + (bg.getWidth() - label_des.getWidth()) / 2f, label_title.getY() - label_des.getHeight() - 12);
        NativeLabel label_des2 = new NativeLabel("短信，但我们绝不会发送垃圾消息", desFont, new Color(0xFFFFFFFE));
        label_des2.setPosition(bg.getX() + (bg.getWidth() - label_des2.getWidth()) / 2f, label_des.getY() - label_des2.getHeight() - 2);
        addActor(label_des);
        addActor(label_des2);

        // 输入框字体
        NativeFont hintFont = new NativeFont();
        hintFont.setSize(32);
        hintFont.setTextColor(new Color(Color.WHITE));
        hintFont.appendText("请输入手机号密码1234567890");

        // 输入框风格
        fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.messageFont = hintFont;
        fieldStyle.messageFontColor = new Color(0x949494FF);
        fieldStyle.font = hintFont;
        fieldStyle.cursor = TextureImage.createColorDrawable(Color.BROWN, 2, 32);
        fieldStyle.selection = TextureImage.createColorDrawable(Color.GRAY, 2, 40);
        // As an RGBA8888 int, 255 gives r = g = b = 0 and a = 1, so typed text is opaque black
        // while the hint text is grey.
        fieldStyle.fontColor = new Color(255);


        // 验证码
        codeInput = new VerifyCodeField(atlas.findRegion("box_input"), fieldStyle, phone);
        codeInput.setPosition(378, getHeight() - 326);
        // The VerifyCodeField's phoneField holds the verification code here. It accepts digits
        // only, up to 11 of them, and registerListener later requires at least 4.
        codeInput.phoneField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        codeInput.phoneField.setMessageText("请输入验证码");
        codeInput.phoneField.setMaxLength(11);
        addActor(codeInput);

        // 输入密码
        passwordInput = new PasswordField(atlas.findRegion("ic_password"), atlas.findRegion("box_input"), fieldStyle, true);
        // Stacks the password box 27 px below the code box: y = codeInput.y − 27 −
        // passwordInput.height.
        passwordInput.setPosition(378, codeInput.getY() - 27 - passwordInput.getHeight());

        passwordInput.textField.setPasswordCharacter('•');
        passwordInput.textField.setMessageText("请再次输入密码");
        passwordInput.textField.setPasswordMode(true);
        // The cap of 16 matches the upper bound in the rule text; the lower bound of 6 is checked
        // only in registerListener.
        passwordInput.textField.setMaxLength(16);
        addActor(passwordInput);
        fonts.add(hintFont);

        // 规则字体
        NativeLabel ruleLabel = new NativeLabel("密码仅支持6-16位数字及英文字符", desFont, new Color(0x949494DD));
        addActor(ruleLabel);
        // Centres the rule text under the password box, 9 px below it.
        ruleLabel.setPosition(passwordInput.getX() + (passwordInput.getWidth() - ruleLabel.getWidth()) / 2f, passwordInput.getY() - 9 - ruleLabel.getHeight());
        addActor(ruleLabel);
        fonts.add(desFont);

        // 注册按钮
        NativeFont registerFont = new NativeFont();
        registerFont.setTextColor(Color.WHITE);
        registerFont.setSize(38);
        registerFont.setBold(true);
        Label.LabelStyle registerStyle = new Label.LabelStyle(registerFont, Color.WHITE);
        registerStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        registerButton = new NativeLabel("立即注册", registerStyle);
        registerButton.setAlignment(Align.center);
        registerButton.setSize(386, 86);
        // A fixed 386×86 button; its centred alignment keeps the text in the middle of the
        // background image.
        registerButton.setPosition(519, getHeight() - 611);
        addActor(registerButton);
        fonts.add(registerFont);
        registerButton.addListener(registerListener);
    }

    /**
     * Resets the values used for comparison and sending when the panel is reused, and also passes
     * the phone to the code field, which keeps its own copy.
     */
    public void setCredentials(String phone, String password) {
        this.phone = phone;
        this.password = password;
        this.codeInput.phone = phone;
    }

    /**
     * Does nothing unless the stage is a LoginScreen; otherwise it swaps this page for
     * registerView.
     */
    public void goBack() {
        if (getStage() != null && getStage() instanceof LoginScreen) {
            ((LoginScreen) getStage()).showPage(this, ((LoginScreen) getStage()).registerView);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setTouchable(Touchable.enabled);
        }
    }

    /**
     * A loading overlay on registerButton is handed to the callback. The fail and error paths show
     * the server's description, and failed, which is an exception, shows a generic network
     * message.
     */
    void register(final String phone, final String password, final String code) {
        Toast2.show(getStage(), "注册...");
        UserAction.register(phone, password, code, new NetAction.Callback<UserResult.RegisterResult>(UiUtils.createLoadingOverlay(registerButton)) {
            @Override
            public void success(UserResult.RegisterResult result) {
                onRegistered(result);
            }

            public void onRegistered(UserResult.RegisterResult result) {
                Toast2.show(getStage(), "注册成功");
                if (getStage() != null) {
                    // Login is skipped if the panel left the stage while the request was running.
                    login(phone, password);
                }
            }

            @Override
            public void fail(NetResult result) {
                Toast2.show(getStage(), result.getDescription());
            }

            @Override
            public void failed(Throwable e) {
                Toast2.show(getStage(), "网络异常");
            }

            @Override
            public void error(NetResult result) {
                Toast2.show(getStage(), result.getDescription());
            }
        });
    }

    /**
     * On success, and only while still on a stage, this sets up UserInfo, saves the phone, hands
     * ch and cls to the platform app manager, and opens babyInfoPage.
     */
    void login(final String phone, String password) {
        UserAction.login(phone, password, new NetAction.Callback<UserResult.LoginResult>(UiUtils.createLoadingOverlay(registerButton)) {
            @Override
            public void success(UserResult.LoginResult result) {
                onLoggedIn(result);
            }

            public void onLoggedIn(UserResult.LoginResult result) {
                if (getStage() != null) {
                    UserInfo.init(result.getInfo());
                    Preferences pref = PreferenceStore.getUserPreferences();
                    pref.putString("phone", phone);
                    // flush writes the preference at once; putString on its own only changes it in
                    // memory.
                    pref.flush();

                    Platform.get().getAppManager().saveClsAndCh(result.getCh(),result.getCls());

                    // Uses the panel's phone field. registerListener passes that same value, so it
                    // matches the phone parameter.
                    if (getStage() != null && getStage() instanceof LoginScreen) {
                        ((LoginScreen) getStage()).babyInfoPage.setPhone(LoginPanel.this.phone);
                        ((LoginScreen) getStage()).showPage(LoginPanel.this, ((LoginScreen) getStage()).babyInfoPage);
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        if (backdrop != null) backdrop.dispose();
        // Each font is disposed inside its own try, so one failure does not leave the rest
        // undisposed. Clearing the set afterwards makes a second dispose call skip the fonts.
        for (NativeFont font : fonts) {
            try {
                font.dispose();
            } catch (Exception ignore) {
            }
        }
        fonts.clear();
    }

    ClickListener backListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Lowering the red channel to 0.8 gives press feedback, and returning true is what
            // makes touchUp fire later.
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // touchUp is overridden without calling super, so goBack runs on any release of the
            // press, even if it happens away from the button.
            event.getListenerActor().getColor().r = 1f;
            goBack();
        }
    };

    ClickListener registerListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1f;
            String code = codeInput.phoneField.getText();
            String password = passwordInput.textField.getText();
            // Checks run in this order and only the first failure is shown. For example, code
            // "123" with an empty password reports a code format error, not a missing password.
            if (code.length() == 0) {
                Toast2.show(getStage(), "输入验证码");
            } else if (code.length() < 4) {
                Toast2.show(getStage(), "验证码格式错误");
            } else if (password.length() == 0) {
                Toast2.show(getStage(), "密码不能为空");
            } else if (password.length() < 6) {
                Toast2.show(getStage(), "密码太短");
            } else if (!LoginPanel.this.password.equals(password)) {
                Toast2.show(getStage(), "两次输入密码不一致");
            } else {
                // Inside this listener, phone means LoginPanel.this.phone, because ClickListener
                // declares no field by that name.
                LoginPanel.this.register(phone, password, code);
            }
        }
    };
}
