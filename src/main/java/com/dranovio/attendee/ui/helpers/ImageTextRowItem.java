package com.dranovio.attendee.ui.helpers;

import android.graphics.drawable.Drawable;

/**
 * One row of an icon-and-text list, such as an app in a chooser.
 */
public class ImageTextRowItem {

    private final Drawable image;
    private final String title;

    public ImageTextRowItem(Drawable image, String title) {
        this.image = image;
        this.title = title;
    }

    public Drawable getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
