/*
 * Arms a pull gesture from scroll callbacks, then acts on it from touch events. onScroll and
 * onScrollStateChanged set a pull-down flag when the first item is visible and a pull-up flag when
 * the last item is. onTouch handles events only while a flag is set or a gesture is underway.
 * During a drag it moves the list with setTranslationY; on release it either reports the pull
 * through DismissCallbacks or animates the list back. The constructor installs this object as the
 * list's scroll listener, so the same instance also has to be the list's touch listener for
 * gestures to be seen.
 */
package com.dranovio.attendee.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A {@link View.OnTouchListener} that lets a {@link ListView} be pulled down from its top or
 * pulled up from its bottom; a far or fast enough pull is reported through
 * {@link DismissCallbacks}.
 */
public class PullDownListViewTouchListener
        implements AbsListView.OnScrollListener, View.OnTouchListener {
    /**
     * The latest values from onScroll and onScrollStateChanged, used to decide whether the list is
     * at its top or bottom.
     */
    int currentFirstVisibleItem;
    int currentVisibleItemCount;
    int currentScrollState;
    int mTotalItemCount;

    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * Duration of the snap-back animation, taken from the platform's short animation time.
     */
    private long mAnimationTime;

    // Fixed properties
    private ListView mListview;
    private DismissCallbacks mCallbacks;

    // Transient properties
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    /**
     * The touch slop, signed to match the drag direction and subtracted from the offset, so the
     * list starts moving from where the drag passed the slop instead of jumping.
     */
    private int mSwipingSlop;
    private boolean mPaused;
    /**
     * Set by the scroll callbacks and cleared at the end of every ACTION_UP; one of them must be
     * set at ACTION_DOWN for a gesture to start.
     */
    private boolean activatePullDown=false;
    private boolean activatePullUp=false;
    /**
     * Set during ACTION_UP only when the release passes the distance and speed thresholds while a
     * swipe is active.
     */
    private boolean pulledDown;

    /**
     * The callback interface used to report that the list has been pulled away.
     */
    public interface DismissCallbacks {
        /**
         * Called when the list has been pulled far or fast enough; the argument is true when
         * it was pulled downwards.
         */
        boolean canDismiss(boolean pulldown);


    }

    /**
     * Constructs a new pull-down touch listener for the given list view.
     *
     * @param listView The list view to watch.
     * @param callbacks The callback to trigger when the list has been pulled away.
     */
    public PullDownListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListview = listView;
        mCallbacks = callbacks;
        init();
    }

    private void init() {
        // setOnScrollListener replaces any scroll listener the list already had.
        mListview.setOnScrollListener(this);
        ViewConfiguration vc = ViewConfiguration.get(mListview.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 32;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity() * 50;
        mAnimationTime = mListview.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

    }

    /**
     * Enables or disables (pauses or resumes) watching for pull gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    @Override
    public void onScroll(final AbsListView listView, final int firstVisibleItem,
            final int visibleItemCount,final int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.mTotalItemCount = totalItemCount;
        Log.e("Pull down", "************** onscroll block");
        // The top wins over the bottom: a list short enough to show every item has first visible
        // item 0, so it arms only pull-down. An empty list also reports 0 and arms pull-down.
        if (this.currentFirstVisibleItem == 0) {
            Log.e("Pull down", "************** activatePullDown top");

            activatePullDown = true;
            activatePullUp = false;
        } else if ((this.currentFirstVisibleItem
                + this.currentVisibleItemCount) >= this.mTotalItemCount && this.mTotalItemCount > 0) {

            activatePullDown = false;
            activatePullUp = true;

            Log.e("Pull down", "************** activatePullDown end" + currentScrollState);

        } else {
            // In the middle of the list both flags are cleared, so touches pass straight to the
            // list.
            activatePullDown = false;
            activatePullUp = false;

            Log.e("Pull down", "************** activatePullDown block" + currentScrollState);

        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView listView, final int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    /**
     * Unlike onScroll, this never clears a flag. It re-arms pull-down at the top only while the
     * user is dragging or flinging, and pull-up at the bottom only when the state is not idle.
     */
    private void isScrollCompleted() {
        if (currentFirstVisibleItem == 0
                && (this.currentScrollState == SCROLL_STATE_TOUCH_SCROLL
                || this.currentScrollState == SCROLL_STATE_FLING)) {
            Log.e("Pull down", "************** activatePullDown top");

            activatePullDown = true;
            activatePullUp = false;
        } else if ((currentFirstVisibleItem
                + currentVisibleItemCount) >= mTotalItemCount
                && mTotalItemCount > 0
                && this.currentScrollState != SCROLL_STATE_IDLE) {

            activatePullDown = false;
            activatePullUp = true;
            Log.e("Pull down", "************** activatePullDown end" + currentScrollState);

        }

        Log.e("Pull down", currentFirstVisibleItem
                + "************** " + currentScrollState);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float deltaX;
        float deltaY;
        boolean handled = false;
        // The tracker check lets the rest of a gesture through even if a scroll callback clears
        // both flags partway through.
        if (activatePullDown || activatePullUp || mVelocityTracker != null) {
            switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A paused listener ignores new gestures, but a gesture that began before pausing
                // still finishes through ACTION_UP.
                if (mPaused) {
                    return false;
                }

                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(motionEvent);

                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                deltaX = motionEvent.getRawX() - mDownX;
                deltaY = motionEvent.getRawY() - mDownY;
                mVelocityTracker.addMovement(motionEvent);
                // Velocities are in pixels per second because the units argument is 1000 ms.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());

                Log.e("min fling", velocityY + "************" + mMinFlingVelocity);

                // A release counts as a pull when it moved over 200 px at 300 px/s or more, or
                // over 500 px at any speed. For example, 250 px at 400 px/s qualifies, 250 px at
                // 100 px/s snaps back, and 600 px always qualifies. It also needs mSwiping, so a
                // drag that never moved the list is not reported.
                if ((velocityY >= 300f && Math.abs(deltaY) > 200)
                        || Math.abs(deltaY) > 500) {

                    if (mSwiping) {
                        pulledDown = true;
                    }

                }
                if (pulledDown) {
                    // A positive deltaY means the finger moved down, so the callback gets true for
                    // a pull-down and false for a pull-up.
                    boolean pulledDownToBottom = deltaY > 0;

                    Log.e("Pull down","dismiss listview");
                    mCallbacks.canDismiss(pulledDownToBottom);

                } else if (mSwiping) {
                    // cancel
                    Log.e("Pull down cancel","*****************");
                    // When a drag moved the list but not far or fast enough, translation and alpha
                    // are restored with a decelerating animation.
                    mListview.animate()
                            .translationY(0)
                            .alpha(1)
                            .setDuration(mAnimationTime)
                            .setInterpolator(new DecelerateInterpolator(1.0f))
                            .setListener(null);
                }

                // All gesture state, including both armed flags, is reset here, so another pull
                // needs a fresh scroll callback to arm it.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                pulledDown = false;
                activatePullDown = false;
                activatePullUp = false;


                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                deltaX = motionEvent.getRawX() - mDownX;
                deltaY = motionEvent.getRawY() - mDownY;
                Log.e("Pull down cancel","*****************MOVE" + deltaY);

                // A swipe starts only once vertical travel exceeds both the system touch slop and
                // 50 px; horizontal travel is ignored.
                if (Math.abs(deltaY) > mSlop && (Math.abs(deltaY) > 50)) {
                    mSwiping = true;
                    mSwipingSlop = (deltaY > 0 ? mSlop : -mSlop);

                    // Stops the list's parents from intercepting the rest of the gesture.
                    mListview.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The cancel event keeps the pointer index bits and is fed to the list, so the
                    // list ends its own handling of this gesture.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mListview.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                // The list follows the finger minus the slop: with a slop of 16 px and a deltaY of
                // 80, the list sits 64 px lower. Moving against the armed direction ends the swipe
                // and leaves handled false, so the list scrolls normally.
                if (mSwiping) {
                    if (activatePullDown && deltaY > 0) {
                        mListview.setTranslationY(deltaY - mSwipingSlop);

                        handled = true;
                    } else if(activatePullUp && deltaY < 0){
                        mListview.setTranslationY(deltaY - mSwipingSlop);
                        handled = true;
                    }else{
                        mSwiping = false;
                    }
                }else{
                    mSwiping = false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {

                if (mVelocityTracker == null) {
                    break;
                }

                // Cancel snaps the translation back to 0 but, unlike ACTION_UP, leaves pulledDown
                // and the armed flags as they were.
                if (mSwiping) {
                    mListview.animate()
                            .translationY(0)
                            .setDuration(mAnimationTime)
                            .setInterpolator(new DecelerateInterpolator(1.0f))
                            .setListener(null);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }
            }
        }
        // True only for moves that translated the list, which consumes them; down, up and cancel
        // events still reach the list.
        return handled;
    }


}
