/*
 * Cross-fades from one BaseStage to another through a stage-sized overlay. The overlay fades in on
 * the source over 0.35 s. The destination then becomes the current stage and the overlay moves
 * onto it. Finally the overlay fades out over 0.35 s and is disposed. The static stack holds
 * whichever stage the transition is currently showing.
 */
package com.elrotro.mgarden.utils.anim;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.preview.LoadingScreen;

/**
 * Scene transition class
 *
 * Managing scene stack
 */
public class SceneTransition {

    // Scene stack
    private static final Array<BaseStage> sceneStack = new Array<BaseStage>();

    /**
     * Time of the last accepted switch. A call less than 400 ms before or after it is refused, and
     * a refused call leaves this value unchanged.
     */
    public static long lastSwitchTime = 0;

    /**
     * Replace current stage
     */
    public static final boolean crossFade(final BaseStage src, final BaseStage dest, final Runnable onDone) {

        if (src == null || dest == null) {
            return false;
        }

        if (Math.abs(System.currentTimeMillis() - lastSwitchTime) < 400) return false;

        lastSwitchTime = System.currentTimeMillis();

        // Clear the back
        if (sceneStack.size > 0) {
            // If the top actor of the first stacked stage is an ImageActor, it is removed and
            // disposed before the stack is reset.
            if (sceneStack.first().getActors().size > 0) {
                Actor actor = sceneStack.first().getActors().peek();
                if (actor instanceof ImageActor) {
                    ((ImageActor) actor).remove();
                    ((ImageActor) actor).dispose();
                }
            }
            sceneStack.clear();
        }

        sceneStack.add(src);

        // A loading screen is skipped as a parent, so dest inherits the stage that came before the
        // loading screen.
        if (src instanceof LoadingScreen) {
            dest.parent = src.parent;
        } else {
            dest.parent = src;
        }

        final ImageActor overlay = new ImageActor(1, 1);

        overlay.setColor(Color.CLEAR);

        overlay.setTouchable(Touchable.disabled);
        overlay.setSize(src.getWidth(), src.getHeight());

        overlay.addAction(sequence(alpha(1, 0.35f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        // Swap point, reached at full overlay opacity. The stack now holds dest
                        // instead of src, and adding the overlay to dest takes it out of src.
                        sceneStack.removeValue(src, true);
                        sceneStack.add(dest);

                        GameApplication.getInstance().setCurrentStage(dest);

                        dest.enableTouchAll();
                        overlay.setSize(dest.getWidth(), dest.getHeight());
                        dest.addActor(overlay);

                        if (onDone != null)
                            onDone.run();
                    }
                }),
                alpha(0, 0.35f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        sceneStack.removeValue(dest, true);
                        overlay.remove();
                        overlay.dispose();
                    }
                })));

        src.addActor(overlay);
        src.stopMusic();

        // True means the transition is scheduled; the swap itself happens 0.35 s later as src
        // acts.
        return true;
    }
}
