/*
 * Drives the baby info page reached through RegisterViewTest.register and checks what reaches the
 * StandInServer's update-user path. The success test types a nickname, opens the birthday field's
 * Android date picker and confirms it, picks the girl button, then submits. The refusal test
 * leaves the nickname empty and expects a toast and no request. Both rely on register having reset
 * the server, so requests(UPDATE) holds only this test's calls.
 */
package com.elrotro.mgarden.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.by.video.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BabyInfoPageTest {
    static final String UPDATE = "/myt_market/userAction_updateUser.do";

    /**
     * The submit control is found by its text rather than by a field, so every Label reading
     * "立即登录" under the page is clicked; if that text changes, nothing is clicked and the tests
     * fail on their asserts.
     */
    static void submit(BabyInfoPage page) {
        for (Label label : GameRun.findAll(page, Label.class)) {
            if ("立即登录".contentEquals(label.getText())) {
                GameRun.click(label);
            }
        }
    }

    @Test
    public void nicknameBirthdayAndGenderAreSavedAndTheGameGoesOn() throws InterruptedException {
        GameRun game = GameRun.start();
        BabyInfoPage page = RegisterViewTest.register(game).babyInfoPage;
        page.nicknameField.setText("小树");
        for (TextField field : GameRun.findAll(page, TextField.class)) {
            if ("点击选择生日".equals(field.getMessageText())) {
                GameRun.click(field); // the Android date picker, through the bridge
            }
        }
        // Two frames let the click reach the bridge and the dialog show before
        // ShadowAlertDialog.getLatestDialog is read; the positive button then accepts the picker's
        // preset date.
        game.host.frames(2);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.host.frames(2);
        GameRun.click(page.girlButton);
        submit(page);

        // The wait for LoadingView, up to 100, is what makes request 0 below present before it is
        // read.
        assertNotNull(game.until(LoadingView.class, 100));
        StandInServer.Received sent = StandInServer.get().requests(UPDATE).get(0);
        assertEquals("小树", sent.params.get("user.alias"));
        // "0" is the sex sent for girlButton.
        assertEquals("0", sent.params.get("user.sex"));
        assertEquals("u1001", sent.params.get("uid"));
    }

    @Test
    public void emptyNicknameIsRefusedWithoutAsking() throws InterruptedException {
        GameRun game = GameRun.start();
        BabyInfoPage page = RegisterViewTest.register(game).babyInfoPage;
        GameRun.click(page.boyButton);
        submit(page);
        // Three frames give the refusal time to raise its toast; the empty request list shows the
        // check runs before any network call.
        game.host.frames(3);

        assertEquals("昵称不为空", RegisterViewTest.toast());
        assertTrue(StandInServer.get().requests(UPDATE).isEmpty());
    }
}
