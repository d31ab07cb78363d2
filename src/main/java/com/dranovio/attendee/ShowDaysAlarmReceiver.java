/*
 * Receiver that drives show-time behaviour from the alarm service. On boot or an explicit schedule
 * action it sets RTC_WAKEUP alarms for the current show's start and end, each delivered back here
 * with a SHOW_START or SHOW_END action. A start marks the show on and, when beacons are enabled,
 * runs the beacon web action. An end marks it off, broadcasts shutdown requests for the beacon and
 * coordinate-backup services, and stops beacon monitoring.
 */
package com.dranovio.attendee;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranovio.attendee.webservices.BeaconWebAction;

public class ShowDaysAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = ShowDaysAlarmReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(final Context pContext, final Intent pIntent)
	{
        Log.e("V3", "#### Action: " + pIntent.getAction());
        // Boot is handled because alarms set through AlarmManager are cleared when the device
        // restarts.
        if (pIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || pIntent.getAction().equals("com.dranovio.attendee.SCHEDULE_SHOW_START_END"))
        {
        	scheduleShowStartAndEnd();
        } 
        else if (pIntent.getAction().equals("com.dranovio.attendee.SHOW_START")) 
        {
			startBeaconService();    				
		} 
        else if (pIntent.getAction().equals("com.dranovio.attendee.SHOW_END")) 
        {
        	stopBeaconService();
		}
	}
    private void stopBeaconService() 
    {
    	// The show flag is cleared before the services are told to stop.
    	AttendeeApp.setIsShowON(false);
    	//Stop the beacon service
    	AttendeeApp.getContext().sendBroadcast(new Intent("com.dranovio.attendee.BEACON_SERVICE_SHUTDOWN"));
    	//Stop location backup service
    	AttendeeApp.getContext().sendBroadcast(new Intent("com.dranovio.attendee.CANCEL_USER_COORDINATES_BACKUP"));
    	//Stop Beacon manager
    	GimbalManager.getInstance().stopMonitoring();
	}

	private void startBeaconService() 
    {
    	// The show flag is set even when beacons are disabled and nothing else starts.
    	AttendeeApp.setIsShowON(true);
    	//we start beacon service only when beacons are enabled.
    	if (AttendeeApp.isBeaconsEnabled())
    	{
    		//Start the beacon service
        	BeaconWebAction.getInstance().execute();
    	}
	}
	
    private void scheduleShowStartAndEnd()
    {
        AlarmManager am = (AlarmManager) AttendeeApp.getContext().getSystemService(Context.ALARM_SERVICE);
        long aShowEndTime = AttendeeApp.getCurrentShow().getShowEndDate();

        // A SecurityException from the alarm calls is swallowed, keeping whatever was scheduled
        // before it.
        try {
            // Alarms are set only while the show has not ended; a start time already past makes
            // that alarm fire at once, so a show in progress is switched on.
            if (System.currentTimeMillis()<=aShowEndTime)
            {
                Intent aStartIntent = new Intent(AttendeeApp.getContext(), ShowDaysAlarmReceiver.class);
                aStartIntent.setAction("com.dranovio.attendee.SHOW_START");

                // FLAG_NO_CREATE returns null instead of creating one, so a PendingIntent that
                // already matches request code 2 and this intent is taken as an alarm already set,
                // and it is left alone.
                boolean isStartAlarmRegisterd =  (PendingIntent.getBroadcast(AttendeeApp.getContext(), 2,
                        aStartIntent,
                        PendingIntent.FLAG_NO_CREATE) !=null);
                Log.e(TAG,"Show start alarm registered already? "+isStartAlarmRegisterd);
                if(!isStartAlarmRegisterd){
                    PendingIntent aShowStartPendingIntent = PendingIntent.getBroadcast(AttendeeApp.getContext(), 2, aStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    am.set(AlarmManager.RTC_WAKEUP, AttendeeApp.getCurrentShow().getShowStartDate(), aShowStartPendingIntent);
                }

            }

            if (System.currentTimeMillis() <= aShowEndTime) {
                Intent aEndIntent = new Intent(AttendeeApp.getContext(), ShowDaysAlarmReceiver.class);
                aEndIntent.setAction("com.dranovio.attendee.SHOW_END");


                // Request code 3 and the SHOW_END action keep this PendingIntent apart from the
                // start one, so neither replaces the other.
                boolean isEndAlarmRegisterd =  (PendingIntent.getBroadcast(AttendeeApp.getContext(), 3,
                        aEndIntent,
                        PendingIntent.FLAG_NO_CREATE) !=null);

                Log.e(TAG, "Show end alarm registered already? "+isEndAlarmRegisterd);

                if(!isEndAlarmRegisterd){
                    PendingIntent aShowEndPendingIntent = PendingIntent.getBroadcast(AttendeeApp.getContext(), 3, aEndIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    am.set(AlarmManager.RTC_WAKEUP, aShowEndTime, aShowEndPendingIntent);
                }

            }
        } catch (SecurityException pSexp) {
            //Do Nothing
        }
    }

}
