package com.elrotro.mgarden.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * A plain horizontal scroll pane (no skin: no scroll bars drawn) over a row of actors, such as
 * the reading buttons of the content shelves.
 */
public class ScrollPanel extends ScrollPane {

    public ScrollPanel(Actor content) {
        super(content);
        setScrollingDisabled(false, true);
        setOverscroll(true, false);
        setFlickScroll(true);
    }
}
