/*
 * Maps the Session_FilterCriteria link table: each row pairs a session_id that references Session
 * with a filterCriteria_id that references SessionsFilterCriteria.
 * Session.addSessionFilterCriteria creates these rows.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
    @JoinColumn(name = "session_id", references = Session.class),
    @JoinColumn(name = "filterCriteria_id", references = SessionsFilterCriteria.class)
})
@Table(name = "Session_FilterCriteria")
public class Session_FilterCriteria extends LinkTable {

	public Session_FilterCriteria(ManagedObjectContext context) {
		super(context);
	}

}
