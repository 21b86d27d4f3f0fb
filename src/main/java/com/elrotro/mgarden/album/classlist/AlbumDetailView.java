/*
 * Shows one element's albums and their classes: a left panel that slides in and out and lists
 * albums and categories, a horizontally scrolling list of classes, a buy button and an optional
 * details overlay. Adding the view to a stage fetches the album list, falling back to a cached
 * response if that fails. applyAlbumResponse turns the list into stacked AlbumView rows.
 * Selections reported through onItemSelected fetch that category's classes, and applyClassResponse
 * lays them out as a single row or a two-row grid. While the view is on a stage it observes
 * PaidClassRegistry and CategoryStore to refetch or refresh completion, and the details overlay
 * plays the album's audio, downloading it first when it is not cached.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.by.classes.other.ElementListScreen;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.data.AlbumInfoBean;
import com.elrotro.mgarden.data.AlbumItemInfoBean;
import com.elrotro.mgarden.data.AlbumResponseBean;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.data.ClassResponseBean;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.netutils.DownloadManager;
import com.elrotro.mgarden.utils.netutils.DownloadObservable;
import com.elrotro.mgarden.utils.netutils.DownloadObserver;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sizeTo;

/**
 * Scene2d group that owns the album panel and class list, and reacts to album selection and to
 * changes in the paid-class and category stores.
 */
public class AlbumDetailView extends Group implements AlbumView.SelectListener, Observer {

    /**
     * Items currently shown in the class list; refreshClasses walks them to update completion, and
     * both show methods clear and refill them.
     */
    private Array<ClassItemGroup> classItems = new Array<>();

    private ElementItem element;
    private ItemStyle style;
    private ScrollPane coverPane;
    private Group classListGroup;
    private Group coverGroup;
    private ScrollPane listPane;
    private Group listContent;
    private Group listGroup;
    private TextureImage slideButton;
    private NativeFont titleFont;
    private NativeFont altFont;
    private NativeFont numberFont;
    /**
     * In-flight class-list request, cancelled whenever a new selection replaces it.
     */
    private Call classCall;
    /**
     * Album whose classes are shown. It is set only by applyClassResponse, so it stays null until
     * the first class response arrives, and the purchase, details and tracking paths all check it.
     */
    private AlbumInfoBean album;
    /**
     * Category paired with album, set at the same time; update uses both to refetch after a
     * payment change.
     */
    private AlbumItemInfoBean category;
    /**
     * True only when the shown class list is non-empty and every class counts as owned; it hides
     * the buy buttons.
     */
    private boolean allOwned;
    /**
     * Time the details overlay was opened, used by trackViewExit to compute ViewTime.
     */
    private long viewStartTime;


    /**
     * Makes the automatic expand of the album panel happen once per view instance, on the first
     * album response that needs the panel.
     */
    private boolean guideShown = false;

