/*
 * Declares an entry point that hands out a Batch2, an Invoker and a Callable2, binds arrays of
 * success and failure codes, and runs with an argument array.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.DatabaseException;

public interface Frame {
    Batch2 getBatch() throws DatabaseException;

    Invoker openCursor() throws DatabaseException;

    void bind(Object[] successCodes, Object[] failureCodes) throws DatabaseException;

    Object[] run(Object[] args) throws DatabaseException;


    Callable2 getCallable() throws DatabaseException;
}
