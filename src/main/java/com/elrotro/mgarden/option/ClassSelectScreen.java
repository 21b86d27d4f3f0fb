/*
 * Builds a level-browsing screen on top of LevelScene: a cloud backdrop, an option page that jumps
 * the pager to a typed level, a page indicator, a hidden switch button with a confirm dialog, and
 * a flying plane that expands into a menu of three icons. The static preload must run before the
 * screen is built, because onEnter and initPages fetch assets from AssetLoader by path. The
 * plane's current animation doubles as shared menu state: "idle2" means open, and touchDown,
 * handleBackPress and the icon clicks close the menu by invoking its ClickListener directly with a
 * null event. Leaving through the switch dialog or an icon fades to a newly pushed screen, then
 * sets switchedOut and disposes, which changes what dispose releases.
 */
package com.elrotro.mgarden.option;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.PageIndicator;
import com.elrotro.mgarden.dialog.ScrollingBanner;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.by.if_.lesson.SwitchDialog;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.MCbean;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class ClassSelectScreen extends LevelScene implements Observer {
    private PageIndicator centerGroup;
    private SpineGroup switchButton;
    private SpineGroup switchMenu;
    /**
     * Full size of the plane actor while its menu is open, read from the plane's own size in
     * onEnter.
     */
    private Vector2 menuSize = new Vector2();
    /**
     * Size of the plane while its menu is closed: menuSize with its height cut by 280. touchDown
     * hit-tests against the plane's current size, so this sets the area outside which a touch
     * closes the menu.
     */
    private Vector2 collapsedSize = new Vector2();
    private boolean switchedOut; // left for the other level screen, which keeps the shared assets
    /**
     * The three menu icons in creation order (icon1, icon2, icon3); the index decides the idle
     * animation and which screen a click opens.
     */
    private Array<SpineGroup> levelIcons = new Array<SpineGroup>(3);

    /**
     * Queues assets for this screen; each guide voice is queued only while its guide flag in the
     * settings preferences is still false.
     */
    public static void preload() {
        /* load the guide voices only if those guides have not been shown yet */
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.CLASS_GUIDE_SHOWN)) {
            AssetLoader.getInstance().load("music/voice/lvo_guide_class.mp3");
        }
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.SWITCH_RZ_GUIDE_SHOWN)) {
            AssetLoader.getInstance().load("music/voice/svo_switch_rz.mp3");
        }
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.BACK_GUIDE_SHOWN)) {
            AssetLoader.getInstance().load("music/voice/lvo_guide_back.mp3");
        }

        AssetLoader.getInstance().load("music/mz/svo_ch1.mp3");
        AssetLoader.getInstance().load("music/mz/svo_ch2_4.mp3");
        AssetLoader.getInstance().load("music/mz/svo_ch3_5.mp3");
        AssetLoader.getInstance().load("music/mz/svo_ch6.mp3");
        AssetLoader.getInstance().load("music/voice/svo_switch_rz.mp3");
        AssetLoader.getInstance().load("classes/chinese/imgs/sinology.atlas");
        AssetLoader.getInstance().load("classes/pinyin/imgs/bg_cloud.png");//background
        AssetLoader.getInstance().loadGroup(R.classes.mz.class);
        AssetLoader.getInstance().loadGroup(R.classes.common.imgs.class);
        AssetLoader.getInstance().load("classes/common/anims/gou.json");
    }

    public ClassSelectScreen() {
        // Passes the class type that the inherited classType field and the OptionPage and
        // ChapterScene constructors later receive.
        super(ClassCache.ClassType.LZ);
    }

    @Override
    protected void initPages() {
        super.initPages();
        /* 背景图片 */
        TextureImage background = new TextureImage("classes/mz/imgs/lan.png");
        // The background goes in before the cloud banner, so the cloud draws above it.
        addActor(background);
        Actor bgCloud = new ScrollingBanner(new Texture("classes/pinyin/imgs/bg_cloud.png"));
        addActor(bgCloud);
        // Raises the banner by 20 units from wherever ScrollingBanner placed it.
        bgCloud.setPosition(bgCloud.getX(), bgCloud.getY() + 20);
        createPlanActor();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The sinology atlas is kept when switchedOut is true, i.e. when the screen was left
        // through a fade transition rather than the back button.
        AssetLoader.getInstance().unloadGroup(R.music.mz.class);
        AssetLoader.getInstance().unloadGroup(R.classes.mz.class);
        AssetLoader.getInstance().unload("music/voice/svo_switch_rz.mp3");
        if (!switchedOut) {
            // dispose only if not switched out
            AssetLoader.getInstance().unload("classes/chinese/imgs/sinology.atlas");
        }
        AssetLoader.getInstance().unload("classes/pinyin/imgs/bg_cloud.png");
        // After switching out, a skeleton asset is queued for loading.
        if (switchedOut) {
            AssetLoader.getInstance().load("classes/mz/anims/v3_6_52_1/bioatizi.skel");
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The option page is stored in the inherited levelListener field and later brought to the
        // front so it draws over the plane and icons.
        levelListener = new OptionPage((TextureAtlas) AssetLoader.getInstance().get("classes/chineseCommon/imgs/options.atlas"), classType);
        levelListener.setName("l00lz");
        levelListener.setPosition(getLeftInset() + 261, getTopInset() + 11);
        levelListener.setCallback(new ModuleHost.TextCallback() {
            @Override
            public void onText(String text) {
                try {
                    trackModuleClick("LevelEntrance", "ClassSelect");
                    if (categoryInfo != null && categoryInfo instanceof PagedScroller) {
                        // Reads the last three characters as a number; a non-numeric suffix throws
                        // NumberFormatException, which is swallowed so the pager stays put.
                        // Example: "l00lz053" gives 53, page 1, goToPage(0), the first page,
                        // matching createLevelActor's naming.
                        int localidx = Integer.parseInt(text.substring(text.length() - 3));
                        int page = localidx - 52;
                        ((PagedScroller) categoryInfo).goToPage(page - 1);
                    }
                } catch (NumberFormatException e) {
                }
            }
        });
        addActor(levelListener);
        levelListener.setProgress(0);

        SpineGroup switchButtonGroup = new SpineGroup((SkeletonData) AssetLoader.getInstance().get(
                "classes/chineseCommon/anims/v3_6_52_1/qiehuan.json"));
        switchButtonGroup.playAnim("idle2", true);
        switchButtonGroup.setName("switchButton");
        addActor(switchButtonGroup);
        // Places the switch button just left of the option page, with a 20-unit gap.
        switchButtonGroup.setPosition(levelListener.getX() - switchButtonGroup.getWidth() - 20, getTopInset());
        switchButtonGroup.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Disabled until the dialog resolves so repeated taps cannot stack dialogs; the
                // dialog's second runnable and the confirm path both re-enable it.
                switchButtonGroup.setTouchable(Touchable.disabled);
                addActor(new SwitchDialog(new Runnable() {
                    @Override
                    public void run() {
                        // On confirm, the "change2" animation plays once and only then does the
                        // next screen get pushed and faded in.
                        switchButtonGroup.playAnim("change2", false, new Runnable() {
                            @Override
                            public void run() {
                                ClassSelectScene.preload();
                                LoginGame.getInstance().sharedResources.push(new ClassSelectScene());
                                Transitions.fadeTransition(
                                        ClassSelectScreen.this,
                                        LoginGame.getInstance().sharedResources, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Set before dispose so dispose keeps the shared
                                                // atlas.
                                                switchedOut = true;
                                                dispose();
                                            }
                                        });
                                switchButtonGroup.setTouchable(Touchable.enabled);
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        switchButtonGroup.setTouchable(Touchable.enabled);
                    }
                }));
            }

        });
        switchButton = switchButtonGroup;
        addBackButton((TextureAtlas) AssetLoader.getInstance().get("classes/chinese/imgs/sinology.atlas"), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
        // The first argument is 52, the value startLoading returns.
        centerGroup = new PageIndicator(startLoading(), 0, 8, 2);
        addActor(centerGroup);
        centerGroup.setPosition((getWidth() - centerGroup.getWidth()) / 2,
                getTopInset());
        setupTopBar();
        // The button is built and wired but hidden; act only fires it while it is visible.
        switchButton.setVisible(false);
        final SpineGroup planeGroup = new SpineGroup((SkeletonData) AssetLoader.getInstance().get(
                "classes/chineseCommon/anims/v3_6_52_1/feiji.json"));
        final Bone bone = planeGroup.getSpine().getSkeleton().findBone("f8");
        final Vector2 pos = new Vector2(bone.getX(), bone.getY());
        planeGroup.getSpine().localToAscendantCoordinates(getRoot(), pos);
        // Positions the plane so its "f8" bone, converted to root coordinates, lands at a fixed
        // offset from the option page's position (same left inset plus 261 and top inset plus 11).
        planeGroup.setPosition(getLeftInset() + 261 - pos.x - 81 - 30, 11 - pos.y + 62 + getTopInset());
        addActor(planeGroup);
        planeGroup.playAnim("fly", true);
        planeGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("LevelEntrance", "LevelSelect");
                // All input is blocked while the open or close animation runs; each completion
                // callback re-enables it.
                getRoot().setTouchable(Touchable.disabled);
                // "idle2" means the menu is open, so this branch closes it: icons play "in" and
                // hide, then the plane returns to "fly" at the collapsed size.
                if ("idle2".equals(planeGroup.getSpine().currentAnim())) {
                    // 飞机飞回去前把icon收回去
                    for (final SpineGroup group : levelIcons) {
                        group.playAnim("in", false, new Runnable() {
                            @Override
                            public void run() {
                                group.setVisible(false);
                            }
                        });
                    }
                    planeGroup.playAnim("click2", false, new Runnable() {
                        @Override
                        public void run() {
                            getRoot().setTouchable(Touchable.enabled);
                            planeGroup.playAnim("fly", true);
                            levelListener.toFront();
                            planeGroup.setSize(collapsedSize.x, collapsedSize.y);
                        }
                    });
                } else {
                    // 在点飞机后把飞机放到最前面
                    planeGroup.toFront();
                    Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_kecheng.mp3");
                    // The sound is played only when the asset is loaded.
                    if (sound != null) {
                        sound.play();
                    }
                    for (final SpineGroup group : levelIcons) {
                        group.toFront();
                        group.setVisible(true);
                        group.playAnim("out", false, new Runnable() {
                            @Override
                            public void run() {
                                int idx = levelIcons.indexOf(group, true);
                                // Only the middle icon (index 1) loops "idle2"; the others loop
                                // "idle".
                                group.playAnim(1 == idx ? "idle2" : "idle", true);
                            }
                        });
                    }
                    // 点飞机变大，循环飞
                    planeGroup.playAnim("click", false, new Runnable() {
                        @Override
                        public void run() {
                            getRoot().setTouchable(Touchable.enabled);
                            planeGroup.playAnim("idle2", true);
                            // Growing to menuSize enlarges the area that counts as inside the open
                            // menu for touchDown.
                            planeGroup.setSize(menuSize.x, menuSize.y);
                        }
                    });
                }
            }

        });
        switchMenu = planeGroup;
        switchMenu.setName("switchMenu");
        menuSize.x = switchMenu.getWidth();
        menuSize.y = switchMenu.getHeight();
        collapsedSize.x = menuSize.x;
        // Example: a 300×500 plane collapses to 300×220.
        collapsedSize.y = menuSize.y - 280;
        planeGroup.setSize(collapsedSize.x, collapsedSize.y);
        // get abs pos of switch menu
        pos.setZero();
        switchMenu.getSpine().localToAscendantCoordinates(getRoot(), pos);
        for (int i = 1; i <= 3; i++) {
            SpineGroup icon = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/chineseCommon/anims/v3_6_52_1/icon" + i + ".json"));
            addActor(icon);
            icon.setPosition(0, 0);
            Vector2 actualPos = new Vector2();
            icon.getSpine().localToAscendantCoordinates(getRoot(), actualPos);
            // Shifts each icon so its skeleton origin coincides with the plane's skeleton origin,
            // whatever offset the icon's SpineGroup applies.
            icon.moveBy(pos.x - actualPos.x, pos.y - actualPos.y);
            icon.setVisible(false);
            levelIcons.add(icon);
            icon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_kecheng.mp3");
                    if (sound != null) {
                        sound.play();
                    }
                    // Clicking an icon while the menu is open first runs the plane's close
                    // animation.
                    if (switchMenu.getSpine().currentAnim().equals("idle2")) {
                        // close the open menu
                        Array<EventListener> listeners = switchMenu.getListeners();
                        for (EventListener listener : listeners) {
                            if (listener instanceof ClickListener) {
                                ((ClickListener) listener).clicked(null, x, y);
                            }
                        }
                    }
                    // The listener actor identifies which icon was clicked; index 0 opens
                    // ChineseLessonScreen, index 2 opens ClassSelectScene, and index 1 only plays
                    // the sound and closes the menu.
                    Actor self = event.getListenerActor();
                    if (self instanceof SpineGroup) {
                        int icon_id = levelIcons.indexOf((SpineGroup) self, true);
                        if (icon_id == 0) {
                            trackModuleClick("LevelEntrance", "L1");
                            ChineseLessonScreen.preloadAssets();
                            LoginGame.getInstance().sharedResources.push(new ChineseLessonScreen());
                            Transitions.fadeTransition(ClassSelectScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                @Override
                                public void run() {
                                    switchedOut = true;
                                    dispose();
                                }
                            });
                        } else if (2 == icon_id) {
                            trackModuleClick("LevelEntrance", "L3");
                            ClassSelectScene.preload();
                            LoginGame.getInstance().sharedResources.push(new ClassSelectScene());
                            Transitions.fadeTransition(ClassSelectScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                @Override
                                public void run() {
                                    switchedOut = true;
                                    dispose();
                                }
                            });
                        }
                    }
                }
            });
        }
        // Keeps the option page above everything added in this method.
        levelListener.toFront();
    }


    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // a touch outside the open plane menu closes the menu
        if (switchMenu != null) {
            // Screen coordinates go to stage space and then into the plane's local space, so the
            // bounds test runs against the plane's current width and height.
            float touchX = screenX, touchY = screenY;
            Vector2 point = screenToStageCoordinates(new Vector2(touchX, touchY));
            point = switchMenu.stageToLocalCoordinates(point);
            if (point.x < 0 || point.x > switchMenu.getWidth() || point.y < 0 || point.y > switchMenu.getHeight()) {
                if (switchMenu.getSpine().currentAnim().equals("idle2")) {
                    Array<EventListener> listeners = switchMenu.getListeners();
                    for (EventListener listener : listeners) {
                        if (listener instanceof ClickListener) {
                            ((ClickListener) listener).clicked(null, touchX, touchY);
                        }
                    }
                    // The touch is consumed so the scene below does not also react to the touch
                    // that closed the menu.
                    return true;
                }
            }
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public void onPageChanged(int index) {
        super.onPageChanged(index);
        // centerGroup is created only in onEnter, so it is null before then.
        if (centerGroup != null) {
            centerGroup.setActiveIndex(index);
        }
    }

    @Override
    protected ClassTile createLevelActor(final int index) {
        // Level names are "l00lz" plus the page number padded to three digits. Example: index 0
        // gives page 53, "l00lz053"; index 60 gives 113, "l00lz113".
        int page = index + 52 + 1;
        return new ChapterScene(this, "l00lz" + (page < 10 ? ("00" + page) : (page < 100 ? "0" + page : page)), classType, font);
    }

    @Override
    public void act(float delta) {
        // Fires the switch button when the pager is scrolled fully right and flung with a
        // horizontal velocity below -2000, provided the button is visible and touchable and no
        // SwitchDialog is open. Only the first ClickListener is invoked.
        if (switchButton != null && switchButton.isVisible() && categoryInfo != null
                && 1 == categoryInfo.getScrollPercentX() && categoryInfo.getVelocityX() < 0
                && Math.abs(categoryInfo.getVelocityX()) > 2000 && getRoot().findActor("SwitchDialog") == null
                && switchButton.getTouchable() != Touchable.disabled) {
            Array<EventListener> listeners = switchButton.getListeners();
            for (EventListener listener : listeners) {
                if (listener != null && listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(null, 0, 0);
                    break;
                }
            }
        }
        super.act(delta);
    }


    @Override
    public void update(Observable observable, Object o) {
        // MCbean notifications are ignored here; every other notification goes to the superclass
        // handler.
        if(o != null && o instanceof MCbean) {
            return;
        }
        super.update(observable, o);
    }

    @Override
    public void handleBackPress() {
        if (switchMenu != null) {
            // While the plane menu is open, back closes the menu instead of leaving the screen.
            if (switchMenu.getSpine().currentAnim().equals("idle2")) {
                Array<EventListener> listeners = switchMenu.getListeners();
                for (EventListener listener : listeners) {
                    if (listener instanceof ClickListener) {
                        ((ClickListener) listener).clicked(null, 0, 0);
                    }
                }
                return;
            }
        }
        super.handleBackPress();
    }

    @Override
    protected int startLoading() {
        // Offset that names and indexes the levels; createLevelActor and the option page callback
        // both depend on it being 52.
        return 52;
    }
}
