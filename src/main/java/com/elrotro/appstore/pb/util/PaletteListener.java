package com.elrotro.appstore.pb.util;

public interface PaletteListener {

    void onPaletteGenerated(androidx.palette.do_.if__2.an_2 palette);
}
