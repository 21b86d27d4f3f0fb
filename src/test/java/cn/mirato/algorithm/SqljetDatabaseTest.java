/*
 * Robolectric tests of the SqlJet game database and the LogSyncManager that uploads its rows to
 * the StandInServer. Each test writes rows in a write transaction and wakes the sync manager,
 * either as a database observer or by calling update directly. It then polls the row counts every
 * 100 ms for up to 60 s. Between polls it runs whatever the sync tasks posted to the game's
 * thread. Finally it checks both what is left in the tables and the requests the server received.
 */
package cn.mirato.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.mirato.algorithm.coin.LogSyncManager;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SqljetDatabaseTest {

    /**
     * Holding this monitor keeps a count from interleaving with a sync task's transaction.
     */
    static long rows(SqlJetDb db, String table, String field, long value) throws Exception {
        synchronized (Object.class) { // the lock the sync tasks take around their transactions
            return rowsLocked(db, table, field, value);
        }
    }

    /**
     * Counts the rows whose field equals value, or every row when field is null. An empty table
     * gives 0 because eof is checked before the first read. For example, update_class rows with
     * is_need_sync 1 and 0, counted for value 1, give 1.
     */
    static long rowsLocked(SqlJetDb db, String table, String field, long value) throws Exception {
        db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
        try {
            ISqlJetCursor c = db.getTable(table).open();
            long n = 0;
            if (!c.eof()) {
                do {
                    if (field == null || c.getInteger(field) == value) n++;
                } while (c.next());
            }
            c.close();
            return n;
        } finally {
            // Committed in finally so the read-only transaction ends even if the cursor throws.
            db.commit();
        }
    }

    /**
     * Copies and clears the posted runnables under the array's lock, then runs them outside it. A
     * runnable that posts another can therefore neither deadlock nor change the array mid-loop;
     * the new one runs on the next call.
     */
    static void runPosted(GameHost host) {
        com.badlogic.gdx.utils.Array<Runnable> posted = host.game.getRunnables();
        Runnable[] run;
        synchronized (posted) {
            run = posted.toArray(Runnable.class);
            posted.clear();
        }
        for (Runnable r : run) r.run();
    }

    @Test
    public void coinSyncManagerUploadsRowsWrittenToTheGameDatabaseAndUpdatesThem() throws Exception {
        StandInServer server = StandInServer.get();
        GameHost host = GameHost.start();
        // Signs in as u1, the same uid the inserted rows carry.
        PreferenceStore.getUserPreferences().putString("uid", "u1").putString("token", "t1").flush();
        assertTrue(Gdx.files.getExternalStoragePath().contains("external"));

        final SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        // A database just opened by the helper is at schema version 2.
        assertEquals(2, db.getOptions().getUserVersion());
        // One coin row and one class-progress row flagged for sync, written in a single
        // transaction.
        db.runTransaction(d -> {
            Map<String, Object> coin = new HashMap<>();
            coin.put("uid", "u1"); coin.put("u_cls_id", "c1"); coin.put("u_ch_id", "ch1");
            coin.put("u_time", 7L); coin.put("u_ch_coin", 5L);
            d.getTable("ch_coin").insertByFieldNames(coin);
            Map<String, Object> cls = new HashMap<>();
            cls.put("uid", "u1"); cls.put("u_cls_id", "c1"); cls.put("u_cls_total_times", 1L);
            cls.put("is_need_sync", 1L);
            return d.getTable("update_class").insertByFieldNames(cls);
        }, SqlJetTransactionMode.WRITE);

        // a screen's change notice reaches the sync manager as the database's observer
        SqljetDatabaseOpenHelper.getInstance().addObserver(LogSyncManager.getInstance());
        SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");

        long end = System.currentTimeMillis() + 60000;
        // Done once ch_coin is empty and no update_class row still needs sync; the timeout message
        // shows how many requests the server got.
        while (rows(db, "ch_coin", null, 0) > 0 || rows(db, "update_class", "is_need_sync", 1) > 0) {
            assertTrue("timed out " + server.received.size(), System.currentTimeMillis() < end);
            Thread.sleep(100);
            runPosted(host); // the answers are handed to the game's thread
        }
        // The progress row stays in the table, now with is_need_sync 0, while coin rows are
        // removed once sent.
        assertEquals(1, rows(db, "update_class", "is_need_sync", 0));
        assertTrue(server.requests("/myt_wheat/wheatAction_uploadMarketWheat.do").get(0).params.get("data").contains("ch1"));
        assertTrue(server.requests("/myt_das/gradeMarketAction_updateClassProgress.do").get(0).params.get("data").contains("c1"));
    }

    @Test
    public void coinRowsWithoutCoinsAreDroppedAndTheRestUploaded() throws Exception {
        StandInServer server = StandInServer.get();
        // Cleared so that get(0) below is this test's upload and not one from an earlier test.
        server.reset();
        GameHost host = GameHost.start();
        PreferenceStore.getUserPreferences().putString("uid", "u1").putString("token", "t1").flush();
        final SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        db.runTransaction(d -> {
            // Two rows: 0 coins gives u_ch_id ch0 and u_time 10; 4 coins gives ch4 and u_time 14.
            for (long coins : new long[]{0, 4}) {
                Map<String, Object> coin = new HashMap<>();
                coin.put("uid", "u1"); coin.put("u_cls_id", "c1"); coin.put("u_ch_id", "ch" + coins);
                coin.put("u_time", 10L + coins); coin.put("u_ch_coin", coins);
                d.getTable("ch_coin").insertByFieldNames(coin);
            }
            return null;
        }, SqlJetTransactionMode.WRITE);

        // Calls the observer method directly, as notifyObservers would, with the coin table's
        // name.
        LogSyncManager.getInstance().update(SqljetDatabaseOpenHelper.getInstance(), "ch_coin");

        long end = System.currentTimeMillis() + 60000;
        while (rows(db, "ch_coin", null, 0) > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            runPosted(host);
        }
        String sent = server.requests("/myt_wheat/wheatAction_uploadMarketWheat.do").get(0).params.get("data");
        // ch0 is removed from the table without ever being sent; only ch4 is in the upload.
        assertTrue(sent, sent.contains("ch4") && !sent.contains("ch0"));
    }

    @Test
    public void aNewDatabaseHasTheFormColumnsThatTheUpgradeAdds() throws Exception {
        GameHost.start();
        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
        try {
            // The form column must exist on a freshly created database, not only on one that was
            // upgraded.
            for (String table : new String[]{"rec_ch", "rec_class", "rec_wrong", "learn_log"}) {
                assertNotNull(table, db.getTable(table).getDefinition().getColumn("form"));
            }
        } finally {
            db.commit();
        }
    }
}
