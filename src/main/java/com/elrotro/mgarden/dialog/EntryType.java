/*
 * Gives each entry kind a fixed position and size pair, kept as Vector2 values in package-visible
 * fields.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.math.Vector2;

public enum EntryType {
    SONG(new Vector2(259, 50), new Vector2(259, 135)),
    PY(new Vector2(656, 125), new Vector2(331, 160)),
    FZ(new Vector2(656, 125), new Vector2(331, 160)),
    STORY(new Vector2(576, 125), new Vector2(325, 120)),
    PB(new Vector2(632, 130), new Vector2(80, 132)),
    PH(new Vector2(650, 130), new Vector2(130, 132)),
    RZ(new Vector2(680, 135), new Vector2(395, 150)),
    XZ(new Vector2(680, 135), new Vector2(312, 150)),

    MA(new Vector2(656, 125), new Vector2(217, 140)),
    EN(new Vector2(656, 125), new Vector2(320, 135)),
    LO(new Vector2(680, 125), new Vector2(248, 130)),
    FREE(new Vector2(680, 125), new Vector2(248, 130)),
    /**
     * These four pass null for both vectors, so any reader of position or size must handle null.
     */
    VIDEO(null, null),
    MORECLASS(null, null),
    OTHERAPP(null, null),
    FAMILY_EDUCATION(null, null);

    Vector2 position;
    Vector2 size;

    EntryType(Vector2 position, Vector2 size) {
        this.position = position;
        this.size = size;
    }
}
