/*
 * Empty marker annotation; default retention hides it from runtime reflection.
 */
package org.alvevan.lang.annotation;

public @interface Tagged {
}
