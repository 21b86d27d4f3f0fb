/*
 * Shows a full-screen modal overlay where the player picks one of eight level cards for a stage
 * type, and saves that choice per stage type and user id. Adding the panel to a stage calls
 * setStage. That builds a dimmed backdrop and a horizontally scrolling row of cards, expands the
 * card for the saved index, and scrolls to it after a short delay. Tapping a card moves the
 * expanded state to it. Tapping the expanded card's button saves the index, uploads it through
 * LevelManager and fades the panel out. Removal from the stage runs the finish or cancel callback
 * and disposes the backdrop texture.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.netutils.UserInfo;

public class LevelSelectPanel extends Group implements Disposable {
    private float contentWidth;
    private float titleY;

    /**
     * Zero-based index into levelCards of the expanded card. The scroll action in buildContent
     * reads levelCards at this index, so it is expected to fall in 0..7.
     */
    private int selectedIndex;

    private Array<Group> levelCards = new Array<>();


    final float animationDuration = 0.2f;

    private Runnable onCancel;
    private Runnable onFinish;

    private Texture backgroundTexture;
    /**
     * Set by close so that repeated taps during the fade-out start only one fade-and-remove
     * sequence.
     */
    boolean closing;

    private ClassCache.ClassType stageType;

    /**
     * The saved value is the chosen index plus 11, as written by detailClickListener. Values above
     * 10 are shifted back, so a stored 13 gives index 2, which is card "Lv3". Values of 10 or less
     * are used as they are.
     */
    public LevelSelectPanel(ClassCache.ClassType type) {
        selectedIndex = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + type.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11);
        if (selectedIndex > 10) {
            selectedIndex -= 11;
        }
        stageType = type;
    }

    /**
     * libGDX calls this with the stage on add and with null on removal. Removal prefers onFinish
     * over onCancel, and closeClickListener clears onFinish so that the close button reports a
     * cancel.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());

            // A 3x3 half-transparent black pixmap becomes a nine-patch with 1-pixel edges, so its
            // center cell stretches across the whole stage as a dimming mask. The pixmap can be
            // freed once the texture exists, but the texture is kept in backgroundTexture until
            // dispose.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(0, 0, 0, 0.5f);
            pixmap.fill();
            backgroundTexture = new Texture(pixmap);
            NinePatchDrawable background = new NinePatchDrawable(new NinePatch(backgroundTexture, 1, 1, 1, 1));
            pixmap.dispose();

            TextureImage mask = new TextureImage(background);
            mask.setSize(getWidth(), getHeight());
            addActor(mask);

            buildContent(stage);
        } else {
            if (onFinish != null) {
                onFinish.run();
            } else if (onCancel != null) {
                onCancel.run();
            }
            dispose();
        }
    }


    /**
     * Centers a fixed 1084x646 root on the stage. On a 1280x720 stage, for example, the root sits
     * at (98, 37).
     */
    private void buildContent(Stage stage) {
        Group root = new Group();
        root.setSize(1084, 646);
        root.setPosition((getWidth() - root.getWidth()) / 2, (getHeight() - root.getHeight()) / 2);
        addActor(root);

        TextureImage bg = new TextureImage("main/imgs/LevelSelect/stage_change_pic_bg.png");
        root.addActor(bg);

        TextureImage title = new TextureImage("main/imgs/LevelSelect/stage_change_pic_title.png", Texture.TextureFilter.Linear);
        title.setPosition(0, root.getHeight() - title.getHeight());
        root.addActor(title);


        TextureImage close = new TextureImage("main/imgs/ad_close.png");
        close.setPosition(root.getWidth() - close.getWidth() - 28, root.getHeight() - close.getHeight() - 18);
        close.setName("closeBtn");
        close.addListener(closeClickListener);
        root.addActor(close);

        // titleY is the bottom edge of the title image, so the scroll pane is sized to fill the
        // space from 10 pixels above the root's bottom up to the title.
        contentWidth = root.getWidth();
        titleY = title.getY();


        Table cardTable = new Table();
        // Every cell gets 40 pixels of left padding. The scroll action subtracts the same 40 so
        // that the chosen card is not flush against the pane's left edge.
        cardTable.defaults().expandX().padLeft(40);
        addLevelCards(cardTable);
        CharScrollPane cardsScroll = new CharScrollPane(cardTable) {
            @Override
            public float getScrollHeight() {
                return super.getScrollHeight();
            }
        };
        cardsScroll.setSize(root.getWidth() - 20, titleY);
        cardsScroll.setPosition(10, 10);
        // Only horizontal scrolling is enabled, because the cards are laid out in a single row.
        cardsScroll.setScrollFlags(true, false);
        root.addActor(cardsScroll);


        addAction(Actions.sequence(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Scroll to the selected card once the table has been laid out
                Vector2 point = new Vector2();
                levelCards.get(selectedIndex).localToParentCoordinates(point);
                // The card's origin converted into the table's coordinates gives its x offset
                // within the scrolled content.
                cardsScroll.scrollToX(point.x - 40);
            }
        }))));
    }


    /**
     * Builds eight cards named "Lv1" to "Lv8"; cardClickListener relies on this naming. The saved
     * card is expanded right after it is appended, so levelCards.get inside expandCard already
     * finds it at that index.
     */
    void addLevelCards(Table table) {
        int levelNum = 8;
        for (int idx = 1; idx <= levelNum; idx++) {
            Group card = createCard(idx);
            card.setName("Lv" + idx);
            table.add(card);
            levelCards.add(card);

            if (idx - 1 == selectedIndex) {
                expandCard(selectedIndex);
            }
        }
    }

    /**
     * Shrinks the top block to a 60-pixel band, scales the level title to 0.7 and centers it in
     * that band. It then hides the short title, checks the button so the enter icon shows, grows
     * the detail image to 192 pixels and shows the highlight border. The 321 offset and
     * collapseCard's 251 with a 130 band both put the band's top at 381.
     */
    private void expandCard(int index) {
        Group card = levelCards.get(index);
        Actor block = card.findActor("block");
        block.addAction(Actions.parallel(Actions.sizeTo(block.getWidth(), 60, animationDuration),
                Actions.moveTo(block.getX(), card.getHeight() - 60, animationDuration)));

        Actor levelTitle = card.findActor("levelTitle");

        levelTitle.addAction(Actions.parallel(Actions.scaleTo(0.7f, 0.7f, animationDuration),
                Actions.moveTo((card.getWidth() - levelTitle.getWidth() * 0.7f) / 2, (60 - levelTitle.getHeight() * 0.7f) / 2 + 321,
                        animationDuration)));

        Actor contentTitle = card.findActor("contentTitle");
        contentTitle.setVisible(false);

        Button showDetailBtn = (Button) card.findActor("showDetailBtn");
        showDetailBtn.setChecked(true);
        Actor contentDetail = card.findActor("contentDetail");
        contentDetail.addAction(Actions.parallel(Actions.sizeTo(contentDetail.getWidth(), 192, animationDuration)));
        Actor border = card.findActor("border");
        border.setVisible(true);

    }

    /**
     * Reverses expandCard. The short title is shown again only after the detail image has shrunk
     * to zero height, so the two do not overlap during the animation.
     */
    private void collapseCard(int index) {
        Group card = levelCards.get(index);
        Actor block = card.findActor("block");
        block.addAction(Actions.parallel(Actions.sizeTo(block.getWidth(), 130, animationDuration),
                Actions.moveTo(block.getX(), card.getHeight() - 130, animationDuration)));

        Actor levelTitle = card.findActor("levelTitle");
        levelTitle.addAction(Actions.parallel(Actions.scaleTo(1, 1, animationDuration),
                Actions.moveTo((card.getWidth() - levelTitle.getWidth()) / 2, (130 - levelTitle.getHeight()) / 2 + 251,
                        animationDuration)));

        Button showDetailBtn = (Button) card.findActor("showDetailBtn");
        showDetailBtn.setChecked(false);

        Actor contentDetail = card.findActor("contentDetail");
        contentDetail.addAction(Actions.sequence(Actions.sizeTo(contentDetail.getWidth(), 0, animationDuration),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        card.findActor("contentTitle").setVisible(true);
                    }
                })));
        Actor border = card.findActor("border");
        border.setVisible(false);
    }

    /**
     * Expands the new card before collapsing the old one, and updates selectedIndex last so that
     * collapseCard still receives the previous index. Tapping the card that is already selected
     * only runs the expansion again.
     */
    private void selectLevel(int index) {
        expandCard(index);
        if (selectedIndex != index) {
            collapseCard(selectedIndex);
        }

        selectedIndex = index;
    }


    /**
     * Each card's background, level title, short title and detail image come from atlas regions
     * indexed by the one-based idx. The child names given here are how expandCard and collapseCard
     * find these parts through findActor.
     */
    private Group createCard(final int idx) {
        Group card = new Group();
        TextureAtlas cardAltas = (TextureAtlas) AssetLoader.getInstance().loadAsset("main/imgs/LevelSelect/card.atlas");
        TextureImage bg = new TextureImage(cardAltas.findRegion("stage_change_pic_card", idx));
        card.setSize(bg.getWidth(), bg.getHeight());
        card.addActor(bg);
        card.addListener(cardClickListener);

        TextureImage border = new TextureImage("main/imgs/LevelSelect/stage_change_pic_card_border.png");
        border.setPosition(card.getX() - 10, card.getY() - 15);
        border.setVisible(false);
        border.setName("border");
        card.addActor(border);

        TextureImage block = new TextureImage("main/imgs/LevelSelect/stage_change_pic_block.png");
        block.setY(card.getHeight() - block.getHeight());
        block.setName("block");
        card.addActor(block);


        TextureAtlas levelAltas = (TextureAtlas) AssetLoader.getInstance().loadAsset("main/imgs/LevelSelect/level.atlas");
        TextureImage levelTitle = new TextureImage(levelAltas.findRegion("stage_change_pic_level", idx));
        levelTitle.setPosition((block.getWidth() - levelTitle.getWidth()) / 2, (block.getHeight() - levelTitle.getHeight()) / 2 + block.getY());
        levelTitle.setName("levelTitle");
        card.addActor(levelTitle);

        TextureAtlas titleAltas = (TextureAtlas) AssetLoader.getInstance().loadAsset("main/imgs/LevelSelect/title.atlas");
        TextureImage contentTitle = new TextureImage(titleAltas.findRegion("stage_change_title", idx));
        contentTitle.setPosition((card.getWidth() - contentTitle.getWidth()) / 2, (card.getHeight() - block.getHeight() + 75 - contentTitle.getHeight()) / 2);
        contentTitle.setName("contentTitle");
        card.addActor(contentTitle);

        // The up drawable is the check icon and the checked drawable is the enter icon. Expanded
        // cards have the button checked, so they show the enter icon.
        Button.ButtonStyle btnStyle = new Button.ButtonStyle();
        Texture checkedTex = (Texture) AssetLoader.getInstance().loadAsset("main/imgs/LevelSelect/stage_change_ic_check.png");
        checkedTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TextureRegionDrawable checked = new TextureRegionDrawable(new TextureRegion(checkedTex));
        btnStyle.up = checked;
        Texture checkedBtnTex = (Texture) AssetLoader.getInstance().loadAsset("main/imgs/LevelSelect/stage_change_ic_enter.png");
        checkedBtnTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TextureRegionDrawable checked2 = new TextureRegionDrawable(new TextureRegion(checkedBtnTex));
        btnStyle.checked = checked2;
        Button showDetailBtn = new Button(btnStyle);
        showDetailBtn.setPosition((card.getWidth() - showDetailBtn.getWidth()) / 2, 35);
        showDetailBtn.setName("showDetailBtn");
        showDetailBtn.addListener(detailClickListener);
        card.addActor(showDetailBtn);

        TextureAtlas detailAltas = (TextureAtlas) AssetLoader.getInstance().loadAsset("main/imgs/LevelSelect/detail.atlas");
        TextureImage contentDetail = new TextureImage(detailAltas.findRegion("stage_change_detail", idx));
        // The detail image starts with zero height, which keeps it invisible until expandCard
        // animates it to 192.
        contentDetail.setPosition(0, 98);
        contentDetail.setSize(contentDetail.getWidth(), 0);
        contentDetail.setName("contentDetail");
        card.addActor(contentDetail);

        return card;
    }

    /**
     * Clearing onFinish makes the removal in setStage run onCancel instead.
     */
    ClickListener closeClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            onFinish = null;
            close();
        }
    };

    ClickListener cardClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Turns the card name back into an index: "Lv3" becomes "3" after substring(2), which
            // gives index 2.
            int index = Integer.parseInt(event.getListenerActor().getName().substring(2)) - 1;
            selectLevel(index);
        }
    };

    /**
     * Button's own listener is registered in its constructor and flips the checked state before
     * this one runs. An unchecked button here therefore means the card was expanded, and the tap
     * confirms the choice; on a collapsed card nothing is saved.
     */
    ClickListener detailClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!((Button) event.getListenerActor()).isChecked()) {
                Preferences preferences = PreferenceStore.getSettingsPreferences();
                // Stores the index plus 11, so index 2 is saved as 13, which the constructor turns
                // back into 2.
                preferences.putInteger(PreferenceStore.LEVEL_KEY + stageType.name() + UserInfo.get().getUid(), selectedIndex + 11);
                preferences.flush();
                LevelManager.getInstance().uploadLevel(stageType, UserInfo.get().getUid());
                close();
            }
        }
    };

    /**
     * Input is disabled at once, then the panel fades over 0.3 seconds and removes itself. The
     * removal triggers setStage(null), which runs the callbacks and dispose.
     */
    void close() {
        if (!closing) {
            setTouchable(Touchable.disabled);
            closing = true;
            addAction(Actions.sequence(
                    Actions.fadeOut(0.3f),
                    Actions.removeActor()));
        }
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    /**
     * Clears the children and actions, then frees the backdrop texture, the only texture this
     * class creates itself. The null check covers a panel that was never added to a stage.
     */
    @Override
    public void dispose() {
        clear();
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
    }
}
