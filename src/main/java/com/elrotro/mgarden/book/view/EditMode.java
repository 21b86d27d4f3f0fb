/*
 * Declares two modes, NORMAL and EDIT, that a value of this type can take.
 */
package com.elrotro.mgarden.book.view;

public enum EditMode {NORMAL, EDIT}
