/*
 * Shows a full-stage tutorial overlay: a dimming frame made from nine-patch pieces surrounds a
 * guide image drawn at a given offset, with a hand animation over it and an optional close button.
 * Nothing is laid out until the actor joins a stage. setStage then builds the pieces and schedules
 * playVoice half a second later. playVoice picks a voice clip by GuideType and, after a per-type
 * delay, attaches the tap handlers that fade the overlay out and remove it. Removal reaches
 * setStage with null, which calls dispose and then onFinish.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

/**
 * Owns the overlay's children, the scheduled actions and the current voice clip, and releases them
 * in dispose.
 */
public class GuideActor extends Group implements Disposable {

    /**
     * The chosen type decides the voice clip and its timing, how the hand moves, which preference
     * flag a dismissal writes and which assets dispose unloads.
     */
    public static enum GuideType {
        HOUSE, // 小屋相关的引导
        GUIDEPOST,
        CLASS, // 教室引导
        BACK, // 返回引导
        MAIN_SLIDE, // 主界面滑动引导
        SWITCH_RZ,
        SCROLL_INDICATOR, // 出现滑动指示器
        EA,
        MAIN
    }

    /**
     * Only decides whether setStage creates the close button. Only the CLASS, BACK and SWITCH_RZ
     * branches of playVoice ever make it visible.
     */
    private final boolean showClose;
    private SkeletonGroup idleAnim;
    /**
     * The HOUSE default is always replaced by the constructor argument.
     */
    GuideType type = GuideType.HOUSE;
    Texture texture;
    Image image;
    Texture guideTexture;
    /**
     * Shared handler attached to both the hand and the guide image once a type's delay has passed.
     * It fades the whole overlay out over 0.3 s, then calls the GuideListener if one is set, then
     * removes the overlay. It writes no preference flag, unlike the background and close-button
     * handlers.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, final float x, final float y) {
            addAction(Actions.sequence(
                    Actions.fadeOut(0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClick(event, x, y);
                            }
                        }
                    }),
                    Actions.removeActor()
            ));
        }
    };
    /**
     * Top-left offset of the guide image from the stage's left and top edges, truncated to whole
     * numbers and rounded down to an even value.
     */
    Vector2 evenSize;
    /**
     * Runs each time the actor is taken off a stage, after dispose.
     */
    Runnable onFinish;
    SkeletonGroup handAnim;
    GuideListener listener;
    /**
     * Holds only the most recently played clip, so dispose can stop only that one.
     */
    Sound voice;

    /**
     * 把图片包装成舞台尺寸,不足的地方填充
     *
     * @param size          图片位置
     * @param guideTexture  源图片
     * @param showClose 是否显示关闭按钮
     */
    public GuideActor(Vector2 size, Texture guideTexture, GuideType type, Runnable onFinish, boolean showClose) {
        // Only MAIN_SLIDE overlays get a name, so a lookup by this name finds only that kind.
        if (type == GuideType.MAIN_SLIDE) {
            setName("GuideGroup");
        }

        evenSize = new Vector2();
        // Example: x = 101.7 truncates to 101, which is odd, so 100 is stored; x = 50.0 stays 50.
        // An odd negative such as -3 becomes -4.
        if ((int) size.x % 2 != 0) {
            evenSize.x = (int)size.x - 1;
        } else {
            evenSize.x = (int) size.x;
        }
        if ((int) size.y % 2 != 0) {
            evenSize.y = (int)size.y - 1;
        } else {
            evenSize.y = (int) size.y;
        }

        // The constructor only stores values, because the layout needs the stage size, which is
        // known only in setStage.
        this.guideTexture = guideTexture;
        this.type = type;
        this.onFinish = onFinish;
        this.showClose = showClose;
    }

    public GuideType getType() {
        return type;
    }

    public boolean isHouse() {
        return type == GuideType.HOUSE;
    }

    public boolean isMainSlide(){ return type == GuideType.MAIN_SLIDE;}

