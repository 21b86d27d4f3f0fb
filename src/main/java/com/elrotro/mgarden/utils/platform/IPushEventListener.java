/*
 * Declares callbacks for pushed device events: two buttons, flash format completion, and low
 * battery.
 */
package com.elrotro.mgarden.utils.platform;

/**
 * push event
 */
public interface IPushEventListener {
	void onButtonAClick();
	void onButtonBClick();
	void onFormatFlashDone();
	void onLowPowerEvent(int battery);
}
