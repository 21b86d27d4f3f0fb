/*
 * Extends the cursor contract with record insert and update calls and a getter for each stored
 * field.
 */
package org.a.a.a.a.i;

import org.a.a.a.DatabaseException;

public interface RecordInfo extends Cursor2 {
    long insertRecord(String title, String path, String name, int size, String label) throws DatabaseException;

    void updateRecord(long id, String title, String path, String name, int size, String label) throws DatabaseException;

    String getTitle();

    int getSize();

    String getPath();

    /**
     * The timestamp is not among the insert or update arguments.
     */
    long getTimestamp();

    String getName();

    String getLabel();
}
