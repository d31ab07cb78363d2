/*
 * Shows a searchable, pull-to-refresh list of product categories read from the local
 * ManagedObjectContext store, with each row labelled by its product count and each tap opening
 * ProductListActivity for that category. onActivityCreated builds the adapter over a categories
 * cursor, falling back to an empty MatrixCursor, and chooses between the list, an empty-state
 * message and a progress bar. A swipe starts a background task that runs the categories web action
 * while tracking its state in DataUpdater, then broadcasts an update intent. The receiver,
 * registered only between onResume and onPause, answers that intent by calling
 * refreshCategoriesList, which swaps in a fresh cursor. filterProductlist stores the query in
 * filterConstraint, and the adapter's background query reads that field to build its LIKE clause.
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

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Product_ExhibitorCategories;
import com.dranovio.attendee.ui.AttendeeListCursorAdapter;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.webservices.AuthenticatedWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.ExhibitorCategoriesWebAction;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.attendee.webservices.ProductListWebAction;
import com.dranovio.webservices.WebAction;

public class ProductCategoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Monitor the broadcast receiver holds while it calls refreshCategoriesList.
     */
    private final Object lock = new Object();
    ListView productCategoryListView;
    ProductCategoriesCursorAdapter mProductCategoryListAdapter;
    ProgressBar mProductCategoryProgressbar;
    SwipeRefreshLayout categoriesRefreshLayout;
    /**
     * Read by getNewExhibitorCategoriesCursor on every query, so whatever value is here when the
     * adapter filters decides which rows come back.
     */
    public CharSequence filterConstraint = "";
    TextView mNoCategories;
    /**
     * Replaced with a new one-element array on each refresh.
     */
    private WebAction[] webActions;
    private GetProductCategoryDataTask mGetProductCategoryDataTask;
    AdapterView.OnItemClickListener productCategoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If the position cannot be reached, the tap does nothing; otherwise the row's _id
            // goes in the bundle under PRODUCT_CATEGORY_UID and its name becomes the product_title
            // extra.
            if (mProductCategoryListAdapter.getCursor().moveToPosition(position)) {
                long exhib_cat_UID = mProductCategoryListAdapter.getCursor().getLong(mProductCategoryListAdapter.getCursor().getColumnIndex("_id"));
                String categoryName = mProductCategoryListAdapter.getCursor().getString(mProductCategoryListAdapter.getCursor().getColumnIndex("name"));
                Intent productDetail = new Intent(getActivity().getApplicationContext(), ProductListActivity.class);
                productDetail.putExtra("product_title", categoryName);
                Bundle bundle = new Bundle();
                bundle.putLong(AttendeeAppConstants.PRODUCT_CATEGORY_UID, exhib_cat_UID);
                productDetail.putExtras(bundle);
                startActivity(productDetail);
            }
        }
    };

    /**
     * Gives the fragment an empty arguments bundle; nothing here reads it back.
     */
    public static ProductCategoriesFragment newInstance() {
        ProductCategoriesFragment fragment = new ProductCategoriesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_categories_list, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume added, so update broadcasts sent while the
        // fragment is paused never reach refreshCategoriesList.
        AttendeeApp.removeObserver(productCategoriesBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        AttendeeApp.addObserver(productCategoriesBroadcastReceiver,
                new IntentFilter("com.dranovio.attendee.PRODUCT_CATEGORIES_UPDATED"));
    }

    /**
     * Used both as the query projection and as the schema of the empty fallback MatrixCursor, so
     * the adapter sees the same column names either way.
     */
    private static final String[] CATEGORIES_COLUMNS = {"_id",
            "uid", "name", "type", "sequence"};
    private static final String[] PRODUCT_COLUMNS = {"_id",
            "uid", "name", "showCode", "desc"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticUtil.sendScreenView(((CSABaseActivity) getActivity()).getEasyTracker(), getString(R.string.new_product_product_categories_track_screen));
        // Views are looked up through the activity rather than the inflated root view, so these
        // ids must already be in the activity's hierarchy when this runs.
        productCategoryListView = (ListView) getActivity().findViewById(R.id.productCategoryList);
        mProductCategoryProgressbar = (ProgressBar) getActivity().findViewById(R.id.progress_product_categories);
        categoriesRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.productsCategoriesRefreshLayout);
        mNoCategories = (TextView) getActivity().findViewById(R.id.no_categories);

        mProductCategoryProgressbar.setVisibility(View.VISIBLE);
        Cursor categoriesCursor = getNewExhibitorCategoriesCursor();
        // Null means the query threw. The empty MatrixCursor keeps the adapter and the getCount
        // check below working on a non-null cursor.
        if (categoriesCursor == null) {
            categoriesCursor = new MatrixCursor(CATEGORIES_COLUMNS);
        }
        mProductCategoryListAdapter = new ProductCategoriesCursorAdapter(
                getActivity(),
                R.layout.exhibitor_category_item,
                categoriesCursor,
                new String[]{"name"},
                new int[]{R.id.category_name}, 0, "name", false);

        productCategoryListView.setTextFilterEnabled(true);
        productCategoryListView.setFastScrollEnabled(true);
        productCategoryListView.setAdapter(mProductCategoryListAdapter);
        productCategoryListView.setOnItemClickListener(productCategoryClickListener);
        categoriesRefreshLayout.setOnRefreshListener(this);
        productCategoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only allow pull-to-refresh when the list is scrolled to the very top
                int topRowVerticalPosition =
                        (productCategoryListView == null || productCategoryListView.getChildCount() == 0) ?
                                0 : productCategoryListView.getChildAt(0).getTop();
                // Example: if the first item is visible with its top at 0, refresh is enabled. If
                // the list has scrolled 12 pixels so that top is -12, refresh is disabled even
                // though firstVisibleItem is still 0.
                categoriesRefreshLayout.setEnabled((firstVisibleItem == 0) &&
                        (topRowVerticalPosition >= 0));
            }
        });
        // With no rows, the message appears only once ProductListWebAction reports it has run;
        // until then the spinner stays up and the update broadcast is expected to fill the list.
        if (categoriesCursor.getCount() == 0) {
            if (ProductListWebAction.isHasExecuted()) {
                mNoCategories.setVisibility(View.VISIBLE);
                mProductCategoryProgressbar.setVisibility(View.GONE);
            } else {
                mNoCategories.setVisibility(View.GONE);
                mProductCategoryProgressbar.setVisibility(View.VISIBLE);
            }
            productCategoryListView.setVisibility(View.GONE);
        } else {
            mProductCategoryProgressbar.setVisibility(View.GONE);
            mNoCategories.setVisibility(View.GONE);
            productCategoryListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-runs the category query whenever the list is filtered and adds a product count to each
     * row.
     */
    private class ProductCategoriesCursorAdapter extends AttendeeListCursorAdapter {

        public ProductCategoriesCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String indexColumnName, boolean sortBooth) {
            super(context, layout, c, from, to, 0, indexColumnName, sortBooth);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // The constraint argument is ignored; the filter text comes from filterConstraint,
            // which filterProductlist sets before starting the filter.
            return getNewExhibitorCategoriesCursor();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);

            // Each row shown runs its own product query for its category's _id. Any exception
            // leaves the row's count text unchanged.
            try {
                Cursor cursor = getCursor();
                if (cursor.moveToPosition(position)) {
                    TextView productCount = (TextView) row.findViewById(R.id.product_count);
                    productCount.setText("Products :" + getProductsCountForCategories(cursor.getLong(cursor.getColumnIndex("_id"))));
                }
            } catch (Exception e) {
            }
            return row;
        }
    }

    /**
     * Builds a LIKE filter on name by doubling single quotes in the constraint, e.g. Kid's becomes
     * name LIKE '%Kid''s%', and returns the rows sorted by name. Returns null after logging if the
     * query throws an SQLException or other RuntimeException.
     */
    private Cursor getNewExhibitorCategoriesCursor() {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Cursor cursors = null;
        try {
            String filter ="";
            if (filterConstraint.length() >= 0) {
                filter = "name" + " LIKE " + "'%" + filterConstraint.toString().replace("'", "''") + "%'";
            }
            cursors = context.queryRelatedEntities(Product_ExhibitorCategories.class, Product.class, CATEGORIES_COLUMNS, filter,
                    "name", true);

        } catch (SQLException se) {
            Log.e("V3", "!!!!!!!!!!!!!!!!SQLException: " + se.getLocalizedMessage());
        } catch (RuntimeException se) {
            se.printStackTrace();
            Log.e("V3", "!!!!!!!!!!!!!!!!RuntimeException: " + se.getLocalizedMessage());
        }

        return cursors;
    }

    /**
     * Opens a cursor only to read its row count and then closes it; a null cursor counts as 0.
     */
    private int getProductsCountForCategories(long product_cat_uid) {
        Cursor productsCursor = getProductsForCategories(product_cat_uid);
        int count = 0;
        if (productsCursor != null) {
            count = productsCursor.getCount();
            productsCursor.close();
        }
        return count;
    }

    /**
     * Fetches the products related to one category uid, sorted by name and unfiltered; returns
     * null after logging if the query throws.
     */
    private Cursor getProductsForCategories(long product_cat_uid) {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Cursor cursors = null;
        try {
            cursors = context.queryRelatedEntities(Product_ExhibitorCategories.class, ProductCategory.class, product_cat_uid, PRODUCT_COLUMNS, null,
                    "name", true);

        } catch (SQLException se) {
            Log.e("V3", "!!!!!!!!!!!!!!!!SQLException: " + se.getLocalizedMessage());
        } catch (RuntimeException se) {
            se.printStackTrace();
            Log.e("V3", "!!!!!!!!!!!!!!!!RuntimeException: " + se.getLocalizedMessage());
        }
        return cursors;
    }


    @Override
    public void onRefresh() {
        // Each swipe queues a single fresh ExhibitorCategoriesWebAction.
        webActions = new NativeWebAction[]{new ExhibitorCategoriesWebAction()};
        // At API level HONEYCOMB and above the task goes to THREAD_POOL_EXECUTOR; below it uses
        // plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGetProductCategoryDataTask = new GetProductCategoryDataTask();
            mGetProductCategoryDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    webActions[0]);

        } else {
            mGetProductCategoryDataTask = new GetProductCategoryDataTask();
            mGetProductCategoryDataTask.execute(webActions[0]);
        }
    }


    private class GetProductCategoryDataTask extends AsyncTask<WebAction, String, Boolean> {

        @Override
        protected Boolean doInBackground(WebAction... webactions) {
            for (WebAction webAction : webactions) {
                boolean success = false;
                // Skips any action already marked STATE_UPDATING in DataUpdater, so a swipe during
                // an update already in progress does not start a second run of it.
                if (DataUpdater.getInstance().getWebActionState(webAction.getAction()) != WebAction.STATE_UPDATING) {
                    // Unauthenticated native actions always run, and authenticated actions run
                    // only while a user is signed in; any other action is skipped without a state
                    // change.
                    if ((webAction instanceof NativeWebAction && !(webAction instanceof AuthenticatedWebAction)) || (AttendeeApp.isUserAuthenticated() && webAction instanceof AuthenticatedWebAction)) {
                        // The state is set to UPDATING before the call and then to COMPLETE or
                        // FAILED depending on success(), so other callers checking DataUpdater see
                        // the run in progress.
                        DataUpdater.getInstance().setWebActionState(webAction.getAction(), NativeWebAction.STATE_UPDATING);
                        webAction.executeInSameThread();
                        if (success = webAction.success()) {
                            DataUpdater.getInstance().setWebActionState(webAction.getAction(), NativeWebAction.STATE_COMPLETE);
                        } else {
                            DataUpdater.getInstance().setWebActionState(webAction.getAction(), NativeWebAction.STATE_FAILED);
                        }
                    }
                }
            }
            // Returns true whatever each action's outcome, and onPostExecute does not branch on
            // it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Stops the swipe spinner and broadcasts the update intent; if the fragment is
            // resumed, its own receiver reloads the list from the store.
            categoriesRefreshLayout.setRefreshing(false);
            AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.PRODUCT_CATEGORIES_UPDATED"));
        }
    }

    /**
     * filterConstraint must be set before filtering because the background query reads it. It
     * keeps the untrimmed text, so the LIKE pattern includes any surrounding spaces.
     */
    public void filterProductlist(String query) {
        filterConstraint = query;
        mProductCategoryListAdapter.getFilter().filter(query.trim());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whichever cursor the adapter holds at destroy time.
        if (mProductCategoryListAdapter.getCursor() != null) {
            mProductCategoryListAdapter.getCursor().close();
        }
    }

    /**
     * Replaces the adapter cursor only when the new query has rows. An empty result is closed at
     * once and shows the message with the list hidden; a null result shows the message but leaves
     * the list's visibility as it was.
     */
    public void refreshCategoriesList() {
        Cursor cursor = getNewExhibitorCategoriesCursor();
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                if (mProductCategoryListAdapter.getCursor() != null) {
                    mProductCategoryListAdapter.getCursor().close();
                }
                mProductCategoryListAdapter.changeCursor(cursor);
                mNoCategories.setVisibility(View.GONE);
                mProductCategoryProgressbar.setVisibility(View.GONE);
                productCategoryListView.setVisibility(View.VISIBLE);
            } else {
                cursor.close();
                mNoCategories.setVisibility(View.VISIBLE);
                mProductCategoryProgressbar.setVisibility(View.GONE);
                productCategoryListView.setVisibility(View.GONE);
            }
        } else {
            mNoCategories.setVisibility(View.VISIBLE);
            mProductCategoryProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs refreshCategoriesList under lock each time the product-categories-updated intent
     * arrives.
     */
    private BroadcastReceiver productCategoriesBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // data has changed
            synchronized (lock) {
                refreshCategoriesList();
            }
        }
    };
}
