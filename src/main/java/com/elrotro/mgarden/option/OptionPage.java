/*
 * Shows a horizontally scrolling strip of 52 lesson icons inside a nine-patch frame over a solid
 * colour fill, themed by ClassType. The constructor builds the frame and fill and fixes the page
 * size. Items and the scroller are created only when setStage receives a non-null stage, because
 * item icons and names depend on the stage type. Clicking an item plays a sound and hands the
 * item's name to the TextCallback. showMessage, setModuleEnabled and setProgress find items in the
 * shared items list to change a badge, the free tag or the highlight frame, and hit forwards
 * touches on the frame into the scroller.
 */
package com.elrotro.mgarden.option;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.BaseBookView;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class OptionPage extends BaseBookView {
    /**
     * Set through setCallback; a click with no callback only plays the sound.
     */
    private ModuleHost.TextCallback listener;

    /**
     * Both use the same region and are named kuang; only onBackground is shown, and hit() treats a
     * touch on either as a touch on the scroller.
     */
    private TextureImage onBackground, offBackground;
    /**
     * Filled by addItems in display order, so index k is the k-th item from the left.
     */
    private Array<OptionItem> items = new Array<OptionItem>();
    private CharScrollPane scroller;
    private TextureAtlas atlas;
    /**
     * Scratch vector shared by setProgress and hit; each overwrites it before use.
     */
    private final Vector2 tmpPos = new Vector2();
    /**
     * Holds the two frame images; setStage puts the scroller at this group's z-index.
     */
    private Group group = new Group();
    protected ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Sound sound = (Sound) AssetLoader.getInstance().load("classes/common/sound/sfx_kecheng.mp3");
            if (sound != null) {
                sound.play();
            }
            if (listener != null) {
                // getListenerActor is the OptionItem the listener was added to, not the touched
                // child, so the callback always receives an item name such as the page name plus
                // 007.
                listener.onText(event.getListenerActor().getName());
            }
        }

    };

    private TextureAtlas optionsEAtlas;
    private TextureAtlas optionsAtlas;
    private ClassType theme;

    public OptionPage(TextureAtlas atlas, ClassType theme) {
        super();
        this.theme = theme;
        this.atlas = atlas;
        optionsEAtlas = (TextureAtlas) AssetLoader.getInstance().load("classes/chineseCommon/imgs/optionsE.atlas");
        optionsAtlas = (TextureAtlas) AssetLoader.getInstance().load("classes/chineseCommon/imgs/options.atlas");
        // Region kuang index 2 for the MZ theme, 1 otherwise; the 30-pixel borders keep the
        // corners unscaled when the width is reduced below.
        NinePatch offPatch = new NinePatch(optionsAtlas.findRegion("kuang", theme == ClassType.MZ ? 2 : 1), 30, 30, 30, 30);
        NinePatchDrawable offDrawable = new NinePatchDrawable(offPatch);
        offBackground = new TextureImage(offDrawable);
        final NinePatch onPatch = new NinePatch(optionsAtlas.findRegion("kuang", theme == ClassType.MZ ? 2 : 1), 30, 30, 30, 30);
        NinePatchDrawable onDrawable = new NinePatchDrawable(onPatch);
        onBackground = new TextureImage(onDrawable);
        offBackground.setVisible(false);
        onBackground.setVisible(true);
        onBackground.setName("kuang");
        offBackground.setName("kuang");
        group.addActor(offBackground);
        group.addActor(onBackground);
        addActor(group);
        // The frame is 130 px narrower than the region; the group and the page take this size, and
        // all later layout reads it back through getWidth and getHeight.
        offBackground.setWidth(offBackground.getWidth() - 130);
        onBackground.setWidth(onBackground.getWidth() - 130);
        group.setSize(offBackground.getWidth(), offBackground.getHeight());
        setSize(group.getWidth(), group.getHeight());
        Pixmap.Format format = Pixmap.Format.RGBA8888;
        // A 3x3 solid pixmap with 1-px nine-patch borders stretches to any size as a flat fill.
        Pixmap pixmap = new Pixmap(3, 3, format);

        if (theme == ClassType.MZ){
            // The MZ theme fills with RGB (61, 64, 132), other themes with (0, 136, 154).
            pixmap.setColor(61f / 255f, 64f / 255f, 132f / 255f, 1);
        }else{
            pixmap.setColor(0f / 255f, 136f / 255f, 154f / 255f, 1);
        }
        pixmap.fill();
        NinePatch ninePatch = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);
        TextureImage background = new TextureImage(ninePatchDrawable);
        // new Texture has already uploaded the pixels, so the pixmap can be disposed.
        pixmap.dispose();
        // Inset 24 px left and right and 5 px from the bottom, with the top flush; toBack puts it
        // behind the frame group.
        background.setSize(getWidth() - 24 * 2, getHeight() - 5);
        background.setPosition(24, 5);
        addActor(background);
        background.toBack();
    }

    @Override
    public CharScrollPane getPanel() {
        // Null until setStage has run with a non-null stage.
        return scroller;
    }

    @Override
    public void setCallback(ModuleHost.TextCallback listener) {
        this.listener = listener;
    }

    @Override
    public void showMessage(String name, ClassButtonState state) {
        // Case-insensitive match; only the first matching item is updated.
        for (OptionItem item : items) {
            if (item.getName().equalsIgnoreCase(name)) {
                item.setState(state);
                break;
            }
        }
    }

    @Override
    public void setModuleEnabled(String name, boolean enable) {
        for (OptionItem item : items) {
            if (item.getName().equalsIgnoreCase(name)) {
                // Only toggles the free tag; state and badges are left as they are.
                item.getFreeTag().setVisible(enable);
                break;
            }
        }
    }

    @Override
    public void setProgress(int progress) {
        // A progress outside 0 to items.size - 1 hides every frame and does not scroll.
        for (int k = 0; k < items.size; k++) {
            if (k == progress) {
                tmpPos.setZero();
                // Scrolls to the item before the current one in table coordinates: progress 3
                // scrolls to item 2's x, and progress 0 scrolls to item 0's x.
                items.get(k > 0 ? (k - 1) : k).localToParentCoordinates(tmpPos);
                scroller.scrollTo(tmpPos.x);
                items.get(k).frame.setVisible(true);
            } else {
                items.get(k).frame.setVisible(false);
            }
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        // The frame group draws above the scroller, so touches land on a frame image first; they
        // are converted into the scroller's coordinates (this page is its parent) and re-tested
        // there, so items under the frame still receive them.
        if (actor != null && (actor == offBackground || actor == onBackground)) {
            tmpPos.set(x, y);
            scroller.parentToLocalCoordinates(tmpPos);
            return scroller.hit(tmpPos.x, tmpPos.y, touchable);
        }
        return actor;
    }

    // Item names end in the lesson number, offset by the kind of stage the page is on
    protected void addItems(Table table) {
        // Always 52 items; the stage type picks icon region and name number: ClassSelectScene uses
        // 105 to 156, ClassSelectScreen 53 to 104, any other stage 1 to 52.
        for (int i = 1; i <= 52; i++) {
            if (getStage() instanceof ClassSelectScene) {
                // If the lesson has no icon in atlas, falls back to optionsEAtlas, then to region
                // index 999 in atlas.
                TextureAtlas.AtlasRegion findRegion = atlas.findRegion("ic_option_rz", 104 + i);
                if(findRegion==null) findRegion = optionsEAtlas.findRegion("ic_option_rz", 104+i);
                if(findRegion==null) findRegion = atlas.findRegion("ic_option_rz", 999);

                final OptionItem item = new OptionItem(findRegion,
                        atlas.findRegion("ic_xzk"));
                // The name is the page name plus the number zero-padded to three digits; here the
                // number is at least 105, so no padding is added.
                item.setName(getName() + ((i + 104) < 10 ? "00" : ((i + 104) < 100 ? "0" : "")) + (i + 104));
                table.add(item);
                items.add(item);
                item.addListener(clickListener);
            } else {
                String itemIconName = "ic_option_rz";
                // ClassSelectScreen uses plain ic_option icons; other stages keep ic_option_rz.
                if (getStage() instanceof ClassSelectScreen)
                    itemIconName = "ic_option";
                int add = 0;
                if (getStage() instanceof ClassSelectScreen) {
                    add = 52;
                }
                final OptionItem item = new OptionItem(atlas.findRegion(itemIconName, i
                        + add),
                        atlas.findRegion("ic_xzk"));
                if (getStage() instanceof ClassSelectScreen) {
                    item.setName(getName() + ((i + 52) < 10 ? "00" : ((i + 52) < 100 ? "0" : "")) + (i + 52));

                } else {
                    // i = 7 gives the page name plus 007, and i = 12 gives the page name plus 012.
                    item.setName(getName() + (i < 10 ? "00" : (i < 100 ? "0" : "")) + i);

                }
                table.add(item);
                items.add(item);
                item.addListener(clickListener);
            }

        }
    }

    @Override
    protected void setStage(Stage stage) {
        // Runs when the page joins a stage; getStage() now returns that stage, which addItems
        // needs to choose icons and names.
        super.setStage(stage);
        
        if (stage != null) {

            Table table = new Table();
            table.defaults().expandX();

            // Never added to the page; only its height is used, to size the scroller.
            TextureImage xzkImage = new TextureImage(atlas.findRegion("ic_xzk"));
            addItems(table);
            scroller = new CharScrollPane(table) {

                @Override
                protected float getHeaderHeight() {
                    return 0;
                }

            };
            // 28 px margin on each side and one frame-region tall; vertically centred below.
            scroller.setSize(getWidth() - 28*2, xzkImage.getHeight());
            scroller.setScrollDirections(true, false);
            scroller.setX(28);
            addActor(scroller);
            // Inserts the scroller at the frame group's index, which pushes the group above it, so
            // the frame draws over the scroller and hit() forwards touches.
            scroller.setZIndex(group.getZIndex());
            scroller.setY((getHeight() - scroller.getHeight()) / 2f);
        }
    }

    @Override
    public void dispose() {
        // Only empties the list used for lookups, so later showMessage, setModuleEnabled and
        // setProgress calls find no items.
        items.clear();
    }

    /**
     * One lesson icon stacked in a single group with a highlight frame, four status badges and a
     * free tag.
     */
    static class OptionItem extends Group {
        /**
         * Opaque grey, 0x9C in each colour channel, multiplied into the icon for each state that
         * is not ready to play.
         */
        private static final Color disabledTint = new Color(0x9C9C9CFF);
        private TextureImage icon, frame;
        private TextureImage lockIcon, downloadIcon, parentsLockIcon, buyIcon;
        private ClassButtonState state;
        private TextureImage freeTag;

        public OptionItem(TextureRegion iconRegion, TextureRegion frameRegion) {
            super();
            icon = new TextureImage(iconRegion);

            // The group is 16 px wider than the frame region; icon and frame are both centred in
            // it, raised 2 px.
            setSize(frameRegion.getRegionWidth()+16, frameRegion.getRegionHeight());
            frame = new TextureImage(frameRegion);
            frame.setPosition((getWidth() - frame.getWidth()) / 2f, (getHeight() - frame.getHeight()) / 2f + 2);
            icon.setPosition((getWidth() - icon.getWidth()) / 2f, (getHeight() - icon.getHeight()) / 2f + 2);
            addActor(icon);
            addActor(frame);

            lockIcon = new TextureImage("classes/common/imgs/ic_lock_small.png");
            // All four badges share the bottom-right corner and overhang it by 10 px to the right
            // and 10 px down; setState shows at most one of them.
            lockIcon.setPosition(getWidth() - lockIcon.getWidth() + 10, -10);
            addActor(lockIcon);
            lockIcon.setVisible(false);

            downloadIcon = new TextureImage("classes/common/imgs/ic_download_small.png");
            downloadIcon.setPosition(getWidth() - downloadIcon.getWidth() + 10, -10);
            addActor(downloadIcon);
            downloadIcon.setVisible(false);

            parentsLockIcon = new TextureImage("classes/common/imgs/ic_parents_small.png");
            parentsLockIcon.setPosition(getWidth() - parentsLockIcon.getWidth() + 10, -10);
            addActor(parentsLockIcon);
            parentsLockIcon.setVisible(false);

            buyIcon = new TextureImage("classes/common/imgs/ic_dui_small.png");
            buyIcon.setPosition(getWidth() - buyIcon.getWidth() + 10, -10);
            addActor(buyIcon);
            buyIcon.setVisible(false);
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().load("classes/chineseCommon/imgs/options.atlas");
            freeTag = new TextureImage(atlas.findRegion("free1"));
            // Centred on the item; only setModuleEnabled makes it visible.
            freeTag.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
            addActor(freeTag);
            freeTag.setVisible(false);

            // state starts null, so this call gets past the equality guard and the item begins
            // grey with no badge.
            setState(ClassButtonState.NOT_CAN_DOWNLOAD);
        }

        public TextureImage getFreeTag() {
            return freeTag;
        }

        @Override
        public void setName(String name) {
            super.setName(name);
        }

        public void setState(ClassButtonState s) {
            // Passing the current state again does nothing.
            if (state == s) {
                return;
            }
            state = s;
            // Resets the tint and hides all badges first, so each case turns on only what it
            // needs; states not listed end untinted with no badge.
            icon.setColor(Color.WHITE);

            lockIcon.setVisible(false);
            buyIcon.setVisible(false);
            parentsLockIcon.setVisible(false);
            downloadIcon.setVisible(false);



            switch (state) {
                case UNBUY: //未购买
                    icon.setColor(disabledTint);
                    lockIcon.setVisible(true);
                    break;
                // Apart from unlisted states, this is the only case that keeps the icon untinted,
                // and it adds the buyIcon badge.
                case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST://可下载可播放
                    buyIcon.setVisible(true);
                    break;
                case BUY_DOWNLOAD_UNLOCK_NOLATEST://有新版本
                case BUY_UNDOWNLOAD_UNLOCK://可下载
                    icon.setColor(disabledTint);
                    downloadIcon.setVisible(true);
                    break;
                case BUY_UNDOWNLOAD_LOCK://不可下载(下载中)
                case NOT_CAN_DOWNLOAD:
                    icon.setColor(disabledTint);
                    break;
                case PARENTS_LOCK://进入绑定流程
                    icon.setColor(disabledTint);
                    parentsLockIcon.setVisible(true);
                    break;
                default:
                    break;
            }

        }

    }
}
