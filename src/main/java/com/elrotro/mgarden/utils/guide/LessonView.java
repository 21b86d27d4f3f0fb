/*
 * Plays an animated tracing lesson: a background picture sits under a drawable canvas, and a list
 * of notes read from JSON is traced onto the canvas as dots while each note's sound plays. The
 * constructor builds the canvas and loads every note's sound. start resets the canvas and begins
 * the first note, and act then advances the trace each frame through segments and notes, ending
 * with a lesson completion clip. The cursor fields are shared by start, act and
 * restartAndPlayMusic and are always reset together.
 */
package com.elrotro.mgarden.utils.guide;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.List;

public class LessonView extends Group {
    private CatmullRomSpline<Vector2> path;
    private ShapeConfig currentNote;
    private ShapeConfig.Outline currentSegment;
    /**
     * Fraction of the current segment covered so far; it grows by delta times the segment's
     * thickness, and passing 1 moves the trace to the next spline or vertex.
     */
    private float progress;
    private Vector2 cursor = new Vector2();
    /**
     * nextNoteIndex and segmentIndex point one past the item in use, because each is
     * post-incremented when an item is taken.
     */
    private int nextNoteIndex = 0;
    private int segmentIndex = 0;
    private int pointIndex = 0;
    boolean playing = false;
    private String lessonId;
    private TextureImage background;
    private Pixmap pixmap;
    private PixmapTextureData pixmapTextureData;
    private TextureImage canvas;
    private Texture texture;

    private List<ShapeConfig> notes;

