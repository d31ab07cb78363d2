/*
 * Link table row joining one Appointment to one Exhibitor through the appointment_id and
 * exhibitor_id columns; Appointment's exhibitor field names this class as its join table.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@Table(name = "Appointment_Exhibitor")
@JoinColumns({
        @JoinColumn(name = "appointment_id", references = Appointment.class),
        @JoinColumn(name = "exhibitor_id", references = Exhibitor.class)})
public class Appointment_Exhibitor extends LinkTable {

    public Appointment_Exhibitor(ManagedObjectContext context) {
        super(context);
    }
}
