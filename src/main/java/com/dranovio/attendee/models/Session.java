package com.dranovio.attendee.models;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinTable;
import com.dranovio.persistence.annotation.OneToOne;
import com.dranovio.persistence.annotation.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "Session")
public class Session extends Event {

	/**
	 * Keys used in JSON payloads. Several differ from the column names (description versus desc,
	 * exclude versus excludeFromAllSessions), so the two sets cannot be swapped. Keys such as
	 * speakers, handouts and creditHours have no column in Columns; the shown code keeps that data
	 * in link or child tables instead.
	 */
	public static class JSON extends Event.JSON {
		public final static String NAME = "name";
		public final static String EXCLUDE = "exclude";
		public final static String IS_SOLDOUT = "isSoldOut";
		public final static String DESCRIPTION = "description";
		public final static String LOCATION = "location";
		public final static String TYPE = "type";
		public final static String IMAGE_URL = "image";
		public final static String CREDIT_HOURS = "creditHours";
		public final static String COST = "cost";
		public final static String SHOW_CODE = "showCode";
		public final static String IS_PARENT = "isParent";
		public final static String IS_PARENT_PRIMARY = "isParentPrimary";
		public final static String PARENT_UID = "parentUid";
		public final static String ALERTMESSAGE = "alertMessage";
		public final static String SESSIONEVAL = "sessionEval";
		public final static String ALERTTITLE = "alertTitle";
		public final static String MINE = "mine";
		public final static String CONFLICT = "conflict";
		public final static String AUTOGEN = "autogen";
		public final static String SPEAKERS = "speakers";
		public final static String HANDOUTS = "handouts";
		public final static String DEPENDENTID = "dependentId";
		public final static String ELIGIBLETOADD = "eligibleToAdd";
		public final static String DURATION = "duration";
		public final static String IS_GAMIFICATION_ADDED = "isGamificationAdded";

	}

	public static class Columns extends Event.Columns {
		public final static String NAME = "name";
		public final static String EXCLUDE = "excludeFromAllSessions";
		public final static String IS_SOLDOUT = "isSoldOut";
		public final static String DESCRIPTION = "desc";
		public final static String TYPE = "type";
		public final static String IMAGE_URL = "imageURL";
		public final static String CATEGORY = "category";
		public final static String COST = "cost";
		public final static String SHOW_CODE = "showCode";
		public final static String IS_PARENT = "isParent";
		public final static String IS_PARENT_PRIMARY = "isParentPrimary";
		public final static String PARENT_UID = "parentUid";
		public final static String IS_NOTE_ADDED = "isNoteAdded";
		public final static String IS_RATE_ADDED = "isRateAdded";
		public final static String ALERTMESSAGE = "alertMessage";
		public final static String SESSIONEVAL = "sessionEval";
		public final static String ALERTTITLE = "alertTitle";
		public final static String DEPENDENTID = "dependentId";
		public final static String ELIGIBLETOADD = "eligibleToAdd";
		public final static String DURATION = "duration";
		public static final String IS_GAMIFICATION_ADDED = "isGamificationAdded";
	}

	@Column(name = Columns.NAME)
	public String name;

	@Column(name = Columns.EXCLUDE)
	public boolean excludeFromAllSessions;

	@Column(name = Columns.IS_SOLDOUT)
	public boolean isSoldOut;

	@Column(name = Columns.DESCRIPTION)
	public String desc;

	@Column(name = Columns.TYPE)
	public String type;

	@Column(name = Columns.CATEGORY)
	public String category;

	@Column(name = Columns.IMAGE_URL)
	public String imageURL;

	@Column(name = Columns.COST)
	public double cost;

	@Column(name = Columns.SHOW_CODE)
	public String showCode;

	@Column(name = Columns.IS_PARENT)
	public boolean isParent;

	@Column(name = Columns.PARENT_UID)
	public String parentUid;

	@Column(name = Columns.IS_PARENT_PRIMARY)
	public boolean isParentPrimary;

	@Column(name = Columns.IS_NOTE_ADDED)
	public boolean isNoteAdded;

	@Column(name = Columns.IS_RATE_ADDED)
	public boolean isRateAdded;

	@Column(name = Columns.ALERTMESSAGE)
	public String alertmessage;

	@Column(name = Columns.ALERTTITLE)
	public String alerttitle;

	@Column(name = Columns.SESSIONEVAL)
	public String sessionEval;

	@Column(name = Columns.DEPENDENTID)
	public String dependentId;

	/**
	 * Added to the start time in milliseconds by getEndTime, so it is treated as a millisecond
	 * count.
	 */
	@Column(name = Columns.DURATION)
	public long duration;

	@Column(name = Columns.ELIGIBLETOADD)
	public boolean eligibleToAdd;

	@Column(name = Columns.IS_GAMIFICATION_ADDED)
	public boolean isGamificationAdded;

	/**
	 * Cached formatted end time with no column mapping; it is null until getEndTime computes it
	 * and is reset by setDateTime and setDuration.
	 */
	private String endTime;

