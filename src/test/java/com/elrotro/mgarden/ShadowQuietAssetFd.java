package com.elrotro.mgarden;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * libGDX's Android audio closes an asset's descriptor after handing it to SoundPool; Robolectric's
 * close moves FileDescriptor.fd by reflection, which this JVM refuses unless java.io is opened
 * (--add-opens java.base/java.io=ALL-UNNAMED). Tests that load sounds leave the descriptor open.
 */
@Implements(AssetFileDescriptor.class)
public class ShadowQuietAssetFd {
    /**
     * Does nothing. The descriptor stays open, and only tests that list this shadow get that.
     */
    @Implementation
    protected void close() {
    }
}
