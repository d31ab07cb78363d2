/*
 * Sends a new password along with its token and event id, and tracks completion in a static flag
 * that the constructor clears and setResultsData sets. The parameters map holds the request values
 * and also a msg entry used for an error message.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;

import org.json.simple.JSONObject;

/**
 * Saves a new password and, on success, logs in again with it.
 */

public class SavePasswordWebAction extends NativeWebAction {

    /**
     * Static, so it reflects whichever instance was constructed or finished last.
     */
    private static boolean hasExecuted;
    private static class JSON {

    }

    public static boolean hasExecuted() {
        return hasExecuted;
    }


    public SavePasswordWebAction() {
        super();

        setCode(200);
        setAction("passwordHelpStep4.jsp");

        hasExecuted = false;

    }

    public void setPassword(String password) {
        getParameters().put("password", password);
    }

    public String getPassword() {

        return (String) getParameters().get("password");
    }

    public void setToken(String tokenRegistered) {
        getParameters().put("token", tokenRegistered);
    }

    public void setEventId(String name) {
        getParameters().put("eventId", name);
    }


    public String getErrorMessage() {

        return (String) getParameters().get("msg");
    }

    public String getEventId(){
        return (String) getParameters().get("eventId");
    }

    public void setErrorMessage(String errorMsg) {
        getParameters().put("msg", errorMsg);
    }

    public void setResultsData(Object resultsData) {

        // Set before parsing, so it turns true even if the response handling below fails.
        hasExecuted = true;

        JSONObject results = (JSONObject) resultsData;
        Log.e("SavePasswordWebaction", results+"");

        String success = (String) results.get("success");
        // Any non-empty success string counts as success. The follow-up login runs synchronously
        // on the current thread, so its token is available right after and is stored as the
        // authentication token.
        if(!TextUtils.isEmpty(success)) {
            AuthenticatedWebAction authenticatedWebAction = new AuthenticatedWebAction();
            authenticatedWebAction.setEventId(SettingsManager.getInstance().getValidEventIds());
            authenticatedWebAction.setUserName(AttendeeApp.getAttendeeEmail());
            // The password comes from this action's own parameters, so setPassword must have been
            // called before execution.
            authenticatedWebAction.setPassword(getPassword());
            authenticatedWebAction.setType("USER_PASS");
            authenticatedWebAction.executeInSameThread();
            AttendeeApp.setAuthenticationToken(authenticatedWebAction.getToken());
        }

    }
}
