/*
 * A scene2d stage that shows one ElementItem and picks a content panel by its resource type: 1
 * shows an album detail view, 2 an album sidebar, and 3 a class panel. The constructor makes the
 * fonts and two observers. onEnter then builds the backgrounds, Spine animations, buttons and
 * content, and registers the observers with the database helper and NoticeHub; dispose removes
 * them again and releases the fonts and the asset group. A web message that arrives through
 * NoticeHub can switch currentElement to a matching item in elementItems, and this reruns the
 * background crossfade and rebuilds the content. Progress data is fetched on ClassCache.executor
 * and passed on to CategoryStore observers.
 */
package com.elrotro.mgarden.albumsidebar;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.by.classes.other.OtherClassScreen;
import com.elrotro.mgarden.album.classlist.AlbumClassPanel;
import com.elrotro.mgarden.album.classlist.AlbumClassPanel.ClassPanelTextures;
import com.elrotro.mgarden.album.classlist.AlbumDetailView;
import com.elrotro.mgarden.album.classlist.CategoryStore;
import com.elrotro.mgarden.album.classlist.AlbumView.Style;
import com.elrotro.mgarden.album.classlist.SleepTimerDialog;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.password.PasswordDialog;
import com.elrotro.mgarden.data.CategoryTitleInfo;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.ad.NoticeHub;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

/**
 * 内容舞台，根据当前元素的资源类型显示对应的内容面板
 * 支持通过网页消息切换到匹配的元素
 */
public class ElementDetailScreen extends BaseStage {
    private CategoryTitleInfo categoryTitleInfo;
    private Group spineContainer;

    /**
     * The bottom background layer; during a crossfade it keeps the previous image while
     * backgroundA fades in over it.
     */
    private TextureImage backgroundB;
    private HorizontalGroup topRightButtons;
    /**
     * Every font made in the constructor is added here, so dispose can release each one.
     */
    private Array<NativeFont> fonts = new Array<NativeFont>();
    private TintOnTouchImage backButton;
    private Group contentGroup;
    private NativeFont boldLargeFont;
    private NativeFont boldLargeFontAlt;
    private NativeFont boldMediumFont;
    private NativeFont mediumFont;
    private NativeFont smallFont;
    private NativeFont smallerFont;
    private NativeFont tinyFont;
    private NativeFont microFont;
    private NativeFont microFontAlt;
    /**
     * The top background layer; it is added after backgroundB and so is drawn above it, which is
     * why fading it in shows the new image over the old one.
     */
    private TextureImage backgroundA;
    /**
     * Added to the scene only when the first element's resType is not 1, but updateBackground
     * still drives its animation tracks for every type.
     */
    private SpineGroup bottomSpine;
    private Observer classObserver;
    private Object placeholder;
    private final Observer progressObserver;
    /**
     * The items that web messages are matched against; it may be null, in which case no switching
     * happens.
     */
    private final List<ElementItem> elementItems;
    private ElementItem currentElement;
    /**
     * Chooses which of the goBack paths is taken when leaving this stage.
     */
    private final boolean returnToHome;
    /**
     * Indexed by resType - 1 modulo 3, so resType 1 and 2 play "jingping", 3 plays "erge", and 4
     * wraps back to "jingping".
     */
    private static String[] animNames = new String[]{"jingping", "jingping", "erge"};

