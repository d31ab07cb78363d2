/*
 * Link-table row joining a Show to a FilterGroup by their ids. Show.addFilterGroup passes this
 * class to the context's addRelationship. The constructor only hands the context to LinkTable.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@Table(name = "Show_FilterGroup")
@JoinColumns({
        @JoinColumn(name = "show_id", references = Show.class),
        @JoinColumn(name = "filtergroup_id", references = FilterGroup.class)
})
public class Show_FilterGroup extends LinkTable
{
        public Show_FilterGroup(ManagedObjectContext context)
        {
            super(context);
        }
}
