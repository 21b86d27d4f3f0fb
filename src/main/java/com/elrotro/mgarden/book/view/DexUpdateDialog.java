/*
 * Shows a modal dialog that downloads a module's update file, either a single dex or a zip, and
 * installs it under the app's classes folder. Building the dialog calls show(), which adds it to
 * the stage and starts startDownload(). Network and unzip callbacks queue UI work through
 * NetAction.postRunnable, which updates the progress bar or ends in dismiss(). dismiss() animates
 * out, then removes and disposes. Because dispose() nulls font, queued runnables check font to
 * skip UI work after teardown.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.ad.LessonResourceFactory;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

public class DexUpdateDialog extends Group implements Disposable {
    /**
     * Root folder for installed class data; extracted zips go into a subfolder named by the module
     * key.
     */
    private final String classesDir = Platform.get().getAppManager().getAbsPath() + "classes/";
    private BaseStage parentScreen;
    private TextureImage mask;
    private NativeFont font;
    private TextureImage background;
    private Texture trackTexture;
    private TextureImage trackBar;
    private Texture fillTexture;
    private TextureImage fillBar;
    private TintOnTouchImage backButton;
    private NativeLabel statusLabel;
    private ProgressIndicator percentIndicator;
    /**
     * The in-flight download, or null when none; callbacks ignore any Call that is not this one,
     * so a cancelled or superseded request cannot change the dialog.
     */
    protected Call downloadCall;
    ClassType module;
    private ClassResult.ClassInfo classInfo;
    /**
     * True while a zip is being unpacked; the back button does nothing while it is set, so
     * extraction cannot be torn down midway.
     */
    private boolean extracting;

    public DexUpdateDialog(BaseStage parentScreen, ClassType classSource) {
        this.parentScreen = parentScreen;
        this.module = classSource;
        font = new NativeFont();
        font.setSize(40);
        font.setColor(Color.WHITE);
        background = new TextureImage("common/bg_tips_white.png");
        // The dialog takes the size of the white background image, and every later position is
        // relative to that size.
        setSize(background.getWidth(), background.getHeight());
        TextureImage bottomBar = new TextureImage("common/bg_tips_green.png");
        {
            // A 3x3 solid pixmap wrapped in a NinePatch with 1-pixel borders, so the bar stretches
            // to any width without distortion; the pixmap can be disposed once the Texture has
            // been made from it.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
            pixmap.setColor(new Color(0xA0A0A0FF));
            pixmap.fill();
            // The Texture is kept in a field because the NinePatch does not free it; dispose()
            // releases it.
            trackBar = new TextureImage(new NinePatchDrawable(new NinePatch(trackTexture = new Texture(pixmap), 1, 1, 1, 1)));
            trackBar.setHeight(6);
            pixmap.dispose();
        }
        {
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
            pixmap.setColor(new Color(0xF8B551FF));
            pixmap.fill();
            fillBar = new TextureImage(new NinePatchDrawable(new NinePatch(fillTexture = new Texture(pixmap), 1, 1, 1, 1)));
            fillBar.setHeight(6);
            pixmap.dispose();
        }
        backButton = new TintOnTouchImage("common/ic_tips_back.png");
        background.setSize(getWidth(), getHeight());
        // The track leaves 40 pixels on each side and sits 133 pixels below the top edge.
        trackBar.setWidth(getWidth() - 80);
        trackBar.setPosition((getWidth() - trackBar.getWidth()) / 2f, getHeight() - 133);
        // Align.left puts the fill's left-middle point on the track's left end at its vertical
        // centre, so the equal-height fill overlaps the track exactly.
        fillBar.setPosition(trackBar.getX(), trackBar.getY(Align.center), Align.left);
        backButton.setPosition(getWidth() - backButton.getWidth(), getHeight() - backButton.getHeight() - 12);
        statusLabel = new NativeLabel("正在更新数据...", font, Color.WHITE);
        statusLabel.resetWidthAndHeight();
        // Centred horizontally in the dialog and vertically within the height of the green bottom
        // bar.
        statusLabel.setPosition((getWidth() - statusLabel.getWidth()) / 2, (bottomBar.getHeight() - statusLabel.getHeight()) / 2);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        NativeLabel label = new NativeLabel("0%", style);
        label.setFontScale(0.7f);
        label.setAlignment(Align.center);
        percentIndicator = new ProgressIndicator(label);
        // The indicator starts centred over the track's left end; updateProgress moves it along
        // the track.
        percentIndicator.setPosition(trackBar.getX() - percentIndicator.getWidth() / 2, trackBar.getY());
        // Sets the initial fill, text and indicator position before the actors are added.
        updateProgress(0);
        UiUtils.addActorsToGroup(this, background, bottomBar, trackBar, fillBar, statusLabel, backButton, percentIndicator);
        addBackListener();
        show();
    }

    private void addBackListener() {
        backButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!extracting) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Looks up the module's info under its fixed key and picks the file to fetch. A dex is fetched
     * only when zip_update is not 1 and dex_update is 1. For example, zip_update=0 with
     * dex_update=1 fetches the dex, while zip_update=1 fetches the zip whatever dex_update is.
     */
    private void startDownload() {
        classInfo = ClassCache.getInstance().getClassMap(module).get("l00" + module.name().toLowerCase() + "999");
        // No entry for this key means there is nothing to update, so the dialog closes at once.
        if (classInfo == null) {
            dismiss();
            return;
        }
        Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Final location of a dex download, which is the key folder under classes with the key as
        // the file name.
        final File dexFile = new File(Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + "l00" + module.name().toLowerCase() + "999" + File.separator + "l00" + module.name().toLowerCase() + "999" + ".dex");
        final boolean useDex = classInfo.getZip_update() != 1 && classInfo.getDex_update() == 1;
        final String downloadTarget = useDex ? classInfo.getDex_url() : classInfo.getZip_url();
        // The download lands in the cache under the key folder, named by the MD5 of its URL, so
        // the same URL always maps to the same cache file.
        File toFile = useDex ? new File(Platform.get().getAppManager().getCachePath() + "l00" + module.name().toLowerCase() + "999" + File.separator + Md5Utils.md5Hex(downloadTarget) + ".dex") :
                new File(Platform.get().getAppManager().getCachePath() + "l00" + module.name().toLowerCase() + "999" + File.separator + Md5Utils.md5Hex(downloadTarget) + ".zip");
        downloadCall = NetAction.downloadRange(downloadTarget, toFile, new NetAction.DownloadingListener() {

            @Override
            public void success(Call call, File out) {
                // Clearing downloadCall first marks the request finished, so a later dismiss() or
                // dispose() does not cancel it.
                if (call.equals(downloadCall)) {
                    downloadCall = null;

                    if (useDex) {
                        // Only when the parent folder exists and the rename succeeds is the dex
                        // flag cleared, saved and the dialog closed.
                        if (dexFile.getParentFile().exists() || dexFile.getParentFile().mkdirs()) {
                            if (out.renameTo(dexFile)) {
                                classInfo.setDex_update(0);
                                ClassCache.getInstance().saveClassInfo(module, "l00" + module.name().toLowerCase() + "999", false);
                                NetAction.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                });
                            }
                        }
                    } else {
                        // Set before unzipping so the back button is blocked for the whole
                        // extraction.
                        extracting = true;
                        extractArchive(out);
                    }
                }
            }

            @Override
            public void fail(Call call, final String msg) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may already be disposed by the time this runs.
                            if (font == null) {
                                return;
                            }
                            String tip = msg;
                            if (tip == null || tip.length() == 0) {
                                tip = "下载失败";
                            }
                            Toast2.show(getStage(), tip);
                            statusLabel.setText(String.format("下载失败,请重试！"));
                            // Tapping the status text retries. The listener removes itself first,
                            // so each failure leaves at most one pending retry handler.
                            statusLabel.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    statusLabel.removeListener(this);
                                    startDownload();
                                }
                            });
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
                            dismiss();
                        }
                    });
                }
            }

            // progress is passed straight to updateProgress, which treats it as a fraction from 0
            // to 1.
            @Override
            public void onDownloading(Call call, final float progress) {
                if (call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(progress);
                        }
                    });
                }
            }
        }, LessonResourceFactory.createResource(getStage(), classInfo, module));
    }

    /**
     * Unpacks the downloaded zip into the module's classes folder. On success, both update flags
     * are cleared and saved, and the download folder is deleted. On error, the same folder is
     * deleted, so a retry starts from a fresh download.
     */
    private void extractArchive(final File zipFile) {
        ZipUtils.unzip(zipFile, new File(classesDir +  "l00" + module.name().toLowerCase() + "999" + File.separator), true, new ZipUtils.ProgressCallback() {

            @Override
            public void onComplete() {
                // Both flags are reset because the zip replaces whatever the dex update would have
                // supplied.
                classInfo.setZip_update(0);
                classInfo.setDex_update(0);
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (font == null) {
                            return;
                        }
                        statusLabel.setText("  数据更新成功");
                        // extracting is cleared before dismiss(), so the back button is usable
                        // again if the dialog is still on screen.
                        extracting = false;
                        dismiss();
                    }
                });
                ClassCache.getInstance().saveClassInfo(module, "l00" + module.name().toLowerCase() + "999", false);
                // Removes the cache folder that held the zip, which is the key folder chosen in
                // startDownload.
                ZipUtils.deleteTarget(zipFile.getParentFile());
            }

            @Override
            public void onProgress(final float percent) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(percent);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the font check, so the flag is reset even when the UI is
                        // gone.
                        extracting = false;
                        if (font == null) {
                            return;
                        }
                        statusLabel.setText("  数据解压失败");
                    }
                });
                ZipUtils.deleteTarget(zipFile.getParentFile());
            }
        });
    }

    /**
     * Maps a fraction to the bar, text and indicator. With a track width W and progress 0.25, the
     * fill becomes 0.25W wide, the text reads "25%", and the indicator is centred at trackX +
     * 0.25W. The int cast truncates, so 0.999 shows "99%".
     */
    private void updateProgress(float progress) {
        fillBar.setWidth(trackBar.getWidth() * progress);
        percentIndicator.setPercentText((int) (progress * 100) + "%");
        percentIndicator.setX(trackBar.getX() + trackBar.getWidth() * progress - percentIndicator.getWidth() / 2);
        // updateProgress also runs from queued callbacks after dispose() has nulled font, so the
        // status text is set only while the font is still alive.
        if (font == null) {
            return;
        }
        statusLabel.setText(extracting ? "正在解压数据..." : "正在更新数据...");
    }

    public void show() {
        // A 1x1 image stretched over the whole stage that starts clear and fades to 60% opacity,
        // dimming what is behind the dialog.
        mask = new TextureImage(1, 1);
        mask.setColor(Color.CLEAR);
        mask.setSize(parentScreen.getWidth(), parentScreen.getHeight());
        mask.addAction(Actions.alpha(0.6f, 0.5f));
        setColor(1, 1, 1, 0);
        // Starts transparent and 100 pixels above centre, then fades in while sliding down into
        // the centre over half a second.
        setPosition(parentScreen.getWidth() * .5f, parentScreen.getHeight() * .5f + 100, Align.center);
        addAction(Actions.parallel(Actions.fadeIn(.5f),
                Actions.moveBy(0, -100, 0.5f, Interpolation.circleOut)));
        parentScreen.addActors(mask, this);
        // The download starts as soon as the dialog is shown, so constructing the dialog begins
        // the update.
        startDownload();
    }

    public void dismiss() {
        // Cancelling first stops callbacks from acting on the dialog while it fades out.
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        mask.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f),
                Actions.moveBy(0, 100, 0.5f, Interpolation.circleOut)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removal and disposal run only after the half-second exit animation, so
                        // textures stay valid while they are still drawn.
                        DexUpdateDialog.this.remove();
                        DexUpdateDialog.this.dispose();
                    }
                })));
    }

    @Override
    public void toFront() {
        // The mask is raised first and the dialog after it, so the mask stays directly beneath the
        // dialog and above everything else.
        if (mask != null) {
            mask.toFront();
        }
        super.toFront();
    }

    @Override
    public void dispose() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        if (trackTexture != null) {
            trackTexture.dispose();
            trackTexture = null;
        }
        if (fillTexture != null) {
            fillTexture.dispose();
            fillTexture = null;
        }
        if (font != null) {
            font.dispose();
        }
        if (mask != null) {
            mask.dispose();
        }
        // A null font is the signal that queued runnables check to skip UI updates after disposal.
        font = null;
        mask = null;
        downloadCall = null;
    }

    /**
     * Percentage bubble that follows the fill's right edge, with its label centred horizontally 10
     * pixels below its top.
     */
    public static class ProgressIndicator extends Group {
        NativeLabel label;

        public ProgressIndicator(NativeLabel label) {
            this.label = label;
            TextureImage background = new TextureImage("common/ic_progress.png");
            setSize(background.getWidth(), background.getHeight());
            label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            addActor(background);
            addActor(label);
        }

        public void setPercentText(String progress) {
            if (label != null) {
                label.setText(progress);
                // The label is re-measured after each text change, because "100%" is wider than
                // "5%" and the centring depends on the current width.
                label.resetWidthAndHeight();
                label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            }
        }
    }
}
