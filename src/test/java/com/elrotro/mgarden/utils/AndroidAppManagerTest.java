/*
 * Checks the app manager returned by Platform.get().getAppManager(). signIn makes u7 with token t7
 * the current user before every test. Each test then calls one bridge method from the game
 * activity and reads what it produced: the started Intent, a dialog, a toast or the player state.
 * Started Intents are popped from the game's shadow in call order, so each assertion block reads
 * the launch of the call just before it. The tests cover lesson and module launches, how a review
 * lesson id and its JSON data are rewritten, pay and other-host URLs, a failed share, playback
 * through a bound service, and permission requests.
 */
package com.elrotro.mgarden.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.os.Process;
import android.provider.Settings;

import com.elrotro.appstore.mhr.ui.guide.GuideActivity;
import com.elrotro.appstore.pb.ui.LauncherActivity;
import com.elrotro.media.ui.StoryActivity;
import com.elrotro.media.player.RemotePlaybackService;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.StarterActivity;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.widget.ShareDialog;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.platform.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** The bridge the stages call (Platform.get().getAppManager()) starts the parts with the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAppManagerTest {
    private GameHost host;
    private AndroidAppManager bridge;
    /**
     * Shadow of the game activity, from which every started Intent is read.
     */
    private ShadowActivity game;

    @Before
    public void signIn() {
        // The server is reset for each test. UserInfo.init makes this user the one whose uid and
        // token the launches below are checked for, and the outside-host test checks that its
        // phone is left out.
        StandInServer.get().reset();
        host = GameHost.start().create();
        bridge = (AndroidAppManager) Platform.get().getAppManager();
        game = shadowOf(host.game);
        UserInfo user = new UserInfo();
        user.setUid("u7");
        user.setToken("t7");
        user.setPhone("13800000007");
        UserInfo.init(user);
    }

    @Test
    public void opensTheLessonsAndTheMhrPbAndStoryParts() {
        // A class id with the MA type opens GameActivity with the user's uid and token and the
        // class id as extras.
        bridge.startClass("c42", ClassCache.ClassType.MA);
        Intent lesson = game.getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("u7", lesson.getStringExtra("uid"));
        assertEquals("t7", lesson.getStringExtra("token"));
        assertEquals("c42", lesson.getStringExtra("classId"));

        // startClassByUnity with the PH type opens StarterActivity. The unityLauncher extra is
        // compared with a fixed string as it stands.
        bridge.startClassByUnity("l00ph12", ClassCache.ClassType.PH);
        Intent unity = game.getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), unity.getComponent().getClassName());
        assertEquals("u7", unity.getStringExtra("userId"));
        assertEquals("2131231524", unity.getStringExtra("unityLauncher"));

        // An address carrying isMhr=1 goes to CoursePlayActivity, and its clzId query value z7 is
        // copied into EXTRA_KEY_CLZID.
        bridge.gotoInteriorBrowser(host.game, "http://127.0.0.1/course?isMhr=1&clzId=z7");
        Intent web = game.getNextStartedActivity();
        assertEquals(CoursePlayActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("z7", web.getStringExtra("EXTRA_KEY_CLZID"));

        // Each launcher returns true. For these two the target activity is found through resolve,
        // not by reading the Intent's component.
        assertTrue(bridge.launcherMHR(host.game));
        Intent mhr = game.getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), resolve(mhr));
        assertEquals("u7", mhr.getStringExtra("SP_KEY_UID"));
        assertEquals("avatar_choice05", mhr.getStringExtra("SP_KEY_AVATAR"));

        assertTrue(bridge.launcherMBK(host.game));
        Intent pb = game.getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), resolve(pb));
        assertEquals("t7", pb.getStringExtra("token"));

        assertTrue(bridge.launcherStory(host.game));
        Intent story = game.getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("u7", story.getStringExtra("uid"));
    }

    @Test
    public void reviewLessonTakesItsChapterAfterTheHashAndShiftsThePinyinEntries() {
        // The id before the hash, l00pz999, becomes classId and the part after it, z3, becomes
        // clzId. In the data, the l00pz2 entry comes back with indexes 1→2 and position 4→5, while
        // the l00ma1 entry keeps 1 and 4. So only the pz entry is moved by one in both fields.
        bridge.startClass("l00pz999#z3", "[{\"classId\":\"l00pz2\",\"indexes\":1,\"position\":4},"
                + "{\"classId\":\"l00ma1\",\"indexes\":1,\"position\":4}]");
        Intent lesson = game.getNextStartedActivity();
        assertEquals("l00pz999", lesson.getStringExtra("classId"));
        assertEquals("z3", lesson.getStringExtra("clzId"));
        List<ChineseBean> data = JSONObject.parseArray(lesson.getStringExtra("data"), ChineseBean.class);
        assertEquals(2, data.get(0).getIndexes());
        assertEquals(5, data.get(0).getPosition());
        assertEquals(1, data.get(1).getIndexes());
        assertEquals(4, data.get(1).getPosition());
    }

    @Test
    public void buyingOpensTheCourseCentreForTheSignedInUser() {
        // The relative path is joined to a base address. The result keeps the path /pay/course and
        // its classId and gains the user's uid and token as query parameters.
        bridge.gotoCourseCenterNew(host.game, "pay/course?classId=c42");
        Intent pay = game.getNextStartedActivity();
        assertEquals(CourseCenterActivity.class.getName(), pay.getComponent().getClassName());
        Uri page = Uri.parse(pay.getStringExtra(H5WebView.EXTRA_URL));
        assertEquals("/pay/course", page.getPath());
        assertEquals("c42", page.getQueryParameter("classId"));
        assertEquals("u7", page.getQueryParameter("uid"));
        assertEquals("t7", page.getQueryParameter("token"));
    }

    @Test
    public void aPageOfAnotherHostOpensWithoutTheUsersSession() {
        // For a host other than the app's, the uid, token and phone parameters are still present
        // but empty, so the page gets no session.
        bridge.gotoInteriorBrowser(host.game, "https://www.other.example/page.html");
        Uri page = Uri.parse(game.getNextStartedActivity().getStringExtra(H5WebView.EXTRA_URL));
        assertEquals("/page.html", page.getPath());
        assertEquals("", page.getQueryParameter("uid"));
        assertEquals("", page.getQueryParameter("token"));
        assertEquals("", page.getQueryParameter("phone"));
    }

    @Test
    public void sharesThroughTheDialogToWeChatAndSaysWhenItFails() {
        ShareResult result = new ShareResult();
        // Share type 3 with a URL and title brings up a ShareDialog once the main looper has run.
        result.setShareType(3);
        result.setShareUrl("http://127.0.0.1/share/c42");
        result.setTitle("Mai's lesson");
        bridge.share(host.game, result);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        // The wechat target can't be reached here, so the click must end in a toast. The toast
        // uses a custom view, so its text is read from that view's content TextView.
        dialog.findViewById(com.elrotro.appstore.ma.R.id.wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.elrotro.appstore.ma.R.id.content);
        assertEquals("分享失败：sharing to Wechat is not available", toast.getText().toString());
    }

    @Test
    public void playsTheTracksInThePlaybackService() {
        // The service is created directly and its binder is registered for its ComponentName, so
        // the player manager's bindService connects to it inside the test.
        RemotePlaybackService service = Robolectric.buildService(RemotePlaybackService.class).create().get();
        shadowOf(host.game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(host.game, RemotePlaybackService.class), service.onBind(null));
        Track song = new Track();
        song.setId("s1");
        song.setName("Twinkle");
        song.setUrl("http://127.0.0.1/s1.mp3");
        // play gets a one-track list and start index 0. After the looper runs, the manager must
        // report s1 as the current track and say it is playing.
        bridge.getPlayerManager().play(Arrays.asList(song), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("s1", bridge.getPlayerManager().getTrackId());
        assertTrue(bridge.getPlayerManager().isPlaying());
    }

    @Test
    public void asksForTheDeclaredPermissionsNotGrantedAndStorageInTheSettings() {
        // An external storage dir plus an errored all-files-access app op make storage count as
        // not granted.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(host.game.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                Process.myUid(), host.game.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Two permissions are passed, but only RECORD_AUDIO ends up in the request, and the call
        // still returns true.
        assertTrue(bridge.dynamicSpecificPermission(host.game, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                game.getLastRequestedPermission().requestedPermissions);
        game.getNextStartedActivity(); // the system's permission dialog

        // Write storage is not asked for as a runtime permission. Instead the call opens the
        // all-files-access settings screen for this package.
        assertTrue(bridge.dynamicSpecificPermission(host.game, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Intent storage = game.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, storage.getAction());
        assertEquals("package:com.elrotro.appstore.ma", storage.getDataString());
    }

    /**
     * Returns the name of the activity the package manager resolves the Intent to, for Intents
     * that are checked without reading their component.
     */
    private String resolve(Intent intent) {
        return host.game.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }
}
