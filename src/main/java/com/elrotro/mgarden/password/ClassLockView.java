/*
 * Builds a scene2d settings screen where a parent locks or unlocks the lessons of five subjects,
 * one tab per subject, shown as paged cover tiles. Attaching to a stage builds the widgets and
 * clicks the first tab; detaching saves and uploads the current subject's lock bits and releases
 * textures and downloads. A tab click runs loadSubject, which resets the slots and starts
 * loadClassStates; its callback fills classInfos, classStates and lockBytes and calls loadCovers.
 * loadCovers downloads or reads cover files, and loadCoverImage decodes them and hands them to
 * applyCover. A tile click flips one lesson's state, bit and icon, and saves it at once.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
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
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * 课程锁设置界面
 */
public class ClassLockView extends Group {
    /**
     * Root folder for this screen's cache files; loadCovers stores each cover under
     * lockDir/cover/<class key>/<md5 of the cover URL>.
     */
    protected static String lockDir = Platform.get().getAppManager().getAbsPath() + "parentLock" + File.separator;
    /**
     * Tab labels, in the same order as subjectTypes: tab i loads subjectTypes[i], so both arrays
     * must keep the same length and order.
     */
    private static String[] categoryNames = new String[]{"拼音", "英语", "认字", "数学", "思维"};
    private static LinkedBlockingDeque taskQueue = new LinkedBlockingDeque();
    /**
     * Decodes cover files off the render loop. The deque is unbounded, so a ThreadPoolExecutor
     * never starts more than its 3 core threads, whatever the maximum of 4 says.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 4, 1000L, TimeUnit.MILLISECONDS, taskQueue);
    /**
     * Subject for each tab index; the lock switch always reloads element 0.
     */
    private static ClassCache.ClassType[] subjectTypes = new ClassCache.ClassType[]
            {ClassCache.ClassType.PINYIN, ClassCache.ClassType.NE,
                    ClassCache.ClassType.LZ, ClassCache.ClassType.MA,
                    ClassCache.ClassType.LO};
    /**
     * One position per cover slot in listPanel coordinates. Their count sets coverSlots.size,
     * which is the page size used for slot names and lock-bit positions.
     */
    private static Vector2[] slotPositions
            = new Vector2[]{new Vector2(95, 102), new Vector2(309, 102), new Vector2(524, 102), new Vector2(738, 102)};
    /**
     * Grey tint applied to a cover whose lock icon is visible.
     */
    private static final Color lockTint = new Color(0x9c9c9cff);

    private NativeFont smallFont, titleFont;
    private Vector2 titlePosition;

    private TextureImage background;


    /**
     * The four slot groups on the current page; each is named after the lesson it currently shows.
     */
    private Array<Group> coverSlots = new Array<Group>(4);
    /**
     * Lock state per lesson, indexed by lesson number minus one, as read from the last three
     * digits of a slot name.
     */
    private Array<LockUtils.LockState> classStates;

    private Group pageIndicator;
    private Button prevButton;
    private Button nextButton;

    /**
     * Cover image per class key. Keys match slot names, so applyCover finds an image by slot name;
     * entries persist across pages and are cleared when the subject changes or the view leaves the
     * stage.
     */
    private HashMap<String, TextureImage> coverImages = new HashMap<String, TextureImage>();
    /**
     * Pending cover downloads, kept so they can be cancelled on subject change or detach.
     */
    private Array<Call> downloads = new Array<Call>();
    /**
     * Lock bits of the current subject, one per lesson; the click handler writes 0 for a parent
     * lock and 1 for unlocked.
     */
    private byte[] lockBytes;
    /**
     * Subject whose data is shown; loadClassStates drops any result for another subject.
     */
    private ClassCache.ClassType subject;
    private final Array<Group> tabs = new Array<Group>();
    private Group listPanel;
    /**
     * Number of pages of four lessons, at least 1; pageIndex is the zero-based page on screen.
     */
    private int pageCount = 1;
    private int pageIndex = 0;

