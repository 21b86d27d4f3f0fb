/*
 * Runs the English lesson screen: it registers and releases its assets, paints a full-screen
 * background, and builds one lesson tile per level. On entry it adds a back button, a top bar, a
 * scrolling word strip and an intro button. The strip sends tile names back through this screen as
 * its callback. Page changes fade the background and swap it for a page-specific picture on four
 * pages, or restore the plain color on the others.
 */
package com.elrotro.mgarden.lesson.ee;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class EnglishLessonScreen extends LevelScene {
    private TextureImage bgImage;
    private NinePatchDrawable bgDrawable;

    public EnglishLessonScreen() {
        super(ClassCache.ClassType.EE);
    }

    public static void preloadAssets() {
        // The dispose method unloads these same two entries, so the two lists must stay in step.
        AssetLoader.getInstance().register(R.classes.ee.class);
        AssetLoader.getInstance().preload("classes/enlish/imgs/english.atlas");
    }

    @Override
    protected FileHandle getIntroVideoFile() {
        return AssetLoader.getInstance().resolve("videos/introduction_ee.mp4");
    }

    @Override
    protected void initPages() {
        // init bg
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
        // A 3x3 pixmap filled with one color lets the nine-patch below stretch to any size with no
        // visible seams.
        pixmap.setColor(0.47450980392156862745098039215686f, 0.93333333333333333333333333333333f, 1f, 1);
        pixmap.fill();

        bgDrawable = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
        pixmap.dispose();

        bgImage = new TextureImage(bgDrawable);
        bgImage.setSize(getWidth(), getHeight());
        // With Align.center at half the image's own size, the bottom-left corner lands at 0,0, so
        // the image covers the whole scene.
        bgImage.setPosition(bgImage.getWidth() / 2, bgImage.getHeight() / 2, Align.center);
        addActor(bgImage);

    }

    @Override
    protected int startLoading() {
        // Returns 26, the same count as the tiles WordListPanel builds.
        return 26;
    }

    @Override
    public void dispose() {
        super.dispose();

        AssetLoader.getInstance().unload(R.classes.ee.class);
        AssetLoader.getInstance().unload("classes/enlish/imgs/english.atlas");
    }

    @Override
    public void onPageChanged(final int page) {
        super.onPageChanged(page);

        // Clearing first stops a fade from an earlier page change from running its swap after this
        // one and leaving the wrong background.
        bgImage.clearActions();

        if (11 == page || 12 == page || 13 == page || 16 == page) {
            // Each swap dims to 0.7 alpha over 0.15s, changes the picture at the low point, then
            // fades back in over 0.15s.
            bgImage.addAction(Actions.sequence(Actions.alpha(0.7f, 0.15f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    bgImage.setTextureAsset(11 == page ? "classes/ee/imgs/11bg.png" : 12 == page ? "classes/ee/imgs/12bg.png" : 13 == page ? "classes/ee/imgs/13bg.png" : 16 == page ? "classes/ee/imgs/16bg.png" : "classes/ee/imgs/13.png");
                }
            }), Actions.fadeIn(0.15f)));
        } else {
            // The fade runs only when a page picture is showing, so moving between ordinary pages
            // does not flicker.
            if (bgImage.getDrawable() != bgDrawable) {
                bgImage.addAction(Actions.sequence(Actions.alpha(0.7f, 0.15f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bgImage.setDrawable(bgDrawable);
                        // The screen size is set again after the drawable changes back, so the
                        // plain color still fills the scene.
                        bgImage.setSize(getWidth(), getHeight());
                    }
                }), Actions.fadeIn(0.15f)));
            }
        }
    }

    @Override
    protected ClassTile createLevelActor(int index) {
        int idx = index + 1;
        // The index is zero-padded to three digits: index 0 gives l00ee001 and index 25 gives
        // l00ee026. These match the names WordListPanel gives its items.
        final LessonItem actor = new LessonItem(this,"l00ee" + ((idx < 10) ? ("00" + idx) : (idx < 100) ? ("0" + idx) : (idx)), classType,font);
        actor.setSize(1440, 832);

        return actor;
    }

    @Override
    public void onEnter() {
        super.onEnter();

        atlas = AssetLoader.getInstance().load("classes/enlish/imgs/english.atlas");
        addBackButton(atlas, new Runnable() {
            @Override
            public void run() {
                // The English assets are loaded before this screen disposes itself, and disposing
                // unloads this lesson's own assets.
                assets.load(R.classes.enlish.class);
                dispose();
            }
        });
        setupTopBar();

        levelListener = new WordListPanel((TextureAtlas) AssetLoader.getInstance().load("classes/ee/imgs/ee.atlas"),"d","d_xuanzhong");
        // The name must be set before addActor, because the panel builds its items in setStage and
        // names them with this prefix.
        levelListener.setName("l00ee");
        levelListener.setPosition(188, getTopInset());


        addActor(levelListener);
        levelListener.setCallback(this);
        // setProgress acts only on items that already exist, so this call must come after the
        // panel is staged to select the first tile.
        levelListener.setProgress(0);

        final Texture introTexture = AssetLoader.getInstance().load("main/imgs2/ic_detaill.png");
        // The intro button sits 40px right of the panel and is centered on the panel's height.
        addIntroButton(new Vector2(levelListener.getX() + levelListener.getWidth() + 40, levelListener.getY() + (levelListener.getHeight() - introTexture.getHeight()) / 2), introTexture);
    }

}
