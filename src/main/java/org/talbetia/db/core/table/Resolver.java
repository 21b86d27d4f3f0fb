/*
 * Declares one lookup that turns a ResolveKey into an Object or throws DatabaseException.
 */
package org.talbetia.db.core.table;

import org.talbetia.db.core.DatabaseException;

public interface Resolver {
    Object resolve(ResolveKey key) throws DatabaseException;
}
