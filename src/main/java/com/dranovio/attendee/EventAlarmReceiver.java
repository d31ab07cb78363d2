/*
 * Relays app broadcasts about newly added schedule items to EventAlarmService as scheduling
 * requests, and does nothing while notifications are turned off. A bulk-add broadcast starts a
 * reload of the whole schedule. A single appointment or session broadcast has its id, title, start
 * and end extras copied into a service intent under the service's own action.
 */
package com.dranovio.attendee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EventAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        // Checked before any action, so nothing is scheduled while notifications are disabled.
        if (!AttendeeApp.isNotificationEnabled())
            return;

        Log.e("V3", "#### Action: "+ intent.getAction());
        // The three checks are independent ifs; an action matches at most one of them, and an
        // unknown action passes through with no effect.
        if(intent.getAction().equals("com.dranovio.attendee.ACTION_MULTIPLE_EVENTS_ADDED")){
            // No extras are needed; the service reads the stored schedule itself.
            Intent allIntent = new Intent(EventAlarmService.ACTION_SCHEDULE_ALL_MYSCHEDULE, null, context, EventAlarmService.class);
            context.startService(allIntent);
        }

        if(intent.getAction().equals("com.dranovio.attendee.ACTION_NEW_APPOINTMENT_ADDED")){
            Intent schedule = new Intent(EventAlarmService.ACTION_SCHEDULE_APPOINTMENT, null, context, EventAlarmService.class);
            // The extra keys are the service's constants, so sender, receiver and service must all
            // use the same ones.
            schedule.putExtra(EventAlarmService.EXTRA_EVENT_ID, intent.getStringExtra(EventAlarmService.EXTRA_EVENT_ID));
            schedule.putExtra(EventAlarmService.EXTRA_EVENT_TITLE, intent.getStringExtra(EventAlarmService.EXTRA_EVENT_TITLE));
            // A missing start or end is forwarded as -1, not 0, so the service treats it
            // as missing.
            schedule.putExtra(EventAlarmService.EXTRA_EVENT_START,  intent.getLongExtra(EventAlarmService.EXTRA_EVENT_START, -1));
            schedule.putExtra(EventAlarmService.EXTRA_EVENT_END, intent.getLongExtra(EventAlarmService.EXTRA_EVENT_END, -1));
            context.startService(schedule);
        }

        // Same copy as for appointments, but under the session action, which makes the service
        // also match the session's duration when the alarm fires.
        if(intent.getAction().equals("com.dranovio.attendee.ACTION_NEW_SESSION_ADDED")){
            Intent schedule = new Intent(EventAlarmService.ACTION_SCHEDULE_SESSION, null, context, EventAlarmService.class);
            schedule.putExtra(EventAlarmService.EXTRA_EVENT_ID, intent.getStringExtra(EventAlarmService.EXTRA_EVENT_ID));
            schedule.putExtra(EventAlarmService.EXTRA_EVENT_TITLE, intent.getStringExtra(EventAlarmService.EXTRA_EVENT_TITLE));
            schedule.putExtra(EventAlarmService.EXTRA_EVENT_START, intent.getLongExtra(EventAlarmService.EXTRA_EVENT_START, -1));
            schedule.putExtra(EventAlarmService.EXTRA_EVENT_END, intent.getLongExtra(EventAlarmService.EXTRA_EVENT_END, -1));
            context.startService(schedule);
        }
    }
}
