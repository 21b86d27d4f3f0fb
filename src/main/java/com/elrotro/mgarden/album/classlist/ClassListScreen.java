/*
 * Runs a category screen with a crossfading two-layer background and Spine animations, a row of
 * category tabs, a content panel rebuilt for the selected tab, and a dialog layer that slides over
 * that content. Tab data arrives twice, first from a cached response and then from the network;
 * both callbacks post to the render thread and call populateTabs, which builds tab actors that
 * share one click listener. A tab click swaps the background, plays a one-shot Spine animation and
 * rebuilds contentGroup. Back navigation compares contentGroup's Y with contentHomeY: if the
 * content is away from home it slides the dialog layer away, otherwise it fades to another stage
 * and disposes this one. Deep-link strings go through handleUrl to openPage, which either pushes a
 * new stage and records this one as pendingStage, or hands off to a platform launcher and pauses;
 * the observers added in onEnter are removed in dispose.
 */
package com.elrotro.mgarden.album.classlist;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.data.CategoryTitle;
import com.elrotro.mgarden.data.CategoryTitleInfo;
import com.elrotro.mgarden.data.CategoryTitleResponse;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.book.view.ClassSelectScreen;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.animation.MathClassScreen;
import com.elrotro.mgarden.math.of.MathStage;
import com.elrotro.mgarden.calligraphy.level.CalligraphyLevelScreen;
import com.elrotro.mgarden.book.view.carousel.CarouselPage;
import com.elrotro.mgarden.english.EnglishScene;
import com.elrotro.mgarden.classes.item.ExperienceScreen;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.by.if_.math.EdMathScreen;
import com.elrotro.mgarden.phonics.PhonicsScene;
import com.elrotro.mgarden.pinyin.PinyinScreen;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.lesson.ee.EnglishLessonScreen;
import com.elrotro.mgarden.dialog.SongSelectScreen;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.FreeConfigInfo;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

/**
 * Screen stage for category tabs; most layout happens in onEnter, and tab content appears only
 * once a category-title response reaches populateTabs.
 */
public class ClassListScreen extends BaseStage {

    /**
     * Static flag that dispose clears, so other code can read it without holding an instance.
     */
    public static boolean sActive = false;

    /**
     * Spine animation names for track 1, chosen by tab position modulo 5 in switchBackground; for
     * example position 6 gives 6 % 5 = 1, which selects "erge".
     */
    private static String[] animNames = {"jingping", "erge", "gushi", "huiben", "donghua"};

    /**
     * Every font the constructor creates is appended here so dispose can release each one.
     */
    private Array<NativeFont> fonts = new Array();

    /**
     * Background Spine group: track 0 loops "idle", and track 1 plays one entry of animNames once
     * per tab switch.
     */
    private SpineGroup spineAnim;

    /**
     * Lower of the two background layers; on each tab switch it takes over the image bgNext was
     * showing.
     */
    private TextureImage bgCurrent;

    /**
     * Upper background layer, added after bgCurrent so it draws on top; it fades in the newly
     * selected background.
     */
    private TextureImage bgNext;


    /**
     * Holds the panel for the selected tab; its Y compared with contentHomeY tells the close logic
     * whether the detail layer is open.
     */
    private Group contentGroup;

    /**
     * Created on the first accepted response and reused afterwards; each child is a tab Group
     * whose child 0 is the selection highlight.
     */
    private Group tabGroup;

    /**
     * Detail layer, hidden until showDetailPanel slides an actor in from below the screen.
     */
    private Group dialogGroup;

    /**
     * Its X and width anchor the tab row, and handleBackPress simulates clicks on it.
     */
    private TintOnTouchImage backButton;

    /**
     * Holds the Spine scenery; it is added after both background images, so the scenery draws over
     * them and under the content.
     */
    private Group backgroundGroup;

    /**
     * populateTabs compares the tab row's right edge with this button's X to decide whether to
     * shrink the row.
     */
    private TintOnTouchImage parentButton;

    /**
     * Cleared each time the detail layer is closed; checkFreeConfig goes straight back while it is
     * true.
     */
    public boolean popupShown;

    /**
     * Last category data applied; a newer response replaces it only when its resVersion is
     * strictly higher, so a cache hit followed by a network reply with the same version builds the
     * tabs once.
     */
    private CategoryTitleInfo titleInfo;

    /**
     * Tab currently shown; a click on a tab whose title equals this one is ignored.
     */
    private CategoryTitle selectedTitle;

    /**
     * True while the detail layer is sliding in or out; showDetailPanel returns at once while it
     * is set.
     */
    private boolean animating;

    /**
     * Content Y recorded right after centring in onEnter; a distance greater than 3 from it means
     * the content has been moved away.
     */
    private int contentHomeY;

    /**
     * Opaque value passed unchanged to ElementListPanel for type 0 tabs.
     */
    private Object extraData;

    /**
     * Must not be null, because goBack and closeOrExit call methods on it; "SettingsStage" routes
     * goBack to closeSubPanel, and "MoreClassPage" makes closeOrExit always leave the screen.
     */
    private String fromPage = "";

    /**
     * Caller-supplied key/value pairs; a setter may replace the map with null, which is why
     * getParams guards against it.
     */
    private HashMap<String, String> params = new HashMap();

    // Compact mode shows only the tabs of elements 1 and 2
    private boolean compactMode = false;


