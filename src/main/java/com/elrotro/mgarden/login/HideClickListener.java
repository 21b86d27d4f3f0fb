/*
 * Hides the given LoginMenu once scene2d's ClickListener reports a full click, with both press and
 * release over the actor.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class HideClickListener extends ClickListener {
    final LoginMenu menu;

    HideClickListener(LoginMenu menu) {
        this.menu = menu;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        this.menu.hide();
    }
}
