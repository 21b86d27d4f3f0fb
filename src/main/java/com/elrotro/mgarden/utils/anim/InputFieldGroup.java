/*
 * Lays out an icon and a native text field on top of a background image, with the group sized to
 * the background.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import net.mwplay.nativefont.NativeTextField;

public class InputFieldGroup extends Group {

    public NativeTextField nativeField;

    public InputFieldGroup(TextureRegion iconRegion, TextureRegion backgroundRegion, TextField.TextFieldStyle style) {
        ImageActor backgroundImg = new ImageActor(backgroundRegion);
        this.setSize(backgroundImg.getWidth(), backgroundImg.getHeight());

        this.addActor(backgroundImg);

        nativeField = new NativeTextField("", style);
        nativeField.setAlignment(9);

        ImageActor img = new ImageActor(iconRegion);
        img.setPosition(34, (this.getHeight() - img.getHeight()) / 2);

        // The icon sits 34 px from the left edge. The field starts one 34 px gap after the icon,
        // and its width leaves a third 34 px gap on the right. Example: a 400 px background and a
        // 40 px icon give x = 108 and width 258, so the field ends at 366.
        nativeField.setSize(this.getWidth() - 34 * 3 - img.getWidth(), this.getHeight());
        nativeField.setX(34 * 2 + img.getWidth());

        this.addActor(img);
        this.addActor(nativeField);
    }

}
