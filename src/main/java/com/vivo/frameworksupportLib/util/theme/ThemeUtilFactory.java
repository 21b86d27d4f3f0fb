/*
 * Picks one ThemeUtil by ROM version on the first call and returns that same instance on every
 * later call, with creation and return under one lock. A negative version falls back to
 * ThemeUtilForRom25, and 3.0 or above gets ThemeUtilForRom30Above. Exactly 2.51 gets
 * ThemeUtilForRom251, and any other version is probed through framework style resources.
 */
package com.vivo.frameworksupportLib.util.theme;

import android.content.Context;

import com.vivo.frameworksupportLib.Logger2;
import com.vivo.frameworksupportLib.util.VivoOsVersion;

public class ThemeUtilFactory {
    private static ThemeUtil instance;

    private static byte[] LOCK = new byte[0];

    public static ThemeUtil getThemeUtil(Context context) {
        synchronized (LOCK) {
            // Only the first call's context affects the choice, and later contexts are ignored.
            if (null == instance) {
                float systemVersion = VivoOsVersion.getOsVersion();
                Logger2.debug("VivoThemeUtil", "system version = " + systemVersion);
                if (systemVersion < 0) {
                    Logger2.error("VivoThemeUtil", "no vivo phone!!!!!");
                    instance = new ThemeUtilForRom25(context);
                } else if (VivoOsVersion.isAtLeastVersion3()) {
                    Logger2.debug("VivoThemeUtil", "new ThemeUtilForRom30Above()");
                    instance = new ThemeUtilForRom30Above(context);
                }else if (VivoOsVersion.isVersion251()) {
                	Logger2.debug("VivoThemeUtil", "ROM2.5.1, new ThemeUtilForRom251()");
                    instance = new ThemeUtilForRom251(context);
				}else {
					//2.5系统判断是否有3.0版支持，方法是看是否能找到3.0有删除的主题资源
					int id = context.getResources().getIdentifier("vivo:style/Theme.bbk.AlertDialog", null, null);
					int id2 = context.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null);
					// Example: on a 2.5 system where Theme.bbk.AlertDialog is absent but
					// Theme.Vigour.Light.Dialog.Alert exists, the lookups give 0 and a positive
					// id, so the 2.51 branch is taken.
					if(id <= 0 && id2 > 0){//说明现在用的是3.0的资源，并且系统是2.5的
						// Forcing the cached version makes later VivoOsVersion checks, such as
						// isVersion251, agree with this choice.
						VivoOsVersion.setOsVersion(2.51f);//将版本号强制置为2.51
						instance = new ThemeUtilForRom251(context);
						Logger2.debug("VivoThemeUtil", "2.5 resource not found, new ThemeUtilForRom251()");
					}else {
						instance = new ThemeUtilForRom25(context);
						Logger2.debug("VivoThemeUtil", "new ThemeUtilForRom25()");
					}
                    
                }
                 
            }
            return instance;
        }
    }
}
