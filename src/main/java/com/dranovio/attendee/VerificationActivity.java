/*
 * Runs the screen for an attendee whose email is not yet verified, showing the masked email, a
 * sponsor banner and actions to open a mail app, check the verification, resend the email or
 * continue as a guest. The two web actions share one delegate, actionCompleted, which closes the
 * shared progressDialog and branches on the action's type. A failed check opens the alert dialog,
 * whose resend button starts the second action, so the two flows loop through the same callback.
 * Banner rotation is started from onResume and torn down in onPause, with the timer,
 * sponsorRefresher and displayedSponsor shared between the timer thread, the UI thread and the
 * banner click handler.
 */
package com.dranovio.attendee;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.helpers.CustomListViewAdapter;
import com.dranovio.attendee.ui.helpers.ImageTextRowItem;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.AccountVerificationWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.UpdateCommunityProfileWebAction;
import com.dranovio.attendee.webservices.VerifyEmailCheckWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VerificationActivity extends CSABaseActivity implements WebActionDelegate,AdapterView.OnItemClickListener {
	
    /**
     * Sponsor whose banner is on screen; replaced on every rotation tick and read by
     * userClickAdBanner to decide where a tap goes.
     */
    private Sponsor displayedSponsor;
    /**
     * Non-null only while rotation is scheduled; onPause cancels it and sets it back to null so
     * the next updateSponsor can create a fresh one.
     */
    private Timer timer;
    /**
     * Shared by both web actions; whichever started last is the one actionCompleted dismisses.
     */
    private ProgressDialog progressDialog = null;
    private Button emailButton = null;
    private Button verifiedAlreadyButton = null;
    private ImageView adImageView = null;
    /**
     * Posted to the UI thread by the timer task; cleared in onPause together with the timer.
     */
    private Runnable sponsorRefresher = null;
    List<ImageTextRowItem> rowItems = null;
    /**
     * Holds the verification-failed dialog so the resend button and onPause can dismiss it.
     */
    private AlertDialog alert = null;
    private Tracker easyTracker = null;
	/**
	 * Built in verifyEmailClicked in the same order as the dialog rows, so a row position indexes
	 * straight into it; entries may be null.
	 */
	List<Intent> listOfEmailClientIntents = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_view);
        easyTracker = AnalyticUtil.getAnalyticTracker(VerificationActivity.this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.one_px);
        getSupportActionBar().setTitle(R.string.verification_header_label);
        emailButton = (Button)findViewById(R.id.verify_email_button);
        // MULTIPLY tints the existing button background with the toolbar color rather than
        // replacing the drawable.
        emailButton.getBackground().setColorFilter(getResources().getColor(R.color.toolbarBackgroundColor),PorterDuff.Mode.MULTIPLY);
        verifiedAlreadyButton = (Button)findViewById(R.id.already_verified_button);
        verifiedAlreadyButton.getBackground().setColorFilter(getResources().getColor(R.color.toolbarBackgroundColor),PorterDuff.Mode.MULTIPLY);
        // Only a stored email replaces the button text, and it is shown masked; with no email the
        // layout's own label stays.
        if(!TextUtils.isEmpty(AttendeeApp.getAttendeeEmail())){
            emailButton.setText(UIUtil.maskEmail(AttendeeApp.getAttendeeEmail()));
        }
        adImageView = (ImageView) findViewById(R.id.ad_button_login_screen);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            // CLEAR_TOP with NEW_TASK brings an existing login screen forward and drops the
            // activities above it; finish also removes this one.
            Intent parentActivityIntent = new Intent(this, LoginActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(parentActivityIntent);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
	}
	
	/**
	 * Opens the home screen as a guest without finishing this screen; the view argument is never
	 * read, so the dialog handlers pass null.
	 */
	public void continueWithoutLoggin(View continueButton){
		AppTracker.TrackEventContinueAsGuest();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);

	}
	
	@Override
    protected void onResume() {
	    // Each resume fetches the next sponsor, so returning to the screen shows a new banner even
	    // when only one sponsor exists.
	    updateSponsor();
	    
        super.onResume();
    }
	
	@Override
	protected void onPause() {
	    // Nulling the refresher and cancelling the timer stops rotation while the screen is
	    // hidden; the timer must be nulled or updateSponsor would never schedule again.
	    sponsorRefresher = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        // The failure dialog is closed when the screen leaves the foreground so it is not left
        // attached to a paused activity.
        if (alert != null) {
            alert.dismiss();
        }
        
		super.onPause();
	}
	
    /**
     * Picks one of three cases: no sponsor hides the banner, one sponsor is shown once, and more
     * than one starts a repeating timer; if the rotation resource were 5000, ticks would fall at 5
     * s, 10 s and so on after resume.
     */
    private void updateSponsor() {
        
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        if (displayedSponsor != null) {
            
            // Runs on the UI thread because it is posted through the image view, which is why it
            // may touch the view directly.
            sponsorRefresher = new Runnable() {
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };
            
            // Runs on the Timer's background thread, so it only hands the refresher to the view's
            // message queue instead of updating views itself.
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    adImageView.post(sponsorRefresher);
                }
            };
    
            // The null check keeps a single Timer per resume; a second call before onPause
            // schedules nothing new.
            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                if (timer == null) {
                    timer = new Timer();
                    // The first tick waits one period, so the sponsor fetched above stays up.
                    timer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
                    displayBanner();
                }
            }
            else {
                displayBanner();
            }
            
        }
        else {
            adImageView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Ion loads the image from the sponsor's server location asynchronously into the view; a null
     * sponsor hides the banner instead.
     */
    private void displayBanner() {
        if (displayedSponsor != null) {
            adImageView.setVisibility(View.VISIBLE);
            Ion.with(this)
            .load(displayedSponsor.getServerLocation())
            .intoImageView(adImageView);
        }
        else {
            adImageView.setVisibility(View.GONE);
        }
    }

	@Override
	public void onBackPressed() {
		// Back opens the login screen as a new activity without flags instead of the default
		// behavior of finishing this one.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Online, starts the check with this activity as delegate and a progress dialog that
	 * actionCompleted closes; offline, only a toast is shown and nothing is sent.
	 */
	public void verifiedAlready(View verifiedAlreadyButton) {
		AppTracker.TrackEventAlreadyVerified();
        // Call desktop and check for the user having a valid verified token
        if (AttendeeApp.isConnected()) {
        	VerifyEmailCheckWebAction verficationCheckAction = new VerifyEmailCheckWebAction();
		    verficationCheckAction.setDelegate(this);
		    progressDialog = new ProgressDialog(this);
		    progressDialog.setIndeterminate(true);
		    // No cancel listener is attached, so cancelling only hides the dialog; the action was
		    // started regardless.
		    progressDialog.setCancelable(true);
		    progressDialog.setMessage("Verifying...");
		    progressDialog.show();
		    verficationCheckAction.execute();
        }
        else {
        	Toast.makeText(getApplicationContext(), getString(R.string.error_verify_email_message),
        		    Toast.LENGTH_LONG).show();
        }
	}


	/**
	 * Callback for both web actions. The progress dialog is closed first in every case; any failed
	 * action, of either kind, ends in the verification-failed dialog that offers resend, fix
	 * details or guest.
	 */
	public void actionCompleted(WebAction action) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
        if (action.success()) {

            if (action instanceof VerifyEmailCheckWebAction) {
                Log.w("V3", "***** Verified from desktop: authenticated? " + AttendeeApp.isUserAuthenticated());

                // A successful request alone does not mean verified. Only the code that the check
                // stores on a positive answer decides.
                if ("verified".equals(AttendeeApp.getVerficationCode())) {
	                Toast.makeText(getApplicationContext(), getString(R.string.verification_success), Toast.LENGTH_LONG).show();
	        		AttendeeApp.setHasAcknowledgedVerification(true);
	        		// A successful verification triggers one data refresh before moving on to the
	        		// home screen.
	        		DataUpdater dataUpdater = DataUpdater.getInstance();
	        		dataUpdater.runOnce();
	        		// An empty uid or the value "-1" both count as no community profile yet, so
	        		// the profile update is sent.
	        		if (TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) || AttendeeApp.getAttendeeUid().equals("-1"))
	        			new UpdateCommunityProfileWebAction().execute();
	        		Intent verifyIntent = new Intent(this, HomeActivity.class);
	        		startActivity(verifyIntent);
                }
                else {
                	displayUnsuccessfullVerificationErrorMessage();
                }
                        		
            }
            else if (action instanceof AccountVerificationWebAction) {
            	// Copies the resend response into AttendeeApp off the UI thread and returns the
            	// action's error message to onPostExecute. Fields are stored only when the
            	// response carries an email, and the verification code only when non-empty, so an
            	// earlier code is not cleared by an empty one.
            	new AsyncTask<Integer, Void, String>() {
            		
            		@Override
            		protected String doInBackground(Integer... params) {
            			String email = ((AccountVerificationWebAction)action).getAttendeeEmail();
            			
            			if (!TextUtils.isEmpty(email)){
            				AttendeeApp.setAttendeeEmail(email);
            				String name = ((AccountVerificationWebAction)action).getAttendeeName();
            				AttendeeApp.setAttendeeName(name);
            				AttendeeApp.setAttendeeEventId(((AccountVerificationWebAction)action).getEventId());
            				String vCode =((AccountVerificationWebAction)action).getVerificationCode();
	                        if (!TextUtils.isEmpty(vCode)){
	                        	AttendeeApp.setVerficationCode(vCode);
	                        }
            			}
            			return ((AccountVerificationWebAction)action).getErrorMessage();
            		}
            		
            		@Override
            		protected void onPostExecute(String errorMsg) {
            			// Success needs both an empty error and a stored email; the email check
            			// reads AttendeeApp, so a value saved earlier also satisfies it.
            			if (TextUtils.isEmpty(errorMsg)&&!TextUtils.isEmpty(AttendeeApp.getAttendeeEmail())){
    	            		// Starting a new instance reruns onCreate, so the button shows the
    	            		// newly stored email, masked; this instance is not finished.
    	            		Intent verifyIntent = new Intent(VerificationActivity.this, VerificationActivity.class);
    	            		startActivity(verifyIntent);
            			super.onPostExecute(errorMsg);
            			}
            			else{
        					// A null or empty message is replaced by the generic text inside
        					// displayErrorMessage.
        					displayErrorMessage(errorMsg);
            			}
            		}
            		
            	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            }
        	
        }
        else {
        	displayUnsuccessfullVerificationErrorMessage();
        }

	}
	@Override
	public void dataUpdateDidFinish(String notificationKey) {
	}
	
	/**
	 * Finds mail apps by querying activities that accept ACTION_SEND with type message/rfc822,
	 * then lists them with icon and label in a dialog. Tapping a row launches that app's main
	 * entry point, not a compose screen, since the stored intent comes from
	 * getLaunchIntentForPackage.
	 */
	public void verifyEmailClicked(View verifyEmailButton) {
		AnalyticUtil.sendClickEventTrack(easyTracker, getString(R.string.login_category),getString(R.string.button_click),
				getString(R.string.email_track_button));
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		PackageManager pkgManager = getPackageManager();
		List<ResolveInfo> activities = pkgManager.queryIntentActivities(intent, 0);
		List<String> listOfEmailClientNames = new ArrayList<String>();
		listOfEmailClientIntents = new ArrayList<Intent>();
		Log.v("V3", "--------activities.size"+activities.size());
		for (ResolveInfo info : activities) {
		    // A package without a launch activity yields null; it is still added so positions stay
		    // aligned, and onItemClick skips it.
		    Intent intentLoop = pkgManager.getLaunchIntentForPackage(info.activityInfo.packageName);

		    listOfEmailClientIntents.add(intentLoop);
			listOfEmailClientNames.add(info.loadLabel(pkgManager).toString());
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(VerificationActivity.this);
		AlertDialog dialog = alertDialog.create();
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.custom_list_view_dialog, null);
		dialog.setView(convertView);
		dialog.setTitle("Choose Email Client");
		ListView lv = (ListView) convertView.findViewById(R.id.listview_dialog);
		rowItems = new ArrayList<ImageTextRowItem>();
		// Index i lines up names, intents and the ResolveInfo list because all three were filled
		// from the same loop in the same order.
		for (int i = 0; i < listOfEmailClientNames.size(); i++) {
			ImageTextRowItem item = new ImageTextRowItem(loadIconForResolveInfo(activities.get(i),pkgManager), listOfEmailClientNames.get(i));
		    rowItems.add(item);
		}
		CustomListViewAdapter adapter = new CustomListViewAdapter(this,
	                R.layout.image_text_list_item, rowItems);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		dialog.show();
	}
	
	/**
	 * Position matches the index in listOfEmailClientIntents because rows were added in the same
	 * order; a null entry makes the tap do nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent clientIntent = listOfEmailClientIntents.get(position);
		if (clientIntent != null) {
			startActivity(clientIntent);
		}
	}
	
	
	/**
	 * Tries two icon sources at launcher density before falling back: the resolvePackageName with
	 * ri.icon, then getIconResource from the activity's own package. A missing package is logged
	 * and falls through to loadIcon, which always yields the default icon.
	 */
	Drawable loadIconForResolveInfo(ResolveInfo ri,PackageManager mPm){
		    Drawable icon;

		    try{
		        if( ri.resolvePackageName != null && ri.icon != 0 ){
		            icon = getIcon(mPm.getResourcesForApplication(ri.resolvePackageName),ri.icon);
		            if( icon != null )
		                return icon;
		        }

		        final int iconRes = ri.getIconResource();
		        if( iconRes != 0 ){
		            icon = getIcon(mPm.getResourcesForApplication(ri.activityInfo.packageName),iconRes);
		            if( icon != null )
		                return icon;
		        }

		    }catch( PackageManager.NameNotFoundException e ){
		        Log.e("V3","Couldn't find resources for package",e);
		    }
		    return ri.loadIcon(mPm);
		}
		
    //Used only by loadIconForResolveInfo
		@SuppressLint("NewApi")
		Drawable getIcon(Resources res, int resId) {
		    Drawable result = null;
		    //Since getDrawableForDensity is only available on some versions ...
		    try {
		        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
		            final ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		            // Asking for the launcher density gives a sharper icon than the display's own
		            // density on larger screens.
		            result = res.getDrawableForDensity(resId, getLauncherLargeIconDensity(am));
		        }else
		            result = res.getDrawable(resId);
		    }catch( Resources.NotFoundException e ){ }
		    return result;
		}

		@SuppressLint("NewApi")
		private int getLauncherLargeIconDensity(ActivityManager am) {
	                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                                return am.getLauncherLargeIconDensity();
	                        } else {
	                                final Resources res = getResources();
	                                final int density = res.getDisplayMetrics().densityDpi;
	                                int sw;

	                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	                                        Configuration conf = res.getConfiguration();
	                                        sw = conf.smallestScreenWidthDp;
	                                } else {
	                                        DisplayMetrics metrics = res.getDisplayMetrics();
	                                        sw = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
	                                }

	                                // From 600 dp up the density moves one bucket higher, e.g. a
	                                // 1024x600 mdpi screen gives 600 dp and returns DENSITY_HIGH.
	                                if (sw >= 600) {
	                                        // Larger devices always use a higher density
	                                        switch (density) {
	                                        case DisplayMetrics.DENSITY_HIGH:
	                                                return DisplayMetrics.DENSITY_XHIGH;
	                                        case DisplayMetrics.DENSITY_MEDIUM:
	                                                return DisplayMetrics.DENSITY_HIGH;
	                                        case DisplayMetrics.DENSITY_TV:
	                                                return DisplayMetrics.DENSITY_XHIGH;
	                                        case DisplayMetrics.DENSITY_LOW:
	                                                return DisplayMetrics.DENSITY_MEDIUM;
	                                        case DisplayMetrics.DENSITY_XHIGH:
	                                                return DisplayMetrics.DENSITY_XXHIGH;
	                                        case DisplayMetrics.DENSITY_XXHIGH:
	                                                // XXHIGH has no named bucket above it, so double
	                                                // XHIGH is used, 2 × 320 = 640.
	                                                return DisplayMetrics.DENSITY_XHIGH * 2;
	                                        default:
	                                                // The density is oddly set, do something sane.
	                                                return (int) (1.5f * density + .5f);
	                                        }
	                                }
	                                return density;
	                        }
	                }
	
	@Override
	protected void onStart() {
		// Each start is recorded as the login screen.
		AppTracker.TrackLoginScreen();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Type 0 treats the target as a URI opened with ACTION_VIEW; any other type treats it as an
	 * exhibitor UID and opens ExhibitorInfoActivity only if that exhibitor exists locally. A
	 * missing target or unknown exhibitor shows a details-unavailable dialog instead.
	 */
	public void userClickAdBanner(View adBannerButton) {
        if (displayedSponsor != null) {
            if (displayedSponsor.getAdType() == 0) {
                if (displayedSponsor.getTarget() != null && displayedSponsor.getTarget().length() > 0) {
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayedSponsor.getTarget()));
                	// Catching ActivityNotFoundException keeps a tap from crashing when no
                	// installed app handles the URI.
                	try {
                		startActivity(intent);
                	} catch (ActivityNotFoundException e) {
                		Log.d("VerificationActivity", "No activity can open the sponsor target");
                	}
                }
                else {
                    new AlertDialog.Builder(this).setTitle("Details Unavailable").setMessage("There are no additional details available for this sponsor").setNeutralButton(R.string.ok_button, null).show();
                }
            }
            else {
                String sponsorUID = displayedSponsor.getTarget();
                
                if (ManagedObjectContext.getInstance().findExhibitorByUID(sponsorUID) != null) {
                    Intent intent = new Intent(this, ExhibitorInfoActivity.class);
                    intent.putExtra("uid", sponsorUID);
                    startActivity(intent);
                }
                else {
                    new AlertDialog.Builder(this).setTitle("Details Unavailable").setMessage("There are no additional details available for this sponsor").setNeutralButton(R.string.ok_button, null).show();
                }
            }
        }
	}	
	
	
	/**
	 * Builds the three-button failure dialog: resend the email, go back to login to correct the
	 * badge or email, or continue as a guest.
	 */
	private void displayUnsuccessfullVerificationErrorMessage() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		View layout = inflater.inflate(R.layout.verify_stacked_buttons_dialog, null);  

        // Resend verification email
		View.OnClickListener resendLinkClickListener = new View.OnClickListener() {
			public void onClick(View v) {
	        	// check to make certain we are connected
	        	if (AttendeeApp.isConnected()) {
	        		AppTracker.TrackEventResendEmailVerification();
	    			AccountVerificationWebAction verifyAction = new AccountVerificationWebAction();
	    			verifyAction.setDelegate(VerificationActivity.this);
	    			verifyAction.setLastName(AttendeeApp.getLastName());
	    			// The badge number sent is the stored authentication token; the response
	    			// returns through actionCompleted's resend branch.
	    			verifyAction.setBadgeNumber(AttendeeApp.getAuthenticationToken());
	    			verifyAction.setEventId(SettingsManager.getInstance().getValidEventIds());
	    			progressDialog = new ProgressDialog(VerificationActivity.this);
	    			progressDialog.setIndeterminate(true);
	    			progressDialog.setCancelable(true);
	    			progressDialog.setMessage("Sending verification email...");
	    			progressDialog.show();
	    			// alert is assigned at the end of this method, so it is set by the time this
	    			// button can be clicked.
	    			alert.dismiss();
	    			verifyAction.execute();
	        	}
	        	else {
	        		Toast.makeText(getApplicationContext(), getString(R.string.error_verify_email_message), Toast.LENGTH_LONG).show();
	        	}
			}
		};
		
		// Check if my badge or email is printed correctly
		View.OnClickListener emailBadgeClickListener = new View.OnClickListener() {
			public void onClick(View v) {
	        	Intent parentActivityIntent = new Intent(VerificationActivity.this, LoginActivity.class);
	            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(parentActivityIntent);
			}
		};

		View.OnClickListener withoutLogginClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				continueWithoutLoggin(null);
			}
		};
			

        layout.findViewById(R.id.dialogButtonResendLink).setOnClickListener(resendLinkClickListener);
        layout.findViewById(R.id.dialogButtonEmailBadge).setOnClickListener(emailBadgeClickListener);
        layout.findViewById(R.id.dialogButtonGuest).setOnClickListener(withoutLogginClickListener);
        
		// Keeping the returned dialog in alert lets the resend listener and onPause close it.
		alert = new AttendeeAlertDialog(this, 0, layout,
				R.string.verify_email_incomplete_title, R.string.verify_email_incomplete_message,
				null, 0,
				0, 0,
				null, null).dialog;
	}
	
	
	/**
	 * Shows the resend error with OK, which only dismisses, and a second button that continues as
	 * a guest; an empty message becomes the generic verification error.
	 */
	private void displayErrorMessage(String errorMsg) {
		if (TextUtils.isEmpty(errorMsg)){
			errorMsg = getString(R.string.error_verify_email_message);
		}
		new AttendeeAlertDialog(this, 0, null,
			          R.string.error_verify_email_title, 0,
			          errorMsg,
			          0, R.string.ok_button,
					  R.string.continue_without_loggin_button_text,
			          new DialogInterface.OnClickListener() {
			    	      public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			    	      }
			          },
			          new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int which) {
		    	    	  continueWithoutLoggin(null);
		    	      }
		          		});
	}
}
