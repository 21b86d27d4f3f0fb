/*
 * Shows one class type's video lessons as a paged two-by-three grid of six reusable slots, with
 * arrow buttons, fling gestures and a row of page indicators. Each slot is a Group whose name is
 * the video id for its page position, built by buildItemName, and whose user object is the
 * VideoItem drawn on top of its thumbnail. Video data and progress are fetched on
 * ClassCache.executor and applied inside NetAction.postRunnable. Covers are read from disk, or
 * downloaded into a temp folder and renamed into place, then decoded by loadCover and cached in
 * thumbnails by video id. onEnter must build the arrows, slots and indicators before paging, and
 * dispose sets disposed5, frees cached textures and cancels pending downloads.
 */
package com.elrotro.mgarden.book.view;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.GuideActor;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Observable;

import okhttp3.Call;

/**
 * 课程选择界面，支持翻页
 */
public class ClassSelectScreen extends ClassPage {

    /**
     * Six slots reused on every page; slot i sits in row i / 3 and column i % 3, and its name
     * changes with the page.
     */
    private Group[] itemGroups = new Group[6];
    /**
     * One VideoItem per slot, kept here so dispose can release each one.
     */
    private VideoItem[] itemActors = new VideoItem[6];
    protected TintOnTouchImage previewButton, nextButton;
    private ButtonGroup<Button> pageButtonGroup;
    private Button[] pageButtons;

    /**
     * pageCount is at least 6, or at least 5 for EGZH; currentPage is zero-based and kept between
     * 0 and pageCount - 1 by the arrow visibility checks in turnPage.
     */
    protected int pageCount = 6, currentPage = 0;
    /**
     * Placeholder for a slot that has video info but no loaded cover; lockCover is used when the
     * slot has no video info.
     */
    private TextureRegion defaultCover;
    private TextureRegion lockCover;
    private TextureImage background;

    /**
     * 缩略图，添加到内存中的TextureImage的UserObject中Integer取值：<br/>
     * 0 = 默认<br/>
     * 1 = 网络加载<br/>
     */
    private HashMap<String, TextureImage> thumbnails = new HashMap<>();
    /**
     * Every cover download started by this screen, so dispose can cancel those still running.
     */
    private Array<Call> downloadCalls = new Array<>();
    /**
     * Set first in dispose and read from executor threads in loadCover, hence volatile; once true,
     * decoded pixmaps are dropped instead of turned into textures.
     */
    private volatile boolean disposed5;

    /**
     * Root folder for lesson files: videos live at classes/<id>/<id>.mp4 and covers at
     * classes/cover/<id>/<hash>.
     */
    protected static String classesDir = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;

    /**
     * Kept so a repeated tap on a locked slot does not start a second copy while getMusicList
     * still holds this one.
     */
    public Music lockVoice;

    /**
     * @param classType 课程类型
     */
    public ClassSelectScreen(ClassCache.ClassType classType) {
        super(classType);

        // Assets are preloaded here so onEnter can read them from assets; the background depends
        // on the class type.
        AssetLoader.getInstance().load(R.window.anim.class);
        AssetLoader.getInstance().preload("classes/common/anims/fufei_a.json");
        AssetLoader.getInstance().preload("classes/common/anims/fufei_b.json");
        AssetLoader.getInstance().preload("classes/common/imgs/ic_close.png");
        AssetLoader.getInstance().preload("classes/videos/bitmapfont.fnt");
        AssetLoader.getInstance().preload("classes/videos/video.atlas");

        // Both EG types share one background; any other type swaps "bg_CH" for "bg_" plus its enum
        // name, keeping the same folder and prefix.
        if (classType != ClassCache.ClassType.EGEN && classType != ClassCache.ClassType.EGZH) {
            AssetLoader.getInstance().preload("classes/videos/rgb888_bg_CH.png".replace("bg_CH", "bg_" + classType.name()));
        } else {
            AssetLoader.getInstance().preload("classes/videos/rgb888_bg_EG.png");
        }
        // EGZH starts with five pages; every other type keeps the default of six.
        if (classType == ClassCache.ClassType.EGZH) {
            pageCount = 5;
        }
        // Shifts the whole stage root down by half the top inset.
        getRoot().setY(-getTopInset() / 2f);
    }

