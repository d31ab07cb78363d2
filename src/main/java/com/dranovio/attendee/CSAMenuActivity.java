/*
 * Base activity for screens with a toolbar and a progress spinner in the action bar. Subclasses
 * supply the layout through getChildLayout, and onCreate inflates it before looking up the toolbar
 * views. Progress visibility has two sources: the UIUtil.showProgressBar() result and the flag set
 * by showProgressBar(boolean). It is applied only inside onPrepareOptionsMenu, so every path that
 * changes it ends with supportInvalidateOptionsMenu. Between onResume and onPause, a receiver
 * registered through AttendeeApp listens for the update start and finish actions and refreshes the
 * menu, and dataUpdateDidFinish refreshes it the same way.
 */
package com.dranovio.attendee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranovio.attendee.util.UIUtil;

public abstract class CSAMenuActivity extends CSABaseActivity {

    /**
     * Progress item from the inflated menu, looked up again on every onPrepareOptionsMenu call.
     */
    private MenuItem mProgressMenuItem;
    private Toolbar mToolbar;
    private TextView mToolbarTextview;
    private AppBarLayout mAppBarLayout;
    /**
     * Visibility requested through showProgressBar(boolean); it is OR-ed with
     * UIUtil.showProgressBar() when the menu is prepared.
     */
    private boolean progressVisiblityStatus;

    /**
     * Layout resource passed to setContentView in onCreate; getToolbar returns null if it has no
     * R.id.toolbar view.
     */
    public abstract int getChildLayout();

    /**
     * Get the Menu Activity's toolbar
     * @return the toolbar
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getChildLayout());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarTextview = (TextView) findViewById(R.id.toolbar_textview);
        // The toolbar textview is not present in every layout.
        if (mToolbarTextview != null) {
            mToolbarTextview.setEllipsize(TextUtils.TruncateAt.END);
            mToolbarTextview.setMaxLines(2);
            // The support action bar is installed only in this branch, when the title text view
            // exists; the toolbar-text methods below test getSupportActionBar() before reaching
            // mToolbarTextview.
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * Set's the Toolbar's title text, clearing the action bar's own title.
     * @param title
     *            - toolbar title
     */
    public void setToolbarText(final Spanned title) {
        // Blanks the action bar's own title so only the text view's title shows; TextUtils.isEmpty
        // skips both null and empty text.
        if (!TextUtils.isEmpty(title) && (getSupportActionBar() != null)) {
            getSupportActionBar().setTitle("");
            mToolbarTextview.setText(title);
        }
    }

    public void setToolbarText(final String title) {
        // Unlike the Spanned overload, only null is skipped, so an empty string clears the text
        // view.
        if ((title != null) && (getSupportActionBar() != null)) {
            getSupportActionBar().setTitle("");
            mToolbarTextview.setText(title);
        }
    }

    public void hideToolbarText(){
        if (getSupportActionBar() != null) {
            mToolbarTextview.setVisibility(View.GONE);
        }
    }

    public void showToolbarText(){
        if (getSupportActionBar() !=  null) {
            mToolbarTextview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dataUpdateDidFinish(String notificationKey) {
        // Rebuilding the menu re-runs onPrepareOptionsMenu, which recomputes the progress item's
        // visibility.
        supportInvalidateOptionsMenu();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.csattendee_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Set's the Toolbar's title.
     * @param title
     *            - toolbar title
     */
    public void setTitleText(String title) {
        // Sets the Toolbar's own title, unlike setToolbarText, which writes to the separate text
        // view; null or empty titles are ignored.
        if ((mToolbar != null) && !TextUtils.isEmpty(title)) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The checks are exact equalities, so this is true only on API levels 14 and 15, not on
        // later versions.
        boolean min14SDK = false;
        if ((android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) || (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            min14SDK = true;
        }
        if (min14SDK) {
            setSupportProgressBarIndeterminateVisibility(false);
        }
        // Every item starts hidden on each preparation; only the progress item can be made visible
        // again below.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }

        mProgressMenuItem = menu.findItem(R.id.progress_menu_item);
        // Treats the progress item's action view as a ProgressBar; its indeterminate drawable is
        // set again on every preparation.
        ProgressBar progressBar = (ProgressBar)MenuItemCompat.getActionView(mProgressMenuItem);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.circular_progress_bar));

        // The loop just hid the item, so isVisible() is false here and the item ends visible
        // exactly when UIUtil.showProgressBar() or progressVisiblityStatus is true. For example,
        // false and true gives visible, while false and false leaves it hidden.
        if (mProgressMenuItem.isVisible() != UIUtil.showProgressBar()
                || (mProgressMenuItem.isVisible() != progressVisiblityStatus)) {
            mProgressMenuItem.setVisible(UIUtil.showProgressBar() || progressVisiblityStatus?true:false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Show progress bar menu item in action bar.
     *
     * @param visibility whether the progress menu item should be shown
     */
    public void showProgressBar(final boolean visibility) {

        // The flag is stored at once but takes effect only when the invalidation posted to the UI
        // thread re-runs onPrepareOptionsMenu; runOnUiThread lets callers on background threads
        // use this method.
        progressVisiblityStatus = visibility;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item is reported handled (true) on every screen except HomeActivity,
                // where false is returned; this method does no navigation in either case.
                if (this instanceof HomeActivity) {
                    handled = false;
                } else {
                    handled = true;
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public AppBarLayout getAppBarLayout() {
        // Looked up on the first call and cached; if the layout has no R.id.appbar it stays null
        // and is looked up again next time.
        if (mAppBarLayout == null) {
            mAppBarLayout = (AppBarLayout)findViewById(R.id.appbar);
        }
        return mAppBarLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Window-level progress follows UIUtil.showProgressBar() on resume, and the menu
        // invalidation below applies the same state to the progress item.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setSupportProgressBarIndeterminateVisibility(UIUtil.showProgressBar());
                setSupportProgressBarVisibility(UIUtil.showProgressBar());
            }
        });
        supportInvalidateOptionsMenu();

        IntentFilter filter = new IntentFilter("com.dranovio.attendee.NOTIFY_FINISHED_UPDATING");
        filter.addAction("com.dranovio.attendee.NOTIFY_START_UPDATING");
        // Registration here is paired with removal in onPause, so the receiver gets the two update
        // actions only while the screen is between onResume and onPause.
        AttendeeApp.addObserver(webServicesRunonceBroadcastReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AttendeeApp.removeObserver(webServicesRunonceBroadcastReceiver);
    }

    // Updates the progress indicator when a data update starts or finishes
    private BroadcastReceiver webServicesRunonceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both branches change the progress state and the menu on the UI thread; any other
            // action is ignored.
            if (intent.getAction().equals("com.dranovio.attendee.NOTIFY_FINISHED_UPDATING")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Finish clears only the indeterminate window progress; the menu item's
                        // state is recomputed by the invalidation.
                        setSupportProgressBarIndeterminateVisibility(false);
                        supportInvalidateOptionsMenu();

                    }
                });

            } else if (intent.getAction().equals("com.dranovio.attendee.NOTIFY_START_UPDATING")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSupportProgressBarIndeterminateVisibility(true);
                        setSupportProgressBarVisibility(true);
                        supportInvalidateOptionsMenu();
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
