/*
 * Shows a full-screen overlay that downloads and installs lesson code for the app: first a shared
 * "common" package if one is given, then a per-class package if one is given. The work starts when
 * the dialog is added to a stage; on removal it undoes the stage-specific setup, frees its texture
 * and font, and cancels any running request. Each download fetches either a single dex/dll file,
 * which is renamed into place, or a zip, which is unpacked into the classes folder. After each
 * step the update flags are cleared and saved in ClassCache. Progress and errors are shown in the
 * overlay, and completion is reported through DownloadCallback.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.ad.LessonResourceFactory;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * Overlay actor that drives the download and install steps. It holds the current network call and
 * the widgets that progress callbacks update.
 */
public class DownloadDialog extends Group {
    /**
     * Root folder for installed code, resolved once from the platform's absolute app path. Common
     * code goes under "common" or "unity/common", and class code goes under "<classKey>" or
     * "unity/<classKey>".
     */
    private static final String classesPath = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
    /**
     * 1048576 bytes; used to show download sizes in megabytes.
     */
    private static long bytesPerMb = 1024 * 1024;

    private NativeLabel statusLabel;
    private DownloadProgressBar progressBar;

    /**
     * Group holding the loading animation, progress bar and label. It is hidden when showError
     * swaps in the failure panel, and its width is used to re-center the label.
     */
    private Actor contentGroup;
    /**
     * Undo action chosen in setStage according to the stage type, and run when the dialog leaves
     * the stage.
     */
    private Runnable stageExitAction;
    private NativeFont font;
    private Texture whiteTexture;
    /**
     * Call that is currently running. Callbacks act only when their call equals this one, and they
     * null it out once finished, so results from a replaced or cancelled call are ignored.
     */
    private Call downloadCall;

    /**
     * Set by finishDownload, and checked by removeIfReady so the dialog can only be dismissed from
     * outside once installation has finished.
     */
    private boolean ready;

    private ClassResult.CommonInfo commonInfo;
    private ClassResult.ClassInfo classInfo;
    private ClassType gameType;
    private String classKey;
    private DownloadCallback listener;

    /**
     * Only stores its inputs and builds the font. Building the UI and starting the download wait
     * until setStage receives a non-null stage, so the stage size is known.
     */
    public DownloadDialog(ClassResult.CommonInfo commonInfo, ClassResult.ClassInfo classInfo, ClassType gameType, String classKey, DownloadCallback listener) {
        setName("DownloadDialog");
        font = new NativeFont();
        font.setTextColor(Color.WHITE);
        font.setSize(24);
        this.commonInfo = commonInfo;
        this.classInfo = classInfo;
        this.gameType = gameType;
        this.listener = listener;
        this.classKey = classKey;
    }

