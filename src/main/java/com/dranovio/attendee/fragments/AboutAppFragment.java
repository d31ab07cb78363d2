/*
 * Shows the app version, a sponsor banner and a feedback button, and opens a debug dialog after
 * repeated taps. onCreateView binds the views, and onActivityCreated tints the button and builds
 * the version string. onStart attaches the click and touch listeners. onResume starts the sponsor
 * rotation, and onPause stops it and closes the debug dialog. The version string built in
 * onActivityCreated is shared by the version label and the debug dialog, so it must exist before
 * any tap sequence completes.
 */
package com.dranovio.attendee.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.models.CSAttendeeSQL;
import com.dranovio.attendee.util.AppTracker;
import com.koushikdutta.ion.Ion;

import java.util.Timer;
import java.util.TimerTask;

public class AboutAppFragment extends Fragment implements View.OnClickListener { 

	LinearLayout aboutAppContainer;
	Button emailFbButton; 
	TextView versionTextView;
	ImageView adImageView;
	
	/**
	 * Built once in onActivityCreated as the version_number string, a dash and the version code;
	 * for example "2.1" and code 34 give "2.1-34".
	 */
	private StringBuilder version;

	/**
	 * Sponsor whose image is in adImageView; bannerRunnable replaces it on each rotation.
	 */
	protected Sponsor displayedSponsor;
	/**
	 * Rebuilt by updateSponsor and cleared in onPause.
	 */
	private Runnable bannerRunnable = null;
	/**
	 * Non-null only while a rotation is scheduled; onPause cancels and nulls it so the next
	 * updateSponsor can schedule a new one.
	 */
	private Timer timer;

