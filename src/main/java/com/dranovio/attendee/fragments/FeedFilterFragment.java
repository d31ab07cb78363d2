/*
 * Shows the hashtags of one feed as checkable filter rows and reports each check or uncheck to the
 * host activity through OnFeedFilterSelectedListener. setUpPages builds or refreshes the list. It
 * runs 300 ms after the activity is created and runs again when the block data source finishes.
 * Each row's id is its feedUid and hashtag joined by an underscore, and a row is shown checked
 * when mSelectedFeeds contains that id. The host can replace that list through updateFeedData. A
 * parallel itemChecked array keeps one flag per list position and is saved in the instance state.
 */
package com.dranovio.attendee.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.ui.AttendeeListCursorAdapter;
import com.dranovio.attendee.ui.PullDownListViewTouchListener;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.util.FeedUtils;

import java.util.ArrayList;

/**
 * Implements the data-source delegate so a finished load can rebuild the list; both scroll
 * callbacks are empty.
 */
public class FeedFilterFragment extends Fragment implements BlockDataSource.BlockDataSourceDelegate, AbsListView.OnScrollListener {

    private static final String[] HASHTAG_COLUMNS = new String []{
            "_id", "uid", "hashtag", "sequence"};
    /**
     * Decides what setUpPages builds: only "FEEDS" creates a list. In onCreate, a null value means
     * the fields were not set by newInstance and must be read from the arguments.
     */
    public String mSelectedFilterItem;
    /**
     * Holds the selected ids in feedUid_hashtag form. This class only reads it, to decide checkbox
     * state and whether a click selects or deselects.
     */
    public ArrayList<String> mSelectedFeeds;
    private OnFeedFilterSelectedListener mCallback;

    private String selectedFilterUid;

    private ProgressDialog progressDialog;
    private HashTagsAdapter hashTagsAdapter;

    /**
     * Holds one flag per cursor row, indexed by list position; setUpPages reallocates it to the
     * current cursor's row count.
     */
    private boolean itemChecked[];

    ListView exhibitorsList;


