/*
 * Wraps one Spine skeleton as a scene2d actor. act advances the animation state by the frame
 * delta, and draw applies that state to the skeleton at the actor's position, then renders it
 * through one shared renderer. playAnim and its aliases start an animation on track 0. They can
 * also register a single callback, which the state listener runs once when a non-looping animation
 * completes.
 */
package com.esotericsoftware.spine.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * The game's scene2d actor for one Spine skeleton (the app's own addition to the Spine runtime's
 * utils package; spine-libgdx 3.5.51 has no such class): plays named animations, optionally
 * running a task when a non-looping one completes.
 */
public class BaseSpine extends Actor {

    /**
     * Shared by every instance. The first constructor creates it lazily, with premultiplied alpha
     * off.
     */
    private static SkeletonRenderer<Batch> renderer;

    private final SkeletonData sData;
    private final Skeleton skeleton;
    private final AnimationState state;
    private String currentAnim = "";
    private Runnable onComplete;

    public BaseSpine(SkeletonData data) {
        if (renderer == null) {
            renderer = new SkeletonRenderer<Batch>();
            renderer.setPremultipliedAlpha(false);
        }
        this.sData = data;
        this.skeleton = new Skeleton(data);
        AnimationStateData stateData = new AnimationStateData(data);
        // Any switch between two animations crossfades over 0.2 seconds unless a specific mix is
        // set on the state data.
        stateData.setDefaultMix(0.2f);
        this.state = new AnimationState(stateData);
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // The callback is cleared before it runs, so a callback that itself calls playAnim
                // with a new callback is not wiped out afterwards. Looping entries never fire it.
                if (onComplete != null && !entry.getLoop()) {
                    Runnable r = onComplete;
                    onComplete = null;
                    r.run();
                }
            }
        });
        skeleton.updateWorldTransform();
        setSize(data.getWidth(), data.getHeight());
    }

    public void playAnim(String name, boolean loop) {
        playAnim(name, loop, null);
    }

    /** Plays an animation on track 0; {@code then} runs when it completes (non-looping). */
    public void playAnim(String name, boolean loop, Runnable then) {
        // An unknown name leaves the current animation playing and runs then at once, so a caller
        // waiting on it still proceeds.
        if (sData.findAnimation(name) == null) {
            if (then != null) then.run();
            return;
        }
        // Replaces any pending callback. The callback of an interrupted animation is dropped, not
        // run.
        onComplete = then;
        currentAnim = name;
        state.setAnimation(0, name, loop);
    }

    public void playAnimation(String name, boolean loop) {
        playAnim(name, loop, null);
    }

    public void playAnimationThen(String name, boolean loop, Runnable then) {
        playAnim(name, loop, then);
    }

    public String currentAnim() {
        return currentAnim;
    }

    public Array<Animation> getAnims() {
        return sData.getAnimations();
    }

    public SkeletonData getsData() {
        return sData;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public AnimationState getState() {
        return state;
    }

    public BaseSpine getActor() {
        return this;
    }

    public void setSkin(String skin) {
        skeleton.setSkin(skin);
        skeleton.setSlotsToSetupPose();
    }

    /** Position of a bone, in stage coordinates when the actor is on a stage (else in the parent's). */
    public Vector2 getBoneVector2ToStage(String boneName) {
        // Moves the skeleton to the origin so bone world positions are relative to the actor, then
        // offsets them to the actor's place. draw sets the position again before each render.
        skeleton.setPosition(0, 0);
        skeleton.updateWorldTransform();
        Bone bone = boneName == null ? skeleton.getRootBone() : skeleton.findBone(boneName);
        Vector2 v = bone == null ? new Vector2() : new Vector2(bone.getWorldX(), bone.getWorldY());
        if (getStage() != null) {
            localToStageCoordinates(v);
        } else {
            v.add(getX(), getY());
        }
        return v;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = skeleton.getColor();
        float oldAlpha = color.a;
        color.set(getColor());
        color.a *= parentAlpha;
        skeleton.setPosition(getX(), getY());
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        // The renderer may change the blend functions slot by slot. Restoring the saved pair keeps
        // later actors drawing with the old blending.
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        renderer.draw(batch, skeleton);
        batch.setBlendFunction(src, dst);
        // The tint is applied only for this draw. The skeleton's own alpha is restored afterwards.
        color.a = oldAlpha;
    }
}
