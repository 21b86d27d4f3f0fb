/*
 * Click handler that asks the platform AppManager to hide the on-screen soft keyboard, passing the
 * running libGDX application, each time the actor is clicked.
 */
package com.elrotro.mgarden.ui.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.platform.Platform;

class HideKeyboardListener extends ClickListener {
    final LevelListFragment fragment;

    HideKeyboardListener(LevelListFragment fragment) {
        this.fragment = fragment;
    }

    public void clicked(InputEvent event, float x, float y) {
        Platform.get().getAppManager().hideSoftInputFromWindow(Gdx.app);
    }
}
