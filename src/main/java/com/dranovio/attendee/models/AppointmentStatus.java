package com.dranovio.attendee.models;

import android.graphics.Color;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;

/**
 * Helper class for appointment status.
 */
public class AppointmentStatus {
    /**
     * Outside the switches below, so it gets the unknown description, no icon and black.
     */
    public static final int TEMPORARY = -1;

    private AppointmentStatus() {
        // private constructor to prevent instantiation
    }

    /**
     * Requires response from attendee
     */
    public static final int NEEDS_ATTENDEE_APPROVAL = 0;

    /**
     * Requires response from exhibitor
     */
    public static final int NEEDS_EXHIBITOR_APPROVAL = 1;

    /**
     * The appointment is confirmed, and no response is required
     */
    public static final int CONFIRMED = 2;

    public static final int DECLINED_BY_ATTENDEE = 3;

    public static final int DECLINED_BY_EXHIBITOR = 4;

    public static final int CANCELLED_BY_ATTENDEE = 5;

    public static final int CANCELLED_BY_EXHIBITOR = 6;

    /**
     * @param status an appointment status as described by constants in this
     *               class
     * @return user-friendly string describing the status
     */
    public static String getStatusDescription(int status) {
        // Declined and cancelled each share one string, whichever side acted.
        String returnString;
        switch (status) {
            case NEEDS_ATTENDEE_APPROVAL:
                returnString = AttendeeApp.getContext().getString(R.string.appointment_status_new_time);
                break;
            case NEEDS_EXHIBITOR_APPROVAL:
                returnString = AttendeeApp.getContext().getString(R.string.appointment_status_sent);
                break;
            case CONFIRMED:
                returnString = AttendeeApp.getContext().getString(R.string.appointment_status_confirmed);
                break;
            case DECLINED_BY_ATTENDEE:
            case DECLINED_BY_EXHIBITOR:
                returnString = AttendeeApp.getContext().getString(R.string.appointment_status_declined);
                break;
            case CANCELLED_BY_ATTENDEE:
            case CANCELLED_BY_EXHIBITOR:
                returnString = AttendeeApp.getContext().getString(R.string.appointment_status_cancelled);
                break;
            default:
                returnString = AttendeeApp.getContext().getString(R.string.appointment_status_unknown);
                break;
        }
        return returnString;
    }

    /**
     * Get an icon resource ID reflecting the status
     *
     * @param status an appointment status as described by constants in this
     *               class
     * @return a valid resource ID, or -1 if no icon should be shown
     */
    public static int getStatusIcon(int status) {
        // NEEDS_ATTENDEE_APPROVAL, both cancelled states and any unlisted value keep -1, so no
        // icon is shown for them.
        int resId = -1;
        switch (status) {
            case NEEDS_EXHIBITOR_APPROVAL:
                resId = R.drawable.ico_question_mark;
                break;
            case CONFIRMED:
                resId = R.drawable.ico_checkmark_green;
                break;
            // Both declined states map to the red cross. Execution then runs on into default,
            // which only breaks.
            case DECLINED_BY_ATTENDEE:
            case DECLINED_BY_EXHIBITOR:
                resId = R.drawable.ico_x_red;
            default:
                break;
        }
        return resId;
    }

    /**
     * Returns a colour int rather than a resource ID: red for declined or cancelled, blue when the
     * attendee must respond, black otherwise.
     */
    public static int getStatusColorCode(int status) {
        int resId = Color.BLACK;
        switch (status) {
            case AppointmentStatus.DECLINED_BY_ATTENDEE:
            case AppointmentStatus.DECLINED_BY_EXHIBITOR:
            case AppointmentStatus.CANCELLED_BY_ATTENDEE:
            case AppointmentStatus.CANCELLED_BY_EXHIBITOR:
                resId = Color.RED;
                break;
            case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
                resId = Color.BLUE;
                break;
        }
        return resId;
    }
}
