package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;

import java.util.HashMap;
import java.util.Map;

public abstract class DoubleLinkTable extends HelperSQLObject
{
	@Column( joinColumnIndex=0 )
	public long id_0;
	@Column( joinColumnIndex=1 )
	public long id_1;
	@Column( joinColumnIndex=2 )
	public long id_2;
	
	/**
	 * The link table can be used for two distinct relationships, so indexMap is used to store
	 * the relationships and ordering for the two children.
	 */
	private static final Map<Class<?>, Map<Class<?>, Integer>> indexMap = new HashMap<Class<?>, Map<Class<?>, Integer>>();

	public DoubleLinkTable( ManagedObjectContext context )
	{
		super( context );
		final Class<?> clazz = getClass();
		// The map for each concrete subclass is built on its first construction. A referenced
		// type's index is its position in @JoinColumns, and a type listed twice keeps the later
		// index.
		if( !indexMap.containsKey( clazz ) )
		{
			Map<Class<?>, Integer> m = new HashMap<Class<?>, Integer>();
			indexMap.put( clazz, m );
			JoinColumns joinColumns = clazz.getAnnotation( JoinColumns.class );
			if( joinColumns != null )
			{
				final JoinColumn[] joinColumn = joinColumns.value();
				if( joinColumn != null )
				{
					for( int i=0; i < joinColumn.length; i++ )
					{
						final Class<?> type = joinColumn[i].references();
						m.put( type, i );
					}
				}
			}
		}
	}

	public long getID( Class<? extends HelperSQLObject> type )
	{
		final long id;
		// A type missing from @JoinColumns gives null here, and unboxing it throws
		// NullPointerException. An index of 2 or more throws IllegalArgumentException.
		switch( indexMap.get( getClass() ).get( type ) )
		{
			case 0:
				id = id_0;
				break;
			case 1:
				id = id_1;
				break;
			default:
				throw new IllegalArgumentException();
		}

		return id;
	}
        
        public void setID( Class<? extends HelperSQLObject> type, long id )
        {
		switch( indexMap.get( getClass() ).get( type ) )
		{
			case 0:
				id_0 = id;
				break;
			case 1:
				id_1 = id;
				break;
			default:
				throw new IllegalArgumentException();
		}
        }

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Only the id_0/id_1 pair counts, matching equals. For example, with id_0 = 1 and id_1 =
		// 2: 31 * 1 + 1 = 32, then 31 * 32 + 2 = 994.
		result = prime * result + (int) (id_0 ^ (id_0 >>> 32));
		result = prime * result + (int) (id_1 ^ (id_1 >>> 32));
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		if( obj == null )
			return false;
		// Rows of different subclasses with the same id pair compare equal.
		if( !( obj instanceof DoubleLinkTable ) )
			return false;
		DoubleLinkTable other = (DoubleLinkTable) obj;
		if( id_0 != other.id_0 )
			return false;
		if( id_1 != other.id_1 )
			return false;
		return true;
	}

	/**
	 * Gets the join columns for a DoubleLinkTable from the specified parent
	 * to children so they can be navigated in consistent order. This is needed
	 * since join columns can be defined in any order.
	 * 
	 * @param relationship The type of relationship between parent and child
	 * @param parentType The parent object in the relationship
	 * @return The JoinColumn objects in order [parent, child]
	 */
	public static JoinColumn[] getJoinColumns( Class<? extends DoubleLinkTable> relationship, Class<?> parentType )
	{
		JoinColumn[] joinColumnsInOrder = null;
		JoinColumns joinColumns = relationship.getAnnotation( JoinColumns.class );
		if( joinColumns != null )
		{
			JoinColumn[] joinColumn = joinColumns.value();
			// At least two join columns must be declared. If neither one references parentType, B
			// is placed first as the parent.
			JoinColumn joinColumnA = joinColumn[0];
			JoinColumn joinColumnB = joinColumn[1];
			if( joinColumnA.references() == parentType )
				joinColumnsInOrder = new JoinColumn[] {joinColumnA, joinColumnB};
			else
				joinColumnsInOrder = new JoinColumn[] {joinColumnB, joinColumnA};
		}
		// Null when the class has no @JoinColumns annotation.
		return joinColumnsInOrder;
	}
}
