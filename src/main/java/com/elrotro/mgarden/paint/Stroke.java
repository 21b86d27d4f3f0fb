/*
 * Holds one drawn line: an int color, an int width and an ordered, initially empty list of Point2
 * coordinates.
 */
package com.elrotro.mgarden.paint;

import java.util.ArrayList;

public class Stroke {
    private int color;
    private int width;
    private ArrayList<Point2> points = new ArrayList<>();

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the stored list itself, so callers appending points modify this stroke.
     */
    public ArrayList<Point2> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Point2> points) {
        this.points = points;
    }
}
