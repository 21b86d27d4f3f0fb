/*
 * A scene2d click listener that empties the phone login page's inputs by calling
 * page.clearInputs() on each completed click.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ClearInputsClickListener extends ClickListener {
    final PhoneLoginPage page;

    ClearInputsClickListener(PhoneLoginPage page) {
        super();
        this.page = page;
    }

    @Override
    public void clicked(InputEvent inputEvent, float x, float y) {
        page.clearInputs();
    }
}
