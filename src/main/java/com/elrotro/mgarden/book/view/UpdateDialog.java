/*
 * Shows a modal dialog that downloads and installs the shared common runtime for class content,
 * with a progress bar. The constructor builds the widgets and calls show(). show() adds a dimming
 * overlay and the dialog to the stage, then starts the download. Download and unzip callbacks pass
 * their UI work to NetAction.postRunnable. A downloaded dex is moved into place, and a zip is
 * extracted by extractDownloadedFile. dismiss() cancels any pending call, animates out, then
 * removes and disposes the dialog; dispose() sets font to null, which later runnables check before
 * touching widgets.
 */
package com.elrotro.mgarden.book.view;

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
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * The dialog owns the two generated textures, the font and the overlay, and releases them in
 * dispose().
 */
public class UpdateDialog extends Group implements Disposable {

    private BaseStage screen;
    private NativeFont font;
    private TintOnTouchImage backButton;
    private TextureImage background;
    private Texture bgTexture;
    private TextureImage progressBg;
    private Texture fillTexture;
    private TextureImage progressFill;
    private NativeLabel statusLabel;
    private ProgressWidget progress;

    private ClassResult.CommonInfo info;
    /**
     * Handle of the download in flight, or null when none is running. Each callback compares its
     * call with this field, so callbacks from a call that was cancelled or replaced are ignored.
     */
    protected Call downloadCall;

    private boolean updated;
    /**
     * True from the start of unzipping until it completes or fails. While it is true the back
     * button does nothing and the status text reads as extracting.
     */
    private boolean extracting;
    private TextureImage overlay;
    /**
     * Install root for class code: the app's absolute path followed by "classes/".
     */
    private final String classesPath = Platform.get().getAppManager().getAbsPath() + "classes/";