    /**
     * Builds all static layout from the given size and style. Album and class content is filled in
     * later by network callbacks once the view is on a stage.
     */
    public AlbumDetailView(ElementItem element, NativeFont titleFont,
                           NativeFont altFont,
                           NativeFont numberFont,
                           NativeFont statFont,
                           float width, float height,
                           ItemStyle style, boolean showInfo) {
        this.element = element;
        this.style = style;
        this.titleFont = statFont;
        this.numberFont = numberFont;
        this.altFont = altFont;

        setSize(width, height);

        // The cover group holds the panel background, the album scroll pane and the slide arrow,
        // and it slides horizontally as one unit.
        coverGroup = new Group();
        TextureImage cov = new TextureImage(style.background);
        coverGroup.setSize(cov.getWidth(), cov.getHeight());
        coverGroup.addActor(cov);
        classListGroup = new Group();
        coverPane = new ScrollPane(classListGroup);
        TextureImage selected = new TextureImage(style.selectedBackground);
        coverPane.setSize(selected.getWidth(), selected.getHeight());
        // The album list sits 50 px in from the panel's left edge and is centred vertically over
        // the selected-state background image.
        coverPane.setPosition(50, (coverGroup.getHeight() - coverPane.getHeight()) / 2f);
        selected.setPosition(coverPane.getX(), coverPane.getY());
        coverGroup.addActor(selected);
        coverGroup.addActor(coverPane);
        // Starts collapsed: only the rightmost 60 px of the panel stay on screen. For example, a
        // 400 px wide panel sits at x = -340.
        coverGroup.setPosition(-coverGroup.getWidth() + 60, (getHeight() - coverGroup.getHeight()) / 2f);
        slideButton = new TextureImage(style.expandedArrow);
        // The arrow sits in the panel's bottom-right corner, which stays visible when the panel is
        // collapsed.
        slideButton.setPosition(coverGroup.getWidth() - slideButton.getWidth() - 10, 20);
        coverGroup.addActor(slideButton);
        // Toggles the panel between collapsed (x = 60 - width) and expanded (x = -5). The class
        // list moves and narrows in step, so both stay visible side by side.
        slideButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click reported at x 0 skips the click sound; any other x plays it, since
                // hidePanel only plays the sound.
                if (0 != x) {
                    hidePanel();
                }
                coverGroup.clearActions();
                // Anything left of -5 counts as collapsed. Using the end position rather than an
                // exact match also treats a panel caught mid-slide as collapsed.
                if (coverGroup.getX() < -5) {
                    coverGroup.addAction(moveTo(-5, coverGroup.getY(), 0.3f));
                    // The arrow image is swapped only after the 0.3 s move ends, so it reflects
                    // the finished state.
                    listGroup.addAction(sequence(
                            moveTo(coverGroup.getWidth() - 60, listGroup.getY(), 0.3f),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    slideButton.setRegion(new TextureRegion(style.collapsedArrow));
                                }
                            })
                    ));
                    // The scroll pane narrows by the distance the list moved. With a 400 px panel
                    // the list moves to x 340 and loses 340 px of width, keeping its right edge in
                    // place.
                    listPane.addAction(sizeTo(listPane.getWidth() - (coverGroup.getWidth() - 60), listPane.getHeight(), 0.3f));
                } else {
                    // Collapsing reverses every step: the panel goes back to 60 - width, the list
                    // returns to x 0 and the pane regains the view's full width.
                    coverGroup.addAction(moveTo(-coverGroup.getWidth() + 60, coverGroup.getY(), 0.3f));
                    listGroup.addAction(sequence(
                            moveTo(0, listGroup.getY(), 0.3f),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    slideButton.setRegion(new TextureRegion(style.expandedArrow));
                                }
                            })
                    ));
                    listPane.addAction(sizeTo(getWidth(), listPane.getHeight(), 0.3f));
                }
            }
        });

        // The class list area is a fixed 369 px tall, spans the full width and is centred in the
        // view.
        listGroup = new Group();
        listGroup.setSize(getWidth(), 369);
        listContent = new Group();
        listPane = new ScrollPane(listContent);
        listPane.setSize(listGroup.getWidth(), listGroup.getHeight());
        listGroup.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        listGroup.addActor(listPane);
        addActor(listGroup);

        // The cover group is added after the list so it draws on top of the list where they
        // overlap.
        addActor(coverGroup);

        // The title label is centred within a 90 px band that starts 110 px below the top of the
        // view.
        NativeLabel titleLabel = new NativeLabel(element.getTitle(), new Label.LabelStyle(titleFont, Color.WHITE));
        titleLabel.setPosition(200, getHeight() - 110 + (90 - titleLabel.getHeight()) / 2);
        addActor(titleLabel);
        // Shows the element's count in full-width brackets directly after the title, on the same
        // baseline.
        NativeLabel statLabel = new NativeLabel("（共" + element.getNum() + "期）", new Label.LabelStyle(statFont, Color.WHITE));
        statLabel.setPosition(titleLabel.getX() + titleLabel.getWidth() + 10, titleLabel.getY());
        addActor(statLabel);

        // Keeps at least 145 px between the top of the panel and the top of the view for the
        // title. For example, a 720 px view with the panel top at 620 leaves 100 px, so both
        // groups shift down by 45.
        if (getHeight() - (coverGroup.getY() + coverGroup.getHeight()) < 145) {
            float adjust = (getHeight() - (coverGroup.getY() + coverGroup.getHeight()) - 145);
            coverGroup.moveBy(0, adjust);
            listGroup.moveBy(0, adjust);
        }

        TextureAtlas localAtlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/loading.atlas");
        TintOnTouchImage button = new TintOnTouchImage(localAtlas.findRegion("buy_btn"));
        // The buy button sits 80 px from the right and is centred in the space below the panel,
        // but never lower than y 5.
        button.setPosition(getWidth() - button.getWidth() - 80, Math.max((coverGroup.getY() - button.getHeight()) / 2f, 5));
        addActor(button);
        button.addListener(buyListener);

        // The details button is optional. When shown it is centred vertically in the space above
        // the panel, next to the title band.
        if (showInfo) {
            TintOnTouchImage detailButton = new TintOnTouchImage("classes/other/imgs/btn_details.png");
            detailButton.setPosition(getWidth() - detailButton.getWidth() - 80, (getHeight() - (coverGroup.getY() + coverGroup.getHeight()) - detailButton.getHeight()) / 2f + coverGroup.getY() + coverGroup.getHeight());
            addActor(detailButton);
            detailButton.addListener(detailListener);
        }

        // Touching anywhere outside a child named "detail" slides that child off to the right and
        // removes it. A touch inside its bounds falls into the empty branch and leaves it open.
        addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Actor detail = findActor("detail");
                if (null != detail) {
                    if (x > detail.getX() && x < detail.getX() + detail.getWidth()
                            && y > detail.getY() && y < detail.getY() + detail.getHeight()) {
                    } else {
                        detail.clearActions();
                        detail.addAction(sequence(
                                moveTo(getWidth() + detail.getWidth(), 0, 0.3f),
                                Actions.removeActor()
                        ));
                    }
                }
                // The touch is always passed on to ClickListener, so the usual click handling
                // still runs whichever branch was taken.
                return super.touchDown(event, x, y, pointer, button);
            }

        });

        // Stored so the show methods can hide the button once allOwned is computed.
        buyButton = button;
    }

    /**
     * Sends a "CollectionClassMoudleClick" analytics event naming the clicked module. It is
     * skipped entirely if the platform, app manager, album or category is missing.
     */
    private void trackModuleClick(String module) {
        if (Platform.get() != null && Platform.get().getAppManager() != null && category != null && album != null) {
            HashMap<String, Object> WhyResult = new HashMap<>();
            WhyResult.put("SecondClassMoudle", module);
            WhyResult.put("CategoryName", category.getName());
            WhyResult.put("CategoryID", category.getId());
            WhyResult.put("ProductID", album.getClassType());
            // Maps the album's class type, ignoring case, to a page name. A type not listed falls
            // through to the type plus "List", so "XY" yields "XYList".
            WhyResult.put("CurrentPage", "HI".equalsIgnoreCase(album.getClassType()) ? "HistoryList" :
                    "SE".equalsIgnoreCase(album.getClassType()) ? "ScienceList" :
                            "GE".equalsIgnoreCase(album.getClassType()) ? "GeographyList" :
                                    "CH".equalsIgnoreCase(album.getClassType()) ? "SinologyList" :
                                            "LI".equalsIgnoreCase(album.getClassType()) ? "HabitList" :
                                                    "QM".equalsIgnoreCase(album.getClassType()) ? "QMList" :
                                                            "ST".equalsIgnoreCase(album.getClassType()) ? "StoryList" :
                                                                    "SOZHEX".equalsIgnoreCase(album.getClassType()) ? "SongList" :
                                                                            "SOEX".equalsIgnoreCase(album.getClassType()) ? "SongList" :
                                                                                    "YC".equalsIgnoreCase(album.getClassType()) ? "YCList" :
                                                                                            String.format("%sList", album.getClassType())
            );
            Platform.get().getAppManager().track("CollectionClassMoudleClick", WhyResult);
        }
    }

    /**
     * Observer callback. A paid-class change refetches the current category, so ownership and
     * buy-button state update; a category-store change only refreshes completion on the existing
     * items.
     */
    @Override
    public void update(Observable observable, Object arg) {
        // The refetch is deferred through NetAction.postRunnable and rechecks stage, album and
        // category when it runs, because the view may have been removed or never received classes.
        if (observable instanceof PaidClassRegistry) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (getStage() != null && album != null && category != null) {
                        onItemSelected(album, category);
                    }
                }
            });
        }

        if (observable instanceof CategoryStore) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    refreshClasses();
                }
            });
        }
    }

    /**
     * Hands the "cls" entry of CategoryStore's data to every shown item. It does nothing when
     * there are no items or the store has no "cls" entry.
     */
    private void refreshClasses() {
        if (null == classItems || 0 == classItems.size) return;
        if (CategoryStore.getInstance().getData() == null || !CategoryStore.getInstance().getData().containsKey("cls")) {
            return;
        }
        // Raw cast: the entry is assumed to be a list of string maps, and any other shape fails
        // only inside updateCompletion.
        List<Map<String, String>> cls = (List) CategoryStore.getInstance().getData().get("cls");
        for (ClassItemGroup ci : classItems) {
            ci.updateCompletion(cls);
        }
    }

    /**
     * Main buy button handler: plays the click sound, then, once an album is loaded, logs a
     * purchase click and opens the purchase screen that matches the stage type, with
     * "ClassListView" as the source.
     */
    private ClickListener buyListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hidePanel();
            if(album != null) {
                trackModuleClick("Purchase");
                if(getStage() != null){
                    if (getStage() instanceof ClassListScreen) {
                        ((ClassListScreen) getStage()).openCourseCenter(album.getStayPosition(), "ClassListView");
                    } else if (getStage() instanceof ElementListScreen) {
                        ((ElementListScreen) getStage()).openBuyAlbum(album.getStayPosition(),"ClassListView");
                    }
                }
            }
        }
    };

    /**
     * Despite its name, this only plays the click sound of whichever screen type the stage is. On
     * any other stage, or off stage, it does nothing.
     */
    private void hidePanel() {
        if (getStage() != null) {
            if (getStage() instanceof ClassListScreen) {
                ((ClassListScreen) getStage()).playClickSound();
            } else if (getStage() instanceof ElementListScreen) {
                ((ElementListScreen) getStage()).playClickSound();
            }
        }
    }

    //详情面板
    private Group buildDetailPanel() {
        // Builds the details overlay: a dimmed full-size backdrop plus a 650 px white panel
        // holding the album's scrollable detail image and a buy button. Callers must have a
        // non-null album, because its detail image URL is read here.
        final Group root = new Group();
        root.setSize(getWidth(), getHeight());

        // A 3x3 black pixmap stretched as a nine-patch with 1 px borders gives a solid dim layer
        // of any size.
        Pixmap.Format dimFormat = Pixmap.Format.RGBA4444;
        Pixmap pm = new Pixmap(3, 3, dimFormat);
        pm.setColor(Color.BLACK);
        pm.fill();
        NinePatch np = new NinePatch(new Texture(pm), 1, 1, 1, 1);
        NinePatchDrawable npd = new NinePatchDrawable(np);
        final TextureImage dim = new TextureImage(npd);
        // The pixmap can be disposed once the Texture has been created from it.
        pm.dispose();
        // Sets alpha to 0.7 instantly (duration 0), so the backdrop appears already dimmed.
        dim.addAction(alpha(0.7f, 0f));
        root.addActor(dim);
        // The extra 10 px of height, centred, leaves no gap at the top or bottom edges.
        dim.setSize(root.getWidth(), root.getHeight() + 10);
        dim.setPosition(root.getWidth() / 2f, root.getHeight() / 2f, Align.center);

        final Group contentGroup = new Group();
        contentGroup.setSize(650, getHeight());
        // Named so detailListener can find this group, place it off screen and slide it in.
        contentGroup.setName("content");

        Pixmap.Format panelFormat = Pixmap.Format.RGB565;
        pm = new Pixmap(3, 3, panelFormat);
        pm.setColor(Color.WHITE);
        pm.fill();
        np = new NinePatch(new Texture(pm), 1, 1, 1, 1);
        npd = new NinePatchDrawable(np);
        TextureImage panel = new TextureImage(npd);
        pm.dispose();
        // Same 3x3 nine-patch technique in white; the panel is 5 px narrower than its group.
        panel.setSize(contentGroup.getWidth() - 5, contentGroup.getHeight());
        panel.setPosition(contentGroup.getWidth() / 2f, contentGroup.getHeight() / 2f, Align.center);
        contentGroup.addActor(panel);



        TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/loading.atlas");
        TextureAtlas.AtlasRegion region = atlas.findRegion("buy_btn_pop");
        final TintOnTouchImage buy = new TintOnTouchImage(region);
        // Centred within the group's width minus 30 px, 20 px above the bottom.
        buy.setPosition((contentGroup.getWidth() - 30 - buy.getWidth()) / 2f, 20);
        // The image starts with height 0 and gets its real size when it loads, through the size
        // listener below.
        final NetImageView detail = new NetImageView(null, 620, 0);
        final Group imageGroup = new Group();
        imageGroup.addActor(detail);
        final ScrollPane imageScroll = new ScrollPane(imageGroup);
        imageScroll.setOverscroll(false, false);
        imageScroll.setSize(620, contentGroup.getHeight());
        final TextureImage imgLoading = new TextureImage("classes/other/imgs/loading_circle.png");
        imgLoading.setOrigin(Align.center);
        imgLoading.setPosition(contentGroup.getWidth() / 2f, contentGroup.getHeight() / 2f, Align.center);
        // Once the image reports its size, the scroll content grows to match, the pane recomputes
        // its scroll limits and the loading spinner is hidden.
        detail.setSizeListener(new NetImageView.SizeListener() {
            @Override
            public void onSizeChanged(float width, float height) {
                imageGroup.setSize(width, height);
                imageScroll.layout();
                imgLoading.setVisible(false);
            }
        });
        detail.setUrl(album.getDetailImg());
        contentGroup.addActor(imageScroll);
        contentGroup.addActor(buy);
        contentGroup.addActor(imgLoading);
        // The spinner turns one full circle clockwise every 3 seconds until it is hidden.
        imgLoading.addAction(repeat(RepeatAction.FOREVER, Actions.rotateBy(-360f, 3)));
        // Buying from the overlay also ends audio and logs the overlay exit before switching
        // screens, with "ProductInfoView" as the source.
        buy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stopMusic();
                trackModuleClick("Purchase");
                trackViewExit();
                hidePanel();
                if (getStage() instanceof ClassListScreen) {
                    ((ClassListScreen) getStage()).openCourseCenter(album.getStayPosition(), "ProductInfoView");
                } else if (getStage() instanceof ElementListScreen) {
                    ((ElementListScreen) getStage()).openBuyAlbum(album.getStayPosition(), "ProductInfoView");
                }
            }
        });
        // Nothing is left to buy when every class is owned.
        if (allOwned) {
            buy.setVisible(false);
        }

        // Tapping the backdrop closes the overlay: the audio stops, the exit is logged, the
        // backdrop fades, the panel slides off to the right, and the whole overlay is removed
        // after the 0.3 s slide.
        dim.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stopMusic();
                hidePanel();
                trackViewExit();
                dim.addAction(fadeOut(0.3f));
                contentGroup.addAction(sequence(
                        moveTo(getWidth() + contentGroup.getWidth(), 0, 0.3f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                root.remove();
                            }
                        })
                ));
            }
        });
        root.addActor(contentGroup);

        return root;
    }


    /**
     * Starts loading and subscribes when the view joins a stage, and unsubscribes and stops audio
     * when it leaves. Without the else branch the stores would keep notifying a detached view.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Fetches the album list for this element. On a failure or a thrown error it replays
            // the response cached under the MD5 of "getSecondPageList@" plus the element id.
            BookApi.getSecondPageList(new NetAction.Callback() {
                @Override
                public void success(NetResult netResult) {
                    onResponse((AlbumResponseBean) netResult);
                }

                @Override
                public void failed(Throwable e) {
                    fail(new NetResult());
                }

                @Override
                public void fail(NetResult res) {
                    BookApi.loadResponseCache(Md5Utils.md5Hex("getSecondPageList@" + element.getId()),
                            new NetAction.Callback() {
                                @Override
                                public void success(NetResult netResult) {
                                    onResponse((AlbumResponseBean) netResult);
                                }

                                public void onResponse(AlbumResponseBean info) {
                                    applyAlbumResponse(info);
                                }
                            }, AlbumResponseBean.class);
                }

                public void onResponse(AlbumResponseBean info) {
                    applyAlbumResponse(info);
                }
            }, String.valueOf(element.getId()));
            // Observers are registered only while on a stage, and they are removed in the else
            // branch.
            PaidClassRegistry.getInstance().addObserver(this);
            CategoryStore.getInstance().addObserver(this);

            // Sets the album's detail image URL on an image view that is added and removed
            // straight away, so it never stays on screen. Because album is only set by a class
            // response, this happens only when the view is added to a stage again.
            if (album != null) {
                NetImageView iv = new NetImageView(null, 0, 0);
                iv.setUrl(album.getDetailImg());
                addActor(iv);
                iv.remove();
            }
        } else {
            PaidClassRegistry.getInstance().deleteObserver(this);
            CategoryStore.getInstance().deleteObserver(this);
            // Leaving the stage ends any overlay audio.
            stopMusic();
        }
    }

    /**
     * Marks one category as selected. It prefers the "categoryId" launch parameter from a
     * ClassListScreen; otherwise it uses the first category of the first album.
     */
    private void selectCategory(List<AlbumInfoBean> info) {
        if (info != null) {
            boolean selected = false;
            HashMap<String, String> params = null;
            // Only a ClassListScreen stage supplies the parameters; for other stages the fallback
            // is used.
            if (getStage() != null && getStage() instanceof ClassListScreen && (params = ((ClassListScreen) getStage()).getParams()) != null && params.containsKey("categoryId")) {
                String catId = params.get("categoryId");
                for (AlbumInfoBean album : info) {
                    if (album.getCategoryList() != null) {
                        for (AlbumItemInfoBean albumItem : album.getCategoryList()) {
                            // Ids are compared as strings, so a numeric id 12 matches a parameter
                            // "12".
                            if (("" + albumItem.getId()).equals(catId)) {
                                albumItem.setSelect(true);
                                selected = true;
                                // The parameter is removed after its first match, so later
                                // responses fall back to the first category instead of reapplying
                                // it.
                                params.remove("categoryId");
                                // The break leaves only the inner loop; the outer loop still
                                // checks the other albums, which can no longer match because the
                                // key was removed.
                                break;
                            }
                        }
                    }
                }
            }
            if (!selected) {
                // Assumes the first album has at least one category; an empty category list here
                // throws.
                info.get(0).getCategoryList().get(0).setSelect(true);
            }
        }
    }

    /**
     * Builds the album panel from a response. It does nothing off stage or when the response has
     * no albums.
     */
    public void applyAlbumResponse(final AlbumResponseBean info) {
        if (getStage() != null && info.getInfo() != null && info.getInfo().size() != 0) {
            // A single album with several categories is split into one album per category. Each
            // copy keeps the original's id, type, media and position data, with onlyClass forced
            // to false, so every category gets its own row.
            if (1 == info.getInfo().size() && info.getInfo().get(0).getCategoryList().size() > 1) {
                AlbumInfoBean album1 = info.getInfo().get(0);
                List<AlbumItemInfoBean> items = info.getInfo().get(0).getCategoryList();
                info.getInfo().clear();
                for (AlbumItemInfoBean item : items) {
                    AlbumInfoBean n = new AlbumInfoBean();
                    n.setName(item.getName());
                    n.setId(album1.getId());
                    n.setClassType(album1.getClassType());
                    n.setDetailImg(album1.getDetailImg());
                    n.setGetType(album1.getGetType());
                    n.setEnter(album1.getEnter());
                    n.setNum(album1.getNum());
                    n.setAudioUrl(album1.getAudioUrl());
                    n.setOnlyClass(false);
                    n.setResType(album1.getResType());
                    n.setStayPosition(album1.getStayPosition());
                    ArrayList<AlbumItemInfoBean> array = new ArrayList<>();
                    array.add(item);
                    n.setCategoryList(array);
                    info.getInfo().add(n);
                }
            }
            // Selection is marked before the views are built, so each AlbumView starts with the
            // right state.
            selectCategory(info.getInfo());
            // The rows are rebuilt from scratch on every response, and the height is reset before
            // measuring.
            classListGroup.setWidth(coverPane.getWidth());
            classListGroup.clearChildren();
            classListGroup.setHeight(0);
            // 10 px of top padding, matched by the 10 px subtracted when placing rows below.
            int height = 10; // Starts from 10
            for (int i = 0; i < info.getInfo().size(); i++) {
                AlbumView av = new AlbumView(info.getInfo(), info.getInfo().get(i), altFont, numberFont, style.listener);
                classListGroup.addActor(av);
                // When a row changes selection, every row is rebuilt and the same stacking is run
                // again, because row heights can change.
                av.setCallback(new AlbumView.Callback2() {
                    @Override
                    public void onSelectionChanged() {
                        int h = 10;
                        for (Actor actor : classListGroup.getChildren()) {
                            if (actor instanceof AlbumView) {
                                AlbumView av = (AlbumView) actor;
                                av.rebuild();
                            }
                            h += actor.getHeight();
                        }
                        // The content is never shorter than the pane, so short lists stay pinned
                        // to the top rather than the bottom.
                        classListGroup.setHeight(Math.max(h, coverPane.getHeight()));
                        // Rows are stacked downward from 10 px below the top, each centred
                        // horizontally. For example, a height of 500 with rows of 120 and 80 puts
                        // them at y 370 and 290.
                        float y = classListGroup.getHeight() - 10;
                        for (Actor actor : classListGroup.getChildren()) {
                            actor.setPosition((classListGroup.getWidth() - actor.getWidth()) / 2f, y - actor.getHeight());
                            y -= actor.getHeight();
                        }
                        coverPane.layout();
                    }
                });
                // Row selections arrive here through onItemSelected.
                av.setSelectListener(this);
                av.rebuild();
                height += av.getHeight();
            }
            classListGroup.setHeight(Math.max(height, coverPane.getHeight()));
            float y = classListGroup.getHeight() - 10;
            for (Actor actor : classListGroup.getChildren()) {
                actor.setPosition((classListGroup.getWidth() - actor.getWidth()) / 2f, y - actor.getHeight());
                y -= actor.getHeight();
            }
            coverPane.layout();
            // Finds the last album that reports a selectIndex other than -1, defaulting to row 0.
            int select = 0;
            if (info != null && info.getInfo() != null && info.getInfo().size() != 0) {
                for (int i = 0; i < info.getInfo().size(); i++) {
                    if (-1 != info.getInfo().get(i).selectIndex()) {
                        select = i;
                    }
                }
            }
            // Row 0 is already visible at the top, so scrolling is needed only for later rows.
            if (0 != select) {
                if (select < classListGroup.getChildren().size) {
                    Vector2 v = new Vector2();
                    v.setZero();
                    Actor actor = classListGroup.getChildren().get(select);
                    actor.localToParentCoordinates(v);
                    // Scroll amounts count down from the top, so this puts the row's top edge at
                    // the top of the pane. For example, with content height 800, a row at y 500
                    // that is 100 tall gives a scroll of 200.
                    coverPane.setScrollY(classListGroup.getHeight() - v.y - actor.getHeight());
                }
            }
            // With a single album and a single category there is nothing to choose, so the panel
            // is hidden entirely.
            if (1 == info.getInfo().size() && 1 == info.getInfo().get(0).getCategoryList().size()) {
                coverGroup.setVisible(false);
            } else {
                if (!guideShown) {
                    guideShown = true;
                    // Expands the panel once so the user sees the album list, by simulating a
                    // click on the arrow.
                    ClickUtils.fireClicks(slideButton);
                }
            }
        }
    }

    /**
     * Lays out classes in two rows and then recomputes ownership and the buy button's visibility.
     * It does nothing off stage, and a null or empty list leaves the area empty with the buy
     * button shown.
     */
    public void showClassesGrid(List<ClassInfoBean> classList) {
        if (getStage() != null) {
            classItems.clear();
            listContent.clearChildren();
            listContent.setHeight(listPane.getHeight());
            if (classList != null && classList.size() != 0) {
                // even indices fill the top row, odd indices the bottom row
                int col = classList.size()/2 + classList.size()%2;
                // For 5 classes, col is 3 (indices 0, 2 and 4 on top) and lowerCount is 2 (indices
                // 1 and 3 below).
                int lowerCount = classList.size()/2;
                // Width is 259 px per column plus 100 px of left margin and 60 px of right margin,
                // e.g. 937 for 3 columns.
                listContent.setWidth(col * 259 + 100 + 60);
                // Top row items are aligned to the top of the content; bottom row items sit at y
                // 0.
                for (int index = 0; index < col; ++index) {
                    ClassInfoBean info = classList.get(index * 2);
                    VideoClassItem item = new VideoClassItem(classList, info, titleFont);
                    item.setPosition((item.getWidth() + 40) * index + 100, listContent.getHeight() - item.getHeight());
                    listContent.addActor(item);
                    classItems.add(item);
                    // The list position is the 1-based index in the full list, found through
                    // indexOf. For example, index 4 in the top row gets position 5.
                    item.setListPosition(classList.indexOf(info) + 1);
                }
                for (int i = 0; i < lowerCount; ++i) {
                    ClassInfoBean info = classList.get(i * 2 +1);
                    VideoClassItem item = new VideoClassItem(classList, info, titleFont);
                    item.setPosition((item.getWidth() + 40) * i + 100, 0);
                    listContent.addActor(item);
                    classItems.add(item);
                    item.setListPosition(classList.indexOf(info) + 1);
                }
            }
            // The pane recomputes its scroll limits for the new content width before completion is
            // applied.
            listPane.layout();
            refreshClasses();
            // Empty or null lists count as not owned, so the buy button stays visible.
            allOwned = false;
            if (classList != null && classList.size() > 0) {
                allOwned = true;
                for (ClassInfoBean o : classList) {
                    // A class counts as owned if it is paid (isPay 1), free, or has getType 1; a
                    // single class failing all three makes allOwned false.
                    allOwned &= 1 == o.getIsPay() || o.isFree() || 1 == o.getGetType();
                }
            }
            if (null != buyButton) {
                buyButton.setVisible(!allOwned);
            }
        }
    }

    /**
     * Single-row variant used for "LINK" albums. Each class is shown as a 234x280 cover image,
     * vertically centred; ownership and the buy button are handled the same way as in the grid.
     */
    public void showClassesRow(List<ClassInfoBean> classList) {
        if (getStage() != null) {
            classItems.clear();
            listContent.clearChildren();
            listContent.setHeight(listPane.getHeight());
            if (classList != null && classList.size() != 0) {
                // Each slot is 274 px wide, plus the same 100 px and 60 px margins as the grid.
                listContent.setWidth(classList.size() * 274 + 100 + 60);
                for (int i = 0; i < classList.size(); i++) {
                    ClassInfoBean info = classList.get(i);
                    NetImageView iv = new NetImageView(null, 234, 280);
                    ClassItemGroup cig = new ClassItemGroup(info, iv);
                    iv.setUrl(info.getClassCover());
                    cig.setPosition((cig.getWidth() + 40) * i + 100, (listContent.getHeight() - cig.getHeight()) / 2f);
                    listContent.addActor(cig);
                    classItems.add(cig);
                    // Position here is simply the 1-based loop index.
                    cig.setListPosition(i + 1);
                }
            }
            listPane.layout();
            refreshClasses();
            allOwned = false;
            if (classList != null && classList.size() > 0) {
                allOwned = true;
                for (ClassInfoBean o : classList) {
                    allOwned &= 1 == o.getIsPay() || o.isFree() || 1 == o.getGetType();
                }
            }
            if (null != buyButton) {
                buyButton.setVisible(!allOwned);
            }
        }
    }

    /**
     * Can be called any number of times: music is nulled after it is disposed, so later calls do
     * nothing.
     */
    private void stopMusic() {
        if (null != music) {
            music.stop();
            music.dispose();
            music = null;
        }
    }

    /**
     * Plays the album audio only while the "DetailInfo" overlay is on the stage root, so a
     * download that finishes after the overlay has closed stays silent.
     */
    private void playAudio() {
        stopMusic();
        if (getStage() != null && getStage().getRoot() != null && getStage().getRoot().findActor("DetailInfo") != null) {
            if (album != null && album.getAudioUrl() != null && album.getAudioUrl().length() != 0) {
                String md5 = Md5Utils.md5Hex(album.getAudioUrl());
                // The cache file is named after the MD5 of the URL under AudioCache; downloadAudio
                // uses the same path, so a finished download is found here.
                String path = Platform.get().getAppManager().getAbsPath() + "AudioCache" + File.separator + md5 + ".mp3";
                if (new File(path).exists()) {
                    music = Gdx.audio.newMusic(Gdx.files.absolute(path));
                    music.play();
                } else {
                    // When the file is missing, the download is started, and audioObserver calls
                    // this method again once it finishes.
                    downloadAudio(album);
                }
            }
        }
    }

    private Music music;
    /**
     * Details button handler: opens the overlay unless no album is loaded yet or a child named
     * "detail" exists, logs the open, slides the panel in from the right and starts the audio.
     */
    private ClickListener detailListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hidePanel();
            if (album != null && findActor("detail") == null) {
                trackViewOpen();
                trackModuleClick("AlbumInfo");
                Group detail = buildDetailPanel();
                // This name is what playAudio looks for to decide whether the overlay is still
                // open.
                detail.setName("DetailInfo");
                // The content starts past the right edge, then slides to 30 px beyond the right
                // side of this view, relative to the view's width.
                detail.findActor("content").setPosition(getWidth() + detail.findActor("content").getWidth(), 0);
                getStage().addActor(detail);
                detail.setPosition(getStage().getWidth() / 2f, getStage().getHeight() / 2f, Align.center);
                detail.findActor("content").addAction(Actions.moveTo(getWidth() - detail.findActor("content").getWidth() + 30, 0, 0.3f));
                playAudio();
            }
        }
    };

    /**
     * Watches the audio download. The tag is the MD5 of the audio URL, the same id used when the
     * download is started.
     */
    private DownloadObserver audioObserver = new DownloadObserver() {
        @Override
        public String getTag() {
            return album != null && album.getAudioUrl() != null ? Md5Utils.md5Hex(album.getAudioUrl()) : "";
        }

        @Override
        public void onProgress(long total, long current) {
        }

        @Override
        public void onState(int state) {
            // State 16 triggers another playAudio on the posted queue, which plays the file if the
            // overlay is still open.
            if (state == 16) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        playAudio();
                    }
                });
            }
        }
    };

    /**
     * Starts a download only for a non-empty URL whose cache file does not already exist; it
     * stores the file at the same path that playAudio reads.
     */
    private void downloadAudio(AlbumInfoBean info) {
        if (info != null && info.getAudioUrl() != null && info.getAudioUrl().length() != 0) {
            String md5 = Md5Utils.md5Hex(info.getAudioUrl());
            String path = Platform.get().getAppManager().getAbsPath() + "AudioCache" + File.separator + md5 + ".mp3";
            if (!new File(path).exists()) {
                DownloadManager.getInstance().download(new DownloadObservable(md5, null, info.getAudioUrl(), path)).addObserver(audioObserver);
            }
        }
    }

    /**
     * Logs the overlay opening and records its start time for trackViewExit.
     */
    private void trackViewOpen() {
        if (Platform.get() != null && Platform.get().getAppManager() != null && album != null) {
            HashMap<String, Object> WhyResult = new HashMap<>();
            WhyResult.put("ProductName", album.getName());
            // Unlike trackModuleClick, any type that is not listed, along with SOZHEX and SOEX,
            // ends up as "SongList" here.
            String currentPage = "SongList";
            if ("HI".equalsIgnoreCase(album.getClassType())) {
                currentPage = "HistoryList";
            } else if ("SE".equalsIgnoreCase(album.getClassType())) {
                currentPage = "ScienceList";
            } else if ("GE".equalsIgnoreCase(album.getClassType())) {
                currentPage = "GeographyList";
            } else if ("CH".equalsIgnoreCase(album.getClassType())) {
                currentPage = "SinologyList";
            } else if ("LI".equalsIgnoreCase(album.getClassType())) {
                currentPage = "HabitList";
            } else if ("QM".equalsIgnoreCase(album.getClassType())) {
                currentPage = "QMList";
            } else if ("ST".equalsIgnoreCase(album.getClassType())) {
                currentPage = "StoryList";
            } else if (!"SOZHEX".equalsIgnoreCase(album.getClassType()) && !"SOEX".equalsIgnoreCase(album.getClassType())
                    && "YC".equalsIgnoreCase(album.getClassType())) {
                currentPage = "YCList";
            }
            WhyResult.put("CurrentPage", currentPage);
            WhyResult.put("ProductID", album.getClassType());
            viewStartTime = System.currentTimeMillis();
            Platform.get().getAppManager().track("CollectionInfoView", WhyResult);
        }
    }

    /**
     * Logs the overlay closing with the time spent in milliseconds, clamped so it is never
     * negative.
     */
    private void trackViewExit() {
        if (Platform.get() != null && Platform.get().getAppManager() != null && album != null) {
            HashMap<String, Object> WhyResult = new HashMap<>();
            WhyResult.put("ViewTime", Math.max(System.currentTimeMillis() - viewStartTime, 0L));
            WhyResult.put("ProductName", album.getName());
            WhyResult.put("ProductID", album.getClassType());
            Platform.get().getAppManager().track("ExitCollectionInfoView", WhyResult);
        }
    }

    /**
     * Records the selection, prefetches its audio, stamps every class with album and category
     * data, then picks the layout: one row for "LINK" albums and a two-row grid otherwise.
     */
    private void applyClassResponse(ClassResponseBean info, AlbumInfoBean album1, AlbumItemInfoBean item) {
        album = album1;
        category = item;
        // The audio download starts as soon as an album is chosen, so it may already be cached
        // when the overlay opens.
        downloadAudio(album);
        if ("LINK".equals(album1.getResType())) {
            if (info.getInfo().getClassList() != null) {
                for (ClassInfoBean cls : info.getInfo().getClassList()) {
                    cls.setGetType(album1.getGetType());
                    cls.setEnter(album1.getEnter());
                    cls.setStayPosition(album1.getStayPosition());
                    cls.setParentId(album1.getId());
                    cls.setParentName(album1.getName());
                    // Every class receives the category's id and name, overwriting its own.
                    cls.setId(item.getId());
                    cls.setName(item.getName());
                    cls.setClassType(album1.getClassType());
                    cls.setOnlyClass(album1.isOnlyClass());
                    cls.setTag(element.getTag());
                    // Per-user id: the user's uid followed by the class type.
                    cls.setUid(UserInfo.get().getUid() + album1.getClassType());
                }
            }
            showClassesRow(info.getInfo().getClassList());
        } else {
            if (info.getInfo().getClassList() != null) {
                for (ClassInfoBean cls : info.getInfo().getClassList()) {
                    cls.setGetType(album1.getGetType());
                    cls.setEnter(album1.getEnter());
                    cls.setStayPosition(album1.getStayPosition());
                    cls.setParentId(album1.getId());
                    cls.setParentName(album1.getName());
                    cls.setId(item.getId());
                    cls.setName(item.getName());
                    cls.setClassType(album1.getClassType());
                    cls.setOnlyClass(album1.isOnlyClass());
                    cls.setTag(element.getTag());
                    cls.setUid(UserInfo.get().getUid() + album1.getClassType());
                }
            }
            showClassesGrid(info.getInfo().getClassList());
        }
    }

    /**
     * Fetches the classes for the chosen album and category. album and category change only when
     * the response is applied, so the panel keeps showing the old classes until then.
     */
    @Override
    public void onItemSelected(final AlbumInfoBean album, final AlbumItemInfoBean item) {
        // Cancels any earlier request before starting the new one.
        if (classCall != null) {
            classCall.cancel();
            classCall = null;
        }
        classCall = BookApi.getClassContentList(new NetAction.Callback() {
            @Override
            public void success(NetResult netResult) {
                onResponse((ClassResponseBean) netResult);
            }

            @Override
            public void failed(Throwable e) {
                fail(new NetResult());
            }

            @Override
            public void fail(NetResult res) {
                // On a failure the cached response is used, keyed by the MD5 of type, onlyClass,
                // category id and user uid joined with "@".
                BookApi.loadResponseCache(Md5Utils.md5Hex("getClassContentList@" + album.getClassType() + "@" + album.isOnlyClass() + "@" + item.getId() + "@" + UserInfo.get().getUid()),
                        new NetAction.Callback() {
                            @Override
                            public void success(NetResult netResult) {
                                onResponse((ClassResponseBean) netResult);
                            }

                            public void onResponse(ClassResponseBean info) {
                                applyClassResponse(info, album, item);
                            }

                        }, ClassResponseBean.class);
            }

            public void onResponse(ClassResponseBean info) {
                applyClassResponse(info, album, item);
            }

        }, album.getClassType(), album.isOnlyClass(), item.getId(), "");
    }

    /**
     * The main buy button, assigned at the end of the constructor.
     */
    private Actor buyButton;

    /**
     * Textures and row style passed in by the caller: panel backgrounds, the two arrow states, and
     * the style handed to each AlbumView.
     */
    public static class ItemStyle {
        public TextureAtlas.AtlasRegion background;
        public TextureAtlas.AtlasRegion selectedBackground;
        public TextureRegion collapsedArrow;
        public TextureRegion expandedArrow;
        /**
         * Despite its name, this holds the AlbumView.Style given to every album row.
         */
        public AlbumView.Style listener;

        public ItemStyle(TextureAtlas.AtlasRegion background,
                         TextureAtlas.AtlasRegion selectedBackground,
                         TextureRegion collapsedArrow,
                         TextureRegion expandedArrow,
                         AlbumView.Style listener) {
            this.background = background;
            this.selectedBackground = selectedBackground;
            this.collapsedArrow = collapsedArrow;
            this.expandedArrow = expandedArrow;
            this.listener = listener;
        }
    }
}
