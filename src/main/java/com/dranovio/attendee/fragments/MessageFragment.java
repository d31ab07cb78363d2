/*
 * Popup that shows a message, optionally preceded by a bold title, with up to two buttons that
 * each just close it. newInstance rejects arguments lacking MESSAGE_TO_SHOW, and onCreate copies
 * the bundle strings into fields. fillContainerWithViews then builds the text view and buttons
 * from those fields.
 */
package com.dranovio.attendee.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageFragment extends PopupFragment {
    private static final String LOG_TAG = "MessageFragment";

    /**
     * Argument bundle keys: MESSAGE_TO_SHOW is required and the other three are optional.
     */
    public static final String MESSAGE_TO_SHOW = "MESSAGE_TO_SHOW";
    public static final String MESSAGE_TITLE = "MESSAGE_TITLE";
    public static final String PRIMARY_ACTION_LABEL = "PRIMARY_ACTION_LABEL";
    public static final String SECONDARY_ACTION_LABEL = "SECONDARY_ACTION_LABEL";

    private String messageTitle = null;
    private String messageToShow = null;
    private String primaryActionLabel = null;
    private String secondaryActionLabel = null;

    /**
     * Returns null after logging an error when args is null or has no MESSAGE_TO_SHOW, so callers
     * must check the result.
     */
    public static MessageFragment newInstance(Bundle args)
    {
        MessageFragment speakerAdditionFragment = null;

        if (args != null && args.containsKey(MESSAGE_TO_SHOW))
        {
            speakerAdditionFragment = new MessageFragment();
            speakerAdditionFragment.setArguments(args);
        }
        else
        {
            Log.e(LOG_TAG, "Speaker Arguments invalid");
        }

        return speakerAdditionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            messageToShow = getArguments().getString(MESSAGE_TO_SHOW);

            // Optional keys stay null when absent. A null label means the matching button is left
            // unchanged in fillContainerWithViews.
            if (getArguments().containsKey(MESSAGE_TITLE))
            {
                messageTitle = getArguments().getString(MESSAGE_TITLE);
            }

            if (getArguments().containsKey(PRIMARY_ACTION_LABEL))
            {
                primaryActionLabel = getArguments().getString(PRIMARY_ACTION_LABEL);
            }

            if (getArguments().containsKey(SECONDARY_ACTION_LABEL))
            {
                secondaryActionLabel = getArguments().getString(SECONDARY_ACTION_LABEL);
            }
        }
    }

    @Override
    public void fillContainerWithViews(ViewGroup containerView, TextView primaryAction, TextView secondaryAction) {
        TextView promptUser = new TextView(getActivity());

        String s;

        // A non-null title is joined to the message by a blank line. For example, title "Notice"
        // and message "Room changed" give "Notice\n\nRoom changed", with characters 0 to 6 made
        // bold below.
        if (messageTitle != null) {
            s = messageTitle + "\n\n" + messageToShow;
        }
        else {
            s = messageToShow;
        }

        SpannableString styledMessage = new SpannableString(s);

        // An empty title still adds the blank line above but gets no bold span, since the span
        // would cover zero characters.
        if (!TextUtils.isEmpty(this.messageTitle)) {
            styledMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, this.messageTitle.length(), 0);
        }


        promptUser.setTextSize(16);
        promptUser.setText(styledMessage);
        promptUser.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        promptUser.setGravity(Gravity.CENTER);
        promptUser.setPadding(10,10,10,10);
        containerView.addView(promptUser);

        // Each button is shown only when its label was supplied. Both only dismiss the popup, so
        // no choice is passed back.
        if (primaryActionLabel != null) {
            primaryAction.setText(primaryActionLabel);
            primaryAction.setVisibility(View.VISIBLE);
            primaryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (secondaryActionLabel != null) {
            secondaryAction.setText(secondaryActionLabel);
            secondaryAction.setVisibility(View.VISIBLE);
            secondaryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
