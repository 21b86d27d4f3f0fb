/*
 * A modal overlay that lets the user pick one of three learning levels for a subject and saves the
 * choice per user. Attaching it to a stage sizes it to the stage, adds a half-transparent dim
 * layer and builds the selection panel. Detaching runs the close callback and disposes it. One
 * shared click listener drives all buttons by actor name: level icons move the selection marker,
 * and the confirm button either closes or slides in a lazily built confirmation panel when the
 * choice differs from the stored one. That panel's OK button writes the level to the settings
 * preferences and asks LevelManager to update.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;
import com.elrotro.mgarden.utils.ads.LevelManager;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.netutils.UserInfo;

/**
 * 难度选择
 */

public class LevelSelectDialog extends Group implements Disposable {
    /**
     * Picks which set of note texts is shown and forms part of the preference key with the user
     * id.
     */
    ClassManager.ClassType subject;
    Group contentGroup;
    Group affirmGroup;
    /**
     * Created in setStage for the dim layer and freed in dispose.
     */
    Texture dimTexture;
    /**
     * The three level icons in low, middle, high order; selectLevel only recolours actors in this
     * list, so the confirm button is never treated as a level.
     */
    Array<Actor> levelItems = new Array<Actor>();
    /**
     * Null until selectLevel runs, which buildContent does only when UserInfo.get() is non-null;
     * the confirm button does nothing while this is null.
     */
    Actor selectedLevel;
    /**
     * Flag chosen when the confirmation panel is shown; the OK button stores this value.
     */
    int level;
    /**
     * Run from setStage when the dialog leaves the stage, unless it was set to null before
     * closing.
     */
    Runnable closeCallback;
    /**
     * Set by close so that repeated clicks start the fade-out only once.
     */
    boolean closing;

    public LevelSelectDialog(ClassType subject) {
        this.subject = subject;
    }