    /**
     * Scene2d calls this with the new stage on add and with null on remove. The non-null branch
     * builds the UI and starts the work; the null branch tears it down.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // ClassPage is tested before BaseStage, so a stage matching both gets the intro
            // ready/hide pair instead of music pause/resume.
            if (stage instanceof ClassPage) {
                ((ClassPage) stage).onIntroReady();

                // Captures the stage so the matching onIntroHide can run on removal, when
                // getStage() is already null.
                stageExitAction = new Runnable() {
                    @Override
                    public void run() {
                        ((ClassPage) stage).onIntroHide();
                    }
                };
            } else if (stage instanceof BaseStage) {
                ((BaseStage) stage).pauseMusic();
                // Resumes on removal the music that was paused just above.
                stageExitAction = new Runnable() {
                    @Override
                    public void run() {
                        ((BaseStage) stage).resumeMusic();
                    }
                };
            }

            // The overlay covers the whole stage, so its background and click listener span the
            // full screen.
            setSize(stage.getWidth(), stage.getHeight());
            // Registers a listener that accepts presses anywhere on the full-stage overlay.
            addListener(new ClickListener());

            // A 3x3 white pixmap used as a nine-patch with 1-pixel borders. Stretching its single
            // center pixel fills any size with solid white.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            whiteTexture = new Texture(pixmap);
            TextureImage backgroundImage = new TextureImage(new NinePatchDrawable(new NinePatch(whiteTexture, 1, 1, 1, 1)));
            // The texture has already copied the pixels, so the pixmap can be freed here. The
            // texture itself is kept in whiteTexture and disposed on removal.
            pixmap.dispose();
            backgroundImage.setSize(getWidth(), getHeight());
            addActor(backgroundImage);

            Group group = new Group();
            group.setWidth(504);
            SpineGroup animation = new SpineGroup(
                    (SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/jiazai.json"));
            animation.playAnim("animation", true);
            group.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
            DownloadProgressBar progressBar = new DownloadProgressBar(
                    (Texture) AssetLoader.getInstance().load("main/imgs2/downalod_progress_bg.png"),
                    (Texture) AssetLoader.getInstance().load("main/imgs2/download_progress.png")
            );
            NativeLabel label = new NativeLabel("正在下载课程：0M/0M", font, new Color(0xFF7917FF));
            // Content height is animation + bar + label + 68. For example, with animation 200, bar
            // 20 and label 30, the height is 318. The bar sits 50 below the animation, which
            // leaves an 18-pixel gap above the label at y=0.
            group.setHeight(animation.getHeight() + progressBar.getHeight() + label.getHeight() + 17f + 51f);
            // The animation is horizontally centered and pinned to the top of the content group.
            animation.setPosition((group.getWidth() - animation.getWidth()) / 2f, group.getHeight() - animation.getHeight());
            group.addActor(animation);
            // The bar's top edge sits 50 pixels under the bottom of the animation.
            progressBar.setPosition((group.getWidth() - progressBar.getWidth()) / 2f, animation.getY() - 50f - progressBar.getHeight());
            group.addActor(progressBar);
            label.setPosition((group.getWidth() - label.getWidth()) / 2f, 0f);
            group.addActor(label);
            group.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
            addActor(group);
            // Keeps these widgets in fields so the progress and error handlers can update them
            // later.
            statusLabel = label;
            this.progressBar = progressBar;
            contentGroup = group;
            // Off Wi-Fi, and only when the data-use reminder preference is on, the user must
            // confirm before anything is fetched. Otherwise the download starts at once.
            if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
                final TipsPopup tips = new TipsPopup();
                // The first runnable (confirm) starts the same download chain as the else branch
                // below. The second (cancel) closes the popup and removes the dialog, which also
                // runs the teardown branch of setStage.
                tips.setMessage("当前Wifi不可用，继续下载将消耗流量").disposeAfterHide().show((BaseStage) getStage(), new Runnable() {
                    @Override
                    public void run() {
                        // Common info takes priority: when both are present, downloadCommon runs
                        // first and moves on to downloadClass once it succeeds. With neither
                        // present, the dialog removes itself.
                        if (commonInfo != null) {
                            downloadCommon(commonInfo);
                        } else if (classInfo != null) {
                            downloadClass(classInfo);
                        } else {
                            remove();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        tips.remove();
                        remove();
                    }
                });
            } else {
                if (commonInfo != null) {
                    downloadCommon(commonInfo);
                } else if (classInfo != null) {
                    downloadClass(classInfo);
                } else {
                    remove();
                }
            }
        } else {
            // Teardown on removal. It runs the stage undo action, releases the owned texture and
            // font, and cancels the running call.
            if (stageExitAction != null) {
                stageExitAction.run();
            }

            if (whiteTexture != null) {
                whiteTexture.dispose();
                whiteTexture = null;
            }

            // Any exception from disposing the font is ignored. If it throws, font is not set to
            // null.
            if (font != null) {
                try {
                    font.dispose();
                    font = null;
                } catch (Exception e) {
                }
            }

            // Clearing downloadCall right after cancel makes the callback guards reject any later
            // result from this call.
            if (downloadCall != null) {
                downloadCall.cancel();
                downloadCall = null;
            }
        }
    }

    /**
     * Downloads the common package. The target and the file kind depend on the engine type and on
     * which update flag is set.
     */
    private void downloadCommon(final ClassResult.CommonInfo commonInfo) {
        progressBar.setProgress(0);
        progressBar.setVisible(true);
        final File commonFile;
        // The engine type decides where installed common code lives: "U3D" (any case) gives
        // classes/unity/common/common.dll, and anything else gives classes/common/common.dex.
        if ("U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType())) {
            commonFile = new File(classesPath + "unity" + File.separator + "common" + File.separator + "common.dll");
        } else {
            commonFile = new File(classesPath + "common" + File.separator + "common.dex");
        }
        // The single-file path is used only when no zip update is pending and a dex update is. For
        // example, zip_update=0 with dex_update=1 gives true, while zip_update=1 gives false
        // whatever the dex flag is.
        final boolean dexFlag = commonInfo.getZip_update() != 1 && commonInfo.getDex_update() == 1;
        String value;
        if (dexFlag) {
            value = commonInfo.getDex_url();
        } else {
            value = commonInfo.getZip_url();
        }
        // The cache file is named by the MD5 hex of its URL, so the same URL always maps to the
        // same file under cache/common.
        final File saveFile;
        if (dexFlag) {
            saveFile = new File(Platform.get().getAppManager().getCachePath() + "common" + File.separator + Md5Utils.md5Hex(value) + ".dex");
        } else {
            saveFile = new File(Platform.get().getAppManager().getCachePath() + "common" + File.separator + Md5Utils.md5Hex(value) + ".zip");
        }

        // Label for the download record. A ClassPage maps its class type to a subject name, and
        // any type not listed falls back to the enum's own name.
        String path = null;
        if (getStage() != null && getStage() instanceof ClassPage) {
            ClassType classType = ((ClassPage) getStage()).classType;
            if (classType == ClassType.RZ) {
                path = "Chinese36";
            } else if (classType == ClassType.LZ) {
                path = "Chinese";
            } else if (classType == ClassType.PINYIN) {
                path = "Pinyin";
            } else if (classType == ClassType.MA) {
                path = "Math";
            } else if (classType == ClassType.LO) {
                path = "Logic";
            } else if (classType == ClassType.EN) {
                path = "English36";
            } else if (classType == ClassType.NE) {
                path = "English";
            } else if (classType == ClassType.PH) {
                path = "Phonics";
            } else if (classType == ClassType.EE) {
                path = "SpeakingEnglish";
            } else if (classType == ClassType.HI) {
                path = "History";
            } else if (classType == ClassType.SE) {
                path = "Science";
            } else if (classType == ClassType.GE) {
                path = "Geography";
            } else if (classType == ClassType.CH) {
                path = "Sinology";
            } else if (classType == ClassType.LI) {
                path = "Habit";
            } else if (classType == ClassType.XZ) {
                path = "DepictChinese";
            } else if (classType == ClassType.HH) {
                path = "DepictPainting";
            } else if (classType == ClassType.ZM) {
                path = "DepictLetter";
            } else if (classType == ClassType.NM) {
                path = "DepictNum";
            } else if (classType == ClassType.PZ) {
                path = "DepictPractice";
            } else if (classType == ClassType.EA) {
                path = "ExperienceZone";
            } else if (classType == ClassType.EGZH) {
                path = "SongChinese";
            } else if (classType == ClassType.EGEN) {
                path = "SongEnglish";
            } else if (classType == ClassType.ED) {
                path = "PicBookEnglish";
            } else if (classType == ClassType.RD) {
                path = "PicBookChineseL1";
            } else if (classType == ClassType.YB) {
                path = "PicBookChineseL2";
            }else if(classType == ClassType.PM){
                path="SongPinyin";
            } else {
                path = classType.name();
            }
        }
        // A HomeStage overrides any earlier value with "Home". When neither stage type matches,
        // the record uses "Common".
        if (getStage() != null && getStage() instanceof HomeStage) {
            path = "Home";
        }
        DownloadResult downloadResult = new DownloadResult(path == null ? "Common" : path, commonInfo.getClassResType(), "Common", commonInfo.getApk_name(), "U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType()) ? "U3D" : "LIB", commonInfo.getPkg_name(), commonInfo.getZip_url());
        downloadResult.setClassName(commonInfo.getApk_name());
        // The returned call is stored so the listener can tell its own results apart from stale
        // ones.
        downloadCall = NetAction.downloadRange(value, saveFile, new NetAction.DownloadingListener2() {
            @Override
            public void success(Call call, final File file) {
                if (downloadCall != null && call.equals(downloadCall)) {
                    downloadCall = null;
                    // Single-file update: the downloaded file is moved straight to its installed
                    // path and nothing is unpacked.
                    if (dexFlag) {
                        boolean success = false;
                        // The parent folder is created if needed. If it cannot be created, success
                        // stays false and an install error is shown.
                        if (commonFile.getParentFile().exists() || commonFile.getParentFile().mkdirs()) {
                            success = file.renameTo(commonFile);
                        }
                        if (success) {
                            // The dex flag is cleared and saved before the chain continues, so the
                            // next check will not download the same dex again.
                            commonInfo.setDex_update(0);
                            ClassCache.getInstance().saveCommonInfo();
                            // Once common is installed, the class package follows if one was
                            // given; otherwise the download is complete.
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (classInfo != null) {
                                        downloadClass(classInfo);
                                    } else {
                                        finishDownload();
                                    }
                                }
                            });
                        } else {
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    showError("安装失败");
                                }
                            });
                        }
                    } else {
                        // Zip update: the archive is unpacked by extractCommon, which continues
                        // the chain.
                        extractCommon(file);
                    }
                }
            }

            @Override
            public void fail(Call call, final String message) {
                // Only the active call may report an error. It is cleared first so no other
                // callback of this call acts later.
                if (downloadCall != null && call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showError(message);
                        }
                    });
                }
            }

            @Override
            public void cancelled(Call call) {
                if (downloadCall != null && call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showError("下载被取消");
                        }
                    });
                }
            }

            @Override
            public void onDownloading(Call call, final float progress, final long totalSize) {
                // Progress does not clear downloadCall, because the call is still running.
                if (downloadCall != null && call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadProgress(progress, totalSize, true);
                        }
                    });
                }
            }
        }, downloadResult);
    }

    /**
     * Marks the work as done and tells the listener, but only while the dialog is still on a
     * stage.
     */
    private void finishDownload() {
        ready = true;
        if (listener != null && getStage() != null) {
            listener.onReady(gameType, classKey, true);
        }
        // On desktop the dialog closes itself right away. On other platforms it stays until
        // removeIfReady is called.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            removeIfReady();
        }
    }

    /**
     * Public dismiss hook. It does nothing until finishDownload has set ready, so calling it early
     * leaves the overlay in place.
     */
    public void removeIfReady() {
        if (ready) {
            remove();
        }
    }

    /**
     * Unpacks the common zip into the common folder that matches the engine type, then continues
     * the chain the same way the dex path does.
     */
    private void extractCommon(final File zipFile) {
        progressBar.setProgress(0);
        progressBar.setVisible(true);
        ZipUtils.unzip(zipFile, new File("U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType()) ? classesPath + "unity" + File.separator + "common" + File.separator : classesPath + "common" + File.separator), true, new ZipUtils.ProgressCallback() {
            @Override
            public void onComplete() {
                //保存新版本信息
                if ("U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType())) {
                    // The flags are reset on ClassCache's unity or libgdx common record, picked by
                    // the same engine test, and not on the commonInfo passed in.
                    ClassCache.getInstance().getUnityCommon().setZip_update(0);
                    ClassCache.getInstance().getUnityCommon().setDex_update(0);
                } else {
                    ClassCache.getInstance().getLibgdxCommon().setZip_update(0);
                    ClassCache.getInstance().getLibgdxCommon().setDex_update(0);
                    // After a libgdx unpack, whatever .dex the archive held is renamed to
                    // common.dex, the fixed name the dex path also installs to.
                    renameDexFile("common");
                }
                // The next step is queued before the save and cleanup below, so these lines run in
                // the callback no matter when the queued runnable executes.
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (classInfo != null) {
                            downloadClass(classInfo);
                        } else {
                            finishDownload();
                        }
                    }
                });
                ClassCache.getInstance().saveCommonInfo();
                // Deletes the whole cache/common folder, including the zip that was just unpacked.
                ZipUtils.deleteTarget(zipFile.getParentFile());
            }

            @Override
            public void onProgress(final float progress) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateInstallProgress(progress, true);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showError(message);
                    }
                });
                // The cached folder is removed on failure too, so a later try starts from scratch.
                ZipUtils.deleteTarget(zipFile.getParentFile());
            }
        });
    }

    /**
     * Looks in classes/<classKey> and renames the first file ending in .dex to <classKey>.dex,
     * then stops. Other .dex files are left as they are, and it does nothing if the folder is
     * missing.
     */
    private void renameDexFile(String classKey) {
        File dexPathFile = new File(classesPath + classKey);
        if (dexPathFile.isDirectory()) {
            File[] files = dexPathFile.listFiles();
            for (File f : files) {
                if (f.getName().endsWith(".dex")) {
                    f.renameTo(new File(classesPath + classKey + File.separator + classKey + ".dex"));
                    return;
                }
            }

        }
    }

    /**
     * Downloads a class package. It follows the same dex-or-zip choice as downloadCommon, but uses
     * per-class paths and finishes when done.
     */
    private void downloadClass(final ClassResult.ClassInfo info) {
        progressBar.setProgress(0);
        progressBar.setVisible(true);
        // Same rule as for common: the dex URL is used only when zip_update is not 1 and
        // dex_update is 1.
        final boolean dexFlag = info.getZip_update() != 1 && info.getDex_update() == 1;
        String url = null;
        if (dexFlag) {
            url = info.getDex_url();
        } else {
            url = info.getZip_url();
        }
        File file;
        // Key "l00hg001" (any case) gets its own cache and install folder, "mypets", instead of
        // per-key paths.
        if ("l00hg001".equals(classKey.toLowerCase())) {
            if (dexFlag) {
                file = new File(Platform.get().getAppManager().getCachePath() + "mypets" + File.separator + Md5Utils.md5Hex(url) + ".dex");
            } else {
                file = new File(Platform.get().getAppManager().getCachePath() + "mypets" + File.separator + Md5Utils.md5Hex(url) + ".zip");
            }
        } else {
            if (dexFlag) {
                // Other keys are cached under a folder named after this actor's name, set in the
                // constructor, again with an MD5-of-URL file name.
                file = new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + Md5Utils.md5Hex(url) + ".dex");
            } else {
                file = new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + Md5Utils.md5Hex(url) + ".zip");
            }
        }
        final File saveFile = file;
        downloadCall = NetAction.downloadRange(url, saveFile, new NetAction.DownloadingListener2() {
            @Override
            public void success(Call call, final File file) {
                if (downloadCall != null && call.equals(downloadCall)) {
                    downloadCall = null;
                    if (dexFlag) {
                        File f;
                        // Install target for a single-file update: the mypets dll for the special
                        // key, a dll under unity/<classKey> for runtime version 2, and
                        // <classKey>.dex under classes/<classKey> for everything else.
                        if ("l00hg001".equals(classKey.toLowerCase())) {
                            f = new File(classesPath + "unity" + File.separator + "mypets" + File.separator + "mypets.dll");
                        } else {
                            if (2 == ClassCache.getRuntimeVersion(info)) {
                                f = new File(classesPath + "unity" + File.separator + classKey + File.separator + classKey + ".dll");
                            } else {
                                f = new File(classesPath + classKey + File.separator + classKey + ".dex");
                            }
                        }
                        boolean success = false;
                        // As in downloadCommon, failing to create the parent folder or to rename
                        // the file shows an install error instead of finishing.
                        if (f.getParentFile().exists() || f.getParentFile().mkdirs()) {
                            success = saveFile.renameTo(f);
                        }
                        if (success) {
                            info.setDex_update(0);
                            // Persists the cleared dex flag for this game type and class key.
                            ClassCache.getInstance().saveClassInfo(gameType, classKey, false);
                            NetAction.postRunnable(new Runnable() {
                                public void run() {
                                    finishDownload();
                                }
                            });
                        } else {
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    showError("安装失败");
                                }
                            });
                        }
                    } else {
                        // Zip packages are unpacked by extractClass with the current key and info.
                        extractClass(file, classKey, info);
                    }
                }
            }

            @Override
            public void fail(Call call, final String message) {
                if (downloadCall != null && call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showError(message);
                        }
                    });
                }
            }

            @Override
            public void cancelled(Call call) {
                if (downloadCall != null || call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showError("下载被取消");
                        }
                    });
                }
            }

            @Override
            public void onDownloading(Call call, final float progress, final long totalSize) {
                if (downloadCall != null && call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadProgress(progress, totalSize, false);
                        }
                    });
                }
            }
        }, LessonResourceFactory.createResource(getStage(), info, gameType));
    }

    /**
     * Unpacks a class zip into the install folder and marks the class installed when the unpack
     * completes.
     */
    private void extractClass(final File zipFile, final String classKey, final ClassResult.ClassInfo info) {
        progressBar.setProgress(0);
        progressBar.setVisible(true);

        // The target folder follows the same three-way choice as the dex install: mypets,
        // unity/<classKey> for runtime version 2, or classes/<classKey>.
        ZipUtils.unzip(zipFile, "l00hg001".equals(classKey.toLowerCase()) ? new File(classesPath + "unity" + File.separator + "mypets" + File.separator) : (2 == ClassCache.getRuntimeVersion(info) ? new File(classesPath + "unity" + File.separator + classKey)
                    : new File(classesPath + classKey)), true,
                new ZipUtils.ProgressCallback() {
                    @Override
                    public void onComplete() {
                        // Both flags are cleared, since a full zip install covers any dex update
                        // as well.
                        info.setZip_update(0);
                        info.setDex_update(0);
                        NetAction.postRunnable(new Runnable() {
                            public void run() {
                                finishDownload();
                            }
                        });
                        ClassCache.getInstance().saveClassInfo(gameType, classKey, false);
                        // Deletes the zip and then its cache folder once the class has been saved
                        // as installed.
                        ZipUtils.deleteTarget(zipFile);
                        ZipUtils.deleteTarget(zipFile.getParentFile());
                    }

                    @Override
                    public void onProgress(final float progress) {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                updateInstallProgress(progress, false);
                            }
                        });
                    }

                    @Override
                    public void onError(final String message) {
                        NetAction.postRunnable(new Runnable() {
                            public void run() {
                                showError(message);
                            }
                        });
                        // On error the zip and its cache folder are deleted, so the next attempt
                        // downloads again.
                        ZipUtils.deleteTarget(zipFile);
                        ZipUtils.deleteTarget(zipFile.getParentFile());
                    }
                });
    }

    /**
     * Replaces the progress content with a failure panel showing the message. Its confirm button
     * removes the dialog, which also cancels any call and frees resources.
     */
    private void showError(String message) {
        // Does nothing if the dialog has left the stage or its UI was never built.
        if (getStage() != null && contentGroup != null) {
            contentGroup.setVisible(false);
            Group group = new Group();
            TextureImage failImage = new TextureImage("main/imgs2/download_fail.png");
            TextureImage determineImage = new TextureImage("main/imgs2/btn_determine.png");
            NativeLabel label = new NativeLabel(message, font, new Color(0xFF7917FF));
            // Panel height is image + button + label + 72: the label sits 36 below the image,
            // which leaves 36 between the label and the button at y=0.
            group.setSize(350f, failImage.getHeight() + determineImage.getHeight() + label.getHeight() + 36f + 36f);
            failImage.setPosition((group.getWidth() - failImage.getWidth()) / 2f, group.getHeight() - failImage.getHeight());
            group.addActor(failImage);
            label.setPosition((group.getWidth() - label.getWidth()) / 2f, failImage.getY() - 36f - label.getHeight());
            group.addActor(label);
            determineImage.setPosition((group.getWidth() - determineImage.getWidth()) / 2f, 0f);
            group.addActor(determineImage);
            // The panel is centered on the overlay and then moved up 30 pixels.
            group.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
            addActor(group);
            group.moveBy(0, 30f);

            determineImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    remove();
                }
            });
        }
    }

    /**
     * Shows download progress as megabytes done over total. The label is re-centered because its
     * width changes with the text.
     */
    private void updateDownloadProgress(float progress, long totalSize, boolean common) {
        if (getStage() == null) return;
        progressBar.setVisible(true);
        progressBar.setProgress(progress);
        // Bytes are converted to megabytes. For example, totalSize 10485760 gives totalM 10.0, and
        // with progress 0.35 the label reads 3.5M/10.0M.
        float totalM = (float) (totalSize * 1.0f / bytesPerMb);
        statusLabel.setText(String.format("正在下载%s：%.1fM/%.1fM", common ? "Common" : "课程", progress * totalM, totalM));
        statusLabel.setX((contentGroup.getWidth() - statusLabel.getWidth()) / 2f);
    }

    /**
     * Shows unpack progress as a percentage with one decimal. For example, progress 0.42 is shown
     * as 42.0 followed by %.
     */
    private void updateInstallProgress(float progress, boolean common) {
        if (getStage() == null) return;
        progressBar.setVisible(true);
        progressBar.setProgress(progress);
        statusLabel.setText(String.format("正在安装%s：%.1f", common ? "Common" : "课程", progress * 100) + "%");
        statusLabel.setX((contentGroup.getWidth() - statusLabel.getWidth()) / 2f);
    }

    /**
     * Bar made of two textures: the background is drawn whole and the foreground is cropped to the
     * current fraction.
     */
    public static class DownloadProgressBar extends Group {
        private Texture backgroundTexture;
        private Texture foregroundTexture;
        private float progress;

        /**
         * Clamps to the range 0 to 1. For example, -0.1 is stored as 0 and 1.3 as 1, so the
         * cropped width never goes negative or past the texture.
         */
        public void setProgress(float progress) {
            if (progress < 0) {
                this.progress = 0;
            } else if (progress > 1) {
                this.progress = 1;
            } else {
                this.progress = progress;
            }
        }

        public DownloadProgressBar(Texture backgroundTexture, Texture foregroundTexture) {
            this.backgroundTexture = backgroundTexture;
            this.foregroundTexture = foregroundTexture;
            this.backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            this.foregroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The actor is sized to the larger of the two textures in each direction, so both fit
            // inside it.
            setSize(Math.max(foregroundTexture.getWidth(), backgroundTexture.getWidth()), Math.max(foregroundTexture.getHeight(), backgroundTexture.getHeight()));
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The background is centered inside the actor's bounds.
            batch.draw(backgroundTexture, getX() + (getWidth() - backgroundTexture.getWidth()) / 2f, getY() + (getHeight() - backgroundTexture.getHeight()) / 2f);
            // The foreground is drawn 2 pixels from the left edge, centered vertically, using only
            // the leftmost progress share of its width. For example, a 400-pixel texture at
            // progress 0.25 draws 100 pixels.
            batch.draw(foregroundTexture, getX() + 2, getY() + (getHeight() - foregroundTexture.getHeight()) / 2f, 0, 0, (int) (foregroundTexture.getWidth() * progress), foregroundTexture.getHeight());
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Receives the game type and class key once installation finishes. Within this dialog, ready
     * is always passed as true.
     */
    public interface DownloadCallback {
        void onReady(ClassType gameType, String classKey, boolean ready);
    }
}
