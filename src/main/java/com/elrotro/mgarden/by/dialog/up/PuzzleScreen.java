/*
 * Runs a 50-page paged screen for the PZ class type. The constructor preloads a voice clip and the
 * R.classes.pz assets, and onEnter builds the scroller, a page index, a title and the edit, arrow
 * and back buttons. onEnter also restores the last page viewed from settings preferences keyed by
 * the user uid. onPageChanged keeps savedPage, the index label and the arrows in step, and dispose
 * unloads the assets and writes savedPage back. refreshClassProgress runs showDownloadPrompt,
 * which opens a DexUpdateDialog when the l00pz999 class is missing or flagged for update.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.chapter.NumberLabel;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.DexUpdateDialog;
import com.elrotro.mgarden.animation.MedalScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

/**
 * Registers itself as the scroller's page listener in initPager, so page moves come back through
 * onPageChanged.
 */
public class PuzzleScreen extends ClassPage implements PagedScroller.PageListener {

    private TintOnTouchImage nextButton;
    private TintOnTouchImage prevButton;
    /**
     * Counts refreshClassProgress calls; it is still 0 on the first check, which keeps the
     * unsupported-version toast from showing then.
     */
    private int visitCount;
    /**
     * Kept so a repeat prompt brings the open dialog to the front instead of stacking a second
     * one.
     */
    private DexUpdateDialog dialog;
    private boolean firstEntry = true;
    private TextureImage divider;
    private NumberLabel pageNumber;
    /**
     * Zero-based page index: loaded in onEnter, updated by onPageChanged and stored in dispose.
     */
    private int savedPage = 0;

    public PuzzleScreen() {
        super(ClassType.PZ);
        // dispose unloads this same music path and class, so the two calls must stay paired.
        AssetLoader.getInstance().loadMusic("music/voice/svo_fl_guide3.mp3");
        AssetLoader.getInstance().load(R.classes.pz.class);
    }

