package org.zenvatro.engine.core.sql.query;

import org.antlr.runtime.RecognitionException;

/**
 * Unchecked exception carrying a parser recognition error.
 */
public class QueryException extends RuntimeException {
  private static final long serialVersionUID = 5121838117961646713L;
  public QueryException(String message, RecognitionException cause) {
    super(message, cause);
  }
}
