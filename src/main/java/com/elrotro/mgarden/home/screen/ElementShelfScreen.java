/*
 * Shows a table of element cards and opens a detail screen for the card the user picks. layout()
 * builds the background, curtain and table. It then asks BookApi for the element list twice, once
 * from the cache and once from the network, and both answers go through elementCallback.
 * applyInfoIfNewer lays out cards only for a first or higher-versioned ElementInfo, so a newer
 * network answer replaces the cached one. Card clicks and page URLs passed to handlePageUrl both
 * end in openItemDetail, which plays a sound and fades to an ElementDetailScreen.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.albumsidebar.CoverCardActor;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreen;
import com.elrotro.mgarden.album.classlist.BookApi;
import com.elrotro.mgarden.album.classlist.ClassListScreen;
import com.elrotro.mgarden.data.ElementInfo;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.data.ElementResponse;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;

public class ElementShelfScreen extends HomeTitleGroup {
    private TextureImage table;
    /**
     * The ElementInfo whose cards are on screen. applyInfoIfNewer compares against its version,
     * and selectMatchingItem searches its elements.
     */
    private ElementInfo elementInfo;
    /**
     * Holds the last sound loaded by playClickSound so stop() and dispose() can act on it. It
     * stays null until the first detail is opened.
     */
    private Sound clickSound;
    private Group tableGroup;
    /**
     * The group holding the current cards. It is removed and replaced each time layoutElements
     * runs, so repeated layouts never stack cards.
     */
    private Group contentGroup;
    /**
     * Collects the fonts this instance created in its constructor.
     */
    private Array<NativeFont> fonts = new Array<>();
    /**
     * Shared by the cache load and the network request in layout(), so both results pass the same
     * version check.
     */
    private NetAction.Callback<ElementResponse> elementCallback = new NetAction.Callback() {
        @Override
        public void success(NetResult result) {
            handleResponse((ElementResponse) result);
        }

        public void handleResponse(final ElementResponse resJo) {
            ElementInfo newInfo = resJo.getInfo();
            applyInfoIfNewer(newInfo);
        }
    };
    /**
     * Page URLs arriving through this observer are handled in a Runnable given to
     * NetAction.postRunnable, not inline in update(). Arguments that are not Strings are ignored.
     */
    private final Observer pageObserver = new Observer() {

        @Override
        public void update(Observable o, final Object arg) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (arg instanceof String) {
                        String pageUrl = (String) arg;
                        handlePageUrl(pageUrl);
                    }
                }
            });
        }
    };

    /**
     * With no info yet, any result is shown. Otherwise the result is shown only when its
     * resVersion is strictly greater, so an equal or older answer leaves the cards as they are.
     */
    private void applyInfoIfNewer(ElementInfo newInfo) {
        if (elementInfo == null || elementInfo.getResVersion() < newInfo.getResVersion()) {
            layoutElements(newInfo);
        }
    }

    /**
     * Instance fields start as null when this body runs, so each check passes and every font is
     * created here.
     */
    public ElementShelfScreen() {
        if (boldTitleFont == null) {
            boldTitleFont = new NativeFont();
            boldTitleFont.setBold(true);
            boldTitleFont.setSize(28);
            boldTitleFont.setTextColor(Color.WHITE);
            fonts.add(boldTitleFont);
        }
        if (boldHeadFont == null) {
            boldHeadFont = new NativeFont();
            boldHeadFont.setBold(true);
            boldHeadFont.setSize(28);
            boldHeadFont.setTextColor(Color.WHITE);
            fonts.add(boldHeadFont);
        }
        if (boldSubFont == null) {
            boldSubFont = new NativeFont();
            boldSubFont.setBold(true);
            boldSubFont.setSize(24);
            boldSubFont.setTextColor(Color.WHITE);
            fonts.add(boldSubFont);
        }
        if (regularFont24 == null) {
            regularFont24 = new NativeFont();
            regularFont24.setSize(24);
            regularFont24.setTextColor(Color.WHITE);
            fonts.add(regularFont24);
        }

        if (font22 == null) {
            font22 = new NativeFont();
            font22.setSize(22);
            font22.setTextColor(Color.WHITE);
            fonts.add(font22);
        }
        if (font20 == null) {
            font20 = new NativeFont();
            font20.setSize(20);
            font20.setTextColor(Color.WHITE);
            fonts.add(font20);
        }
        if (font18 == null) {
            font18 = new NativeFont();
            font18.setSize(18);
            font18.setTextColor(Color.WHITE);
            fonts.add(font18);
        }
        if (font16 == null) {
            font16 = new NativeFont();
            font16.setSize(16);
            font16.setTextColor(Color.WHITE);
            fonts.add(font16);
        }
        if (smallFont16 == null) {
            smallFont16 = new NativeFont();
            smallFont16.setSize(16);
            smallFont16.setTextColor(Color.WHITE);
            fonts.add(smallFont16);
        }
        // font26 and font36 are only passed to showDevelopingTip for items whose count is zero.
        if (font26 == null) {
            font26 = new NativeFont();
            font26.setTextColor(Color.WHITE);
            font26.setSize(26);
        }
        if (font36 == null) {
            font36 = new NativeFont();
            font36.setTextColor(Color.WHITE);
            font36.setSize(36);
        }
    }

    private NativeFont boldTitleFont, boldHeadFont, boldSubFont, regularFont24, font22, font20, font18, font16, smallFont16, font26, font36;

    @Override
    protected void layout() {
        // The background is stretched to this group's full size.
        TextureImage bg = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/bg_raise_child.png")));
        bg.setSize(getWidth(), getHeight());
        bg.setOrigin(Align.center);
        addActor(bg);

        TextureImage curtain = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/raise_child_curtain.png")));
        // Screen coordinates put (0,0) at the top-left, so its local y is the top edge.
        // Subtracting the curtain's height makes the curtain hang down from that edge, centred
        // horizontally.
        curtain.setPosition((getWidth() - curtain.getWidth()) / 2, screenToLocalCoordinates(new Vector2(0, 0)).y - curtain.getHeight());
        addActor(curtain);
        table = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/raise_child_table.png")));
        // The table is scaled to 88% of the width and keeps its texture's aspect ratio. It is
        // centred horizontally and sits 200 below the vertical centre.
        table.setSize(getWidth() * 0.88f, getWidth() * 0.88f * (table.getHeight() / table.getWidth()));
        table.setPosition(getWidth() / 2 - table.getWidth() / 2, getHeight() / 2 - 200);
        table.setOrigin(Align.center);
        addActor(table);

        // The cache key joins the list key with the user id, then "@" and the same "21" that is
        // sent to getElementList.
        String date = String.format("%s@%s", BookApi.elementListKey + UserInfo.get().getUid(), "21");
        // Both requests come after table is created because layoutElements reads the table's size
        // and position.
        BookApi.loadResponseCache(date, elementCallback, ElementResponse.class);
        BookApi.getElementList(elementCallback, "21");

        super.layout();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
    }

    /**
     * Records info as current, removes any old card group and builds a new row of CoverCardActors
     * placed left to right.
     */
    public void layoutElements(final ElementInfo info) {
        elementInfo = info;
        if (contentGroup != null) {
            contentGroup.remove();
        }
        Group group = new Group();
        contentGroup = group;
        addActor(group);
        final List<ElementItem> elements = info.getElements();
        int size = elements == null ? 0 : elements.size();
        float padding = 0, x = 0, width = 0;
        // spread the cards evenly over the table, keeping 130 free on each side
        if (size > 0) {
            // Card width is taken from the first element's aspect ratio at COVER_HEIGHT and is
            // used for every card. For example, with a table 880 wide, cards 150 wide and 3 cards:
            // (880 - 260 - 450) / 2 = 85. The cast to int drops the fraction.
            padding = (int) (((table.getWidth() - 2.f * 130) - (CoverCardActor.COVER_HEIGHT * (1.f * elements.get(0).getWidth() / elements.get(0).getHeight())) * size) / (size - 1));
        }
        int maxHeight = 0;
        if (elements != null && elements.size() > 0) {
            for (int i = 0; i < elements.size(); i++) {
                final ElementItem item = elements.get(i);
                if (item == null) {
                    continue;
                }
                // Null items are skipped before this point, so they take up no slot and add no
                // padding.
                CoverCardActor actor = new CoverCardActor(boldHeadFont, regularFont24, font20, item, false);
                actor.setPosition(x, 0);
                group.addActor(actor);
                x += actor.getWidth();
                // width ends at the right edge of the last card placed, so the padding after it is
                // not counted.
                width = x;
                x += padding;
                maxHeight = Math.max(maxHeight, (int) (actor.getHeight()));
                // Items with no image URL still show a card, but it gets no click listener.
                if (item.getImgUrl() == null || item.getImgUrl().isEmpty()) {
                    continue;
                }
                actor.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // A zero count shows the developing tip on a HomeStage instead of opening
                        // the detail.
                        if (item.getNum() == 0) {
                            if (getStage() != null && getStage() instanceof HomeStage) {
                                ((HomeStage) getStage()).showDevelopingTip(font26, font36);
                            }
                            return;
                        }
                        openItemDetail(elements, item);
                    }
                });
            }
        }
        group.setSize(width, maxHeight);
        // The row starts 130 in from the table's left edge, matching the side margin used in the
        // padding, and 80 above its bottom.
        group.setPosition(table.getX() + 130, table.getY() + 80);
    }

    /**
     * The detail screen gets the full list as well as the chosen item. It is pushed onto the
     * shared stack before the fade starts. Any exception is printed and swallowed, so a failure
     * leaves the current screen showing.
     */
    private void openItemDetail(final List<ElementItem> elements, final ElementItem item) {
        playClickSound();
        try {
            final ElementDetailScreen screen = new ElementDetailScreen(elements, item, true);

            LoginGame.getInstance().sharedResources.push(screen);
            Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a ClassListScreen stage whose "typeId" parameter equals this item's id. It
     * removes the parameter first, then fires a click on the actor, so a second call for the same
     * item does nothing.
     */
    private void unmarkSelected(ElementItem item, Actor actor) {
        if (item == null || actor == null) {
            return;
        }
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            ClassListScreen acadStage = (ClassListScreen) getStage();
            HashMap<String, String> params = acadStage.getParams();
            if (params == null) {
                return;
            }
            if (params.containsKey("typeId") && params.get("typeId").equals("" + item.getId())) {
                params.remove("typeId");
                ClickUtils.fireClicks(actor);
            }
        }
    }

    @Override
    protected void startTips() {
        super.startTips();
    }

    private void playClickSound() {
        // The sound is fetched from AssetLoader again on each call and replaces the previous
        // reference.
        clickSound = (Sound) AssetLoader.getInstance().load("music/main/sfx_xingqiudongzuo.mp3");
        if (clickSound != null) {
            clickSound.play();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (clickSound != null) {
            clickSound.stop();
        }
    }

    @Override
    public void dispose() {
        // Only the last loaded sound is disposed. If no detail was ever opened, the field is null
        // and nothing is disposed.
        super.dispose();
        if (clickSound != null) {
            clickSound.dispose();
        }
    }

    @Override
    public Actor getFirstItem() {
        return super.getFirstItem();
    }

    /**
     * These are suffix checks, so the page parameter must end the URL. The checks do not exclude
     * each other, and the method returns true only for the third suffix.
     */
    public boolean handlePageUrl(String pageUrl) {
        if (pageUrl.endsWith("page=yuerXG")) {
            onPageSelected(ClassCache.ClassType.XG);
        }
        if (pageUrl.endsWith("page=yuerQZ")) {
            onPageSelected(ClassCache.ClassType.QZ);
        }
        if (pageUrl.endsWith("page=yuerHB")) {
            onPageSelected(ClassCache.ClassType.HB);
            return true;
        }
        return false;
    }

    /**
     * Passes the enum constant's name as the image-URL fragment to look for, and a fixed label as
     * the name fragment.
     */
    public void onPageSelected(ClassCache.ClassType type) {

        switch (type) {
            case XG:
                selectMatchingItem(type.name(), "习惯");
                break;
            case QZ:
                selectMatchingItem(type.name(), "亲子");
                break;
            case HB:
                selectMatchingItem(type.name(), "绘本");
                break;
        }
    }

    /**
     * Does nothing until element info has arrived.
     */
    private void selectMatchingItem(String img, String name) {
        List<ElementItem> items = elementInfo == null ? null : elementInfo.getElements();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ElementItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                // An item matches when its image URL contains img or its name contains name.
                // Anything matching neither is skipped.
                if ((item.getImgUrl() == null || !item.getImgUrl().contains(img)) && !item.getName().contains(name))
                    continue;
                if (item.getNum() == 0) {
                    if (getStage() != null && getStage() instanceof HomeStage) {
                        ((HomeStage) getStage()).showDevelopingTip(font26, font36);
                    }
                    continue;
                }
                // The loop keeps going after a match, so each matching item with a non-zero count
                // is opened in turn.
                openItemDetail(items, item);
            }
        }
    }
}
