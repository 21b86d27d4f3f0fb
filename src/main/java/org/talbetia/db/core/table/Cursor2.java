/*
 * Declares five boolean state queries that Batch2, Row and Statement inherit, each able to throw
 * DatabaseException.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.DatabaseException;

public interface Cursor2 {
    boolean isAvailable() throws DatabaseException;
    boolean isDone() throws DatabaseException;
    boolean isOpen() throws DatabaseException;
    boolean isEmpty() throws DatabaseException;
    boolean isValid() throws DatabaseException;
}
