/*
 * Builds a settings screen as a scene2d Group whose actors are created when it is attached to a
 * stage and whose background is disposed when it is detached. setStage lays out three rounded card
 * sections inside a 1000-wide content group, wraps that group in a ScrollPane placed under a title
 * label, and binds a flow-reminder toggle to a Preferences key. All tappable rows share one
 * ClickListener that dispatches on the row's actor name and plays the click sound when the stage
 * is a ParentCenterScreen. Taps are reported through trackSetting to the platform app manager when
 * one is present.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import java.util.HashMap;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class SettingsPage extends Group {

    /**
     * Full-screen fill behind everything; kept as a field so it can be disposed when the page
     * leaves its stage.
     */
    private TextureImage background;

    private NativeFont labelFont;

    private NativeFont titleFont;

    /**
     * The scroll pane's top edge sits at screenSize.y - 44, and the title is centred in a 90-high
     * band starting at screenSize.y, 130 to the right of screenSize.x.
     */
    private Vector2 screenSize; // the title bar's anchor: (left inset, bar's bottom y)

    /**
     * Only stores the fonts and anchor; no actors are built here, because every size depends on
     * the stage handed to setStage.
     */
    public SettingsPage(NativeFont labelFont, NativeFont titleFont, Vector2 screenSize) {
        this.labelFont = labelFont;
        this.titleFont = titleFont;
        this.screenSize = screenSize;
    }

    /**
     * Sends a "FeatureSettingClick" event carrying the tapped row's label, and silently does
     * nothing when the platform or its app manager is null.
     */
    private static void trackSetting(String type) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String,Object> arrayMap = new HashMap<String,Object>(2);
            arrayMap.put("SecondClassMoudle", type);
            Platform.get().getAppManager().track("FeatureSettingClick", arrayMap);
        }
    }

    /**
     * Called with a stage when the page is added and with null when it is removed, so the whole
     * layout is built on attach and the background is released on detach.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The page covers the full stage, so the background below fills the screen.
            setSize(stage.getWidth(), stage.getHeight());

            // A 3x3 solid pixmap with 1-pixel nine-patch borders stretches its centre pixel to any
            // size without visible edges.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(new Color(0xF0F0F0FF));
            pixmap.fill();
            NinePatch np = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
            NinePatchDrawable drawable = new NinePatchDrawable(np);
            background = new TextureImage(drawable);
            // The Texture has already uploaded the pixmap's pixels, so the pixmap can be freed
            // right after the texture is made.
            pixmap.dispose();
            background.setSize(getWidth(), getHeight());
            addActor(background);

            Group scrollGroup = new Group();
            // Height 658 holds the three cards with 24-pixel gaps: the exit card at 20..104, the
            // about card at 128..466 and the general card at 490..658.
            scrollGroup.setSize(1000, 658);

            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().getAsset("parents2/imgs/settings.atlas");

            //region 通用设置
            Group generalSettingsGroup = new Group();
            generalSettingsGroup.setSize(1000, 168);
            // Places the general card at the top of the content: 658 - 168 = 490.
            generalSettingsGroup.setPosition(0, scrollGroup.getHeight() - generalSettingsGroup.getHeight());
            // 40-pixel borders keep the rounded corners of the list background unstretched while
            // the centre grows to 1000x168.
            NinePatch generalSettingsBgNp = new NinePatch(atlas.findRegion("bg_list_one"), 40, 40, 40, 40);
            NinePatchDrawable generalSettingsBgDrawable = new NinePatchDrawable(generalSettingsBgNp);
            TextureImage generalSettingsBg = new TextureImage(generalSettingsBgDrawable);
            generalSettingsBg.setSize(generalSettingsGroup.getWidth(), generalSettingsGroup.getHeight());
            generalSettingsGroup.addActor(generalSettingsBg);

            //region 流量提醒
            Group flowRemindGroup = new Group();
            flowRemindGroup.setSize(generalSettingsGroup.getWidth(), 84);
            // Upper row of the general card; the clean-cache row keeps y 0 and fills the lower 84
            // pixels.
            flowRemindGroup.setPosition(0, 84);
            generalSettingsGroup.addActor(flowRemindGroup);

            TextureImage flowRemindIcon = new TextureImage(atlas, "ic_date@2x");
            flowRemindIcon.setPosition(24f, 18f);
            flowRemindGroup.addActor(flowRemindIcon);

            NativeLabel flowRemindLabel = new NativeLabel("3G/4G/5G 流量提醒", labelFont, new Color(0x949494FF));
            flowRemindLabel.setPosition(80f, 25f);
            flowRemindGroup.addActor(flowRemindLabel);

            CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
            style.font = labelFont;
            TextureAtlas.AtlasRegion btnOnRegion = atlas.findRegion("btn_on");
            style.checkboxOn = new TextureRegionDrawable(btnOnRegion);
            TextureAtlas.AtlasRegion btnOffRegion = atlas.findRegion("btn_off");
            style.checkboxOff = new TextureRegionDrawable(btnOffRegion);
            final CheckBox flowRemindCheckBox = new CheckBox("", style);
            // Right-aligned with a 24-pixel margin and vertically centred: a checkbox w wide and h
            // high sits at x = 1000 - w - 24, y = (84 - h) / 2.
            flowRemindCheckBox.setPosition(flowRemindGroup.getWidth() - flowRemindCheckBox.getWidth() - 24f,
                (flowRemindGroup.getHeight() - flowRemindCheckBox.getHeight()) / 2f);
            flowRemindGroup.addActor(flowRemindCheckBox);

            final Preferences preferences = PreferenceStore.getSettingsPreferences();
            // A missing key counts as enabled, so the toggle starts on until the user turns it
            // off.
            boolean flowRemindEnable = preferences.getBoolean("sp_flow_remind", true);
            // The initial state is set before the listener is attached, so this programmatic
            // change records no preference and sends no tracking event.
            if (flowRemindEnable) flowRemindCheckBox.setChecked(true);
            // Registered as a capture listener, so it runs in the capture phase of the change
            // event fired after a tap has flipped the checked state.
            flowRemindCheckBox.addCaptureListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }

                    trackSetting("流量提醒");

                    // isChecked already holds the new state here, so the stored value matches what
                    // the user sees.
                    preferences.putBoolean("sp_flow_remind", flowRemindCheckBox.isChecked());
                    // Writes the preference to storage now rather than waiting for a later flush.
                    preferences.flush();

                    // A second analytics event with the on/off value; Success is sent as true on
                    // every change.
                    if (Platform.get() != null && Platform.get().getAppManager() != null) {
                        HashMap<String, Object> arrayMap = new HashMap<String, Object>(3);
                        arrayMap.put("SettingType", "流量提醒");
                        arrayMap.put("OnOff", flowRemindCheckBox.isChecked());
                        arrayMap.put("Success", true);
                        Platform.get().getAppManager().track("FeatureSetting", arrayMap);
                    }
                }
            });
            //endregion

            //region 清理缓存
            Group cleanCaheGroup = new PressableRow();
            cleanCaheGroup.setSize(generalSettingsGroup.getWidth(), 84);

            TextureImage clearIcon = new TextureImage(atlas, "ic_clear@2x");
            clearIcon.setPosition(24f, 18f);
            cleanCaheGroup.addActor(clearIcon);

            NativeLabel clearLabel = new NativeLabel("清理缓存", labelFont, new Color(0x949494FF));
            clearLabel.setPosition(80f, 25f);
            cleanCaheGroup.addActor(clearLabel);

            TextureImage clearArrow = new TextureImage(atlas, "ic_arrow");
            // The arrow sits at a fixed x of 968 and is centred vertically in the 84-high row; the
            // same placement repeats on every tappable row.
            clearArrow.setPosition(968f, (cleanCaheGroup.getHeight() - clearArrow.getHeight()) / 2f);
            cleanCaheGroup.addActor(clearArrow);

            generalSettingsGroup.addActor(cleanCaheGroup);
            cleanCaheGroup.setName("Clean");
            // The shared listener dispatches on the name set just above, so each row's name must
            // match a branch in clickListener.
            cleanCaheGroup.addListener(clickListener);
            //endregion

            NinePatch dividerNp = new NinePatch(atlas.findRegion("list_line"), 1, 1, 1, 1);
            NinePatchDrawable dividerDrawable = new NinePatchDrawable(dividerNp);
            TextureImage generalSettingsDivider = new TextureImage(dividerDrawable);
            // 1000 - 106 = 894 wide, running from x 82 to 976 so it starts after the icon column;
            // y 83 puts it at the boundary with the row above, which starts at 84.
            generalSettingsDivider.setSize(generalSettingsGroup.getWidth() - 106f, 1);
            generalSettingsDivider.setPosition(82f, 83f);
            generalSettingsGroup.addActor(generalSettingsDivider);

            scrollGroup.addActor(generalSettingsGroup);
            //endregion

            //region 其他
            Group aboutGroup = new Group();
            aboutGroup.setSize(1000, 338);
            // Placed at y 128, so its top edge is 466, leaving a 24-pixel gap below the general
            // card at 490.
            aboutGroup.setPosition(0, 128);
            NinePatch aboutBgNp = new NinePatch(atlas.findRegion("bg_list_one"), 40, 40, 40, 40);
            NinePatchDrawable aboutBgDrawable = new NinePatchDrawable(aboutBgNp);
            TextureImage aboutBg = new TextureImage(aboutBgDrawable);
            aboutBg.setSize(aboutGroup.getWidth(), aboutGroup.getHeight());
            aboutGroup.addActor(aboutBg);

            //region 评论
            Group commentGroup = new PressableRow();
            commentGroup.setSize(aboutGroup.getWidth(), 84);
            TextureImage commentIcon = new TextureImage(atlas, "ic_comment@2x");
            commentIcon.setPosition(24f, 18f);
            commentGroup.addActor(commentIcon);
            NativeLabel commentLabel = new NativeLabel("评论", labelFont, new Color(0x949494FF));
            commentLabel.setPosition(80f, 25f);
            commentGroup.addActor(commentLabel);
            TextureImage commentArrow = new TextureImage(atlas, "ic_arrow");
            commentArrow.setPosition(968f, (commentGroup.getHeight() - commentArrow.getHeight()) / 2f);
            commentGroup.addActor(commentArrow);
            // The four rows stack from the top down at y 252, 168, 84 and 0, each 84 high, inside
            // the 338-high card.
            commentGroup.setPosition(0, 252);
            aboutGroup.addActor(commentGroup);
            commentGroup.setName("Comment");
            commentGroup.addListener(clickListener);
            //endregion

            //region 关于我们
            Group aboutUsGroup = new PressableRow();
            aboutUsGroup.setSize(aboutGroup.getWidth(), 84);
            TextureImage aboutUsIcon = new TextureImage(atlas, "ic_abut@2x");
            aboutUsIcon.setPosition(24f, 18f);
            aboutUsGroup.addActor(aboutUsIcon);
            NativeLabel aboutUsLabel = new NativeLabel("关于我们", labelFont, new Color(0x949494FF));
            aboutUsLabel.setPosition(80f, 25f);
            aboutUsGroup.addActor(aboutUsLabel);
            TextureImage aboutUsArrow = new TextureImage(atlas, "ic_arrow");
            aboutUsArrow.setPosition(968f, (aboutUsGroup.getHeight() - aboutUsArrow.getHeight()) / 2f);
            aboutUsGroup.addActor(aboutUsArrow);
            aboutUsGroup.setPosition(0, 168);
            aboutGroup.addActor(aboutUsGroup);
            aboutUsGroup.setName("AboutUs");
            aboutUsGroup.addListener(clickListener);
            //endregion

            //region 软件升级
            Group appUpdateGroup = new PressableRow();
            appUpdateGroup.setSize(aboutGroup.getWidth(), 84);
            TextureImage appUpdateIcon = new TextureImage(atlas, "ic_update@2x");
            appUpdateIcon.setPosition(24f, 18f);
            appUpdateGroup.addActor(appUpdateIcon);
            NativeLabel appUpdateLabel = new NativeLabel("软件更新", labelFont, new Color(0x949494FF));
            appUpdateLabel.setPosition(80f, 25f);
            appUpdateGroup.addActor(appUpdateLabel);
            TextureImage appUpdateArrow = new TextureImage(atlas, "ic_arrow");
            appUpdateArrow.setPosition(968f, (appUpdateGroup.getHeight() - appUpdateArrow.getHeight()) / 2f);
            appUpdateGroup.addActor(appUpdateArrow);
            appUpdateGroup.setPosition(0, 84);
            aboutGroup.addActor(appUpdateGroup);
            appUpdateGroup.setName("AppUpdate");
            appUpdateGroup.addListener(clickListener);
            //endregion

            //region 注销账号
            Group logoutGroup = new PressableRow();
            logoutGroup.setSize(aboutGroup.getWidth(), 84);
            TextureImage logoutIcon = new TextureImage(atlas, "ic_cancel@2x");
            logoutIcon.setPosition(24f, 18f);
            logoutGroup.addActor(logoutIcon);
            NativeLabel logoutLabel = new NativeLabel("注销帐号", labelFont, new Color(0x949494FF));
            logoutLabel.setPosition(80f, 25f);
            logoutGroup.addActor(logoutLabel);
            TextureImage logoutArrow = new TextureImage(atlas, "ic_arrow");
            logoutArrow.setPosition(968f, (logoutGroup.getHeight() - logoutArrow.getHeight()) / 2f);
            logoutGroup.addActor(logoutArrow);
            // No position is set, so this row keeps y 0 as the bottom row of the about card.
            aboutGroup.addActor(logoutGroup);
            logoutGroup.setName("Logout");
            logoutGroup.addListener(clickListener);
            //endregion

            NinePatch dividerNp1 = new NinePatch(atlas.findRegion("list_line"), 1, 1, 1, 1);
            NinePatchDrawable dividerDrawable1 = new NinePatchDrawable(dividerNp1);
            TextureImage appUpdateDivider = new TextureImage(dividerDrawable1);
            appUpdateDivider.setSize(aboutGroup.getWidth() - 106f, 1);
            appUpdateDivider.setPosition(82f, 83f);
            aboutGroup.addActor(appUpdateDivider);

            TextureImage aboutUsDivider = new TextureImage(dividerDrawable1);
            aboutUsDivider.setSize(aboutGroup.getWidth() - 106f, 1);
            aboutUsDivider.setPosition(82f, 168f);
            aboutGroup.addActor(aboutUsDivider);

            TextureImage commentDivider = new TextureImage(dividerDrawable1);
            commentDivider.setSize(aboutGroup.getWidth() - 106f, 1);
            commentDivider.setPosition(82f, 253f);
            aboutGroup.addActor(commentDivider);

            scrollGroup.addActor(aboutGroup);
            //endregion

            //region 退出帐号
            Group exitGroup = new Group();
            exitGroup.setSize(1000, 84);
            // y 20 leaves a margin under the last card, and its top at 104 leaves 24 pixels below
            // the about card.
            exitGroup.setY(20);
            NinePatch exitBgNp = new NinePatch(atlas.findRegion("bg_list_one"), 40, 40, 40, 40);
            NinePatchDrawable exitBgDrawable = new NinePatchDrawable(exitBgNp);
            TextureImage exitBg = new TextureImage(exitBgDrawable);
            exitBg.setSize(exitGroup.getWidth(), exitGroup.getHeight());
            exitGroup.addActor(exitBg);

            Group exitAccountGroup = new PressableRow();
            exitAccountGroup.setSize(exitGroup.getWidth(), 84);
            TextureImage exitIcon = new TextureImage(atlas, "ic_quit@2x");
            exitIcon.setPosition(24f, 18f);
            exitAccountGroup.addActor(exitIcon);
            NativeLabel exitLabel = new NativeLabel("退出帐号", labelFont, new Color(0x949494FF));
            exitLabel.setPosition(80f, 25f);
            exitAccountGroup.addActor(exitLabel);
            TextureImage exitArrow = new TextureImage(atlas, "ic_arrow");
            exitArrow.setPosition(968f, (exitAccountGroup.getHeight() - exitArrow.getHeight()) / 2f);
            exitAccountGroup.addActor(exitArrow);
            exitGroup.addActor(exitAccountGroup);

            scrollGroup.addActor(exitGroup);

            exitAccountGroup.setName("ExitAccount");
            exitAccountGroup.addListener(clickListener);
            //endregion

            ScrollPane scrollPane = new ScrollPane(scrollGroup);
            // Height runs from the bottom of the screen up to 44 pixels below the anchor y.
            scrollPane.setSize(1000, screenSize.y - 44f);
            if (stage instanceof BaseStage) {
                // On a BaseStage the top inset is also subtracted; e.g. anchor y 700 and inset 30
                // give a height of 700 - 44 - 30 = 626.
                scrollPane.setSize(1000, screenSize.y - 44f - ((BaseStage) stage).getTopInset());
            }
            // Horizontally centred, with y = anchor y - 44 - height, so the top edge stays at
            // anchor y - 44; in the example above y = 30, which equals the inset.
            scrollPane.setPosition((getWidth() - scrollPane.getWidth()) / 2f, screenSize.y - 44f - scrollPane.getHeight());
            addActor(scrollPane);

            NativeLabel titleLabel = new NativeLabel("设置", titleFont, new Color(0x585858FF));
            // Vertically centres the title in a 90-high band starting at screenSize.y.
            titleLabel.setPosition(screenSize.x + 130f, screenSize.y + (90f - titleLabel.getHeight()) / 2f);
            addActor(titleLabel);
        } else {
            // Detach path: only the background is released here; the other children remain in the
            // group.
            if (background != null) {
                background.dispose();
                background = null;
            }
        }
    }

    /**
     * Shared by every tappable row; it is initialised as an instance field, so it already exists
     * when setStage attaches it.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Dispatch depends on the actor the listener is attached to, meaning the row, not the
            // icon or label that was hit; a row without a name is ignored.
            if (event.getListenerActor() == null) return;
            if (event.getListenerActor().getName() == null) return;
            String name = event.getListenerActor().getName();
            if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                ((ParentCenterScreen) getStage()).playClickSound();
            }
            if ("Clean".equals(name)) {
                if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                    ((ParentCenterScreen) getStage()).showCleanCacheDialog();
                }
                trackSetting("清理缓存");
            } else if ("Comment".equals(name)) {
                trackSetting("评论");
                // Opens a market details URI built from the app's package name.
                Gdx.net.openURI(String.format("market://details?id=%s", Platform.get().getAppManager().getPackageName()));
            } else if ("AppUpdate".equals(name)) {
                trackSetting("软件更新");
                // The app-update row opens the stage's account page when the stage is a
                // ParentCenterScreen.
                if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                    ((ParentCenterScreen) getStage()).showAccountPage();
                }
            } else if ("AboutUs".equals(name)) {
                trackSetting("关于我们");
                // The return value is not used; the static NetAction.urlPrefix is read after this
                // call and the info page path is appended to it.
                NetAction.getUrlPrefix();
                //关于我们
                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, NetAction.urlPrefix + "myt_market/mytInfo/index.html");
            } else if ("Logout".equals(name)) {
                trackSetting("注销帐号");
                //注销帐号
                String url = Platform.get().getAppManager().isDebug()?"http://test.service.example:83/myhtml/change_app/component/cancellation.html":
                        "https://www.service.example/myhtml/change_app/component/cancellation.html";
                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, url);
            } else if ("ExitAccount".equals(name)) {
                // 退出登录
                trackSetting("退出登录");
                // Tracking runs before the check, so the tap is reported even when the stage
                // cannot show the exit dialog.
                if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                    ((ParentCenterScreen) getStage()).showExitAccountDialog();
                }
            }
        }
    };
}
