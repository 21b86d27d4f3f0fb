/*
 * Full-screen purchase prompt that builds itself when added to a stage: a dimming mask, the buy
 * image as content and a close button, followed by an intro animation and an unlock sound. Tapping
 * the content is the confirm path and tapping the close button the cancel path. Both run
 * animateOut, which removes the dialog once the close button finishes fading. Only the confirm
 * path runs onDismiss and sends the tracking event, which needs setClassInfo to have been called
 * first. Removal from the stage stops and disposes the unlock sound.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;

public class PurchaseDialog extends Group {

    /**
     * Source of the name, id and class type sent with the purchase event; if it is null, no event
     * is sent.
     */
    private ClassInfoBean classInfo;       //课程信息，用于购买时打点
    private TintOnTouchImage closeButton;
    private Group content;
    private Music unlockSound;
    private TextureImage buyImage;
    /**
     * Run after removal only when the user confirmed.
     */
    Runnable onDismiss;
    private TextureImage mask;
    /**
     * Attached to the content in setStage, so a tap on the buy image confirms.
     */
    private ClickListener contentClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            notifyStageClosed();
            animateOut(true);
        }
    };


    public PurchaseDialog(Runnable onDismiss) {
        super();

        this.onDismiss = onDismiss;
    }

    /**
     * Slides the content in from above the top edge to the centre over 0.3 seconds while the mask
     * rises to half opacity. The close button's listener is attached only after its fade-in
     * finishes, so it cannot be tapped mid-animation. Its listeners are cleared first so they do
     * not stack.
     */
    private void animateIn() {
        closeButton.clearListeners();

        mask.addAction(Actions.alpha(0.5f, 0.3f));

        content.setY(getHeight());
        content.addAction(Actions.moveTo((getWidth() - content
                .getWidth()) / 2, (getHeight() - content.getHeight())
                / 2f, 0.3f, Interpolation.exp5In));

        closeButton.addAction(Actions.fadeOut(0));
        closeButton.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        notifyStageClosed();
                        animateOut(false);
                    }
                });
            }
        })));

        addListener(new ClickListener());

    }

    /**
     * Clears the close listener so it cannot fire twice, fades the mask out and slides the content
     * below the bottom edge, each over 0.3 seconds. The removal runs at the end of the close
     * button's sequence. confirmed is true for the content tap and false for the close button.
     */
    private void animateOut(final boolean confirmed) {
        closeButton.clearListeners();

        mask.addAction(Actions.fadeOut(0.3f));
        content.addAction(Actions.moveTo((getWidth() - content
                .getWidth()) / 2, -getHeight(), 0.3f, Interpolation.exp5In));
        closeButton.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // remove() detaches the dialog, which calls setStage(null) and so releases the
                // sound.
                remove();
                if (onDismiss != null && confirmed) {
                    onDismiss.run();
                }
                if (confirmed) {
                    trackPurchase(classInfo);
                }
            }
        })));
    }

    public void setClassInfo(ClassInfoBean classInfo) {
        this.classInfo = classInfo;
    }

    /**
     * 打购买点
     */
    private void trackPurchase(ClassInfoBean classInfo) {
        if (Platform.get() != null && Platform.get().getAppManager() != null && classInfo != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("SecondClassMoudle", "Purchase");
            map.put("CategoryName", classInfo.getName());
            map.put("CategoryID", classInfo.getId());
            map.put("ProducID", classInfo.getClassType());
            String page = "SongList";
            if ("HI".equalsIgnoreCase(classInfo.getClassType())) {
                page = "HistoryList";
            } else if ("SE".equalsIgnoreCase(classInfo.getClassType())) {
                page = "ScienceList";
            } else if ("GE".equalsIgnoreCase(classInfo.getClassType())) {
                page = "GeographyList";
            } else if ("CH".equalsIgnoreCase(classInfo.getClassType())) {
                page = "SinologyList";
            } else if ("LI".equalsIgnoreCase(classInfo.getClassType())) {
                page = "HabitList";
            } else if ("QM".equalsIgnoreCase(classInfo.getClassType())) {
                page = "QMList";
            } else if ("ST".equalsIgnoreCase(classInfo.getClassType())) {
                page = "StoryList";
            } else if ("SOZHEX".equalsIgnoreCase(classInfo.getClassType()) ||
                    "SOEX".equalsIgnoreCase(classInfo.getClassType())) {
                page = "SongList";
            } else if ("YC".equalsIgnoreCase(classInfo.getClassType())) {
                page = "YCList";
            }
            map.put("CurrentPage", page);
            Platform.get().getAppManager().track("CollectionClassMoudleClick", map);

        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if(stage != null){
            setSize(stage.getWidth(), stage.getHeight());

            // A 3x3 black pixmap becomes a nine-patch with 1-pixel borders, so it stretches to
            // cover the screen. The pixmap is disposed once the texture has been made from it.
            Pixmap p = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            p.setColor(Color.BLACK);
            p.fill();

            NinePatch maskRegion = new NinePatch(new Texture(p), 1, 1, 1, 1);
            p.dispose();
            mask = new TextureImage(new NinePatchDrawable(maskRegion));
            mask.setSize(getWidth(), getHeight());
            addActor(mask);
            // The mask starts fully transparent so animateIn can fade it up to 0.5.
            mask.addAction(Actions.fadeOut(0));


            content = new Group();
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().load("classes/other/imgs/loading.atlas");
            buyImage = new TextureImage(atlas.findRegion("buy"));
            content.setSize(buyImage.getWidth(), buyImage.getHeight());
            content.addActor(buyImage);
            // This sets the centred x; animateIn then moves y off the top and slides it back.
            content.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

            addActor(content);

            closeButton = new TintOnTouchImage(atlas.findRegion("pop_ic_close"));
            // The close button sits 50 pixels right of the content, with its top aligned to the
            // content's top.
            closeButton.setPosition(content.getX() + content.getWidth() + 50,
                    content.getY() + content.getHeight() - closeButton.getHeight());
            addActor(closeButton);

            content.addListener(contentClickListener);

            animateIn();
            if(stage != null && stage instanceof BaseStage){
                // The returned Music is kept so it can be stopped and disposed on detach.
                unlockSound = ((BaseStage) stage).playBgm("music/other/sfx_unlock.mp3");
            }
        }else{
            //释放资源
            if(unlockSound != null) {
                unlockSound.stop();
                unlockSound.setOnCompletionListener(null);
                unlockSound.dispose();
            }
        }
    }

    /**
     * Plays the click sound only when the dialog sits on a ClassListScreen stage.
     */
    private void notifyStageClosed() {
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            ClassListScreen screen = (ClassListScreen) getStage();
            screen.playClickSound();
        }
    }
}
