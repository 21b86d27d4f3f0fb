/*
 * Marker annotation without elements, kept only in class files by default.
 */
package org.alvevan.lang.annotation;

public @interface Marked {}