	// Used for debugging
	private AlertDialog debugDialog;
	/**
	 * Taps counted in the current three-second window; startMillis is the first tap's time, and 0
	 * means no window has started.
	 */
	private int count = 0;
	private long startMillis = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about_app, container, false);
		aboutAppContainer = (LinearLayout)v.findViewById(R.id.about_app_container);
		emailFbButton = (Button)v.findViewById(R.id.email_feedback_button); 
		adImageView = (ImageView) v.findViewById(R.id.ad_imageView);
		
		versionTextView = (TextView)v.findViewById(R.id.versionTextView);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Requires fragment arguments carrying a "DISPLAY_NAME" string.
		AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
		
		// Listen for feedback button clicks
		emailFbButton.setOnClickListener(this);
		
		// Listener for debug options
		aboutAppContainer.setOnTouchListener(debugTouchListener);
	}

	@Override
	public void onPause() {
		bannerRunnable = null;
		// Closing the dialog here keeps it from being left attached after the fragment stops being
		// in front.
		if(debugDialog!=null){
			debugDialog.dismiss();
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tint the email feedback button background
		Window window = this.getActivity().getWindow();
		// 32-bit window format with dithering, so the tinted button and images render with full
		// colour depth.
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);	
		Drawable btnBackground = emailFbButton.getBackground();
		// MULTIPLY scales the existing background colours by the toolbar colour instead of
		// replacing them.
		btnBackground.setColorFilter(this.getResources().getColor(R.color.toolbarBackgroundColor), PorterDuff.Mode.MULTIPLY);
		
		// The cast requires the application context to be an AttendeeApp.
		int versionCode = ((AttendeeApp)AttendeeApp.getContext()).getVersionCode();
		version = new StringBuilder(getString(R.string.version_number)).append('-').append(versionCode);
		
		// Only landscape is set here; portrait keeps the layout's scale type until
		// onConfigurationChanged switches it.
		if (getResources().getConfiguration().orientation ==
				   Configuration.ORIENTATION_LANDSCAPE) {
			adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		versionTextView.setText(version);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateSponsor();
	}
	
	/**
	 * With no sponsor the banner is hidden. With more than one, a Timer fires after
	 * banner_rotation_duration milliseconds and then at that period, and the first banner is shown
	 * at once. With exactly one, it is shown once and nothing is scheduled.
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
					// TimerTask runs on the timer's background thread, so the view change is
					// posted to the UI thread.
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

		// The activity check stops a late rotation tick from loading into a detached fragment,
		// because Ion needs the activity as its context.
		if (displayedSponsor != null && (this.getActivity() != null)) {

			// Update banner contents.
			adImageView.setVisibility(View.VISIBLE);
			Ion.with(getActivity()).load(displayedSponsor.getServerLocation())
					.intoImageView(adImageView);
		} else {
			adImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Triggers a new intent to send email feedback to the configured
	 * feedback email address.
	 */
	public void emailFeedback() {
		AppTracker.TrackEventEmailFeedback();
		// The body is assembled as HTML and converted with Html.fromHtml into styled text; a null
		// attendee name or token becomes an empty string.
		StringBuilder messageBodyHtml = new StringBuilder();
		
		messageBodyHtml.append(getString(R.string.about_app_html_message_start));
		messageBodyHtml.append(getString(R.string.about_app_name_label) + getString(R.string.app_name)).
						append(getString(R.string.about_app_version_number_label) + getString(R.string.version_number)).
						append(getString(R.string.about_app_device_name_label) + (AttendeeApp.getAttendeeName() != null ? AttendeeApp.getAttendeeName() : "")).
						append(getString(R.string.about_app_registration_id_label) + (AttendeeApp.getAuthenticationToken() != null ? AttendeeApp.getAuthenticationToken() : ""));
		messageBodyHtml.append(getString(R.string.about_app_platform_version_label) + Build.VERSION.SDK).
						append(getString(R.string.about_app_manufacturer_label) + Build.MANUFACTURER).
						append(getString(R.string.about_app_brand_label) + Build.BRAND + getString(R.string.about_app_html_message_end));

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of recipients, here the single configured feedback address.
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { SettingsManager.getInstance().getFeedbackEmail() });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.support_email_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageBodyHtml.toString()));
		emailIntent.setType("text/plain");
		// The chooser lets the user pick which app sends the message.
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.send_feedback_label)));

	}
	
	// Shows debug info when touched 5 times within 3 seconds on a non-production server
	View.OnTouchListener debugTouchListener =
	new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					long endMillis = System.currentTimeMillis();
					// The window runs from the first tap, not the latest: taps at 0, 500, 1200,
					// 1800 and 2500 ms reach count 5, but a tap at 3100 ms restarts at 1.
					if(startMillis == 0 || (endMillis - startMillis) > 3000){
						//Restart count
						startMillis = endMillis;
						count = 1;
					}else{
						count++;
					}

					if(count ==5){
						
						String[] webServerURL = getResources().getString(R.string.webServiceURL).split("/");
						
						// The dialog appears only when the host differs from the production host.
						if(webServerURL!=null & !TextUtils.isEmpty(webServerURL[2]) && !webServerURL[2].equals("www.dranovio.com")){
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setTitle("Debug Info");
							builder.setCancelable(false);
							builder.setMessage("App Version : " + version +
									"\nDatabase Version : " + CSAttendeeSQL.getDatabaseVersion() +
									"\nServer : " + webServerURL[2]);
							// A null listener lets OK simply dismiss the non-cancelable dialog.
							builder.setPositiveButton("OK", null);

							debugDialog = builder.create();
							debugDialog.show();
						}
						
					}
					// Consuming ACTION_DOWN counts each touch once; other actions return false.
					return true;
			}
			return false;
		}
	};
	
	// Updates image for landscape mode
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       // Delivered when the hosting activity handles the rotation itself instead of being
       // recreated, so the scale type must be switched here.
       if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        	adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
       else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    	   adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    
    
	@Override
	public void onClick(View v) {
		// Only the feedback button is handled; other views are ignored.
		switch(v.getId()){
		case R.id.email_feedback_button:
			emailFeedback();
			break;
		default:
			break;		
		}
	}

}
