/*
 * Groups one or more SpineActors under a scene2d Group and sizes the group to a skeleton's
 * setup-pose bounds. One actor is held as current, and animation, flip, pause and setColor calls
 * go only to it, while the array keeps every child for setActorsColor. The single-actor
 * constructors set the current actor, but the list constructor does not, so setActor must be
 * called before anything that uses it. The post methods return Runnables that defer the animation
 * call by handing it to NetAction.postRunnable.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.utils.netutils.NetAction;

/**
 * 一对多的 spine 生物
 */
public class SkeletonGroup extends Group {

    /**
     * Every child actor in insertion order; the actor field below is the one that receives
     * delegated calls.
     */
    private Array<SpineActor> actors;

    private SpineActor actor;

    public SkeletonGroup(Array<String> skeletonGroup) {
        if (actors == null) actors = new Array<>();

        for (String name : skeletonGroup) {
            SpineActor actor = new SpineActor(name);
            actors.add(actor);
            this.addActor(actor);
            // Each fit overwrites the group size, so the group ends with the last actor's bounds
            // while each actor keeps its own offset.
            fitToActor(actor);
        }
    }

    public SkeletonGroup(String skeletonName) {
        this(new SpineActor(skeletonName));
        fitToCurrentActor();
    }

    public SkeletonGroup(SpineActor spineActor) {
        this.actor = spineActor;
        this.actors = new Array<>();
        this.actors.add(spineActor);
        this.addActor(spineActor);
    }

    /**
     * Measures the skeleton in its setup pose, after an act with zero elapsed time, so the size
     * does not depend on where an animation happens to be. For bounds starting at (-40, -10) with
     * size 80 x 120, the group becomes 80 x 120 and the actor moves to (40, 10), which puts the
     * skeleton's lower-left corner at the group origin.
     */
    public void fitToActor(SpineActor spineActor){
        Vector2 v = new Vector2();
        Vector2 p = new Vector2();
        spineActor.getSkeleton().setBonesToSetupPose();
        spineActor.act(0);
        spineActor.getSkeleton().getBounds(p, v);
        setSize(v.x, v.y);
        spineActor.setPosition(-p.x, -p.y);
    }

    public void fitToCurrentActor(){
        Vector2 v = new Vector2();
        Vector2 p = new Vector2();
        actor.getSkeleton().setBonesToSetupPose();
        actor.act(0);
        actor.getSkeleton().getBounds(p, v);
        setSize(v.x, v.y);
        actor.setPosition(-p.x, -p.y);
    }

    public void playAnimation(final String animation, final boolean loop) {
        actor.playAnimation(animation, loop);
    }

    public void playAnimationThen(final String animation, final boolean loop, Runnable nextAction) {
        actor.playAnimation(animation, loop, nextAction);
    }

    public void playAnimationAtSpeed(final String animation, final boolean loop, final float speed, Runnable nextAction) {
        actor.playAnimationWithMix(animation, loop, speed, nextAction);
    }

    public Runnable postPlayAnimation(final String animation, final boolean loop) {
        return new Runnable() {
            @Override
            public void run() {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The current actor is read when the posted Runnable executes, so a
                        // setActor call between creating and running this Runnable changes which
                        // actor plays.
                        actor.playAnimation(animation, loop);
                    }
                });
            }
        };
    }

    public Runnable postPlayAnimationThen(final String animation, final boolean loop, Runnable nextAction) {
        return new Runnable() {
            @Override
            public void run() {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        actor.playAnimation(animation, loop, nextAction);
                    }
                });
            }
        };
    }

    public Runnable postPlayAnimationAtSpeed(final String animation, final boolean loop, final float speed, Runnable nextAction) {
        return new Runnable() {
            @Override
            public void run() {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        actor.playAnimationWithMix(animation, loop, speed, nextAction);
                    }
                });
            }
        };
    }

    public Array<SpineActor> getActors() {
        // Returns the live array, so changes made through it affect this group.
        return actors;
    }

    public SpineActor getActor() {
        return actor;
    }

    public void setActor(SpineActor actor) {
        this.actor = actor;
    }

    public void setFlipX(boolean value){
        getActor().getSkeleton().setFlipX(value);
    }

    public void setFlipY(boolean value){
        getActor().getSkeleton().setFlipY(value);
    }

    public boolean isFlipX() {
        return getActor().getSkeleton().getFlipX();
    }

    public boolean isFlipY() {
        return getActor().getSkeleton().getFlipY();
    }

    public void setPaused(boolean value) {
        getActor().setPaused(value);
    }

    /**
     * Colors every child but not the group itself, unlike setColor, which colors the group and
     * only the current actor.
     */
    public void setActorsColor(Color color) {
        for (SpineActor spineActor : actors) {
            spineActor.setColor(color);
        }
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        actor.setColor(color);
    }
}
