/*
 * Prepares an app's SQLite database either by copying a prebuilt database file and a preferences
 * file out of the assets folder, or by running CREATE statements read from an XML resource.
 * onCreate and onUpgrade both check the asset list first and, when both files are there, hand off
 * to createDatabase for the copy. extractXMLDBData parses the XML resource once and keeps two
 * results in fields: the ordered SQL statements and the list of table names. onUpgrade compares
 * the live tables and columns with those parsed statements and adds whatever is missing.
 */
package com.dranovio.model;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Database helper class for latest database check up */
public final class DBOpenHelper extends SQLiteOpenHelper {
	/** XML field indicating the section contains a SQL Statement */
	static final String TAGSQLSTATEMENT = "sqlstatement";
	/** XML field indicating the section contains a list of table names */
	static final String TAGTABLENAMES = "tablenames";

	/**
	 * Set only by openDataBase, which opens the copied file read-write; it stays null until then.
	 */
	public SQLiteDatabase db;

	/**
	 * Statement texts from the XML resource in document order; filled once, so onCreate and
	 * onUpgrade reuse it when both run on the same instance.
	 */
	private List<String> xmlStrings = new ArrayList<String>();
	private Context dbContext = null;
	private String DATABASE_PATH;
	private String SHARED_PREFERENCE_PATH;
	private String DATABASE_NAME = "CSAttendee";
	private final String SHARED_PREFERENCE_NAME = "Settings.xml";
	/**
	 * Resource id of the XML file that extractXMLDBData parses.
	 */
	private int xml;
	/**
	 * Trimmed table names from the XML tablenames element; it is set only through
	 * extractXMLDBData, and onUpgrade reads it.
	 */
	private String[] tables;

	/**
	 * The path arguments are joined to file names by plain string concatenation, so each must end
	 * with a separator.
	 */
	public DBOpenHelper(final Context context, final String name,
			final int version, final int id, String DATABASE_PATH,
			String SHARED_PREFERENCE_PATH) {
		super(context, name, null, version);
		this.dbContext = context;
		this.xml = id;
		this.DATABASE_PATH = DATABASE_PATH;
		this.SHARED_PREFERENCE_PATH = SHARED_PREFERENCE_PATH;
	}

