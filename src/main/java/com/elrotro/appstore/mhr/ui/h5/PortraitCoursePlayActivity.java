/*
 * Defines a subclass that adds no members, so it inherits all behavior from CoursePlayActivity
 * unchanged.
 */
package com.elrotro.appstore.mhr.ui.h5;

public class PortraitCoursePlayActivity extends CoursePlayActivity {}
