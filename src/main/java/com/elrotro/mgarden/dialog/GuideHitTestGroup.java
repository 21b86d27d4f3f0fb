/*
 * Group whose hit testing ignores the descendants named "backgroundSlide" and "GuideGroup", so
 * touches reach the actors beneath them, and which runs an optional callback whenever its child
 * list changes.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class GuideHitTestGroup extends Group {
    Runnable childrenChangedCallback;

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // findActor searches all descendants by name; each match is hidden only while super.hit
        // runs, because scene2d hit tests return null for invisible actors, and is then shown
        // again.
        Actor backgroundSlide = findActor("backgroundSlide");
        if (backgroundSlide != null) backgroundSlide.setVisible(false);
        Actor guideGroup = findActor("GuideGroup");
        if (guideGroup != null) guideGroup.setVisible(false);
        Actor hit = super.hit(x, y, touchable);
        if (backgroundSlide != null) backgroundSlide.setVisible(true);
        if (guideGroup != null) guideGroup.setVisible(true);
        return hit;
    }

    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
    }

    @Override
    protected void childrenChanged() {
        super.childrenChanged();
        if (childrenChangedCallback != null) {
            childrenChangedCallback.run();
        }
    }

    public void setChildrenChangedCallback(Runnable callback) {
        childrenChangedCallback = callback;
    }
}
