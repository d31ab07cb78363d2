/*
 * Animates a view's layout height between two pixel values, capping the open height by screen
 * orientation. Both collapse and expandView apply a cap of 400 in landscape or 800 in portrait and
 * then start the animator built by slideAnimator, which rewrites the view's height on every frame.
 */
package com.dranovio.attendee.util;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

public class DropDownAnimation {

    /**
     * Only start is clamped, so a collapse never begins above the cap: portrait with start 1200
     * and end 0 animates from 800 to 0. mView must be a ViewGroup, and its first child, if any,
     * must be a ScrollView.
     */
    public static void collapse(final View mView, int start, int end) {
        int finalHeight = 0;
        int deviceOrientation = mView.getContext().getResources().getConfiguration().orientation;
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            finalHeight = 400;
        } else {
            finalHeight = 800;
        }
        if(start > finalHeight){
            start = finalHeight;
        }
        ScrollView mScrollView = (ScrollView) ((ViewGroup) mView).getChildAt(0);
        if(mScrollView!=null){

            // Scrolls the content back to the top before shrinking, so the collapsed view shows
            // its first rows.
            mScrollView.fullScroll(ScrollView.FOCUS_UP);

        }
        slideAnimator(mView, start, end).start();
    }

    public static void expandView(final View mView, int start, int end) {
        int finalHeight = 0;
        int deviceOrientation = mView.getContext().getResources().getConfiguration().orientation;
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            finalHeight = 400;
        } else {
            finalHeight = 800;
        }
        // Only end is clamped: landscape with start 0 and end 900 grows from 0 to 400.
        if(end > finalHeight){
            end = finalHeight;
        }
        slideAnimator(mView,start,end).start();
    }

    /**
     * Returns the animator unstarted so callers can start it or attach listeners. Over 350 ms the
     * decelerating interpolator moves fast first, then eases into end.
     */
    public static ValueAnimator slideAnimator( final View mView, int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator(1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                // The height must go through the layout params and be reapplied with
                // setLayoutParams so the view is laid out again on each frame.
                layoutParams.height = value;
                mView.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
