/*
 * Builds the body of a confirmation popup that records or removes the user's visit to one
 * exhibitor. newInstance accepts only arguments that carry EXHIBITOR_UID, and onCreate reads that
 * uid. fillContainerWithViews looks the exhibitor up through the shared ManagedObjectContext,
 * picks the prompt from whether a visit date is set, and wires the Yes and No buttons. Yes flips
 * the visit state and saves; both buttons dismiss the popup.
 */
package com.dranovio.attendee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;

/***********************************************************************************************
 * Show a popup asking if the user really wants to record the visit
 *
 ***********************************************************************************************/
public class ExhibitorVisitFragment extends PopupFragment {

    private static final String LOG_TAG = "ExhibitorVisitFragment";
    /**
     * Argument key for the exhibitor's uid; newInstance rejects any bundle without it.
     */
    public static final String EXHIBITOR_UID = "EXHIBITOR_UID";

    String exhibitorUid;

    /*******************************************************************************************
     *
     * Class New Instance
     *
     ******************************************************************************************/

    /**
     *
     * @param args Arguments needed for initiating the fragment
     * @return Fragment instance or null on error
     */
    public static ExhibitorVisitFragment newInstance(Bundle args) {

        // Returns null when args is null or lacks EXHIBITOR_UID, so callers have to check the
        // result before showing the popup.
        ExhibitorVisitFragment fragment = null;

        // Validate the arguments.
        if ((args != null) && (args.containsKey(ExhibitorVisitFragment.EXHIBITOR_UID))) {
            // create the fragment and set the arguments.
            fragment = new ExhibitorVisitFragment();
            fragment.setArguments(args);
        }
        else {
            Log.e(LOG_TAG, "ExhibitorVisitFragment Arguments invalid");
        }

        return fragment;
    }


    /*******************************************************************************************
     *
     * Class life cycle methods
     *
     ******************************************************************************************/

    public ExhibitorVisitFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, exhibitorUid stays null.
        if (getArguments() != null) {
            exhibitorUid = getArguments().getString(ExhibitorVisitFragment.EXHIBITOR_UID);
        }
    }


    /*******************************************************************************************
     *
     * PopupFragment methods
     *
     ******************************************************************************************/

    @Override
    public void fillContainerWithViews(ViewGroup containerView,
                                       final TextView primaryAction,
                                       final TextView secondaryAction) {

        // find the Exhibitor object
        final Exhibitor exhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(exhibitorUid);

        // create the message.
        TextView promptUser = new TextView(getActivity());
        // A missing exhibitor and one with no visit date both get the add prompt; only a recorded
        // visit gets the remove prompt.
        if (exhibitor == null || exhibitor.getVisited() == null) {
            promptUser.setText(R.string.add_exhibitor_visit_prompt);
        }
        else {
            promptUser.setText(R.string.remove_exhibitor_visit_prompt);
        }
        // The prompt spans the container's full width with its text centred.
        promptUser.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        promptUser.setGravity(Gravity.CENTER);

        // add it to the container view.
        containerView.addView(promptUser);

        // Set the button text.
        primaryAction.setText(R.string.yes_button);
        primaryAction.setVisibility(View.VISIBLE);

        secondaryAction.setText(R.string.no_button);
        secondaryAction.setVisibility(View.VISIBLE);

        // "Yes" toggles the visit and saves it; both buttons dismiss the popup.
        primaryAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Toggle: a null visit date becomes the current date from AttendeeCalendar, and a
                // set date becomes null. The exhibitor is then marked dirty and the shared context
                // saved. If no exhibitor was found, Yes only dismisses.
                if (exhibitor != null) {
                    if (exhibitor.getVisited() == null) {
                        exhibitor.setVisited(AttendeeCalendar.getCurrentDate());
                    }
                    else {
                        exhibitor.setVisited(null);
                    }
                    exhibitor.setDirty(true);

                    // save to the database.
                    ManagedObjectContext.getInstance().save();
                }

                // Dismisses after the save, whether or not an exhibitor was found.
                ExhibitorVisitFragment.this.dismiss();

            }
        });

        secondaryAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // No leaves the visit state unchanged.
                ExhibitorVisitFragment.this.dismiss();

            }
        });
    }
}
