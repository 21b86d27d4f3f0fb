/*
 * Runs DownloadManager against the StandInServer. Each test queues a DownloadObservable with a
 * tag, a URL and a target path, attaches a Watcher, and blocks on the Watcher's latch until the
 * download reports OK or ERROR. The first test checks the saved file's bytes. The second asks for
 * a path the server has no answer for, and checks that neither the target nor its _download file
 * is left behind.
 */
package com.elrotro.mgarden.utils.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /** Watches one download as the album's audio player does, until it ends. */
    static class Watcher implements DownloadObserver {
        final String tag;
        /**
         * A CopyOnWriteArrayList keeps the list readable from the test thread, whichever thread
         * delivers the states.
         */
        final List<Integer> states = new CopyOnWriteArrayList<>();
        /**
         * Counted down at the first terminal state; states that arrive later are still recorded,
         * but the await no longer depends on them.
         */
        final CountDownLatch ended = new CountDownLatch(1);

        Watcher(String tag) {
            this.tag = tag;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public void onState(int state) {
            states.add(state);
            // Only OK and ERROR end the watch; every other state is simply recorded.
            if (state == DOWNLOAD_STATE_OK || state == DOWNLOAD_STATE_ERROR) {
                ended.countDown();
            }
        }

        @Override
        public void onProgress(long progress, long total) {
        }
    }

    @Test
    public void downloadsAFileAndEndsTheTask() throws Exception {
        StandInServer server = StandInServer.get();
        // Each test resets the server before it sets up its own answers.
        server.reset();
        server.answer("/media/track7.mp3", "ID3 track seven");
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media/track7.mp3");
        Watcher watcher = new Watcher("track7");

        // The observer is attached to what download returns; the test asserts only the last state
        // it saw, not the whole sequence.
        DownloadManager.getInstance()
                .download(new DownloadObservable("track7", null, server.baseUrl() + "media/track7.mp3", target.getPath()))
                .addObserver(watcher);

        // The 60-second bound turns a stalled download into a failed test instead of a hang.
        assertTrue(watcher.ended.await(60, TimeUnit.SECONDS));
        assertEquals(DownloadObserver.DOWNLOAD_STATE_OK, (int) watcher.states.get(watcher.states.size() - 1));
        assertEquals("ID3 track seven", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // Besides the right content, no file with the _download suffix may remain next to the
        // target.
        assertFalse(new File(target.getPath() + "_download").exists());
    }

    /** A file the server does not have ends the task in error and leaves nothing behind. */
    @Test
    public void missingFileEndsInErrorWithoutAFile() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media/track8.mp3");
        Watcher watcher = new Watcher("track8");

        DownloadManager.getInstance()
                .download(new DownloadObservable("track8", null, server.baseUrl() + "media/track8.mp3", target.getPath()))
                .addObserver(watcher);

        assertTrue(watcher.ended.await(60, TimeUnit.SECONDS));
        assertEquals(DownloadObserver.DOWNLOAD_STATE_ERROR, (int) watcher.states.get(watcher.states.size() - 1));
        // The target path must not exist at all after the error, so no empty or partial file is
        // left.
        assertFalse(target.exists());
        assertFalse(new File(target.getPath() + "_download").exists());
    }
}
