/*
 * Persists an appointment as a row of the Appointment table on top of the inherited Event fields,
 * with its exhibitor linked through the Appointment_Exhibitor join table. The static factories
 * find an appointment by uid in a ManagedObjectContext, or create one, clear its dirty flag and
 * register it there. getNextAppointment scans every appointment from the shared context to find
 * the earliest confirmed one that has not yet started. Equality and hashing use uid, read and
 * status only.
 */
package com.dranovio.attendee.models;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinTable;
import com.dranovio.persistence.annotation.OneToOne;
import com.dranovio.persistence.annotation.Table;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@Table(name = "Appointment")
public class Appointment extends Event {

    /**
     * Extends Event.Columns so the inherited column names are also reachable as
     * Appointment.Columns.
     */
    public static class Columns extends Event.Columns {
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String DESC = "description";
        public static final String STATUS = "status";
        public static final String READ = "read";
    }

    /**
     * JSON key names; TYPE and DESC differ from their column names ("apptType" against "type",
     * "desc" against "description").
     */
    public static class JSON extends Event.JSON {
        public static final String TITLE = "title";
        public static final String EXHIBITOR = "exhibitor";
        public static final String TYPE = "apptType";
        public static final String DESC = "desc";
        public static final String STATUS = "status";
    }

    @Column(name = Columns.TITLE)
    public String title;

    @Column(name = Columns.TYPE)
    public String type;

    @Column(name = Columns.DESC)
    public String description;

    @Column(name = Columns.READ)
    public boolean read;

    @Column(name = Columns.STATUS)
    public int status;

    /**
     * Stored through the join table; getExhibitor does not read this field but asks the context.
     */
    @OneToOne()
    @JoinTable(Appointment_Exhibitor.class)
    public Exhibitor exhibitor;

    private String endTime;

    /**
     * Find-or-create: when no appointment has this uid, the new one has only its uid set.
     */
    public static Appointment getAppointment(ManagedObjectContext context,
                                             String uid) {
        Appointment appt = context.findAppointmentByUID(uid);
        if (appt == null) {
            appt = createNewAppointment(context, uid);
        }
        return appt;
    }

    public static Appointment createNewAppointment(
            ManagedObjectContext context, String uid) {
        Appointment appt = new Appointment(context);
        appt.setUID(uid);
        appt.setRecordDirty(false);
        context.addObject(appt);
        return appt;
    }

    /**
     * Adds the appointment to the exhibitor's own list as well, so both sides hold the link;
     * exhibitor must not be null or the addApointment call throws.
     */
    public static Appointment createNewAppointment(
            ManagedObjectContext context, Exhibitor exhibitor) {
        Appointment appt = new Appointment(context);
        appt.setExhibitor(exhibitor);
        appt.setRecordDirty(false);
        context.addObject(appt);
        exhibitor.addApointment(appt);
        return appt;
    }

    /**
     * Returns the earliest confirmed appointment that starts at or after now, or null if none
     * exists. For example, at 10:00, a confirmed 9:00 is dropped, a pending 10:30 is dropped and a
     * confirmed 11:00 is returned. An appointment starting exactly at now is kept, because
     * before(now) is false.
     */
    public static Appointment getNextAppointment() {
        Date now = AttendeeCalendar.getCurrentDate();
        List<Appointment> apps = ManagedObjectContext.getInstance().getAllAppointments();
        // remove appointments that are not confirmed
        // or that have already gone
        for (int i = apps.size() - 1; i >= 0; --i) {
            Appointment a = apps.get(i);
            if (a.getStatus() != AppointmentStatus.CONFIRMED
                    || a.getDateTime().before(now)) {
                apps.remove(i);
            }
        }

        Appointment result = null;

        if (!apps.isEmpty()) {
            // sort from earliest appt to latest, and take the first one
            Collections.sort(apps, new Comparator<Appointment>() {
                @Override
                public int compare(Appointment arg0, Appointment arg1) {
                    return arg0.getDateTime().compareTo(arg1.getDateTime());
                }
            });
            result = apps.get(0);

        }
        return result;
    }

    public Appointment(ManagedObjectContext context) {
        super(context);
    }

    public boolean isRead() {
        return read;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Resolves the exhibitor through the context on every call, so it can differ from the value
     * last passed to setExhibitor.
     */
    public Exhibitor getExhibitor() {
        return context.getExhibitorForAppointment(this);
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExhibitor(Exhibitor exhibitor) {
        this.exhibitor = exhibitor;
    }


    /**
     * Formats the end time once and caches the string; later changes to endDateTime do not refresh
     * it. While the end date is null, it returns null and tries again on the next call.
     */
    public String getEndTime() {
        if (endTime == null) {
            Date endDate = this.getEndDateTime();
            if (endDate != null) {
                long endTimeMillis = endDate.getTime();
                this.endTime = AttendeeApp.formatTime(new Date(endTimeMillis));

            }
        }
        return this.endTime;
    }

    @Override
    public String toString() {
        // Reads the exhibitor field rather than getExhibitor, and falls back to an empty string
        // when there is no exhibitor or no name.
        return this.exhibitor == null || this.exhibitor.getName() == null ? "" : this.exhibitor.getName();
    }

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    @Override
    public Date getEndDateTime() {
        return endDateTime;
    }

    @Override
    public void setEndDateTime(Date value) {
        this.endDateTime = value;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Uses the same fields as equals, uid, read and status; keep the two methods in step. 1231 and
     * 1237 are the values Boolean.hashCode gives for true and false.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (uid == null ? 0 : uid.hashCode());
        result = prime * result + (read ? 1231 : 1237);
        result = prime * result + status;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so an instance of a subclass never equals an Appointment.
        // Two appointments with the same uid but different read or status values are not equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Appointment other = (Appointment) obj;
        if (uid == null ? other.uid != null : !uid.equals(other.uid))
            return false;
        if (read != other.read)
            return false;
        if (status != other.status)
            return false;
        return true;
    }
}
