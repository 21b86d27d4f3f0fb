/*
 * Shows a prize image, loaded from an absolute file path, as a stage-sized modal over a
 * translucent overlay, with a close button at the image's top-right corner. When the group is
 * added to a stage, it scales the image down to fit, builds the overlay, and attaches a share
 * listener if the prize has an activity id, otherwise a link listener. Tapping the overlay or the
 * close button, or a content tap followed by 0.3 s, runs close, which fades and shrinks the image
 * and then removes the group. Removal reaches setStage(null), which disposes both textures.
 * addAction is redirected to the content image as an entrance animation, while addRawAction acts
 * on the group itself.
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
import com.elrotro.mgarden.data.PrizeBean;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Map;

public class WelfareDialog extends Group implements Disposable  {
    private Texture bgTexture;
    private TextureImage contentImage;
    /**
     * Kept so dispose can release the overlay texture.
     */
    Texture overlayTexture;
    TextureImage overlay;
    TextureImage closeButton;
    /**
     * Set by the first close so later calls do nothing.
     */
    private boolean closing;
    PrizeBean prize;

    public WelfareDialog(PrizeBean data) {
        // Loaded eagerly with mipmaps in RGBA8888; a missing or unreadable file fails here, in the
        // constructor.
        bgTexture = new Texture(Gdx.files.absolute(data.getSaveImgPath()), Pixmap.Format.RGBA8888, true);
        contentImage = new TextureImage(bgTexture);
        contentImage.setOrigin(Align.center);
        setOrigin(Align.center);

        // Created up front because the overridden addAction touches it even before a stage is set.
        closeButton = new TintOnTouchImage("main/imgs/ad_close.png");
        this.prize = data;
    }

    @Override
    protected void setStage(Stage stage) {
        // super runs first so the stage is attached before layout; a null stage means removal, so
        // the textures are released.
        super.setStage(stage);
        if (stage == null) {
            dispose();
        } else {
            setSize(stage.getWidth(), stage.getHeight());
            if (stage instanceof BaseStage) {
                BaseStage baseStage = (BaseStage) stage;
                float availableW = baseStage.getAvailableWidth() - baseStage.getLeftInset();
                float availableH = baseStage.getBottomInset() - baseStage.getTopInset();
                float bgW = contentImage.getWidth();
                float desiredW = availableW - 50;
                // Fits width and then height while keeping the aspect ratio, and never enlarges.
                // For example, 1200x800 with availableW 1000 becomes 950x633; with availableH 600
                // it then becomes 825x550.
                if (bgW > desiredW) {
                    contentImage.setSize(desiredW, contentImage.getHeight() * desiredW / contentImage.getWidth());
                }
                float bgH = contentImage.getHeight();
                float desiredH = availableH - 50;
                if (bgH > desiredH) {
                    contentImage.setSize(contentImage.getWidth() * desiredH / contentImage.getHeight(), desiredH);
                }
            }

            // A 3x3 translucent black pixmap becomes a nine-patch with 1-pixel borders, so its
            // centre stretches to the full size. The pixmap is freed once the texture holds its
            // data.
            Pixmap overlayPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            overlayPixmap.setColor(new Color(0x00000088));
            overlayPixmap.fill();
            overlay = new TextureImage(new NinePatchDrawable(new NinePatch(overlayTexture = new Texture(overlayPixmap), 1, 1, 1, 1)));
            overlayPixmap.dispose();
            overlay.setSize(getWidth(), getHeight());
            addActor(overlay);
            // Tapping anywhere outside the content closes the dialog.
            overlay.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    close();
                }
            });
            contentImage.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
            addActor(contentImage);

            // Uses the content's final scaled bounds, so the button sits inside its top-right
            // corner.
            closeButton.setPosition(contentImage.getX() + contentImage.getWidth() - closeButton.getWidth(),
                    contentImage.getY() + contentImage.getHeight() - closeButton.getHeight());
            addActor(closeButton);
            closeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    close();
                }
            });

            // A non-null, non-empty activity id selects sharing; anything else selects the link
            // behaviour.
            if ((prize.getActivityId() != null) && prize.getActivityId().length() != 0) {
                contentImage.addListener(shareClickListener);
            } else {
                contentImage.addListener(linkClickListener);
            }
        }
    }

    Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };
    /**
     * The listener removes itself so a second tap cannot resend. It then clears pending group
     * actions and schedules the close.
     */
    public ClickListener shareClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            /**分享动作*/
            contentImage.removeListener(this);
            clearActions();
            // addRawAction is used because the overridden addAction would run this on the content
            // image and restart the entrance effect.
            addRawAction(Actions.delay(0.3f, Actions.run(closeRunnable)), true);
            if ((prize != null) && (UserInfo.get() != null) && (Platform.get() != null) && (Platform.get().getAppManager() != null)) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("BackwardPage", "Home");
                params.put("DialogType", "Welfare");
                params.put("DialogName", prize.getTitle());
                params.put("URL", prize.getUrl());
                Platform.get().getAppManager().track( "HomeDialogClick", params);
            }

            /**分享动作*/
            if ((prize != null) && (UserInfo.get() != null)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activityId", prize.getActivityId());
                params.put("uid", prize.getUid());
                params.put("token", UserInfo.get().getToken());
                // The result is cast to ShareResult, and only a result of 1 hands it, stamped with
                // the prize uid, to the platform share.
                NetAction.doPostBackground("myt_activity/activityAction_shareActivity.do", params, new NetAction.Callback(){
                    @Override
                    public void success(NetResult result) {
                        onShareResult((ShareResult) result);
                    };

                    public void onShareResult(ShareResult result) {
                        if (1 == result.getResult()) {
                            result.setUid(prize.getUid());
                            Platform.get().getAppManager().share(Gdx.app, result);
                        }
                    };
                });
            }
        }
    };

    /**
     * Acts only when the prize has a non-empty URL. It logs tracking events, opens the URL and
     * pauses a BaseStage, with the close already scheduled 0.3 s ahead.
     */
    public ClickListener linkClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            contentImage.removeListener(this);
            clearActions();
            addRawAction(Actions.delay(0.3f, Actions.run(closeRunnable)), true);
            if ((prize != null) && (prize.getUrl() != null) && (prize.getUrl().length() != 0)) {
                if ((Platform.get() != null) && (Platform.get().getAppManager() != null)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("BackwardPage", "Home");
                    params.put("DialogType", "Welfare");
                    params.put("DialogName", prize.getTitle());
                    params.put("URL", prize.getUrl());
                    Platform.get().getAppManager().track( "HomeDialogClick", params);
                }

                Map params = new HashMap();
                params.put("ad_id", prize.getUrl());
                // The time value is the current epoch milliseconds as a string.
                params.put("time", "" + System.currentTimeMillis());
                Platform.get().getAppManager().putUmAgent(Gdx.app, "ad_click_event", params);

                // Open modes 0 and 2 use the in-app browser; any other value opens the external
                // web view.
                if (prize.getOpenMode() == 0 || 2 == prize.getOpenMode()) {
                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, prize.getUrl());
                } else {
                    Platform.get().getAppManager().gotoWeb(prize.getUrl());
                }
                if ((getStage() != null) && (getStage() instanceof BaseStage)) {
                    ((BaseStage)getStage()).setPaused(true);
                }
            }
        }
    };


    /**
     * clearActions cancels a pending delayed close; the closing flag makes repeat calls no-ops.
     * The content fades and scales to 0 over 0.5 s, then remove() detaches the group, which calls
     * setStage(null) and so dispose. Exceptions are printed, not rethrown.
     */
    void close() {
        try {
            clearActions();
            if (!closing) {
                closing = true;
                closeButton.setVisible(false);
                overlay.addAction(Actions.fadeOut(0.5f));
                contentImage.setOrigin(Align.center);
                contentImage.addAction(Actions.sequence(
                        Actions.parallel(Actions.fadeOut(0.5f), Actions.scaleTo(0, 0, 0.5f)),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                remove();
                            }
                        })
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the action straight to Group.addAction so it runs on the dialog itself.
     */
    public void addRawAction(Action action, boolean forceClear) {
        super.addAction(action);
    }

    /**
     * Callers' actions never run on the group. The content is reset to scale 0 and alpha 0.3 and
     * the close button is hidden; the action then plays on the content, and the button reappears
     * when it ends. A caller would pass, say, a scaleTo(1, 1) as the entrance.
     */
    @Override
    public void addAction(Action action) {
        contentImage.setScale(0);
        contentImage.getColor().a = 0.3f;
        contentImage.setOrigin(Align.center);
        closeButton.setVisible(false);
        contentImage.addAction(Actions.sequence(action, Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisible(true);
            }
        })));
    }

    @Override
    public void dispose() {
        // clear removes children, actions and listeners. Each texture is nulled after disposal, so
        // a second call is harmless.
        clear();
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
        if (overlayTexture != null) {
            overlayTexture.dispose();
            overlayTexture = null;
        }
    }

}
