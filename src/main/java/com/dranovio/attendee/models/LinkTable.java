/*
 * Join-table rows link two entities by ID. id_0 and id_1 hold the two join column values. The
 * first instance of each subclass reads that subclass's @JoinColumns annotation and records, in a
 * static map, which referenced class goes with index 0 and which with 1. getID and setID use that
 * map to read or write the ID column for a given entity type. Equality and hashing depend only on
 * the two IDs.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;

import java.util.HashMap;
import java.util.Map;

public abstract class LinkTable extends HelperSQLObject {
	@Column(joinColumnIndex=0)
	public long id_0;

	@Column(joinColumnIndex=1)
	public long id_1;

	/**
	 * Maps each subclass to a map from referenced class to column index 0 or 1.
	 */
	private static final Map<Class<?>,Map<Class<?>,Integer>> indexMap = new HashMap<>();
	
	public LinkTable(ManagedObjectContext context) {
		super(context);
		
		Class<?> clazz = this.getClass();
		// A subclass without @JoinColumns still gets an empty map. Later type lookups then give
		// null, and unboxing that null throws NullPointerException.
		if(!indexMap.containsKey(clazz)) {
			Map<Class<?>,Integer> indexes = new HashMap<>();
			indexMap.put(clazz, indexes);
			
			JoinColumns joinColumns = clazz.getAnnotation(JoinColumns.class);
			if(joinColumns != null) {
				JoinColumn[] joinColumn = joinColumns.value();
				
				if(joinColumn != null) {
					for(int i=0;i<joinColumn.length;i++) {
						Class<?> type = joinColumn[i].references();
						// If both join columns reference the same class, the later index wins, so
						// that class maps to 1.
						indexes.put(type, i);
					}
				}
			}
		}
	}
	
	/**
	 * An unknown type gives a null index, and unboxing it throws NullPointerException. The catch
	 * repeats the lookup once and rethrows the first exception if it fails again. An index other
	 * than 0 or 1 throws IllegalArgumentException.
	 */
	public long getID(Class<? extends HelperSQLObject> type) {
        try {
            int i = indexMap.get(getClass()).get(type);
            switch(i) {
                case 0 : return id_0;
                case 1 : return id_1;
                default : throw new IllegalArgumentException();
            }
        } catch(NullPointerException ne) {
            try {
                int i = indexMap.get(getClass()).get(type);
                switch(i) {
                    case 0 : return id_0;
                    case 1 : return id_1;
                    default : throw new IllegalArgumentException();
                }
            } catch(NullPointerException e) {
                throw ne;
            }
        }
    }
	
	public long getID_0() {
		return id_0;
	}
	
	/**
	 * A non-null i picks the column directly without the type lookup. With a null i, the column
	 * comes from the type, and a type that is not found ends in the original NullPointerException.
	 */
	public void setID(Class<? extends HelperSQLObject> type, long id, Integer i) {
        try {
            if(i == null) {
                i = indexMap.get(getClass()).get(type);
                switch(i) {
                case 0 : id_0 = id; break;
                case 1 : id_1 = id; break;
                default : throw new IllegalArgumentException();
            }
                } else {
            switch(i) {
                case 0 : id_0 = id; break;
                case 1 : id_1 = id; break;
                default : throw new IllegalArgumentException();
            }
        }
        } catch(NullPointerException ne) {
		try {
			i = indexMap.get(getClass()).get(type);
			switch(i) {
			case 0 : id_0 = id;
			case 1 : id_1 = id; break;
			default : break;
			}
			throw new IllegalArgumentException();
		} catch(NullPointerException e) {
			throw ne;
		}
	}
	}
	
	/**
	 * Folds each long's high and low 32 bits into an int using the multiplier 31. For example,
	 * id_0 = 1 and id_1 = 2 give 31 * (31 * 1 + 1) + 2 = 994.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id_0 ^ (id_0 >>> 32));
		result = prime * result + (int) (id_1 ^ (id_1 >>> 32));
		return result;
	}

	/**
	 * Compares only id_0 and id_1. The row id and the subclass are ignored, so rows of different
	 * link classes with the same pair of IDs are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LinkTable))
			return false;
		LinkTable other = (LinkTable) obj;
		if (id_0 != other.id_0)
			return false;
		if (id_1 != other.id_1)
			return false;
		return true;
	}

	// helper methods
	
	public static JoinColumn[] getJoinColumns(
			Class<? extends LinkTable> relationship,
			Class<?> parentType) {
		
		// Returns null when the annotation is absent. Otherwise it reads the first two entries and
		// puts the one referencing parentType first. For example, columns referencing (A, B) with
		// parentType B give (B's column, A's column).
		JoinColumns joinColumns = relationship.getAnnotation(JoinColumns.class);
		
		JoinColumn[] columns = null;
		
		if(joinColumns != null) {
			JoinColumn[] joinColumn = joinColumns.value();
			
			JoinColumn joinColumnA = joinColumn[0];
			JoinColumn joinColumnB = joinColumn[1];
			
			columns = joinColumnA.references() == parentType ?
					new JoinColumn[] { joinColumnA, joinColumnB } :
					new JoinColumn[] { joinColumnB, joinColumnA };
		}
		
		return columns;
	}
}
