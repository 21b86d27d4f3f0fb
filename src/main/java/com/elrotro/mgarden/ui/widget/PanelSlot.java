/*
 * Fixed table of slots, each holding a start and an end position as package-visible vectors. VIDEO
 * has neither, so any code reading its positions gets null.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.math.Vector2;

public enum PanelSlot {
    SONG(new Vector2(259, 50), new Vector2(259, 135)),
    PY(new Vector2(600, 120), new Vector2(429, 120)),
    STORY(new Vector2(576, 125), new Vector2(325, 110)),
    RZ(new Vector2(576, 125), new Vector2(259, 125)),
    MA(new Vector2(656, 125), new Vector2(259, 124)),
    EN(new Vector2(656, 125), new Vector2(259, 125)),
    LO(new Vector2(546, 125), new Vector2(259, 125)),
    VIDEO(null, null);

    /**
     * Each constant holds one Vector2 instance, so changing it in place affects every user of that
     * slot.
     */
    Vector2 startPosition;
    Vector2 endPosition;

    PanelSlot(Vector2 startPosition, Vector2 endPosition) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
}
