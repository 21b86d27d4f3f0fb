/*
 * Declares a row cursor with execution against a row id using variable arguments, existence checks
 * by id, a long row count, release, and column access.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.DatabaseException;

public interface Row extends Cursor2 {
    long executeRow(long rowId, Object... args) throws DatabaseException;
    boolean hasRow(long rowId) throws DatabaseException;
    long getRowCount() throws DatabaseException;

    void release() throws DatabaseException;
    Object[] getColumns() throws DatabaseException;
}
