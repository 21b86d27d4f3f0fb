/*
 * Shows a Spine skeleton as a scene2d actor. The constructor fetches the skeleton data from
 * AssetLoader by name and builds the state data, animation state and skeleton around it. Each
 * frame, act advances the animation state, poses the skeleton and updates its world transform, and
 * draw renders it through one static renderer shared by every instance. Main animations play on
 * track 1, and a completion listener either runs a stored callback or chains to nextAnimation.
 * Position, rotation and scale setters mirror the actor's transform onto the skeleton and its root
 * bone.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.Skin;
import com.elrotro.mgarden.utils.netutils.NetAction;

public class SpineActor extends Actor {

    /**
     * Shared by all instances. The first constructor call creates it with premultiplied alpha off,
     * and resetRenderer drops it so that the next constructor call builds a new one.
     */
    private static SkeletonRenderer renderer;
    /**
     * Created lazily in drawDebug and bound to the first ShapeRenderer passed there.
     */
    private SkeletonRendererDebug debugRenderer;

    private SkeletonData skeletonData;
    private Skeleton skeleton;
    private AnimationState animationState;
    private AnimationStateData stateData;

    /**
     * Copied in setStage only when a non-null stage is given, so these values persist after the
     * actor is removed.
     */
    float stageWidth, stageHeight;

    /**
     * Used by playAnimation. The constructor sets the default mix to the same 0.2 separately, so
     * setMixDuration updates both to keep them in step.
     */
    private float mixDuration = 0.2f;
    private Runnable onComplete;
    /**
     * When true, onComplete fires once and is then cleared. playAnimationWithMix always sets this.
     */
    private boolean clearOnComplete;
    private String nextAnimation;

    private boolean paused = false;

    Vector2 tempVector = new Vector2();


    public SpineActor(String assetName) {
        if (renderer == null) {
            renderer = new SkeletonRenderer();
            renderer.setPremultipliedAlpha(false);
        }
        // The asset must already be loaded under this name, because the result is cast straight to
        // SkeletonData.
        skeletonData = (SkeletonData) AssetLoader.getInstance().get(assetName);
        stateData = new AnimationStateData(skeletonData);
        animationState = new AnimationState(stateData);
        skeleton = new Skeleton(skeletonData);

        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                int trackIndex = entry.getTrackIndex();
                // Counts passes so far as track time divided by animation length, with the max
                // guarding zero-length animations. For example, a 2s animation at track time 4.1
                // gives 2.
                int loopCount = (int) (entry.getTrackTime() / Math.max(entry.getAnimationEnd() - entry.getAnimationStart(), 1e-6f));
                if (1 == trackIndex && onComplete != null) {
                    // The callback is copied before clearing so that it can install a new
                    // onComplete, for example by calling playAnimation, without that new one being
                    // wiped afterwards.
                    Runnable runnable = onComplete;
                    if (clearOnComplete) onComplete = null;
                    runnable.run();
                } else if(loopCount <= 1 && !animationState.getCurrent(trackIndex).getLoop() && nextAnimation != null) {
                    // The chained animation loops, and this call also clears any onComplete.
                    playAnimation(nextAnimation, true);
                }
            }
        });
        stateData.setDefaultMix(0.2f);
    }


    public void setSkin(String skin) {
        skeleton.setSkin(skin);
    }

    public Array<Skin> getSkins() {
        return skeletonData.getSkins();
    }

    public Array<Animation> getAnimations() {
        return skeletonData.getAnimations();
    }



    /**
     * 设置两个动画切换时的混合过度时间
     *
     * @param from        混合动画的开始
     * @param to          混合动画的结束
     * @param duration 切换时间
     */
    public void setMix(String from, String to, float duration) {
        stateData.setMix(from, to, duration);
    }

    /**
     * 设置默认在播放动画时切换状态的过度时间
     *
     * @param mixDuration 切换时间
     */
    public void setMixDuration(float mixDuration) {
        this.mixDuration = mixDuration;
        stateData.setDefaultMix(mixDuration);
    }

    public float getMixDuration() {
        return mixDuration;
    }

    public void setTimeScale(float timeScale) {
        animationState.setTimeScale(timeScale);
    }

    public void setPosition(float x, float y) {
        // The actor's bottom-centre is placed at (x, y), while the skeleton origin is placed at
        // the same point.
        super.setPosition(x, y, Align.bottom);
        skeleton.setPosition(x, y);
    }

    public void setPosition(float x, float y, int alignment) {
        // The alignment argument is not passed on, so this always behaves like the two-argument
        // form.
        setPosition(x, y);
    }

    public void setRotation(float degrees) {
        super.setRotation(degrees);
        skeleton.getRootBone().setRotation(degrees);
    }

    public void rotateBy(float amountInDegrees) {
        super.rotateBy(amountInDegrees);
        // Copies the accumulated actor rotation, not just the delta, onto the root bone.
        skeleton.getRootBone().setRotation(getRotation());
    }

    public void moveBy(float x, float y) {
        super.moveBy(x, y);
        // The skeleton is shifted by the same delta, which keeps it aligned with the actor.
        skeleton.setPosition(skeleton.getX() + x, skeleton.getY() + y);
    }

    /**
     * 得到边界大小。不考虑骨骼的位置信息.不能在act中去调用
     */
    public Vector2 getBoundsSize() {
        // Resets to the setup pose, then uses act(0) to reapply the current animation at its
        // current time without advancing it. When paused, act skips that step, so the bounds come
        // from the setup pose. This mutates the live pose.
        skeleton.setToSetupPose();
        act(0);
        Vector2 offset = new Vector2();
        Vector2 size = new Vector2();
        skeleton.getBounds(offset, size);
        return size;
    }

    /**
     * 得到边界偏移。不能在act中去调用。
     */
    public Vector2 getBoundsOffset() {
        skeleton.setToSetupPose();
        act(0);
        Vector2 offset = new Vector2();
        Vector2 size = new Vector2();
        skeleton.getBounds(offset, size);

        return offset;
    }

    public void setScale(float x, float y) {
        super.setScale(x, y);
        // The scale goes onto the root bone, so it affects every bone beneath it.
        skeleton.getRootBone().setScale(x, y);
    }

    public void setScale(float scaleXY) {
        setScale(scaleXY, scaleXY);
    }

    public AnimationState getAnimationState() {
        return animationState;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void playAnimation(String name, boolean loop, Runnable listener) {
        playAnimationWithMix(name, loop, mixDuration, listener);
    }

    public void playAnimation(String name, boolean loop) {
        playAnimation(name, loop, null);
    }

    public void playAnimationWithMix(String name, boolean loop, float mixDuration, Runnable listener) {
        if (animationState.getCurrent(1) != null) {
            // Stores the mix for this pair of animations in the shared state data. It persists, so
            // a later idle-to-run switch reuses the stored duration until that pair is changed
            // again.
            setMix(animationState.getCurrent(1).getAnimation().getName(), name, mixDuration);
        }
        animationState.setAnimation(1, name, loop);
        // A null listener clears any earlier callback.
        setOnComplete(listener, true);
    }

    public void setOnComplete(Runnable listener, boolean clearOnComplete) {
        onComplete = listener;
        this.clearOnComplete = clearOnComplete;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        if(stage != null) {
            stageWidth = stage.getWidth();
            stageHeight = stage.getHeight();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!paused) {
            try {
                // The order matters: update advances time, apply poses the bones, and
                // updateWorldTransform computes the world positions read by draw and
                // getBonePosition. Any exception is swallowed, which leaves the previous pose in
                // place.
                animationState.update(delta);
                animationState.apply(skeleton);
                skeleton.updateWorldTransform();
            }catch (Exception ignore) {

            }
        }
    }

    @Override
    public void draw(Batch batch, float alpha) {
        int blendSrcFunc = batch.getBlendSrcFunc();
        int blendDstFunc = batch.getBlendDstFunc();
        skeleton.setColor(getColor());
        // The draw alpha replaces the actor colour's alpha rather than multiplying it.
        skeleton.getColor().a = alpha;
        // The batch must be a PolygonSpriteBatch, otherwise the cast throws. The blend function is
        // restored afterwards because the renderer may change it for slot blend modes.
        renderer.draw((PolygonSpriteBatch)batch, skeleton);
        batch.setBlendFunction(blendSrcFunc, blendDstFunc);
    }

    @Override
    public void drawDebug(ShapeRenderer shapes) {
        // The debug renderer begins its own shape batch, so the caller's batch is ended first and
        // restarted before the actor's own debug drawing.
        shapes.end();
        if (debugRenderer == null) {
            debugRenderer = new SkeletonRendererDebug(shapes);
        }
        debugRenderer.draw(skeleton);
        shapes.begin();

        super.drawDebug(shapes);
    }

    /** Names the older SkeletonActor callers use. */
    public String getCurrentAnim() {
        return getCurrentAnimation();
    }

    public Skeleton getRenderer() {
        return skeleton;
    }

    public Skeleton getRoot() {
        return skeleton;
    }

    public void setAnimation(String name, boolean loop) {
        playAnimation(name, loop);
    }

    public String getCurrentAnimation() {
        if(animationState.getCurrent(1) != null) {
            return animationState.getCurrent(1).getAnimation().getName();
        }
        // Returns an empty string when track 1 is empty.
        return "";
    }

    public void setNextAnimation(String nextAnimation) {
        this.nextAnimation = nextAnimation;
    }

    public boolean isPlaying(String animation) {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(1);
        // The track time keeps growing on a looping animation, so this becomes false once its
        // first pass ends.
        return trackEntry != null && trackEntry.getAnimation().getName().equals(animation)
                && trackEntry.getTrackTime() < trackEntry.getAnimationEnd();
    }

    /**
     * Returns a runnable that only posts playback through NetAction.postRunnable. The animation
     * starts when the posted runnable runs, not when the returned one does.
     */
    public Runnable playAnimationLater(final String animationName, final boolean loop) {
        return new Runnable() {
            @Override
            public void run() {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        playAnimation(animationName, loop);
                    }
                });
            }
        };
    }

    public Runnable playAnimationLater(final String animationName, final boolean loop, final Runnable onComplete) {
        return new Runnable() {
            @Override
            public void run() {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        playAnimation(animationName, loop, onComplete);
                    }
                });
            }
        };
    }

    public SkeletonData getSkeletonData() {
        return skeletonData;
    }

    public Vector2 getBonePosition(String name) {
        // findBone returns null for an unknown name, which makes this throw. The bone's world
        // position already includes the skeleton position.
        float x = getSkeleton().findBone(name).getWorldX();
        float y = getSkeleton().findBone(name).getWorldY();

        Actor actor = getParent();

        // Adds each ancestor's position, ignoring its rotation and scale. For example, a bone at
        // (10,20) inside a group at (100,50) yields (110,70).
        while (actor != null) {
            x += actor.getX();
            y += actor.getY();
            actor = actor.getParent();
        }

        return new Vector2(x, y);
    }

    public void setPaused(boolean paused) {
        // While paused, act stops advancing the animation, but draw keeps rendering the last pose.
        this.paused = paused;
    }

    public final static void resetRenderer() {
        renderer = null;
    }
}
