/*
 * Links exhibitors to filter criteria: a LinkTable with join columns exhibitor_id and
 * filterCriteria_id referencing Exhibitor and ExhibitorFilterCriteria, adding no fields of its
 * own.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
        @JoinColumn(name = "exhibitor_id", references=Exhibitor.class),
        @JoinColumn(name = "filterCriteria_id", references=ExhibitorFilterCriteria.class)
})
@Table(name = "Exhibitor_FilterCriteria")
public class Exhibitor_FilterCriteria extends LinkTable {
    public Exhibitor_FilterCriteria(ManagedObjectContext context) {
        super(context);
    }
}
