/*
 * Uploads locally created and edited appointments and reconciles the server's reply. The two lists
 * are filled either by createFromContext, from dirty appointments split by whether they have a
 * server uid yet, or by addAppointment and updateAppointment. execute then builds the post body
 * and sends it only if either list has entries. setResultsData assigns server uids to new
 * appointments by position, clears dirty flags, broadcasts each confirmed appointment and saves.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.ManagedObjectContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SetAppointmentsWebAction extends AuthenticatedWebAction {

    /**
     * Appointments without a server uid, in the order they are posted. setResultsData pairs the
     * reply's adds array with this list by index, so the order must not change between building
     * the post and handling the reply.
     */
    private List<Event> addedAppointments;
    private List<Event> updatedAppointments;
    
    public SetAppointmentsWebAction() {
        super();
        setAction("setAppointments.jsp");
        Map<String, Object> postData = getPostData();
        // Placeholder empty arrays. buildPostData replaces the whole post map before any send made
        // through execute.
        postData.put(JSON.ADDS, new Object[] { });
        postData.put(JSON.UPDATES, new Object[] { });
        addedAppointments = new ArrayList<Event>();
        updatedAppointments = new ArrayList<Event>();
    }

    public static SetAppointmentsWebAction createFromContext(ManagedObjectContext context) {
        SetAppointmentsWebAction setAppointmentsWebAction = new SetAppointmentsWebAction();
        // Dirty records without a uid go to adds and dirty ones with a uid go to updates, so a
        // single request carries both new and edited appointments.
        setAppointmentsWebAction.addedAppointments = 
                context.getAllAppointmentsThatMatchPredicate("dirty=1 uid=null", null,
                false);
        setAppointmentsWebAction.updatedAppointments =
                context.getAllAppointmentsThatMatchPredicate("dirty=1 uid!=null", null,
                false);
        return setAppointmentsWebAction;
    }

    public void addAppointment(Appointment appointment) {
        addedAppointments.add(appointment);
    }

    public void updateAppointment(Appointment appointment) {
        updatedAppointments.add(appointment);
    }

    @Override
    public void setResultsData(Object resultsData) {
        JSONObject results = (JSONObject) resultsData;
        JSONArray adds = (JSONArray) results.get(JSON.ADDS);
        JSONArray updates = (JSONArray) results.get(JSON.UPDATES);
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        // New uids are matched by position, so the reply must list exactly one uid per posted add,
        // in the same order. If the counts differ, no add gets a uid and all of them stay dirty
        // for the next upload.
        if (null != adds && adds.size() == addedAppointments.size()) {
            for (int i = 0; i < addedAppointments.size(); i++) {
                Appointment appointment = (Appointment) addedAppointments.get(i);
                appointment.setUID((String) adds.get(i));
                appointment.setDirty(false);
                // Only confirmed appointments are broadcast, with uid, title, and start and end as
                // epoch milliseconds. Both dates must be set, since getTime is called on each.
                if(appointment.getStatus() == AppointmentStatus.CONFIRMED){
                    Intent intent = new Intent("com.dranovio.attendee.ACTION_NEW_APPOINTMENT_ADDED");
                    intent.putExtra("com.dranovio.attendee.extra.EVENT_ID",appointment.getUID());
                    intent.putExtra("com.dranovio.attendee.extra.EVENT_TITLE",appointment.getTitle());
                    intent.putExtra("com.dranovio.attendee.extra.EVENT_START",appointment.getDateTime().getTime());
                    intent.putExtra("com.dranovio.attendee.extra.EVENT_END",appointment.getEndDateTime().getTime());
                    AttendeeApp.getContext().sendBroadcast(intent);
                }
            }
        }
        // Updates are matched by uid rather than by position. Each returned uid is loaded through
        // Appointment.getAppointment and its dirty flag cleared, and confirmed ones are broadcast
        // with the same extras as new ones.
        if (null != updates) {
            for (int i = 0; i < updates.size(); i++) {
                String uid = updates.get(i).toString();
                if (null != uid) {
                    Appointment appointment = Appointment.getAppointment(context, uid);
                    appointment.setDirty(false);
                    if(appointment.getStatus() == AppointmentStatus.CONFIRMED){
                        Intent intent = new Intent("com.dranovio.attendee.ACTION_NEW_APPOINTMENT_ADDED");
                        intent.putExtra("com.dranovio.attendee.extra.EVENT_ID",appointment.getUID());
                        intent.putExtra("com.dranovio.attendee.extra.EVENT_TITLE",appointment.getTitle());
                        intent.putExtra("com.dranovio.attendee.extra.EVENT_START",appointment.getDateTime().getTime());
                        intent.putExtra("com.dranovio.attendee.extra.EVENT_END",appointment.getEndDateTime().getTime());
                        Log.e("V3","HERE dont schedule all of them!! "+intent.getAction());
                        AttendeeApp.getContext().sendBroadcast(intent);
                    }
                }
            }
        }
        // One save covers all the uid assignments and cleared dirty flags above, and it runs even
        // when the reply has neither array.
        context.save();
    }

    private void buildPostData() {
        Map<String, Object> post = new HashMap<String, Object>();
        if (!addedAppointments.isEmpty()) {
            List<Map<String, Object>> adds = new ArrayList<Map<String, Object>>(addedAppointments.size());
            for (Event addedEvent : addedAppointments) {
                Appointment appt = (Appointment) addedEvent;
                Map<String, Object> appointment = new HashMap<String, Object>();
                appointment.put("location", "");
                // Appointments of type "p" send their title under "title". Any other type sends
                // the linked exhibitor's uid under "exhibitor", so such appointments must have an
                // exhibitor.
                appointment.put((appt.getType().equals("p") ? 
                        "title" : "exhibitor"),
                        (appt.getType().equals("p") ? appt.getTitle()
                                : appt.getExhibitor().getUID()));
                appointment.put("apptType", appt.getType());
                // Adds send location as "" and send dates and status as decimal strings; for
                // example, a status of 2 is posted as "2".
                appointment.put("end_date", Long.toString(appt.getEndDateTime().getTime()));
                appointment.put("start_date", Long.toString(appt.getDateTime().getTime()));
                appointment.put("status", Integer.toString(appt.getStatus()));
                appointment.put("desc", appt.getDescription());                
                adds.add(appointment);
            }
            post.put(JSON.ADDS, adds);
        }
        if (!updatedAppointments.isEmpty()) {
            List<Map<String, Object>> updates = new ArrayList<Map<String, Object>>(updatedAppointments.size());
            for (Event updatedEvent : updatedAppointments) {
                Appointment appt = (Appointment) updatedEvent;
                Map<String, Object> appointment = new HashMap<String, Object>();
                appointment.put("uid", appt.getUID());
                appointment.put("location", appt.getLocation());
                appointment.put((appt.getType().equals("p") ? "title" : "exhibitor"), 
                        (appt.getType().equals("p") ? appt.getTitle() : appt.getExhibitor().getUID()));
                appointment.put("apptType", appt.getType());
                // Unlike adds, updates carry the uid and the appointment's own location, send
                // dates and status as numbers, and leave out any date that is null.
                if (appt.getEndDateTime() != null)
                    appointment.put("end_date", appt.getEndDateTime().getTime());
                if (appt.getDateTime() != null)
                    appointment.put("start_date", appt.getDateTime().getTime());
                appointment.put("status", appt.getStatus());
                appointment.put("desc", appt.getDescription());
                updates.add(appointment);
            }
            post.put(JSON.UPDATES, updates);
        }
        setPostData(post);
    }

    @Override
    public void execute() {
        // No request is made when both lists are empty. The post body is built only at this point,
        // so appointments added after construction are included.
        if (!(addedAppointments.isEmpty() && updatedAppointments.isEmpty())) {
            buildPostData();
            super.execute();
        }
    }
    
    @Override
    public void executeInSameThread() {
        if (!(addedAppointments.isEmpty() && updatedAppointments.isEmpty())) {
            buildPostData();
            super.executeInSameThread();
        }
    }

    private static class JSON {
        public static final String ADDS = "adds";
        public static final String UPDATES = "updates";
    }
}
