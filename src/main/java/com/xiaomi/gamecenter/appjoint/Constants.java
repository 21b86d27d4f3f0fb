/*
 * Groups nested classes as namespaces: OneTrack with OT_Milink and Legacy, none of which declares
 * members.
 */
package com.xiaomi.gamecenter.appjoint;

public final class Constants {

    public static final class OneTrack {

        public static final class OT_Milink {
        }

        public static final class Legacy {
        }
    }
}
