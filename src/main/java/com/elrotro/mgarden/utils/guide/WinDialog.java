/*
 * Plays a full-screen win screen of skeleton animations, a dim overlay and sounds when added to a
 * stage, and tears it down when removed. setStage drives the lifecycle: on attach it sizes the
 * group to the stage and starts sounds, and initActors then creates the animations, wires the two
 * buttons and calls playIntro to stagger their entrances with timed actions. Each button plays its
 * touch animation, tells a VideoScreen stage to go back or restart, and then fades the dialog out.
 * That removal reaches setStage with null, which calls dispose.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.by.video.VideoScreen;

public class WinDialog extends Group implements Disposable {

    private SkeletonGroup lightAnim;

    private SkeletonGroup winAnim;

    private SkeletonGroup exitButton;

    private SkeletonGroup againButton;

    private SkeletonGroup starAnim;

    private SkeletonGroup bgAnim;

    private SkeletonGroup starGlowAnim;

    private SkeletonGroup maDogAnim;

    private Texture dimTexture;

    private SkeletonGroup fgAnim;

    private TextureImage dimOverlay;

    /**
     * Created anew on each attach, with sounds keyed by their asset paths.
     */
    private SoundManager soundManager;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        if (stage != null) {


            setSize(stage.getWidth(), stage.getHeight());
            soundManager = new SoundManager();
            soundManager.addSound("window/sound/sfx_ma_dog.mp3", "window/sound/sfx_ma_dog.mp3");
            soundManager.addSound("window/sound/sfx_effect.mp3", "window/sound/sfx_effect.mp3");
            soundManager.addSound("window/sound/svo_dog_win.mp3", "window/sound/svo_dog_win.mp3");
            soundManager.playSound("window/sound/sfx_ma_dog.mp3");
            soundManager.playSound("window/sound/sfx_effect.mp3");


            // Sizing has to happen first because initActors positions everything from getWidth and
            // getHeight.
            initActors();
        } else {
            // Every detach, including the fade-out from closeWindow, ends here, which stops the
            // sounds and frees the overlay texture.
            dispose();
        }
    }

    private void initActors() {

        winAnim = new SkeletonGroup("window/anim/win.json");
        // The win banner and both buttons use fixed y values (360 and 220), while x follows the
        // width; the buttons sit at 45% and 55% of it.
        winAnim.setPosition(getWidth() * 0.5f, 360, Align.center);

        bgAnim = new SkeletonGroup("window/anim/rz_bg.json");
        bgAnim.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);

        fgAnim = new SkeletonGroup("window/anim/rz_fg.json");
        fgAnim.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);

        lightAnim = new SkeletonGroup("window/anim/light.json");
        lightAnim.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);

        exitButton = new SkeletonGroup("window/anim/exit.json");
        exitButton.setPosition(getWidth() * 0.45f, 220, Align.center);

        againButton = new SkeletonGroup("window/anim/again.json");
        againButton.setPosition(getWidth() * 0.55f, 220, Align.center);

        starAnim = new SkeletonGroup("window/anim/star.json");
        starAnim.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);

        // A second copy of the star animation. playIntro starts it 0.8 seconds after the first, so
        // the two loops run out of phase.
        starGlowAnim = new SkeletonGroup("window/anim/star.json");
        starGlowAnim.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);

        initMaDog();

        dimOverlay = new TextureImage();
        Pixmap pm = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pm.setColor(new Color(0, 0, 0, 0.7f));
        pm.fill();
        // The texture is kept in dimTexture so dispose can free it.
        NinePatchDrawable nine = new NinePatchDrawable(new NinePatch(dimTexture = new Texture(pm), 1, 1, 1, 1));
        pm.dispose();
        dimOverlay.setDrawable(nine);
        dimOverlay.setSize(getWidth(), getHeight());
        addActor(dimOverlay);


        // Children draw in the order they are added: overlay, light, both stars, background,
        // foreground. The dog is later inserted just after the background, and the banner and
        // buttons are added last, so they draw on top.
        addActor(lightAnim);
        addActor(starAnim);
        addActor(starGlowAnim);
        addActor(bgAnim);
        addActor(fgAnim);

        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Plays touch_up once and passes the runnable that performs the stage action and
                // then closes the window.
                exitButton.playAnimationThen("touch_up", false, new Runnable() {
                    @Override
                    public void run() {
                        // Only a VideoScreen stage is told to go back; on any other stage the
                        // dialog just closes.
                        if (getStage() != null && getStage() instanceof VideoScreen) {
                            ((VideoScreen) getStage()).handleBackPress();
                        }
                        closeWindow();
                    }
                });
            }
        });

        againButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                againButton.playAnimationThen("touch_up", false, new Runnable() {
                    @Override
                    public void run() {
                        if (getStage() != null && getStage() instanceof VideoScreen) {
                            ((VideoScreen) getStage()).restart();
                        }
                        closeWindow();
                    }
                });
            }
        });



        playIntro();
    }

    private void closeWindow() {
        // Removing the actor after the 0.3-second fade triggers setStage(null) and hence dispose.
        addAction(Actions.sequence(Actions.fadeOut(0.3f),Actions.removeActor()));
    }




    private void initMaDog(){
        maDogAnim = new SkeletonGroup("window/anim/ma_dog.json");
        // The dog is built here but stays off the group until playIntro inserts it.
        maDogAnim.setOrigin(Align.bottom);
        maDogAnim.setPosition(getWidth() * 0.5f, 560, Align.center);
    }


    private void playIntro() {
        starAnim.playAnimation("idle", true);
        starGlowAnim.addAction(Actions.delay(0.8f, Actions.run(new Runnable() {
            @Override
            public void run() {
                starGlowAnim.playAnimation("idle", true);
            }
        })));

        lightAnim.getActor().setTimeScale(1f);
        lightAnim.playAnimationAtSpeed("in", false, 0f, new Runnable() {
            @Override
            public void run() {
                // The time scale drops from 1 to 0.5 once the one-shot intro ends, before the idle
                // loop starts.
                lightAnim.getActor().setTimeScale(0.5f);
                lightAnim.playAnimation("idle", true);
            }
        });


        bgAnim.playAnimationAtSpeed("in", false, 0f, new Runnable() {
            @Override
            public void run() {
                bgAnim.playAnimation("idle", true);
            }
        });


        fgAnim.playAnimationAtSpeed("in", false, 0f, new Runnable() {
            @Override
            public void run() {
                fgAnim.playAnimation("idle", true);
            }
        });


        // The overlay alpha moves to 0.6 over 0.3 s. Then, 0.2 s later (0.5 s in), the dog joins
        // the group between background and foreground and its voice line plays.
        dimOverlay.addAction(
                Actions.sequence(
                        Actions.alpha(0.6f, 0.3f),
                        Actions.delay(0.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                addActorAfter(bgAnim, maDogAnim);
                                maDogAnim.playAnimationAtSpeed("idle", true, 0f, null);
                                soundManager.playSound("window/sound/svo_dog_win.mp3");
                            }
                        }))

                )
        );

        // Delays in this sequence add up: the banner appears at 0.7 s, the again button at 1.0 s
        // and the exit button at 1.3 s after the intro starts.
        addAction(Actions.sequence(
                Actions.delay(0.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActor(winAnim);
                        winAnim.playAnimation("idle", false);
                    }
                })),
                Actions.delay(0.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {


                        addActor(againButton);
                        againButton.playAnimation("in", false);
                    }
                })),
                Actions.delay(0.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {


                        addActor(exitButton);
                        exitButton.playAnimation("in", false);
                    }
                }))

        ));

    }


    @Override
    public void dispose() {
        // clear removes every child and action, so a later attach rebuilds everything through
        // initActors.
        clear();
        if (soundManager != null) {
            soundManager.stopAll();
        }
        if (dimTexture != null) {
            try {
                dimTexture.dispose();
            } catch (Exception ignore) {
            }
        }
    }
}
