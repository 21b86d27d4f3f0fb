/*
 * Builds a home-screen overlay: a row of CharacterButton items, a pointer actor called hand, an
 * optional animated tip hand and a timer that plays button sounds at intervals. When the group
 * joins a stage it sizes itself to the stage, places the hand and registers itself as the click
 * callback of every item. A click preloads the chosen lesson's assets and flies the hand to the
 * button. The Listener is told only when that flight ends. showHand, startTips, stop and dispose
 * reset or restart the same hand and timer state, so they must be called around screen transitions
 * in a matching order.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.option.ClassSelectScreen;
import com.elrotro.mgarden.english.EnglishScene;
import com.elrotro.mgarden.lesson.ee.EnglishLessonScreen;
import com.elrotro.mgarden.math.of.MathStage;
import com.elrotro.mgarden.phonics.PhonicsScene;
import com.elrotro.mgarden.pinyin.PinyinScreen;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class HomeTitleGroup extends Group implements CharacterButton.ClickCallback {
    protected Actor hand;
    public Listener listener;
    protected TextureImage titleImage;
    public Actor tipHand;
    private SpineGroup spineGroup;
    /**
     * Filled by subclasses; buttons added after the group is put on a stage get no click callback
     * from setStage.
     */
    protected Array<CharacterButton> items = new Array();
    protected Sound voice;
    /**
     * Cycles through items; it advances only when a sound is actually played.
     */
    private int tipIndex = 0;
    public Sound tipSound;
    /**
     * Empty actor that exists only to run the repeating tip action, so stop can cancel the tips
     * without touching other actions.
     */
    protected Actor tipTimer;
    protected TextureAtlas atlas;

    public HomeTitleGroup() {
        // The timer actor must be added here, because actions only run on actors that belong to a
        // group on a stage.
        addActor(tipTimer = new Actor());
        atlas = AssetLoader.getInstance().get("main/imgs2/main.atlas");
    }

    public interface Listener {
        void onLessonSelected(ClassCache.ClassType type);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stage-dependent setup runs here, not in the constructor, because the group's size is copied
     * from the stage. Removing the group, which passes null, skips it.
     */
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(getStage().getWidth(), getStage().getHeight());
            layout();
            for (CharacterButton button : items) {
                button.setListener(this);
            }
        }
    }

    /**
     * The hand is a bare Actor with zero size, so the size terms below add nothing. On a 1280x720
     * stage it ends at (640,360) moved by (-528,72), which is (112,432). That resting point is
     * kept in the user object for showHand to return to.
     */
    protected void layout() {
        hand = new Actor();
        hand.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        hand.moveBy(-88 * 6f + hand.getWidth() / 2, 12 * 6f + hand.getHeight() / 2);
        hand.setUserObject(new Vector2(hand.getX(), hand.getY()));
        addActor(hand);
    }

    /**
     * Shows the tip hand only if none is attached yet. The stage must be a HomeStage, and
     * titleGroup must have at least one item, because the preference key is built from the first
     * item's type plus "hideSmallHand".
     */
    protected void showHandOn(final Actor target, final HomeTitleGroup titleGroup) {
        if (tipHand == null || tipHand.getStage() == null) {
            if (!((HomeStage) getStage()).isHaloShowing()
                    && !(((HomeStage) getStage()).isAskShowing())
                    && !(((HomeStage) getStage()).isNewUser())
                    && !PreferenceStore.getUserPreferences().getBoolean(((CharacterButton) titleGroup.getFirstItem()).getType() + "hideSmallHand", false)) {
                SpineGroup handAnim = new SpineGroup(
                        AssetLoader.getInstance().<SkeletonData>get("main/anims/v3_6_52_1/shou.json")
                );
                Vector2 anchor = new Vector2(target.getWidth() / 2, target.getHeight() / 2);
                anchor = target.localToStageCoordinates(anchor);
                // The offset is computed from the target's own x and y, 30 to the right of and 20
                // below its centre, and applied in this group's coordinates.
                handAnim.setPosition(
                        target.getX() + target.getWidth() / 2 + 30,
                        target.getY() + target.getHeight() / 2 - 20,
                        Align.center
                );
                handAnim.playAnim("idle", true);
                addActor(handAnim);
                tipHand = handAnim;
                handAnim.setTouchable(Touchable.disabled);
                this.tipSound = AssetLoader.getInstance().get("music/main/svo_today_tips_sec.mp3");
                trackShown(titleGroup);
                handAnim.clearListeners();
                // forward clicks on the hand to the click listeners of the target
                handAnim.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Replays the click on every ClickListener of the target, with the
                        // listener actor set to the target, so a click on the hand acts like a
                        // click on the target itself.
                        for (EventListener actorL : target.getListeners()) {
                            if (actorL instanceof ClickListener) {
                                event.setListenerActor(target);
                                ((ClickListener) actorL).clicked(event, x, y);
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Sends one analytics event per tip-hand display and does nothing when the platform or its app
     * manager is not available.
     */
    protected void trackShown(HomeTitleGroup titleGroup) {
        if (Platform.get() == null || Platform.get().getAppManager() == null) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        String pageName = "ChineseGroupHome";
        // The first matching subclass wins. Null or any other type keeps the default page name.
        if (titleGroup != null) {
            if (titleGroup instanceof LanguageTitleGroup) {
                pageName = "ChineseGroupHome";
            } else if (titleGroup instanceof LanguageTitleScreen) {
                pageName = "EnglishGroupHome";
            } else if (titleGroup instanceof PinyinTitleScreen) {
                pageName = "PinYinGroupHome";
            } else if (titleGroup instanceof TitleScene) {
                pageName = "MathLogicHome";
            }
        }
        data.put("CurrentPage", pageName);
        Platform.get().getAppManager().track("HomeGuideHand", data);
    }

    @Override
    public void onClick(final Actor button) {
        if (button == null || !(button instanceof CharacterButton)) {
            return;
        }

        // A non-zero rotation means the hand is already flying after an earlier click, so the
        // lesson is preloaded only on the first click after showHand resets the rotation.
        if (0 == hand.getRotation()) {
            startLesson(((CharacterButton) button).getType());
        }

        // Aims at the button's first child rather than the button, converting both centres into
        // this group's coordinates so they can be compared.
        Actor target = ((CharacterButton) button).getChildren().get(0);
        Vector2 targetCenter = target.localToAscendantCoordinates(
                this, new Vector2(target.getWidth() / 2, target.getHeight() / 2));
        Vector2 handCenter = hand.localToAscendantCoordinates(
                this, new Vector2(hand.getWidth() / 2, hand.getHeight() / 2));
        // Travel time scales with distance at 1000 px per second: a 500 px gap gives 0.5 s.
        float moveTime =targetCenter.dst(handCenter);
        moveTime /= 1000;
        hand.clearActions();
        // Vector2.angle(reference) returns the signed angle in degrees between the two centres
        // taken as vectors from the group origin. It is non-zero unless they are parallel, which
        // is what blocks repeated preloads above.
        hand.setRotation(handCenter.angle(targetCenter));
        hand.setOrigin(Align.center);
        Sound buttonSoundIn =  AssetLoader.getInstance().<Sound>get("music/voice/sfx_button_in.mp3");
        if (buttonSoundIn != null) {
            buttonSoundIn.play();
        }
        hand.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(targetCenter.x, targetCenter.y, Align.center, moveTime),
                        Actions.scaleTo(0.5f, 0.5f, moveTime)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLessonSelected(((CharacterButton) button).getType());
                        }
                    }
                })
        ));
    }

    /**
     * Only preloads assets or prepares state for the chosen class. Types without a case do nothing
     * here, and the screen change itself is left to the listener.
     */
    protected void startLesson(ClassCache.ClassType type) {
        switch (type) {
            case MA:
                MathStage.preloadAssets();
                break;
            case LO:
                com.elrotro.mgarden.levelscene.MathStage.preloadAssets();
                break;
            case EN:
                EnglishScene.preloadAssets();
                break;
            case EE:
                EnglishLessonScreen.preloadAssets();
                break;
            case PINYIN:
                PinyinScreen.preloadResources();
                break;
            case PH:
                PhonicsScene.highlightLatestUnlock();
                break;
            case RZ:
                AssetLoader.getInstance().loadClassAssets(R.classes.chineseCommon.class);
                // The saved RZ stage picks the work: null, empty or "l1" (any case) preloads the
                // lesson screen, "l2" calls ClassSelectScreen.disposeFont, and any other value
                // preloads the class selection scene.
                String stage = PreferenceStore.getSettingsPreferences().getString("SP_C_RZ_STAGE");
                if (stage == null || stage.length() == 0 || stage.equalsIgnoreCase("l1")) {
                    ChineseLessonScreen.preloadAssets();
                } else if (stage.equalsIgnoreCase("l2")) {
                    ClassSelectScreen.disposeFont();
                } else {
                    ClassSelectScene.preload();
                }
                break;
        }
    }

    public void resumeGuide() {
        showHand();
        startTips();
    }

    /**
     * Hides and resets the hand at once, then after 0.5 s slides it in from just off the left edge
     * to its saved resting point over 0.2 s.
     */
    public void showHand() {
        setTouchable(Touchable.enabled);
        if (hand != null) {
            hand.setVisible(false);
            hand.clearActions();
            hand.setRotation(0);
            hand.setPosition(-100, 600);
            hand.setScale(1.0f);
            // The delay runs on the group, not on the hand, so the hand.clearActions calls in stop
            // and dispose do not cancel it.
            addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    hand.setRotation(0);
                    hand.clearActions();
                    hand.setVisible(true);
                    hand.setPosition(-hand.getWidth(), ((Vector2) hand.getUserObject()).y);
                    hand.setScale(1.0f);
                    hand.addAction(Actions.sequence(
                            Actions.moveTo(((Vector2) hand.getUserObject()).x, ((Vector2) hand.getUserObject()).y, 0.2f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    setTouchable(Touchable.enabled);
                                }
                            })
                    ));
                }
            })));
        }

    }

    protected void startTips() {
        // Clearing first keeps repeated calls, for example from resumeGuide, from stacking several
        // timers.
        tipTimer.clearActions();
        // every 5 seconds, play the next item's entry sound while the stage is idle
        tipTimer.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.delay(3 + 2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Busy or empty intervals are skipped without moving tipIndex. With three
                        // items and no busy periods, the buttons play in the order 0, 1, 2, 0.
                        if (isStageBusy() || items.size == 0) {
                            return;
                        }
                        items.get(tipIndex++ % items.size).playEntrySound();
                    }
                })
        )));
    }

    protected void hideTitleImage() {
        if (titleImage != null) {
            titleImage.clearActions();
            titleImage.setVisible(false);
            // Parks the image above the group's top edge while hidden.
            titleImage.setPosition(titleImage.getX(), getHeight() + titleImage.getHeight());
        }
    }

    /**
     * Stops sounds and resets the hand, but leaves the tip timer and touchability unchanged,
     * unlike stop.
     */
    public void dispose() {
        if (voice != null) {
            voice.stop();
        }
        if (titleImage != null) {
            titleImage.clearActions();
        }
        for (CharacterButton button : items) {
            button.stopSound();
        }
        if (hand != null) {
            hand.setVisible(false);
            hand.clearActions();
            hand.setRotation(0);
            hand.setPosition(-100, 600);
            hand.setScale(1.0f);
        }
    }

    public void stop() {
        tipTimer.clearActions();
        if (voice != null) {
            voice.stop();
        }
        if (hand != null) {
            hand.clearActions();
            // Touch stays off until showHand turns it back on.
            setTouchable(Touchable.disabled);
            hand.setVisible(false);
            hand.setRotation(0);
            hand.setPosition(-100, 600);
            hand.setScale(1.0f);
        }
        hideTitleImage();
    }

    /**
     * False when the group has no stage or the stage is not a HomeStage, so tips keep playing on
     * any other stage.
     */
    public boolean isStageBusy() {
        return getStage() != null && getStage() instanceof HomeStage
                && (((HomeStage) getStage()).isHaloShowing()
                || ((HomeStage) getStage()).isSmallHandShown()
        );
    }

    public Actor getFirstItem() {
        return items.size == 0 ? null : items.get(0);
    }
}
