/*
 * Relays two ScrollView hooks to optional listeners: onScrollChanged after the framework has
 * handled the new offset, and overScrollBy before the framework clamps the move, with its own test
 * of whether the new position would leave the scroll range on each axis. Each listener lives in a
 * single field, so setting one replaces the last and setting null stops the reports. Neither hook
 * changes how the view scrolls.
 */
package com.dranovio.attendee.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and pulls beyond its edges to listeners, so a
 * screen can move or resize its header while the content scrolls.
 */
public class ParallaxScrollView extends ScrollView {

    /**
     * Receives the new and old offsets in pixels on every scroll change, after the superclass has
     * handled it.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ParallaxScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public interface OnOverScrolledListener {
        /**
         * deltaY is negative for a pull down; clampedY is true when the pull went past an edge.
         */
        void onOverScrolled(ScrollView scrollView, int deltaX, int deltaY, boolean clampedX, boolean clampedY);
    }

    private ScrollViewListener scrollViewListener;
    private OnOverScrolledListener onOverScrolledListener;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setOnOverScrolledListener(OnOverScrolledListener onOverScrolledListener) {
        this.onOverScrolledListener = onOverScrolledListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Runs on every overScrollBy call, not only past an edge: scrollY 0 with deltaY -30 gives
        // newY -30, so clampedY is true, while a move inside the range reports false. The test
        // uses scrollRange alone and ignores maxOverScroll.
        if (onOverScrolledListener != null) {
            int newX = scrollX + deltaX;
            int newY = scrollY + deltaY;
            boolean clampedX = newX < 0 || newX > scrollRangeX;
            boolean clampedY = newY < 0 || newY > scrollRangeY;
            onOverScrolledListener.onOverScrolled(this, deltaX, deltaY, clampedX, clampedY);
        }
        // The superclass result is returned unchanged, so over-scroll behaviour stays that of
        // ScrollView.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
