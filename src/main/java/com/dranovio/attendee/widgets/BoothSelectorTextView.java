package com.dranovio.attendee.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Booth picker field. Its drop-down of booths filters as the user types and can be shown before
 * anything is typed, listing every booth.
 */
public class BoothSelectorTextView extends AppCompatAutoCompleteTextView {

    public BoothSelectorTextView(Context context) {
        super(context);
    }

    public BoothSelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoothSelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any text, even none, is enough to filter, so the full list shows on an empty field.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
