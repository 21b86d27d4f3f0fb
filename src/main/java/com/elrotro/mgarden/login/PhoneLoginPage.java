/*
 * Builds a full-screen page with a phone field, a code field and a next button over an atlas
 * background, and hands their taps to listener classes that are given this page. The two fields
 * are package-visible so those classes can read them, and clearInputs empties both. goBack asks a
 * LoginStage to switch to its login panel and turns touch off meanwhile; setStage turns touch back
 * on whenever the page is added to a stage again. The fonts built here are collected so that
 * dispose can free them.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.InputFieldGroup;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.VerifyCodeField;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * The older version's first step of finding a password on {@link LoginStage}: phone number and SMS code,
 * then {@link ResetPasswordPage}. Its handlers are {@link ClearInputsClickListener}, {@link ClearOnBackListener},
 * {@link SyncPhoneRunnable} and {@link NextStepListener}.
 */
public class PhoneLoginPage extends Group implements Disposable {
    /**
     * Collects each NativeFont the constructor builds so dispose frees all three; the set is
     * cleared afterwards, so a second dispose frees nothing.
     */
    private final HashSet<NativeFont> fonts = new HashSet<NativeFont>();
    InputFieldGroup phoneInput;
    VerifyCodeField codeInput;

    public PhoneLoginPage(Stage stage) {
        setSize(stage.getWidth(), stage.getHeight());
        // A transparent overlay (every channel 0) the size of the page, added first so it lies
        // under the other actors and receives taps that miss them.
        ImageActor overlay = new ImageActor(ImageActor.createSolidRegion(new Color(0), 4, 4));
        overlay.setSize(getWidth(), getHeight());
        overlay.addListener(new ClearInputsClickListener(this));
        addActor(overlay);

        TextureAtlas atlas = AssetLoader.getInstance().get("login/img/login.atlas");
        ImageActor background = new ImageActor(atlas, "bg");
        // Positions count down from the page's top: with a height of 1080, y = 1080 - 719 = 361
        // puts the bottom edge 719 units below the top.
        background.setPosition(213, getHeight() - 719);
        addActor(background);
        ImageActor backButton = new ImageActor(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262);
        // Added before the goBack listener, so scene2d notifies it first on the same click.
        backButton.addListener(new ClearOnBackListener(this));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });
        addActor(backButton);

        NativeFont titleFont = new NativeFont();
        titleFont.setSize(40);
        titleFont.setTextColor(Color.WHITE);
        titleFont.setBold(true);
        fonts.add(titleFont);
        NativeLabel title = new NativeLabel("找回密码（验证手机）", titleFont);
        // Centred horizontally over the background, with its top 80 units below the page's top.
        title.setPosition(background.getX() + (background.getWidth() - title.getWidth()) / 2, getHeight() - 80 - title.getHeight());
        addActor(title);

        NativeFont inputFont = new NativeFont();
        inputFont.setSize(32);
        inputFont.setTextColor(Color.WHITE);
        // The appended text holds the characters of both hints and the ten digits the fields
        // accept.
        inputFont.appendText("请输入手机号验证码1234567890");
        fonts.add(inputFont);
        // Both fields share this one style, so they share the font, hint color, cursor and
        // selection look.
        TextField.TextFieldStyle inputStyle = new TextField.TextFieldStyle();
        inputStyle.messageFont = inputFont;
        inputStyle.messageFontColor = new Color(0x949494ff);
        inputStyle.font = inputFont;
        inputStyle.cursor = ImageActor.createColorDrawable(Color.BROWN, 2, 32);
        inputStyle.selection = ImageActor.createColorDrawable(Color.GRAY, 2, 40);
        inputStyle.fontColor = new Color(0x000000ff);

        phoneInput = new InputFieldGroup(atlas.findRegion("ic_number"), atlas.findRegion("box_input"), inputStyle);
        phoneInput.setPosition(378, getHeight() - 326);
        phoneInput.nativeField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        phoneInput.nativeField.setMessageText("请输入手机号");
        // Eleven digits at most; the filter rejects any character that is not a digit.
        phoneInput.nativeField.setMaxLength(11);
        addActor(phoneInput);

        codeInput = new VerifyCodeField(atlas.findRegion("box_input"), inputStyle, "");
        // Puts the code field's top edge 27 units below the phone field's bottom edge.
        codeInput.setPosition(378, phoneInput.getY() - 27 - codeInput.getHeight());
        codeInput.phoneField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        codeInput.phoneField.setMessageText("请输入验证码");
        // The code field takes at most six digits.
        codeInput.phoneField.setMaxLength(6);
        codeInput.setCallback(new SyncPhoneRunnable(this));
        addActor(codeInput);

        NativeFont buttonFont = new NativeFont();
        buttonFont.setSize(38);
        buttonFont.setTextColor(Color.WHITE);
        buttonFont.setBold(true);
        fonts.add(buttonFont);
        Label.LabelStyle buttonStyle = new Label.LabelStyle(buttonFont, Color.WHITE);
        buttonStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        NativeLabel next = new NativeLabel("下一步", buttonStyle);
        next.setAlignment(Align.center);
        next.setSize(386, 86);
        next.setPosition(519, getHeight() - 611);
        next.addListener(new NextStepListener(this));
        addActor(next);
    }

    /**
     * Setting empty text brings each field's hint back.
     */
    public void clearInputs() {
        phoneInput.nativeField.setText("");
        codeInput.phoneField.setText("");
    }

    /** Back to the login panel. */
    public void goBack() {
        // On any other stage, or on none, nothing happens.
        if (getStage() instanceof LoginStage) {
            // Ignores further taps while the stage switches panels; setStage turns them back on at
            // the next add.
            setTouchable(Touchable.disabled);
            ((LoginStage) getStage()).switchPanel(this, ((LoginStage) getStage()).loginPanel);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the page was removed, and touchability is left as it is.
        if (stage != null) {
            setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void dispose() {
        for (NativeFont font : fonts) {
            font.dispose();
        }
        fonts.clear();
    }
}
