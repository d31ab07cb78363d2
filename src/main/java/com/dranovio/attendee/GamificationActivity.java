/*
 * Shows the exhibitor booths that take part in a game as an expandable card list, under a rules
 * page in a WebView and a scan button, with search and sort in the options menu. Booths come from
 * a joined query over exhibitors and their additional-info rows whose field name contains "game".
 * Each query also rebuilds the array of booth uids that the scan button hands to the scanner. The
 * search text, filter constraint and sort mode live in fields that every requery reads, and a
 * non-empty query hides the rules area. An exhibitor-update broadcast, registered only between
 * onResume and onPause, triggers a requery, and the static mSearchQuery carries a query across
 * data updates so the menu can restore it.
 */
package com.dranovio.attendee;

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

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorAdditionalInfo;
import com.dranovio.attendee.models.Exhibitor_AdditionalInfo;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.widgets.GamificationCardView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class GamificationActivity extends CSAMenuActivity {

	private static final String TAG = GamificationActivity.class.getSimpleName();

	/**
	 * Sent as the HOME_TITLE extra when the scan button opens the scanner.
	 */
	private static final String SCAN_EXHIBITOR_TITLE = "Scan";

	private RecyclerView mGamificationBoothsRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;

	/**
	 * Search text that is already trimmed and has its quotes doubled, spliced into the LIKE
	 * clause; when it is empty the clause is LIKE '%%', which matches every name.
	 */
	private CharSequence mFilterConstraint = "";
	/**
	 * Static, so it outlives the activity instance; dataUpdateDidFinish sets it,
	 * onPrepareOptionsMenu uses it once and clears it, and onDestroy also clears it.
	 */
	private static String mSearchQuery = "";
	/**
	 * Live text of the search field; an empty value means no search is active, which drives the
	 * home button and the visibility of the rules area.
	 */
	private String mQuery = "";
	/**
	 * Column of alias "a" used for ORDER BY; the sort dialog sets it to "location" or "name" only.
	 */
	private String mSortMode = "location";

	private TextView noBoothsAvailableLabel;
	private ProgressBar mGamificationBoothsProgressBar;
	private GamificationBoothsAdapter mGamificationBoothsAdapter;
	private SearchView mSearchView;

	private LinearLayout mWebViewLayout;
	private Button mScanExhibitorBtn;
	/**
	 * Uids of the booths in the latest query result, in list order; rebuilt on every call to
	 * getGamificationBoothsCursor.
	 */
	private String[] gamificationBoothOrgIds;

	private SharedPreferences prefererences;

	private TextView readMoreTextView;
	/**
	 * rulesWebViewMaxHeight is the rules page height measured after loading; it stays 0 until the
	 * first measurement, and resizeWebView compares it with screenHeight.
	 */
	private int screenHeight, rulesWebViewMaxHeight;
	/**
	 * False means collapsed; the Read More label toggles it.
	 */
	private boolean rulesWebViewExpanded;

	private ProgressBar gameficationContentProgressBar;
	private WebView rulesWebView;

	/**
	 * Used both as a LIKE substring on the info field name in the query and, with "_" appended, as
	 * the prefix that is matched and stripped from field names shown on cards.
	 */
	private static final String GAME_PREFIX = "game";

	/**
	 * Projection of the booth query; the adapter and the uid loop read location, imageURL, name
	 * and uid by column name, so these names must stay in step with them.
	 */
	private static final String[] GAMIFICATION_BOOTH_COLUMNS = {
		"_id",
		"name",
		"uid", 
		"desc",
		"imageURL", 
		"location"};

	/**
	 * Guards refreshGamificationBoothsList so that overlapping update broadcasts swap cursors one
	 * at a time.
	 */
	private final Object lock = new Object();
	/**
	 * Registered in onResume for the EXHIBITORS_UPDATED action and removed in onPause, so updates
	 * that arrive while paused are only seen through the requery done in onResume.
	 */
	private BroadcastReceiver gamificationBoothsBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			synchronized (lock) {
				refreshGamificationBoothsList();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			if (getIntent().getStringExtra("HOME_TITLE") != null) {
				getSupportActionBar().setTitle(getIntent().getStringExtra("HOME_TITLE"));
			}
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}

		// A single vertical list; the same manager is attached to the RecyclerView below.
		mLayoutManager = new LinearLayoutManager(this);

		noBoothsAvailableLabel = (TextView) findViewById(R.id.no_exhibitors);
		mGamificationBoothsRecyclerView = (RecyclerView) findViewById(R.id.gamification_booths_recyclerview);
		mWebViewLayout = (LinearLayout) findViewById(R.id.web_view_layout);
		mScanExhibitorBtn = (Button) findViewById(R.id.scan_exhibitor_btn);
		mGamificationBoothsProgressBar = (ProgressBar) findViewById(R.id.gamification_booths_progressbar);
		prefererences = getSharedPreferences("Settings", MODE_PRIVATE);

		gameficationContentProgressBar = (ProgressBar) findViewById(R.id.progress_rules);

		readMoreTextView = (TextView) findViewById(R.id.read_more_textview);
		rulesWebView = (WebView) findViewById(R.id.gamefication_content_webview);

		// The first query also fills gamificationBoothOrgIds before the scan button can be
		// pressed.
		mGamificationBoothsAdapter = new GamificationBoothsAdapter(getGamificationBoothsCursor());

		mGamificationBoothsRecyclerView.setLayoutManager(mLayoutManager);
		mGamificationBoothsRecyclerView.setAdapter(mGamificationBoothsAdapter);

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenHeight = displaymetrics.heightPixels;

		// Positive action of the guest-login dialog; CLEAR_TOP with NEW_TASK brings up the login
		// screen above a cleared back stack.
		final android.content.DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppTracker.TrackEventLoginButtonGamification();
				// goto login page
				Intent parentActivityIntent = new Intent(GamificationActivity.this, LoginActivity.class);
				parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(parentActivityIntent);
			}
		};

		// Fades out the hider overlay that covers the screen while it loads.
		disableHider();
		
		mScanExhibitorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// scan exhibitor

				if (AttendeeApp.isUserAuthenticated()) {
					// Authenticated users open the scanner with the current booth uids as the
					// "orgIds" extra; guests get a login prompt instead.
					AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.gamification_category), getString(R.string.button_click), getString(R.string.gamification_scan_track_button));

					Bundle orgIdBundle = new Bundle();
					orgIdBundle.putStringArray("orgIds", gamificationBoothOrgIds);
					Log.d("CaptureActivity", "" + gamificationBoothOrgIds.length);
					Intent scanExh = new Intent(GamificationActivity.this, CaptureActivity.class);
					scanExh.putExtra("HOME_TITLE", SCAN_EXHIBITOR_TITLE);
					scanExh.putExtras(orgIdBundle);
					scanExh.putExtra("CAME_FROM_GAMIFICATION", true);
					startActivity(scanExh);

				} else {
					// Positive button opens login through loginClickListener; the negative button
					// has no listener.
					new AttendeeAlertDialog(GamificationActivity.this, 0, null, R.string.guest_login_title,
							R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
				}

			}
		});

		readMoreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only flips the flag; resizeWebView picks the height and label text from it and
				// from the measured page height.
				rulesWebViewExpanded = !rulesWebViewExpanded;
				resizeWebView(rulesWebViewExpanded);

			}
		});
		// When online the rules page starts at a fixed height of screenHeight / 3.5, for example
		// 548 px on a 1920 px screen, until onPageFinished measures it. When offline a static
		// message is shown and the overlay and progress bar are removed at once.
		if (AttendeeApp.isConnected()) {
			rulesWebView.loadUrl(SettingsManager.getInstance().getEventSpecificResourceFetchURL() + "/gamesRule.html");
			rulesWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight / 3.5)));

		}
		else
		{
			rulesWebView.loadData("<center>Internet Not Connected</center>", "text/html", "UTF-8");
			findViewById(R.id.hider).setVisibility(View.GONE);
			findViewById(R.id.overall_progressbar).setVisibility(View.GONE);
		}

		// Consuming ACTION_MOVE stops the WebView from scrolling or being dragged, while taps
		// still pass through; height changes go through resizeWebView.
		rulesWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return false;
				}
			}
		});

		// Once the page loads, its natural height is measured to decide whether a Read More toggle
		// is needed.
		rulesWebView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {

				gameficationContentProgressBar.setVisibility(View.GONE);
				ViewGroup.LayoutParams rulesLp = rulesWebView.getLayoutParams();
				// Switching to WRAP_CONTENT while the view is INVISIBLE lets it lay out at full
				// height for measuring without showing that intermediate size.
				rulesLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				rulesWebView.setLayoutParams(rulesLp);
				rulesWebView.setVisibility(View.INVISIBLE);

				ViewTreeObserver vto = rulesWebView.getViewTreeObserver();
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						// A measured height of 0 falls back to a third of the screen, for example
						// 640 px on a 1920 px screen.
						int height = rulesWebView.getMeasuredHeight();
						if (height > 0) {
							rulesWebViewMaxHeight = height;
						} else {
							rulesWebViewMaxHeight = screenHeight / 3;
						}
						resizeWebView(rulesWebViewExpanded);
						// Removing itself makes the listener run once per page load; returning
						// false skips this one frame so the resized layout is drawn instead.
						rulesWebView.getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from following links in the rules page.
				return true;
			}
		});
	}

	@Override
	public int getChildLayout() {
		return R.layout.gamification_layout;
	}

	/**
	 * Fetches the cursor of gamification booths matching the current filter
	 * constraint, sorted by the current sort mode, and stores their org ids
	 * for scanning
	 * */
	private Cursor getGamificationBoothsCursor() {
		// Filters on the exhibitor name containing mFilterConstraint and on the info field name
		// containing "game", and sorts on a.<mSortMode>. SQL and runtime failures are only logged.
		ManagedObjectContext context = ManagedObjectContext.getInstance();
		Cursor cursor = null;
		try {
			cursor = context.queryRelatedEntities(Exhibitor_AdditionalInfo.class, //
					Exhibitor.class, //
					ExhibitorAdditionalInfo.class, //
					GAMIFICATION_BOOTH_COLUMNS, //
					"a.name LIKE '%" + mFilterConstraint + "%'" + " AND c.fieldName LIKE '%" + GAME_PREFIX + "%' ", //
					"a." + mSortMode, //
					true);
		} catch (SQLException se) {
			Log.e("V3", "SQLException: " + se.getLocalizedMessage());
		} catch (RuntimeException se) {
			se.printStackTrace();
			Log.e("V3", "RuntimeException: " + se.getLocalizedMessage());
		}

		// Walks every row once to collect uids in the cursor's order; the cursor is not reset to
		// its first row afterwards, and the adapter positions it before each read.
		ArrayList<String> gamificationBoothIdList = new ArrayList<String>();
		// saving booth org ids for scanning

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			// saving booth id of exhibitor
			gamificationBoothIdList.add(cursor.getString(cursor
					.getColumnIndex("uid")));
			cursor.moveToNext();
		}
		
		// Replaces the whole array, so the scanner always gets the uids of the latest query, for
		// example an empty array when no booth matches.
		gamificationBoothOrgIds = gamificationBoothIdList
				.toArray(new String[gamificationBoothIdList.size()]);

		Log.e("V3", "****** gamificationBoothOrgIds:" + gamificationBoothOrgIds);

		return cursor;
	}

	/**
	 * Returns true if the logged in attendee viewed/scanned the exhibitor
	 * (identified by the given booth id)
	 * */
	private boolean isExhibitorVisited(String org_id) {

		// A booth counts as visited only when its exhibitor exists and its match type is exactly
		// "G"; a missing exhibitor or a null match type gives false.
		Exhibitor exhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(org_id);

		if (exhibitor != null && exhibitor.getMatchType() != null && exhibitor.getMatchType().equals("G")) {
			return true;
		} else {
			return false;

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Settings shows only for authenticated users; home, sort and search show always.
		super.onPrepareOptionsMenu(menu);
		// show settings menu item only if the logged-in attendee is authenticated
		if (AttendeeApp.isUserAuthenticated()) {
			menu.findItem(R.id.settings_menu_item).setVisible(true);
		}
		menu.findItem(R.id.home_menu_item).setVisible(true);

		// The scan menu item needs all of: a camera, the "myExhibitorsEnabled" setting true, and
		// an authenticated user.
		boolean myExhibitorsOn = prefererences.getBoolean("myExhibitorsEnabled", false);

		// hide 'scan exhibitors' menu item if this device is unable to scan
		// qr or barcode
		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && myExhibitorsOn && AttendeeApp.isUserAuthenticated()) {
			menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
		}
		menu.findItem(R.id.sort_order).setVisible(true);
		MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
		// Collapsing the search view runs an empty search, which resets the filter and reloads the
		// full list.
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// clear the constraint and restore the list
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, "");
				handleSearchIntent(intent);

				return true;
			}
		});

		menu.findItem(R.id.search_menu_item).setVisible(true);
		mSearchView = (SearchView) searchMenuItem.getActionView();
		// Each keystroke stores the text in mQuery and reruns the search; a null text keeps the
		// previous mQuery. Submitting only hides the keyboard, since results are already live.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				if (s != null) {
					mQuery = s;
				}
				invokeSearch(mQuery);
				return false;
			}

		});

		// Restores a query saved by dataUpdateDidFinish once, then clears it so later menu
		// rebuilds do not reapply it.
		if (!TextUtils.isEmpty(mSearchQuery)) {
			mQuery = mSearchQuery;
			mSearchQuery = "";
			mSearchView.setQuery(mQuery, true);
			invokeSearch(mQuery);
		}

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		AlertDialog.Builder b;
		// Set to true for each case handled here; the default branch takes the superclass's
		// answer.
		boolean onBoothOptionSeletionMenuItemSelected = true;

		switch (item.getItemId()) {
		case R.id.home_menu_item:
			// With a search active, home clears the query, shows the rules area again and rebuilds
			// the menu instead of leaving; with no query it returns to the home screen and
			// finishes.
			if (!TextUtils.isEmpty(mQuery)) {
				mQuery = "";
				enableWebView(true);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, mQuery);
				handleSearchIntent(intent);
				supportInvalidateOptionsMenu();
			} else {
				Intent homeIntent = new Intent(this, HomeActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);

				finish();
			}
			break;
		case R.id.settings_menu_item:

			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settingsIntent);
			break;
		// Unlike the scan button, this path attaches no orgIds extra and takes its title from the
		// menu item.
		case R.id.scan_exhibitors_menu_item:

			Intent intent = new Intent(this, CaptureActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("HOME_TITLE", item.getTitle());
			intent.putExtra("CAME_FROM_GAMIFICATION", true);
			startActivity(intent);

			break;
		case R.id.sort_order:
			b = new AlertDialog.Builder(this);
			b.setTitle(R.string.sort_by_booth_label);

			// Maps mSortMode to the preselected row: "location" is 0 and "name" is 1, shown as the
			// company label.
			int selected = 0;
			switch (mSortMode) {
			case "location":
				selected = 0;
				break;
			case "name":
				selected = 1;
				break;
			}
			String[] types = { getString(R.string.location_label), getString(R.string.company_label) };

			// Any dismissal, whether by picking a row or backing out, requeries with the current
			// mSortMode, so the list is reloaded even when the choice did not change.
			b.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mGamificationBoothsAdapter != null) {
						mGamificationBoothsAdapter.changeCursor(getGamificationBoothsCursor());
						mGamificationBoothsAdapter.notifyDataSetChanged();
					}
				}
			});

			// Row 0 selects "location" and row 1 selects "name"; other indexes leave the mode
			// unchanged.
			b.setSingleChoiceItems(types, selected, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						mSortMode = "location";
						break;
					case 1:
						mSortMode = "name";
						break;
					default:
						break;
					}
				}
			});

			b.show();
			break;

		default:
			// Menu items not handled here are passed to the superclass.
			onBoothOptionSeletionMenuItemSelected = super.onOptionsItemSelected(item);
		}
		return onBoothOptionSeletionMenuItemSelected;
	}

	/**
	 * Handles only ACTION_SEARCH intents and logs an analytics event on each call, which includes
	 * every keystroke.
	 */
	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.gamification_category), 
					getString(R.string.button_click), getString(R.string.search_session_track_button));
			// Doubles single quotes so the text stays inside the SQL literal, then trims it; for
			// example "  Joe's " becomes "Joe''s".
			String query = intent.getStringExtra(SearchManager.QUERY).replaceAll("'", "''");
			mFilterConstraint = query.trim();
			switchCursors(getGamificationBoothsCursor());
			mGamificationBoothsRecyclerView.invalidate();
			updateNotAvailableLabelVisibility();
		}
	}

	/**
	 * An empty query shows the rules area and scan button, and a non-empty one hides them so the
	 * results fill the screen; both cases then go through handleSearchIntent.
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
	 * changeCursor closes the previous cursor. The list is hidden when the new cursor has no rows,
	 * and the empty label is updated to match.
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

	/**
	 * Reads the adapter's current cursor, so it must run after a cursor swap.
	 */
	private void updateNotAvailableLabelVisibility() {
		if (mGamificationBoothsAdapter.getCursor().getCount() > 0) {
			noBoothsAvailableLabel.setVisibility(View.GONE);
		} else {
			noBoothsAvailableLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// upon destroying the gamification activity, empty the previous search query
		mSearchQuery = "";
	}

	private void enableWebView(boolean enable) {
		if (enable) {
			mWebViewLayout.setVisibility(View.VISIBLE);
			mScanExhibitorBtn.setVisibility(View.VISIBLE);
		} else {
			mWebViewLayout.setVisibility(View.GONE);
			mScanExhibitorBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Three cases, shown for a 1920 px screen whose quarter is 480 px. A page shorter than 480 px
	 * gets its full height, and the Read More label is hidden. A taller page that is collapsed is
	 * set to 548 px and labelled "Read More..". Otherwise the page gets its full height and is
	 * labelled "Read Less..", including when it measures exactly 480 px or has not been measured
	 * yet.
	 */
	protected void resizeWebView(boolean isExpanded) {
		if (rulesWebViewMaxHeight > 0 && rulesWebViewMaxHeight < screenHeight / 4) {
			ViewGroup.LayoutParams lp = rulesWebView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rulesWebView.setLayoutParams(lp);
			rulesWebView.setVisibility(View.VISIBLE);
			readMoreTextView.setVisibility(View.GONE);
			return;

		} else {
			rulesWebView.setVisibility(View.VISIBLE);
		}

		if (!isExpanded && rulesWebViewMaxHeight > screenHeight / 4) {
			ViewGroup.LayoutParams lp = rulesWebView.getLayoutParams();
			lp.height = (int) (screenHeight / 3.5);
			rulesWebView.setLayoutParams(lp);
			readMoreTextView.setText("Read More..");
		} else {
			ViewGroup.LayoutParams lp = rulesWebView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rulesWebView.setLayoutParams(lp);
			readMoreTextView.setText("Read Less..");
		}

	}

	/**
	 * The fade-out runs only if the overlay is still visible, for example not after the offline
	 * branch has already removed it; the overall progress bar goes at once and the overlay is set
	 * GONE when the animation ends.
	 */
	private void disableHider() {
		final View hider = findViewById(R.id.hider);
		Animation hiderAnimation = AnimationUtils.loadAnimation(this,R.anim.abc_fade_out);
		hiderAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hider.setVisibility(View.GONE);
			}
		});
		if ( hider.getVisibility() == View.VISIBLE ) {
			
			findViewById(R.id.overall_progressbar).setVisibility(View.GONE);
			hider.startAnimation(hiderAnimation);
		}
	}
	
	/**
	 * RecyclerView.Adapter used to display contents in the gamification booths recycler view 
	 * */
	private class GamificationBoothsAdapter extends RecyclerView.Adapter<GamificationBoothViewHolder> {

		/**
		 * Cursor behind every row; the adapter owns it, and changeCursor closes the previous one.
		 */
		Cursor gamificationBoothsCursor;

		public GamificationBoothsAdapter(Cursor gamificationBoothsCursor) {
			this.gamificationBoothsCursor = gamificationBoothsCursor;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public GamificationBoothViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.gamification_row_view, parent, false);
			return new GamificationBoothViewHolder(v);
		}

		public Cursor getCursor() {
			return gamificationBoothsCursor;
		}

		public void changeCursor(Cursor gamificationBoothsCursor) {
			// Passing the same cursor again does not close it.
			if (this.gamificationBoothsCursor != null && this.gamificationBoothsCursor != gamificationBoothsCursor) {
				this.gamificationBoothsCursor.close();
			}
			this.gamificationBoothsCursor = gamificationBoothsCursor;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(GamificationBoothViewHolder holder, final int position) {

			// Moves the shared cursor to this row; a position outside the cursor leaves the holder
			// unbound.
			final Cursor cursor = getCursor();
			if (cursor.moveToPosition(position)) {

				// For example a location of "12B" gives the label "Booth: #12B".
				holder.gcv.setLabel("Booth: #"+cursor.getString(cursor.getColumnIndex("location")));
				// Asterisks are stripped from the name before it is passed along with the logo
				// URL.
				holder.gcv.setLogo(cursor.getString(cursor.getColumnIndex("imageURL")), 
						cursor.getString(cursor.getColumnIndex("name")).replace("*", ""));
				
				holder.gcv.setGamificationCardViewListener(new GamificationCardView.GamificationCardViewListener() {

					@SuppressLint("NewApi")
					@Override
					public void onExpand() {
						try {
							// Scrolls so that the expanded card is visible; any exception from the
							// scroll is ignored.
							mGamificationBoothsRecyclerView.smoothScrollToPosition(position);
						} catch (Exception e) {
						}
					}

					@Override
					public void onMapClick() {
						
						// Seeks again because other binds may have moved the shared cursor since
						// this listener was created.
						cursor.moveToPosition(position);
						String trendUid = cursor.getString(cursor.getColumnIndex("uid"));
						
						Intent intent = new Intent(GamificationActivity.this,MapsActivity.class);
						Bundle intentExtras = new Bundle();
						intentExtras.putBoolean("CAME_FROM_GAMIFICATION", true);
						intentExtras.putString("MAPS_LOCATE_ORG_ID",trendUid);
						intent.putExtras(intentExtras);
						startActivity(intent);
						
					}
				});
				
				// Looked up on every bind, so notifyDataSetChanged picks up newly visited booths.
				holder.gcv.setVisited(isExhibitorVisited(cursor.getString(cursor.getColumnIndex("uid"))));

				// loading additionalInfo to display in description
				Exhibitor cuExhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(
						cursor.getString(cursor.getColumnIndex("uid")));
				
				// Loads only the additional-info entries whose prefix is "game_".
				ArrayList<ExhibitorAdditionalInfo> exhibitorAdditionalInfoList = (ArrayList<ExhibitorAdditionalInfo>) ManagedObjectContext
						.getInstance().findAllAdditionalInfoForExhibitor(cuExhibitor, GAME_PREFIX + "_");

				if (exhibitorAdditionalInfoList != null && exhibitorAdditionalInfoList.size() > 0) {
					// With one entry, the hint is its field name without "game_" and the
					// description is its HTML value.
					if (exhibitorAdditionalInfoList.size() == 1) {
						holder.gcv.setHint(exhibitorAdditionalInfoList
								.get(0).getFieldName()
								.replace(GAME_PREFIX + "_", ""));
						holder.gcv.setDescription(Html
								.fromHtml(exhibitorAdditionalInfoList.get(0)
										.getFieldValue()));

					} else {
						// With several entries, each becomes a bold name and its value. For
						// example "game_Prize"="Mug" and "game_Clue"="Blue" give
						// "<b>Prize:</b><br/>Mug<br/><b>Clue:</b><br/>Blue" once the last 5
						// characters, the trailing "<br/>", are cut off.
						holder.gcv.setHint("Details");

						StringBuilder detailString = new StringBuilder();

						for (ExhibitorAdditionalInfo exhibitorAdditionalInfo : exhibitorAdditionalInfoList) {
							detailString
									.append("<b>"
											+ exhibitorAdditionalInfo
													.getFieldName().replace(
															GAME_PREFIX + "_",
															"") + ":</b><br/>"
											+ exhibitorAdditionalInfo
													.getFieldValue() + "<br/>");
						}
						holder.gcv.setDescription(Html.fromHtml(detailString
								.substring(0, detailString.length() - 5)));
					}
				} else {
					// With no entries the card shows no hint or description, and its expand icon
					// is hidden.
					holder.gcv.setHint("");
					holder.gcv.setDescription(Html.fromHtml(""));
					holder.gcv.findViewById(R.id.expandIcon).setVisibility(View.GONE);
				}

				
			}

		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			// One row per cursor row.
			return gamificationBoothsCursor.getCount();
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
		}
	}

	/**
	 * {@link RecyclerView.ViewHolder} class used by {@link GamificationBoothsAdapter} gamificationBoothsCursorAdapter 
	 * for displaying gamification booths cursor  
	 * */
	private class GamificationBoothViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Card view found by id in each inflated row.
		 */
		GamificationCardView gcv;

		public GamificationBoothViewHolder(View itemView) {
			super(itemView);
			gcv = (GamificationCardView) itemView.findViewById(R.id.gcv_row);
		}
	}

	/**
	 * Invoked when a data update finishes; keeps the current query so it is
	 * restored when the options menu is prepared again
	 * */
	@Override
	public void dataUpdateDidFinish(String notificationKey) {
		mSearchQuery = mQuery;
		super.dataUpdateDidFinish(notificationKey);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the addObserver call in onResume.
		AttendeeApp.removeObserver(gamificationBoothsBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebinding every row refreshes the visited marks, for example after returning from the
		// scanner.
		mGamificationBoothsAdapter.notifyDataSetChanged();
		AttendeeApp.addObserver(gamificationBoothsBroadcastReceiver,
				new IntentFilter("com.dranovio.attendee.EXHIBITORS_UPDATED"));

		// The loading indicator stays up only while online, with no rows, and while the exhibitor
		// list fetch is still reported as loading; otherwise the list and the empty label are
		// shown as they are.
		if (AttendeeApp.isConnected()
				&& mGamificationBoothsAdapter.getItemCount() == 0
				&& isLoadingData("exhibitorListV2.0.jsp")) {

			setProgressBarVisibility(true);
		} else {
			mGamificationBoothsRecyclerView.setVisibility(View.VISIBLE);
			mGamificationBoothsProgressBar.setVisibility(View.GONE);
			setProgressBarVisibility(false);

			updateNotAvailableLabelVisibility();
		}
	}

	/**
	 * Refresh list of gamification booths and replaces previous gamification booths cursor with newly
	 * fetched cursor
	 * */
	public void refreshGamificationBoothsList() {
		// A non-empty result replaces the adapter's cursor. An empty result is closed and only the
		// empty label is shown, so the adapter keeps its previous cursor behind the hidden list.
		Cursor cursor = getGamificationBoothsCursor();

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (mGamificationBoothsAdapter.getCursor() != null) {
					mGamificationBoothsAdapter.getCursor().close();
				}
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

}
