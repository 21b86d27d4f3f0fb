/*
 * A lesson tile that takes an index from the last three characters of its name to choose a
 * picture, a falling label and, once attached, three cards. Each delay change resets the label
 * above the tile, then after the delay it waits 0.7 s, plays a sound and slides down to just below
 * the screen's top edge. Attaching spreads three cards across the middle and wires each to the
 * shared gesture listener and the current download state.
 */
package com.elrotro.mgarden.lesson.ee;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;

public class LessonItem extends ClassTile implements Disposable {

    public LessonItem(BaseStage stage, String moduleName, ClassCache.ClassType classType, NativeFont font) {
        super(stage, moduleName, classType,font);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if(stage!=null&& progressBar != null){
            // Screen y grows downward, so (0, screen height) is the bottom-left corner; the bar
            // ends up 140 units above it in local space. The conversion needs a stage, hence the
            // null check.
            Vector2 v = screenToLocalCoordinates(new Vector2(0, Gdx.graphics.getHeight()));
            progressBar.setPosition(progressBar.getX(), v.y + 140);
        }
    }

    @Override
    public void initUi() {
        // centered horizontally
        String name = getName();
        // The name must end in three digits, e.g. "...005" gives idx 5 and loads "4.png". A
        // non-digit or shorter name makes parsing throw.
        int idx = Integer.parseInt(name.substring(name.length() - 3));
        final TextureImage ts = new TextureImage("classes/ee/imgs/" + (idx - 1) + ".png");
        addActor(ts);
        ts.setX((getWidth() - ts.getWidth()) / 2);
    }

    /**
     * Local position of the screen's top-left corner, recomputed each time the label animation
     * starts.
     */
    private Vector2 localOrigin = new Vector2();

    @Override
    protected void onDelayChanged(int delay) {
        super.onDelayChanged(delay);


        // Built once and reused on later delay changes.
        if (leftHint == null) {
            String name = getName();
            int idx = Integer.parseInt(name.substring(name.length() - 3));
            leftHint = new TextureImage((TextureAtlas) AssetLoader.getInstance().load("classes/ee/imgs/ee.atlas"), "lesson" + (idx));
            addActor(leftHint);
        }

        if (leftHint != null) {
            // Clearing actions and restoring alpha and visibility lets a new delay restart the
            // drop.
            leftHint.clearActions();
            leftHint.getColor().a = 1;
            leftHint.setVisible(true);
            leftHint.setPosition((getWidth() - leftHint.getWidth()) / 2, getHeight() + leftHint.getHeight());


            leftHint.addAction(Actions.delay(delay + 0.05f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Computed when the timer fires rather than up front, so it uses the tile's
                    // position at that moment.
                    localOrigin = screenToLocalCoordinates(new Vector2(0, 0));
                    leftHint.addAction(Actions.sequence(Actions.delay(0.7f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // play sound
                            Sound sound = AssetLoader.getInstance().load("classes/common/sound/sfx_paizidiaoxialai.mp3");
                            if (sound != null) {
                                sound.play();
                            }

                        }
                    })), Actions.moveTo(leftHint.getX(), localOrigin.y - leftHint.getHeight() - 10, 0.4f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                        }
                    })));
                }
            })));
        }

    }

    @Override
    protected void onAttached() {
        initGestureListener();

        for (int i = 0; i < 3; i++) {
            LessonCard card = new LessonCard("classes/ee/v3_6_52_1/qimeng.json", getName());
            card.setName("ch" + (i + 1));
            addActor(card);
            items.add(card);

            card.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            float xx = 0;
            // For a card 100 wide, card 0 shifts by -140, card 1 stays centered and card 2 shifts
            // by +140.
            if (i == 0) {
                xx = -card.getWidth() * 1.4f;
            } else if (2 == i) {
                xx = card.getWidth() * 1.4f;
            }
            card.moveBy(xx, 0);

            card.addListener(gestureListener);
            card.setDownloadState(itemState);
        }
    }
}
