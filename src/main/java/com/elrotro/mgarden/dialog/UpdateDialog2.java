/*
 * Shows a popup that offers, forces or declines an app update, and runs the download and install
 * that follow. checkVersion asks the server for version info and stores each reply as JSON in
 * preferences. When the request fails, is cancelled or errors, it replays the stored reply through
 * applyVersionResult. applyVersionResult compares the remote version code with the installed one
 * and decides whether to build the dialog and in which mode. The confirm button then starts a
 * download or calls the platform installer, and removing the dialog from its stage disposes it.
 */
package com.elrotro.mgarden.dialog;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.NativeTextArea;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * Scene2d group holding the popup's actors; instances are created only by the static entry points,
 * which set the mode fields before calling show.
 */
public class UpdateDialog2 extends Group implements Disposable {
    /**
     * Set only when a newer version exists; it is both the download source and, hashed, the name
     * of the local file.
     */
    private String downloadUrl;
    /**
     * When false, the confirm button only hides the dialog, so informational popups never start a
     * download.
     */
    private boolean updateAvailable;
    /**
     * A forced update hides the close button, and closing or declining exits the app instead of
     * hiding the dialog.
     */
    private boolean forceUpdate;
    /**
     * Full-stage backdrop drawn under the dialog; it is created lazily by show and released in
     * dispose.
     */
    private TextureImage overlay;
    /**
     * Handle of the current download; each download callback compares its call with this field and
     * ignores calls that are no longer current.
     */
    private Call downloadCall;
    private BaseStage gameStage;

    private TextureAtlas atlas;
    private TextureImage background;
    private TintOnTouchImage confirmButton;
    private TextureImage closeButton;
    private NativeFont titleFont, smallFont;
    private NativeLabel titleLabel, messageLabel, progressLabel;
    private NativeTextArea changelogField;

    /**
     * The layout is derived from the background's size, so the background must be built before
     * setSize and before anything is positioned against getWidth or getHeight.
     */
    private UpdateDialog2(BaseStage gameStage) {
        this.gameStage = gameStage;
        atlas = (TextureAtlas) AssetLoader.getInstance().load("main/imgs/update.atlas");
        // The nine-patch keeps a 10 px border on each side unscaled when the region is stretched.
        background = new TextureImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_popup"), 10, 10, 10, 10)));
        setSize(background.getWidth(), background.getHeight());
        confirmButton = new TintOnTouchImage("parents/setting/ps_button_sure.png");
        closeButton = new TextureImage("parents/setting/ps_button_close.png");
        confirmButton.setPosition(getWidth() * 0.5f, 57, Align.bottom);
        // Centres the close button 45 px in from the top-right corner of the background.
        closeButton.setPosition(getWidth() - 45, getHeight() - 45, Align.center);

        titleFont = new NativeFont();
        titleFont.setSize(30);
        smallFont = new NativeFont();
        smallFont.setSize(18);

        titleLabel = new NativeLabel("新版本更新", titleFont, Color.BROWN);
        messageLabel = new NativeLabel("您有新版本可以更新,快去更新吧!", titleFont, Color.BROWN);
        progressLabel = new NativeLabel("", titleFont, Color.FIREBRICK);
        messageLabel.setFontScale(0.8f);
        // Resizing to the preferred size after scaling lets the Align.top placement below use the
        // scaled text size.
        messageLabel.setSize(messageLabel.getPrefWidth(), messageLabel.getPrefHeight());

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle(smallFont, Color.BROWN, null, null, null);
        changelogField = new NativeTextArea("", textFieldStyle);
        // Disabled so the changelog can be displayed but not edited.
        changelogField.setDisabled(true);

        // The changelog fills the background minus 106 px of width and 110 px of height, which
        // leaves room for the title and message above it.
        changelogField.setSize(getWidth() - 106, getHeight() - 110);
        titleLabel.setPosition(getWidth() * 0.5f, getHeight() - 44, Align.top);
        messageLabel.setPosition(getWidth() * 0.5f, titleLabel.getY() - 24, Align.top);
        // The progress label sits 10 px above the confirm button; show does not add it, and it
        // becomes visible only once startDownload adds it.
        progressLabel.setPosition(confirmButton.getX(Align.center), confirmButton.getY(Align.top) + 10, Align.bottom);
        changelogField.setPosition(getWidth() * 0.5f, messageLabel.getY() - 30, Align.top);

        bindListeners();
    }

