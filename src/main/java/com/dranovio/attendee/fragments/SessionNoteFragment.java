/*
 * Shows a popup for writing a free-text note on one session and saving it locally.
 * fillContainerWithViews looks the session up by the uid argument, adds a bold single-line heading
 * and an edit box prefilled with any stored note, and wires the primary action to saveNotes
 * followed by dismiss. saveNotes stores the trimmed text, sets the session's note flag and marks
 * both records dirty before saving the shared ManagedObjectContext.
 */
package com.dranovio.attendee.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.SessionNote;

public class SessionNoteFragment extends PopupFragment {

    private static final String LOG_TAG = "SessionAdditionFragment";


    public static final String SESSION_UID = "SESSION_UID";

    private String sessionUid = null;
    private Session selectedSession;
    private boolean mineStatus;

    /**
     * Returns null when the bundle is null or has no SESSION_UID, so callers must check before
     * showing it.
     */
    public static SessionNoteFragment newInstance(Bundle args){
        SessionNoteFragment sessionNoteFragment;

        if(args != null && args.containsKey(SESSION_UID)){
            sessionNoteFragment = new SessionNoteFragment();
            sessionNoteFragment.setArguments(args);
        } else {
            Log.e(LOG_TAG,"Session Arguments invalid");
            sessionNoteFragment = null;
        }
        return sessionNoteFragment;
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
        titleTextView.setText("Add Notes to Session : " + session.getName());
        titleTextView.setSingleLine(true);
        // Long session names are cut with an ellipsis at the end, so the heading stays on one
        // line.
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(20, 20, 20, 20);
        // A zero minimum height lets the container shrink to fit the heading and the edit box.
        containerView.setMinimumHeight(0);


        containerView.addView(titleTextView);

        final EditText noteEditText = new EditText(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20,20,20,20);

        noteEditText.setLayoutParams(layoutParams);
        noteEditText.setHint("Enter notes..");
        noteEditText.setTextSize(14.0F);
        noteEditText.setGravity(Gravity.LEFT);
        noteEditText.setTextColor(getResources().getColor(R.color.black));


        containerView.addView(noteEditText);

        SessionNote sessionNotes=ManagedObjectContext.getInstance().findSessionNotesBySessionUid(sessionUid);
        // With no stored note, or one with a null body, the box starts empty so the hint shows.
        if(sessionNotes != null && sessionNotes.getBody()!=null){
            noteEditText.setText(sessionNotes.getBody());
        }


        primaryAction.setText("Save Note");

        primaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before saving, so input of only spaces is stored as an empty
                // note and clears the note flag.
                saveNotes(sessionUid, noteEditText.getText().toString().trim());
                dismiss();
            }
        });

        primaryAction.setVisibility(View.VISIBLE);
    }}

    /**
     * Writes the note into the SessionNote for the uid and flags it dirty, then sets the session's
     * note flag from whether the text is empty: "hi" sets it true, "" sets it false. The session
     * is marked dirty too, and the single save at the end covers both records.
     */
    public void saveNotes(String sessionUid, String note){
        SessionNote sessionNotes=SessionNote.getSessionNote(ManagedObjectContext.getInstance(), sessionUid);
        sessionNotes.setBody(note);
        sessionNotes.setRecordDirty(true);
        sessionNotes.setDirty(true);
        Session session=ManagedObjectContext.getInstance().findSessionByUID(sessionUid);
        if (session!=null){
            if(!TextUtils.isEmpty(note) && note.length()>0){
                session.setIsNoteAdded(true);
            }else{
                session.setIsNoteAdded(false);
            }
            session.setRecordDirty(true);

        }
        ManagedObjectContext.getInstance().save();

    }
}
