package com.elrotro.mgarden.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The horizontal scroller of a course's lesson map: scrolls the map, centres a lesson, and runs
 * an action when the map is tapped (e.g. the parent gate over locked lessons).
 */
public class CourseScrollView extends CharScrollPane {

    public CourseScrollView(Actor content) {
        super(content);
        setScrollingDisabled(false, true);
    }

    /** ScrollPane.setFlingTime. */
    public void setPageScale(float flingTime) {
        setFlingTime(flingTime);
    }

    /** ScrollPane.setupOverscroll(distance, speedMin, speedMax). */
    public void setMargins(float distance, float speedMin, float speedMax) {
        setupOverscroll(distance, speedMin, speedMax);
    }

    /** Runs {@code action} when the map is tapped without scrolling. */
    public void setLockCallback(Runnable action) {
        setOnClick(action);
    }

    /** Shows x at once. */
    public void setCenterX(float x) {
        setScrollX(x);
        updateVisualScroll();
    }
}
