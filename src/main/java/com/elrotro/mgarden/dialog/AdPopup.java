/*
 * Shows a full-screen ad popup: a translucent backdrop, an ad image loaded from a local file, and
 * a close button. The layout is built only when setStage receives a stage. It scales the image to
 * fit, centers it, adds the backdrop and wires the click listeners. Callers animate the popup
 * through the overridden addAction, which runs the animation on the ad image and reveals the close
 * button afterward. hide fades the popup and removes it, and the resulting setStage(null) disposes
 * its textures. A tap on the image records tracking data, opens its URL, pauses a BaseStage and
 * then hides the popup after a short delay.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Map;

public class AdPopup extends Group implements Disposable {
    /**
     * Kept so dispose can free the texture behind the backdrop nine-patch; it stays null until
     * setStage runs with a non-null stage.
     */
    Texture backdropTexture;
    TextureImage backdropImage;
    /**
     * Set by the first hide call so a later close tap or delayed hide does not restart the
     * fade-out.
     */
    private boolean hiding;
    /**
     * Wrapped in a Runnable so the image click can schedule hide as a delayed action on the group.
     */
    Runnable hideCallback = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    public ClickListener adClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Removing the listener first means a second tap during the 0.3 s delay cannot track
            // or open the URL again.
            adImage.removeListener(this);
            clearActions();
            // Goes through addActionDirect because the overridden addAction would reset the image
            // to scale 0 and hide the close button; clearActions above drops any pending group
            // action first.
            addActionDirect(Actions.delay(0.3f, Actions.run(hideCallback)), true);
            if (adInfo != null) {
                // An ad with a null or empty URL still closes after the delay but sends no
                // tracking event and opens nothing.
                if (adInfo.getAd_url() != null && adInfo.getAd_url().length() != 0) {
                    if (Platform.get() != null && Platform.get().getAppManager() != null) {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("BackwardPage", adInfo.isExperienceZone() ? "ExperienceZone" : "Home");
                        maps.put("CurrentPage", "ExperienceZone");
                        maps.put("DialogType", "Welfare");
                        maps.put("DialogName", adInfo.getTitle());
                        maps.put("GetCoupon", false);
                        maps.put("URL", adInfo.getAd_url());
                        Platform.get().getAppManager().track("HomeDialogClick", maps);
                    }
                    Map<String, String> value = new HashMap<String, String>();
                    value.put("ad_id", "" + adInfo.getId());
                    value.put("time", "" + System.currentTimeMillis());
                    Platform.get().getAppManager().putUmAgent(Gdx.app, "ad_click_event", value);
                    // Only URLs starting with http or HTTP use the app manager, where open_mode 0
                    // picks the in-app browser and any other value the external web; other schemes
                    // go to Gdx.net.openURI, and the stage is paused only if that call reports
                    // success.
                    if (adInfo.getAd_url().startsWith("http") || adInfo.getAd_url().startsWith("HTTP")) {
                        if (adInfo.getOpen_mode() == 0) {
                            Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, adInfo.getAd_url());
                        } else {
                            Platform.get().getAppManager().gotoWeb(adInfo.getAd_url());
                        }
                        if (getStage() != null && getStage() instanceof BaseStage) {
                            ((BaseStage) getStage()).setPaused(true);
                        }
                    } else {
                        if (Gdx.net.openURI(adInfo.getAd_url())) {
                            if (getStage() != null && getStage() instanceof BaseStage) {
                                ((BaseStage) getStage()).setPaused(true);
                            }
                        }
                    }
                }
            }
        }
    };
    private Texture adTexture;
    private TextureImage adImage;
    TextureImage closeButton;
    PopupADResponse.PopupADInfo adInfo;

    public AdPopup(PopupADResponse.PopupADInfo adInfo) {
        // The third argument requests mipmaps; the image starts at the texture's pixel size and is
        // only shrunk in setStage.
        adTexture = new Texture(Gdx.files.absolute(adInfo.getLocalPath()), Pixmap.Format.RGBA8888, true);
        adImage = new TextureImage(adTexture);
        adImage.setOrigin(Align.center);
        setOrigin(Align.center);
        closeButton = new TintOnTouchImage("main/imgs/ad_close.png");
        this.adInfo = adInfo;
    }

    @Override
    protected void setStage(final Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            if (stage instanceof BaseStage) {
                BaseStage stageBase = (BaseStage) stage;
                // Shrink the image to leave 50 units of margin while keeping its aspect ratio;
                // width is checked before height, so the result fits both. Example: a 950-unit
                // width limit turns a 1900x1000 image into 950x500.
                final float innerAreaWidth = stageBase.getAvailableWidth() - stageBase.getLeftInset();
                final float innerAreaHeight = stageBase.getBottomInset() - stageBase.getTopInset();
                if (adImage.getWidth() > (innerAreaWidth - 50)) {
                    adImage.setSize((innerAreaWidth - 50), ((innerAreaWidth - 50) * adImage.getHeight()) / adImage.getWidth());
                }
                if (adImage.getHeight() > (innerAreaHeight - 50)) {
                    adImage.setSize(((innerAreaHeight - 50) * adImage.getWidth()) / adImage.getHeight(), (innerAreaHeight - 50));
                }
            }
            // A 3x3 pixmap with 1-pixel nine-patch edges stretches to any size, so one tiny
            // texture covers the whole stage; the pixmap is disposed once uploaded.
            Pixmap backdrop = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            backdrop.setColor(new Color(0x88));
            backdrop.fill();
            backdropImage = new TextureImage(new NinePatchDrawable(new NinePatch(backdropTexture = new Texture(backdrop), 1, 1, 1, 1)));
            backdrop.dispose();

            backdropImage.setSize(getWidth(), getHeight());
            addActor(backdropImage);
            // The backdrop spans the whole group, so taps outside the ad image land here and close
            // the popup.
            backdropImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();

                    if (Platform.get() != null && Platform.get().getAppManager() != null) {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("BackwardPage", adInfo.isExperienceZone() ? "ExperienceZone" : "Home");
                        maps.put("CurrentPage", "ExperienceZone");
                        maps.put("DialogType", "Welfare");
                        maps.put("DialogName", adInfo.getTitle());
                        maps.put("GetCoupon", false);
                        Platform.get().getAppManager().track("CloseDialogClick", maps);
                    }
                }
            });

            adImage.setPosition((stage.getWidth() - adImage.getWidth()) / 2, (stage.getHeight() - adImage.getHeight()) / 2);
            addActor(adImage);
            adImage.addListener(adClickListener);
            addActor(closeButton);
            // Places the close button's center on the ad image's top-right corner.
            closeButton.setPosition(adImage.getX() + adImage.getWidth() - (closeButton.getWidth() / 2), adImage.getY() + adImage.getHeight() - (closeButton.getHeight() / 2));
            closeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();

                    if (Platform.get() != null && Platform.get().getAppManager() != null) {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("BackwardPage", adInfo.isExperienceZone() ? "ExperienceZone" : "Home");
                        maps.put("CurrentPage", "ExperienceZone");
                        maps.put("DialogType", "Welfare");
                        maps.put("DialogName", adInfo.getTitle());
                        maps.put("GetCoupon", false);
                        Platform.get().getAppManager().track("CloseDialogClick", maps);
                    }
                }
            });

        } else {
            // A null stage means the popup was removed, for example by the last step of hide, so
            // its textures are freed here.
            dispose();
        }
    }

    /**
     * Fades backdrop and image over 0.5 s while shrinking the image to scale 0, then removes the
     * group, which calls setStage(null) and so dispose; only the first call animates.
     */
    void hide() {
        try {
            // Clearing group actions first cancels a delayed hide still pending from an image tap.
            clearActions();
            if (!hiding) {
                hiding = true;
                closeButton.setVisible(false);
                backdropImage.addAction(Actions.fadeOut(0.5f));
                adImage.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f), Actions.scaleTo(0f, 0f, 0.5f)), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                })));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds the action to this group itself instead of the ad image.
    public void addActionDirect(Action action, boolean preventNext) {
        super.addAction(action);
    }

    // Runs the given action on the ad image and shows the close button once it ends.
    @Override
    public void addAction(Action action) {
        // The given action animates from this start state of scale 0 and alpha 0.3; since
        // Group.addAction is overridden, any caller's action on the popup lands on the ad image,
        // not the group.
        adImage.setScale(0);
        adImage.getColor().a = 0.3f;
        closeButton.setVisible(false);
        adImage.addAction(Actions.sequence(action, Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisible(true);
            }
        })));
    }

    @Override
    public void dispose() {
        // clear drops children, listeners and actions before the textures are freed;
        // backdropTexture is null-checked because it exists only after setStage ran with a stage.
        clear();
        if (adTexture != null) {
            adTexture.dispose();
        }
        if (backdropTexture != null) {
            backdropTexture.dispose();
        }
    }
}
