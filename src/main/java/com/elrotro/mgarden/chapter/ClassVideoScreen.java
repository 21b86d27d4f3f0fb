/*
 * Shows one subject's lessons as six video cards per page and pages through them with arrow
 * buttons or fling gestures. Each card opens, deletes or refuses its lesson according to the
 * card's state. buildUi creates six slot groups, each with a VideoButton as its user object and a
 * cover image at child index 0; turnPage renames the same groups to the lesson names of the new
 * page and reattaches their covers. loadLessonData, and update on an "update_class" notice from
 * the database helper, read lesson data on ClassManager.executor and then post to the render
 * thread to refresh videoInfos, pageCount, the arrows and every button's binding. Cover images are
 * decoded off-thread, turned into textures on the render thread and cached by lesson name until
 * dispose.
 */
package com.elrotro.mgarden.chapter;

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
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.preview.TipDialog;
import com.elrotro.mgarden.utils.UniqueIdUtils;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.ads.UserActionReporter;
import com.elrotro.mgarden.utils.ads.ZipUtils;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.GuideOverlay;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.TintButton;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Observable;

public class ClassVideoScreen extends LessonScreen {
    /**
     * Root folder for downloaded lessons: a lesson's video lives at videoRootDir/<name>/<name>.mp4
     * and its covers under videoRootDir/cover/<name>/.
     */
    protected static String videoRootDir = AppPaths.getInstance().getUserPaths().getRootDir() + "classes" + File.separator;
    /**
     * Six card slots reused on every page; a page turn changes only their names and covers, never
     * the Group objects.
     */
    private Group[] videoGroups = new Group[6];
    private ImageActor background;
    /**
     * One VideoButton per slot, also stored as that slot group's user object so listeners can
     * reach it; all of them are disposed in dispose.
     */
    private VideoButton[] videoItems = new VideoButton[6];
    /**
     * Starts at 6 (5 for EGZH, set in the constructor) and is recomputed from the videoInfos size
     * once data loads, never dropping below that default.
     */
    protected int pageCount = 6;
    protected int currentPage = 0;
    protected TintButton previewButton;
    protected TintButton nextButton;
    Music voiceMusic;
    private Button[] pageButtons;
    private ButtonGroup<Button> pageButtonGroup;
    /**
     * Cover actors keyed by lesson name; a placeholder is stored first and later replaced by the
     * loaded texture's actor.
     */
    private HashMap<String, ImageActor> coverCache = new HashMap<String, ImageActor>();

    /**
     * Pending cover downloads, kept so dispose can cancel any that are still running.
     */
    Array<okhttp3.Call> downloadTasks = new Array<okhttp3.Call>();
    private TextureRegion defaultCoverRegion;
    private TextureRegion lockedCoverRegion;

    /**
     * Queues the window asset group and the bitmap font; both are unloaded again in dispose.
     */
    public ClassVideoScreen(ClassManager.ClassType type) {
        super(type);
        AssetLoader.getInstance().loadGroup((R.window.class));
        AssetLoader.getInstance().loadAsset("classes/videos/bitmapfont.fnt");
        if (type == ClassType.EGZH) {
            pageCount = 5;
        }
    }

