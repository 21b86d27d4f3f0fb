/*
 * Closes a cursor quietly: null or already closed cursors are skipped, and failures are only
 * printed.
 */
package com.elrotro.mgarden.utils;

import android.database.Cursor;

public class CursorUtils {

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
