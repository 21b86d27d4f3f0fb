/*
 * Builds the free-painting screen around a PaintCanvas. The screen adds a background, the canvas,
 * a translucent overlay named shadow, top and bottom bars, and buttons for back, save, clear,
 * eight colours, brush and eraser. It registers as the drawing-data listener when entered and
 * unregisters on dispose. Raw pen samples are converted to canvas pixels and handed to the canvas
 * as begin, continue and end stroke calls through NetAction.postRunnable. Saving writes the canvas
 * PNG; after the user confirms a popup, the screen posts it with the user's id, token and this
 * screen's drawId.
 */
package com.elrotro.mgarden.paint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.classes.item2.PaintingSelectScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.DrawingConnectButton;
import com.elrotro.mgarden.utils.guide.PopupDialog;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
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

public class PaintScreen extends BaseStage implements IDrawingDataListener {

    private PaintCanvas canvas;
    private DrawingConnectButton connectButton;
    /**
     * The eight colour buttons in order. The selected one sits at y 15 and the others at y 0, and
     * the click handler uses that position as its selection state.
     */
    private final Array<Actor> colorButtons = new Array<>(8);

    /**
     * Multipliers from raw pen coordinates to canvas pixels, used in onDrawingDataChange.
     */
    private static float scaleX = 0.07826706f;
    private static float scaleY = 0.06640841f;

    /**
     * Loads this screen's asset group up front; dispose unloads it.
     */
    public PaintScreen() {
        AssetLoader.getInstance().load(R.classes.fp.class);
    }

    /**
     * buildUi must run first, because the listener callbacks and buildControls both use the canvas
     * it creates.
     */
    @Override
    public void onEnter() {
        buildUi();
        Platform.get().getAppManager().getRyDrawingManager().setDrawingDataListener(this);
        buildControls();
    }

    /**
     * Unregisters the listener so that pen data stops reaching this screen and its canvas.
     */
    @Override
    public void dispose() {
        super.dispose();
        Platform.get().getAppManager().getRyDrawingManager().setDrawingDataListener(null);
        AssetLoader.getInstance().unload(R.classes.fp.class);
    }

