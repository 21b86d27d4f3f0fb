/*
 * Declares a batch cursor that adds, to Cursor2's state checks, access to keys, values and rows,
 * keyed put and remove, reset, and its Statement; every call may throw DatabaseException.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.DatabaseException;

public interface Batch2 extends Cursor2 {
    Object[] getKeys() throws DatabaseException;
    Object[] getValuesArray() throws DatabaseException;
    Row getRows() throws DatabaseException;

    boolean remove(Object[] keys) throws DatabaseException;
    void reset() throws DatabaseException;
    void put(Object[] keys, Object[] values) throws DatabaseException;

    Statement getStatement() throws DatabaseException;
}
