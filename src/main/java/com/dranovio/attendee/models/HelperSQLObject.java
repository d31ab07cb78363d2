/*
 * Persisted model objects use this base to move between database rows and Java fields by
 * reflection. initFromCursor reads a Cursor row into the fields, and getContentValues writes the
 * fields out as ContentValues. The table name, column fields and column names for each class are
 * built through PersistenceUtils the first time that class is asked for, then reused from a static
 * cache. Each instance holds a ManagedObjectContext. Flagging an object as deleted or dirty
 * registers it there, and relationship fields are stored as the related object's ID and looked up
 * again through the context when loaded.
 */
package com.dranovio.attendee.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.dranovio.persistence.PersistenceUtils;
import com.dranovio.persistence.annotation.OneToOne;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelperSQLObject {
	/**
	 * Row ID. It is filled from the _ID column in initFromCursor but is not written by
	 * getContentValues.
	 */
	public long id;
	public boolean isDeleted;
	
	/**
	 * Assigning this field directly skips the context. Only setRecordDirty(true) also registers
	 * the object as updated.
	 */
	public boolean isRecordDirty;
	
	/**
	 * Holds one Metadata per class, created lazily by getMetadata and never removed.
	 */
	private static final Map<Class<?>,Metadata> metadataCache = new HashMap<>();
	
	public static String getTableName(Class<?> type) {
		return getMetadata(type).getTableName();
	}
	
	public static String getColumnName(Class<?> type, Field field) {
		return getMetadata(type).getColumnName(field);
	}
	
	public static Field[] getColumnFields(Class<?> type) {
		return getMetadata(type).getColumnFields();
	}
	
	/**
	 * Unlike getColumnFields, the returned names start with _ID, so the array is one longer than
	 * the field array.
	 */
	public static String[] getColumnNames(Class<?> type) {
		return getMetadata(type).getColumnNames();
	}
	
	public static boolean isRelationship(Field field) {
    	return field.getAnnotation(OneToOne.class) != null;
    }
	
	/**
	 * Builds and stores the metadata on the first request for a class. Later calls return the same
	 * instance.
	 */
	private static Metadata getMetadata(Class<?> type) {
		Metadata metadata = metadataCache.get(type);
		
		if(metadata == null) {
			metadata = new Metadata(type);
			metadataCache.put(type, metadata);
		}
		
		return metadata;
	}
	
	/**
	 * Used by setDeleted and setRecordDirty, and by setFieldFromCursor to resolve related objects
	 * by ID.
	 */
	protected ManagedObjectContext context;
	
	protected HelperSQLObject(ManagedObjectContext context) {
		this.context = context;
	}
	
	/**
	 * A column that is absent from the cursor (getColumnIndex returns -1) is skipped. The matching
	 * field keeps its current value, so a cursor with only some of the columns updates only those
	 * fields.
	 */
	public void initFromCursor(Cursor cursor) {
		int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
		if(columnIndex != -1) {
			setID(cursor.getLong(columnIndex));
		}
		
		for(Field field : getColumnFields()) {
			int index = cursor.getColumnIndex(getColumnName(field));
			if(index != -1) {
				setFieldFromCursor(field, cursor, index);
			}
		}
	}
	
	public long getID() {
		return id;
	}
	public boolean getDeleted() {
		return isDeleted;
	}
	
	public void setID(long newID) {
		this.id = newID;
	}
	/**
	 * Setting false only clears the flag and makes no call to the context.
	 */
	public void setDeleted(boolean value) {
		this.isDeleted = value;
		if(value) {
			context.addDeletedObject(this);	
		}
	}
	
	public boolean isRecordDirty() {
		return this.isRecordDirty;
	}
	
	public void setRecordDirty(boolean value) {
		this.isRecordDirty = value;
		if(value) {
			context.addUpdatedObject(this);
		}
	}

    public String getTableName() {
		return getTableName(getClass());
	}
	
	public Field[] getColumnFields() {
		return getColumnFields(getClass());
	}
	
	public String getColumnName(Field field) {
		return getColumnName(getClass(), field);
	}
	
	/**
	 * Keys are the cached column names. _ID is not included, so the row ID must be handled by the
	 * caller.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		for(Field field : getColumnFields()) {
			String columnName = getColumnName(field);
			storeContentValue(values, columnName, field);
		}
		
		return values;
	}
	
	/**
	 * The field's declared type picks the encoding, and setFieldFromCursor must decode with the
	 * same rules for values to round-trip.
	 */
	private void storeContentValue(ContentValues values, String key, Field field) {
    	Class<?> type = field.getType();

		try {
	        if(type == Boolean.class || type == boolean.class) {
	        	Boolean value = (Boolean) field.get(this);
	        	// A null Boolean is written as 0, the same as false.
	        	values.put(key, Boolean.TRUE.equals(value) ? 1 : 0);
	        }
	        else if(type == Integer.class || type == int.class) {
	        	values.put(key, (Integer) field.get(this));
	        }
	        else if(type == Long.class || type == long.class) {
	        	values.put(key, (Long) field.get(this));
	        }
	        else if(type == Double.class || type == double.class) {
	        	values.put(key, (Double) field.get(this));
	        }
	        else if(type == Float.class || type == float.class) {
	        	values.put(key, (Float) field.get(this));
	        }
	        else if(type == String.class) {
	        	String value = (String) field.get(this);
				if(value != null) {
					// Surrounding whitespace is removed before storing, so "  abc " is saved as
					// "abc". A null stays null.
					value = value.trim();
				}
	        	values.put(key, value);
	        }
	        else if(type.isEnum()) {
	        	Enum<?> value = (Enum<?>) field.get(this);
	        	// Enums are stored by ordinal, so reordering an enum's constants changes the
	        	// meaning of rows already stored. A null enum is stored as 0, which reads back as
	        	// the first constant.
	        	values.put(key, value != null ? value.ordinal() : 0);
	        }
	        else if(type == Date.class) {
	        	Date value = (Date) field.get(this);
	        	// Epoch milliseconds. A null Date is written as 0, which setFieldFromCursor reads
	        	// back as null.
	        	values.put(key, value != null ? value.getTime() : 0L);
	        }
	        else if(HelperSQLObject.class.isAssignableFrom(type)) {
	        	HelperSQLObject value = (HelperSQLObject) field.get(this);
        		// Related objects are stored by their ID, and -1 marks null.
        		values.put(key, value != null ? value.getID() : -1L);
	        }
	        else {
	        	// Any other field type stops the whole getContentValues call with this exception.
	        	throw new IllegalArgumentException(
	        			"attempting to store value for field  of unknown type: " + field);
	        }
		} catch (@SuppressWarnings("UnusedParameters") IllegalAccessException e) {
			// When the field cannot be accessed, the key is left unset and the loop goes on with
			// the next field.
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes with the rules storeContentValue uses to encode.
	 */
	@SuppressWarnings("unchecked")
	private void setFieldFromCursor(Field field, Cursor cursor, int columnIndex) {
    	Class<?> type = field.getType();

		try {
	        if(type == Boolean.class || type == boolean.class) {
	        	// Only the value 1 gives true. Any other integer, 0 included, gives false.
	        	field.setBoolean(this, cursor.getInt(columnIndex) == 1);
	        }
	        else if(type == Integer.class || type == int.class) {
	        	int value = cursor.getInt(columnIndex);
	        	field.setInt(this, value);
	        }
	        else if(type == Long.class || type == long.class) {
	        	long value = cursor.getLong(columnIndex);
	        	field.setLong(this, value);
	        }
	        else if(type == Double.class || type == double.class) {
	        	double value = cursor.getDouble(columnIndex);
				field.setDouble(this, value);
	        }
	        else if(type == Float.class || type == float.class) {
	        	float value = cursor.getFloat(columnIndex);
	        	field.setFloat(this, value);
	        }
	        else if(type == String.class) {
	        	String value = cursor.getString(columnIndex);
	        	field.set(this, value);
	        }
	        else if(type.isEnum()) {
	        	int value = cursor.getInt(columnIndex);
	        	// The stored int is used as an index into the enum's constants in declaration
	        	// order. For example, 2 selects the third constant.
	        	field.set(this, type.getEnumConstants()[value]);
	        }
	        else if(type == Date.class) {
	        	long value = cursor.getLong(columnIndex);
	        	// 0 is read as null, matching the 0 written for a null Date.
	        	field.set(this, value != 0 ? new Date(value) : null);
	        }
	        else if(HelperSQLObject.class.isAssignableFrom(type)) {
		        Class<? extends HelperSQLObject> objectType =
		        		(Class<? extends HelperSQLObject>) type;
	        	long value = cursor.getLong(columnIndex);
				// -1 gives null. Any other value is resolved through the context by type and ID,
				// so the related entity must be findable there.
				HelperSQLObject helperSQLObject = (value != -1 ? context.findEntityByID(objectType, value) : null);
	        	
	        	field.set(this, helperSQLObject);
	        }
	        else {
	        	throw new IllegalArgumentException(
	        			"attempting to store value for field  of unknown type: " + field);
	        }
		} catch (@SuppressWarnings("UnusedParameters") IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fixed after construction. columnNames is _ID followed by each column field's name in the
	 * order PersistenceUtils returns the fields. For example, fields a and b give {_ID, name(a),
	 * name(b)}.
	 */
	private static class Metadata {
		private final String tableName;
		private final String[] columnNames;
		private final Field[] columnFields;
		
		private final Map<Field,String> columnNameCache = new HashMap<>();
		
		public Metadata(Class<?> type) {
			this.tableName = PersistenceUtils.getTableName(type);
			
			this.columnFields = PersistenceUtils.getColumnFields(type);
			
			List<String> columns = new ArrayList<>();
			columns.add(BaseColumns._ID);
			
			for(Field field : columnFields) {
				String columnName = PersistenceUtils.getColumnName(type, field);
				
				columnNameCache.put(field, columnName);
				columns.add(columnName);
			}
			
			this.columnNames = columns.toArray(new String[columns.size()]);
		}

		public String getTableName() {
			return tableName;
		}
		
		/**
		 * Returns null for a field that is not one of this class's column fields.
		 */
		public String getColumnName(Field field) {
			return columnNameCache.get(field);
		}
		
		public Field[] getColumnFields() {
			return this.columnFields; 
		}
		
		public String[] getColumnNames() {
			return columnNames;
		}
	}
}
