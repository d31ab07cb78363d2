/*
 * Registers itself as its own offset listener in each constructor, sorts every vertical offset
 * into EXPANDED, COLLAPSED or IDLE, and passes a state to the listener only when it differs from
 * the last one.
 */
package com.dranovio.attendee.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * AppBarLayout that tells a listener when it becomes fully expanded, fully collapsed or is in
 * between. Each state is reported once, when it is entered.
 */
public class CustomAppBarLayout extends AppBarLayout implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    public interface OnStateChangeListener {
        void onStateChange(State toolbarChange);
    }

    private OnStateChangeListener onStateChangeListener;
    /**
     * Null until the first offset, so the first callback always reports.
     */
    private State state;

    public CustomAppBarLayout(Context context) {
        super(context);
        addOnOffsetChangedListener(this);
    }

    public CustomAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnOffsetChangedListener(this);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State newState;
        // AppBarLayout's offset is 0 when fully shown and grows negative as it scrolls away.
        // Example: with a scroll range of 200, -200 is COLLAPSED and -50 is IDLE.
        if (verticalOffset == 0) {
            newState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            newState = State.COLLAPSED;
        } else {
            newState = State.IDLE;
        }
        if (newState != state) {
            state = newState;
            if (onStateChangeListener != null) {
                // A listener set later hears nothing until the state next changes.
                onStateChangeListener.onStateChange(newState);
            }
        }
    }
}
