/*
 * Copies the phone input's current text into the code input through setPhone.
 */
package com.elrotro.mgarden.login;

class SyncPhoneRunnable implements Runnable {
    final PhoneLoginPage page;

    SyncPhoneRunnable(PhoneLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.codeInput.setPhone(page.phoneInput.nativeField.getText());
    }
}