    /**
     * Entry point for a version check; loadingTarget is the actor the loading overlay is built for
     * while the request runs, and showIfLatest makes the dialog appear even when no update is
     * needed.
     */
    public static void checkVersion(final BaseStage stage, final boolean showIfLatest, Actor loadingTarget) {
        AppAction.checkVersion(new NetAction.Callback(UiUtils.createLoadingOverlay(loadingTarget)) {
            @Override
            public void success(NetResult result) {
                AppAction.AppResult appResult = (AppAction.AppResult) result;
                onVersionResult(appResult);
            }

            // Caches the reply before applying it, so a later check that cannot reach the server
            // can still act on the last known version.
            public void onVersionResult(AppAction.AppResult result) {
                try {
                    Preferences prefs = PreferenceStore.getLatestVersionPreferences();
                    prefs.putString("version", JSONObject.toJSONString(result));
                    prefs.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                applyVersionResult(result, showIfLatest, stage);
            }

            // With no cached reply nothing is shown; a parse failure is printed and otherwise
            // ignored.
            @Override
            public void failed(Throwable t) {
                try {
                    Preferences prefs = PreferenceStore.getLatestVersionPreferences();
                    String version = prefs.getString("version", null);
                    if (version != null) {
                        AppAction.AppResult result = JSONObject.parseObject(version, AppAction.AppResult.class);
                        applyVersionResult(result, showIfLatest, stage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancelled() {
                // Same replay of the cached reply as failed, after the base class handles the
                // cancellation.
                super.cancelled();
                try {
                    Preferences prefs = PreferenceStore.getLatestVersionPreferences();
                    String version = prefs.getString("version", null);
                    if (version != null) {
                        AppAction.AppResult result = JSONObject.parseObject(version, AppAction.AppResult.class);
                        applyVersionResult(result, showIfLatest, stage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(NetResult result) {
                // Same cache replay again, run after the base class's error handling.
                super.error(result);
                try {
                    Preferences prefs = PreferenceStore.getLatestVersionPreferences();
                    String version = prefs.getString("version", null);
                    if (version != null) {
                        AppAction.AppResult cachedResult = JSONObject.parseObject(version, AppAction.AppResult.class);
                        applyVersionResult(cachedResult, showIfLatest, stage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Writes this reply under the same "version" key that success uses, then shows a popup
            // only when showIfLatest is set. That popup keeps updateAvailable false, so its
            // confirm button simply hides it.
            @Override
            public void fail(NetResult result) {
                try {
                    Preferences prefs = PreferenceStore.getLatestVersionPreferences();
                    prefs.putString("version", JSONObject.toJSONString(result));
                    prefs.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetAction.log("version check", result.getDescription());
                if (showIfLatest) {
                    UpdateDialog2 dialog = new UpdateDialog2(stage);
                    dialog.messageLabel.setText(result.getDescription());
                    // Shows the installed version name, taken from the platform app manager, in
                    // the changelog area.
                    dialog.changelogField.setText("最新版本:" + Platform.get().getAppManager().versionName());
                    dialog.show();
                }
            }
        });
    }

    /**
     * Decision by version code: for example, a remote 12 against an installed 11 counts as newer,
     * while 11 against 11 falls to the "latest" branches.
     */
    public static void applyVersionResult(AppAction.AppResult result, boolean showIfLatest, BaseStage stage) {
        if (result.getInfo().getAppVersion() > Platform.get().getAppManager().versionCode()) {
            // Without showIfLatest, a newer version whose forceUpdate is -1 is skipped silently; a
            // value of 1 gives a forced dialog, and any other value gives an optional one.
            if (!showIfLatest && -1 == result.getInfo().getForceUpdate()) {
                return;
            }
            UpdateDialog2 dialog = new UpdateDialog2(stage);
            dialog.updateAvailable = true;
            dialog.forceUpdate = result.getInfo().getForceUpdate() == 1;
            dialog.messageLabel.setText(dialog.forceUpdate ? "必须更新才能继续玩哦" : "您有新版本可以更新,快去更新吧!");
            dialog.changelogField.setText(result.getInfo().getContent());
            dialog.downloadUrl = result.getInfo().getFullUrl();
            // Hiding the close button leaves the confirm button as the only way forward in forced
            // mode.
            dialog.closeButton.setVisible(!dialog.forceUpdate);
            dialog.show();
        } else if (showIfLatest) {
            UpdateDialog2 dialog = new UpdateDialog2(stage);
            dialog.messageLabel.setText("当前版本已是最新版");
            dialog.changelogField.setText(result.getInfo().getContent());
            dialog.show();
            // On Android, a leftover MGarden.apk in the cache is deleted once no newer version is
            // found, whether or not a dialog is shown.
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                File file = new File(Platform.get().getAppManager().getCachePath() + "MGarden.apk");
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                File file = new File(Platform.get().getAppManager().getCachePath() + "MGarden.apk");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Wires the two buttons; the confirm listener is replaced later, after a successful download.
     */
    private void bindListeners() {
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!updateAvailable) {
                    hide();
                    return;
                }
                // Android and desktop download a file; iOS hands off to installApp with no file;
                // other platforms just close the popup.
                if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    // Off Wi-Fi, and with the reminder setting on, the user must confirm data
                    // usage first. Declining exits in forced mode or hides the dialog otherwise.
                    if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
                        new TipsPopup().setMessage("当前Wifi不可用,继续下载将消耗流量")
                                .disposeAfterHide().show((BaseStage) getStage(), new Runnable() {
                            @Override
                            public void run() {
                                startDownload();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                if (forceUpdate) {
                                    Gdx.app.exit();
                                } else {
                                    hide();
                                }
                            }
                        });
                    } else {
                        startDownload();
                    }
                } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Platform.get().getAppManager().installApp(null);
                } else {
                    hide();
                }
            }
        });
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    /**
     * Shared close path: a forced update offers no way back into the app, so closing quits.
     */
    public void close() {
        if (forceUpdate) {
            Gdx.app.exit();
        } else {
            hide();
        }
    }

    /**
     * Cancelling and clearing any earlier call first means only one download is current; late
     * callbacks from the old call fail the identity checks below.
     */
    private void startDownload() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }

        // The loading overlay is built for the confirm button, and the close button is removed so
        // the dialog cannot be dismissed mid-download. The success, cancel and failure paths add
        // the close button back unless the update is forced.
        final Actor loadingOverlay = UiUtils.createLoadingOverlay(confirmButton);
        addActor(loadingOverlay);
        addActor(progressLabel);
        closeButton.remove();
        // The file name depends only on the URL: cache path, an "Apk" folder, the MD5 hex of
        // downloadUrl, and ".apk". Repeated attempts for the same URL therefore write to the same
        // file.
        final String filePathName = Platform.get().getAppManager().getCachePath() + "Apk" + File.separator + Md5Utils.md5Hex(downloadUrl) + ".apk";
        downloadCall = NetAction.downloadRange(downloadUrl, new File(filePathName), new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, File file) {
                // Clearing downloadCall first stops dispose or a later startDownload from
                // cancelling a download that has already finished.
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    final File targetFile = new File(Platform.get().getAppManager().getCachePath() + "MGarden.apk");
                    // If the cache directory cannot be created, the method returns before the
                    // rename.
                    if (!targetFile.getParentFile().exists()) {
                        if (!targetFile.getParentFile().mkdirs()) {
                            return;
                        }
                    }
                    // Any old MGarden.apk is deleted first, because File.renameTo is not
                    // guaranteed to replace an existing file.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    if (file.renameTo(targetFile)) {
                        // All UI changes from download callbacks go through NetAction.postRunnable
                        // rather than being made directly inside the callback.
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (!forceUpdate) {
                                    addActor(closeButton);
                                }
                                Toast2.show(getStage(), "安装中...");
                                // The installer is launched after a 0.3 s delay, and the loading
                                // overlay is removed at the same moment.
                                addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingOverlay.remove();
                                        Platform.get().getAppManager().installApp(targetFile);
                                    }
                                })));
                                progressLabel.setVisible(false);
                                // Swapping the confirm listener makes later taps reopen the
                                // installer on the same file instead of starting a new download.
                                confirmButton.clearListeners();
                                confirmButton.addListener(new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        Toast2.show(getStage(), "安装中...");
                                        Platform.get().getAppManager().installApp(targetFile);
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onDownloading(Call call, final float progress) {
                if (call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (progress >= 0.01) {
                                progressLabel.setText("正在下载 " + ((int) (progress * 100)) + " %");
                                progressLabel.setX(confirmButton.getX() + confirmButton.getWidth() / 2 - progressLabel.getWidth() / 2);
                            } else {
                                progressLabel.setText("正在下载...");
                                progressLabel.setX(confirmButton.getX() + confirmButton.getWidth() / 2 - progressLabel.getWidth() / 2);
                            }
                        }
                    });
                }
            }

            @Override
            public void cancelled(Call call) {
                if (call.equals(downloadCall)) {
                    super.cancelled(call);
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            loadingOverlay.remove();
                            Toast2.show(getStage(), "取消下载！");
                            if (!forceUpdate) {
                                addActor(closeButton);
                            }
                        }
                    });
                }
            }

