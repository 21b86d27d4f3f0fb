/*
 * A contract that pairs a key source with a function that turns bytes plus a key into a string.
 */
package com.xiaomi.gamecenter.appjoint.protocol.encipher;

public interface Encipher {
    String getKey();

    String encrypt(byte[] data, String key);
}
