/*
 * Declares an empty public class that has only a no-argument constructor.
 */
package com.xiaomi.gamecenter.appjoint.report;

public class SDefine {
    public SDefine() {
    }
}
