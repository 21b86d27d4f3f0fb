/*
 * Shows the pinyin course as a horizontally scrolling book of lesson pages over a sky background
 * with a drifting plane, a grass overlay, page dots and a menu. buildUi builds everything in
 * drawing order and creates one PinyinLessonPage per entry of the static layout table, wrapped in
 * a CourseScrollView pager. Each frame, act snaps the pager to a page boundary once after a touch
 * ends, moves the dot indicator to the current page, spawns star sprites under the finger and
 * moves the plane. The touching flag, shared by the touch listener, act and the menu callback,
 * gates that snapping. Lesson data is read on ClassManager.executor and applied to every page on
 * the render thread through Gdx.app.postRunnable.
 */
package com.elrotro.mgarden.pinyin;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.chapter.LessonScreen;
import com.elrotro.mgarden.ui.widget.ScrollingBackground;
import com.elrotro.mgarden.ui.CourseScrollView;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.Observable;

import net.mwplay.nativefont.NativeFont;

/**
 * Lesson screen for the PINYIN class type; the constructor registers the pinyin resource class
 * with AssetLoader before any UI is built.
 */
public class PinyinPageScene extends LessonScreen {

    /**
     * Static layout table shared by all instances, one BookItem array per page, 18 pages in all:
     * each array gives the position of every course item with its pinyin syllable, followed last
     * by one exercises item. buildUi uses entry i-1 for page i, so the order here is the page
     * order.
     */
    private static Array<BookItem[]> pageLayouts = new Array<BookItem[]>(18);

