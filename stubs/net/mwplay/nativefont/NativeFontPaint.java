// Stand-in for the libgdx-nativefont library (net.mwplay.nativefont), which no registry serves:
// the paint settings (size, colour, bold) that a NativeFont is made with. Called members only.
package net.mwplay.nativefont;

import com.badlogic.gdx.graphics.Color;

public class NativeFontPaint {
    private int textSize = 30;
    private Color color = Color.WHITE;
    private boolean fakeBoldText;

    public NativeFontPaint() {
    }

    public NativeFontPaint(int textSize) {
        this.textSize = textSize;
    }

    public NativeFontPaint(int textSize, Color color) {
        this.textSize = textSize;
        this.color = color;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean getFakeBoldText() {
        return fakeBoldText;
    }

    public void setFakeBoldText(boolean fakeBoldText) {
        this.fakeBoldText = fakeBoldText;
    }
}
