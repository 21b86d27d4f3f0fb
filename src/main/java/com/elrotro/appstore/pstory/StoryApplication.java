package com.elrotro.appstore.pstory;

import android.app.Application;

public class StoryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
