/*
 * Reuses the ROM 3.0 resource lookups unchanged for ROM 2.51.
 */
package com.vivo.frameworksupportLib.util.theme;

import android.content.Context;

public class ThemeUtilForRom251 extends ThemeUtilForRom30Above {

    ThemeUtilForRom251(Context context) {
        super(context);
    }
}
