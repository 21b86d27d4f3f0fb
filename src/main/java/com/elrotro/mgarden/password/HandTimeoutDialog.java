/*
 * Shows an overlay where the user picks one of four timeout options stored in the settings
 * preferences. When attached to a stage, it fades in a dimmed full-stage backdrop and slides a
 * panel up from below, highlighting the currently stored choice. Tapping an option hides the
 * overlay, writes the enable flag and timeout, flushes the preferences and runs onClose. Tapping
 * the backdrop or calling dismiss only hides the overlay, with no save and no callback. hide
 * slides the panel out and removes the group, and that removal disposes the backdrop texture.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class HandTimeoutDialog extends Group {
    /**
     * Order matters: index 0 turns the hint off, and indices 1 to 3 map to 15, 10 and 5 seconds in
     * the click handler.
     */
    private static String[] timeoutLabels = {"不提示", "15秒", "10秒", "5秒"};
    private Actor backdrop;
    private Actor panel;
    private NativeFont font;
    private Runnable onClose;
    private Texture blankTexture;

    public HandTimeoutDialog(NativeFont font, Runnable onClose) {
        this.font = font;
        this.onClose = onClose;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            Pixmap p = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            p.setColor(new Color(0x88));
            p.fill();
            blankTexture = new Texture(p);
            p.dispose();
            TextureImage backdrop = new TextureImage(new NinePatchDrawable(new NinePatch(blankTexture, 1, 1, 1, 1)));
            backdrop.setSize(getWidth(), getHeight());
            addActor(backdrop);
            backdrop.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f, Interpolation.circleOut)));
            Group panel = new Group();
            // The panel defaults to 1440x450. On a BaseStage its width becomes the available width
            // minus the left inset.
            panel.setSize(1440, 450);
            if (stage instanceof BaseStage) {
                BaseStage baseStage = (BaseStage) stage;
                panel.setWidth(baseStage.getAvailableWidth() - baseStage.getLeftInset());
            }
            // y = -50 puts the panel's bottom 50 units below the stage edge. On a BaseStage, the
            // top inset is added, so an inset of 30 gives y = -20.
            panel.setPosition((getWidth() - panel.getWidth()) / 2, -50);
            if (stage instanceof BaseStage) {
                BaseStage baseStage = (BaseStage) stage;
                panel.setY(baseStage.getTopInset() - 50);
            }

            TextureAtlas mainAtlas = (TextureAtlas) AssetLoader.getInstance().getAtlas("parents2/imgs/settings.atlas");
            // 40-pixel nine-patch borders keep the corners unstretched at any panel width.
            TextureImage bg = new TextureImage(new NinePatchDrawable(new NinePatch(mainAtlas.findRegion("bg_list_one"), 40, 40, 40, 40)));
            bg.setSize(panel.getWidth(), panel.getHeight());
            panel.addActor(bg);

            addActor(panel);
            // The resting position is saved first, so the sequence can jump instantly to -height,
            // fully hidden, and then ease back to it.
            Vector2 pos = new Vector2(panel.getX(), panel.getY());
            panel.addAction(Actions.sequence(Actions.moveTo(panel.getX(), -panel.getHeight()), Actions.moveTo(pos.x, pos.y, 0.3f, Interpolation.circleOut)));
            Preferences pref = PreferenceStore.getSettingsPreferences();
            boolean enableHint = pref.getBoolean("sp_white_hand_enable", true);
            // The defaults are hint on and 10 s, so with nothing stored the 10 s row is
            // highlighted. A stored timeout other than 15, 10 or 5 highlights no row.
            int secs = pref.getInteger("sp_white_hand_timeout", 10);
            for (int i = 0; i < timeoutLabels.length; i++) {
                String text = timeoutLabels[i];
                // The currently selected option gets the highlight colour
                NativeLabel button = new NativeLabel(text, font, (!enableHint && i == 0 ||
                        (enableHint && 1 == i && secs == 15)||
                        (enableHint && 2 == i && secs == 10) ||
                        (enableHint && 3 == i && secs == 5)
                        ) ? new Color(0xFFA800FF) : new Color(0x949494FF));
                button.setAlignment(Align.center);
                button.setSize(panel.getWidth(), 90);
                // Rows of height 90 stack downward from 20 units below the panel top. With height
                // 450, row 0 sits at y = 340 and row 3 at y = 70.
                button.setPosition(0, panel.getHeight() - 20 - (i + 1) * button.getHeight());
                panel.addActor(button);
                // The index is kept on the actor and read back through the event's listener actor.
                button.setUserObject(i);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // hide only queues animations, so the preference writes and onClose run at
                        // once while the dialog is still staged.
                        hide();
                        if (null != event.getListenerActor() && null != event.getListenerActor().getUserObject() &&
                                event.getListenerActor().getUserObject() instanceof Integer) {
                            int index = (int) event.getListenerActor().getUserObject();
                            if (index == 0) {
                                pref.putBoolean("sp_white_hand_enable", false);
                            } else {
                                pref.putBoolean("sp_white_hand_enable", true);
                                pref.putInteger("sp_white_hand_timeout", 1 == index ? 15 : 2 == index ? 10 : 5);
                            }
                            pref.flush();
                            if (null != onClose)
                                onClose.run();
                        }
                    }
                });
            }
            this.panel = panel;
            this.backdrop = backdrop;
            backdrop.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                }
            });
        } else {
            // Leaving the stage frees the backdrop texture, and the null check guards against
            // disposing it twice.
            if (blankTexture != null) {
                blankTexture.dispose();
                blankTexture = null;
            }
        }
    }

    /**
     * The backdrop fades while the panel slides fully below the stage. Removal is chained after
     * the panel's 0.3 s slide.
     */
    private void hide() {
        backdrop.addAction(Actions.fadeOut(0.3f, Interpolation.circleIn));
        panel.addAction(Actions.sequence(Actions.moveTo(panel.getX(), -panel.getHeight(), 0.3f, Interpolation.circleIn),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                })));
    }

    public void dismiss() {
        hide();
    }
}
