/*
 * Shows the ED course list as a paged scroller, with 29 courses at 8 per page across 4 pages. The
 * constructor loads assets. onEnter builds the background, title, two arrow buttons and a row of
 * page indicators, then creates the pager and starts loadStudyRecord. That method asks the server
 * for the study log, stores a first-study time in preferences and registers the screen with
 * EventHub. The pager calls onPageChanged to update the indicators and arrow visibility, and
 * EventHub notifications reach update, which refreshes class progress until the screen is
 * disposed. dispose unloads the assets and removes the observer.
 */
package com.elrotro.mgarden.by.if_.math;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.CourseItem;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.ad.EventHub;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.netutils.ClassStudyResponse;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Observable;
import java.util.TimeZone;

public class EdMathScreen extends ClassPage implements PagedScroller.PageListener {
    private static int itemCount = 29;
    /**
     * Rounds up: 29 / 8 = 3 with remainder 5, giving 4 pages.
     */
    private static int totalPages = itemCount / 8 + (itemCount % 8 == 0 ? 0 : 1);
    private PagedScroller pager;
    private Group arrowGroup;
    private Actor prevButton;
    private Actor nextButton;

    public EdMathScreen() {
        super(ClassType.ED);
        AssetLoader.getInstance().loadPack(R.classes.ed.class);
        AssetLoader.getInstance().preload("classes/math/imgs/math.atlas");
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.getInstance().unloadPack(R.classes.ed.class);
        AssetLoader.getInstance().unload("classes/math/imgs/math.atlas");
        // Removing the observer stops EventHub from calling back into a disposed screen; update
        // also checks isDisposed.
        EventHub.getInstance().deleteObserver(this);
    }

    @Override
    public void onEnter() {
        super.onEnter();

        Actor background = new TextureImage("classes/ed/imgs/rgb888_bg.png");
        addActor(background);
        background.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        Actor titleImage = new TextureImage(AssetLoader.getInstance().<TextureAtlas>get("classes/ed/imgs/ed.atlas"), "title", -1);
        // The title sits 10 units below getBottomInset(), its top edge at that offset.
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getBottomInset() - titleImage.getHeight() - 10);
        addActor(titleImage);

        Actor leftArrow = new TintOnTouchImage(AssetLoader.getInstance().<TextureAtlas>get("classes/ed/imgs/ed.atlas"), "fy");
        addActor(leftArrow);
        leftArrow.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // Both arrows use the same "fy" region. The left one sits 600 left of centre; the right
        // one is turned 180 degrees about its centre so it points the other way.
        leftArrow.moveBy(-600, 0);

        Actor rightArrow = new TintOnTouchImage(AssetLoader.getInstance().<TextureAtlas>get("classes/ed/imgs/ed.atlas"), "fy");
        rightArrow.setOrigin(Align.center);
        rightArrow.setRotation(-180);
        addActor(rightArrow);
        rightArrow.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // The right arrow shifts by 600 minus half its width minus 10, so it is not a mirror of
        // the left offset.
        rightArrow.moveBy(600 - rightArrow.getWidth() / 2 - 10, 0);

        prevButton = leftArrow;
        nextButton = rightArrow;

        arrowGroup = new Group();
        // One 50-wide cell per page, placed at x = i * 50; every cell starts with "ic_up" until
        // onPageChanged marks the current one.
        arrowGroup.setSize(totalPages * 50, 51);
        for (int i = 0; i < totalPages; i++) {
            Group arrowCell = new Group();
            arrowCell.setSize(50, 51);
            TextureImage tintImage = new TextureImage(AssetLoader.getInstance().<TextureAtlas>get("classes/ed/imgs/ed.atlas"), "ic_up");
            arrowCell.addActor(tintImage);
            arrowGroup.addActor(arrowCell);
            arrowCell.setX(i * 50);
        }
        addActor(arrowGroup);
        arrowGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        arrowGroup.moveBy(0, -300);
        // Centred 300 below the middle of the screen, but clamped to no lower than getTopInset() +
        // 5.
        arrowGroup.setY(Math.max(arrowGroup.getY(), getTopInset() + 5));

        buildPager();

