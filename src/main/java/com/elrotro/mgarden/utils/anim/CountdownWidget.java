/*
 * Round countdown badge: a grey 64x64 circle texture with a centred white number drawn by a native
 * font. Adding it to a stage shows the current count and starts a once-per-second action that
 * lowers it; at zero it shows 0 and runs the finish callback, and removing it from the stage
 * cancels the action. It owns the texture and font and frees them in dispose.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 显示倒计时数字的圆形控件
 */
public class CountdownWidget extends Group implements Disposable {
    Texture texture;
    NativeFont font;
    NativeLabel label;
    private Runnable onFinish;
    /**
     * Number still to show; setStartCount keeps it at 3 or more, and it drops to 0 as the
     * countdown runs and is not reset.
     */
    int remaining = 3;

    public CountdownWidget() {
        // 数字容器
        Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xBFBFBFFF));
        pixmap.fillCircle(32, 32, 32);
        setSize(64, 64);
        texture = new Texture(pixmap);
        // The texture has taken the pixels, so the pixmap is no longer needed.
        pixmap.dispose();

        Image image = new Image(texture);
        image.setSize(getWidth(), getHeight());
        addActor(image);


        // 数字
        font = new NativeFont();
        font.setTextColor(Color.WHITE);
        font.setSize(32);
        font.setBold(true);
        // Preloads glyphs for the digits 0 to 3.
        font.appendText("0123");
        Label.LabelStyle style = new Label.LabelStyle();
        style.fontColor = new Color(0xfffffffe);
        style.font = font;

        label = new NativeLabel("3", style);
        // Centres the label, nudged 5 units down.
        label.setPosition((getWidth() - label.getWidth()) / 2, (getHeight() - label.getHeight()) / 2 - 5);
        addActor(label);
    }

    void startCountdown() {
        stopCountdown();

        // Runs remaining + 1 ticks one second apart. With remaining 3, the ticks show 3, 2 and 1,
        // each then decrementing, and the fourth shows 0 and calls onFinish at about 4 s.
        addAction(Actions.repeat(remaining + 1, Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                label.setText("" + (remaining <= 0 ? 0 : remaining));
                label.setPosition((getWidth() - label.getWidth()) / 2, (getHeight() - label.getHeight()) / 2 - 5);

                if (remaining <= 0) {
                    if (onFinish != null) {
                        onFinish.run();
                    }
                } else {
                    remaining--;
                }
            }
        }))));
    }

    public void setStartCount(int n) {
        // Values below 3 become 3 (1 gives 3, 5 stays 5); the new value shows when the widget is
        // next added to a stage.
        remaining = n < 3 ? 3 : n;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    public void stopCountdown() {
        // Removes every action on this group, not only the countdown.
        clearActions();
    }

    @Override
    public void dispose() {
        if (texture != null) {
            try {
                texture.dispose();
            } catch (Exception ignored) {
            }
        }
        if (font != null) {
            try {
                font.dispose();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            label.setText("" + remaining);
            label.setPosition((getWidth() - label.getWidth()) / 2, (getHeight() - label.getHeight()) / 2 - 5);
            startCountdown();
        } else {
            stopCountdown();
        }
    }
}
