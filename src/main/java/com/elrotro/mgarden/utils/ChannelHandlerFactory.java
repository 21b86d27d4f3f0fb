/*
 * Chooses the first stage to show from a package-style uid. If the settings flag is set, or the
 * uid is the main app's own id, a HomeScreen is returned without loading assets. Otherwise the
 * R.main assets are loaded and the uid is mapped to a chapter or level. The uid must not be null,
 * because every path that reaches it calls uid.equals.
 */
package com.elrotro.mgarden.utils;

import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.chapter.EnglishChapter;
import com.elrotro.mgarden.chapter.LogicChapter;
import com.elrotro.mgarden.chapter.MathLevel;
import com.elrotro.mgarden.chapter.SinologyLevel;
import com.elrotro.mgarden.ui.widget.HomeScreen;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.platform.AppPaths;

public class ChannelHandlerFactory {
    public static BaseStage createHandler(String uid) {
        BaseStage baseStage;
        // This branch and the next both give a HomeScreen. Together they mean: the home-only flag,
        // or the main app id, leads to a HomeScreen.
        if (AppPaths.getInstance().getSettings().isHomeOnly()&&!uid.equals("com.elrotro.mgarden")){
            baseStage = new HomeScreen();
        } else if (uid.equals("com.elrotro.mgarden")){
            baseStage = new HomeScreen();
        } else {
            // The assets are loaded only on the chapter path, and before any chapter or level is
            // constructed.
            AssetLoader.getInstance().load(R.main.class);
            if (uid.equals("com.elrotro.appstore.ma")) {
                baseStage = new MathLevel();
            } else if (uid.equals("com.elrotro.appstore.sz") || uid.equals("com.elrotro.appstore.rz")) {
                // Two ids, "sz" and "rz", share the SinologyLevel stage.
                baseStage = new SinologyLevel();
            } else if (uid.equals("com.elrotro.appstore.en")) {
                baseStage = new EnglishChapter();
            }else if (uid.equals("com.elrotro.appstore.lo")) {
                baseStage = new LogicChapter();
            } else {
                baseStage = new EnglishChapter();
            }
        }
        return baseStage;
    }
}