    public LessonView(String lessonId) {
        this.lessonId = lessonId;
        background = new TextureImage("classes/hhxt/" + lessonId + "/imgs/b.png");
        addActor(background);
        // The pixmap below is created at the group's size, taken from the background, so canvas
        // pixels line up with the picture.
        setSize(background.getWidth(), background.getHeight());

        pixmap = new Pixmap((int) getWidth(), (int) getHeight(), Pixmap.Format.RGBA8888);
        // With blending off, drawing replaces pixels instead of mixing with them, so redrawing
        // f.png in start overwrites earlier dots wherever it covers.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();
        pixmapTextureData = new PixmapTextureData(pixmap, null, false, false);

        canvas = new TextureImage();
        canvas.setSize(getWidth(), getHeight());
        texture = new Texture(pixmapTextureData);
        canvas.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));

        ((Texture) AssetLoader.getInstance().get("classes/hhxt/" + lessonId + "/imgs/f.png")).getTextureData().prepare();
        pixmap.drawPixmap(((Texture) AssetLoader.getInstance().get("classes/hhxt/" + lessonId + "/imgs/f.png")).getTextureData().consumePixmap(), 0, 0);
        texture.load(pixmapTextureData);

        addActor(canvas);

        // Each note's name is also the asset path of its sound, so every name is queued for
        // loading here before playSound looks it up.
        notes = JSONObject.parseArray(AssetLoader.getInstance().getFile("music/hh/" + lessonId + ".json").readString(), ShapeConfig.class);

        for (ShapeConfig note : notes ) {
            loadAsset(note.getName());
        }
    }

    public void start() {
        // A call during a run does nothing; only restartAndPlayMusic clears playing, so start can
        // begin a new run after the last note.
        if (!playing) {
            playing = true;
            nextNoteIndex = 0;
            currentSegment = null;
            currentNote = null;
            segmentIndex = 0;
            pointIndex = 0;
            progress = 0;

            ((Texture) AssetLoader.getInstance().get("classes/hhxt/" + lessonId + "/imgs/f.png")).getTextureData().prepare();
            pixmap.drawPixmap(((Texture) AssetLoader.getInstance().get("classes/hhxt/" + lessonId + "/imgs/f.png")).getTextureData().consumePixmap(), 0, 0);
            texture.load(pixmapTextureData);


            if (nextNoteIndex < notes.size()) {
                currentNote = notes.get(nextNoteIndex++);
                playSound(currentNote.getName());
                currentSegment = currentNote.getShapes().get(segmentIndex++);
            }

            // An empty note list ends the run at once and plays the completion clip.
            if (currentNote == null || currentSegment == null) {
                restartAndPlayMusic();
            } else if (currentNote.getType() == ShapeConfig.defaultType) {
                path = new CatmullRomSpline(currentSegment.getVertices(), false);
            }
        }
    }

    private void restartAndPlayMusic() {
        playing = false;
        nextNoteIndex = 0;
        segmentIndex = 0;
        currentSegment = null;
        currentNote = null;
        progress = 0;
        pointIndex = 0;
        // Any lesson id other than lesson1 to lesson4 gets the lesson5 clip.
        playSound(
                "lesson1".equals(lessonId) ? "music/hh/svo_lesson1_ok.mp3" :
                        "lesson2".equals(lessonId) ? "music/hh/svo_lesson2_ok.mp3" :
                                "lesson3".equals(lessonId) ? "music/hh/svo_lesson3_ok.mp3" :
                                        "lesson4".equals(lessonId) ? "music/hh/svo_lesson4_ok.mp3" :
                        "music/hh/svo_lesson5_ok.mp3");
    }

    void loadAsset(String name) {
        AssetLoader.getInstance().load(name);
    }

    void playSound(String name) {
        Sound sound = AssetLoader.getInstance().get(name);
        sound.play();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (playing) {
            if (currentNote != null && currentSegment != null) {
                // Thickness acts as speed: at a thickness of 0.5, progress reaches 1 after two
                // seconds of frames.
                progress += delta * currentSegment.getThickness();
                if (currentNote.getType() == ShapeConfig.defaultType) {
                    if (progress <= 1) {
                        path.valueAt(cursor, progress);
                        // Pixmap rows count down from the top while the group's y counts up, so y
                        // is flipped: with a height of 600, a cursor at y 100 lands on row 500.
                        pixmap.fillCircle((int) cursor.x, (int) (getHeight() - (int) cursor.y), 6);
                        texture.load(pixmapTextureData);
                    } else {
                        // Past the end of the spline, the trace takes the note's next shape. Once
                        // the note's shapes are used up, it takes the next note and plays its
                        // sound, or plays the completion clip after the last note.
                        progress = 0;
                        if (segmentIndex < currentNote.getShapes().size()) {
                            currentSegment = currentNote.getShapes().get(segmentIndex++);
                            path = new CatmullRomSpline(currentSegment.getVertices(), false);
                        } else {
                            segmentIndex = 0;
                            pointIndex = 0;

                            if (nextNoteIndex < notes.size()) {
                                currentNote = notes.get(nextNoteIndex++);
                                playSound(currentNote.getName());
                                currentSegment = currentNote.getShapes().get(segmentIndex++);

                                if (currentNote.getType() == ShapeConfig.defaultType) {
                                    path = new CatmullRomSpline(currentSegment.getVertices(), false);
                                }
                            } else {
                                restartAndPlayMusic();
                            }
                        }
                    }
                } else {
                    // Notes of this type stamp one vertex each time progress reaches 1 instead of
                    // sweeping a spline. With a thickness of 2 and four vertices, a dot appears
                    // every half second, and a fifth interval passes before the next shape starts.
                    if (currentNote.getType() == ShapeConfig.defaultId) {
                        if (progress >= 1) {
                            progress = 0;

                            if (pointIndex < currentSegment.getVertices().length) {
                                cursor.set(currentSegment.getVertices()[pointIndex++]);
                                pixmap.fillCircle((int) cursor.x, (int) (getHeight() - (int) cursor.y), 6);
                                texture.load(pixmapTextureData);
                            } else {
                                // This advance mirrors the spline branch, and a spline is built
                                // only when the next note is of the spline type.
                                pointIndex = 0;
                                if (segmentIndex < currentNote.getShapes().size()) {
                                    currentSegment = currentNote.getShapes().get(segmentIndex++);
                                } else {
                                    segmentIndex = 0;

                                    if (nextNoteIndex < notes.size()) {
                                        currentNote = notes.get(nextNoteIndex++);
                                        playSound(currentNote.getName());
                                        currentSegment = currentNote.getShapes().get(segmentIndex++);

                                        if (currentNote.getType() == ShapeConfig.defaultType) {
                                            path = new CatmullRomSpline(currentSegment.getVertices(), false);
                                        }
                                    } else {
                                        restartAndPlayMusic();
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }
    }
}
