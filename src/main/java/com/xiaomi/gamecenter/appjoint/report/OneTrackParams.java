/*
 * Groups three empty nested classes that declare no members.
 */
package com.xiaomi.gamecenter.appjoint.report;

public class OneTrackParams {
    public static class DataSdkParams {
    }

    public static class OneTrackAc {
    }

    public static class OneTrackEventType {
    }
}
