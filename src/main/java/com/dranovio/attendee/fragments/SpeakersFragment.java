/*
 * Shows the event's speakers as a scrollable card list read from the local database, with live
 * search, a choice of sort column, filters picked on a separate filter screen, removable filter
 * bubbles, rotating sponsor banners and pull-to-refresh. Every change to search text, sort mode,
 * filters, show code or downloaded data ends in getNewSpeakersCursor, which turns the current
 * state into one SQL predicate and replaces mStickyCursor. The adapter is then given that cursor
 * through changeCursor. The sticky header, the adapter and the fast-scroll index builder all read
 * that cursor, so which cursor is open and who closes it matters. onViewCreated must build the
 * cursor and adapter before onActivityCreated attaches them.
 */
package com.dranovio.attendee.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeAppConstants;
import com.dranovio.attendee.CSABaseActivity;
import com.dranovio.attendee.CaptureActivity;
import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.LoginActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.RecyclerViewItemClickListener;
import com.dranovio.attendee.SettingsActivity;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.SpeakerInfoActivity;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerAdditionalInfo;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.AttendeeListCursorAdapter;
import com.dranovio.attendee.ui.Bubble;
import com.dranovio.attendee.ui.BubbleAdapter;
import com.dranovio.attendee.ui.BubbleView;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.MainBubbleViewAdapter;
import com.dranovio.attendee.ui.OnBubbleClickListener;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.SpeakerCardLayout;
import com.dranovio.attendee.ui.Tag;
import com.dranovio.attendee.ui.WrapContentLinearLayoutManager;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.DropDownAnimation;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.attendee.webservices.SpeakerListWebAction;
import com.dranovio.attendee.widgets.IndexableRecylerView;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The three interfaces let the list adapter ask for a fresh cursor (getNewCursor), let the swipe
 * layout start a download (onRefresh) and let the bubble strip report taps (onBubbleClick,
 * onBubbleClicked).
 */
