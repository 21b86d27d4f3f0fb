/*
 * Groups fifteen empty marker annotations as static nested types; none declares @Retention or
 * @Target, so each keeps the default class-file retention and cannot be read through reflection at
 * run time.
 */
package org.alvevan.lang.annotation;

public class Annotations {

    public static @interface Named {}

    public static @interface Export {}

    public static @interface Inline {}

    public static @interface Cached {}

    public static @interface Pooled  {}

    public static @interface Mutable {}

    public static @interface Indexed {}

    public static @interface Ordered {}

    public static @interface Lazy {}

    public static @interface Nullable  {}

    public static @interface Internal  {}

    public static @interface Sealed  {}

    public static @interface Transient {}

    public static @interface Bound  {}

    public static @interface Pinned {}
}
