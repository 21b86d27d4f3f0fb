/*
 * Builds a login-flow panel that shows the phone number and collects a baby's nickname, birthday
 * and gender, then sends them to the server through UserNetApi. The constructor lays out every
 * widget from the login atlas, stacking rows downward from the title and centring most of them on
 * the background image. Click listeners are fields, and field initializers run before the
 * constructor body, so they already exist when the constructor attaches them. On a successful
 * update the panel writes the values into UserInfo and cross-fades to another stage. close()
 * disables touch and hands the panel to LoginStage, setStage() re-enables touch, and dispose()
 * frees the mask and the collected fonts.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.ui.widget.AvatarChoiceIcon;
import com.elrotro.mgarden.utils.ChannelHandlerFactory;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.anim.Toast2;
import com.elrotro.mgarden.utils.anim.WidgetUtils;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserNetApi;
import com.elrotro.mgarden.utils.netutils.UserResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

public class BabyInfoPanel extends Group implements Disposable {
    /**
     * Phone number shown in phoneLabel; setPhone replaces it later.
     */
    String phone;
    BaseStage container;
    /**
     * Full-panel solid region; Color(0) is rgba8888 zero, so it is fully transparent black. It is
     * released in dispose().
     */
    private final ImageActor mask;
    TextureAtlas atlas;
    private final ImageActor backButton;
    private final TextField.TextFieldStyle textFieldStyle;
    AvatarChoiceIcon toggle;
    NativeLabel phoneLabel;
    NativeTextField nicknameField;
    private final NativeTextField birthdayField;
    Button boyButton, girlButton;
    private final NativeLabel submitLabel;
    /**
     * Fonts disposed together in dispose(); a set, so adding the same font twice is harmless.
     */
    private final HashSet<NativeFont> fonts = new HashSet<NativeFont>();

    public BabyInfoPanel(BaseStage container, String phone) {
        this.phone = phone;
        this.container = container;
        this.setSize(container.getWidth(), container.getHeight());
        // Uses the size set on the previous line, so setSize must come first.
        mask = new ImageActor(ImageActor.createSolidRegion(new Color(0), (int) getWidth(), (int) getHeight()));
        addActor(mask);
        mask.setTouchable(Touchable.disabled);
        mask.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }
        });

        // The atlas must already be loaded by AssetLoader, otherwise this lookup fails before any
        // layout happens.
        atlas = (TextureAtlas) AssetLoader.getAssets().get("login/img/login.atlas");

        ImageActor bg = new ImageActor(atlas, "bg");
        // Scene2d y grows upward, so getHeight() - 719 puts the bottom edge 719 px below the top;
        // with a height of 1080 that is y = 361.
        bg.setPosition(213, getHeight() - 719);

        backButton = new ImageActor(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262);
        addActor(backButton);

        // Added after backButton, so where the two overlap the background draws over the back
        // button.
        addActor(bg);
        backButton.addListener(backListener);
        NativeFont font = new NativeFont();
        font.setSize(40);
        font.setTextColor(new Color(Color.WHITE));
        font.setBold(true);
        NativeLabel label = new NativeLabel("宝宝资料", font);
        // Centred on bg: x = bg.x + (bgWidth - labelWidth) / 2, and the top of the label sits 80
        // px below the panel top.
        label.setPosition(bg.getX() + (bg.getWidth() - label.getWidth()) / 2, getHeight() - 80 - label.getHeight());
        addActor(label);
        fonts.add(font);
        toggle = new AvatarChoiceIcon(false);
        // Each following element is placed 15 px below the bottom of the one above it.
        toggle.setPosition(bg.getX() + (bg.getWidth() - toggle.getWidth()) / 2, label.getY() - 15 - toggle.getHeight());
        addActor(toggle);

        NativeFont labelFont = new NativeFont();
        labelFont.setSize(32);
        labelFont.setTextColor(new Color(Color.WHITE));
        labelFont.appendText("请输入手机号密码" + "1234567890");
        // Created with placeholder digits, so the centring on the next line uses the placeholder's
        // width; postText then shows the real phone.
        phoneLabel = new NativeLabel("01234567890", labelFont, new Color(0xBFBFBFEE));
        phoneLabel.setPosition(bg.getX() + (bg.getWidth() - phoneLabel.getWidth()) / 2,
                toggle.getY() - 15 - phoneLabel.getHeight());
        phoneLabel.postText(phone);
        addActor(phoneLabel);

        ImageActor line = new ImageActor(atlas.findRegion("line_data"));
        // The three rows hang 80, 179 and 278 px below phoneLabel (99 px apart), and each caption
        // sits 20 px above its line.
        line.setPosition(bg.getX() + (bg.getWidth() - line.getWidth()) / 2, phoneLabel.getY() - 80);
        NativeLabel label2 = new NativeLabel("宝宝昵称", labelFont, new Color(0xBFBFBFFF));
        label2.setPosition(bg.getX() + 198, line.getY() + 20 + line.getHeight());
        addActor(label2);
        addActor(line);

        textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.messageFont = labelFont;
        textFieldStyle.messageFontColor = new Color(0x949494FF);
        textFieldStyle.font = labelFont;
        textFieldStyle.cursor = ImageActor.createSolidRegion(Color.BROWN, 2, 32);
        textFieldStyle.selection = ImageActor.createSolidRegion(Color.GRAY, 2, 40);
        // Color(255) as rgba8888 is 0x000000FF, opaque black.
        textFieldStyle.fontColor = new Color(255);
        nicknameField = new NativeTextField("", textFieldStyle);
        nicknameField.setAlignment(Align.right);
        nicknameField.setWidth(400);
        // Right edge 192 px inside bg's right edge: x = bg.x + bgWidth - 192 - 400.
        nicknameField.setPosition(bg.getX() + bg.getWidth() - 192 - nicknameField.getWidth(), label2.getY());
        nicknameField.setMessageText("请输入昵称");
        addActor(nicknameField);


        ImageActor line2 = new ImageActor(atlas.findRegion("line_data"));
        line2.setPosition(bg.getX() + (bg.getWidth() - line2.getWidth()) / 2,
                phoneLabel.getY() - 99 - 80);
        NativeLabel label3 = new NativeLabel("宝宝生日", labelFont, new Color(0xBFBFBFFF));
        label3.setPosition(bg.getX() + 198, line2.getY() + 20 + line2.getHeight());
        addActor(label3);
        addActor(line2);
        birthdayField = new NativeTextField("", textFieldStyle);
        birthdayField.setAlignment(Align.right);
        birthdayField.setWidth(400);
        birthdayField.setPosition(bg.getX() + bg.getWidth() - 192 - birthdayField.getWidth(), label3.getY());
        birthdayField.setMessageText("点击选择生日");
        // Disabled so it cannot be typed into; its text only comes from the dialog opened by
        // birthdayListener.
        birthdayField.setDisabled(true);
        addActor(birthdayField);
        birthdayField.addListener(birthdayListener);


        ImageActor line3 = new ImageActor(atlas.findRegion("line_data"));
        line3.setPosition(bg.getX() + (bg.getWidth() - line3.getWidth()) / 2,
                phoneLabel.getY() - 198 - 80);
        NativeLabel label4 = new NativeLabel("宝宝性别", labelFont, new Color(0xBFBFBFFF));
        label4.setPosition(bg.getX() + 198, line3.getY() + 20 + line3.getHeight());
        addActor(label4);
        addActor(line3);
        // One style for both buttons: up and down look the same and only the checked state shows
        // the selected image.
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.down = new TextureRegionDrawable(atlas.findRegion("data_unselected"));
        buttonStyle.up = new TextureRegionDrawable(atlas.findRegion("data_unselected"));
        buttonStyle.checked = new TextureRegionDrawable(atlas.findRegion("data_selected"));

        boyButton = new Button(buttonStyle);
        boyButton.setName("boy");
        // Placed 166 px to the right of the gender caption.
        boyButton.setPosition(label4.getX() + label4.getWidth() + 166, label4.getY());
        NativeLabel label5 = new NativeLabel("小王子", labelFont, new Color(0xBFBFBFFF));
        // Shares the button's name so genderListener treats a click on the text like a click on
        // the boy button.
        label5.setName("boy");
        // Starts at the button's x, and its width grows by the button width plus 12; right
        // alignment pushes the text past the button.
        label5.setWidth(label5.getWidth() + boyButton.getWidth() + 12);
        label5.setPosition(boyButton.getX(), label4.getY());
        label5.setAlignment(Align.right);
        addActor(boyButton);
        addActor(label5);
        girlButton = new Button(buttonStyle);
        girlButton.setName("girl");
        // The girl option starts 50 px after the end of the boy label.
        girlButton.setPosition(label5.getX() + label5.getWidth() + 50, label4.getY());
        NativeLabel label6 = new NativeLabel("小公主", labelFont, new Color(0xBFBFBFFF));
        label6.setName("girl");
        label6.setWidth(label6.getWidth() + girlButton.getWidth() + 12);
        label6.setPosition(girlButton.getX(), label4.getY());
        label6.setAlignment(Align.right);
        addActor(girlButton);
        addActor(label6);

        boyButton.addListener(genderListener);
        girlButton.addListener(genderListener);
        label5.addListener(genderListener);
        label6.addListener(genderListener);

        NativeFont submitFont = new NativeFont();
        submitFont.setTextColor(Color.WHITE);
        submitFont.setSize(38);
        submitFont.setBold(true);
        Label.LabelStyle submitLabelStyle = new Label.LabelStyle(submitFont, Color.WHITE);
        submitLabelStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        submitLabel = new NativeLabel("立即登录", submitLabelStyle);
        submitLabel.setAlignment(Align.center);
        submitLabel.setSize(386, 86);
        // Fixed x of 519; the bottom edge is 697 px below the panel top.
        submitLabel.setPosition(519, getHeight() - 697);
        addActor(submitLabel);
        fonts.add(submitFont);
        submitLabel.addListener(submitListener);
    }

    /**
     * Dims the red channel while pressed. touchDown returns true so that touchUp is delivered, and
     * touchUp submits even when the finger is released outside the label.
     */
    ClickListener submitListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;
            submitInfo();
        }
    };

    /**
     * Checks nickname, then birthday, then gender. The first failure shows a toast and returns
     * without any request.
     */
    private void submitInfo() {
        final long birthdayMillis;
        final String alias = nicknameField.getText();
        final String birthday = birthdayField.getText();
        if (alias == null || alias.length() == 0) {
            Toast2.showMessage(getStage(), "昵称不为空");
            return;
        }
        if (birthday == null || birthday.length() == 0) {
            Toast2.showMessage(getStage(), "生日不为空");
            return;
        }
        if (!boyButton.isChecked() && !girlButton.isChecked()) {
            Toast2.showMessage(getStage(), "选择宝宝性别");//0 girl 1 boy
            return;
        }
        // An unparseable birthday yields 0 rather than an error.
        birthdayMillis = parseMillionSeconds(birthday);
        String uid = UserInfo.get().getUid();
        String token = UserInfo.get().getToken();
        // 1 means boy and 0 means girl, matching the toast comment above.
        int sex = boyButton.isChecked() ? 1 : 0;
        // The callback gets the loading indicator attached to submitLabel; success() forwards to
        // onUpdateInfo.
        UserNetApi.updateUserInfo(uid, token, alias, birthdayMillis, sex, new NetHelper.ResultCallback2(WidgetUtils.attachLoading(submitLabel)) {
            public void onUpdateInfo(UserResult.UpdateInfoResult result) {

                // If the panel has left its stage while the request ran, nothing is updated and no
                // transition starts.
                if (getStage() != null) {
                    UserInfo.get().setAlias(alias);
                    UserInfo.get().setBirthday(birthdayMillis);
                    UserInfo.get().setSex(boyButton.isChecked() ? 1 : 0);
                    UserInfo.init(UserInfo.get());
                    // With no overlay stage yet, one is created for the platform channel and shown
                    // over dataManager, and the scene fades to dataManager. Otherwise it fades to
                    // the existing overlay stage.
                    if (GameApplication.getInstance().overlayStage == null) {
                        GameApplication.getInstance().overlayStage = ChannelHandlerFactory.createHandler(AppPaths.getInstance().getPlatform().getChannel());
                        GameApplication.getInstance().dataManager.showOverlay(GameApplication.getInstance().overlayStage);
                        SceneTransition.crossFade((BaseStage) getStage(), GameApplication.getInstance().dataManager, new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the fade and disposes whatever stage the panel
                                // belongs to at that moment.
                                getStage().dispose();
                            }
                        });
                    } else {
                        SceneTransition.crossFade((BaseStage) getStage(), GameApplication.getInstance().overlayStage, new Runnable() {
                            @Override
                            public void run() {
                                getStage().dispose();
                            }
                        });
                    }
                }

            }

            @Override
            public void success(NetResult result) {
                // Casts the result, assuming the update call always answers with an
                // UpdateInfoResult.
                onUpdateInfo((UserResult.UpdateInfoResult) result);
            }
        });
    }

    /**
     * Expects year, month and day separated by 年, 月 and 日. It returns midnight of that day in the
     * default time zone as epoch millis. On any parse failure it prints the trace and returns 0.
     */
    private long parseMillionSeconds(String text) {
        try {
            Date d = new SimpleDateFormat("yyyy年MM月dd日").parse(text);

            return d.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Keeps the two buttons mutually exclusive. A Button's own toggle listener runs first, and
     * this one then sets both states explicitly, so clicking an already checked option keeps it
     * checked. An actor named "boy" selects boy and any other name selects girl. Exceptions, such
     * as a null name, are ignored.
     */
    ClickListener genderListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            try {
                if (event.getListenerActor().getName().equals("boy")) {
                    boyButton.setChecked(true);
                    girlButton.setChecked(false);
                } else {
                    boyButton.setChecked(false);
                    girlButton.setChecked(true);
                }

            } catch (Exception e) {

            }
        }
    };
    /**
     * Opens the platform text input prefilled with the current text. Whatever is entered is stored
     * verbatim and only checked when submitInfo parses it. Cancelling leaves the field unchanged.
     */
    ClickListener birthdayListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            String text = birthdayField.getText();
            AppPaths.getInstance().getPlatform().showTextInput("选择宝宝生日", text, new Input.TextInputListener() {
                @Override
                public void input(String text) {
                    birthdayField.setText(text);
                }

                @Override
                public void canceled() {
                }
            });
        }
    };
    /**
     * Same press dimming as the submit label; release closes the panel.
     */
    ClickListener backListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;
            close();

        }
    };

    /**
     * Acts only while the panel is on a LoginStage. Touch is turned off first so the panel takes
     * no input while hidePanel removes it.
     */
    public void close() {
        if (getStage() != null && getStage() instanceof LoginStage) {
            setTouchable(Touchable.disabled);
            ((LoginStage) getStage()).hidePanel(this);
        }
    }

    /**
     * Safe to call before or after construction finishes; the label is updated only when it
     * exists.
     */
    public void setPhone(String phone) {
        this.phone = phone;
        if (phoneLabel != null) {
            phoneLabel.postText(phone);
        }
    }

    /**
     * Each font is disposed inside its own try, so one failure does not stop the rest. Clearing
     * the set keeps a second dispose() from freeing the fonts again.
     */
    @Override
    public void dispose() {
        if (mask != null) {
            mask.dispose();
        }
        for (NativeFont font : fonts) {
            try {
                font.dispose();
            } catch (Exception e) {
            }
        }
        fonts.clear();
    }

    /**
     * Turns touch back on whenever the panel joins a stage, undoing the disable done by close() so
     * a reused panel is interactive again.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setTouchable(Touchable.enabled);
        }
    }
}
