/*
 * Requests an email verification for an attendee and keeps both the request fields and the
 * server's answers in one parameter map. The constructor fills in the event id, a fresh random
 * numeric device id and, when the user is signed in, the auth token. setResultsData writes the
 * returned name, event id, token, email, verification code and error details back into that map,
 * where the getters read them. It also pushes several account flags into AttendeeApp. A static
 * flag, reset by each new instance, tells whether the latest request has had a response.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;

import java.security.SecureRandom;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountVerificationWebAction extends NativeWebAction {
	private static boolean hasExecuted=false;
	
	public static boolean hasExecuted() {
		return hasExecuted;
	}

	
	public AccountVerificationWebAction() {
		super();
		setCode(200);
		setAction("sendEmailVerification.jsp");
		String eventID = SettingsManager.getInstance().getValidEventIds();
		getParameters().put("eventId", eventID);
		// Sends an eight-digit string such as "40718263" as uniqueDeviceId and stores the same
		// value in AttendeeApp, so each instance reports a new device id.
		setDeviceID(getRandomString(8));

		if(AttendeeApp.isUserAuthenticated()){
			setToken(AttendeeApp.getAuthenticationToken());
		}
		
		hasExecuted=false;
	}
	private void setDeviceID(String id){
		getParameters().put("uniqueDeviceId", id);
		AttendeeApp.setDeviceID(id);
	}
	
	/**
	 * Picks maxlength characters one by one from the ten digits; a maxlength of 0 or less gives an
	 * empty string.
	 */
	public String getRandomString(int maxlength) {
		String charSet = "0123456789";
		SecureRandom rand = new SecureRandom();
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < maxlength; i++) {
			int pos = rand.nextInt(charSet.length());
			stringBuffer.append(charSet.charAt(pos));
		}
		return stringBuffer.toString();
	}


	public String getLastName() {
		return (String)getParameters().get("lastName");
		
	}

	public void setLastName(String lastName) {
		getParameters().put("lastName",lastName);
	}
	
	/**
	 * Badge number and token share the token key, so whichever setter ran last decides what is
	 * sent and what getToken returns.
	 */
	public void setBadgeNumber(String badgeNumber) {
		getParameters().put("token",badgeNumber);
	}
	
	public String getToken(){
		return (String)getParameters().get("token");
	}
	public void setToken(String badgeNumber) {
		getParameters().put("token",badgeNumber);
	}
	
	public void setAttendeeName(String attendeeName) {
		
		getParameters().put("attendeeName",attendeeName);
		
	}
	
	public String getAttendeeName() {
		return (String)getParameters().get("attendeeName");
		
	}
	
	@Override
	public void setEventId(String attendeeName) {
		
		getParameters().put("eventId",attendeeName);
		
	}
	
	@Override
	public String getEventId() {
		return (String)getParameters().get("eventId");
		
	}
	
	public void setAttendeeEmail(String attendeeEmail) {
		
		getParameters().put("email",attendeeEmail);
		
	}
	
	public String getAttendeeEmail() {
		return (String)getParameters().get("email");
		
	}
	
	public void setVerificationCode(String verficationCode) {
		
		getParameters().put("verificationCode",verficationCode);
		
	}
	
	public String getVerificationCode() {
		return (String)getParameters().get("verificationCode");
		
	}
	public void setSecureLoginEnabled(boolean secure) {
		
		getParameters().put("secureLogin",secure);
		
	}
	
	/**
	 * Defaults to true when secureLogin has not been set, which matches the default setResultsData
	 * uses when the response omits it.
	 */
	public boolean isSecureLoginEnabled() {
		
		boolean isEnabled=true;
		if(getParameters().get("secureLogin") != null){
		 isEnabled = (Boolean)getParameters().get("secureLogin");
		}
		
		return isEnabled;
		
	}
	
	public void setErrorMessage(String errorMsg) {
		
		getParameters().put("description",errorMsg);
		
	}
	
	public String getErrorMessage() {
		return (String)getParameters().get("description");
		
	}
	
	public void setErrorCode(String errorCode) {
		
		getParameters().put("code",errorCode);
		
	}
	
	public String getErrorCode() {
		return (String)getParameters().get("code");
		
	}
	
	
	@Override
	public void setResultsData(Object response) {
		hasExecuted=true;
		JSONObject results = (JSONObject) response;
		String name=(String)results.get("name");
		if(!TextUtils.isEmpty(name)){
			setAttendeeName(name);
		}
		String eventId=(String)results.get("attendeeEventId");
		if(!TextUtils.isEmpty(eventId)){
			setEventId(eventId);
		}
		// name and attendeeEventId replace stored values only when non-empty, but token is always
		// overwritten, so a response without token leaves it null.
		String badgeNumber=(String)results.get("token");
		setToken(badgeNumber);
		
		boolean secureLogin=true;
		if(results.get("secureLogin") != null){
			secureLogin=(Boolean)results.get("secureLogin");
			}
		boolean validRegType=false;
		if(results.get("validRegType") != null){
			validRegType=(Boolean)results.get("validRegType");
			}
		setSecureLoginEnabled(secureLogin);
		
		JSONArray successArray=(JSONArray)results.get("success");
		if(successArray !=null){
			// Each entry's non-empty values overwrite earlier ones, so with several entries the
			// last non-empty value of each field wins. Flag strings go through Boolean.valueOf,
			// which gives true only for "true" in any letter case: "TRUE" gives true, "yes" gives
			// false.
			for(int index=0; index< successArray.size(); index++){
				JSONObject sucsessObj=(JSONObject)successArray.get(index);
				String email=(String)sucsessObj.get("email");
				if(!TextUtils.isEmpty(email)){
					setAttendeeEmail(email);
				}
				String verificationCode=(String)sucsessObj.get("verificationCode");
				if(!TextUtils.isEmpty(verificationCode)){
					setVerificationCode(verificationCode);
				}
				String exprsBarCode=(String)sucsessObj.get("exprsBarCode");
				if(!TextUtils.isEmpty(exprsBarCode)){
					AttendeeApp.setExpressBarCodeStatus(Boolean.valueOf(exprsBarCode));
				}
				String isExhibitor=(String)sucsessObj.get("isExhibitor");
				if(!TextUtils.isEmpty(isExhibitor)){
					AttendeeApp.setIsExhibitorEnabled(Boolean.valueOf(isExhibitor));
				}
				
				String hasPurchasedSmart=(String)sucsessObj.get("hasPurchasedSMART");
				if(!TextUtils.isEmpty(hasPurchasedSmart)){
					AttendeeApp.setHasPurchasedSmart(Boolean.valueOf(hasPurchasedSmart));
				}
				
				String exhibitorUser=(String)sucsessObj.get("exhibUser");
				if(!TextUtils.isEmpty(exhibitorUser)){
					AttendeeApp.setExhibitorUserName(exhibitorUser);
				}
				String exhibitorPassword=(String)sucsessObj.get("exhibPassword");
				if(!TextUtils.isEmpty(exhibitorPassword)){
					AttendeeApp.setExhibitorPassword(exhibitorPassword);
				}
			}
		}
		
		JSONArray errorArray = (JSONArray) results.get("error");
		if( errorArray !=null){
			// As with success entries, a later error's description or code replaces an earlier
			// one.
			for(int index =0; index<errorArray.size(); index++){
				JSONObject errorObj = (JSONObject) errorArray.get(index);
				if((String)errorObj.get("description") != null){
					setErrorMessage((String)errorObj.get("description"));
				}
				if((String)errorObj.get("code") != null){
					setErrorCode((String)errorObj.get("code"));
				}
			}
		}
	}
}