    /**
     * Loads the asset package that dispose unloads later; the two calls must stay paired.
     */
    public ClassListScreen() {
        AssetLoader.getInstance().loadPackage(R.classes.other.class);
        // These font fields have no initializer, so each null check holds at construction and all
        // nine fonts are created and recorded in fonts.
        if (titleFont == null) {
            titleFont = new NativeFont();
            titleFont.setBold(true);
            titleFont.setSize(28);
            titleFont.setTextColor(Color.WHITE);
            fonts.add(titleFont);
        }
        if (subtitleFont == null) {
            subtitleFont = new NativeFont();
            subtitleFont.setBold(true);
            subtitleFont.setSize(28);
            subtitleFont.setTextColor(Color.WHITE);
            fonts.add(subtitleFont);
        }
        if (font24Bold == null) {
            font24Bold = new NativeFont();
            font24Bold.setBold(true);
            font24Bold.setSize(24);
            font24Bold.setTextColor(Color.WHITE);
            fonts.add(font24Bold);
        }
        if (font24 == null) {
            font24 = new NativeFont();
            font24.setSize(24);
            font24.setTextColor(Color.WHITE);
            fonts.add(font24);
        }
        if (font22 == null) {
            font22 = new NativeFont();
            font22.setSize(22);
            font22.setTextColor(Color.WHITE);
            fonts.add(font22);
        }
        if (font20 == null) {
            font20 = new NativeFont();
            font20.setSize(20);
            font20.setTextColor(Color.WHITE);
            fonts.add(font20);
        }
        if (font18 == null) {
            font18 = new NativeFont();
            font18.setSize(18);
            font18.setTextColor(Color.WHITE);
            fonts.add(font18);
        }
        if (font16a == null) {
            font16a = new NativeFont();
            font16a.setSize(16);
            font16a.setTextColor(Color.WHITE);
            fonts.add(font16a);
        }
        if (font16b == null) {
            font16b = new NativeFont();
            font16b.setSize(16);
            font16b.setTextColor(Color.WHITE);
            fonts.add(font16b);
        }
    }

    /**
     * 设置默认选中的分类
     *
     * @param pendingTitleIndex 分类下标
     */
    public void setPendingTitleIndex(int pendingTitleIndex) {
        // Only indices above 0 and below the title count are honoured in populateTabs; the index
        // is used once and then reset to -1, and 0 or -1 fall back to selecting the first tab.
        this.pendingTitleIndex = pendingTitleIndex;
    }

    public void setExtraData(Object data) {
        // Read when a type 0 tab builds its panel, so set it before the tabs are populated.
        this.extraData = data;
    }

    public void setFromPage(String from) {
        // Pass an empty string rather than null; see fromPage for the values that change back
        // behaviour.
        this.fromPage = from;
    }

    public void setParams(HashMap<String, String> params) {
        // Replaces the whole map, with no merge.
        this.params = params;
    }

    public void setCompactMode(boolean compact) {
        // Read inside populateTabs, so it takes effect only when set before a response is applied.
        this.compactMode = compact;
    }

    public HashMap<String, String> getParams() {
        // Never returns null; when params was set to null, the caller gets a fresh empty map that
        // is not stored.
        return params != null ? params : new HashMap();
    }

    /**
     * Set from the free-config response in checkFreeConfig and read by claimFreeClass for the SKU
     * id and combo flag.
     */
    private FreeConfigInfo freeConfig;

    /**
     * -1 means no pending tab choice.
     */
    private int pendingTitleIndex = -1;

    /**
     * Welcome voice clip; its completion listener disposes it when playback ends.
     */
    private Music welcomeMusic;
    /**
     * Free-class voice clip created by showFreeClassDialog and released on completion, on cancel
     * or in dispose.
     */
    private Music freeClassMusic;
    private NativeFont titleFont;
    private NativeFont subtitleFont;
    private NativeFont font24Bold;
    private NativeFont font24;
    private NativeFont font22;
    private NativeFont font20;
    private NativeFont font18;
    private NativeFont font16a;
    private NativeFont font16b;

    /**
     * Relies on the "click" sound that onEnter loads, so it only plays after onEnter has run.
     */
    public void playClickSound() {
        soundManager.play("click");
    }


    @Override
    public void dispose() {
        // The superclass is disposed first, and the music and font cleanup follow it.
        super.dispose();
        // Any exception from stopping or disposing the welcome clip is swallowed so the remaining
        // cleanup still runs.
        try {
            if (welcomeMusic != null) {
                welcomeMusic.stop();
                welcomeMusic.dispose();
            }
        } catch (Exception e) {
        }
        if (freeClassMusic != null) {
            freeClassMusic.dispose();
        }
        // Unloads the package the constructor loaded.
        AssetLoader.getInstance().unloadPackage(R.classes.other.class);

        // Removes the observers added in onEnter, so the shared observables stop calling into a
        // disposed screen.
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(classObserver);
        GardenDataObservable.getInstance().deleteObserver(moreHbObserver);

        // Each font is disposed in its own try block, so one failure does not stop the others.
        for (NativeFont f : fonts) {
            try {
                f.dispose();
            } catch (Exception e) {
            }
        }
        sActive = false;
    }


