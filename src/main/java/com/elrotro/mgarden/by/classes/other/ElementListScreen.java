/*
 * Shows one course entry as a scene2d stage: it draws a background image and Spine animations,
 * then fills a content group with an AlbumDetailView built from element data fetched for
 * elementId. Entering replays a cached response and then starts a network request; both feed the
 * same callback, which rebuilds the content each time and adds the back button and top icons on
 * the first reply only. A database observer refreshes class progress on a background executor, and
 * a NoticeHub observer reloads the list. The type string chooses which part of the data is shown
 * and where going back leads, and dispose cancels the request, unloads assets, frees fonts and
 * removes both observers.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.album.classlist.AlbumDetailView;
import com.elrotro.mgarden.album.classlist.AlbumView;
import com.elrotro.mgarden.album.classlist.BookApi;
import com.elrotro.mgarden.album.classlist.CategoryStore;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.data.CategoryTitleInfo;
import com.elrotro.mgarden.data.ElementInfo;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.data.ElementResponse;
import com.elrotro.mgarden.data.TypesInfo;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.NoticeHub;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

import okhttp3.Call;

public class ElementListScreen extends BaseStage {
    /**
     * These type values are compared with equalsIgnoreCase in showElements and goBack, so any
     * casing of them matches.
     */
    public static String PARENT_CHILD_MAIN = "parentChild_main";
    public static String ENLIGHTENMENT_MAIN = "enlightenment_main";
    public static String NEWSINOLOGY = "newsinology";
    public static String PARENT_CHILD = "parentChild";
    public static String ENLIGHTENMENT = "enlightenment";
    /**
     * Chooses both the branch in showElements and the target screen in goBack; a value matching
     * none of the constants shows no content and goes back to a new OtherClassScreen.
     */
    private final String type;
    /**
     * Holds every NativeFont the constructor creates, so dispose can release them all in one loop.
     */
    private Array<NativeFont> fonts = new Array<>();
    private NativeFont boldLargeFont;
    private NativeFont boldLargeFont2;
    private NativeFont boldMediumFont;
    private NativeFont mediumFont;
    private NativeFont smallFont;
    private NativeFont tinyFont;
    private NativeFont tinyFont2;
    private NativeFont microFont;
    private NativeFont microFont2;

    private Group animLayer;
    private SpineGroup backgroundSpine;
    private TextureImage backgroundImage;
    private Group contentGroup;
    private TintOnTouchImage backButton;
    private HorizontalGroup iconBar;
    /**
     * Only the most recent element-list call is kept; each reload overwrites it, and dispose
     * cancels whichever one is held.
     */
    private Call pendingRequest;
    private Object pendingPayload;

    private CategoryTitleInfo categoryTitle;
    private final String elementId;

    /**
     * The cached replay and the network request both use this callback, so onElementInfoLoaded can
     * run twice for one load, first with cached data and then with the fresh reply.
     */
    private NetAction.Callback<ElementResponse> resultCallback = new NetAction.Callback() {
        public void success(NetResult result) {
            handleResponse((ElementResponse) result);
        }

        public void handleResponse(ElementResponse response) {
            onElementInfoLoaded(response.getInfo());
        }
    };

    private ElementInfo elementInfo;

    /**
     * Registered on SqljetDatabaseOpenHelper in onEnter; any notification whose argument is not
     * the exact string "update_class" is ignored.
     */
    private Observer classUpdateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if ("update_class".equals(arg)) {
                refreshProgress();
            }
        }
    };

    /**
     * Registered on NoticeHub; the reload is posted through NetAction.postRunnable and runs only
     * when the argument is a String, whose value is otherwise not used.
     */
    private final Observer refreshObserver = new Observer() {
        @Override
        public void update(Observable o, final Object arg) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (arg instanceof String) {
                        contentGroup.clearChildren();
                        // The key is the element-list key with the uid appended, then "@" and the
                        // element id; for uid 42 and element 7 it ends in "42@7". It must match
                        // the key built in onEnter, or the cache replay finds nothing.
                        BookApi.loadResponseCache(String.format("%s@%s", BookApi.elementListKey + UserInfo.get().getUid(), elementId), resultCallback, ElementResponse.class);

                        pendingRequest = BookApi.getElementList(resultCallback, "" + elementId);
                    }
                }
            });
        }
    };


    /**
     * Each null check passes on a new instance because the fields start null, so all nine fonts
     * are created and each one is added to fonts.
     */
    public ElementListScreen(String elementId, String type) {
        if (boldLargeFont == null) {
            boldLargeFont = new NativeFont();
            boldLargeFont.setBold(true);
            boldLargeFont.setSize(28);
            boldLargeFont.setTextColor(Color.WHITE);
            fonts.add(boldLargeFont);
        }
        if (boldLargeFont2 == null) {
            boldLargeFont2 = new NativeFont();
            boldLargeFont2.setBold(true);
            boldLargeFont2.setSize(28);
            boldLargeFont2.setTextColor(Color.WHITE);
            fonts.add(boldLargeFont2);
        }
        if (boldMediumFont == null) {
            boldMediumFont = new NativeFont();
            boldMediumFont.setBold(true);
            boldMediumFont.setSize(24);
            boldMediumFont.setTextColor(Color.WHITE);
            fonts.add(boldMediumFont);
        }
        if (mediumFont == null) {
            mediumFont = new NativeFont();
            mediumFont.setSize(24);
            mediumFont.setTextColor(Color.WHITE);
            fonts.add(mediumFont);
        }
        if (smallFont == null) {
            smallFont = new NativeFont();
            smallFont.setSize(22);
            smallFont.setTextColor(Color.WHITE);
            fonts.add(smallFont);
        }
        if (tinyFont == null) {
            tinyFont = new NativeFont();
            tinyFont.setSize(20);
            tinyFont.setTextColor(Color.WHITE);
            fonts.add(tinyFont);
        }
        if (tinyFont2 == null) {
            tinyFont2 = new NativeFont();
            tinyFont2.setSize(18);
            tinyFont2.setTextColor(Color.WHITE);
            fonts.add(tinyFont2);
        }
        if (microFont == null) {
            microFont = new NativeFont();
            microFont.setSize(16);
            microFont.setTextColor(Color.WHITE);
            fonts.add(microFont);
        }

        if (microFont2 == null) {
            microFont2 = new NativeFont();
            microFont2.setSize(16);
            microFont2.setTextColor(Color.WHITE);
            fonts.add(microFont2);
        }

        // The same class handle is unloaded in dispose; onEnter and later callbacks read atlases,
        // textures and skeletons that this load provides.
        AssetLoader.getInstance().load(R.classes.other.class);
        this.elementId = elementId;
        this.type = type;
    }

    /**
     * Relies on the "click" sound registered in onEnter, so it only plays after the stage has been
     * entered.
     */
    public void playClickSound() {
        soundManager.playSound("click");
    }

    /**
     * Actors are added in draw order: background image, then the animation layer, then
     * contentGroup on top. contentGroup must exist before the data calls start, because the
     * callback clears and fills it.
     */
    @Override
    public void onEnter() {
        soundManager.addSound("click", "music/voice/sfx_button_in.mp3");

        backgroundImage = new TextureImage("classes/other/imgs/rgb888_background_02.png");
        backgroundImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(backgroundImage);

        SpineGroup yunSpine = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/other/anims/v3_6_52_1/yun.json"));

        animLayer = new Group();
        animLayer.setSize(getWidth(), getHeight());
        addActor(animLayer);
        backgroundSpine = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/other/anims/v3_6_52_1/BGdongxiao1.json"));
        backgroundSpine.setPosition((getWidth() - backgroundSpine.getWidth()) / 2, 0);
        // The cloud skeleton is centred horizontally and placed 50 units below the top of the
        // background skeleton, so backgroundSpine has to be created first.
        yunSpine.setPosition((getWidth() - yunSpine.getWidth()) / 2, backgroundSpine.getHeight() - 50);
        yunSpine.playAnim("idle", true);
        animLayer.addActor(backgroundSpine);
        animLayer.addActor(yunSpine);
        // The "erge" animation plays once on track 0 without looping.
        backgroundSpine.getSpine().getState().setAnimation(0, "erge", false);

        contentGroup = new Group();
        // getBottomInset serves as the upper edge here, as it does for the back button and icon
        // bar, so the height is the span between the two insets.
        contentGroup.setSize(getAvailableWidth() - getLeftInset(), getBottomInset() - getTopInset());
        contentGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(contentGroup);

        // The cached response is replayed first so content can appear before the network reply,
        // which then rebuilds it.
        BookApi.loadResponseCache(String.format("%s@%s", BookApi.elementListKey + UserInfo.get().getUid(), elementId), resultCallback, ElementResponse.class);
        pendingRequest = BookApi.getElementList(resultCallback, "" + elementId);

        SqljetDatabaseOpenHelper.getInstance().addObserver(classUpdateObserver);
        // Called once right away so progress is pushed even before the database observer fires.
        refreshProgress();

        NoticeHub.instance.addObserver(refreshObserver);
    }

    /**
     * Content is rebuilt on every response, while the null check on backButton ensures the back
     * button and top icons are created only on the first one.
     */
    private void onElementInfoLoaded(ElementInfo info) {
        showElements(info);
        if (backButton == null) {
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/loading.atlas");
            backButton = new TintOnTouchImage(atlas.findRegion("ic_back"));
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundManager.playSound("click");
                    goBack();
                }
            });
            addActor(backButton);
            // Places the button 80 units right of the left inset and 20 units below the upper edge
            // given by getBottomInset.
            backButton.setPosition(getLeftInset() + 80, getBottomInset() - backButton.getHeight() - 20);

            addTopIcons();
        }
    }

    /**
     * Parent-child types show the first entry of getElements, and enlightenment types show the
     * first entry of the first type's list. Newsinology adds every element whose id is 4, so
     * several matches give several views. Empty lists add nothing, leaving contentGroup empty
     * after it is cleared.
     */
    public void showElements(ElementInfo elementInfo) {
        this.elementInfo = elementInfo;
        contentGroup.clearChildren();
        if (type.equalsIgnoreCase(PARENT_CHILD) || type.equalsIgnoreCase(PARENT_CHILD_MAIN)) {
            List<ElementItem> list = elementInfo.getElements();
            if (list.size() > 0) {
                addElementItem(list, list.get(0));
            }
        } else if (type.equalsIgnoreCase(ENLIGHTENMENT) || type.equalsIgnoreCase(ENLIGHTENMENT_MAIN)) {
            List<TypesInfo> types = elementInfo.getTypes();
            if (types.size() > 0) {
                List<ElementItem> list = types.get(0).getList();
                if (list.size() > 0) {
                    addElementItem(list, list.get(0));
                }
            }
        } else if (type.equalsIgnoreCase(NEWSINOLOGY)) {
            List<ElementItem> list = elementInfo.getElements();
            for (ElementItem item : list) {
                if (item.getId() == 4) { //只显示一个课程
                    addElementItem(list, item);
                }
            }
        }
    }

    /**
     * Builds a detail view sized to fill contentGroup, using four of the fonts and a sidebar style
     * created fresh for each call.
     */
    private void addElementItem(List<ElementItem> list, ElementItem item) {
        AlbumDetailView detailView = new AlbumDetailView(item, boldLargeFont, mediumFont, smallFont, tinyFont,
                contentGroup.getWidth(), contentGroup.getHeight(), buildSidebarStyle(), false);
        contentGroup.addActor(detailView);
    }

    /**
     * Combines regions from the sidebar atlas with two standalone textures; the selected and
     * unselected item colours are set to the same value, and only unselectedColor differs.
     */
    private AlbumDetailView.ItemStyle buildSidebarStyle() {
        TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/sidebar.atlas");
        AlbumView.Style boxStyle = new AlbumView.Style(atlas.findRegion("music_sidebar_sel_bg"), atlas.findRegion("music_sidebar_unsel_bg"),
                new TextureRegion((Texture) AssetLoader.getInstance().get("classes/other/imgs/music_sidebar_sel_bg03.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().get("classes/other/imgs/music_sidebar_unsel_bg03.png")));
        boxStyle.selectedItemColor = new Color(0x7AC8B1ff);
        boxStyle.unselectedItemColor = new Color(0x7AC8B1ff);
        boxStyle.unselectedColor = new Color(0xFFA98AFF);
        return new AlbumDetailView.ItemStyle(atlas.findRegion("music_sidebar_bg01"),
                atlas.findRegion("music_sidebar_bg02"),
                atlas.findRegion("music_sidebar_btn_pack"),
                atlas.findRegion("music_sidebar_btn_unfold"),
                boxStyle
        );
    }

    /**
     * Returns quietly when there is no user or uid; the same checks are repeated inside the task
     * because it runs later on ClassCache.executor. It then notifies CategoryStore observers with
     * the per-class progress map.
     */
    private void refreshProgress() {
        if (UserInfo.get() == null) return;
        if (UserInfo.get().getUid() == null) return;
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (UserInfo.get() == null) return;
                if (UserInfo.get().getUid() == null) return;
                if (Platform.get() == null) return;
                if (Platform.get().getAppManager() == null) return;
                Map<String, List<Map<String, String>>> clsAndChProgress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                CategoryStore.getInstance().notifyObservers(clsAndChProgress);
            }

        });
    }


    /**
     * The icons are added in this order: store, activity, settings. The bar's width is their
     * widths plus 30; for three icons 60 wide that gives 210. It sits 18 units in from the right
     * and upper edges.
     */
    private void addTopIcons() {
        iconBar = new HorizontalGroup();

        final TintOnTouchImage storeIcon = new TintOnTouchImage("main/imgs2/ic_store.png");
        iconBar.addActor(storeIcon);
        storeIcon.setOrigin(Align.center);
        // pulse forever
        storeIcon.addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.parallel(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 1),
                        Actions.scaleTo(0.95f, 0.95f, 1)))));

        TintOnTouchImage actIcon = new TintOnTouchImage("main/imgs2/ic_act.png");
        iconBar.addActor(actIcon);

        TintOnTouchImage settingsIcon = new TintOnTouchImage("main/imgs2/ic_set.png");
        iconBar.addActor(settingsIcon);

        iconBar.setSize(actIcon.getWidth() + storeIcon.getWidth() + settingsIcon.getWidth() + 30, Math.max(Math.max(actIcon.getHeight(), storeIcon.getHeight()), settingsIcon.getHeight()));
        iconBar.setPosition(getAvailableWidth() - iconBar.getWidth() - 18, getBottomInset() - iconBar.getHeight() - 18);
        iconBar.space(10);
        iconBar.setOrigin(Align.topRight);
        addActor(iconBar);

        // Scaling about the top-right origin keeps that corner fixed, so the enlarged bar grows
        // left and downward.
        final float TEST_SCALE = 1.15f;
        iconBar.setOrigin(Align.topRight);
        iconBar.setScale(TEST_SCALE);

        // Each of the three icons pauses the player and plays the button sound before opening its
        // page.
        actIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().getPlayerManager().pause();
                playSound("music/voice/sfx_button_in.mp3");
                openActivityCenter();
            }
        });

        storeIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().getPlayerManager().pause();
                playSound("music/voice/sfx_button_in.mp3");
                openCourseCenter();
            }
        });

        settingsIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().getPlayerManager().pause();
                playSound("music/voice/sfx_button_in.mp3");
                openParentCenter();
            }
        });
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
    }

    /**
     * The new ParentCenterScreen is pushed and also stored as cachedStage, and this stage is
     * stored as tutorialStage. Passing a null callback means this stage is not disposed after the
     * fade.
     */
    void openParentCenter() {
        LoginGame.getInstance().sharedResources.push(LoginGame.getInstance().cachedStage = new ParentCenterScreen());
        LoginGame.getInstance().tutorialStage = this;
        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
    }

    /**
     * Reports the action, opens the native course center with argument "1", then pauses this stage
     * while the platform page is shown.
     */
    void openCourseCenter() {
        ActionReporter.reportAction(ActionReporter.ACTION_1 + "");
        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
        setPaused(true);
    }

    void openActivityCenter() {
        Platform.get().getAppManager().gotoActivityCenter(Gdx.app);
        setPaused(true);
    }

    // Opens the album purchase page in the in-app browser.
    public void openBuyAlbum(String stayPosition, String backwardPage) {
        // The debug flag from the app manager chooses between two base addresses.
        String baseURL = Platform.get().getAppManager().isDebug() ? "http://test.garden.example:83" : "https://www.garden.example";
        // A null argument becomes an empty string, and both values are inserted into the query
        // exactly as given.
        String url = String.format("%s/myhtml/change_app/CourseCenter/html/buyAlbum.html?stayPosition=%s&BackwardPage=%s", baseURL, stayPosition == null ? "" : stayPosition, backwardPage == null ? "" : backwardPage);
        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, url);
        setPaused(true);
    }

    /**
     * For the main and newsinology types, it creates overlayStage on first use from the app
     * package name and pushes it, or fades straight to the existing one; other types push a new
     * OtherClassScreen. Every path disposes this stage once its fade finishes.
     */
    public void goBack() {
        if (type.equalsIgnoreCase(NEWSINOLOGY) || type.equalsIgnoreCase(PARENT_CHILD_MAIN) || type.equalsIgnoreCase(ENLIGHTENMENT_MAIN)) {
            if (LoginGame.getInstance().overlayStage == null) {
                LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                LoginGame.getInstance().sharedResources.push(LoginGame.getInstance().overlayStage);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                    }
                });
                return;
            }
            Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        } else {
            LoginGame.getInstance().sharedResources.push(new OtherClassScreen());
            Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        }
    }

    @Override
    public void dispose() {
        // Cancelling comes first so the in-flight request is stopped before assets and fonts are
        // released.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        super.dispose();
        AssetLoader.getInstance().unload(R.classes.other.class);
        // Exceptions are swallowed per font, so one failed dispose does not stop the remaining
        // fonts from being released.
        for (NativeFont font : fonts) {
            try {
                font.dispose();
            } catch (Exception e) {
            }
        }
        // Removing both observers stops the database and NoticeHub notifications from reaching
        // this stage after it is gone.
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(classUpdateObserver);
        NoticeHub.instance.deleteObserver(refreshObserver);
    }

    /**
     * Fires a click on the back button, so the hardware back key gets the same sound and
     * navigation as a tap.
     */
    @Override
    public void handleBackPress() {
        ClickUtils.fireClicks(backButton);
    }

}
