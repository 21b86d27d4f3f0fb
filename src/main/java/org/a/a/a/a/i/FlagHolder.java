/*
 * Adds to the cursor contract calls that execute with, set and test a boolean flag for a long id.
 */
package org.a.a.a.a.i;

import org.a.a.a.DatabaseException;

public interface FlagHolder extends Cursor2 {
    long executeWithFlag(boolean flag, Object ... args) throws DatabaseException;

    void setFlag(long id, boolean flag, Object ... args) throws DatabaseException;

    boolean hasFlag(long id, Object ... args) throws DatabaseException;
}
