/*
 * Renders one course card as a scene2d Group: a cover picture, a shade overlay, lock and cart
 * icons, and a download bar with a percentage label. updateFromData looks up the course's
 * ClassInfo in ClassCache, picks a ClassButtonState, and updateState turns that state into icon
 * and shade visibility. The gesture listener then acts on the same state: it starts the course,
 * opens download, buy or space dialogs, shakes the card, or deletes installed files. Network and
 * unzip callbacks run off the render thread and hand UI work to NetAction.postRunnable, while
 * downloadCall identifies the one live download so stale callbacks are dropped. Cover pictures are
 * decoded to a Pixmap on ClassCache.executor and uploaded as a Texture in an Action on the render
 * thread, with coverPixmap shared under the tile's monitor.
 */
package com.elrotro.mgarden.carousel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.book.view.BuyDialog;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.dialog.CouponResultGroup;
import com.elrotro.mgarden.dialog.DownloadDialog;
import com.elrotro.mgarden.pinyin.LayeredImage;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LessonResourceFactory;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * 课程卡片，尺寸固定为 425x557。
 */
public class CourseTile extends Group implements Disposable {
    /**
     * Shared by every tile and filled in by the first constructor call as the app's absolute path
     * plus "classes" and a separator. Installed courses sit at baseDir/<name>/, or at
     * baseDir/unity/<name>/ for runtime version 2, and covers sit at baseDir/cover/<name>/.
     */
    private static String baseDir;

    private TextureAtlas atlas;
    private TextureImage cover;
    private TextureImage shade;
    private final TextureImage lockIcon;
    private final TextureImage cartIcon;
    private LayeredImage downloadBar;
    private NativeLabel progressLabel;
    private Map<String, List<Map<String, String>>> classMap;
    private ClassCache.ClassType courseKind;
    private String className;
    /**
     * Last state passed to updateState; the tap and long-press handlers branch on it, so it must
     * always match what the icons show.
     */
    private ClassEntryButton.ClassButtonState downloadState;
    /**
     * In-flight cover download; it is cancelled before a new cover request starts and in dispose.
     */
    Call coverCall;
    /**
     * Live course download, or null when none runs. Each callback compares its Call against this
     * field, and a tap while it is non-null cancels the download instead of opening the course.
     */
    private Call downloadCall;
    /**
     * Static so that all tiles share one voice prompt; a handler plays a new clip only when the
     * stage's music list no longer contains this one, which keeps repeated taps from stacking the
     * same prompt.
     */
    private static Music voiceClip;
    private ActorGestureListener gestureListener;
    private NativeFont font;
    /**
     * Selects the label prefix in setProgress: installZip sets it true, and a new download,
     * completion or an unzip error set it false.
     */
    private boolean unzipping;
    /**
     * While true, the progress override still moves the bar but leaves the label text and position
     * untouched.
     */
    private boolean labelHidden;

    // 子线程中只解码像素，纹理在主线程执行的 Action 中创建
    private volatile Pixmap coverPixmap;
    /**
     * Blocks a second cover download while one is running or its decode is pending; it is reset on
     * fail, on cancel, and after each load attempt ends.
     */
    private boolean coverDownloading = false;
    /**
     * Both this and coverSpinner are null-checked and hidden once the cover texture is applied.
     */
    private TextureImage coverPlaceholder;
    private TextureImage coverSpinner;

    /**
     * Child actors are added in draw order (cover, shade, lock, cart, then bar and label), so the
     * bar always draws above the icons.
     */
    public CourseTile(BaseStage welcomeStage, String className, ClassCache.ClassType courseKind, NativeFont font) {
        if (baseDir == null) {
            baseDir = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
        }
        this.className = className;
        this.font = font;
        this.courseKind = courseKind;
        setName(className);
        atlas = AssetLoader.getInstance().get("classes/gr/imgs/gr.atlas");

        shade = new TextureImage("classes/gr/imgs/zhezhao.png");

        // Must precede the cover setup, because the cover takes its size from the tile and so
        // fills the whole 425x557 area.
        setSize(425, 557);

        cover = new TextureImage();
        cover.setSize(getWidth(), getHeight());
        addActor(cover);
        cover.setTextureAsset("classes/gr/imgs/jingqingqidai.png");
        // The cover is as wide as the tile, so x is 0; y is 557 - 400 = 157, which anchors the
        // shade toward the top.
        shade.setPosition((getWidth() - cover.getWidth()) / 2f, getHeight() - 400);
        addActor(shade);

        lockIcon = new TextureImage("classes/gr/imgs/ic_lock.png");
        // Lock and cart share one centered spot at y 148; updateState shows at most one of them at
        // a time.
        lockIcon.setPosition((getWidth() - lockIcon.getWidth()) / 2f, 148);
        addActor(lockIcon);

        cartIcon = new TextureImage("classes/gr/imgs/ic_shopping_car.png");
        cartIcon.setPosition((getWidth() - cartIcon.getWidth()) / 2f, 148);
        addActor(cartIcon);

        buildProgressBar();
        // Starts with the shade up and both icons hidden until updateFromData supplies the real
        // state.
        updateState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
    }

