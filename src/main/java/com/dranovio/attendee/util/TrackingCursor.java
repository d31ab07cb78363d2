/*
 * Extends the SQLite cursor so that each cursor adds itself to a static list when constructed and
 * removes itself on close. This lets the cursors still open be listed and their column names
 * logged.
 */
package com.dranovio.attendee.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/*-
 * A cursor that will track its creation and closing.
 */

public class TrackingCursor extends SQLiteCursor {
	private static List<Cursor> openCursors = Collections.synchronizedList(new LinkedList<Cursor>());

	public TrackingCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super (db, driver, editTable, query);
		openCursors.add(this);
	}

	@Override
	public void close () {
		openCursors.remove(this);
		super.close();
	}

	public static List<Cursor> getOpenCursors() {return openCursors; }

	public static void logOpenCursorColumnNames(String classname) {

		// Iterating a synchronized list requires locking the list itself, so cursors opening or
		// closing on other threads wait until logging finishes.
		synchronized (openCursors) {
		for(int i = 0; i < getOpenCursors().size(); i++) {

			Cursor cursor = openCursors.get(i);

			Log.e(classname,
					"----Coulmn names at : "+ i +"\n"+ Arrays.asList(cursor.getColumnNames()));
		}
		}
	}
}
