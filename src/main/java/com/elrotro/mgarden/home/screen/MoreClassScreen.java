/*
 * Builds a horizontally scrolling page of course covers whose set and placement depend on the app
 * channel and package name, then wires each cover to where it leads. layout() creates the covers
 * and records them in covers and coversByTitle. It then asks BookApi for the element list twice,
 * first from cache and then from the network. Both answers go through elementCallback to
 * bindElements. bindElements rewrites cover ids by title match and attaches click listeners. A
 * click opens the in-app browser, pushes a class list or calligraphy level screen with a fade, or
 * reports a lesson choice to the listener. startTips, stop and dispose manage the voice prompts
 * and the click sound.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.data.ElementInfo;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.data.ElementResponse;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.album.classlist.BookApi;
import com.elrotro.mgarden.album.classlist.ClassListScreen;
import com.elrotro.mgarden.calligraphy.level.CalligraphyLevelScreen;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MoreClassScreen extends HomeTitleGroup {
    /**
     * Layout constants in pixels: startX is the x of the first cover, coverSpacing is the gap
     * added after a cover when x advances, and rightMargin pads the last column when the scroll
     * content width is set.
     */
    private static int rightMargin = 85;
    private static int startX = 150;
    private static int coverSpacing = 30;
    private Sound clickSound;
    /**
     * Taken from the stage's page view in layout, and only when the stage is a HomeStage;
     * otherwise it stays null.
     */
    private PagedScroller stageControls;
    /**
     * The pending network request for the element list, kept so that layout can cancel it when it
     * runs without a stage.
     */
    private Call elementsCall;
    private TextureImage readCover;
    private TextureImage encyclopediaCover;
    private TextureImage enlightenmentCover;
    private TextureImage writeCover;
    private TextureImage calligraphyCover;
    private TextureImage storyCover;
    private TextureImage pictureBookCover;
    private TextureImage extraStoryCover;
    /**
     * Covers that get navigation listeners in the second pass of bindElements; enlightenmentCover
     * is also added but that pass skips it because it has its own listener.
     */
    private Array<TextureImage> covers = new Array<TextureImage>();
    /**
     * Covers that already got a listener from bindElements. The callback can fire twice, once for
     * the cached and once for the live list, so this identity set keeps listeners from stacking.
     */
    private Array<TextureImage> boundCovers = new Array<TextureImage>();
    /**
     * Maps a title substring to its cover so matchIdToCover can replace the cover's id with the
     * server's id. A later put with the same key replaces the earlier cover.
     */
    private HashMap<String, TextureImage> coversByTitle = new HashMap<String, TextureImage>();
    /**
     * Shared by the cache load and the live request in layout; each result is cast to
     * ElementResponse and its info is passed to bindElements.
     */
    private NetAction.Callback<ElementResponse> elementCallback = new NetAction.Callback() {

        @Override
        public void success(NetResult result) {
            handleResponse((ElementResponse) result);
        }

        public void handleResponse(ElementResponse result) {
            bindElements(result.getInfo());
        }
    };

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
    }

    /**
     * Two passes. The first pass walks the element list, if there is one, fixing cover ids and
     * binding the read and enlightenment covers. The second pass runs even on a null or empty
     * list, so the remaining covers still navigate. The builder collects title and id lines but is
     * not read afterwards.
     */
    private void bindElements(ElementInfo elements) {
        List<ElementItem> elelist = elements.getElements();
        StringBuilder builder = new StringBuilder();
        if (elelist != null && elelist.size() != 0) {
            for (int i = 0; i < elelist.size(); i++) {
                final ElementItem item = elelist.get(i);
                matchIdToCover(item);//在各个模块，元素列表返回数据与本地id不完全一致时，需要填上id
                builder.append(item.getTitle() + "\t" + item.getId() + "\n");
                if (readCover != null) {
                    // readCover's user object is a String id set in layout, possibly rewritten by
                    // matchIdToCover just above, so it is compared with the item id as a string.
                    if (String.valueOf(item.getId()).equals(readCover.getUserObject())) {
                        // Old listeners are removed first, so a second binding (cache, then
                        // network) leaves only one listener carrying the latest matching item's
                        // URL.
                        readCover.clearListeners();
                        readCover.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                playClickSound();
                                // The learning-time check decides at click time: if learning is
                                // allowed the page opens, otherwise a full-screen notice video is
                                // added to this group.
                                if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                                    // The first 18 characters of the item URL are dropped and the
                                    // remainder is handed to the in-app browser.
                                    String link = item.getUrl().substring(18);
                                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, link);
                                } else {
                                    addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                                }
                            }
                        });
                    }
                }
                // With a non-empty list this binds on the first item and never again, because
                // boundCovers then holds the cover. The page it opens is fixed and does not come
                // from item data; only the host switches on the debug flag.
                if (enlightenmentCover != null && !boundCovers.contains(enlightenmentCover, true)) {
                    boundCovers.add(enlightenmentCover);
                    enlightenmentCover.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            playClickSound();
                            if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                                // The debug flag picks between the test host and the production
                                // host, and the fixed path is appended to it.
                                String link = Platform.get().getAppManager().isDebug() ? "http://test.learning.example:83" : "https://www.learning.example";
                                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, String.format("%s/myhtml/offline_rzyd/app/moreCourse.html", link));
                            } else {
                                addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                            }
                        }
                    });
                }
            }
        }

        // Skips enlightenmentCover, which has its own browser listener, and any cover bound on an
        // earlier call. Each cover captured here reads its user object at click time, so ids
        // rewritten later still apply.
        for (final TextureImage cover : covers) {
            if (cover == enlightenmentCover || boundCovers.contains(cover, true)) {
                continue;
            }
            boundCovers.add(cover);
            cover.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    playClickSound();
                    try {
                        // "-1" is the id layout gives the writing cover in the non-.wk variants;
                        // it leads to the calligraphy level screen instead of a class list.
                        // Integer user objects such as 2 never equal this String.
                        if (cover.getUserObject().equals("-1")) {
                            CalligraphyLevelScreen levelScreen = new CalligraphyLevelScreen();
                            LoginGame.getInstance().sharedResources.push(levelScreen);
                            Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, null);
                        } else {
                            ClassListScreen nextScreen = new ClassListScreen();
                            // The title index is only taken from an Integer user object, otherwise
                            // it is 0. For example, pictureBookCover starts as Integer 3, giving
                            // index 3. Once matchIdToCover has replaced it with a String id, the
                            // index becomes 0.
                            nextScreen.setPendingTitleIndex(cover.getUserObject() instanceof Integer ? (Integer) cover.getUserObject() : 0);
                            nextScreen.setExtraData(cover.getUserObject());
                            // Covers named "MoreClassPage" in layout pass that name on; unnamed
                            // covers pass an empty string.
                            nextScreen.setFromPage(cover.getName() == null ? "" : cover.getName());
                            // The new screen is pushed onto the shared screen stack before the
                            // fade, which transitions from this stage to the top of that stack.
                            LoginGame.getInstance().sharedResources.push(nextScreen);
                            Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Finds the first title key contained in the item name, in HashMap iteration order, and sets
     * that cover's user object to the item id as a String. For example, an item id of 47 gives
     * "47". Only one cover is updated per item, and nothing happens when no cover is registered.
     */
    private void matchIdToCover(ElementItem item) {
        if (coversByTitle.size() > 0) {
            for (Map.Entry<String, TextureImage> entry : coversByTitle.entrySet()) {
                if (item.getName().contains(entry.getKey())) {
                    if (!String.valueOf(item.getId()).equals(entry.getValue().getUserObject())) {
                        entry.getValue().setUserObject(String.valueOf(item.getId()));
                    }
                    break;
                }
            }
        }

    }

    @Override
    protected void layout() {
        // The group's width is unknown until all covers are placed; it is set near the end of this
        // method, after which the pane is laid out again.
        Group group = new Group();
        group.setHeight(getHeight());
        final CharScrollPane scrollPane = new CharScrollPane(group);
        scrollPane.setSize(getWidth(), getHeight());
        scrollPane.configure(false, false);
        addActor(scrollPane);
        // Captures the home stage's page view when this group is already on a HomeStage.
        if (getStage() != null) {
            if (getStage() instanceof HomeStage) {
                stageControls = ((HomeStage) getStage()).getPageView();
            }
        }
        // On every scroll change, the pane's scrollable flag is cleared at either end of the
        // content and set when the position is in between.
        scrollPane.setChangeListener(new CharScrollPane.ChangeListener() {
            @Override
            public void onChange() {
                if (scrollPane.isAtStart()) {
                    scrollPane.setScrollable(false);
                } else if (scrollPane.isAtEnd()) {
                    scrollPane.setScrollable(false);
                } else {
                    scrollPane.setScrollable(true);
                }
            }
        });

        // x advances past each vertically centred cover in the first row. rXPos then tracks the
        // right edge of the stacked two-cover columns that follow.
        float x = startX;

        float rXPos = x;
        // && binds tighter than ||, so this reads as (first channel and any of four package
        // substrings) or (second channel and any of two). For example, a package containing ".ph"
        // qualifies under either channel, while ".en" qualifies only under the first.
        if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && (Platform.get().getAppManager().getPackageName().contains(".ma") || Platform.get().getAppManager().getPackageName().contains(".lo") || Platform.get().getAppManager().getPackageName().contains(".en") || Platform.get().getAppManager().getPackageName().contains(".ph")) || "huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && (Platform.get().getAppManager().getPackageName().contains(".ph") || Platform.get().getAppManager().getPackageName().contains(".lo"))) {
            readCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_read.png")));
            readCover.setPosition(x, (getHeight() - readCover.getHeight()) / 2);
            group.addActor(readCover);
            x += readCover.getWidth() + coverSpacing;
            // Fixed default ids that differ between debug and release builds; bindElements may
            // overwrite them from the server list.
            readCover.setUserObject(Platform.get().getAppManager().isDebug() ? "3" : "46");
            coversByTitle.put("趣阅读", readCover);

            // Has no user object or name; it is registered for title matching and later bound to
            // the browser page.
            enlightenmentCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/enlightenment_read.png")));
            enlightenmentCover.setPosition(x, (getHeight() - enlightenmentCover.getHeight()) / 2);
            group.addActor(enlightenmentCover);
            x += enlightenmentCover.getWidth() + coverSpacing;
            coversByTitle.put("绘本故事", enlightenmentCover);
            covers.add(enlightenmentCover);

            encyclopediaCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_encyclopedia.png")));
            encyclopediaCover.setPosition(x, (getHeight() - encyclopediaCover.getHeight()) / 2);
            group.addActor(encyclopediaCover);
            x += encyclopediaCover.getWidth() + coverSpacing;
            encyclopediaCover.setUserObject(Platform.get().getAppManager().isDebug() ? "52" : "47");
            encyclopediaCover.setName("MoreClassPage");
            coversByTitle.put("智慧百科", encyclopediaCover);
            covers.add(encyclopediaCover);

            // In the .wk package the top slot of the first column shows the national-study cover
            // with class-list navigation. Otherwise it shows the writing cover, whose "-1" id
            // leads to calligraphy levels.
            if (Platform.get().getAppManager().getPackageName().contains(".wk")) {
                writeCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_national_study.png")));
                // Top-aligned: y is readCover's top edge minus this cover's height, so the cover's
                // top lines up with the first row.
                writeCover.setPosition(x, readCover.getY(Align.top) - writeCover.getHeight());
                group.addActor(writeCover);
                writeCover.setUserObject("4");
                writeCover.setName("MoreClassPage");
                coversByTitle.put("新国学", writeCover);
                covers.add(writeCover);
            } else {
                writeCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/title_write.png")));
                writeCover.setPosition(x, readCover.getY(Align.top) - writeCover.getHeight());
                group.addActor(writeCover);
                writeCover.setUserObject("-1");
                covers.add(writeCover);
            }
            // Starts the first stacked column at the current x; its top and bottom covers share
            // this x.
            rXPos = x;
            calligraphyCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_xz.png")));
            // Bottom-aligned with readCover, completing the column below the top slot.
            calligraphyCover.setPosition(rXPos, readCover.getY(Align.bottom));
            group.addActor(calligraphyCover);
            // The column width is taken from the top cover and the spacing is added before the
            // next column.
            rXPos += writeCover.getWidth() + coverSpacing;
            calligraphyCover.setUserObject("5");
            coversByTitle.put("写字王", calligraphyCover);
            // Not added to covers, so this listener is its only one; it reports a lesson selection
            // instead of opening a screen.
            calligraphyCover.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    openCalligraphy();
                }
            });
            // the top cover of this column shares its x with the bottom cover below
            if (Platform.get().getAppManager().getPackageName().contains(".wk")) {
                // Integer user object 2, so a click opens the class list at title index 2 unless
                // the id was rewritten.
                storyCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_story.png")));
                storyCover.setPosition(rXPos, readCover.getY(Align.top) - storyCover.getHeight());
                group.addActor(storyCover);
                storyCover.setUserObject(2);
                coversByTitle.put("晚安故事", storyCover);
                covers.add(storyCover);
            } else {
                storyCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_national_study.png")));
                storyCover.setPosition(rXPos, readCover.getY(Align.top) - storyCover.getHeight());
                group.addActor(storyCover);
                storyCover.setUserObject("4");
                storyCover.setName("MoreClassPage");
                coversByTitle.put("新国学", storyCover);
                covers.add(storyCover);
            }

            // Only the width is added here, with no spacing, because the extra cover that may
            // follow adds its own spacing in front.
            pictureBookCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_picture_book.png")));
            pictureBookCover.setPosition(rXPos, readCover.getY(Align.bottom));
            group.addActor(pictureBookCover);
            rXPos += pictureBookCover.getWidth();
            pictureBookCover.setUserObject(3);
            coversByTitle.put("阅读绘本", pictureBookCover);
            covers.add(pictureBookCover);
            if (!Platform.get().getAppManager().getPackageName().contains(".wk")) {
                // Fills only the top slot of a third column, offset by coverSpacing from the
                // previous column's right edge; the bottom slot stays empty.
                extraStoryCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_story.png")));
                extraStoryCover.setPosition(rXPos + coverSpacing, readCover.getY(Align.top) - extraStoryCover.getHeight());
                group.addActor(extraStoryCover);
                rXPos += coverSpacing + extraStoryCover.getWidth();
                extraStoryCover.setUserObject(2);
                coversByTitle.put("晚安故事", extraStoryCover);
                covers.add(extraStoryCover);
            }
        } else {
            // The read and enlightenment covers appear in this branch only for the second channel
            // and packages outside the excluded set. Otherwise encyclopediaCover becomes the first
            // cover, at startX.
            if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && !Platform.get().getAppManager().getPackageName().contains(".rz") && !Platform.get().getAppManager().getPackageName().contains(".ma") && !Platform.get().getAppManager().getPackageName().equals("com.elrotro.mgarden")) {
                readCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_read.png")));
                readCover.setPosition(x, (getHeight() - readCover.getHeight()) / 2);
                group.addActor(readCover);
                x += readCover.getWidth() + coverSpacing;
                readCover.setUserObject(Platform.get().getAppManager().isDebug() ? "3" : "46");
                coversByTitle.put("趣阅读", readCover);

                enlightenmentCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/enlightenment_read.png")));
                enlightenmentCover.setPosition(x, (getHeight() - enlightenmentCover.getHeight()) / 2);
                group.addActor(enlightenmentCover);
                x += enlightenmentCover.getWidth() + coverSpacing;
                coversByTitle.put("绘本故事", enlightenmentCover);
                covers.add(enlightenmentCover);
            }
            encyclopediaCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_encyclopedia.png")));
            encyclopediaCover.setPosition(x, (getHeight() - encyclopediaCover.getHeight()) / 2);
            group.addActor(encyclopediaCover);
            x += encyclopediaCover.getWidth() + coverSpacing;
            encyclopediaCover.setUserObject(Platform.get().getAppManager().isDebug() ? "52" : "47");
            encyclopediaCover.setName("MoreClassPage");
            coversByTitle.put("智慧百科", encyclopediaCover);
            covers.add(encyclopediaCover);

            writeCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/title_write.png")));
            // Rows here are anchored to encyclopediaCover because readCover may not exist in this
            // branch.
            writeCover.setPosition(x, encyclopediaCover.getY(Align.top) - writeCover.getHeight());
            group.addActor(writeCover);

            writeCover.setUserObject("-1");
            covers.add(writeCover);
            rXPos = x;
            calligraphyCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_xz.png")));
            calligraphyCover.setPosition(rXPos, encyclopediaCover.getY(Align.bottom));
            group.addActor(calligraphyCover);
            rXPos += writeCover.getWidth() + coverSpacing;
            calligraphyCover.setUserObject("5");
            coversByTitle.put("写字王", calligraphyCover);
            calligraphyCover.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // 跳转写字王
                    openCalligraphy();
                }
            });

            storyCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_national_study.png")));
            storyCover.setPosition(rXPos, encyclopediaCover.getY(Align.top) - storyCover.getHeight());
            group.addActor(storyCover);
            storyCover.setUserObject("4");
            storyCover.setName("MoreClassPage");
            coversByTitle.put("新国学", storyCover);
            covers.add(storyCover);

            // Same condition as above: those packages get a picture-book and good-night pair.
            // Every other package gets a single story cover in the bottom slot, with Integer id 2.
            if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && !Platform.get().getAppManager().getPackageName().contains(".rz") && !Platform.get().getAppManager().getPackageName().contains(".ma") && !Platform.get().getAppManager().getPackageName().equals("com.elrotro.mgarden")) {
                pictureBookCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_picture_book.png")));
                pictureBookCover.setPosition(rXPos, encyclopediaCover.getY(Align.bottom));
                group.addActor(pictureBookCover);
                rXPos += pictureBookCover.getWidth() + coverSpacing;
                pictureBookCover.setUserObject(3);
                coversByTitle.put("阅读绘本", pictureBookCover);
                covers.add(pictureBookCover);

                extraStoryCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_story.png")));
                extraStoryCover.setPosition(rXPos, encyclopediaCover.getY(Align.top) - extraStoryCover.getHeight());
                group.addActor(extraStoryCover);
                rXPos += extraStoryCover.getWidth();
                extraStoryCover.setUserObject(2);
                coversByTitle.put("晚安故事", extraStoryCover);
                covers.add(extraStoryCover);
            } else {
                pictureBookCover = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_story.png")));
                pictureBookCover.setPosition(rXPos, encyclopediaCover.getY(Align.bottom));
                group.addActor(pictureBookCover);
                rXPos += pictureBookCover.getWidth();
                pictureBookCover.setUserObject(2);
                coversByTitle.put("晚安故事", pictureBookCover);
                covers.add(pictureBookCover);
            }
        }
        // Content width is the right edge of the last column plus rightMargin; laying out the pane
        // again makes it pick up the new width.
        group.setWidth(rXPos + rightMargin);
        scrollPane.layout();

        // The request runs only when attached to a stage. The cached response is loaded first and
        // the network call follows, both through elementCallback, so bindElements can run twice.
        // For example, a uid of 123 gives the cache key elementListKey + "123@1".
        if (getStage() != null) {
            BookApi.loadResponseCache(String.format("%s@%s", BookApi.elementListKey + UserInfo.get().getUid(), "1"), elementCallback, ElementResponse.class);
            elementsCall = BookApi.getElementList(elementCallback, "1");
        } else {
            // Without a stage, any request still pending is cancelled and dropped.
            if (elementsCall != null) {
                elementsCall.cancel();
                elementsCall = null;
            }
        }
        super.layout();
    }

    /**
     * Reports the calligraphy lesson type to the inherited listener; does nothing when no listener
     * is set.
     */
    private void openCalligraphy() {
        if (listener != null) {
            listener.onLessonSelected(ClassCache.ClassType.XZ);
        }
    }

    /**
     * Fetches the sound through AssetLoader on every click and keeps the last one so stop and
     * dispose can reach it.
     */
    private void playClickSound() {
        clickSound = (Sound) AssetLoader.getInstance().load("music/main/sfx_xingqiudongzuo.mp3");
        if (clickSound != null) {
            clickSound.play();
        }
    }

    /**
     * Preloads the voice clips, then queues two prompts: welcome after 0.5 s and the page title
     * 1.5 s later. Each prompt plays only if the stage is not busy when its turn comes.
     */
    @Override
    protected void startTips() {
        AssetLoader.getInstance().preload("music/main/svo_more_class_title.mp3");
        AssetLoader.getInstance().preload("music/main/svo_more_class_1.mp3");
        AssetLoader.getInstance().preload("music/main/svo_welcome.mp3");
        // Removes any sequence queued earlier, so calling this again does not overlap prompts.
        clearActions();
        addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (!isStageBusy()) {
                    voice = (Sound) AssetLoader.getInstance().load("music/main/svo_welcome.mp3");
                    if (voice != null) {
                        voice.play();
                    }
                }
            }
        }), Actions.delay(1.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (!isStageBusy()) {
                    voice = (Sound) AssetLoader.getInstance().load("music/main/svo_more_class_title.mp3");
                    if (voice != null) {
                        voice.play();
                    }
                }
            }
        })));
        super.startTips();
    }

    /**
     * After the parent stops, the two page voice clips are unloaded; the welcome clip is not, and
     * any playing click sound is stopped.
     */
    @Override
    public void stop() {
        super.stop();
        AssetLoader.getInstance().unload("music/main/svo_more_class_title.mp3");
        AssetLoader.getInstance().unload("music/main/svo_more_class_1.mp3");
        if (clickSound != null) {
            clickSound.stop();
        }
    }

    @Override
    public void dispose() {
        // The click sound is disposed after the parent cleans up; only the last loaded instance is
        // held in clickSound.
        super.dispose();
        if (clickSound != null) {
            clickSound.dispose();
        }
    }

    @Override
    public Actor getFirstItem() {
        return super.getFirstItem();
    }
}
