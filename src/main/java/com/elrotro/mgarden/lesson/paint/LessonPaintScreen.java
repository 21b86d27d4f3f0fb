/*
 * Runs one paint lesson as a stage: a lesson view on the left, which the play button starts, and a
 * paint canvas on the right with a toolbar, an eight-swatch palette and a brush/eraser toggle. The
 * constructor loads the assets for the lesson, and onEnter builds the actors. While the screen is
 * live, pen samples from the platform drawing manager are mapped into canvas pixels and become
 * begin, continue and end stroke calls. Save uploads the canvas as a base64 PNG through NetAction,
 * and OK plays a short animation over the hidden canvas. dispose unregisters the pen listener and
 * unloads what the constructor loaded.
 */
package com.elrotro.mgarden.lesson.paint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.paint.PaintCanvas;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.DrawingConnectButton;
import com.elrotro.mgarden.utils.guide.LessonView;
import com.elrotro.mgarden.utils.guide.PopupDialog;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.IDrawingDataListener;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Acts both as the screen and as the pen data listener; it is registered in onEnter and cleared in
 * dispose, so pen callbacks reach it only between those two calls.
 */
public class LessonPaintScreen extends BaseStage implements IDrawingDataListener {
    /**
     * Created in buildCanvas; the control listeners and pen callbacks all call into it, so
     * buildCanvas must run before buildControls and before any pen sample arrives.
     */
    private PaintCanvas canvas;
    private TextureImage canvasBackground;
    /**
     * Created lazily on the first OK press and then reused; the end of its action sequence
     * detaches it, so it is re-added on each press.
     */
    private SkeletonGroup animation;
    /**
     * Holds the eight swatches in creation order; that order sets their left-to-right layout. A
     * swatch raised to y=15 is the selected one, and one at y=0 is at rest.
     */
    private final Array<Actor> colorButtons = new Array<Actor>(8);
    private DrawingConnectButton toolbarHolder;
    /**
     * Scratch vector reused for every pen sample; its values are copied into final ints before
     * posting, so a queued runnable never reads a later sample.
     */
    private Vector2 drawPoint = new Vector2();
    /**
     * True from the first positive-pressure sample until the next zero-pressure sample; it decides
     * between begin, continue and end stroke calls.
     */
    private boolean drawing;
    /**
     * The constructor always overwrites this random value with a lesson code, so uploads use that
     * code as drawId, fileName stem and playId.
     */
    private String drawId = UUID.randomUUID().toString();
    /**
     * Multiplies pen units into canvas pixels; for example, 5200 × 0.098076925 ≈ 510.
     */
    private static float scaleX = 0.098076925F;
    private static float scaleY = 0.098076925F;
    /**
     * One listener instance shared by the toolbar buttons; it dims the red channel to 0.8 on press
     * and restores 1 on release. touchDown returns true so that touchUp is delivered.
     */
    ClickListener pressFeedback = new ClickListener() {
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1f;
        }
    };
    private String lessonName;
    private Actor playButton;

    /**
     * Only loads assets here; actors are built later in onEnter. Any lesson name other than
     * lesson1 to lesson4 falls back to the lesson5 assets.
     */
    public LessonPaintScreen(String lessonName) {
        AssetLoader.getInstance().load(R.classes.fp.class);
        AssetLoader.getInstance().load(R.classes.hhxt.anims.class);
        AssetLoader.getInstance().load("lesson1".equals(lessonName) ? R.classes.hhxt.lesson1.class
                : "lesson2".equals(lessonName) ? R.classes.hhxt.lesson2.class
                : "lesson3".equals(lessonName) ? R.classes.hhxt.lesson3.class
                : "lesson4".equals(lessonName) ? R.classes.hhxt.lesson4.class
                : R.classes.hhxt.lesson5.class
        );
        // Preloads both the "_ok" clip and the plain clip for the lesson; dispose unloads the same
        // pair.
        AssetLoader.getInstance().preloadSound("lesson1".equals(lessonName) ? "music/hh/svo_lesson1_ok.mp3"
                : "lesson2".equals(lessonName) ? "music/hh/svo_lesson2_ok.mp3"
                : "lesson3".equals(lessonName) ? "music/hh/svo_lesson3_ok.mp3"
                : "lesson4".equals(lessonName) ? "music/hh/svo_lesson4_ok.mp3" : "music/hh/svo_lesson5_ok.mp3");
        AssetLoader.getInstance().preloadSound("lesson1".equals(lessonName) ? "music/hh/svo_lesson1.mp3"
                : "lesson2".equals(lessonName) ? "music/hh/svo_lesson2.mp3"
                : "lesson3".equals(lessonName) ? "music/hh/svo_lesson3.mp3"
                : "lesson4".equals(lessonName) ? "music/hh/svo_lesson4.mp3" : "music/hh/svo_lesson5.mp3");
        this.lessonName = lessonName;
        // Matches case-insensitively, unlike the asset choices above.
        this.drawId = "lesson1".equalsIgnoreCase(lessonName) ? "l00xt001"
                : "lesson2".equalsIgnoreCase(lessonName) ? "l00xt002"
                : "lesson3".equalsIgnoreCase(lessonName) ? "l00xt003"
                : "lesson4".equalsIgnoreCase(lessonName) ? "l00xt004" : "l00xt005";
    }

    @Override
    public void onEnter() {
        // The canvas is built first because the pen listener registered next and the controls
        // built after it both call into the canvas.
        buildCanvas();
        // Subscribes this screen to pen samples; dispose passes null to stop them.
        Platform.get().getAppManager().getRyDrawingManager().setDrawingDataListener(this);
        buildControls();
        // Registers the plain lesson clip with its own path as the key, which is the key
        // playOkAnimation plays.
        soundManager.addSound("lesson1".equals(lessonName) ? "music/hh/svo_lesson1.mp3"
                : "lesson2".equals(lessonName) ? "music/hh/svo_lesson2.mp3"
                : "lesson3".equals(lessonName) ? "music/hh/svo_lesson3.mp3"
                : "lesson4".equals(lessonName) ? "music/hh/svo_lesson4.mp3" : "music/hh/svo_lesson5.mp3",
                "lesson1".equals(lessonName) ? "music/hh/svo_lesson1.mp3"
                        : "lesson2".equals(lessonName) ? "music/hh/svo_lesson2.mp3"
                        : "lesson3".equals(lessonName) ? "music/hh/svo_lesson3.mp3"
                        : "lesson4".equals(lessonName) ? "music/hh/svo_lesson4.mp3" : "music/hh/svo_lesson5.mp3"
        );
    }

    @Override
    public void dispose() {
        // Runs the stage's own teardown, then detaches the pen listener so no further samples
        // reach this screen. The individual clips are unloaded before the whole R.music.hh group.
        super.dispose();
        Platform.get().getAppManager().getRyDrawingManager().setDrawingDataListener(null);
        AssetLoader.getInstance().unload(R.classes.fp.class);
        AssetLoader.getInstance().unload(R.classes.hhxt.anims.class);
        AssetLoader.getInstance().unloadSound("lesson1".equals(lessonName) ? "music/hh/svo_lesson1_ok.mp3"
                : "lesson2".equals(lessonName) ? "music/hh/svo_lesson2_ok.mp3"
                : "lesson3".equals(lessonName) ? "music/hh/svo_lesson3_ok.mp3"
                : "lesson4".equals(lessonName) ? "music/hh/svo_lesson4_ok.mp3" : "music/hh/svo_lesson5_ok.mp3"
        );
        AssetLoader.getInstance().unloadSound("lesson1".equals(lessonName) ? "music/hh/svo_lesson1.mp3"
                : "lesson2".equals(lessonName) ? "music/hh/svo_lesson2.mp3"
                : "lesson3".equals(lessonName) ? "music/hh/svo_lesson3.mp3"
                : "lesson4".equals(lessonName) ? "music/hh/svo_lesson4.mp3" : "music/hh/svo_lesson5.mp3"
        );
        AssetLoader.getInstance().unload("lesson1".equals(lessonName) ? R.classes.hhxt.lesson1.class
                : "lesson2".equals(lessonName) ? R.classes.hhxt.lesson2.class
                : "lesson3".equals(lessonName) ? R.classes.hhxt.lesson3.class
                : "lesson4".equals(lessonName) ? R.classes.hhxt.lesson4.class
                : R.classes.hhxt.lesson5.class
        );
        AssetLoader.getInstance().unload(R.music.hh.class);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Lets the stage find the hit actor, then redirects hits on the canvas frame or the shadow
        // to the canvas. The canvas is added beneath its frame, so otherwise the frame would take
        // those touches.
        Actor actor = super.hit(x, y, touchable);

        // Touches on the canvas frame or the shadow are routed to the canvas
        if (actor != null && ("shadow".equalsIgnoreCase(actor.getName()) || "canvasFBackground".equals(actor.getName()))) {
            return this.canvas;
        }
        return actor;
    }

    void buildCanvas() {
        // Draw order follows add order: full background, then the canvas, then its frame on top,
        // then the shadow and the two UI bars.
        Actor background = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ben_zi.png"));
        addActor(background);
        canvas = new PaintCanvas();
        canvasBackground = new TextureImage("classes/hhxt/imgs/kuang_2.png");
        // The canvas is 10 px smaller than its frame and offset by 5, leaving a 5 px margin on
        // each side; a 400×300 frame at (650,150) gives a 390×290 canvas at (655,155).
        canvas.setSize((int) canvasBackground.getWidth() - 10, (int) canvasBackground.getHeight() - 10);
        canvasBackground.setName("canvasFBackground");
        canvasBackground.setPosition(650, 150);
        canvas.setPosition(canvasBackground.getX() + 5, canvasBackground.getY() + 5);
        addActor(canvas);
        addActor(canvasBackground);

        TextureImage shadow = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ying_yin.png"));
        // This name and "canvasFBackground" are the two names the hit override checks.
        shadow.setName("shadow");
        shadow.setPosition(228, 85);
        shadow.getColor().a = 0.9f;
        addActor(shadow);
        TextureImage ui1 = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ui_shang.png"));
        // The top bar is centred horizontally and its top edge is flush with the stage top.
        ui1.setPosition((this.getWidth() - ui1.getWidth()) / 2, this.getHeight() - ui1.getHeight());
        addActor(ui1);
        TextureImage ui2 = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ui_xia.png"));
        // The bottom bar is centred and sits 30% of its height below the bottom edge.
        ui2.setPosition((this.getWidth() - ui2.getWidth()) / 2, -ui2.getHeight()*0.3f);
        addActor(ui2);

        final LessonView lessonView = new LessonView(this.lessonName);
        TextureImage leftCanvas = new TextureImage("classes/hhxt/imgs/kuang_1.png");
        leftCanvas.setName("leftFBackground");
        // The left frame is enlarged by 10% before the lesson view is centred inside it, so the
        // centring uses the enlarged size.
        leftCanvas.setSize(leftCanvas.getWidth()*(1.1f), leftCanvas.getHeight()*(1.1f));
        leftCanvas.setPosition(270, 240);
        lessonView.setPosition(leftCanvas.getX() + (leftCanvas.getWidth() - lessonView.getWidth())/2, leftCanvas.getY() + (leftCanvas.getHeight() - lessonView.getHeight())/2);
        addActor(leftCanvas);
        addActor(lessonView);
        TextureImage pin = new TextureImage("classes/hhxt/imgs/tu_ding.png");
        // The pin is centred horizontally, with its top 0.6 pin heights below the frame top.
        pin.setPosition(leftCanvas.getX() + (leftCanvas.getWidth() - pin.getWidth())/2, leftCanvas.getY() + leftCanvas.getHeight() - pin.getHeight()*1.6f);
        addActor(pin);

        this.playButton = new TextureImage("classes/hhxt/imgs/an_niu_ju.png");
        // The play button is centred under the left frame, 10 px below the bottom of the canvas
        // frame.
        playButton.setPosition(leftCanvas.getX() + (leftCanvas.getWidth() - playButton.getWidth())/2, canvasBackground.getY() - 10);
        addActor(playButton);
        playButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                lessonView.start();
            }
        });

    }

    /**
     * Plays the lesson voice clip, covers the canvas with the lesson animation for about 3.6 s,
     * then shows the canvas again.
     */
    private void playOkAnimation() {
        soundManager.playSound("lesson1".equals(lessonName) ? "music/hh/svo_lesson1.mp3"
                : "lesson2".equals(lessonName) ? "music/hh/svo_lesson2.mp3"
                : "lesson3".equals(lessonName) ? "music/hh/svo_lesson3.mp3"
                : "lesson4".equals(lessonName) ? "music/hh/svo_lesson4.mp3" : "music/hh/svo_lesson5.mp3");
        // Built once; the position uses the scaled size so that the animation is centred on the
        // canvas frame.
        if (null == animation) {
            animation = new SkeletonGroup("lesson1".equalsIgnoreCase(lessonName) ? "classes/hhxt/anims/pear.json"
                    : "lesson2".equalsIgnoreCase(lessonName) ? "classes/hhxt/anims/mango.json"
                    : "lesson3".equalsIgnoreCase(lessonName) ? "classes/hhxt/anims/plier.json"
                    : "lesson4".equalsIgnoreCase(lessonName) ? "classes/hhxt/anims/opener.json" : "classes/hhxt/anims/cat.json"
            );
            animation.setPosition(canvasBackground.getX() + (canvasBackground.getWidth() - animation.getWidth() * animation.getScaleX()) / 2, canvasBackground.getY() + (canvasBackground.getHeight() - animation.getHeight() * animation.getScaleY()) / 2);
        }
        addActor(animation);
        // The canvas is hidden for the whole sequence and shown again only in its second run step.
        canvas.setVisible(false);
        // Timing: alpha snaps to 0, fades in over 0.3 s, "ok" starts and then loops "ok_idle", 3 s
        // pass, it fades out over 0.3 s, the canvas is shown and the actor is removed. The 3 s
        // delay counts from the start of "ok", not from its end.
        animation.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                animation.playAnimationThen("ok", false, new Runnable() {
                    @Override
                    public void run() {
                        animation.playAnimation("ok_idle", true);
                    }
                });
            }
        }), Actions.delay(3), Actions.fadeOut(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                canvas.setVisible(true);
            }
        }), Actions.removeActor()));
    }

    @Override
    public void handleBackPress() {
        // Pushes a fresh lesson select screen, then fades across to it; this screen is disposed
        // only after the transition ends, so its assets stay available while it fades.
        LessonSelectScreen lessonSelectScreen = new LessonSelectScreen();
        LoginGame.getInstance().sharedResources.push(lessonSelectScreen);
        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    /**
     * The top-row buttons are placed left to right from x=350, each 140 px after the previous
     * one's right edge, so their build order fixes the layout.
     */
    void buildControls() {
        TextureImage backButton = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/back.png"));
        backButton.setPosition(350, this.getHeight() - backButton.getHeight() - 5);
        addActor(backButton);
        // Press feedback is added before each click action.
        backButton.addListener(pressFeedback);
        backButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                handleBackPress();
            }
        });
        TextureImage saveButton = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/save.png"));
        saveButton.setPosition(backButton.getX() + backButton.getWidth() + 140, this.getHeight() - saveButton.getHeight() - 5);
        addActor(saveButton);
        saveButton.addListener(pressFeedback);
        TextureImage closeButton = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/close.png"));
        closeButton.setPosition(saveButton.getX() + saveButton.getWidth() + 140, this.getHeight() - closeButton.getHeight() - 5);
        addActor(closeButton);
        closeButton.addListener(pressFeedback);
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Close clears the whole canvas.
                canvas.resetCanvas();
            }
        });
        TextureImage okButton = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ok.png"));
        okButton.setPosition(closeButton.getX() + closeButton.getWidth() + 140, this.getHeight() - okButton.getHeight() - 5);
        addActor(okButton);
        okButton.addListener(pressFeedback);
        okButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                playOkAnimation();
            }
        });
        // When savePng returns false, a short toast asks for more strokes; when it returns true,
        // the confirm dialog opens.
        saveButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (canvas.savePng()) {
                    saveWork();
                } else {
                    Toast2.show(LessonPaintScreen.this, "再画几笔保存！");
                }
            }
        });

        // Loads color1.png to color8.png; each swatch is named after its file so the click handler
        // can tell which one was pressed.
        for (int i = 1; i <= 8; i++) {
            TextureImage img = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/color" + i + ".png"));
            addActor(img);
            img.setName("color" + i);
            colorButtons.add(img);
            img.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    // Raises the pressed swatch only if it is at rest and lowers every other
                    // raised swatch. The brush colour changes only when the raise finishes.
                    // Pressing the already-raised swatch, or one still moving, changes nothing.
                    final String name = event.getListenerActor().getName();
                    for (final Actor actor : colorButtons) {
                        if (actor.getName().equalsIgnoreCase(name)) {
                            if (actor.getY() == 0) {
                                actor.addAction(Actions.sequence(Actions.moveTo(actor.getX(), 15, 0.3f)
                                        , Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Each name maps to a packed RGBA8888 int; any name
                                                // other than color1 to color7 gets the last value.
                                                canvas.setBrushColor(new Color(name.equalsIgnoreCase("color1") ? 0xc1ffff
                                                        : name.equalsIgnoreCase("color2") ? 0xfa8600ff
                                                        : name.equalsIgnoreCase("color3") ? 0xffdf00ff
                                                        : name.equalsIgnoreCase("color4") ? 0x86ce49ff
                                                        : name.equalsIgnoreCase("color5") ? 0x6fff6aff
                                                        : name.equalsIgnoreCase("color6") ? 0xd92c29ff
                                                        : name.equalsIgnoreCase("color7") ? 0x6841ffff
                                                        : 0xff)
                                                );
                                            }
                                        })
                                ));
                            }
                        } else {
                            // Any swatch off y=0 is slid back down, including one still rising.
                            if (actor.getY() != 0) {
                                actor.addAction(Actions.sequence(Actions.moveTo(actor.getX(), 0, 0.3f)));
                            }
                        }
                    }
                }
            });
        }

        // Swatches are laid out left to right from x=290 with 5 px gaps; with 60 px swatches the
        // second starts at 355 and the third at 420.
        for (int i = 0; i < colorButtons.size; i++) {
            if (i == 0) {
                colorButtons.get(i).setPosition(290, 0);
            } else {
                colorButtons.get(i).setPosition(colorButtons.get(i - 1).getX() + 5 + colorButtons.get(i - 1).getWidth(), 0);
            }
        }
        // Starts with the last swatch raised and the brush set to the same value as the handler's
        // final branch.
        colorButtons.get(colorButtons.size - 1).addAction(Actions.sequence(Actions.moveTo(colorButtons.get(colorButtons.size - 1).getX(), 15, 0.3f)
                , Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        canvas.setBrushColor(new Color(0xff));
                    }
                }))
        );

        // The selected tool sits at width−160, shifted 36 px left of the other, which rests at
        // width−124.
        final TextureImage paintButton = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ic_paint.png"));
        // With Align.topLeft, 510 is the top edge; the eraser's top edge is placed 50 px below the
        // paint button's bottom.
        paintButton.setPosition(getWidth() - 124, 510, Align.topLeft);
        addActor(paintButton);
        final TextureImage eraserButton = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ic_eraser.png"));
        eraserButton.setPosition(getWidth() - 124, paintButton.getY() - 50, Align.topLeft);
        addActor(eraserButton);
        paintButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                // Slides paint out and enables the brush once the slide ends, and pushes the
                // eraser back if it was out.
                if (paintButton.getX() != getWidth() - 160){
                    paintButton.addAction(Actions.sequence(Actions.moveTo(getWidth() - 160, paintButton.getY(), 0.3f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            canvas.enableBrush();
                        }
                    })));
                }
                if (eraserButton.getX() != getWidth() - 124) {
                    eraserButton.addAction(Actions.moveTo(getWidth() - 124, eraserButton.getY(), 0.3f));
                }
            }
        });
        // Initial state: paint is already out and the brush is on, without animation.
        paintButton.setPosition(getWidth() - 160, paintButton.getY());
        canvas.enableBrush();

        eraserButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                // Mirrors the paint handler: slide the eraser out, then enable the eraser, and
                // retract paint.
                if (eraserButton.getX() != getWidth() - 160){
                    eraserButton.addAction(Actions.sequence(Actions.moveTo(getWidth() - 160, eraserButton.getY(), 0.3f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            canvas.enableEraser();
                        }
                    })));
                }

                if (paintButton.getX() != getWidth() - 124) {
                    paintButton.addAction(Actions.moveTo(getWidth() - 124, paintButton.getY(), 0.3f));
                }
            }
        });
    }

    /**
     * Opens a confirm dialog; the upload happens only from its confirm callback.
     */
    private void saveWork(){
        PopupDialog dialog = new PopupDialog();
        addActor(dialog);
        dialog.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // 提交作品
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("clzType", "HH");
                param.put("uid", UserInfo.get().getUid());
                param.put("token", UserInfo.get().getToken());
                param.put("drawId", drawId);
                param.put("fileName", drawId + ".png");
                param.put("playId", drawId);
                // The PNG is read when confirm is pressed, not when save was pressed.
                param.put("base64String", canvas.getBase64Png());
                NetAction.doPost("myt_das/gradePaintAction_uploadDrawTraj.do", param, new NetAction.Callback<NetResult>() {
                    @Override
                    public void success(NetResult res) {
                        // Only a result of 1 shows the success toast; any other result is silent.
                        if (1 == res.getResult()) {
                            Toast2.show(LessonPaintScreen.this, "作品已保存至我的作品");
                        }
                    }

                    @Override
                    public void fail(NetResult res) {
                        // The base callback's handling runs first; the failure toast appears only
                        // when a result object is present.
                        super.fail(res);
                        if (res != null) {
                            Toast2.show(LessonPaintScreen.this, "保存失败:" + res.getDescription());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDrawingDataChange(int x, int y, int pressure, long timestamp) {
        // Pen coordinates are rotated and scaled onto the canvas
        if (pressure > 0) {
            int spenX;
            int spenY;
            // Axes are swapped, with the x offset depending on the region; for example, x=3000,
            // y=1000 gives (550, 400), while x=3000, y=6000 gives (200, 400).
            if (x < 7800 && y < 5650) {
                spenX = y - 450;
                spenY = x - 2600;
            } else {
                spenX = y - 5800;
                spenY = x - 2600;
            }
            drawPoint.x = spenX;
            // Flips the vertical axis; (550, 400) becomes (550, 4800), and after scaling (53.94,
            // 470.77).
            drawPoint.y = 5200 - spenY;
            drawPoint.x *= scaleX;
            drawPoint.y *= scaleY;
            // The int cast truncates toward zero, so (53.94, 470.77) becomes (53, 470) and −0.5
            // becomes 0.
            final int pointX = (int) drawPoint.x;
            final int pointY = (int) drawPoint.y;
            // While a stroke is open, each positive-pressure sample extends it; the first one
            // begins it.
            if (drawing) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        canvas.continueRemoteStroke(pointX, pointY);
                    }
                });
                return;
            }
            drawing = true;
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    canvas.beginRemoteStroke(pointX, pointY);
                }
            });
            return;
        }
        // A zero-pressure sample ends an open stroke at its own mapped point, using the same
        // mapping as above; zero-pressure samples with no open stroke are ignored.
        if (drawing) {
            drawing = false;
            int newY;
            int newX;
            if (x < 7800 && y < 5650) {
                newX = y - 450;
                newY = x - 2600;
            } else {
                newX = y - 5800;
                newY = x - 2600;
            }
            drawPoint.x = newX;
            drawPoint.y = 5200 - newY;
            drawPoint.x *= scaleX;
            drawPoint.y *= scaleY;
            final int pointX = (int) drawPoint.x;
            final int pointY = (int) drawPoint.y;
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    canvas.endRemoteStroke(pointX, pointY);
                }
            });
        }
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
    }
}
