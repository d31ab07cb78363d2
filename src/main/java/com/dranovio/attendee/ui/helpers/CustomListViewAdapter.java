/*
 * Fills list rows from ImageTextRowItem objects: getView reuses a recycled row when it gets one,
 * otherwise inflates the constructor's layout, then sets the row's icon and title from the item at
 * that position.
 */
package com.dranovio.attendee.ui.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for ImageTextRowItem rows. The row layout holds an ImageView with id
 * android:id/icon and a TextView with id android:id/text1.
 */
public class CustomListViewAdapter extends ArrayAdapter<ImageTextRowItem> {

    private final int resourceId;

    public CustomListViewAdapter(Context context, int resourceId, List<ImageTextRowItem> items) {
        super(context, resourceId, items);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself, while parent still
            // supplies the layout parameters.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        ImageTextRowItem rowItem = getItem(position);
        // The layout must contain both ids, or these lookups return null.
        ImageView imageView = (ImageView) convertView.findViewById(android.R.id.icon);
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        imageView.setImageDrawable(rowItem.getImage());
        textView.setText(rowItem.getTitle());
        return convertView;
    }
}
