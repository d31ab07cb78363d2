/*
 * Event rows are held as persisted public fields, each tied by @Column to a name from the nested
 * Columns constants, with plain getters and setters around them. The start time is not stored:
 * getStartTime formats it from dateTime on every call. Setting the dirty flag also calls the
 * inherited setRecordDirty.
 */
package com.dranovio.attendee.models;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.persistence.annotation.Column;

import java.util.Date;

public class Event extends HelperSQLObject
{
	public static class Columns
	{
		public static final String CALENDAR_EVTID = "calendarEventId";
		public static final String DATESTRING = "dateString";
		public static final String DATETIME = "dateTime";
		public static final String DIRTY = "dirty";
		public static final String ENDDATETIME = "endDateTime";
		public static final String HIDDEN = "hidden";
		public static final String LOCATION = "location";
		public static final String UID = "uid";
		public static final String MINE = "mine";
	}

	/**
	 * Key strings kept beside the column names but spelled differently in places, such as
	 * "datetime" against Columns.DATETIME "dateTime" and "start_date"/"end_date" against
	 * "dateTime"/"endDateTime", so one set cannot stand in for the other.
	 */
	public static class JSON
	{
		public static final String DATETIME = "datetime";
		public static final String ENDDATE = "end_date";
		public static final String LOCATION = "location";
		public static final String STARTDATE = "start_date";
		public static final String UID = "uid";
	}
        
        @Column( name=Columns.UID )
	public String uid;
	@Column( name=Columns.DATESTRING )
	public String dateString;
	@Column( name=Columns.DATETIME )
	public Date dateTime;
	@Column( name=Columns.ENDDATETIME )
	public Date endDateTime;
        @Column( name=Columns.DIRTY )
	public boolean dirty;
        @Column( name=Columns.HIDDEN )
        public boolean hidden;
        @Column( name=Columns.LOCATION )
        public String location;
        @Column( name=Columns.MINE )
        public boolean mine;
        /**
         * A long with no value assigned stays 0 until setCalendarEventId is called.
         */
        @Column( name=Columns.CALENDAR_EVTID )
        public long calendarEventId;
	
	private String startTime;

	public Event( ManagedObjectContext context )
	{
		super( context );
	}
    
	public String getUID()
	{
		return this.uid;
	}
    
	public String getDateString()
	{
		return this.dateString;
	}

	public Date getDateTime()
	{
		return this.dateTime;
	}
	public Date getEndDateTime()
	{
		return this.endDateTime;
	}

	public boolean isDirty()
	{
		return dirty;
	}
        
        public boolean isHidden()
        {
                return hidden;
        }
        
        public String getLocation()
        {
                return location;
        }

        public boolean isMine()
        {
                return mine;
        }

	/**
	 * Recomputes the text from dateTime through AttendeeApp.formatTime on each call and gives null
	 * when dateTime is null, so a later setDateTime shows up on the next call without any refresh
	 * step.
	 */
	public String getStartTime()
	{
		if( dateTime != null )
			startTime = AttendeeApp.formatTime( dateTime );
		else
			startTime = null;

		return this.startTime;
	}

	public void setUID( String newUID )
	{
		this.uid = newUID;
	}

	public void setDateString( String newDateString )
	{
		this.dateString = newDateString;
	}

	public void setDateTime( Date value )
	{
		this.dateTime = value;
	}

	public void setEndDateTime( Date value )
	{
		this.endDateTime = value;
	}

	/**
	 * setRecordDirty(true) is called whatever value is passed, so even clearing the flag with
	 * false still makes that call.
	 */
	public void setDirty( boolean value )
	{
		dirty = value;
		setRecordDirty( true );
	}
        
        public void setHidden( boolean isHidden )
        {
                hidden = isHidden;
        }
        
        public void setLocation( String newLocation )
        {
                location = newLocation;
        }

        public void setMine( boolean isMine )
        {
                mine = isMine;
        }

        public long getCalendarEventId()
        {
                return calendarEventId;
        }

        public void setCalendarEventId( long calendarEventId)
        {
                this.calendarEventId = calendarEventId;
        }

}
