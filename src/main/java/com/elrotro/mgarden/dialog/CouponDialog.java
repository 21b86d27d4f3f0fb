/*
 * Shows a full-screen coupon popup whose image is loaded from a local file, and on a tap on the
 * image posts a claim request to the server. The stage hands the dialog its size when it is
 * attached, and only then are the overlay, scaled image and close button built. The caller's
 * entrance action goes through the overridden addAction, and the close button stays hidden and
 * untouchable until that action ends. Each outcome of the claim shows a toast, may save the coupon
 * as claimed, and queues hide and a result popup on the dialog itself. Hide runs its fade-out
 * once, then removes the dialog, which disposes its textures.
 */
package com.elrotro.mgarden.dialog;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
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
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Map;

public class CouponDialog extends Group implements Disposable {
    Texture overlayTexture;
    TextureImage overlayImage;
    private boolean closing;
    /**
     * Queued by every claim outcome; wrapping hide in a Runnable lets it run after a delay action
     * on the dialog.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private Texture couponTexture;
    private TextureImage couponImage;
    TextureImage closeButton;
    /**
     * Both the claim request and the saved record come from this bean.
     */
    ActivityResponse.CouponBean coupon;

    public CouponDialog(ActivityResponse.CouponBean activityBean) {
        // The image is read from an absolute path on the device, not from bundled assets, and is
        // loaded with mipmaps.
        couponTexture = new Texture(Gdx.files.absolute(activityBean.getLocalImgPath()), Pixmap.Format.RGBA8888, true);
        couponImage = new TextureImage(couponTexture);
        couponImage.setOrigin(Align.center);
        setOrigin(Align.center);
        closeButton = new TextureImage("main/imgs/ad_close.png");
        closeButton.getColor().a = 0.6f;
        // The close button starts dimmed and ignores touches; the Runnable chained in addAction
        // enables and shows it once the entrance action finishes.
        closeButton.setTouchable(Touchable.disabled);
        coupon = activityBean;
    }

    /**
     * Layout happens here, not in the constructor, because sizes depend on the stage; a null stage
     * means the dialog was removed, so its textures are disposed.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            if (stage instanceof BaseStage) {
                BaseStage bs = (BaseStage) stage;

                // 图片过大时缩小，比可用区域小100像素
                float maxImageWidth = bs.getAvailableWidth() - bs.getLeftInset();
                // The width limit is the available width minus the left inset, and the image is
                // shrunk to 100 px under it with the aspect ratio kept. Example: limit 1200 and
                // image 1500x900 become 1100x660. If the height still reaches the dialog height,
                // it is scaled again to 100 px under that: 1100x880 on a 720-high stage becomes
                // 775x620.
                if (couponImage.getWidth() >= maxImageWidth) {
                    couponImage.setSize(maxImageWidth-100, couponImage.getHeight() * (maxImageWidth-100) / couponImage.getWidth());
                    if (couponImage.getHeight() >= getHeight() ) {
                        couponImage.setSize(couponImage.getWidth() * (getHeight()-100) / couponImage.getHeight(), getHeight()-100);
                    }
                }
            }

            // Builds a tiny one-colour nine-patch that stretches to cover the whole dialog behind
            // the coupon.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x88));
            pixmap.fill();
            overlayTexture = new Texture(pixmap);
            overlayImage = new TextureImage(new NinePatchDrawable(new NinePatch(overlayTexture, 1, 1, 1, 1)));

            pixmap.dispose();
            overlayImage.setSize(getWidth(), getHeight());
            addActor(overlayImage);
            // 拦截遮罩上的点击
            overlayImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
            couponImage.setPosition((stage.getWidth() - couponImage.getWidth()) / 2, (stage.getHeight() - couponImage.getHeight()) / 2);
            addActor(couponImage);
            // Centres the close button on the top-right corner of the coupon image, so half of it
            // sticks out past the image.
            closeButton.setPosition(couponImage.getX() + couponImage.getWidth() - closeButton.getWidth() / 2,
                    couponImage.getY() + couponImage.getHeight() - closeButton.getHeight() / 2);
            addActor(closeButton);
            closeButton.addListener(new ClickListener() {
                // touchDown tints the button by lowering its red channel and returns true so that
                // touchUp is delivered. touchUp restores the colour and hides the dialog on any
                // release, even one outside the button.
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 1;
                    hide();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 0.8f;
                    return true;
                }
            });
            // The whole coupon image acts as the claim button.
            couponImage.addListener(receiveListener);
        } else dispose();
    }

    /**
     * The listener removes itself on the first tap, so further taps cannot post the claim again.
     */
    public ClickListener receiveListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            couponImage.removeListener(this);