    /**
     * The shadow overlay sits above the canvas and would catch every touch. A hit on it is
     * returned as the canvas, so drawing works through the overlay.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        if (null != hit && "shadow".equalsIgnoreCase(hit.getName()))
            return canvas;
        return hit;
    }

    void buildUi() {
        addActor(new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ben_zi.png")));
        canvas = new PaintCanvas();
        // This size becomes the pixmap size when addActor below puts the canvas on the stage, so
        // it must be set first.
        canvas.setSize(1011, 657);
        canvas.setPosition(228, 85);

        addActor(canvas);
        TextureImage item = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ying_yin.png"));
        item.setName("shadow");
        item.setPosition(228, 85);
        item.getColor().a = .9f;
        addActor(item);

        TextureImage topbar = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ui_shang.png"));
        topbar.setPosition((getWidth() - topbar.getWidth()) / 2, getHeight() - topbar.getHeight());
        addActor(topbar);

        TextureImage bottombar = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ui_xia.png"));
        // The bottom bar sits 30% of its height below the bottom edge.
        bottombar.setPosition((getWidth() - bottombar.getWidth()) / 2, -bottombar.getHeight() * .3f);
        addActor(bottombar);
    }

    void buildControls() {
        TintOnTouchImage back = new TintOnTouchImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/back.png"));
        back.setPosition(350, getHeight() - back.getHeight() - 5);
        addActor(back);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Builds the next screen, hands it to the shared resources, and disposes this
                // screen once the fade finishes.
                PaintingSelectScreen paintScreen = new PaintingSelectScreen(debugEnabled);
                LoginGame.getInstance().sharedResources.setNextStage(paintScreen);
                Transitions.fadeTransition(PaintScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                    }
                });
            }
        });
        final TintOnTouchImage save = new TintOnTouchImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/save.png"));
        save.setPosition((getWidth() - save.getWidth()) / 2, getHeight() - save.getHeight() - 5);
        addActor(save);

        final TintOnTouchImage clear = new TintOnTouchImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/close.png"));
        clear.setPosition(save.getX() + save.getWidth() + 270, getHeight() - clear.getHeight() - 5);
        addActor(clear);
        clear.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                canvas.resetCanvas();
            }
        });

        // Hidden when created; its handler does the same as save's.
        TintOnTouchImage upload = new TintOnTouchImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ok.png"));
        upload.setVisible(false);
        upload.setPosition(clear.getX() + clear.getWidth() + 140, getHeight() - upload.getHeight() - 5);
        addActor(upload);
        upload.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (canvas.savePng())
                    uploadDrawing();
                else
                    Toast2.show(PaintScreen.this, "再画几笔保存！");
            }
        });

        save.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // savePng returns false when no stroke has been finished. A toast is shown instead
                // of uploading.
                if (canvas.savePng()) {
                    uploadDrawing();
                } else {
                    Toast2.show(PaintScreen.this, "再画几笔保存！");
                }
            }
        });

        // The names color1 to color8 match the image files and let the shared handler logic tell
        // which button was pressed.
        for (int i = 1; i <= 8; i++) {
            final TextureImage button = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/color" + i + ".png"));
            addActor(button);
            button.setName("color" + i);
            colorButtons.add(button);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Uses the listener actor's name, because every button gets the same handler
                    // logic.
                    final String name = event.getListenerActor().getName();

                    for (Actor btn : colorButtons) {
                        if (btn.getName().equalsIgnoreCase(name)) {
                            // Only a button at y 0 rises, and it sets the colour after its 0.3 s
                            // move. Clicking the button that is already raised changes nothing.
                            if (btn.getY() == 0) {
                                btn.addAction(Actions.sequence(
                                        Actions.moveTo(btn.getX(), 15, .3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Used for color8 and any name not matched below.
                                                // Color(int) reads each value as packed RGBA8888.
                                                int color = 0xFF;
                                                if (name.equalsIgnoreCase("color1"))
                                                    color = 0x00C1FFFF;
                                                else if (name.equalsIgnoreCase("color2"))
                                                    color = 0xFA8600FF;
                                                else if (name.equalsIgnoreCase("color3"))
                                                    color = 0xFFDF00FF;
                                                else if (name.equalsIgnoreCase("color4"))
                                                    color = 0x86CE49FF;
                                                else if (name.equalsIgnoreCase("color5"))
                                                    color = 0x6FFF6AFF;
                                                else if (name.equalsIgnoreCase("color6"))
                                                    color = 0xD92C29FF;
                                                else if (name.equalsIgnoreCase("color7"))
                                                    color = 0x6841FFFF;

                                                canvas.setBrushColor(new Color(color));
                                            }
                                        })
                                ));
                            }
                        } else if (btn.getY() != 0) {
                            btn.addAction(Actions.sequence(
                                    Actions.moveTo(btn.getX(), 0, .3f)
                            ));
                        }
                    }
                }
            });
        }
        // Lays the buttons out left to right from x 290 with 5-pixel gaps, all at y 0.
        for (int i = 0; i < colorButtons.size; i++) {
            if (i == 0)
                colorButtons.get(i).setPosition(290, 0);
            else
                colorButtons.get(i).setPosition(colorButtons.get(i - 1).getX() + 5 + colorButtons.get(i - 1).getWidth(), 0);
        }
        // Preselects the last button by raising it and setting the same 0xFF value that its
        // handler uses.
        colorButtons.get(colorButtons.size - 1).addAction(Actions.sequence(
                Actions.moveTo(colorButtons.get(colorButtons.size - 1).getX(), 15, .3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        canvas.setBrushColor(new Color(0xFF));
                    }
                })));

        // The brush and eraser icons form a toggle. The active icon sits at availableWidth-160 and
        // the inactive one at availableWidth-124.
        final TextureImage paintIcon = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ic_paint.png"));
        paintIcon.setPosition(getAvailableWidth() - 124, 510, Align.topLeft);
        addActor(paintIcon);
        final TextureImage eraserIcon = new TextureImage((Texture) AssetLoader.getInstance().get("classes/fp/imgs/ic_eraser.png"));
        eraserIcon.setPosition(getAvailableWidth() - 124, paintIcon.getY() - 50, Align.topLeft);
        addActor(eraserIcon);
        paintIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The brush is enabled only when the icon actually moves, after its 0.3 s slide.
                // The eraser icon slides back if it was out.
                if (paintIcon.getX() != getAvailableWidth() - 160) {
                    paintIcon.addAction(Actions.sequence(
                            Actions.moveTo(getAvailableWidth() - 160, paintIcon.getY(), .3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    canvas.enableBrush();
                                }
                            })
                    ));
                }
                if (eraserIcon.getX() != getAvailableWidth() - 124) {
                    eraserIcon.addAction(Actions.moveTo(getAvailableWidth() - 124, eraserIcon.getY(), .3f));
                }
            }
        });
        // Starts with the brush icon in the active position, matching the enableBrush call just
        // below.
        paintIcon.setPosition(getAvailableWidth() - 160, paintIcon.getY());
        canvas.enableBrush();
        eraserIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (eraserIcon.getX() != getAvailableWidth() - 160) {
                    eraserIcon.addAction(Actions.sequence(
                            Actions.moveTo(getAvailableWidth() - 160, eraserIcon.getY(), .3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    canvas.enableEraser();
                                }
                            })
                    ));
                }
                if (paintIcon.getX() != getAvailableWidth() - 124) {
                    paintIcon.addAction(Actions.moveTo(getAvailableWidth() - 124, paintIcon.getY(), .3f));
                }
            }
        });
    }

    /**
     * One id per screen instance, sent as drawId, playId and file name with every upload from it.
     */
    private String drawId = UUID.randomUUID().toString();

