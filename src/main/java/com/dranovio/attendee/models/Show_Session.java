/*
 * Link-table row joining a Show to a Session through show_id and session_id; Show.addShowSession
 * names this class when it asks the context to record the link.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@Table(name = "Show_Session")
@JoinColumns({
        @JoinColumn(name = "show_id",references = Show.class),
        @JoinColumn(name = "session_id",references = Session.class)
})
public class Show_Session extends LinkTable
{
        public Show_Session(ManagedObjectContext context)
        {
                super(context);
        }
}
