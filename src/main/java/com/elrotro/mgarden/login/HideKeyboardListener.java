/*
 * Click handler that hides the on-screen soft keyboard through the platform's app manager.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.platform.Platform;

class HideKeyboardListener extends ClickListener {
	final PhoneVerifyPanel panel;

	HideKeyboardListener(PhoneVerifyPanel phoneVerifyPanel) {
		this.panel = phoneVerifyPanel;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// Only clicked is overridden, so ClickListener's own press tracking decides when this
		// runs.
		Platform.get().getAppManager().hideSoftInputFromWindow(Gdx.app);
	}
}
