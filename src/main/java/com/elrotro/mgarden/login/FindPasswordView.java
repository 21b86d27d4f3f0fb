/*
 * Builds the reset-password page of the login flow: a transparent full-screen backdrop, an
 * animation, a title, two password fields and a submit button, all placed relative to the
 * animation's position. Submitting checks both entries locally, then sends the phone, new password
 * and stored verification code to the server through UserAction. On success, or when cancel is
 * pressed, the page hands control back to the LoginScreen stage's login view. setParams must
 * supply the phone and code before submitting, and dispose releases the fonts and texture this
 * view creates.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.PasswordField;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * Group sized to the whole stage; it owns the NativeFonts collected in fonts and the generated
 * blankTexture, which dispose releases.
 */
public class FindPasswordView extends Group implements Disposable {
    HashSet<NativeFont> fonts = new HashSet<NativeFont>();
    String verifyCode;

    /**
     * Press feedback: touchDown dims the red channel and returns true so this listener also
     * receives the matching touchUp, which restores full red and leaves the page.
     */
    ClickListener backListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1f;
            goBack();
        }
    };

    // Switches the animation while one of the password fields has keyboard focus
    FocusListener focusListener = new FocusListener() {
        @Override
        public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {

            if (confirmField != null && actor == confirmField.textField && focused) {
                animation.playAnimation("idle2", true);
                return;
            } else {
                if (passwordField != null && animation != null && actor == passwordField.textField && focused) {
                    animation.playAnimation("idle2", true);
                    return;
                }
            }
            animation.playAnimation("idle1", true);
        }
    };
    /**
     * Uses the same dim-on-press feedback as the back button, then validates both entries before
     * calling findBack.
     */
    ClickListener submitListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1f;
            String password = passwordField.textField.getText();
            String password2 = confirmField.textField.getText();
            // Checks run in order and only the first failure is shown: emptiness, then the minimum
            // length of 6, first for the password and then for the confirmation, and finally
            // equality. For example, "abc123" and "abc124" pass every length check and stop at the
            // mismatch toast. The upper bound of 16 is enforced by setMaxLength.
            if (password.length() == 0) {
                Toast2.show(getStage(), "密码不能为空");
            } else if (password.length() < 6) {
                Toast2.show(getStage(), "密码太短");
            } else if (password2.length() == 0) {
                Toast2.show(getStage(), "密码不能为空");
            } else if (password2.length() < 6) {
                Toast2.show(getStage(), "密码太短");
            } else if (!password.equals(password2)) {
                Toast2.show(getStage(), "两次输入密码不一致");
            } else {
                // Sends password2, which at this point is equal to password.
                findBack(phone, password2);
            }
        }
    };
    /**
     * Set through setParams; findBack sends both this and verifyCode without checking them.
     */
    String phone;
    Texture blankTexture;
    TextureImage mask;
    TextureAtlas atlas;
    SkeletonGroup animation;
    Actor cancelButton;
    TextField.TextFieldStyle inputStyle;
    PasswordField passwordField;
    PasswordField confirmField;
    NativeLabel submitButton;

    /**
     * All sizes and positions here are in stage units. Later widgets are placed from the
     * animation's x and the previous widget's y, so moving the animation moves the whole page.
     */
    public FindPasswordView(Stage stage) {
        setSize(stage.getWidth(), stage.getHeight());

        // Color(0) fills every pixel with zero, giving fully transparent black. The 1-pixel
        // NinePatch borders let the 3x3 image stretch over the full view.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0));
        pixmap.fill();
        NinePatch patch = new NinePatch(blankTexture = new Texture(pixmap), 1, 1, 1, 1);
        pixmap.dispose();
        // Full-screen transparent backdrop; tapping it hides the soft keyboard
        mask = new TextureImage(new NinePatchDrawable(patch));
        mask.setSize(getWidth(), getHeight());
        addActor(mask);
        // The mask is added before all other actors, so it sits underneath them. Only taps that
        // miss every widget reach it.
        mask.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().hideSoftInputFromWindow(Gdx.app);
            }
        });
        atlas = (TextureAtlas) AssetLoader.instance().get("login/img/login.atlas");

        animation = new SkeletonGroup("login/anim/denglu.json");
        // Centers the animation inside a width of 1423, 60 units above the bottom.
        animation.setPosition((1423 - animation.getWidth()) / 2, 60);
        addActor(animation);
        animation.playAnimation("idle1", true);
        cancelButton = new TextureImage("login/img/ic_cancel.png");
        cancelButton.setPosition(animation.getX() + 804, 544);
        addActor(cancelButton);
        cancelButton.addListener(backListener);

        NativeFont fontTitle = new NativeFont();
        fontTitle.setSize(40);
        fontTitle.setTextColor(new Color(Color.WHITE));
        fontTitle.setBold(true);
        NativeLabel labelTitle = new NativeLabel("找回密码（重置密码）", fontTitle, new Color(0.42352942f, 0.30588236f, 0.1764706f, 1));
        labelTitle.setPosition(animation.getX() + (animation.getWidth() - labelTitle.getWidth()) / 2, 540);
        addActor(labelTitle);
        fonts.add(fontTitle);


        NativeFont fontTxt = new NativeFont();
        fontTxt.setTextColor(Color.WHITE);
        fontTxt.setSize(20);
        fontTxt.setBold(true);
        NativeLabel labelTxt1 = new NativeLabel("我们将绝对保密您的个人信息", fontTxt, new Color(0.5803922f, 0.5803922f, 0.5803922f, 1));
        float h = 12;
        // Each subtitle line is centered on the animation. The second one sits h/6 = 2 units below
        // the first, while the first sits 12 units below the title.
        labelTxt1.setPosition(animation.getX() + (animation.getWidth() - labelTxt1.getWidth()) / 2, labelTitle.getY() - labelTxt1.getHeight() - h);
        NativeLabel labelTxt2 = new NativeLabel("仅用于示例账户管理", fontTxt, new Color(0.5803922f, 0.5803922f, 0.5803922f, 1));
        labelTxt2.setPosition(animation.getX() + (animation.getWidth() - labelTxt2.getWidth()) / 2, labelTxt1.getY() - labelTxt2.getHeight() - h / 6);
        addActor(labelTxt1);
        addActor(labelTxt2);


        NativeFont font = new NativeFont();
        font.setSize(25);
        font.setTextColor(new Color(Color.WHITE));
        font.appendText("请输入手机号密码1234567890");
        inputStyle = new TextField.TextFieldStyle();
        inputStyle.messageFont = font;
        // Both fields share this style and font, so changing it affects both inputs.
        inputStyle.messageFontColor = new Color(-1802201857);
        inputStyle.font = font;
        inputStyle.cursor = TextureImage.createColorDrawable(Color.BROWN, 2, 32);
        inputStyle.selection = TextureImage.createColorDrawable(Color.GRAY, 2, 40);
        inputStyle.fontColor = new Color(-5766913);
        passwordField = new PasswordField(new TextureRegion((Texture) AssetLoader.instance().get("login/img/ic_password_default.png")), new TextureRegion((Texture) AssetLoader.instance().get("login/img/bg_input.png")), inputStyle, true);
        // Stacks the inputs downward: 45 units below the subtitle, then 27 units between the two
        // fields. The hint label goes 9 units below the confirmation field.
        passwordField.setPosition(animation.getX() + (animation.getWidth() - passwordField.getWidth()) / 2, labelTxt2.getY() - 45 - passwordField.getHeight());
        passwordField.textField.setPasswordCharacter('\u2022');
        passwordField.textField.setMessageText("请输入密码");
        passwordField.textField.setMaxLength(16);
        addActor(passwordField);
        confirmField = new PasswordField(new TextureRegion((Texture) AssetLoader.instance().get("login/img/ic_password_default.png")), new TextureRegion((Texture) AssetLoader.instance().get("login/img/bg_input.png")), inputStyle, true);
        confirmField.setPosition(animation.getX() + (animation.getWidth() - passwordField.getWidth()) / 2, passwordField.getY() - 27 - confirmField.getHeight());
        confirmField.textField.setPasswordCharacter('\u2022');
        confirmField.textField.setMessageText("请再次输入密码");
        confirmField.textField.setPasswordMode(true);
        confirmField.textField.setMaxLength(16);
        addActor(confirmField);
        fonts.add(font);

        NativeLabel labelPassword = new NativeLabel("密码仅支持6-16位数字及英文字符", fontTxt, new Color(-1802201891));
        addActor(labelPassword);

        labelPassword.setPosition(confirmField.getX() + (confirmField.getWidth() - labelPassword.getWidth()) / 2, confirmField.getY() - 9 - labelPassword.getHeight());
        addActor(labelPassword);
        fonts.add(fontTxt);

        NativeFont font3 = new NativeFont();
        font3.setTextColor(Color.WHITE);
        font3.setSize(38);
        font3.setBold(true);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font3, Color.WHITE);
        labelStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        submitButton = new NativeLabel("完    成", labelStyle);
        submitButton.setAlignment(Align.center);
        submitButton.setSize(386, 86);
        // The submit button is anchored to the animation's bottom edge rather than to the field
        // above it.
        submitButton.setPosition(animation.getX() + (animation.getWidth() - submitButton.getWidth()) / 2, animation.getY() + 20);
        addActor(submitButton);
        fonts.add(font3);
        submitButton.addListener(submitListener);
    }

    /**
     * Call this before the user can submit, because findBack reads both values.
     */
    public void setParams(String phone, String code) {
        this.phone = phone;
        this.verifyCode = code;
    }

    /**
     * Does nothing unless the stage is a LoginScreen. Disabling touch blocks repeated taps during
     * the page switch; setStage turns it back on when the view is next added to a stage.
     */
    public void goBack() {
        if (getStage() != null && getStage() instanceof LoginScreen) {
            setTouchable(Touchable.disabled);
            ((LoginScreen) getStage()).showPage(this, ((LoginScreen) getStage()).loginView);
        }
    }

    public void clearInputs() {
        if (passwordField != null) {
            passwordField.textField.setText("");
        }
        if (confirmField != null) {
            confirmField.textField.setText("");
        }
    }

    /**
     * The callback is constructed with a loading overlay tied to the submit button. Each outcome
     * reports itself with a toast: server-side fail and error show the result's description, and a
     * thrown exception shows a fixed network message.
     */
    void findBack(String phone, String password) {
        Toast2.show(getStage(), "请求...");
        UserAction.findback(phone, password, verifyCode, new NetAction.Callback<NetResult>(UiUtils.createLoadingOverlay(submitButton)) {

            @Override
            public void success(NetResult result) {
                Toast2.show(getStage(), "请求成功...");
                // Clears both fields before leaving so the entered password is not shown when the
                // page is reopened, and disables touch the same way goBack does.
                if (getStage() != null && getStage() != null && getStage() instanceof LoginScreen) {
                    clearInputs();
                    setTouchable(Touchable.disabled);
                    ((LoginScreen) getStage()).showPage(FindPasswordView.this, ((LoginScreen) getStage()).loginView);
                }
            }

            @Override
            public void fail(NetResult result) {
                Toast2.show(getStage(), result.getDescription());
            }

            @Override
            public void failed(Throwable t) {
                Toast2.show(getStage(), "网络异常");
            }

            @Override
            public void error(NetResult result) {
                Toast2.show(getStage(), result.getDescription());
            }
        });
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setTouchable(Touchable.enabled);
            stage.addListener(focusListener);
        }
    }
    @Override
    public void dispose() {
        // Each font is disposed inside its own try, so one failing font still lets the rest and
        // the texture be released.
        for (NativeFont nativeFont : fonts) {
            try {
                nativeFont.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (blankTexture != null) blankTexture.dispose();
        // Emptying the set means a second dispose call skips the fonts.
        fonts.clear();
    }
}
