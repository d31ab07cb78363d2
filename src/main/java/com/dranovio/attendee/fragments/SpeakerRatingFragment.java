/*
 * Shows a popup where the user rates one speaker per session: a list of session names, each
 * followed by a rating bar for that session. onCreate reads the speaker UID and the optional
 * session UID and counts the speaker's stored ratings. With ratings it builds a list backed by
 * SpeakerRatingAdapter; without them it builds a plain message view. fillContainerWithViews must
 * run after onCreate, because it uses the same count to pick which view to add. Rating changes are
 * held per list position in the adapter until the Save Rating button writes them into the
 * SpeakerRating records, updates the speaker's rated flag and saves the context.
 */
package com.dranovio.attendee.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerRating;

import java.util.ArrayList;

public class SpeakerRatingFragment extends PopupFragment {
    public static final String SPEAKER_UID = "SPEAKER_UID";
    public static final String SESSION_UID = "SESSION_UID";
    /**
     * View type numbers returned by getItemViewType; they must stay between 0 and
     * getViewTypeCount() - 1, which means 0 and 1 here.
     */
    private static final int TYPE_SPEAKER_RATING_BAR = 0;

    private static final int TYPE_SESSION = 1;

    private static final String LOG_TAG = "SpeakerRatingFragment";

    private ListView mSpeakerRatingListView;
    private SpeakerRatingAdapter mSpeakerRatingAdapter;

    /**
     * Both UIDs stay null when no arguments are given; when sessionUid is absent, no rating is
     * pinned to the top of the list.
     */
    private String speakerUid = null;
    private String sessionUid = null;
    /**
     * Set once in onCreate and read again in fillContainerWithViews, so the two methods agree on
     * which view exists: only the list branch creates the list view and adapter, and only the
     * other branch creates primaryTextView.
     */
    private int speakerRatingsCount;

