/*
 * Builds a two-part album browser: a left sidebar that slides in and out and lists albums with
 * their categories, and a right area that scrolls sideways through class items. Attaching the
 * panel to a stage requests the album list for albumId, falling back to a cached response on
 * failure, then builds AlbumView rows and preselects one category. Selecting a category in
 * onItemSelected cancels any earlier class request, fetches the classes, and lays them out in one
 * row or two rows. Changes in CategoryStore refresh completion marks on the shown items, and
 * detaching from the stage unregisters the observer.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.data.AlbumInfoBean;
import com.elrotro.mgarden.data.AlbumItemInfoBean;
import com.elrotro.mgarden.data.AlbumResponseBean;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.data.ClassResponseBean;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;

import okhttp3.Call;

/**
 * 专辑分类区
 */
public class AlbumPanel extends Group implements AlbumView.SelectListener, Observer {
    // 加载的专辑id
    private int albumId;
    // 侧栏图集
    private TextureAtlas atlas;
    // 侧边专辑列表
    private Group sidebar;
    /**
     * Holds one AlbumView per album, stacked from the top. Its height is recomputed by showAlbums
     * and by each selection callback, and it is never shorter than the scroll viewport.
     */
    private Group albumContainer;
    private ScrollPane albumScroll;
    private TextureImage toggleButton;
    // 右边课程列表
    private Group classPanel;
    private Group classContainer;
    private ScrollPane classScroll;
    private NativeFont classFont;
    private NativeFont albumFont;
    private NativeFont titleFont;
    /**
     * The class items currently shown, in the order they were added. Both layout methods clear it,
     * and applyClassFilters walks it.
     */
    private Array<ClassItemGroup> classItems = new Array<>();

    /**
     * Ensures the automatic unfold click in showAlbums happens at most once for each panel
     * instance, even if albums are reloaded.
     */
    private boolean hintShown;
    /**
     * Request from the latest onItemSelected, kept so it can be cancelled before a new request
     * starts.
     */
    private Call pendingCall;

