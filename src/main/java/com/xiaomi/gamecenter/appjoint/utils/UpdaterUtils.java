/*
 * Declares a single private static tag string, initialized to empty.
 */
package com.xiaomi.gamecenter.appjoint.utils;

public class UpdaterUtils {
	private static String updaterTag = "";

}
