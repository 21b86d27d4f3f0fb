/*
 * Shows a modal update prompt built from the server's app-update result, with a message, a cancel
 * button and an update button. Attaching the dialog to a stage builds the backdrop and panel; the
 * backdrop fades in and the panel slides down from above the top edge to the centre. When the
 * force-update value is 1, cancel is hidden, the update button is centred, and dismiss only runs
 * the callback and keeps the dialog on screen. Otherwise dismiss slides the panel up, fades the
 * backdrop, removes the dialog and then runs the callback. Removal disposes the backdrop texture.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.AppAction;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class UpdateDialog extends Group {

    /**
     * Kept so dismiss can animate the panel and backdrop built in setStage; close before attaching
     * would find them null.
     */
    private Actor panel;
    private Actor backdrop;
    private String content = "已是最新版本？";
    /**
     * Size 36 white font for the button labels and the title.
     */
    private NativeFont font = new NativeFont();
    /**
     * The message body uses this font at its default size.
     */
    private NativeFont titleFont;
    private Texture bgTexture;
    private AppAction.AppResult appResult;
    private Runnable onUpdate;

    public UpdateDialog(AppAction.AppResult appResult, Runnable onUpdate) {
        font.setSize(36);
        font.setTextColor(Color.WHITE);
        titleFont = new NativeFont();
        titleFont.setTextColor(Color.WHITE);
        this.appResult = appResult;
        this.onUpdate = onUpdate;
        // The placeholder message is always replaced by the content from the update info.
        content = appResult.getInfo().getContent();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());

            // A tiny one-colour pixmap is stretched as a nine-patch across the whole dialog to dim
            // the screen; the pixmap is freed once it is uploaded to a texture.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x88));
            pixmap.fill();
            bgTexture = new Texture(pixmap);

            pixmap.dispose();
            TextureImage backdropImage = new TextureImage(new NinePatchDrawable(new NinePatch(bgTexture, 1, 1, 1, 1)));
            backdropImage.setSize(getWidth(), getHeight());
            addActor(backdropImage);
            // Alpha is set to zero at once, then fades in over 0.3 s.
            backdropImage.addAction(Actions.sequence(
                    Actions.fadeOut(0), Actions.fadeIn(0.3f, Interpolation.circleOut)));

            // The atlas is assumed to be loaded already by the asset loader; a cast failure or
            // null here would break the layout.
            TextureAtlas settings = (TextureAtlas) AssetLoader.getInstance().getAsset("parents2/imgs/settings.atlas");

            Group group = new Group();
            TextureImage background = new TextureImage("parents2/imgs/pop_bg_update.png");
            group.setSize(background.getWidth(), background.getHeight());
            group.addActor(background);

            NativeLabel toast = new NativeLabel(content, titleFont, new Color(0x949494FF));
            // The message area is inset 77 px on each side, 200 px tall at y=140, with top-left
            // alignment so long text starts under the title.
            toast.setSize(group.getWidth() - 77 * 2, 200);
            toast.setPosition(77, 140);
            toast.setAlignment(Align.topLeft);
            group.addActor(toast);

            // Both buttons are 260 px wide backgrounds with centred labels nudged 5 px down;
            // cancel sits at x=48, update at x=393.
            Group noUpdate = new Group();
            TextureImage noUpdateBG = new TextureImage(settings, "btn_bg_disabled");
            noUpdateBG.setWidth(260);
            noUpdate.setSize(260, noUpdateBG.getHeight());
            noUpdate.addActor(noUpdateBG);

            NativeLabel noUpdateLabel = new NativeLabel("取消", font, Color.WHITE);
            noUpdateLabel.setPosition(noUpdate.getWidth() / 2, noUpdate.getHeight() / 2, Align.center);
            noUpdate.addActor(noUpdateLabel);
            noUpdateLabel.moveBy(0, -5);

            noUpdate.setPosition(48, 24);
            group.addActor(noUpdate);
            // Cancel dismisses with no callback and plays the click sound only when the stage is
            // the parent-centre screen.
            noUpdate.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dismiss(null);
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                }
            });
            if (1 == appResult.getInfo().getForceUpdate())
            {
                noUpdate.setVisible(false);
            }
            Group updateAction = new Group();
            TextureImage actionBG = new TextureImage(settings, "btn_bg_usable");
            actionBG.setWidth(260);
            updateAction.setSize(260, actionBG.getHeight());
            updateAction.addActor(actionBG);

            NativeLabel actionLabel = new NativeLabel("立即更新", font, Color.WHITE);
            actionLabel.setPosition(updateAction.getWidth() / 2, updateAction.getHeight() / 2, Align.center);
            actionLabel.moveBy(0, -5);
            updateAction.addActor(actionLabel);

            updateAction.setPosition(393, 24);
            group.addActor(updateAction);

            // Update passes onUpdate to dismiss, so it runs after the slide-out, or at once for a
            // forced update.
            updateAction.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dismiss(onUpdate);
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                }
            });

            // 强制更新时只剩一个按钮，水平居中
            if (1 == appResult.getInfo().getForceUpdate())
            {
                // Centres the update button in the panel: for a 700 px panel, x = (700 - 260) / 2
                // = 220.
                updateAction.setX((group.getWidth() - updateAction.getWidth()) / 2);
            }

            // Places the panel at the centre first so its x is known, then the sequence jumps it
            // so its bottom edge is at the top of the screen and slides it back to centre over 0.3
            // s.
            group.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(group);


            panel = group;
            backdrop = backdropImage;
            group.addAction(Actions.sequence(
                    Actions.moveTo(group.getX(), getHeight(), 0),
                    Actions.moveTo(group.getX(), (getHeight() - group.getHeight()) / 2, 0.3f, Interpolation.circleOut)));


            // Added last so it draws above the panel background, at (78, 363) in panel
            // coordinates.
            NativeLabel titleLabel = new NativeLabel("发现新版本", font, Color.WHITE);
            titleLabel.setColor(new Color(0x323232ff));
            titleLabel.setPosition(78, 363);
            group.addActor(titleLabel);
        } else if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    private void dismiss(final Runnable onDismiss) {

        // A forced update never leaves the screen here: only the callback runs, and the dialog
        // stays up.
        if (1 == appResult.getInfo().getForceUpdate())
        {
            if (onDismiss != null) {
                onDismiss.run();
            }
        }
        else {
            // The panel slides up off-screen while the backdrop fades over the same 0.3 s. Removal
            // and the callback run only when the backdrop fade ends, so the callback sees the
            // dialog already gone.
            panel.addAction(Actions.moveTo(panel.getX(), getHeight(), 0.3f, Interpolation.circleIn));
            backdrop.addAction(Actions.sequence(
                    Actions.fadeOut(0.3f, Interpolation.circleIn), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                            if (onDismiss != null) {
                                onDismiss.run();
                            }
                        }
                    })));
        }
    }

    /**
     * Public way to dismiss without a callback; under a forced update this does nothing.
     */
    public void close() {
        dismiss(null);
    }
}
