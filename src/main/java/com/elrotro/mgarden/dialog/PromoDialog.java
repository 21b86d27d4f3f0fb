/*
 * Shows a full-screen promotional popup: a dimming mask, an image loaded from a file path, and,
 * depending on the data's type, an action button, a gold text label and a close button. The
 * constructor only builds the image and type-specific widgets; layout, listeners, entrance
 * animations and the mask are created in setStage once the group joins a stage, and removal from
 * the stage disposes the textures. Clicks either open a URL, call a platform screen, or post a
 * reward claim whose callback shows a toast, records a tracking event and closes. close() plays a
 * 0.5-second exit animation, then removes the group and runs the optional close callback.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.data.PWInfoBean;
import com.elrotro.mgarden.data.ReceiveBeginRewardResponse;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class PromoDialog extends Group implements Disposable {
    private TextureImage imageActor;
    private TextureImage closeButton;
    private TextureImage actionButton;
    private NativeLabel label;
    private Texture texture;
    private Texture maskTexture;
    private TextureImage mask;
    /**
     * Set on the first close() so a second call (mask tap, countdown expiry, network callback)
     * does not replay the exit animation or run the close callback twice.
     */
    private boolean closing;
    /**
     * Lets the click handler schedule close() through Actions.run after a delay instead of closing
     * immediately.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }

    private Runnable closeCallback;


    /**
     * Shared by the image and the action button. Types 1 and 3 open the URL, and types 0 and 2
     * claim a reward; actionId 15 overrides both.
     */
    public ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Drops pending actions on this group, then detaches from both actors so repeated taps
            // during the 0.3-second delay cannot start a second navigation or claim.
            clearActions();
            imageActor.removeListener(clickListener);
            if(actionButton != null) {
                actionButton.removeListener(clickListener);
            }
            addAction(Actions.delay(0.3F,Actions.run(closeRunnable)));

            if (info.getActionId() == 15) {
                Platform.get().getAppManager().gotoWXOfficialAccount(Gdx.app);
            } else if (1 == info.getType() || 3 == info.getType()) {
                if (info != null && info.getUrl() != null && info.getUrl().length() != 0) {
                    trackClick(false);

                    // Values not starting with "http"/"HTTP" are passed to Gdx.net.openURI, and
                    // the stage is paused only if openURI reports success. Web URLs go to the
                    // platform browser instead.
                    if (!(info.getUrl().startsWith("http") || info.getUrl().startsWith("HTTP") )) {
                        if (Gdx.net.openURI(info.getUrl())) {
                            if (getStage() != null && getStage() instanceof BaseStage) {
                                ((BaseStage) getStage()).setPaused(true);
                            }
                        }
                    } else {
                        // An openMode of 0 selects the in-app browser, and any other value hands
                        // the URL to gotoWeb. Either way the stage is paused afterwards.
                        if (info.getOpenMode() == 0) {
                            Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, info.getUrl());
                        } else {
                            Platform.get().getAppManager().gotoWeb(info.getUrl());
                        }
                        if (getStage() != null && getStage() instanceof BaseStage) {
                            ((BaseStage) getStage()).setPaused(true);
                        }
                    }
                }

            } else {
                if (0 == info.getType() || 2 == info.getType()) {
                    // The type 0 action button is named "0" in the constructor, so tapping it
                    // claims without navigation (nav=false), while tapping the image claims and
                    // then goes to the course center.
                    if (0 == info.getType() && event.getListenerActor().getName() != null && event.getListenerActor().getName().equals("0")) {
                        claimReward(false);
                    } else {
                        claimReward(true);
                    }
                }
            }
        }
    };
    private String backwardPage;
    private Sound bgMusic;

    private PWInfoBean info;

    /**
     * Image paths containing "logo" are read as internal assets and all others as absolute files,
     * both with mipmaps. Type 0 gets a next button, type 2 a button plus a title label, type 3 a
     * button plus a countdown label, and type 1 neither.
     */
    public PromoDialog(PWInfoBean data) {
        this.info = data;
        if(data.getImgPath().contains("logo")){
            texture = new Texture(Gdx.files.internal(data.getImgPath()), Pixmap.Format.RGBA8888, true);
        }else{
            texture = new Texture(Gdx.files.absolute(data.getImgPath()), Pixmap.Format.RGBA8888, true);
        }

        imageActor = new TextureImage(texture);
        imageActor.setOrigin(Align.center);//重要
        setOrigin(Align.center);

        closeButton = new TextureImage((TextureAtlas) AssetLoader.get().load("parents2/imgs/settings.atlas"), "pop_ic_close");

        if(data.getType() == 0){
            actionButton = new TextureImage("main/imgs/pop_btn_next.png");
            actionButton.setName("0");
        } else if(data.getType() == 2){
            actionButton = new TextureImage("main/imgs/btn_get_now.png");
            NativeFont font = new NativeFont();
            font.setSize(25);
            label = new NativeLabel(data.getTitle(), font, Color.GOLD);
        } else if(data.getType() == 3) {
            actionButton = new TextureImage("main/imgs/btn_use_now.png");
            NativeFont font = new NativeFont();
            font.setSize(25);
            String text = String.format("距离失效还有：%s","00时00分00秒");
            label = new NativeLabel(text, font, Color.GOLD);
        }
    }

    /**
     * Runs when the group is added to a stage (stage non-null) or removed from one (null), so
     * layout is built per attach and resources are released on detach.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            //如果原始宽超出屏幕可宽度 则限定大小
            if(stage instanceof BaseStage) {
                float availableWidth = ((BaseStage)stage).getAvailableWidth() - ((BaseStage)stage).getLeftInset() ;
                float availableHeight = ((BaseStage)stage).getBottomInset() - ((BaseStage)stage).getTopInset();
                // Shrinks the image to fit with a 50-unit margin, keeping its aspect ratio. For
                // example, width 1000 with 800 available becomes 750 wide, and a height of 600
                // becomes 600*750/1000 = 450. The height check then runs on the already reduced
                // size.
                if(imageActor.getWidth() > (availableWidth - 50)){
                    imageActor.setSize(availableWidth - 50 , imageActor.getHeight() * (availableWidth - 50) / imageActor.getWidth());
                };
                if(imageActor.getHeight() > availableHeight - 50){
                    imageActor.setSize(imageActor.getWidth() * (availableHeight - 50)/ imageActor.getHeight() , availableHeight - 50);
                };
            }

            // A 3x3 pixmap filled with Color(0x88), read as RGBA8888, i.e. black with alpha 0x88,
            // is stretched as a nine-patch over the whole stage. Its texture is kept in
            // maskTexture so dispose() can free it.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x88));
            pixmap.fill();
            NinePatch patch = new NinePatch(maskTexture = new Texture(pixmap), 1, 1, 1, 1);
            mask = new TextureImage(new NinePatchDrawable(patch));
            pixmap.dispose();
            mask.setSize(getWidth(), getHeight());
            addActor(mask);
            mask.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Tapping outside the content closes every type except 0, which can only be
                    // left through its button or the image.
                    if(info.getType() != 0){
                        close();
                    }
                }
            });
            // Type 0 stacks the image 20 units above the next button inside an inner group,
            // centers that group on the stage, makes the image clickable and plays a voice clip.
            if(info.getType() == 0){
                Group group = new Group();
                actionButton.setPosition((imageActor.getX() + imageActor.getWidth() - actionButton.getWidth())/2, 0);
                imageActor.setPosition(0, actionButton.getHeight() + 20);
                group.addActor(imageActor);
                group.addActor(actionButton);
                group.setOrigin(Align.center);//重要
                addActor(group);
                group.setSize(imageActor.getWidth(), imageActor.getHeight() + actionButton.getHeight() + 20);
                group.setPosition((stage.getWidth() - group.getWidth()) / 2f,
                        (stage.getHeight() - group.getHeight()) / 2f);

                imageActor.addListener(clickListener);
                bgMusic= (Sound)AssetLoader.get().load("music/main/svo_new_user_scholarship.mp3");
                if(bgMusic != null){
                    bgMusic.play();
                }

            }else if(info.getType() == 2){

                Group group = new Group();
                imageActor.setPosition(0, 0);
                actionButton.setPosition((imageActor.getX() + imageActor.getWidth() - actionButton.getWidth())/2,
                        imageActor.getY() + 40);
                label.setPosition((imageActor.getX() + imageActor.getWidth() - label.getWidth())/2,
                        actionButton.getY() -10);

                group.addActor(imageActor);
                group.addActor(actionButton);
                group.addActor(label);
                group.setOrigin(Align.center);//重要
                addActor(group);
                group.setSize(imageActor.getWidth(), imageActor.getHeight());
                group.setPosition((stage.getWidth() - group.getWidth()) / 2f,
                        (stage.getHeight() - group.getHeight()) / 2f);
            }else if(info.getType() == 3){

                Group group = new Group();
                imageActor.setPosition(0, 0);
                actionButton.setPosition((imageActor.getX() + imageActor.getWidth() - actionButton.getWidth())/2,
                        imageActor.getY() + 50);
                label.setPosition((imageActor.getX() + imageActor.getWidth() - label.getWidth())/2,
                        actionButton.getY() + actionButton.getHeight());

                group.addActor(imageActor);
                group.addActor(actionButton);
                group.addActor(label);
                group.setOrigin(Align.center);//重要
                addActor(group);
                group.setSize(imageActor.getWidth(), imageActor.getHeight());
                group.setPosition((stage.getWidth() - group.getWidth()) / 2f,
                        (stage.getHeight() - group.getHeight()) / 2f);

                // An empty content string parses as 0. A non-numeric one would throw
                // NumberFormatException from parseLong.
                if(info.getContent() != null) countdown = Long.parseLong(info.getContent().isEmpty()?"0":info.getContent());
                // With countdown > 0 the tick repeats forever, otherwise it runs once. Each tick
                // formats countdown as a target time, re-centers the label for its new width and
                // decrements countdown. It closes once the hours, minutes and seconds computed by
                // that format sum to zero or less.
                label.addAction(Actions.repeat(countdown > 0 ? RepeatAction.FOREVER : 1, Actions.delay(1, Actions.run(new Runnable() {

                    @Override
                    public void run() {

                        label.setText("距离失效还有："+formatCountdown(countdown));
                        label.setPosition((imageActor.getX() + imageActor.getWidth() - label.getWidth())/2,
                                actionButton.getY() + actionButton.getHeight());
                        if(countdown > 0) {
                            countdown--;

                            if(hours + minutes + seconds <= 0) { label.clearActions(); close();   }
                        }
                    }

                })
                 )));
            }else {
                // Any other type, including 1, shows only the centered image, which carries the
                // click listener.
                imageActor.setPosition((stage.getWidth() - imageActor.getWidth()) / 2f,
                        (stage.getHeight() - imageActor.getHeight()) / 2f);
                addActor(imageActor);
                imageActor.addListener(clickListener);
            }

            // The close button is added to the stage only for type 1, although it is positioned
            // and gets a listener for every type.
            if(info.getType() == 1) {
                addActor(closeButton);
            }
            // Puts the button just right of the image's right edge (offset by a fifth of its
            // width), aligned with the image's top.
            closeButton.setPosition(imageActor.getX() + imageActor.getWidth() + closeButton.getWidth() / 5f,
                        imageActor.getY() + imageActor.getHeight() - closeButton.getHeight());
            closeButton.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // For reward types, closing still posts a claim with nav=false, so the
                        // reward is requested even when dismissed.
                        if(info.getType() == 0 || info.getType() == 2 || info.getType() == 3) {
                            claimReward(false);
                        }else {
                            close();
                            trackClose(false);
                        }
                    }
                });

            // Both actions run on the same actor at once. The instant scaleTo(0)/fadeOut(0) acts
            // first, so the 0.3-second grow-and-fade-in starts from zero scale and transparency.
            // Reversing the two calls would leave the actor invisible.
            imageActor.addAction(Actions.parallel(Actions.scaleTo(0, 0, 0), Actions.fadeOut(0)));
            imageActor.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.fadeIn(0.3f)));

            if(actionButton != null){
                actionButton.addListener(clickListener);
                actionButton.addAction(Actions.parallel(Actions.scaleTo(0, 0, 0), Actions.fadeOut(0)));
                actionButton.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.fadeIn(0.3f)));
            }
            if(label != null){
                label.addAction(Actions.parallel(Actions.scaleTo(0, 0, 0), Actions.fadeOut(0)));
                label.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.fadeIn(0.3f)));
            }
            // Hidden until the 0.3-second entrance animation has finished.
            closeButton.setVisible(false);
            closeButton.addAction(Actions.delay(0.3f,Actions.run(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisible(true);
                }
            })));
        } else {
            // Removal from the stage disposes the textures, so a removed dialog must not be added
            // again.
            dispose();
        }
    }

    long countdown,hours,minutes,seconds;
    /**
     * Treats time as epoch milliseconds and splits its distance from now into hours, minutes and
     * seconds, stored in fields for the countdown check. For example, now + 3,725,000 ms gives 1
     * h, 2 min, 5 s and the text "01时02分05秒".
     */
    public String formatCountdown(long time){

        Date d1 = new Date(time);
        Date d2 = new Date(System.currentTimeMillis());    // 表示现在的时间

        long diff = d1.getTime() - d2.getTime();

        hours = diff / ( 1000 * 60 * 60);    //小时
        minutes = ( diff % (1000 * 60 * 60) ) / (1000* 60);    //分钟
        seconds = (diff % (1000 * 60)) / 1000;  //秒钟

        return (hours<10?"0"+hours:hours)+"时"+(minutes<10?"0"+minutes:minutes)+"分"+(seconds<10?"0"+seconds:seconds)+"秒";
    }


    /**
     * nav chooses between navigation to the course center and a plain close on success, and
     * selects which tracking event is sent.
     */
    private void claimReward(boolean nav) {
        // Detaching first stops further image taps from posting duplicate claims while the request
        // is pending.
        imageActor.removeListener(clickListener);

        Map<String, String> params = new HashMap<>();
        params.put("uid", UserInfo.get().getUid());
        params.put("token", UserInfo.get().getToken());
        params.put("couId", ""+info.getBusinessId());
        // resultType is "1" for type 0 and "4" for types 2 and 3. Type 1 sends none.
        if(info.getType() == 0) {
            params.put("resultType", "1");
        }else if(2 == info.getType() || 3 == info.getType()) {
            params.put("resultType", "4");
        }
        String url = info.getUrl();
        if( url != null && url.length() != 0) {

            if(-1 != url.indexOf("&") &&  (url.startsWith("http") || url.startsWith("HTTP"))){
                url = url.substring(url.indexOf("&") + 1);
            }
            String[] urls = url.split("&");
            if (urls != null && urls.length != 0){
                for(String param : urls){
                    String[] kv = param.split("=");

                    // Only pieces with exactly one "=" are used, and put overwrites any earlier
                    // key, including uid or token.
                    if(kv.length == 2) params.put(kv[0], kv[1]);
                }
            }

        }
        // isDebug selects between the test and production claim endpoints. The callback is built
        // with a loading overlay from UiUtils over the image.
        NetAction.doPost(Platform.get().getAppManager().isDebug()?
                        "http://test.api.example:7777/store/begin/receiveBeginReward":"https://cloud.api.example:7776/store/begin/receiveBeginReward",
                params, new NetAction.Callback(UiUtils.createLoadingOverlay(imageActor)) {
                    @Override
                    public void success(NetResult result) {
                        onReceiveSuccess((ReceiveBeginRewardResponse) result);
                    }

                    @Override
                    public void failed(Throwable err) {
                        cancelled();
                    }

                    @Override
                    public void fail(NetResult result) {
                        // A failure carrying the already-claimed message is treated as a success
                        // for tracking (true) and closes. Every other fail, error or exception
                        // goes through cancelled().
                        if (result.getDescription() != null && result.getDescription().equalsIgnoreCase("您已经领取过该奖励！")) {
                            Toast2.show(getStage(), result.getDescription());
                            close();
                            if(nav){
                                trackClick(true);
                            }else {
                                trackClose(true);
                            }
                        } else {
                            cancelled();
                        }
                    }

                    @Override
                    public void error(NetResult result) {
                        cancelled();
                    }

                    @Override
                    public void cancelled() {
                        // Records the tap as unsuccessful, shows the failure toast and closes the
                        // dialog.
                        if(nav){
                            trackClick(false);
                        }else {
                            trackClose(false);
                        }
                        Toast2.show(getStage(), "领取失败");
                        close();
                    }

                    private void onReceiveSuccess(ReceiveBeginRewardResponse result) {
                        // The toast text depends on whether a scholarship (type 0) or a coupon was
                        // granted. When nav is true, the course center is then opened and the
                        // stage paused.
                        if(info.getType() == 0) {
                            Toast2.show(getStage(), "奖学金已放入账户");
                        }else {
                            Toast2.show(getStage(), "快去使用优惠券吧！");
                        }
                        if (nav) {
                            trackClick(true);
                            Platform.get().getAppManager().gotoCourseCenter(Gdx.app,"1");
                            if (getStage() != null && getStage() instanceof BaseStage) {
                                ((BaseStage) getStage()).setPaused(true);
                            }
                        } else {
                            trackClose(true);
                        }
                        close();
                    }
                });
    }

    /**
     * The exit animation's completion callback calls remove(), which detaches the group and
     * triggers setStage(null) and dispose(). The close callback runs after that.
     */
    public void close() {
        try {
            // Cancels pending group actions such as the delayed close scheduled by the click
            // handler.
            clearActions();
            if (!closing) {
                closing = true;
                closeButton.setVisible(false);
                if (actionButton!= null) {
                    actionButton.setVisible(false);
                }
                if (label!= null) {
                    label.setVisible(false);
                }
                if (bgMusic != null) {
                    bgMusic.pause();
                }

            // mask is created in setStage, so calling close() before the dialog was staged throws
            // here, and the exception is only printed.
            mask.addAction(Actions.fadeOut(0.5F));
            imageActor.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5F), Actions.scaleTo(0, 0, 0.5F)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    remove();

                    if (closeCallback != null) closeCallback.run();
                } })));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackwardPage(String backwardPage) {
        this.backwardPage = backwardPage;
    }

    /**
     * Sends HomeDialogClick with page context. DialogType is "Coupon" for type 0 and "Welfare"
     * otherwise, and type 0 reports the claim result while other types report the URL instead.
     */
    private void trackClick(boolean getCoupon) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("BackwardPage", backwardPage);
            map.put("CurrentPage", "Home");
            map.put("DialogType", info.getType() == 0 ? "Coupon" : "Welfare");
            map.put("DialogName", info.getTitle());
            if (info.getType() == 0) {
                map.put("GetCoupon", getCoupon);
            } else {
                map.put("URL", info.getUrl());
            }
            Platform.get().getAppManager().track("HomeDialogClick", map);
        }
    }

    /**
     * Sends CloseDialogClick with the same context as trackClick but no URL. The claim result is
     * included only for type 0.
     */
    private void trackClose(boolean getCoupon) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("BackwardPage", backwardPage);
            map.put("CurrentPage", "Home");
            map.put("DialogType", info.getType() == 0 ? "Coupon" : "Welfare");
            map.put("DialogName", info.getTitle());
            if (info.getType() == 0) {
                map.put("GetCoupon", getCoupon);
            }
            Platform.get().getAppManager().track("CloseDialogClick", map);
        }
    }

    /**
     * Clears children and actions, then frees the image and mask textures. maskTexture is still
     * null if the dialog was never staged.
     */
    @Override
    public void dispose() {
        clear();
        if (texture != null) {
            texture.dispose();
        }
        if (maskTexture != null) {
            maskTexture.dispose();
        }
    }
}
