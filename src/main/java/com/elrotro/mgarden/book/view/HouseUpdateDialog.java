/*
 * A modal scene2d dialog that downloads an update package for the "mypets" content and installs
 * it, with a progress bar, a percentage marker and a status line. The constructor builds the
 * widgets and calls show(), which adds a dim overlay and the dialog to the controller stage and
 * then starts the download. A finished download takes one of two routes. A .dex file is renamed
 * into classes/unity/mypets/mypets.dll, and a .zip is unzipped into that folder. Network and unzip
 * callbacks touch widgets only inside runnables passed to NetAction.postRunnable. The downloadCall
 * field marks the live request, installing blocks the back button, and a null font marks a
 * disposed dialog.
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
import com.badlogic.gdx.scenes.scene2d.Stage;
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

public class HouseUpdateDialog extends Group implements Disposable {

    /**
     * Computed once, when the dialog is built. Both the dll destination and the unzip target are
     * derived from it.
     */
    private final String classesPath = Platform.get().getAppManager().getAbsPath() + "classes/";

    private BaseStage controller;

    ClassResult.CommonInfo classInfo;

    private TextureImage overlay;
    private NativeFont font;

    private TextureImage background;
    private TextureImage progressTrack;
    private TextureImage progressFill;
    private NativeLabel messageLabel;
    private TintOnTouchImage backButton;
    private ProgressIndicator progressIndicator;
    /**
     * True from the start of unzipping until it completes or fails. While it is true the back
     * button does nothing and the status text shows the installing message.
     */
    private boolean installing;
    private Texture trackTexture;
    private Texture fillTexture;
    private boolean installed;

    /**
     * The request currently in flight. Every listener callback compares its call against this
     * field, so callbacks from a cancelled or replaced request are ignored. It is cleared on
     * success, failure, cancel, hide and dispose.
     */
    protected Call downloadCall;

    public HouseUpdateDialog(BaseStage controller, ClassResult.CommonInfo classInfo) {
        this.controller = controller;
        this.classInfo = classInfo;
        font = new NativeFont();
		font.setSize(40);
        font.setColor(Color.WHITE);

        background = new TextureImage("common/bg_tips_white.png");
        // The dialog takes the background texture's size, and every other widget is placed
        // relative to it.
        setSize(background.getWidth(), background.getHeight());
        TextureImage title = new TextureImage("common/bg_tips_green.png");

        // A 3x3 solid pixmap wrapped in a nine-patch with 1px borders lets the bar stretch to any
        // width. The pixmap is freed once uploaded, but the Texture is kept in a field so
        // dispose() can release it.
        Pixmap dot = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        dot.setColor(new Color(0xa0a0a0ff));
        dot.fill();
        trackTexture = new Texture(dot);
        progressTrack = new TextureImage(new NinePatchDrawable(new NinePatch(trackTexture, 1, 1, 1, 1)));
        progressTrack.setHeight(6);
        dot.dispose();

        dot = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        dot.setColor(new Color(0xf8b551ff));
        dot.fill();
        fillTexture = new Texture(dot);
        progressFill = new TextureImage(new NinePatchDrawable(new NinePatch(fillTexture, 1, 1, 1, 1)));
        progressFill.setHeight(6);
        dot.dispose();

        backButton = new TintOnTouchImage("common/ic_tips_back.png");

        background.setSize(getWidth(), getHeight());

        progressTrack.setWidth(getWidth() - 80);
        // The track is 80px narrower than the dialog and centred horizontally, 133px below the
        // top. For example, a dialog 600 wide gives a track 520 wide at x = 40.
        progressTrack.setPosition((getWidth() - progressTrack.getWidth()) / 2f, getHeight() - 133f);
        // The fill's left-middle point sits on the track's vertical centre, so its growing width
        // extends rightward along the track.
        progressFill.setPosition(progressTrack.getX(), progressTrack.getY(Align.center), Align.left);

        backButton.setPosition(getWidth() - backButton.getWidth(), getHeight() - backButton.getHeight() - 12f);

        messageLabel = new NativeLabel("正在更新成长屋...", font, Color.WHITE);
        messageLabel.resetWidthAndHeight();
        // The message is centred horizontally, and vertically within the height of the title
        // strip, which sits at the dialog's origin.
        messageLabel.setPosition((getWidth() - messageLabel.getWidth()) / 2f, (title.getHeight() - messageLabel.getHeight()) / 2f);

        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        NativeLabel progressLabel = new NativeLabel("0%", style);
        progressLabel.setFontScale(0.7f);
        progressLabel.setAlignment(Align.center);
        progressIndicator = new ProgressIndicator(progressLabel);
        // The indicator's horizontal middle sits on the track's left end, marking 0%.
        // updateProgress moves it from here.
        progressIndicator.setPosition(progressTrack.getX() - progressIndicator.getWidth() / 2, progressTrack.getY());
        updateProgress(0);
        UiUtils.addActorsToGroup(this, background, title, progressTrack, progressFill, messageLabel, backButton, progressIndicator);
        addBackListener();

        // Constructing the dialog is enough to display it and begin downloading.
        show();
    }

    private void addBackListener() {
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Extraction cannot be interrupted from the UI. In every other state hide() also
                // cancels any pending download.
                if (installing) {
                    return;
                }
                hide();
            }
        });
    }

    private void startDownload() {
        // With no class info, nothing is requested and the dialog stays at 0% until the user backs
        // out.
        if(classInfo == null){
            return;
        }
        // The request for storage permissions is made, but the code carries on straight to the
        // download without checking its result.
        Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File dllFile = new File(classesPath + "unity" + File.separator + "mypets" + File.separator + "mypets.dll");
        // The dex route is chosen only when zip_update is not 1 and dex_update is 1. For example,
        // zip 1 and dex 1 gives the zip, zip 0 and dex 1 gives the dex, and zip 0 and dex 0 falls
        // back to the zip.
        boolean isdex = classInfo.getZip_update() != 1 && classInfo.getDex_update() == 1;
        String url = isdex ? classInfo.getDex_url() : classInfo.getZip_url();
        // The cache file is named by the MD5 of the URL, so the same URL always maps to the same
        // path under the cache "mypets" folder.
        File targetFile = isdex ? new File(Platform.get().getAppManager().getCachePath() + "mypets" + File.separator + Md5Utils.md5Hex(url) + ".dex") : new File(Platform.get().getAppManager().getCachePath() + "mypets" + File.separator + Md5Utils.md5Hex(url) + ".zip");
        DownloadResult downloadResult = null;
        // A DownloadResult is built only on a ClassPage stage whose classType is set. In every
        // other case null is passed to downloadRange.
        if(getStage() != null && getStage() instanceof ClassPage){
            ClassCache.ClassType class_type = ((ClassPage) getStage()).classType;
            if(class_type != null){
                // Each listed class type maps to a fixed name. Any other type falls back to the
                // class id from classInfo.
                String className = class_type == ClassCache.ClassType.RZ ? "Chinese36" :
                    class_type == ClassCache.ClassType.LZ ? "Chinese" :
                    class_type == ClassCache.ClassType.PINYIN ? "Pinyin" :
                    class_type == ClassCache.ClassType.MA ? "Math" :
                    class_type == ClassCache.ClassType.LO ? "Logic" :
                    class_type == ClassCache.ClassType.EN ? "English36" :
                    class_type == ClassCache.ClassType.NE ? "English" :
                    class_type == ClassCache.ClassType.PH ? "Phonics" :
                    class_type == ClassCache.ClassType.EE ? "SpeakingEnglish" :
                    class_type == ClassCache.ClassType.HI ? "History" :
                    class_type == ClassCache.ClassType.SE ? "Science" :
                    class_type == ClassCache.ClassType.GE ? "Geography" :
                    class_type == ClassCache.ClassType.CH ? "Sinology" :
                    class_type == ClassCache.ClassType.LI ? "Habit" :
                    class_type == ClassCache.ClassType.XZ ? "DepictChinese" :
                    class_type == ClassCache.ClassType.HH ? "DepictPainting" :
                    class_type == ClassCache.ClassType.ZM ? "DepictLetter" :
                    class_type == ClassCache.ClassType.NM ? "DepictNum" :
                    class_type == ClassCache.ClassType.PZ ? "DepictPractice" :
                    class_type == ClassCache.ClassType.EA ? "ExperienceZone" :
                    class_type == ClassCache.ClassType.EGZH ? "SongChinese" :
                    class_type == ClassCache.ClassType.EGEN ? "SongEnglish" :
                    class_type == ClassCache.ClassType.ED ? "PicBookEnglish" :
                    class_type == ClassCache.ClassType.RD ? "PicBookChineseL1" :
                    class_type == ClassCache.ClassType.YB ? "PicBookChineseL2" :
                    class_type == ClassCache.ClassType.PM ? "SongPinyin" :
                    this.classInfo.getClazzId();
                // The engine type is compared case-insensitively against "U3D". Any other value,
                // including null, is sent as "LIB".
                downloadResult = new DownloadResult(className,
                        this.classInfo.getClassResType(),
                        "Lesson",
                        this.classInfo.getPkg_name(),
                        "U3D".equalsIgnoreCase(this.classInfo.getClassGameEngineType()) ? "U3D" : "LIB",
                        this.classInfo.getClazzId(),
                        this.classInfo.getZip_url()
                );
            }
            if (getStage() != null && getStage() instanceof HomeStage) {
                downloadResult.setBackwardPage("Home");
            }
        }
        // The choice is copied into a final local so the anonymous listener can capture it.
        boolean finalIsdex = isdex;
        downloadCall = NetAction.downloadRange(url, targetFile, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, File file) {
                // A callback for a request that is no longer downloadCall is dropped here.
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    if (finalIsdex) {
                        boolean moveDex = false;
                        // The parent directory is created when it is missing, and the rename is
                        // attempted only if the directory exists afterwards. If the rename fails,
                        // the dialog stays open with no message.
                        if (dllFile.getParentFile().exists() || dllFile.getParentFile().mkdirs()) {
                            moveDex = file.renameTo(dllFile);
                        }
                        if (moveDex) {
                            // The dex flag is cleared on the shared classInfo, and the cache entry
                            // is saved, before the UI work is posted.
                            HouseUpdateDialog.this.classInfo.setDex_update(0);
                            ClassCache.getInstance().saveClassInfo(ClassCache.ClassType.HG, "l00hg001", false);
                            installed = true;
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // The stage is read before hide(), so the guide button is
                                    // pressed on the stage the dialog was shown on.
                                    Stage stage = getStage();
                                    hide();
                                    if (stage != null && stage instanceof LevelScene) {
                                        ((LevelScene) stage).clickGuideButton();
                                    }
                                }
                            });
                        }
                    } else {
                        // This is set before unzipping so the back button is blocked for the whole
                        // extraction.
                        installing = true;
                        installArchive(file);
                    }
                }
            }

            @Override
            public void fail(Call call, String msg) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // A null font means dispose() has already run, so the widgets must not
                            // be touched.
                            if (font == null) return;
                            // A null or empty error message falls back to the default failure
                            // text.
                            final String message = msg != null && msg.length() != 0 ? msg : "下载失败";
                            Toast2.show(getStage(), message);
                            messageLabel.setText(String.format("%s,请重试！", message));
                            // Clicking the message retries. The listener removes itself first, so
                            // repeated failures do not stack listeners and each click starts one
                            // new request.
                            messageLabel.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    messageLabel.removeListener(this);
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
                            hide();
                        }
                    });
                }
            }

            @Override
            public void onDownloading(Call call, float progress) {
                // Progress updates leave downloadCall set, because the request is still running.
                if (call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(progress);
                        }
                    });
                }
            }
        }, downloadResult);
    }

    /**
     * The archive is extracted into the same mypets folder that holds the dll. Unzip progress
     * drives the same bar the download used.
     */
    private void installArchive(File file) {
        ZipUtils.unzip(file, new File(classesPath + "unity" + File.separator + "mypets" + File.separator), true, new ZipUtils.ProgressCallback() {
            @Override
            public void onComplete() {
                // The update flags are cleared directly in the callback, while all widget changes
                // are posted.
                classInfo.setZip_update(0);
                classInfo.setDex_update(0);
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (font == null) return;
                        messageLabel.setText("  成长屋安装成功");
                        installed = true;
                        installing = false;
                        Stage stage = getStage();
                        hide();
                        if (stage != null && stage instanceof LevelScene) {
                            ((LevelScene) stage).clickGuideButton();
                        }
                    }
                });
                // The cache entry is saved and the cache folder holding the archive is deleted
                // after the UI work is posted, not inside it.
                ClassCache.getInstance().saveClassInfo(ClassCache.ClassType.HG, "l00hg001", false);
                //删除缓存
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
            public void onError(String errorMsg) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // installing is cleared before the disposed check, so the back button
                        // works again after a failed extraction.
                        installing = false;
                        if (font == null) return;
                        messageLabel.setText("  成长屋安装失败");
                    }
                });
                //删除缓存
                ZipUtils.deleteTarget(file.getParentFile());
            }
        });
    }

    /**
     * Progress is a fraction from 0 to 1. For example, with a 520px track at x = 40 and progress
     * 0.25, the fill becomes 130 wide, the label reads "25%" and the indicator's centre sits at x
     * = 170. The int cast truncates, so 0.999 shows "99%".
     */
    private void updateProgress(float pregress) {
        progressFill.setWidth(progressTrack.getWidth() * pregress);
        progressIndicator.setLabelText((int) (pregress * 100) + "%");
        progressIndicator.setX(progressTrack.getX() + progressTrack.getWidth() * pregress - progressIndicator.getWidth() / 2);
        // The bar is still updated after dispose, but the message label is not.
        if (font == null) return;
        messageLabel.setText(installing ? "正在安装成长屋..." : "正在更新成长屋...");
    }


    /**
     * The overlay is a 1x1 image stretched over the whole controller. It starts clear and fades to
     * 0.6 alpha in 0.5s. The dialog starts transparent, 100px above centre, and slides down with
     * circleOut while fading in.
     */
    public void show() {
        overlay = new TextureImage(1, 1);
        overlay.setColor(Color.CLEAR);
        overlay.setSize(controller.getWidth(), controller.getHeight());
        overlay.addAction(Actions.alpha(0.6f, 0.5f));

        setColor(1, 1, 1, 0);
        setPosition(controller.getWidth() * 0.5f, controller.getHeight() * 0.5f + 100f, Align.center);
        addAction(Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -100f, 0.5f, Interpolation.circleOut)));

        // The overlay is added before the dialog so the dialog draws above it.
        controller.addActors(overlay, this);

        startDownload();
    }


    /**
     * The pending request is cancelled first. Then the overlay fades and removes itself, while the
     * dialog fades out rising 100px and then removes and disposes itself. Disposal therefore
     * happens only after the 0.5s animation.
     */
    public void hide() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        overlay.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        addAction(
                Actions.sequence(
                        Actions.parallel(Actions.fadeOut(0.5f), Actions.moveBy(0, 100f, 0.5f, Interpolation.circleOut)),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                remove();
                                dispose();
                            }
                        })
                )
        );
    }

    /**
     * Bringing the overlay forward first keeps it directly beneath the dialog, so the dialog stays
     * above its own dim layer.
     */
    @Override
    public void toFront() {
        if (overlay != null) {
            overlay.toFront();
        }
        super.toFront();
    }

    /**
     * Each step checks for null before acting, so dispose can run more than once. Setting font to
     * null also signals posted runnables that the dialog is gone.
     */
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
        if(font != null){
        	font.dispose();
        }
        if(overlay != null) {
        	overlay.dispose();
        }
        font = null;
        overlay = null;
        downloadCall = null;
    }

    /**
     * An icon with a percentage label centred horizontally, 10px below its top edge. The dialog
     * slides it along the track.
     */
    public static class ProgressIndicator extends Group {
        NativeLabel label;

        public ProgressIndicator(final NativeLabel label) {
            this.label = label;
            final TextureImage icon = new TextureImage("common/ic_progress.png");
            setSize(icon.getWidth(), icon.getHeight());
            label.setPosition((getWidth() - label.getWidth()) / 2f, getHeight() - label.getHeight() - 10f);
            addActor(icon);
            addActor(label);
        }

        /**
         * The label is re-measured and re-centred after each change, because its width varies with
         * the text, for example from "5%" to "100%".
         */
        public void setLabelText(String text) {
            if (label != null) {
                label.setText(text);
                label.resetWidthAndHeight();
                label.setPosition((getWidth() - label.getWidth()) / 2f, getHeight() - label.getHeight() - 10f);
            }
        }
    }
}
