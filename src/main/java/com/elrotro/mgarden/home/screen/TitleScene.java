/*
 * Builds course-selection buttons whose set, artwork and placement depend on the app's
 * distribution channel and package name, and for one channel on the home stage's coupon state. It
 * then points the hand hint at whichever item getFirstItem picks. startTips drops the title from
 * above the top edge and, after the slide, plays a welcome clip and then a title clip 1.2 seconds
 * later, skipping each while the stage is busy. stop unloads the three clips that startTips
 * preloads.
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
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class TitleScene extends HomeTitleGroup {

    @Override
    protected void layout() {
        // This branch runs when the package name contains .lo and the channel is the first listed
        // one, or the second listed one while the coupon is not expired. Because of short-circuit
        // evaluation, the HomeStage cast runs only for the second channel, and it needs the scene
        // to sit on a HomeStage.
        if (("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) ||
                ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && !((HomeStage) getStage()).isCouponExpired()))
                && Platform.get().getAppManager().getPackageName().contains(".lo")) {
            CharacterButton btnMa = new CharacterButton(ClassCache.ClassType.MA,
                    new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/shuxue.json")), atlas.findRegion("title_txt_ma"));

            CharacterButton btnLo = new CharacterButton(ClassCache.ClassType.LO,
                    new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/luoji.json")), atlas.findRegion("title_txt_lo"));
            btnLo.setScale(1.1f);
            // Setting the size to the scaled size keeps centring and later placement in line with
            // what is drawn: a 400-wide button becomes 440 wide.
            btnLo.setSize(btnLo.getWidth() * btnLo.getScaleX(), btnLo.getHeight() * btnLo.getScaleY());
            btnLo.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(btnLo);
            items.add(btnLo);

            if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                CharacterButton btnMath = new CharacterButton(ClassCache.ClassType.MA, new TextureImage("main/imgs2/pic_math.png"));
                btnMath.setScale(0.7f);
                btnMath.setSize(btnMath.getWidth() * btnMath.getScaleX(), btnMath.getHeight() * btnMath.getScaleY());
                // A label image is built here only to read its height, so this button's top sits
                // that far above btnLo's top. Horizontally, its left edge sits 100 units plus half
                // its width left of btnLo's left edge.
                btnMath.setPosition(btnLo.getX() - btnMath.getWidth() / 2 - 100, btnLo.getTop() + new TextureImage(atlas.findRegion("title_txt_py")).getHeight() - btnMath.getHeight());
                addActor(btnMath);
                items.add(btnMath);
            }
        } else if (("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) || "m10086".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) ||
                ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && !((HomeStage) getStage()).isCouponExpired()))
                && Platform.get().getAppManager().getPackageName().contains(".ma")) {

            TextureImage gg = new TextureImage(new TextureRegion(((TextureAtlas) AssetLoader.getInstance().load("main/anims/v3_6_52_1/pinyin/renzi.atlas")).findRegion("beij")));
            // Stretches the background region to fill the whole scene without keeping its aspect
            // ratio.
            gg.setSize(getWidth(), getHeight());
            gg.setOrigin(Align.center);
            addActor(gg);

            // No label region is passed here, so the title text is added separately below.
            CharacterButton btnMath = new CharacterButton(ClassCache.ClassType.MA, new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/math/shuxueluoji.json")), null);
            btnMath.setScale(0.6f);
            btnMath.setSize(btnMath.getWidth() * btnMath.getScaleX(), btnMath.getHeight() * btnMath.getScaleY());
            btnMath.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(btnMath);

            TextureImage txt = new TextureImage("main/imgs2/title_ma.png");
            txt.setScale(0.6f);
            // Puts the text's left edge at the button's horizontal centre, 50 units plus the
            // text's unscaled height below the button's top.
            txt.setPosition(btnMath.getX() + btnMath.getWidth() / 2, btnMath.getTop() - txt.getHeight() - 50);
            addActor(txt);

            // Added before any second button, so items.get(0) in getFirstItem returns this one.
            items.add(btnMath);

            if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                CharacterButton btnLo = new CharacterButton(ClassCache.ClassType.LO, new TextureImage("main/imgs2/pic_lo.png"));
                btnLo.setScale(0.6f);
                btnLo.setSize(btnLo.getWidth() * btnLo.getScaleX(), btnLo.getHeight() * btnLo.getScaleY());
                btnLo.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                // Moving by half the size after centring puts the bottom-left corner at (centerX -
                // 582, centerY - 132); on a 1280 by 720 scene that is (58, 228).
                btnLo.moveBy(btnLo.getWidth() / 2 - 582, btnLo.getHeight() / 2 - 132);
                addActor(btnLo);

                items.add(btnLo);
            }
        } else {
            CharacterButton btnMa = new CharacterButton(ClassCache.ClassType.MA,
                    new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/shuxue.json")), atlas.findRegion("title_txt_ma"));
            btnMa.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            // Same half-size move: the bottom-left corner lands at (centerX - 438, centerY - 190).
            btnMa.moveBy(btnMa.getWidth() / 2 - 438, btnMa.getHeight() / 2 - 190);
            addActor(btnMa);
            items.add(btnMa);

            CharacterButton btnLo = new CharacterButton(ClassCache.ClassType.LO,
                    new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/luoji.json")), atlas.findRegion("title_txt_lo"));
            btnLo.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            // Bottom-left corner at (centerX + 44, centerY - 200), to the right of the first
            // button.
            btnLo.moveBy(btnLo.getWidth() / 2 + 44, btnLo.getHeight() / 2 - 200);
            addActor(btnLo);
            items.add(btnLo);
        }
        // Must run after the branches above have filled items, which getFirstItem reads; each
        // branch adds at least one entry.
        showHandOn(getFirstItem(), this);
        super.layout();
    }


    @Override
    protected void startTips() {
        if (titleImage == null) {
            // Created once from the main atlas and reused on later calls.
            titleImage = new TextureImage((TextureAtlas) AssetLoader.getInstance().load("main/imgs2/main.atlas"), "title_ss");
            addActor(titleImage);
        }
        AssetLoader.getInstance().preload("music/main/svo_ml_title.mp3");
        AssetLoader.getInstance().preload("music/main/svo_ml_1.mp3");
        AssetLoader.getInstance().preload("music/main/svo_ml_2.mp3");
        titleImage.clearActions();
        titleImage.setVisible(true);
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        Vector2 position = screenToLocalCoordinates(new Vector2(0, 0));
        // Slides the title down in 0.4 seconds, then plays two clips 1.2 seconds apart. Each clip
        // is loaded into the shared voice field and replaces the previous reference.
        titleImage.addAction(Actions.sequence(Actions.moveTo(titleImage.getX(), position.y - titleImage.getHeight() * 1f, 0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The busy check runs when the clip is due, not when startTips ran, so a
                        // stage that became busy during the slide stays silent.
                        if (!isStageBusy()) {
                            voice = (Sound) AssetLoader.getInstance().load("music/main/svo_welcome.mp3");
                            if (voice != null) voice.play();
                        }
                    }
                }), Actions.delay(1.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStageBusy()) {
                            voice = (Sound) AssetLoader.getInstance().load("music/main/svo_ml_title.mp3");
                            if (voice != null) voice.play();
                        }
                    }
                })
        ));
        super.startTips();
    }

    @Override
    public void stop() {
        super.stop();
        AssetLoader.getInstance().unload("music/main/svo_ml_title.mp3");
        AssetLoader.getInstance().unload("music/main/svo_ml_1.mp3");
        AssetLoader.getInstance().unload("music/main/svo_ml_2.mp3");
    }

    @Override
    public Actor getFirstItem() {
        // A .ma package gets the first item and a .lo package the last, which is the extra picture
        // button when one was added; any other package falls back to the parent's choice.
        if (Platform.get().getAppManager().getPackageName().contains(".ma"))
            return items.get(0);
        else if (Platform.get().getAppManager().getPackageName().contains(".lo"))
            return items.get(items.size - 1);
        else return super.getFirstItem();
    }
}
