/*
 * Builds a two-column audio class browser: a slide-out album list on the left, a player widget in
 * the middle and a scrollable list of class rows on the right. When the panel joins a stage it
 * fetches the albums for its album id, falling back to a cached response. Selecting an album item
 * fetches its classes, turns them into player tracks and builds one row per class. Player
 * callbacks and several observables (downloads, paid classes, completion data) keep the rows'
 * highlight, download and lock icons current. The last played track and category are saved per
 * class type in preferences so the next load can restore them.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreen;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.data.AlbumInfoBean;
import com.elrotro.mgarden.data.AlbumItemInfoBean;
import com.elrotro.mgarden.data.AlbumResponseBean;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.data.ClassResponseBean;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.DownloadDatabaseUpdateObservable;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.MediaPlayerCallback;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.platform.Track;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

public class AlbumClassPanel extends Group implements AlbumView.SelectListener, MediaPlayerCallback, Observer {
    /**
     * Lookup tables keyed by track id ("classId#classVersion"), filled in loadClassItems. They are
     * static, so every panel instance shares them, and entries are only ever added here.
     */
    public static ConcurrentHashMap<String, String> pkgNameById = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> classNameById = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> trackNameById = new ConcurrentHashMap<>();
    /**
     * Static, so the name and ids survive across panel instances: a new panel will neither repeat
     * the track-change toast nor re-save a track that was already stored.
     */
    private static String currentTrackName = "";
    static String lastTrackId;
    static String lastClassId = "";
    /**
     * Set the first time loadAlbums opens the left panel, so later reloads don't slide it open
     * again.
     */
    private boolean guideShown = false;
    /**
     * Scratch point shared by all rows when they convert their position to scroll coordinates in
     * updatePlayingState.
     */
    private Vector2 tmpPoint = new Vector2();
    /**
     * Rows that refreshClassStatus updates with completion data.
     */
    private Array<ClassItemRow> classItems = new Array<>();
    /**
     * Set together with albumInfo and albumItem in bindClassResponse; the paid-class refresh in
     * update relies on all three being non-null together.
     */
    private ClassResponseBean classResponse;
    /**
     * Request for the currently selected album item, kept so a newer selection can cancel it.
     */
    private Call pendingCall;
    private AlbumInfoBean albumInfo;
    private AlbumItemInfoBean albumItem;

    private int albumId;

    /**
     * Holds the atlas regions the panel draws with. arrowRegion.highlighted also selects row
     * width, track stage name and spine asset.
     */
    public static class ClassPanelTextures {
        public TextureAtlas.AtlasRegion backgroundRegion;
        public TextureAtlas.AtlasRegion lineRegion;
        public TextureAtlas.AtlasRegion lockRegion;
        public TextureAtlas.AtlasRegion downloadRegion;
        public AlbumView.Style arrowRegion;

        public ClassPanelTextures(TextureAtlas.AtlasRegion backgroundRegion, TextureAtlas.AtlasRegion lineRegion, TextureAtlas.AtlasRegion lockRegion, TextureAtlas.AtlasRegion downloadRegion, AlbumView.Style arrowRegion) {
            this.backgroundRegion = backgroundRegion;
            this.lineRegion = lineRegion;
            this.lockRegion = lockRegion;
            this.downloadRegion = downloadRegion;
            this.arrowRegion = arrowRegion;
        }
    }

    private ClassPanelTextures textures;
    private NativeFont titleFont;
    private NativeFont nameFont;
    private NativeFont descFont;
    private NativeFont tagFont;
    private NativeFont countFont;
    private Group leftPanel;
    private Group listContent;
    private ScrollPane listScroll;
    private Actor moreArrow;
    private TextureImage toggleButton;
    private Group rightPanel;
    private Group itemsContent;
    private ScrollPane itemsScroll;
    private StoryPlayerWidget albumList;
    /**
     * leftLimit and rightLimit are the resting x positions of albumList and rightPanel. leftShift
     * and rightShift are their positions when the left panel is open; they stay 0 when no shift is
     * needed.
     */
    private int leftLimit;
    private int rightLimit;
    private int leftShift;
    private int rightShift;
    private Actor upArrow;
    private Actor downArrow;

    public AlbumClassPanel(int albumId,
                           NativeFont descFont, NativeFont nameFont, NativeFont titleFont,
                           NativeFont tagFont, NativeFont countFont,
                           float width, float height,
                           ClassPanelTextures textures) {
        this.albumId = albumId;
        this.textures = textures;
        this.titleFont = titleFont;
        this.nameFont = nameFont;
        this.descFont = descFont;
        this.tagFont = tagFont;
        this.countFont = countFont;
        setSize(width, height);

        // The left panel starts mostly off screen: x = -width + 60 leaves only its rightmost 60
        // pixels visible, and the toggle button sits in that strip.
        leftPanel = new Group();
        TextureImage bg = new TextureImage(textures.backgroundRegion);
        leftPanel.setSize(bg.getWidth(), bg.getHeight());
        leftPanel.addActor(bg);

        listContent = new Group();
        listScroll = new ScrollPane(listContent);

        // A line image the same size as the list scroll pane is placed behind it at the same
        // position, so it frames the album list.
        TextureImage selBg = new TextureImage(textures.lineRegion);
        listScroll.setSize(selBg.getWidth(), selBg.getHeight());
        listScroll.setPosition(50, (leftPanel.getHeight() - listScroll.getHeight()) / 2);

        selBg.setPosition(listScroll.getX(), listScroll.getY());
        leftPanel.addActor(selBg);
        leftPanel.addActor(listScroll);

        // Hint arrow centered under the album list. act() shows it while the list can still scroll
        // further down; it is not touchable, so taps reach the list beneath it.
        moreArrow = new TextureImage("classes/other/imgs/story_ic_arrow.png");
        moreArrow.setPosition(listScroll.getX() + (listScroll.getWidth() - moreArrow.getWidth()) / 2, 38);
        moreArrow.setTouchable(Touchable.disabled);
        leftPanel.addActor(moreArrow);
        moreArrow.setVisible(false);

        leftPanel.setPosition(-leftPanel.getWidth() + 60, (getHeight() - leftPanel.getHeight()) / 2);

        toggleButton = new TextureImage(textures.downloadRegion);
        toggleButton.setPosition(leftPanel.getWidth() - toggleButton.getWidth() - 10, 20);
        leftPanel.addActor(toggleButton);
        // Toggles the left panel between open (x = -5) and closed (x = -width + 60) over 0.3 s and
        // swaps the button image when the move ends. clearActions first stops any slide still
        // running.
        toggleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click reported at x equal to 0 skips the click sound, so a synthetic click
                // fires the toggle silently.
                if (0 != x) {
                    closeOverlay();
                }
                leftPanel.clearActions();
                if (leftPanel.getX() < -5) {
                    leftPanel.addAction(Actions.sequence(
                            Actions.moveTo(-5, leftPanel.getY(), 0.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    toggleButton.setRegion(new TextureRegion(textures.lockRegion));
                                }
                            })));
                    // When leftShift is set, the open panel would cover the album list, so the
                    // list and right panel slide right by the same amount plus 60. rightPanel
                    // reuses albumList's y because both share it after construction.
                    if (0 != leftShift) {
                        albumList.addAction(Actions.moveTo(leftShift + 60, albumList.getY(), 0.3f));
                        rightPanel.addAction(Actions.moveTo(rightShift + 60, albumList.getY(), 0.3f));
                    }
                } else {
                    leftPanel.addAction(Actions.sequence(
                            Actions.moveTo(-leftPanel.getWidth() + 60, leftPanel.getY(), 0.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    toggleButton.setRegion(new TextureRegion(textures.downloadRegion));
                                }
                            })));
                    if (0 != leftShift) {
                        albumList.addAction(Actions.moveTo(leftLimit, albumList.getY(), 0.3f));
                        rightPanel.addAction(Actions.moveTo(rightLimit, albumList.getY(), 0.3f));
                    }
                }
            }
        });

        rightPanel = new Group();
        // The background is a nine-patch with 80-pixel borders, so it stretches to 680x430 without
        // distorting its corners.
        bg = new TextureImage(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().get("classes/other/imgs/story_list_bg.png"), 80, 80, 80, 80)));
        rightPanel.setSize(680, 430);
        bg.setSize(rightPanel.getWidth(), rightPanel.getHeight());
        rightPanel.addActor(bg);
        itemsContent = new Group();
        itemsScroll = new ScrollPane(itemsContent);
        itemsScroll.setSize(600, rightPanel.getHeight());
        itemsScroll.setPosition(40, 0);
        rightPanel.setPosition(getWidth() - rightPanel.getWidth() - 30, (getHeight() - rightPanel.getHeight()) / 2);
        rightPanel.addActor(itemsScroll);
        addActor(rightPanel);

        albumList = new StoryPlayerWidget(countFont, tagFont, descFont, textures.arrowRegion.highlighted, albumId);
        addActor(albumList);
        // The second setX overrides the first: the player widget, a 15-pixel gap and the right
        // panel are centered together. For example, width 1280, rightPanel 680 and albumList 300
        // give x = (1280 - 680 - 300 - 15) / 2 = 142, and rightPanel x = 142 + 300 + 15 = 457.
        albumList.setPosition(rightPanel.getX() - albumList.getWidth() - 15, rightPanel.getY());
        albumList.setX((int) ((getWidth() - rightPanel.getWidth() - albumList.getWidth() - 15)) / 2);
        rightPanel.setX(albumList.getX() + albumList.getWidth() + 15);

        addActor(leftPanel);

        leftLimit = (int) albumList.getX();
        rightLimit = (int) rightPanel.getX();
        // shift is how far the open left panel (its width) reaches past albumList's x. For
        // example, width 300 and albumList x 142 give shift 158, leftShift 300 and rightShift 457
        // + 158 = 615.
        int shift = (int) (leftPanel.getWidth() - leftLimit);
        if (shift > 0) {
            leftShift = leftLimit + shift;
            rightShift = rightLimit + shift;
        }

        // This keeps at least 145 pixels free above the panels. For example, height 720 with the
        // left panel's top at 650 gives a gap of 70, so all three groups move by 70 - 145 = -75
        // and the top ends at 575.
        float heightGap = getHeight() - (leftPanel.getY() + leftPanel.getHeight());
        if (heightGap < 145) {
            heightGap = getHeight() - (leftPanel.getY() + leftPanel.getHeight()) - 145;
            leftPanel.moveBy(0, heightGap);
            albumList.moveBy(0, heightGap);
            rightPanel.moveBy(0, heightGap);
        }

        // A 3x3 white texture stretched as a nine-patch with 1-pixel borders draws the divider
        // bars. The Pixmap can be disposed once the Texture has been built from it.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();

        TextureImage line = new TextureImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)));
        line.setSize(rightPanel.getWidth() - 100, 20);
        TextureImage line2 = new TextureImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)));
        line2.setSize(rightPanel.getWidth() - 100, 20);
        // The two 20-pixel bars sit at the bottom and top edges of the right panel, inset 50
        // pixels on each side.
        line.setPosition((rightPanel.getWidth() - line.getWidth()) / 2, 0);
        line2.setPosition((rightPanel.getWidth() - line2.getWidth()) / 2, rightPanel.getHeight() - line2.getHeight());
        rightPanel.addActor(line);
        rightPanel.addActor(line2);

        upArrow = new TextureImage("classes/other/imgs/story_ic_arrow2.png");
        downArrow = new TextureImage("classes/other/imgs/story_ic_arrow2.png");

        upArrow.setTouchable(Touchable.disabled);
        downArrow.setTouchable(Touchable.disabled);

        rightPanel.addActor(upArrow);
        rightPanel.addActor(downArrow);
        // Both arrows use the same image, 16 pixels in from the right panel's corners. The up
        // arrow is rotated 180 degrees about its center to point the other way. act() decides
        // their visibility.
        upArrow.setPosition(rightPanel.getWidth() - 16 - upArrow.getWidth(), rightPanel.getHeight() - 16 - upArrow.getHeight());
        upArrow.setOrigin(Align.center);
        upArrow.rotateBy(180);
        downArrow.setPosition(rightPanel.getWidth() - 16 - downArrow.getWidth(), 16);
        upArrow.setVisible(false);
        downArrow.setVisible(false);
    }


    @Override
    public void onPlaybackStatusChanged(String trackId, int status) {
        // The work is posted through NetAction.postRunnable, so rows, toasts and preferences are
        // changed inside that runnable rather than in the player callback itself.
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The toast shows only when the track's category name differs from the last one
                // shown, so status changes inside one category stay silent.
                if (trackNameById.containsKey(trackId) && !trackNameById.get(trackId).equals(currentTrackName)) {
                    currentTrackName = trackNameById.get(trackId);

                    Toast2.show(getStage(), String.format("切换至[%s]", currentTrackName));
                }

                for (Actor actor : itemsContent.getChildren()) {
                    if (actor instanceof ClassItemRow) {
                        // updatePlayingState highlights the matching row and returns true only for
                        // a playable row. Only then is the track id saved under AUDIO_CLASS_ID_KEY
                        // + class type. The category id is saved only when it changed. Rows exist
                        // only after bindClassResponse has set albumInfo and albumItem, so both
                        // are non-null here.
                        if (((ClassItemRow) actor).updatePlayingState(trackId, status)) {
                            if (null == lastTrackId || !lastTrackId.equals(trackId)) {
                                lastTrackId = trackId;
                                PreferenceStore.getUserPreferences().putString(PreferenceStore.AUDIO_CLASS_ID_KEY + albumInfo.getClassType(), lastTrackId).flush();
                                if (!lastClassId.equals(Integer.toString(albumItem.getId()))) {
                                    lastClassId = Integer.toString(albumItem.getId());
                                    PreferenceStore.getUserPreferences().putString(PreferenceStore.AUDIO_CATEGORY_ID_KEY + albumInfo.getClassType(), lastClassId).flush();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // A change in the download table updates every row's download icon, on any stage.
        if (o instanceof DownloadDatabaseUpdateObservable) {
            HashMap<String, String> downloads = DownloadDatabaseUpdateObservable.getInstance().getData();
            for (Actor actor : itemsContent.getChildren()) {
                if (actor instanceof ClassItemRow) {
                    ((ClassItemRow) actor).updateDownloadIcon(downloads);
                }
            }
        }
        // The paid-class and completion refreshes run only when the panel is on an
        // ElementDetailScreen.
        if (null != getStage() && getStage() instanceof ElementDetailScreen) {
            if (o instanceof PaidClassRegistry) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // After a purchase the saved class id ("classId#classVersion") is looked
                        // up in the current class list. The player is reset to that index, or 0 if
                        // it is not found, and the selected item is fetched again so the rows
                        // rebuild with the new paid state. The loop keeps the last match.
                        if (null != albumInfo && null != albumItem) {
                            String id = PreferenceStore.getUserPreferences().getString(PreferenceStore.AUDIO_CLASS_ID_KEY + albumInfo.getClassType(), "");
                            ClassInfoBean info = null;
                            List<ClassInfoBean> list = classResponse.getInfo().getClassList();
                            for (ClassInfoBean classInfo : list) {
                                if (id.equals(String.format("%d#%d", classInfo.getClassId(), classInfo.getClassVersion()))) {
                                    info = classInfo;
                                }
                            }
                            Platform.get().getAppManager().getPlayerManager().init(null, Math.max(0, null == info ? 0 : list.indexOf(info)));
                            onItemSelected(albumInfo, albumItem);
                        }
                    }
                });
            }
            if (o instanceof CategoryStore) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        refreshClassStatus();
                    }
                });
            }
        }
    }

    private void refreshClassStatus() {
        // Returns quietly if no rows are built yet or the completion data has no "cls" entry. The
        // cast assumes "cls" holds a list of string maps.
        if (null == classItems || 0 == classItems.size) {
            return;
        }
        if (null == CategoryStore.getInstance().getData() || !CategoryStore.getInstance().getData().containsKey("cls")) {
            return;
        }
        List<Map<String, String>> completeClasses = (List<Map<String, String>>) CategoryStore.getInstance().getData().get("cls");
        for (ClassItemRow row : classItems) {
            row.markCompleted(completeClasses);
        }
    }

    /**
     * Only plays the click sound of the current screen type; on any other stage, or with no stage,
     * it does nothing.
     */
    private void closeOverlay() {
        if (null != getStage()) {
            if (getStage() instanceof ClassListScreen) {
                ((ClassListScreen) getStage()).playClickSound();
            } else if (getStage() instanceof ElementDetailScreen) {
                ((ElementDetailScreen) getStage()).playClickSound();
            }
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Joining a stage registers the panel with the player, the download, paid-class and
        // completion observables, and requests the album list. Leaving it unregisters all of them,
        // pauses playback and resets the player with no tracks, so no callbacks reach a detached
        // panel.
        if (null != stage) {
            Platform.get().getAppManager().getPlayerManager().addCallbacks(this);
            DownloadDatabaseUpdateObservable.getInstance().addObserver(this);
            BookApi.getSecondPageList(new NetAction.Callback<AlbumResponseBean>() {
                @Override
                public void success(AlbumResponseBean data) {
                    loadAlbums(data);
                }

                @Override
                public void failed(Throwable e) {
                    // A network exception is routed to the same cache fallback as a failed result.
                    // The cache key is the MD5 of "getSecondPageList@" + albumId.
                    fail(new NetResult());
                }

                @Override
                public void fail(NetResult data) {
                    BookApi.loadResponseCache(Md5Utils.md5Hex("getSecondPageList@" + albumId), new NetAction.Callback<AlbumResponseBean>() {
                        @Override
                        public void success(AlbumResponseBean data) {
                            loadAlbums(data);
                        }
                    }, AlbumResponseBean.class);
                }
            }, Integer.toString(albumId));
            PaidClassRegistry.getInstance().addObserver(this);
            CategoryStore.getInstance().addObserver(this);
        } else {
            PaidClassRegistry.getInstance().deleteObserver(this);
            CategoryStore.getInstance().deleteObserver(this);
            Platform.get().getAppManager().getPlayerManager().pause();
            Platform.get().getAppManager().getPlayerManager().removeCallbacks(this);
            DownloadDatabaseUpdateObservable.getInstance().deleteObserver(this);
            Platform.get().getAppManager().getPlayerManager().init(null, 0);
        }
    }

    /**
     * Marks the saved category, read under the first album's class type, as selected. break exits
     * only the inner loop, so the other albums are still scanned. If nothing matches, the first
     * category of the first album is selected, which needs that category list to be non-empty.
     */
    private void selectDefaultItem(List<AlbumInfoBean> albumInfos) {
        if (null != albumInfos) {
            String id = "";
            boolean selected = false;
            if (albumInfos.get(0).getClassType() != null) {
                id = PreferenceStore.getUserPreferences().getString(PreferenceStore.AUDIO_CATEGORY_ID_KEY + albumInfos.get(0).getClassType(), "");
            }
            if (null != id && 0 != id.length()) {
                for (AlbumInfoBean albumInfo : albumInfos) {
                    if (null != albumInfo.getCategoryList()) {
                        for (AlbumItemInfoBean itemInfo : albumInfo.getCategoryList()) {
                            if ((itemInfo.getId() + "").equals(id)) {
                                itemInfo.setSelect(true);
                                selected = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!selected) {
                albumInfos.get(0).getCategoryList().get(0).setSelect(true);
            }
        }
    }

    public void loadAlbums(AlbumResponseBean albumResponseBean) {
        if (albumResponseBean.getInfo() == null || albumResponseBean.getInfo().size() == 0) {
            return;
        }
        // A single album with several categories is shown as one album per category.
        if (1 == albumResponseBean.getInfo().size() && 1 < albumResponseBean.getInfo().get(0).getCategoryList().size()) {
            AlbumInfoBean info = albumResponseBean.getInfo().get(0);
            List<AlbumItemInfoBean> categories = albumResponseBean.getInfo().get(0).getCategoryList();
            albumResponseBean.getInfo().clear();
            for (AlbumItemInfoBean itemInfoBean : categories) {
                AlbumInfoBean clone = new AlbumInfoBean();
                clone.setName(itemInfoBean.getName());
                clone.setId(info.getId());
                clone.setClassType(info.getClassType());
                clone.setDetailImg(info.getDetailImg());
                clone.setGetType(info.getGetType());
                clone.setEnter(info.getEnter());
                clone.setNum(info.getNum());
                clone.setOnlyClass(false);
                clone.setResType(info.getResType());
                clone.setStayPosition(info.getStayPosition());
                ArrayList<AlbumItemInfoBean> list = new ArrayList<>();
                list.add(itemInfoBean);
                clone.setCategoryList(list);
                albumResponseBean.getInfo().add(clone);
            }
        }
        listContent.setWidth(listScroll.getWidth());
        listContent.clearChildren();
        listContent.setHeight(0);
        selectDefaultItem(albumResponseBean.getInfo());
        // Views stack top-down with a 10-pixel top margin. The content is at least as tall as the
        // scroll pane, so short lists stay pinned to the top. For example, three views 100 high in
        // a 250 pane give height 310 and y positions 200, 100 and 0.
        int top = 10;
        for (int i = 0; i < albumResponseBean.getInfo().size(); i++) {
            AlbumView view = new AlbumView(albumResponseBean.getInfo(), albumResponseBean.getInfo().get(i), descFont, nameFont, textures.arrowRegion);
            view.setHighlight(true);
            listContent.addActor(view);
            // Selecting an item can change a view's height, so every view is rebuilt and the whole
            // column is measured and positioned again the same way.
            view.setCallback(new AlbumView.Callback2() {
                @Override
                public void onSelectionChanged() {
                    int top = 10;
                    for (Actor actor : listContent.getChildren()) {
                        if (actor instanceof AlbumView) {
                            ((AlbumView) actor).rebuild();
                        }
                        top += actor.getHeight();
                    }
                    listContent.setHeight(Math.max(top, listScroll.getHeight()));
                    float y = listContent.getHeight() - 10;
                    for (Actor actor : listContent.getChildren()) {
                        actor.setPosition((listScroll.getWidth() - actor.getWidth()) / 2, y - actor.getHeight());
                        y -= actor.getHeight();
                    }
                    listScroll.layout();
                }
            });
            view.setSelectListener(AlbumClassPanel.this);
            view.rebuild();
            top += view.getHeight();
        }
        listContent.setHeight(Math.max(top, listScroll.getHeight()));
        float y = listContent.getHeight() - 10;
        for (Actor actor : listContent.getChildren()) {
            actor.setPosition((listScroll.getWidth() - actor.getWidth()) / 2, y - actor.getHeight());
            y -= actor.getHeight();
        }
        listScroll.layout();
        // With a single album holding a single category there is nothing to choose, so the left
        // panel is hidden. Otherwise the first load fires the toggle once to slide the panel open.
        if (1 == albumResponseBean.getInfo().size() && 1 == albumResponseBean.getInfo().get(0).getCategoryList().size()) {
            leftPanel.setVisible(false);
        } else if (!guideShown) {
            guideShown = true;
            ClickUtils.fireClicks(toggleButton);
        }
        // The 1-pixel tolerance keeps rounding from showing the arrow when the content only just
        // fills the pane.
        moreArrow.setVisible(listContent.getHeight() - 1 > listScroll.getHeight());
    }


    @Override
    public void act(float screenTime) {
        super.act(screenTime);
        // Runs every frame. An arrow hides once the scroll position reaches the bottom, which is
        // always the case when the content is no taller than its pane. The up arrow needs more
        // than 5 pixels of scroll.
        if (listScroll.getScrollY() >= listContent.getHeight() - listScroll.getHeight()) {
            moreArrow.setVisible(false);
        } else {
            moreArrow.setVisible(true);
        }
        if (itemsScroll.getScrollY() >= itemsContent.getHeight() - itemsScroll.getHeight()) {
            downArrow.setVisible(false);
        } else {
            downArrow.setVisible(true);
        }
        if (itemsScroll.getScrollY() > 5) {
            upArrow.setVisible(true);
        } else {
            upArrow.setVisible(false);
        }
    }

    public void loadClassItems(List<ClassInfoBean> classes) {
        Track currentTrack = null;
        classItems.clear();
        itemsContent.clearChildren();
        if (null != classes && 0 != classes.size()) {
            // albumInfo must already be set; bindClassResponse sets it before calling here. The
            // saved id is compared with each track id to pick the starting track.
            String id = PreferenceStore.getUserPreferences().getString(PreferenceStore.AUDIO_CLASS_ID_KEY + albumInfo.getClassType(), "");
            final List<Track> tracks = new ArrayList<>(classes.size());
            for (final ClassInfoBean classInfo : classes) {
                Track track = new Track();
                track.setImageUrl(classInfo.getClassCover());
                track.setUrl(classInfo.getResUrl());
                // Track ids have the form "classId#classVersion". Downloads, preferences and the
                // static maps use the same key.
                track.setId(String.format("%d#%d", classInfo.getClassId(), classInfo.getClassVersion()));
                track.setDescription(classInfo.getDescription());
                track.setName(classInfo.getClassName());
                track.setFree(classInfo.isFree());
                track.setIsPay(classInfo.getIsPay());
                track.setEnter(classInfo.getEnter());
                track.setStageName(textures.arrowRegion.highlighted ? "RaisStage" : "OtherClassStage");
                track.setClassId(ClassCache.getLastSegment(classInfo.getPkgName()));
                track.setClassPkgName(classInfo.getPkgName());
                track.setClassVersion(classInfo.getClassVersion());
                track.setClassType(classInfo.getClassType());
                tracks.add(track);
                trackNameById.put(track.getId(), classInfo.getName());
                pkgNameById.put(track.getId(), ClassCache.getLastSegment(classInfo.getPkgName()));
                classNameById.put(track.getId(), classInfo.getClassName());

                StoryPlayerWidget.setClassInfo(classInfo);

                if (null != id && 0 != id.length() && id.equals(track.getId())) {
                    currentTrack = track;
                }
            }
            final ClassItemRow firstRow = new ClassItemRow(nameFont, titleFont, tagFont, classes.get(0));
            itemsContent.setWidth(itemsScroll.getWidth());
            // Rows are 96 high with 10 pixels of margin at each end. For example, 5 rows give
            // max(5 × 96 + 20, 430) = 500, and rows i = 0 to 4 sit at y = 500 - 10 - 96 × (i + 1),
            // from 394 down to 10.
            itemsContent.setHeight(Math.max(firstRow.getHeight() * classes.size() + 20, itemsScroll.getHeight()));
            // The first row is placed and wired separately and, unlike the others, is not added to
            // classItems.
            itemsContent.addActor(firstRow);
            firstRow.setPosition(0, itemsContent.getHeight() - 10 - firstRow.getHeight());
            firstRow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    closeOverlay();
                    onClassClicked(classes, classes.get(0), tracks, 0, firstRow);
                }
            });
            for (int i = 1; i < classes.size(); i++) {
                final ClassInfoBean bean = classes.get(i);
                final int index = i;
                final ClassItemRow itemRow = new ClassItemRow(nameFont, titleFont, tagFont, classes.get(i));
                itemsContent.addActor(itemRow);
                classItems.add(itemRow);
                itemRow.setPosition(0, itemsContent.getHeight() - 10 - itemRow.getHeight() * (i + 1));
                itemRow.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        closeOverlay();
                        onClassClicked(classes, bean, tracks, index, itemRow);
                    }
                });
            }
            // The player is loaded with the full track list, starting at the saved track or index
            // 0. The stored play mode for the class type is applied, or 2 when nothing is stored.
            Platform.get().getAppManager().getPlayerManager().init(tracks, Math.max(0, null == currentTrack ? 0 : tracks.indexOf(currentTrack)));
            String savedPlayMode = PreferenceStore.getSettingsPreferences().getString(PreferenceStore.AUDIO_PLAY_MODE_KEY + albumInfo.getClassType(), "");
            Platform.get().getAppManager().getPlayerManager().setPlayMode(savedPlayMode.isEmpty() ? 2 : Integer.parseInt(savedPlayMode));
        }
        // After layout every row is synced with the player's current track and status and with the
        // download table. This also runs when the list is empty, in which case there are no rows
        // to update.
        itemsScroll.layout();
        HashMap<String, String> downloads = DownloadDatabaseUpdateObservable.getInstance().getData();
        String currentTrackId = Platform.get().getAppManager().getPlayerManager().getTrackId();
        int status = Platform.get().getAppManager().getPlayerManager().getStatus();
        for (Actor actor : itemsContent.getChildren()) {
            if (actor instanceof ClassItemRow) {
                ClassItemRow row = (ClassItemRow) actor;
                row.updatePlayingState(currentTrackId, status);
                row.updateDownloadIcon(downloads);
            }
        }
    }

    private void onClassClicked(final List<ClassInfoBean> classes, final ClassInfoBean clickedClass, final List<Track> tracks, final int index, final ClassItemRow row) {
        // On an ElementDetailScreen a class plays only if it is free, paid or has enter set to 1.
        // Otherwise playback pauses and either the share-unlock dialog (getType 1) or the purchase
        // dialog (getType 0) opens; any other getType only pauses.
        if (getStage() instanceof ElementDetailScreen) {
            if (classes.get(0) != null) {
                if(clickedClass.isFree() || 1 == clickedClass.getIsPay() || 1 == clickedClass.getEnter()){
                    // Without Wi-Fi, and with the data-usage reminder enabled, playback waits for
                    // the user to confirm the popup. Declining runs nothing.
                    if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
                        new TipsPopup().setMessage("当前网络无Wi-Fi\n继续使用可能会被运营商收取流量费用").show((BaseStage) getStage(), new Runnable() {
                            @Override
                            public void run() {
                                // The reported position is 1-based: index in the list plus one.
                                reportClassClick(clickedClass, classes.indexOf(clickedClass) + 1);
                                Platform.get().getAppManager().getPlayerManager().play(tracks, index);
                                albumList.decrementAutoSeek();
                            }
                        }, null);
                    } else {
                        reportClassClick(clickedClass, classes.indexOf(clickedClass) + 1);
                        Platform.get().getAppManager().getPlayerManager().play(tracks, index);
                        albumList.decrementAutoSeek();
                    }
                    return;
                } else {
                    Platform.get().getAppManager().getPlayerManager().pause();
                    if (1 == clickedClass.getGetType()) {
                        // The dialog's third argument is 0 for packages containing "sozh" or
                        // "soex", otherwise 3 for the "LINK" engine type and 2 for the rest. On
                        // success the class is marked paid, its lock is refreshed, and the success
                        // toast appears after a 0.2 s delay.
                        getStage().addActor(new ShareUnlockDialog(
                                ClassCache.getLastSegment(clickedClass.getPkgName()),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        clickedClass.setIsPay(1);
                                        row.refreshLock();
                                        addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast2.show(getStage(), "解锁成功");
                                            }
                                        })));
                                    }
                                }, clickedClass.getPkgName().contains("sozh") || clickedClass.getPkgName().contains("soex") ? 0 :
                                ("LINK".equals(clickedClass.getClassGameEngineType()) ? 3 : 2)));
                    } else if (clickedClass.getGetType() == 0) {
                        PurchaseDialog dialog = new PurchaseDialog(new Runnable() {
                            @Override
                            public void run() {
                                if (clickedClass != null && getStage() != null) {
                                    if (getStage() instanceof ClassListScreen) {
                                        ((ClassListScreen) getStage()).openCourseCenter(clickedClass.getStayPosition(), "ClassListView");
                                    } else if (getStage() instanceof ElementDetailScreen) {
                                        ((ElementDetailScreen) getStage()).openCourseCenterPage(clickedClass.getStayPosition(), "YuErGroupHome");
                                    }
                                }
                            }
                        });
                        dialog.setClassInfo(clickedClass);
                        getStage().addActor(dialog);
                    }
                    return;
                }
            }
        }
        // On a ClassListScreen the click plays the class without checking its lock. On stages of
        // any other type nothing happens.
        if (getStage() instanceof ClassListScreen) {
            if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
                new TipsPopup().setMessage("当前网络无Wi-Fi\n继续使用可能会被运营商收取流量费用").show((BaseStage) getStage(), new Runnable() {
                    @Override
                    public void run() {
                        reportClassClick(clickedClass, classes.indexOf(clickedClass) + 1);
                        Platform.get().getAppManager().getPlayerManager().play(tracks, index);
                        albumList.decrementAutoSeek();
                    }
                }, null);
            } else {
                reportClassClick(clickedClass, classes.indexOf(clickedClass) + 1);
                Platform.get().getAppManager().getPlayerManager().play(tracks, index);
                albumList.decrementAutoSeek();
            }
        }
    }

    /**
     * Analytics are sent only from a ClassListScreen with a selected title, so clicks on other
     * screens are not reported. The fields come from the metadata bindClassResponse stamped onto
     * the class.
     */
    private void reportClassClick(ClassInfoBean classInfo, int index) {
        if (null != Platform.get() && null != Platform.get().getAppManager()) {
            if (null != getStage() && getStage() instanceof ClassListScreen) {
                if (null != ((ClassListScreen) getStage()).getSelectedTitle()) {
                    HashMap<String, Object> paras = new HashMap<>();
                    paras.put("CollectionTabSource", ((ClassListScreen) getStage()).getSelectedTitle().getName());
                    paras.put("ClassPosition", index);
                    paras.put("ProductName", classInfo.getParentName());
                    paras.put("ProductID", classInfo.getClassType());
                    paras.put("CategoryName", classInfo.getName());
                    paras.put("CategoryID", classInfo.getId());
                    paras.put("ClassName", classInfo.getClassName());
                    paras.put("ClazzID", ClassCache.getLastSegment(classInfo.getPkgName()));
                    Platform.get().getAppManager().track("CollectionClassClick", paras);
                }
            }
        }
    }

    /**
     * Copies the album and category details onto every class: access type, enter flag, position,
     * parent id and name, category id and name, class type. Rows, dialogs and reports read them
     * from there. With no class list, only the fields are updated and the existing rows stay.
     */
    private void bindClassResponse(AlbumInfoBean albumInfo, AlbumItemInfoBean albumItem, ClassResponseBean classResponseBean) {
        this.albumInfo = albumInfo;
        this.albumItem = albumItem;
        this.classResponse = classResponseBean;
        if (null != classResponseBean.getInfo() && null != classResponseBean.getInfo().getClassList()) {
            for (ClassInfoBean info : classResponseBean.getInfo().getClassList()) {
                info.setGetType(albumInfo.getGetType());
                info.setEnter(albumInfo.getEnter());
                info.setStayPosition(albumInfo.getStayPosition());
                info.setParentId(albumInfo.getId());
                info.setParentName(albumInfo.getName());
                info.setId(albumItem.getId());
                info.setName(albumItem.getName());
                info.setClassType(albumInfo.getClassType());
                info.setOnlyClass(albumInfo.isOnlyClass());
            }
            loadClassItems(classResponseBean.getInfo().getClassList());
        }
    }

    @Override
    public void onItemSelected(final AlbumInfoBean albumInfo, final AlbumItemInfoBean albumItem) {
        // Cancelling the earlier request leaves only the latest selection's request pending.
        if (null != pendingCall) {
            pendingCall.cancel();
            pendingCall = null;
        }
        pendingCall = BookApi.getClassContentList(new NetAction.Callback<ClassResponseBean>() {
                    @Override
                    public void success(ClassResponseBean classResponseBean) {
                        bindClassResponse(albumInfo, albumItem, classResponseBean);
                    }

                    @Override
                    public void failed(Throwable e) {
                        fail(new NetResult());
                    }

                    @Override
                    public void fail(NetResult data) {
                        // The fallback cache key combines class type, onlyClass, item id and the
                        // current user id, so cached lists stay separate per user and per
                        // category.
                        BookApi.loadResponseCache(Md5Utils.md5Hex("getClassContentList@" + albumInfo.getClassType() + "@" + albumInfo.isOnlyClass() + "@" + albumItem.getId() + "@" + UserInfo.get().getUid()), new NetAction.Callback<ClassResponseBean>() {
                            @Override
                            public void success(ClassResponseBean classResponseBean) {
                                bindClassResponse(albumInfo, albumItem, classResponseBean);
                            }
                        }, ClassResponseBean.class);
                    }
                },
                albumInfo.getClassType(),
                albumInfo.isOnlyClass(),
                albumItem.getId(),
                ""
        );
    }

    /**
     * One class entry: cover, name, description, download icon and, on ElementDetailScreen, a lock
     * icon. A highlight and a spine animation mark the playing class. The panel passes its tagFont
     * as the third argument, so descriptions use that font.
     */
    private class ClassItemRow extends Group {
        private TextureImage lockIcon;
        private TextureImage downloadIcon;
        private SpineGroup spineAnim;
        private Actor selectedBg;
        private NativeFont nameFont;
        private NativeFont titleFont;
        private NativeFont descFont;
        private ClassInfoBean classInfo;

        public ClassItemRow(NativeFont nameFont, NativeFont titleFont, NativeFont descFont, ClassInfoBean classInfo) {
            this.nameFont = nameFont;
            this.descFont = descFont;
            this.classInfo = classInfo;
            // Highlighted styling uses 500-pixel rows and the other style 600; both are 96 high.
            // The 86-high highlight sits at y 5, leaving 5 pixels above and below.
            if (textures.arrowRegion.highlighted) {
                setSize(500, 96);
            } else {
                setSize(600, 96);
            }
            TextureImage selBg = new TextureImage(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().get("classes/other/imgs/story_list_line_sel.png"), 40, 40, 40, 40)));
            selectedBg = selBg;
            selBg.setSize(getWidth(), 86);
            selBg.setPosition(0, 5);
            addActor(selBg);
            selBg.setVisible(false);

            NetImageView cover = new NetImageView(null, 64, 64);
            cover.setUrl(classInfo.getClassCover());
            cover.setPosition(10, (getHeight() - cover.getHeight()) / 2);
            addActor(cover);

            TextureImage coverBg = new TextureImage("classes/other/imgs/story_list_cover_bg.png");
            coverBg.setPosition(cover.getX(), cover.getY());
            addActor(coverBg);

            NativeLabel name = new NativeLabel(classInfo.getClassName(), new Label.LabelStyle(nameFont, new Color(0x353537FF)));
            NativeLabel desc = new NativeLabel(classInfo.getDescription(), new Label.LabelStyle(descFont, new Color(0xE1D3F4FF)));
            Group group = new Group();
            group.setSize(getWidth() - 64 - 20, name.getHeight() + desc.getHeight());
            group.addActor(name);
            name.setPosition(0, group.getHeight() - name.getHeight());
            group.addActor(desc);
            // Text starts at x 84: the 10-pixel cover inset plus the 64-pixel cover plus a
            // 10-pixel gap. The name sits above the description.
            group.setPosition(84, (getHeight() - group.getHeight()) / 2);
            addActor(group);

            downloadIcon = new TextureImage("classes/other/imgs/story_ic_download.png");
            downloadIcon.setPosition(getWidth() - 67 - downloadIcon.getWidth(), 19);
            addActor(downloadIcon);

            if (1 == classInfo.getIsPay() || classInfo.isFree()) {
                downloadIcon.setVisible(true);
            } else {
                downloadIcon.setVisible(false);
            }
        }

        @Override
        protected void setStage(Stage stage) {
            super.setStage(stage);
            // The lock icon exists only on ElementDetailScreen; rows on other screens never create
            // it.
            if (null != getStage() && getStage() instanceof ElementDetailScreen) {
                refreshLock();
            }
        }

        /**
         * Creates the lock icon on first use at the row's right edge. A free, paid or enter-flag
         * class hides the lock unless it is complete; a complete accessible class keeps its
         * current icon state. Any other class shows the lock. A null classInfo hides it.
         */
        public void refreshLock() {
            if (null == lockIcon) {
                lockIcon = new TextureImage("classes/other/imgs/music_ic_lock.png");
                lockIcon.setPosition(getWidth() - lockIcon.getWidth(), (getHeight() - lockIcon.getHeight()) / 2);
                addActor(lockIcon);
            }
            if (null != classInfo) {
                if (classInfo.isFree() || 1 == classInfo.getIsPay() || 1 == classInfo.getEnter()) {
                    if (!classInfo.isComplete()) {
                        lockIcon.setVisible(false);
                    }
                } else {
                    lockIcon.setTextureAsset("classes/other/imgs/music_ic_lock.png");
                    lockIcon.setVisible(true);
                }
            } else {
                lockIcon.setVisible(false);
            }
        }

        public void markCompleted(List<Map<String, String>> completeClasses) {
            if (null == completeClasses) {
                return;
            }
            for (Map<String, String> info : completeClasses) {
                // Rows match on the last segment of their package name, ignoring case. The first
                // entry with a matching id ends the search, and only "1" in "u_cls_is_comp" marks
                // the class complete.
                if (info.get("u_cls_id").equalsIgnoreCase(ClassCache.getLastSegment(classInfo.getPkgName()))) {
                    if ("1".equalsIgnoreCase(info.get("u_cls_is_comp"))) {
                        classInfo.setComplete(true);
                        refreshLock();
                    }
                    return;
                }
            }
        }

        public void updateDownloadIcon(HashMap<String, String> downloads) {
            if (1 == classInfo.getIsPay() || classInfo.isFree()) {
                // Only playable classes show the icon, and only when the download table contains
                // their "classId#classVersion" key. The constructor shows it for playable classes,
                // but the first update hides it unless the class is downloaded.
                if (null != downloads && null != classInfo && downloads.containsKey(String.format("%d#%d", classInfo.getClassId(), classInfo.getClassVersion()))) {
                    downloadIcon.setTextureAsset("classes/other/imgs/story_ic_download_have.png");
                    downloadIcon.setVisible(true);
                    return;
                }
                downloadIcon.setTextureAsset("classes/other/imgs/story_ic_download.png");
                downloadIcon.setVisible(false);
            } else {
                downloadIcon.setVisible(false);
            }
        }

        /**
         * Clears the highlight and animation first, so only the row for the current track keeps
         * them. Matching uses the "classId#" prefix, so any version matches. For example, "12#3"
         * matches class 12, while "123#1" does not, thanks to the '#'.
         */
        public boolean updatePlayingState(String trackId, int status) {
            selectedBg.setVisible(false);
            if (null != spineAnim) {
                spineAnim.setVisible(false);
            }
            if (null != trackId && null != classInfo && trackId.startsWith(Integer.toString(classInfo.getClassId()) + "#")) {
                selectedBg.setVisible(true);
                if (null != itemsScroll && null != getParent()) {
                    tmpPoint.setZero();
                    // Converting (0, 0) gives the row's y inside the content. The scroll offset
                    // then puts the row's top at the top of the pane: content 500, row y 298 and
                    // height 96 give scrollY 106.
                    localToParentCoordinates(tmpPoint);
                    itemsScroll.setScrollY(getParent().getHeight() - tmpPoint.y - getHeight());
                }
                // The spine animation is created once, and only for free or paid classes, to the
                // right of the download icon. Its asset depends on the highlighted style.
                if (null == spineAnim && (classInfo.isFree() || 1 == classInfo.getIsPay())) {
                    spineAnim = new SpineGroup((SkeletonData) AssetLoader.getInstance().get(textures.arrowRegion.highlighted ? "classes/other/anims/v3_6_52_1/zhuangtai2/zhuangtai.json" : "classes/other/anims/v3_6_52_1/zhuangtai.json"));
                    spineAnim.setPosition(downloadIcon.getX() + downloadIcon.getWidth() + 20, downloadIcon.getY());
                    addActor(spineAnim);
                } else if (null != spineAnim) {
                    spineAnim.setVisible(true);
                }
                // Status 3 loops the "idle" animation; any other status clears animation track 1.
                if (null != spineAnim && status == 3) {
                    spineAnim.playAnim("idle", true);
                } else if (null != spineAnim) {
                    spineAnim.getSpine().getState().clearTrack(1);
                }
                // A locked class still gets the highlight but returns false, so its id is not
                // saved as the last played track.
                if (classInfo.isFree() || 1 == classInfo.getIsPay()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The remaining MediaPlayerCallback methods are empty; the panel reacts to the player only
     * through onPlaybackStatusChanged.
     */
    @Override
    public void playModeChanged(int playMode) {

    }

    @Override
    public void updatePosition(int realTimeMillis, int totalTimeMillis) {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void timedOffChanged(int remainingSeconds, int status) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }
}
