/*
 * Persisted note tied to a session through a session_uid column, extending Note. getSessionNote
 * returns the stored note for a session or creates one; creation marks it dirty and registers it
 * with the context without saving, so it is written only when the context is next saved.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "SessionNote")
public class SessionNote extends Note {

	public SessionNote(ManagedObjectContext context) {
		super(context);
	}

	public static class Columns {
		public final static String SESSION_UID = "session_uid";
	}

	@Column(name = Columns.SESSION_UID)
	public String sessionUID;

	/**
	 * Lookup uses the session uid, which gives each session at most the single note this method
	 * returns.
	 */
	public static SessionNote getSessionNote(ManagedObjectContext context, String sessionUID) {

		SessionNote sessionNote = context.findSessionNotesBySessionUid(sessionUID);

		if (sessionNote == null) {
			sessionNote = createNewSessionNote(context, sessionUID);
		}

		return sessionNote;
	}

	public static SessionNote createNewSessionNote(ManagedObjectContext context, String sessionUID) {
		SessionNote sessionNote = new SessionNote(context);
		sessionNote.setSessionUID(sessionUID);
		sessionNote.setRecordDirty(true);
		// No save here, unlike SessionHandout, so the caller must save the context.
		context.addObject(sessionNote);

		return sessionNote;
	}

	public void setSessionUID(String sessionUID) {
		this.sessionUID = sessionUID;
	}

	public String getSessionUID() {
		return sessionUID;
	}
}
