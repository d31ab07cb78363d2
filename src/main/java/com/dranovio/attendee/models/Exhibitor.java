/*
 * Exhibitor rows are held as public fields mapped by @Column to the names in Columns, mostly read
 * and written through plain accessors. Static helpers find an exhibitor by uid in a
 * ManagedObjectContext or create and add one, and list exhibitors matching a predicate through the
 * singleton context. Instance methods link or unlink categories, literature, press releases,
 * videos, extra info and appointments through the context's relationship calls, each naming its
 * link class. getActiveAppointment walks the appointments linked to an exhibitor id and returns
 * the first whose status is not declined or cancelled. getFormattedAddress joins the non-empty
 * address parts into lines.
 */
package com.dranovio.attendee.models;

import android.database.Cursor;
import android.text.TextUtils;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

import java.util.Date;
import java.util.List;

@Table(name="Exhibitor")
public class Exhibitor extends HelperSQLObject
{
	/**
	 * Projection for the appointment query in getActiveAppointment; "_id" and "status" are looked
	 * up by name on the cursor, and Cursor.getColumnIndex gives -1 for a name left out here.
	 */
	static private String[] ACTIVE_APPOINTMENT_COLUMNS = {
			"_id",
			"dateTime",
			"status"
	};

	public static class Columns
	{
		public static final String ADDITIONAL_INFO = "additional_info";
		public static final String ADDRESS = "address";
		public static final String CATEGORY = "category";
		public static final String CITY = "city";
		public static final String COUNTRY = "country";
		public static final String DESC = "desc";
		public static final String DIRTY = "dirty";
		public static final String IMAGE_URL = "imageURL";
		public static final String LOCATION = "location";
		public static final String MINE = "mine";
		public static final String NAME = "name";
		public static final String NAME_FIRST_LETTER = "nameFirstLetter";
		public static final String NORMALIZED_NAME = "normalizedName";
		public static final String NOTE_ID = "note_id";
		public static final String NOTE_DIRTY = "noteDirty";
		public static final String PDF_URL = "pdfURL";
		public static final String PHONE = "phone";
		public static final String PREMATCHED = "prematched";
		public static final String URL = "url";
		public static final String EMAIL = "email";
		public static final String STATE = "state";
		public static final String ZIP_CODE = "zipCode";
		public static final String APPOINTMENTS_ENABLED = "appointmentsEnabled";
		public static final String UID = "uid";
		public static final String VISITED = "visited";
		public static final String CONTACT_ME_DATE = "contactMeDate";
		public static final String CONTACT_ME = "contactMe";
		public static final String EXHIBITOR_HIDDEN = "hide_exh";
		public static final String IS_FEATURED = "isFeatured";
		public static final String IS_NOTE_ADDED = "isNoteAdded";
		public static final String MATCH_TYPE = "matchType";
		public static final String TWITTER_LINK = "twitterLink";
		public static final String FACEBOOK_LINK = "fbLink";
		public static final String GOOGLE_PLUS_LINK = "googleLink";
		public static final String LINKEDIN_LINK = "lnLink";
		public static final String SORT_BOOTH = "sortBooth";
		public static final String SHOW_CODE = "showCode";
		/**
		 * The constant's name differs from its value; the value matches the field
		 * purchasedLeadRetrieval.
		 */
		public static final String LEAD_RETRIEVAL_ORDER = "purchasedLeadRetrieval";
	}

	/**
	 * Keys that often match the column names but not always: DESCRIPTION is "description" while
	 * the column is "desc", and IMAGE is "image" while the column is "imageURL".
	 */
	public static class JSON
	{
		public static final String ADDITIONAL_INFO = "additional_info";
		public static final String ADDRESS = "address";
		public static final String DESCRIPTION = "description";
		public static final String EXHIBITOR_HIDDEN = "hide_exh";
		public static final String IMAGE = "image";
		public static final String LOCATION = "location";
		public static final String ORDER_HOLDER = "orderHolder";
		public static final String COUNTRY = "country";
		public static final String CITY = "city";
		public static final String STATE = "state";
		public static final String ZIP_CODE = "zipCode";
		public static final String APPOINTMENTS_ENABLED = "appointmentsEnabled";
		public static final String EMAIL = "email";
		public static final String IS_FEATURED = "isFeatured";
		public static final String MATCH_TYPE = "matchType";
		public static final String TWITTER_LINK = "twitterLink";
		public static final  String FACEBOOK_LINK= "fbLink";
		public static final String GOOGLE_PLUS_LINK = "googleLink";
		public static final String LINKEDIN_LINK = "lnLink";
		public static final String SHOW_CODE = "showCode";
	}

