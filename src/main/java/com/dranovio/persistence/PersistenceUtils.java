/*
 * Reads persistence annotations by reflection to map a class to its table name and its public
 * annotated fields to column names. getColumnNames ties the pieces together: it takes the fields
 * from getColumnFields and resolves each one's name through getColumnName.
 */
package com.dranovio.persistence;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This class for making mapping with database
 */

public class PersistenceUtils {
	/**
	 * Function to get table name
	 */
	public static String getTableName(Class<?> type) {
		// Stays null when the class has no Table annotation.
		String result = null;

		Table annotation = type.getAnnotation(Table.class);
		if (annotation != null) {
			result = annotation.name();
		}
		
		return result;
	}

	/**
	 * Function for getting column name
	 */
	public static String getColumnName(Class<?> type, Field field) {
		String result = null;

		Column column = field.getAnnotation(Column.class);
		// An index of -1 means the column names itself; any other index selects an entry of the
		// class-level JoinColumns, and the result stays null if that annotation is absent or the
		// index is out of range. The field must carry a Column annotation.
		if (column.joinColumnIndex() == -1) {
			result = column.name();
		} else {
			JoinColumns joinColumns = type.getAnnotation(JoinColumns.class);
			if (joinColumns != null) {
				JoinColumn[] joinColumnList = joinColumns.value();
				if (joinColumnList != null && joinColumnList.length > column.joinColumnIndex()) {
					result = joinColumnList[column.joinColumnIndex()].name();
				}
			}
		}

		return result;
	}

	/**
	 * Function for getting column fields
	 */
	public static Field[] getColumnFields(Class<?> type) {
		List<Field> result = new ArrayList<Field>();
		// getFields returns public fields only, inherited ones included, so non-public fields are
		// never mapped.
		Field[] fields = type.getFields();

		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				result.add(field);
			}
		}

		return result.toArray(new Field[result.size()]);
	}

	public static String[] getColumnNames(Class<?> type) {
		List<String> result = new ArrayList<String>();

		for (Field field : getColumnFields(type)) {
			// Entries follow the order of getColumnFields and are null wherever a join index
			// cannot be resolved.
			result.add(getColumnName(type, field));
		}

		return result.toArray(new String[result.size()]);
	}

	private PersistenceUtils() {
	}

}
