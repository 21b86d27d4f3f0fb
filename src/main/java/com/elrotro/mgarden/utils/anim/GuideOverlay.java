/*
 * Builds a tutorial overlay for a scene2d stage. Once the group is placed on a stage, it covers
 * the stage with a translucent mask that has a rectangular hole over the highlight. It draws the
 * highlight texture in that hole, adds a hand skeleton beside it and, half a second later, plays
 * the voice lines for its guide type. After a delay that depends on the type, taps on the hand or
 * the highlight fade the overlay out, call the click callback and remove it. Removal clears the
 * stage reference, which disposes the mask, stops the voice, clears actions and runs onFinish.
 */
package com.elrotro.mgarden.utils.anim;

import com.elrotro.mgarden.utils.guide.AssetLoader;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

import com.elrotro.mgarden.utils.ads.PreferenceStore;

public class GuideOverlay extends Group implements Disposable {

    /**
     * Created in setStage before playVoice is scheduled, so the delayed runnables that attach
     * listeners to it always find it set.
     */
    SkeletonGroup handSpine;
    Image targetImage;

    /**
     * Mask texture built from a Pixmap in setStage and owned by this group; dispose releases it
     * and copes with it never having been created.
     */
    Texture backgroundTexture;
    Texture highlightTexture;
    /**
     * Top-left corner of the hole in pixels, with y counted downward from the stage's top edge;
     * setStage converts it for scene2d's upward y.
     */
    Vector2 highlightPosition;
    Runnable onFinish;

    GuideType guideType = GuideType.HOUSE;
    /**
     * Optional; when it is null, a tap only fades out and removes the overlay.
     */
    ClickCallback clickCallback;

    /**
     * One listener instance is shared by the hand and the highlight and is attached only after
     * each guide's voice delay, so earlier taps do nothing. The callback runs after the 0.3 s
     * fade, and then the overlay is removed, which triggers setStage(null).
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(final InputEvent event, final float x, final float y) {
            //点击手后，遗忘按钮跟蒙板一起消失
            addAction(sequence(
                    fadeOut(0.3f),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            if(clickCallback != null){
                                clickCallback.onClick(event, x, y);
                            }
                        }
                    }),
                    Actions.removeActor()));
        }
    };

    /**
     * Holds only the most recently started clip, so dispose stops that one alone.
     */
    Sound voice;

    public GuideOverlay(Vector2 pos, Texture tex, GuideType type, Runnable onFinish) {
        // Only the slide guide gets a group name, so it can be looked up by name among the stage's
        // actors.
        if (type == GuideType.MAIN_SLIDE)
            this.setName("GuideGroup");

        this.highlightPosition = pos;
        this.highlightTexture = tex;

        guideType = type;
        this.onFinish = onFinish;
    }

    public GuideType getGuideType() {
        return guideType;
    }

    public void setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    public boolean isHouseGuide() {
        return guideType == GuideType.HOUSE;
    }

