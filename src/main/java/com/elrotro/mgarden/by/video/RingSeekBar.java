/*
 * Draws a circular seek control: a background texture, then a fan-shaped slice of the progress
 * texture covering the current fraction of a turn, with a knob image on the rim. Progress 0 is at
 * the top and grows clockwise: 0.25 is at the right and 0.5 at the bottom. A drag that starts near
 * the knob turns the touch angle into progress and moves the knob, and the listener hears the
 * value only on release. positionChanged rebuilds the fan mesh, and draw renders only part of it,
 * and only when the batch is a PolygonSpriteBatch.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class RingSeekBar extends Group {
    private ProgressListener listener;
    private float[] vertices;
    private Texture backgroundTexture;
    private Texture progressTexture;
    private float radius;
    private float backgroundX;
    private float backgroundY;
    private float progressX;
    private float progressY;
    private float progress = 0f;
    /**
     * Number of fan triangles, so each spans 2 degrees and the fill moves in steps of 1/180. It is
     * static, so a change reaches every instance, but a mesh is rebuilt only in positionChanged.
     */
    static int segments = 180;
    private short[] indices;
    private Image knob;
    private float knobX;
    private float knobY;
    public int mode;

    public interface ProgressListener {
        void onProgressChanged(float progress);
    }

    public RingSeekBar(Texture backgroundTexture, Texture progressTexture, Texture knobTexture) {
        this.backgroundTexture = backgroundTexture;
        this.progressTexture = progressTexture;
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        progressTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        knobTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The extra half knob size leaves room for the knob to stick out past the ring textures;
        // the half uses integer division of the knob texture size.
        setSize(Math.max(backgroundTexture.getWidth(), progressTexture.getWidth()) + knobTexture.getWidth() / 2,
                Math.max(backgroundTexture.getHeight(), progressTexture.getHeight()) + knobTexture.getHeight() / 2);
        backgroundX = (getWidth() - backgroundTexture.getWidth()) / 2;
        backgroundY = (getHeight() - backgroundTexture.getHeight()) / 2;
        progressX = (getWidth() - progressTexture.getWidth()) / 2;
        progressY = (getHeight() - progressTexture.getHeight()) / 2;
        radius = progressTexture.getWidth()/2;
        knob = new Image(knobTexture);
        // The knob sits 8 units inside the group's edge, on an ellipse when the group is not
        // square; x uses sin and y uses cos, so angle 0 is straight up and angles grow clockwise.
        knobY = (float) (getHeight() / 2f + (getHeight() / 2f - 8) * Math.cos(Math.toRadians(progress * 360)));
        knobX = (float) (getWidth() / 2f + (getWidth() / 2f - 8) * Math.sin(Math.toRadians(progress * 360)));
        addActor(knob);
        knob.setPosition(knobX - knob.getWidth() / 2, knobY - knob.getHeight() / 2);
        knob.setTouchable(Touchable.disabled);
        addListener(new ClickListener() {
            // Accepting the touch decides whether the drag and release callbacks arrive at all.
            // The accepted box runs from one knob width left of the knob to its right edge, and
            // the same vertically, since getX and getY give the knob's lower-left corner.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                return knob.getX() + knob.getWidth() > x && x > knob.getX() - knob.getWidth()
                        && knob.getY() + knob.getHeight() > y && y > knob.getY() - knob.getHeight();

            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // The angle comes from acos of the dot product of the upward vector and the vector
                // from the centre to the touch, so it is 0 to 180 degrees, and the touch's side
                // picks the half. Example: a touch straight left gives 90 degrees with x left of
                // centre, so progress is (360-90)/360 = 0.75.
                Vector2 v1 = new Vector2(0, getHeight() / 2f);
                Vector2 v2 = new Vector2(x - getWidth() / 2f, y - getHeight() / 2f);
                float angle = (float) Math.toDegrees(Math.acos((float) ((v1.x * v2.x + v1.y * v2.y)
                        / (Math.sqrt(v1.x * v1.x + v1.y * v1.y) * Math.sqrt(v2.x * v2.x + v2.y * v2.y)))));
                if (x > getWidth() / 2) {
                    progress = angle / 360;
                } else {
                    progress = (360 - angle) / 360;
                }

                knobY = (float) (getHeight() / 2f + (getHeight() / 2f - 8) * Math.cos(Math.toRadians(progress * 360)));
                knobX = (float) (getWidth() / 2f + (getWidth() / 2f - 8) * Math.sin(Math.toRadians(progress * 360)));
                knob.setPosition(knobX - knob.getWidth() / 2, knobY - knob.getHeight() / 2);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Only the release reports progress, so drag values along the way are not sent.
                if (listener != null)
                    listener.onProgressChanged(progress);
            }
        });
        positionChanged();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the knob without notifying the listener.
     */
    public void setProgress(float progress, int mode) {
        this.progress = Math.min(1f, progress);
        knobY = (float) (getHeight() / 2f + (getHeight() / 2f - 8) * Math.cos(Math.toRadians(progress * 360)));
        knobX = (float) (getWidth() / 2f + (getWidth() / 2f - 8) * Math.sin(Math.toRadians(progress * 360)));
        knob.setPosition(knobX - knob.getWidth() / 2, knobY - knob.getHeight() / 2);
        this.mode = mode;
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // The background and fan are drawn before super.draw, outside the group's transform, so
        // they need parent coordinates and add getX and getY; the knob is a child and keeps local
        // coordinates.
        backgroundX = (getWidth() - backgroundTexture.getWidth()) / 2 + getX();
        backgroundY = (getHeight() - backgroundTexture.getHeight()) / 2 + getY();
        progressX = (getWidth() - progressTexture.getWidth()) / 2 + getX();
        progressY = (getHeight() - progressTexture.getHeight()) / 2 + getY();
        knobY = (float) (getHeight() / 2f + (getHeight() / 2f - 8) * Math.cos(Math.toRadians(progress * 360)));
        knobX = (float) (getWidth() / 2f + (getWidth() / 2f - 8) * Math.sin(Math.toRadians(progress * 360)));
        knob.setPosition(knobX - knob.getWidth() / 2, knobY - knob.getHeight() / 2);

        // Five floats per vertex: x, y, packed colour, u, v. Vertex 0 is the centre at uv 0.5,
        // 0.5, and vertices 1 to 180 go clockwise from the top, with uv mapping the circle onto
        // the whole texture.
        vertices = new float[(segments + 1) * 5];
        float color = Color.WHITE.toFloatBits();

        vertices[0] = progressX + radius;
        vertices[1] = progressY + radius;
        vertices[2] = color;
        vertices[3] = 0.5f;
        vertices[4] = 0.5f;

        for (int i = 0; i < segments; i++) {
            vertices[(i + 1) * 5] = (float) (radius + radius * Math.sin((2 * Math.PI) / segments * i)) + progressX;
            vertices[(i + 1) * 5 + 1] = (float) (radius + radius * Math.cos((2 * Math.PI) / segments * i)) + progressY;
            vertices[(i + 1) * 5 + 2] = color;
            vertices[(i + 1) * 5 + 3] = (float) (0.5 + Math.sin((2 * Math.PI) / segments * i) * 0.5);
            vertices[(i + 1) * 5 + 4] = (float) (0.5 + Math.cos((2 * Math.PI) / segments * i) * 0.5);
        }

        // Triangle i joins the centre to rim vertices i+1 and i+2; the last wraps back to vertex 1
        // to close the circle.
        indices = new short[segments * 3];
        for (int i = 0; i < segments; i++) {
            indices[i * 3] = 0;
            indices[i * 3 + 1] = (short) (i + 1);
            if (i == segments - 1) {
                indices[i * 3 + 2] = 1;
            } else {
                indices[i * 3 + 2] = (short) (i + 2);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(backgroundTexture, backgroundX, backgroundY);

        if (batch instanceof PolygonSpriteBatch) {
            // Draws the first len triangles, which use len+2 vertices. Example: progress 0.5 gives
            // len 90, so 90 triangles over vertices 0 to 91; progress 1 gives 180 triangles, with
            // the vertex count capped at the array's 181.
            int len = (int) (segments * progress);
            ((PolygonSpriteBatch) batch).draw(progressTexture, vertices, 0,
                    Math.min((len + 2) * 5, vertices.length), indices, 0, Math.min(len * 3, indices.length));
        }
        super.draw(batch, parentAlpha);
    }
}
