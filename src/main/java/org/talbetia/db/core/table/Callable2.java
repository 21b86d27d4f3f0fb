/*
 * Declares row access plus id-keyed fetch and execute; execute takes variable arguments and
 * returns a long.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.DatabaseException;

public interface Callable2 {
    Row getRow() throws DatabaseException;
    Object[] fetch(long id) throws DatabaseException;

    long execute(long id, Object... args) throws DatabaseException;
}