    /**
     * Called once, 0.5 s after the overlay reaches a stage. Each branch plays its clip and
     * schedules when taps start to count. MAIN_SLIDE adds no listeners, so that guide ends only
     * through finishGuide.
     */
    void playVoice(){
        if (GuideType.GUIDEPOST == guideType) {
            voice = AssetLoader.getManager().get("music/voice/lvo_guide_guidepost.mp3");
            voice.play();

            addAction(Actions.delay(3,Actions.run(new Runnable() {
                @Override
                public void run() {
                    handSpine.addListener(clickListener);
                    targetImage.addListener(clickListener);
                    // The mask is named "background" for every type except MAIN_SLIDE. Tapping it
                    // here dismisses the guide without the click callback and stores the guidepost
                    // flag in the settings preferences.
                    Actor target = findActor("background");
                    if(target != null){
                        target.addListener(new ClickListener(){
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                // flush writes the flag out at once instead of
                                                // leaving it pending in memory.
                                                Preferences prefs = PreferenceStore.getSettingsPrefs();
                                                prefs.putBoolean(PreferenceStore.KEY_GUIDEPOST_GUIDE, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()));
                            }
                        });
                    }
                }
            })));
        }
        else if(GuideType.CLASS == guideType){
            voice = AssetLoader.getManager().get("music/voice/lvo_guide_class.mp3");
            voice.play();
            addAction(Actions.delay(3,Actions.run(new Runnable() {
                @Override
                public void run() {
                    handSpine.addListener(clickListener);
                    targetImage.addListener(clickListener);
                }
            })));
        }
        else if(GuideType.HOUSE == guideType) {
            voice = AssetLoader.getManager().get("music/voice/lvo_guide_house_1.mp3");
            voice.play();
            // Steps in a sequence run one after another, so their delays add up. After playVoice
            // starts, the second clip plays at 2.2 s, the hand appears with the third clip at 4.9
            // s, and taps are accepted at 8.7 s.
            addAction(sequence(delay(2.2f,Actions.run(new Runnable() {
                @Override
                public void run() {
                    voice = AssetLoader.getManager().get("music/voice/lvo_guide_house_2.mp3");
                    voice.play();
                }
            })),delay(2.7f,Actions.run(new Runnable() {
                @Override
                public void run() {
                    // For HOUSE the hand was hidden in setStage and becomes visible only here.
                    handSpine.setVisible(true);
                    voice = AssetLoader.getManager().get("music/voice/lvo_guide_house_3.mp3");
                    voice.play();
                }
            })),delay(3.8f,Actions.run(new Runnable() {
                @Override
                public void run() {
                    handSpine.addListener(clickListener);
                    targetImage.addListener(clickListener);
                }
            }))));
        }
        else if(GuideType.BACK == guideType) {
            voice = AssetLoader.getManager().get("music/voice/lvo_guide_back.mp3");
            voice.play();

            // The back guide accepts taps after 1 s. Like the guidepost guide, it also lets a tap
            // on the mask dismiss it, but it records its own preference flag.
            addAction(Actions.delay(1f,Actions.run(new Runnable() {
                @Override
                public void run() {
                    handSpine.addListener(clickListener);
                    targetImage.addListener(clickListener);
                    Actor bg = findActor("background");
                    if(bg != null){
                        bg.addListener(new ClickListener(){
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefs = PreferenceStore.getSettingsPrefs();
                                                prefs.putBoolean(PreferenceStore.KEY_BACK_GUIDE, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()));
                            }
                        });
                    }
                }
            })));
        }
        else if(GuideType.MAIN_SLIDE == guideType) {
            //滑动操作不需要播放手点击动画
            voice = AssetLoader.getManager().get("music/voice/lvo_guide_main_slide.mp3");
            // No listeners are added for the slide guide; the caller ends it through finishGuide.
            voice.play();
        }
    }

    /**
     * Fades out, stores the slide-guide flag and removes the overlay; removal then triggers the
     * cleanup in setStage(null). It records KEY_MAIN_SLIDE_GUIDE whatever the guide type is.
     */
    public void finishGuide() {
        this.addAction(
                sequence(
                        fadeOut(0.3f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                Preferences prefs = PreferenceStore.getSettingsPrefs();
                                prefs.putBoolean(PreferenceStore.KEY_MAIN_SLIDE_GUIDE, true);
                                prefs.flush();
                            }
                        }),
                        Actions.removeActor()
                )
        );
    }

    @Override
    public void dispose() {
        // backgroundTexture is null if the overlay never reached a stage. Any exception from
        // disposing it is caught here, so the voice and the actions below are still handled.
        try {
            if(backgroundTexture != null)
                backgroundTexture.dispose();
        } catch (Exception e) {
        }

        if( voice != null )
            voice.stop();
        // Clearing the group's actions cancels any pending delayed clips and listener attachments,
        // so none of them fire after disposal.
        clearActions();
    }

    /**
     * Created on the first showCat call and reused by later calls.
     */
    private SkeletonGroup catSpine;

    /**
     * Drops the cat skeleton at x = 729 from just above the top edge down to y = 45 over 0.5 s,
     * fading it in at the same time. It then chains jump_b, then hello followed by a looping mouth
     * animation, and switches to a looping idle 8.7 s after jump_b ends. A second call replays
     * this on the same actor.
     */
    public void showCat() {
        if (catSpine == null) {
            catSpine = new SkeletonGroup("main/anims/others/gou.json");
            addActor(catSpine);
        }

        // Starting at the group height plus the cat's own height keeps the cat fully above the
        // visible area. getHeight equals the stage height only after setStage has run.
        catSpine.setPosition(729, getHeight() + catSpine.getHeight());
        catSpine.playAnimation("jump_a", false);
        catSpine.addAction(Actions.parallel(
                Actions.sequence(
                        Actions.moveTo(729, 45, 0.5f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                catSpine.playAnimation("jump_b", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // This delayed switch to idle is queued before hello
                                        // starts, so idle replaces whichever of hello or mouth is
                                        // playing at that moment.
                                        catSpine.addAction(sequence(delay(8.7f), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                catSpine.playAnimation("idle", true);
                                            }
                                        })));
                                        catSpine.playAnimation("hello", false, new Runnable() {
                                            @Override
                                            public void run() {
                                                catSpine.playAnimation("mouth", true);
                                            }
                                        });

                                    }
                                });
                            }
                        })
                ),
                Actions.fadeIn(0.5f)));
    }

    /**
     * Builds the whole overlay when a stage is set and tears it down when the stage is cleared,
     * which libGDX does when the group is removed from its parent.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // 构造整个组件
            setSize(stage.getWidth(), stage.getHeight());

            // 生成蒙版
            Pixmap px = new Pixmap((int) stage.getWidth(), (int) stage.getHeight(), Pixmap.Format.RGBA4444);

            // Pixmap rows run from the top down. The skipped rectangle spans columns [pos.x, pos.x
            // + width) and rows [pos.y, pos.y + height) counted from the top, and every other
            // pixel gets the mask colour. Example: a 100x80 texture at (200, 100) leaves columns
            // 200..299 of rows 100..179 unpainted.
            if (guideType != GuideType.MAIN_SLIDE) {
                px.setColor(new Color(0x99));
                for (int x = 0; x < px.getWidth(); x++) {
                    for (int y = 0; y < px.getHeight(); y++) {
                        // 是否为需要抠图的地方
                        if (x >= highlightPosition.x && x < highlightPosition.x + highlightTexture.getWidth()
                                && y >= highlightPosition.y && y < highlightPosition.y + highlightTexture.getHeight()) {
                            continue;
                        }
                        px.drawPixel(x, y);
                    }
                }
            } else {
                // The slide guide has no hole, so the whole mask is filled.
                px.setColor(new Color(0x99));
                px.fill();
            }

            // 蒙版填满场景
            Image image = new Image(new TextureRegion(backgroundTexture = new Texture(px)));
            image.setSize(stage.getWidth(), stage.getHeight());
            // The name decides which mask playVoice finds. Only "background" gets a dismiss-on-tap
            // listener, for GUIDEPOST and BACK; "backgroundSlide" is never looked up here.
            if (guideType == GuideType.MAIN_SLIDE)
                image.setName("backgroundSlide");
            else
                image.setName("background");

            // The pixel data is already uploaded into backgroundTexture, so the Pixmap can be
            // freed here.
            px.dispose();
            addActor(image);

            targetImage = new Image(new TextureRegion(highlightTexture));
            // Converts the top-down hole position to scene2d's bottom-up y. With a stage height of
            // 720, pos.y = 100 and a texture 80 high, y = 720 - 100 - 80 = 540. The image then
            // covers stage rows 540..620, the same area as mask rows 100..180 from the top.
            targetImage.setPosition(highlightPosition.x, getHeight() - highlightPosition.y - targetImage.getHeight());
            addActor(targetImage);

            handSpine = new SkeletonGroup("main/anims/others/hand.json");
            addActor(handSpine);
            if(guideType == GuideType.HOUSE){
                handSpine.setVisible(false);
            }

            // Places the hand 20 px right of the highlight's centre, with its top edge at the
            // centre's height. This relies on the hand's size having been measured from its
            // skeleton bounds.
            handSpine.setPosition(targetImage.getX() + targetImage.getWidth() / 2 + 20, targetImage.getY() + targetImage.getHeight() / 2 - handSpine.getHeight());

            float x = handSpine.getX();
            float y = handSpine.getY();

            //滑动操作,手的展示需要循环左右滑动
            if (guideType == GuideType.MAIN_SLIDE) {

                // repeat(-1) loops forever around the position set above: 100 px left, back, 100
                // px right, back, one second per leg.
                handSpine.addAction(repeat(-1,
                        sequence(
                                moveTo(x - 100, y, 1),
                                moveTo(x, y, 1),
                                moveTo(x + 100, y, 1),
                                moveTo(x, y, 1)
                        )
                ));

            } else {
                handSpine.playAnimation("idle", true);
            }

            // The voice and its delayed listener setup start 0.5 s after the overlay is built. If
            // the overlay is removed before then, dispose clears this action.
            addAction(delay(0.5f,Actions.run(new Runnable() {
                @Override
                public void run() {
                    playVoice();
                }
            })));
        } else {
            // Removal from the stage ends here: cleanup runs first, then the optional finish
            // callback.
            dispose();
            if (this.onFinish != null)
                onFinish.run();
        }
    }

    /**
     * Selects the voice clips, when taps start to count, and the mask style. MAIN_SLIDE is the
     * only type with no hole and a sliding hand.
     */
    public enum GuideType {
        HOUSE, GUIDEPOST, CLASS, BACK, MAIN_SLIDE
    }

    /**
     * Receives the tap that dismissed the overlay, after the fade-out, with coordinates local to
     * the actor that was tapped.
     */
    public interface ClickCallback {
        void onClick(InputEvent event, float x, float y);
    }
}
