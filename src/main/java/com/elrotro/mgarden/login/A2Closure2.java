package com.elrotro.mgarden.login;

class A2Closure2 implements Runnable {
    final PhoneLoginPage page;

    A2Closure2(PhoneLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.codeInput.setPhone(page.phoneInput.nativeField.getText());
    }
}
