/*
 * Opens a Database from a file path and runs SQL through that one shared connection. prepare
 * rejects blank text and wraps the rest in a ResultCursor, while queryEach calls prepare inside a
 * ConnectionAction given to the connection's execute and passes each row to a RowHandler. Every
 * method uses the connection field, so close belongs last.
 */
package org.zenvatro.engine.core.sql.query;

import java.io.File;

import org.zenvatro.engine.core.DatabaseException;
import org.zenvatro.engine.core.ResultCode;
import org.zenvatro.engine.core.storage.ConnectionAction;
import org.zenvatro.engine.core.storage.Database;
import org.zenvatro.engine.core.meta.DatabaseInfo;

/**
 * Wrapper around the Database class that prepares and runs SQL statements.
 */
public class StatementRunner {
  private Database connection;

  protected StatementRunner(String path) throws DatabaseException {
    connection = Database.open(new File(path), false);
  }

  public static StatementRunner open(String path) throws DatabaseException {
    return new StatementRunner(path);
  }

  /**
   * Prepares one statement to execute.
   */
  public ResultCursor prepare(String sql) throws DatabaseException {
    // Null, empty or whitespace-only text such as "  " fails here with ResultCode.ERROR before any
    // cursor is created.
    if (sql == null || sql.trim().length() == 0)
      throw new DatabaseException(ResultCode.ERROR, "SQL statement is empty");

    return new ResultCursor(connection, sql);
  }

  public void queryEach(final String sql, final RowHandler handler)
      throws DatabaseException {
    connection.execute(new ConnectionAction() {
      @Override
      public Object run(Database database) throws DatabaseException {
        ResultCursor cursor = prepare(sql);
        try {
          // A null handler still steps through every row; the finally block closes the cursor even
          // when next or the handler throws.
          while (cursor.next()) {
            if (handler != null) {
              handler.handleRow(cursor);
            }
          }
        } finally {
          cursor.close();
        }
        return null;
      }
    });
  }

  public void close() throws DatabaseException {
    connection.close();
  }

  /**
   * Get db metadata. The name argument is not used.
   */
  public DatabaseInfo getMetadata(String databaseName) throws DatabaseException {
    return connection.getInfo();
  }
}
