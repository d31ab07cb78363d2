package com.dranovio.attendee.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

/**
 * RecyclerView with an alphabet bar (IndexScroller) for fast scrolling. The screen fills the bar
 * through mScroller.notifyChanges. A tap on a letter scrolls to the section's first row; when an
 * IndexClickListener is set and the sections carry record ids, the listener handles the tap
 * instead, so a paged list can load that section first.
 */
public class IndexableRecylerView extends RecyclerView implements IndexScroller.OnSectionSelectedListener {

    public IndexScroller mScroller;
    private boolean fastScrollEnabled = true;
    private boolean indexEnabled = true;
    private IndexScroller.IndexClickListener indexClickListener;

    public IndexableRecylerView(Context context) {
        super(context);
        mScroller = new IndexScroller(context, this);
    }

    public IndexableRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new IndexScroller(context, this);
    }

    public IndexableRecylerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new IndexScroller(context, this);
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        invalidate();
    }

    /**
     * Shows or hides the bar, for example only while the list is sorted by name.
     */
    public void enableIndex(boolean enable) {
        indexEnabled = enable;
        invalidate();
    }

    public void setIndexClickListener(IndexScroller.IndexClickListener listener) {
        indexClickListener = listener;
    }

    public List<String> getSections() {
        return mScroller.getSections();
    }

    public List<Integer> getAttendeeIndexItem() {
        return mScroller.getIndexItems();
    }

    private boolean isIndexShown() {
        return fastScrollEnabled && indexEnabled;
    }

    @Override
    public void onSectionSelected(int section) {
        List<Integer> indexItems = mScroller.getIndexItems();
        if (indexClickListener != null && section < indexItems.size()) {
            indexClickListener.onIndexClicked(indexItems.get(section), mScroller.getSections().get(section));
            return;
        }
        List<Integer> positions = mScroller.getPositions();
        if (section < positions.size()) {
            int position = positions.get(section);
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isIndexShown()) {
            mScroller.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScroller.onSizeChanged(w, h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isIndexShown() && mScroller.contains(event.getX(), event.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndexShown() && mScroller.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
