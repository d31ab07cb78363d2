/*
 * Persisted credit-hour entry for a session: a label and a value, both strings, keyed by a
 * session_id column. getSessionCreditHours creates a fresh dirty record registered with the
 * context, and the caller fills in the label and value. Session.parseCreditHours later reads all
 * rows for a session uid into a label-to-value map.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "Session_CreditHours")
public class Session_CreditHours extends HelperSQLObject {

	public Session_CreditHours(ManagedObjectContext currentContext) {
		super(currentContext);
	}

	public static class Columns {
		public final static String SESSION_ID = "session_id";
		public final static String CREDIT_LABEL = "credit_label";
		public final static String CREDIT_VALUE = "credit_value";
	}

	@Column(name = Columns.SESSION_ID)
	public String sessionId;

	@Column(name = Columns.CREDIT_LABEL)
	public String creditLabel;

	/**
	 * Kept as text and handed to callers unparsed.
	 */
	@Column(name = Columns.CREDIT_VALUE)
	public String creditValue;

	/**
	 * Always builds a new record and never looks up an existing one, so each call adds another row
	 * for the session; no save is made here.
	 */
	public static Session_CreditHours getSessionCreditHours(
			ManagedObjectContext context,
			String sessionUid) {
		Session_CreditHours sessionCreditHours = new Session_CreditHours(context);
		sessionCreditHours.setSessionId(sessionUid);
		sessionCreditHours.setRecordDirty(true);
		context.addObject(sessionCreditHours);
		return sessionCreditHours;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCreditLabel() {
		return creditLabel;
	}

	public void setCreditLabel(String creditLabel) {
		this.creditLabel = creditLabel;
	}

	public String getCreditValue() {
		return creditValue;
	}

	public void setCreditValue(String creditValue) {
		this.creditValue = creditValue;
	}
}
