/*
 * Declares a callback that reports whether the keyboard is shown and its height.
 */
package com.elrotro.mgarden.utils.platform;

public interface OnKeyboardChangeListener {
	void onKeyBoardChanged(boolean isShow,float keyboardHeight);
}
