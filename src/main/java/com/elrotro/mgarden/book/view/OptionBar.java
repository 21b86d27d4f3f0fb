/*
 * Draws a bar of evenly spaced option images over a frame image, with a sub-label image under each
 * option and a locator marker above whichever sub-label is showing. The frame and locator exist
 * from construction, but the option and sub-label images are built only when the bar joins a
 * stage, so items stays empty until then. Clicking an option plays a sound, reports the option's
 * number to the callback and reveals its sub-label. setProgress reveals a sub-label chosen from a
 * progress value. Only one sub-label shows at a time, and the locator slides to it.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class OptionBar extends BaseBookView {
    private final TextureImage frame;
    private final TextureImage locator;
    private final Group itemGroup;
    private ModuleHost.TextCallback listener;
    /**
     * Holds the sub-label images in option order, so index i belongs to the option named i+1; the
     * option images themselves are not kept here.
     */
    private Array<TextureImage> items = new Array<>();
    private String[] labels;
    private String[] subLabels;
    /**
     * One listener is shared by every option image. The option's name, "1" to "n", is both the
     * text the callback receives and the 1-based index of the sub-label to show. If no callback is
     * set, only the sound plays.
     */
    ClickListener itemClickListener=new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Sound sound=(Sound)AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
            if(sound!=null){
                sound.play();
            }
            if(listener!=null){
                listener.onText(event.getListenerActor().getName());
                int level=Integer.parseInt(event.getListenerActor().getName());
                // A level larger than items.size leaves every sub-label as it was.
                if(items.size>=level){
                    for(int i=0;i<items.size;i++){
                        items.get(i).setVisible(i==level-1);
                        if(i==level-1){
                            locator.clearActions();
                            // Centers the locator horizontally over the chosen sub-label and puts
                            // its bottom at the sub-label's top edge, easing there over one
                            // second; clearing first stops any slide still running.
                            locator.addAction(Actions.moveTo(items.get(i).getX()+(items.get(i).getWidth()-locator.getWidth())/2,items.get(i).getTop(),1,Interpolation.circleOut));
                        }
                    }
                }
            }
        }
    };
    private final String title;

    public OptionBar(String[] labels, String[] subLabels, String title) {
        this.frame=new TextureImage(title);
        // Frames whose path contains "pinyin" are stretched 2% wider; the bar's size below still
        // uses the unscaled width.
        this.frame.setScaleX(title.contains("pinyin")?1.02f:1f);
        itemGroup=new Group();
        itemGroup.addActor(this.frame);
        this.addActor(itemGroup);
        this.setSize(this.frame.getWidth(), this.frame.getHeight());
        locator=new TextureImage("classes/pinyin/imgs/ic_location.png");
        this.addActor(locator);
        this.labels=labels;
        this.subLabels=subLabels;
        this.title=title;
    }

    @Override
    public void setCallback(ModuleHost.TextCallback callback) {
        this.listener=callback;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Options are built here rather than in the constructor, so they exist only once the bar
        // is on a stage. subLabels must be at least as long as labels, since both are read at each
        // index of labels.
        if(stage!=null){
            items.clear();
            for(int i=0;i<labels.length;i++){
                TextureImage opt=new TextureImage(labels[i]);
                // Takes the frame width minus 10 on each side, splits it into equal slots and
                // centers each option in its slot. With a 420-wide frame and four labels, the
                // centers fall at 60, 160, 260 and 360. Each option is also centered vertically in
                // the frame.
                opt.setPosition(itemGroup.getX()+10+(frame.getWidth()-20)*((i+0.5f)/labels.length)-opt.getWidth()/2,(frame.getHeight()-opt.getHeight())/2);
                opt.setName(""+(i+1));
                opt.addListener(itemClickListener);
                itemGroup.addActor(opt);
                TextureImage optS=new TextureImage(subLabels[i]);
                // The sub-label shares its option's slot center and sits 3 units lower.
                optS.setPosition(itemGroup.getX()+10+(frame.getWidth()-20)*((i+0.5f)/labels.length)-optS.getWidth()/2,(frame.getHeight()-optS.getHeight())/2-3);
                optS.setName(""+(i+1));
                // Only the first sub-label starts visible, and the locator is placed over it at
                // once, without animation.
                if(i==0){
                    optS.setVisible(true);
                    locator.setPosition(optS.getX()+(optS.getWidth()-locator.getWidth())/2,optS.getTop());
                }else {
                    optS.setVisible(false);
                }
                items.add(optS);
                itemGroup.addActor(optS);
            }
        }
    }

    @Override
    public void showMessage(String msg, ClassEntryButton.ClassButtonState state) {

    }

    @Override
    public void setProgress(int progress) {
        // Map the progress value to the index of the item to highlight
        if(title.contains("pinyin")){
            if(progress>1){
                if(progress<=7){
                    progress=1;
                }else if(progress<=10){
                    progress=2;
                }else if(progress<=13){
                    progress=3;
                }else {
                    progress=4;
                }
            }else{
                progress=0;
            }
        }else{
            if(progress>3){
                if(progress<=7){
                    progress=1;
                }else if(progress<=11){
                    progress=2;
                }else if(progress<=14){
                    progress=3;
                }
            }else{
                progress=0;
            }
        }
        // Same visibility change and locator slide as a click, but with no sound or callback.
        for (int i=0;i<items.size;i++){
            if(i==progress){
                Vector2 vector2=new Vector2();
                items.get(i).localToParentCoordinates(vector2);
                items.get(i).setVisible(true);
                locator.clearActions();
                locator.addAction(Actions.moveTo(items.get(i).getX()+(items.get(i).getWidth()-locator.getWidth())/2,items.get(i).getTop(),1,Interpolation.circleOut));
            }else{
                items.get(i).setVisible(false);
            }
        }
    }

    @Override
    public void setModuleEnabled(String classType, boolean enable) {

    }

    @Override
    public void dispose() {
        // Only empties the list; the actors stay in itemGroup.
        items.clear();
    }
}
