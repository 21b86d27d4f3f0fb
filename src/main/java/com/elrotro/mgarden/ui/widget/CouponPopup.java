/*
 * Shows a modal coupon popup. It loads the coupon's downloaded image from an absolute path, covers
 * the stage with an overlay that swallows clicks, centres the image with a close button on its
 * top-right corner, and claims the coupon over the network when the image is tapped. Layout and
 * overlay creation wait for setStage; removal from the stage disposes the textures. addAction is
 * overridden to run a caller's entrance animation on the image, starting from scale 0, and to
 * reveal the close button only when that animation ends. Actions meant for the group itself go
 * through addDelayedAction. Every claim outcome shows a toast, closes the popup after 0.3 s and
 * opens a TipDialog; success also records the coupon as claimed in the coupon preferences.
 */
package com.elrotro.mgarden.ui.widget;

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
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.Toast2;
import com.elrotro.mgarden.utils.anim.WidgetUtils;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class CouponPopup extends Group implements Disposable {

    private ImageActor couponImage;
    /**
     * 遮罩
     */
    ImageActor overlay;
    /**
     * Created in setStage for the overlay and released in dispose.
     */
    Texture overlayTexture;
    /**
     * 关闭按钮
     */
    ImageActor closeButton;
    /**
     * Set on the first hidePopup so that repeated close requests do not restart the exit
     * animation.
     */
    private boolean closing;

    /**
     * Shared runnable that the delayed close actions schedule.
     */
    Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };
    /**
     * Owned by this popup and released in dispose.
     */
    private Texture bgTexture;
    ActivityResponse.CouponBean coupon;

    public CouponPopup(ActivityResponse.CouponBean coupon) {
        // The image is read from an absolute file path with mipmaps enabled. The file must exist
        // when the popup is constructed.
        bgTexture = new Texture(Gdx.files.absolute(coupon.getLocalImgPath()),Pixmap.Format.RGBA8888,true);
        couponImage = new ImageActor(bgTexture);
        couponImage.setOrigin(Align.center);
        setOrigin(Align.center);
        closeButton = new ImageActor("main/imgs/ad_close.png");
        closeButton.getColor().a = 0.6f;
        // The button stays untouchable until the entrance animation passed to addAction finishes.
        closeButton.setTouchable(Touchable.disabled);
        this.coupon = coupon;
    }

    void hidePopup() {
        try {
            if (!closing) {
                closing = true;
                closeButton.setVisible(false);
                // Overlay and image fade over 0.5 s. Only after the image has also shrunk to zero
                // does remove() run, and remove() calls setStage(null), which disposes the
                // textures.
                overlay.addAction(Actions.fadeOut(0.5f));
                couponImage.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.fadeOut(0.5f),
                                Actions.scaleTo(0, 0, 0.5f)
                        )
                        ,
                        Actions.run(new Runnable() {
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

    /**
     * The boolean is ignored. Calling super bypasses the override below, so these actions run on
     * the group and not on the image.
     */
    public void addDelayedAction(Action action, boolean bool) {
        super.addAction(action);
    }

    @Override
    public void addAction(Action action) {
        // The image starts at scale 0 and alpha 0.3. The passed action animates from there, and
        // the close button becomes usable only after the action completes.
        couponImage.setScale(0);
        couponImage.getColor().a = 0.3f;
        couponImage.addAction(Actions.sequence(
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
        // Children and their listeners are removed before the textures they draw are freed.
        clear();
        if (bgTexture != null) {
            bgTexture.dispose();
        }
        if (overlayTexture != null) {
            overlayTexture.dispose();
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The popup covers the whole stage so that the overlay can block input everywhere.
            setSize(stage.getWidth(), stage.getHeight());
            if (stage instanceof BaseStage) {
                // Fits the image between the insets while keeping its aspect ratio. For example,
                // with insets 40 and 1240 the width is 1200, so a 1300×650 image becomes 1100×550.
                // If the stage is 500 high, 550 ≥ 500, and the image becomes 800×400. The height
                // check runs only when the width was reduced.
                float availableWidth = ((BaseStage) stage).getRightInset() - ((BaseStage) stage).getLeftInset();
                if (couponImage.getWidth() >= availableWidth) {
                    couponImage.setSize(availableWidth-100, (availableWidth-100) * couponImage.getHeight() / couponImage.getWidth());
                    if (couponImage.getHeight() >= getHeight()) {
                        couponImage.setSize(couponImage.getWidth() * (getHeight() - 100)/couponImage.getHeight(),getHeight()-100);
                    }
                }
            }
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x88));
            pixmap.fill();
            // A nine-patch with 1 px borders stretches the tiny pixmap to any size. The texture is
            // kept in overlayTexture so dispose can free it.
            overlay = new ImageActor(new NinePatchDrawable(new NinePatch(overlayTexture = new Texture(pixmap), 1, 1, 1, 1)));
            // The pixmap is no longer needed once its pixels are uploaded into the texture.
            pixmap.dispose();
            overlay.setSize(getWidth(), getHeight());
            addActor(overlay);
            // 拦截遮罩上的点击，不向下传递
            overlay.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
            // Centring uses the stage size, which equals the group size set above.
            couponImage.setPosition((stage.getWidth() - couponImage.getWidth()) / 2, (stage.getHeight() - couponImage.getHeight()) / 2);
            addActor(couponImage);

            // Offsetting by half the button's size centres the button on the image's top-right
            // corner.
            closeButton.setPosition(couponImage.getX() + couponImage.getWidth() - closeButton.getWidth() / 2,
                    couponImage.getY() + couponImage.getHeight() - closeButton.getHeight() / 2);
            addActor(closeButton);
            closeButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Darkens the red channel while pressed. Returning true ensures the matching
                    // touchUp is delivered.
                    event.getListenerActor().getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 1f;
                    // This runs on any release after a press, even outside the button, so
                    // releasing anywhere closes the popup.
                    hidePopup();
                }
            });

            // 点击图片领取优惠券
            couponImage.addListener(claimListener);
        } else {
            // A null stage means the popup was removed, so its textures are freed and it cannot be
            // shown again.
            dispose();
        }
    }

    /**
     * Removes itself on the first tap, so each popup sends at most one claim request.
     */
    public ClickListener claimListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            couponImage.removeListener(this);
            // A missing coupon or an id of -1 skips the request and only closes the popup after
            // 0.3 s.
            if (coupon == null || -1 == coupon.getCoupon_id()) {
                addDelayedAction(Actions.delay(0.3f, Actions.run(hideAction)), true);
            } else{
                Toast2.showMessage(getStage(), "领取中...");
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("uid", coupon.getUid());
                paramMap.put("token", UserInfo.get().getToken());
                paramMap.put("couponId", "" + coupon.getCoupon_id());
                // The request sends the coupon's uid, the current user's token and the coupon id
                // as a string.
                NetHelper.doPost("myt_activity/couponAction_receiveCoupon.do", paramMap,
                        new NetHelper.ResultCallback2<NetResult>(WidgetUtils.attachLoading(couponImage)) {
                    @Override
                    public void cancelled() {
                        Toast2.showMessage(getStage(), "领取失败");
                        addDelayedAction(Actions.delay(0.3f, Actions.run(hideAction)), true);
                        addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new  Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        })), true);
                    }

                    @Override
                    public void error(NetResult result) {
                        Toast2.showMessage(getStage(), "领取失败");
                        addDelayedAction(Actions.delay(0.3f, Actions.run(hideAction)), true);
                        addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new  Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        })), true);
                    }

                    @Override
                    public void fail(NetResult result) {
                        // A description matching the already-claimed message, compared without
                        // case, is treated as success. The coupon is stored as claimed, and
                        // closing the dialog also refreshes the BaseStage.
                        if (result.getDescription() != null && result.getDescription().equalsIgnoreCase("您已经领取过该奖励！")) {
                            Toast2.showMessage(getStage(), "领取成功");
                            Preferences preferences = PreferenceStore.getCouponPrefs();
                            coupon.setIsGet(1);
                            // The claimed coupon is saved as JSON under the key getUid() +
                            // getId(). flush writes it to storage.
                            preferences.putString(coupon.getUid() + coupon.getId(), JSONObject.toJSONString(coupon));
                            preferences.flush();
                            addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    TipDialog tipDialog = new TipDialog((BaseStage) getStage(), "main/imgs/ic_receive_success.png", new Runnable() {
                                        @Override
                                        public void run() {
                                            AppPaths.getInstance().getManager().refresh(Gdx.app);
                                            if (getStage() != null && getStage() instanceof BaseStage) {
                                                ((BaseStage) getStage()).refresh(true);
                                            }
                                        }
                                    });
                                }
                            })), true);
                        } else {
                            Toast2.showMessage(getStage(), "领取失败:" + result.getDescription());
                            addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    new TipDialog((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new  Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            })), true);
                        }
                        // Runs for both branches, so every fail result closes the popup after 0.3
                        // s.
                        addDelayedAction(Actions.delay(0.3f, Actions.run(hideAction)), true);
                    }

                    @Override
                    public void failed(Throwable e) {
                        Toast2.showMessage(getStage(), "领取失败");
                        addDelayedAction(Actions.delay(0.3f, Actions.run(hideAction)), true);
                        addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new  Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        })), true);
                    }

                    @Override
                    public void success(NetResult result) {
                        // Marks the coupon as claimed, stores it and schedules the close and the
                        // success dialog. Unlike the fail path, this dialog's callback refreshes
                        // only the manager.
                        Toast2.showMessage(getStage(), "领取成功");
                        Preferences preferences = PreferenceStore.getCouponPrefs();
                        coupon.setIsGet(1);
                        preferences.putString(coupon.getUid() + coupon.getId(), JSONObject.toJSONString(coupon));
                        preferences.flush();
                        addDelayedAction(Actions.delay(0.3f, Actions.run(hideAction)), true);
                        addDelayedAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog((BaseStage) getStage(), "main/imgs/ic_receive_success.png", new Runnable() {
                                    @Override
                                    public void run() {
                                        AppPaths.getInstance().getManager().refresh(Gdx.app);
                                    }
                                });
                            }
                        })), true);
                    }
                });
            }
        }
    };
}
