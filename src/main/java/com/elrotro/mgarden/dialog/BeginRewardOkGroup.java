/*
 * Shows a full-stage overlay made of a dim nine-patch backdrop and a centred image read from an
 * absolute file path, and the constructor attaches it to the given stage. Clicking the image
 * starts a half-second fade-out followed by removal, then runs the optional callback at once,
 * without waiting for the fade. The removing flag makes later clicks do nothing. Detaching from
 * the stage calls dispose, which frees both textures once.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class BeginRewardOkGroup extends com.badlogic.gdx.scenes.scene2d.Group implements Disposable {
    private Texture pixelTexture;
    private Texture imageTexture;
    private boolean disposed = false;
    private boolean removing = false;

    public BeginRewardOkGroup(final BaseStage stage, String path, final Runnable onOk) {
        super();
        // The third argument asks for mipmaps to be generated for the loaded image.
        imageTexture = new Texture(Gdx.files.absolute(path), Pixmap.Format.RGBA8888, true);
        setName("BeginRewardOkGroup");
        setSize(stage.getWidth(), stage.getHeight());

        // A 3x3 solid pixmap split 1,1,1,1 gives a one-pixel border on every side, and its centre
        // pixel stretches to any size.
        Pixmap pixel = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixel.setColor(new Color(85));
        pixel.fill();
        TextureImage textureImage = new TextureImage(new NinePatchDrawable(new NinePatch(pixelTexture = new Texture(pixel), 1, 1, 1, 1)));
        // The pixmap can be freed here because the Texture built from it already holds the pixel
        // data.
        pixel.dispose();
        textureImage.setSize(getWidth(), getHeight());
        addActor(textureImage);

        TextureImage imageActor = new TextureImage(imageTexture);
        // Centres the image using its own natural size, with no scaling to fit the stage.
        imageActor.setPosition((getWidth() - imageActor.getWidth()) / 2, (getHeight() - imageActor.getHeight()) / 2);
        addActor(imageActor);
        imageActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (removing) return;
                fadeOutAndRemove();
                if(onOk != null){
                    onOk.run();
                }
            }
        });
        // Callers only construct the object, because it adds itself to the stage.
        stage.addActor(this);
    }

    @Override
    public void dispose() {
        if(disposed){
            return;
        }
        // The flag is set before freeing, so a second call, from setStage or from an owner,
        // returns early.
        disposed = true;
        if (pixelTexture != null) {
            pixelTexture.dispose();
            pixelTexture = null;
        }
        if (imageTexture != null) {
            imageTexture.dispose();
            imageTexture = null;
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // scene2d passes null here when the group is removed, so remove() alone frees the
        // textures.
        if(stage == null){
            dispose();
        }
    }

    private void fadeOutAndRemove() {
        if (removing) return;
        removing = true;
        addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }
}
