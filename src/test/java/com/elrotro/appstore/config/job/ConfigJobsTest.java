/*
 * Checks that jobs queued in the job manager reach the test server. Read history, both banner
 * votes and share info each produce one request with the expected parameters, and the crash log is
 * uploaded as errorLog and its file deleted. setUp nulls the two static job-manager singletons and
 * then builds a fresh manager for this test's application, so no job runs on an earlier test's
 * manager. The second test checks that a read-history job for a user other than the stored one
 * (42) leaves the queue without sending its detail id.
 */
package com.elrotro.appstore.config.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.mgarden.job.MTJobManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {

    private StandInServer server;
    private JobManager jobs;

    @Before
    public void setUp() {
        server = StandInServer.get();
        // Reset before each test, because the size() == 1 checks below must count only this test's
        // requests.
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        // the job manager of an earlier test's application stays in these singletons
        ReflectionHelpers.setStaticField(MTJobManager.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(JobManagerHolder.class, "jobManager", null);
        // The stored user id 42 matches the user of the jobs below, and the second test relies on
        // user 7 differing from it.
        SharedPrefs.putString(app, "SP_KEY_USER_ID", "42");
        // This runs only after both static fields are nulled, so the holder builds a manager bound
        // to this test's application.
        jobs = JobManagerHolder.getJobManager(app);
    }

    @Test
    public void queuedJobsAreUploaded() throws Exception {
        // The file's disappearance in the wait below marks the upload job as done, and its text
        // must arrive as errorLog.
        File crash = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crash-1.log");
        Files.write(crash.toPath(), "NPE at Home".getBytes(StandardCharsets.UTF_8));

        // Jobs run on background threads, so none of these results can be checked until Loop.until
        // has pumped the main looper.
        jobs.addJobInBackground(new AddReadHistoryJob("1", "88", "42"));
        jobs.addJobInBackground(new VoteBannerDetailJob(1, "21", "42"));
        jobs.addJobInBackground(new VoteBannerTitleJob(3, "42"));
        jobs.addJobInBackground(new UpdateShareInfoJob("share-9"));
        jobs.addJobInBackground(new UploadCrashLogJob(crash.getAbsolutePath()));

        // All five conditions must hold in the same poll. Loop.until gives up after 60 seconds and
        // returns false, which fails assertTrue.
        assertTrue(Loop.until(() -> !crash.exists()
                && server.requests("/book/addReadHistory").size() == 1
                && server.requests("/book/voteBannerDetail").size() == 1
                && server.requests("/book/voteBannerTitle").size() == 1
                && server.requests("/book/updateShareInfo").size() == 1));
        assertEquals("88", server.requests("/book/addReadHistory").get(0).params.get("detailId"));
        assertEquals("21", server.requests("/book/voteBannerDetail").get(0).params.get("detailId"));
        assertEquals("share-9", server.requests("/book/updateShareInfo").get(0).params.get("shareCode"));
        // The crash upload is checked only here, not in the wait, because the file's deletion
        // already stands for that job finishing.
        assertEquals("NPE at Home",
                server.requests("/myt_das/breakInfoAction_insertBreakInfo.do").get(0).params.get("errorLog"));
    }

    /** JobManager.count may not run on the main thread. */
    private int queued() {
        try {
            // A new single-thread executor runs each call. get() blocks the calling thread until
            // count returns and rethrows any failure wrapped in IllegalStateException.
            return Executors.newSingleThreadExecutor().submit(jobs::count).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void readHistoryOfAnotherUserIsNotSent() {
        // User 7 differs from the stored 42, so this job must finish without any request carrying
        // detailId 89.
        jobs.addJobInBackground(new AddReadHistoryJob("1", "89", "7"));
        // A job for the stored user; its request shows that the queue is being worked.
        jobs.addJobInBackground(new VoteBannerTitleJob(4, "42"));

        assertTrue(Loop.until(() -> server.requests("/book/voteBannerTitle").size() == 1));
        // Waiting for an empty queue ensures the other user's job was run and removed, not merely
        // still pending, before its absence is asserted.
        assertTrue(Loop.until(() -> queued() == 0));
        assertFalse(server.requests("/book/addReadHistory").stream().anyMatch(r -> "89".equals(r.params.get("detailId"))));
    }
}
