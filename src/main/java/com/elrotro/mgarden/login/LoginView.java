/*
 * Builds a full-screen phone-and-password login page as a scene2d Group and sends the sign-in
 * request. The constructor lays actors out from the top down, placing most of them relative to the
 * one above, and wires their listeners: the cancel image calls leave, the forgot-password label
 * calls openRecovery, and the login label checks the input before calling login. Each time the
 * view is attached, setStage refreshes the fields and adds a focus listener that switches the
 * skeleton animation. A successful login stores the phone, fills UserInfo, saves levels in the
 * background and fades to another stage, and dispose releases the fonts and the generated texture.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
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
import com.elrotro.mgarden.utils.CheckUtils;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.PasswordField;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.login2.LoginGame;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class LoginView extends Group implements Disposable{
    /**
     * Holds the NativeFonts made in the constructor so dispose can release them; being a set, a
     * font added twice is disposed once.
     */
    HashSet<NativeFont> fontSet = new HashSet<NativeFont>();
    /**
     * Built from the 3x3 pixmap in the constructor; this view owns it and releases it in dispose.
     */
    Texture blankTexture;
    TextureImage touchMask;
    TextureAtlas atlas;
    SkeletonGroup loginAnim;
    /**
     * touchDown dims the red channel to 0.8 and returns true, which is what makes touchUp arrive;
     * touchUp restores full red. It then calls leave on any release, because touchUp is overridden
     * without checking where the pointer ended.
     */
    ClickListener exitListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event,float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event,float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;
            leave();
        }
    };
    Actor cancelButton;
    TextField.TextFieldStyle inputStyle;
    PasswordField phoneField;
    PasswordField passwordField;
    NativeLabel loginLabel;
    /**
     * Runs on every keyboard focus change in the stage. Only the password field gaining focus
     * plays "idle2"; any other change, including that field losing focus, returns to "idle1". The
     * null check covers calls before the constructor has assigned passwordField.
     */
    FocusListener focusListener = new FocusListener() {
        @Override
        public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
            if (passwordField != null && (actor == passwordField.textField && focused)) {
                loginAnim.playAnimation("idle2",true);
            } else {
                loginAnim.playAnimation("idle1",true);
            }
            
        }
    };
    ClickListener loginListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event,float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event,float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;
            // Checks run in order and the first failure shows a toast and stops: empty phone,
            // phone rejected by CheckUtils, empty password, then a password under 6 characters.
            // For example, a valid phone with password "abc" has length 3 < 6 and gets the
            // too-short toast. Lengths above 11 and 16 are already blocked by the fields' max
            // lengths.
            String phone = phoneField.textField.getText();
            String password = passwordField.textField.getText();
            if (phone.length() == 0) {
                Toast2.show(getStage(), "手机号不能为空");
            } else if (!CheckUtils.isPhoneNumber(phone)) {
                Toast2.show(getStage(), "手机号格式错误");
            } else if (password.length() == 0) {
                Toast2.show(getStage(), "密码不能为空");
            } else if (password.length() < 6) {
                Toast2.show(getStage(), "密码太短");
            } else {
                login(phone,password);
            }
        }
    };
    public LoginView(Stage stage) {
        this.setSize(stage.getWidth(),stage.getHeight());

        // transparent full-screen backdrop; tapping it hides the soft keyboard
        Pixmap pixmap = new Pixmap(3,3, Pixmap.Format.RGBA8888);
        // Color(0) is fully transparent, and the one-pixel nine-patch borders let the patch
        // stretch to the full view size.
        pixmap.setColor(new Color(0));
        pixmap.fill();
        NinePatch ninePatch = new NinePatch(blankTexture = new Texture(pixmap),1,1,1,1);
        // The Texture keeps its own copy of the pixels, so the pixmap can be freed at once.
        pixmap.dispose();
        touchMask = new TextureImage(new NinePatchDrawable(ninePatch));
        touchMask.setSize(getWidth(),getHeight());
        // Added first, so it sits below every later actor and only gets touches that land outside
        // them.
        addActor(touchMask);
        touchMask.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().hideSoftInputFromWindow(Gdx.app);
            }
        });
        atlas = (TextureAtlas) AssetLoader.getInstance().load("login/img/login.atlas");
        loginAnim = new SkeletonGroup("login/anim/denglu.json");
        // Centered against a fixed width of 1423 rather than the group width, 60 units above the
        // bottom.
        loginAnim.setPosition((1423-loginAnim.getWidth())/2,60);
        addActor(loginAnim);
        loginAnim.playAnimation("idle1",true);

        cancelButton = new TextureImage("login/img/ic_cancel.png");
        // Offset from the animation's x, so the button moves with the animation horizontally.
        cancelButton.setPosition(loginAnim.getX() + 804, 544);
        addActor(cancelButton);
        cancelButton.addListener(exitListener);

        NativeFont font = new NativeFont();
        font.setSize(40);
        font.setTextColor(new Color(Color.WHITE));
        font.setBold(true);
        NativeLabel welcomeLabel = new NativeLabel("登录",font,new Color(0.42352942f,0.30588236f,0.1764706f,1));
        // Centered in the group at y 540; the tip label below is centered on the animation and
        // placed 12 units under this label.
        welcomeLabel.setPosition((getWidth() - welcomeLabel.getWidth())/2, 540);
        addActor(welcomeLabel);
        fontSet.add(font);
        NativeFont tipFont = new NativeFont();
        tipFont.setTextColor(Color.WHITE);
        tipFont.setSize(20);
        tipFont.setBold(true);
        NativeLabel tiplabel = new NativeLabel("我们将绝对保密您的个人信息,仅用于绿野帐户管理",tipFont,new Color(0.5803922f,0.5803922f,0.5803922f,1));
        tiplabel.setPosition(loginAnim.getX()+(loginAnim.getWidth() - tiplabel.getWidth())/2, welcomeLabel.getY() - tiplabel.getHeight() - 12);
        addActor(tiplabel);

        NativeFont fieldFont = new NativeFont();
        fieldFont.setSize(25);
        fieldFont.setTextColor(new Color(Color.WHITE));
        fieldFont.appendText("请输入手机号登录密码1234567890");
        // One style serves both input fields, and its font is reused for the forgot-password
        // label.
        inputStyle = new TextField.TextFieldStyle();
        inputStyle.messageFont = fieldFont;
        inputStyle.messageFontColor = new Color(-1802201857);
        inputStyle.font = fieldFont;
        inputStyle.cursor = TextureImage.createColorDrawable(Color.BROWN, 2,32);
        inputStyle.selection = TextureImage.createColorDrawable(Color.GRAY, 2,40);
        inputStyle.fontColor = new Color(-5766913);

        phoneField = new PasswordField(
                new TextureRegion((Texture) AssetLoader.getInstance().load("login/img/ic_phone_default.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().load("login/img/bg_input.png")),
                inputStyle,false);
        // Placed 45 units below the tip label; the password field then sits 11 units below this
        // field.
        phoneField.setPosition((getWidth() - phoneField.getWidth())/2,tiplabel.getY() - 45 - phoneField.getHeight());
        // With digits only and at most 11 characters, CheckUtils.isPhoneNumber only ever sees up
        // to 11 digits.
        phoneField.textField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        phoneField.textField.setMessageText("请输入登录手机号");
        phoneField.textField.setMaxLength(11);
        addActor(phoneField);


        passwordField = new PasswordField(
                new TextureRegion((Texture) AssetLoader.getInstance().load("login/img/ic_password_default.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().load("login/img/bg_input.png")),
                inputStyle,true);
        passwordField.setPosition((getWidth() - passwordField.getWidth())/2,phoneField.getY() - 11 - passwordField.getHeight());
        passwordField.textField.setPasswordCharacter('•');
        passwordField.textField.setMessageText("密码仅支持6-16位数字及英文字符");
        passwordField.textField.setPasswordMode(true);
        passwordField.textField.setMaxLength(16);
        addActor(passwordField);
        // fieldFont and tipFont are registered here, after both fields are built, so dispose also
        // covers them.
        fontSet.add(fieldFont);
        fontSet.add(tipFont);

        NativeFont loginFont = new NativeFont();
        loginFont.setTextColor(Color.WHITE);
        loginFont.setSize(38);
        loginFont.setBold(true);
        Label.LabelStyle labelStyle = new Label.LabelStyle(loginFont,Color.WHITE);
        labelStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        loginLabel = new NativeLabel("登    录",labelStyle);
        loginLabel.setAlignment(Align.center);
        loginLabel.setSize(386,86);
        // Fixed x of 519 with a size of 386 by 86, sitting 20 units above the animation's y.
        loginLabel.setPosition(519,loginAnim.getY() + 20);
        addActor(loginLabel);
        fontSet.add(loginFont);
        loginLabel.addListener(loginListener);
        
        Label.LabelStyle labelStyle2 = new Label.LabelStyle(inputStyle.font,new Color(0.5803922f,0.5803922f,0.5803922f,1));
        // Tinted with Color.CLEAR, so the label has a background drawable that draws nothing
        // visible.
        labelStyle2.background = new TextureRegionDrawable(atlas.findRegion("button_background")).tint(Color.CLEAR);
        NativeLabel forgetLabel = new NativeLabel("忘记密码?",labelStyle2);
        forgetLabel.setSize(135,35);
        forgetLabel.setAlignment(Align.center);
        addActor(forgetLabel);
        // Right-aligned with the password field and placed 30 units below it.
        forgetLabel.setPosition(passwordField.getX() + passwordField.getWidth() - forgetLabel.getWidth(), passwordField.getY() - 30 - forgetLabel.getHeight());
        // Gives the same red-dim press feedback as the other buttons, then opens the recovery page
        // on release.
        forgetLabel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event,float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event,float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1;
                openRecovery();
            }
        });
    }

    @Override
    protected void setStage(Stage stage) {
        // The stage is null when the view is removed, so the refresh below runs only on attach.
        super.setStage(stage);
        if (stage != null) {
            // Prefills only an empty phone field, so a number left in the field from an earlier
            // visit is kept. The password is always cleared.
            if (phoneField.textField.getText().length() == 0) {
                Preferences preferences = PreferenceStore.getUserPreferences();
                String phone = preferences.getString("phone","");
                // this stored number is never prefilled
                phoneField.textField.setText(phone.equals("10000000000") ? "":phone);
            }
            passwordField.textField.setText("");
            // Turns touch back on after leave or openRecovery turned it off.
            this.setTouchable(Touchable.enabled);
            stage.addListener(focusListener);
        }
    }

    public void leave() {
        // instanceof is false for null, so this passes only on a LoginScreen. Touch is disabled
        // first so no taps reach the page while it is hidden.
        if (getStage() != null &&  getStage() instanceof  LoginScreen) {
            this.setTouchable(Touchable.disabled);
            ((LoginScreen)getStage()).hidePage(this);
        }
    }

    /**
     * Disables touch, then asks the LoginScreen to swap this page for its registerView field.
     */
    void openRecovery() {
        if (getStage() != null &&  getStage() instanceof LoginScreen) {
            this.setTouchable(Touchable.disabled);
            ((LoginScreen)getStage()).showPage(this,((LoginScreen) getStage()).registerView);
        }
    }


    void login(final String phone, String password) {
        // The loading overlay made on loginLabel is handed to the callback for the length of the
        // request.
        Toast2.show(getStage(), "登录中...");
        UserAction.login(phone,password,new NetAction.Callback<UserResult.LoginResult>(UiUtils.createLoadingOverlay(loginLabel)){
            @Override
            public void success(UserResult.LoginResult result) {
                handleLoginResult(result);
            }


            // phone is final so this callback can save it. The success toast is shown before the
            // stage check.
            public void handleLoginResult(final UserResult.LoginResult result) {
                Toast2.show(getStage(), "登录成功...");
                if (getStage() != null ) {
                    Preferences preferences = PreferenceStore.getUserPreferences();
                    preferences.putString("phone",phone);
                    preferences.flush();
                    UserInfo.init(result.getInfo());
                    // Level saving and storing the values from result.getCh and result.getCls run
                    // on AdManager.executor, not on the calling thread.
                    AdManager.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            LevelManager.getInstance().saveLoginLevels(result);
                            Platform.get().getAppManager().saveClsAndCh(result.getCh(),result.getCls());
                        }
                    });
                    // On the first login overlayStage is null, so it is created from the package
                    // name, handed to sharedResources, and the fade goes to sharedResources. Later
                    // logins fade straight to the existing overlayStage. Both paths dispose the
                    // login stage once the fade ends.
                    if (LoginGame.getInstance().overlayStage == null) {
                        LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                        LoginGame.getInstance().sharedResources.setOverlayStage(LoginGame.getInstance().overlayStage);
                        Transitions.fadeTransition((BaseStage)getStage(), LoginGame.getInstance().sharedResources, new Runnable() {
                            @Override
                            public void run() {
                                // getStage() is read when the fade finishes, not when the
                                // transition starts.
                                getStage().dispose();
                            }
                        });
                    } else {
                        Transitions.fadeTransition((BaseStage)getStage(), LoginGame.getInstance().overlayStage, new Runnable() {
                            @Override
                            public void run() {
                                getStage().dispose();
                            }
                        });
                    }

                }
            }

            // Server-side failures show the description from the NetResult.
            @Override
            public void fail(NetResult result) {
                Toast2.show(getStage(), result.getDescription());
            }

            // A thrown error, with no server result, shows a fixed network-error message instead.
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
    public void dispose() {
        // Each font is disposed inside its own try, so one exception does not stop the rest from
        // being released.
        for (NativeFont nativeFont : fontSet) {
            try {
                nativeFont.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (blankTexture != null) {
            blankTexture.dispose();
        }
        // Clearing the set means a second dispose call does not dispose the same fonts again.
        fontSet.clear();
    }
}