    /**
     * Every font field is still null when this runs, so all nine fonts are created. They differ
     * only in bold, size 28/24/22/20/18/16, and all are white.
     */
    public ElementDetailScreen(List<ElementItem> items, ElementItem currentElement, boolean returnToHome) {
        if (this.boldLargeFont == null) {
            this.boldLargeFont = new NativeFont();
            this.boldLargeFont.setBold(true);
            this.boldLargeFont.setSize(28);
            this.boldLargeFont.setTextColor(Color.WHITE);
            this.fonts.add(this.boldLargeFont);
        }
        if (this.boldLargeFontAlt == null) {
            this.boldLargeFontAlt = new NativeFont();
            this.boldLargeFontAlt.setBold(true);
            this.boldLargeFontAlt.setSize(28);
            this.boldLargeFontAlt.setTextColor(Color.WHITE);
            this.fonts.add(this.boldLargeFontAlt);
        }
        if (this.boldMediumFont == null) {
            this.boldMediumFont = new NativeFont();
            this.boldMediumFont.setBold(true);
            this.boldMediumFont.setSize(24);
            this.boldMediumFont.setTextColor(Color.WHITE);
            this.fonts.add(this.boldMediumFont);
        }
        if (this.mediumFont == null) {
            this.mediumFont = new NativeFont();
            this.mediumFont.setSize(24);
            this.mediumFont.setTextColor(Color.WHITE);
            this.fonts.add(this.mediumFont);
        }
        if (this.smallFont == null) {
            this.smallFont = new NativeFont();
            this.smallFont.setSize(22);
            this.smallFont.setTextColor(Color.WHITE);
            this.fonts.add(this.smallFont);
        }
        if (this.smallerFont == null) {
            this.smallerFont = new NativeFont();
            this.smallerFont.setSize(20);
            this.smallerFont.setTextColor(Color.WHITE);
            this.fonts.add(this.smallerFont);
        }
        if (this.tinyFont == null) {
            this.tinyFont = new NativeFont();
            this.tinyFont.setSize(18);
            this.tinyFont.setTextColor(Color.WHITE);
            this.fonts.add(this.tinyFont);
        }
        if (this.microFont == null) {
            this.microFont = new NativeFont();
            this.microFont.setSize(16);
            this.microFont.setTextColor(Color.WHITE);
            this.fonts.add(this.microFont);
        }
        if (this.microFontAlt == null) {
            this.microFontAlt = new NativeFont();
            this.microFontAlt.setSize(16);
            this.microFontAlt.setTextColor(Color.WHITE);
            this.fonts.add(this.microFontAlt);
        }

        // Reacts only to the "update_class" argument from the database helper and refetches
        // progress; other arguments are ignored.
        this.classObserver = new Observer() {
            @Override
            public void update(java.util.Observable observable, Object arg) {
                if ("update_class".equals(arg)) {
                    ElementDetailScreen.this.refreshProgress();
                }
            }
        };

        // The update is not handled inline. It is passed through NetAction.postRunnable, and only
        // String arguments reach handleWebMessage; the return value is dropped.
        this.progressObserver = new Observer() {
            @Override
            public void update(java.util.Observable observable, final Object arg) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (arg instanceof String) {
                            String message = (String) arg;
                            ElementDetailScreen.this.handleWebMessage(message);
                        }
                    }
                });
            }
        };
        // Loads the R.classes.other asset group; every getAsset call in onEnter and buildContent
        // depends on it, and dispose unloads it.
        AssetLoader.getInstance().loadAssets(R.classes.other.class);
        this.elementItems = items;
        this.currentElement = currentElement;
        this.returnToHome = returnToHome;
    }

    /**
     * Depends on the "click" key that onEnter registers, so it has no sound to play before
     * onEnter.
     */
    public void playClickSound() {
        this.soundManager.playSound("click");
    }

    @Override
    public void onEnter() {
        // The back button plays this sound through the "click" key, while the top-right buttons
        // pass the file path directly.
        this.soundManager.loadSound("click", "music/voice/sfx_button_in.mp3");
        // Both layers start with the same texture, so the first crossfade in updateBackground
        // begins from this image.
        this.backgroundB = new TextureImage("classes/other/imgs/rgb888_background_01.png");
        this.backgroundB.setPosition(this.getWidth() / 2, this.getHeight() / 2, Align.center);
        this.addActor(this.backgroundB);
        this.backgroundA = new TextureImage("classes/other/imgs/rgb888_background_01.png");
        this.backgroundA.setPosition(this.getWidth() / 2, this.getHeight() / 2, Align.center);
        this.addActor(this.backgroundA);
        // This is added before contentGroup, so the Spine animations are drawn beneath the panels.
        this.spineContainer = new Group();
        this.spineContainer.setSize(this.getWidth(), this.getHeight());
        this.addActor(this.spineContainer);
        this.contentGroup = new Group();
        // The content area is sized from the stage's inset values and then centered on the stage.
        this.contentGroup.setSize(this.getAvailableWidth() - getLeftInset(), this.getBottomInset() - this.getTopInset());
        this.contentGroup.setPosition(this.getWidth() / 2, this.getHeight() / 2, Align.center);
        this.addActor(this.contentGroup);
        TextureAtlas loadingAtlas = (TextureAtlas) AssetLoader.getInstance().getAsset("classes/other/imgs/loading.atlas");
        this.backButton = new TintOnTouchImage(loadingAtlas.findRegion("ic_back"));
        this.backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ElementDetailScreen.this.soundManager.playSound("click");
                ElementDetailScreen.this.goBack();
            }
        });
        this.addActor(this.backButton);
        // The back button sits 80 units right of the left inset, with its top edge 20 units below
        // the getBottomInset() value, which this stage uses as its top bound.
        this.backButton.setPosition(getLeftInset() + 80.0F, this.getBottomInset() - this.backButton.getHeight() - 20.0F);
        SpineGroup closeAnimGroup = new SpineGroup((SkeletonData) AssetLoader.getInstance().getAsset("classes/other/anims/v3_6_52_1/yun.json"));
        this.bottomSpine = new SpineGroup((SkeletonData) AssetLoader.getInstance().getAsset("classes/other/anims/v3_6_52_1/BGdongxiao1.json"));
        this.bottomSpine.setPosition((this.getWidth() - this.bottomSpine.getWidth()) / 2.0F, 0.0F);
        // The cloud animation is centered horizontally and placed 50 units below the top of the
        // bottom Spine, so the two overlap.
        closeAnimGroup.setPosition((this.getWidth() - closeAnimGroup.getWidth()) / 2.0F, this.bottomSpine.getHeight() - 50.0F);
        closeAnimGroup.playAnim("idle", true);
        if (this.currentElement.getResType() != 1) {
            this.spineContainer.addActor(this.bottomSpine);
        }
        this.spineContainer.addActor(closeAnimGroup);
        // Track 0 loops "idle", while updateBackground plays a one-shot clip on track 1 over it.
        this.bottomSpine.getSpine().getState().setAnimation(0, "idle", true);
        // The order here matters: updateBackground needs both backgrounds and bottomSpine to
        // exist, and buildContent needs contentGroup.
        this.updateBackground(this.currentElement.getResType());
        this.buildTopButtons();
        this.buildContent();
        // The observers are registered after the content exists, so a progress or page
        // notification always finds panels to update.
        SqljetDatabaseOpenHelper.getInstance().addObserver(this.classObserver);
        this.refreshProgress();
        NoticeHub.instance.addObserver(this.progressObserver);
    }

    /**
     * Builds the store, activity and settings buttons from left to right in a HorizontalGroup at
     * the top right. Each one pauses the player, plays the button sound and then opens its target.
     */
    private void buildTopButtons() {
        this.topRightButtons = new HorizontalGroup();
        TintOnTouchImage diamondButton = new TintOnTouchImage("main/imgs2/ic_store.png");
        this.topRightButtons.addActor(diamondButton);
        diamondButton.setOrigin(Align.center);
        // The store button pulses forever, growing to 1.05 and shrinking to 0.95, each step taking
        // one second around its center.
        diamondButton.addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.parallel(Actions.sequence(
                        Actions.scaleTo(1.05F, 1.05F, 1.0F), Actions.scaleTo(0.95F, 0.95F, 1.0F)))));
        TintOnTouchImage activityButton = new TintOnTouchImage("main/imgs2/ic_act.png");
        this.topRightButtons.addActor(activityButton);
        TintOnTouchImage settingsButton = new TintOnTouchImage("main/imgs2/ic_set.png");
        this.topRightButtons.addActor(settingsButton);
        // The width is the sum of the three button widths plus 30, and the height is the tallest
        // button.
        this.topRightButtons.setSize(activityButton.getWidth() + diamondButton.getWidth() + settingsButton.getWidth() + 30.0F,
                Math.max(Math.max(activityButton.getHeight(), diamondButton.getHeight()), settingsButton.getHeight()));
        // The right edge is 18 units in from the available width, and the top is 18 units below
        // the getBottomInset() value.
        this.topRightButtons.setPosition(this.getAvailableWidth() - this.topRightButtons.getWidth() - 18.0F,
                this.getBottomInset() - this.topRightButtons.getHeight() - 18.0F);
        this.topRightButtons.space(10.0F);
        this.topRightButtons.setOrigin(Align.topRight);
        this.addActor(this.topRightButtons);
        this.topRightButtons.setOrigin(Align.topRight);
        // Scaling about the top-right origin keeps that corner fixed, so the 1.15 enlargement
        // grows left and down.
        this.topRightButtons.setScale(1.15F);

        activityButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().getPlayerManager().pause();
                ElementDetailScreen.this.soundManager.playSound("music/voice/sfx_button_in.mp3");
                ElementDetailScreen.this.openActivityCenter();
            }
        });
        diamondButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().getPlayerManager().pause();
                ElementDetailScreen.this.soundManager.playSound("music/voice/sfx_button_in.mp3");
                ElementDetailScreen.this.openCourseCenter();
            }
        });
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().getPlayerManager().pause();
                ElementDetailScreen.this.soundManager.playSound("music/voice/sfx_button_in.mp3");
                ElementDetailScreen.this.openSettings();
            }
        });
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
    }

    /**
     * Crossfades to the background for resType and starts a matching one-shot clip. It clears
     * running actions first, so a switch made during a fade starts cleanly.
     */
    private void updateBackground(int resType) {
        this.backgroundA.clearActions();
        this.backgroundB.clearActions();
        this.backgroundA.setVisible(true);
        this.backgroundB.setVisible(true);
        // backgroundB takes backgroundA's current image, so the old picture stays visible while A
        // is hidden and given its new texture.
        this.backgroundB.setDrawable(this.backgroundA.getDrawable());
        this.backgroundA.addAction(Actions.fadeOut(0.0F));
        // 资源类型 1 用第 6 张背景，类型 3 用第 2 张，其余用第 1 张
        this.backgroundA.setTextureAsset("classes/other/imgs/rgb888_background_0" + (resType == 1 ? 6 : (resType == 2 ? 1 : (resType == 3 ? 2 : 1))) + ".png");
        this.backgroundA.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.fadeIn(1.5F)));
        // resType values of 0 or less use index 0. For example, resType 3 gives (3 - 1) % 3 = 2,
        // which is "erge", played once on track 1.
        this.bottomSpine.getSpine().getState().setAnimation(1, animNames[(resType > 0 ? resType - 1 : 0) % animNames.length], false);
    }

    /**
     * Adds exactly one panel for resType 1, 2 or 3; any other value leaves contentGroup empty.
     * Callers that switch elements must clear contentGroup first, or panels pile up.
     */
    private void buildContent() {
        if (this.currentElement.getResType() == 1) {
            // The album detail view gets the full stage size, while the other two panels get
            // contentGroup's size.
            AlbumDetailView detailView = new AlbumDetailView(this.currentElement, this.boldLargeFont, this.mediumFont, this.smallFont, this.smallerFont,
                    this.getWidth(), this.getHeight(), createSidebarStyle(), false);
            this.contentGroup.addActor(detailView);
        } else if (this.currentElement.getResType() == 2) {
            AlbumSidebar sidebar = new AlbumSidebar(this.currentElement.getId(),
                    this.mediumFont, this.smallFont, this.smallerFont,
                    this.contentGroup.getWidth(), this.contentGroup.getHeight());
            this.contentGroup.addActor(sidebar);
        } else if (this.currentElement.getResType() == 3) {
            TextureAtlas sidebarAtlas = (TextureAtlas) AssetLoader.getInstance().getAsset("classes/other/imgs/sidebar.atlas");
            Style avPanelStyle = new Style(sidebarAtlas.findRegion("music_sidebar_sel_bg"), sidebarAtlas.findRegion("music_sidebar_unsel_bg"),
                    new TextureRegion((Texture) AssetLoader.getInstance().getAsset("classes/other/imgs/music_sidebar_sel_bg03.png")),
                    new TextureRegion((Texture) AssetLoader.getInstance().getAsset("classes/other/imgs/music_sidebar_unsel_bg03.png")));
            // Item labels, selected and unselected, share one packed RGBA color; only the selected
            // header color is set to white.
            avPanelStyle.selectedItemColor = new Color(-5666049);
            avPanelStyle.unselectedItemColor = new Color(-5666049);
            avPanelStyle.selectedColor = Color.WHITE;
            avPanelStyle.unselectedColor = new Color(-5666049);
            avPanelStyle.highlighted = true;
            ClassPanelTextures textures = new ClassPanelTextures(sidebarAtlas.findRegion("music_sidebar_bg01"),
                    sidebarAtlas.findRegion("music_sidebar_bg02"), sidebarAtlas.findRegion("music_sidebar_btn_pack"),
                    sidebarAtlas.findRegion("music_sidebar_btn_unfold"), avPanelStyle);
            AlbumClassPanel classPanel = new AlbumClassPanel(this.currentElement.getId(), this.mediumFont, this.smallFont,
                    this.smallerFont, this.tinyFont, this.microFontAlt,
                    this.contentGroup.getWidth(), this.contentGroup.getHeight(), textures);
            this.contentGroup.addActor(classPanel);
        }
    }

    /**
     * Builds the item style for the resType 1 detail view: sidebar backgrounds from the atlas,
     * standalone selected and unselected textures, and yellow pack and unfold buttons.
     */
    private AlbumDetailView.ItemStyle createSidebarStyle() {
        TextureAtlas sidebarAtlas = (TextureAtlas) AssetLoader.getInstance().getAsset("classes/other/imgs/sidebar.atlas");
        Style avPanelStyle = new Style(new TextureRegion((Texture) AssetLoader.getInstance().getAsset("classes/other/imgs/sidebar_sel_bg3.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().getAsset("classes/other/imgs/sidebar_unsel_bg3.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().getAsset("classes/other/imgs/music_sidebar_sel_bg03.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().getAsset("classes/other/imgs/music_sidebar_unsel_bg03.png")));
        avPanelStyle.selectedItemColor = new Color(-88931073);
        avPanelStyle.unselectedItemColor = new Color(-88931073);
        avPanelStyle.unselectedColor = new Color(-88931073);
        return new AlbumDetailView.ItemStyle(sidebarAtlas.findRegion("music_sidebar_bg01"), sidebarAtlas.findRegion("music_sidebar_bg02"),
                new TextureRegion((Texture) AssetLoader.getInstance().getAsset("classes/other/imgs/yellow_sidebar_btn_pack.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().getAsset("classes/other/imgs/yellow_sidebar_btn_unfold.png")), avPanelStyle);
    }

    /**
     * Switches to the parent center and records this stage in tutorialStage. The fade has no
     * completion callback, so this stage is not disposed here.
     */
    void openSettings() {
        LoginGame.getInstance().sharedResources.setStage(LoginGame.getInstance().cachedStage = new ParentCenterScreen());
        LoginGame.getInstance().tutorialStage = this;
        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, (Runnable) null);
    }

    /**
     * Reports the action, opens the native course center with source "1", and pauses this stage
     * while it is away.
     */
    void openCourseCenter() {
        ActionReporter.reportAction(ActionReporter.ACTION_1 + "");
        String from = "1";
        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, from);
        this.setPaused(true);
    }

    void openActivityCenter() {
        Platform.get().getAppManager().gotoActivityCenter(Gdx.app);
        this.setPaused(true);
    }

    /**
     * The host depends on the debug flag. A null position becomes "jtjy" and a null forwardPage
     * becomes "". For example, (null, "home") gives
     * .../recommend.html?stayPosition=jtjy&BackwardPage=home.
     */
    public void openCourseCenterPage(String position, String forwardPage) {
        String host = Platform.get().getAppManager().isDebug() ? "http://test.coursesite.example:83" : "https://www.coursesite.example";
        String positionId = position == null ? "jtjy" : position;
        String forward = forwardPage == null ? "" : forwardPage;
        String url = String.format("%s/myhtml/change_app/CourseCenter/html/recommend.html?stayPosition=%s&BackwardPage=%s", host, positionId, forward);
        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, url);
        this.setPaused(true);
    }

    /**
     * The album id goes into the stayPosition parameter of the buy page, and a null album becomes
     * "".
     */
    public void openBuyAlbum(String album, String forwardPage) {
        String host = Platform.get().getAppManager().isDebug() ? "http://test.coursesite.example:83" : "https://www.coursesite.example";
        String albumId = album == null ? "" : album;
        String forward = forwardPage == null ? "" : forwardPage;
        String url = String.format("%s/myhtml/change_app/CourseCenter/html/buyAlbum.html?stayPosition=%s&BackwardPage=%s", host, albumId, forward);
        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, url);
        this.setPaused(true);
    }

    /**
     * Runs onUnlocked at once if the password keyboard setting is false or the password status is
     * not 1. Otherwise it shows a PasswordDialog that runs onUnlocked later. With no stored
     * settings, both defaults lead to the dialog.
     */
    private void requireParentPassword(Runnable onUnlocked) {
        if (!PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_pwd_keyboard_enable", true) || 1 != PreferenceStore.getSettingsPreferences().getInteger("PARENT_PASSWORD_STATUS", 1)) {
            onUnlocked.run();
        } else {
            Window.WindowStyle windowStyle = new Window.WindowStyle();
            windowStyle.titleFont = new NativeFont();
            PasswordDialog passwordDialog = new PasswordDialog("", windowStyle, onUnlocked);
            passwordDialog.show(this);
        }
    }

    /**
     * The user id is checked on the caller's thread and again on the executor, because login state
     * may change before the task runs. The fetched class and chapter progress map is handed to
     * CategoryStore's observers.
     */
    private void refreshProgress() {
        if (UserInfo.get() != null && UserInfo.get().getUid() != null) {
            ClassCache.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (UserInfo.get() != null && UserInfo.get().getUid() != null && Platform.get() != null && Platform.get().getAppManager() != null) {
                        Map<String, List<Map<String, String>>> progress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                        CategoryStore.getInstance().notifyObservers(progress);
                    }
                }
            });
        }
    }

    /**
     * There are three exits. If returnToHome is set and no overlay stage is cached, it builds one
     * for the app's package name and caches it. If one is cached, it fades straight to it.
     * Otherwise it opens a new OtherClassScreen. Each path disposes this stage only after its fade
     * finishes.
     */
    public void goBack() {
        if (this.returnToHome) {
            if (LoginGame.getInstance().overlayStage == null) {
                LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                LoginGame.getInstance().sharedResources.setStage(LoginGame.getInstance().overlayStage);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        ElementDetailScreen.this.dispose();
                        LoginGame.getInstance().tutorialStage = null;
                    }
                });
            } else {
                Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                    @Override
                    public void run() {
                        ElementDetailScreen.this.dispose();
                        LoginGame.getInstance().tutorialStage = null;
                    }
                });
            }
        } else {
            LoginGame.getInstance().sharedResources.setStage(new OtherClassScreen());
            Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                @Override
                public void run() {
                    ElementDetailScreen.this.dispose();
                }
            });
        }

    }

    /**
     * Adds a SleepTimerDialog on top of the current actors, using the bold 28 and regular 24
     * fonts.
     */
    public void showTitle() {
        SleepTimerDialog dialog = new SleepTimerDialog(this.boldLargeFont, this.mediumFont);
        this.addActor(dialog);
    }

    /**
     * Undoes the constructor and onEnter setup. Each font's dispose error is swallowed, so one
     * failure does not skip the remaining fonts or the NoticeHub observer removal.
     */
    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().unloadAssets(R.classes.other.class);
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(this.classObserver);
        Iterator fontIterator = this.fonts.iterator();
        while (fontIterator.hasNext()) {
            NativeFont font = (NativeFont) fontIterator.next();

            try {
                font.dispose();
            } catch (Exception ignored) {
            }
        }
        NoticeHub.instance.deleteObserver(this.progressObserver);
    }

    @Override
    public void handleBackPress() {
        // Sends the system back action through the back button's listener, so it plays the same
        // click sound and runs the same goBack logic.
        ClickUtils.fireClicks(this.backButton);
    }

    /**
     * 处理网页发来的消息，根据 URL 决定切换到哪个分组
     */
    public boolean handleWebMessage(String url) {
        // Only the end of the URL is checked. For example, "...?page=yuerQZ" selects the QZ group;
        // the XG and QZ matches switch content but still return false, and only the HB suffix
        // returns true.
        if(url.endsWith("page=yuerXG")){
            this.showLabelForPage(ClassType.XG);
        }
        if(url.endsWith("page=yuerQZ")){
            this.showLabelForPage(ClassType.QZ);
        }
        if(url.endsWith("page=yuerHB")){
            this.showLabelForPage(ClassType.HB);
            return true;
        }
        return false;
    }

    /**
     * Each page type is matched by its enum name inside an image URL, or by a name keyword; other
     * types do nothing.
     */
    public void showLabelForPage(ClassType page) {
        switch (page) {
            case XG:
                selectMatchingElement(page.name(), "习惯");
                break;
            case QZ:
                selectMatchingElement(page.name(),"亲子");
                break;
            case HB:
                selectMatchingElement(page.name(),"绘本");
                break;
                default:
                    break;
        }
    }

    /**
     * Scans every item. Each item whose image URL contains imgUrl or whose name contains name
     * clears the content and rebuilds it, so when several items match, the last one stays on
     * screen.
     */
    private void selectMatchingElement(String imgUrl, String name) {
        if (this.elementItems != null && this.elementItems.size() > 0) {
            for(int i = 0; i < this.elementItems.size(); ++i) {
                ElementItem potentialMatch = this.elementItems.get(i);
                if (potentialMatch != null) {
                    if ((potentialMatch.getImgUrl() != null && potentialMatch.getImgUrl().contains(imgUrl))||potentialMatch.getName().contains(name)) {
                        this.contentGroup.clearChildren();
                        this.currentElement = potentialMatch;
                        this.updateBackground(potentialMatch.getResType());
                        this.buildContent();
                    }
                }
            }

        }
    }

}
