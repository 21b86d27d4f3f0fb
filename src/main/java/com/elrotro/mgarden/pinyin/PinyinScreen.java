/*
 * Runs the pinyin lesson map. It holds eighteen lesson pages in a horizontal pager, built from the
 * static itemRows table, plus a bottom tab bar that jumps between lesson ranges, a guide hand that
 * points at the next button to open, and a settings dialog that stores a two-way choice through
 * the app manager. onEnter builds everything, and the pager's page source creates
 * PinyinLessonGroup pages and collects them in pages. refreshClassProgress loads progress on
 * ClassCache.executor, folds it into classProgress2 and the lock states, and then, inside a
 * NetAction.postRunnable task, pushes it into every page, picks the hand target with
 * findUnlockedActor and moves the hand with moveHandTo. The voice, wordVoice and sound fields are
 * shared by the hint, dialog and guide callbacks, and each Music created here stays in musicList
 * until it completes.
 */
package com.elrotro.mgarden.pinyin;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.CourseItem;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.book.view.OptionBar;
import com.elrotro.mgarden.book.view.SharedModel;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

public class PinyinScreen extends ClassPage implements ModuleHost.TextCallback, PagedScroller.PageListener {
    /**
     * Five slot positions in page coordinates. They are the same coordinates, in the same order,
     * that every itemRows entry uses for its items, and each entry holds at most five items.
     */
    static Vector2[] anchors = new Vector2[]{
            new Vector2(118, 425),
            new Vector2(288, 676),
            new Vector2(548, 425),
            new Vector2(797, 675),
            new Vector2(1029, 418),
    };
    /**
     * One array per lesson page, in page order: row k feeds the page with index k, whose id is k +
     * 1. getPageCount returns this array's size, so adding a row adds a page. The initial capacity
     * of 18 matches the 18 rows added below.
     */
    private static Array<ItemInfo[]> itemRows = new Array<>(18);

    static {
        // Each row puts course items, with the syllable they teach, on the first slots and ends
        // with one exercises item. Whatever the last constructor argument is, the item's index is
        // reassigned by the numbering loop at the end of this block.
        itemRows.add(new ItemInfo[]{
                //第一课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "a", 1),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "o", 2),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "e", 3),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.exercises, 4),
        });
        itemRows.add(new ItemInfo[]{
                //第2课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "i", 5),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "u", 6),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "v", 7),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.exercises, 8),
        });
        itemRows.add(new ItemInfo[]{
                //第3课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "b", 9),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "p", 10),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "m", 11),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "f", 12),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 13),
        });
        itemRows.add(new ItemInfo[]{
                //第4课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "d", 14),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "t", 15),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "n", 16),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "l", 17),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 18),
        });
        itemRows.add(new ItemInfo[]{
                //第5课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "g", 19),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "k", 20),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "h", 21),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "j", 22),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 23),
        });
        itemRows.add(new ItemInfo[]{
                //第6课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "q", 24),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "x", 25),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "zh", 26),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "ch", 27),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 28),
        });
        itemRows.add(new ItemInfo[]{
                //第7课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "sh", 29),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "r", 30),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "z", 31),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "c", 32),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 33),
        });
        itemRows.add(new ItemInfo[]{
                //第8课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "s", 34),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "y", 35),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "w", 36),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.exercises, 37),
        });
        itemRows.add(new ItemInfo[]{
                //第9课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "ai", 38),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "ei", 39),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "ui", 40),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.exercises, 41),
        });
        itemRows.add(new ItemInfo[]{
                //第10课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "ao", 42),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "ou", 43),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "iu", 44),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.exercises, 45),
        });
        itemRows.add(new ItemInfo[]{
                //第11课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "ie", 46),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "ue", 47),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "er", 48),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.exercises, 49),
        });
        itemRows.add(new ItemInfo[]{
                //第12课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "an", 50),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "en", 51),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "in", 52),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.exercises, 53),
        });

        // Lesson 13 has only three items, so this page uses only the first three slots and its
        // exercise sits at the third position.
        itemRows.add(new ItemInfo[]{
                //第13课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "un", 54),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "vn", 55),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.exercises, 56),
        });

        itemRows.add(new ItemInfo[]{
                //第14课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "ang", 57),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "eng", 58),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "ing", 59),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "ong", 60),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 61),
        });
        // The numbering loop gives this row the indexes 62 to 66, because lessons 1 to 14 hold 61
        // items together.
        itemRows.add(new ItemInfo[]{
                //第15课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "zhi", 62),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "chi", 63),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "shi", 64),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "ri", 65),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 67),
        });
        itemRows.add(new ItemInfo[]{
                //第16课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "zi", 68),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "ci", 69),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "si", 70),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "yi", 71),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 72),
        });
        itemRows.add(new ItemInfo[]{
                //第17课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "wu", 73),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "yu", 74),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "ye", 75),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "yue", 76),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 77),
        });
        itemRows.add(new ItemInfo[]{
                //第18课
                new ItemInfo(new Vector2(118, 425), ItemInfo.ItemKind.course, "yuan", 78),
                new ItemInfo(new Vector2(288, 676), ItemInfo.ItemKind.course, "yin", 79),
                new ItemInfo(new Vector2(548, 425), ItemInfo.ItemKind.course, "yun", 80),
                new ItemInfo(new Vector2(797, 675), ItemInfo.ItemKind.course, "ying", 81),
                new ItemInfo(new Vector2(1029, 418), ItemInfo.ItemKind.exercises, 82),
        });

        //按顺序给每一项编号，从1开始
        int i = 1;
        // Gives all 81 items consecutive indexes across the rows: lesson 1 gets 1 to 4, lesson 3
        // starts at 9 with "b", lesson 13's exercise gets 56 and lesson 18's exercise gets 81.
        // findUnlockedActor passes these indexes to buildClassId to look each button up by name.
        // Inserting or reordering an item therefore shifts the id of every later button.
        for (ItemInfo[] itemList : itemRows) {
            for (ItemInfo item : itemList) {
                item.index = i++;
            }
        }
    }

