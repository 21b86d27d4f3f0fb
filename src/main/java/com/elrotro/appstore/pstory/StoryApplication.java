/*
 * Initializes the Fresco image pipeline in Application.onCreate, so it is ready before any
 * activity or view loads an image.
 */
package com.elrotro.appstore.pstory;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class StoryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
