/*
 * Press-and-release handler that tints the actor while it is pressed. On release, it starts a
 * WeChat OAuth request through the platform AppManager and then closes the fragment's dialog.
 */
package com.elrotro.mgarden.ui.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.platform.Platform;

class WechatLoginListener extends ClickListener {
    final LevelListFragment fragment;

    WechatLoginListener(LevelListFragment fragment) {
        this.fragment = fragment;
    }

    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 0.8F;
        return true;
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 1.0F;
        // When sendWXOAuthRequest returns false, a toast with a fixed message is shown on the
        // fragment's stage. The dialog is closed in both cases.
        if (!Platform.get().getAppManager().sendWXOAuthRequest(Gdx.app)) {
            Toast2.show(fragment.getStage(), "开发中...");
        }

        fragment.closeDialog();
    }
}
