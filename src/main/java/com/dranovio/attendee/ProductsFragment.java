/*
 * Shows products in a RecyclerView fed by a database cursor, with a header row, letter separators,
 * a sticky letter header and a fast-scroll index when sorted by name. getNewProductsCursor builds
 * each query from the search text, the sort mode, the filter-screen result held in the static
 * inClause and myProductFilterFlag, or from a category uid passed in the arguments. Searches, sort
 * changes, filter results, bubble removals, broadcasts and popup dismissals re-query through it,
 * and ProductListAdapter.changeCursor installs a new cursor, also updating the shared
 * productCursor and closing the old one. Section letters are recomputed from that cursor on the UI
 * thread and handed to the list's scroller. While resumed, two broadcast receivers refresh the
 * list, a swipe runs ProductListWebAction in the background and then broadcasts PRODUCTS_UPDATED,
 * a Timer rotates sponsor banners, and a web view can temporarily replace the list.
 */
package com.dranovio.attendee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.Exhibitor_Product;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.Image;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Product_ExhibitorCategories;
import com.dranovio.attendee.models.Product_Image;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.Bubble;
import com.dranovio.attendee.ui.BubbleAdapter;
import com.dranovio.attendee.ui.BubbleView;
import com.dranovio.attendee.ui.CardInfoLayout;
import com.dranovio.attendee.ui.CategoryClass;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.MainBubbleViewAdapter;
import com.dranovio.attendee.ui.OnBubbleClickListener;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.Tag;
import com.dranovio.attendee.ui.WrapContentLinearLayoutManager;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.DropDownAnimation;
import com.dranovio.attendee.webservices.AuthenticatedWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.attendee.webservices.ProductListWebAction;
import com.dranovio.attendee.widgets.IndexableRecylerView;
import com.dranovio.webservices.WebAction;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment representing a list of products.
 */
public class ProductsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        OnBubbleClickListener {

    // boolean flag to check product is visible to user or not
    boolean isVisible;
    // ProductListAdapter instance.
    ProductListAdapter mProductListAdapter;
    /**
     * Both broadcast receivers hold this lock while they call refreshProductList, so a refresh
     * started by one receiver finishes before the other's begins.
     */
    private final Object lock = new Object();
    /**
     * Columns of the list cursor. The adapter, the scroll listener and the click listener read
     * name, uid, mine and _id from it by column name.
     */
    private static final String[] PRODUCT_COLUMNS = {"_id", "uid", "name", "showCode", "mine", "desc"};
    WebView mProductWebView;
    /**
     * Columns of the product-to-image query in getImageForProduct, which orders by sequence and
     * keeps the first row.
     */
    private static final String[] IMAGE_COLUMNS = {"_id", "uid", "url", "sequence"};
    /**
     * Columns of the product-to-exhibitor query in getExhibitorForProduct, which orders by name
     * and keeps the first row.
     */
    private static final String[] EXHIBITOR_COLUMNS = {"_id", "uid", "name", "mine", "location", "visited", "matchType", "isFeatured", "showCode"};
    /**
     * Comma-separated quoted uid literals that getNewProductsCursor adds as a.uid IN (...); empty
     * means no uid restriction. It is static, so every instance shares it; onActivityCreated and
     * resetProductFlag empty it, while onActivityResult and onBubbleClick rebuild it. Example:
     * uids p1 and p2 give 'p1','p2'.
     */
    static String inClause = "";
    /**
     * Values for TYPE. getNewProductsCursor queries by product_cat_uid when this fragment was
     * handed a category.
     */
    public static int ALL_PRODUCTS = 0, PRODUCTS_FROM_CATEGORIES = 1;
    /**
     * Static and shared by every instance; onCreate sets it back to ALL_PRODUCTS.
     */
    public static int TYPE = ALL_PRODUCTS;
    /**
     * Null unless the arguments carry PRODUCT_CATEGORY_UID. When set, getNewProductsCursor queries
     * that category's products sorted by name and passes no filter, so search text, sort mode and
     * filters don't narrow the list.
     */
    Long product_cat_uid;
    TextView mLearnMoreTextview;
    /**
     * Sponsor shown in the banner. updateSponsor and each timer tick take the next one from
     * SponsorsManager, and userClickAdBanner acts on whichever is current.
     */
    protected Sponsor displayedSponsor;
    // ImageView instance.
    private ImageView adImageView = null;
    /**
     * Posted onto adImageView from the timer's thread so that the sponsor change and displayBanner
     * run on the UI thread.
     */
    private Runnable bannerUpdateRunnable = null;
    /**
     * At most one rotation timer exists; onPause cancels it and sets it to null so the next
     * updateSponsor can schedule a new one.
     */
    private Timer timer;
    TextView mNoProducts;
    ProgressBar mProgressbar;
    /**
     * The {@link android.support.v4.widget.SwipeRefreshLayout} that detects swipe gestures and
     * triggers callbacks in the app.
     */
    SwipeRefreshLayout productsRefreshLayout;
    /**
     * Its mScroller receives the section names and positions built by LoadSections and
     * LoadProductsIndexThread; enableIndex turns the index on for name sorting and off for other
     * sorts and for active searches.
     */
    IndexableRecylerView productListView;
    /**
     * Same object as the adapter's cursor after each changeCursor. The scroll listener and the
     * index builders read and move it, and the scroll listener checks isClosed because
     * changeCursor closes the previous one.
     */
    private Cursor productCursor;
    /**
     * Last search text with apostrophes doubled. While it is non-blank, onScrollStateChanged keeps
     * pull-to-refresh disabled.
     */
    String query = "";
    // Sticky Header text View
    private TextView mStickyHeaderTextView;
    // List which holds the product name
    private List<String> mSectionNames = new ArrayList<>();
    // List which holds the section name start position
    private List<Integer> mSectionPositions = new ArrayList<>();
    /*View Bubble initialization*/
    private BubbleView mBubbleView;
    /*Bubble Collapse view initialization*/
    private FrameLayout mBubbleCollapseView;
    /*Bubble DropDownAnim initialization*/
    private DropDownAnimation mDropDownAnim;
    private BubbleAdapter mBubbleAdapter;
    private FontAwesomeTextView mBubbleExpandBtn;
    /**
     * True while the filter bubble panel is expanded. The expand button toggles it; scrolling and
     * orientation changes collapse the panel and clear it.
     */
    private boolean isBubbleViewExpand = false;
    /**
     * Set when the filter screen returns an NPS_MINE filter; getNewProductsCursor then adds a.mine
     * = 1 and the filter menu icon switches to its reset variant.
     */
    private boolean myProductFilterFlag;
    private boolean npsExhibitorFilterFlag;
    /**
     * selectedFilterItems is the selection sent to and returned from FilterActivity and edited by
     * bubble clicks. bannerFields holds banner filter definitions that getBannerItemsForProducts
     * fills on each query and the adapter reads for every row.
     */
    FilterItem selectedFilterItems, bannerFields;
    /**
     * Search text placed inside the LIKE pattern of getNewProductsCursor; handleSearchIntent sets
     * it.
     */
    public CharSequence filterConstraint = "";
    /**
     * Product uids left after intersecting the selected filter types; inClause is built from it.
     */
    ArrayList<String> selectedFilterCriteriaIds = new ArrayList<>();

    // default sort mode
    private String mSortMode = "name";

