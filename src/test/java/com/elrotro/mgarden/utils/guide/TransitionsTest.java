/*
 * Drives a fade from the start view to a new stage by hand. fadeTransition is called with a
 * completion runnable, and the host is then stepped one frame at a time until LoginGame reports
 * the new stage as current. The test then checks that the new stage took input and touch and that
 * the runnable ran. Last, it checks that the one overlay actor left on the new stage removes
 * itself when the fade-out ends.
 */
package com.elrotro.mgarden.utils.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.by.video.StartupView;
import com.elrotro.mgarden.login2.LoginGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {

    /** The start view fades over black to the next stage, which then takes the frames and the input. */
    @Test
    public void fadeTransitionHandsTheGameToTheNextStage() throws InterruptedException {
        GameHost host = GameHost.start();
        LoginGame game = LoginGame.getInstance();
        BaseStage next = new BaseStage() {
            @Override
            public void onEnter() {
            }
        };
        // The new stage starts untouchable, so the later assertion shows that the transition
        // switches touch on.
        next.getRoot().setTouchable(Touchable.disabled);
        StartupView start = new StartupView(next);
        game.setCurrentStage(start);
        // A one-element array gives the anonymous runnable a flag it can set and the test can
        // read.
        final boolean[] done = {false};

        assertTrue(Transitions.fadeTransition(start, next, new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        }));
        assertFalse(Transitions.fadeTransition(start, next, null)); // a second switch within 400 ms is ignored

        // Real sleeps between frames let the time-based fade move forward; at most 60 rounds of
        // about 20 ms each, roughly 1.2 s, bound the wait.
        for (int i = 0; i < 60 && game.getCurrentStage() != next; i++) {
            Thread.sleep(20);
            host.frames(1);
        }
        assertSame(next, game.getCurrentStage());
        assertSame(next, Gdx.input.getInputProcessor());
        assertTrue(done[0]);
        assertSame(Touchable.enabled, next.getRoot().getTouchable());

        assertEquals(1, next.getActors().size); // the black overlay, fading out over the new stage
        // The same bounded loop for the fade-out, which ends once the overlay has taken itself off
        // the stage.
        for (int i = 0; i < 60 && next.getActors().size > 0; i++) {
            Thread.sleep(20);
            host.frames(1);
        }
        assertEquals(0, next.getActors().size);
    }
}
