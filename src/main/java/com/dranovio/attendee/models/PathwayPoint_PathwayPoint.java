/*
 * Link table pairing one PathwayPoint (pathwaypoint_id) with another (connectingpoint_id).
 * relatePathwayPoint adds rows to it through the context.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
		@JoinColumn(name = "pathwaypoint_id", references = PathwayPoint.class),
		@JoinColumn(name = "connectingpoint_id", references = PathwayPoint.class) })
@Table(name = "PathwayPoint_PathwayPoint")
public class PathwayPoint_PathwayPoint extends LinkTable {

	public PathwayPoint_PathwayPoint(ManagedObjectContext context) {
		super(context);
	}

}
