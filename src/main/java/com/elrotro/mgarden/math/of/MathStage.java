/*
 * Builds the math lesson scene: a sky and cloud backdrop, a book of numbered level tiles, a back
 * button, an intro button and a row of page dots with a cursor. A stored level code, kept per
 * class and per user in the settings preferences, decides everything else. updateProgress copies
 * that code into pageCount, rebuilds the dots through closeIntroVideo, scrolls to the level's
 * first page and refreshes each tile's lock state. After that, onPageChanged keeps swipes from
 * going below that first page and moves the cursor onto the dot for the current page. Reflection
 * writes the scroller's private page counter and the scene's private tutorial flag.
 */
package com.elrotro.mgarden.math.of;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.ScrollingBanner;
import com.elrotro.mgarden.book.view.BookView;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.lang.reflect.Field;

public class MathStage extends LevelScene {
    /**
     * Level code set by updateProgress. It picks how many dots closeIntroVideo draws, the lowest
     * page onPageChanged allows, and the page-to-dot offset.
     */
    private int pageCount = PreferenceStore.CODE_11;
    
    @Override
    public void dispose() {
        super.dispose();
        // super.dispose runs first, then the music, math and common groups and the cloud image are
        // released from the shared AssetLoader.
        AssetLoader.getInstance().unloadGroup(R.music.ma.class);
        AssetLoader.getInstance().unloadGroup(R.classes.math.class);
        AssetLoader.getInstance().unloadGroup(R.classes.common.class);
        AssetLoader.getInstance().unloadAsset("classes/enlish/imgs/rgb4444_bg_cloud.png");
        
        disposeFont();
    }
    
    /**
     * Static, so the math group, the tu animation JSON and the cloud image can be queued through
     * AssetLoader before any MathStage is built.
     */
    public static void preloadAssets() {
        AssetLoader.getInstance().loadGroup(R.classes.math.class);
        AssetLoader.getInstance().loadAsset("classes/common/anims/tu.json");
        AssetLoader.getInstance().loadAsset("classes/enlish/imgs/rgb4444_bg_cloud.png");
    }
    
    public MathStage() {
        super(ClassCache.ClassType.MA);
        // These lists are static on MathLevelScreen, so each new MathStage reorders the background
        // paths that all level screens share.
        MathLevelScreen.outerBgPaths.shuffle();
        MathLevelScreen.innerBgPaths.shuffle();
    }
    
