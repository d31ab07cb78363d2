/*
 * Shows a yes/no popup that marks or unmarks a speaker as the user's own ("mine") and records the
 * change. newInstance needs a SPEAKER_UID argument. onCreate finds that speaker for the current
 * show and stores its current status. fillContainerWithViews then builds the prompt and buttons
 * from that stored status. Yes flips the flag, marks the record dirty and saves it; both buttons
 * close the popup.
 */
package com.dranovio.attendee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SpeakersActivity;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.util.AppTracker;

public class SpeakerAdditionFragment extends PopupFragment {

    private static final String LOG_TAG = "SpeakerAdditionFragment";
    private String speakerUid = null;
    private boolean mineStatus;
    private Speaker selectedSpeaker;
    public static final String SPEAKER_UID = "SPEAKER_UID";
    public static final String SESSION_UID = "SESSION_UID";

    public SpeakerAdditionFragment() {

    }

    /**
     * Returns null when the arguments lack SPEAKER_UID, so callers must check the result.
     */
    public static SpeakerAdditionFragment newInstance(Bundle args) {
        SpeakerAdditionFragment fragment = null;
        if (args != null && args.containsKey(SPEAKER_UID)) {
            fragment = new SpeakerAdditionFragment();
            fragment.setArguments(args);
        } else {
            Log.e(LOG_TAG, "Speaker Arguments invalid");
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            speakerUid = getArguments().getString(SPEAKER_UID);
            selectedSpeaker = Speaker.getSpeaker(ManagedObjectContext.getInstance(), speakerUid, AttendeeApp.getCurrentShow());
            // An unknown speaker counts as not mine, so the popup offers to add.
            mineStatus = selectedSpeaker != null && selectedSpeaker.getMine();
        }
    }

    @Override
    public void fillContainerWithViews(ViewGroup containerView, TextView primaryAction, TextView secondaryAction) {


        TextView promptUser = new TextView(getActivity());
        promptUser.setText(mineStatus ? R.string.remove_speaker_prompt : R.string.add_speaker_prompt);
        promptUser.setTextSize(16);
        promptUser.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        promptUser.setGravity(Gravity.CENTER);
        containerView.addView(promptUser);

        primaryAction.setText(R.string.yes_button);
        primaryAction.setVisibility(View.VISIBLE);
        secondaryAction.setText(R.string.no_button);
        secondaryAction.setVisibility(View.VISIBLE);

        primaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSpeaker != null) {
                    // The new value comes from the status read in onCreate, not a fresh read. A
                    // speaker that was mine becomes not mine.
                    selectedSpeaker.setMine(!mineStatus);
                    selectedSpeaker.setDirty(true);
                    selectedSpeaker.setRecordDirty(true);
                    // The dirty flags are set before save so the changed record is picked up.
                    ManagedObjectContext.getInstance().save();

                    // Tracking happens only when the host is SpeakersActivity. The event follows
                    // the old status: a speaker that was mine logs a removal.
                    if(getActivity() instanceof SpeakersActivity) {
                        if (mineStatus) {
                            AppTracker.TrackEventRemoveSpeaker(selectedSpeaker.getUID());
                        } else {
                            AppTracker.TrackEventAddSpeaker(selectedSpeaker.getUID());

                        }
                    }
                }
                // The popup closes even when the speaker was not found and nothing changed.
                dismiss();
            }
        });

        secondaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