    /**
     * Attaches the gesture handling for one card slot: a long press on a downloaded lesson asks
     * whether to delete it, a tap opens a current lesson or plays a lock voice, and touch down/up
     * tint the cover.
     */
    private void bindGroupListeners(final Group group) {
        group.addListener(new ActorGestureListener() {
            final Color pressedColor = new Color(0xccccccff);

            @Override
            public boolean longPress(final Actor actor, float x, float y) {
                boolean triggered = false;
                // The gesture listener's actor is the slot group, so its user object is that
                // slot's VideoButton.
                final VideoButton button = (VideoButton) actor.getUserObject();
                // Only these three states offer deletion; in any other state the method returns
                // false and the long press is not consumed.
                if (button.state == VideoButton.ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST || button.state == VideoButton.ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST || button.state == VideoButton.ButtonState.BUY_DOWNLOAD_LOCK) {
                    // Captures the File at press time; if a page turn rebinds the button to
                    // another lesson while the dialog is open, the identity check below skips the
                    // delete.
                    final File file = button.videoFile;
                    new TipDialog().setMessage("\u662f\u5426\u5220\u9664\u8be5\u8bfe\u7a0b\uff1f").setDisposeOnHide().show(ClassVideoScreen.this, new Runnable() {

                        @Override
                        public void run() {
                            // Deletes only when the button still holds the same File object; on
                            // success the card is rebound so it shows its new state, the info gets
                            // update flag 1 and ClassManager saves the lesson.
                            if (button.videoFile == file && button.videoFile.delete()) {
                                button.bind(actor, videoInfos.get(actor.getName()),
                                        button.videoFile, lessonData);
                                videoInfos.get(actor.getName()).setUpdate(1);
                                ClassManager.getInstance().saveLesson(subject, actor.getName());
                            }

                        }
                    }, null);
                    triggered = true;
                }
                return triggered;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                //点击打开微视频
                final VideoButton userObject = (VideoButton) group.getUserObject();
                // Only BUY_DOWNLOAD_UNLOCK_LATEST opens the video; on desktop the mp4 is handed to
                // the system's default application through java.awt.Desktop, and an IOException is
                // only printed.
                if (userObject.state == VideoButton.ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                        try {
                            Desktop.getDesktop().open(new File(userObject.videoFile.getAbsolutePath()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Builds a report code from "01", the padded subject id, the last three
                        // characters of the upper video name and the int 0x0d, which append writes
                        // as "13"; for id 7 and a name ending "012" this gives "0100701213".
                        StringBuilder sb = new StringBuilder();
                        sb.append("01");
                        sb.append(subject.id < 10 ? "00" : subject.id < 99 ? "0" : "");
                        sb.append(subject.id);
                        sb.append(userObject.getUpperVideoName().substring(userObject.getUpperVideoName().length() - 3));
                        sb.append(0x0d);
                        UserActionReporter.reportAction(sb.toString());
                    } catch (Exception e) {

                    }
                    // Stores the user and class ids in the session before handing the video path
                    // to loadImage.
                    GameApplication.getInstance().userSession.setUserId(UserInfo.get().getUid());
                    GameApplication.getInstance().userSession.setClassId(userObject.getUpperVideoName());
                    GameApplication.getInstance().userSession.loadImage(userObject.videoFile.getAbsolutePath());

                } else {

                    if (userObject.state == VideoButton.ButtonState.NOT_CAN_DOWNLOAD) {

                        // Skips the lock voice while voiceMusic is already in the list returned by
                        // playMusic(), so repeated taps do not stack clips.
                        if (!playMusic().contains(voiceMusic, true)) {
                            voiceMusic = playMusic("music/voice/lvo_lock.mp3", false, 1f, 0);
                        }

                    }
                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Child 0 is the cover image, since attachVideoCover always inserts it at index 0.
                group.getChildren().get(0).setColor(pressedColor);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                group.getChildren().get(0).setColor(Color.WHITE);
            }
        });
    }

    /**
     * Moves forward when rightSwipe is true, back otherwise. The arrow is disabled until
     * highlightLatestUnlock re-enables it, so a second click or fling during the 0.3 s animation
     * returns early.
     */
    private void turnPage(boolean rightSwipe) {
        if (rightSwipe) {
            if (!nextButton.isVisible() || (nextButton.getTouchable() == Touchable.disabled)) return;
            nextButton.setTouchable(Touchable.disabled);
            currentPage++;
        } else {
            if (!previewButton.isVisible() || (previewButton.getTouchable() == Touchable.disabled)) return;
            previewButton.setTouchable(Touchable.disabled);
            currentPage--;
        }
        // Runs after the 0.3 s fade-out to re-enable the arrows, set their visibility and check
        // the page dot.
        background.addAction(Actions.delay(0.3f, Actions.run(highlightLatestUnlock())));
        for (int i = 0; i < videoGroups.length; i++) {
            final Group group = videoGroups[i];
            group.setVisible(true);
            // On the last page of a five-page subject, slots 4 and 5 are hidden: page 4 maps to
            // lessons 25–30, so only lessons 25–28 stay visible.
            if (5 == pageCount && 4 == currentPage) {
                if (i == 4 || i == 5) {
                    group.setVisible(false);
                }
            }
            final int groupIndex = i;
            // Each slot fades out first; the runnable then renames it with the already updated
            // currentPage, fades it back in and attaches the cover for the new name.
            group.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {

                @Override
                public void run() {
                    group.setName(videoName(groupIndex, currentPage));
                    group.addAction(Actions.fadeIn(0.3f));
                    attachVideoCover(group);
                }
            })));
        }

    }

