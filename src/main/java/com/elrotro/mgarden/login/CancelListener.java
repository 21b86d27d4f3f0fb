/*
 * Gives a cancel control press feedback: touching it lowers the actor's red channel to tint it,
 * and releasing restores full red and sends the panel back.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class CancelListener extends ClickListener {
	final PhoneVerifyPanel panel;

	CancelListener(PhoneVerifyPanel phoneVerifyPanel) {
		this.panel = phoneVerifyPanel;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		Actor listenerActor = event.getListenerActor();
		listenerActor.getColor().r = 0.8f;
		// Returning true claims the touch, so this listener receives the matching touchUp.
		return true;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button) {
		Actor listenerActor = event.getListenerActor();
		listenerActor.getColor().r = 1.0f;
		panel.goBack();
	}
}
