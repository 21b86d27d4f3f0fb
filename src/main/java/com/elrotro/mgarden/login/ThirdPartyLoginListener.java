/*
 * On release, resets the pressed tint, shows a toast on the menu's stage when the platform reports
 * that third-party login is unavailable, and hides the LoginMenu in both cases.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.anim.Toast2;
import com.elrotro.mgarden.utils.platform.AppPaths;

class ThirdPartyLoginListener extends ClickListener {
    final LoginMenu menu;

    ThirdPartyLoginListener(LoginMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 0.8f;
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 1.0f;
        // The platform comes from the AppPaths singleton and is asked about the running Gdx
        // application.
        if (!AppPaths.getInstance().getPlatform().isThirdPartyLoginAvailable(Gdx.app)) {
            Toast2.showMessage(this.menu.getStage(), "开发中...");
        }
        // Runs whether or not the toast was shown.
        this.menu.hide();
    }
}