    /**
     * Runs the base refresh, then fetches the user's class and chapter progress on the executor
     * and posts the UI work back: reload videoInfos, recompute pageCount, refresh the arrows,
     * rebind every slot, and load or download each cover. Progress is fetched only when
     * UserInfo.get() is not null, so classProgress otherwise keeps its earlier value.
     */
    @Override
    protected synchronized void refreshClassProgress() {
        super.refreshClassProgress();
        // 异步获取视频及封面
        ClassCache.executor.execute(() -> {
            if (UserInfo.get() != null) {
                classProgress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
            }
            NetAction.postRunnable(() -> {
                // 更新视频列表
                videoInfos = ClassCache.getInstance().getVideoMap(classType);

                if (classType != ClassCache.ClassType.EGZH) {
                    // Pages needed at six slots each, floored at six: 40 videos give ceil(40 /
                    // 6.0) = 7 pages, while 20 videos give 4 and are raised to 6.
                    pageCount = (int) Math.ceil(videoInfos.size() / (float) itemGroups.length);
                    pageCount = pageCount > 6 ? pageCount : 6;
                } else {
                    pageCount = (int) Math.ceil(videoInfos.size() / (float) itemGroups.length);
                    // EGZH is floored at five pages instead: 25 videos give ceil(25 / 6.0) = 5.
                    pageCount = pageCount > 5 ? pageCount : 5;
                }

                // Re-evaluates arrow visibility against the new pageCount.
                highlightLatestUnlock().run();

                // 设置视频课程
                for (final Group group : itemGroups) {
                    // Each slot is rebound to the video named after it; a slot whose name has no
                    // entry gets null info.
                    VideoItem videoItem = (VideoItem) group.getUserObject();
                    videoItem.bindVideo(group,
                            videoInfos == null ? null : videoInfos.get(group.getName()),
                            new File(classesDir + group.getName() + File.separator + group.getName() + ".mp4"), classProgress);
                }

                // 下载封面
                for (final String id : videoInfos.keySet()) {
                    final ClassResult.VideoInfo info = videoInfos.get(id);
                    // The cover file name is the md5Hex of getClass_cover(), so a changed cover
                    // value maps to a new file and triggers a fresh download instead of reusing
                    // the old image.
                    final File coverFile = new File(classesDir + "cover" + File.separator + id + File.separator + Md5Utils.md5Hex(info.getClass_cover()));

                    // Missing covers download into a temp folder beside the final path, so a
                    // partial file never sits at coverFile, where the exists check would treat it
                    // as finished.
                    if (!coverFile.exists()) {
                        downloadCalls.add(NetAction.downloadRange(info.getClass_cover(),
                                new File(coverFile.getParentFile().getAbsolutePath() + File.separator + "temp" + File.separator + coverFile.getName()),
                                new NetAction.DownloadingListener() {
                                    @Override
                                    public void success(Call call, File file) {
                                        // Creates the id folder if needed; if that fails the cover
                                        // stays missing and the slot keeps its placeholder.
                                        if (!coverFile.getParentFile().exists()) {
                                            if (!coverFile.getParentFile().mkdirs()) {
                                                return;
                                            }
                                        }

                                        // Only a successful move into place loads the cover.
                                        if (file.renameTo(coverFile)) {
                                            loadCover(id, coverFile);
                                        }
                                    }
                                }, null));
                    } else {
                        // A cover already on disk from an earlier visit is decoded straight away.
                        loadCover(id, coverFile);
                    }
                }
            });
        });
    }

