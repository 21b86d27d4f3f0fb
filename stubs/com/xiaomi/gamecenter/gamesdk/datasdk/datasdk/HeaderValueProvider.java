// Stand-in for the Xiaomi game-center data SDK (com.xiaomi.gamecenter.gamesdk.datasdk), which no registry serves.
package com.xiaomi.gamecenter.gamesdk.datasdk.datasdk;

public interface HeaderValueProvider {
    String getValue(String property);
}
