/*
 * Gives the shared menu activity the Google authentication layout as its content.
 */
package com.dranovio.attendee;

import android.webkit.WebView;

public class GoogleAuthenticationActivity extends CSAMenuActivity {
	WebView googleAuthenticationWebView;

	@Override
	public int getChildLayout() {
		return R.layout.activity_google_authentication;
	}
}
