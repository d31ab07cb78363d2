/*
 * Shows a settings screen whose one wired control is a push-notification switch, stored as the
 * "notification_settings" flag in the private "Settings" preferences. onCreate wires the switch
 * and restores its saved state, which defaults to on. Each toggle writes the flag, records an
 * analytics event, and registers or unregisters the stored registration id with the server on a
 * background task. Turning notifications on also broadcasts an action announcing that multiple
 * events were added, and the home action closes the screen.
 */
package com.dranovio.attendee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;

public class SettingsActivity extends CSAMenuActivity implements
        CompoundButton.OnCheckedChangeListener {

    // Async task
    AsyncTask<Void, Void, Void> mRegisterTask;
    SharedPreferences settings;

    @Override
    public int getChildLayout() {
        // Layout handed to the parent menu activity; the switch looked up in onCreate must exist
        // in it, or the null check skips all wiring.
        return R.layout.settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        Window window = getWindow();
        // A 32-bit window format with dithering reduces visible banding in gradients.
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        Switch aPushSwitch = (Switch) findViewById(R.id.push_notification_switch);
        settings = AttendeeApp.getContext().getSharedPreferences(
                "Settings", Context.MODE_PRIVATE);

        if (aPushSwitch != null) {
            // The listener is attached before setChecked, so restoring a saved value that differs
            // from the switch's current state fires onCheckedChanged, which rewrites the flag,
            // logs an event and starts a server call.
            aPushSwitch.setOnCheckedChangeListener(this);
            // Defaults to true, so notifications count as on until the user turns them off.
            aPushSwitch.setChecked(settings.getBoolean("notification_settings", true));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean finish = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                finish = true;
                break;
            default:
                finish = super.onOptionsItemSelected(item);
        }
        // True when the home arrow was handled here; other items take the parent's result.
        return finish;
    }

    @Override
    public void dataUpdateDidFinish(String pCaller) {

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("notification_settings", isChecked);
        // commit writes synchronously on the calling thread and reports success, but that result
        // is not checked.
        editor.commit();

        if (isChecked)
        {
            AppTracker.TrackEventPushNotificationOn();
            Intent pIntent = new Intent("com.dranovio.attendee.ACTION_MULTIPLE_EVENTS_ADDED");
            AttendeeApp.getContext().sendBroadcast(pIntent);
        } else {
            AppTracker.TrackEventPushNotificationOff();
        }
        // Runs on every toggle, including one triggered by restoring state in onCreate.
        registerInBackground(isChecked);
    }

    /**
     * Registers or unregisters the stored registration id on the server in the background,
     * based on the value passed in.
     */
    private void registerInBackground(final boolean register) {
        new AsyncTask<Boolean, Void, String>() {
            @Override
            protected String doInBackground(Boolean... params) {
                // Only the first element of the varargs array is read; it shadows the outer
                // parameter of the same name.
                final boolean register = params[0];
                String msg = "";
                String regId = settings.getString("registration_id", "");
                // With no stored registration id nothing is sent either way, so a toggle only
                // changes the local flag.
                if (!TextUtils.isEmpty(regId)) {
                    if (register) {
                        ServerUtilities.register(AttendeeApp.getContext(), regId);
                    } else {
                        ServerUtilities.unregister(AttendeeApp.getContext(), regId);
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(new Boolean[] { register, null, null });
    }
}
