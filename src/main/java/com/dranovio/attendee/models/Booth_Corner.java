/*
 * Declares the Booth_Corner link table, whose booth_id and corner_id columns join Booth and Corner
 * rows; Corner.relateBooth adds rows to it through the context.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@Table(
		name = "Booth_Corner"
)
@JoinColumns({
		@JoinColumn(name = "booth_id", references = Booth.class),
		@JoinColumn(name = "corner_id", references = Corner.class)
})

public class Booth_Corner extends LinkTable {

	public Booth_Corner(ManagedObjectContext context) {
		super(context);
	}
}
