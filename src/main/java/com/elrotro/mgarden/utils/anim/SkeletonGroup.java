/*
 * Wraps a Spine actor in a group so it can be sized, positioned and tinted like other actors. Only
 * the String constructor measures it, through fitSize.
 */
package com.elrotro.mgarden.utils.anim;

import com.elrotro.mgarden.utils.guide.SpineActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;

public class SkeletonGroup extends Group {
    private SpineActor skeleton;

    public SkeletonGroup(SpineActor skeleton) {
        this.skeleton = skeleton;

        this.addActor(skeleton);
    }


    public SkeletonGroup(String animName) {
        this(new SpineActor(animName));
        fitSize();
    }


    /**
     * Puts the skeleton in its setup pose, takes its bounds and sizes the group to them. The
     * skeleton is shifted so the lower-left corner of its bounds sits at the group origin.
     * Example: bounds starting at (-50, 0) with size 100x200 give a 100x200 group and a skeleton
     * at (50, 0).
     */
    public void fitSize() {
        // 计算大小
        Vector2 size = new Vector2();
        Vector2 posi = new Vector2();
        this.skeleton.getSkeleton().setBonesToSetupPose();
        this.skeleton.act(0);
        this.skeleton.getSkeleton().getBounds(posi, size);
        this.setSize(size.x, size.y);

        this.skeleton.setPosition(-posi.x, -posi.y);
    }

    /**
     * Behaves exactly like the two-argument playAnimation.
     */
    public void setAnimation(String name, boolean loop) {
        skeleton.playAnimation(name, loop);
    }

    public void playAnimation(String name, boolean loop) {
        skeleton.playAnimation(name, loop);
    }

    public void playAnimation(String name, boolean loop, float duration, Runnable callback) {
        skeleton.playAnimationWithMix(name, loop, duration, callback);
    }

    public void playAnimation(String name, boolean loop, Runnable callback) {
        skeleton.playAnimation(name, loop, callback);
    }

    public SpineActor getSkeleton() {
        return this.skeleton;
    }

    @Override
    public void setColor(Color color) {
        // The child actor keeps its own colour, so tints are forwarded to it as well.
        super.setColor(color);
        skeleton.setColor(color);
    }
}