    @Override
    public void onEnter() {
        // Registers the "click" sound that every button handler and playClickSound use.
        soundManager.load("click", "music/voice/sfx_button_in.mp3");
        // Atlas that supplies the back-button icon.
        TextureAtlas loadingAtlas = (TextureAtlas) AssetLoader.getInstance().getAsset("classes/other/imgs/loading.atlas");

        // Both layers start with the first background image, so the first tab switch crossfades
        // from a known image.
        bgCurrent = new TextureImage("classes/other/imgs/rgb888_background_01.png");
        bgCurrent.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(bgCurrent);

        // Added after bgCurrent so its fade-in covers the lower layer.
        bgNext = new TextureImage("classes/other/imgs/rgb888_background_01.png");
        bgNext.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(bgNext);

        // Full-screen container for the Spine scenery, added after both backgrounds.
        backgroundGroup = new Group();
        backgroundGroup.setSize(getWidth(), getHeight());
        addActor(backgroundGroup);

        // contentGroup and dialogGroup share size and centring, so the detail layer settles
        // exactly where the content sat.
        contentGroup = new Group();
        contentGroup.setSize(getAvailableWidth() - getLeftInset(), getBottomInset() - getTopInset());
        contentGroup.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(contentGroup);
        // Read after setPosition with Align.center, so it holds the centred bottom-left Y.
        contentHomeY = (int) contentGroup.getY();

        dialogGroup = new Group();
        dialogGroup.setSize(getAvailableWidth() - getLeftInset(), getBottomInset() - getTopInset());
        dialogGroup.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(dialogGroup);
        // Hidden until showDetailPanel needs it.
        dialogGroup.setVisible(false);

        // Back click plays the sound and calls goBack; handleBackPress reaches the same path by
        // simulating this click.
        backButton = new TintOnTouchImage(loadingAtlas.findRegion("ic_back"));
        backButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.play("click");
                goBack();
            }
        });
        addActor(backButton);

        // Placed 70 units in from the right edge of the available width and 20 below the bottom
        // inset line.
        parentButton = new TintOnTouchImage("classes/other/imgs/tab_ic_parent.png");
        parentButton.setPosition(getAvailableWidth() - parentButton.getWidth() - 70, getBottomInset() - parentButton.getHeight() - 20);
        parentButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.play("click");
                // Opens the parent centre, then records a tracking event named "ParentCenter".
                openParentCenter();
                trackCollectionClick("ParentCenter");
            }
        });
        addActor(parentButton);

        // Positioned before any response is applied, because populateTabs measures the tab row
        // from this button's right edge.
        backButton.setPosition(getLeftInset() + 80, getBottomInset() - backButton.getHeight() - 20);

        // Cloud Spine group, placed 50 units below the top of the main scenery animation.
        SpineGroup yun = new SpineGroup((SkeletonData) AssetLoader.getInstance().getAsset("classes/other/anims/v3_6_52_1/yun.json"));


        spineAnim = new SpineGroup((SkeletonData) AssetLoader.getInstance().getAsset("classes/other/anims/v3_6_52_1/BGdongxiao1.json"));

        // The scenery is centred horizontally and anchored at the bottom of the stage.
        spineAnim.setPosition((getWidth() - spineAnim.getWidth()) / 2, 0);

        yun.setPosition((getWidth() - yun.getWidth()) / 2, spineAnim.getHeight() - 50);
        yun.playAnim("idle", true);

        backgroundGroup.addActor(spineAnim);
        backgroundGroup.addActor(yun);

        // Track 0 loops "idle", and switchBackground layers one-shot animations on track 1 above
        // it.
        spineAnim.getSpine().getState().setAnimation(0, "idle", true);

        // Cached category titles can fill the tabs before the network answers; the handoff through
        // postRunnable keeps actor changes on the render thread.
        BookApi.loadResponseCache(BookApi.categoryTitleKey, new NetAction.Callback() {
            @Override
            public void success(NetResult netResult) {
                onResponse((CategoryTitleResponse) netResult);
            }

            public void onResponse(final CategoryTitleResponse response) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        populateTabs(response.getInfo());
                    }
                });
            }
        }, CategoryTitleResponse.class);

        // Fresh category titles; populateTabs applies them only when their resVersion is higher
        // than the cached one.
        BookApi.getCategoryTitleList(new NetAction.Callback() {
            @Override
            public void success(NetResult netResult) {
                onResponse((CategoryTitleResponse) netResult);
            }

            public void onResponse(final CategoryTitleResponse response) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        populateTabs(response.getInfo());
                    }
                });
            }
        });

        // Class updates trigger a progress refresh, and GardenDataObservable notifications select
        // the fourth tab; dispose removes both observers.
        SqljetDatabaseOpenHelper.getInstance().addObserver(classObserver);
        GardenDataObservable.getInstance().addObserver(moreHbObserver);

        // Publishes learning progress once on entry; classObserver repeats this on each
        // "update_class" notice.
        refreshProgress();

        // The completion listener disposes the clip when it finishes.
        welcomeMusic = Gdx.audio.newMusic(AssetLoader.getInstance().getFileHandle("music/other/svo_wecome_jpkt.mp3"));
        if (welcomeMusic != null) {
            welcomeMusic.setOnCompletionListener(new Music.OnCompletionListener() {
                public void onCompletion(Music music) {
                    welcomeMusic.dispose();
                }
            });
        }

    }

    /**
     * Decides between offering a free class and leaving: with no user, with popupShown set, with
     * an empty uid or token, or with the "morePopDialog" preference already true, it calls goBack;
     * otherwise it posts the uid, token and type "0" and lets the response choose.
     */
    private void checkFreeConfig() {
        if (UserInfo.get() == null || popupShown) {
            goBack();
            return;
        }
        String uid = UserInfo.get().getUid();
        String token = UserInfo.get().getToken();
        if (uid != null && uid.length() != 0 && token != null && token.length() != 0) {
            // Set to true once the server reports the user has paid, so later calls skip the
            // request entirely.
            boolean moreDialog = PreferenceStore.getUserPreferences().getBoolean("morePopDialog", false);
            if (moreDialog) {
                goBack();
            } else {
                HashMap params = new HashMap();
                params.put("uid", uid);
                params.put("token", token);
                params.put("type", "0");
                String url = null;
                // Debug builds use a different endpoint from release builds.
                if (Platform.get().getAppManager().isDebug()) {
                    url = "http://10.0.1.73:7777/store/order/getFreeConfig";
                } else {
                    url = "https://cloud.service.example:7776/store/order/getFreeConfig";
                }
                // Each failure callback (fail, error, failed) routes to cancelled, which calls
                // goBack, so a failed request still leaves the screen.
                NetAction.doPostBackground(url, params, new NetAction.Callback() {
                    @Override
                    public void success(NetResult netResult) {
                        handleFreeConfig((FreeConfigInfo) netResult);
                    }

                    @Override
                    public void fail(NetResult netResult) {
                        cancelled();
                    }

                    @Override
                    public void error(NetResult netResult) {
                        cancelled();
                    }

                    @Override
                    public void failed(Throwable throwable) {
                        cancelled();
                    }

                    // A null result changes nothing; a missing info leads back, a paid user is
                    // remembered and leads back, and any other result shows the free-class dialog.
                    public void handleFreeConfig(FreeConfigInfo freeConfigInfos) {
                        if (freeConfigInfos != null) {
                            freeConfig = freeConfigInfos;
                            if (freeConfigInfos.getInfo() == null) {
                                goBack();
                            } else if (freeConfigInfos.getInfo().isPay()) {
                                PreferenceStore.getUserPreferences().putBoolean("morePopDialog", true).flush();
                                goBack();
                            } else {
                                showFreeClassDialog();
                            }
                        }
                    }

                    @Override
                    public void cancelled() {
                        goBack();
                    }
                });

            }

        } else {
            goBack();
        }
    }


    /**
     * Plays a voice prompt and shows a confirm dialog: confirming claims the free class, and
     * cancelling stops the prompt and goes back.
     */
    private void showFreeClassDialog() {
        freeClassMusic = Gdx.audio.newMusic(AssetLoader.getInstance().getFileHandle("music/other/svo_get_free_class.mp3"));
        if (freeClassMusic != null) {
            freeClassMusic.setOnCompletionListener(new Music.OnCompletionListener() {
                public void onCompletion(Music music) {
                    freeClassMusic.dispose();
                }
            });
            freeClassMusic.play();
        }
        // These local fonts hide the titleFont field and are not added to fonts.
        NativeFont titleFont = new NativeFont();
        titleFont.setTextColor(Color.WHITE);
        titleFont.setSize(36);

        NativeFont contentFont = new NativeFont();
        contentFont.setTextColor(Color.WHITE);
        contentFont.setSize(26);


        ClearConfirmDialog dialog = new ClearConfirmDialog(titleFont, contentFont, new Runnable() {
            @Override
            public void run() {
                claimFreeClass();
            }
        }, "");

        dialog.setOnCancel(new Runnable() {
            @Override
            public void run() {
                // The completion listener is cleared before dispose, so a late completion callback
                // does not dispose the clip a second time.
                if (freeClassMusic != null) {
                    freeClassMusic.stop();
                    freeClassMusic.setOnCompletionListener(null);
                    freeClassMusic.dispose();
                }
                goBack();
            }
        });

        // Gives the dialog a name so it can be found among the stage's actors.
        dialog.setName("DetentionDialog");
        addActor(dialog);
    }

    /**
     * Needs freeConfig from an earlier checkFreeConfig response, plus a logged-in user with a
     * non-empty uid and token; otherwise it sends nothing.
     */
    private void claimFreeClass() {
        if (UserInfo.get() != null && freeConfig.getInfo() != null) {
            String uid = UserInfo.get().getUid();
            String token = UserInfo.get().getToken();
            if (uid != null && uid.length() != 0 && token != null && token.length() != 0) {
                HashMap params = new HashMap();
                params.put("uid", uid);
                params.put("token", token);
                // The config id and combo flag are sent as strings built by appending "".
                params.put("skuConfId", freeConfig.getInfo().getConfId() + "");
                params.put("isCombo", freeConfig.getInfo().getCombo() + "");
                String url = null;
                if (Platform.get().getAppManager().isDebug()) {
                    url = "http://10.0.1.73:7777/store/order/getFreeClass";
                } else {
                    url = "https://cloud.service.example:7776/store/order/getFreeClass";
                }
                NetAction.doPostBackground(url, params, new NetAction.Callback<NetResult>() {
                    @Override
                    public void success(NetResult netResult) {
                        // Only a result code of 1 counts as success; any other code, and every
                        // failure callback, shows the failure toast.
                        if (netResult != null && netResult.getResult() == 1) {
                            Toast2.show(ClassListScreen.this,"领取成功");
                        } else {
                            Toast2.show(ClassListScreen.this,"领取失败");
                        }
                    }

                    @Override
                    public void fail(NetResult netResult) {
                        cancelled();
                    }

                    @Override
                    public void error(NetResult netResult) {
                        cancelled();
                    }

                    @Override
                    public void failed(Throwable throwable) {
                        cancelled();
                    }

                    @Override
                    public void cancelled() {
                        Toast2.show(ClassListScreen.this,"领取失败");
                    }
                });
            }
        }
    }

    /**
     * "SettingsStage" is matched ignoring case and uses closeSubPanel; any other origin goes
     * through closeOrExit.
     */
    private void goBack() {
        if (!this.fromPage.isEmpty() && this.fromPage.equalsIgnoreCase("SettingsStage")) {
            closeSubPanel();
        } else {
            closeOrExit();
        }
    }

    /**
     * Any notification from GardenDataObservable selects the fourth tab through handleUrl,
     * whatever the argument.
     */
    private Observer moreHbObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            handleUrl("elrotro://path?page=moreHB");
        }
    };

    /**
     * Reads per-class progress off the render thread and hands the map to CategoryStore observers;
     * the user is checked again inside the task because it may change before the task runs.
     */
    private void refreshProgress() {
        if (UserInfo.get() == null || UserInfo.get().getUid() == null) {
            return;
        }
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (UserInfo.get() != null && UserInfo.get().getUid() != null && Platform.get() != null && Platform.get().getAppManager() != null) {
                    Map<String, List<Map<String, String>>> map = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                    // Observers are notified on the executor thread, not the render thread.
                    CategoryStore.getInstance().notifyObservers(map);
                }
            }
        });
    }

    /**
     * Only the "update_class" argument triggers a refresh; other notifications are ignored.
     */
    private Observer classObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if ("update_class".equals(o)) {
                refreshProgress();
            }
        }
    };

    @Override
    public void handleBackPress() {
        // Simulates a click on the back button, so the system back key plays the same sound and
        // follows the same goBack path.
        ClickUtils.fireClicks(backButton);
    }

    /**
     * Builds or rebuilds the tab row from a category response and selects one tab by simulating a
     * click on it.
     */
    private void populateTabs(final CategoryTitleInfo info) {
        // Responses can arrive after the screen has been disposed; returning here keeps them from
        // touching disposed actors.
        if (disposed) {
            return;
        }

        // Accepts the response only when it has titles and either nothing is applied yet or its
        // resVersion is strictly higher.
        if (info != null && info.getTitles() != null && (titleInfo == null || titleInfo.getResVersion() < info.getResVersion())) {
            titleInfo = info;

            // Compact mode always selects the second tab
            if (compactMode) {
                // Overrides any caller-set index so the title at index 1 is preselected.
                pendingTitleIndex = 1;
            }

            CategoryTitle pendingTitle = null;
            // Index 0 is never stored as a pending title, but the loop already selects the first
            // tab when none is pending.
            if (pendingTitleIndex > 0 && pendingTitleIndex < titleInfo.getTitles().size()) {
                pendingTitle = titleInfo.getTitles().get(pendingTitleIndex);
                pendingTitleIndex = -1;
            }

            // Clearing the existing group keeps one tab row on stage when a newer response
            // replaces the cached one.
            if (tabGroup != null) {
                tabGroup.clear();
            } else {
                tabGroup = new Group();
                addActor(tabGroup);
            }
            List<CategoryTitle> reListTitle = info.getTitles();
            if (compactMode) {
                tabGroup.setSize(250, 110);
                // Compact row is 250 wide, centred on the stage and then shifted left by the back
                // button's right edge, 20 below the bottom inset line.
                tabGroup.setPosition((getWidth() - tabGroup.getWidth()) / 2 - backButton.getX() - backButton.getWidth(), getBottomInset() - tabGroup.getHeight() - 20);
            } else {
                // Width is 110 per tab less 20, plus a 50 gap between tabs; for 5 titles that
                // gives 550 - 20 + 200 = 730.
                tabGroup.setSize(110 * reListTitle.size() - 20 + 50 * (reListTitle.size() - 1), 110);

                tabGroup.setPosition(backButton.getX() + backButton.getWidth() + 120, getBottomInset() - tabGroup.getHeight() - 20);
            }
            boolean state = false;
            // If the parent button starts left of the row's right edge, the row is narrowed and
            // the tabs are spaced tighter.
            if (parentButton.getX() < tabGroup.getX() + tabGroup.getWidth()) {
                state = true;
            }
            if (state) {
                if (compactMode) {
                    tabGroup.setSize(220, 110);
                } else {
                    // Narrowed width is 90 per tab plus 40 per gap; for 5 titles that gives 450 +
                    // 160 = 610.
                    tabGroup.setSize(90 * reListTitle.size() + 40 * (reListTitle.size() - 1), 110);
                }
            }
            // Tab X uses the title's index in the full list, so in compact mode a shown tab keeps
            // the position it would have among all tabs.
            for (int i = 0; i < reListTitle.size(); i++) {
                // Compact mode only shows elements 1 and 2
                if (compactMode && reListTitle.get(i).getElementId() != 1 && reListTitle.get(i).getElementId() != 2) {
                    continue;
                }
                Group g = new Group();
                // Selection highlight is child 0 of the tab group, which the click listener relies
                // on when toggling it.
                TextureImage selectedBg = new TextureImage("classes/other/imgs/tab_sel_bg.png");
                // The icon is loaded from a URL into a 90 by 110 view, which also sets the tab's
                // size.
                NetImageView icon = new NetImageView(null, 90f, 110f);
                icon.setUrl(reListTitle.get(i).getImgUrl());
                g.setSize(icon.getWidth(), icon.getHeight());
                selectedBg.setPosition(g.getWidth() / 2, g.getHeight() / 2, Align.center);
                g.addActor(selectedBg);
                selectedBg.setVisible(false);
                g.addActor(icon);
                // The listener reads the CategoryTitle back from the user object.
                g.setUserObject(reListTitle.get(i));
                // Spacing is 160 per index normally and 130 when the row was narrowed; tabs are
                // centred vertically in the 110-high row.
                g.setPosition(i * (state ? 130 : 160), (tabGroup.getHeight() - icon.getHeight()) / 2);
                tabGroup.addActor(g);
                g.addListener(tabClickListener);
                // Selects the first tab when nothing is pending, or the tab whose id matches the
                // pending title, by firing a click that runs the shared listener.
                if ((i == 0 && pendingTitle == null) || (pendingTitle != null && pendingTitle.getId() == reListTitle.get(i).getId())) {
                    ClickUtils.fireClicks(g);
                }
            }
            // Re-adding moves tabGroup to the end of the stage's children, so it draws above
            // actors added after it was first created.
            addActor(tabGroup);
        }
    }

    public void addHeader() {
        // Builds a sleep timer dialog with the title font and the plain 24-size font and adds it
        // to the stage.
        SleepTimerDialog dialog = new SleepTimerDialog(titleFont, font24);
        addActor(dialog);
    }

    /**
     * Position of the last tab passed to switchBackground.
     */
    public int selectedIndex;
    private ClickListener tabClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            soundManager.play("click");
            Actor actor = event.getListenerActor();
            CategoryTitle title = (CategoryTitle) actor.getUserObject();
            // A repeated click on the selected tab does nothing, which also avoids restarting the
            // fade and the panel.
            if (selectedTitle != null && selectedTitle.equals(title)) {
                return;
            }
            selectedTitle = title;
            int tabIndex = 0;
            // The index counts children in order, so it is the tab's position among the shown
            // tabs; in compact mode the second shown tab gets 1 even if its title sits elsewhere
            // in the list.
            for (Actor a : tabGroup.getChildren()) {
                if (a instanceof Group) {
                    ((Group) a).getChildren().get(0).setVisible(a == actor);
                    if (a == actor) {
                        // Only the clicked tab shows its highlight, and its position chooses the
                        // background and animation.
                        switchBackground(tabIndex);
                    }
                }
                tabIndex++;
            }
            // Rebuilds the content first, then records a tracking event with the title's name.
            buildContentFor(title);
            trackCollectionClick(title.getName());
        }
    };

    /**
     * Crossfades backgrounds: bgCurrent takes the image bgNext was showing, bgNext is made
     * transparent, loads the image for this index and fades in over 1.5 seconds.
     */
    private void switchBackground(int index) {
        selectedIndex = index;
        // Clearing pending actions stops a fade from an earlier quick switch from overriding this
        // one.
        bgNext.clearActions();
        bgCurrent.clearActions();

        bgNext.setVisible(true);
        bgCurrent.setVisible(true);

        // The lower layer keeps the old image, so the fade reveals the new image over it instead
        // of over nothing.
        bgCurrent.setDrawable(bgNext.getDrawable());
        bgNext.addAction(Actions.fadeOut(0f));
        // 设置资源
        bgNext.setTextureAsset("classes/other/imgs/rgb888_background_0" + (index + 1) + ".png");

        // The image file is chosen by index + 1; for example index 2 loads
        // "rgb888_background_03.png".
        bgNext.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.fadeIn(1.5f)));
        // Plays once on track 1 without looping, so track 0's idle loop continues underneath.
        spineAnim.getSpine().getState().setAnimation(1, animNames[index % animNames.length], false);

    }

    public CategoryTitle getSelectedTitle() {
        return selectedTitle;
    }

    /**
     * Pushes a new ParentCenterScreen, keeps it in cachedStage, records this screen as
     * pendingStage and fades over.
     */
    private void openParentCenter() {
        LoginGame.getInstance().sharedResources.push(
                LoginGame.getInstance().cachedStage = new ParentCenterScreen());
        LoginGame.getInstance().pendingStage = this;
        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
    }


    /**
     * Hides the tabs and parent button, slides the content up out of view and slides the given
     * actor in from below; further calls are ignored until the slide finishes.
     */
    public void showDetailPanel(Actor actor) {
        if (animating) {
            return;
        }
        animating = true;

        // Cancels earlier fades or moves so they cannot restore visibility halfway through.
        tabGroup.clearActions();
        contentGroup.clearActions();
        parentButton.clearActions();

        // Fade out, then hide, so the button stops taking input once it is invisible.
        parentButton.addAction(Actions.sequence(
                Actions.fadeOut(0.3f),
                Actions.run(new Runnable() {
                    public void run() {
                        parentButton.setVisible(false);
                    }
                })
        ));

        // Hides the tabs and the content together after the 0.3-second fade.
        tabGroup.addAction(Actions.sequence(
                Actions.fadeOut(0.3f),
                Actions.run(new Runnable() {
                    public void run() {
                        tabGroup.setVisible(false);
                        contentGroup.setVisible(false);
                    }
                })
        ));

        // Moves the content up by its own height, so its Y leaves the 3-unit window around
        // contentHomeY and the close logic treats the detail layer as open.
        contentGroup.addAction(Actions.sequence(
                Actions.moveTo(contentGroup.getX(), contentGroup.getY() + contentGroup.getHeight(), 0.3f)));

        dialogGroup.clearActions();
        // The dialog layer holds one actor at a time; the previous one is removed.
        dialogGroup.clearChildren();
        dialogGroup.addActor(actor);
        // The layer starts exactly one height below the bottom of the screen.
        dialogGroup.setY(-dialogGroup.getHeight());
        dialogGroup.setVisible(true);
        // Slides up to the vertical centre in 0.3 seconds, then clears animating.
        dialogGroup.addAction(Actions.sequence(
                Actions.moveTo(dialogGroup.getX(), (getHeight() - dialogGroup.getHeight()) / 2, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                    }
                })
        ));
    }

    /**
     * While the content is away from home and fromPage is not "MoreClassPage", slides the detail
     * layer away and restores the tabs; otherwise leaves the screen and disposes it after the
     * fade.
     */
    public void closeOrExit() {
        boolean state = Math.abs(contentGroup.getY() - contentHomeY) <= 3;
        if (!state && !fromPage.equals("MoreClassPage")) {
            if (Math.abs(contentGroup.getY() - contentHomeY) > 3) {
                popupShown = false;
                animating = true;

                tabGroup.clearActions();
                contentGroup.clearActions();

                // Visibility must be restored before the fade-ins, because the hide steps set it
                // to false at the end of their actions.
                tabGroup.setVisible(true);
                contentGroup.setVisible(true);

                parentButton.setVisible(true);
                parentButton.clearActions();

                parentButton.addAction(Actions.sequence(
                        Actions.fadeIn(0.3f)));

                tabGroup.addAction(Actions.sequence(
                        Actions.fadeIn(0.3f)));

                // Returns the content to the centred Y, the same value recorded as contentHomeY.
                contentGroup.addAction(Actions.sequence(
                        Actions.moveTo(contentGroup.getX(), (getHeight() - contentGroup.getHeight()) / 2, 0.3f)));

                dialogGroup.clearActions();

                // Slides the dialog layer fully below the screen, then hides it, empties it and
                // clears animating.
                dialogGroup.addAction(Actions.sequence(
                        Actions.moveTo(dialogGroup.getX(), -getHeight(), 0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dialogGroup.setVisible(false);
                                dialogGroup.clearChildren();
                                animating = false;
                            }
                        })
                ));
            }
        } else {
            // The overlay stage is created from the app's package name on first use and reused on
            // later exits.
            if (LoginGame.getInstance().overlayStage == null) {
                LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                LoginGame.getInstance().sharedResources.push(LoginGame.getInstance().overlayStage);

                Transitions.fadeTransition(ClassListScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        // Disposal waits for the fade to finish, so this screen keeps drawing
                        // during the transition.
                        dispose();
                        LoginGame.getInstance().pendingStage = null;
                    }
                });
            } else {
                Transitions.fadeTransition(ClassListScreen.this, LoginGame.getInstance().overlayStage, new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                        LoginGame.getInstance().pendingStage = null;
                    }
                });
            }
        }
    }

    /**
     * Same slide-back as closeOrExit while the detail layer is open; otherwise fades to lastStage
     * and disposes this screen afterwards.
     */
    public void closeSubPanel() {
        if (Math.abs(contentGroup.getY() - contentHomeY) > 3) {
            popupShown = false;
            animating = true;

            tabGroup.clearActions();
            contentGroup.clearActions();

            tabGroup.setVisible(true);
            contentGroup.setVisible(true);

            parentButton.setVisible(true);
            parentButton.clearActions();

            parentButton.addAction(Actions.sequence(
                    Actions.fadeIn(0.3f)));

            tabGroup.addAction(Actions.sequence(
                    Actions.fadeIn(0.3f)));

            contentGroup.addAction(Actions.sequence(
                    Actions.moveTo(contentGroup.getX(), (getHeight() - contentGroup.getHeight()) / 2, 0.3f)));

            dialogGroup.clearActions();

            dialogGroup.addAction(Actions.sequence(
                    Actions.moveTo(dialogGroup.getX(), -getHeight(), 0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            dialogGroup.setVisible(false);
                            dialogGroup.clearChildren();
                            animating = false;
                        }
                    })
            ));
        } else {
            Transitions.fadeTransition(ClassListScreen.this, LoginGame.getInstance().lastStage, new Runnable() {
                @Override
                public void run() {
                    dispose();
                    LoginGame.getInstance().pendingStage = null;
                }
            });
        }
    }

    private void buildContentFor(CategoryTitle title) {
        // The old panel is removed before the new one is added, so only one panel exists at a
        // time.
        contentGroup.clearChildren();
        // Type 0 titles get an element list panel; other types choose by element id, and ids other
        // than 1 and 2 leave the content empty.
        if (title.getType() == 0) {
            ElementListPanel elementListPanel = new ElementListPanel(title, titleFont, font22, font20, font18, font16a, font24Bold, subtitleFont, font24, extraData);
            contentGroup.addActor(elementListPanel);
        } else {
            // 侧边栏布局
            if (2 == title.getElementId()) {
                TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().getAsset("classes/other/imgs/sidebar.atlas");
                // Sidebar style built from four regions of the sidebar atlas for selected and
                // unselected backgrounds.
                AlbumView.Style stype2 = new AlbumView.Style(atlas.findRegion("story_sidebar_sel_bg"), atlas.findRegion("story_sidebar_unsel_bg"), atlas.findRegion("story_sidebar_sel_bg03"), atlas.findRegion("story_sidebar_unsel_bg03"));
                // The same packed colour value fills three slots; only the selected text colour is
                // white.
                stype2.selectedItemColor = new Color(-895025153);
                stype2.unselectedItemColor = new Color(-895025153);
                stype2.selectedColor = Color.WHITE;
                stype2.unselectedColor = new Color(-895025153);
                AlbumClassPanel.ClassPanelTextures classPanelTextures = new AlbumClassPanel.ClassPanelTextures(
                        atlas.findRegion("story_sidebar_bg01"),
                        atlas.findRegion("story_sidebar_bg02"),
                        atlas.findRegion("story_sidebar_btn_pack"),
                        atlas.findRegion("story_sidebar_btn_unfold"),
                        stype2
                );
                // Sized to the content group so the panel fills the area the tabs switch between.
                AlbumClassPanel albumClassPanel = new AlbumClassPanel(title.getElementId(),
                        font24, font22, font20, font18, font16b,
                        contentGroup.getWidth(), contentGroup.getHeight(), classPanelTextures);
                contentGroup.addActor(albumClassPanel);

            } else if (1 == title.getElementId()) {
                // Element 1 gets a plain album panel using three of the fonts.
                AlbumPanel albumPanel = new AlbumPanel(title.getElementId(),
                        font24, font22, font20, contentGroup.getWidth(), contentGroup.getHeight());
                contentGroup.addActor(albumPanel);
            }
        }
    }


    /**
     * Matches the end of the URL against known page suffixes, opens the page or selects a tab, and
     * returns false only when nothing matches.
     */
    public boolean handleUrl(String mUrl) {

        if (mUrl.endsWith("page=xgx")) {
            openPage(ClassCache.ClassType.GX);
        } else if (mUrl.endsWith("page=rz")) {
            // The same stage rule as openPage picks which assets to preload, so the preloaded
            // assets fit the screen that will open.
            String stage = PreferenceStore.getSettingsPreferences().getString("SP_C_RZ_STAGE");
            if (stage == null || stage.length() == 0 || stage.equalsIgnoreCase("l1")) {
                ChineseLessonScreen.preloadAssets();
            } else if (stage.equalsIgnoreCase("l2")) {
                com.elrotro.mgarden.option.ClassSelectScreen.preload();
            } else {
                ClassSelectScene.preload();
            }
            openPage(ClassCache.ClassType.RZ);
        } else if (mUrl.endsWith("page=xzw")) {
            openPage(ClassCache.ClassType.XZ);
        } else if (mUrl.endsWith("page=yinyu")) {
            EnglishScene.preloadAssets();
            openPage(ClassCache.ClassType.EN);
        } else if (mUrl.endsWith("page=kouyu")) {
            EnglishLessonScreen.preloadAssets();
            openPage(ClassCache.ClassType.EE);
        } else if (mUrl.endsWith("page=zrpd")) {
            // Runs before the phonics page opens.
            PhonicsScene.highlightLatestUnlock();
            openPage(ClassCache.ClassType.PH);
        } else if (mUrl.endsWith("page=py")) {
            PinyinScreen.preloadResources();
            openPage(ClassCache.ClassType.PINYIN);
        } else if (mUrl.endsWith("page=sx")) {
            MathStage.preloadAssets();
            openPage(ClassCache.ClassType.MA);
        } else if (mUrl.endsWith("page=sw")) {
            com.elrotro.mgarden.levelscene.MathStage.preloadAssets();
            openPage(ClassCache.ClassType.LO);
        } else if (mUrl.endsWith("page=ea") || mUrl.endsWith("page=tiyan")) {
            openPage(ClassCache.ClassType.EA);
        } else if (mUrl.endsWith("page=rd")) {
            openPage(ClassCache.ClassType.RD);
        } else if (mUrl.endsWith("page=ed")) {
            openPage(ClassCache.ClassType.ED);
        } else if (mUrl.endsWith("page=more")) {
            // 更多
            highlightTab(0);
        } else if (mUrl.endsWith("page=moreBoutique")) {
            // 精品
            highlightTab(0);
        }  else if (mUrl.endsWith("page=moreEG")) {
            // 儿歌
            highlightTab(1);
        }  else if (mUrl.endsWith("page=moreGS")) {
            // 故事
            highlightTab(2);
        }  else if (mUrl.endsWith("page=moreHB")) {
            // 绘本
            highlightTab(3);
        }  else if (mUrl.endsWith("page=moreDH")) {
            // 动画
            highlightTab(4);
        } else if (mUrl.endsWith("page=eb") || mUrl.endsWith("page=yd")) {
            // Two suffixes lead to the same launcher.
            openPage(ClassCache.ClassType.EB);
        } else if (mUrl.endsWith("page=pb")) {
            openPage(ClassCache.ClassType.PB);
        } else if (mUrl.endsWith("page=moreYD")) {
            // Goes to the same launcher as "page=pb".
            openPage(ClassCache.ClassType.PB);
        } else if (mUrl.endsWith("page=hw")) {
            openPage(ClassCache.ClassType.HW);
        } else if (mUrl.contains("elrotro://path?uri")) {
            // Opens the browser only when the learning-time check allows it; otherwise a video
            // clip actor is added.
            if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                String uri = mUrl.substring(18);
                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, uri);
            } else {
                addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
            }
        } else {
            // Unmatched URLs leave the screen unchanged.
            return false;
        }
        return true;
    }

    /**
     * Fires a click on the tab at this child position if it exists; an index past the last child
     * does nothing.
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabGroup.getChildren().size; i++) {
            if (i == index) {
                Actor a = tabGroup.getChildren().get(i);
                ClickUtils.fireClicks(a);
                break;
            }
        }
    }

    /**
     * Most types push a new stage onto sharedResources, set this as pendingStage and fade;
     * launcher types hand off to the platform and pause this screen; types not listed do nothing.
     */
    public void openPage(ClassCache.ClassType classType) {
        switch (classType) {
            case EA: {
                // Pushes the experience screen only when sharedResources holds no screen yet.
                if (!LoginGame.getInstance().sharedResources.hasScreen()) {
                    LoginGame.getInstance().sharedResources.push(new ExperienceScreen());
                    LoginGame.getInstance().pendingStage = this;
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                }
            }
            break;
            case RZ: {
                // An empty, missing or "l1" preference opens the lesson screen, "l2" opens the
                // option select screen, and any other value opens ClassSelectScene.
                String stage = PreferenceStore.getSettingsPreferences().getString("SP_C_RZ_STAGE");
                LevelScene levelScene = null;
                if (stage == null || stage.length() == 0 || stage.equalsIgnoreCase("l1")) {
                    levelScene = new ChineseLessonScreen();
                } else if (stage.equalsIgnoreCase("l2")) {
                    levelScene = new com.elrotro.mgarden.option.ClassSelectScreen();
                } else {
                    levelScene = new ClassSelectScene();
                }
                LoginGame.getInstance().sharedResources.push(levelScene);
                LoginGame.getInstance().pendingStage = this;
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
            }
            break;
            case XZ: {
                MathClassScreen mathClassScreen = new MathClassScreen();
                LoginGame.getInstance().sharedResources.push(mathClassScreen);
                LoginGame.getInstance().pendingStage = this;
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
            }
            break;
            case PB: {
                // The external launch pauses this screen instead of switching stages.
                Platform.get().getAppManager().launcherMBK(Gdx.app);
                setPaused(true);
            }
            break;
            case EB: {
                Platform.get().getAppManager().launcherMHR(Gdx.app);
                setPaused(true);
            }
            break;

            case EN:
                // A constructor exception here is swallowed with no log, leaving this screen in
                // place.
                try {
                    EnglishScene englishScene = new EnglishScene();
                    LoginGame.getInstance().sharedResources.push(englishScene);
                    LoginGame.getInstance().pendingStage = this;
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                }
                break;

            case EE:
                // Failures print a stack trace and skip navigation.
                try {
                    EnglishLessonScreen englishLessonScreen = new EnglishLessonScreen();
                    LoginGame.getInstance().sharedResources.push(englishLessonScreen);
                    LoginGame.getInstance().pendingStage = this;
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case LO:
                try {
                    com.elrotro.mgarden.levelscene.MathStage mathScene = new com.elrotro.mgarden.levelscene.MathStage();
                    LoginGame.getInstance().sharedResources.push(mathScene);
                    LoginGame.getInstance().pendingStage = this;
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case PINYIN:
                try {
                    PinyinScreen logicScreen = new PinyinScreen();
                    LoginGame.getInstance().sharedResources.push(logicScreen);
                    LoginGame.getInstance().pendingStage = this;
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case PH:
                try {
                    PhonicsScene phonicsScene = new PhonicsScene();
                    LoginGame.getInstance().sharedResources.push(phonicsScene);
                    LoginGame.getInstance().pendingStage = this;
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MA:
                try {
                    MathStage mathScene = new MathStage();
                    LoginGame.getInstance().sharedResources.push(mathScene);
                    LoginGame.getInstance().pendingStage = this;
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case RD:
                CarouselPage carouselScreen = new CarouselPage(ClassCache.ClassType.RD);
                LoginGame.getInstance().sharedResources.push(carouselScreen);
                // These stage pushes set paused to false before the fade.
                setPaused(false);
                LoginGame.getInstance().pendingStage = this;
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            case ED:
                EdMathScreen edMathScreen = new EdMathScreen();
                LoginGame.getInstance().sharedResources.push(edMathScreen);
                setPaused(false);
                LoginGame.getInstance().pendingStage = this;
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                break;

            case GX:
                // Uses the configured URL prefix when it matches the production host, otherwise a
                // fixed test address.
                String url = NetAction.urlPrefix.contains("www.portal.example") ? NetAction.urlPrefix + "myhtml/guoxue/index.html" : "https://test.service.example:84/myhtml/guoxue/index.html";
                Platform.get().getAppManager().launcherXGX(Gdx.app, url);
                setPaused(true);
                break;
            case CH:
            case SE:
            case HI:
            case GE:
            case LI:
                // Five class types share one select screen parameterised by the type.
                ClassSelectScreen tempScreen = new ClassSelectScreen(classType);
                LoginGame.getInstance().sharedResources.push(tempScreen);
                LoginGame.getInstance().pendingStage = this;
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                break;
            case STORY:
                Platform.get().getAppManager().launcherStory(Gdx.app);
                setPaused(true);
                break;
            case EG:
                SongSelectScreen songSelectScreen = new SongSelectScreen();
                LoginGame.getInstance().sharedResources.push(songSelectScreen);
                LoginGame.getInstance().pendingStage = this;
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                break;
            case HW:
                CalligraphyLevelScreen tempMathScreen = new CalligraphyLevelScreen();
                LoginGame.getInstance().sharedResources.push(tempMathScreen);
                setPaused(false);
                LoginGame.getInstance().pendingStage = this;
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                break;
        }
    }

    /**
     * Opens the course centre page in the in-app browser with the two values as query parameters,
     * null becoming empty, then pauses this screen.
     */
    public void openCourseCenter(String stayPos, String backward) {
        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app,
                String.format("%s/myhtml/change_app/CourseCenter/html/buyAlbum.html?stayPosition=%s&BackwardPage=%s", Platform.get().getAppManager().isDebug() ? "http://test.service.example:83" : "https://www.portal.example", stayPos == null ? "" : stayPos, backward == null ? "" : backward));
        setPaused(true);
    }

    /**
     * 添加课程埋点
     *
     * @param classTitle 分类名称
     */
    private void trackCollectionClick(String classTitle) {
        // Tracking is skipped when the platform or its app manager is missing.
        if (Platform.get() == null || Platform.get().getAppManager() == null) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        // The event key is spelled as the tracking backend receives it.
        data.put("SecondClassMoudle", classTitle);
        Platform.get().getAppManager().track("CollectionMoudleClick", data);
    }

}
