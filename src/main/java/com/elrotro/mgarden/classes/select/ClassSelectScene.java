/*
 * Builds the class-selection level scene: a paged list of level tiles with a background that
 * cross-fades by page, an option page that jumps to a level by its name, and a plane menu that
 * drops three icons leading to other screens. preload queues the assets before the scene is shown,
 * onEnter loads chapter voices and builds the widgets, and dispose unloads them. The plane's
 * "idle2" animation marks the menu as expanded, and touchDown, handleBackPress and the icon
 * listeners collapse it by calling the plane's own click listener. Leaving through a transition
 * sets keepAssets first, so dispose keeps the shared atlas and skeleton for the next screen.
 */
package com.elrotro.mgarden.classes.select;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.by.if_.lesson.SwitchDialog;
import com.elrotro.mgarden.option.ClassSelectScreen;
import com.elrotro.mgarden.option.OptionPage;
import com.elrotro.mgarden.dialog.PageIndicator;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.MCbean;

import java.util.Observable;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class ClassSelectScene extends LevelScene {

    /**
     * Plane menu; its current animation being "idle2" is the only sign that the icons are dropped
     * down.
     */
    private SpineGroup switchMenu;
    private SpineGroup switchButton;
    /**
     * Page dots, created in onEnter with the same count that startLoading returns.
     */
    private PageIndicator decor;
    /**
     * Lower of the two stacked background images; it is shown only while a cross-fade runs.
     */
    private TextureImage bgFade;
    /**
     * Visible background; its user object holds the texture path it shows or is fading towards.
     */
    private TextureImage bgBase;
    /**
     * Plane bounds when expanded and collapsed; touchDown tests touches against whichever is set.
     */
    private Vector2 expandedSize = new Vector2();
    private Vector2 collapsedSize = new Vector2();
    private boolean keepAssets; // the next level screen reuses the shared assets

    public ClassSelectScene() {
        super(ClassCache.ClassType.LZ);
    }

    /**
     * Queues assets before the scene is built. Each guide voice is queued only while its "shown"
     * flag in the settings preferences is still false.
     */
    public static void preload() {
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.CLASS_GUIDE_SHOWN)) {
            AssetLoader.getInstance().load("music/voice/lvo_guide_class.mp3");
        }
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.SWITCH_RZ_GUIDE_SHOWN)) {
            AssetLoader.getInstance().load("music/voice/svo_switch_rz.mp3");
        }
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.BACK_GUIDE_SHOWN)) {
            AssetLoader.getInstance().load("music/voice/lvo_guide_back.mp3");
        }

        AssetLoader.getInstance().load("music/voice/svo_switch_rz.mp3");

        AssetLoader.getInstance().load("classes/chinese/imgs/sinology.atlas");

        AssetLoader.getInstance().load(R.classes.hz.class);
        AssetLoader.getInstance().load(R.classes.common.imgs.class);

        AssetLoader.getInstance().load("classes/common/anims/gou.json");
        AssetLoader.getInstance().load("classes/mz/anims/v3_6_52_1/bioatizi.skel");
    }

    @Override
    public void dispose() {
        // The chapter voices loaded in onEnter are released on every dispose, whether or not
        // keepAssets is set.
        super.dispose();
        AssetLoader.getInstance().unload(R.classes.hz.class);
        AssetLoader.getInstance().unload("music/mz/svo_ch1.mp3");
        AssetLoader.getInstance().unload("music/mz/svo_ch2_4.mp3");
        AssetLoader.getInstance().unload("music/mz/svo_ch3_5.mp3");
        AssetLoader.getInstance().unload("music/mz/svo_ch6.mp3");
        AssetLoader.getInstance().unload(R.music.hz.class);

        AssetLoader.getInstance().unload("music/voice/svo_switch_rz.mp3");

        // keepAssets is set only just before dispose in the transition callbacks, so these two
        // stay loaded for the next screen; leaving by the back button releases them.
        if (!keepAssets) {
            AssetLoader.getInstance().unload("classes/chinese/imgs/sinology.atlas");
            AssetLoader.getInstance().unload("classes/mz/anims/v3_6_52_1/bioatizi.skel");
        }
    }

    @Override
    protected int startLoading() {
        // Also passed to the PageIndicator built in onEnter.
        return 52;
    }

    @Override
    protected ClassTile createLevelActor(int level) {
        Object tileShared = ClassTile.bgImages;
        // Turns the zero-based level into a three-digit number offset by 105 and pads it to three
        // digits. For example, level 0 gives 105 and "l00lz105", and level 3 gives "l00lz108". The
        // onText callback in onEnter reverses this mapping.
        String levelName = "l00lz" + (level + 104 + 1 < 10 ? "00" : (level + 104 + 1 < 100 ? "0" : "")) + (level + 104 + 1);
        return new ChickenLessonScreen(this, levelName, classType, font);
    }

    @Override
    protected void initPages() {
        // Both images use bg_1 at first, so a first page change into pages 0 to 7 finds the
        // matching user object and returns early.
        super.initPages();

        // bgFade is added before bgBase, so it is drawn underneath and shows through only while
        // bgBase is faded.
        addActor(bgFade = new TextureImage("classes/hz/imgs/bg_1.png"));
        bgFade.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        bgFade.setVisible(false);
        addActor(bgBase = new TextureImage("classes/hz/imgs/bg_1.png"));
        bgBase.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        bgBase.setVisible(true);
        bgBase.setUserObject("classes/hz/imgs/bg_1.png");
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // These chapter voices are loaded on each entry and released in dispose.
        AssetLoader.getInstance().load("music/mz/svo_ch1.mp3");
        AssetLoader.getInstance().load("music/mz/svo_ch2_4.mp3");
        AssetLoader.getInstance().load("music/mz/svo_ch3_5.mp3");
        AssetLoader.getInstance().load("music/mz/svo_ch6.mp3");

        levelListener = new OptionPage((TextureAtlas) AssetLoader.getInstance().get("classes/chineseCommon/imgs/options.atlas"), classType);
        levelListener.setName("l00lz");
        // The option page sits 261 and 11 units in from the left and top insets; the plane below
        // is placed relative to the same 261 and 11.
        levelListener.setPosition(getLeftInset() + 261, getTopInset() + 11);
        levelListener.setCallback(new ModuleHost.TextCallback() {
            @Override
            public void onText(String text) {
                try {
                    trackModuleClick("LevelEntrance", "ClassSelect");
                    if (categoryInfo != null && categoryInfo instanceof PagedScroller) {
                        // Takes the last three characters of the level name and undoes the 104
                        // offset, then subtracts one more for a zero-based page. For example,
                        // "l00lz105" gives 1 and page 0. Text whose ending is not numeric is
                        // ignored by the empty catch.
                        int index = Integer.parseInt(text.substring(text.length() - 3)) - 104;
                        ((PagedScroller) (categoryInfo)).goToPage(index - 1);
                    }
                } catch (NumberFormatException e) {

                }
            }
        });
        addActor(levelListener);
        levelListener.setProgress(0);

        // The back button disposes without setting keepAssets, so the shared atlas and skeleton
        // are released too.
        addBackButton((TextureAtlas) AssetLoader.getInstance().get("classes/chinese/imgs/sinology.atlas"), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });

        addActor(decor = new PageIndicator(startLoading(), 0, 8, 2));
        decor.setPosition((getWidth() - decor.getWidth()) / 2, getTopInset());


        setupTopBar();

        // Button that opens the switch dialog. It is hidden at creation, but act can still fire
        // its listener when it is visible.
        SpineGroup switchGroup = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/chineseCommon/anims/v3_6_52_1/qiehuan.json"));
        switchGroup.setName("switchButton");
        switchGroup.playAnim("idle3", true);
        addActor(switchGroup);

        switchGroup.setPosition(levelListener.getX() - switchGroup.getWidth() - 20, getTopInset());
        switchGroup.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, float x, float y) {
                // Touch stays off while the dialog is open; both the confirm path and the cancel
                // path turn it back on.
                switchGroup.setTouchable(Touchable.disabled);
                addActor(new SwitchDialog(new Runnable() {
                    @Override
                    public void run() {
                        // On confirm, the "change3" animation runs first. The lesson screen is
                        // then preloaded and pushed, and the fade ends by disposing this scene
                        // with keepAssets set.
                        switchGroup.playAnim("change3", false, new Runnable() {
                            @Override
                            public void run() {
                                ChineseLessonScreen.preloadAssets();
                                LoginGame.getInstance().sharedResources.push(new ChineseLessonScreen());
                                Transitions.fadeTransition(ClassSelectScene.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                    @Override
                                    public void run() {
                                        keepAssets = true;
                                        dispose();
                                    }
                                });
                                switchGroup.setTouchable(Touchable.enabled);
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        switchGroup.setTouchable(Touchable.enabled);
                    }
                }));
            }
        });

        switchButton = switchGroup;
        switchButton.setVisible(false);


        SpineGroup planeGroup = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/chineseCommon/anims/v3_6_52_1/feiji.json"));
        // The plane is positioned so that bone "f8", converted to root coordinates, lands at a
        // fixed offset from the option page's corner.
        Bone bone = planeGroup.getSpine().getSkeleton().findBone("f8");
        Vector2 tmp = new Vector2(bone.getX(), bone.getY());
        addActor(planeGroup);
        planeGroup.getSpine().localToAscendantCoordinates(getRoot(), tmp);
        planeGroup.setPosition(getLeftInset() + 261 - tmp.x - 81 - 30, 11 - tmp.y + 62 + getTopInset());


        planeGroup.playAnim("fly", true);

        planeGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("LevelEntrance", "LevelSelect");
                // All input is blocked until the expand or collapse animation ends, so a second
                // tap cannot start the opposite animation halfway through.
                getRoot().setTouchable(Touchable.disabled);
                // The plane is expanded, so this branch collapses it. Each icon plays "in" and
                // hides, and after "click2" the plane flies again and shrinks to its collapsed
                // bounds.
                if ("idle2".equals(planeGroup.getSpine().currentAnim())) {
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
                            // Restores the option page above the icons and the plane, which the
                            // expand branch had brought to the front.
                            levelListener.toFront();
                            planeGroup.setSize(collapsedSize.x, collapsedSize.y);
                        }
                    });
                } else {
                    // The plane is collapsed, so this branch expands it. The sound plays only if
                    // the asset is loaded, and the plane and icons are brought in front of the
                    // other actors.
                    Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_kecheng.mp3");
                    if (sound != null) {
                        sound.play();
                    }

                    planeGroup.toFront();
                    for (final SpineGroup group : levelIcons) {
                        group.toFront();
                        group.setVisible(true);
                        group.playAnim("out", false, new Runnable() {
                            @Override
                            public void run() {
                                int i = levelIcons.indexOf(group, true);
                                // The icon at index 2 settles on its "idle2" loop; the others use
                                // "idle".
                                group.playAnim(2 == i ? "idle2" : "idle", true);
                            }
                        });
                    }
                    planeGroup.playAnim("click", false, new Runnable() {
                        @Override
                        public void run() {
                            getRoot().setTouchable(Touchable.enabled);
                            planeGroup.playAnim("idle2", true);
                            // Expanded bounds take in the dropped icons, so taps on them do not
                            // count as outside touches in touchDown.
                            planeGroup.setSize(expandedSize.x, expandedSize.y);
                        }
                    });
                }
            }
        });
        switchMenu = planeGroup;
        switchMenu.setName("switchMenu");

        // The plane's natural size is the expanded size. The collapsed size keeps the width but
        // drops 280 units of height, so a 400-high plane would collapse to 120.
        expandedSize.x = switchMenu.getWidth();
        expandedSize.y = switchMenu.getHeight();
        collapsedSize.x = expandedSize.x;
        collapsedSize.y = expandedSize.y - 280;
        planeGroup.setSize(collapsedSize.x, collapsedSize.y);

        // Reuses tmp to hold the plane skeleton's origin in root coordinates, which is the anchor
        // used for every icon.
        tmp.setZero();
        switchMenu.getSpine().localToAscendantCoordinates(getRoot(), tmp);

        for (int i = 1; i <= 3; i++) {
            SpineGroup group = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/chineseCommon/anims/v3_6_52_1/icon" + i + ".json"));
            addActor(group);
            group.setPosition(0, 0);
            // Each icon is first placed at 0,0, then its skeleton origin is measured in root
            // coordinates. It is then moved by the difference so its origin lines up with the
            // plane's origin.
            Vector2 vector2 = new Vector2();
            group.getSpine().localToAscendantCoordinates(getRoot(), vector2);
            group.moveBy(tmp.x - vector2.x, tmp.y - vector2.y);
            group.setVisible(false);
            // Icons are added in creation order, so the index in levelIcons decides the
            // destination: 0 is the Chinese lesson, 1 is ClassSelectScreen, and 2 only collapses
            // the menu.
            levelIcons.add(group);
            group.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_kecheng.mp3");
                    if (sound != null) {
                        sound.play();
                    }

                    // An icon tap first collapses the menu by calling the plane's click listener
                    // directly. That listener never reads the event, so passing null is enough.
                    if (switchMenu.getSpine().currentAnim().equals("idle2")) {
                        Array<EventListener> listeners = switchMenu.getListeners();
                        for (EventListener listener : listeners) {
                            if (listener instanceof ClickListener) {
                                ((ClickListener) listener).clicked(null, x, y);
                            }
                        }
                    }
                    // The event's listener actor is the tapped icon, because each icon has its own
                    // listener.
                    Actor listenerActor = event.getListenerActor();
                    if (listenerActor instanceof SpineGroup) {
                        int i = levelIcons.indexOf(((SpineGroup) listenerActor), true);
                        if (i == 0) {
                            trackModuleClick("LevelEntrance", "L1");
                            ChineseLessonScreen.preloadAssets();
                            LoginGame.getInstance().sharedResources.push(new ChineseLessonScreen());
                            // Before the fade, the destination screen is pushed onto
                            // sharedResources. The fade then disposes this scene with keepAssets
                            // set.
                            Transitions.fadeTransition(ClassSelectScene.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                @Override
                                public void run() {
                                    keepAssets = true;
                                    dispose();
                                }
                            });
                        } else if (1 == i) {
                            trackModuleClick("LevelEntrance", "L2");
                            ClassSelectScreen.preload();
                            LoginGame.getInstance().sharedResources.push(new ClassSelectScreen());
                            Transitions.fadeTransition(ClassSelectScene.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                @Override
                                public void run() {
                                    keepAssets = true;
                                    dispose();
                                }
                            });
                        }
                    }
                }
            });
        }
        // Keeps the option page above the three icons that were just added.
        levelListener.toFront();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (switchMenu != null) {
            float x;
            float y;
            // Converts screen coordinates to stage coordinates and then to the plane's local
            // space. The raw screen values are kept in x and y for the listener call.
            Vector2 local = switchMenu.stageToLocalCoordinates(screenToStageCoordinates(new Vector2(x = screenX, y = screenY)));
            // A touch outside the expanded menu collapses it
            if (local.x < 0 || local.x > switchMenu.getWidth() || local.y < 0 || local.y > switchMenu.getHeight()) {
                // A touch outside the plane only matters while it is expanded. The touch is
                // consumed so it does not also reach the page underneath; otherwise it passes on
                // to the superclass.
                if (switchMenu.getSpine().currentAnim().equals("idle2")) {
                    Array<EventListener> listeners = switchMenu.getListeners();
                    for (EventListener listener : listeners) {
                        if (listener instanceof ClickListener) {
                            ((ClickListener) listener).clicked(null, x, y);
                        }
                    }
                    return true;
                }
            }
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);

        // The null check allows page changes that arrive before onEnter has built the indicator.
        if (decor != null) decor.setActiveIndex(page);

        // Pages 0 to 7 use bg_1, pages 8 to 11 use bg_2, and page 12 and above use bg_3. For
        // example, page 9 fades to bg_2 unless bgBase already targets it.
        if (page <= 7) {
            if ("classes/hz/imgs/bg_1.png".equals(bgBase.getUserObject()))
                return;

            // Clears any cross-fade still running, so a quick move into another band starts again
            // from the new target.
            bgBase.clearActions();
            bgFade.clearActions();

            // The user object is set at once, so more page changes inside the same band return
            // early even while the fade is still running.
            bgBase.setUserObject("classes/hz/imgs/bg_1.png");
            // bgBase dims to 0.3 while bgFade, holding the new texture, rises from 0.3 to full. At
            // the end bgBase takes the new texture at full alpha and bgFade is hidden again.
            bgBase.addAction(Actions.alpha(0.3f, 0.3f));
            bgFade.getColor().a = 0.3f;
            bgFade.setTextureAsset("classes/hz/imgs/bg_1.png");
            bgFade.setVisible(true);
            bgFade.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    bgBase.getColor().a = 1.0f;
                    bgBase.setTextureAsset("classes/hz/imgs/bg_1.png");
                    bgFade.setVisible(false);
                }
            })));

        } else if (page <= 11) {
            if ("classes/hz/imgs/bg_2.png".equals(bgBase.getUserObject()))
                return;

            bgBase.clearActions();
            bgFade.clearActions();

            bgBase.setUserObject("classes/hz/imgs/bg_2.png");
            bgBase.addAction(Actions.alpha(0.3f, 0.3f));
            bgFade.setTextureAsset("classes/hz/imgs/bg_2.png");
            bgFade.setVisible(true);
            bgFade.getColor().a = 0.3f;

            bgFade.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    bgBase.getColor().a = 1.0f;
                    bgBase.setTextureAsset("classes/hz/imgs/bg_2.png");
                    bgFade.setVisible(false);
                }
            })));
        } else {
            if ("classes/hz/imgs/bg_3.png".equals(bgBase.getUserObject()))
                return;

            bgBase.clearActions();
            bgFade.clearActions();

            bgBase.setUserObject("classes/hz/imgs/bg_3.png");
            bgBase.addAction(Actions.alpha(0.3f, 0.3f));
            bgFade.setTextureAsset("classes/hz/imgs/bg_3.png");
            bgFade.setVisible(true);
            bgFade.getColor().a = 0.3f;
            bgFade.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    bgBase.getColor().a = 1.0f;
                    bgBase.setTextureAsset("classes/hz/imgs/bg_3.png");
                    bgFade.setVisible(false);
                }
            })));
        }
    }

    @Override
    public void act(float delta) {
        // A fast fling past the end of the list opens the switch dialog
        if (switchButton != null && switchButton.isVisible()
                && categoryInfo != null && 1 == categoryInfo.getScrollPercentX()
                && categoryInfo.getVelocityX() < 0
                && Math.abs(categoryInfo.getVelocityX()) > 2000
                && getRoot().findActor("SwitchDialog") == null
                && switchButton.getTouchable() != Touchable.disabled) {
            // Only the first ClickListener is fired. That click disables the button's touch, and
            // together with the SwitchDialog lookup this stops the trigger from firing again on
            // the next frames.
            Array<EventListener> listeners = switchButton.getListeners();
            for (EventListener listener : listeners) {
                if (listener != null && listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(null, 0, 0);
                    break;
                }
            }
        }
        // The fling check runs before the superclass updates its actors for this frame.
        super.act(delta);
    }

    @Override
    public void update(Observable observable, Object o) {
        // MCbean notifications are dropped here; every other update goes to the superclass.
        if (o != null && o instanceof MCbean) {
            return;
        }
        super.update(observable, o);
    }

    /**
     * The three plane icons, kept in creation order because the click handlers use their index.
     */
    private Array<SpineGroup> levelIcons = new Array<SpineGroup>(3);

    @Override
    public void handleBackPress() {
        // When the plane is expanded, back collapses it by calling its click listeners, and the
        // scene stays open. Otherwise the superclass handles back.
        if (switchMenu != null && switchMenu.getSpine().currentAnim().equals("idle2")) {
            Array<EventListener> listeners = switchMenu.getListeners();
            for (EventListener listener : listeners) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(null, 0, 0);
                }
            }
        } else {
            super.handleBackPress();
        }
    }
}