    /**
     * Returns a runnable that re-enables both arrows, hides the back arrow on page 0 and the next
     * arrow on the last page, and checks the current page dot.
     */
    private Runnable highlightLatestUnlock() {
        return new Runnable() {
            @Override
            public void run() {
                // Guards against being run before addCourseCards has created the arrows.
                if (previewButton == null || nextButton == null) return;
                previewButton.setTouchable(Touchable.enabled);
                nextButton.setTouchable(Touchable.enabled);
                if (currentPage <= 0) {
                    previewButton.setVisible(false);
                } else {
                    previewButton.setVisible(true);
                }
                if (currentPage >= pageCount - 1) {
                    nextButton.setVisible(false);
                } else {
                    nextButton.setVisible(true);
                }
                // pageButtons is sized once in buildUi, while pageCount can grow after data loads,
                // so pages past the last dot leave the dots unchanged.
                if (currentPage < pageButtons.length) {
                    pageButtons[currentPage].setChecked(true);
                }


            }
        };
    }

    /**
     * Lesson number is indexInPage + page * 6 + 1, zero-padded to three digits and left unpadded
     * from 100 on. For EGEN, slot 2 on page 1 gives 9 and the name "s01soen009". Other subjects
     * use "l00" plus the subject name, lowercased, so slot 0 on page 0 ends in "001".
     */
    protected String videoName(int indexInPage, int page) {
        String videoName = null;
        StringBuilder sb;
        if (subject == ClassType.EGEN || subject == ClassType.EGZH) {
            sb = new StringBuilder("s01so");
            if (subject == ClassType.EGEN) {
                sb.append("en");

            } else {
                sb.append("zh");
            }
            int lessonNumber = indexInPage + page * videoGroups.length + 1;
            if (lessonNumber < 10) {
                sb.append("00");
            } else if (lessonNumber < 100) {
                sb.append("0");
            }
            sb.append(lessonNumber);
            videoName = sb.toString().toLowerCase();
        } else {
            sb = new StringBuilder("l00");
            sb.append(subject.name());
            int lessonNumber = indexInPage + page * videoGroups.length + 1;
            if (lessonNumber < 10) {
                sb.append("00");
            } else if (lessonNumber < 100) {
                sb.append("0");
            }
            sb.append(lessonNumber);
            videoName = sb.toString().toLowerCase();
        }
        return videoName;
    }

    /**
     * Puts the cached or placeholder cover for the group's current name at child 0 and rebinds the
     * slot's VideoButton to that lesson's info and mp4 path.
     */
    protected void attachVideoCover(Group group) {
        ImageActor imageActor = coverCache.get(group.getName());


        // A slot holds its VideoButton plus at most one cover, so more than one child means child
        // 0 is the old cover; on the first call only the button is there.
        if (group.getChildren().size > 1) {
            group.getChildren().get(0).remove();
        }

        // With no cached cover, the lock placeholder is used when the lesson has no info and the
        // default placeholder otherwise. It is cached so later page turns reuse it until a loaded
        // cover replaces it.
        if (imageActor == null) {
            imageActor = new ImageActor(videoInfos == null || videoInfos.get(group.getName()) == null ? lockedCoverRegion : defaultCoverRegion);
            coverCache.put(group.getName(), imageActor);
        } else {
            // A cached cover restarts from 0.6 alpha and fades in alongside the slot.
            imageActor.getColor().a = 0.6f;
            imageActor.addAction(Actions.fadeIn(0.3f));
        }
        imageActor.setSize(group.getWidth(), group.getHeight());
        group.addActorAt(0, imageActor);

        ((VideoButton) group.getUserObject()).bind(group, videoInfos == null ? null : videoInfos.get(group.getName()), new File(videoRootDir + group.getName() + File.separator + group.getName() + ".mp4"), lessonData);
    }

