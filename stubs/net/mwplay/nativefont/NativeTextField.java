// Stand-in for the libgdx-nativefont library (net.mwplay.nativefont), which no registry serves:
// a scene2d TextField drawn with a (Native)BitmapFont. Called members only.
package net.mwplay.nativefont;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public class NativeTextField extends TextField {

    public NativeTextField(String text, TextFieldStyle style) {
        super(text, style);
    }
}
