/*
 * Shows a modal arithmetic check: a single-digit sum is drawn, a 3 by 3 keypad of digits 1 to 9
 * appends one digit to it, and a right answer hides the dialog and runs the onSuccess callback. A
 * wrong answer shakes the dialog and draws a new sum. The widgets are built in setStage when the
 * dialog is added to a stage, and setStage with null disposes the font and stops the last sound.
 * The disposed flag makes dispose run once and stops generateQuestion from doing anything
 * afterwards.
 */
package com.elrotro.mgarden.parent;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.ImageActor;

import java.util.Random;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeFontPaint;

public class PasswordDialog extends Dialog implements Disposable{
    /**
     * The atlas is fetched from the shared loader when the dialog is created, so it must already
     * be loaded before the constructor runs.
     */
    TextureAtlas atlas = AssetLoader.getInstance().get("main/imgs/password.atlas");
    NativeFont font;
    Runnable onSuccess;
    Image inputBox;
    Label answerLabel;
    Sound sound;
    public PasswordDialog(String title,  WindowStyle windowStyle,final Runnable onSuccess) {
        super(title, windowStyle);
       // The paint draws white fake-bold text; the font is then set to size 50 and the title label
       // draws it at 0.8 scale.
       NativeFontPaint paint=new NativeFontPaint(28, Color.WHITE);
        paint.setFakeBoldText(true);
        font=new NativeFont(paint);
        font.setSize(50);
        // Pre-builds glyphs for the digits, the operators and the title text so the labels can
        // draw them without adding characters later.
        font.appendText("0123456789+-=答案错误输入正确");
        setSize(556,770);
        setBackground(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_password01"),20,20,20,20)));
        this.onSuccess = onSuccess;
    }
    /**
     * Writes the question into answerLabel and stores the expected sum as its user object;
     * setStage must have created inputBox first, because the label is centred on it.
     */
    public void generateQuestion(Label answerLabel){
        if(disposed)
            return;
        // shake the dialog when an earlier question is replaced
        if(answerLabel.getUserObject()!=null){
            addAction(Actions.repeat(10, Actions.sequence(Actions.moveBy(10,0,0.01f),Actions.moveBy(-10,0,0.01f),Actions.moveBy(0,0.01f))));
        }
        // anum is 0 to 4 and bnum is 0 to 5, and bnum is redrawn while both are 0, so the sum is
        // always 1 to 9 and a single keypad digit can answer it.
        Random random = new Random();
        int anum = random.nextInt(5);
        random = new Random();
        int bnum = random.nextInt(6);
        while(bnum==0&&anum==0){
            random = new Random();
            bnum = random.nextInt(6);
        }
        answerLabel.setText(anum+"+"+bnum+"=");
        // For a question of 3 and 4 the label reads "3+4=" and the user object is the Integer 7.
        answerLabel.setUserObject(bnum+anum);
        answerLabel.setPosition(inputBox.getX()+(inputBox.getWidth()-answerLabel.getPrefWidth())/2,inputBox.getY()+(inputBox.getHeight()-answerLabel.getPrefHeight())/2);
    }
    boolean disposed;
    boolean fontDisposed;

    @Override
    public void dispose() {
        // Only the first call releases anything; an exception from the font's dispose is
        // swallowed, and fontDisposed is set either way.
        if (!disposed) {
            disposed = true;
            if (font != null) {

                try {
                    font.dispose();
                } catch (Exception e) {
                } finally {
                    fontDisposed = true;
                }
            }
            // Stops only the most recent sound assigned by a keypad press.
            if(sound!=null){
                sound.stop();
            }



        }
    }


    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Being removed from a stage disposes the dialog; being added builds the title, panel,
        // input box, question label and keypad.
        if(stage == null)
            dispose();
        else{
            setSize(556,770);
            final Label.LabelStyle labelStyle=new Label.LabelStyle();
            labelStyle.font = font;
            Label title=new Label("输入正确答案",labelStyle);
            title.setColor(Color.WHITE);
            title.setFontScale(0.8f);
            title.setPosition((getWidth() - title.getPrefWidth())/2, getHeight()-27-50);
            addActor(title);
            final ImageActor bg=new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_password"),20,20,20,20)));
            // The inner panel is inset 20 pixels on each side and stops 218 pixels below the
            // dialog's top, leaving room for the title and the input box.
            bg.setSize(getWidth()-40,getHeight()-218-20);
            bg.setPosition(20,20);
            addActor(bg);
            inputBox=new Image(atlas.findRegion("input_password"));
            inputBox.setPosition((getWidth()-inputBox.getWidth())/2, getHeight()-106-inputBox.getHeight());
            addActor(inputBox);
            answerLabel=new Label("",labelStyle);
            answerLabel.setColor(new Color(0f,0.6666667f,0.90588236f,1));
            generateQuestion(answerLabel);
            addActor(answerLabel);
            // Button i shows digit i + 1 and holds it as its user object, so pressing a button
            // appends that digit to the label.
            for(int i=0;i<9;i++){
                final ImageButton numbutton=new ImageButton(new TextureRegionDrawable(atlas.findRegion("button_number"+(i+1)+"_normal")),new TextureRegionDrawable(atlas.findRegion("button_number"+(i+1)+"_press")));
                numbutton.setUserObject(i+1);
                // Columns are the button width plus 54 apart, starting at x = 50; rows go down
                // from y = 496 with 20-pixel gaps, so row 0 sits at 496 - h and row 2 at 456 - 3h,
                // putting 1, 2 and 3 on top.
                numbutton.setPosition((numbutton.getWidth()+54)*(i%3)+50,496-(20*(i/3))-(numbutton.getHeight()*((i/3+1))));
                numbutton.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        sound = AssetLoader.getInstance().get("music/voice/sfx_jisuanqi_shuzianjian.mp3");
                        sound.play(0.3f);
                        // The question text is only four characters, so this check lets the digit
                        // through and each press completes one answer.
                        if(answerLabel.getText().length()<=10)
                            answerLabel.setText(""+answerLabel.getText()+numbutton.getUserObject());

                        // the digits after '=' are compared with the stored sum
                        if(answerLabel.getText().toString().split("=").length<2)
                            generateQuestion(answerLabel);
                        else if((answerLabel.getUserObject()+"").equals(answerLabel.getText().toString().split("=")[1])) {
                            // Hides the dialog before running onSuccess; onSuccess is skipped when
                            // it is null.
                            hide();
                            sound = AssetLoader.getInstance().get("music/voice/sfx_jisuanqi_zhengque.mp3");
                            sound.play();
                            if (PasswordDialog.this.onSuccess != null)
                                PasswordDialog.this.onSuccess.run();
                        }
                        else{
                            // The label still has the old sum as its user object, so
                            // generateQuestion also starts the shake before drawing the new sum.
                            generateQuestion(answerLabel);
                            sound = AssetLoader.getInstance().get("music/voice/sfx_jisuanqi_cuowu.mp3");
                            sound.play();
                        }
                    }
                });
                addActor(numbutton);
            }
            addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The click's x and y are local to the dialog, so any value below 0 or beyond
                    // the width or height means the tap landed outside it and the dialog is
                    // hidden.
                    if(x<0||y<0||x>getWidth()||y>getHeight()){
                        hide();
                    }
                }
            });
        }

    }
}
