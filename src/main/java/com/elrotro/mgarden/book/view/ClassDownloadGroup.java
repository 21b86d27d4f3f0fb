/*
 * Shows a download-and-install progress bar over a course item and drives fetching that lesson's
 * package. The constructor looks up the class info by the host's name, lays out the bar, attaches
 * itself to the host and calls confirmDownload, which may ask about mobile data before
 * startDownload runs. startDownload fetches either a dex file or a zip: a dex is renamed into
 * place, and a zip goes through extractAndInstall. Both paths end by calling remove and updating
 * the host's state through NetAction.postRunnable. remove cancels the pending call and frees the
 * two textures, and the static activeCalls list lets cancelAllDownloads stop the requests still
 * recorded there.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LessonResourceFactory;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * <p>
 * 下载进度表现
 * <p>
 */
public class ClassDownloadGroup extends Group implements Disposable {
    //存放子游戏
    private static String baseDir;
    /**
     * Grey track whose width is the full 100% length that progressFill is scaled against.
     */
    private TextureImage progressBg;
    private Texture bgTexture;
    /**
     * Both textures are built from pixmaps in the constructor, owned by this group and disposed in
     * remove.
     */
    private Texture fillTexture;
    private TextureImage progressFill;
    private NativeLabel label;
    /**
     * Shared by all instances; the first constructor creates it and nothing here resets it.
     */
    public static NativeFont font;
    /**
     * While true, taps on the group are ignored and updateProgress labels the percentage as
     * extraction instead of download.
     */
    private boolean downloading;//是否在解压
    private CourseItem host;
    private String classId;
    /**
     * Static registry of requests started by any instance; remove drops its own entry and
     * cancelAllDownloads cancels and clears the rest.
     */
    private static Array<Call> activeCalls = new Array<>();

    /**
     * Request this instance waits on; each callback compares against it so results of other
     * requests are ignored, then clears it so remove won't cancel a finished call.
     */
    private Call call;
    private ClassResult.ClassInfo classInfo;

    private ClassCache.ClassType type;

    /**
     * Set by dispose; afterwards updateProgress no longer writes to the label.
     */
    boolean disposed;

