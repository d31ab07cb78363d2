/*
 * Shows the current show's title and a description in a WebView, a link to the show's app, and a
 * rotating sponsor banner. The description is either text or a URL. In onActivityCreated, a
 * comma-separated list of valid show codes decides the description source. With several codes, a
 * spinner inserted at the top of the root view picks one, and its position indexes both the code
 * list and the about-show URL array. With one code, index 0 is used directly. With none, the
 * current Show's description is used. onResume starts the banner rotation and onPause cancels it.
 */
package com.dranovio.attendee.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AboutShowFragment extends Fragment implements View.OnClickListener {

	private static final String ENCODING = "UTF-8";
	private static final String MIME_TYPE = "text/html";
	/**
	 * Wraps the underlined label for the show-app button before Html.fromHtml.
	 */
	private static final String HTML_START_TAG = "<html><body>";
	private static final String HTML_END_TAG = "</body></html>";

	WebView aboutShowWebView;
	TextView aboutTitleTextView;
	Button showappTextView;
	SharedPreferences preferences;

	// For sponsor&advertisement logic
	private ImageView adImageView = null;
	protected Sponsor displayedSponsor;
	private Runnable bannerRunnable = null;
	private Timer timer;
	/**
	 * Codes in configured order; a spinner position maps to the same index here and in
	 * getAboutShowURLs.
	 */
	List<String> showCodesList = new ArrayList<String>();
	private WebViewClient mWebviewClient;
	/**
	 * Kept in fields, so a value set for one spinner selection persists into the next.
	 */
	private String eventDescText;
	private String eventDescURL;
     /**
      * Index of the chosen show code; 0 when there is one code or none.
      */
     private int selectedPostion; 	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.about_show, container, false);
		aboutShowWebView = (WebView) view
				.findViewById(R.id.about_show_description_web_view);
		aboutTitleTextView = (TextView) view
				.findViewById(R.id.about_show_title_text_view);
		showappTextView = (Button) view
				.findViewById(R.id.access_show_text_view);
		adImageView = (ImageView) view.findViewById(R.id.ad_imageView);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getResources().getConfiguration().orientation ==
				   Configuration.ORIENTATION_LANDSCAPE) 
	   {
		adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	   }
	// Show event description
		aboutShowWebView.getSettings().setJavaScriptEnabled(true);
		preferences = getActivity().getSharedPreferences("Settings",
				getActivity().MODE_PRIVATE);
		if (SettingsManager.getInstance().getValidShowCodes() != null) {
			// For example, "A,B" becomes ["A", "B"], and two codes lead to the spinner branch.
			String[] showCodes = SettingsManager.getInstance()
					.getValidShowCodes().split(",");
			
			List<String> showCodesDescList = new ArrayList<String>();
			showCodesList.addAll(Arrays.asList(showCodes));

			if (showCodes.length > 1) {
				SharedPreferences settings = getActivity().getSharedPreferences(
						"Settings", getActivity().MODE_PRIVATE);
				for (String showCodeStr : showCodesList) {
					// Spinner labels come from the "Settings" preferences, one per code in list
					// order and empty when missing, so adapter positions line up with
					// showCodesList.
					showCodesDescList.add(settings.getString("showCodeDesc_"
							+ showCodeStr, ""));
				}

				LayoutInflater mInflater = LayoutInflater
						.from(getActivity());
				// Inflated without a parent; it is inserted as the first child of the fragment's
				// root view.
				View lay = mInflater.inflate(R.layout.colocation_view, null);

				final Spinner spinner = (Spinner) lay
						.findViewById(R.id.colocationspinner);
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
						getActivity(),
						R.layout.support_simple_spinner_dropdown_item,
						showCodesDescList
								.toArray(new String[showCodesDescList.size()]));

				adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
				spinner.setSelection(showCodesList.size());

				AdapterView.OnItemSelectedListener colocationItemSelectedListener = new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Also sets selectedPostion, which the later index-0 paths rely on.
						selectedPostion = position;

						// Empty string when the preferences hold no text for this code.
						eventDescText = preferences
								.getString(
										"showCodeDesc__"
												+ showCodesList
														.get(selectedPostion),
										"");

						// The fallback URL comes from the same index, so the URL array needs at
						// least as many entries as there are codes.
						if (TextUtils.isEmpty(eventDescText) && SettingsManager.getInstance().getAboutShowURLs() != null) {
							eventDescURL = SettingsManager.getInstance()
									.getAboutShowURLs()[selectedPostion];
						}
						if (!TextUtils.isEmpty(eventDescURL) || !TextUtils.isEmpty(eventDescText)) {
							// A URL kept from an earlier selection must not hide this show's text.
							UIUtil.setupWebView(aboutShowWebView, eventDescText, TextUtils.isEmpty(eventDescText) ? eventDescURL : null);
						}
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				};
				// The listener is attached before the adapter, so the first selection event after
				// attaching loads a description.
				spinner.setOnItemSelectedListener(colocationItemSelectedListener);
				spinner.setAdapter(adapter);
				((ViewGroup) getView()).addView(lay, 0);
			} else {
				//Only one selected show code. Load the details based on that
				selectedPostion = 0;
				// A single code needs no spinner; the text and URL resolve at index 0.
				eventDescText = preferences
						.getString(
								"showCodeDesc__"
										+ showCodesList
												.get(selectedPostion),
								"");

				if (TextUtils.isEmpty(eventDescText) && SettingsManager.getInstance().getAboutShowURLs() != null) {
					eventDescURL = SettingsManager.getInstance()
							.getAboutShowURLs()[selectedPostion];
				}
			}
		} else { //No valid show codes configured: use the current show's description
			selectedPostion = 0;
			// With no configured codes, the text comes from the Show record, falling back to the
			// first about-show URL when empty.
			eventDescText = Show
					.getShow(ManagedObjectContext.getInstance())
					.getDescription();
			if (TextUtils.isEmpty(eventDescText)) {
				if (SettingsManager.getInstance().getAboutShowURLs() != null) {
					eventDescURL = SettingsManager.getInstance()
							.getAboutShowURLs()[selectedPostion];
				}
			}
		}

		// The WebView is set up when a URL or description text is present; both are passed along.
		if (!TextUtils.isEmpty(eventDescURL) || !TextUtils.isEmpty(eventDescText)){
			UIUtil.setupWebView(aboutShowWebView, eventDescText, eventDescURL);		
		}

		// Title always comes from the current show, whatever spinner entry is selected.
		aboutTitleTextView.setText(AttendeeApp.getCurrentShow().getName());
		
		// Show event app url
		if(TextUtils.isEmpty(Show
				.getShow(ManagedObjectContext.getInstance())
				.getShowAppUrl()))
		{
			// Without an app URL the button is hidden, so onClick never parses an empty URI.
			showappTextView.setVisibility(View.GONE);
		}
		else
		{
			// The label is underlined so the button reads as a link.
			showappTextView.setText(Html
					.fromHtml(HTML_START_TAG
							+ "<u>"
							+ this.getResources().getString(
									R.string.access_show_app_title)
							+ "</u>" + HTML_END_TAG));
		}
	}

	@Override
	public void onStart() {
		
		// Requires fragment arguments carrying a "DISPLAY_NAME" string.
		AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
		super.onStart();
		
		// Bind click event to show app link
		showappTextView.setOnClickListener(this);
		
	}

	// Updates image for landscape mode
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       // Delivered when the activity handles rotation itself; landscape fits the whole banner,
       // portrait stretches it to the view.
       if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        	adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
       else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    	   adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		updateSponsor();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops rotation; the next onResume creates a new timer through updateSponsor.
		bannerRunnable = null;
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * With more than one sponsor, rotation repeats every banner_rotation_duration milliseconds on
	 * a Timer. With one sponsor it is shown once, and with none the banner is hidden.
	 */
	private void updateSponsor() {
		// Try and get a sponsor
		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
		if (displayedSponsor != null) { // If there is a sponsor
			bannerRunnable = new Runnable() {
				public void run() {
					displayedSponsor = SponsorsManager.getInstance()
							.getNextSponsor();
					displayBanner();
				}
			};

			TimerTask bannerTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Timer ticks run off the UI thread, so the banner update is posted to the
					// view.
					adImageView.post(bannerRunnable);
				}

			};

			if (SponsorsManager.getInstance().getSponsorCount() > 1) {
				// If there are more than 1 set the Timer
				if (timer == null) {
					timer = new Timer();
					timer.schedule(
							bannerTimerTask,
							this.getResources().getInteger(
									R.integer.banner_rotation_duration),
							this.getResources().getInteger(
									R.integer.banner_rotation_duration));
					displayBanner();
				}

			} else {
				displayBanner();
			}
		} else {
			// Hide view
			adImageView.setVisibility(View.GONE);
		}
	}

	private void displayBanner() {

		// A tick that arrives after detaching hides the banner instead of loading into it with no
		// activity.
		if (displayedSponsor != null && (this.getActivity() != null)) {

			// Update banner contents.
			adImageView.setVisibility(View.VISIBLE);
			Ion.with(getActivity()).load(displayedSponsor.getServerLocation())
					.intoImageView(adImageView);
		} else {
			adImageView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.access_show_text_view:
			// ACTION_VIEW hands the show's app URL to whichever installed app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(Show
							.getShow(ManagedObjectContext.getInstance())
							.getShowAppUrl()));
			 this.startActivity(intent);
			break;
	default:
			break;		
		}
	}

}
