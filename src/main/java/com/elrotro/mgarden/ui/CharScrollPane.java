package com.elrotro.mgarden.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The game's scroll pane (no skin, so no scroll bars are drawn) over a row or column of actors:
 * card lists, lesson shelves, word lists, pages. On top of libGDX's {@link ScrollPane} it tells a
 * listener when the scroll position changes, runs a click action, and has the "open" state of the
 * "more" shelves (scrolled to the end). Several setters are the game's names for ScrollPane
 * settings; each says which one it sets.
 */
public class CharScrollPane extends ScrollPane {

    public interface ChangeListener {
        void onChange();
    }

    public interface Callback {
        void onChange();
    }

    private ChangeListener changeListener;
    private Callback callback;
    private Runnable onClick;
    private ClickListener clickListener;
    private boolean open;
    private boolean clipping = true;
    private boolean wasScrolling;
    private float lastScrollX = Float.NaN;
    private float lastScrollY = Float.NaN;

    public CharScrollPane(Actor content) {
        super(content);
    }

    /** The scrolled content. */
    public Actor buildContent() {
        return getActor();
    }

    public Actor getContent() {
        return getActor();
    }

    public void setScrollContent(Actor content) {
        setActor(content);
    }

    public void setContentWidth(float width) {
        if (getActor() != null) {
            getActor().setWidth(width);
        }
        invalidate();
    }

    // ---- which directions scroll (x, y): ScrollPane.setScrollingDisabled(!x, !y)

    public void setScrollFlags(boolean x, boolean y) {
        setScrollingDisabled(!x, !y);
    }

    public void setScrollEnabled(boolean x, boolean y) {
        setScrollingDisabled(!x, !y);
    }

    public void setScrollDirections(boolean x, boolean y) {
        setScrollingDisabled(!x, !y);
    }

    public void setScrollMode(boolean x, boolean y) {
        setScrollingDisabled(!x, !y);
    }

    // ---- overscroll (x, y): ScrollPane.setOverscroll

    public void configure(boolean overscrollX, boolean overscrollY) {
        setOverscroll(overscrollX, overscrollY);
    }

    public void init(boolean overscrollX, boolean overscrollY) {
        setOverscroll(overscrollX, overscrollY);
    }

    /** ScrollPane.setupOverscroll(distance, speedMin, speedMax). */
    public void setScrollBounds(float distance, float speedMin, float speedMax) {
        setupOverscroll(distance, speedMin, speedMax);
    }

    /** ScrollPane.setupOverscroll(distance, speedMin, speedMax). */
    public void setBarPadding(float distance, float speedMin, float speedMax) {
        setupOverscroll(distance, speedMin, speedMax);
    }

    /** ScrollPane.setFlingTime. */
    public void setFadeTime(float flingTime) {
        setFlingTime(flingTime);
    }

    /** ScrollPane.setSmoothScrolling. */
    public void setSnapping(boolean smooth) {
        setSmoothScrolling(smooth);
    }

    /** ScrollPane.setVelocityX. */
    public void setVelocity(float velocityX) {
        setVelocityX(velocityX);
    }

    /** The pane always clips its content (libGDX draws a ScrollPane clipped); kept for callers. */
    public void setClipping(boolean clip) {
        this.clipping = clip;
    }

    public boolean isClipping() {
        return clipping;
    }

    /** Stops a fling when 0; otherwise the fling time. */
    public void setDeceleration(float flingTime) {
        if (flingTime <= 0) {
            fling(0, 0, 0);
        } else {
            setFlingTime(flingTime);
        }
    }

    /** Drag scrolling on or off: ScrollPane.setFlickScroll. */
    public void setScrollable(boolean scrollable) {
        setFlickScroll(scrollable);
    }

    // ---- position

    /** Scrolls to {@code position} along the direction that scrolls (x unless only y does). */
    public void scrollTo(float position) {
        if (isScrollingDisabledX() && !isScrollingDisabledY()) {
            setScrollY(position);
        } else {
            setScrollX(position);
        }
    }

    public void scrollToX(float x) {
        setScrollX(x);
    }

    /** Scrolls to x; the shown position follows smoothly. */
    public void setScrollXSmooth(float x) {
        setScrollX(x);
    }

    /** Scrolls to {@code position} at once. */
    public void setScrollPosition(float position) {
        scrollTo(position);
        updateVisualScroll();
    }

    /** The shown scroll position. */
    public float getScrollOffsetX() {
        return getVisualScrollX();
    }

    public boolean isScrolling() {
        return isPanning() || isFlinging() || isDragging();
    }

    public float getFlingDirection() {
        return getVelocityX();
    }

    public boolean isAtStart() {
        return getScrollX() <= 0;
    }

    public boolean isAtEnd() {
        return getScrollX() >= getMaxX();
    }

    // ---- "open" state: scrolled to the end

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        setScrollX(open ? getMaxX() : 0);
    }

    public boolean isAnimating() {
        return getVisualScrollX() != getScrollX() || getVisualScrollY() != getScrollY() || isFlinging();
    }

    // ---- listeners

    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Runs {@code action} when the pane is tapped without scrolling. */
    public void setOnClick(Runnable action) {
        this.onClick = action;
        if (clickListener == null) {
            clickListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (onClick != null && !isPanning()) {
                        onClick.run();
                    }
                }
            };
            addListener(clickListener);
        }
    }

    /** Where the first page starts (0: at the left edge). */
    protected float getPageOffset() {
        return 0;
    }

    /** Called when a fling or drag has come to rest. */
    public void onFlingEnd() {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float x = getVisualScrollX();
        float y = getVisualScrollY();
        if (x != lastScrollX || y != lastScrollY) {
            boolean first = Float.isNaN(lastScrollX);
            lastScrollX = x;
            lastScrollY = y;
            if (!first) {
                if (changeListener != null) {
                    changeListener.onChange();
                }
                if (callback != null) {
                    callback.onChange();
                }
            }
        }
        boolean scrolling = isScrolling();
        if (wasScrolling && !scrolling) {
            onFlingEnd();
        }
        wasScrolling = scrolling;
    }

    // ---- scroll bar size hooks (no skin: 0 unless a style gives bars)

    protected float getHeaderHeight() {
        return super.getScrollBarHeight();
    }

    protected float getExtraHeight() {
        return getHeaderHeight();
    }

    protected float getExtraWidth() {
        return super.getScrollBarWidth();
    }

    @Override
    public float getScrollBarHeight() {
        return getExtraHeight();
    }

    @Override
    public float getScrollBarWidth() {
        return getExtraWidth();
    }
}
