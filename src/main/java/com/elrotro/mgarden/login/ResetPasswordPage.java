/*
 * A scene2d panel for choosing a new password after the phone step: the constructor builds every
 * actor once, and the submit listener checks both password fields before resetPassword sends them.
 * resetPassword sends the phone, the new password and the code stored by setCredentials, so
 * setCredentials has to be called before the user submits. A successful reply or the back button
 * switches a LoginStage to its loginPanel and disables touch on this page, and setStage turns
 * touch back on when the page is next added to a stage. Every font it creates and the overlay
 * texture are released in dispose.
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
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.InputFieldGroup;
import com.elrotro.mgarden.utils.anim.Toast2;
import com.elrotro.mgarden.utils.anim.WidgetUtils;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserNetApi;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 重置密码
 */
public class ResetPasswordPage extends Group implements Disposable {
    /**
     * Full-page layer made from the 3x3 texture, added first so every other actor draws above it.
     */
    ImageActor overlay;

    Actor backButton;

    NativeLabel submitLabel;

    /**
     * Despite its name, this holds the first password entry, whose text is compared with
     * confirmInput on submit.
     */
    InputFieldGroup phoneInput;

    InputFieldGroup confirmInput;

    TextureAtlas atlas;

    /**
     * The texture behind the overlay's nine-patch; this page owns it and releases it in dispose.
     */
    Texture backgroundTexture;

    /**
     * 电话号
     */
    String phone;
    /**
     * 验证码
     */
    String code;

    /**
     * Collects the four NativeFonts created in the constructor (title, notice, input, button) so
     * dispose can release each of them.
     */
    HashSet<NativeFont> fonts = new HashSet<>();

    /**
     * One style shared by both input fields, so both use the same font, colors, cursor and
     * selection.
     */
    TextField.TextFieldStyle inputStyle;

