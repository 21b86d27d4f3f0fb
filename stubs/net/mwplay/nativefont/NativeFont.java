// Stand-in for the libgdx-nativefont library (net.mwplay.nativefont), which no registry serves.
// The real NativeFont renders glyphs with the platform's fonts on demand; this one is libGDX's own
// BitmapFont (the lsans-15 font in the gdx jar), scaled to the asked size and tinted with the
// asked colour. Glyphs the bitmap font lacks are skipped. Called members only.
package net.mwplay.nativefont;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class NativeFont extends BitmapFont {
    /** Line height of the bundled bitmap font at scale 1. */
    private static final float BASE_SIZE = 15f;

    private int size = (int) BASE_SIZE;
    private boolean bold;
    private int strokeWidth;

    public NativeFont() {
        super();
        setUseIntegerPositions(false);
    }

    public NativeFont(NativeFontPaint paint) {
        this();
        setSize(paint.getTextSize());
        setTextColor(paint.getColor());
        setBold(paint.getFakeBoldText());
    }

    /** Text size in pixels. */
    public void setSize(int size) {
        this.size = size;
        if (size > 0) {
            getData().setScale(size / BASE_SIZE);
        }
    }

    public int getSize() {
        return size;
    }

    public void setTextColor(Color color) {
        if (color != null) {
            setColor(color);
        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /** The real font makes the glyphs of the text ahead of drawing; the bitmap font has its glyphs already. */
    public NativeFont appendText(String text) {
        return this;
    }
}