        // The pager is added after these actors, so they are brought back to the front to stay
        // clickable and visible above it.
        prevButton.toFront();
        nextButton.toFront();
        arrowGroup.toFront();
        titleImage.toFront();

        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // No upper clamp here; onPageChanged hides this button on the last page.
                pager.goToPage(pager.getCurrentPage() + 1);
            }
        });

        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clamped so a click on the first page stays at page 0.
                pager.goToPage(Math.max(pager.getCurrentPage() - 1, 0));
            }
        });

        addBackButton(AssetLoader.getInstance().<TextureAtlas>get("classes/math/imgs/math.atlas"), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });

        loadStudyRecord(classType);
    }

    /**
     * With no logged-in user, nothing is fetched or stored, but the screen still registers with
     * EventHub.
     */
    private void loadStudyRecord(final ClassType classType) {
        if (null != UserInfo.get()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfo.get().getUid());
            map.put("token", UserInfo.get().getToken());
            map.put("clzType", classType.name().toLowerCase());
            // The endpoint depends on whether NetAction.urlPrefix contains a particular host. The
            // request carries uid, token and the lowercased class type.
            NetAction.doPost(NetAction.urlPrefix.contains("www.classroom.example") ? "https://cloud.classroom.example:7776/das/getClassStudyLog" : "http://10.0.1.73:7777/das/getClassStudyLog", map, new NetAction.Callback<ClassStudyResponse>() {
                @Override
                public void success(ClassStudyResponse result) {
                    handleResponse(result);
                }

                public void handleResponse(ClassStudyResponse result) {
                    if (null != result) {
                        // Only result code 1 with non-null info counts. The server's insert time
                        // then replaces any stored FirstStudyTime for this class and uid, and
                        // progress is refreshed.
                        if (1 == result.getResult()) {
                            if (null != result.getInfo()) {
                                PreferenceStore.getSettingsPreferences().putLong("FirstStudyTime#" + classType.name() +
                                        "#" + result.getInfo().getUid(), result.getInfo().getInsertTime()).flush();
                                refreshClassProgress();
                            }
                        }
                    }
                }
            });
        }
        // Records a local first-study time when the server has not provided one yet
        if (null != UserInfo.get()) {
            String key = "FirstStudyTime#" + classType.name() + "#" + UserInfo.get().getUid();
            if (!PreferenceStore.getSettingsPreferences().contains(key)) {
                // A local time is written only when no key exists yet, and a later successful
                // server reply replaces it. The time zone does not change the epoch milliseconds
                // stored.
                PreferenceStore.getSettingsPreferences().putLong(key, Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).getTimeInMillis()).flush();
            }
        }
        // Removing before adding keeps the screen from being registered twice when onEnter runs
        // again.
        EventHub.getInstance().deleteObserver(this);
        EventHub.getInstance().addObserver(this);
    }

    protected void buildPager() {
        pager = new PagedScroller();
        addActor(pager);
        pager.addPageListener(this);
        // The pager is 20 wider than each 1002-wide page.
        pager.setSize(1002 + 20, 472);
        pager.setPageSource(new PagedScroller.PageSource() {
            @Override
            public Actor createPage(int index, Group container) {
                Group content = new Group();
                content.setSize(1002, 472);
                // Up to eight courses per page, laid out in two rows of four
                for (int i = 0; i < 8; i++) {
                    // Course ids are 1-based: page 1, slot 3 gives 12. On page 3, slot 5 gives 30,
                    // which is over 29 and stops the loop, so the last page holds 5 courses.
                    int courseId = index * 8 + i + 1;
                    if (courseId > itemCount) break;
                    CourseItem item = new CourseItem(new TextureImage(AssetLoader.getInstance().<TextureAtlas>get("classes/ed/imgs/ed.atlas"), "title", courseId), ClassType.ED);
                    item.setName(currentActorName(courseId));
                    content.addActor(item);
                    // x steps by item width plus 10 across four columns. Slots 0 to 3 align to the
                    // top of the page, slots 4 to 7 to y 0.
                    item.setPosition((item.getWidth() + 10) * (i % 4), i / 4 == 0 ? content.getHeight() - item.getHeight() : 0);
                    // Every course created on any page is appended to childItems.
                    childItems.add(item);
                }
                return content;
            }

            @Override
            public int getPageCount() {
                return totalPages;
            }

            @Override
            public int getInitialPage() {
                return 0;
            }

            @Override
            public int getPageIndexFor(int itemIndex) {
                // Every item maps to page 0.
                return 0;
            }
        });
        addActor(pager);
        // The inherited scrollPane and contentGroup fields are pointed at the pager and its
        // content.
        scrollPane = pager;
        pager.setPosition((getWidth() - pager.getWidth()) / 2, 140);
        contentGroup = pager.getContent();
    }

    @Override
    public void onPageChanged(int page) {
        for (int i = 0; i < arrowGroup.getChildren().size; i++) {
            Actor item = arrowGroup.getChildren().get(i);
            if (null != item && item instanceof Group) {
                Actor child = ((Group) item).getChildren().get(0);
                if (child instanceof TextureImage) {
                    ((TextureImage) child).setRegion(AssetLoader.getInstance().<TextureAtlas>get("classes/ed/imgs/ed.atlas").findRegion(page == i ? "ic_down" : "ic_up"));
                    child.setPosition(item.getWidth() / 2, item.getHeight() / 2, Align.center);
                }
            }
        }
        // The previous arrow is hidden on the first page and the next arrow on the last, e.g. on
        // page 3 of 4 (index 3) only the previous arrow shows.
        prevButton.setVisible(page != 0);
        nextButton.setVisible(!(totalPages - 1 == page));
    }

    @Override
    public synchronized void update(Observable observable, Object arg) {
        // Only EventHub notifications refresh progress, and only while the screen is not disposed;
        // anything else goes to the base class.
        if (observable instanceof EventHub && !isDisposed) {
            refreshClassProgress();
        } else {
            super.update(observable, arg);
        }
    }
}