    /**
     * Called by scene2d with the new stage when the actor is added, and with null when it is
     * removed. The two branches build the overlay or tear it down.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The overlay covers the whole stage, so the dimming pieces also block touches outside
            // the guide image.
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 single-colour pixmap with 1-pixel nine-patch splits stretches evenly to any
            // size, so one drawable serves every dimming piece.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(153));
            pixmap.fill();
            final NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
            // The Texture already holds the pixel data, so the pixmap can be freed right away.
            pixmap.dispose();

            // Coordinates are y-up, and evenSize.y is measured from the top edge. Example with
            // stage 720x1280, offset (100,200) and texture 300x150: left is 100x1280 at x 0, right
            // is 320 wide at x 400, top is 300x200 at (100,1080), and bottom is 300x930 at
            // (100,0). That leaves a hole from (100,930) to (400,1080).
            final Group group = new Group();
            group.setSize(getWidth(), getHeight());
            TextureImage leftImage = new TextureImage(drawable);
            leftImage.setSize(evenSize.x, getHeight());
            group.addActor(leftImage);

            TextureImage rightImage = new TextureImage(drawable);
            rightImage.setSize(getWidth() - (evenSize.x + guideTexture.getWidth()), getHeight());
            group.addActor(rightImage);
            rightImage.setPosition(getWidth() - rightImage.getWidth(), 0);

            Image topImage = new Image(drawable);
            topImage.setSize(guideTexture.getWidth(), evenSize.y);
            group.addActor(topImage);
            topImage.setPosition(evenSize.x, getHeight() - evenSize.y);

            Image bottomImage = new Image(drawable);
            bottomImage.setSize(guideTexture.getWidth(), getHeight() - evenSize.y - guideTexture.getHeight());
            group.addActor(bottomImage);
            bottomImage.setPosition(evenSize.x, 0);

            // For MAIN_SLIDE the hole is filled as well, so the whole stage is dimmed under the
            // image.
            if (type == GuideType.MAIN_SLIDE) {
                //滑动引导时引导图区域也被遮住
                Image slideImage = new Image(drawable);
                slideImage.setSize(guideTexture.getWidth(), guideTexture.getHeight());
                group.addActor(slideImage);
                slideImage.setPosition(evenSize.x, getHeight() - evenSize.y - guideTexture.getHeight());
            }

            // playVoice looks up "background" by name, so it never finds the MAIN_SLIDE group.
            // That branch attaches no background handler anyway.
            if (type == GuideType.MAIN_SLIDE) {
                group.setName("backgroundSlide");
            } else {
                group.setName("background");
            }

            addActor(group);

            // Placed exactly in the frame's hole. Adding it after the group draws it above the
            // dimming.
            image = new Image(new TextureRegion(guideTexture));
            image.setSize(guideTexture.getWidth(), guideTexture.getHeight());
            image.setPosition(evenSize.x, getHeight() - evenSize.y - image.getHeight());
            addActor(image);

            // Added last so the hand draws above the guide image.
            addActor(handAnim = new SkeletonGroup("main/anims/others/hand.json"));
            if (type == GuideType.HOUSE) {
                // The HOUSE voice sequence shows the hand later, together with the third clip.
                handAnim.setVisible(false);
            }
            // The hand's left edge sits 20 px right of the image's centre, and its top edge sits
            // at the image's vertical centre.
            handAnim.setPosition(image.getX() + image.getWidth() / 2 + 20, image.getY() + image.getHeight() / 2 - handAnim.getHeight());
            float hX = handAnim.getX();
            float hY = handAnim.getY();
            // MAIN_SLIDE swipes the hand 100 px left, back, 100 px right and back, one second per
            // move, in a 4 s loop that never ends. Every other type plays the looping "idle"
            // animation in place.
            if (type == GuideType.MAIN_SLIDE) {
                handAnim.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                        Actions.moveTo(hX - 100, hY, 1f),
                        Actions.moveTo(hX, hY, 1f),
                        Actions.moveTo(hX + 100, hY, 1f),
                        Actions.moveTo(hX, hY, 1f)
                )));
            } else {
                handAnim.playAnimation("idle", true);
                if (type == GuideType.SCROLL_INDICATOR) {
                    handAnim.setPosition(handAnim.getX(), handAnim.getY() + 30);
                }
            }

            // This action belongs to the overlay itself, so dispose's clearActions cancels it if
            // the overlay is removed within the first half second.
            addAction(Actions.delay(.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    playVoice();
                }
            })));

            if (showClose) {
                TintOnTouchImage closeButton = new TintOnTouchImage("main/imgs/ad_close.png");
                closeButton.setName("closeButton");
                closeButton.setVisible(false);
                addActor(closeButton);
                // Screen coordinates are y-down, so (screen width, 0) is the screen's top-right
                // corner. Converting it needs the stage, which super.setStage has already set. x
                // is clamped to the overlay width, and the button is inset 10 px from that corner.
                Vector2 pos = screenToLocalCoordinates(new Vector2(Gdx.graphics.getWidth(), 0));
                if (pos.x > getWidth()) {
                    pos.x = getWidth();
                }
                closeButton.setPosition(pos.x - closeButton.getWidth() - 10, pos.y - closeButton.getHeight() - 10);
            }
        } else {
            // A null stage means the overlay was removed. Cleanup runs before onFinish, so the
            // callback sees the voice stopped and the assets released.
            dispose();
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }

    /**
     * Called once, 0.5 s after the overlay joins a stage. Tap handlers are attached only after
     * each branch's delay, so taps made while the voice plays are ignored.
     */
    void playVoice() {
        if (GuideType.GUIDEPOST == type) {
            voice = AssetLoader.getInstance().getSound("music/voice/lvo_guide_guidepost.mp3");
            voice.play();
            addAction(Actions.delay(3, Actions.run(new Runnable() {
                @Override
                public void run() {
                    //延时后才响应点击
                    handAnim.addListener(clickListener);
                    image.addListener(clickListener);
                    // findActor searches all descendants by name. A background tap records that
                    // this guide was shown and closes the overlay without calling the
                    // GuideListener.
                    Actor background = findActor("background");
                    if (background != null) {
                        background.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefs = PreferenceStore.getSettingsPreferences();
                                                prefs.putBoolean(PreferenceStore.GUIDEPOST_GUIDE_SHOWN, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });
                    }
                }
            })));
        } else if (GuideType.CLASS == type) {
            voice = AssetLoader.getInstance().getSound("music/voice/lvo_guide_class.mp3");
            voice.play();
            addAction(Actions.delay(3, Actions.run(new Runnable() {
                @Override
                public void run() {
                    //延时后才响应点击
                    handAnim.addListener(clickListener);
                    image.addListener(clickListener);
                    // The close button exists only when showClose was true. When it is absent,
                    // only the image, the hand and the background close the overlay.
                    Actor closeButton = findActor("closeButton");
                    Actor background = findActor("background");
                    if (background != null) {
                        background.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefs = PreferenceStore.getSettingsPreferences();
                                                prefs.putBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });
                    }
                    // The button becomes visible and usable at the same moment as the other
                    // handlers, 3 s after the voice starts.
                    if (closeButton != null) {
                        closeButton.setVisible(true);
                        closeButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefs = PreferenceStore.getSettingsPreferences();
                                                prefs.putBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });
                    }
                }
            })));
        } else if (GuideType.HOUSE == type) {
            voice = AssetLoader.getInstance().getSound("music/voice/lvo_guide_house_1.mp3");
            voice.play();
            // A helper child actor runs the timeline. Delays inside a sequence add up: the second
            // clip starts at 2.5 s, the hand and third clip at 5.2 s, and taps are accepted at 9.0
            // s. That is 9.5 s after the overlay joins the stage.
            Actor actor = new Actor();
            addActor(actor);
            actor.addAction(Actions.sequence(
                    Actions.delay(2.5f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            voice = AssetLoader.getInstance().getSound("music/voice/lvo_guide_house_2.mp3");
                            voice.play();
                        }
                    })),
                    Actions.delay(2.7f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            handAnim.setVisible(true);
                            voice = AssetLoader.getInstance().getSound("music/voice/lvo_guide_house_3.mp3");
                            voice.play();
                        }
                    })),
                    Actions.delay(3.8f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            handAnim.addListener(clickListener);
                            image.addListener(clickListener);
                        }
                    }))
            ));
        } else if (GuideType.BACK == type) {
            voice = AssetLoader.getInstance().getSound("music/voice/lvo_guide_back.mp3");
            voice.play();

            // BACK accepts taps after only 1 s. Its background and close button both write
            // BACK_GUIDE_SHOWN.
            addAction(Actions.delay(1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    handAnim.addListener(clickListener);
                    image.addListener(clickListener);
                    Actor background = findActor("background");
                    Actor closeButton = findActor("closeButton");
                    if (background != null) {
                        background.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefs = PreferenceStore.getSettingsPreferences();
                                                prefs.putBoolean(PreferenceStore.BACK_GUIDE_SHOWN, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });

                    }
                    if (closeButton != null) {
                        closeButton.setVisible(true);
                        closeButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefs = PreferenceStore.getSettingsPreferences();
                                                prefs.putBoolean(PreferenceStore.BACK_GUIDE_SHOWN, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });
                    }
                }
            })));
        } else if (GuideType.MAIN_SLIDE == type) {
            // No tap handlers are attached here. The only shown way to close it with a recorded
            // flag is dismiss().
            voice = AssetLoader.getInstance().getSound("music/voice/lvo_guide_main_slide.mp3");
            voice.play();
        } else if (GuideType.SWITCH_RZ == type) {
            voice = AssetLoader.getInstance().getSound("music/voice/svo_switch_rz.mp3");
            voice.play();
            // Same wiring as BACK, with a 2 s delay and the SWITCH_RZ_GUIDE_SHOWN flag.
            addAction(Actions.delay(2f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    //延时后才响应点击
                    handAnim.addListener(clickListener);
                    image.addListener(clickListener);
                    Actor background = findActor("background");
                    Actor closeButton = findActor("closeButton");
                    if (background != null) {
                        background.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefs = PreferenceStore.getSettingsPreferences();
                                                prefs.putBoolean(PreferenceStore.SWITCH_RZ_GUIDE_SHOWN, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });

                    }
                    if (closeButton != null) {
                        closeButton.setVisible(true);
                        closeButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefs = PreferenceStore.getSettingsPreferences();
                                                prefs.putBoolean(PreferenceStore.SWITCH_RZ_GUIDE_SHOWN, true);
                                                prefs.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });
                    }
                }
            })));
        } else if (GuideType.SCROLL_INDICATOR == type) { //出现滑动指示器，touch手势
            // The clip starts at 0.1 s and taps are accepted at 3.3 s, after which the helper
            // actor removes itself. Here a null clip is skipped rather than played.
            Actor actor = new Actor();
            addActor(actor);
            actor.addAction(Actions.sequence(
                    Actions.delay(0.1f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            voice = AssetLoader.getInstance().getSound("music/main/svo_page.mp3");
                            if (voice != null) {
                                voice.play();
                            }
                        }
                    })),
                    Actions.delay(3.2f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            handAnim.addListener(clickListener);
                            image.addListener(clickListener);
                        }
                    })),
                    Actions.removeActor()
            ));
        } else if (GuideType.EA == type) {
            // Same timeline as SCROLL_INDICATOR, with a different clip.
            Actor actor = new Actor();
            addActor(actor);
            actor.addAction(Actions.sequence(
                    Actions.delay(0.1f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            voice = AssetLoader.getInstance().getSound("music/main/svo_ea.mp3");
                            if (voice != null) {
                                voice.play();
                            }
                        }
                    })),
                    Actions.delay(3.2f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            handAnim.addListener(clickListener);
                            image.addListener(clickListener);
                        }
                    })),
                    Actions.removeActor()
            ));
        } else  if (GuideType.MAIN == type) {
            // The clip plays at 2.6 s and taps are accepted right after. The clip then repeats
            // every 5 s until the helper's actions stop.
            Actor actor = new Actor();
            addActor(actor);
            actor.addAction(Actions.sequence(
                    Actions.delay(2.6f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            voice = AssetLoader.getInstance().getSound("music/main/svo_home_circle_guide.mp3");
                            voice.play();
                        }
                    })),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            handAnim.addListener(clickListener);
                            image.addListener(clickListener);
                        }
                    }),
                    Actions.repeat(RepeatAction.FOREVER,
                            Actions.sequence(
                                    Actions.delay(5f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each repeat replaces voice, so dispose stops the
                                            // latest instance.
                                            voice = AssetLoader.getInstance().getSound("music/main/svo_home_circle_guide.mp3");
                                            voice.play();
                                        }
                                    })
                            )
                    )
            ));
        }
    }

    /**
     * Fades out, records MAIN_SLIDE_GUIDE_SHOWN whatever the overlay's type, then removes the
     * overlay. The removal leads to dispose and onFinish through setStage.
     */
    public void dismiss() {
        addAction(Actions.sequence(
                Actions.fadeOut(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Preferences prefs = PreferenceStore.getSettingsPreferences();
                        prefs.putBoolean(PreferenceStore.MAIN_SLIDE_GUIDE_SHOWN, true);
                        prefs.flush();
                    }
                }),
                Actions.removeActor()
        ));
    }

    /**
     * Runs on removal from the stage. clearActions clears only the overlay's own actions, not
     * those on its children such as the helper actor or the hand. Those stop advancing once the
     * overlay is no longer on a stage.
     */
    @Override
    public void dispose() {
        try {
            // Any exception from releasing the texture is swallowed, so the voice stop and the
            // unloads below still run.
            if (texture != null) {
                texture.dispose();
            }
        } catch (Exception e) {

        }
        if (voice != null) {
            voice.stop();
        }

        clearActions();
        // Each branch unloads the clips that the matching playVoice branch requested. HOUSE and
        // MAIN_SLIDE also unload an image path.
        if (type == GuideType.HOUSE) {
            AssetLoader.getInstance().unload("music/voice/lvo_guide_house_1.mp3");
            AssetLoader.getInstance().unload("music/voice/lvo_guide_house_2.mp3");
            AssetLoader.getInstance().unload("music/voice/lvo_guide_house_3.mp3");
            AssetLoader.getInstance().unload("main/imgs/halo_big.png");
        } else if (type == GuideType.GUIDEPOST) {
            AssetLoader.getInstance().unload("music/voice/lvo_guide_guidepost.mp3");
        } else if (type == GuideType.MAIN_SLIDE) {
            AssetLoader.getInstance().unload("music/voice/lvo_guide_main_slide.mp3");
            AssetLoader.getInstance().unload("main/imgs/slide_guide.png");
        } else if (type == GuideType.BACK) {
            AssetLoader.getInstance().unload("music/voice/lvo_guide_back.mp3");
        } else if (type == GuideType.CLASS) {
            AssetLoader.getInstance().unload("music/voice/lvo_guide_class.mp3");
        } else if (type == GuideType.SWITCH_RZ) {
            AssetLoader.getInstance().unload("music/voice/svo_switch_rz.mp3");
        } else if (type == GuideType.SCROLL_INDICATOR) {
            AssetLoader.getInstance().unload("music/main/svo_page.mp3");
        } else if (type == GuideType.EA) {
            AssetLoader.getInstance().unload("music/main/svo_ea.mp3");
        }else if (type == GuideType.MAIN) {
            AssetLoader.getInstance().unload("music/main/svo_home_circle_guide.mp3");
        }
    }

    /**
     * May be set at any time before a tap. With no listener, a tap on the image or hand just
     * closes the overlay.
     */
    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the coordinates of the tap on the image or hand. It is called after the 0.3 s fade
     * and just before the overlay is removed.
     */
    public interface GuideListener {
        void onClick(InputEvent event, float x, float y);
    }
}
