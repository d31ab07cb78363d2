package com.dranovio.attendee.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Environment;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.model.DBOpenHelper;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Owns the single SQLite connection. Typed reads, inserts, updates and deletes for the models go
 * through here.
 */
public class CSAttendeeSQL {
	
	private static final String CSDBERROR = "CSATTENDEE_DB_ERROR";

	private static final String DATABASE_NAME = "CSAttendee.db";
	private static final int DATABASE_VERSION = 39;
	/**
	 * Matched case-insensitively against the start of the SQLException message. SQLite code 19 is
	 * a constraint failure, which is taken to mean a duplicate insert.
	 */
	private static final String ERROR19 = "error code 19";

	private volatile SQLiteDatabase db;

	public static int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	private static String DATABASE_PATH;
	private static String SHARED_PREFERENCE_PATH;

	private boolean preloadFileFound;
	private boolean sharedPrefFound;

	/**
	 * One shared argument array is reused for "_id=?". Only synchronized methods write to it, so
	 * concurrent callers cannot overwrite each other's id.
	 */
	private final String[] ID = new String[1];
	private Context context = AttendeeApp.getContext();


	public CSAttendeeSQL() {
		
		// The app's private directories, e.g. "<data dir>/data/<package>/databases/". These are
		// static fields, and each new instance sets them again.
		DATABASE_PATH = new StringBuilder()
				.append(Environment.getDataDirectory())
				.append("/data/")
				.append(context.getPackageName())
				.append("/databases/")
				.toString();
		SHARED_PREFERENCE_PATH = new StringBuilder()
				.append(Environment.getDataDirectory())
				.append("/data/")
				.append(context.getPackageName())
				.append("/shared_prefs/")
				.toString();	
		
		// Locks on the application context so that two instances cannot create or replace the
		// database file at the same time.
		synchronized (context) {
			final DBOpenHelper db = new DBOpenHelper(context, DATABASE_NAME,
					DATABASE_VERSION, R.xml.sqldatabases,DATABASE_PATH,SHARED_PREFERENCE_PATH);
			
			/*
			 * The following is code for overwriting any existing database with the preloaded database
			 */
			try{
				 // The preload is used only when both the "CSAttendee" and "Settings.xml" assets
				 // are present. If the asset listing fails, both flags stay false and the new
				 // database is used.
				 preloadFileFound = Arrays.asList(context.getResources().getAssets() .list("")).contains("CSAttendee");
				 sharedPrefFound = Arrays.asList(context.getResources().getAssets() .list("")).contains("Settings.xml");
			}catch(IOException e){
				e.printStackTrace();
			}
			
			this.db = db.getWritableDatabase(); // this will create the database
												// if it does not yet exist
			
			if(preloadFileFound && sharedPrefFound ){
				
				try{
					this.db.close(); // close off the previously opened database
					// since it will be overwritten with the preload database                
					db.openDataBase(); // opens the pre-load database
					preloadFileFound = true;
				}catch(SQLException sqle){
					preloadFileFound = false; // if there's an error set found to false so that we create the table from scratch.
					
				}
				/* Use the database held by the helper from here on */
				this.db = db.db;
			}

		}
	}

	/*
	 * Closes the database connection
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}
	
	public void beginTransaction() {
		db.beginTransaction();
	}
	
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		try {
			// A SQLiteException on ending the transaction is logged and passed on. Without
			// setTransactionSuccessful first, the changes are rolled back.
			db.endTransaction();
		} catch (SQLiteException sError) {
			Log.d(CSDBERROR, "endTransaction failed", sError);
			throw sError;
		}
	}

	/*
	 * Generic method to retrieve all the entities from the database to return
	 * as a list
	 */
	public <T extends HelperSQLObject> List<T> getAllEntitiesOfType(Class<T> clazz, ManagedObjectContext context)
	{
		return getAllEntitiesOfType(clazz, context, null);
	}
	
