/*
 * Shows a short message as an on-stage label that fades in, holds and fades out, or passes it to
 * the native toast on Android. show either delegates or truncates the text, then builds a toast
 * whose display replaces any earlier one and adds it to the stage. That add runs setStage, which
 * lazily creates the font and background shared by all instances and lays out the label.
 * releaseResources frees those shared objects so the next toast rebuilds them.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.platform.Platform;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 提示小信息，短暂显示后淡出
 */
public class Toast2 extends Group {

    static NinePatchDrawable bgDrawable;
    static NativeFont font;

    String message;
    NativeLabel label;

    public Toast2(String message) {
        this.message = message;
        // display looks up this name to remove the previous toast before adding a new one.
        setName("Toast");
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            if (font == null) {
                font = new NativeFont();
                font.setTextColor(Color.WHITE);
                font.setSize(30);
            }
            if (bgDrawable == null) {
                Pixmap pm = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
                pm.setColor(new Color(170));
                pm.fill();
                bgDrawable = new NinePatchDrawable(new NinePatch(new Texture(pm), 1, 1, 1, 1));
                // The pixmap is only needed to build the texture and is freed right after.
                pm.dispose();
            }
            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.background = bgDrawable;
            labelStyle.font = font;
            labelStyle.fontColor = Color.WHITE;
            label = new NativeLabel(message, labelStyle);
            label.setAlignment(Align.center);
            // Width is the text width plus 80, with a minimum of 400: text 250 wide gives 400, and
            // text 400 wide gives 480. Height is fixed at 60.
            label.setSize(Math.max(label.getWidth() + 80, 400), 60F);
            setSize(label.getWidth(), 60F);
            addActor(label);
            if (stage instanceof BaseStage) {
                // On a BaseStage the y is its bottom inset minus twice the label height (120); on
                // other stages the toast sits at five sixths of the stage height.
                setPosition((stage.getWidth() - label.getWidth()) / 2F, ((BaseStage) stage).getBottomInset() - label.getHeight() * 2);
            } else {
                setPosition((stage.getWidth() - label.getWidth()) / 2F, stage.getHeight() * 5F / 6F);
            }
        }
    }

    public static void releaseResources() {
        if (bgDrawable != null && bgDrawable.getPatch() != null && bgDrawable.getPatch().getTexture() != null) {
            bgDrawable.getPatch().getTexture().dispose();
            bgDrawable = null;
        }
        if (font != null) {
            try {
                font.dispose();
            } catch (Exception ignore) {
            } finally {
                // The reference is cleared even if dispose throws, so the next attach builds a
                // fresh font.
                font = null;
            }
        }
    }

    private void display(Stage s) {
        if (message != null && message.length() > 0) {
            Actor actor = s.getRoot().findActor("Toast");
            if (actor != null) {
                actor.remove();
            }
            // Starts transparent so the fade-in begins from zero. The whole sequence takes 1.6
            // seconds, and then the toast removes itself.
            getColor().a = 0F;
            s.addActor(this);
            addAction(Actions.sequence(Actions.fadeIn(.3F), Actions.delay(1F), Actions.fadeOut(.3F), Actions.removeActor()));
        }
    }

    public static void show(Stage s, String msg) {
        try {
            // On Android with an app manager available, the message goes untruncated to the native
            // toast.
            if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android && Platform.get() != null && Platform.get().getAppManager() != null) {
                Platform.get().getAppManager().showToast(Gdx.app, msg);
            } else if (msg != null && msg.length() > 0 && s != null) {
                // Messages over 20 characters keep the first 18 plus an ellipsis, so 25 characters
                // become 21.
                if (msg.length() > 20) {
                    msg = msg.substring(0, 18) + "...";
                }
                Toast2 toast = new Toast2(msg);
                toast.display(s);
            }
        } catch (Exception e) {
            // Exceptions are printed rather than passed to the caller.
            e.printStackTrace();
        }
    }

}
