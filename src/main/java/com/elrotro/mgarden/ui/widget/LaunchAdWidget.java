/*
 * Shows a launch advertisement as a full-screen image cropped to the stage's aspect ratio, then
 * passes control on through the onClose callback. For a launch page the image is not clickable,
 * and a timer fires onClose. Otherwise a countdown widget is shown, and its finish calls onClose
 * once setOnClose has been called. In that case, tapping the image opens the ad target, records a
 * click event and closes after 0.3 seconds. Each frame also advances the shared AssetLoader, so
 * asset loading continues while the ad is on screen.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.data.LaunchADResponse;

import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.CountdownWidget;
import com.elrotro.mgarden.utils.platform.AppPaths;

import java.util.HashMap;
import java.util.Map;

public class LaunchAdWidget extends BaseStage {
    LaunchADResponse.LaunchADInfo adInfo;
    Texture texture;
    CountdownWidget countdown;
    Runnable onClose;
    /**
     * An open_mode of 0 opens ad_url as a URI; any other value opens it as a mini program.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (adInfo.getOpen_mode() == 0) {
                AppPaths.getInstance().getSdk().openUri(Gdx.app, adInfo.getAd_url());
                setSilenced(true);
            } else {
                AppPaths.getInstance().getSdk().openMiniProgram(adInfo.getAd_url());
                setSilenced(true);
            }
            Map map = new HashMap();
            map.put("ad_id", "" + adInfo.getId());
            map.put("time", "" + System.currentTimeMillis());
            AppPaths.getInstance().getSdk().trackEvent(Gdx.app, "ad_click_event", map);
            setSilenced(true);
            // After 0.3 seconds, this stops the countdown and runs onClose. Both are null-checked
            // because the countdown exists only for non-launch pages and onClose is set later.
            addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (countdown != null) {
                        countdown.stopCountdown();
                    }
                    if (onClose != null) {
                        onClose.run();
                    }
                }
            })));
        }
    };

    public LaunchAdWidget(LaunchADResponse.LaunchADInfo adInfo) {
        this.adInfo = adInfo;
        // Default ads load as internal files; all others load from an absolute path. Either way
        // the texture is built with mipmaps.
        if (adInfo.isDefaultAD()) {
            texture = new Texture(Gdx.files.internal(adInfo.getLocalPath()), Pixmap.Format.RGB888, true);
        } else {
            texture = new Texture(Gdx.files.absolute(adInfo.getLocalPath()), Pixmap.Format.RGB888, true);
        }
        // Centre-crops the texture to the stage's height-to-width ratio. Example: a 1000x2000
        // image (ratio 2.0) on a 1280x720 stage (ratio 0.5625) keeps a 1000x562 band starting at y
        // 719. A 2000x1000 image (ratio 0.5) keeps a 1777x1000 band starting at x 111.
        float ratio = texture.getHeight() * 1f / texture.getWidth() * 1.0f;
        float curRatio = getHeight() / getWidth();
        TextureRegion region = null;
        if (ratio > curRatio) {
            int hei = (int) (texture.getWidth() * (curRatio));
            region = new TextureRegion(texture, 0, (texture.getHeight() - hei) / 2, texture.getWidth(), hei);
        } else if (ratio < curRatio) {
            int wid = (int) (texture.getHeight() * 1.0f / (curRatio));
            region = new TextureRegion(texture, (texture.getWidth() - wid) / 2, 0, wid, texture.getHeight());
        } else {
            region = new TextureRegion(texture);
        }
        Image image = new Image(region);
        image.setSize(getWidth(), getHeight());
        addActor(image);
        // A delay shorter than 3 seconds is raised to 3, and then the image fades to 0.3 alpha
        // over one second.
        image.addAction(Actions.sequence(Actions.delay(adInfo.getDelay() < 3 ? 3 : adInfo.getDelay()), Actions.alpha(0.3f, 1)));
        if (!adInfo.isLaunchPage()) {
            image.addListener(clickListener);
            countdown = new CountdownWidget();
            countdown.setStartCount(adInfo.getDelay());
            addActor(countdown);
            // Places the countdown near the top-right corner, 1.3 times its own size in from the
            // right inset and from the top.
            countdown.setPosition(getRightInset() - countdown.getWidth() * 1.3f, getHeight() - countdown.getHeight() * 1.3f);
        } else {
            // Launch pages have no countdown, so this timer, with the same 3-second minimum, is
            // what closes them.
            addAction(Actions.delay(adInfo.getDelay() >= 3 ? adInfo.getDelay() : 3, Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (onClose != null) {
                        onClose.run();
                    }
                }
            })));
        }
    }

    @Override
    public void stopMusic() {
        super.stopMusic();
        if (countdown != null) {
            countdown.stopCountdown();
        }
    }

    @Override
    public void buildUi() {

    }

    /**
     * Must be called after construction for either close path to reach the callback. For
     * non-launch ads the callback also becomes the countdown's finish action.
     */
    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
        if (countdown != null) {
            countdown.setOnFinish(onClose);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        AssetLoader.getInstance().update();
    }

    @Override
    public void dispose() {
        // stopMusic() also stops the countdown. The texture is freed after the base stage has been
        // disposed.
        stopMusic();
        super.dispose();
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }
}
