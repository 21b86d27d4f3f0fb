/*
 * Drives a scan from a cursor looked up by name in the session's cursor map, falling back to the
 * inherited ContextSession behaviour when no cursor is found. Each move runs a cursor operation
 * inside a transaction and, if it succeeds, calls skip with the cursor's position so the inherited
 * row position follows, then passes that result to the matching on… hook. The constructor sets the
 * name and cursor before fetching the first row, so a subclass's overriding seekLowerBound runs
 * before the subclass's own fields are set.
 */
package org.at.db.hi;

import org.storage.core.engine.api.Callback2;
import org.storage.core.engine.api.Database;
import org.storage.core.engine.api.Positionable;
import org.storage.core.engine.DatabaseException;

/**
 * Scanning a named cursor.
 */
public class NamedScan extends ContextSession implements Positionable {
	protected String name;
	protected Cursor2 cursor; // null when no named cursor is found

	public NamedScan(Session context, final Database db, String cursorName) throws DatabaseException {
		super(context, db);
		
		// A null name falls back to the session's default; if that is also null, no lookup happens
		// and cursor stays null.
		if (cursorName == null)
			cursorName = context.defaultCursorName();
		
		name = cursorName;

		if (cursorName != null)
			cursor = (Cursor2) context.cursors().get(name);
		
		// Fetch first row
		seekLowerBound();
	}

	@Override
	public boolean seekLowerBound() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (cursor == null) {
				return NamedScan.super.seekLowerBound();
			} else {
				// If cursor.first fails, false is returned and the inherited position is not
				// moved.
				return cursor.first()? onSeekLowerBound(skip(cursor.getPosition())): false;
			}
		}});
	}

	@Override
	public boolean stepBackward() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (cursor == null) {
				return NamedScan.super.stepBackward();
			} else {
				// Backward steps here move the cursor with next, and the inherited position is
				// then skipped to the cursor's new position.
				return cursor.next()? onStepBackward(skip(cursor.getPosition())): false;
			}
		}});
	}

	@Override
	public boolean isEnd() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (cursor == null) {
				return NamedScan.super.isEnd();
			} else {
				return cursor.isEof();
			}
		}});
	}

	@Override
	public boolean stepForward() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (cursor == null) {
				return NamedScan.super.stepForward();
			} else {
				// Forward steps here jump the cursor to its last entry.
				return cursor.last()? onStepForward(skip(cursor.getPosition())): false;
			}
		}});
	}

	@Override
	public boolean seekUpperBound() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (cursor == null) {
				return NamedScan.super.seekUpperBound();
			} else {
				return cursor.previous()? onSeekUpperBound(skip(cursor.getPosition())): false;
			}
		}});
	}
	
	@Override
	public void rewind() throws DatabaseException {
		// Syncs the inherited position to the cursor before the inherited rewind and again after
		// it, so the scan ends on the cursor's row.
		if (cursor != null)
			skip(cursor.getPosition());
		super.rewind();
		if (cursor != null)
			skip(cursor.getPosition());
	}
	
	@Override
	protected void setLocked(boolean lock) throws DatabaseException {
		// The cursor is locked in its own transaction before the lock state changes, and the
		// finally block unlocks it even when super.setLocked throws.
		if (cursor != null)
			database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
				cursor.lock();
				return null;
			}});
		try {
			super.setLocked(lock);
		} finally {
			if (cursor != null)
				database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
					cursor.unlock();
					return null;
				}});
		}
	}

} // NamedScan
