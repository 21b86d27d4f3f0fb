/*
 * Draws an audio story player card as a scene2d Group and keeps it in step with the platform
 * player through the MediaPlayerCallback methods. Its buttons send play, pause, previous, next,
 * seek, play-mode and download requests to the platform player manager and the DownloadManager.
 * Callbacks such as onPlaybackStatusChanged and updatePosition redraw the icons, title, cover and
 * ring progress through NetAction.postRunnable. Attaching to a stage registers the callbacks and
 * the download observer, then refreshes from the player. Detaching saves the position under
 * storyIndex and unregisters both. The static infoCache, filled by setClassInfo, supplies class
 * fields to the analytics events sent through track.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreen;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.by.video.RingSeekBar;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.DownloadDatabaseUpdateObservable;
import com.elrotro.mgarden.utils.netutils.DownloadManager;
import com.elrotro.mgarden.utils.netutils.DownloadObservable;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.MediaPlayerCallback;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.platform.Track;

import java.io.File;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class StoryPlayerWidget extends Group implements MediaPlayerCallback {
    static long msPerSecond = 1000l;
    static long msPerMinute = msPerSecond * 60;
    static long msPerHour = msPerMinute * 60;
    /**
     * One buffer shared by every call to formatTime. Each call clears it and returns a new String
     * from toString, so callers keep no reference to the buffer itself.
     */
    static StringBuilder timeBuilder = new StringBuilder();

    private boolean orangeTheme;
    /**
     * Last mode reported by the player. The mode badge cycles 1, 2, 4, and updateModeIcon maps 1
     * and 2 to their own icons and any other value to the order icon.
     */
    private int playMode;
    /**
     * Last state passed to onPlaybackStatusChanged. On detach, a value of 3 triggers a final
     * saveProgress.
     */
    private int playbackStatus;

    /**
     * Set by onCompletion. reportPlayEvent compares it with the id it reports to fill
     * PlayComplete.
     */
    private String completedTrackId;
    /**
     * Zero until the first status callback stamps it. saveProgress and the detach branch of
     * setStage both read it, and the PlayTime duration is measured from it.
     */
    private long playStartTime;
    /**
     * position / duration from the latest updatePosition. It is reset to 0 whenever the current
     * track changes.
     */
    private float progressRatio;
    private RingSeekBar progressBar;
    private NativeLabel currentTimeLabel;
    private NativeLabel totalTimeLabel;
    private TintOnTouchImage playButton;
    private NetImageView cover;
    private NativeLabel titleLabel;
    private TintOnTouchImage prevButton;
    private TintOnTouchImage nextButton;
    private TintOnTouchImage modeButton;
    private NativeLabel timerLabel;
    private TintOnTouchImage timerButton;
    private TintOnTouchImage downloadButton;
    private int duration;
    private int position;
    /**
     * Ids of downloaded tracks, replaced wholesale from DownloadDatabaseUpdateObservable. Only
     * containsKey is used on it.
     */
    private HashMap<String, String> downloadedIds = new HashMap<>();
    /**
     * True until the first onPlaybackStatusChanged shows the saved progress. While it is still
     * true, detaching does not overwrite the saved position.
     */
    private boolean needsProgressInit;
    /**
     * Gates a single seek to the saved position. It starts at 1, a user play drops it to 0, and
     * the next status 3 seeks and drops it to -1. It then stays there, so the seek never repeats.
     */
    private int autoSeekCounter = 1;
    /**
     * Read in the constructor from the "position@duration" preference for storyIndex, both as
     * milliseconds as formatTime treats them. For example, "30000@120000" gives 30000 here.
     */
    private int savedPosition = 0;
    private int savedDuration = 0;
    /**
     * Suffix of the preference key that stores this card's last position and duration, so each
     * index keeps its own value.
     */
    private final int storyIndex;

    /**
     * Analytics fields per class, keyed "classId#classVersion" by setClassInfo (for example
     * "12#3"). Lookups use the track id, so they only match when the track id has that form.
     * Access goes through synchronized blocks on this map, except in reportClick.
     */
    public static HashMap<String, HashMap<String, Object>> infoCache = new HashMap<>();
    /**
     * Set by setClassInfo. It is appended to AUDIO_PLAY_MODE_KEY so each class type remembers its
     * own play mode.
     */
    public static String currentClassType;

    /**
     * Runs on each download database change. It refreshes downloadedIds first, then posts the icon
     * check so it runs after the refresh. The runnable only switches to the "have" icon and never
     * back.
     */
    private Observer downloadObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            downloadedIds = DownloadDatabaseUpdateObservable.getInstance().getData();
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Track track = Platform.get().getAppManager().getPlayerManager().getCurTack();
                    if (track != null && downloadedIds.containsKey(track.getId())) {
                        downloadButton.setTextureAsset(orangeTheme ? "classes/other/imgs/story_ic_download_have_orange.png" : "classes/other/imgs/story_ic_download_have.png");
                    }
                }
            });
        }
    };

    /**
     * Builds the layout in fixed coordinates relative to the list background's size. It then wires
     * listeners and restores the saved progress and timed-off mode. It registers nothing with the
     * player; that happens in setStage.
     */
    public StoryPlayerWidget(NativeFont timeBadgeFont, NativeFont timeLabelFont, NativeFont labelFont, boolean orangeTheme, int index) {
        needsProgressInit = true;
        storyIndex = index;
        this.orangeTheme = orangeTheme;
        TextureImage listBg = new TextureImage("classes/other/imgs/story_list_bg.png");
        setSize(listBg.getWidth(), listBg.getHeight());
        addActor(listBg);
        // The ring has three layers: background, filled bar and draggable point. The orange theme
        // swaps all three textures.
        progressBar = new RingSeekBar((Texture) AssetLoader.getInstance().getTexture(orangeTheme ? "classes/other/imgs/story_play_progress_bg_orange.png" : "classes/other/imgs/story_play_progress_bg.png"),
                (Texture) AssetLoader.getInstance().getTexture(orangeTheme ? "classes/other/imgs/story_play_progress_bar_orange.png" : "classes/other/imgs/story_play_progress_bar.png"),
                (Texture) AssetLoader.getInstance().getTexture(orangeTheme ? "classes/other/imgs/story_play_progress_point_orange.png" : "classes/other/imgs/story_play_progress_point.png"));
        progressBar.setPosition((getWidth() - progressBar.getWidth()) / 2, getHeight() - progressBar.getHeight() - 10);
        TextureImage projBg = new TextureImage("classes/other/imgs/story_play_cover_projection_1.png");
        projBg.setPosition(progressBar.getX() + 16, progressBar.getY());

        // The cover starts as the bundled default image at 150x150. onPlaybackStatusChanged later
        // replaces it through setUrl.
        cover = new NetImageView(new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance().getTexture("classes/other/imgs/story_play_default.png"))), 150, 150);
        cover.setPosition(progressBar.getX() + (progressBar.getWidth() - cover.getWidth()) / 2, progressBar.getY() + (progressBar.getHeight() - cover.getHeight()) / 2);
        addActor(cover);
        // Adding order sets the drawing order: background, cover, projection, then ring. The
        // projection therefore overlays the cover, and the ring sits on top where it can receive
        // drags.
        addActor(projBg);
        addActor(progressBar);

        currentTimeLabel = new NativeLabel("00:00", new Label.LabelStyle(timeLabelFont, new Color(orangeTheme ? 0xFFA98AFF : 0x8D48F3FF)));
        totalTimeLabel = new NativeLabel("/00:00", new Label.LabelStyle(timeLabelFont, new Color(0x949494FF)));
        final Group timeContainer = new Group();
        // Both labels sit in one group sized to their starting text, so the pair can be centred as
        // a unit at y = 190.
        timeContainer.setSize(currentTimeLabel.getWidth() + totalTimeLabel.getWidth(), currentTimeLabel.getHeight());
        timeContainer.addActor(currentTimeLabel);
        timeContainer.addActor(totalTimeLabel);
        totalTimeLabel.setPosition(currentTimeLabel.getWidth(), 0);
        addActor(timeContainer);
        timeContainer.setPosition((getWidth() - timeContainer.getWidth()) / 2, 190);

        playButton = new TintOnTouchImage(orangeTheme ? "classes/other/imgs/story_ic_play_orange.png" : "classes/other/imgs/story_ic_play.png");
        playButton.setPosition((getWidth() - playButton.getWidth()) / 2, 72);
        addActor(playButton);

        titleLabel = new NativeLabel("", new Label.LabelStyle(labelFont, new Color(0x353537FF)));
        titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2, playButton.getY() + playButton.getHeight() + 8);
        addActor(titleLabel);

        prevButton = new TintOnTouchImage("classes/other/imgs/story_ic_previous.png");
        prevButton.setPosition((playButton.getX() - prevButton.getWidth()) / 2, playButton.getY() + (playButton.getHeight() - prevButton.getHeight()) / 2);
        addActor(prevButton);
        nextButton = new TintOnTouchImage("classes/other/imgs/story_ic_next.png");
        nextButton.setPosition(playButton.getX() + playButton.getWidth() + (getWidth() - playButton.getX() - playButton.getWidth() - prevButton.getWidth()) / 2, prevButton.getY());
        addActor(nextButton);
        // Doubling the size with Scaling.none keeps the icon at its texture size while enlarging
        // the touch area. The moveBy calls then shift each button left by a quarter of the new
        // width.
        prevButton.setSize(prevButton.getWidth() * 2, prevButton.getHeight() * 2);
        nextButton.setSize(nextButton.getWidth() * 2, nextButton.getHeight() * 2);
        prevButton.setScaling(Scaling.none);
        nextButton.setScaling(Scaling.none);
        prevButton.moveBy(-prevButton.getWidth() / 4, 0);
        nextButton.moveBy(-prevButton.getWidth() / 4, 0);

        // The mode icon has touch disabled so clicks fall through to this badge group, which
        // carries the listener. The download and timer badges use the same arrangement.
        final Group leftBadge = new Group();
        TextureImage leftBadgeBg = new TextureImage("classes/other/imgs/story_bg_control_.png");
        leftBadge.addActor(leftBadgeBg);
        leftBadge.setSize(leftBadgeBg.getWidth(), leftBadgeBg.getHeight());
        modeButton = new TintOnTouchImage("classes/other/imgs/story_ic_random.png");
        modeButton.setPosition(leftBadge.getWidth() / 2, leftBadge.getHeight() / 2, Align.center);
        modeButton.setTouchable(Touchable.disabled);
        leftBadge.addActor(modeButton);
        addActor(leftBadge);
        leftBadge.setPosition(12, 12);

        final Group rightBadge = new Group();
        TextureImage rightBadgeBg = new TextureImage("classes/other/imgs/story_bg_control_.png");
        rightBadge.addActor(rightBadgeBg);
        rightBadge.setSize(rightBadgeBg.getWidth(), rightBadgeBg.getHeight());
        downloadButton = new TintOnTouchImage("classes/other/imgs/story_ic_download.png");
        downloadButton.setPosition(rightBadge.getWidth() / 2, rightBadge.getHeight() / 2, Align.center);
        downloadButton.setTouchable(Touchable.disabled);
        rightBadge.addActor(downloadButton);
        addActor(rightBadge);
        rightBadge.setPosition(getWidth() - 12 - rightBadge.getWidth(), 12);

        final Group bottomBadge = new Group();
        TextureImage bottomBadgeBg = new TextureImage("classes/other/imgs/story_bg_time.png");
        bottomBadge.addActor(bottomBadgeBg);
        bottomBadge.setSize(bottomBadgeBg.getWidth(), bottomBadgeBg.getHeight());
        timerButton = new TintOnTouchImage("classes/other/imgs/story_ic_clock.png");
        timerButton.setTouchable(Touchable.disabled);
        timerButton.setPosition(bottomBadge.getWidth() / 2, bottomBadge.getHeight() / 2, Align.center);
        bottomBadge.addActor(timerButton);
        bottomBadge.setPosition((getWidth() - bottomBadge.getWidth()) / 2, 12);
        addActor(bottomBadge);
        // Pauses if the player reports playing. Otherwise it plays only a track that is free or
        // has getIsPay() == 1, and any other track is ignored. Off Wi-Fi with the data reminder
        // enabled, playing waits for confirmation in the TipsPopup.
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onUserInteract();
                if (Platform.get().getAppManager().getPlayerManager().isPlaying()) {
                    Platform.get().getAppManager().getPlayerManager().pause();
                    reportClick("Pause");
                } else {
                    Track track = Platform.get().getAppManager().getPlayerManager().getCurTack();
                    if (track != null && (track.isFree() || 1 == track.getIsPay())) {
                        if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
                        new TipsPopup().setMessage("当前网络无Wi-Fi\n继续使用可能会被运营商收取流量费用").show((BaseStage) getStage(), new Runnable() {
                            @Override
                            public void run() {
                                Platform.get().getAppManager().getPlayerManager().play();
                                reportClick("Play");
                                // Moves autoSeekCounter from 1 to 0, so the next status 3 restores
                                // the saved position. This happens on both play paths.
                                decrementAutoSeek();
                            }
                        }, null);
                        } else {
                            Platform.get().getAppManager().getPlayerManager().play();
                            reportClick("Play");
                            decrementAutoSeek();
                        }
                    }
                }
            }
        });
        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onUserInteract();
                reportClick("Pre");
                Platform.get().getAppManager().getPlayerManager().playPre();
            }
        });
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                reportClick("Next");
                onUserInteract();
                Platform.get().getAppManager().getPlayerManager().playNext();
            }
        });
        // The drag ratio is scaled by the bar's mode value before being passed to seekTo as an
        // int.
        progressBar.setListener(new RingSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
                Platform.get().getAppManager().getPlayerManager().seekTo((int) (progress * progressBar.mode));
            }
        });
        // Cycles the player through 1, 2, 4 and back to 1. Any other current value persists 2
        // without calling setPlayMode. The icon is not changed here; it updates when
        // playModeChanged comes back from the player.
        leftBadge.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                reportClick("ShiftMode");
                onUserInteract();
                int mode = playMode;
                if (mode == 1) {
                    Platform.get().getAppManager().getPlayerManager().setPlayMode(2);
                    mode = 2;
                } else if (playMode == 2) {
                    Platform.get().getAppManager().getPlayerManager().setPlayMode(4);
                    mode = 4;
                } else if (playMode == 4) {
                    Platform.get().getAppManager().getPlayerManager().setPlayMode(1);
                    mode = 1;
                } else {
                    mode = 2;
                }
                // Persisted only when setClassInfo has supplied a non-empty class type, because
                // that type is part of the preference key.
                if (currentClassType != null && !currentClassType.isEmpty()) {
                    PreferenceStore.getSettingsPreferences().putString(PreferenceStore.AUDIO_PLAY_MODE_KEY + currentClassType, "" + mode).flush();
                }
            }
        });

        // Added to this widget and then moved into timerLabelContainer. In scene2d, addActor
        // removes the actor from its previous parent, so the label ends up only in the container.
        timerLabel = new NativeLabel("关", new Label.LabelStyle(timeBadgeFont, new Color(0xDF3222FF)));
        addActor(timerLabel);
        final Group timerLabelContainer = new Group();
        timerLabelContainer.setSize(24, 13);
        // The 24x13 container is placed relative to the clock icon's position inside bottomBadge,
        // and the label is centred within it.
        timerLabelContainer.setPosition(timerButton.getX() + 9, timerButton.getY() + 5);
        timerLabel.setPosition((timerLabelContainer.getWidth() - timerLabel.getWidth()) / 2, (timerLabelContainer.getHeight() - timerLabel.getHeight()) / 2);
        timerLabelContainer.addActor(timerLabel);
        // Reports the click, then calls a screen-specific method depending on the stage type.
        // Nothing happens on other stages.
        bottomBadge.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                reportClick("定时关闭");
                onUserInteract();
                if (getStage() != null) {
                    if (getStage() instanceof ClassListScreen) {
                        ((ClassListScreen) getStage()).addHeader();
                    } else if (getStage() instanceof ElementDetailScreen) {
                        ((ElementDetailScreen) getStage()).showTitle();
                    }
                }
            }
        });
        bottomBadge.addActor(timerLabelContainer);
        // The flow for the current track is as follows. A "file" URL only toasts that it is
        // already downloaded. If a download is running, it is cancelled. A free or paid track with
        // no running download either downloads directly or goes through the unlock path when
        // pkgNameById holds its id. Any other track gets the not-purchased toast.
        rightBadge.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
                reportClick("下载");
                onUserInteract();
                Track track = Platform.get().getAppManager().getPlayerManager().getCurTack();
                if (track != null) {
                    if (track.getUrl().startsWith("file")) {
                        Toast2.show(getStage(), "故事已下载");
                    } else {
                        DownloadObservable runningDownload = DownloadManager.getInstance().get(track.getId());
                        if (track.isFree() || 1 == track.getIsPay()) {
                            if (runningDownload == null) {
                                if (!AlbumClassPanel.pkgNameById.containsKey(track.getId())) {
                                    // The target file is getAbsPath() + "media/" + the MD5 hex of
                                    // the track id. buildDownloadAction uses the same path, so
                                    // both routes write the same file.
                                    File f = new File(Platform.get().getAppManager().getAbsPath() + "media" + File.separator + Md5Utils.md5Hex(track.getId()));
                                    DownloadManager.getInstance().download(new DownloadObservable(track.getId(), track, track.getUrl(), f.getAbsolutePath()));
                                } else {
                                    if (getParent() != null && getParent() instanceof AlbumClassPanel) {
                                        reportUnlockDialog(track.getId());
                                    }
                                    // On a ClassListScreen, the download is handed to
                                    // ShareUnlockDialog. On an ElementDetailScreen, it runs
                                    // straight away as a stage action.
                                    if (getStage() instanceof ClassListScreen) {
                                        getStage().addActor(new ShareUnlockDialog(AlbumClassPanel.pkgNameById.get(track.getId()), buildDownloadAction(track), 1));
                                    } else if (getStage() instanceof ElementDetailScreen) {
                                        getStage().addAction(Actions.run(buildDownloadAction(track)));
                                    }
                                }
                            } else {
                                runningDownload.cancel();
                                Toast2.show(getStage(), "取消下载");
                            }
                        } else {
                            Toast2.show(getStage(), "课程未购买");
                        }
                    }
                }
            }
        });
        // Stored as "position@duration"
        String savedProgress = PreferenceStore.getUserPreferences().getString(PreferenceStore.AUDIO_PLAY_TIME_KEY + storyIndex, "0@0");
        // Integer.parseInt throws on a malformed stored value. The "0@0" default parses to 0 and
        // 0.
        savedPosition = Integer.parseInt(savedProgress.split("@")[0]);
        savedDuration = Integer.parseInt(savedProgress.split("@")[1]);
        String mtsMode = PreferenceStore.getSettingsPreferences().getString(PreferenceStore.AUDIO_TIME_OFF_KEY, "0");
        // Pushes the stored timed-off mode (default 0) to the player, so the timer label shows the
        // persisted value once setStage queries the player.
        Platform.get().getAppManager().getPlayerManager().setTimedOffMode(Integer.parseInt(mtsMode));
    }

    /**
     * Plays the click sound only on a ClassListScreen. On any other stage, or with no stage, it
     * does nothing.
     */
    private void onUserInteract() {
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            ((ClassListScreen) getStage()).playClickSound();
        }
    }

    /**
     * The >= 0 guard stops the counter at -1. A value of -1 can never match the == 0 check in
     * onPlaybackStatusChanged again.
     */
    public void decrementAutoSeek() {
        if (autoSeekCounter >= 0) {
            autoSeekCounter--;
        }
    }

    /**
     * Permissions are requested when the action is built, not when it runs. The returned runnable
     * checks the network again each time it runs.
     */
    private Runnable buildDownloadAction(final Track track) {
        Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
                new TipsPopup().setMessage("当前网络无Wi-Fi\n继续使用可能会被运营商收取流量费用").show((BaseStage) getStage(), new Runnable() {
                    @Override
                    public void run() {
                        Toast2.show(getStage(), "故事下载中");
                        // Confirming the popup stores NETWORK_TIPS_SHOW_STATE as true before the
                        // download starts.
                        PreferenceStore.getSettingsPreferences().putBoolean("NETWORK_TIPS_SHOW_STATE", true).flush();
                        File f = new File(Platform.get().getAppManager().getAbsPath() + "media" + File.separator + Md5Utils.md5Hex(track.getId()));
                        DownloadManager.getInstance().download(new DownloadObservable(track.getId(), track, track.getUrl(), f.getAbsolutePath()));
                    }
                }, null);
                } else {
                    // The toast is delayed by 0.2 s through a widget action, while the download
                    // starts right away on the next lines.
                    addAction(Actions.delay(.2f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            Toast2.show(getStage(), "故事下载中");
                        }
                    })));

                    File f = new File(Platform.get().getAppManager().getAbsPath() + "media" + File.separator + Md5Utils.md5Hex(track.getId()));
                    DownloadManager.getInstance().download(new DownloadObservable(track.getId(), track, track.getUrl(), f.getAbsolutePath()));
                }
            }
        };
        return runnable;
    }

    /**
     * Sends an AudioPlay event only when infoCache has fields for classId. PlayTime is the time
     * since playStartTime, clamped at 0. The player's mode 1 maps to RepeatOnce, 2 to ListLoop and
     * anything else to Order.
     */
    private void reportPlayEvent(String classId) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            synchronized (infoCache) {
                if (infoCache.containsKey(classId)) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("PlayTime", Math.max(System.currentTimeMillis() - playStartTime, 0));
                    data.put("AudioPlayMode",
                            1 == Platform.get().getAppManager().getPlayerManager().getPlayMode() ? "RepeatOnce" :
                                    (2 == Platform.get().getAppManager().getPlayerManager().getPlayMode() ? "ListLoop" : "Order"));
                    // Cached class fields are merged after PlayTime and AudioPlayMode, so a cached
                    // entry with the same key would replace them. PlayComplete is written last.
                    data.putAll(infoCache.get(classId));
                    data.put("PlayComplete", classId.equals(completedTrackId));
                    Platform.get().getAppManager().track("AudioPlay", data);
                }
            }
        }
    }

    /**
     * Records the class type and caches the analytics fields for this class. A second call for the
     * same id and version replaces the earlier entry.
     */
    public static void setClassInfo(ClassInfoBean info) {
        synchronized (infoCache) {
            currentClassType = info.getClassType();
            HashMap<String, Object> data = new HashMap<>();
            data.put("ProductName", info.getParentName());
            data.put("ProductID", info.getClassType());
            data.put("ClassName", info.getClassName());
            data.put("CategoryName", info.getName());
            data.put("CategoryID", info.getId());
            data.put("ClazzID", ClassCache.getLastSegment(info.getPkgName()));
            infoCache.put(String.format("%d#%d", info.getClassId(), info.getClassVersion()), data);
        }
    }

    /**
     * Sends UnlockProductDialogView with the cached class fields, minus the category name and id.
     */
    private void reportUnlockDialog(String classId) {
        if (classId != null && Platform.get() != null && Platform.get().getAppManager() != null) {
            synchronized (infoCache) {
                if (infoCache.containsKey(classId)) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("CurrentPage", "StoryPlayMode");
                    data.put("UnlockType", "DownloadUnlock");
                    data.put("ProductType", "Audio");
                    data.putAll(infoCache.get(classId));
                    data.remove("CategoryName");
                    data.remove("CategoryID");
                    Platform.get().getAppManager().track("UnlockProductDialogView", data);
                }
            }
        }
    }

    private void updateModeIcon(int playMode) {
        if (modeButton != null) {
            modeButton.setTextureAsset(1 == playMode ? "classes/other/imgs/story_ic_one.png" : (2 == playMode ?
                    "classes/other/imgs/story_ic_circulation.png" : "classes/other/imgs/story_ic_order.png"));
        }
    }

    /**
     * Sends AudioPlayMoudleClick with the button name plus the cached fields of the current track.
     * It sends nothing when the track has no cache entry.
     */
    private void reportClick(String btnName) {
        if (btnName != null && Platform.get() != null && Platform.get().getAppManager() != null) {
            Track track = Platform.get().getAppManager().getPlayerManager().getCurTack();
            if (track != null && infoCache.containsKey(track.getId())) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("SecondClassMoudle", btnName);
                data.putAll(infoCache.get(track.getId()));
                Platform.get().getAppManager().track("AudioPlayMoudleClick", data);
            }
        }
    }

    /**
     * Stage attach and detach drive registration. A non-null stage registers this widget with the
     * player and the download observable, then posts a full refresh. Detaching saves the position,
     * may record progress, and unregisters.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            Platform.get().getAppManager().getPlayerManager().addCallbacks(this);
            DownloadDatabaseUpdateObservable.getInstance().addObserver(downloadObserver);
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    playMode = Platform.get().getAppManager().getPlayerManager().getPlayMode();
                    playModeChanged(playMode);
                    timedOffChanged(Platform.get().getAppManager().getPlayerManager().getTimedOffMode(),
                            Platform.get().getAppManager().getPlayerManager().getTimedOffNum());
                    Track track = Platform.get().getAppManager().getPlayerManager().getCurTack();
                    if (track != null) {
                        // Replaying the current status reuses the callback path, so the title,
                        // cover, download icon and first progress display are set exactly as for a
                        // live update.
                        onPlaybackStatusChanged(track.getId(), Platform.get().getAppManager().getPlayerManager().getStatus());
                    } else {
                        playButton.setTextureAsset(orangeTheme ? "classes/other/imgs/story_ic_pause_orange.png" : "classes/other/imgs/story_ic_pause.png");
                        // With no track loaded, the ring is reset to 0 of 100 and the labels to
                        // "00:00".
                        updatePosition(0, 100);
                    }
                }
            });
        } else {
            if (!needsProgressInit) {
                // Stores "position@duration" only after a status callback has shown the saved
                // progress. Otherwise the value read in the constructor stays as it was.
                PreferenceStore.getUserPreferences().putString(PreferenceStore.AUDIO_PLAY_TIME_KEY + storyIndex, position + "@" + duration).flush();
            }
            if (playStartTime != 0 && playbackStatus == 3) {
                saveProgress();
            }
            Platform.get().getAppManager().getPlayerManager().removeCallbacks(this);
            DownloadDatabaseUpdateObservable.getInstance().deleteObserver(downloadObserver);
        }

    }

    @Override
    public void playModeChanged(final int playMode) {
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                StoryPlayerWidget.this.playMode = playMode;
                updateModeIcon(playMode);
            }
        });
    }

    @Override
    public void onCompletion() {
        // Records the id that finished. The next reportPlayEvent for that id reports PlayComplete
        // as true.
        completedTrackId = Platform.get().getAppManager().getPlayerManager().getTrackId();
    }

    /**
     * All UI work is posted through NetAction.postRunnable, and state 3 selects the play icon. The
     * title label's user object remembers the previous track, which lets a track change be
     * detected.
     */
    @Override
    public void onPlaybackStatusChanged(final String mediaId, final int state) {
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                playbackStatus = state;
                playButton.setTextureAsset(3 == state ?
                        (orangeTheme ? "classes/other/imgs/story_ic_play_orange.png" : "classes/other/imgs/story_ic_play.png")
                        : (orangeTheme ? "classes/other/imgs/story_ic_pause_orange.png" : "classes/other/imgs/story_ic_pause.png"));
                final Track t = Platform.get().getAppManager().getPlayerManager().getCurTack();
                downloadedIds = DownloadDatabaseUpdateObservable.getInstance().getData();
                if (t != null) {
                    // The title's user object holds "trackId@classPkgName" of the previous track
                    if (titleLabel.getUserObject() != null && !t.getId().equals(titleLabel.getUserObject().toString().split("@")[0])) {
                        saveProgress();
                        reportPlayEvent("" + titleLabel.getUserObject().toString().split("@")[0]);
                        playStartTime = System.currentTimeMillis();
                        progressRatio = 0;
                    }
                    // States 1 and 2 record progress for a track that has already started.
                    if (playStartTime != 0 && (state == 1 || state == 2)) {
                        saveProgress();
                    }
                    // The first track seen, or any state 3, restarts the PlayTime clock.
                    if (titleLabel.getUserObject() == null || state == 3) {
                        playStartTime = System.currentTimeMillis();
                    }
                    cover.setUrl(t.getImageUrl());
                    titleLabel.setUserObject(t.getId() + "@" + t.getClassPkgName());
                    titleLabel.setText(t.getName());
                    titleLabel.setX((getWidth() - titleLabel.getWidth()) / 2);
                    downloadButton.setTextureAsset(t.getUrl().startsWith("file") || downloadedIds.containsKey(t.getId()) ?
                            (orangeTheme ? "classes/other/imgs/story_ic_download_have_orange.png" : "classes/other/imgs/story_ic_download_have.png")
                            : "classes/other/imgs/story_ic_download.png");
                }
                if (progressBar != null) {
                    // Runs once. It shows the saved position and duration before any
                    // updatePosition arrives. For example, 30000@120000 displays "00:30" and
                    // "/02:00".
                    if (needsProgressInit) {
                        needsProgressInit = false;
                        progressBar.setProgress(savedPosition * 1f / savedDuration, savedDuration);
                        totalTimeLabel.setText("/" + formatTime(savedDuration));
                        currentTimeLabel.setText(formatTime(savedPosition));
                    }
                    // The seek lands on savedPosition, since the ratio is multiplied back by
                    // savedDuration.
                    if (autoSeekCounter == 0 && state == 3) {
                        Platform.get().getAppManager().getPlayerManager().seekTo((int) ((savedPosition * 1f / savedDuration) * savedDuration));
                        decrementAutoSeek();
                    }
                }
            }
        });
    }

    /**
     * Copies the user object, start time and ratio on the calling thread before queuing, so later
     * field changes do not alter the saved record. The executor call skips saving when no track
     * has been shown.
     */
    private void saveProgress() {
        final Object userObject = titleLabel.getUserObject();
        final long startTime = playStartTime;
        final float ratio = progressRatio;
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (userObject != null)
                    Platform.get().getAppManager().saveFamilyEducation(UserInfo.get().getUid(),
                            ClassCache.getLastSegment(userObject.toString().split("@")[1]),
                            startTime,
                            0,
                            (int) ratio);
            }
        });
    }

    @Override
    public void onError(final String message) {
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                Toast2.show(getStage(), message);
            }
        });
    }

    @Override
    public void updatePosition(final int position, final int duration) {
        // Stores the raw values and derives the ratio. For example, position 30000 and duration
        // 120000 give a ratio of 0.25 and the labels "00:30" and "/02:00".
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                StoryPlayerWidget.this.position = position;
                StoryPlayerWidget.this.duration = duration;
                progressRatio = StoryPlayerWidget.this.position * 1f / StoryPlayerWidget.this.duration;
                if (progressBar != null) {
                    progressBar.setProgress(StoryPlayerWidget.this.position * 1f / StoryPlayerWidget.this.duration, StoryPlayerWidget.this.duration);
                    totalTimeLabel.setText("/" + formatTime(StoryPlayerWidget.this.duration));
                    currentTimeLabel.setText(formatTime(StoryPlayerWidget.this.position));
                }
            }
        });
    }

    @Override
    public void timedOffChanged(final int mode, final int num) {
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (timerLabel != null) {
                    // Shows "关" when the mode is 0 or the count is not positive. Otherwise it
                    // shows the count times three, so a count of 5 displays "15".
                    timerLabel.setText(mode == 0 || num <= 0 ? "关" : (num * 3 + ""));
                }
            }
        });
    }

    @Override
    public void setCurrentMediaId(String id) {
        
    }

    /**
     * Formats milliseconds as minutes:seconds, each padded to two digits, with minutes not capped
     * at 59. For example, 125000 gives "02:05", 45000 gives "00:45", 3700000 gives "61:40", and
     * 800 gives "00:00".
     */
    public static String formatTime(long t) {
        timeBuilder.delete(0, timeBuilder.length());
        if (t > msPerMinute) {
            int minute = (int) (t / msPerMinute);
            if (minute < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(minute).append(":");
            int second = (int) ((t % msPerMinute) / msPerSecond);
            if (second < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(second);
        } else if (t > msPerSecond) {
            timeBuilder.append("00:");
            int second = (int) (t / msPerSecond);
            if (second < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(second);
        } else {
            timeBuilder.append("00:00");
        }
        return timeBuilder.toString();
    }
}
