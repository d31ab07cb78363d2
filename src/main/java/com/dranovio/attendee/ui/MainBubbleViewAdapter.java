package com.dranovio.attendee.ui;

import android.content.Context;
import android.view.View;

/**
 * The bubble adapter of the filter bars. Every bubble uses the adapter-wide layout and colours,
 * so no position has settings of its own.
 */
public class MainBubbleViewAdapter extends BubbleAdapter {

    public MainBubbleViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes(int position) {
        return 0;
    }

    @Override
    public int getBackgroundRes(int position) {
        return 0;
    }

    @Override
    public int getBackgroundColor(int position) {
        return 0;
    }

    @Override
    public int getBackgroundColorSelected(int position) {
        return 0;
    }

    @Override
    public void onLayout(View view, int position) {
        // No per-bubble changes after the view is built.
    }
}
