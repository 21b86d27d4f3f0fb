/*
 * Lays out experience classes as cards in pages of eight, with one page indicator per page, and
 * shows login pop-up ads. onEnter builds the fixed frame and requests ads. refreshClassProgress
 * copies the class list from ClassCache and either rebuilds the paged grid or refreshes existing
 * cards through itemsByClazzId. Page turns come back through onPageChanged, which swaps indicator
 * images. When touch is re-enabled with a pending request, the screen subscribes to
 * LoginAdManager, and update turns each delivered ad into an AdPopup, one at a time and no sooner
 * than its interval allows.
 */
package com.elrotro.mgarden.classes.item;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.AdPopup;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.data.LoginAdInfoBean;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LoginAdManager;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import net.mwplay.nativefont.NativeFont;

/**
 * 体验区
 */
public class ExperienceScreen extends ClassPage implements PagedScroller.PageListener {

    // 背景格子
    private static int gridWidth = (int) (970 * 1.f);
    // 背景格子
    private static int gridHeight = (int) (504 * 1.f);
    // 每个格子的横向边界
    private static int gridMarginX = ((int) (gridWidth * 1.f / 68 * 3.6));
    // 格子间距(x和y方向一样)
    private static int gridGap = ((int) (gridWidth * 1.f / 68 * 1.5));
    // 格子宽度
    private static int cellWidth = ((gridWidth - gridMarginX * 2 - gridGap * 3) / 4 );
    // 格子高度
    private static int cellHeight = ((int) (cellWidth * 0.7638889f));
    // 页面切换控件
    private PagedScroller classGrid;
    // 页码显示
    private Group pageIndicators;
    // 格子容器
    private Group gridGroup;
    // 列表
    private ArrayList<ClassResult.ClassInfo> classes = new ArrayList<ClassResult.ClassInfo>(25);
    // 按课程id索引的格子
    private Map<String, ClassCard> itemsByClazzId = new HashMap<String, ClassCard>();
    /**
     * Created on the first card build and shared by all cards, as is barTextures.
     */
    private NativeFont nativeFont;
    /**
     * Two 100 by 5 regions built in createClassItem: entry 0 is 80% opaque black and entry 1 is
     * solid white.
     */
    private TextureRegion[] barTextures;

    private AdPopup adView;
    /**
     * pendingLink, pendingTarget and pendingName are consumed once by enableAllTouch. A target of
     * "LINK" subscribes to ads directly. Any other target makes pendingName a class id that must
     * be checked first.
     */
    public boolean pendingLink = false;
    public String pendingTarget = "";
    public String pendingName = "";
    /**
     * Earliest wall-clock time, in milliseconds, at which update may show another ad. The starting
     * value of 0 lets the first ad through at once.
     */
    private long nextAdTime = 0L;
    /**
     * Never drawn. It only runs the timed action that re-enables the grid in blockTouchesBriefly,
     * so it has to be on the stage.
     */
    private Actor overlay = new Actor();

