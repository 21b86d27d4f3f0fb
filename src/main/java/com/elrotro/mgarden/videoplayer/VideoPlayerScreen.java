/*
 * Plays a list of classes as full-screen video, as audio through the platform's media player, or
 * on a DLNA renderer, and draws the controls for all three. show builds the screen and fades to
 * it. onEnter creates the video actor and the ControlPanel, registers three observers and starts
 * the class at currentIndex, which plays from a cached file named by the MD5 of "classId#version"
 * or is downloaded first. Locked classes open a share or purchase dialog instead of playing, and a
 * later paid-state notification retries the saved pendingIndex. The frame loop and the platform
 * player callbacks feed position, duration and play state into the panel, while analytics events
 * are sent on open, close, play, clicks and unlock dialogs.
 */
package com.elrotro.mgarden.videoplayer;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.album.classlist.BookApi;
import com.elrotro.mgarden.album.classlist.PurchaseDialog;
import com.elrotro.mgarden.album.classlist.ShareUnlockDialog;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreen;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.data.ClassResponseBean;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.ui.SeekBarView;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.DownloadManager;
import com.elrotro.mgarden.utils.netutils.DownloadObservable;
import com.elrotro.mgarden.utils.netutils.DownloadObserver;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.IDLNAControl;
import com.elrotro.mgarden.utils.platform.MediaPlayerCallback;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.platform.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicLong;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * Implements MediaPlayerCallback so the platform player manager can report status, position and
 * completion while audio mode (playMode 1) is active; the screen registers itself only on entering
 * that mode and removes itself on leaving it or in dispose.
 */