	/**
	 * Loaded through the Show_Session join table rather than stored as a column on this row.
	 */
	@OneToOne
	@JoinTable(Show_Session.class)
	public Show show;

	public Session(ManagedObjectContext context) {
		super(context);
	}

	/**
	 * Find-or-create: returns the stored session for uid, or a newly created and saved one linked
	 * to show when none exists. The show argument is only used on the create path.
	 */
	public static Session getSession(ManagedObjectContext context, String uid, Show show) {
		Session session = context.findSessionByUID(uid);

		if (session == null) {
			session = createNewSession(context, uid, show);
		}

		return session;
	}

	/**
	 * True when the context already holds a session with this uid; nothing is created.
	 */
	public static boolean exists(ManagedObjectContext context, String uid) {
		Session session = context.findSessionByUID(uid);
		return session != null;
	}

	/**
	 * Builds a session with only its uid set, marks it dirty and registers it with the context
	 * before saving.
	 */
	public static Session createNewSession(ManagedObjectContext context, String uid, Show show) {

		Session session = new Session(context);
		session.setUID(uid);
		session.setRecordDirty(true);
		context.addObject(session);
		// The new session is saved before it is passed to show.addShowSession, and the context is
		// saved again afterwards. With a null show the second save runs with no link made.
		context.save();

		if (show != null) {
			show.addShowSession(session);
		}

		context.save();
		return session;
	}

	/**
	 * Stores a Session_Handouts row pairing this session with the handout; the handout itself is
	 * not created here.
	 */
	public void addHandout(SessionHandout sessionHandout) {
		context.addRelationship(Session_Handouts.class, this, sessionHandout);
	}

	public String getCategory() {
		return category;
	}

	public double getCost() {
		return cost;
	}

	public String getDescription() {
		return desc;
	}

	public long getDuration() {
		return duration;
	}

	public String getShowCode() {
		return showCode;
	}

	public String getAlertmessage() {
		return alertmessage;
	}

	public void setAlertmessage(String alertmessage) {
		this.alertmessage = alertmessage;
	}

	public String getAlerttitle() {
		return alerttitle;
	}

	public void setAlerttitle(String alerttitle) {
		this.alerttitle = alerttitle;
	}

	public String getSessionEval() {
		return sessionEval;
	}

	public void setSessionEval(String sessionEval) {
		this.sessionEval = sessionEval;
	}

	public void setShowCode(String showCode) {
		this.showCode = showCode;
	}

	/**
	 * Stores a Session_FilterCriteria row pairing this session with the given criteria.
	 */
	public void addSessionFilterCriteria(SessionsFilterCriteria sessionsFilterCriteria) {
		context.addRelationship(Session_FilterCriteria.class, this, sessionsFilterCriteria);
	}

	/**
	 * Lazily derives and caches the display end time. A null start time leaves the cache null, so
	 * the method returns null and retries on the next call.
	 */
	public String getEndTime() {
		if (this.endTime == null) {
			Date startTime = getDateTime();
			if (startTime != null) {
				// Example: a start of 09:00 and a duration of 5,400,000 ms give 10:30, which is
				// formatted by AttendeeApp.formatTime.
				long endDateMillis = startTime.getTime() + getDuration();
				Date date = new Date(endDateMillis);
				this.endTime = AttendeeApp.formatTime(date);
			}
		}

		return this.endTime;
	}

	public String getImageURL() {
		return this.imageURL;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return this.type;
	}

	public boolean getIsSoldOut() {
		return this.isSoldOut;
	}

	public void setIsSoldOut(boolean isSoldOut) {
		this.isSoldOut = isSoldOut;
	}

	public boolean isExcludeFromAllSessions() {
		return excludeFromAllSessions;
	}

	public void setExcludeFromAllSessions(boolean excludeFromAllSessions) {
		this.excludeFromAllSessions = excludeFromAllSessions;
	}

	@Override
	public void setDateTime(Date value) {
		super.setDateTime(value);
		// Clears the cached end time so the next getEndTime call recomputes it from the new start.
		this.endTime = null;
	}

	@Override
	public void setEndDateTime(Date value) {
		super.setEndDateTime(value);
	}

	public void setCategory(String newCategory) {
		category = newCategory;
	}

	public void setCost(double newCost) {
		cost = newCost;
	}

	public void setDescription(String newDesc) {
		desc = newDesc;
	}

	public void setDuration(long newDuration) {
		duration = newDuration;
		// Clears the cached end time, because it depends on the duration.
		this.endTime = null;
	}

	public void setImageURL(String newImageURL) {
		imageURL = newImageURL;
	}

	public void setName(String newName) {
		name = newName;
	}

	public void setType(String newType) {
		type = newType;
	}

	public boolean getIsParent() {
		return this.isParent;
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}

	public String isParentUid() {
		return this.parentUid;
	}

	public void setParentUid(String parentUid) {
		this.parentUid = parentUid;
	}

	public String getParentUid() {
		return this.parentUid;
	}

	public boolean getIsParentPrimary() {
		return this.isParentPrimary;
	}

