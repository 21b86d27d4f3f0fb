/*
 * Declares read-only access to a schema, a lock column and a name.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.schema.Column;
import org.talbetia.db.core.schema.Schema;

public interface Provider {
    Schema getSchema();
    Column getLock();
    String getName();
}
