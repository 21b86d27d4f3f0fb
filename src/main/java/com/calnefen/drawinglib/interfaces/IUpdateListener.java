package com.calnefen.drawinglib.interfaces;

/**
 * Firmware update (DFU) listener; no update callback is dispatched by this library build
 */
public interface IUpdateListener {
}
