/*
 * Link-table row joining a Show to a Speaker through show_id and speaker_id; Show.addShowSpeaker
 * names this class when it asks the context to record the link.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@Table(name = "Show_Speaker")
@JoinColumns({
        @JoinColumn(name = "show_id",references = Show.class),
        @JoinColumn(name = "speaker_id",references = Speaker.class)
})
public class Show_Speaker extends LinkTable
{
        public Show_Speaker(ManagedObjectContext context)
        {
                super(context);
        }
}
