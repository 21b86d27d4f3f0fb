/*
 * Provides overlay controls for an image preview page: a top bar with a back button and a bottom
 * bar with a play/pause button and a seekable progress track over a dimmed shade. show and hide
 * slide both bars in from the screen edges and back out past them; show adds this group to the
 * page, and hide removes it after the slide. Each frame, act reads the attached player's state
 * into the bar and the button. Dragging on the track moves only the thumb, and releasing turns the
 * thumb position into a playback index for the player. setPlayer must be called before the first
 * act or show, since both read the player.
 */
package com.elrotro.mgarden.preview;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.ManagedActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.anim.TintButton;
import com.elrotro.mgarden.utils.anim.WidgetUtils;

import static com.badlogic.gdx.math.Interpolation.circleOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class PanelHost extends Group {
    private Group topBar, bottomBar;
    private ImageActor shade;
    private ImageActor progressTrack;
    private ImageActor progressFill;
    private ImageActor progressThumb;
    private TintButton backButton;
    private Button playPauseButton;
    private TextureAtlas atlas;
    /**
     * The page this overlay belongs to; its loaded flag chooses between restart and resume, and
     * show adds this group to it.
     */
    private ImagePreviewPage screen;
    private ManagedActor player;
    /**
     * True from touchDown until touchUp on the track, so setProgress leaves the thumb where the
     * finger put it.
     */
    private boolean dragging;

    public PanelHost(final ImagePreviewPage parent) {
        screen = parent;
        atlas = AssetLoader.getInstance().get("classes/videos/video.atlas");

        // The width leaves out the page's left inset on both sides, and the group starts at that
        // inset, so the controls are centred horizontally.
        setSize(parent.getWidth() - parent.getLeftInset() * 2, parent.getHeight());
        setPosition(parent.getLeftInset(), 0);

        topBar = new Group();
        bottomBar = new Group();
        topBar.setSize(getWidth(), 100);
        bottomBar.setSize(getWidth(), 120);

        // both bars start just outside the visible area
        topBar.setPosition(0, getHeight(), Align.bottomLeft);
        bottomBar.setPosition(0, 0, Align.topLeft);

        // ImageActor(1, 1) is tinted black at 60% alpha and stretched over the bottom bar as a
        // backdrop for the controls.
        shade = new ImageActor(1, 1);
        shade.setColor(0, 0, 0, .6f);
        shade.setSize(bottomBar.getWidth(), bottomBar.getHeight());

        // One listener serves both buttons and tells them apart by the listener actor.
        ClickListener l = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                if (actor == backButton) {
                    // Back cross-fades from the page to its parent page and releases the page only
                    // after the fade finishes.
                    SceneTransition.crossFade(parent, parent.parent, new Runnable() {
                        @Override
                        public void run() {
                            parent.release();
                        }
                    });
                } else if (actor == playPauseButton) {
                    // The button's own listener has already toggled its checked state when this
                    // runs, so checked means play was requested: a loaded page restarts and
                    // otherwise the player resumes. Unchecked pauses.
                    if (playPauseButton.isChecked()) {
                        if (parent.loaded)
                            parent.restart();
                        else
                            player.onResuming();
                    } else {
                        player.onPaused();
                    }
                }
            }
        };

        TextureRegionDrawable stop = new TextureRegionDrawable(atlas.findRegion("stop"));
        TextureRegionDrawable play = new TextureRegionDrawable(atlas.findRegion("play"));

        // The up image is play and the checked image is stop, so a checked button shows stop.
        playPauseButton = new Button(new Button.ButtonStyle(play, null, stop));
        playPauseButton.setPosition(30, bottomBar.getHeight() * .5f, Align.left);

        progressTrack = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_progress_bar_big"), 20, 20, 10, 10)));
        progressFill = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("progress_bar_time_v_big"), 20, 20, 10, 10)));
        progressThumb = new ImageActor(atlas, "progress_bar_move_big");
        progressThumb.setSize(progressThumb.getWidth() * 1.5f, progressThumb.getHeight() * 1.5f);

        // The track fills the bar to the right of the button, leaving 20 between them and 20 at
        // the right edge: width = bar width - button right - 40, with its right edge at bar width
        // - 20.
        progressTrack.setWidth(bottomBar.getWidth() - playPauseButton.getRight() - 40);
        progressTrack.setPosition(bottomBar.getWidth() - 20, bottomBar.getHeight() * .5f, Align.right);
        progressFill.setPosition(progressTrack.getX(), progressTrack.getY(Align.center), Align.left);
        progressThumb.setPosition(progressFill.getX(), progressFill.getY(Align.center), Align.left);

        // Fill and thumb ignore touches, so presses over them reach the track drawn beneath them.
        progressFill.setTouchable(Touchable.disabled);
        progressThumb.setTouchable(Touchable.disabled);
        // Sets the fill to its minimum width and parks the thumb at its end before anything is
        // shown.
        setProgress(0);

        WidgetUtils.addActors(bottomBar, shade, progressTrack, progressFill, progressThumb, playPauseButton);

        backButton = new TintButton(atlas.findRegion("ic_back"));
        backButton.setPosition(30, topBar.getHeight() - 30, Align.topLeft);
        topBar.addActor(backButton);
        WidgetUtils.addActors(this, bottomBar, topBar);

        // childrenOnly lets taps on empty parts of the bars and this group pass to actors behind,
        // while the buttons and track still respond.
        topBar.setTouchable(Touchable.childrenOnly);
        bottomBar.setTouchable(Touchable.childrenOnly);
        setTouchable(Touchable.childrenOnly);

        backButton.addListener(l);
        playPauseButton.addListener(l);

        progressTrack.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer drags. Returning true claims the touch so that
                // touchDragged and touchUp come to this listener.
                if (pointer > 0) {
                    return false;
                }
                dragging = true;
                // x is in track-local coordinates and is clamped to [40, track width]; the thumb's
                // right edge is then placed at that point. With the track at x=100 and a touch at
                // x=10, x becomes 40 and the thumb's right edge lands at 140.
                if (x < 40) {
                    x = 40;
                } else if (x > progressTrack.getWidth()) {
                    x = progressTrack.getWidth();
                }
                progressThumb.setX(progressTrack.getX() + x - progressThumb.getWidth());
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (x < 40) {
                    x = 40;
                } else if (x > progressTrack.getWidth()) {
                    x = progressTrack.getWidth();
                }
                progressThumb.setX(progressTrack.getX() + x - progressThumb.getWidth());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // map the thumb position back to a playback index
                int index = (int) ((progressThumb.getRight() - progressTrack.getX() - 40) / (progressTrack.getWidth() - 40) * player.getMaxProgress());
                player.onIndexChanged(index);
                // Cleared only after the index is sent, so later setProgress calls can move the
                // thumb again.
                dragging = false;
            }
        });
        progressFill.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer > 0) return false;
                dragging = true;
                if (x < 40) {
                    x = 40;
                } else if (x > progressTrack.getWidth()) {
                    x = progressTrack.getWidth();
                }
                progressThumb.setX(progressTrack.getX() + x - progressThumb.getWidth());
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (x < 40) {
                    x = 40;
                } else if (x > progressTrack.getWidth()) {
                    x = progressTrack.getWidth();
                }
                progressThumb.setX(progressTrack.getX() + x - progressThumb.getWidth());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                int index = (int) ((progressThumb.getRight() - progressTrack.getX() - 40) / (progressTrack.getWidth() - 40) * player.getMaxProgress());
                player.onIndexChanged(index);
                dragging = false;
            }
        });
    }

    public void show() {
        // Once the page has loaded, any running slide is cancelled and the bar is shown full, so
        // the guard below lets the slide-in start again.
        if(screen.loaded){
            topBar.clearActions();
            bottomBar.clearActions();
            setProgress(1);
        }
        // Running actions on the bottom bar mean a slide is in progress; skipping in that case
        // keeps repeated calls from stacking moves.
        if (bottomBar.getActions().size <= 0) {
            // topLeft at the group's height puts the top bar flush with the top edge, and
            // bottomLeft at 0 does the same for the bottom bar at the bottom.
            topBar.addAction(moveToAligned(0, getHeight(), Align.topLeft, .3f, circleOut));
            bottomBar.addAction(moveToAligned(0, 0, Align.bottomLeft, .3f, circleOut));
            screen.addActor(this);
            playPauseButton.setChecked(player.isDone());
        }
    }

    public void setProgress(float progress) {
        // The fill runs from 40, the nine-patch's 20 + 20 fixed edge widths, at progress 0 to the
        // full track width at 1. For example, a 500-wide track at 0.5 gives 230 + 40 = 270.
        progressFill.setWidth((progressTrack.getWidth() - 40) * progress + 40);
        if (!dragging) {
            // Except during a drag, the thumb's right edge follows the fill's right edge.
            progressThumb.setX(progressFill.getRight() - progressThumb.getWidth());
        }
    }

    public void setPlayer(ManagedActor player) {
        this.player = player;
        // Starts checked, which shows the stop image.
        playPauseButton.setChecked(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The checked state is rewritten every frame from isDone, replacing whatever a click set.
        // Progress updates only while isDone returns true, and multiplying by 1f makes the
        // division floating-point.
        if (player.isDone()) {
            setProgress(player.getProgress() * 1f / player.getMaxProgress());
            playPauseButton.setChecked(true);
        } else {
            playPauseButton.setChecked(false);
        }
    }

    public void hide() {
        // Uses the same in-progress guard as show. The bars move back past the top and bottom
        // edges, and the removal is chained after the bottom bar's slide, so this group leaves its
        // parent only once it is hidden.
        if (bottomBar.getActions().size <= 0) {
            topBar.addAction(moveToAligned(0, getHeight(), Align.bottomLeft, .3f, circleOut));
            bottomBar.addAction(sequence(moveToAligned(0, 0, Align.topLeft, .3f, circleOut), com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor(this)));
        }
    }
}
