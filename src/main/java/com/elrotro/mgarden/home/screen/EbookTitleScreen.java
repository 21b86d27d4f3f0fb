/*
 * Shows two animated category buttons and a title image that slides in from above, followed by
 * spoken prompts. layout() adds the buttons to the inherited items list, startTips() animates the
 * title and preloads voice clips, and stop() unloads those clips after the inherited stop.
 * getFirstItem() picks one of the two buttons by package name, relying on the order layout() added
 * them.
 */
package com.elrotro.mgarden.home.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class EbookTitleScreen extends HomeTitleGroup {

    @Override
    protected void layout() {
        CharacterButton ebook = new CharacterButton(ClassCache.ClassType.EB,
                new SpineGroup((SkeletonData) AssetLoader.get().get("main/anims/v3_6_52_1/YDxiezuo.json")),
                new TextureRegion((Texture) AssetLoader.get().get
                        ("main/imgs2/title_txt_ydxzk.png")));
        // Centred on the group, then shifted; its x offset -182 - 250 puts it 500 units left of
        // the reading button, which uses -182 + 250, and it sits 30 units higher.
        ebook.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        ebook.moveBy(ebook.getWidth() / 2 + -182 - 250, ebook.getHeight() / 2 + -240 + 30);
        addActor(ebook);
        // Index 0 in items; getFirstItem depends on this order.
        items.add(ebook);

        CharacterButton reading = new CharacterButton(ClassCache.ClassType.PB,
                new SpineGroup((SkeletonData) AssetLoader.get().get("main/anims/v3_6_52_1/yuedu.json")),
                new TextureRegion((Texture) AssetLoader.get().get
                        ("main/imgs2/title_txt_qzyd.png")));
        reading.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        reading.moveBy(reading.getWidth() / 2 + -182 + 250, reading.getHeight() / 2 + -240);
        addActor(reading);
        items.add(reading);

        super.layout();
    }

    @Override
    protected void startTips() {
        // Built once and reused on later calls; its size is halved only when first made.
        if (titleImage == null) {
            titleImage = new TextureImage("main/imgs2/title_txt_mtyd.png");
            titleImage.setSize(titleImage.getWidth() / 2, titleImage.getHeight() / 2);
            addActor(titleImage);
        }


        AssetLoader.get().preload("music/main/svo_ph_eb_title.mp3");
        AssetLoader.get().preload("music/main/svo_ph.mp3");
        AssetLoader.get().preload("music/main/svo_eb.mp3");

        titleImage.clearActions();
        titleImage.setVisible(true);
        // Starts fully above the top edge, out of view.
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        Vector2 target = new Vector2(0, 0);
        // Screen point (0, 0) is the top-left corner in LibGDX screen coordinates, so target.y is
        // the screen top in this group's space and the title stops just below it.
        target = screenToLocalCoordinates(target);
        titleImage.addAction(sequence(
                moveTo(titleImage.getX(), target.y - titleImage.getHeight() * 1f, 0.4f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        // Each clip plays only when the stage is not busy; the second runs 1.2
                        // seconds after the first, and both reuse the shared voice field.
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
                            voice = (Sound) AssetLoader.get().get("music/main/svo_ph_eb_title.mp3");
                            if (voice != null)
                                voice.play();
                        }
                    }
                })
        ));
        super.startTips();
    }

    @Override
    public void stop() {
        super.stop();
        AssetLoader.get().unload("music/main/svo_ph_eb_title.mp3");
        AssetLoader.get().unload("music/main/svo_ph.mp3");
        AssetLoader.get().unload("music/main/svo_eb.mp3");
    }

    @Override
    public Actor getFirstItem() {
        // Builds whose package name contains .pb start on the reading button at index 1; every
        // other build starts on the ebook button.
        if (Platform.get().getAppManager().getPackageName().contains(".pb")) {
            return items.get(1);
        } else {
            return items.get(0);
        }
    }
}
