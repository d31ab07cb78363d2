/*
 * Base request type that fills shared request parameters from SettingsManager at construction and
 * keeps a per-subclass last update id in the Settings preferences. A static counter, guarded by
 * LOCK, tracks running web service calls and broadcasts start and finish notifications when it
 * leaves or returns to zero.
 */
package com.dranovio.attendee.webservices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.webservices.WebAction;

public class NativeWebAction extends WebAction {

    /**
     * Sent as the protocolVersion parameter, stored as the string "5".
     */
    static int BASE_PROTOCOL_VERSION = 5;
    static Object LOCK = new Object();

    private static int runningWebservicescount = 0;

    /**
     * Show codes are added only when settings provide them; the event id parameter is the raw
     * comma-separated list.
     */
    public NativeWebAction() {
        setCode(200);

        SettingsManager settings = SettingsManager.getInstance();

        setProtocolVersion(BASE_PROTOCOL_VERSION);
        setBaseURL(settings.getWebServiceURL());
        setEventId(settings.getValidEventIds());
        if (settings.getValidShowCodes() != null) {
            setShowCode(processShowCodes(settings.getValidShowCodes()));
        }

    }

    /**
     * Wraps each comma-separated code in single quotes and drops the trailing comma: "S1,S2"
     * becomes "'S1','S2'".
     */
    private String processShowCodes(String validShowCodes) {
        String showCodes[] = validShowCodes.split("\\,");

        String returnString = "";

        for(int i =0; i < showCodes.length; i++){
            returnString += "'"+showCodes[i]+"',";
        }

        return returnString.substring(0, returnString.length()-1);
    }

    protected void setShowCode(String value) {
        getParameters().put("showCodes", value);
    }

    /**
     * The constructor always sets this parameter, so it parses "5" unless a subclass replaces it.
     */
    public int getProtocolVersion() {
        return Integer.parseInt((String) getParameters().get("protocolVersion"));
    }

    protected void setProtocolVersion(int value) {
        getParameters().put("protocolVersion", Integer.toString(value));
    }

    public String getEventId() {
        return (String) getParameters().get("eventId");
    }

    protected void setEventId(String value) {
        getParameters().put("eventId", value);
    }

    public String getLastUpdateId() {
        return (String) getParameters().get("lastUpdateId");
    }

    /**
     * Null is ignored, keeping any earlier value.
     */
    public void setLastUpdateId(String value) {
        if (value != null) {
            getParameters().put("lastUpdateId", value);
        }
    }

    public String savedLastUpdateId() {
        SharedPreferences settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
        return settings.getString(getLastUpdateIdKey(), null);
    }

    /**
     * Writes only when an id has been set, under the same per-class key that savedLastUpdateId
     * reads.
     */
    public void saveLastUpdateId() {
        if (getLastUpdateId() != null) {

            SharedPreferences settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(getLastUpdateIdKey(), getLastUpdateId());
            editor.commit();
        }
    }

    private String getLastUpdateIdKey() {
        // Defined for each sub class as well so we can store the lastUpdateId for each sub class separately
        return getClass().getName() + "_lastUpdateId";
    }

    /**
     * Each call must pair with an earlier incrementRunningWebservicescount; the finished broadcast
     * goes out only when the count returns exactly to zero.
     */
    public static void decrementRunningWebservicescount(){
        synchronized (LOCK) {
            --runningWebservicescount;
            Log.w("V3", "$$$$$$$ Decrement runningWebservicescount: " + runningWebservicescount);
            if(runningWebservicescount == 0){
                AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.NOTIFY_FINISHED_UPDATING"));
            }
        }
    }

    public static void incrementRunningWebservicescount(){
        synchronized (LOCK){
            // The start broadcast goes out only on the change from zero to one, so overlapping
            // calls announce a single update period.
            if(runningWebservicescount == 0){
                AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.NOTIFY_START_UPDATING"));
            }

            ++runningWebservicescount;
            Log.w("V3", "^^^^^ Increment runningWebservicescount: "+runningWebservicescount);
        }
    }

    /**
     * Read without taking LOCK.
     */
    public static int getRunningWebservicescount(){
        return runningWebservicescount;
    }

}