	@Column( name=Columns.URL )
	public String url;
	@Column( name=Columns.PHONE )
	public String phone;
	@Column(name=Columns.EMAIL)
	public String email;
	@Column( name=Columns.PDF_URL )
	public String pdfURL;
	@Column( name=Columns.NAME_FIRST_LETTER )
	public String nameFirstLetter;
	@Column( name=Columns.NORMALIZED_NAME )
	public String normalizedName;
	/**
	 * Stays 0 until setNoteID is called.
	 */
	@Column( name=Columns.NOTE_ID )
	public long note_id;
	@Column( name=Columns.DIRTY )
	public boolean dirty;
	@Column( name=Columns.NOTE_DIRTY )
	public boolean noteDirty;
	/**
	 * Null until setVisited is called with a date.
	 */
	@Column( name=Columns.VISITED )
	public Date visited;
	@Column( name=Columns.MINE )
	public boolean mine;
	@Column( name=Columns.LOCATION )
	public String location;
	@Column( name=Columns.UID )
	public String uid;
	@Column( name=Columns.PREMATCHED )
	public boolean prematched;
	@Column( name=Columns.ADDRESS )
	public String address;
	@Column( name=Columns.CITY )
	public String city;
	@Column( name=Columns.STATE )
	public String state;
	@Column( name=Columns.ZIP_CODE )
	public String zipCode;
	@Column( name=Columns.COUNTRY )
	public String country;
	@Column( name=Columns.APPOINTMENTS_ENABLED )
	public boolean appointmentsEnabled;
	@Column( name=Columns.NAME )
	public String name;
	@Column( name=Columns.CONTACT_ME_DATE )
	public Date contactMEDate;
	@Column( name=Columns.CONTACT_ME )
	public boolean contactME;
	@Column( name=Columns.EXHIBITOR_HIDDEN )
	public boolean exhibitorHidden;
	@Column( name=Columns.DESC )
	public String desc;
	@Column(name=Columns.IS_FEATURED)
	public boolean isFeatured;
	@Column(name=Columns.IS_NOTE_ADDED)
	public boolean isNoteAdded;
	@Column(name=Columns.MATCH_TYPE)
	public String matchType;
	@Column(name=Columns.TWITTER_LINK)
	public String twitterLink;

	@Column(name=Columns.FACEBOOK_LINK)
	public String fbLink;

	@Column(name=Columns.GOOGLE_PLUS_LINK)
	public String googleLink;

	@Column(name=Columns.LINKEDIN_LINK)
	public String lnLink;

	@Column(name=Columns.IMAGE_URL)
	public String imageURL;

	/**
	 * An int field, so its default is 0 rather than null when nothing was set.
	 */
	@Column(name=Columns.SORT_BOOTH)
	public int sortBooth;
	@Column(name=Columns.CATEGORY)
	public String category;

	@Column( name=Columns.SHOW_CODE )
	public String showCode;
	
	@Column( name=Columns.LEAD_RETRIEVAL_ORDER )
	public boolean purchasedLeadRetrieval;

	public boolean isPurchasedLeadRetrieval() {
		return purchasedLeadRetrieval;
	}

	public void setPurchasedLeadRetrieval(boolean purchasedLeadRetrieval) {
		this.purchasedLeadRetrieval = purchasedLeadRetrieval;
	}

	public boolean isContactME() {
		return contactME;
	}

	public void setContactME(boolean contactME) {
		this.contactME = contactME;
	}

	public String getTwitterLink() {
		return twitterLink;
	}
	public String getMatchType() {
		return matchType;
	}

	public void setMatchType(String matchType) {
		this.matchType = matchType;
	}

