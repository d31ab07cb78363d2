/*
 * Shows the signed-in user's approved connections as a searchable list and opens a chat with the
 * one tapped. Three loaders run in a chain: -2 reads user configs, -3 reads the display fields
 * those configs allow, and -1 reads approved connections once a name field is displayable. The
 * connection tokens and uids from loader -1 feed a raw SQL query on the local attendee database,
 * which runs on FriendsListWorkerThread and hands its cursor back to the UI thread. The activity
 * owns that cursor in mCursor, and the adapter reads it directly. Search text is kept in mQuery
 * and reruns loader -1.
 */
package com.dranovio.attendee;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovio.attendee.fragments.AppCommunityFragment;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.DownloadUtil;
import com.dranovio.attendee.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendsListActivity extends CSAMenuActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    private OnlineFriendsListAdapter mAdapter;
    private RecyclerView mAttendeeRecyclerView;
    public TextView mNoConnectionTxt;
    /**
     * Runs the attendee database query off the UI thread; onCreate starts it and onDestroy quits
     * it.
     */
    private FriendsListWorkerThread mWorkerThread;
    /**
     * Set once a display config lists name_first or name_last, and gates loader -1 in
     * invokeCursorLoader.
     */
    private boolean isConnectionAvailable = false;
    private SQLiteDatabase attendeeDb;
    private Cursor mCursor;
    /**
     * The last approved-connections cursor, kept so getConnectionUid can map a tapped attendee
     * back to its connection.
     */
    private Cursor myConnectionCursor;
    /**
     * Field names the display configs allow, rebuilt on every -3 load; they decide which name
     * parts are searched and shown.
     */
    private ArrayList<String> connectionTypeColumns;
    /**
     * Sort key for the unfiltered query; getAttendeeCursor rewrites it into an ORDER BY fragment.
     */
    private String mSortMode = "name_first";
    /**
     * Current search text; when empty, the list shows all connections sorted and grouped instead
     * of filtered.
     */
    public String mQuery = "";

    @Override
    public int getChildLayout() {
        return R.layout.activity_friends_list;
    }

    /**
     * Returns null while the attendee database is absent and starts its download, so callers must
     * check for null.
     */
    private SQLiteDatabase getAttendeeDb() {
        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
        if (db == null) {
            DownloadUtil.downloadAttendeeListDB();
        }
        return db;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        mAttendeeRecyclerView = (RecyclerView)findViewById(R.id.user_profile_recycler_view);
        mNoConnectionTxt = (TextView)findViewById(R.id.no_user_profile_label);

        // prepareHandler must come after start(), because getLooper only returns a looper for a
        // started thread, and postTask needs the handler it creates.
        mWorkerThread = new FriendsListWorkerThread("FriendsListThread");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mAttendeeRecyclerView.setLayoutManager(mLayoutManager);
        mAttendeeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new OnlineFriendsListAdapter();
        mAttendeeRecyclerView.setAdapter(mAdapter);

        // Starts the chain with the user-config loader; -2 is one of the ids allowed before any
        // connection config is known.
        invokeCursorLoader(-2, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker looper and closes the cursor this activity owns, which the loader
        // manager does not manage.
        mWorkerThread.quit();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * Loader -1 is skipped until isConnectionAvailable is true, so connections load only after a
     * display config allows a name field. An existing, non-reset loader is restarted so new args
     * and the current mQuery take effect, rather than returning its cached result.
     */
    public void invokeCursorLoader(int loaderId, Bundle arg) {
        if (!isFinishing()) {
            if (isConnectionAvailable || loaderId == -2 || loaderId == -3) {
                Loader<Cursor> loader = getSupportLoaderManager().getLoader(loaderId);
                if (loader != null && !loader.isReset()) {
                    getSupportLoaderManager().restartLoader(loaderId, arg, this);
                } else {
                    getSupportLoaderManager().initLoader(loaderId, arg, this);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.search_menu_item).setVisible(true);
        final MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
        // Collapsing the search view clears the filter by searching for the empty string.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // When expand, do nothing.
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // When collapse, refresh the list with an empty
                        // search string.
                        invokeSearch("");
                        return true;
                    }
                });

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null & getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text is ignored here, so clearing the filter goes through the close button
                // or collapse instead.
                if (!TextUtils.isEmpty(newText)) {
                    mQuery = newText;
                    invokeSearch(mQuery);
                }
                return false;
            }
        });

        // override the clear button action
        ImageView closeButton = (ImageView) searchView
                .findViewById(R.id.search_close_btn);
        // Clears the query, reloads the unfiltered list and collapses the view in one click.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                invokeSearch("");
                // collapse the search view
                searchMenuItem.collapseActionView();
            }
        });

        searchMenuItem.setVisible(AttendeeApp.isAttendeeSearchEnabled());
        // When the menu is rebuilt with a query still set, the search view is expanded and the
        // query is re-applied so the field matches the list.
        if (AttendeeApp.isAttendeeSearchEnabled() && !TextUtils.isEmpty(mQuery)) {
            searchMenuItem.expandActionView();
            searchView.setQuery(mQuery, true);
            invokeSearch(mQuery);
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    /**
     * Wraps the text in an ACTION_SEARCH intent so that in-app searches and delivered search
     * intents share handleSearchIntent.
     */
    private void invokeSearch(String query) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        handleSearchIntent(intent);
    }
    /**
     * Any search, including the empty one, stores the query and reloads connections through loader
     * -1.
     */
    public void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
            invokeCursorLoader(-1, null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // -1: approved connections, -2: user configs, -3: user display configs
        String selection, selectionArgs[];
        Loader<Cursor> loader = null;
        if (id == -1) {
            selection = "status=? ";
            selectionArgs = new String[]{UIUtil.ConnectionStatus.APPROVED.name()};
            loader = new CursorLoader(this, AppContract.MyConnections.CONTENT_URI,
                    AppCommunityFragment.MY_CONNECTION_COLUMNS, selection, selectionArgs, null);
        } else if (id == -2) {
            loader = new CursorLoader(this, AppContract.UserConfigs.CONTENT_URI,
                    AppCommunityFragment.USER_CONFIG_PROJECTION,
                    null, null, null);

        } else if (id == -3) {
            // Loader -3 needs args carrying the "selection" and "selectionArg" keys that
            // setUserConfig builds.
            selection = args.getString("selection");
            selectionArgs = args.getStringArray("selectionArg");
            loader = new CursorLoader(this, AppContract.UserDisplayConfigs.CONTENT_URI,
                    AppCommunityFragment.USER_DISPLAY_CONFIG_PROJECTION, selection, selectionArgs, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> item, Cursor data) {
        final int id = item.getId();
        if (id == -1) {
            String token = "";
            String uid = "" ;
            if (data != null && data.getCount() > 0) {
                myConnectionCursor = data;
                data.moveToFirst();

                // Builds two comma-separated lists of SQL-quoted values. Rows with token "-1"
                // contribute connectionUid to the uid list, and the others contribute their token.
                // For example, rows with token abc and token -1/connectionUid 42 give token
                // "'abc'" and uid "'42'".
                do {
                    String conToken = data.getString(data.getColumnIndex("token"));
                    if (conToken.equals("-1")) {
                        uid = uid + DatabaseUtils.sqlEscapeString(String.valueOf(data.getString(data.getColumnIndex("connectionUid")))) + ",";
                    } else {
                        token = token + DatabaseUtils.sqlEscapeString(conToken) + ",";
                    }
                } while (data.moveToNext());
                // Drops the trailing comma so the lists can go straight into IN(...).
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
                    final String finalUid = uid, finalToken = token;
                    // The database read runs on the worker thread, and only the cursor swap
                    // returns to the UI thread, because switchCursor touches views.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            final Cursor friendListCursor = getAttendeeCursor(finalToken, finalUid);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    switchCursor(friendListCursor);
                                }
                            });
                        }
                    };
                    mWorkerThread.postTask(runnable);
                }
            } else {
                displayNotAvailable();
            }
            // Skipped while a query is set, since rebuilding the menu would call invokeSearch
            // again and reload this loader in a cycle.
            if (TextUtils.isEmpty(mQuery)) {
                supportInvalidateOptionsMenu();
            }
        } else if (id == -2) {
            setUserConfig(data);
        } else if (id == -3) {
            setUserDisplayConfig(data);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switchCursor(null);
    }

    /**
     * Adopts the new cursor only if it has rows or a search is active. Otherwise the previous rows
     * stay in the adapter, and only the label reflects the empty result. A cursor that is not
     * adopted is closed here, so each cursor from getAttendeeCursor is either owned by mCursor or
     * closed.
     */
    private void switchCursor(Cursor newCursor) {
        if (newCursor != null && !newCursor.isClosed()) {
            if (newCursor.getCount() > 0 || !TextUtils.isEmpty(mQuery)) {
                Cursor oldCursor = mCursor;
                mCursor = newCursor;

                // The old cursor is closed only after mCursor points at the new one, so the
                // adapter never reads a closed cursor.
                if (oldCursor != null && !oldCursor.isClosed()) {
                    oldCursor.close();
                }
                mAdapter.changeCursor();
                mAdapter.notifyDataSetChanged();
            }
            // toggle visibility of attendee list
            updateNotAvailableLabelVisibility(newCursor);
            if (newCursor != mCursor) {
                newCursor.close();
            }
        }
    }
    /**
     * A null cursor leaves the views unchanged; an empty one hides the list and shows the
     * no-connection label.
     */
    private void updateNotAvailableLabelVisibility(Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                mAttendeeRecyclerView.setVisibility(View.VISIBLE);
                mNoConnectionTxt.setVisibility(View.GONE);
            } else {
                displayNotAvailable();
            }
        }
    }
    private void displayNotAvailable() {
        mAttendeeRecyclerView.setVisibility(View.GONE);
        mNoConnectionTxt.setVisibility(View.VISIBLE);
    }
    public ArrayList<String> getConnectionTypeColumns() {
        if (connectionTypeColumns == null) {
            connectionTypeColumns = new ArrayList<>();
        }
        return connectionTypeColumns;
    }
    /**
     * Turns each PROFILE config row with a uid into a "configUid=? OR " term with its uid as an
     * argument. For example, uids u1 and u2 give "configUid=? OR configUid=? " with args [u1, u2],
     * which is then passed to loader -3. With no such rows, the empty-state label is shown.
     */
    private void setUserConfig(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            String userConfigClause = "";
            List<String> strSelection = new ArrayList<>();
            cursor.moveToFirst();
            do {
                String module =  cursor.getString(cursor.getColumnIndex("name"));
                if (!TextUtils.isEmpty(module)) {
                    switch (module) {
                        case "PROFILE": {
                            String uid = cursor.getString(cursor.getColumnIndex("uid"));
                            if (!TextUtils.isEmpty(uid)) {
                                userConfigClause = userConfigClause + "configUid=? OR ";
                                strSelection.add(uid);
                            }
                        }
                        break;
                    }
                }
            } while (cursor.moveToNext());
            if (userConfigClause.length()>0) {
                if (userConfigClause.endsWith("OR ")) {
                    // Removes the final "OR " (3 characters) so the clause ends on a complete
                    // term.
                    userConfigClause = userConfigClause.substring(0, userConfigClause.length() - 3);
                }
            }
            if (!TextUtils.isEmpty(userConfigClause)) {
                Bundle bundle = new Bundle();
                bundle.putString("selection", userConfigClause);
                bundle.putStringArray("selectionArg", strSelection.toArray(new String[strSelection.size()]));
                invokeCursorLoader(-3, bundle);
                return;
            }
        }
        displayNotAvailable();
    }

    /**
     * Collects every display field name, closes the cursor, and continues to loader -1 only when a
     * name field is present; otherwise the empty state is shown.
     */
    private void setUserDisplayConfig(Cursor cursor) {
        getConnectionTypeColumns().clear();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String fieldName = cursor.getString(cursor.getColumnIndex("fieldName"));
                getConnectionTypeColumns().add(fieldName);
                if (fieldName.equals("name_first") ||
                        fieldName.equals("name_last") ){
                    isConnectionAvailable = true;
                }

            } while (cursor.moveToNext());
            cursor.close();
            if (isConnectionAvailable) {
                invokeCursorLoaderForConfigFlag();
                return;
            }
        }
        displayNotAvailable();
    }

    /**
     * Repeats the isConnectionAvailable check that invokeCursorLoader also applies for id -1.
     */
    private void invokeCursorLoaderForConfigFlag() {
        if (isConnectionAvailable) {
            invokeCursorLoader(-1, null);
        }
    }

    /**
     * Builds the WHERE clause as text. Search terms use bound ? arguments, while tokens and uids
     * are inlined as the already-quoted lists from onLoadFinished. For query "ann" with both name
     * fields and token 'abc', the clause is " WHERE  (name_first || ' ' || name_last LIKE ? OR
     * name_first LIKE ? OR name_last LIKE ?  ) AND (token IN('abc') )" with "%ann%" bound three
     * times. Returns null when the database or the attendee table is missing, or when the query
     * throws.
     */
    private Cursor getAttendeeCursor(String token, String uid) {
        Cursor cur = null;
        String query = "";
        List<String> queryArgs = new ArrayList<>();
        // Takes a local copy of the field, because this runs on the worker thread while the UI
        // thread can change mQuery.
        final String mQuery = this.mQuery;
        if (!TextUtils.isEmpty(mQuery) && (getConnectionTypeColumns().contains("name_first") || getConnectionTypeColumns().contains("name_last"))) {
            if (query.length() > 0) {
                query = query + " AND ";
            } else {
                query = query + " WHERE ";
            }
            query = query+ " (";
            // The concatenated form lets a query that spans both names, such as "ann lee", match
            // when both name fields are displayed.
            if (getConnectionTypeColumns().contains("name_first") & getConnectionTypeColumns().contains("name_last")) {
                query = query + "name_first || ' ' || name_last LIKE ? OR ";
                queryArgs.add("%" + mQuery + "%");
            }
            if (getConnectionTypeColumns().contains("name_first")) {
                query = query + "name_first LIKE ? OR ";
                queryArgs.add("%" + mQuery + "%");
            }
            if (getConnectionTypeColumns().contains("name_last")) {
                query = query + "name_last LIKE ? OR ";
                queryArgs.add("%" + mQuery + "%");
            }

            if (query.length() > 0) {
                if (query.endsWith(" OR ")) {
                    // Cuts the last "OR " (3 characters) of the trailing " OR ", leaving a space
                    // before the closing parenthesis.
                    query = query.substring(0, query.length() - 3);
                }
            }
            query = query + " )";
        }
        // Without a search, the clause is a plain WHERE that matches either list, for example "
        // WHERE token IN('abc')  OR uid IN('42') ".
        if (TextUtils.isEmpty(mQuery)) {

            if (token.length() > 0) {
                query = query + " WHERE token IN("+token+") ";
            }
            if (uid.length()>0) {
                if (token.length() > 0) {
                    query = query + " OR ";
                } else {
                    query = query + " WHERE ";
                }
                query = query + "uid IN("+uid+") ";
            }

        } else {
            if (token.length() > 0) {
                query = query + " AND (token IN("+token+") ";
            }
            if (uid.length()>0) {
                if (token.length() > 0) {
                    query = query + " OR ";
                } else {
                    query = query + " AND (";
                }
                query = query + "uid IN("+uid+") ";
            }
            query = query + ")";
        }
        // Maps the sort key to an ORDER BY fragment: name_first sorts case-insensitively,
        // name_last sorts descending, and sortByScore uses the scoreCount alias.
        switch (mSortMode) {
            case "name_first":
                mSortMode = mSortMode+" COLLATE NOCASE ";
                break;
            case "name_last":
                mSortMode = mSortMode+" DESC ";
                break;

            case "sortByScore": {
                mSortMode = "scoreCount";
            }
            break;


        }
        try {
            String sortColumn = "";
            String sortOrder = "";
            // Scoring, grouping and ordering apply only to the unfiltered list. A search returns
            // rows in database order with no scoreCount column.
            if (TextUtils.isEmpty(mQuery)) {
                sortColumn = ", SUM(demographicScore+productInterestScore+sessionScore) AS scoreCount";
                sortOrder = " GROUP BY token, uid ORDER BY "+mSortMode+", name_first";
            }

            attendeeDb = getAttendeeDb();
            if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("attendee")) {
                cur = attendeeDb.rawQuery("SELECT * "+ sortColumn +" FROM attendee "+query+sortOrder , queryArgs.toArray(new String[queryArgs.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * Finds the approved connection for a tapped attendee and returns that connection row's "uid",
     * or "" if none matches. A real token is matched on the token column; otherwise the attendee
     * uid is matched on connectionUid, mirroring how onLoadFinished split the rows. Each call
     * rewinds the shared cursor.
     */
    private String getConnectionUid(String uid, String token) {
        if (myConnectionCursor != null && myConnectionCursor.getCount() > 0) {
            myConnectionCursor.moveToFirst();
            if (!TextUtils.isEmpty(token) && !token.equals("-1")) {
                do {
                    String connectionToken = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("token"));
                    if (!TextUtils.isEmpty(connectionToken)) {
                        if (connectionToken.equals(token)) {
                            return myConnectionCursor.getString(myConnectionCursor.getColumnIndex("uid"));
                        }
                    }
                } while (myConnectionCursor.moveToNext());
            } else if (!TextUtils.isEmpty(uid)){
                myConnectionCursor.moveToFirst();
                do {
                    String connectionUid = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("connectionUid"));

                    if (!TextUtils.isEmpty(connectionUid) && !TextUtils.isEmpty(uid) && connectionUid.equals(uid)) {
                        return myConnectionCursor.getString(myConnectionCursor.getColumnIndex("uid"));
                    }
                }while (myConnectionCursor.moveToNext());
            }
        }
        return "";
    }

    /**
     * Captures the cursor and row position at bind time, and reads that row when clicked.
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
        public void onClick(View v) {
            // A cursor that was replaced and closed since binding makes the click do nothing.
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(position);
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                if (!TextUtils.isEmpty(uid)) {
                    String conUID = getConnectionUid(uid, token);
                    if (!TextUtils.isEmpty(conUID)) {
                        AppTracker.trackEventChatConnections();
                        // The list activity finishes before the chat starts, so back navigation
                        // from the chat skips this list.
                        finish();
                        Intent chatConversation = new Intent(FriendsListActivity.this, ChatConversationActivity.class);
                        chatConversation.putExtra("ReceiverUID", uid);
                        chatConversation.putExtra("ConUID", conUID);
                        chatConversation.putExtra("token", token);
                        startActivity(chatConversation);
                    }
                }
            }
        }
    }
    /**
     * Reads rows straight from the activity's mCursor; changeCursor and getCursor only refer to
     * that field.
     */
    private class OnlineFriendsListAdapter  extends RecyclerView.Adapter<OnlineFriendsListAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView attendeeName;
            public final View base;
            ViewHolder(View base) {
                super(base);
                this.base = base;
                attendeeName = (TextView) base.findViewById(R.id.text1);
            }
        }
        public void changeCursor() {
            if (mCursor != null) {
                this.notifyDataSetChanged();
            }
        }
        public Cursor getCursor() {
            return mCursor;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String firstName, lastName;
            Cursor cursor = getCursor();
            // Names are shown only for fields the display config allows, each followed by a space,
            // and are joined with an extra space.
            if (cursor.moveToPosition(position)) {
                firstName = cursor.getString(cursor.getColumnIndex("name_first"));
                lastName = cursor.getString(cursor.getColumnIndex("name_last"));

                if (!TextUtils.isEmpty(firstName) && getConnectionTypeColumns().contains("name_first")) {
                    firstName = firstName +" ";
                } else {
                    firstName = "";
                }
                if (!TextUtils.isEmpty(lastName) && getConnectionTypeColumns().contains("name_last")) {
                    lastName = lastName + " ";
                } else {
                    lastName = "";
                }
                // Html.fromHtml turns any HTML in the stored names into plain text before the
                // match position is computed.
                String fullName = Html
                        .fromHtml(firstName + " "
                                + lastName).toString();
                SpannableStringBuilder fullNameSpanText = new SpannableStringBuilder(
                        fullName);
                // Highlights the first case-insensitive match of the query. For example, in "ann
                // lee" the query "Lee" is found at 4 and shaded from 4 to 7.
                if (!TextUtils.isEmpty(mQuery)) {
                    int startIndex = fullName.toLowerCase().indexOf(
                            mQuery.toLowerCase());
                    if (startIndex > -1) {
                        fullNameSpanText
                                .setSpan(
                                        new BackgroundColorSpan(getResources()
                                                .getColor(R.color.gray)),
                                        startIndex,
                                        startIndex
                                                + mQuery.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }

                holder.attendeeName.setText(fullNameSpanText);
                holder.attendeeName.setTextColor(getResources().getColor(R.color.black));
                // A new listener is attached on every bind, so it always holds the current
                // position and cursor.
                holder.attendeeName.setOnClickListener(new AttendeeItemClickListener(holder.base, position, getCursor()));
            }
        }

        /**
         * Reports zero when no cursor is open, which keeps the list empty until switchCursor
         * adopts one.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if (mCursor != null && !mCursor.isClosed()) {
                count = mCursor.getCount();
            }
            return count;
        }

    }
    /**
     * A HandlerThread with one handler that runs posted tasks in order on its looper.
     */
    public static class FriendsListWorkerThread extends HandlerThread {
        private Handler mWorkerHandler;

        public FriendsListWorkerThread(String name) {
            super(name);
        }

        public void postTask(Runnable task){
            mWorkerHandler.post(task);
        }

        /**
         * Must be called after start(); postTask before this finds no handler.
         */
        public void prepareHandler(){
            mWorkerHandler = new Handler(getLooper());
        }
    }
}
