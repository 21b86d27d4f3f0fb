/*
 * Shows a coupon pop-up over a dim backdrop. The constructor only loads the coupon texture and the
 * close button, and the layout is built in setStage once the group is attached. Clicking the
 * coupon posts one claim request. On success the coupon is saved as claimed and a
 * BeginRewardOkGroup follows, whose callback opens a browser page. Most failure paths show a
 * CouponResultGroup2 fail image. addAction is overridden so actions from outside animate the
 * coupon image, while internal timers go through addRawAction. dismiss fades and shrinks the
 * coupon, then removes the group, which disposes its textures through setStage(null).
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.data.BeginnerRewardResponse;
import com.elrotro.mgarden.data.ReceiveBeginRewardResponse;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class CouponRewardGroup extends Group implements Disposable {
    private Texture couponTexture;//优惠券图片
    private TextureImage dimBackground;//背景颜色
    private Texture dimTexture;//背景颜色
    private TextureImage couponImage;
    private TintOnTouchImage closeButton;//关闭按钮
    private boolean disposed;
    /**
     * Set on the first dismiss so that the close button and the delayed hide cannot both start the
     * exit animation.
     */
    private boolean closing;
    private Texture closeFailTexture;
    private BeginnerRewardResponse.CouponBean coupon;//新手奖励优惠类

    public CouponRewardGroup(BeginnerRewardResponse.CouponBean coupon) {
        super();
        couponTexture = new Texture(Gdx.files.absolute(coupon.getLocalImgPath()), Pixmap.Format.RGBA8888, true);
        couponImage = new TextureImage(couponTexture);
        couponImage.setOrigin(Align.center);
        setOrigin(Align.center);
        closeButton = new TintOnTouchImage("main/imgs/ad_close.png");
        this.coupon = coupon;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A non-null stage means the group has just been attached, so it is sized to the whole
        // stage before its children are laid out.
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            if (stage instanceof BaseStage) {
                BaseStage baseStage = (BaseStage) stage;
                float availableWidth = baseStage.getAvailableWidth() - baseStage.getLeftInset();
                float availableHeight = baseStage.getBottomInset() - baseStage.getTopInset();
                // Shrinks keeping the aspect ratio with a 50-unit margin: a 800x400 image with 650
                // available becomes 600x300, and the height check then runs on those new values.
                if (couponImage.getWidth() > availableWidth - 50) {
                    couponImage.setSize(availableWidth - 50, couponImage.getHeight() * (availableWidth - 50) / couponImage.getWidth());
                }
                if (couponImage.getHeight() > availableHeight - 50) {
                    couponImage.setSize(couponImage.getWidth() * (availableHeight - 50) / couponImage.getHeight(), availableHeight - 50);
                }
            }
            // A fresh 3x3 solid texture is made for the backdrop and stretched as a nine-patch
            // with one-pixel borders, and its texture is kept in dimTexture for dispose.
            Pixmap pixel = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixel.setColor(new Color(136));
            pixel.fill();
            dimBackground = new TextureImage(new NinePatchDrawable(new NinePatch(dimTexture = new Texture(pixel), 1, 1, 1, 1)));
            pixel.dispose();
            dimBackground.setSize(getWidth(), getHeight());
            addActor(dimBackground);
            // Swallows clicks so they don't reach the actors below
            dimBackground.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
            // Stage coordinates match the group's here, because the group covers the stage from
            // its default origin.
            couponImage.setPosition((stage.getWidth() - couponImage.getWidth()) / 2, (stage.getHeight() - couponImage.getHeight()) / 2);
            addActor(couponImage);
            // Puts the close button's centre 40 units left of the coupon's right edge and 20 units
            // below its top edge.
            closeButton.setPosition(couponImage.getX() + couponImage.getWidth() - closeButton.getWidth() / 2 - 40, couponImage.getY() + couponImage.getHeight() - closeButton.getHeight() / 2 - 20);
            addActor(closeButton);
            closeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dismiss();
                }
            });
            // claimListener is a field that is already initialised before the constructor body
            // runs, so it is ready by the time the stage is set.
            couponImage.addListener(claimListener);
        } else {
            // Removal from the stage frees the textures.
            dispose();
        }
    }

    //领取监听器
    public ClickListener claimListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener removes itself on the first click and no path adds it back, so this
            // dialog sends at most one claim request.
            couponImage.removeListener(claimListener);
            if (coupon != null) {
                Toast2.show(getStage(), "领取中...");

                // All values are sent as strings or JSON text: the version and result type are
                // turned into strings, and the whole coupon bean is serialised into "data".
                Map reportParams = new HashMap<>();
                reportParams.put("uid", coupon.getUid());
                reportParams.put("token", UserInfo.get().getToken());
                reportParams.put("appNames", Platform.get().getAppManager().getPackageName());
                reportParams.put("versions", Platform.get().getAppManager().versionCode() + "");
                reportParams.put("channels", Platform.get().getAppManager().getChannel());
                reportParams.put("deviceTypes", Platform.get().getAppManager().deviceType());
                reportParams.put("data", JSONObject.toJSONString(coupon));
                reportParams.put("resultType", coupon.getResultType() + "");
                NetAction.getUrlPrefix();
                // Picks one of two fixed endpoints depending on what the current URL prefix
                // contains.
                String url = NetAction.urlPrefix.contains("www.prod.example")
                        ? "https://cloud.example:7776/store/begin/receiveBeginReward"
                        : "http://test.example:7777/store/begin/receiveBeginReward";
                // The callback receives a loading overlay placed over the coupon image.
                NetAction.doPost(url, reportParams, new NetAction.Callback(UiUtils.createLoadingOverlay(couponImage)) {
                    @Override
                    public void success(NetResult result) {
                        // Assumes a successful result for this request always arrives as a
                        // ReceiveBeginRewardResponse.
                        ReceiveBeginRewardResponse response = (ReceiveBeginRewardResponse) result;
                        onRewardReceived(response);
                    }

                    public void onRewardReceived(final ReceiveBeginRewardResponse response) {
                        Toast2.show(getStage(), "领取成功");
                        trackClick(true);
                        Preferences preferences = PreferenceStore.getBeginnerRewardPreferences();
                        coupon.setIsGet(1);
                        // The key combines uid, id and result type, so each coupon variant for a
                        // user has its own stored entry holding the JSON with isGet set to 1.
                        preferences.putString(coupon.getUid() + coupon.getId() + coupon.getResultType(), JSONObject.toJSONString(coupon));
                        preferences.flush();
                        // Both delayed actions go on the group itself and fire on the same frame.
                        // The hide starts a 0.5 s exit, so the group is still on the stage when
                        // the second action casts getStage().
                        addRawAction(Actions.delay(0.3f, Actions.run(hideRunnable)), true);
                        addRawAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                new BeginRewardOkGroup(((BaseStage) getStage()), coupon.getLocalsuccessPath(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // The page opened is the URL prefix followed by the path
                                        // from the response info.
                                        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, NetAction.urlPrefix + response.getInfo().getLingUrl());
                                        if (getStage() != null && getStage() instanceof BaseStage) {
                                            ((BaseStage) getStage()).setPaused(true);
                                        }
                                    }
                                });
                            }
                        })), true);
                    }

                    @Override
                    public void failed(Throwable e) {
                        trackClick(false);
                        Toast2.show(getStage(), "领取失败");
                        addRawAction(Actions.delay(0.3f, Actions.run(hideRunnable)), true);
                        addRawAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                new CouponResultGroup2(((BaseStage) getStage()), "main/imgs/ic_receive_fail.png", new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        })), true);
                    }

                    @Override
                    public void fail(NetResult result) {
                        trackClick(false);
                        // The "already received" message is handled like a success for storage:
                        // the coupon is saved as claimed and no fail image is shown.
                        if (result.getDescription() != null && result.getDescription().equalsIgnoreCase("您已经领取过该奖励！")) {
                            Toast2.show(getStage(), "您已经领取过该奖励");
                            Preferences preferences = PreferenceStore.getBeginnerRewardPreferences();
                            coupon.setIsGet(1);
                            preferences.putString(coupon.getUid() + coupon.getId() + coupon.getResultType(), JSONObject.toJSONString(coupon));
                            preferences.flush();
                        } else {
                            Toast2.show(getStage(), "领取失败:" + result.getDescription());
                            // Only the other failure descriptions queue the fail image, while the
                            // hide at the end runs for both branches.
                            addRawAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    new CouponResultGroup2(((BaseStage) getStage()), "main/imgs/ic_receive_fail.png", new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            })), true);
                        }

                        addRawAction(Actions.delay(0.3f, Actions.run(hideRunnable)), true);
                    }

                    @Override
                    public void error(NetResult result) {
                        // The error and cancelled paths do the same thing: track a failed click,
                        // show a failure toast, then hide and show the fail image.
                        trackClick(false);
                        Toast2.show(getStage(), "领取失败");
                        addRawAction(Actions.delay(0.3f, Actions.run(hideRunnable)), true);
                        addRawAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                new CouponResultGroup2(((BaseStage) getStage()), "main/imgs/ic_receive_fail.png", new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        })), true);
                    }

                    @Override
                    public void cancelled() {
                        trackClick(false);
                        Toast2.show(getStage(), "领取失败");
                        addRawAction(Actions.delay(0.3f, Actions.run(hideRunnable)), true);
                        addRawAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                new CouponResultGroup2(((BaseStage) getStage()), "main/imgs/ic_receive_fail.png", new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        })), true);
                    }
                });
            } else {
                // With no coupon bean nothing is sent, and the dialog simply hides and records a
                // failed click.
                addRawAction(Actions.delay(0.3f, Actions.run(hideRunnable)), true);
                trackClick(false);
            }
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private void trackClick(boolean sent) {
        // The tracking event is skipped when the platform or its app manager is missing, and it
        // reports the coupon title and resource URL along with whether it was claimed.
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            Map<String, Object> props = new HashMap<>();
            props.put("BackwardPage", "Home");
            props.put("DialogType", "Coupon");
            props.put("DialogName", coupon.getTitle());
            props.put("GetCoupon", sent);
            props.put("URL", coupon.getResUrl());
            Platform.get().getAppManager().track("HomeDialogClick", props);
        }
    }

    private void dismiss() {
        try {
            // The exception catch covers dismiss being called before setStage has created
            // dimBackground.
            if (!closing) {
                closing = true;
                closeButton.setVisible(false);
                // The backdrop fade runs beside the coupon animation, and removal is chained only
                // to the coupon sequence, which ends after 0.5 s.
                dimBackground.addAction(Actions.fadeOut(0.5f));
                couponImage.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f), Actions.scaleTo(0, 0, 0.5f)), Actions.run(new Runnable() {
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

    // Adds the action to the group itself, without the coupon pop-in animation
    public void addRawAction(Action action, boolean flat) {
        super.addAction(action);
    }

    // Actions added from outside animate the coupon image; the close button shows once they finish
    @Override
    public void addAction(Action action) {
        // Each outside action starts from a zero scale and 0.3 alpha on the coupon image. The
        // close button stays hidden until that action finishes, and other actions already on the
        // image are not cleared.
        couponImage.setScale(0);
        couponImage.getColor().a = 0.3f;
        couponImage.addAction(Actions.sequence(action, Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisible(true);
            }
        })));
        closeButton.setVisible(false);
    }

    @Override
    public void dispose() {
        // The flag makes this safe to call both from setStage(null) and from an owner.
        if (disposed) return;
        disposed = true;

        if (couponTexture != null) {
            couponTexture.dispose();
            couponTexture = null;
        }

        if (dimTexture != null) {
            dimTexture.dispose();
            dimTexture = null;
        }
    }
}
