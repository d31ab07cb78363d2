/*
 * Used as a SQLiteDatabase cursor factory, so every query made through it returns a TrackingCursor
 * registered in the open-cursor list.
 */
package com.dranovio.attendee.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/*-
 * A CursorFactory that will produce only TrackingCursors.
 */

public class TrackingCursorFactory implements SQLiteDatabase.CursorFactory {

	@Override
	public Cursor newCursor(SQLiteDatabase db,
			SQLiteCursorDriver masterQuery, String editTable,
			SQLiteQuery query) {
		return new TrackingCursor(db, masterQuery, editTable, query);
	}
}
