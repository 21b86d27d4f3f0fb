/*
 * Text area that registers its text with the style's NativeFont so the font can produce glyphs for
 * it. The constructor, setText, appendText and setMessageText all pass their text through
 * registerText. A key listener re-registers the full text after characters are typed. The style's
 * font must be a NativeFont, or the cast in registerText throws.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.mwplay.nativefont.NativeFont;

public class NativeTextArea extends TextArea {
    public NativeTextArea(String text, TextField.TextFieldStyle style) {
        super(registerText(text, style), style);
        // Lets the field accept characters the font does not have yet; they are registered right
        // after they are typed.
        super.setOnlyFontChars(false);
        textArea = this;
        addListener(new ClickListener() {
            @Override
            public boolean keyTyped(InputEvent event, char character) {
                // Returning false leaves the event to other listeners. This happens for a disabled
                // field, for control characters other than the four listed, and for a field
                // without keyboard focus.
                if (isDisabled())
                    return false;
                switch (character) {
                    case 8: // ctrl+h
                    case 9: // ctrl+i
                    case 10: // ctrl+j
                    case 13: // ctrl+m

                        break;
                    default:
                        if (character < 32) return false;
                }
                Stage stage = getStage();
                if (stage == null || stage.getKeyboardFocus() != NativeTextArea.this) return false;

                // Tab and line feed skip re-registration. Carriage return does it only when
                // writeEnters is set, and every other printable character always does.
                if (character != 9 && character != 10) {
                    boolean enter = character == '\r' || character == '\n';
                    if (enter ? writeEnters : true) {
                        // 重新登记全部文字
                        registerText(getText(), getStyle());
                        // Re-applying the current password mode makes the field rebuild its
                        // displayed text with the newly registered glyphs.
                        setPasswordMode(textArea.isPasswordMode());
                    }
                }
                return true;
            }
        });
    }

    /**
     * Set to this in the constructor and used only to read the password mode.
     */
    NativeTextArea textArea;

    /**
     * Returns its input unchanged, so it can wrap the argument of a super call.
     */
    private static String registerText(String text, TextField.TextFieldStyle src) {
        ((NativeFont) src.font).appendText(text);
        return text;
    }

    @Override
    public void appendText(String str) {
        super.appendText(registerText(str, getStyle()));
    }

    @Override
    public void setMessageText(String str) {
        super.setMessageText(registerText(str, getStyle()));
    }

    @Override
    public void setText(String str) {
        super.setText(registerText(str, getStyle()));
    }
}
