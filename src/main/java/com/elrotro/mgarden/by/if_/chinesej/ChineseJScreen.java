/*
 * Runs the chineseJ lesson-selection screen. The constructor loads the course pack, preloads
 * shared sounds and shuffles ChineseJPage's static background lists once per screen. initPages
 * paints a sky band and a scrolling cloud strip. onEnter adds the BookView selector, back button
 * and top bar. closeIntroVideo lays out a row of 40 page markers with a cursor. createLevelActor
 * names each page with a three-digit number that ChineseJPage parses back, and dispose unloads the
 * three asset packs.
 */
package com.elrotro.mgarden.by.if_.chinesej;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.ScrollingBanner;
import com.elrotro.mgarden.book.view.BookView;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class ChineseJScreen extends LevelScene {
    public ChineseJScreen() {
        super(ClassCache.ClassType.FZ);
        AssetLoader.getInstance().loadPack(R.classes.chineseJ.class);
        AssetLoader.getInstance().preload("music/chineseJ/svo_ch2.mp3");
        AssetLoader.getInstance().preload("music/chineseJ/svo_ch5.mp3");
        AssetLoader.getInstance().preload("music/chineseJ/sfx_neirongx_chuxian2.mp3");
        AssetLoader.getInstance().preload("music/chineseJ/sfx_neirongx_chuxian.mp3");
        AssetLoader.getInstance().preload("music/chineseJ/svo_renshihanzi.mp3");

        // Shuffling happens before any page exists, so every page of this screen sees the same new
        // order.
        ChineseJPage.nearBackgrounds.shuffle();
        ChineseJPage.distantBackgrounds.shuffle();
    }

    @Override
    protected void initPages() {
        // A 3x3 single-colour pixmap turned into a nine-patch with 1-pixel borders stretches to
        // any size; the pixmap can be disposed once the Texture has taken its pixels.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
        pixmap.setColor(0.63529414f, 0.8901961f, 0.95686275f, 1.0f);
        pixmap.fill();
        TextureImage topBackground = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
        pixmap.dispose();
        // Puts the 400-high sky band at y 400, so it covers y 400 to 800.
        topBackground.setPosition(0, (800 - 400));
        topBackground.setSize(1423, 400);
        addActor(topBackground);
        Actor cloud = new ScrollingBanner(new Texture("classes/chineseJ/imgs/rgb4444_bg_cloud.png"));
        addActor(cloud);
        cloud.setPosition(cloud.getX(), cloud.getY() + 20);
        createPlanActor();
    }

    @Override
    public void onEnter() {
        super.onEnter();

        levelListener = new BookView(AssetLoader.getInstance().get("classes/chineseJ/imgs/option.atlas"), "ic_option_rz", "ic_option_selected_effect");
        levelListener.setName("l00fz");
        levelListener.setPosition(188, 0);
        levelListener.setCallback(this);
        addActor(levelListener);
        // Starts the selector's progress at 0 each time the screen is entered.
        levelListener.setProgress(0);

        addBackButton(AssetLoader.getInstance().<TextureAtlas>get("classes/chineseJ/imgs/sinology.atlas"), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });

        setupTopBar();

        // Called after the back button and top bar are added, so the selector draws above them.
        levelListener.toFront();
    }

    @Override
    protected void closeIntroVideo() {
        for (int i = 0; i < 40; i++) {
            Actor slot = new TextureImage("classes/chineseJ/imgs/ic_page_break_unselected.png");
            // Slot i is centred at x = 160 + (w + 20) * i and y = 210; with 40 slots the row can
            // extend past the screen width.
            slot.setPosition((160 - slot.getWidth() / 2) + (slot.getWidth() + 20) * i, 210 - slot.getHeight() / 2);
            addActor(slot);
            slots.add(slot);
        }
        cursor = new TextureImage("classes/chineseJ/imgs/ic_page_break_selected.png");
        Actor current = slots.get(0);
        // The cursor is centred on the first slot, which works even when the two images differ in
        // size.
        cursor.setPosition(current.getX() - (cursor.getWidth() - current.getWidth()) / 2,
                current.getY() - (cursor.getHeight() - current.getHeight()) / 2);
        addActor(cursor);
    }

    @Override
    protected ClassTile createLevelActor(int currentPage) {
        // Page names carry a zero-padded three-digit number, e.g. l00fz001
        return new ChineseJPage(this, "l00fz" + ((currentPage + 1) < 10 ? "00" + (currentPage + 1) : ((currentPage + 1) >= 100 ? (currentPage + 1) : "0" + (currentPage + 1))), classType, font);
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().unloadPack(R.classes.chineseJ.class);
        AssetLoader.getInstance().unloadPack(R.music.chineseJ.class);
        AssetLoader.getInstance().unloadPack(R.classes.common.class);
        releaseUnusedTextures();
    }

    @Override
    protected int startLoading() {
        // Returns 40, the same count as the page slots built in closeIntroVideo.
        return 40;
    }
}
