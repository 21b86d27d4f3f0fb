/*
 * Press-and-release handler that dims the actor's red channel during a press. On release, it
 * switches the fragment's LoginScreen to the registerView page.
 */
package com.elrotro.mgarden.ui.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.login.LoginScreen;

class RegisterListener extends ClickListener {
    final LevelListFragment fragment;

    RegisterListener(LevelListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Claiming the touch by returning true is what routes the later touchUp to this listener; red
     * drops to 0.8.
     */
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 0.8F;
        return true;
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 1.0F;
        // Skipped when the fragment is not on a LoginScreen. Otherwise touch is disabled on the
        // fragment before showPage, so it ignores input during the page change.
        if (fragment.getStage() != null && fragment.getStage() instanceof LoginScreen) {
            fragment.setTouchable(Touchable.disabled);
            ((LoginScreen)fragment.getStage()).showPage(fragment, ((LoginScreen)fragment.getStage()).registerView);
        }

    }
}
