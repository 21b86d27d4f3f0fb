package com.elrotro.mgarden;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no EGL: the Android backend's GL check answers as a GL ES 2.0 device would. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    /**
     * Under Robolectric the check always answers yes, so the start does not stop on the missing
     * EGL.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
