package com.calnefen.drawinglib.interfaces;

/**
 * Events pushed by the device: low power, buttons, flash formatted
 */
public interface IPushEventListener {
    void onLowPowerEvent(int batteryPercent);

    void onButtonAClick();

    void onButtonBClick();

    void onFormatFlashDone();
}
