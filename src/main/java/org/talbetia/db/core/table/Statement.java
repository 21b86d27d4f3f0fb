/*
 * Declares a statement cursor that exposes its values and a boxed Long id, matches keys, updates
 * with a meta value, and closes.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.DatabaseException;

public interface Statement extends Cursor2 {
    Object[] getValues() throws DatabaseException;
    Long getId() throws DatabaseException;
    boolean matches(Object[] keys) throws DatabaseException;
    void update(Object[] values, Long meta) throws DatabaseException;
    void close() throws DatabaseException;
}
