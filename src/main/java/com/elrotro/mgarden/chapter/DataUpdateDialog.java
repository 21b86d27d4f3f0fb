/*
 * Shows a modal panel over a lesson screen that downloads updated shared course data and reports
 * progress on a bar. The constructor builds the panel and calls show, which adds a dimming mask
 * and then runs startDownload. Depending on the update flags, the network call fetches either a
 * replacement dex file alone or a zip, which extractArchive unpacks into the shared common folder.
 * Progress and message updates from those callbacks are posted through Gdx.app.postRunnable, and
 * dispose sets font to null, which most posted work checks before touching the UI. hide plays the
 * exit animation, disposes the panel and, if nothing was updated, may leave the lesson screen.
 */
package com.elrotro.mgarden.chapter;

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
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ZipUtils;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.anim.TintButton;
import com.elrotro.mgarden.utils.anim.WidgetUtils;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetHelper;

import java.io.File;

import okhttp3.Call;
import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * A scene2d Group that creates its own textures and font, so it implements Disposable and frees
 * them once hide's animation ends.
 */
public class DataUpdateDialog extends Group implements Disposable {
    private LessonScreen screen;
    private ImageActor bgTips;
    private TintButton backButton;
    private ProgressBar2 progressBar;
    private ImageActor track;
    private ImageActor fill;
    private Texture trackTexture;
    private Texture fillTexture;
    private NativeFont font;
    private NativeLabel messageLabel;
    /**
     * The running download call. It is cleared on completion, failure or cancel, and whether it is
     * set decides if the back button cancels the download or closes the panel.
     */
    private Call downloadTask;
    /**
     * Set once new data is in place; hide reads it to decide whether the lesson screen should be
     * left.
     */
    private boolean updated;
    /**
     * True from the end of the zip download until extraction finishes or fails; it switches the
     * status text and stops the back button from closing the panel.
     */
    private boolean unzipping;
    /**
     * Full-screen dimming actor created in show and kept directly beneath the panel.
     */
    private ImageActor mask;

    /**
     * Root folder for class data; shared data lives in its common subfolder.
     */
    private final String basePath= AppPaths.getInstance().getConfig().getRootPath()+"classes/";

    public DataUpdateDialog(LessonScreen screen) {
        this.screen = screen;
        font = new NativeFont();
        font.setSize(40);
        font.setColor(Color.WHITE);

        bgTips = new ImageActor("common/bg_tips_white.png");
        // The panel takes its size from the white background image, and every later position is
        // relative to that size.
        setSize(bgTips.getWidth(), bgTips.getHeight());
        ImageActor bgTipsGreen = new ImageActor("common/bg_tips_green.png");

        // A 3x3 solid pixmap with 1-pixel nine-patch borders stretches to any width as a flat
        // colour bar.
        Pixmap trackPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        trackPixmap.setColor(new Color(0xa0a0a0ff));
        trackPixmap.fill();
        trackTexture = new Texture(trackPixmap);
        track = new ImageActor(new NinePatchDrawable(new NinePatch(trackTexture, 1, 1, 1, 1)));
        track.setHeight(6);
        // The Texture has already uploaded the pixels, so the pixmap can be freed right away.
        trackPixmap.dispose();

        Pixmap fillPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        fillPixmap.setColor(new Color(0xf8b551ff));
        fillPixmap.fill();
        fillTexture = new Texture(fillPixmap);
        fill = new ImageActor(new NinePatchDrawable(new NinePatch(fillTexture, 1, 1, 1, 1)));
        fill.setHeight(6);
        fillPixmap.dispose();

        backButton = new TintButton("common/ic_tips_back.png");

        bgTips.setSize(getWidth(), getHeight());
        track.setWidth(getWidth() - 80);
        // The track spans the panel minus 40 px on each side and sits 133 px below the top edge.
        track.setPosition((getWidth() - track.getWidth()) / 2, getHeight() - 133);
        // The fill is anchored by its left centre to the track's left end, so setting its width
        // grows it only to the right.
        fill.setPosition(track.getX(), track.getY(Align.center), Align.left);
        backButton.setPosition(getWidth() - backButton.getWidth(), getHeight() - backButton.getHeight() - 12);

        messageLabel = new NativeLabel("正在更新数据...", font, Color.WHITE);
        messageLabel.resetWidthAndHeight();
        // The message is centred vertically within a band the height of the green image, which
        // sits at the panel's origin.
        messageLabel.setPosition((getWidth() - messageLabel.getWidth()) / 2, (bgTipsGreen.getHeight() -
                messageLabel.getHeight()) / 2);

        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        NativeLabel percentLabel = new NativeLabel("0%", style);
        percentLabel.setFontScale(0.7f);
        percentLabel.setAlignment(Align.center);

        progressBar = new ProgressBar2(percentLabel);
        // The marker starts with its centre over the track's left end, which matches progress 0.
        progressBar.setPosition(track.getX() - progressBar.getWidth() / 2, track.getY());

        // This runs before the actors are added, so the fill starts at zero width and the label
        // reads 0%.
        setProgress(0);

        // Add order is draw order: the backgrounds go first and the progress marker last, so it
        // overlaps the track.
        WidgetUtils.addActors(this, bgTips, bgTipsGreen, track, fill, messageLabel, backButton, progressBar);

        addBackListener();
        // show starts the download, so the update begins as soon as the dialog is constructed.
        show();
    }

