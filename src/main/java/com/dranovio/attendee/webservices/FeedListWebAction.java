/*
 * Applies an incremental feed sync reply to the local content provider. The constructor points the
 * request at the feed list action for the valid event ids and resumes from a saved update id.
 * setResultsData walks each feed group: adds and updates become insert or update operations
 * through feedFromJSON and hashTagFromJSON, and deletes become delete operations, all queued in
 * the shared batch list. Each group's batch is applied and cleared before the next group, then a
 * broadcast and a change notification follow. The server's update id is stored last, so the next
 * request starts after it.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.Feed;
import com.dranovio.attendee.models.HashTag;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.provider.AppContract;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FeedListWebAction extends NativeWebAction {


    private final String TAG = "FeedListWebAction";
    /**
     * Pending operations shared by setResultsData, feedFromJSON and hashTagFromJSON; it holds one
     * feed group at a time and is cleared after each applyBatch.
     */
    ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    private final ContentResolver mContentResolver;
    /**
     * Static, so it is shared by all instances; set true once any feed group has been applied and
     * never reset in this class.
     */
    private static boolean hasExecuted;

    private static class JSON {
        public static final String FEEDS = "feeds";
        public static final String ADDS = "adds";
        public static final String UPDATES = "updates";
        public static final String DELETES = "deletes";
        public static final String UPDATE_ID = "updateId";
    }

    public FeedListWebAction() {

        mContentResolver = AttendeeApp.getContext().getContentResolver();
        setEventId(SettingsManager.getInstance().getValidEventIds());
        setAction("feedsList.jsp");

        // Only a saved id is passed on; with none, no update id is set here.
        if (savedLastUpdateId() != null) {
            setLastUpdateId(savedLastUpdateId());
        }
    }

    public static boolean hasExecuted() {
        return hasExecuted;
    }

    @Override
    public void setResultsData(Object resultsData) {
        JSONObject results = (JSONObject) resultsData;
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        JSONArray feeds = (JSONArray) results.get(JSON.FEEDS);
        // The id is stored as a decimal string, e.g. 1234L becomes "1234". It is saved only after
        // every feed group has been applied.
        Long lastUpdateId = (Long) results.get(JSON.UPDATE_ID);

        // Any exception, such as a null status or sequence in a feed or a failed batch, lands in
        // the catch below: groups already applied stay, the remaining groups are skipped and the
        // update id is not saved, so the next sync asks again from the old id.
        try {
            if (feeds != null) {
                Log.d(TAG, "**** Added FeedsList: " + feeds.size());
                for (int k = 0; k < feeds.size(); k++) {
                    JSONObject feedJSONObj = (JSONObject) feeds.get(k);
                    JSONArray adds = (JSONArray) feedJSONObj.get(JSON.ADDS);
                    JSONArray updates = (JSONArray) feedJSONObj.get(JSON.UPDATES);
                    JSONArray deletes = (JSONArray) feedJSONObj.get(JSON.DELETES);
                    boolean hasAdds = adds != null && !adds.isEmpty();
                    boolean hasUpdates = updates != null && !updates.isEmpty();
                    boolean hasDeletes = deletes != null && !deletes.isEmpty();
                    if (hasAdds) {
                        for (int i = 0; i < adds.size(); i++) {
                            // Adds and updates take the same path; feedFromJSON picks insert or
                            // update from whether the stored record is new, so an add for an
                            // existing uid still becomes an update.
                            feedFromJSON(context, (JSONObject) adds.get(i), (String) feedJSONObj.get("eventId"), (String) feedJSONObj.get("showCode"));
                        }
                    }
                    if (hasUpdates) {
                        for (int i = 0; i < updates.size(); i++) {
                            feedFromJSON(context, (JSONObject) updates.get(i), (String) feedJSONObj.get("eventId"), (String) feedJSONObj.get("showCode"));
                        }
                    }
                    if (hasDeletes) {
                        for (int i = 0; i < deletes.size(); i++) {
                            String feedUid = (String) deletes.get(i);
                            // Deletes carry only the feed uid, appended to the feed content URI,
                            // e.g. uid "f1" gives CONTENT_URI/f1; unlike inserts and updates, this
                            // URI gets no sync-adapter parameter.
                            Uri deleteUri = AppContract.Feed.CONTENT_URI.buildUpon().appendPath(feedUid).build();
                            batch.add(ContentProviderOperation.newDelete(deleteUri).build());
                        }
                    }

                    Log.d(TAG, "batch ::size: " + batch.size());
                    // The operations run in queue order under the given authority string; clearing
                    // afterwards keeps one group's operations from being replayed with the next
                    // group.
                    mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                    batch.clear();
                    // For every group, the flag is set and the broadcast sent after that group's
                    // batch is applied.
                    hasExecuted = true;
                    AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.FEEDS_UPDATED"));
                    // With syncToNetwork false, observers of the feed URI are told to requery
                    // without a network sync being requested.
                    mContentResolver.notifyChange(AppContract.Feed.CONTENT_URI, null, false);
                }
            }
            if (lastUpdateId != null) {
                // Appending an empty string turns the Long into its decimal text.
                setLastUpdateId(lastUpdateId + "");
                saveLastUpdateId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies one feed entry and the group's eventId onto the Feed looked up by uid, queues its
     * hashtags, then queues the feed itself. Hashtags go first so the drill-down flag they set is
     * included in the content values queued for the feed.
     */
    private void feedFromJSON(ManagedObjectContext context, JSONObject json, String eventId, String showCode) {
        Feed feed = Feed.getFeed(ManagedObjectContext.getInstance(), (String) json.get("uid"));
        feed.setDesc((String) json.get("desc"));
        feed.setEventId(eventId);
        feed.setFeedURL((String) json.get("url"));
        feed.setType((String) json.get("type"));
        feed.setApiKey((String) json.get("APIkey"));
        feed.setApiSecret((String) json.get("APIsecret"));
        // json-simple parses JSON integers as Long, so the sequence is narrowed to int here.
        feed.setSequence(((Long) json.get("sequence")).intValue());
        feed.setIsFiltered(true);
        String status = (String) json.get("status");

        // Status "P" in any letter case gives priority 1; every other value gives 2. A null status
        // throws here.
        if (status.equalsIgnoreCase("P"))
            feed.setPriority(1);
        else
            feed.setPriority(2);

        hashTagFromJSON(context, (JSONArray) json.get("hashtags"), feed);

        if (feed.getIsNewRecord()) {
            batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.Feed.CONTENT_URI))
                    .withValues(feed.getContentValues())
                    .build());
        } else {
            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Feed.buildFeedUri(feed.getUid())))
                    .withValues(feed.getContentValues())
                    .build());
        }

    }

    /**
     * Queues an insert or update for each non-empty hashtag, with uid feedUid_tag and a sequence
     * equal to its 1-based array position, e.g. feed "f1" with ["", "#x"] gives uid "f1_#x" and
     * sequence 2. Any queued tag marks the feed as drill-down.
     */
    private void hashTagFromJSON(ManagedObjectContext context, JSONArray jsonArray, Feed feed) {
        int i = 0;
        for (i = 0; i < jsonArray.size(); i++) {
            if (!TextUtils.isEmpty((String) jsonArray.get(i))) {
                HashTag hashTag = HashTag.getHashTag(ManagedObjectContext.getInstance(), feed.getUid() + "_" + (String) jsonArray.get(i));
                hashTag.setUid(feed.getUid() + "_" + (String) jsonArray.get(i));
                hashTag.setSequence(i + 1);
                hashTag.setFeedUid(feed.getUid());
                hashTag.setHashtag((String) jsonArray.get(i));
                hashTag.setIsFiltered(true);
                if (hashTag.isNewRecord()) {
                    batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.HashTag.CONTENT_URI))
                            .withValues(hashTag.getContentValues())
                            .build());
                } else {
                    batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.HashTag.buildHashTagUri(hashTag.getUid())))
                            .withValues(hashTag.getContentValues())
                            .build());
                }
                feed.setIsDrillDown(true);
            }
        }
        // Twitter feeds without hashtags get one derived from the last part of the feed URL
        if (!feed.isDrillDown()) {
            if (feed.getType().equals("TWITTER")) {
                String feedUrl = feed.getFeedURL();
                // split drops trailing empty strings, so a URL ending in /abc/ still yields abc as
                // its last part; an empty URL yields one empty part, which the check below
                // rejects.
                String[] feedURLParts = feedUrl.split("/");
                if (feedURLParts.length > 0 && !TextUtils.isEmpty(feedURLParts[feedURLParts.length - 1].trim())) {
                    String hashTag;
                    // A URL containing twitter.com/hashtag/ and ending in /abc gives #abc; any
                    // other Twitter URL ending in /abc gives @abc.
                    if (feedUrl.contains("twitter.com/hashtag/")) {
                        hashTag = "#" + feedURLParts[feedURLParts.length - 1];
                    } else {
                        hashTag = "@" + feedURLParts[feedURLParts.length - 1];
                    }
                    Log.d(TAG, "adding custom hashtag : " + hashTag);
                    HashTag urlHashTag = HashTag.getHashTag(ManagedObjectContext.getInstance(), feed.getUid() + "_" + hashTag);
                    urlHashTag.setUid(feed.getUid() + "_" + hashTag);
                    // After the loop i equals the array size, so this tag sorts after all array
                    // entries; with an empty array it gets sequence 1.
                    urlHashTag.setSequence(i + 1);
                    urlHashTag.setFeedUid(feed.getUid());
                    urlHashTag.setHashtag(hashTag);
                    urlHashTag.setIsFiltered(true);
                    feed.setIsDrillDown(true);
                    if (urlHashTag.isNewRecord()) {
                        batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.HashTag.CONTENT_URI))
                                .withValues(urlHashTag.getContentValues())
                                .build());
                    } else {
                        batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.HashTag.buildHashTagUri(urlHashTag.getUid())))
                                .withValues(urlHashTag.getContentValues())
                                .build());
                    }
                }
            }
        }
    }

    private void buildHashTagMapping(HashTag hashTag, String hashTagId) {

        Uri uri = AppContract.addCallerIsSyncAdapterParameter(AppContract.HashTag.buildHashTagUri(hashTagId));
        batch.add(ContentProviderOperation.newDelete(uri).build());
        batch.add(ContentProviderOperation.newInsert(uri)
                .withValue("feedUid", hashTagId)
                .withValue("uid", hashTagId)
                .build());
    }
}
