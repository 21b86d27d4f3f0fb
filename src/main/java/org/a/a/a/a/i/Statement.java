/*
 * Extends the cursor contract with parameterized execution: updates and queries take QueryParams
 * plus variadic arguments, and bindParams binds named values from a map.
 */
package org.a.a.a.a.i;

import java.util.Map;

import org.a.a.a.DatabaseException;
import org.a.a.a.b.QueryOptions;
import org.a.a.a.b.QueryParams;

public interface Statement extends Cursor2 {
    long executeUpdate(QueryParams params, Object ... args) throws DatabaseException;

    void bindParams(QueryParams params, Map<String, Object> values) throws DatabaseException;

    /**
     * Reports the id from the most recent insert.
     */
    long lastInsertId();

    void runQuery(QueryParams params, Object ... args) throws DatabaseException;

    void flush() throws DatabaseException;

    QueryOptions getOptions();
}