    /**
     * Tints the pressed actor by lowering its red channel to 0.8, then restores it on release
     * before going back.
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

    /**
     * Checks run in order, and the first failure shows its toast: the first field empty, then
     * shorter than 6, then the same for the confirm field, then equality. For example, "abc12"
     * gives the too-short message, while "abcdef" against "abcdeg" passes the length checks and
     * gets the mismatch message. The 16-character cap comes from setMaxLength on the fields.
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
            String passwordText = phoneInput.nativeField.getText();
            String confirmText = confirmInput.nativeField.getText();
            if (passwordText.length() == 0) {
                Toast2.showMessage(getStage(), "密码不能为空");
            } else if (passwordText.length() < 6) {
                Toast2.showMessage(getStage(), "密码太短");
            } else if (confirmText.length() == 0) {
                Toast2.showMessage(getStage(), "密码不能为空");
            } else if (confirmText.length() < 6) {
                Toast2.showMessage(getStage(), "密码太短");
            } else {
                if (passwordText.equals(confirmText)) {
                    resetPassword(phone, confirmText);
                } else {
                    Toast2.showMessage(getStage(), "两次输入密码不一致");
                }
            }
        }
    };

    public ResetPasswordPage(Stage stage) {
        setSize(stage.getWidth(), stage.getHeight());
        // Color(int) reads RGBA8888, so 0x000000 sets alpha to zero as well as the color channels
        // to zero.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0x000000));
        pixmap.fill();
        // The 1-pixel borders keep the corners fixed and stretch the centre pixel to the full page
        // size.
        NinePatch patch = new NinePatch(backgroundTexture = new Texture(pixmap), 1, 1, 1, 1);
        // The Texture has already been built from the pixmap, so the pixmap is no longer needed
        // and can be released here.
        pixmap.dispose();
        overlay = new ImageActor(new NinePatchDrawable(patch));
        overlay.setSize(getWidth(), getHeight());
        overlay.setTouchable(Touchable.disabled);
        addActor(overlay);
        overlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });

        // The atlas must already be loaded in AssetLoader's manager, because AssetManager.get
        // throws for an asset that is not loaded.
        atlas = AssetLoader.getManager().get("login/img/login.atlas");
        ImageActor background = new ImageActor(atlas, "bg");
        // scene2d's y axis points up, so positions are given as the page height minus a distance
        // from the top edge.
        background.setPosition(213, getHeight() - 719);

        backButton = new ImageActor(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262);
        addActor(backButton);
        addActor(background);
        backButton.addListener(backListener);

        // 静态文字
        NativeFont font = new NativeFont();
        font.setSize(40);
        font.setTextColor(new Color(Color.WHITE));
        font.setBold(true);
        NativeLabel welcome = new NativeLabel("找回密码（重置密码）", font);
        // Centred over the background: x = bgX + (bgW - labelW) / 2. For example, with bgX 213,
        // bgW 1000 and labelW 400, x is 513.
        welcome.setPosition(background.getX() + (background.getWidth() - welcome.getWidth()) / 2,
                getHeight() - 80 - welcome.getHeight());
        addActor(welcome);

        fonts.add(font);

        NativeFont noticeFont = new NativeFont();
        noticeFont.setTextColor(Color.WHITE);
        noticeFont.setSize(23);
        noticeFont.setBold(true);
        NativeLabel notice1 = new NativeLabel("我们将绝对保密您的个人信息", noticeFont, new Color(0xfffffffe));
        notice1.setPosition((background.getWidth() - notice1.getWidth()) / 2 + background.getX(), welcome.getY() - notice1.getHeight() - 12);

        NativeLabel notice2 = new NativeLabel("仅用于禾苗账户管理", noticeFont, new Color(0xfffffffe));
        notice2.setPosition((background.getWidth() - notice2.getWidth()) / 2 + background.getX(), notice1.getY() - notice2.getHeight() - 2);

        addActor(notice1);
        addActor(notice2);

        // 输入提示,输入框样式
        font = new NativeFont();
        font.setSize(32);
        font.setTextColor(new Color(Color.WHITE));
        font.appendText("请输入手机号密码1234567890");
        inputStyle = new TextField.TextFieldStyle();
        inputStyle.messageFont = font;
        inputStyle.messageFontColor = new Color(0x949494ff);
        inputStyle.font = font;
        // A 2-pixel-wide brown cursor, 32 pixels tall to match the font size.
        inputStyle.cursor = ImageActor.createColorDrawable(Color.BROWN, 2, 32);
        inputStyle.selection = ImageActor.createColorDrawable(Color.GRAY, 2, 40);
        inputStyle.fontColor = new Color(0x000000ff);

        // 输入框
        phoneInput = new InputFieldGroup(
                atlas.findRegion("ic_password"),
                atlas.findRegion("box_input"), inputStyle);
        phoneInput.setPosition(378, getHeight() - 326);
        // Masks input with '*' and caps it at 16 characters, matching the "6-16" hint below. The
        // lower bound is enforced only in submitListener.
        phoneInput.nativeField.setPasswordCharacter('*');
        phoneInput.nativeField.setMessageText("请输入密码");
        phoneInput.nativeField.setPasswordMode(true);
        phoneInput.nativeField.setMaxLength(16);
        addActor(phoneInput);

        confirmInput = new InputFieldGroup(
                atlas.findRegion("ic_password"),
                atlas.findRegion("box_input"), inputStyle);
        // Stacks the second field 27 pixels below the first: y = phoneY - 27 - height.
        confirmInput.setPosition(378, phoneInput.getY() - 27 - confirmInput.getHeight());
        confirmInput.nativeField.setPasswordCharacter('*');
        confirmInput.nativeField.setMessageText("请再次输入密码");
        confirmInput.nativeField.setPasswordMode(true);
        confirmInput.nativeField.setMaxLength(16);
        addActor(confirmInput);

        fonts.add(font);

        NativeLabel passwordType = new NativeLabel("密码仅支持6-16位数字及英文字符", noticeFont, new Color(0x949494dd));
        addActor(passwordType);
        passwordType.setPosition(confirmInput.getX() + (confirmInput.getWidth() - passwordType.getWidth()) / 2,
                confirmInput.getY() - 9 - passwordType.getHeight());
        addActor(passwordType);

        fonts.add(noticeFont);

        // 完成按钮
        font = new NativeFont();
        font.setTextColor(Color.WHITE);
        font.setSize(38);
        font.setBold(true);
        Label.LabelStyle buttonStyle = new Label.LabelStyle(font, Color.WHITE);
        // The button image is the label's background, so the 386x86 size stretches it and
        // Align.center centres the text over it.
        buttonStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        submitLabel = new NativeLabel("完    成", buttonStyle);
        submitLabel.setAlignment(Align.center);
        submitLabel.setSize(386, 86);
        submitLabel.setPosition(519, getHeight() - 611);
        addActor(submitLabel);

        fonts.add(font);
        submitLabel.addListener(submitListener);
    }

    /**
     * 返回登录页面
     */
    public void goBack() {
        // Does nothing unless the page is on a LoginStage. Touch is disabled so that taps during
        // the panel switch are ignored, and setStage re-enables it when the page is shown again.
        if (getStage() != null) {
            if (getStage() instanceof LoginStage) {
                setTouchable(Touchable.disabled);
                ((LoginStage) getStage()).switchPanel(this, ((LoginStage) getStage()).loginPanel);
            }
        }
    }