    @Override
    public void onEnter() {
        super.onEnter();

        //背景
        TextureImage bjImag = new TextureImage("classes/pz/imgs/bj.png");
        addActor(bjImag);

        // Must run before the buttons and the page restore, because it sets the inherited
        // scrollPane that they cast to PagedScroller.
        initPager();

        //索引背景
        TextureImage bgIndex = new TextureImage((TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas"), "bg_index");
        bgIndex.setPosition((getWidth() - bgIndex.getWidth()) / 2, 60);
        addActor(bgIndex);
        //索引分割线
        divider = new TextureImage("classes/pz/imgs/xiexian.png");
        divider.setPosition(bgIndex.getX() + (bgIndex.getWidth() - divider.getWidth()) / 2
                , bgIndex.getY() + (bgIndex.getHeight() - divider.getHeight()) / 2);
        addActor(divider);
        //索引 页号
        pageNumber = new NumberLabel((TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas"), 1, "num");
        // Shows page index 0 as 1, the same +1 that onPageChanged applies.
        pageNumber.setNumber(1);
        // Right-aligned against the divider's left edge with a 5px gap; onPageChanged re-places it
        // with a 10px gap as the digit width changes.
        pageNumber.setPosition(divider.getX() - pageNumber.getWidth() - 5, bgIndex.getY() + (bgIndex.getHeight() - pageNumber.getHeight()) / 2);
        addActor(pageNumber);
        //索引总页数
        NumberLabel total = new NumberLabel((TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas"), 50, "num");
        total.setPosition(bgIndex.getX() + bgIndex.getWidth() - 25 - total.getWidth(), bgIndex.getY() + (bgIndex.getHeight() - pageNumber.getHeight()) / 2);
        addActor(total);

        //标题
        TextureImage title = new TextureImage((TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas"), "title");
        addActor(title);
        title.setPosition((getWidth() - title.getWidth()) / 2, getHeight() - title.getHeight() * 2);

        //编辑按钮
        TintOnTouchImage edit_bt = new TintOnTouchImage((TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas"), "edit");
        edit_bt.setPosition(1000, title.getY() + (title.getHeight() - edit_bt.getHeight()) / 2);
        addActor(edit_bt);
        edit_bt.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // If an actor named CustomListGroup is already under the root, the click adds
                // nothing, so only one list panel opens at a time.
                Actor actor = getRoot().findActor("CustomListGroup");
                if (actor == null) {
                    CustomListPanel panel = new CustomListPanel();
                    // Starts one screen-height above the view and slides down to 0,0 over 0.3
                    // seconds.
                    panel.setPosition(0, getHeight());
                    addActor(panel);
                    panel.addAction(Actions.moveTo(0, 0, 0.3f, Interpolation.circleIn));
                }
            }
        });
        // 下一页按钮
        nextButton = new TintOnTouchImage((TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas"), "right");
        addActor(nextButton);
        nextButton.setPosition(getWidth() / 2 + 535, 320);
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                ((PagedScroller) scrollPane).goToPage(((PagedScroller) scrollPane).getCurrentPage() + 1);
            }
        });

        // 上一页按钮
        prevButton = new TintOnTouchImage("classes/pz/imgs/you.png");
        addActor(prevButton);
        // Mirrors the next button 535px left of centre, shifted by its own width less 64.
        prevButton.setPosition(getWidth() / 2 - 535 - prevButton.getWidth() + 64, 320);
        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((PagedScroller) scrollPane).goToPage(((PagedScroller) scrollPane).getCurrentPage() - 1);
            }
        });
        prevButton.setAlign(Align.center);
        prevButton.setScale(0.51339287f);
        // Hidden at start because the first page shown is 0.
        prevButton.setVisible(false);

        //返回按钮
        TextureImage back = new TintOnTouchImage("classes/wm/imgs/an_niu_fan_hui.png");
        back.setPosition(getLeftInset() + 130, title.getY() + title.getHeight() - back.getHeight());
        addActor(back);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Pushes a new MedalScreen onto the shared stack and fades to it, then disposes
                // this screen, which also saves savedPage.
                MedalScreen medalScreen = new MedalScreen(debugEnabled);
                LoginGame.getInstance().sharedResources.push(medalScreen);
                Transitions.fadeTransition(PuzzleScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                    }
                });

            }
        });

        //页面记录
        if (UserInfo.get() != null) {
            // The key is the uid followed by "#PZ_POSITION"; with no stored value savedPage keeps
            // its 0.
            savedPage = PreferenceStore.getSettingsPreferences().getInteger(UserInfo.get().getUid() + "#PZ_POSITION", savedPage);
            if (savedPage != 0 && scrollPane instanceof PagedScroller) {
                // The jump is run by a 0.1s delayed action on the scroller rather than called at
                // once, and it is skipped for page 0, where the scroller already starts.
                scrollPane.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ((PagedScroller) scrollPane).goToPage(savedPage);

                    }
                })));
            }
        }
        TextureImage shu = new TextureImage("classes/pz/imgs/shu.png");
        shu.setPosition(edit_bt.getX() - shu.getWidth() * 1.2f, edit_bt.getY() + (edit_bt.getHeight() - shu.getHeight()) / 2);
        addActor(shu);
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().unloadMusic("music/voice/svo_fl_guide3.mp3");
        AssetLoader.getInstance().unload(R.classes.pz.class);
        if (UserInfo.get() != null) {
            // Saved only when a user is present; with no UserInfo the position is lost.
            PreferenceStore.getSettingsPreferences().putInteger(UserInfo.get().getUid() + "#PZ_POSITION", savedPage).flush();
        }
    }

    protected void initPager() {
        // The source gives 50 pages, each an ItemGridPage built from the class type, its index and
        // 6; both the initial page and every lesson lookup return 0.
        PagedScroller pageScroller = new PagedScroller();
        addActor(pageScroller);
        pageScroller.addPageListener(this);
        pageScroller.setPageSource(new PagedScroller.PageSource() {
            @Override
            public Actor createPage(int pageIndex, Group page) {
                return new ItemGridPage(classType, pageIndex, 6);
            }

            @Override
            public int getInitialPage() {
                return 0;
            }

            @Override
            public int getPageIndexFor(int lessonIndex) {
                return 0;
            }

            @Override
            public int getPageCount() {
                return 50;
            }
        });
        addActor(pageScroller);
        // Assigns the inherited scrollPane and contentGroup fields, which the button handlers cast
        // back to PagedScroller.
        scrollPane = pageScroller;
        contentGroup = pageScroller.getContent();
    }

    @Override
    public void onPageChanged(int page) {
        // Recorded on every change so dispose persists the latest page.
        savedPage = page;
        if (pageNumber != null) {
            pageNumber.setNumber(page + 1);
            pageNumber.setX(divider.getX() - pageNumber.getWidth() - 10);
        }
        if (nextButton != null) {
            // Page 49 is the last of the 50 pages, so it hides next, and page 0 hides prev; any
            // page in between shows both.
            nextButton.setVisible(49 != page);
        }
        if (prevButton != null) {
            prevButton.setVisible(page != 0);
        }
    }

    public boolean showDownloadPrompt() {
        // Looks up the l00pz999 entry in the PZ class map; a null here means the installed data
        // does not know this class.
        ClassResult.ClassInfo info = (ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(ClassType.PZ).get("l00pz999");
        if (info == null) {//未找到课程信息 版本太低
            // The toast appears only from the second refresh on, since visitCount is still 0
            // during the first.
            if (visitCount > 0) {
                Toast2.show(this, "该版本不支持该功能!");
            }
            return false;
        } else {
            // An update is needed if the dex file under the app path at
            // classes/l00pz999/l00pz999.dex is absent, or if either the zip or dex update flag
            // equals 1.
            if (!new File(Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + "l00pz999"
                    + File.separator + "l00pz999.dex").exists() || 1 == info.getZip_update() || 1 == info.getDex_update()) {//未增量更新,更新升级
                // Reuses the dialog only while it is still attached to a stage; otherwise a new
                // one is created.
                if (dialog != null && dialog.getStage() != null) {
                    dialog.toFront();
                } else {
                    dialog = new DexUpdateDialog(this, ClassType.PZ);
                }
                return false;
            }

        }
        // Returns true only when the entry exists, the dex file is present and neither update flag
        // is 1.
        return true;
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        if (firstEntry) {
            firstEntry = false;
        }
    }


    @Override
    protected synchronized void refreshClassProgress() {
        super.refreshClassProgress();
        // Checks on every refresh; the counter goes up afterwards, so the first check sees 0.
        showDownloadPrompt();
        visitCount++;
    }

    @Override
    public void handleBackPress() {
        // Back is routed to the innermost open panel: CustomGroup first, then CustomListGroup, and
        // only with neither open does it leave for MedalScreen.
        Group group = (Group) getRoot().findActor("CustomGroup");
        if (group != null) {
            Actor backButton = group.findActor("backButton");
            if (backButton != null) {
                Array<EventListener> listeners = backButton.getListeners();
                for (EventListener l : listeners) {
                    if (l != null && l instanceof ClickListener) {
                        ClickListener ll = (ClickListener) l;
                        // Calls clicked directly with a null event and 0,0 coordinates, so the
                        // back button's listeners must cope with a null event.
                        ll.clicked(null, 0, 0);
                    }
                }
            }
        } else {
            group = (Group) getRoot().findActor("CustomListGroup");
            if (group != null) {
                Actor backButton = group.findActor("backButton");
                if (backButton != null) {
                    Array<EventListener> listeners = backButton.getListeners();
                    for (EventListener l : listeners) {
                        if (l != null && l instanceof ClickListener) {
                            ClickListener ll = (ClickListener) l;
                            ll.clicked(null, 0, 0);
                        }
                    }
                }
            } else {
                // Same exit path as the on-screen back button: push MedalScreen, fade, then
                // dispose this screen.
                MedalScreen medalScreen = new MedalScreen(debugEnabled);
                LoginGame.getInstance().sharedResources.push(medalScreen);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                    }
                });
            }
        }
    }
}
