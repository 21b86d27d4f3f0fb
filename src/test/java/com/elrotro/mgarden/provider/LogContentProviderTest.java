/*
 * Checks how the chapter records that the bridge keeps in the provider combine with server
 * progress and with later updates. A chapter played locally, h1 with 3 plays, is inserted first.
 * saveClsAndCh then brings server rows for h1 and h2: h1 keeps its local count and stays marked
 * for sync, while h2 takes the server's count of 5 unmarked. An update through the resolver then
 * marks h2 for sync too.
 */
package com.elrotro.mgarden.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The learning records (provider authority com.elrotro.appstore.ma.provider) as the bridge keeps them. */
@RunWith(RobolectricTestRunner.class)
public class LogContentProviderTest {
    /**
     * The update_ch path addresses the chapter records of the provider.
     */
    private static final Uri CHAPTERS = Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch");

    @Test
    public void serverProgressFillsOnlyChaptersThatAreSyncedAndAnUpdateMarksForSync() {
        GameHost.start().create();
        AndroidAppManager bridge = (AndroidAppManager) Platform.get().getAppManager();
        ContentResolver resolver = MGardenApplication.instance.getContentResolver();
        ContentValues played = new ContentValues();
        chapter("h1", "3").forEach(played::put);
        resolver.insert(CHAPTERS, played);

        // Server rows give h1 1 play and h2 5. h1 keeps 3 because its local row waits for sync
        // (is_need_sync "1"), while h2 is new and is stored as synced ("0").
        bridge.saveClsAndCh(Arrays.asList(chapter("h1", "1"), chapter("h2", "5")), null);
        assertEquals("3", progress(bridge, "h1").get("u_ch_total_times"));
        assertEquals("1", progress(bridge, "h1").get("is_need_sync"));
        assertEquals("5", progress(bridge, "h2").get("u_ch_total_times"));
        assertEquals("0", progress(bridge, "h2").get("is_need_sync"));

        ContentValues done = new ContentValues();
        done.put("u_ch_is_comp", 1);
        // One row matches u_ch_id h2. Setting u_ch_is_comp through the provider also flips
        // is_need_sync to "1", as the next assert shows.
        assertEquals(1, resolver.update(CHAPTERS, done, "u_ch_id = ?", new String[]{"h2"}));
        assertEquals("1", progress(bridge, "h2").get("is_need_sync"));
        assertEquals("1", progress(bridge, "h2").get("u_ch_is_comp"));
    }

    /**
     * Reads uid u1's chapter rows through the bridge and returns the one with the given id,
     * failing the test if it is absent.
     */
    private static Map<String, String> progress(AndroidAppManager bridge, String chapter) {
        for (Map<String, String> row : bridge.getClsAndChProgress("u1").get("chs")) {
            if (chapter.equals(row.get("u_ch_id"))) return row;
        }
        throw new AssertionError("no record of " + chapter);
    }

    /**
     * One chapter of class c1 for uid u1. The same map feeds the ContentValues for insert and
     * serves as a server row for saveClsAndCh.
     */
    private static Map<String, String> chapter(String id, String times) {
        Map<String, String> values = new HashMap<>();
        values.put("uid", "u1");
        values.put("u_cls_id", "c1");
        values.put("u_ch_id", id);
        values.put("u_ch_total_times", times);
        return values;
    }
}
