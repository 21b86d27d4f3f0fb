/*
 * Builds a book-style widget in which a cover image sits over a page group, with a bottom cover
 * behind both. Clicking the cover animates the pages between open and closed by resizing the page
 * group and swapping the cover and bottom textures. When the actor first gets a stage, eighteen
 * option items from a texture atlas are laid out in a horizontally scrolling row inside the pages.
 * Tapping an item plays a sound and passes its name, "1" to "18", to the text callback. The host
 * looks items up by name to change their badges or free icon, and setProgress scrolls to one item
 * and shows only that item's highlight.
 */
package com.elrotro.mgarden.pinyin;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.BaseBookView;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class BookView extends BaseBookView {
    /**
     * Filled only in setStage, so before the widget is on a stage the lookups in setModuleEnabled,
     * showMessage and setProgress find nothing.
     */
    private Array<BookView.ItemWidget> items = new Array<BookView.ItemWidget>();
    private ScrollPane scrollPane;
    private ModuleHost.TextCallback callback;
    /**
     * The listener actor is the ItemWidget itself, whose name was set to its 1-based position, so
     * the callback receives strings such as "7".
     */
    ClickListener itemListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Sound sound = (Sound) AssetLoader.getInstance().get("music/voice/sfx_button_in.mp3");
            if (sound != null) {
                sound.play();
            }
            if (callback != null) {
                callback.onText(event.getListenerActor().getName());
            }
        }
    };
    ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Removing the cover's listeners first means further clicks during the 0.3 s shrink
            // are ignored; openListener is attached only after the animation finishes.
            cover.clearListeners();
            Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_diaji_ui.mp3");
            if (sound != null) {
                sound.play();
            }
            // Shrinks the pages to the cover's size, and the group's sizeChanged resizes its
            // children along with it; the pages are hidden only once the shrink ends.
            pages.addAction(Actions.sequence(Actions.sizeTo(cover.getWidth(), cover.getHeight(), 0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    pages.setVisible(false);
                    cover.setDrawable(new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance().get("classes/common/imgs/pic_book_close_cover.png"))));
                    bottomCover.setDrawable(new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance().get("classes/common/imgs/pic_book_close_bottom.png"))));
                    cover.clearListeners();
                    cover.addListener(openListener);
                }
            })));
        }
    };
    ClickListener openListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            cover.clearListeners();
            Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_diaji_ui.mp3");
            if (sound != null) {
                sound.play();
            }
            // The pages must be visible before they grow back to pageWidth by pageHeight, the open
            // size recorded in the constructor.
            pages.setVisible(true);
            pages.addAction(Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    cover.setDrawable(new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance().get("classes/common/imgs/pic_book_open_cover.png"))));
                    bottomCover.setDrawable(new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance().get("classes/common/imgs/pic_book_open_bottom.png"))));
                }
            }), Actions.sizeTo(pageWidth, pageHeight, 0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    cover.clearListeners();
                    cover.addListener(closeListener);
                }
            })));
        }
    };
    private TextureImage cover = new TextureImage("classes/common/imgs/pic_book_open_cover.png");
    /**
     * Keeps the scroll pane 130 narrower than the group, matching the 130 taken off the page image
     * and the scroll pane's width, while other children follow the full width during the open and
     * close animations.
     */
    private Group pages = new Group() {
        @Override
        protected void sizeChanged() {
            for (Actor actor : getChildren()) {
                if (actor instanceof ScrollPane) {
                    actor.setWidth(getWidth() - 130);
                } else {
                    actor.setWidth(getWidth());
                }
            }
        }
    };
    /**
     * The open page size captured in the constructor and used as the target of the opening
     * animation.
     */
    private float pageWidth, pageHeight;
    private TextureImage bottomCover;

    public BookView() {
        // The 50-pixel nine-patch borders let the page image stretch during the animations without
        // distorting its edges.
        TextureImage showImage = new TextureImage(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().get("classes/common/imgs/pic_book_open_show.png"), 50, 50, 50, 50)));
        showImage.setSize(showImage.getWidth() - 130, showImage.getHeight());

        pages.setSize(showImage.getWidth(), showImage.getHeight());
        pages.addActor(showImage);
        // The pages are shifted right by 10% of the cover width, and the same offset is added to
        // this view's width below.
        pages.setX(cover.getWidth() * 0.1f);
        pageWidth = pages.getWidth();
        pageHeight = pages.getHeight();

        bottomCover = new TextureImage("classes/common/imgs/pic_book_open_bottom.png");

        // The order of adding sets the draw order: bottom cover at the back, then pages, then the
        // cover on top.
        addActor(bottomCover);
        addActor(pages);
        addActor(cover);
        // The book starts open, so the first click on the cover closes it.
        cover.addListener(closeListener);
        setSize(showImage.getWidth() + cover.getWidth() * 0.1f, Math.max(cover.getHeight(), showImage.getHeight()));
    }

    @Override
    public void setCallback(ModuleHost.TextCallback callback) {
        this.callback = callback;
    }

    public boolean isScrollPaneVisible() {
        return scrollPane != null && scrollPane.isVisible();
    }

    @Override
    public void setModuleEnabled(String name, boolean enabled) {
        for (BookView.ItemWidget item : items) {
            // Only the first case-insensitive match is changed; names are the item numbers.
            if (item.getName().equalsIgnoreCase(name)) {
                item.getFreeIcon().setVisible(enabled);
                break;
            }
        }
    }

    @Override
    public void showMessage(String name, ClassEntryButton.ClassButtonState state) {
        for (BookView.ItemWidget item : items) {
            if (item.getName().equalsIgnoreCase(name)) {
                item.setStatus(state);
                break;
            }
        }
    }

    @Override
    public void setProgress(int index) {
        for (int i = 0; i < items.size; i++) {
            if (i == index) {
                // Converts the item's origin into the table's coordinates, so the scroll offset
                // puts that item at the left edge of the pane; every other item has its highlight
                // base hidden. An index outside 0..17 hides every highlight.
                Vector2 vector2 = new Vector2();
                ItemWidget itemWidget = items.get(i);
                itemWidget.localToParentCoordinates(vector2);
                scrollPane.setScrollX(vector2.x);
                itemWidget.base.setVisible(true);
            } else
                items.get(i).base.setVisible(false);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // The null check builds the scroll pane only once, so removing the view from a stage and
        // adding it again does not duplicate the items.
        if (stage != null && scrollPane == null) {
            final Table table = new Table();
            table.defaults().expandX();

            // Used only to size the scroll pane's height to the highlight region.
            TextureImage effect = new TextureImage(((TextureAtlas) AssetLoader.getInstance().get("classes/pinyin/imgs/option.atlas")).findRegion("ic_option_selected_effect"));

            for (int i = 1; i <= 18; i++) {
                // Each item's cover is the numbered "ic_option" region, and its base is the
                // selected-effect region that acts as the highlight toggled by setProgress.
                BookView.ItemWidget item = new BookView.ItemWidget(((TextureAtlas) AssetLoader.getInstance().get("classes/pinyin/imgs/option.atlas")).findRegion("ic_option", i),
                        ((TextureAtlas) AssetLoader.getInstance().get("classes/pinyin/imgs/option.atlas")).findRegion("ic_option_selected_effect"));
                item.setName(i + "");
                table.add(item);
                items.add(item);
                item.addListener(itemListener);
            }

            scrollPane = new ScrollPane(table) {
                // horizontal scrolling by mouse wheel is disabled
                @Override
                protected float getMouseWheelX() {
                    return 0;
                }
            };
            // Horizontal overscroll only; x 100 and a vertical centring plus 5 place the row
            // inside the page image.
            scrollPane.setSize(pageWidth - 130, effect.getHeight());
            scrollPane.setOverscroll(true, false);
            scrollPane.setX(100);
            scrollPane.setY((pages.getHeight() - scrollPane.getHeight()) / 2 + 5);
            pages.addActor(scrollPane);
        }
    }

    @Override
    public void dispose() {
        // Only empties the item list, after which name lookups and setProgress act on nothing.
        items.clear();
    }

    /**
     * A single option tile: the group is sized to the highlight base, the cover is centred on it,
     * and the badges share the bottom-right corner, 10 pixels past the right edge. setStatus shows
     * at most one badge at a time.
     */
    static class ItemWidget extends Group {
        /**
         * Grey tint applied to the cover in every state that is not fully available.
         */
        private static final Color lockedTint = new Color(0x9c9c9cff);
        private TextureImage base, cover, lockIcon;
        private final TextureImage downloadIcon, parentsIcon, duiIcon, freeIcon;
        private ClassEntryButton.ClassButtonState status;

        public ItemWidget(TextureRegion coverRegion, TextureRegion baseRegion) {
            this.cover = new TextureImage(coverRegion);
            this.base = new TextureImage(baseRegion);
            setSize(base.getWidth(), base.getHeight());
            base.setPosition((getWidth() - base.getWidth()) / 2, 0);
            cover.setPosition((getWidth() - cover.getWidth()) / 2, (getHeight() - cover.getHeight()) / 2);

            addActor(base);
            addActor(cover);

            lockIcon = new TextureImage("classes/common/imgs/ic_lock_small.png");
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

            duiIcon = new TextureImage("classes/common/imgs/ic_dui_small.png");
            duiIcon.setPosition(getWidth() - duiIcon.getWidth() + 10, 0);
            addActor(duiIcon);
            duiIcon.setVisible(false);

            freeIcon = new TextureImage("classes/common/imgs/free1.png");
            freeIcon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(freeIcon);
            freeIcon.setVisible(false);
            // Since status is still null here, this call always applies the greyed, badge-free
            // look.
            setStatus(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
        }

        public TextureImage getFreeIcon() {
            return freeIcon;
        }

        public void setStatus(ClassEntryButton.ClassButtonState status) {
            // Repeating the current state is a no-op.
            if (this.status == status) {
                return;
            }
            this.status = status;
            // Resetting the tint and hiding every badge first ensures that only the badge chosen
            // below stays visible.
            cover.setColor(Color.WHITE);
            lockIcon.setVisible(false);
            duiIcon.setVisible(false);
            parentsIcon.setVisible(false);
            downloadIcon.setVisible(false);
            switch (status) {
                case UNBUY:
                    cover.setColor(lockedTint);
                    lockIcon.setVisible(true);
                    break;
                case NOT_CAN_DOWNLOAD:
                case BUY_UNDOWNLOAD_LOCK:
                    cover.setColor(lockedTint);
                    break;
                case PARENTS_LOCK:
                    cover.setColor(lockedTint);
                    parentsIcon.setVisible(true);
                    break;
                case BUY_UNDOWNLOAD_UNLOCK:
                case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                    cover.setColor(lockedTint);
                    downloadIcon.setVisible(true);
                    break;
                // The one listed state that keeps the cover untinted, adding the tick badge;
                // unlisted states also stay white with no badge.
                case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
                    duiIcon.setVisible(true);
                    break;
                default:
                    break;
            }
        }
    }
}
