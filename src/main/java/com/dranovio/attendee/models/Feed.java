/*
 * Models one news or social feed configured for an event and stored in the Feed table, with its
 * URL, type, ordering, API credentials and display flags. Reads go through the app's
 * ContentResolver with a per-uid URI from AppContract, not through the ManagedObjectContext.
 * getFeed and findFeedByUid run the same query and scan the cursor for an exact uid match. On a
 * miss getFeed falls back to createNewFeed and marks the result new, while findFeedByUid returns
 * null. isNewRecord tells callers which path produced the object.
 */
package com.dranovio.attendee.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "Feed")
public class Feed extends HelperSQLObject {

    /**
     * String values for the type field, covering four feed kinds.
     */
    public static class TYPE {
        public static final String RSS = "RSS";
        public static final String FACEBOOK = "FACEBOOK";
        public static final String TWITTER = "TWITTER";
        public static final String YOUTUBE = "YOUTUBE";
    }

    /**
     * Key names for feed JSON; note that URL maps to the key url while the matching column is
     * feedURL.
     */
    public static class JSON {
        public static final String UID = "uid";
        public static final String EVENT_ID = "eventId";
        public static final String URL = "url";
        public static final String DESC = "desc";
        public static final String TYPE = "type";
        public static final String SHOW_CODE = "showCode";
        public static final String SEQUENCE = "sequence";
        public static final String HASHTAGS = "hashtags";
        public static final String API_KEY = "APIkey";
        public static final String API_SECRET = "APIsecret";
        public static final String STATUS = "status";
    }

    @Column(name = "uid")
    public String uid;

    @Column(name = "eventId")
    public String eventId;

    @Column(name = "feedURL")
    public String feedURL;

    @Column(name = "desc")
    public String desc;

    @Column(name = "type")
    public String type;

    @Column(name = "sequence")
    public int sequence;

    @Column(name = "priority")
    public int priority;

    /**
     * Mapped as a column, but getFeed sets it: false for a feed read from the provider, true for
     * one created because no row matched.
     */
    @Column(name = "isNewRecord")
    public boolean isNewRecord;

    @Column(name="apiKey")
    public String apiKey;

    @Column(name="apiSecret")
    public String apiSecret;

    @Column(name="isFiltered")
    public boolean isFiltered;

    @Column(name="isDrillDown")
    public boolean isDrillDown;

    public Feed(ManagedObjectContext context) {
        super(context);
    }

    public static Feed getFeed(ManagedObjectContext context, String uid){

        ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
        Uri thisFeedUri = AppContract.Feed.buildFeedUri(uid);
        Log.e("FeedUri:", thisFeedUri + "");
        // Rows are sorted by uid, and the projection is the column list taken from the Feed class.
        Cursor c = contentResolver.query(thisFeedUri, getColumnNames(Feed.class), null, null, "uid");
        Feed feed = null;
        // A null cursor or one with no rows skips the scan and goes straight to creating a new
        // feed below.
        if(c != null && c.getCount() > 0){

            c.moveToFirst();
            do {
                // The URI already targets this uid, yet each row is still compared for an exact
                // string match before it is used; the first match wins.
                if (c.getString(c.getColumnIndex("uid")).equals(uid)) {
                    feed = new Feed(context);
                    feed.initFromCursor(c);
                    feed.setIsNewRecord(false);
                    // Closed here because the early return skips the close after the loop.
                    c.close();

                    return feed;
                }
            }while(c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        // Reached only when no row matched; the new feed carries just the uid and is not added to
        // the context here.
        feed = createNewFeed(context, uid);
        feed.setIsNewRecord(true);

        return feed;
    }

    public static Feed findFeedByUid(String uid){

        ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
        Uri thisFeedUri = AppContract.Feed.buildFeedUri(uid);
        Log.e("FeedUri:", thisFeedUri + "");
        Cursor c = contentResolver.query(thisFeedUri, getColumnNames(Feed.class), null, null, "uid");
        Feed feed = null;
        if(c != null && c.getCount() > 0){

            c.moveToFirst();
            do {
                if (c.getString(c.getColumnIndex("uid")).equals(uid)) {
                    // Built with a null context, since this method takes none.
                    feed = new Feed(null);
                    feed.initFromCursor(c);
                    feed.setIsNewRecord(false);
                    c.close();

                    return feed;
                }
            }while(c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        // A miss returns null rather than a placeholder, so callers must check the result.
        return null;
    }

    /**
     * Sets only the uid and clears the dirty flag; it neither adds the feed to the context nor
     * sets isNewRecord, which getFeed does after calling it.
     */
    public static Feed createNewFeed(ManagedObjectContext context, String uid){

        Feed feed = new Feed(context);
        feed.setUid(uid);
        feed.setRecordDirty(false);

        return feed;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getFeedURL() {
        return feedURL;
    }

    public void setFeedURL(String feedURL) {
        this.feedURL = feedURL;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean getIsNewRecord() {
        return isNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public void setIsFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public boolean isDrillDown() {
        return isDrillDown;
    }

    public void setIsDrillDown(boolean isDrillDown) {
        this.isDrillDown = isDrillDown;
    }

}
