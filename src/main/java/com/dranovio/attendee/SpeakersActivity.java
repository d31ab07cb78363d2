/*
 * Shows the current show's speakers in a RecyclerView fed by a database cursor. The list can be
 * narrowed by filter selections, a text search and a co-located show code, and sorted by first or
 * last name. getNewSpeakersCursor builds the SQL predicate from shared fields (the flags,
 * inClause, mFilterConstraint, mShowCodeSelected and mSortMode), runs the query and also stores
 * the cursor in mStickyCursor, which the sticky header and the index read. Most event handlers end
 * by handing a fresh cursor to SpeakerListAdapter. Filter results arrive in onActivityResult,
 * which rebuilds the flags, inClause and the bubble list; clicking a bubble removes that filter
 * and requeries. A Timer rotates sponsor banners between onResume and onPause.
 */
package com.dranovio.attendee;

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
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
 * The SpeakerActivity is used to display the list of all speakers for the current show. Users can fine-tune the
 * displayed speakers based on criteria such as speaker name, name order, speaker date and speaker session.
 */
public class SpeakersActivity extends CSAMenuActivity implements AttendeeListCursorAdapter.IAttendeeListCursorAdapter,
                                                                 SwipeRefreshLayout.OnRefreshListener,
                                                                 OnBubbleClickListener {

  /**
   * The columns queried for each speaker row.
   */
  private static final String[] SPEAKER_COLUMNS = {
      "_id", "uid", "firstName",
      "lastName", "company",
      "photoUrl", "mine",
      "isNoteAdded", "isRateAdded"
  };
  /**
   * Static, so it is shared by every instance. dataUpdateDidFinish copies mQuery into it.
   * onPrepareOptionsMenu replays a non-empty value into the search view and then empties it.
   * onCreate, onDestroy and the filter menu item reset it.
   */
  private static String mSearchQuery = "";

  /**
   * Banner filter definitions, refilled by getBannerItemsForSpeaker at the start of every
   * getNewSpeakersCursor call. The adapter reads it to choose the banner chips shown on each card.
   */
  private FilterItem bannerFields;
  private IndexableRecylerView mSpeakersRecyclerView;
  private ProgressBar mProgressBar;
  /**
   * The most recent refresh task started by onRefresh. onSaveInstanceState cancels it only when
   * the activity is finishing.
   */
  private GetDataTask getDataTask;
  private SwipeRefreshLayout mSpeakerRefreshLayout;
  private RecyclerView.LayoutManager mLayoutManager;
  private SpeakerListAdapter mAdapter;
  private TextView mNoSpeakersLabel;
  private ImageView mAdImageView=null;
  /**
   * Posted to the ad view by the rotation timer to advance and redraw the sponsor; onPause sets it
   * to null.
   */
  private Runnable bannerRefresher = null;
  /**
   * Trimmed search text with each single quote doubled, inserted into the LIKE tests. Empty means
   * no text condition; the highlighting and the empty label turn "''" back into "'".
   */
  private CharSequence mFilterConstraint = "";
  /**
   * Non-null only while banner rotation runs. onPause cancels it and sets it to null so the next
   * updateSponsor can schedule a new one.
   */
  private Timer mTimer;
  /**
   * "All" adds no showCode condition; any other value must equal the showCode column. It is set
   * from the co-located show spinner.
   */
  private String mShowCodeSelected = "All";
  /**
   * Raw text last typed into the search view, before quote doubling; it is emptied when the search
   * is cleared from home or the filter item.
   */
  private String mQuery = "";
  private MenuItem mSearchMenuItem;
  private SearchView mSearchView;

  /**
   * Column name that serves both as the ORDER BY column and as the source of section letters; it
   * is only ever set to "firstName" or "lastName".
   */
  private String mSortMode = "lastName";

  /**
   * The list of sections to be displayed in the speaker list.
   */
  private List mSectionNames = new ArrayList<>();
  /**
   * Parallel to mSectionNames: entry i is the adapter position where section i starts.
   * loadSpeakersIndexThread clears both lists in its constructor and refills them after a delay.
   */
  private List mSectionPositions = new ArrayList<>();
  // FLAGS
  boolean mySpeakerFlag = false;
  /**
   * Each true flag adds a "column=1" condition to the query (mine, isNoteAdded, isRateAdded).
   * onActivityResult sets them from the filter types and bubble clicks clear them.
   */
  boolean speakerNotesFlag = false;
  boolean speakerRankFlag = false;
  boolean specialSpeakerFlag;
  /**
   * Speaker uids chosen by session, date and additional-info filters. When non-empty they are
   * quoted and joined into inClause.
   */
  ArrayList<String> selectedSpeakerIds;
  /**
   * Comma-separated quoted uids for the SQL IN test, for example "'u1','u2'". Empty means no uid
   * restriction.
   */
  String inClause;

  /**
   * Latest cursor from getNewSpeakersCursor. The scroll listener reads the row at the first
   * visible position from it to pick the sticky letter, so it must follow the adapter's sort
   * order.
   */
  private Cursor mStickyCursor;
  private TextView mStickyHeaderTextView;
  /**
   * True while the bubble panel is drawn open. It is toggled by the expand button and cleared by
   * scrolling or by a change of orientation.
   */
  private boolean isBubbleViewExpand = false;
  private FontAwesomeTextView mBubbleExpandBtn;
  private FrameLayout mBubbleCollapseView;
  private BubbleView mBubbleView;
  private BubbleAdapter mBubbleAdapter;


  /**
   * Current filter selection. It is sent to FilterActivity, replaced by that activity's result and
   * trimmed by bubble clicks.
   */
  private FilterItem selectedFilterItems;

  /**
   * True between onResume and onPause. The delayed index scan checks it and stops if the activity
   * is no longer shown.
   */
  boolean isVisible;

  /**
   * Opens the login screen when a guest confirms the login prompt.
   */
  private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      AppTracker.TrackEventLoginButtonSpeaker();
      Intent loginIntent = new Intent(SpeakersActivity.this, LoginActivity.class);
      // NEW_TASK with CLEAR_TOP removes any activities above an existing LoginActivity in the task
      // instead of stacking a second copy.
      loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                           | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(loginIntent);
    }
  };

  @Override
  protected void onNewIntent(Intent intent) {
    // A search intent delivered to a running instance goes through the same path as text typed
    // into the search view.
    handleSearchIntent(intent);
  }

  @Override
  public int getChildLayout() {
    return R.layout.speakers;
  }

  /**
   * Sets up the speaker list, the filter bubbles and the sticky index header.
   *
   * @param savedInstanceState Previously backed-up activity state
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //Set ActionBar properties
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The resource flag picks the initial sort column; the sort dialog can change it later.
    mSortMode = getResources().getBoolean(R.bool.isLastNameSortingEnabled) ? "lastName"
        : "firstName";
    //Start off with an empty search query
    mSearchQuery = "";

    //Initialize flags
    selectedSpeakerIds = new ArrayList<>();
    // An empty inClause means no uid restriction until a filter result arrives.
    inClause = "";

    mSpeakersRecyclerView = (IndexableRecylerView) findViewById(R.id.speaker_recycler_view);
    // Fast scroll and the letter index (enabled below) use mSectionNames and mSectionPositions
    // once the index scan has filled them.
    mSpeakersRecyclerView.setFastScrollEnabled(true);
    mAdImageView=(ImageView)findViewById(R.id.ad_imageview);
    mSpeakerRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.speakerRefreshLayout);

    mProgressBar = (ProgressBar) findViewById(R.id.progress_speakers);
    mNoSpeakersLabel = (TextView) findViewById(R.id.no_speakers_label);

    mLayoutManager = new LinearLayoutManager(this);
    mStickyHeaderTextView = (TextView)findViewById(R.id.sticky_header_textview);
    // onConfigurationChanged repeats this scale choice when the device rotates while the activity
    // is running.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    // Both objects must exist before the first query, because getNewSpeakersCursor calls
    // getBannerItemsForSpeaker, which writes into bannerFields.
    selectedFilterItems=new FilterItem();
    bannerFields = new FilterItem();
    // Built before the adapter because the adapter's constructor reads the sort column index from
    // the cursor. getNewSpeakersCursor already stores the same cursor in mStickyCursor.
    mStickyCursor = getNewSpeakersCursor();
    //recycler view
    mAdapter = new SpeakerListAdapter(mStickyCursor);

    mBubbleAdapter = new MainBubbleViewAdapter(this);
    mBubbleView = (BubbleView) findViewById(R.id.bubble_layout);
    mBubbleCollapseView = (FrameLayout) findViewById(R.id.bubble_expand_collapse);
    mBubbleExpandBtn = (FontAwesomeTextView) findViewById(R.id.bubble_expand_btn);
    mBubbleView.setAdapter(mBubbleAdapter);
    mBubbleView.setBubbleLayoutRes(R.layout.bubble_item);

    mBubbleView.setBubbleBackgroundColor(getResources().getColor(R.color.toolbarBackgroundColor));
    mBubbleView.setBubbleBackgroundColorSelected(getResources().getColor(R.color.translucent_gray));

    mBubbleExpandBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stops any running panel animation before the opposite one starts.
        mBubbleCollapseView.clearAnimation();
        // Collapsing animates from the panel's full height plus 60 px down to one bubble row and
        // re-enables pull-to-refresh. Expanding does the reverse and keeps refresh disabled while
        // the panel is open.
        if (isBubbleViewExpand) {
          mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
          DropDownAnimation.collapse(
              mBubbleCollapseView, mBubbleView.getHeight()+60, mBubbleView.getBubbleItemHeight());
          mSpeakerRefreshLayout.setEnabled(true);
        } else {
          mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_up_arrow));

          DropDownAnimation.expandView(
              mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight()+60);
          mSpeakerRefreshLayout.setEnabled(false);
        }

        isBubbleViewExpand = !isBubbleViewExpand;
      }
    });

    // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
    mSpeakersRecyclerView.setHasFixedSize(true);
    mSpeakerRefreshLayout.setOnRefreshListener(this);
    mSpeakersRecyclerView.setLayoutManager(mLayoutManager);

    mSpeakersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstItemPos = 0;
        try {
          // Pull-to-refresh is enabled only when the first visible row is position 0.
          firstItemPos = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
          mSpeakerRefreshLayout.setEnabled((firstItemPos == 0) ? true : false);
          // The sticky letter comes from the sort column of the first visible row. A leading digit
          // shows "#", so "3Com" gives "#" and "Smith" gives "S". At position 0 the header is
          // hidden, and an empty value leaves the previous text unchanged.
          if (mStickyCursor.getCount() > 0) {

            if (firstItemPos > 0 && !mStickyCursor.isClosed()) {
              mStickyHeaderTextView.setVisibility(View.VISIBLE);
              mStickyCursor.moveToPosition(firstItemPos);
              String indexChar = mStickyCursor.getString(mStickyCursor.getColumnIndex(mSortMode));

              if (!TextUtils.isEmpty(indexChar)) {
                if (Character.isDigit(indexChar.charAt(0))) {
                  mStickyHeaderTextView.setText("#");
                } else {
                  mStickyHeaderTextView.setText(indexChar.charAt(0) + "");
                }
              }

            } else {
              mStickyHeaderTextView.setVisibility(View.GONE);
            }
          }

          // Any scroll closes an open bubble panel.
          if (isBubbleViewExpand) {
            isBubbleViewExpand = false;
            mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
            DropDownAnimation.collapse(
                mBubbleCollapseView, mBubbleView.getHeight()+60, mBubbleView.getBubbleItemHeight());
          }
        } catch (Exception error) {
          mStickyCursor = getNewSpeakersCursor();
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // An empty or missing list counts as scrolled to the top, so refresh stays enabled.
        int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
        mSpeakerRefreshLayout.setEnabled(topRowVerticalPosition == 0);
      }

    });

    mSpeakersRecyclerView.setAdapter(mAdapter);

    mSpeakersRecyclerView.enableIndex(true);
    // The scan runs 500 ms later and does nothing unless isVisible has been set by onResume by
    // then.
    new loadSpeakersIndexThread(mStickyCursor).start();

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Lets delayed index scans started from now on run.
    isVisible = true;
    //Update the sponsor banner
    updateSponsor();

    //Update the list
    mAdapter.changeCursor(getNewSpeakersCursor());

    // The spinner stays only while online, with no rows, and while isLoadingData reports the
    // speaker list action as still loading. Otherwise the list is shown and the empty label is
    // re-evaluated.
    if (AttendeeApp.isConnected() && mAdapter.getItemCount() == 0 && isLoadingData("speakersListV2.0.jsp")) {
      setProgressBarVisibility(true);
    } else {
      mSpeakersRecyclerView.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
      setProgressBarVisibility(false);
      updateNotAvailableLabelVisibility();
    }
    // Set up list for colocated shows
    if (SettingsManager.getInstance().getValidShowCodes() != null) {
      String[] showCodesArray = SettingsManager.getInstance().getValidShowCodes().split(",");
      final List<String> showCodesList = new ArrayList<>();
      List<String> showCodesDescList = new ArrayList<>();
      if (showCodesArray.length > 1) {
        showCodesList.addAll(Arrays.asList(showCodesArray));
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        for (String showCodes : showCodesList) {
          showCodesDescList.add(settings.getString("showCodeDesc_" + showCodes, ""));
        }
        showCodesDescList.add("All");
        showCodesList.add("All");
        View customNav = LayoutInflater.from(this).inflate(R.layout.colocation_view, null);
        Spinner collocatedSpinner = (Spinner) customNav.findViewById(R.id.colocationspinner);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                                                                showCodesDescList.toArray(new String[showCodesDescList.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        collocatedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position indexes showCodesList because the description list was built in
            // the same order.
            mShowCodeSelected = showCodesList.get(position);
            mAdapter.changeCursor(getNewSpeakersCursor());
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
        collocatedSpinner.setAdapter(adapter);
        collocatedSpinner.setSelection(showCodesList.size() - 1);
        getSupportActionBar().setCustomView(customNav);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
      } else {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
      }
    } else {
      getSupportActionBar().setDisplayShowTitleEnabled(true);

    }

    updateNotAvailableLabelVisibility();
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Shows the menu items available on the speaker list and wires up the search view.
   *
   * @param menu The menu model to use, after the preparation is done
   *
   * @return      True, always true
   */
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The settings item appears only for signed-in users.
    super.onPrepareOptionsMenu(menu);
    if (AttendeeApp.isUserAuthenticated()) {
      menu.findItem(R.id.settings_menu_item).setVisible(true);
    }
    menu.findItem(R.id.home_menu_item).setVisible(true);
    menu.findItem(R.id.sort_order).setVisible(true);
    //QR scan exhibitors
    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
        && AttendeeApp.isUserAuthenticated() && AttendeeApp.isMyExhibitorEnabled()) {
      menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
    }
    mSearchMenuItem = menu.findItem(R.id.search_menu_item);
    // The "reset" filter icon appears when any flag is set or any speaker uid is selected;
    // otherwise the plain icon is used.
    menu.findItem(R.id.filter_menu_item).setIcon(!mySpeakerFlag && !speakerNotesFlag && !specialSpeakerFlag && !speakerRankFlag && selectedSpeakerIds.size() <= 0 ? R.drawable.icon_actionbar_filter_off : R.drawable.icon_actionbar_filter_reset_off);
    menu.findItem(R.id.filter_menu_item).setVisible(true);

    // Collapsing the search view sends an empty search, which restores the unfiltered list and
    // re-enables the index.
    MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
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

    mSearchView = (SearchView) mSearchMenuItem.getActionView();


    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextSubmit(String query) {
        // To hide keyboard
        InputMethodManager imm;
        // Submitting only hides the keyboard and re-centres the empty label; onQueryTextChange has
        // already filtered the list.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
        mNoSpeakersLabel.setGravity(Gravity.CENTER);
        mNoSpeakersLabel.setPadding(0,0,0,0);
        return true;
      }

      // Filters the list as the user types in the search view
      @Override
      public boolean onQueryTextChange(String query) {
        // Empty text is ignored here, so deleting the typed text does not reset the filter;
        // collapsing the view or pressing home does.
        if (!TextUtils.isEmpty(query)) {
          mQuery = query;
          invokeSearch(mQuery);
        }
        return false;
      }
    });
    // Replays a query saved by dataUpdateDidFinish so the search survives the menu being rebuilt
    // after a refresh; the saved value is used once.
    if (!TextUtils.isEmpty(mSearchQuery)) {
      mQuery = mSearchQuery;
      mSearchQuery= "";
      mSearchView.setQuery(mQuery, true);
      invokeSearch(mQuery);
    }

    return true;
  }

  /**
   * Wraps the text in an ACTION_SEARCH intent so typed searches share handleSearchIntent. It then
   * moves the empty label to the top with 100 px of padding.
   */
  private void invokeSearch(String query) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEARCH);
    intent.putExtra(SearchManager.QUERY, query);
    handleSearchIntent(intent);
    mNoSpeakersLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    mNoSpeakersLabel.setPadding(0,100,0,0);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Home first clears an active search and rebuilds the menu. Only with no search does it open
    // HomeActivity, clearing the activities above it, and finish this one.
    switch (item.getItemId()) {
      case android.R.id.home:
        if (!TextUtils.isEmpty(mQuery)) {
          mQuery = "";
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_SEARCH);
          intent.putExtra(SearchManager.QUERY, mQuery);
          handleSearchIntent(intent);
          supportInvalidateOptionsMenu();
        } else {
          Intent settingsIntent = new Intent(this, HomeActivity.class);
          settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(settingsIntent);
          finish();
        }
        break;
      case R.id.home_menu_item:
        finish();
        break;
      case R.id.filter_menu_item:
        // Clears and collapses the search before FilterActivity opens. The current selection goes
        // out as an extra, and the result comes back in onActivityResult under
        // SPEAKERS_FILTER_REQUEST_CODE.
        mQuery = "";
        mSearchQuery ="";
        if (mSearchMenuItem != null) {
          MenuItemCompat.collapseActionView(mSearchMenuItem);
        }
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("selectedFilters", selectedFilterItems);
        intent.putExtra("filterPageType", AttendeeAppConstants.SPEAKER_FILTERS);
        startActivityForResult(intent, AttendeeAppConstants.SPEAKERS_FILTER_REQUEST_CODE);

        break;

      case R.id.settings_menu_item:
        // Starting the SettingsScreen
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(settingsIntent);
        break;
      // Tracking of MyExhibitor scan
      case R.id.scan_exhibitors_menu_item:
        AppTracker.TrackEventScanExhibitorSpeaker();
        Intent i = new Intent(SpeakersActivity.this, CaptureActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                   | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("HOME_TITLE", item.getTitle());
        startActivityForResult(i, 0);
        break;
      case R.id.sort_order:

        // Tracking of speaker sort
        AppTracker.TrackEventSpeakerSort();
        // A listener is created for the speaker sorting options
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.sort_speakers_by_label);

        // Index 0 is first name and 1 is last name, matching the order of the types array. The
        // tracking calls record the mode in effect when the dialog opens, not the user's choice.
        int selected = 0;

        // Determine which option to show as the default, and then asks the user to make a selection
        switch (mSortMode) {
          case "firstName":
            // Tracking of first name sort
            AppTracker.TrackEventFirstNameSpeakerSort();
            selected = 0;
            break;
          case "lastName":
            // Tracking of last name sort
            AppTracker.TrackEventLastNameSpeakerSort();
            selected = 1;
            break;
        }
        final String[] types = { getString(R.string.first_name_label),
                                 getString(R.string.last_name_label)
        };

        // Dialog dismiss listeners are delivered through a posted message, so the click handler
        // has already updated mSortMode when this runs. Dismissing without a choice requeries with
        // the unchanged mode. A second query gives the index scan its own cursor.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
          //Reload the Cursor with the selected sort column
          public void onDismiss(DialogInterface dialog) {
            if (mAdapter != null) {
              mAdapter.changeCursor(getNewSpeakersCursor());
              mAdapter.notifyDataSetChanged();
              mStickyCursor = getNewSpeakersCursor();
              new loadSpeakersIndexThread(mStickyCursor).start();
            }
          }
        });

        dialogBuilder.setSingleChoiceItems(types, selected, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
              case 0:
                mSortMode = "firstName";
                break;
              case 1:
                mSortMode = "lastName";
                break;
            }
          }
        });

        dialogBuilder.show();
        break;
    }
    return true;
  }


  @Override
  public boolean onSearchRequested() {
    // Only brings up the keyboard for the list; no search view is opened here.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    imm.showSoftInput(mSpeakersRecyclerView, 0);
    return true;
  }

  /**
   * Refresh work: in the background it runs SpeakerListWebAction on the same thread, unless
   * DataUpdater already reports that action as updating or either cursor is closed. It then
   * publishes the action key so dataUpdateDidFinish runs on the UI thread, and onPostExecute
   * requeries and stops the refresh spinner.
   */
  private class GetDataTask extends AsyncTask<Void, String, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
      SpeakerListWebAction spkWebAction = new SpeakerListWebAction();
      // Refresh list
      if (DataUpdater.getInstance().getWebActionState(spkWebAction.getAction()) != NativeWebAction.STATE_UPDATING)
      {
        if (!mStickyCursor.isClosed() && !mAdapter.getCursor().isClosed()) {
          spkWebAction.executeInSameThread();
        }
      }
      // Published even when the web action was skipped, so the progress views are still reset.
      publishProgress(new String[]{"speakersListV2.0.jsp"});
      return true;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      dataUpdateDidFinish(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if (mAdapter != null) {
        mAdapter.changeCursor(getNewSpeakersCursor());
      }
      mSpeakerRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * Starts a manual refresh of the speaker list.
   */
  public void onRefresh() {
    // Start the Get data task
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Each refresh creates a new task object; only the executor differs by SDK level.
      getDataTask = new GetDataTask();
      getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    } else {
      getDataTask = new GetDataTask();
      getDataTask.execute((Void[]) null);
    }
  }

  /**
   * Used for filtering the speaker list contents.
   *
   * @param constraint Filter constraint value has been entered by the user
   */
  public void setFilterConstraint(CharSequence constraint) {
    // Only stores the value; it takes effect at the next getNewSpeakersCursor call.
    mFilterConstraint = constraint;

  }

  /**
   * Shows only the speakers whose names or companies contain the search keyword.
   *
   * @param intent    The intent that was launched to use for getting the search criteria
   */
  private void handleSearchIntent(Intent intent) {
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      AnalyticUtil.sendClickEventTrack(getEasyTracker(),
                                       getString(R.string.ui_event_category),
                                       getString(R.string.button_press_action),
                                       getString(R.string.search_speaker_track_button));
      // Single quotes are doubled because the text is placed inside a quoted SQL literal in the
      // LIKE test. For example, O'Neil becomes O''Neil. The highlighting in the adapter and the
      // empty label undo the doubling.
      String query = intent.getStringExtra(SearchManager.QUERY).replaceAll("'", "''");
      // The letter index is turned off while a search text is active and turned back on for an
      // empty query.
      if (query.trim().length() > 0) {
        mSpeakersRecyclerView.enableIndex(false);
      } else {
        mSpeakersRecyclerView.enableIndex(true);
      }
      // Stored trimmed, so a query of only spaces behaves like no search.
      mFilterConstraint = query.trim();
      mAdapter.changeCursor(getNewSpeakersCursor());
      mAdapter.notifyDataSetChanged();
      mSpeakersRecyclerView.invalidate();
      updateNotAvailableLabelVisibility();
    }
  }

  /**
   * Gets a new cursor (for the list contents) and returns it.
   *
   * @return  New speaker cursor
   */
  @Override
  public Cursor getNewCursor() {
    return getNewSpeakersCursor();
  }

  /**
   * Handles notifications related to data updates - when a speaker list refresh is done.
   *
   * @param notificationKey Type of the action that triggered this update request
   */
  public void dataUpdateDidFinish(String notificationKey) {
    // Only the speaker list key refreshes the list. A non-failed state requeries and rescans the
    // index on mStickyCursor, which the requery has just replaced with the adapter's cursor.
    if (notificationKey.equals("speakersListV2.0.jsp") ) {

      if (DataUpdater.getInstance().getWebActionState("speakersListV2.0.jsp")
          != NativeWebAction.STATE_FAILED) {
        if(mAdapter != null){
          mAdapter.changeCursor(getNewSpeakersCursor());
        }
        new loadSpeakersIndexThread(mStickyCursor).start();
      }
      if( mAdapter != null){
        mAdapter.notifyDataSetChanged();
      }
      mProgressBar.setVisibility(View.GONE);
      mSpeakersRecyclerView.setVisibility(View.VISIBLE);
      mSpeakersRecyclerView.invalidate();
      setProgressBarVisibility(false);
    }
    // For any key, the empty label is updated and the current query is saved so the next menu
    // preparation replays it, before the base class handles the key.
    updateNotAvailableLabelVisibility();
    mSearchQuery = mQuery;
    super.dataUpdateDidFinish(notificationKey);
  }

  /**
   * Sets up (or updates) the sponsor banner ad in the header section for this Activity.
   *
   */
  private void updateSponsor(){
    // Picks the next sponsor from SponsorsManager. No sponsor hides the ad view, and one sponsor
    // is drawn once. With more than one, a timer is started only if none exists: the current
    // sponsor is drawn now and each period advances and redraws it. If a timer already exists, the
    // sponsor is advanced but not redrawn here.
    displayedSponsor=SponsorsManager.getInstance().getNextSponsor();
    if(displayedSponsor!=null){
      bannerRefresher=new Runnable(){
        public void run() {
          displayedSponsor=SponsorsManager.getInstance().getNextSponsor();
          displayBanner();
        }
      };
      TimerTask task=new TimerTask(){

        @Override
        public void run() {
          // TimerTask runs on the Timer's thread, so the update is posted to the ad view to run on
          // the UI thread.
          mAdImageView.post(bannerRefresher);
        }

      };
      // The rotation timer starts only with more than one sponsor and when no timer exists. Its
      // first tick waits one period.
      if(SponsorsManager.getInstance().getSponsorCount()>1){
        if(mTimer==null){
          mTimer=new Timer();
          mTimer.schedule(task,getResources().getInteger(R.integer.banner_rotation_duration),getResources().getInteger(R.integer.banner_rotation_duration));
          displayBanner();
        }
      }
      else{
        displayBanner();
      }
    }
    else{
      mAdImageView.setVisibility(View.GONE);
    }
  }

  /**
   * Displays the banner image, if a sponsor is selected.
   */
  private void displayBanner(){
    if(displayedSponsor!=null){
      mAdImageView.setVisibility(View.VISIBLE);
      // Ion loads the sponsor image from its server location into the view asynchronously.
      Ion.with(this)
          .load(displayedSponsor.getServerLocation())
          .intoImageView(mAdImageView);

    }
    else{
      mAdImageView.setVisibility(View.GONE);
    }
  }

  /**
   * Records the start of the speakers page.
   *
   */
  @Override
  protected void onStart() {
    AnalyticUtil.sendScreenView(this
        .getEasyTracker(), getString(R.string.speakers_screen));

    super.onStart();
  }

  /**
   * Cancels the running refresh task when the activity is finishing.
   *
   * @param outState Bundle for maintaining the data to be backed-up
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Cancelling only on finishing leaves the task running across a state save that is not
    // followed by finishing.
    if(this.isFinishing() && getDataTask != null){
      getDataTask.cancel(true);
    }
  }

  /**
   * Updates the visibility of the empty label, which is used in case of no speakers are available.
   *
   */
  private void updateNotAvailableLabelVisibility() {
    // Quote doubling is undone for display, so the stored "O''Neil" is shown as 'O'Neil'.
    if (!TextUtils.isEmpty(mFilterConstraint)) {
      mNoSpeakersLabel.setText(getString(R.string.speakers_not_available_matching_label)
                               + " '" + mFilterConstraint.toString().replace("''", "'") + "'");
    } else {
      mNoSpeakersLabel.setText(R.string.speakers_not_available_label);
    }
    // The label shows only when the cursor has no rows and the progress bar is hidden, and then
    // the sticky header is hidden too. If the adapter, its cursor or the progress bar is null, the
    // label's visibility is left as is.
    if (mAdapter != null && mAdapter.getCursor() != null && mProgressBar != null) {
      if (mAdapter.getCursor().getCount() <= 0 && mProgressBar.getVisibility() != View.VISIBLE) {
        mNoSpeakersLabel.setVisibility(View.VISIBLE);
        mStickyHeaderTextView.setVisibility(View.GONE);
      } else {
        mNoSpeakersLabel.setVisibility(View.GONE);
      }
    }
  }
  public void onBackPressed() {
    super.onBackPressed();
    // Restores the centred label layout that invokeSearch moved to the top.
    mNoSpeakersLabel.setGravity(Gravity.CENTER);
    mNoSpeakersLabel.setPadding(0,0,0,0);
  }
  /**
   * Gets  new cursor for the shown speaker list.
   *
   * @return  Speaker cursor with the speakers matching the current filters and search
   */
  private Cursor getNewSpeakersCursor() {
    // Each flag appends "col=1  AND ". With no inClause and no search text, the trailing " AND "
    // (5 characters) is cut: mySpeakerFlag alone gives "mine =1 ". With an inClause, " AND " is
    // added only when a search text follows.
    getBannerItemsForSpeaker();
    String predicate = "";
    if (mySpeakerFlag) {
      predicate = predicate + "mine" + " =1 " + " AND ";

    }
    if (speakerNotesFlag) {
      predicate = predicate + "isNoteAdded" + "=1 " + " AND ";

    }
    if (speakerRankFlag) {
      predicate = predicate + "isRateAdded" + "=1 " + " AND ";

    }
    if (!inClause.equals("")) {
      predicate = predicate + "uid" + " IN (" + inClause + ") ";
      if (!TextUtils.isEmpty(mFilterConstraint)) {
        predicate = predicate + " AND ";
      }
    }
    else if (predicate.length() > 5 && TextUtils.isEmpty(mFilterConstraint)) {
      predicate = predicate.substring(0, predicate.length()-5);
    }
    // The CASE sorts rows with a non-empty sort value (0) before rows with an empty one (1), then
    // by the value itself.
    String sort_mode = "CASE WHEN LENGTH(" + mSortMode + ")>0" + " THEN 0" + " WHEN LENGTH(" + mSortMode + ")=0" +  " THEN 1" + " END," + mSortMode;

    // With search text "ann" and show code "All" this adds "((firstName || ' ' || lastName LIKE
    // '%ann%' OR company LIKE '%ann%') AND 1=1)". In SQLite || binds tighter than LIKE, so the
    // joined full name is matched.
    predicate = predicate + (TextUtils.isEmpty(mFilterConstraint) ? "" : "((" +
        "firstName" + " || ' ' || "	+
        "lastName" +  " LIKE '%"	+
        mFilterConstraint + "%' OR " + "company" + " LIKE '%" +
        mFilterConstraint + "%') AND " + (mShowCodeSelected.equals("All") ? "1=1)" : "showCode" + "='" + mShowCodeSelected + "')"));
    // Without search text the show code condition is added separately, joined with AND when
    // something precedes it.
    if (TextUtils.isEmpty(mFilterConstraint) && !mShowCodeSelected.equals("All")) {
      predicate = predicate + (predicate.length() > 0 ? " AND " : "") + "showCode" + "='" + mShowCodeSelected + "'";
    }

    // Every call replaces mStickyCursor, so the sticky header follows whichever query ran last.
    mStickyCursor = ManagedObjectContext.getInstance().query(Speaker.class, SPEAKER_COLUMNS,
                                                             predicate, null, sort_mode, true);
    return mStickyCursor;
  }

  @Override
  protected void onDestroy() {
    // onDestroy is not guaranteed to be called, this method exists as a convenient place to put additional clean up code.
    super.onDestroy();
    // Removes popup fragments and stops any later index scan. Setting mAdapter to null makes the
    // null checks elsewhere skip adapter work.
    PopupManager.getInstance(getSupportFragmentManager()).destroyFragments();
    isVisible = false;
    mSearchQuery = "";
    mAdapter = null;
  }

  /**
   * Used after bubble changes: it swaps and redraws the list, hides the list when empty, updates
   * the label and rescans the index.
   */
  private void switchCursors(Cursor cursor) {
    //Switch the list's cursor with this new data
    mAdapter.changeCursor(cursor);
    mAdapter.notifyDataSetChanged();
    mStickyCursor = cursor;
    if (cursor.getCount() > 0) {
      mSpeakersRecyclerView.setVisibility(View.VISIBLE);
    } else {
      mSpeakersRecyclerView.setVisibility(View.GONE);
    }
    updateNotAvailableLabelVisibility();
    new loadSpeakersIndexThread(cursor).start();
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Collects one bubble per selected filter, or one per session for session and date filters.
    List<Bubble> filterItemList = new ArrayList<>();
    switch (requestCode) {
      case AttendeeAppConstants.SPEAKERS_FILTER_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK) {

          ArrayList<String> spkSesValues;
          ArrayList<String> spkDateValues;
          ArrayList<String> spkSpcValues;
          ArrayList<String> spkAddValues;
          // Every flag and list is rebuilt from the returned selection, so filters removed in
          // FilterActivity disappear here too.
          selectedFilterItems = (FilterItem) data.getSerializableExtra("selectedFilters");
          //Reset flags values
          mySpeakerFlag = false;
          speakerNotesFlag = false;
          speakerRankFlag = false;
          specialSpeakerFlag = false;
          selectedSpeakerIds = new ArrayList<>();
          spkSesValues = new ArrayList<>();
          spkDateValues = new ArrayList<>();
          spkSpcValues = new ArrayList<>();
          spkAddValues = new ArrayList<>();
          inClause = "";
          boolean hasFilter = false;

          // Each selected key is looked up as a FilterMaster and its type decides the effect. The
          // three SPK flag types only set a flag and add a bubble.
          for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) {
            FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);
            switch (filter.getFilterType()) {
              case "SPK_MINE":
                mySpeakerFlag = true;
                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                break;
              case "SPK_NOTE":
                speakerNotesFlag = true;
                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                break;
              case "SPK_RANK":
                speakerRankFlag = true;
                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                break;
              case "SPK_SES":
                // mSelectedValueIds holds speaker uids for the IN test; mSelectedIds holds session
                // ids, parsed as longs. Session bubbles get the id "filterUid-sessionId", which
                // onBubbleClick splits on "-".
                ArrayList<String> tempValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                ArrayList<String> tempIds = selectedFilterItems.get(filterKey).mSelectedIds;
                if (tempValues.size() > 0) {
                  spkSesValues.addAll(tempValues);
                  for (int i=0; i < tempIds.size(); i++) {
                    Session session = ManagedObjectContext.getInstance().findSessionByID(Long.parseLong(tempIds.get(i)));
                    if (session != null) {
                      filterItemList.add(new Tag(session.getName(), filter.getUid() + "-" + tempIds.get(i), filter.getFilterType()));
                    }
                  }
                }
                break;
              case "SPK_DATE":
                ArrayList<String> tempDateValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                ArrayList<String> tempDateIds = selectedFilterItems.get(filterKey).mSelectedIds;
                if (tempDateValues.size() > 0) {
                  // Date uids count only if at least one chosen session has a date string.
                  // hasFilter is set even when none does, which can lead to the "no speaker"
                  // result below.
                  boolean addDateBubble = false;
                  for (int i = 0; i < tempDateIds.size(); i++) {
                    Session session = ManagedObjectContext.getInstance().findSessionByID(Long.parseLong(tempDateIds.get(i)));
                    if (session != null && !TextUtils.isEmpty(session.getDateString())) {
                      filterItemList.add(new Tag(session.getDateString(), filter.getUid() + "-" + tempDateIds.get(i), filter.getFilterType()));
                      addDateBubble = true;
                    }
                  }

                  if (addDateBubble) {
                    spkDateValues.addAll(tempDateValues);
                  }
                }
                hasFilter = true;
                break;
              // Additional-info uids join the session uids in one list, giving one bubble named
              // after the filter.
              case "SPK_ADD":
                ArrayList<String> tempSpkSesValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                if (tempSpkSesValues.size() > 0) {
                  spkSesValues.addAll(tempSpkSesValues);
                  filterItemList.add(new Tag(selectedFilterItems.get(filterKey).mSelectedFilterName, filter.getUid(), filter.getFilterType()));
                }
                break;
              default:
                break;

            }

          }

          // Intersect selections
          if (spkSesValues.size() > 0) {
            hasFilter = true;
            if (selectedSpeakerIds.size() > 0) {
              selectedSpeakerIds.retainAll(spkSesValues);
            } else {
              selectedSpeakerIds.addAll(spkSesValues);
            }
          }
          if (spkDateValues.size() > 0) {
            hasFilter = true;
            if (selectedSpeakerIds.size() > 0) {
              selectedSpeakerIds.retainAll(spkDateValues);
            } else {
              selectedSpeakerIds.addAll(spkDateValues);
            }
          }
          if (spkSpcValues.size() > 0) {
            hasFilter = true;
            if (selectedSpeakerIds.size() > 0) {
              selectedSpeakerIds.retainAll(spkSpcValues);
            } else {
              selectedSpeakerIds.addAll(spkSpcValues);
            }
          }
          // Quotes and joins the uids, then drops the last comma: [b,c] gives "'b','c',", then
          // "'b','c'".
          if (selectedSpeakerIds.size() > 0) {
            for (int i = 0; i < selectedSpeakerIds.size(); i++) {
              inClause = inClause + "'" + selectedSpeakerIds.get(i) + "',";

            }
          } else {
            inClause = "";
          }
          inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";

          // When filters were chosen but no uid survived, inClause becomes 'NO_SPEAKER' and the
          // list is hidden with the empty label shown, without a requery here.
          if (hasFilter && selectedSpeakerIds.size() == 0) {
            inClause = "'NO_SPEAKER'";
            mNoSpeakersLabel.setText(R.string.speakers_not_available_label);
            mNoSpeakersLabel.setVisibility(View.VISIBLE);
            mStickyHeaderTextView.setVisibility(View.GONE);
            mSpeakersRecyclerView.setVisibility(View.GONE);
          } else {
            // Refresh Data
            mSpeakersRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.changeCursor(getNewSpeakersCursor());
            supportInvalidateOptionsMenu();
            // The index scan gets its own fresh cursor built with the same predicate.
            new loadSpeakersIndexThread(getNewSpeakersCursor()).start();
          }

          // Filter Bubble List
          if (filterItemList.size() > 0) {
            mBubbleView.setBubbleList(filterItemList);
            mBubbleView.setOnBubbleClickListener(this);
            mBubbleCollapseView.setVisibility(View.VISIBLE);
            mBubbleCollapseView.clearAnimation();

            Handler handlerC = new Handler();
            handlerC.postDelayed(new Runnable() {
              @Override
              public void run() {
                DropDownAnimation.collapse(
                    mBubbleCollapseView, mBubbleView.getHeight()+60,
                    mBubbleView.getBubbleItemHeight());
                mSpeakerRefreshLayout.setEnabled(true);
              }
            }, 500);

          } else {
            // With no bubbles the whole panel is hidden.
            mBubbleCollapseView.setVisibility(View.GONE);
          }

        }

        break;
    }

  }


  /**
   * Loads banner filter definitions: rows with isBanner=1 whose type contains "SPK_", ordered by
   * sequence. For guests the type exclusion lists SPK_MINE, SPK_NOTE and SPK_RANK; for signed-in
   * users the list is empty.
   */
  public void getBannerItemsForSpeaker() {
    String Predicate = "a.isBanner" + "=1 AND "
        + "a.type";

    String notClause = "a.type";
    Predicate = Predicate + " LIKE '%SPK_%'";
    if (AttendeeApp.isUserAuthenticated()) {
      notClause = notClause + " NOT IN (";
    } else {
      notClause = notClause + " NOT IN ('" + "SPK_MINE" + "'," + "'" + "SPK_NOTE"
          + "'," + "'" + "SPK_RANK" + "'";
    }
    notClause = notClause + ")";
    Cursor cursor =
        ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class,
                                                                      FilterMaster.class, FilterGroup.class,
                                                                      notClause,
                                                                      FilterActivity.FILTER_COLUMNS,
                                                                      Predicate,
                                                                      "sequence",
                                                                      true);

    // Only rows with isDrillDown 0 and isBanner 1 are recorded, each with its font. For the listed
    // SPK types, the matching speaker ids are stored too, so the adapter can test membership per
    // row.
    for (int i = 0; i < cursor.getCount(); i++) {
      if (cursor.moveToPosition(i)) {
        String filterType =
            cursor.getString(cursor.getColumnIndex("type"));
        int drillDown =
            cursor.getInt(cursor.getColumnIndex("isDrillDown"));
        int banner =
            cursor.getInt(cursor.getColumnIndex("isBanner"));
        String filterUid =
            cursor.getString(cursor.getColumnIndex("uid"));
        String filterName =
            cursor.getString(cursor.getColumnIndex("name"));
        String filterFontUid =
            cursor.getString(cursor.getColumnIndex("fontUid"));
        FilterFont filterFont =
            ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
        if (drillDown == 0 && banner == 1) {
          bannerFields.addFilter(filterUid, filterType, filterName);
          bannerFields.addBannerFilterFont(filterUid, filterName, filterFont);
          if (filterType.equals("SPK_ADD")
              || filterType.equals("SPK_NOTE")
              || filterType.equals("SPK_RANK")
              || filterType.equals("SPK_MINE")
              || filterType.equals("SPK_SES")) {
            bannerFields.addFilterSelectedValues(filterUid, filterType, filterName,
                                                 ManagedObjectContext.getInstance().findSpeakerIdForFilterCriteriaByUID(filterUid));
          }
        }

      }
    }
    // The cursor is closed here because this method runs before every speaker query.
    cursor.close();
  }

  @Override
  public void onPause() {
    // Stops rotation while hidden; the next onResume calls updateSponsor, which starts a new
    // timer.
    bannerRefresher=null;
    if(mTimer!=null){
      mTimer.cancel();
      mTimer=null;
    }
    super.onPause();
    isVisible = false;

  }
  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
    // Landscape centres the ad without scaling it up and portrait stretches it to fit. Either way
    // an open bubble panel is collapsed and refresh is re-enabled.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      if (isBubbleViewExpand) {
        mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
        DropDownAnimation.collapse(
            mBubbleCollapseView, mBubbleView.getHeight()+60, mBubbleView.getBubbleItemHeight());
        mSpeakerRefreshLayout.setEnabled(true);
        isBubbleViewExpand = !isBubbleViewExpand;
      }
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      mAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
      if (isBubbleViewExpand) {
        mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
        DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight()+60, mBubbleView.getBubbleItemHeight());
        mSpeakerRefreshLayout.setEnabled(true);
        isBubbleViewExpand = !isBubbleViewExpand;
      }
    }
  }
  /**
   * Leaves specialSpeakerFlag and selectedSpeakerIds untouched; callers clear the uid list
   * themselves.
   */
  private void resetSpeakerFlag() {
    mySpeakerFlag = false;
    speakerNotesFlag = false;
    speakerRankFlag = false;
    inClause = "";
  }

  @Override
  public void onBubbleClick(Bubble bubble) {
    boolean isBubbleRemoved = false;
    // Removing through the key set iterator deletes every entry from the selection map, then the
    // flags, bubbles and uids are cleared and the list requeried.
    if (bubble.getText().equals("CLEAR ALL")) {

      for (Iterator<String> iterator = selectedFilterItems.getSelectedFilters().keySet().iterator(); iterator.hasNext(); ) {
        iterator.next();
        iterator.remove();
      }

      resetSpeakerFlag();
      mBubbleAdapter.removeAllBubbles();
      selectedSpeakerIds.clear();
      switchCursors(getNewSpeakersCursor());
      supportInvalidateOptionsMenu();
    } else {
      // Iterating over a copied key list lets the loop remove entries from selectedFilterItems
      // without disturbing the iteration.
      List<String> tempFilterList = new CopyOnWriteArrayList<>();
      tempFilterList.addAll(selectedFilterItems.getSelectedFilters().keySet());
      for (Iterator<String> iterator = tempFilterList.iterator(); iterator.hasNext(); ) {
        String filterKey = iterator.next();
        FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);
        switch (filter.getFilterType()) {
          case "SPK_MINE":
            // Flag-type bubbles carry the filter uid itself as their id, as built in
            // onActivityResult.
            if (bubble.getFilterId().equals(filter.getUid())) {
              mySpeakerFlag = false;
              selectedFilterItems.remove(filter.getUid());
              mBubbleAdapter.remove(bubble);
              isBubbleRemoved = true;
            }
            break;

          case "SPK_NOTE":
            if (bubble.getFilterId().equals(filter.getUid())) {
              speakerNotesFlag = false;
              selectedFilterItems.remove(filter.getUid());
              mBubbleAdapter.remove(bubble);
              isBubbleRemoved = true;
            }
            break;

          case "SPK_RANK":
            if (bubble.getFilterId().equals(filter.getUid())) {
              speakerRankFlag = false;
              selectedFilterItems.remove(filter.getUid());
              mBubbleAdapter.remove(bubble);
              isBubbleRemoved = true;
            }
            break;

          case "SPK_DATE":
          case "SPK_SES":
          // Session and date bubble ids look like "F12-345": split gives ["F12","345"]. Ids that
          // do not split into exactly two parts are ignored. The second part is parsed as an int
          // to look up the values to remove.
          if (bubble.getFilterId().contains(filter.getUid())) {
            String[] UID_ID = bubble.getFilterId().split("-");
            if (UID_ID.length == 2) {
              ArrayList<String> selectedExhibitors = ManagedObjectContext.getInstance().findSessionIdForFilterCriteria(Integer.parseInt(UID_ID[1]));
              selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedExhibitors);
              mBubbleAdapter.remove(bubble);
              isBubbleRemoved = true;
            }
          }
          break;

          case "SPK_ADD":
            if (bubble.getFilterId().equals(filter.getUid())) {

              selectedFilterItems.remove(filter.getUid());
              mBubbleAdapter.remove(bubble);
              isBubbleRemoved = true;
            }
            break;
        }

      }

      // After a removal, the uid list is rebuilt by appending the value ids of each remaining
      // filter. When no filter is left, the flags and bubbles are reset.
      if (isBubbleRemoved) {
        inClause = "";
        selectedSpeakerIds = new ArrayList<>();
        if (selectedFilterItems.getSelectedFilters().size() == 0) {

          selectedFilterItems.getSelectedFilters().clear();
          resetSpeakerFlag();
          mBubbleAdapter.removeAllBubbles();
          selectedSpeakerIds.clear();
        }

        for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) {
          selectedSpeakerIds.addAll(selectedFilterItems.get(filterKey).mSelectedValueIds);
        }

        // Same quoting and trailing-comma trim as in onActivityResult.
        if (selectedSpeakerIds.size() > 0) {
          for (int i = 0; i < selectedSpeakerIds.size(); i++) {
            inClause = inClause + "'" + selectedSpeakerIds.get(i) + "',";
          }
        } else {
          inClause = "";
        }

        inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";

        supportInvalidateOptionsMenu();
        switchCursors(getNewSpeakersCursor());
      }
    }
  }

  @Override
  public void onBubbleClicked() {
    // After 500 ms, opens the panel if the bubble view has a height and is not marked expanded; a
    // zero height hides the panel instead.
    Handler handlerC = new Handler();
    handlerC.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mBubbleView.getHeight() > 0) {
          if (!isBubbleViewExpand) {
            DropDownAnimation.expandView(
                mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight()+60);

            mSpeakerRefreshLayout.setEnabled(false);
          }
        } else {
          mBubbleCollapseView.setVisibility(View.GONE);
        }
      }
    }, 500);
  }
  /**
   * Inner class for speaker index entry.
   */
  private class loadSpeakersIndexThread {
    /**
     * Despite the name, no thread is created: work is posted to a Handler on the constructing
     * thread's looper. The constructor empties the shared section lists immediately, so the index
     * stays empty until the delayed scan runs.
     */
    private Cursor speakerCursor = null;
    /**
     * Creates a new loadSpeakersIndexThread object using the provided Cursor.
     *
     * @param cursor The Cursor that contains the data to be used in the update process
     */
    loadSpeakersIndexThread(Cursor cursor) {
      mSectionNames.clear();
      mSectionPositions.clear();
      speakerCursor = cursor;
    }

    /**
     * Starts the loading process for new index entries.
     */
    public void start() {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Skips the scan when the activity is hidden or the cursor is null, closed or empty.
          if (isVisible && speakerCursor != null && !speakerCursor.isClosed() && speakerCursor.getCount() > 0){
            speakerCursor.moveToFirst();
            findSections();
            // Passes the refilled lists to the view's scroller so the index letters and jump
            // positions update together.
            mSpeakersRecyclerView.mScroller.notifyChanges(mSectionNames, mSectionPositions);
          }
        }
      }, 500);

    }

    /**
     * From the cursor entries, determines the section titles and section positions,
     * and stores those values in the mSectionNames and mSectionPositions lists.
     */
    private void findSections() {

      // Walks the rows and starts a section wherever a trimmed value's first character differs
      // from the previous row's. "Adams","Allen","Baker" gives names [A,B] and positions [0,2].
      // Unlike the adapter's separators, digits are kept as they are here. The comparison is
      // case-sensitive.
      int position = 0;
      int columnNameIndex = 0;
      if (isVisible && speakerCursor != null) {
        speakerCursor.moveToFirst();
        do {
          if (!isVisible) {
            break;
          } else {
            columnNameIndex = speakerCursor.getColumnIndex(mSortMode);
            String title = speakerCursor.getString(columnNameIndex);

            if (!TextUtils.isEmpty(title)) {
              char currentChar = title.trim().charAt(0);
              boolean isCurrentChar = false;
              if (position == 0) {
                isCurrentChar = true;
              } else {
                // Steps back to read the previous row, then moveToPosition below returns to the
                // current row before moveToNext continues.
                speakerCursor.moveToPrevious();
                if (speakerCursor.getString(columnNameIndex) != null) {
                  String charString = speakerCursor.getString(columnNameIndex).trim();
                  if (!TextUtils.isEmpty(charString)) {
                    char previousChar = speakerCursor.getString(columnNameIndex).trim().charAt(0);
                    if (previousChar != currentChar) {
                      isCurrentChar = true;
                    }
                  }
                }
              }
              speakerCursor.moveToPosition(position);
              if (isCurrentChar) {
                mSectionNames.add("" + currentChar);
                mSectionPositions.add(position);
              }

              position++;
            }
          }
        } while (speakerCursor.moveToNext());

      }
    }

  }

  /**
   * Adapter that binds the speaker cursor rows to speaker cards.
   *
   */

  public class SpeakerListAdapter  extends RecyclerView.Adapter<SpeakerListAdapter.ViewHolder> {

    /**
     * Recomputed in changeCursor, because the sort column may have changed between queries.
     */
    private int columnNameIndex;
    private Cursor speakerCursor;
    private boolean isSpeakerRatingEnabled;

    public SpeakerListAdapter (Cursor speakerCursor) {
      this.speakerCursor = speakerCursor;
      columnNameIndex = speakerCursor.getColumnIndex(mSortMode);
      // Read once, so a change to the show setting takes effect when a new adapter is built.
      isSpeakerRatingEnabled = Show.getShow(ManagedObjectContext.getInstance()).isSpeakerRankingEnabled();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speaker_card_layout, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Only swaps the reference and recomputes the column index; callers choose when to notify the
     * view.
     */
    public void changeCursor(Cursor cursor) {
      this.speakerCursor = cursor;
      columnNameIndex = speakerCursor.getColumnIndex(mSortMode);
    }

    public Cursor getCursor() {
      return this.speakerCursor;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      // A separator shows the row's first letter when it differs from the previous row's letter,
      // with leading digits mapped to '#'. "Adams" then "Baker" shows "B" on Baker; "Baker" then
      // "Brown" hides it on Brown. An empty sort value leaves the holder's previous separator
      // state.
      if (getCursor().moveToPosition(position)) {

        boolean isCurrentChar = false;
        int toolbarBackgroundColor = R.color.toolbarBackgroundColor;


        //--------------Section---------
        String title = getCursor().getString(columnNameIndex);

        if (!TextUtils.isEmpty(title)) {
          char currentChar;
          if (!Character.isDigit(title.trim().charAt(0))) {
            currentChar = title.trim().charAt(0);
          } else {
            currentChar = '#';
          }
          if (position == 0) {
            isCurrentChar = true;
          } else {
            getCursor().moveToPrevious();
            if (getCursor().getString(columnNameIndex) != null) {
              String charString = speakerCursor.getString(columnNameIndex).trim();
              if (!TextUtils.isEmpty(charString)) {
                char previousChar = !Character.isDigit(charString.charAt(0)) ? charString.charAt(0) : '#';
                if (previousChar != currentChar) {
                  isCurrentChar = true;
                }
              }
            }
          }
          // Returns to this row after reading the previous one, since the rest of the binding
          // reads the current row.
          getCursor().moveToPosition(position);
          if (isCurrentChar) {
            holder.separator.setText(currentChar + "");
            holder.separator.setVisibility(View.VISIBLE);
          } else {
            holder.separator.setVisibility(View.GONE);
          }
        }


        String company = "";
        String speakerTitle = "";
        String firstName = "";
        String lastName = "";
        String prefix = "";
        String suffix = "";
        // Additional info entries whose label equals the localized title, prefix or suffix strings
        // are collected, with values passed through UIUtil.capitalizeFirstLetter. The prefix gets
        // a trailing space and a non-empty suffix a leading ", ", so the name reads "P Ann Lee,
        // S".
        Iterable<SpeakerAdditionalInfo> list = ManagedObjectContext
            .getInstance().getAdditionalInfoBySpeakerUID(speakerCursor.getString(speakerCursor.getColumnIndex("uid")));
        for (SpeakerAdditionalInfo i : list) {
          if (!TextUtils.isEmpty(i.getLabel()) && !TextUtils.isEmpty(i.getValue())) {
            if (i.getLabel().equals(getResources().getString(R.string.title))) {
              speakerTitle += UIUtil.capitalizeFirstLetter(i.getValue());
            }
            if (i.getLabel().equals(getResources().getString(R.string.prefix))) {
              prefix += UIUtil.capitalizeFirstLetter(i.getValue()) + " ";
            }
            if (i.getLabel().equals(getResources().getString(R.string.suffix))) {
              suffix += UIUtil.capitalizeFirstLetter(i.getValue());
            }
          }
        }
        suffix = suffix.equals("") ? "" : ", " + suffix;
        firstName = speakerCursor.getString(speakerCursor
                                                .getColumnIndex("firstName"));
        lastName = speakerCursor.getString(speakerCursor
                                               .getColumnIndex("lastName"));

        // Html.fromHtml decodes markup, and the plain string is then used so highlight offsets
        // match the displayed text.
        CharSequence fullName = Html
            .fromHtml(prefix + firstName + " " + lastName + suffix);
        SpannableStringBuilder fullNameSpanText = new SpannableStringBuilder(fullName.toString());
        // Highlights only the first case-insensitive match. Searching "lee" in "Ann Lee" spans
        // offsets 4 to 7.
        if (!TextUtils.isEmpty(mFilterConstraint)) {
          String constraint = mFilterConstraint.toString().replace("''", "'");
          int startIndex = fullName.toString().toLowerCase().indexOf(constraint.toLowerCase());

          if (startIndex > -1) {
            fullNameSpanText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)),
                                 startIndex, startIndex + constraint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          }
        }
        holder.speakerCardLayout.setTitle(fullNameSpanText);

        // An empty or null company becomes "" before HTML decoding.
        if (TextUtils.isEmpty(speakerCursor.getString(speakerCursor
                 .getColumnIndex("company")))) {
          company = "";
        } else {
          company = speakerCursor.getString(speakerCursor
                                                         .getColumnIndex("company"));
        }
        CharSequence companyName = Html
            .fromHtml(company);
        SpannableStringBuilder companySpanNameText = new SpannableStringBuilder(companyName.toString());
        if (!TextUtils.isEmpty(mFilterConstraint)) {
          String constraint = mFilterConstraint.toString().replace("''", "'");
          int startIndex = companyName.toString().toLowerCase().indexOf(constraint.toLowerCase());

          if (startIndex > -1) {
            companySpanNameText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)),
                                 startIndex, startIndex + constraint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          }
        }


        String photoURL = speakerCursor.getString(speakerCursor
                                                .getColumnIndex("photoUrl"));

        // The subtitle is the title, a line break and the highlighted company; the line break is
        // present even when the title is empty.
        SpannableStringBuilder subtitleText = new SpannableStringBuilder(TextUtils.concat(speakerTitle + "\n" , companySpanNameText));
        holder.speakerCardLayout.setSecondaryText(subtitleText);
        holder.speakerCardLayout.setImage(photoURL);
        if (AttendeeApp.isUserAuthenticated()) {
          holder.speakerCardLayout.setAddButtonIconColor(getResources().getColor(toolbarBackgroundColor));
          holder.speakerCardLayout.setAddButtonTextColor(getResources().getColor(toolbarBackgroundColor));
        }
        //Update button states based on the presented data
        int mySpeaker = speakerCursor
            .getInt(speakerCursor
                        .getColumnIndex("mine"));
        int isRateAdded = speakerCursor
            .getInt(speakerCursor
                        .getColumnIndex("isRateAdded"));
        int isNoteAdded = speakerCursor
            .getInt(speakerCursor
                        .getColumnIndex("isNoteAdded"));


        //show FilterType
        Map<String, FilterFont> banners = new LinkedHashMap<>();
        if (mySpeaker == 1 && bannerFields.containsFilterType("SPK_MINE")) {
          FilterItem.FilterItemData mySpeakerBanner = bannerFields.getFilterType("SPK_MINE");
          banners.put(mySpeakerBanner.getSelectedFilterName(), mySpeakerBanner.getBannerFont());
        }
        if (isRateAdded == 1 && bannerFields.containsFilterType("SPK_RANK")) {
          FilterItem.FilterItemData rankBanner = bannerFields.getFilterType("SPK_RANK");
          banners.put(rankBanner.getSelectedFilterName(), rankBanner.getBannerFont());
        }
        if (isNoteAdded == 1 && bannerFields.containsFilterType("SPK_NOTE")) {
          FilterItem.FilterItemData speakerNoteBanner = bannerFields.getFilterType("SPK_NOTE");
          banners.put(speakerNoteBanner.getSelectedFilterName(), speakerNoteBanner.getBannerFont());
        }
        if (bannerFields.containsFilterType("SPK_ADD")) {
          String speakerUid = speakerCursor.getString(speakerCursor.getColumnIndex("uid"));
          for (FilterItem.FilterItemData filterItem : bannerFields.getFilterTypes("SPK_ADD")) {
            if (filterItem.mSelectedValueIds.contains(speakerUid)) {
              banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
            }
          }
        }
        // Pads to four entries with keys "0", "1" and so on and null fonts. One banner gives its
        // name followed by "0", "1", "2".
        if (banners.size() < 4) {
          int size = banners.size();
          for (int i = 0; i < 4 - size; i++) {
            banners.put(i+"", null);
          }
        }


        holder.speakerCardLayout.setBannerCategory(banners);
        holder.speakerCardLayout.setRatingButton(isRateAdded > 0 ? true : false, getResources().getString(R.string.rate), isSpeakerRatingEnabled);
        holder.speakerCardLayout.setNoteButton(isNoteAdded > 0 ? true : false, getResources().getString(R.string.notes));
        holder.speakerCardLayout.setAddButton(mySpeaker, getResources().getString(R.string.mySpeakers));
        // All four listeners carry this holder's view and position; SpeakerItemClickListener tells
        // them apart by view id.
        holder.speakerCardLayout.hideSpeakerLayout();
        holder.speakerCardLayout.setMainInfoLayoutClickListener(position, new SpeakerItemClickListener(holder.base, position));
        //Register eventListener for the buttons
        holder.speakerCardLayout.setRateButtonListener(position, new SpeakerItemClickListener(holder.base, position));
        holder.speakerCardLayout.setNoteButtonListener(position, new SpeakerItemClickListener(holder.base, position));
        holder.speakerCardLayout.setAddButtonListener(position, new SpeakerItemClickListener(holder.base, position));

      }
    }

    // Return the size of your Cursor (invoked by the layout manager)
    @Override
    public int getItemCount() {
      // A closed cursor counts as empty, so the RecyclerView never reads from it.
      return speakerCursor.isClosed() ? 0 : speakerCursor.getCount();
    }
    /**
     * Redraws one row after a popup changes that speaker's data.
     */
    private void updateView(int recyclerViewItemId) {
      notifyItemChanged(recyclerViewItemId);
    }
    // Create a custom ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
      public View base;
      private TextView separator;

      private SpeakerCardLayout speakerCardLayout;
      public ViewHolder(View base) {
        super(base);
        this.base = base;
        speakerCardLayout = (SpeakerCardLayout) base.findViewById(R.id.speakerCardLayout);
        speakerCardLayout = (SpeakerCardLayout) base.findViewById(R.id.speakerCardLayout);
        separator = (TextView) base.findViewById(R.id.separatortext);
      }
    }

    private class SpeakerItemClickListener extends RecyclerViewItemClickListener implements PopupManager.PopupListener {
      public SpeakerItemClickListener(View view, int position) {
        super(view, position);
      }

      @Override
      public void onClick(View v) {
        // The shared cursor is moved to this item's row before its uid is read.
        speakerCursor.moveToPosition(getPosition());
        // Guests can open the detail screen from the main layout, but any other button shows the
        // login prompt.
        if (!AttendeeApp.isUserAuthenticated() && v.getId() != R.id.mainLayout) {
          new AttendeeAlertDialog(
              SpeakersActivity.this,
              0, //Parameters for showing the dialog
              null,
              R.string.guest_login_title,
              R.string.guest_login_message,
              "",
              0, //Dialog views and responses
              R.string.login,
              R.string.cancel_button_text,
              loginClickListener, null);
        } else {
          Bundle args = new Bundle();
          String uid = speakerCursor
              .getString(speakerCursor.getColumnIndex("uid"));
          args.putString("SPEAKER_UID", uid);
          switch (v.getId()) {
            case R.id.mainLayout:
              //Tracking of speaker selection
              AppTracker.TrackEventSpeakerSelection(uid);
              Intent intent = new Intent(SpeakersActivity.this, SpeakerInfoActivity.class);
              intent.putExtra("uid", uid);
              startActivity(intent);
              // Clears a refresh spinner that may still be showing when the detail screen opens.
              mSpeakerRefreshLayout.setRefreshing(false);
              break;
            case R.id.rateButton:
              //Tracking of speaker rating
              AppTracker.TrackEventSpeakerRating(uid);
              // Rate, note and add popups get this listener and the row position, which comes back
              // as recyclerViewItemId in onPopupDismiss.
              PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.SPEAKER_RATE, args, this, getPosition());
              break;
            case R.id.noteButton:
              //Tracking of speaker note
              AppTracker.TrackEventSpeakerNotes(uid);
              PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.SPEAKER_NOTE, args, this, getPosition());
              break;
            case R.id.addButton:
              PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.SPEAKER_ADD, args, this, getPosition());
              break;
          }
        }
      }

      @Override
      public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
        // Popup fragments are always destroyed. Only a positive response requeries and redraws the
        // row, and an id of -1 skips the single-row update.
        PopupManager.getInstance(getSupportFragmentManager()).destroyFragments();
        if (positiveResponse) {
          mAdapter.changeCursor(getNewSpeakersCursor());
          if (recyclerViewItemId > -1) {
            mAdapter.updateView(recyclerViewItemId);
          }
        }
      }
    }
  }

}