	public void setTwitterLink(String twitterLink) {
		this.twitterLink = twitterLink;
	}
	public boolean isFeatured() {
		return isFeatured;
	}
	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}
	public boolean isExhibitorHidden() {
		return exhibitorHidden;
	}
	public void setExhibitorHidden(boolean exhibitorHidden) {
		this.exhibitorHidden = exhibitorHidden;
	}
	/**
	 * Same as the three-argument form with a null sort field and ascending passed as false.
	 */
	public static List<Exhibitor> exhibitorsThatMatchPredicate( String pred )
	{
		return exhibitorsThatMatchPredicate( pred, null, false );
	}

	public String getFbLink() {
		return fbLink;
	}

	public void setFbLink(String fbLink) {
		this.fbLink = fbLink;
	}

	public String getGoogleLink() {
		return googleLink;
	}

	public void setGoogleLink(String googleLink) {
		this.googleLink = googleLink;
	}

	public String getLnLink() {
		return lnLink;
	}

	public void setLnLink(String lnLink) {
		this.lnLink = lnLink;
	}

	public int getSortBooth() {
		return sortBooth;
	}

	public void setSortBooth(int sortBooth) {
		this.sortBooth = sortBooth;
	}

	public String getShowCode()
	{
		return showCode;
	}

	public void setShowCode(String showCode)
	{
		this.showCode = showCode;
	}

	/**
	 * Uses ManagedObjectContext.getInstance() rather than a context from the caller.
	 */
	public static List<Exhibitor> exhibitorsThatMatchPredicate( String pred, String sortField, boolean ascending )
	{
		return ManagedObjectContext.getInstance().getAllExhibitorsThatMatchPredicate( pred, sortField, ascending );
	}

	/**
	 * Finds by uid and, on a miss, creates and adds a new exhibitor, so it never returns null for
	 * a miss. Being static synchronized, it locks Exhibitor.class, and two getExhibitor calls
	 * cannot interleave between the find and the create; direct calls to createNewExhibitor are
	 * outside that lock.
	 */
	public static synchronized Exhibitor getExhibitor( ManagedObjectContext context, String uid )
	{
		Exhibitor returnExhibitor = context.findExhibitorByUID( uid );

		if( returnExhibitor == null )
			returnExhibitor = createNewExhibitor( context, uid );

		return returnExhibitor;
	}

	/**
	 * Lookup only; unlike getExhibitor, a miss creates nothing.
	 */
	public static boolean exists( ManagedObjectContext context, String uid )
	{
		return context.findExhibitorByUID( uid ) != null;
	}

	/**
	 * Does not look for an existing row with this uid, so calling it for a uid already present
	 * adds a second object; getExhibitor does that check first. The id is set to 0 and
	 * setRecordDirty(true) is called before the object goes to addObject.
	 */
	public static Exhibitor createNewExhibitor( ManagedObjectContext context, String uid )
	{
		Exhibitor newExhibitor = new Exhibitor( context );
		newExhibitor.setID( 0L );
		newExhibitor.setUID( uid );
		newExhibitor.setRecordDirty( true );

		context.addObject( newExhibitor );

		return newExhibitor;
	}

	public Exhibitor( ManagedObjectContext context )
	{
		super( context );
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress( String value )
	{
		address = value;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity( String value )
	{
		city = value;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry( String value )
	{
		country = value;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail( String value )
	{
		email = value;
	}

	public String getState()
	{
		return state;
	}

	public void setState( String value )
	{
		state = value;
	}

	public String getZipCode()
	{
		return zipCode;
	}

	public void setZipCode( String value )
	{
		zipCode = value;
	}

	public boolean getAppointmentsEnabled()
	{
		return appointmentsEnabled;
	}

	public void setAppointmentsEnabled( boolean value )
	{
		appointmentsEnabled = value;
	}

	public String getUID()
	{
		return uid;
	}

	public String getCategory()
	{
		return category;
	}

	public String getDescription()
	{
		return desc;
	}

	public String getImageURL()
	{
		return imageURL;
	}
	
	public String getLocation()
	{
		return location;
	}
	
	public boolean isMine()
	{
		return mine;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getNameFirstLetter()
	{
		return nameFirstLetter;
	}
	
	public String getNormalizedName()
	{
		return normalizedName;
	}

	public long getNoteID()
	{
		return note_id;
	}
	
	public String getPDFURL()
	{
		return pdfURL;
	}
	
	public String getPhoneNumber()
	{
		return phone;
	}

	public boolean isPrematched()
	{
		return prematched;
	}

	public String getURL()
	{
		return url;
	}
    
	public boolean getDirty()
	{
		return dirty;
	}

	public boolean isNoteDirty()
	{
		return noteDirty;
	}

	public Date getVisited()
	{
		return visited;
	}
    
	public void setUID( String newUID )
	{
		this.uid = newUID;
	}
    
    /**
     * The category is looked up by uid with "exh" as the second argument, and the result is passed
     * on to addRelationship without a null check.
     */
    public void addCategory( String categoryID )
    {
    	ProductCategory category = context.findExhibitorCategoryByUID( categoryID, "exh" );
    	context.addRelationship( Exhibitor_Category.class, this, category );
    }
    
    /**
     * Despite the parameter name, this takes the category object itself and links it through
     * Exhibitor_Category, the same link class the String overload uses.
     */
    public void addCategory( ProductCategory categoryID )
    {
    	context.addRelationship( Exhibitor_Category.class, this, categoryID );
    }
    
    /**
     * Filter criteria go through their own context method, not addRelationship with a link class.
     */
    public void addFilterCriteriaCategory(ExhibitorFilterCriteria criteriaID)
    {
    	context.addFilterCriteriaToExhibitor(this,criteriaID);
    }
   
    /**
     * Each add and remove pair below passes the same link class with this exhibitor first and the
     * child second, so an add is undone by its matching remove.
     */
    public void addLiterature( ExhibitorLiterature literature )
    {
    	context.addRelationship( Exhibitor_Literature.class, this, literature );
    }
    
    public void removeLiterature( ExhibitorLiterature literature )
    {
    	context.removeRelationship( Exhibitor_Literature.class, this, literature );
    }
    
    public void addPressRelease( ExhibitorPressRelease pressRls)
    {
    	context.addRelationship( Exhibitor_PressRelease.class, this, pressRls );
    }
    
    public void removePressRelease( ExhibitorPressRelease pressRls )
    {
    	context.removeRelationship( Exhibitor_PressRelease.class, this, pressRls );
    }
    
    public void addVideo( ExhibitorVideo video )
    {
    	context.addRelationship( Exhibitor_Video.class, this, video );
    }
    
    public void removeVideo( ExhibitorVideo video )
    {
    	context.removeRelationship( Exhibitor_Video.class, this, video );
    }

	public void addAdditionalInfo( ExhibitorAdditionalInfo exhibitorAdditionalInfo )
	{
		context.addRelationship( Exhibitor_AdditionalInfo.class, this, exhibitorAdditionalInfo );
	}

	public void removeAdditionalInfo( ExhibitorAdditionalInfo exhibitorAdditionalInfo )
	{
		context.removeRelationship( Exhibitor_AdditionalInfo.class, this, exhibitorAdditionalInfo );
	}
	
	public void setDescription( String newDesc )
	{
		desc = newDesc;
	}
	
	public void setImageURL( String newImageURL )
	{
		imageURL = newImageURL;
	}
	
	public void setLocation( String newLocation )
	{
		location = newLocation;
	}
	
	public void setMine( boolean isMine )
	{
		mine = isMine;
	}
	
	public void setName( String newName )
	{
		name = newName;
	}
	
	public void setNameFirstLetter( String newNameFirstLetter )
	{
		nameFirstLetter = newNameFirstLetter;
	}
	
	public void setNormalizedName( String newNormalizedName )
	{
		normalizedName = newNormalizedName;
	}

	public void setNoteID( long newNoteID )
	{
		this.note_id = newNoteID;
	}
	
	public void setPDFURL( String newPdfURL )
	{
		pdfURL = newPdfURL;
	}
	
	public void setPhoneNumber( String newPhone )
	{
		phone = newPhone;
	}

	public void setPrematched( boolean isPrematched )
	{
		prematched = isPrematched;
	}
    
	public void setURL( String newURL )
	{
		url = newURL;
	}
	
	/**
	 * setRecordDirty(true) is called whatever value is passed.
	 */
	public void setDirty( boolean value )
	{
		dirty = value;
		setRecordDirty( true );
	}

	public Date getContactMEDate() {
		return contactMEDate;
	}
	public void setContactMEDate(Date contactMEDate) {
		this.contactMEDate = contactMEDate;
	}
	/**
	 * Also calls setDirty(true), so the exhibitor's own dirty flag becomes true and
	 * setRecordDirty(true) is called as well, even when value is false.
	 */
	public void setNoteDirty( boolean value )
	{
		noteDirty = value;
		setDirty( true );
	}
	
	public boolean isNoteAdded() {
		return isNoteAdded;
	}

	public void setNoteAdded(boolean isNoteAdded) {
		this.isNoteAdded = isNoteAdded;
	}

	public void setVisited( Date visitedDate )
	{
		visited = visitedDate;
	}
	
	/**
	 * Links through Appointment_Exhibitor with this exhibitor first, the class
	 * getActiveAppointment later queries.
	 */
	public void addApointment( Appointment appointment )
	{
		context.addRelationship( Appointment_Exhibitor.class, this, appointment );
	}

	/**
	 * Passes this exhibitor's id to the static form, which uses the singleton context rather than
	 * this object's context.
	 */
	public Appointment getActiveAppointment()
	{
		return getActiveAppointment( getID() );
	}

	/**
	 * Queries Appointment_Exhibitor for rows related to the exhibitor id, sorted on "dateTime",
	 * and returns the first row in that order whose status is not a declined or cancelled code. It
	 * returns null when no appointment is linked or when all of them are declined or cancelled.
	 */
	public static Appointment getActiveAppointment(long id)
	{
		Appointment activeAppointment = null;
		ManagedObjectContext context = ManagedObjectContext.getInstance();
		Cursor cursor = context.queryRelatedEntities( Appointment_Exhibitor.class, Exhibitor.class, id, ACTIVE_APPOINTMENT_COLUMNS, null, "dateTime", true );
		// The finally block closes the cursor on every path: the early break, an empty result, or
		// an exception from findEntityByID.
		try
		{
			if( cursor.moveToFirst() )
			{
				// Column indexes are looked up once before the loop instead of on each row.
				final int COLUMN_ID = cursor.getColumnIndex( "_id" );
				final int COLUMN_STATUS = cursor.getColumnIndex( "status" );
				do
				{
					int appointmentStatus = cursor.getInt( COLUMN_STATUS );

					// the first appointment whose status is none of these inactive codes is the active one
					if( appointmentStatus != AppointmentStatus.DECLINED_BY_EXHIBITOR
							&& appointmentStatus != AppointmentStatus.DECLINED_BY_ATTENDEE
							&& appointmentStatus != AppointmentStatus.CANCELLED_BY_EXHIBITOR
							&& appointmentStatus != AppointmentStatus.CANCELLED_BY_ATTENDEE )
					{
						long id_Appointment = cursor.getLong( COLUMN_ID );
						// Only the id and status come from the cursor; the full Appointment is
						// loaded by id from the context.
						activeAppointment = context.findEntityByID( Appointment.class, id_Appointment );
						break;
					}
				} while( cursor.moveToNext() );
			}
		}
		finally
		{
			cursor.close();
		}

		return activeAppointment;
	}

	/**
	 * Joins the non-empty parts into up to three lines; TextUtils.isEmpty counts null and ""
	 * alike. For example "1 Main St", "Springfield", "IL", "62701", "USA" gives "1 Main
	 * St\nSpringfield, IL 62701\nUSA". With only city "Springfield" and zip "62701" the result is
	 * "Springfield 62701". When every part is empty it returns null, not "".
	 */
	public String getFormattedAddress()
	{
		// This local shadows the field, so the field is always read as this.address below.
		String address = null;

		final boolean hasStreetAddress = !TextUtils.isEmpty( this.address );
		final boolean hasCity = !TextUtils.isEmpty( this.city );
		final boolean hasState = !TextUtils.isEmpty( this.state );
		final boolean hasZipCode = !TextUtils.isEmpty( this.zipCode );
		final boolean hasCountry = !TextUtils.isEmpty( this.country );

		if( hasStreetAddress || hasCity || hasState || hasZipCode || hasCountry )
		{
			StringBuilder str = new StringBuilder();

			if( hasStreetAddress )
			{
				str.append( this.address );
				// A newline is added only when a city, state or zip line follows, so the result never
				// ends with one.
				if( hasCity || hasState || hasZipCode )
					str.append( '\n' );
			}

			// The city is followed by ", " when a state comes next, or by a single space when only
			// a zip follows, and by nothing otherwise.
			if( hasCity )
			{
				str.append( this.city );
				if( hasState )
					str.append( ", " );
				else if( hasZipCode )
					str.append( ' ' );
			}
			if( hasState )
			{
				str.append( this.state );
				if( hasZipCode )
					str.append( ' ' );
			}
			if( hasZipCode )
				str.append( this.zipCode );

			// The newline is added only when text already precedes it, so a country alone, such as
			// "USA", gives just "USA".
			if( hasCountry )
			{
				if( str.length() > 0 )
					str.append( '\n' );
				str.append( this.country );
			}

			address = str.toString();
		}

		return address;
	}

	/**
	 * Gives "" in place of a null name, so the result is never null.
	 */
	public String toString()
	{
		return name == null ? "" : name;
	}
}
