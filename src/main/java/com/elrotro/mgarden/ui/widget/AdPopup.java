/*
 * Shows a downloaded ad image in a full-stage popup, over a covering mask, with a close button on
 * the image's top-right corner. The constructor only loads the texture and builds the image and
 * the button. Layout, the mask and every listener are created in setStage once the group joins a
 * stage, and setStage(null) disposes the textures. Callers drive the entrance through addAction,
 * which animates the image and then reveals the close button. Tapping the image, the mask or the
 * button all lead to close, which fades and shrinks the image and then removes the group, and that
 * removal in turn triggers disposal.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.platform.AppPaths;

import java.util.HashMap;
import java.util.Map;

public class AdPopup extends Group implements Disposable {

    /**
     * Texture this popup owns, loaded from the ad's local file and released in dispose.
     */
    private Texture imageTexture;
    /**
     * Texture behind the mask nine-patch; it is created in setStage and released in dispose.
     */
    Texture maskTexture;
    private ImageActor adImage;
    ImageActor mask;
    ImageActor closeButton;
    PopupADResponse.PopupADInfo adInfo;

    public AdPopup(PopupADResponse.PopupADInfo _adInfo) {
        // The texture is loaded with mipmaps from an absolute path, so the ad image must already
        // be on disk when the popup is constructed.
        imageTexture = new Texture(Gdx.files.absolute(_adInfo.getLocalPath()), Pixmap.Format.RGBA8888, true);
        adImage = new ImageActor(imageTexture);
        adImage.setOrigin(Align.center);
        setOrigin(Align.center);

        closeButton = new ImageActor("main/imgs/ad_close.png");
        // The button starts semi-transparent and ignores touches until the entrance animation
        // passed to addAction finishes.
        closeButton.getColor().a = 0.6F;
        closeButton.setTouchable(Touchable.disabled);

        adInfo = _adInfo;
    }

    /**
     * Deferred close, run by the image click listener after its 0.3 second delay.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    /**
     * Public so callers can refer to it; setStage attaches it to the image.
     */
    public ClickListener adClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Removing itself means a second tap on the image does nothing while the popup winds
            // down.
            adImage.removeListener(this);
            clearActions();
            // Goes through addRawAction because addAction would send the delay to the image and
            // reset the image's scale and alpha.
            addRawAction(Actions.delay(0.3F, Actions.run(hideTask)),true);
            // Without a non-empty URL the tap only closes the popup, with no tracking and no
            // navigation.
            if (adInfo != null && adInfo.getAd_url() != null && adInfo.getAd_url().length() != 0) {
                Map<String, String> map = new HashMap<>();
                map.put("ad_id", "" + adInfo.getId());
                map.put("time", "" + System.currentTimeMillis());
                AppPaths.getInstance().getPlatform().trackEvent(Gdx.app, "ad_click_event", map);
                // Mode 0 opens the link through the platform's openUrl and every other mode opens
                // it in the browser; both paths silence a BaseStage.
                if (adInfo.getOpen_mode() == 0) {
                    AppPaths.getInstance().getPlatform().openUrl(Gdx.app, adInfo.getAd_url());
                    if (getStage() != null && getStage() instanceof BaseStage) {
                        ((BaseStage) getStage()).setSilenced(true);
                    }
                } else {
                    AppPaths.getInstance().getPlatform().openInBrowser(adInfo.getAd_url());
                    if (getStage() != null && getStage() instanceof BaseStage) {
                        ((BaseStage) getStage()).setSilenced(true);
                    }
                }
            }
        }
    };
    /**
     * Set on the first close so the fade-out and removal start once, however many of the mask, the
     * button and the delayed task call close.
     */
    private boolean closing;

    void close() {
        try {
            // Clears pending group actions such as the 0.3 second delayed close, so a close from
            // another source does not run again later.
            clearActions();
            if (!closing) {
                closing = true;
                closeButton.setVisible(false);
                // mask is only created in setStage, so close depends on the popup having been
                // staged first.
                mask.addAction(Actions.fadeOut(0.5F));
                adImage.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.fadeOut(0.5F),
                                Actions.scaleTo(0, 0, 0.5F)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Removing the group from the stage calls setStage(null), which
                                // disposes both textures.
                                remove();
                            }
                        })
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Adds the action to the group itself, without the entrance animation of addAction
    public void addRawAction(Action action,boolean directly) {
        super.addAction(action);
    }

    // Plays the action as the image's entrance, then shows the close button
    @Override
    public void addAction(Action action) {
        // The passed action animates the image in from scale 0 and alpha 0.3; the close button
        // stays hidden and untouchable until that action completes.
        adImage.setScale(0);
        adImage.getColor().a = 0.3F;
        adImage.addAction(Actions.sequence(
                action,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setTouchable(Touchable.enabled);
                        closeButton.setVisible(true);
                    }
                })));
        closeButton.setVisible(false);

    }

    @Override
    public void dispose() {
        clear();
        if (imageTexture != null) imageTexture.dispose();
        if (maskTexture != null) maskTexture.dispose();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The group covers the whole stage so the mask can catch taps anywhere outside the
            // image.
            setSize(stage.getWidth(), stage.getHeight());

            if(stage instanceof BaseStage){
                // Only an image at least as wide as the inset span is shrunk: first to the span
                // minus 100 with its aspect kept, then, if it is still at least the group height,
                // to the group height minus 100. Example: span 1000 and image 1200x600 give
                // 900x450; with a group height of 400 that becomes 600x300.
                float availableWidth=((BaseStage) stage).getRightInset()-((BaseStage) stage).getLeftInset();
                if(adImage.getWidth()>=availableWidth){
                    adImage.setSize(availableWidth-100, (availableWidth-100)*adImage.getHeight()/adImage.getWidth());
                    if(adImage.getHeight()>=getHeight()){
                        adImage.setSize(adImage.getWidth()*(getHeight()-100)/adImage.getHeight(), getHeight()-100);
                    }
                }
            }

            // Tiny one-color pixmap; the nine-patch stretches its texture over the group, and the
            // pixmap can be freed once the texture is made from it.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            mask = new ImageActor(new NinePatchDrawable(new NinePatch(maskTexture = new Texture(pixmap), 1, 1, 1, 1)));
            pixmap.dispose();
            mask.setSize(getWidth(), getHeight());
            // Added first so the image and the close button, added later, draw over the mask and
            // are hit before it.
            addActor(mask);
            mask.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    close();
                }
            });

            // Centered using the size left after fitting.
            adImage.setPosition(
                    (stage.getWidth() - adImage.getWidth()) / 2,
                    (stage.getHeight() - adImage.getHeight()) / 2);
            addActor(adImage);
            // Offsetting by half the button's size centers the button on the image's top-right
            // corner.
            closeButton.setPosition(
                    adImage.getX() + adImage.getWidth() - closeButton.getWidth() / 2,
                    adImage.getY() + adImage.getHeight() - closeButton.getHeight() / 2);
            addActor(closeButton);

            closeButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Darkens the red channel while pressed; returning true keeps this listener
                    // receiving touchUp.
                    event.getListenerActor().getColor().r = 0.8F;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 1F;
                    // Restores the tint and closes the popup on release.
                    close();
                }

            });


            adImage.addListener(adClickListener);
        } else {
            // Leaving the stage releases both textures.
            dispose();
        }
    }
}
