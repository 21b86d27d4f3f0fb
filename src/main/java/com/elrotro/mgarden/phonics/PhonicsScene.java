/*
 * A phonics course page built on ClassPage. The constructors and the static method queue assets
 * with AssetLoader, and dispose unloads the phonics group and the math atlas. onEnter builds the
 * page: 26 letter items laid out in five-slot screens, a back button, a language switch, an
 * intro-video button and a review item. The language switch opens a modal overlay whose chosen
 * tick is saved per user as a boolean, which the overlay reads back the next time it opens.
 */
package com.elrotro.mgarden.phonics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.CourseItem;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.UserInfo;

public class PhonicsScene extends ClassPage {
    /**
     * Unlike the other constructor, this one queues only the two shared animations, not the
     * phonics group or the math atlas that onEnter and dispose use.
     */
    public PhonicsScene() {
        super(ClassCache.ClassType.PH);
        AssetLoader.getInstance().load("classes/common/anims/fufei_a.json");
        AssetLoader.getInstance().load("classes/common/anims/fufei_b.json");
    }

    // Queues the phonics assets and the math atlas for loading.
    public static void highlightLatestUnlock() {
        AssetLoader.getInstance().loadGroup(R.classes.phonics.class);
        AssetLoader.getInstance().load("classes/math/imgs/math.atlas");
    }

    /**
     * Queues the same assets as highlightLatestUnlock, then lets ClassPage handle the given class
     * type.
     */
    public PhonicsScene(ClassCache.ClassType type) {
        super(type);
        AssetLoader.getInstance().loadGroup(R.classes.phonics.class);
        AssetLoader.getInstance().load("classes/math/imgs/math.atlas");
    }

    /**
     * Slot anchors for one screen of letters, with y measured down from the top edge. onEnter
     * reuses them for every group of five letters.
     */
    static Vector2[] positions = new Vector2[]{
            new Vector2(118, 425),
            new Vector2(288, 676),
            new Vector2(548, 425),
            new Vector2(797, 675),
            new Vector2(1029, 418)
    };

