package com.elrotro.mgarden.utils.platform;

/** Told when the soft keyboard shows or hides (old form of {@link OnKeyboardChangeListener}). */
public interface KeyboardListener {
    void onKeyboardChanged(boolean show, float kHeight);
}
