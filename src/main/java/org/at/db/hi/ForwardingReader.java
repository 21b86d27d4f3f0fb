/*
 * Wraps another Positionable and hands data reads, writes, execution, sizing and limits straight
 * to it, while each of the four move calls goes to the delegate's opposite move. The reader keeps
 * its own end flag, taken from the result of the last mirrored move or refreshed after advance,
 * and isEnd reports that flag instead of asking the delegate. Building a wrapper performs a move
 * at once, so the delegate is repositioned as soon as one is constructed.
 */
package org.at.db.hi;

import java.io.InputStream;
import java.util.Map;

import org.at.db.core.DatabaseException;
import org.at.db.core.Row;
import org.at.db.core.model.RowKey;
import org.at.db.core.api.Positionable;

/**
 * Passes every call on to a delegate, with movement mirrored: each move
 * calls the opposite move on the delegate. Its copy() is the reverse view:
 * a reader over this one in the opposite order, sharing its cursor (no independent copy).
 */
public class ForwardingReader implements Positionable {

    /**
     * Set when a mirrored move reports no row, or after advance when the delegate is at its end;
     * while set, advance does nothing and only a move call can clear it.
     */
    private boolean done;
    private Positionable delegate;

    /**
     * The immediate moveNext calls the delegate's moveFirst, so done is valid from the start and
     * an empty delegate gives a reader already at its end.
     */
    public ForwardingReader(Positionable delegate) throws DatabaseException {
        this.delegate = delegate;
        moveNext();
    }

    @Override
    public void close() throws DatabaseException {
        delegate.close();
    }

    @Override
    public void advance() throws DatabaseException {
        if (!done) {
            delegate.advance();
            done = delegate.isEnd();
        }
    }

    @Override
    public boolean isEnd() throws DatabaseException {
        return done;
    }

    @Override
    public boolean moveNext() throws DatabaseException {
        // The assignment stores the negated move result and the outer negation returns the result
        // itself: if delegate.moveFirst() gives false, done becomes true and false is returned.
        return !(done = !delegate.moveFirst());
    }

    @Override
    public byte[] getBytes(int i) throws DatabaseException {
        return delegate.getBytes(i);
    }

    @Override
    public byte[] getBytes(String s) throws DatabaseException {
        return delegate.getBytes(s);
    }

    @Override
    public InputStream getStream(int i) throws DatabaseException {
        return delegate.getStream(i);
    }

    @Override
    public InputStream getStream(String s) throws DatabaseException {
        return delegate.getStream(s);
    }

    @Override
    public boolean isNull(int i) throws DatabaseException {
        return delegate.isNull(i);
    }

    @Override
    public boolean hasColumn(String name) throws DatabaseException {
        return delegate.hasColumn(name);
    }

    @Override
    public Row getRow(int i) throws DatabaseException {
        return delegate.getRow(i);
    }

    @Override
    public Row getRow(String s) throws DatabaseException {
        return delegate.getRow(s);
    }

    @Override
    public int getColumnCount() throws DatabaseException {
        return delegate.getColumnCount();
    }

    @Override
    public double getDouble(int i) throws DatabaseException {
        return delegate.getDouble(i);
    }

    @Override
    public double getDouble(String s) throws DatabaseException {
        return delegate.getDouble(s);
    }

    @Override
    public long getLong(int i) throws DatabaseException {
        return delegate.getLong(i);
    }

    @Override
    public long getLong(String s) throws DatabaseException {
        return delegate.getLong(s);
    }

    @Override
    public long getRowId() throws DatabaseException {
        return delegate.getRowId();
    }

    @Override
    public String getString(int i) throws DatabaseException {
        return delegate.getString(i);
    }

    @Override
    public String getString(String s) throws DatabaseException {
        return delegate.getString(s);
    }

    @Override
    public Object getObject(int i) throws DatabaseException {
        return delegate.getObject(i);
    }

    @Override
    public Object getObject(String s) throws DatabaseException {
        return delegate.getObject(s);
    }

    @Override
    public boolean seek(long key) throws DatabaseException {
        // Seek calls pass straight through and leave done alone, so isEnd still reports the last
        // move or advance.
        return delegate.seek(key);
    }

    @Override
    public boolean isNullAt(int i) throws DatabaseException {
        return delegate.isNullAt(i);
    }

    @Override
    public boolean isNull(String s) throws DatabaseException {
        return delegate.isNull(s);
    }

    @Override
    public boolean moveFirst() throws DatabaseException {
        // Same pattern with the pair swapped; moveBackward and moveForward below swap in the same
        // way.
        return !(done = !delegate.moveNext());
    }

    @Override
    public boolean moveBackward() throws DatabaseException {
        return !(done = !delegate.moveForward());
    }

    @Override
    public boolean moveForward() throws DatabaseException {
        return !(done = !delegate.moveBackward());
    }

    @Override
    public void insert(Object... values) throws DatabaseException {
        delegate.insert(values);
    }

    @Override
    public void update(RowKey key, Object... values) throws DatabaseException {
        delegate.update(key, values);
    }

    @Override
    public void insert(Map<String, Object> values) throws DatabaseException {
        delegate.insert(values);
    }

    @Override
    public void update(RowKey key, Map<String, Object> values) throws DatabaseException {
        delegate.update(key, values);
    }

    @Override
    public long execute(long limit, Object... args) throws DatabaseException {
        return delegate.execute(limit, args);
    }

    @Override
    public long execute(RowKey key, long limit, Object... args) throws DatabaseException {
        return delegate.execute(key, limit, args);
    }

    @Override
    public Positionable copy() throws DatabaseException {
        // The new reader wraps this one, so its moves are mirrored a second time, and its
        // constructor calls this reader's moveFirst, moving the shared cursor and resetting done
        // here too.
        return new ForwardingReader(this);
    }

    @Override
    public long getSize() throws DatabaseException {
        // Size, position and limit are not mirrored; they report whatever the delegate holds.
        return delegate.getSize();
    }

    @Override
    public long getPosition() throws DatabaseException {
        return delegate.getPosition();
    }

    @Override
    public boolean seekTo(long index) throws DatabaseException {
        return delegate.seekTo(index);
    }

    @Override
    public long getLimit() {
        return delegate.getLimit();
    }

    @Override
    public void setLimit(long limit) throws DatabaseException {
        delegate.setLimit(limit);
    }

    @Override
    public Object[] getValues() throws DatabaseException {
        return delegate.getValues();
    }

}
