/*
 * Builds a scrollable reading-category screen with a background, looping Spine cloud animations, a
 * back button, a top-right icon row and four reading buttons. It also fetches an element list and
 * keeps one element's URL for the first reading button. Entering the screen first replays a cached
 * element-list response and then requests a fresh one; both results go through the same callback.
 * A database observer re-runs the progress load whenever it is notified with "update_class". The
 * observer, the preloaded asset group and every font are released in dispose, which runs after the
 * fade away in goBack.
 */
package com.elrotro.mgarden.by.classes.other;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.album.classlist.BookApi;
import com.elrotro.mgarden.album.classlist.CategoryStore;
import com.elrotro.mgarden.album.classlist.SleepTimerDialog;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.data.CategoryTitleInfo;
import com.elrotro.mgarden.data.ElementInfo;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.data.ElementResponse;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.ui.ScrollPanel;
import com.elrotro.mgarden.utils.StageFactory;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.UserInfoEvents;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

import okhttp3.Call;

/**
 * Stage for the reading category; the three static paddings drive the horizontal layout of the
 * reading buttons in addReadingButtons.
 */
public class OtherClassScreen extends BaseStage {
    private static int PADDING_LEFT = 130;
    private static int PADDING_RIGHT = 85;
    private static int ITEM_SPACING = 30;
    private TintOnTouchImage backButton;
    private CategoryTitleInfo categoryInfo;
    private Object unusedObject;
    private Group animGroup;
    private Group contentGroup;
    private TextureImage backgroundImage;
    private SpineGroup cloudAnimation;
    /**
     * Collects every font the constructor creates, so dispose can free all nine in one loop.
     */
    private Array<NativeFont> fontList = new Array<NativeFont>();
    /**
     * Holds the live element-list request started in onEnter.
     */
    private Call progressCall;
    private ElementInfo elementInfo;
    private HorizontalGroup iconRow;
    /**
     * Starts empty. The element callback may fill it, and the first reading button's click falls
     * back to a built-in URL while it is still empty.
     */
    private String moreCourseUrl = "";
    private NativeFont titleFont;
    private NativeFont headerFont;
    private NativeFont subtitleFont;
    private NativeFont bodyFont;
    private NativeFont smallFont;
    private NativeFont captionFont;
    private NativeFont labelFont;
    private NativeFont footerFont;
    private NativeFont hintFont;
    /**
     * Reused for both the cached and the network element-list responses, so a later response
     * overwrites the URL taken from an earlier one.
     */
    private NetAction.Callback<ElementResponse> elementCallback;
    /**
     * Registered with the database helper in onEnter and removed in dispose.
     */
    private Observer classObserver;

