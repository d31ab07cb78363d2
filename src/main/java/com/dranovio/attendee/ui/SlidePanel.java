/*
 * Makes a RelativeLayout follow a vertical finger drag. A drag released with enough vertical speed
 * slides the panel up out of view and notifies a listener; a slower release sends it back to its
 * resting offset. onTouchEvent feeds every event into one VelocityTracker and uses the drag state
 * to decide whether moves translate the panel. Closing goes through closeView to expandOrCollapse,
 * which runs a view animation; for a collapse, it hides the panel and clears isExpanded only when
 * that animation ends. expandView and expandOrCollapse share isExpanded, so a panel that is
 * already open is not slid in again.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SlidePanel extends RelativeLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    /**
     * Holds one of the STATE_ constants and starts at 0, which is STATE_IDLE. Once it is
     * STATE_DRAGGING, it stays there until a release sets it to settling or idle.
     */
    private int mDragState;
    private View mCapturedView;
    private Drawable mShadowDrawable;
    private int mTouchSlop;
    /**
     * Obtained lazily on the first touch and replaced on each ACTION_DOWN, so one velocity never
     * mixes samples from two gestures.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Lower bound, in pixels per second, on the vertical speed that starts a drag or turns a
     * release into a close.
     */
    private float mMinVelocity;
    /**
     * Raw screen Y of the last ACTION_DOWN; each move translates the panel by its distance from
     * this point.
     */
    private float mDownY;
    private float mMaxVelocity;
    /**
     * When true, onTouchEvent skips all drag handling and hands events straight to RelativeLayout.
     */
    private boolean disableDrag;
    /**
     * True from the moment an expand starts until a collapse animation ends, so it is still true
     * while a collapse is running.
     */
    private boolean isExpanded;

    public SlidePanel(Context context) {
        super(context);
        init(context);
    }

    public SlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.e("Constructor", "(************2");
        init(context);
    }

    public SlidePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.e("Constructor", "(************3");
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlidePanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = vc.getScaledTouchSlop();
        mMinVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMinVelocity = 1000;
        // Upper bound on the speed that counts; a release faster than this takes the else branch
        // and springs back rather than closing.
        mMaxVelocity = vc.getScaledMaximumFlingVelocity();
        isExpanded = false;
    }

    /**
     * Optional; closeView checks it for null before calling it.
     */
    callBackListener mCallBackListener;

    public void setListener(callBackListener callBackListener) {
        mCallBackListener = callBackListener;
    }

    /**
     * Writes only when the state changes and has no other side effect, so callers can set the same
     * state repeatedly.
     */
    void setDragState(int dragState) {
        if (this.mDragState != dragState) {
            this.mDragState = dragState;
        }
    }

    private int getDragState() {
        return this.mDragState;
    }

    public View getCapturedView() {
        return mCapturedView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    // A vertical movement within the velocity range drags the panel; releasing it then closes the panel.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action drops the pointer-index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match their cases for any finger.
        final int action = MotionEventCompat.getActionMasked(event);
        final int actionIndex = MotionEventCompat.getActionIndex(event);
        if (!disableDrag) {
            // Every event, including the down, is added before the switch, so the tracker must
            // exist before that call.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getRawY();
                    // Recycling discards samples from the previous gesture, and the down is added
                    // again because the fresh tracker is empty. Returning true claims the gesture
                    // so the move and up events come back to this view.
                    mVelocityTracker.recycle();
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                    return true;
                // Extra fingers are reported as unhandled and leave the drag state and translation
                // as they are.
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.e("POINTER_DOWN action", "***********");

                    return false;
                case MotionEvent.ACTION_POINTER_UP:

                    return false;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        // Units of 1000 give pixels per second. With the floor at 1000, a release
                        // at 1500 px/s (below the maximum) closes the panel, while one at 600 px/s
                        // calls cancel and the panel animates back to 0.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = mVelocityTracker.getXVelocity();
                        float xVelocityMag = Math.abs(xVelocity);
                        float yVelocity = mVelocityTracker.getYVelocity();
                        float yVelocityMag = Math.abs(yVelocity);
                        if ((mMinVelocity <= yVelocityMag && yVelocityMag <= mMaxVelocity)) {
                            setDragState(STATE_SETTLING);
                            closeView();
                        } else {
                            cancel();
                        }
                        return false;
                    } else {
                        cancel();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = mVelocityTracker.getXVelocity();
                        float xVelocityMag = Math.abs(xVelocity);
                        float yVelocity = mVelocityTracker.getYVelocity();
                        float yVelocityMag = Math.abs(yVelocity);
                        Log.e("Y velocity", yVelocityMag + "**" + mMinVelocity + "----" + mMaxVelocity);
                        // Positive when the finger is below the down point: a down at raw Y 400
                        // and a move to 520 give 120, so the panel shifts 120 px down.
                        float deltaY = event.getRawY() - mDownY;
                        // Only a fast enough move starts a drag; slower movement before that
                        // leaves the panel where it is.
                        if ((mMinVelocity <= yVelocityMag && yVelocityMag <= mMaxVelocity)) {
                            setDragState(STATE_DRAGGING);
                        }
                        // Once a drag has started, later slow moves keep translating the panel,
                        // because nothing here resets the state.
                        if (getDragState() == STATE_DRAGGING) {
                            setTranslationY(deltaY);
                        }

                        return false;
                    }
            }
        }
        // Reached when dragging is disabled, or for an action that none of the cases handles.
        return super.onTouchEvent(event);
    }

    /**
     * The listener is told when the collapse animation starts, not when it finishes, so the panel
     * may still be visible when onCloseView runs.
     */
    private void closeView() {
        expandOrCollapse(SlidePanel.this, "close");
        if (mCallBackListener != null) {
            mCallBackListener.onCloseView();
        }
    }

    public interface callBackListener {
        void onCloseView();
    }

    /**
     * Animates translationY back to 0 through the view's property animator, undoing any drag
     * offset.
     */
    private void cancel() {
        setDragState(STATE_IDLE);
        animate().translationY(0);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        Log.e("over scroll x", scrollX + "Y position - " + scrollY + "clampedx " + clampedX + "clampedY" + clampedY);
    }

    public void expandView() {
        if (!isExpanded) {
            expandOrCollapse(SlidePanel.this, "expand");
        }

    }

    /**
     * Any string other than exactly "expand" collapses. Both directions slide by the view's
     * current height, so a view with a height of 0 moves no distance. The TranslateAnimation
     * changes only how the view is drawn; its layout position stays where it is.
     */
    public void expandOrCollapse(final View v, String exp_or_colpse) {
        TranslateAnimation anim;
        if (exp_or_colpse.equals("expand")) {
            anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
            // Clears any drag offset left by onTouchEvent so the slide ends at the resting
            // position.
            animate().translationY(0);
            v.setVisibility(View.VISIBLE);
            // Set at the start of the slide, so a second expandView during the slide does nothing.
            isExpanded = true;
        } else {
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The view is hidden only after the slide ends, and isExpanded stays true
                    // until then.
                    v.setVisibility(View.GONE);
                    isExpanded = false;
                }
            };
            anim.setAnimationListener(collapselistener);
        }
        anim.setDuration(300);
        // A factor below 1 gives a gentler slowdown toward the end than the default curve.
        anim.setInterpolator(new DecelerateInterpolator(0.5f));
        v.startAnimation(anim);
    }
}
