/*
 * Renders one album as a sidebar entry: a header with the album name and, when the album is
 * expanded with a selection and has more than one category, a column of category items below it.
 * The constructor builds no children. rebuild() clears all children and picks one of four layouts
 * from hasSelection and the album's selected index, so it must be called after construction and
 * after any state change. Only the collapse tap on the expanded header calls rebuild() itself.
 * Taps update the selection flags on the item beans through selectItem, then report to the
 * SelectListener and the Callback2. The click sound plays when the stage is a ClassListScreen.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.data.AlbumInfoBean;
import com.elrotro.mgarden.data.AlbumItemInfoBean;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

import java.util.List;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class AlbumView extends Group {
    /**
     * True when the album should show its selection state or item list. It is seeded from whether
     * any item is selected, set by header taps and by the expanded layout, and cleared by the
     * collapse tap.
     */
    private boolean hasSelection;
    /**
     * Nine-patch backdrop behind the expanded item list. rebuild() creates it hidden only for
     * albums with more than one category, and only the expanded layout shows and sizes it.
     */
    private TextureImage sidebarBackground;
    private Callback2 callback;
    /**
     * Every album in the sidebar, so that selecting an item here clears selections in the other
     * albums; when null, nothing else is cleared.
     */
    private List<AlbumInfoBean> albums;
    private AlbumInfoBean album;
    private NativeFont titleFont;      //标题字体
    private NativeFont secondaryFont;   //内容字体
    private Style style;
    private SelectListener selectListener;
    private boolean highlight;
    /**
     * Guards the one-time report of the initial selection: the first rebuild that lays out the
     * selected item passes it to the SelectListener and clears this flag, so later rebuilds do not
     * report it again.
     */
    private boolean pendingInitialSelect = true;

    public AlbumView(List<AlbumInfoBean> albums, AlbumInfoBean albumInfo, NativeFont titleFont, NativeFont secondaryFont, Style style) {
        this.albums = albums;
        this.album = albumInfo;
        this.titleFont = titleFont;
        this.secondaryFont = secondaryFont;
        this.style = style;
        // A selectIndex() of -1 is treated throughout as no category item of this album being
        // selected.
        hasSelection = -1 != albumInfo.selectIndex();
    }

    /**
     * Only createHeader reads this, so a change shows on the next rebuild().
     */
    public void setHighlight(boolean hl) {
        this.highlight = hl;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Builds the album title block: a group sized to the normal background region plus 20 pixels
     * of height, with every part centred in it. A selected index of -1 picks the normal background
     * and unselected colour, any other value the selected ones. The highlight line is added first
     * so it draws behind the background.
     */
    private Actor createHeader() {
        int selectedIndex = album.selectIndex();
        Group root = new Group();

        root.setSize(style.normalBackground.getRegionWidth(), style.normalBackground.getRegionHeight() + 20);
        if (highlight && -1 != selectedIndex) {
            TextureImage selectedLine = new TextureImage("classes/other/imgs/story_sidebar_sel_line.png");
            root.addActor(selectedLine);
            selectedLine.setPosition((root.getWidth() - selectedLine.getWidth()) / 2, (root.getHeight() - selectedLine.getHeight()) / 2);
        }

        TextureImage bg = new TextureImage(-1 == selectedIndex ? style.normalBackground : style.selectedBackground);
        bg.setPosition((root.getWidth() - bg.getWidth()) / 2, (root.getHeight() - bg.getHeight()) / 2);
        root.addActor(bg);

        Label text = new NativeLabel(album.getName(), new Label.LabelStyle(titleFont, -1 == selectedIndex ? style.unselectedColor : style.selectedColor));
        text.setPosition((root.getWidth() - text.getWidth()) / 2, (root.getHeight() - text.getHeight()) / 2);
        root.addActor(text);

        // The arrow appears only for albums with more than one category, and hasSelection chooses
        // its image; it is named so it can be found with findActor.
        if (1 < album.getCategoryList().size()) {
            TextureImage arrow = new TextureImage(hasSelection ? "classes/other/imgs/cartoon_sidebar_arrow1.png" : "classes/other/imgs/cartoon_sidebar_arrow2.png");
            root.addActor(arrow);
            arrow.setName("arrow");
            arrow.setPosition(root.getWidth() - arrow.getWidth() - 10, (root.getHeight() - arrow.getHeight()) / 2);
        }

        return root;
    }

    /**
     * Builds one category row. If either item background is missing, the row gets a fixed 150 by
     * 40 size and no background; otherwise it takes the size of the selected or normal background
     * chosen by item.isSelect().
     */
    private Actor createItemActor(AlbumItemInfoBean item) {
        Group root = new Group();
        if ((null == style.selectedItemBackground) || (null == style.normalItemBackground)) {
            root.setSize(150, 40);
        } else {
            TextureImage bg = new TextureImage(item.isSelect() ? style.selectedItemBackground : style.normalItemBackground);
            root.setSize(bg.getWidth(), bg.getHeight());
            bg.setPosition((root.getWidth() - bg.getWidth()) / 2, (root.getHeight() - bg.getHeight()) / 2);
            root.addActor(bg);
        }
        NativeLabel text = new NativeLabel(item.getName(), new Label.LabelStyle(secondaryFont, item.isSelect() ? style.selectedItemColor : style.unselectedItemColor));
        text.setPosition((root .getWidth() - text.getWidth()) / 2, (root.getHeight() - text.getHeight()) / 2);
        root.addActor(text);
        return root;
    }

    /**
     * Makes item the only selected category across all albums by clearing every item's flag first;
     * a null item changes nothing. Only the bean flags change, so the actors keep their look until
     * the next rebuild().
     */
    private void selectItem(AlbumItemInfoBean item) {
        if (null != item) {
            if (null != albums) {
                // 清除其他选中状态
                for (AlbumInfoBean album : albums) {
                    for (AlbumItemInfoBean aii : album.getCategoryList()) {
                        aii.setSelect(false);
                    }
                }
            }
            item.setSelect(true);
        }
    }

    /**
     * Recreates the children from scratch. Collapsed (hasSelection false) shows just the header,
     * and so does expanded with nothing selected. Expanded with a selection and more than one
     * category shows the header and the full item list. A single selected category shows just the
     * header.
     */
    public void rebuild() {
        clearChildren();


        // The backdrop is added before anything else so it draws behind the header and items.
        if (null != album && 1 < album.getCategoryList().size()) {
            addActor(sidebarBackground = new TextureImage(new NinePatchDrawable(new NinePatch(((TextureAtlas)AssetLoader.getInstance().load("classes/other/imgs/sidebar.atlas")).findRegion("sidebar_bg_white"), 30, 30, 30, 30))));
            sidebarBackground.setVisible(false);
        }

        final int selectedIndex = album.selectIndex();
        // Collapsed: a tap marks the album as having a selection, selects the first item if none
        // was selected, and notifies. It does not rebuild, so the new layout appears only on the
        // next rebuild() call.
        if (!hasSelection) {
            Actor header = createHeader();
            addActor(header);
            setSize(header.getWidth(), header.getHeight());

            header.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    notifyStageTouched();
                    hasSelection = true;
                    if (-1 == selectedIndex) {
                        selectItem(album.getCategoryList().get(0));
                        if (null != selectListener) {
                            selectListener.onItemSelected(album, album.getCategoryList().get(0));
                        }
                    }
                    if (null != callback) {
                        callback.onSelectionChanged();
                    }
                }
            });
        } else if (-1 == selectedIndex) {
            // Expanded with nothing selected: a header tap selects the first category and reports
            // it.
            Actor header = createHeader();
            addActor(header);
            setSize(header.getWidth(), header.getHeight());

            header.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    notifyStageTouched();
                    selectItem(album.getCategoryList().get(0));
                    if (null != selectListener) {
                        selectListener.onItemSelected(album, album.getCategoryList().get(0));
                    }
                    if (null != callback) {
                        callback.onSelectionChanged();
                    }
                }
            });
        } else if (1 < album.getCategoryList().size()) {
            // Full list. Example: with a header 100 high, items 40 high and 3 categories, h = 100
            // + 50 * 3 = 250. The header sits at y 150, item 0 at 110, item 1 at 60 and item 2 at
            // 10, with rows 10 pixels apart. Every row is spaced by the first item's height.
            hasSelection = true;
            Actor header = createHeader();
            int w = (int)header.getWidth();
            int h = (int)header.getHeight();
            Actor firstItem = createItemActor(album.getCategoryList().get(0));
            h += (firstItem.getHeight() + 10) * album.getCategoryList().size();
            header.setPosition((w - header.getWidth()) / 2, h - header.getHeight());
            firstItem.setPosition((w - firstItem.getWidth()) / 2, h - header.getHeight() - firstItem.getHeight());
            addActor(header);
            addActor(firstItem);

            firstItem.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    notifyStageTouched();
                    // A tap on an already selected item is ignored, so it sends no repeat
                    // notifications.
                    if (!album.getCategoryList().get(0).isSelect()) {
                        selectItem(album.getCategoryList().get(0));
                        if (null != selectListener) {
                            selectListener.onItemSelected(album, album.getCategoryList().get(0));
                        }
                        if (null != callback) {
                            callback.onSelectionChanged();
                        }
                    }
                }
            });

            header.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    notifyStageTouched();
                    // The header tap collapses the list and rebuilds at once into the header-only
                    // layout.
                    hasSelection = false;
                    if (null != callback) {
                        callback.onSelectionChanged();
                    }
                    rebuild();
                }
            });

            // Reports the initially selected item once, without waiting for a tap.
            if (pendingInitialSelect && 0 == selectedIndex) {
                pendingInitialSelect = false;
                if (null != selectListener) {
                    selectListener.onItemSelected(album, album.getCategoryList().get(0));
                }
            }

            for (int i = 1; i < album.getCategoryList().size(); ++i) {
                final AlbumItemInfoBean item = album.getCategoryList().get(i);
                Actor ai = createItemActor(item);
                // Same spacing as item 0: y = h - header height - item height - (item height + 10)
                // * i.
                ai.setPosition((w - ai.getWidth()) / 2, h - header.getHeight() - (ai.getHeight() + 10) * (i + 1) + 10);

                addActor(ai);

                ai.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        notifyStageTouched();
                        if (!item.isSelect()) {
                            selectItem(item);
                            if (null != selectListener) {
                                selectListener.onItemSelected(album, item);
                            }
                            if (null != callback) {
                                callback.onSelectionChanged();
                            }
                        }
                    }
                });

                if (pendingInitialSelect && i == selectedIndex) {
                    pendingInitialSelect = false;
                    if (null != selectListener) {
                        selectListener.onItemSelected(album, item);
                    }
                }
            }

            setSize(w, h);

            if (null != sidebarBackground) {
                sidebarBackground.setVisible(true);
                // The group covers the header plus all rows, and the backdrop is 40 pixels shorter
                // than the group.
                sidebarBackground.setSize(w, h - 40);
            }
        } else {
            // Single category already selected: only the header shows, and it stands in for the
            // item.
            Actor header = createHeader();
            addActor(header);
            setSize(header.getWidth(), header.getHeight());

            // Reports the first category once as the initial selection.
            if (pendingInitialSelect && -1 != selectedIndex) {
                pendingInitialSelect = false;
                if (null != selectListener) {
                    selectListener.onItemSelected(album, album.getCategoryList().get(0));
                }
            }

            header.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    notifyStageTouched();
                    if (!album.getCategoryList().get(0).isSelect()) {
                        selectItem(album.getCategoryList().get(0));
                        if (null != selectListener) {
                            selectListener.onItemSelected(album, album.getCategoryList().get(0));
                        }
                        if (null != callback) {
                            callback.onSelectionChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Plays the click sound only when the view sits on a ClassListScreen stage; elsewhere taps are
     * silent.
     */
    private void notifyStageTouched() {
        if(getStage() != null && getStage() instanceof ClassListScreen){
            ClassListScreen screen = (ClassListScreen) getStage();
            screen.playClickSound();
        }
    }

    /**
     * Told after a tap changes the selection or the expanded state; when both listeners fire, the
     * SelectListener goes first.
     */
    public interface Callback2 {
        void onSelectionChanged();
    }

    /**
     * Receives the album and the item that became selected, from taps and from the one-time
     * initial report.
     */
    public interface SelectListener {
        void onItemSelected(AlbumInfoBean album, AlbumItemInfoBean item);
    }

    /**
     * Colours and regions for the header and item states. normalBackground must be set because it
     * sizes every header, while the item backgrounds may be null.
     */
    public static class Style {
        public Color selectedColor = Color.WHITE;
        public Color unselectedColor = Color.WHITE;
        public Color selectedItemColor = Color.WHITE;
        public Color unselectedItemColor = Color.WHITE;
        public TextureRegion selectedBackground;
        public TextureRegion normalBackground;
        public TextureRegion selectedItemBackground;
        public TextureRegion normalItemBackground;
        public boolean highlighted = false;

        public Style(TextureRegion selectedBackground, TextureRegion normalBackground, TextureRegion selectedItemBackground, TextureRegion normalItemBackground) {
            this.selectedBackground = selectedBackground;
            this.normalBackground = normalBackground;
            this.selectedItemBackground = selectedItemBackground;
            this.normalItemBackground = normalItemBackground;
        }
    }
}
