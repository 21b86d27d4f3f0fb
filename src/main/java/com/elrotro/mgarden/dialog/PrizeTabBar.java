/*
 * Builds a slide-down bar holding a horizontally scrollable row of tabs, one per entry of
 * prizeTypes, with a title image on the left and a pack button on the right. All layout happens in
 * setStage, and only when the stage is a BaseStage; show, hide and selectTab work on the state
 * built there. The bar starts hidden one bar-height below its resting Y. show and hide slide it
 * and switch input on the tabs and pack button. A tab click plays a sound and reports the tab's
 * index to the TabListener. selectTab, called separately, swaps each tab's images, scrolls the row
 * and moves the arrow animation.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

import com.elrotro.mgarden.home.screen.EbookTitleScreen;
import com.elrotro.mgarden.home.screen.HomeTitleGroup;
import com.elrotro.mgarden.home.screen.LanguageTitleScreen;
import com.elrotro.mgarden.home.screen.MainTitleScreen;
import com.elrotro.mgarden.home.screen.PinyinTitleScreen;
import com.elrotro.mgarden.home.screen.StoryMenuScreen;
import com.elrotro.mgarden.home.screen.TitleScene;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class PrizeTabBar extends Group {
    private TabListener listener;
    private CharScrollPane scrollPane;
    private Actor packButton;
    /**
     * shownY is the resting Y set during layout. hiddenY is one bar-height lower.
     */
    private float shownY, hiddenY;
    private boolean shown;
    /**
     * X of the first tab inside tabGroup. It is subtracted when scrolling, so the selected tab
     * lines up where the first tab starts. It stays 0 if there are no tabs.
     */
    private int startX;
    /**
     * Tabs in index order. Each holds the selected image as child 0 and the unselected image as
     * child 1, the order selectTab relies on.
     */
    private Array<Group> tabs = new Array<Group>();
    /**
     * Reused scratch vectors; libGDX's localToParentCoordinates writes into the vector it is given
     * and returns it.
     */
    private Vector2 tmpPos = new Vector2(), arrowPos = new Vector2();
    private SpineGroup arrowAnim;

    private Array<HomeTitleGroup> prizeTypes;
    private TextureAtlas atlas;

    public PrizeTabBar(Array<HomeTitleGroup> prizeTypes) {
        this.prizeTypes = prizeTypes;

        atlas = (TextureAtlas) AssetLoader.get().load("main/imgs2/main_select.atlas");
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    /**
     * Layout runs each time a BaseStage is set; a null or other stage only reaches super.
     */
    @Override
    protected void setStage(Stage stage) {
        if ((stage != null) && (stage instanceof BaseStage)) {
            final TextureImage tabBar = new TextureImage(atlas.findRegion("bg_sel"));
            final BaseStage baseStage = (BaseStage) stage;
            // Bar width is the stage's available width minus the left inset; its height comes from
            // the atlas region.
            tabBar.setWidth(baseStage.getAvailableWidth() - baseStage.getLeftInset());
            addActor(tabBar);
            // The group takes the bar's size, so later children are centred vertically against
            // getHeight().
            setSize(tabBar.getWidth(), tabBar.getHeight());

            TintOnTouchImage titleImage = new TintOnTouchImage(atlas.findRegion("left_class_title"));
            titleImage.setPosition(0, (getHeight() - titleImage.getHeight()) / 2);
            TintOnTouchImage packButton = new TintOnTouchImage(atlas.findRegion("right_button_pack_up"));
            packButton.setPosition(getWidth() - packButton.getWidth(), (getHeight() - packButton.getHeight()) / 2);

            // Centres the bar horizontally and places it 5 units below the top inset; this becomes
            // shownY.
            setPosition((stage.getWidth() - tabBar.getWidth()) / 2, baseStage.getTopInset() - 5);

            Group tabGroup = new Group();
            // Content width is a 298-wide slot per tab plus the title width plus half the pack
            // button. For example, 3 tabs, a 200-wide title and a 100-wide button give 894 + 200 +
            // 50 = 1144.
            tabGroup.setSize(prizeTypes.size*298 + titleImage.getWidth() + (packButton.getWidth() / 2), getHeight());
            for (int i=0; i<prizeTypes.size; i++) {
                HomeTitleGroup type = prizeTypes.get(i);
                // The region is picked by the entry's runtime class through this instanceof chain;
                // any class not listed falls back to the last name.
                TextureImage selImg = new TextureImage(atlas.findRegion(type instanceof MainTitleScreen ? "bk_sel" :
                        (type instanceof LanguageTitleScreen ? "en_sel" :
                            (type instanceof TitleScene ? "ma_sel" :
                                (type instanceof PinyinTitleScreen ? "py_sel" :
                                    (type instanceof StoryMenuScreen ? "qs_sel" :
                                            (type instanceof EbookTitleScreen ? "yd_sel" : "yw_sel")))))));
                // StoryMenuScreen entries replace the atlas region with a separate texture, for
                // both the selected and unselected states.
                if (type instanceof StoryMenuScreen) {
                    selImg.setRegion(new TextureRegion((Texture)AssetLoader.get().load("main/imgs2/free_sel.png")));
                }
                TextureImage unselImg = new TextureImage(atlas.findRegion(type instanceof MainTitleScreen ? "bk_unsel" :
                        (type instanceof LanguageTitleScreen ? "en_unsel" :
                                (type instanceof TitleScene ? "ma_unsel" :
                                        (type instanceof PinyinTitleScreen ? "py_unsel" :
                                                (type instanceof StoryMenuScreen ? "qs_unsel" :
                                                        (type instanceof EbookTitleScreen ? "yd_unsel" : "yw_unsel")))))));
                if (type instanceof StoryMenuScreen) {
                    unselImg.setRegion(new TextureRegion((Texture)AssetLoader.get().load("main/imgs2/free_unsel.png")));
                }
                Group item = new Group();
                item.addActor(selImg);
                item.addActor(unselImg);
                item.setSize(selImg.getWidth(), selImg.getHeight());

                // The item is sized to the selected image, and the unselected image is centred
                // within it.
                unselImg.setPosition(item.getWidth() / 2, item.getHeight() / 2, Align.center);

                // Tab i sits at titleWidth - 30 + i*298, so a 200-wide title gives x = 170, 468,
                // 766.
                item.setPosition(titleImage.getWidth() - 30 + i * 298, 5);
                startX = (int) (titleImage.getWidth() - 30);
                tabGroup.addActor(item);
                // Tab 0 starts selected.
                selImg.setVisible(i == 0);
                unselImg.setVisible(i != 0);
                // A final copy of i is captured by the click listener; the same index is stored as
                // the user object.
                final int tabIndex = i;
                item.setUserObject(i);
                tabs.add(item);
                item.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The sound is fetched on each click, and playback is skipped if loading
                        // returns null.
                        Sound sound = (Sound) AssetLoader.get().load("music/voice/sfx_button_in.mp3");
                        if (sound != null) {
                            sound.play();
                        }
                        // The listener is read at click time, so setListener may be called before
                        // or after layout.
                        if (listener != null) {
                            listener.onTabSelected(tabIndex);
                        }
                    }
                });
            }

            // The scroll pane is inset 17 on each side. The title and pack button are added after
            // it, so they draw over the scrolled tabs.
            CharScrollPane scrollPane2 = new CharScrollPane(tabGroup);
            scrollPane2.setSize(getWidth() - 34, getHeight());
            scrollPane = scrollPane2;
            scrollPane.setPosition(17, 0);
            addActor(scrollPane);
            addActor(titleImage);
            addActor(packButton);
            packButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Sound sound = (Sound) AssetLoader.get().load("music/voice/sfx_button_in.mp3");
                    if (sound != null) {
                        sound.play();
                    }

                    hide();
                }
            });
            // The field keeps the local button so hide and show can toggle its touchability.
            this.packButton = packButton;

            // shownY is captured after the setPosition above; the bar then moves down a full
            // height, e.g. shownY 40 and height 120 give hiddenY -80, so it starts hidden with
            // shown false.
            this.shownY = getY();
            this.hiddenY = this.shownY - this.getHeight();
            this.setY(this.hiddenY);

            // The arrow is a child of tabGroup, so it scrolls with the tabs and its coordinates
            // are tabGroup-local.
            tabGroup.addActor(arrowAnim = new SpineGroup((SkeletonData) AssetLoader.get().load("main/anims/v3_6_52_1/jiantou.json")));
            arrowAnim.playAnim("idle", true);
            if (tabs.size > 0) {
                Actor item = tabs.get(0);
                // Places the arrow at the top centre of the first tab, offset 25 left and down.
                arrowPos.set(item.getWidth() / 2, item.getHeight());
                arrowPos = item.localToParentCoordinates(arrowPos);

                arrowAnim.setPosition(arrowPos.x - 25, arrowPos.y - 25);
            }
        }

        super.setStage(stage);
    }

    /**
     * Input is disabled and shown cleared at once, before the 0.3 s slide. Only show restores
     * touchability.
     */
    public void hide() {
        if (tabs != null) {
            for (Group tab : tabs) {
                tab.setTouchable(Touchable.disabled);
            }
            shown = false;
            packButton.setTouchable(Touchable.disabled);
            addAction(Actions.sequence(
                    Actions.moveTo(getX(), hiddenY, 0.3f, Interpolation.swingOut)
            ));
        }
    }

    public float getShownY() {
        return shownY;
    }

    /**
     * shown turns true immediately, but input is re-enabled only after the slide finishes, so taps
     * during the move are ignored.
     */
    public void show() {
        shown = true;
        addAction(Actions.sequence(
                Actions.moveTo(getX(), shownY, 0.3f, Interpolation.swingIn),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        for (Group tab : tabs) {
                            tab.setTouchable(Touchable.enabled);
                        }
                        packButton.setTouchable(Touchable.enabled);
                    }
                })
        ));
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Does nothing until the scroll pane exists. An index outside 0..size-1 leaves every tab
     * showing its unselected image.
     */
    public void selectTab(int index) {
        if ((tabs != null) && (scrollPane != null)) {
            for (int i=0; i<tabs.size; i++) {
                SnapshotArray<Actor> subItem = tabs.get(i).getChildren();
                subItem.get(0).setVisible(index == i);
                subItem.get(1).setVisible(index != i);
                if (index == i) {
                    // Converting the zero vector gives the tab's origin in tabGroup. With the
                    // layout example, tab i is at x = 170 + 298i, so it scrolls to 298i.
                    tmpPos.setZero();
                    tabs.get(i).localToParentCoordinates(tmpPos);
                    scrollPane.scrollTo(tmpPos.x - startX);

                    if (arrowAnim != null) {
                        Actor item = tabs.get(i);
                        arrowPos.set(item.getWidth() / 2, item.getHeight());
                        arrowPos = item.localToParentCoordinates(arrowPos);

                        // Stops any earlier arrow move. The duration is the horizontal distance
                        // over 5000: going from tab 0 to tab 2 (596 apart, plus the 25 offset) is
                        // 621/5000 ≈ 0.124 s.
                        arrowAnim.clearActions();
                        arrowAnim.addAction(Actions.moveTo(arrowPos.x - 25, arrowPos.y - 25, Math.abs(arrowAnim.getX() - arrowPos.x) / 5000.0f, Interpolation.swingIn));
                    }
                }
            }
        }
    }

    public interface TabListener {
        void onTabSelected(int index);
    }
}
