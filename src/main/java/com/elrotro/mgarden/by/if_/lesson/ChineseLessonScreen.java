/*
 * Builds the level-selection screen for the LZ class type: a sky strip and cloud banner, a
 * page-jump option bar, a hidden switch button, a plane-shaped pop-out menu with three icons, and
 * level tiles whose names end in a three-digit number. onEnter builds the controls once. The
 * plane's click listener is the only code that opens or closes the menu; touchDown,
 * handleBackPress and the icon clicks close it by calling that listener directly. Whether the menu
 * is open is read from the plane's current animation, "idle2". Moving to another selection screen
 * pushes it onto the shared stack, fades to it and then disposes this one, which unloads the
 * lesson's audio and animation groups.
 */
package com.elrotro.mgarden.by.if_.lesson;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.dialog.ScrollingBanner;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.option.ClassSelectScreen;
import com.elrotro.mgarden.option.OptionPage;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.MCbean;

import java.util.Observable;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class ChineseLessonScreen extends LevelScene {
    /**
     * Makes onEnter run its setup only once, so re-entering the screen does not add duplicate
     * actors and listeners.
     */
    private boolean initialized;
    /**
     * The switch button is created hidden; act only auto-clicks it while it is visible.
     */
    private SpineGroup switchButton;
    /**
     * The plane actor that works as the menu toggle; its current animation is the menu's open or
     * closed state.
     */
    private SpineGroup switchMenu;
    /**
     * The plane's full bounds, applied while the menu is open so touches over the expanded icons
     * land inside it.
     */
    private Vector2 bigSize = new Vector2();
    /**
     * The plane's bounds while closed: the same width, with the height reduced by 280.
     */
    private Vector2 smallSize = new Vector2();
    /**
     * The three menu icons in load order; index 0 idles with "idle2", index 1 opens
     * ClassSelectScreen and index 2 opens ClassSelectScene.
     */
    private Array<SpineGroup> icons = new Array<SpineGroup>(3);

    public ChineseLessonScreen() {
        super(ClassType.LZ);
        // Shuffles the static image lists shared by every ChineseLessonScene, so tiles built later
        // in createLevelActor use a new order each time the screen is constructed.
        ChineseLessonScene.foregroundImages.shuffle();
        ChineseLessonScene.backgroundImages.shuffle();
    }

    /**
     * Queues the lesson's audio, common images, check-mark animation and the chinese and chineseJ
     * asset groups on the shared loader; call this before the screen is built so that the get
     * calls in onEnter find loaded assets.
     */
    public static void preloadAssets() {
        AssetLoader.getInstance().load("music/chinese/svo_erge.mp3");
        AssetLoader.getInstance().loadAll(R.classes.common.imgs.class);
        AssetLoader.getInstance().load("classes/common/anims/gou.json");
        AssetLoader.getInstance().load("music/chineseJ/svo_ch2.mp3");
        AssetLoader.getInstance().load("music/chineseJ/svo_ch5.mp3");
        AssetLoader.getInstance().load("music/chineseJ/svo_renshihanzi.mp3");
        AssetLoader.getInstance().load("music/chinese/sfx_neirongx_chuxian2.mp3");
        AssetLoader.getInstance().load("music/chinese/sfx_neirongx_chuxian.mp3");
        AssetLoader.getInstance().load("music/voice/svo_switch_rz.mp3");

        AssetLoader.getInstance().loadAll(R.classes.chinese.class);
        AssetLoader.getInstance().loadAll(R.classes.chineseJ.anims.class);
    }

    @Override
    protected void initPages() {
        if (debugEnabled) {
            Pixmap px = new Pixmap(3, 3, Pixmap.Format.RGB888);
            px.setColor(new Color(1F, 1F, 1F, 1F));
            px.fill();
            Texture tx = new Texture(px);
            NinePatch patch = new NinePatch(tx, 1, 1, 1, 1);
            px.dispose();
            NinePatchDrawable ndw = new NinePatchDrawable(patch);
            TextureImage background = new TextureImage(ndw);
            background.setSize(getWidth(), getHeight());
        }
        // A 3x3 solid pixmap with 1-pixel nine-patch borders stretches to any size without
        // blurring; the pixmap can be disposed once it has been uploaded into the Texture.
        Pixmap px = new Pixmap(3, 3, Pixmap.Format.RGB888);
        px.setColor(162F / 255F, 227F / 255F, 244F / 255F, 1);
        px.fill();
        Texture tx = new Texture(px);
        NinePatch patch = new NinePatch(tx, 1, 1, 1, 1);
        px.dispose();
        NinePatchDrawable ndw = new NinePatchDrawable(patch);
        TextureImage background = new TextureImage(ndw);

        // Fills a 1423x400 band starting at y=400 with the light blue colour as the sky behind the
        // cloud banner.
        background.setPosition(0,400);
        background.setSize(1423,400);
        addActor(background);


        Actor bg = new ScrollingBanner(new Texture("classes/chinese/imgs/rgb4444_bg_cloud.png"));
        addActor(bg);
        // Raises the banner 20 units above the position it set for itself.
        bg.setPosition(bg.getX(),bg.getY()+20);

        createPlanActor();
    }

    @Override
    public void onEnter() {
        if (initialized) return;
        initialized = true;

        super.onEnter();

        // The option bar is named "l00lz" and set to progress 0; its callback turns a selected
        // name into a page of the scroller.
        levelListener = new OptionPage((TextureAtlas) AssetLoader.getInstance().get("classes/chineseCommon/imgs/options.atlas"), classType);
        levelListener.setName("l00lz");
        levelListener.setPosition(getLeftInset() + 261, getBottomInset() + 11);
        levelListener.setCallback(new ModuleHost.TextCallback() {
            @Override
            public void onText(final String name) {
                try {
                    trackModuleClick("LevelEntrance", "ClassSelect");

                    if (categoryInfo != null && categoryInfo instanceof PagedScroller) {
                        // Reads the last three characters as a 1-based level number; for example
                        // "l00lz012" gives 12 and scrolls to page 11. A suffix that is not numeric
                        // throws NumberFormatException, which is ignored, so no scroll happens.
                        int pageId = Integer.parseInt(name.substring(name.length() - 3));
                        ((PagedScroller) categoryInfo).goToPage(pageId - 1);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        });

        addActor(levelListener);
        levelListener.setProgress(0);

        {
            SpineGroup spineGroup = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/chineseCommon/anims/v3_6_52_1/qiehuan.json"));
            spineGroup.setName("switchButton");
            spineGroup.playAnim("idle1", true);
            addActor(spineGroup);
            // Places the switch button 20 units to the left of the option bar, on the bottom
            // inset.
            spineGroup.setPosition(
                    levelListener.getX() - spineGroup.getWidth() - 20,
                    getBottomInset()
            );
            spineGroup.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Disabling touch stops repeated clicks, and stops act from auto-clicking
                    // again, while the dialog is open; the dialog's second runnable (cancel)
                    // enables it again.
                    spineGroup.setTouchable(Touchable.disabled);
                    addActor(new SwitchDialog(new Runnable() {
                        @Override
                        public void run() {
                            // On confirm, plays "change1" once, then pushes ClassSelectScreen and
                            // fades to it; this screen is disposed only after the fade ends, with
                            // skipHints set first.
                            spineGroup.playAnim("change1", false, new Runnable() {
                                @Override
                                public void run() {
                                    ClassSelectScreen.disposeFont();
                                    LoginGame.getInstance().sharedResources.push(new ClassSelectScreen());
                                    Transitions.fadeTransition(ChineseLessonScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                        @Override
                                        public void run() {
                                            skipHints = true;
                                            dispose();
                                        }
                                    });
                                    spineGroup.setTouchable(Touchable.enabled);
                                }
                            });
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            spineGroup.setTouchable(Touchable.enabled);
                        }
                    }));
                }
            });
            switchButton = spineGroup;
            // Hidden right after setup, so it shows only if other code makes it visible.
            switchButton.setVisible(false);
        }

        // The back button's runnable only disposes this screen.
        addBackButton((TextureAtlas) AssetLoader.getInstance().get("classes/chinese/imgs/sinology.atlas"
        ), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
        setupTopBar();

        {

            final SpineGroup plane = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/chineseCommon/anims/v3_6_52_1/feiji.json"));
            // Bone "f8" is the anchor used to line the plane up with the option bar; its position
            // is converted from skeleton space to root coordinates before the offsets are applied.
            final Bone bone = plane.getSpine().getSkeleton().findBone("f8");
            Vector2 planePos = new Vector2(bone.getX(), bone.getY());
            addActor(plane);
            plane.getSpine().localToAscendantCoordinates(getRoot(), planePos);

            // Subtracts the bone's root position so the bone ends up 81+30 units left of the
            // option bar's x (inset + 261) and 62 units above its y (inset + 11).
            plane.setPosition(getLeftInset() + 261 - planePos.x - 81 - 30,
                              11 - planePos.y + 62 + getBottomInset());
            plane.playAnim("fly", true);
            plane.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    trackModuleClick("LevelEntrance", "LevelSelect");
                    // Root touch stays off until the plane's open or close animation ends, so a
                    // second click cannot start a toggle in the middle of one.
                    getRoot().setTouchable(Touchable.disabled);
                    // "idle2" is the plane's idle animation while open, so this branch closes the
                    // menu.
                    if ("idle2".equals(plane.getSpine().currentAnim())) {
                        // Menu is open: hide the icons and fold it back
                        for (final SpineGroup icon : icons) {
                            icon.playAnim("in", false, new Runnable() {
                                @Override
                                public void run() {
                                    // Each icon hides only after its own "in" animation finishes.
                                    icon.setVisible(false);
                                }
                            });
                        }
                        plane.playAnim("click2", false, new Runnable() {
                            @Override
                            public void run() {
                                getRoot().setTouchable(Touchable.enabled);
                                plane.playAnim("fly", true);
                                levelListener.toFront();
                                // Shrinking back to smallSize stops the now-empty area of the open
                                // menu from catching touches.
                                plane.setSize(smallSize.x, smallSize.y);
                            }
                        });
                    } else {
                        Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_kecheng.mp3");
                        if (sound != null) sound.play();
                        // Brings the plane and then each icon to the front so that the icons draw
                        // over the plane and option bar while open.
                        plane.toFront();
                        for (final SpineGroup icon : icons) {
                            icon.toFront();
                            icon.setVisible(true);
                            icon.playAnim("out", false, new Runnable() {
                                @Override
                                public void run() {
                                    int id = icons.indexOf(icon, true);
                                    // After "out", icon 0 loops "idle2" and the others loop
                                    // "idle".
                                    icon.playAnim(0 == id ? "idle2" : "idle", true);
                                }
                            });
                        }
                        plane.playAnim("click", false, new Runnable() {
                            @Override
                            public void run() {
                                getRoot().setTouchable(Touchable.enabled);
                                // Looping "idle2" is what later branches check to treat the menu
                                // as open.
                                plane.playAnim("idle2", true);
                                plane.setSize(bigSize.x, bigSize.y);
                            }
                        });
                    }
                }
            });
            switchMenu = plane;
            switchMenu.setName("switchMenu");
            bigSize.x = plane.getWidth();
            bigSize.y = plane.getHeight();
            smallSize.x = bigSize.x;
            // The closed height is the full height minus 280; for example a plane 400 tall becomes
            // 120 tall while closed.
            smallSize.y = bigSize.y - 280;
            plane.setSize(smallSize.x, smallSize.y);


            // Resets the vector so the next conversion gives the root position of the plane
            // skeleton's origin, which the icons are aligned to.
            planePos.setZero();
            switchMenu.getSpine().localToAscendantCoordinates(getRoot(), planePos);
            for (int i = 1; i <= 3; i++) {
                final SpineGroup icon = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/chineseCommon/anims/v3_6_52_1/icon" + i + ".json"));
                addActor(icon);
                icon.setPosition(0, 0);

                // Align the icon's skeleton origin with the menu's
                Vector2 iconPos = new Vector2();
                icon.getSpine().localToAscendantCoordinates(getRoot(), iconPos);
                // Moves each icon by the gap between the two skeleton origins, so all three share
                // the plane's origin and their animations place them around it.
                icon.moveBy(planePos.x - iconPos.x, planePos.y - iconPos.y);
                icon.setVisible(false);
                icons.add(icon);
                icon.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_kecheng.mp3");
                        if (sound != null) sound.play();
                        // Closes an open menu by calling the plane's own listener, which also
                        // hides the icons; the null event is not read by that listener.
                        if (switchMenu.getSpine().currentAnim().equals("idle2"))
                        {
                            for (EventListener l:
                            switchMenu.getListeners()) {
                                if (l instanceof ClickListener)((ClickListener)l).clicked(null,x,y);
                            }
                        }
                        Actor target = event.getListenerActor();
                        if (target instanceof SpineGroup) {
                            int index = icons.indexOf((SpineGroup) target, true);
                            // Icon 0 only closes the menu; icons 1 and 2 also switch to another
                            // selection screen, disposing this one after the fade.
                            if (1 == index) {

                                trackModuleClick("LevelEntrance", "L2");
                                ClassSelectScreen.disposeFont();
                                LoginGame.getInstance().sharedResources.push(new ClassSelectScreen());
                                Transitions.fadeTransition(ChineseLessonScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                    @Override
                                    public void run() {
                                        skipHints = true;
                                        dispose();
                                    }
                                });
                            } else if (2 == index) {
                                trackModuleClick("LevelEntrance", "L3");
                                ClassSelectScene.disposeFont();
                                LoginGame.getInstance().sharedResources.push(new ClassSelectScene());
                                Transitions.fadeTransition(ChineseLessonScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                    @Override
                                    public void run() {
                                        skipHints = true;
                                        dispose();
                                    }
                                });
                            }
                        }
                    }
                });
            }
            // Keeps the option bar above the hidden icons.
            levelListener.toFront();
        }

        Texture stat = (Texture) AssetLoader.getInstance().get("main/imgs2/ic_detaill.png");
        // Puts the intro button 20 units to the right of the option bar and centres it vertically;
        // for example a bar 100 tall and a texture 60 tall gives a y offset of 20.
        Vector2 statVec = new Vector2(
                levelListener.getX() + levelListener.getWidth() + 20,
                levelListener.getY() + (levelListener.getHeight() - stat.getHeight()) / 2
        );
        addIntroButton(statVec, stat);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Converts the screen touch into the plane's local space to test it against the plane's
        // current bounds.
        if (switchMenu != null) {
            Vector2 target = new Vector2(screenX, screenY);
            screenToStageCoordinates(target);
            switchMenu.stageToLocalCoordinates(target);
            // A touch outside the open menu closes it
            if ((target.x < 0 || target.x > switchMenu.getWidth() || target.y < 0 || target.y > switchMenu.getHeight()) && switchMenu.getSpine().currentAnim().equals("idle2")) {
                for (EventListener l :
                        switchMenu.getListeners()) {
                    if (l instanceof ClickListener)
                        ((ClickListener) l).clicked(null, screenX, screenY);
                }
                // Returning true consumes the touch, so closing the menu does not also press
                // whatever lies under the touch point.
                return true;
            }
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    protected ClassTile createLevelActor(int index) {

        // Pads the 1-based index to three digits: index 0 gives "l00lz001", index 11 gives
        // "l00lz012" and index 99 gives "l00lz100"; the option bar callback parses this same
        // suffix back into a page.
        return new ChineseLessonScene(this, "l00lz" + (index + 1 < 10 ? ("00" + (index + 1)) : (index + 1 >= 100 ? (index + 1) : ("0" + (index + 1)))), classType, font);

    }

    @Override
    public void dispose() {
        // The base class is disposed first; the lesson's asset groups and the standalone switch
        // voice are unloaded afterwards, and unused textures are released last.
        super.dispose();
        AssetLoader.getInstance().unloadAll(R.classes.chinese.anims.class);
        AssetLoader.getInstance().unloadAll(R.music.chinese.class);
        AssetLoader.getInstance().unloadAll(R.music.chineseJ.class);
        AssetLoader.getInstance().unloadAll(R.classes.chineseJ.anims.class);
        AssetLoader.getInstance().unload("music/voice/svo_switch_rz.mp3");
        releaseUnusedTextures();
    }

    @Override
    public void act(float delta) {
        // Scrolled far past the start: open the switch dialog automatically
        if (switchButton != null && switchButton.isVisible()) {
            // Opens the switch dialog on its own when the scroller is on page 1 and flinging in
            // the negative direction faster than 2000, provided no actor named "SwitchDialog"
            // already exists; the touchable check that follows avoids a second dialog, because a
            // click disables the button.
            if (categoryInfo != null && 1 == categoryInfo.getCurrentPage() && categoryInfo.getFlingDirection() < 0 && Math.abs(categoryInfo.getFlingDirection()) > 2000 && getRoot().findActor("SwitchDialog") == null) {
                if (switchButton.getTouchable() != Touchable.disabled) {
                    for (EventListener l : switchButton.getListeners()) {
                        if (l != null && l instanceof com.badlogic.gdx.scenes.scene2d.utils.ClickListener) {
                            ((com.badlogic.gdx.scenes.scene2d.utils.ClickListener) l).clicked(null, 0, 0);
                            break;
                        }
                    }
                }
            }
        }
        // Runs after the auto-trigger check, so a dialog added here is updated in this same frame.
        super.act(delta);
    }

    @Override
    public void update(Observable obs, Object obj) {
        // Drops MCbean notifications so they never reach the base class's handling.
        if (obj != null && obj instanceof MCbean)
            return;
        super.update(obs, obj);
    }

    @Override
    public void handleBackPress() {
        // Back closes the open menu first
        if (switchMenu != null && switchMenu.getSpine().currentAnim().equals("idle2")) {
            for (EventListener l :
                    switchMenu.getListeners()) {
                if (l instanceof com.badlogic.gdx.scenes.scene2d.utils.ClickListener)
                    ((com.badlogic.gdx.scenes.scene2d.utils.ClickListener) l).clicked(null, 0, 0);
            }
        } else super.handleBackPress();
    }

    @Override
    protected int startLoading() {
        // Returns a fixed value of 52 to the base class, with no dependence on any state of this
        // screen.
        return 52;
    }
}
