/*
 * Builds the language home title, choosing which character buttons to show from the distribution
 * channel, the app package name and whether the home stage's coupon has expired, then points the
 * hand hint at the item getFirstItem picks. startTips drops a title image from the top and plays
 * two voice clips in turn, and it preloads five clips that stop unloads again. A swoosh fetched on
 * a tap is kept in titleSound so that stop can halt it and dispose can release it. getFirstItem
 * reads the package name again, so the order in which layout fills items decides which button gets
 * the hint.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.option.ClassSelectScreen;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.platform.Platform;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class LanguageTitleGroup extends HomeTitleGroup {
    /**
     * Holds the last swoosh fetched by playSwooshSound; it stays null until the first tap on the
     * extra image.
     */
    private Sound titleSound;

    /**
     * Exactly one of four branches runs. The first needs one of two channel strings and a package
     * containing .pinyin or .py. The second runs when the coupon has expired, the channel is
     * outside a second pair, or the package contains none of .pinyin, .py or .rz. The third and
     * fourth are therefore reached only with an unexpired coupon, a channel from the second pair
     * and one of those markers, so every path adds at least one button to items. The second test
     * casts the stage to HomeStage, so whenever the first branch fails, the group must sit on a
     * HomeStage.
     */
    @Override
    protected void layout() {
        // the layout depends on the distribution channel and the app package
        if (("xiaomi".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                || "yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel()))
                && (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                || Platform.get().getAppManager().getPackageName().contains(".py"))) {
            CharacterButton pinyin = new CharacterButton(
                    ClassCache.ClassType.PINYIN,
                    new SpineGroup(
                            AssetLoader.getInstance().<SkeletonData>get("main/anims/v3_6_52_1/pinying.json")),
                    atlas.findRegion("title_txt_py"));
            // This button is offset 25 left and 50 down from the group centre, unlike the centred
            // buttons in the other branches.
            pinyin.setPosition(getWidth() / 2 - 25f, getHeight() / 2 - 50f, Align.center);
            addActor(pinyin);

            TextureImage child = new TextureImage(
                    new TextureRegion(AssetLoader.getInstance().<Texture>get("main/imgs2/pic_rz_actor.png")));
            child.setScale(0.7f);
            child.setSize(child.getWidth() * child.getScaleX(), child.getHeight() * child.getScaleY());
            // The extra image sits half its width to the left of the button's left edge. Its top
            // lines up with the button's top raised by the height of the title text region, and a
            // throwaway TextureImage is built only to read that height.
            child.setPosition(
                    pinyin.getX() - child.getWidth() / 2,
                    pinyin.getTop() + new TextureImage(atlas.findRegion("title_txt_py")).getHeight() - child.getHeight());
            addActor(child);
            // This image is not added to items, so getFirstItem never returns it; tapping it opens
            // a lesson scene chosen from a saved setting.
            child.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    playSwooshSound();
                    try {
                        String stage = PreferenceStore.getSettingsPreferences().getString("SP_C_RZ_STAGE");
                        LevelScene scene = null;
                        // The saved stage picks the scene: null, empty or l1 opens
                        // ChineseLessonScreen, l2 opens ClassSelectScreen, and any other value,
                        // such as l3, opens ClassSelectScene.
                        if (stage == null || stage.length() == 0 || stage.equalsIgnoreCase("l1")) {
                            scene = new ChineseLessonScreen();
                        } else if (stage.equalsIgnoreCase("l2")) {
                            scene = new ClassSelectScreen();
                        } else {
                            scene = new ClassSelectScene();
                        }
                        LoginGame.getInstance().sharedResources.push(scene);
                        Transitions.fadeTransition(
                                (BaseStage) getStage(),
                                LoginGame.getInstance().sharedResources, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            items.add(pinyin);
        } else if (((HomeStage) getStage()).isCouponExpired()
                || !("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                || "m10086".equalsIgnoreCase(Platform.get().getAppManager().getChannel()))
                || !(Platform.get().getAppManager().getPackageName().contains(".pinyin")
                || Platform.get().getAppManager().getPackageName().contains(".py")|| Platform.get().getAppManager().getPackageName().contains(".rz"))) {
            CharacterButton renzi = new CharacterButton(
                    ClassCache.ClassType.RZ,
                    new SpineGroup(
                            AssetLoader.getInstance().<SkeletonData>get("main/anims/v3_6_52_1/renzi.json")),
                    atlas.findRegion("title_txt_rz"));
            addActor(renzi);
            // The renzi button is added before the pinyin button, so in this branch items holds
            // the renzi button first and the pinyin button last.
            items.add(renzi);
            renzi.setScale(1.05f);
            renzi.setSize(renzi.getWidth() * renzi.getScaleX(), renzi.getHeight() * renzi.getScaleY());
            renzi.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            // The shift is applied after the size is scaled, so it uses the 1.05x width; for a
            // width of 200 the button moves by -262 + 100 - 45 - 100 = -307.
            renzi.moveBy(-262f + renzi.getWidth() / 2 - 45f - 100f, 0f);
            renzi.setOrigin(Align.center);

            CharacterButton textTitle = new CharacterButton(
                    ClassCache.ClassType.PINYIN,
                    new SpineGroup(
                            AssetLoader.getInstance().<SkeletonData>get("main/anims/v3_6_52_1/MTpinying.json")),
                    atlas.findRegion("title_txt_py"));
            textTitle.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            // The shift uses the width before scaling, because scale and size are applied
            // afterwards; for a width of 200 the button moves by -70 + 100 + 45 + 100 + 20 = 195.
            textTitle.moveBy(-70f + textTitle.getWidth() / 2 + 45f + 100f + 20f, 0f);
            addActor(textTitle);
            items.add(textTitle);
            textTitle.setOrigin(Align.center);
            textTitle.setScale(1.05f);
            // Resizing after positioning keeps the bottom-left corner fixed, so the enlarged
            // button grows right and up from where it was placed.
            textTitle.setSize(textTitle.getWidth() * textTitle.getScaleX(), textTitle.getHeight() * textTitle.getScaleY());
        } else if (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                || Platform.get().getAppManager().getPackageName().contains(".py")) {
            CharacterButton pinyin = new CharacterButton(
                    ClassCache.ClassType.PINYIN,
                    new SpineGroup(
                            AssetLoader.getInstance().<SkeletonData>get("main/anims/v3_6_52_1/MTpinying.json")),
                    atlas.findRegion("title_txt_py"));
            pinyin.setScale(1.20f);
            pinyin.setSize(pinyin.getWidth() * pinyin.getScaleX(), pinyin.getHeight() * pinyin.getScaleY());
            pinyin.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            // After centring at 1.2x, the button is raised by an eighth of its scaled height.
            pinyin.moveBy(0f, pinyin.getHeight() / 8);
            pinyin.setOrigin(Align.center);
            addActor(pinyin);
            items.add(pinyin);
        } else if (Platform.get().getAppManager().getPackageName().contains(".rz")) {
            CharacterButton renzi = new CharacterButton(
                    ClassCache.ClassType.RZ,
                    new SpineGroup(
                            AssetLoader.getInstance().<SkeletonData>get("main/anims/v3_6_52_1/renzi.json")),
                    atlas.findRegion("title_txt_rz"));
            // The button is centred before it is scaled, so the later setSize grows it right and
            // up from that centred spot.
            renzi.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(renzi);
            renzi.setOrigin(Align.center);
            renzi.setScale(1.05f);
            renzi.setSize(renzi.getWidth() * renzi.getScaleX(), renzi.getHeight() * renzi.getScaleY());
            items.add(renzi);
        }
        // The hand hint targets whichever item getFirstItem picks, which depends on the package
        // name and not on the branch taken above.
        showHandOn(getFirstItem(), this);
        super.layout();
    }

    private void playSwooshSound() {
        // The fetched sound is stored so that stop and dispose can reach the last swoosh played;
        // if the loader returns null, the tap is silent.
        titleSound = AssetLoader.getInstance().get("music/main/sfx_xingqiudongzuo.mp3");
        if (titleSound != null) {
            titleSound.play();
        }
    }

    @Override
    protected void startTips() {
        if (titleImage == null) {
            titleImage = new TextureImage(
                    AssetLoader.getInstance().<TextureAtlas>get("main/imgs2/main.atlas"),
                    "title_yw");
            addActor(titleImage);
        }

        // Five clips are preloaded here and unloaded in stop; svo_welcome, which is played below,
        // is not among them.
        AssetLoader.getInstance().preload("music/main/svo_yw_title.mp3");
        AssetLoader.getInstance().preload("music/main/svo_yw_1.mp3");
        AssetLoader.getInstance().preload("music/main/svo_yw_2.mp3");

        AssetLoader.getInstance().preload("music/main/svo_yw_3.mp3");
        AssetLoader.getInstance().preload("music/main/svo_story.mp3");

        titleImage.clearActions();
        titleImage.setVisible(true);
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        // Screen (0,0) maps to the screen's top edge in local space, so after the 0.4 s drop the
        // image's top rests at that edge.
        Vector2 position = screenToLocalCoordinates(new Vector2(0, 0));
        titleImage.addAction(Actions.sequence(
                Actions.moveTo(titleImage.getX(), position.y - titleImage.getHeight() * 1f, 0.4f),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStageBusy()) {
                            LanguageTitleGroup.this.voice = AssetLoader.getInstance().get("music/main/svo_welcome.mp3");
                            if (LanguageTitleGroup.this.voice != null) {
                                LanguageTitleGroup.this.voice.play();
                            }
                        }
                    }
                }),
                Actions.delay(1.7f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStageBusy()) {
                            LanguageTitleGroup.this.voice = AssetLoader.getInstance().get("music/main/svo_yw_title.mp3");
                            if (LanguageTitleGroup.this.voice != null) {
                                LanguageTitleGroup.this.voice.play();
                            }
                        }
                    }
                })
        ));
        super.startTips();
    }

    @Override
    public void stop() {
        super.stop();
        AssetLoader.getInstance().unload("music/main/svo_yw_title.mp3");
        AssetLoader.getInstance().unload("music/main/svo_yw_1.mp3");
        AssetLoader.getInstance().unload("music/main/svo_yw_2.mp3");
        AssetLoader.getInstance().unload("music/main/svo_yw_3.mp3");
        AssetLoader.getInstance().unload("music/main/svo_story.mp3");

        if (titleSound != null) {
            titleSound.stop();
        }
    }

    @Override
    public Actor getFirstItem() {
        // Packages containing .wk take the first item, and .pinyin or .py take the last, so in the
        // two-button branch the pinyin button gets the hint. The .wk test runs first and wins when
        // a name contains more than one marker.
        if (Platform.get().getAppManager().getPackageName().contains(".wk")) {
            return items.get(0);
        } else if (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                || Platform.get().getAppManager().getPackageName().contains(".py")) {
            return items.get(items.size - 1);
        } else {
            return super.getFirstItem();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (titleSound != null) {
            titleSound.dispose();
        }
    }
}
