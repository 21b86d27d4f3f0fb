/*
 * A scene2d group that, once attached to a stage, covers the stage with a translucent backdrop,
 * plays a video centered inside a thin colored frame, and removes itself when playback ends. All
 * setup happens in setStage when a stage is set. The player comes from the platform app manager,
 * is loaded with the first file, and is fitted to a 1280:800 area. Setting the stage to null
 * disposes the player.
 */
package com.elrotro.mgarden.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

public class VideoGroup extends Group implements Disposable {
    /**
     * Null until the group joins a stage; dispose sets it back to null.
     */
    PausableActor player;

    private boolean looping;

    private String[] videoFiles;

    public VideoGroup(boolean looping, String... videoFiles) {
        this.looping = looping;
        this.videoFiles = videoFiles;
    }

    private void startVideo() {
        player = Platform.get().getAppManager().createVideo();
        player.setEndTask(new Runnable() {
            @Override
            public void run() {
                // Removing the group from its parent sets its stage to null, which runs dispose
                // through setStage.
                remove();
            }
        });
        player.onLoad(Gdx.files.internal(videoFiles[0]));
        player.setStartTask(new Runnable() {
            @Override
            public void run() {
                player.onResume();
            }
        });
        player.onResume();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            startVideo();
            // The group fills the stage, so the backdrop covers it and centering is measured
            // against the stage size.
            setSize(stage.getWidth(), stage.getHeight());
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            // A 3x3 pixmap with one-pixel nine-patch edges stretches a solid color to any size.
            TextureImage background = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
            background.setSize(getWidth(), getHeight());
            addActor(background);
            pixmap.dispose();
            float width;
            if (stage instanceof BaseStage) {
                // The inset is taken off both sides.
                width = stage.getWidth() - ((BaseStage) stage).getLeftInset() * 2.0F;
            } else {
                width = stage.getWidth();
            }
            // Fit a 1280x800 video area into the available space
            float height = stage.getHeight();
            // Stage 1920x1000 gives 1600 ≤ 1920, so the size is 1600x1000; stage 1000x1000 gives
            // 1600 > 1000, so height = 800*1000/1280 = 625.
            float fittedWidth = height * 1280 / 800;
            if (fittedWidth > width) {
                height = 800 * width / 1280;
            } else {
                width = fittedWidth;
            }
            player.setSize(width, height);
            Pixmap borderPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            borderPixmap.setColor(new Color(0x807832FF));
            borderPixmap.fill();
            TextureImage border = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(borderPixmap), 1, 1, 1, 1)));
            // The frame is 4 larger, so 2 pixels show on each side once both are centered.
            border.setSize(player.getWidth() + 4, player.getHeight() + 4);
            addActor(border);
            borderPixmap.dispose();
            border.setPosition((getWidth() - border.getWidth()) / 2, (getHeight() - border.getHeight()) / 2);
            player.setPosition((getWidth() - player.getWidth()) / 2, (getHeight() - player.getHeight()) / 2);
            // Added last so it draws above the backdrop and frame.
            addActor(player);
        } else {
            dispose();
        }
    }

    @Override
    public void dispose() {
        // After the first call, player is null, so later calls do nothing.
        if (player != null) {
            player.onHide();
            player.dispose();
            player = null;
        }
    }
}