    public ExperienceScreen() {
        super(ClassCache.ClassType.EA);
        AssetLoader.getInstance().preloadClass(R.classes.ea.class);
        AssetLoader.getInstance().loadAtlas("classes/math/imgs/math.atlas");
        AssetLoader.getInstance().loadClass(R.window.anim.class);
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().loadClass(R.classes.ea.class);
        AssetLoader.getInstance().loadClass(R.window.class);
        AssetLoader.getInstance().releaseAtlas("classes/math/imgs/math.atlas");
        // Unsubscribes so that LoginAdManager no longer calls update on this screen.
        LoginAdManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        TextureImage bg = new TextureImage((Texture) AssetLoader.getInstance().getAsset("classes/ea/imgs/rgb888_background.png"));
        bg.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        this.addActor(bg);
        gridGroup = new Group();
        gridGroup.setSize(gridWidth, gridHeight);
        gridGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        gridGroup.moveBy(-2, 8);
        addActor(gridGroup);
        TextureImage title = new TextureImage((Texture) AssetLoader.getInstance().getAsset("classes/ea/imgs/title.png"));
        title.setPosition((getWidth() - title.getWidth()) / 2, getHeight() - title.getHeight());
        title.moveBy(-6, 14);
        this.addActor(title);
        // The back button uses the math atlas loaded in the constructor, and pressing it disposes
        // this screen.
        addBackButton((TextureAtlas) AssetLoader.getInstance().getAsset("classes/math/imgs/math.atlas"), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
        // Only requests ads. This class adds itself as an observer in enableAllTouch, where cached
        // ads are replayed through notifyCachedAds.
        LoginAdManager.getInstance().requestLoginAds();
        addActor(overlay);
    }

    /**
     * 短时间内禁点按钮
     */
    public void blockTouchesBriefly() {
        // Clearing the overlay's actions cancels an earlier re-enable, so repeated calls keep the
        // grid blocked until 0.1 seconds after the last call. If no grid exists yet, only the
        // timer runs.
        if (overlay == null) return;
        if (overlay.getParent() == null) {
            addActor(overlay);
        }
        overlay.clearActions();
        if (classGrid != null) {
            classGrid.setTouchable(Touchable.disabled);
        }
        overlay.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (classGrid != null) {
                    classGrid.setTouchable(Touchable.enabled);
                }
            }
        })));
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        // pendingLink is cleared before acting, so each request is handled at most once.
        if (pendingLink && pendingName != null) {
            pendingLink = false;
            if ("LINK".equals(pendingTarget)) {
                pendingTarget = "";
                pendingName = null;

                // Removing before adding leaves exactly one registration. notifyCachedAds then
                // pushes any ad already fetched into update.
                LoginAdManager.getInstance().deleteObserver(ExperienceScreen.this);
                LoginAdManager.getInstance().addObserver(ExperienceScreen.this);
                LoginAdManager.getInstance().notifyCachedAds();
            } else {
                String id = pendingTarget;
                pendingTarget = "";
                id = null != pendingName ? pendingName : "";
                pendingName = null;
                final String finalId = id;
                // The progress lookup runs on ClassCache.executor. The subscription itself is
                // posted back through NetAction.postRunnable and skipped if the screen was
                // disposed in the meantime.
                ClassCache.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (UserInfo.get() != null)
                                classProgress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                            if (null != classProgress) {
                                List cls = classProgress.get("cls");
                                if (null != cls) {
                                    // Looks for the entry whose u_cls_id matches the pending id,
                                    // ignoring case, and subscribes only if its u_cls_is_comp is
                                    // "1". The first such match ends the search. No match, no user
                                    // or a thrown exception means no subscription.
                                    for (Iterator iterator = cls.iterator(); iterator.hasNext(); ) {
                                        Map list = (Map) iterator.next();
                                        String clsId = (String) list.get("u_cls_id");
                                        if (finalId.equalsIgnoreCase(clsId) && "1".equalsIgnoreCase((String) list.get("u_cls_is_comp"))) {
                                            NetAction.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isDisposed) {
                                                        LoginAdManager.getInstance().deleteObserver(ExperienceScreen.this);
                                                        LoginAdManager.getInstance().addObserver(ExperienceScreen.this);
                                                        LoginAdManager.getInstance().notifyCachedAds();
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void stopAllMusic() {
        super.stopAllMusic();
        // Also unsubscribes, so ads stop reaching update until enableAllTouch subscribes again.
        LoginAdManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, final Object data) {
        // Handles only ad beans from LoginAdManager. Every other notification goes to the
        // superclass.
        if (o instanceof LoginAdManager && data instanceof LoginAdInfoBean) {
            // Shows a new ad only when no popup is on a stage and the interval since the last ad
            // has passed. The check runs on the notifying thread, and the popup is built in the
            // posted runnable.
            if ((adView == null || adView.getStage() == null) && System.currentTimeMillis() >= nextAdTime) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        LoginAdInfoBean adInfoBean = (LoginAdInfoBean) data;
                        // The interval is in minutes, so an interval of 5 pushes nextAdTime 5 * 60
                        // * 1000 = 300000 ms past now.
                        nextAdTime = System.currentTimeMillis() + adInfoBean.getIntervalTime() * 60 * 1000;
                        PopupADResponse.PopupADInfo info = new PopupADResponse.PopupADInfo();
                        info.setAd_url(adInfoBean.getUrl());
                        try {
                            // A null id becomes 0. A non-numeric id throws, and the id is left
                            // unset.
                            info.setId(adInfoBean.getId() == null ? 0 : Integer.parseInt(adInfoBean.getId()));
                        } catch (Exception e) {
                        }
                        info.setOpen_mode(adInfoBean.getOpenMode());
                        info.setLocalPath(adInfoBean.getSavePath());
                        info.setInterval_time(adInfoBean.getIntervalTime());
                        info.setLocalPath(adInfoBean.getSavePath());
                        info.setExperienceZone(true);

                        info.setTitle(adInfoBean.getTitle());
                        adView = new AdPopup(info);
                        adView.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.scaleTo(1, 1, 0.5f)));
                        addActor(adView);
                        if (Platform.get() != null && Platform.get().getAppManager() != null) {
                            Map<String, Object> para = new HashMap<String, Object>();
                            para.put("BackwardPage", "ExperienceZone");
                            para.put("CurrentPage", "ExperienceZone");
                            para.put("DialogType", "Welfare");
                            para.put("DialogName", adInfoBean.getTitle());
                            Platform.get().getAppManager().track("HomeDialog", para);
                        }
                    }
                });
            }
        } else {
            super.update(o, data);
        }
    }

    private Actor createClassItem(ClassResult.ClassInfo info) {
        // A "NONE" resource type yields an empty placeholder that still fills a grid cell.
        if ("NONE".equals(info.getClassResType())) return new Actor();
        if (nativeFont == null) {
            nativeFont = new NativeFont();
            nativeFont.setSize(10);
            nativeFont.setTextColor(Color.WHITE);
        }
        // Built once and reused by every card. Each pixmap is disposed right after its texture is
        // created from it.
        if (barTextures == null) {
            barTextures = new TextureRegion[2];
            Pixmap pixmap = new Pixmap(100, 5, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0, 0, 0, 0.8f));
            pixmap.fill();
            barTextures[0] = new TextureRegion(new Texture(pixmap), 100, 5);
            pixmap.dispose();

            pixmap = new Pixmap(100, 10, Pixmap.Format.RGB565);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            barTextures[1] = new TextureRegion(new Texture(pixmap), 100, 5);
            pixmap.dispose();
        }
        ClassCard card = new ClassCard(info, nativeFont, barTextures);
        // Only cards with a package name are indexed by class id, so only those can be refreshed
        // in place by refreshClassProgress.
        if (info != null && info.getPkg_name() != null) {
            itemsByClazzId.put(info.getClazzId(), card);
        }
        return card;
    }

    private void rebuildGrid() {
        // The old cards go away with the old scroller, so the id index is cleared too. createPage
        // refills it as pages are built.
        gridGroup.clearChildren();
        itemsByClazzId.clear();
        classGrid = new PagedScroller();
        classGrid.addPageListener(this);
        gridGroup.addActor(classGrid);
        classGrid.setSize(gridWidth, gridHeight);
        classGrid.setPageSource(new PagedScroller.PageSource() {

            @Override
            public Actor createPage(int index, Group old) {
                Group pageGroup = new Group();
                pageGroup.setSize(gridWidth, gridHeight);
                // 填充4x2的方格
                for (int k = 0; k < 8; k++) {
                    int i = k % 4;
                    int j = k / 4;
                    int itemIndex = index * 8 + k;
                    if (itemIndex < classes.size()) {
                        Actor classItem = createClassItem(classes.get(itemIndex));
                        // With gridWidth 970, the statics give margin 51, gap 21 and cells of 201
                        // by 153. Column i sits at x = 51 + 222 * i. Row 0 sits at y = (504 - 153)
                        // / 2 + 65 = 240.5, and row 1 sits 174 lower at 66.5, since y grows
                        // upward.
                        classItem.setPosition(gridMarginX + (cellWidth + gridGap) * i, (pageGroup.getHeight() - cellHeight) / 2f - (cellHeight + gridGap) * j + 65);
                        classItem.setSize(cellWidth, cellHeight);
                        pageGroup.addActor(classItem);
                    }
                }
                return pageGroup;
            }

            @Override
            public int getPageCount() {
                if (classes == null) return 0;
                // Rounds up, so 17 classes give 2 + 1 = 3 pages and an empty list gives 0.
                return classes.size() / 8 + (classes.size() % 8 == 0 ? 0 : 1);
            }

            @Override
            public int getInitialPage() {
                return 0;
            }

            @Override
            public int getPageIndexFor(int index) {
                return 0;
            }
        });
        // Exposes the scroller and its content through the inherited scrollPane and contentGroup
        // fields.
        scrollPane = classGrid;
        contentGroup = classGrid.getContent();
        rebuildPageIndicators();
        onPageChanged(0);
    }

    private void rebuildPageIndicators() {
        if (null == pageIndicators)
            pageIndicators = new Group();
        else
            pageIndicators.clearChildren();
        // One 42-pixel square per page, side by side. The row is centred on the screen, then
        // lowered 210 pixels.
        pageIndicators.setSize(classGrid.getPageCount() * 42, 42);
        for (int i = 0; i < classGrid.getPageCount(); i++) {
            Group item = new Group();
            item.setSize(42, 42);
            TextureImage img = new TextureImage((Texture) AssetLoader.getInstance().getAsset("classes/ea/imgs/ic_unselect.png"));
            item.addActor(img);
            img.setPosition(item.getWidth() / 2, item.getHeight() / 2, Align.center);

            pageIndicators.addActor(item);
            item.setX(i * 42);
        }
        pageIndicators.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        pageIndicators.moveBy(0, -210);
        addActor(pageIndicators);
    }

    @Override
    protected synchronized void refreshClassProgress() {
        // The comparison and any rebuild run in a runnable posted through NetAction.postRunnable,
        // the same path update uses to touch actors.
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<ClassResult.ClassInfo> classes = ClassCache.getInstance().getExperienceClasses();
                // 数量不一样，必覆盖
                if (ExperienceScreen.this.classes.size() != classes.size()) {
                    ExperienceScreen.this.classes.clear();
                    ExperienceScreen.this.classes.addAll(classes);
                    rebuildGrid();
                    return;
                }
                // 数量一样，要挨个对比了
                boolean needRebuild = false;
                for (int i = 0; i < classes.size(); i++) {
                    // With equal counts, any position whose class id differs forces a rebuild; for
                    // example, [A, B, C] against [A, C, B] does. Otherwise the cards stay and only
                    // their data changes, so the scroller and its page are kept.
                    if (null != classes.get(i) || null != ExperienceScreen.this.classes.get(i)) {
                        if (!classes.get(i).getClazzId().equals(ExperienceScreen.this.classes.get(i).getClazzId())) {
                            needRebuild = true;
                            break;
                        }
                    }
                }
                ExperienceScreen.this.classes.clear();
                ExperienceScreen.this.classes.addAll(classes);
                // 差异化覆盖
                if (needRebuild) {
                    rebuildGrid();
                } else {
                    // Each card found by id gets the new info. Classes without an indexed card are
                    // skipped.
                    for (ClassResult.ClassInfo clazz : classes) {
                        String id = clazz.getClazzId();
                        if (itemsByClazzId.containsKey(id)) {
                            ClassCard card = itemsByClazzId.get(id);
                            card.setClassInfo(clazz);
                        }
                    }
                }


            }
        });
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // 翻页时控制页码更新
        if (null != pageIndicators) {
            // Indicator i shows the selected image when i equals pageIndex, and every other
            // indicator shows the unselected one. The image is recentred after its region changes.
            for (int i = 0; i < pageIndicators.getChildren().size; i++) {
                Actor actor = pageIndicators.getChildren().get(i);
                if (null != actor && actor instanceof Group) {
                    Group item = (Group) actor;
                    actor = item.getChildren().get(0);
                    if (null != actor && actor instanceof TextureImage) {
                        TextureImage cur = (TextureImage) actor;
                        cur.setRegion(new TextureRegion((Texture) AssetLoader.getInstance().getAsset(pageIndex == i ? "classes/ea/imgs/ic_select.png" : "classes/ea/imgs/ic_unselect.png")));
                        cur.setPosition(item.getWidth() / 2, item.getHeight() / 2, Align.center);
                    }
                }
            }
        }
    }
}