    private Map<String, List<Map<String, String>>> classProgress;//课程进度
    private Map<String, ClassResult.ClassInfo> classInfos;//课程信息

    /**
     * Only stores the fonts and title anchor; widgets are built in setStage because their layout
     * needs the stage size.
     */
    public ClassLockView(NativeFont smallFont, NativeFont titleFont, Vector2 titlePosition) {
        this.smallFont = smallFont;
        this.titleFont = titleFont;
        this.titlePosition = titlePosition;
    }

    @Override
    protected void setStage(Stage stage) {
        // Runs both on attach (stage non-null: build the UI) and on detach (stage null: persist
        // and release).
        super.setStage(stage);

        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());

            // A 3x3 solid pixmap wrapped in a nine-patch with 1-pixel borders stretches to any
            // size as a flat fill. The Texture has already taken the pixels, so the pixmap can be
            // disposed.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(new Color(0xf0f0f0ff));
            pixmap.fill();
            NinePatch np = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
            NinePatchDrawable sp = new NinePatchDrawable(np);
            this.background = new TextureImage(sp);
            pixmap.dispose();
            background.setSize(getWidth(), getHeight());
            addActor(background);

            final TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance()
                    .load("parents2/imgs/settings.atlas");

            Group listDecorator = new Group();
            listDecorator.setSize(1000, 489);
            // Centres the panel first, then overrides Y so the panel's top edge sits at the
            // title's y.
            listDecorator.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            listDecorator.setY(titlePosition.y - listDecorator.getHeight());
            addActor(listDecorator);

            Group tabPanel = new Group();
            tabPanel.setSize(listDecorator.getWidth(), 56);
            tabPanel.setPosition(0, listDecorator.getHeight() - tabPanel.getHeight());

            np = new NinePatch(atlas.findRegion("tab_class_bg"), 50, 50, 20, 20);
            sp = new NinePatchDrawable(np);
            TextureImage tabBack = new TextureImage(sp);
            tabBack.setSize(950, 55);
            tabBack.setPosition(25, -5);
            tabPanel.addActor(tabBack);

            Button.ButtonStyle bs = new Button.ButtonStyle();
            bs.up = new TextureRegionDrawable(atlas.findRegion("tab_class_bg"));
            bs.checked = new TextureRegionDrawable(atlas.findRegion("tab_class_sel"));

            // Each tab is a group holding a state-only button, a label and a left separator line.
            // The group, not the button, receives clicks.
            for (int i = 0; i < categoryNames.length; i++) {
                Group candidate = new Group();

                Button tabButton = new Button(bs);
                tabButton.setName("button");
                // The button ignores touches so that the group's tabClickListener gets the event
                // and decides the checked state itself.
                tabButton.setTouchable(Touchable.disabled);
                tabButton.setSize(174, 56);
                candidate.setSize(tabButton.getWidth(), tabButton.getHeight());
                candidate.addActor(tabButton);
                // Tabs are 174 wide, placed edge to edge from x=25, so tab 4 starts at 4*174+25 =
                // 721.
                candidate.setPosition(i * candidate.getWidth() + 25, -6);

                NativeLabel tabLabel = new NativeLabel(categoryNames[i], smallFont, Color.WHITE);
                tabLabel.setColor(new Color(0x949494ff));
                tabLabel.setPosition((tabButton.getWidth() - tabLabel.getWidth()) / 2, 18);
                tabLabel.setName("label");
                tabLabel.setTouchable(Touchable.disabled);
                candidate.addActor(tabLabel);

                TextureImage split = new TextureImage(atlas, "line_class_tab");
                split.setPosition(0, candidate.getHeight() / 2 - split.getHeight() / 2 + 6);
                split.setTouchable(Touchable.disabled);
                split.setName("line");
                candidate.addActor(split);

                candidate.addListener(tabClickListener);
                tabPanel.addActor(candidate);
                tabs.add(candidate);
                // The first tab has nothing to its left, so its separator starts hidden.
                if (i == 0) {
                    split.setVisible(false);
                }
            }
            listDecorator.addActor(tabPanel);

