/*
 * Adds row numbering to a cursor by keeping a one-based row index, the row id that index belongs
 * to, a row count and a limit beside the moves of CursorBase. Each move override passes its result
 * through a record helper, which updates index and key unless a scan is running. getPosition and
 * getSize fill in unknown values by walking the rows inside database.execute, and seekTo reaches a
 * row number by stepping from the known index or counting from the first row. After a failed walk
 * the cursor seeks back to the saved row id, and a positive limit caps isEnd and redirects
 * moveFirst.
 */
package org.at.db.hi;

import org.at.db.core.DatabaseException;
import org.at.db.core.api.DatabaseCallback;
import org.at.db.core.api.Database;

public abstract class SeekableCursor extends CursorBase {

    // while set, the record* methods leave index and key untouched
    private boolean scanning;
    /**
     * Negative length or index means unknown; key is 0 past the end and -1 when cleared; position
     * holds the limit, and 0 disables the cap.
     */
    private long length = -1, index = -1, key = -1, position = 0;
    
    SeekableCursor(CursorSource source, Database base) throws DatabaseException {
        super(source, base);
    }
    
    @Override
    public void setLimit(long limit) throws DatabaseException {
        // Negative limits are ignored; an accepted one marks the count unknown so the next
        // getPosition rescans, then repositions with moveNext.
        if (limit >= 0) {
            position = limit;
            length = -1;
            moveNext();
        }
    }

    @Override
    public long getLimit() {
        return position;
    }

    @Override
    public long getPosition() throws DatabaseException {
        if (length < 0) {
            scanLength(false);
        }
        return length;
    }

    /**
     * Walks the rows to count them and to find the index of the current row,
     * then returns to that row. With {@code all} set, the walk stops once the
     * current row is found.
     */
    protected void scanLength(final boolean all) throws DatabaseException {
        database.execute(new DatabaseCallback() {
            @Override
            public Object call(Database options) throws DatabaseException {
                try {
                    // Keeps the record helpers from rewriting index and key while the walk uses
                    // them; the finally clears it even if a move throws.
                    scanning = true;
                    key = currentKey();
                    length = 0;
                    index = -1;
                    moveNext();
                    while (!isEnd()) {
                        length += 1;
                        // With four rows and the saved row third, the match sets index to 3;
                        // without all the walk ends with length 4, with all it stops and length
                        // becomes -1 as the count is incomplete.
                        if (key == currentKey()) {
                            index = length;
                            if (all) {
                                length = -1;
                                break;
                            }
                        }
                        moveForward();
                    }
                    if (index < 0) {
                        index = length;
                    }
                    // Only a positive saved key is restored; a key of 0 saved at the end leaves
                    // the cursor where the walk finished, with index equal to the count.
                    if (key > 0) {
                        seek(key);
                    }
                    return null;
                } finally {
                    scanning = false;
                }
            }
        });
    }

    @Override
    public long getSize() throws DatabaseException {
        // Rescans when the index is unknown, when the count is unknown at the end, or when the
        // current row id no longer matches key.
        if (index < 0 || (length < 0  && isEnd()) || key != currentKey()) {
            scanLength(true);
        }
        return index;
    }

    @Override
    public boolean seekTo(long index) throws DatabaseException {
        long tmp;
        try {
            scanning = true;
            if (length > 0 && index > length) {
                return false;
            } else if (this.index >= 0 && (!isEnd() || length >= 0) && key == currentKey()) {
                if (index == this.index) {
                    return true;
                }
                tmp = this.index;
                while (!isEnd()) {
                    // With index 2, target 5 and three rows, the step from 3 fails: an unknown
                    // length becomes 3, index returns to 2 and the cursor seeks back.
                    if (index > this.index ? !moveForward() : !moveBackward()) {
                        if (length < 0) {
                            length = this.index;
                        }
                        this.index = tmp;
                        if (key > 0) {
                            seek(key);
                        }
                        return false;
                    }
                    if (index > this.index) {
                        this.index += 1;
                    } else {
                        this.index -= 1;
                    }
                    if (this.index == index) {
                        key = currentKey();
                        return true;
                    }
                }
                if (length < 0) {
                    length = this.index;
                }
                this.index = tmp;
                if (key > 0) {
                    seek(key);
                }
                return false;
            }
            // Slow path: count from the first row; a missed target sets index to -1 so the next
            // call rescans.
            key = currentKey();
            this.index = 0;
            moveNext();
            while (!isEnd()) {
                this.index += 1;
                if (this.index == index) {
                    key = currentKey();
                    return true;
                }
                moveForward();
            }
            if (length < 0) {
                length = this.index;
            }
            this.index = -1;
            if (key > 0) {
                seek(key);
            }
            return false;
        } finally {
            scanning = false;
        }
    }

    @Override
    public void advance() throws DatabaseException {
        // Lowers count and index by one and rebinds key; -1 becomes -2, so an unknown value stays
        // unknown.
        length -= 1L;
        index -= 1L;
        key = currentKey();
    }

    @Override
    public boolean moveNext() throws DatabaseException {
        return recordStep(super.moveNext());
    }

    @Override
    public boolean moveForward() throws DatabaseException {
        return recordForward(super.moveForward());
    }

    @Override
    public boolean moveBackward() throws DatabaseException {
        return recordBackward(super.moveBackward());
    }

    @Override
    public boolean moveFirst() throws DatabaseException {
        // Only if seeking to the row numbered by the limit fails does the cursor restart and clear
        // index and key.
        long limit = position;
        if (limit > 0 && seekTo(limit)) {
            return true;
        }
        return recordReset(super.moveFirst());
    }

    /**
     * A successful first step is row 1; a failed one means no rows, giving index 0 and key -1.
     */
    protected boolean recordStep(boolean stepped) throws DatabaseException {
        if (scanning) {
            return stepped;
        } else if (stepped) {
            index = 1;
            key = currentKey();
        } else {
            index = 0;
            key = -1;
        }
        return stepped;
    }

    protected boolean recordForward(boolean stepped) throws DatabaseException {
        if (scanning) {
            return stepped;
        } else if (stepped) {
            index += 1;
            key = currentKey();
        }
        return stepped;
    }

    protected boolean recordBackward(boolean stepped) throws DatabaseException {
        if (scanning) {
            return stepped;
        } else if (stepped) {
            index -= 1L;
            key = currentKey();
        }
        return stepped;
    }

    protected boolean recordReset(boolean advanced) throws DatabaseException {
        if (scanning) {
            return advanced;
        } else {
            // Clearing both makes the next getSize rescan and the next seekTo count from the first
            // row.
            index= -1;
            key = -1;
            return advanced;
        }
    }

    private long currentKey() throws DatabaseException {
        // Uses super.isEnd so the limit does not turn a real row into 0.
        return super.isEnd() ? 0 : getRowId();
    }

    @Override
    public boolean isEnd() throws DatabaseException {
        long limit = position;
        if (limit > 0) {
            // With a limit of 3 the cursor ends once index reaches 3, even if more rows follow.
            return index >= limit || super.isEnd();
        } else {
            return super.isEnd();
        }
    }

}
