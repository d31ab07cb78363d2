/*
 * Loads the show's settings from showInfo.jsp and applies them in one pass. Some values go to the
 * private "Settings" preferences and the flags, dates and texts go onto the single Show record;
 * both are persisted before the dashboard is rebuilt and the show-period and attendee-download
 * schedules run. The show-on state then follows from the current time and the show dates. Featured
 * content adds, updates and deletes are queued in the shared batch field, partly through
 * featuredContentFromJSON, and applied in one content provider call. A NullPointerException while
 * parsing stops processing but commits the staged preferences, and the finally block broadcasts
 * SHOW_INFO_UPDATED on every exit path.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.DashboardItemsManager;
import com.dranovio.attendee.models.FeaturedContent;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.provider.AppContract;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ShowInfoWebAction extends NativeWebAction {
    private static final String TAG = "ShowInfoWebAction";

    /**
     * Keys read from the server response; the date keys below hold millisecond values parsed as
     * Long.
     */
    public static final String LOCATION = "location";
    public static final String STRING_DATE = "dates";
    public static final String SHOW_CODE_DESC = "code";
    public static final String SHOW_CODE = "showCode";
    public static final String DESCRIPTION = "description";
    public static final String SHOW_APP_URL = "showUrl";
    public static final String FEATURED_CONTENT = "featuredContent";
    public static final String TITLE = "title";
    public static final String ADDS = "adds";
    public static final String UPDATES = "updates";
    public static final String DELETES = "deletes";


    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String APPOINTMENT_START_DATE = "appt_start_date";
    public static final String APPOINTMENT_END_DATE = "appt_end_date";

    /**
     * -1 means unknown; both are refreshed from the saved Show and used for the show-on test.
     */
    long showStartDate = -1;
    long showEndDate = -1;


    /**
     * Pending featured-content operations, filled by featuredContentFromJSON and the delete loop,
     * then applied and cleared once per response.
     */
    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
    private final ContentResolver mContentResolver;
    /**
     * Static, so once set after a featured-content batch it stays true for every instance in the
     * process.
     */
    private static boolean hasExecuted = false;

    public ShowInfoWebAction() {
        super();
        this.mContentResolver = AttendeeApp.getContext().getContentResolver();
        setAction("showInfo.jsp");
        setLastUpdateId(savedLastUpdateId());
    }

    /**
     * Stored in the shared parameters map under "token", which getToken reads back.
     */
    public void setToken(String value) {
        this.getParameters().put("token", value);
    }

    public String getToken() {
        return (String) this.getParameters().get("token");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setResultsData(final Object resultsData) {
        // Edits are only staged here; they reach disk through the commit after the Show is updated
        // or the commit in the NullPointerException handler.
        final SharedPreferences settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        final Editor editor = settings.edit();

        try {
            JSONObject results = (JSONObject) resultsData;
            ManagedObjectContext context = ManagedObjectContext.getInstance();
            Show show = Show.getShow(context);


            String dateString = (String) results.get(STRING_DATE);
            editor.putString("showDateString", dateString);

            String location = (String) results.get(LOCATION);
            show.setLocation(location);

            JSONArray showArray = (JSONArray) results.get("aboutShow");
            if (showArray != null) {
                // Each entry overwrites the stored URL and the Show's description, so the last
                // entry wins, while descriptions are also kept per code; a code " ABC " is stored
                // under showDescription_ABC.
                for (int i = 0; i < showArray.size(); i++) {
                    JSONObject item = (JSONObject) showArray.get(i);

                    String showAppUrl = (String) item.get(SHOW_APP_URL);
                    editor.putString("showUrl", showAppUrl);
                    show.setShowAppUrl(showAppUrl);
                    String description = (String) item.get(DESCRIPTION);
                    String showCode = (String) item.get(SHOW_CODE); 
                    editor.putString("showDescription_" + showCode.trim(), description);
                    show.setDescription(description);

                }
            }

            // An empty aboutShow list clears the URL and the description in both the preferences
            // and the Show.
            if (showArray.isEmpty()) {
                editor.putString("showDescription_", "");
                editor.putString("showUrl", "");
                show.setDescription("");
                show.setShowAppUrl("");
            }

            JSONArray showCodesArray = (JSONArray) results.get("showCodes");
            // Each code's description gets its own preference key, but the Show keeps only the
            // last code in the array.
            if (showCodesArray != null && !showCodesArray.isEmpty()) {  
                for (int i = 0; i < showCodesArray.size(); i++) {
                    JSONObject item = (JSONObject) showCodesArray.get(i);

                    String showCodeDesc = (String) item.get(DESCRIPTION);

                    String showCode = (String) item.get(SHOW_CODE_DESC);
                    editor.putString("showCodeDesc_" + showCode, showCodeDesc);
                    show.setShowCode(showCode);
                }
            }

            String title = (String) results.get(TITLE);
            show.setName(title);


            // These casts unbox, so a missing key throws NullPointerException and the handler
            // below skips every later step.
            boolean contactMEEnabled = (boolean) results.get("contactMeEnabled");
            show.setIsContactMeEnabled(contactMEEnabled);

            boolean myExhibitorsEnabled = (boolean) results.get("myExhibitorsEnabled");
            show.setIsMyExhibitorEnabled(myExhibitorsEnabled);

            boolean scheduleExportEnabled = (boolean) results.get("scheduleExportEnabled");
            show.setIsScheduleExportEnabled(scheduleExportEnabled);

            boolean speakerDetailsEnabled = (boolean) results.get("speakerDetailsEnabled");
            show.setIsSpeakerDetailEnabled(speakerDetailsEnabled);

            boolean sessionDetailsEnabled = (boolean) results.get("sessionDetailsEnabled");
            editor.putBoolean("sessionDetailsEnabled", sessionDetailsEnabled);
            show.setIsSessionDetailEnabled(sessionDetailsEnabled);


            // Defaults to false when the key is absent, and is mirrored into preferences.
            boolean beaconsEnabled = false;
            if (results.containsKey("beaconsEnabled"))
                beaconsEnabled = (boolean) results.get("beaconsEnabled");

            editor.putBoolean("beaconsEnabled", beaconsEnabled);
            show.setIsBeaconsEnabled(beaconsEnabled);


            // The show dates stay boxed, so absent keys pass null to the setters; the appointment
            // dates below are unboxed and must be present.
            Long startdate = (Long) results.get(START_DATE);
            show.setShowStartDate(startdate);
            Long enddate = (Long) results.get(END_DATE);
            show.setShowEndDate(enddate);

            long apptStartDate = (Long) results.get(APPOINTMENT_START_DATE);
            show.setAppointmentStartDate(apptStartDate);
            long apptEndDate = (Long) results.get(APPOINTMENT_END_DATE);
            show.setAppointmentEndDate(apptEndDate);
            boolean appointmentsEnabled = (boolean) results.get("appointmentsEnabled");
            show.setIsAppointmentsEnabled(appointmentsEnabled);

            boolean exhibitorMatching = (boolean) results.get("exhibitorMatch");
            show.setIsExhibitorMatchingEnabled(exhibitorMatching);

            boolean exhibitorSearching = (boolean) results.get("exhibitorSearch");
            show.setIsExhibitorSearchingEnabled(exhibitorSearching);

            boolean literatureEnabled = (boolean) results.get("literatureEnabled");
            show.setIsLiteratureEnabled(literatureEnabled);

            boolean pressReleaseEnabled = (boolean) results.get("pressReleaseEnabled");
            show.setIsPressReleaseEnabled(pressReleaseEnabled);

            boolean videoEnabled = (boolean) results.get("videosEnabled");
            show.setIsVideoEnabled(videoEnabled);

            boolean myAgendaEnabled = (boolean) results.get("myAgenda");
            show.setIsMyScheduleEnabled(myAgendaEnabled);

            // Both ranking flags fall back to false when the key is missing or null.
            if (results.get("sessionRankingEnabled") != null) {
                boolean sessionRateEnabled = (boolean) results.get("sessionRankingEnabled");
                show.setIsSessionRankingEnabled(sessionRateEnabled);
            } else {
                show.setIsSessionRankingEnabled(false);
            }

            if (results.get("speakerRankingEnabled") != null) {
                boolean speakerRateEnabled = (boolean) results.get("speakerRankingEnabled");
                show.setIsSpeakerRankingEnabled(speakerRateEnabled);
            } else {
                show.setIsSpeakerRankingEnabled(false);
            }

            // whether to prepend the session uid with exhibitor id or not
            boolean shouldPrependSessionUid = (boolean) results.get("shouldPrependSessionUid");
            show.setShouldPrependSessionUid(shouldPrependSessionUid);

            //NPS Enabled
            boolean newProductShowcaseEnabled = false;
            if (results.get("newProductShowcaseEnabled") != null) {
                newProductShowcaseEnabled = (boolean) results.get("newProductShowcaseEnabled");
            }
            show.setIsNPSEnabled(newProductShowcaseEnabled);

            // Defaults to true when the server omits the key.
            boolean listAllRegistrants = true;
            if (results.containsKey("listAllRegistrants"))
                listAllRegistrants = (boolean) results.get("listAllRegistrants");
            if (listAllRegistrants != show.isListAllRegistrants()) {
            }
            show.setListAllRegistrants(listAllRegistrants);

            // Defaults to one week, 604,800,000 ms, unless the server supplies an interval.
            long regListDownloadInterval = DateUtils.WEEK_IN_MILLIS;
            if (results.containsKey("regListDownloadInterval"))
                regListDownloadInterval = (long) results.get("regListDownloadInterval");

            show.setRegListDownloadInterval(regListDownloadInterval);


            // Defaults to 10 requests; a server value is narrowed to int.
            long friendRequestCount = 10;
            if (results.containsKey("friendRequestLimit"))
                friendRequestCount = (long) results.get("friendRequestLimit");

            show.setFriendRequestLimit((int) friendRequestCount);

            // Without this key the Show keeps whatever threshold it already had.
            if (results.containsKey("gamificationSuccessThreshold")) {
                long gamificationThreshold = (long) results.get("gamificationSuccessThreshold");
                show.setGamificationSuccessThreshold((int) gamificationThreshold);
            }

            // A null or empty zone falls back to "US/Central".
            String timeZone = (String) results.get("timeZone");
            if (!TextUtils.isEmpty(timeZone)) {
                show.setTimeZone(timeZone);
            } else {
                show.setTimeZone("US/Central");
            }

            // Preferences and the Show are persisted before the dashboard is rebuilt and the
            // schedules below are set.
            show.setRecordDirty(true);
            editor.commit();
            context.save();
            DashboardItemsManager.getInstance().initialize();

            // Read back from the Show, so the values just stored decide the show-on state.
            showStartDate = show.getShowStartDate();
            showEndDate = show.getShowEndDate();

            Log.d(TAG, "Current Date:" + System.currentTimeMillis() + "|showStart:" + showStartDate + "   " + (showStartDate != -1 && (System.currentTimeMillis() > showStartDate) && showEndDate != -1 && System.currentTimeMillis() <= showEndDate));
            AttendeeApp.scheduleShowStartAndEnd();
            // The attendee list download repeats at the show's regListDownloadInterval; the first
            // one runs at once while no list has been downloaded.
            AttendeeApp.scheduleAttendee(!AttendeeApp.hasAttendeeDbDownloaded());


            // The show counts as on only when both dates are known, now is strictly after the
            // start and at or before the end; with start 1000 and end 2000, now 2000 is on and now
            // 1000 is off.
            if (showStartDate != -1 && (System.currentTimeMillis() > showStartDate) && showEndDate != -1 && System.currentTimeMillis() <= showEndDate) {
                // Beacon data is requested only during the show and only when beacons are enabled.
                if (AttendeeApp.isBeaconsEnabled())
                    BeaconWebAction.getInstance().execute();
                AttendeeApp.setIsShowON(true);
            } else {
                AttendeeApp.setIsShowON(false);
            }


            JSONObject featuredContents = (JSONObject) results.get(FEATURED_CONTENT);
            if (featuredContents != null) {
                try {
                    Log.d(TAG, "**** Added featuredContentList: " + featuredContents);
                    // Math.min(size, 1) runs the body at most once, and not at all when the
                    // featuredContent object has no keys.
                    for (int j = 0; j < Math.min(featuredContents.size(), 1); j++) {
                        JSONArray adds = (JSONArray) featuredContents.get(ADDS);
                        JSONArray updates = (JSONArray) featuredContents.get(UPDATES);
                        JSONArray deletes = (JSONArray) featuredContents.get(DELETES);


                        // A list that is null or empty is treated as having no items.
                        final boolean hasAdds = adds != null && !adds.isEmpty() ? true : false;
                        final boolean hasUpdates = updates != null && !updates.isEmpty() ? true : false;
                        final boolean hasDeletes = deletes != null && !deletes.isEmpty() ? true : false;


                        // Adds and updates go through the same builder, which chooses insert or
                        // update by whether the record is new, so an add for an existing uid
                        // becomes an update.
                        if (hasAdds) {
                            for (int i = 0; i < adds.size(); i++) {
                                JSONObject featuredItem = (JSONObject) adds.get(i);
                                featuredContentFromJSON(context, featuredItem);
                            }
                        }


                        if (hasUpdates) {
                            for (int i = 0; i < updates.size(); i++) {
                                JSONObject featuredItem = (JSONObject) updates.get(i);
                                featuredContentFromJSON(context, featuredItem);
                            }
                        }
                        if (hasDeletes) {
                            // Each delete entry is a uid string appended to the featured-content
                            // URI.
                            for (Object deletedFeaturedContentId : deletes) {
                                Uri deleteUri = AppContract.FeaturedContent.CONTENT_URI.buildUpon()
                                        .appendPath((String) deletedFeaturedContentId).build();
                                batch.add(ContentProviderOperation.newDelete(deleteUri).build());
                            }
                        }

                        // The broadcast is sent here and again by the finally block.
                        hasExecuted = true;
                        AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.SHOW_INFO_UPDATED"));
                        Log.d(TAG, batch + " ::size: " + batch.size());
                        // All queued operations go in one applyBatch call; the clear afterwards
                        // keeps them from being replayed on the next response.
                        mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                        batch.clear();
                        // Observers of featured content are notified without asking for a network
                        // sync.
                        mContentResolver.notifyChange(AppContract.FeaturedContent.CONTENT_URI, null, false);

                    }
                } catch (Exception e) {
                    // Failures in the featured-content step are printed and swallowed, so the show
                    // settings saved above remain.
                    e.printStackTrace();
                }
            }

        } catch (NullPointerException ignored) {
            // Preference edits staged before the failure are kept; Show changes persist only if
            // context.save had already run.
            editor.commit();
        } finally {
            AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.SHOW_INFO_UPDATED"));
        }
    }

    /**
     * Loads the record for the item's uid, copies the JSON fields onto it and queues an insert or
     * update carrying the caller-is-sync-adapter parameter; a missing duration or sequence throws
     * NullPointerException, which the featured-content catch handles.
     */
    private void featuredContentFromJSON(ManagedObjectContext context, JSONObject json) {
        FeaturedContent featuredContent = FeaturedContent.getFeaturedContent(ManagedObjectContext.getInstance(), (String) json.get("uid"));
        featuredContent.setUid((String) json.get("uid"));
        featuredContent.setHtmlText((String) json.get("htmlText"));
        featuredContent.setUrl((String) json.get("url"));
        featuredContent.setImageURL((String) json.get("image"));
        featuredContent.setTitle((String) json.get("title"));
        featuredContent.setDuration(((Long) json.get("duration")).intValue());
        featuredContent.setType((String) json.get("type"));
        featuredContent.setSequence(((Long) json.get("sequence")).intValue());

        // New records are inserted at the collection URI, and existing ones are updated at the URI
        // built from their uid.
        if (featuredContent.isNewRecord()) {
            batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.FeaturedContent.CONTENT_URI))
                    .withValues(featuredContent.getContentValues()).build());
        } else {
            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.FeaturedContent.buildFeaturedContentUri(featuredContent.getUid())))
                    .withValues(featuredContent.getContentValues()).build());
        }
    }
}
