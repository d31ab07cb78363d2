/*
 * Base persisted record holding an integer rating and a dirty flag, each mapped to a column named
 * in the nested Columns class. SessionRating extends it and adds the session it belongs to.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;

public class Rating extends HelperSQLObject {

    public Rating(ManagedObjectContext context) {
        super(context);
    }

    /**
     * As an int field this starts at 0 until it is set; SessionRating.createNewSessionRating also
     * sets 0 explicitly.
     */
    @Column(name = Columns.RATING)
    public int rating;

    @Column(name = Columns.DIRTY)
    public boolean dirty;

    public void setRating(int rating) {
        this.rating = rating;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getRating() {
        return rating;
    }

    public static class Columns {
        public static final String RATING = "rating";
        public static final String DIRTY = "dirty";
    }
}
