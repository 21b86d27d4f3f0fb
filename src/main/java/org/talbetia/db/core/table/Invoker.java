/*
 * Declares statement access, storing arguments with a boxed Long meta, and a call that returns a
 * Long.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.DatabaseException;

public interface Invoker {
    Statement getStatement() throws DatabaseException;
    void store(Object[] args, Long meta) throws DatabaseException;
    Long call(Object[] values) throws DatabaseException;
}
