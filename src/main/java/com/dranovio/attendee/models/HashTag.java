/*
 * Loads a hashtag record through the app's ContentResolver rather than through the
 * ManagedObjectContext lookups the other models use. It also records whether the object returned
 * came from storage. getHashTag queries the provider with the hashtag uri, scans the rows for one
 * whose uid equals the id, and fills the object from that row. When no row matches, it returns an
 * unsaved object from createNewFeed with feedUid set to the id and isNewRecord true. HashTagQuery
 * holds a separate projection list that includes _id.
 */
package com.dranovio.attendee.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "HashTag")
public class HashTag extends HelperSQLObject {

    @Column(name = "hashtag")
    public String hashtag;

    @Column(name = "uid")
    public String uid;

    @Column(name = "sequence")
    public int sequence;

    @Column(name = "feedUid")
    public String feedUid;

    @Column(name = "isFiltered")
    public boolean isFiltered;

    /**
     * Set by getHashTag: false when the object was loaded from a row, true when it was built by
     * createNewFeed.
     */
    @Column(name = "isNewRecord")
    public boolean isNewRecord;

    public HashTag(ManagedObjectContext context) {
        super(context);
    }

    static public HashTag getHashTag(ManagedObjectContext context, String hashTagId) {
        ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
        Uri thisHashTagUri = AppContract.HashTag.buildHashTagUri(hashTagId);
        Log.e("FeedUri:",""+thisHashTagUri);
        // Asks for every annotated column, sorted by uid. Several rows may come back, so the loop
        // below compares each uid with the id.
        Cursor c = contentResolver.query(thisHashTagUri, HelperSQLObject.getColumnNames(HashTag.class), null, null, "uid");
        HashTag hashTag = null;

        if (c != null && c.getCount() > 0) {
            hashTag = new HashTag(context);
            c.moveToFirst();

            // On a match the cursor is closed before the early return; otherwise the loop runs
            // until moveToNext returns false and closes it below.
            do {
                if (c.getString(c.getColumnIndex("uid")).equals(hashTagId)){
                    hashTag.initFromCursor(c);
                    hashTag.setIsNewRecord(false);
                    c.close();
                    return hashTag;
                }

            } while (c.moveToNext());

            c.close();
        } else if (c != null) {
            c.close();
        }

        // hashTag is non-null here only when rows came back but none matched, and its feedUid is
        // then still empty, so every miss reaches createNewFeed.
        if (hashTag == null || TextUtils.isEmpty(hashTag.getFeedUid()) ){
            hashTag = createNewFeed(context,hashTagId);
            hashTag.setIsNewRecord(true);
        }

        return hashTag;
    }

    /**
     * The object is neither added to the context nor marked dirty; only feedUid is set to the id
     * passed, and uid stays null.
     */
    static public HashTag createNewFeed(ManagedObjectContext context, String uid) {
        HashTag hashTag = new HashTag(context);
        hashTag.setFeedUid(uid);
        hashTag.setRecordDirty(false);
        return hashTag;
    }

    public String getFeedUid() {
        return feedUid;
    }

    public void setFeedUid(String feedUid) {
        this.feedUid = feedUid;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String hashTagId) {
        this.uid = hashTagId;
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public void setIsFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    /**
     * The projection includes _id and leaves out isNewRecord.
     */
    public interface HashTagQuery {
        public static final String[] PROJECTION = {
                "_id",
                "uid",
                "hashtag",
                "sequence",
                "feedUid",
                "isFiltered"
        };
    }

}