    private TextView primaryTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.speakerUid = getArguments().getString(SPEAKER_UID);
            this.sessionUid = getArguments().getString(SESSION_UID);
        }

        // The list is fetched here only for its size; refreshSpeakerRatingsData fetches it again
        // to build the rows.
        speakerRatingsCount = ManagedObjectContext.getInstance().getSpeakerRatingBySpeakerUID(this.speakerUid).size();

        if (speakerRatingsCount > 0) {
            mSpeakerRatingListView = new ListView(getActivity());
            mSpeakerRatingAdapter = new SpeakerRatingAdapter();
            // Rows are added before the adapter is attached, so the notify call made by each
            // addItem reaches no list view yet.
            refreshSpeakerRatingsData();
            mSpeakerRatingListView.setAdapter(mSpeakerRatingAdapter);
        } else {
            primaryTextView = new TextView(getActivity());
            primaryTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            primaryTextView.setGravity(Gravity.CENTER);

            primaryTextView.setText(getResources().getString(R.string.no_valid_sessions_found));
        }

    }

    /**
     * Returns null, after logging an error, when args is null or lacks SPEAKER_UID, so callers
     * must check the result; SESSION_UID is optional.
     */
    public static SpeakerRatingFragment newInstance(Bundle args) {
        SpeakerRatingFragment fragment = null;

        if (args != null && args.containsKey(SPEAKER_UID)) {
            fragment = new SpeakerRatingFragment();
            fragment.setArguments(args);
        } else {
            Log.e(LOG_TAG, "Speaker Arguments invalid");
        }
        return fragment;
    }

    @Override
    public void fillContainerWithViews(ViewGroup container, TextView leftTextView, TextView rightTextView) {
        // With ratings, the left text view becomes a Save Rating button that writes the pending
        // ratings and then dismisses the popup; without ratings only the message view is added and
        // the left text view is left as it was.
        if (speakerRatingsCount > 0) {
            container.addView(mSpeakerRatingListView);
            leftTextView.setText("Save Rating");
            leftTextView.setVisibility(View.VISIBLE);
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSpeakerRatingAdapter.saveRatings();
                    dismiss();
                }
            });
            primaryTextView = leftTextView;
        } else {
            container.addView(primaryTextView);
        }
    }

    /**
     * Adapter used to show session titles and the corresponding speaker rating bars
     */
    class SpeakerRatingAdapter extends BaseAdapter {

        /**
         * Holds the data that is bound to the listview
         */
        private ArrayList<Object> mSpeakerRatingData = new ArrayList<>();
        private LayoutInflater mInflater;
        /**
         * Pending ratings keyed by list position; a key exists only for a position whose rating
         * bar reported a change, and the model objects are untouched until saveRatings copies
         * these values into them.
         */
        private SparseIntArray mPositionRatingHolderArray;

        /**
         * Constructor to initialize the inflater and the rating holder
         */
        public SpeakerRatingAdapter() {
            super();
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPositionRatingHolderArray = new SparseIntArray();
        }

        @Override
        public int getItemViewType(int position) {
            // Session names are stored as Strings and ratings as SpeakerRating objects, so the
            // element's class picks the row layout; any non-String, null included, is treated as a
            // rating row.
            return (mSpeakerRatingData.get(position) instanceof String) ? (TYPE_SESSION)
                    : (TYPE_SPEAKER_RATING_BAR);
        }

        /**
         * Add item to speaker rating list which can hold a title, or a rating bar
         *
         * @param item
         */
        public void addItem(Object item) {
            mSpeakerRatingData.add(item);
            // Notifies on every add, so building a list of n items triggers n refreshes.
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mSpeakerRatingData.size();
        }

        @Override
        public Object getItem(int position) {
            return mSpeakerRatingData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs, so an ID only identifies a row while the list is not
            // rebuilt.
            return position;
        }

        /**
         * Clear the speaker rating list
         */
        public void clearItems() {
            mSpeakerRatingData.clear();
        }

        /**
         * Copies each pending rating into its SpeakerRating, sets both dirty flags and recomputes
         * the speaker's rated flag after each copy; positions holding a session name are skipped.
         * The context is saved once at the end, even when nothing changed. Example: pending {1: 4,
         * 3: 0} sets position 1 to 4 and position 3 to 0, and the flag ends true because position
         * 1 is positive.
         */
        public void saveRatings() {
            // keyAt walks keys in ascending order; the speaker's rated flag reflects all listed
            // ratings, not only the highest changed position.
            for (int i = 0; i < mPositionRatingHolderArray.size(); i++) {
                int key = mPositionRatingHolderArray.keyAt(i);
                int rating = mPositionRatingHolderArray.get(key);
                if (mSpeakerRatingData.get(key) instanceof SpeakerRating) {
                    SpeakerRating sRating = (SpeakerRating) mSpeakerRatingData
                            .get(key);

                    sRating.setRating(rating);
                    sRating.setRecordDirty(true);
                    sRating.setDirty(true);

                    // The speaker is looked up again for every pending rating position; if no
                    // speaker matches speakerUid, only the ratings are updated.
                    Speaker sSpeaker = ManagedObjectContext.getInstance().findSpeakerByUID(speakerUid);

                    if (sSpeaker != null) {
                        // The rated flag is set while any listed rating is positive, and cleared
                        // otherwise.
                        sSpeaker.setIsRateAdded(hasPositiveRating());
                        sSpeaker.setRecordDirty(true);
                    }
                }
            }
            ManagedObjectContext.getInstance().save();

        }

        /**
         * Scans every row, edited or not, and returns true at the first SpeakerRating above zero;
         * an empty list, or one with only zero ratings, returns false.
         */
        private boolean hasPositiveRating() {
            for (Object item : mSpeakerRatingData) {
                if (item instanceof SpeakerRating && ((SpeakerRating) item).getRating() > 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * ListView hands back a convertView of the same view type, so a recycled holder has
         * speakerRatingBar set for rating rows and speakerRatingTextView set for title rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SpeakerRatingViewHolder speakerRatingViewHolder;
            int rowType = getItemViewType(position);

            if (convertView == null) {
                speakerRatingViewHolder = new SpeakerRatingViewHolder();
                switch (rowType) {
                    case TYPE_SPEAKER_RATING_BAR:
                        convertView = mInflater.inflate(R.layout.speaker_rating_card_layout, null);
                        speakerRatingViewHolder.speakerRatingBar = (RatingBar) convertView.findViewById(R.id.speaker_rating_bar);
                        break;
                    case TYPE_SESSION:
                        convertView = mInflater.inflate(R.layout.speaker_note_session_title_card_layout, null);
                        speakerRatingViewHolder.speakerRatingTextView = (TextView) convertView.findViewById(R.id.speaker_note_name);
                         break;
                }
                convertView.setTag(speakerRatingViewHolder);
            } else {
                speakerRatingViewHolder = (SpeakerRatingViewHolder) convertView.getTag();
            }

            if (rowType == TYPE_SPEAKER_RATING_BAR) {
                // A new listener is set on every bind because a recycled bar still holds its
                // previous row's listener; replacing it before setRating means any change callback
                // records under this row's position. The float is truncated, so a rating of 3.5 is
                // stored as 3.
                speakerRatingViewHolder.speakerRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        mPositionRatingHolderArray.put(position, (int) rating);
                    }
                });

                SpeakerRating speakerRating = (SpeakerRating) mSpeakerRatingData.get(position);

                if (speakerRating != null) {
                    // -1 is the default for a missing key, so a pending value of 0 or more is
                    // shown instead of the stored one; for example, a pending 4 at this position
                    // shows 4 even if the record still holds 2.
                    if (mPositionRatingHolderArray.get(position, -1) > -1) {
                        speakerRatingViewHolder.speakerRatingBar.setRating((float) mPositionRatingHolderArray.get(position));
                    } else {
                        speakerRatingViewHolder.speakerRatingBar.setRating((float) ((SpeakerRating) mSpeakerRatingData.get(position)).getRating());
                    }
                    speakerRatingViewHolder.speakerRatingBar.setVisibility(View.VISIBLE);
                } else {
                    speakerRatingViewHolder.speakerRatingBar.setVisibility(View.GONE);
                }
            } else if (rowType == TYPE_SESSION) {
                String item = (String) mSpeakerRatingData.get(position);

                if (item != null) {
                    // Title rows are prefixed, so a session named Keynote shows as "Rate Session :
                    // Keynote".
                    speakerRatingViewHolder.speakerRatingTextView.setText("Rate Session : " + ((String) mSpeakerRatingData.get(position)));
                    speakerRatingViewHolder.speakerRatingTextView.setVisibility(View.VISIBLE);
                } else {
                    speakerRatingViewHolder.speakerRatingTextView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * View Holder class declaration to hold the session item views
         */
        public class SpeakerRatingViewHolder {
            public RatingBar speakerRatingBar;
            public TextView speakerRatingTextView;
        }
    }

    /**
     * To refresh speaker ratings list
     */
    private void refreshSpeakerRatingsData() {
        // Builds the rows as pairs of session name then rating. The rating for sessionUid goes
        // first, when both UIDs are set and that rating exists; the speaker's other ratings follow
        // in the order returned. A rating is skipped when its session matches the previous
        // rating's session or the pinned session. A rating whose session can't be found adds no
        // rows. Example: sessions A, A, B with B pinned give rows B, rating B, A, rating A.
        SpeakerRating sFetchedRating;
        String lastKnownSessionUID = "";
        SpeakerRating sCurrentSessionRating = null;

        //For current session rating of the speaker
        if (!TextUtils.isEmpty(sessionUid) && !TextUtils.isEmpty(speakerUid)) {
            sCurrentSessionRating = ManagedObjectContext.getInstance().findSpeakerRatingBySpeakerSessionUid(speakerUid, sessionUid);

            if (sCurrentSessionRating != null) {
                // The pinned session's name is looked up through Session.getSession for the
                // current show, while the other rows use findSessionByUID.
                mSpeakerRatingAdapter.addItem(Session.getSession(ManagedObjectContext.getInstance(), sCurrentSessionRating.getSessionUID(), AttendeeApp.getCurrentShow()).getName());
                mSpeakerRatingAdapter.addItem(sCurrentSessionRating);
                lastKnownSessionUID = sCurrentSessionRating.getSessionUID();
            }
        }

        for (SpeakerRating sRating : ManagedObjectContext.getInstance().getSpeakerRatingBySpeakerUID(this.speakerUid)) {
            // Only the previous element is compared, so repeats of a session are dropped only when
            // they are adjacent in the returned list.
            if (!sRating.getSessionUID().equals(lastKnownSessionUID)) {
                if (sCurrentSessionRating != null) {
                    // The continue skips the update of lastKnownSessionUID below, so the next
                    // rating is compared with the one before the pinned session's rating.
                    if (sCurrentSessionRating != null && sRating.getSessionUID().equals(sCurrentSessionRating.getSessionUID())) {
                        continue;
                    }
                }
                sFetchedRating = sRating;

                Session sFetchedSession = ManagedObjectContext.getInstance().findSessionByUID(sFetchedRating.getSessionUID());

                if (sFetchedSession != null) {

                    // A session with an empty name still gets its rating row but no title row, so
                    // that rating follows straight after the previous pair.
                    if (!TextUtils.isEmpty(sFetchedSession.getName())) {
                        mSpeakerRatingAdapter.addItem(sFetchedSession.getName());
                    }
                    mSpeakerRatingAdapter.addItem(sRating);
                }
            }

            lastKnownSessionUID = sRating.getSessionUID();
        }

        mSpeakerRatingAdapter.notifyDataSetChanged();
    }
}
