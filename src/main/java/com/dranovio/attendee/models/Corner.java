/*
 * Models one corner point of a booth outline on a map, stored in the Corner table with its
 * position, x and y coordinates, map name and booth id. createNewCorner fills a new corner, marks
 * it dirty and registers it with the context, and relateBooth records the booth link as a
 * Booth_Corner row.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "Corner")
public class Corner extends HelperSQLObject {
	

	/*
	 * Corner table columns
	 */
	public static class Columns {
		public static final String POSITION = "position";
		public static final String X = "x";
		public static final String Y = "y";
		public static final String MAP_NAME = "mapName";
		public static final String BOOTH_ID = "boothId";
	}

	public static class JSON {
		/**
		 * Only x and y have JSON keys, and they match the column names.
		 */
		public static final String X = "x";
		public static final String Y = "y";
	}

	/*
	 * Fields of the corner
	 */

	@Column(name = Columns.POSITION)
	public int position;
	@Column(name = Columns.X)
	public double x;
	@Column(name = Columns.Y)
	public double y;
	@Column(name = Columns.MAP_NAME)
	public String mapName;
	@Column(name = Columns.BOOTH_ID)
	public String boothId;

	public Corner(ManagedObjectContext context) {
		super(context);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getBoothId() {
		return boothId;
	}

	public void setBoothId(String boothId) {
		this.boothId = boothId;
	}
	

	public static Corner createNewCorner(ManagedObjectContext context,
			int position, double x, double y, String mapName, String boothId) {

		Corner corner;
		corner = new Corner(context);
		// A null mapName or boothId is skipped, leaving the field at its default of null.
		if(mapName != null)
			corner.setMapName(mapName);
		if(boothId != null)
			corner.setBoothId(boothId);
		corner.setX(x);
		corner.setY(y);
		corner.setPosition(position);
		corner.setRecordDirty(true);
		context.addObject(corner);

		return corner;
	}

	public void relateBooth(Booth booth) 
	{
		// Adds a Booth_Corner link between this corner and the booth through the inherited context
		// field.
		context.addRelationship(Booth_Corner.class, this, booth);
	}
}
