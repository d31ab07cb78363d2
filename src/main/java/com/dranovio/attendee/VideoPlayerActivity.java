/*
 * Opens the video id from the intent in the YouTube embed player inside a WebView and ties that
 * WebView to the activity lifecycle, pausing, resuming and destroying it along with the screen.
 */
package com.dranovio.attendee;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the YouTube video whose id is in the extra "YOUTUBE_VIDEO_KEY", in the YouTube embed
 * player inside a WebView. Without an id the screen closes at once.
 */
public class VideoPlayerActivity extends CSAMenuActivity {

	private static final String EMBED_URL = "https://www.youtube.com/embed/";

	private WebView videoWebView;

	@Override
	public int getChildLayout() {
		return R.layout.video_player_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		}
		String videoKey = getIntent().getStringExtra("YOUTUBE_VIDEO_KEY");
		// Finishing here leaves videoWebView null, which is why onPause, onResume and onDestroy
		// check it before use.
		if (TextUtils.isEmpty(videoKey)) {
			finish();
			return;
		}
		videoWebView = (WebView) findViewById(R.id.video_player_webview);
		videoWebView.getSettings().setJavaScriptEnabled(true);
		videoWebView.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps page loads inside this WebView rather than handing them to
		// another app.
		videoWebView.setWebViewClient(new WebViewClient());
		videoWebView.loadUrl(EMBED_URL + videoKey + "?autoplay=1");
	}

	@Override
	protected void onPause() {
		if (videoWebView != null) {
			videoWebView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoWebView != null) {
			videoWebView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoWebView != null) {
			videoWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
