/*
 * Turns a horizontal scroll view into a paged carousel. Pages sit side by side in one inner
 * LinearLayout, each one screen wide, and move one at a time by smooth scrolls to a page's left
 * edge. A java.util.Timer fires on its own thread and posts moveToNextView to the UI thread; that
 * method steps scrollCount and wraps to the first page after the last. All touch input goes to a
 * GestureDetector, whose onFling steps pages back or forward, and HorizontalScrollView's own drag
 * scrolling does not run. The expanded flag pauses rotation: expandChilViews stops the timer,
 * collapseChilViews restarts it, and detaching from the window stops it as well.
 */
package com.dranovio.attendee.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility")
public class SlideShowScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener {
    /**
     * Shared by all instances and read each time the timer is rescheduled, so changing it affects
     * only later schedules.
     */
    public static int ROTATION_TIME = 8000;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    // Fields for Timer
    private Timer scrollTimer = null;
    /**
     * Only one task is kept; reScheduleTimer cancels it before creating a new one.
     */
    private TimerTask scrollerSchedule;
    int scrollCount = 0; // Index of the currently shown view
    LinearLayout mviewGroup;
    /**
     * While true, rotation stays stopped and flings do not restart it.
     */
    boolean expanded = false;
    /**
     * Created in initView with this view as its listener; onTouchEvent depends on it being
     * non-null.
     */
    GestureDetector gd;


    public SlideShowScrollView(Context context) {
        super(context);
        initView(context);
    }

