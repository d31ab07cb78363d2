/*
 * Shows a popup for editing one speaker's notes, one editable row per session, each under a
 * session title row. onCreate counts the notes. With notes it builds a ListView whose adapter
 * refreshSpeakerNotesData fills; without notes it builds a message view. fillContainerWithViews
 * adds whichever of the two was built, so both methods depend on the same count. The adapter keeps
 * typed text in a map keyed by row position. saveNotes writes that text back to the notes, updates
 * the speaker's note flag and saves the context.
 */
package com.dranovio.attendee.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.R;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerNote;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SpeakerNoteFragment extends PopupFragment {

    private static final String LOG_TAG = "SpeakerNoteFragment";
    private String speakerUid = null;
    private String sessionUid = null;
    /**
     * Set once in onCreate. It decides which view is built there and which one
     * fillContainerWithViews adds.
     */
    private int speakerNotesCount;
    private TextView primaryTextView;
    private ListView mSpeakerNoteListView;
    private SpeakerNoteAdapter mSpeakerNoteAdapter;
    public static final String SPEAKER_UID = "SPEAKER_UID";
    private static final int TYPE_SPEAKER_NOTE = 0;
    private static final int TYPE_SESSION = 1;
    /**
     * Marks a note row that has been shown but not edited; saveNotes skips positions that still
     * hold it.
     */
    private static final String DUMMY_DATA ="!DUMMY_DATA!";
    public static final String SESSION_UID = "SESSION_UID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            speakerUid = getArguments().getString(SPEAKER_UID);
            sessionUid = getArguments().getString(SESSION_UID);
        }
        // speakerUid stays null when there are no arguments, and that null is passed to the
        // lookup.
        speakerNotesCount =  ManagedObjectContext.getInstance().getSpeakerNotesBySpeakerUID(speakerUid).size();
        if (speakerNotesCount > 0 ) {
            mSpeakerNoteListView = new ListView(getActivity());
            mSpeakerNoteAdapter = new SpeakerNoteAdapter();

            // The adapter is filled before it is attached, so the list's first layout already has
            // every row.
            refreshSpeakerNotesData();

            mSpeakerNoteListView.setAdapter(mSpeakerNoteAdapter);
        } else {
            primaryTextView = new TextView(getActivity());
            primaryTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            primaryTextView.setGravity(Gravity.CENTER);
            primaryTextView.setText(getResources().getString(R.string.no_valid_sessions_found));
        }
    }

    public SpeakerNoteFragment() {

    }

    /**
     * Returns null when the arguments lack SPEAKER_UID, so callers must check the result.
     */
    public static SpeakerNoteFragment newInstance(Bundle args) {
        SpeakerNoteFragment fragment = null;
        if (args != null && args.containsKey(SPEAKER_UID)) {
            fragment = new SpeakerNoteFragment();
            fragment.setArguments(args);
        } else {
            Log.e(LOG_TAG, "Speaker Arguments invalid");
        }
        return fragment;
    }

    @Override
    public void fillContainerWithViews(ViewGroup containerView, TextView primaryAction, TextView secondaryAction) {
        if (speakerNotesCount > 0 ) {
            containerView.addView(mSpeakerNoteListView);

            // The save button appears only when notes exist. It writes every edited row and then
            // closes the popup.
            primaryAction.setText("Save Notes");
            primaryAction.setVisibility(View.VISIBLE);

            primaryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSpeakerNoteAdapter.saveNotes();
                    dismiss();
                }
            });

            primaryTextView = primaryAction;

        } else {
           containerView.addView(primaryTextView);
        }
    }

    /**
     * Builds the rows: the note for the passed session comes first under its title, then the other
     * sessions. For example, notes for S1, S1, S2 with sessionUid S2 give [S2 title, S2 note, S1
     * title, first S1 note]. The second S1 note is skipped because its session matches the
     * previous note's session.
     */
    private void refreshSpeakerNotesData() {

        String lastSessionId = "";
        SpeakerNote mainSpeakerNote = null;

        // The passed session is put first only when both a session uid and a speaker uid are
        // present.
        if(!TextUtils.isEmpty(sessionUid) && !TextUtils.isEmpty(speakerUid)) {
            mainSpeakerNote = ManagedObjectContext.getInstance().findSpeakerNotesBySpeakerSessionUid(speakerUid, sessionUid);
            if(mainSpeakerNote != null) {
                Session session = ManagedObjectContext.getInstance().findSessionByUID(mainSpeakerNote.getSessionUID());
                if(session != null) {
                    mSpeakerNoteAdapter.addItem(session.getName());
                    mSpeakerNoteAdapter.addItem(mainSpeakerNote);
                }
            }
        }

        for(SpeakerNote speakerNote : ManagedObjectContext.getInstance().getSpeakerNotesBySpeakerUID(speakerUid)) {

            if(!speakerNote.getSessionUID().equals(lastSessionId)) {
                // The main note's session is skipped here because it is already listed at the top.
                if(mainSpeakerNote == null || (mainSpeakerNote != null && !speakerNote.getSessionUID().equals(mainSpeakerNote.getSessionUID()))) {
                    Session session = ManagedObjectContext.getInstance().findSessionByUID(speakerNote.getSessionUID());
                    if (session != null) {
                        // A blank session name adds no title row, but the note is still added. A
                        // note whose session is not found is left out.
                        if (!TextUtils.isEmpty(session.getName())) {
                            mSpeakerNoteAdapter.addItem(session.getName());
                        }

                    mSpeakerNoteAdapter.addItem(speakerNote);

                    }
                }

            }

            // This is updated for every note, so only a note whose session differs from the one
            // just before it can be listed. Grouping therefore depends on notes for the same
            // session coming next to each other.
            lastSessionId = speakerNote.getSessionUID();

        }

        mSpeakerNoteAdapter.notifyDataSetChanged();

    }

    class SpeakerNoteAdapter extends BaseAdapter {
        /**
         * Holds mixed rows: a String is a session title row and a SpeakerNote is an editable note
         * row.
         */
        private ArrayList<Object> mSpeakerNoteData = new ArrayList<Object>();
        private LayoutInflater mInflater;
        /**
         * Maps row position to the text typed into that row, or DUMMY_DATA if the row is
         * untouched. Iteration follows the order in which positions were first shown.
         */
        private LinkedHashMap<Integer, String> mPositionNoteHolderArray = new LinkedHashMap<Integer,String>();

        public SpeakerNoteAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is chosen by the object's class, matching the two layouts in getView.
            if(mSpeakerNoteData.get(position) instanceof String){
                return TYPE_SESSION;
            }

            return TYPE_SPEAKER_NOTE;
        }

        public void addItem(Object item) {
            mSpeakerNoteData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Two types let recycled views keep their layout: a title view is never reused for a
            // note row.
            return 2;
        }

        @Override
        public int getCount() {
            return mSpeakerNoteData.size();
        }

        @Override
        public Object getItem(int position) {
            return mSpeakerNoteData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void clearItems() {
            mSpeakerNoteData.clear();
        }

        public void saveNotes(){
            // The speaker's note flag is set when any of the speaker's notes has text.
            for (int position : mPositionNoteHolderArray.keySet()) {
                // Untouched and never-shown positions are skipped, so their stored bodies stay as
                // they are.
                if(mPositionNoteHolderArray.get(position) != null && !DUMMY_DATA.equals(mPositionNoteHolderArray.get(position))) {
                    if ((SpeakerNote) mSpeakerNoteData.get(position) instanceof SpeakerNote) {
                        // Surrounding whitespace is trimmed before the text is stored as the body.
                        String note = mPositionNoteHolderArray.get(position).trim();
                        SpeakerNote speakerNote = (SpeakerNote) mSpeakerNoteData.get(position);
                        speakerNote.setBody(note);
                        speakerNote.setRecordDirty(true);
                        speakerNote.setDirty(true);
                        Speaker speaker = ManagedObjectContext.getInstance().findSpeakerByUID(speakerUid);
                        if(speaker != null){
                            boolean hasNote = false;
                            for (SpeakerNote anyNote : ManagedObjectContext.getInstance().getSpeakerNotesBySpeakerUID(speakerUid)) {
                                if (anyNote.getBody() != null && anyNote.getBody().trim().length() > 0) {
                                    hasNote = true;
                                }
                            }
                            // The flag is recomputed after each written note from the speaker's
                            // full note list.
                            speaker.setIsNoteAdded(hasNote);
                            speaker.setRecordDirty(true);
                        }
                    }
                }
            }
            // A single save runs after the loop, whether or not any note changed.
            ManagedObjectContext.getInstance().save();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SpeakerNoteViewHolder holder;
            int rowType = getItemViewType(position);

            // Only new views are inflated; the holder fields set depend on the row type they were
            // made for.
            if (convertView == null) {
                holder = new SpeakerNoteViewHolder();
                switch (rowType) {
                    case TYPE_SPEAKER_NOTE:
                        convertView = mInflater.inflate(R.layout.speaker_note_card_layout, null);
                        holder.speakerNoteEditText = (EditText)convertView.findViewById(R.id.speaker_note_name);
                        break;
                    case TYPE_SESSION: {
                        convertView = mInflater.inflate(R.layout.speaker_note_session_title_card_layout, null);
                        holder.SpeakerNoteTextView = (TextView)convertView.findViewById(R.id.speaker_note_name);
                        break;
                    }
                }
                convertView.setTag(holder);
            }
            else {
                holder = (SpeakerNoteViewHolder) convertView.getTag();
            }

            switch (rowType) {
                case TYPE_SPEAKER_NOTE:
                   if((SpeakerNote) mSpeakerNoteData.get(position)!= null) {
                       if(mPositionNoteHolderArray.get(position) == null){
                           // The first time a note row is shown, its position is marked
                           // DUMMY_DATA. The map then always has an entry for it, and saveNotes
                           // leaves it alone unless it is edited.
                           mPositionNoteHolderArray.put(position,DUMMY_DATA);
                       }

                       holder.speakerNoteEditText.setVisibility(View.VISIBLE);
                       // setOnKeyListener replaces the listener of the previous position, and the
                       // delete key records the current text for this row.
                       holder.speakerNoteEditText.setOnKeyListener(new View.OnKeyListener() {
                           @Override
                           public boolean onKey(View view, int i, KeyEvent keyEvent) {
                               if(i == KeyEvent.KEYCODE_DEL){
                                   mPositionNoteHolderArray.put(position,((EditText)view).getText().toString());
                               }
                               return false;
                           }
                       });

                       // a recycled row still carries the watcher of the position it showed before
                       if (holder.noteWatcher != null) {
                           holder.speakerNoteEditText.removeTextChangedListener(holder.noteWatcher);
                       }
                       // A fresh watcher is bound to this row's final position, so its edits are
                       // stored under the right key.
                       holder.noteWatcher = new TextWatcher() {
                           @Override
                           public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                           }

                           @Override
                           public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                           }

                           @Override
                           public void afterTextChanged(Editable editable) {
                               mPositionNoteHolderArray.put(position,editable.toString());
                           }
                       };
                       String notes;
                       // Text typed earlier wins over the stored body, so a row scrolled away and
                       // back shows the user's edit.
                       if(!mPositionNoteHolderArray.get(position).equals(DUMMY_DATA))
                        notes = mPositionNoteHolderArray.get(position);
                       else
                        notes = ((SpeakerNote) mSpeakerNoteData.get(position)).getBody();

                       // A null or empty body becomes "" before it is parsed as HTML.
                       if(TextUtils.isEmpty(notes)){
                           notes = "";
                       }

                       // The body is parsed as HTML and only its plain text goes into the editor,
                       // so markup tags are not shown.
                       holder.speakerNoteEditText.setText(Html.fromHtml(notes).toString());
                       // Attached after setText, so only user edits replace DUMMY_DATA for this
                       // position.
                       holder.speakerNoteEditText.addTextChangedListener(holder.noteWatcher);

                   }else{
                       holder.speakerNoteEditText.setVisibility(View.GONE);
                   }
                    break;
                case TYPE_SESSION:
                    String title = (String)mSpeakerNoteData.get(position);

                    if(title != null) {
                        // Title rows read "Add note to Session : " followed by the session name.
                        holder.SpeakerNoteTextView.setText("Add note to Session : " + title);
                        holder.SpeakerNoteTextView.setVisibility(View.VISIBLE);
                    }else{
                        holder.SpeakerNoteTextView.setVisibility(View.GONE);
                    }
                    break;

            }

            return convertView;
        }

        /**
         * A note row sets only the EditText and a title row only the TextView. noteWatcher is kept
         * so it can be removed when the view is reused.
         */
        public class SpeakerNoteViewHolder {
            public TextView SpeakerNoteTextView;
            public EditText speakerNoteEditText;
            public TextWatcher noteWatcher;
        }

    }
}
