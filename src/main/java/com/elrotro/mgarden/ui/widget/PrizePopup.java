/*
 * Shows a saved prize image as a full-screen scene2d popup over a tap-to-close mask, with a close
 * button on the image's top-right corner. The constructor only loads the image and the close
 * button; the mask, sizing, layout and listeners are built in setStage once the group joins a
 * stage, and a null stage disposes the textures. The overridden addAction plays an entrance
 * animation on the image and then reveals the close button, while addRawAction reaches the group's
 * own actions. Tapping the image either posts a share request or tracks and opens the prize URL,
 * then schedules close, which fades and shrinks the image before removing the group.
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
import com.elrotro.mgarden.data.PrizeBean;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class PrizePopup extends Group implements Disposable {

    private Texture imageTexture;
    Texture maskTexture;
    private ImageActor prizeImage;
    ImageActor mask;
    ImageActor closeButton;
    PrizeBean prize;

    public PrizePopup(PrizeBean prize) {
        // The texture is read from an absolute file path, with mipmaps generated because of the
        // true argument.
        imageTexture = new Texture(Gdx.files.absolute(prize.getSaveImgPath()), Pixmap.Format.RGBA8888, true);
        prizeImage = new ImageActor(imageTexture);
        prizeImage.setOrigin(Align.center);
        setOrigin(Align.center);

        closeButton = new ImageActor("main/imgs/ad_close.png");
        closeButton.getColor().a = 0.6F;
        // The button stays untouchable until the entrance sequence from addAction ends, so a tap
        // cannot close the popup during that animation.
        closeButton.setTouchable(Touchable.disabled);

        this.prize = prize;
    }

    /**
     * Both image click listeners share this task, which they schedule 0.3 seconds after the tap.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public ClickListener shareClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener removes itself so a second tap cannot send another request, and
            // clearActions drops any pending group actions before the close is rescheduled.
            prizeImage.removeListener(this);
            clearActions();
            // addRawAction is used because the overridden addAction would restart the entrance
            // animation on the image instead.
            addRawAction(Actions.delay(0.3F, Actions.run(hideTask)), true);
            // Without a prize or a logged-in user, no request is sent, but the close is still
            // scheduled.
            if (prize != null && UserInfo.get() != null ) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("activityId", prize.getActivityId());
                map.put("uid", prize.getUid());
                map.put("token", UserInfo.get().getToken());
                NetHelper.doPostBackground("myt_activity/activityAction_shareActivity.do", map, new NetHelper.ResultCallback2() {
                    @Override
                    public void success(NetResult result) {
                        handleShareResult((ShareResult) result);
                    }

                    public void handleShareResult(ShareResult bean) {
                        // Only a result of 1 is passed on to the platform share; before that, the
                        // uid is copied from the prize onto the result.
                        if (1 == bean.getResult()) {
                            bean.setUid(prize.getUid());
                            AppPaths.getInstance().getPlatform().shareResult(Gdx.app, bean);
                        }

                    }
                });
            }
        }
    };

    public ClickListener adClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            prizeImage.removeListener(this);
            clearActions();
            addRawAction(Actions.delay(0.3F, Actions.run(hideTask)), true);
            // With a null or empty URL, nothing is tracked or opened, though the popup still
            // closes.
            if (prize != null && prize.getUrl() != null && prize.getUrl().length() != 0) {
                Map<String, String> map = new HashMap<>();
                map.put("ad_id", prize.getUrl());
                map.put("time", "" + System.currentTimeMillis());
                AppPaths.getInstance().getPlatform().trackEvent(Gdx.app, "ad_click_event", map);
                // Open modes 0 and 2 go through openUrl, and any other mode opens the browser;
                // both paths silence a BaseStage.
                if (prize.getOpenMode() == 0 || 2 == prize.getOpenMode()) {
                    AppPaths.getInstance().getPlatform().openUrl(Gdx.app, prize.getUrl());
                    if (getStage() != null && getStage() instanceof BaseStage) {
                        ((BaseStage) getStage()).setSilenced(true);
                    }
                } else {
                    AppPaths.getInstance().getPlatform().openInBrowser(prize.getUrl());
                    if (getStage() != null && getStage() instanceof BaseStage) {
                        ((BaseStage) getStage()).setSilenced(true);
                    }
                }
            }
        }
    };
    /**
     * Set once, so repeated calls from the mask, the close button and hideTask start the fade only
     * the first time.
     */
    private boolean closing;

    void close() {
        try {
            clearActions();
            if (!closing) {
                closing = true;
                closeButton.setVisible(false);
                mask.addAction(Actions.fadeOut(0.5F));
                // The image fades out and scales to zero over 0.5 seconds at the same time, and
                // the group is removed only after both finish.
                prizeImage.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.fadeOut(0.5F),
                                Actions.scaleTo(0, 0, 0.5F)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Removing the group sets its stage to null, which reaches the
                                // else branch of setStage and disposes the textures.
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
    public void addRawAction(Action action, boolean directly) {
        super.addAction(action);
    }

    // Plays the action as the image's entrance, then shows the close button
    @Override
    public void addAction(Action action) {
        // The image starts at scale 0 and alpha 0.3, so the action passed in animates from that
        // state.
        prizeImage.setScale(0);
        prizeImage.getColor().a = 0.3F;
        prizeImage.addAction(Actions.sequence(
                action,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setTouchable(Touchable.enabled);
                        closeButton.setVisible(true);
                    }
                })));
        // The button is hidden here and shown again by the runnable only after the passed action
        // completes.
        closeButton.setVisible(false);

    }

    @Override
    public void dispose() {
        // Children are cleared before their textures are freed.
        clear();
        if (imageTexture != null) imageTexture.dispose();
        if (maskTexture != null) maskTexture.dispose();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The group covers the whole stage, so the mask catches taps anywhere outside the
            // image.
            setSize(stage.getWidth(), stage.getHeight());

            if (stage instanceof BaseStage) {
                // The width between the insets limits the image. For example, with insets 0 and
                // 1080 and a 1200x800 image, the width becomes 980 and the height 653.3; if the
                // group is 600 tall, the next check makes it 750x500.
                float availableWidth = ((BaseStage) stage).getRightInset() - ((BaseStage) stage).getLeftInset();
                if (prizeImage.getWidth() >= availableWidth) {
                    prizeImage.setSize(availableWidth - 100, (availableWidth - 100) * prizeImage.getHeight() / prizeImage.getWidth());
                }
                if (prizeImage.getHeight() >= getHeight()) {
                    prizeImage.setSize(prizeImage.getWidth() * (getHeight() - 100) / prizeImage.getHeight(), getHeight() - 100);
                }
            }

            // The pixmap is filled with a single colour and then used as a nine-patch with 1-pixel
            // borders, so it can stretch to any size.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            // maskTexture is assigned inline so that dispose can free it; the pixmap is no longer
            // needed once the texture exists.
            mask = new ImageActor(new NinePatchDrawable(new NinePatch(maskTexture = new Texture(pixmap), 1, 1, 1, 1)));
            pixmap.dispose();
            mask.setSize(getWidth(), getHeight());
            // The mask is added first, so it is drawn beneath the image and the close button, and
            // they receive hits before it does.
            addActor(mask);
            mask.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    close();
                }
            });

            prizeImage.setPosition(
                    (stage.getWidth() - prizeImage.getWidth()) / 2,
                    (stage.getHeight() - prizeImage.getHeight()) / 2);
            addActor(prizeImage);
            // The button's centre sits on the image's top-right corner.
            closeButton.setPosition(
                    prizeImage.getX() + prizeImage.getWidth() - closeButton.getWidth() / 2,
                    prizeImage.getY() + prizeImage.getHeight() - closeButton.getHeight() / 2);
            addActor(closeButton);

            closeButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The red channel is lowered while the button is pressed, and returning true
                    // makes touchUp fire.
                    event.getListenerActor().getColor().r = 0.8F;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 1F;
                    // close runs on any release, even one outside the button.
                    close();
                }

            });

            // A non-empty activity id selects the share listener; otherwise the ad listener is
            // used.
            if(prize.getActivityId()!=null&&prize.getActivityId().length()!=0){
                prizeImage.addListener(shareClickListener);
            }else{
                prizeImage.addListener(adClickListener);
            }
        } else {
            dispose();
        }
    }
}
