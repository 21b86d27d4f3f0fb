/*
 * Callback that receives a Palette once it has been generated.
 */
package com.elrotro.appstore.pb.util;

public interface PaletteListener {

    void onPaletteGenerated(androidx.palette.graphics.Palette palette);
}
