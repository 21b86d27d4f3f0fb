/*
 * Runnable that copies the phone field's current text into the code field via setPhone.
 */
package com.elrotro.mgarden.login;

class SyncCodeRunnable implements Runnable {
	final PhoneVerifyPanel panel;
	SyncCodeRunnable(PhoneVerifyPanel phoneVerifyPanel) {
		this.panel = phoneVerifyPanel;
	}

	@Override
	public void run() {
		panel.codeField.setPhone(panel.phoneField.textField.getText());
	}
}
