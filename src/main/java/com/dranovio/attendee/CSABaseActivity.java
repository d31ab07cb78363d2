/*
 * Base class for the app's screens. It locks portrait, sets up the analytics tracker and action
 * bar, and ties a shared backend and the data-update delegate to the activity lifecycle. The
 * backend is requested in onCreate, onStart and onResume, but a flag means only the first call
 * opens it. onPause closes it, so each pause and resume cycle reopens it. While resumed, two
 * receivers registered through AttendeeApp turn update-needed and beacon-detected broadcasts into
 * dialogs. Banner clicks for the displayed sponsor are routed here, and every subclass must
 * implement dataUpdateDidFinish.
 */
package com.dranovio.attendee;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.google.android.gms.analytics.Tracker;

public abstract class CSABaseActivity extends AppCompatActivity {

    /**
     * Tracks whether this activity holds an open backend, so that openBackend and closeBackend
     * calls stay paired.
     */
    private boolean hasOpenedBackend;
    protected Tracker tracker;


    /**
     * Read by userClickAdBanner; while it is null, banner clicks do nothing.
     */
    protected Sponsor displayedSponsor;
    /**
     * Kept as a field so the Later button inside the dialog's own layout can dismiss it.
     */
    AlertDialog updateAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //don't allow for landscape rotations

        //instantiate the google analytics tracker
        tracker = AnalyticUtil.getAnalyticTracker(getApplicationContext());

        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // NullPointerException is caught below.
        try{
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        }  catch (NullPointerException e) {
            //this is so there are no crashes when we're using an activity that doesn't have the
            //default action bar.  When the default action bar is present, this works.
            Log.d("CSABaseActivity", "To handle activity with no title bar");
        } catch (Exception e) {
            //we're going to happily ignore errors here
        }

