/*
 * Shows five animated category buttons and a title image that slides in from above with spoken
 * prompts. layout() adds the buttons to the inherited items list, lets the inherited layout run,
 * then enlarges each button by a tenth around its centre. startTips() creates the title once,
 * preloads six voice clips and queues the slide and voice sequence; stop() unloads the same six
 * clips after the inherited stop runs.
 */
package com.elrotro.mgarden.home.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class MainTitleScreen extends HomeTitleGroup {

    @Override
    protected void layout() {
        // Four labels come from the inherited atlas; only huaqiu loads its label as a separate
        // texture.
        CharacterButton guoxue = new CharacterButton(ClassCache.ClassType.CH,
                new SpineGroup((SkeletonData) AssetLoader.get().get("main/anims/v3_6_52_1/guoxue1.json")),
                atlas.findRegion("title_txt_bjss"));
        // Each button is centred on the group, then shifted by half its own size plus fixed
        // offsets; a 200-wide guoxue moves 100 - 246 = -146 on x.
        guoxue.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        guoxue.moveBy(guoxue.getWidth() / 2 + -246, guoxue.getHeight() / 2 + -16);
        addActor(guoxue);
        // After this block items holds the buttons in the order CH, GE, SE, HI, LI.
        items.add(guoxue);

        CharacterButton huaqiu = new CharacterButton(ClassCache.ClassType.GE,
                new SpineGroup((SkeletonData) AssetLoader.get().get("main/anims/v3_6_52_1/huaqiu.json")),
                new TextureRegion((Texture) AssetLoader.get().get
                        ("main/imgs2/title_txt_dl.png")));
        huaqiu.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        huaqiu.moveBy(huaqiu.getWidth() / 2 + -92, huaqiu.getHeight() / 2 + -174);
        addActor(huaqiu);
        items.add(huaqiu);

        CharacterButton kexue = new CharacterButton(ClassCache.ClassType.SE,
                new SpineGroup((SkeletonData) AssetLoader.get().get("main/anims/v3_6_52_1/kexue.json")),
                atlas.findRegion("title_txt_kx"));
        kexue.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        kexue.moveBy(kexue.getWidth() / 2 + -360, kexue.getHeight() / 2 + -192);
        addActor(kexue);
        items.add(kexue);

        CharacterButton lishi = new CharacterButton(ClassCache.ClassType.HI,
                new SpineGroup((SkeletonData) AssetLoader.get().get("main/anims/v3_6_52_1/lishi.json")),
                atlas.findRegion("title_txt_ls"));
        lishi.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        lishi.moveBy(lishi.getWidth() / 2 + 255, lishi.getHeight() / 2 + -200);
        addActor(lishi);
        items.add(lishi);

        CharacterButton shenhuo = new CharacterButton(ClassCache.ClassType.LI,
                new SpineGroup((SkeletonData) AssetLoader.get().get("main/anims/v3_6_52_1/shenhuo.json")),
                atlas.findRegion("title_txt_xgycg"));
        shenhuo.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        shenhuo.moveBy(shenhuo.getWidth() / 2 + 160, shenhuo.getHeight() / 2 + -10);
        addActor(shenhuo);
        items.add(shenhuo);

        // Scaling comes after super.layout, so the inherited layout sees the unscaled sizes.
        super.layout();

        for (CharacterButton character : items) {
            character.setOrigin(Align.center);
            character.setScale(1.1f);
            // Size is multiplied by the scale as well, so a 200 x 300 button reports 220 x 330
            // while its scale stays 1.1 about the centre.
            character.setSize(character.getWidth() * character.getScaleX(), character.getHeight() * character.getScaleY());
        }
    }

    @Override
    protected void startTips() {
        if (titleImage == null) {
            // Uses the atlas region title_bk at full size, built only on the first call.
            titleImage = new TextureImage((TextureAtlas) AssetLoader.get().get("main/imgs2/main.atlas"), "title_bk");
            addActor(titleImage);
        }

        // Only svo_bk_title is played in this method; all six clips are unloaded again in stop().
        AssetLoader.get().preload("music/main/svo_bk_title.mp3");
        AssetLoader.get().preload("music/main/svo_bk_1.mp3");
        AssetLoader.get().preload("music/main/svo_bk_2.mp3");
        AssetLoader.get().preload("music/main/svo_bk_3.mp3");
        AssetLoader.get().preload("music/main/svo_bk_4.mp3");
        AssetLoader.get().preload("music/main/svo_bk_5.mp3");

        titleImage.clearActions();
        titleImage.setVisible(true);
        // Starts fully above the top edge, out of view.
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        Vector2 target = new Vector2(0, 0);
        // Screen point (0, 0) is the top-left corner, so target.y is the screen top in local space
        // and the 0.4-second move ends with the title just below it.
        target = screenToLocalCoordinates(target);
        titleImage.addAction(sequence(
                moveTo(titleImage.getX(), target.y - titleImage.getHeight() * 1f, 0.4f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while the stage is busy; the title clip runs 1.2 seconds after
                        // this welcome step, overwriting the shared voice field.
                        if (!isStageBusy()) {
                            voice = (Sound) AssetLoader.get().get("music/main/svo_welcome.mp3");
                            if (voice != null) voice.play();
                        }
                    }
                }),
                delay(1.2f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStageBusy()) {
                            voice = (Sound) AssetLoader.get().get("music/main/svo_bk_title.mp3");
                            if (voice != null) voice.play();
                        }
                    }
                })
        ));
        super.startTips();
    }

    @Override
    public void stop() {
        // The inherited stop runs before the clips are unloaded.
        super.stop();
        AssetLoader.get().unload("music/main/svo_bk_title.mp3");
        AssetLoader.get().unload("music/main/svo_bk_1.mp3");
        AssetLoader.get().unload("music/main/svo_bk_2.mp3");
        AssetLoader.get().unload("music/main/svo_bk_3.mp3");
        AssetLoader.get().unload("music/main/svo_bk_4.mp3");
        AssetLoader.get().unload("music/main/svo_bk_5.mp3");
    }
}
