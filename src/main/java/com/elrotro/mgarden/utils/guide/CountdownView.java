/*
 * Displays a seconds countdown over a background image and runs the callback given to setOnFinish
 * when it reaches zero. Attaching the group to a stage refreshes the label and starts a repeating
 * one-second action, and detaching clears that action. A skippable view appends the skip text 跳过
 * and runs the same callback on any click. The number of ticks is fixed from secondsLeft when the
 * countdown starts, so setSecondsLeft has to be called before the view is attached.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 倒计时控件，可跳过时点击即结束
 */
public class CountdownView extends Group implements Disposable {
    Texture bgTexture;
    NativeFont font;
    NativeLabel countLabel;
    /**
     * Decremented by each tick and not reset on detach, so adding the view again resumes from the
     * remaining value.
     */
    int secondsLeft = 3;
    private final boolean skippable;
    private final TintOnTouchImage bgImage;
    private Runnable onFinish;

    public CountdownView(boolean skippable) {
        this.skippable = skippable;
        bgImage = new TintOnTouchImage("logo/countdown_bg.png");
        setSize(bgImage.getWidth(), bgImage.getHeight());
        addActor(bgImage);

        font = new NativeFont();
        font.setTextColor(Color.WHITE);
        font.setSize(28);
        font.setBold(true);
        font.appendText("0123");

        Label.LabelStyle style = new Label.LabelStyle();
        style.fontColor = new Color(0xfffffffe);
        style.font = font;

        countLabel = new NativeLabel("3", style);
        // This placement uses the constructor-time label size with a 5-pixel downward shift;
        // setStage re-centres without the shift once the real text is set.
        countLabel.setPosition((getWidth() - countLabel.getWidth()) / 2, (getHeight() - countLabel.getHeight()) / 2 - 5);
        addActor(countLabel);
        if (this.skippable) {
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Runs onFinish at once; the scheduled ticks keep going until the view leaves
                    // the stage or stopCountdown is called.
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            });
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            countLabel.setText(secondsLeft + (skippable ? "跳过" : ""));
            countLabel.setPosition((getWidth() - countLabel.getWidth()) / 2, (getHeight() - countLabel.getHeight()) / 2);
            startCountdown();
        } else {
            stopCountdown();
        }
    }

    public void setSecondsLeft(int secondsLeft) {
        // Values below 3 are raised to 3, so 1 becomes 3 while 5 stays 5.
        this.secondsLeft = secondsLeft < 3 ? 3 : secondsLeft;
    }

    void startCountdown() {
        // Clearing first keeps repeated attaches from stacking two countdowns, but it also drops
        // every other action on this group.
        stopCountdown();

        // Runs secondsLeft + 1 ticks, one second apart. With 3, the ticks show 3, 2, 1 and then 0,
        // and the fourth tick calls onFinish instead of decrementing.
        addAction(
                Actions.repeat(
                        secondsLeft + 1,
                        Actions.delay(1,
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        countLabel.setText((secondsLeft <= 0 ? 0 : secondsLeft) + (skippable ? "跳过" : ""));
                                        // Re-centred on each tick because the label width follows
                                        // the text.
                                        countLabel.setPosition((getWidth() - countLabel.getWidth()) / 2, (getHeight() - countLabel.getHeight()) / 2);
                                        if (secondsLeft <= 0) {
                                            if (onFinish != null) {
                                                onFinish.run();
                                            }
                                        } else {
                                            secondsLeft--;
                                        }
                                    }
                                }))
                )
        );
    }

    public void stopCountdown() {
        clearActions();
    }

    @Override
    public void dispose() {
        // Each resource is disposed in its own try, so a failure in one still lets the other be
        // released.
        if (bgTexture != null) {
            try {
                bgTexture.dispose();
            } catch (Exception ignore) {
            }
        }
        if (font != null) {
            try {
                font.dispose();
            } catch (Exception ignore) {
            }
        }
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }
}
