/*
 * Overlay of playback controls: a top bar with a back button and a bottom bar with a play/pause
 * toggle and a horizontal seek bar. Both bars start off-screen, slide in on show and slide out on
 * hide, and hide also takes the overlay off its parent. Each frame, act polls the controller to
 * set the fill width and the toggle. A drag on the seek bar moves only the knob until release,
 * when the knob position becomes a seek. setController must be called before the overlay acts or
 * is shown.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.guide.UiUtils;

public class VideoBar extends Group implements Disposable {
    private TextureAtlas atlas;
    private Group topBar, bottomBar;
    private TextureImage dimOverlay;
    private TintOnTouchImage backButton;
    private Button playButton;
    private VideoScreen screen;

    private TextureImage progressBar;
    private TextureImage timeBar; // progress
    private TextureImage progressKnob;
    private boolean dragging;
    private PausableActor controller;

    public VideoBar(VideoScreen screen) {
        setName("VideoBar");
        this.screen = screen;
        atlas = (TextureAtlas) AssetLoader.getInstance().load("classes/videos/video.atlas");
        setSize(screen.getWidth() - 2 * screen.getLeftInset(), screen.getHeight());
        setPosition(screen.getLeftInset(), 0);

        topBar = new Group();
        bottomBar = new Group();
        topBar.setSize(getWidth(), 100);
        bottomBar.setSize(getWidth(), 120);
        // both bars start just outside the visible area
        topBar.setPosition(0, getHeight(), Align.bottomLeft);
        bottomBar.setPosition(0, 0, Align.topLeft);

        final int BAR_MARGIN_LEFT = 40, BAR_MARGIN_RIGHT = 20;
        final float BAR_MARGIN_Y = 30;

        dimOverlay = new TextureImage(1, 1);
        dimOverlay.setColor(0, 0, 0, 0.6f);
        dimOverlay.setSize(bottomBar.getWidth(), bottomBar.getHeight());

        TextureRegionDrawable stop = new TextureRegionDrawable(atlas.findRegion("stop"));
        TextureRegionDrawable play = new TextureRegionDrawable(atlas.findRegion("play"));
        // Up shows play and checked shows stop, so a checked button means playing.
        playButton = new Button(new Button.ButtonStyle(play, null, stop));
        playButton.setPosition(BAR_MARGIN_LEFT * 0.75f, bottomBar.getHeight() * 0.5f, Align.left);

        progressBar = new TextureImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_progress_bar_big"), 20, 20, 10, 10)));
        timeBar = new TextureImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("progress_bar_time_v_big"), 20, 20, 10, 10)));
        progressKnob = new TextureImage(atlas, "progress_bar_move_big");
        progressKnob.setSize(progressKnob.getWidth() * 1.5f, progressKnob.getHeight() * 1.5f);
        timeBar.setTouchable(Touchable.disabled);
        progressKnob.setTouchable(Touchable.disabled);

        // The width and right alignment put the bar's left end 20 units past the play button and
        // its right end 20 units before the bar's edge.
        progressBar.setWidth(bottomBar.getWidth() - playButton.getRight() - BAR_MARGIN_LEFT);
        progressBar.setPosition(bottomBar.getWidth() - BAR_MARGIN_RIGHT, bottomBar.getHeight() * 0.5f, Align.right);
        timeBar.setPosition(progressBar.getX(), progressBar.getY(Align.center), Align.left);
        progressKnob.setPosition(timeBar.getX(), timeBar.getY(Align.center), Align.left);
        updateProgress(0);

        UiUtils.addActorsToGroup(bottomBar, dimOverlay, progressBar, timeBar, progressKnob, playButton);
        backButton = new TintOnTouchImage(atlas.findRegion("ic_back"));
        backButton.setPosition(BAR_MARGIN_LEFT * 0.75f, topBar.getHeight() - BAR_MARGIN_Y, Align.topLeft);
        topBar.addActor(backButton);

        UiUtils.addActorsToGroup(this, bottomBar, topBar);
        // childrenOnly lets touches on empty parts of the overlay reach actors beneath it, such as
        // the player, whose clicks toggle the overlay.
        topBar.setTouchable(Touchable.childrenOnly);
        bottomBar.setTouchable(Touchable.childrenOnly);
        setTouchable(Touchable.childrenOnly);

        addListeners();
    }

    public void show() {
        // Once playback has ended, any running slide-out is cancelled, which also drops its
        // pending removal, and the fill is set to full.
        if (screen.finished) {
            topBar.clearActions();
            bottomBar.clearActions();
            updateProgress(1);
        }
        // A slide in progress blocks a new one, so repeated taps do not stack animations; the
        // check uses the bottom bar because it alone carries the removal step.
        if (bottomBar.getActions().size > 0) return;
        topBar.addAction(Actions.moveToAligned(0, getHeight(), Align.topLeft, 0.3f, Interpolation.circleOut));
        bottomBar.addAction(Actions.moveToAligned(0, 0, Align.bottomLeft, 0.3f, Interpolation.circleOut));
        screen.addActor(this);
        playButton.setChecked(controller.isPlaying());
    }

    public void hide() {
        if (bottomBar.getActions().size > 0) return;
        topBar.addAction(Actions.moveToAligned(0, getHeight(), Align.bottomLeft, 0.3f, Interpolation.circleOut));
        // The removal runs only after the slide-out. Removing this overlay leaves its parent null,
        // which the screen tests to choose between show and hide.
        bottomBar.addAction(Actions.sequence(
                Actions.moveToAligned(0, 0, Align.topLeft, 0.3f, Interpolation.circleOut),
                Actions.removeActor(this)));
    }

    private void addListeners() {
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                if (actor == backButton) {
                    Transitions.fadeTransition(screen, screen.parentScene, new Runnable() {
                        @Override
                        public void run() {
                            screen.release();
                        }
                    });
                } else if (actor == playButton) {
                    // Button's own click listener was registered first and has already flipped the
                    // checked state, so isChecked is the state just chosen: checked asks to play,
                    // and after the end that means starting over.
                    if (playButton.isChecked()) {
                        if (screen.finished) {
                            screen.restart();
                        } else {
                            controller.onResume();
                        }
                    } else {
                        controller.onPause();
                    }
                }
            }
        };
        backButton.addListener(listener);
        playButton.addListener(listener);

        progressBar.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer can seek; returning false for others also keeps their
                // drag and release callbacks away.
                if (pointer > 0) return false;
                dragging = true;
                // x is in the bar's local space. It is clamped to 40..width, and the knob's right
                // edge is placed there, the same place updateProgress puts it.
                if (x < 40) x = 40;
                else if (x > progressBar.getWidth()) x = progressBar.getWidth();
                progressKnob.setX(progressBar.getX() + x - progressKnob.getWidth());
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (x < 40) x = 40;
                else if (x > progressBar.getWidth()) x = progressBar.getWidth();
                progressKnob.setX(progressBar.getX() + x - progressKnob.getWidth());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Inverse of updateProgress: with bar width 540 and the knob's right edge 290 past
                // the bar's left, (290-40)/(540-40) = 0.5, so it seeks to half the duration, in
                // the controller's units.
                float p = (progressKnob.getRight() - progressBar.getX() - 40) / (progressBar.getWidth() - 40) * controller.getDuration();
                controller.seekTo((int) p);
                dragging = false;
            }
        });
        timeBar.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer > 0) return false;
                dragging = true;
                if (x < 40) x = 40;
                else if (x > progressBar.getWidth()) x = progressBar.getWidth();
                progressKnob.setX(progressBar.getX() + x - progressKnob.getWidth());
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (x < 40) x = 40;
                else if (x > progressBar.getWidth()) x = progressBar.getWidth();
                progressKnob.setX(progressBar.getX() + x - progressKnob.getWidth());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                float p = (progressKnob.getRight() - progressBar.getX() + 40) / (progressBar.getWidth() - 50) * controller.getDuration();
                controller.seekTo((int) p);
                dragging = false;
            }
        });
    }

    public void updateProgress(float value) {
        // The fill never drops below 40, the sum of the nine-patch's 20-unit left and right sides,
        // and the rest scales with value. Example: bar width 540 and value 0.5 give 250+40 = 290.
        timeBar.setWidth((progressBar.getWidth() - 40) * value + 40);
        // During a drag the knob stays under the finger and only the fill follows playback.
        if (!dragging) {
            progressKnob.setX(timeBar.getRight() - progressKnob.getWidth());
        }
    }

    public void setController(PausableActor controller) {
        this.controller = controller;
        // Shows the stop icon from the start; setChecked fires a change event, not a click, so the
        // shared ClickListener does not react.
        playButton.setChecked(true); // init
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Polled every frame: while playing, the fill follows position over duration and the
        // toggle shows stop; otherwise the toggle shows play, overriding any click.
        if (controller.isPlaying()) {
            updateProgress(1f * controller.getCurrentPosition() / controller.getDuration());
            playButton.setChecked(true);
        } else {
            playButton.setChecked(false);
        }
    }

    @Override
    public void dispose() {
        // Only the overlay image is disposed here, and failures are ignored; the atlas comes from
        // AssetLoader.
        try {
            if (dimOverlay != null) dimOverlay.dispose();
        } catch (Exception ignore) {
        }
    }
}
