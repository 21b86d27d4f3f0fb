/*
 * Builds a full-screen settings page the first time it is given a stage, and again on each later
 * attach: a light grey background, a baby card with avatar, alias and age/sex line, and an account
 * card with a change-password row, plus a title placed at the given anchor. Rows are tagged with
 * names and share one click listener that dispatches by name to the ParentCenterScreen stage. Two
 * observers keep the labels in sync with UserInfo and are registered on attach and removed on
 * detach. On detach all children are cleared, so each attach rebuilds the whole layout.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class AccountPage extends Group {
    private NetImageView avatar;
    private TextureImage background;
    private NativeLabel aliasLabel;
    private NativeLabel birthLabel;
    private NativeLabel phoneLabel;
    private NativeFont nameFont, titleFont, subFont, accountFont;
    private Vector2 anchor;
    /**
     * Dispatches on the name of the actor the listener is attached to, so the strings "Baby",
     * "Password" and "Account" must match setName calls; clicks are ignored unless the page's
     * stage is a ParentCenterScreen.
     */
    private ClickListener navListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // getListenerActor is the row group holding this listener, not the touched child, so
            // clicks on an arrow or label inside a row still resolve to the row's name.
            if (event.getListenerActor() == null)
                return;
            if ("Baby".equals(event.getListenerActor().getName())) {
                if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                    ((ParentCenterScreen) getStage()).playClickSound();
                    ((ParentCenterScreen) getStage()).showDetailPage();
                }
            } else if ("Password".equals(event.getListenerActor().getName())) {
                if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                    ((ParentCenterScreen) getStage()).playClickSound();
                    ((ParentCenterScreen) getStage()).showModifyPasswordDialog();
                }
            } else if("Account".equals(event.getListenerActor().getName())){
                if(getStage()!=null && getStage() instanceof ParentCenterScreen){
                    ((ParentCenterScreen) getStage()).playClickSound();
                    ((ParentCenterScreen) getStage()).showIndexedPage(0);
                }
            }
        }
    };

    /**
     * Runs when LearningTimeObservable notifies and rereads every field from UserInfo; arg is
     * ignored. The null checks cover notifications before setStage has built the widgets.
     */
    private Observer profileObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (birthLabel != null) {
                // Sex 0 shows 女孩 (girl) and any other value shows 男孩 (boy), two spaces after the
                // formatted age.
                birthLabel.setText(String.format("%s  %s", ParentCenterScreen.formatAge(UserInfo.get().getBirthday()), UserInfo.get().getSex() == 0 ? "女孩" : "男孩"));
            }
            if (phoneLabel != null) {
                // An 11-character phone is masked to its first three and last four characters,
                // e.g. "13812345678" becomes "138****5678"; any other length is shown as is, and a
                // null phone prints as "null" through String.format.
                if (UserInfo.get().getPhone() != null && 11 == UserInfo.get().getPhone().length()) {
                    phoneLabel.setText(String.format("登录帐号： %s****%s", UserInfo.get().getPhone().substring(0, 3), UserInfo.get().getPhone().substring(7)));
                } else {
                    phoneLabel.setText(String.format("登录帐号： %s", UserInfo.get().getPhone()));
                }
            }
            if (aliasLabel != null) {
                aliasLabel.setText(UserInfo.get().getAlias());
            }
            if (avatar != null) {
                avatar.setUrl(UserInfo.get().getHeadThumb());
            }
        }
    };

    /**
     * Unlike profileObserver, this only writes when the phone has exactly 11 characters; otherwise
     * the label keeps its previous text. It also uses a different prefix.
     */
    private Observer phoneObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (phoneLabel != null && UserInfo.get() != null && UserInfo.get().getPhone() != null && 11 == UserInfo.get().getPhone().length()) {
                String phone = UserInfo.get().getPhone();
                phoneLabel.setText(String.format("当前帐号：%s****%s", phone.substring(0, 3), phone.substring(7)));
            }
        }
    };

    /**
     * Only stores the fonts and anchor; nothing is built here because the layout depends on the
     * stage size.
     */
    public AccountPage(NativeFont subFont, NativeFont titleFont, NativeFont nameFont, NativeFont accountFont, Vector2 anchor) {
        this.subFont = subFont;
        this.titleFont = titleFont;
        this.nameFont = nameFont;
        this.accountFont = accountFont;
        this.anchor = anchor;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // background
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(new Color(0xf0f0f0ff));
            pixmap.fill();
            TextureImage background = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1 ,1)));
            pixmap.dispose();
            this.background = background;
            this.background.setSize(getWidth(), getHeight());
            addActor(this.background);

            Group parent = new Group();
            // Content block is 1000x480 and centred in the page; the two cards each get half its
            // height.
            parent.setSize(1000, 480);
            parent.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().load("parents2/imgs/settings.atlas");

            // 宝宝信息
            Group babyInfoParent = new Group();
            // The baby card takes the top half: height 240 at y 480-240 = 240.
            babyInfoParent.setSize(parent.getWidth(), parent.getHeight() / 2);
            babyInfoParent.setPosition(0, parent.getHeight() - babyInfoParent.getHeight());
            parent.addActor(babyInfoParent);
            NativeLabel babyInfoLabel = new NativeLabel("宝宝信息", titleFont, new Color(0x949494ff));
            TextureImage list1 = new TextureImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_list_one"), 40, 40, 40, 40)));
            list1.setSize(1000, 168);
            babyInfoParent.addActor(list1);
            // Title sits 11 px above the 168 px list background, at y 179, still inside the 240 px
            // group.
            babyInfoLabel.setPosition(20, list1.getHeight() + 11);
            babyInfoParent.addActor(babyInfoLabel);

            NetImageView image = new NetImageView(new TextureRegionDrawable(atlas.findRegion("head_maimai")), 108, 108);
            image.setUrl(UserInfo.get().getHeadThumb());
            image.setPosition(24, 25);
            babyInfoParent.addActor(image);
            this.avatar = image;

            // 头像裁圆
            TextureImage headCover = new TextureImage("parents2/imgs/head_mask.png");
            // The mask image is drawn over the avatar at the same origin so the square thumbnail
            // looks round.
            headCover.setPosition(image.getX(), image.getY());
            babyInfoParent.addActor(headCover);

            NativeLabel nameLabel = new NativeLabel("麦麦", nameFont, new Color(0x585858ff));
            // Text starts 24 px right of the 108 px avatar: 24 + 108 + 24 = 156.
            nameLabel.setPosition(image.getX() + image.getWidth() + 24, 81);
            babyInfoParent.addActor(nameLabel);
            aliasLabel = nameLabel;

            NativeLabel subLabel = new NativeLabel("5岁5个月  女孩", subFont, new Color(0xbbbbbbff));
            subLabel.setPosition(image.getX() + image.getWidth() + 24, 45);
            babyInfoParent.addActor(subLabel);
            birthLabel = subLabel;

            TextureImage arrow = new TextureImage(atlas, "ic_arrow");
            // Arrow is inset 24 px from the right edge and centred vertically: (168 - arrowHeight)
            // / 2.
            arrow.setPosition(list1.getWidth() - 24 - arrow.getWidth(), (list1.getHeight() - arrow.getHeight()) / 2);
            babyInfoParent.addActor(arrow);

            babyInfoParent.setName("Baby");
            babyInfoParent.addListener(navListener);

            // 填入资料
            subLabel.setText(String.format("%s  %s", ParentCenterScreen.formatAge(UserInfo.get().getBirthday()), UserInfo.get().getSex() == 0 ? "女孩" : "男孩"));
            if (UserInfo.get() != null && UserInfo.get().getAlias() != null) {
                nameLabel.setText(UserInfo.get().getAlias());
            }

            // 帐号信息
            Group accountParent = new Group();
            accountParent.setSize(parent.getWidth(), parent.getHeight() / 2);
            parent.addActor(accountParent);
            NativeLabel labelAccount = new NativeLabel("帐号信息", titleFont, new Color(0x949494ff));
            TextureImage list2 = new TextureImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_list_one"), 40, 40, 40, 40)));
            list2.setSize(1000, 84);
            accountParent.addActor(list2);
            labelAccount.setPosition(20, list2.getHeight() + 11);
            accountParent.addActor(labelAccount);

            // Placed at y 84 so its 84 px list spans 84..168 and its title (84 + 84 + 11 = 179)
            // stays below the baby card, which starts at 240.
            accountParent.setPosition(0, 168 - 84);

            PressableRow changePasswordRow = new PressableRow();
            // The row covers the whole 84 px list background, so the entire card is clickable.
            changePasswordRow.setSize(list2.getWidth(), 84);

            TextureImage iconPassword = new TextureImage(atlas,"ic_password_modify@2x");
            iconPassword.setPosition(24, 18);
            changePasswordRow.addActor(iconPassword);

            NativeLabel labelPassword = new NativeLabel("修改密码", titleFont, new Color(0x949494ff));
            labelPassword.setPosition(iconPassword.getX() + iconPassword.getWidth() + 10, 30);
            changePasswordRow.addActor(labelPassword);

            arrow = new TextureImage(atlas, "ic_arrow");
            arrow.setPosition(changePasswordRow.getWidth() - 24 - arrow.getWidth(), (changePasswordRow.getHeight() - arrow.getHeight()) / 2);
            changePasswordRow.addActor(arrow);

            accountParent.addActor(changePasswordRow);
            changePasswordRow.setName("Password");
            changePasswordRow.addListener(navListener);

            addActor(parent);

            NativeLabel accountLabel = new NativeLabel("我的帐号", accountFont, new Color(0x585858ff));
            // Added to the page rather than the centred block; x is 130 past the anchor, and it is
            // centred vertically in a 90 px band starting at anchor.y.
            accountLabel.setPosition(anchor.x + 130, anchor.y + (90 - accountLabel.getHeight()) / 2);
            addActor(accountLabel);

            // Deleting before adding keeps a single registration per observable when the page is
            // attached more than once.
            LearningTimeObservable.instance.deleteObserver(profileObserver);
            LearningTimeObservable.instance.addObserver(profileObserver);
            PhoneChangeObservable.instance.deleteObserver(phoneObserver);
            PhoneChangeObservable.instance.addObserver(phoneObserver);
        } else {
            // Releases the background through TextureImage.dispose and clears the field so the
            // next attach makes a new one.
            if (background != null) {
                background.dispose();
                background = null;
            }
            // Removes every child, including the labels the observers write to; the observers are
            // unregistered next, so the stale labels get no more updates.
            clearChildren();
            LearningTimeObservable.instance.deleteObserver(profileObserver);
            PhoneChangeObservable.instance.deleteObserver(phoneObserver);
        }
    }
}
