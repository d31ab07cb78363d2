/*
 * Runs the exhibitor list screen. onCreate attaches a single ExhibitorFragment to the exhibitors
 * container, and the options menu drives everything after that. onPrepareOptionsMenu decides which
 * items appear from the login state, the camera hardware and the loaded exhibitor, product
 * category and block data. onOptionsItemSelected opens other screens or changes the shared sort
 * flag and asks the fragment to refresh. Filter selections live in fields and part of them is
 * written to the instance-state bundle, while the filter and favourites listener callbacks have
 * empty bodies.
 */
package com.dranovio.attendee;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;

import java.util.ArrayList;

public class ExhibitorsActivity extends CSAMenuActivity implements
    ExhibitorFragment.OnMyExhibitorsRemovedListener,
    ExhibitorFilterFragment.OnFiltersSelectedListener {

  /**
   * Bundle key under which onSaveInstanceState stores showCodeSelected; the two keys below do the
   * same for the map org ids and the filter constraint.
   */
  static String EXTRA_SHOW_CODE_SELECTED = "showCodeSelected";

  static String EXTRA_MAP_ORG_ID_SELECTED = "selectedFiterByMapsOrgIds";
  static String EXTRA_FILTER_CONSTRAINT = "filterConstraint";
  //Current filter selected categories; default is empty
  private ArrayList<String> selectedFilterCriteriaIds = new ArrayList<String>();

  //Current filter map selected
  private ArrayList<String> selectedFiterByMapsOrgIds = new ArrayList<String>();

  /**
   * The one list fragment for this screen, either found again after re-creation or created in
   * onCreate; the sort menu items call into it.
   */
  private ExhibitorFragment mExhibitorFragment;
  private String filterConstraint = "";
    //Default: show All exhibitors
  private String showCodeSelected = "All";
  /**
   * Current search text; while it is non-empty, the up button clears it instead of closing the
   * screen.
   */
  private String query = "";

  /**
   * Because setIntent is never called here, getIntent keeps returning the intent that first
   * started the activity even when a new one is delivered.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    // Intentionally left empty.
  }

  /**
   * Returning true reports the search request as handled, so the only effect is the soft keyboard
   * opening for whichever view has focus.
   */
  @Override
  public boolean onSearchRequested() {
    // force the keyboard to display immediately when the search button is hit.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(getCurrentFocus(), 0);
    return true;
  }

  @Override
  public int getChildLayout() {
    return R.layout.exhibitors;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Looking the fragment up by container id first lets one restored by the FragmentManager after
    // a configuration change be reused instead of a second copy being added on top.
    mExhibitorFragment = (ExhibitorFragment) getSupportFragmentManager()
        .findFragmentById(R.id.exhibitors_container);
    if (mExhibitorFragment == null) {
      mExhibitorFragment = new ExhibitorFragment();

      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.exhibitors_container, mExhibitorFragment)
          .commit();
    }

  }


  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu){

    super.onPrepareOptionsMenu(menu);
    // This method only ever sets items visible, so any item not switched on here keeps the
    // visibility it was inflated with.
    if(AttendeeApp.isUserAuthenticated()) {
      menu.findItem(R.id.settings_menu_item).setVisible(true);
    }
    menu.findItem(R.id.home_menu_item).setVisible(true);

    // The scan item needs both camera hardware and a logged-in user.
    if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AttendeeApp.isUserAuthenticated()){
      menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
    }
    //make sure that the filter button is displayed if there are
    //any exhibitors AND (block tags or category tags are available)

    if(ManagedObjectContext.getInstance().getListForType(Exhibitor.class).size() > 0 &&
        (ManagedObjectContext.getInstance().getListForType(ProductCategory.class).size() > 0||
            (BlockDataSource.getInstance().isDataLoaded() && BlockDataSource.getInstance().getData().size() > 1))){
      //ensure filter icon updates according to whether filter criteria set
      menu.findItem(R.id.filter_menu_item).setIcon(selectedFilterCriteriaIds.size() <= 0 && selectedFiterByMapsOrgIds.size() <= 0 ? R.drawable.icon_actionbar_filter_off : R.drawable.icon_actionbar_filter_reset_off);
      // Filter is offered only when at least one exhibitor exists and either a product category
      // exists or block data is loaded with more than one entry, so a single block entry alone is
      // not enough; the icon above switches to the reset variant once any category or map filter
      // id is held.
      menu.findItem(R.id.filter_menu_item).setVisible(true);
    }
    menu.findItem(R.id.search_menu_item).setVisible(true);
    menu.findItem((R.id.sort_by_booth_menu_item))
        .setVisible(true);
    menu.findItem((R.id.sort_by_alpha_menu_item))
        .setVisible(true);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every case that breaks returns true except filter, which returns false so the click goes on
    // to fragments' own onOptionsItemSelected.
    boolean handled = true;
    switch (item.getItemId()) {

      case android.R.id.home:
        // With a non-empty query, up clears the query and rebuilds the menu, and the screen stays
        // open; with an empty query the activity finishes.
        if (!TextUtils.isEmpty(query)) {
          query = "";
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_SEARCH);
          intent.putExtra(SearchManager.QUERY, query);
          supportInvalidateOptionsMenu();
        } else {
          finish();
        }
        break;
      case R.id.home_menu_item:
        Intent intentHome = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity forward and removes activities above it, and
        // finish() also closes this screen.
        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intentHome);
        finish();
        break;

      case R.id.filter_menu_item: /* FILTER */

        handled = false;

        AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.ui_event_category),
            getString(R.string.button_press_action),
            getString(R.string.filter_exhibitor_track_button));

        break;
      case R.id.settings_menu_item:

        Intent intent1 = new Intent(this, SettingsActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);

        break;
      case R.id.scan_exhibitors_menu_item:
        AppTracker.TrackEventScanExhibitorExhibitor();

        Intent intent2 = new Intent(this, CaptureActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.putExtra("HOME_TITLE", item.getTitle());
        startActivity(intent2);
        break;

      case R.id.sort_by_booth_menu_item:
        // sortByBooth is static on ExhibitorFragment, so the choice is shared by every instance
        // and outlives this activity; refreshList then re-sorts the shown list.
        ExhibitorFragment.sortByBooth = true;
        mExhibitorFragment.refreshList();

        break;

      case R.id.sort_by_alpha_menu_item:
        ExhibitorFragment.sortByBooth = false;
        mExhibitorFragment.refreshList();

        break;
      default:
        // Item ids not handled here go to CSAMenuActivity, whose result is returned.
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Only the map org ids, show code and filter constraint are written; the category filter ids and
   * the query are not part of the saved state.
   */
  @Override public void onSaveInstanceState (Bundle outState){
    super.onSaveInstanceState(outState);
    outState.putStringArrayList(EXTRA_MAP_ORG_ID_SELECTED, selectedFiterByMapsOrgIds);
    outState.putString(EXTRA_SHOW_CODE_SELECTED, showCodeSelected);
    outState.putString(EXTRA_FILTER_CONSTRAINT, filterConstraint);

  }

  @Override public void dataUpdateDidFinish(String notificationKey) {
    super.dataUpdateDidFinish(notificationKey);
  }

  @Override
  public void myExhibitorsRemovedOrAdded() {
  }

  @Override
  public void onCategoryFiltersSelected(String selectedFilterUid, String selectedFilterType, ArrayList<String> filterCriterion) {
  }

  @Override
  public void onCategoryFiltersDeselected(String selectedFilterUid, String selectedFilterType, ArrayList<String> filterCriterion) {
  }

  @Override
  public void onMapFiltersSelected(String selectedFilterUid, String selectedFilterType, String filterCriterion) {
  }

  @Override public void onMapFiltersDeselected(String selectedFilterUid, String selectedFilterType, String filterCriterion) {
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
