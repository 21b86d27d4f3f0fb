/*
 * Shows a modal share-to-unlock popup over the whole stage and turns a share-button tap into a
 * platform share call. All actors are built in setStage when the group joins a stage, after which
 * showPopup fades in a dim layer and slides the content panel down to the centre. A share tap
 * first fetches share data for classId through BookApi. On success, hidePopup slides everything
 * away and then runs a Runnable chosen by the tapped button's name; that Runnable tracks the
 * click, calls shareUnLock and runs onComplete. Removing the group from its stage stops and
 * disposes the sound effect it started.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.by.classes.other.ElementListScreen;
import com.elrotro.mgarden.videoplayer.VideoPlayerScreen;
import com.elrotro.mgarden.data.WxShareResponse;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;

/**
 * 点击之后可以分享
 */
public class ShareUnlockDialog extends Group {

    private TextureImage dimBackground;
    private Music sfx;
    private TextureImage contentImage;
    private Group content;
    private TintOnTouchImage closeButton;
    /**
     * Picks the content background in setStage; style 2 together with a classId containing "xb"
     * also adds the extra shiwan button.
     */
    private int style;

    /**
     * Shared by both share buttons, which are told apart only by their actor names, "Friend" and
     * "Circle".
     */
    private ClickListener shareListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final Actor button = event.getListenerActor();
            // The dialog stays open while the request runs; only the success path closes it.
            BookApi.getWxShareConfig(new NetAction.Callback(button) {
                @Override
                public void success(NetResult netResult) {
                    final WxShareResponse response = (WxShareResponse) netResult;
                    // Plays a click sound only when the stage is a ClassListScreen or
                    // ElementListScreen.
                    notifyStageOfShare();
                    final Runnable action;
                    // If the tapped actor is missing or has any other name, action stays null, so
                    // the popup closes without sharing and onComplete never runs.
                    if (button != null) {
                        final HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("classId", classId);
                        params.put("shareCode", response.getInfo().getShareCode());
                        params.put("url", response.getInfo().getWebpageUrl());
                        params.put("title", response.getInfo().getTitle());
                        params.put("text", response.getInfo().getDescription());
                        params.put("shareType", 4);
                        params.put("imageUrl", response.getInfo().getThumbnailUrl());
                        // "Circle" passes share mode 1 and "Friend" passes mode 0; the tracking
                        // label differs to match.
                        if ("Circle".equals(button.getName())) {
                            action = new Runnable() {
                                @Override
                                public void run() {
                                    trackShareClick(classId, "ToMoments");
                                    Platform.get().getAppManager().shareUnLock(Gdx.app, params, 1);
                                    if (onComplete != null) onComplete.run();
                                }
                            };
                        } else if ("Friend".equals(button.getName())) {
                            action = new Runnable() {
                                @Override
                                public void run() {
                                    trackShareClick(classId, "ToFriend");
                                    Platform.get().getAppManager().shareUnLock(Gdx.app, params, 0);
                                    if (onComplete != null) onComplete.run();
                                }
                            };
                        } else {
                            action = null;
                        }
                    } else {
                        action = null;
                    }
                    // The chosen action is deferred until the hide animation finishes, so sharing
                    // starts only after the popup has slid away.
                    hidePopup(action);
                }
            }, classId);

        }
    };
    /**
     * Read by the anonymous listener at click time, so declaring it after shareListener does no
     * harm.
     */
    private String classId;
    private Runnable onComplete;

    /**
     * Creates no actors; everything visual is built later in setStage, which needs the stage size.
     */
    public ShareUnlockDialog(String classId,  Runnable onComplete, int style) {
        this.classId = classId;
        this.onComplete = onComplete;
        this.style = style;
    }

    private void showPopup() {
        // The close handler is attached only after the 0.3 s fade-in ends, so a tap during the
        // entrance cannot start a hide mid-animation.
        closeButton.clearListeners();
        dimBackground.addAction(Actions.alpha(0.5f, 0.3f));
        // Starts the panel at the top edge; the moveTo then brings it to the centre, e.g. on a
        // 1920x1080 stage with a 1000x600 panel it ends at (460, 240).
        content.setY(getHeight());
        content.addAction(Actions.moveTo((getWidth() - content.getWidth()) / 2,
                (getHeight() - content.getHeight()) / 2, 0.3f, Interpolation.exp5In));
        closeButton.addAction(Actions.fadeOut(0));
        closeButton.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        hidePopup(null);
                    }
                });
            }
        })));
        // A bare ClickListener on the full-stage group consumes touches, so actors underneath the
        // dim layer get none while the popup is shown.
        addListener(new ClickListener());
    }

    private void hidePopup(final Runnable onHidden) {
        // Clearing the close listeners first keeps a second tap from queuing another hide while
        // this one runs.
        closeButton.clearListeners();
        dimBackground.addAction(Actions.fadeOut(0.3f));
        content.addAction(Actions.moveTo((getWidth() - content.getWidth()) / 2,
                -getHeight(), 0.3f, Interpolation.exp5In));
        // The close button's fade-out doubles as the timer: onHidden runs, then the group is
        // removed, which calls setStage(null) and releases the sound.
        closeButton.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (onHidden != null) onHidden.run();
                remove();
            }
        })));
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // A null stage means the group is being removed; only sound cleanup happens then.
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());

            // A 3x3 black pixmap wrapped in a nine-patch with 1-pixel borders stretches to cover
            // the whole stage. The pixmap can be disposed once the Texture has been made from it.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(Color.BLACK);
            pixmap.fill();
            dimBackground = new TextureImage(new NinePatchDrawable(
                    new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
            pixmap.dispose();
            dimBackground.setSize(getWidth(), getHeight());
            addActor(dimBackground);
            // The dim layer starts fully transparent; showPopup later raises it to half opacity.
            dimBackground.addAction(Actions.fadeOut(0));

            content = new Group();
            String path;
            // With style 1, bg4 is used; with style 2, bg1 if classId contains the lowercase "xb"
            // and bg2 otherwise; with style 3, bg5; any other value, including 0, gets bg3.
            if (1 == style) {
                path = "classes/other/imgs/pop_content_bg4.png";
            } else if (2 == style) {
                if (classId.contains("xb")) {
                    path = "classes/other/imgs/pop_content_bg1.png";
                } else {
                    path = "classes/other/imgs/pop_content_bg2.png";
                }
            } else if (3 == style) {
                path = "classes/other/imgs/pop_content_bg5.png";
            } else {
                path = "classes/other/imgs/pop_content_bg3.png";
            }

            contentImage = new TextureImage(path);
            content.setSize(contentImage.getWidth(), contentImage.getHeight());
            content.addActor(contentImage);
            // Centring here must come before the close button is placed, because the close
            // button's position is taken from content.getX() and getY().
            content.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(content);

            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().load("classes/other/imgs/loading.atlas");

            TintOnTouchImage wxButton = new TintOnTouchImage(atlas.findRegion("pop_btn_wechat@2x"));
            wxButton.setName("Friend");
            TintOnTouchImage friendButton = new TintOnTouchImage(atlas.findRegion("pop_btn_pyq@2x"));
            friendButton.setName("Circle");
            // The two buttons sit symmetrically about the panel's horizontal middle with a
            // 40-pixel gap on each side, 25 pixels above its bottom.
            wxButton.setPosition(content.getWidth() / 2 - wxButton.getWidth() - 40, 25);
            friendButton.setPosition(content.getWidth() / 2 + 40, 25);

            content.addActor(wxButton);
            content.addActor(friendButton);

            wxButton.addListener(shareListener);
            friendButton.addListener(shareListener);

            closeButton = new TintOnTouchImage(atlas.findRegion("pop_ic_close"));
            closeButton.setPosition(content.getX() + content.getWidth() + 50, content.getY() + content.getHeight() - closeButton.getHeight());
            addActor(closeButton);

            //里面添加试玩按钮
            if (2 == style && classId.contains("xb")) {
                // Uses the same condition that chose bg1, so this button only appears on that
                // background.
                TextureImage shiwan_button = new TextureImage("classes/other/imgs/btn_shiwan.png");
                shiwan_button.setPosition((content.getWidth() - shiwan_button.getWidth()) / 2, 190);
                shiwan_button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Hides first, then opens the in-app browser; the host depends on the
                        // debug flag. onComplete is not called on this path.
                        hidePopup(new Runnable() {
                            @Override
                            public void run() {
                                String shiwanLink;
                                if (Platform.get().getAppManager().isDebug()) {
                                    shiwanLink = "http://test-server.example:83";
                                } else {
                                    shiwanLink = "https://www.app-site.example";
                                }
                                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, String.format("%s/myhtml/change_app/activity/html/activityDetail/pF22h4k.html", shiwanLink));
                            }
                        });
                    }
                });
                content.addActor(shiwan_button);
            }
            showPopup();

            //播放音效
            if (classId.toUpperCase().contains("ST")) {
                if (stage != null && stage instanceof BaseStage) {
                    sfx = ((BaseStage)stage).playBgm("music/other/sfx_download.mp3");
                }
            } else {
                if (stage != null && stage instanceof BaseStage) {
                    sfx = ((BaseStage)stage).playBgm("music/other/sfx_unlock.mp3");
                }
            }
        } else {
            // sfx is only set for a BaseStage, so a dialog shown on another stage type has nothing
            // to clean up here.
            if (sfx != null) {
                sfx.stop();
                sfx.setOnCompletionListener(null);
                sfx.dispose();
            }
        }
    }

    private void notifyStageOfShare() {
        if (getStage() instanceof ClassListScreen) {
            ((ClassListScreen)getStage()).playClickSound();
        } else if (getStage() instanceof ElementListScreen) {
            ((ElementListScreen)getStage()).playClickSound();
        }
    }

    /**
     * Does nothing unless both arguments, the platform, its app manager and the stage are all
     * non-null.
     */
    private void trackShareClick(String classId, String shareType) {
        if (classId != null && shareType != null && Platform.get() != null
                && Platform.get().getAppManager() != null && getStage() != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            String currentAlbum;
            // Matches are tested in this order on the uppercased id, so an id containing both "SO"
            // and "ST" is reported as Song.
            if (classId.toUpperCase().contains("SO")) {
                currentAlbum = "Song";
            } else if (classId.toUpperCase().contains("ST")) {
                currentAlbum = "Story";
            } else if (classId.toUpperCase().contains("LI")) {
                currentAlbum = "Habit";
            } else if (classId.toUpperCase().contains("GE")) {
                currentAlbum = "Geography";
            } else if (classId.toUpperCase().contains("SE")) {
                currentAlbum = "Science";
            } else if (classId.toUpperCase().contains("HI")) {
                currentAlbum = "History";
            } else if (classId.toUpperCase().contains("CH")) {
                currentAlbum = "Sinology";
            } else  {
                // With no known tag, the id is trimmed of three characters at each end, e.g.
                // "q01mx9q02" gives "MX9". This requires at least six characters.
                currentAlbum = classId.substring(3, classId.length() - 3).toUpperCase();
            }
            // Appends "PlayMode" on a VideoPlayerScreen and "List" otherwise, e.g. an id
            // containing "st" tapped from a list screen gives "StoryList".
            params.put("CurrentPage", String.format("%s%s", currentAlbum,
                    (getStage() instanceof VideoPlayerScreen) ? "PlayMode" : "List"));
            params.put("ShareType", shareType);
            Platform.get().getAppManager().track("ShareUnlockDialogClick", params);
        }
    }
}
