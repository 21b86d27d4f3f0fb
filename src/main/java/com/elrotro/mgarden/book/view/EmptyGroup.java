/*
 * A scene2d Group with no behaviour of its own beyond the base class.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.scenes.scene2d.Group;

public class EmptyGroup extends Group {

    public EmptyGroup() {
    }

}
