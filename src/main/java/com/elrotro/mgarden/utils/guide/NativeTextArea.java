/*
 * A TextArea that always hands its text to the style's NativeFont before using it. The
 * constructor, setText, appendText, setMessageText and setPasswordText all pass their strings
 * through feedFont. A key listener feeds the whole current text again after each accepted
 * keystroke, so the style's font must be a NativeFont.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.mwplay.nativefont.NativeFont;

/**
 * 基于添加字字自动添加字符的
 * 文本区，解决原生字体引入问题。
 */
public class NativeTextArea extends TextArea {

    boolean pending;
    NativeTextArea self;

    public NativeTextArea(String text, TextFieldStyle style) {
        // feedFont is static so it can run inside the super(...) call, before the instance exists.
        super(feedFont(text, style), style);
        setOnlyFontChars(false);

        self = this;
        this.addListener(new ClickListener() {
            @Override
            public boolean keyTyped(InputEvent event, char character) {
                if (isDisabled()) return false;

                // Backspace, tab, newline and carriage return get through; any other character
                // below 32 is rejected before the focus check.
                switch (character) {
                    case BACKSPACE:

                    case TAB:
                    case NEWLINE:
                        break;
                    case CARRIAGE_RETURN:
                        break;
                    default:
                        if (character < 32) return false;
                }

                Stage stage = getStage();
                boolean focused = stage != null && stage.getKeyboardFocus() == NativeTextArea.this;
                if (!focused) return false;

                boolean enter = character == NEWLINE || character == CARRIAGE_RETURN;
                // Enter only counts when writeEnters is set; tab and newline never cause a refeed,
                // and the whole text is fed rather than just the typed character.
                boolean add = enter ? writeEnters : true;
                if (!(character == TAB || character == NEWLINE) && add) {
                    feedFont(getText(), getStyle());
                    // Setting the same password mode again makes TextField rebuild its displayed
                    // text with the updated font.
                    setPasswordMode(self.isPasswordMode());
                }
                return true;
            }
        });
    }


    public void setPasswordText(String password) {
        feedFont(password, getStyle());
        // Only the font and the password display are set here, not the text itself; an empty
        // password throws at charAt(0).
        super.setPasswordCharacter(password.charAt(0));
        super.setPasswordMode(true);
    }

    @Override
    public void setMessageText(String messageText) {
        super.setMessageText(feedFont(messageText, getStyle()));
    }

    private static final char BACKSPACE = '\b';
    private static final char TAB = '\t';

    private static String feedFont(String text, TextFieldStyle style) {
        // Throws ClassCastException if the style's font is not a NativeFont.
        NativeFont nf = (NativeFont) style.font;
        nf.appendText(text);
        return text; //返回过去，设置
    }

    @Override
    public void appendText(String str) {
        super.appendText(feedFont(str, getStyle()));
    }

    @Override
    public void setText(String str) {
        super.setText(feedFont(str, getStyle()));
    }

}
