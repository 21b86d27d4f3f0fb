/*
 * Plays a video with Android's MediaPlayer and draws its frames as a rotated, scaled quad inside a
 * scene2d stage. The player decodes into a SurfaceTexture tied to an external OES GL texture.
 * onFrameAvailable only raises a flag, and draw, on the render thread, latches the new frame with
 * updateTexImage, pauses the batch and renders the mesh with its own shader and the stage camera.
 * The MediaPlayer is built on the main looper thread. onLoad blocks on lock until it exists, then
 * resets it, sets the source and prepares it asynchronously. onPrepared sets pausable, which
 * enables drawing and pause/resume, and any change to position, rotation, size, origin or scale
 * rebuilds the quad.
 */
package com.elrotro.mgarden.utils;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.IOException;

public class VideoActor extends PausableActor implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Two triangles, 0-1-2 and 2-3-0, over the four corners in the order updateVertices writes
     * them.
     */
    private static short[] indices = new short[] {0,1,2,2,3,0};

    private static final String texCoordAttribute = "a_texCoord0";

    private static final String varyingTexCoord = "varTexCoordinate";

    /**
     * Looked up by name in draw, so it must match the uniform declared in vertexSource.
     */
    private static final String camTransformUniform = "camTransform";

    private static final String textureUniform = "texture";

    /**
     * Shared by every instance and created on first use, always bound to the main looper.
     */
    private static Handler mainHandler;

    private ShaderProgram shader;

    private Mesh mesh;

    private Camera camera;

    /**
     * Moves world-space corners through the camera's combined matrix and passes texture
     * coordinates through unchanged.
     */
    private String vertexSource =
            "attribute highp vec4 a_position; \n" +
                    "attribute highp vec2 a_texCoord0;" +
                    "uniform highp mat4 camTransform;" +
                    "varying highp vec2 varTexCoordinate;" +
                    "void main() \n" +
                    "{ \n" +
                    " gl_Position = camTransform * a_position; \n" +
                    " varTexCoordinate = a_texCoord0;\n" +
                    "} \n";

    /**
     * A SurfaceTexture can only be read through samplerExternalOES, which needs this extension
     * line; a plain sampler2D cannot sample it.
     */
    private String fragmentSource =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "uniform samplerExternalOES texture;" +
                    "varying highp vec2 varTexCoordinate;" +
                    "void main()                 \n" +
                    "{                           \n" +
                    "  gl_FragColor = texture2D(texture, varTexCoordinate);    \n" +
                    "}";

    /**
     * Filled by glGenTextures in createTexture and handed to the SurfaceTexture as its target.
     */
    private int[] textureIds = new int[1];

    private SurfaceTexture surfaceTexture;

    private MediaPlayer mediaPlayer;

    /**
     * Written by the frame callback and cleared by updateTexture, both under this object's
     * monitor.
     */
    private boolean frameAvailable = false;

    /**
     * While true, draw renders nothing; set by onError, by an IOException in onLoad and by onHide,
     * and cleared only in preparePlayer.
     */
    private boolean error = false;

    /**
     * preparePlayer waits on this until createPlayer has assigned mediaPlayer.
     */
    private Object lock = new Object();

    {
        // An instance initializer runs on construction, so the GLES calls in createTexture happen
        // on the thread that builds the actor.
        init();
    }

    private void init() {
        shader = new ShaderProgram(vertexSource, fragmentSource);
        // Four vertices and six indices, each vertex holding a position and one set of texture
        // coordinates.
        mesh = new Mesh(true, 4, 6, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        createTexture();
        postPlayerCreation();
    }

    private void postPlayerCreation() {
        if (mainHandler == null) {
            synchronized (Handler.class) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            createPlayer(); // already on the main thread: a post would wait for this very thread
        } else {
            // createPlayer runs later on the main thread and notifies any loader blocked in
            // preparePlayer.
            mainHandler.post(this::createPlayer);
        }
    }

    private void createPlayer() {
        synchronized (lock) {
            mediaPlayer = new MediaPlayer();
            // Wakes one thread waiting in preparePlayer, which then sees the new player and leaves
            // its loop.
            lock.notify();
        }
    }

    @Override
    public void onLoad(FileHandle file) {

        // May block until the main thread has run createPlayer; if interrupted it returns false
        // and nothing is loaded.
        if (preparePlayer()) {
            try {
                // Internal files sit inside the app's assets, so they are opened as a descriptor
                // with start offset and length rather than by path.
                if (Files.FileType.Internal == file.type()) {
                    AssetFileDescriptor afd = MGardenApplication.instance.getAssets().openFd(file.path());
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } else
                    mediaPlayer.setDataSource(file.path());
                mediaPlayer.setSurface(new Surface(surfaceTexture));
                // Returns at once; onPrepared is called once preparation finishes.
                mediaPlayer.prepareAsync();

                // bind to lifecycle.
                Gdx.app.removeLifecycleListener(lifecycleListener);
                // Removing first keeps exactly one registration even when onLoad is called again
                // on the same actor.
                Gdx.app.addLifecycleListener(lifecycleListener);
            } catch (IOException e) {
                error = true;
            }
        }
    }

    private boolean preparePlayer() {
        if (mediaPlayer == null) {
            synchronized (lock) {
                while (mediaPlayer == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
            }
        }

        error = false;
        // Returns a reused player to the idle state, where setDataSource is allowed again.
        mediaPlayer.reset();

        mediaPlayer.setOnPreparedListener(this::onPrepared);

        mediaPlayer.setOnErrorListener(this::onError);

        mediaPlayer.setOnCompletionListener(this::onCompletion);
        return true;
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        videoHeight = this.mediaPlayer.getVideoHeight();
        videoWidth = this.mediaPlayer.getVideoWidth();

        // From here draw renders and onPause/onResume act on the player.
        pausable = true;
        if (startTask != null) {
            startTask.run();
        }
    }

    private boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        error = true;
        // Returning false lets MediaPlayer go on to call onCompletion, so stopped is set and
        // endTask runs after an error too.
        return false;
    }

    private void onCompletion(MediaPlayer mediaPlayer) {
        stopped = true;

        if (endTask != null) {
            endTask.run();
        }

        try {
            // Any exception from the wake call is swallowed, so nothing propagates back into the
            // player's callback.
            Platform.get().getAppManager().wake(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the corners like a rotated sprite: edges are measured from the origin, scaled,
     * rotated by rotation degrees, then moved to (x+originX, y+originY). With x=10, y=20, w=100,
     * h=50, origin 0, scale 1, rotation 0 the corners are (10,20), (110,20), (110,70), (10,70).
     */
    private void updateVertices() {

        float ox = getOriginX();
        float oy = getOriginY();
        float sx = getScaleX();
        float sy = getScaleY();
        float ax = getX();
        float ay = getY();
        float r = getRotation();
        float w = getWidth();
        float h = getHeight();
        float cos = MathUtils.cosDeg(r);
        float sin = MathUtils.sinDeg(r);
        float left = -ox * sx;
        float bottom = -oy * sy;
        float right = (w - ox) * sx;
        float top = (h - oy) * sy;
        float cx = ax + ox;
        float cy = ay + oy;

        float x1 = cos * left - sin * bottom + cx;
        float y1 = left * sin + bottom * cos + cy;
        float x2 = cos * right - sin * bottom + cx;
        float y2 = bottom * cos + right * sin + cy;
        float x3 = cos * right - sin * top + cx;
        float y3 = right * sin + cos * top + cy;
        // The fourth corner closes the parallelogram as x1 + (x3 - x2), so opposite sides stay
        // parallel.
        float x4 = x3 - x2 + x1;
        float y4 = y3 - (y2 - y1);

        // Each vertex is x, y, z=0, u, v; v goes from 1 on the bottom edge to 0 on the top edge,
        // so the texture is sampled flipped relative to the quad's y axis.
        mesh.setVertices(new float[] {
                x1, y1, 0, 0, 1,
                x2, y2, 0, 1, 1,
                x3, y3, 0, 1, 0,
                x4, y4, 0, 0, 0,
        });

        mesh.setIndices(indices);
    }

    @Override
    protected void positionChanged() {
        updateVertices();
    }


    @Override
    protected void rotationChanged() {
        updateVertices();
    }

    @Override
    protected void sizeChanged() {
        updateVertices();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // The camera is known only once the actor is on a stage, and the mesh is filled here so it
        // has vertices before the first draw.
        if (stage != null) {
            camera = stage.getCamera();
            updateVertices();
        }
    }

    /**
     * Uses the same monitor as onFrameAvailable; updateTexImage needs the GL context current,
     * which it is when draw calls this.
     */
    private synchronized void updateTexture() {
        if (frameAvailable) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Exception ignored) {
                // a failed update just skips this frame
            }
            frameAvailable = false;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Draws nothing until the actor is on a stage, prepared and free of error.
        if (camera == null
            || error
            || !pausable) return;

        // The mesh uses its own shader, so the batch is ended first and restarted afterwards for
        // the actors drawn after this one; parentAlpha and the actor color are not applied.
        batch.end();

        updateTexture();
        shader.begin();
        shader.setUniformMatrix(camTransformUniform, camera.combined);
        mesh.render(shader, GL20.GL_TRIANGLES);
        shader.end();

        batch.begin();
    }

    /**
     * Origin and scale setters report no change on their own, so each override calls sizeChanged
     * to rebuild the vertices.
     */
    @Override
    public void setOriginX(float originX) {
        super.setOriginX(originX);
        sizeChanged();
    }

    @Override
    public void setOriginY(float originY) {
        super.setOriginY(originY);
        sizeChanged();
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        sizeChanged();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        sizeChanged();
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        sizeChanged();
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        sizeChanged();
    }

    /**
     * Stops playback and turns off drawing and pause/resume; error stays true until the next
     * onLoad runs preparePlayer.
     */
    @Override
    public void onHide() {
        if(mediaPlayer !=null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        Platform.get().getAppManager().wake(false);
        stopped = true;
        pausable = false;
        error = true;
    }

    @Override
    public void afterResume() {
        if (Gdx.app != null) {
            // Posted to the render loop so the GL calls in createTexture run with its context
            // current.
            Gdx.app.postRunnable(this::recreateTexture);
        }
    }

    private void recreateTexture() {
        createTexture();
    }

    private void createTexture() {
        // The first call creates the texture and SurfaceTexture; later calls only rebind the
        // existing texture name to unit 0.
        if (surfaceTexture == null) {
            GLES20.glGenTextures(1, textureIds, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);

            GLES20.glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL20.GL_TEXTURE_MIN_FILTER,
                    Texture.TextureFilter.Linear.getGLEnum());

            GLES20.glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL20.GL_TEXTURE_MAG_FILTER,
                    Texture.TextureFilter.Linear.getGLEnum());

            // Decoded frames from the player's Surface land in the texture named here.
            surfaceTexture = new SurfaceTexture(textureIds[0]);
            surfaceTexture.setOnFrameAvailableListener(this);
        }
        else {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only the flag is set here; the texture itself is updated on the render thread in draw.
        synchronized (this) {
            frameAvailable = true;
        }
    }

    @Override
    public void onPause() {
        // Acts only while pausable, which is set in onPrepared and cleared in onHide.
        if (pausable) {
            mediaPlayer.pause();
            stopped = true;
            Platform.get().getAppManager().wake(false);
        }
    }

    @Override
    public void onResume() {
        if (pausable) {
            mediaPlayer.start();
            stopped = false;
            Platform.get().getAppManager().wake(true);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        if (mediaPlayer != null) {
            // onHide stops playback first, then reset and release free the player, and the field
            // is cleared so later calls skip it.
            onHide();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The SurfaceTexture is released later on the render loop, after the texture name has
        // already been deleted on this line.
        Gdx.app.postRunnable(this::releaseSurfaceTexture);
        GLES20.glDeleteTextures(1, textureIds, 0);

        if (shader != null) {
            shader.dispose();
            shader = null;
        }

        if (mesh != null) {
            mesh.dispose();
            mesh = null;
        }
    }

    private void releaseSurfaceTexture() {
        if (surfaceTexture == null) return; // a second dispose (the stage's and its owner's) posts this twice
        surfaceTexture.release();
        surfaceTexture = null;
    }

    @Override
    public void setEndTask(Runnable endTask) {
        this.endTask = endTask;
    }

    @Override
    public boolean isPlaying() {
        // False before the player exists or after dispose.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void setStartTask(Runnable startTask) {
        this.startTask = startTask;
    }

    //<editor-fold desc="Video Ctrl">
    @Override
    public void setVolume(float vol) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    @Override
    public void seekTo(final int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Gives 0 when there is no player, and the same holds for getDuration.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }
    //</editor-fold>
}
