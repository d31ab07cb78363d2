/*
 * Holds the show-wide settings row, mapped column by column onto the Show table: identity, dates
 * and time zone, a set of feature switches, beacon values, and limits. getShow finds the row for
 * the event ids held by SettingsManager. When none exists it calls createNewShow, which uses those
 * ids as the uid, marks the row dirty, registers it and saves the context at once. The addShow*
 * and addFilterGroup methods record many-to-many links through the Show_Session, Show_Speaker and
 * Show_FilterGroup link tables in the same context. The rest are accessors over the public column
 * fields.
 */
package com.dranovio.attendee.models;

import com.dranovio.attendee.SettingsManager;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

/**
 * Class for managing shows table.
 */
@SuppressWarnings("unused")
@Table(name = "Show")
public class Show extends HelperSQLObject
{
      ///////////////////////
      // Base Columns
      ///////////////////////
      public static class Columns
      {
            public static final String UID = "uid";
            public static final String SHOW_CODE = "showCode";
            public static final String NAME = "name";
            public static final String LOCATION = "location";
            public static final String DESCRIPTION = "description";
            public static final String SHOW_START_DATE = "showStartDate";
            public static final String SHOW_END_DATE = "showEndDate";
            public static final String TIME_ZONE = "timeZone";
            public static final String SHOW_APP_URL = "showAppUrl";
            public static final String IS_CONTACT_ME_ENABLED = "isContactMEEnabled";
            public static final String IS_lITERATURE_ENABLED = "isLiteratureEnabled";
            public static final String IS_PRESS_RELEASE_ENABLED = "isPressReleaseEnabled";
            public static final String IS_VIDEO_ENABLED = "isVideoEnabled";
            public static final String IS_MY_EXHIBITOR_ENABLED = "isMyExhibitorsEnabled";
            public static final String IS_SCHEDULE_EXPORT_ENABLED = "isScheduleExportEnabled";
            public static final String IS_SPEAKER_DETAIL_ENABLED = "isSpeakerDetailsEnabled";
            public static final String IS_SESSION_DETAIL_ENABLED = "isSessionDetailsEnabled";
            public static final String IS_BEACONS_ENABLED = "isBeaconsEnabled";
            public static final String APPOINTMENT_START_DATE = "appointmentStartDate";
            public static final String APPOINTMENT_END_DATE = "appointmentEndDate";
            public static final String IS_APPOINTMENTS_ENABLED = "isAppointmentsEnabled";
            public static final String IS_EXHIBITOR_MATCHING_ENABLED = "isExhibitorMatchingEnabled";
            public static final String IS_EXHIBITOR_SEARCHING_ENABLED = "isExhibitorSearchingEnabled";
            public static final String IS_PARENT_PRIMARY = "isParentPrimary";
            public static final String UUID = "UUID";
            public static final String RSSI_VALUE = "rssiValue";
            public static final String SHOULD_PREPEND_SESSION_UID = "shouldPrependSessionUid";
            public static final String IS_SESSION_RAKING_ENABLED = "isSessionRankingEnabled";
            public static final String IS_SPEAKER_RAKING_ENABLED = "isSpeakerRankingEnabled";
            public static final String IS_MY_SCHEDULE_ENABLED = "isMyScheduleEnabled";
            public static final String IS_PATH_TRACING_ENABLED = "isPathTracingEnabled";
            public static final String IS_NPS_ENABLED = "listAllRegistrants";
            public static final String IS_LOCATE_ME_ENABLED = "isLocateMeEnabled";
            public static final String LIST_ALL_REGISTRANTS = "listAllRegistrants";
            public static final String REG_LIST_DOWNLOAD_INTERVAL = "regListDownloadInterval";
            public static final String IS_GIMBAL_MONITORING_ENABLED = "isGimbalMonitoringEnabled";
            public static final String FRIEND_REQUEST_LIMIT = "friendRequestLimit";
            public static final String GAMIFICATION_SUCCESS_THRESHOLD = "gamificationSuccessThreshold";
      }