            // A missing coupon or an id of -1 skips the network call, and the dialog just closes
            // after 0.3 s.
            if (coupon == null || -1 == coupon.getCoupon_id()) {
                addDelayedAction(Actions.delay(0.3f, Actions.run(hideTask)), true);
                return;
            }
            Toast2.show(getStage(), "领取中...");
            Map<String, String> params = new HashMap<>();
            params.put("uid", coupon.getUid());
            params.put("token", UserInfo.get().getToken());
            params.put("couponId", coupon.getCoupon_id() + "");
            // The loading overlay is laid over the coupon image while the request is in flight.
            NetAction.doPost("myt_activity/couponAction_receiveCoupon.do", params, new NetAction.Callback<NetResult>(UiUtils.createLoadingOverlay(couponImage)) {
                @Override
                public void success(NetResult result) {
                    Toast2.show(getStage(), "领取成功");
                    // On success the coupon is marked claimed and stored as JSON under the key uid
                    // concatenated with id, then flushed so the record is written to storage.
                    Preferences preferences = PreferenceStore.getCouponPreferences();
                    coupon.setIsGet(1);//置为已领取
                    preferences.putString(coupon.getUid() + coupon.getId(), JSONObject.toJSONString(coupon));
                    preferences.flush();
                    // Both delays go through addDelayedAction and so run on the dialog; going
                    // through addAction would reset the coupon image's scale and alpha.
                    addDelayedAction(Actions.delay(0.3f, Actions.run(hideTask)), true);
                    addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The success popup's callback opens the platform's coupon screen.
                            new CouponResultGroup2((BaseStage) getStage(), "main/imgs/ic_receive_success.png", new Runnable() {
                                @Override
                                public void run() {
                                    Platform.get().getAppManager().gotoCoupon(Gdx.app);
                                }
                            });
                        }
                    })), true);
                }

                // Failed, cancelled and error outcomes all show the failure toast, close the
                // dialog and show the failure popup, whose callback does nothing.
                @Override
                public void failed(Throwable t) {
                    Toast2.show(getStage(), "领取失败");
                    addDelayedAction(Actions.delay(0.3f, Actions.run(hideTask)), true);
                    addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            new CouponResultGroup2((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    })), true);
                }

                @Override
                public void cancelled() {
                    Toast2.show(getStage(), "领取失败");
                    addDelayedAction(Actions.delay(0.3f, Actions.run(hideTask)), true);
                    addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            new CouponResultGroup2((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    })), true);
                }

                @Override
                public void fail(NetResult result) {
                    // A server answer whose description matches the already-claimed message,
                    // ignoring case, is handled as a success: the coupon is saved as claimed as
                    // well. Here the popup callback also pauses a BaseStage after opening the
                    // coupon screen.
                    if (result.getDescription() != null && result.getDescription().equalsIgnoreCase("您已经领取过该奖励！")) {
                        Toast2.show(getStage(), "领取成功");
                        Preferences preferences = PreferenceStore.getCouponPreferences();
                        coupon.setIsGet(1);//置为已领取
                        preferences.putString(coupon.getUid() + coupon.getId(), JSONObject.toJSONString(coupon));
                        preferences.flush();
                        addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                new CouponResultGroup2((BaseStage) getStage(), "main/imgs/ic_receive_success.png", new Runnable() {
                                    @Override
                                    public void run() {
                                        Platform.get().getAppManager().gotoCoupon(Gdx.app);
                                        if (getStage() != null && getStage() instanceof BaseStage) {
                                            ((BaseStage)getStage()).setPaused(true);
                                        }
                                    }
                                });
                            }
                        })), true);
                    } else {
                        // Any other failure shows the server's description in the toast.
                        Toast2.show(getStage(), "领取失败:" + result.getDescription());
                        addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                new CouponResultGroup2((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        })), true);
                    }
                    // Both branches close the dialog after 0.3 s; here it is queued after the
                    // result popup's delay.
                    addDelayedAction(Actions.delay(0.3f, Actions.run(hideTask)), true);
                }

                @Override
                public void error(NetResult result) {
                    Toast2.show(getStage(), "领取失败");
                    addDelayedAction(Actions.delay(0.3f, Actions.run(hideTask)), true);
                    addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            new CouponResultGroup2((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    })), true);
                }
            });
        }
    };

    /**
     * The closing flag makes the fade-out start only once, even if the close button and a queued
     * hideTask both fire. The overlay fades while the coupon fades and shrinks to zero over 0.5 s,
     * and then the dialog removes itself.
     */
    void hide() {
        try {
            if (!closing) {
                closing = true;
                closeButton.setVisible(false);
                overlayImage.addAction(Actions.fadeOut(0.5f));
                couponImage.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f),
                        Actions.scaleTo(0, 0, 0.5f)), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                })));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the action to the dialog through the superclass, skipping the coupon-image override;
     * the delayed flag is not read.
     */
    public void addDelayedAction(Action action, boolean delayed) {
        super.addAction(action);
    }

    // 动作作用在券图片上，结束后显示关闭按钮
    @Override
    public void addAction(Action action) {
        // Any action added to the dialog runs on the coupon image, starting from scale 0 and alpha
        // 0.3, so it acts as the entrance animation. The close button is hidden until that action
        // ends.
        couponImage.setScale(0);
        couponImage.getColor().a = 0.3f;
        couponImage.addAction(Actions.sequence(action, Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.setTouchable(Touchable.enabled);
                closeButton.setVisible(true);
            }
        })));
        closeButton.setVisible(false);
    }

    /**
     * Also called from setStage when the stage becomes null, so both textures are freed when the
     * dialog is removed.
     */
    @Override
    public void dispose() {
        clear();
        if (couponTexture != null) couponTexture.dispose();
        if (overlayTexture != null) overlayTexture.dispose();
    }
}
