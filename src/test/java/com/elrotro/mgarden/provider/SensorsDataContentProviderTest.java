/*
 * Inserts one analytics event through the content resolver and queries it back by actionId. The
 * test expects the stored uid 7 and a uuid of 32 characters, which the provider fills in because
 * the inserted values carry no uuid.
 */
package com.elrotro.mgarden.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorsDataContentProviderTest {

    @Test
    public void insertedEventIsQueriedBackWithItsUuid() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("uid", 7);
        values.put("actionId", "open_home");
        values.put("appChannel", "huawei");
        resolver.insert(SensorsDataHelper.contentUri, values);

        // Try-with-resources closes the cursor even when an assertion fails.
        try (Cursor c = resolver.query(SensorsDataHelper.contentUri, null, "actionId = ?",
                new String[]{"open_home"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(c.getColumnIndex("uid")));
            assertEquals(32, c.getString(c.getColumnIndex("uuid")).length());
        }
    }
}
