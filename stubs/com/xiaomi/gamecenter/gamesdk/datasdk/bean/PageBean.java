// Stand-in for the Xiaomi game-center data SDK (com.xiaomi.gamecenter.gamesdk.datasdk), which no registry serves.
package com.xiaomi.gamecenter.gamesdk.datasdk.bean;

public class PageBean {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "{name=" + name + ", id=" + id + "}";
    }
}
