/*
 * Builds a LanguageTitleScreen while the platform reports a given channel and package name, adds
 * it to the home stage, and hit-tests the centre of its phonics button to check that the button
 * itself takes the touch. Platform.init is global, so the finally block puts a plain
 * AndroidAppManager back even when an assertion fails.
 */
package com.elrotro.mgarden.home.screen;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTitleScreenTest {

    /** The English app from the app-store channel: a tap on its phonics entry reaches the entry, not the background. */
    @Test
    public void appStoreEnglishPagePhonicsEntryIsOverTheBackground() {
        GameRun game = GameRun.start();
        HomeStage home = HomeStageTest.reachHome(game);
        LanguageTitleScreen[] page = new LanguageTitleScreen[1];
        try {
            game.host.onGlThread(() -> {
                // init runs before the screen is constructed, so the overridden manager is already
                // in place while the screen builds itself.
                Platform.init(new AndroidAppManager() {
                    @Override
                    public String getChannel() {
                        return "yingyongbao";
                    }

                    @Override
                    public String getPackageName() {
                        return "com.elrotro.appstore.en";
                    }
                });
                page[0] = new LanguageTitleScreen();
                home.addActor(page[0]);
            });
            // If several buttons have type PH, the last one wins; if none does, phonics stays null
            // and the test fails at localToStageCoordinates.
            CharacterButton phonics = null;
            for (CharacterButton button : GameRun.findAll(page[0], CharacterButton.class)) {
                if (button.getType() == ClassCache.ClassType.PH) {
                    phonics = button;
                }
            }
            Vector2 at = phonics.localToStageCoordinates(new Vector2(phonics.getWidth() / 2, phonics.getHeight() / 2));
            // hit with touchable true returns the topmost touchable actor at that point, so a
            // background over the button would be returned instead of the button or a child of it.
            Actor hit = home.hit(at.x, at.y, true);
            assertTrue("hit: " + hit, hit != null && hit.isDescendantOf(phonics));
        } finally {
            game.host.onGlThread(() -> Platform.init(new AndroidAppManager()));
        }
    }
}