      ///////////////////////////////////
      //  Columns
      ///////////////////////////////////
      @Column(name = Columns.UID)
      public String uid;
      @Column(name = Columns.SHOW_CODE)
      public String showCode;
      @Column(name = Columns.NAME)
      public String name;
      @Column(name = Columns.LOCATION)
      public String location;
      @Column(name = Columns.DESCRIPTION)
      public String description;
      /**
       * Show dates start at -1 rather than 0; the appointment dates further down keep Java's
       * default of 0.
       */
      @Column(name = Columns.SHOW_START_DATE)
      public long showStartDate = -1;
      @Column(name = Columns.SHOW_END_DATE)
      public long showEndDate = -1;
      /**
       * Default zone ID for a new Show; getTimeZone returns the same ID whenever this field is
       * null.
       */
      @Column(name = Columns.TIME_ZONE)
      public String timeZone = "US/Central";
      @Column(name = Columns.SHOW_APP_URL)
      public String showAppUrl;
      /**
       * Feature switches from here on start false, as boolean fields do in Java; the constructor
       * does not change them.
       */
      @Column(name = Columns.IS_CONTACT_ME_ENABLED)
      public boolean isContactMeEnabled;
      @Column(name = Columns.IS_MY_EXHIBITOR_ENABLED)
      public boolean isMyExhibitorEnabled;
      @Column(name = Columns.IS_lITERATURE_ENABLED)
      public boolean isLiteratureEnabled;
      @Column(name = Columns.IS_PRESS_RELEASE_ENABLED)
      public boolean isPressReleaseEnabled;
      @Column(name = Columns.IS_VIDEO_ENABLED)
      public boolean isVideoEnabled;
      @Column(name = Columns.IS_SCHEDULE_EXPORT_ENABLED)
      public boolean isScheduleExportEnabled;
      @Column(name = Columns.IS_SPEAKER_DETAIL_ENABLED)
      public boolean isSpeakerDetailEnabled;
      @Column(name = Columns.IS_SESSION_DETAIL_ENABLED)
      public boolean isSessionDetailEnabled;
      @Column(name = Columns.IS_BEACONS_ENABLED)
      public boolean isBeaconsEnabled;
      @Column(name = Columns.APPOINTMENT_START_DATE)
      public long appointmentStartDate;
      @Column(name = Columns.APPOINTMENT_END_DATE)
      public long appointmentEndDate;
      @Column(name = Columns.IS_APPOINTMENTS_ENABLED)
      public boolean isAppointmentsEnabled;
      @Column(name = Columns.IS_EXHIBITOR_MATCHING_ENABLED)
      public boolean isExhibitorMatchingEnabled;
      @Column(name = Columns.IS_EXHIBITOR_SEARCHING_ENABLED)
      public boolean isExhibitorSearchingEnabled;
      /**
       * The field and the column constant are both named UUID, so setUUID must use this. to reach
       * the field.
       */
      @Column(name = Columns.UUID)
      public String UUID;
      @Column(name = Columns.RSSI_VALUE)
      public long rssiValue;

      @Column(name = Columns.SHOULD_PREPEND_SESSION_UID)
      public boolean shouldPrependSessionUid;

      @Column(name = Columns.IS_SESSION_RAKING_ENABLED)
      public boolean isSessionRankingEnabled;

      @Column(name = Columns.IS_SPEAKER_RAKING_ENABLED)
      public boolean isSpeakerRankingEnabled;

      @Column(name = Columns.IS_MY_SCHEDULE_ENABLED)
      public boolean isMyScheduleEnabled;

      @Column(name = Columns.IS_PATH_TRACING_ENABLED)
      public boolean isPathTracingEnabled;

      @Column(name = Columns.IS_NPS_ENABLED)
      public boolean isNPSEnabled;

      @Column(name = Columns.IS_LOCATE_ME_ENABLED)
      public boolean isLocateMeEnabled;

      @Column(name = Columns.IS_GIMBAL_MONITORING_ENABLED)
      public boolean isGimbalMonitoringEnabled;

      @Column(name = Columns.LIST_ALL_REGISTRANTS)
      public boolean listAllRegistrants;

