/*
 * Downloads broadcast messages from broadcastMsgFromShow.jsp and creates or updates the stored
 * BroadcastMessage records. Signed-out users send the token "-1" and the valid event ids instead
 * of their own credentials. setResultsData writes subject, body, read flag and date for each
 * message, saves them, advances the last-update id and always posts MESSAGES_UPDATED.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.webservices.JSONWebServiceDAO;

import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BroadcastMessageListWebAction extends AuthenticatedWebAction {
	private static boolean hasExecuted;
	
	public static boolean hasExecuted() {
		return hasExecuted;
	}
	
	public BroadcastMessageListWebAction() {
		super();
		setCode( 200 );
		
        setAction("broadcastMsgFromShow.jsp");
        
        // Applied after super(), so any token the parent set is replaced with "-1" for signed-out
        // users.
        if (!AttendeeApp.isUserAuthenticated()) {
            setToken("-1");
            SettingsManager settings = SettingsManager.getInstance();
            setEventId(settings.getValidEventIds());
        }
        
        setLastUpdateId(savedLastUpdateId());
        hasExecuted = false;
	}

	@Override
	public void setResultsData(Object resultsData) {
        JSONObject results = (JSONObject) resultsData;
        JSONArray messages = (JSONArray) results.get("messages");
        
        if( messages != null && messages.size() > 0 ) {
            ManagedObjectContext context = ManagedObjectContext.getInstance();
            for( int i = 0; i < messages.size(); i++ ) {
                JSONObject m = (JSONObject) messages.get(i);
                String uid = (String) m.get("uid");
                BroadcastMessage message = BroadcastMessage.getMessage( context, uid );
                message.setSubject((String) m.get("subject"));
                message.setBody( (String) m.get("body") );
                message.setRead( (Boolean) m.get("isRead") );
                // datetime is epoch milliseconds; a missing value throws on unboxing.
                long milliseconds = (Long) m.get("datetime");
                Date date = AttendeeCalendar.getDate( milliseconds );
                message.setDateTime( date );
                message.setRecordDirty( true );
            }
            context.save();
            
        	// The update id advances only when at least one message arrived and an updateId is
        	// present; an empty response keeps the old id.
        	if (results.get("updateId") != null) {
        		setLastUpdateId( String.valueOf( (Long) results.get("updateId") ) );
        		saveLastUpdateId();
        	}
        }
        hasExecuted = true;
        
        // Posted even when no messages arrived.
        AttendeeApp.sendNotification( new Intent( "com.dranovio.attendee.MESSAGES_UPDATED" ) );
	}

    @Override
    public void setToken(String value) {
        // Writes straight into the request parameters under "token".
        getParameters().put("token", value);
    }

    public void executeTriggeredByGCM() {
        new JSONWebServiceDAO().performWebService( this );
    }
}