    /**
     * Decodes a cover file on the executor, then builds a Texture inside a runnable posted through
     * NetAction.postRunnable, stores it in thumbnails under videoId with user object 1, and
     * refreshes the slot currently showing that id. If decoding or texture creation throws, the
     * cover file is deleted so the next visit downloads it again instead of failing on the same
     * file.
     */
    protected void loadCover(final String videoId, final File coverFile) {
        ClassCache.executor.execute(() -> {

            try {
                // disposed5 is checked before the read and again after it, because dispose may run
                // while the pixmap is decoding; the second check frees the pixmap rather than
                // posting it.
                if (disposed5) return;

                final Pixmap pixmap = new Pixmap(Gdx.files.absolute(coverFile.getAbsolutePath()));

                if (disposed5) {
                    pixmap.dispose();
                    return;
                }

                NetAction.postRunnable(() -> {
                    try {
                        Texture texture = new Texture(pixmap);
                        // The pixmap is freed once the texture holds its pixels.
                        pixmap.dispose();

                        // 添加到缓存
                        if (thumbnails.containsKey(videoId) && thumbnails.get(videoId) != null) {
                            TextureImage textureImage = thumbnails.get(videoId);
                            textureImage.dispose();
                            textureImage.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                            textureImage.setUserObject(1);
                        } else {
                            TextureImage textureImage = new TextureImage(texture);
                            thumbnails.put(videoId, textureImage);
                            textureImage.setUserObject(1);
                        }

                        // Only the slot whose current name matches is refreshed; if the page has
                        // moved on, the texture waits in thumbnails until that id is shown again.
                        for (final Group item : itemGroups) {
                            if (item != null && item.getName() != null && item.getName().equals(videoId)) {
                                refreshItem(item);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        try {
                            if (coverFile != null) coverFile.delete();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                try {
                    if (coverFile != null) coverFile.delete();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts the cached thumbnail for the slot's current name at child index 0, under the VideoItem,
     * and rebinds the item. A name without a cached image gets a placeholder with user object 0,
     * the default cover if videoInfos has an entry and the lock cover otherwise; the placeholder
     * is cached too, so turnPage can see user object 0 and start loading the real cover.
     */
    protected void refreshItem(final Group slot) {
        TextureImage textureImage = thumbnails.get(slot.getName());

        // A slot holds a thumbnail plus its VideoItem; with more than one child the old thumbnail
        // at index 0 is removed before the new one is inserted, so images do not stack up.
        if (slot.getChildren().size > 1) {
            slot.getChildren().get(0).remove();
        }

        if (textureImage == null) {
            textureImage = new TextureImage((videoInfos != null && videoInfos.get(slot.getName()) != null) ? defaultCover : lockCover);
            thumbnails.put(slot.getName(), textureImage);
            textureImage.setUserObject(0);
        } else {
            // A cached image starts at 0.6 alpha and fades in over 0.3 seconds.
            textureImage.getColor().a = 0.6f;
            textureImage.addAction(Actions.fadeIn(.3f));
        }
        // Stretches the image to the slot's 227 by 182 size.
        textureImage.setSize(slot.getWidth(), slot.getHeight());
        slot.addActorAt(0, textureImage);

        ((VideoItem) slot.getUserObject()).bindVideo(slot, videoInfos == null ? null : videoInfos.get(slot.getName()),
                new File(classesDir + slot.getName() + File.separator + slot.getName() + ".mp4"), classProgress);
    }

    /**
     * Adds the background from args[0] and the two page arrows; both arrows call turnPage, which
     * checks visibility and touchability before moving.
     */
    @Override
    protected void buildSideMenu(String... args) {
        background = new TextureImage(args[0]);
        addActor(background);

        nextButton = new TintOnTouchImage(atlas.findRegion("button_next"));
        // Next arrow at x 1148, 474 below the top edge; the preview arrow sits at x 199.
        nextButton.setPosition(1404 - 256, getHeight() - 474f);
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnPage(true);
            }
        });
        addActor(nextButton);

        previewButton = new TintOnTouchImage(atlas.findRegion("button_preview"));
        previewButton.setPosition(256 - 57f, getHeight() - 475f);
        addActor(previewButton);
        previewButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnPage(false);
            }
        });
    }

    /**
     * Returns a Runnable rather than running it, so turnPage can schedule it after a delay through
     * Actions.run. Running it re-enables both arrows, shows each one only if a page exists in that
     * direction, and checks the indicator for currentPage.
     */
    private Runnable highlightLatestUnlock() {
        return new Runnable() {
            @Override
            public void run() {
                // Does nothing until buildSideMenu has created both arrows.
                if (previewButton == null || nextButton == null) {
                    return;
                }
                previewButton.setTouchable(Touchable.enabled);
                nextButton.setTouchable(Touchable.enabled);
                if(currentPage <= 0) previewButton.setVisible(false);
                else previewButton.setVisible(true);

                if (currentPage >= pageCount - 1) nextButton.setVisible(false);
                else nextButton.setVisible(true);

                // Modulo keeps the index inside pageButtons, which is sized from pageCount when
                // onEnter runs; with six indicators, page index 7 checks indicator 1.
                pageButtons[currentPage % pageButtons.length].setChecked(true);
            }
        };
    }

    /**
     * Builds the screen in a fixed order: the atlas first, because buildSideMenu and both
     * placeholder covers read it; the covers before the slot loop, because refreshItem uses them;
     * the arrows before highlightLatestUnlock, which returns early without them.
     */
    @Override
    public void onEnter() {
        atlas = (TextureAtlas) assets.get("classes/videos/video.atlas");

        if (classType != ClassCache.ClassType.EGEN && classType != ClassCache.ClassType.EGZH) {
            buildSideMenu("classes/videos/rgb888_bg_CH.png".replace("bg_CH", "bg_" + classType.name()));
        } else {
            buildSideMenu("classes/videos/rgb888_bg_EG.png");
        }

        defaultCover = new TextureRegion(atlas.findRegion("video_default"));
        lockCover = new TextureRegion(atlas.findRegion("video_lock"));

        super.onEnter();

        // 生成item
        for (int i = 0; i < itemGroups.length; i++) {
            itemGroups[i] = new Group();
            itemGroups[i].setSize(227, 182);
            // Three columns 273 apart starting at x 327, the first row at y 407 and the second at
            // 168; slot 4 lands at (600, 168).
            itemGroups[i].setPosition(327 + (i % 3) * 270 + (i % 3) * 3, i / 3 == 0 ? 407 : 407 - 239);
            // Slots start named for page 0 and get their placeholder through refreshItem.
            itemGroups[i].setName(buildItemName(i, 0));
            attachItemListener(itemGroups[i]);

            itemActors[i] = new VideoItem(this);
            itemGroups[i].setUserObject(itemActors[i]);
            itemGroups[i].addActor(itemActors[i]);

            refreshItem(itemGroups[i]);
            addActor(itemGroups[i]);
        }

        pageButtonGroup = new ButtonGroup<>();

        // One indicator per page known at this point; pageCount may later grow in
        // refreshClassProgress without adding indicators.
        pageButtons = new Button[pageCount];

        TextureRegionDrawable unselected = new TextureRegionDrawable(atlas.findRegion("ic_page_breaks_unselected"));
        TextureRegionDrawable selected = new TextureRegionDrawable(atlas.findRegion("ic_page_breaks_selected"));
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(unselected, unselected, selected);
        for (int i = 0; i < pageButtons.length; i++) {
            pageButtons[i] = new Button(buttonStyle);
            // Five indicators are spaced 40 apart, otherwise 27, all starting at x 602.
            if (5 == pageCount) {
                pageButtons[i].setPosition(602 +(i)*40, 129);
            }else {
                pageButtons[i].setPosition(602 +(i)*27, 129);
            }
            // Indicators are disabled so only paging changes them; the ButtonGroup keeps one
            // checked at a time.
            pageButtons[i].setDisabled(true);
            addActor(pageButtons[i]);
            pageButtonGroup.add(pageButtons[i]);
        }

        pageButtons[currentPage % pageButtons.length].setChecked(true);

        highlightLatestUnlock().run();

        // 返回按钮
        addBackButton(atlas, new Runnable() {
            @Override
            public void run() {
                // Leaving through the back button releases everything via dispose.
                dispose();
            }
        });

        // A horizontal fling faster than 30 turns the page: positive velocity goes back a page,
        // negative goes forward.
        addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                if (velocityX > 30) {
                    turnPage(false);
                } else if (velocityX < -30) {
                    turnPage(true);
                }
            }
        });
    }

    /**
     * Moves one page and refreshes every slot. A hidden or already disabled arrow stops the turn,
     * and the chosen arrow is disabled so repeated clicks or flings during the 0.3 second fade
     * cannot skip pages; highlightLatestUnlock re-enables both once the delay on background ends.
     */
    private void turnPage(boolean next) {
        if (next) {

            if (nextButton.isVisible() && nextButton.getTouchable() != Touchable.disabled) {
                nextButton.setTouchable(Touchable.disabled);
                currentPage++;
            } else {
                return;
            }
        } else {
            if (previewButton.isVisible() && previewButton.getTouchable() != Touchable.disabled) {
                previewButton.setTouchable(Touchable.disabled);
                currentPage--;
            } else {
                return;
            }
        }
        background.addAction(Actions.delay(.3f, Actions.run(highlightLatestUnlock())));

        for (int i = 0; i < itemGroups.length; i++) {
            final Group slot = itemGroups[i];
            // Slots are made visible again first, so those hidden on the short last page return
            // when paging back.
            slot.setVisible(true);

            // Only EGZH can have pageCount 5, since every other type is floored at six; on its
            // fifth page (index 4) slots 4 and 5 are hidden and their downloads cancelled, leaving
            // 4 * 6 + 4 = 28 slots across all pages.
            if (5 == pageCount) {
                if (4 == currentPage && (i == 4 || i == 5)) {
                    slot.setVisible(false);
                    ((VideoItem) slot.getUserObject()).cancelDownload();
                    continue;
                }
            }

            final int slotIndex = i;
            // Fades out for 0.3 seconds, then renames the slot for the new page, fades it back in
            // and redraws it.
            slot.addAction(Actions.sequence(Actions.fadeOut(.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    slot.setName(buildItemName(slotIndex, currentPage));
                    slot.addAction(Actions.fadeIn(.3f));

                    refreshItem(slot);

                    TextureImage textureImage = thumbnails.get(slot.getName());
                    // Only a slot still showing a placeholder (user object 0) needs its cover
                    // loaded; user object 1 means a loaded cover is already drawn.
                    if (textureImage == null || (int) textureImage.getUserObject() != 0) return;
                    // Video data is read again here because this runs 0.3 seconds after the turn
                    // began.
                    videoInfos = ClassCache.getInstance().getVideoMap(classType);
                    if (videoInfos == null || videoInfos.size() == 0) return;
                    final ClassResult.VideoInfo info = videoInfos.get(slot.getName());
                    if (info != null) {
                        final String videoId = slot.getName();
                        // Same cover file naming and temp download as in refreshClassProgress.
                        final File coverFile = new File(classesDir + "cover" + File.separator + slot.getName() + File.separator + Md5Utils.md5Hex(info.getClass_cover()));
                        if (coverFile.exists()) {
                            loadCover(slot.getName(), coverFile);
                        } else {
                            downloadCalls.add(NetAction.downloadRange(info.getClass_cover(),
                                    new File(coverFile.getParentFile().getAbsolutePath() + File.separator + "temp" + File.separator + coverFile.getName()),
                                    new NetAction.DownloadingListener() {
                                        @Override
                                        public void success(Call call, File file) {
                                            if (!coverFile.getParentFile().exists()) {
                                                if (!coverFile.getParentFile().mkdirs()) {
                                                    return;
                                                }
                                            }
                                            if (file.renameTo(coverFile)) {
                                                loadCover(videoId, coverFile);
                                            }
                                        }
                                    }, null));
                        }
                    }
                }
            })));
        }
    }

