/*
 * Shows the writing-class chapters in a horizontal paged scroller, together with a user panel that
 * opens a popup with two tabs: profile stats and a gallery of ten medals. onEnter builds eight
 * pages of five entry buttons each, then the user panel, the back button and a practice shortcut.
 * enableAllTouch starts the user-info request, and its result fills the alias, the sex label, the
 * chapter count and the small medal badge. onProgressLoaded counts completed classes and turns
 * that count into a medal level. When that level is higher than the one stored for this user, it
 * shows the reward popup and posts the new level. The shared user, chapterNum and medalLevel
 * fields link these steps, so the stats tab stays empty until the info request has returned.
 */
package com.elrotro.mgarden.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.by.dialog.up.PuzzleScreen;
import com.elrotro.mgarden.data.UserBean;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.DrawingConnectButton;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.SoundManager;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * A ClassPage that is also the page listener of its own scroller. Its state is filled in stages:
 * the constructor loads assets, onEnter builds actors, and the network callbacks store user data.
 */
public class MedalScreen extends ClassPage implements PagedScroller.PageListener {
    /**
     * Chapter count taken from the server's user info and shown in the stats tab; it stays 0 until
     * a user-info request succeeds.
     */
    private int chapterNum = 0;
    /**
     * Reused buffer for touch coordinates; it is replaced by whatever screenToStageCoordinates
     * returns.
     */
    private Vector2 touchPoint = new Vector2();
    private Group userPanel;
    private TextureImage headerImage;
    private TextureImage smallMedalImage;
    /**
     * Display label for each sex code, filled when user info arrives: code 0 gets the first label
     * and any other code gets the second.
     */
    private Map<Integer, String> sexNames = new HashMap<Integer, String>();
    private UserBean user;
    /**
     * Created lazily on the first touch in spawnStar and reused for every later star.
     */
    private SpritePool starPool;
    /**
     * Holds medals 0–4, while rightPage holds medals 5–9. Both are rebuilt on each closeIntroVideo
     * call, and only one of them is visible at a time.
     */
    private Group leftPage;
    private Group rightPage;
    /**
     * These three lists are filled in parallel by loadMedalImages, so index i in each one refers
     * to the same medal. The tap listeners depend on this to map a tapped button to its condition
     * image.
     */
    private List<TextureImage> medalButtons = new ArrayList<>();
    private List<TextureImage> medalButtonsLocked = new ArrayList<>();
    private List<TextureImage> medalConditionImages = new ArrayList<>();
    /**
     * Number of earned medals. Buttons with an index below it hide their locked overlay.
     */
    private int medalLevel = 0;

    /**
     * Flattened x,y pairs read as [i*2] and [i*2+1]. Entries 5–9 repeat 0–4 because the second
     * five medals sit on rightPage, which is shown instead of leftPage, not beside it.
     */
    private static final float[] medalCoordinates = new float[]{
            370f, 400f,
            510f, 400f,
            650f, 400f,
            790f, 400f,
            930f, 400f,
            370f, 400f,
            510f, 400f,
            650f, 400f,
            790f, 400f,
            930f, 400f
    };

    /**
     * Unlocked medal images in medal order. The locked and condition arrays below use the same
     * order and length, because loadMedalImages indexes all three with one counter.
     */
    private static final String[] medalImages = new String[]{
            "classes/write/imgs/img_medal_01.png",
            "classes/write/imgs/img_medal_02.png",
            "classes/write/imgs/img_medal_03.png",
            "classes/write/imgs/img_medal_04.png",
            "classes/write/imgs/img_medal_05.png",
            "classes/write/imgs/img_medal_06.png",
            "classes/write/imgs/img_medal_07.png",
            "classes/write/imgs/img_medal_08.png",
            "classes/write/imgs/img_medal_09.png",
            "classes/write/imgs/img_medal_10.png",
    };