	/**
	 * Checks for the preferences file (the result is only logged), then copies the preferences
	 * asset and the database asset, each overwriting any existing file at its target path.
	 */
	public void createDatabase() throws IOException {
		Log.v("V3", "-------------In createDatabase of DBOpenHelper!! ");
		checkSharedPreference();
		// A failure while copying preferences is ignored, so the database copy still runs; a
		// database copy failure is rethrown to the caller.
		try {
			copySharedPreferences();
		} catch (IOException e) {
		}

		Log.v("V3", "___________About to copyDatabase");
		try {
			copyDataBase();
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Called by the framework when no database exists yet; the XML path builds the schema inside
	 * the db it is given, while the copy path writes a file at DATABASE_PATH plus DATABASE_NAME.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		try {

			boolean preloadFileFound = Arrays.asList(
					dbContext.getResources().getAssets().list(""))
					.contains(DATABASE_NAME);

			boolean sharedPrefFound = Arrays.asList(
					dbContext.getResources().getAssets().list(""))
					.contains("Settings.xml");
			Log.v("V3", "FROM DB create<<<<<preloadFileFound:"
					+ preloadFileFound);

			Log.v("V3", "FROM DB create<<<<<sharedPrefFound:" + sharedPrefFound);

			// Both assets must exist for the copy path; with only one of them the schema is built
			// from XML instead.
			if (preloadFileFound && sharedPrefFound) {
				createDatabase();
			} else {

				if (this.xmlStrings.size() == 0) {
					extractXMLDBData();
				}

				/* Added to enable foreign key cascading */
				db.execSQL("PRAGMA foreign_keys=ON;");

				// All statements run in one transaction: if any statement throws, the exception is
				// logged, setTransactionSuccessful is skipped, and endTransaction rolls back every
				// statement already run.
				db.beginTransaction();

				try {
					for (String s : this.xmlStrings) {
						db.execSQL(s);
					}

					db.setTransactionSuccessful();
				} catch (Exception e) {
					Log.e("Error", e.toString());
				} finally {
					db.endTransaction();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the file at DATABASE_PATH plus DATABASE_NAME can be opened read-only; any
	 * exception on open counts as absent, and a handle that does open is closed right away.
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DATABASE_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (Exception e) {
			// database does't exist yet.
		}

		if (checkDB != null) {

			checkDB.close();

		}
		Log.v("V3", "-------------In checkDataBase!! " + checkDB);
		return checkDB != null ? true : false;
	}

	/**
	 * Reports whether the preferences file already exists at its target path.
	 */
	private boolean checkSharedPreference() {

		File prefFile = new File(SHARED_PREFERENCE_PATH
				+ SHARED_PREFERENCE_NAME);
		Log.v("V3", "-------------checkSharedPreference exists: "
				+ prefFile.exists());
		return prefFile.exists();
	}

	/**
	 * Copies the shared preferences file from the local assets-folder to the
	 * shared preference path.
	 * 
	 * */
	private void copySharedPreferences() throws IOException {

		// Open the preferences asset as the input stream
		InputStream myInput = dbContext.getAssets().open(
				this.SHARED_PREFERENCE_NAME);
		OutputStream myOutput = null;
		try {
			// Path of the preferences file to write
			String outFileName = SHARED_PREFERENCE_PATH + SHARED_PREFERENCE_NAME;

			// Open the preferences file as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		} finally {
			// Close the streams
			try {
				// The nested finally closes the input even when closing the output throws; the
				// output is null if the FileOutputStream could not be opened.
				if (myOutput != null) {
					myOutput.close();
				}
			} finally {
				myInput.close();
			}
		}
		Log.v("V3", "-------------Done copying prefs: "
				+ checkSharedPreference());
	}

	/**
	 * Copies your database from your local assets-folder to the database
	 * path, from where it can be accessed and handled.
	 * 
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = dbContext.getAssets().open(DATABASE_NAME);
		OutputStream myOutput = null;
		try {
			// Path of the db file to write
			String outFileName = DATABASE_PATH + DATABASE_NAME;

			// Open the db file as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		} finally {
			// Close the streams
			try {
				if (myOutput != null) {
					myOutput.close();
				}
			} finally {
				myInput.close();
			}
		}
		Log.v("V3", "-------------Done copying");
	}

	/**
	 * Opens the file read-write and keeps the handle in db; throws SQLException if the file cannot
	 * be opened, so the database file must already exist at that path.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DATABASE_PATH + DATABASE_NAME;
		db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * The statements it runs only add columns to existing tables and create missing tables;
	 * existing columns are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("V3", "------------onUpgrade,db" + db);
		boolean preloadFileFound = false;
		boolean sharedPrefFound = false;
		try {
			preloadFileFound = Arrays.asList(
					dbContext.getResources().getAssets().list(""))
					.contains(DATABASE_NAME);

			sharedPrefFound = Arrays.asList(
					dbContext.getResources().getAssets().list(""))
					.contains("Settings.xml");

			Log.v("V3", "FROM DB create<<<<<preloadFileFound:"
					+ preloadFileFound);

			Log.v("V3", "FROM DB create<<<<<sharedPrefFound:" + sharedPrefFound);

			// When both assets are present the copy runs first, but the comparison below still
			// uses the db handle passed in.
			if (preloadFileFound && sharedPrefFound) {
				createDatabase();
			}
		} catch (IOException e1) {

			e1.printStackTrace();
		}

		// Maps each existing table name to its column names.
		Hashtable<String, ArrayList<String>> oldDBStructure = new Hashtable<String, ArrayList<String>>();

		String SQL_GET_ALL_TABLES = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";

		Cursor cursor = db.rawQuery(SQL_GET_ALL_TABLES, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			do {
				oldDBStructure.put(cursor.getString(0), new ArrayList<String>());
			} while (cursor.moveToNext());
		}
		cursor.close();

		for (String table : oldDBStructure.keySet()) {
			ArrayList<String> fields = oldDBStructure.get(table);
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			if (c.moveToFirst()) {
				do {
					fields.add(c.getString(1).trim());
				} while (c.moveToNext());
			}
			c.close();
		}

		Log.v("V3", "------------onUpgrade,oldDBStructure: " + oldDBStructure);

		if (this.xmlStrings.size() == 0) {
			extractXMLDBData();
		}

		Log.v("V3", "------------onUpgrade,xmlStrings: " + this.xmlStrings);
		Hashtable<String, ArrayList<String>> newDBStructure = new Hashtable<String, ArrayList<String>>();

		// Only tables listed in the tablenames element get an entry; a CREATE statement for an
		// unlisted table yields a null field list, so each add below throws and is logged by the
		// catch.
		for (String table : this.tables) {
			newDBStructure.put(table, new ArrayList<String>());
		}

		for (String s : this.xmlStrings) {

			// Remove newlines from processed sql statement
			Log.d("CSLIBTAG", "<--for outer-->");
			String statement = s.replace("\n", "");
			// Group 1 is the table name and group 2 is everything after the opening parenthesis up
			// to the first semicolon or dollar sign; for "CREATE TABLE t (id INTEGER, name TEXT);"
			// group 2 is "id INTEGER, name TEXT)".
			String patternStr = "CREATE\\s+TABLE\\s+(\\w+)\\s+\\(([^$\\;]+)";
			Pattern pattern = Pattern.compile(patternStr, Pattern.DOTALL);
			Matcher matcher = pattern.matcher(statement);

			if (matcher.find()) {
				if (matcher.toMatchResult().groupCount() > 1) {
					Log.d("CSLIBTAG", "<--if-->");
					MatchResult mr = matcher.toMatchResult();
					Log.d("CSLIBTAG", "*****table: " + mr.group(1));
					Log.d("CSLIBTAG", "*****count: " + mr.groupCount());
					ArrayList<String> fields = newDBStructure.get(mr.group(1));
					Log.d("CSLIBTAG", "--------Before split----------");

					// Splitting that example on commas gives "id INTEGER" and " name TEXT)"; the
					// last piece is trimmed and loses its final character, the closing
					// parenthesis, leaving "name TEXT".
					String[] temp = mr.group(2).split(",");
					for (int k = 0; k < temp.length; k++) {
						Log.d("CSLIBTAG", "--------After split-------"
								+ "Field is:---" + temp[k]);
						try {
							if (k == temp.length - 1) {
								// Drop the closing parenthesis of the last field
								String lastString = temp[k].trim();
								lastString = lastString.substring(0,
										lastString.trim().length() - 1);
								fields.add(lastString);
							} else {
								fields.add(temp[k].trim());
							}
						} catch (Exception e) {
							Log.d("CSLIBTAG", "CAUGHT out");
						}

						Log.d("CSLIBTAG", "--------done-------" + "Field is:---"
								+ temp[k]);
					}

				}
			}
		}

		for (String table : oldDBStructure.keySet()) {
			ArrayList<String> oldFields = oldDBStructure.get(table);
			ArrayList<String> newFields = newDBStructure.get(table);
			Log.d("CSLIBTAG" + "", "**newFields:" + newFields);
			if (newFields != null) {
				for (String field : newFields) {
					// A definition's first word is its column name, so "name TEXT" is added only
					// when no existing column is named "name"; the comparison is case-sensitive.
					if (!oldFields.contains(field.split(" ")[0])) {
						String sql = "ALTER TABLE " + table + " ADD " + field
								+ ";";
						Log.d("CSLIBTAG", "*****Alter sql: " + sql);

						db.execSQL(sql);
					}
				}
			} else {
				Log.d("CSLIBTAG", "newFields null for table " + table);
			}

		}
		Log.d("CSLIBTAG", "*****newDBStructure: " + newDBStructure);

		// A table found only among the parsed definitions is created from its collected field
		// definitions joined with commas; for example ["id INTEGER", "name TEXT"] becomes "CREATE
		// TABLE t (id INTEGER, name TEXT);".
		for (String table : newDBStructure.keySet()) {
			if (!oldDBStructure.containsKey(table)) {
				ArrayList<String> fields = newDBStructure.get(table);
				Log.d("CSLIBTAG", "*****New Table: " + table + " field : "
						+ fields);
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE ").append(table).append(" (")
						.append(fields.get(0));

				for (int k = 1; k < fields.size(); k++) {
					sb.append(", ").append(fields.get(k));
				}
				sb.append(");");
				Log.d("CSLIBTAG", "*****Create sql: " + sb);
				db.execSQL(sb.toString());
			}
		}

	}

	/**
	 * Walks the pull events and remembers the name of the element just opened; text inside a
	 * sqlstatement element is appended to xmlStrings, and text inside tablenames replaces tables
	 * with its comma-separated, trimmed parts.
	 */
	void extractXMLDBData() {
		XmlResourceParser xpp = dbContext.getResources().getXml(xml);

		try {
			// Moves past the start-of-document event before the loop reads the first event type.
			xpp.next();

			int eventType = xpp.getEventType();

			String tag = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					// Clearing the tag on an end tag keeps whitespace text between elements from
					// being taken as statement or table text.
					tag = "";
				} else if (eventType == XmlPullParser.TEXT) {
					if (tag.equals(TAGSQLSTATEMENT)) {
						xmlStrings.add(xpp.getText());
					} else if (tag.equals(TAGTABLENAMES)) {
						tables = xpp.getText().split(",");
						for (int i = 0; i < tables.length; i++) {
							tables[i] = tables[i].trim();
						}
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed even when parsing fails, and whatever was collected before the
			// error is kept.
			xpp.close();
		}
	}
}
