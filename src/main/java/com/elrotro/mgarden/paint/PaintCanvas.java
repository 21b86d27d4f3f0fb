/*
 * Keeps a freehand drawing surface the size of the group. When the group is added to a stage, it
 * creates an RGBA4444 pixmap, wraps it in a texture shown by a child Image, and starts listening
 * for touches. Touches on pointer 0 and the begin, continue and end remote-stroke methods all feed
 * the same points buffer and currentStroke. drawStroke then paints the newest segment into the
 * pixmap and re-uploads the texture. The touching and remoteStroke flags keep local and remote
 * input out of each other's strokes, and savePng needs at least one finished stroke.
 */
package com.elrotro.mgarden.paint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.AudioEncoder;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.ArrayList;

public class PaintCanvas extends Group implements Disposable {

    /**
     * Completed strokes. Only its size is read here, as the condition for saving, and resetCanvas
     * empties it.
     */
    ArrayList<Stroke> strokes = new ArrayList<>();
    private Texture texture;
    private Image image;
    /**
     * Radius passed to fillCircle. enableBrush, enableEraser and setBrushColor change it, and each
     * new Stroke copies it as its width.
     */
    int brushSize = DEFAULT_BRUSH_SIZE;
    Stroke currentStroke;
    static int DEFAULT_BRUSH_SIZE = 3;
    static int ERASER_SIZE = 15;

    boolean erasing;
    /**
     * Stays Color.CLEAR until setBrushColor is called. Each stroke records it as packed int bits.
     */
    Color brushColor = Color.CLEAR;

    /**
     * Recent points in pixmap coordinates, where y grows downward. It holds one to three points,
     * and after a three-point segment drawStroke keeps only the newest one.
     */
    Array<Vector2> points = new Array<>();
    private Pixmap pixmap;
    /**
     * Set while a remote-driven stroke is in progress. While it is set, every touch handler just
     * clears touching and ignores the event.
     */
    private boolean remoteStroke = false;
    /**
     * Set between a local touchDown and touchUp on pointer 0. While it is set, each remote method
     * clears remoteStroke and drops its point.
     */
    private boolean touching = false;
    /**
     * Kept so that texture.load can re-upload the same pixmap after every draw or reset.
     */
    private PixmapTextureData textureData;

