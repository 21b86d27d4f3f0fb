/*
 * Declares a callback for each drawing point, with coordinates and timestamp.
 */
package com.elrotro.mgarden.utils.platform;

public interface IDrawingDataListener {
	void onDrawingDataChange(int pointNum, int x, int y, long timestamp);
}
