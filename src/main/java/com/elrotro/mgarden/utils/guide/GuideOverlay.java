/*
 * Builds a full-stage tutorial overlay whose children are only created when the group is added to
 * a stage, because their layout depends on the stage size. Depending on the type, it lays out a
 * mask, an optional target actor centred on a given position, a highlight image, and for
 * Main_Scroll an arrow with an animated hand. Every accepted click goes through one shared
 * clickListener: on the mask after a delay, on the collected actors, or inside a fixed hotspot
 * rectangle of the highlight. That listener removes the overlay and then calls the callback.
 * Leaving the stage disposes the mask and stops the current voice clip.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class GuideOverlay extends Group {

    /**
     * Reparented into this group and centred on position, so position must be non-null whenever
     * target is; only the second constructor sets them.
     */
    private Actor target;
    private Vector2 position;
    private Texture texture;
    private TextureImage mask;
    private TextureImage highlight;
    /**
     * Pending shift stored while highlight does not exist yet, then applied once the highlight is
     * built.
     */
    private Vector2 offset;
    private Sound sound;
    /**
     * Only for ClickMore and ClickFree does this enable a mask click, two seconds after
     * attachment; Main_Scroll always enables it.
     */
    private boolean delayed;

    public enum GuideType {
        Main, Main_Scroll, ClickMore, ClickFree
    }

    private GuideType type = GuideType.ClickFree;


    /**
     * Actors that receive clickListener directly in playSound, so clicking anywhere on them
     * completes the guide.
     */
    private Array<Actor> actors = new Array<>();

    public interface ClickCallback {
        void onClick(Actor target);
    }

    private ClickCallback callback;

    /**
     * remove() runs first, detaching the group and so running the cleanup branch of setStage
     * before the callback fires. The callback receives the actor the listener was attached to,
     * such as the mask, the target, or the highlight for hotspot clicks.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            remove();
            if (callback != null) {
                callback.onClick(event != null ? event.getListenerActor() : null);
            }
        }
    };


    /**
     * Without a target or position, the ClickMore and ClickFree layout skips target placement and
     * leaves the highlight unpositioned.
     */
    public GuideOverlay(Texture texture, GuideType type) {
        this.texture = texture;
        this.type = type;
    }

    public GuideOverlay(Vector2 pos, Texture texture, Actor target, GuideType type, boolean delayed) {
        this.texture = texture;
        this.position = pos;
        this.target = target;
        this.type = type;
        this.delayed = delayed;
    }


    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public ClickCallback getCallback() {
        return callback;
    }

    /**
     * 根据特定的位置，移动指引框的位置
     */
    public void shift(float x, float y) {
        // Once the highlight exists it moves immediately. Otherwise the offset is remembered, and
        // a second call before attachment replaces the first instead of adding to it.
        if (highlight != null) {
            highlight.moveBy(x, y);
        } else {
            this.offset = new Vector2(x, y);
        }
    }


    private void createMask() {
        // A 3x3 pixmap used as a nine-patch with 1-pixel borders stretches to any size. The pixmap
        // can be disposed once the Texture has been created from it.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pixmap.setColor(new Color(0x00000099));
        pixmap.fill();
        NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
        pixmap.dispose();
        mask = new TextureImage(drawable);
        addActor(mask);
        // Sized after the group's own size is set in setStage, so it covers the whole stage.
        mask.setSize(getWidth(), getHeight());
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Must run before the children are built, since the mask size and the centred
            // positions all read getWidth and getHeight.
            setSize(stage.getWidth(), stage.getHeight());
            if (type == GuideType.ClickMore || type == GuideType.ClickFree) {
                createMask();
                if (target != null) {
                    addActor(target);
                    // Centres the target on position. For example, position (500,300) with a
                    // 100x60 target gives (450,270).
                    target.setPosition(position.x - target.getWidth() / 2f, position.y - target.getHeight() / 2f);
                }

                if (texture != null) {
                    highlight = new TextureImage(texture);
                    if (target != null) {
                        // Places the highlight just left of the target and centres it vertically.
                        // For a 200-wide highlight and a target at x 450, the highlight's x is
                        // 250.
                        highlight.setPosition(target.getX() - highlight.getWidth(), target.getY() + (target.getHeight() - highlight.getHeight()) / 2f);
                    }
                    addActor(highlight);
                    if (offset != null) {
                        highlight.moveBy(offset.x, offset.y);
                    }

                }


                if (delayed) {
                    addAction(Actions.delay(2, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            mask.addListener(clickListener);
                        }
                    })));
                }

                if (target != null) {
                    actors.add(target);
                }
                if (texture != null) {
                    if (type == GuideType.ClickMore) {
                        // For ClickMore, only a click inside this rectangle of the highlight's
                        // local coordinates counts; the rest of the highlight ignores clicks.
                        highlight.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                if (x >= 724 && x <= 895 && y >= 166 && y <= 219) {
                                    clickListener.clicked(event, x, y);
                                }

                            }
                        });

                    } else {
                        // For ClickFree, the whole highlight is clickable.
                        actors.add(highlight);
                    }
                }
            } else if (type == GuideType.Main_Scroll) {
                createMask();
                highlight = new TextureImage(texture);
                highlight.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
                addActor(highlight);
                if (offset != null) {
                    highlight.moveBy(offset.x, offset.y);
                }

                TextureImage arrow = new TextureImage("main/imgs2/arrow.png");
                // Horizontally centred on the stage and directly below the highlight.
                arrow.setPosition((getWidth() - arrow.getWidth()) / 2f, highlight.getY() - arrow.getHeight());
                addActor(arrow);

                TextureImage hand = new TextureImage("main/imgs2/hand.png");
                hand.setPosition(arrow.getX() + arrow.getWidth(), arrow.getY() - hand.getHeight());
                // The hand slides from the arrow's right end to its left end over one second, then
                // jumps back instantly, forever.
                hand.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.moveTo(arrow.getX(), hand.getY(), 1),
                        Actions.moveTo(arrow.getX() + arrow.getWidth(), hand.getY(), 0))));
                addActor(hand);

                addAction(Actions.delay(2, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mask.addListener(clickListener);
                    }
                })));

                highlight.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (x >= 230 && x <= 420 && y >= 0 && y <= 50) {
                            clickListener.clicked(event, x, y);
                        }
                    }
                });
            } else if (type == GuideType.Main) {
                TextureImage maskImage = new TextureImage("main/imgs2/home_mask.png");
                // Scales to the stage width while keeping the aspect ratio. For example, a
                // 1000x500 image on a 1920-wide stage becomes 1920x960.
                maskImage.setSize(getWidth(), (maskImage.getHeight() * 1.0f / maskImage.getWidth()) * getWidth());
                maskImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
                addActor(maskImage);
                if (texture != null) {
                    highlight = new TextureImage(texture);
                    highlight.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
                    addActor(highlight);
                    if (offset != null) {
                        highlight.moveBy(offset.x, offset.y);
                    }

                    // Main has no mask listener, so this hotspot is the only way to dismiss it.
                    highlight.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            if (x >= 630 && x <= 801 && y >= 134 && y <= 187) {
                                clickListener.clicked(event, x, y);
                            }
                        }
                    });
                }
            }

            // Runs after actors has been filled, because playSound also attaches clickListener to
            // those actors.
            playSound();
        } else {
            if (mask != null) {
                // Reached when remove() detaches the group from the stage.
                mask.dispose();
            }

            if (sound != null) {
                sound.stop();
            }
        }
    }


    private void playSound() {
        if (type == GuideType.Main_Scroll) {
            sound = (Sound) AssetLoader.getInstance().get("music/main/svo_scroll_guide.mp3");
            if (sound != null) {
                sound.play();
            }
        }
        if (type == GuideType.Main) {
            sound = (Sound) AssetLoader.getInstance().get("music/main/svo_home_guide.mp3");
            if (sound != null) {
                sound.play();
            }
        }
        if (type == GuideType.ClickFree) {
            sound = (Sound) AssetLoader.getInstance().get("music/main/svo_mf_guide.mp3");
            if (sound != null) {
                sound.play();
            }
        }
        if (type == GuideType.ClickMore) {
            sound = (Sound) AssetLoader.getInstance().get("music/main/svo_more_guide1.mp3");
            // The second clip is requested now so the delayed action can fetch it 3.43 seconds
            // later, after the first clip.
            AssetLoader.getInstance().load("music/main/svo_more_guide2.mp3");
            if (sound != null) {
                sound.play();
            }

            addAction(Actions.delay(3.43f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Overwrites sound, so a later stop on removal targets the second clip.
                    sound = (Sound) AssetLoader.getInstance().get("music/main/svo_more_guide2.mp3");
                    if (sound != null) {
                        sound.play();
                    }
                }
            })));
        }



        // Listeners are attached at the end of every attachment, whatever the type.
        for (Actor actor : actors) {
            actor.addListener(clickListener);
        }
    }
}
