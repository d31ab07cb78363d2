/*
 * Shows the current show's exhibitors from the local database as a RecyclerView of cards, narrowed
 * by filter flags, a uid IN clause built from filter-screen selections, a clause translated from
 * the dashboard item's filter expression, and a name search. Every change goes through
 * getNewExhibitorsCursor, which builds one SQL predicate from that shared state, and refreshList,
 * which swaps the adapter's cursor and reruns the deferred section indexing for the fast scroller.
 * FilterActivity results set the flags, inClause and removable bubbles, and tapping a bubble
 * removes its selection and rebuilds inClause. Pull-to-refresh runs four web actions one AsyncTask
 * at a time, chained through the static count, and an update broadcast makes the list reload. Card
 * buttons edit notes, visited and My Exhibitors state, open the map, or walk through date, time
 * and duration dialogs to request an appointment, while a Timer rotates sponsor banners between
 * onResume and onPause.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.Dashboard;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorFilterCriteria;
import com.dranovio.attendee.models.ExhibitorNote;
import com.dranovio.attendee.models.Exhibitor_FilterCriteria;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.Item;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Section;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.AttendeeListCursorAdapter;
import com.dranovio.attendee.ui.Bubble;
import com.dranovio.attendee.ui.BubbleAdapter;
import com.dranovio.attendee.ui.BubbleView;
import com.dranovio.attendee.ui.ExhibitorCardLayout;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.GothamDatePickerDialog;
import com.dranovio.attendee.ui.GothamTimePickerDialog;
import com.dranovio.attendee.ui.MainBubbleViewAdapter;
import com.dranovio.attendee.ui.OnBubbleClickListener;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.Tag;
import com.dranovio.attendee.ui.WrapContentLinearLayoutManager;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.DropDownAnimation;
import com.dranovio.attendee.util.TrackingCursor;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.AuthenticatedWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.ExhibitorContactMEFlagsWebAction;
import com.dranovio.attendee.webservices.ExhibitorFilterWebAction;
import com.dranovio.attendee.webservices.ExhibitorFlagsWebAction;
import com.dranovio.attendee.webservices.ExhibitorListWebAction;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.attendee.webservices.SetExhibitorFlagsWebAction;
import com.dranovio.attendee.widgets.IndexableRecylerView;
import com.dranovio.webservices.WebAction;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Besides showing the list, the fragment acts as the cursor-adapter callback, the swipe-refresh
 * listener and the bubble click listener; onAttach requires the host activity to implement
 * OnMyExhibitorsRemovedListener.
 */
public class ExhibitorFragment extends Fragment implements AttendeeListCursorAdapter.IAttendeeListCursorAdapter, SwipeRefreshLayout.OnRefreshListener, OnBubbleClickListener {
    /**
     * Saved and restored under "EXHIBITOR_TYPE". In onActivityCreated the value 2 limits the
     * loading check to the exhibitor list request alone, and an applied filter result sets it back
     * to 0.
     */
    public int exhibitorSelectionType = 0;

    /**
     * Substring matched by the name LIKE condition of every list query; handleSearchIntent sets it
     * to the search text with its single quotes already doubled.
     */
    public CharSequence filterConstraint = "";
    /**
     * Monitor the update receiver holds while it recomputes the dashboard clause and reloads the
     * list.
     */
    private final Object lock = new Object();

    ProgressBar mProgressBar;
    private TextView noExhibitorsLabel;
    private ImageView noMyExhibitorsImageView;

    IndexableRecylerView exhibitorsList;
    SwipeRefreshLayout exhibitorRefreshLayout;


    /**
     * The value "All" leaves the show code out of the predicate; any other value adds a showCode
     * equality condition.
     */
    String showCodeSelected = "All";
    /**
     * Each flag adds one fixed condition to the list predicate. They are set from a filter-screen
     * result and cleared by resetExhibitorFlag or by removing the matching bubble.
     */
    boolean scannedExhibitorFilterFlag, visitedExhibitorFilterFlag, recommendedExhibitorFlag, featuredExhibitorFlag, myExhibitorFilterFlag, notesExhibitorFlag;
    /**
     * Uid of the exhibitor an appointment is being requested for. It is kept here because the
     * duration dialog's listener, the last step of the date, time and duration chain, reads it.
     */
    String selExhibitorUID;

    private ExhibitorListAdapter exhibitorListAdapter;


    protected Sponsor displayedSponsor;

    /**
     * The four actions of one pull-to-refresh, started in array order by GetExhibitorDataTask with
     * count as the index.
     */
    private WebAction[] webActions;
    private GetExhibitorDataTask getExhibitorDataTask;

    WrapContentLinearLayoutManager mLayoutManager;

    Handler handler;


    /**
     * Ids accepted by onCreateDialog; only the fragment's own methods pass them.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    static final int DURATION_DIALOG_ID = 2;

    Show mCurrentShow;

    private OnMyExhibitorsRemovedListener mCallback;
    /**
     * Cursor currently shown by the list; the scroll listener reads it for the sticky header and
     * onDestroy closes it.
     */
    private Cursor exbCursor;

    /**
     * Index of the next web action in the refresh chain. Because it is static, every instance of
     * the fragment shares it.
     */
    private static int count = 0;

    public ActionMode mMode;


    private ImageView adImageView = null;
    private Timer timer;
    private Runnable sponsorRunnable = null;
    /**
     * Projection for the list query and for the related-entity query in getExhibitorUids; the
     * adapter, scroll listener and indexer read these columns by name.
     */
    public static final String[] EXHIBITOR_COLUMNS = new String[]{"_id", "uid", "name", "mine", "location", "visited", "matchType",
            "isFeatured", "showCode", "imageURL", "purchasedLeadRetrieval", "note_id", "isNoteAdded", "noteDirty", "sortBooth", "prematched", "isFeatured", "appointmentsEnabled"};

    /**
     * Last search text, with quotes doubled. While it is non-empty, pull-to-refresh stays off at
     * the top of the list and onPrepareOptionsMenu re-expands the search view with it.
     */
    private String query = "";

    private TextView mStickyHeaderTextView;
    /**
     * Parallel lists filled by findSections: the first characters that open a section and the
     * adapter positions where those sections start, handed together to the fast scroller.
     */
    private List<String> mSectionNames = new ArrayList<>();
    private List<Integer> mSectionPositions = new ArrayList<>();

    /**
     * Static, so the chosen order carries over to later instances. True orders by sortBooth, turns
     * off the letter index and makes card separators follow changes of isFeatured instead of
     * initials.
     */
    static boolean sortByBooth;

    /**
     * Read only by onPrepareOptionsMenu, where a non-empty list selects the reset variant of the
     * filter icon.
     */
    ArrayList<String> selectedFiterByMapsOrgIds = new ArrayList<>();
    ArrayList<String> selectedFilterCriteriaIds = new ArrayList<>();
    /**
     * inClause holds quoted exhibitor uids joined by commas, such as 'a','b', with no trailing
     * comma; filterInClause holds a complete SQL condition from the dashboard filter or is empty.
     * Both are static, so onCreate clears inClause for each new instance.
     */
    static String inClause = "", filterInClause = "";


    /**
     * Banner definitions reloaded by getBannerItemsForExhibitor on every cursor rebuild;
     * onBindViewHolder matches row flags against them to choose the banners on each card.
     */
    FilterItem bannerFields;
    /**
     * Current filter selections keyed by filter master uid; passed to FilterActivity and replaced
     * by the object it returns.
     */
    FilterItem selectedFilterItems;

    private BubbleAdapter mBubbleAdapter;
    private BubbleView mBubbleView;
    /**
     * Set by the expand button and cleared by collapsing. Expanding the panel turns
     * pull-to-refresh off and collapsing it turns it back on.
     */
    private boolean isBubbleViewExpand = false;
    private FrameLayout mBubbleCollapseView;

    private FontAwesomeTextView mBubbleExpandBtn;

    /**
     * Created with the fragment and reused for every refresh through setExhibitorCursor and start.
     */
    LoadExhibitorIndexThread mLoadExhibitorIndexThread = new LoadExhibitorIndexThread();
    /**
     * Minutes offered by the duration picker. The picker's value, 0 to 3, indexes this array, so
     * the value 2 yields "45".
     */
    String[] displayDurations = {"15", "30", "45", "60"};
    /**
     * Date and time picked in the first two dialogs, held until the duration dialog's Save
     * combines them.
     */
    private int mYear;
    private int mMonth;
    private int mDay, mHour, mMinute;
    boolean isVisible;
    private Calendar maxCalendar, minCalendar;
    private AlertDialog durationDialog;
    private GothamDatePickerDialog datePickerDialog;
    private GothamTimePickerDialog timePickerDialog;
    private NumberPicker durationSpinner;
    protected String mDuration;
    private SharedPreferences settings;
    /**
     * Quoted filter group uid from the matching dashboard item, sent to FilterActivity as the
     * included or excluded group; empty when no item sets it.
     */
    private String mIncludedExhibitor = "", mExcludedExhibitor = "";
    /**
     * Dashboard item name from the "DISPLAY_NAME" argument; getDashBoardFilter looks for a FILTER
     * item with exactly this name.
     */
    String mDisplayName = "";
    private String TAG = "ExhibitorFrag";

