/*
 * Shows one exhibitor's videos as a list ordered by their order value and opens the tapped video's
 * URL in a web view screen. onCreate takes the exhibitor UID from the "uid" intent extra, stores
 * it, and loads the exhibitor and its videos from the shared ManagedObjectContext. An empty result
 * swaps the list for a label; otherwise the sorted list gets an adapter and a click handler. A tap
 * sends a templated analytics screen view, then starts the web view with the URL and title. The
 * menu leads to exhibitor info, home, settings or the scanner.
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
import com.dranovio.attendee.models.ExhibitorVideo;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.util.AnalyticUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewVideoActivity extends CSAMenuActivity {

	private ListView videosListView;
	private Exhibitor exhibitor;
	private List<ExhibitorVideo> allVideos;
	/**
	 * Package-private and kept so onStart can attach the UID to its screen view; onCreate sets it
	 * before the first onStart runs.
	 */
	String exhibitorUID;

	@Override
	public int getChildLayout() {
		return R.layout.video_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("View Videos");

		this.videosListView = (ListView) this
				.findViewById(R.id.video_list_view);

		this.exhibitorUID = this.getIntent().getStringExtra("uid");
		final ManagedObjectContext managedObjectContext = ManagedObjectContext
				.getInstance();
		this.exhibitor = managedObjectContext
				.findExhibitorByUID(exhibitorUID);
		this.allVideos = managedObjectContext
				.findAllVideoForExhibitor(this.exhibitor);

		// With no videos only the label is shown, and no adapter or listener is set up.
		if (allVideos.isEmpty()) {
			final TextView noVideosLabel = (TextView) this
					.findViewById(R.id.no_videos_label);
			noVideosLabel.setVisibility(View.VISIBLE);
			this.videosListView.setVisibility(View.GONE);
		} else {
			// Ascending by order value, e.g. orders 2, 0, 1 become 0, 1, 2; ties return 0 and keep
			// their loaded order because Collections.sort is stable.
			Collections.sort(this.allVideos,
					new Comparator<ExhibitorVideo>() {

						@Override
						public int compare(final ExhibitorVideo p1,
								final ExhibitorVideo p2) {
							return p1.getVideoOrder() 
									> p2.getVideoOrder() ? 1 :
										p1.getVideoOrder() < 
										p2.getVideoOrder() ? -1 : 
											0;
						}

					});

			// Row text is each ExhibitorVideo's toString(), placed by ArrayAdapter into
			// video_title_textview.
			this.videosListView
					.setAdapter(new ArrayAdapter<ExhibitorVideo>(
							this, R.layout.video_list_item,
							R.id.video_title_textview, this.allVideos));

			this.videosListView
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(final AdapterView<?> parent,
								final View view, final int position,
								final long id) {

							// Sorting precedes setAdapter, so position matches the displayed row
							// order.
							final ExhibitorVideo selectedVideo = allVideos
									.get(position);

							final String vidURL = selectedVideo
									.getVideoURL();
							
							
							/* Google Analytics */
							String trackString = getString(R.string.video_view_track_screen);
							// Each placeholder is replaced at every occurrence; reg_uid always
							// becomes an empty string.
							trackString = trackString.replace("(org_id)", exhibitor.getUID());
							trackString = trackString.replace("(reg_uid)", "");
							trackString = trackString.replace("(name)", exhibitor.getName());
							trackString = trackString.replace("(exh_url_ident)", selectedVideo.getVideoID());
							trackString = trackString.replace("(content_name)", selectedVideo.getVideoTitle());
							AnalyticUtil.sendScreenView(getEasyTracker(), trackString);
							
							// The exhibitor uid, the video URL and the video title travel to the
							// web view as extras.
							final Intent openURLIntent = new Intent(
									getApplicationContext(),
									OpenWebViewActivity.class);
							openURLIntent.putExtra(
									"uid",
									ViewVideoActivity.this.getIntent()
											.getStringExtra("uid"));
							openURLIntent.putExtra("URL", vidURL);
							openURLIntent.putExtra("TITLE", selectedVideo.getVideoTitle());

							ViewVideoActivity.this
									.startActivity(openURLIntent);
						}
					});
		}

	}

	/**
	 * Empty because the video list is read only once, in onCreate.
	 */
	@Override
	public void dataUpdateDidFinish(String notificationKey) {
		// NO DATA UPDATES HERE

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Home and settings are always visible; the scanner entry depends on the device reporting
		// a camera.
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
		// Goes up to the exhibitor info screen for the same uid, clearing activities above an
		// existing instance, then finishes this one.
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

		// Settings leaves this activity running, unlike the home and up branches, which finish it.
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
			// Request code 0 identifies the scanner's result; HOME_TITLE carries the tapped menu
			// item's title.
			this.startActivityForResult(iScan, 0);
			break;

		default:
			break;
		}

		// Every id, even an unmatched one, is reported as handled.
		return true;

	}
	
	@Override
	protected void onStart() {
		/* Google Analytics */
		AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.video_info_screen), exhibitorUID);
		super.onStart();
	}
}
