/*
 * Annotation whose single element, label, has no default, so every use must supply it.
 */
package org.alvevan.lang.annotation;

public @interface Labeled {String label();}
