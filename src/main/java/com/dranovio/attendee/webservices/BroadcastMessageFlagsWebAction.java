/*
 * Applies read/unread changes for stored broadcast messages from broadcastMsgFlags.jsp, passing
 * the saved last-update id so the server reports changes since then. The constructor clears
 * hasExecuted and loads that id; setResultsData updates each listed message, saves, stores the new
 * id and posts MESSAGES_UPDATED.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.webservices.JSONWebServiceDAO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BroadcastMessageFlagsWebAction extends AuthenticatedWebAction {

	private static boolean hasExecuted;
	
	public static boolean hasExecuted() {
		return hasExecuted;
	}
	
	public BroadcastMessageFlagsWebAction() {
		super();
		setAction("broadcastMsgFlags.jsp");
		setLastUpdateId(savedLastUpdateId());
		// Reset on every construction, so it reflects only the latest instance's run.
		hasExecuted = false;
	}
	
    @Override
    public void setResultsData( Object resultsData ) {
        JSONObject results = (JSONObject) resultsData;
        
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        
        // Set the new last update ID
        setLastUpdateId((String) results.get("updateId"));
        
        // Update the messages that have been changed:
        JSONArray changes = (JSONArray) results.get("changes");
        // A missing changes array still saves, advances the id and notifies.
        if( changes != null ) {
            for( int i = 0; i < changes.size(); i++ ) {
                JSONObject c = (JSONObject) changes.get(i);
                String uid = (String) c.get("uid");
                BroadcastMessage message = BroadcastMessage.getMessage( context, uid );
                // A missing isRead value throws on unboxing before the save, so neither the
                // changes nor the new id are stored.
                message.setRead( (Boolean) c.get("isRead") );
                message.setRecordDirty( true );
            }
        }
        context.save();
        // The update id is saved only once the changes are stored.
        saveLastUpdateId();
        
        // Notify listeners that the messages changed
        AttendeeApp.sendNotification( new Intent( "com.dranovio.attendee.MESSAGES_UPDATED" ) );
        
        // Set only when processing reaches the end without throwing.
        hasExecuted = true;
    }
    
    public void executeTriggeredByGCM() {
        new JSONWebServiceDAO().performWebService( this );
    }
}
