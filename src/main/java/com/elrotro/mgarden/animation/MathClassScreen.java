/*
 * Builds a scene2d home stage for a set of class entries: a sky-and-sea scene of skeleton
 * animations where tapping one of four entry figures plays its voice clip and, after a short
 * delay, fades to another screen. The constructor queues assets, onEnter lays out the scene inside
 * cloudGroup and optionally a top bar of icons, then either plays an intro video (only for the
 * first instance in the process, via the static introShown) or starts the idle-animation cycle and
 * back button directly; finishIntro runs those same tail steps once the video ends or is skipped.
 * Each frame act slides the plane and whale back and forth, and every touch spawns a star sprite
 * from a lazily built pool. Screen changes go through LoginGame's shared loading view: the next
 * stage is set on it first, then this stage fades to it and usually disposes itself in the fade
 * callback.
 */
package com.elrotro.mgarden.animation;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.classes.item2.PaintingSelectScreen;
import com.elrotro.mgarden.ui.level.MathLevelScreen;
import com.elrotro.mgarden.ui.screen.MathScreen;
import com.elrotro.mgarden.dialog.ScrollingBanner;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.password.PasswordDialog;
import com.elrotro.mgarden.by.video.LoadingView;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.UserInfoEvents;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.SoundManager;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.Date;
import java.util.HashMap;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class MathClassScreen extends BaseStage {
    /**
     * Scratch vector reused by the three touch handlers for the stage-space touch point, so no
     * vector is allocated per event.
     */
    private Vector2 touchPoint = new Vector2();
    /**
     * Stays null until the first touch; spawnStar builds it on demand.
     */
    private SpritePool starPool; //星星飞溅的特效

    private Group topBar;
    private Group cloudGroup;
    /**
     * cloudGroup's hit override refuses this actor, so it can never be the target of a touch.
     */
    private SkeletonGroup dao;
    private SkeletonGroup plane, whale;
    /**
     * The value is subtracted from the x position on every act call, so the plane moves one stage
     * unit per frame whatever the frame delta is.
     */
    private int planeDirection = -1; //飞机方向 -1从左往右 1 从右往左
    /**
     * Same convention as planeDirection, applied to the whale in act.
     */
    private int whaleDirection = -1;

    /**
     * Countdown state for the coupon badge in buildTopBar; couponEndTime holds the stored end
     * moment and is compared with System.currentTimeMillis on each tick.
     */
    private long couponHours, couponMinutes, couponSeconds, couponEndTime;
    private String couponText;

    private PausableActor videoActor;
    private TextureImage skipButton; // 片头跳过
    /**
     * Static, so it outlives any one screen: only the first MathClassScreen created in the process
     * shows the intro video, later ones go straight to the scene.
     */
    private static boolean introShown = false;

    /**
     * The four tappable entries, in the order onEnter adds them; the idle cycle walks this list.
     */
    private Array<SkeletonGroup> animList = new Array<>(4);
    /**
     * Grows on every cycle tick and is never reset; the modulo at the point of use maps it onto
     * the list.
     */
    private int animIndex = 0;


    /**
     * Registers the four voice clips, the class asset bundle and the two math image files with the
     * shared AssetLoader; dispose unloads exactly these paths, so anything added here needs a
     * matching unload there.
     */
    public MathClassScreen() {
        AssetLoader.getInstance().preloadMusic("music/wk/svo_abcmm.mp3");
        AssetLoader.getInstance().preloadMusic("music/wk/svo_rzmh.mp3");
        AssetLoader.getInstance().preloadMusic("music/wk/svo_zqhh.mp3");
        AssetLoader.getInstance().preloadMusic("music/wk/svo_szmh.mp3");
        AssetLoader.getInstance().loadClass(R.classes.wk.class);

        AssetLoader.getInstance().preloadMusic("classes/math/imgs/math.png");
        AssetLoader.getInstance().preloadMusic("classes/math/imgs/math.atlas");
    }

    @Override
    public void onEnter() {
        UserInfoEvents.getInstance().setMode(ClassCache.ClassType.XZ);
        // Must run before any listener below fires, since each entry's click handler plays sounds
        // through soundManager.
        preloadSounds();

        // Group.hit returns the topmost hit child; when that child is dao the override returns
        // null, so a touch on dao reaches no actor at all. Entry figures added later are drawn
        // above dao and are still hit first.
        cloudGroup = new Group() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                Actor actor = super.hit(x, y, touchable);
                return actor == dao ? null : actor;
            }
        };
        cloudGroup.setSize(getWidth(), getHeight());

        //设置背景色
        Pixmap bgPixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
        bgPixmap.setColor(117 / 255f, 242 / 255f, 244 / 255f, 1);
        bgPixmap.fill();
        TextureImage background = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(bgPixmap), 1, 1, 1, 1)));
        bgPixmap.dispose();
        // Covers the top 40% of the stage, for example on a 1080-high stage a 432-high strip
        // placed at y 648.
        background.setSize(getWidth(), getHeight() * 0.4f);
        background.setPosition(0, getHeight() - background.getHeight());
        cloudGroup.addActor(background);

        // Draw order follows addActor order: sky colour, scrolling clouds, plane, background
        // image, whale, dao, the four entries, then the submarine. So the plane is drawn beneath
        // the background image.
        cloudGroup.addActor(new ScrollingBanner(new Texture("main/imgs/bg_cloud.png")));

        //飞机
        plane = new SkeletonGroup("classes/wk/anims/feiji.json");
        plane.playAnimation("animation",true);
        plane.setPosition(400f, 700f);
        cloudGroup.addActor(plane);

        //背景
        TextureImage bgX = new TextureImage("classes/wk/imgs/background.png");
        cloudGroup.addActor(bgX);

        //鲸鱼
        whale = new SkeletonGroup("classes/wk/anims/whale.json");
        whale.playAnimation("idle",true);
        whale.setPosition(50f, 8f);
        cloudGroup.addActor(whale);

        dao = new SkeletonGroup("classes/wk/anims/dao.json");
        dao.playAnimation("idle",true);
        // Centred horizontally and then shifted 10 units right, for example stage width 1920 and
        // dao width 400 give x 770.
        dao.setPosition((getWidth() - dao.getWidth()) / 2f + 10,5);
        cloudGroup.addActor(dao);

        // 用于延时跳转的空 Actor
        Actor clickArea = new Actor();
        addActor(clickArea);

        //妙红
        SkeletonGroup miaohong = new SkeletonGroup("classes/wk/anims/miaohong.json");
        miaohong.playAnimation("idle1",true);
        miaohong.setPosition(132, getHeight() - 470f);
        // All four entry listeners share one pattern: report the click, stop any playing voice,
        // play this entry's clip, then after a fixed delay (1.8, 1.7, 1.7 and 2 seconds) block
        // input and fade to the entry's screen.
        miaohong.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                trackClick("ProductEntrance","DepictChinese");

                // Drops a transition still waiting from an earlier tap on a different entry.
                clickArea.clearActions();
                soundManager.stopAll();
                soundManager.playSound("music/wk/svo_rzmh.mp3");
                clickArea.addAction(Actions.delay(1.8f, run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocks every further tap on this stage during the fade;
                            // enableAllTouch turns root touch back on.
                            getRoot().setTouchable(Touchable.disabled);
                            soundManager.playSound("music/voice/sfx_button_in.mp3");
                            MedalScreen medal = new MedalScreen(false);
                            // The new screen is handed to the shared loading view, the fade
                            // targets that view, and this stage is disposed only after the fade
                            // completes.
                            LoginGame.getInstance().sharedResources.setNext(medal);
                            Transitions.fadeTransition(MathClassScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                @Override
                                public void run() {
                                    dispose();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                })));
            }
        });
        cloudGroup.addActor(miaohong);
        animList.add(miaohong);

        //绘画
        SkeletonGroup hh = new SkeletonGroup("classes/wk/anims/huihua.json");
        hh.playAnimation("idle1",true);
        hh.setPosition(780, getHeight() - 468f);
        // Same click pattern as the entry above, leading to the painting selection screen after
        // 1.7 seconds.
        hh.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                trackClick("ProductEntrance","DepictPainting");

                clickArea.clearActions();
                soundManager.stopAll();
                soundManager.playSound("music/wk/svo_zqhh.mp3");
                clickArea.addAction(Actions.delay(1.7f, run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getRoot().setTouchable(Touchable.disabled);
                            soundManager.playSound("music/voice/sfx_button_in.mp3");
                            PaintingSelectScreen selectScreen = new PaintingSelectScreen(false);
                            LoginGame.getInstance().sharedResources.setNext(selectScreen);
                            Transitions.fadeTransition(MathClassScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                @Override
                                public void run() {
                                    dispose();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                })));
            }
        });
        cloudGroup.addActor(hh);
        animList.add(hh);


        //数字math
        SkeletonGroup shuzi = new SkeletonGroup("classes/wk/anims/shuziMH.json");
        shuzi.playAnimation("idle1",true);
        shuzi.setPosition(243, getHeight() - 739f);
        // Same click pattern, leading to MathLevelScreen after 1.7 seconds.
        shuzi.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                trackClick("ProductEntrance","DepictNum");

                clickArea.clearActions();
                soundManager.stopAll();
                soundManager.playSound("music/wk/svo_szmh.mp3");
                clickArea.addAction(Actions.delay(1.7f, run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getRoot().setTouchable(Touchable.disabled);
                            soundManager.playSound("music/voice/sfx_button_in.mp3");
                            MathLevelScreen math = new MathLevelScreen();
                            LoginGame.getInstance().sharedResources.setNext(math);
                            Transitions.fadeTransition(MathClassScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                @Override
                                public void run() {
                                    dispose();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                })));
            }
        });
        cloudGroup.addActor(shuzi);
        animList.add(shuzi);

        //字母
        SkeletonGroup zi = new SkeletonGroup("classes/wk/anims/abcmiaomo.json");
        zi.playAnimation("idle1",true);
        zi.setPosition(823, getHeight() - 743f);
        // Same click pattern, leading to MathScreen after the longest delay, 2 seconds.
        zi.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                trackClick("ProductEntrance","DepictLetter");

                clickArea.clearActions();
                soundManager.stopAll();
                soundManager.playSound("music/wk/svo_abcmm.mp3");
                clickArea.addAction(Actions.delay(2f, run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getRoot().setTouchable(Touchable.disabled);
                            soundManager.playSound("music/voice/sfx_button_in.mp3");
                            MathScreen math = new MathScreen();
                            LoginGame.getInstance().sharedResources.setNext(math);
                            Transitions.fadeTransition(MathClassScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                                @Override
                                public void run() {
                                    dispose();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                })));

            }
        });
        cloudGroup.addActor(zi);
        animList.add(zi);

        //潜艇
        SkeletonGroup xx = new SkeletonGroup("classes/wk/anims/qianting.json");
        xx.playAnimation("idle",true);
        xx.setPosition(1246, 0);
        cloudGroup.addActor(xx);

        //缩小数组
        animList.shrink();

        // Added after clickArea and before the top bar, back button, video and popups, which all
        // draw above the scene.
        addActor(cloudGroup);

        // The top bar is skipped only on iOS with examine mode on, so topBar can be null and every
        // later use checks for that.
        if(!isIosWithFeature()) {
            buildTopBar();
        }

        // The first instance hides the scene and top bar behind the video; finishIntro shows them
        // again. introShown is set before the video starts, so later instances skip the intro even
        // if this one never finishes it.
        if(!introShown) {
            if (topBar != null) {
                topBar.setVisible(false);
            }
            cloudGroup.setVisible(false); //隐藏普通项目

            introShown = true;
            playIntroVideo();
        } else {
            // Every 5 seconds the next entry plays idle2 once and then returns to looping idle1.
            // With four entries, animIndex 0 picks miaohong, 3 picks zi, and 4 wraps to miaohong
            // again (4 % 4 = 0). finishIntro installs the same action, so both copies need
            // changing together.
            cloudGroup.addAction(repeat(RepeatAction.FOREVER, sequence(delay(5), run(new Runnable() {
                @Override
                public void run() {
                    // sg is captured as a local so the completion callback returns the same actor
                    // to idle1 even after animIndex has moved on.
                    SkeletonGroup sg = animList.get(animIndex++ % animList.size);
                    sg.playAnimationThen("idle2", false, new Runnable() {
                        @Override
                        public void run() {
                            sg.playAnimation("idle1",true);
                        }
                    });
                }
            }))));

            //返回按钮
            addBackButton();
        }
    }

    private void playIntroVideo() {
        // The platform layer supplies the video actor; it is shown over the whole stage and
        // removed by finishIntro.
        videoActor = Platform.get().getAppManager().createVideo();

        // Read once and captured by the listeners below. When the stored flag is true, tapping
        // anywhere on the video ends the intro; when it is false, only the end of playback or the
        // skip button ends it.
        boolean first  = PreferenceStore.getUserPreferences().getBoolean("isFirst");
        if (first) {
            videoActor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    finishIntro();
                }
            });
        }

        // Resumes the video actor when playback reports that it has started.
        videoActor.setStartTask(new Runnable() {
            @Override
            public void run() {
                videoActor.onResume();
            }
        });
        // On completion finishIntro is handed to NetAction.postRunnable instead of being called
        // directly inside the end callback, and only while Gdx.app exists.
        videoActor.setEndTask(new Runnable() {
            @Override
            public void run() {
                if(Gdx.app != null) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (!first) {
                                // true ^ first equals !first, so with first false this stores
                                // true; later visits then allow tap-to-skip on the video.
                                PreferenceStore.getUserPreferences().putBoolean("isFirst", true ^ first).flush();
                            }
                            finishIntro();
                        }
                    });
                }

            }
        });
        videoActor.onLoad(AssetLoader.getInstance().resolve("videos/begin.mp4"));
        if(videoActor != null) {
            videoActor.setSize(getWidth(), getHeight());
            // With the height just set to the stage height, this works out to y 0; the
            // vertical-centring form only matters if the size changes.
            videoActor.setPosition(0, (getHeight() - videoActor.getHeight()) / 2);
            addActor(videoActor);
        }

        // The skip button sits 20 units in from the right of the available width and 50 above the
        // bottom inset. It starts at alpha 0 and fades in over 0.3 seconds after a 3-second delay.
        skipButton = new TextureImage("classes/wk/imgs/ic_skip.png");
        float skipBtnRightInset = 20f;
        float skipBtnBottomInset = 50f;
        skipButton.setPosition(getAvailableWidth() - skipButton.getWidth() - skipBtnRightInset, getBottomInset() + skipBtnBottomInset);
        skipButton.getColor().a = 0;
        skipButton.addAction(sequence(delay(3), fadeIn(0.3f)));
        skipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same flag write as the video end task, so skipping counts the same as watching
                // to the end.
                if (!first) {
                    PreferenceStore.getUserPreferences().putBoolean("isFirst", true ^ first).flush();
                }
                finishIntro();
            }
        });
        addActor(skipButton);
    }

    /**
     * True only on iOS with the examine-mode setting on; onEnter then builds no top bar.
     */
    private boolean isIosWithFeature() {
        return Gdx.app.getType() == Application.ApplicationType.iOS
                && AppSettings.getInstance().isExamineMode();
    }

    /**
     * The pool is built on first use from the star plist and the star texture already held by
     * AssetLoader. Each obtained sprite loops, is placed at the touch point and is raised to the
     * front so it draws over every other actor. Any exception is printed and the touch carries on.
     */
    private void spawnStar(float x, float y) {
        try {
            if(starPool == null) {
                starPool = new SpritePool(16, 40, "main/imgs/star.plist", (Texture) AssetLoader.getInstance().get("main/imgs/star.png"));
            }
            BaseSprite star = (BaseSprite) starPool.obtain();
            star.setLooping(true);
            star.setPosition(x, y);
            addActor(star);
            star.toFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
        screenToStageCoordinates(touchPoint);
        spawnStar(touchPoint.x, touchPoint.y);
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
        screenToStageCoordinates(touchPoint);
        spawnStar(touchPoint.x, touchPoint.y);
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
        screenToStageCoordinates(touchPoint);
        spawnStar(touchPoint.x, touchPoint.y);
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Reached from a tap on the video, the video end task or the skip button. It removes the skip
     * button and the video, then reveals the scene and starts the same idle cycle and back button
     * that onEnter uses when no intro plays.
     */
    private void finishIntro() {
        if(skipButton != null && skipButton.getParent() != null) {
            skipButton.remove();
        }
        if(videoActor != null) {
            videoActor.onHide();
            videoActor.remove();
            // videoActor must be nulled before playBgmIfNeeded below, because music starts only
            // when no video actor is held.
            videoActor.dispose();
            videoActor = null;
        }

        if(cloudGroup != null) {
            cloudGroup.setVisible(true);
        }
        if(topBar != null) {
            topBar.setVisible(true);
        }

        playBgmIfNeeded();

        cloudGroup.addAction(repeat(RepeatAction.FOREVER, sequence(delay(5), run(new Runnable() {
            @Override
            public void run() {
                SkeletonGroup sg = animList.get(animIndex++ % animList.size);
                sg.playAnimationThen("idle2", false, new Runnable() {
                    @Override
                    public void run() {
                        sg.playAnimation("idle1",true);
                    }
                });
            }
        }))));

        //返回按钮
        addBackButton();
    }

    /**
     * Plays the looping background music when the music setting is on (true when unset) and no
     * intro video is held, so music never overlaps the video.
     */
    private void playBgmIfNeeded() {
        if (PreferenceStore.getSettingsPreferences().getBoolean("sp_bg_music_enable", true)) {
            if (videoActor == null) {
                playMusic("music/bgm/bgm.mp3", true, 0.5F, 1);
            }
        }
    }

    /**
     * Unloads the same paths the constructor registered, after the base stage has released its own
     * resources.
     */
    @Override
    public void dispose() {
        super.dispose();

        AssetLoader.getInstance().unload("music/wk/svo_abcmm.mp3");
        AssetLoader.getInstance().unload("music/wk/svo_szmh.mp3");
        AssetLoader.getInstance().unload("music/wk/svo_zqhh.mp3");
        AssetLoader.getInstance().unload("music/wk/svo_rzmh.mp3");
        AssetLoader.getInstance().unloadClass(R.classes.wk.class);

        AssetLoader.getInstance().unload("classes/math/imgs/math.png");
        AssetLoader.getInstance().unload("classes/math/imgs/math.atlas");
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        getRoot().setTouchable(Touchable.enabled);

        playBgmIfNeeded();
        scheduleLogoutCheck();
    }

    /**
     * soundManager comes from the base stage and is created here only if absent. Each key equals
     * its path, so the playSound calls elsewhere look sounds up by path.
     */
    private void preloadSounds() {
        if (soundManager == null) {
            soundManager = new SoundManager();
        }
        soundManager.addSound("music/voice/sfx_button_in.mp3", "music/voice/sfx_button_in.mp3");
        soundManager.addSound("music/wk/svo_zqhh.mp3", "music/wk/svo_zqhh.mp3");
        soundManager.addSound("music/wk/svo_rzmh.mp3", "music/wk/svo_rzmh.mp3");
        soundManager.addSound("music/wk/svo_szmh.mp3", "music/wk/svo_szmh.mp3");
        soundManager.addSound("music/wk/svo_abcmm.mp3", "music/wk/svo_abcmm.mp3");
    }

    /**
     * The password dialog appears only when the keyboard setting is on and PARENT_PASSWORD_STATUS
     * equals 1; both default to those values, so with nothing stored the dialog shows. Otherwise
     * onPass runs at once. In the dialog case onPass is handed to PasswordDialog, which decides
     * when to run it.
     */
    private void checkParentPassword(final Runnable onPass) {
        boolean pwdEnable = PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_pwd_keyboard_enable", true);
        int pwd = PreferenceStore.getSettingsPreferences().getInteger("PARENT_PASSWORD_STATUS", 1);

        if (pwdEnable && 1 == pwd) {
            Window.WindowStyle style = new Window.WindowStyle();
            style.titleFont = new NativeFont();
            PasswordDialog dialog = new PasswordDialog("", style, onPass);
            dialog.show(this);
        } else {
            onPass.run();
        }
    }

    /**
     * Opens the platform activity center, pauses this stage while it is shown, and reports the
     * tap.
     */
    void openActivityCenter() {
        Platform.get().getAppManager().gotoActivityCenter(Gdx.app);

        setPaused(true);
        trackClick("TopNaviBar","Welfare");
    }

    /**
     * The click is reported straight away, before the password check and whether or not it passes;
     * the course center opens and the stage pauses only inside onPass.
     */
    private void openCourseCenter() {
        checkParentPassword(new Runnable() {
            @Override
            public void run() {
                ActionReporter.reportAction(ActionReporter.ACTION_1 + "");
                Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                setPaused(true);
            }
        });
        trackClick("TopNaviBar","Purchase");
    }


    /**
     * The plane and whale move one unit per frame and turn around only once fully off screen: past
     * the left edge when x <= -width, past the right when x >= stage width + width. For example,
     * with stage width 1920 and plane width 200, the plane starting at 400 moves right until x
     * reaches 2120 after 1720 frames, then flips and heads left.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (plane != null) {
            if (plane.getX() <= -plane.getWidth()) {
                plane.getActor().getSkeleton().setFlipX(false);
                planeDirection = -1;
            } else if (plane.getX() >= getWidth() + plane.getWidth()) {
                plane.getActor().getSkeleton().setFlipX(true);
                planeDirection = 1;
            }
        }
        if (plane != null) {
            plane.setX(plane.getX() - planeDirection);
        }

        if(whale != null) {
        	if(whale.getX() <= -whale.getWidth()){
        		whale.getActor().getSkeleton().setFlipX(false);
        		whaleDirection = -1;
        	}else if(whale.getX() >= getWidth() + whale.getWidth()){
        		whale.getActor().getSkeleton().setFlipX(true);
        		whaleDirection = 1;
        	}
        }
        
        if(whale != null) {
        	whale.setX(whale.getX() - whaleDirection);
        }
    }

    /**
     * Needs the math atlas already loaded through AssetLoader (the constructor registers it). The
     * button is scaled to 0.6 about its centre and anchored by its top-left corner 20 units in
     * from the left and top insets.
     */
    protected void addBackButton() {
        TextureAtlas mathAtlas = (TextureAtlas) AssetLoader.getInstance().get("classes/math/imgs/math.atlas");
        TextureAtlas.AtlasRegion back = mathAtlas.findRegion("ic_back");
        TintOnTouchImage backWrap = new TintOnTouchImage(back);
        backWrap.setName("backButton");
        backWrap.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handleBackPress();
            }
        });

        //返回按钮
        backWrap.setOrigin(Align.center);
        backWrap.setScale(0.6f);
        float backBtnLeftInset = 20f;
        float backBtnTopInset = 20f;
        backWrap.setPosition(getLeftInset() + backBtnLeftInset, getTopInset() - backBtnTopInset, Align.topLeft);
        addActor(backWrap);
    }

    /**
     * Lays out the icons left to right in the order they are added (ry icon if present, store,
     * activity, settings), each vertically centred and 18 units apart. The bar is anchored near
     * the top-right corner and shrunk when the content scale is under 0.8. The coupon badge is
     * placed relative to the finished bar.
     */
    private void buildTopBar() {
        topBar = new Group();
        //活动中心
        TintOnTouchImage actIcon = new TintOnTouchImage("main/imgs2/ic_act.png");
        actIcon.setSize(actIcon.getWidth() * 1.3f, actIcon.getHeight() * 1.3f);
        //商店
        TintOnTouchImage bagIcon = new TintOnTouchImage("main/imgs2/ic_store.png");
        bagIcon.setSize(bagIcon.getWidth() * 1.3f, bagIcon.getHeight() * 1.3f);
        //如芋
        TintOnTouchImage ryIcon = new TintOnTouchImage("classes/wk/imgs/ic_rouyu.png");

        // The bar height is the tallest of the activity, store and ry icons; shorter icons are
        // centred within it by the layout loop below.
        topBar.setHeight(Math.max(Math.max(actIcon.getHeight(), bagIcon.getHeight()), ryIcon.getHeight()));

        //家长中心
        TextureImage setIcon = new TintOnTouchImage("main/imgs2/ic_set.png");
        setIcon.setSize(setIcon.getWidth() * 1.3f, setIcon.getHeight() * 1.3f);
        // The width accumulates only the icons actually added: it starts from settings plus store,
        // and the optional icons add their widths when they join.
        topBar.setWidth(setIcon.getWidth() + bagIcon.getWidth());


        //nearmeco 渠道 关闭如芋图标
        if (!Platform.get().getAppManager().getChannel().contains("nearmeco")) {
            topBar.addActor(ryIcon);
            topBar.setWidth(topBar.getWidth() + ryIcon.getWidth());
        }

        topBar.addActor(bagIcon);
        if (!"huaweiap".equals(Platform.get().getAppManager().getChannel()) || !"xxj-fwh".equals(Platform.get().getAppManager().getChannel())) {
            topBar.addActor(actIcon);
            topBar.setWidth(topBar.getWidth() + actIcon.getWidth());

        }

        topBar.addActor(setIcon);
        addActor(topBar);


        // Adds one 18-unit gap between each pair of children; Math.max keeps an empty bar at zero
        // gaps. With all four icons that is 3 × 18 = 54 extra units.
        topBar.setWidth(topBar.getWidth() + Math.max(topBar.getChildren().size - 1, 0) * 18);
        float topBarRightInset = 18f;
        // Places the bar 18 units from the right of the available width and 18 below the top
        // inset. The top-right origin makes any scaling below 0.8 shrink toward that corner, so
        // the bar stays pinned there.
        topBar.setPosition(getAvailableWidth() - topBar.getWidth() - topBarRightInset, getTopInset() - topBar.getHeight() - topBarRightInset);
        topBar.setOrigin(Align.topRight);
        if(getContentScale() < 0.8f) {
            topBar.setScale(getContentScale());
        }


        //按钮间距18横向排列
        int x = 0;
        for (int i = 0; i < topBar.getChildren().size; i++) {
            Actor child = topBar.getChildren().get(i);
            child.setPosition(x, (topBar.getHeight() - child.getHeight()) / 2);
            x += child.getWidth() + 18;
        }

        // After the password check, and only when the loading view has no next stage already
        // queued, this opens the parent center with this screen as its previous screen and caches
        // it in cachedStage. The fade passes no dispose callback, so this stage stays alive to be
        // returned to.
        setIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackClick("TopNaviBar","ParentCenter");
                checkParentPassword(new Runnable() {
                    @Override
                    public void run() {
                        if (!LoginGame.getInstance().sharedResources.hasNext()) {
                            ParentCenterScreen parentCenter = new ParentCenterScreen();
                            parentCenter.setPreviousScreen(MathClassScreen.this);
                            LoadingView loading = LoginGame.getInstance().sharedResources;
                            LoginGame.getInstance().cachedStage = parentCenter;
                            loading.setNext(parentCenter);
                            Transitions.fadeTransition(MathClassScreen.this, LoginGame.getInstance().sharedResources, null);
                        }
                    }
                });
            }
        });
        actIcon.addListener(new ActorGestureListener() {
            public void tap(InputEvent event, float x, float y, int count, int button) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                openActivityCenter();
            }
        });

        //商店按钮呼吸动画
        bagIcon.setOrigin(Align.center);
        // The store icon breathes: 1 second up to 1.05, 1 second down to 0.95, forever, scaling in
        // place about its centre.
        SequenceAction sa = sequence(scaleTo(1.05f, 1.05f, 1), scaleTo(0.95f, 0.95f, 1));
        bagIcon.addAction(repeat(RepeatAction.FOREVER, parallel(sa)));

        bagIcon.addListener(new ActorGestureListener() {
            public void tap(InputEvent event, float x, float y, int count, int button) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                openCourseCenter();
            }
        });
        ryIcon.addListener(new ActorGestureListener() {
            public void tap(InputEvent event, float x, float y, int count, int button) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                showDownloadPopup();
                trackClick("TopNaviBar","Ry");
            }
        });

        // The badge exists only when a positive CouponTime is stored. It is hidden at first and
        // shown by the first tick, a second later, that finds less than 24 hours remaining.
        long couponTime = PreferenceStore.getUserPreferences().getLong("CouponTime");
        if (couponTime > 0) {
            //优惠卷
            couponEndTime = PreferenceStore.getUserPreferences().getLong("CouponTime");
            Group bgGroup = new Group();
            TextureImage couponBg = new TextureImage("main/imgs/home_coupon_time.png");
            bgGroup.addActor(couponBg);
            bgGroup.setOrigin(Align.center);
            // Pops in from scale 0 to full size over 0.5 seconds about its centre.
            bgGroup.addAction(sequence(scaleTo(0.0f, 0.0f), scaleTo(1.0f, 1.0f, 0.5f)));
            bgGroup.setSize(couponBg.getWidth(), couponBg.getHeight());
            // Uses topBar's final position, so this must stay after the bar is positioned above.
            bgGroup.setPosition(topBar.getX() - bgGroup.getWidth() / 2 + setIcon.getWidth() * 2 - 25, topBar.getY() - topBar.getHeight() + 30);
            NativeFont nativeFont = new NativeFont();
            nativeFont.setSize(20);
            NativeLabel label = new NativeLabel("  剩余 00:00:00", nativeFont, Color.WHITE);
            bgGroup.addActor(label);

            addActor(bgGroup);
            bgGroup.setVisible(false);
            label.setPosition(bgGroup.getWidth() - label.getWidth() - 24, (bgGroup.getHeight() - label.getHeight()) / 2 + 3);
            // The countdown runs as an action on the label, so clearing the label's actions stops
            // it. Every second it splits the remaining milliseconds into hours, minutes and
            // seconds. For example 5,025,000 ms gives 1 hour, 1,425,000 / 60,000 = 23 minutes and
            // 45,000 / 1000 = 45 seconds, shown as 01:23:45.
            Action countdown = repeat((int) couponEndTime + 1,
                    delay(1, run(new Runnable() {
                        @Override
                        public void run() {
                            Date date1 = new Date(couponEndTime);
                            Date date2 = new Date(System.currentTimeMillis());
                            couponHours = (date1.getTime() - date2.getTime()) / (60 * 60 * 1000);
                            if (couponHours < 24) { //小于24小时才能看到
                                bgGroup.setVisible(true);
                                couponMinutes = (date1.getTime() - date2.getTime()) % (60 * 60 * 1000) / (60 * 1000);
                                couponSeconds = (date1.getTime() - date2.getTime()) % (60 * 1000) / 1000;
                                couponText = (couponHours < 10 ? "0" + couponHours : couponHours) + ":" + (couponMinutes < 10 ? "0" + couponMinutes : couponMinutes) + ":" + (couponSeconds < 10 ? "0" + couponSeconds : couponSeconds);
                                label.setText("  剩余 " + couponText);
                                // Re-anchored on every tick because the label's width changes with
                                // the text, keeping its right edge 24 units inside the badge.
                                label.setPosition(bgGroup.getWidth() - label.getWidth() - 24, (bgGroup.getHeight() - label.getHeight()) / 2 + 3);

                                if (couponEndTime > 0) {
                                    couponEndTime -= 1;
                                    // After the end time has passed the remainder is negative; for
                                    // example -1500 ms gives 0 hours, 0 minutes and -1 second, so
                                    // the sum is negative and the badge is removed and its
                                    // countdown stopped.
                                    if (couponHours + couponMinutes + couponSeconds < 0) {
                                        label.clearActions();
                                        getRoot().removeActor(bgGroup);
                                    }
                                }
                            } else {
                                bgGroup.setVisible(false);
                            }
                        }
                    })));
            label.addAction(countdown);
            bgGroup.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                }
            });
        }
    }

    /**
     * Three exits: fade straight to a pending stage and clear it after disposing, or fade straight
     * to an existing overlay stage, or create the overlay stage from the package name and reach it
     * through the loading view. In the last case Transitions.lastTransitionTime is reset to 0
     * before fading.
     */
    @Override
    public void handleBackPress() {
        if (LoginGame.getInstance().pendingStage != null) {
            Transitions.fadeTransition(MathClassScreen.this, LoginGame.getInstance().pendingStage, new Runnable() {
                @Override
                public void run() {
                    dispose();
                    LoginGame.getInstance().pendingStage = null;
                }
            });
        } else if (LoginGame.getInstance().overlayStage != null) {
            Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        } else {
            LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
            LoginGame.getInstance().sharedResources.setNext(LoginGame.getInstance().overlayStage);
            Transitions.lastTransitionTime = 0;
            Transitions.fadeTransition(MathClassScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        }
    }

    /**
     * Shows a popup over the whole stage: a full-size dim layer built from a 3x3 stretched pixmap,
     * and a window that slides down 100 units while fading in. Both the close and download buttons
     * run the reverse animation and remove the popup after 0.5 seconds.
     */
    private void showDownloadPopup() {
        TextureImage alphaImage = new TextureImage();
        Pixmap bgPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        bgPixmap.setColor(new Color(102));
        bgPixmap.fill();
        alphaImage.setDrawable(new NinePatchDrawable(new NinePatch(new Texture(bgPixmap), 1, 1, 1, 1)));
        bgPixmap.dispose();
        alphaImage.setSize(getWidth(), getHeight());

        final Group popGroup = new Group();

        final Group popWindow = new Group();
        TextureImage popBg = new TextureImage("classes/wk/imgs/rgb888_ry_synopsis.png", Texture.TextureFilter.Linear);  //材质格式为rgb888

        final TintOnTouchImage close = new TintOnTouchImage("classes/wk/imgs/ic_pop_close.png");
        // The window is enlarged by half the close button in each direction so the button
        // overhangs the image's top-right corner. For example, an 800x600 image and an 80x80
        // button give an 840x640 window with the button at (760, 560).
        popWindow.setSize(popBg.getWidth() + close.getWidth() / 2f, popBg.getHeight() + close.getHeight() / 2f);
        popWindow.addActor(popBg);
        close.setPosition(popWindow.getWidth() - close.getWidth(), popWindow.getHeight() - close.getHeight());
        popWindow.addActor(close);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                popWindow.setTouchable(Touchable.disabled);
                // Touch is disabled first so the popup cannot be tapped again while it animates
                // out; popGroup is removed after the same 0.5 seconds the window needs.
                popWindow.addAction(sequence(parallel(alpha(0, 0.5f), moveBy(0, 100, 0.5f, Interpolation.circleIn)), removeActor()));
                popGroup.addAction(delay(0.5f, removeActor()));
                alphaImage.addAction(fadeOut(0.5f));
            }
        });

        TintOnTouchImage down = new TintOnTouchImage("classes/wk/imgs/ic_download.png");
        // Centred horizontally within the bottom 100 units of the window.
        down.setPosition((popWindow.getWidth() - down.getWidth()) / 2, (100 - down.getHeight()) / 2);
        down.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //下载如芋
                popWindow.setTouchable(Touchable.disabled);
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                popWindow.addAction(sequence(parallel(alpha(0, 0.5f), moveBy(0, 100, 0.5f, Interpolation.circleIn)), removeActor()));
                popGroup.addAction(delay(0.5f, removeActor()));
                alphaImage.addAction(fadeOut(0.5f));
                // Starts the platform download flow and pauses this stage while it is shown.
                Platform.get().getAppManager().launcherRYWAppDownload(Gdx.app);
                setPaused(true);
            }
        });

        popWindow.addActor(down);

        // The window starts 100 units above centre and transparent; the action below brings it to
        // centre as the close animation reverses it.
        popWindow.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 100, Align.center);
        popWindow.getColor().a = 0;
        popWindow.addAction(parallel(alpha(1, 0.5f), moveBy(0, -100, 0.5f, Interpolation.circleOut)));

        popGroup.setSize(getWidth(), getHeight());
        popGroup.addActor(alphaImage);
        popGroup.addActor(popWindow);

        // Added last, so the popup draws above the scene, top bar and back button.
        addActor(popGroup);
    }

    /**
     * Reports a click only when the platform and its app manager exist; the page value is fixed
     * and the two arguments fill the first- and second-level module fields.
     */
    public void trackClick(String first,String second){
        if(Platform.get()!=null && Platform.get().getAppManager()!=null){
            HashMap<String,Object> hashMap = new HashMap<>();
            hashMap.put("CurrentPage","DepictHome");
            hashMap.put("FirstClassMoudle",first);
            hashMap.put("SecondClassMoudle",second);
            Platform.get().getAppManager().track("ClassMoudleClick",hashMap);
        }
    }
}
