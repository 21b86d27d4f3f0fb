/*
 * Shows a horizontal strip of 26 word tiles in a scroll pane, with left and right arrow buttons
 * that overhang both ends. A click on a tile or an arrow plays a button sound and passes a tile
 * name to the callback. The host sends data back: showMessage sets a tile's lock, download or done
 * state, setModuleEnabled toggles its free badge, and setProgress marks and scrolls to the
 * selected tile. Tiles and the scroll pane are created only in setStage. The panel's name must
 * therefore be set before it is staged, and the update methods find nothing to change before then.
 */
package com.elrotro.mgarden.lesson.ee;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.BaseBookView;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

public class WordListPanel extends BaseBookView{

    /**
     * One word tile: a background image with a selection frame and several corner badges. setState
     * chooses which badge shows.
     */
    static class WordItem extends Group {
        /**
         * Gray tint used to dim the tile background in every state except the done state.
         */
        private static final Color highlightColor = new Color(0x9c9c9cff);
        private final TextureImage parentsIcon;
        private TextureImage lockIcon;
        private final TextureImage downloadIcon;
        private final TextureImage doneIcon;
        private final TextureImage freeIcon;

        private ClassEntryButton.ClassButtonState state;
        private TextureImage bgImage;
        private TextureImage selectedImage;

        public WordItem(TextureRegion bgImage, TextureRegion selectedImage) {
            this.bgImage = new TextureImage(bgImage);
            this.selectedImage = new TextureImage(selectedImage);

            // The tile is 6px wider than the selection frame. This keeps a small gap between tiles
            // in the table.
            this.setSize(this.selectedImage.getWidth() + 6, this.selectedImage.getHeight());

            this.selectedImage.setPosition((this.getWidth() - this.selectedImage.getWidth()) / 2, 0);
            this.bgImage.setPosition((this.getWidth() - this.bgImage.getWidth()) / 2, (this.getHeight() - this.bgImage.getHeight()) / 2);

            addActor(this.bgImage);
            addActor(this.selectedImage);

            lockIcon = new TextureImage("classes/common/imgs/ic_lock_small.png");
            // The status icons share the bottom-right corner and stick out 10px past the tile's
            // right edge. At most one of lock, download, parents and done shows at a time.
            lockIcon.setPosition(getWidth() - lockIcon.getWidth() + 10, 0);
            addActor(lockIcon);
            lockIcon.setVisible(false);

            downloadIcon = new TextureImage("classes/common/imgs/ic_download_small.png");
            downloadIcon.setPosition(getWidth() - downloadIcon.getWidth() + 10, 0);
            addActor(downloadIcon);
            downloadIcon.setVisible(false);

            parentsIcon = new TextureImage("classes/common/imgs/ic_parents_small.png");
            parentsIcon.setPosition(getWidth() - parentsIcon.getWidth() + 10, 0);
            addActor(parentsIcon);
            parentsIcon.setVisible(false);

            doneIcon = new TextureImage("classes/common/imgs/ic_dui_small.png");
            doneIcon.setPosition(getWidth() - doneIcon.getWidth() + 10, 0);
            addActor(doneIcon);
            lockIcon.setVisible(false);

            freeIcon = new TextureImage("classes/common/imgs/free1.png");
            freeIcon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(freeIcon);
            freeIcon.setVisible(false);


            // The state field starts as null, so this first call always runs and sets the dimmed
            // default.
            setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
        }

        public TextureImage getFreeIcon() {
            return freeIcon;
        }

        //ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK 就需要显示下载icon
        public void setState(ClassEntryButton.ClassButtonState t) {
            // Setting the same state again does nothing. Every other call first resets the tint
            // and the four status icons, then applies the new case.
            if (this.state == t) return;
            this.state = t;

            bgImage.setColor(Color.WHITE);
            lockIcon.setVisible(false);
            parentsIcon.setVisible(false);
            downloadIcon.setVisible(false);
            doneIcon.setVisible(false);

            switch (t) {
                case UNBUY:
                    bgImage.setColor(highlightColor);
                    lockIcon.setVisible(true);
                    break;
                case BUY_UNDOWNLOAD_LOCK:
                    bgImage.setColor(highlightColor);
                    break;
                case PARENTS_LOCK:
                    bgImage.setColor(highlightColor);
                    parentsIcon.setVisible(true);
                    break;
                case NOT_CAN_DOWNLOAD:
                    bgImage.setColor(highlightColor);
                    break;

                case BUY_UNDOWNLOAD_UNLOCK:
                case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                    bgImage.setColor(highlightColor);
                    downloadIcon.setVisible(true);
                    break;
                case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
                    // This is the only case that keeps the background at full white.
                    doneIcon.setVisible(true);
                    break;
            }

        }
    }

    private Array<WordItem> items = new Array<>();
    private TextureAtlas atlas;
    private ModuleHost.TextCallback callback;

