/*
 * Shows a row of recommended apps, each as a picture with an open or download button under it. The
 * constructor fills an ordered map from picture asset path to package name. layout() then drops
 * one entry on some builds, skips the running app, and places the rest in equal slots. Clicking a
 * picture, or the button under it, passes the mapped package to the platform app manager's
 * download launcher.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppRecommendScreen extends HomeTitleGroup {
    /**
     * Maps picture asset path to package name; insertion order is the left-to-right order of the
     * slots.
     */
    private final LinkedHashMap<String, String> appPackages = new LinkedHashMap<>();

    public AppRecommendScreen() {
        // The channel match ignores case; the two branches differ only in the package for pic_py.
        if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
            appPackages.put("main/imgs2/pic_ma.png", "com.elrotro.appstore.ma");
            appPackages.put("main/imgs2/pic_en.png", "com.elrotro.appstore.en");
            appPackages.put("main/imgs2/pic_py.png", "com.elrotro.pinyin.huawei");
            appPackages.put("main/imgs2/pic_rz.png", "com.elrotro.appstore.rz");
            appPackages.put("main/imgs2/pic_sw.png", "com.elrotro.appstore.lo");
        } else {
            appPackages.put("main/imgs2/pic_ma.png", "com.elrotro.appstore.ma");
            appPackages.put("main/imgs2/pic_en.png", "com.elrotro.appstore.en");
            appPackages.put("main/imgs2/pic_py.png", "com.elrotro.pinyin");
            appPackages.put("main/imgs2/pic_rz.png", "com.elrotro.appstore.rz");
            appPackages.put("main/imgs2/pic_sw.png", "com.elrotro.appstore.lo");
        }
    }

    @Override
    protected void layout() {
        // Leaves a 100-unit margin on each side and splits the rest into four equal slots.
        float w = getWidth() - 200;
        // The .ph, .pb and .wk builds do not list the pic_sw app
        if (Platform.get().getAppManager().getPackageName().contains(".ph")
                || Platform.get().getAppManager().getPackageName().contains(".pb")
                || Platform.get().getAppManager().getPackageName().contains(".wk")) {
            // Removing a key that is already gone does nothing, so a repeated layout leaves the
            // map as it is.
            appPackages.remove("main/imgs2/pic_sw.png");
        }
        // Counts only entries that are drawn, so the skipped running app leaves no gap.
        int idx = 0;
        for (final Map.Entry<String, String> entry : appPackages.entrySet()) {
            // Skip the app that is currently running
            if (entry.getValue().equals(Platform.get().getAppManager().getPackageName())) {
                continue;
            }
            final TextureImage image = new TextureImage(new TextureRegion(
                    (Texture) AssetLoader.get().get(entry.getKey())));
            // Example: width 1280 gives w = 1080 and slots of 270; a 200-wide picture at idx 1
            // lands at x = (270 - 200) / 2 + 100 + 270 = 405, centred vertically.
            image.setPosition((w / 4 - image.getWidth()) / 2 + 100 + idx * w / 4,
                    (getHeight() - image.getHeight()) / 2);
            addActor(image);
            TextureImage install = new TextureImage(new TextureRegion(
                    (Texture) AssetLoader.get().get("main/imgs2/btn_open.png")));
            // The open button is swapped for the download button when the package is not
            // installed, checked once per layout.
            if (!Platform.get().getAppManager().hasAppOrNo(Gdx.app, entry.getValue())) {
                install = new TextureImage(new TextureRegion(
                        (Texture) AssetLoader.get().get("main/imgs2/btn_download.png")));
            }
            // Centred under the picture and lowered by half its own height, so it straddles the
            // picture's bottom edge.
            install.setPosition(image.getX() + (image.getWidth() - install.getWidth()) / 2,
                    image.getY() - install.getHeight() / 2);
            addActor(install);
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Exceptions are printed and do not leave the click handler.
                    try {
                        Platform.get().getAppManager().launcherOtherAppDownload(Gdx.app, entry.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            install.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Replays the click on each ClickListener of the picture, with the picture as
                    // listener actor, so both actors trigger the same launch.
                    for (EventListener listener : image.getListeners()) {
                        if (listener instanceof ClickListener) {
                            event.setListenerActor(image);
                            ((ClickListener) listener).clicked(event, x, y);
                        }
                    }
                }
            });
            idx++;
        }

        super.layout();
    }

    @Override
    protected void startTips() {
        super.startTips();

    }

    @Override
    public void stop() {
        super.stop();

    }

    @Override
    public Actor getFirstItem() {
        return super.getFirstItem();
    }
}