    /**
     * Only builds the layout; no network call happens until setStage. Sizes come from atlas
     * regions, so the sidebar atlas must already be loaded in AssetLoader.
     */
    public AlbumPanel(int albumId, NativeFont titleFont, NativeFont albumFont, NativeFont classFont, float width, float height) {
        this.albumId = albumId;
        this.classFont = classFont;
        this.albumFont = albumFont;
        this.titleFont = titleFont;
        setSize(width, height);


        // 左边专辑列表
        atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/sidebar.atlas");

        sidebar = new Group();
        TextureImage sidebarImage = new TextureImage(atlas.findRegion("music_sidebar_bg01"));
        sidebar.setSize(sidebarImage.getWidth(), sidebarImage.getHeight());
        sidebar.addActor(sidebarImage);

        albumContainer = new Group();
        albumScroll = new ScrollPane(albumContainer);
        sidebarImage = new TextureImage(atlas.findRegion("music_sidebar_bg02"));
        albumScroll.setSize(sidebarImage.getWidth(), sidebarImage.getHeight());
        // The album scroll is inset 50 px from the sidebar's left edge and centred vertically
        // inside it.
        albumScroll.setPosition(50, (sidebar.getHeight() - albumScroll.getHeight()) / 2f);
        sidebarImage.setPosition(albumScroll.getX(), albumScroll.getY());
        sidebar.addActor(sidebarImage);
        sidebar.addActor(albumScroll);
        // The sidebar starts folded: it is pushed left so that only its rightmost 60 px stay
        // visible. For example, a width of 400 gives x = -340.
        sidebar.setPosition(-sidebar.getWidth() + 60, (getHeight() - sidebar.getHeight()) / 2f);

        toggleButton = new TextureImage(atlas.findRegion("music_sidebar_btn_unfold"));
        // Placed 10 px in from the sidebar's right edge and 20 px above its bottom.
        toggleButton.setPosition(sidebar.getWidth() - toggleButton.getWidth() - 10, 20);
        sidebar.addActor(toggleButton);
        toggleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click reported at x == 0 plays no sound; any other click position plays the
                // click sound.
                if (0f != x)
                    closeStageOverlay();
                // Clearing pending moves lets a click during an animation start the opposite move
                // from the current position.
                sidebar.clearActions();
                // The open position is x = -5, so any x below it means folded. Unfolding slides
                // the sidebar to -5, moves the class panel to just right of the sidebar, and
                // narrows the class scroll by the same amount. The button icon changes only after
                // the move ends.
                if (sidebar.getX() < -5) {
                    sidebar.addAction(Actions.moveTo(-5, sidebar.getY(), 0.3f));
                    classPanel.addAction(Actions.sequence(
                            Actions.moveTo(sidebar.getWidth() - 60, classPanel.getY(), 0.3f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    toggleButton.setRegion(atlas.findRegion("music_sidebar_btn_pack"));
                                }
                            })));
                    // Example: panel width 1200 and sidebar width 400 move the class panel to x
                    // 340 and shrink the scroll to 860.
                    classScroll.addAction(Actions.sizeTo(classScroll.getWidth() - (sidebar.getWidth() - 60), classScroll.getHeight(), 0.3f));
                } else {
                    // Folding reverses the move. The final setWidth in the sequence pins the
                    // scroll to the exact panel width once the animation ends.
                    sidebar.addAction(Actions.moveTo(-sidebar.getWidth() + 60, sidebar.getY(), 0.3f));
                    classPanel.addAction(Actions.sequence(
                            Actions.moveTo(0, classPanel.getY(), 0.3f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    toggleButton.setRegion(atlas.findRegion("music_sidebar_btn_unfold"));
                                    classScroll.setWidth(getWidth());
                                }
                            })));
                    classScroll.addAction(Actions.sizeTo(getWidth(), classScroll.getHeight(), 0.3f));
                }
            }
        });

        // 右边课程列表
        classPanel = new Group();
        // The class area is a fixed 369 px tall, spans the full panel width, and is centred in the
        // panel.
        classPanel.setSize(getWidth(), 369);
        classContainer = new Group();
        classScroll = new ScrollPane(classContainer);
        classScroll.setSize(classPanel.getWidth(), classPanel.getHeight());
        classPanel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        classPanel.addActor(classScroll);

        addActor(classPanel);
        addActor(sidebar);

        // If the gap above the sidebar's top is under 145 px, the sidebar and class panel move
        // down together until the gap is exactly 145. For example, a gap of 100 gives an offset of
        // -45.
        if (getHeight() - (sidebar.getY() + sidebar.getHeight()) < 145) {
            float offset = getHeight() - (sidebar.getY() + sidebar.getHeight()) - 145;
            sidebar.moveBy(0, offset);
            classPanel.moveBy(0, offset);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (null != stage) {
            BookApi.getSecondPageList(new NetAction.Callback() {
                @Override
                public void success(NetResult result) {
                    handleResponse((AlbumResponseBean) result);
                }

                public void handleResponse(AlbumResponseBean albumResponseBean) {
                    showAlbums(albumResponseBean);
                }

                @Override
                public void failed(Throwable e) {
                    // Network errors go into fail, so transport errors and failed results both use
                    // the cache path.
                    fail(new NetResult());
                }

                @Override
                public void fail(NetResult result) {
                    // The cache key is the MD5 of "getSecondPageList@" plus albumId. A cache hit
                    // renders exactly like a live response.
                    BookApi.loadResponseCache(Md5Utils.md5Hex("getSecondPageList@" + albumId), new NetAction.Callback() {
                        @Override
                        public void success(NetResult result) {
                            handleResponse((AlbumResponseBean) result);
                        }

                        public void handleResponse(AlbumResponseBean bean) {
                            showAlbums(bean);
                        }
                    }, AlbumResponseBean.class);
                }
            }, "" + albumId);

            CategoryStore.getInstance().addObserver(this);

        } else {
            CategoryStore.getInstance().deleteObserver(this);
        }
    }

    /**
     * 选择类别
     */
    private void selectCategory(List<AlbumInfoBean> beans) {
        if (null != beans) {
            boolean found = false;
            if (getStage() != null && getStage() instanceof ClassListScreen) {
                HashMap<String, String> params = ((ClassListScreen) getStage()).getParams();
                if (null != params && params.containsKey("categoryId")) {
                    String id = params.get("categoryId");
                    for (AlbumInfoBean bean : beans) {
                        if (null != bean.getCategoryList()) {
                            for (AlbumItemInfoBean itemInfoBean : bean.getCategoryList()) {
                                if (("" + itemInfoBean.getId()).equals(id)) {
                                    found = true;
                                    itemInfoBean.setSelect(true);
                                    params.remove("categoryId");
                                    // This break leaves only the inner loop; the outer loop keeps
                                    // scanning the remaining albums.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (!found) {
                beans.get(0).getCategoryList().get(0).setSelect(true);
            }
        }
    }

    /**
     * Rebuilds the sidebar: it clears the container, selects a category, and creates one AlbumView
     * per album. The views are centred horizontally and stacked down from 10 px below the top. The
     * selection callback repeats the same layout, because rebuilt views can change height.
     */
    public void showAlbums(AlbumResponseBean bean) {
        albumContainer.setWidth(albumScroll.getWidth());
        albumContainer.clearChildren();
        albumContainer.setHeight(0);

        selectCategory(bean.getInfo());

        AlbumView.Style style = new AlbumView.Style(atlas.findRegion("music_sidebar_sel_bg"),
                atlas.findRegion("music_sidebar_unsel_bg"), null, null);
        style.unselectedColor = new Color(0xffa98aff);
        // Starts at 10 as a top margin. Taking the maximum with the viewport height makes a short
        // list sit at the top rather than the bottom.
        int height = 10;
        for (int i = 0; i < bean.getInfo().size(); i++) {
            AlbumView albumView = new AlbumView(bean.getInfo(), bean.getInfo().get(i), titleFont, albumFont, style);
            albumContainer.addActor(albumView);
            albumView.setCallback(new AlbumView.Callback2() {
                @Override
                public void onSelectionChanged() {
                    // Every view is rebuilt and all heights are summed again, because a selection
                    // can grow or shrink any row.
                    int height = 10;
                    for (Actor actor : albumContainer.getChildren()) {
                        if (actor instanceof AlbumView)
                            ((AlbumView) actor).rebuild();
                        height += actor.getHeight();
                    }
                    albumContainer.setHeight(Math.max(height, albumScroll.getHeight()));
                    float top = albumContainer.getHeight() - 10;
                    for (Actor actor : albumContainer.getChildren()) {
                        actor.setPosition((albumContainer.getWidth() - actor.getWidth()) / 2f, top - actor.getHeight());
                        top -= actor.getHeight();
                    }
                    albumScroll.layout();
                    // With exactly two albums, the stacking is replaced by a centred pair with a
                    // 20 px gap. The first view's bottom sits at half the height plus 10, and the
                    // second view's top at half the height minus 10.
                    if (2 == albumContainer.getChildren().size) {
                        albumContainer.getChildren().get(0).setY(albumContainer.getHeight() / 2f + 10);
                        albumContainer.getChildren().get(1).setY(albumContainer.getHeight() / 2f - albumContainer.getChildren().get(1).getHeight() - 10);
                    }
                }
            });
            // Selections in any view reach this panel's onItemSelected, which loads the classes.
            albumView.setSelectListener(this);
            // Rebuilding before reading the height makes the summed height match the built
            // content.
            albumView.rebuild();
            height += albumView.getHeight();
        }
        albumContainer.setHeight(Math.max(height, albumScroll.getHeight()));
        float top = albumContainer.getHeight() - 10;
        for (Actor actor : albumContainer.getChildren()) {
            actor.setPosition((albumContainer.getWidth() - actor.getWidth()) / 2f, top - actor.getHeight());
            top -= actor.getHeight();
        }
        albumScroll.layout();
        if (2 == albumContainer.getChildren().size) {
            albumContainer.getChildren().get(0).setY(albumContainer.getHeight() / 2f + 10);
            albumContainer.getChildren().get(1).setY(albumContainer.getHeight() / 2f - albumContainer.getChildren().get(1).getHeight() - 10);
        }

        // 隐藏侧栏
        if (1 == bean.getInfo().size() && 1 == bean.getInfo().get(0).getCategoryList().size()) {
            sidebar.setVisible(false);
        } else {
            if (!hintShown) {
                hintShown = true;
                ClickUtils.fireClicks(toggleButton);
            }
        }
    }

    /**
     * Only plays the click sound, and only when the stage is a ClassListScreen.
     */
    private void closeStageOverlay() {
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            ((ClassListScreen) getStage()).playClickSound();
        }
    }

    /**
     * Even indexes go to the top row and odd indexes to the bottom row, sharing the same column
     * positions. The width is 259 per top-row column plus a 100 px left and 60 px right margin.
     * Example: 5 classes give columns 0, 2, 4 on top and 1, 3 below, with width 937.
     */
    public void showClassesInRows(List<ClassInfoBean> classList) {
        classItems.clear();
        classContainer.clearChildren();
        classContainer.setHeight(classScroll.getHeight());

        int col = classList.size() / 2 + classList.size() % 2;
        int col2 = classList.size() / 2;
        classContainer.setWidth(col * 259 + 100 + 60);
        for (int i = 0; i < col; i++) {
            ClassInfoBean bean = classList.get(i * 2);
            VideoClassItem classItem = new VideoClassItem(classList, bean, classFont);
            classItem.setPosition((classItem.getWidth() + 40) * i + 100, classContainer.getHeight() - classItem.getHeight());
            classContainer.addActor(classItem);
            classItems.add(classItem);
            // The item gets its 1-based position in the full list, not its column number.
            classItem.setListPosition(classList.indexOf(bean) + 1);
        }
        for (int i = 0; i < col2; i++) {
            ClassInfoBean bean = classList.get(i * 2 + 1);
            VideoClassItem classItem = new VideoClassItem(classList, bean, classFont);
            classItem.setPosition((classItem.getWidth() + 40) * i + 100, 0);
            classContainer.addActor(classItem);
            classItems.add(classItem);
            classItem.setListPosition(classList.indexOf(bean) + 1);
        }
        classScroll.layout();

        applyClassFilters();
    }

    /**
     * Lays classes out in one row of 234×280 covers with a 40 px gap. The 274 px step matches the
     * width formula, and the covers are centred vertically. Example: 3 classes give width
     * 3×274+160 = 982.
     */
    public void showClassesInRow(List<ClassInfoBean> classList) {
        classItems.clear();
        classContainer.clearChildren();
        classContainer.setHeight(classScroll.getHeight());
        classContainer.setWidth(classList.size() * 274 + 100 + 60);

        for (int i = 0; i < classList.size(); i++) {
            ClassInfoBean bean = classList.get(i);
            NetImageView imageView = new NetImageView(null, 234, 280);
            imageView.setUrl(bean.getClassCover());
            ClassItemGroup classItem = new ClassItemGroup(bean, imageView);
            classItem.setPosition((imageView.getWidth() + 40) * i + 100, (classContainer.getHeight() - imageView.getHeight()) / 2f);
            classContainer.addActor(classItem);
            classItem.setListPosition(i + 1);
            classItems.add(classItem);
        }

        classScroll.layout();

        applyClassFilters();
    }

    /**
     * 选中，获取课程列表数据
     */
    @Override
    public void onItemSelected(final AlbumInfoBean albumInfo, final AlbumItemInfoBean itemInfo) {
        if (null != pendingCall) {
            pendingCall.cancel();
            pendingCall = null;
        }
        pendingCall = BookApi.getClassContentList(new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleResponse((ClassResponseBean) result);
            }

            public void handleResponse(final ClassResponseBean response) {
                handleClassResponse(albumInfo, itemInfo, response);
            }

            @Override
            public void failed(Throwable e) {
                fail(new NetResult());
            }

            @Override
            public void fail(NetResult result) {
                // The cache key combines the class type, isOnlyClass, the item id and the current
                // user's uid, so cached lists are kept per user.
                BookApi.loadResponseCache(Md5Utils.md5Hex("getClassContentList@" + albumInfo.getClassType() + "@"
                        + albumInfo.isOnlyClass() + "@" + itemInfo.getId() + "@" + UserInfo.get().getUid()), new NetAction.Callback() {
                    @Override
                    public void success(NetResult result) {
                        handleResponse((ClassResponseBean) result);
                    }

                    public void handleResponse(final ClassResponseBean response) {
                        handleClassResponse(albumInfo, itemInfo, response);
                    }
                }, ClassResponseBean.class);
            }
        }, albumInfo.getClassType(), 1 == albumInfo.getCategoryList().size(), itemInfo.getId(), "");
    }

    /**
     * Stamps album and category data onto every class, overwriting each class's id and name with
     * the category item's. Res type "LINK" shows a single row of covers, and anything else shows
     * two rows. A null class list becomes an empty list, which clears the display;
     * response.getInfo() itself must not be null.
     */
    private void handleClassResponse(final AlbumInfoBean albumInfo, AlbumItemInfoBean itemInfo, ClassResponseBean response) {
        if ("LINK".equals(albumInfo.getResType())) {
            if (null != response.getInfo().getClassList()) {
                for (ClassInfoBean classInfo : response.getInfo().getClassList()) {
                    classInfo.setGetType(albumInfo.getGetType());
                    classInfo.setEnter(albumInfo.getEnter());
                    classInfo.setStayPosition(albumInfo.getStayPosition());
                    classInfo.setParentId(albumInfo.getId());
                    classInfo.setParentName(albumInfo.getName());
                    classInfo.setId(itemInfo.getId());
                    classInfo.setName(itemInfo.getName());
                    classInfo.setClassType(albumInfo.getClassType());
                    classInfo.setOnlyClass(albumInfo.isOnlyClass());
                }
            }
            showClassesInRow(null != response.getInfo().getClassList() ? response.getInfo().getClassList() : new ArrayList<ClassInfoBean>());
        } else {
            if (null != response.getInfo().getClassList()) {
                for (ClassInfoBean classInfo : response.getInfo().getClassList()) {
                    classInfo.setGetType(albumInfo.getGetType());
                    classInfo.setEnter(albumInfo.getEnter());
                    classInfo.setStayPosition(albumInfo.getStayPosition());
                    classInfo.setParentId(albumInfo.getId());
                    classInfo.setParentName(albumInfo.getName());
                    classInfo.setId(itemInfo.getId());
                    classInfo.setName(itemInfo.getName());
                    classInfo.setClassType(albumInfo.getClassType());
                    classInfo.setOnlyClass(albumInfo.isOnlyClass());
                }
            }
            showClassesInRows(null != response.getInfo().getClassList() ? response.getInfo().getClassList() : new ArrayList<ClassInfoBean>());
        }
    }

    /**
     * Reads the "cls" entry from CategoryStore data, casts it unchecked to a list of string maps,
     * and passes it to each shown item's updateCompletion. Does nothing when no items are shown or
     * the entry is absent.
     */
    private void applyClassFilters() {
        if (null != classItems && 0 != classItems.size) {
            if (null != CategoryStore.getInstance().getData() && CategoryStore.getInstance().getData().containsKey("cls")) {
                List<Map<String, String>> list = (List<Map<String, String>>) CategoryStore.getInstance().getData().get("cls");
                for (ClassItemGroup classItem : classItems) {
                    classItem.updateCompletion(list);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof CategoryStore) {
            // The refresh is handed to NetAction.postRunnable instead of touching actors inside
            // the notification call.
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    applyClassFilters();
                }
            });
        }
    }
}
