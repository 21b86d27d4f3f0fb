/*
 * Shows one category's elements as a horizontally scrolling strip and opens a styled detail view
 * when one is tapped. Attaching to a stage loads a cached response and sends a network request,
 * and both are given elementCallback, whose handleInfoUpdate calls populate. populate rebuilds the
 * strip: first the standalone element cards, then one titled row per type group. buildTypeRow
 * records in temps whether each row item became a large card, a small card or a "more" button, and
 * the delayed auto-open in scheduleAutoOpen reads that map to pick the matching open method for
 * selectedId. Each open path calls dismissOverlay, records a click event and lets handleUrl decide
 * whether to go on, then hands an AlbumDetailView to the ClassListScreen stage.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.data.CategoryTitle;
import com.elrotro.mgarden.data.ElementInfo;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.data.ElementResponse;
import com.elrotro.mgarden.data.TypesInfo;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.CheckUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

public class ElementListPanel extends Group {

    /**
     * Left edge of the first card in the strip. START_Y is used only as the blank margin after the
     * last card when the scroll content is sized.
     */
    private static int START_X = 190;
    private static int START_Y = 190;
    /**
     * Horizontal gap between columns inside a type row. EXTRA_MARGIN is the larger gap between the
     * strip's top-level cards and rows.
     */
    private static int ITEM_GAP = 20;
    /**
     * A row is ITEM_HEIGHT + 50 = 410 high, which leaves room above the cards for the title label.
     * TEMP1_HEIGHT is a small card's height, and its width is int(170 * 0.8333333) = 141, a 5:6
     * box.
     */
    private static int ITEM_HEIGHT = 360;
    private static int TEMP1_HEIGHT = 170;

    private static int TITLE_MARGIN = 20;
    private static int EXTRA_MARGIN = 60;


    /**
     * The fonts are only passed on to cards, rows and detail views; none is created here.
     */
    private NativeFont headerFont;
    private NativeFont sidebarFont;
    private NativeFont subtitleFont;
    private NativeFont promoTagFont;
    private NativeFont promoPriceFont;
    private NativeFont promoBadgeFont;
    private NativeFont cardTitleFont;
    private NativeFont cardNumberFont;
    /**
     * Id of an item to open automatically after the first populate. It is compared with
     * String.equals, so it matches only when it is a String equal to the item id's text.
     */
    private final Object selectedId;

    /**
     * Supplies the id for the cache key and the request, and the name sent with click events.
     */
    private CategoryTitle category;
    /**
     * Last info shown, kept so that handleInfoUpdate can compare resVersion.
     */
    private ElementInfo elementInfo;
    // Layout kind of each type-row item: 1 large card, 2 small card, 3 "more" button
    LinkedHashMap<ElementItem, Integer> temps;

    public ElementListPanel(CategoryTitle category, NativeFont headerFont, NativeFont sidebarFont, NativeFont subtitleFont, NativeFont promoTagFont,
                            NativeFont promoPriceFont, NativeFont promoBadgeFont, NativeFont cardTitleFont, NativeFont cardNumberFont, Object selectedId) {
        this.category = category;
        this.headerFont = headerFont;
        this.sidebarFont = sidebarFont;
        this.subtitleFont = subtitleFont;
        this.promoTagFont = promoTagFont;
        this.promoPriceFont = promoPriceFont;
        this.promoBadgeFont = promoBadgeFont;
        this.cardTitleFont = cardTitleFont;
        this.cardNumberFont = cardNumberFont;
        this.selectedId = selectedId;
    }
    /**
     * Network request started on attach, held so that detaching can cancel it.
     */
    private Call pendingCall;
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            BookApi.loadResponseCache(String.format("%s@%s", BookApi.elementListKey + UserInfo.get().getUid(), "" + category.getId()), elementCallback, ElementResponse.class);
            pendingCall = BookApi.getElementList(elementCallback, "" + category.getId());
        } else {
            if (pendingCall != null) {
                pendingCall.cancel();
                pendingCall = null;
            }
        }
    }

    /**
     * Raw-typed callback: the result is cast to ElementResponse, and only its info part is used.
     */
    private NetAction.Callback<ElementResponse> elementCallback = new NetAction.Callback() {
        @Override
        public void success(NetResult result) {
            handleResponse((ElementResponse) result);
        }

        public void handleResponse(ElementResponse result) {
            handleInfoUpdate(result.getInfo());
        }
    };

    /**
     * Deep-link open: when the screen's params hold a typeId equal to this item's id, that entry
     * is removed first, so the simulated click fires once, and then the actor's click listeners
     * run. Nothing happens on null input or when the stage is not a ClassListScreen.
     */
    private void clearPendingHighlight(ElementItem item, Actor actor) {
        if (item != null && actor != null && getStage() != null && getStage() instanceof ClassListScreen) {
            HashMap<String, String> params = ((ClassListScreen) getStage()).getParams();
            if (params != null && params.containsKey("typeId") && params.get("typeId").equals("" + item.getId())) {
                params.remove("typeId");
                ClickUtils.fireClicks(actor);
            }
        }
    }

    /**
     * Rebuilds the whole strip and needs a parent, whose size it copies. Each card or row is
     * centred vertically, then pushed down if less than 160 px stays above it. For example, in a
     * panel 720 high a 500-high card sits at y 110 with 110 above it, so it moves by -50 to y 60
     * and leaves 160. x starts at 190, and each item advances it by its own width plus 60.
     */
    public void populate(ElementInfo elementInfo) {
        this.elementInfo = elementInfo;
        clearChildren();
        Group parent = getParent();
        setSize(parent.getWidth(), parent.getHeight());

        float currentX = START_X;
        float maxRight = 0;
        Group panel = new Group();
        panel.setHeight(getHeight());
        // Content goes into a scroll pane sized to this panel; the inner group's width is set once
        // all items are placed.
        CharScrollPane candidate = new CharScrollPane(panel);
        candidate.setSize(getWidth(), getHeight());
        addActor(candidate);


        int elementCount = 0;
        List<ElementItem> elementList = elementInfo.getElements();
        if (elementList != null && elementList.size() > 0) {
            for (int i = 0; i < elementList.size(); i++) {
                ElementItem elementItem = elementList.get(i);
                if (elementItem != null) {
                    ElementCard elementCard = new ElementCard(cardTitleFont, cardNumberFont, subtitleFont, elementItem, true);
                    elementCard.setPosition(currentX, (getHeight() - elementCard.getHeight()) / 2);
                    if ((getHeight() - (elementCard.getY() + elementCard.getHeight())) < 160f) {
                        elementCard.moveBy(0, getHeight() - (elementCard.getY() + elementCard.getHeight()) - 160f);
                    }
                    panel.addActor(elementCard);
                    maxRight = currentX + elementCard.getWidth();
                    currentX = EXTRA_MARGIN + maxRight;

                    final ElementItem finalElementItem = elementItem;
                    elementCard.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The click looks the item up in the full list, so its tracked
                            // position also counts any null slots before it.
                            openItem(elementList, finalElementItem);
                        }
                    });
                    clearPendingHighlight(elementItem, elementCard);
                }
            }
        }
        // elementCount counts every slot, null ones included, so type-row indices start after the
        // full element list: with 3 elements the first row gets index 4.
        if (elementList != null) {
            elementCount = elementList.size();
        }

        // A type whose list is empty yields a null row and is skipped, but its index is still used
        // up, so row indices follow the types list and not the rows drawn.
        List<TypesInfo> typesInfoList = elementInfo.getTypes();
        if (typesInfoList != null && typesInfoList.size() != 0) {
            for (int i = 0; i < typesInfoList.size(); ++i) {
                TypesInfo typesInfo = typesInfoList.get(i);
                Actor typeRow = buildTypeRow(elementCount + i + 1, typesInfo.getList(), typesInfo.getTitle());
                if (typeRow != null) {
                    typeRow.setPosition(currentX, (getHeight() - typeRow.getHeight()) / 2);
                    if ((getHeight() - (typeRow.getY() + typeRow.getHeight())) < 160f) {
                        typeRow.moveBy(0, getHeight() - (typeRow.getY() + typeRow.getHeight()) - 160f);
                    }
                    panel.addActor(typeRow);
                    maxRight = typeRow.getWidth() + currentX;
                    currentX = EXTRA_MARGIN + maxRight;
                }
            }
        }
        // Content width is the last right edge plus a 190 trailing margin. With nothing drawn,
        // maxRight stays 0 and the width is just 190.
        panel.setWidth(maxRight + START_Y);
        candidate.layout();
        // The static flag limits the auto-open to a populate that finds it false. It is set before
        // the delayed action runs.
        if (!ClassListScreen.sActive) {
            scheduleAutoOpen(elementInfo, elementCount, elementList, elementInfo.getTypes());
            ClassListScreen.sActive = true;
        }

    }


    /**
     * Queues the search on this actor with a 0.1 s delay, so it runs in a later act and not inside
     * populate. Standalone elements are searched first and opened with openItem. Otherwise each
     * type list is searched, and the first match is opened by the method that fits its layout kind
     * in temps, with row index fem + i + 1 as in populate. Items placed after a "more" button have
     * no temps entry and fall to openMoreItem. A match found while temps is empty opens nothing.
     */
    private void scheduleAutoOpen(ElementInfo elementInfo, final int fem, final List<ElementItem> elementList, final List<TypesInfo> typesInfoList) {
        Action subAction = Actions.run(new Runnable() {
            @Override
            public void run() {
                if (elementList != null && elementList.size() > 0 && selectedId != null && !String.valueOf(selectedId).isEmpty()) {
                    for (ElementItem elementItem : elementList) {
                        if (String.valueOf(elementItem.getId()).equals(selectedId)) {
                            openItem(elementList, elementItem);
                            return;
                        }
                    }
                }
                if (typesInfoList != null && typesInfoList.size() != 0 && selectedId != null && !String.valueOf(selectedId).isEmpty()) {
                    for (int i = 0; i < typesInfoList.size(); i++) {
                        List<ElementItem> list = typesInfoList.get(i).getList();

                        for (ElementItem elementItem : list) {
                            if (String.valueOf(elementItem.getId()).equals(selectedId)) {
                                if (temps != null && temps.size() > 0) {
                                        if (Integer.valueOf(1).equals(temps.get(elementItem))) {
                                            openSingleItem(list, elementItem, fem + i + 1);
                                        } else if (Integer.valueOf(2).equals(temps.get(elementItem))){
                                            openPromoItem(list, elementItem, fem + i + 1);
                                        } else {
                                            openMoreItem(list, elementItem, fem + i + 1);
                                        }
                                }
                                return;
                            }
                        }
                    }
                }
            }
        });

        addAction(Actions.delay(0.1f, subAction));
    }

    /**
     * Opens a standalone element. The event records the element's 1-based place in the list as
     * position and 0 as category position. If handleUrl returns false, nothing else happens.
     * Otherwise the screen's sidebar index picks the style (3 book, 0 music, any other cartoon),
     * and the detail view, sized to this panel, is shown with popupShown set.
     */
    private void openItem(List<ElementItem> itemList, final ElementItem item) {
        dismissOverlay();
        int position = itemList.indexOf(item) + 1;
        int indexR = 0;
        trackItemClick(item, position, indexR);
        if (!handleUrl(item.getUrl())) {
            return;
        }
        int sidebarIndex = 0;
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            sidebarIndex = ((ClassListScreen) getStage()).selectedIndex;
        }
        AlbumDetailView.ItemStyle albumStyle;
        albumStyle = 3 == sidebarIndex ? createBookSidebarStyle() : (0 == sidebarIndex ? createMusicSidebarStyle() : createCartoonSidebarStyle());
        AlbumDetailView detailView = new AlbumDetailView(item, headerFont, cardNumberFont,
                sidebarFont, subtitleFont, getWidth(), getHeight(), albumStyle, true);
        if (getStage() instanceof ClassListScreen) {
            ((ClassListScreen) getStage()).popupShown = true;
            ((ClassListScreen) getStage()).showDetailPanel(detailView);
        }
    }

    /**
     * Repopulates when the panel is attached, when nothing was shown yet, or when the new info has
     * a higher resVersion. A detached panel given older or equal data keeps what it has.
     */
    private void handleInfoUpdate(ElementInfo info) {
        if (getStage() != null || elementInfo == null || elementInfo.getResVersion() < info.getResVersion()) {
            populate(info);
        }
    }

    /**
     * Book style: all regions come from the shared sidebar atlas, and the three colours share one
     * packed RGBA value. Each call builds new style and colour objects.
     */
    private AlbumDetailView.ItemStyle createBookSidebarStyle() {
        TextureAtlas sidebarAtlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/sidebar.atlas");
        AlbumView.Style albumStyle = new AlbumView.Style(sidebarAtlas.findRegion("book_sidebar_sel_bg"),
                sidebarAtlas.findRegion("book_sidebar_unsel_bg"),
                sidebarAtlas.findRegion("book_sidebar_sel_bg03"),
                sidebarAtlas.findRegion("book_sidebar_unsel_bg03"));
        albumStyle.selectedItemColor = new Color(2059973119);
        albumStyle.unselectedItemColor = new Color(2059973119);
        albumStyle.unselectedColor = new Color(2059973119);
        return new AlbumDetailView.ItemStyle(sidebarAtlas.findRegion("book_sidebar_bg01"),
                sidebarAtlas.findRegion("book_sidebar_bg02"),
                sidebarAtlas.findRegion("book_sidebar_btn_pack"),
                sidebarAtlas.findRegion("book_sidebar_btn_unfold"),
                albumStyle);
    }

    /**
     * Differs from the book style in two ways: the two "03" backgrounds come from separate PNG
     * textures, and unselectedColor gets its own value.
     */
    private AlbumDetailView.ItemStyle createMusicSidebarStyle() {
        TextureAtlas sidebarAtlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/sidebar.atlas");
        AlbumView.Style albumStyle = new AlbumView.Style(sidebarAtlas.findRegion("music_sidebar_sel_bg"),
                sidebarAtlas.findRegion("music_sidebar_unsel_bg"),
                new TextureRegion((Texture) AssetLoader.getInstance().get("classes/other/imgs/music_sidebar_sel_bg03.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().get("classes/other/imgs/music_sidebar_unsel_bg03.png")));
        albumStyle.selectedItemColor = new Color(2059973119);
        albumStyle.unselectedItemColor = new Color(2059973119);
        albumStyle.unselectedColor = new Color(-5666049);
        return new AlbumDetailView.ItemStyle(sidebarAtlas.findRegion("music_sidebar_bg01"),
                sidebarAtlas.findRegion("music_sidebar_bg02"),
                sidebarAtlas.findRegion("music_sidebar_btn_pack"),
                sidebarAtlas.findRegion("music_sidebar_btn_unfold"),
                albumStyle);
    }

    /**
     * Sets only the selected and unselected item colours; unselectedColor keeps whatever
     * AlbumView.Style starts with.
     */
    private AlbumDetailView.ItemStyle createCartoonSidebarStyle() {
        TextureAtlas sidebarAtlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/sidebar.atlas");
        AlbumView.Style albumStyle = new AlbumView.Style(sidebarAtlas.findRegion("cartoon_sidebar_sel_bg"),
                sidebarAtlas.findRegion("cartoon_sidebar_unsel_bg1"),
                sidebarAtlas.findRegion("cartoon_sidebar_sel_bg03"),
                sidebarAtlas.findRegion("cartoon_sidebar_unsel_bg03"));
        albumStyle.selectedItemColor = new Color(764211199);
        albumStyle.unselectedItemColor = new Color(-1413161217);
        return new AlbumDetailView.ItemStyle(sidebarAtlas.findRegion("cartoon_sidebar_bg01"),
                sidebarAtlas.findRegion("cartoon_sidebar_bg02"),
                sidebarAtlas.findRegion("cartoon_sidebar_btn_pack"),
                sidebarAtlas.findRegion("cartoon_sidebar_btn_unfold"),
                albumStyle);
    }

    /**
     * Only plays the screen's click sound, and only when the stage is a ClassListScreen.
     */
    private void dismissOverlay() {
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            ((ClassListScreen) getStage()).playClickSound();
        }
    }

    /**
     * Decides whether an open goes on. A link with the app's path prefix whose query holds typeId
     * and categoryId, with at least two params, returns true; on a ClassListScreen the params,
     * minus typeId, are also stored on the screen. Other path links are offered to the screen's
     * handleUrl and go on only if the screen did not handle them. A null URL, another scheme, or a
     * path link without typeId and categoryId on a stage that is not a ClassListScreen returns
     * false.
     */
    private boolean handleUrl(String url) {
        if (url != null && url.startsWith("elrotro://path?")) {
            HashMap<String, String> params = CheckUtils.parseQueryParams(url);
            if (params.size() >= 2 && params.containsKey("typeId") && params.containsKey("categoryId")) {
                if (getStage() != null && getStage() instanceof ClassListScreen) {
                    params.remove("typeId");
                    ((ClassListScreen) getStage()).setParams(params);
                }
                return true;
            } else if (getStage() != null && getStage() instanceof ClassListScreen) {
                return !((ClassListScreen) getStage()).handleUrl(url);
            }
        }
        return false;
    }

    /**
     * Sends one CollectionClick event, or nothing when the platform or its app manager is missing.
     * The scale field is width:height, for example "5:6" for a small card. Position and category
     * position are stored as passed, so the callers decide their meaning.
     */
    private void trackItemClick(ElementItem item, int position, int indexZ) {
        if (Platform.get() == null || Platform.get().getAppManager() == null) {
            return;
        }

        HashMap<String, Object> event = new HashMap<>();
        event.put("CollectionTabSource", category.getName());
        event.put("PositionTag", item.getTag());
        event.put("CollectionType", item.getElType());
        event.put("CollectionPosition", position);
        event.put("CollectionPositionScale", String.format("%d:%d", item.getWidth(), item.getHeight()));
        event.put("CollectionName", item.getTitle());
        event.put("CategoryPosition", indexZ);
        event.put("ProductID", item.getId());
        Platform.get().getAppManager().track("CollectionClick", event);
    }

    /**
     * Lays out one type group and returns it, or null for an empty list. Items with width 5 and
     * height 6 become small cards, two to a column; other items become large cards; a single
     * "more" button can end the row. The trim index places that button: 2 large items then 9 small
     * give 11 - 9 + 6 = 8, so small cards fill indices 2 to 7, index 8 becomes the button, and 9
     * and 10 are not drawn. A list of only small items trims at 5, giving five cards and then a
     * button. A mixed list ending in six or fewer small items gets no button.
     */
    private Actor buildTypeRow(int indexZ, List<ElementItem> itemList, String titleString) {
        if (itemList == null || itemList.size() <= 0) {
            return null;
        }
        // temps is shared by every row and every populate and is only ever added to, so it keeps
        // entries for items from earlier data.
        if (temps == null) {
            temps = new LinkedHashMap<>();
        }
        Group rowGroup = new Group();
        rowGroup.setHeight(ITEM_HEIGHT + 50);
        int offsetX = 0;
        // offsetY 190 is the top slot and 0 the bottom slot. A small card is 170 high, so the two
        // slots hold a column of two with a 20 px gap.
        int offsetY = 190;
        float rowWidth = 0;
        boolean containsNormalCard = false;
        int swiftTrimIndex = Integer.MAX_VALUE;
        int normalItemCount = 0;
        // Count the trailing run of 5:6 items; beyond six of them the rest collapse into a "more" button
        for (int idx = itemList.size() - 1; idx >= 0; --idx) {
            ElementItem startItem = itemList.get(idx);
            if (5 == startItem.getWidth() && 6 == startItem.getHeight()) {
                ++normalItemCount;
            } else {
                containsNormalCard = true;
                break;
            }
        }
        if (containsNormalCard && normalItemCount > 6) {
            swiftTrimIndex = itemList.size() - normalItemCount + 6;
        } else if (!containsNormalCard) {
            swiftTrimIndex = 5;
        }

        for (int idx = 0; idx < itemList.size(); ++idx) {
            final ElementItem rowItem = itemList.get(idx);
            if (6 == rowItem.getHeight() && 5 == rowItem.getWidth()) {
                // The button takes this item's slot, and its click opens the list's first item.
                // The break leaves any later items unplaced and without a temps entry.
                if (idx >= swiftTrimIndex) {
                    temps.put(rowItem, 3);
                    TextureImage placeholderImage = new TextureImage("classes/other/imgs/book_classify_more.png");
                    rowGroup.addActor(placeholderImage);
                    placeholderImage.setSize((int) (TEMP1_HEIGHT * 0.8333333F), TEMP1_HEIGHT);
                    placeholderImage.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            openMoreItem(itemList, rowItem, indexZ);
                        }
                    });
                    placeholderImage.setPosition(offsetX, offsetY);
                    // Row width grows only when the button starts a new column; in a bottom slot
                    // it shares a column already counted.
                    if (offsetY == 190) {
                        rowWidth = (int) (offsetX + placeholderImage.getWidth());
                    }
                    break;
                } else {
                    temps.put(rowItem, 2);
                    ElementCard2 promoCard = new ElementCard2(itemList.get(idx), (int) (TEMP1_HEIGHT * 0.8333333F), TEMP1_HEIGHT, promoTagFont, promoPriceFont);
                    rowGroup.addActor(promoCard);
                    promoCard.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            openPromoItem(itemList, rowItem, indexZ);
                        }
                    });
                    promoCard.setPosition(offsetX, offsetY);
                    // Small cards stack two per column: top slot first, then bottom
                    if (offsetY == 190) {
                        // After a top slot, x stays put so the next small card goes underneath.
                        // After the bottom slot, x moves on by the card's width plus 20.
                        rowWidth = (int) (offsetX + promoCard.getWidth());
                        offsetY = 0;
                    } else {
                        offsetX = (int) (offsetX + (promoCard.getWidth() + ITEM_GAP));
                        offsetY = 190;
                    }
                    continue;
                }
            }

            // A large card is placed at the bottom of the row at the current x, which has not
            // moved on if a small card is waiting in a top slot. It resets the next small card to
            // the top slot.
            temps.put(rowItem, 1);

            ElementCard classCard = new ElementCard(cardTitleFont, cardNumberFont, subtitleFont, rowItem, false);
            rowGroup.addActor(classCard);
            classCard.setPosition(offsetX, 0);
            rowWidth = classCard.getWidth() + offsetX;

            offsetX = (int) (offsetX + (classCard.getWidth() + ITEM_GAP));
            classCard.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    openSingleItem(itemList, rowItem, indexZ);
                }
            });
            // Lets a deep-link typeId open this card as soon as the card exists.
            clearPendingHighlight(rowItem, classCard);
            offsetY = 190;
        }

        // Row width is the right edge of the last column placed.
        rowGroup.setWidth(rowWidth);
        NativeLabel titleLabel = new NativeLabel(titleString, new Label.LabelStyle(cardTitleFont, Color.WHITE));
        rowGroup.addActor(titleLabel);
        titleLabel.addListener(new ClickListener());
        // The title sits 4 px in, with its top edge flush with the row's top.
        titleLabel.setPosition(4f, rowGroup.getHeight() - titleLabel.getHeight());

        return rowGroup;
    }


    /**
     * Opens a large card. Here the row index is passed as position and the item's 1-based place as
     * category position, so the event's CollectionPosition holds the row index.
     */
    private void openSingleItem(List<ElementItem> itemList, ElementItem item, int indexZ) {
        dismissOverlay();
        int position = itemList.indexOf(item) + 1;
        trackItemClick(item, indexZ, position);
        if (!handleUrl(item.getUrl())) {
            return;
        }
        int sidebarIndex = 0;
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            sidebarIndex = ((ClassListScreen) getStage()).selectedIndex;
        }
        AlbumDetailView.ItemStyle albumStyle;
        albumStyle = 3 == sidebarIndex ? createBookSidebarStyle() : (0 == sidebarIndex ? createMusicSidebarStyle() : createCartoonSidebarStyle());
        AlbumDetailView detailView = new AlbumDetailView(item, headerFont, cardNumberFont,
                sidebarFont, subtitleFont, getWidth(), getHeight(), albumStyle, true);
        if (getStage() instanceof ClassListScreen) {
            ((ClassListScreen) getStage()).popupShown = true;
            ((ClassListScreen) getStage()).showDetailPanel(detailView);
        }
    }

    /**
     * Small-card open, with the same steps and the same tracking argument order as openSingleItem.
     */
    private void openPromoItem(List<ElementItem> itemList, ElementItem item, int indexZ) {
        dismissOverlay();
        int position = itemList.indexOf(item) + 1;
        trackItemClick(item, indexZ, position);
        if (!handleUrl(item.getUrl())) {
            return;
        }
        int sidebarIndex = 0;
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            sidebarIndex = ((ClassListScreen) getStage()).selectedIndex;
        }
        AlbumDetailView.ItemStyle albumStyle;
        albumStyle = 3 == sidebarIndex ? createBookSidebarStyle() : (0 == sidebarIndex ? createMusicSidebarStyle() : createCartoonSidebarStyle());
        AlbumDetailView detailView = new AlbumDetailView(item, headerFont, cardNumberFont,
                sidebarFont, subtitleFont, getWidth(), getHeight(), albumStyle, true);
        if (getStage() instanceof ClassListScreen) {
            ((ClassListScreen) getStage()).popupShown = true;
            ((ClassListScreen) getStage()).showDetailPanel(detailView);
        }
    }

    /**
     * Reached from the "more" button and from an auto-open match with no small or large kind. The
     * clicked item is unused: the event, the URL check and the detail view all use the list's
     * first item, and the position argument is fixed at 8.
     */
    private void openMoreItem(List<ElementItem> itemList, ElementItem item, int indexZ) {
        dismissOverlay();
        trackItemClick(itemList.get(0), indexZ, 8);
        if (!handleUrl(itemList.get(0).getUrl())) {
            return;
        }

        int sidebarIndex = 0;
        if (getStage() != null && getStage() instanceof ClassListScreen) {
            sidebarIndex = ((ClassListScreen) getStage()).selectedIndex;
        }
        AlbumDetailView.ItemStyle albumStyle;
        albumStyle = 3 == sidebarIndex ? createBookSidebarStyle() : (0 == sidebarIndex ? createMusicSidebarStyle() : createCartoonSidebarStyle());
        AlbumDetailView finalDetailView;
        AlbumDetailView detailView = finalDetailView = new AlbumDetailView(itemList.get(0), headerFont, cardNumberFont,
                sidebarFont, subtitleFont, getWidth(), getHeight(), albumStyle, true);
        if (getStage() instanceof ClassListScreen) {
            ((ClassListScreen) getStage()).popupShown = true;
            ((ClassListScreen) getStage()).showDetailPanel(detailView);
        }
    }

}
