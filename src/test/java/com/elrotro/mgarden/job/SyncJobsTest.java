package com.elrotro.mgarden.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    /**
     * Authority of the content provider whose tables (rec_class, update_class, ch_coin, prop_log,
     * review_log, writing_record) the tests fill and count.
     */
    static final String PROVIDER = "content://com.elrotro.appstore.ma.provider/";
    StandInServer server;

    @Before
    public void signIn() {
        // Clears the static ourInstance field by reflection, dropping any manager left over from
        // an earlier test.
        ReflectionHelpers.setStaticField(MTJobManager.class, "ourInstance", null);
        server = StandInServer.get();
        server.reset();
        // The token is stored before the uid, because storing the uid starts the job manager; the
        // share test later expects this token, t1, on its upload.
        SharedPrefs.putString(MGardenApplication.instance, "SP_TOKEN_KEY", "t1");
        // the app starts its job manager when the user id is stored (onUserIdChanged)
        SharedPrefs.putString(MGardenApplication.instance, "SP_UID_KEY", "u1");
        // Registers the Android app manager, so that Platform.get().getAppManager() in the tests
        // reaches it.
        Platform.init(new AndroidAppManager());
    }

    @After
    public void stopJobs() {
        // Stops the manager, so that its jobs do not keep running into the next test.
        MTJobManager.getInstance(MGardenApplication.instance).stop();
    }

    static void await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) { for (StandInServer.Received r : StandInServer.get().received) System.out.println("REQ " + r.path + " " + r.params); }
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Counts the rows of table that match the where clause, with null meaning all rows;
     * try-with-resources closes the cursor.
     */
    int count(String table, String where) {
        ContentResolver resolver = MGardenApplication.instance.getContentResolver();
        try (Cursor c = resolver.query(Uri.parse(PROVIDER + table), null, where, null, null)) {
            return c.getCount();
        }
    }

    static final String WHEAT = "/wheat/wheatAction_uploadMarketWheat.do";

    @Test
    public void finishedClassUploadsStudyLogProgressAndCoinsThenResetsSyncFlag() throws Exception {
        server.answer(WHEAT, "{\"result\":1}");
        // Reports a finished video class for u1 and c1 that began 60 s ago and lasted 60000 ms;
        // the await below expects this to lead to the study log, progress and coin uploads.
        Platform.get().getAppManager().videoClsCompletion("u1", "c1", System.currentTimeMillis() - 60000, 60000, false, 1);

        // Done once the class record and coin rows are gone and the single update_class row has
        // its is_need_sync flag set to 0.
        await(() -> count("rec_class", null) == 0 && count("update_class", "is_need_sync = 0") == 1
                && count("ch_coin", null) == 0, 60000);
        assertEquals("u1", server.requests("/das/gradeMarketAction_uploadClassStudyLog.do").get(0).params.get("uid"));
        assertTrue(server.requests("/das/gradeMarketAction_updateClassProgress.do").get(0).params.get("data").contains("c1"));
        assertEquals(1, server.requests(WHEAT).size());
    }

    /**
     * Builds ContentValues from alternating keys and values, storing every value as a string:
     * values("uid", "u1", "propCount", 2) gives uid="u1" and propCount="2". An odd argument count
     * throws on kv[i + 1].
     */
    static ContentValues values(Object... kv) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            values.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return values;
    }

    @Test
    public void propReviewAndTrajectoryRecordsAreUploadedAndMarkedDone() throws Exception {
        ContentResolver resolver = MGardenApplication.instance.getContentResolver();
        resolver.insert(Uri.parse(PROVIDER + "prop_log"), values("uid", "u1", "propId", "p1", "clzId", "c1", "propCount", 2));
        resolver.insert(Uri.parse(PROVIDER + "review_log"), values("uid", "u1", "clzId", "c1", "levelId", "l1", "is_need_sync", 1));
        resolver.insert(Uri.parse(PROVIDER + "writing_record"), values("uid", "u1", "clzType", "En", "unitName", "a", "traj", "[1,2]"));

        // prop_log rows are kept but marked isNeedSync = 0, writing_record rows are deleted, and
        // the review log counts as done once the server has one request for it.
        await(() -> count("prop_log", "isNeedSync = 0") == 1 && count("writing_record", null) == 0
                && server.requests("/das/updateClassReviewLog").size() == 1, 60000);
        assertTrue(server.requests("/appProp/addClzPropConf").get(0).params.get("data").contains("p1"));
        assertTrue(server.requests("/das/updateClassReviewLog").get(0).params.get("data").contains("l1"));
        assertTrue(server.requests("/das/updateClassHandWrite").get(0).params.get("data").contains("[1,2]"));
    }

    @Test
    public void failedCoinUploadIsRetriedAfterBackoff() throws Exception {
        // getInstance is called first, so the manager already exists when the coin row is
        // inserted.
        MTJobManager.getInstance(MGardenApplication.instance);
        MGardenApplication.instance.getContentResolver().insert(Uri.parse(PROVIDER + "ch_coin"),
                values("uid", "u1", "u_cls_id", "c1", "u_ch_id", "ch1", "u_time", 5, "u_ch_coin", 3));

        await(() -> server.requests(WHEAT).size() == 1, 60000); // no answer: 404, the job throws
        server.answer(WHEAT, "{\"result\":1}");
        await(() -> count("ch_coin", null) == 0, 60000); // run again after the 10 s back-off
        // Two requests: the failed first try and the retry.
        assertEquals(2, server.requests(WHEAT).size());
    }

    @Test
    public void shareRecordIsQueuedAndUploaded() throws Exception {
        // The share type travels in the extras map and is expected back as the shareType parameter
        // of the upload.
        java.util.HashMap<String, String> extras = new java.util.HashMap<>();
        extras.put("shareType", "31");
        // as AndroidLauncher.shareSucceed queues it after ShareSDK reports a share
        MTJobManager.getInstance(MGardenApplication.instance).addJobInBackground(new ShareSuccessJob("u1", null, extras));

        String path = "/app_activity/activityAction_shareActivitySuccess.do";
        await(() -> server.requests(path).size() == 1, 60000);
        assertEquals("31", server.requests(path).get(0).params.get("shareType"));
        // The token stored in signIn is sent along with the share upload.
        assertEquals("t1", server.requests(path).get(0).params.get("token"));
    }
}
