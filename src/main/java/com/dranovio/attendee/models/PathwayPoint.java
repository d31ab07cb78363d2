/*
 * Map point stored in PathwayPoint, identified by nodeId within a named map and linked to other
 * points through the PathwayPoint_PathwayPoint table. getPathwayPoint finds or creates a point
 * through the context, applies the coordinates and map name, marks it dirty and saves the context.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "PathwayPoint")
public class PathwayPoint extends INode {
	public static class Columns {
		public static final String MAP_NAME = "mapName";
	}

	@Column(name = Columns.MAP_NAME)
	public String mapName;

	public PathwayPoint(ManagedObjectContext context) {
		super(context);
	}

	public PathwayPoint(ManagedObjectContext context, String nodeId) {
		super(context);
		this.nodeId = nodeId;
	}

	public static PathwayPoint getPathwayPoint(String newMapName,
			String newPointID, double x, double y, ManagedObjectContext context) {
		PathwayPoint ppt = context.findPathwayPointById(newPointID, newMapName);
		if (ppt == null) {
			ppt = createNewPathwayPoint(context, newPointID, x, y, newMapName);
		}

		// Only positive values overwrite, and zero or negative keeps the current coordinate. For
		// example, x=0 and y=12.5 leave x as it was and set y to 12.5.
		if (x > 0) {
			ppt.x = x;
		}

		if (y > 0) {
			ppt.y = y;
		}

		ppt.setMapName(newMapName);
		ppt.setRecordDirty(true);

		context.save();

		return ppt;
	}

	private static PathwayPoint createNewPathwayPoint(ManagedObjectContext context, String pointId,
			double x, double y, String mapName) {

		PathwayPoint ppt = new PathwayPoint(context);
		ppt.nodeId = pointId;

		if (x > 0) {
			ppt.x = x;
		}
		if (y > 0) {
			ppt.y = y;
		}

		ppt.mapName = mapName;
		// A new point enters the context unmarked; getPathwayPoint marks it dirty and saves right
		// after.
		ppt.setRecordDirty(false);
		context.addObject(ppt);

		return ppt;
	}

	public void relatePathwayPoint(PathwayPoint otherPoint) {
		// Adds a row to the PathwayPoint_PathwayPoint link table with this point first and
		// otherPoint second.
		this.context.addRelationship(PathwayPoint_PathwayPoint.class, this,
				otherPoint);

	}

	@Override
	public String toString() {
		return "Id: " + this.id + " X: " + this.x + " Y: " + this.y
				+ "\n Connection Points: " + this.connectedPoints + "\n";
	}

	/**
	 * Hash and equality use only nodeId, so points with the same nodeId on different maps count as
	 * equal. A null nodeId hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PathwayPoint other = (PathwayPoint) obj;
		if (nodeId == null) {
			if (other.nodeId != null)
				return false;
		} else if (!nodeId.equals(other.nodeId))
			return false;
		return true;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

}