	/**
	 * Returns null if clazz has no public constructor taking a ManagedObjectContext. Rows whose
	 * object cannot be built are skipped. A null predicate returns every row, ordered by _id
	 * ascending.
	 */
	public <T extends HelperSQLObject> List<T> getAllEntitiesOfType(Class<T> clazz, ManagedObjectContext context, String predicate) {
		Constructor<T> ctor;
		T object;
		final Cursor cursor;
		try {
			ctor = clazz.getConstructor(ManagedObjectContext.class);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}

		List<T> list = new ArrayList<T>();

		String tableName = HelperSQLObject.getTableName(clazz);
		String[] columnNames = HelperSQLObject.getColumnNames(clazz);
		// The predicate is raw WHERE text with no bound arguments.
		cursor = db.query(tableName, columnNames, predicate, null, null, null, "_id ASC");

		if (cursor.moveToFirst()) {
			do {
				try {
					object = ctor.newInstance(context);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					continue;
				} catch (InstantiationException e) {
					e.printStackTrace();
					continue;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					continue;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					continue;
				}

				object.initFromCursor(cursor);
				list.add(object);

			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed())
			cursor.close();
		return list;
	}
	
	/**
	 * Rows with an id of 0 or less were never stored and are skipped. The caller's list is always
	 * emptied afterwards.
	 */
	public synchronized void deleteRecordsFromTable(List<? extends HelperSQLObject> listToRemove) {
		for (HelperSQLObject record : listToRemove) {
			long id = record.getID();
			String tableName = record.getTableName();
			if(id > 0) {
				ID[0] = String.valueOf(id);
				db.delete(tableName, "_id=?", ID);
			}
		}
		listToRemove.clear();
	}

	/*
	 * Generic method to insert object into database
	 */
	public synchronized long insertObject(HelperSQLObject object) {
		String tableName = object.getTableName();
		ContentValues values = object.getContentValues();
		long rowInserted = 0;
		try {
			// Returns 0 when the insert fails, because the exception is caught and only logged.
			rowInserted = db.insertOrThrow(tableName, null, values);
		} catch (SQLException e) {
			if (e.getLocalizedMessage().regionMatches(true, 0, ERROR19, 0,
					ERROR19.length())) {
				Log.d(CSDBERROR, "Tried to insert same ref more than once");
			} else {
				Log.d(CSDBERROR, e.getLocalizedMessage());
			}
		}
		return rowInserted;
	}
	
	public synchronized long updateObject(HelperSQLObject object) {
		String tableName = object.getTableName();
		ContentValues values = object.getContentValues();
		ID[0] = String.valueOf(object.getID());
		// Returns the number of rows changed, which is 0 when no row has this id.
		return db.update(tableName, values, "_id=?", ID);
	}
	
	public <T extends HelperSQLObject>Cursor query(Class<T> clazz, String[] projection, String selection, String[] selectionArgs, String sortField, boolean ascending) {
		String tableName = HelperSQLObject.getTableName(clazz);
		String order = null;
		if(sortField != null) {
			// Ascending sorts case-insensitively, e.g. "name COLLATE NOCASE". Descending becomes
			// "name DESC" and is case-sensitive.
			order = sortField + " " + (ascending ? "COLLATE NOCASE" : "DESC");
		}
		String[] columns = projection!=null? projection : HelperSQLObject.getColumnNames(clazz);
		Cursor c = db.query(tableName, columns, selection, selectionArgs, null, null, order);
		return c;
	}


	/**
	 * Return a Cursor over the Speakers whose name contains the query
	 *
	 * @return Cursor over the matching speakers, or null if there are none
	 */
	public Cursor getWordMatches(String query, String[] columns) {
		String selection = "name LIKE ?";
		// The query is wrapped in %, so any % or _ inside it also acts as a wildcard.
		String[] selectionArgs = new String[] {"%"+query+"%"};

		return query(selection, selectionArgs, columns);
	}

	/**
	 * Performs a database query.
	 * @param selection The selection clause
	 * @param selectionArgs Selection arguments for "?" components in the selection
	 * @param columns The columns to return
	 * @return A Cursor over all rows matching the query
	 */
	private Cursor query(String selection, String[] selectionArgs, String[] columns) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("Speaker");

		/* Make the query. */
		Cursor c = builder.query(db,
				columns,
				selection,
				selectionArgs,
				null,
				null,
				null);

		// An empty result gives null. A cursor that is returned already sits on its first row.
		if (c == null) {
			return null;
		} else if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}

	public Cursor query(String sql, String[] selectionArgs) {

		return db.rawQuery(sql, selectionArgs);
	}

}
