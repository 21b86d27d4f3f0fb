package com.calnefen.drawinglib.interfaces;

/**
 * Realtime stroke data: x, y, pressure and the device time of each point
 */
public interface IDrawingDataListener {
    void onDrawingDataChange(int x, int y, int pressure, long timeMillis);
}