    /**
     * A marker icon with the percent label centred on it, 10 px below the icon's top edge.
     */
    class ProgressBar2 extends Group {
        NativeLabel label;

        public ProgressBar2(NativeLabel text) {
            label = text;
            ImageActor icon = new ImageActor("common/ic_progress.png");
            setSize(icon.getWidth(), icon.getHeight());
            text.setPosition((getWidth() - text.getWidth()) / 2, getHeight() - text.getHeight() - 10);
            addActor(icon);
            addActor(text);
        }

        public void setPercent(String percent) {
            if (label != null) {
                label.setText(percent);
                // The text width changes with the value, so the label is re-measured and
                // re-centred after each update.
                label.resetWidthAndHeight();
                label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            }
        }
    }

    /**
     * Expects progress from 0 to 1. If the track were 400 wide, 0.25 would give a fill 100 wide,
     * the label 25% and the marker centred at track x + 100. The percent is truncated, so 0.999
     * shows 99%.
     */
    private void setProgress(float progress) {
        fill.setWidth(track.getWidth() * progress);
        progressBar.setPercent((int) (progress * 100) + "%");
        progressBar.setX(track.getX() + track.getWidth() * progress - progressBar.getWidth() / 2);
        // The status text is skipped once dispose has cleared font; while unzipping, it shows the
        // unzip message instead.
        if (font != null) {
            messageLabel.setText(unzipping ? "正在解压数据..." : "正在更新数据...");
        }
    }