    /**
     * The phone goes to resetPassword through submitListener, and the code is read there directly.
     * Both stay null until this is called.
     */
    public void setCredentials(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    /**
     * Clears both fields so a later visit starts empty; the null checks cover a call made before
     * the fields exist.
     */
    public void clearInputs() {
        if (phoneInput != null) {
            phoneInput.nativeField.setText("");
        }
        if (confirmInput != null) {
            confirmInput.nativeField.setText("");
        }
    }

    /**
     * Shows a pending toast, then sends the request with the result of WidgetUtils.attachLoading
     * on the submit label. error and fail show the server's description, and failed shows a
     * generic network message.
     */
    void resetPassword(String phone, String password) {
        Toast2.showMessage(getStage(), "请求...");
        UserNetApi.getBackPassword(phone, password, code, new NetHelper.ResultCallback2<NetResult>(
                WidgetUtils.attachLoading(submitLabel)) {
            @Override
            public void error(NetResult value) {
                Toast2.showMessage(getStage(), value.getDescription());
            }

            @Override
            public void fail(NetResult value) {
                Toast2.showMessage(getStage(), value.getDescription());
            }

            @Override
            public void failed(Throwable t) {
                Toast2.showMessage(getStage(), "网络异常");
            }

            @Override
            public void success(NetResult value) {
                Toast2.showMessage(getStage(), "请求成功...");
                // On a LoginStage, success clears the entered passwords before leaving, so they
                // are not shown on a later visit.
                if (getStage() != null) {
                    if (getStage() != null) {
                        if (getStage() instanceof LoginStage) {
                            clearInputs();
                            setTouchable(Touchable.disabled);
                            ((LoginStage) getStage()).switchPanel(ResetPasswordPage.this, ((LoginStage) getStage()).loginPanel);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Each font is disposed in its own try, so an exception from one does not stop the rest
        // from being released.
        for (NativeFont font : fonts) {
            try {
                font.dispose();
            } catch (Exception e) {
            }
        }
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
        // Clearing the set means a second dispose call does not dispose the fonts again.
        fonts.clear();
    }

    @Override
    protected void setStage(Stage stage) {
        // scene2d calls this with a stage when the page is added and with null when it is removed.
        // Only an add re-enables the touch that goBack or a successful reset turned off.
        super.setStage(stage);
        if (stage != null) {
            setTouchable(Touchable.enabled);
        }
    }
}
