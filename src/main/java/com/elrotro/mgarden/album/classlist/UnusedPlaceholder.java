/*
 * Declares an empty class, with no members, visible only within this package.
 */
package com.elrotro.mgarden.album.classlist;

class UnusedPlaceholder {
}
