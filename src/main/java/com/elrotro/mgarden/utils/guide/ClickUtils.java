/*
 * Simulates a click on an actor by calling clicked directly on each ClickListener attached to it,
 * with an event at local point (0, 0), so no touch input or stage is involved.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ClickUtils {

    public static void fireClicks(Actor button) {
        if(button == null) return;
        for(EventListener listener : button.getListeners()) {
            if(listener == null) continue;
            if(listener instanceof ClickListener) {
                InputEvent inputEvent = new InputEvent();
                // Handlers that read the event's listener actor see the button; no stage or target
                // is set on this event.
                inputEvent.setListenerActor(button);
                ((ClickListener) listener).clicked(inputEvent, 0, 0);
            }
        }
    }
}
