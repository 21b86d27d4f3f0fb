/*
 * Shows a progress overlay on top of a class entry button while that class's zip or dex is fetched
 * through NetAction and installed under the cache directory, then moves the button to a downloaded
 * state. The constructor builds a track bar, a fill bar and a label, places the group over the
 * button in the button's parent, and starts the download, possibly after a metered-network prompt.
 * Network and unzip callbacks act only while their call is still downloadCall, and they post UI
 * work through NetAction.postRunnable. remove() cancels the current call and frees both textures,
 * and a static list of started calls lets cancelAll stop them together.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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

public class DownloadWidget extends Group implements Disposable {

    /**
     * Set only by dispose(); once true, setProgress keeps resizing the fill bar but stops changing
     * the label text.
     */
    boolean disposed;
    /**
     * The call in flight; each callback compares its call with this field, so events from a call
     * that was cancelled or cleared are dropped.
     */
    private Call downloadCall;
    /**
     * True from the start of extraction until its completion or error runnable runs; while true a
     * tap does not remove the widget and the label uses the unzip prefix.
     */
    private boolean unzipping;
    /**
     * Selects which ClassCache map holds the entry and under which key saveClassInfo stores it.
     */
    private ClassCache.ClassType moduleKey;
    private String cacheDir;

    /**
     * Owned by this widget and disposed and nulled in remove(), together with progressTexture.
     */
    Texture bgTexture;
    private TextureImage bgBar;
    Texture progressTexture;
    private TextureImage progressBar;
    private NativeLabel label;
    /**
     * Shared by every instance, created by the first constructor that finds it null, and not
     * disposed by this class.
     */
    public static NativeFont font;
    private ClassEntryButton item;
    private String itemName;
    private ClassResult.ClassInfo classInfo;
    private File dexFile;
    /**
     * Each download adds its call here; remove() takes out only its own current call, while
     * cancelAll empties the whole list.
     */
    private static Array<Call> activeCalls = new Array<>();

    public DownloadWidget(ClassCache.ClassType moduleKey, final ClassEntryButton item) {
        this.moduleKey = moduleKey;

        // Module folders are created beneath this directory, either directly or under a unity
        // subfolder.
        if (cacheDir == null)
            cacheDir = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;

        {
            // A 3x3 solid pixmap with one-pixel nine-patch borders stretches to any bar width; the
            // texture is built from it, so the pixmap is disposed right after.
            Pixmap pm = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
            Color color = new Color(0xbfbfbfee);
            pm.setColor(color);
            pm.fill();
            bgBar = new TextureImage(new NinePatchDrawable(new NinePatch(bgTexture = new Texture(pm), 1, 1, 1, 1)));
            bgBar.setHeight(6);
            pm.dispose();
        }

        {
            Pixmap pm = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
            Color color = new Color(0x5ba7caff);
            pm.setColor(color);
            pm.fill();
            progressBar = new TextureImage(new NinePatchDrawable(new NinePatch(progressTexture = new Texture(pm), 1, 1, 1, 1)));
            progressBar.setHeight(6);
            pm.dispose();
        }

        if (font == null) {
            font = new NativeFont();
            font.setSize(16);
            font.setStrokeWidth(2);
        }

        label = new NativeLabel("下载00%", font, Color.WHITE);

        addActor(bgBar);
        addActor(progressBar);
        addActor(label);

        this.item = item;
        itemName = item.getName();

        // Looked up by the button's name; on a miss the constructor returns before sizing,
        // attaching or downloading, leaving a detached widget.
        classInfo = ClassCache.getInstance().getClassMap(moduleKey).get(itemName);

        if (classInfo == null) return;

        dexFile = new File(cacheDir + itemName + File.separator + itemName + ".dex");

        setSize(item.getWidth(), item.getHeight());
        setPosition(item.getX(), item.getY());

        // With a 100x80 button the track is 80 wide and 6 high, spanning x 10..90 and y 42..48;
        // the fill starts at x 10 centred on y 45, and the label's bottom sits at y 50.
        bgBar.setWidth(getWidth() * 0.8f);
        bgBar.setPosition(getWidth() / 2, getHeight() * 0.5f + 8, Align.top);
        progressBar.setPosition(bgBar.getX(), bgBar.getY(Align.center), Align.left);
        label.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 10, Align.bottom);

        // Starts the fill at zero width before any network event arrives.
        setProgress(0);

        // Attaching must come before checkWifiThenDownload, since both the popup and
        // LessonResourceFactory.createResource read getStage().
        item.getParent().addActor(this);

        checkWifiThenDownload();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!unzipping)
                    remove();
            }
        });
    }

    private void checkWifiThenDownload() {
        // Downloads at once on wifi or when the data-usage reminder is off; otherwise a popup runs
        // download() on confirm and remove() on cancel, and the cast needs the stage to be a
        // BaseStage.
        if (Platform.get().getAppManager().isWifi() || !PreferenceStore.isFlowRemindEnabled()) {
            download();
        } else {
            new TipsPopup().setMessage("当前Wifi不可用，继续下载将消耗流量").disposeAfterHide().show((BaseStage) getStage(), new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            });
        }
    }

    private void setProgress(float progress) {
        // The fraction scales the track width: 0.376 on an 80-wide track gives a fill of 30.08 and
        // a label of 37 percent through int truncation.
        progressBar.setWidth(bgBar.getWidth() * progress);
        if (font != null && !disposed)
            label.setText((unzipping ? "解压" : "下载") + (int) (progress * 100) + "%");
    }

    private void download() {
        // Only the dex is fetched when the zip is current but the dex needs an update
        boolean dexDownload = false;
        // The zip is fetched in every other case, including when neither flag is 1.
        if (classInfo.getZip_update() != 1 && classInfo.getDex_update() == 1)
            dexDownload = true;

        String url = dexDownload ? classInfo.getDex_url() : classInfo.getZip_url();

        File target;
        // The temporary file is named by the MD5 hex of the URL under the cache path, so the same
        // URL always maps to the same file.
        if (dexDownload)
            target = new File(Platform.get().getAppManager().getCachePath() + itemName + File.separator + Md5Utils.md5Hex(url) + ".dex");
        else
            target = new File(Platform.get().getAppManager().getCachePath() + itemName + File.separator + Md5Utils.md5Hex(url) + ".zip");

        final boolean useDex = dexDownload;
        final File finalTarget = target;
        // The returned call is kept as downloadCall so later callbacks can be matched against it.
        Call call = downloadCall = NetAction.downloadRange(url, target, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, File file) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    if (useDex) {
                        File moduleFile;
                        // Runtime version 2 places the module under the unity subfolder, the same
                        // split that unzip uses.
                        if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                            moduleFile = new File(cacheDir + "unity" + File.separator + itemName + File.separator + itemName + ".dex");
                        } else {
                            moduleFile = new File(cacheDir + itemName + File.separator + itemName + ".dex");
                        }
                        if (moduleFile.getParentFile().exists() || moduleFile.getParentFile().mkdirs()) {
                            if (finalTarget.renameTo(moduleFile)) {
                                // Clearing the dex flag and saving it means the next check sees
                                // the module as current.
                                classInfo.setDex_update(0);
                                ClassCache.getInstance().saveClassInfo(moduleKey, itemName, false);
                                NetAction.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        remove();
                                        item.setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                                    }
                                });
                            }
                        }
                    } else {
                        // A fetched zip goes to unzip, which reports its own progress and finishes
                        // the button update.
                        unzip(file, itemName);
                    }
                }
            }

            @Override
            public void fail(Call call, final String localizedMessage) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Falls back to a fixed text when the message is null or empty.
                            Toast2.show(getStage(), localizedMessage == null || localizedMessage.length() == 0 ? "网络异常" : localizedMessage);
                            remove();
                        }
                    });
                }
            }

            @Override
            public void cancelled(Call call) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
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
            public void onDownloading(Call call, final float fraction) {
                if (call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(fraction);
                        }
                    });
                }
            }
        }, LessonResourceFactory.createResource(getStage(), classInfo, moduleKey));
        // Tracked so cancelAll can reach it even after this widget is gone.
        activeCalls.add(call);
    }

    private void unzip(final File file, final String moduleName) {
        // Set before extraction starts so taps stop removing the widget and the label switches
        // prefix.
        unzipping = true;

        String toDir;
        if (2 == ClassCache.getRuntimeVersion(classInfo)) {
            toDir = cacheDir + "unity" + File.separator + moduleName;
        } else {
            toDir = cacheDir + moduleName;
        }

        ZipUtils.unzip(file, new File(toDir), true, new ZipUtils.ProgressCallback() {

            @Override
            public void onComplete() {
                // Both flags are cleared and saved on the callback thread, while the UI changes
                // are posted to run later.
                classInfo.setZip_update(0);
                classInfo.setDex_update(0);
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        unzipping = false;
                        remove();
                        // Unlocked modules that were not downloaded, or not the latest, become
                        // latest; locked undownloaded ones become downloaded-locked; any other
                        // state is left as it is.
                        if (item.getResult() == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK
                                || item.getResult() == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                            item.setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                        } else if (item.getResult() == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK) {
                            item.setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_LOCK);
                        }
                    }
                });
                ClassCache.getInstance().saveClassInfo(moduleKey, moduleName, false);
                // Removes the zip and its per-item folder under the cache path.
                ZipUtils.deleteTarget(file);
                ZipUtils.deleteTarget(file.getParentFile());
            }

            @Override
            public void onProgress(final float progress) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        unzipping = false;
                        remove();
                    }
                });
                // Flags stay set on error, so a later attempt fetches the archive again.
                ZipUtils.deleteTarget(file);
                ZipUtils.deleteTarget(file.getParentFile());
            }
        });
    }

    @Override
    public boolean remove() {
        // Nulling the field makes the cancelled callback of this call fail its equality check, so
        // no cancel toast follows a removal.
        if (downloadCall != null) {
            downloadCall.cancel();
            activeCalls.removeValue(downloadCall, true);
            downloadCall = null;
        }
        // Null checks let remove() run more than once, for example from a tap and then from a
        // callback.
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
        if (progressTexture != null) {
            progressTexture.dispose();
            progressTexture = null;
        }
        return super.remove();
    }

    /**
     * Only calls that have already executed are cancelled, but the list is emptied either way; a
     * widget whose downloadCall is cancelled here still shows the cancel toast and removes itself.
     */
    public static final void cancelAll() {
        for (Call call : activeCalls) {
            if (null != call && call.isExecuted()) {
                call.cancel();
            }
        }
        activeCalls.clear();
    }

    @Override
    public void dispose() {
        // Only raises the flag; the textures are released by remove().
        disposed = true;
    }
}
