/*
 * A password dialog that asks a random single-digit addition question and answers it with a 3x3
 * keypad of digit buttons. The constructor loads the keypad sounds, the atlas and the font, and
 * stores the success callback. The widgets are built only when the dialog is placed on a stage.
 * Each key press appends a digit and checks it against the sum kept on the question label. A right
 * answer hides the dialog and runs the callback; a wrong one shakes the dialog and asks a new
 * question. Removing the dialog from a stage disposes it.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.Random;

import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeFontPaint;

public class PasswordDialog extends Dialog implements Disposable {
    /**
     * Supplies the background, panel, input field and keypad button regions; it is fetched from
     * AssetLoader, so this class does not dispose it.
     */
    TextureAtlas atlas;
    Image inputImage;
    /**
     * Its user object holds the expected sum as an Integer, and it is null until the first
     * question is asked.
     */
    Label questionLabel;
    Runnable onSuccess;
    /**
     * An invisible child used only to run the delayed result actions, so that clearing its actions
     * never cancels the shake actions on the dialog itself.
     */
    private Actor animActor;
    NativeFont font;
    /**
     * Holds whichever sound played last, so that dispose can stop it.
     */
    Sound typeSound;


    public PasswordDialog(String title, Window.WindowStyle style, Runnable runnable) {
        super(title, style);
        AssetLoader.getInstance().load("music/voice/sfx_jisuanqi_shuzianjian.mp3");
        AssetLoader.getInstance().load("music/voice/sfx_jisuanqi_cuowu.mp3");
        AssetLoader.getInstance().load("music/voice/sfx_jisuanqi_zhengque.mp3");
        atlas = (TextureAtlas) ((AssetLoader.getInstance())).get("main/imgs/password.atlas");
        NativeFontPaint paint = new NativeFontPaint(28, Color.WHITE);
        paint.setFakeBoldText(true);
        font = new NativeFont(paint);
        font.setSize(50);
        // Adds the digits, operators and prompt characters ahead of time so the font has glyphs
        // for every label text this dialog shows.
        font.appendText("0123456789+-=答案错误输入正确");
        setBackground(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_password01"), 20, 20, 20, 20)));
        onSuccess = runnable;
    }

    /**
     * Set once by dispose; after that, refreshQuestion does nothing and dispose returns at once.
     */
    boolean disposed = false;
    boolean fontDisposed;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Widgets are created on each non-null stage, so the layout below depends on the fixed
        // 556x770 size set first.
        if (stage != null) {
            addActor(animActor = new Actor());
            setSize(556, 770);
            Label.LabelStyle style = new Label.LabelStyle();
            style.font = font;
            Label label = new Label("输入正确答案", style);
            label.setColor(Color.WHITE);
            label.setFontScale(0.8f);
            label.setPosition((getWidth() - label.getPrefWidth()) / 2, getHeight() - 27 - 50);
            addActor(label);
            TextureImage textureImage = new TextureImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_password"), 20, 20, 20, 20)));
            textureImage.setSize(getWidth() - 20 - 20, getHeight() - 20 - 190 - 8 - 20);
            textureImage.setPosition(20, 20);
            addActor(textureImage);

            inputImage = new Image(atlas.findRegion("input_password"));
            inputImage.setPosition((getWidth() - inputImage.getWidth()) / 2, getHeight() - 114 - inputImage.getHeight() + 8);
            addActor(inputImage);

            questionLabel = new Label("", style);
            questionLabel.setColor(new Color(0.0f, 0.6666667f, 0.90588236f, 1));
            // Called before the keypad exists, so the user object is still null here and no shake
            // happens.
            refreshQuestion(questionLabel);
            addActor(questionLabel);

            for (int i = 0; i < 9; i++) {
                final ImageButton imageButton = new ImageButton(new TextureRegionDrawable(atlas.findRegion("button_number" + (i + 1) + "_normal")),
                        new TextureRegionDrawable(atlas.findRegion("button_number" + (i + 1) + "_press")));
                imageButton.setUserObject(i + 1);
                // Lays out a 3x3 grid with column i%3 and row i/3. For example, i=4 sits at column
                // 1 and row 1, so x is 50 + 54 + width and y is 496 - 20 - 2*height.
                imageButton.setPosition(50 + (i % 3) * (54 + imageButton.getWidth()), 496 - (i / 3) * 20 - (i / 3 + 1) * imageButton.getHeight());
                imageButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        typeSound = (Sound) AssetLoader.getInstance().get("music/voice/sfx_jisuanqi_shuzianjian.mp3");
                        if (typeSound != null)
                            typeSound.play(0.3f);
                        // The text is at most 4 characters, such as "3+4=", before a key is
                        // pressed, so this cap does not stop the first digit.
                        if (questionLabel.getText().length() <= 10)
                            questionLabel.setText("" + questionLabel.getText() + imageButton.getUserObject());
                        // Splitting "3+4=" drops the trailing empty string and gives one part,
                        // while "3+4=7" gives two parts. With one part, nothing was appended, so a
                        // new question is shown.
                        if (questionLabel.getText().toString().split("=").length < 2) {
                            refreshQuestion(questionLabel);
                            return;
                        }
                        // Sums range from 1 to 9, so a single key press decides the answer. For
                        // example, a stored 7 against the typed "7" counts as correct.
                        if (("" + questionLabel.getUserObject()).equals(questionLabel.getText().toString().split("=")[1])) {
                            typeSound = (Sound) AssetLoader.getInstance().get("music/voice/sfx_jisuanqi_zhengque.mp3");
                            if (typeSound != null)
                                typeSound.play();
                            animActor.clearActions();
                            // Input stays off during the 0.5-second delay so no extra key press
                            // can change the answer being judged.
                            setTouchable(Touchable.disabled);
                            animActor.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    PasswordDialog.this.hide();
                                    setTouchable(Touchable.enabled);
                                    if (onSuccess != null)
                                        onSuccess.run();
                                }
                            })));
                        } else {
                            animActor.clearActions();
                            setTouchable(Touchable.disabled);
                            animActor.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    setTouchable(Touchable.enabled);
                                    typeSound = (Sound) AssetLoader.getInstance().get("music/voice/sfx_jisuanqi_cuowu.mp3");
                                    if (typeSound != null)
                                        typeSound.play();
                                    refreshQuestion(questionLabel);
                                }
                            })));
                        }
                    }
                });
                addActor(imageButton);
            }
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // x and y are in the dialog's local coordinates, so any click outside 0..width
                    // and 0..height closes the dialog.
                    if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
                        hide();
                    }
                }
            });
            if (stage instanceof BaseStage) {
                setOrigin(Align.center);
                // Scales by the visible stage height divided by 800. For example, if the screen
                // shows 400 stage units top to bottom, the scale is 0.5, taken about the centre.
                setScale((stage.screenToStageCoordinates(new Vector2(0, 0)).y - stage.screenToStageCoordinates(new Vector2(0, Gdx.graphics.getHeight())).y) / 800f);
            }
        } else {
            // A null stage means the dialog was removed, for example after hide finishes. Its
            // resources are released here, so the same instance cannot ask questions again.
            dispose();
        }
    }

    // Shakes the dialog if a question was already shown, then shows a new addition question.
    public void refreshQuestion(Label questionLabel) {
        if (disposed)
            return;
        // A non-null user object means a question was already shown, so the shake marks a replaced
        // or wrong answer.
        if (questionLabel.getUserObject() != null) {
            addAction(Actions.repeat(10, Actions.sequence(Actions.moveBy(10, 0, 0.01f), Actions.moveBy(-10, 0, 0.01f), Actions.moveBy(0, 0.01f))));
        }
        // a is in 0..4 and b in 0..5, and b is drawn again until the pair is not 0+0, so the sum
        // is always in 1..9 and matches a keypad digit.
        int a = new Random().nextInt(5);
        int b = new Random().nextInt(6);
        while (b == 0 && a == 0) {
            b = new Random().nextInt(6);
        }
        questionLabel.setText(a + "+" + b + "=");
        questionLabel.setUserObject(a + b);
        // Centres the question inside the input field image, using the label's preferred size for
        // the new text.
        questionLabel.setPosition(inputImage.getX() + (inputImage.getWidth() - questionLabel.getPrefWidth()) / 2
                , inputImage.getY() + (inputImage.getHeight() - questionLabel.getPrefHeight()) / 2);
    }

    @Override
    public void dispose() {
        // dispose can be reached both from setStage(null) and from an outside call, so the flag
        // makes the cleanup run once.
        if (disposed)
            return;
        if (animActor != null)
            animActor.clearActions();
        disposed = true;
        // Errors while freeing the font are swallowed, and fontDisposed is set either way.
        if (font != null) {
            try {
                font.dispose();
            } catch (Exception e) {
            } finally {
                fontDisposed = true;
            }
        }
        if (typeSound != null)
            typeSound.stop();
        if (getStyle() != null && getStyle().titleFont != null) {
            try {
                getStyle().titleFont.dispose();
            } catch (Exception e) {
            }
        }
        // These unload calls pair with the three load calls in the constructor.
        AssetLoader.getInstance().unload("music/voice/sfx_jisuanqi_shuzianjian.mp3");
        AssetLoader.getInstance().unload("music/voice/sfx_jisuanqi_cuowu.mp3");
        AssetLoader.getInstance().unload("music/voice/sfx_jisuanqi_zhengque.mp3");
    }
}
