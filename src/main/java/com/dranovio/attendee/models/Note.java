/*
 * Persisted note with a text body and a dirty column, built against a ManagedObjectContext that is
 * also kept in the inherited context field.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;

public class Note extends HelperSQLObject {
	@Column(name = "body")
	public String body;

	@Column(name = "dirty")
	public boolean dirty;

	public Note(ManagedObjectContext currentContext) {
		super(currentContext);
		this.context = currentContext;
	}

	public String getBody() {
		return this.body;
	}

	public void setBody(String aBody) {
		if (this.body != aBody) {
			this.body = aBody;
		}
	}

	public boolean getDirty() {
		return this.dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// Marks the record dirty for the persistence layer even when the flag is being set to
		// false.
		setRecordDirty(true);
	}
}
