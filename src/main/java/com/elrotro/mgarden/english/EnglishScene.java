/*
 * Builds the English level-selection scene on top of LevelScene. onEnter fetches atlases and
 * textures from the shared AssetLoader, then adds a back button, a BookView level strip and a row
 * of icons laid out right to left from the picture-book icon. The overridden hooks supply the
 * intro video, the slot count, the slot indicators with their cursor, a sky band with scrolling
 * clouds and a strip of thumbnails. preloadAssets queues the class group and voice clips that
 * these get calls read; dispose and the back button unload that class group again.
 */
package com.elrotro.mgarden.english;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.ScrollingBanner;
import com.elrotro.mgarden.book.view.BookView;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.CourseItem;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.by.if_.math.EdMathScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.platform.Platform;

public class EnglishScene extends LevelScene {

    /**
     * Passes ClassType.NE to LevelScene; the inherited classType is what createLevelActor hands to
     * every LessonPage.
     */
    public EnglishScene() {
        super(ClassCache.ClassType.NE);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The inherited atlas field is set before addBackButton, which receives it to build the
        // button.
        atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/enlish/imgs/english.atlas");
        addBackButton(atlas, new Runnable() {
            @Override
            public void run() {
                // The back action unloads the English class asset group and then disposes the
                // scene.
                assets.unloadAll(R.classes.enlish.class);
                dispose();
            }
        });
        setupTopBar();
        // The scene registers itself as the BookView callback, so level selection comes back
        // through LevelScene, and the progress starts at 0.
        levelListener = new BookView((TextureAtlas) AssetLoader.getInstance().get("classes/enlish/imgs/en.atlas"),
                "ic_option", "ic_option_selected_effect");
        // Uses the same "l00ne" prefix as the page names built in createLevelActor.
        levelListener.setName("l00ne");
        levelListener.setPosition(getLeftInset() + 140, 0);
        addActor(levelListener);
        levelListener.setCallback(this);
        levelListener.setProgress(0);

        TextureImage picBook = new TextureImage("classes/enlish/imgs/icon_picture_book.png");
        addActor(picBook);
        // Right-aligned 14 units inside the available width and vertically centred on the level
        // strip.
        picBook.setPosition(getAvailableWidth() - picBook.getWidth() - 14, levelListener.getY() + (levelListener.getHeight() - picBook.getHeight()) / 2);
        // Switches the shared screen holder to EdMathScreen, records this scene as the screen
        // being left, unpauses and fades across.
        picBook.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LoginGame.getInstance().sharedResources.setScreen(new EdMathScreen());
                LoginGame.getInstance().transitionScreen = EnglishScene.this;
                setPaused(false);
                Transitions.fadeTransition(EnglishScene.this, LoginGame.getInstance().sharedResources, null);
            }
        });
        // A second listener only sends the analytics event; both listeners run on the same click.
        picBook.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("ExpendProduct", "PicBook");
            }
        });
        // The icons form a row leftwards with 10-unit gaps: dictionary left of the picture book,
        // exercise left of the dictionary, intro button left of the exercise.
        final CourseItem dictionary = new CourseItem(new TextureImage("classes/enlish/imgs/icon_en_dictionaries.png"), ClassCache.ClassType.EM);
        dictionary.setName("l00em001");
        dictionary.setPosition(picBook.getX() - dictionary.getWidth() - 10, levelListener.getY() + (levelListener.getHeight() - picBook.getHeight()) / 2);
        addActor(dictionary);
        dictionary.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("Learning", "Dictionary");
            }
        });
        final CourseItem exercise = new CourseItem(new TextureImage("classes/enlish/imgs/icon_py_exercise.png"), ClassCache.ClassType.EM);
        exercise.setName("l00em002");
        exercise.setPosition(dictionary.getX() - exercise.getWidth() - 10, levelListener.getY() + (levelListener.getHeight() - exercise.getHeight()) / 2);
        addActor(exercise);
        exercise.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("Learning", "ReviewTest");
            }
        });
        // Both course items are loaded only after ClassCache finishes loading the EM classes,
        // inside this callback.
        ClassCache.getInstance().loadClasses(ClassCache.ClassType.EM, new Runnable() {
            @Override
            public void run() {
                dictionary.load(ClassCache.ClassType.EM, null, 2);
                exercise.load(ClassCache.ClassType.EM, null, 2);
            }
        });
        // The texture width is read here so the intro button sits 10 units left of the exercise
        // icon.
        Texture btnAssistant = (Texture) AssetLoader.getInstance().get("classes/enlish/imgs/icon_detail.png");
        addIntroButton(new Vector2(exercise.getX() - btnAssistant.getWidth() - 10,
                levelListener.getY() + (levelListener.getHeight() - btnAssistant.getHeight()) / 2), btnAssistant);
    }

    @Override
    protected FileHandle getIntroVideoFile() {
        return AssetLoader.getInstance().getFile("videos/introduction_en.mp4");
    }

    @Override
    protected int startLoading() {
        return 48;
    }

    @Override
    protected void closeIntroVideo() {
        // Slot i is centred at x = 165 + (w + 15) * i and y = 190, where w is the slot width; with
        // w = 20, slot 2 is centred at 235.
        for (int i = 0; i < startLoading(); i++) {
            TextureImage slotImage = new TextureImage("classes/enlish/imgs/ic_page_break_unselected.png");
            slotImage.setPosition(
                    165 - slotImage.getWidth() / 2 + (slotImage.getWidth() + 15) * i,
                    190 - slotImage.getHeight() / 2);
            addActor(slotImage);
            slots.add(slotImage);
        }
        cursor = new TextureImage("classes/enlish/imgs/ic_page_break_selected.png");
        // The cursor is centred over the first slot by shifting it by half the size difference on
        // each axis.
        Actor slot = slots.get(0);
        cursor.setPosition(
                slot.getX() - (cursor.getWidth() - slot.getWidth()) / 2,
                slot.getY() - (cursor.getHeight() - slot.getHeight()) / 2
        );
        addActor(cursor);
    }

    @Override
    protected void initPages() {
        // A 3x3 single-colour pixmap becomes a nine-patch with 1-pixel borders, so stretching it
        // to 1423x400 gives a flat light-blue band at y = 400.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
        pixmap.setColor(0.63529414f, 0.8901961f, 0.95686275f, 1);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1));
        // Disposed only after the Texture has been created from it.
        pixmap.dispose();
        Actor bg = new TextureImage(drawable);
        bg.setPosition(0, 400);
        bg.setSize(1423, 400);
        addActor(bg);
        Actor banner = new ScrollingBanner(new Texture("classes/enlish/imgs/rgb4444_bg_cloud.png"));
        addActor(banner);
        // The banner is moved 40 units up from wherever it placed itself.
        banner.setPosition(banner.getX(), banner.getY() + 40);
        createPlanActor();
    }

    @Override
    protected void showDownloadPrompt() {
        Table panel = new Table();
        // The inherited scroller spans the full width, is 301 units tall at y = 443, has fling
        // disabled by a zero fling time and is clamped to its content.
        scroller = new ScrollPane(panel);
        scroller.setSize(getWidth(), 301);
        scroller.setPosition(0, 443);
        scroller.setSmoothScrolling(true);
        scroller.setFlingTime(0);
        scroller.setClamp(true);
        panel.defaults().expandX();
        // The 23 thumbnails cycle through LessonPage.bgImages; with 5 images, thumbnail 7 uses
        // image 2. An empty list would make i % 0 throw.
        for (int i = 0; i < 23; i++) {
            TextureRegion textureRegion = new TextureRegion((Texture) AssetLoader.getInstance().get(LessonPage.bgImages.get(i % LessonPage.bgImages.size)));
            TextureImage thumbnailActor = new TextureImage(textureRegion);
            thumbnailActor.getColor().a = 0.9f;
            panel.add(thumbnailActor);
        }
        addActor(scroller);
    }

    @Override
    public void dispose() {
        // Unloads the English class group and the English music group, then releases textures left
        // unused.
        super.dispose();
        AssetLoader assets = AssetLoader.getInstance();
        assets.unloadAll(R.classes.enlish.class);
        assets.unloadAll(R.music.en.class);
        releaseUnusedTextures();
    }

    public static void preloadAssets() {
        AssetLoader assets = AssetLoader.getInstance();
        assets.loadAll(R.classes.enlish.class);
        // For that exact channel only the class group is loaded and every music clip below is
        // skipped.
        if ("szyhk-fwh".equals(Platform.get().getAppManager().getChannel())) {
            return;
        }
        assets.load("music/en/svo_1_24_ch1.mp3");
        assets.load("music/en/svo_1_24_ch2.mp3");
        assets.load("music/en/svo_1_24_ch3.mp3");
        assets.load("music/en/svo_1_24_ch4.mp3");
        assets.load("music/en/svo_1_24_ch5.mp3");
        assets.load("music/en/svo_1_24_ch6.mp3");
        assets.load("music/en/info/svo_13_36_01.mp3");
        assets.loadAll(R.music.en.iam.class);
        assets.load("music/en/hihello/svo_hihello01.mp3");
        assets.load("music/en/hihello/svo_hihello02.mp3");
        assets.load("music/en/hihello/svo_hihello03.mp3");
    }

    @Override
    protected ClassTile createLevelActor(int level) {
        // Level number is zero-padded to three digits below 100.
        String levelName = "l00ne" + ((level + 1 < 10) ? "00" + (level + 1) : (level + 1 < 100) ? 0 + "" + (level + 1) : level + 1);
        // e.g. level 0 gives "l00ne001" and level 41 gives "l00ne042". LessonPage parses the last
        // three digits back as a one-based level.
        return new LessonPage(this, levelName, classType, font);
    }
}
