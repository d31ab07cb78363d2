package com.dranovio.attendee.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.R;
import com.dranovio.attendee.ui.PopupManager;

/**
 * Base of the popups that PopupManager shows. It builds a dialog with a content area and two
 * hidden action buttons, and lets the subclass fill both in fillContainerWithViews. When the popup
 * is dismissed, the listener learns whether the primary action was pressed and which list row
 * opened the popup ("RECYCLER_VIEW_ITEM_ID" in the arguments).
 */
public abstract class PopupFragment extends DialogFragment {

    private PopupManager.PopupListener mListener;
    private boolean mSubmitted;

    /**
     * Called once when the view is built. The buttons start hidden; a subclass shows the ones it
     * uses and sets their text and click listeners.
     */
    public abstract void fillContainerWithViews(ViewGroup containerView, TextView primaryAction, TextView secondaryAction);

    public void setListener(PopupManager.PopupListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        LinearLayout containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setPadding(padding, padding, padding, padding);
        rootView.addView(containerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        rootView.addView(buttonBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The primary button records the press before any listener the subclass set runs, so the
        // dismissal that listener causes is reported as submitted.
        TextView primaryAction = new TextView(context) {
            @Override
            public boolean performClick() {
                mSubmitted = true;
                return super.performClick();
            }
        };
        TextView secondaryAction = new TextView(context);
        for (TextView action : new TextView[]{secondaryAction, primaryAction}) {
            action.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
            action.setTextColor(getResources().getColor(R.color.toolbarBackgroundColor));
            action.setTypeface(null, Typeface.BOLD);
            action.setVisibility(View.GONE);
            buttonBar.addView(action);
        }

        fillContainerWithViews(containerView, primaryAction, secondaryAction);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            int recyclerViewItemId = getArguments() != null
                    ? getArguments().getInt("RECYCLER_VIEW_ITEM_ID", PopupManager.NULL_RECYCLERVIEW_ITEM_ID)
                    : PopupManager.NULL_RECYCLERVIEW_ITEM_ID;
            mListener.onPopupDismiss(mSubmitted, recyclerViewItemId);
        }
    }
}