    /**
     * Lesson pages in creation order, filled only by the page source in closeIntroVideo. It can
     * hold fewer than 18 entries until the pager has built every page, and callers assume that
     * position i here is the pager's page i.
     */
    private Array<PinyinLessonGroup> pages = new Array<>(18);
    /**
     * Per-page actors that onPageChanged looks up by page index to centre highlight on.
     */
    private Array<Actor> pageActors = new Array<>(18);
    private OptionBar tabBar;
    private NativeFont font;
    private TextureImage highlight;
    /**
     * Cached guide target. It is recomputed after progress loads and on every SharedModel
     * notification, and buildTopNavBar returns it.
     */
    private Actor nextTarget;
    /**
     * The spoken prompt currently in use, either the settings hint or the guide line. It is
     * replaced each time a prompt starts, paused or resumed by the dialog, back press and
     * onVisible, and disposed in dispose.
     */
    private Music voice;
    /**
     * The word sample played by the dialog's choices. A new tap stops the previous sample, so only
     * one plays at a time.
     */
    private Music wordVoice;

    private int nextId = 1;

    /**
     * Registers with AssetLoader the hand spines, the common image and sound classes, the pinyin
     * atlas and the guide and dialog clips. onEnter, showOSettingHint, showSettingsDialog and
     * moveHandTo later fetch these by path.
     */
    public PinyinScreen() {
        super(ClassCache.ClassType.PINYIN);

        AssetLoader.getInstance().load("classes/common/anims/fufei_a.json");
        AssetLoader.getInstance().load("classes/common/anims/fufei_b.json");
        AssetLoader.getInstance().loadClass(R.classes.common.imgs.class);
        AssetLoader.getInstance().loadClass(R.classes.common.sound.class);

        AssetLoader.getInstance().load("music/voice/lvo_guide_hand.mp3");
        AssetLoader.getInstance().load("classes/pinyin/imgs/py.atlas");
        AssetLoader.getInstance().load("music/py/svo_switch_begin.mp3");
        AssetLoader.getInstance().load("music/py/svo_switch_prompt.mp3");
        AssetLoader.getInstance().load("music/py/svo_o.mp3");
        AssetLoader.getInstance().load("music/py/svo_wo.mp3");


    }

    /**
     * Loads the whole generated R.classes.pinyin asset class. It is static, so it can be called
     * before any screen instance exists.
     */
    public static void preloadResources() {
        AssetLoader.getInstance().loadClass(R.classes.pinyin.class);
    }

    /**
     * After the base class shows the hand, moves the actor named smallHand under the target. x is
     * the target's position in its grandparent's space plus half its scaled width, and y is that
     * position minus its scaled height. Example: a target at (100, 400), 80 wide and 90 high at
     * scale 1, inside an unscaled page placed at (1280, 0), gives vec (1380, 400) and puts the
     * hand at (1420, 310). Without a smallHand actor the hand stays where the base class put it.
     */
    @Override
    protected void showHandAt(String handSpine, Actor target) {
        super.showHandAt(handSpine, target);
        final Vector2 vec = target.getParent().localToParentCoordinates(new Vector2(target.getX(), target.getY()));
        SkeletonGroup handup = (SkeletonGroup) getRoot().findActor("smallHand");
        if (handup != null) {
            handup.setPosition(vec.x + target.getWidth() * target.getScaleX() / 2, vec.y - target.getHeight() * target.getScaleY());
            handup.playAnimation("idle", true);
        }
    }

    /**
     * Creates the PagedScroller that holds the lesson pages and registers this screen for page
     * changes. It then installs the pager as the inherited scrollPane, with the pager's content as
     * contentGroup. It must run after onEnter creates font, because createPage reads font when it
     * builds each page.
     */
    private void closeIntroVideo() {
        PagedScroller pscroller = new PagedScroller();
        addActor(pscroller);
        pscroller.addPageListener(this);
        pscroller.setPageSource(new PagedScroller.PageSource() {
            @Override
            public Actor createPage(final int index, Group parent) {
                PinyinScreen that = PinyinScreen.this;
                NativeFont font = that.font;
                // Page ids are 1-based. Index 0 is lesson 1: it uses the background
                // rgb565_bg1_1.png and row 0 of itemRows.
                int id = index + 1;
                String back = "classes/pinyin/imgs/rgb565_bg1_" + id + ".png";
                Actor actorNp;
                // The two branches pad the id to three digits, so id 7 gives l00np007 and id 12
                // gives l00np012. Ids stay below 100 because there are 18 rows. onEnter finds the
                // first page by the name l00np001.
                if (id < 10) {
                    actorNp = new PinyinLessonGroup(PinyinScreen.this, font, back, "l00np00" + id, id, itemRows.get(index));
                } else {
                    actorNp = new PinyinLessonGroup(PinyinScreen.this, font, back, "l00np0" + id, id, itemRows.get(index));
                }
                // The method returns pages.get(index) rather than the new group. That is the same
                // actor only while each page is created once, in ascending index order starting at
                // 0.
                pages.add((PinyinLessonGroup) actorNp);
                return pages.get(index);

            }

            @Override
            public int getPageCount() {
                return itemRows.size;
            }

            @Override
            public int getInitialPage() {
                return 0;
            }

            @Override
            public int getPageIndexFor(int page) {
                return 0;
            }
        });
        // scrollPane and contentGroup are base-class fields. moveHandTo and onText act only when
        // scrollPane is a PagedScroller, which this assignment makes it.
        scrollPane = pscroller;
        contentGroup = pscroller.getContent();
    }

