/*
 * Link table Speaker_FilterCriteria that pairs speakers with speaker filter criteria; it adds no
 * fields, and the two join columns declared on it carry the link.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({@JoinColumn(name = "speaker_id", references = Speaker.class),
        @JoinColumn(name = "filterCriteria_id", references = SpeakerFilterCriteria.class)})
@Table(name = "Speaker_FilterCriteria")
public class Speaker_FilterCriteria extends LinkTable {

    public Speaker_FilterCriteria(ManagedObjectContext context) {
        super(context);
    }
}
