/*
 * A scene2d group that runs an optional callback after its children change, and whose hit test
 * passes through the first descendants named "backgroundSlide" and "GuideGroup" by hiding them
 * only while the parent hit test runs.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class GuideHitGroup extends Group {
    Runnable onChildrenChanged;

    public void setOnChildrenChanged(Runnable onChildrenChanged) {
        this.onChildrenChanged = onChildrenChanged;
    }

    @Override
    protected void childrenChanged() {
        super.childrenChanged();
        // The callback is optional, so a null value skips it.
        if (onChildrenChanged != null) {
            onChildrenChanged.run();
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Hide the background and guide overlays so hits pass through to the actors beneath
        Actor backgroundActor = findActor("backgroundSlide");
        boolean backgroundVisible = backgroundActor != null && backgroundActor.isVisible();
        if (backgroundActor != null)
            backgroundActor.setVisible(false);
        Actor guideActor = findActor("GuideGroup");
        boolean guideVisible = guideActor != null && guideActor.isVisible();
        if (guideActor != null)
            guideActor.setVisible(false);

        // The base hit test skips invisible children, so neither overlay can be returned here.
        Actor actor = super.hit(x, y, touchable);
        // Each overlay gets back its exact earlier visibility, so one that was already hidden
        // stays hidden.
        if (backgroundActor != null)
            backgroundActor.setVisible(backgroundVisible);
        if (guideActor != null)
            guideActor.setVisible(guideVisible);
        return actor;
    }

    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
    }
}
