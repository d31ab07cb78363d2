/*
 * Shows one exhibitor's press releases as a list ordered by their order value and opens the tapped
 * one in a web view screen. onCreate reads the exhibitor UID from the launching intent's "uid"
 * extra, then loads the exhibitor and its press releases from the shared ManagedObjectContext. It
 * either shows an empty-state label or fills the list. A tap logs an analytics screen view built
 * from a string template, then hands the URL and title on. The options menu routes to exhibitor
 * info, home, settings or the scanner.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorPressRelease;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.util.AnalyticUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewPressReleaseActivity extends CSAMenuActivity {

	private ListView pressReleaseListView;
	private Exhibitor exhibitor;
	/**
	 * Kept in a field so the click listener can map a list position back to a press release; after
	 * onCreate it holds the list in sorted order.
	 */
	private List<ExhibitorPressRelease> allPressRelease;

	@Override
	public int getChildLayout() {
		return R.layout.press_release_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("View Press Release");

		this.pressReleaseListView = (ListView) this
				.findViewById(R.id.press_release_list_view);

		// The same "uid" extra is read again when a press release is opened and when navigating
		// up, so every path out of this screen passes it on.
		final String exhibitorUID = this.getIntent().getStringExtra("uid");
		final ManagedObjectContext managedObjectContext = ManagedObjectContext
				.getInstance();
		this.exhibitor = managedObjectContext
				.findExhibitorByUID(exhibitorUID);
		this.allPressRelease = managedObjectContext
				.findAllPressReleaseForExhibitor(this.exhibitor);

		// With no press releases the list is hidden, and neither an adapter nor a click listener
		// is attached.
		if (allPressRelease.isEmpty()) {
			final TextView noPressReleasesLabel = (TextView) this
					.findViewById(R.id.no_press_releases_label);
			noPressReleasesLabel.setVisibility(View.VISIBLE);
			this.pressReleaseListView.setVisibility(View.GONE);
		} else {
			// Ascending by order value, e.g. orders 3, 1, 2 are shown as 1, 2, 3; equal orders
			// compare as 0, and since Collections.sort is stable they keep their loaded order.
			Collections.sort(this.allPressRelease,
					new Comparator<ExhibitorPressRelease>() {

						@Override
						public int compare(final ExhibitorPressRelease p1,
								final ExhibitorPressRelease p2) {
							return p1.getPressReleaseOrder() > p2
									.getPressReleaseOrder() ? 1 :
									p1.getPressReleaseOrder() < p2
											.getPressReleaseOrder() ? -1 : 0;
						}

					});

			// ArrayAdapter puts each item's toString() into the press_release_title view, so the
			// row text comes from ExhibitorPressRelease.toString().
			this.pressReleaseListView.setAdapter(new ArrayAdapter<ExhibitorPressRelease>(
					this, R.layout.press_release_list_item,
					R.id.press_release_title, this.allPressRelease));

			this.pressReleaseListView
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(final AdapterView<?> parent,
								final View view, final int position,
								final long id) {

							// The list is sorted before the adapter is set, so position indexes
							// the same order in which the rows are shown.
							final ExhibitorPressRelease selectedPressRelease = ViewPressReleaseActivity.this.allPressRelease
									.get(position);

							final String prsURL = selectedPressRelease
									.getPressReleaseURL();
							
							/* Google Analytics */
							String trackString = getString(R.string.press_release_view_track_screen);
							// String.replace swaps every occurrence of each placeholder in the
							// template; reg_uid is always filled with an empty string here.
							trackString = trackString.replace("(org_id)", exhibitor.getUID());
							trackString = trackString.replace("(reg_uid)", "");
							trackString = trackString.replace("(name)", exhibitor.getName());
							trackString = trackString.replace("(exh_url_ident)", selectedPressRelease.getPressReleaseID());
							trackString = trackString.replace("(content_name)", selectedPressRelease.getPressReleaseTitle());
							AnalyticUtil.sendScreenView(getEasyTracker(), trackString);
							
							// The web view screen receives the exhibitor uid plus this press
							// release's URL and title as extras.
							final Intent openURLIntent = new Intent(
									getApplicationContext(),
									OpenWebViewActivity.class);
							openURLIntent.putExtra(
									"uid",
									ViewPressReleaseActivity.this.getIntent()
											.getStringExtra("uid"));
							openURLIntent.putExtra("URL", prsURL);
							openURLIntent.putExtra("TITLE", selectedPressRelease.getPressReleaseTitle());

							ViewPressReleaseActivity.this
									.startActivity(openURLIntent);
						}
					});
		}

	}

	/**
	 * Left empty because this screen loads its data once in onCreate and never refreshes it.
	 */
	@Override
	public void dataUpdateDidFinish(String notificationKey) {
		// NO DATA UPDATES ON THIS PAGE

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Settings and home are shown unconditionally; the scanner entry appears only on devices
		// that report a camera.
		menu.findItem(R.id.settings_menu_item).setVisible(true);

		menu.findItem(R.id.home_menu_item).setVisible(true);

		if (this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		// Up navigation returns to the exhibitor info screen for the same uid; CLEAR_TOP drops
		// activities above an existing instance in the task, and finish removes this screen.
		case android.R.id.home:
			// app icon in action bar clicked; go back to the exhibitor info
			final Intent exhibitorInfoIntent = new Intent(this,
					ExhibitorInfoActivity.class);
			exhibitorInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			exhibitorInfoIntent.putExtra("uid",
					this.getIntent().getStringExtra("uid"));
			this.startActivity(exhibitorInfoIntent);
			this.finish();

			break;

		case R.id.home_menu_item:
			final Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();

			break;

		// Unlike the other branches, settings does not finish this activity, so it stays on the
		// stack.
		case R.id.settings_menu_item:
			final Intent settingsIntent = new Intent(this,
					SettingsActivity.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(settingsIntent);
			break;

		case R.id.scan_exhibitors_menu_item:
			final Intent iScan = new Intent(this, CaptureActivity.class);
			iScan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			iScan.putExtra("HOME_TITLE", item.getTitle());
			// The scanner is started for a result with request code 0 and gets the tapped item's
			// title as HOME_TITLE.
			this.startActivityForResult(iScan, 0);
			break;

		default:
			break;
		}

		// Returns true for every id, including unknown ones, so every selection counts as handled
		// here.
		return true;

	}
	
	
	@Override
	protected void onStart() {
		/* Google Analytics */
		AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.press_release_info_screen));
		
		super.onStart();
	}
}
