/*
 * Bundles a libGDX position vector with an item kind, an index and an optional label for one item.
 */
package com.elrotro.mgarden.pinyin;

import com.badlogic.gdx.math.Vector2;

public class ItemInfo {
    public Vector2 position;
    public ItemKind kind;
    public String label;
    public int index;

    /**
     * Leaves label null; use the four-argument constructor when a label is needed.
     */
    public ItemInfo(Vector2 position, ItemKind kind, int index) {
        this.position = position;
        this.kind = kind;
        this.index = index;
    }

    public ItemInfo(Vector2 position, ItemKind kind, String label, int index) {
        this.position = position;
        this.kind = kind;
        this.label = label;
        this.index = index;
    }

    public enum ItemKind {
        exercises, course, table
    }
}
