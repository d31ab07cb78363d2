/*
 * Shows a popup for giving one session a star rating from zero to five and saving it locally.
 * fillContainerWithViews looks the session up by its uid argument, adds a bold heading and a
 * five-star bar set to any stored rating, and wires the primary action to saveRating followed by
 * dismiss. saveRating stores the whole-star value, sets the session's rated flag and marks both
 * records dirty before saving the shared ManagedObjectContext.
 */
package com.dranovio.attendee.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.SessionRating;

public class SessionRatingFragment extends PopupFragment {

    private static final String LOG_TAG = "SessionAdditionFragment";


    public static final String SESSION_UID = "SESSION_UID";

    private String sessionUid = null;
    private Session selectedSession;
    private boolean mineStatus;

    /**
     * Returns null when the bundle is null or has no SESSION_UID, so callers must check before
     * showing it.
     */
    public static SessionRatingFragment newInstance(Bundle args){
        SessionRatingFragment sessionRatingFragment;

        if(args != null && args.containsKey(SESSION_UID)){
            sessionRatingFragment = new SessionRatingFragment();
            sessionRatingFragment.setArguments(args);
        } else {
            Log.e(LOG_TAG,"Session Arguments invalid");
            sessionRatingFragment = null;
        }
        return sessionRatingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            this.sessionUid = getArguments().getString(SESSION_UID);
            selectedSession = Session.getSession(ManagedObjectContext.getInstance(), sessionUid, AttendeeApp.getCurrentShow());
            mineStatus = selectedSession.isMine();
        }
    }

    @Override
    public void fillContainerWithViews(final ViewGroup containerView, final TextView primaryAction, final TextView secondaryAction) {
        // The session is looked up again here. When the uid matches no session, nothing is added
        // to the container and no action is wired.
        Session session=ManagedObjectContext.getInstance().findSessionByUID(sessionUid);
        if(session!=null)

        {final TextView titleTextView = new TextView(getActivity());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(params);
        titleTextView.setTextSize(14.0f);
        titleTextView.setTypeface(null, Typeface.BOLD);

        titleTextView.setBackgroundColor(getResources().getColor(R.color.toolbarBackgroundColor));
        titleTextView.setTextColor(getResources().getColor(R.color.white));
        titleTextView.setText("Rate Session : " + session.getName());
        titleTextView.setSingleLine(true);
        titleTextView.setSelected(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTextView.setFreezesText(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(20, 20, 20, 20);
        // A zero minimum height lets the container shrink to fit the heading and the rating bar.
        containerView.setMinimumHeight(0);
        containerView.addView(titleTextView);

        final RatingBar rateBar = new RatingBar(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.setMargins(20,20,20,20);
        // Five stars with a step of 1 restrict the bar to whole values from 0 to 5, so the int
        // cast on save loses nothing: 3.0 becomes 3.
        rateBar.setNumStars(5);
        rateBar.setStepSize(1);

        rateBar.setLayoutParams(layoutParams);

        containerView.addView(rateBar);

        // With no stored rating, the bar keeps its starting value.
        SessionRating sessionRatings=ManagedObjectContext.getInstance().findSessionRatingBySessionUid(sessionUid);
        if(sessionRatings != null){
            rateBar.setRating(sessionRatings.getRating());
        }


        primaryAction.setText("Save Rating");

        primaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving zero stars is allowed and clears the session's rated flag.
                saveRating(sessionUid, (int) rateBar.getRating());
                dismiss();
            }
        });

        primaryAction.setVisibility(View.VISIBLE);
    }}

    /**
     * Writes the rating into the SessionRating for the uid and flags it dirty, then sets the
     * session's rated flag only for a positive value: 4 sets it true, 0 clears it. The session is
     * marked dirty too, and the single save at the end covers both records.
     */
    public void saveRating(String sessionUid, int rate){
        SessionRating sessionRatings=SessionRating.getSessionRating(ManagedObjectContext.getInstance(), sessionUid);
        sessionRatings.setRating(rate);
        sessionRatings.setRecordDirty(true);
        sessionRatings.setDirty(true);
        Session session = ManagedObjectContext.getInstance().findSessionByUID(sessionUid);
        if(session!=null) {
            if(rate>0){
                session.setIsRateAdded(true);
            }
            else{
                session.setIsRateAdded(false);
            }

            session.setRecordDirty(true);
        }
        ManagedObjectContext.getInstance().save();

    }
}
