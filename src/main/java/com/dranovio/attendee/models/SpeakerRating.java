/*
 * Holds a rating of a speaker within a session, in the SpeakerRating table, keyed by speaker and
 * session uids on top of the fields of Rating. getSpeakerRating returns the context's rating for
 * the pair, or a new one from createNewSpeakerRating when the lookup gives null.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "SpeakerRating")
public class SpeakerRating extends Rating{

	public static class Columns{
		public static final String SPEAKERUID = "speaker_uid";
		public static final String SESSIONUID = "session_uid";
	}

	@Column(name = Columns.SPEAKERUID)
	public String speakerUID;
	@Column(name = Columns.SESSIONUID)
	public String sessionUID;
	
	public static SpeakerRating getSpeakerRating(ManagedObjectContext context, String speakerUID, String sessionUID) {
		SpeakerRating speakerRating = context.findSpeakerRatingBySpeakerSessionUid(speakerUID,sessionUID);

		if(speakerRating == null) {
			speakerRating = createNewSpeakerRating(context, speakerUID, sessionUID);
		}

		return speakerRating;
	}
	
	/**
	 * A new rating starts at 0. Unlike the note and criteria factories, this one adds the object
	 * to the context first and marks it dirty afterwards.
	 */
	public static SpeakerRating createNewSpeakerRating(ManagedObjectContext context, String speakerUID, String sessionUID) {
		SpeakerRating speakerRating = new SpeakerRating(context);
		speakerRating.setSpeakerUID(speakerUID);
		speakerRating.setSessionUID(sessionUID);
		speakerRating.setRating(0);
		context.addObject(speakerRating);
		speakerRating.setRecordDirty(true);
		return speakerRating;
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
	
	public SpeakerRating(ManagedObjectContext context) {
		super(context);
	}

}
