/*
 * An empty BaseStage that also implements java.util.Observer: update ignores every notification
 * and buildUi adds nothing.
 */
package com.elrotro.mgarden.ui.widget;

import com.elrotro.mgarden.utils.anim.BaseStage;
import java.util.Observable;
import java.util.Observer;

public class ObserverStage extends BaseStage implements Observer {
    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void buildUi() {

    }
}
