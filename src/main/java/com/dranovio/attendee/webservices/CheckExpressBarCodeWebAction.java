/*
 * Asks ExpressBarCode.jsp whether the express barcode is available for the valid event ids and
 * current token, stores the flag on AttendeeApp and posts EXPRESS_BARCODE_CHECK.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;

import org.json.simple.JSONObject;

public class CheckExpressBarCodeWebAction extends NativeWebAction {
	public CheckExpressBarCodeWebAction() {
        super();
        
        setAction("ExpressBarCode.jsp");
        String eventID = SettingsManager.getInstance().getValidEventIds();
        getParameters().put("eventId", eventID);
        getParameters().put("token", AttendeeApp.getAuthenticationToken());
    }

	@Override
	public void setResultsData(Object resultsData) {
		JSONObject results = (JSONObject) resultsData;
		// An empty token skips everything; a missing token is null and still proceeds.
		if(!"".equals(( String ) results.get("token"))){
			String exprsBarCode = (String) results.get("exprsBarCode");
			// Only "true", in any letter case, gives true; a missing value gives false.
			AttendeeApp.setExpressBarCodeStatus(Boolean.valueOf(exprsBarCode));
			Log.d("CHECKEXPRESSBARCODEWEBACTION", "status :" + exprsBarCode);
	     AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXPRESS_BARCODE_CHECK"));
		}	
	}
}