      /**
       * Has no accessor in this class; callers read and write the public field directly.
       */
      @Column(name = Columns.IS_PARENT_PRIMARY)
      public boolean isParentPrimary;

      @Column(name = Columns.REG_LIST_DOWNLOAD_INTERVAL)
      public long regListDownloadInterval;

      /**
       * Both int limits below start at 0 until set.
       */
      @Column(name = Columns.FRIEND_REQUEST_LIMIT)
      public int friendRequestLimit;

      @Column(name = Columns.GAMIFICATION_SUCCESS_THRESHOLD)
      public int gamificationSuccessThreshold;

      ///////////////////////////////////
      //  Database Methods
      ///////////////////////////////////
      public static synchronized Show getShow(ManagedObjectContext context)
      {
            // There is one Show per set of valid event ids. createNewShow stores the same value as
            // the uid, so a show created here is found by the next call instead of being created
            // again; the data updater's threads ask at once on a first start, hence synchronized.
            Show show = context.findShowByEventID(SettingsManager.getInstance().getValidEventIds());

            // Nothing is stored yet for the current event ids, for example on first start or after
            // those ids change, so a new row keyed by them is made.
            if (null == show)
            {
                  show = createNewShow(context);
            }

            return show;
      }

      /**
       * Does no lookup of its own; getShow is the path that first checks for an existing row for
       * the same event ids.
       */
      public static Show createNewShow(ManagedObjectContext context)
      {
            Show show = new Show(context);

            // The uid is the current valid event ids, which is what getShow later searches by.
            show.setUid(SettingsManager.getInstance().getValidEventIds());

            show.setRecordDirty(true);

            context.addObject(show);

            // Saved here rather than left to a later save, so the row is stored before the caller
            // gets it back.
            context.save();

            return show;
      }

      ///////////////////////////////////
      //  Base Methods
      ///////////////////////////////////
      public Show(ManagedObjectContext currentContext)
      {
            // Only the context is passed on; every field keeps its declared default.
            super(currentContext);
      }

      ///////////////////////////////////
      //  Accessor Methods
      ///////////////////////////////////
      public String getUid()
      {
            return uid;
      }

      public void setUid(String uid)
      {
            this.uid = uid;
      }

      public String getShowCode()
      {
            return showCode;
      }

      public void setShowCode(String showCode)
      {
            this.showCode = showCode;
      }

      public String getName()
      {
            return name;
      }

      public void setName(String name)
      {
            this.name = name;
      }

      public String getLocation()
      {
            return location;
      }

      public void setLocation(String location)
      {
            this.location = location;
      }

      public String getDescription()
      {
            return description;
      }

      public void setDescription(String description)
      {
            this.description = description;
      }

      public long getShowStartDate()
      {
            return showStartDate;
      }

      public void setShowStartDate(long showStartDate)
      {
            this.showStartDate = showStartDate;
      }

      public long getShowEndDate()
      {
            return showEndDate;
      }

      public void setShowEndDate(long showEndDate)
      {
            this.showEndDate = showEndDate;
      }

      /**
       * Never returns null: after setTimeZone(null), or whenever the field is null, it returns
       * "US/Central"; otherwise it returns the stored zone ID unchanged.
       */
      public String getTimeZone()
      {
            //  fall back to the default timezone
            String returnValue = "US/Central";

            if (null != this.timeZone)
            {
                  returnValue = this.timeZone;
            }

            return returnValue;
      }

      /**
       * Accepts null; getTimeZone then supplies the default zone instead.
       */
      public void setTimeZone(String timeZone)
      {
            this.timeZone = timeZone;
      }

      public String getShowAppUrl()
      {
            return showAppUrl;
      }

      public void setShowAppUrl(String showAppUrl)
      {
            this.showAppUrl = showAppUrl;
      }

      public boolean getIsContactMeEnabled()
      {
            return isContactMeEnabled;
      }

      public void setIsContactMeEnabled(boolean isContactMeEnabled)
      {
            this.isContactMeEnabled = isContactMeEnabled;
      }