    /**
     * Field initializers leave the fonts null, so each guard passes and creates its font. Each
     * font is white, and only the first three are bold.
     */
    public OtherClassScreen() {
        if (titleFont == null) {
            titleFont = new NativeFont();
            titleFont.setBold(true);
            titleFont.setSize(28);
            titleFont.setTextColor(Color.WHITE);
            fontList.add(titleFont);
        }
        if (headerFont == null) {
            headerFont = new NativeFont();
            headerFont.setBold(true);
            headerFont.setSize(28);
            headerFont.setTextColor(Color.WHITE);
            fontList.add(headerFont);
        }
        if (subtitleFont == null) {
            subtitleFont = new NativeFont();
            subtitleFont.setBold(true);
            subtitleFont.setSize(24);
            subtitleFont.setTextColor(Color.WHITE);
            fontList.add(subtitleFont);
        }
        if (bodyFont == null) {
            bodyFont = new NativeFont();
            bodyFont.setSize(24);
            bodyFont.setTextColor(Color.WHITE);
            fontList.add(bodyFont);
        }
        if (smallFont == null) {
            smallFont = new NativeFont();
            smallFont.setSize(22);
            smallFont.setTextColor(Color.WHITE);
            fontList.add(smallFont);
        }
        if (captionFont == null) {
            captionFont = new NativeFont();
            captionFont.setSize(20);
            captionFont.setTextColor(Color.WHITE);
            fontList.add(captionFont);
        }
        if (labelFont == null) {
            labelFont = new NativeFont();
            labelFont.setSize(18);
            labelFont.setTextColor(Color.WHITE);
            fontList.add(labelFont);
        }
        if (footerFont == null) {
            footerFont = new NativeFont();
            footerFont.setSize(16);
            footerFont.setTextColor(Color.WHITE);
            fontList.add(footerFont);
        }
        if (hintFont == null) {
            hintFont = new NativeFont();
            hintFont.setSize(16);
            hintFont.setTextColor(Color.WHITE);
            fontList.add(hintFont);
        }
        // Raw Callback type; success casts the result to ElementResponse, so any other result type
        // would fail with a ClassCastException.
        this.elementCallback = new NetAction.Callback() {
            @Override
            public void success(NetResult netResult) {
                handleElements((ElementResponse) netResult);
            }

            // Scans the elements for the one whose id, compared as a string, equals the target.
            // Only the first match is used. With a null or empty list, or no match, the field
            // keeps its current value.
            public void handleElements(ElementResponse response) {
                // the element holding the reading course url has a different id in debug builds
                String targetId = Platform.get().getAppManager().isDebug() ? "3" : "46";
                List<ElementItem> elements = response.getInfo().getElements();
                if (elements == null || elements.size() == 0) {
                    return;
                }
                for (int i = 0; i < elements.size(); ++i) {
                    ElementItem item = elements.get(i);
                    if (String.valueOf(item.getId()).equals(targetId)) {
                        // Keeps the text from index 18 on. A URL shorter than 18 characters makes
                        // substring throw StringIndexOutOfBoundsException.
                        OtherClassScreen.this.moreCourseUrl = item.getUrl().substring(18);
                        return;
                    }
                }
            }
        };
        this.classObserver = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                // Arguments other than the exact string "update_class" are ignored.
                if ("update_class".equals(arg)) {
                    loadProgress();
                }
            }
        };
        // Preloads the asset group for this screen; dispose unloads the same group.
        AssetLoader.getInstance().preload(R.classes.other.class);
    }

    public void playClickSound() {
        this.soundManager.playSound("click");
    }

    @Override
    public void onEnter() {
        // The key is the element-list prefix followed by the uid, then "@1". For example, with a
        // uid of 42 it becomes prefix42@1. It must match the key the cache was stored under for
        // the same category "1".
        String cacheKey = String.format("%s@%s", BookApi.elementListKey + UserInfo.get().getUid(), "1");
        // Replays any cached response before the network call, so the URL can be set before the
        // fresh response arrives.
        BookApi.loadResponseCache(cacheKey, this.elementCallback, ElementResponse.class);
        this.progressCall = BookApi.getElementList(this.elementCallback, "1");
        this.soundManager.addSound("click", "music/voice/sfx_button_in.mp3");
        this.backgroundImage = new TextureImage("classes/other/imgs/rgb888_background_01.png");
        // Centring the background on the stage keeps it centred whatever its size, even when it is
        // larger than the screen.
        this.backgroundImage.setPosition(this.getWidth() / 2.0f, this.getHeight() / 2.0f, Align.center);
        this.addActor(this.backgroundImage);
        this.contentGroup = new Group();
        // Sized from the inset getters, then centred like the background.
        this.contentGroup.setSize(this.getAvailableWidth() - this.getLeftInset(), this.getBottomInset() - this.getTopInset());
        this.contentGroup.setPosition(this.getWidth() / 2.0f, this.getHeight() / 2.0f, Align.center);
        this.addActor(this.contentGroup);
        SkeletonData yunData = (SkeletonData) AssetLoader.getInstance().load("classes/other/anims/v3_6_52_1/yun.json");
        SpineGroup cloudSpine = new SpineGroup(yunData);
        this.animGroup = new Group();
        this.animGroup.setSize(this.getWidth(), this.getHeight());
        this.addActor(this.animGroup);
        SkeletonData bgAnimData = (SkeletonData) AssetLoader.getInstance().load("classes/other/anims/v3_6_52_1/BGdongxiao1.json");
        this.cloudAnimation = new SpineGroup(bgAnimData);
        // The background animation is centred horizontally at the bottom edge. The cloud skeleton
        // then sits 50 units below the top of that animation, so the two overlap slightly.
        this.cloudAnimation.setPosition((this.getWidth() - this.cloudAnimation.getWidth()) / 2.0f, 0.0f);
        cloudSpine.setPosition((this.getWidth() - cloudSpine.getWidth()) / 2.0f, this.cloudAnimation.getHeight() - 50.0f);
        cloudSpine.playAnim("idle", true);
        // Background animation is added before the clouds so the clouds draw on top.
        this.animGroup.addActor(this.cloudAnimation);
        this.animGroup.addActor(cloudSpine);
        this.cloudAnimation.getSpine().getState().setAnimation(0, "idle", true);
        // Reading buttons go in after the animation group so they draw above it. The back button
        // and icon row are added later and stay above the scroll panel.
        this.addReadingButtons();
        TextureAtlas loadingAtlas = (TextureAtlas) AssetLoader.getInstance().load("classes/other/imgs/loading.atlas");
        this.backButton = new TintOnTouchImage(loadingAtlas.findRegion("ic_back"));
        this.backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                OtherClassScreen.this.soundManager.playSound("click");
                OtherClassScreen.this.goBack();
            }
        });
        this.addActor(this.backButton);
        // Placed 80 units in from the left inset, with its top 20 units below the bottom inset
        // value.
        this.backButton.setPosition(this.getLeftInset() + 80, this.getBottomInset() - this.backButton.getHeight() - 20);
        this.addTopIcons();
        // Registered before the first load so later database updates also refresh progress.
        SqljetDatabaseOpenHelper.getInstance().addObserver(this.classObserver);
        this.loadProgress();
    }

    /**
     * Places four image buttons in a scroll panel as full-height buttons at each end, with a
     * stacked pair between them. currentX tracks the right edge used so far and becomes the
     * content width. For example, with widths 300, 300 and 200 for the first, second and
     * top-stacked images, currentX goes 130, 460, 790, 990, and the container width becomes 1075.
     */
    private void addReadingButtons() {
        Group buttonContainer = new Group();
        buttonContainer.setHeight(this.getHeight());
        ScrollPanel charScroll = new ScrollPanel(buttonContainer);
        charScroll.setSize(this.getWidth(), this.getHeight());
        this.addActor(charScroll);
        float currentX = PADDING_LEFT;
        Texture interestingTex = (Texture) AssetLoader.getInstance().load("classes/story/imgs/interesting_read.png");
        TextureImage interestingRead = new TextureImage(new TextureRegion(interestingTex));
        // Vertically centred in the stage height.
        interestingRead.setPosition(currentX, (this.getHeight() - interestingRead.getHeight()) / 2.0f);
        currentX += interestingRead.getWidth() + ITEM_SPACING;
        buttonContainer.addActor(interestingRead);
        interestingRead.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The fallback is stored in the field, so later clicks reuse it until a response
                // overwrites it.
                if (OtherClassScreen.this.moreCourseUrl.isEmpty()) {
                    OtherClassScreen.this.moreCourseUrl = String.format("%s/myhtml/readingClass/app/moreCourse.html",
                        Platform.get().getAppManager().isDebug() ? "http://staging.learning.example:83" : "https://app.learning.example");
                }
                // When learning is not allowed, a video overlay is shown instead of opening the
                // browser.
                if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, OtherClassScreen.this.moreCourseUrl);
                } else {
                    OtherClassScreen.this.addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                }
            }
        });
        Texture pictureBookTex = (Texture) AssetLoader.getInstance().load("classes/story/imgs/read_picture_book.png");
        TextureImage pictureBook = new TextureImage(new TextureRegion(pictureBookTex));
        pictureBook.setPosition(currentX, (this.getHeight() - pictureBook.getHeight()) / 2.0f);
        buttonContainer.addActor(pictureBook);
        currentX += pictureBook.getWidth() + ITEM_SPACING;
        pictureBook.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                    // Builds this URL on each click from the debug flag, and never stores it,
                    // unlike the first button.
                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, String.format("%s/myhtml/offline_rzyd/app/moreCourse.html",
                        Platform.get().getAppManager().isDebug() ? "http://staging.learning.example:83" : "https://app.learning.example"));
                } else {
                    OtherClassScreen.this.addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                }
            }
        });
        Texture enlightenmentTex = (Texture) AssetLoader.getInstance().load("classes/story/imgs/enlightenment_read.png");
        TextureImage enlightenmentRead = new TextureImage(new TextureRegion(enlightenmentTex));
        // Top-aligned with the first button, so it takes the upper slot of the stacked column.
        enlightenmentRead.setPosition(currentX, interestingRead.getTop() - enlightenmentRead.getHeight());
        // No spacing is added here because the next image shares this column instead of following
        // it.
        currentX += enlightenmentRead.getWidth();
        buttonContainer.addActor(enlightenmentRead);
        enlightenmentRead.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Both stacked buttons open the same category id "4" and differ only in the list
                // mode passed.
                LoginGame.getInstance().sharedResources.push(new ElementListScreen("4", ElementListScreen.ENLIGHTENMENT));
                Transitions.fadeTransition(OtherClassScreen.this, LoginGame.getInstance().sharedResources, null);
            }
        });
        Texture parentsChildrenTex = (Texture) AssetLoader.getInstance().load("classes/story/imgs/parents_children_book.png");
        TextureImage parentsChildren = new TextureImage(new TextureRegion(parentsChildrenTex));
        // stacked in the same column, below the enlightenment button
        parentsChildren.setPosition(enlightenmentRead.getX(), interestingRead.getY(Align.bottom));
        buttonContainer.addActor(parentsChildren);
        parentsChildren.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                LoginGame.getInstance().sharedResources.push(new ElementListScreen("4", ElementListScreen.PARENT_CHILD));
                Transitions.fadeTransition(OtherClassScreen.this, LoginGame.getInstance().sharedResources, null);
            }
        });
        // The right padding is added after the last column so the content can scroll fully into
        // view.
        buttonContainer.setWidth(currentX + PADDING_RIGHT);
        // Makes the scroll panel pick up the container width set just above.
        charScroll.layout();
    }

    private void addTopIcons() {
        this.iconRow = new HorizontalGroup();
        TintOnTouchImage storeIcon = new TintOnTouchImage("main/imgs2/ic_store.png");
        this.iconRow.addActor(storeIcon);
        storeIcon.setOrigin(Align.center);
        // Pulses the store icon forever, scaling to 1.05 and then 0.95 over one second each. The
        // parallel wraps just that one sequence.
        storeIcon.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(
            Actions.sequence(Actions.scaleTo(1.05F, 1.05F, 1.0F), Actions.scaleTo(0.95F, 0.95F, 1.0F))
        )));
        TintOnTouchImage activityIcon = new TintOnTouchImage("main/imgs2/ic_act.png");
        this.iconRow.addActor(activityIcon);
        TintOnTouchImage settingsIcon = new TintOnTouchImage("main/imgs2/ic_set.png");
        this.iconRow.addActor(settingsIcon);
        // Width is the three icon widths plus 30. Height is the tallest icon.
        this.iconRow.setSize(activityIcon.getWidth() + storeIcon.getWidth() + settingsIcon.getWidth() + 30.0f,
            Math.max(Math.max(activityIcon.getHeight(), storeIcon.getHeight()), settingsIcon.getHeight()));
        // Right-aligned 18 units in from the available width, with its top 18 units below the
        // bottom inset value.
        this.iconRow.setPosition(this.getAvailableWidth() - this.iconRow.getWidth() - 18.0f, this.getBottomInset() - this.iconRow.getHeight() - 18.0f);
        this.iconRow.space(10.0f);
        // A top-right origin makes the 1.15 scale grow the row left and down, so its top-right
        // corner stays where it was placed.
        this.iconRow.setOrigin(Align.topRight);
        this.addActor(this.iconRow);
        this.iconRow.setOrigin(Align.topRight);
        this.iconRow.setScale(1.15F);
        activityIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each icon pauses the shared player before playing its sound and leaving the
                // screen.
                Platform.get().getAppManager().getPlayerManager().pause();
                OtherClassScreen.this.playSound("music/voice/sfx_button_in.mp3");
                OtherClassScreen.this.openActivityCenter();
            }
        });
        storeIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().getPlayerManager().pause();
                OtherClassScreen.this.playSound("music/voice/sfx_button_in.mp3");
                OtherClassScreen.this.openCourseCenter();
            }
        });
        settingsIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().getPlayerManager().pause();
                OtherClassScreen.this.playSound("music/voice/sfx_button_in.mp3");
                OtherClassScreen.this.openSettings();
            }
        });
    }

    /**
     * Resets the user-info mode to PB each time touch is re-enabled on this screen.
     */
    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        UserInfoEvents.getInstance().setMode(ClassCache.ClassType.PB);
    }

    void openSettings() {
        // The settings screen is also kept in cachedStage. This screen is recorded in
        // tutorialStage, and goBack sets it back to null.
        LoginGame.getInstance().sharedResources.push(LoginGame.getInstance().cachedStage = new ParentCenterScreen());
        LoginGame.getInstance().tutorialStage = this;
        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
    }

    void openCourseCenter() {
        // Reports the action before opening the platform course center for category "1". The stage
        // is then paused.
        ActionReporter.reportAction("" + ActionReporter.ACTION_1);
        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
        this.setPaused(true);
    }

    void openActivityCenter() {
        Platform.get().getAppManager().gotoActivityCenter(Gdx.app);
        this.setPaused(true);
    }

    /**
     * Reads class and chapter progress for the current user on the shared executor, then passes
     * the map to the category store's observers. This runs from onEnter and on each "update_class"
     * notification.
     */
    private void loadProgress() {
        if (UserInfo.get() == null || UserInfo.get().getUid() == null) {
            return;
        }
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                // User info and platform state are checked again on the worker thread, because
                // they may have changed since the job was queued.
                if (UserInfo.get() == null || UserInfo.get().getUid() == null
                    || Platform.get() == null || Platform.get().getAppManager() == null) {
                    return;
                }
                Map<String, List<Map<String, String>>> progressData = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                CategoryStore.getInstance().notifyObservers(progressData);
            }
        });
    }

    /**
     * On the first exit, creates the helper stage for the app's package, stores it as overlayStage
     * and pushes it before fading. Later exits fade straight to the stored stage. Either way, this
     * screen is disposed and tutorialStage is cleared only after the fade ends.
     */
    public void goBack() {
        if (LoginGame.getInstance().overlayStage == null) {
            LoginGame.getInstance().overlayStage = StageFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
            LoginGame.getInstance().sharedResources.push(LoginGame.getInstance().overlayStage);
            Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                @Override
                public void run() {
                    OtherClassScreen.this.dispose();
                    LoginGame.getInstance().tutorialStage = null;
                }
            });
        } else {
            Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                @Override
                public void run() {
                    OtherClassScreen.this.dispose();
                    LoginGame.getInstance().tutorialStage = null;
                }
            });
        }
    }

    public void showSleepTimer() {
        // The dialog gets this screen's title and body fonts, which dispose frees.
        addActor(new SleepTimerDialog(titleFont, bodyFont));
    }

    @Override
    public void dispose() {
        // Unloading the asset group and removing the observer keep later database updates from
        // calling loadProgress on a disposed screen.
        super.dispose();
        AssetLoader.getInstance().unload(R.classes.other.class);
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(this.classObserver);
        for (NativeFont font : this.fontList) {
            // Each font is disposed in its own try, so one failure does not stop the others from
            // being freed.
            try {
                font.dispose();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void handleBackPress() {
        // Routes the system back key through the back button's listener, so it plays the same
        // click sound and takes the same goBack path.
        ClickUtils.fireClicks(this.backButton);
    }
}
