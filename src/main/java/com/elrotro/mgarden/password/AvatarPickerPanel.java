/*
 * A modal scene2d overlay that lets the user pick one of the head avatars listed in headNames.
 * Adding the group to a stage builds all of its children: a dimmed full-screen backdrop, a
 * nine-patch panel that slides down to the center, the head icons at fixed slots and a close icon.
 * Touch stays off until the close icon has faded in. Every way out (picking a head, tapping the
 * close icon or backdrop, or calling dismiss) goes through closePanel. It animates the overlay
 * out, reports only a picked head name to the SelectionListener, and then removes the group, which
 * disposes the backdrop texture.
 */
package com.elrotro.mgarden.password;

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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.utils.Assets;

public class AvatarPickerPanel extends Group {
    // Head icon positions inside the panel, matched by index to headNames
    private static Vector2[] slotPositions = new Vector2[]{
            new Vector2(170, 293),
            new Vector2(393, 293),
            new Vector2(67, 113),
            new Vector2(285, 113),
            new Vector2(493, 113)
    };

    /**
     * Each index here needs a matching entry in slotPositions, because the build loop reads both
     * arrays by the same index up to headNames.size.
     */
    public static Array<String> headNames = new Array<String>(new String[]{
            "head_maimai",
            "head_tiantian",
            "head_dudu",
            "head_liang",
            "head_nuannuan"
    });

    /**
     * May be null; a pick then just closes the panel.
     */
    private SelectionListener callback;
    private Actor background;
    private Actor panel;
    private Actor closeButton;
    private Texture dimTexture;
    /**
     * One listener is shared by all head icons. It tells them apart by the listener actor's name,
     * which the build loop sets to the head's atlas region name.
     */
    private ClickListener avatarClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                ((ParentCenterScreen) getStage()).playClickSound();
            }
            if (event.getListenerActor() != null) {
                String name = event.getListenerActor().getName();
                if (name != null) {
                    closePanel(name);
                    return;
                }
            }
            // Reached when the clicked actor has no name, so the panel closes without reporting a
            // pick.
            closePanel(null);
        }
    };
    private TextureAtlas atlas;

    public AvatarPickerPanel(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 pixmap filled with translucent black, used as a nine-patch with 1-pixel
            // borders, stretches over the whole stage at almost no texture cost.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            dimTexture = new Texture(pixmap);
            // The pixels are already uploaded to dimTexture, so the pixmap can go; the texture
            // itself lives until the group leaves the stage.
            pixmap.dispose();
            final Assets.TextureImage background = new Assets.TextureImage(new NinePatchDrawable(new NinePatch(dimTexture, 1, 1, 1, 1)));
            background.setSize(getWidth(), getHeight());
            addActor(background);

            background.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f, Interpolation.circleOut)));
            Group panel = new Group();
            Assets.TextureImage panelBackground = new Assets.TextureImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_list_one"), 40, 40, 40, 40)));
            panelBackground.setSize(670, 500);
            panel.addActor(panelBackground);
            panel.setSize(panelBackground.getWidth(), panelBackground.getHeight());
            panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

            final Actor closeImage = new Assets.TextureImage(atlas, "pop_ic_close");
            // The close icon belongs to this group, not the panel, so it stays put while the panel
            // slides. It sits 80 px right of the panel's right edge with its top level with the
            // panel's top, using the panel's centered position.
            closeImage.setPosition(panel.getX() + panel.getWidth() + 80, panel.getY() + panel.getHeight() - closeImage.getHeight());
            addActor(closeImage);
            closeImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) getStage()).playClickSound();
                    }
                    closePanel(null);
                }
            });

            // Added after the close icon, so the panel draws over it.
            addActor(panel);

            for (int i = 0; i < headNames.size; ++i) {
                Assets.TextureImage head = new Assets.TextureImage(atlas, headNames.get(i));
                head.setPosition(slotPositions[i].x, slotPositions[i].y);
                panel.addActor(head);
                head.setName(headNames.get(i));
                head.addListener(avatarClickListener);
            }

            this.panel = panel;
            this.closeButton = closeImage;
            this.background = background;

            // Input is blocked during the entry animation so that no tap can start closePanel
            // halfway in.
            setTouchable(Touchable.disabled);

            // The panel first jumps so its bottom is at the top of the stage, then eases down to
            // vertical center in 0.3 s. For example, a 720-high stage gives a final y of (720 -
            // 500) / 2 = 110.
            panel.addAction(Actions.sequence(
                    Actions.moveTo(panel.getX(), getHeight(), 0),
                    Actions.moveTo(panel.getX(), (getHeight() - panel.getHeight()) / 2, 0.3f, Interpolation.circleOut)
            ));

            closeButton.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0),
                            Actions.fadeIn(0.3f, Interpolation.circleOut),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    if (getStage() != null && getStage() instanceof ParentCenterScreen) {
                                        ((ParentCenterScreen) getStage()).playClickSound();
                                    }
                                    setTouchable(Touchable.enabled);
                                    background.addListener(new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            closePanel(null);
                                        }
                                    });
                                }
                            })
                    )
            );
        } else {
            // setStage(null) arrives when remove() detaches the group, so the GPU texture is freed
            // here.
            if (dimTexture != null) {
                dimTexture.dispose();
                dimTexture = null;
            }
        }
    }

    /**
     * Touch is disabled at once so later taps are ignored. All three exit animations take 0.3 s
     * together, and the callback and remove wait on the backdrop's fade, so the listener fires
     * before the group leaves the stage.
     */
    private void closePanel(final String name) {
        setTouchable(Touchable.disabled);
        panel.addAction(Actions.moveTo(panel.getX(), getHeight(), 0.3f, Interpolation.circleIn));
        closeButton.addAction(Actions.fadeOut(0.3f, Interpolation.circleIn));
        background.addAction(Actions.sequence(
                Actions.fadeOut(0.3f, Interpolation.circleIn),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (name != null && callback != null) {
                            callback.onSelected(name);
                        }
                        remove();
                    }
                })
        ));
    }

    /**
     * Closes from outside without reporting a pick.
     */
    public void dismiss() {
        closePanel(null);
    }

    /**
     * onSelected receives the picked head's name, taken from the clicked icon's actor name.
     */
    public static interface SelectionListener {
        void onSelected(String name);
    }
}
