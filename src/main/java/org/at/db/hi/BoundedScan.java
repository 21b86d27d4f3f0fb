/*
 * Restricts a scan to a key range whose ends may each be inclusive or exclusive, using a named
 * cursor when one exists and plain row positions otherwise. With a cursor, ends are found through
 * cursor.locate and cursor.locateLast, and isWithinBounds compares the cursor's key against them.
 * Without one, the first element of each key, when it is a Long, becomes a row limit, and 0 means
 * that end is open. Each move runs in database.runTransaction and then calls skip so the inherited
 * position follows the cursor, and isEnd also reports true once the position leaves the range.
 */
package org.at.db.hi;

import org.storage.core.engine.api.Bounds;
import org.storage.core.engine.api.Callback2;
import org.storage.core.engine.api.Database;
import org.storage.core.engine.api.env.Action2;
import org.storage.core.engine.api.env.Environment2;
import org.storage.core.engine.DatabaseException;
import org.storage.core.engine.impl.Helper;

/**
 * Scanning an index or named cursor bounded by a range of keys; each end may be inclusive or exclusive.
 */
public class BoundedScan extends NamedScan {
	/**
	 * Key arrays for the two ends, each built by Helper.toKeyArray; the cursor branches test them
	 * for null to decide whether an end applies.
	 */
	private Object[] lowerKey, upperKey;
	/**
	 * When an end is absent, it is marked inclusive.
	 */
	private boolean lowerInclusive, upperInclusive;
	// row positions, used when there is no cursor
	private long lowerLimit, upperLimit;
	
	/**
	 * Wraps the two key arrays in a Bounds and delegates to the Bounds constructor.
	 */
	public BoundedScan(Session context, Database db, String cursorName, Object[] a, Object[] b) throws DatabaseException {
		this(context, db, cursorName, new Bounds(a, b));
	}
	
	public BoundedScan(Session context, Database db, String cursorName, Bounds bounds) throws DatabaseException {
		super(context, db, cursorName);
		
		lowerKey = Helper.toKeyArray(bounds.getLower() != null? bounds.getLower().getKey(): null);
		lowerInclusive = bounds.getLower() != null? bounds.getLower().isInclusive(): true;
		upperKey = Helper.toKeyArray(bounds.getUpper() != null? bounds.getUpper().getKey(): null);
		upperInclusive = bounds.getUpper() != null? bounds.getUpper().isInclusive(): true;

		// Row limits are derived only in row mode, when the NamedScan constructor found no cursor.
		if (cursor == null) {
			lowerLimit = toLong(lowerKey);
			upperLimit = toLong(upperKey);
			// Exclusive ends narrow the row range by one: lower key 5 exclusive gives a first row
			// of 6, and upper key 10 exclusive gives a last row of 9; a limit of 0 stays 0 so it
			// still means open.
			if (!lowerInclusive && lowerLimit > 0)
				lowerLimit++;
			if (!upperInclusive && upperLimit > 0)
				upperLimit--;
		}

		// The super constructor already called this override while the bounds were still unset, so
		// it took the unbounded path; this second call applies the bounds.
		seekLowerBound();
	}

