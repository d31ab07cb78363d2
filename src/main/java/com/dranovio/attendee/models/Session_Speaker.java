/*
 * Maps the Session_Speaker link table pairing session_id with Session and speaker_id with Speaker,
 * plus a sequence column. Session.removeSpeaker deletes rows of this type.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
    @JoinColumn(name = "session_id", references = Session.class),
    @JoinColumn(name = "speaker_id", references = Speaker.class)
})
@Table(name = "Session_Speaker")
public class Session_Speaker extends LinkTable {

	public Session_Speaker(ManagedObjectContext context) {
		super(context);
	}

	public static class Columns {
		public static final String SEQUENCE = "sequence";
	}

	// Extra integer column stored on the link row next to the two join columns; it is 0 unless
	// set.
	@Column(name = Columns.SEQUENCE)
	public int sequence;

	// Returns a bare instance that is neither registered with the context nor marked dirty.
	public static Session_Speaker getSession_Speaker(ManagedObjectContext context) {

		return new Session_Speaker(context);
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
