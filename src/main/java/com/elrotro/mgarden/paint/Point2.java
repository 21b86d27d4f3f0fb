/*
 * Mutable pair of int coordinates; the no-argument constructor leaves both at zero, and setters
 * change either axis in place.
 */
package com.elrotro.mgarden.paint;

public class Point2 {
    private int x;
    private int y;

    public Point2() {
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