    private static final String[] medalImagesLocked = new String[]{
            "classes/write/imgs/img_medal_01_no.png",
            "classes/write/imgs/img_medal_02_no.png",
            "classes/write/imgs/img_medal_03_no.png",
            "classes/write/imgs/img_medal_04_no.png",
            "classes/write/imgs/img_medal_05_no.png",
            "classes/write/imgs/img_medal_06_no.png",
            "classes/write/imgs/img_medal_07_no.png",
            "classes/write/imgs/img_medal_08_no.png",
            "classes/write/imgs/img_medal_09_no.png",
            "classes/write/imgs/img_medal_10_no.png",
    };

    private static final String[] conditionImages = new String[]{
            "classes/write/imgs/img_medal_condition_01.png",
            "classes/write/imgs/img_medal_condition_02.png",
            "classes/write/imgs/img_medal_condition_03.png",
            "classes/write/imgs/img_medal_condition_04.png",
            "classes/write/imgs/img_medal_condition_05.png",
            "classes/write/imgs/img_medal_condition_06.png",
            "classes/write/imgs/img_medal_condition_07.png",
            "classes/write/imgs/img_medal_condition_08.png",
            "classes/write/imgs/img_medal_condition_09.png",
            "classes/write/imgs/img_medal_condition_10.png",
    };

    /**
     * The popup is split into layers: popupGroup holds the frame and tabs, medalGroup the medal
     * tab and infoGroup the stats tab. The exit button removes all three.
     */
    private Group popupGroup = new Group();
    private Group medalGroup = new Group();
    private Group infoGroup = new Group();
    private DrawingConnectButton navigator;
    /**
     * Reward popup created in onEnter but added to the stage only by showMedalAward.
     */
    private RewardPopup challengeBoard;
    private TextureImage userBackground;

