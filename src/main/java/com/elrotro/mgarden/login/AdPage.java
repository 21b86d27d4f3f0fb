/*
 * Full-stage group for the login ad. It sizes itself to the owning stage, lays a translucent black
 * backdrop over everything and closes on the first click. On a LoginScreen the close goes through
 * hidePage so that screen controls the exit; on any other stage the group just removes itself.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

/** The login screen's ad page: a dimmed full-screen page; a tap anywhere closes it. */
public class AdPage extends Group implements Disposable {

    public AdPage(BaseStage owner) {
        setSize(owner.getWidth(), owner.getHeight());
        // A 4x4 solid drawable stretched to the full size; alpha 0.6 lets the screen below show
        // through.
        TextureImage backdrop = new TextureImage(TextureImage.createColorDrawable(new Color(0, 0, 0, 0.6f), 4, 4));
        backdrop.setSize(getWidth(), getHeight());
        addActor(backdrop);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (getStage() instanceof LoginScreen) {
                    // Disables touch before the hand-off, so a second tap while the page is hiding
                    // cannot call hidePage again.
                    setTouchable(Touchable.disabled);
                    ((LoginScreen) getStage()).hidePage(AdPage.this);
                } else {
                    remove();
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Drops the backdrop and any other children when the owner disposes this page.
        clearChildren();
    }
}
