/*
 * Tints the pressed actor (red 1.0 to 0.8) and, on release, stops input to the LoginMenu and has
 * its LoginStage switch from the menu to registerPanel.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class RegisterClickListener extends ClickListener {
    final LoginMenu menu;

    RegisterClickListener(LoginMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 0.8f;
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Neither override calls super, so this runs on any release that follows a press, even one
        // off the button.
        event.getListenerActor().getColor().r = 1.0f;
        if (this.menu.getStage() != null && (this.menu.getStage() instanceof LoginStage)) {
            // Runs only on a LoginStage, and stops further taps while the switch runs.
            this.menu.setTouchable(Touchable.disabled);
            ((LoginStage) this.menu.getStage()).switchPanel(this.menu, ((LoginStage) this.menu.getStage()).registerPanel);
        }
    }
}