    /**
     * The arguments are stored into fields and also kept in the arguments Bundle so they survive recreation.
     */
    public static FeedFilterFragment newInstance(String columnUid,String selectedFilter,ArrayList<String> selectedValues) {

        FeedFilterFragment filterFragment =
                new FeedFilterFragment();
        filterFragment.selectedFilterUid =columnUid;
        filterFragment.mSelectedFilterItem =selectedFilter;
        filterFragment.mSelectedFeeds =selectedValues;

        Bundle args = new Bundle();
        args.putString("columnUid", columnUid);
        args.putString("selectedFilter", selectedFilter);
        args.putStringArrayList("selectedValues", selectedValues);
        filterFragment.setArguments(args);


        return filterFragment;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Swaps in the new selection and redraws the rows so getView re-checks each checkbox against
     * it. Before setUpPages has created the adapter, only the field changes.
     */
    public void updateFeedData(ArrayList<String> sFeeds){

        mSelectedFeeds = sFeeds;

        if (hashTagsAdapter!=null)
            hashTagsAdapter.notifyDataSetChanged();
    }

    public interface OnFeedFilterSelectedListener{
        public void onFeedFiltersSelected(String selectedFilterId);
        public void onFeedFiltersDeSelected(String selectedFilterId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // A fragment recreated by the system skips newInstance, so these fields are null and are
        // restored from the saved arguments; a fresh newInstance fragment skips this block.
        if (mSelectedFilterItem == null && args != null) {
            selectedFilterUid = args.getString("columnUid");
            mSelectedFilterItem = args.getString("selectedFilter");
            mSelectedFeeds = args.getStringArrayList("selectedValues");
        }

        ((FilterActivity)getActivity()).enableSearchMenu(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not applied; the
        // header separator is hidden for this list.
        View v = inflater.inflate(R.layout.exhibitorfilterlayout, null);
        exhibitorsList = (ListView)v.findViewById(R.id.exhibitorFilterListView);
        View headerSeparator = v.findViewById(R.id.headerSeparator);
        headerSeparator.setVisibility(View.GONE);


        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        exhibitorsList.setItemsCanFocus(true);

        exhibitorsList.setOnTouchListener(new PullDownListViewTouchListener(exhibitorsList, (FilterActivity) getActivity()));


        // Posts setUpPages to this thread's looper to run 300 ms later instead of building the
        // list immediately.
        Handler handler = new Handler ();
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                setUpPages ();
            }
        },300);


        // setUpPages allocates a new itemChecked when it runs, so the array restored here is
        // replaced after the delay.
        if(savedInstanceState!=null){
            itemChecked = savedInstanceState.getBooleanArray("itemChecked");
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time if the host cannot receive filter callbacks, rethrowing with a
            // clearer message.
            mCallback = (OnFeedFilterSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFiltersSelectedListener");
        }
    }


    @Override
    public void onResume() {


        super.onResume ();

    }

    private void setUpPages () {
        switch (mSelectedFilterItem) {
            case "FEEDS": {
                // The first build passes empty from/to mappings because getView binds the row
                // widgets itself, and "sequence" is the index column. Later builds close the old
                // cursor and swap in a fresh query for the same feed.
                if (hashTagsAdapter==null){

                    hashTagsAdapter = new HashTagsAdapter(getActivity(),
                            R.layout.exhibitors_filter_list_item,
                            FeedUtils.getHashTagsForFeedUid(selectedFilterUid),
                            new String[] {},
                            new int[]{},
                            0,
                            "sequence");
                }else {
                    hashTagsAdapter.getCursor().close();
                    hashTagsAdapter.changeCursor(FeedUtils.getHashTagsForFeedUid(selectedFilterUid));
                }

                // Sized to the cursor's row count, so 5 hashtags give five false flags; any
                // earlier flags are dropped.
                itemChecked = new boolean[hashTagsAdapter.getCursor().getCount()];

                exhibitorsList.setAdapter(hashTagsAdapter);

                exhibitorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Builds the same id that getView uses, e.g. feedUid "7" and hashtag
                        // "expo" give "7_expo".
                        Cursor cursor = hashTagsAdapter.getCursor();

                        if (cursor.moveToPosition(i)) {

                            cursor.getInt(cursor.getColumnIndex("_id"));
                            String selectedUid = cursor.getString(cursor.getColumnIndex("feedUid"));
                            String hashTag = cursor.getString(cursor.getColumnIndex("hashtag"));

                            String selectedFilterId = selectedUid + "_" + hashTag;

                            itemChecked[i] = !itemChecked[i];

                            // Chooses select or deselect from mSelectedFeeds, not from
                            // itemChecked. The list itself is not changed here, so the checkbox
                            // shows whatever mSelectedFeeds holds the next time getView runs.
                            if (mSelectedFeeds.contains(selectedFilterId)) {
                                mCallback.onFeedFiltersDeSelected(selectedFilterId);
                            } else {
                                mCallback.onFeedFiltersSelected(selectedFilterId);
                            }

                            hashTagsAdapter.notifyDataSetChanged();
                        }
                    }
                });




                break;

            }

        }


    }


    @Override
    public void blockDataSourceFinishedProcessing() {
        // Any open dialog is dismissed first, then runOnUiThread makes sure the list rebuild
        // touches views on the UI thread.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpPages();
            }
        });
    }

    @Override
    public void onDestroy() {

        ((FilterActivity)getActivity()).enableSearchMenu(false);
        // Releases the adapter's cursor; the null checks cover a fragment destroyed before
        // setUpPages ran.
        if (hashTagsAdapter != null && hashTagsAdapter.getCursor() != null) {
            hashTagsAdapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores null when setUpPages never ran.
        outState.putBooleanArray("itemChecked", itemChecked);
    }

    /**
     * Binds each hashtag row itself: name text, hidden count label, and a checkbox tied to the
     * selection list.
     */
    private class HashTagsAdapter extends AttendeeListCursorAdapter  {

        public HashTagsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String indexColumnName) {
            super(context, layout, c, from, to, 0, indexColumnName,false);

            // Clears any existing flags for the rows; when itemChecked has not been allocated yet,
            // as on the first build, nothing happens.
            for(int i = 0 ; i < getCount();  i++){
                if(itemChecked!=null) itemChecked[i] = false;
            }


        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The base adapter inflates or recycles the row, and the widgets are then rebound for
            // this position.
            View row = super.getView(position, convertView, parent);
            // Captured so the click listener can update the flag for this row.
            final int tempPos = position;
            Log.d("Hashtags---", "View Generated");

            Cursor cursor = getCursor ();

            if (cursor.moveToPosition(position)) {

                cursor.getInt(cursor.getColumnIndex("_id"));
                String selectedUid = cursor.getString(cursor.getColumnIndex("feedUid"));
                String hashTag = cursor.getString(cursor.getColumnIndex("hashtag"));

                final String selectedFilterId = selectedUid + "_" + hashTag;

                CheckBox cBox = (CheckBox) row.findViewById(R.id.filter_checkbox);

                // Rows are recycled, so the listener is replaced on every bind. By the time
                // onClick runs, the click has already toggled the box, so isChecked gives the new
                // state.
                cBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        CheckBox cb = (CheckBox)view.findViewById(R.id.filter_checkbox);


                        if(cb.isChecked()){
                            itemChecked[tempPos] = true;
                            mCallback.onFeedFiltersSelected(selectedFilterId);
                        } else{
                            itemChecked[tempPos] = false;
                            mCallback.onFeedFiltersDeSelected(selectedFilterId);

                        }

                    }
                });


                // setChecked does not fire OnClickListener, so binding a row never reports a
                // selection to the host.
                cBox.setChecked(mSelectedFeeds != null && mSelectedFeeds.contains(selectedFilterId));

                TextView filterName = (TextView)row.findViewById(R.id.filter_name_text_view);
                View countTxtView = row.findViewById(R.id.filter_results_count_label);

                // The count label is hidden and only the hashtag text is shown.
                countTxtView.setVisibility(View.GONE);
                filterName.setText(hashTag);


            }


            return row;
        }
    };
}
