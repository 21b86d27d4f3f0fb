/*
 * Lays out five animated house characters on a background image and forwards each house's tap to a
 * listener as its subject type. The static arrays are parallel: index i gives one house's
 * position, animation file, subject, key and two idle animation names. Each house is named after
 * its subject so it can be found again by name, as triggerTvClick does. startAutoPlay makes a
 * random house play its voice every 8 seconds. It draws from a shuffled deck, so all five houses
 * play once per round. reset clears that schedule and silences the houses.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.anim.ImageActor;

public class HouseShowcase extends Group {

    /**
     * All five parallel arrays must stay the same length, because the constructor loops over
     * housePositions and indexes the others with the same i.
     */
    static Vector2[] housePositions = {
            new Vector2(284, 274), new Vector2(695, 274),
            new Vector2(88, 24), new Vector2(476, 24), new Vector2(863, 24)
    };
    static String[] houseAnimPaths = {
            "main/anims/classes/house2cc.json",
            "main/anims/classes/kxts052.json",
            "main/anims/classes/sgj052.json",
            "main/anims/classes/house1c.json",
            "main/anims/classes/house3c052.json"
    };
    static ClassManager.ClassType[] houseSubjects = {
            ClassManager.ClassType.CH,
            ClassManager.ClassType.SE,
            ClassManager.ClassType.HI,
            ClassManager.ClassType.GE,
            ClassManager.ClassType.LI
    };
    static String[] houseKeys = {
            "guoxue", "kexue", "lishi", "dili", "shenghuo"
    };
    static String[] idleAnims = {
            "idle", "kxts_idle", "lishi_idle", "idle1", "idle1"
    };
    static String[] altIdleAnims = {
            "idle2", "kxts_idle1", "lishi_idle1", "idle2", "idle2"
    };
    HouseSelectListener listener;
    private Array<TvCharacter> houses = new Array<>(5);
    /**
     * A shuffled bag of the house indices 0-4 used by auto play. It survives across startAutoPlay
     * calls, so a restarted schedule continues the current round.
     */
    Array<Integer> deck=new Array<>();

    public HouseShowcase() {
        ImageActor background = new ImageActor("main/imgs/rgb4444_bg_baike.png");
        addActor(background);
        setSize(background.getWidth(), background.getHeight());
        for (int i = 0; i < housePositions.length; i++) {
            final ClassManager.ClassType m = houseSubjects[i];
            final TvCharacter house = new TvCharacter(houseAnimPaths[i], new Runnable() {
                @Override
                public void run() {
                    // The listener is read at tap time, so setListener may be called after
                    // construction.
                    if (listener != null) {
                        listener.onSubjectSelected(m);
                    }
                }
            }, idleAnims[i], altIdleAnims[i], houseKeys[i]);
            house.setUserObject(m);
            house.setName(m.name());
            house.setPosition(housePositions[i].x, housePositions[i].y);
            addActor(house);
            houses.add(house);
        }
    }

    public void reset() {
        clearActions();
        // clearActions has already stopped the auto-play loop, so only the voices still need
        // stopping.
        if (houses == null || houses.size == 0) {
            return;
        }
        for (TvCharacter house : houses) {
            house.stopVoice();
        }
    }

    public void triggerTvClick(InputEvent event, float x, float y) {
        Actor ch = findActor(ClassManager.ClassType.CH.name());
        if (ch != null && ch instanceof TvCharacter) {
            // Fires the ClickListeners of the CH house's child actor named "tv" directly, as if
            // that actor had been tapped, passing on the caller's event and coordinates.
            Array<EventListener> listeners = ((TvCharacter) ch).findActor("tv").getListeners();
            if (listeners != null && listeners.size != 0) {
                for (EventListener listener : listeners) {
                    if (listener instanceof ClickListener) {
                        ((ClickListener) listener).clicked(event, x, y);
                    }
                }
            }
        }
    }

    public void setListener(HouseSelectListener listener) {
        this.listener = listener;
    }

    public void startAutoPlay() {
        // Clearing first keeps repeated calls from stacking several 8-second loops.
        clearActions();
        if(deck.size==0){
            for(int i=0;i<5;i++){
                deck.add(i);
            }
            deck.shuffle();
        }
        // repeat(-1) runs forever, until clearActions() is called in reset() or here.
        addAction(Actions.repeat(-1, Actions.delay(8, Actions.run(new Runnable() {
            @Override
            public void run() {
                Vector2 screenPos = localToStageCoordinates(new Vector2(getWidth() / 2, getHeight() / 2));
                // The tick is skipped when the showcase centre is scrolled off the stage
                // horizontally. The deck is left untouched, so no house loses its turn.
                if (screenPos.x < 0 || screenPos.x > getStage().getWidth()) {
                    return;
                }
                if(deck.size==0){
                    for(int i=0;i<5;i++){
                        deck.add(i);
                    }
                    deck.shuffle();
                }
                // Popping removes the index. With five houses, each plays once before the deck is
                // refilled and reshuffled.
                final int pos = deck.pop();
                final TvCharacter house = houses.get(pos);
                house.playVoice();
            }
        }))));
    }

    public interface HouseSelectListener {
        void onSubjectSelected(ClassManager.ClassType m);
    }
}
