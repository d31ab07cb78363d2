/*
 * Shows the gamification screen: a rules page in a WebView, a scan button, and one list that
 * merges game exhibitors and game sessions, with live search and a choice of sort order. onCreate
 * collects the game session UIDs into sessionUIds, which the first list query in onActivityCreated
 * needs. Each call to getGamificationBoothsCursor builds SQL filters from the search text and sort
 * mode, and refreshes gamificationBoothOrgIds for the scan button. Search text flows through
 * invokeSearch and handleSearchIntent into mFilterConstraint, and then into a fresh cursor that
 * the adapter takes over, closing the one it held. A broadcast receiver, registered only between
 * onResume and onPause, re-queries the list when exhibitor data changes.
 */
package com.dranovio.attendee.fragments;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.CSABaseActivity;
import com.dranovio.attendee.CaptureActivity;
import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.LoginActivity;
import com.dranovio.attendee.MapsActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsActivity;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorAdditionalInfo;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.widgets.GamificationCardView;

import java.util.ArrayList;

/**
 * Keeps the query state (filter text, sort mode, session UID list) in fields so every lifecycle
 * callback, menu action and receiver rebuilds the list from the same inputs.
 */
public class GamificationFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Used in two ways: as a substring that an exhibitor's additional-info field name must contain
     * to list the exhibitor, and with "_" appended to pick those records and strip the prefix from
     * hint labels, e.g. "game_Clue" shows as "Clue".
     */
    private static final String GAME_PREFIX = "game";
    /**
     * Static, so it is shared by every instance of the fragment; when non-empty at menu
     * preparation it is applied once as the search text and then reset, and onDestroy also resets
     * it.
     */
    private static String mSearchQuery = "";
    /**
     * Sent to CaptureActivity as its HOME_TITLE extra when the scan button is used.
     */
    private static final String SCAN_EXHIBITOR_TITLE = "Scan";
    private static final String TAG = GamificationFragment.class.getSimpleName();

    private ProgressBar gameficationContentProgressBar;
    /**
     * The uid of every row in the latest list query, sessions included; rebuilt on each query and
     * handed to the scanner as "orgIds". It stays null until the first query in onActivityCreated.
     */
    private String[] gamificationBoothOrgIds;

    private static final String[] GAMIFICATION_BOOTH_COLUMNS = new String[]{
            "_id",
            "name",
            "uid",
            "desc",
            "imageURL",
            "location"
    };

    private GamificationBoothsAdapter mGamificationBoothsAdapter;
    private RecyclerView mGamificationBoothsRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mGamificationBoothsProgressBar;

    private WebView rulesWebView;
    private TextView readMoreTextView;

    private Button mScanExhibitorBtn;

    /**
     * Display height in pixels, set in onActivityCreated; every WebView height rule is a fraction
     * of it.
     */
    private int screenHeight;
    /**
     * Full content height of the rules page, measured once after the page loads; 0 until then.
     */
    private int rulesWebViewMaxHeight;

    /**
     * Starts false, so the rules begin collapsed; the read-more link flips it.
     */
    private boolean rulesWebViewExpanded;

    private String mParam1;
    private String mParam2;
    private SearchView mSearchView;
    /**
     * Search text after quote escaping and trimming, spliced into both LIKE patterns; the empty
     * default matches every row.
     */
    private CharSequence mFilterConstraint = "";
    /**
     * Raw text from the SearchView; an empty value means the rules panel and scan button are
     * shown.
     */
    private String mQuery = "";
    /**
     * Either "location" or "name"; used as the ORDER BY column of the list query.
     */
    private String mSortMode = "location";

    private LinearLayout mWebViewLayout;

    private SharedPreferences preferences;

    private TextView noBoothsAvailableLabel;
    /**
     * UIDs of the sessions under the SES_GAM filter, passed to the scanner as "sessionIds".
     */
    private ArrayList<String> sessionGameFilterUid = new ArrayList<>();
    /**
     * The same UIDs as a quoted, comma-separated SQL list, e.g. 'a','b', placed inside the session
     * query's IN clause.
     */
    String sessionUIds = "";

    /**
     * Monitor the broadcast receiver holds while it re-queries the list.
     */
    private final Object lock = new Object();


    /**
     * Rebuilds the list when an exhibitor update is broadcast; it only receives while it is
     * registered, from onResume until onPause.
     */
    private BroadcastReceiver gamificationBoothsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (lock) {
                refreshGamificationBoothsList();
            }
        }
    };

    /**
     * Stores both values in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read them back.
     */
    public static GamificationFragment newInstance(String param1, String param2) {
        GamificationFragment fragment = new GamificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onPrepareOptionsMenu or onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        // Read later for the myExhibitorsEnabled flag that decides whether the scan menu item
        // appears.
        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Must run before onActivityCreated builds the first cursor, because the session filter is
        // built from sessionUIds.
        getSessionForGamification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and caches views; listeners and data are set up in onActivityCreated,
        // which uses getView() and the activity.
        final View view = inflater.inflate(R.layout.gamification_layout, container, false);
        mLayoutManager = new LinearLayoutManager(getContext());
        noBoothsAvailableLabel = (TextView) view.findViewById(R.id.no_exhibitors);
        mGamificationBoothsRecyclerView = (RecyclerView) view.findViewById(R.id.gamification_booths_recyclerview);
        mWebViewLayout = (LinearLayout) view.findViewById(R.id.web_view_layout);
        mScanExhibitorBtn = (Button) view.findViewById(R.id.scan_exhibitor_btn);
        mGamificationBoothsProgressBar = (ProgressBar) view.findViewById(R.id.gamification_booths_progressbar);
        gameficationContentProgressBar = (ProgressBar) view.findViewById(R.id.progress_rules);//For loading the gamefication rules in to the Webview

        readMoreTextView = (TextView) view.findViewById(R.id.read_more_textview);
        rulesWebView = (WebView) view.findViewById(R.id.gamefication_content_webview);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Building the first cursor here also fills gamificationBoothOrgIds before the scan button
        // can be pressed.
        mGamificationBoothsAdapter = new GamificationBoothsAdapter(getGamificationBoothsCursor());
        mGamificationBoothsRecyclerView.setLayoutManager(mLayoutManager);
        mGamificationBoothsRecyclerView.setAdapter(mGamificationBoothsAdapter);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Base for all rules-panel heights; the collapsed height is screenHeight / 3.5, e.g. 1920
        // px gives (int) 548.57 = 548 px.
        screenHeight = displayMetrics.heightPixels;

        // Opens the login screen with CLEAR_TOP and NEW_TASK; used only by the guest prompt below.
        final DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppTracker.TrackEventLoginButtonGamification();
                Intent parentActivityIntent = new Intent(getContext(), LoginActivity.class);
                parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(parentActivityIntent);
            }
        };

        // remove progress hider
        disableHider();

        /**
         * What:- Scan and Register Exhibitors for Gamification module
         * How:-  This will open Barcode/QRCode scanner to scan the respective code from scanable devices (like: Mobile, Webpage)
         */
        mScanExhibitorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only signed-in users reach the scanner; guests get a prompt built with login and
                // cancel labels and loginClickListener.
                if (AttendeeApp.isUserAuthenticated()) {
                    AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getContext()),
                            getString(R.string.gamification_category),
                            getString(R.string.button_click),
                            getString(R.string.gamification_scan_track_button));
                    Intent scanExh = new Intent(getContext(), CaptureActivity.class);
                    Bundle art = new Bundle();
                    // These lists tell the scanner which exhibitor UIDs and session UIDs belong to
                    // the game.
                    art.putStringArray("orgIds", gamificationBoothOrgIds);
                    art.putStringArrayList("sessionIds", sessionGameFilterUid);
                    Log.d("CaptureActivity", gamificationBoothOrgIds.length + "");
                    Log.d("CaptureActivity", sessionGameFilterUid.size() + "" + "-------ses");
                    scanExh.putExtra("HOME_TITLE", SCAN_EXHIBITOR_TITLE);
                    scanExh.putExtras(art);
                    scanExh.putExtra("CAME_FROM_GAMIFICATION", true);
                    startActivity(scanExh);
                } else {
                    new AttendeeAlertDialog(getContext(), 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
                }
            }
        });

        /*
         *  WHAT:- Read more or Read Less textview to expand or shink the webview content.
         *  HOW:- Toggling between WebContent Resizing and the respective text.
         */
        readMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first so resizeWebView applies the new state; the same method also sets the
                // link's label.
                rulesWebViewExpanded = !rulesWebViewExpanded;
                resizeWebView(rulesWebViewExpanded);
            }
        });


        /*
         * What:- Webview holding the Gamification Module Rules content.
         * How:- The rules page is loaded from the event specific resource URL; scrolling is blocked by
         *       consuming move events in the onTouchListener and link navigation is blocked in shouldOverrideUrlLoading.
         */
        if (AttendeeApp.isConnected()) {
            // The rules page sits under the event-specific resource URL; the collapsed height is
            // applied while it loads, and onPageFinished then measures the full content and
            // resizes.
            rulesWebView.loadUrl(SettingsManager.getInstance().getEventSpecificResourceFetchURL() + "/gamesRule.html");//Loading Rules
            rulesWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight / 3.5)));
        } else {
            // Show the offline notice and hide the loading overlay
            rulesWebView.loadData("<center>Internet Not Connected</center>", "text/html", "UTF-8");
            getView().findViewById(R.id.hider).setVisibility(View.GONE);
            getView().findViewById(R.id.overall_progressbar).setVisibility(View.GONE);
        }

        rulesWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming drag moves keeps the rules page from scrolling inside its box; other
                // touch events return false and go on to the WebView.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        rulesWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // Disabling load of any links in the web view.
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Setting WRAP_CONTENT lets the next layout measure the full page height;
                // INVISIBLE keeps the view in layout so it is measured, whereas GONE would skip
                // it, and hides the full-size frame.
                gameficationContentProgressBar.setVisibility(View.GONE);
                ViewGroup.LayoutParams rulesLp = rulesWebView.getLayoutParams();
                rulesLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rulesWebView.setLayoutParams(rulesLp);
                rulesWebView.setVisibility(View.INVISIBLE);
                ViewTreeObserver viewTreeObserver = rulesWebView.getViewTreeObserver();

                // Runs once before the next draw, when the WRAP_CONTENT measurement is known.
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int tempMaxHeight = rulesWebView.getMeasuredHeight();
                        // A zero measurement falls back to a third of the screen, e.g. 1920 / 3 =
                        // 640 px.
                        if (tempMaxHeight > 0) {
                            rulesWebViewMaxHeight = tempMaxHeight;
                        } else {
                            rulesWebViewMaxHeight = screenHeight / 3;
                        }
                        // Applies the current expanded or collapsed state to the height just
                        // measured.
                        resizeWebView(rulesWebViewExpanded);
                        // Removing the listener makes this one-shot; left in place it would
                        // re-measure and resize on every frame.
                        rulesWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning false cancels this draw pass, so the unsized full-height frame
                        // is never shown; the resized layout draws on the next pass.
                        return false;
                    }
                });
                super.onPageFinished(view, url);
            }
        });
    }

    /*
     *   WHAT:- To query the sessions for Gamification from SQlite Manged Object.
     *   HOW:- Finds the filter whose type matches SES_GAM and collects the UIDs of its sessions.
     */
    public void getSessionForGamification() {
        // Finds filter groups whose type contains SES_GAM, ordered by sequence; only the first
        // such row's uid is used to look up sessions.
        Cursor mCursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, "", FilterActivity.FILTER_COLUMNS, "a.type LIKE '%SES_GAM%'", "sequence", true);
        if (mCursor != null && mCursor.moveToFirst()) {
            String filterMasterUid = mCursor.getString(mCursor.getColumnIndex("uid"));
            sessionGameFilterUid = ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(filterMasterUid);
            // Example: sessions s1 and s2 give "'s1','s2',", and the trailing comma is stripped
            // below to "'s1','s2'". With no matching filter the string stays empty.
            for (String sessionId : sessionGameFilterUid) {
                sessionUIds += "'" + sessionId + "',";
            }
            if (sessionUIds.endsWith(",")) {
                sessionUIds = sessionUIds.substring(0, sessionUIds.length() - 1);
            }
        }
        // The cursor is closed whether or not a row was found.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * WHAT:- Querying Exhibitors and Sessions for Gamification
     * HOW:- Matching the fieldName (i.e. game) for Exhibitors and the collected gamification UIDs for sessions
     */
    private Cursor getGamificationBoothsCursor() {
        ManagedObjectContext cantacts = ManagedObjectContext.getInstance();
        Cursor cursor = null;
        try {
            //Exhibitor related Selection criteria
            String exhFilter = "a.name LIKE '%" + mFilterConstraint + "%'";
            exhFilter += " AND c.fieldName LIKE " + "'%" + GAME_PREFIX + "%' ";

            //Session related Selection criteria
            String sesFilter = "uid IN (" + sessionUIds + ")" + " AND (name LIKE '%" + mFilterConstraint + "%')";

            // COLLATE NOCASE makes the sort case-insensitive, e.g. ORDER BY "name COLLATE NOCASE".
            cursor = cantacts.queryExhibitorsAndSessionsForGamification(exhFilter, sesFilter, mSortMode + " COLLATE NOCASE");

        } catch (SQLException se) {
            Log.e("V3", "SQLException: " + se.getLocalizedMessage());
        } catch (RuntimeException se) {
            se.printStackTrace();
            Log.e("V3", "RuntimeException: " + se.getLocalizedMessage());
        }

        //Adding the exhibitor UIDs to the the respective Array List for tracking purpose
        ArrayList<String> gamificationBoothIdList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            gamificationBoothIdList.add(cursor.getString(cursor.getColumnIndex("uid")));
            cursor.moveToNext();
        }
        gamificationBoothOrgIds = gamificationBoothIdList.toArray(new String[gamificationBoothIdList.size()]);
        Log.e("V3", "****** gamificationBoothOrgIds:" + gamificationBoothOrgIds);
        return cursor;
    }

    /**
     * True only when the exhibitor exists and its stored match type is "G"; an unknown uid or a
     * null match type gives false.
     */
    private boolean isExhibitorVisited(String org_id) {
        Exhibitor exhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(org_id);
        return exhibitor != null && exhibitor.getMatchType() != null && exhibitor.getMatchType().equals("G");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (AttendeeApp.isUserAuthenticated()) {
            menu.findItem(R.id.settings_menu_item).setVisible(true);
        }
        boolean myExhibitorsOn = preferences.getBoolean("myExhibitorsEnabled", false);
        // The scan item needs three things: a camera, the myExhibitorsEnabled preference, and a
        // signed-in user.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && myExhibitorsOn && AttendeeApp.isUserAuthenticated()) {
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
        }
        menu.findItem(R.id.sort_order).setVisible(true);
        MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
        // Collapsing the search view sends an empty query, so the list returns to its unfiltered
        // state.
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
                return true;
            }
        });
        menu.findItem(R.id.search_menu_item).setVisible(true);

        // Get the SearchView
        mSearchView = (SearchView) searchMenuItem.getActionView();
        // set on the query text listener
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard, because the list is already filtered on
                // every change of text.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A null value keeps the previous query, and the search still re-runs with it.
                if (s != null) {
                    mQuery = s;
                }
                invokeSearch(mQuery);
                return false;
            }
        });

        // A pending shared query is applied once, then cleared so later menu preparations do not
        // apply it again.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            mQuery = mSearchQuery;
            mSearchQuery = "";
            mSearchView.setQuery(mQuery, true);
            invokeSearch(mQuery);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            /**
             * Home menu item clears the current search
             * and shows all the listed booths again.
             */
            case R.id.home_menu_item:
                // Only acts while a search is active: it restores the rules panel and scan button
                // and re-runs the list with an empty query.
                if (!TextUtils.isEmpty(mQuery)) {
                    mQuery = "";
                    enableWebView(true);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEARCH);
                    intent.putExtra(SearchManager.QUERY, mQuery);
                    handleSearchIntent(intent);
                }
                break;

            case R.id.settings_menu_item:
                Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
                break;

            case R.id.scan_exhibitors_menu_item:
                // Unlike the scan button, this path passes no orgIds or sessionIds extras.
                Intent scanIntent = new Intent(getContext(), CaptureActivity.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                scanIntent.putExtra("HOME_TITLE", item.getTitle());
                scanIntent.putExtra("CAME_FROM_GAMIFICATION", true);
                startActivity(scanIntent);
                break;

            case R.id.sort_order:
                AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                b.setTitle(R.string.sort_by_booth_label);
                // Maps the current sort mode onto the option order below: location is 0, name is
                // 1.
                int selected = 0;
                switch (mSortMode) {
                    case "location":
                        selected = 0;
                        break;
                    case "name":
                        selected = 1;
                        break;
                }
                String[] types = {getString(R.string.location_label), getString(R.string.company_label)};
                // The list is re-queried when the dialog is dismissed, not in the click handler,
                // so the new cursor is built outside onClick and any dismissal rebuilds the list.
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mGamificationBoothsAdapter != null) {
                            mGamificationBoothsAdapter.changeCursor(getGamificationBoothsCursor());
                            mGamificationBoothsAdapter.notifyDataSetChanged();
                        }
                    }
                });
                b.setSingleChoiceItems(types, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                mSortMode = "location";
                                break;
                            case 1:
                                mSortMode = "name";
                                break;
                        }
                    }
                });
                b.show();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Every caller in this class puts a non-null query string, which the replace call below relies
     * on.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getContext()),
                    getString(R.string.gamification_category),
                    getString(R.string.button_click),
                    getString(R.string.search_session_track_button));
            // Doubling single quotes keeps the text inside the SQL string literals of both
            // filters, e.g. O'Neil becomes O''Neil.
            String query = intent.getStringExtra(SearchManager.QUERY).replaceAll("'", "''");
            mFilterConstraint = query.trim();
            // The adapter closes the cursor it held when it receives the new one.
            switchCursors(getGamificationBoothsCursor());
            mGamificationBoothsRecyclerView.invalidate();
            updateNotAvailableLabelVisibility();
        }
    }

    /**
     * A non-empty query hides the rules panel and scan button so the results take the screen; an
     * empty one brings them back.
     */
    private void invokeSearch(String query) {

        if (TextUtils.isEmpty(query)) {
            enableWebView(true);
        } else {
            enableWebView(false);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        handleSearchIntent(intent);
    }

    /**
     * The adapter closes its previous cursor; the list hides when the new cursor has no rows, and
     * the empty label is updated to match.
     */
    private void switchCursors(Cursor cursor) {
        mGamificationBoothsAdapter.changeCursor(cursor);
        mGamificationBoothsAdapter.notifyDataSetChanged();

        if (cursor.getCount() > 0) {
            mGamificationBoothsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mGamificationBoothsRecyclerView.setVisibility(View.GONE);
        }
        updateNotAvailableLabelVisibility();
    }

    private void updateNotAvailableLabelVisibility() {
        // Reads the adapter's current cursor, so it reflects whichever cursor was handed over
        // last.
        if (mGamificationBoothsAdapter.getCursor().getCount() > 0) {
            noBoothsAvailableLabel.setVisibility(View.GONE);
        } else {
            noBoothsAvailableLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared pending query so a later instance does not pick it up.
        mSearchQuery = "";
        // The adapter owns its cursor, so closing it here releases the last query.
        if (mGamificationBoothsAdapter.getCursor() != null) {
            mGamificationBoothsAdapter.getCursor().close();
        }
    }

    /**
     * Shows or hides the rules container and the scan button together.
     */
    private void enableWebView(boolean enable) {
        if (enable) {
            mWebViewLayout.setVisibility(View.VISIBLE);
            mScanExhibitorBtn.setVisibility(View.VISIBLE);
        } else {
            mWebViewLayout.setVisibility(View.GONE);
            mScanExhibitorBtn.setVisibility(View.GONE);
        }
    }

    protected void resizeWebView(boolean isExpanded) {

        // With H = 1920 the threshold is 480: a page measured at 300 px is shown whole, and the
        // read-more link is hidden because there is nothing to expand.
        if (rulesWebViewMaxHeight > 0 && rulesWebViewMaxHeight < screenHeight / 4) {
            // this is a condition wherein we don't need to have the resizing/expand options, since its height is less.
            ViewGroup.LayoutParams lp = rulesWebView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            rulesWebView.setLayoutParams(lp);
            rulesWebView.setVisibility(View.VISIBLE);
            readMoreTextView.setVisibility(View.GONE);

        } else {
            rulesWebView.setVisibility(View.VISIBLE);
            // Example: a page measured at 1000 px and collapsed is cut to 548 px with "Read
            // More.."; expanded, or measured at 480 px or 0, it falls to the branch below.
            if (!isExpanded && rulesWebViewMaxHeight > screenHeight / 4) {
                ViewGroup.LayoutParams lp = rulesWebView.getLayoutParams();
                lp.height = (int) (screenHeight / 3.5);
                rulesWebView.setLayoutParams(lp);
                readMoreTextView.setText("Read More..");
            } else {
                // this case is when we reach the expansion, i.e. full height
                ViewGroup.LayoutParams lp = rulesWebView.getLayoutParams();
                // WRAP_CONTENT lets the view take the full page height measured earlier.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rulesWebView.setLayoutParams(lp);
                readMoreTextView.setText("Read Less..");
            }
        }
    }

    /**
     * Fades out the loading overlay and hides the overall progress bar, but only if the overlay is
     * still visible; otherwise nothing changes.
     */
    private void disableHider() {
        final View hider = getView().findViewById(R.id.hider);
        Animation hiderAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out);
        hiderAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Hide the view once it has faded out
                hider.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (hider.getVisibility() == View.VISIBLE) {
            getView().findViewById(R.id.overall_progressbar).setVisibility(View.GONE);
            hider.startAnimation(hiderAnimation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records the screen view under the DISPLAY_NAME argument.
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so updates arrive only while the fragment is in
        // the foreground.
        AttendeeApp.removeObserver(gamificationBoothsBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-queried before the receiver is registered, so updates made while paused
        // are picked up.
        refreshGamificationBoothsList();
        AttendeeApp.addObserver(gamificationBoothsBroadcastReceiver, new IntentFilter("com.dranovio.attendee.EXHIBITORS_UPDATED"));
        // While online, with an empty list and the activity still loading the exhibitor feed, only
        // the activity's progress indicator is turned on; otherwise the list is shown and the
        // progress hidden.
        if (AttendeeApp.isConnected() && mGamificationBoothsAdapter.getItemCount() == 0 && ((CSABaseActivity) getActivity()).isLoadingData("exhibitorListV2.0.jsp")) {
            getActivity().setProgressBarVisibility(true);
        } else {
            mGamificationBoothsRecyclerView.setVisibility(View.VISIBLE);
            mGamificationBoothsProgressBar.setVisibility(View.GONE);
            getActivity().setProgressBarVisibility(false);
            updateNotAvailableLabelVisibility();
        }
    }

    /**
     * A non-empty cursor replaces the adapter's; an empty one is closed straight away, and the
     * adapter keeps its previous cursor while the list is hidden and the empty label shown.
     */
    public void refreshGamificationBoothsList() {
        Cursor cursor = getGamificationBoothsCursor();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                mGamificationBoothsAdapter.changeCursor(cursor);
                mGamificationBoothsAdapter.notifyDataSetChanged();
                noBoothsAvailableLabel.setVisibility(View.GONE);
                mGamificationBoothsProgressBar.setVisibility(View.GONE);
                mGamificationBoothsRecyclerView.setVisibility(View.VISIBLE);
            } else {
                cursor.close();
                noBoothsAvailableLabel.setVisibility(View.VISIBLE);
                mGamificationBoothsProgressBar.setVisibility(View.GONE);
                mGamificationBoothsRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the card view of each row so binding avoids a lookup for every row.
     */
    private class GamificationBoothViewHolder extends RecyclerView.ViewHolder {

        GamificationCardView gcv;

        public GamificationBoothViewHolder(View itemView) {
            super(itemView);
            gcv = (GamificationCardView) itemView.findViewById(R.id.gcv_row);
        }
    }

    /**
     * Serves rows straight from a cursor that mixes exhibitor and session rows; it owns that
     * cursor and closes it when replaced.
     */
    private class GamificationBoothsAdapter extends RecyclerView.Adapter<GamificationBoothViewHolder> {

        Cursor gamificationBoothsCursor;

        public GamificationBoothsAdapter(Cursor gamificationBoothsCursor) {
            this.gamificationBoothsCursor = gamificationBoothsCursor;
        }

        @Override
        public GamificationBoothViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gamification_row_view, parent, false);
            return new GamificationBoothViewHolder(v);
        }

        public Cursor getCursor() {
            return gamificationBoothsCursor;
        }


        /**
         * The old cursor is closed only when it is a different object, so passing the current
         * cursor again does not close the one in use.
         */
        public void changeCursor(Cursor gamificationBoothsCursor) {
            if (this.gamificationBoothsCursor != null && this.gamificationBoothsCursor != gamificationBoothsCursor) {
                this.gamificationBoothsCursor.close();
            }
            this.gamificationBoothsCursor = gamificationBoothsCursor;
        }

        @Override
        public void onBindViewHolder(GamificationBoothViewHolder holder, final int position) {
            Cursor cursor = getCursor();
            // If the cursor cannot move to this position, nothing on the card is bound.
            if (cursor.moveToPosition(position)) {
                holder.gcv.setLabel("Booth: #" + cursor.getString(cursor.getColumnIndex("location")));

                holder.gcv.setLogo(cursor.getString(cursor.getColumnIndex("imageURL")),
                        cursor.getString(cursor.getColumnIndex("name")).replace("*", ""));

                // The listeners capture the position at bind time, so a click acts on that row of
                // the adapter's cursor.
                holder.gcv.setGamificationCardViewListener(new GamificationCardView.GamificationCardViewListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onExpand() {
                        try {
                            mGamificationBoothsRecyclerView.smoothScrollToPosition(position);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onMapClick() {
                        // Reads the row from the adapter's cursor at click time, which may differ
                        // from the one used when binding.
                        Cursor currentCursor = getCursor();
                        currentCursor.moveToPosition(position);
                        String trendUid = currentCursor.getString(currentCursor.getColumnIndex("uid"));
                        int gamificationSession = currentCursor.getInt(currentCursor.getColumnIndex("isGamificationAdded"));
                        String location = currentCursor.getString(currentCursor.getColumnIndex("location"));
                        Intent intent = new Intent(getContext(), MapsActivity.class);
                        Bundle intentExtras = new Bundle();
                        intentExtras.putBoolean("CAME_FROM_GAMIFICATION", true);

                        // Exhibitor rows are located on the map by their uid; session rows are
                        // located by their location value.
                        if (gamificationSession == 999) {
                            intentExtras.putString("MAPS_LOCATE_ORG_ID",
                                    trendUid);
                        } else {
                            intentExtras.putString("MAPS_LOCATE_ORG_ID",
                                    location);
                        }

                        intent.putExtras(intentExtras);
                        startActivity(intent);
                    }
                });
                // A recycled card keeps the last booth's hint and description until they are reset.
                holder.gcv.setHint("");
                holder.gcv.setDescription(Html.fromHtml(""));
                holder.gcv.findViewById(R.id.expandIcon).setVisibility(View.GONE);
                // 999 marks an exhibitor row; for sessions the value is the visited flag
                int gamificationSession = cursor.getInt(cursor.getColumnIndex("isGamificationAdded"));
                if (gamificationSession == 999) {
                    // Exhibitors count as visited through their stored match type, not through the
                    // row's flag.
                    holder.gcv.setVisited(isExhibitorVisited(cursor.getString(cursor.getColumnIndex("uid"))));

                    Exhibitor cuExhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(cursor.getString(cursor.getColumnIndex("uid")));
                    // Loads only the additional-info records with the game_ prefix; these supply
                    // the card's hint and description.
                    ArrayList<ExhibitorAdditionalInfo> exhibitorAdditionalInfoList = (ArrayList<ExhibitorAdditionalInfo>) ManagedObjectContext.getInstance().findAllAdditionalInfoForExhibitor(cuExhibitor, GAME_PREFIX + "_");
                    if (
                            exhibitorAdditionalInfoList != null
                                    &&
                                    exhibitorAdditionalInfoList.size() > 0
                            ) {

                        // One record: the hint is its field name without the prefix and the
                        // description is its value, e.g. game_Clue gives the hint "Clue".
                        if (exhibitorAdditionalInfoList.size() == 1) {

                            holder.gcv.setHint(exhibitorAdditionalInfoList.get(0).getFieldName().replace(GAME_PREFIX + "_", ""));
                            holder.gcv.setDescription(Html.fromHtml(exhibitorAdditionalInfoList.get(0).getFieldValue()));
                        } else {
                            // Several records: the hint is "Details" and the description lists
                            // each name in bold with its value beneath.
                            holder.gcv.setHint("Details");
                            final StringBuilder detailString = new StringBuilder();

                            for (ExhibitorAdditionalInfo exhibitorAdditionalInfo : exhibitorAdditionalInfoList) {
                                detailString.append("<b>" + exhibitorAdditionalInfo.getFieldName().replace(GAME_PREFIX + "_",
                                        "") + ":</b><br/>" + exhibitorAdditionalInfo.getFieldValue() + "<br/>");
                            }
                            // Drops the last five characters, the trailing "<br/>", e.g.
                            // "<b>A:</b><br/>x<br/>" ends at "x".
                            holder.gcv.setDescription(Html.fromHtml(detailString.substring(0,
                                    detailString.length() - 5)));
                        }
                    }

                } else {
                    // For session rows the column is the visited flag, where 1 means visited.
                    holder.gcv.setVisited(gamificationSession == 1);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the cursor's count, so an empty query result shows no rows.
            return gamificationBoothsCursor.getCount();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }
}