            // downloadCall is cleared so the next tap can start a new download. An empty or null
            // reason falls back to the generic failure text.
            @Override
            public void fail(Call call, final String reason) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            loadingOverlay.remove();
                            Toast2.show(getStage(), reason == null || reason.length() == 0 ? "下载失败" : reason);
                            if (!forceUpdate) {
                                addActor(closeButton);
                            }
                        }
                    });
                }
            }
        }, null);
    }

    /**
     * Adds the dialog's children on each call and creates the overlay only once. The dialog starts
     * with its bottom at the top edge of the stage and slides to the centre over 0.5 s. At the
     * same time the overlay, a clear 1×1 texture stretched to the stage, fades to alpha 0.65.
     */
    public void show() {
        UiUtils.addActorsToGroup(this, background, titleLabel, messageLabel, changelogField, closeButton, confirmButton);
        if (overlay == null) {
            overlay = new TextureImage(1, 1);
            overlay.setColor(Color.CLEAR);
            overlay.setSize(gameStage.getWidth(), gameStage.getHeight());
        }
        setPosition(gameStage.getWidth() * 0.5f, gameStage.getHeight(), Align.bottom);
        overlay.addAction(Actions.alpha(0.65f, 0.5f));
        addAction(Actions.sequence(Actions.moveToAligned(gameStage.getWidth() * 0.5f, gameStage.getHeight() * 0.5f, Align.center, 0.5f, Interpolation.circleOut)));
        // The overlay is added before the dialog so it is drawn underneath and covers the rest of
        // the stage.
        gameStage.addActors(overlay, this);
    }

    /**
     * Reverses show: the overlay fades out over 0.5 s and removes itself, while the dialog slides
     * back above the stage and then removes itself. That removal triggers setStage(null) and thus
     * dispose, so a hidden dialog cannot be shown again.
     */
    private void hide() {
        overlay.addAction(Actions.sequence(Actions.alpha(0.0f, 0.5f), Actions.removeActor()));
        addAction(Actions.sequence(Actions.moveToAligned(gameStage.getWidth() * 0.5f, gameStage.getHeight(),
                Align.bottom, 0.5f, Interpolation.circleIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            dispose();
        }
    }

    /**
     * Clears the children and cancels any running download, so no callback for the old call still
     * counts as current. It then releases the overlay and fonts. Each font is disposed in its own
     * try so a failure on one still lets the other be released. Nulling the fields makes a second
     * dispose skip them.
     */
    @Override
    public void dispose() {
        clear();
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        if (overlay != null) {
            overlay.dispose();
        }
        try {
            if (titleFont != null) {
                titleFont.dispose();
            }
        } catch (Exception e) {

        }
        try {
            if (smallFont != null) {
                smallFont.dispose();
            }
        } catch (Exception e) {

        }
        overlay = null;
        titleFont = smallFont = null;
    }
}
