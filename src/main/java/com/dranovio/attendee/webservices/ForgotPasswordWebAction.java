/*
 * Requests the second step of password help for an email and event id, both kept in the request
 * parameter map, and records the server's reply. On success setResultsData stores the returned
 * token and reset code in AttendeeApp and keeps the server's message, while hasExecuted lets
 * callers see whether a reply has arrived since the last instance was built.
 */
package com.dranovio.attendee.webservices;

import android.util.Log;

import com.dranovio.attendee.AttendeeApp;

import org.json.simple.JSONObject;

public class ForgotPasswordWebAction extends NativeWebAction {

    private static class JSON {
    }

    private static boolean hasExecuted;

    public static boolean hasExecuted() {
        return hasExecuted;
    }

    // Lifecycle
    public ForgotPasswordWebAction() {
        setCode(200);
        setAction("passwordHelpStep2.jsp");
        // The flag is static and shared by all instances, so each new request clears it until its
        // own reply arrives.
        hasExecuted = false;
    }

    public void setSenderEmail(String email) {
        getParameters().put("sendEmailTo", email);
    }

    public String getSenderEmail() {
        return (String) getParameters().get("sendEmailTo");
    }

    @Override
    public void setEventId(String name) {
        getParameters().put("eventId", name);
    }

    /**
     * Reads the msg entry of the parameter map, filled by setErrorMessage from either a success
     * message or an error description.
     */
    public String getErrorMessage() {
        return (String) getParameters().get("msg");
    }

    @Override
    public String getEventId() {
        return (String) getParameters().get("eventId");
    }

    public void setErrorMessage(String errorMsg) {
        getParameters().put("msg", errorMsg);
    }

    // Overridden Methods
    @Override
    public void setResultsData(Object resultsData) {
        hasExecuted = true;
        JSONObject results = (JSONObject) resultsData;
        JSONObject s = ((JSONObject) results.get("success"));
        if (s != null) {
            Log.e("ForgotPasswordWebAction", "success received");
            AttendeeApp.setTokenRegistered(((String) s.get("token")));
            AttendeeApp.setPasswordResetCode(((String) s.get("resetCode")));
            if (((String) results.get("msg")) != null) {
                setErrorMessage(((String) results.get("msg")));
            }
        }
        // The error block is read after the success block, so its description replaces a success
        // msg when both are present.
        JSONObject e = (JSONObject) results.get("error");
        if (e != null) {
            if (((String) e.get("description")) != null) {
                setErrorMessage(((String) e.get("description")));
            }
        }
    }

}