    public ClassDownloadGroup(ClassCache.ClassType type, CourseItem host) {
        setName("BaseClassLoadingGroup");
        this.type = type;
        // Computed by the first instance and shared, so later instances reuse the same classes
        // directory.
        if (baseDir == null) {
            baseDir = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
        }
        int w = 3;
        int h = 3;
        // A 3x3 solid pixmap stretched as a nine-patch with 1-pixel borders, so the bar can take
        // any width; the pixmap is disposed once the texture has been made from it.
        Pixmap bgPixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        bgPixmap.setColor(new Color(0xBFBFBFEE));
        bgPixmap.fill();
        NinePatchDrawable bgDrawable = new NinePatchDrawable(new NinePatch(bgTexture = new Texture(bgPixmap), 1, 1, 1, 1));
        progressBg = new TextureImage(bgDrawable);
        progressBg.setHeight(6f);
        bgPixmap.dispose();

        Pixmap fillPixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        fillPixmap.setColor(new Color(0x5BA7CAFF));
        fillPixmap.fill();
        NinePatchDrawable fillDrawable = new NinePatchDrawable(new NinePatch(fillTexture = new Texture(fillPixmap), 1, 1, 1, 1));
        progressFill = new TextureImage(fillDrawable);
        progressFill.setHeight(6f);
        fillPixmap.dispose();
        if (font == null) {
            font = new NativeFont();
            font.setSize(16);
            font.setStrokeWidth(2);
        }
        // Starts at the download text with 00%; HG uses black text, other types white.
        label = new NativeLabel("下载00%", font, type == ClassCache.ClassType.HG ? Color.BLACK : Color.WHITE);
        addActor(progressBg);
        addActor(progressFill);
        addActor(label);
        this.host = host;
        classId = host.getName();
        // If the class is missing from the cache the constructor returns here, so the group is
        // never sized, attached to the host or downloaded.
        classInfo = ClassCache.getInstance().getClassMap(type).get(classId);
        if (classInfo == null) {
            return;
        }

        setSize(host.getWidth(), host.getHeight());
        progressBg.setWidth(getWidth() * 0.8f);
        // Label bottom sits 2 px above the 6 px bar in both layouts: for HG the bar spans y 10 to
        // 16 and the label starts at 18; otherwise the bar's top is at half height plus 8 and the
        // label starts at plus 10.
        if (type == ClassCache.ClassType.HG) {
            progressBg.setPosition(getWidth() / 2, 10, Align.bottom);
            label.setPosition(getWidth() * 0.5f, 18, Align.bottom);
        } else {
            progressBg.setPosition(getWidth() / 2, getHeight() * 0.5f + 8, Align.top);
            label.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 10, Align.bottom);
        }
        // Fill's left edge and vertical center match the track, so setWidth grows it rightwards.
        progressFill.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);
        updateProgress(0);
        // Attaching first gives getStage() the host's stage, which the popup and
        // LessonResourceFactory receive.
        host.addActor(this);
        confirmDownload();

        addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Tapping dismisses the bar, and through remove cancels the request, only while
                // not extracting.
                if (!downloading) {
                    remove();
                }
            }
        });
    }

    private void confirmDownload() {
        // Asks only when off Wi-Fi and the data reminder is on; confirming starts the download,
        // declining removes the bar.
        if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
            new TipsPopup().setMessage("当前Wifi不可用，继续下载将消耗流量").disposeAfterHide().show(
                (BaseStage) getStage(),
                new Runnable() {
                    @Override
                    public void run() {
                        startDownload();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                });
        } else {
            startDownload();
        }
    }

    private void updateProgress(float progress) {
        // Example: a 200 px track at progress 0.35 gives a 70 px fill and 35% in the label; the
        // int cast truncates, so 0.999 shows 99%.
        progressFill.setWidth(progressBg.getWidth() * progress);
        if (font != null && !disposed) {
            label.setText((downloading ? "解压" : "下载") + (int) (progress * 100) + "%");
        }
    }

    private void startDownload() {
        Platform.get().getAppManager().dynamicSpecificPermission(
            Gdx.app,
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE");
        // A zip update takes precedence: the dex is chosen only when zip_update is not 1 and
        // dex_update is 1, so both flags at 1 download the zip.
        final boolean isDex = classInfo.getZip_update() == 1 ? false : classInfo.getDex_update() == 1;
        String url = isDex ? classInfo.getDex_url() : classInfo.getZip_url();
        // The file goes into a per-class cache folder named by the MD5 of the URL, so a different
        // URL gets a different file.
        final File downloadFile = isDex ? new File(Platform.get().getAppManager().getCachePath() + classId + File.separator + Md5Utils.md5Hex(url) + ".dex") : new File(Platform.get().getAppManager().getCachePath() + classId + File.separator + Md5Utils.md5Hex(url) + ".zip");
        Call started = call = NetAction.downloadRange(url, downloadFile, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, File src) {
                if (call.equals(ClassDownloadGroup.this.call)) {
                    ClassDownloadGroup.this.call = null;
                    if (isDex) {
                        // Target path: runtime version 2 installs to unity/classId/classId.dll,
                        // otherwise HG installs to unity/mypets/mypets.dll, otherwise
                        // classId/classId.dex.
                        File file = new File(
                            2 == ClassCache.getRuntimeVersion(classInfo)
                                ? baseDir + "unity" + File.separator + classId + File.separator + classId + ".dll" :
                                type == ClassCache.ClassType.HG ?
                                    baseDir + "unity" + File.separator + "mypets" + File.separator + "mypets.dll" :
                                    baseDir + classId + File.separator + classId + ".dex");
                        // If the folder cannot be made or the rename fails, nothing further
                        // happens: the bar stays and the host state is unchanged.
                        if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                            if (downloadFile.renameTo(file)) {
                                // Clearing the dex flag and saving records that the installed copy
                                // is current.
                                classInfo.setDex_update(0);
                                ClassCache.getInstance().saveClassInfo(type, classId, false);
                                NetAction.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        remove();
                                        host.setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                                    }
                                });
                            }
                        }
                    } else {
                        extractAndInstall(src, classId);
                    }
                }
            }

            @Override
            public void fail(Call call, final String msg) {
                // An empty or null message is replaced with a generic network error text before
                // the bar is removed.
                if (call.equals(ClassDownloadGroup.this.call)) {
                    ClassDownloadGroup.this.call = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Toast2.show(getStage(), (msg == null || msg.length() == 0) ? "网络异常" : msg);
                            remove();
                        }
                    });
                }
            }

            @Override
            public void cancelled(Call call) {
                if (call.equals(ClassDownloadGroup.this.call)) {
                    ClassDownloadGroup.this.call = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Toast2.show(getStage(), "取消下载");
                            remove();
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final Call call, final float f) {
                if (call.equals(ClassDownloadGroup.this.call)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(f);
                        }
                    });
                }
            }
        }, LessonResourceFactory.createResource(getStage(), classInfo, type));
        // Recorded so cancelAllDownloads can reach it even if this group is never removed.
        activeCalls.add(started);
    }

    private void extractAndInstall(final File zipFile, final String classId) {
        // Set before unzipping so taps are ignored and the label switches to extraction text.
        downloading = true;
        String targetDir;
        // Non-HG classes on a runtime other than 2 extract to classes/classId; HG extracts to
        // unity/mypets; runtime 2 extracts to unity/classId.
        targetDir = type != ClassCache.ClassType.HG
            && 2 != ClassCache.getRuntimeVersion(ClassDownloadGroup.this.classInfo)
            ? baseDir + classId
            : (baseDir + "unity" + File.separator + (type == ClassCache.ClassType.HG ? "mypets" : classId));
        ZipUtils.unzip(zipFile, new File(targetDir), true, new ZipUtils.ProgressCallback() {

            @Override
            public void onComplete() {
                // Both flags are cleared because the zip carries the whole package.
                classInfo.setZip_update(0);
                classInfo.setDex_update(0);
                downloading = false;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        // Only the two unlocked states are promoted to the latest state and the
                        // undownloaded locked state becomes downloaded locked; any other state is
                        // left as is.
                        if (host.getResult() == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK ||
                            host.getResult() == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                            host.setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                        } else if (host.getResult() == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK) {
                            host.setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_LOCK);
                        }
                    }
                });
                ClassCache.getInstance().saveClassInfo(type, classId, false);
                // Deletes the whole per-class cache folder, including the downloaded zip.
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
            public void onError(final String msg) {
                downloading = false;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                });
                // The same cache cleanup runs on failure; the bar is removed without a toast.
                ZipUtils.deleteTarget(zipFile.getParentFile());
            }

        });

    }

    @Override
    public boolean remove() {
        // After success, fail or cancel the callbacks have already nulled call, so only a request
        // still running is cancelled here.
        if (call != null) {
            call.cancel();
            activeCalls.removeValue(call, true);
            call = null;
        }
        // Nulling each texture makes a second remove skip the dispose.
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
        if (fillTexture != null) {
            fillTexture.dispose();
            fillTexture = null;
        }
        return super.remove();
    }

    public final static void cancelAllDownloads() {
        for (Call call : activeCalls) {
            // Only calls that have been executed are cancelled, but every entry is cleared.
            if (call != null && call.isExecuted()) {
                call.cancel();
            }
        }
        activeCalls.clear();
    }

    @Override
    protected void setStage(Stage stage) {
        // While this group is on stage the host's own listeners are stripped so the item ignores
        // taps; when it leaves the stage they are cleared and reinstalled through initListeners,
        // so the item responds again without duplicated listeners.
        super.setStage(stage);
        if (stage != null) {
            if (host != null) {
                host.clearListeners();
            }
        } else {
            if (host != null) {
                host.clearListeners();
                host.initListeners();
            }
        }
    }

    @Override
    public void dispose() {
        // Only sets the flag; textures are freed in remove and the shared font is left alone.
        disposed = true;
    }

}
