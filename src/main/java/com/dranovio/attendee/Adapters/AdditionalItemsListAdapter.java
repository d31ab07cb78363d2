/*
 * Supplies a list view with one text row per label: the row count follows the labels list, rows
 * are inflated only when no recycled view is passed in, and each row shows the label at its
 * position.
 */
package com.dranovio.attendee.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranovio.attendee.R;

import java.util.List;

/**
 * Rows of a dashboard additional item: one label per entry. Labels and URLs share positions, so
 * getItem gives the URL the row opens.
 */
public class AdditionalItemsListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> labels;
    private final List<String> urls;

    public AdditionalItemsListAdapter(Context context, List<String> labels, List<String> urls) {
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public Object getItem(int position) {
        // The URL list may be null or shorter than the labels; with three labels and two URLs,
        // position 2 yields null instead of throwing.
        return urls != null && position < urls.size() ? urls.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing false leaves attaching the row to the list view, which adds it itself.
            convertView = inflater.inflate(R.layout.additional_items_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.additional_item_label)).setText(labels.get(position));
        return convertView;
    }
}
