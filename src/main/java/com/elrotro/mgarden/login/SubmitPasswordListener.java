/*
 * Checks the phone number and verification code when the submit control is released, and shows a
 * toast for the first check that fails. When both pass and the stage is the login screen, it gives
 * the credentials to the login panel and switches to that panel.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.CheckUtils;
import com.elrotro.mgarden.utils.guide.Toast2;

class SubmitPasswordListener extends ClickListener {
	final PhoneVerifyPanel panel;

	SubmitPasswordListener(PhoneVerifyPanel phoneVerifyPanel) {
		this.panel = phoneVerifyPanel;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		Actor listenerActor = event.getListenerActor();
		listenerActor.getColor().r = 0.8f;
		return true;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button) {
		Actor listenerActor = event.getListenerActor();
		listenerActor.getColor().r = 1.0f;
		// 点击提交后的动作
		String phone = panel.phoneField.textField.getText();
		String code = panel.codeField.phoneField.getText();
		// The checks run in order and stop at the first failure, so each tap shows at most one
		// toast.
		if (phone == null || phone.length() == 0) {
			Toast2.show(panel.getStage(), "手机号不为空");
		} else if (!CheckUtils.isPhoneNumber(phone)) {
			Toast2.show(panel.getStage(), "手机号格式错误");
		} else if (code == null || code.length() == 0) {
			Toast2.show(panel.getStage(), "验证码不为空");
		} else if (code.length() < 4) {
			Toast2.show(panel.getStage(), "验证码格式错误");
		} else {
			if(panel.getStage() != null && panel.getStage() instanceof LoginScreen){
				((LoginScreen)panel.getStage()).loginPanel.setCredentials(phone,code);
				((LoginScreen) panel.getStage()).switchPanel(panel,
						((LoginScreen) panel.getStage()).loginPanel);
			}
		}

	}
}