    /**
     * Adds a confirmation popup; nothing is sent until its confirm callback runs.
     */
    private void uploadDrawing() {
        final PopupDialog dialog = new PopupDialog();
        addActor(dialog);
        dialog.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                Map<String, String> d = new HashMap<>();
                d.put("clzType", "HH");
                d.put("uid", UserInfo.get().getUid());
                d.put("token", UserInfo.get().getToken());
                d.put("drawId", drawId);
                d.put("fileName", drawId + ".png");
                d.put("playId", drawId);
                // Reads the PNG written by the savePng call that comes before every uploadDrawing.
                d.put("base64String", canvas.getBase64Png());
                NetAction.doPost("myt_das/gradePaintAction_uploadDrawTraj.do", d, new NetAction.Callback<NetResult>(){
                    @Override
                    public void success(NetResult result) {
                        // Only result code 1 shows the success toast; any other code shows
                        // nothing.
                        if(1==result.getResult()){
                            Toast2.show(PaintScreen.this, "作品已保存至我的作品");
                        }
                    }

                    @Override
                    public void fail(NetResult result) {
                        super.fail(result);
                        // Shows the server's description in a toast when a result is present.
                        if(null!=result)
                            Toast2.show(PaintScreen.this, "保存失败:"+result.getDescription());
                    }
                });
            }
        });
    }

    /**
     * Whether a pen stroke is in progress between samples. It lets positive pressure tell a begin
     * from a continue, and lets zero pressure end only a stroke that was started.
     */
    private boolean remoteDrawing;
    private Vector2 remotePoint = new Vector2();

    /**
     * Pressure above zero begins or continues a stroke. The first zero-pressure sample after that
     * ends it at that sample's position. Note that the parameters pass y before x.
     */
    @Override
    public void onDrawingDataChange(int rawY, int rawX, int rawPressure, long timestamp) {
        if (rawPressure > 0) {
            // swap and flip the device axes, then scale to canvas size
            remotePoint.x = rawX;
            remotePoint.y = 9035 - rawY;

            // Worked example: rawX 1000 and rawY 35 give x = 1000 × 0.0783 ≈ 78 and y = 9000 ×
            // 0.0664 ≈ 597 after truncation.
            remotePoint.x *= scaleX;
            remotePoint.y *= scaleY;
            // Copied into finals because the next sample reuses remotePoint, possibly before the
            // posted runnable runs.
            final int pointX = (int) remotePoint.x, pointY = (int) remotePoint.y;

            if (remoteDrawing) {
                // The canvas call is posted through NetAction.postRunnable instead of being made
                // in this callback. The remoteDrawing flag, by contrast, changes here at once.
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        canvas.continueRemoteStroke(pointX, pointY);
                    }
                });
            } else {
                remoteDrawing = true;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        canvas.beginRemoteStroke(pointX, pointY);
                    }
                });
            }
        } else if (remoteDrawing) {
                // Cleared before posting, so the next positive sample starts a fresh stroke.
                remoteDrawing = false;
                remotePoint.x = rawX;
                remotePoint.y = 9035 - rawY;

                remotePoint.x *= scaleX;
                remotePoint.y *= scaleY;
                final int pointX = (int) remotePoint.x, pointY = (int) remotePoint.y;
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

    /**
     * Takes the same path as the back button: hands over to the next screen, then disposes this
     * one after the fade.
     */
    @Override
    public void handleBackPress() {
        PaintingSelectScreen paintScreen = new PaintingSelectScreen(debugEnabled);
        LoginGame.getInstance().sharedResources.setNextStage(paintScreen);
        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
