/*
 * Declares a cursor contract covering open, close and rewind, checks for openness, emptiness and
 * end of data, column access by index, and the current position.
 */
package org.a.a.a.a.i;

import org.a.a.a.DatabaseException;
import org.a.a.a.ScanException;
import org.a.a.a.a.RecordId;

public interface Cursor2 {
    String getColumnName(int index);

    void moveTo(RecordId source, long position, RecordId target, int offset, int length, boolean flag) throws DatabaseException;

    long getColumnLong(int index);

    void open();

    void close();

    void rewind();

    boolean isOpen();

    /**
     * The emptiness and end checks may fail with ScanException, while the lifecycle calls declare
     * no checked exception.
     */
    boolean isEmpty() throws ScanException;

    boolean isEof() throws ScanException;

    long getPosition() throws DatabaseException;
}
