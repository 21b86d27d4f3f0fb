/*
 * Validates the phone number and verification code when the button is released, showing a toast
 * for the first check that fails. When both pass, it hands them to the login stage's settings
 * panel and switches to that panel. Pressing tints the actor's red channel and release restores
 * it.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.PhoneUtils;
import com.elrotro.mgarden.utils.anim.Toast2;

class NextStepListener extends ClickListener {
    final PhoneLoginPage page;

    NextStepListener(PhoneLoginPage page) {
        super();
        this.page = page;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 0.8f;
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 1f;
        // The phone is read from the phone input's native field, and the code from the code
        // input's phoneField.
        String phoneText = page.phoneInput.nativeField.getText();
        String codeText = page.codeInput.phoneField.getText();
        // The checks stop at the first failure, so at most one toast appears per release.
        if (phoneText == null || phoneText.length() == 0) {
            Toast2.showMessage(page.getStage(), "手机号不为空");
            // 不能为空
        } else if (!PhoneUtils.isValidPhone(phoneText)) {
            // 格式不合法
            Toast2.showMessage(page.getStage(), "手机号格式错误");
        } else if (codeText == null || codeText.length() == 0) {
            // 为空
            Toast2.showMessage(page.getStage(), "验证码不为空");
        } else if (codeText.length() < 4) {
            // Only the length is checked, so "123" fails while "1234" or "12ab" passes.
            Toast2.showMessage(page.getStage(), "验证码格式错误");
        } else {
            // Without a stage, or with a stage that is not a LoginStage, valid input does nothing.
            // Credentials are set before switching so the settings panel holds them when shown.
            if (page.getStage() != null) {
                if (page.getStage() instanceof LoginStage) {
                    ((LoginStage) page.getStage()).settingsPanel.setCredentials(phoneText, codeText);
                    ((LoginStage) page.getStage()).switchPanel(page, ((LoginStage) page.getStage()).settingsPanel);
                }
            }
        }
    }
}
