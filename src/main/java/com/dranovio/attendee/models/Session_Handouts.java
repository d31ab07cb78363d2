/*
 * Maps the Session_Handouts link table pairing session_id with Session and handouts_id with
 * SessionHandout; Session.addHandout writes its rows.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
    @JoinColumn(name = "session_id", references = Session.class),
    @JoinColumn(name = "handouts_id", references = SessionHandout.class)
})
@Table(name = "Session_Handouts")
public class Session_Handouts extends LinkTable {

	public Session_Handouts(ManagedObjectContext context) {
		super(context);
	}
}