    /**
     * Registered in onResume for the exhibitor and filter update actions and removed in onPause.
     * It recomputes the dashboard clause before reloading, so the new cursor reflects both
     * changes.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (lock) {
                getDashBoardFilter();
                refreshList();
            }
        }
    };

    /**
     * Starts a refresh chain by running webActions[0], and each task's onPostExecute starts the
     * next. Traced: count 0 runs action 0 and becomes 1, later tasks run actions 1, 2 and 3 and
     * raise it to 4, and the task that ran action 3 then sees 4, hides the spinner and resets
     * count to 0.
     */
    @Override
    public void onRefresh() {

        webActions = new NativeWebAction[]{new ExhibitorListWebAction(), new ExhibitorFlagsWebAction(),
                new SetExhibitorFlagsWebAction(), new ExhibitorContactMEFlagsWebAction()
        };
        // API 11 and later run the task on the thread-pool executor; older releases use plain
        // execute.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getExhibitorDataTask = new GetExhibitorDataTask();
            getExhibitorDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webActions[0]);
        } else {
            getExhibitorDataTask = new GetExhibitorDataTask();
            getExhibitorDataTask.execute(webActions[0]);
        }
        count++;
    }

    /**
     * A tap on "Clear all" drops every selection. Any other bubble removes only the selection
     * whose filter id matches it. After a removal the dashboard clause is recomputed and the list
     * reloaded.
     */
    @Override
    public void onBubbleClick(Bubble bubble) {
        boolean isBubbleRemoved = false;

        if (bubble.getText().equals(getResources().getString(R.string.clear_all))) {

            // Removing through the key set's iterator empties the selection map itself.
            Iterator<String> iterator = selectedFilterItems.getSelectedFilters().keySet().iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }

            // resetExhibitorFlag also clears the static inClause, so the reload below shows the
            // list limited only by the dashboard clause, show code and search text.
            resetExhibitorFlag();

            mBubbleAdapter.removeAllBubbles();
            selectedFilterCriteriaIds.clear();
            getDashBoardFilter();
            refreshList();
        } else {

            // The keys are copied into a CopyOnWriteArrayList, so removing selections inside the
            // loop does not disturb the iteration.
            List<String> tempFilterList = new CopyOnWriteArrayList<String>();
            tempFilterList.addAll(selectedFilterItems.getSelectedFilters().keySet());
            for (Iterator<String> iterator = tempFilterList.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(key);
                // Every selected key must resolve to a filter master. The switch acts only on the
                // filter whose uid matches the bubble, and for flag-type filters it also clears
                // the matching flag.
                switch (filter.getFilterType()) {
                    case "EXH_FEA":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            featuredExhibitorFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "EXH_SCAN":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            scannedExhibitorFilterFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "EXH_MINE":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            myExhibitorFilterFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "EXH_VISIT":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            visitedExhibitorFilterFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "EXH_NOTE":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            notesExhibitorFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "EXH_MATCH":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            recommendedExhibitorFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "EXH_ADD":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    // Category bubbles carry "<filterUid>-<categoryId>", the form built in
                    // onActivityResult, so contains() is used instead of equals(). For "f9-42" the
                    // split gives "f9" and "42", and the exhibitors of category 42 are taken out
                    // of that filter's selected values.
                    case "EXH_PCT":
                        if (bubble.getFilterId().contains(filter.getUid())) {
                            String[] UID_ID = bubble.getFilterId().split("-");
                            // An id whose parts contain further hyphens splits into more than two
                            // pieces and removes nothing.
                            if (UID_ID.length == 2) {
                                ArrayList<String> selectedExhibitors = ManagedObjectContext.getInstance().findExhibitorIdForCategory(Integer.parseInt(UID_ID[1]));
                                selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedExhibitors);
                                mBubbleAdapter.remove(bubble);
                                isBubbleRemoved = true;
                            }
                        }
                        break;
                }
            }


            // inClause is rebuilt from scratch as the union of the value ids still held by all
            // remaining selections. Ids u1 and u2 give 'u1','u2', and cutting the trailing comma
            // leaves 'u1','u2'.
            if (isBubbleRemoved) {
                inClause = "";
                // Once the last selection is gone, the flags and bubbles are cleared too, the same
                // as in the Clear all branch.
                if (selectedFilterItems.getSelectedFilters().keySet().size() == 0) {
                    selectedFilterItems.getSelectedFilters().clear();
                    resetExhibitorFlag();

                    mBubbleAdapter.removeAllBubbles();
                    selectedFilterCriteriaIds.clear();
                }
                selectedFilterCriteriaIds = new ArrayList<>();
                for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) {
                    selectedFilterCriteriaIds.addAll(selectedFilterItems.get(filterKey).mSelectedValueIds);
                }
                if (selectedFilterCriteriaIds.size() > 0) {
                    for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                        inClause += "'" + selectedFilterCriteriaIds.get(i) + "',";
                    }
                } else {
                    inClause = "";
                }
                inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";
                getDashBoardFilter();
                refreshList();
            }

        }
    }

    /**
     * Waits 500 ms before reading the bubble view's height. A positive height expands a collapsed
     * panel from one bubble row to the full height plus 60 and turns pull-to-refresh off; a height
     * of zero hides the container.
     */
    @Override
    public void onBubbleClicked() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((mBubbleView.getHeight()) > 0) {

                    if (!isBubbleViewExpand) {
                        DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight() + 60);
                        exhibitorRefreshLayout.setEnabled(false);
                    }
                } else {
                    mBubbleCollapseView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Fails at once with a ClassCastException when the host activity does not implement the
     * listener that onActivityResult calls back.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnMyExhibitorsRemovedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Resets the filter state at creation; without this, the static inClause would keep a previous
     * instance's selection. The fragment needs arguments that hold "DISPLAY_NAME", which
     * getDashBoardFilter uses at once so that filterInClause is ready before onActivityCreated
     * builds the first cursor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        selectedFilterCriteriaIds = new ArrayList<>();
        selectedFiterByMapsOrgIds = new ArrayList<>();
        inClause = "";
        myExhibitorFilterFlag = false;
        visitedExhibitorFilterFlag = false;
        scannedExhibitorFilterFlag = false;
        recommendedExhibitorFlag = false;
        featuredExhibitorFlag = false;
        notesExhibitorFlag = false;
        handler = new Handler();
        mDisplayName = getArguments().getString("DISPLAY_NAME");
        mRemoveFilterList = new ArrayList<>();
        getDashBoardFilter();
    }


    /**
     * Builds the view hierarchy, restores the saved selection type and wires the bubble panel. The
     * list adapter is attached later, in onActivityCreated or refreshList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMode != null) {
            mMode.finish();
        }
        View view = inflater.inflate(R.layout.exhibitors_fragment_layout, null);


        // A saved type from onSaveInstanceState overrides the field's default of 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXHIBITOR_TYPE")) {
            exhibitorSelectionType = savedInstanceState.getInt("EXHIBITOR_TYPE");
        }

        noExhibitorsLabel = (TextView) view.findViewById(R.id.no_exhibitors_label);
        noMyExhibitorsImageView = (ImageView) view.findViewById(R.id.exhibitors_placeholder_image);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_myexhibitors);
        exhibitorRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.exhibitorRefreshLayout);
        exhibitorsList = (IndexableRecylerView) view.findViewById(R.id.exhibitorsList);
        exhibitorsList.setFastScrollEnabled(true);
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        exhibitorsList.setLayoutManager(mLayoutManager);
        exhibitorRefreshLayout.setOnRefreshListener(this);

        // New, empty selection and banner holders are made whenever the view is built, while the
        // flags and static clauses keep their values.
        selectedFilterItems = new FilterItem();
        bannerFields = new FilterItem();
        mCurrentShow = AttendeeApp.getCurrentShow();

        settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        mBubbleAdapter = new MainBubbleViewAdapter(getActivity());
        mBubbleView = (BubbleView) view.findViewById(R.id.bubble_layout);
        mBubbleCollapseView = (FrameLayout) view.findViewById(R.id.bubble_expand_collapse);
        mBubbleExpandBtn = (FontAwesomeTextView) view.findViewById(R.id.bubble_expand_btn);

        mBubbleView.setAdapter(mBubbleAdapter);
        mBubbleView.setBubbleLayoutRes(R.layout.bubble_item);
        mBubbleView.setBubbleBackgroundColor(getResources().getColor(R.color.toolbarBackgroundColor));
        mBubbleView.setBubbleBackgroundColorSelected(getResources().getColor(R.color.translucent_gray));

        // Toggles the bubble panel between one bubble row and its full height plus 60. Collapsing
        // re-enables pull-to-refresh and expanding disables it, and the arrow symbol shows the
        // direction of the next toggle.
        mBubbleExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBubbleCollapseView.clearAnimation();
                if (isBubbleViewExpand) {
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                    DropDownAnimation.collapse(mBubbleCollapseView, (mBubbleView.getHeight() + 60), mBubbleView.getBubbleItemHeight());
                    exhibitorRefreshLayout.setEnabled(true);

                } else {
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_up_arrow));
                    DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), (mBubbleView.getHeight() + 60));
                    exhibitorRefreshLayout.setEnabled(false);
                }
                isBubbleViewExpand = !isBubbleViewExpand;
            }
        });

        mLayoutManager.findFirstVisibleItemPosition();
        exhibitorsList.getChildCount();
        exhibitorsList.getChildAt(0);


        exhibitorsList.getScrollBarStyle();
        exhibitorsList.getVerticalScrollbarPosition();

        // Installs a fresh layout manager at the current scroll position. mLayoutManager is then
        // attached again, so the scroll listener's findFirstVisibleItemPosition queries the
        // manager the list actually uses.
        setRecyclerViewLayoutManager(exhibitorsList);
        exhibitorsList.setLayoutManager(mLayoutManager);
        mStickyHeaderTextView = (TextView) view.findViewById(R.id.sticky_header_textview);

        adImageView = (ImageView) view.findViewById(R.id.ad_imageview);

        return view;
    }

    /**
     * Reports the screen view under the dashboard display name.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
    }

    /**
     * Builds the first cursor. The fragment shows the refresh spinner when the device is
     * connected, exactly one row is present and a matching download is running. Otherwise it
     * attaches the adapter and starts indexing. The scroll listener is added in both cases.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        exbCursor = getNewExhibitorsCursor();
        isVisible = true;

        if ((exbCursor != null)) {

            // With selection type 2 only the exhibitor list request counts as loading; other types
            // also wait for the flags request.
            if (AttendeeApp.isConnected() && exbCursor.getCount() == 1
                    && exhibitorSelectionType == 2 && (UIUtil.showProgressBar() || ((CSABaseActivity) getActivity()).isLoadingData("exhibitorListV2.0.jsp"))) {
                // No adapter is attached in this branch; a later refreshList creates one.
                showProgress();
            } else if (AttendeeApp.isConnected() && exhibitorSelectionType != 2
                    && exbCursor.getCount() == 1 && (UIUtil.showProgressBar() || ((CSABaseActivity) getActivity()).isLoadingData("exhibitorFlags.jsp") || ((CSABaseActivity) getActivity()).isLoadingData("exhibitorListV2.0.jsp"))) {
                showProgress();
            } else {
                exhibitorsList.setVisibility(View.VISIBLE);
                exhibitorsList.setVisibility(View.VISIBLE);
                exhibitorsList.setHasFixedSize(true);

                // The adapter places separators using the "name" column, even in booth order.
                exhibitorListAdapter = new ExhibitorListAdapter(exbCursor, "name");
                exhibitorsList.setAdapter(exhibitorListAdapter);
                hideProgress();
                setExhibitorsNotAvailableLabelVisibility(exbCursor.getCount());

                // Section indexing is deferred 500 ms on the main thread, and the letter index is
                // enabled only for alphabetical order.
                mLoadExhibitorIndexThread.setExhibitorCursor(exbCursor);
                mLoadExhibitorIndexThread.start();
                exhibitorsList.enableIndex(!sortByBooth);

            }
        }

        exhibitorsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (exbCursor != null && exbCursor.getCount() > 0) {
                    // Pull-to-refresh is allowed only while the first row is the first visible
                    // item.
                    int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();
                    exhibitorRefreshLayout.setEnabled((firstItemPos == 0));

                    // The sticky header shows the first character of the first visible row, or "#"
                    // for a leading digit. A row named "3M" shows "#" and "Acme" shows "A"; in
                    // booth order the sortBooth value is read instead.
                    if (firstItemPos > 0 && !exbCursor.isClosed()) {
                        mStickyHeaderTextView.setVisibility(View.VISIBLE);


                        // This moves a cursor the adapter may share; onBindViewHolder sets the
                        // position explicitly before each read.
                        exbCursor.moveToPosition(firstItemPos);
                        final String indexChar = exbCursor.getString(exbCursor.getColumnIndex(sortByBooth ? "sortBooth" : "name"));
                        if (!TextUtils.isEmpty(indexChar)) {
                            if (Character.isDigit(indexChar.charAt(0))) {
                                mStickyHeaderTextView.setText("#");
                            } else {
                                mStickyHeaderTextView.setText("" + indexChar.charAt(0));
                            }
                        }


                    } else {
                        mStickyHeaderTextView.setVisibility(View.GONE);
                    }
                    // Any scroll collapses an expanded bubble panel.
                    if (isBubbleViewExpand) {
                        isBubbleViewExpand = false;
                        mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                        DropDownAnimation.collapse(mBubbleCollapseView, (mBubbleView.getHeight() + 60), mBubbleView.getBubbleItemHeight());
                    }
                }


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // An empty list counts as a top of 0. Refresh is enabled only when the top child
                // sits at or below the list's top edge and no search is active.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                if (topRowVerticalPosition >= 0 && TextUtils.isEmpty(query.trim())) {
                    exhibitorRefreshLayout.setEnabled(true);
                } else {
                    exhibitorRefreshLayout.setEnabled(false);
                }
            }
        });

    }

    /**
     * Loads the banner definitions: filter masters of EXH_ types that are marked as banners,
     * ordered by sequence. For guests the personal types EXH_MINE, EXH_VISIT, EXH_MATCH, EXH_SCAN
     * and EXH_MAPS are excluded, while for signed-in users no type is listed in the NOT IN.
     * Non-drill-down rows go into bannerFields with their font, and EXH_ADD rows also carry the
     * uids of the exhibitors they cover.
     */
    public void getBannerItemsForExhibitor() {
        String Predicate = "a.isBanner=1 AND a.type";
        String notClause = "a.type";
        Predicate = Predicate + " LIKE '%EXH_%'";
        if (AttendeeApp.isUserAuthenticated()) {
            notClause = notClause + " NOT IN (";
        } else {
            notClause = notClause + " NOT IN ('EXH_MINE','EXH_VISIT','EXH_MATCH','EXH_SCAN','EXH_MAPS'";
        }
        notClause = notClause + ")";

        Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, notClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                String filterType = cursor.getString(cursor.getColumnIndex("type"));
                int drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
                int banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
                String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
                String filterName = cursor.getString(cursor.getColumnIndex("name"));
                String filterFontUid = cursor.getString(cursor.getColumnIndex("fontUid"));
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
                // Drill-down filters produce no banners; only rows that are banners and not
                // drill-down are kept.
                if (drillDown == 0 && banner == 1) {
                    bannerFields.addFilter(filterUid, filterType, filterName);
                    bannerFields.addBannerFilterFont(filterUid, filterName, filterFont);
                    if (filterType.equals("EXH_ADD")) {
                        bannerFields.addFilterSelectedValues(filterUid, filterType, filterName, ManagedObjectContext.getInstance().findExhibitorIdForFilterCriteriaByUID(filterUid));
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Keeps the first fully visible item in view while swapping layout managers; with no manager
     * yet it scrolls to position 0. Any existing manager must be a WrapContentLinearLayoutManager
     * for the cast to succeed.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.

        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((WrapContentLinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Each resume re-registers the update receiver, restarts sponsor rotation and re-queries the
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // The sponsor banner is wired only when the view and its ad image exist; in landscape the
        // image is scaled to fit inside the view.
        if (getView() != null && getView().findViewById(R.id.ad_imageview) != null) {
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userClickAdBanner(v);
                }
            });
            if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            updateSponsor();
        }

        // Logs the column names of cursors still open for this class, through TrackingCursor.
        TrackingCursor.logOpenCursorColumnNames(ExhibitorFragment.class.getSimpleName());

        IntentFilter intentFilter = new IntentFilter("com.dranovio.attendee.EXHIBITORS_UPDATED");
        intentFilter.addAction("com.dranovio.attendee.FILTERS_UPDATED");

        AttendeeApp.addObserver(broadcastReceiver, intentFilter);

        // this refreshes the visible items in case that updates
        // have occurred while this screen was paused
        if (exhibitorListAdapter != null) {
            exhibitorListAdapter.changeCursor(getNewExhibitorsCursor());
            exhibitorListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the ad image scale for the new orientation: fit inside in landscape and stretch to fill
     * in portrait. In either orientation it collapses an expanded bubble panel and re-enables
     * pull-to-refresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (isBubbleViewExpand) {
                mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                DropDownAnimation.collapse(mBubbleCollapseView, (mBubbleView.getHeight() + 60), mBubbleView.getBubbleItemHeight());
                exhibitorRefreshLayout.setEnabled(true);
                isBubbleViewExpand = !isBubbleViewExpand;
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (isBubbleViewExpand) {
                mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                DropDownAnimation.collapse(mBubbleCollapseView, (mBubbleView.getHeight() + 60), mBubbleView.getBubbleItemHeight());
                exhibitorRefreshLayout.setEnabled(true);
                isBubbleViewExpand = !isBubbleViewExpand;
            }
        }
    }


    /**
     * Undoes what onResume started. The receiver is removed, the sponsor timer is cancelled and
     * cleared so the next updateSponsor can create a new one, and any refresh spinner is stopped.
     */
    @Override
    public void onPause() {
        AttendeeApp.removeObserver(broadcastReceiver);

        sponsorRunnable = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onPause();
        isVisible = false;
        if (exhibitorRefreshLayout != null) {
            exhibitorRefreshLayout.setRefreshing(false);
            exhibitorRefreshLayout.destroyDrawingCache();
            exhibitorRefreshLayout.clearAnimation();
        }
    }

    /**
     * Clears the indexer's running flag, so its pending delayed pass skips the work.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLoadExhibitorIndexThread != null) {
            mLoadExhibitorIndexThread.stopRunning();
        }
    }

    /**
     * Stores the constraint supplied by the adapter; it takes effect at the next cursor rebuild.
     */
    @Override
    public void setFilterConstraint(CharSequence constraint) {
        filterConstraint = constraint;

    }

    /**
     * Gives the adapter interface a cursor built with the current filters.
     */
    @Override
    public Cursor getNewCursor() {
        return getNewExhibitorsCursor();
    }

    /**
     * Reloads the banner definitions and returns a cursor over the exhibitors that match all
     * active filters, ordered by booth or name, or null on SQLException. Each flag adds "condition
     * AND ", and the closing name conditions end the chain so no dangling AND remains. With the My
     * Exhibitors flag, inClause 'a','b' and the constraint "ac", the predicate is: mine = 1 AND
     * matchType IN ('S','Q','G') AND hide_exh=0 AND uid IN ('a','b') AND name LIKE '%ac%' AND name
     * NOT LIKE '%dummy%'.
     */
    private Cursor getNewExhibitorsCursor() {
        getBannerItemsForExhibitor();
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        // The MergeCursor wraps a two-slot array whose second slot stays null; MergeCursor skips
        // null entries, so only the query's rows appear.
        Cursor[] cursors = new Cursor[2];
        Cursor cursor;
        try {
            String predicateParams = "";
            if (myExhibitorFilterFlag) {
                predicateParams = predicateParams + "mine = 1";
                predicateParams = predicateParams + " AND matchType IN ('S','Q','G') AND ";
            }
            if (visitedExhibitorFilterFlag) {
                predicateParams = predicateParams + "visited!=0  AND ";
            }

            if (scannedExhibitorFilterFlag) {
                predicateParams = predicateParams + "matchType IN ('Q')  AND ";
            }
            if (recommendedExhibitorFlag) {
                predicateParams = predicateParams + "prematched = 1 AND ";
            }
            if (featuredExhibitorFlag) {
                predicateParams = predicateParams + "isFeatured = 1 AND ";
            }
            if (notesExhibitorFlag) {
                predicateParams = predicateParams + "isNoteAdded = 1 AND ";
            }
            // hide_exh=0 is required only when a flag or a uid list is active; the unfiltered list
            // does not test it.
            if (predicateParams.length() > 0 || inClause.length() > 0) {
                predicateParams = predicateParams + "hide_exh=0 AND ";
            }
            String predicate = predicateParams +
                    (!inClause.equals("") ? "uid IN (" + inClause + ") AND " : "") +
                    (!filterInClause.equals("") ? filterInClause + " AND " : "") +
                    (!showCodeSelected.equals("All") ? "showCode='" + showCodeSelected + "'  AND " : "") +
                    "name LIKE '%" + filterConstraint + "%' AND name NOT LIKE '%dummy%'";
            cursor = moc.query(Exhibitor.class, EXHIBITOR_COLUMNS, predicate, sortByBooth ? "sortBooth" : "name", true);
            cursors[0] = cursor;
            cursor = new MergeCursor(cursors);
            return cursor;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Translates the dashboard item that opened this screen into filterInClause. It runs only when
     * there is a display name and a loaded dashboard. It scans every section for a FILTER item
     * with that name, records the item's include or exclude group and converts its filter master
     * expression. A matching item whose expression translates to nothing yields uid
     * IN('NO_FILTER'), and no matching item leaves the clause empty. When several items match, the
     * last one wins.
     */
    private void getDashBoardFilter() {
        if (!TextUtils.isEmpty(mDisplayName)) {
            Dashboard dashboardObj = DashboardItemsManager.getInstance().dashboardObj;
            if (dashboardObj != null) {
                ArrayList<Section> allSections = (ArrayList<Section>) dashboardObj.getSections();
                filterInClause = "";
                boolean isFilterAvailable = false;
                if (allSections != null && allSections.size() > 0) {
                    for (int i = 0; i < allSections.size(); i++) {
                        Section section = allSections.get(i);
                        ArrayList<Item> allDashboardItems = (ArrayList<Item>) section.getItems();
                        for (Item item : allDashboardItems) {
                            if (item != null && item.getDisplayName() != null && item.getType() != null && item.getDisplayName().equals(mDisplayName) && item.getType().equals("FILTER")) {
                                isFilterAvailable = true;
                                if (item.getFilterGroupStatus().equals("INCLUDE")) {
                                    mIncludedExhibitor = "'" + item.getFilterGroupUid() + "'";
                                } else if (item.getFilterGroupStatus().equals("EXCLUDE")) {
                                    mExcludedExhibitor = "'" + item.getFilterGroupUid() + "'";
                                }

                                String filterMasterId = item.getFilterMasterUid();

                                filterInClause = getValidPredicateUids(filterMasterId);
                            }
                        }
                    }
                    if (isFilterAvailable) {
                        if (filterInClause.length() == 0) {
                            filterInClause = "uid IN('NO_FILTER')";
                        }
                    } else {
                        filterInClause = "";
                    }
                    Log.e(TAG, "filterInClause:" + filterInClause);
                }
            }
        }
    }

    /**
     * Turns a space-separated filter expression such as "F1 OR NOT F2" into SQL. Tokens containing
     * NOT, OR, AND or IN are operators and emit nothing themselves. Each operator is prefixed to
     * the next term, except that NOT turns into AND in front of a negated term. Other tokens are
     * filter master uids resolved by getExhibitorUids. If F1 is a drill-down filter covering
     * exhibitors a and b and F2 is the featured filter, "F1 OR F2" gives uid IN('a','b') followed
     * by OR ( (isFeatured = 1) ). An expression that fails UIUtil.isPredicateValid yields "".
     */
    private String getValidPredicateUids(String filterStr) {
        String[] splitStr = filterStr.split(" ");
        String predicate = "";
        String lastString = "";
        int predicateCount = 0;
        String oldString;

        for (String aSplitStr : splitStr) {
            oldString = aSplitStr;
            String lastTStr = lastString;
            String splitedStr = "";
            String resultString = "";
            if (!oldString.equals("")) {
                // Brackets are stripped to find the uid and restored later from the original
                // token.
                splitedStr = oldString.replaceAll("[()]", "").trim();

            } else {
                continue;
            }

            if (splitedStr.contains("NOT") || splitedStr.contains("OR") || splitedStr.contains("AND") || splitedStr.contains("IN")) {
                resultString = "";
            } else {
                // The previous token is passed along, so standard filters can return their negated
                // condition after NOT.
                String[] exhibitorResult = getExhibitorUids(" uid IN ('" + splitedStr + "')", lastTStr);
                // A null result, from a failed filter master query, adds no term and leaves
                // predicateCount unchanged.
                if (exhibitorResult != null && exhibitorResult.length > 1) {
                    String exhibitorUids = exhibitorResult[0];
                    // Uid lists take priority; a standard filter's condition is used when no uids
                    // were collected.
                    if (TextUtils.isEmpty(exhibitorUids)) {
                        exhibitorUids = exhibitorResult[1];
                    }

                    if (!TextUtils.isEmpty(exhibitorUids)) {
                        boolean isStandardFilter = exhibitorResult[2].equals("true");

                        if (!isStandardFilter) {
                            // After NOT the term becomes uid NOT IN(...), joined with AND when an
                            // earlier term exists, so "F0 AND NOT F1" ends in AND uid NOT
                            // IN('a','b').
                            if (lastTStr.equals("NOT")) {

                                resultString = oldString.replace(oldString, "uid NOT IN(" + (TextUtils.isEmpty(exhibitorUids) ? "" : exhibitorUids) + ")");
                                if (predicateCount > 0 && resultString.length() > 0) {
                                    resultString = " AND " + resultString;
                                }
                            } else {
                                resultString = oldString.replace(oldString, "uid IN(" + (TextUtils.isEmpty(exhibitorUids) ? "" : exhibitorUids) + ")");

                            }


                            if (predicateCount > 0 && resultString.length() > 0 && !lastTStr.equals("NOT")) {
                                resultString = lastTStr + " " + resultString;
                            }


                        } else {

                            // A standard condition is wrapped in brackets and joined with the
                            // previous operator, or with AND after NOT.
                            resultString = oldString.replace(oldString, " (" + (TextUtils.isEmpty(exhibitorUids) ? "" : exhibitorUids) + ") ");
                            if (predicateCount > 0) {
                                if (lastTStr.equals("NOT")) {
                                    resultString = " AND " + resultString;
                                } else {
                                    resultString = lastTStr + resultString;
                                }
                            }
                        }
                    } else {
                        // When a filter resolves to neither uids nor a condition, (uid =-1) is
                        // emitted in its place, joined the same way as other terms.
                        if (predicateCount > 0) {
                            if (lastTStr.equals("NOT")) {
                                resultString = " AND  (uid =-1)";
                            } else {
                                resultString = lastTStr + " (uid =-1)";
                            }
                        } else {
                            resultString = " (uid =-1)";
                        }
                    }
                    predicateCount++;
                }
            }
            // Puts back any brackets the original token carried around the trimmed term.
            resultString = UIUtil.getOpenParentheses(oldString) + resultString.trim() + UIUtil.getCloseParentheses(oldString);
            // The cleaned token becomes the operator context for the next iteration.
            lastString = splitedStr;

            predicate += resultString + " ";
        }

        if (predicate.trim().length() > 0) {
            if (!UIUtil.isPredicateValid(predicate)) {
                predicate = "";
            }
        }

        Log.e(TAG, "FINAL_PREDICATE:" + predicate);
        return predicate.trim();
    }

    /**
     * Resolves one filter master uid with an EXH_ type into three values: quoted exhibitor uids
     * joined by commas, a standard SQL condition, and "true" or "false" for whether the last row
     * read was a standard filter. Drill-down and EXH_ADD filters collect the exhibitors linked
     * through their criteria. The other known types map to a fixed condition, which is negated
     * when the previous token contains NOT. Returns null when the filter master query returns
     * null.
     */
    private String[] getExhibitorUids(String predicate, String lastPredicate) {
        predicate = predicate + " AND type LIKE '%EXH_%'";
        Log.e(TAG, "predicate-" + predicate);
        Cursor cursor = ManagedObjectContext.getInstance().queryFilterMaster(predicate, null, true);
        String[] results = null;
        if (cursor != null) {
            results = new String[3];
            String exhibitorUids = "";
            String exhibitorStandardFilter = "";
            Cursor exhibitorCursor;
            boolean isStandardFilter = false;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String filterType = cursor.getString(cursor.getColumnIndex("type"));
                    boolean isDrillDown = (cursor.getLong(cursor.getColumnIndex("isDrillDown")) > 0);
                    if (isDrillDown || (filterType.equals("EXH_ADD"))) {
                        isStandardFilter = false;
                        // Matches the criteria that belong to the filter master as well as a
                        // criterion whose own uid equals it.
                        predicate = "(c.filterMasterUid='" + uid + "' OR c.uid='" + uid + "')";
                        exhibitorCursor = ManagedObjectContext.getInstance().queryRelatedEntities(Exhibitor_FilterCriteria.class, Exhibitor.class, ExhibitorFilterCriteria.class, EXHIBITOR_COLUMNS, predicate, null, true);
                        if (exhibitorCursor != null) {
                            Log.e(TAG, id + ":" + uid + ":" + exhibitorCursor.getCount());

                            if (exhibitorCursor.getCount() > 0) {
                                exhibitorCursor.moveToFirst();
                                do {
                                    exhibitorUids += "'" + exhibitorCursor.getString(exhibitorCursor.getColumnIndex("uid")) + "',";
                                } while (exhibitorCursor.moveToNext());
                            }
                            exhibitorCursor.close();
                        }
                    } else {
                        isStandardFilter = true;
                        // After NOT, EXH_FEA becomes isFeatured = 0 and the other cases follow the
                        // same pattern; a negated EXH_MINE requires both mine = 0 and a matchType
                        // outside S, Q and G.
                        switch (filterType) {
                            case "EXH_FEA":
                                if (lastPredicate.contains("NOT")) {
                                    exhibitorStandardFilter = "isFeatured = 0";
                                } else {
                                    exhibitorStandardFilter = " (isFeatured = 1) ";
                                }

                                break;
                            case "EXH_SCAN":
                                if (lastPredicate.contains("NOT")) {
                                    exhibitorStandardFilter = "matchType NOT IN ('Q') ";
                                } else {
                                    exhibitorStandardFilter = " (matchType IN ('Q')) ";
                                }
                                break;
                            case "EXH_MINE":
                                if (lastPredicate.contains("NOT")) {
                                    exhibitorStandardFilter = "mine = 0";
                                    exhibitorStandardFilter += " AND matchType NOT IN ('S','Q','G') ";
                                } else {
                                    exhibitorStandardFilter = "mine = 1";
                                    exhibitorStandardFilter += " AND matchType IN ('S','Q','G') ";
                                }
                                break;
                            case "EXH_VISIT":
                                if (lastPredicate.contains("NOT")) {
                                    exhibitorStandardFilter = "visited=0 ";
                                } else {
                                    exhibitorStandardFilter = "visited!=0 ";
                                }
                                break;
                            case "EXH_NOTE":
                                if (lastPredicate.contains("NOT")) {
                                    exhibitorStandardFilter = "isNoteAdded = 0";
                                } else {
                                    exhibitorStandardFilter = "isNoteAdded = 1 ";
                                }
                                break;
                            case "EXH_MATCH":
                                if (lastPredicate.contains("NOT")) {
                                    exhibitorStandardFilter = "prematched = 0";
                                } else {
                                    exhibitorStandardFilter = "prematched = 1";
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            Log.e(TAG, "getexhibitorUids:" + exhibitorUids + "_" + exhibitorStandardFilter + "_" + isStandardFilter);
            cursor.close();
            // Cuts the trailing comma, so 'a','b', becomes 'a','b'.
            if (exhibitorUids.length() > 0) {
                exhibitorUids = exhibitorUids.substring(0, exhibitorUids.length() - 1);
            } else {
                exhibitorUids = "";
            }
            results[0] = exhibitorUids;
            results[1] = exhibitorStandardFilter;
            results[2] = isStandardFilter + "";

        }
        return results;
    }

    /**
     * True once both the list and the filter web actions have run, according to their static
     * hasExecuted flags.
     */
    private boolean exhibitorListFilterExecuted() {
        return ExhibitorListWebAction.hasExecuted() && ExhibitorFilterWebAction.hasExecuted();
    }

    /**
     * Chooses between the list, the "no exhibitors" label and the spinner. With rows, the list is
     * shown. With none, the label appears only after both downloads have run; until then the
     * spinner stays. The placeholder image is hidden in every case.
     */
    private void setExhibitorsNotAvailableLabelVisibility(int total) {
        if (total > 0) {
            noExhibitorsLabel.setVisibility(View.GONE);
            noMyExhibitorsImageView.setVisibility(View.GONE);
            exhibitorsList.setVisibility(View.VISIBLE);
            hideProgress();
            mProgressBar.setVisibility(View.GONE);
        } else {
            if (exhibitorListFilterExecuted()) {
                hideProgress();
                mProgressBar.setVisibility(View.GONE);
                noExhibitorsLabel.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                noExhibitorsLabel.setVisibility(View.GONE);
            }

            noMyExhibitorsImageView.setVisibility(View.GONE);
            exhibitorsList.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the cursor from the current state and pushes it into the adapter, creating the
     * adapter when onActivityCreated took the spinner branch. It also rebuilds the options menu so
     * the filter icon matches the new state, updates the empty-state views, switches the letter
     * index on or off by sort order and restarts section indexing.
     */
    public void refreshList() {
        Cursor newCursor = getNewExhibitorsCursor();
        exbCursor = newCursor;
        if (exhibitorListAdapter != null) {
            // exbCursor already points at the new cursor before the old one is closed, so the
            // scroll listener reads the new rows.
            exhibitorListAdapter.getCursor().close();
            exhibitorListAdapter.changeCursor(newCursor);
            exhibitorListAdapter.notifyDataSetChanged();
        } else {
            exhibitorListAdapter = new ExhibitorListAdapter(newCursor, "name");
            exhibitorsList.setAdapter(exhibitorListAdapter);
        }


        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
        setExhibitorsNotAvailableLabelVisibility(newCursor.getCount());
        if (sortByBooth) {
            exhibitorsList.enableIndex(false);
        } else {
            exhibitorsList.enableIndex(true);
        }

        // Indexing restarts on the new cursor; setExhibitorCursor clears the old sections and sets
        // the running flag again.
        mLoadExhibitorIndexThread.setExhibitorCursor(newCursor);
        mLoadExhibitorIndexThread.start();
    }

    /**
     * Shows the next sponsor banner and, when more than one sponsor exists, starts a Timer that
     * swaps banners every banner_rotation_duration. The TimerTask posts the swap to the image
     * view, so the view is changed on its UI thread. A timer is created only when none exists, so
     * repeated calls do not stack timers; with no sponsor the image is hidden.
     */
    private void updateSponsor() {
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        if (displayedSponsor != null) {

            sponsorRunnable = new Runnable() {

                @Override
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }

            };
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    adImageView.post(sponsorRunnable);
                }
            };

            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                if (timer == null) {
                    timer = new Timer();
                    // The first swap comes one rotation period after the first banner, which
                    // displayBanner shows right away.
                    timer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
                    displayBanner();
                }
            } else {
                displayBanner();
            }
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the current sponsor's image into the ad view with Ion; when there is no sponsor or no
     * attached context, the view is hidden.
     */
    private void displayBanner() {

        if (displayedSponsor != null && getContext() != null) {
            adImageView.setVisibility(View.VISIBLE);
            Ion.with(getContext()).load(displayedSponsor.getServerLocation()).intoImageView(adImageView);
        } else {

            adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Ad type 0 opens the sponsor's target as a URL. Any other type treats the target as an
     * exhibitor uid and opens that exhibitor's info screen when it exists locally. An empty target
     * or an unknown exhibitor builds the sponsor error dialog, and a URL that no app can open is
     * only logged.
     */
    public void userClickAdBanner(View adBannerButton) {
        if (displayedSponsor != null) {
            if (displayedSponsor.getAdType() == 0) {

                if (displayedSponsor.getTarget() != null && displayedSponsor.getTarget().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayedSponsor.getTarget()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "No activity can open the sponsor target");
                    }
                } else {
                    // Show error
                    AttendeeAlertDialog dialog = new AttendeeAlertDialog(getActivity(), 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);

                }
            } else {
                // Exhibitor Sponsorship


                String sponsorUID = displayedSponsor.getTarget();
                if (!TextUtils.isEmpty(sponsorUID)) {
                    if (ManagedObjectContext.getInstance().findExhibitorByUID(sponsorUID) == null) {
                        // Show error
                        AttendeeAlertDialog dialog = new AttendeeAlertDialog(getActivity(), 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);

                    } else {
                        Intent intent = new Intent(getActivity(), ExhibitorInfoActivity.class);
                        intent.putExtra("uid", sponsorUID);
                        startActivity(intent);
                    }
                } else {
                    // Show error
                    AttendeeAlertDialog dialog = new AttendeeAlertDialog(getActivity(), 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);
                }
            }
        }
    }

    /**
     * Opens a note editor for the exhibitor, prefilled with the body of its first stored note;
     * Save hands the text to saveNote and Cancel dismisses the dialog.
     */
    public void addNote(String uid) {
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        final Exhibitor exhibitor = moc.findExhibitorByUID(uid);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.edittext_dialog, null);
        final EditText noteEditText = (EditText) layout.findViewById(R.id.enter_note_edittext);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveNote(noteEditText, exhibitor);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // use the following to set background color of dialog buttons
        Button poButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // AlertDialog.getButton returns null until the dialog has been shown, so the buttons are
        // styled after show() and each is null-checked.
        if (poButton != null) {
            poButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
        Button nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (nButton != null) {
            nButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }

        // The prefill is appended to the field after show().
        List<ExhibitorNote> exhibitorNotes = moc.findAllNotesForExibitor(exhibitor);
        if (exhibitorNotes.size() > 0) {
            ExhibitorNote exhibitorNote = exhibitorNotes.get(0);
            noteEditText.append(exhibitorNote.getBody());
        }
    }

    /**
     * Saves the edited note. Text that is blank after trimming marks the existing note deleted and
     * clears the exhibitor's note flag; any other text updates the first note or creates one. In
     * both cases the exhibitor is marked dirty, the store is saved, the list reloaded and one sync
     * pass requested. Any exception is swallowed, and the list stays as it was.
     */
    private void saveNote(EditText noteEditText, Exhibitor exhibitor) {
        try {
            ManagedObjectContext moc = ManagedObjectContext.getInstance();
            List<ExhibitorNote> exhibitorNotes = moc.findAllNotesForExibitor(exhibitor);
            ExhibitorNote exhibitorNote = null;
            if (exhibitorNotes.size() > 0) {
                exhibitorNote = exhibitorNotes.get(0);

            }

            if (noteEditText.getText().toString().trim().equals("")) {
                if (exhibitorNote != null) {
                    exhibitorNote.setDeleted(true);
                }
                exhibitor.setNoteAdded(false);
                exhibitor.setNoteDirty(true);
            } else {
                if (exhibitorNote == null) {
                    exhibitorNote = ExhibitorNote.getExhibitorNote(moc, exhibitor);
                }

                exhibitorNote.setBody(noteEditText.getText().toString().trim());
                exhibitorNote.setRecordDirty(true);

                exhibitor.setNoteAdded(true);
                exhibitor.setNoteDirty(true);
            }
            exhibitor.setRecordDirty(true);

            moc.save();
            refreshList();
            DataUpdater.getInstance().runOnce();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the map at the exhibitor's booth, passing its uid as "MAPS_LOCATE_ORG_ID".
     */
    public void locateExhibitor(String uid) {
        Intent intent = new Intent(getActivity(), MapsActivity.class);
        Bundle intentExtras = new Bundle();
        intentExtras.putString("MAPS_LOCATE_ORG_ID", uid);
        intent.putExtras(intentExtras);
        startActivity(intent);
    }

    /**
     * Toggles My Exhibitors membership through a confirmation dialog. The Handler is created here
     * on the calling thread, so toasts requested by the background save arrive on that thread.
     */
    public void addToMyExhibitor(String uid) {
        final Exhibitor exhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(uid);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                Bundle b = message.getData();
                String toastMessage = b.getString("toastMessage");
                Toast toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        };


        if (exhibitor.isMine()) {
            AppTracker.TrackEventRemoveMyExhibitor(uid);
            removeExhibitor(handler, exhibitor);
        } else {
            AppTracker.TrackEventAddMyExhibitor(uid);
            addExhibitor(handler, exhibitor);
        }

    }

    /**
     * Shows the visited popup for the exhibitor; only a positive answer reloads the list.
     */
    private void setVisited(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("EXHIBITOR_UID", uid);

        PopupManager.getInstance(getFragmentManager()).showDialogForType(PopupManager.PopupType.EXHIBITOR_VISIT, bundle, new PopupManager.PopupListener() {
            @Override
            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                if (positiveResponse) {

                    refreshList();
                }
            }

        }, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);

    }

    /**
     * After confirmation, marks the exhibitor as mine with matchType "S", one of the S, Q and G
     * values the My Exhibitors filter accepts, then saves and reloads. It saves again on a
     * background thread and sends the success toast to the handler; a failure of that second save
     * is swallowed and shows no toast.
     */
    private void addExhibitor(final Handler handler, final Exhibitor exhibitor) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (DialogInterface.BUTTON_POSITIVE == whichButton) {
                    exhibitor.setMine(true);
                    exhibitor.setMatchType("S");
                    exhibitor.setDirty(true);
                    ManagedObjectContext.getInstance().save();
                    refreshList();
                    Thread background = new Thread(new Runnable() {
                        public void run() {

                            try {
                                ManagedObjectContext.getInstance().save();
                                Message theMessage = handler.obtainMessage();
                                Bundle messageBundle = new Bundle(1);
                                messageBundle.putString("toastMessage", getString(R.string.toast_exhibitor_added));
                                theMessage.setData(messageBundle);
                                handler.sendMessage(theMessage);
                            } catch (Throwable t) {

                            }


                        }
                    });
                    background.start();
                }
            }
        };

        AttendeeAlertDialog dialog = new AttendeeAlertDialog(getActivity(), 0, null, R.string.add_exhibitor_alert_title, R.string.add_exhibitor_alert_message, "", 0, R.string.add, R.string.cancel_button_title, listener, listener);

    }

    /**
     * Mirrors addExhibitor: clearing mine and matchType takes the exhibitor out of the My
     * Exhibitors filter, and the toast reports the removal.
     */
    private void removeExhibitor(final Handler handler, final Exhibitor exhibitor) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (DialogInterface.BUTTON_POSITIVE == whichButton) {
                    exhibitor.setMine(false);
                    exhibitor.setMatchType("");
                    exhibitor.setDirty(true);
                    ManagedObjectContext.getInstance().save();
                    refreshList();
                    Thread background = new Thread(new Runnable() {
                        public void run() {

                            try {
                                ManagedObjectContext.getInstance().save();
                                Message theMessage = handler.obtainMessage();
                                Bundle messageBundle = new Bundle(1);
                                messageBundle.putString("toastMessage", getString(R.string.toast_exhibitor_removed));
                                theMessage.setData(messageBundle);
                                handler.sendMessage(theMessage);
                            } catch (Throwable t) {

                            }


                        }
                    });
                    background.start();
                }
            }
        };

        AttendeeAlertDialog dialog = new AttendeeAlertDialog(getActivity(), 0, null, R.string.remove_exhibitor_alert_title, R.string.remove_exhibitor_alert_message, "", 0, R.string.remove_btn_text, R.string.cancel_button_title, listener, listener);

    }


    /**
     * Clears every filter flag and inClause, but leaves selectedFilterItems, the bubbles and
     * filterInClause unchanged.
     */
    private void resetExhibitorFlag() {

        myExhibitorFilterFlag = false;
        visitedExhibitorFilterFlag = false;
        scannedExhibitorFilterFlag = false;
        recommendedExhibitorFlag = false;
        featuredExhibitorFlag = false;
        notesExhibitorFlag = false;
        inClause = "";
    }

    /**
     * Criteria ids that onActivityResult leaves out of inClause; created empty in onCreate.
     */
    private ArrayList<String> mRemoveFilterList;

    /**
     * Handles two results: request 1 comes from the exhibitor info screen opened by a card tap,
     * and EXHIBITOR_FILTER_REQUEST_CODE from FilterActivity. Other request codes, such as 0 from
     * the appointment screen, fall through with no effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> prodValues;
        ArrayList<String> spcValues;
        ArrayList<String> mapValues;
        ArrayList<String> tempIds;
        ArrayList<String> tempValues;
        List<Bubble> filterItemList = new ArrayList<>();

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String CHANGES_MADE_TO_PROFILE = "changesWereMade";

                    // Reloads only when that screen reports changes, but notifies the host
                    // activity on every RESULT_OK.
                    boolean changesWereMade = data.getBooleanExtra(CHANGES_MADE_TO_PROFILE, false);
                    if (changesWereMade) {
                        refreshList();
                    }

                    mCallback.myExhibitorsRemovedOrAdded();

                }
                break;
            case AttendeeAppConstants.EXHIBITOR_FILTER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Starting from cleared flags and an empty inClause, the whole filter state is
                    // rebuilt from the returned selection.
                    resetExhibitorFlag();
                    selectedFilterCriteriaIds = new ArrayList<>();
                    prodValues = new ArrayList<>();
                    spcValues = new ArrayList<>();
                    mapValues = new ArrayList<>();


                    selectedFilterItems = (FilterItem) data.getSerializableExtra("selectedFilters");
                    boolean hasFilter = false;
                    // Flag-type filters set their flag and add a bubble. Product category, map and
                    // add-on filters supply value id lists, set hasFilter and add bubbles only
                    // when they have values.
                    for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) {
                        FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);
                        Log.e(TAG, "onActivityRes::" + filter.getFilterType() + "-" + filter.getName());
                        switch (filter.getFilterType()) {
                            case "EXH_ADD":
                                hasFilter = true;
                                tempValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                                if (tempValues.size() > 0) {
                                    spcValues.addAll(tempValues);
                                    filterItemList.add(new Tag(selectedFilterItems.get(filterKey).mSelectedFilterName, filter.getUid(), filter.getFilterType()));
                                }
                                break;
                            case "EXH_PCT":
                                hasFilter = true;
                                tempValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                                tempIds = selectedFilterItems.get(filterKey).mSelectedIds;
                                if (tempValues.size() > 0) {
                                    prodValues.addAll(tempValues);
                                    for (int i = 0; i < tempIds.size(); i++) {
                                        ProductCategory productCategory = ManagedObjectContext.getInstance().findExhibitorCategoryByID(Long.parseLong(tempIds.get(i)));
                                        // One bubble per chosen category, with the id
                                        // "<filterUid>-<categoryId>" that onBubbleClick splits.
                                        filterItemList.add(new Tag(productCategory.getName(), filter.getUid() + "-" + tempIds.get(i), filter.getFilterType()));
                                    }

                                }
                                break;

                            case "EXH_FEA":
                                featuredExhibitorFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "EXH_SCAN":
                                scannedExhibitorFilterFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "EXH_MINE":
                                myExhibitorFilterFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "EXH_VISIT":
                                visitedExhibitorFilterFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "EXH_NOTE":
                                notesExhibitorFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "EXH_MATCH":
                                recommendedExhibitorFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "EXH_MAPS":
                                hasFilter = true;
                                tempValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                                if (tempValues.size() > 0) {
                                    mapValues.addAll(tempValues);
                                    filterItemList.add(new Tag(selectedFilterItems.get(filterKey).mSelectedFilterName, filter.getUid(), filter.getFilterType()));
                                }
                                break;

                        }
                    }
                    // The value lists are intersected category by category: product ids a, b and
                    // c, then map ids b, c and d, leave b and c, and add-on ids c and e then leave
                    // c.
                    if (prodValues.size() > 0) {
                        if (selectedFilterCriteriaIds.size() > 0) {
                            selectedFilterCriteriaIds.retainAll(prodValues);
                        } else {
                            selectedFilterCriteriaIds.addAll(prodValues);
                        }
                    }
                    if (mapValues.size() > 0) {
                        if (selectedFilterCriteriaIds.size() > 0) {
                            selectedFilterCriteriaIds.retainAll(mapValues);
                        } else {
                            selectedFilterCriteriaIds.addAll(mapValues);
                        }
                    }
                    if (spcValues.size() > 0) {
                        if (selectedFilterCriteriaIds.size() > 0) {
                            selectedFilterCriteriaIds.retainAll(spcValues);
                        } else {
                            selectedFilterCriteriaIds.addAll(spcValues);
                        }
                    }

                    // Ids listed in mRemoveFilterList are skipped while quoting.
                    if (selectedFilterCriteriaIds.size() > 0) {

                        if (mRemoveFilterList != null && mRemoveFilterList.size() > 0) {
                            for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                                if (!mRemoveFilterList.contains(selectedFilterCriteriaIds.get(i))) {
                                    inClause += "'" + selectedFilterCriteriaIds.get(i) + "',";
                                }
                            }
                        } else {
                            for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                                inClause += "'" + selectedFilterCriteriaIds.get(i) + "',";
                            }
                        }


                    } else {
                        inClause = "";
                    }
                    // The trailing comma is cut, as in onBubbleClick.
                    inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";
                    exhibitorSelectionType = 0;

                    // When a value-based filter leaves an empty intersection, the empty state is
                    // shown directly without running a query.
                    if (hasFilter && (selectedFilterCriteriaIds.size() == 0)) {
                        setExhibitorsNotAvailableLabelVisibility(0);

                    } else {
                        getDashBoardFilter();
                        refreshList();
                    }
                    // Shows the new bubbles, then after 500 ms collapses the panel to one row and
                    // re-enables pull-to-refresh; with no bubbles the panel is hidden.
                    if (filterItemList.size() > 0) {
                        mBubbleView.setBubbleList(filterItemList);
                        mBubbleView.setOnBubbleClickListener(this);
                        mBubbleCollapseView.setVisibility(View.VISIBLE);
                        mBubbleCollapseView.clearAnimation();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                DropDownAnimation.collapse(mBubbleCollapseView, (mBubbleView.getHeight() + 60), mBubbleView.getBubbleItemHeight());
                                exhibitorRefreshLayout.setEnabled(true);
                            }
                        }, 500);
                    } else {
                        mBubbleCollapseView.setVisibility(View.GONE);
                    }
                }
                break;
        }

    }

    /**
     * Besides saving the selection type, cancels a running refresh task when the activity is
     * finishing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("EXHIBITOR_TYPE", exhibitorSelectionType);
        if (getActivity().isFinishing() && getExhibitorDataTask != null) {
            getExhibitorDataTask.cancel(true);
        }
    }

    /**
     * Posting to the layout's queue defers setRefreshing until the view processes its pending
     * messages.
     */
    private void showProgress() {

        exhibitorRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                exhibitorRefreshLayout.setRefreshing(true);

            }
        });
    }

    private void hideProgress() {
        exhibitorRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                exhibitorRefreshLayout.setRefreshing(false);

            }
        });

    }

    /**
     * The filter item opens FilterActivity with the current selection and the dashboard's group
     * restrictions, and onActivityResult applies the result. The sort items set the static
     * sortByBooth and reload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.filter_menu_item:
                AppTracker.TrackEventExhibitorFilter();
                Intent filterActivity = new Intent(getActivity(), FilterActivity.class);
                filterActivity.putExtra("selectedFilters", selectedFilterItems);
                filterActivity.putExtra("filterPageType", AttendeeAppConstants.EXHIBITOR_FILTERS);
                filterActivity.putExtra("INCLUDED_FILTER_GROUP", mIncludedExhibitor);
                filterActivity.putExtra("EXCLUDED_FILTER_GROUP", mExcludedExhibitor);
                startActivityForResult(filterActivity, AttendeeAppConstants.EXHIBITOR_FILTER_REQUEST_CODE);
                return true;
            case R.id.sort_by_booth_menu_item:
                sortByBooth = true;
                AppTracker.TrackEventSortByBoothExhibitor();
                refreshList();
                return true;
            case R.id.sort_by_alpha_menu_item:
                AppTracker.TrackEventSortByAlphaExhibitor();
                sortByBooth = false;
                refreshList();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * When exhibitors exist, shows the filter and sort items and picks the reset variant of the
     * filter icon when any flag, criteria or map selection is active. It then wires the search
     * view: collapsing, closing or clearing it sends an empty query, and typing sends the text.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (ManagedObjectContext.getInstance().getListForType(Exhibitor.class).size() > 0) {
            // The icon is set only when a flag is active, product categories exist, or the block
            // data holds more than one entry.
            if (myExhibitorFilterFlag || visitedExhibitorFilterFlag || scannedExhibitorFilterFlag || recommendedExhibitorFlag || notesExhibitorFlag || featuredExhibitorFlag || ManagedObjectContext.getInstance().getListForType(ProductCategory.class).size() > 0 || (BlockDataSource.getInstance().isDataLoaded() && BlockDataSource.getInstance().getData().size() > 1)) {
                menu.findItem(R.id.filter_menu_item).setIcon(myExhibitorFilterFlag || visitedExhibitorFilterFlag || scannedExhibitorFilterFlag || recommendedExhibitorFlag || featuredExhibitorFlag || notesExhibitorFlag || selectedFilterCriteriaIds.size() > 0 || selectedFiterByMapsOrgIds.size() > 0 ? R.drawable.icon_actionbar_filter_reset_off : R.drawable.icon_actionbar_filter_off);

            }
            menu.findItem(R.id.filter_menu_item).setVisible(true);
            menu.findItem(R.id.sort_by_booth_menu_item).setVisible(true);
            menu.findItem(R.id.sort_by_alpha_menu_item).setVisible(true);
        }

        final MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
        searchMenuItem.setVisible(true);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, "");
                handleSearchIntent(intent);
                return true; // Return true to collapse action view
            }
        });

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_menu_item));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.e("searchview", "close listener***********");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, "");
                handleSearchIntent(intent);
                return false;
            }
        });

        // The clear button empties the text, resets the list and collapses the search item.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, "");
                handleSearchIntent(intent);
                searchMenuItem.collapseActionView();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!TextUtils.isEmpty(newText)) {
                    query = newText;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEARCH);
                    intent.putExtra(SearchManager.QUERY, query);
                    handleSearchIntent(intent);
                } else if (!TextUtils.isEmpty(query)) {
                    // A search view that collapses or expands with the menu sends an empty text too:
                    // only a field that stays open and empty resets the list.
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MenuItemCompat.isActionViewExpanded(searchMenuItem) && TextUtils.isEmpty(searchView.getQuery())) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEARCH);
                                intent.putExtra(SearchManager.QUERY, "");
                                handleSearchIntent(intent);
                            }
                        }
                    });
                }
                return false;
            }
        });

        // refreshList rebuilds the menu, so a stored query re-expands the search view with its
        // text and reruns the search, keeping an active search in place.
        if (!TextUtils.isEmpty(query)) {
            searchMenuItem.expandActionView();
            searchView.setQuery(query, false);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            handleSearchIntent(intent);
        }

    }


    /**
     * Applies a search. It tracks the event and doubles single quotes so the text can sit inside
     * the LIKE literal ("O'Neil" becomes "O''Neil"). While text is present it disables the letter
     * index and pull-to-refresh. It then replaces the adapter's cursor with one that matches the
     * new constraint.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getActivity()), getString(R.string.ui_event_category), getString(R.string.button_press_action), getString(R.string.search_exhibitor_track_button));

            query = intent.getStringExtra(SearchManager.QUERY).replaceAll("'", "''");
            if (query != null) {
                if (query.trim().length() > 0) {
                    exhibitorsList.enableIndex(false);
                    exhibitorRefreshLayout.setEnabled(false);
                } else {
                    exhibitorsList.enableIndex(true);
                    exhibitorRefreshLayout.setEnabled(true);
                }


                filterConstraint = query;

                if (exhibitorListAdapter != null) {
                    exhibitorListAdapter.changeCursor(getNewExhibitorsCursor());
                    exhibitorListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Destroys the popup fragments and closes the adapter's cursor and exbCursor when they are
     * still open.
     */
    @Override
    public void onDestroy() {
        PopupManager.getInstance(getActivity().getSupportFragmentManager()).destroyFragments();
        if (exhibitorListAdapter != null && exhibitorListAdapter.getCursor() != null) {
            exhibitorListAdapter.getCursor().close();
        }

        if (exbCursor != null && (!exbCursor.isClosed())) {
            exbCursor.close();
        }
        isVisible = false;
        super.onDestroy();
    }

    /**
     * Builds the appointment dialogs by id: a time picker seeded from the stored hour and minute,
     * a date picker, or a duration picker whose Save and Cancel both go to listener, which acts
     * only on Save. Unknown ids return null.
     */
    public Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
            case TIME_DIALOG_ID:
                timePickerDialog = new GothamTimePickerDialog(getContext(), mTimeSetListener, mHour, mMinute, false);
                dialog = timePickerDialog;
                break;
            case DATE_DIALOG_ID:
                // set date picker as current date
                Calendar apptDate = AttendeeCalendar.getNewCalendar();
                datePickerDialog = new GothamDatePickerDialog(getContext(), mDateSetListener, apptDate.get(Calendar.YEAR), apptDate.get(Calendar.MONTH), apptDate.get(Calendar.DAY_OF_MONTH), apptDate, null, "Request Exhibitor Appointment:");
                dialog = datePickerDialog;
                break;
            case DURATION_DIALOG_ID:
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.duration_number_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setView(layout);
                builder.setPositiveButton("Save", listener);
                builder.setNegativeButton("Cancel", listener);
                durationDialog = builder.create();
                durationDialog.setTitle("Duration");
                durationSpinner = (NumberPicker) layout.findViewById(R.id.duration_minutes);
                durationSpinner.setDisplayedValues(displayDurations);
                // The range 0 to 3 matches the four displayed durations.
                durationSpinner.setMaxValue(3);
                durationSpinner.setMinValue(0);

                dialog = durationDialog;
                break;
        }
        return dialog;
    }


    /**
     * Looks up an active appointment for the row id. With none, it starts the date, time and
     * duration dialogs; otherwise it opens the appointment's details. The uid is stored first
     * because the last dialog reads it.
     */
    public void appointmentClick(long appointmentId, String exhibitorUID) {

        Appointment appointment = Exhibitor.getActiveAppointment(appointmentId);
        selExhibitorUID = exhibitorUID;
        if (appointment == null) {
            AppTracker.TrackEventScheduleAppointmentExhibitorInfo(exhibitorUID);
            datePickerDialog = (GothamDatePickerDialog) onCreateDialog(DATE_DIALOG_ID);
            datePickerDialog.show();
        } else {
            Log.e("Exhibitor page", "existing appoinment");
            AppTracker.TrackEventViewAppointmentExhibitorInfo(exhibitorUID);
            Intent intent = new Intent(getActivity(), AppointmentInfoActivity.class);
            intent.putExtra("appointment_id", (int) appointment.getID());
            intent.putExtra("fromExhInfo", true);
            startActivityForResult(intent, 0);
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    // display the time picker next
                    onCreateDialog(TIME_DIALOG_ID);
                    // onCreateDialog assigns timePickerDialog, so the field can be shown right
                    // after it.
                    timePickerDialog.show();

                    Log.e("Date set", "************");

                }
            };

    /**
     * After storing the time, builds and shows the duration dialog the same way.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;

                    onCreateDialog(DURATION_DIALOG_ID);
                    durationDialog.show();

                    Log.e("Time set", "************");

                }
            };

    /**
     * Save combines the stored parts; a picker value of 1 yields "30" minutes. The calendar comes
     * from AttendeeCalendar.getNewCalendar, and only its date, hour and minute are overwritten.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                mDuration = displayDurations[durationSpinner.getValue()];
                Calendar calendar = AttendeeCalendar.getNewCalendar();

                calendar.set(Calendar.HOUR_OF_DAY, mHour);
                calendar.set(Calendar.MINUTE, mMinute);
                calendar.set(Calendar.DAY_OF_MONTH, mDay);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.YEAR, mYear);
                setAppointment(calendar, selExhibitorUID);
            }
        }
    };

    /**
     * Creates a pending appointment and adds the exhibitor to My Exhibitors. When the device is
     * offline and the warning is not suppressed, the work waits until the warning dialog is
     * dismissed, and the dialog's checkbox becomes the new suppression setting. Otherwise the work
     * runs at once.
     */
    public void setAppointment(final Calendar calendar, String UID) {
        final Exhibitor exhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(UID);
        if (!AttendeeApp.isConnected() && !settings.getBoolean("doNotShowNoConnectionMessage", false)) {
            final SharedPreferences.Editor editor = settings.edit();

            new DoNotShowAgainDialog(getContext(), R.string.no_connection_title, R.string.no_connection_message, new DoNotShowAgainDialog.DoNotShowAgainDialogDismissed() {
                @Override
                public void dialogDismissedWithDoNotShowStatus(boolean checked) {
                    editor.putBoolean("doNotShowNoConnectionMessage", checked);
                    editor.commit();
                    ManagedObjectContext moc = ManagedObjectContext.getInstance();
                    Date appointmentDate = calendar.getTime();
                    Appointment appt = Appointment.createNewAppointment(moc, exhibitor);
                    appt.setDateString(AttendeeApp.formatMediumDate(appointmentDate));
                    appt.setDateTime(appointmentDate);

                    try { // setting appointment start time
                        appt.setDateTime(appointmentDate);
                        appt.setDateString(DateFormat.format("E, MMM dd, yyyy", appointmentDate).toString());
                    } catch (NumberFormatException ex) {
                    }

                    try { // setting appointment end time using entered duration of minutes
                        // The end time is the start plus the duration in milliseconds: 45 minutes
                        // adds 45 × 60 × 1000 = 2,700,000 ms, so 10:00 becomes 10:45. A duration
                        // that fails to parse leaves the end time unset.
                        long endDate = appointmentDate.getTime() + (Integer.parseInt(mDuration) * 60 * 1000);
                        Date DATE = AttendeeCalendar.getDate(endDate);
                        appt.setEndDateTime(DATE);
                    } catch (NumberFormatException e) {
                    }

                    // The request starts as needing exhibitor approval, at the booth location,
                    // with type "e"; the exhibitor is marked mine with matchType "S", as in
                    // addExhibitor.
                    appt.setStatus(AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL);
                    appt.setLocation(exhibitor.getLocation());
                    appt.setType("e");
                    appt.setDirty(true);

                    exhibitor.setMine(true);
                    exhibitor.setMatchType("S");
                    exhibitor.setDirty(true);
                    moc.save();
                    DataUpdater.getInstance().runOnce();
                    Log.e("Appoinment added", appt.getEndTime() + "--" + appt.getStartTime());
                    exhibitorListAdapter.notifyDataSetChanged();
                }
            });

        } else {

            ManagedObjectContext moc = ManagedObjectContext.getInstance();
            Date appointmentDate = calendar.getTime();
            Appointment appt = Appointment.createNewAppointment(moc, exhibitor);
            appt.setDateString(AttendeeApp.formatMediumDate(appointmentDate));
            appt.setDateTime(appointmentDate);

            try { // setting appointment start time
                appt.setDateTime(appointmentDate);
                appt.setDateString(DateFormat.format("E, MMM dd, yyyy", appointmentDate).toString());
            } catch (NumberFormatException ex) {
            }

            try { // setting appointment end time using entered duration of minutes
                long endDate = appointmentDate.getTime() + (Integer.parseInt(mDuration) * 60 * 1000);
                Date DATE = AttendeeCalendar.getDate(endDate);
                appt.setEndDateTime(DATE);
            } catch (NumberFormatException e) {
            }
            appt.setStatus(AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL);
            appt.setLocation(exhibitor.getLocation());
            appt.setType("e");
            appt.setDirty(true);

            exhibitor.setMine(true);
            exhibitor.setMatchType("S");
            exhibitor.setDirty(true);
            moc.save();

            Log.e("apppt added", appt.getID() + "---" + appt.getEndTime() + "____" + appt.getStartTime());
            Log.e("Exhbitor", "Creation************" + exhibitor.getID() + "**" + exhibitor.getUID());
            DataUpdater.getInstance().runOnce();
            exhibitorListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Login action of the guest prompt; opens the login screen with CLEAR_TOP and NEW_TASK.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            AppTracker.TrackEventLoginButtonExhibitors();


            Intent NLActivity = new Intent(getActivity(), LoginActivity.class);
            NLActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NLActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(NLActivity);
        }
    };

    /**
     * Runs the given web actions in order. An action whose state is already updating is skipped.
     * Unauthenticated native actions always run, and authenticated ones run only for a signed-in
     * user. Each run records a completed or failed state in DataUpdater. publishProgress leads to
     * onProgressUpdate, which broadcasts the update, and onPostExecute continues the chain.
     */
    private class GetExhibitorDataTask extends AsyncTask<WebAction, String, Boolean> {

        @Override
        protected Boolean doInBackground(WebAction... webactions) {
            for (WebAction webAction : webactions) {
                if (DataUpdater.getInstance().getWebActionState(webAction.getAction()) != WebAction.STATE_UPDATING) {

                    if ((webAction instanceof NativeWebAction && !(webAction instanceof AuthenticatedWebAction)) || (AttendeeApp.isUserAuthenticated() && webAction instanceof AuthenticatedWebAction)) {

                        DataUpdater.getInstance().setWebActionState(webAction.getAction(), NativeWebAction.STATE_UPDATING);
                        webAction.executeInSameThread();
                        boolean success = webAction.success();
                        if (success) {
                            DataUpdater.getInstance().setWebActionState(webAction.getAction(), NativeWebAction.STATE_COMPLETE);
                        } else {
                            DataUpdater.getInstance().setWebActionState(webAction.getAction(), NativeWebAction.STATE_FAILED);
                        }
                    }
                }
            }
            publishProgress("finished");
            return true;
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            // notify observers that the Exhibitors information was updated
            AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXHIBITORS_UPDATED"));
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Counts 1 to 3 start the action at that index and advance count; a count of 4 ends
            // the chain.
            if (count <= 3) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getExhibitorDataTask = new GetExhibitorDataTask();
                    getExhibitorDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webActions[count]);
                } else {
                    getExhibitorDataTask = new GetExhibitorDataTask();
                    getExhibitorDataTask.execute(webActions[count]);
                }
                count++;
            } else {
                hideProgress();
                count = 0;
            }
        }
    }

    /**
     * Cursor-backed adapter for the exhibitor cards. changeCursor only swaps the reference, so
     * callers close the old cursor and call notifyDataSetChanged themselves.
     */
    public class ExhibitorListAdapter extends RecyclerView.Adapter<ExhibitorListAdapter.ViewHolder> {


        Cursor mExhibitorCursor;
        private boolean mDataValid;
        private int mRowIdColumn;
        int columnNameIndex;

        public ExhibitorListAdapter(Cursor cursor, String indexColumnName) {
            mExhibitorCursor = cursor;
            mDataValid = cursor != null;
            // -1 marks a missing id column when no cursor is given.
            mRowIdColumn = mDataValid ? mExhibitorCursor.getColumnIndex("_id") : -1;
            // The separator column index is computed once. Later cursors come from the same
            // projection, so it stays valid after changeCursor.
            columnNameIndex = mExhibitorCursor.getColumnIndex(indexColumnName);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exhibitor_list_card_item, parent, false);

            return new ViewHolder(v);
        }


        /**
         * Binds one card. In alphabetical order a separator appears at position 0 and wherever the
         * first character differs from the previous row's, after capitalising and mapping
         * non-letters other than '*' to '#'. So "Apex" after "Acme" gets none, "Bolt" gets "B" and
         * "3M" gets "#". In booth order the separator marks changes of isFeatured instead. The
         * rest reads the row's flags for icons, appointment state and banners.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            Cursor cursor = getCursor();
            if (cursor.moveToPosition(position)) {
                boolean needsSeparator = false;
                String indexText = getCursor().getString(columnNameIndex).trim();
                if (!TextUtils.isEmpty(indexText)) {
                    // For example, "aCME" becomes "Acme".
                    indexText = indexText.substring(0, 1).toUpperCase() + indexText.substring(1).toLowerCase();
                    if (!Character.isLetter(indexText.charAt(0)) && indexText.charAt(0) != '*') {
                        indexText = "#" + indexText;
                    }
                }
                if (position == 0) {
                    needsSeparator = true;
                } else if (!sortByBooth) {
                    // Reads the previous row; the cursor is moved back to this row before its
                    // fields are read.
                    getCursor().moveToPrevious();
                    String compareStr = getCursor().getString(columnNameIndex).trim();
                    if (compareStr.length() > 0) {
                        if (!Character.isLetter(compareStr.charAt(0)) && compareStr.charAt(0) != '*') {
                            compareStr = "#" + compareStr;
                        }

                        compareStr = compareStr.substring(0, 1).toUpperCase() + compareStr.substring(1).toLowerCase();
                        needsSeparator = (indexText.charAt(0) != compareStr.charAt(0));
                    }
                }
                if (sortByBooth && position != 0) {
                    getCursor().moveToPosition(position);
                    int currentRowFeatured = getCursor().getInt(getCursor().getColumnIndex("isFeatured"));
                    getCursor().moveToPrevious();
                    needsSeparator = getCursor().getInt(getCursor().getColumnIndex("isFeatured")) != currentRowFeatured;
                }
                // lettering the header
                getCursor().moveToPosition(position);
                // A leading '*' labels the separator with the featured-exhibitors string.
                if (needsSeparator && indexText.length() > 0) {
                    if (indexText.charAt(0) == '*') {
                        holder.separator.setText(getResources().getString(R.string.featured_exhibitor));
                    } else {
                        holder.separator.setText("" + Character.toUpperCase(indexText.charAt(0)));
                    }
                    holder.separator.setVisibility(View.VISIBLE);
                } else {
                    holder.separator.setVisibility(View.GONE);
                }

                // read the row's flags for the card and its banners
                String matchtype = cursor.getString(cursor.getColumnIndex("matchType"));
                int prematched = cursor.getInt(cursor.getColumnIndex("prematched"));
                int isFeatured = cursor.getInt(cursor.getColumnIndex("isFeatured"));
                long _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String boothLocation = cursor.getString(cursor.getColumnIndex("location"));
                int appointmentEnabled = cursor.getInt(cursor.getColumnIndex("appointmentsEnabled"));

                holder.mExhibitorCardLayout.setBoothLocation(boothLocation);
                holder.mExhibitorCardLayout.setExhibitorLogo(cursor.getString(cursor.getColumnIndex("imageURL")));
                String exhibitorName = cursor.getString(cursor.getColumnIndex("name"));
                if (!TextUtils.isEmpty(exhibitorName)) {
                    // The leading '*' is dropped from the displayed name, which is rendered as
                    // HTML.
                    if (exhibitorName.startsWith("*")) {
                        exhibitorName = exhibitorName.substring(1, exhibitorName.length());
                    }
                    holder.mExhibitorCardLayout.setExhibitorName(Html.fromHtml(exhibitorName));
                }
                int notesFlag = cursor.getInt(cursor.getColumnIndex("isNoteAdded"));
                String isVisited = cursor.getString(cursor.getColumnIndex("visited"));
                int isMyExhibitor = cursor.getInt(cursor.getColumnIndex("mine"));

                holder.mExhibitorCardLayout.setVisitedIcon((isVisited != null && !isVisited.equals("0")));
                holder.mExhibitorCardLayout.setNoteIcon(notesFlag);
                holder.mExhibitorCardLayout.setMyExhibitorIcon((isMyExhibitor != 0));
                // Appointments are offered only to signed-in users, and only when both the show
                // and this exhibitor enable them; the icon shows whether an active appointment
                // exists for the row id.
                if (AttendeeApp.isUserAuthenticated() && mCurrentShow != null) {
                    if (mCurrentShow.isAppointmentsEnabled && appointmentEnabled == 1) {
                        holder.mExhibitorCardLayout.enableAppointment();
                        holder.mExhibitorCardLayout.setAppointmentIcon(Exhibitor.getActiveAppointment(_id));
                    } else {
                        holder.mExhibitorCardLayout.disableAppointment();
                    }
                } else {
                    holder.mExhibitorCardLayout.disableAppointment();
                }

                // Maps each banner name to its font, so two banners with the same name collapse
                // into one entry.
                Map<String, FilterFont> banners = new HashMap<>();

                if (isFeatured == 1 && bannerFields.containsFilterType("EXH_FEA")) {
                    FilterItem.FilterItemData feaBanner = bannerFields.getFilterType("EXH_FEA");
                    banners.put(feaBanner.getSelectedFilterName(), feaBanner.getBannerFont());
                }
                if ((isMyExhibitor != 0) && bannerFields.containsFilterType("EXH_MINE")) {
                    FilterItem.FilterItemData myBanner = bannerFields.getFilterType("EXH_MINE");
                    banners.put(myBanner.getSelectedFilterName(), myBanner.getBannerFont());

                }
                if ((isVisited != null && !isVisited.equals("0")) && bannerFields.containsFilterType("EXH_VISIT")) {
                    FilterItem.FilterItemData visBanner = bannerFields.getFilterType("EXH_VISIT");
                    banners.put(visBanner.getSelectedFilterName(), visBanner.getBannerFont());

                }
                if ((notesFlag == 1) && bannerFields.containsFilterType("EXH_NOTE")) {
                    FilterItem.FilterItemData notesBanner = bannerFields.getFilterType("EXH_NOTE");
                    banners.put(notesBanner.getSelectedFilterName(), notesBanner.getBannerFont());

                }
                if (prematched == 1 && bannerFields.containsFilterType("EXH_MATCH")) {
                    FilterItem.FilterItemData recBanner = bannerFields.getFilterType("EXH_MATCH");
                    banners.put(recBanner.getSelectedFilterName(), recBanner.getBannerFont());
                }
                if ((matchtype != null && matchtype.equalsIgnoreCase("Q")) && bannerFields.containsFilterType("EXH_SCAN")) {
                    FilterItem.FilterItemData scanBanner = bannerFields.getFilterType("EXH_SCAN");
                    banners.put(scanBanner.getSelectedFilterName(), scanBanner.getBannerFont());
                }
                // Add-on banners apply per exhibitor: each one appears when its value list
                // contains this row's uid.
                if (bannerFields.containsFilterType("EXH_ADD")) {
                    String ExhibitorUid = cursor.getString(cursor.getColumnIndex("uid"));
                    for (FilterItem.FilterItemData filterItem : bannerFields.getFilterTypes("EXH_ADD")) {
                        if (filterItem.mSelectedValueIds.contains(ExhibitorUid)) {
                            banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
                        }
                    }
                }
                // Pads the map to four entries with keys "0", "1" and so on and null fonts; with
                // one real banner, the keys "0", "1" and "2" are added.
                if (banners.size() < 4) {
                    int size = banners.size();
                    for (int j = 0; j < 4 - size; j++) {
                        banners.put(j + "", null);
                    }
                }
                holder.mExhibitorCardLayout.setBannerCategory(banners);
                // Every clickable part gets a listener bound to this position, and the listener
                // acts on the clicked view's id.
                holder.mExhibitorCardLayout.setNoteIconClickListener(position, new ExhibitorItemClickListener(holder.base, position));
                holder.mExhibitorCardLayout.setLocationClickListener(position, new ExhibitorItemClickListener(holder.base, position));
                holder.mExhibitorCardLayout.setVisitedBoothClickListener(position, new ExhibitorItemClickListener(holder.base, position));
                holder.mExhibitorCardLayout.setMyExhibitorClickListener(position, new ExhibitorItemClickListener(holder.base, position));
                holder.mExhibitorCardLayout.setAppointmentClickListener(position, new ExhibitorItemClickListener(holder.base, position));
                holder.mExhibitorCardLayout.setOnClickListener(new ExhibitorItemClickListener(holder.base, position));
            }
        }

        /**
         * A null or closed cursor shows an empty list.
         */
        @Override
        public int getItemCount() {
            return (getCursor() != null && !getCursor().isClosed()) ? getCursor().getCount() : 0;
        }

        /**
         * Returns the row's _id, or 0 when the position cannot be reached.
         */
        @Override
        public long getItemId(int position) {
            if (getCursor() != null && getCursor().moveToPosition(position)) {
                return getCursor().getLong(mRowIdColumn);
            } else {
                return 0;
            }
        }

        /**
         * Ignores the argument and always enables stable ids.
         */
        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(true);
        }

        public Cursor getCursor() {
            return mExhibitorCursor;
        }

        public void changeCursor(Cursor cursor) {
            mExhibitorCursor = cursor;
        }


        /**
         * Moves the adapter cursor to the bound position and acts on the view id. Guests may only
         * open the card or locate the booth; other buttons show the login prompt. The fifth button
         * handles appointments, the fourth the map, the first visited, the third notes and the
         * second My Exhibitors.
         */
        private class ExhibitorItemClickListener extends RecyclerViewItemClickListener {


            public ExhibitorItemClickListener(View view, int position) {
                super(view, position);
            }


            @Override
            public void onClick(View v) {
                mExhibitorCursor.moveToPosition(getPosition());
                if (!AttendeeApp.isUserAuthenticated() && ((v.getId() != R.id.exihibitorCardLayout) && (v.getId() != R.id.cardItemActionButtonFourth))) {
                    // user is not logged in so give them the option to login

                    AttendeeAlertDialog alert = new AttendeeAlertDialog(getActivity(), 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
                } else {

                    Bundle args = new Bundle();
                    String ExhibitorUid = mExhibitorCursor.getString(mExhibitorCursor.getColumnIndex("uid"));
                    args.putString("uid", ExhibitorUid);

                    switch (v.getId()) {
                        case R.id.cardItemActionButtonFifth: {
                            long _id = mExhibitorCursor.getLong(mExhibitorCursor.getColumnIndex("_id"));
                            appointmentClick(_id, ExhibitorUid);
                        }
                        break;
                        case R.id.cardItemActionButtonFourth:
                            AppTracker.TrackEventExhibitorBooth(ExhibitorUid);
                            locateExhibitor(ExhibitorUid);
                            break;
                        case R.id.cardItemActionButtonFirst:
                            AppTracker.TrackEventVisitedExhibitor(ExhibitorUid);
                            setVisited(ExhibitorUid);
                            break;
                        case R.id.cardItemActionButtonThird:
                            AppTracker.TrackEventExhibitorNotes(ExhibitorUid);
                            addNote(ExhibitorUid);
                            break;
                        case R.id.cardItemActionButtonSecond:
                            addToMyExhibitor(ExhibitorUid);
                            break;
                        case R.id.exihibitorCardLayout:
                            AppTracker.TrackEventExhibitorSelection(ExhibitorUid);
                            Intent intent = new Intent(getActivity(), ExhibitorInfoActivity.class);
                            intent.putExtra("uid", ExhibitorUid);
                            // Request code 1 makes onActivityResult reload and notify the host.
                            startActivityForResult(intent, 1);
                            break;
                    }
                }
            }
        }

        /**
         * Holds the card, its separator and the root view used by the click listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public View base;
            public TextView separator;
            public ExhibitorCardLayout mExhibitorCardLayout;


            public ViewHolder(View v) {
                super(v);
                base = v;
                mExhibitorCardLayout = (ExhibitorCardLayout) base.findViewById(R.id.exihibitorCardLayout);
                separator = (TextView) base.findViewById(R.id.separatortext);
            }
        }
    }

    /**
     * Creates no thread of its own: start posts a runnable through a Handler on the calling
     * thread's looper after 500 ms. setExhibitorCursor sets the running flag, while stopRunning
     * and a completed pass clear it, so one pass runs until the flag is set again.
     */
    private class LoadExhibitorIndexThread {
        private volatile boolean running = true;
        Cursor exhibitorCursor;

        /**
         * Clears the shared section lists when the fragment's field is initialised.
         */
        LoadExhibitorIndexThread() {
            mSectionNames.clear();
            mSectionPositions.clear();
        }

        public void setExhibitorCursor(Cursor cursor) {
            mSectionNames.clear();
            mSectionPositions.clear();
            exhibitorCursor = cursor;
            running = true;
        }

        public void stopRunning() {
            running = false;
        }

        public void start() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        // The check advances the cursor one row, so it passes only when a row
                        // exists beyond the current position; the cursor is then rewound before
                        // the sections are read.
                        if (exhibitorCursor != null && (!exhibitorCursor.isClosed()) && (!exhibitorCursor.isAfterLast()) && exhibitorCursor.moveToNext()) {
                            exhibitorCursor.moveToFirst();
                            findSections();
                            // Hands the section names and positions to the list's fast scroller.
                            exhibitorsList.mScroller.notifyChanges(mSectionNames, mSectionPositions);
                            running = false;
                        }
                    }
                }
            }, 500);
        }

        /**
         * Walks the cursor and records a section at position 0 and wherever a row's first
         * character differs from the previous row's, reading sortBooth in booth order and name
         * otherwise. The names "Acme", "Apex" and "Bolt" give section A at 0 and B at 2. The walk
         * stops early once the fragment is no longer visible.
         */
        private void findSections() {

            if (!isVisible) {
                return;
            }
            if (exhibitorCursor == null) {
                return;
            } else {
                exhibitorCursor.moveToFirst();
                int position = 0;

                do {
                    if (!isVisible) {
                        return;
                    }
                    if (position == 0) {
                        exhibitorCursor.moveToFirst();
                    }

                    boolean needsSeparator = false;
                    int columnNameIndex = exhibitorCursor.getColumnIndex(sortByBooth ? "sortBooth" : "name");
                    String title = exhibitorCursor.getString(columnNameIndex);
                    if (!TextUtils.isEmpty(title)) {
                        char currentChar = title.trim().charAt(0);
                        if (position == 0) {
                            needsSeparator = true;
                        } else {
                            // Compares with the previous row, then returns to the current row
                            // before advancing.
                            exhibitorCursor.moveToPrevious();
                            String previousStr = exhibitorCursor.getString(columnNameIndex).trim();
                            if (!TextUtils.isEmpty(previousStr)) {
                                char previousChar = previousStr.charAt(0);
                                if (previousChar != currentChar) {
                                    needsSeparator = true;
                                }
                            }
                        }

                        exhibitorCursor.moveToPosition(position);
                        if (needsSeparator) {
                            mSectionNames.add("" + currentChar);
                            mSectionPositions.add(position);
                        }
                        position++;
                    }
                } while (exhibitorCursor.moveToNext());
            }
        }

    }

    /**
     * Implemented by the host activity and called after the exhibitor info screen returns
     * RESULT_OK.
     */
    public interface OnMyExhibitorsRemovedListener {
        public void myExhibitorsRemovedOrAdded();
    }

}
