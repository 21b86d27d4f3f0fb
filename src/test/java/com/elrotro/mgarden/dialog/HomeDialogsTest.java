package com.elrotro.mgarden.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.login.LoginEventBus;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.ui.MessageCenterActivity;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.TextureImage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    /** The home asks for the app's version; the stand-in's answer (common/anon/mytApp/checkAppUpdate) says a newer one is out. */
    @Test
    public void newerVersionOpensTheUpdateDialogWhoseButtonOpensTheStore() {
        GameRun game = GameRun.start();
        HomeStage home = HomeStageTest.reachHome(game);
        String store = "market://details?id=" + game.host.game.getPackageName();
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "store";
        market.activityInfo.name = "store.Details";
        shadowOf(game.host.game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), market);

        Array<UpdateDialog> dialogs = GameRun.findAll(home.getRoot(), UpdateDialog.class);
        assertEquals(1, dialogs.size);
        for (Label label : GameRun.findAll(dialogs.first(), Label.class)) {
            if ("立即更新".contentEquals(label.getText())) {
                GameRun.click(label);
            }
        }
        game.host.frames(20); // the dialog slides away, then the store opens

        Intent page = shadowOf(game.host.game).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(store, page.getDataString());
        assertEquals(0, GameRun.findAll(home.getRoot(), UpdateDialog.class).size);
    }

    /** At the login the app asks when the first coupon ends; within its last day the home counts down to it. */
    @Test
    public void couponEndingWithinADayShowsTheHomeCountdown() throws InterruptedException {
        long end = System.currentTimeMillis() + (2 * 60 + 30) * 60 * 1000L;
        StandInServer.get().answer("/store/coupon/getFirstCouponTime", "{\"result\":1,\"info\":{\"time\":" + end + "}}");
        GameRun game = GameRun.start();
        assertNotNull(game.until(LoginScreen.class, 80));
        game.pause();
        LoginEventBus.getInstance().notifyObservers(HomeStageTest.LOGIN_ANSWER);
        for (long hang = System.currentTimeMillis() + GameRun.HANG_MS; PreferenceStore.getUserPreferences().getLong("CouponTime") == 0 && System.currentTimeMillis() < hang; ) {
            game.host.frames(1); // the answer comes on the network's thread, the home reads it when it is built
            Thread.sleep(20);
        }
        HomeStage home = game.until(HomeStage.class, 150);
        assertNotNull("stage: " + game.stage(), home);
        game.host.frames(40); // the countdown ticks each second

        Label countdown = null;
        for (Label label : GameRun.findAll(home.getRoot(), Label.class)) {
            if (label.getText().toString().startsWith("  剩余 ")) {
                countdown = label;
            }
        }
        assertNotNull(countdown);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("  剩余 02:"));
        assertTrue(countdown.getParent().isVisible());
    }

    /** Back home from a module, the home asks for its popups (action 14); the server's promo shows once its image is in. */
    @Test
    public void backFromAModuleTheServersPromoShows() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);
        // set after the login's own ask (action 4); the image is fetched at its address as given (not re-rooted)
        server.answer("/common/popup/getPopupWindowList", "{\"result\":1,\"info\":[{\"id\":7,\"type\":1,\"title\":\"福利\","
                + "\"imgUrl\":\"" + server.baseUrl() + "common/popup/promo.png\",\"url\":\"https://www.courses.example/welfare\"}]}");
        GameRun.click(ChineseLessonScreenTest.entry(home, ClassCache.ClassType.RZ));
        ChineseLessonScreen lessons = game.until(ChineseLessonScreen.class, 100);
        assertNotNull("stage: " + game.stage(), lessons);
        game.pause();

        GameRun.click(lessons.getRoot().findActor("backButton"));
        assertSame(home, game.until(HomeStage.class, 100));
        assertTrue(ChineseLessonScreenTest.until(game, () -> GameRun.findAll(home.getRoot(), PromoDialog.class).size == 1));
        List<StandInServer.Received> asked = server.requests("/common/popup/getPopupWindowList");
        assertEquals("14", asked.get(asked.size() - 1).params.get("actionId"));
        assertEquals(1, server.requests("/common/popup/promo.png").size());
    }

    /**
     * After a sign-in on a course map the beginner's coupon (store/begin/getBeginnerReward) shows; once claimed,
     * its result opens the reward's page once, even when tapped again while it fades out.
     */
    @Test
    public void claimedCouponsResultOpensItsPageOnceWhenTappedTwice() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        String image = server.baseUrl() + "common/popup/promo.png";
        server.answer("/store/begin/getBeginnerReward", "{\"result\":1,\"coupon\":{\"id\":5,\"resultType\":1,"
                + "\"imgUrl\":\"" + image + "\",\"successUrl\":\"" + image + "\"}}");
        server.answer("/store/begin/receiveBeginReward", "{\"result\":1,\"info\":{\"lingUrl\":\"myhtml/reward.html\"}}");
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);
        // the coupon of uid u1001, id 5, result type 1, with both images fetched
        assertTrue(ChineseLessonScreenTest.until(game, () -> PreferenceStore.getBeginnerRewardPreferences().getString("u100151").contains("localsuccessPath")));
        GameRun.click(ChineseLessonScreenTest.entry(home, ClassCache.ClassType.RZ));
        ChineseLessonScreen lessons = game.until(ChineseLessonScreen.class, 100);
        assertNotNull("stage: " + game.stage(), lessons);
        game.pause();

        AutoChangeObservable.getInstance().notifyObservers(); // as the sign-in dialogs do
        assertTrue(ChineseLessonScreenTest.until(game, () -> GameRun.findAll(lessons.getRoot(), CouponRewardGroup.class).size == 1));
        game.host.frames(40); // the coupon pops in for a second
        GameRun.click(GameRun.findAll(GameRun.findAll(lessons.getRoot(), CouponRewardGroup.class).first(), TextureImage.class).get(1));
        assertTrue(ChineseLessonScreenTest.until(game, () -> lessons.getRoot().findActor("BeginRewardOkGroup") != null));
        while (shadowOf(game.host.game).getNextStartedActivity() != null) {
            // what was started before (not this test's subject)
        }
        TextureImage result = GameRun.findAll((Group) lessons.getRoot().findActor("BeginRewardOkGroup"), TextureImage.class).get(1);
        GameRun.click(result);
        game.host.frames(3); // within the half-second fade-out
        GameRun.click(result);
        game.host.frames(2);
        Intent page = shadowOf(game.host.game).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(MessageCenterActivity.class.getName(), page.getComponent().getClassName());
        assertNull(shadowOf(game.host.game).getNextStartedActivity());
    }
}
