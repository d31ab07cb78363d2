/*
 * Maps one row of the FeaturedContent table onto public fields through @Table and @Column
 * annotations. getFeaturedContent looks a row up by uid through the app's ContentResolver. It
 * either fills an object from the first row or returns an empty one holding only the uid, and the
 * isNewRecord flag tells the caller which case it got. The setters only store values.
 */
package com.dranovio.attendee.models;

import android.database.Cursor;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

/**
 * One featured content card of the show (the FeaturedContent table of the community database),
 * read and written through the ContentResolver.
 */
@Table(name = "FeaturedContent")
public class FeaturedContent extends HelperSQLObject {

    /**
     * Every column name is taken from AppContract.FeaturedContentColumns rather than written in
     * this class.
     */
    @Column(name = AppContract.FeaturedContentColumns.UID)
    public String uid;
    @Column(name = AppContract.FeaturedContentColumns.TYPE)
    public String type;
    @Column(name = AppContract.FeaturedContentColumns.TITLE)
    public String title;
    @Column(name = AppContract.FeaturedContentColumns.HTML_TEXT)
    public String htmlText;
    @Column(name = AppContract.FeaturedContentColumns.IMAGE_URL)
    public String imageURL;
    @Column(name = AppContract.FeaturedContentColumns.URL)
    public String url;
    @Column(name = AppContract.FeaturedContentColumns.DURATION)
    public int duration;
    @Column(name = AppContract.FeaturedContentColumns.SEQUENCE)
    public int sequence;
    @Column(name = AppContract.FeaturedContentColumns.IS_NEW_RECORD)
    public boolean isNewRecord;

    /**
     * Protected, so code outside this package and its subclasses gets instances only from
     * getFeaturedContent.
     */
    protected FeaturedContent(ManagedObjectContext context) {
        super(context);
    }

    /**
     * Never returns null: the stored row with this uid, otherwise a new unsaved one carrying the
     * uid, with isNewRecord true.
     */
    public static FeaturedContent getFeaturedContent(ManagedObjectContext context, String uid) {
        FeaturedContent featuredContent = new FeaturedContent(context);
        // The uid travels in the URI, so selection, arguments and sort order are all null; the
        // projection is the column list derived from this class.
        Cursor c = AttendeeApp.getContext().getContentResolver().query(
                AppContract.FeaturedContent.buildFeaturedContentUri(uid),
                HelperSQLObject.getColumnNames(FeaturedContent.class), null, null, null);
        if (c != null) {
            // Only the first row is read; any further matching rows are ignored.
            if (c.moveToFirst()) {
                featuredContent.initFromCursor(c);
                featuredContent.setIsNewRecord(false);
                // Closed before the early return; the close below covers a cursor that has no
                // rows.
                c.close();
                return featuredContent;
            }
            c.close();
        }
        // Reached when the query gives no cursor or no row; every other field keeps its Java
        // default (null, 0 or false).
        featuredContent.setUid(uid);
        featuredContent.setIsNewRecord(true);
        return featuredContent;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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
}
