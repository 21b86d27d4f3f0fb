/*
 * Cross-fades between two stages through black. An overlay fades in on the old stage over 0.3 s,
 * the game's current stage is switched, and the overlay then moves to the new stage. There it
 * fades out over 0.3 s before being removed and disposed; the method returns true only when a
 * transition was started.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.login2.LoginGame;

public class Transitions {

    public static long lastTransitionTime;

    public static final boolean fadeTransition(final BaseStage from, final BaseStage to, final Runnable onDone) {
        //参数为空或两次切换时间间隔小于400ms时忽略
        if (from == null || to == null || Math.abs(System.nanoTime() - lastTransitionTime) < 400000000L) {
            return false;
        }
        lastTransitionTime = System.nanoTime();
        // A 3 by 3 black pixmap becomes a nine-patch with 1-pixel borders so it can stretch to any
        // stage size; the pixmap is disposed once the Texture has been made from it.
        Pixmap pm = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pm.setColor(Color.BLACK);
        pm.fill();
        final NinePatchDrawable black = new NinePatchDrawable(new NinePatch(new Texture(pm), 1, 1, 1, 1));
        pm.dispose();
        final TextureImage overlay = new TextureImage(black);
        overlay.setTouchable(Touchable.disabled);
        // Starts fully transparent and ignores touches, so fadeIn takes it from clear to opaque
        // black.
        overlay.setColor(Color.CLEAR);
        overlay.setSize(from.getWidth(), from.getHeight());
        overlay.addAction(Actions.sequence(Actions.fadeIn(0.3f, Interpolation.pow2In), Actions.run(new Runnable() {
            @Override
            public void run() {
                to.enableAllTouch();
                LoginGame.getInstance().setCurrentStage(to);
                // clear drops the finished fade-in action and the listeners before the fade-out is
                // added, and remove detaches the overlay from the old stage.
                overlay.clear();
                overlay.remove();
                overlay.setSize(to.getWidth(), to.getHeight());
                overlay.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.pow2Out), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        overlay.clear();
                        overlay.remove();
                        overlay.dispose();
                    }
                })));
                to.addActor(overlay);
                // onDone runs as soon as the stage is switched, while the overlay is still fading
                // out.
                if (onDone != null) {
                    onDone.run();
                }
            }
        })));
        from.addActor(overlay);
        from.stopAllMusic();
        return true;
    }
}
