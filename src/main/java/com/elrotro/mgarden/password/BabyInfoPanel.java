/*
 * Builds and runs a full-screen form for editing the child profile: avatar, gender, nickname and
 * birthday. The form is created in setStage when the panel is added to a stage, filled from
 * UserInfo, and torn down when it is removed. The created widgets are kept in fields so that
 * saveListener can read them later and send one update through UserAction.updateInfoNew. On
 * success that listener writes the values back into UserInfo and refreshes the screen. Avatar taps
 * open an AvatarPickerPanel whose choice comes back through onSelected and is sent with the next
 * save.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.Assets;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

/**
 * The panel registers itself as the AvatarPickerPanel callback, so onSelected runs whenever the
 * picker reports a chosen avatar name.
 */
public class BabyInfoPanel extends Group implements AvatarPickerPanel.SelectionListener {
    private NetImageView avatarView;
    private TextureImage background;
    private CheckBox boyCheck;
    private CheckBox girlCheck;
    private NativeTextField aliasField;
    private NativeLabel birthdayLabel;
    private TextureImage avatarImage;
    /**
     * Atlas region name of the avatar picked in this session. It stays null until the picker
     * reports one, and null tells the save step to send -1 for the avatar.
     */
    private String selectedAvatar;
    private NativeFont font;
    private NativeFont titleFont;
    /**
     * Reference point for the header label: its x is offset 130 from here and it is centred in a
     * 90-unit band above this y.
     */
    private Vector2 origin;

    /**
     * Only stores the fonts and anchor; no actors exist until setStage receives a non-null stage.
     */
    public BabyInfoPanel(NativeFont font, NativeFont titleFont, Vector2 origin) {
        this.font = font;
        this.titleFont = titleFont;
        this.origin = origin;
    }

