/*
 * Click handler that calls goBack on the owning LevelListFragment each time the listened actor is
 * clicked.
 */
package com.elrotro.mgarden.ui.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class BackListener extends ClickListener {
    final LevelListFragment fragment;

    BackListener(LevelListFragment fragment) {
        this.fragment = fragment;
    }

    public void clicked(InputEvent event, float x, float y) {
        fragment.goBack();
    }
}
