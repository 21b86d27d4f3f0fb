/*
 * Calls enter on the given LoginMenu once scene2d's ClickListener reports a full click on the
 * actor.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class EnterClickListener extends ClickListener {
    final LoginMenu menu;

    EnterClickListener(LoginMenu menu) {
        this.menu = menu;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        this.menu.enter();
    }
}