    /**
     * Called from setStage after setSize, so the centring below uses the dialog's full-stage size;
     * the stage argument is only used for scaling.
     */
    private void buildContent(Stage stage) {
        contentGroup = new Group();
        contentGroup.setSize(934, 550);
        contentGroup.setName("content");
        addActor(contentGroup);
        ImageActor background = new ImageActor(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().get("main/imgs/background.png"), 40, 40, 40, 40)));
        background.setSize(contentGroup.getWidth(), contentGroup.getHeight());
        contentGroup.addActor(background);

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = (BitmapFont) AssetLoader.getInstance().get("main/imgs/level_title.fnt");
        Label titleLabel = new Label("请选择宝宝的学习阶段", titleStyle);
        // Centred horizontally, with its top 20 px below the panel's top edge.
        titleLabel.setPosition((contentGroup.getWidth() - titleLabel.getWidth()) / 2, contentGroup.getHeight() - 20 - titleLabel.getHeight());
        contentGroup.addActor(titleLabel);

        ImageActor lowIcon = new ImageActor("main/imgs/ic_jichu.png");
        // All three icons put their top edge 102 px below the panel top.
        lowIcon.setPosition(51, contentGroup.getHeight() - 102 - lowIcon.getHeight());
        lowIcon.setName("low");
        contentGroup.addActor(lowIcon);
        Label.LabelStyle contentStyle = new Label.LabelStyle();
        contentStyle.font = (BitmapFont) AssetLoader.getInstance().get("main/imgs/level_content.fnt");
        Label lowLabel = new Label("适合3-4岁", contentStyle);
        // Each age label is centred under its icon with a 12 px gap, and each note sits another 12
        // px below its label.
        lowLabel.setPosition(lowIcon.getX() + lowIcon.getWidth() / 2 - lowLabel.getWidth() / 2, lowIcon.getY() - 12 - lowLabel.getHeight());
        contentGroup.addActor(lowLabel);
        // Subject MA gets the maths notes; every other subject gets the second set.
        if (subject == ClassType.MA) {
            Label lowNote = new Label("数学知识零基础", contentStyle);
            lowNote.setFontScale(0.8f);
            lowNote.setAlignment(Align.center | Align.top);
            lowNote.setPosition(lowIcon.getX() + lowIcon.getWidth() / 2 - lowNote.getWidth() / 2, lowLabel.getY() - 12 - lowNote.getHeight());
            contentGroup.addActor(lowNote);
        } else {
            Label lowNote = new Label("未经过逻辑训练", contentStyle);
            lowNote.setFontScale(0.8f);
            lowNote.setAlignment(Align.center | Align.top);
            lowNote.setPosition(lowIcon.getX() + lowIcon.getWidth() / 2 - lowNote.getWidth() / 2, lowLabel.getY() - 12 - lowNote.getHeight());
            contentGroup.addActor(lowNote);
        }

        ImageActor middleIcon = new ImageActor("main/imgs/ic_tigao.png");
        // x is the previous icon's x plus this icon's own width plus 111, so with equal widths the
        // gap is 111 px; with 200 px icons: low at 51, middle at 362, high at 673.
        middleIcon.setPosition(lowIcon.getX() + middleIcon.getWidth() + 111, contentGroup.getHeight() - 102 - middleIcon.getHeight());
        middleIcon.setName("middle");
        contentGroup.addActor(middleIcon);
        Label middleLabel = new Label("适合4-5岁", contentStyle);
        middleLabel.setPosition(middleIcon.getX() + middleIcon.getWidth() / 2 - middleLabel.getWidth() / 2, middleIcon.getY() - 12 - middleLabel.getHeight());
        contentGroup.addActor(middleLabel);
        if (subject == ClassType.MA) {
            Label middleNote = new Label("已学会10以内数量关系", contentStyle);
            middleNote.setAlignment(Align.center | Align.top);
            middleNote.setFontScale(0.8f);
            middleNote.setPosition(middleIcon.getX() + middleIcon.getWidth() / 2 - middleNote.getWidth() / 2, middleLabel.getY() - 12 - middleNote.getHeight());
            contentGroup.addActor(middleNote);
        } else {
            Label middleNote = new Label("对逻辑的概念有基本理解", contentStyle);
            middleNote.setAlignment(Align.center | Align.top);
            middleNote.setFontScale(0.8f);
            middleNote.setPosition(middleIcon.getX() + middleIcon.getWidth() / 2 - middleNote.getWidth() / 2, middleLabel.getY() - 12 - middleNote.getHeight());
            contentGroup.addActor(middleNote);
        }

        ImageActor highIcon = new ImageActor("main/imgs/ic_jinjie.png");
        highIcon.setPosition(middleIcon.getX() + highIcon.getWidth() + 111, contentGroup.getHeight() - 102 - highIcon.getHeight());
        // The click handler and the confirm check compare against this exact name.
        highIcon.setName("height");
        contentGroup.addActor(highIcon);
        Label highLabel = new Label("适合5-6岁", contentStyle);
        highLabel.setPosition(highIcon.getX() + highIcon.getWidth() / 2 - highLabel.getWidth() / 2, highIcon.getY() - 12 - highLabel.getHeight());
        contentGroup.addActor(highLabel);
        if (subject == ClassType.MA) {
            Label highNote = new Label("已学会10以内加减法", contentStyle);
            highNote.setAlignment(Align.center | Align.top);
            highNote.setFontScale(0.8f);
            highNote.setPosition(highIcon.getX() + highIcon.getWidth() / 2 - highNote.getWidth() / 2, highLabel.getY() - 12 - highNote.getHeight());
            contentGroup.addActor(highNote);
        } else {
            Label highNote = new Label("空间图形感较强", contentStyle);
            highNote.setAlignment(Align.center | Align.top);
            highNote.setFontScale(0.8f);
            highNote.setPosition(highIcon.getX() + highIcon.getWidth() / 2 - highNote.getWidth() / 2, highLabel.getY() - 12 - highNote.getHeight());
            contentGroup.addActor(highNote);
        }


        ImageActor confirmIcon = new ImageActor("main/imgs/ic_determine.png");
        // Centred horizontally, 12 px above the panel bottom.
        confirmIcon.setPosition((contentGroup.getWidth() - confirmIcon.getWidth()) / 2, 12);
        contentGroup.addActor(confirmIcon);

        // Shrinks only when the content ratio is below 0.8. Scale is applied before positioning,
        // and the position uses the scaled size: with ratio 0.7 and stage width 1280, the width
        // becomes 653.8 and x = (1280 - 653.8) / 2 = 313.1.
        if (stage instanceof BaseStage && ((BaseStage) stage).getContentRatio() < 0.8f)
            contentGroup.setScale(((BaseStage) stage).getContentRatio());
        contentGroup.setPosition((getWidth() - contentGroup.getWidth() * contentGroup.getScaleX()) / 2, (getHeight() - contentGroup.getHeight() * contentGroup.getScaleY()) / 2);

        // The shared listener tells actors apart only by these names.
        confirmIcon.setName("button");
        confirmIcon.addListener(clickListener);
        lowIcon.addListener(clickListener);
        middleIcon.addListener(clickListener);
        highIcon.addListener(clickListener);

        levelItems.add(lowIcon);
        levelItems.add(middleIcon);
        levelItems.add(highIcon);

        ImageActor selectIcon = new ImageActor("main/imgs/ic_selected.png");
        // The marker sits inset from the icon's top-right corner by 1.3 times its own size;
        // selectLevel uses the same formula for its target.
        selectIcon.setPosition(lowIcon.getX() + lowIcon.getWidth() - selectIcon.getWidth() * 1.3f, lowIcon.getY() + lowIcon.getHeight() - selectIcon.getHeight() * 1.3f);
        selectIcon.setName("select");
        contentGroup.addActor(selectIcon);


        // Reads the stored level under KEY_LEVEL + subject name + uid, defaulting to FLAG_ONE.
        // FLAG_TWO selects middle, FLAG_FOUR selects high, and any other value selects low.
        // Without a user nothing is selected, and the confirm button is ignored.
        if (UserInfo.get() != null) {
            if (PreferenceStore.FLAG_TWO == PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE)) {
                selectLevel(middleIcon);
            } else if (PreferenceStore.FLAG_FOUR == PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE)) {
                selectLevel(highIcon);
            } else {
                selectLevel(lowIcon);
            }
        }

    }

    /**
     * Touch is disabled at once so no click lands during the 0.3 s fade; removeActor then triggers
     * setStage(null), which runs the callback and disposes.
     */
    void close() {
        if (!closing) {
            setTouchable(Touchable.disabled);
            closing = true;
            addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
        }
    }

    /**
     * Shared by every button in both panels; the action is chosen by the listener actor's name.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Dims the red channel as press feedback; returning true is what makes touchUp fire.
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1f;
            // Sound failures are swallowed so a missing asset never stops the click from being
            // handled.
            try {
                ((Sound) AssetLoader.getInstance().get("music/voice/sfx_button_in.mp3")).play();
            } catch (Exception e) {
            }
            // Confirm: when the selection differs from the stored level, the dialog switches to
            // the confirmation panel and remembers the new flag; when it matches, it closes
            // directly.
            if (event.getListenerActor().getName().equalsIgnoreCase("button")) {
                if (selectedLevel != null && null != UserInfo.get()) {
                    int integer = PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE);
                    if (selectedLevel.getName().equalsIgnoreCase("low") && integer != PreferenceStore.FLAG_ONE) {
                        switchPanel(contentGroup, getAffirmGroup());
                        level = PreferenceStore.FLAG_ONE;
                    } else if (selectedLevel.getName().equalsIgnoreCase("middle") && integer != PreferenceStore.FLAG_TWO) {
                        switchPanel(contentGroup, getAffirmGroup());
                        level = PreferenceStore.FLAG_TWO;
                    } else if (selectedLevel.getName().equalsIgnoreCase("height") && integer != PreferenceStore.FLAG_FOUR) {
                        switchPanel(contentGroup, getAffirmGroup());
                        level = PreferenceStore.FLAG_FOUR;
                    } else {
                        // When the stage is not a HomeScreen the callback is dropped, so detaching
                        // will not run it.
                        if (!(getStage() instanceof HomeScreen))
                            closeCallback = null;
                        close();
                    }
                }
            } else if (event.getListenerActor().getName().equalsIgnoreCase("cancelButton")) {
                if (!(getStage() instanceof HomeScreen))
                    closeCallback = null;
                close();
            } else if (event.getListenerActor().getName().equalsIgnoreCase("okButton")) {
                Preferences preferences = PreferenceStore.getSettingsPrefs();
                preferences.putInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), level);
                preferences.flush();
                LevelManager.getInstance().updateLevel(subject, UserInfo.get().getUid());
                close();
            } else {
                // Any other named actor is treated as a level icon.
                selectLevel(event.getListenerActor());
            }
        }
    };

    /**
     * Fades the chosen icon to white and the others to grey over 0.3 s, then moves the marker to
     * the chosen icon. The move lasts horizontal distance / 1000 s, so 311 px takes 0.311 s.
     * clearActions lets a new click redirect a move that is still running. An actor not in
     * levelItems changes nothing.
     */
    void selectLevel(Actor selected) {
        for (Actor item : levelItems) {
            if (item == selected) {
                selectedLevel = selected;
                item.addAction(Actions.color(Color.WHITE, 0.3f));

                // findActor searches descendants recursively, so it finds the marker inside
                // contentGroup.
                Actor selectMarker = findActor("select");
                if (selectMarker != null) {
                    selectMarker.clearActions();
                    selectMarker.addAction(Actions.sequence(Actions.moveTo(selected.getX() + selected.getWidth() - selectMarker.getWidth() * 1.3f, selected.getY() + selected.getHeight() - selectMarker.getHeight() * 1.3f, Math.abs(selectMarker.getX() - (selected.getX() + selected.getWidth() - selectMarker.getWidth() * 1.3f)) / 1000),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {

                                }
                            })));

                }

            } else {
                item.addAction(Actions.color(new Color(0xBFBFBFFF), 0.3f));
            }
        }

    }

    /**
     * The outgoing panel slides up over 0.5 s until its bottom meets the dialog top, then removes
     * itself. The incoming panel starts bottom-aligned at the top edge and, after 0.48 s, slides
     * to the centre, so the two motions overlap by 0.02 s.
     */
    public void switchPanel(Group outPanel, Group inPanel) {
        outPanel.addAction(Actions.sequence(Actions.moveToAligned(getWidth() * 0.5f, getHeight(), Align.bottom, 0.5f, Interpolation.circleIn), Actions.removeActor()));
        inPanel.setPosition(getWidth() * 0.5f, getHeight(), Align.bottom);
        inPanel.addAction(Actions.delay(0.48f, Actions.moveToAligned(getWidth() * 0.5f, getHeight() * 0.5f, Align.center, 0.5f, Interpolation.circleOut)));
        addActor(inPanel);
    }

    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Built once and cached. It is added at the origin here but positioned by switchPanel, which
     * the click handler calls right after in the same frame.
     */
    Group getAffirmGroup() {
        if (affirmGroup == null) {
            affirmGroup = new Group();
            affirmGroup.setSize(934, 550);
            affirmGroup.setName("affirm");
            addActor(affirmGroup);
            ImageActor background = new ImageActor(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().get("main/imgs/background.png"), 40, 40, 40, 40)));
            background.setSize(affirmGroup.getWidth(), affirmGroup.getHeight());
            affirmGroup.addActor(background);
            Label.LabelStyle titleStyle = new Label.LabelStyle();
            titleStyle.font = (BitmapFont) AssetLoader.getInstance().get("main/imgs/level_title.fnt");
            Label titleLabel = new Label("是否需要修改宝宝的学习阶段", titleStyle);
            titleLabel.setPosition((affirmGroup.getWidth() - titleLabel.getWidth()) / 2, affirmGroup.getHeight() - 20 - titleLabel.getHeight());
            affirmGroup.addActor(titleLabel);

            // The panel shows the currently stored level, not the pending one: FLAG_ONE maps to
            // low, FLAG_TWO to middle, and any other value to high.
            int integer = PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE);
            ImageActor currentIcon = new ImageActor(integer == PreferenceStore.FLAG_ONE ? "main/imgs/ic_jichu.png" : integer == PreferenceStore.FLAG_TWO ? "main/imgs/ic_tigao.png" : "main/imgs/ic_jinjie.png");
            currentIcon.setPosition((affirmGroup.getWidth() - currentIcon.getWidth()) / 2, (affirmGroup.getHeight() - currentIcon.getHeight()) / 2);
            affirmGroup.addActor(currentIcon);

            Label.LabelStyle currentStyle = new Label.LabelStyle();
            currentStyle.font = (BitmapFont) AssetLoader.getInstance().get("main/imgs/level_title.fnt");
            Label currentLabel = new Label("当前为", currentStyle);
            // Placed 50 px left of the icon and vertically centred on the icon's centre, converted
            // into affirmGroup coordinates.
            currentLabel.setPosition(currentIcon.getX() - 50 - currentLabel.getWidth(), currentIcon.localToParentCoordinates(new Vector2(currentIcon.getWidth() / 2, currentIcon.getHeight() / 2)).y - currentLabel.getHeight() / 2);
            affirmGroup.addActor(currentLabel);

            Group levelGroup = new Group();

            Label.LabelStyle levelStyle = new Label.LabelStyle();
            levelStyle.font = (BitmapFont) AssetLoader.getInstance().get("main/imgs/level_content.fnt");
            Label levelLabel = new Label(integer == PreferenceStore.FLAG_ONE ? "适合3-4岁" : integer == PreferenceStore.FLAG_TWO ? "适合4-5岁" : "适合5-6岁", levelStyle);
            levelGroup.addActor(levelLabel);
            Label noteLabel = new Label(subject == ClassType.MA ?
                    integer == PreferenceStore.FLAG_ONE ? "数学知识零基础"
                            : integer == PreferenceStore.FLAG_TWO ? "已学会10以内数量关系"
                            : "已学会10以内加减法"
                    : integer == PreferenceStore.FLAG_ONE ? "未经过逻辑训练"
                    : integer == PreferenceStore.FLAG_TWO ? "对逻辑的概念有基本理解"
                    : "空间图形感较强"
                    , levelStyle);
            noteLabel.setAlignment(Align.center | Align.top);
            noteLabel.setFontScale(0.8f);
            levelGroup.addActor(noteLabel);
            // Sized to the wider label and both heights plus an 8 px gap; the level label is then
            // pinned to the top and the note to the bottom, both centred.
            levelGroup.setSize(Math.max(levelLabel.getWidth(), noteLabel.getWidth()), levelLabel.getHeight() + noteLabel.getHeight() + 8);
            levelLabel.setPosition((levelGroup.getWidth() - levelLabel.getWidth()) / 2, levelGroup.getHeight() - levelLabel.getHeight());
            noteLabel.setPosition((levelGroup.getWidth() - noteLabel.getWidth()) / 2, 0);
            // Starts 20 px inside the icon's right edge and is vertically centred on the icon.
            levelGroup.setPosition(currentIcon.getX() + currentIcon.getWidth() - 20, currentIcon.localToParentCoordinates(new Vector2(currentIcon.getWidth() / 2, currentIcon.getHeight() / 2)).y - levelGroup.getHeight() / 2);
            affirmGroup.addActor(levelGroup);


            ImageActor cancelIcon = new ImageActor("main/imgs/button_cancel.png");
            cancelIcon.setName("cancelButton");
            ImageActor okIcon = new ImageActor("main/imgs/button_yes.png");
            okIcon.setName("okButton");

            // Cancel sits 100 px from the left edge and OK 100 px from the right, both 50 px up.
            cancelIcon.setPosition(100, 50);
            okIcon.setPosition(affirmGroup.getWidth() - 100 - okIcon.getWidth(), 50);

            affirmGroup.addActor(cancelIcon);
            affirmGroup.addActor(okIcon);
            okIcon.addListener(clickListener);
            cancelIcon.addListener(clickListener);
        }
        return affirmGroup;
    }

    @Override
    public void dispose() {
        // Removes all children; textures and fonts from AssetLoader are not freed here, only the
        // dim texture.
        clear();
        if (dimTexture != null)
            dimTexture.dispose();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 half-black pixmap becomes a nine-patch with 1 px borders, stretched over the
            // whole stage; the pixmap is freed once the texture is made.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0, 0, 0, 0.5f));
            pixmap.fill();
            NinePatchDrawable nine1 = new NinePatchDrawable(new NinePatch(dimTexture = new Texture(pixmap), 1, 1, 1, 1));
            pixmap.dispose();
            ImageActor dimImage = new ImageActor(nine1);
            dimImage.setSize(getWidth(), getHeight());
            addActor(dimImage);
            buildContent(stage);
        } else {
            if (closeCallback != null)
                closeCallback.run();
            dispose();
        }
    }
}
