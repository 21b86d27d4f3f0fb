// Stand-in for the libgdx-nativefont library (net.mwplay.nativefont), which no registry serves:
// a scene2d Label drawn with a (Native)BitmapFont. Called members only.
package net.mwplay.nativefont;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class NativeLabel extends Label {

    public NativeLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public NativeLabel(CharSequence text, BitmapFont font) {
        this(text, font, font.getColor());
    }

    public NativeLabel(CharSequence text, BitmapFont font, Color color) {
        super(text, new LabelStyle(font, color == null ? Color.WHITE : new Color(color)));
    }

    /** Sets the text on the render thread (callable from other threads). */
    public void postText(final CharSequence text) {
        if (Gdx.app == null) {
            setText(text);
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }

    /** Sizes the label to its text. */
    public void resetWidthAndHeight() {
        setSize(getPrefWidth(), getPrefHeight());
    }
}
