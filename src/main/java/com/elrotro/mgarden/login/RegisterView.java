/*
 * Builds the phone-registration panel as a scene2d group: a title, phone, verification-code and
 * password fields, and a register button, all placed relative to the stage height and the
 * background image. Pressing the button checks the fields locally, then calls UserNetApi.register;
 * on success it logs in with the same credentials, stores the session and switches the LoginStage
 * to its thirdPartyPanel. The back button asks the LoginStage to hide this panel. Touch input is
 * turned off while the panel leaves and turned back on whenever it is attached to a stage. Every
 * NativeFont created is recorded in one set so dispose() can release them together.
 */
package com.elrotro.mgarden.login;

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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.PhoneUtils;
import com.elrotro.mgarden.utils.ads.LevelManager;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.guide.VerifyCodeField;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.InputFieldGroup;
import com.elrotro.mgarden.utils.anim.Toast2;
import com.elrotro.mgarden.utils.anim.WidgetUtils;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserNetApi;
import com.elrotro.mgarden.utils.netutils.UserResult;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class RegisterView extends Group implements Disposable {

    TextureAtlas atlas;
    Group contentGroup;
    InputFieldGroup phoneInput;
    InputFieldGroup passwordInput;
    NativeLabel registerButton;
    Actor backButton;
    TextField.TextFieldStyle fieldStyle;
    ImageActor mask;

    /**
     * Each NativeFont built in buildUi is added here; being a HashSet, a font added twice is still
     * disposed only once.
     */
    HashSet<NativeFont> fonts = new HashSet<NativeFont>();

    public RegisterView(BaseStage stage) {
        // The panel covers the whole stage, so child positions written as getHeight() - n are
        // measured down from the top edge.
        this.setSize(stage.getWidth(), stage.getHeight());
        atlas = (TextureAtlas) AssetLoader.getInstance().get("login/img/login.atlas");
        buildUi();
    }

    /**
     * Lays the widgets out top to bottom, each one placed from the one above it. For example, the
     * captcha field sits at phoneInput.getY() - 16 - its own height, and the password field sits
     * 16 units below that, so moving the phone field moves the whole column.
     */
    private void buildUi() {
        contentGroup = new Group();
        contentGroup.setSize(getWidth(), getHeight());
        {
            // fully transparent backdrop
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000000));
            pixmap.fill();
            mask = new ImageActor(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
            // The pixmap is released only after the Texture has been created from it.
            pixmap.dispose();
        }
        contentGroup.addActor(mask);
        mask.setTouchable(Touchable.disabled);
        mask.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                back();
            }
        });
        final ImageActor bgImage = new ImageActor(atlas, "bg");
        // For a 720-unit-high stage this puts the background's bottom edge at y = 1.
        bgImage.setPosition(213, getHeight() - 719);
        backButton = new ImageActor(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262);
        contentGroup.addActor(backButton);
        contentGroup.addActor(bgImage);
        backButton.addListener(backListener);

        NativeFont font1 = new NativeFont();
        font1.setSize(40);
        font1.setTextColor(new Color(Color.WHITE));
        font1.setBold(true);
        NativeLabel label = new NativeLabel("注册", font1);
        // Centers the title horizontally over the background image: bg.x + (bg.width -
        // label.width) / 2.
        label.setPosition(bgImage.getX() + (bgImage.getWidth() - label.getWidth()) / 2,
                getHeight() - 80 - label.getHeight());
        contentGroup.addActor(label);
        fonts.add(font1);

        NativeFont font2 = new NativeFont();
        font2.setTextColor(Color.WHITE);
        font2.setSize(23);
        font2.setBold(true);

        NativeLabel label2 = new NativeLabel("请输入您的手机号码。您将会收到验证身份的", font2, new Color(0xFFFFFFFE));
        label2.setPosition(bgImage.getX() + (bgImage.getWidth() - label2.getWidth()) / 2,
                label.getY() - label2.getHeight() - 12);

        NativeLabel label3 = new NativeLabel("短息，但我们绝不会发送垃圾消息", font2, new Color(0xFFFFFFFE));
        label3.setPosition(bgImage.getX() + (bgImage.getWidth() - label3.getWidth()) / 2,
                label2.getY() - label3.getHeight() - 2);

        contentGroup.addActor(label2);
        contentGroup.addActor(label3);


        NativeFont inputFont = new NativeFont();
        inputFont.setSize(32);
        inputFont.setTextColor(new Color(Color.WHITE));
        // Registers in advance the characters that the input fields and their placeholders
        // display.
        inputFont.appendText("请输入手机号密码1234567890");
        fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.messageFont = inputFont;
        fieldStyle.messageFontColor = new Color(0x949494FF);
        fieldStyle.font = inputFont;
        // fieldStyle is shared by the phone, captcha and password fields, and its font also draws
        // the agreement label further down.
        fieldStyle.cursor = ImageActor.createColorDrawable(Color.BROWN, 2, 32);
        fieldStyle.selection = ImageActor.createColorDrawable(Color.GRAY, 2, 40);
        // new Color(0xFF) reads the int as RGBA8888, which gives r = g = b = 0 and a = 1, so typed
        // text is opaque black.
        fieldStyle.fontColor = new Color(0xFF);

        phoneInput = new InputFieldGroup(atlas.findRegion("ic_number"), atlas.findRegion("box_input"), fieldStyle);


        phoneInput.setPosition(378, getHeight() - 316);
        phoneInput.nativeField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        phoneInput.nativeField.setMessageText("请输入注册手机号");
        // Digits only and at most 11 characters, which matches the length that
        // PhoneUtils.isValidPhone is later asked to accept.
        phoneInput.nativeField.setMaxLength(11);
        contentGroup.addActor(phoneInput);


        captchaInput = new VerifyCodeField(atlas.findRegion("box_input"), fieldStyle, "");

        captchaInput.setPosition(378, phoneInput.getY() - 16 - captchaInput.getHeight());
        captchaInput.phoneField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        captchaInput.phoneField.setMessageText("请输入注册验证码");
        captchaInput.phoneField.setMaxLength(11);
        contentGroup.addActor(captchaInput);
        // Reads the phone field at the moment the captcha widget runs this callback and passes the
        // trimmed number to it, so the code goes to whatever number is typed at that moment.
        captchaInput.setCallback(new Runnable() {
            @Override
            public void run() {
                String phoneNo = phoneInput.nativeField.getText().trim();
                captchaInput.setPhone(phoneNo);
            }
        });

        passwordInput = new InputFieldGroup(atlas.findRegion("ic_password"), atlas.findRegion("box_input"), fieldStyle);
        passwordInput.setPosition(378, captchaInput.getY() - 16 - passwordInput.getHeight());
        passwordInput.nativeField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Character.isLetter also accepts non-ASCII letters, so this filter is wider than
                // plain English letters.
                return Character.isDigit(c) || Character.isLetter(c);
            }
        });
        passwordInput.nativeField.setPasswordCharacter('*');
        passwordInput.nativeField.setMessageText("请输入注册密码");
        passwordInput.nativeField.setPasswordMode(true);
        // Together with the length check in registerListener, a password must be 6 to 16
        // characters.
        passwordInput.nativeField.setMaxLength(16);

        contentGroup.addActor(passwordInput);

        fonts.add(inputFont);


        NativeLabel label4 = new NativeLabel("密码仅支持6-16位数字及英文字符", font2, new Color(0x949494DD));

        contentGroup.addActor(label4);
        label4.setPosition(passwordInput.getX() + (passwordInput.getWidth() - label4.getWidth()) / 2,
                passwordInput.getY() - 9 - label4.getHeight());
        contentGroup.addActor(label4);

        fonts.add(font2);

        NativeFont buttonFont = new NativeFont();
        buttonFont.setTextColor(Color.WHITE);
        buttonFont.setSize(38);
        buttonFont.setBold(true);
        Label.LabelStyle labelStyle = new Label.LabelStyle(buttonFont, Color.WHITE);
        labelStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        registerButton = new NativeLabel("立即注册", labelStyle);
        registerButton.setAlignment(Align.center);
        registerButton.setSize(386, 86);
        // The button is fixed at 386x86, and its top edge sits 16 units below the hint label: y =
        // label4.y - 86 - 16.
        registerButton.setPosition(519,
                label4.getY() - registerButton.getHeight() - 16);
        contentGroup.addActor(registerButton);
        fonts.add(buttonFont);
        registerButton.addListener(registerListener);

        addActor(contentGroup);


        Label.LabelStyle style = new Label.LabelStyle(fieldStyle.font, Color.RED);
        style.background = new TextureRegionDrawable(atlas.findRegion("button_background")).tint(Color.CLEAR);

        NativeLabel protocol = new NativeLabel("注册即代表同意《用户协议》", ((NativeFont) fieldStyle.font), new Color(0xFFFFFFEE));
        // Centered under the password column and placed 30 units below the background image's
        // bottom edge.
        protocol.setPosition(passwordInput.getX() + passwordInput.getWidth() / 2 - protocol.getWidth() / 2,
                bgImage.getY() - protocol.getHeight() - 30);
        contentGroup.addActor(protocol);

        protocol.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });


    }

    /**
     * Tints the pressed button by lowering its red channel to 0.8. touchDown must return true, or
     * scene2d never delivers the matching touchUp. These overrides replace ClickListener's own
     * press handling without calling super.
     */
    ClickListener backListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = .8f;
            return true;

        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;
            back();
        }
    };
    /**
     * On release, restores the tint and runs the local checks in order: phone empty, phone format,
     * captcha empty, password empty, password shorter than 6. The first check that fails shows its
     * toast and stops. For example, phone "13800000000", a captcha filled in and password "abc12"
     * (5 characters) stop at the length check, and register is never called.
     */
    ClickListener registerListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = .8f;
            return true;

        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;
            String phoneNo = phoneInput.nativeField.getText().trim();
            String password = passwordInput.nativeField.getText().trim();
            String strCaptcha = captchaInput.phoneField.getText().trim();

            if (phoneNo.length() == 0) {
                Toast2.showMessage(getStage(), "手机号不能为空");

                return;
            }
            if (!PhoneUtils.isValidPhone(phoneNo)) {
                Toast2.showMessage(getStage(), "手机号格式错误");

                return;
            }
            if (strCaptcha.length() == 0) {
                Toast2.showMessage(getStage(), "验证码不能为空");
                return;
            }
            if (password.length() == 0) {
                Toast2.showMessage(getStage(), "密码不能为空");
                return;
            }
            if (password.length() < 6) {
                Toast2.showMessage(getStage(), "密码太短");
                return;
            }

            register(phoneNo, password, strCaptcha);

        }
    };

    /**
     * The verification-code widget; buildUi assigns it, and it is read in the captcha callback and
     * in registerListener.
     */
    private VerifyCodeField captchaInput;

    /**
     * Acts only while the panel is attached to a LoginStage. It turns off touch first so repeated
     * taps cannot fire again while hidePanel runs; setStage turns touch back on the next time the
     * panel is added to a stage.
     */
    public void back() {
        if (getStage() == null)
            return;
        if (!(getStage() instanceof LoginStage))
            return;

        setTouchable(Touchable.disabled);
        ((LoginStage) getStage()).hidePanel(this);


    }


    /**
     * Runs after a successful registration. The result of
     * WidgetUtils.attachLoading(registerButton) is handed to the callback, and success() casts the
     * NetResult to a LoginResult before handling it.
     */
    void login(final String phone, final String password) {
        UserNetApi.login(phone, password, new NetHelper.ResultCallback2(WidgetUtils.attachLoading(registerButton)) {
            public void onLoginSuccess(UserResult.LoginResult result) {
                // The panel may have been removed from its stage while the request was in flight;
                // in that case nothing is stored.
                if (getStage() == null) {
                    return;
                }
                UserInfo.init(result.getInfo());

                // Saves the phone number and flushes at once so it is written to storage right
                // away.
                PreferenceStore.getInstance().userPrefs.putString("phone", phone);
                PreferenceStore.getInstance().userPrefs.flush();


                LevelManager.getInstance().restoreLevels(result);
                AppPaths.getInstance().getConfig().setChannelAndClass(result.getCh(), result.getCls());

                // Checks the stage again before casting, because the panel switch below needs a
                // LoginStage; the user data above is already saved either way.
                if (getStage() == null || !(getStage() instanceof LoginStage))
                    return;


                setTouchable(Touchable.disabled);

                ((LoginStage) getStage()).thirdPartyPanel.setPhone(phone);
                ((LoginStage) getStage()).switchPanel(RegisterView.this, ((LoginStage) getStage()).thirdPartyPanel);



            }

            @Override
            public void success(NetResult resultBean) {
                onLoginSuccess((UserResult.LoginResult) resultBean);
            }
        });
    }

    /**
     * Shows a progress toast, then sends the request. Both error and fail show the server's
     * description, failed (a thrown exception) shows a fixed network message, and success casts
     * the result to a RegisterResult.
     */
    void register(final String phone, final String password, final String strCaptcha) {

        Toast2.showMessage(getStage(), "注册...");

        UserNetApi.register(phone, password, strCaptcha, new NetHelper.ResultCallback2(WidgetUtils.attachLoading(registerButton)) {
            @Override
            public void error(NetResult result) {
                Toast2.showMessage(getStage(), result.getDescription());
            }

            @Override
            public void fail(NetResult result) {
                Toast2.showMessage(getStage(), result.getDescription());
            }

            @Override
            public void failed(Throwable e) {
                Toast2.showMessage(getStage(), "网络异常");
            }

            public void onRegisterSuccess(UserResult.RegisterResult result) {
                Toast2.showMessage(getStage(), "注册成功");
                if (getStage() == null) {
                    return;
                }

                // Logs in straight away with the credentials just registered, so the user goes on
                // to the next panel without typing them again.
                login(phone, password);

            }

            @Override
            public void success(NetResult result) {
                onRegisterSuccess((UserResult.RegisterResult) result);
            }
        });

    }

    @Override
    public void dispose() {
        if (mask != null)
            mask.dispose();
        for (NativeFont font : fonts) {
            try {
                font.dispose();
            } catch (Exception e) {
            }
        }
        fonts.clear();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            this.setTouchable(Touchable.enabled);

        }
    }
}
