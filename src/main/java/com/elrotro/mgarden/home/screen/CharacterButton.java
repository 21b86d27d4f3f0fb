/*
 * Builds a clickable home-screen entry for one ClassType from either a Spine character or a static
 * image, with an optional caption above it. Each constructor sizes the group to fit its children
 * and centers the character horizontally. Each constructor also installs a click listener that
 * first notifies the registered ClickCallback and then plays feedback: a one-shot click animation
 * for Spine, or a short scale pulse for images. playEntrySound picks a voice clip by type, replays
 * the same visual feedback, and always adds a shared effect sound. stopSound halts only the voice
 * clip chosen by the most recent playEntrySound call.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.esotericsoftware.spine.utils.SpineGroup;

import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class CharacterButton extends Group {
        /**
         * Holds the tappable image for the two image-based constructors; it stays null in the
         * Spine constructor, and playEntrySound uses that to choose which feedback to play.
         */
        private TextureImage caption;
        private ClickCallback listener;
        /**
         * The voice clip chosen by the last playEntrySound call, which stopSound acts on.
         */
        private Sound sound;
        private ClassType type;
        /**
         * Set only by the Spine constructor; it is null for image-based buttons.
         */
        private SpineGroup spine;

        public ClassType getType() {
            return type;
        }


        public void setListener(ClickCallback listener) {
            this.listener = listener;
        }

        public CharacterButton(ClassType type, SpineGroup spine, TextureRegion caption) {
            this.spine = spine;
            this.type = type;
            addActor(spine);
            if (caption != null) {
                TextureImage captionImage = new TextureImage(caption);
                addActor(captionImage);
                // The height stacks the caption over the Spine with a 10-unit gap. For a 200x300
                // Spine and a 250x60 caption, the size is 250x370, the caption sits at y=300, and
                // the Spine is centered at x=25.
                setSize(Math.max(spine.getWidth(), captionImage.getWidth()), captionImage.getHeight() + spine.getHeight() + 10);
                captionImage.setPosition((getWidth() - captionImage.getWidth()) / 2, getHeight() - captionImage.getHeight() - 10);
                // Some types get per-type caption offsets: PINYIN and EN move the caption 30 units
                // down, and PINYIN then shifts it 30 right and 10 back up. PB and EB move it 10
                // units up.
                if (type == ClassType.PINYIN||type==ClassType.EN) {
                    captionImage.moveBy(0, -30);
                    if (type==ClassType.PINYIN)
                        captionImage.moveBy(30,10);
                }
                if (type == ClassType.PB|| type == ClassType.EB) {
                    captionImage.moveBy(0, 10);
                }
                captionImage.toFront();
            } else {
                // Without a caption, the 10 extra units are still kept above the Spine.
                setSize(spine.getWidth(), spine.getHeight() + 10);
            }

            spine.setX((getWidth() - spine.getWidth()) / 2);
            // The idle animation loops from construction until a click animation replaces it.
            spine.playAnim("idle", true);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fireCallback();
                    // The click animation plays only when the skeleton data defines one; otherwise
                    // the idle loop continues untouched.
                    if (spine.getSpine().getsData().findAnimation("click") != null) {
                        // The completion runnable restarts the idle loop after the one-shot click
                        // animation ends.
                        spine.playAnim("click", false, new Runnable() {
                            @Override
                            public void run() {
                                spine.playAnim("idle", true);
                            }
                        });
                    }
                }
            });

        }

        public CharacterButton(final ClassType type, TextureImage caption) {
            this.caption = caption;
            this.type = type;
            addActor(this.caption);
            // The height includes 10 units of headroom above the image, matching the other
            // constructors.
            setSize(this.caption.getWidth(), this.caption.getHeight() + 10);
            this.caption.setX((getWidth() - this.caption.getWidth()) / 2);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fireCallback();
                    CharacterButton.this.caption.setOrigin(Align.center);
                    // The pulse grows the image to 1.05 and then shrinks it to 0.95, each step
                    // over 0.3 seconds; the origin is centered first so it scales in place.
                    CharacterButton.this.caption.addAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 0.3f), Actions.scaleTo(0.95f, 0.95f, 0.3f)));
                }
            });
        }

        public CharacterButton(ClassType type, TextureImage character, String caption) {
            this.caption = character;
            this.type = type;
            addActor(this.caption);
            // A null or empty caption string skips the caption image and uses the character's own
            // size.
            if (caption != null && !caption.isEmpty()) {
                TextureImage captionImage = new TextureImage(caption);
                addActor(captionImage);
                // The layout matches the Spine constructor: the caption sits on top, 10 units
                // below the group's top edge, and the character is centered under it.
                setSize(Math.max(character.getWidth(), captionImage.getWidth()), captionImage.getHeight() + character.getHeight() + 10);
                captionImage.setPosition((getWidth() - captionImage.getWidth()) / 2, getHeight() - captionImage.getHeight() - 10);
                captionImage.toFront();
            } else {
                setSize(character.getWidth(), character.getHeight() + 10);
            }
            character.setX((getWidth() - character.getWidth()) / 2);
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fireCallback();
                    character.setOrigin(Align.center);
                    character.addAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 0.3f), Actions.scaleTo(0.95f, 0.95f, 0.3f)));
                }
            });
        }


        public void playEntrySound() {
            // The field is cleared first, so a type with no case here leaves no voice clip and no
            // stale clip from an earlier call.
            sound = null;
            switch (this.type) {
                case GX:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_yw_2.mp3");
                    break;
                case RZ:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_yw_1.mp3");
                    break;
                case XZ:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_yw_3.mp3");
                    break;
                //English
                case PH:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_en_3.mp3");
                    break;
                case EN:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_en_1.mp3");
                    break;
                case EE:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_en_2.mp3");
                    break;
                //pinyin
                case PINYIN:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_mtqwpy.mp3");
                    break;
                //bk
                case CH:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_bk_4.mp3");
                    break;
                case HI:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_bk_1.mp3");
                    break;
                case LI:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_bk_3.mp3");
                    break;
                case GE:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_bk_5.mp3");
                    break;
                case SE:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_bk_2.mp3");
                    break;
                //ml

                case LO:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_ml_1.mp3");
                    break;
                case MA:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_ml_2.mp3");
                    break;
                case EB:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_eb.mp3");
                    break;
                case PB:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_ph.mp3");
                    break;
                case STORY:
                // STORY and GUSHI share the same clip.
                case GUSHI:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_story.mp3");
                    break;
                //eg
                case EG:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_eg.mp3");
                    break;
                //hw
                case HW:
                    sound = (Sound) AssetLoader.getInstance().load("music/main/svo_hw.mp3");
                    break;
            }
            // A Spine button gets the same click animation as a tap, while an image button gets a
            // longer four-step pulse that settles back at scale 1.
            if (spine != null) {
                if (spine.getSpine().getsData().findAnimation("click") != null) {
                    spine.playAnim("click", false, new Runnable() {
                        @Override
                        public void run() {
                            spine.playAnim("idle", true);
                        }
                    });
                }
            } else if (caption != null) {
                caption.setOrigin(Align.center);
                caption.addAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 0.3f), Actions.scaleTo(0.95f, 0.95f, 0.3f)
                        , Actions.scaleTo(1.02f, 1.02f, 0.3f), Actions.scaleTo(1f, 1f, 0.3f)));
            }


            if (sound != null) {
                sound.play();
            }
            // This effect sound plays on every call, whether or not a voice clip was found for the
            // type.
            Sound additionalSound = (Sound) AssetLoader.getInstance().load("music/main/sfx_xingqiudongzuo.mp3");
            if (additionalSound != null) {
                additionalSound.play();
            }
        }

        /**
         * Only the voice clip is stopped; the effect sound started by playEntrySound is left
         * playing.
         */
        public void stopSound() {
            if (sound != null) {
                sound.stop();
            }
        }

        private void fireCallback() {
            // The listener is copied to a local before the null check, so the check and the call
            // use the same reference.
            ClickCallback callback = listener;
            if (callback != null) {
                callback.onClick(this);
            }
        }

        /**
         * The callback receives the button itself, so one handler can serve many buttons and read
         * each one's type through getType.
         */
        interface ClickCallback {
            void onClick(Actor actor);
        }
    }
