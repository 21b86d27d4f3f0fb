// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: a push tag.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