    /**
     * Builds the pixmap, texture and image when the group is attached, so the group's size must be
     * set before it joins a stage. Detaching only removes the touch listener; the pixmap and
     * texture live until dispose.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            pixmap = new Pixmap((int) getWidth(), (int) getHeight(), Pixmap.Format.RGBA4444);
            // With Blending.None, fillCircle writes the colour as it is. Erasing with Color.CLEAR
            // therefore replaces pixels with transparency instead of blending over them.
            pixmap.setBlending(Pixmap.Blending.None);
            pixmap.setColor(Color.CLEAR);
            pixmap.fill();
            addListener(touchListener);
            // The last argument keeps the texture data from disposing the pixmap, which this
            // canvas owns and reloads after every stroke.
            textureData = new PixmapTextureData(pixmap, null, false, false);
            texture = new Texture(textureData);
            image = new Image(texture);
            image.setSize(getWidth(), getHeight());
            addActor(image);
        } else {
            removeListener(touchListener);
        }
    }

    public Texture getTexture() {
        return texture;
    }

    /**
     * Only pointer 0 draws. y is flipped to getHeight() - y because actor y grows upward while
     * pixmap rows grow downward. For example, on a canvas 657 high, a touch at y=600 lands on row
     * 57.
     */
    final InputListener touchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // A remote stroke takes priority here. Returning true still claims the touch, so the
            // matching drag and up events arrive and are ignored too.
            if(remoteStroke) {
                touching = false;
                return true;
            }
            if (event.getPointer() < 1) {
                touching = true;
                currentStroke = new Stroke();
                currentStroke.setWidth(brushSize);
                currentStroke.setColor(brushColor.toIntBits());
                points.clear();
                points.add(new Vector2(x, getHeight() - y));
                currentStroke.getPoints().add(new Point2((int) x, (int) (getHeight() - y)));
                drawStroke();
            }
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if(remoteStroke) {
                touching = false;
                return;
            }
            if (event.getPointer() < 1) {
                touching = false;
                remoteStroke = false;
                points.add(new Vector2(x, getHeight() - y));
                currentStroke.getPoints().add(new Point2((int) x, (int) (getHeight() - y)));
                drawStroke();
                points.clear();
                // A stroke is stored only on touchUp, so strokes counts finished strokes only.
                strokes.add(currentStroke);
            }
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if(remoteStroke) {
                touching = false;
                return;
            }
            if (event.getPointer() < 1) {
                points.add(new Vector2(x, getHeight() - y));
                currentStroke.getPoints().add(new Point2((int) x, (int) (getHeight() - y)));
                drawStroke();
            }
        }
    };

    /**
     * Returns false without writing if no stroke has been completed. Otherwise it writes the
     * pixmap to gallery/freePaint.png under the app path and returns true; on an exception it
     * shows the message in a toast and returns false.
     */
    public boolean savePng() {
        if (strokes.size() == 0)
            return false;
        try {
            PixmapIO.writePNG(Gdx.files.absolute(Platform.get().getAppManager().getAbsPath() + "gallery" + File.separator + "freePaint.png"), pixmap);
            return true;
        } catch (Exception e) {
            Toast2.show(getStage(), e.getMessage());
        }
        return false;
    }

    /**
     * Reads back the file that savePng writes, so it needs a successful savePng first. Returns
     * what AudioEncoder's encode gives for the file's bytes.
     */
    public String getBase64Png() {
        return AudioEncoder.getInstance().encode(Gdx.files.absolute(Platform.get().getAppManager().getAbsPath() + "gallery" + File.separator + "freePaint.png").readBytes());
    }

    /**
     * The eraser paints Color.CLEAR with radius 15. brushColor is left untouched so that
     * enableBrush can restore it.
     */
    public void enableEraser() {
        erasing = true;
        pixmap.setColor(Color.CLEAR);
        brushSize = ERASER_SIZE;
    }

    public void enableBrush() {
        erasing = false;
        pixmap.setColor(brushColor);
        brushSize = DEFAULT_BRUSH_SIZE;
    }

    /**
     * Clears the pixels and the stroke list, re-uploads the blank texture, then switches back to
     * the brush.
     */
    public void resetCanvas() {
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();
        strokes.clear();
        texture.load(textureData);
        enableBrush();
    }

    /**
     * While erasing, only the stored colour changes; enableBrush applies it to the pixmap later.
     */
    public void setBrushColor(Color brushColor) {
        this.brushColor = brushColor;
        if (!erasing) {
            brushSize = DEFAULT_BRUSH_SIZE;
            pixmap.setColor(brushColor);
        }
    }

    /**
     * Remote coordinates are used as pixmap coordinates directly, without the y flip that touches
     * get. The point is dropped while a local touch is in progress.
     */
    public void beginRemoteStroke(int x, int y) {
        if(touching) {
            remoteStroke = false;
            return;
        }
        remoteStroke = true;
        currentStroke = new Stroke();
        currentStroke.setWidth(brushSize);
        currentStroke.setColor(brushColor.toIntBits());
        points.clear();
        points.add(new Vector2(x, y));
        currentStroke.getPoints().add(new Point2(x, y));
        drawStroke();
    }

    /**
     * Finishes the stroke started by beginRemoteStroke and stores it, relying on currentStroke
     * having been created there.
     */
    public void endRemoteStroke(int x, int y) {
        if(touching) {
            remoteStroke = false;
            return;
        }
        points.add(new Vector2(x, y));
        currentStroke.getPoints().add(new Point2(x, y));
        drawStroke();
        points.clear();
        strokes.add(currentStroke);
        remoteStroke = false;
    }

    public void continueRemoteStroke(int x, int y) {
        if(touching) {
            remoteStroke = false;
            return;
        }
        // Keeps remoteStroke set, so touches stay blocked while the remote pen moves.
        remoteStroke = true;
        touching = false;
        points.add(new Vector2(x, y));
        currentStroke.getPoints().add(new Point2(x, y));
        drawStroke();
    }


    /**
     * Paints only what the newest point adds, chosen by how many points are buffered. One point
     * stamps a circle. Two points stamp circles along the line from the first point to their
     * midpoint. Three points draw a quadratic curve from the p1-p2 midpoint, through control p2,
     * to the p2-p3 midpoint, then a straight run from there to p3.
     */
    private void drawStroke() {
        if(1 == points.size) {
            pixmap.fillCircle((int) points.get(0).x, (int) points.get(0).y, brushSize);
        } else if(2 == points.size) {
            Vector2 p1 = points.get(points.size-2);
            Vector2 p2 = points.get(points.size-1);
            Vector2 cp = new Vector2(p1.x + (p2.x - p1.x)  /2, p1.y + (p2.y - p1.y)  /2);
            float dx = cp.x - p1.x;
            float dy = cp.y - p1.y;
            // One circle per pixel of length. For example, (0,0) and (10,0) give midpoint (5,0)
            // and dst 5, so circles are stamped at x 0 to 4.
            float dst = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            for (int i = 0; i < dst; i++) {
                pixmap.fillCircle((int) (p1.x + (i * dx / dst)), (int) (p1.y + (i * dy / dst)), brushSize);
            }
        }
        else{
            Vector2 p1 = points.get(points.size - 3);
            Vector2 p2 = points.get(points.size - 2);
            Vector2 p3 = points.get(points.size - 1);

            Vector2 cp1 = new Vector2(p1.x + (p2.x - p1.x) / 2, p1.y + (p2.y - p1.y) / 2);
            Vector2 cp2 = new Vector2(p2.x + (p3.x - p2.x) / 2, p2.y + (p3.y - p2.y) / 2);

            float dx = p3.x - cp2.x;
            float dy = p3.y - cp2.y;
            // The number of samples is the curve length estimated from its two control legs. For
            // example, p1=(0,0), p2=(10,0), p3=(10,10) give cp1=(5,0), cp2=(10,5) and l=5+5=10, so
            // t runs 0, 0.1, …, 0.9.
            float l = (float) (Math.sqrt(Math.pow(p2.x - cp1.x, 2) + Math.pow(p2.y - cp1.y, 2)) + Math.sqrt(Math.pow(p2.x - cp2.x, 2) + Math.pow(p2.y - cp2.y, 2)));
            for (int i = 0; i < l; i++) {
                Vector2 k = bezierPoint((float) i / l, cp1.x, cp1.y, p2.x, p2.y, cp2.x, cp2.y);
                pixmap.fillCircle((int) k.x, (int) k.y, brushSize);
            }
            float dst = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            for (int i = 0; i < dst; i++) {
                pixmap.fillCircle((int) (cp2.x + (i * dx / dst)), (int) (cp2.y + (i * dy / dst)), brushSize);
            }
            // libGDX removeRange includes both ends, so this drops p1 and p2 and leaves only p3.
            points.removeRange(points.size - 3, points.size - 2);
        }
        // Re-uploads the whole pixmap after every segment so that the Image shows the change.
        texture.load(textureData);
    }

    /**
     * Evaluates a quadratic Bezier at t with weights (1-t)², 2t(1-t) and t² for start, control and
     * end. For example, t=0.5 gives 0.25, 0.5 and 0.25.
     */
    static Vector2 bezierPoint(float t, float sx, float sy, float cp1x, float cp1y, float cp2x, float cp2y) {
        float ax = (1.0f - t);
        float a = ax * ax;
        float b = 2 * t * ax;
        float c = t*t;
        return new Vector2(a * sx + b * cp1x + c * cp2x, a * sy + b * cp1y + c * cp2y);
    }

    /**
     * The null checks cover a canvas that was never added to a stage.
     */
    @Override
    public void dispose() {
        if(null != pixmap ) {
            pixmap.dispose();
        }
        if(null != texture) {
            texture.dispose();
        }
    }
}