            final Group listBack = new Group();
            listBack.setSize(listDecorator.getWidth(), 439);
            np = new NinePatch(atlas.findRegion("bg_list_one"), 40, 40, 40, 40);
            sp = new NinePatchDrawable(np);
            TextureImage imgListBack = new TextureImage(sp);
            imgListBack.setSize(listBack.getWidth(), listBack.getHeight());
            listBack.addActor(imgListBack);
            listDecorator.addActor(listBack);

            // For both arrow buttons the up image is the dimmed one and the checked image the
            // active one; updatePageButtons uses checked to mean usable.
            Button.ButtonStyle nextStyle = new Button.ButtonStyle();
            nextStyle.up = new TextureRegionDrawable(atlas.findRegion("ic_class_lock_next_dis"));
            nextStyle.checked = new TextureRegionDrawable(atlas.findRegion("ic_class_lock_next"));
            Button next = new Button(nextStyle);
            Button.ButtonStyle prevStyle = new Button.ButtonStyle();
            prevStyle.up = new TextureRegionDrawable(atlas.findRegion("ic_class_lock_last_dis"));
            prevStyle.checked = new TextureRegionDrawable(atlas.findRegion("ic_class_lock_last"));
            Button prev = new Button(prevStyle);
            next.setPosition(901, 24);
            prev.setPosition(55, 24);
            listBack.addActor(next);
            listBack.addActor(prev);
            prevButton = prev;
            nextButton = next;

            listPanel = listBack;

            NativeLabel lockTitle = new NativeLabel("开启课程锁，可锁定课程。被锁定的课程不可学习，需再次点击解锁",
                    smallFont, new Color(0x949494ff));
            lockTitle.setPosition(53, listBack.getHeight() - 32 - lockTitle.getHeight());
            listBack.addActor(lockTitle);

            CheckBox.CheckBoxStyle s = new CheckBox.CheckBoxStyle();
            s.font = smallFont;
            s.checkboxOn = new TextureRegionDrawable(atlas.findRegion("btn_on"));
            s.checkboxOff = new TextureRegionDrawable(atlas.findRegion("btn_off"));
            final CheckBox lockSwitch = new CheckBox("", s);
            lockSwitch.setPosition(855, listBack.getHeight() - 21 - lockSwitch.getHeight());
            listBack.addActor(lockSwitch);
            // The switch starts from the stored sp_parent_lock flag, which bindCoverClick also
            // reads before allowing any toggle.
            final Preferences prefs = PreferenceStore.getSettingsPreferences();
            if (prefs.getBoolean("sp_parent_lock", false)) {
                lockSwitch.setChecked(true);
            }
            // Saves the flag immediately on every change and notifies settings observers.
            lockSwitch.addCaptureListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    prefs.putBoolean("sp_parent_lock", lockSwitch.isChecked());
                    prefs.flush();
                    // Turning the switch on reloads subjectTypes[0] only; the result is applied
                    // only while that subject is the current one, because loadClassStates checks
                    // type == subject.
                    if (lockSwitch.isChecked()) {
                        loadClassStates(subjectTypes[0]);
                    }
                    SettingsObservable.INSTANCE.notifyObservers();

