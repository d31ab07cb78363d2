/*
 * Shows either a remote page or a supplied HTML fragment in a WebView, chosen from the launching
 * intent's URL and HTML extras, with an optional rotating sponsor banner above it. onCreate
 * configures the WebView and attaches two clients. The chrome client reports load progress either
 * in a dialog or in the action bar. The view client reports load errors, routes tel: and web
 * links, and, after each page finishes, passes the address extra into the page's setAddress
 * script. onResume and onPause set the isForeground flag, which gates the error dialog, and start
 * or stop the banner timer; the back key walks WebView history before closing.
 */
package com.dranovio.attendee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;

import java.util.Timer;
import java.util.TimerTask;

public class OpenWebViewActivity extends CSAMenuActivity  {

	private WebView mWebView;
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate when an address extra exists; makes onPageFinished push that address into
	 * the loaded page.
	 */
	private boolean mapView;
	/**
	 * True only between onResume and onPause; load errors raise a dialog only while it is set.
	 */
	private boolean isForeground;
	private boolean adsEnabled;
	private ImageView adImageView = null;
	/**
	 * Drives banner rotation; non-null only while a rotation is scheduled, and onPause cancels and
	 * clears it so the next onResume can start a fresh one.
	 */
	private Timer timer;
	/**
	 * Runs on the UI thread to advance to the next sponsor and redraw the banner.
	 */
	private Runnable sponsorUpdater = null;

	@Override 
	public int getChildLayout() { 
		return R.layout.open_webview;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Any non-null address extra counts, even an empty one.
		if(getIntent().getStringExtra("address") != null) {			
			mapView = true;
		}		
		adImageView = (ImageView) findViewById(R.id.ad_imageview);
		if(getIntent() != null){
			// Defaults to false, so onResume never loads a banner unless the launcher opts in.
			adsEnabled = getIntent().getBooleanExtra("ADS_ENABLED", false);
		}		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		adImageView.setVisibility(View.VISIBLE);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			adImageView.setScaleType(ScaleType.CENTER_INSIDE);
		}