        // The same call in onStart and onResume does nothing after the first one, because the
        // hasOpenedBackend flag guards it.
        openBackend();//pre-load the backend data as soon as possible
    }

    protected void onStart() {
        super.onStart();

        openBackend();//pre-load the backend data as soon as possible
    }

    /**
     * Used by every analytics call in this class; the setter lets callers swap the tracker.
     */
    public Tracker getEasyTracker() {
        return tracker;
    }

    public void setEasyTracker(Tracker easyTracker) {
        this.tracker = easyTracker;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This activity receives DataUpdater callbacks only while resumed; onPause clears the
        // delegate.
        DataUpdater.getInstance().setDelegate(this);
        // Reopens the backend that onPause closed when the activity returns to the foreground.
        openBackend();
        //when showing up, tell the app that we're up for now
        AttendeeApp.setApplicationInForeground(true);

        // Observers added here are removed in onPause, so beacon and update dialogs appear only on
        // a resumed activity.
        AttendeeApp.addObserver(updateCheckBroadcastReceiver, new IntentFilter("com.dranovio.attendee.APPLICATION_UPDATED_NEEDED"));
        AttendeeApp.addObserver(beaconNotifyBroadcastReceiver, new IntentFilter("com.dranovio.attendee.BEACON_DETECTED"));
    }

    /* *
     * The api_callbacks for when an ad banner is clicked.
     */
    public void userClickAdBanner(View adBannerButton) {

        // Nothing happens when no sponsor is displayed. The tracked label is the target alone.
        if(displayedSponsor!=null){

            //send analytic ad banner click event
            AnalyticUtil.sendClickEventTrack(getEasyTracker(),
                                             getString(R.string.banner),
                                             getString(R.string.click),
                                            displayedSponsor.getTarget());

            // Ad type 0 treats the target as a URI to view; any other type treats it as an
            // exhibitor UID.
            if(displayedSponsor.getAdType()== 0){
                if (displayedSponsor.getTarget() != null && displayedSponsor.getTarget().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayedSponsor.getTarget()));
                    // If no installed app can open the URI, the failure is only logged and the
                    // user sees nothing.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d("CSABaseActivity", "No activity can open the sponsor target");
                    }
                } else {
                    //show the generic sponsor error message
                    new AttendeeAlertDialog(CSABaseActivity.this, 0,
                                                                  null,
                                                                  R.string.error_sponsor_title,
                                                                  R.string.error_sponsor_msg,
                                                                  null,
                                                                  R.string.ok_button,
                                                                  0,
                                                                  0,
                                                                  null,
                                                                  null);

                }
            } else {
                // The exhibitor screen opens only for a non-empty UID that exists in the local
                // store; otherwise the generic sponsor error is shown.
                String sponsorUID = displayedSponsor.getTarget();

                if (!TextUtils.isEmpty(sponsorUID) && ManagedObjectContext.getInstance().findExhibitorByUID(sponsorUID) != null) {
                    Intent exhInfo = new Intent(CSABaseActivity.this, ExhibitorInfoActivity.class);
                    exhInfo.putExtra("uid", sponsorUID);
                    startActivity(exhInfo);

                } else {
                    //show the generic sponsor error message
                    new AttendeeAlertDialog(CSABaseActivity.this, 0,
                                                                  null,
                                                                  R.string.error_sponsor_title,
                                                                  R.string.error_sponsor_msg,
                                                                  null,
                                                                  R.string.ok_button,
                                                                  0,
                                                                  0,
                                                                  null,
                                                                  null);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Teardown mirrors onResume: the delegate is cleared, the backend closed, the foreground
        // flag cleared and both observers removed, all before super.onPause.
        DataUpdater.getInstance().setDelegate(null);
        closeBackend();
        //when going to the background, set the status accordingly
        AttendeeApp.setApplicationInForeground(false);

        AttendeeApp.removeObserver(updateCheckBroadcastReceiver);
        AttendeeApp.removeObserver(beaconNotifyBroadcastReceiver);
        super.onPause();
    }

    /**
     * Every concrete subclass must implement this hook; the activity is registered as the
     * DataUpdater delegate while it is resumed.
     */
    public abstract void dataUpdateDidFinish(String statusCode);

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The layout is inflated with a null parent and then passed as a View, so the root's own XML
     * layout parameters are not applied.
     */
    @Override
    public void setContentView(int layoutResID) {
        final View view = View.inflate(this, layoutResID, null);
        super.setContentView(view);
    }

    /**
     * Returns true only for the pending and updating states of the named web action; every other
     * state returns false.
     */
    public boolean isLoadingData(String name) {
        final int state = DataUpdater.getInstance().getWebActionState(name);
        return (state == NativeWebAction.STATE_PENDING) || (state == NativeWebAction.STATE_UPDATING);
    }

    private void openBackend() {
        if (!hasOpenedBackend) {
            ManagedObjectContext.getInstance().openBackend();
            hasOpenedBackend = true;
        }
    }

    private void closeBackend() {
        if (hasOpenedBackend) {
            ManagedObjectContext.getInstance().closeBackend();
            hasOpenedBackend = false;
        }
    }

    /**
     * A second alert is suppressed once showUpdateAlertDialog has set the shown flag, or after the
     * user opts out.
     */
    private BroadcastReceiver updateCheckBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //we should only be showing a dialog if we haven't previously been shown the dialog.
            if (intent.getAction() == "com.dranovio.attendee.APPLICATION_UPDATED_NEEDED") {
                if (!AttendeeApp.isUpdateAlertShown() && !AttendeeApp.isDoNotShowUpdateEnabled()) {
                    showUpdateAlertDialog();
                }
            }
        }
    };
    private BroadcastReceiver beaconNotifyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "com.dranovio.attendee.BEACON_DETECTED") {
                // Requires extras to be present; showBeaconAlert then checks each of the four
                // strings.
                if (intent.getExtras() != null) {
                    showBeaconAlert(intent.getStringExtra("nearMessage"), intent.getStringExtra("title"), intent.getStringExtra("beaconTargetedId"), intent.getStringExtra("beaconType"));
                }
            }
        }
    };

    /**
     * Nothing is shown unless all four strings are non-null, and an empty title falls back to the
     * default label. The positive button opens a matching exhibitor or session only if it exists
     * locally. Express registration needs a signed-in user. Both buttons send an analytics event
     * labelled "id: title", marked read or unread.
     */
    protected void showBeaconAlert(String message, String title, String targetedID, String type) {
        Log.e("BeaconService", "ATTEMPTING TO SHOW ALERT with " + message + "-" + title + "-" + targetedID + "-" + type);
        if (message != null && title != null && targetedID != null && type != null) {
            // Html.fromHtml turns the message's markup into plain text for the dialog body.
            new AttendeeAlertDialog(this, 0, null, (!TextUtils.isEmpty(title)) ? title : getString(R.string.beacon_detected_label), 0, Html.fromHtml(message).toString(), 0, R.string.ok_button, R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (type.equals("myexhibitors")) {

                        // Send an Intent to launch the appropriate activity
                        if(Exhibitor.getExhibitor(ManagedObjectContext.getInstance(), targetedID)!=null){
                            Intent exhInfo = new Intent(CSABaseActivity.this, ExhibitorInfoActivity.class);
                            exhInfo.putExtra("uid", targetedID);
                            startActivity(exhInfo);

                        }
                    } else if (type.equals("sessions")) {

                        if((Session.getSession(ManagedObjectContext.getInstance(), targetedID,AttendeeApp.getCurrentShow()))!=null) {
                            Intent intent = new Intent(CSABaseActivity.this, EventInfoActivity.class);
                            intent.putExtra("session_uid", targetedID);
                            startActivity(intent);
                        }

                    } else if (type.equals("express_reg")) {

                        // Guests get a login prompt instead; accepting it opens the login screen
                        // with the clear-top and new-task flags.
                        if(AttendeeApp.isUserAuthenticated())
                        {
                            //express registration
                            ExpressRegDialogFragment newFragment = ExpressRegDialogFragment.newInstance();
                            newFragment.setCancelable(false);
                            newFragment.show(getSupportFragmentManager(), "ExpressReg");

                        } else {

                            new AttendeeAlertDialog(CSABaseActivity.this, 0,
                                    null,
                                    R.string.guest_login_title,
                                    R.string.guest_login_message,
                                    "",
                                    0,
                                    R.string.login,
                                    R.string.cancel_button_text,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent parentActivityIntent = new Intent(CSABaseActivity.this, ChooseLoginActivity.class);
                                            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(parentActivityIntent);
                                        }
                                    },
                                    null
                            );

                        }



                    }
                                // Sent after every positive click, whether or not the type matched
                                // or the target was found.
                                AnalyticUtil.sendClickEventTrackForBeaconMessages(getEasyTracker(), getString(R.string.beacon_category), type, targetedID+ ": " +  title, getString(R.string.beacon_message_read_status_label));

                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AnalyticUtil.sendClickEventTrackForBeaconMessages(getEasyTracker(), getString(R.string.beacon_category), type, targetedID + ": " + title, getString(R.string.beacon_message_unread_status_label));
                }
            });
        }
    }

    /**
     * Builds a custom update dialog whose checkbox stores the opt-out when either button is
     * pressed. It marks the alert as shown right after display, so the receiver will not raise it
     * again.
     */
    private void showUpdateAlertDialog() {
        View dialoglayout = getLayoutInflater().inflate(R.layout.update_popup, null);
        final CheckBox doNotShowCheckBox = (CheckBox) dialoglayout.findViewById(R.id.doNotShowAgainCheckBox);
        dialoglayout.findViewById(R.id.playStoreBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doNotShowCheckBox.isChecked()) {
                    AttendeeApp.setDoNotShowUpdateEnabled(true);
                }
                //open the app in google play
                try {
                    // The market scheme is handled by the Play Store app; if none is installed,
                    // the web store URL is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }


            }
        });
        dialoglayout.findViewById(R.id.laterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doNotShowCheckBox.isChecked()) {
                    AttendeeApp.setDoNotShowUpdateEnabled(true);
                }
                // just dismiss it
                updateAlert.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(CSABaseActivity.this);
        builder.setView(dialoglayout);
        updateAlert = builder.create();
        updateAlert.show();
        AttendeeApp.setUpdateAlertShown(true);
    }
}