      public boolean getIsMyExhibitorEnabled()
      {
            return isMyExhibitorEnabled;
      }

      public void setIsMyExhibitorEnabled(boolean isMyExhibitorEnabled)
      {
            this.isMyExhibitorEnabled = isMyExhibitorEnabled;
      }

      public boolean getIsScheduleExportEnabled()
      {
            return isScheduleExportEnabled;
      }

      public void setIsScheduleExportEnabled(boolean isScheduleExportEnabled)
      {
            this.isScheduleExportEnabled = isScheduleExportEnabled;
      }

      public boolean getIsSpeakerDetailEnabled()
      {
            return isSpeakerDetailEnabled;
      }

      public void setIsSpeakerDetailEnabled(boolean isSpeakerDetailEnabled)
      {
            this.isSpeakerDetailEnabled = isSpeakerDetailEnabled;
      }

      public boolean getIsSessionDetailEnabled()
      {
            return isSessionDetailEnabled;
      }

      public void setIsSessionDetailEnabled(boolean isSessionDetailEnabled)
      {
            this.isSessionDetailEnabled = isSessionDetailEnabled;
      }

      public boolean getIsBeaconsEnabled()
      {
            return isBeaconsEnabled;
      }

      public void setIsBeaconsEnabled(boolean isBeaconsEnabled)
      {
            this.isBeaconsEnabled = isBeaconsEnabled;
      }

      /**
       * Appointment dates are stored and returned as given; neither setter compares start with
       * end.
       */
      public long getAppointmentStartDate()
      {
            return appointmentStartDate;
      }

      public void setAppointmentStartDate(long appointmentStartDate)
      {
            this.appointmentStartDate = appointmentStartDate;
      }

      public long getAppointmentEndDate()
      {
            return appointmentEndDate;
      }

      public void setAppointmentEndDate(long appointmentEndDate)
      {
            this.appointmentEndDate = appointmentEndDate;
      }

      public boolean getIsAppointmentsEnabled()
      {
            return isAppointmentsEnabled;
      }

      public void setIsAppointmentsEnabled(boolean isAppointmentsEnabled)
      {
            this.isAppointmentsEnabled = isAppointmentsEnabled;
      }

      public boolean getIsExhibitorMatchingEnabled()
      {
            return isExhibitorMatchingEnabled;
      }

      public void setIsExhibitorMatchingEnabled(boolean isExhibitorMatchingEnabled)
      {
            this.isExhibitorMatchingEnabled = isExhibitorMatchingEnabled;
      }

      public boolean getIsExhibitorSearchingEnabled()
      {
            return isExhibitorSearchingEnabled;
      }

      public void setIsExhibitorSearchingEnabled(boolean isExhibitorSearchingEnabled)
      {
            this.isExhibitorSearchingEnabled = isExhibitorSearchingEnabled;
      }

      public boolean getIsLiteratureEnabled()
      {
            return isLiteratureEnabled;
      }

      public void setIsLiteratureEnabled(boolean isLiteratureEnabled)
      {
            this.isLiteratureEnabled = isLiteratureEnabled;
      }

      public boolean getIsPressReleaseEnabled()
      {
            return isPressReleaseEnabled;
      }

      public void setIsPressReleaseEnabled(boolean isPressReleaseEnabled)
      {
            this.isPressReleaseEnabled = isPressReleaseEnabled;
      }

      public boolean getIsVideoEnabled()
      {
            return isVideoEnabled;
      }

      public void setIsVideoEnabled(boolean isVideoEnabled)
      {
            this.isVideoEnabled = isVideoEnabled;
      }

      public boolean getIsMyScheduleEnabled()
      {
            return isMyScheduleEnabled;
      }

      public void setIsMyScheduleEnabled(boolean isMyScheduleEnabled)
      {
            this.isMyScheduleEnabled = isMyScheduleEnabled;
      }

      /**
       * The ranking, path tracing, NPS, locate-me and Gimbal getters use the is-prefix form rather
       * than the getIs* form used above.
       */
      public boolean isSessionRankingEnabled()
      {
            return isSessionRankingEnabled;
      }

