/*
 * Callback for bubble clicks, with and without the clicked bubble.
 */
package com.dranovio.attendee.ui;

public interface OnBubbleClickListener {

    void onBubbleClick(Bubble bubble);

    void onBubbleClicked();

}