    /**
     * The order of steps matters. font must exist before closeIntroVideo builds pages, and the
     * pager must exist before showHandAt looks up page l00np001.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        soundManager.registerSound("click", "music/voice/sfx_button_in.mp3");
        font = new NativeFont();
        font.setColor(Color.WHITE);
        font.setSize(16);
        closeIntroVideo();
        String[] nor = new String[]{
                "classes/pinyin/imgs/dym_unsel.png",
                "classes/pinyin/imgs/sm_unsel.png",
                "classes/pinyin/imgs/fym_unsel.png",
                "classes/pinyin/imgs/bym_unsel.png",
                "classes/pinyin/imgs/ztrd_unsel.png",
        };
        String[] sel = new String[]{
                "classes/pinyin/imgs/dym_sel.png",
                "classes/pinyin/imgs/sm_sel.png",
                "classes/pinyin/imgs/fym_sel.png",
                "classes/pinyin/imgs/bym_sel.png",
                "classes/pinyin/imgs/ztrd_sel.png",
        };
        // The tab bar takes five unselected/selected image pairs over a shared background. Its
        // callback is this screen's onText, which turns the tab text into a page jump.
        tabBar = new OptionBar(nor, sel, "classes/pinyin/imgs/pinyin_tab_bg.png");
        tabBar.setName("menu");
        // Centres the bar horizontally: x = (screen width - bar width) / 2. y is the bottom inset
        // minus the bar's own height minus 40.
        tabBar.setPosition(getWidth() / 2 - tabBar.getWidth() / 2, getBottomInset() - tabBar.getHeight() - 40);
        // Starts on tab 0 to match initial page 0. onPageChanged then passes each new page index
        // to setProgress.
        tabBar.setProgress(0);
        tabBar.setCallback(this);
        addActor(tabBar);

        TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/pinyin/imgs/pinyin.atlas");
        // The back button disposes this screen.
        addBackButton(atlas, new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });

        setupTopBar();
        // Points the hand at the first lesson page. That lookup only succeeds because
        // closeIntroVideo already built the pager above.
        showHandAt("classes/common/anims/tu.json", (Group) getRoot().findActor("l00np001"));
        // Removing the observer before adding it keeps one registration of updateObserver across
        // repeated onEnter calls. dispose removes it again.
        SharedModel.INSTANCE.deleteObserver(updateObserver);
        SharedModel.INSTANCE.addObserver(updateObserver);

        // The dictionary item is anchored at the right edge: x = available width - its width - 14,
        // and y = top inset + 16.
        final CourseItem py_dictionaries = new CourseItem(new TextureImage("classes/pinyin/imgs/icon_py_dictionaries.png"), ClassCache.ClassType.PM);
        py_dictionaries.setName("l00pm003");
        py_dictionaries.setPosition(getAvailableWidth() - py_dictionaries.getWidth() - 14, getTopInset() + 16);
        addActor(py_dictionaries);
        py_dictionaries.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("Learning", "Dictionary");
            }
        });

        // The video item sits 10 units left of the dictionary item, on the same line.
        final CourseItem py_video = new CourseItem(new TextureImage("classes/pinyin/imgs/icon_py_video.png"), ClassCache.ClassType.PM);
        py_video.setName("l00pm001");
        py_video.setPosition(py_dictionaries.getX() - py_video.getWidth() - 10, getTopInset() + 16);
        addActor(py_video);
        py_video.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("ExpendProduct", "PinYinSong");
            }
        });

        // Both items load only after the PM class list has loaded; the index 3 is passed to both
        // as it stands.
        ClassCache.getInstance().loadClasses(ClassCache.ClassType.PM, new Runnable() {
            @Override
            public void run() {
                py_dictionaries.load(ClassCache.ClassType.PM, null, 3);
                py_video.load(ClassCache.ClassType.PM, null, 3);
            }
        });

        // The intro button sits 10 units left of the video item. The row is laid out right to
        // left: dictionary, video, intro.
        Texture intro = (Texture) AssetLoader.getInstance().get("classes/pinyin/imgs/icon_detail.png");
        addIntroButton(new Vector2(py_video.getX() - intro.getWidth() - 10, getTopInset() + 16), intro);

        final TintOnTouchImage oSetting = new TintOnTouchImage("classes/pinyin/imgs/button_o_setting.png");
        oSetting.setPosition(getLeftInset() + 55, getTopInset() + 40);
        oSetting.setAlign(Align.center);
        addActor(oSetting);

        // The hint shows until this user taps it once. The key is "oSetting" plus the user id, so
        // each account on the device has its own flag. The same flag decides whether moveHandTo
        // animates the guide hand. This line needs UserInfo.get() to be non-null.
        if (!PreferenceStore.getUserPreferences().getBoolean("oSetting" + UserInfo.get().getUid(), false)) {
            showOSettingHint(oSetting);
        }

        // Tapping the setting button plays the click sound and opens the settings dialog.
        oSetting.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                showSettingsDialog();
            }
        });
    }

    /**
     * Puts a looping hand animation on the setting button and speaks a prompt after 0.5 s. The
     * hand is centred on the button's centre, computed from the button's x and y plus half its
     * size. Tapping the hand saves the seen flag and then acts as a tap on the button.
     */
    protected void showOSettingHint(final TintOnTouchImage oSetting) {
        final SpineGroup shou = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("main/anims/v3_6_52_1/shou.json"));
        oSetting.localToStageCoordinates(new Vector2(oSetting.getWidth() / 2, oSetting.getHeight() / 2));
        shou.setPosition(oSetting.getX() + oSetting.getWidth() / 2, oSetting.getY() + oSetting.getHeight() / 2, Align.center);
        shou.playAnim("idle", true);
        addActor(shou);
        // Clearing first ensures that only the delayed prompt below is queued on the hand.
        shou.clearActions();
        shou.addAction(Actions.sequence(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Stops the shared sound effect so it does not overlap the prompt.
                if (sound != null) {
                    sound.stop();
                    sound = null;
                }
                // A new Music is made on each call and added to musicList after play starts. Its
                // completion listener removes it from musicList and disposes it.
                voice = Gdx.audio.newMusic(AssetLoader.getInstance().getFileHandle("music/py/svo_switch_prompt.mp3"));
                voice.setLooping(false);
                voice.setVolume(1f);
                voice.setOnCompletionListener(new Music.OnCompletionListener() {
                    @Override
                    public void onCompletion(Music music) {
                        musicList.removeValue(music, true);
                        music.dispose();
                    }
                });
                voice.play();
                musicList.add(voice);
            }
        }))));

        // Clearing first leaves this click handler as the only listener on the hand.
        shou.clearListeners();
        shou.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Pauses the prompt. Closing the settings dialog later calls voice.play() to
                // resume it.
                if (voice != null) {
                    voice.pause();
                }
                // flush writes the flag at once. The hint is then skipped on the next onEnter, and
                // moveHandTo starts animating the guide hand.
                PreferenceStore.getUserPreferences()
                        .putBoolean("oSetting" + UserInfo.get().getUid(), true)
                        .flush();
                // Forwards the tap to every ClickListener on the setting button, with oSetting as
                // the listener actor. The tap then behaves like a direct tap on the button: click
                // sound plus dialog.
                Array<EventListener> listeners = oSetting.getListeners();
                for (EventListener listener : listeners) {
                    if (listener instanceof ClickListener) {
                        event.setListenerActor(oSetting);
                        ((ClickListener) listener).clicked(event, x, y);
                    }
                }
                // The hand is removed only after the tap has been forwarded.
                shou.remove();
            }
        });
    }

    /**
     * The current settings overlay. It is replaced on each open and removed from the stage when
     * the close animation ends.
     */
    private Group dialogGroup;
    /**
     * Refreshed by moveHandTo from the actor named smallHand.
     */
    private SkeletonGroup smallHand;

    /**
     * Builds a full-screen overlay: a dimmed background, a board that slides in from the top edge,
     * two word images each with a tick box, and a close button. Opening calls onIntroReady to stop
     * the page entrance and pause music. Both ways of closing call onIntroHide to undo that.
     */
    private void showSettingsDialog() {
        dialogGroup = new Group();
        dialogGroup.setSize(getWidth(), getHeight());
        // A 3x3 pixmap filled black at 60% alpha becomes a NinePatch with 1-pixel borders, so
        // stretching it to the whole screen keeps a uniform tint. The pixmap is disposed once the
        // texture exists. The dimmer is disposed when the dialog closes.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pixmap.setColor(0, 0, 0, 0.6f);
        pixmap.fill();
        NinePatch patch = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
        final TextureImage dimmer = new TextureImage(new NinePatchDrawable(patch));
        pixmap.dispose();
        dimmer.setSize(dialogGroup.getWidth(), dialogGroup.getHeight());
        dialogGroup.addActor(dimmer);

        final Group boardGroup = new Group();
        TextureImage boardImage = new TextureImage("classes/pinyin/imgs/o_setting_board_bg.png");
        boardGroup.addActor(boardImage);
        boardGroup.setSize(boardImage.getWidth(), boardImage.getHeight());
        dialogGroup.addActor(boardGroup);
        boardGroup.setPosition(dialogGroup.getWidth() / 2, dialogGroup.getHeight() / 2, Align.center);

        Group oWordGroup = new Group();
        final TintOnTouchImage choiceLeftO = new TintOnTouchImage("classes/pinyin/imgs/word_first.png");
        final TintOnTouchImage choiceRightO = new TintOnTouchImage("classes/pinyin/imgs/word_sec.png");
        float oChildPadding = 120;
        // Group width = left width + right width + 10 + 120, and height = the taller image.
        // Example: two words 200 wide give 530. The left word is at x 40 and the right word at
        // 330. Each tick box sits 40 units left of its word, at 0 and 290.
        oWordGroup.setSize(choiceLeftO.getWidth() + choiceRightO.getWidth() + 10 + oChildPadding, Math.max(choiceLeftO.getHeight(), choiceRightO.getHeight()));
        oWordGroup.addActor(choiceLeftO);
        choiceLeftO.setPosition(40, (oWordGroup.getHeight() - choiceLeftO.getHeight()) / 2);
        choiceRightO.setPosition(choiceLeftO.getWidth() + 10 + oChildPadding, (oWordGroup.getHeight() - choiceRightO.getHeight()) / 2);
        oWordGroup.addActor(choiceRightO);
        // Centres the word row horizontally on the board, 125 units up.
        oWordGroup.setPosition((boardGroup.getWidth() - oWordGroup.getWidth()) / 2, 125);
        boardGroup.addActor(oWordGroup);

        final TintOnTouchImage choiceLeftSecO = new TintOnTouchImage("classes/pinyin/imgs/choice_box.png");
        // The boxes, and the tick images below, are centred vertically on the middle of their word
        // images.
        choiceLeftSecO.setPosition(0, choiceLeftO.getY() + choiceLeftO.getHeight() / 2 - choiceLeftSecO.getHeight() / 2);
        oWordGroup.addActor(choiceLeftSecO);

        final TintOnTouchImage choiceRightSecO = new TintOnTouchImage("classes/pinyin/imgs/choice_box.png");
        choiceRightSecO.setPosition(choiceRightO.getX() - 40, choiceRightO.getY() + choiceRightO.getHeight() / 2 - choiceRightSecO.getHeight() / 2);
        oWordGroup.addActor(choiceRightSecO);

        // The tick images share their box's x, so selection is shown only by which tick is
        // visible.
        final TextureImage choiceLeftSecImgO = new TextureImage("classes/pinyin/imgs/button_choose.png");
        choiceLeftSecImgO.setPosition(choiceLeftSecO.getX(), choiceLeftO.getY() + choiceLeftO.getHeight() / 2 - choiceLeftSecImgO.getHeight() / 2);
        oWordGroup.addActor(choiceLeftSecImgO);

        final TextureImage choiceRightSecImgO = new TextureImage("classes/pinyin/imgs/button_choose.png");
        choiceRightSecImgO.setPosition(choiceRightSecO.getX(), choiceRightO.getY() + choiceRightO.getHeight() / 2 - choiceRightSecImgO.getHeight() / 2);
        oWordGroup.addActor(choiceRightSecImgO);

        final TintOnTouchImage closeBtn = new TintOnTouchImage("classes/pinyin/imgs/button_close.png");
        // Placed near the board's top-right corner while the board is still at its centred
        // position. The close button therefore lines up with the board once the board slides back
        // in. It stays hidden until that slide ends.
        closeBtn.setPosition(boardGroup.getRight() - closeBtn.getWidth() / 2 - 35, boardGroup.getTop() + closeBtn.getHeight() / 2 - 70);
        dialogGroup.addActor(closeBtn);
        closeBtn.setVisible(false);

        // The stored choice: 1 ticks the left word, 2 ticks the right word, and any other value
        // ticks neither.
        int oSettings = Platform.get().getAppManager().getSwitchOSetting();
        choiceLeftSecImgO.setVisible(oSettings == 1);
        choiceRightSecImgO.setVisible(oSettings == 2);

        ClickListener listener;
        // One listener serves both boxes and both words, and getListenerActor tells which was
        // tapped. The left box or left word plays svo_o and ticks left; any other actor plays
        // svo_wo and ticks right.
        choiceLeftSecO.addListener(listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                if (actor != null) {
                    if (sound != null) {
                        sound.stop();
                        sound = null;
                    }
                    // Stops the previous word sample so only the new one plays.
                    if (wordVoice != null) {
                        wordVoice.stop();
                    }
                    if (actor == choiceLeftSecO || actor == choiceLeftO) {
                        wordVoice = Gdx.audio.newMusic(AssetLoader.getInstance().getFileHandle("music/py/svo_o.mp3"));
                    } else {
                        wordVoice = Gdx.audio.newMusic(AssetLoader.getInstance().getFileHandle("music/py/svo_wo.mp3"));
                    }
                    wordVoice.setLooping(false);
                    wordVoice.setVolume(1f);
                    wordVoice.setOnCompletionListener(new Music.OnCompletionListener() {
                        @Override
                        public void onCompletion(Music music) {
                            musicList.removeValue(music, true);
                            music.dispose();
                        }
                    });
                    wordVoice.play();
                    musicList.add(wordVoice);
                    // After a tap exactly one tick is visible: the one on the tapped side.
                    choiceRightSecImgO.setVisible(actor == choiceRightSecO || actor == choiceRightO);
                    choiceLeftSecImgO.setVisible(actor == choiceLeftSecO || actor == choiceLeftO);
                    // Saves 2 when the right tick shows and 1 otherwise, but only while a user is
                    // present.
                    if (UserInfo.get() != null) {
                        Platform.get().getAppManager().setSwitchOSetting(choiceRightSecImgO.isVisible() ? 2 : 1);
                    }
                }
            }
        });
        choiceRightSecO.addListener(listener);
        choiceLeftO.addListener(listener);
        choiceRightO.addListener(listener);
        // The close button and the dimmer run the same dismissal, so tapping outside the board
        // also closes the dialog.
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onIntroHide();
                // Resumes the prompt that was paused when the hint was tapped.
                if (voice != null) {
                    voice.play();
                }

                if (sound != null) {
                    sound.stop();
                    sound = null;
                }

                // The word sample is stopped, removed from musicList and disposed here, because it
                // may not have reached its completion listener.
                if (wordVoice != null) {
                    wordVoice.stop();
                    musicList.removeValue(wordVoice, true);
                    wordVoice.dispose();
                }

                closeBtn.setVisible(false);
                dimmer.addAction(Actions.fadeOut(0.3f));
                // The board slides up until its bottom reaches the overlay's top edge over 0.5 s,
                // while the dimmer fades over 0.3 s. Only after that are the dimmer disposed and
                // the overlay removed.
                boardGroup.addAction(Actions.sequence(
                        Actions.moveToAligned(dialogGroup.getWidth() * 0.5f, dialogGroup.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dimmer.dispose();
                                dialogGroup.remove();
                            }
                        })
                ));
            }
        });

        dimmer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onIntroHide();
                if (voice != null) {
                    voice.play();
                }

                if (sound != null) {
                    sound.stop();
                    sound = null;
                }

                if (wordVoice != null) {
                    wordVoice.stop();
                    musicList.removeValue(wordVoice, true);
                    wordVoice.dispose();
                }

                closeBtn.setVisible(false);
                dimmer.addAction(Actions.fadeOut(0.3f));
                boardGroup.addAction(Actions.sequence(
                        Actions.moveToAligned(dialogGroup.getWidth() * 0.5f, dialogGroup.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dimmer.dispose();
                                dialogGroup.remove();
                            }
                        })
                ));
            }
        });
        // Starts with the dimmer fully transparent and the board parked with its bottom edge on
        // the overlay's top edge, out of view.
        dimmer.getColor().a = 0;
        boardGroup.setPosition(dialogGroup.getWidth() * 0.5f, dialogGroup.getHeight(), Align.bottom);
        dimmer.addAction(Actions.fadeIn(0.3f));
        onIntroReady();
        // Pauses any earlier effect, then fills sound with the dialog's opening clip from
        // AssetLoader. The clip plays only when the board has arrived.
        if(sound != null){
            sound.pause();
        }
        sound = (Sound)AssetLoader.getInstance().get("music/py/svo_switch_begin.mp3");
        // Slides the board to the centre over 0.5 s, easing out. Only then does the close button
        // appear and the opening clip play. The dimmer can be tapped to close at any time.
        boardGroup.addAction(Actions.sequence(
                Actions.moveToAligned(dialogGroup.getWidth() * 0.5f, dialogGroup.getHeight() * 0.5f, Align.center, 0.5f, Interpolation.circleOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeBtn.setVisible(true);
                        if (sound != null) {
                            sound.play();
                        }
                    }
                })
        ));
        addActor(dialogGroup);
    }

    /**
     * The intro video the base class plays for this screen.
     */
    @Override
    protected FileHandle getIntroVideoFile() {
        return AssetLoader.getInstance().getFileHandle("videos/introduction_py.mp4");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Maps a lowercased class id to its progress value. refreshClassProgress fills it on the
     * executor thread and showDownloadPrompt hands it out, and a ConcurrentHashMap lets both
     * threads use it. Entries are never removed.
     */
    private ConcurrentHashMap<String, Integer> classProgress2 = new ConcurrentHashMap<>();

    /**
     * Returns the live map field itself, not a copy.
     */
    public ConcurrentHashMap<String, Integer> showDownloadPrompt() {
        return classProgress2;
    }

    //刷新课程进度
    @Override
    protected synchronized void refreshClassProgress() {
        // synchronized guards only the queuing; the work runs later on ClassCache.executor. Only
        // the lesson and lessonUnity lesson types do anything. For those, a second task on the
        // same executor fetches the user's progress, updates classProgress2, downloadItems and the
        // base class through onProgressLoaded, and then posts the actor updates.
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (classType.lessonType == ClassCache.LessonType.lesson
                            || classType.lessonType == ClassCache.LessonType.lessonUnity
                            ) {
                        ClassCache.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // With no user or no platform, nothing is fetched and neither the
                                // pages nor the hand change.
                                if (UserInfo.get() != null && Platform.get() != null) {
                                    classProgress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                                    if (classProgress != null) {
                                        List<Map> classMap = (List<Map>) (List) classProgress.get("cls");
                                        if (classMap != null) {
                                            String key = null;
                                            // Each class row whose u_cls_is_comp is "1" is stored
                                            // as Integer.MAX_VALUE under its lowercased u_cls_id;
                                            // incomplete classes are not added. Chapter rows below
                                            // lowercase their class id too, so keys match
                                            // regardless of case.
                                            for (Map classItem : classMap) {
                                                key = ((String) classItem.get("u_cls_id")).toLowerCase();
                                                String value = (String) classItem.get("u_cls_is_comp");
                                                if ("1".equalsIgnoreCase(value)) {
                                                    classProgress2.put(key, Integer.MAX_VALUE);
                                                }
                                            }
                                        }

                                        List<Map> audios = (List<Map>) (List) classProgress.get("chs");
                                        if (audios != null) {
                                            for (Map audio : audios) {
                                                // Only complete chapters whose id starts with "ch",
                                                // in any case, are used. The digits after the first
                                                // two characters are parsed, so "CH12" gives 12, and
                                                // an id such as "chX" is skipped. The stored value
                                                // becomes the larger of the old value and the
                                                // chapter number, and only for classes already in
                                                // the map.
                                                String isComplete = (String) audio.get("u_ch_is_comp");

                                                if ("1".equalsIgnoreCase(isComplete)) {
                                                    String uClsId = ((String) audio.get("u_cls_id")).toLowerCase();
                                                    String sItemId = (String) audio.get("u_ch_id");
                                                    if (sItemId.toLowerCase().startsWith("ch")) {
                                                        try {
                                                            int id = Integer.parseInt(sItemId.substring(2));
                                                            if (classProgress2.containsKey(uClsId)) {
                                                                classProgress2.put(uClsId, Math.max(classProgress2.get(uClsId), id));
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Lock states are built from the raw progress before the
                                    // posted task reads downloadItems.
                                    downloadItems = LockUtils.buildLockStates(Gdx.app, classProgress, classType);

                                    onProgressLoaded(classProgress);

                                    // All actor changes happen in the Runnable handed to
                                    // NetAction.postRunnable, after the data above is complete.
                                    NetAction.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Every page built so far receives one computed
                                            // progress value, together with the same progress map
                                            // and lock states.
                                            int current = computeProgressValue(classProgress, classType);
                                            if (pages != null) {
                                                if (pages.size != 0) {
                                                    for (PinyinLessonGroup page : pages) {
                                                        page.setData(classType, classProgress, current, downloadItems);
                                                    }
                                                }
                                            }
                                            // The hand target is searched across all 18 lessons
                                            // after every page has received setData.
                                            nextTarget = findUnlockedActor(18);
                                            moveHandTo(nextTarget);
                                            if (tabBar != null) {
                                                // Tab modules "1" to "29" are enabled when a class
                                                // info exists under currentActorName(i), with
                                                // "pinyin" replaced by "np", and is free. A missing
                                                // entry disables the module.
                                                for (int i = 1; i < 30; i++) {
                                                    String key3 = currentActorName(i).replaceAll("pinyin", "np");
                                                    ClassResult.ClassInfo classInfo = (ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(classType).get(key3);
                                                    tabBar.setModuleEnabled("" + i, classInfo != null && classInfo.isIs_free());
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Catches only failures in the outer task; the inner task's own failures are
                    // not caught here.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On any SharedModel notification, re-picks and moves the hand target inside a posted
     * Runnable, without reloading progress.
     */
    protected Observer updateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    nextTarget = findUnlockedActor(18);
                    moveHandTo(nextTarget);
                }
            });
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        synchronized (SqljetDatabaseOpenHelper.class) {
            if (o != null && o instanceof SqljetDatabaseOpenHelper) {
                if ("update_class".equals(arg)) {
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        if (started) {
                            started = false;
                        }
                    } else {
                        refreshClassProgress();
                    }
                }

                if (o instanceof SqljetDatabaseOpenHelper) {
                    if ("login".equals(arg)) {
                        ClassCache.getInstance().loadClasses(classType, refreshTask);
                    }
                }
                return;
            }
        }
        super.update(o, arg);
    }

    /**
     * Tears the screen down after the base class. It unloads the R.music.py assets and forgets the
     * page list. Font disposal errors are ignored so the remaining steps still run. It then
     * disposes the prompt, releases unused textures and removes updateObserver so SharedModel
     * stops calling this screen.
     */
    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().unloadClass(R.music.py.class);
        pages.clear();
        try {
            if (font != null)
                font.dispose();
        } catch (Exception e) {

        }

        if (voice != null) {
            voice.dispose();
        }

        releaseUnusedTextures();
        SharedModel.INSTANCE.deleteObserver(updateObserver);
    }

    /**
     * The star pool is created on first use from the star sheet, with 16 and 40 passed as they
     * stand. Each star is added on top of the stage. Any failure is printed and swallowed, so a
     * star problem never stops touch handling.
     */
    private void spawnStar(float x, float y) {
        try {
            if (starPool == null) {
                starPool = new SpritePool(16, 40, "main/imgs/star.plist", (Texture) AssetLoader.getInstance().get("main/imgs/star.png"));
            }
            BaseSprite sprite = (BaseSprite) starPool.obtain();
            sprite.setAnimating(true);
            sprite.setPosition(x, y);
            addActor(sprite);
            sprite.toFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reused for every touch; it is reassigned to whatever screenToStageCoordinates returns.
     */
    private Vector2 touchPoint = new Vector2();

    /**
     * Forwards to the tab bar. Before onEnter creates the bar, the call is ignored.
     */
    public void selectTab(String name, ClassEntryButton.ClassButtonState state) {
        if (tabBar != null) {
            tabBar.showMessage(name, state);
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return super.hit(x, y, touchable);
    }

    private SpritePool starPool;
    /**
     * Set by the first moveHandTo that finds a PagedScroller, so the automatic scroll to the
     * target's page happens at most once per screen instance.
     */
    private boolean guideShown;
    private SkeletonGroup hand;
    /**
     * Shared effect slot. The hint, the dialog and the dialog's close paths stop, pause or replace
     * it.
     */
    private Sound sound;

    /**
     * Computes the target's centre x and bottom y in its grandparent's space. On the first call
     * with a pager it scrolls to page (int)(dx / screen width): dx 3900 with width 1280 gives page
     * 3. guideShown is set even when a halo is showing, so in that case no scroll ever happens.
     * The hand is animated only after the settings hint has been tapped. The target needs a
     * parent, the smallHand actor must exist and UserInfo.get() must be non-null.
     */
    @Override
    protected void moveHandTo(final Actor target) {
        final Vector2 vec = target.getParent().localToParentCoordinates(new Vector2(target.getX(), target.getY()));
        float dx = vec.x + (target).getWidth() * (target.getScaleX()) / 2;
        float dy = vec.y;
        smallHand = (SkeletonGroup) getRoot().findActor("smallHand");
        if (!guideShown) {
            if (scrollPane != null) {
                if (scrollPane instanceof PagedScroller) {
                    guideShown = true;
                    if (!isHaloShowing()) {
                        ((PagedScroller) scrollPane).goToPage((int) (dx / getWidth()));
                    }
                }
            }
        }

        if (PreferenceStore.getUserPreferences().getBoolean("oSetting" + UserInfo.get().getUid(), false)) {
            smallHand.clearActions();
            // Clearing first drops any pending move or prompt. The hand then glides to the target
            // in 0.5 s, and after another 0.5 s the guide line plays as a new Music that is
            // tracked in musicList until it completes.
            smallHand.addAction(Actions.sequence(
                    Actions.moveTo(dx, dy, 0.5f, Interpolation.circleOut),
                    Actions.delay(0.5f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            voice = Gdx.audio.newMusic(AssetLoader.getInstance().getFileHandle("music/voice/lvo_guide_hand.mp3"));
                            voice.setLooping(false);
                            voice.setVolume(1f);
                            voice.setOnCompletionListener(new Music.OnCompletionListener() {
                                @Override
                                public void onCompletion(Music music) {
                                    musicList.removeValue(music, true);
                                    music.dispose();
                                }
                            });
                            voice.play();
                            musicList.add(voice);
                        }
                    }))));

            // Replaces the hand's listeners on each call. A tap on the hand is forwarded to every
            // ActorGestureListener on the target, with the target as the listener actor, so
            // tapping the hand acts like tapping the button.
            smallHand.clearListeners();
            smallHand.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);
                    Array<EventListener> listeners = target.getListeners();
                    for (final EventListener listener : listeners) {
                        if (listener instanceof ActorGestureListener) {
                            event.setListenerActor(target);
                            ((ActorGestureListener) listener).tap(event, x, y, count, button);
                        }
                    }
                }
            });

        }
    }

    /**
     * Stops the current prompt after the base back handling.
     */
    @Override
    public void handleBackPress() {
        super.handleBackPress();
        if (voice != null) {
            voice.stop();
        }
    }

    /**
     * Pauses the current prompt after the base class handles visibility.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (voice != null) {
            voice.pause();
        }
    }

    /**
     * Picks the button the guide hand should point at. It searches lesson pages from the highest
     * down and returns the first match found.
     */
    public Actor findUnlockedActor(int pinyinUnit) {
        Actor pinyin = null;
        Actor expense = null;
        if (pinyinUnit >= 0) {
            // Starts at pinyinUnit + 1 and counts down to 1, and the check i <= 18 skips numbers
            // past the table. A call with 18 therefore tries 19, which is skipped, then 18 down to
            // 1. Pages that have not been built are not found and are passed over.
            int i = pinyinUnit + 1;
            for (; i > 0; i--) {
                String pinyinCls = currentActorName(i).replace("pinyin", "np");
                Actor actor = getRoot().findActor(pinyinCls);
                if (actor != null && actor instanceof PinyinLessonGroup && i <= 18) {
                    ItemInfo[] mItemInfo = itemRows.get(i - 1);
                    // Scans a lesson's items last to first. The first button whose state name
                    // contains "UNLOCK" but not "BUY_UNDOWNLOAD_UNLOCK" is returned at once.
                    // Buttons in the BUY_UNDOWNLOAD_UNLOCK state are kept as a fallback, choosing
                    // the one whose name, after its first five characters, parses to the smaller
                    // number, so 9 beats 12.
                    for (int j = mItemInfo.length - 1; j >= 0; j--) {
                        pinyin = ((PinyinLessonGroup) actor).findActor(((PinyinLessonGroup) actor).buildClassId(ClassCache.ClassType.PINYIN, mItemInfo[j].index));
                        // Exercise and course buttons go through the same two checks.
                        if (pinyin instanceof PinyinLessonGroup.ExerciseButton) {
                            if (((PinyinLessonGroup.ExerciseButton) pinyin).getState().name().contains("BUY_UNDOWNLOAD_UNLOCK")) {
                                if (expense == null) {
                                    expense = pinyin;
                                } else {
                                    if (Integer.parseInt(pinyin.getName().substring(5)) < Integer.parseInt(expense.getName().substring(5))) {
                                        expense = pinyin;
                                    }
                                }
                            } else {
                                if (((PinyinLessonGroup.ExerciseButton) pinyin).getState().name().contains("UNLOCK")) {
                                    return pinyin;
                                }
                            }
                        }

                        if (pinyin instanceof PinyinLessonGroup.CourseButton) {
                            if (((PinyinLessonGroup.CourseButton) pinyin).getState().name().contains("BUY_UNDOWNLOAD_UNLOCK")) {
                                if (expense == null) {
                                    expense = pinyin;
                                } else {
                                    if (Integer.parseInt(pinyin.getName().substring(5)) < Integer.parseInt(expense.getName().substring(5))) {
                                        expense = pinyin;
                                    }
                                }
                            } else {
                                if (((PinyinLessonGroup.CourseButton) pinyin).getState().name().contains("UNLOCK")) {
                                    return pinyin;
                                }
                            }
                        }
                    }
                    // The fallback is returned only after a whole lesson has been scanned without
                    // a plain unlocked match.
                    if (expense != null) {
                        return expense;
                    }
                }
            }
        }
        // When no lesson matches, returns the result of the last lookup, which can be null or a
        // button in neither state.
        return pinyin;
    }

    /**
     * Computes the target lazily and caches it; a null result is returned as it is.
     */
    public Actor buildTopNavBar() {
        if (nextTarget == null) {
            nextTarget = findUnlockedActor(18);
        }
        return nextTarget;
    }

    /**
     * Reads the pointer position from Gdx.input rather than screenX/screenY, converts it to stage
     * coordinates and spawns a star there. Failures are swallowed, so the base handler always
     * receives the event and its result is returned.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        try {
            touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
            touchPoint = screenToStageCoordinates(touchPoint);
            spawnStar(touchPoint.x, touchPoint.y);
        } catch (Exception e) {

        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    /**
     * Spawns stars the same way on drags, leaving a trail along the finger.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        try {
            touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
            touchPoint = screenToStageCoordinates(touchPoint);
            spawnStar(touchPoint.x, touchPoint.y);
        } catch (Exception e) {

        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    /**
     * Last page index reported by the pager. onIntroHide and onIntroReady use it to pick the page
     * whose entrance to play or stop.
     */
    private int currentIndex;

    /**
     * Called by the pager after each page change. It moves the highlight, keeps only the current
     * page's entrance running, syncs the tab bar and wakes the reminder hand if it sits on this
     * page.
     */
    @Override
    public void onPageChanged(int index) {
        currentIndex = index;

        if (highlight != null) {
            if (scrollPane != null) {
                Actor actor = pageActors.get(index);
                if (actor != null) {
                    // Centres the highlight on the page actor: ddx = actor x - (highlight width -
                    // actor width) / 2. An actor at x 100 that is 60 wide, with a highlight 100
                    // wide, gives 80.
                    float ddx = actor.getX() - (highlight.getWidth()-actor.getWidth())/2;
                    float ddy = actor.getY() - (highlight.getHeight()-actor.getHeight())/2;
                    highlight.setPosition(ddx,ddy);
                }
            }
        }

        // Stops the entrance on every other page and plays it on this one. The page at index must
        // already be in pages.
        for (int i = 0; i < pages.size; ++i) {
            if (i != index) {
                pages.get(i).stopEntrance();
            }
        }
        pages.get(index).playEntrance();

        if (tabBar != null) {
            tabBar.setProgress(index);
        }

        // The reminder hand plays idle2 once and then loops idle, but only if its x lies inside
        // this page's span, from index × width to (index + 1) × width. With width 1280 and index
        // 2, that span is 2560 to 3840.
        final Actor hand = getRoot().findActor("remind");
        if (hand != null) {
            if (hand.getX() <= getWidth() * (index + 1) && hand.getX() >= getWidth() * index) {
                ((SkeletonGroup) hand).playAnimationThen("idle2", false, new Runnable() {
                    @Override
                    public void run() {
                        ((SkeletonGroup) hand).playAnimation("idle", true);
                    }
                });
            }
        }
    }

    @Override
    public void onText(String text) {
        // Tracking fires before the text is parsed. Tab 2 jumps to page 2 (lesson 3, starting with
        // "b"), tab 3 to page 8 (lesson 9, "ai"), tab 4 to page 11 (lesson 12, "an") and tab 5 to
        // page 14 (lesson 15, "zhi"). Any other number, including 1, goes to page 0, and
        // non-numeric text is ignored.
        trackModuleClick("LevelEntrance", "ClassSelect");
        try {
            if (scrollPane != null) {
                if (scrollPane instanceof PagedScroller) {
                    int mText = Integer.parseInt(text);
                    if (mText == 2) {
                        ((PagedScroller) scrollPane).goToPage(2);
                    } else if (mText == 3) {
                        ((PagedScroller) scrollPane).goToPage(8);
                    } else if (mText == 4) {
                        ((PagedScroller) scrollPane).goToPage(11);
                    } else if (mText == 5) {
                        ((PagedScroller) scrollPane).goToPage(14);
                    } else {
                        ((PagedScroller) scrollPane).goToPage(0);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // ignore
        }
    }

    @Override
    public void onIntroHide() {
        // The bounds check covers pages the pager has not built yet. After it, the current page's
        // entrance replays and resumeMusic undoes the pause made by onIntroReady.
        if (currentIndex < pages.size) {
            pages.get(currentIndex).playEntrance();
        }
        resumeMusic();
    }

    @Override
    public void onIntroReady() {
        // Stops the current page's entrance and pauses music while an overlay such as the settings
        // dialog is open. onIntroHide reverses both.
        if (currentIndex < pages.size) {
            pages.get(currentIndex).stopEntrance();
        }
        pauseMusic();
    }
}
