/*
 * Press-and-release handler that tints the listened actor while it is pressed, then closes the
 * owning fragment's dialog on release.
 */
package com.elrotro.mgarden.ui.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class CloseListener extends ClickListener {
    final LevelListFragment fragment;

    CloseListener(LevelListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true claims the touch, so this listener receives the matching touchUp; red drops
     * to 0.8 as press feedback.
     */
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 0.8F;
        return true;
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 1.0F;
        fragment.closeDialog();
    }
}