	@Override
	public boolean skip(final long n) throws DatabaseException {
		// The result of the inherited skip is ignored; the returned value says whether the new
		// position is still inside the bounds.
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			BoundedScan.super.skip(n);
			return !isEnd();
		}});
	}
	
	@Override
	public boolean seekLowerBound() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (lowerKey == null) {
				return BoundedScan.super.seekLowerBound();
			} else {
				if (cursor == null) {
					if (lowerLimit == 0) {
						return BoundedScan.super.seekLowerBound();
					} else {
						// Jumps straight to row lowerLimit, then runs the seek hook with the
						// result.
						return onSeekLowerBound(skip(lowerLimit));
					}
				} else {	
					// A position of 0 from the cursor is treated as no match.
					long pos = cursor.locate(false, lowerKey);
					// For an exclusive lower end, advances past every entry whose key equals
					// lowerKey; running off the end sets pos to 0 so the seek fails.
					if (!lowerInclusive && pos != 0) {
						while (cursor.compare(lowerKey) == 0) {
							if (!cursor.next()) {
								pos = 0;
								break;
							}
							pos = cursor.getPosition();
						}
					}
					return pos != 0? onSeekLowerBound(skip(pos)): false;
				}
				
			}
		}});
	}

	@Override
	public boolean stepBackward() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (upperKey == null) {
				return BoundedScan.super.stepBackward();
			} else {
				if (cursor == null) {
					BoundedScan.super.stepBackward();
					return !isEnd();
				} else {
					// Succeeds only if the cursor moved and the result is still inside the bounds;
					// only then does the inherited position follow it.
					if (cursor.next() && !isEnd()) {
						return onStepBackward(skip(cursor.getPosition()));
					} else
						return false;
				}
				
			}
		}});
	}

	@Override
	public boolean seekUpperBound() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (lowerKey == null) {
				return BoundedScan.super.seekUpperBound();
			} else {
				if (cursor == null) {
					BoundedScan.super.seekUpperBound();
					return !isEnd();
				} else {	
					if (cursor.previous() && !isEnd()) {
						return onSeekUpperBound(skip(cursor.getPosition()));
					} else
						return false;
				}
				
			}
		}});
	}
	
	@Override
	public boolean isEnd() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			// Past the inherited end, or outside the range, both count as the end.
			return BoundedScan.super.isEnd() || !isWithinBounds();
		}});
	}
	
	private boolean isWithinBounds() throws DatabaseException {
		if (cursor == null) {
			if (source().isEof())
				return false;
			long pos = position();
			// With lowerLimit 6 and upperLimit 9, rows 5 and 10 are out; a limit of 0 skips its
			// check.
			if (lowerLimit != 0 && lowerLimit > pos)
				return false;
			if (upperLimit != 0 && upperLimit < pos)
				return false;
		} else {
			if (lowerKey != null) {
				int compare = cursor.compare(lowerKey);
				if (compare < 0)
					return false;
				// An exclusive end also rejects an exactly equal key.
				if (!lowerInclusive && compare == 0)
					return false;
			}
			if (upperKey != null) {
				int compare = cursor.compare(upperKey);
				if (compare > 0)
					return false;
				if (!upperInclusive && compare == 0)
					return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean stepForward() throws DatabaseException {
		return (Boolean) database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (upperKey == null) {
				return BoundedScan.super.stepForward();
			} else {
				if (cursor == null) {
					if (upperLimit == 0) {
						return BoundedScan.super.stepForward();
					} else {
						// Jumps to row upperLimit, the last row allowed.
						return onStepForward(skip(upperLimit));
					}
				} else {	
					// For an exclusive upper end, the loop below steps back over entries equal to
					// upperKey; reaching the start sets pos to 0.
					long pos = cursor.locateLast(upperKey);
					if (pos != 0 && !upperInclusive) {
						while (cursor.compare(upperKey) == 0) {
							if (!cursor.previous()) {
								pos = 0;
								break;
							}
							pos = cursor.getPosition();
						}
					}
					return pos != 0? onStepForward(skip(pos)): false;
				}
				
			}
		}});
	}

	private long toLong(Object[] a) {
		// Only a Long in the first slot yields a limit: {7L} gives 7, while {"a"}, an empty array
		// or null give 0, which leaves that end open.
		return a == null || a.length <= 0 ||!(a[0] instanceof Long)? 0: (Long)a[0];
	}
	
	@Override
	public void rewind() throws DatabaseException {
		// The inherited rewind runs under the database lock; the bounds check then runs in its own
		// transaction.
		database.runLocked(new Action2() { public Object run(Environment2 env) throws DatabaseException {
			BoundedScan.super.rewind();
			return null;
		}});
		database.runTransaction(new Callback2() { public Object run(Database db) throws DatabaseException {
			if (!isWithinBounds())
				stepBackward(); // move into range
			return false;
		}});
	}
	
	@Override
	public long position() throws DatabaseException {
		return (Long)database.runLocked(new Action2() { public Object run(Environment2 env) throws DatabaseException {
			// The cursor's position is used while it is valid; at end of file or with no cursor,
			// the inherited position applies.
			return cursor != null && !cursor.isEof()? cursor.getPosition(): BoundedScan.super.position();
		}});
	}
	
} // BoundedScan