    /**
     * Tapping the user panel builds and shows the popup, then records the click.
     */
    private ClickListener userClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            buildTopNavBar();
            trackModuleClick("BottomNaviBar", "BabyInfo");
        }
    };
    /**
     * The previous and next arrows switch between the two medal halves by visibility alone; the
     * actors stay in medalGroup.
     */
    ClickListener prevPageListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            rightPage.setVisible(false);
            leftPage.setVisible(true);
        }
    };
    ClickListener nextPageListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            leftPage.setVisible(false);
            rightPage.setVisible(true);
        }
    };
    /**
     * Listener for locked medal buttons: it finds the tapped actor's index in medalButtonsLocked
     * and swaps the shown condition image for that medal's one. currentMedal must already be set,
     * which closeIntroVideo does before these buttons are added to the stage.
     */
    ClickListener medalSelectListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            currentMedal.remove();
            TextureImage medal = ((TextureImage) event.getListenerActor());
            int index = medalButtonsLocked.indexOf(medal);
            currentMedal = medalConditionImages.get(index);
            medalGroup.addActor(currentMedal);
        }
    };
    /**
     * Same swap for unlocked buttons, with the index looked up in medalButtons instead.
     */
    ClickListener medalTapListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            currentMedal.remove();
            TextureImage medal = ((TextureImage) event.getListenerActor());
            int index = medalButtons.indexOf(medal);
            currentMedal = medalConditionImages.get(index);
            medalGroup.addActor(currentMedal);
        }
    };
    /**
     * Relative endpoint paths handed to NetAction.doPost. The user-info endpoint is also used
     * after a medal update to refresh state.
     */
    private static final String USER_INFO_URL = "myt_das/gradePaintAction_getUserInfo.do";
    private static final String UPDATE_MEDAL_URL = "myt_das/gradePaintAction_updateMedalInfo.do";
    /**
     * One NativeFont per font size, created on demand by addText and disposed in dispose.
     */
    private HashMap<Integer, NativeFont> fonts = new HashMap<Integer, NativeFont>();
    /**
     * A 1x1 image scaled to the page size, tinted in buildTopNavBar to darken everything behind
     * the popup.
     */
    private TextureImage dimOverlay;
    /**
     * The condition image currently shown in medalGroup. The tap listeners remove it before adding
     * the next one, so only one is shown at a time.
     */
    TextureImage currentMedal;


    /**
     * Loads the music and the write-class assets up front; dispose unloads the same two. The dim
     * overlay is sized here from the page's width and height.
     */
    public MedalScreen(boolean debug) {
        super(ClassCache.ClassType.XZ);
        AssetLoader.getInstance().loadMusic("music/wk/svo_lzt.mp3");
        AssetLoader.getInstance().load(R.classes.write.class);
        dimOverlay = new TextureImage(1, 1);
        dimOverlay.setScale(getWidth(), getHeight());
        debugEnabled = debug;
    }

    @Override
    public void onEnter() {
        // The sound manager is created only if the base class has not already set one, and the
        // voice clip is registered under its own path as key.
        if (soundManager == null) {
            soundManager = new SoundManager();
        }
        soundManager.addSound("music/wk/svo_lzt.mp3", "music/wk/svo_lzt.mp3");
        final PagedScroller scrollPane2 = new PagedScroller();
        addActor(scrollPane2);
        scrollPane2.addPageListener(this);

        // Eight pages. Page part uses background number part+1 and buttons with ids part*5+1
        // through part*5+5. For example, part 2 gets background 3 and ids 11–15, placed at
        // medalPositions 10–14.
        scrollPane2.setPageSource(new PagedScroller.PageSource() {
            @Override
            public int getPageCount() {
                return 8;
            }

            @Override
            public int getPageIndexFor(int part) {
                return 0;
            }

            @Override
            public Actor createPage(int part, Group main) {
                Group page = new Group();
                page.setSize(MedalScreen.this.getWidth(), MedalScreen.this.getHeight());
                page.addActor(new TextureImage("classes/write/imgs/rgb565_bg_xz_" + (part + 1) + ".png"));

                for (int idx = 0; idx < 5; idx++) {
                    int actualIndex = part * 5;
                    int id = actualIndex + idx + 1;
                    SkeletonGroup sg = new SkeletonGroup("classes/write/anims/anniu.json");
                    ClassEntryButton component = new
                            ClassEntryButton(sg,
                            actualIndex + (idx + 1),
                            "LO",
                            "classes/logic/imgs/logic.atlas", -45.0f,
                            0.0f, 1.0f);
                    // The y values in medalPositions are measured from the top, so they are
                    // subtracted from the page height to get the stage's bottom-up y.
                    component.setPosition(medalPositions.get(id - 1).x,
                            getHeight() - medalPositions.get(id - 1).y);
                    component.setName(currentActorName(id));
                    childItems.add(component);
                    page.addActor(component);
                }
                return page;
            }

            @Override
            public int getInitialPage() {
                return 0;
            }
        });
        addActor(scrollPane2);
        // Hands the scroller and its content group to the inherited fields that the base class
        // works with.
        scrollPane = scrollPane2;
        contentGroup = scrollPane2.getContent();
        userPanel = new Group();

        // When there is a left inset, the scroller is narrowed by that inset on both sides and
        // shifted right by it, keeping the content centred between the insets.
        if (getLeftInset() > 0) {
            scrollPane.setSize(getWidth() - getLeftInset() * 2, getHeight());
            scrollPane.setPosition(getLeftInset(), 0.0f);
        } else {
            scrollPane.setPosition(0.0f, 0.0f);
        }

        // Builds the bottom-left user panel.
        showDownloadPrompt();
        loadAtlas();
        loadMedalImages();
        challengeBoard = new RewardPopup(this);
        // Practice shortcut, placed 1.9 of its own widths in from the right edge of the available
        // width.
        TextureImage a = new TextureImage("classes/write/imgs/lianzi.png");
        // An invisible actor used only to run the delayed action. Clearing its actions first means
        // repeated taps restart the 1.5 s delay instead of queueing several transitions.
        final Actor spacer = new Actor();
        addActor(spacer);
        addActor(a);
        a.setPosition(getAvailableWidth() - a.getWidth() * 1.9f, 0);
        a.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("BottomNaviBar", "DepictPractice");
                soundManager.stopAll();
                soundManager.playSound("music/wk/svo_lzt.mp3");
                spacer.clearActions();
                spacer.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Pushes the puzzle screen onto the shared screen stack only when the
                        // current class is ready, fades over to it, and disposes this screen once
                        // the fade completes.
                        if (isCurrentClassReady()) {
                            PuzzleScreen js = new PuzzleScreen();
                            LoginGame.getInstance().sharedResources.push(js);
                            Transitions.fadeTransition(MedalScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {

                                @Override
                                public void run() {
                                    MedalScreen.this.dispose();
                                }
                            });
                        }
                    }
                })));

            }
        });
        setupTopBar();
    }

    /**
     * Builds the user panel: background, header and a half-scale badge that starts as medal 00
     * until startLoading swaps its texture. The panel is offset 30 px beyond the left inset and
     * registers the click that opens the popup.
     */
    private void showDownloadPrompt() {
        userBackground = new TextureImage("classes/write/imgs/bg_xz_user.png");
        userBackground.setPosition(60, 0);
        headerImage = new TextureImage("classes/write/imgs/img_maimai_header.png");
        headerImage.setPosition(80, 26);
        smallMedalImage = new TextureImage("classes/write/imgs/img_medal_00_small.png");
        smallMedalImage.setPosition(160, 16);
        smallMedalImage.setScale(0.5f);
        userPanel.addActor(userBackground);
        userPanel.addActor(headerImage);
        userPanel.addActor(smallMedalImage);
        addActor(userPanel);
        userPanel.addListener(userClickListener);
        userPanel.setPosition(getLeftInset() + 30, 30);
    }

    /**
     * Builds the popup each time the user panel is tapped. It places a 70% black overlay, a
     * centred board and an exit button 20 px inside the board's top-right corner. It then adds two
     * tabs, each drawn as a checked and an unchecked image whose visibility is swapped. The user
     * tab starts checked and its content is filled at once by showUserPage.
     */
    private void buildTopNavBar() {
        dimOverlay.setColor(0, 0, 0, 0.7f);
        popupGroup.addActor(dimOverlay);
        final TextureImage bgBoard = new TextureImage("classes/write/imgs/bg_user_pop.png");
        bgBoard.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        popupGroup.addActor(bgBoard);
        TintOnTouchImage tintOnTouchImage = new TintOnTouchImage("classes/write/imgs/btn_exit.png");
        tintOnTouchImage.setOrigin(Align.center);
        tintOnTouchImage.setPosition(bgBoard.getWidth() + bgBoard.getX() - 20, bgBoard.getHeight() + bgBoard.getY() - 20, Align.center);
        tintOnTouchImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                popupGroup.remove();
                infoGroup.remove();
                medalGroup.remove();
            }
        });
        popupGroup.addActor(tintOnTouchImage);

        final TextureImage button_unchecked = new TextureImage("classes/write/imgs/btn_user_unchecked.png");
        // Unchecked tab images sit 8 px inside the board edge, while checked ones sit flush with
        // it, so the selected tab looks raised.
        button_unchecked.setPosition(bgBoard.getX() + 8, bgBoard.getY() + bgBoard.getHeight() - button_unchecked.getHeight() - 8);
        button_unchecked.setVisible(false);
        final TextureImage button_checked = new TextureImage("classes/write/imgs/btn_user_checked.png");
        button_checked.setPosition(bgBoard.getX(), bgBoard.getY() + bgBoard.getHeight() - button_checked.getHeight());
        popupGroup.addActor(button_checked);

        popupGroup.addActor(button_unchecked);

        final TextureImage medal_unchecked = new TextureImage("classes/write/imgs/btn_medal_unchecked.png");
        medal_unchecked.setPosition(bgBoard.getX() + bgBoard.getWidth() / 2, bgBoard.getY() + bgBoard.getHeight() - medal_unchecked.getHeight() - 8);
        final TextureImage medal_checked = new TextureImage("classes/write/imgs/btn_medal_checked.png");
        medal_checked.setPosition(bgBoard.getX() + bgBoard.getWidth() / 2, bgBoard.getY() + bgBoard.getHeight() - medal_checked.getHeight());
        medal_checked.setVisible(false);
        popupGroup.addActor(medal_checked);

        popupGroup.addActor(medal_unchecked);

        // Keeps the exit button above the tab images added after it.
        tintOnTouchImage.toFront();
        addActor(popupGroup);
        showUserPage();
        // Selecting the medal tab swaps the tab images and builds the medal gallery in place of
        // the stats.
        medal_unchecked.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                medal_unchecked.setVisible(false);
                medal_checked.setVisible(true);
                button_checked.setVisible(false);
                button_unchecked.setVisible(true);
                closeIntroVideo();
            }
        });
        button_unchecked.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                button_unchecked.setVisible(false);
                button_checked.setVisible(true);
                medal_unchecked.setVisible(true);
                medal_checked.setVisible(false);
                showUserPage();
            }
        });
    }

    /**
     * Posts the uid to the user-info endpoint. On success the callback stores the user, records
     * the sex label, adds the alias to the user panel and sets the badge texture. The badge name
     * pads levels below 10 with a zero: level 3 gives img_medal_03_small.png and level 10 gives
     * img_medal_10_small.png.
     */
    private void startLoading() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserInfo.get().getUid());
        NetAction.doPost(USER_INFO_URL, params, new NetAction.Callback<UserBean>() {
            @Override
            public void success(UserBean result) {
                applyUserInfo(result);
            }

            public void applyUserInfo(UserBean result) {
                user = result;
                sexNames.put(user.getSex(), user.getSex() == 0 ? "女" : "男");
                addText(userPanel, user.getAlias(), 20, 0x8a5039ff, 190, 68);
                int medalLevle = result.getMedalLevle();
                smallMedalImage.setTextureAsset("classes/write/imgs/img_medal_" + (medalLevle >= 10 ? "" : "0") + medalLevle + "_small.png");
                chapterNum = result.getChapterNum();
            }
        });
    }

    /**
     * Builds the medal tab. The stats layer is removed and medalGroup is cleared, so switching
     * tabs again does not stack copies. medalLevel is refreshed from the user when one exists,
     * otherwise it keeps its previous value.
     */
    private void closeIntroVideo() {
        infoGroup.remove();
        medalGroup.clear();
        medalGroup.remove();
        if (user != null) medalLevel = user.getMedalLevle();
        TextureImage ic_medal_previous = new TextureImage("classes/write/imgs/ic_medal_previous.png");
        ic_medal_previous.setPosition(300, 460);
        ic_medal_previous.addListener(prevPageListener);
        medalGroup.addActor(ic_medal_previous);

        TextureImage ic_medal_next = new TextureImage("classes/write/imgs/ic_medal_next.png");
        ic_medal_next.setPosition(1080, 460);
        ic_medal_next.addListener(nextPageListener);
        medalGroup.addActor(ic_medal_next);

        TextureImage medal_condition = new TextureImage("classes/write/imgs/bg_medal_condition.png");
        medal_condition.setPosition(310, 130);

        medalGroup.addActor(medal_condition);
        leftPage = new Group();
        rightPage = new Group();
        // Both versions of each medal sit at the same spot, with the locked one added last so it
        // covers the unlocked one. For example, with medalLevel 3, the locked overlays of indices
        // 0–2 are hidden and indices 3–9 show as locked.
        for (int i = 0; i < 10; i++) {
            TextureImage a = medalButtons.get(i);
            TextureImage b = medalButtonsLocked.get(i);
            a.addListener(medalTapListener);
            b.addListener(medalSelectListener);
            a.setPosition(medalCoordinates[i * 2], medalCoordinates[i * 2 + 1]);
            b.setPosition(medalCoordinates[i * 2], medalCoordinates[i * 2 + 1]);
            if (i < medalLevel) {
                b.setVisible(false);
            }
            if (i < 5) {
                leftPage.addActor(a);
                leftPage.addActor(b);
            }
            if (i >= 5) {
                rightPage.addActor(a);
                rightPage.addActor(b);
            }
        }
        medalGroup.addActor(leftPage);
        medalGroup.addActor(rightPage);
        rightPage.setVisible(false);
        // Shows the condition for the most recent earned medal: level 3 gives index 2, and level 0
        // falls back to index 0.
        int currentLevel = medalLevel > 0 ? medalLevel - 1 : medalLevel;
        currentMedal = medalConditionImages.get(currentLevel);
        medalGroup.addActor(currentMedal);
        addActor(medalGroup);
    }

    /**
     * Fills the stats tab only once user info has arrived; until then the tab shows only the popup
     * frame. It removes the medal layer, clears the stats layer and adds the picture, badge, name
     * and sex text. It also adds the four counters: chapters, right answers, monsters and cards.
     */
    private void showUserPage() {
        if (user != null) {
            medalGroup.remove();
            infoGroup.clear();
            TextureImage userImage = new TextureImage("classes/write/imgs/img_user_maimai.png");
            userImage.setPosition(405, 395);
            infoGroup.addActor(userImage);
            TextureImage bg_user_blue = new TextureImage("classes/write/imgs/bg_user_blue.png");
            bg_user_blue.setPosition(580, 460);
            infoGroup.addActor(bg_user_blue);
            TextureImage head_medal = new TextureImage("classes/write/imgs/img_medal_" + (user.getMedalLevle() >= 10 ? "" : "0") + user.getMedalLevle() + "_small.png");
            head_medal.setPosition(630, 440);
            infoGroup.addActor(head_medal);
            addText(infoGroup, "姓名:" + user.getAlias(), 26, 0x8a5039ff, 580, 400);
            addText(infoGroup, "\u6027\u5225\uff1a" + sexNames.get(user.getSex()), 26, 0x8a5039ff, 864, 400);
            TextureImage bg_user_result = new TextureImage("classes/write/imgs/bg_user_challenge.png");
            bg_user_result.setPosition(310, 120);
            infoGroup.addActor(bg_user_result);
            addText(infoGroup, Integer.toString(chapterNum), 26, 0xfb581fff, 644, 230);
            addText(infoGroup, Integer.toString(user.getRightNum()), 26, 0xfb581fff, 790, 230);
            addText(infoGroup, Integer.toString(user.getMonsterNum()), 26, 0xfb581fff, 634, 176);
            addText(infoGroup, Integer.toString(user.getCountCard()), 26, 0xfb581fff, 896, 176);
            addActor(infoGroup);
        }
    }

    /**
     * Creates the unlocked, locked and condition image for each medal with linear filtering. The
     * first condition image is placed at a different spot from the other nine.
     */
    private void loadMedalImages() {
        for (int i = 0; i < medalImagesLocked.length; i++) {
            TextureImage medal = new TextureImage(medalImages[i], Texture.TextureFilter.Linear);
            TextureImage medal_locked = new TextureImage(medalImagesLocked[i], Texture.TextureFilter.Linear);
            TextureImage medal_condition = new TextureImage(conditionImages[i], Texture.TextureFilter.Linear);
            if (i == 0) {
                medal_condition.setPosition(580, 210);
            } else {
                medal_condition.setPosition(480, 170);
            }
            medalButtons.add(medal);
            medalButtonsLocked.add(medal_locked);
            medalConditionImages.add(medal_condition);
        }
    }

    @Override
    public void refreshDownloadDialog() {
        super.refreshDownloadDialog();
    }

    /**
     * Each time touch is re-enabled, the user-info request is sent again.
     */
    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        startLoading();
    }

    /**
     * Null or empty levels are ignored. The medal id is "medal0" followed by the level text, so
     * "3" becomes "medal03", and the text must parse as an integer.
     */
    private void showMedalAward(String level) {
        if (level == null || level.length() == 0) return;
        challengeBoard.show(level);
        addActor(challengeBoard);
        updateMedal("medal0" + level, Integer.valueOf(level));
    }

    /**
     * Shows a star sprite at the given stage point. Any failure is printed instead of thrown, so a
     * missing star asset cannot interrupt touch handling.
     */
    private void spawnStar(float x, float y) {
        try {
            if (starPool == null) {
                starPool = new SpritePool(16, 40, "main/imgs/star.plist", (Texture) AssetLoader.getInstance().getAsset("main/imgs/star.png"));
            }
            BaseSprite bs = (BaseSprite) starPool.obtain();
            bs.setPlaying(true);
            bs.setPosition(x, y);
            addActor(bs);
            bs.toFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        try {
            touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
            touchPoint = screenToStageCoordinates(touchPoint);
            spawnStar(touchPoint.x, touchPoint.y);
        } catch (Exception e) {

        }
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        try {
            touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
            touchPoint = screenToStageCoordinates(touchPoint);
            spawnStar(touchPoint.x, touchPoint.y);
        } catch (Exception e) {

        }
        return super.touchDragged(x, y, pointer);
    }


    /**
     * Adds the back button using the math atlas; pressing it disposes this screen.
     */
    protected void loadAtlas() {
        TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().getAsset("classes/write/imgs/math.atlas");
        addBackButton(atlas, new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().unloadMusic("music/wk/svo_lzt.mp3");
        AssetLoader.getInstance().unload(R.classes.write.class);
        for (NativeFont font : fonts.values()) {
            font.dispose();
        }
        fonts.clear();
    }

    @Override
    public void onPageChanged(int page) {
    }

    /**
     * Fonts are cached by size, so labels of the same size share one NativeFont. The color is an
     * RGBA8888 int such as 0x8a5039ff, whose last byte ff is full opacity.
     */
    private void addText(Group group, String text, int fontSize, int color, float x, float y) {
        if (!fonts.containsKey(fontSize)) {
            NativeFont font = new NativeFont();
            font.setSize(fontSize);
            fonts.put(fontSize, font);
        }
        NativeLabel mal_progress = new NativeLabel(text, fonts.get(fontSize));
        mal_progress.setColor(new Color(color));
        mal_progress.setPosition(x, y);
        group.addActor(mal_progress);
    }

    /**
     * Updates the badge and the local user at once, then posts the new medal. When the server
     * answers with result 1, it fetches user info again to refresh user, chapterNum and the badge;
     * this second callback does not touch the alias label or the sex labels.
     */
    private void updateMedal(String medalId, int level) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserInfo.get().getUid());
        params.put("token", UserInfo.get().getToken());
        params.put("medalId", medalId);
        params.put("medalLevel", Integer.toString(level));
        smallMedalImage.setTextureAsset("classes/write/imgs/img_medal_" + (level >= 10 ? "" : "0") + level + "_small.png");
        if (user != null) {
            user.setMedalLevle(level);
            smallMedalImage.setTextureAsset("classes/write/imgs/img_medal_" + (level >= 10 ? "" : "0") + level + "_small.png");
        }
        NetAction.doPost(UPDATE_MEDAL_URL, params, new NetAction.Callback<NetResult>() {
            @Override
            public void success(NetResult result) {
                if (1 == result.getResult()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", UserInfo.get().getUid());
                    NetAction.doPost(USER_INFO_URL, params, new NetAction.Callback<UserBean>() {
                        @Override
                        public void success(UserBean result) {
                            applyUserInfo(result);
                        }

                        public void applyUserInfo(UserBean result) {
                            user = result;
                            chapterNum = result.getChapterNum();
                            int medalLevle = result.getMedalLevle();
                            smallMedalImage.setTextureAsset("classes/write/imgs/img_medal_" + (medalLevle >= 10 ? "" : "0") + medalLevle + "_small.png");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onProgressLoaded(Map<String, List<Map<String, String>>> result) {
        // Counts class entries whose id contains l00xz in any case, is not l00xz999 and is marked
        // complete with "1". Prefixing "" turns a missing id into the text "null", which never
        // matches.
        if (result != null) {
            List<Map<String, String>> cls = result.get("cls");
            if (cls != null) {
                int count = 0;
                for (Map<String, String> m : cls) {
                    if (("" + m.get("u_cls_id")).toLowerCase().contains("l00xz") && !"l00xz999".equalsIgnoreCase(("" + m.get("u_cls_id")))
                            && "1".equals(m.get("u_cls_is_comp"))) {
                        count++;
                    }
                }
                // Without a uid there is no preference key, so the method returns before storing
                // or showing anything.
                if (UserInfo.get() == null || UserInfo.get().getUid() == null) return;
                // Each completed class is worth 5 progress: 5 classes give 25 and level 2, while 4
                // classes give 20, which is not in the table, so level 0.
                final int level = Integer.parseInt(medalLevelForProgress(count * 5));
                String key = "XZ_SHOW_MEDIA_LEVEL" + UserInfo.get().getUid();
                // The first time a user is seen, the level is stored silently as a baseline.
                // Later, only a strictly higher level is stored and shown. For example, with 2
                // stored and 10 classes done, progress is 50, so level 3 is saved and the award
                // for "3" is posted.
                if (PreferenceStore.getSettingsPreferences().contains(key)) {
                    if (level > PreferenceStore.getSettingsPreferences().getInteger(key, 0)) {
                        PreferenceStore.getSettingsPreferences().putInteger(key, level).flush();
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                showMedalAward("" + level);
                            }
                        });
                    }
                } else {
                    PreferenceStore.getSettingsPreferences().putInteger(key, level).flush();
                }
            }

        }

    }

    // Only these exact progress values map to a medal level; any other value gives "0".
    private String medalLevelForProgress(int progress) {
        String ret = "0";
        // The values passed in are multiples of 5: 1 class gives 5 and "1", and 30 classes give
        // 150 and "6".
        switch (progress) {
            case 5:
                ret = "1";
                break;
            case 25:
                ret = "2";
                break;
            case 50:
                ret = "3";
                break;
            case 75:
                ret = "4";
                break;
            case 100:
                ret = "5";
                break;
            case 150:
                ret = "6";
                break;
            case 200:
                ret = "7";
                break;
            case 250:
                ret = "8";
                break;
            case 300:
                ret = "9";
                break;
            case 350:
                ret = "10";
                break;
        }
        return ret;
    }



    /**
     * Forty top-origin points, five per scroller page in page order. Button id n uses entry n-1.
     */
    static Array<Vector2> medalPositions = new Array<>();

    static {
        medalPositions.add(new Vector2(311f, 639f));
        medalPositions.add(new Vector2(560f, 450f));
        medalPositions.add(new Vector2(741f, 689f));
        medalPositions.add(new Vector2(729f, 401f));
        medalPositions.add(new Vector2(1023f, 283f));

        medalPositions.add(new Vector2(320f, 388f));
        medalPositions.add(new Vector2(422f, 556f));
        medalPositions.add(new Vector2(727f, 295f));
        medalPositions.add(new Vector2(789f, 684f));
        medalPositions.add(new Vector2(959f, 335f));


        medalPositions.add(new Vector2(248f, 505f));
        medalPositions.add(new Vector2(543f, 377f));
        medalPositions.add(new Vector2(661f, 697f));
        medalPositions.add(new Vector2(827f, 380f));
        medalPositions.add(new Vector2(1048f, 554f));


        medalPositions.add(new Vector2(278f, 333f));
        medalPositions.add(new Vector2(465f, 390f));
        medalPositions.add(new Vector2(614f, 551f));
        medalPositions.add(new Vector2(786f, 284f));
        medalPositions.add(new Vector2(956f, 610f));


        medalPositions.add(new Vector2(321f, 387f));
        medalPositions.add(new Vector2(425f, 555f));
        medalPositions.add(new Vector2(727f, 295f));
        medalPositions.add(new Vector2(789f, 683f));
        medalPositions.add(new Vector2(961f, 332f));


        medalPositions.add(new Vector2(321f, 389f));
        medalPositions.add(new Vector2(425f, 555f));
        medalPositions.add(new Vector2(728f, 295f));
        medalPositions.add(new Vector2(789f, 683f));
        medalPositions.add(new Vector2(962f, 333f));


        medalPositions.add(new Vector2(322f, 387f));
        medalPositions.add(new Vector2(425f, 555f));
        medalPositions.add(new Vector2(728f, 293f));
        medalPositions.add(new Vector2(789f, 682f));
        medalPositions.add(new Vector2(962f, 331f));


        medalPositions.add(new Vector2(321f, 388f));
        medalPositions.add(new Vector2(423f, 555f));
        medalPositions.add(new Vector2(728f, 294f));
        medalPositions.add(new Vector2(789f, 682f));
        medalPositions.add(new Vector2(962f, 331f));
    }

}