public class VideoPlayerScreen extends BaseStage implements MediaPlayerCallback {
    /**
     * Resolved once when the class loads, so Platform.get() must already be set up before this
     * class is first touched; every cached video is a file directly inside this folder.
     */
    private static String cacheDir = Platform.get().getAppManager().getAbsPath() + "VideoCache" + File.separator;
    private static long msPerSecond = 1000;
    private static long msPerMinute = msPerSecond * 60;
    private static long msPerHour = msPerMinute * 60;
    /**
     * Shared by every formatTime call and cleared at its start; each call returns a fresh String
     * from toString, but calls must not overlap across threads.
     */
    private static StringBuilder timeBuilder = new StringBuilder();
    /**
     * Every font created in the constructor is added here so dispose can release all of them in
     * one loop.
     */
    private ArrayList<NativeFont> fonts = new ArrayList<>(3);
    /**
     * The video actor from the platform; created in onEnter and nulled in dispose, which is why
     * most uses check it for null.
     */
    private PausableActor player;
    /**
     * Key in "classId#version" form of the download this screen follows; the download observer
     * reports it as its tag, and a new download cancels the previous key when it differs.
     */
    private String downloadKey = "";
    private List<ClassInfoBean> classList;
    private BaseStage hostScreen;
    private NativeFont fontMedium;
    private NativeFont fontSmall;
    private NativeFont fontLarge;
    private NativeFont fontXLarge;
    private NativeFont fontHuge;
    /**
     * Set by the video end task to the class that just finished; reportVideoPlay sends
     * PlayComplete true only for this same instance.
     */
    private ClassInfoBean lastClass;
    /**
     * The class most recently loaded into the video actor from cache; playClassAt reports its play
     * event before switching in video mode.
     */
    private ClassInfoBean playingClass;
    /**
     * True when the first class's type contains SOZHEX or SOEX; the audio button then stays
     * visible and switches between video and audio instead of video and DLNA.
     */
    private boolean tvMode;
    private TextureImage backdrop;
    private ControlPanel controlPanel;
    /**
     * Set in dispose so download callbacks already queued through NetAction.postRunnable skip
     * their UI work afterwards.
     */
    private boolean disposed4;
    private int playMode = 0; // 0 => video, 1 => audio, 2 => dlna
    private IDLNAControl dlnaControl;
    /**
     * Start of the current play session; reset whenever a new class starts, and used for PlayTime
     * and for the start time and elapsed time sent with class progress.
     */
    private AtomicLong playStartTime = new AtomicLong(System.currentTimeMillis());
    /**
     * Last known position and duration in milliseconds, refreshed by act in video and DLNA modes
     * and by updatePosition in audio mode; read when progress is reported on switching class or
     * leaving.
     */
    private int positionMs;
    private int durationMs;
    /**
     * Whether the current class was started by the end of the previous one (true) or by the user
     * (false); sent as AutoPlay.
     */
    private boolean autoPlay = false;
    /**
     * Set by reportVideoOpen so reportVideoClose can send the time between them as ViewTime.
     */
    private long viewStartMs;
    /**
     * Reacts to BaseLearningControl notifications only: arg "0" or "1" runs onVisible, which
     * pauses a playing video, and "4" runs refreshDownloadDialog, which resumes a paused one; any
     * other value or a null arg is ignored.
     */
    private Observer playerObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof BaseLearningControl && arg != null) {
                // Compares the text form of arg, so an Integer 0 and the String "0" both match.
                if ("0".equalsIgnoreCase("" + arg)) {
                    onVisible();
                } else if ("1".equalsIgnoreCase("" + arg)) {
                    onVisible();
                } else if ("4".equalsIgnoreCase("" + arg)) {
                    refreshDownloadDialog();
                }
            }
        }
    };
    /**
     * Index into classList of the class now playing; most reads take it modulo the list size.
     */
    private int currentIndex;
    /**
     * Index of the class whose purchase dialog was shown last; classListObserver plays it once the
     * paid state has been refetched. Starts at 0.
     */
    private int pendingIndex;
    /**
     * When PaidClassRegistry notifies, refetches the class list for the first class's type and id,
     * copies changed isPay and isFree values onto the matching local beans by package name,
     * refreshes their flags and then retries playClassAt with pendingIndex.
     */
    private Observer classListObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (classList == null || classList.size() == 0) {
                return;
            }

            BookApi.getClassContentList(new NetAction.Callback() {
                @Override
                public void success(NetResult result) {
                    handleClassList((ClassResponseBean) result);
                }

                public void handleClassList(ClassResponseBean result) {
                    if (controlPanel == null || result == null || result.getInfo() == null || result.getInfo().getClassList() == null || result.getInfo().getClassList().size() == 0) {
                        return;
                    }

                    if (classList == null || classList.size() == 0) {
                        return;
                    }

                    // Indexes local beans by package name so each fetched bean is matched in one
                    // lookup; fetched beans not in the local list are skipped.
                    Map<String, ClassInfoBean> current = new HashMap<>(classList.size());
                    for (ClassInfoBean c : classList) {
                        current.put(c.getPkgName(), c);
                    }

                    for (ClassInfoBean latest : result.getInfo().getClassList()) {
                        if (!current.containsKey(latest.getPkgName())) {
                            continue;
                        }

                        ClassInfoBean existing = current.get(latest.getPkgName());
                        // Only beans whose isPay or isFree changed are updated, so unchanged tiles
                        // keep their flag state.
                        if (existing.getIsPay() == latest.getIsPay() && existing.isFree() == latest.isFree()) {
                            continue;
                        }

                        existing.setIsPay(latest.getIsPay());
                        existing.setFree(latest.isFree());

                        controlPanel.updateCompleteFlag(existing);
                    }

                    // Retried even if nothing changed; playClassAt shows the dialog again when the
                    // class is still locked.
                    playClassAt(pendingIndex, false);
                }
            }, classList.get(0).getClassType(), classList.get(0).isOnlyClass(), classList.get(0).getId(), "");
        }
    };
    /**
     * "Song" when the first package name contains SO in any case, otherwise "Cartoon"; set in
     * onEnter, and the open and close reports are skipped while it is null.
     */
    private String videoType;
    /**
     * On an "update_class" notification from the database helper, reloads completion progress into
     * the class tiles.
     */
    private Observer classUpdateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if ("update_class".equals(arg)) {
                refreshClassProgress();
            }
        }
    };
    /**
     * The download tracked for the current class; cancelled when playback starts from cache or
     * when switching to audio or DLNA.
     */
    private DownloadObservable downloadTask;

    /**
     * Sends VideoPlayView and records viewStartMs; called from the panel's setStage and whenever
     * showBars reveals the hidden class-list bar in video mode.
     */
    private void reportVideoOpen() {
        if (Platform.get() == null || videoType == null) {
            return;
        }

        this.viewStartMs = System.currentTimeMillis();

        final Map<String, Object> info = new HashMap<>();

        info.put("VideoType", videoType);

        // The first matching code wins, tested in this order: a package "com.x.sozh01" upper-cases
        // to contain SO and gives SongList even if it also contained ST; no match gives QMList.
        String p = classList.get(0).getPkgName().toUpperCase();
        String s = p.contains("SO") ? "SongList"
                : p.contains("ST") ? "StoryList"
                : p.contains("LI") ? "HabitList"
                : p.contains("GE") ? "GeographyList"
                : p.contains("SE") ? "ScienceList"
                : p.contains("HI") ? "HistoryList"
                : p.contains("CH") ? "SinologyList"
                : "QMList";
        info.put("BackwardPage", s);

        Platform.get().getAppManager().track("VideoPlayView", info);
    }

    /**
     * Sends ExitVideoPlayView with the same page name as reportVideoOpen plus ViewTime; hideBars
     * calls it in video mode.
     */
    private void reportVideoClose() {
        if (Platform.get() == null || videoType == null) {
            return;
        }

        final Map<String, Object> info = new HashMap<>();

        info.put("VideoType", videoType);

        String p = classList.get(0).getPkgName().toUpperCase();
        String s = p.contains("SO") ? "SongList"
                : p.contains("ST") ? "StoryList"
                : p.contains("LI") ? "HabitList"
                : p.contains("GE") ? "GeographyList"
                : p.contains("SE") ? "ScienceList"
                : p.contains("HI") ? "HistoryList"
                : p.contains("CH") ? "SinologyList"
                : "QMList";
        info.put("BackwardPage", s);
        // Example: a view opened at 10000 ms and closed at 25000 ms sends 15000.
        info.put("ViewTime", System.currentTimeMillis() - this.viewStartMs);

        Platform.get().getAppManager().track("ExitVideoPlayView", info);
    }

    /**
     * Sends VideoPlayMoudleClick for a control the user touched; the module names passed here are
     * Pause, Play, ProgressBar, VideoShiftAudio and Projection.
     */
    private void reportModuleClick(ClassInfoBean classInfoBean, String module) {
        if (Platform.get() == null) {
            return;
        }

        final Map<String, Object> info = new HashMap<>();

        info.put("ProductType", "Video");
        info.put("VideoType", videoType);
        info.put("SecondClassMoudle", module);
        info.put("ProductName", classInfoBean.getParentName());
        info.put("ProductID", classInfoBean.getClassType());
        info.put("CategoryName", classInfoBean.getName());
        info.put("CategoryID", classInfoBean.getId());
        info.put("ClassName", classInfoBean.getClassName());
        info.put("ClazzID", ClassCache.getLastSegment(classInfoBean.getPkgName()));

        Platform.get().getAppManager().track("VideoPlayMoudleClick", info);
    }

    /**
     * Sends a VideoPlay event for the class whose session is ending or starting, using the current
     * playMode, autoPlay and playStartTime.
     */
    private void reportVideoPlay(ClassInfoBean classInfoBean) {
        if (Platform.get() == null || Platform.get().getAppManager() == null) {
            return;
        }

        final Map<String, Object> info = new HashMap<>();

        info.put("ProductType", "Video");
        info.put("VideoType", videoType);
        // PlayTime is sent only when more than 5000 ms have passed since playStartTime: 3000 ms is
        // left out, 12000 ms is sent as 12000.
        if (5000 < System.currentTimeMillis() - playStartTime.get()) {
            info.put("PlayTime", System.currentTimeMillis() - playStartTime.get());
        }
        info.put("AutoPlay", autoPlay);
        // 0 maps to Normal, 1 to VideoShiftAudio and any other mode to Projection.
        info.put("VideoPlayMode", playMode == 0 ? "Normal" : 1 == playMode ? "VideoShiftAudio" : "Projection");
        info.put("ProductName", classInfoBean.getParentName());
        info.put("ProductID", classInfoBean.getClassType());
        info.put("CategoryName", classInfoBean.getName());
        info.put("CategoryID", classInfoBean.getId());
        info.put("ClassName", classInfoBean.getClassName());
        info.put("ClazzID", ClassCache.getLastSegment(classInfoBean.getPkgName()));
        // True only when the video end task set lastClass to this exact bean before the next class
        // was started.
        info.put("PlayComplete", lastClass != null && lastClass == classInfoBean);

        Platform.get().getAppManager().track("VideoPlay", info);
    }

    /**
     * Only stores arguments and prepares fonts; actors are built later in onEnter. classList must
     * hold at least one class, since its first entry is read here and most other methods index
     * into it.
     */
    public VideoPlayerScreen(List<ClassInfoBean> classList, int index, BaseStage hostScreen) {
        // Loads the videoplayer asset group that the panel's textures come from; dispose unloads
        // it.
        AssetLoader.getInstance().loadGroup(R.videoplayer.class);

        this.classList = classList;
        if (classList.get(0).getClassType().contains("SOZHEX") || classList.get(0).getClassType().contains("SOEX")) {
            tvMode = true;
        }
        this.currentIndex = index;
        this.hostScreen = hostScreen;
        // The fields are null in a fresh instance, so all five fonts are created: sizes 20, 16,
        // 24, 30 and 36, all white.
        if (fontMedium == null) {
            this.fontMedium = new NativeFont();
            this.fontMedium.setSize(20);
            this.fontMedium.setTextColor(Color.WHITE);
            fonts.add(fontMedium);
        }
        if (fontSmall == null) {
            this.fontSmall = new NativeFont();
            this.fontSmall.setSize(16);
            this.fontSmall.setTextColor(Color.WHITE);
            fonts.add(fontSmall);
        }
        if (fontLarge == null) {
            this.fontLarge = new NativeFont();
            this.fontLarge.setSize(24);
            this.fontLarge.setTextColor(Color.WHITE);
            fonts.add(fontLarge);
        }
        if (fontXLarge == null) {
            this.fontXLarge = new NativeFont();
            this.fontXLarge.setSize(30);
            this.fontXLarge.setTextColor(Color.WHITE);
            fonts.add(fontXLarge);
        }
        if (fontHuge == null) {
            this.fontHuge = new NativeFont();
            this.fontHuge.setSize(36);
            this.fontHuge.setTextColor(Color.WHITE);
            fonts.add(fontHuge);
        }
    }

    /**
     * The back key acts like tapping the panel's back button, so it reports progress and fades
     * back to the host screen; nothing happens before onEnter has built the panel.
     */
    @Override
    public void handleBackPress() {
        if (controlPanel != null) {
            ClickUtils.fireClicks(controlPanel.backButton);
        }
    }

    @Override
    public void onEnter() {
        Platform.get().getAppManager().getPlayerManager();

        // init video type
        if (classList != null && classList.size() != 0) {
            videoType = classList.get(0).getPkgName().toUpperCase().contains("SO") ? "Song" : "Cartoon";
        }

        // Shown behind the player only outside video mode, centred on the stage.
        backdrop = new TextureImage("videoplayer/imgs/background_01.png");
        backdrop.setVisible(playMode != 0);
        backdrop.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(backdrop);

        // The video actor runs the start task when a file is loaded and the end task when it
        // finishes; both hand their work to NetAction.postRunnable.
        player = Platform.get().getAppManager().createVideo();
        player.setStartTask(new Runnable() {
            @Override
            public void run() {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        int videoWidth = player.getVideoWidth();
                        int videoHeight = player.getVideoHeight();
                        // Area available for video: width minus the right inset, height between
                        // the top and bottom insets.
                        float w = getAvailableWidth() - getRightInset();
                        float h = getBottomInset() - getTopInset();

                        // fit the video inside the available area, keeping its aspect ratio
                        if ((w / h) > (videoWidth * 1.0f / videoHeight)) {
                            player.setSize(videoWidth * 1.0f * h / videoHeight, h);
                        } else {
                            player.setSize(w, videoHeight * 1.0f * w / videoWidth);
                        }
                        player.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                        // Starts playback after the resize.
                        player.onResume();
                    }
                });
            }
        });
        addActor(player);

        // Assigned before addActor because adding the panel calls its setStage, which builds the
        // UI and checks this field to schedule the first auto-hide. The panel's fontLarge slot
        // gets the 36 px font and its fontHuge slot the 30 px font.
        controlPanel = new ControlPanel(classList, fontMedium, fontHuge, fontXLarge);
        addActor(controlPanel);

        // When a video ends: remember it for PlayComplete, report full progress, then move to the
        // next index; playClassAt wraps past the last class to the first, so with 5 classes index
        // 5 plays index 0.
        player.setEndTask(new Runnable() {
            @Override
            public void run() {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        lastClass = classList.get(currentIndex);
                        reportClassProgress(lastClass, 1);

                        playClassAt(currentIndex + 1, true);
                    }
                });
            }
        });

        // All three observers are removed again in dispose.
        SqljetDatabaseOpenHelper.getInstance().addObserver(classUpdateObserver);
        PaidClassRegistry.getInstance().addObserver(classListObserver);
        BaseLearningControl.getInstance(Gdx.app).addObserver(playerObserver);
        // Starts the class at the index given to the constructor, from cache or by download.
        playCurrentClass();
    }

    /**
     * Fetches completion progress for the logged-in user on ClassCache.executor, then posts the UI
     * update; the "cls" entry is passed to markCompleted as a list of maps. Does nothing without a
     * user id.
     */
    private void refreshClassProgress() {
        if (UserInfo.get() != null && UserInfo.get().getUid() != null) {
            ClassCache.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task because the user or platform may have changed
                    // before it runs.
                    if (UserInfo.get() == null || UserInfo.get().getUid() == null || Platform.get() == null || Platform.get().getAppManager() == null) {
                        return;
                    }

                    final Map progress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());

                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (controlPanel != null && progress != null && progress.containsKey("cls")) {
                                controlPanel.markCompleted((List) progress.get("cls"));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends a completion record: user id, upper-cased class id taken from the package name,
     * session start, milliseconds elapsed since then, a false flag and the progress value (1 when
     * a class finishes or starts on DLNA). Skipped without a non-empty user id or class id.
     */
    private void reportClassProgress(ClassInfoBean classInfoBean, int progress) {
        if (classInfoBean == null || UserInfo.get() == null || UserInfo.get().getUid() == null || 0 == UserInfo.get().getUid().length()) {
            return;
        }

        String id = ClassCache.getLastSegment(classInfoBean.getPkgName());
        if (id == null || 0 == id.length()) {
            // id not found
            return;
        }

        Platform.get().getAppManager().videoClsCompletion(UserInfo.get().getUid(), id.toUpperCase(),
                playStartTime.get(),
                System.currentTimeMillis() - playStartTime.get(),
                false,
                progress);
    }

    /**
     * Moves between video (0), audio (1) and DLNA (2). Leaving DLNA stops the renderer first; the
     * backdrop shows in any mode but video, and the panel updates its buttons and voice panel
     * before the mode-specific start below.
     */
    private void switchPlayMode(int targetPlayMode) {
        if (playMode == targetPlayMode) {
            return;
        }

        if (2 == playMode) {
            if (dlnaControl != null) {
                dlnaControl.stop();
            }
        }

        playMode = targetPlayMode;

        if (backdrop != null) {
            backdrop.setVisible(targetPlayMode != 0);
        }
        if (controlPanel != null) {
            controlPanel.updatePlayMode(targetPlayMode);
        }

        // Audio: stop any download and the video actor, register for player callbacks and hand the
        // platform player a one-track list for the current class, played from position 0.
        if (1 == targetPlayMode) {
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            playStartTime.set(System.currentTimeMillis());
            if (player != null) {
                player.onPause();
                player.setVisible(false);
            }
            Platform.get().getAppManager().getPlayerManager().addCallbacks(VideoPlayerScreen.this);

            List<Track> list = new ArrayList<Track>(classList.size());

            ClassInfoBean classInfoBean = classList.get(currentIndex % classList.size());

            reportVideoPlay(classInfoBean);

            Track track = new Track();
            track.setImageUrl(classInfoBean.getClassCover());
            track.setUrl(classInfoBean.getResUrl());
            // Track ids use the same "classId#version" form as cache and download keys, e.g. class
            // 12 version 3 gives "12#3"; other methods find the class again by its "classId#"
            // prefix.
            track.setId(String.format("%d#%d", classInfoBean.getClassId(), classInfoBean.getClassVersion()));
            track.setDescription(classInfoBean.getDescription());
            track.setName(classInfoBean.getClassName());
            list.add(track);

            Platform.get().getAppManager().getPlayerManager().play(list, 0);
            Platform.get().getAppManager().getPlayerManager().seekTo(0);
            controlPanel.hideBars();
        } else if (0 == targetPlayMode) {
            if (player != null) {
                player.setVisible(true);
            }

            Track track = Platform.get().getAppManager().getPlayerManager().getCurTack();
            if (track != null) {
                for (ClassInfoBean bean : classList) {
                    String id = track.getId();
                    // The "#" after the id keeps class 1 from matching a track id of "12#3".
                    if (id.startsWith(bean.getClassId() + "#")) {
                        currentIndex = classList.indexOf(bean);
                        break;
                    }
                }
            }
            playCurrentClass();

            Platform.get().getAppManager().getPlayerManager().pause();
            Platform.get().getAppManager().getPlayerManager().init(null, 0);
            Platform.get().getAppManager().getPlayerManager().removeCallbacks(VideoPlayerScreen.this);

            controlPanel.showBars();
            // Clearing the root's actions drops any earlier hide timer so only the new 5 second
            // one runs.
            getRoot().clearActions();
            addAction(Actions.delay(5, Actions.run(new Runnable() {
                @Override
                public void run() {
                    controlPanel.hideBars();
                }
            })));
        } else if (2 == targetPlayMode) {
            if (downloadTask != null) {
                downloadTask.cancel();
            }

            if (player != null) {
                player.onPause();
                player.setVisible(false);
            }

            if (dlnaControl == null) {
                dlnaControl = Platform.get().getAppManager().dlnaControl();
            }
            ClassInfoBean classInfoBean = classList.get(currentIndex % classList.size());
            if (classInfoBean != null) {
                playStartTime.set(System.currentTimeMillis());
                dlnaControl.play(
                        String.format("%d#%d", classInfoBean.getClassId(), classInfoBean.getClassVersion()),
                        classInfoBean.getResUrl()
                );
                reportClassProgress(classInfoBean, 1);
                reportVideoPlay(classInfoBean);

                if (controlPanel != null) {
                    controlPanel.selectClass(classInfoBean);
                }
            }
        }
    }

    /**
     * After the stage's own handling, pauses a playing video and reports Pause; the playerObserver
     * also calls it for notifications "0" and "1".
     */
    @Override
    public void onVisible() {
        super.onVisible();

        if (player != null && player.isPlaying()) {
            player.onPause();
            ClassInfoBean c = classList.get(currentIndex % classList.size());
            reportModuleClick(c, "Pause");
        }
    }

    /**
     * After the stage's own handling, resumes a paused video and reports Play; the playerObserver
     * calls it for notification "4".
     */
    @Override
    public void refreshDownloadDialog() {
        super.refreshDownloadDialog();

        if (player != null && !player.isPlaying()) {
            player.onResume();
            ClassInfoBean c = classList.get(currentIndex % classList.size());
            reportModuleClick(c, "Play");
        }
    }

    /**
     * Polls every frame in video and DLNA modes: position and duration only update while playing,
     * while the play button state is refreshed each frame. Audio mode gets the same data from
     * updatePosition instead.
     */
    @Override
    public void act() {
        super.act();

        if (playMode == 0) {
            if (controlPanel != null && player != null) {
                if (player.isPlaying()) {
                    positionMs = player.getCurrentPosition();
                    durationMs = player.getDuration();
                    controlPanel.updateProgress(positionMs, durationMs);
                }
                controlPanel.updatePlayState(player.isPlaying());
            }
        } else if (2 == playMode) {
            if (controlPanel != null && dlnaControl != null) {
                if (dlnaControl.isPlaying()) {
                    positionMs = dlnaControl.position();
                    durationMs = dlnaControl.duration();
                    controlPanel.updateProgress(positionMs, durationMs);
                }
                controlPanel.updatePlayState(dlnaControl.isPlaying());
            }
        }
    }

    /**
     * Toggles playback in whichever mode is active and reports the action by the state read before
     * toggling; in audio mode player status 3 counts as playing, matching onPlaybackStatusChanged.
     */
    private void togglePlayPause() {
        if (1 == playMode) {
            if (Platform.get().getAppManager().getPlayerManager().getStatus() == 3) {
                Platform.get().getAppManager().getPlayerManager().pause();
                ClassInfoBean c = classList.get(currentIndex % classList.size());
                reportModuleClick(c, "Pause");
            } else {
                Platform.get().getAppManager().getPlayerManager().play();
                ClassInfoBean c = classList.get(currentIndex % classList.size());
                reportModuleClick(c, "Play");
            }
        } else if (0 == playMode) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.onPause();
                    ClassInfoBean c = classList.get(currentIndex % classList.size());
                    reportModuleClick(c, "Pause");
                } else {
                    player.onResume();
                    ClassInfoBean c = classList.get(currentIndex % classList.size());
                    reportModuleClick(c, "Play");
                }
            }
        } else if (2 == playMode) {
            if (dlnaControl != null) {
                if (dlnaControl.isPlaying()) {
                    ClassInfoBean c = classList.get(currentIndex % classList.size());
                    reportModuleClick(c, "Pause");
                } else {
                    ClassInfoBean c = classList.get(currentIndex % classList.size());
                    reportModuleClick(c, "Play");
                }
                // The same call is made whether the renderer was playing or not; the report above
                // used the state read before it.
                dlnaControl.control();
            }
        }
    }

    /**
     * Turns a seek bar fraction from 0 to 1 into milliseconds for the active mode. Example:
     * duration 180000 and value 0.5 seek to 90000.
     */
    private void seekToFraction(float value) {
        if (1 == playMode) {
            if (controlPanel != null) {
                // In audio mode the duration is read from voiceProgress's index, which
                // updatePosition sets to the track duration.
                Platform.get().getAppManager().getPlayerManager().seekTo(
                        (int) (controlPanel.voiceProgress.getIndex() * value)
                );
            }
        } else if (0 == playMode) {
            if (player != null) {
                player.seekTo((int) (player.getDuration() * value));
            }
        } else if (2 == playMode) {
            if (dlnaControl != null) {
                dlnaControl.seek((int) (dlnaControl.duration() * value));
            }
        }
    }

    /**
     * Plays the class at currentIndex, wrapped by the list size, from the cache file named by the
     * MD5 of "classId#version", or starts downloadClass when the file is absent; the download's
     * final state calls back here.
     */
    private void playCurrentClass() {
        // Requests storage permissions each time, before the cache file is checked.
        Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ClassInfoBean classInfoBean = classList.get(currentIndex % classList.size());

        File cacheFile = new File(cacheDir + Md5Utils.md5Hex(String.format("%d#%d", classInfoBean.getClassId(), classInfoBean.getClassVersion())));
        if (cacheFile.exists()) {
            if (downloadTask != null) {
                downloadTask.cancel();
            }

            playStartTime.set(System.currentTimeMillis());

            playingClass = classInfoBean;
            // The start task set in onEnter sizes and starts the video once it is loaded.
            player.onLoad(Gdx.files.absolute(cacheFile.getAbsolutePath()));
            controlPanel.selectClass(classInfoBean);
        } else {
            downloadClass(classInfoBean);
        }
    }

    /**
     * Switches to the class at index modulo the list size. Locked classes (not free and isPay not
     * 1) open an unlock dialog and return without touching currentIndex; otherwise the index and
     * autoPlay flag are stored and playback starts in video or DLNA mode. In audio mode only these
     * two fields change.
     */
    private void playClassAt(final int index, boolean autoPlay) {
        final ClassInfoBean target = classList.get(index % classList.size());

        // Before switching, in video mode, the class that was playing gets its VideoPlay report
        // with its session time.
        if (playMode == 0 && playingClass != null) {
            reportVideoPlay(playingClass);
        }

        // getGetType picks the dialog: 1 for share-to-unlock, 0 for purchase; any other value
        // returns with no dialog.
        if (!target.isFree() && 1 != target.getIsPay()) {
            if (1 == target.getGetType()) {
                {
                    reportUnlockDialog(target, "ShareUnlock");

                    // The last argument is 0 for packages containing "sozh" or "soex", otherwise 3
                    // when the game engine type is LINK and 2 for anything else.
                    addActor(new ShareUnlockDialog(
                            ClassCache.getLastSegment(target.getPkgName()),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // After a successful share the bean is marked paid locally,
                                    // its flag refreshed and the same index retried, which now
                                    // passes the lock check; the toast follows 0.2 s later.
                                    target.setIsPay(1);
                                    controlPanel.updateCompleteFlag(target);

                                    playClassAt(index, autoPlay);

                                    addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast2.show(VideoPlayerScreen.this, "解锁成功");
                                        }
                                    })));
                                }
                            },
                            !target.getPkgName().contains("sozh") && !target.getPkgName().contains("soex") ?
                                    "LINK".equals(target.getClassGameEngineType()) ? 3 : 2 : 0
                    ));
                }
            } else if (0 == target.getGetType()) {
                reportUnlockDialog(target, "PurchaseUnlock");

                // Remembered so classListObserver can retry this class after the paid state
                // changes.
                this.pendingIndex = index;

                PurchaseDialog purchaseDialog = new PurchaseDialog(new Runnable() {
                    @Override
                    public void run() {
                        // Confirming opens the course center in the host detail screen when there
                        // is one, otherwise an in-app browser page for the class's stay position
                        // (empty when null), then pauses this screen.
                        if (hostScreen instanceof ElementDetailScreen) {
                            ((ElementDetailScreen) hostScreen).openCourseCenterPage(target.getStayPosition(), "YuErGroupHome");
                        } else {
                            String sp = target.getStayPosition();
                            Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app,
                                    String.format("%s/myhtml/change_app/CourseCenter/html/buyAlbum.html?stayPosition=%s&BackwardPage=PlayModeView",
                                            Platform.get().getAppManager().isDebug() ? "http://test.shop.example:83" : "https://www.shop.example",
                                            sp == null ? "" : sp));
                        }

                        setPaused(true);
                    }
                });
                purchaseDialog.setClassInfo(target);
                addActor(purchaseDialog);
            }

            return;
        }

        this.autoPlay = autoPlay;
        this.currentIndex = index;

        if (playMode == 0) {
            playCurrentClass();
        } else if (2 == playMode) {
            playStartTime.set(System.currentTimeMillis());

            dlnaControl.play(
                    String.format("%d#%d", target.getClassId(), target.getClassVersion()),
                    target.getResUrl()
            );
            reportClassProgress(target, 1);
            reportVideoPlay(target);

            controlPanel.selectClass(target);
        }
    }

    /**
     * Downloads the class's video into the cache directory, asking first on a non-Wi-Fi network
     * when the flow reminder is enabled; the popup runs the same task when the user continues.
     */
    private void downloadClass(final ClassInfoBean target) {
        Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                PreferenceStore.getSettingsPreferences().putBoolean("NETWORK_TIPS_SHOW_STATE", true).flush();

                String downloadKeyTemp = String.format("%d#%d", target.getClassId(), target.getClassVersion());
                if (!downloadKeyTemp.equals(downloadKey)) {
                    // A download for another class is cancelled; asking for the same key keeps the
                    // running one.
                    DownloadManager.getInstance().cancel(downloadKey);
                }
                downloadKey = downloadKeyTemp;
                // An existing task for the key is reused and observed again; only a new task
                // resets the loading indicator to 0%.
                DownloadObservable downloadTask = DownloadManager.getInstance().get(downloadKey);
                if (downloadTask == null) {
                    downloadTask = DownloadManager.getInstance().download(
                            new DownloadObservable(
                                    downloadKey,
                                    target,
                                    target.getResUrl(),
                                    cacheDir + Md5Utils.md5Hex(downloadKey)
                            ));

                    if (controlPanel != null) {
                        controlPanel.showLoading(0);
                    }
                }

                downloadTask.addObserver(downloadObserver);
                // Stored in the field so playCurrentClass and switchPlayMode can cancel it.
                VideoPlayerScreen.this.downloadTask = downloadTask;
            }
        };
        if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {

            new TipsPopup()
                    .setMessage("当前网络无Wi-Fi\n继续使用可能会被运营商收取流量费用")
                    .show(VideoPlayerScreen.this, downloadTask, null);

        } else {
            downloadTask.run();
        }
    }

    /**
     * Receives download events and posts their UI work; the tag follows downloadKey, so it names
     * whichever download is current.
     */
    private DownloadObserver downloadObserver = new DownloadObserver() {
        @Override
        public String getTag() {
            return downloadKey;
        }

        @Override
        public void onProgress(final long progress, final long total) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (!disposed4) {
                        if (controlPanel != null) {
                            // Example: 512 of 2048 bytes shows 25%.
                            controlPanel.showLoading(progress * 1.0f / total);
                        }
                    }
                }
            });
        }

        @Override
        public void onState(final int state) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (!disposed4) {
                        if (controlPanel != null) {
                            controlPanel.hideLoading();
                        }
                        // Any state hides the loading indicator; state 16 reruns playCurrentClass,
                        // which plays the file when it now exists in the cache and otherwise calls
                        // downloadClass again.
                        if (state == 16) {
                            playCurrentClass();
                        }
                    }
                }
            });
        }
    };

    /**
     * Entry point: the stage current at call time becomes the host that the back button returns
     * to; the new screen is pushed onto sharedResources and faded in.
     */
    public static void show(List<ClassInfoBean> classList, int index) {
        VideoPlayerScreen screen = new VideoPlayerScreen(classList, index, LoginGame.getInstance().getCurrentStage());
        LoginGame.getInstance().sharedResources.push(screen);
        Transitions.fadeTransition(LoginGame.getInstance().getCurrentStage(), LoginGame.getInstance().sharedResources, null);
    }

    /**
     * Names for bean tags 1 to 4, indexed by tag minus one in reportUnlockDialog.
     */
    private String[] tagNames = {"Reduction", "Classic", "Free", "Hot"};

    /**
     * After the base dispose, sets disposed4 so queued download callbacks stop, then unloads
     * assets, removes the observers, releases the video actor, DLNA control and fonts, and pauses,
     * resets and detaches the platform player.
     */
    @Override
    public void dispose() {
        super.dispose();

        this.disposed4 = true;

        AssetLoader.getInstance().unloadGroup(R.videoplayer.class);

        SqljetDatabaseOpenHelper.getInstance().deleteObserver(classUpdateObserver);
        PaidClassRegistry.getInstance().deleteObserver(classListObserver);
        BaseLearningControl.getInstance(Gdx.app).deleteObserver(playerObserver);

        if (player != null) {
            player.dispose();
            player = null;
        }

        if (dlnaControl != null) {
            dlnaControl.stop();
            dlnaControl = null;
        }

        // A failing font dispose is ignored so the remaining fonts and the player cleanup still
        // run.
        for (NativeFont nativeFont : fonts) {
            try {
                nativeFont.dispose();
            } catch (Exception ignore) {
            }
        }

        Platform.get().getAppManager().getPlayerManager().pause();
        Platform.get().getAppManager().getPlayerManager().init(null, 0);
        Platform.get().getAppManager().getPlayerManager().removeCallbacks(VideoPlayerScreen.this);
    }

    /**
     * Used by the back button: only when the host is an ElementDetailScreen, reports the current
     * class's progress on ClassCache.executor as positionMs divided by durationMs, truncated to an
     * int.
     */
    private void reportGroupProgress() {
        if (hostScreen instanceof ElementDetailScreen) {
            if (classList == null) {
                return;
            }
            final ClassInfoBean c = classList.get(currentIndex % classList.size());
            ClassCache.executor.execute(new Runnable() {
                @Override
                public void run() {
                    reportClassProgress(c, (int) (positionMs * 1.0f / durationMs));
                }
            });
        }
    }

    /**
     * Taps no actor handled toggle the bars and return false; handled taps during a playing video
     * restart the 5 second auto-hide timer.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (super.touchUp(screenX, screenY, pointer, button)) {
            // do nothing
        } else {
            if (controlPanel != null) {
                controlPanel.toggleBars();
            }
            return false;
        }

        if (playMode == 0 && player != null && player.isPlaying()) {
            getRoot().clearActions();
            addAction(Actions.delay(5, Actions.run(new Runnable() {
                @Override
                public void run() {
                    controlPanel.hideBars();
                }
            })));
        }

        return true;
    }

    /**
     * Overlay of two sliding bars, a loading indicator and the audio-mode disc panel, built when
     * it joins a stage. It reads the outer screen's state (playMode, currentIndex, tvMode) and
     * calls back into its play, seek and mode methods.
     */
    public class ControlPanel extends Group {
        /**
         * One group per class in classList order, so a tile's position here matches the class
         * index; each group's user object is its ClassInfoBean.
         */
        private final ArrayList<Group> classItems = new ArrayList<>();
        /**
         * Reused to convert a tile's origin into scroll coordinates without allocating.
         */
        private Vector2 tmpPos = new Vector2();
        private CharScrollPane classScroll;
        private Group classListGroup;
        private NativeFont fontMedium;
        private NativeLabel titleLabel;
        private NativeLabel positionLabel;
        private TintOnTouchImage backButton;
        private Label.LabelStyle labelStyle;
        private TintOnTouchImage audioButton;
        private List<ClassInfoBean> classList;
        /**
         * topBar holds the back button, title and audio button and hides by sliding above the
         * panel; bottomBar holds the class list, play button and progress bar and hides by sliding
         * below it.
         */
        private Actor topBar;
        private Actor bottomBar;
        private SeekBarView progressBar;
        /**
         * Positions the bars had when built, used as the target when sliding them back in.
         */
        private Vector2 topShownPos;
        private Vector2 bottomShownPos;
        private NativeLabel currentLabel;
        private NativeLabel totalLabel;
        private TextureImage playButton;
        private NativeFont fontHuge;
        private NativeFont fontLarge;
        private Actor loadingIcon;
        private NativeLabel loadingLabel;
        private Group voiceGroup;
        /**
         * Audio-mode seek bar; its index holds the track duration set by updatePosition, which
         * seekToFraction reads.
         */
        private SeekBarView voiceProgress;
        private NativeLabel positionLabelCurrent;
        private Group discGroup;
        private Actor needle;
        private NetImageView discCover;
        private TintOnTouchImage projectionButton;

        /**
         * Only stores inputs; actors are created in setStage.
         */
        public ControlPanel(List<ClassInfoBean> classList, NativeFont fontMedium, NativeFont fontLarge, NativeFont fontHuge) {
            this.classList = classList;
            this.fontMedium = fontMedium;
            this.fontLarge = fontLarge;
            this.fontHuge = fontHuge;

            this.labelStyle = new Label.LabelStyle(fontMedium, Color.WHITE);
        }

        /**
         * Builds a 220x145 tile: a 180x100 cover 10 px from the top, a checkbox image centred on
         * it, the class name and a corner flag. Tapping a different class reports the current
         * one's progress in the background and then plays the tapped one.
         */
        private Actor createClassItem(final ClassInfoBean classInfo) {
            Group group = new Group();
            group.setSize(220, 145);

            NetImageView netImageView = new NetImageView(null, 180, 100);
            netImageView.setUrl(classInfo.getClassCover());
            netImageView.setPosition((group.getWidth() - netImageView.getWidth()) / 2, group.getHeight() - netImageView.getHeight() - 10);
            group.addActor(netImageView);

            TextureImage checkBox = new TextureImage("videoplayer/imgs/list_unsel.png");
            checkBox.setPosition(
                    netImageView.getX() + (netImageView.getWidth() - checkBox.getWidth()) / 2,
                    netImageView.getY() + (netImageView.getHeight() - checkBox.getHeight()) / 2
            );
            checkBox.setName("checkBox");
            group.addActor(checkBox);

            NativeLabel titleLabel = new NativeLabel(classInfo.getClassName(), labelStyle);
            titleLabel.setPosition(20, 3);
            group.addActor(titleLabel);

            group.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // indexOf uses equals on the bean; a tap on the playing class does nothing.
                    int index = classList.indexOf(classInfo);
                    if (currentIndex != index) {
                        ClassCache.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                reportClassProgress(classList.get(currentIndex % classList.size()), (int) (positionMs * 1.0f / durationMs));
                            }
                        });
                        playClassAt(index, false);
                    }
                }
            });
            group.setUserObject(classInfo);
            classItems.add(group);

            TextureImage flag = new TextureImage("videoplayer/imgs/music_ic_lock.png");
            flag.setName("flag");
            flag.setPosition(
                    netImageView.getX() + netImageView.getWidth() - flag.getWidth(),
                    netImageView.getY() + netImageView.getHeight() - flag.getHeight()
            );
            // Flag shows when the class is locked or completed. Locked and not complete shows the
            // lock; free and complete shows the playing icon; free and not complete shows nothing;
            // locked but complete keeps the lock icon.
            flag.setVisible(1 != classInfo.getIsPay() && !classInfo.isFree() || classInfo.isComplete());
            if (classInfo.isComplete() && (1 == classInfo.getIsPay() || classInfo.isFree())) {
                flag.setTextureAsset("videoplayer/imgs/music_ic_playing.png");
            }
            group.addActor(flag);
            return group;
        }

        /**
         * Rebuilds all tiles left to right between 60 px margins: five classes give a content
         * width of 60 + 5 x 220 + 60 = 1220. Each tile is centred vertically in the list group,
         * and the scroll pane is laid out again for the new width.
         */
        private void layoutClassItems() {
            if (classListGroup == null) {
                return;
            }

            classListGroup.clearChildren();

            if (classList == null || classList.size() == 0) {
                // do nothing
                return;
            }

            classItems.clear();

            int index = 60;
            for (ClassInfoBean classInfo : classList) {
                Actor item = createClassItem(classInfo);
                item.setPosition(index, (classListGroup.getHeight() - item.getHeight()) / 2);
                classListGroup.addActor(item);

                index += item.getWidth();
            }

            classListGroup.setWidth(index + 60);

            classScroll.layout();
        }

        /**
         * Refreshes one tile's flag after its class's paid or complete state changed. Locked
         * classes are left alone; an unlocked class shows the playing icon when complete and no
         * flag otherwise, which also hides an earlier lock icon.
         */
        private void updateCompleteFlag(ClassInfoBean bean) {
            if (bean == null || classItems == null) {
                return;
            }

            int index = classList.indexOf(bean);
            if (classItems.size() <= index) {
                return;
            }

            if (1 != bean.getIsPay() && !bean.isFree()) {
                return;
            }

            if (bean.isComplete()) {
                TextureImage flag = (TextureImage) classItems.get(index).findActor("flag");
                if (flag != null) {
                    flag.setVisible(true);
                    flag.setTextureAsset("videoplayer/imgs/music_ic_playing.png");
                }
            } else {
                Actor flag = classItems.get(index).findActor("flag");
                flag.setVisible(false);
            }
        }

        /**
         * Puts the class's name in the title, scrolls the list to its tile and marks only that
         * tile's checkbox selected; matching uses equals on the user object.
         */
        private void selectClass(ClassInfoBean classInfoBean) {
            if (classInfoBean == null) {
                return;
            }

            if (titleLabel != null) {
                titleLabel.setText(classInfoBean.getClassName());
            }

            if (classItems == null) {
                return;
            }

            for (Group classItem : classItems) {
                Actor flag = classItem.findActor("checkBox");
                if (flag == null || !(flag instanceof TextureImage)) {
                    continue;
                }

                TextureImage image = (TextureImage) flag;
                Object tag = classItem.getUserObject();
                if (tag != null && tag.equals(classInfoBean)) {
                    tmpPos.setZero();
                    // The tile's origin in list-group coordinates gives the x to scroll to.
                    classItem.localToParentCoordinates(tmpPos);
                    classScroll.scrollTo(tmpPos.x);

                    image.setTextureAsset("videoplayer/imgs/list_sel.png");
                } else {
                    image.setTextureAsset("videoplayer/imgs/list_unsel.png");
                }
            }
        }

        /**
         * Builds the whole panel when it is added to a stage and sizes it to that stage; removal,
         * with a null stage, builds nothing. Layout uses the BaseStage insets when available.
         */
        @Override
        protected void setStage(Stage stage) {
            super.setStage(stage);

            if (stage == null) {
                return;
            }

            setSize(stage.getWidth(), stage.getHeight());

            // Built first so the voice panel is drawn beneath the bars added after it.
            buildVoicePanel();

            Group topGround = new Group();

            if (stage instanceof BaseStage) {
                BaseStage baseStage = (BaseStage) stage;
                topGround.setSize(baseStage.getAvailableWidth() - baseStage.getRightInset(), 260);
            } else {
                topGround.setSize(stage.getWidth(), 260);
            }

            // A 3x3 black pixmap as a nine-patch with one-pixel borders stretches to any size;
            // once the Texture is made from it the pixmap is released.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(Color.BLACK);
            pixmap.fill();
            NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
            pixmap.dispose();
            TextureImage topGroundBg = new TextureImage(drawable);
            // Alpha 0.6 with zero duration makes the strip 60% opaque at once.
            topGroundBg.addAction(Actions.alpha(0.6f, 0));
            topGroundBg.setSize(topGround.getWidth(), topGround.getHeight());
            topGround.addActor(topGroundBg);

            classListGroup = new Group();
            classScroll = new CharScrollPane(classListGroup);
            classScroll.setSize(topGround.getWidth(), 134);
            classScroll.setY(20);
            // The list group takes the pane's 134 px height so tiles centre against it.
            classListGroup.setHeight(classScroll.getHeight());
            topGround.addActor(classScroll);

            playButton = new TextureImage("videoplayer/imgs/video_ic_pause.png");
            playButton.setPosition(80, topGround.getHeight() - 28 - playButton.getHeight());
            topGround.addActor(playButton);

            progressBar = new SeekBarView(
                    (Texture) AssetLoader.getInstance().getAsset("videoplayer/imgs/video_progress_bg.png"),
                    (Texture) AssetLoader.getInstance().getAsset("videoplayer/imgs/video_progress_bar.png"),
                    (Texture) AssetLoader.getInstance().getAsset("videoplayer/imgs/video_progress_point.png")
            );
            progressBar.setPosition(playButton.getX() + playButton.getWidth() + 10, playButton.getY() + (playButton.getHeight() - progressBar.getHeight()) / 2);
            topGround.addActor(progressBar);

            if (stage instanceof BaseStage) {
                topGround.setPosition((getWidth() - topGround.getWidth()) / 2, ((BaseStage) stage).getTopInset() - 3);
            } else {
                topGround.setPosition((getWidth() - topGround.getWidth()) / 2, -3);
            }
            addActor(topGround);

            // Tiles can only be laid out now that classListGroup and classScroll exist.
            layoutClassItems();

            Label.LabelStyle labelStyle = new Label.LabelStyle(fontHuge, Color.WHITE);

            currentLabel = new NativeLabel("00:00", labelStyle);
            totalLabel = new NativeLabel("/00:00", labelStyle);

            currentLabel.setPosition(progressBar.getX() + progressBar.getWidth() + 20, progressBar.getY() + (progressBar.getHeight() - currentLabel.getHeight()) / 2);
            topGround.addActor(currentLabel);

            totalLabel.setPosition(currentLabel.getX() + currentLabel.getWidth(), currentLabel.getY());
            topGround.addActor(totalLabel);

            projectionButton = new TintOnTouchImage("videoplayer/imgs/ic_projection_screen.png");
            // Centres the projection button in the space between the time labels and the bar's
            // right end.
            projectionButton.setPosition((totalLabel.getX() + totalLabel.getWidth()) + ((topGround.getWidth() - (totalLabel.getX() + totalLabel.getWidth()) - projectionButton.getWidth()) / 2), progressBar.getY() + (progressBar.getHeight() - projectionButton.getHeight()) / 2);
            topGround.addActor(projectionButton);

            // The group names itself topGround, so hits on its empty area return null and fall
            // through to what lies beneath, while hits on its child buttons still land.
            Group bottomGround = new Group() {
                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    Actor actor = super.hit(x, y, touchable);
                    if (actor != null && "topGround".equals(actor.getName())) {
                        return null;
                    }
                    return actor;
                }
            };
            bottomGround.setName("topGround");

            if (stage instanceof BaseStage) {
                BaseStage baseStage = (BaseStage) stage;
                bottomGround.setSize(baseStage.getAvailableWidth() - baseStage.getRightInset(), 200);
                bottomGround.setPosition((getWidth() - topGround.getWidth()) / 2, baseStage.getBottomInset() - bottomGround.getHeight());
            } else {
                bottomGround.setSize(stage.getWidth(), 200);
                bottomGround.setPosition((getWidth() - topGround.getWidth()) / 2, 0);
            }
            addActor(bottomGround);

            backButton = new TintOnTouchImage("videoplayer/imgs/ic_back.png");
            backButton.setPosition(80, bottomGround.getHeight() - 20 - backButton.getHeight());
            bottomGround.addActor(backButton);

            Label.LabelStyle titleLabelStyle = new Label.LabelStyle(fontLarge, Color.WHITE);
            titleLabel = new NativeLabel("标题", titleLabelStyle);
            titleLabel.setPosition(backButton.getX() + backButton.getWidth() + 40, backButton.getY() + (backButton.getHeight() - titleLabel.getHeight()) / 2);
            bottomGround.addActor(titleLabel);

            audioButton = new TintOnTouchImage("videoplayer/imgs/play_ic_music.png");
            audioButton.setPosition(bottomGround.getWidth() - audioButton.getWidth() - 80, bottomGround.getHeight() - 20 - audioButton.getHeight());
            bottomGround.addActor(audioButton);

            if (!tvMode) {
                audioButton.setVisible(false);
            }

            topBar = bottomGround;
            bottomBar = topGround;

            // A listener that does nothing still marks touches on this bar as handled, so they do
            // not toggle the bars in touchUp.
            topGround.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                }
            });

            topShownPos = new Vector2(topBar.getX(), topBar.getY());
            bottomShownPos = new Vector2(bottomBar.getX(), bottomBar.getY());

            // Back reports group progress, fades to the host screen and disposes this screen only
            // after the fade finishes.
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    reportGroupProgress();
                    Transitions.fadeTransition(VideoPlayerScreen.this, VideoPlayerScreen.this.hostScreen, new Runnable() {
                        @Override
                        public void run() {
                            dispose();
                        }
                    });
                }
            });

            playButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    togglePlayPause();
                }
            });

            // Dragging the main bar reports ProgressBar and seeks by fraction in the current mode.
            progressBar.setListener(new SeekBarView.OnValueChangedListener() {
                @Override
                public void onValueChanged(float value) {
                    ClassInfoBean c = classList.get(currentIndex % classList.size());
                    reportModuleClick(c, "ProgressBar");

                    seekToFraction(value);
                }
            });

            loadingIcon = new TextureImage("videoplayer/imgs/loading_circle.png");
            loadingIcon.setOrigin(Align.center);

            // The loading label shows the download percentage; the spinner above it turns a full
            // circle every 3 seconds.
            loadingLabel = new NativeLabel("加载...", titleLabelStyle);
            loadingLabel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(loadingLabel);

            loadingIcon.setPosition((getWidth() - loadingIcon.getWidth()) / 2, loadingLabel.getY() + loadingLabel.getHeight() + 10);
            loadingIcon.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-360, 3)));

            loadingLabel.moveBy(0, 10);
            addActor(loadingIcon);
            // Hidden until a download reports progress.
            hideLoading();

            audioButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ClassInfoBean c = classList.get(currentIndex % classList.size());
                    reportModuleClick(c, "VideoShiftAudio");

                    // Outside tv mode the button switches between video and DLNA; in tv mode
                    // between video and audio. From any non-video mode it returns to video.
                    if (!tvMode) {
                        switchPlayMode(
                                playMode == 0 ? 2 : 0
                        );
                    } else {
                        switchPlayMode(
                                playMode == 0 ? 1 : 0
                        );
                    }
                }
            });

            projectionButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ClassInfoBean c = classList.get(currentIndex % classList.size());
                    reportModuleClick(c, "Projection");
                    // The platform DLNA dialog runs the callback, which posts the switch to DLNA
                    // mode rather than doing it inline.
                    Platform.get().getAppManager().showDlnaDialog(Gdx.app, new Runnable() {
                        @Override
                        public void run() {
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    switchPlayMode(2);
                                }
                            });
                        }
                    });
                }
            });

            // The outer field is set before the panel is added, so this runs on first build: it
            // reports the view opened and schedules the bars to hide after 5 seconds; the bars are
            // already visible, so showBars only clears pending actions here.
            if (VideoPlayerScreen.this.controlPanel != null) {
                VideoPlayerScreen.this.controlPanel.clearActions();

                reportVideoOpen();

                VideoPlayerScreen.this.controlPanel.showBars();
                VideoPlayerScreen.this.controlPanel.addAction(Actions.delay(5, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        hideBars();
                    }
                })));
            }
        }

        /**
         * Marks tiles complete from the server's progress list: for each unlocked, not yet
         * complete class, finds the entry whose u_cls_id equals the package's last segment
         * ignoring case and, when u_cls_is_comp is "1", sets the bean complete and shows the
         * playing icon. The search stops at the first id match.
         */
        private void markCompleted(List<Map<String, String>> infos) {
            if (infos == null || classItems == null) {
                return;
            }

            for (Group classItem : classItems) {
                Actor flag = classItem.findActor("flag");
                if (flag == null || !(flag instanceof TextureImage)) {
                    continue;
                }

                Object tag = classItem.getUserObject();
                if (tag == null || !(tag instanceof ClassInfoBean)) {
                    continue;
                }

                ClassInfoBean classInfoBean = (ClassInfoBean) tag;
                if (classInfoBean.isComplete() || (1 != classInfoBean.getIsPay() && !classInfoBean.isFree())) {
                    continue;
                }

                for (Map<String, String> t : infos) {
                    if (t.get("u_cls_id").equalsIgnoreCase(ClassCache.getLastSegment(classInfoBean.getPkgName()))) {
                        if ("1".equalsIgnoreCase(t.get("u_cls_is_comp"))) {
                            classInfoBean.setComplete(true);
                            flag.setVisible(true);
                            ((TextureImage) flag).setTextureAsset("videoplayer/imgs/music_ic_playing.png");
                        }

                        break;
                    }
                }
            }
        }

        /**
         * Example: progress 0.375 shows 37%, since the percentage is truncated. Does nothing
         * before setStage has created the label.
         */
        private void showLoading(float progress) {
            if (loadingLabel != null) {
                loadingIcon.setVisible(true);
                loadingLabel.setVisible(true);
                loadingLabel.setText("加载..." + (int) (progress * 100) + "%");
                loadingLabel.setPosition(getWidth() / 2, getHeight() / 2 - 10, Align.center);
            }
        }

        /**
         * Resets the text to 0% so the next download starts from there.
         */
        private void hideLoading() {
            if (loadingLabel != null) {
                loadingIcon.setVisible(false);
                loadingLabel.setVisible(false);
                loadingLabel.setText("加载...0%");
                loadingLabel.setPosition(getWidth() / 2, getHeight() / 2 - 10, Align.center);
            }
        }


        /**
         * Example: position 90000 of 180000 sets the bar to 0.5 and the labels to 01:30 and
         * /03:00; a total of 0 keeps the bar at 0.
         */
        private void updateProgress(int position, int total) {
            if (progressBar != null) {
                progressBar.setIndex(total);
                progressBar.setValue(total == 0 ? 0f : position * 1.0f / total);
                totalLabel.setText("/" + formatTime(total));
                currentLabel.setText(formatTime(position));
            }
        }

        /**
         * Swaps the play button image and, in audio mode, animates the disc: while playing it
         * spins 360 degrees every 6 seconds and the needle swings to 0 degrees over 0.3 s; when
         * stopped the spin is cleared and the needle goes to 30 degrees.
         */
        private void updatePlayState(boolean playing) {
            if (playButton != null) {
                playButton.setTextureAsset(playing ? "videoplayer/imgs/video_ic_play.png" : "videoplayer/imgs/video_ic_pause.png");
                if (1 == playMode) {
                    discGroup.clearActions();
                    needle.clearActions();

                    if (playing) {
                        discGroup.setOrigin(Align.center);
                        discGroup.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 6)));
                        needle.addAction(Actions.rotateTo(0, 0.3f));
                    } else {
                        needle.addAction(Actions.rotateTo(30, 0.3f));
                    }
                }
            }
        }

        /**
         * Outside tv mode the audio button shows only in audio or DLNA mode, where it returns to
         * video; its icon shows music in video mode and video otherwise. The voice panel shows
         * only in audio mode.
         */
        private void updatePlayMode(int targetPlayMode) {
            if (audioButton != null) {
                if (!tvMode) {
                    audioButton.setVisible(targetPlayMode != 0);
                }
                audioButton.setTextureAsset(targetPlayMode == 0 ? "videoplayer/imgs/play_ic_music.png" : "videoplayer/imgs/play_ic_video.png");

                voiceGroup.setVisible(1 == targetPlayMode);
            }
        }

        /**
         * Builds the audio-mode panel centred on the panel and 30 px lower: a background, a seek
         * bar, a disc with the track cover under the disc image, time labels, a tip label, a
         * back-to-video button and a needle.
         */
        private void buildVoicePanel() {
            voiceGroup = new Group();

            TextureImage bg = new TextureImage("videoplayer/imgs/voice_bg.png");
            voiceGroup.setSize(bg.getWidth(), bg.getHeight());
            voiceGroup.addActor(bg);

            voiceProgress = new SeekBarView(
                    (Texture) AssetLoader.getInstance().getAsset("videoplayer/imgs/voice_progress_bar.png"),
                    (Texture) AssetLoader.getInstance().getAsset("videoplayer/imgs/voice_progress_bg.png"),
                    (Texture) AssetLoader.getInstance().getAsset("videoplayer/imgs/voice_progress_point.png")
            );
            voiceProgress.setPosition(voiceGroup.getWidth() - voiceProgress.getWidth() - 35, voiceGroup.getHeight() - 74 - voiceProgress.getHeight());
            voiceGroup.addActor(voiceProgress);

            discGroup = new Group();
            TextureImage disc = new TextureImage("videoplayer/imgs/pic_play_disc.png");
            discGroup.setSize(disc.getWidth(), disc.getHeight());
            // The cover is added before the disc image so the disc frame draws over it.
            discCover = new NetImageView(null, 220, 220);
            discCover.setPosition(discGroup.getWidth() / 2, discGroup.getHeight() / 2, Align.center);
            discGroup.addActor(discCover);
            discGroup.addActor(disc);
            discGroup.setPosition(25, voiceGroup.getHeight() - 44 - discGroup.getHeight());
            voiceGroup.addActor(discGroup);

            addActor(voiceGroup);
            voiceGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            voiceGroup.moveBy(0, -30);

            TintOnTouchImage videoButton = new TintOnTouchImage("videoplayer/imgs/voice_btn_video.png");
            videoButton.setPosition(voiceProgress.getX() + voiceProgress.getWidth() - videoButton.getWidth() - 30, 150);
            voiceGroup.addActor(videoButton);

            // fontSmall resolves to the outer screen's 16 px font, since the panel has no field of
            // that name.
            Label.LabelStyle labelStyle = new Label.LabelStyle(fontSmall, new Color(0x585858FF));
            positionLabelCurrent = new NativeLabel("00:00", labelStyle);
            positionLabel = new NativeLabel("00:00", labelStyle);
            positionLabelCurrent.setPosition(voiceProgress.getX() + 30, voiceProgress.getY() - positionLabelCurrent.getHeight() + 20);
            positionLabel.setPosition(voiceProgress.getX() + voiceProgress.getWidth() - positionLabel.getWidth() - 30, voiceProgress.getY() - positionLabelCurrent.getHeight() + 20);
            voiceGroup.addActor(positionLabelCurrent);
            voiceGroup.addActor(positionLabel);


            // Names the outer fontLarge (24 px) explicitly, because the panel's own fontLarge
            // holds the 36 px font.
            Label.LabelStyle tipsLabelStyle = new Label.LabelStyle(VideoPlayerScreen.this.fontLarge, new Color(0x949494FF));
            NativeLabel tipsLabel = new NativeLabel("当前模式在锁屏及后台运行时也能欣赏儿歌音乐哦～", tipsLabelStyle);
            tipsLabel.setPosition((voiceGroup.getWidth() - tipsLabel.getWidth()) / 2, 70);
            voiceGroup.addActor(tipsLabel);

            voiceGroup.setVisible(1 == playMode);

            videoButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    switchPlayMode(0);
                }
            });

            voiceProgress.setListener(new SeekBarView.OnValueChangedListener() {
                @Override
                public void onValueChanged(float value) {
                    ClassInfoBean c = classList.get(currentIndex % classList.size());
                    reportModuleClick(c, "ProgressBar");

                    seekToFraction(value);
                }
            });

            needle = new TextureImage("videoplayer/imgs/pic_play_machine.png");
            needle.setPosition(discGroup.getX() + 157, discGroup.getY() + discGroup.getHeight() - needle.getHeight() + 40);
            voiceGroup.addActor(needle);
            // Pivot for the needle's rotation in updatePlayState.
            needle.setOrigin(25, needle.getHeight() - 22);
        }

        /**
         * Uses bottomBar's visibility as the state; it stays visible until its slide-out finishes.
         */
        private void toggleBars() {
            if (bottomBar == null) {
                return;
            }

            if (bottomBar.isVisible()) {
                hideBars();
            } else {
                showBars();
            }
        }

        /**
         * Slides hidden bars in over 0.3 s, starting just off-screen: topBar from above, bottomBar
         * from below. In audio mode only topBar returns, and in video mode revealing bottomBar
         * reports the view opened.
         */
        private void showBars() {
            // Clears this panel's own actions, cancelling a pending auto-hide scheduled on it.
            clearActions();
            if (topBar != null && !topBar.isVisible()) {
                topBar.clearActions();
                topBar.setVisible(true);
                topBar.setY(getHeight() + topBar.getHeight());
                topBar.addAction(Actions.moveTo(topBar.getX(), topShownPos.y, 0.3f, Interpolation.circleIn));
            }

            if (bottomBar != null && !bottomBar.isVisible()) {
                if (playMode == 0) {
                    reportVideoOpen();
                }
                if (1 == playMode) {
                    // skip bottom bar
                } else {
                    bottomBar.clearActions();
                    bottomBar.setVisible(true);
                    bottomBar.setY(-bottomBar.getHeight());
                    bottomBar.addAction(Actions.moveTo(bottomBar.getX(), bottomShownPos.y, 0.3f, Interpolation.circleIn));
                }
            }
        }

        /**
         * Slides bars out over 0.3 s and marks them invisible only when the slide ends. In audio
         * mode only bottomBar slides out and topBar stays; in video mode the view close is
         * reported first.
         */
        private void hideBars() {
            if (topBar == null || bottomBar == null) {
                return;
            }

            clearActions();

            if (playMode == 0) {
                reportVideoClose();
            }

            if (1 == playMode) {
                if (bottomBar.isVisible()) {
                    bottomBar.clearActions();
                    bottomBar.addAction(Actions.sequence(Actions.moveTo(bottomBar.getX(), -bottomBar.getHeight(), 0.3f, Interpolation.circleOut), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            bottomBar.setVisible(false);
                        }
                    })));
                }
            } else {
                topBar.clearActions();
                topBar.addAction(Actions.sequence(Actions.moveTo(topBar.getX(), getHeight() + topBar.getHeight(), 0.3f, Interpolation.circleOut), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        topBar.setVisible(false);
                    }
                })));

                bottomBar.clearActions();
                bottomBar.addAction(Actions.sequence(Actions.moveTo(bottomBar.getX(), -bottomBar.getHeight(), 0.3f, Interpolation.circleOut), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bottomBar.setVisible(false);
                    }
                })));
            }
        }
    }

    /**
     * Formats milliseconds as mm:ss with zero padding. Examples: 125000 gives 02:05, 45000 gives
     * 00:45, and 1000 or less gives 00:00. Minutes are not capped, so 100 minutes or more prints
     * three digits.
     */
    public static String formatTime(long millis) {
        timeBuilder.delete(0, timeBuilder.length());

        if (millis > msPerMinute) {
            int n = (int) (millis / msPerMinute);
            if (n < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(n);
            timeBuilder.append(":");

            n = (int) (millis % msPerMinute / msPerSecond);
            if (n < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(n);
        } else if (millis > msPerSecond) {
            timeBuilder.append("00:");
            int n = (int) (millis / msPerSecond);
            if (n < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(n);
        } else {
            timeBuilder.append("00:00");
        }

        return timeBuilder.toString();
    }

    /**
     * Sends UnlockProductDialogView before a share or purchase dialog opens; the page name follows
     * the same first-match code order as the list reports, falling back to the class type plus
     * PlayMode, e.g. "XYPlayMode" for type XY.
     */
    private void reportUnlockDialog(ClassInfoBean bean, String type) {
        if (bean == null || type == null || Platform.get() == null || Platform.get().getAppManager() == null) {
            return;
        }

        String p = bean.getPkgName().toUpperCase();

        final Map<String, Object> info = new HashMap<>();
        info.put("CurrentPage",
                p.contains("SO") ? "SongPlayMode"
                        : p.contains("ST") ? "StoryPlayMode"
                        : p.contains("LI") ? "HabitPlayMode"
                        : p.contains("GE") ? "GeographyPlayMode"
                        : p.contains("SE") ? "SciencePlayMode"
                        : p.contains("HI") ? "HistoryPlayMode"
                        : p.contains("CH") ? "SinologyPlayMode"
                        : String.format("%sPlayMode", bean.getClassType())
        );
        info.put("UnlockType", type);
        info.put("ProductName", bean.getParentName());
        info.put("ProductID", bean.getClassType());
        info.put("ProductType", "Video");
        // Tags 1 to 4 map through tagNames, e.g. tag 3 sends Free; other tags send no
        // PositionStatus.
        if (bean.getTag() >= 1 && bean.getTag() <= 4) {
            info.put("PositionStatus", tagNames[bean.getTag() - 1]);
        }
        info.put("ClassName", bean.getClassName());
        info.put("ClazzID", ClassCache.getLastSegment(bean.getPkgName()));
        info.put("ChapterID", "ch1");

        Platform.get().getAppManager().track("UnlockProductDialogView", info);
    }

    /**
     * Platform player callback where state 3 counts as playing. The UI work is posted; it
     * refreshes the play state, disc cover, selected tile and title from the player's current
     * track.
     */
    @Override
    public void onPlaybackStatusChanged(String mediaId, int state) {
        final boolean isPlaying = state == 3;

        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (controlPanel != null) {
                    controlPanel.updatePlayState(isPlaying);

                    Track track = Platform.get().getAppManager().getPlayerManager().getCurTack();
                    if (track != null) {
                        controlPanel.discCover.setUrl(track.getImageUrl());

                        for (ClassInfoBean bean : classList) {
                            String id = track.getId();
                            if (id.startsWith(bean.getClassId() + "#")) {
                                controlPanel.selectClass(bean);
                                break;
                            }
                        }

                        controlPanel.titleLabel.setText(track.getName());
                    }
                }
            }
        });
    }

    /**
     * No action is needed for the player-mode, timer, media-id or error callbacks.
     */
    @Override
    public void playModeChanged(int playMode) {

    }

    @Override
    public void timedOffChanged(int type, int count) {

    }

    /**
     * Audio-mode progress from the platform player: stores position and duration for later
     * reports, then updates the voice panel's labels and seek bar, whose index keeps the duration
     * for seeking, and the main progress bar.
     */
    @Override
    public void updatePosition(final int position, final int duration) {
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                VideoPlayerScreen.this.positionMs = position;
                VideoPlayerScreen.this.durationMs = duration;

                if (controlPanel == null || controlPanel.positionLabel == null || controlPanel.positionLabelCurrent == null) {
                    return;
                }

                controlPanel.positionLabel.setText(formatTime(duration));
                controlPanel.positionLabelCurrent.setText(formatTime(position));
                controlPanel.voiceProgress.setIndex(duration);
                controlPanel.voiceProgress.setValue(position * 1.0f / duration);

                controlPanel.updateProgress(position, duration);
            }
        });
    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    /**
     * When the platform player finishes a track, points currentIndex at that track's class by its
     * "classId#" prefix, reports full progress, then starts a new session and reports the play;
     * nothing happens without a current track.
     */
    @Override
    public void onCompletion() {
        Track track = Platform.get().getAppManager().getPlayerManager().getCurTack();
        if (track != null) {
            for (ClassInfoBean bean : classList) {
                String id = track.getId();
                if (id.startsWith(bean.getClassId() + "#")) {
                    currentIndex = classList.indexOf(bean);
                    break;
                }
            }

            // report progress first
            reportClassProgress(classList.get(currentIndex), 1);
            playStartTime.set(System.currentTimeMillis());
            reportVideoPlay(classList.get(currentIndex));
        }
    }

    @Override
    public void onError(String error) {

    }
}
