/*
 * Builds the language-course title screen: a group of tappable course buttons whose set, art and
 * placement depend on the app's distribution channel, package name and, for one channel, whether
 * the home stage's coupon has expired. layout() adds each button both as a child actor and to the
 * inherited items list, and getFirstItem() later picks the highlighted button from that list by
 * its size, so the two must agree. startTips() preloads four English voice clips, slides a title
 * in from above and plays two voice lines, and stop() unloads those same four clips.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.platform.Platform;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class LanguageTitleScreen extends HomeTitleGroup {

    /**
     * Branches are tested in order, so a yingyongbao build never reaches the huawei checks, and a
     * huawei package name containing both ".ph" and ".en" takes the ".ph" branch. In each branch
     * the buttons are added to items in a fixed order that getFirstItem() relies on: three items
     * here, two in each huawei branch and three in the default branch.
     */
    @Override
    protected void layout() {
        CharacterButton characterButton;
        // The isCouponExpired() calls in the huawei branches cast getStage() to HomeStage, so this
        // group must already sit on a HomeStage when layout runs on that channel. Short-circuit
        // evaluation skips the cast whenever the channel or package test fails.
        if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && Platform.get().getAppManager().getPackageName().contains(".en")) {
            CharacterButton phd = new CharacterButton(ClassType.PH, new TextureImage("main/imgs2/py_phonics_img.png"));//自然拼读
            phd.setScale(0.6f);
            // Resetting the size to the scaled size makes getWidth() and getHeight() return the
            // scaled footprint, which the centering and offsets below then use.
            phd.setSize(phd.getWidth() * phd.getScaleX(), phd.getHeight() * phd.getScaleY());
            phd.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            // After center alignment, x is W/2 - w/2, so adding w/2 - 522 leaves the lower-left
            // corner at (W/2 - 522, H/2 - 152) whatever the button's size. Every moveBy in this
            // method uses the same pattern.
            phd.moveBy(phd.getWidth() / 2 + -522, phd.getHeight() / 2 + -152);
            addActor(phd);
            items.add(phd);

            //背景图片
            TextureImage background = new TextureImage(new TextureRegion(((TextureAtlas) AssetLoader.getInstance().load("main/anims/v3_6_52_1/pinyin/renzi.atlas")).findRegion("beij")));
            background.setSize(getWidth(), getHeight());
            background.setOrigin(Align.center);
            // Inserting the background just before phd puts it behind that button in draw order,
            // even though it is created after it.
            addActorBefore(phd, background);

            CharacterButton sten = new CharacterButton(ClassType.EN, new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/pinyin/renzi.json")), null);
            sten.setScale(0.6f);
            sten.setSize(sten.getWidth() * sten.getScaleX(), sten.getHeight() * sten.getScaleY());
            sten.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(sten);

            // This local is separate from the titleImage field that startTips() creates and
            // animates.
            TextureImage titleImage = new TextureImage("main/imgs2/title_en.png");
            titleImage.setScale(0.6f);
            // The title's left edge is 0.7 of the button's width in from its left edge. Its y is
            // the button's top minus 1.3 times the title's unscaled height, because no setSize
            // follows the 0.6 scale.
            titleImage.setPosition(sten.getX() + sten.getWidth() * 1.4f / 2, sten.getTop() - titleImage.getHeight() * 1.3f);
            addActor(titleImage);
            items.add(sten);

            characterButton = new CharacterButton(ClassType.EE, new TextureImage("main/imgs2/py_language_img.png"));
            characterButton.setScale(0.6f);
            characterButton.setSize(characterButton.getWidth() * characterButton.getScaleX(), characterButton.getHeight() * characterButton.getScaleY());
            characterButton.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            characterButton.moveBy(characterButton.getWidth() / 2 + 288, characterButton.getHeight() / 2 + -270);
            addActor(characterButton);
            items.add(characterButton);

        } else if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && Platform.get().getAppManager().getPackageName().contains(".ph") && !((HomeStage) getStage()).isCouponExpired()) {
            //背景图片
            TextureImage background = new TextureImage(new TextureRegion(((TextureAtlas) AssetLoader.getInstance().load("main/anims/v3_6_52_1/pinyin/renzi.atlas")).findRegion("beij")));
            background.setSize(getWidth(), getHeight());
            background.setOrigin(Align.center);
            addActor(background);

            CharacterButton phd = new CharacterButton(ClassType.PH, new TintOnTouchImage("main/imgs2/ph_phonics.png"));//自然拼读
            phd.setPosition(getWidth() / 2 + 30, getHeight() / 2 + (-80), Align.center);
            addActor(phd);
            items.add(phd);

            TextureImage titleImage = new TextureImage("main/imgs2/title_ph_phonics.png");
            titleImage.setScale(0.9f);
            titleImage.setSize(titleImage.getWidth() * titleImage.getScaleX(), titleImage.getHeight() * titleImage.getScaleY());
            // Here the title has been resized, so its scaled width centers it over phd, shifted 10
            // units left, and its top lines up with phd's top.
            titleImage.setPosition(phd.getX() + (phd.getWidth() - titleImage.getWidth()) / 2 + (-10), phd.getTop() - titleImage.getHeight());
            addActor(titleImage);

            characterButton = new CharacterButton(ClassType.EE, new TextureImage("main/imgs2/py_language_img.png"));
            characterButton.setScale(0.6f);
            characterButton.setSize(characterButton.getWidth() * characterButton.getScaleX(), characterButton.getHeight() * characterButton.getScaleY());
            characterButton.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            characterButton.moveBy(characterButton.getWidth() / 2 + 350, characterButton.getHeight() / 2 + -270);
            addActor(characterButton);
            items.add(characterButton);

        } else if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && Platform.get().getAppManager().getPackageName().contains(".en") && !((HomeStage) getStage()).isCouponExpired()) {
            TextureImage background = new TextureImage(new TextureRegion(((TextureAtlas) AssetLoader.getInstance().load("main/anims/v3_6_52_1/pinyin/renzi.atlas")).findRegion("beij")));
            background.setSize(getWidth(), getHeight());
            background.setOrigin(Align.center);
            addActor(background);

            CharacterButton sten = new CharacterButton(ClassType.EN, new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/pinyin/renzi.json")), null);
            sten.setScale(0.6f);
            sten.setSize(sten.getWidth() * sten.getScaleX(), sten.getHeight() * sten.getScaleY());
            sten.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(sten);

            TextureImage titleImage = new TextureImage("main/imgs2/title_en.png");
            titleImage.setScale(0.6f);
            titleImage.setPosition(sten.getX() + sten.getWidth() * 1.4f / 2, sten.getTop() - titleImage.getHeight() * 1.3f);
            addActor(titleImage);
            items.add(sten);

            CharacterButton peny = new CharacterButton(ClassType.EE, new TextureImage("main/imgs2/py_language_img.png"));
            peny.setScale(0.6f);
            peny.setSize(peny.getWidth() * peny.getScaleX(), peny.getHeight() * peny.getScaleY());
            peny.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            peny.moveBy(peny.getWidth() / 2 + 350, peny.getHeight() / 2 + -270);
            addActor(peny);
            items.add(peny);
        } else {
            // Default layout: three animated buttons, each with a caption region from the
            // inherited atlas, added in the order EN, EE, PH.
            CharacterButton sten = new CharacterButton(ClassType.EN, new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/yy.json")), atlas.findRegion("title_txt_zten"));
            sten.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            sten.moveBy(sten.getWidth() / 2 + -422, sten.getHeight() / 2 + -182);
            addActor(sten);
            items.add(sten);

            CharacterButton usus = new CharacterButton(ClassType.EE, new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/qmyy.json")), atlas.findRegion("title_txt_qmen"));
            usus.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            usus.moveBy(usus.getWidth() / 2 + -45, usus.getHeight() / 2 + -129);
            addActor(usus);
            items.add(usus);

            CharacterButton fanti = new CharacterButton(ClassType.PH, new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/pingdu.json")), atlas.findRegion("title_txt_phonics"));//自然拼读
            fanti.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            fanti.moveBy(fanti.getWidth() / 2 + 248f, fanti.getHeight() / 2 + -170);
            addActor(fanti);
            items.add(fanti);
        }

        // The hand hint goes on whichever button getFirstItem() selects, so items must be complete
        // before this call.
        showHandOn(getFirstItem(), this);

        super.layout();
    }

    @Override
    protected void startTips() {
        // The field is created once, on first use, and is reused on later calls.
        if (titleImage == null) {
            titleImage = new TextureImage((TextureAtlas) AssetLoader.getInstance().load("main/imgs2/main.atlas"), "title_en");
            addActor(titleImage);
        }

        // These four clips are released again in stop(). The welcome clip played below is not part
        // of this set.
        AssetLoader.getInstance().preload("music/main/svo_en_title.mp3");
        AssetLoader.getInstance().preload("music/main/svo_en_1.mp3");
        AssetLoader.getInstance().preload("music/main/svo_en_2.mp3");
        AssetLoader.getInstance().preload("music/main/svo_en_3.mp3");

        titleImage.clearActions();
        titleImage.setVisible(true);
        // Clearing leftover actions first stops an earlier slide from fighting this one. The title
        // starts one full height above the group's top, centered horizontally.
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        // libGDX screen coordinates have y pointing down, so screen (0,0) maps to the top-left of
        // the visible area. Subtracting the title's height at the end of the move leaves its top
        // edge flush with the top of the screen.
        Vector2 pos = screenToLocalCoordinates(new Vector2(0, 0));
        titleImage.addAction(Actions.sequence(Actions.moveTo(titleImage.getX(), pos.y - titleImage.getHeight(), 0.4f)
                , Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Each voice step is skipped while the stage reports itself busy, so
                        // neither clip plays over other activity. The voice field keeps the most
                        // recently loaded Sound.
                        if (isStageBusy()) {
                            return;
                        }
                        voice = (Sound) AssetLoader.getInstance().load("music/main/svo_welcome.mp3");
                        if (voice != null) {
                            voice.play();
                        }
                    }
                })
                , Actions.delay(1.2f)
                , Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (isStageBusy()) {
                            return;
                        }
                        voice = (Sound) AssetLoader.getInstance().load("music/main/svo_en_title.mp3");
                        if (voice != null) {
                            voice.play();
                        }
                    }
                })));

        // The subclass animation is queued before the parent's tips start.
        super.startTips();
    }

    @Override
    public void stop() {
        // The parent stops first, then the clips preloaded in startTips() are unloaded.
        super.stop();
        AssetLoader.getInstance().unload("music/main/svo_en_title.mp3");
        AssetLoader.getInstance().unload("music/main/svo_en_1.mp3");
        AssetLoader.getInstance().unload("music/main/svo_en_2.mp3");
        AssetLoader.getInstance().unload("music/main/svo_en_3.mp3");
    }

    @Override
    public Actor getFirstItem() {
        // For ".en" and ".ph" packages, the index depends on how many items layout() added. With
        // three items (the yingyongbao branch or the default branch), index 1 is the middle
        // button: sten in the first case, usus (EE) in the default one. With two items (either
        // huawei branch), index 0 is phd or sten. Any other package name falls back to the
        // parent's choice.
        if (Platform.get().getAppManager().getPackageName().contains(".en")
                || Platform.get().getAppManager().getPackageName().contains(".ph")) {
            return items.get(items.size == 3 ? 1 : 0);
        }
        return super.getFirstItem();
    }

}