public class SpeakersFragment extends Fragment
implements
AttendeeListCursorAdapter.IAttendeeListCursorAdapter,
SwipeRefreshLayout.OnRefreshListener,
OnBubbleClickListener
{

	/**
	 * Bundle keys written by newInstance and read back in onCreate; onStart reads a separate
	 * "DISPLAY_NAME" entry from the same arguments bundle.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Sponsor whose image is in mAdImageView; updateSponsor and each timer tick replace it with
	 * SponsorsManager's next sponsor.
	 */
	protected Sponsor displayedSponsor;
	private String mParam1;
	private String mParam2;
	/**
	 * List view with a letter index on the side; the index data comes from mSectionNames and
	 * mSectionPositions.
	 */
	private IndexableRecylerView mSpeakersRecyclerView;
	/**
	 * Shows the first character of the sort column for the first visible row ("#" for a digit)
	 * once the list is scrolled past row 0.
	 */
	private TextView mStickyHeaderTextView;
	private ImageView mAdImageView = null;
	private SwipeRefreshLayout mSpeakerRefreshLayout;

	private SearchView mSearchView;
	private ProgressBar mProgressBar;
	private TextView mNoSpeakersLabel;
	/**
	 * Last download started by onRefresh; onSaveInstanceState and onDestroy cancel it, and
	 * onResume starts a new one if it was cancelled while the spinner still showed.
	 */
	private GetDataTask getDataTask;
	private SpeakerListAdapter mAdapter;
	/**
	 * Posted onto the banner view by the timer task so the banner changes on the UI thread;
	 * onPause sets it to null.
	 */
	private Runnable bannerRunnable = null;
	private Timer mTimer;
	/**
	 * Static, so the value is shared by every instance of this fragment: dataUpdateDidFinish
	 * stores the typed query here, onPrepareOptionsMenu puts it back in the search box once and
	 * then empties it, and onCreate and onDestroy clear it.
	 */
	private static String mSearchQuery = "";
	/**
	 * The filter choices sent to FilterActivity and returned from it; onBubbleClick removes
	 * entries from it when a bubble is tapped.
	 */
	private FilterItem selectedFilterItems;
	/**
	 * Speaker uids that pass the session, date and additional filters; they are joined into
	 * inClause.
	 */
	ArrayList<String> selectedSpeakerIds;
	/**
	 * Trimmed search text used in the LIKE clause, the "not available" label and the highlight
	 * spans; empty means no search.
	 */
	private CharSequence mFilterConstraint = "";
	/**
	 * "All" adds no showCode condition; any other value limits the query to that show code.
	 */
	private String mShowCodeSelected = "All";
	
	/**
	 * Newest cursor built by getNewSpeakersCursor. The scroll listener, the index builder and
	 * GetDataTask read it, and the adapter's changeCursor never closes it.
	 */
	private Cursor mStickyCursor;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Untrimmed text of the search box, kept while the box is collapsed and reopened.
	 */
	private String mQuery = "";
	/**
	 * Column name used both in ORDER BY and to read section letters from the cursor, so it must be
	 * one of the columns in SPEAKER_COLUMNS: firstName, lastName or company.
	 */
	private String mSortMode = "firstName";
	/**
	 * Parallel lists: the letter at index i starts at adapter position mSectionPositions[i]; they
	 * are cleared when each loadSpeakersIndexThread is created.
	 */
	private List mSectionNames = new ArrayList();
	private List mSectionPositions = new ArrayList();
	/**
	 * True from onResume until onPause or onDestroy; the delayed index builder does nothing while
	 * it is false.
	 */
	boolean isVisible;

	private BubbleAdapter mBubbleAdapter;
	private BubbleView mBubbleView;
	private FrameLayout mBubbleCollapseView;
	private FontAwesomeTextView mBubbleExpandBtn;
	/**
	 * Projection for every speaker query; every column this class reads by name from the speaker
	 * cursor, mSortMode included, has to be listed here.
	 */
	private static final String[] SPEAKER_COLUMNS =
		{
		"_id",
		"uid",
		"firstName",
		"lastName",
		"company",
		"photoUrl",
		"mine",
		"isNoteAdded",
		"isRateAdded"
	};

	/**
	 * Each true flag adds a "column=1 AND" term to the predicate (mine, isNoteAdded, isRateAdded);
	 * onActivityResult sets them from the SPK_MINE, SPK_NOTE and SPK_RANK filters.
	 */
	boolean mySpeakerFlag = false;
	boolean speakerNotesFlag = false;
	boolean speakerRankFlag = false;
	boolean specialSpeakerFlag;
	/**
	 * Comma-separated, single-quoted uids such as 'u1','u2', placed in "uid IN (...)"; empty means
	 * no uid limit.
	 */
	String inClause;

	/**
	 * Filters flagged as banners, with their fonts and matching speaker ids;
	 * getBannerItemsForSpeaker fills it on every query and onBindViewHolder reads it for each
	 * card.
	 */
	private FilterItem bannerFields;
	/**
	 * Whether the filter bubble panel is open to full height; scrolling, rotation and the toggle
	 * button all read and reset it.
	 */
	private boolean isBubbleViewExpand = false;


	/**
	 * Stores both values in the arguments bundle so they are restored with the fragment after it
	 * is recreated.
	 */
	public static SpeakersFragment newInstance(String param1, String param2) {
		SpeakersFragment fragment = new SpeakersFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * setHasOptionsMenu is what makes onPrepareOptionsMenu run for this fragment; filter state
	 * starts empty for each new instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		setHasOptionsMenu(true);
		mSearchQuery="";
		selectedSpeakerIds = new ArrayList<String>();
		inClause = "";
	}

	/**
	 * Only finds the views here; the cursor, adapter and listeners are set up later in
	 * onViewCreated and onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.speakers, container, false);
		mSpeakersRecyclerView = (IndexableRecylerView) view.findViewById(R.id.speaker_recycler_view);

		mAdImageView = (ImageView) view.findViewById(R.id.ad_imageview);
		mSpeakerRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.speakerRefreshLayout);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_speakers);
		mNoSpeakersLabel = (TextView) view.findViewById(R.id.no_speakers_label);
		mStickyHeaderTextView = (TextView) view.findViewById(R.id.sticky_header_textview);
		mBubbleView = (BubbleView) view.findViewById(R.id.bubble_layout);
		mBubbleCollapseView = (FrameLayout) view.findViewById(R.id.bubble_expand_collapse);
		mBubbleExpandBtn = (FontAwesomeTextView) view.findViewById(R.id.bubble_expand_btn);
		return view;
	}

	/**
	 * The order matters: the filter objects and mSortMode must exist before getNewSpeakersCursor
	 * runs, because it fills bannerFields and sorts by mSortMode. The adapter needs that cursor in
	 * its constructor to look up the sort column.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mLayoutManager = new WrapContentLinearLayoutManager(getActivity());

		mSpeakersRecyclerView.setFastScrollEnabled(true);
		// Landscape centres the banner image unscaled, as onConfigurationChanged also does;
		// portrait is only handled there.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		selectedFilterItems = new FilterItem();
		bannerFields = new FilterItem();
		mSortMode = getResources().getBoolean(R.bool.isLastNameSortingEnabled) ? "lastName": "firstName";
		mStickyCursor = getNewSpeakersCursor();

		mAdapter = new SpeakerListAdapter(mStickyCursor);
		mBubbleAdapter = new MainBubbleViewAdapter(getContext());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSortMode = getResources().getBoolean(R.bool.isLastNameSortingEnabled) ? "lastName": "firstName";
		mBubbleView.setAdapter(mBubbleAdapter);
		mBubbleView.setBubbleLayoutRes(R.layout.bubble_item);
		mBubbleView.setBubbleBackgroundColor(getResources().getColor(R.color.toolbarBackgroundColor));
		mBubbleView.setBubbleBackgroundColorSelected(getResources().getColor(R.color.translucent_gray));

		// Toggles the bubble panel between one bubble row and the full bubble height plus 60.
		// Pull-to-refresh is turned off while the panel is open and back on when it closes.
		mBubbleExpandBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears any running height animation before starting the new one.
				mBubbleCollapseView.clearAnimation();
				if(isBubbleViewExpand)
				{
					mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
					DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
					mSpeakerRefreshLayout.setEnabled(true);
				}
				else
				{
					mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_up_arrow));
					DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight() +60);
					mSpeakerRefreshLayout.setEnabled(false);
				}
				// The flag flips only after the animation for the old state has started, so the
				// branch above always matches the state on screen.
				isBubbleViewExpand = isBubbleViewExpand ? false: true;
			}
		});

		mSpeakersRecyclerView.setHasFixedSize(true);
		mSpeakerRefreshLayout.setOnRefreshListener(this);

		mSpeakersRecyclerView.setLayoutManager(mLayoutManager);
		// Keeps the sticky letter and pull-to-refresh in step with the scroll position.
		mSpeakersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() 
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) 
			{
				super.onScrolled(recyclerView, dx, dy);

				// This cast works only because onViewCreated always sets a
				// WrapContentLinearLayoutManager.
				int firstItemPos = ((WrapContentLinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();

				try 
				{
					// Refresh is possible only while row 0 is the first visible row.
					mSpeakerRefreshLayout.setEnabled((firstItemPos == 0));

					if (mStickyCursor.getCount() > 0) 
					{
						// At position 0 the row shows its own separator from onBindViewHolder, so
						// the floating header is hidden there.
						if (firstItemPos > 0 && !mStickyCursor.isClosed()) 
						{
							mStickyHeaderTextView.setVisibility(View.VISIBLE);

							// This moves the shared cursor. The adapter does not depend on where
							// it is left, because onBindViewHolder moves to its own position each
							// time. Example: "3M" gives "#", "Anna" gives "A".
							mStickyCursor.moveToPosition(firstItemPos);
							String indexChar = mStickyCursor.getString(mStickyCursor.getColumnIndex(mSortMode));
							if (!TextUtils.isEmpty(indexChar)) 
							{
								if (Character.isDigit(indexChar.charAt(0))) 
								{
									mStickyHeaderTextView.setText("#");
								} 
								else 
								{
									mStickyHeaderTextView.setText("" + indexChar.charAt(0));
								}
							}
						} 
						else 
						{
							mStickyHeaderTextView.setVisibility(View.GONE);
						}
					}
					// Any scroll closes an open bubble panel and resets its arrow.
					if(isBubbleViewExpand)
					{
						isBubbleViewExpand = false;
						mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
						DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
					}

					
				} 
				catch (Exception ex) 
				{
					// Any exception in the header update, such as a cursor closed between the
					// checks, is handled by building a new cursor.
					mStickyCursor = getNewSpeakersCursor();
				}
				
			}

			// Also sets refresh from the first child's top edge when scrolling stops; whichever
			// listener runs last decides.
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				int topRowVerticalPosition =
						(recyclerView == null || recyclerView.getChildCount() == 0) ?
								0 : recyclerView.getChildAt(0).getTop();
				mSpeakerRefreshLayout.setEnabled((topRowVerticalPosition == 0));
			}
		});

		mSpeakersRecyclerView.setAdapter(mAdapter);
		// The letter index is built 500 ms later by loadSpeakersIndexThread.
		mSpeakersRecyclerView.enableIndex(true);
		new loadSpeakersIndexThread(mStickyCursor).start();
	}

	/**
	 * isVisible is set before anything that queues index building, because the delayed runnable
	 * checks it. updateSponsor restarts the banner timer that onPause cancels.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		updateSponsor();

		// Queries again so changes saved while the fragment was paused appear in the list.
		mAdapter.changeCursor(getNewSpeakersCursor());
		// A refresh cancelled unfinished when the state was saved starts again.
		if (getDataTask != null && getDataTask.isCancelled() && mSpeakerRefreshLayout.isRefreshing())
			onRefresh();

		// Keeps the activity's progress bar only when online, the list is empty and the activity
		// reports the speaker download running; in every other case the list is shown.
		if (AttendeeApp.isConnected() && mAdapter.getItemCount() == 0 && 
				((CSABaseActivity)getActivity()).isLoadingData("speakersListV2.0.jsp")) 
		{
			getActivity().setProgressBarVisibility(true);
		} 
		else 
		{
			mSpeakersRecyclerView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			getActivity().setProgressBarVisibility(false);
			updateNotAvailableLabelVisibility();
		}
		// A show-code spinner is put in the action bar only when the comma-separated code list has
		// at least two entries. Example: "A,B" gives codes [A,B,All] with labels from the
		// "showCodeDesc_A" and "showCodeDesc_B" preferences ("" if missing) plus "All".
		if(SettingsManager.getInstance().getValidShowCodes() != null)
		{
			String[] showCodesArray = SettingsManager.getInstance().getValidShowCodes().split(",");
			final List<String> showCodesList = new ArrayList<String>();
			final List<String> showCodesDescList = new ArrayList<String>();
			if(showCodesArray.length >1)
			{
				showCodesList.addAll(Arrays.asList(showCodesArray));

				SharedPreferences settings = getActivity().getSharedPreferences("Settings", getActivity().MODE_PRIVATE);
				for(String showCodes: showCodesList)
				{
					showCodesDescList.add(settings.getString("showCodeDesc_"+showCodes,""));
				}
				// "All" is appended to both lists in the same place, so a spinner position maps to
				// the same index in showCodesList.
				showCodesDescList.add("All");
				showCodesList.add("All");
				LayoutInflater inflater =LayoutInflater.from(getContext());
				View colocationView = inflater.inflate(R.layout.colocation_view,null);
				Spinner collocatedSpinner = (Spinner)colocationView.findViewById(R.id.colocationspinner);
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), 
						android.R.layout.simple_spinner_item, 
						showCodesDescList.toArray(new String[showCodesDescList.size()])); //selected item will look like a spinner set from XML
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				collocatedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
				{
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
					{ 
						// Each pick queries again; "All" removes the showCode condition.
						mShowCodeSelected=showCodesList.get(position);
						mAdapter.changeCursor(getNewSpeakersCursor());
					}
					public void onNothingSelected(AdapterView<?> parent){}
				});

				collocatedSpinner.setAdapter(adapter);
				// Starts on the last entry, "All", so each resume begins with every show code.
				collocatedSpinner.setSelection(showCodesList.size() - 1);
				((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(colocationView);
				((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
			}
		}
		updateNotAvailableLabelVisibility();

		if (mAdapter != null) 
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on every menu invalidation. It sets item visibility, picks the filter icon and attaches
	 * new search listeners each time.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (AttendeeApp.isUserAuthenticated()) 
		{
			menu.findItem(R.id.settings_menu_item).setVisible(true);
		}

		menu.findItem(R.id.sort_order).setVisible(true);

		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
				AttendeeApp.isUserAuthenticated() && AttendeeApp.isMyExhibitorEnabled()) 
		{
			menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
		}

		MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);

		int actionBarIconImage = 0;
		// The reset icon shows when any flag is set or any speaker ids are selected.
		if(!mySpeakerFlag && !speakerNotesFlag && !specialSpeakerFlag && !speakerRankFlag && selectedSpeakerIds.size()<=0) {
			actionBarIconImage = R.drawable.icon_actionbar_filter_off;
		} else {
			actionBarIconImage = R.drawable.icon_actionbar_filter_reset_off;
		}
		menu.findItem(R.id.filter_menu_item).setIcon(actionBarIconImage);

		menu.findItem(R.id.filter_menu_item).setVisible(true);
		// Collapsing the search box runs an empty search, which clears the constraint and shows
		// the index again.
		MenuItemCompat.setOnActionExpandListener(searchMenuItem,
				new MenuItemCompat.OnActionExpandListener() {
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
				return true;
			}
		});
		menu.findItem(R.id.search_menu_item).setVisible(true);
		mSearchView = (SearchView) searchMenuItem.getActionView();

		

		// Every keystroke searches through onQueryTextChange; submit only hides the keyboard and
		// centres the empty label again.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) 
			{
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm!=null)
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

				mNoSpeakersLabel.setGravity(Gravity.CENTER);
				mNoSpeakersLabel.setPadding(0, 0, 0, 0);

				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) 
			{
				// A null text keeps the previous mQuery and searches with it again.
				if (s != null) 
				{
					mQuery = s;
				}
				invokeSearch(mQuery);
				return false;
			}
		});

		// Puts a query saved by dataUpdateDidFinish back into the search box once, then empties
		// the static holder so it is not applied twice.
		if (!TextUtils.isEmpty(mSearchQuery)) 
		{
			mQuery = mSearchQuery;
			mSearchQuery = "";
			mSearchView.setQuery(mQuery, true);
			invokeSearch(mQuery);
		}
	}

	/**
	 * Returns true for every item, including ids that no case handles.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// Home clears an active search and rebuilds the menu; with no search it does nothing
			// here.
			if (!TextUtils.isEmpty(mQuery)) 
			{
				mQuery = "";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, mQuery);
				handleSearchIntent(intent);

				getActivity().supportInvalidateOptionsMenu();
			}
			break;
		case R.id.filter_menu_item:
			// The result comes back to onActivityResult under SPEAKERS_FILTER_REQUEST_CODE with
			// the edited "selectedFilters".
			Intent filterActivity = new Intent(getActivity(), FilterActivity.class);
			filterActivity.putExtra("selectedFilters",selectedFilterItems);
			filterActivity.putExtra("filterPageType", AttendeeAppConstants.SPEAKER_FILTERS);
			startActivityForResult(filterActivity,AttendeeAppConstants.SPEAKERS_FILTER_REQUEST_CODE);
			break;
		case R.id.settings_menu_item:
			Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settingsIntent);
			break;

		case R.id.scan_exhibitors_menu_item:
			AppTracker.TrackEventScanExhibitorSpeaker();
			Intent scanIntent = new Intent(getActivity(), CaptureActivity.class);
			scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			scanIntent.putExtra("HOME_TITLE", item.getTitle());
			startActivityForResult(scanIntent, 0);
			break;

		// The dialog opens on the current mode, and the tracker event sent matches the mode in use
		// when it opens.
		case R.id.sort_order:
			AppTracker.TrackEventSpeakerSort();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.sort_speakers_by_label); 
			int selected = 0;
			switch (mSortMode) 
			{
			case "firstName":
				AppTracker.TrackEventFirstNameSpeakerSort();
				selected = 0;
				break;
			case "lastName":
				AppTracker.TrackEventLastNameSpeakerSort();
				selected = 1;
				break;
			case "company":
				AppTracker.TrackEventCompanyNameSpeakerSort();
				selected = 2;
				break;
			default:
				break;
			}

			String[] types = { getString(R.string.first_name_label), getString(R.string.last_name_label), getString(R.string.company_label)};
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					// Runs on any dismissal, back included, and after the choice handler has set
					// mSortMode. The adapter keeps the first new cursor; the second becomes
					// mStickyCursor for the header and index. getNewSpeakersCursor does not close
					// the first because the adapter holds it by then.
					if (mAdapter != null) 
					{
						mAdapter.changeCursor(getNewSpeakersCursor());
						mAdapter.notifyDataSetChanged();
						mStickyCursor = getNewSpeakersCursor();
						new loadSpeakersIndexThread(mStickyCursor).start();
					}
				}
			});
			builder.setSingleChoiceItems(types, selected, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Each choice closes the dialog, and the requery happens in the dismiss
					// listener above.
					dialog.dismiss();
					switch (which) 
					{
					case 0:
						mSortMode = "firstName";
						break;

					case 1:
						mSortMode = "lastName";
						break;

					case 2:
						mSortMode = "company";
						break;
					}
				}
			});
			builder.show();
			break;
		}
		return true;
	}

	/**
	 * While typing, the empty label sits at the top with 100 px padding, so it stays visible above
	 * the keyboard; submit centres it again.
	 */
	private void invokeSearch(String query) 
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		handleSearchIntent(intent);

		mNoSpeakersLabel.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		mNoSpeakersLabel.setPadding(0, 100, 0, 0);
	}

	/**
	 * Both branches make a new GetDataTask and store it, so cancellation and the onResume restart
	 * always act on the latest one.
	 */
	@Override
	public void onRefresh() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} 
		else 
		{
			getDataTask = new GetDataTask();
			getDataTask.execute((Void[]) null);
		}
	}

	/**
	 * Only stores the value; no query runs until something calls getNewSpeakersCursor.
	 */
	@Override
	public void setFilterConstraint(CharSequence constraint)
	{
		mFilterConstraint = constraint;
	}


	private void handleSearchIntent(Intent intent) 
	{
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) 
		{
			// Track the search in analytics
			AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getContext()),
					getString(R.string.ui_event_category),
					getString(R.string.button_press_action),getString(R.string.search_speaker_track_button));
			// The text is kept as typed; quotes are doubled when the SQL is built. The alphabet
			// index is hidden while a non-blank query is active.
			String query = intent.getStringExtra(SearchManager.QUERY);

			// A non-blank query hides the letter index, because section positions from the full
			// list would not match the filtered rows.
			if (query.trim().length() > 0) 
			{
				mSpeakersRecyclerView.enableIndex(false);
			}
			else 
			{				
				mSpeakersRecyclerView.enableIndex(true);
			}

			// Example: "  ann " becomes "ann", which the predicate and the highlight both use.
			mFilterConstraint = query.trim();

			mAdapter.changeCursor(getNewSpeakersCursor());
			mAdapter.notifyDataSetChanged();

			mSpeakersRecyclerView.invalidate();
			updateNotAvailableLabelVisibility();
		}
	}

	/**
	 * Each call replaces mStickyCursor and may close the one before it.
	 */
	@Override
	public Cursor getNewCursor() 
	{
		return getNewSpeakersCursor();
	}

	/**
	 * On a failed download the current cursor is kept, but the progress indicators are still
	 * hidden and the list shown. The typed query is copied into the static mSearchQuery so the
	 * next menu rebuild puts it back in the search box.
	 */
	public void dataUpdateDidFinish(String notificationKey) 
	{
		if (notificationKey.equals("speakersListV2.0.jsp")) 
		{
			if (DataUpdater.getInstance().getWebActionState("speakersListV2.0.jsp") != NativeWebAction.STATE_FAILED) 
			{
				mAdapter.changeCursor(getNewSpeakersCursor());
				// After changeCursor, mStickyCursor is the cursor the adapter now holds, so the
				// index is built from the rows on screen.
				new loadSpeakersIndexThread(mStickyCursor).start();
			}

			mAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.GONE);
			mSpeakersRecyclerView.setVisibility(View.VISIBLE);
			mSpeakersRecyclerView.invalidate();

			// The activity may be finishing or the fragment detached by the time a download ends.
			if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) 
			{
				getActivity().setProgressBarVisibility(false);
			}
		}
		updateNotAvailableLabelVisibility();
		mSearchQuery = mQuery;
	}

	/**
	 * The first sponsor shows at once. With more than one sponsor, a Timer also fetches the next
	 * one each period, and the first tick comes one period after start.
	 */
	private void updateSponsor() 
	{
		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

		if (displayedSponsor != null) 
		{
			bannerRunnable = new Runnable() {
				@Override
				public void run() {
					displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
					displayBanner();
				}
			};

			final TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so the banner change is posted to
					// the view's UI thread.
					mAdImageView.post(bannerRunnable);
				}
			};

			// Rotation starts only with more than one sponsor and only if no timer is running; the
			// first tick waits one period. onPause cancels it.
			if (SponsorsManager.getInstance().getSponsorCount() > 1) {
				if (mTimer == null) {
					mTimer = new Timer();
					mTimer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
					displayBanner();
				}
			} else {
				displayBanner();
			}
		} else {
			mAdImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Ion loads the image from the sponsor's server location into the view; the view is hidden
	 * when there is no sponsor or no activity.
	 */
	private void displayBanner() 
	{
		if (displayedSponsor != null && getActivity() != null) 
		{
			mAdImageView.setVisibility(View.VISIBLE);
			Ion.with(getActivity()).load(displayedSponsor.getServerLocation()).intoImageView(mAdImageView);
		} 
		else 
		{
			mAdImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() 
	{
		// Reads "DISPLAY_NAME" from the arguments, which newInstance does not put there.
		AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
		super.onStart();
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Cancelling here leaves the swipe spinner on, which is how onResume knows to restart the
		// download.
		super.onSaveInstanceState(outState);
		if (getDataTask != null)
			getDataTask.cancel(true);
	}

	/**
	 * Sets the label text first and then its visibility. Example: constraint "ann" gives the
	 * not-available-matching text followed by " 'ann'".
	 */
	private void updateNotAvailableLabelVisibility() {

		if (!TextUtils.isEmpty(mFilterConstraint)) 
		{
			mNoSpeakersLabel.setText(getString(R.string.speakers_not_available_matching_label) + " '" + mFilterConstraint + "'");
		}
		else 
		{
			mNoSpeakersLabel.setText(R.string.speakers_not_available_label);
		}

		// Shown only when the adapter's cursor has no rows and no progress bar is showing; the
		// sticky header is hidden with it.
		if (mAdapter.getCursor().getCount() <= 0 && mProgressBar.getVisibility() != View.VISIBLE) 
		{
			mNoSpeakersLabel.setVisibility(View.VISIBLE);
			mStickyHeaderTextView.setVisibility(View.GONE);
		}
		else 
		{
			mNoSpeakersLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * The predicate is built in a fixed order: flag terms, then the uid IN list, then the search
	 * clause, then the show code. Example with mine and notes set, inClause 'u1','u2', search
	 * "ann" and "All": "mine =1  AND isNoteAdded=1  AND uid IN ('u1','u2')  AND (firstName || ' '
	 * || lastName LIKE '%ann%' OR company LIKE '%ann%')".
	 */
	private Cursor getNewSpeakersCursor()
	{

		String Predicate = "";
		String sortMode = "";
		
		// Run on every query, so card banners follow the current sign-in state.
		getBannerItemsForSpeaker();
		
		if(mySpeakerFlag)
		{
			Predicate = Predicate + "mine ="+1+" "+" AND ";
		}
		if(speakerNotesFlag)
		{
			Predicate = Predicate + "isNoteAdded="+1 +" "+" AND ";
		}
		if(speakerRankFlag)
		{
			Predicate = Predicate + "isRateAdded="+1 +" "+" AND ";
		}
		// A trailing AND is added only when the search clause will follow. With no uid list and no
		// search, the last five characters (" AND ") of a flag term are cut: "mine =1  AND "
		// becomes "mine =1 ".
		if(!inClause.equals("")){
			Predicate = Predicate + "uid IN (" + inClause + ") ";
			if(!TextUtils.isEmpty(mFilterConstraint))
			Predicate = Predicate + " AND ";

		}
		else if(Predicate.length()>5 && TextUtils.isEmpty(mFilterConstraint))
		{
			Predicate = Predicate.substring(0, Predicate.length()-5);
		}
		
		// Empty values sort after non-empty ones
		sortMode="CASE WHEN LENGTH("+mSortMode+")>0 THEN 0 WHEN LENGTH("+mSortMode+")=0 THEN 1 ELSE 1 END,"+mSortMode;

		// Search text is matched against first and last name joined by one space, so "Ann Lee" can
		// match across both columns, and against company. Its quotes are doubled here so it can
		// sit inside the '...' literal.
		String escapedConstraint = TextUtils.isEmpty(mFilterConstraint) ? "" : mFilterConstraint.toString().replaceAll("'", "''");
		Predicate = Predicate + (TextUtils.isEmpty(mFilterConstraint) ? "" : 
			"("+"firstName || ' ' || lastName LIKE '%" + escapedConstraint + "%'"
			+ " OR " + "company" + " LIKE '%" + escapedConstraint + "%'" + ")");
		// " AND " is added only when a condition is already there, so a show code on its own
		// becomes "showCode='X'".
		if(!mShowCodeSelected.equals("All"))
			Predicate = Predicate + (Predicate.length()>0 ? " AND " : "") + "showCode='"+mShowCodeSelected+"'";
		
				// The cursor it replaces is closed here unless the adapter still holds it. In that
				// case the adapter's changeCursor closes it when it is swapped out.
				Cursor oldStickyCursor = mStickyCursor;
				mStickyCursor = ManagedObjectContext.getInstance().query(Speaker.class, SPEAKER_COLUMNS, 
				Predicate, 
				null, 
				sortMode,
				true);
		if (oldStickyCursor != null && mAdapter != null && oldStickyCursor != mAdapter.getCursor())
			oldStickyCursor.close();

		return mStickyCursor;
	}

	/**
	 * Clears the static query so a new instance does not restore it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isVisible = false;
		mSearchQuery = "";
		if (getDataTask != null)
			getDataTask.cancel(true);
	}


	/**
	 * The download: the speaker web action runs synchronously unless one is already updating or a
	 * cursor is closed. The notification key is then published so dataUpdateDidFinish runs through
	 * onProgressUpdate.
	 */
	private class GetDataTask extends AsyncTask<Void, String, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			SpeakerListWebAction spkWebAction = new SpeakerListWebAction();

			if ((DataUpdater.getInstance().getWebActionState(spkWebAction.getAction()) !=
					NativeWebAction.STATE_UPDATING) && (!mStickyCursor.isClosed()) && (!mAdapter.getCursor().isClosed())) 
			{
				spkWebAction.executeInSameThread();
			}

			publishProgress("speakersListV2.0.jsp");
			// Always returns true; onPostExecute does not read the result.
			return true;
		}

		@Override
		protected void onProgressUpdate(String... progress) 
		{
			dataUpdateDidFinish(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			// Queries again after dataUpdateDidFinish, then stops the swipe spinner whether or not
			// the download worked.
			mAdapter.changeCursor(getNewSpeakersCursor());

			mSpeakerRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Gives the adapter and the header the same cursor and hides the list when it has no rows.
	 * Used after bubble removal so the index is rebuilt from the list shown.
	 */
	private void switchCursors(Cursor cursor)
	{
		mAdapter.changeCursor(cursor);
		mAdapter.notifyDataSetChanged();

		//Added to hold Cursor - For sticking header code
		mStickyCursor = cursor;

		if(cursor.getCount()>0) {
			mSpeakersRecyclerView.setVisibility(View.VISIBLE);
		} else
		{
			mSpeakersRecyclerView.setVisibility(View.GONE);
		}
		
		updateNotAvailableLabelVisibility();
		new loadSpeakersIndexThread(cursor).start();
	}

	/**
	 * Rebuilds all filter state from the returned selection. Flags and ids are reset, each
	 * selected filter uid is looked up by its type to set flags or collect speaker ids, and a
	 * bubble is made for each shown choice. Only the filter request code is handled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		List<Bubble> filterItemList=new ArrayList<>();
		switch (requestCode) {
		case AttendeeAppConstants.SPEAKERS_FILTER_REQUEST_CODE:
			if(resultCode==Activity.RESULT_OK){

				selectedFilterItems =(FilterItem) data.getSerializableExtra("selectedFilters");
				//clear old values
				mySpeakerFlag = false;
				speakerNotesFlag = false;
				speakerRankFlag = false;
				specialSpeakerFlag = false;
				selectedSpeakerIds=new ArrayList<>();

				ArrayList<String> spkSesValues=new ArrayList<String>();
				ArrayList<String> spkDateValues=new ArrayList<String>();
				ArrayList<String> spkSpcValues=new ArrayList<String>();
				ArrayList<String> tempValues=new ArrayList<String>();
				inClause = "";

				boolean hasFilter=false;
				for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) 
				{
					FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);
					switch (filter.getFilterType()) 
					{
					case "SPK_MINE":
						mySpeakerFlag = true;
						filterItemList.add(new Tag(filter.getName(),filter.getUid(),filter.getFilterType()));
						break;
					case "SPK_NOTE":
						speakerNotesFlag = true;
						filterItemList.add(new Tag(filter.getName(),filter.getUid(),filter.getFilterType()));
						break;
					case "SPK_RANK":
						speakerRankFlag = true;
						filterItemList.add(new Tag(filter.getName(),filter.getUid(),filter.getFilterType()));
						break;
					case "SPK_SES":
						// Session choices add their speaker ids. Each session found becomes a
						// bubble whose id is "filterUid-sessionId", which onBubbleClick splits on
						// "-".
						ArrayList<String> tempValue=	selectedFilterItems.get(filterKey).mSelectedValueIds;
						tempValues=selectedFilterItems.get(filterKey).mSelectedIds;
						if(tempValue.size()>0) {
							spkSesValues.addAll(tempValue);

							for (int i = 0; i < tempValues.size(); i++) {
								Session session = ManagedObjectContext.getInstance().findSessionByID(Long.parseLong(tempValues.get(i)));
								if (session != null)
									filterItemList.add(new Tag(session.getName(), filter.getUid() + "-" + tempValues.get(i), filter.getFilterType()));
							}
						}
						break;
					case "SPK_DATE":
						ArrayList<String> tempDateValue=	selectedFilterItems.get(filterKey).mSelectedValueIds;
						tempValues=selectedFilterItems.get(filterKey).mSelectedIds;
						// Date ids are used only if at least one chosen session has a date string.
						// hasFilter is set even when none does, and then no speaker matches.
						if(tempDateValue.size()>0) {
							boolean addDateBubble=false;
							for (int i = 0; i < tempValues.size(); i++) {
								Session session =  ManagedObjectContext.getInstance().findSessionByID(Long.parseLong(tempValues.get(i)));
								if (session != null) {
									if ( !TextUtils.isEmpty(session.getDateString())) {
										filterItemList.add(new Tag(session.getDateString(), filter.getUid() + "-" + tempValues.get(i), filter.getFilterType()));
										addDateBubble=true;
									}
								}

							}
							if (addDateBubble) {
								spkDateValues.addAll(tempDateValue);
							}
						}
						hasFilter=true;
						break;

					// Additional filters join the same pool as session ids, with one bubble named
					// after the filter.
					case "SPK_ADD":
						ArrayList<String> tempSpkSesValue=	selectedFilterItems.get(filterKey).mSelectedValueIds;
						if(tempSpkSesValue.size()>0) {
							spkSesValues.addAll(tempSpkSesValue);
							filterItemList.add(new Tag(selectedFilterItems.get(filterKey).mSelectedFilterName,filter.getUid(),filter.getFilterType()));
						}
						break;

					}
				}

				// The session and additional ids are added as a union. Date ids are then
				// intersected with them. Example: sessions give [u1,u2] and dates give [u2,u3], so
				// the result is [u2]. If the earlier step left the list empty, the later ids are
				// added instead of intersected.
				if(spkSesValues.size()>0)
				{
					hasFilter=true;
					if(selectedSpeakerIds.size()>0)
						selectedSpeakerIds.retainAll(spkSesValues);
					else
						selectedSpeakerIds.addAll(spkSesValues);
				}

				if(spkDateValues.size()>0)
				{
					hasFilter=true;
					if(selectedSpeakerIds.size()>0)
						selectedSpeakerIds.retainAll(spkDateValues);
					else
						selectedSpeakerIds.addAll(spkDateValues);
				}

				if(spkSpcValues.size()>0)
				{
					hasFilter=true;
					if(selectedSpeakerIds.size()>0)
						selectedSpeakerIds.retainAll(spkSpcValues);
					else
						selectedSpeakerIds.addAll(spkSpcValues);
				}

				// Example: [u1,u2] gives "'u1','u2',", and the next step cuts the trailing comma
				// to "'u1','u2'".
				if(selectedSpeakerIds.size()>0) {

					for (int i = 0; i < selectedSpeakerIds.size(); i++)
						inClause = inClause + "'" + selectedSpeakerIds.get(i) + "',";
				}else
				{
					inClause = "";
				}
				inClause= inClause.length()>0?inClause.substring(0, inClause.length()-1):"";
				// When list filters were chosen but left no ids, this branch only hides the list
				// and shows the label. The placeholder uid takes effect at the next query.
				if(hasFilter&& selectedSpeakerIds.size() ==0)
				{
					inClause = "'NO_SPEAKER'";//placeholder uid so no speaker matches the selected filters
					mNoSpeakersLabel.setText(R.string.speakers_not_available_label);
					mNoSpeakersLabel.setVisibility(View.VISIBLE);
					mStickyHeaderTextView.setVisibility(View.GONE);
					mSpeakersRecyclerView.setVisibility(View.GONE);
				}
				else
				{
					mSpeakersRecyclerView.setVisibility(View.VISIBLE);
					// getNewSpeakersCursor runs twice: the adapter keeps the first cursor and the
					// index builder, like mStickyCursor, gets the second.
					mAdapter.changeCursor(getNewSpeakersCursor());
					getActivity().supportInvalidateOptionsMenu();
					new loadSpeakersIndexThread(getNewSpeakersCursor()).start();
				}

				// Bubbles are shown at full height and then collapsed to one row 500 ms later. The
				// heights are read when the delayed runnable runs, not now.
				if(filterItemList.size()>0)
				{
					mBubbleView.setBubbleList(filterItemList);
					mBubbleView.setOnBubbleClickListener(this);
					mBubbleCollapseView.setVisibility(View.VISIBLE);
					mBubbleCollapseView.clearAnimation();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							DropDownAnimation.collapse(mBubbleCollapseView,mBubbleView.getHeight()+60,mBubbleView.getBubbleItemHeight());
							mSpeakerRefreshLayout.setEnabled(true);
						}
					}, 500);

				}
				else
				{
					mBubbleCollapseView.setVisibility(View.GONE);
				}

			}

			break;
		}
	}
	
	/**
	 * Despite the name it starts no thread: start posts the work through a Handler on the calling
	 * thread's looper, 500 ms later.
	 */
	private class loadSpeakersIndexThread {

		private Cursor speakerCursor;

		/**
		 * The shared section lists are cleared at once, when the builder is created, not when its
		 * delayed run happens.
		 */
		loadSpeakersIndexThread(Cursor cursor) {
			mSectionNames.clear();
			mSectionPositions.clear();
			speakerCursor = cursor;
		}

		public void start() {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					// A cursor closed since by a list change gives way to the current one. Skipped
					// when the fragment is paused or the cursor is empty; the scroller then keeps
					// the cleared lists.
					if (speakerCursor != null && speakerCursor.isClosed())
						speakerCursor = mStickyCursor;
					// Once the lists are filled, they are handed to the scroller.
					if (isVisible && speakerCursor != null && !speakerCursor.isClosed() && speakerCursor.getCount() > 0) {
						speakerCursor.moveToFirst();
						findSections();
						mSpeakersRecyclerView.mScroller.notifyChanges(mSectionNames, mSectionPositions);
					}
				}
			}, 500);
		}

		/**
		 * Records each row whose first character differs from the row before. Example on
		 * firstName: Amy, Ann, Bob give ["A","B"] at [0,2]. Unlike onBindViewHolder, digits are
		 * not mapped to "#".
		 */
		private void findSections() {
			int currentPosition = 0;
			if (isVisible && speakerCursor != null) {
				speakerCursor.moveToFirst();

				do {
					if (isVisible) {
						final int columnNameIndex = speakerCursor.getColumnIndex(mSortMode);
						boolean isDelimiter = false;

						String title = speakerCursor.getString(columnNameIndex);

						// Rows with an empty value do not advance currentPosition. Empty values
						// sort last, so positions before them still match adapter positions.
						if (!TextUtils.isEmpty(title)) {

							char currentChar = title.trim().charAt(0);

							if (currentPosition == 0) {
								isDelimiter = true;
							} else {
								speakerCursor.moveToPrevious();
								if (speakerCursor.getString(columnNameIndex) != null) {
									String charString = speakerCursor.getString(columnNameIndex).trim();
									if (!TextUtils.isEmpty(charString)) {
										char prevChar = speakerCursor.getString(columnNameIndex).trim().charAt(0);
										if (prevChar != currentChar) {
											isDelimiter = true;
										}
									}
								}
							}
							
							// Moves back to the current row after the previous-row check, so
							// moveToNext continues from the right place.
							speakerCursor.moveToPosition(currentPosition);

							if (isDelimiter) {
								mSectionNames.add("" + currentChar);
								mSectionPositions.add(currentPosition);
							}
							currentPosition++;
						}
					} else {
						return;
					}
				} while (speakerCursor.moveToNext());
			}
		}

	}

	/**
	 * Binds speaker rows straight from a cursor; the item count is the cursor's row count, or 0
	 * once it is closed.
	 */
	public class SpeakerListAdapter extends RecyclerView.Adapter<SpeakerListAdapter.ViewHolder> 
	{

		private Cursor speakerCursor;
		private int columnNameIndex;
		private boolean isSpeakerRatingEnabled;

		public SpeakerListAdapter(Cursor speakerCursor) 
		{
			this.speakerCursor = speakerCursor;
			// Index of the sort column, cached per cursor; changeCursor refreshes it, so a new
			// mSortMode applies only after the next cursor change.
			columnNameIndex = speakerCursor.getColumnIndex(mSortMode);
			// Whether rating is enabled is read once, when the adapter is built.
			isSpeakerRatingEnabled =  Show.getShow(ManagedObjectContext.getInstance()).isSpeakerRankingEnabled();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_card_layout, parent, false);
			return new ViewHolder(v);
		}


		public class ViewHolder extends RecyclerView.ViewHolder 
		{
			public View base;
			private SpeakerCardLayout speakerCardLayout;
			private TextView separator;

			public ViewHolder(View base) 
			{
				super(base);

				this.base = base;
				speakerCardLayout = (SpeakerCardLayout) base.findViewById(R.id.speakerCardLayout);
				// Both lines look up the same view, so the second only repeats the first.
				speakerCardLayout = (SpeakerCardLayout) base.findViewById(R.id.speakerCardLayout);
				separator = (TextView) base.findViewById(R.id.separatortext);
			}
		}


		/**
		 * Closes the old cursor unless it is the new one or mStickyCursor, which the header and
		 * index builder still read. It does not notify; callers do that.
		 */
		public void changeCursor(Cursor cursor) 
		{
			if (speakerCursor != null && speakerCursor != cursor && speakerCursor != mStickyCursor)
				speakerCursor.close();
			speakerCursor = cursor;
			columnNameIndex = speakerCursor.getColumnIndex(mSortMode);
		}

		public Cursor getCursor() 
		{
			return speakerCursor;
		}

		/**
		 * Decides the letter separator, builds the name and subtitle with search highlights, then
		 * sets banners, buttons and click listeners for one row.
		 */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) 
		{
			
			if (getCursor().moveToPosition(position)) 
			{
				boolean isDelimiter = false;
				int toolbarBackgroundColor = R.color.toolbarBackgroundColor;
				String title = getCursor().getString(columnNameIndex);

				if (!TextUtils.isEmpty(title)) 
				{
					char currentChar;

					// A leading digit is grouped under "#". Example on company: "3M", "7Up", "Ann"
					// show "#" on row 0, nothing on row 1 and "A" on row 2.
					if (!Character.isDigit(title.trim().charAt(0))) 
					{
						currentChar = title.trim().charAt(0);
					} 
					else 
					{
						currentChar = '#';
					}

					if (position == 0) 
					{
						isDelimiter = true;
					} 
					else 
					{
						// Compares with the row above; the comparison is case-sensitive, so "ann"
						// after "Amy" starts a new "a" section.
						getCursor().moveToPrevious();
						if (getCursor().getString(columnNameIndex) != null) 
						{
							String charString = speakerCursor.getString(columnNameIndex).trim();
							if (!TextUtils.isEmpty(charString)) 
							{
								char prevChar = !Character.isDigit(charString.charAt(0)) ? charString.charAt(0) : '#';
								if (prevChar != currentChar) 
								{
									isDelimiter = true;
								}
							}
						}
					}
					// Goes back to this row, because every later read uses the cursor's current
					// row.
					getCursor().moveToPosition(position);

					if (isDelimiter) 
					{
						holder.separator.setText(currentChar + "");
						holder.separator.setVisibility(View.VISIBLE);
					}
					else 
					{
						holder.separator.setVisibility(View.GONE);
					}	
				}
				String speakerTitle="",prefix="",suffix="";
				// Additional info is matched by label against the localised title, prefix and
				// suffix strings. Repeated labels are joined, and each prefix gets a trailing
				// space.
				Iterable<SpeakerAdditionalInfo> additionalInfoList =
						ManagedObjectContext.getInstance().getAdditionalInfoBySpeakerUID(speakerCursor.getString(speakerCursor.getColumnIndex("uid")));

				for (SpeakerAdditionalInfo additionalInfo : additionalInfoList) {
					if(additionalInfo.getLabel().equals(getResources().getString(R.string.title)))
						speakerTitle+=UIUtil.capitalizeFirstLetter(additionalInfo.getValue());

					if(additionalInfo.getLabel().equals(getResources().getString(R.string.prefix)))
						prefix+=UIUtil.capitalizeFirstLetter(additionalInfo.getValue())+" ";

					if(additionalInfo.getLabel().equals(getResources().getString(R.string.suffix)))
						suffix+=UIUtil.capitalizeFirstLetter(additionalInfo.getValue());

				}

				// A suffix is shown after a comma, as in "Ann Lee, S"; with no suffix nothing is
				// added.
				suffix = suffix.equals("")?"":", "+suffix;

				// Html.fromHtml turns markup and entities into plain text, so "A&amp;B" shows as
				// "A&B".
				String fullName = Html.fromHtml(prefix + speakerCursor.getString(speakerCursor.getColumnIndex("firstName")) + " " 
						+ speakerCursor.getString(speakerCursor.getColumnIndex("lastName"))+suffix).toString();
				SpannableStringBuilder fullNameSpanText = new SpannableStringBuilder(fullName);
				if (!TextUtils.isEmpty(mFilterConstraint))
				{
					// Only the first case-insensitive match in the displayed name is highlighted,
					// prefix included. A row that matched on company alone may show no highlight
					// here.
					int startIndex = fullName.toLowerCase().indexOf(mFilterConstraint.toString().toLowerCase());
					if (startIndex > -1) 
					{
						fullNameSpanText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)),
								startIndex, 
								startIndex + mFilterConstraint.length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
				holder.speakerCardLayout.setTitle(fullNameSpanText);

				String companyName;
				if (TextUtils.isEmpty(speakerCursor.getString(speakerCursor.getColumnIndex("company")))) 
				{
					companyName = "";
				}
				else
				{
					companyName = speakerCursor.getString(speakerCursor.getColumnIndex("company"));
				}
				SpannableStringBuilder companySpanNameText = new SpannableStringBuilder(Html.fromHtml(companyName).toString());

				if (!TextUtils.isEmpty(mFilterConstraint)) 
				{
					int startIndex = companySpanNameText.toString().toLowerCase().indexOf(mFilterConstraint.toString().toLowerCase());
					if (startIndex > -1) 
					{
						companySpanNameText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)),
								startIndex,
								startIndex + mFilterConstraint.length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
				String photoURL = speakerCursor.getString(speakerCursor.getColumnIndex("photoUrl"));


				// The title line always comes first, so an empty title leaves the company on the
				// second line.
				SpannableStringBuilder subtitleText = new SpannableStringBuilder(TextUtils.concat(speakerTitle+"\n", companySpanNameText));
				holder.speakerCardLayout.setSecondaryText(subtitleText);
				holder.speakerCardLayout.setImage(photoURL);

				if (AttendeeApp.isUserAuthenticated()) 
				{
					holder.speakerCardLayout.setAddButtonIconColor(getResources().getColor(toolbarBackgroundColor));
					holder.speakerCardLayout.setAddButtonTextColor(getResources().getColor(toolbarBackgroundColor));
				}

				int mySpeaker = speakerCursor.getInt(speakerCursor.getColumnIndex("mine"));
				int isRateAdded = speakerCursor.getInt(speakerCursor.getColumnIndex("isRateAdded"));
				int isNoteAdded = speakerCursor.getInt(speakerCursor.getColumnIndex("isNoteAdded"));


				// LinkedHashMap keeps banners in the order mine, rank, note, then additional
				// filters. A repeated filter name replaces the earlier entry.
				Map<String,FilterFont> banners = new LinkedHashMap<>();
				if(mySpeaker == 1 && bannerFields.containsFilterType("SPK_MINE")) {
					FilterItem.FilterItemData mySpeakerBanner = bannerFields.getFilterType("SPK_MINE");
					banners.put(mySpeakerBanner.getSelectedFilterName(),mySpeakerBanner.getBannerFont());
				}
				if(isRateAdded==1 && bannerFields.containsFilterType("SPK_RANK")) {
					FilterItem.FilterItemData rankBanner = bannerFields.getFilterType("SPK_RANK");
					banners.put(rankBanner.getSelectedFilterName(),rankBanner.getBannerFont());
				}
				if(isNoteAdded==1 && bannerFields.containsFilterType("SPK_NOTE")) {
					FilterItem.FilterItemData speakerNoteBanner = bannerFields.getFilterType("SPK_NOTE");
					banners.put(speakerNoteBanner.getSelectedFilterName(),speakerNoteBanner.getBannerFont());
				}
				if(bannerFields.containsFilterType("SPK_ADD")) {

					String sesUid = speakerCursor.getString(speakerCursor.getColumnIndex("uid"));
					for(FilterItem.FilterItemData filterItem: bannerFields.getFilterTypes("SPK_ADD")) {

						// An additional-filter banner shows when this speaker's uid is among that
						// filter's matching ids.
						if(filterItem.mSelectedValueIds.contains(sesUid)) {
							banners.put(filterItem.getSelectedFilterName(),filterItem.getBannerFont());
						}
					}
				}
				// Pad with empty entries so the card always gets four banner slots
				int BannerCount =4;
				// Padding keys are "0", "1" and so on with null fonts. Example: one real banner
				// adds keys "0", "1" and "2".
				if(banners.size()< BannerCount) {
					int bannerSize = banners.size();
					for(int i= 0; i< BannerCount-bannerSize;  i++){
						banners.put(i+"",null);
					}
				}

				holder.speakerCardLayout.setBannerCategory(banners);

				holder.speakerCardLayout.setRatingButton((isRateAdded > 0), getResources().getString(R.string.rate),isSpeakerRatingEnabled);
				holder.speakerCardLayout.setNoteButton((isNoteAdded > 0), getResources().getString(R.string.notes));
				holder.speakerCardLayout.setAddButton(mySpeaker, getResources().getString(R.string.mySpeakers));
				
				holder.speakerCardLayout.hideSpeakerLayout();
								
				// Each bind makes new listeners that hold this row's position, so clicks act on
				// the row as last bound.
				holder.speakerCardLayout.setMainInfoLayoutClickListener(position, new SpeakerItemClickListener(holder.base,position));
				holder.speakerCardLayout.setRateButtonListener(position, new SpeakerItemClickListener(holder.base,position));
				holder.speakerCardLayout.setNoteButtonListener(position, new SpeakerItemClickListener(holder.base,position));
				holder.speakerCardLayout.setAddButtonListener(position, new SpeakerItemClickListener(holder.base,position));

			}
		}


		/**
		 * Handles taps on a card and its buttons. Guests can only open the details screen; any
		 * other button shows a sign-in dialog.
		 */
		private class SpeakerItemClickListener extends RecyclerViewItemClickListener implements PopupManager.PopupListener {

			public SpeakerItemClickListener(View view, int position) {
				super(view, position);
			}

			@Override
			public void onClick(View v) 
			{

				// Moves the adapter cursor to the stored position so the uid read below belongs to
				// the tapped row.
				speakerCursor.moveToPosition(getPosition());

				if(!AttendeeApp.isUserAuthenticated() && v.getId() != R.id.mainLayout)
				{
					new AttendeeAlertDialog(getContext(), 0, null, R.string.guest_login_title, R.string.guest_login_message, "",
							0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
				}
				else 
				{
					Bundle args = new Bundle();
					String uid = speakerCursor.getString(speakerCursor.getColumnIndex("uid"));
					args.putString("SPEAKER_UID", uid);  
					
					switch (v.getId()) 
					{
					
					case R.id.mainLayout:
						if(!TextUtils.isEmpty(uid)) 
						{
							AppTracker.TrackEventSpeakerSelection(uid);
							Intent intent = new Intent(getContext(), SpeakerInfoActivity.class);
							intent.putExtra("uid", uid);
							startActivity(intent);
							mSpeakerRefreshLayout.setRefreshing(false);
						}
						break;

					case R.id.rateButton:
						AppTracker.TrackEventSpeakerRating(uid);
						PopupManager.getInstance(getChildFragmentManager()).
								showDialogForType(PopupManager.PopupType.SPEAKER_RATE, args, this, getPosition());
						break;

					case R.id.noteButton:
						AppTracker.TrackEventSpeakerNotes(uid);
						PopupManager.getInstance(getChildFragmentManager()).
								showDialogForType(PopupManager.PopupType.SPEAKER_NOTE, args, this, getPosition());
						break;

					case R.id.addButton:
						PopupManager.getInstance(getChildFragmentManager()).
								showDialogForType(PopupManager.PopupType.SPEAKER_ADD, args, this, getPosition());
						break;
					}
				}
			}
			/**
			 * After a positive popup result the rows are queried again and only the affected row
			 * is rebound, not the whole list.
			 */
			@Override
			public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) 
			{
				if (positiveResponse) 
				{
					mAdapter.changeCursor(getNewSpeakersCursor());

					if (recyclerViewItemId > -1)
					{
						mAdapter.updateView(recyclerViewItemId);
					}
				}
			}
		}

		private void updateView(int recyclerViewItemId)
		{
			notifyItemChanged(recyclerViewItemId);
		}

		@Override
		public int getItemCount()
		{
			// A closed cursor counts as empty, so the list shows no rows instead of reading from
			// it.
			return speakerCursor.isClosed() ? 0 : speakerCursor.getCount();
		}
	}
	
	/**
	 * Opens the login screen from the guest dialog.
	 */
	private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppTracker.TrackEventLoginButtonSpeaker();
			Intent parentActivityIntent = new Intent(getContext(), LoginActivity.class);
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentActivityIntent);			
		}
	};

	/**
	 * Loads the speaker filters flagged as banners into bannerFields. For signed-in users the type
	 * exclusion lists no types, so every SPK_ filter type is considered.
	 */
	public void getBannerItemsForSpeaker(){

		String Predicate = "a.isBanner=1 AND a.type";
		String notClause = "a.type";

		Predicate = Predicate + " LIKE '%SPK_%'";

		// Guests can't use the personal filters, so leave them out
		if(AttendeeApp.isUserAuthenticated())
		{
			notClause = notClause + " NOT IN (";
		}
		else
		{
			notClause = notClause + " NOT IN ('SPK_MINE','SPK_NOTE','SPK_RANK'";
		}

		notClause = notClause + ")";

		Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class,
				FilterMaster.class,
				FilterGroup.class,
				notClause ,
				FilterActivity.FILTER_COLUMNS,
				Predicate, "sequence", true);

		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {

				String filterType = cursor.getString(cursor.getColumnIndex("type"));
				int drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
				int banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
				String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
				String filterName = cursor.getString(cursor.getColumnIndex("name"));

				String filterFontUid= cursor.getString(cursor.getColumnIndex("fontUid"));
				FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
				// Only filters that are not drill-down and are flagged as banners become card
				// banners.
				if(drillDown==0 && banner==1) {
					bannerFields.addFilter(filterUid, filterType, filterName);
					bannerFields.addBannerFilterFont(filterUid,filterName,filterFont);

					// For these types the matching speaker ids are stored with the banner;
					// onBindViewHolder reads them for additional filters.
					if(filterType.equals("SPK_ADD") ||filterType.equals("SPK_NOTE") ||
							filterType.equals("SPK_RANK")||filterType.equals("SPK_MINE") ||filterType.equals("SPK_SES")) {

						bannerFields.addFilterSelectedValues(filterUid, filterType, filterName,
								ManagedObjectContext.getInstance().findSpeakerIdForFilterCriteriaByUID(filterUid));
					}

				}
			}

		}
		cursor.close();
	}

	/**
	 * The timer is cancelled and set to null, because updateSponsor only starts a timer when
	 * mTimer is null. Turning off the custom view removes the show-code spinner from the shared
	 * action bar.
	 */
	@Override
	public void onPause() {
		bannerRunnable = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onPause();
		isVisible = false;
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
		if (mSpeakerRefreshLayout != null) {
			// Stops the swipe spinner so a later onResume does not restart a download that was not
			// cancelled.
			mSpeakerRefreshLayout.setRefreshing(false);
			mSpeakerRefreshLayout.destroyDrawingCache();
			mSpeakerRefreshLayout.clearAnimation();
		}
	}

	/**
	 * Both orientations close an open bubble panel and set the banner scale. This runs only when
	 * the activity handles orientation changes itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if(isBubbleViewExpand)
			{
				mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
				DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
				mSpeakerRefreshLayout.setEnabled(true);
				// Flips the flag to false, matching the collapse just started.
				isBubbleViewExpand = isBubbleViewExpand ? false: true;
			}
		} 
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) 
		{
			mAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if(isBubbleViewExpand)
			{
				mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
				DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
				mSpeakerRefreshLayout.setEnabled(true);
				isBubbleViewExpand = isBubbleViewExpand ? false: true;
			}
		}
	}

	/**
	 * Leaves specialSpeakerFlag and selectedSpeakerIds alone; callers clear the ids themselves.
	 */
	private void resetSpeakerFlag()
	{
	 mySpeakerFlag = false;
	 speakerNotesFlag = false;
	 speakerRankFlag = false;
	 inClause = "";
	}


	@Override
	public void onBubbleClick(Bubble bubble)
	{
		boolean isBubbleRemoved = false;
		// The bubble labelled "CLEAR ALL" removes every selected filter, flag, bubble and id, then
		// shows the full list again.
		if(bubble.getText().equals("CLEAR ALL")) 
		{
			for (Iterator<String> it = selectedFilterItems.getSelectedFilters().keySet().iterator(); it.hasNext(); ) 
			{
				it.next();
				it.remove();
			}
			resetSpeakerFlag();
			mBubbleAdapter.removeAllBubbles();
			selectedSpeakerIds.clear();
			switchCursors(getNewSpeakersCursor());
			getActivity().supportInvalidateOptionsMenu();
		}
		else
		{
			// Loops over a copy of the keys, so removing entries from selectedFilterItems inside
			// the loop does not affect the loop.
			List<String> tempFilterList = new CopyOnWriteArrayList<String>();
			tempFilterList.addAll(selectedFilterItems.getSelectedFilters().keySet());
			for (Iterator<String> it = tempFilterList.iterator(); it.hasNext(); ) 
			{
				String filterKey = it.next();
				FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);
				switch (filter.getFilterType()) {
				case "SPK_MINE":
					if(bubble.getFilterId().equals(filter.getUid())) {
						mySpeakerFlag = false;
						selectedFilterItems.remove(filter.getUid());
						mBubbleAdapter.remove(bubble);
						isBubbleRemoved = true;
					}
					break;
				case "SPK_NOTE":
					if(bubble.getFilterId().equals(filter.getUid())) {
						speakerNotesFlag = false;
						selectedFilterItems.remove(filter.getUid());
						mBubbleAdapter.remove(bubble);
						isBubbleRemoved = true;
					}
					break;
				case "SPK_RANK":
					if(bubble.getFilterId().equals(filter.getUid())) {
						speakerRankFlag = false;
						selectedFilterItems.remove(filter.getUid());
						mBubbleAdapter.remove(bubble);
						isBubbleRemoved = true;
					}
					break;
				case "SPK_DATE":
				case "SPK_SES":
					// Session and date bubbles carry "filterUid-sessionId". Example: "F12-345"
					// splits into "F12" and "345". An id that does not split into exactly two
					// parts removes nothing.
					if(bubble.getFilterId().contains(filter.getUid())) {
						String[] UID_ID = bubble.getFilterId().split("-");
						if(UID_ID.length==2) {
							ArrayList<String> selectedSessions = ManagedObjectContext.getInstance().findSessionIdForFilterCriteria(Integer.parseInt(UID_ID[1]));
							selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedSessions);
							mBubbleAdapter.remove(bubble);
							isBubbleRemoved = true;
						}
					}
					break;
				case "SPK_ADD":
					if(bubble.getFilterId().equals(filter.getUid())) {
						selectedFilterItems.remove(filter.getUid());
						mBubbleAdapter.remove(bubble);
						isBubbleRemoved = true;
					}
					break;
				}
			}

			// Rebuilds ids as the union of all remaining filters' selected ids, with no
			// intersection and no no-match placeholder. Example: [u1,u2] and [u2,u3] give
			// "'u1','u2','u2','u3'".
			if(isBubbleRemoved)
			{

				inClause= "";
				selectedSpeakerIds=new ArrayList<>();

				// With no filters left, the flags, bubbles and ids are all reset.
				if(selectedFilterItems.getSelectedFilters().size()==0){
					selectedFilterItems.getSelectedFilters().clear();
					resetSpeakerFlag();
					mBubbleAdapter.removeAllBubbles();
					selectedSpeakerIds.clear();
				}

				for(String filterKey:selectedFilterItems.getSelectedFilters().keySet()) {

					selectedSpeakerIds.addAll(selectedFilterItems.get(filterKey).mSelectedValueIds);
				}

				if(selectedSpeakerIds.size()>0) {
					for (int i = 0; i < selectedSpeakerIds.size(); i++)
						inClause = inClause + "'" + selectedSpeakerIds.get(i) + "',";
				}
				else
					inClause= "";

				inClause= inClause.length()>0?inClause.substring(0, inClause.length()-1):"";

				getActivity().supportInvalidateOptionsMenu();
				switchCursors(getNewSpeakersCursor());
			}

		}
	}

	/**
	 * 500 ms after a bubble tap, opens the panel if bubbles remain and it is closed; with a
	 * zero-height bubble view the panel is hidden.
	 */
	@Override
	public void onBubbleClicked() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mBubbleView.getHeight()>0)
				{
					if(!isBubbleViewExpand) {
						DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(),mBubbleView.getHeight()+60);
						mSpeakerRefreshLayout.setEnabled(false);
					}
				}
				else
				{
					mBubbleCollapseView.setVisibility(View.GONE);

				}
			}
		}, 500);
	}

}