      public void setIsSessionRankingEnabled(boolean isSessionRankingEnabled)
      {
            this.isSessionRankingEnabled = isSessionRankingEnabled;
      }

      public boolean isSpeakerRankingEnabled()
      {
            return isSpeakerRankingEnabled;
      }

      public void setIsSpeakerRankingEnabled(boolean isSpeakerRankingEnabled)
      {
            this.isSpeakerRankingEnabled = isSpeakerRankingEnabled;
      }

      public boolean isShouldPrependSessionUid()
      {
            return shouldPrependSessionUid;
      }

      public void setShouldPrependSessionUid(boolean shouldPrependSessionUid)
      {
            this.shouldPrependSessionUid = shouldPrependSessionUid;
      }

      public String getUUID()
      {
            return UUID;
      }

      /**
       * The parameter hides the field, hence the this. qualifier.
       */
      public void setUUID(String UUID)
      {
            this.UUID = UUID;
      }

      public long getRssiValue()
      {
            return rssiValue;
      }

      public void setRssiValue(long rssiValue)
      {
            this.rssiValue = rssiValue;
      }

      public boolean isPathTracingEnabled()
      {
            return isPathTracingEnabled;
      }

      public void setIsPathTracingEnabled(boolean isPathTracingEnabled)
      {
            this.isPathTracingEnabled = isPathTracingEnabled;
      }

      public boolean isNPSEnabled()
      {
            return isNPSEnabled;
      }

      public void setIsNPSEnabled(boolean ISNPSEnabled)
      {
            this.isNPSEnabled = ISNPSEnabled;
      }

      public boolean isLocateMeEnabled()
      {
            return isLocateMeEnabled;
      }

      public void setIsLocateMeEnabled(boolean locateMeEnabled)
      {
            isLocateMeEnabled = locateMeEnabled;
      }

      public boolean isGimbalMonitoringEnabled()
      {
            return isGimbalMonitoringEnabled;
      }

      public void setIsGimbalMonitoringEnabled(boolean gimbalMonitoringEnabled)
      {
            isGimbalMonitoringEnabled = gimbalMonitoringEnabled;
      }

      /**
       * Records a Show_Session link between this show and the session through the context; this
       * method does not save, so the link is written by the caller's next save.
       */
      public void addShowSession(Session session)
      {
            context.addRelationship(Show_Session.class, this, session);
      }

      /**
       * Records a Show_Speaker link; Speaker.createNewSpeaker calls this and then saves.
       */
      public void addShowSpeaker(Speaker speaker)
      {
            context.addRelationship(Show_Speaker.class, this, speaker);
      }

      /**
       * Records a Show_FilterGroup link between this show and the group; no save is made here.
       */
      public void addFilterGroup(FilterGroup filterGroup)
      {
            context.addRelationship(Show_FilterGroup.class, this, filterGroup);
      }

      public long getRegListDownloadInterval()
      {
            return regListDownloadInterval;
      }

      /**
       * The interval is stored as given, with no unit conversion or range check.
       */
      public void setRegListDownloadInterval(long regListDownloadInterval)
      {
            this.regListDownloadInterval = regListDownloadInterval;
      }

      public boolean isListAllRegistrants()
      {
            return listAllRegistrants;
      }

      public void setListAllRegistrants(boolean listAllRegistrants)
      {
            this.listAllRegistrants = listAllRegistrants;
      }

      public int getFriendRequestLimit()
      {
            return friendRequestLimit;
      }

      /**
       * Stored as given; a show never set keeps the default limit of 0.
       */
      public void setFriendRequestLimit(int friendRequestLimit)
      {
            this.friendRequestLimit = friendRequestLimit;
      }

      public int getGamificationSuccessThreshold()
      {
            return gamificationSuccessThreshold;
      }

      /**
       * Stored as given, default 0.
       */
      public void setGamificationSuccessThreshold(int gamificationSuccessThreshold)
      {
            this.gamificationSuccessThreshold = gamificationSuccessThreshold;
      }
}
