/*
 * A scene2d slider whose position is a fraction from 0 to 1, drawn as a centered background, a
 * cropped progress fill and a thumb. The inner ProgressTrack actor takes touches and updates
 * dragValue while a press is active. Both draw methods pick dragValue while dragging and value
 * otherwise, so the bar follows the finger before anything is committed. On release, dragValue
 * becomes value and the listener is told.
 */
package com.elrotro.mgarden.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class SeekBarView extends Group {
    /**
     * Committed position in 0..1; setValue clamps it, and touchUp writes it from the already
     * clamped dragValue.
     */
    private float value;
    /**
     * Stored and returned unchanged; nothing in this class reads it.
     */
    private int index;

    /**
     * True from touchDown to touchUp; it selects dragValue over value in both draw methods.
     */
    private boolean dragging;
    private float dragValue;

    private OnValueChangedListener listener;

    private Texture background;
    private Texture progressTexture;
    private Texture thumbTexture;

    private ProgressTrack track;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public void setListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps to 0..1, so -0.2 becomes 0 and 1.5 becomes 1; it does not notify the listener, and
     * while dragging the drawing ignores it.
     */
    public void setValue(float value) {
        if (value < 0) {
            this.value = 0;
        }
        else if (value > 1) {
            this.value = 1;
        }
        else {
            this.value = value;
        }
    }

    public SeekBarView(Texture background, Texture progressTexture, Texture thumbTexture) {
        this.background = background;
        this.progressTexture = progressTexture;
        this.thumbTexture = thumbTexture;

        // The track is as tall as the thumb and as wide as the progress texture, so touches across
        // the full thumb height hit it.
        track = new ProgressTrack(thumbTexture.getHeight());

        // Width adds a whole thumb so half a thumb can overhang each end: a 200-wide track,
        // 220-wide background and 30-wide thumb give 250.
        setSize(
                Math.max(track.getWidth(),background.getWidth())+thumbTexture.getWidth(),
                Math.max(Math.max(track.getHeight(),background.getHeight()),thumbTexture.getHeight())
        );

        // Centering the track makes track.getX() the left offset of the fill, which the thumb
        // position adds.
        track.setPosition(getWidth()/2f,getHeight()/2f,Align.center);
        addActor(track);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (dragging) {
            // The thumb is centered on the fill's edge: with the group at x 0, track x 25, track
            // width 200 and fraction 0.5, its center lands at 125.
            batch.draw(background,getX()+(getWidth()-background.getWidth())/2f,getY()+(getHeight()-background.getHeight())/2f);
            // Children are drawn between background and thumb, layering the fill under the thumb.
            super.draw(batch, parentAlpha);
            batch.draw(thumbTexture,
                    getX()+dragValue*track.getWidth()+track.getX() -thumbTexture.getWidth()/2,
                    getY()+(getHeight()-thumbTexture.getHeight())/2f);
        }
        else {
            batch.draw(background,getX()+(getWidth()-background.getWidth())/2f,getY()+(getHeight()-background.getHeight())/2f);
            super.draw(batch, parentAlpha);
            batch.draw(thumbTexture,
                    getX()+value*track.getWidth()+track.getX() -thumbTexture.getWidth()/2,
                    getY()+(getHeight()-thumbTexture.getHeight())/2f);
        }
    }

    /**
     * Inner class so touch handlers and drawing share the outer textures, dragging, dragValue,
     * value and listener.
     */
    private class ProgressTrack extends Actor {
        public ProgressTrack(int height) {
            setSize(progressTexture.getWidth(), height);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // x is in track coordinates and maps to a fraction of its width: x 50 on a
                    // 200-wide track gives 0.25.
                    dragging = true;

                    if (x < 0) {
                        dragValue = 0;
                    }
                    else if (x > getWidth()) {
                        dragValue = 1;
                    }
                    else if (x >= 0 && x <= getWidth()) {
                        dragValue = x/getWidth();
                    }

                    // The result of super.touchDown decides whether this actor receives the later
                    // drag and release events for the pointer.
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);

                    if (x < 0) {
                        dragValue = 0;
                    }
                    else if (x > getWidth()) {
                        dragValue = 1;
                    }
                    else if (x >= 0 && x <= getWidth()) {
                        dragValue = x/getWidth();
                    }

                    // Release commits the clamped position and calls the listener on every
                    // release, even when the value is unchanged.
                    dragging = false;
                    value = dragValue;

                    if (listener != null) {
                        listener.onValueChanged(value);
                    }
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    super.touchDragged(event, x, y, pointer);

                    // Dragging past either end pins the fraction at 0 or 1 instead of leaving the
                    // range.
                    if (x < 0) {
                        dragValue = 0;
                    }
                    else if (x > getWidth()) {
                        dragValue = 1;
                    }
                    else if (x >= 0 && x <= getWidth()) {
                        dragValue = x/getWidth();
                    }
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (dragging) {
                // Draws a source region from the texture's origin, so the fill is cropped, not
                // scaled: 200 × 0.333 truncates to 66 pixels.
                batch.draw(progressTexture,
                        getX(), getY()+(getHeight()-progressTexture.getHeight())/2f,
                        0, 0,
                        (int)(progressTexture.getWidth()*dragValue),
                        progressTexture.getHeight());
            }
            else {
                batch.draw(progressTexture,
                        getX(), getY()+(getHeight()-progressTexture.getHeight())/2f,
                        0, 0,
                        (int)(progressTexture.getWidth()*value),
                        progressTexture.getHeight());
            }
        }
    }

    /**
     * Receives the committed fraction after each touch release.
     */
    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }
}
