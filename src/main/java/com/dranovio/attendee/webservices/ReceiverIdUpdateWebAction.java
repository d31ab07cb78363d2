/*
 * Registers this device's receiver identifier with the server for the current event. Post data is
 * rebuilt right before both execute and executeInSameThread, so it reflects the token at send
 * time. When success is 1, the token that was sent is recorded in AttendeeApp, and
 * hasUpdatedForToken compares a token against that record.
 */
package com.dranovio.attendee.webservices;

import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.GimbalManager;
import com.dranovio.attendee.SettingsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class ReceiverIdUpdateWebAction extends NativeWebAction {

    public ReceiverIdUpdateWebAction() {
        super();
        setAction("receiverIdUpdate.jsp");

    }



    private void buildPostData() {

        Map<String, Object> postData = new HashMap<String, Object>();

        String token = AttendeeApp.getAuthenticationToken();
        // With no authentication token, the placeholder "-1" is sent, and on success that
        // placeholder is what gets recorded.
        if (token == null){
            token = "-1";
        }

        postData.put( "token", token );

        postData.put( "eventId", SettingsManager.getInstance().getValidEventIds());
        postData.put( "receiverId",  GimbalManager.getDeviceIdentifier());
        postData.put( "device_platform","Android");
        setPostData(postData);
    }

    @Override
    public void setResultsData(Object resultsData) {
        JSONObject results = (JSONObject) resultsData;
        JSONObject postResults = (JSONObject) results.get("postResults");

        // json-simple yields the number as a Long. Any value other than 1 leaves the registered
        // token unchanged.
        Long success = (Long) postResults.get("success");
        if (success == 1) {
            Log.e(getClass().getSimpleName(), "receiverIdUpdate: token registered");
            AttendeeApp.setTokenRegistered( getPostData().get("token").toString());
        }
    }

    public static boolean hasUpdatedForToken(String token) {
        return AttendeeApp.getTokenRegistered().equals(token);
    }


    @Override
    public void execute() {
        buildPostData();
        Log.e("V3", "---Post Data: " + getPostData().keySet());
        super.execute();
    }

    @Override
    public void executeInSameThread() {
        buildPostData();
        super.executeInSameThread();
    }

}