                    if (Platform.get() != null && Platform.get().getAppManager() != null) {
                        // 统计：课程锁开关
                        HashMap<String, Object> map = new HashMap<>(4);
                        map.put("SettingType", "ClassLock");
                        map.put("OnOff", lockSwitch.isChecked());
                        map.put("Success", true);
                        Platform.get().getAppManager().track("StudySettingView", map);
                    }
                }
            });

            // Holds one dot per page; setPageCount rebuilds its children and updatePageButtons
            // checks the dot for pageIndex.
            Group pageIndicator = new Group();
            pageIndicator.setY(39);
            this.pageIndicator = pageIndicator;
            listBack.addActor(pageIndicator);

            NativeLabel title = new NativeLabel("课程锁", titleFont, new Color(0x585858ff));
            title.setPosition(titlePosition.x + 130, titlePosition.y + (90 - title.getHeight()) / 2);
            addActor(title);
            // Simulated click on the first tab; its button is still unchecked, so tabClickListener
            // calls loadSubject for the first subject and the screen fills itself.
            ClickUtils.fireClicks(tabs.get(0));
        } else {
            // Detach: the current subject's lock bits are saved locally and uploaded before the
            // rest is torn down.
            if (lockBytes != null && subject != null) {
                LockUtils.saveLockInfo(Gdx.app, subject, UserInfo.get().getUid(), lockBytes);
                LockUtils.uploadLockInfo(lockBytes, subject);
            }
            if (background != null) {
                background.dispose();
                background = null;
            }

            // Pending downloads are cancelled so no more covers arrive for a view that is gone;
            // loadCoverImage also checks getStage for ones already running.
            if (downloads != null) {
                for (Call call : downloads) {
                    call.cancel();
                }
                downloads.clear();
            }
            if (coverImages != null) {
                for (TextureImage img : coverImages.values()) {
                    img.remove();
                    img.dispose();
                }
                coverImages.clear();
            }
        }
    }

    /**
     * Builds one tile: hook image at child 0, cover at child 1 named "cover", lock icon at child 2
     * named "lock". applyCover depends on these names and on the cover sitting at index 1.
     */
    private Group createCoverItem() {
        TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance()
                .load("parents2/imgs/settings.atlas");
        Group candidate = new Group();
        candidate.setSize(167, 222);
        TextureImage taken = new TextureImage(atlas, "guagou");
        taken.setPosition((candidate.getWidth() - taken.getWidth()) / 2, candidate.getHeight() - taken.getHeight());
        candidate.addActor(taken);

        TextureImage img = new TextureImage("parents2/imgs/pl_ic_placeholder.png");
        img.setName("cover");
        img.setSize(167, 167);
        candidate.addActor(img);

        TextureImage lock = new TextureImage("parents2/imgs/ic_lock_big.png");
        lock.setPosition((img.getWidth() - lock.getWidth()) / 2, (img.getHeight() - lock.getHeight()) / 2);
        lock.setName("lock");
        candidate.addActor(lock);
        return candidate;
    }


    /**
     * Switches subject: persists the old subject's bits, drops old downloads and images, resets to
     * page 0 with new empty slots, then starts loading the new subject's data.
     */
    private void loadSubject(ClassCache.ClassType type) {
        if (lockBytes != null && subject != null) {
            LockUtils.saveLockInfo(Gdx.app, subject, UserInfo.get().getUid(), lockBytes);
            LockUtils.uploadLockInfo(lockBytes, subject);
        }

        if (downloads != null) {
            for (Call call : downloads) {
                call.cancel();
            }
            downloads.clear();
        }
        if (coverImages != null) {
            for (TextureImage img : coverImages.values()) {
                img.dispose();
                img.remove();
            }
            coverImages.clear();
        }

        subject = type;
        pageIndex = 0;
        // A count of 4 gives exactly one page, so the arrows stay disabled until loadCovers sets
        // the real count.
        setPageCount(4);
        refreshCovers();

        loadClassStates(subject);
    }

    /**
     * Replaces the slot groups with fresh tiles named for page 0, marked "default" until
     * applyCover sets "loadFinish".
     */
    private void refreshCovers() {
        for (Group g : coverSlots) {
            if (g != null) {
                Actor actor = g.findActor("cover");
                if (actor != null && actor instanceof TextureImage) {
                    ((TextureImage) actor).dispose();
                }
                g.remove();
            }
        }
        coverSlots.clear();
        for (int i = 0; i < slotPositions.length; i++) {
            Group g = createCoverItem();
            g.setPosition(slotPositions[i].x, slotPositions[i].y);
            listPanel.addActor(g);
            g.setName(buildCoverName(i, 0));
            g.setUserObject("default");
            coverSlots.add(g);
            bindCoverClick(g, i);
        }

        // The listeners are cleared first so that repeated refreshes do not stack several
        // page-turn handlers on one button.
        nextButton.clearListeners();
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnPage(true);
            }
        });
        prevButton.clearListeners();
        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnPage(false);
            }
        });
    }

    /**
     * Next is usable below the last page and prev above page 0; the button's touchability and
     * checked look change together.
     */
    private void updatePageButtons() {
        if (pageIndex >= this.pageCount - 1) {
            nextButton.setTouchable(Touchable.disabled);
            nextButton.setChecked(false);
        } else {
            nextButton.setTouchable(Touchable.enabled);
            nextButton.setChecked(true);
        }
        if (pageIndex <= 0) {
            prevButton.setTouchable(Touchable.disabled);
            prevButton.setChecked(false);
        } else {
            prevButton.setTouchable(Touchable.enabled);
            prevButton.setChecked(true);
        }

        if (pageIndicator != null) {
            for (int i = 0; i < pageIndicator.getChildren().size; i++) {
                ((Button) pageIndicator.getChildren().get(i)).setChecked(i == pageIndex);
            }
        }
    }

    /**
     * pageIndex is not bounds-checked here; the arrows are made untouchable at either end by
     * updatePageButtons.
     */
    private void turnPage(boolean next) {
        if (next) {
            pageIndex++;
        } else {
            pageIndex--;
        }
        updatePageButtons();

        for (int i = 0; i < coverSlots.size; i++) {
            final Group slot = coverSlots.get(i);
            final int index = i;
            // Each slot fades out for 0.3s, then is renamed for the new page, shown or hidden,
            // re-covered and faded back in.
            slot.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    slot.addAction(Actions.fadeIn(0.3f));
                    slot.setName(buildCoverName(index, pageIndex));
                    System.out.println(slot.getName());
                    // cs is the number of lessons on the last page. With 10 classes, 10 % 4 = 2,
                    // so on page 2 slots 2 and 3 are hidden; a multiple of 4, or no data yet,
                    // counts as a full page of 4.
                    int cs = classInfos == null || classInfos.size() % 4 == 0 ? 4 : classInfos.size() % 4;
                    if (pageIndex == pageCount - 1 && index > cs - 1) {
                        slot.setVisible(false);
                    } else {
                        slot.setVisible(true);
                        applyCover(slot);
                    }
                }
            })));
        }
    }

    /**
     * Slot name is "l00", then "np" for PINYIN or the enum name, then the lesson number padded to
     * three digits, all lowercased. For MA, page 1, slot 2: p = 1*4+2+1 = 7, giving "l00ma007".
     */
    private String buildCoverName(int i, int pageIndex) {
        com.badlogic.gdx.utils.StringBuilder b = new com.badlogic.gdx.utils.StringBuilder("l00");
        if (subject == ClassCache.ClassType.PINYIN) {
            b.append("np");
        } else {
            b.append(subject.name());
        }
        int p = pageIndex * coverSlots.size + i + 1;
        if (p < 10) {
            b.append("00");
        } else if (p < 100) {
            b.append("0");
        }
        b.append(p);
        return b.toString().toLowerCase();
    }

    /**
     * The progress fetch runs on ClassCache.executor; loadClasses then calls back once the
     * subject's classes are available.
     */
    private void loadClassStates(final ClassCache.ClassType type) {
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (UserInfo.get() != null) {
                    classProgress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                    ClassCache.getInstance().loadClasses(type, new Runnable() {
                        @Override
                        public void run() {
                            // Results are dropped when the view has left the stage, no user is
                            // present, or the user has since switched to another subject tab.
                            if (getStage() != null
                                    && UserInfo.get() != null
                                    && type == subject) {
                                classInfos = ClassCache.getInstance().getClassMap(type);
                                classStates = LockUtils.buildLockStates(Gdx.app, classProgress, type);
                                lockBytes = LockUtils.loadLockInfo(Gdx.app, type, UserInfo.get().getUid());
                                loadCovers();
                            }
                        }
                    });
                }
            }
        });
    }

   /**
    * pageCount = max(ceil(count/4), 1): 10 lessons give 3 pages, 0 lessons still give 1.
    */
   private void setPageCount(int count) {
        pageCount = Math.max((int) Math.ceil(count / 4f), 1);
        if (pageIndicator != null) {
            final TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance()
                    .load("parents2/imgs/settings.atlas");
            Button.ButtonStyle style = new Button.ButtonStyle();
            style.up = new TextureRegionDrawable(atlas.findRegion("point_unsel"));
            style.checked = new TextureRegionDrawable(atlas.findRegion("point_sel"));

            int w = 10;
            int h = 10;
            int p = 10;

            pageIndicator.setHeight(h);
            // Dots are 10 wide with 10 gaps, so 3 pages give 3*10 + 10*2 = 50 width, centred in
            // the 1000-wide panel.
            pageIndicator.setWidth(w * pageCount + p * (pageCount - 1));

            if (pageIndicator != null) {
                pageIndicator.clearChildren();

                for (int i = 0; i < pageCount; i++) {
                    Button b = new Button(style);
                    b.setPosition(i * (w + p), 0);
                    pageIndicator.addActor(b);
                }
            }
            pageIndicator.setX((1000 - pageIndicator.getWidth()) / 2);
        }
        updatePageButtons();
    }

    /**
     * Puts the cached image for this slot's lesson into the tile (a placeholder if none is cached
     * yet) and shows the lock icon that matches the lesson's state. The size of the old cover,
     * 167x167 by default, is carried over.
     */
    private void applyCover(Group slot) {
        TextureImage img = coverImages.get(slot.getName());
        if (img == null) {
            img = new TextureImage("parents2/imgs/pl_ic_placeholder.png");
        }
        TextureImage temp = new TextureImage();
        TextureImage lock = new TextureImage();
        float width = 167;
        float height = 167;
        for (Actor a : slot.getChildren()) {
            if ("lock".equals(a.getName())) {
                lock = (TextureImage) a;
            } else if ("cover".equals(a.getName())) {
                width = a.getWidth();
                height = a.getHeight();
                temp = (TextureImage) a;
            }
        }

        String slotName = slot.getName();
        // The last three characters of the name are the lesson number, so "l00ma007" reads as
        // lesson 7, which is index 6 in classStates.
        String b = slotName.substring(slotName.length() - 3);
        LockUtils.LockState state = classStates.get(Integer.parseInt(b) - 1);

        // UNLOCK and HALF_LOCK show no icon, PARENTS_LOCK shows the parent icon, and any other
        // state shows the plain lock.
        if (state == LockUtils.LockState.UNLOCK || state == LockUtils.LockState.HALF_LOCK) {
            lock.setVisible(false);
        } else if (state == LockUtils.LockState.PARENTS_LOCK) {
            lock.setVisible(true);
            lock.setTextureAsset("parents2/imgs/ic_parents_big.png");
        } else {
            lock.setVisible(true);
            lock.setTextureAsset("parents2/imgs/ic_lock_big.png");
        }

        slot.removeActor(temp);
        img.setSize(width, height);
        img.setColor(lock.isVisible() ? lockTint : Color.WHITE);
        img.setName("cover");
        // Index 1 puts the cover above the hook and below the lock icon, matching
        // createCoverItem's order.
        slot.addActorAt(1, img);
        slot.setUserObject("loadFinish");
    }

    /**
     * Decodes a cover file on this class's executor, then builds or updates its cached
     * TextureImage inside a runnable passed to NetAction.postRunnable, and refreshes the matching
     * slot.
     */
    private void loadCoverImage(final String key, final File file) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    if (getStage() == null || Gdx.app == null) return;
                    final Pixmap pixmap = new Pixmap(Gdx.files.absolute(file.getAbsolutePath()));
                    // Checked again after decoding, since the view may have been detached while
                    // the file was read; the pixmap is then released, not turned into a texture.
                    if (getStage() == null || Gdx.app == null) {
                        pixmap.dispose();
                        return;
                    }

                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Texture tex = new Texture(pixmap);
                                pixmap.dispose();
                                // An existing entry is reused in place, so a slot already holding
                                // it shows the new drawable; its old texture is disposed first.
                                if (coverImages.containsKey(key) && coverImages.get(key) != null) {
                                    TextureImage img = coverImages.get(key);
                                    img.dispose();
                                    img.setScaling(Scaling.fill);
                                    img.setDrawable(new TextureRegionDrawable(new TextureRegion(tex)));
                                    img.setUserObject(1);
                                    img.setSize(167, 167);
                                } else {
                                    TextureImage img = new TextureImage(tex);
                                    img.setScaling(Scaling.fill);
                                    coverImages.put(key, img);
                                    img.setUserObject(1);
                                    img.setSize(167, 167);
                                }

                                // Only the slot now showing this key is updated. Covers for other
                                // pages wait in coverImages until turnPage calls applyCover.
                                for (Group slot : coverSlots) {
                                    if (slot != null && slot.getName() != null && slot.getName().equals(key)) {
                                        applyCover(slot);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A file that fails to load is deleted, so loadCovers finds it
                                // missing next time and downloads it again.
                                ZipUtils.deleteRecursively(file);
                            }
                        }
                    });
                } catch (Exception e) {
                    ZipUtils.deleteRecursively(file);
                }
            }
        });
    }

    /**
     * Called once classInfos is set: sizes the pager from the real lesson count, then starts a
     * cover load for every lesson, not just the visible page.
     */
    protected void loadCovers() {
        setPageCount(classInfos.size());
        for (int i = 0; i < coverSlots.size; i++) {
            // A slot stays visible only if a lesson exists for it: with 2 lessons on page 0, only
            // slots 0 and 1 are shown.
            coverSlots.get(i).setVisible(i < classInfos.size() - pageIndex * coverSlots.size);
        }

        //保证key是排序的
        final Set<String> set = new TreeSet<String>(classInfos.keySet());
        for (final String key : set) {
            ClassResult.ClassInfo info = classInfos.get(key);
            // Using the URL's MD5 as the file name means a changed cover URL points to a new file
            // and is downloaded again.
            final File target = new File(lockDir + "cover"
                    + File.separator + key + File.separator + Md5Utils.md5Hex(info.getGame_cover()));
            // A cached file is decoded straight away; otherwise a non-blank URL is downloaded, and
            // a success callback decodes it.
            if (!target.exists()) {
                if (info.getGame_cover() != null
                        && info.getGame_cover().trim().length() != 0) {
                    Call call = NetAction.download(info.getGame_cover(), target,
                            new NetAction.DownloadingListener() {
                                @Override
                                public void success(Call call, File file) {
                                    loadCoverImage(key, file);
                                }
                            });
                    downloads.add(call);
                }
            } else {
                loadCoverImage(key, target);
            }
        }
    }

    /**
     * Toggles a parent lock on the lesson shown in this slot. It does nothing while the lock
     * switch is off or before classStates and lockBytes have loaded.
     */
    private void bindCoverClick(final Group slot, final int index) {
        slot.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_lock", false))
                    return;
                Sound sound = (Sound) AssetLoader.getInstance()
                        .load("music/voice/sfx_dianji_parentsLock.mp3");
                if (sound != null) {
                    sound.play();
                }
                if (classStates != null && lockBytes != null) {
                    TextureImage temp = new TextureImage();
                    TextureImage lock = new TextureImage();
                    for (Actor a : slot.getChildren()) {
                        if ("lock".equals(a.getName())) {
                            lock = (TextureImage) a;
                        } else if ("cover".equals(a.getName())) {
                            temp = (TextureImage) a;
                        }
                    }

                    // Sets ClassPage.reloadPending so that ClassPage knows the lock states have
                    // changed.
                    ClassPage.reloadPending = true;
                    String slotName = slot.getName();
                    String b = slotName.substring(slotName.length() - 3);

                    // The icon is flipped and always set to the parent icon, so a lock shown by
                    // any state becomes a parent lock once toggled back on.
                    lock.setVisible(!lock.isVisible());
                    lock.setTextureAsset("parents2/imgs/ic_parents_big.png");
                    temp.setColor(lock.isVisible() ? lockTint : Color.WHITE);
                    // Replaces the state in place (remove, then insert at the same index) so later
                    // applyCover calls see the toggle.
                    classStates.removeIndex(Integer.parseInt(b) - 1);
                    classStates.insert(Integer.parseInt(b) - 1,
                            lock.isVisible() ? LockUtils.LockState.PARENTS_LOCK : LockUtils.LockState.UNLOCK);
                    // The bit position equals lesson number minus one: page 1, slot 2 gives 1*4+2
                    // = 6, the same lesson as "...007". Locked writes 0, unlocked writes 1.
                    lockBytes = LockUtils.writeBit(lockBytes, pageIndex * coverSlots.size + index, lock.isVisible() ? 0 : 1);
                    if(lockBytes != null && subject != null) {
                        LockUtils.saveLockInfo(Gdx.app, subject, UserInfo.get().getUid(), lockBytes);
                        LockUtils.uploadLockInfo(lockBytes, subject);
                    }
                    // 同时更新手动操作记录
                    byte[] tempBytes = LockUtils.loadHandleLockInfo(Gdx.app, subject, UserInfo.get().getUid());
                    LockUtils.writeBit(tempBytes, pageIndex * coverSlots.size + index, 1);

                    // The handle-lock record marks this lesson's bit as set by hand, separately
                    // from its lock value.
                    LockUtils.saveHandleLockInfo(Gdx.app, subject, UserInfo.get().getUid(), tempBytes);
                }
            }
        });
    }

    /**
     * Shared by all five tab groups; it restyles every tab and loads a subject only when the
     * clicked tab was not already selected.
     */
    private final ClickListener tabClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Sound sound = (Sound) AssetLoader.getInstance()
                    .load("music/voice/sfx_kaiguan_parentsLock.mp3");
            if (sound != null) {
                sound.play();
            }
            Actor actor = event.getListenerActor();
            // temp holds the index of the selected tab once the loop reaches it, so the next tab's
            // separator (i == temp + 1) is hidden too. Clicking tab 2 hides the separators of tabs
            // 0, 2 and 3.
            int temp = -100;
            for (int i = 0; i < tabs.size; i++) {
                Group group = tabs.get(i);
                Button button = group.findActor("button");
                NativeLabel label = group.findActor("label");
                Actor lineActor = group.findActor("line");
                lineActor.setVisible(true);
                if (i == 0 || i == temp + 1) lineActor.setVisible(false);
                if (actor == tabs.get(i)) {
                    // Clicking the tab that is already selected does not reload its subject.
                    if (!button.isChecked()) {
                        loadSubject(subjectTypes[i]);
                    }
                    button.setChecked(true);
                    label.setColor(new Color(0xffa800ff));
                    lineActor.setVisible(false);
                    temp = i;
                } else {
                    button.setChecked(false);
                    label.setColor(new Color(0x949494ff));
                }
            }
        }
    };


}
