/*
 * Tests the arithmetic gate in front of the parent centre. The @Before reaches HomeStage, clicks
 * the third child of the top bar and takes the first PasswordDialog under the home root. The
 * question label's user object holds the right sum and each keypad ImageButton's user object its
 * number, so answer clicks by value. A right sum must lead to ParentCenterScreen, whose rows open
 * the study settings and, through the settings, logout back to LoginScreen with the token cleared;
 * a wrong sum must leave home on stage with the gate still shown.
 */
package com.elrotro.mgarden.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.dialog.HomeMenuTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import net.mwplay.nativefont.NativeLabel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentCenterTest {
    private GameRun game;
    private HomeStage home;
    private PasswordDialog gate;

    /** The home's settings icon asks the parent's sum first. */
    @Before
    public void openTheGate() {
        game = GameRun.start();
        home = HomeStageTest.reachHome(game);
        assertNotNull(home);
        game.pause();
        GameRun.click(HomeMenuTest.topBar(home).getChildren().get(2)); // shop, activity, setting, ...
        game.host.frames(2);
        gate = GameRun.findAll(home.getRoot(), PasswordDialog.class).first();
    }

    /**
     * Matches the key whose user object equals the number; Integer.valueOf boxes it so equals
     * compares values, and no match throws instead of letting the test pass silently.
     */
    private void answer(int number) {
        for (ImageButton key : GameRun.findAll(gate, ImageButton.class)) {
            if (Integer.valueOf(number).equals(key.getUserObject())) {
                GameRun.click(key);
                return;
            }
        }
        throw new AssertionError("no key " + number);
    }

    @Test
    public void rightSumOpensTheParentCentreAndItsStudySettingsPanel() {
        String question = gate.questionLabel.getText().toString();
        answer((Integer) gate.questionLabel.getUserObject());
        // Forty frames cover the keypad's half-second delay and the way through the loading view
        // before the wait begins.
        game.host.frames(40); // the keypad's half-second, then the way through the loading view
        ParentCenterScreen centre = game.until(ParentCenterScreen.class, 100);
        assertNotNull(question + " stage: " + game.stage() + " gate " + gate.getStage() + " " + gate.questionLabel.getText(), centre);

        // Rows are taken by position: the first is 学习设置 and the third 设置, so reordering them
        // changes what these clicks open.
        GameRun.click(GameRun.findAll(centre.getRoot(), PressableRow.class).first()); // 学习设置
        game.host.frames(2);
        assertEquals(1, GameRun.findAll(centre.getRoot(), StudySettingView.class).size);
    }

    @Test
    public void logoutFromTheSettingsForgetsTheTokenAndReachesTheLoginScreen() {
        answer((Integer) gate.questionLabel.getUserObject());
        game.host.frames(40);
        ParentCenterScreen centre = game.until(ParentCenterScreen.class, 100);
        assertNotNull(centre);
        game.pause();

        GameRun.click(GameRun.findAll(centre.getRoot(), PressableRow.class).get(2)); // 设置
        game.host.frames(2);
        GameRun.click(centre.getRoot().findActor("ExitAccount")); // 退出帐号
        game.host.frames(2);
        // The confirm is found by its "确定" text and the click goes to the label's parent, the
        // actor that handles the press.
        for (NativeLabel label : GameRun.findAll(centre.getRoot(), NativeLabel.class)) {
            if ("确定".contentEquals(label.getText())) {
                GameRun.click(label.getParent());
            }
        }
        assertNotNull(game.until(LoginScreen.class, 200));
        assertEquals("", PreferenceStore.getUserPreferences().getString("token", ""));
        // Besides the emptied token, LoginGame must hold no cachedStage once the logout finishes.
        assertEquals(null, LoginGame.getInstance().cachedStage);
    }

    @Test
    public void wrongSumKeepsTheGateShut() {
        int right = (Integer) gate.questionLabel.getUserObject();
        // The wrong answer is right plus one, or 1 when the sum is 9, so it never asks for a key
        // of 10; a sum of 4 is answered with 5.
        answer(right == 9 ? 1 : right + 1);
        game.host.frames(40);
        // The short wait gives a wrongly opened centre a chance to appear before the stage is
        // checked.
        game.until(ParentCenterScreen.class, 20);

        assertSame(home, game.stage());
        assertTrue(right + " " + gate.questionLabel.getText(), gate.getStage() != null);
        assertTrue(gate.questionLabel.getText().toString(), gate.questionLabel.getText().toString().endsWith("="));
    }
}