    public WordListPanel(TextureAtlas atlas, String namePrefix,String selectedRegion) {
        this.atlas = atlas;
        this.selectedRegion = selectedRegion;
        this.namePrefix = namePrefix;
        atlas = this.atlas = AssetLoader.getInstance().load("classes/ee/imgs/ee.atlas");
        final TextureImage bgImage = new TextureImage(atlas, "ditiao");

        this.addActor(bgImage);
        this.setSize(bgImage.getWidth(), bgImage.getHeight());

        TintOnTouchImage left = new TintOnTouchImage(this.atlas, "d_");
        final TintOnTouchImage right = new TintOnTouchImage(this.atlas, "d_-1");

        // Each arrow is placed half outside the panel edge and centered on the panel's height.
        left.setPosition(-left.getWidth() / 2, (this.getHeight() - left.getHeight()) / 2);
        addActor(left);

        right.setPosition(getWidth() - right.getWidth() / 2, (this.getHeight() - left.getHeight()) / 2);

        addActor(right);

        left.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // 点击播放音效
                Sound sound = AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                if (sound != null) {
                    sound.play();
                }
                // 到左一个
                if (callback != null && selectedIndex - 1 >= 0) {
                    callback.onText(items.get(selectedIndex - 1).getName());
                }
            }
        });
        right.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // 点击播放音效
                Sound sound = AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                if (sound != null) {
                    sound.play();
                }
                // 到右一个
                if (callback != null && selectedIndex + 1 < items.size) {
                    callback.onText(items.get(selectedIndex + 1).getName());
                }
            }
        });
    }

    @Override
    public void setCallback(ModuleHost.TextCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showMessage(String name, ClassEntryButton.ClassButtonState t) {
        // Names match case-insensitively and only the first match is updated. An unknown name
        // changes nothing.
        for (WordItem item : items) {
            if (item.getName().equalsIgnoreCase(name)) {
                item.setState(t);
                break;
            }
        }
    }

    /**
     * Defaults to 0 and is updated only by setProgress.
     */
    int selectedIndex;
    @Override
    public void setProgress(int p) {
        // A value of p outside 0 to items.size-1 hides every selection frame and leaves
        // selectedIndex unchanged.
        for (int i = 0; i < items.size; i++) {
            if (i == p) {
                selectedIndex = p;
                Vector2 v = new Vector2();
                // Turns the tile's origin into table coordinates, so scrollTo gets the tile's left
                // x within the scrolling content.
                items.get(i).localToParentCoordinates(v);

                scroll.scrollTo(v.x);
                items.get(i).selectedImage.setVisible(true);
            } else {
                items.get(i).selectedImage.setVisible(false);
            }
        }
    }

    @Override
    public void setModuleEnabled(String x, boolean enabled) {
        for (WordItem item : items) {
            if (item.getName().equalsIgnoreCase(x)) {
                // Only the free badge is toggled here. setState never touches it, so the badge and
                // the status icons are set independently.
                item.getFreeIcon().setVisible(enabled);
                break;
            }
        }
    }

    /**
     * One listener is shared by all tiles. getListenerActor returns the tile the listener is
     * attached to, even when the click lands on a child image, so the tile name is always what
     * gets sent.
     */
    protected ClickListener itemListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // 点击播放音效
            Sound sound = AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
            if (sound != null) {
                sound.play();
            }

            if (callback != null) {
                callback.onText(event.getListenerActor().getName());
            }
        }
    };

    private String selectedRegion;



    // items are named after the panel (the screen names it with the class key prefix, e.g. l00ee, before staging it)
    protected void buildItems(Table t) {
        int cnt = 26;
        for (int i = 1; i <= cnt; i++) {
            // Tile backgrounds come from the regions d1 to d26, and every tile uses the same
            // selection region.
            WordItem item = new WordItem(atlas.findRegion("d" + i), atlas.findRegion(selectedRegion));
            item.addListener(itemListener);
            // The index is padded to three digits: i=7 gives l00ee007 and i=26 gives l00ee026.
            item.setName(getName() + (i < 10 ? "00" : "0") + i);

            t.add(item);
            items.add(item);
        }
    }

    private CharScrollPane scroll;
    private String namePrefix;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // The stage is null when the panel is removed, and then nothing is built.
        if (stage != null) {
            Table t = new Table();
            t.defaults().expandX();
            buildItems(t);

            scroll = new CharScrollPane(t) {
                @Override
                protected float getExtraWidth() {
                    return 0;
                }
            };

            // The pane is as tall as the selection frame and 60px narrower than the panel. With x
            // at 30 it leaves 30px at each end, and it is centered vertically.
            scroll.setSize(getWidth() - 60f,  this.atlas.findRegion(selectedRegion).getRegionHeight());
            scroll.setScrollMode(true, false);
            scroll.setX(30);
            scroll.setY((getHeight() - scroll.getHeight()) / 2);
            addActor(scroll);

            // Moves the pane above the strip background and the arrows added in the constructor.
            scroll.toFront();

        }
    }


    @Override
    public void dispose() {
        // Only the item list is emptied. After this, showMessage, setModuleEnabled and setProgress
        // find no tiles, and the arrows send nothing.
        items.clear();
    }


    @Override
    public CharScrollPane getPanel() {
        // Returns null until the panel has been staged.
        return this.scroll;
    }

}
