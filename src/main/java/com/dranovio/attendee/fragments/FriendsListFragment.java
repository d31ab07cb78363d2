/*
 * Shows the user's approved connections as a list of attendee cards, with search highlighting,
 * match-score bars, banner badges, a fast-scroll letter index and per-card connect, chat and
 * profile actions. Loading runs in two loader stages. Loader -2 reads the user configs. Only when
 * the display config for those configs exposes a first or last name field does loader -1 read the
 * approved connections from the provider. The connection tokens and uids are then turned into a
 * query on the attendee database, run on a background HandlerThread, and the resulting cursor is
 * swapped in on the UI thread. The adapter, index builder and click listeners all read the shared
 * mCursor and the static search query held by AppCommunityFragment.
 */
package com.dranovio.attendee.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.ChatConversationActivity;
import com.dranovio.attendee.EditProfileActivity;
import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.ProfileActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.RecyclerViewItemClickListener;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeCardLayout;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.DownloadUtil;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.ConnectionListWebAction;
import com.dranovio.attendee.widgets.IndexableRecylerView;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendsListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, WebActionDelegate {

    /**
     * Sort key for score ordering. It is also a case label in two switch statements, which
     * requires it to be a compile-time constant.
     */
    private static final String mSortByScore = "sortByScore";
    private final String TAG = "FriendsListFragment";
    /**
     * The list views below are public, but they are only assigned in onCreateView, so they are
     * null before the view exists.
     */
    public TextView mNoConnectionTxt;
    public IndexableRecylerView mAttendeeRecyclerView;
    public ProgressBar mProgress;
    /**
     * Parallel lists filled by LoadAttendeeIndexThread.findSections and handed to the index
     * scroller: entry i of mSectionNames is a first letter and entry i of mSectionPositions is the
     * adapter position where that letter starts.
     */
    private final List<String> mSectionNames = new ArrayList<>();
    private final List<Integer> mSectionPositions = new ArrayList<>();
    /**
     * Pending provider operations for a connection change. The list is cleared at every card click
     * and again after each applyAttendeeBatch, so operations never carry over between clicks.
     */
    private final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    private FriendsListAdapter mAdapter;
    /**
     * Sort selection made in the sort dialog, starting as "name_first". getAttendeeCursor rewrites
     * this field with extra SQL text, so after a query it may no longer equal any of the three
     * dialog keys.
     */
    private String mSortMode = "name_first";
    /**
     * The cursor
     */
    private Cursor mCursor;
    /**
     * True from onActivityCreated or onResume until onPause. findSections checks it before and
     * during its walk and stops when it is false.
     */
    private boolean isVisible;
    private SwipeRefreshLayout mAttendeeRefreshLayout;
    private ContentResolver mContentResolver;
    /**
     * Set to true only in setUserDisplayConfig, when the display config contains name_first or
     * name_last, and never cleared afterwards. Every request for loader -1 is gated on it.
     */
    private boolean isConnectionAvailable = false;
    /**
     * Overlay frame and spinner shown by showActionProgress while a connection change is being
     * sent.
     */
    private FrameLayout attendeeFrameLayout;
    private ProgressBar mAttendeeActionProgress;

    /**
     * Both flags are read once in onActivityCreated. They decide which score columns enter the
     * query and which score bars are enabled on the cards.
     */
    private boolean mExhibitorMatchEnabled = false;
    private boolean mSessionListEnabled = false;
    private LoadAttendeeIndexThread mLoadAttendeeIndexThread;
    private FriendsListWorkerThread mWorkerThread;
    /**
     * Approved-connection cursor delivered by loader -1. getConnectionStatus and getConnectionUid
     * scan it for each bound card and for each click.
     */
    private Cursor myConnectionCursor;
    private SQLiteDatabase attendeeDb;
    /**
     * Field names the user configs allow to be displayed. They decide the searchable columns, the
     * name parts shown, and whether photos, company and title appear on a card.
     */
    private ArrayList<String> connectionTypeColumns;
    /**
     * Banner filter definitions collected by getBannerItemsForAttendees and looked up by filter
     * type in onBindViewHolder.
     */
    private FilterItem mBannerFields;

    /**
     * Returns the shared attendee database, or null when it is not available yet. In that case a
     * download is started, but this call still returns null, so every caller must check for null.
     */
    private SQLiteDatabase getAttendeeDb() {

        SQLiteDatabase db = null;

        db = AttendeeDBHelper.getAttendeeDB();
        if (db == null) {
            DownloadUtil.downloadAttendeeListDB();
        }

        return db;
    }

    /**
     * Show/hide Current activity progress dialog
     *
     * @param showProgress
     */
    private void showProgressDialog(final boolean showProgress) {

        // Does nothing unless the app is in the foreground and the activity is alive. All view
        // changes are marshalled onto the UI thread, because callers such as actionCompleted may
        // run elsewhere.
        if (AttendeeApp.isApplicationInForeground() && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (showProgress) {

                        showActionProgress();
                        // This Handler binds to the main looper because it is created inside
                        // runOnUiThread. After 10000 ms it lifts the overlay and the touch block,
                        // even if actionCompleted never arrives.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mAttendeeActionProgress.isShown()) {
                                    hideActionProgress();
                                }
                            }
                        }, 10000L);
                    } else {

                        hideActionProgress();
                    }
                }
            });
        }

    }

    /**
     * Hide action progress and enable touch
     */
    private void hideActionProgress() {

        // Clears the FLAG_NOT_TOUCHABLE that showActionProgress set on the window. The views are
        // hidden even when the activity is finishing and the window is left alone.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        mAttendeeActionProgress.setVisibility(View.GONE);
        attendeeFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Show action progress and disable touch
     */
    private void showActionProgress() {
        // Shows the overlay and then blocks touches on the whole window, so the user cannot
        // trigger a second action while one is pending.
        attendeeFrameLayout.setVisibility(View.VISIBLE);
        mAttendeeActionProgress.setVisibility(View.VISIBLE);
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Prepares the non-view state. The worker thread must be started before prepareHandler,
     * because HandlerThread.getLooper returns null for a thread that is not alive, and postTask
     * needs the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // This may be null on first launch. getAttendeeCursor fetches the database again before
        // each query, so a download that finishes later is still picked up.
        attendeeDb = getAttendeeDb();

        //Get contentResolver instance to update records
        mContentResolver = AttendeeApp.getContext().getContentResolver();

        //Allocate memory for load attendee index task
        mLoadAttendeeIndexThread = new LoadAttendeeIndexThread();

        // Empty banner container. switchCursor fills it through getBannerItemsForAttendees each
        // time a new cursor is adopted.
        mBannerFields = new FilterItem();

        //load attendee list
        mWorkerThread = new FriendsListWorkerThread("FriendsListThread");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        AppTracker.trackFriendListScreen();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list screen and caches its views. The two LinearLayoutManager calls replace
        // one another, so only the last one set is in effect.
        View view = inflater.inflate(R.layout.attendee_frag, container, false);
        mAttendeeRecyclerView = (IndexableRecylerView) view.findViewById(R.id.user_profile_recycler_view);
        mAttendeeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.user_profile_refresh_layout);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_user_profile);
        mNoConnectionTxt = (TextView) view.findViewById(R.id.no_user_profile_label);
        mAttendeeActionProgress = (ProgressBar) view.findViewById(R.id.attendee_action_progress);
        attendeeFrameLayout = (FrameLayout) view.findViewById(R.id.attendee_frame_layout);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mAttendeeRecyclerView.setLayoutManager(layoutManager);
        mAttendeeRecyclerView.setHasFixedSize(true);

        mAttendeeRecyclerView.setItemAnimator(new DefaultItemAnimator());

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mAttendeeRecyclerView.setLayoutManager(mLayoutManager);
        // Pull-to-refresh calls onRefresh, which asks the server for the connection list.
        mAttendeeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Update isVisible state
        isVisible = true;

        // The search query is a shared static, so it is cleared here to stop an earlier search
        // from filtering this list.
        AppCommunityFragment.mQuery = "";

        Show show = AttendeeApp.getCurrentShow();
        if (show != null) {
            mExhibitorMatchEnabled = show.getIsExhibitorMatchingEnabled();
        }

        // Session scores count only when at least one Session entity is loaded.
        mSessionListEnabled = ManagedObjectContext.getInstance().getListForType(Session.class).size() > 0;

        mProgress.setVisibility(View.VISIBLE);
        mAttendeeRecyclerView.setFastScrollEnabled(true);
        mAttendeeRecyclerView.enableIndex(true);
        mAttendeeRecyclerView.setHasFixedSize(true);

        // The adapter reads mCursor directly, so it starts empty until switchCursor adopts a
        // cursor.
        mAdapter = new FriendsListAdapter();
        mAttendeeRecyclerView.setAdapter(mAdapter);

        //Load the user configs (loader -2); the connection list follows once they are known
        invokeCursorLoader(-2);

        //handle scrolling down in community list
        mAttendeeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The scroll callback is empty; scrolling triggers no loading.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Starts or reruns a loader. Loader -2 always runs, while other ids run only once
     * isConnectionAvailable is true. A live loader is restarted so it queries again; otherwise
     * initLoader creates one and forceLoad makes it query now. getActivity() is dereferenced
     * without a check, so this must only be called while attached.
     */
    public void invokeCursorLoader(int id) {

        if (!getActivity().isFinishing()) {
            if (isConnectionAvailable || id == -2) {
                Loader mLoader = getLoaderManager().getLoader(id);

                if (mLoader != null && !mLoader.isReset()) {
                    getLoaderManager().restartLoader(id, null, this);
                } else {
                    mLoader = getLoaderManager().initLoader(id, null, this);
                    mLoader.forceLoad();
                }
            }
        }
    }

    private void invokeCursorLoaderForConfigFlag() {
        
        // A second guard on the same flag, so loader -1 never starts before a name field is known
        // to be displayable.
        if (isConnectionAvailable) {
            invokeCursorLoader(-1);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        // -1: approved connections, -2: user configs
        if (id == -1) {

            String conditionClause = "status=? ";
            String[] selectionArgs = new String[]{UIUtil.ConnectionStatus.APPROVED.name()};

            loader = new CursorLoader(getActivity(),
                    AppContract.MyConnections.CONTENT_URI, AppCommunityFragment.MY_CONNECTION_COLUMNS,
                    conditionClause, selectionArgs, null);
        } else if (id == -2) {

            loader = new CursorLoader(getActivity(),
                    AppContract.UserConfigs.CONTENT_URI, AppCommunityFragment.USER_CONFIG_PROJECTION, null,
                    null, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int id = loader.getId();

        if (id == -1) {
            String token = "";
            String uid = "";

            if (data != null && data.getCount() > 0) {
                // Kept for the per-card status and uid lookups; it is read while binding and
                // clicking.
                myConnectionCursor = data;

                data.moveToFirst();
                do {
                    String conToken = data.getString(data.getColumnIndex("token"));

                    if (conToken.equals("-1")) {
                        // Each value is wrapped in single quotes with embedded quotes doubled,
                        // because the lists are pasted into an IN(...) clause.
                        uid += "'" + String.valueOf(data.getString(data.getColumnIndex("connectionUid"))).replace("'", "''") + "',";
                    } else {
                        token += "'" + conToken.replace("'", "''") + "',";
                    }
                } while (data.moveToNext());

                // Drops the trailing comma, so three tokens give 't1','t2','t3'.
                if (uid.length() > 0) {
                    uid = uid.substring(0, uid.length() - 1);
                } else {
                    uid = "";
                }

                if (token.length() > 0) {
                    token = token.substring(0, token.length() - 1);
                } else {
                    token = "";
                }

                if (token.length() > 0 || uid.length() > 0) {

                    final String finalToken = token;
                    final String finalUid = uid;
                    // Runs the attendee query on the worker thread. If the fragment has detached
                    // by the time the query ends, the cursor is closed here, because switchCursor
                    // will never receive it.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            final Cursor friendListCursor = getAttendeeCursor(finalToken, finalUid);
                            final Activity activity = getActivity();
                            if (activity == null) {
                                if (friendListCursor != null) {
                                    friendListCursor.close();
                                }
                                return;
                            }

                            //Send back to main thread
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switchCursor(friendListCursor);
                                }
                            });
                        }
                    };
                    mWorkerThread.postTask(runnable);
                }
            } else {
                // No approved connections, or a null cursor, shows the not-available label in
                // place of the list.
                displayNotAvailable();
            }

            // Only while no search is active, the menu is rebuilt so onPrepareOptionsMenu runs
            // against the new data.
            if (getActivity() != null && TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                getActivity().supportInvalidateOptionsMenu();
            }
        } else if (id == -2) {
            setUserConfig(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // switchCursor ignores null, so mCursor stays in place until switchCursor replaces it or
        // onDestroy closes it.
        switchCursor(null);
    }

    /**
     * Lazily creates the list, so callers never see null even before setUserDisplayConfig has run.
     */
    public ArrayList<String> getConnectionTypeColumns() {
        if (connectionTypeColumns == null) {
            connectionTypeColumns = new ArrayList<>();
        }
        return connectionTypeColumns;
    }

    /**
     * Builds an OR clause from the uid of every PROFILE config row; other module names are
     * ignored. For example, PROFILE rows u1 and u2 give configUid='u1' OR configUid='u2' . With no
     * usable row, or an empty or null cursor, the not-available label is shown.
     */
    private void setUserConfig(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            String userConfigClause = "";
            cursor.moveToFirst();

            do {
                String module = cursor.getString(cursor.getColumnIndex("name"));
                if (!TextUtils.isEmpty(module)) {
                    switch (module) {
                        case "PROFILE": {
                            String uid = cursor.getString(cursor.getColumnIndex("uid"));
                            if (!TextUtils.isEmpty(uid)) {
                                userConfigClause += "configUid" + "='" + uid + "'" + " OR ";
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            } while (cursor.moveToNext());

            // Removes the last "OR " (three characters), which leaves a trailing space in front of
            // the AND that setUserDisplayConfig appends.
            if (userConfigClause.length() > 0) {
                if (userConfigClause.endsWith("OR ")) {
                    userConfigClause = userConfigClause.substring(0, userConfigClause.length() - 3);
                }
            }

            if (!TextUtils.isEmpty(userConfigClause)) {
                setUserDisplayConfig(userConfigClause);
                return;
            }
        }

        displayNotAvailable();
    }

    /**
     * Loads the displayable field names for the given configs in sequence order, keeping only
     * connectionType 1 or 3. The list is cleared first, so fields from an earlier config do not
     * linger. The approved-connection loader is started only when a name field is present. In
     * every other case, including a null community database, the not-available label is shown.
     */
    private void setUserDisplayConfig(String userConfigClause) {

        if (AppCommunityFragment.communityDb != null) {
            getConnectionTypeColumns().clear();
            //filter all connectionType that equals to 1 and 3
            Cursor cursor = AppCommunityFragment.communityDb.rawQuery("SELECT * FROM UserDisplayConfig WHERE " + userConfigClause
                    + " AND (connectionType=1 OR connectionType=3) ORDER BY sequence", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String fieldName = cursor.getString(cursor.getColumnIndex("fieldName"));
                    getConnectionTypeColumns().add(fieldName);
                    if (fieldName.equals("name_first") || fieldName.equals("name_last")) {
                        // A first or last name is the minimum needed to show a card, so this is
                        // the only place that opens the connection list.
                        isConnectionAvailable = true;
                    }
                } while (cursor.moveToNext());

                cursor.close();

                if (isConnectionAvailable) {
                    invokeCursorLoaderForConfigFlag();
                    return;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }

        displayNotAvailable();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the sort item every time the menu is prepared.
        menu.findItem(R.id.sort_order).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.sort_order:
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle(R.string.sort_attendees_by_label);
                int selected = 0;
                switch (mSortMode) {
                    case "name_first":
                        selected = 0;
                        break;
                    case "name_last":
                        selected = 1;
                        break;
                    case mSortByScore:
                        selected = 2;
                        break;

                }
                String[] types = {getString(R.string.first_name_label), getString(R.string.last_name_label),
                        getString(R.string.company_label)};
                // Every close of the dialog reloads loader -1, whether the user picked an item or
                // cancelled.
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        if (mAdapter != null && isConnectionAvailable) {
                            invokeCursorLoader(-1);
                        }
                    }
                });

                b.setSingleChoiceItems(types, selected, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        // The dismissal is started before mSortMode changes. The reload itself
                        // happens in the dismiss listener.
                        dialog.dismiss();

                        switch (which) {
                            case 0:
                                mSortMode = "name_first";
                                break;

                            case 1:
                                mSortMode = "name_last";
                                break;

                            case 2:
                                mSortMode = mSortByScore;
                                break;

                            default:
                                break;
                        }

                    }
                });

                b.show();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Update isVisible state
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set isVisible flag
        isVisible = false;

        if (mAttendeeRefreshLayout != null) {
            mAttendeeRefreshLayout.setRefreshing(false);
            mAttendeeRefreshLayout.destroyDrawingCache();
            mAttendeeRefreshLayout.clearAnimation();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (mLoadAttendeeIndexThread != null) {
            mLoadAttendeeIndexThread.stopRunning();
        }
    }

    /**
     * Set the query filter based on the given Intent
     *
     * @param intent {@link Intent} containing the filter (by looking at the extra
     *               {@link SearchManager#QUERY})
     */
    public void handleSearchIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            AppCommunityFragment.mQuery = intent.getStringExtra(SearchManager.QUERY).replaceAll("'", "''");
            Log.d(TAG, "AppCommunityFragment.mQuery1: " + AppCommunityFragment.mQuery);
            if (isConnectionAvailable) {
                invokeCursorLoader(-1);
            }
        }

    }

    @Override
    public void onDetach() {
        // Destroy active loaders
        getLoaderManager().destroyLoader(-1);
        getLoaderManager().destroyLoader(-2);

        if (mWorkerThread != null) {
            // onDestroy calls quit() again; a second quit on a HandlerThread returns false and has
            // no other effect.
            mWorkerThread.quit();
        }

        super.onDetach();
    }

    @Override
    public void onRefresh() {

        new Handler().post(new Runnable() {

            @Override
            public void run() {

                ConnectionListWebAction connectionListWebAction = new ConnectionListWebAction();
                connectionListWebAction.setDelegate(FriendsListFragment.this);
                connectionListWebAction.execute();

            }
        });
    }

    @Override
    public void actionCompleted(final WebAction webaction) {

        if (webaction instanceof ConnectionListWebAction) {
            showProgressDialog(false);
            mAttendeeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * Takes ownership of newCursor. It is adopted when it has rows or when a search is active;
     * otherwise the previous list stays and the new cursor is closed. For example, a search with 0
     * results is adopted and the list empties, while an empty result with no search keeps the old
     * mCursor.
     */
    private void switchCursor(Cursor newCursor) {

        if (newCursor != null && !newCursor.isClosed()) {

            Log.e(TAG, "SWITCH CURSOR:" + newCursor.getCount());

            if (newCursor.getCount() > 0 || !TextUtils.isEmpty(AppCommunityFragment.mQuery)) {

                // The old cursor is closed only after mCursor points to the new one, so the
                // adapter never reads a closed cursor.
                final Cursor oldCursor = mCursor;

                mCursor = newCursor;

                if (oldCursor != null && !oldCursor.isClosed()) {
                    oldCursor.close();
                }

                mAdapter.changeCursor();
                mAdapter.notifyDataSetChanged();

                // Banner definitions are read again for every adopted cursor, before the rebinds
                // that the notify calls above trigger.
                getBannerItemsForAttendees();

                // The letter index is built only for two or more rows; one row gets no index.
                if (mCursor.getCount() > 1) {
                    mLoadAttendeeIndexThread.setAttendeeCursor(mCursor);
                    mLoadAttendeeIndexThread.start();

                    mAttendeeRecyclerView.enableIndex(true);
                } else {
                    mAttendeeRecyclerView.enableIndex(false);
                }
            }

            updateNotAvailableLabelVisibility(newCursor);

            // A cursor that was not adopted belongs to no one, so it is closed here.
            if (newCursor != mCursor) {
                newCursor.close();
            }
        }
    }

    /**
     * Shows the list when the cursor has rows and the not-available label when it is empty. A null
     * cursor changes nothing.
     */
    private void updateNotAvailableLabelVisibility(Cursor cursor) {
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                mAttendeeRecyclerView.setVisibility(View.VISIBLE);
                mNoConnectionTxt.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
            } else {
                displayNotAvailable();
            }
        }
    }

    /**
     * Also stops any pending index build, so a delayed build does not publish sections for a
     * hidden list.
     */
    private void displayNotAvailable(){
        mProgress.setVisibility(View.GONE);
        mAttendeeRecyclerView.setVisibility(View.GONE);
        mNoConnectionTxt.setVisibility(View.VISIBLE);
        mAttendeeRecyclerView.enableIndex(false);

        if (mLoadAttendeeIndexThread != null) {
            mLoadAttendeeIndexThread.stopRunning();
        }
    }

    /**
     * Runs on the worker thread and builds one SELECT on the attendee table. The WHERE part
     * combines profile-match predicates chosen by AppCommunityFragment flags, the shared token
     * inClause, the search text over the displayable columns, and the connection token and uid
     * lists. It returns null when inClause is "NOATTENDEES", when the database or table is
     * missing, or when the query throws.
     */
    private Cursor getAttendeeCursor(String token, String uid) {

        Cursor cursor = null;

        if (!AppCommunityFragment.inClause.equals("NOATTENDEES")) {

            String predicateString = "";

            // Profile values are quoted into the SQL, so single quotes are escaped
            UserProfile userProfile = UserProfile.getMyUserProfile();
            // Each enabled flag adds an exact LIKE on one of the user's own profile values. For
            // example, the title flag with title VP adds title LIKE 'VP' AND . String.valueOf
            // turns a null value into the text "null".
            if (userProfile != null) {
                if (AppCommunityFragment.attendeeTitleFlag) {
                    predicateString += "title LIKE '" + String.valueOf(userProfile.getTitle()).replace("'", "''") + "' AND ";
                }
                if (AppCommunityFragment.attendeeCityFlag) {
                    predicateString += "city LIKE '" + String.valueOf(userProfile.getCity()).replace("'", "''") + "' AND ";
                }
                if (AppCommunityFragment.attendeeStateFlag) {
                    predicateString += "state LIKE '" + String.valueOf(userProfile.getState()).replace("'", "''") + "' AND ";
                }
                if (AppCommunityFragment.attendeeCompanyFlag) {
                    predicateString += "company LIKE '" + String.valueOf(userProfile.getCompany()).replace("'", "''") + "' AND ";
                }
                if (AppCommunityFragment.attendeeCountryFlag) {
                    predicateString += "country LIKE '" + String.valueOf(userProfile.getCountry()).replace("'", "''") + "' AND ";
                }
                if (AppCommunityFragment.attendeeRegCodeFlag) {
                    predicateString += "reg_evtcode LIKE '" + String.valueOf(userProfile.getRegEvtCode()).replace("'", "''") + "' AND ";
                }
                if (AppCommunityFragment.attendeeRegCode2Flag) {
                    predicateString += "reg2_evtcode LIKE '" + String.valueOf(userProfile.getReg2EvtCode()).replace("'", "''") + "' AND ";
                }
                if (AppCommunityFragment.attendeeRegTypeFlag) {
                    predicateString += "regtype_evtcode LIKE '" + String.valueOf(userProfile.getRegtype_evtcode()).replace("'", "''") + "' AND ";
                }
            }

            String mClause = "";
            if (predicateString.length() > 0) {
                // Strips the trailing " AND " (five characters) left by the last predicate.
                predicateString = predicateString.substring(0, predicateString.length() - 5);
                mClause += " WHERE  " + predicateString;

                mClause += (!AppCommunityFragment.inClause.equals("")) ? " AND token IN (" + AppCommunityFragment.inClause + ") " : "";
            } else if (!AppCommunityFragment.inClause.equals("")) {
                mClause = " WHERE token IN (" + AppCommunityFragment.inClause + ") ";
            } else {
                mClause = "";
            }

            // Search applies only when at least one of the four columns is displayable. For
            // example, with name_first and name_last displayable and the query ann, the clause
            // becomes ( name_first || ' ' || name_last LIKE '%ann%' OR name_first LIKE '%ann%' OR
            // name_last LIKE '%ann%' ), so a full name such as Ann Lee is also found.
            if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {

                if ((getConnectionTypeColumns().contains("name_first")
                        || getConnectionTypeColumns().contains("name_last")
                        || getConnectionTypeColumns().contains("company")
                        || getConnectionTypeColumns().contains("title"))) {

                    if (mClause.length() > 0) {
                        mClause += " AND ";
                    } else {
                        mClause += " WHERE ";
                    }
                    mClause += " (";

                    if (getConnectionTypeColumns().contains("name_first")
                            && getConnectionTypeColumns().contains("name_last")) {
                        mClause += "name_first || ' ' || name_last"
                                + " LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                    }
                    if (getConnectionTypeColumns().contains("name_first")) {
                        mClause += "name_first LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                    }
                    if (getConnectionTypeColumns().contains("name_last")) {
                        mClause += "name_last LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                    }
                    if (getConnectionTypeColumns().contains("company")) {
                        mClause += "company LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                    }
                    if (getConnectionTypeColumns().contains("title")) {
                        mClause += "title LIKE '%" + AppCommunityFragment.mQuery + "%' ";
                    }

                    // Removes the dangling OR left when title is not displayable, which keeps the
                    // parenthesised group valid.
                    if (mClause.length() > 0 && mClause.endsWith(" OR ")) {
                        mClause = mClause.substring(0, mClause.length() - 3);
                    }

                    mClause += " )";

                }
            }

            // When other conditions exist, the connection lists are ANDed in as one group, so rows
            // match either the token list or the uid list. With no other conditions, rows match
            // either list, for example WHERE token IN('t1') OR uid IN('u1').
            if (mClause.length() > 0) {
                if (token.length() > 0 && uid.length() > 0) {
                    mClause += " AND (token IN(" + token + ") OR uid IN(" + uid + ")) ";
                } else if (token.length() > 0) {
                    mClause += " AND token IN(" + token + ") ";
                } else if (uid.length() > 0) {
                    mClause += " AND uid IN(" + uid + ") ";
                }
            } else {
                // With no other conditions, the token list starts the WHERE and the uid list is
                // joined with OR, or starts the WHERE when there are no tokens.
                if (token.length() > 0) {
                    mClause += " WHERE token IN(" + token + ") ";
                }

                if (uid.length() > 0) {
                    if (token.length() > 0) {
                        mClause += " OR ";
                    } else {
                        mClause += " WHERE ";
                    }
                    mClause += "uid IN(" + uid + ") ";
                }
            }

            // Appends collation or direction text to the field, or replaces the score key with
            // "scoreCount".
            switch (mSortMode) {
                case "name_first": {
                    mSortMode += " COLLATE NOCASE ";
                    break;
                }

                case "name_last": {
                    mSortMode += " DESC ";
                    break;
                }

                case mSortByScore: {
                    mSortMode = "scoreCount";
                    break;
                }
            }

            try {
                String groupByClause = "";
                String scoreColumns = "";

                // demoScore is always added. A product score is added only when product filtering
                // is on for the app and exhibitor matching is on for the show; a session score
                // needs the session filter and at least one session. Null scores count as '0'.
                // With all three on, rows are ordered by (demoScore+productScore+sessionScore)
                // DESC, then name_first ASC.
                if (TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                    //Sort only if not searching
                    scoreColumns += ", (CASE WHEN demographicScore IS NULL THEN '0' "
                            + "ELSE demographicScore END ) AS demoScore";
                    String scoreMax = " (demoScore";

                    if (AttendeeApp.isAttendeeProductFilterEnabled()) {
                        if (mExhibitorMatchEnabled) {
                            scoreColumns += ", (CASE WHEN productInterestScore IS NULL THEN '0' "
                                    + "ELSE productInterestScore END ) AS productScore";
                            scoreMax += "+productScore";
                        }
                    }

                    if (AttendeeApp.isAttendeeSessionFilterEnabled()) {
                        if (mSessionListEnabled) {
                            scoreColumns += ", (CASE WHEN sessionScore IS NULL THEN '0' "
                                    + "ELSE sessionScore END ) AS sessionScore";
                            scoreMax += "+sessionScore";
                        }
                    }
                    scoreMax += ") ";

                    // GROUP BY token, uid collapses rows that share both values into one card.
                    groupByClause = " GROUP BY token, uid ORDER BY " + scoreMax + " DESC, name_first ASC ";
                }

                Log.e(TAG, "QUERY:" + "SELECT * " + scoreColumns + " FROM attendee" + mClause + groupByClause);
                // The database is fetched again here because it may have finished downloading
                // since onCreate.
                attendeeDb = getAttendeeDb();
                if (attendeeDb != null && attendeeDb.isOpen()) {
                    if (AttendeeDBHelper.isTableExist("attendee")) {
                        cursor = attendeeDb.rawQuery("SELECT * " + scoreColumns + " FROM attendee " + mClause + groupByClause, null);
                    }
                }

            } catch (Exception e) {
                // Any query failure is only printed, and null is returned; switchCursor ignores
                // null, so the current list stays on screen.
                e.printStackTrace();
            }
        }

        return cursor;
    }

    /**
     * Public entry point to reload the connection list. It does nothing until the display config
     * has enabled connections.
     */
    public void updateFriendsList() {
        Log.e(TAG, "updateFriendsList");
        if (isConnectionAvailable) {
            invokeCursorLoader(-1);
        }
    }

    /**
     * Call the connection list API
     */
    private void invokeConnectionList() {

        // Sends the request only when a network connection exists; otherwise no overlay is shown
        // and no request is made.
        if (AttendeeApp.isConnected()) {
            showProgressDialog(true);
            ConnectionListWebAction connectionListWebAction = new ConnectionListWebAction();
            connectionListWebAction.setDelegate(FriendsListFragment.this);
            connectionListWebAction.execute();
        }
    }

    /**
     * True only when both values are non-empty and exactly equal. The match is case-sensitive, so
     * Boston and boston give false.
     */
    private boolean isBannerEnabled(String myValue, String attendeeValue) {
        return !TextUtils.isEmpty(myValue) && !TextUtils.isEmpty(attendeeValue) && myValue.equals(attendeeValue);
    }

    /**
     * Apply the pending connection batch and notify observers
     */
    private void applyAttendeeBatch() {

        // Applies every queued operation as one provider batch. A failure is printed and
        // swallowed, and the batch is still cleared. Observers of the MyConnections URI are then
        // notified, without a network sync.
        try {
            mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

        batch.clear();
        mContentResolver.notifyChange(AppContract.MyConnections.CONTENT_URI, null, false);
    }

    /**
     * Scans the approved-connection cursor for the card. A real token is matched on the token
     * column. A token that is empty or "-1" falls back to matching uid against connectionUid.
     * Because loader -1 selects only APPROVED rows, a match returns that row's status and no match
     * returns NOTCONNECTED. This moves the shared cursor's position.
     */
    private String getConnectionStatus(String uid, String token) {
        String status = UIUtil.ConnectionStatus.NOTCONNECTED.name();

        if (myConnectionCursor != null && myConnectionCursor.getCount() > 0) {
            myConnectionCursor.moveToFirst();
            if (!TextUtils.isEmpty(token) && !token.equals("-1")) {

                do {
                    String connectionToken = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("token"));

                    if (!TextUtils.isEmpty(connectionToken) && connectionToken.equals(token)) {
                        status = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("status"));
                        break;
                    }
                } while (myConnectionCursor.moveToNext());
            } else if (!TextUtils.isEmpty(uid)) {

                do {
                    String connectionUid = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("connectionUid"));

                    if (!TextUtils.isEmpty(connectionUid) && !TextUtils.isEmpty(uid) && connectionUid.equals(uid)) {
                        status = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("status"));
                        break;
                    }
                } while (myConnectionCursor.moveToNext());
            }
        }

        return status;
    }

    /**
     * Uses the same matching as getConnectionStatus but returns the matched row's own uid column,
     * or "" when nothing matches. The chat action uses it as the conversation id.
     */
    private String getConnectionUid(String uid, String token) {
        String status = "";
        if (myConnectionCursor != null && myConnectionCursor.getCount() > 0) {
            myConnectionCursor.moveToFirst();
            if (!TextUtils.isEmpty(token) && !token.equals("-1")) {

                do {
                    String connectionToken = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("token"));

                    if (!TextUtils.isEmpty(connectionToken) && connectionToken.equals(token)) {
                        status = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("uid"));
                        break;
                    }
                } while (myConnectionCursor.moveToNext());
            } else if (!TextUtils.isEmpty(uid)) {

                myConnectionCursor.moveToFirst();
                do {
                    String connectionUid = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("connectionUid"));
                    if (!TextUtils.isEmpty(connectionUid) && !TextUtils.isEmpty(uid) && connectionUid.equals(uid)) {
                        status = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("uid"));
                        break;
                    }
                } while (myConnectionCursor.moveToNext());
            }
        }

        return status;
    }

    public void getBannerItemsForAttendees() {
        // Selects banner filter groups whose type matches LIKE '%A2A_%'. In SQL LIKE, _ matches
        // any single character, so this means A2A followed by at least one more character.
        String Predicate = "a.isBanner=1 AND a.type";
        String notClause = "a.type";

        Predicate += " LIKE '%A2A_%'";

        // Users who are not authenticated are given no banners for their connections, their
        // sessions, city, title or company. Authenticated users get NOT IN (), which SQLite
        // accepts as excluding nothing.
        if (!AttendeeApp.isUserAuthenticated()) {
            notClause += " NOT IN (";
            notClause += "'A2A_MYCONN',";
            notClause += "'A2A_MYSES',";
            notClause += "'A2A_CITY',";
            notClause += "'A2A_TITLE',";
            notClause += "'A2A_COMP'";
        } else {
            notClause += " NOT IN (";
        }
        notClause += ")";

        Cursor cursor = ManagedObjectContext.getInstance()
                .queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class,
                        notClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);

        Log.e(TAG + "2", "getBannerCount:" + cursor.getCount());
        // Each banner row that is not a drill-down is registered with its font. The listed types
        // also get their selected filter values, looked up by filter uid.
        for (int i = 0; i < cursor.getCount(); i++) {

            //Move the cursor to index i
            if (cursor.moveToPosition(i)) {

                String filterType = cursor.getString(cursor.getColumnIndex("type"));

                int drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
                int banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
                String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
                String filterName = cursor.getString(cursor.getColumnIndex("name"));
                String filterFontUid = cursor.getString(cursor.getColumnIndex("fontUid"));
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);

                if (mBannerFields != null) {
                    if (drillDown == 0 && banner == 1) {
                        mBannerFields.addFilter(filterUid, filterType, filterName);
                        mBannerFields.addBannerFilterFont(filterUid, filterName, filterFont);

                        if (filterType.equals("A2A_TITLE")
                                || filterType.equals("A2A_CITY")
                                || filterType.equals("A2A_STATE")
                                || filterType.equals("A2A_COUN")
                                || filterType.equals("A2A_COMP")
                                || filterType.equals("A2A_REGEC")
                                || filterType.equals("A2A_REG2EC")
                                || filterType.equals("A2A_REG3EC")
                                || filterType.equals("A2A_REG4EC")
                                || filterType.equals("A2A_REGTC")
                                || filterType.equals("A2A_ALLSES")
                                || filterType.equals("A2A_MYSES")
                                || filterType.equals("A2A_MYCONN")) {

                            mBannerFields.addFilterSelectedValues(filterUid, filterType, filterName,
                                    ManagedObjectContext.getInstance().findExhibitorIdForFilterCriteriaByUID(filterUid));
                        }
                    }
                }
            }
        }
        // The filter cursor is closed after the walk, so only the collected FilterItem data
        // outlives this call.
        cursor.close();
    }

    @Override
    public void onDestroy() {
        showProgressDialog(false);

        // Close cursor
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }

        if (mWorkerThread != null) {
            mWorkerThread.quit();
        }
        isVisible = false;
        super.onDestroy();
    }

    /**
     * One background looper that runs posted tasks one at a time, in posting order. prepareHandler
     * must be called after start() and before any postTask, or the handler is missing.
     */
    public class FriendsListWorkerThread extends HandlerThread {

        private Handler mWorkerHandler;

        public FriendsListWorkerThread(String name) {
            super(name);
        }

        public void postTask(Runnable task) {
            mWorkerHandler.post(task);
        }

        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }
    }

    /**
     * Inner adapter class which extends from {@link RecyclerView.Adapter}
     */
    public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.ViewHolder> {

        /**
         * Only notifies observers; the adapter holds no cursor of its own, since every read goes
         * to mCursor.
         */
        public void changeCursor() {
            if (mCursor != null) {
                notifyDataSetChanged();
            }
        }

        /**
         * @return Cursor of the adapter
         */
        public Cursor getCursor() {
            //Return the cursor
            return mCursor;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_card_layout, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            //Get cursor
            Cursor cursor = getCursor();
            //Move the cursor
            if (cursor.moveToPosition(position)) {

                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                String firstName = cursor.getString(cursor.getColumnIndex("name_first"));
                String lastName = cursor.getString(cursor.getColumnIndex("name_last"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String company = cursor.getString(cursor.getColumnIndex("company"));
                String imageUrl = getCursor().getString(getCursor().getColumnIndex("comm_photo_url"));
                String profileTxtName = "";
                // A name part is kept only when it is non-empty and its column is displayable, and
                // a trailing space is added. For example, Ann becomes "Ann " and a hidden last
                // name becomes "".
                firstName = (!TextUtils.isEmpty(firstName) && getConnectionTypeColumns().contains("name_first")) ? firstName + " " : "";
                lastName = (!TextUtils.isEmpty(lastName) && getConnectionTypeColumns().contains("name_last")) ? lastName + " " : "";

                // The initials used when there is no photo are the upper-cased first letter of
                // each shown name part. For example, ann and lee give AL.
                if (firstName.length() > 0) {
                    if (!TextUtils.isDigitsOnly(firstName.substring(1))) {
                        profileTxtName = firstName.substring(0, 1).toUpperCase();
                    }
                }
                if (!TextUtils.isEmpty(lastName)) {
                    profileTxtName += lastName.substring(0, 1).toUpperCase();
                }

                // Undoes the quote doubling from handleSearchIntent, so the highlight matches the
                // visible text. For example, O''Neil becomes O'Neil.
                String searchText = AppCommunityFragment.mQuery.replace("''", "'");
                boolean isSearchQueryMatched = false;

                String fullName = Html.fromHtml(firstName + " " + lastName).toString();
                SpannableStringBuilder fullNameSpanText = new SpannableStringBuilder(fullName);
                if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                    // The highlight match is case-insensitive, and the span covers searchText.length()
                    // characters from the first match.
                    int startIndex = fullName.toLowerCase().indexOf(searchText.toLowerCase());
                    // The gray span starts at the first case-insensitive match and covers the
                    // length of the search text. For example, query ann in Joanne Lee highlights
                    // characters 2 to 5.
                    if (startIndex > -1) {
                        isSearchQueryMatched = true;
                        fullNameSpanText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)), startIndex, startIndex + searchText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }


                holder.attendeeCardLayout.setTitle(fullNameSpanText);

                if (!TextUtils.isEmpty(company) && getConnectionTypeColumns().contains("company")) {
                    SpannableStringBuilder companySpanNameText = new SpannableStringBuilder(Html.fromHtml(company).toString());

                    if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                        int startIndex = companySpanNameText.toString().toLowerCase().indexOf(searchText.toLowerCase());
                        if (startIndex > -1) {
                            isSearchQueryMatched = true;
                            companySpanNameText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)), startIndex, startIndex + searchText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    holder.attendeeCardLayout.setCompany(companySpanNameText);
                }

                if (!TextUtils.isEmpty(title) && getConnectionTypeColumns().contains("title")) {
                    SpannableStringBuilder titleSpanNameText = new SpannableStringBuilder(Html.fromHtml(title).toString());

                    if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                        int startIndex = titleSpanNameText.toString().toLowerCase().indexOf(searchText.toLowerCase());
                        if (startIndex > -1) {
                            isSearchQueryMatched = true;
                            titleSpanNameText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)), startIndex, startIndex + searchText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    holder.attendeeCardLayout.setSubTitle(titleSpanNameText);
                }

                // While searching, a card with no match in name, company or title is set to GONE;
                // with no search, every card is visible.
                if (AppCommunityFragment.mQuery.length() > 0) {
                    if (isSearchQueryMatched) {
                        holder.attendeeCardLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.attendeeCardLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.attendeeCardLayout.setVisibility(View.VISIBLE);
                }

                String status = getConnectionStatus(uid, token);
                holder.attendeeCardLayout.setActionButtons(status, TextUtils.isEmpty(AppCommunityFragment.mQuery));

                // The chat status icon is refreshed only for users the app reports as online.
                if (AttendeeApp.isUserOnline(UIUtil.getUserId(uid))) {
                    holder.attendeeCardLayout.updateChatsStatus(status);
                }

                // Photos are shown only with no active search and a displayable photo field.
                // Otherwise the initials are shown, or no image at all while searching.
                if (TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                    if (getConnectionTypeColumns().contains("comm_photo_url")) {
                        holder.attendeeCardLayout.setImage(imageUrl, profileTxtName);
                    } else {
                        //Empty Image path
                        holder.attendeeCardLayout.setImage(null, profileTxtName);
                    }
                } else {
                    //Empty Image path
                    holder.attendeeCardLayout.setImage(null, null);
                }

                // Scores arrive as text. An empty value shows 0. The session and product bars are
                // enabled only when their app flag and show flag are on. A score counts as present
                // only when its text is not exactly "0", so "0.0" still counts.
                String demographicsScore = getCursor().getString(getCursor().getColumnIndex("demographicScore"));
                String productsInterestScore = getCursor().getString(getCursor().getColumnIndex("productInterestScore"));
                String sessionScore = getCursor().getString(getCursor().getColumnIndex("sessionScore"));

                boolean hasDemoGraphicsScore;
                if (!TextUtils.isEmpty(demographicsScore)) {
                    holder.attendeeCardLayout.setDemographicsProgressBar(Double.parseDouble(demographicsScore));
                    hasDemoGraphicsScore = !demographicsScore.equals("0");
                } else {
                    hasDemoGraphicsScore = false;
                    holder.attendeeCardLayout.setDemographicsProgressBar(Double.parseDouble("0"));
                }

                boolean hasSessionScore;
                if (!TextUtils.isEmpty(sessionScore) && AttendeeApp.isAttendeeSessionFilterEnabled()
                        && mSessionListEnabled) {
                    holder.attendeeCardLayout.setSessionProgressBar(Double.parseDouble(sessionScore), true);
                    hasSessionScore = !sessionScore.equals("0");
                } else {
                    hasSessionScore = false;
                    holder.attendeeCardLayout.setSessionProgressBar(Double.parseDouble("0"), false);
                }

                boolean hasProductInterestScore;
                if (!TextUtils.isEmpty(productsInterestScore) && AttendeeApp.isAttendeeProductFilterEnabled()
                        && mExhibitorMatchEnabled) {
                    holder.attendeeCardLayout.setProductsProgressBar(Double.parseDouble(productsInterestScore), true);
                    hasProductInterestScore = !productsInterestScore.equals("0");
                } else {
                    hasProductInterestScore = false;
                    holder.attendeeCardLayout.setProductsProgressBar(Double.parseDouble("0"), false);
                }

                // The score panel appears only when at least one score is present and no search is
                // active.
                holder.attendeeCardLayout.enableScoreView(
                        ((hasDemoGraphicsScore || hasSessionScore || hasProductInterestScore))
                                && TextUtils.isEmpty(AppCommunityFragment.mQuery)
                );

                // Insertion-ordered map from banner name to font. The checks below run in a fixed
                // order, and an equal name overwrites the earlier entry without moving it.
                Map<String, FilterFont> banners = new LinkedHashMap<>();

                UserProfile myUserProfile = AppCommunityFragment.getAttendeeUserProfile();

                // Banners need the user's own profile, because each one marks a value the attendee
                // shares with the user, except the my-connection banner, which uses the status.
                if (myUserProfile != null) {
                    String city = getCursor().getString(getCursor().getColumnIndex("city"));
                    String state = getCursor().getString(getCursor().getColumnIndex("state"));
                    String country = getCursor().getString(getCursor().getColumnIndex("country"));
                    String reg_evtcode = getCursor().getString(getCursor().getColumnIndex("reg_evtcode"));
                    String reg2_evtcode = getCursor().getString(getCursor().getColumnIndex("reg2_evtcode"));
                    String reg3_evtcode = getCursor().getString(getCursor().getColumnIndex("reg3_evtcode"));
                    String reg4_evtcode = getCursor().getString(getCursor().getColumnIndex("reg4_evtcode"));
                    String regType_evtcode = getCursor().getString(getCursor().getColumnIndex("regtype_evtcode"));

                    // My connection
                    if (mBannerFields.containsFilterType("A2A_MYCONN")
                            && status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {

                        FilterItem.FilterItemData myConnectionBanner = mBannerFields.getFilterType("A2A_MYCONN");
                        banners.put(myConnectionBanner.getSelectedFilterName(), myConnectionBanner.getBannerFont());
                    }

                    // Job title
                    if (mBannerFields.containsFilterType("A2A_TITLE")
                            && isBannerEnabled(myUserProfile.getTitle(), title)) {

                        FilterItem.FilterItemData titleBanner = mBannerFields.getFilterType("A2A_TITLE");
                        banners.put(titleBanner.getSelectedFilterName(), titleBanner.getBannerFont());
                    }
                    // City
                    if (mBannerFields.containsFilterType("A2A_CITY")
                            && isBannerEnabled(myUserProfile.getCity(), city)) {
                        FilterItem.FilterItemData cityBanner = mBannerFields.getFilterType("A2A_CITY");
                        banners.put(cityBanner.getSelectedFilterName(), cityBanner.getBannerFont());
                    }
                    // State
                    if (mBannerFields.containsFilterType("A2A_STATE")
                            && isBannerEnabled(myUserProfile.getState(), state)) {

                        FilterItem.FilterItemData stateBanner = mBannerFields.getFilterType("A2A_STATE");
                        banners.put(stateBanner.getSelectedFilterName(), stateBanner.getBannerFont());
                    }

                    // Country
                    if (mBannerFields.containsFilterType("A2A_COUN")
                            && isBannerEnabled(myUserProfile.getCountry(), country)) {

                        FilterItem.FilterItemData countryBanner = mBannerFields.getFilterType("A2A_COUN");
                        banners.put(countryBanner.getSelectedFilterName(), countryBanner.getBannerFont());
                    }

                    // Company
                    if (mBannerFields.containsFilterType("A2A_COMP")
                            && isBannerEnabled(myUserProfile.getCompany(), company)) {

                        FilterItem.FilterItemData companyBanner = mBannerFields.getFilterType("A2A_COMP");
                        banners.put(companyBanner.getSelectedFilterName(), companyBanner.getBannerFont());
                    }

                    // Reg_EvtCode
                    if (mBannerFields.containsFilterType("A2A_REGEC")
                            && isBannerEnabled(myUserProfile.getRegEvtCode(), reg_evtcode)) {

                        FilterItem.FilterItemData regEvtCodeBanner = mBannerFields.getFilterType("A2A_REGEC");
                        banners.put(regEvtCodeBanner.getSelectedFilterName(), regEvtCodeBanner.getBannerFont());
                    }

                    // Reg2_EvtCode
                    if (mBannerFields.containsFilterType("A2A_REG2EC")
                            && isBannerEnabled(myUserProfile.getReg2EvtCode(), reg2_evtcode)) {

                        FilterItem.FilterItemData reg2EvtCodeBanner = mBannerFields.getFilterType("A2A_REG2EC");
                        banners.put(reg2EvtCodeBanner.getSelectedFilterName(), reg2EvtCodeBanner.getBannerFont());
                    }

                    // Reg3_EvtCode
                    if (mBannerFields.containsFilterType("A2A_REG3EC")
                            && isBannerEnabled(myUserProfile.getReg3EvtCode(), reg3_evtcode)) {

                        FilterItem.FilterItemData reg3EvtCodeBanner = mBannerFields.getFilterType("A2A_REG3EC");
                        banners.put(reg3EvtCodeBanner.getSelectedFilterName(), reg3EvtCodeBanner.getBannerFont());
                    }

                    // Reg4_EvtCode
                    if (mBannerFields.containsFilterType("A2A_REG4EC")
                            && isBannerEnabled(myUserProfile.getReg4EvtCode(), reg4_evtcode)) {

                        FilterItem.FilterItemData reg4EvtCodeBanner = mBannerFields.getFilterType("A2A_REG4EC");
                        banners.put(reg4EvtCodeBanner.getSelectedFilterName(), reg4EvtCodeBanner.getBannerFont());
                    }

                    // Reg TypeEvtCode
                    if (mBannerFields.containsFilterType("A2A_REGTC")
                            && isBannerEnabled(myUserProfile.getRegtype_evtcode(), regType_evtcode)) {

                        FilterItem.FilterItemData regTypeEvtCodeBanner = mBannerFields.getFilterType("A2A_REGTC");
                        banners.put(regTypeEvtCodeBanner.getSelectedFilterName(), regTypeEvtCodeBanner.getBannerFont());
                    }

                    // Pads the map to four entries with keys "0", "1" and so on mapped to null.
                    // For example, one banner gets keys "0", "1" and "2" added.
                    if (banners.size() < 4) {
                        int size = banners.size();

                        for (int k = 0; k < 4 - size; k++) {
                            banners.put(k + "", null);
                        }
                    }
                }

                holder.attendeeCardLayout.setBannerCategory(banners, TextUtils.isEmpty(AppCommunityFragment.mQuery));

                // The connect and chat buttons get listeners only for approved connections; the
                // card body always opens the profile.
                if (status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                    // Each listener keeps the cursor and position from this bind. If that cursor
                    // is closed later, onActionClick returns without acting.
                    holder.attendeeCardLayout.setActionOneClickListener(position, new AttendeeItemClickListener(holder.base, position, getCursor()));
                    holder.attendeeCardLayout.setActionFourClickListener(position, new AttendeeItemClickListener(holder.base, position, getCursor()));
                }
                holder.attendeeCardLayout.setMainViewClickListener(position, new AttendeeItemClickListener(holder.base, position, getCursor()));

            }
        }

        @Override
        public int getItemCount() {

            return (mCursor != null && !mCursor.isClosed()) ? mCursor.getCount() : 0;
        }

        /**
         * Holds the inflated item view and its card layout. Click listeners use base as their
         * anchor view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            final AttendeeCardLayout attendeeCardLayout;
            public final View base;

            ViewHolder(View base) {
                super(base);
                this.base = base;

                attendeeCardLayout = (AttendeeCardLayout) base.findViewById(R.id.attendeeCardLayout);
            }
        }

        /**
         * Handles clicks on the card body and its action buttons, using the cursor and position
         * captured at bind time.
         */
        private class AttendeeItemClickListener extends RecyclerViewItemClickListener {

            final Cursor cursor;
            int position;

            public AttendeeItemClickListener(View view, int position, Cursor cursor) {
                super(view, position);
                this.cursor = cursor;
                this.position = position;
            }

            @Override
            public void onClick(final View v) {
                // Clears any operations left from an earlier click before deciding what to do.
                batch.clear();

                // When attendee profiles are turned off for the app, every card click only shows a
                // message.
                if (!AttendeeApp.isAttendeeProfileEnabled()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.profile_disable_message), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A non-empty attendee uid other than "-1" means the user can act. Otherwise a
                // popup offers to open the profile editor.
                if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid())
                        && !AttendeeApp.getAttendeeUid().equals("-1")) {
                    onActionClick(v, cursor);
                } else {
                    // User is not authenticated
                    Bundle bundle = new Bundle();
                    bundle.putString("MESSAGE_TITLE", getResources().getString(R.string.update_profile_title));
                    bundle.putString("MESSAGE_TO_SHOW", getResources().getString(R.string.profile_update_message));
                    bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.update_button));
                    bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.cancel_button_text));
                    // Show User not in community alert
                    PopupManager.getInstance(getFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                        @Override
                        public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                            if (positiveResponse) {
                                startActivity(new Intent(getActivity(), EditProfileActivity.class));
                            }
                        }
                    }, v.getId());
                }
            }

            /**
             * Handle action click event on Cursor item
             *
             * @param v      {@link View}
             * @param cursor {@link Cursor}
             */
            private void onActionClick(View v, Cursor cursor) {

                // The captured cursor may have been replaced and closed by switchCursor since the
                // bind, so a closed cursor ends the click.
                if (cursor == null || cursor.isClosed()) {
                    return;
                }

                cursor.moveToPosition(position);
                final String uid = cursor.getString(cursor.getColumnIndex("uid"));
                final String token = cursor.getString(cursor.getColumnIndex("token"));
                cursor.getString(cursor.getColumnIndex("name_last"));

                switch (v.getId()) {

                    case R.id.cardItemActionButtonFirst:
                        // The status is taken when the popup opens, and the confirm handler uses
                        // that value even if it changed in the meantime.
                        final String status = getConnectionStatus(uid, token);

                        // Check current status
                        Bundle bundle = new Bundle();
                        bundle.putString("MESSAGE_TITLE", "" + ((TextView) v).getText());
                        bundle.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(1, status));
                        bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.yes_button));
                        bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.no_button));
                        // Show alert
                        PopupManager.getInstance(getFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                            @Override
                            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                                if (positiveResponse) {

                                    // Finds the connection record by token, or by connectionUid
                                    // when the token is "-1", and otherwise gets one for that key.
                                    // It is then marked dirty. An approved connection is switched
                                    // to CANCELLED.
                                    MyConnections myConnections;
                                    // If token is not '-1'
                                    if (!token.equals("-1")) {
                                        myConnections = MyConnections.findMyConnectionsByToken(token);
                                    } else {
                                        myConnections = MyConnections.findMyConnectionsByConnectionUid(uid);
                                    }

                                    if (myConnections == null) {
                                        // Create a new connection
                                        if (token.equals("-1")) {
                                            myConnections = MyConnections.getMyConnections(uid);
                                        } else {
                                            myConnections = MyConnections.getMyConnectionsByToken(token);
                                        }
                                    }

                                    if (myConnections.isNewRecord()) {
                                        myConnections.setUid("");
                                    } else {
                                        myConnections.setUid(myConnections.getUid());
                                    }

                                    myConnections.setConnectionUid(uid);
                                    myConnections.setToken(token);
                                    myConnections.setIsDirty(true);

                                    // Connection already ok, set cancel
                                    if (status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                                        myConnections.setStatus(UIUtil.ConnectionStatus.CANCELLED.name());
                                        AppTracker.trackEventRemoveConnectionConnections();

                                    }
                                    if (myConnections.getRequestDate() != 0L) {
                                        myConnections.setRequestDate(myConnections.getRequestDate());
                                    }

                                    // New records are inserted. Existing ones are updated through
                                    // a URI keyed the same way as the lookup: by connectionUid
                                    // when the token is "-1`, otherwise by token. Each URI carries
                                    // the caller-is-sync-adapter parameter.
                                    if (myConnections.isNewRecord()) {
                                        batch.add(ContentProviderOperation
                                                .newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI) /*URI*/)
                                                .withValues(myConnections.getContentValues())
                                                .build());
                                    } else {
                                        if (token.equals("-1")) {
                                            batch.add(ContentProviderOperation
                                                    .newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByConnectionUid(uid)) /*URI*/)
                                                    .withValues(myConnections.getContentValues())
                                                    .build());
                                        } else {
                                            batch.add(ContentProviderOperation
                                                    .newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByToken(token)) /*URI*/)
                                                    .withValues(myConnections.getContentValues())
                                                    .build());
                                        }
                                    }
                                    applyAttendeeBatch();
                                    mAdapter.notifyDataSetChanged();

                                    // After the local change, the connection list is requested
                                    // from the server, which shows the overlay until
                                    // actionCompleted.
                                    invokeConnectionList();
                                }
                            }
                        }, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);

                        break;

                    case R.id.cardItemActionButtonFourth: // CHAT button clicked
                        if (!TextUtils.isEmpty(uid)) {
                            // Chat opens only when the attendee appears in the approved-connection
                            // cursor, because getConnectionUid returns "" otherwise.
                            String conUID = getConnectionUid(uid, token);

                            if (!TextUtils.isEmpty(conUID)) {
                                AppTracker.trackEventChatConnections();
                                Intent chatConversation = new Intent(getActivity(), ChatConversationActivity.class);
                                chatConversation.putExtra("ReceiverUID", uid);
                                chatConversation.putExtra("ConUID", conUID);
                                chatConversation.putExtra("token", token);
                                startActivity(chatConversation);
                            }
                        }

                        break;

                    case R.id.mainLayout:
                        // View user profile
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("uid", uid);
                        intent.putExtra("SESSION_LIST_ENABLED_FLAG", mSessionListEnabled);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the letter index on the main thread after a short delay. It is not a Thread: start()
     * posts a runnable. running becomes true in setAttendeeCursor and false after a build or when
     * stopRunning is called, so at most one build runs for each cursor set.
     */
    private class LoadAttendeeIndexThread {

        Cursor attendeeCursor;
        private volatile boolean running = true;

        LoadAttendeeIndexThread() {
            // The section lists are fragment fields, so they are emptied here and again for each
            // new cursor, so that old sections are not mixed in.
            mSectionNames.clear();
            mSectionPositions.clear();
        }

        public void setAttendeeCursor(Cursor cursor) {
            mSectionNames.clear();
            mSectionPositions.clear();
            this.attendeeCursor = cursor;

            running = true;
        }

        public void stopRunning() {
            this.running = false;
        }

        public void start() {
            // new Handler() binds to the calling thread's looper, which is the main thread when
            // switchCursor calls this. The 500 ms delay lets the list redraw first. Walking the
            // cursor moves its position, but onBindViewHolder always moves to its own position
            // before reading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (running && attendeeCursor != null && !attendeeCursor.isClosed()) {

                        attendeeCursor.moveToFirst();
                        findSections();
                        mAttendeeRecyclerView.mScroller.notifyChanges(mSectionNames, mSectionPositions);
                        running = false;
                    }
                }
            }, 500);
        }

        /**
         * Walks name_first in cursor order and starts a section wherever the first trimmed
         * character differs from the previous row's. For example, Ann, Amy, Bob give A at 0 and B
         * at 2. The comparison is case-sensitive. Rows with empty names start no section, and
         * neither does the row after one. The list can be sorted by score, so a letter may appear
         * in several sections.
         */
        private void findSections() {
            int position = 0;

            if (!isVisible) {
                return;
            }

            int columnNameIndex = 0;
            if (attendeeCursor != null) {
                attendeeCursor.moveToFirst();
                columnNameIndex = attendeeCursor.getColumnIndex("name_first");
            } else {
                return;
            }
            do {

                // Checked on every row, so leaving the screen in the middle of a walk stops it
                // early.
                if (!isVisible) {
                    break;
                }

                if (position == 0) {
                    attendeeCursor.moveToFirst();
                }

                boolean needsSeparator = false;

                String title = attendeeCursor.getString(columnNameIndex);

                if (!TextUtils.isEmpty(title) && title.trim().length() > 0) {

                    char currentChar = title.trim().charAt(0);
                    if (position == 0) {
                        needsSeparator = true;
                    } else {
                        // Check for the previous element
                        attendeeCursor.moveToPrevious();
                        String previousStr = attendeeCursor.getString(columnNameIndex);
                        if (!TextUtils.isEmpty(previousStr) && !TextUtils.isEmpty(previousStr.trim())) {
                            char previousChar = previousStr.trim().charAt(0);
                            if (previousChar != currentChar) {
                                needsSeparator = true;
                            }
                        }
                    }
                    attendeeCursor.moveToPosition(position);

                    if (needsSeparator) {
                        mSectionNames.add("" + currentChar);
                        mSectionPositions.add(position);
                    }
                }
                position++;
            } while (attendeeCursor.moveToNext());
        }

    }
}
