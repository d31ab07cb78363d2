/*
 * Links exhibitors to additional-info records: a LinkTable whose two join columns,
 * additionalinfo_id and exhibitor_id, reference ExhibitorAdditionalInfo and Exhibitor, with no
 * fields of its own.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
        @JoinColumn(name = "additionalinfo_id", references = ExhibitorAdditionalInfo.class),
        @JoinColumn(name = "exhibitor_id", references = Exhibitor.class)
})
@Table(name = "Exhibitor_AdditionalInfo")
public class Exhibitor_AdditionalInfo extends LinkTable {
    public Exhibitor_AdditionalInfo(ManagedObjectContext context) {
        super(context);
    }
}
