/*
 * Persisted rating for a session, keyed by a session_uid column and adding that key to Rating's
 * value and dirty flag. getSessionRating returns the stored rating for the session or creates one
 * starting at 0; the new record is registered with the context and marked dirty but not saved.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "SessionRating")
public class SessionRating extends Rating {

    public SessionRating(ManagedObjectContext context) {
        super(context);
    }

    public static class Columns {
        public final static String SESSIONUID = "session_uid";
    }

    @Column(name = Columns.SESSIONUID)
    public String sessionUID;

    /**
     * Find-or-create by session uid; the local variable name aside, the result is a SessionRating.
     */
    public static SessionRating getSessionRating(ManagedObjectContext context, String sessionUID) {

        SessionRating speakerRating = context.findSessionRatingBySessionUid(sessionUID);

        if (speakerRating == null)
            speakerRating = createNewSessionRating(context, sessionUID);

        return speakerRating;
    }

    public static SessionRating createNewSessionRating(ManagedObjectContext context, String sessionUID) {

        SessionRating sessionRating = new SessionRating(context);
        sessionRating.setSessionUID(sessionUID);
        // A new rating starts at 0.
        sessionRating.setRating(0);
        context.addObject(sessionRating);
        // The record is marked dirty after it is added to the context, and no save follows.
        sessionRating.setRecordDirty(true);

        return sessionRating;
    }

    public void setSessionUID(String sessionUID) {
        this.sessionUID = sessionUID;
    }

    public String getSessionUID() {
        return sessionUID;
    }
}
