/*
 * Applies an appointments response to the shared ManagedObjectContext, then records the server's
 * update id and broadcasts refresh intents. Exhibitor appointments are applied only when their
 * exhibitor already exists. Personal appointments attach to the exhibitor with uid "OTHER", and
 * only when that exhibitor exists. The static flags are shared by all instances.
 * executeTriggeredByGCM raises a flag that the next setResultsData call consumes to decide whether
 * status changes become broadcast messages. hasExecuted is false from construction until
 * setResultsData finishes.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.webservices.JSONWebServiceDAO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AppointmentsWebAction extends AuthenticatedWebAction {

	/**
	 * Read and cleared at the start of setResultsData, so only the one response that follows
	 * carries the GCM origin.
	 */
	private static boolean isTriggeredByGCM = false;
	private static boolean hasExecuted = false;
	
	/**
	 * Static, so constructing any new instance resets it to false, even while an earlier one is
	 * still running.
	 */
	public static boolean hasExecuted(){
		return hasExecuted;
	}

	public AppointmentsWebAction() {
		super();
		setAction("appointmentsList.jsp");
		// The request carries whatever update id saveLastUpdateId stored on a previous run.
		setLastUpdateId(this.savedLastUpdateId());
		hasExecuted = false;
	}

	@Override
	public void setResultsData(Object resultsData) {

		JSONObject results = (JSONObject) resultsData;
		// Copied and cleared before any parsing, so a failure later in this method still leaves
		// the flag cleared for the next run.
		boolean triggeredByGCM = isTriggeredByGCM;
		isTriggeredByGCM = false;

		ManagedObjectContext mContext = ManagedObjectContext.getInstance();

		JSONArray exhApptArray = (JSONArray) results.get(JSON.EXH_APPT);
		JSONArray psnApptArray = (JSONArray) results.get(JSON.PERSONAL_APPT);

		boolean hasExhAdds = false;
		boolean hasPsnAdds = false;

		if (exhApptArray != null && !exhApptArray.isEmpty()) {
			hasExhAdds = true;
		}
		if (psnApptArray != null && !psnApptArray.isEmpty()) {
			hasPsnAdds = true;
		}

		if (hasExhAdds) {

			for (int i = 0; i < exhApptArray.size(); i++) {
				JSONObject ex_appt = (JSONObject) exhApptArray.get(i);

				// appointment data
				String uid = (String) ex_appt.get("uid");

				// Get Exhibitor related data from appointment
				String exhibitorUID = (String) ex_appt.get("exhibitor");
				String apptType = (String) ex_appt.get("apptType");

				// Only handle appointments whose exhibitor already exists
				if (Exhibitor.exists(mContext, exhibitorUID)) {
					Exhibitor exh = Exhibitor.getExhibitor(mContext, exhibitorUID);

					// Get Appointment object by uid or create new one
					Appointment appointment = Appointment.getAppointment(mContext, uid);
					// Captured before the status is overwritten, so a change of status can unhide
					// the appointment further down.
					int oldStatus = appointment.getStatus();
					appointment.setLocation((String) ex_appt.get("location"));
					appointment.setType(apptType);
					appointment.setExhibitor(exh);
					exh.addApointment(appointment);

					// start_date and end_date must be present as JSON integers, because the Long
					// casts and longValue calls have no fallback.
					Long miliseconds = ((Long) ex_appt.get("start_date")).longValue();
					Date date = AttendeeCalendar.getDate(miliseconds);

					appointment.setDateTime(date);

					// set date display version
					SimpleDateFormat sdf = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
					// Uses the show calendar's time zone, so the stored display date is the
					// show-local day rather than the device's day.
					sdf.setTimeZone(AttendeeCalendar.getTimeZone());
					appointment.setDateString(sdf.format(appointment.getDateTime()));

					Date endDate = AttendeeCalendar.getDate(((Long) ex_appt.get("end_date")).longValue());
					appointment.setEndDateTime(endDate);

					// A missing status counts as 0. The server sends status as a string, so it is
					// parsed.
					int newStatus = 0;
					if (ex_appt.get("status") != null) {
						newStatus = Integer.parseInt((String) ex_appt.get("status"));
					}
					// A status change makes the appointment unread and, through the oldStatus
					// check, visible again. For example, going from 1 to 3 gives read false and
					// hidden false.
					if(appointment.getStatus() != newStatus){
						appointment.setRead(false);
					}
					
					appointment.setStatus(newStatus);

					if (oldStatus != appointment.getStatus()) {
						appointment.setHidden(false);
					}
					
					appointment.setRecordDirty(true);

					// A visible appointment makes its exhibitor one of mine
					if (!appointment.isHidden() && !exh.isMine()) {
						exh.setMine(true);
						exh.setDirty(true);						
					}
					
					// Add GCM Message for status change
					if (triggeredByGCM && !appointment.isHidden() && !appointment.isRead() &&
						appointment.getStatus() >= 2 && 
						appointment.getStatus() <= 6) {

							// The message is keyed by uid plus status. For example, uid "A7" with
							// status 3 gives "A73", so each status of an appointment has its own
							// message and repeats of that status reuse it. Messages are made only
							// for statuses 2 through 6.
							BroadcastMessage message = BroadcastMessage.getMessage(mContext, uid + appointment.getStatus());
							message.setSubject("Appointment Status Update");

							StringBuilder msgString = new StringBuilder();

							Long dateLong = (Long) ex_appt.get("start_date");

							DateFormat df = android.text.format.DateFormat.getTimeFormat(AttendeeApp.getContext());
							df.setTimeZone(AttendeeCalendar.getTimeZone());

							String dateSuffix = AttendeeApp.getShowTimeZoneForDisplay(appointment.getDateTime());

							// The body is a <br/>-separated block: the exhibitor name, the date
							// string, the start–end time range with the time-zone suffix, then the
							// status description.
							msgString.append(exh.getName()).append("<br/>")
								.append(appointment.getDateString()).append("<br/>")
								.append(df.format(appointment.getDateTime())).append(" - ").append(df.format(appointment.getEndDateTime()))
								.append(" " + dateSuffix).append("<br/>")
								.append(AppointmentStatus.getStatusDescription(appointment.getStatus()));

							message.setBody(msgString.toString());
							message.setDateTime(AttendeeCalendar.getDate(dateLong));
							message.setRead(false);
							message.setRecordDirty(true);
							mContext.save();
					}
				}
			}
		}

		if (hasPsnAdds) {

			for (int i = 0; i < psnApptArray.size(); i++) {

				JSONObject psn_appt = (JSONObject) psnApptArray.get(i);

				String uid = (String) psn_appt.get("uid");
				// Without an "OTHER" exhibitor, personal appointments are skipped without any
				// notice.
				if (Exhibitor.exists(mContext, "OTHER")) {
					Exhibitor exh = Exhibitor.getExhibitor(mContext, "OTHER");
					Appointment appointment = Appointment.getAppointment(mContext, uid);
					appointment.setLocation("N/A");
					appointment.setDescription((String) psn_appt.get("desc"));
					appointment.setTitle((String) psn_appt.get("title"));
					// Status is parsed here and again below with the same result; both steps need
					// a numeric string.
					if (psn_appt.containsKey("status")) {
						int status = Integer.parseInt((String) psn_appt.get("status"));
						appointment.setStatus(status);
					}
					appointment.setExhibitor(exh);
					exh.addApointment(appointment);

					Date date = AttendeeCalendar.getDate(((Long) psn_appt.get("start_date")).longValue());
					appointment.setDateTime(date);

					// set date display version
					SimpleDateFormat sdf = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
					sdf.setTimeZone(AttendeeCalendar.getTimeZone());
					appointment.setDateString(sdf.format(appointment.getDateTime()));

					Date endDate = AttendeeCalendar.getDate(((Long) psn_appt.get("end_date")).longValue());
					appointment.setEndDateTime(endDate);

					String apptType = (String) psn_appt.get("apptType");
					appointment.setType(apptType);

					if (psn_appt.get("status") != null) {

						String status = (String) psn_appt.get("status");
						int statusInt = Integer.parseInt(status);
						appointment.setStatus(statusInt);
					}
					
					// Every sync resets personal appointments to unread, mine and visible,
					// whatever they were before.
					appointment.setRead(false);
					appointment.setMine(true);
					appointment.setHidden(false);
					appointment.setRecordDirty(true);
					if (!appointment.isHidden() && !exh.isMine()) {
						exh.setDirty(true);
					}
					mContext.save();
				}
			}
		}

		// The update id is stored even when both arrays are empty, so the next request still moves
		// forward.
		Long updateId = (Long) results.get(JSON.UPDATE_ID);
		if (updateId != null) {
			setLastUpdateId(updateId.toString());
			saveLastUpdateId();
		}

		// The final save and the schedule broadcasts happen only when some appointments arrived.
		// APPOINTMENTS_UPDATED is sent in every case.
		if (hasExhAdds || hasPsnAdds) {
			mContext.save();
			AttendeeApp.getContext().sendBroadcast(new Intent("com.dranovio.attendee.ACTION_MULTIPLE_EVENTS_ADDED"));
			AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.SCHEDULE_UPDATED"));
		}

		AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.APPOINTMENTS_UPDATED"));
		// Set last, so it reads true only after all saves and notifications are done.
		hasExecuted = true;
	}

	/**
	 * The flag is set before the request starts, so the setResultsData call for this response sees
	 * it.
	 */
	public void executeTriggeredByGCM() {
		isTriggeredByGCM = true;
		new JSONWebServiceDAO().performWebService(this);
	}
	
	/**
	 * Keys of the top-level response object.
	 */
	private static class JSON {
		public static final String EXH_APPT = "exhAppt";
		public static final String PERSONAL_APPT = "psnAppt";
		public static final String UPDATE_ID = "updateId";
	}
}
