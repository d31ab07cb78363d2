/*
 * Persisted handout attached to sessions, identified by its own uid column and carrying a name and
 * a target. getSessionHandout reuses the stored handout for a uid or creates one; creation marks
 * it dirty, registers it and saves the context at once. Session.addHandout then links it to a
 * session through Session_Handouts.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "SessionHandout")
public class SessionHandout extends HelperSQLObject {
	
	/**
	 * Extends Columns yet redeclares the same three constants with equal values, so JSON keys and
	 * column names coincide for this type.
	 */
	public static class JSON extends Columns {

		public final static String UID = "uid";
		public final static String NAME = "name";
		public final static String TARGET = "target";
	}

	public static class Columns {

		public final static String UID = "uid";
		public final static String NAME = "name";
		public final static String TARGET = "target";
	}

	public SessionHandout(ManagedObjectContext context) {
		super(context);
	}

	/**
	 * Unlike Session, which uses setUID, the handout keeps its uid in this mapped field, set
	 * through setUid.
	 */
	@Column(name = Columns.UID)
	public String uid;

	@Column(name = Columns.NAME)
	public String name;

	@Column(name = Columns.TARGET)
	public String target;

	/**
	 * Find-or-create by uid; the create path also saves, so a handout returned here has already
	 * been written.
	 */
	public static SessionHandout getSessionHandout(ManagedObjectContext context, String uid) {

		SessionHandout sessionHandout = context.findSessionHandoutByUid(uid);

		if (sessionHandout == null) {
			sessionHandout = createNewSessionHandout(context, uid);
		}

		return sessionHandout;
	}

	public static SessionHandout createNewSessionHandout(ManagedObjectContext context, String uid) {

		SessionHandout sessionHandout = new SessionHandout(context);
		sessionHandout.setUid(uid);
		sessionHandout.setRecordDirty(true);
		context.addObject(sessionHandout);
		// The save happens before the caller fills name or target, so those fields are stored only
		// by a later save.
		context.save();

		return sessionHandout;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
