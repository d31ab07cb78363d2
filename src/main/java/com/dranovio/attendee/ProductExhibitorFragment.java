/*
 * Shows the exhibitors linked to products, read from the local store through ManagedObjectContext,
 * in a list that can be filtered by name, sorted by booth and refreshed by pulling down.
 * onActivityCreated builds the first cursor and the adapter and picks which of list, spinner or
 * empty message to show. A pull starts GetProductExhibitorDataTask, which runs
 * ProductListWebAction in the background, records its state in DataUpdater and then broadcasts
 * PRODUCT_EXHIBITOR_UPDATED. The receiver, registered only between onResume and onPause, answers
 * with refreshExhibitorList. Every requery goes through getNewExhibitorsCursor, which reads the
 * shared fields filterConstraint and sortByBooth, so those fields must be set before the cursor is
 * rebuilt.
 */
package com.dranovio.attendee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranovio.attendee.models.Exhibitor_Product;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.ui.AttendeeListCursorAdapter;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.webservices.AuthenticatedWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.attendee.webservices.ProductListWebAction;
import com.dranovio.webservices.WebAction;

public class ProductExhibitorFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    ListView productExhibitorListView;

    ExhibitorCursorAdapter productExhibitorAdapter;

    /**
     * Replaced by a new task on each pull-to-refresh; it is never cancelled here.
     */
    private GetProductExhibitorDataTask getProductExhibitorDataTask;

    /**
     * Holds the actions of the latest refresh; onRefresh fills it with a single
     * ProductListWebAction.
     */
    private WebAction[] webActions;
    private final Object lock = new Object();

    /**
     * Read by getNewExhibitorsCursor to build the name filter; "" matches every name.
     */
    public CharSequence filterConstraint = "";

    ProgressBar mProgressbar;

    TextView noExhibitors;
    /**
     * False until sortByBooth(boolean) is called; picks the "sortBooth" or the "name" ordering for
     * each query.
     */
    boolean sortByBooth;

    SwipeRefreshLayout exhibitorRefreshLayout;

    /**
     * Columns requested from the store, also used for the empty MatrixCursor, so the adapter sees
     * the same columns whether or not the query worked.
     */
    private static final String[] EXHIBITOR_COLUMNS = new String[]{
            "_id", "uid",
            "name", "mine",
            "location", "visited",
            "matchType", "isFeatured", "showCode"};

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments.
     */
    public static ProductExhibitorFragment newInstance() {
        ProductExhibitorFragment fragment = new ProductExhibitorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ProductExhibitorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_exhibitor_list,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Cursor exhibitorCursor = getNewExhibitorsCursor();
        // A null cursor means the query threw; an empty cursor with the expected columns keeps the
        // adapter and the count check below working.
        if (exhibitorCursor == null) {
            exhibitorCursor = new MatrixCursor(EXHIBITOR_COLUMNS);
        }

        AnalyticUtil.sendScreenView(
                ((CSABaseActivity) getActivity()).getEasyTracker(),
                getString(R.string.new_product_exhibitors_track_screen));

        // Views are found through the activity instead of rootView, which works because the
        // fragment's view is attached by the time onActivityCreated runs.
        productExhibitorListView = (ListView) getActivity().findViewById(
                R.id.productexhibitorlist);
        mProgressbar = (ProgressBar) getActivity().findViewById(
                R.id.progress_exhibitor);
        noExhibitors = (TextView) getActivity()
                .findViewById(R.id.no_exhibitors);

        exhibitorRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.productsExhibitorRefreshLayout);

        // Binds "name" and "location" to the two text views; "name" is passed as the sort column
        // and the booth flag as it stands now.
        productExhibitorAdapter = new ExhibitorCursorAdapter(getActivity(),
                R.layout.product_exhibitor_list_item, exhibitorCursor,
                new String[]{"name", "location"}, new int[]{
                R.id.exhibitor_name_text_view, R.id.exhibitor_booth}, 0, "name", sortByBooth);

        productExhibitorListView.setAdapter(productExhibitorAdapter);
        productExhibitorListView.setTextFilterEnabled(true);
        productExhibitorListView.setFastScrollEnabled(true);
        exhibitorRefreshLayout.setOnRefreshListener(this);
        productExhibitorListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Gives 0 when no rows are laid out, so an empty list still counts as scrolled to
                // the top.
                int topRowVerticalPosition = (productExhibitorListView == null || productExhibitorListView.getChildCount() == 0) ?
                        0 : productExhibitorListView.getChildAt(0).getTop();
                // Pull-to-refresh is allowed only at the very top, e.g. first item 0 with top -12
                // disables it, while first item 0 with top 0 enables it.
                exhibitorRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
            }
        });

        productExhibitorListView.setOnItemClickListener(productExhibitorClick);
        // With no rows, the empty message is shown only once the product list request has already
        // run; before that the spinner stands in for the coming data.
        if (exhibitorCursor.getCount() == 0) {
            if (ProductListWebAction.isHasExecuted()) {
                mProgressbar.setVisibility(View.GONE);
                noExhibitors.setVisibility(View.VISIBLE);
            } else {
                noExhibitors.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.VISIBLE);
            }

            productExhibitorListView.setVisibility(View.GONE);
        } else {
            mProgressbar.setVisibility(View.GONE);
            noExhibitors.setVisibility(View.GONE);

            productExhibitorListView.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        super.onPause();
        // Paired with onResume, so list refreshes only happen while the fragment is resumed.
        AttendeeApp.removeObserver(productExhibitorBroadcastReceiver);
    }

    public void onResume() {
        super.onResume();
        AttendeeApp.addObserver(productExhibitorBroadcastReceiver,
                new IntentFilter("com.dranovio.attendee.PRODUCT_EXHIBITOR_UPDATED"));
    }

    @Override
    public void onRefresh() {
        webActions = new NativeWebAction[]{new ProductListWebAction()};

        // API 11 and later pass the thread pool executor explicitly; older versions call plain
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getProductExhibitorDataTask = new GetProductExhibitorDataTask();
            getProductExhibitorDataTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, webActions[0]);
        } else {
            getProductExhibitorDataTask = new GetProductExhibitorDataTask();
            getProductExhibitorDataTask.execute(webActions[0]);
        }
    }


    /**
     * Returns null when the query throws an SQLException or RuntimeException, and callers must
     * handle that.
     */
    private Cursor getNewExhibitorsCursor() {
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        Cursor c = null;
        try {
            String filter = "";
            // Since any length is 0 or more, a filter is always built; an empty constraint gives
            // LIKE '%%', and "O'Neil" gives name LIKE '%O''Neil%'.
            if (filterConstraint.length() >= 0) {
                // Quotes are doubled so the constraint stays inside the SQL string literal
                filter = "name" + " LIKE '%"
                        + filterConstraint.toString().replace("'", "''") + "%'";
            }

            c = moc.queryRelatedEntities(Exhibitor_Product.class,
                    Product.class, EXHIBITOR_COLUMNS, filter, sortByBooth ? "sortBooth" : "name",
                    true);
        } catch (SQLException se) {
            Log.e("V3", "!!!!!!!!!!!!!!!!SQLException: "
                    + se.getLocalizedMessage());
        } catch (RuntimeException se) {
            se.printStackTrace();
            Log.e("V3", "!!!!!!!!!!!!!!!!RuntimeException: "
                    + se.getLocalizedMessage());
        }

        return c;
    }

    /**
     * The constraint is stored before filtering because runQueryOnBackgroundThread ignores its
     * argument and reads filterConstraint.
     */
    public void filterProductExhibitor(String newFilter) {
        filterConstraint = newFilter;
        productExhibitorAdapter.getFilter().filter(newFilter);
    }

    /**
     * The flag must be set before the requery, as getNewExhibitorsCursor reads it to choose the
     * order.
     */
    public void sortByBooth(boolean sortBooth) {
        sortByBooth = sortBooth;
        if (productExhibitorAdapter.getCursor() != null)
            productExhibitorAdapter.getCursor().close();
        productExhibitorAdapter.changeCursor(getNewExhibitorsCursor());
        productExhibitorAdapter.notifyDataSetChanged();
    }

    /**
     * A null cursor, from a failed query, leaves the list and its visibility unchanged.
     */
    public void refreshExhibitorList() {
        Cursor temp = getNewExhibitorsCursor();
        if (temp != null) {
            if (temp.getCount() > 0) {
                if (productExhibitorAdapter.getCursor() != null)
                    productExhibitorAdapter.getCursor().close();
                productExhibitorAdapter.changeCursor(temp);

                mProgressbar.setVisibility(View.GONE);
                noExhibitors.setVisibility(View.GONE);
                productExhibitorListView.setVisibility(View.VISIBLE);
            } else {
                // An empty result is closed at once and the old cursor stays in the adapter while
                // the list is hidden.
                temp.close();
                noExhibitors.setVisibility(View.VISIBLE);
                mProgressbar.setVisibility(View.GONE);
                productExhibitorListView.setVisibility(View.GONE);
            }
        }
    }

    private BroadcastReceiver productExhibitorBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Received a broadcast, so let's refresh the list.
            synchronized (lock) {
                refreshExhibitorList();
            }
        }
    };

    AdapterView.OnItemClickListener productExhibitorClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // moveToPosition returns false for a position past the cursor's rows, so such a click
            // does nothing.
            if (productExhibitorAdapter != null
                    && productExhibitorAdapter.getCursor().moveToPosition(position)) {

                String uid = productExhibitorAdapter.getCursor().getString(
                        productExhibitorAdapter.getCursor().getColumnIndex(
                                "uid"));
                Intent intent = new Intent(getActivity(),
                        ExhibitorInfoActivity.class);
                intent.putExtra("uid", uid);
                // Opens the detail screen with the row's uid under request code 1.
                startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Runs web actions one after another off the main thread and then tells the app the exhibitor
     * data may have changed.
     */
    private class GetProductExhibitorDataTask extends
            AsyncTask<WebAction, String, Boolean> {
        @Override
        protected Boolean doInBackground(WebAction... webactions) {
            for (WebAction webAction : webactions) {
                // An action that DataUpdater already marks as updating is skipped, so two
                // refreshes do not run the same request at once.
                if (DataUpdater.getInstance().getWebActionState(
                        webAction.getAction()) == WebAction.STATE_UPDATING) {
                    continue;
                }
                // Native actions that need no login always run; authenticated ones run only while
                // a user is logged in.
                if ((webAction instanceof NativeWebAction
                        && !(webAction instanceof AuthenticatedWebAction))
                        || (AttendeeApp.isUserAuthenticated() && webAction instanceof AuthenticatedWebAction)) {
                    // Marked updating before the synchronous call so a concurrent task sees it and
                    // skips.
                    DataUpdater.getInstance().setWebActionState(
                            webAction.getAction(), NativeWebAction.STATE_UPDATING);

                    webAction.executeInSameThread();

                    // Record the outcome of the request.
                    boolean success = webAction.success();
                    if (success) {
                        DataUpdater.getInstance().setWebActionState(
                                webAction.getAction(),
                                NativeWebAction.STATE_COMPLETE);
                    } else {
                        DataUpdater.getInstance().setWebActionState(
                                webAction.getAction(), NativeWebAction.STATE_FAILED);
                    }
                }
            }

            // Returns true whatever each action's outcome, so onPostExecute cannot tell success
            // from failure.
            return true;
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Runs on the main thread; the spinner stops and the broadcast goes out even when
            // every action was skipped or failed.
            exhibitorRefreshLayout.setRefreshing(false);
            AttendeeApp.sendNotification(new Intent(
                    "com.dranovio.attendee.PRODUCT_EXHIBITOR_UPDATED"));
        }
    }

    /**
     * Leaves the row layout to AttendeeListCursorAdapter and only swaps how filtering queries.
     */
    private class ExhibitorCursorAdapter extends AttendeeListCursorAdapter {

        public ExhibitorCursorAdapter(Context context, int layout, Cursor c,
                                      String[] from, int[] to, int flags, String sortColumn, boolean sortbyBooth) {
            // The flags argument is dropped and 0 is passed on.
            super(context, layout, c, from, to, 0, sortColumn, sortbyBooth);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View row = super.getView(position, convertView, parent);

            return row;
        }

        /**
         * Filtering requeries the store with the stored constraint and sort order instead of the
         * constraint passed in.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            return getNewExhibitorsCursor();
        }
    }

    /**
     * Closes the adapter's cursor when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (productExhibitorAdapter.getCursor() != null)
            productExhibitorAdapter.getCursor().close();
    }

}
