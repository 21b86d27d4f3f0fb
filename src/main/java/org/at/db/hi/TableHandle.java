/*
 * Adapts one named table of an embedded database to the Table2 interface. Metadata is read from
 * the storage's context session on each call. Scans are built inside session.withCallback, each
 * with a fresh TableContext. Writes and close run through withSession, which wraps a Work in
 * session.runAction and ends its context afterwards. Index queries check first that the index
 * exists, and range queries with reversed bounds get normalized bounds and a ForwardingReader.
 */
package org.at.db.hi;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.embedded.db.core.DatabaseException;
import org.embedded.db.core.ResultCode;
import org.embedded.db.core.api.Bounds;
import org.embedded.db.core.api.Bounds.Side;
import org.embedded.db.core.api.Callback2;
import org.embedded.db.core.api.ConnectionAction;
import org.embedded.db.core.api.Database;
import org.embedded.db.core.api.Positionable;
import org.embedded.db.core.api.Table2;
import org.embedded.db.core.internal.Helper;
import org.embedded.db.core.internal.Storage;
import org.embedded.db.core.schema.Column;
import org.embedded.db.core.schema.RowKey;
import org.embedded.db.core.schema.TableDef;

public class TableHandle implements Table2 {
	/**
	 * Runs every callback and action; it is also what getSession hands back.
	 */
	private final Database session;
	/**
	 * Backs both the metadata lookups and every TableContext built here.
	 */
	private Storage database;
	private String tableName;
	/**
	 * Passed unchanged into every TableContext this handle creates.
	 */
	private boolean strict;

	public TableHandle(Database session, Storage database, String tableName, boolean strict) throws DatabaseException {
        this.session = session;
        this.database = database;
        this.tableName = tableName;
        this.strict = strict;
        // The definition lookup doubles as an existence check, so no handle is built for an
        // unknown table; the definition is fetched again on each later call rather than cached.
        if (getDefinition() == null) {
			throw new DatabaseException(ResultCode.ERROR, "Table not found: " + tableName);
		}
	}

	@Override
	public Database getSession() {
		return session;
	}

	@Override
	public String getKeyColumn() throws DatabaseException {
		TableDef tableDef = getDefinition();
		// Rowid tables report no key column, which makes findColumn(null) return null for them.
		return tableDef.isRowId() ? null : tableDef.getKeyName();
	}

	@Override
	public TableDef getDefinition() throws DatabaseException {
		return database.contextSession().findTable(tableName);
	}

	@Override
	public Set<Column> getColumns() throws DatabaseException {
		return database.contextSession().findColumns(tableName);
	}

	@Override
	public Set<String> getColumnNames() throws DatabaseException {
		// A case-insensitive TreeSet merges names that differ only in case, so columns "Id" and
		// "ID" give one entry; null columns and a null column set are skipped.
		Set<String> result = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		Set<Column> columns = getColumns();
		if (columns != null) {
			for (Column column : columns) {
				if (column != null) {
					result.add(column.getName());
				}
			}
		}
		return Collections.unmodifiableSet(result);
	}

	@Override
	public Column findColumn(String columnName) throws DatabaseException {
		// A null name stands for the key column, resolved through getKeyColumn.
		if (columnName == null) {
			columnName = getKeyColumn();
			if (columnName == null) {
				return null;
			}
		}
		Set<Column> columns = getColumns();
		if (columns != null) {
			for (Column column : columns) {
				if (column != null) {
					// Names match ignoring case, and the first match in the set's iteration order
					// is returned.
					if (columnName.equalsIgnoreCase(column.getName())) {
						return column;
					}
				}
			}
		}
		return null;
	}

	@Override
	public Positionable openQuery() throws DatabaseException {
		// The field is copied into a final local so the anonymous callback can capture it.
		final String tableName = this.tableName;
		return (Positionable) session.withCallback(new Callback2() {
			@Override
			public Object apply(Database conn) throws DatabaseException {
				return new ContextSession(
                        new TableContext(database, tableName, strict),
                        conn);
			}
		});
	}

	@Override
	public Positionable queryWith(final String indexName, Object ... params) throws DatabaseException {
		// The argument array goes through Helper.copyArgs before the callback runs.
		final Object[] copied = Helper.copyArgs(params);
		final String tableName = this.tableName;
		return (Positionable) session.withCallback(new Callback2() {
			@Override
			public Object apply(Database conn) throws DatabaseException {
				TableContext context = new TableContext(database, tableName, strict);
				requireIndex(indexName, context);
                // The same array is passed as both the lower and the upper bound values.
                return new BoundedScan(context, conn, indexName, copied, copied);
			}
		});
	}

	private Object withSession(final Work work) throws DatabaseException {
		final String tableName = this.tableName;
		return session.runAction(new ConnectionAction() {
			@Override
			public Object apply(Database conn) throws DatabaseException {
				// Each action gets its own context, and the finally block ends it even when the
				// work throws.
				Session sess = new TableContext(database, tableName, strict);
				try {
					return work.execute(sess);
				}
				finally {
					sess.end();
				}
			}
		});
	}

	@Override
	public long insert(Object ... values) throws DatabaseException {
		// Delegates with a null row key; insertMap and updateById do the same.
		return insertWith(null, values);
	}

