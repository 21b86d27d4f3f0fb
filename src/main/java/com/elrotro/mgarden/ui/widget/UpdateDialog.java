/*
 * A modal scene2d dialog that asks the server for the latest app version and offers to download
 * and install it. checkUpdate runs the version request; a successful reply is stored as JSON under
 * the "version" preference and handed to showUpdate, and errors, failures and cancellations replay
 * the stored reply instead. showUpdate compares version codes and builds a dialog only when there
 * is something to show. show slides the dialog in over a dimming mask, and dismiss slides it out
 * and disposes it. The confirm listener starts a download whose callbacks post UI changes to the
 * render thread, and the fields set by showUpdate steer both listeners.
 */
package com.elrotro.mgarden.ui.widget;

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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.ui.dialog.TipDialog;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.platform.PlatformHelper;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.NativeTextArea;
import com.elrotro.mgarden.utils.anim.TintButton;
import com.elrotro.mgarden.utils.anim.Toast2;
import com.elrotro.mgarden.utils.anim.WidgetUtils;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class UpdateDialog extends Group implements Disposable {
    /**
     * Full-stage dimming actor, created lazily by show and nulled by dispose; dismiss relies on
     * show having run first.
     */
    private ImageActor mask;
    private BaseStage parent;
    private TextureAtlas atlas;
    private ImageActor background;
    private TintButton confirmButton;
    private ImageActor closeButton;
    private NativeFont titleFont;
    private NativeFont bodyFont;
    private NativeLabel titleLabel;
    private NativeLabel messageLabel;
    private NativeLabel progressLabel;
    private NativeTextArea contentField;
    /**
     * Set only by showUpdate when a newer version exists, so it is null for every other dialog.
     */
    private String downloadUrl;
    /**
     * Both default to false, so a dialog built for a failure or an up-to-date message closes on
     * confirm instead of downloading.
     */
    private boolean hasUpdate, forceUpdate;

    /**
     * Private; instances come only from checkUpdate or showUpdate. Children are positioned here
     * but added in show, and progressLabel is added only once a download starts.
     */
    private UpdateDialog(BaseStage stage) {
        parent = stage;
        atlas = (TextureAtlas) AssetLoader.getManager().get("main/imgs/update.atlas");

        // Nine-patch with 50 px fixed borders on all sides; the group takes the background's size,
        // so every later position is relative to it.
        background = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_popup"), 50, 50, 50, 50)));
        setSize(background.getWidth(), background.getHeight());

        confirmButton = new TintButton(atlas.findRegion("ic_determine"));
        closeButton = new ImageActor(atlas, "ic_remove");

        // Bottom of the confirm button sits 57 px above the dialog's bottom edge, centred
        // horizontally.
        confirmButton.setPosition(getWidth() * 0.5f, 57, Align.bottom);
        // Centred 15 px in from the top-right corner, so the close icon overlaps the corner.
        closeButton.setPosition(getWidth() - 15, getHeight() - 15, Align.center);

        titleFont = new NativeFont();
        titleFont.setSize(30);
        bodyFont = new NativeFont();
        bodyFont.setSize(18);

        titleLabel = new NativeLabel("新版本更新", titleFont, Color.BROWN);
        messageLabel = new NativeLabel("您有新版本可以更新,快去更新吧!", titleFont, Color.BROWN);
        progressLabel = new NativeLabel("", titleFont, Color.FIREBRICK);
        messageLabel.setFontScale(0.8f);
        // Resizing after the 0.8 scale makes the label's bounds match its scaled text, which
        // Align.top positioning below depends on.
        messageLabel.setSize(messageLabel.getPrefWidth(), messageLabel.getPrefHeight());

        TextField.TextFieldStyle style1 = new TextField.TextFieldStyle(bodyFont, Color.BROWN, null, null, null);
        contentField = new NativeTextArea("", style1);
        // Disabled so the area only displays the release notes and cannot be edited.
        contentField.setDisabled(true);
        // Leaves 53 px of margin on each side (106 / 2) and 110 px less height than the
        // background.
        contentField.setSize(getWidth() - 106, getHeight() - 110);

        titleLabel.setPosition(getWidth() * 0.5f, getHeight() - 44, Align.top);
        // Each of these positions is taken from the Y of the label above it, so they must run in
        // this order.
        messageLabel.setPosition(getWidth() * 0.5f, titleLabel.getY() - 24, Align.top);

        // The progress text is placed 10 px above the top of the confirm button.
        progressLabel.setPosition(confirmButton.getX(Align.center), confirmButton.getY(Align.top) + 10, Align.bottom);
        contentField.setPosition(getWidth() * 0.5f, messageLabel.getY() - 30, Align.top);

        addListeners();
    }

    /**
     * Queries the server with a loading indicator built from toast. When force is true, the user
     * still gets a dialog even if no update or no reply is available.
     */
    public static void checkUpdate(final BaseStage parent, final boolean force, Actor toast) {
        AppAction.checkVersion(new NetAction.Callback(WidgetUtils.createLoading(toast)) {
            @Override
            public void success(NetResult netResult) {
                handleResult((AppAction.AppResult) netResult);
            }

            @Override
            public void fail(NetResult netResult) {
                // The failed result is serialized under the same "version" key that the fallback
                // paths below read back.
                try {
                    Preferences preferences = PreferenceStore.getPreferences();
                    preferences.putString("version", JSONObject.toJSONString(netResult));
                    preferences.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Gdx.app.log("version check", netResult.getDescription());

                // Only on a forced check is the server's description shown with the installed
                // version name; hasUpdate stays false, so confirm just closes it.
                if (force) {
                    UpdateDialog dialog = new UpdateDialog(parent);
                    dialog.messageLabel.setText(netResult.getDescription());
                    dialog.contentField.setText("最新版本:" + PlatformHelper.getInstance().getPlatform().getVersionName());
                    dialog.show();
                }
            }

            public void handleResult(AppAction.AppResult netResult) {

                try {
                    Preferences preferences = PreferenceStore.getPreferences();
                    preferences.putString("version", JSONObject.toJSONString(netResult));
                    preferences.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UpdateDialog.showUpdate(netResult, force, parent);
            }

            // With no usable reply, the cached result is replayed so a prompt can still appear
            // offline. If nothing was ever cached, nothing is shown, and parse errors are printed
            // and swallowed.
            @Override
            public void error(NetResult res) {
                super.error(res);
                try {
                    String oldVersion = PreferenceStore.getPreferences().getString("version", null);
                    if (oldVersion != null) {
                        UpdateDialog.showUpdate(JSONObject.parseObject(oldVersion, AppAction.AppResult.class), force, parent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Throwable t) {

                try {
                    String oldVersion = PreferenceStore.getPreferences().getString("version", null);
                    if (oldVersion != null) {
                        UpdateDialog.showUpdate(JSONObject.parseObject(oldVersion, AppAction.AppResult.class), force, parent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancelled() {
                super.cancelled();
                try {
                    String oldVersion = PreferenceStore.getPreferences().getString("version", null);
                    if (oldVersion != null) {
                        UpdateDialog.showUpdate(JSONObject.parseObject(oldVersion, AppAction.AppResult.class), force, parent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Example: server code 12 against installed 11 is newer. A forceUpdate value of 1 makes it
     * mandatory, 0 makes it optional, and -1 shows nothing unless force is set. With server code
     * 11 or lower, a dialog appears only when force is set, saying the app is current.
     */
    public static void showUpdate(AppAction.AppResult appResult, boolean force, BaseStage parent) {
        if (appResult.getInfo().getAppVersion() > PlatformHelper.getInstance().getPlatform().getVersionCode()) { //当前版本
            if (force || -1 != appResult.getInfo().getForceUpdate()) {
                UpdateDialog dialog = new UpdateDialog(parent);
                dialog.hasUpdate = true;
                dialog.forceUpdate = appResult.getInfo().getForceUpdate() == 1;
                dialog.messageLabel.setText(dialog.forceUpdate ? "必须更新才能继续玩哦" : "您有新版本可以更新,快去更新吧!");
                dialog.contentField.setText(appResult.getInfo().getContent());
                dialog.downloadUrl = appResult.getInfo().getFullUrl();

                // On a mandatory update the close icon is hidden, so the only ways out are
                // downloading or exitOrDismiss quitting the app.
                dialog.closeButton.setVisible(!dialog.forceUpdate);
                dialog.show();
            }
        } else if (force) {
            UpdateDialog dialog = new UpdateDialog(parent);
            dialog.messageLabel.setText("当前版本已是最新版");
            dialog.contentField.setText(appResult.getInfo().getContent());
            dialog.show();
        }
    }

    private void addListeners() {
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Dialogs built without an update only close on confirm.
                if (!hasUpdate) { //没有更新内容
                    dismiss();
                } else {
                    // Android and desktop download the package themselves; iOS hands off to the
                    // platform's installApk with no file; any other platform just closes.
                    if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.Desktop) {

                        // Off Wi-Fi the user is warned about mobile data first. Accepting
                        // downloads anyway, and declining quits the app when the update is
                        // mandatory, otherwise it closes the dialog.
                        if (PlatformHelper.getInstance().getPlatform().isWifiConnected()) {
                            startDownload();
                        } else {
                            new TipDialog().setMessage("当前Wifi不可用,继续下载将消耗流量").build().show((BaseStage) getStage(), new Runnable() {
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
                                        dismiss();
                                    }
                                }
                            });
                        }
                    } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        PlatformHelper.getInstance().getPlatform().installApk((File) null);
                    } else {
                        dismiss();
                    }
                }
            }
        });
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                exitOrDismiss();
            }
        });
    }

    private void startDownload() {
        // Swaps the UI into a busy state: a loading indicator over the confirm button, the
        // progress label shown, and the close icon removed so the dialog cannot be dismissed
        // mid-download.
        final Actor loading = WidgetUtils.createLoading(confirmButton);
        addActor(loading);
        addActor(progressLabel);
        closeButton.remove();

        // The package always goes to the same file name in the platform's download directory.
        String path = PlatformHelper.getInstance().getPlatform().getDownloadPath() + "ElrotroGarden.apk";
        NetHelper.downloadFile(downloadUrl, new File(path), new NetHelper.DownloadCallback() {
            @Override
            public void onCancelled() {
                super.onCancelled();
                // Download callbacks may arrive off the render thread, so every scene2d change is
                // posted back with postRunnable.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loading.remove();
                        Toast2.showMessage(getStage(), "取消更新");
                        // The close icon comes back only for optional updates.
                        if (!forceUpdate) addActor(closeButton);
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Below 1% a generic message shows; otherwise the percentage is truncated,
                        // so 0.437 reads 43 %. The label is re-centred on the button each time
                        // because its width changes with the text.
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

            @Override
            public void onDownloaded(final File file) {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The install prompt starts at once, while the loading indicator lingers
                        // 0.3 s before it is removed.
                        if (!forceUpdate) addActor(closeButton);
                        Toast2.showMessage(getStage(), "安装中...");
                        PlatformHelper.getInstance().getPlatform().installApk(file);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                loading.remove();
                            }
                        }, 0.3f);

                        progressLabel.setVisible(false);

                        // The download handler is replaced, so pressing confirm again reopens the
                        // installer for the same file instead of downloading again.
                        confirmButton.clearListeners();
                        confirmButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                Toast2.showMessage(getStage(), "安装中...");
                                PlatformHelper.getInstance().getPlatform().installApk(file);
                            }
                        });
                    }
                });

            }

            @Override
            public void onFailed(String message) {
                // The original confirm listener is still attached, so pressing confirm after a
                // failure starts a fresh download.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loading.remove();
                        Toast2.showMessage(getStage(), "下载失败，请重试");
                        if (!forceUpdate) addActor(closeButton);
                    }
                });
            }
        });
    }


    /**
     * Fades the mask out over 0.5 s and slides the dialog up until its bottom sits at the stage's
     * top edge. Only then does it dispose and detach itself, so fonts stay alive during the
     * animation.
     */
    private void dismiss() {
        mask.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.removeActor()));
        addAction(Actions.sequence(Actions.moveToAligned(parent.getWidth() * 0.5f, parent.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                UpdateDialog.this.dispose();
                UpdateDialog.this.remove();
            }
        })));
    }

    /**
     * Public entry point for closing, for example from a back action. A mandatory update quits the
     * app instead of closing.
     */
    public void exitOrDismiss() {
        if (forceUpdate) {
            Gdx.app.exit();
        } else {
            dismiss();
        }
    }

    public void show() {
        // Children are added on each call, in drawing order: background first, confirm button on
        // top.
        WidgetUtils.addActors(this, background, titleLabel, messageLabel, contentField, closeButton, confirmButton);

        // The mask is a 1x1 image stretched over the parent and starting fully transparent, so the
        // alpha action below fades it in.
        if (mask == null) {
            mask = new ImageActor(1, 1);
            mask.setColor(Color.CLEAR);
            mask.setSize(parent.getWidth(), parent.getHeight());
        }

        // The dialog starts just above the top edge and eases to the centre in 0.5 s while the
        // mask reaches 0.65 alpha; the mask is added first so it sits beneath the dialog.
        setPosition(parent.getWidth() * 0.5f, parent.getHeight(), Align.bottom);
        mask.addAction(Actions.alpha(0.65f, 0.5f));
        addAction(Actions.sequence(Actions.moveToAligned(parent.getWidth() * 0.5f, parent.getHeight() * 0.5f, Align.center, 0.5f, Interpolation.circleOut)));
        parent.addActors(mask, this);
    }

    @Override
    public void dispose() {
        // Removes all children, then disposes the mask and both fonts. Font disposal errors are
        // ignored, and nulling the fields makes a repeated call skip them.
        clear();
        if (mask != null) mask.dispose();
        try {
            if (titleFont != null) titleFont.dispose();
        } catch (Exception e) {
        }
        try {
            if (bodyFont != null) bodyFont.dispose();
        } catch (Exception e) {
        }
        mask = null;
        titleFont = null;
        bodyFont = null;
    }
}
