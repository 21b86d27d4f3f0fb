/*
 * Builds and animates the main-screen scene for one subject panel. It holds a background, a
 * subject building (or a video showcase for VIDEO), a front-facing dog, a side-view running dog, a
 * book image and a signpost badge for the next panel. Apart from the background and the
 * group-level tap listener, everything is created in setStage, so dog, sideDog and subjectActor
 * stay null until the group joins a stage, and playWelcome, enterFromLeft and enterFromRight must
 * run after that. Tapping the building opens its door, runs the side dog inside, reports through
 * SelectListener and sets dogReady so that enterDog can run the dog back later. The shared sound
 * field keeps the last started Sound so onHidden and stopAll can stop it, and touchability is
 * switched off to lock input while an animation plays.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.ui.WebPage;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;
import com.elrotro.mgarden.utils.ads.LevelManager;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.Random;

/**
 * 主界面的小狗.
 */
public class WelcomeDogGroup extends Group {
    /**
     * Chooses which building, badge position logic, welcome voice and video behaviour this group
     * uses; compared against PanelSlot constants throughout.
     */
    PanelSlot subject;
    /**
     * Used only to pick the badge skin in addSubjectBadge; when null no badge is created and badge
     * stays null.
     */
    PanelSlot nextSubject;
    /**
     * Front-facing dog, created hidden in setStage; shown by playWelcome or at the end of a
     * side-dog run, and swapped out whenever the dog has to move sideways.
     */
    SkeletonGroup dog;
    /**
     * Side-view runner used for every horizontal move; it is made visible while dog is hidden and
     * hidden again once it reaches its target, so only one of the two shows at a time.
     */
    SkeletonGroup sideDog;
    /**
     * Null on the VIDEO panel, where videoPanel is used instead; null checks on it in
     * dispatchClick, enterDog and the entry methods rely on this.
     */
    SkeletonGroup subjectActor;
    SkeletonGroup badge;
    Image bookImage;
    /**
     * Set to true only after the side dog has run into a door and selectListener was notified;
     * enterDog runs the dog back only while it is true and clears it, and stopAll also clears it.
     */
    boolean dogReady = false;
    /**
     * Static, so the order is shared by every instance; barkListener shuffles it in place and uses
     * element 0 both as the sound choice and as the animation name, which keeps them matched.
     */
    static final Array<String> barkTypes = new Array<String>(new String[]{
            "bark", "full", "greed"
    });
    /**
     * Only created on the VIDEO panel; reset in onHidden and stopAll, auto-play started after the
     * welcome or entry animations.
     */
    HouseShowcase videoPanel;
    /**
     * Each play overwrites this field, so stop calls elsewhere only stop the most recently started
     * sound; earlier ones keep playing to their end.
     */
    Sound sound;
    /**
     * Attached to the whole group in the constructor, so x and y arrive in the group's local
     * coordinates and are compared with the dog's local bounds.
     */
    ClickListener dogListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // A tap inside the dog's rectangle delegates straight to the bark handling instead of
            // moving the dog.
            if (x >= dog.getX() && x <= dog.getX() + dog.getWidth() && y >= dog.getY() && y <= dog.getY() + dog.getHeight()) {
                barkListener.clicked(event, x, y);
            } else if (y < 140 && dog != null && dog.isVisible() && dog.getSkeleton().getCurrentAnim().equalsIgnoreCase("idle")) {
                float imgX = dog.getX();
                // The target x is the tap x minus half the dog width, which centres the dog under
                // the tap; e.g. width 200 and a tap at 900 give 800, and a dog at 729 is to the
                // left, so it runs right. Equal positions match neither branch and nothing
                // happens.
                if (imgX < x - dog.getWidth() / 2) {    // 向右走
                    dog.setVisible(false);
                    sideDog.clearActions();
                    sideDog.playAnimation("run", true);
                    sideDog.getSkeleton().getRenderer().setFlipX(false);
                    sideDog.setVisible(true);
                    sound = AssetLoader.getAssets().get("music/voice/sfx_gou_huanchangjing_pao.mp3");
                    sound.play();
                    // Duration is distance divided by 400, so the runner moves at 400 units per
                    // second; 729 to 800 takes 71/400 ≈ 0.18 s, after which the front dog takes
                    // the target position and barks.
                    sideDog.addAction(Actions.sequence(Actions.moveTo(x - dog.getWidth() / 2, dog.getY(), Math.abs(x - dog.getWidth() / 2 - imgX) / 400f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // x, y and event are captured from the tap, so the bark fires with the
                            // original tap values after the run ends.
                            dog.setPosition(x - dog.getWidth() / 2, dog.getY());
                            dog.setVisible(true);
                            sound.stop();
                            sideDog.setVisible(false);
                            barkListener.clicked(event, x, y);
                        }
                    })));
                } else if (imgX > x - dog.getWidth() / 2) { // 向左走
                    dog.setVisible(false);
                    sideDog.clearActions();
                    sideDog.playAnimation("run", true);
                    // Flipping the renderer horizontally makes the side-view run animation face
                    // left for this direction.
                    sideDog.getSkeleton().getRenderer().setFlipX(true);
                    sideDog.setVisible(true);
                    sound = AssetLoader.getAssets().get("music/voice/sfx_gou_huanchangjing_pao.mp3");
                    sound.play();
                    // Same speed rule as the rightward run: |target − start| / 400 seconds.
                    sideDog.addAction(Actions.sequence(Actions.moveTo(x - dog.getWidth() / 2, dog.getY(), Math.abs(x - dog.getWidth() / 2 - imgX) / 400f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            sound.stop();
                            dog.setPosition(x - dog.getWidth() / 2, dog.getY());
                            dog.setVisible(true);
                            sideDog.setVisible(false);
                            barkListener.clicked(event, x, y);
                        }
                    })));
                }
            }
        }
    };
    /**
     * Shared by all four bubbles; it reads the actor from the event so one instance serves each
     * bubble.
     */
    ClickListener bubbleListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final Actor actor = event.getListenerActor();
            if (actor != null && actor instanceof SkeletonGroup) {
                // Touch is off while the one-shot click animation plays so repeated taps cannot
                // restart it; the completion callback returns to looping idle and re-enables
                // touch.
                actor.setTouchable(Touchable.disabled);
                ((SkeletonGroup) actor).playAnimation("click", false, new Runnable() {
                    @Override
                    public void run() {
                        ((SkeletonGroup) actor).playAnimation("idle", true);
                        actor.setTouchable(Touchable.enabled);
                    }
                });
            }
        }
    };
    /**
     * Invoked directly by dogListener and also attached to the dog itself in playWelcome and the
     * entry methods.
     */
    ClickListener barkListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Shuffling first gives a random pick each tap; the idle check below means a tap
            // during a bark only reshuffles and does nothing else.
            barkTypes.shuffle();
            if (dog.getSkeleton().getCurrentAnim().equals("idle")) {
                // Each of the three bark names maps to its own effect sound; the same name is then
                // played as the dog animation.
                switch (barkTypes.get(0)) {
                    case "bark":
                        sound = AssetLoader.getAssets().get("music/voice/sfx_goujiao_xin.mp3");
                        sound.play();
                        break;
                    case "full":
                        sound = AssetLoader.getAssets().get("music/voice/sfx_goudaha_xin.mp3");
                        sound.play();
                        break;
                    case "greed":
                        sound = AssetLoader.getAssets().get("music/voice/sfx_goutushe.mp3");
                        sound.play();
                        break;
                }
                // The bark plays once and its callback returns the dog to looping idle, which is
                // what allows the next bark.
                dog.playAnimation(barkTypes.get(0), false, new Runnable() {
                    @Override
                    public void run() {
                        dog.playAnimation("idle", true);
                    }
                });
            }
        }
    };

    /**
     * @param subject     当前面板
     * @param nextSubject 路标对应的面板
     */
    public WelcomeDogGroup(PanelSlot subject, PanelSlot nextSubject) {
        // Only the background and the tap listener are set up here; the size-dependent and
        // subject-specific actors wait for setStage, which knows the stage size.
        this.subject = subject;
        this.nextSubject = nextSubject;
        // Added first so the background is drawn beneath every actor added later.
        addActor(new Image(new Texture("main/imgs/rgb565_bg2.png")));
        addListener(dogListener);
    }

    /**
     * Builds the signpost for the given panel; called from setStage with nextSubject after the
     * stage size and scale are known.
     */
    private void addSubjectBadge(PanelSlot subject) {
        if (subject != null) {
            badge = new SkeletonGroup("main/anims/others/lubiao.json");
            addActor(badge);
            // Skin per panel: RZ renzi, MA shuxue, EN yingyu, LO siwei, VIDEO baike, SONG erge, PY
            // pinyin; any other value, such as STORY, falls through to gushi.
            badge.getSkeleton().setSkin(subject == PanelSlot.RZ ? "renzi" :
                    (subject == PanelSlot.MA ? "shuxue" :
                            (subject == PanelSlot.EN ? "yingyu" : (subject == PanelSlot.LO ? "siwei" : (subject == PanelSlot.VIDEO ? "baike" : (subject == PanelSlot.SONG ? "erge" : (subject == PanelSlot.PY ? "pinyin" : "gushi")))))));
            badge.playAnimation("idle3", true);
            badge.fitSize();
            if (getStage() != null && getStage() instanceof BaseStage) {
                // With content ratio below 0.8 the whole group is scaled in setStage, so the badge
                // is placed from the full stage width; otherwise it is placed from the stage's
                // right inset. Both leave 1.3 badge widths of room and sit 21 units up.
                if (((BaseStage) getStage()).getContentRatio() < 0.8) {
                    badge.setPosition(getStage().getWidth() - badge.getWidth() * 1.3f, 21);
                } else {
                    badge.setPosition(((BaseStage) getStage()).getRightInset() - badge.getWidth() * 1.3f, 21);
                }
            } else {
                // Fixed fallback x when the stage is not a BaseStage or the group is detached.
                badge.setPosition(1126, 21);
            }
            // The badge's only reaction to a tap is a click sound and a call to tapListener;
            // fireBadgeClick reuses this same listener.
            badge.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AssetLoader.getAssets().<Sound>get("music/voice/sfx_dianji_zhishipai.mp3").play();
                    if (tapListener != null) {
                        tapListener.onTap(WelcomeDogGroup.this);
                    }
                }
            });
        }
    }

    /**
     * Returns a stage-space point derived from the badge's bottom-left corner, with both
     * coordinates truncated to whole numbers.
     */
    public Vector2 getBadgePosition(float contentRatio) {
        Vector2 position;
        if (badge != null) {
            // Converts the badge's local origin to stage coordinates, so the result accounts for
            // the group's scale and position.
            Vector2 rootPosition = badge.localToStageCoordinates(new Vector2(0, 0));
            if (contentRatio < 0.8f) {
                // Narrow layouts shift left and up with the ratio; e.g. ratio 0.6 and a root x of
                // 1000 give x = 1000 − 1.4 × 100 = 860 and y = 1.4 × 380 = 532.
                position = new Vector2((int) (rootPosition.x - (2 - contentRatio) * 100), (int) ((2 - contentRatio) * 380));
            } else
                position = new Vector2((int) (rootPosition.x - 100), 400);
        } else {
            // Fixed point used when no badge exists, e.g. when nextSubject was null.
            position = new Vector2(1030, 400);
        }
        return position;
    }

    /**
     * Implemented by the owner to react when the badge is tapped; receives this group.
     */
    public interface TapListener {
        void onTap(WelcomeDogGroup dog);
    }

    /**
     * May be null, in which case a badge tap only plays its sound.
     */
    TapListener tapListener;

    /**
     * Returns this so the setters can be chained after construction.
     */
    public WelcomeDogGroup setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
        return this;
    }

    /**
     * Receives the panel and a class type: null for ordinary buildings, EGZH or EGEN for the two
     * doors of the SONG building, and the showcase's choice on the VIDEO panel.
     */
    public interface SelectListener {
        void onSelect(PanelSlot subject, ClassType classType);
    }

    /**
     * May be null; then door runs still play but no selection is reported and dogReady stays
     * false.
     */
    SelectListener selectListener;

    public WelcomeDogGroup setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /**
     * 添加小泡泡
     */
    void addBubbles() {
        // Positions are measured down from the group's height, so this must run after setStage has
        // sized the group, which is where it is called from.
        final SkeletonGroup bubble1 = new SkeletonGroup("main/anims/others/qipao.json");
        bubble1.setPosition(552, getHeight() - 199);
        bubble1.getSkeleton().setSkin("1");
        // Each bubble starts its idle loop after its own random delay in [0, 1) seconds via the
        // libGDX Timer, so the four do not pulse in step.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                bubble1.playAnimation("idle", true);
            }
        }, new Random().nextFloat());
        final SkeletonGroup bubble2 = new SkeletonGroup("main/anims/others/qipao.json");
        bubble2.setPosition(660, getHeight() - 173);
        bubble2.getSkeleton().setSkin("2");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                bubble2.playAnimation("idle", true);
            }
        }, new Random().nextFloat());
        final SkeletonGroup bubble3 = new SkeletonGroup("main/anims/others/qipao.json");
        bubble3.setPosition(770, getHeight() - 172);
        bubble3.getSkeleton().setSkin("3");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                bubble3.playAnimation("idle", true);
            }
        }, new Random().nextFloat());
        final SkeletonGroup bubble4 = new SkeletonGroup("main/anims/others/qipao.json");
        bubble4.setPosition(875, getHeight() - 199);
        bubble4.getSkeleton().setSkin("4");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                bubble4.playAnimation("idle", true);
            }
        }, new Random().nextFloat());
        // Added after the building actor, so the bubbles draw on top of it.
        addActor(bubble1);
        addActor(bubble2);
        addActor(bubble3);
        addActor(bubble4);
        bubble1.addListener(bubbleListener);
        bubble3.addListener(bubbleListener);
        bubble4.addListener(bubbleListener);
        bubble2.addListener(bubbleListener);
    }

    /**
     * Lets another component trigger the badge as if it had been tapped; it does nothing when no
     * badge exists.
     */
    public void fireBadgeClick(InputEvent event, float x, float y) {
        if (badge != null) {
            // The listener actor is set to the badge so handlers that read it see the badge rather
            // than the original event target.
            event.setListenerActor(badge);
            for (EventListener listener : badge.getListeners()) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(event, x, y);
                }
            }
        }
    }

    /**
     * Only the hidden == false case does anything: the dog returns to idle, the last sound stops,
     * group-level actions are cleared and the video panel resets.
     */
    public void onHidden(boolean hidden) {
        if (!hidden) {
            if (dog != null) {
                dog.playAnimation("idle", true);
            }
            if (sound != null) {
                sound.stop();
            }
            // Clears actions on this group only, which cancels a pending second half of
            // playWelcomeVoice; actions on dog and sideDog are left running.
            this.clearActions();
            if (subject == PanelSlot.VIDEO && videoPanel != null) {
                videoPanel.reset();
            }
        }
    }

    /**
     * @param quiet       为true时不播报欢迎语音
     * @param byDismissed 为true时缩短恢复触摸前的等待
     */
    public void playWelcome(final boolean quiet, final boolean byDismissed) {
        // Needs a stage and the actors from setStage. Input on the root is restored, but this
        // group stays untouchable until the delay at the end of the sequence.
        getStage().getRoot().setTouchable(Touchable.enabled);
        if (subjectActor != null) {
            subjectActor.playAnimation("idle", true);
        }
        setTouchable(Touchable.disabled);
        // Makes taps landing on the dog actor itself bark, in addition to the group-level
        // dogListener.
        dog.addListener(barkListener);
        sound = AssetLoader.getAssets().get("music/voice/sfx_gou_chuxian.mp3");
        sound.play();
        // The side dog is parked hidden at the dog's resting spot so a later run starts from
        // there.
        sideDog.setVisible(false);
        sideDog.setPosition(729, 45);
        dog.setVisible(true);
        // The dog starts one dog-height above the top edge and is made fully transparent, then
        // falls to the rest spot (729, 45) in 0.5 s while fading in over the same 0.5 s.
        dog.setPosition(729, getHeight() + dog.getHeight());
        dog.playAnimation("jump_a", false);
        dog.getColor().a = 0f;
        dog.addAction(Actions.parallel(Actions.sequence(Actions.moveTo(729, 45, 0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                dog.playAnimation("jump_b", false, new Runnable() {
                    @Override
                    public void run() {
                        // The VIDEO panel uses the two-part voice and follows hello with a looping
                        // mouth animation.
                        if (subject == PanelSlot.VIDEO) {             //百科
                            playWelcomeVoice();
                            dog.playAnimation("hello", false, new Runnable() {
                                @Override
                                public void run() {
                                    dog.playAnimation("mouth", true);
                                }
                            });
                        } else {
                            // Other panels play hello once and, unless quiet, the panel's welcome
                            // voice.
                            dog.playAnimation("hello", false);
                            if (!quiet) {
                                // Voice per panel: EN, RZ, LO, MA, SONG, STORY and PY each have
                                // their own file; any other value falls back to the RZ voice.
                                sound = AssetLoader.getAssets().get(subject == PanelSlot.EN ? "music/voice/svo_welcome_en.mp3" : (subject == PanelSlot.RZ
                                        ? "music/voice/svo_welcome_rz.mp3" : (subject == PanelSlot.LO ? "music/voice/svo_welcome_lo.mp3" : (subject == PanelSlot.MA ? "music/voice/svo_welcome_ma.mp3" : (subject == PanelSlot.SONG ? "music/voice/svo_welcome_so.mp3" : (subject == PanelSlot.STORY ? "music/voice/svo_welcome_st.mp3" : (subject == PanelSlot.PY ? "music/voice/svo_welcome_py.mp3" : "music/voice/svo_welcome_rz.mp3")))))));
                                sound.play();
                            } else {
                                // In the quiet case hello is restarted with a callback so it ends
                                // in the looping mouth animation instead of stopping.
                                dog.playAnimation("hello", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        dog.playAnimation("mouth", true);
                                    }
                                });
                            }
                        }
                        // Wait before returning to idle: quiet without byDismissed 8.7 s;
                        // byDismissed 4 s whether or not quiet; otherwise 7 s on VIDEO and 3 s
                        // elsewhere. When it ends the dog idles, touch comes back and the video
                        // panel starts auto-play.
                        dog.addAction(Actions.sequence(Actions.delay(quiet && !byDismissed ? 8.7f : byDismissed ? 4 : (subject == PanelSlot.VIDEO ? 7 : 3)), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dog.playAnimation("idle", true);
                                setTouchable(Touchable.enabled);
                                if (subject == PanelSlot.VIDEO && videoPanel != null) {
                                    videoPanel.startAutoPlay();
                                }
                            }
                        })));
                    }
                });
            }
        })), Actions.fadeIn(0.5f)));
    }

    /**
     * 添加飞行物动画
     */
    void addFlyer() {
        // Looping decoration placed from the top edge, so like the bubbles it relies on the size
        // set in setStage.
        final SkeletonGroup flyer = new SkeletonGroup("main/anims/others/feit.json");
        flyer.setPosition(338, getHeight() - 160);
        addActor(flyer);
        flyer.playAnimation("idle", true);
    }

    /**
     * Forwards an outside click to the building's click listeners, which open the door, or to the
     * video panel's TV click when there is no building.
     */
    public void dispatchClick(InputEvent event, float x, float y) {
        if (subjectActor != null) {
            for (EventListener listener : subjectActor.getListeners()) {
                if (listener instanceof ClickListener) {
                    // Set before each call so the handlers see the building as the listener actor.
                    event.setListenerActor(subjectActor);
                    ((ClickListener) listener).clicked(event, x, y);
                }
            }
        } else if (videoPanel != null) {
            videoPanel.triggerTvClick(event, x, y);
        }
    }

    /**
     * 小狗从门里跑回原位
     */
    public void enterDog() {
        // Restores input that the door sequence disabled on the root.
        setTouchable(Touchable.enabled);
        getStage().getRoot().setTouchable(Touchable.enabled);
        if (subject == PanelSlot.VIDEO && videoPanel != null) {
            // Auto-play restarts only when the video panel's local origin maps to positive x and y
            // on the stage.
            Vector2 rootPosition = videoPanel.localToStageCoordinates(new Vector2(0, 0));
            if (0 < rootPosition.x && 0 < rootPosition.y) {
                videoPanel.startAutoPlay();
            }
        }
        // Runs the dog back only after a completed door run; dogReady is cleared first so a second
        // call does not start another run.
        if (dog != null && sideDog != null && dogReady) {
            sideDog.clearActions();
            dog.clearActions();
            dogReady = false;
            dog.setVisible(false);
            sideDog.setVisible(true);
            sideDog.playAnimation("run", true);
            // The side dog is still at the door; it faces right when left of the rest x 729 and
            // left otherwise.
            if (sideDog.getX() < 729) {
                sideDog.getSkeleton().getRenderer().setFlipX(false);
            } else {
                sideDog.getSkeleton().getRenderer().setFlipX(true);
            }
            // Both sounds start, but the field ends holding the second one, so a later stop only
            // stops that sound.
            sound = AssetLoader.getAssets().get("music/voice/sfx_guanmen.mp3");
            sound.play();
            sound = AssetLoader.getAssets().get("music/voice/sfx_gou_wulipaochulai.mp3");
            sound.play();
            // The runner scales back from the 0.8 set on entry to 1 and moves to (729, 45), each
            // over one second whatever the distance.
            sideDog.addAction(Actions.parallel(Actions.scaleTo(1, 1, 1), Actions.sequence(Actions.moveTo(729, 45, 1), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // If the side dog was hidden meanwhile, the swap back to the front dog is
                    // skipped.
                    if (sideDog.isVisible()) {
                        sideDog.setVisible(false);
                        if (dog == null) {
                            dog = new SkeletonGroup("main/anims/others/gou.json");
                            addActor(dog);
                        } else {
                            dog.setPosition(729, 45);
                        }
                        dog.setVisible(true);
                        dog.playAnimation("idle", true);
                    }
                    if (subjectActor != null) {
                        subjectActor.playAnimation("idle", true);
                    }
                }
            }))));
        } else if (subjectActor != null) {
            // Without a pending run the building is just returned to its idle loop.
            subjectActor.playAnimation("idle", true);
        }
    }

    /**
     * Plays the two-part welcome only while no guide is showing, and stops any earlier sound
     * first.
     */
    void playWelcomeVoice() {
        if (!isSceneActive()) {
            if (sound != null) {
                sound.stop();
            }
            sound = AssetLoader.getAssets().get("music/voice/svo_welcome_bk_left.mp3");
            sound.play();
            // The second part waits 3.5 s as an action on this group, so clearActions in onHidden
            // or stopAll cancels it; the guide is checked again before it plays.
            addAction(Actions.delay(3.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (!isSceneActive()) {
                        sound = AssetLoader.getAssets().get("music/voice/svo_welcome_bk_right.mp3");
                        sound.play();
                    }
                }
            })));
        }
    }

    /**
     * Stops the last sound and cancels group-level actions, clears dogReady so enterDog will not
     * run the dog back, and makes the group untouchable.
     */
    public void stopAll() {
        if (sound != null) {
            sound.stop();
        }
        clearActions();
        dogReady = false;
        setTouchable(Touchable.disabled);
        if (subject == PanelSlot.VIDEO && videoPanel != null) {
            videoPanel.reset();
        }
    }

    /**
     * @return 新手引导是否正在显示
     */
    boolean isSceneActive() {
        // False when detached or on any stage other than HomeScreen; otherwise it reports whether
        // the home screen's guide is showing.
        boolean sceneActive = false;
        if (getStage() != null && getStage() instanceof HomeScreen) {
            HomeScreen currentScreen = (HomeScreen) getStage();
            sceneActive = currentScreen.isGuideShowing();
        }
        return sceneActive;
    }

    /**
     * 自带Dog从右侧跑入
     */
    public void enterFromRight() {
        // Runs the dog in from beyond the right edge to the rest spot; touch stays off until the
        // final hello ends.
        setTouchable(Touchable.disabled);
        if (subjectActor != null) {
            subjectActor.playAnimation("idle", true);
        }
        if (badge != null) {
            // Bringing the badge to the front keeps it drawn above the running dog.
            badge.toFront();
        }
        sideDog.clearActions();
        // Starts two side-dog widths past the right edge; e.g. group width 1280 and side dog width
        // 150 give x = 1580.
        sideDog.setPosition(getWidth() + sideDog.getWidth() * 2, 45);
        sideDog.setVisible(true);
        sideDog.setScale(1);
        sideDog.getSkeleton().getRenderer().setFlipX(true);
        sideDog.playAnimation("run", true);
        if (!isSceneActive()) {
            sound = AssetLoader.getAssets().get("music/voice/sfx_gou_huanchangjing_pao.mp3");
            sound.play();
        }
        // Speed is 600 units per second: from 1580 the distance to 729 is 851, so the run takes
        // about 1.42 s.
        sideDog.addAction(Actions.sequence(Actions.moveTo(729, 45, Math.abs(729 - sideDog.getX()) / 600), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The swap happens only if the side dog is still visible, so a run interrupted by
                // hiding it does not bring the front dog back.
                if (sideDog.isVisible()) {
                    sideDog.setVisible(false);
                    dog.clearActions();
                    dog.setVisible(true);
                    dog.addListener(barkListener);
                    dog.setPosition(729, 45);
                    // On VIDEO without a guide the dog plays helloL with the split voice, then
                    // re-enables touch and starts auto-play; with the guide showing it plays plain
                    // hello silently and leaves auto-play off.
                    if (subject == PanelSlot.VIDEO) {
                        if (!isSceneActive()) {
                            dog.playAnimation("helloL", false, new Runnable() {
                                @Override
                                public void run() {
                                    setTouchable(Touchable.enabled);
                                    if (subject == PanelSlot.VIDEO && videoPanel != null) {
                                        videoPanel.startAutoPlay();
                                    }
                                    dog.playAnimation("idle", true);
                                }
                            });
                            playWelcomeVoice();
                        } else {
                            dog.playAnimation("hello", false, new Runnable() {
                                @Override
                                public void run() {
                                    setTouchable(Touchable.enabled);
                                    dog.playAnimation("idle", true);
                                }
                            });
                        }
                    } else {
                        // Other panels play hello, then re-enable touch and idle; the welcome
                        // voice is skipped while the guide shows.
                        dog.playAnimation("hello", false, new Runnable() {
                            @Override
                            public void run() {
                                setTouchable(Touchable.enabled);
                                if (subject == PanelSlot.VIDEO && videoPanel != null) {
                                    videoPanel.startAutoPlay();
                                }
                                dog.playAnimation("idle", true);
                            }
                        });
                        if (!isSceneActive()) {
                            // Same panel-to-voice table as playWelcome, with RZ as the fallback.
                            sound = AssetLoader.getAssets().get(subject == PanelSlot.EN ? "music/voice/svo_welcome_en.mp3" : (subject == PanelSlot.RZ
                                    ? "music/voice/svo_welcome_rz.mp3" : (subject == PanelSlot.LO ? "music/voice/svo_welcome_lo.mp3" : (subject == PanelSlot.MA ? "music/voice/svo_welcome_ma.mp3" : (subject == PanelSlot.SONG ? "music/voice/svo_welcome_so.mp3" : (subject == PanelSlot.STORY ? "music/voice/svo_welcome_st.mp3" : (subject == PanelSlot.PY ? "music/voice/svo_welcome_py.mp3" : "music/voice/svo_welcome_rz.mp3")))))));
                            sound.play();
                        }
                    }
                }
            }
        })));
    }

    /**
     * 自带Dog从左侧跑入
     */
    public void enterFromLeft() {
        // Mirror of enterFromRight: the runner starts two widths left of the edge, faces right and
        // covers the distance at 600 units per second.
        setTouchable(Touchable.disabled);
        if (subjectActor != null) {
            subjectActor.playAnimation("idle", true);
        }
        sideDog.clearActions();
        sideDog.setPosition(-sideDog.getWidth() * 2, 45);
        sideDog.setVisible(true);
        sideDog.setScale(1);
        sideDog.getSkeleton().getRenderer().setFlipX(false);
        sideDog.playAnimation("run", true);
        if (!isSceneActive()) {
            sound = AssetLoader.getAssets().get("music/voice/sfx_gou_huanchangjing_pao.mp3");
            sound.play();
        }
        sideDog.addAction(Actions.sequence(Actions.moveTo(729, 45, Math.abs(729 - sideDog.getX()) / 600), Actions.run(new Runnable() {
            @Override
            public void run() {
                // As on the right-hand entry, the front dog takes over only if the side dog was
                // not hidden mid-run.
                if (sideDog.isVisible()) {
                    sideDog.setVisible(false);
                    dog.clearActions();
                    dog.setPosition(729, 45);
                    dog.setVisible(true);
                    dog.addListener(barkListener);
                    // VIDEO handling matches enterFromRight: helloL, split voice and auto-play
                    // without a guide, a silent hello with one.
                    if (subject == PanelSlot.VIDEO) {
                        if (!isSceneActive()) {
                            dog.playAnimation("helloL", false, new Runnable() {
                                @Override
                                public void run() {
                                    setTouchable(Touchable.enabled);
                                    if (subject == PanelSlot.VIDEO && videoPanel != null) {
                                        videoPanel.startAutoPlay();
                                    }
                                    dog.playAnimation("idle", true);
                                }
                            });
                            playWelcomeVoice();
                        } else {
                            dog.playAnimation("hello", false, new Runnable() {
                                @Override
                                public void run() {
                                    setTouchable(Touchable.enabled);
                                    dog.playAnimation("idle", true);
                                }
                            });
                        }
                    } else {
                        // For other panels touch returns when hello ends; the welcome voice plays
                        // unless the guide is showing.
                        dog.playAnimation("hello", false, new Runnable() {
                            @Override
                            public void run() {
                                setTouchable(Touchable.enabled);
                                dog.playAnimation("idle", true);
                            }
                        });
                        if (!isSceneActive()) {
                            sound = AssetLoader.getAssets().get(subject == PanelSlot.EN ? "music/voice/svo_welcome_en.mp3" : (subject == PanelSlot.RZ
                                    ? "music/voice/svo_welcome_rz.mp3" : (subject == PanelSlot.LO ? "music/voice/svo_welcome_lo.mp3" : (subject == PanelSlot.MA ? "music/voice/svo_welcome_ma.mp3" : (subject == PanelSlot.SONG ? "music/voice/svo_welcome_so.mp3" : (subject == PanelSlot.STORY ? "music/voice/svo_welcome_st.mp3" : (subject == PanelSlot.PY ? "music/voice/svo_welcome_py.mp3" : "music/voice/svo_welcome_rz.mp3")))))));
                            sound.play();
                        }
                    }
                }
            }
        })));
    }

    /**
     * Builds the whole scene when the group is attached; a detach (null stage) only runs the
     * superclass.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The group takes the stage size; bubbles, flyer, video panel and fallback positions
            // are all laid out from it.
            setSize(stage.getWidth(), stage.getHeight());
            setOrigin(Align.center | Align.bottom);
            // On narrow content (ratio below 0.8) the whole group is scaled by the ratio about its
            // bottom centre, so layout stays in unscaled units.
            if (stage instanceof BaseStage && ((BaseStage) stage).getContentRatio() < 0.8f) {
                setScale(((BaseStage) stage).getContentRatio());
            }
            // Every non-VIDEO panel gets a building actor with a door-opening click listener;
            // VIDEO gets the showcase in the else branch.
            if (subject != PanelSlot.VIDEO) {
                switch (subject) {
                    case RZ:
                        subjectActor = new SkeletonGroup("main/anims/others/renzi.json");
                        addActor(subjectActor);
                        //添加小泡泡
                        addBubbles();
                        break;
                    case MA:
                        subjectActor = new SkeletonGroup("main/anims/others/shuxue.json");
                        addActor(subjectActor);
                        //添加飞行物
                        addFlyer();
                        break;
                    case EN:
                        subjectActor = new SkeletonGroup("main/anims/others/yingyu.json");
                        addActor(subjectActor);
                        break;
                    case LO:
                        subjectActor = new SkeletonGroup("main/anims/others/siwei.json");
                        addActor(subjectActor);
                        break;
                    case SONG:
                        // SONG uses a WebPage, which the click code treats as a building with two
                        // doors split at half its width.
                        subjectActor = new WebPage("main/anims/others/erge.json");
                        addActor(subjectActor);
                        break;
                    case STORY:
                        subjectActor = new SkeletonGroup("main/anims/others/gushi.json");
                        addActor(subjectActor);
                        break;
                    case PY:
                        subjectActor = new SkeletonGroup("main/anims/others/pinyin.json");
                        // Pinyin is enlarged by 1.2 about its bottom so it grows upward from its
                        // start position.
                        subjectActor.setOrigin(Align.bottom);
                        subjectActor.setScale(1.2f);
                        addActor(subjectActor);
                        break;
                }
                // The start position comes from the PanelSlot constant.
                subjectActor.setPosition(subject.startPosition.x, subject.startPosition.y);
                subjectActor.playAnimation("idle", true);
                subjectActor.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, final float x, final float y) {
                        // Taps count only while the building loops idle, so taps during a door
                        // animation are ignored.
                        if (subjectActor.getSkeleton().getCurrentAnim().equalsIgnoreCase("idle")) {
                            sound = AssetLoader.getAssets().get("music/voice/sfx_button_in.mp3");
                            sound.play();
                            Preferences pref = PreferenceStore.getSettingsPrefs();
                            // The first-visit flag is keyed by KEY_MAIN_SELECT plus user id plus
                            // panel name and defaults to false; only MA and LO consult it.
                            boolean firstTime = pref.getBoolean(PreferenceStore.KEY_MAIN_SELECT + UserInfo.get().getUid() + subject.name(), false);
                            if (subject == PanelSlot.MA || subject == PanelSlot.LO) {
                                // On the first visit the flag is stored and flushed at once, a
                                // level-select dialog is shown, and the door run waits for the
                                // dialog to close; the return skips the normal path below.
                                if (!firstTime) {
                                    pref.putBoolean(PreferenceStore.KEY_MAIN_SELECT + UserInfo.get().getUid() + subject.name(), true);
                                    pref.flush();
                                    setTouchable(Touchable.disabled);
                                    final LevelSelectDialog selectDialog = new LevelSelectDialog(subject == PanelSlot.MA ? ClassType.MA : ClassType.LO);
                                    getStage().addActor(selectDialog);
                                    selectDialog.setCloseCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The close callback runs the door sequence only if
                                            // this group is still on a stage.
                                            if (getStage() != null) {
                                                Preferences prefs = PreferenceStore.getSettingsPrefs();
                                                if (UserInfo.get() != null) {
                                                    // The stored level flag for the dialog's subject and
                                                    // user defaults to FLAG_ONE, and a level update is
                                                    // requested only when it equals FLAG_ONE.
                                                    int upgradeFlag = prefs.getInteger(PreferenceStore.KEY_LEVEL + selectDialog.subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE);
                                                    if (PreferenceStore.FLAG_ONE == upgradeFlag) {
                                                        LevelManager.getInstance().updateLevel(selectDialog.subject, UserInfo.get().getUid());
                                                    }
                                                }
                                                // Input is locked on the whole root for the run into
                                                // the door; enterDog unlocks it later.
                                                getStage().getRoot().setTouchable(Touchable.disabled);
                                                sound = AssetLoader.getAssets().get("music/voice/sfx_kaimen.mp3");
                                                sound.play();
                                                subjectActor.playAnimation("idle2", false, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sound = AssetLoader.getAssets().get("music/voice/sfx_kaimenhou_paojinqu.mp3");
                                                        sound.play();
                                                        if (dog != null) {
                                                            dog.setVisible(false);
                                                            dog.clearActions();
                                                        }
                                                        // The side dog is created here if setStage has not
                                                        // yet made one.
                                                        if (sideDog == null) {
                                                            sideDog = new SkeletonGroup("main/anims/others/dog_side.json");
                                                            sideDog.setOrigin(Align.center);
                                                            addActor(sideDog);
                                                        }
                                                        sideDog.clearActions();
                                                        sideDog.playAnimation("run", true);
                                                        sideDog.setVisible(true);
                                                        sideDog.getSkeleton().getRenderer().setFlipX(true);
                                                        // The runner shrinks to 0.8 over one second while
                                                        // heading into the door; enterDog scales it back to
                                                        // 1.
                                                        sideDog.addAction(Actions.scaleTo(0.8f, 0.8f, 1));
                                                        // For the two-door building the target is written
                                                        // into the shared PanelSlot endPosition: left half
                                                        // of the tap range goes to x + 96, right half to x +
                                                        // 645, with y + 130 on this path.
                                                        if (subjectActor instanceof WebPage) {
                                                            if (x <= subjectActor.getWidth() / 2) {
                                                                subject.endPosition.x = subjectActor.getX() + 96;
                                                                subject.endPosition.y = subjectActor.getY() + 130;
                                                            } else {
                                                                subject.endPosition.x = subjectActor.getX() + 645;
                                                                subject.endPosition.y = subjectActor.getY() + 130;
                                                            }
                                                        }
                                                        // The runner starts facing left and is turned right
                                                        // when the door lies right of the front dog.
                                                        if (subject.endPosition.x > dog.getX()) {
                                                            sideDog.getSkeleton().getRenderer().setFlipX(false);
                                                        }
                                                        // Duration is |door x − front dog x| / 300; e.g. dog
                                                        // at 729 and door at 1029 give 1 s.
                                                        sideDog.addAction(Actions.sequence(Actions.moveTo(subject.endPosition.x, subject.endPosition.y, Math.abs(subject.endPosition.x - dog.getX()) / 300f), Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // dogReady is set only when a listener exists, which
                                                                // is what lets enterDog run the dog back after the
                                                                // selection.
                                                                if (selectListener != null) {
                                                                    dogReady = true;
                                                                    if (subjectActor instanceof WebPage) {
                                                                        if (x <= subjectActor.getWidth() / 2) {
                                                                            selectListener.onSelect(subject, ClassType.EGZH);
                                                                        } else {
                                                                            selectListener.onSelect(subject, ClassType.EGEN);
                                                                        }
                                                                    } else {
                                                                        selectListener.onSelect(subject, null);
                                                                    }
                                                                }
                                                            }
                                                        })));
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    return;
                                }
                            }

                            // Normal path for every visit except a first visit to MA or LO.
                            getStage().getRoot().setTouchable(Touchable.disabled);
                            sound = AssetLoader.getAssets().get("music/voice/sfx_kaimen.mp3");
                            sound.play();
                            // Buildings open with idle2; the two-door building plays idle_L or
                            // idle_R depending on which half was tapped.
                            String idle = "idle2";
                            if (subjectActor instanceof WebPage) {
                                if (x <= subjectActor.getWidth() / 2) {
                                    idle = "idle_L";
                                } else {
                                    idle = "idle_R";
                                }
                            }
                            subjectActor.playAnimation(idle, false, new Runnable() {
                                @Override
                                public void run() {
                                    sound = AssetLoader.getAssets().get("music/voice/sfx_kaimenhou_paojinqu.mp3");
                                    sound.play();
                                    if (dog != null) {
                                        dog.setVisible(false);
                                        dog.clearActions();
                                    }
                                    if (sideDog == null) {
                                        sideDog = new SkeletonGroup("main/anims/others/dog_side.json");
                                        sideDog.setOrigin(Align.center);
                                        addActor(sideDog);
                                    }
                                    sideDog.clearActions();
                                    sideDog.playAnimation("run", true);
                                    sideDog.setVisible(true);
                                    sideDog.getSkeleton().getRenderer().setFlipX(true);
                                    sideDog.addAction(Actions.scaleTo(0.8f, 0.8f, 1));
                                    // Same door targets as the first-visit path, but 30 units up
                                    // instead of 130.
                                    if (subjectActor instanceof WebPage) {
                                        if (x <= subjectActor.getWidth() / 2) {
                                            subject.endPosition.x = subjectActor.getX() + 96;
                                            subject.endPosition.y = subjectActor.getY() + 30;
                                        } else {
                                            subject.endPosition.x = subjectActor.getX() + 645;
                                            subject.endPosition.y = subjectActor.getY() + 30;
                                        }
                                    }
                                    if (subject.endPosition.x > dog.getX()) {
                                        sideDog.getSkeleton().getRenderer().setFlipX(false);
                                    }
                                    sideDog.addAction(Actions.sequence(Actions.moveTo(subject.endPosition.x, subject.endPosition.y, Math.abs(subject.endPosition.x - dog.getX()) / 300f), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Once the dog is inside, the building's animation
                                            // slows to a fifth of normal speed; only this path
                                            // does so.
                                            subjectActor.getSkeleton().setTimeScale(0.2f);
                                            if (selectListener != null) {
                                                dogReady = true;
                                                if (subjectActor instanceof WebPage) {
                                                    if (x <= subjectActor.getWidth() / 2) {
                                                        selectListener.onSelect(subject, ClassType.EGZH);
                                                    } else {
                                                        selectListener.onSelect(subject, ClassType.EGEN);
                                                    }
                                                } else {
                                                    selectListener.onSelect(subject, null);
                                                }
                                            }
                                        }
                                    })));
                                }
                            });
                        }
                    }
                });
            } else {
                // The showcase is placed 76 units in and 664 below the top edge, and its own
                // selection is forwarded with the type it reports.
                videoPanel = new HouseShowcase();
                videoPanel.setPosition(76, getHeight() - 664);
                addActor(videoPanel);
                videoPanel.setListener(new HouseShowcase.HouseSelectListener() {
                    @Override
                    public void onSubjectSelected(ClassType type) {
                        if (selectListener != null) {
                            selectListener.onSelect(subject, type);
                        }
                    }
                });
            }
            // The two dogs are added after the building so they draw above it; both stay hidden
            // until playWelcome or an entry run shows one.
            dog = new SkeletonGroup("main/anims/others/gou.json");
            dog.setName("main/anims/others/gou.json");
            dog.setOrigin(Align.center);
            dog.setVisible(false);
            addActor(dog);
            sideDog = new SkeletonGroup("main/anims/others/dog_side.json");
            sideDog.setName("main/anims/others/dog_side.json");
            sideDog.setOrigin(Align.center);
            sideDog.setVisible(false);
            addActor(sideDog);
            bookImage = new Image(new Texture("main/imgs/shu.png"));
            // The book sits at x 100 on narrow or non-BaseStage layouts, otherwise 100 past the
            // left inset.
            if (getStage() != null && getStage() instanceof BaseStage) {
                if (((BaseStage) getStage()).getContentRatio() < 0.8) {
                    bookImage.setPosition(100, 30);
                } else {
                    bookImage.setPosition(((BaseStage) getStage()).getLeftInset() + 100, 30);
                }
            } else {
                bookImage.setPosition(100, 30);
            }
            addActor(bookImage);
            // Added last so the badge draws above the dogs and book; it uses nextSubject, not the
            // current panel.
            addSubjectBadge(nextSubject);
        }
    }
}
