/*
 * Shows a full-screen result popup made of skeleton animation groups over a dimmed backdrop, built
 * only once the group is attached to a stage. setStage sizes the group to the stage, loads and
 * starts the sounds, then calls buildLayout, which creates the pieces, wires the two buttons and
 * starts playIntro's staggered, action-timed reveal. A button click plays its touch animation,
 * then calls back into an ImagePreviewPage stage and fades the window out. Removing the group from
 * its stage passes a null stage, which runs dispose.
 */
package com.elrotro.mgarden.utils.anim;

import com.elrotro.mgarden.utils.guide.SoundManager;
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

import com.elrotro.mgarden.preview.ImagePreviewPage;

public class ResultWindow extends Group implements Disposable {

    private SkeletonGroup exitButton, againButton;
    private SkeletonGroup winAnim, bgGlow, fgGlow, lightAnim, star1Anim, star2Anim, dogAnim;
    /**
     * Dimming backdrop, added as the first child so every other piece draws above it.
     */
    ImageActor overlay;
    /**
     * Backs the overlay drawable, is owned by this group and is freed in dispose.
     */
    private Texture texture;

    /**
     * A new instance is created on each non-null setStage and is released in dispose.
     */
    SoundManager sounds;

    /**
     * Positions below read getWidth and getHeight, so this must run after setStage has sized the
     * group to the stage.
     */
    private void buildLayout() {
        winAnim = new SkeletonGroup("window/anim/win.json");
        winAnim.setPosition(getWidth() * .5f, 360, Align.center);

        bgGlow = new SkeletonGroup("window/anim/rz_bg.json");
        bgGlow.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        fgGlow = new SkeletonGroup("window/anim/rz_fg.json");
        fgGlow.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        lightAnim = new SkeletonGroup("window/anim/light.json");
        lightAnim.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        exitButton = new SkeletonGroup("window/anim/exit.json");
        // Buttons sit either side of the centre, e.g. a width of 1280 puts exit at x 576 and again
        // at x 704.
        exitButton.setPosition(getWidth() * .45f, 220, Align.center);

        againButton = new SkeletonGroup("window/anim/again.json");
        againButton.setPosition(getWidth() * .55f, 220, Align.center);

        star1Anim = new SkeletonGroup("window/anim/star.json");
        star1Anim.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        star2Anim = new SkeletonGroup("window/anim/star.json");
        star2Anim.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        // The dog is created here but only added to the group later in playIntro, so it stays
        // hidden at first.
        buildDog();

        overlay = new ImageActor();
        // Three by three pixels with one-pixel nine-patch borders, so the centre pixel stretches
        // to any size; Color(0xFF) as RGBA8888 is opaque black.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xFF));
        pixmap.fill();
        texture = new Texture(pixmap);
        NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(
                texture,
                1, 1, 1, 1));
        // The texture already holds the uploaded pixels, so the pixmap is no longer needed.
        pixmap.dispose();
        overlay.setDrawable(drawable);
        addActor(overlay);

        // Add order fixes draw order: later children draw on top of earlier ones.
        addActor(lightAnim);
        addActor(star1Anim);
        addActor(star2Anim);
        addActor(bgGlow);
        addActor(fgGlow);

        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The window closes only after the touch_up animation finishes, through its
                // completion callback.
                exitButton.playAnimation("touch_up", false, new Runnable() {
                    @Override
                    public void run() {
                        // Navigation happens only when the stage is an ImagePreviewPage; any other
                        // stage still gets the fade out.
                        if (getStage() != null) {
                            if (getStage() instanceof ImagePreviewPage) {
                                ((ImagePreviewPage) getStage()).onBackPressed();
                            }
                        }
                        fadeAndRemove();
                    }
                });
            }
        });
        againButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                againButton.playAnimation("touch_up", false, new Runnable() {
                    @Override
                    public void run() {
                        if (getStage() != null && getStage() instanceof ImagePreviewPage) {
                            ((ImagePreviewPage) getStage()).restart();
                        }
                        fadeAndRemove();
                    }
                });
            }
        });

        playIntro();
    }

    private void fadeAndRemove() {
        // removeActor detaches the group, so setStage(null) runs and that disposes it.
        addAction(Actions.sequence(Actions.fadeOut(.3f), Actions.removeActor()));
    }

    private void buildDog() {
        dogAnim = new SkeletonGroup("window/anim/ma_dog.json");
        // Puts the origin at the bottom centre for any scaling or rotation of the dog.
        dogAnim.setOrigin(Align.bottom);
        dogAnim.setPosition(getWidth() * .5f, 560, Align.center);
    }

    private void playIntro() {
        star1Anim.playAnimation("idle", true);
        star2Anim.addAction(Actions.delay(.8f, Actions.run(new Runnable() {
            @Override
            public void run() {
                star2Anim.playAnimation("idle", true);
            }
        })));
        // The intro runs at normal speed; its completion callback halves the speed for the looping
        // idle.
        lightAnim.getSkeleton().setTimeScale(1);
        lightAnim.playAnimation("in", false, 0, new Runnable() {
            @Override
            public void run() {
                lightAnim.getSkeleton().setTimeScale(.5f);
                lightAnim.playAnimation("idle", true);
            }
        });

        bgGlow.playAnimation("in", false, 0, new Runnable() {
            @Override
            public void run() {
                bgGlow.playAnimation("idle", true);
            }
        });
        fgGlow.playAnimation("in", false, 0, new Runnable() {
            @Override
            public void run() {
                fgGlow.playAnimation("idle", true);
            }
        });

        // The overlay fades to 60% alpha over 0.3s, then 0.2s later the dog is inserted just after
        // bgGlow, which puts it between bgGlow and fgGlow. Its voice line plays at the same
        // moment.
        overlay.addAction(Actions.sequence(
                Actions.alpha(.6f, .3f)
                , Actions.delay(.2f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActorAfter(bgGlow, dogAnim);
                        dogAnim.playAnimation("idle", true, 0, null);
                        sounds.play("window/sound/svo_dog_win.mp3");
                    }
                }))
        ));

        // Delays in a sequence add up: winAnim appears at 0.7s, the again button at 1.0s and the
        // exit button at 1.3s. These actions run while the group is on the stage.
        this.addAction(Actions.sequence(
                Actions.delay(.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActor(winAnim);
                        winAnim.playAnimation("idle", false);
                    }
                })),
                Actions.delay(.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActor(againButton);
                        againButton.playAnimation("in", false);
                    }
                })),
                Actions.delay(.3f, Actions.run(new Runnable() {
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
        // Removes all children and their actions before freeing shared resources.
        clear();
        if (texture != null) {
            // Any exception from freeing the texture is ignored, so the sounds are still released.
            try {
                texture.dispose();
            } catch (Exception ignored) {
            }
        }
        if (sounds != null) {
            sounds.release();
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Each attach builds a fresh layout and SoundManager, and a null stage means the group was
        // removed.
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            sounds = new SoundManager();
            // Each sound is loaded under a key equal to its path, and play looks it up by that
            // same key.
            sounds.load("window/sound/sfx_ma_dog.mp3", "window/sound/sfx_ma_dog.mp3");
            sounds.load("window/sound/sfx_effect.mp3", "window/sound/sfx_effect.mp3");
            sounds.load("window/sound/svo_dog_win.mp3", "window/sound/svo_dog_win.mp3");
            // These two effects start right away, while the dog voice line waits until the dog
            // appears in playIntro.
            sounds.play("window/sound/sfx_ma_dog.mp3");
            sounds.play("window/sound/sfx_effect.mp3");
            buildLayout();
        } else {
            dispose();
        }
    }
}