	public void setIsParentPrimary(boolean isParentPrimary) {
		this.isParentPrimary = isParentPrimary;
	}

	public boolean isNoteAdded() {
		return isNoteAdded;
	}

	public void setIsNoteAdded(boolean isNoteAdded) {
		this.isNoteAdded = isNoteAdded;
	}

	public boolean isRateAdded() {
		return isRateAdded;
	}

	public void setIsRateAdded(boolean isRateAdded) {
		this.isRateAdded = isRateAdded;
	}

	/**
	 * Uses the shared context and the predicate "mine=1", built from the JSON key MINE, and
	 * returns the untyped list that query yields.
	 */
	public static List getMySessions() {
		ManagedObjectContext moContext = ManagedObjectContext.getInstance();
		return moContext.getAllSessionUidsThatMatchPredicate(
				String.format("%s=1", JSON.MINE));
	}

	/**
	 * Same query with no sorting.
	 */
	public static List<Session> sessionsThatMatchPredicate(String pred) {
		return sessionsThatMatchPredicate(pred, null, false);
	}

	/**
	 * Runs pred against the Session table on a freshly opened backend and closes the backend
	 * before returning.
	 */
	public static List<Session> sessionsThatMatchPredicate(String pred, String sortField, boolean ascending) {

		ManagedObjectContext moContext = ManagedObjectContext.getInstance();
		CSAttendeeSQL backend = moContext.openBackend();
		List<Session> events = backend.getAllEntitiesOfType(
				Session.class,
				moContext,
				pred);
		// Sorting is skipped when sortField is null or empty, so the order is whatever the backend
		// returned; otherwise EntityComparator orders the list in place by that field.
		if (sortField != null && !sortField.equals(""))
			Collections.sort(events, new ManagedObjectContext.EntityComparator(sortField, ascending));

		moContext.closeBackend();
		return events;
	}

	/**
	 * True when any conflict relation recorded for this session points, through its session2Uid,
	 * at a session marked mine=1.
	 */
	public boolean conflictsWithAnyMySessions() {

		ArrayList<Session_x_Session_Relation> sessionXSessionRelations = context
				.findConflictIdsBySessionUid(getUID());

		// The mine=1 query only runs when at least one conflict relation exists.
		if (sessionXSessionRelations.size() > 0) {

			// collect the uids of the sessions marked as mine
			List<Event> mySessions = context.getAllSessionsThatMatchPredicate("mine=1", null, true);

			List<String> myUids = new ArrayList<String>();
			for (Event mSession : mySessions) {
				myUids.add(mSession.getUID());
			}

			// Returns on the first match. Example: relations to uids A and B with mine uids [B, C]
			// return true when B is reached; with mine [C] the result is false.
			for (int i = 0; i < sessionXSessionRelations.size(); i++) {
				for (String uids : myUids) {
					if (uids.equals(sessionXSessionRelations.get(i).getSession2Uid())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public ArrayList<String> getAutoGenSessions() {

		ArrayList<Session_x_Session_Relation> sessionXSessionRelations = context
				.findAutoGenIdsBySessionUid(getUID());

		ArrayList<String> autoGenList = new ArrayList();
		for (Session_x_Session_Relation sessionRelation : sessionXSessionRelations) {
			Session session = context.findSessionByUID(sessionRelation.getSession2Uid());
			// Relations whose session2Uid matches no stored session are skipped, so the list can
			// be shorter than the relation count.
			if (session != null) {
				autoGenList.add(session.getName());
			}
		}
		return autoGenList;
	}

	/**
	 * Builds a label-to-value map from this session's Session_CreditHours rows. When two rows
	 * share a label, the later row's value replaces the earlier one; with no rows the map is
	 * empty.
	 */
	public Map<String, String> parseCreditHours() {
		Map<String, String> creditsMap = new HashMap<>();

		ArrayList<Session_CreditHours> creditHoursArrayList = context.findSession_CreditHoursByUid(getUID());

		for (int i = 0; i < creditHoursArrayList.size(); i++) {
			creditsMap.put(creditHoursArrayList.get(i).getCreditLabel(), creditHoursArrayList.get(i).getCreditValue());
		}
		return creditsMap;
	}

	/**
	 * Deletes only the Session_Speaker link row; the Speaker record is left in place.
	 */
	public void removeSpeaker(Speaker speaker) {
		context.removeRelationship(Session_Speaker.class, this, speaker);
	}

	public String getDependentId() {
		return dependentId;
	}

	public void setDependentId(String dependentId) {
		this.dependentId = dependentId;
	}

	public boolean isEligibleToAdd() {
		return eligibleToAdd;
	}

	public void setEligibleToAdd(boolean eligibleToAdd) {
		this.eligibleToAdd = eligibleToAdd;
	}

	@Override
	public String toString() {
		// Returns the empty string instead of "null" for an unnamed session.
		return name == null ? "" : name;
	}

	public boolean isGamificationAdded() {
		return isGamificationAdded;
	}

	public void setGamificationAdded(boolean gamificationAdded) {
		isGamificationAdded = gamificationAdded;
	}
}
