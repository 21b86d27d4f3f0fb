/*
 * Builds a password input row: a background image, a left icon, a native text field and an
 * optional eye icon that toggles password mode. The overridden setPasswordMode keeps the eye
 * texture in step with the current mode. A focus listener added to the stage tints both icons
 * orange while this field has keyboard focus.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;

import net.mwplay.nativefont.NativeTextField;

public class PasswordField extends Group {
    TextureImage leftIcon;
    TextureImage eyeIcon;

    FocusListener focusListener = new FocusListener() {
        @Override
        public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
            // Any other focus event, including this field losing focus or another actor gaining
            // it, resets both icons to white.
            if (actor == textField && focused) {
                leftIcon.setColor(new Color(0xFFA800FF));
                eyeIcon.setColor(new Color(0xFFA800FF));
            } else {
                leftIcon.setColor(Color.WHITE);
                eyeIcon.setColor(Color.WHITE);
            }
        }
    };
    public NativeTextField textField;

    public PasswordField(TextureRegion leftIcon, TextureRegion bg, TextField.TextFieldStyle textFieldStyle, boolean showEye) {
        TextureImage textureImage = new TextureImage(bg);
        setSize(textureImage.getWidth(), textureImage.getHeight());

        addActor(textureImage);


        textField = new NativeTextField("", textFieldStyle) {
            @Override
            public void setPasswordMode(boolean passwordMode) {
                super.setPasswordMode(passwordMode);
                // Every mode change, whether from the eye click or from a caller, swaps the eye
                // texture, showing the crossed-out one while the text is hidden.
                eyeIcon.setTextureAsset(passwordMode ? "login/img/ic_see_no.png" : "login/img/ic_see.png");
            }
        };

        textField.setAlignment(Align.center | Align.left);

        this.leftIcon = new TextureImage(leftIcon);
        this.leftIcon.setPosition(34, (getHeight() - this.leftIcon.getHeight()) / 2);

        // The eye icon is created even when showEye is false, because its width is used to size
        // the text field below.
        eyeIcon = new TextureImage("login/img/ic_see_no.png");
        // The eye sits one icon width in from the right edge and is centred vertically.
        eyeIcon.setPosition(getWidth() - eyeIcon.getWidth() * 2, (getHeight() - eyeIcon.getHeight()) / 2);

        if (showEye) {
            addActor(eyeIcon);
            eyeIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    textField.setPasswordMode(!textField.isPasswordMode());
                }
            });
        }

        // The field starts 68 past the left icon and leaves 34 plus two eye widths on the right.
        // For example, a 600-wide background with 40-wide icons gives x 108 and width 378, so the
        // field ends at 486, 34 before the eye at 520.
        textField.setSize(getWidth() - 34 * 3 - this.leftIcon.getWidth() - eyeIcon.getWidth() * 2, getHeight());
        textField.setX(this.leftIcon.getWidth() + 34 * 2);

        addActor(this.leftIcon);
        addActor(textField);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The listener is added to the stage rather than the field, so it receives focus
            // events bubbling up from any actor.
            stage.addListener(focusListener);
        }
    }
}
