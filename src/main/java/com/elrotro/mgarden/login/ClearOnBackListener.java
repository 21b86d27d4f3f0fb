/*
 * Gives press feedback by dimming the touched actor's red channel while held and restoring it on
 * release, then clears the login page's inputs.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ClearOnBackListener extends ClickListener {
    final PhoneLoginPage page;

    ClearOnBackListener(PhoneLoginPage page) {
        super();
        this.page = page;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Returning true claims the touch so this listener receives the matching touchUp; the 0.8
        // red value is the pressed tint.
        event.getListenerActor().getColor().r = 0.8f;
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 1.0f;
        // Clearing runs on every release of a claimed touch, with no check of where the pointer
        // was released.
        page.clearInputs();
    }
}