    public ClassCache.ClassType getCourseKind() {
        return courseKind;
    }

    /**
     * Builds the bar as an anonymous LayeredImage subclass, so that every visibility or progress
     * change on the bar also drives progressLabel.
     */
    private void buildProgressBar() {
        (downloadBar = new LayeredImage(
                new TextureRegion(AssetLoader.getInstance().<Texture>get("classes/gr/imgs/xiazai1.png")),
                new TextureRegion(AssetLoader.getInstance().<Texture>get("classes/gr/imgs/xiazai2.png"))) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                // The label is created after the bar, so any setVisible call made while the bar is
                // being built finds it still null.
                if (progressLabel != null) {
                    progressLabel.setVisible(visible);
                }
            }

            @Override
            public void setProgress(float progress) {
                super.setProgress(progress);
                if (progressLabel != null && !labelHidden) {
                    // The percentage is truncated, not rounded: progress 0.456 gives (int) 45.6 =
                    // 45, so the text reads the prefix plus "45%". The label is then re-measured
                    // and re-centered on the bar, 6 px above its vertical middle.
                    progressLabel.setText((unzipping ? "解压..." : "下载...") + (int) (progress * 100f) + "%");
                    progressLabel.resetWidthAndHeight();
                    progressLabel.setPosition(
                            downloadBar.getX() + (downloadBar.getWidth() - progressLabel.getWidth()) / 2,
                            downloadBar.getY() + downloadBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6);
                }
            }
        }).setTint(Color.WHITE);
        // Centered horizontally at y 178, just above the icon spot at 148.
        downloadBar.setPosition((getWidth() - downloadBar.getWidth()) / 2f, 178);
        addActor(downloadBar);

        progressLabel = new NativeLabel("下载...0%", font, Color.WHITE);
        progressLabel.resetWidthAndHeight();
        progressLabel.setPosition(
                downloadBar.getX() + (downloadBar.getWidth() - progressLabel.getWidth()) / 2,
                downloadBar.getY() + downloadBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6);
        addActor(progressLabel);
        // Through the override this also hides the label, and it stays hidden until a download
        // starts.
        downloadBar.setVisible(false);
    }

    /**
     * On a non-Wi-Fi connection with the data-usage reminder enabled, shows a TipsPopup whose
     * confirm action starts the download and whose cancel action only removes the popup. In every
     * other case it downloads right away. The ClassInfo is looked up by the tile's name when the
     * download actually starts, and the stage must be a BaseStage for the cast.
     */
    void requestDownload() {
        if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
            final TipsPopup tips = new TipsPopup();
            tips.setMessage("当前Wifi不可用，继续下载将消耗流量")
                    .disposeAfterHide()
                    .show((BaseStage) this.getStage(), new Runnable() {
                        @Override
                        public void run() {
                            downloadClass(ClassCache.getInstance().getClassMap(courseKind).get(CourseTile.this.getName()));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            tips.remove();
                        }
                    });
        } else {
            downloadClass(ClassCache.getInstance().getClassMap(courseKind).get(CourseTile.this.getName()));
        }
    }

    private void downloadClass(final ClassResult.ClassInfo classInfo) {
        // Cancels any earlier download first so that only one Call is tracked; the old call's
        // callbacks are then ignored by the equality checks below.
        cancelDownload();
        unzipping = false;
        downloadBar.setProgress(0);
        downloadBar.setVisible(true);

        // Only a dex is fetched when the zip needs no update but the dex does: zip_update 0 and
        // dex_update 1 gives the dex URL, while zip_update 1 and dex_update 1 gives the full zip.
        final boolean dexFlag = classInfo.getZip_update() != 1 && 1 == classInfo.getDex_update();
        String url = dexFlag ? classInfo.getDex_url() : classInfo.getZip_url();
        // Saved under the cache path in a folder named after the course, with the file named by
        // the MD5 hex of the URL, so the same URL always maps to the same file.
        final File targetFile = new File(dexFlag
                ? (Platform.get().getAppManager().getCachePath() + getName() + File.separator
                + Md5Utils.md5Hex(url) + ".dex")
                : (Platform.get().getAppManager().getCachePath() + getName() + File.separator
                + Md5Utils.md5Hex(url) + ".zip"));

        downloadCall = NetAction.downloadRange(url, targetFile, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, File file) {
                // A superseded download can still finish; without this check it would overwrite
                // the state set by the newer one.
                if (!call.equals(downloadCall)) return;
                downloadCall = null;
                if (dexFlag) {
                    // The same <name>/<name>.dex path that updateFromData checks to decide whether
                    // the course is installed.
                    File dexTarget = new File(baseDir + getName() + File.separator + getName() + ".dex");
                    if ((dexTarget.getParentFile().exists() || dexTarget.getParentFile().mkdirs())
                            && targetFile.renameTo(dexTarget)) {
                        // Clears the dex flag on the cached ClassInfo and persists it, so the next
                        // updateFromData sees the latest version.
                        classInfo.setDex_update(0);
                        ClassCache.getInstance().saveClassInfo(courseKind, classInfo.getClass_id(), false);
                        // Actor changes must run on the render thread, so they are posted rather
                        // than done in this network callback.
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                downloadBar.setVisible(false);
                                updateState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                            }
                        });
                    }
                } else {
                    // The zip branch hands off to installZip, which extracts the files and sets
                    // the final state itself.
                    installZip(file, getName());
                }
            }

            @Override
            public void fail(Call call, final String message) {
                if (!call.equals(downloadCall)) return;
                downloadCall = null;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        downloadBar.setVisible(false);
                        // Shows the server message when one is present, otherwise a generic
                        // failure text.
                        Toast2.show(getStage(), (message != null && message.length() != 0) ? message : "下载失败");
                    }
                });
            }

            @Override
            public void cancelled(Call call) {
                // cancelDownload nulls downloadCall right after cancelling, so this check lets
                // such a cancel through when the field is null and only drops callbacks from an
                // older call while a newer one is live.
                if (downloadCall != null && !call.equals(downloadCall)) return;
                downloadCall = null;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        downloadBar.setVisible(false);
                        Toast2.show(getStage(), "取消下载");
                    }
                });
            }

            @Override
            public void onDownloading(Call call, final float progress) {
                // Progress from an outdated call is ignored; unlike the other callbacks, this one
                // does not clear downloadCall.
                if (!call.equals(downloadCall)) return;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(progress);
                    }
                });
            }
        }, LessonResourceFactory.createResource(getStage(), classInfo, courseKind));
    }

    /**
     * Does nothing when no download is active. Clearing the field marks any later callbacks from
     * that call as stale.
     */
    public void cancelDownload() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
    }

    private void updateProgress(float progress) {
        // Re-shows the bar, since progress can arrive after something else has hidden it.
        downloadBar.setVisible(true);
        downloadBar.setProgress(progress);
    }

    /**
     * Runs on the download callback thread. It extracts to baseDir/unity/<className> when the
     * runtime version is 2 and to baseDir/<className> otherwise, and it reports progress through
     * the same bar, whose label now reads as unzipping.
     */
    private void installZip(final File zipFile, String className) {
        unzipping = true;
        final ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(courseKind).get(getName());
        int runtimeVersion = ClassCache.getRuntimeVersion(classInfo);
        ZipUtils.unzip(zipFile, new File(
                        (2 == runtimeVersion)
                                ? (baseDir + "unity" + File.separator + className)
                                : (baseDir + className)),
                true,
                new ZipUtils.ProgressCallback() {
                    @Override
                    public void onComplete() {
                        // Both update flags are cleared on the shared ClassInfo object, so later
                        // lookups through ClassCache see the course as current.
                        classInfo.setZip_update(0);
                        classInfo.setDex_update(0);
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                unzipping = false;
                                downloadBar.setVisible(false);
                                updateState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                            }
                        });
                        // After saving, deletes the zip and its per-course cache folder created by
                        // downloadClass.
                        ClassCache.getInstance().saveClassInfo(courseKind, className, false);
                        ZipUtils.deleteTarget(zipFile);
                        ZipUtils.deleteTarget(zipFile.getParentFile());
                    }

                    @Override
                    public void onProgress(final float progress) {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                unzipping = false;
                                downloadBar.setVisible(false);
                            }
                        });
                        ZipUtils.deleteTarget(zipFile);
                        ZipUtils.deleteTarget(zipFile.getParentFile());
                    }
                });
    }

    /**
     * Shade is shown for every listed state except BUY_DOWNLOAD_UNLOCK_LATEST, the lock for the
     * two LOCK states, and the cart only for UNBUY. For a state not named in the switch, only the
     * shade is hidden and the icons keep their previous visibility.
     */
    private void updateState(ClassEntryButton.ClassButtonState state) {
        downloadState = state;
        shade.setVisible(false);
        switch (state) {
            case NOT_CAN_DOWNLOAD:
            case BUY_DOWNLOAD_UNLOCK_NOLATEST:
            case BUY_UNDOWNLOAD_UNLOCK:
                cartIcon.setVisible(false);
                lockIcon.setVisible(false);
                shade.setVisible(true);
                break;
            case BUY_DOWNLOAD_LOCK:
            case BUY_UNDOWNLOAD_LOCK:
                cartIcon.setVisible(false);
                lockIcon.setVisible(true);
                shade.setVisible(true);
                break;
            case UNBUY:
                cartIcon.setVisible(true);
                lockIcon.setVisible(false);
                shade.setVisible(true);
                break;
            case BUY_DOWNLOAD_UNLOCK_LATEST:
                cartIcon.setVisible(false);
                lockIcon.setVisible(false);
                shade.setVisible(false);
                break;
        }
    }

    protected void loadCoverImage(final File coverImage) {
        // File reading and decoding run on the executor. The Texture is created in an Action,
        // which runs in act() on the render thread, so the upload happens only once the tile is on
        // a stage that is acting.
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Pixmap pixmap = new Pixmap(Gdx.files.absolute(coverImage.getAbsolutePath()));
                    synchronized (CourseTile.this) {
                        // A newer decode replaces an older one that has not been uploaded yet; the
                        // older pixmap is disposed here, and its own Action will then see the
                        // mismatch and stop.
                        if (coverPixmap != null) coverPixmap.dispose();
                        coverPixmap = pixmap;
                    }
                    addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (CourseTile.this) {
                                    // A mismatch means a later load, refreshCover or dispose has
                                    // replaced or cleared the slot and already disposed this
                                    // pixmap, so it must not be uploaded.
                                    if (coverPixmap != pixmap) {
                                        coverDownloading = false;
                                        return;
                                    }
                                    // The slot is cleared before leaving the lock, so refreshCover
                                    // or dispose cannot dispose the pixmap while it is being
                                    // uploaded.
                                    coverPixmap = null;
                                }
                                Texture texture = new Texture(pixmap);
                                // The pixmap is no longer needed once the Texture has been built
                                // from it.
                                pixmap.dispose();
                                cover.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                                // A non-null user object marks the cover as loaded; refreshCover
                                // returns early on it, so each tile loads its cover at most once.
                                cover.setUserObject(true);
                                if (!cover.isVisible()) cover.setVisible(true);
                                if (coverSpinner != null) coverSpinner.setVisible(false);
                                if (coverPlaceholder != null) coverPlaceholder.setVisible(false);
                            } catch (Exception e) {
                                // A file that cannot be turned into a texture is deleted, so the
                                // next refresh downloads it again instead of failing on the same
                                // bytes.
                                ZipUtils.deleteRecursively(coverImage);
                            }
                            coverDownloading = false;
                        }
                    }));
                } catch (Exception e) {
                    // Decode failure, for example from a corrupt or partial file: the file is
                    // removed and the guard is reset so a later refresh can retry.
                    ZipUtils.deleteRecursively(coverImage);
                    coverDownloading = false;
                }
            }
        });
    }

    public void refreshCover(ClassResult.ClassInfo data) {
        // Drops any decoded but not yet uploaded pixmap first; its pending Action then finds the
        // slot empty and does nothing.
        synchronized (this) {
            if (coverPixmap != null) {
                coverPixmap.dispose();
                coverPixmap = null;
            }
        }
        // Returns early when the ClassInfo is missing, the cover URL is blank, or a cover is
        // already shown.
        if (cover == null || data == null) return;
        if (data.getGame_cover() == null || data.getGame_cover().trim().length() == 0) return;
        if (cover.getUserObject() != null) return;

        // Cover cache path is baseDir/cover/<name>/<MD5 hex of the cover URL>, so a changed URL
        // maps to a new file.
        final File coverFile = new File(baseDir + "cover" + File.separator
                + getName() + File.separator + Md5Utils.md5Hex(data.getGame_cover()));
        if (coverFile.exists()) {
            loadCoverImage(coverFile);
        } else if (!coverDownloading) {
            coverDownloading = true;
            // Any earlier cover request is cancelled so that only one runs per tile.
            if (coverCall != null) {
                coverCall.cancel();
                coverCall = null;
            }
            // Downloads into a temp subfolder and renames the file into place on success, so a
            // partial file never sits at the path checked by exists().
            coverCall = NetAction.downloadRange(data.getGame_cover(),
                    new File(coverFile.getParentFile().getAbsolutePath() + File.separator
                            + "temp" + File.separator + coverFile.getName()),
                    new NetAction.DownloadingListener() {
                        @Override
                        public void success(Call call, File file) {
                            if ((coverFile.getParentFile().exists() || coverFile.getParentFile().mkdirs())
                                    && file.renameTo(coverFile)) {
                                loadCoverImage(coverFile);
                            }
                        }

                        @Override
                        public void fail(Call call, String message) {
                            coverDownloading = false;
                        }

                        @Override
                        public void cancelled(Call call) {
                            coverDownloading = false;
                        }
                    }, null);
        }
    }

    /**
     * 根据课程信息刷新封面与状态
     */
    public void updateFromData(Map<String, List<Map<String, String>>> classMap, int currentIndex) {
        // The ClassInfo is looked up by the tile's name, so the tile's name must match a key in
        // ClassCache's map for this course kind.
        this.classMap = classMap;
        ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(courseKind).get(getName());
        refreshCover(classInfo);
        // Paid status is applied before is_pay is read below.
        PaidClassRegistry.applyPaidStatus(classInfo, getName());
        if (classInfo != null && classInfo.getZip_url() != null && classInfo.getZip_url().length() != 0) {
            // Marker file for an installed course: <name>.dll under unity for runtime version 2,
            // otherwise <name>.dex.
            File file = new File(2 == ClassCache.getRuntimeVersion(classInfo)
                    ? (baseDir + "unity" + File.separator + getName() + File.separator + getName() + ".dll")
                    : (baseDir + getName() + File.separator + getName() + ".dex"));
            // 课程名从第 6 个字符起为课程序号
            int index = Integer.parseInt(getName().substring(5));
            if (1 == classInfo.getIs_pay()) {
                // A paid course opens when its number is at most currentIndex + 1. For example,
                // currentIndex 3 opens courses 1 to 4, and course 5 gets BUY_UNDOWNLOAD_LOCK.
                if ((0 == currentIndex && 1 == index) || index <= currentIndex + 1) {
                    if (file.exists()) {
                        // Either pending update flag counts as outdated, even when the files
                        // exist.
                        if (classInfo.getZip_update() != 0 || classInfo.getDex_update() != 0) {
                            updateState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
                        } else {
                            updateState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                        }
                    } else {
                        updateState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
                    }
                } else {
                    updateState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
                }
            } else {
                updateState(ClassEntryButton.ClassButtonState.UNBUY);
            }
        } else {
            updateState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
        }
    }

    /**
     * Detaches the listener but keeps the instance, so addGestureListener can attach the same one
     * again.
     */
    public void removeGestureListener() {
        if (gestureListener != null) {
            removeListener(gestureListener);
        }
    }

    public void addGestureListener() {
        // The listener is created once per tile. Removing and re-adding it below means repeated
        // calls never register it twice.
        if (gestureListener == null) {
            gestureListener = new ActorGestureListener() {
                @Override
                public boolean longPress(Actor actor, float x, float y) {
                    // Long press offers deletion only in states where files are installed;
                    // otherwise it returns false and does not consume the gesture.
                    if (downloadState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST
                            || downloadState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_LOCK
                            || downloadState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                        new TipsPopup()
                                .setMessage((courseKind == ClassCache.ClassType.HG) ? "是否删除成长屋？" : "是否删除该课程？")
                                .disposeAfterHide()
                                .show((BaseStage) CourseTile.this.getStage(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // Deletes the install folder chosen by runtime version,
                                        // only when that directory exists. Setting both flags to 1
                                        // makes the next downloadClass fetch the full zip, since
                                        // dexFlag needs zip_update other than 1. The state moves
                                        // to the matching not-downloaded state and keeps the lock
                                        // if there was one.
                                        ClassResult.ClassInfo info = ClassCache.getInstance().getClassMap(courseKind).get(getName());
                                        String classPath = (2 == ClassCache.getRuntimeVersion(info))
                                                ? (baseDir + "unity" + File.separator + getName())
                                                : (baseDir + getName());
                                        File classDir = new File(classPath);
                                        if (classDir.exists() && classDir.isDirectory()) {
                                            ZipUtils.deleteTarget(classDir);
                                            info.setDex_update(1);
                                            info.setZip_update(1);
                                            ClassCache.getInstance().saveClassInfo(courseKind, getName(), true);
                                            updateState(downloadState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_LOCK
                                                    ? ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK
                                                    : ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
                                        }
                                    }
                                }, null);
                        return true;
                    }
                    return false;
                }

                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    Stage s = getStage();
                    if (s != null && s instanceof ClassPage) {
                        ((ClassPage) s).trackClassClick(getName(), "ch1");
                    }
                    // A tap during a download cancels it instead of starting anything else.
                    if (downloadCall != null) {
                        cancelDownload();
                    } else if (downloadState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST
                            || downloadState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST
                            || downloadState == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK) {
                        // States in which the course is unlocked and either can be opened or needs
                        // to be downloaded first.
                        final BaseStage welcomeStage = (BaseStage) CourseTile.this.getStage();
                        ClassResult.CommonInfo commonInfo = null;
                        if (welcomeStage != null && welcomeStage instanceof ClassPage) {
                            commonInfo = ((ClassPage) welcomeStage)
                                    .getMissingCommonInfo(ClassCache.getInstance().getClassMap(courseKind).get(getName()));
                        }

                        if (downloadState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST
                                || downloadState == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK) {
                            // With free space below 100 as reported by getTCardSpaceViaM, the
                            // handler plays the low-space prompt unless it is already playing,
                            // opens the space notice unless one named CouponResultGroup is already
                            // shown, and shakes the card.
                            if (Platform.get().getAppManager().getTCardSpaceViaM() < 100) {
                                if (!welcomeStage.getMusicList().contains(voiceClip, true)) {
                                    voiceClip = welcomeStage.playMusic("music/voice/lvo_space_lack.mp3", false, 1, 0F);
                                }
                                // 防止重复弹出空间不足提示
                                if (CourseTile.this.getStage().getRoot().findActor("CouponResultGroup") == null &&
                                        CourseTile.this.getStage().getRoot().findActor("CouponResultGroup") == null) {
                                    new CouponResultGroup(
                                            (BaseStage)CourseTile.this.getStage(),
                                            "空间不足",
                                            "系统空间不足，建议您\n\n清理后再来下载",null);
                                }
                                // Each cycle rotates by -8, +16 and -8 degrees, which nets to zero
                                // over 0.12 s. Three cycles take 0.36 s, and the card ends at its
                                // starting angle.
                                CourseTile.this.addAction(Actions.repeat(3, Actions.sequence(
                                        Actions.rotateBy(-8, 0.03f),
                                        Actions.rotateBy(16, 0.06f),
                                        Actions.rotateBy(-8, 0.03f)
                                )));
                            } else if (welcomeStage != null && welcomeStage.getRoot().findActor("DownloadDialog") == null) {
                                final ClassResult.CommonInfo finalCommonInfo = commonInfo;
                                final ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(courseKind).get(CourseTile.this.getName());
                                DownloadDialog downloadDialog = new DownloadDialog(
                                        finalCommonInfo, classInfo, courseKind, CourseTile.this.getName(),
                                        new DownloadDialog.DownloadCallback() {
                                            @Override
                                            public void onReady(ClassCache.ClassType courseType, String courseName, boolean hasCoupon) {
                                                updateState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                                                NetAction.postRunnable(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (CourseTile.this.getStage() != null) {
                                                            if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                                                                Platform.get().getAppManager().startClassByUnity(CourseTile.this.getName(), courseType);
                                                            } else {
                                                                Platform.get().getAppManager().startClass(CourseTile.this.getName(), 1, courseType);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                welcomeStage.addActor(downloadDialog);
                            }
                        } else if (commonInfo != null && CourseTile.this.getStage() != null
                                && CourseTile.this.getStage().getRoot().findActor("DownloadDialog") == null) {
                            final ClassResult.CommonInfo finalCommonInfo1 = commonInfo;
                            final ClassResult.ClassInfo classInfo = ClassCache.getInstance().getClassMap(courseKind).get(CourseTile.this.getName());
                            DownloadDialog downloadDialog = new DownloadDialog(
                                    finalCommonInfo1, null, courseKind, CourseTile.this.getName(),
                                    new DownloadDialog.DownloadCallback() {
                                        @Override
                                        public void onReady(ClassCache.ClassType courseType, String courseName, boolean hasCoupon) {
                                            NetAction.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (CourseTile.this.getStage() != null) {
                                                        if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                                                            Platform.get().getAppManager().startClassByUnity(CourseTile.this.getName(), courseType);
                                                        } else {
                                                            Platform.get().getAppManager().startClass(CourseTile.this.getName(), 1, courseType);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                            welcomeStage.addActor(downloadDialog);
                        } else {
                            // Nothing is missing, so the installed course starts directly, with
                            // the launcher chosen by runtime version.
                            int runtimeVersion = ClassCache.getRuntimeVersion(ClassCache.getInstance().getClassMap(courseKind).get(CourseTile.this.getName()));
                            if (2 == runtimeVersion) {
                                Platform.get().getAppManager().startClassByUnity(CourseTile.this.getName(), courseKind);
                            } else {
                                Platform.get().getAppManager().startClass(CourseTile.this.getName(), 1, courseKind);
                            }
                        }
                    } else if (downloadState == ClassEntryButton.ClassButtonState.UNBUY ||
                            downloadState == ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD ||
                            downloadState == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK) {
                        // The shake runs only when no other action is running, so rapid taps
                        // cannot stack rotations and leave the card tilted.
                        if (getActions().size < 1) {
                            addAction(Actions.repeat(3, Actions.sequence(
                                    Actions.rotateBy(-8, 0.03f),
                                    Actions.rotateBy(16, 0.06f),
                                    Actions.rotateBy(-8, 0.03f)
                            )));
                        }
                        BaseStage stage = (BaseStage) CourseTile.this.getStage();
                        // On a ClassPage an unbought course opens the receive dialog. Otherwise a
                        // voice prompt plays (one clip for UNBUY, one for NOT_CAN_DOWNLOAD and one
                        // for BUY_UNDOWNLOAD_LOCK), and for UNBUY a single BuyDialog is shown
                        // whose action opens the course center and pauses the stage.
                        if (downloadState == ClassEntryButton.ClassButtonState.UNBUY && stage instanceof ClassPage) {
                            ((ClassPage) stage).showReceiveCourseDialog(CourseTile.this.getName());
                        } else {
                            if (!stage.getMusicList().contains(voiceClip, true)) {
                                voiceClip = stage.playMusic(downloadState == ClassEntryButton.ClassButtonState.UNBUY ? "music/voice/lvo_unpay.mp3" : downloadState == ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD ? "music/voice/lvo_lock.mp3" : "music/voice/lvo_lock_5.mp3", false, 1, 0F);
                            }
                            if (downloadState == ClassEntryButton.ClassButtonState.UNBUY && CourseTile.this.getStage().getRoot().findActor("BuyDialog") == null) {
                                BuyDialog buyDialog = new BuyDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                                        ((BaseStage) getStage()).setPaused(true);
                                    }
                                });
                                buyDialog.trackUnlockView(getStage(), getName(), "ch1");
                                CourseTile.this.getStage().addActor(buyDialog);
                            }
                        }
                    }
                }
            };
        }
        // Removing first means a second call does not register the listener twice.
        removeListener(gestureListener);
        addListener(gestureListener);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Leaving the stage cancels the course download, so its callbacks stop driving a detached
        // tile.
        if (stage == null) {
            cancelDownload();
        }
    }

    @Override
    public void dispose() {
        // Cancels both downloads, drops any decoded pixmap waiting for upload, and disposes the
        // cover image.
        cancelDownload();
        if (coverPixmap != null) {
            coverPixmap.dispose();
            coverPixmap = null;
        }
        if (cover != null) cover.dispose();
        if (coverCall != null) {
            coverCall.cancel();
            coverCall = null;
        }
    }
}
