package com.elrotro.mgarden.login;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class A2Closure extends ClickListener {
    final PhoneLoginPage page;

    A2Closure(PhoneLoginPage page) {
        super();
        this.page = page;
    }

    @Override
    public void clicked(InputEvent inputEvent, float x, float y) {
        page.clearInputs();
    }
}
