// Stand-in for the Xiaomi game-center data SDK (com.xiaomi.gamecenter.gamesdk.datasdk), which no registry serves.
package com.xiaomi.gamecenter.gamesdk.datasdk.bean;

public class ItemBean {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
