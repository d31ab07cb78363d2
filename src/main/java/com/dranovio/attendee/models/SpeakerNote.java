/*
 * Holds a note tied to a speaker and a session, in the SpeakerNote table, with speaker and session
 * uids added to the fields of Note. getSpeakerNote looks up the note for a speaker and session
 * pair in the context. When none is found, it creates one keyed by both uids, marks it dirty and
 * adds it to the context, so callers get an object either way.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "SpeakerNote")
public class SpeakerNote extends Note {

    public static class Columns {
        public static final String SPEAKER_UID = "speaker_uid";
        public static final String SESSION_UID = "session_uid";
    }

    @Column(name = Columns.SPEAKER_UID)
    public String speakerUID;
    @Column(name = Columns.SESSION_UID)
    public String sessionUID;

    public static SpeakerNote getSpeakerNote(ManagedObjectContext context, String speakerUID, String sessionUID) {
        SpeakerNote speakerNote = context.findSpeakerNotesBySpeakerSessionUid(speakerUID, sessionUID);

        if (speakerNote == null) {
            speakerNote = createNewSpeakerNote(context, speakerUID, sessionUID);
        }

        return speakerNote;
    }

    /**
     * Both uids are set before the object enters the context, so it is registered already keyed by
     * the pair.
     */
    public static SpeakerNote createNewSpeakerNote(ManagedObjectContext context, String speakerUID, String sessionUID) {
        SpeakerNote speakerNote = new SpeakerNote(context);
        speakerNote.setSpeakerUID(speakerUID);
        speakerNote.setSessionUID(sessionUID);
        speakerNote.setRecordDirty(true);
        context.addObject(speakerNote);
        return speakerNote;
    }

    public void setSpeakerUID(String speakerUID) {
        this.speakerUID = speakerUID;
    }

    public void setSessionUID(String sessionUID) {
        this.sessionUID = sessionUID;
    }

    public String getSpeakerUID() {
        return speakerUID;
    }

    public String getSessionUID() {
        return sessionUID;
    }

    public SpeakerNote(ManagedObjectContext context) {
        super(context);
    }
}
