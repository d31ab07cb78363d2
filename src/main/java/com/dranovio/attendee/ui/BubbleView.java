/*
 * Lays the adapter's bubbles out as a flow: drawBubbles makes one child per adapter item,
 * onMeasure sums child widths line by line to find where lines wrap and how tall the view is, and
 * onLayout repeats the same wrapping to place each child. The adapter is an Observable; setAdapter
 * registers this view as its observer so a changed list rebuilds every bubble. The style setters
 * change the adapter and then rebuild directly. Every child carries MarginLayoutParams, which
 * measuring and layout rely on.
 */
package com.dranovio.attendee.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows the bubbles of a BubbleAdapter in rows that wrap at the view's width. It observes the
 * adapter and rebuilds its bubbles whenever the adapter's list changes. A tap on a bubble is
 * passed to the OnBubbleClickListener.
 */
public class BubbleView extends ViewGroup implements Observer {

    /**
     * Null until setAdapter; setBubbleLayoutRes, the two colour setters and setBubbleList
     * dereference it, so setAdapter must be called first.
     */
    private BubbleAdapter mAdapter;
    private OnBubbleClickListener mOnBubbleClickListener;

    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(BubbleAdapter adapter) {
        if (mAdapter != null) {
            // Unregisters from the old adapter so its changes no longer rebuild this view.
            mAdapter.deleteObserver(this);
        }
        mAdapter = adapter;
        mAdapter.addObserver(this);
        drawBubbles();
    }

    public void setBubbleLayoutRes(int layoutRes) {
        mAdapter.setBubbleLayoutRes(layoutRes);
        drawBubbles();
    }

    public void setBubbleBackgroundColor(int color) {
        mAdapter.setBubbleBackgroundColor(color);
        drawBubbles();
    }

    public void setBubbleBackgroundColorSelected(int color) {
        mAdapter.setBubbleBackgroundColorSelected(color);
        drawBubbles();
    }

    /**
     * Hands the list to the adapter, which notifies this view to rebuild.
     */
    public void setBubbleList(List<Bubble> bubbleList) {
        mAdapter.setBubbleList(bubbleList);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        mOnBubbleClickListener = listener;
    }

    /**
     * Height of one row of bubbles including its line spacing, or 0 when there are no bubbles.
     */
    public int getBubbleItemHeight() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Measured from the first bubble only and only after a measure pass, so it is the row
        // height when all bubbles share one height.
        View child = getChildAt(0);
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Rebuilds from scratch whatever the notification carried.
        drawBubbles();
    }

    private void drawBubbles() {
        // Every call discards and recreates all bubble views and their click listeners.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.count(); i++) {
            // Captured per item, so each listener reports its own bubble although i keeps
            // changing.
            final Bubble bubble = mAdapter.getBubble(i);
            View view = mAdapter.getView(this, i);
            // Skipped items leave no child, so child indexes can differ from adapter positions.
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the bubbles were built
                    // still gets the taps.
                    if (mOnBubbleClickListener != null) {
                        mOnBubbleClickListener.onBubbleClick(bubble);
                        mOnBubbleClickListener.onBubbleClicked();
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width no line ever wraps and all bubbles sit in one line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A bubble that does not fit the rest of the line starts a new line.
            if (!unbounded && lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            widest = Math.max(widest, lineWidth);
        }
        // The loop adds a line's height only when a later bubble wraps, so the last line is added
        // here.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        widest += getPaddingLeft() + getPaddingRight();
        // resolveSize keeps an exact size from the parent and trims the sum to an at-most limit.
        setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child positions are relative to this view, hence the width r - l instead of r.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap rule as onMeasure: x past the left padding plays the part of lineWidth >
            // 0.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Each slot is as wide as the child plus its margins; the child sits inside it offset
            // by its left and top margins.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * BubbleAdapter sets margins on each bubble, so children get margin layout params.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // ViewGroup converts params that fail this check through generateLayoutParams(p) when a
        // child is added, which keeps the MarginLayoutParams casts in measuring and layout valid.
        return p instanceof MarginLayoutParams;
    }
}
