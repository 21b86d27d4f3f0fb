/*
 * Declares an empty public class with no fields or methods.
 */
package com.xiaomi.gamecenter.appjoint.log;

public class LogPlaceholder {
}
