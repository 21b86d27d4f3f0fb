/*
 * Builds a full-screen phone-number change form: a digit-only phone field, a four-digit code field
 * with a countdown button, a submit button and an agreement checkbox with two tappable links. The
 * whole actor tree is created in setStage when the group joins a stage, and the background is
 * released when it leaves. The code button posts the phone number and starts a 60-second countdown
 * from a static timestamp, so the wait carries across instances. act recolours the submit button
 * each frame from the field lengths. Submitting posts uid, phone, code and token, then updates the
 * stored user and notifies phone-change observers.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

public class PhoneBindGroup extends Group {
    // Packages that show the alternate brand name and agreement pages
    public static final HashSet<String> reviewPackages = new HashSet<String>();

    static {
        reviewPackages.add("com.elrotro.children.en");
        reviewPackages.add("com.tiantian.appstore.ma");
        reviewPackages.add("com.tiantian.appstore.lo");
        reviewPackages.add("com.elrotro.appstore.rz01");
        reviewPackages.add("com.elrotro.pinyin01");
    }

    private NativeTextField phoneField;
    private NativeTextField codeField;
    private TextureImage background;
    private Actor codeButton;
    private NativeLabel codeLabel;
    private TextureRegionDrawable disabledDrawable;
    private TextureRegionDrawable enabledDrawable;
    private TextureImage submitBackground;
    /**
     * Sent unchanged as the checkSelfToken parameter on submit; being static, whatever value other
     * code stores here is shared by every instance.
     */
    public static String checkSelfToken = "";

    /**
     * Submit handler; if the agreement box exists and is unticked it shows a prompt, and if the
     * fields do not hold exactly 4 and 11 characters it returns silently without any message.
     */
    private ClickListener loginListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (agreeCheckBox != null && !agreeCheckBox.isChecked()) {
                Toast2.show(getStage(), "同意用户协议，隐私政策");
                return;
            }
            if (codeField == null || phoneField == null || 4 != codeField.getText().length() || 11 != phoneField.getText().length()) {
                return;
            }
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid",UserInfo.get().getUid());
            params.put("phone", phoneField.getText());
            params.put("verificationCode", codeField.getText());
            params.put("checkSelfToken",checkSelfToken);

            // The platform's debug flag picks the test or production API host for the update
            // request.
            NetAction.doPost(String.format("%s/user/vcode/updateUserInfo", Platform.get().getAppManager().isDebug() ? "http://test.api.example:7777" : "https://api.example:7776"), params, new NetAction.Callback<NetResult>() {
                @Override
                public void success(NetResult result) {
                    // The phone is read back from params rather than the field, so the stored
                    // value is the one actually sent even if the field was edited while the
                    // request was pending.
                    UserInfo.get().setPhone(params.get("phone"));
                    UserInfo.init(UserInfo.get());
                    Toast2.show(getStage(),result.getDescription());
                    // Observers are notified only after the stored user info has been updated, so
                    // they can read the new number.
                    PhoneChangeObservable.instance.notifyObservers();
                    Toast2.show(getStage(), result.getDescription());
                    // The page is closed only when hosted on a ParentCenterScreen; on any other
                    // stage the form stays open after success.
                    if(null!=getStage()&&getStage() instanceof ParentCenterScreen){
                        ((ParentCenterScreen)getStage()).popListPage();
                    }
                }

                @Override
                public void failed(Throwable t) {
                    super.failed(t);
                    Toast2.show(getStage(), t.getMessage());
                }

                @Override
                public void fail(NetResult result) {
                    Toast2.show(getStage(), result.getDescription());
                }
            });
        }
    };

    private Button agreeCheckBox;
    private NativeFont agreementFont;
    private NativeFont hintFont;

    /**
     * Fonts are only stored here; no actors exist until setStage runs with a non-null stage.
     */
    public PhoneBindGroup(final NativeFont agreementFont, final NativeFont hintFont, final NativeFont labelFont, final NativeFont buttonFont) {
        this.agreementFont = agreementFont;
        this.hintFont = hintFont;
        this.labelFont = labelFont;
        this.buttonFont = buttonFont;
    }

    /**
     * Building the UI here rather than in the constructor lets the layout use the stage's size and
     * insets; a null stage means the group has left and the background is released.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (null != stage) {
            setSize(stage.getWidth(), stage.getHeight());

            // A 3x3 solid pixmap turned into a nine-patch with one-pixel borders stretches to any
            // size as a flat fill; the pixmap can be disposed once the texture has been created
            // from it.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(new Color(0xf0f0f0ff));
            pixmap.fill();
            background = new TextureImage(new NinePatchDrawable(new com.badlogic.gdx.graphics.g2d.NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
            pixmap.dispose();
            background.setSize(getWidth(), getHeight());
            addActor(background);

            TextureAtlas atlas = AssetLoader.getInstance().get("parents2/imgs/settings.atlas");
            disabledDrawable = new TextureRegionDrawable(atlas.findRegion("btn_bg_disabled"));
            enabledDrawable = new TextureRegionDrawable(atlas.findRegion("btn_bg_usable"));


            TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
            textFieldStyle.messageFont = this.hintFont;
            textFieldStyle.messageFontColor = new Color(0xbbbbbbff);
            textFieldStyle.cursor = new TextureRegionDrawable(atlas.findRegion("change_line"));
            textFieldStyle.font = this.labelFont;
            textFieldStyle.fontColor = new Color(0x585858ff);


            // Content sits in a 600x359 box: the phone row at y = 359 - 88 = 271, the code row 40
            // below it at y = 359 - 88 - 40 - 88 = 143, and the submit button at y = 0; the box is
            // then centred on the group.
            Group contentGroup = new Group();
            contentGroup.setSize(600, 359);
            //input phone number
            Group editPhoneGroup = new Group();
            editPhoneGroup.setSize(600, 88);
            editPhoneGroup.setPosition(0, contentGroup.getHeight() - editPhoneGroup.getHeight());
            TextureImage phoneEditBack = new TextureImage(new NinePatchDrawable(new com.badlogic.gdx.graphics.g2d.NinePatch(atlas.findRegion("bg_list_one"),40,40,40,40)));
            phoneEditBack.setSize(editPhoneGroup.getWidth(),editPhoneGroup.getHeight());
            editPhoneGroup.addActor(phoneEditBack);
            TextureImage phoneIcon = new TextureImage(atlas, "ic_change_phone");
            phoneIcon.setPosition(61, 24);
            editPhoneGroup.addActor(phoneIcon);
            NativeTextField phoneField = new NativeTextField("", textFieldStyle);
            phoneField.setMaxLength(11);
            phoneField.setMessageText("手机号");
            // The digit-only filter together with the 11-character limit means a length of exactly
            // 11 is the only check the listeners need for a complete number.
            phoneField.setTextFieldFilter(new TextField.TextFieldFilter() {
                @Override
                public boolean acceptChar(TextField textField, char c) {
                    return Character.isDigit(c);
                }
            });

            phoneField.setAlignment(Align.left | Align.center);
            phoneField.setSize(452, 26);
            phoneField.setPosition(120, (editPhoneGroup.getHeight() - phoneField.getHeight()) / 2);
            editPhoneGroup.addActor(phoneField);
            contentGroup.addActor(editPhoneGroup);
            this.phoneField = phoneField;

            //input code
            Group editCodeGroup = new Group();
            editCodeGroup.setSize(600, 88);
            editCodeGroup.setPosition(0, contentGroup.getHeight() - editCodeGroup.getHeight() - 40 - editPhoneGroup.getHeight());
            TextureImage codeEditBack = new TextureImage(new NinePatchDrawable(new com.badlogic.gdx.graphics.g2d.NinePatch(atlas.findRegion("bg_list_one"),40,40,40,40)));
            codeEditBack.setSize(editCodeGroup.getWidth(),editCodeGroup.getHeight());
            editCodeGroup.addActor(codeEditBack);
            TextureImage codeIcon = new TextureImage(atlas, "ic_change_code");
            codeIcon.setPosition(61, 24);
            editCodeGroup.addActor(codeIcon);
            NativeTextField codeField = new NativeTextField("", textFieldStyle);
            codeField.setMaxLength(4);
            codeField.setMessageText("验证码");
            codeField.setTextFieldFilter(new TextField.TextFieldFilter() {
                @Override
                public boolean acceptChar(TextField textField, char c) {
                    return Character.isDigit(c);
                }
            });
            codeField.setAlignment(Align.left | Align.center);
            codeField.setSize(292, 26);
            codeField.setPosition(120, (editCodeGroup.getHeight() - codeField.getHeight()) / 2);
            this.codeField = codeField;
            editCodeGroup.addActor(codeField);

            Group codeButton = new Group();
            TextureImage codeButtonBackground = new TextureImage(atlas, "btn_bg_code");
            codeButton.setSize(codeButtonBackground.getWidth(), codeButtonBackground.getHeight());
            codeButton.addActor(codeButtonBackground);
            NativeLabel codeLabel = new NativeLabel("获取验证码", labelFont, Color.WHITE);
            codeLabel.setAlignment(Align.center);
            codeLabel.setSize(codeButton.getWidth(), codeButton.getHeight());
            codeButton.addActor(codeLabel);
            codeButton.setPosition(421, 13);
            this.codeButton = codeButton;
            this.codeLabel = codeLabel;
            // codeListener is a field initialised with the instance, so it already exists here
            // even though it is declared further down.
            this.codeButton.addListener(codeListener);
            editCodeGroup.addActor(codeButton);
            contentGroup.addActor(editCodeGroup);

            //login button
            Group loginButton = new Group();
            // Starts with the disabled image; act swaps the drawable every frame, so this choice
            // only matters until the first frame.
            TextureImage loginButtonBackground = new TextureImage(atlas, "btn_bg_disabled");
            loginButton.setSize(loginButtonBackground.getWidth(), loginButtonBackground.getHeight());
            loginButton.addActor(loginButtonBackground);
            loginButton.setPosition((contentGroup.getWidth() - loginButton.getWidth()) / 2, 0);
            NativeLabel loginButtonLabel = new NativeLabel("立即登录", buttonFont, Color.WHITE);
            loginButtonLabel.setPosition(loginButton.getWidth() / 2, loginButton.getHeight() / 2, Align.center);
            loginButton.addActor(loginButtonLabel);
            loginButtonLabel.moveBy(0,-5);
            contentGroup.addActor(loginButton);
            // Only the background image is kept, so act can switch it between enabledDrawable and
            // disabledDrawable.
            this.submitBackground = loginButtonBackground;
            loginButton.addListener(loginListener);


            contentGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(contentGroup);

            NativeLabel headerLabel = new NativeLabel("更换手机号码", buttonFont, new Color(0x585858ff));
            headerLabel.setPosition((getWidth() - headerLabel.getWidth()) / 2, getHeight() - headerLabel.getHeight() - 30);
            // On a BaseStage the header's y is recomputed from the stage's bottom inset, replacing
            // the top-of-screen position set just above.
            if(stage instanceof BaseStage) {
                headerLabel.setY(((BaseStage)stage).getBottomInset() - headerLabel.getHeight() - 30);
            }
            addActor(headerLabel);

            Group agreementGroup = new Group();
            // Both placeholders receive the same name: the package check picks one brand for the
            // agreement title and the privacy title alike.
            NativeLabel agreementLabel = new NativeLabel(String.format("登录即代表同意《%s用户协议》、《%s隐私政策》",reviewPackages.contains(Platform.get().getAppManager().getPackageName())?"海川启明":"绿野",! reviewPackages.contains(Platform.get().getAppManager().getPackageName())?"绿野":"海川启明"), agreementFont, new Color(0x949494ff));

            Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
            buttonStyle.up = new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance().get("parents2/imgs/user_unsel.png")));
            buttonStyle.checked =new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance().get("parents2/imgs/user_sel.png")));

            Button checkBox = new Button(buttonStyle);
            agreementGroup.setSize(agreementLabel.getWidth()+checkBox.getWidth(),Math.max(agreementLabel.getHeight(),checkBox.getHeight()));

            checkBox.setPosition(0,(agreementGroup.getHeight() - checkBox.getHeight())/2-2);
            agreementGroup.addActor(checkBox);
            // Ticked by default, so submitting works unless the user unticks it.
            checkBox.setChecked(true);
            agreementLabel.setPosition(checkBox.getWidth(), (agreementGroup.getHeight() - agreementLabel.getHeight()) / 2);
            agreementGroup.addActor(agreementLabel);
            agreementGroup.setPosition((getWidth() - agreementGroup.getWidth()) / 2, 20);
            addActor(agreementGroup);
            this.agreeCheckBox = checkBox;

            // On a BaseStage the agreement row moves to 20 above the stage's top inset instead of
            // 20 above the bottom edge.
            if(stage instanceof BaseStage){
                agreementGroup.setY(((BaseStage)stage).getTopInset()+20);
            }

            // One grey texture is shared by both underlines.
            Pixmap pixmap2 = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap2.setColor(new Color(0x949494ff));
            pixmap2.fill();
            Texture pixmapTexture = new Texture(pixmap2);
            pixmap2.dispose();

            TextureImage line1 = new TextureImage(new NinePatchDrawable(new com.badlogic.gdx.graphics.g2d.NinePatch(pixmapTexture,1,1,1,1)));
            line1.setSize(154,2);
            // The underlines mark the label's two link spans: the label starts checkBox.getWidth()
            // into the row, so line one covers label x 164 to 318 and line two covers 363 (328 +
            // 35) to 517, matching the ranges tested in the click handler.
            line1.setPosition(agreementGroup.getX()+164+checkBox.getWidth(),agreementGroup.getY()-2);
            addActor(line1);

            TextureImage line2 = new TextureImage(new NinePatchDrawable(new com.badlogic.gdx.graphics.g2d.NinePatch(pixmapTexture,1,1,1,1)));
            line2.setSize(154,2);
            line2.setPosition(agreementGroup.getX()+328+ 35+checkBox.getWidth(),agreementGroup.getY()-2);
            addActor(line2);

            agreementLabel.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    String net = Platform.get().getAppManager().isDebug() ? "http://dev.web.example:83" : "https://www.web.example";
                    // Packages in reviewPackages load the page variant with the extra suffix; all
                    // others load the base page.
                    String innerPath = reviewPackages.contains(Platform.get().getAppManager().getPackageName()) ? "_qiumai" : "";
                    // x is in the label's own coordinates, so taps outside both 154-wide spans,
                    // including the plain lead-in text, open nothing.
                    if(x >=164 && x <=318) {
                        net = String.format("%s/myhtml/change_app/CourseCenter/html/userAgreement%s.html?platForm=%s&version=%d&appNames=%s",net,innerPath, "android", Platform.get().getAppManager().versionCode(), Platform.get().getAppManager().getPackageName());
                        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, net);
                    } else if(x>=363 && x <=517){
                        net = String.format("%s/myhtml/change_app/CourseCenter/html/userPrivacy%s.html?platForm=%s&version=%d&appNames=%s",net,innerPath,  "android", Platform.get().getAppManager().versionCode(), Platform.get().getAppManager().getPackageName());
                        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, net);
                    }
                }
            });
            // Called on attach so a countdown still running from an earlier send, possibly made in
            // another instance, resumes; with no recent send it simply enables the button.
            startCountdown();
        } else {
            // Leaving the stage releases the background image and drops the reference; the other
            // actors stay in place.
            if (null != background) {
                background.dispose();
                background = null;
            }
        }
    }

    private NativeFont labelFont;
    private NativeFont buttonFont;

    @Override
    public void act(float delta) {
        super.act(delta);
        // The null check covers frames before setStage has built the fields; once both exist,
        // lengths of exactly 4 and 11 pick the enabled image and any other lengths pick the
        // disabled one.
        if (null != codeField && null != phoneField) {
            submitBackground.setDrawable(4 == codeField.getText().length() && 11 == phoneField.getText().length() ? enabledDrawable : disabledDrawable);
        }
    }

    /**
     * Static, so the time of the last code request is shared by every instance and survives the
     * form being rebuilt; 0 means no request yet, which makes the countdown already expired.
     */
    private static long lastCodeSentTime = 0;
    private ClickListener codeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The timestamp is set and the countdown started before the request, so the button
            // stays locked for 60 seconds even if the request fails.
            if (11 == phoneField.getText().length()) {
                lastCodeSentTime = System.currentTimeMillis();
                startCountdown();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("phone", phoneField.getText());
                NetAction.doPost(String.format("%s/user/anon/getVerificationCode", Platform.get().getAppManager().isDebug() ? "http://test.api.example:7777" : "https://api.example:7776"), map, new NetAction.Callback<NetResult>() {
                    @Override
                    public void success(NetResult result) {
                        Toast2.show(getStage(),result.getDescription());
                    }

                    @Override
                    public void failed(Throwable t) {
                        super.failed(t);
                        Toast2.show(getStage(), t.getMessage());
                    }

                    @Override
                    public void fail(NetResult result) {
                        Toast2.show(getStage(),result.getDescription());
                    }
                });
            } else {
                Toast2.show(getStage(), "手机号无效");
            }
        }
    };


    // Shows the remaining seconds until a new code may be requested, refreshed once per second
    private void startCountdown() {
        // Remaining seconds use integer division of the elapsed milliseconds: a send 12,500 ms ago
        // gives 12,500 / 1000 = 12, so 60 - 12 = 48 is shown as "48s".
        int countdownSec = (int) (60 - (System.currentTimeMillis() - lastCodeSentTime) / 1000);
        // Both branches need codeButton, which is null until setStage has run, so an earlier call
        // does nothing.
        if (countdownSec > 0 && null != codeButton) {
            codeButton.setTouchable(Touchable.disabled);
            codeLabel.setText(String.format("%ds", countdownSec));
            codeLabel.setSize(161,61);
            // Clearing first keeps only one pending tick, so a fresh click or a re-attach does not
            // start a second chain that would skip seconds.
            codeButton.clearActions();
            // Each tick reschedules itself one second later and recomputes from the clock, so late
            // frames never make the display drift.
            codeButton.addAction(Actions.delay(1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    startCountdown();
                }
            })));
        } else if (countdownSec <= 0 && null != codeButton) {
            // Also reached when no code has ever been sent; the label returns to its request text
            // and touch is re-enabled.
            codeButton.clearActions();
            codeLabel.setText("获取验证码");
            codeLabel.setSize(161,61);
            codeButton.setTouchable(Touchable.enabled);
        }
    }
}