    static {
        // Pages with three course items use x 288, 491 and 695 with the exercises item at 931;
        // pages with four use 200, 409, 614 and 818 with exercises at 1029; the single two-item
        // page uses 334 and 613 with exercises at 916.
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(288, 284), BookItem.ItemType.course, "a"), new BookItem(new Vector2(491, 284), BookItem.ItemType.course, "o"),
                new BookItem(new Vector2(695, 284), BookItem.ItemType.course, "e"), new BookItem(new Vector2(931, 279), BookItem.ItemType.exercises)

        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(288, 284), BookItem.ItemType.course, "i"), new BookItem(new Vector2(491, 284), BookItem.ItemType.course, "u"),
                new BookItem(new Vector2(695, 284), BookItem.ItemType.course, "v"), new BookItem(new Vector2(931, 279), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "b"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "p"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "m"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "f"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "d"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "t"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "n"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "l"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "g"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "k"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "h"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "j"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "q"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "x"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "zh"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "ch"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "sh"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "r"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "z"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "c"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(288, 284), BookItem.ItemType.course, "s"), new BookItem(new Vector2(491, 284), BookItem.ItemType.course, "y"),
                new BookItem(new Vector2(695, 284), BookItem.ItemType.course, "w"), new BookItem(new Vector2(931, 279), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(288, 284), BookItem.ItemType.course, "ai"), new BookItem(new Vector2(491, 284), BookItem.ItemType.course, "ei"),
                new BookItem(new Vector2(695, 284), BookItem.ItemType.course, "ui"), new BookItem(new Vector2(931, 279), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(288, 284), BookItem.ItemType.course, "ao"), new BookItem(new Vector2(491, 284), BookItem.ItemType.course, "ou"),
                new BookItem(new Vector2(695, 284), BookItem.ItemType.course, "iu"), new BookItem(new Vector2(931, 279), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(288, 284), BookItem.ItemType.course, "ie"), new BookItem(new Vector2(491, 284), BookItem.ItemType.course, "ue"),
                new BookItem(new Vector2(695, 284), BookItem.ItemType.course, "er"), new BookItem(new Vector2(931, 279), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(288, 284), BookItem.ItemType.course, "an"), new BookItem(new Vector2(491, 284), BookItem.ItemType.course, "en"),
                new BookItem(new Vector2(695, 284), BookItem.ItemType.course, "in"), new BookItem(new Vector2(931, 279), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(334, 283), BookItem.ItemType.course, "un"), new BookItem(new Vector2(613, 283), BookItem.ItemType.course, "vn"),
                new BookItem(new Vector2(916, 278), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "ang"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "eng"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "ing"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "ong"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });

        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "zhi"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "chi"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "shi"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "ri"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "zi"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "ci"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "si"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "yi"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "wu"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "ye"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "yu"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "yue"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
        pageLayouts.add(new BookItem[]{
                new BookItem(new Vector2(200, 278), BookItem.ItemType.course, "yuan"), new BookItem(new Vector2(409, 278), BookItem.ItemType.course, "yin"),
                new BookItem(new Vector2(614, 278), BookItem.ItemType.course, "yun"), new BookItem(new Vector2(818, 278), BookItem.ItemType.course, "ying"),
                new BookItem(new Vector2(1029, 284), BookItem.ItemType.exercises)
        });
    }

    /**
     * Pages in scroll order, filled by buildUi; page k starts at scroll x equal to k times the
     * screen width, which act relies on to map a scroll position to a page.
     */
    private Array<PinyinLessonPage> pages = new Array<PinyinLessonPage>(18);
    /**
     * Page last snapped to; it is the page whose entry animation plays, and the one the dot
     * indicator follows.
     */
    private PinyinLessonPage currentPage;
    /**
     * True while a touch or scroll on the pager is in progress, and also right after act has
     * snapped once, so snapping runs once per release; touchUp and the menu callback clear it to
     * request the next snap.
     */
    private boolean touching;
    private NativeFont nativeFont;
    /**
     * Star sprite pool, created lazily by spawnStar on first use.
     */
    private SpritePool starPool;

    // plane actor to move around
    private SkeletonGroup planeActor;
    private int planeDir = 1;       // plane move direction, 1 = moves left, -1 = moves right

    /**
     * One dot per page, placed by initIconButtons; act indexes it with the current page's index,
     * so it needs at least as many entries as pages.
     */
    private Array<Actor> dotActors = new Array<Actor>(18);
    private ImageActor pageIndicator;
    private BookView menuActor;

    public PinyinPageScene() {
        super(ClassManager.ClassType.PINYIN);

        // register the pinyin resources
        AssetLoader.getInstance().register(R.classes.pinyin.class);
    }

    /**
     * Takes a star sprite from the pool, starts it and adds it at stage coordinates (x, y) in
     * front of the other actors; any failure, including while creating the pool, is printed and
     * that star is skipped.
     */
    private void spawnStar(float x, float y) {
        try {
            if (starPool == null) {
                // create a particle pool
                starPool = new SpritePool(16, 40, "main/imgs/star.plist",
                        (Texture) AssetLoader.getInstance().get("main/imgs/star.png"));
            }

            BaseSprite effect = (BaseSprite) starPool.obtain();
            effect.start(true);
            effect.setPosition(x, y);
            addActor(effect);
            effect.toFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds 18 unselected dots in one row and centres the selected indicator over the first; act
     * moves the indicator afterwards.
     */
    private void initIconButtons() {
        // create page dots, total 18
        for (int i = 0; i < 18; i++) {
            ImageActor dotActor = new ImageActor("classes/pinyin/imgs/ic_page_break_unselected.png");
            // Dot centres start at x 312 and are a dot width plus 32 apart, all centred on y 228;
            // for a 16-wide dot the second centre lies at 312 + 48 = 360.
            dotActor.setPosition(312 - dotActor.getWidth() / 2 + (dotActor.getWidth() + 32) * i, 228 - dotActor.getHeight() / 2);
            addActor(dotActor);
            dotActors.add(dotActor);
        }

        // Added after the dots so it draws over them.
        pageIndicator = new ImageActor("classes/pinyin/imgs/ic_page_break_selected.png");
        Actor a = dotActors.get(0);
        pageIndicator.setPosition(a.getX() - (pageIndicator.getWidth() - a.getWidth()) / 2, a.getY() - (pageIndicator.getHeight() - a.getHeight()) / 2);
        addActor(pageIndicator);
    }

    /***
     * refresh the state of an option in the menu
     */
    public void forwardToMenu(String option, PinyinLessonPage.ButtonState isFinished) {
        // Does nothing until buildUi has created the menu.
        if (menuActor != null) {
            // The page's ButtonState is converted to ClassButtonState by constant name, so the two
            // enums must share names; valueOf throws IllegalArgumentException for a name the
            // target lacks.
            menuActor.showMessage(option, com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState.valueOf(isFinished.name()));
        }
    }

    /**
     * Lays the given pages side by side in one Table row, each cell expanding horizontally, and
     * wraps the row in a screen-sized pager. currentPage is taken from the pages field, not from
     * the arguments, so pages must be filled before the call; Array.first throws on an empty
     * array.
     */
    protected void setupPages(PinyinLessonPage... p) {
        Table pagesWrapper = new Table();
        pagesWrapper.defaults().expandX();
        for (PinyinLessonPage page : p)
            pagesWrapper.add(page);

        contentGroup = pagesWrapper;

        pager = new CourseScrollView(pagesWrapper) {
            @Override
            protected float getMouseWheelX() {
                return 0;
            }
        };
        pager.setFlingTime(1);
        pager.setupOverscroll(getLeftInset(), 30, 200);
        pager.setSize(getWidth(), getHeight());
        addActor(pager);

        // On iOS, when GameSettings reports isExamined, the pager's own listeners are removed; the
        // touchListener that buildUi adds afterwards is not affected.
        if (Gdx.app.getType() == Application.ApplicationType.iOS && GameSettings.getInstance().isExamined()) {
            pager.clearListeners();
        }

        currentPage = pages.first();
        currentPage.playEntryAnimation();
    }

    @Override
    public void act(float delta) {
        try {
            // Snapping runs only when the pager is neither dragged nor flinging and no touch is
            // held, and it sets touching so it runs once until touchUp or the menu callback clears
            // it.
            if (pager != null && !pager.isPanning() && !pager.isFlinging() && !touching) {
                touching = true;
                float scroll = pager.getScrollX();
                // remains is the distance past the last page boundary: with width 1280 and scroll
                // 2000, remains is 720.
                float remains = scroll % getWidth();

                // At rest the pager snaps back when remains is at most half the width and forward
                // when it is more; in the example 720 exceeds 640, so scroll becomes 2000 + 560 =
                // 2560, the start of page 2. At exactly half, the second branch matches first and
                // snaps back.
                if (Math.abs(pager.getVelocityX()) == 0) {
                    if (remains < getWidth() / 3) {
                        pager.setScrollX(scroll - remains);
                    } else if (remains >= getWidth() / 3 && remains <= getWidth() / 2) {
                        pager.setScrollX(scroll - remains);
                    } else if (remains >= getWidth() / 2 && remains <= getWidth() * 2 / 3) {
                        pager.setScrollX(scroll + (getWidth() - remains));
                    } else if (remains > getWidth() * 2 / 3) {
                        pager.setScrollX(scroll + (getWidth() - remains));
                    }
                } else if (pager.getVelocityX() > 0) {
                    pager.setScrollX(scroll - remains);
                } else {
                    pager.setScrollX(scroll + (getWidth() - remains));
                }

                // seek is the page index of the snapped scroll, 2560 / 1280 = 2 in the example,
                // and the modulo keeps it inside pages. On a page change the new page plays its
                // entry animation and every other page moves its title away.
                int seek = (int) (pager.getScrollX() / getWidth());
                PinyinLessonPage page = pages.get(seek % pages.size);
                if (page != currentPage) {
                    currentPage = page;
                    for (PinyinLessonPage other : pages) {
                        if (other == currentPage) {
                            other.playEntryAnimation();
                        } else {
                            other.moveTitleAway();
                        }
                    }
                }
                // Clearing the velocity makes a later snap take the at-rest branch unless new
                // velocity builds up.
                pager.setVelocityX(0);
            }
        } catch (Exception ignored) {
        } finally {
            // The finally block runs every frame, even when snapping threw, keeping the indicator
            // centred over the current page's dot and always calling super.act.
            if (pageIndicator != null && pager != null) {
                int indx = pages.indexOf(currentPage, true);
                activeDot = dotActors.get(indx);
                if (activeDot != null) {
                    pageIndicator.setPosition(activeDot.getX() - (pageIndicator.getWidth() - activeDot.getWidth()) / 2, activeDot.getY() - (pageIndicator.getHeight() - activeDot.getHeight()) / 2);
                }
            }

            super.act(delta);
        }

        try {
            // While any pointer is down, a star is spawned every frame at the touch position
            // converted to stage coordinates, so a held or dragged finger produces a stream of
            // stars.
            if (Gdx.input.isTouched()) {
                Vector2 vec = screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                spawnStar(vec.x, vec.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The plane moves one unit per frame, not scaled by delta; two of its widths past the left
        // edge it flips and heads right, and two widths past the right edge it flips back and
        // heads left.
        if (planeActor != null && planeActor.getX() <= -planeActor.getWidth() * 2) {
            planeActor.getSkeleton().getSkeleton().setFlipX(true);
            planeDir = -1;
        } else if (planeActor != null && planeActor.getX() >= getWidth() + planeActor.getWidth() * 2) {
            planeActor.getSkeleton().getSkeleton().setFlipX(false);
            planeDir = 1;
        }
        planeActor.setX(planeActor.getX() - planeDir);
    }

    @Override
    protected synchronized void loadLessonData() {
        // The database read runs on ClassManager.executor, off the render thread; nothing is
        // loaded while UserInfo.get() returns null.
        ClassManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (UserInfo.get() != null) {
                    lessonData = AppPaths.getInstance().getClassDao().getLessonData(UserInfo.get().getUid());

                    // Results are handed back through Gdx.app.postRunnable so checkNeedUpdate, the
                    // progress computation and each page's loadLessonData run on the render
                    // thread; the size check covers a call made before buildUi has filled pages.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            checkNeedUpdate();
                            int progress = computeProgress(lessonData, subject);

                            // load progress for several parts, fresh on each page
                            if (pages != null && pages.size != 0) {
                                for (PinyinLessonPage page : pages) {
                                    page.loadLessonData(subject, lessonData, progress);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void dispose() {
        // super.dispose runs first, then the page list is emptied and the shared NativeFont
        // released; any exception from the font's dispose is ignored. The back button also calls
        // this.
        super.dispose();

        pages.clear();
        try {
            if (nativeFont != null)
                nativeFont.dispose();
        } catch (Exception ignored) {
        }
    }

    /***
     * the grass overlay is hidden during hit testing so that touches reach the actors beneath it
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Group.hit skips invisible actors, so hiding the actor named grass during super.hit lets
        // touches reach the pages and dots drawn beneath it; it is made visible again before
        // returning.
        Actor ground = getRoot().findActor("grass");
        if (ground != null) {
            ground.setVisible(false);
        }

        Actor actor = super.hit(x, y, touchable);
        if (ground != null) {
            ground.setVisible(true);
        }

        return actor;
    }

    @Override
    public void buildUi() {
        // Actors are added in drawing order, so each later one draws over the earlier: background,
        // pager with pages, dots, grass, menu, back button, then the overlay.
        super.buildUi();

        highlightLatestUnlock();

        // One NativeFont, white at size 16, is shared by all pages and released in dispose.
        nativeFont = new NativeFont();
        nativeFont.setColor(Color.WHITE);
        nativeFont.setSize(16);

        // Page i, counted from 1, gets background rgb565_bg1_i.png, the id l00py00i below 10 or
        // l00py0i from 10 on (page 3 gives l00py003, page 12 gives l00py012), and layout entry
        // i-1.
        for (int i = 1; i <= pageLayouts.size; i++) {
            PinyinLessonPage pinyinLessonPage = new PinyinLessonPage(nativeFont, "classes/pinyin/imgs/rgb565_bg1_" + i + ".png",
                    (i < 10 ? "l00py00" : "l00py0") + i,
                    pageLayouts.get(i - 1));
            pages.add(pinyinLessonPage);
        }
        // setupPages reads currentPage from pages, so the list is filled first.
        setupPages((PinyinLessonPage[]) pages.toArray(PinyinLessonPage.class));
        pager.setFadeScrollBars(true);
        // Fling time 0 overrides the value 1 set inside setupPages.
        pager.setFlingTime(0);
        pager.setSmoothScrolling(true);
        // Feeds the touching flag that decides when act snaps.
        pager.addListener(touchListener);

        // page indicator dots
        initIconButtons();

        // Added after the pager so the grass draws over the pages; hit finds it by this name.
        ImageActor ground = new ImageActor("classes/pinyin/imgs/bg_grass.png");
        ground.setPosition((getWidth() - ground.getWidth()) / 2, 0);
        ground.setName("grass");
        addActor(ground);

        menuActor = new BookView();
        menuActor.setName("menu");
        menuActor.setPosition(187, 6);
        addActor(menuActor);

        // back button disposes this screen
        addBackButton((TextureAtlas) AssetLoader.getInstance().get("classes/pinyin/imgs/pinyin.atlas"),
                new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                    }
                }
        );

        menuActor.setCallback(new com.elrotro.mgarden.book.view.ModuleHost.TextCallback() {
            @Override
            public void onText(String subject) {
                // options named like l00py003 jump to the matching page
                if (subject.startsWith("l00py")) {
                    // The digits after l00py, minus one, give the zero-based page: l00py012 gives
                    // 11, so the pager scrolls to 11 screen widths, and a remainder that is not an
                    // integer makes parseInt throw NumberFormatException. Clearing touching lets
                    // the next act snap and make that page current.
                    int i = Integer.parseInt(subject.replaceAll("l00py", "")) - 1;
                    pager.setScrollX(i * PinyinPageScene.this.getWidth());
                    touching = false;
                }
            }
        });

        initOverlay();
    }

    /***
     * prepare background by creating several actors, in drawing order:
     * <ul>
     * <li>a solid color background</li>
     * <li>cloud background</li>
     * <li>a plane actor</li>
     * </ul>
     */
    void highlightLatestUnlock() {
        // A 3x3 pixmap filled with one colour becomes a nine-patch with one-pixel borders, so
        // stretching it to the screen gives a flat fill; the pixmap is disposed once the texture
        // has been made from it.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
        pixmap.setColor(new Color(0xa2e3f4ff));
        pixmap.fill();
        ImageActor bg = new ImageActor(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
        pixmap.dispose();
        bg.setSize(getWidth(), getHeight());
        addActor(bg);
        // The cloud layer is added after the fill so it draws over it.
        ScrollingBackground sky = new ScrollingBackground(new Texture("classes/pinyin/imgs/bg_cloud.png"));
        addActor(sky);

        // The plane starts at (400, 600), scaled 1.5 and looping its idle animation; act then
        // moves it horizontally each frame.
        planeActor = new SkeletonGroup("main/anims/others/plan.json");
        planeActor.setPosition(400, 600);
        addActor(planeActor);
        planeActor.setScale(1.5f);
        planeActor.playAnimation("idle", true);
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Only a SqljetDatabaseOpenHelper notification whose argument is the string update_class,
        // in any letter case, reloads lesson data; other notifications from that helper are
        // dropped, and other observables go to super.update. The reload follows loadLessonData but
        // skips checkNeedUpdate.
        if (observable != null && observable instanceof SqljetDatabaseOpenHelper) {
            if (obj != null && obj instanceof String && ((String) obj).equalsIgnoreCase("update_class")) {
                ClassManager.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (UserInfo.get() != null) {
                            lessonData = AppPaths.getInstance().getClassDao().getLessonData(UserInfo.get().getUid());
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    int progress = computeProgress(lessonData, subject);

                                    // load progress for several parts, fresh on each page
                                    if (pages != null && pages.size != 0) {
                                        for (PinyinLessonPage page : pages) {
                                            page.loadLessonData(subject, lessonData, progress);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else {
            super.update(observable, obj);
        }
    }

    /**
     * touchDown returns true so the listener also receives the matching touchUp, which clears
     * touching and lets act snap once; a scroll event sets touching as well, leaving it set until
     * the next touchUp or menu jump.
     */
    ClickListener touchListener = new ClickListener() {
        @Override
        public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
            touching = true;
            return true;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            touching = true;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            touching = false;
        }
    };

    /**
     * Dot the indicator was last centred on, reassigned by act every frame.
     */
    Actor activeDot;
}
