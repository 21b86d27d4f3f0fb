/*
 * A lesson tile that fills six fixed slots with Spine lesson cards, drops a Spine hint group into
 * view with two sounds, and starts or stops a title track when activated or deactivated. The last
 * three characters of the tile's name are parsed as a number that picks the card skeleton, the
 * hint skin and the track file. onAttached builds the cards and wires the gesture listener, while
 * onDelayChanged creates the hint once and replays its drop on each call.
 */
package com.elrotro.mgarden.classes.select;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

public class ChickenLessonScreen extends ClassTile {
    /**
     * Y values are measured down from the top edge and are subtracted from the tile height at
     * placement, so (214, 453) on a 720-high tile lands at y 267.
     */
    static Vector2[] slotPositions = {new Vector2(214, 453), new Vector2(383, 589), new Vector2(554, 435),
            new Vector2(725, 589), new Vector2(894, 453), new Vector2(1060, 589)};

    public ChickenLessonScreen(BaseStage parent, String characterFile, ClassType classType, NativeFont font) {
        super(parent, characterFile, classType, font);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        String name = getName();
        // The name must end in three digits or parseInt throws; a name ending "105" gives index
        // 105.
        int index = Integer.parseInt(name.substring(name.length() - 3));
        for (int i = 1; i <= slotPositions.length; i++) {
            // The file checked depends only on index, not on i, so all six slots take the same
            // skeleton: the numbered one or the fallback.
            if (AssetLoader.getInstance().getFileHandle("classes/hz/anims/v3_6_52_1/Gerji" + index + ".skel").exists()) {
                LessonCard dock = new LessonCard("classes/hz/anims/v3_6_52_1/Gerji" + index + ".skel", getName(),
                        (SkeletonData) AssetLoader.getInstance().get("classes/hz/anims/v3_6_52_1/Gerji" + index + ".skel"));
                dock.setName("ch" + i);
                addActor(dock);
                dock.setPosition(slotPositions[i - 1].x, getHeight() - slotPositions[i - 1].y);
                items.add(dock);
            } else {
                LessonCard dock = new LessonCard("classes/hz/anims/v3_6_52_1/weikaiqi.skel", getName(),
                        (SkeletonData) AssetLoader.getInstance().get("classes/hz/anims/v3_6_52_1/weikaiqi.skel"));
                dock.setName("ch" + i);
                addActor(dock);
                dock.setPosition(slotPositions[i - 1].x, getHeight() - slotPositions[i - 1].y);
                items.add(dock);
            }
        }
        // This runs before the loop below reads gestureListener.
        initGestureListener();

        // Each card receives the tile's current itemState along with the listener.
        for (LessonCard dock : items) {
            dock.setDownloadState(itemState);
            dock.addListener(gestureListener);
        }
    }

    @Override
    protected void onDelayChanged(int totalDelayFrame) {
        super.onDelayChanged(totalDelayFrame);
        String name = getName();
        final int index = Integer.parseInt(name.substring(name.length() - 3));
        // The hint is built only on the first call; later calls reuse it and only reset its
        // visibility, alpha and actions.
        if (leftHint == null) {
            SkeletonData skeletonData = (SkeletonData) AssetLoader.getInstance().get("classes/hz/anims/v3_6_52_1/diaopai.skel");
            // The loop stops at the first skin named "1"; if there is none, the default skin stays
            // as it was.
            for (Skin zRollSkin : skeletonData.getSkins()) {
                if (zRollSkin.getName().equals("1")) {
                    skeletonData.setDefaultSkin(zRollSkin);
                    break;
                }
            }
            addActor(leftHint = new SpineGroup(skeletonData));
            ((SpineGroup) leftHint).getSpine().setSkin(index - 104 + "");
            ((SpineGroup) leftHint).playAnim("idle2", true);
        }
        leftHint.setVisible(true);
        leftHint.getColor().a = 1;
        // Clearing stops a drop that is still running, so each call restarts from the top.
        leftHint.clearActions();
        // This is the screen origin in local coordinates, capped at the tile height when it lies
        // above the tile.
        Vector2 position = screenToLocalCoordinates(new Vector2(0, 0));
        if (position.y > getHeight()) {
            position = new Vector2(0, getHeight());
        }
        leftHint.setPosition((getWidth() - leftHint.getWidth()) / 2, getHeight() + leftHint.getHeight());
        // The sequence waits 0.7 s and plays an effect, moves down over 0.4 s to 0.6 of the hint's
        // height below the capped y, then plays the numbered track.
        leftHint.addAction(Actions.sequence(Actions.delay(0.7f, Actions.run(new Runnable() {
            @Override
            public void run() {
                final Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_bandiaoxialai.mp3");
                if (sound != null) sound.play();
            }
        })), Actions.moveTo((getWidth() - leftHint.getWidth()) / 2,
                position.y - leftHint.getHeight() * 0.6f, 0.4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The number is padded to three digits: 105 gives 1, which becomes "001", and 114
                // becomes "010".
                sound = (Sound) AssetLoader.getInstance().get("music/hz/svo_title_" + (index - 104 < 10 ? "00" : "0") + (index - 104) + ".mp3");
                if (sound != null) sound.play();
            }
        })));
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        // Hits on an actor named "prospect" return null, so that actor takes no touches.
        return hit != null && hit.getName() != null && ("prospect".equals(hit.getName()))
                ? null : hit;
    }

    @Override
    public void deactivate() {
        super.deactivate();
        int index = Integer.parseInt(getName().substring(getName().length() - 3)) - 104;
        // This stops the same padded track name that activate plays.
        AssetLoader.getInstance().stopMusic("music/hz/svo_title_" + (index < 10 ? "00" : "0") + index + ".mp3");
    }

    @Override
    public void activate() {
        super.activate();
        int index = Integer.parseInt(getName().substring(getName().length() - 3)) - 104;
        AssetLoader.getInstance().playMusic("music/hz/svo_title_" + (index < 10 ? "00" : "0") + index + ".mp3");
    }
}
