package org.zenvatro.engine.core.sql.query;

import org.zenvatro.engine.core.DatabaseException;

/**
 * For use with {@link StatementRunner#queryEach(String, RowHandler)}.
 */
public interface RowHandler {
  /**
   * Handles the current row for the given cursor
   */
  void handleRow(ResultCursor cursor) throws DatabaseException;
}