    @Override protected void initPages() {
        // Set background
        Pixmap skyblueColor = new Pixmap(3, 3, Pixmap.Format.RGB888);
        skyblueColor.setColor(0.63529414f,0.8901961f,0.95686275f,1.0f);
        skyblueColor.fill();
        TextureImage skyblue = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(skyblueColor),
                1, 1, 1, 1)));
        // The Texture has already taken the pixel data, so the pixmap is no longer needed here.
        skyblueColor.dispose();
        skyblue.setPosition(0, 400);
        skyblue.setSize(1423, 400);
        addActor(skyblue);
        
        Actor cloud = new ScrollingBanner(new Texture("classes/enlish/imgs/rgb4444_bg_cloud.png"));
        addActor(cloud);
        
        // Raises the banner 40 units above the position it gave itself.
        cloud.setPosition(cloud.getX(), cloud.getY() + 40);
        
        createPlanActor();
    }
    
    @Override
    public void onEnter() {
        super.onEnter();
        // a stored level holding one of the legacy codes is reset to the first level
        Preferences preferences = PreferenceStore.getSettingsPreferences();
        // The key joins LEVEL_KEY, the class name and the user id, so each class and user has its
        // own level. CODE_11 is the default when nothing is stored.
        int storedLevel = preferences.getInteger(PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(),
                PreferenceStore.CODE_11);
        if (storedLevel == PreferenceStore.CODE_1 || storedLevel == PreferenceStore.FLAG_BIT_1
                || storedLevel == PreferenceStore.FLAG_BIT_2) {
            preferences.putInteger(PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(),
                    PreferenceStore.CODE_11);
            preferences.flush();
            // The level is uploaded only when it was rewritten, for this class and user.
            LevelManager.getInstance().uploadLevel(classType, UserInfo.get().getUid());
        }
        
        atlas = (TextureAtlas) AssetLoader.getInstance().getAsset("classes/math/imgs/math.atlas");
        addBackButton(atlas, new Runnable() {
            @Override
            public void run() {
                // The back button tears the whole stage down, including the asset unloading in
                // dispose.
                MathStage.this.dispose();
            }
        });
        // 顶栏
        this.setupTopBar();
        // book
        this.levelListener = new BookView((TextureAtlas) AssetLoader.getInstance()
                .getAsset("classes/math/imgs/option.atlas"), "ic_option_ma", "ic_option_selected_effect");
        // Same "l00ma" prefix that createLevelActor puts on every level id.
        levelListener.setName("l00ma");
        levelListener.setPosition(getLeftInset() + 188, 0);
        addActor(levelListener);
        levelListener.setCallback(this);
        
        levelListener.setProgress(0);
        this.ownerUid = UserInfo.get() != null ? UserInfo.get().getUid() : "";
        Texture espandWin = (Texture) AssetLoader.getInstance().getAsset("main/imgs2/ic_detaill.png");
        // Puts the intro button 20 units right of the book, centred on it vertically. For a book
        // 600 high and a 100-high image, y = bookY + 250.
        Vector2 positionEspandWin = new Vector2(levelListener.getX() + levelListener.getWidth() + 20, levelListener.getY()
                + (levelListener.getHeight() - espandWin.getHeight()) / 2);
        addIntroButton(positionEspandWin, espandWin);
        
    }
    
    @Override
    protected void closeIntroVideo() {
        // Called again on every updateProgress, so the old dots are removed first to stop rows
        // from piling up.
        if (slots.size > 0) {
            for (Actor slot : slots) {
                slot.remove();
            }
            slots.clear();
        }
        // The cursor is built once and reused across rebuilds.
        if (cursor == null) {
            cursor = new TextureImage("classes/math/imgs/ic_page_break_selected.png");
            addActor(cursor);
        }
        // Each branch draws 36 minus the first allowed page for that code: 36, 31, 26, 21, 17, 13,
        // 8, 4. For CODE_12 the first page is 5, so 31 dots stand for pages 5 to 35.
        if (pageCount == PreferenceStore.CODE_11) {
            for (int i = 0; i < 36; i++) {
                TextureImage test = new TextureImage(
                        "classes/math/imgs/ic_page_break_unselected.png");
                // Dot centres start at x=226 and step by width+20. With 20-wide dots, i=0 is
                // centred at 226 and i=1 at 266. All dots are centred on y=180.
                test.setPosition(226 - test.getWidth() / 2 + (test.getWidth() + 20) * i, 180
                        - test.getHeight() / 2);
                addActor(test);
                slots.add(test);
                test.toFront();
            }
        } else if (pageCount == PreferenceStore.CODE_12) {
            for (int i = 0; i < 31; i++) {
                TextureImage test = new TextureImage(
                        "classes/math/imgs/ic_page_break_unselected.png");
                test.setPosition(226 - test.getWidth() / 2 + (test.getWidth() + 20) * i, 180
                        - test.getHeight() / 2);
                addActor(test);
                slots.add(test);
                test.toFront();
            }
        } else if (pageCount == PreferenceStore.CODE_13) {
            for (int i = 0; i < 26; i++) {
                TextureImage test = new TextureImage(
                        "classes/math/imgs/ic_page_break_unselected.png");
                test.setPosition(226 - test.getWidth() / 2 + (test.getWidth() + 20) * i, 180
                        - test.getHeight() / 2);
                addActor(test);
                slots.add(test);
                test.toFront();
            }
        } else if (pageCount == PreferenceStore.CODE_14) {
            for (int i = 0; i < 21; i++) {
                TextureImage test = new TextureImage(
                        "classes/math/imgs/ic_page_break_unselected.png");
                test.setPosition(226 - test.getWidth() / 2 + (test.getWidth() + 20) * i, 180
                        - test.getHeight() / 2);
                addActor(test);
                slots.add(test);
                test.toFront();
            }
        } else if (pageCount == PreferenceStore.CODE_15) {
            for (int i = 0; i < 17; i++) {
                TextureImage test = new TextureImage(
                        "classes/math/imgs/ic_page_break_unselected.png");
                test.setPosition(226 - test.getWidth() / 2 + (test.getWidth() + 20) * i, 180
                        - test.getHeight() / 2);
                addActor(test);
                slots.add(test);
                test.toFront();
            }
        } else if (pageCount == PreferenceStore.CODE_16) {
            for (int i = 0; i < 13; i++) {
                TextureImage test = new TextureImage(
                        "classes/math/imgs/ic_page_break_unselected.png");
                test.setPosition(226 - test.getWidth() / 2 + (test.getWidth() + 20) * i, 180
                        - test.getHeight() / 2);
                addActor(test);
                slots.add(test);
                test.toFront();
            }
        } else if (pageCount == PreferenceStore.CODE_17) {
            for (int i = 0; i < 8; i++) {
                TextureImage test = new TextureImage(
                        "classes/math/imgs/ic_page_break_unselected.png");
                test.setPosition(226 - test.getWidth() / 2 + (test.getWidth() + 20) * i, 180
                        - test.getHeight() / 2);
                addActor(test);
                slots.add(test);
                test.toFront();
            }
        } else if (pageCount == PreferenceStore.CODE_18) {
            for (int i = 0; i < 4; i++) {
                TextureImage test = new TextureImage(
                        "classes/math/imgs/ic_page_break_unselected.png");
                test.setPosition(226 - test.getWidth() / 2 + (test.getWidth() + 20) * i, 180
                        - test.getHeight() / 2);
                addActor(test);
                slots.add(test);
                test.toFront();
            }
        }
        
        // Every dot was pushed to the front as it was added, so the cursor is raised again to stay
        // above them.
        cursor.toFront();
        
        // The cursor starts centred on the first dot, the lowest reachable page. This expects at
        // least one dot to exist.
        Actor firstSlot = slots.get(0);
        cursor.setPosition(firstSlot.getX() - (cursor.getWidth() - firstSlot.getWidth()) / 2, firstSlot.getY()
                - (cursor.getHeight() - firstSlot.getHeight()) / 2);
        
    }
    
    @Override
    protected ClassTile createLevelActor(int pageIndex) {
        // Pads the 1-based page number to three digits: pageIndex 0 gives "l00ma001", 9 gives
        // "l00ma010" and 99 gives "l00ma100".
        String levelIndex = "l00ma" + (pageIndex + 1 < 10 ? "00" + (pageIndex + 1)
                : (pageIndex + 1 < 100 ? "0" + (pageIndex + 1) : (pageIndex + 1)));
        return new MathLevelScreen(this, levelIndex, classType, font);
    }
    
    @Override
    public void onPageChanged(int pid) {
        // Below the first page for the current level, only the scroller's counter is reset to that
        // page and the method returns. super.onPageChanged and the cursor move are skipped.
        if (PreferenceStore.CODE_12 == pageCount) {
            // 第一页允许滑动的页面
            if (pid < 5) {
                setPageNumber(5);
                return;
            }
            
        } else if (PreferenceStore.CODE_13 == pageCount) {
            if (pid < 10) {
                setPageNumber(10);
                return;
            }
        } else if (PreferenceStore.CODE_14 == pageCount) {
            if (pid < 15) {
                setPageNumber(15);
                return;
            }
        } else if (PreferenceStore.CODE_15 == pageCount) {
            if (pid < 19) {
                setPageNumber(19);
                return;
            }
        } else if (PreferenceStore.CODE_16 == pageCount) {
            if (pid < 23) {
                setPageNumber(23);
                return;
            }
        } else if (PreferenceStore.CODE_17 == pageCount) {
            if (pid < 28) {
                setPageNumber(28);
                return;
            }
        } else if (PreferenceStore.CODE_18 == pageCount) {
            if (pid < 32) {
                setPageNumber(32);
                return;
            }
        }
        // Reached only for pages at or above the level's first page. The offsets below must match
        // the ones in the clamping branches above.
        super.onPageChanged(pid);
        if (cursor != null && scrollPane != null) {
            // Turns the page index into a dot index. With CODE_15, page 20 becomes dot 1.
            if (PreferenceStore.CODE_12 == pageCount) {
                pid -= 5;
            } else if (PreferenceStore.CODE_13 == pageCount) {
                pid -= 10;
            } else if (PreferenceStore.CODE_14 == pageCount) {
                pid -= 15;
            } else if (PreferenceStore.CODE_15 == pageCount) {
                pid -= 19;
            } else if (PreferenceStore.CODE_16 == pageCount) {
                pid -= 23;
            } else if (PreferenceStore.CODE_17 == pageCount) {
                pid -= 28;
            } else if (PreferenceStore.CODE_18 == pageCount) {
                pid -= 32;
            }
            
            Actor selectedSlot = slots.get(pid);
            if (selectedSlot != null) {
                // Centres the cursor on the dot by the half-difference of their sizes, on both
                // axes.
                cursor.setPosition(selectedSlot.getX() - (cursor.getWidth() - selectedSlot.getWidth()) / 2,
                        selectedSlot.getY() - (cursor.getHeight() - selectedSlot.getHeight()) / 2);
            }
        }
    }
    
    @Override
    protected FileHandle getIntroVideoFile() {
        return AssetLoader.getInstance().getFile("videos/introduction_ma.mp4");
    }
    
    private void setPageNumber(int number) {
        try {
            // currentPage is private in PagedScroller, so it is written by reflection. Only the
            // counter changes; nothing scrolls here.
            Field pageNumberField = PagedScroller.class.getDeclaredField("currentPage");
            pageNumberField.setAccessible(true);
            pageNumberField.set(scrollPane, number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override protected void updateProgress() {
        // Runs the same legacy-code reset as onEnter, so the progress read below never sees those
        // codes.
        Preferences preferences = PreferenceStore.getSettingsPreferences();
        int storedLevel = preferences.getInteger(
                PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11);
        if (storedLevel == PreferenceStore.CODE_1 || storedLevel == PreferenceStore.FLAG_BIT_1
                || storedLevel == PreferenceStore.FLAG_BIT_2) {
            preferences.putInteger(PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(),
                    PreferenceStore.CODE_11);
            preferences.flush();
            LevelManager.getInstance().uploadLevel(classType, UserInfo.get().getUid());
        }
        // User Levels
        int progress = PreferenceStore.getSettingsPreferences().getInteger(
                PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11);
        // Any stored value outside 11..18 falls back to CODE_11, which gives the full 36-dot row.
        if (progress >= 11 && progress <= 18) {
            pageCount = progress;
        } else {
            pageCount = PreferenceStore.CODE_11;
        }
        
        // Has to run after pageCount is set, so the dot count matches the level.
        closeIntroVideo();
        downloadItems = LockUtils.buildLockStates(Gdx.app, classProgress, classType);
        // Each level opens at the same first page that onPageChanged enforces (0, 5, 10, 15, 19,
        // 23, 28, 32). Each also reports its own entrance label, L1 to L8.
        if (PreferenceStore.CODE_12 == progress) {
            goToPage(5);
            trackModuleClick("LevelEntrance", "L2");
        } else if (PreferenceStore.CODE_13 == progress) {
            goToPage(10);
            trackModuleClick("LevelEntrance", "L3");
        } else if (PreferenceStore.CODE_14 == progress) {
            goToPage(15);
            trackModuleClick("LevelEntrance", "L4");
        } else if (PreferenceStore.CODE_15 == progress) {
            goToPage(19);
            trackModuleClick("LevelEntrance", "L5");
        } else if (PreferenceStore.CODE_16 == progress) {
            goToPage(23);
            trackModuleClick("LevelEntrance", "L6");
        } else if (PreferenceStore.CODE_17 == progress) {
            goToPage(28);
            trackModuleClick("LevelEntrance", "L7");
        } else if (PreferenceStore.CODE_18 == progress) {
            goToPage(32);
            trackModuleClick("LevelEntrance", "L8");
        } else {
            goToPage(0);
            trackModuleClick("LevelEntrance", "L1");
        }
        // Pairs the i-th key with the i-th value. The two views of one unmodified map iterate in
        // the same order. Keys are page indices, used to look up each tile's lock state in
        // downloadItems.
        for (int i = 0; i < pages.values().size(); i++) {
            int pageIndex = Integer.parseInt(pages.keySet().toArray()[i].toString());
            Gdx.app.debug("调试MathStage", "pageHashMap: " + pages.keySet().toArray()[i] + downloadItems);
            ((ClassTile) pages.values().toArray()[i]).refresh(classType, classProgress, downloadItems.get(pageIndex));
            Gdx.app.debug("调试MathStage", "refreshEnd: ");
        }
        // move hand to start a new level
        try {
            // tutorialShown is private in LevelScene. It reads as false only while moveHandTo
            // runs, then its earlier value is written back.
            Field jAvailable = LevelScene.class.getDeclaredField("tutorialShown");
            
            jAvailable.setAccessible(true);
            boolean previousAvailable = (Boolean) jAvailable.get(this);
            if (previousAvailable) {
                jAvailable.set(this, false);
            }
            moveHandTo(getHandTarget());
            jAvailable.set(this, previousAvailable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public Actor getHandTarget() {
        // The hand points at the tile that findHandTarget picks from the class's computed progress
        // value.
        return findHandTarget(computeProgressValue(classProgress, classType));
    }
    
    void goToPage(int page) {
        // The main pager scrolls by whole stage widths and the book panel by 137 units per entry,
        // so page 5 gives 5*width and 685. The private counter is then set to match.
        scrollPane.setScrollPosition(page * this.getWidth());
        levelListener.getPanel().setScrollPosition(page * 137);
        setPageNumber(page);
    }
}
