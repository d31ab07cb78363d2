/*
 * Shows the learn-more page from the settings in a JavaScript-enabled WebView with caching off,
 * and appends the valid event ids as a query parameter. While the page loads, progress callbacks
 * show an indicator and a "Loading..." title, and a load error opens an alert naming the failure.
 * The options menu offers settings and home, plus exhibitor scanning for an authenticated user on
 * a device with a camera, and each choice starts the matching activity.
 */
package com.dranovio.attendee;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LearnMoreActivity extends CSAMenuActivity {

	@Override
	public int getChildLayout() {
		return R.layout.learn_more;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The up arrow arrives as android.R.id.home, which onOptionsItemSelected answers by
		// finishing this activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView mWebView = (WebView) findViewById(R.id.webView_learnmore);
		mWebView.getSettings().setJavaScriptEnabled(true);

		//Change the title of the Application
		getSupportActionBar().setTitle(R.string.toast_info_icon);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The progress indicator and the "Loading..." title are set on every callback. The
				// indicator is hidden and the title restored only once progress reaches 100.
				setSupportProgressBarIndeterminateVisibility(true);
				showProgressBar(true);

				setTitle("Loading...");

				if (progress == 100) {
					setSupportProgressBarIndeterminateVisibility(false);
					showProgressBar(false);
					setTitle(R.string.toast_info_icon);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String missedReason;
				// Known WebView error codes map to a readable title; any other code falls to the
				// default, so -1 becomes "Error Code -1".
				switch (errorCode) {
					case ERROR_HOST_LOOKUP:
						missedReason = "Server or proxy hostname lookup failed";
						break;
					case ERROR_AUTHENTICATION:
						missedReason = "User Authentication Failed";
						break;
					case ERROR_PROXY_AUTHENTICATION:
						missedReason = "User Authentication on Proxy";
						break;
					case ERROR_CONNECT:
						missedReason = "Failed to connect to the server";
						break;
					case ERROR_IO:
						missedReason = "Failed to read or write to the server";
						break;
					case ERROR_TIMEOUT:
						missedReason = "Connection Timed Out";
						break;
					case ERROR_FAILED_SSL_HANDSHAKE:
						missedReason = "Failed to perform SSL handshake";
						break;
					case ERROR_BAD_URL:
						missedReason = "Malformed URL";
						break;
					case ERROR_TOO_MANY_REQUESTS:
						missedReason = "Too many requests during this load";
						break;
					default:
						missedReason = "Error Code " + errorCode;
						break;
				}

				// The WebView's own description becomes the message, and the OK button has no
				// listener, so it only dismisses the dialog.
				new AlertDialog.Builder(LearnMoreActivity.this).setTitle(missedReason)
						.setMessage(description).setNeutralButton(R.string.ok_button, null).show();
			}
		});

		Log.w("V3", "88888 Learn more URL: " + SettingsManager.getInstance().getLearnMoreURL());
		WebSettings webSettings = mWebView.getSettings();

		// With no cache, each load of this page goes to the network.
		mWebView.getSettings(); 	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The event ids go in the eventId parameter in whatever string form getValidEventIds
		// returns.
		mWebView.loadUrl(SettingsManager.getInstance().getLearnMoreURL()+ "?eventId=" + SettingsManager.getInstance().getValidEventIds() );
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.settings_menu_item).setVisible(true);
		menu.findItem(R.id.home_menu_item).setVisible(true);

		// Scanning is offered only when the user is authenticated and the device reports a camera.
		if (AttendeeApp.isUserAuthenticated()) {
			PackageManager packageManager = getPackageManager();
			if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.home_menu_item:
				intent = new Intent(this, HomeActivity.class);
				// With CLEAR_TOP, an existing HomeActivity is brought forward and the activities
				// above it are closed; this one is then finished as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.settings_menu_item:
				intent = new Intent(this, SettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.scan_exhibitors_menu_item:
				intent = new Intent(this, CaptureActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("HOME_TITLE", item.getTitle());
				// The tapped item's title travels as HOME_TITLE, and the scan starts for a result
				// with request code 0.
				startActivityForResult(intent, 0);
				break;
			default:
				break;
		}
		// Every item, handled or not, counts as consumed.
		return true;
	}

	@Override
	public void dataUpdateDidFinish(String notificationKey) {}
}