    /**
     * Adds the slot gestures: long press to delete a downloaded lesson, tap to play it or to hear
     * the lock voice, and a grey tint on the thumbnail while pressed.
     */
    private void attachItemListener(final Group slot) {
        slot.addListener(new ActorGestureListener() {

            private final Color pressedColor = new Color(0xccccccff);

            @Override
            public boolean longPress(final Actor actor, float x, float y) {
                final VideoItem item = ((VideoItem) actor.getUserObject());
                // Only the three BUY_DOWNLOAD states offer deletion; returning true consumes the
                // long press, false leaves it to other listeners.
                if (item.buttonState == VideoItem.ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST
                        || item.buttonState == VideoItem.ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST
                        || item.buttonState == VideoItem.ButtonState.BUY_DOWNLOAD_LOCK) {
                    // Remembers the file object shown when the popup opens; the confirm action
                    // compares by reference, so if the slot was rebound in the meantime nothing is
                    // deleted.
                    final File originalFile = item.videoFile;
                    new TipsPopup().setMessage("是否删除该课程？").disposeAfterHide().show(ClassSelectScreen.this, new Runnable() {
                        @Override
                        public void run() {
                            // 视频文件已变更时不删除
                            if (item.videoFile != originalFile) return;
                            // After a successful delete the item is rebound with the same file,
                            // setUpdate(1) is set on its info and the change is saved through
                            // ClassCache.
                            boolean result = item.videoFile.delete();
                            if (result) {
                                item.bindVideo(actor, videoInfos.get(actor.getName()), item.videoFile, classProgress);
                                videoInfos.get(actor.getName()).setUpdate(1);
                                ClassCache.getInstance().saveClassInfo(classType, actor.getName(), true);
                            }
                        }
                    }, null);

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                final VideoItem tappedItem = (VideoItem) slot.getUserObject();
                // Only BUY_DOWNLOAD_UNLOCK_LATEST plays, and only while BaseLearningControl allows
                // learning; otherwise a VideoGroup with the time_not_ok video is shown.
                if (tappedItem.buttonState == VideoItem.ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST) {

                    if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                        // 如果是电脑，直接打开视频文件
                        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                            try {
                                Desktop.getDesktop().open(new File(tappedItem.videoFile.getAbsolutePath()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // Report key: "01", the type id padded to three digits, the last three
                            // characters of the upper name, then 13; type id 7 and a name ending
                            // in 012 give "0100701213". Any failure here is ignored so playback
                            // still starts.
                            StringBuilder key = new StringBuilder();
                            key.append("01");
                            key.append(classType.typeId < 10 ? "00" : (classType.typeId < 99 ? "0" : ""));
                            key.append(classType.typeId);
                            key.append(tappedItem.getUpperName().substring(tappedItem.getUpperName().length() - 3));
                            key.append(13);
                            ActionReporter.reportAction(key.toString());

                        } catch (Exception e) {
                        }

                        AssetLoader.getInstance().load(R.window.sound.class);
                        // Playback goes through the shared accountPanel: experience mode off,
                        // switch to this class, then play its file.
                        LoginGame.getInstance().accountPanel.setExperience(false);
                        LoginGame.getInstance().accountPanel.switchClass(tappedItem.getUpperName());
                        LoginGame.getInstance().accountPanel.play(tappedItem.videoFile.getAbsolutePath());

                    } else {
                        addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                    }
                } else if (tappedItem.buttonState == VideoItem.ButtonState.NOT_CAN_DOWNLOAD) {

                    // Plays the lock voice only if the previous one is no longer in the music
                    // list.
                    if (!getMusicList().contains(lockVoice, true)) {
                        lockVoice = playMusic("music/voice/lvo_lock.mp3", false, 1.0f, 0);
                    }

                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int count, int button) {
                // Child 0 is the thumbnail inserted by refreshItem; it turns grey while pressed
                // and back to white on release.
                slot.getChildren().get(0).setColor(pressedColor);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int count, int button) {
                slot.getChildren().get(0).setColor(Color.WHITE);
            }
        });
    }

    /**
     * 生成按钮名称。<li>在Item位置修改后，需要修改此方法</li>
     */
    protected String buildItemName(int i, int currentPage) {
        // For the two EG types: "s01so", then "en" or "zh", then a three-digit number; page 1,
        // slot 2 of EGEN gives num 1 * 6 + 2 + 1 = 9 and "s01soen009".
        if (classType == ClassCache.ClassType.EGZH || classType == ClassCache.ClassType.EGEN) {
            StringBuilder out = new StringBuilder("s01so");
            if (classType == ClassCache.ClassType.EGEN) {
                out.append("en");
            } else {
                out.append("zh");
            }
            // num is one-based and runs on across pages; from 100 on it gets no padding, and from
            // 1000 on it has more than three digits.
            int num = currentPage * itemGroups.length + i + 1;
            if (num < 10) {
                out.append("00");
            } else if (num < 100) {
                out.append("0");
            }
            out.append(num);
            return out.toString().toLowerCase();
        }

        // Other types: "l00" plus the enum name and the same padded number, all lowercased; page
        // 2, slot 0 gives num 13 and the suffix "013".
        StringBuilder out = new StringBuilder("l00");
        out.append(classType.name());
        int num = currentPage * itemGroups.length + i + 1;
        if (num < 10) {
            out.append("00");
        } else if (num < 100) {
            out.append("0");
        }
        out.append(num);
        return out.toString().toLowerCase();
    }

    /**
     * Releases the screen: disposed5 is set first so pending loadCover work drops its pixmaps,
     * then the base class, the window and videos assets, every cached thumbnail, every VideoItem
     * and every pending download are released.
     */
    @Override
    public void dispose() {
        disposed5 = true;

        super.dispose();

        AssetLoader.getInstance().unload(R.window.class);
        AssetLoader.getInstance().unload(R.classes.videos.class);

        for (TextureImage textureImage : thumbnails.values()) {
            textureImage.dispose();
        }
        // Clearing the map drops the references to the disposed images.
        thumbnails.clear();
        for (VideoItem videoItem : itemActors) {
            videoItem.dispose();
        }

        // Null calls are skipped and a failing cancel is logged, so one bad call does not stop the
        // rest.
        for (Call call : downloadCalls) {
            if (call != null) {
                try {
                    call.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        releaseUnusedTextures();
    }

    /**
     * Observer callback: an "update_class" message from SqljetDatabaseOpenHelper, in any letter
     * case, reloads progress and video data and rebinds the slots as refreshClassProgress does,
     * but loads no covers; every other notification goes to the base class.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof SqljetDatabaseOpenHelper && arg != null && arg instanceof String && ((String) arg).equalsIgnoreCase("update_class")) {
            // The lock covers only the scheduling of the job; the work itself runs later on the
            // executor and in the posted runnable.
            synchronized (SqljetDatabaseOpenHelper.class) {
                // 异步获取视频及封面
                ClassCache.executor.execute(() -> {
                    if (UserInfo.get() != null) {
                        classProgress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                    }
                    NetAction.postRunnable(() -> {
                        // 更新视频列表
                        videoInfos = ClassCache.getInstance().getVideoMap(classType);

                        pageCount = (int) Math.ceil(videoInfos.size() / (float) itemGroups.length);
                        if (classType != ClassCache.ClassType.EGZH) {
                            pageCount = (int) Math.ceil(videoInfos.size() / (float) itemGroups.length);
                            pageCount = pageCount > 6 ? pageCount : 6;
                        } else {
                            pageCount = (int) Math.ceil(videoInfos.size() / (float) itemGroups.length);
                            pageCount = pageCount > 5 ? pageCount : 5;
                        }

                        highlightLatestUnlock().run();
                        // 设置视频课程
                        for (final Group group : itemGroups) {
                            VideoItem item = (VideoItem) group.getUserObject();
                            // A slot without a VideoItem is skipped.
                            if (item != null) {
                                item.bindVideo(group,
                                        videoInfos == null ? null : videoInfos.get(group.getName()),
                                        new File(classesDir + group.getName() + File.separator + group.getName() + ".mp4"), classProgress);
                            }
                        }
                    });
                });
            }
        } else {
            super.update(o, arg);
        }
    }

    /**
     * Shows the first-visit guide halo: skipped while one is already showing, and once it is
     * clicked CLASS_GUIDE_SHOWN is stored so it is not offered again.
     */
    @Override
    protected void showGuideHalo() {
        final Preferences prefs = PreferenceStore.getSettingsPreferences();
        if (isHaloShowing()) return;

        if (!prefs.getBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, false)) {
            // Looks up the actor named for page 0, slot 0; if none has that name, as on another
            // page, nothing is shown.
            Actor video = getRoot().findActor(buildItemName(0, 0));
            if (video == null) {
                return;
            }
            // Centres a 358 pixel halo on the slot: for a 227 wide slot, x is coords.x + (227 -
            // 358) / 2 = coords.x - 65.5, truncated to int; y is measured from the top, hence
            // getHeight() minus the stage y.
            Vector2 coords = video.localToStageCoordinates(new Vector2(0, 0));
            // 以第一个视频为中心显示halo
            halo = new GuideActor(new Vector2(
                    (int) (coords.x + (video.getWidth() - 358f) / 2f),
                    (int) (getHeight() - coords.y - (video.getHeight() - 358f) / 2f - 358f)),
                    (Texture) assets.get("main/imgs2/halo_small.png"),
                    GuideActor.GuideType.CLASS,
                    null,
                    true);
            halo.setListener(new GuideActor.GuideListener() {
                @Override
                public void onClick(InputEvent event, float x, float y) {
                    prefs.putBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, true);
                    prefs.flush();
                }
            });
        }
    }

    /**
     * Empty override: this screen shows no back halo of its own.
     */
    @Override
    protected void showBackHalo() {
    }

}
