/*
 * Builds the lesson picker for the painting lessons: a background, a title image, five lesson
 * buttons laid out in rows of three, and a back button. The constructor loads the shared images
 * and the five lesson image sets, and dispose unloads the same six, so the two must stay paired. A
 * lesson button opens a LessonPaintScreen, and the back button returns to a PaintingSelectScreen.
 * Each does this by pushing the new screen onto the shared stack, fading to it, then disposing the
 * current stage.
 */
package com.elrotro.mgarden.lesson.paint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.classes.item2.PaintingSelectScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.StarRating;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;

public class LessonSelectScreen extends BaseStage {
    private boolean firstShow = true;

    public LessonSelectScreen() {
        // load assets
        AssetLoader.getInstance().load(R.classes.hhxt.imgs.class);
        AssetLoader.getInstance().load(R.classes.hhxt.lesson1.imgs.class);
        AssetLoader.getInstance().load(R.classes.hhxt.lesson2.imgs.class);
        AssetLoader.getInstance().load(R.classes.hhxt.lesson3.imgs.class);
        AssetLoader.getInstance().load(R.classes.hhxt.lesson4.imgs.class);
        AssetLoader.getInstance().load(R.classes.hhxt.lesson5.imgs.class);
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        if (firstShow) {
            firstShow = true;
            // The saved flag limits the welcome voice-over to the first visit ever. Input stays
            // disabled for a fixed five seconds, whatever the clip's real length.
            if (!PreferenceStore.getSettingsPreferences().getBoolean("isPsWelcome", false)) {
                getRoot().setTouchable(Touchable.disabled);
                // The flag is flushed before playback, so the greeting is not repeated even if the
                // app quits while it plays.
                PreferenceStore.getSettingsPreferences().putBoolean("isPsWelcome", true).flush();
                final Music music = Gdx.audio.newMusic(AssetLoader.getInstance().getFileHandle("music/hh/lvo_welcome_ps.mp3"));
                music.play();
                music.setOnCompletionListener(new Music.OnCompletionListener() {
                    @Override
                    public void onCompletion(Music music) {
                        // Each Music instance is created here and released when playback
                        // completes.
                        music.dispose();
                    }
                });
                addAction(Actions.delay(5.0f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        getRoot().setTouchable(Touchable.enabled);
                    }
                })));
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().unload(R.classes.hhxt.imgs.class);
        AssetLoader.getInstance().unload(R.classes.hhxt.lesson1.imgs.class);
        AssetLoader.getInstance().unload(R.classes.hhxt.lesson2.imgs.class);
        AssetLoader.getInstance().unload(R.classes.hhxt.lesson3.imgs.class);
        AssetLoader.getInstance().unload(R.classes.hhxt.lesson4.imgs.class);
        AssetLoader.getInstance().unload(R.classes.hhxt.lesson5.imgs.class);
    }

    @Override
    public void onEnter() {
        addActor(new TextureImage("classes/hhxt/imgs/bg.png"));
        TextureImage t = new TextureImage("classes/hhxt/imgs/ju5.png");
        // Centres the title vertically inside the top 100-unit band. For example, a height of 60
        // gives y = H - 20 - 60, so the image spans H-80 to H-20.
        t.setPosition((getWidth() - t.getWidth()) / 2, getHeight() - (100 - t.getHeight()) / 2 - t.getHeight());
        addActor(t);
        // 1036.7572 is three button widths (3 × 345.58572) and 271.0476 is twice 135.5238. The two
        // spare gaps therefore divide the width left after three buttons and two side margins.
        int gap = (int) ((getWidth() - 271.0476f - 1036.7572f) / 2f);
        // This is the bottom edge of the top row: the screen height minus the top margin and one
        // button height (264.27142).
        int y = (int) (getHeight() - 135.5238f - 264.27142f);
        for (int i = 0; i < 5; i++) {
            LessonButton b = new LessonButton();
            // i % 3 selects the column and i / 3 the row. For example, i = 4 lands in column 1 of
            // row 1, at x = w + gap + 135 and y = y - (h + 30).
            b.setPosition((b.getWidth() + gap) * (i % 3) + 135f, y - i / 3 * (b.getHeight() + 30));
            b.setName("lesson" + (i + 1));
            addActor(b);
        }
        TextureImage backBtn = new TextureImage("classes/hhxt/imgs/zuo_jian.png");
        // Centres the back arrow vertically inside a top band 86 units tall, 212 units from the
        // left edge.
        backBtn.setPosition(212, getHeight() - (86 - backBtn.getHeight()) / 2 - backBtn.getHeight());
        addActor(backBtn);
        backBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handleBackPress();
            }
        });
    }

    @Override
    public void handleBackPress() {
        PaintingSelectScreen ps = new PaintingSelectScreen(false);
        LoginGame.getInstance().sharedResources.push(ps);
        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
            @Override
            public void run() {
                // Disposing this stage unloads all six image sets loaded by the constructor.
                dispose();
            }
        });
    }

    static class LessonButton extends Group {
        public LessonButton() {
            setSize(345.58572f, 264.27142f);
            TextureImage bg = new TextureImage("classes/hhxt/imgs/bai_ban.png");
            bg.setSize(getWidth(), getHeight());
            addActor(bg);
        }

        /**
         * Most of the button's content is built here, keyed by the name, so setName must be called
         * exactly once. A second call would stack another image, star rating and click listener.
         */
        @Override
        public void setName(String name) {
            super.setName(name);
            TextureImage f = new TextureImage("classes/hhxt/" + name + "/imgs/f.png");
            int w = (int) f.getWidth();
            int h = (int) f.getHeight();
            f.setWidth(getWidth() * 0.5f);
            // Keeps the aspect ratio. For example, a 200×100 image becomes 172.79 wide and 100 ×
            // 172.79 / 200 ≈ 86.4 high. The original size is truncated to int first.
            f.setHeight(h * f.getWidth() / w);
            f.setPosition((getWidth() - f.getWidth()) / 2, (getHeight() - f.getHeight()) / 2);
            addActor(f);

            StarRating sr = new StarRating((Texture) AssetLoader.getInstance().get("classes/hhxt/imgs/xing_xing2.png"),
                    (Texture) AssetLoader.getInstance().get("classes/hhxt/imgs/xing_xing1.png"));
            sr.setPosition(getWidth() - sr.getWidth() - 20, getHeight() - sr.getHeight() - 10);
            addActor(sr);
            if ("lesson5".equals(name)) {
                sr.setRating(2f / 3);
            } else {
                sr.setRating(1f / 3);
            }
            // The rating is set but hidden, so it does not appear on screen.
            sr.setVisible(false);
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    openLesson(name);
                }
            });
        }

        void openLesson(String name) {
            LessonPaintScreen ps = new LessonPaintScreen(name);
            LoginGame.getInstance().sharedResources.push(ps);
            // getStage() is non-null here because a click can only reach a button attached to a
            // stage, this LessonSelectScreen.
            Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, new Runnable() {
                @Override
                public void run() {
                    getStage().dispose();
                }
            });
        }
    }
}
