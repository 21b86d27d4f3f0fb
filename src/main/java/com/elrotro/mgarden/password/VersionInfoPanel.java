package com.elrotro.mgarden.password;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.Calendar;
import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class VersionInfoPanel extends Group {
    /**
     * Screen position that the section title is placed relative to, supplied by the caller.
     */
    private Vector2 anchorPosition;
    private TextureImage backgroundPanel;
    private NativeFont footerFont;
    private NativeFont versionFont;
    private NativeFont labelFont;
    private NativeFont buttonFont;
    /**
     * Package names for which the footer shows the first of its two studio names; any other
     * package gets the second.
     */
    public static final HashSet<String> specialPackages = new HashSet<>();

    static {
        specialPackages.add("com.elrotro.children.en");
        specialPackages.add("com.tiantian.appstore.ma");
        specialPackages.add("com.tiantian.appstore.lo");
        specialPackages.add("com.elrotro.appstore.rz01");
        specialPackages.add("com.elrotro.pinyin01");
    }

    public VersionInfoPanel(NativeFont footerFont, NativeFont versionFont, NativeFont labelFont, NativeFont buttonFont,
                            Vector2 versionPosition) {
        this.footerFont = footerFont;
        this.versionFont = versionFont;
        this.labelFont = labelFont;
        this.buttonFont = buttonFont;
        anchorPosition = versionPosition;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 single-colour pixmap wrapped as a nine-patch with 1-pixel borders, stretched
            // to fill the panel.
            Pixmap pixmap = new Pixmap(3, 3, Format.RGB565);
            pixmap.setColor(new Color(0xf0f0f0ff));
            pixmap.fill();
            Texture panelTexture = new Texture(pixmap);
            backgroundPanel = new TextureImage(new NinePatchDrawable(
                    new NinePatch(panelTexture, 1, 1, 1, 1)));
            pixmap.dispose();
            backgroundPanel.setSize(getWidth(), getHeight());
            addActor(backgroundPanel);
            TextureAtlas settingsAtlas = (TextureAtlas) AssetLoader.getInstance().load("parents2/imgs/settings.atlas");
            Group infoCard = new Group();
            infoCard.setSize(1000, 380);
            // 40-pixel nine-patch borders keep the rounded corners of the region at their native
            // size while the card stretches to 1000x380.
            TextureImage cardBackground = new TextureImage(new NinePatchDrawable(new NinePatch(settingsAtlas.findRegion("bg_list_one"), 40, 40, 40, 40)));
            cardBackground.setSize(infoCard.getWidth(), infoCard.getHeight());
            infoCard.addActor(cardBackground);
            infoCard.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(infoCard);
            NativeLabel currentVersionLabel = new NativeLabel("当前版本", labelFont, new Color(0x585858ff));
            // Horizontally centred, with its top 30 pixels below the top edge of the card.
            currentVersionLabel.setPosition((infoCard.getWidth() - currentVersionLabel.getWidth()) / 2, infoCard.getHeight() - 30 - currentVersionLabel.getHeight());
            infoCard.addActor(currentVersionLabel);
            Preferences preferences = Gdx.app.getPreferences("class");
            String commonJson = preferences.getString("common", "");
            // The stored JSON is deserialised on every attach; if parsing yields null, the
            // resource version falls back to "0.0.0".
            ClassResult.CommonInfo commonInfo = JSON.parseObject(commonJson, ClassResult.CommonInfo.class);
            // Appends ".0.0" to the zip version; for example, zip version 12 displays as "12.0.0".
            String resourceVersion = commonInfo == null ? "0.0.0" : (commonInfo.getZip_version() + ".0.0");
            // Platform.get() and its app manager are dereferenced without a null check here,
            // unlike the guarded use in the update dialog.
            NativeLabel versionInfoLabel = new NativeLabel(String.format("资源版本：%s  系统版本：%s", resourceVersion, Platform.get().getAppManager().versionName()), versionFont, new Color(0x585858ff));
            versionInfoLabel.setPosition((infoCard.getWidth() - versionInfoLabel.getWidth()) / 2, 216);
            infoCard.addActor(versionInfoLabel);
            final Group checkUpdateButton = new Group();
            TextureImage buttonBackground = new TextureImage(settingsAtlas, "btn_bg_usable");
            checkUpdateButton.setSize(buttonBackground.getWidth(), buttonBackground.getHeight());
            // Centred horizontally at 24 pixels above the bottom of the card.
            checkUpdateButton.setPosition((infoCard.getWidth() - checkUpdateButton.getWidth()) / 2, 24);
            checkUpdateButton.addActor(buttonBackground);
            infoCard.addActor(checkUpdateButton);
            NativeLabel buttonLabel = new NativeLabel("检查更新", buttonFont, Color.WHITE);
            // Centred in the button, then lowered 5 pixels, matching the offset used on the dialog
            // buttons.
            buttonLabel.setPosition((checkUpdateButton.getWidth() - buttonLabel.getWidth()) / 2, (checkUpdateButton.getHeight() - buttonLabel.getHeight()) / 2 - 5);
            checkUpdateButton.addActor(buttonLabel);
            checkUpdateButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    checkUpdate(checkUpdateButton);
                    if (getStage() != null) {
                        if (getStage() instanceof ParentCenterScreen) {
                            ((ParentCenterScreen) getStage()).playClickSound();
                        }
                    }
                }
            });
            NativeLabel softwareUpdateLabel = new NativeLabel("软件更新", buttonFont, new Color(0x585858ff));
            // Placed 130 pixels right of the anchor and vertically centred in a 90-pixel band; a
            // 40-high label sits at anchor y plus 25.
            softwareUpdateLabel.setPosition(anchorPosition.x + 130, anchorPosition.y + (90 - softwareUpdateLabel.getHeight()) / 2);
            addActor(softwareUpdateLabel);
            // The year is the lower of the current year and the literal bound, so any later year
            // still prints that bound.
            NativeLabel copyrightLabel = new NativeLabel(String.format("Copyright%d©%s", Math.min(Calendar.getInstance().get(Calendar.YEAR), 2021), specialPackages.contains(Platform.get().getAppManager().getPackageName()) ? "Demo Studio" : "Sample Studio"), footerFont, new Color(0x949494ff));
            copyrightLabel.setPosition((getWidth() - copyrightLabel.getWidth()) / 2, 20);
            if (stage instanceof BaseStage) {
                // On a BaseStage the footer is raised by the stage's inset value, on top of the
                // 20-pixel base offset.
                copyrightLabel.setY(((BaseStage) stage).getTopInset() + 20);
            }
            addActor(copyrightLabel);
        } else if (backgroundPanel != null) {
            backgroundPanel.dispose();
            backgroundPanel = null;
        }
    }

    /**
     * loadingButton is the actor that the loading overlay is created over while the request is in
     * flight.
     */
    public void checkUpdate(Actor loadingButton) {
        AppAction.checkVersion(new NetAction.Callback(UiUtils.createLoadingOverlay(loadingButton)) {
            @Override
            public void success(NetResult result) {
                handleResult((AppAction.AppResult) result);
            }

            public void handleResult(AppAction.AppResult result) {
                // isNeedUpdate false means the installed build is current, so only a toast
                // appears.
                if (!result.getInfo().isNeedUpdate()) {
                    Toast2.show(getStage(), "已是最新版本");
                } else {
                    // The update prompt is shown only when this panel sits on a
                    // ParentCenterScreen; on any other stage an available update produces no
                    // visible response.
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).showAppSelfUpdateDialog(result);
                    }
                }
            }

            @Override
            public void failed(Throwable throwable) {
                // Transport failures show the exception message as the toast text.
                Toast2.show(getStage(), throwable.getMessage());
            }

            @Override
            public void error(NetResult result) {
                // Server-reported errors share the same handling as fail.
                fail(result);
            }

            @Override
            public void fail(NetResult result) {
                // A null result shows nothing.
                if (result != null) {
                    Toast2.show(getStage(), result.getDescription());
                }
            }
        });
    }
}
