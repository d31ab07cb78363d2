package com.dranovio.attendee;

import android.view.View;

/**
 * Click listener for a row of a RecyclerView. It is created when the row is bound and keeps the
 * row's adapter position, which the subclass's onClick reads through getPosition.
 */
public abstract class RecyclerViewItemClickListener implements View.OnClickListener {

    private final int position;

    /**
     * @param view the row's view, the one the listener is set on
     * @param position the row's adapter position
     */
    public RecyclerViewItemClickListener(View view, int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