    /**
     * The dialog takes its size from the white background image. Each progress bar is a 3x3
     * solid-colour pixmap wrapped in a nine-patch with 1-pixel borders, so it can be stretched to
     * any width. Each pixmap is disposed once its Texture has been created from it.
     */
    public UpdateDialog(BaseStage gardenStage, ClassResult.CommonInfo info) {
        this.screen = gardenStage;
        this.info = info;
        font = new NativeFont();
        font.setSize(40);
        font.setColor(Color.WHITE);
        background = new TextureImage("common/bg_tips_white.png");
        setSize(background.getWidth(), background.getHeight());
        TextureImage tipsGreen = new TextureImage("common/bg_tips_green.png");
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xA0A0A0FF));
        pixmap.fill();
        bgTexture = new Texture(pixmap);
        NinePatch ninePatch = new NinePatch(bgTexture, 1, 1, 1, 1);
        progressBg = new TextureImage(new NinePatchDrawable(ninePatch));
        progressBg.setHeight(6);
        pixmap.dispose();
        pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xF8B551FF));
        pixmap.fill();
        fillTexture = new Texture(pixmap);
        NinePatch fillNinePatch = new NinePatch(fillTexture, 1, 1, 1, 1);
        progressFill = new TextureImage(new NinePatchDrawable(fillNinePatch));
        progressFill.setHeight(6);
        pixmap.dispose();


        backButton = new TintOnTouchImage("common/ic_tips_back.png");
        background.setSize(getWidth(), getHeight());
        // The track is inset 40 px on each side: its width is the dialog width minus 80, and it is
        // centred.
        progressBg.setWidth(getWidth() - 80);
        progressBg.setPosition((getWidth() - progressBg.getWidth()) / 2f, getHeight() - 133);
        // The fill is anchored at the track's left edge and its vertical centre, so it grows to
        // the right as its width increases.
        progressFill.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);
        backButton.setPosition(getWidth() - backButton.getWidth(), getHeight() - backButton.getHeight() - 12);
        statusLabel = new NativeLabel("正在更新数据...", font, Color.WHITE);
        statusLabel.resetWidthAndHeight();

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        NativeLabel percentLabel = new NativeLabel("0%", labelStyle);
        percentLabel.setFontScale(0.7f);
        percentLabel.setAlignment(Align.center);
        progress = new ProgressWidget(percentLabel);
        // The percentage marker starts centred on the left end of the track, which is the 0%
        // position.
        progress.setPosition(progressBg.getX() - progress.getWidth() / 2, progressBg.getY());
        statusLabel.setPosition((getWidth() - statusLabel.getWidth()) / 2, (tipsGreen.getHeight() - statusLabel.getHeight()) / 2);

        updateProgress(0f);

        UiUtils.addActorsToGroup(this, background,
                tipsGreen, progressBg, progressFill, statusLabel, backButton, progress);
        addBackButtonListener();

        // show() is called from the constructor, so creating the dialog displays it and starts the
        // download at once.
        show();
    }

    private void addBackButtonListener() {
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closing is blocked only during extraction. During the download, dismiss()
                // cancels the call instead.
                if (!extracting) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Does nothing when info is null.
     */
    private void startDownload() {
        if (info == null) {
            return;
        }
        String classType = "U3D";
        // Any engine type other than "U3D", ignoring case, uses the libGDX dex layout under
        // classes/common.
        boolean isU3D = classType.equalsIgnoreCase(info.getClassGameEngineType());
        final File commonFile = new File(isU3D
                ? classesPath + "unity" + File.separator + "common" + File.separator + "common.dll"
                : classesPath + "common" + File.separator + "common.dex");
        // Only the dex is fetched when it alone needs updating; otherwise the whole zip
        final boolean isDex = info.getZip_update() != 1 && info.getDex_update() == 1;
        // Example: zip_update=0 and dex_update=1 selects the dex URL. zip_update=1 selects the zip
        // URL whatever the dex flag is, and so do both flags being 0.
        final String url = isDex ? info.getDex_url() : info.getZip_url();
        // The cache file name is the MD5 hex of the URL, so the same URL always maps to the same
        // file under the cache "common" folder.
        final File commonDownload = isDex ? new File(Platform.get().getAppManager().getCachePath() + "common" + File.separator + Md5Utils.md5Hex(url) + ".dex") : new File(Platform.get().getAppManager().getCachePath() + "common" + File.separator + Md5Utils.md5Hex(url) + ".zip");

        // Category reported with the download, taken from the current stage
        String id=null;
        // Maps the class page's type to a reporting category. Any type not listed falls back to
        // its enum name.
        if(getStage()!=null&&getStage() instanceof ClassPage){
            ClassCache.ClassType ct=((ClassPage) getStage()).classType;
            if (ct==ClassCache.ClassType.RZ){
                id="Chinese36";
            }else  if (ct==ClassCache.ClassType.LZ){
                id="Chinese";
            }else if (ct==ClassCache.ClassType.PINYIN){
                id="Pinyin";
            }else if (ct==ClassCache.ClassType.MA){
                id="Math";
            }else if (ct==ClassCache.ClassType.LO){
                id="Logic";
            }else if (ct==ClassCache.ClassType.EN){
                id="English36";
            }else if (ct==ClassCache.ClassType.NE){
                id="English";
            }else if (ct==ClassCache.ClassType.PH){
                id="Phonics";
            }else if (ct==ClassCache.ClassType.EE){
                id="SpeakingEnglish";
            }else if (ct==ClassCache.ClassType.HI){
                id="History";
            }else if (ct==ClassCache.ClassType.SE){
                id="Science";
            }else if (ct==ClassCache.ClassType.GE){
                id="Geography";
            }else if (ct==ClassCache.ClassType.CH){
                id="Sinology";
            }else if (ct==ClassCache.ClassType.LI){
                id="Habit";
            }else if (ct==ClassCache.ClassType.XZ){
                id="DepictChinese";
            }else if (ct==ClassCache.ClassType.HH){
                id="DepictPainting";
            }else if (ct==ClassCache.ClassType.ZM){
                id="DepictLetter";
            }else if (ct==ClassCache.ClassType.NM){
                id="DepictNum";
            }else if (ct==ClassCache.ClassType.PZ){
                id="DepictPractice";
            }else if (ct==ClassCache.ClassType.EA){
                id="ExperienceZone";
            }else if (ct==ClassCache.ClassType.EGZH){
                id="SongChinese";
            }else if (ct==ClassCache.ClassType.EGEN){
                id="SongEnglish";
            }else if (ct==ClassCache.ClassType.ED){
                id="PicBookEnglish";
            }else if (ct==ClassCache.ClassType.RD){
                id="PicBookChineseL1";
            }else if (ct==ClassCache.ClassType.YB){
                id="PicBookChineseL2";
            }else if (ct==ClassCache.ClassType.PM){
                id="SongPinyin";
            }else{
                id=ct.name();
            }
        }
        // A HomeStage always reports "Home". If the stage is neither a ClassPage nor a HomeStage,
        // id stays null and "Common" is used below.
        if(getStage()!=null&&getStage() instanceof HomeStage){
            id="Home";
        }

        // The engine tag is "LIB" for anything other than "U3D".
        final DownloadResult result = new DownloadResult(id==null?"Common":id, info.getClassResType(), "Common", info.getApk_name(),
                !classType.equalsIgnoreCase(info.getClassGameEngineType()) ? "LIB" : "U3D", info.getPkg_name(),info.getZip_url());
        result.setClassName(info.getApk_name());
        // The returned handle is stored so that each callback can tell whether it still belongs to
        // the current download.
        downloadCall = NetAction.downloadRange(url, commonDownload, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, final File file) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    if (isDex) {
                        // If the parent directories cannot be created or the rename fails, nothing
                        // else happens. The flags stay set and the dialog stays open.
                        if (commonFile.getParentFile().exists() || commonFile.getParentFile().mkdirs()) {
                            if (file.renameTo(commonFile)) {
                                // The dex flag is cleared and saved so that the next check does
                                // not download the same file again.
                                info.setDex_update(0);
                                ClassCache.getInstance().saveCommonInfo();
                                updated = true;
                                // dismiss() changes actors, so it is posted instead of run on the
                                // callback's thread.
                                NetAction.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                });
                            }
                        }
                    } else {
                        // extracting is set before the unzip starts so that the back button is
                        // already disabled when the first progress update arrives.
                        extracting = true;
                        extractDownloadedFile(file);
                    }
                }
            }

            @Override
            public void fail(Call call, final String message) {
                // On failure the status label becomes a tap-to-retry control. The listener removes
                // itself before restarting, so repeated taps cannot stack extra downloads.
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // A null font means the dialog has already been disposed, so there are
                            // no widgets left to update.
                            if (font == null) {
                                return;
                            }
                            String s = message;
                            // A null or empty message is replaced by the generic download-failed
                            // text before the toast is shown.
                            if (s == null || s.length() == 0) {
                                s = "下载失败";
                            }
                            Toast2.show(getStage(), s);
                            statusLabel.setText(String.format("下载失败,请重试！"));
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
                // A cancelled call that is still the current download closes the dialog.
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

            @Override
            public void onDownloading(Call call, final float progress) {
                // Progress from a stale call is dropped, and the bar update is posted to the UI
                // thread.
                if (call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(progress);
                        }
                    });
                }
            }
        }, result
        );
    }

    /**
     * Unzips into the common folder for the engine in use. On completion it clears both update
     * flags on the ClassCache common entry for that engine and saves them. Extraction progress
     * reuses the same bar, now labelled as extracting.
     */
    private void extractDownloadedFile(final File file) {
        File extractPath;
        if ("U3D".equalsIgnoreCase(info.getClassGameEngineType())) {
            extractPath = new File(classesPath + "unity" + File.separator + "common" + File.separator);
        } else {
            extractPath = new File(classesPath + "common" + File.separator);
        }
        ZipUtils.unzip(file, extractPath, true, new ZipUtils.ProgressCallback() {
            @Override
            public void onComplete() {
                if ("U3D".equalsIgnoreCase(info.getClassGameEngineType())) {
                    ClassCache.getInstance().getUnityCommon().setZip_update(0);
                    ClassCache.getInstance().getUnityCommon().setDex_update(0);
                } else {
                    ClassCache.getInstance().getLibgdxCommon().setZip_update(0);
                    ClassCache.getInstance().getLibgdxCommon().setDex_update(0);
                    // Only the libGDX layout needs this step: the extracted dex is renamed to
                    // classes/common/common.dex.
                    renameDexFile("common");
                }
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (font == null) {
                            return;
                        }
                        statusLabel.setText("  数据更新成功");
                        updated = true;
                        extracting = false;
                        dismiss();
                    }
                });
                // Saving and deleting the download folder run on the callback's thread, not in the
                // posted runnable.
                ClassCache.getInstance().saveCommonInfo();
                // Deletes the whole cache "common" folder that held the zip, not just the zip file
                // itself.
                ZipUtils.deleteTarget(file.getParentFile());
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
            public void onError(String message) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // extracting is cleared before the disposed check so that the flag is
                        // reset even if the widgets are gone. After an extraction error no retry
                        // listener is added; the user can only close the dialog.
                        extracting = false;
                        if (font == null) {
                            return;
                        }
                        statusLabel.setText("  数据解压失败");
                    }
                });
                // The downloaded zip is deleted on error too, so a later attempt downloads it
                // again.
                ZipUtils.deleteTarget(file.getParentFile());
            }
        });
    }

    /**
     * Renames the first file ending in ".dex" in classes/<dirName> to <dirName>.dex and stops. For
     * example, "common" gives classes/common/common.dex. If the folder is not a directory, nothing
     * happens.
     */
    private void renameDexFile(String dirName) {
        File dirFile = new File(classesPath + dirName);
        if (dirFile.isDirectory()) {
            for (File dexFile : dirFile.listFiles()) {
                if (dexFile.getName().endsWith(".dex")) {
                    dexFile.renameTo(new File(classesPath + dirName + File.separator + dirName + ".dex"));
                    return;
                }
            }
        }
    }

    /**
     * Expects a fraction from 0 to 1. For example, 0.37 on a track of width W sets the fill to
     * 0.37W and the text to "37%", and centres the marker on the end of the fill. The int cast
     * truncates, so 0.999 shows "99%".
     */
    private void updateProgress(float progressvalue) {
        progressFill.setWidth(progressBg.getWidth() * progressvalue);
        progress.setPercent(((int) (progressvalue * 100)) + "%");
        progress.setX(progressBg.getX() + progressBg.getWidth() * progressvalue - progress.getWidth() / 2);
        // Bar geometry is updated even after disposal, but the status label is left alone once
        // font is null.
        if (font == null) {
            return;
        }
        statusLabel.setText(extracting ? "正在解压数据..." : "正在更新数据...");
    }

    /**
     * A marker image with the percentage label centred horizontally, 10 px below the marker's top
     * edge.
     */
    public static class ProgressWidget extends Group {
        NativeLabel label;

        public ProgressWidget(NativeLabel label) {
            this.label = label;
            TextureImage progressImage = new TextureImage("common/ic_progress.png");
            setSize(progressImage.getWidth(), progressImage.getHeight());
            label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            addActor(progressImage);
            addActor(label);
        }

        /**
         * The label is measured and centred again after each change, because its width changes
         * with the number of digits.
         */
        public void setPercent(String percent) {
            if (label != null) {
                label.setText(percent);
                label.resetWidthAndHeight();
                label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            }
        }
    }

    /**
     * The 1x1 overlay is stretched to the screen and fades from clear to 60% alpha. The dialog
     * starts transparent, 100 px above centre, and slides down while fading in over 0.5 s. The
     * overlay is added before the dialog so it sits behind it.
     */
    public void show() {
        overlay = new TextureImage(1, 1);
        overlay.setColor(Color.CLEAR);
        overlay.setSize(screen.getWidth(), screen.getHeight());
        overlay.addAction(Actions.alpha(0.6f, 0.5f));
        setColor(1, 1, 1, 0);
        setPosition(screen.getWidth() * 0.5f, screen.getHeight() * 0.5f + 100, Align.center);
        addAction(Actions.parallel(
                Actions.fadeIn(0.5f),
                Actions.moveBy(0, -100, 0.5f, Interpolation.circleOut)
        ));
        screen.addActors(overlay, this);

        startDownload();
    }

    /**
     * Cancels any current download, then plays the reverse animation. Removal and dispose() happen
     * only after the 0.5 s fade and slide have finished.
     */
    public void dismiss() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        overlay.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f),
                Actions.moveBy(0, 100, 0.5f, Interpolation.circleOut)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        dispose();
                    }
                })));
    }

    /**
     * The overlay is brought forward first so that the dialog still ends up above it.
     */
    @Override
    public void toFront() {
        if (overlay != null) {
            overlay.toFront();
        }
        super.toFront();
    }

    /**
     * Cancels any pending download and releases the two generated textures, the font and the
     * overlay. Setting font to null is what the posted runnables check to skip work after
     * disposal.
     */
    @Override
    public void dispose() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
        if (fillTexture != null) {
            fillTexture.dispose();
            fillTexture = null;
        }
        if (font != null) {
            font.dispose();
        }
        if (overlay != null) {
            overlay.dispose();
        }
        font = null;
        overlay = null;
        downloadCall = null;
    }
}
