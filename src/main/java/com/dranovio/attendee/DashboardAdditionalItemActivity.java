/*
 * Shows a list of labelled links for one dashboard entry, fetched by the IDENTIFIER extra, and
 * opens each link by how it ends. A .json link reopens this same screen in address mode. Links
 * ending in pdf, jpg or png are saved to external storage and opened from there, and any other
 * link opens in a web view when the device is connected. onResume reloads the parallel labels and
 * URLs lists, and the row position indexes both. A tap stores selectedPosition and builds
 * mProgressDialog before DownloadTask runs, because the task's callbacks read both from the
 * activity. A sponsor banner rotates on a Timer that onResume starts and onPause cancels.
 */
package com.dranovio.attendee;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.Adapters.AdditionalItemsListAdapter;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AsyncTask;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardAdditionalItemActivity extends CSAMenuActivity{
	private static String DEBUGTAG = "DashboardAdditionalItemActivity";
	private ListView additionalItemsList = null;
	/**
	 * labels and URLs are parallel lists, so index i of each describes the same row. onResume
	 * replaces both, and the adapter and the click listener index into them by row position.
	 */
	private List<String> labels = new ArrayList<String>();
	private List<String> URLs = new ArrayList<String>();
	private ImageView adImageView = null;
	/**
	 * Posted to the banner's UI thread on each timer tick and cleared in onPause.
	 */
	private Runnable sponsorRefresh = null;
	private Timer timer = null;
	/**
	 * Set in onResume once any URL ends in pdf. It only decides whether the download menu item is
	 * shown.
	 */
	private boolean pdfsAvailable = false;
	/**
	 * Whether tapped file links are saved locally before they open. It is read from the Settings
	 * preferences with a default of true, and the options menu toggles it.
	 */
	private boolean downloadPdfEnabled;
	SharedPreferences preferences;
	/**
	 * True when the screen is opened with the addresslist extra. Every row then opens the bundled
	 * address page instead of its URL.
	 */
	private boolean places = false;
	private String identifier;
	SharedPreferences settings;

	/**
	 * Row of the last file tap. fileExists and the DownloadTask callbacks rebuild the local file
	 * name from URLs at this index.
	 */
	int selectedPosition = 0;
	ProgressDialog mProgressDialog;

	@Override
	public int getChildLayout(){
		return R.layout.dashboard_additional_list_view;
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		additionalItemsList = (ListView) findViewById(R.id.additional_item_list_view);
		identifier = getIntent().getStringExtra("IDENTIFIER");
		// A .json row of a parent list launches this activity with this extra set to true.
		if(getIntent().getBooleanExtra("addresslist", false)) places = true;
		preferences = getSharedPreferences("Settings", MODE_PRIVATE);
		downloadPdfEnabled = preferences.getBoolean("downloadPdfEnabled", true);

		additionalItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick( AdapterView<?> parent,  View view,  int position, long id){
				// In address mode each URL entry holds an address. It is handed to the bundled
				// address.html page with the row label as its title.
				if(places){
					Intent addressIntent = new Intent(DashboardAdditionalItemActivity.this,OpenWebViewActivity.class);
					addressIntent.putExtra("URL", "file:///android_asset/address.html");
					addressIntent.putExtra("TITLE", labels.get(position));
					addressIntent.putExtra("address", URLs.get(position));
					startActivity(addressIntent);

				}else if(URLs.get(position).endsWith(".json")){

					// A .json URL names a nested list. This screen is started again with the row
					// label as both title and identifier, and with addresslist set so that its
					// rows are read as addresses.
					Intent dashboardAdditionalItemIntent = new Intent(getApplicationContext(),
							DashboardAdditionalItemActivity.class);
					dashboardAdditionalItemIntent.putExtra("HOME_TITLE", labels.get(position));
					dashboardAdditionalItemIntent.putExtra("IDENTIFIER", labels.get(position));
					dashboardAdditionalItemIntent.putExtra("addresslist", true);
					startActivity(dashboardAdditionalItemIntent);

				}else{

					// Endings are matched without a dot, so "guide.pdf" counts as a file. Anything
					// that does not end in pdf, jpg or png is treated as a web page.
					if(!URLs.get(position).endsWith("pdf") && !URLs.get(position).endsWith("jpg") && !URLs.get(position).endsWith("png")){

						if(AttendeeApp.isConnected()){
							Intent browserIntent = new Intent(DashboardAdditionalItemActivity.this, OpenWebViewActivity.class);
							browserIntent.putExtra("URL", URLs.get(position));
							browserIntent.putExtra("TITLE", labels.get(position));
							startActivity(browserIntent);
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.no_connectivity_title), Toast.LENGTH_SHORT).show();
						}

					}//Else start the PDF reader
					else{

						// This must be stored before fileExists is called, because fileExists
						// builds the file name from URLs at this index.
						selectedPosition = position;
						// A non-empty local copy is used even when downloading is off. The remote
						// URL is opened directly only when there is no copy and downloading is
						// off.
						if(downloadPdfEnabled || !TextUtils.isEmpty(fileExists())){

							final String filePath = fileExists();

							// With no usable local copy, the progress dialog is built here and
							// shown later by onPreExecute. The download then runs on the thread
							// pool.
							if(TextUtils.isEmpty(filePath)){
								mProgressDialog = new ProgressDialog(DashboardAdditionalItemActivity.this);
								mProgressDialog.setMessage("Downloading PDF..");
								mProgressDialog.setIndeterminate(true);
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mProgressDialog.setCancelable(true);

								// execute this when the downloader must be fired
								final DownloadTask downloadTask = new DownloadTask(DashboardAdditionalItemActivity.this);
								downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URLs.get(position));

								Log.d(DEBUGTAG, "::Download URL::"+ URLs.get(position));

								// Cancelling the dialog cancels the task, and onCancelled then
								// deletes the partial file.
								mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
									@Override
									public void onCancel( DialogInterface dialog){
										downloadTask.cancel(true);
									}
								});

								mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
									@Override
									public void onDismiss( DialogInterface dialog){
										downloadTask.cancel(true);
									}
								});

							}else if(URLs.get(position).endsWith("pdf")){

								// A cached pdf opens with the remote URL as its data and the local
								// path in the pathInSD extra.
								Intent intent = new Intent(getApplicationContext(), OpenPDFActivity.class);
								intent.setDataAndType(Uri.parse(URLs.get(position)), "application/pdf");
								intent.putExtra("pathInSD", filePath);
								startActivity(intent);

							}else if(URLs.get(position).endsWith("png") || URLs.get(position).endsWith("jpg")){

								// A cached image opens in the web view as a file URL built from
								// its absolute path.
								Intent intent = new Intent(DashboardAdditionalItemActivity.this, OpenWebViewActivity.class);
								intent.putExtra("URL", "file:///" + filePath);
								intent.putExtra("TITLE", labels.get(position));
								intent.putExtra("address", URLs.get(position));
								startActivity(intent);
							}

						}else{
							// downloading disabled and no local copy: open the remote file directly
							Intent intent = new Intent(getApplicationContext(), OpenPDFActivity.class);
							Log.d(DEBUGTAG, "Opening:" + URLs.get(position));
							intent.setDataAndType(Uri.parse(URLs.get(position)), "application/pdf");
							startActivity(intent);
						}// end of else
					}//end of the else start PDF reader
				}
			}
		});

		adImageView = (ImageView) findViewById(R.id.ad_imageview);

		settings = AttendeeApp.getContext().getSharedPreferences("Settings", MODE_PRIVATE);

		// The title comes from the HOME_TITLE extra that the launching screen passes.
		getSupportActionBar().setTitle(getIntent().getStringExtra("HOME_TITLE"));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// Only the landscape case is set here. onConfigurationChanged handles later rotations both
		// ways.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		
		// The screen name is the title plus " Screen", so a HOME_TITLE of "Maps" is sent as "Maps
		// Screen".
		AnalyticUtil.sendScreenView(getEasyTracker(), getIntent().getStringExtra("HOME_TITLE") + " Screen");
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The lists are reloaded on every resume, so they reflect the download manager's current
		// data for identifier.
		labels = DashboardAdditionalItemDownloadManager.getInstance().getListItemLabels(identifier);
		URLs = DashboardAdditionalItemDownloadManager.getInstance().getListItemURLs(identifier);

		for(String url : URLs){
			if(url.endsWith("pdf")){
				pdfsAvailable = true;
				break;
			}
		}

		// A single entry skips the list: it opens directly and this activity finishes. finish does
		// not return, so the banner and adapter below are still set up.
		if(labels.size() == 1){

			// A single non-pdf entry needs connectivity. Without it a toast is shown and the
			// screen still closes.
			if(!URLs.get(0).endsWith("pdf")){

				if(AttendeeApp.isConnected()){
					Intent browserIntent = new Intent(DashboardAdditionalItemActivity.this, OpenWebViewActivity.class);
					browserIntent.putExtra("URL", URLs.get(0));
					browserIntent.putExtra("TITLE", labels.get(0));
					startActivity(browserIntent);
					
					this.finish();
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.no_connectivity_title), Toast.LENGTH_SHORT).show();
					this.finish();
				}
			}else{
				// A single pdf opens from its remote URL, with no download step and no
				// downloadPdfEnabled check.
				Intent intent = new Intent(getApplicationContext(), OpenPDFActivity.class);
				intent.setDataAndType(Uri.parse(URLs.get(0)), "application/pdf");
				startActivity(intent);
				
				this.finish();
			}
		}

		updateSponsor();

		additionalItemsList.setAdapter(new AdditionalItemsListAdapter(getApplicationContext(), labels, URLs));
		additionalItemsList.setSelector(getResources().getDrawable(R.drawable.actionbar_item_background));

		//Display information not available label
		displayInformationNotAvailableLabel();
	}

	/**
	 * With no sponsor the banner is hidden, and with exactly one it is shown once. With more than
	 * one, a Timer shows the next sponsor every banner_rotation_duration milliseconds, starting
	 * after that same delay.
	 */
	private void updateSponsor(){
		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

		if(displayedSponsor != null){

			sponsorRefresh = new Runnable(){
				public void run(){
					displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
					displayBanner();
				}
			};

			TimerTask task = new TimerTask(){
				@Override
				public void run(){
					// Timer threads must not touch views, so each tick posts the refresh to the
					// banner's UI thread.
					adImageView.post(sponsorRefresh);
				}
			};

			if(SponsorsManager.getInstance().getSponsorCount() > 1){
				// The null check stops repeated calls from stacking timers. onPause resets the
				// field, so the next onResume starts a fresh timer.
				if(timer == null){
					timer = new Timer();
					timer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
					// The first sponsor is shown now instead of waiting for the first tick.
					displayBanner();
				}
			}else{
				displayBanner();
			}
		}else{
			adImageView.setVisibility(View.GONE);
		}
	}

	private void displayBanner(){
		if(displayedSponsor != null){
			adImageView.setVisibility(View.VISIBLE);
			// Ion loads the image from the sponsor's server location asynchronously and places it
			// in the banner view.
			Ion.with(this).load(displayedSponsor.getServerLocation()).intoImageView(adImageView);
		}else{
			adImageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();

		sponsorRefresh = null;
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Click handler for the banner view. Ad type 0 treats the target as a link to view. Any other
	 * type treats the target as an exhibitor UID.
	 */
	public void userClickAdBanner(View adBannerButton){
		if(displayedSponsor != null){
			if(displayedSponsor.getAdType() == 0){
				// This is an image ad

				if(displayedSponsor.getTarget() != null && displayedSponsor.getTarget().length() > 0){
					// Valid sponsor URL
					Intent intent;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayedSponsor.getTarget()));
					try{
						// No app may be able to handle the target URI. That case is logged instead
						// of crashing the screen.
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						Log.d(DEBUGTAG, "No activity can open the sponsor target");
					}

				}else{
					// Invalid sponsor URL
					new AttendeeAlertDialog(DashboardAdditionalItemActivity.this, 0, null,
							R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button,
							0, 0, null, null);
				}
			}else{
				// this is an Instant Meeting Ad

				String sponsorUID = displayedSponsor.getTarget();
				// The exhibitor screen opens only when the UID resolves to a stored exhibitor.
				// Otherwise the same sponsor error dialog as for an empty link is shown.
				if(ManagedObjectContext.getInstance().findExhibitorByUID(sponsorUID) != null){
					// This is a valid exhibitor
					Intent intent = new Intent(DashboardAdditionalItemActivity.this, ExhibitorInfoActivity.class);
					intent.putExtra("uid", sponsorUID);
					startActivity(intent);
				}else{
					// Invalid exhibitor
					new AttendeeAlertDialog(DashboardAdditionalItemActivity.this, 0, null,
							R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button,
							0, 0, null, null);
				}
			}
		}
	}

	@Override
	public void dataUpdateDidFinish(String notificationKey){
		super.dataUpdateDidFinish(notificationKey);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		if(mProgressDialog != null){
			// The dialog is dismissed so its window does not outlive this activity.
			if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
		}
	}

	//check if file exists on the SD card
	public String fileExists(){

		String str = URLs.get(selectedPosition).substring(URLs.get(selectedPosition).lastIndexOf('/') + 1, URLs.get(selectedPosition).length());

		String pdfFilePath = File.separatorChar + getString(R.string.app_name) + File.separatorChar + str;

		File pathInSD = new File(Environment.getExternalStorageDirectory(), pdfFilePath);

		if(pathInSD.exists()){

			// A zero-byte file counts as absent, so a file created by a download that never wrote
			// any data is not opened.
			if(pathInSD.length() > 0){
				return pathInSD.getAbsolutePath();
			}else{
				return "";
			}

		}else{
			return "";
		}
	}

	/**
	 * Downloads one URL into the same path that fileExists checks. doInBackground returns the
	 * absolute path on success, a "Server returned HTTP" or "Error:" string on failure, and null
	 * when cancelled. onPostExecute dispatches on those prefixes.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String>{
		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask( Context context){
			this.context = context;
		}

		@Override
		protected String doInBackground( String... sUrl){
			InputStream input = null;
			OutputStream output = null;
			String result = "";

			HttpURLConnection connection = null;
			try{

				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection)url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
					// A non-200 reply returns early, before any file is created, so a server error
					// page is never saved.
					return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
				}

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();

				// folder to store the pdf
				File sd = Environment.getExternalStorageDirectory();

				// The per-app folder under external storage is named after the app_name string.
				File directory = new File(sd, File.separatorChar + context.getString(R.string.app_name));

				String pdfFilePath = File.separatorChar + context.getString(R.string.app_name) + File.separatorChar +
						sUrl[0].substring(sUrl[0].lastIndexOf('/') + 1, sUrl[0].length());

				File pathInSD = new File(sd, pdfFilePath);

				try{
					Log.d(DEBUGTAG, "::pdfFilePath:" + pdfFilePath);
					// createNewFile throws an IOException when the folder is missing. The folder
					// is then created and the file is tried once more, and a second failure
					// returns an "Error:" result.
					if(!pathInSD.exists()){
						try{
							pathInSD.createNewFile();
						}catch(IOException ex){
							directory.mkdirs();
							pathInSD.createNewFile();
						}
					}

					// Opening the stream truncates any existing file, so a re-download overwrites
					// an old copy.
					output = new FileOutputStream(pathInSD.toString());

				}catch(Exception e){
					return "Error:" + e.toString();
				}

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				// The copy uses 4096-byte chunks. total is a long, so total * 100 cannot overflow:
				// with a fileLength of 200000, a total of 50000 publishes 25.
				while((count = input.read(data)) != -1){
					// allow canceling with back button
					if(isCancelled()){
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if(fileLength > 0){
						// only if total length is known
						publishProgress((int)(total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}

			}catch(Exception e){
				result = "Error:" + e.toString();
			}finally{
				// Both streams are closed and the connection is dropped on every path, including
				// the early returns.
				try{
					if(output != null) output.close();
					if(input != null) input.close();
				}catch(IOException ignored){}

				if(connection != null) connection.disconnect();
			}

			// An empty result means the loop ended without an exception. The success path is
			// rebuilt from the URL just as it was above.
			if(result.equals("")){
				File sd = Environment.getExternalStorageDirectory();
				String pdfFilePath = File.separatorChar + context.getString(R.string.app_name) + File.separatorChar +
						sUrl[0].substring(sUrl[0].lastIndexOf('/') + 1, sUrl[0].length());

				File pathInSD = new File(sd, pdfFilePath);
				result = pathInSD.getAbsolutePath();
			}
			return result;
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off. It is released in
			// onPostExecute or onCancelled.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			// A partial wake lock keeps the CPU running with the screen off. It is released in
			// onPostExecute or onCancelled.
			mWakeLock.acquire();
			// This uses the dialog that the click handler built just before calling execute.
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate( Integer... progress){
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			mProgressDialog.setIndeterminate(false);
			// The dialog switches from indeterminate to percentage mode on the first progress
			// update.
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute( String result){
			// The lock and the dialog are released first, whatever the result.
			mWakeLock.release();
			mProgressDialog.dismiss();

			Intent intent = null;

			// Failure is recognised only by the two prefixes that doInBackground produces.
			boolean failed = result.startsWith("Server returned HTTP") || result.startsWith("Error:");
			if(failed){
				// remove any incomplete copy so it is not later taken as a cached file
				new File(Environment.getExternalStorageDirectory(), File.separatorChar + getString(R.string.app_name) + File.separatorChar +
						URLs.get(selectedPosition).substring(URLs.get(selectedPosition).lastIndexOf('/') + 1)).delete();
			}

			// A result ending in pdf, or an error on a pdf entry, opens the PDF viewer with the
			// remote URL as data. The local path is added only when the result is not an error.
			// Any other error result is reported, and any other result is loaded as a file URL in
			// the web view.
			if(result.endsWith("pdf") || failed && URLs.get(selectedPosition).endsWith("pdf")){

				// The PDF viewer always gets the remote URL as data. The local path is added only
				// after a successful download.
				intent = new Intent(getApplicationContext(), OpenPDFActivity.class);
				intent.setDataAndType(Uri.parse(URLs.get(selectedPosition)), "application/pdf");
				if(failed){
					Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
				}else{
					intent.putExtra("pathInSD", result);
					Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
				}

			}else if(failed){
				Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
				return;
			}else{

				intent = new Intent(DashboardAdditionalItemActivity.this, OpenWebViewActivity.class);
				intent.putExtra("URL", "file:///" + result);
				intent.putExtra("TITLE", "");
				intent.putExtra("address", "");
			}
			// This is reached by the pdf and web view branches. The non-pdf error branch returns
			// before it.
			startActivity(intent);
		}

		@Override
		protected void onCancelled(){
			super.onCancelled();
			// The lock is released only if it is still held, since onPostExecute does not run
			// after a cancellation.
			if(mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();

			String str = URLs.get(selectedPosition).substring(URLs.get(selectedPosition).lastIndexOf('/') + 1, URLs.get(selectedPosition).length());

			String pdfFilePath = File.separatorChar + getString(R.string.app_name) + File.separatorChar + str;

			File pathInSD = new File(Environment.getExternalStorageDirectory(), pdfFilePath);

			// The partial file is deleted so that fileExists does not later return it as a cached
			// copy.
			if(pathInSD.exists()){
				pathInSD.delete();
				Log.e("PDF file deleted", "*****************");
			}
		}

	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu){
		super.onPrepareOptionsMenu(menu);

		// The download toggle appears only when some entry is a pdf. Its check mark mirrors the
		// current flag.
		if(pdfsAvailable){
			MenuItem downloadPdfMenuItem = menu.findItem(R.id.download_pdf_menu_item);
			downloadPdfMenuItem.setVisible(true);
			downloadPdfMenuItem.setChecked(downloadPdfEnabled);
		}

		if(AttendeeApp.isUserAuthenticated()){
			menu.findItem(R.id.settings_menu_item).setVisible(true);
		}

		menu.findItem(R.id.home_menu_item).setVisible(true);
		
		// My Exhibitors must be enabled for the show, the device must have a camera, and the user
		// must be signed in before the scan item appears.
		boolean myExhibitorsOn = Show.getShow(ManagedObjectContext.getInstance()).getIsMyExhibitorEnabled();

		// Scan your booth to be added to my exhibitors only if device has a camera and if myExhibitors is
		// set to true in Settings
		PackageManager pm = this.getPackageManager();
		if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && myExhibitorsOn
				&& AttendeeApp.isUserAuthenticated()){
			menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
		}
		
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected( MenuItem item){
		boolean result = true;
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		switch(item.getItemId()){
		case R.id.home_menu_item:
			Intent homeIntent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP returns to an existing HomeActivity and removes the screens above it. This
			// screen also finishes itself.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			finish();
			break;
		case R.id.settings_menu_item:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settingsIntent);
			break;
			
		case R.id.scan_exhibitors_menu_item:
			Intent scanIntent = new Intent(this, CaptureActivity.class);
			scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Added for tracking scanned exhibitors (used for analytics send Menu title)
			scanIntent.putExtra("HOME_TITLE", item.getTitle());

			startActivity(scanIntent);
			break;

		case R.id.download_pdf_menu_item:
			settings = AttendeeApp.getContext().getSharedPreferences("Settings", MODE_PRIVATE);
			editor = settings.edit();
			// The item's current check state decides the new value: checked turns the flag off and
			// unchecked turns it on. The new value is saved to Settings, where onCreate reads it.
			if(!item.isChecked()){
				downloadPdfEnabled = true;
				item.setChecked(downloadPdfEnabled);
				editor.putBoolean("downloadPdfEnabled", downloadPdfEnabled);
			} else{
				downloadPdfEnabled = false;
				item.setChecked(downloadPdfEnabled);
				editor.putBoolean("downloadPdfEnabled", downloadPdfEnabled);
			}
			editor.commit();
			break;

		default:
			// Item ids not handled here are passed to the parent menu handling.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void displayInformationNotAvailableLabel(){
		TextView noInfoAvailableLabel = (TextView)findViewById(R.id.no_infos_label);
		// The label shows only for an empty list. A single-entry list has already finished in
		// onResume.
		if(labels.size() == 0){
			noInfoAvailableLabel.setVisibility(View.VISIBLE);
		}else{
			noInfoAvailableLabel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// When a rotation is delivered here, landscape fits the banner inside its bounds and
		// portrait stretches it to fill the view.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
}