    /**
     * Releases the same group and atlas that the second constructor and highlightLatestUnlock
     * queued; the back button also ends up here.
     */
    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().unloadGroup(R.classes.phonics.class);
        AssetLoader.getInstance().unload("classes/math/imgs/math.atlas");
    }

    @Override
    public void onEnter() {
        super.onEnter();
        soundManager.loadSound("music/voice/sfx_button_in.mp3","music/voice/sfx_button_in.mp3");
        buildSideMenu("classes/phonics/imgs/rgb565_bj.png", "classes/phonics/imgs/rgb565_bj.png","classes/phonics/imgs/rgb565_bj.png","classes/phonics/imgs/rgb565_bj.png","classes/phonics/imgs/rgb565_bj.png","classes/phonics/imgs/rgb565_bj2.png");

        //添加字母
        for (int i = 0; i < 26; ++i) {
            // The first five letters use uppercase files and the rest use lowercase. For example,
            // i=2 loads "C.json" and i=7 loads "h.json".
            CourseItem item = new CourseItem(new SkeletonGroup("classes/phonics/anims/" + (i < 5 ? (char) ((int) 'A' + i) : (char) ((int) 'a' + i)) + ".json"), classType);
            // i/positions.length picks the screen and i%5 picks the slot. For i=7 that is screen
            // 1, slot 2, so x = getWidth()+548 and y = getHeight()-425, giving a horizontally
            // scrolling row of screens.
            item.setPosition(getWidth()*(i/positions.length)+positions[i % positions.length].x, getHeight() - positions[i % positions.length].y);
            // Names are 1-based, so the first letter gets currentActorName(1).
            item.setName(currentActorName(i + 1));
            contentGroup.addActor(item);
            childItems.add(item);
        }

        addBackButton((TextureAtlas) AssetLoader.getInstance().get("classes/math/imgs/math.atlas"), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
        setupTopBar();

        final TintOnTouchImage lanSwitch = new TintOnTouchImage("classes/phonics/imgs/zyqh_1.png");
        // Pins the switch 20 px in from the right of the usable width and 20 px below the top
        // inset.
        lanSwitch.setPosition(getAvailableWidth() - lanSwitch.getWidth() - 20, getTopInset() + 20);
        addActor(lanSwitch);

        lanSwitch.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                                // Opens the modal language/spelling overlay built below.
                                showDownloadPrompt();
                trackModuleClick("Learning","LanguageSelect");

            }
        });

        //添加视频按钮
        Texture introButtonTexture = (Texture) AssetLoader.getInstance().get("main/imgs2/ic_detaill.png");
        // Places the intro button 20 px left of the language switch, centred on it vertically. For
        // example, a 60 px switch and a 40 px icon give a y offset of (60-40)/2 = 10.
        addIntroButton(new Vector2(lanSwitch.getX() - introButtonTexture.getWidth() - 20,
                        lanSwitch.getY() + (lanSwitch.getHeight() - introButtonTexture.getHeight()) / 2), introButtonTexture);

        //添加 L00hm001
        final CourseItem hmItem = new CourseItem(new TextureImage("classes/phonics/imgs/test.png"), ClassCache.ClassType.HM);
        hmItem.setName("l00hm001");
        addActor(hmItem);
        // Left-aligned under the inset, and reuses the intro button's vertical offset so both sit
        // on one line.
        hmItem.setPosition(getLeftInset() + 30,
                lanSwitch.getY() + (lanSwitch.getHeight() - introButtonTexture.getHeight()) / 2);

        // The HM item is loaded only inside this callback, so it stays empty until ClassCache
        // finishes loading the HM classes.
        ClassCache.getInstance().loadClasses(ClassCache.ClassType.HM, new Runnable() {
            @Override
            public void run() {
                hmItem.load(ClassCache.ClassType.HM, null, 1);
            }
        });

        hmItem.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("Learning","ReviewTest");
            }
        });
    }

    /**
     * Music is paused while the intro video is shown and resumed by onIntroHide.
     */
    @Override
    public void onIntroReady() {
        pauseMusic();
    }

    @Override
    public void onIntroHide() {
        resumeMusic();
    }

    @Override
    protected FileHandle getIntroVideoFile() {
        return AssetLoader.getInstance().resolve("videos/introduction_ph.mp4");
    }

    /**
     * Saves under a key suffixed with the user's uid, so each account keeps its own choice. With
     * no user, nothing is stored.
     */
    void setSpellingMode(boolean check) {
        if (UserInfo.get() != null) {
            PreferenceStore.getSettingsPreferences().putBoolean("PH_SPELLING_MODE#" + UserInfo.get().getUid(), check).flush();
        }
    }

    private void showDownloadPrompt() {
        // Full-screen group holding a dimming mask and a centred dialog, added above all page
        // content.
        panel = new Group();
        panel.setSize(getWidth(), getHeight());

        // A 3x3 pixmap of 60% black wrapped in a NinePatch with 1 px borders, so it stretches to
        // any size as a flat tint. The pixmap is freed once the Texture has been made from it.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pixmap.setColor(0, 0, 0, 0.6f);
        pixmap.fill();

        final TextureImage mask = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
        pixmap.dispose();

        mask.setSize(panel.getWidth(), panel.getHeight());
        panel.addActor(mask);

        final Group root = new Group();
        final Actor rootBg = new TextureImage("classes/phonics/imgs/kuang_1.png");
        root.addActor(rootBg);

        root.setSize(rootBg.getWidth(), rootBg.getHeight());
        panel.addActor(root);
        root.setPosition(panel.getWidth() / 2, panel.getHeight() / 2, Align.center);

        final Group swGroup = new Group();

        final TintOnTouchImage chinese = new TintOnTouchImage("classes/phonics/imgs/zhongwen_1.png");
        final TintOnTouchImage english = new TintOnTouchImage("classes/phonics/imgs/Englih_1.png");

        swGroup.setSize(chinese.getWidth() + english.getWidth() + 10, Math.max(chinese.getHeight(), english.getHeight()));
        swGroup.addActor(chinese);
        chinese.setPosition(0, (swGroup.getHeight() - chinese.getHeight()) / 2);
        english.setPosition(chinese.getWidth() + 20, (swGroup.getHeight() - english.getHeight()) / 2);
        swGroup.addActor(english);

        swGroup.setPosition((root.getWidth() - swGroup.getWidth()) / 2, 125);
        root.addActor(swGroup);

        final TintOnTouchImage buttonClose = new TintOnTouchImage("classes/phonics/imgs/qx_1.png");
        final TintOnTouchImage buttonOK = new TintOnTouchImage("classes/phonics/imgs/qd_1.png");

        buttonClose.setPosition(root.getWidth() / 2 - 20 - buttonClose.getWidth(), 40);
        buttonOK.setPosition(root.getWidth() / 2 + 20, 40);

        root.addActor(buttonClose);
        root.addActor(buttonOK);

        // One tick image per language button, centred vertically on its button's left edge. Only
        // one of them is shown at a time.
        final TextureImage gou1 = new TextureImage("classes/phonics/imgs/gou_1.png");
        gou1.setPosition(chinese.getX(), chinese.getY() + chinese.getHeight() / 2 - gou1.getHeight() / 2);
        swGroup.addActor(gou1);
        final TextureImage gou2 = new TextureImage("classes/phonics/imgs/gou_1.png");
        gou2.setPosition(english.getX(), english.getY() + english.getHeight() / 2 - gou2.getHeight() / 2);
        swGroup.addActor(gou2);

        // With no logged-in user, or no saved value, the English tick is shown. Otherwise the
        // stored flag picks it: true means English, false means Chinese.
        boolean isSpelling = UserInfo.get() == null
                || PreferenceStore.getSettingsPreferences().getBoolean("PH_SPELLING_MODE#" + UserInfo.get().getUid(), true);
        gou2.setVisible(isSpelling); gou1.setVisible(!isSpelling);

        // One listener is shared by both buttons. getListenerActor returns the button it is
        // attached to, so clicking either shows that button's tick and hides the other's.
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor target = event.getListenerActor();
                if (target != null) {
                    gou2.setVisible(target == english);
                    gou1.setVisible(target == chinese);
                }
                soundManager.playSound("music/voice/sfx_button_in.mp3");
            }
        };

        chinese.addListener(listener); english.addListener(listener);
        buttonOK.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");

                // Dismissal fades the mask over 0.3 s and slides the dialog up until its bottom
                // edge reaches the top, then frees the mask and removes the overlay. Only this OK
                // path saves the choice.
                mask.addAction(Actions.fadeOut(0.3f));
                root.addAction(Actions.sequence(Actions.moveToAligned(panel.getWidth() * 0.5f, panel.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                mask.dispose();
                                panel.remove();
                            }
                        })));
                // The English tick being visible is stored as true.
                setSpellingMode(gou2.isVisible());
            }
        });

        // Closes with the same animation as OK but keeps the stored choice unchanged.
        buttonClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");

                mask.addAction(Actions.fadeOut(0.3f));
                root.addAction(Actions.sequence(Actions.moveToAligned(panel.getWidth() * 0.5f, panel.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                mask.dispose();
                                panel.remove();
                            }
                        })));
            }
        });

        // Tapping the dimmed background outside the dialog also cancels without saving.
        mask.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");

                mask.addAction(Actions.fadeOut(0.3f));
                root.addAction(Actions.sequence(Actions.moveToAligned(panel.getWidth() * 0.5f, panel.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                mask.dispose();
                                panel.remove();
                            }
                        })));
            }
        });

        // Entry animation: the mask starts transparent and fades in, while the dialog starts just
        // above the top edge and eases down to the centre over 0.5 s.
        mask.getColor().a = 0;
        root.setPosition(panel.getWidth() * 0.5f, panel.getHeight(), Align.bottom);

        mask.addAction(Actions.fadeIn(0.3f));
        root.addAction(Actions.moveToAligned(panel.getWidth() * 0.5f, panel.getHeight() * 0.5f, Align.center, 0.5f, Interpolation.circleOut));

        addActor(panel);
    }

    /**
     * Overlay from the latest showDownloadPrompt call. The dismissal runnables read this field
     * when they run, not when they are created.
     */
    private Group panel;
}
