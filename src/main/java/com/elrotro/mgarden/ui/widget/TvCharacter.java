/*
 * Shows a character skeleton inside a TV skeleton and makes it talk on request. The constructor
 * applies the TV skin, starts both idle loops and wires TV taps to the supplied callback.
 * setUserObject then offsets and scales the character by class type. playVoice uses the same user
 * object to pick a voice clip, while both skeletons play a one-shot animation before returning to
 * their loops.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.spine.Animation;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;

public class TvCharacter extends Group {

    /**
     * TV frame; its size becomes the group's size.
     */
    SkeletonGroup tvActor = new SkeletonGroup("main/anims/others/tv.json");
    SkeletonGroup characterActor;
    /**
     * Animation names given by the caller and played by playVoice.
     */
    String idleAnimation;
    String talkAnimation;
    /**
     * Last clip started by playVoice; stopVoice stops it.
     */
    Sound voiceSound;


    public TvCharacter(String character, final Runnable onClick, String idleAni, String talkAni, String skin) {

        // The skin name sets the TV's look before its idle loop starts.
        tvActor.getSkeleton().setSkin(skin);
        tvActor.playAnimation("idle3", true);
        tvActor.setName("tv");
        addActor(tvActor);
        setSize(tvActor.getWidth(), tvActor.getHeight());

        characterActor = new SkeletonGroup(character);
        // Loop the first animation of the character until talking starts
        characterActor.playAnimation(((Animation) characterActor.getSkeleton().getAnimations().get(0)).getName(), true);
        // Only the TV listens for taps; a null onClick makes taps do nothing.
        tvActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (onClick != null)
                    onClick.run();
            }
        });

        idleAnimation = idleAni;
        talkAnimation = talkAni;

        addActor(characterActor);
        // Centering uses the character's own size, and its size is set to 0 afterwards without
        // changing that position.
        characterActor.setPosition(
                (getWidth() - characterActor.getWidth()) / 2,
                (getHeight() - characterActor.getHeight()) / 2
        );
        characterActor.setSize(0, 0);
    }

    public void stopVoice(){
        if(voiceSound!=null) {
            voiceSound.stop();
        }
    }

    public void playVoice() {
        // The user object is matched by identity against five class types; any other value plays
        // no sound and leaves voiceSound as it was.
        if (getUserObject() == ClassManager.ClassType.CH) {
            voiceSound = (Sound) AssetLoader.getInstance().get("music/voice/svo_ch.mp3");
            voiceSound.play();
        } else if (getUserObject() == ClassManager.ClassType.HI) {
            voiceSound = (Sound) AssetLoader.getInstance().get("music/voice/svo_ls.mp3");
            voiceSound.play();
        } else if (getUserObject() == ClassManager.ClassType.GE) {
            voiceSound = (Sound) AssetLoader.getInstance().get("music/voice/svo_lj.mp3");
            voiceSound.play();
        } else if (getUserObject() == ClassManager.ClassType.LI) {
            voiceSound = (Sound) AssetLoader.getInstance().get("music/voice/svo_sh.mp3");
            voiceSound.play();
        } else if (getUserObject() == ClassManager.ClassType.SE) {
            voiceSound = (Sound) AssetLoader.getInstance().get("music/voice/svo_kxts.mp3");
            voiceSound.play();
        }

        // The TV plays "idle" once, then returns to its "idle3" loop.
        tvActor.playAnimation("idle", false, new Runnable() {
            @Override
            public void run() {
                tvActor.playAnimation("idle3", true);
            }
        });
        // The character plays talkAnimation once, then loops idleAnimation instead of the
        // animation started in the constructor.
        characterActor.playAnimation(talkAnimation, false, new Runnable() {
            @Override
            public void run() {
                characterActor.playAnimation(idleAnimation, true);
            }
        });
    }

    @Override
    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);
        // Offsets are added to the current position, so two calls with HI move the character 30
        // units left in total, while each scale is set outright.
        if (userObject == ClassManager.ClassType.LI) {
            characterActor.setScale(0.95F);
        } else if (userObject == ClassManager.ClassType.HI) {
            characterActor.setX(characterActor.getX() - 15);
        } else if (userObject == ClassManager.ClassType.GE) {
            characterActor.setY(characterActor.getY() - 20);
            characterActor.setScale(1.2F);
        } else if (userObject == ClassManager.ClassType.CH) {
            characterActor.setX(characterActor.getX() - 20);
            characterActor.setY(characterActor.getY() - 20);
            characterActor.setScale(1.2F);
        } else if (userObject == ClassManager.ClassType.SE) {
            characterActor.setY(characterActor.getY() - 20);
            characterActor.setScale(1.1F);
        }
    }


}