    /**
     * Unpacks the downloaded zip into the shared common folder and shows extraction progress on
     * the same bar the download used.
     */
    private void extractArchive(final File archive) {
        ZipUtils.unzip(archive, new File(basePath + "common/"), true, new ZipUtils.ProgressCallback() {
            @Override
            public void onFinished() {
                // The zip carries its own dex, so both update flags are cleared and saved. The dex
                // inside is then renamed to common.dex, the same path the dex-only download writes
                // to.
                ClassManager.getInstance().getCommonInfo().setZip_update(0);
                ClassManager.getInstance().getCommonInfo().setDex_update(0);
                ClassManager.getInstance().saveCommonInfo();
                renameDexFile("common");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // This only acts if the panel has not been disposed. updated is set before
                        // hide, so hide does not leave the screen.
                        if(DataUpdateDialog.this.font!=null){
                            messageLabel.setText("  数据更新成功");
                            updated = true;
                            unzipping = false;
                            hide();
                        }
                    }
                });
                // The archive is deleted after unpacking even if the UI step is skipped; a failed
                // delete is only logged.
                try {
                    if (archive != null)
                        archive.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(final float progress) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }

            @Override
            public void onError(String message) {
                // The update flags are left unchanged and the archive is removed. With unzipping
                // false and no download call, the back button can close the panel again.
                unzipping = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if(font!=null)
                            messageLabel.setText("  数据解压失败");
                    }
                });
                try {
                    if (archive != null)
                        archive.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renames the first .dex file found in basePath/<classCode> to <classCode>.dex; for example,
     * common/lesson.dex becomes common/common.dex. The break stops after one file, and a path that
     * is not a directory is skipped.
     */
    private void renameDexFile(String classCode) {
        File codeDir = new File(basePath + classCode);
        if (codeDir.isDirectory()) {
            for (File file : codeDir.listFiles()){
                if (file.getName().endsWith(".dex")) {
                    file.renameTo(new File(basePath + classCode + "/"+classCode+".dex"));
                    break;
                }
            }
        }
    }

    private void addBackListener() {
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // While a download is active, a press cancels it and the panel stays open. Only
                // when there is no active download and no extraction does a press close the panel.
                if (downloadTask != null && !downloadTask.isCanceled()) {
                    downloadTask.cancel();
                    downloadTask = null;
                } else if (!unzipping) {
                    hide();
                }
            }
        });
    }

    /**
     * Does nothing when there is no common info. Otherwise it picks a dex-only download or a full
     * zip and keeps the call so it can be cancelled.
     */
    private void startDownload() {
        final ClassResult.CommonInfo commonInfo = ClassManager.getInstance().getCommonInfo();
        if (commonInfo != null) {
            final File commonDexFile = new File(basePath + "common/common.dex");
            // Only the dex changed: fetch it directly instead of the whole zip
            final boolean update_dex;
            // For example, zip flag 0 with dex flag 1 fetches only the dex, while zip flag 1
            // always takes the full zip, whatever the dex flag is.
            if (commonInfo.getZip_update() != 1 && commonInfo.getDex_update() == 1) {
                update_dex = true;
            } else {
                update_dex = false;
            }
            final String url = update_dex ? commonInfo.getDex_url() : commonInfo.getZip_url();
            // The dex overwrites common.dex in place, but the zip is first saved to the download
            // folder.
            final File dest = update_dex ? commonDexFile : new File(AppPaths.getInstance().getConfig().getDownloadDir() + "common.zip");
            downloadTask = NetHelper.downloadFile(url, dest, new NetHelper.DownloadCallback() {
                @Override
                public void onProgress(final float progress) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(progress);
                        }
                    });
                }

                @Override
                public void onDownloaded(File file) {
                    // Cleared first so that hide and the back button no longer try to cancel a
                    // finished call.
                    downloadTask = null;
                    if (!update_dex) {
                        // Set before extraction starts so the back button cannot close the panel
                        // part-way through the unzip.
                        unzipping = true;
                        extractArchive(file);
                    } else {
                        // Only the dex flag is cleared here; the panel then closes with updated
                        // set.
                        commonInfo.setDex_update(0);
                        ClassManager.getInstance().saveCommonInfo();
                        updated = true;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                hide();
                            }
                        });
                    }
                }

                @Override
                public void onFailed(String message) {
                    downloadTask = null;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if(font!=null){
                                messageLabel.setText("更新失败,请重试");
                                // The retry listener removes itself before calling startDownload
                                // again, so repeated failures do not stack listeners on the label.
                                messageLabel.addListener(new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        messageLabel.removeListener(this);
                                        startDownload();
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onCancelled() {
                    // A cancel is shown the same way as a failure, so the user can tap the message
                    // to retry.
                    onFailed(null);
                }
            });
        }
    }

    /**
     * The mask starts fully clear and fades to 0.6 alpha. The panel starts transparent, 100 px
     * above centre, then fades in while sliding down to centre; both take 0.5 s. Adding the mask
     * before this keeps it underneath, and the download starts only after both are on screen.
     */
    public void show() {
        mask = new ImageActor(1, 1);
        mask.setColor(Color.CLEAR);
        mask.setSize(screen.getWidth(), screen.getHeight());
        mask.addAction(Actions.alpha(0.6f, 0.5f));

        setColor(1, 1, 1, 0);
        setPosition(screen.getWidth() * 0.5f, screen.getHeight() * 0.5f + 100, Align.center);
        addAction(Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -100, 0.5f, Interpolation.circleOut)));
        screen.addActors(mask, this);
        startDownload();
    }

    /**
     * Plays show's animation in reverse, and only when it ends is the panel removed and disposed.
     */
    public void hide() {
        mask.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f),
                Actions.moveBy(0, 100, 0.5f, Interpolation.circleOut)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        dispose();
                        // If no update succeeded and the configured package name equals this exact
                        // string, the screen cross-fades away on the overlay stage and is disposed
                        // afterwards.
                        if (!updated && "com.elrotro.mgarden".equals(AppPaths.getInstance().getConfig().getPackageName()))
                            SceneTransition.crossFade(screen,
                                    GameApplication.getInstance().overlayStage, new Runnable() {
                                        @Override
                                        public void run() {
                                            screen.dispose();
                                        }
                                    });
                    }
                })));
        // The download is cancelled at once rather than after the animation, so no new progress
        // arrives while the panel fades out.
        if (downloadTask != null && !downloadTask.isCanceled()) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    /**
     * Cancels any download and frees the textures, font and mask. Clearing font is what the posted
     * callbacks check to skip UI work, and the null checks make a second call harmless.
     */
    @Override
    public void dispose() {
        if (downloadTask != null && !downloadTask.isCanceled()) {
            downloadTask.cancel();
            downloadTask = null;
        }
        if (trackTexture != null) {
            trackTexture.dispose();
            trackTexture = null;
        }
        if (fillTexture != null) {
            fillTexture.dispose();
            fillTexture = null;
        }
        if(font!=null)
            font.dispose();
        if(mask!=null)
            mask.dispose();
        font=null;
        mask=null;
        downloadTask=null;
    }

    /**
     * Moves the mask forward first so it stays just below the panel.
     */
    @Override
    public void toFront() {
        if (mask != null)
            mask.toFront();
        super.toFront();
    }
}
