/*
 * Holds a position as a libGDX Vector2, a kind (exercises, course or table) and an optional name.
 */
package com.elrotro.mgarden.pinyin;

import com.badlogic.gdx.math.Vector2;

public class BookItem {
    enum ItemType{
        exercises,course,table
    }
    Vector2 position;
    ItemType type;
    String name;
    /**
     * Leaves name null; the Vector2 is stored by reference, so changing it later moves this item.
     */
    public  BookItem(Vector2 position,ItemType type){
        this.position=position;
        this.type=type;
    }
    public  BookItem(Vector2 position,ItemType type,String name){
        this.position=position;
        this.type=type;
        this.name=name;
    }
}
