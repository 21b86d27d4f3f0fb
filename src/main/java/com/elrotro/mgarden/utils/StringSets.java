package com.elrotro.mgarden.utils;

import java.util.HashSet;

/**
 * Provides one set of strings shared by the whole process; the private constructor blocks
 * instances.
 */
public class StringSets {
    private StringSets() {
    }

    public static final HashSet<String> values = new HashSet<String>();
}