    /**
     * Sends a "BabyImageChange" analytics event carrying the 1-based avatar index. It does nothing
     * when the platform or its app manager is missing.
     */
    private static void trackImageChange(int type) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            Map<String, Object> attribs = new HashMap<String, Object>(3);
            attribs.put("CurrentPage", "BabyInfo");
            attribs.put("ImageType", type);
            Platform.get().getAppManager().track("BabyImageChange", attribs);
        }
    }

    /**
     * 追踪修改信息
     *
     * @param info    信息
     * @param success 是否成功
     */
    private static void trackInfoChange(String info, boolean success) {
        // Same null guard as trackImageChange; one event is sent for each field that changed, with
        // the attempt's outcome.
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            Map<String, Object> attribs = new HashMap<String, Object>(3);
            attribs.put("Info", info);
            attribs.put("Success", success);
            Platform.get().getAppManager().track("ChangeBabyInfo", attribs);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 solid pixmap with 1-pixel nine-patch borders stretches into a flat light
            // background that covers the full stage.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(new Color(0xf0f0f0ff));
            pixmap.fill();
            NinePatch patch = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
            NinePatchDrawable drawable = new NinePatchDrawable(patch);
            background = new TextureImage(drawable);
            // The pixmap can be disposed once the Texture has been built from it; the texture
            // keeps its own copy of the pixels.
            pixmap.dispose();
            background.setSize(getWidth(), getHeight());
            addActor(background);

            NativeLabel header = new NativeLabel("宝宝信息", titleFont, new Color(0x585858ff));
            // Centres the title vertically in a 90-unit bar: for example, a 40-high label at
            // origin.y = 600 sits at y = 625.
            header.setPosition(origin.x + 130, origin.y + (90 - header.getHeight()) / 2);
            addActor(header);

            Group formLayout = new Group();
            // All later coordinates are relative to this 1000x426 box. The box is centred on the
            // stage and then shifted 50 units down.
            formLayout.setSize(1000, 426);
            addActor(formLayout);
            formLayout.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

            TextureAtlas settingsAtlas = (TextureAtlas) Assets.getInstance().get("parents2/imgs/settings.atlas");
            TextureAtlas.AtlasRegion topBgRegion = settingsAtlas.findRegion("bg_list_one");
            NinePatch patchTop = new NinePatch(topBgRegion, 40, 40, 40, 40);
            NinePatchDrawable drawableTop = new NinePatchDrawable(patchTop);
            TextureImage topBar = new TextureImage(drawableTop);
            topBar.setSize(1000, 254);
            formLayout.addActor(topBar);
            // Pins the 254-high card to the top of the 426-high box, so topBar.getY() is 426 - 254
            // = 172. The row positions below are measured from that value.
            topBar.setPosition(0, formLayout.getHeight() - topBar.getHeight());

            TextureImage saveBtn = new TextureImage(settingsAtlas, "btn_bg_usable");
            formLayout.addActor(saveBtn);
            // The button image sits centred at the bottom edge (y = 0), below the card.
            saveBtn.setPosition((formLayout.getWidth() - saveBtn.getWidth()) / 2, 0);
            formLayout.moveBy(0, -50);
            NativeLabel saveTxt = new NativeLabel("保存", titleFont, Color.WHITE);
            saveTxt.setPosition(saveBtn.getX() + (saveBtn.getWidth() - saveTxt.getWidth()) / 2,
                    saveBtn.getY() + (saveBtn.getHeight() - saveTxt.getHeight()) / 2 - 5);
            saveTxt.clearListeners();
            // The label is drawn over the button but must never take the touch, so taps fall
            // through to the invisible saveButton group.
            saveTxt.setTouchable(Touchable.disabled);
            formLayout.addActor(saveTxt);
            // A transparent group the size of the button image carries saveListener. It is added
            // after the label so it sits on top and receives the clicks.
            Group saveButton = new Group();
            saveButton.setSize(saveBtn.getWidth(), saveBtn.getHeight());
            saveButton.setPosition(saveBtn.getX(), saveBtn.getY());
            formLayout.addActor(saveButton);
            saveButton.addListener(saveListener);
            // The locally stored avatar name picks the fallback image, defaulting to "head_maimai"
            // when nothing is stored.
            String localAvatar = PreferenceStore.getSettingsPreferences().getString("sp_avatar_uri", "head_maimai");
            TextureImage avatarTxt = new TextureImage(settingsAtlas, localAvatar);
            formLayout.addActor(avatarTxt);
            avatarTxt.setPosition(70, (topBar.getHeight() - avatarTxt.getHeight()) / 2 + topBar.getY());

            // The remote head thumbnail is drawn at the same 108x108 spot as the local image; only
            // one of the two is visible at a time.
            NetImageView netImageView = new NetImageView(null, 108f, 108f);
            netImageView.setUrl(UserInfo.get().getHeadThumb());
            netImageView.setPosition(avatarTxt.getX(), avatarTxt.getY());
            formLayout.addActor(netImageView);
            avatarView = netImageView;

            avatarImage = avatarTxt;

            // The remote thumbnail wins when UserInfo has a non-empty URL; otherwise the local
            // atlas image is shown.
            if (UserInfo.get().getHeadThumb() != null && UserInfo.get().getHeadThumb().length() != 0) {
                avatarImage.setVisible(false);
                avatarView.setVisible(true);
            } else {
                avatarImage.setVisible(true);
                avatarView.setVisible(false);
            }
            // The mask is added after both avatar views, so it sits on top and carries the click
            // that opens the picker.
            TextureImage headMask = new TextureImage("parents2/imgs/head_mask.png");
            headMask.addListener(avatarClickListener);
            headMask.setPosition(avatarTxt.getX(), avatarTxt.getY());
            formLayout.addActor(headMask);
            NativeLabel genderTxt = new NativeLabel("性别", font, new Color(0x949494ff));
            formLayout.addActor(genderTxt);
            // Gender row sits near the top of the box: y = 426 - label height - 31.
            genderTxt.setPosition(331, formLayout.getHeight() - genderTxt.getHeight() - 31);

            CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
            style.font = font;
            style.fontColor = new Color(0x585858ff);
            style.checkboxOn = new TextureRegionDrawable(settingsAtlas.findRegion("pop_ic_sel"));
            style.checkboxOff = new TextureRegionDrawable(settingsAtlas.findRegion("pop_ic_unsel"));
            final CheckBox boy = new CheckBox("", style);
            formLayout.addActor(boy);
            boy.setPosition(genderTxt.getX() + 255, genderTxt.getY() + (genderTxt.getHeight() - boy.getHeight()) / 2);
            final CheckBox girl = new CheckBox("", style);
            formLayout.addActor(girl);
            girl.setPosition(boy.getX() + boy.getWidth() + 140, boy.getY());
            NativeLabel boyTxt = new NativeLabel("   男孩", font, new Color(0x585858ff));
            boyTxt.setPosition(boy.getX() + boy.getWidth(), boy.getY() + (boy.getHeight() - boyTxt.getHeight()) / 2);
            formLayout.addActor(boyTxt);
            NativeLabel girlTxt = new NativeLabel("   女孩", font, new Color(0x585858ff));
            girlTxt.setPosition(girl.getX() + girl.getWidth(), girl.getY() + (girl.getHeight() - girlTxt.getHeight()) / 2);
            formLayout.addActor(girlTxt);

            // Removing the CheckBox default listeners drops its built-in toggle. Without that,
            // tapping a checked box would uncheck it and leave no gender selected. These handlers
            // keep exactly one box checked, like radio buttons.
            girl.clearListeners();
            girl.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                    if (!girl.isChecked()) {
                        girl.setChecked(true);
                    }
                    boy.setChecked(false);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
            boy.clearListeners();
            boy.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                    if (!boy.isChecked()) {
                        boy.setChecked(true);
                    }
                    girl.setChecked(false);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });

            // Tapping the text next to a box selects it the same way, but without the click sound.
            boyTxt.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (!boy.isChecked()) {
                        boy.setChecked(true);
                    }
                    girl.setChecked(false);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });

            girlTxt.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (!girl.isChecked()) {
                        girl.setChecked(true);
                    }
                    boy.setChecked(false);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });

            // Sex 1 checks the boy box and sex 0 checks the girl box. Any other value leaves both
            // unchecked, and the save step then sends 0.
            if (UserInfo.get() != null) {
                girl.setChecked(UserInfo.get().getSex() == 0);
                boy.setChecked(1 == UserInfo.get().getSex());
            }

            boyCheck = boy;
            girlCheck = girl;

            NativeLabel aliasTxt = new NativeLabel("昵称", font, new Color(0x949494ff));
            formLayout.addActor(aliasTxt);
            aliasTxt.setPosition(331, topBar.getY() + (topBar.getHeight() - aliasTxt.getHeight()) / 2);

            TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
            textFieldStyle.font = font;
            textFieldStyle.fontColor = new Color(0x585858ff);
            textFieldStyle.messageFontColor = new Color(0x949494ff);
            textFieldStyle.messageFont = font;

            Pixmap pixmap1 = new Pixmap(2, 29, Pixmap.Format.RGB565);
            pixmap1.setColor(new Color(0xffa800ff));
            pixmap1.fill();
            TextureRegion cursorRegion = new TextureRegion(new Texture(pixmap1));
            textFieldStyle.cursor = new TextureRegionDrawable(cursorRegion);
            pixmap1.dispose();
            // "小树宝宝" is only the starting text; a non-null alias from UserInfo replaces it just
            // below.
            final NativeTextField nickField = new NativeTextField("小树宝宝", textFieldStyle);
            nickField.setMessageText("请输入昵称");
            // Nicknames are limited to 8 characters
            nickField.setTextFieldFilter(new TextField.TextFieldFilter() {
                @Override
                public boolean acceptChar(TextField textField, char c) {
                    // The check looks at the current length, not the incoming char. Once the text
                    // holds 8 characters, every further char is rejected.
                    return !(textField.getText().length() >= 8);
                }
            });
            if (UserInfo.get() != null && UserInfo.get().getAlias() != null) {
                nickField.setText(UserInfo.get().getAlias());
            }
            nickField.setAlignment(Align.right);

            nickField.setSize(300, aliasTxt.getHeight());
            // The field is right-aligned and ends 130 units from the form's right edge. With width
            // 300 it spans x = 570 to 870, and the clear icon starts at 890.
            nickField.setPosition(formLayout.getWidth() - 130 - nickField.getWidth(),
                    aliasTxt.getY() + (aliasTxt.getHeight() - nickField.getHeight()) / 2);
            formLayout.addActor(nickField);
            aliasField = nickField;

            TextureImage iconClear = new TextureImage(settingsAtlas, "ic_nic_del");
            iconClear.setPosition(formLayout.getWidth() - 130 + 20,
                    nickField.getY() + (nickField.getHeight() - iconClear.getHeight()) / 2);
            formLayout.addActor(iconClear);
            iconClear.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    nickField.setText("");
                }
            });

            NativeLabel bdTxt = new NativeLabel("生日", font, new Color(0x949494ff));
            formLayout.addActor(bdTxt);
            // Birthday row sits 31 units above the card's bottom, that is at y = 172 + 31 = 203.
            bdTxt.setPosition(331, topBar.getY() + 31);

            java.util.Calendar calRight = Calendar.getInstance();
            // A stored birthday of 0 means none is set, and the label then shows today's date.
            if (UserInfo.get() != null && 0 != UserInfo.get().getBirthday()) {
                calRight.setTimeInMillis(UserInfo.get().getBirthday());
            }
            // The same "yyyy年MM月dd日" pattern is parsed back in saveListener, so the label text
            // must keep this exact format.
            SimpleDateFormat sms = new SimpleDateFormat("yyyy年MM月dd日");
            String dt = sms.format(new Date(calRight.getTimeInMillis()));
            final NativeLabel dateTxt = new NativeLabel(dt, font, new Color(0x585858ff));
            dateTxt.setSize(200, 30);
            dateTxt.setPosition(formLayout.getWidth() - 130 - dateTxt.getWidth(),
                    bdTxt.getY() + (bdTxt.getHeight() - dateTxt.getHeight()) / 2);
            formLayout.addActor(dateTxt);
            dateTxt.setAlignment(Align.right);
            dateTxt.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                    // The current label text is passed as the selector's starting date, and the
                    // returned text is written into the label unchanged. A string in a different
                    // format makes the later parse throw, and the save shows that message in a
                    // toast.
                    Platform.get().getAppManager().showDataSelector("选择宝宝生日", dateTxt.getText().toString(),
                            new Input.TextInputListener() {
                                @Override
                                public void input(String text) {
                                    dateTxt.setText(text);
                                }

                                @Override
                                public void canceled() {

                                }
                            });
                }
            });
            birthdayLabel = dateTxt;

            TextureAtlas.AtlasRegion lineRegion = settingsAtlas.findRegion("list_line");
            NinePatch patch1 = new NinePatch(lineRegion, 1, 1, 1, 1);
            NinePatchDrawable patchDrawable = new NinePatchDrawable(patch1);
            TextureImage line1 = new TextureImage(patchDrawable);
            line1.setSize(600, 1);
            // The two dividers at y = 256 and y = 340 sit inside the card and bracket the nickname
            // row, whose centre is about 172 + 254/2 = 299.
            line1.setPosition(307, 256);
            formLayout.addActor(line1);

            TextureAtlas.AtlasRegion line2Region = settingsAtlas.findRegion("list_line");
            NinePatch patch2 = new NinePatch(line2Region, 1, 1, 1, 1);
            NinePatchDrawable patchDrawable2 = new NinePatchDrawable(patch2);
            TextureImage line2 = new TextureImage(patchDrawable2);
            line2.setSize(600, 1);
            line2.setPosition(307, 340);
            formLayout.addActor(line2);
        } else {
            // Detaching from the stage (null stage) releases the background image, and the field
            // is cleared so a later attach builds a new one.
            if (background != null) {
                background.dispose();
                background = null;
            }
        }
    }

    /**
     * Reads the form, sends one combined update to the server and reports the result through
     * toasts and analytics events.
     */
    private ClickListener saveListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (BabyInfoPanel.this.getStage() != null && BabyInfoPanel.this.getStage() instanceof ParentCenterScreen) {
                ((ParentCenterScreen) BabyInfoPanel.this.getStage()).playClickSound();
            }
            // These fields are set only by setStage, so a click before the form exists does
            // nothing.
            if (boyCheck == null || girlCheck == null || birthdayLabel == null || aliasField == null) {
                return;
            }
            try {
                final String nick = aliasField.getText();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                // The parse gives local midnight of the chosen day, and that millisecond value is
                // what is sent and compared below.
                Date d = sdf.parse(birthdayLabel.getText().toString());
                final long bdy = d.getTime();
                final String fav = selectedAvatar;
                // Boy checked maps to 1; anything else, including neither box checked, maps to 0.
                final int gender = boyCheck.isChecked() ? 1 : 0;
                // These flags are taken before the request so each callback can report which
                // fields the user tried to change. A null stored alias counts as changed whenever
                // the new nick is non-null.
                final boolean genderChanged = UserInfo.get() != null && UserInfo.get().getSex() != gender;
                final boolean bbChanged = UserInfo.get() != null && UserInfo.get().getBirthday() != bdy;
                final boolean nickChanged = UserInfo.get() != null && (UserInfo.get().getAlias() == null
                        ? nick != null : !UserInfo.get().getAlias().equals(nick));
                // An empty nickname stops the save with a toast, before any request is made.
                if (nick == null || nick.length() <= 0) {
                    Toast2.show(getStage(), "昵称不为空");
                    return;
                }
                String uid = UserInfo.get().getUid();
                String token = UserInfo.get().getToken();
                int riqi = -1;
                if (selectedAvatar != null) {
                    // The avatar is sent as its 1-based position in AvatarPickerPanel.headNames. A
                    // name not in the list gives -1 + 1 = 0, and -1 above means no new avatar.
                    riqi = AvatarPickerPanel.headNames.indexOf(fav, false) + 1;
                }
                // All outcomes flow through one callback: success updates local state, while fail
                // (server error) and failed (exception) only report.
                UserAction.updateInfoNew(uid, token, nick, bdy, gender, riqi, new NetAction.Callback() {

                    @Override
                    public void success(NetResult netResult) {
                        onUpdated((UserResult.UpdateInfoResult) netResult);
                    }

                    private void onUpdated(UserResult.UpdateInfoResult updatedResult) {
                        // A returned headThumb replaces the cached thumbnail URL; the value is
                        // turned into a String by concatenation.
                        if (updatedResult.getInfo() != null && updatedResult.getInfo().containsKey("headThumb")) {
                            UserInfo.get().setHeadThumb("" + updatedResult.getInfo().get("headThumb"));
                        }
                        if (fav != null) {
                            // Math.max keeps the tracked index at least 1, so an unknown name
                            // (index -1, giving 0) is reported as 1.
                            trackImageChange(Math.max(AvatarPickerPanel.headNames.indexOf(fav, false) + 1, 1));
                        }
                        UserInfo.get().setBirthday(bdy);
                        UserInfo.get().setSex(gender);
                        UserInfo.get().setAlias(nick);
                        // UserInfo.init is called with the updated object right after the setters,
                        // and observers are notified, so screens that read UserInfo see the new
                        // values.
                        UserInfo.init(UserInfo.get());
                        LearningTimeObservable.instance.notifyObservers();
                        // Only a ParentCenterScreen stage is refreshed. Toasts and tracking still
                        // run on other stages.
                        if (BabyInfoPanel.this.getStage() != null && BabyInfoPanel.this.getStage() instanceof ParentCenterScreen) {
                            ((ParentCenterScreen) BabyInfoPanel.this.getStage()).refreshContent();
                        }
                        Toast2.show(BabyInfoPanel.this.getStage(), updatedResult.getDescription());
                        if (genderChanged) {
                            trackInfoChange("性别", true);
                        }
                        if (nickChanged) {
                            trackInfoChange("昵称", true);
                        }
                        if (bbChanged) {
                            trackInfoChange("生日", true);
                        }
                    }

                    @Override
                    public void fail(NetResult netResult) {
                        // Runs the base callback handling first, then shows the server's
                        // description and records each attempted change as failed.
                        super.fail(netResult);
                        Toast2.show(BabyInfoPanel.this.getStage(), netResult.getDescription());
                        if (genderChanged) {
                            trackInfoChange("性别", false);
                        }
                        if (nickChanged) {
                            trackInfoChange("昵称", false);
                        }
                        if (bbChanged) {
                            trackInfoChange("生日", false);
                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                        // Covers transport errors: the exception message is shown and each
                        // attempted change is tracked as failed.
                        super.failed(t);
                        Toast2.show(BabyInfoPanel.this.getStage(), t.getMessage());
                        if (genderChanged) {
                            trackInfoChange("性别", false);
                        }
                        if (nickChanged) {
                            trackInfoChange("昵称", false);
                        }
                        if (bbChanged) {
                            trackInfoChange("生日", false);
                        }
                    }
                });
            } catch (Exception e) {
                Toast2.show(BabyInfoPanel.this.getStage(), e.getMessage());
            }
        }
    };
    /**
     * Opens the avatar picker on the current stage under the name "AvatarDialog" and makes this
     * panel its callback. A click while detached from a stage does nothing.
     */
    private ClickListener avatarClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (getStage() != null) {
                AvatarPickerPanel avatarDialog = new AvatarPickerPanel((TextureAtlas) Assets.getInstance().get("parents2/imgs/settings.atlas"));
                avatarDialog.setName("AvatarDialog");
                getStage().addActor(avatarDialog);
                avatarDialog.setCallback(BabyInfoPanel.this);
            }
        }
    };

    @Override
    public void onSelected(String uri) {
        selectedAvatar = uri;
        if (avatarImage != null) {
            TextureAtlas settingsAtlas = (TextureAtlas) Assets.getInstance().get("parents2/imgs/settings.atlas");
            avatarImage.setRegion(settingsAtlas.findRegion(uri));
            avatarImage.setVisible(true);
            if (avatarView != null) {
                avatarView.setVisible(false);
            }
        }
    }
}