    /**
     * Decodes the cover into a Pixmap on the executor thread, then creates the Texture in a posted
     * runnable because GL objects must be made on the render thread. The result is cached under
     * lessonId.
     */
    protected void loadCoverAsync(final String lessonId, final File coverFile) {
        ClassManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Pixmap pixmap = new Pixmap(Gdx.files.absolute(coverFile.getAbsolutePath()));
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Texture texture = new Texture(pixmap);
                                // The Pixmap is no longer needed once its pixels are uploaded to
                                // the Texture.
                                pixmap.dispose();
                                ImageActor imageActor = new ImageActor(texture);
                                coverCache.put(lessonId, imageActor);
                                // Only a slot currently showing this lesson is refreshed; other
                                // slots pick the cover up from coverCache on a later page turn.
                                for (Group group : videoGroups) {
                                    if (group == null || group.getName() == null) continue;
                                    if (group.getName().equals(lessonId)) {
                                        attachVideoCover(group);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    // Deleting a cover that failed to load makes the next
                                    // loadLessonData find it missing and download it again.
                                    if (coverFile != null) coverFile.delete();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                        }
                    });

                } catch (Exception e) {
                    try {
                        // Same as the render-thread failure path: a file that cannot be decoded is
                        // deleted so it is fetched again.
                        if (coverFile != null) coverFile.delete();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Uses only paths[0], for the background, and places the two arrows at fixed positions
     * measured from the screen height; next calls turnPage(true) and preview calls
     * turnPage(false).
     */
    @Override
    protected void addCourseCards(final String... paths) {
        background = new ImageActor(paths[0]);
        addActor(background);


        nextButton = new TintButton(atlas.findRegion("button_next"));
        nextButton.setPosition(1148, getHeight() - 474);
        nextButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnPage(true);
            }
        });
        addActor(nextButton);

        previewButton = new TintButton(atlas.findRegion("button_preview"));
        previewButton.setPosition(199, getHeight() - 475);
        addActor(previewButton);
        previewButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnPage(false);
            }
        });


    }

    @Override
    protected synchronized void loadLessonData() {
        // Reads the user's lesson data on the executor only when a user is logged in, then does
        // all actor work in a posted runnable on the render thread.
        super.loadLessonData();

        ClassManager.executor.execute(new Runnable() {
            @Override
            public void run() {

                if (UserInfo.get() != null)
                    lessonData = AppPaths.getInstance().getUserPaths().getLessonData(UserInfo.get().getUid());
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        videoInfos = ClassManager.getInstance().getVideoInfos(subject);
                        if (subject != ClassType.EGZH) {
                            // Pages are ceil(count / 6) with a floor of 6 (5 for EGZH); 40 lessons
                            // give ceil(6.67) = 7, while 20 give 4, which is raised to 6.
                            pageCount = (int) Math.ceil(videoInfos.size() / (float) 6);
                            pageCount = pageCount > 6 ? pageCount : 6;
                        } else {
                            pageCount = (int) Math.ceil(videoInfos.size() / (float) 6);
                            pageCount = pageCount > 5 ? pageCount : 5;
                        }
                        highlightLatestUnlock().run();
                        // Depends on buildUi having filled videoGroups before this runnable runs.
                        for (Group group : videoGroups) {
                            ((VideoButton) group.getUserObject()).bind(group, videoInfos == null ? null : videoInfos.get(group.getName()), new File(videoRootDir + group.getName() + File.separator + group.getName() + ".mp4"), lessonData);
                        }
                        for (final String key : videoInfos.keySet()) {
                            ClassResult.VideoInfo videoInfo = videoInfos.get(key);
                            // The cover's file name is the unique id of its URL, so a changed URL
                            // yields a new name. When that file is missing, the lesson's whole
                            // cover folder is removed before downloading, dropping stale covers.
                            final File coverFile = new File(videoRootDir + "cover"
                                    + File.separator + key + File.separator
                                    + UniqueIdUtils.getUniqueId(videoInfo.getClass_cover()));
                            if (!coverFile.exists()) {
                                try {
                                    ZipUtils.deleteRecursively(coverFile.getParentFile());
                                } catch (Exception e) {
                                }
                                // The download Call is stored so dispose can cancel it; a finished
                                // download goes through the same async load as an existing file.
                                downloadTasks.add(NetHelper.downloadFile(videoInfo.getClass_cover(), coverFile, new NetHelper.DownloadCallback() {
                                    @Override
                                    public void onDownloaded(File toFile) {

                                        loadCoverAsync(key, toFile);
                                    }
                                }));

                            } else {
                                loadCoverAsync(key, coverFile);
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public void dispose() {
        // Disposes the base screen, then the cached covers, the buttons, any running downloads and
        // finally the assets queued in the constructor; errors are only printed.
        super.dispose();
        for (ImageActor actor : coverCache.values()) {
            actor.dispose();
        }
        coverCache.clear();
        for (VideoButton button : videoItems) {
            button.dispose();
        }
        for (okhttp3.Call c : downloadTasks) {
            try {
                if (c != null && !c.isCanceled()) {
                    c.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            AssetLoader.getInstance().unloadGroup(R.window.class);
            AssetLoader.getInstance().unload("classes/videos/bitmapfont.fnt");
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    protected void showGuideHint() {
        final Preferences prefs = PreferenceStore.getSettingsPrefs();
        // Shows the class guide once: it returns early while another hint is up or once the
        // preference has been set by a click on the halo.
        if (isHintShowing() || prefs.getBoolean(PreferenceStore.KEY_CLASS_GUIDE, false)) return;
        Actor actor = getRoot().findActor(videoName(0, 0));
        if (actor != null) {
            // Centres a 358-pixel square over the first lesson of page 0 and flips y to a top-left
            // origin. A slot at stage (327, 407), sized 227 by 182, gives x = 327 − 65.5 → 261 and
            // y = height − 407 + 88 − 358 = height − 677.
            Vector2 vector = actor.localToStageCoordinates(new Vector2(0, 0));
            Vector2 location = new Vector2(
                    (int) (vector.x + (actor.getWidth() - 358) / 2), (int) (getHeight() - vector.y - (actor.getHeight() - 358) / 2 - 358));
            halo = new GuideOverlay(location, (Texture) assets.get("main/imgs/halo_small.png")
                    , GuideOverlay.GuideType.CLASS, null);
            halo.setClickCallback(new GuideOverlay.ClickCallback() {
                @Override
                public void onClick(InputEvent event, float x, float y) {
                    // The preference is saved only when the halo is clicked, so the guide returns
                    // on each visit until then.
                    prefs.putBoolean(PreferenceStore.KEY_CLASS_GUIDE, true);
                    prefs.flush();
                }
            });


        }

    }

    /**
     * Overrides the base hint with no action, so this screen shows no back hint.
     */
    @Override
    protected void showBackHint() {

    }

    @Override
    public void buildUi() {
        atlas = (TextureAtlas) assets.get("classes/videos/video.atlas");

        if (subject == ClassType.EGEN || subject == ClassType.EGZH) {
            addCourseCards("classes/videos/rgb888_bg_EG.png");
        } else {
            // Background paths for other subjects replace "bg_CH" with "bg_" plus the subject
            // name.
            String bgPath = "classes/videos/rgb888_bg_CH.png".replace("bg_CH", "bg_" + subject.name());
            addCourseCards(bgPath);

        }
        // The placeholder regions must exist before attachVideoCover runs for the slots below.
        defaultCoverRegion = new TextureRegion(atlas.findRegion("video_default"));
        lockedCoverRegion = new TextureRegion(atlas.findRegion("video_lock"));

        super.buildUi();

        for (int i = 0; i < 6; i++) {
            videoGroups[i] = new Group();
            videoGroups[i].setSize(227, 182);
            // Lays slots out in a 3 by 2 grid, 273 pixels apart: column i % 3, top row at y 407
            // and bottom row at 168; slot 4 lands at (600, 168).
            videoGroups[i].setPosition(327 + i % 3 * (227 + 46), i / 3 == 0 ? 407 : 168);
            videoGroups[i].setName(videoName(i, 0));
            bindGroupListeners(videoGroups[i]);
            videoItems[i] = new VideoButton(this);
            videoGroups[i].setUserObject(videoItems[i]);
            videoGroups[i].addActor(videoItems[i]);
            attachVideoCover(videoGroups[i]);
            addActor(videoGroups[i]);
        }

        pageButtonGroup = new ButtonGroup<Button>();
        // One dot per page known at this point, which is the constructor's default unless data has
        // already loaded.
        pageButtons = new Button[pageCount];
        TextureRegionDrawable up = new TextureRegionDrawable(atlas.findRegion("ic_page_breaks_unselected"));
        TextureRegionDrawable checkUp = new TextureRegionDrawable(atlas.findRegion("ic_page_breaks_selected"));
        Button.ButtonStyle style = new Button.ButtonStyle(up, up, checkUp);
        for (int i = 0; i < pageButtons.length; i++) {
            pageButtons[i] = new Button(style);
            // Five dots are spaced 40 pixels apart, other counts 27.
            if (5 == pageCount) {
                pageButtons[i].setPosition(602 + i * 40, 129);
            } else {
                pageButtons[i].setPosition(602 + i * 27, 129);
            }
            // Disabled dots only show the page; the ButtonGroup keeps exactly one checked at a
            // time.
            pageButtons[i].setDisabled(true);
            addActor(pageButtons[i]);
            pageButtonGroup.add(pageButtons[i]);
        }
        pageButtons[currentPage].setChecked(true);

        // Sets the starting arrow state, which on page 0 hides the back arrow.
        highlightLatestUnlock().run();

        addBackButton(atlas, new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });

        // When isExamined is true, the arrows and dots are removed and no fling listener is added,
        // so nothing calls turnPage and the screen stays on page 0.
        if (GameSettings.getInstance().isExamined()) {
            nextButton.remove();
            previewButton.remove();
            for (Button button : pageButtons) {
                button.remove();
            }
        } else {
            addListener(new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                    // A fling faster than 30 to the right goes back a page, one faster than 30 to
                    // the left goes forward, and slower flings are ignored.
                    if (velocityX > 30) {
                        turnPage(false);
                    } else if (velocityX < -30) {
                        turnPage(true);
                    }
                }


            });
        }


    }

    @Override
    public void update(Observable o, final Object arg) {
        if (o instanceof SqljetDatabaseOpenHelper && arg != null && arg instanceof String && ((String) arg).equalsIgnoreCase("update_class")) {
            // The lock is held only while the task is queued; the task itself runs later on the
            // executor without it.
            synchronized (SqljetDatabaseOpenHelper.class) {
                ClassManager.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (UserInfo.get() != null)
                            lessonData = AppPaths.getInstance().getUserPaths().getLessonData(UserInfo.get().getUid());
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {


                                videoInfos = ClassManager.getInstance().getVideoInfos(subject);
                                pageCount = (int) Math.ceil(videoInfos.size() / (float) 6);
                                if (subject != ClassType.EGZH) {
                                    pageCount = (int) Math.ceil(videoInfos.size() / (float) 6);
                                    pageCount = pageCount > 6 ? pageCount : 6;
                                } else {
                                    pageCount = (int) Math.ceil(videoInfos.size() / (float) 6);
                                    pageCount = pageCount > 5 ? pageCount : 5;
                                }
                                highlightLatestUnlock().run();
                                for (Group group : videoGroups) {
                                    VideoButton button = (VideoButton) group.getUserObject();
                                    if (button == null) continue;
                                    button.bind(group, videoInfos == null ? null : videoInfos.get(group.getName()), new File(videoRootDir + group.getName() + File.separator + group.getName() + ".mp4"), lessonData);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            super.update(o, arg);
        }
    }


}
