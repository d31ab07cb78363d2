/*
 * Hosts the reminder dialog that EventAlarmService starts when the app is in front. It reads
 * eventType, alertMessage and messageId from its intent. Read opens HomeActivity on the messages
 * for that id, Dismiss only closes the dialog, and both finish the activity.
 */
package com.dranovio.attendee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dranovio.attendee.ui.AttendeeAlertDialog;

public class EventRemainderDialogActivity extends CSABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before any content is set, as the platform requires, so the window has no
        // title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The appointment title is used only for eventType "appointment"; any other value gets the
        // session title.
        AttendeeAlertDialog eventRemainderDialog = new AttendeeAlertDialog(this, 0, null,
                getIntent().getStringExtra("eventType").equals("appointment") ? R.string.appointment_notification_title : R.string.session_notification_title, 0, getIntent().getStringExtra("alertMessage"), 0,
                R.string.read_button, R.string.dismiss_button, new DialogInterface.OnClickListener() {
            // Read passes the message uid on to HomeActivity's messages view, then closes this
            // activity.
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent messageActivity = new Intent(EventRemainderDialogActivity.this,HomeActivity.class);
                messageActivity.putExtra("messages",true);
                messageActivity.putExtra("messageId", getIntent().getStringExtra("messageId"));
                startActivity(messageActivity);
                finish();
            }
        },new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void dataUpdateDidFinish(String resourceTypeDidFinishUpdate) {
    }

}