    public SlideShowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SlideShowScrollView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Initialise the view
     */
    private void initView(Context context) {

        setSmoothScrollingEnabled(true);
        // Container to childs which you want to rotate
        addContainerForChild();
        gd = new GestureDetector(this);
        // Returning false lets each touch continue on to onTouchEvent.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public int getCurrentPosition() {
        return scrollCount;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If fewer than two pages are in the container at inflation, nothing starts, so call
        // makeViewsToScroll again after adding pages.
        makeViewsToScroll();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Starts scrolling when the container holds more than one view; call it
     * after you add all views.
     */
    public void makeViewsToScroll() {
        if (mviewGroup.getChildCount() > 1) {
            startScrolling();
        }
    }

    /**
     * Create a Container for your child
     */
    private void addContainerForChild() {
        // The only direct child of this scroll view; every page, and every index held in
        // scrollCount, refers to its children.
        mviewGroup = new LinearLayout(getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        mviewGroup.setLayoutParams(containerParams);
        addView(mviewGroup);
    }

    /**
     * Add Child views to Container.
     */
    public void addChildView(View view) {
        // Each page is as wide as the display in pixels, so on a 1080 px display page n starts at
        // n × 1080 and page 2 sits at 2160.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels,
                FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mviewGroup.addView(view);
    }

    /***********************************
     * SCROLLING METHODS
     *************************************
     */

    // Schedule Timer to scroll View
    private void startScrolling() {
        // cancelTimer stops the timer but leaves this field set, so once any timer has existed
        // this does nothing; restart rotation through reScheduleTimer instead.
        if (scrollTimer == null) {


            reScheduleTimer(ROTATION_TIME);
        }


    }

    /**
     * The delay in ms is used both for the first run and as the period. Any pending task is
     * cancelled and replaced. Timer runs its task on its own background thread, which posts the
     * move to the UI thread.
     */
    public void reScheduleTimer(int deley) {
        if (mviewGroup.getChildCount() > 1) {
            scrollTimer = new Timer();
            scrollTimer = new Timer();
            final Runnable Timer_Tick = new Runnable() {
                public void run() {
                    moveToNextView();
                }
            };
            if (scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }

            scrollerSchedule = new TimerTask() {
                @Override
                public void run() {
                    post(Timer_Tick);
                }
            };
            // With a delay of 8000, the first advance comes 8 s after scheduling and another
            // follows every 8 s after that.
            scrollTimer.schedule(scrollerSchedule, deley, deley);
        }
    }

    public void cancelTimer() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
    }

    public void moveToNextView() {

        // Pages are cast to ImageView, so every page must be one. The page being left has its
        // inner scroll and crop reset before the move.
        if (mviewGroup.getChildCount() > scrollCount) {
            ImageView cv = (ImageView) mviewGroup.getChildAt(scrollCount);
            cv.scrollTo(0, 0);    // reseting the scroll to top
            cv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // With three pages and scrollCount 2, the increment gives 3, which is not below 3, so the
        // else branch sets the index to 0 and scrolls back to x = 0.
        if (++scrollCount < (mviewGroup.getChildCount())) {

            int scrollPos = mviewGroup.getChildAt(scrollCount).getLeft();
            smoothScrollTo(scrollPos, 0);
            ViewCompat.postInvalidateOnAnimation(this);

        } else {
            scrollCount = 0;
            // Wrap around to the first view
            smoothScrollTo(0, 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
    public void moveToPrevView() {
        if (mviewGroup.getChildCount() > scrollCount) {
            ImageView cv = (ImageView) mviewGroup.getChildAt(scrollCount);
            cv.scrollTo(0, 0);    // reseting the scroll to top
            cv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Stops at the first page instead of wrapping: at index 0 the index stays 0 and the
            // view scrolls to page 0 again.
            if (scrollCount > 0) {
                scrollCount--;
            }

              if (scrollCount >= 0) {

            int scrollPos = mviewGroup.getChildAt(scrollCount).getLeft();
            smoothScrollTo(scrollPos, 0);
            ViewCompat.postInvalidateOnAnimation(this);

              }
        }
    }

    public void moveToPosition(int Count) {


        // Indices that are negative or at least the page count are ignored and leave scrollCount
        // unchanged; unlike the step methods, this does not reset the page being left.
        if (Count < mviewGroup.getChildCount()) {

            if (Count >= 0) {

                int scrollPos = mviewGroup.getChildAt(Count).getLeft();
                smoothScrollTo(scrollPos, 0);
                ViewCompat.postInvalidateOnAnimation(this);
                scrollCount = Count;
            }
        }

    }

    @Override
    public boolean pageScroll(int direction) {
        return super.pageScroll(direction);
    }

    @Override
    public void fling(int velocityX) {
        // Speeds above 1000 step forward, any negative speed steps back, and speeds from 0 to 1000
        // do nothing. The timer is stopped before the step and restarted afterwards unless
        // expanded, so the next automatic advance comes a full ROTATION_TIME after the fling.
        if (velocityX > (1000)) {
            cancelTimer();
            moveToNextView();
            if (!expanded) {
                reScheduleTimer(ROTATION_TIME);
            }
        } else if (velocityX < 0) {
            cancelTimer();
            moveToPrevView();
            if (!expanded) {
                reScheduleTimer(ROTATION_TIME);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void expandChilViews() {
        // Only pauses rotation; a second call while expanded, or a call with no pages, changes
        // nothing.
        if (mviewGroup.getChildCount() > 0) {
            if (expanded) {

            } else {
                expanded = true;
                cancelTimer();
            }
        }

    }

    public void collapseChilViews() {
        if (mviewGroup.getChildCount() > 0) {
            if (expanded) {

                // Every page is reset to its top and to center crop before rotation resumes, which
                // again requires every page to be an ImageView.
                for (int i = 0; i < mviewGroup.getChildCount(); i++) {
                    ImageView cv = (ImageView) mviewGroup.getChildAt(i);
                    cv.scrollTo(0, 0);    // reseting the scroll to top
                    cv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                expanded = false;
                // reset roation time
                reScheduleTimer(ROTATION_TIME);

            }
        }
    }

    ////////////////////////////////// DESTROYING Timer Task
    /////////////////////////

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        cancelTimer();
    }

    /**
     * After detaching, the timer stays stopped; nothing here restarts it when the view is attached
     * again.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the gesture detector sees touches, so the scroll view never drags itself and pages
        // change only through the move methods.
        return gd.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Taking the down is what lets the rest of a swipe arrive here; a lone page has nowhere
        // to go.
        return mviewGroup.getChildCount() > 1;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward fling faster than 50 px/s goes back a page and any leftward fling goes
        // forward; speeds from 0 to 50 are ignored. Unlike fling(int), this leaves the timer
        // alone.
        if(velocityX > 50){
            moveToPrevView();
        }else if(velocityX < 0){
            moveToNextView();
        }
        return false;
    }
}
