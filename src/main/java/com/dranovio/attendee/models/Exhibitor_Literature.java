/*
 * Links exhibitors to literature records: a LinkTable with join columns literature_id and
 * exhibitor_id referencing ExhibitorLiterature and Exhibitor, adding no fields of its own.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
        @JoinColumn(name = "literature_id", references = ExhibitorLiterature.class),
        @JoinColumn(name = "exhibitor_id", references = Exhibitor.class)
})
@Table(name = "Exhibitor_Literature")
public class Exhibitor_Literature extends LinkTable {
    public Exhibitor_Literature(ManagedObjectContext context) {
        super(context);
    }
}
