/*
 * Shows a short text message as a fading toast on a scene2d Stage. showMessage shortens long text,
 * creates a Toast2 and has show add it with alpha 0. It then runs a 0.3 s fade-in, a 1 s hold, a
 * 0.3 s fade-out and removal. The label is built in setStage when the group is attached. The font
 * and background are static and made lazily on the first attach, so every toast shares them until
 * releaseResources disposes them.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * toast提示
 */
public class Toast2 extends Group {
    String message;

    static NinePatchDrawable background;
    static NativeFont font;
    NativeLabel toast;

    public Toast2(String message) {
        this.message = message;
    }

    /**
     * Disposes the shared texture and font and nulls them, so the next attached toast recreates
     * both.
     */
    public static void releaseResources() {
        if (background != null && background.getPatch() != null && background.getPatch().getTexture() != null) {
            background.getPatch().getTexture().dispose();
            background = null;
        }
        if (font != null) {
            try {
                font.dispose();
            } catch (Exception e) {
                // If font disposal throws, the method returns, but finally still nulls the font.
                return;
            } finally {
                font = null;
            }
        }
    }

    private void show(Stage stage) {
        if (message != null && message.length() > 0) {
            // Alpha starts at 0 so the fade-in begins from invisible.
            getColor().a = 0;
            stage.addActor(this);
            addAction(Actions.sequence(Actions.fadeIn(.3f), Actions.delay(1f), Actions.fadeOut(.3f), Actions.removeActor()));

        }
    }

    public static void showMessage(Stage stage, String message) {
        // Any exception is printed rather than passed to the caller.
        try{
        if (message != null && message.length() > 0 && stage != null) {
            // Text longer than 12 characters keeps its first 10 plus "...", so a 15-character
            // message shows as 13 characters.
            if (message != null && message.length() > 12) {
                message = message.substring(0, 10) + "...";
            }
            new Toast2(message).show(stage);
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // setStage also runs with null when the removeActor action detaches the group, and that
        // case builds nothing.
        if (stage != null) {
            if (font == null) {
                font = new NativeFont();
                font.setTextColor(Color.WHITE);
                font.setSize(30);
            }
            if (background == null) {
                // A 3x3 pixmap with 1-pixel borders on each side leaves a 1-pixel center that the
                // nine-patch stretches to the label size. Color(int) reads the value as packed
                // RGBA8888.
                Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
                pixmap.setColor(new Color(0xaa));
                pixmap.fill();
                background = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
                pixmap.dispose();
            }
            Label.LabelStyle style = new Label.LabelStyle();
            style.background = background;
            style.font = font;
            style.fontColor = Color.WHITE;
            // Each non-null attach creates and adds a new label.
            toast = new NativeLabel(message, style);
            toast.setAlignment(Align.center);
            toast.setSize(400, 60);
            setSize(400, 60);
            addActor(toast);
            // Centers horizontally and places the bottom at 5/6 of the stage height. On an 800x480
            // stage that gives x=(800-400)/2=200 and y=400.
            setPosition((stage.getWidth() - toast.getWidth()) / 2, stage.getHeight() * 5 / 6);
        }
    }
}