		// With nothing to load the user gets a short error toast and the activity finishes; the
		// WebView is never looked up.
		if(getIntent().getStringExtra("URL") == null && getIntent().getStringExtra("HTML") == null) {			
			Toast toast = Toast.makeText(this, getString(R.string.prs_download_error_text), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			finish();
		} else {

			mWebView = (WebView) findViewById(R.id.webView_attendee_content);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setSupportZoom(true);	
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setBuiltInZoomControls(true);		
			mWebView.getSettings().setAppCacheEnabled(false);
			mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			// Chooses which chrome client reports progress: a modal dialog when true, the action
			// bar otherwise.
			boolean progressState = getIntent().getBooleanExtra("LoadProgress", false);
			if (progressState) /* Show loading progress in a horizontal progress dialog. */
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(false);

				mWebView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {

						if (progressDialog != null) 
						{
							progressDialog.show();
							// Resetting to 0 and then incrementing by progress leaves the bar at
							// progress, e.g. 40 goes 0 then 40.
							progressDialog.setProgress(0);
							// Activity window progress runs from 0 to 10000, so 40 percent becomes
							// 4000.
							OpenWebViewActivity.this.setProgress(progress * 100);
							OpenWebViewActivity.this.setTitle("Loading...");
							progressDialog.incrementProgressBy(progress);
							// The dialog is not cancelable, so it stays up until a callback
							// reports 100.
							if ((progress == 100) && (progressDialog.isShowing())) 
							{
								progressDialog.dismiss();
								// The title from the TITLE extra replaces "Loading..." only once
								// loading completes.
								getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
							}
						}
					}
				});
			} 
			else /* Show loading progress in the action bar. */
			{
				mWebView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {
						// Every callback below 100 re-shows the indicator and the loading title;
						// the callback at 100 hides both.
						OpenWebViewActivity.this.setSupportProgressBarIndeterminateVisibility(true);
						OpenWebViewActivity.this.showProgressBar(true);
						OpenWebViewActivity.this.setTitle("Loading...");
						if (progress == 100) {
							OpenWebViewActivity.this.setSupportProgressBarIndeterminateVisibility(false);
							OpenWebViewActivity.this.showProgressBar(false);
							getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
						}
					}
				});
			}

			mWebView.setWebViewClient(new WebViewClient() {
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					String titleString;
					// Handle the error
					switch(errorCode) {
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
					}
					// Errors raised while the activity is not in the foreground are dropped
					// silently.
					if (isForeground) {	            	
						new AlertDialog.Builder(OpenWebViewActivity.this)
						.setTitle(titleString)
						.setMessage(description)
						.setNeutralButton(R.string.ok_button, null)
						.show();
					}
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Because true is always returned, the WebView never navigates by itself. tel:
					// opens the dialer, http and https load in this view, and any other scheme is
					// ignored.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						OpenWebViewActivity.this.startActivity(intent);	 
					} else if (url.startsWith("http:") || url.startsWith("https:")) {
						view.loadUrl(url);
					}
					return true;
				}
				@SuppressLint("NewApi")
				public void onPageFinished(WebView view, String url) {
					if(mapView) {
						// The extra is read as phone|link|address. With fewer parts, the failed
						// index is caught and the rest stay empty, so "123|site" leaves the
						// address empty.
						String[] fullAddress = getIntent().getStringExtra("address").split("\\|");
						String phone = "";
						String address = "";
						String link = "";
						try {
							phone = fullAddress[0];
							link = fullAddress[1];
							address = fullAddress[2];
						} catch (Exception e) {

						}
						// The page receives connectivity as 1 or 0 in the fourth argument.
						int connectedFlag = (AttendeeApp.isConnected() == true) ? 1 : 0;
						// Each value is escaped so quotes or line breaks in it cannot end the
						// script's string literals early.
						mWebView.loadUrl("javascript:setAddress(\"" + escapeForJs(phone) + "\",\"" + escapeForJs(address) + "\",\"" + escapeForJs(link) + "\"," + connectedFlag + ")");
					}
				}
			});

			WebSettings settings = mWebView.getSettings();
			// Disable the cache.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// When both extras are present URL wins and HTML is ignored.
			if (getIntent().getStringExtra("URL") != null) {
				mWebView.loadUrl(getIntent().getStringExtra("URL"));
			} else if (getIntent().getStringExtra("HTML") != null) {
				String html = getHTMLForData(getIntent().getStringExtra("HTML"));
				// The fragment is wrapped in a full page and loaded with an empty base URL and
				// history URL.
				mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
				// The title is set here because the progress callbacks may not run before the page
				// shows.
				getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
			}
		}
	}

	/**
	 * Escapes a value for use inside a double-quoted JavaScript string literal.
	 */
	private static String escapeForJs(String value) {
		// Backslashes must be doubled first; otherwise the backslashes added for quotes would be
		// doubled too, e.g. a"b must become a\"b, not a\\"b.
		return value.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back steps through WebView history and closes the activity only when no earlier
				// page remains.
				if(mWebView.canGoBack())
					mWebView.goBack();
				else
					finish();
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume because onPause stops the rotation timer.
		if(adsEnabled){
			updateSponsor();
		}
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Settings and home are always shown; scanning additionally requires an authenticated user
		// and a device camera.
		menu.findItem(R.id.settings_menu_item).setVisible(true);
		menu.findItem(R.id.home_menu_item).setVisible(true);
		if(AttendeeApp.isUserAuthenticated()){
			PackageManager pManager = getPackageManager();
			if(pManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
				menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
			}
		}
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		// The action bar up arrow simply closes this screen.
		case android.R.id.home:			
			finish();
			break;
		case R.id.home_menu_item: 
			Intent homeIntent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP brings an existing home screen forward, and this activity then finishes.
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
			Intent intent = new Intent(OpenWebViewActivity.this, CaptureActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("HOME_TITLE", item.getTitle());
			startActivityForResult(intent, 0);
			break;
		}
		// Every item, including unmatched ones, is reported as handled.
		return true;
	}

	private void updateSponsor() {
		// Takes the next sponsor immediately so a banner can show before any timer tick.
		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
		if (displayedSponsor != null) {
			sponsorUpdater = new Runnable() {
				@Override
				public void run() {
					displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
					displayBanner();
				}
			};
			TimerTask updaterTask = new TimerTask() {
				public void run() {
					// TimerTask runs on the timer's background thread, so the view update is
					// posted to the UI thread.
					adImageView.post(sponsorUpdater);
				}
			};
			// Rotate the sponsor banner periodically when there is more than one sponsor.
			if ((SponsorsManager.getInstance().getSponsorCount()) > 1) {
				// The first tick comes only after one rotation period, so displayBanner shows the
				// current sponsor now; an existing timer is left untouched.
				if (timer == null) {
					timer = new Timer();
					// The same resource value serves as both the initial delay and the repeat
					// period, in milliseconds.
					timer.schedule(updaterTask, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
					displayBanner();
				}
			} else {
				// With a single sponsor the banner is shown once and never rotated.
				displayBanner();
			}
		} else {
			// No sponsor means the banner space is removed from the layout.
			adImageView.setVisibility(View.GONE);
		}
	}

	private void displayBanner() {
		if (displayedSponsor != null) {
			adImageView.setVisibility(View.VISIBLE);
			// Ion fetches the image from the sponsor's server location asynchronously and sets it
			// on the view when it arrives.
			Ion.with(this)
			.load(displayedSponsor.getServerLocation())
			.intoImageView(adImageView);
		} else {
			adImageView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The WebView is null when onCreate finished early for lack of content.
		if (mWebView != null)
		{
			mWebView.destroy();
		}
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void dataUpdateDidFinish(String notificationKey) {
		super.dataUpdateDidFinish(notificationKey);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Landscape keeps the banner's aspect ratio inside the view, while portrait stretches it
		// to fill.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			adImageView.setScaleType(ScaleType.CENTER_INSIDE);
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			adImageView.setScaleType(ScaleType.FIT_XY);
		}
	}	
	/**
	 * The data is inserted into the paragraph unchanged, so any markup it contains is rendered.
	 */
	public String getHTMLForData(String data) {
		String html = "<!DOCTYPE html>\n" + "<html>\n" + 
				"<head><meta name='viewport' content='width=device-width, initial-scale=1.0'></head>" + "<body>"
				+ "<p>" + data + "</p>" + "</body>"  + "</html>";
		return html;
	}

}
