/*
 * A row group that shows a grey highlight while it is being pressed. The highlight is made lazily
 * on the first touch-down and shown or hidden afterwards. It is inserted at the child index given
 * to the constructor, 0 by default, so it is drawn behind children added before that index.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class PressableRow extends Group {
    /**
     * Child slot for the highlight; 0 puts it beneath every existing child.
     */
    private int index;

    public PressableRow(int index) {
        this.index = index;
    }

    public PressableRow() {
    }

    private ClickListener highlightListener = new ClickListener() {

        private TextureImage highlight;

        @Override
        public boolean touchDown(InputEvent event, float   x, float y, int pointer, int button) {
            if (highlight == null) {
                Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
                pixmap.setColor(new Color(0xccccccff));
                pixmap.fill();
                highlight = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
                pixmap.dispose();
                // Rows taller than 80 get an inset highlight, centred and 10 pixels smaller on
                // each axis; e.g. 1000x84 gives 980x74. Shorter rows are covered fully.
                if (getHeight() > 80) {
                    highlight.setSize(getWidth() - 20, getHeight() - 10);
                    highlight.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                } else {
                    highlight.setSize(getWidth(), getHeight());
                }
                addActorAt(index, highlight);
            } else {
                highlight.setVisible(true);
            }
            // Returning true claims the touch so that touchUp is delivered to this listener.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (highlight != null) {
                highlight.setVisible(false);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            if (highlight != null) {
                highlight.setVisible(false);
            }
        }
    };

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Removing first stops repeated attachment from adding the listener twice.
            removeListener(highlightListener);
            addListener(highlightListener);
        }
    }
}
