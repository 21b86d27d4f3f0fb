/*
 * A home-menu page that lays out three cover images side by side, centred horizontally, each
 * opening a different learning destination when tapped. When the page is attached to a stage it
 * asks BookApi for the element list, first from the response cache and then from the network, and
 * both paths feed the same callback. That callback picks one element's URL into the url field,
 * which the first cover's click handler reads later. startTips slides a title image down from
 * above the screen, and stop unloads the voice clips that startTips preloaded.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.album.classlist.BookApi;
import com.elrotro.mgarden.by.classes.other.ElementListScreen;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.data.ElementResponse;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.video.VideoGroup;

import java.util.List;

import okhttp3.Call;

public class CoverMenuScreen extends HomeTitleGroup {
    /**
     * Static, so the spacing and the computed left margin are shared by every instance; startX is
     * rewritten on each layout call.
     */
    private static int itemSpacing = 30;
    private static float startX = 0;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Builds the cache key as the element-list key plus the user's uid, then "@1"; a list key
        // K and uid 7 give "K7@1".
        String date = String.format("%s@%s", BookApi.elementListKey + UserInfo.get().getUid(), "1");
        BookApi.loadResponseCache(date, elementCallback, ElementResponse.class);
        // The cached and network responses both reach elementCallback, so whichever arrives last
        // decides url; the returned Call is kept in request.
        request = BookApi.getElementList(elementCallback, "1");
    }

    private Call request;
    private String url;
    private Sound clickSound;

    /**
     * Scans the returned elements for the one whose id matches a build-dependent id. If it is
     * found, the URL is stored for the first cover; if the list is null, empty or has no match,
     * url is left unchanged.
     */
    private NetAction.Callback<ElementResponse> elementCallback = new NetAction.Callback() {
        @Override
        public void success(NetResult result) {
            handleResponse((ElementResponse) result);
        }

        public void handleResponse(final ElementResponse resJo) {
            // Debug builds look for id "3", all other builds for "46".
            String id = Platform.get().getAppManager().isDebug() ? "3" : "46";
            List<ElementItem> items = resJo.getInfo().getElements();
            if (items == null || items.size() == 0) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                ElementItem item = items.get(i);
                if (String.valueOf(item.getId()).equals(id)) {
                    // Keeps only the text after the first 18 characters of the element's URL; a
                    // URL shorter than that makes substring throw.
                    url = item.getUrl().substring(18);
                    return;
                }
            }
        }
    };

    @Override
    protected void layout() {

        final Group group = new Group();
        group.setHeight(getHeight());
        addActor(group);

        TextureImage cover;

        cover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_fun_reading.png")));
        // Centres three covers, assuming each is as wide as this first one: with width 1920 and
        // cover width 500, startX = (1920 - 1500 - 60) / 2 = 180.
        startX = (getWidth() - cover.getWidth() * 3 - itemSpacing * 2) / 2;
        cover.setPosition(startX, (getHeight() - cover.getHeight()) / 2);
        // Left edge of the second cover, 180 + 500 + 30 = 710 in that example.
        float x = startX + cover.getWidth() + itemSpacing;
        group.addActor(cover);
        cover.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {
                    playClickSound();
                    // Uses the fallback page when no element URL has arrived. It writes into the
                    // url field, so later clicks reuse it.
                    if (url == null || url.isEmpty())
                        url = String.format("%s/myhtml/readingClass/app/moreCourse.html",
                                Platform.get().getAppManager().isDebug() ? "http://test.kidsclass.example:83" : "https://www.kidsclass.example");
                    // Opens the browser only when learning is currently allowed; otherwise the
                    // notice video is added on top of this page.
                    if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, url);
                    } else {
                        addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                    }

                } catch (Exception e) {
                }
            }
        });

        cover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_xgx.png")));
        cover.setPosition(x, (getHeight() - cover.getHeight()) / 2);
        group.addActor(cover);
        x += cover.getWidth() + itemSpacing;
        cover.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {
                    playClickSound();
                    // Pushes an element-list screen onto the shared screen stack before the fade,
                    // so the transition has a screen to show.
                    LoginGame.getInstance().sharedResources.push(new ElementListScreen("1", ElementListScreen.NEWSINOLOGY));
                    Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } catch (Exception e) {
                }
            }
        });

        cover = new  TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_read_book.png")));
        cover.setPosition(x, (getHeight() - cover.getHeight()) / 2);
        // No spacing is added after the last cover; in the example x becomes 1240 + 500 = 1740.
        x += cover.getWidth();
        group.addActor(cover);
        cover.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {
                    playClickSound();
                    if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, String.format("%s/myhtml/offline_rzyd/app/moreCourse.html",
                                Platform.get().getAppManager().isDebug() ? "http://test.kidsclass.example:83" : "https://www.kidsclass.example"));
                    } else {
                        addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                    }
                } catch (Exception e) {
                }
            }
        });
        // Adds the right margin equal to the left, giving 1740 + 180 = 1920 in the example, so the
        // group spans the whole width.
        group.setWidth(x + startX);
        super.layout();
    }

    private void playClickSound() {
        // Fetches the click sound from the loader on every click and keeps the last one, so stop
        // can halt it.
        clickSound = (Sound) AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
        if (clickSound != null) {
            clickSound.play();
        }
    }

    @Override
    protected void startTips() {
        AssetLoader.getInstance().preload("music/main/svo_more_class_title.mp3");
        AssetLoader.getInstance().preload("music/main/svo_more_class_1.mp3");
        AssetLoader.getInstance().preload("music/main/svo_welcome.mp3");
        AssetLoader.getInstance().preload("music/voice/sfx_button_in.mp3");
        // The title image is created only once and reused on later calls.
        if (titleImage == null) {
            titleImage = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/tz_title.png")));
            addActor(titleImage);
        }
        titleImage.clearActions();
        titleImage.setVisible(true);
        // Starts the title just above the top edge, hidden off screen.
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        // Converts the screen origin (top-left in libGDX) into local coordinates, giving the local
        // y of the screen's top edge.
        Vector2 vector2 = screenToLocalCoordinates(new Vector2(0, 0));
        titleImage.addAction(Actions.sequence(
                Actions.moveTo(titleImage.getX(), vector2.y - titleImage.getHeight() * 1, 0.4f)
        ));
        super.startTips();
    }

    @Override
    public void stop() {
        super.stop();
        // Releases the two page-specific clips preloaded in startTips.
        AssetLoader.getInstance().unload("music/main/svo_more_class_title.mp3");
        AssetLoader.getInstance().unload("music/main/svo_more_class_1.mp3");
        if (clickSound != null) {
            clickSound.stop();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public Actor getFirstItem() {
        return super.getFirstItem();
    }
}
