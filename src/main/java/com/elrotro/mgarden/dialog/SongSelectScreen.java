/*
 * Presents a stage that chooses between two song classes, shown as two Spine animations side by
 * side. The constructor loads the song class assets, and onEnter builds the background, a back
 * button and the two animations. Tapping an animation plays its idle2 clip once with input
 * blocked, then pushes a ClassSelectScreen of type EGEN or EGZH and fades to it. The back button
 * fades to LoginGame's overlay stage, creating it first if needed. Each transition disposes this
 * screen when it ends, and dispose releases the song assets.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassSelectScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.platform.Platform;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class SongSelectScreen extends BaseStage {


    public SongSelectScreen() {
        // Loaded here and unloaded in dispose, so these assets are held for this screen's
        // lifetime; onEnter fetches its atlas and skeleton data from AssetLoader by path.
        AssetLoader.getInstance().load(R.classes.song.class);
    }

    @Override
    public void onEnter() {
        TextureImage bg = new TextureImage("classes/videos/rgb888_bg_EG.png");
        addActor(bg);
        // The background and both animations are shifted down by half the top inset.
        bg.moveBy(0, -getTopInset() / 2);
        final TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/videos/video.atlas");
        TintOnTouchImage backBtn = new TintOnTouchImage(atlas.findRegion("ic_back"));
        backBtn.setOrigin(Align.center);
        // Anchors the button's top-left corner 20 units right of the left inset and 20 units below
        // getBottomInset().
        backBtn.setPosition((20 + getLeftInset()), (-20 + getBottomInset()), Align.topLeft);
        addActor(backBtn);
        backBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With an overlay stage already present the screen fades straight back to it;
                // otherwise one is built from the app's package name, stored on LoginGame and
                // pushed onto sharedResources before fading.
                if (LoginGame.getInstance().overlayStage != null) {
                    Transitions.fadeTransition(SongSelectScreen.this, LoginGame.getInstance().overlayStage, new Runnable() {
                        @Override
                        public void run() {
                            dispose();
                        }
                    });
                } else {
                    LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                    LoginGame.getInstance().sharedResources.push(LoginGame.getInstance().overlayStage);
                    Transitions.fadeTransition(SongSelectScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                        @Override
                        public void run() {
                            dispose();
                        }
                    });
                }
            }
        });

        final SpineGroup chinaAnim = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/song/anims/v3_6_52_1/china.json"));
        chinaAnim.setPosition(getWidth() / 2f, getHeight() / 2.0f, Align.center);
        addActor(chinaAnim);
        // Centered, then moved left by width - 20; the English animation moves right by the same
        // amount, so with equal widths the centers end up 2 * (width - 20) apart, leaving a gap of
        // width - 40 between them.
        chinaAnim.moveBy(-chinaAnim.getWidth() + 20, 0);
        chinaAnim.moveBy(0, -getTopInset() / 2);


        final SpineGroup englisbAnim = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("classes/song/anims/v3_6_52_1/english.json"));
        englisbAnim.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        englisbAnim.moveBy(englisbAnim.getWidth() - 20, 0);
        englisbAnim.moveBy(0, -getTopInset() / 2);
        addActor(englisbAnim);
        englisbAnim.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Both animations are disabled while idle2 plays once, so another tap on either
                // cannot start a second transition.
                englisbAnim.setTouchable(Touchable.disabled);
                chinaAnim.setTouchable(Touchable.disabled);
                englisbAnim.playAnim("idle2", false, new Runnable() {
                    @Override
                    public void run() {
                        // Touch is restored and idle loops again before the EGEN class screen is
                        // pushed and faded to; the other animation's listener does the same with
                        // EGZH.
                        englisbAnim.setTouchable(Touchable.enabled);
                        chinaAnim.setTouchable(Touchable.enabled);
                        englisbAnim.playAnim("idle", true);
                        ClassSelectScreen screen = new ClassSelectScreen(ClassCache.ClassType.EGEN);
                        LoginGame.getInstance().sharedResources.push(screen);
                        Transitions.fadeTransition(SongSelectScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                            @Override
                            public void run() {
                                dispose();
                            }
                        });
                    }
                });
            }
        });
        chinaAnim.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                englisbAnim.setTouchable(Touchable.disabled);
                chinaAnim.setTouchable(Touchable.disabled);
                chinaAnim.playAnim("idle2", false, new Runnable() {
                    @Override
                    public void run() {
                        englisbAnim.setTouchable(Touchable.enabled);
                        chinaAnim.setTouchable(Touchable.enabled);
                        chinaAnim.playAnim("idle", true);
                        ClassSelectScreen screen = new ClassSelectScreen(ClassCache.ClassType.EGZH);
                        LoginGame.getInstance().sharedResources.push(screen);
                        Transitions.fadeTransition(SongSelectScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
                            @Override
                            public void run() {
                                dispose();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
        // The stage's own dispose runs before the song assets are released.
        super.dispose();
        AssetLoader.getInstance().unload(R.classes.song.class);
    }

}
