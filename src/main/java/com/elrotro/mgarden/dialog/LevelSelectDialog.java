/*
 * Shows a full-screen modal for choosing one of three learning levels for one subject, and saves
 * the choice per subject and user. Adding the dialog to a stage builds a dimmed overlay and a
 * content panel, then preselects the saved level. A single click listener routes every tap by the
 * tapped actor's name. Picking a level other than the saved one slides in a confirmation panel.
 * Confirming writes the level to preferences and uploads it. Every close path fades the dialog out
 * and removes it, which runs the close listener and disposes the overlay texture.
 */
package com.elrotro.mgarden.dialog;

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
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.UserInfo;

/**
 * A Group that owns its own overlay texture, so it implements Disposable; dispose runs
 * automatically when the dialog is removed from its stage.
 */
public class LevelSelectDialog extends Group implements Disposable {
    /**
     * Created each time setStage receives a non-null stage, and released in dispose.
     */
    Texture overlayTexture;
    /**
     * Holds the low, middle and high level images in that order; selectButton walks this list to
     * tint them.
     */
    Array<Actor> levelButtons = new Array<Actor>();
    /**
     * Set only by selectButton, so it stays null when no user was present at build time, and the
     * confirm button then does nothing.
     */
    Actor selectedButton;
    /**
     * Shared by all five tappable images; touchUp tells them apart only by actor name, so renaming
     * an image changes which branch handles it.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Lowering the red channel gives press feedback; returning true is what makes touchUp
            // fire for this pointer.
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;

            // Any failure loading or playing the click sound is swallowed so the tap is still
            // handled.
            try {
                Sound sound = (Sound) AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                sound.play();
            } catch (Exception ignore) {
            }

            // "button" is the confirm image under the three level images.
            if (event.getListenerActor().getName().equalsIgnoreCase("button")) {
                if (selectedButton != null && UserInfo.get() != null) {
                    Preferences preferences = PreferenceStore.getSettingsPreferences();
                    // The key joins LEVEL_KEY, the subject name and the user id; the CODE_11
                    // default makes a user with nothing saved count as being on the low level.
                    int level = preferences.getInteger(PreferenceStore.LEVEL_KEY + subject.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11);

                    // A level different from the saved one needs confirmation first
                    if (selectedButton.getName().equalsIgnoreCase("low") && level != PreferenceStore.CODE_11) {
                        // Example: saved CODE_12 and "low" selected, so low != CODE_12 and the
                        // confirmation panel slides in; saved CODE_11 with "low" selected falls
                        // through to the final else and just closes.
                        slideBetween(contentGroup, buildAffirmGroup());
                        // Only staged here; it is written to preferences when okButton is tapped.
                        selectedLevel = PreferenceStore.CODE_11;
                    } else
                        if (selectedButton.getName().equalsIgnoreCase("middle") && level != PreferenceStore.CODE_12) {
                        slideBetween(contentGroup, buildAffirmGroup());
                        selectedLevel = PreferenceStore.CODE_12;
                    } else
                            if (selectedButton.getName().equalsIgnoreCase("height") && level != PreferenceStore.CODE_13) {
                        slideBetween(contentGroup, buildAffirmGroup());
                        selectedLevel = PreferenceStore.CODE_13;
                    } else {
                        // Clearing the listener means the later setStage(null) skips it, so the
                        // callback runs only when the dialog sits on a HomeStage.
                        if (!(getStage() instanceof HomeStage)) {
                            closeListener = null;
                        }
                        // Re-selecting the saved level closes without writing anything.
                        hide();
                    }
                }
            } else
                if (event.getListenerActor().getName().equalsIgnoreCase("cancelButton")) {
                    // Cancel drops the staged selectedLevel, and follows the same HomeStage rule
                    // for the close listener.
                    if (!(getStage() instanceof HomeStage)) {
                        closeListener = null;
                    }
                    hide();
            } else if (event.getListenerActor().getName().equalsIgnoreCase("okButton")) {
                // Reached only from the confirmation panel, so selectedLevel holds the value
                // staged by one of the three branches above.
                Preferences preferences = PreferenceStore.getSettingsPreferences();
                preferences.putInteger(PreferenceStore.LEVEL_KEY + subject.name() + UserInfo.get().getUid(), selectedLevel);
                // Flushing persists the level before the upload call.
                preferences.flush();
                ClassType type = subject;
                // uploadLevel receives only the subject and the user id, not the level value
                // itself.
                LevelManager.getInstance().uploadLevel(type, UserInfo.get().getUid());
                hide();
            } else {
                // Any other name, in practice one of the three level images, just moves the
                // selection.
                selectButton(event.getListenerActor());
            }
        }
    };
    /**
     * Run from setStage(null) when the dialog leaves its stage.
     */
    Runnable closeListener;
    /**
     * Set once by hide so repeated taps during the fade do not queue a second fade and removal.
     */
    boolean closing;
    Group contentGroup;
    /**
     * Built lazily by buildAffirmGroup and then reused.
     */
    Group affirmGroup;
    int selectedLevel;
    ClassType subject;

