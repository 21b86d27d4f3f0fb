/*
 * A horizontal paging scroll pane: a PageSource supplies the page count and page actors, which are
 * added side by side to one Table that serves as the scroll content. Releasing a drag arms a
 * one-shot snap, and once scrolling stops, act moves the view to a page boundary and tells the
 * registered PageListeners the new page index. setPageSource and goToPage also notify every
 * listener, so the listeners follow the current page however it changes.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.lesson.ee.LessonItem;
import com.elrotro.mgarden.ui.CharScrollPane;

public class PagedScroller extends CharScrollPane {

    public interface PageListener {
        void onPageChanged(int page);
    }

    public interface PageSource {
        int getInitialPage();
        int getPageIndexFor(int id);
        Actor createPage(int id, Group parent);
        int getPageCount();
    }

    private int currentPage = 0;
    private boolean snapping = true;
    private boolean enabled = true;
    private PageSource source;
    private Table content;
    private Array<PageListener> listeners;

    @Override
    public Actor buildContent() {
        return getContent();
    }

    public PagedScroller() {
        super(null);
        this.addListener(touchListener);
        this.content = new Table();
        this.listeners = new Array<>();
        setScrollContent(content);
        setSnapping(true);
        setVelocity(0.0f);
        setClipping(true);

    }

    public void addPageListener(PageListener listener) {
        if (listener == null) {
            return;
        }
        // A late listener is told the current page right away, but only when a source exists and
        // the page is within its count.
        if (this.source != null && this.currentPage < this.source.getPageCount()) {
            listener.onPageChanged(this.currentPage);
        }
        listeners.add(listener);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // snap to the nearest page once the user stops scrolling
        if (snapping && !isScrolling()) {
            // Cleared at once so the snap runs a single time per release.
            snapping = false;
            setSnapping(true);
            float scrollX = getScrollX();
            // Distance past the left edge of the current page, e.g. width 1000 and scrollX 2400
            // give offset 400.
            float offset = scrollX % getWidth();
            // With no fling, offsets up to half the width go back left and larger ones go right:
            // offset 400 scrolls to 2000, offset 700 to 3000.
            if (0.0f == Math.abs(getFlingDirection())) {
                if (offset < (getWidth() / 3.0f)) {
                    //locate it left
                    scrollTo(scrollX - offset);
                } else if (offset >= (getWidth() / 3.0f) && offset <= getWidth() / 2.0f) {
                    //locate it left
                    scrollTo(scrollX - offset);
                } else if (offset >= getWidth() / 2.0f && offset <= getWidth() * 2.0f / 3.0f) {
                    //locate it right
                    scrollTo(scrollX + (getWidth() - offset));
                } else if (offset > getWidth() * 2.0f / 3.0f) {
                    //locate it right
                    scrollTo(scrollX + (getWidth() - offset));
                }
            } else {
                // A positive fling direction snaps back to the left edge; any other direction
                // snaps to the next page on the right.
                if (getFlingDirection() > 0.0f) {
                    //locate it left
                    scrollTo(scrollX - offset);
                } else {
                    //locate it right
                    scrollTo(scrollX + (getWidth() - offset));
                }
            }
            setDeceleration(0.0f);
            // The page is the scroll position divided by the width, truncated; listeners are
            // called only when that quotient differs from the stored page.
            if (currentPage != getScrollX() / getWidth()) {
                currentPage = (int) (getScrollX() / getWidth());
                for (PageListener listener : listeners) {
                    listener.onPageChanged(currentPage);
                }
            }
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            if (stage instanceof BaseStage) {
                setBarPadding(((BaseStage) stage).getBar(), 30.0f, 200.0f);
            }
            // The pane fills the stage, and that width is the page width used by the snap
            // arithmetic and goToPage.
            this.setSize(stage.getWidth(), stage.getHeight());
            content.defaults().expandX();
        }
    }

    private ClickListener touchListener = new ClickListener() {
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Snapping is armed only if the pane is still moving after release.
            snapping = isScrolling();
        }
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Claiming the touch makes sure touchUp is delivered to this listener.
            return true;
        }
    };

    public void setPageSource(PageSource source) {
        // Passing the current source again does not rebuild the pages.
        if (source == null || this.source == source) {
            return;
        }
        this.currentPage = 0;
        this.source = source;

        content.clearChildren();
        for (int i = 0; i < source.getPageCount(); ++i) {
            Actor actor = source.createPage(i, content);

            // LessonItem pages get a fixed size; other pages take the pane's current size, so the
            // pane should already be sized.
            if(actor instanceof LessonItem){
                actor.setSize(1440, 832);
            } else {
                actor.setSize(getWidth(), getHeight());
            }
            content.add(actor);
        }
        for (PageListener listener : listeners) {
            listener.onPageChanged(currentPage);
        }
    }

    @Override
    protected float getPageOffset() {
        return 0;
    }

    public int getPageCount(){
        if (source != null) {
            return source.getPageCount();
        }else{
            return 0;
        }
    }

    public void goToPage(int page) {
        if (source == null || page > source.getPageCount() || page == currentPage) {
            return;
        }
        // A page equal to the count wraps to the first page, e.g. goToPage(5) with 5 pages goes to
        // page 0; higher values are ignored.
        if (page == source.getPageCount()) page = 0;
        scrollTo(page * getWidth());
        // Stored straight away instead of waiting for act to derive it from the scroll position.
        currentPage = page;
        for (PageListener listener : listeners) {
            listener.onPageChanged(currentPage);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public Table getContent() {
        return content;
    }

    @Override
    public void onFlingEnd() {

    }
}
