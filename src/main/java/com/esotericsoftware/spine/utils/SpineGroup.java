package com.esotericsoftware.spine.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;

/**
 * A scene2d group holding one {@link BaseSpine} (the app's own addition to the Spine runtime's
 * utils package; spine-libgdx 3.5.51 has no such class), so a skeleton can be moved, tinted and
 * touched like any other actor.
 */
public class SpineGroup extends Group {

    private final BaseSpine spine;

    public SpineGroup(SkeletonData data) {
        spine = new BaseSpine(data);
        addActor(spine);
        setSize(spine.getWidth(), spine.getHeight());
    }

    public BaseSpine getSpine() {
        return spine;
    }

    public void playAnim(String name, boolean loop) {
        spine.playAnim(name, loop);
    }

    public void playAnim(String name, boolean loop, Runnable then) {
        spine.playAnim(name, loop, then);
    }

    public void playAnimation(String name, boolean loop) {
        spine.playAnim(name, loop);
    }

    public void playAnimationThen(String name, boolean loop, Runnable then) {
        spine.playAnim(name, loop, then);
    }

    public Vector2 getBoneVector2ToStage(String boneName) {
        return spine.getBoneVector2ToStage(boneName);
    }
}
