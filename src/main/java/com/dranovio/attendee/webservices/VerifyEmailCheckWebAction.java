/*
 * Asks verifyEmailCheck.jsp whether the attendee's email verification has completed, sending the
 * auth token, verification code, device id and valid event ids. When the reply's success object
 * reports hasVerified true, it records the verification code as "verified" and stores any returned
 * token and attendee event id in AttendeeApp. Two static flags are shared by all instances and
 * only read or written through their accessors.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;

import org.json.simple.JSONObject;

public class VerifyEmailCheckWebAction extends NativeWebAction {
	
	private static boolean initiatedFromAlreadyVerifiedButtonClick=false; //set when the check ran from the "already verified" button click
	/**
	 * Static, so its value is shared by every instance and lasts until setHasExecuted changes it.
	 */
	private static boolean hasExecuted = false;

	public VerifyEmailCheckWebAction() {

        setAction("verifyEmailCheck.jsp");
        getParameters().put("token", AttendeeApp.getAuthenticationToken());
        getParameters().put("verificationCode", AttendeeApp.getVerficationCode());
        getParameters().put("uniqueDeviceId", AttendeeApp.getDeviceID());
        // The event ids come from SettingsManager at construction; setEventId can replace them
        // before sending.
        String eventID = SettingsManager.getInstance().getValidEventIds();
       getParameters().put("eventId", eventID);
       
    }
	

    public void setHasVerified(Boolean hasVerified) {
        getParameters().put("hasVerified", hasVerified);
    }

    /**
     * Returns what setHasVerified stored in the request parameters; the reply's hasVerified is not
     * copied here.
     */
    public Boolean getHasVerified() {
        return (Boolean) getParameters().get("hasVerified");
    }

    public String getToken() {
        return (String) getParameters().get("token");
    }

    public void setToken(String value) {
        getParameters().put("token", value);
    }
    
	@Override
	public void setEventId(String name) {
      getParameters().put("eventId", name);
    }



	@Override
	public String getEventId() {
      return (String) getParameters().get("eventId");
    }
    
    public static boolean isInitiatedFromAlreadyVerifiedButtonClick() {
		return initiatedFromAlreadyVerifiedButtonClick;
	}

	public static void setInitiatedFromAlreadyVerifiedButtonClick(
			boolean initiatedFromAlreadyVerifiedButtonClick) {
		VerifyEmailCheckWebAction.initiatedFromAlreadyVerifiedButtonClick = initiatedFromAlreadyVerifiedButtonClick;
	}


	public static boolean isHasExecuted() {
		return hasExecuted;
	}


	public static void setHasExecuted(boolean hasExecuted) {
		VerifyEmailCheckWebAction.hasExecuted = hasExecuted;
	}


	@Override
	public void setResultsData(Object resultsData) {
		// Expects a non-null JSONObject whose success entry is itself an object, not a numeric
		// flag.
		JSONObject data = (JSONObject) resultsData;
		JSONObject success = (JSONObject)data.get("success");
		if (success != null) {
			Boolean hasVerified = (Boolean) success.get("hasVerified");
			
			// A missing or false hasVerified leaves the verification code, token and event id
			// unchanged.
			if (hasVerified != null && hasVerified) {
			   AttendeeApp.setVerficationCode("verified");
			   // An empty or missing token in the reply keeps the current authentication token.
			   if (!TextUtils.isEmpty((String) success.get("token"))) {
				   AttendeeApp.setAuthenticationToken((String) success.get("token"));
				} 
				if (!TextUtils.isEmpty((String) success.get("attendeeEventId")))  {
					AttendeeApp.setAttendeeEventId((String) success.get("attendeeEventId"));
				}
			}
		}
	}
}