    /**
     * @return A new instance of fragment ProductsFragment.
     */
    public static ProductsFragment newInstance() {
        ProductsFragment fragment = new ProductsFragment();
        // An empty bundle is attached so onCreate and onActivityCreated can call getArguments()
        // without getting null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProductsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TYPE is static, so a new instance starts from ALL_PRODUCTS whatever an earlier one set.
        TYPE = ALL_PRODUCTS;
        // A category row hands its category on: this list then shows only that category's products.
        if (getArguments().containsKey(AttendeeAppConstants.PRODUCT_CATEGORY_UID)) {
            product_cat_uid = getArguments().getLong(AttendeeAppConstants.PRODUCT_CATEGORY_UID);
        }
        // Filter flags start cleared; the static inClause is cleared later, in onActivityCreated.
        myProductFilterFlag = false;
        npsExhibitorFilterFlag = false;
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_list, container, false);
        // Both are recreated with the view. bannerFields must exist before the first cursor query,
        // because getNewProductsCursor calls getBannerItemsForProducts, which adds to it.
        selectedFilterItems = new FilterItem();
        bannerFields = new FilterItem();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //send screen tracker for this menu screen
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
        // Views are looked up through the activity rather than through the inflated root view.
        productListView = (IndexableRecylerView) getActivity().findViewById(R.id.product_list);
        mProductWebView = (WebView) getActivity().findViewById(R.id.product_webView);
        mLearnMoreTextview = (TextView) getActivity().findViewById(R.id.learn_more_textview);
        final WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        productListView.setLayoutManager(mLayoutManager);
        productListView.setHasFixedSize(true);
        // Make the RecyclerView fast scrollable
        productListView.setFastScrollEnabled(true);
        mProgressbar = (ProgressBar) getActivity().findViewById(R.id.progress_products);
        mNoProducts = (TextView) getActivity().findViewById(R.id.no_products);
        productsRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.productsRefreshLayout);
        adImageView = (ImageView) getActivity().findViewById(R.id.ad_imageview);
        mProgressbar.setVisibility(View.VISIBLE);
        // Filter state is cleared before the first query, since the static inClause may still hold
        // an earlier instance's filter.
        selectedFilterCriteriaIds.clear();
        inClause = "";
        // First query; it also refreshes bannerFields. The adapter, both index builders and the
        // empty-state check below all read this same cursor object.
        productCursor = getNewProductsCursor();


        // Section data is built twice: by LoadSections when its task completes and by
        // LoadProductsIndexThread after 500 ms, both on the UI thread. Both clear and fill the
        // same lists.
        new LoadSections(productCursor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The adapter and the index builder share the cursor; the index work runs 500 ms later
        // through a Handler on this thread.
        mProductListAdapter = new ProductListAdapter(productCursor);
        new LoadProductsIndexThread(productCursor).start();
        productListView.setAdapter(mProductListAdapter);

        // Bubbles show the active filters; the panel holding them expands and collapses with
        // DropDownAnimation.
        mBubbleAdapter = new MainBubbleViewAdapter(getActivity());
        mBubbleView = (BubbleView) getActivity().findViewById(R.id.bubble_layout);
        mBubbleCollapseView = (FrameLayout) getActivity().findViewById(R.id.bubble_expand_collapse);
        mBubbleExpandBtn = (FontAwesomeTextView) getActivity().findViewById(R.id.bubble_expand_btn);
        mBubbleView.setAdapter(mBubbleAdapter);

        mBubbleView.setBubbleLayoutRes(R.layout.bubble_item);
        mBubbleView.setBubbleBackgroundColor(getResources().getColor(R.color.toolbarBackgroundColor));
        mBubbleView.setBubbleBackgroundColorSelected(getResources().getColor(R.color.translucent_gray));

        mBubbleExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any running expand or collapse before starting the opposite one.
                mBubbleCollapseView.clearAnimation();
                if (isBubbleViewExpand) {
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                    // Collapses from the bubble view height plus 60 down to one bubble row and
                    // turns pull-to-refresh back on; the else branch animates the reverse and
                    // turns it off.
                    DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                    productsRefreshLayout.setEnabled(true);
                } else {
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_up_arrow));
                    DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight() + 60);
                    productsRefreshLayout.setEnabled(false);
                }
                isBubbleViewExpand = isBubbleViewExpand ? false : true;
            }
        });
        // A swipe calls onRefresh.
        productsRefreshLayout.setOnRefreshListener(this);

        mStickyHeaderTextView = (TextView) getActivity().findViewById(R.id.sticky_header_textview);

        productListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The sticky header shows only with a non-empty cursor and name sorting, and is
                // hidden while the header row is the first visible item.
                if (productCursor != null && productCursor.getCount() > 0) {
                    if (mSortMode.equals("name")) {
                        int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();
                        if (firstItemPos > 0 && !productCursor.isClosed()) {
                            mStickyHeaderTextView.setVisibility(View.VISIBLE);
                            // Adapter position p shows cursor row p - 1 because row 0 is the
                            // header. Example: first visible position 5 reads row 4; a name
                            // starting with a digit shows #, otherwise its first character. This
                            // moves the shared cursor, and row binds reposition it before reading.
                            productCursor.moveToPosition(firstItemPos - 1);
                            String indexChar = productCursor.getString(productCursor
                                    .getColumnIndex(mSortMode));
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
                    } else {
                        mStickyHeaderTextView.setVisibility(View.GONE);
                    }
                } else {
                    mStickyHeaderTextView.setVisibility(View.GONE);
                }


                // Any scroll collapses an expanded bubble panel and updates the flag and the arrow
                // symbol; pull-to-refresh is set again in onScrollStateChanged.
                if (isBubbleViewExpand) {
                    isBubbleViewExpand = !isBubbleViewExpand;
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                    DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Top of the first attached child, or 0 when there are no children.
                int topRowVerticalPosition = (recyclerView == null
                        || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only while that child's top is at or below the list's
                // top edge and no search is active.
                if (topRowVerticalPosition >= 0 && TextUtils.isEmpty(query.trim())) {
                    productsRefreshLayout.setEnabled(true);
                } else {
                    productsRefreshLayout.setEnabled(false);
                }
            }
        });
        // Scroller is enabled if sort by is 'by name'
        productListView.enableIndex(mSortMode.equals("name"));

        // Empty cursor: if ProductListWebAction has already run, the empty label shows; otherwise
        // the progress bar stays, and refreshProductList hides it once an update broadcast
        // arrives.
        if (productCursor.getCount() == 0) {
            if (ProductListWebAction.isHasExecuted()) {
                mNoProducts.setVisibility(View.VISIBLE);
                mProgressbar.setVisibility(View.GONE);
            } else {
                mNoProducts.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.VISIBLE);
            }
            productListView.setVisibility(View.GONE);
        } else {
            mProgressbar.setVisibility(View.GONE);
            mNoProducts.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
        }

        // The learn-more text toggles between the web view and the list.
        mLearnMoreTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProductWebView.isShown()) {
                    showProductWebView(false);
                } else {
                    showProductWebView(true);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isVisible stops updateSponsor and LoadSections.onPostExecute from working while
        // paused; the receivers are removed so no refresh runs until onResume adds them again.
        isVisible = false;
        AttendeeApp.removeObserver(productBroadcastReceiver);
        AttendeeApp.removeObserver(productExhibitorBroadcastReceiver);
        // The banner timer is started again by updateSponsor in onResume.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (productsRefreshLayout != null) {
            productsRefreshLayout.setRefreshing(false);
            productsRefreshLayout.destroyDrawingCache();
            productsRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is set before updateSponsor, which does nothing while it is false; refreshList
        // then re-queries so changes made while paused appear.
        isVisible = true;
        AttendeeApp.addObserver(productBroadcastReceiver, new IntentFilter("com.dranovio.attendee.PRODUCTS_UPDATED"));
        AttendeeApp.addObserver(productExhibitorBroadcastReceiver, new IntentFilter("com.dranovio.attendee.PRODUCT_WEBACTION_COMPLETED"));
        updateSponsor();
        refreshList();
    }

    /**
     * Re-queries and swaps the adapter's cursor without touching the empty label or progress bar,
     * then refreshes the options menu so the filter icon matches the filter state.
     */
    public void refreshList() {
        Cursor newCursor = getNewProductsCursor();
        if (mProductListAdapter != null) {
            mProductListAdapter.changeCursor(newCursor);
            mProductListAdapter.notifyDataSetChanged();
            // changeCursor closed the cursor that the pending index build would read.
            new LoadProductsIndexThread(productCursor).start();
        }
        if (getActivity() != null) {
            // Makes onPrepareOptionsMenu run again.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Picks the next sponsor and shows it; with more than one sponsor it also starts the rotation
     * timer unless one is already running. Without a sponsor the banner is hidden.
     */
    private void updateSponsor() {
        // Only update sponsor if this fragment is the visible one.
        if (isVisible) {

            // Change the sponsor.
            displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

            if (displayedSponsor != null) {
                // Create the runnable
                bannerUpdateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                        displayBanner();
                    }
                };

                // Create a timer that wakes the UI thread every time the interval elapses, to call
                // the runnable just created.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // A TimerTask runs on the Timer's own thread, so the UI work is handed to
                        // the view's thread through post.
                        adImageView.post(bannerUpdateRunnable);
                    }
                };


                // Start the timer only if there is more than one advertisement to display. Otherwise,
                // the timer wouldn't have anything to do.
                if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                    if (timer == null) { // we will only allow one timer running at a time.
                        timer = new Timer();
                        // The first task fires after banner_rotation_duration milliseconds and
                        // then at that period.
                        timer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
                        // Display result
                        displayBanner();
                    }
                } else {
                    //Show the single ad without rotation
                    displayBanner();
                }
            } else {
                adImageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Ion loads the sponsor image from its server location into the banner asynchronously. With no
     * sponsor or no attached activity, as on a timer tick after detaching, the banner is hidden
     * instead.
     */
    private void displayBanner() {
        if (displayedSponsor != null && getActivity() != null) {
            adImageView.setVisibility(View.VISIBLE);
            Ion.with(getActivity())
                    .load(displayedSponsor.getServerLocation())
                    .intoImageView(adImageView);
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Ad type 0 treats the target as a link opened with ACTION_VIEW; any other type treats it as
     * an exhibitor uid and opens ExhibitorInfoActivity. An empty target, or a uid with no matching
     * exhibitor, shows the sponsor error dialog. Nothing happens when no sponsor is displayed.
     */
    public void userClickAdBanner(View adBannerButton) {
        if (displayedSponsor != null) {

            if (displayedSponsor.getAdType() == 0) {
                if (displayedSponsor.getTarget() != null && displayedSponsor.getTarget().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            android.net.Uri.parse(displayedSponsor.getTarget()));
                    try {
                        // A link that no installed activity can open is only logged.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d("ProductsFragment", "No activity can open the sponsor target");
                    }
                } else {

                    //show alert if button is clicked and there is no target link for sponsor
                    new AttendeeAlertDialog(getActivity(), 0,
                            null,
                            R.string.error_sponsor_title,
                            R.string.error_sponsor_msg,
                            null,
                            R.string.ok_button, 0,
                            0,
                            null,
                            null
                    );

                }
            } else {
                String sponsorUID = displayedSponsor.getTarget();

                // If the UID for the exhibitor  is empty or an exhibitor cannot be found for this said UID
                // show alert
                if (TextUtils.isEmpty(sponsorUID) ||
                        ManagedObjectContext.getInstance().findExhibitorByUID(sponsorUID) == null) {

                    new AttendeeAlertDialog(getActivity(), 0,
                            null,
                            R.string.error_sponsor_title,
                            R.string.error_sponsor_msg,
                            null,
                            R.string.ok_button, 0,
                            0,
                            null,
                            null
                    );
                } else { //or go the exhibitor activity.

                    Intent intent = new Intent(getActivity(), ExhibitorInfoActivity.class);
                    intent.putExtra("uid", sponsorUID);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * A async task class for get all section sticky header text
     */
    public class LoadSections extends AsyncTask<Void, Void, Void> {
        /**
         * Cursor captured at construction; if changeCursor closes it before onPostExecute, no
         * sections are built.
         */
        private Cursor sProductCursor;

        /**
         * The shared section lists are emptied immediately, on the constructing thread, before the
         * task runs.
         */
        LoadSections(Cursor cursor) {
            sProductCursor = cursor;
            mSectionNames.clear();
            mSectionPositions.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The shared cursor is also read by the UI thread while binding rows, so the sections
            // are found in onPostExecute rather than here.
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Does nothing unless onResume has already set isVisible, or when the cursor has since
            // been replaced and closed.
            if (isVisible && !sProductCursor.isClosed()) {
                mSectionNames.clear();
                mSectionPositions.clear();
                sProductCursor.moveToFirst();
                findSections();
                sProductCursor.moveToFirst();
                productListView.mScroller.notifyChanges(mSectionNames, mSectionPositions);
            }
        }

        /**
         * Walks the rows after the current one with moveToNext and records a section when the
         * trimmed first character of the sort column differs from the previous row's, comparing
         * characters as stored, so a and A count as different. position counts rows with a
         * non-empty value; after each look-back the cursor is moved to position before the next
         * moveToNext.
         */
        private void findSections() {
            int position = 0;
            while (sProductCursor.moveToNext()) {
                boolean needsSeparator = false;
                int columnNameIndex = sProductCursor.getColumnIndex(mSortMode);
                String title = sProductCursor.getString(columnNameIndex);
                if (!TextUtils.isEmpty(title)) {
                    char currentChar = title.trim().charAt(0);
                    if (position == 0) {
                        //First item always gets a separator
                        needsSeparator = true;
                    } else {
                        //Compare first character of previous item
                        sProductCursor.moveToPrevious();
                        // A previous row with a null or blank value adds no separator.
                        if (sProductCursor.getString(columnNameIndex) != null) {
                            String charString = sProductCursor.getString(columnNameIndex).trim();
                            if (!TextUtils.isEmpty(charString)) {
                                char previousChar = sProductCursor.getString(columnNameIndex).trim().charAt(0);
                                if (previousChar != currentChar) {
                                    needsSeparator = true;
                                }
                            }
                        }
                    }
                    sProductCursor.moveToPosition(position);
                    if (needsSeparator) {
                        mSectionNames.add("" + currentChar);
                        mSectionPositions.add(position);
                    }
                    position++;
                }
            }
        }
    }

    /**
     * No thread is created: start posts the work on a Handler of the calling thread, so it runs on
     * that thread after 500 ms.
     */
    private class LoadProductsIndexThread {
        Cursor sProductCursor;

        /**
         * Empties the shared section lists as soon as it is constructed; they stay empty until the
         * posted work runs or LoadSections fills them.
         */
        LoadProductsIndexThread(Cursor cursor) {
            mSectionNames.clear();
            mSectionPositions.clear();
            sProductCursor = cursor;
        }

        public void start() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped when changeCursor has closed this cursor during the delay or when it
                    // has no rows.
                    if (sProductCursor != null && !sProductCursor.isClosed() && sProductCursor.getCount() > 0) {
                        mSectionNames.clear();
                        mSectionPositions.clear();
                        sProductCursor.moveToFirst();
                        findSections();
                        productListView.mScroller.notifyChanges(mSectionNames, mSectionPositions);
                    }
                }
            }, 500);
        }

        /**
         * Starts at the first row, unlike LoadSections. Example with names Apple, Avocado, Banana:
         * Apple at position 0 always gets a separator, Avocado matches A, Banana differs, giving
         * sections A at 0 and B at 2. Values are compared as stored, without case folding.
         */
        private void findSections() {
            int position = 0;
            if (sProductCursor != null) {
                sProductCursor.moveToFirst();
                do {
                    boolean needsSeparator = false;
                    int columnNameIndex = sProductCursor.getColumnIndex(mSortMode);
                    String title = sProductCursor.getString(columnNameIndex);
                    if (!TextUtils.isEmpty(title)) {
                        char currentChar = title.trim().charAt(0);
                        if (position == 0) {
                            //First item always gets a separator
                            needsSeparator = true;
                        } else {
                            //Compare first character of previous item
                            sProductCursor.moveToPrevious();
                            if (sProductCursor.getString(columnNameIndex) != null) {
                                String charString = sProductCursor.getString(columnNameIndex).trim();
                                if (!TextUtils.isEmpty(charString)) {
                                    char previousChar = sProductCursor.getString(columnNameIndex).trim().charAt(0);
                                    if (previousChar != currentChar) {
                                        needsSeparator = true;
                                    }
                                }
                            }
                        }
                        sProductCursor.moveToPosition(position);
                        if (needsSeparator) {
                            mSectionNames.add("" + currentChar);
                            mSectionPositions.add(position);
                        }
                        position++;
                    }
                } while (sProductCursor.moveToNext());
            }
        }
    }

    /**
     * Adapter to bind products cursor to product items in the list view
     */
    public class ProductListAdapter extends RecyclerView.Adapter {

        /**
         * Index of the name column, read once in the constructor and used for the row separators.
         */
        int columnNameIndex;
        Cursor mProductCursor;
        private boolean mDataValid;
        /**
         * _id index of the constructor's cursor, used by getItemId; -1 when that cursor was null.
         */
        private int mRowIdColumn;

        public ProductListAdapter(Cursor cursor) {
            mProductCursor = cursor;
            mDataValid = cursor != null;
            mRowIdColumn = mDataValid ? mProductCursor.getColumnIndex("_id") : -1;
            String sortBy = "name";
            columnNameIndex = mProductCursor.getColumnIndex(sortBy);
        }

        /**
         * The int argument is the view type, and getItemViewType returns the position, so type 0
         * means position 0 and gets the learn-more header. As every position is its own view type,
         * a holder is reused only for the same position.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int position) {
            RecyclerView.ViewHolder holder;
            // The first row is the "learn more" header
            if (position == 0) {
                final View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_learn_more_textview, parent, false);
                holder = new HeaderViewHolder(v);
            } else {
                final View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_list_card_item, parent, false);
                holder = new ViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Example: adapter position 3 binds cursor row 2.
            if (holder instanceof HeaderViewHolder) {
                generateHeaderView(holder);
            } else {
                // shift by one to skip the header row
                generateAdapterView(holder, position > 0 ? position - 1 : position);
            }
        }

        /**
         * Shows the learn-more text only when AttendeeApp.isProductMoreInfoEnable() is true; a
         * click toggles the web view like the fragment's own learn-more text.
         */
        private void generateHeaderView(final RecyclerView.ViewHolder holder) {

            if (!AttendeeApp.isProductMoreInfoEnable()) {
                ((HeaderViewHolder) holder).learMoreTextView.setVisibility(View.GONE);
            } else {
                ((HeaderViewHolder) holder).learMoreTextView.setVisibility(View.VISIBLE);
            }
            ((HeaderViewHolder) holder).learMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProductWebView.isShown()) {
                        showProductWebView(false);
                    } else {
                        showProductWebView(true);
                    }
                }
            });
        }

        /**
         * position is a cursor row, already shifted past the header. Sets the letter separator,
         * title, exhibitor subtitle, thumbnail, my-product button and up to four banner slots,
         * then attaches click listeners that carry the row.
         */
        private void generateAdapterView(final RecyclerView.ViewHolder holder, final int position) {

            final Cursor cursor = getCursor();
            // A row the cursor cannot reach binds nothing, leaving the holder's old content.
            if (cursor.moveToPosition(position)) {
                boolean needsSeparator = false;
                String indexText = getCursor().getString(columnNameIndex).trim();
                if (!TextUtils.isEmpty(indexText)) {
                    // Example: 3d printer stays 3d printer after capitalizing, then gets # in
                    // front because 3 is not a letter, so its separator is #; widget becomes
                    // Widget with separator W. A leading * is kept as it is.
                    indexText = indexText.substring(0, 1).toUpperCase() + indexText.substring(1).toLowerCase();
                    if (!Character.isLetter(indexText.charAt(0)) && indexText.charAt(0) != '*') {
                        indexText = "#" + indexText;
                    }
                }
                if (position == 0) {
                    //First item always gets a separator
                    needsSeparator = true;
                } else {
                    //Compare first character of previous item
                    getCursor().moveToPrevious();
                    // The previous row gets the same normalization, with # added before
                    // capitalizing, so both first characters are comparable. Example: Avocado
                    // after apple gives A and A, so no separator.
                    String compareStr = getCursor().getString(columnNameIndex).trim();
                    if (compareStr.length() > 0) {
                        if (!Character.isLetter(compareStr.charAt(0)) && compareStr.charAt(0) != '*') {
                            compareStr = "#" + compareStr;
                        }
                        compareStr = compareStr.substring(0, 1).toUpperCase() + compareStr.substring(1).toLowerCase();

                        if (indexText.charAt(0) != compareStr.charAt(0)) {
                            needsSeparator = true;
                        } else {
                            needsSeparator = false;
                        }
                    }
                }
                // The look-back moved the cursor; the reads below need this row again.
                getCursor().moveToPosition(position);
                // The separator shows the first character of the normalized text, or stays hidden
                // when the trimmed name is empty.
                if (needsSeparator) {
                    if (indexText.length() > 0) {
                        ((ViewHolder) holder).separator.setText("" + indexText.charAt(0));
                        ((ViewHolder) holder).separator.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolder) holder).separator.setVisibility(View.GONE);
                    }
                } else {
                    ((ViewHolder) holder).separator.setVisibility(View.GONE);
                }

                String productTitle = cursor.getString(cursor.getColumnIndex("name"));

                boolean isMine;
                // mine greater than 0 shows the remove symbol in the accent color; otherwise the
                // add symbol in the icon color.
                isMine = (cursor.getInt(cursor.getColumnIndex("mine")) > 0);
                if (isMine) {
                    ((ViewHolder) holder).myproductBtn.setSymbol(getResources().getString(R.string.fa_remove));
                    ((ViewHolder) holder).myproductBtn.setTextColor(getResources().getColor(R.color.accent_color));
                } else {
                    ((ViewHolder) holder).myproductBtn.setSymbol(getResources().getString(R.string.fa_add));
                    ((ViewHolder) holder).myproductBtn.setTextColor(getResources().getColor(R.color.icon_color));
                }
                ((ViewHolder) holder).mProductCardLayout.setTitleView(productTitle);
                // Each bind runs a related-entity query for the exhibitor and another for the
                // image. A leading * is dropped from the exhibitor name before it becomes the
                // subtitle; without an exhibitor or a name the subtitle is not set.
                Exhibitor productExhibitor = getExhibitorForProduct(cursor.getLong(cursor.getColumnIndex("_id")));
                if (productExhibitor != null && productExhibitor.name != null) {
                    ((ViewHolder) holder).mProductCardLayout.setSubTitleStrView(productExhibitor.name.startsWith("*") ? productExhibitor.name.substring(1, productExhibitor.name.length()) : productExhibitor.name);
                }

                // Set product image thumbnail
                Image productimage = getImageForProduct(cursor.getLong(cursor.getColumnIndex("_id")));
                // The thumbnail URL is the first image's URL with Full replaced by Thumb; without
                // an image the image view is hidden.
                if (productimage != null && !TextUtils.isEmpty(productimage.url)) {
                    ((ViewHolder) holder).mProductCardLayout.setImageView(productimage.url.replace("Full", "Thumb"));
                } else {
                    ((ViewHolder) holder).mProductCardLayout.getImageView().setVisibility(View.GONE);
                }

                // Banner slots keyed by filter name; LinkedHashMap keeps insertion order and a
                // repeated name keeps one slot. The NPS_MINE banner comes first for the user's own
                // products, then each NPS_PCT banner whose selected value ids contain this
                // product's uid.
                Map<String, FilterFont> banners = new LinkedHashMap<>();
                if (isMine && bannerFields.containsFilterType("NPS_MINE")) {
                    FilterItem.FilterItemData myProductBanner = bannerFields.getFilterType("NPS_MINE");
                    banners.put(myProductBanner.getSelectedFilterName(), myProductBanner.getBannerFont());

                }
                if (bannerFields.containsFilterType("NPS_PCT")) {
                    String productUid = cursor.getString(cursor.getColumnIndex("uid"));
                    for (FilterItem.FilterItemData filterItem : bannerFields.getFilterTypes("NPS_PCT")) {
                        if (filterItem.mSelectedValueIds.contains(productUid)) {
                            banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
                        }
                    }
                }

                // Pads to four entries with keys 0, 1, ... and null fonts, which render with the
                // fixed default color and no icon. Example: one banner gives size 1, so keys 0, 1
                // and 2 are added.
                if (banners.size() < 4) {
                    int size = banners.size();
                    for (int k = 0; k < (4 - size); k++) {
                        banners.put(k + "", null);
                    }
                }
                int i = 1;
                // Slots follow insertion order, so banners come before the padding. Entries past
                // the fourth fall into default and are not shown.
                for (String key : banners.keySet()) {
                    switch (i) {
                        case 1:
                            ((ViewHolder) holder).mCardCategoryLayout.setCategoryOne(key, banners.get(key) == null ? "#0B365E" : banners.get(key).getColorCode(), banners.get(key) == null ? null : banners.get(key).fontAwesomeCode);
                            break;
                        case 2:
                            ((ViewHolder) holder).mCardCategoryLayout.setCategoryTwo(key, banners.get(key) == null ? "#0B365E" : banners.get(key).getColorCode(), banners.get(key) == null ? null : banners.get(key).fontAwesomeCode);
                            break;
                        case 3:
                            ((ViewHolder) holder).mCardCategoryLayout.setCategoryThree(key, banners.get(key) == null ? "#0B365E" : banners.get(key).getColorCode(), banners.get(key) == null ? null : banners.get(key).fontAwesomeCode);
                            break;
                        case 4:
                            ((ViewHolder) holder).mCardCategoryLayout.setCategoryFour(key, banners.get(key) == null ? "#0B365E" : banners.get(key).getColorCode(), banners.get(key) == null ? null : banners.get(key).fontAwesomeCode);
                            break;
                        default:
                            break;
                    }
                    i++;
                }

                /*Set onClick listener for CardlayoutView*/
                ((ViewHolder) holder).mProductCardLayout.setOnClickListener(new ProductItemClickListener(((ViewHolder) holder).base, position));

                ((ViewHolder) holder).myproductBtn.setOnClickListener(new ProductItemClickListener(((ViewHolder) holder).base, position));
            }

        }

        @Override
        public int getItemCount() {
            // One extra row for the header; with no cursor there are no rows at all, header
            // included.
            return getCursor() == null ? 0 : (getCursor().getCount() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Position doubles as view type; onCreateViewHolder relies on type 0 being the header.
            return position;
        }


        @Override
        public long getItemId(int position) {
            // Returns the _id at cursor row position, or 0 when there is no cursor or the row
            // cannot be reached. This moves the shared cursor.
            return getCursor() != null && getCursor().moveToPosition(position) ?
                    getCursor().getLong(mRowIdColumn) : 0;
        }

        public Cursor getCursor() {
            return mProductCursor;
        }

        /**
         * Also replaces the fragment's productCursor, which the scroll listener and the section
         * index read. The previous cursor is closed once the new one is in place.
         */
        public void changeCursor(Cursor c) {
            // The old cursor is closed after notifyDataSetChanged and only when it is a different
            // object, so passing the current cursor leaves it open.
            Cursor oldCursor = mProductCursor;
            mProductCursor = c;
            productCursor = c;
            notifyDataSetChanged();
            if (oldCursor != null && oldCursor != c) {
                oldCursor.close();
            }
        }

        /**
         * Holds the card, banner strip, my-product button and separator of one product row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public CardInfoLayout mProductCardLayout;
            public CategoryClass mCardCategoryLayout;
            public FontAwesomeTextView myproductBtn;
            public TextView separator;
            public View base;

            public ViewHolder(View v) {
                super(v);
                base = v;
                mProductCardLayout = (CardInfoLayout) base.findViewById(R.id.productsCardInfoLayout);
                mCardCategoryLayout = (CategoryClass) base.findViewById(R.id.productCategoryLayout);
                myproductBtn = (FontAwesomeTextView) base.findViewById(R.id.myproduct_btn);
                separator = (TextView) base.findViewById(R.id.separatortext);
            }

        }

        /**
         * Holds the learn-more text of the header row.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            //set the learmore textview
            public TextView learMoreTextView;
            public View base;

            public HeaderViewHolder(View v) {
                super(v);
                base = v;
                learMoreTextView = (TextView) base.findViewById(R.id.learn_more_textview);
            }
        }

        /**
         * Created for every bind with the holder's root view and the cursor row. It also serves as
         * the popup listener, so the list is re-queried when the add-product popup closes.
         */
        public class ProductItemClickListener extends RecyclerViewItemClickListener
                implements PopupManager.PopupListener {

            public ProductItemClickListener(View view, int position) {
                super(view, position);
            }

            @Override
            public void onClick(View v) {
                // The cases below read the uid at the row the cursor is moved to here.
                mProductCursor.moveToPosition(getPosition());
                Bundle bundle = new Bundle();
                switch (v.getId()) {
                    // Signed-in users get the PRODUCT_ADD popup with the product uid; guests get a
                    // prompt whose login button runs loginClickListener.
                    case R.id.myproduct_btn:
                        if (AttendeeApp.isUserAuthenticated()) {
                            String productUid = mProductCursor.getString(mProductCursor.getColumnIndex("uid"));
                            bundle.putString("PRODUCT_UID", productUid);
                            showDialogForPopupType(bundle, PopupManager.PopupType.PRODUCT_ADD, this, 0);

                        } else {

                            new AttendeeAlertDialog(getActivity(), 0,
                                    null,
                                    R.string.guest_login_title,
                                    R.string.guest_login_message,
                                    "",
                                    0, R.string.login,
                                    R.string.cancel_button_text,
                                    loginClickListener,
                                    null
                            );
                        }
                        break;

                    // Tapping the card opens ProductDetailActivity with the product uid.
                    case R.id.productsCardInfoLayout:

                        Intent productDetail = new Intent(getActivity(), ProductDetailActivity.class);
                        productDetail.putExtra(AttendeeAppConstants.PRODUCT_UID, mProductCursor.getString(mProductCursor.getColumnIndex("uid")));
                        startActivity(productDetail);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                // Runs whatever the popup's answer, so a changed mine value shows in the row.
                mProductListAdapter.changeCursor(getNewProductsCursor());
            }
        }


    }

    /**
     * Delegates to the PopupManager instance for this fragment manager, passing the listener that
     * hears the dismissal.
     */
    public void showDialogForPopupType(Bundle bundle, PopupManager.PopupType popupType, PopupManager.PopupListener listener, int recyclerViewItemId) {
        final PopupManager fragmentPopupManager = PopupManager.getInstance(getFragmentManager());
        fragmentPopupManager.showDialogForType(popupType, bundle, listener, recyclerViewItemId);
    }

    /**
     * Returns the first image related to the product, ordered by sequence, or null when there is
     * none. The finally block closes the cursor on every path, including the early null return.
     */
    public static Image getImageForProduct(long id) {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Cursor cursor = null;

        try {
            cursor = context.queryRelatedEntities(Product_Image.class, Product.class, id, IMAGE_COLUMNS, null, "sequence", true);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return context.findEntityByID(
                    Image.class,
                    cursor.getLong(cursor.getColumnIndex("_id"))
            );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first exhibitor related to the product, ordered by name, or null when there is
     * none; the cursor is closed in finally as in getImageForProduct.
     */
    public static Exhibitor getExhibitorForProduct(long id) {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Cursor cursor = null;
        try {
            cursor = context.queryRelatedEntities(Exhibitor_Product.class, Product.class, id, EXHIBITOR_COLUMNS, null, "name", true);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return context.findEntityByID(
                    Exhibitor.class,
                    cursor.getLong(cursor.getColumnIndex("_id"))
            );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A swipe downloads the product list in GetproductsDataTask; its onPostExecute stops the
     * spinner and broadcasts PRODUCTS_UPDATED, which the receiver turns into refreshProductList.
     * Platform levels below HONEYCOMB use plain execute.
     */
    @Override
    public void onRefresh() {
        WebAction[] webActions = {new ProductListWebAction()};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            GetproductsDataTask getProductsDataTask = new GetproductsDataTask();
            getProductsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webActions[0]);
        } else {
            GetproductsDataTask getProductsDataTask = new GetproductsDataTask();
            getProductsDataTask.execute(webActions[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        // Closes the adapter's current cursor, which is also productCursor.
        if (mProductListAdapter.getCursor() != null) {
            mProductListAdapter.getCursor().close();
        }
    }

    /**
     * Both receivers are registered in onResume and removed in onPause, so these refreshes happen
     * only while resumed.
     */
    private BroadcastReceiver productBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (lock) {
                ProductsFragment.this.refreshProductList();
            }

        }
    };

    private BroadcastReceiver productExhibitorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (lock) {
                ProductsFragment.this.refreshProductList();
            }

        }
    };

    /**
     * Installs a fresh cursor only when it has rows. An empty result is closed and the empty label
     * shown while the adapter keeps its previous cursor; a null result from a failed query changes
     * nothing.
     */
    public void refreshProductList() {
        Cursor cursor = getNewProductsCursor();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The current cursor is closed here; changeCursor then installs the new one.
                if (mProductListAdapter.getCursor() != null) {
                    mProductListAdapter.getCursor().close();
                }
                mProductListAdapter.changeCursor(cursor);
                mProgressbar.setVisibility(View.GONE);
                mNoProducts.setVisibility(View.GONE);
                productListView.setVisibility(View.VISIBLE);
                if (mSortMode.equals("name")) {
                    // The index is rebuilt from productCursor, which changeCursor has just pointed
                    // at the new cursor.
                    new LoadProductsIndexThread(productCursor).start();
                    productListView.enableIndex(true);
                } else {
                    productListView.enableIndex(false);
                }
            } else {
                cursor.close();
                mNoProducts.setVisibility(View.VISIBLE);
                mProgressbar.setVisibility(View.GONE);
                productListView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds the list query. Banner definitions are refreshed first, so each query also updates
     * bannerFields. A SQLException or other RuntimeException is logged and null is returned.
     */
    private Cursor getNewProductsCursor() {

        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Cursor cursors = null;
        //set sort by name location or company
        String sortBy;
        getBannerItemsForProducts();
        try {
            String filter = "";
            // The name filter is always built; an empty constraint gives LIKE '%%', which matches
            // any non-null name. Example: a search for o'neil arrives as o''neil and becomes
            // a.name LIKE '%o''neil%'.
            if (filterConstraint.length() >= 0) {
                filter = "a.name LIKE '%" + filterConstraint + "%'";
            }
            if (product_cat_uid != null) {
                cursors = context.queryRelatedEntities(Product_ExhibitorCategories.class, ProductCategory.class, product_cat_uid, ProductsFragment.PRODUCT_COLUMNS, null, "name", true);
            } else {
                // company and location sort by the related c columns; any other mode sorts by
                // product name.
                if (mSortMode.equals("company")) {
                    sortBy = "c.name";
                } else if (mSortMode.equals("location")) {
                    sortBy = "c.location";
                } else {
                    sortBy = "a.name";
                }

                // Example: inClause 'p1','p2' with the mine filter on gives a.name LIKE '%%' AND
                // a.uid IN ('p1','p2') AND a.mine = 1.
                if (inClause.length() > 0) {
                    filter = filter + " AND a.uid IN (" + inClause + ")";
                }
                if (myProductFilterFlag) {
                    filter += " AND a.mine = 1";
                }
                if (npsExhibitorFilterFlag) {

                }


                cursors = context.queryRelatedEntities(Exhibitor_Product.class, Product.class, Exhibitor.class, PRODUCT_COLUMNS, filter, sortBy, true);
            }
        } catch (SQLException se) {
            Log.e("V3", "!!!!!!!!!!!!!!!!SQLException: " + se.getLocalizedMessage());
        } catch (RuntimeException se) {
            se.printStackTrace();
            Log.e("V3", "!!!!!!!!!!!!!!!!RuntimeException: " + se.getLocalizedMessage());
        }
        return cursors;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Filter, search and sort items are always shown. The filter icon uses its reset variant
        // while the mine filter or a uid restriction is active.
        menu.findItem(R.id.filter_menu_item).setVisible(true);
        menu.findItem(R.id.search_menu_item).setVisible(true);
        menu.findItem(R.id.sort_order).setVisible(true);
        menu.findItem(R.id.filter_menu_item).setIcon(myProductFilterFlag || inClause.length() > 0 ? R.drawable.icon_actionbar_filter_reset_off : R.drawable.icon_actionbar_filter_off);
        // Scanning is offered only with a camera, a signed-in user and the my-exhibitor feature
        // enabled.
        if ((getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) && AttendeeApp.isUserAuthenticated() && AttendeeApp.isMyExhibitorEnabled()) {
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
        }

        MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
        // Collapsing the search field sends an empty query, which restores the unsearched list and
        // turns the index and pull-to-refresh back on.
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
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_menu_item));
        // Every text change re-queries through handleSearchIntent; an empty text sends an empty
        // query. Returning false leaves the default SearchView handling in place.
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
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEARCH);
                    intent.putExtra(SearchManager.QUERY, "");
                    handleSearchIntent(intent);
                }
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.filter_menu_item:
                // Opens the filter screen with the current selection; the result comes back in
                // onActivityResult under NPS_FILTER_REQUEST_CODE.
                Intent filterActivity = new Intent(getActivity(), FilterActivity.class);
                filterActivity.putExtra("selectedFilters", selectedFilterItems);
                filterActivity.putExtra("filterPageType", AttendeeAppConstants.NPS_FILTERS);
                startActivityForResult(filterActivity, AttendeeAppConstants.NPS_FILTER_REQUEST_CODE);
                break;
            case R.id.scan_exhibitors_menu_item:
                Intent scanIntent = new Intent(getActivity(), CaptureActivity.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                scanIntent.putExtra("HOME_TITLE", item.getTitle());
                startActivityForResult(scanIntent, 0);
                break;

            case R.id.sort_order:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.sort_products_by_label);
                // The choice list order, name, company, location, matches the selected indexes
                // here and the which values below.
                int selected = 0;
                switch (mSortMode) {
                    case "name":
                        selected = 0;
                        break;
                    case "company":
                        selected = 1;
                        break;
                    case "location":
                        selected = 2;
                        break;
                }
                String[] types = {getString(R.string.name_label),
                        getString(R.string.company_label),
                        getString(R.string.location_label)};
                // Re-queries with the current mSortMode whenever the dialog closes, including a
                // dismissal without a choice, then turns the index on only for name sorting.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mProductListAdapter != null) {
                            Cursor cursor = getNewProductsCursor();
                            mProductListAdapter.changeCursor(cursor);
                            if (mSortMode.equals("name")) {
                                new LoadProductsIndexThread(productCursor).start();
                                productListView.enableIndex(true);
                            } else {
                                productListView.enableIndex(false);
                            }
                        }
                    }
                });
                builder.setSingleChoiceItems(types, selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing here leads to the dismiss listener's re-query;
                                // mSortMode and the sticky header visibility are set in the same
                                // click.
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        mSortMode = "name";
                                        mStickyHeaderTextView.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        mSortMode = "company";
                                        mStickyHeaderTextView.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        mSortMode = "location";
                                        mStickyHeaderTextView.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        });
                builder.show();
                break;
            // Unknown items go to the superclass and return its result; handled ones return true
            // below.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Login button of the guest prompt: records the event, then opens LoginActivity with NEW_TASK
     * and CLEAR_TOP.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //send event when login button click include in dialog message
            AppTracker.TrackEventLoginButtonProducts();
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
        }
    };

    /**
     * Only ACTION_SEARCH intents are used. A non-blank query turns off the index and
     * pull-to-refresh, a blank one turns them back on; either way the query becomes
     * filterConstraint and the list is re-queried.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getActivity()), getString(R.string.ui_event_category),
                    getString(R.string.button_press_action), getString(R.string.search_exhibitor_track_button));
            //escape apostrophes for the SQL filter
            query = intent.getStringExtra(SearchManager.QUERY).replaceAll("'", "''");
            if (query != null) {
                if (query.trim().length() > 0) {
                    productListView.enableIndex(false);
                    productsRefreshLayout.setEnabled(false);
                } else {
                    productListView.enableIndex(true);
                    productsRefreshLayout.setEnabled(true);
                }
                filterConstraint = query;
                // changeCursor already notifies the adapter; the section index is not rebuilt
                // here.
                mProductListAdapter.changeCursor(getNewProductsCursor());
                mProductListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies the filters returned from the filter screen
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful filter-screen result is used. Flags, bubbles and criteria are rebuilt
        // from the returned selection.
        if (resultCode == Activity.RESULT_OK && requestCode == AttendeeAppConstants.NPS_FILTER_REQUEST_CODE) {
            List<Bubble> filterItemList = new ArrayList<>();
            selectedFilterCriteriaIds.clear();
            myProductFilterFlag = false;
            npsExhibitorFilterFlag = false;
            ArrayList<String> npsExbValues = new ArrayList<>();
            ArrayList<String> npsProdValues = new ArrayList<>();
            switch (requestCode) {
                case AttendeeAppConstants.NPS_FILTER_REQUEST_CODE:
                    // The selection returned by FilterActivity replaces the local one; each
                    // selected filter key is looked up as a FilterMaster whose type decides how it
                    // is used.
                    selectedFilterItems = (FilterItem) data.getSerializableExtra("selectedFilters");
                    for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) {
                        FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);
                        switch (filter.getFilterType()) {
                            // Exhibitor filter: its value ids go to npsExbValues, and each
                            // selected exhibitor id gets a bubble whose filter id is the filter
                            // uid, a dash and that id. Example: filter uid F1 and id 42 give
                            // F1-42, which onBubbleClick splits back into two parts.
                            case "NPS_EXH":
                                npsExhibitorFilterFlag = true;
                                ArrayList<String> tempValues1 = selectedFilterItems.get(filterKey).mSelectedValueIds;
                                ArrayList<String> tempIds1 = selectedFilterItems.get(filterKey).mSelectedIds;
                                if (tempValues1.size() > 0) {
                                    npsExbValues.addAll(tempValues1);
                                    for (int i = 0; i < tempIds1.size(); i++) {
                                        Exhibitor exhibitor = ManagedObjectContext.getInstance().findExhibitorByID(Long.parseLong(tempIds1.get(i)));
                                        filterItemList.add(new Tag(exhibitor.getName(), filter.getUid() + "-" + tempIds1.get(i), filter.getFilterType()));
                                        Log.e("onActivityRes", exhibitor.getName() + "--" + tempIds1.get(i) + "-" + tempIds1.get(i));
                                    }
                                }
                                break;
                            // Category filter: value ids go to npsProdValues, with one bubble per
                            // selected category id and the same uid-dash-id filter id.
                            case "NPS_PCT":
                                ArrayList<String> tempValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                                ArrayList<String> tempIds = selectedFilterItems.get(filterKey).mSelectedIds;
                                if (tempValues.size() > 0) {
                                    npsProdValues.addAll(tempValues);
                                    for (int i = 0; i < tempIds.size(); i++) {
                                        ProductCategory productCategory = ManagedObjectContext.getInstance().findExhibitorCategoryByID(Long.parseLong(tempIds.get(i)));
                                        filterItemList.add(new Tag(productCategory.getName(), filter.getUid() + "-" + tempIds.get(i), filter.getFilterType()));
                                        Log.e("onActivityRes", productCategory.getName() + "-" + tempIds.get(i) + "-" + tempIds.get(i));
                                    }
                                }
                                break;
                            // Mine filter: sets the flag; its bubble's filter id is the bare
                            // filter uid, which onBubbleClick matches exactly.
                            case "NPS_MINE":
                                myProductFilterFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            default:
                                break;
                        }

                    }
                    break;
            }


            boolean hasCategoryFilter = false;
            // Category values set hasCategoryFilter, meaning a restriction was asked for.
            // selectedFilterCriteriaIds was cleared above, so the first non-empty set is copied
            // and the second is intersected with it. Example: categories give {p1, p2, p3} and
            // exhibitors give {p2, p4}, leaving {p2}.
            if (npsProdValues.size() > 0) {
                hasCategoryFilter = true;
                //  Intersection if criteria already exist.
                if (selectedFilterCriteriaIds.size() > 0) {
                    selectedFilterCriteriaIds.retainAll(npsProdValues);
                } else {
                    selectedFilterCriteriaIds.addAll(npsProdValues);
                }
            }

            // Exhibitor values alone become the criteria; with category values present they narrow
            // them.
            if (npsExbValues.size() > 0) {
                if (selectedFilterCriteriaIds.size() > 0) {
                    selectedFilterCriteriaIds.retainAll(npsExbValues);
                } else {
                    selectedFilterCriteriaIds.addAll(npsExbValues);
                }
            }
            // Each id becomes a quoted literal with a trailing comma, removed below. Example: p2
            // and o'x give 'p2','o''x',.
            if (selectedFilterCriteriaIds.size() > 0) {
                inClause = "";
                for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                    inClause += toSqlLiteral(selectedFilterCriteriaIds.get(i)) + ",";
                }
            } else {
                // Categories were chosen but nothing is left after intersecting, so the clause
                // holds only this literal.
                if (hasCategoryFilter) {
                    inClause = "'NOPRODUCT',";
                } else {
                    inClause = "";
                }

            }

            // Drops the trailing comma; an empty clause stays empty.
            inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";
            Log.e("ProductsFilter", "*********" + inClause);

            // With an empty intersection the list is only hidden and the empty label shown; the
            // adapter keeps its previous cursor.
            if (hasCategoryFilter && selectedFilterCriteriaIds.size() == 0) {
                noProductsAvailable();
            } else {
                switchCursors(getNewProductsCursor());
            }

            // Bubble clicks come back to onBubbleClick and onBubbleClicked; with no filters the
            // panel is hidden.
            if (filterItemList.size() > 0) {
                mBubbleView.setBubbleList(filterItemList);
                mBubbleView.setOnBubbleClickListener(this);
                mBubbleCollapseView.setVisibility(View.VISIBLE);
                mBubbleCollapseView.clearAnimation();
            } else {
                mBubbleCollapseView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Points the web view at the link with JavaScript, file access, zoom and wide viewport on and
     * caching off. progressState picks a client that shows a progress dialog or one that ignores
     * progress.
     */
    private void invokeProductWebView(boolean progressState, String link) {
        mProductWebView = (WebView) getActivity().findViewById(R.id.product_webView);
        mProductWebView.getSettings().setJavaScriptEnabled(true);
        mProductWebView.getSettings().setAllowFileAccess(true);
        mProductWebView.getSettings().setSupportZoom(true);
        mProductWebView.getSettings().setLoadWithOverviewMode(true);
        mProductWebView.getSettings().setUseWideViewPort(true);
        mProductWebView.getSettings().setBuiltInZoomControls(true);
        mProductWebView.getSettings().setAppCacheEnabled(false);

        if (progressState) {
            final ProgressDialog progressDialog;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);

            mProductWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int progress) {
                    // The dialog is shown on each update, reset to 0, advanced by the reported
                    // progress and closed at 100. The activity's own progress gets progress times
                    // 100, since Activity.setProgress runs from 0 to 10000; example 45 becomes
                    // 4500.
                    if (progressDialog != null) {
                        progressDialog.show();
                        progressDialog.setProgress(0);
                        getActivity().setProgress(progress * 100);
                        progressDialog.incrementProgressBy(progress);
                        if (progress == 100 && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        } else {
            mProductWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }
            });
        }

        // Load errors show a dialog titled from the WebViewClient error code, with the description
        // as message.
        mProductWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String titleString;
                switch (errorCode) {
                    case ERROR_HOST_LOOKUP:
                        titleString = "Server or proxy hostname lookup failed";
                        break;
                    case ERROR_AUTHENTICATION:
                        titleString = "User Authentication Failed";
                        break;
                    case ERROR_PROXY_AUTHENTICATION:
                        titleString = "User Authentication on Proxy";
                        break;
                    case ERROR_CONNECT:
                        titleString = "Failed to connect to the server";
                        break;
                    case ERROR_IO:
                        titleString = "Failed to read or write to the server";
                        break;
                    case ERROR_TIMEOUT:
                        titleString = "Connection Timed Out";
                        break;
                    case ERROR_FAILED_SSL_HANDSHAKE:
                        titleString = "Failed to perform SSL handshake";
                        break;
                    case ERROR_BAD_URL:
                        titleString = "Malformed URL";
                        break;
                    case ERROR_TOO_MANY_REQUESTS:
                        titleString = "Too many requests during this load";
                        break;
                    default:
                        titleString = "Error Code " + errorCode;
                        break;
                }

                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(titleString).setMessage(description)
                        .setNeutralButton(R.string.ok_button, null).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel links open the dialer, http and https links load in this view, and any other
                // scheme is ignored. Returning true keeps the web view from loading the URL on its
                // own.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        mProductWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mProductWebView.loadUrl(link);
    }

    /**
     * true loads the page and shows the web view in place of the list with pull-to-refresh off;
     * false restores the list and hides the web view and the learn-more text.
     */
    public void showProductWebView(boolean flag) {

        String link = "https://www.eventvendor.example/events/";
        if (flag) {
            invokeProductWebView(false, link);
            mProductWebView.setVisibility(View.VISIBLE);
            mStickyHeaderTextView.setVisibility(View.GONE);
            productListView.setVisibility(View.GONE);
            productsRefreshLayout.setEnabled(false);
            mLearnMoreTextview.setVisibility(View.VISIBLE);
        } else {
            mProductWebView.setVisibility(View.GONE);
            mStickyHeaderTextView.setVisibility(View.VISIBLE);
            productListView.setVisibility(View.VISIBLE);
            productsRefreshLayout.setEnabled(true);
            mLearnMoreTextview.setVisibility(View.GONE);
            // A one-pixel scroll lets onScrolled recompute the sticky header shown just above.
            productListView.scrollBy(0, 1);
        }
    }

    /**
     * Hides the list and shows the empty label without changing the adapter's cursor.
     */
    public void noProductsAvailable() {
        productListView.setVisibility(View.GONE);
        mNoProducts.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBubbleClicked() {
        // After 500 ms, expands the panel when the bubble view still has height and the panel is
        // collapsed, or hides the panel when the bubble view has no height.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBubbleView.getHeight() > 0) {
                    if (!isBubbleViewExpand) {
                        DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight() + 60);
                        productsRefreshLayout.setEnabled(false);
                    }
                } else {
                    mBubbleCollapseView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * The clear-all bubble, recognized by its text, empties the whole selection; any other bubble
     * removes its own filter value, and the criteria and inClause are then rebuilt from what
     * remains.
     */
    @Override
    public void onBubbleClick(Bubble bubble) {
        //remove all bubble on click clear all
        if (bubble.getText().equals(getResources().getString(R.string.clear_all))) {
            // Removing through the iterator empties the selected filters map in place.
            Iterator<String> iterator = selectedFilterItems.getSelectedFilters().keySet().iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
            resetProductFlag();
            mBubbleAdapter.removeAllBubbles();
            selectedFilterCriteriaIds.clear();
            switchCursors(getNewProductsCursor());
            // Refreshes the filter menu icon.
            getActivity().supportInvalidateOptionsMenu();
        } else {
            boolean isBubbleRemoved = false;
            Iterator<String> iterator = selectedFilterItems.getSelectedFilters().keySet().iterator();
            while (iterator.hasNext()) {
                String filterKey = iterator.next();
                FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);
                switch (filter.getFilterType()) {
                    case "NPS_EXH":
                        // Category and exhibitor bubbles carry the filter uid, a dash and an id,
                        // and only a two-part split is handled. removeSelectedFilter gets the
                        // filter uid, the id and the list findProductIdForExhibitor returns for
                        // that id.
                        if (bubble.getFilterId().contains(filter.getUid())) {
                            String[] UID_ID = bubble.getFilterId().split("-");
                            if (UID_ID.length == 2) {
                                ArrayList<String> selectedProducts = ManagedObjectContext.getInstance().findProductIdForExhibitor(Integer.parseInt(UID_ID[1]));
                                selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedProducts);
                                mBubbleAdapter.remove(bubble);
                                isBubbleRemoved = true;
                            }
                        }
                        break;
                    case "NPS_PCT":
                        if (bubble.getFilterId().contains(filter.getUid())) {
                            String[] UID_ID = bubble.getFilterId().split("-");
                            if (UID_ID.length == 2) {
                                // Same as the exhibitor case, with the list
                                // findExhibitorIdForFilterCriteria returns for the category id.
                                ArrayList<String> selectedProducts = ManagedObjectContext.getInstance().findExhibitorIdForFilterCriteria(Integer.parseInt(UID_ID[1]));
                                selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedProducts);
                                mBubbleAdapter.remove(bubble);
                                isBubbleRemoved = true;
                            }
                        }
                        break;
                    case "NPS_MINE":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            myProductFilterFlag = false;
                            // Removing through the iterator lets the map change during this loop.
                            iterator.remove();
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    default:
                        break;
                }
            }

            if (isBubbleRemoved) {

                inClause = "";
                // A new list replaces the criteria rather than clearing the old one.
                selectedFilterCriteriaIds = new ArrayList<>();

                // When no filter is left, flags, bubbles and criteria are all reset.
                if (selectedFilterItems.getSelectedFilters().size() == 0) {
                    selectedFilterItems.getSelectedFilters().clear();
                    resetProductFlag();
                    mBubbleAdapter.removeAllBubbles();
                    selectedFilterCriteriaIds.clear();

                }

                // Values are gathered per filter type and the two types intersected, as in
                // onActivityResult; an empty intersection leaves a literal that matches no product.
                ArrayList<String> npsProdValues = new ArrayList<>();
                ArrayList<String> npsExbValues = new ArrayList<>();
                for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) {
                    String filterType = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey).getFilterType();
                    if (filterType.equals("NPS_PCT")) {
                        npsProdValues.addAll(selectedFilterItems.get(filterKey).mSelectedValueIds);
                    } else if (filterType.equals("NPS_EXH")) {
                        npsExbValues.addAll(selectedFilterItems.get(filterKey).mSelectedValueIds);
                    }
                }
                // Category values form the base and exhibitor values narrow it when both exist;
                // exhibitor values alone are used when there are no category values. Example:
                // categories give p1, p2 and exhibitors give p2, p3, leaving p2.
                selectedFilterCriteriaIds.addAll(npsProdValues.size() > 0 ? npsProdValues : npsExbValues);
                if (npsProdValues.size() > 0 && npsExbValues.size() > 0) {
                    selectedFilterCriteriaIds.retainAll(npsExbValues);
                }

                if (selectedFilterCriteriaIds.size() > 0) {
                    for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                        inClause += toSqlLiteral(selectedFilterCriteriaIds.get(i)) + ",";
                    }
                } else {
                    // Example: categories p1 against exhibitors p3 leave nothing, so the clause
                    // becomes 'NOPRODUCT'; with no values at all it stays empty.
                    inClause = (npsProdValues.size() > 0 || npsExbValues.size() > 0) ? "'NOPRODUCT'," : "";
                }

                inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";
                // Unlike onActivityResult, the list is always re-queried here, even when the
                // clause matches nothing.
                switchCursors(getNewProductsCursor());
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Turns off the mine filter and drops the uid restriction.
     */
    private void resetProductFlag() {
        myProductFilterFlag = false;
        inClause = "";
    }

    /**
     * Quotes a value for the IN list, doubling apostrophes. Example: o'x becomes 'o''x'; null
     * becomes two quotes with nothing between.
     */
    private static String toSqlLiteral(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }


    /**
     * Installs the cursor, shows or hides the list by its row count and updates the empty label;
     * with name sorting the index is rebuilt from the new productCursor.
     */
    private void switchCursors(Cursor cursor) {
        mProductListAdapter.changeCursor(cursor);
        mProductListAdapter.notifyDataSetChanged();
        if (cursor.getCount() > 0) {
            productListView.setVisibility(View.VISIBLE);
        } else {
            productListView.setVisibility(View.GONE);
        }
        updateNotAvailableLabelVisibility();
        if (mSortMode.equals("name")) {
            new LoadProductsIndexThread(productCursor).start();
            productListView.enableIndex(true);
        } else {
            productListView.enableIndex(false);
        }
    }

    /**
     * With search text the empty label switches to sessions_not_available_label. The label shows
     * only when the cursor is empty and the progress bar is not visible.
     */
    private void updateNotAvailableLabelVisibility() {
        if (!TextUtils.isEmpty(filterConstraint)) {
            mNoProducts.setText(R.string.sessions_not_available_label);
        }
        if (mProductListAdapter.getCursor().getCount() <= 0 && mProgressbar.getVisibility() != View.VISIBLE) {
            mNoProducts.setVisibility(View.VISIBLE);
        } else {
            mNoProducts.setVisibility(View.GONE);
        }
    }

    /**
     * generate filter criteria for banner view
     */
    public void getBannerItemsForProducts() {
        // Loads banner filter definitions into bannerFields: rows whose isBanner is 1 and whose
        // type contains NPS followed by at least one more character, since LIKE treats _ as any
        // one character. Signed-in users get an empty exclusion list; guests exclude the four
        // listed types.
        String searchClause = "a.isBanner=1 AND a.type";
        String notClause = "a.type";
        searchClause += " LIKE '%NPS_%'";
        if (AttendeeApp.isUserAuthenticated()) {
            notClause += " NOT IN (";
        } else {
            notClause += " NOT IN ('NPS_MINE','NPS_PCT','NPS_EXH','NPS_ADD'";
        }
        notClause += ")";
        Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, notClause, FilterActivity.FILTER_COLUMNS, searchClause, "sequence", true);
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                String filterType = cursor.getString(cursor.getColumnIndex("type"));
                int drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
                int banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
                String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
                String filterName = cursor.getString(cursor.getColumnIndex("name"));
                String filterFontUid = cursor.getString(cursor.getColumnIndex("fontUid"));
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
                // Only rows that are banners and not drill-down are kept. For the four NPS types
                // the filter's selected value ids are stored too; the adapter checks those of
                // NPS_PCT against each product uid.
                if (drillDown == 0 && banner == 1) {
                    bannerFields.addFilter(filterUid, filterType, filterName);
                    bannerFields.addBannerFilterFont(filterUid, filterName, filterFont);
                    if (filterType.equals("NPS_PCT") || filterType.equals("NPS_MINE") || filterType.equals("NPS_EXH") || filterType.equals("NPS_ADD")) {
                        bannerFields.addFilterSelectedValues(filterUid, filterType, filterName, ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(filterUid));
                    }
                }
            }
        }
        // Closed after the loop; callers never see this cursor.
        cursor.close();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape centers the banner image inside its view and portrait stretches it to fill;
        // either way an expanded bubble panel is collapsed and pull-to-refresh turned back on.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (isBubbleViewExpand) {
                mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                productsRefreshLayout.setEnabled(true);
                // Always clears the flag here, since it was true on entry.
                isBubbleViewExpand = isBubbleViewExpand ? false : true;
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            adImageView.setScaleType((ImageView.ScaleType.FIT_XY));
            if (isBubbleViewExpand) {
                mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                productsRefreshLayout.setEnabled(true);
                isBubbleViewExpand = isBubbleViewExpand ? false : true;
            }
        }
    }

    /**
     * Runs the given web actions on a worker thread and reports completion on the UI thread.
     */
    private class GetproductsDataTask extends AsyncTask<WebAction, String, Boolean> {
        @Override
        protected Boolean doInBackground(WebAction... webactions) {
            for (WebAction webAction : webactions) {
                // Actions already marked updating are skipped. Unauthenticated native actions
                // always run, authenticated ones only for a signed-in user, and anything else is
                // skipped. The state is set to updating before executeInSameThread is called, then
                // replaced by complete or failed according to success().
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
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Stops the pull-to-refresh spinner, then broadcasts PRODUCTS_UPDATED whether or not
            // any action ran, so productBroadcastReceiver re-queries if the fragment is still
            // resumed.
            productsRefreshLayout.setRefreshing(false);
            AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.PRODUCTS_UPDATED"));

        }
    }
}