    /**
     * Only stores the subject; the whole UI is built later, when the dialog is added to a stage.
     */
    public LevelSelectDialog(ClassType subject) {
        this.subject = subject;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The dialog takes the full stage size so the overlay spans the screen and
            // contentGroup can be centered within it.
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 half-transparent black pixmap; with one-pixel nine-patch borders the center
            // pixel stretches, so the dim fills any size.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0, 0, 0, 0.5f));
            pixmap.fill();
            overlayTexture = new Texture(pixmap);
            NinePatchDrawable overlayDrawable = new NinePatchDrawable(new NinePatch(overlayTexture, 1, 1, 1, 1));
            // Safe to drop once the texture has been built from it; the texture is kept in
            // overlayTexture.
            pixmap.dispose();
            TextureImage overlayImage = new TextureImage(overlayDrawable);
            overlayImage.setSize(getWidth(), getHeight());
            addActor(overlayImage);
            // Built after the overlay so the panel draws above the dim.
            buildContent(stage);
        } else {
            // A null stage means the dialog was removed, for example by the removeActor at the end
            // of hide, so the callback runs and resources are released here.
            if (closeListener != null) {
                closeListener.run();
            }
            dispose();
        }
    }

    private void buildContent(Stage stage) {
        contentGroup = new Group();
        // Fixed 934x550 design size; child positions below are in these local units, and the group
        // may be scaled down later.
        contentGroup.setSize(934, 550);
        contentGroup.setName("content");
        addActor(contentGroup);

        TextureImage bgImage = new TextureImage(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().load("main/imgs/background.png"), 40, 40, 40, 40)));
        bgImage.setSize(contentGroup.getWidth(), contentGroup.getHeight());
        contentGroup.addActor(bgImage);

        LabelStyle style = new LabelStyle();
        style.font = (BitmapFont) AssetLoader.getInstance().load("main/imgs/level_title.fnt");
        Label titleLabel = new Label("请选择宝宝的学习阶段", style);
        titleLabel.setPosition((contentGroup.getWidth() - titleLabel.getWidth()) / 2, contentGroup.getHeight() - 20 - titleLabel.getHeight());
        contentGroup.addActor(titleLabel);

        TextureImage lowLevelImage = new TextureImage("main/imgs/ic_jichu.png");
        // Each level image's top edge sits 102 units below the panel top.
        lowLevelImage.setPosition(51, contentGroup.getHeight() - 102 - lowLevelImage.getHeight());
        lowLevelImage.setName("low");
        contentGroup.addActor(lowLevelImage);

        LabelStyle styleContent = new LabelStyle();
        styleContent.font = (BitmapFont) AssetLoader.getInstance().load("main/imgs/level_content.fnt");

        // ClassType.MA gets one set of captions and every other subject gets the other set.
        if (subject == ClassType.MA) {
            Label lowLabel = new Label("数学知识零基础", styleContent);
            lowLabel.setAlignment(Align.center | Align.top);
            lowLabel.setFontScale(0.8f);
            // Centers the caption under its image, 36 units below the image's bottom edge.
            lowLabel.setPosition(lowLevelImage.getX() + lowLevelImage.getWidth() / 2 - lowLabel.getWidth() / 2, lowLevelImage.getY() - 36 - lowLabel.getHeight());
            contentGroup.addActor(lowLabel);
        } else {
            Label lowLabel = new Label("未经过逻辑训练", styleContent);
            lowLabel.setAlignment(Align.center | Align.top);
            lowLabel.setFontScale(0.8f);
            lowLabel.setPosition(lowLevelImage.getX() + lowLevelImage.getWidth() / 2 - lowLabel.getWidth() / 2, lowLevelImage.getY() - 36 - lowLabel.getHeight());
            contentGroup.addActor(lowLabel);
        }

        TextureImage middleLevelImage = new TextureImage("main/imgs/ic_tigao.png");
        // The gap to the low image is 111 units when the images are equally wide: with width w,
        // middle's left edge is 51 + w + 111, which is 111 past low's right edge at 51 + w.
        middleLevelImage.setPosition(lowLevelImage.getX() + middleLevelImage.getWidth() + 111, contentGroup.getHeight() - 102 - middleLevelImage.getHeight());
        middleLevelImage.setName("middle");
        contentGroup.addActor(middleLevelImage);

        if (subject == ClassType.MA) {
            Label middleLabel = new Label("已学会10以内数量关系", styleContent);
            middleLabel.setFontScale(0.8f);
            middleLabel.setAlignment(Align.center | Align.top);
            middleLabel.setPosition(middleLevelImage.getX() + middleLevelImage.getWidth() / 2 - middleLabel.getWidth() / 2, middleLevelImage.getY() - 36 - middleLabel.getHeight());
            contentGroup.addActor(middleLabel);
        } else {
            Label middleLabel = new Label("对逻辑的概念有基本理解", styleContent);
            middleLabel.setFontScale(0.8f);
            middleLabel.setAlignment(Align.center | Align.top);
            middleLabel.setPosition(middleLevelImage.getX() + middleLevelImage.getWidth() / 2 - middleLabel.getWidth() / 2, middleLevelImage.getY() - 36 - middleLabel.getHeight());
            contentGroup.addActor(middleLabel);
        }

        TextureImage highLevelImage = new TextureImage("main/imgs/ic_jinjie.png");
        highLevelImage.setPosition(middleLevelImage.getX() + highLevelImage.getWidth() + 111, contentGroup.getHeight() - 102 - highLevelImage.getHeight());
        highLevelImage.setName("height");
        contentGroup.addActor(highLevelImage);

        if (subject == ClassType.MA) {
            Label highLabel = new Label("已学会10以内加减法", styleContent);
            highLabel.setAlignment(Align.center | Align.top);
            highLabel.setFontScale(0.8f);
            highLabel.setPosition(highLevelImage.getX() + highLevelImage.getWidth() / 2 - highLabel.getWidth() / 2, middleLevelImage.getY() - 36 - highLabel.getHeight());
            contentGroup.addActor(highLabel);
        } else {
            Label highLabel = new Label("空间图形感较强", styleContent);
            highLabel.setAlignment(Align.center | Align.top);
            highLabel.setFontScale(0.8f);
            highLabel.setPosition(highLevelImage.getX() + highLevelImage.getWidth() / 2 - highLabel.getWidth() / 2, middleLevelImage.getY() - 36 - highLabel.getHeight());
            contentGroup.addActor(highLabel);
        }

        TextureImage buttonImage = new TextureImage("main/imgs/ic_determine.png");
        // Centered horizontally, 24 units above the panel bottom.
        buttonImage.setPosition((contentGroup.getWidth() - buttonImage.getWidth()) / 2, 24);
        contentGroup.addActor(buttonImage);

        if (stage instanceof BaseStage) {
            BaseStage baseStage = (BaseStage) stage;
            // Only content scales below 0.8 shrink the panel; for example 0.7 gives 653.8x385,
            // while 0.9 leaves it at full size.
            if (baseStage.getContentScale() < 0.8f) {
                contentGroup.setScale(baseStage.getContentScale());
            }
        }
        // Group scale does not change getWidth, so the scaled size is computed by hand; with the
        // default origin at the bottom left, a 1280-wide stage at scale 0.7 gives x = (1280 -
        // 653.8) / 2 = 313.1.
        contentGroup.setPosition((getWidth() - contentGroup.getWidth() * contentGroup.getScaleX()) / 2, (getHeight() - contentGroup.getHeight() * contentGroup.getScaleY()) / 2);
        // This name routes taps on the image to the confirm branch of touchUp.
        buttonImage.setName("button");
        buttonImage.addListener(clickListener);
        lowLevelImage.addListener(clickListener);
        middleLevelImage.addListener(clickListener);
        highLevelImage.addListener(clickListener);
        levelButtons.add(lowLevelImage);
        levelButtons.add(middleLevelImage);
        levelButtons.add(highLevelImage);

        TextureImage selectImage = new TextureImage("main/imgs/ic_selected.png");
        // The marker is inset from the low image's top-right corner by 1.3 times its own size;
        // selectButton uses the same formula to retarget it.
        selectImage.setPosition(lowLevelImage.getX() + lowLevelImage.getWidth() - selectImage.getWidth() * 1.3f, lowLevelImage.getY() + lowLevelImage.getHeight() - selectImage.getHeight() * 1.3f);
        selectImage.setName("select");
        contentGroup.addActor(selectImage);

        // CODE_12 preselects middle, CODE_13 preselects high, and any other value, including
        // nothing saved, preselects low; without a user nothing is selected and the marker stays
        // on low.
        if (UserInfo.get() != null) {
            if (PreferenceStore.CODE_12 == PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + subject.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11)) {
                selectButton(middleLevelImage);
            }
            else
                if (PreferenceStore.CODE_13 == PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + subject.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11)) {
                selectButton(highLevelImage);
            } else {
                selectButton(lowLevelImage);
            }
        }
    }

    /**
     * Touch is disabled at once so no taps land during the 0.3 s fade; removeActor then triggers
     * setStage(null).
     */
    void hide() {
        if (!this.closing) {
            this.setTouchable(Touchable.disabled);
            this.closing = true;
            this.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
        }
    }

    public void slideBetween(Group from, Group to) {
        // The outgoing panel rises until its bottom edge is at the dialog's top over 0.5 s, then
        // is removed from the dialog.
        from.addAction(Actions.sequence(Actions.moveToAligned(this.getWidth() * 0.5f, this.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn), Actions.removeActor()));
        to.setPosition(this.getWidth() * 0.5f, this.getHeight(), Align.bottom);

        // The incoming panel starts just above the top edge and begins its descent to the center
        // after 0.48 s, overlapping the outgoing move by 0.02 s.
        to.addAction(Actions.delay(0.48f, Actions.moveToAligned(this.getWidth() * 0.5f, this.getHeight() * 0.5f, Align.center, 0.5f, Interpolation.circleOut)));
        // buildAffirmGroup already added the group, and re-adding moves it to the end of the
        // children so it draws on top.
        addActor(to);
    }

    /**
     * The matching image fades to white and all others fade to gray over 0.3 s; an actor not in
     * levelButtons grays all three and leaves selectedButton unchanged.
     */
    void selectButton(final Actor actor) {
        for (final Actor a : levelButtons) {
            if (a == actor) {
                selectedButton = actor;
                a.addAction(Actions.color(Color.WHITE, 0.3f));

                // findActor searches nested children, which finds the marker inside contentGroup.
                Actor selectImage = findActor("select");
                if (selectImage != null) {
                    // Cancels a move still in progress so quick taps retarget from the marker's
                    // current spot.
                    selectImage.clearActions();
                    // Speed is 1000 units per second, using horizontal distance only: a 300-unit
                    // jump takes 0.3 s, and re-tapping the current image gives 0 s.
                    float time = Math.abs(selectImage.getX() - (a.getX() + a.getWidth() - selectImage.getWidth() * 1.3f)) / 1000f;
                    selectImage.addAction(Actions.sequence(Actions.moveTo(a.getX() + a.getWidth() - selectImage.getWidth() * 1.3f, a.getY() + a.getHeight() - selectImage.getHeight() * 1.3f, time), Actions.run(new Runnable() {
                        @Override
                        public void run() {

                        }
                    })));
                }
            } else {
                // 0xbfbfbfff is an opaque gray in RGBA8888.
                a.addAction(Actions.color(new Color(0xbfbfbfff), 0.3f));
            }
        }
    }

    @Override
    public void dispose() {
        // Removes all children; textures obtained from AssetLoader are left alone, and only the
        // overlay texture made in setStage is released.
        this.clear();
        if (overlayTexture != null) {
            overlayTexture.dispose();
        }
    }

    Group buildAffirmGroup() {
        // Built once and returned on later calls; its level image and captions reflect the level
        // saved at the first build.
        if (affirmGroup == null) {
            affirmGroup = new Group();
            affirmGroup.setSize(934, 550);
            affirmGroup.setName("affirm");
            addActor(affirmGroup);

            TextureImage bgImage = new TextureImage(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().load("main/imgs/background.png"), 40, 40, 40, 40)));
            bgImage.setSize(affirmGroup.getWidth(), affirmGroup.getHeight());
            affirmGroup.addActor(bgImage);

            LabelStyle style = new LabelStyle();
            style.font = (BitmapFont) AssetLoader.getInstance().load("main/imgs/level_title.fnt");
            Label titleLabel = new Label("是否需要修改宝宝的学习阶段", style);
            titleLabel.setPosition((affirmGroup.getWidth() - titleLabel.getWidth()) / 2, affirmGroup.getHeight() - 20 - titleLabel.getHeight());
            affirmGroup.addActor(titleLabel);

            Preferences preferences = PreferenceStore.getSettingsPreferences();
            // Reached only from touchUp after its UserInfo.get() null check, so the user is
            // present here.
            int level = preferences.getInteger(PreferenceStore.LEVEL_KEY + subject.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11);

            // Any saved value other than CODE_11 or CODE_12 shows the high level image.
            TextureImage levelImage = new TextureImage(level == PreferenceStore.CODE_11 ? "main/imgs/ic_jichu.png" : level == PreferenceStore.CODE_12 ? "main/imgs/ic_tigao.png" : "main/imgs/ic_jinjie.png");
            levelImage.setPosition((affirmGroup.getWidth() - levelImage.getWidth()) / 2, (affirmGroup.getHeight() - levelImage.getHeight()) / 2);
            affirmGroup.addActor(levelImage);

            LabelStyle style0 = new LabelStyle();
            style0.font = (BitmapFont) AssetLoader.getInstance().load("main/imgs/level_title.fnt");
            Label infoLabel0 = new Label("当前为", style0);
            // The label's right edge sits 50 units left of the image, vertically centered on the
            // image center converted into affirmGroup coordinates.
            infoLabel0.setPosition(levelImage.getX() - 50 - infoLabel0.getWidth(), levelImage.localToParentCoordinates(new Vector2(levelImage.getWidth() / 2, levelImage.getHeight() / 2)).y - infoLabel0.getHeight() / 2);
            affirmGroup.addActor(infoLabel0);

            Group contentContent = new Group();
            LabelStyle styleContent = new LabelStyle();
            styleContent.font = (BitmapFont) AssetLoader.getInstance().load("main/imgs/level_content.fnt");
            String levelText;

            if (subject == ClassType.MA) {
                // The longer captions carry a line break so they fit beside the image.
                levelText = level == PreferenceStore.CODE_11 ? "数学知识零基础" : level == PreferenceStore.CODE_12 ? "已学会10以\n内数量关系" : "已学会10以\n内加减法";
            } else {
                levelText = level == PreferenceStore.CODE_11 ? "未经过逻辑训练" : level == PreferenceStore.CODE_12 ? "对逻辑的概念\n有基本理解" : "空间图形感较强";
            }

            Label infoLabel1 = new Label(levelText, styleContent);
            infoLabel1.setAlignment(Align.center | Align.top);
            contentContent.addActor(infoLabel1);
            // The wrapper is 8 units taller than the label, and with the label at y 0 that leaves
            // 8 units of space above it.
            contentContent.setSize(infoLabel1.getWidth(), infoLabel1.getHeight() + 8);
            infoLabel1.setPosition((contentContent.getWidth() - infoLabel1.getWidth()) / 2, 0);
            // Placed 40 units right of the image and vertically centered on it, just as infoLabel0
            // is on the left.
            contentContent.setPosition(levelImage.getX() + levelImage.getWidth() + 40, levelImage.localToParentCoordinates(new Vector2(levelImage.getWidth() / 2, levelImage.getHeight() / 2)).y - contentContent.getHeight() / 2);
            affirmGroup.addActor(contentContent);

            TextureImage cancelImage = new TextureImage("main/imgs/button_cancel.png");
            cancelImage.setName("cancelButton");
            TextureImage okImage = new TextureImage("main/imgs/button_yes.png");
            okImage.setName("okButton");
            // Cancel sits 100 units from the left edge and ok 100 units from the right, both 50
            // units above the bottom.
            cancelImage.setPosition(100, 50);
            okImage.setPosition(affirmGroup.getWidth() - 100 - okImage.getWidth(), 50);
            affirmGroup.addActor(cancelImage);
            affirmGroup.addActor(okImage);
            // Both use the shared listener, which tells them apart by the names set above.
            okImage.addListener(clickListener);
            cancelImage.addListener(clickListener);
        }
        return affirmGroup;
    }

    /**
     * Must be set before the dialog is removed to take effect; the close paths in touchUp null it
     * whenever the stage is not a HomeStage.
     */
    public void setCloseListener(Runnable closeListener) {
        this.closeListener = closeListener;
    }
}