	@Override
	public long insertMap(Map<String, Object> valueMap) throws DatabaseException {
		return insertMapWith(null, valueMap);
	}

	@Override
	public long updateById(long id, Object ... values) throws DatabaseException {
        return updateWith(null, id, values);
	}

    @Override
	public long insertWith(final RowKey rowKey, final Object ... values) throws DatabaseException {
		// The Object from withSession is cast to Long and then unboxed to long, so a null result
		// would throw NullPointerException here.
		return (Long) withSession(new Work() {
			@Override
			public Object execute(Session session) throws DatabaseException {
                return session.insert(rowKey, values);
			}
		});
	}

	@Override
	public long insertMapWith(final RowKey rowKey, final Map<String, Object> valueMap) throws DatabaseException {
		return (Long) withSession(new Work() {
			@Override
			public Object execute(Session session) throws DatabaseException {
				return session.insertMap(rowKey, valueMap);
			}
		});
	}

	@Override
	public long updateWith(final RowKey rowKey, final long rowId, final Object ... values) throws DatabaseException {
		return (Long) withSession(new Work() {
			@Override
			public Object execute(Session session) throws DatabaseException {
				return session.update(rowKey, rowId, values);
			}
		});
	}

	@Override
	public Positionable openIndex(final String indexName) throws DatabaseException {
		final String tableName = this.tableName;
		return (Positionable) session.withCallback(new Callback2() {
			@Override
			public Object apply(Database conn) throws DatabaseException {
                TableContext context = new TableContext(database, tableName, strict);
				requireIndex(indexName, context);
				return new NamedScan(context, conn, indexName);
			}
		});
	}

	@Override
	public Positionable queryWithArrays(String indexName, Object[] beginning, Object[] ending) throws DatabaseException {
		// The two arrays are wrapped in a Bounds and handled by queryWithParams.
		return queryWithParams(indexName, new Bounds(beginning, ending));
	}

	@Override
	public Positionable queryWithParams(final String indexName, Bounds bounds) throws DatabaseException {
		// The bounds go through Helper.copyBounds before the callback runs.
		final Bounds copied = Helper.copyBounds(bounds);
		final String tableName = this.tableName;
		return (Positionable) session.withCallback(new Callback2() {
			@Override
			public Object apply(Database conn) throws DatabaseException {
                TableContext context = new TableContext(database, tableName, strict);
				requireIndex(indexName, context);
				// For a table with no index name to resolve, lower {10L} and upper {5L} count as
				// reversed, so the scan uses normalized bounds and is wrapped in a
				// ForwardingReader.
				if (isOutOfOrder(findIndex(indexName, context), copied)) {
					return new ForwardingReader(new BoundedScan(context, conn, indexName, copied.normalized()));
				}
				else {
                    return new BoundedScan(context, conn, indexName, copied);
				}
			}
		});
	}

	@Override
	public void close() throws DatabaseException {
		// Close clears the session inside a runAction; its null result is ignored.
		withSession(new Work() {
			@Override
			public Object execute(Session session) throws DatabaseException {
				session.clear();
				return null;
			}
		});
	}

	private interface Work {
		Object execute(Session session) throws DatabaseException;
	}

	// Compares the lower and upper bound keys: by the index when one is given, else as single Long keys.
	// The index's compareKeys(a, b) compares b with a, so it is negative
	// when the upper bound sorts before the lower one.
	private boolean isOutOfOrder(Cursor2 index, Bounds bounds) throws DatabaseException{
		// A missing side yields null values, which makes the method return false.
		Side lowerSide = bounds.lower();
        Object[] lowerValues = lowerSide != null ? bounds.lower().values() : null;
        Side upperSide = bounds.upper();
        Object[] upperValues = upperSide != null ? bounds.upper().values() : null;
		if (lowerValues != null && upperValues != null &&
                lowerValues.length > 0 && upperValues.length > 0) {
			// With a cursor, ordering is left to the index; without one, only single Long keys are
			// compared, and any other shape gives false.
			if (index != null) {
                return index.compareKeys(lowerValues, upperValues) < 0;
			}
			else if (lowerValues.length == 1 &&
					upperValues.length == 1 &&
					lowerValues[0] instanceof Long &&
					upperValues[0] instanceof Long) {
                // With lower 10L and upper 5L, compareTo is positive, so the bounds count as
                // reversed.
                return ((Long) lowerValues[0]).compareTo((Long)upperValues[0]) > 0;
			}
		}
		return false;
	}

	private Cursor2 findIndex(String indexName, TableContext context) {
		// A null name resolves to the primary index name; if that is also null, no cursor is
		// returned.
		if (indexName == null) {
			indexName = context.primaryIndexName();
		}
		return indexName != null ? context.indexCursor(indexName) : null;
	}

	private void requireIndex(String indexName, TableContext context) throws DatabaseException {
		if (!indexExists(indexName, context)) {
			throw new DatabaseException(ResultCode.MISUSE, String.format("Index not exists: %s", indexName));
		}
	}

	// A null index name refers to the table's primary index.
	private boolean indexExists(String indexName, TableContext context) {
		if (indexName != null) {
			return findIndex(indexName, context) != null;
		}
		else if (context.primaryIndex().isEmpty()) {
			return true;
		}
		else {
			// Otherwise a null name is valid only if a primary index name is present.
			return context.primaryIndexName() != null;
		}
	}
}
