/*
 * Builds and handles a login request. The constructor and setters put values into the parameter
 * map inherited from NativeWebAction. setResultsData takes the parsed JSON reply and copies the
 * token, names, event id and exhibitor credentials into both this request and AttendeeApp's
 * app-wide state. setUserProfile then merges the reply into the local UserProfile and writes it
 * through the ContentResolver as a single insert or update batch. The static hasExecuted flag is
 * shared by all instances: each constructor clears it and each reply sets it.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;

import java.util.ArrayList;
import java.util.Random;

import org.json.simple.JSONObject;

/**
 * Reads and writes every request field through getParameters(), so a value set here is the one
 * sent. The same map is refreshed from the server's reply.
 */
public class AuthenticatedWebAction extends NativeWebAction {

    private final String TAG = "AuthenticatedWebAction";
    /**
     * Static, so it reflects only the most recently constructed action. Building a new instance
     * clears it for every caller polling hasExecuted().
     */
    private static boolean hasExecuted = false;
    /**
     * Reused across calls. setUserProfile clears it before adding work and again after applying
     * it, so at most one operation is ever queued.
     */
    private ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    /**
     * Stays false until a reply arrives whose "success" value equals the string "1".
     */
    private boolean isLoginSuccessful = false;
    /**
     * Captured once from the application context, so profile writes do not depend on any Activity
     * being alive.
     */
    private final ContentResolver mContentResolver;

    public static boolean hasExecuted() {
        return hasExecuted;
    }

    public AuthenticatedWebAction() {

        mContentResolver = AttendeeApp.getContext().getContentResolver();

        setCode(200);
        setAction("loginV2.jsp");
        setEventId(AttendeeApp.getAttendeeEventId());

        // Every new instance makes a fresh eight-digit id and pushes it into AttendeeApp. Whatever
        // this request sends, AttendeeApp holds the same id.
        setDeviceID(this.getRandomString(8));
        // When the app is not authenticated, no "token" key is added. getToken() then returns null
        // until a reply supplies one.
        if (AttendeeApp.isUserAuthenticated()) {
            setToken(AttendeeApp.getAuthenticationToken());
        }

        // The uid is sent only when the app already knows one, so a first login carries no "uid"
        // parameter.
        if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid())) {
            getParameters().put("uid", AttendeeApp.getAttendeeUid());
        }
        hasExecuted = false;
    }

    public String getUserName() {
        return (String) getParameters().get("user");
    }

    public void setUserName(String value) {
        getParameters().put("user", value);
    }

    public void setPassword(String value) {
        getParameters().put("password", value);
    }

    public String getToken() {
        return (String) getParameters().get("token");
    }

    public void setToken(String value) {
        getParameters().put("token", value);
    }

    public void setAttendeeName(String name) {
        getParameters().put("attendeeName", name);
    }

    private void setDeviceID(String randomString) {
        getParameters().put("uniqueDeviceId", randomString);
        AttendeeApp.setDeviceID(randomString);
    }

    /**
     * Appends length digits, each picked from the ten-character charset. For example, 8 gives
     * something like "04719328", keeping leading zeros because it stays a String. A length of 0
     * returns "". The Random is seeded from the current millisecond.
     */
    public String getRandomString(int length) {
        String charset = "0123456789";
        Random rand = new Random(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int pos = rand.nextInt(charset.length());
            sb.append(charset.charAt(pos));
        }
        return sb.toString();
    }

    public String getAttendeeName() {
        return (String) getParameters().get("attendeeName");
    }

    public String getLastName() {
        return (String) getParameters().get("lastName");
    }

    public void setType(String value) {
        getParameters().put("type", value);
    }

    public void setLastName(String value) {
        getParameters().put("lastName", value);
    }

    public boolean isLoginSuccessful() {
        return isLoginSuccessful;
    }

    @Override
    public void setEventId(String name) {
        getParameters().put("eventId", name);
    }

    @Override
    public String getEventId() {
        return (String) getParameters().get("eventId");
    }

    @Override
    public void setResultsData(Object resultsData) {
        hasExecuted = true;

        JSONObject results = (JSONObject) resultsData;

        if (results != null) {

            Log.e(TAG, "LOGIN:" + results.get("success"));
            // The token is overwritten unconditionally. A reply without "token" leaves the token
            // parameter null.
            setToken((String) results.get(JSON.TOKEN));

            String name = (String) results.get(JSON.NAME);

            // The reply must contain "success", or equals throws NullPointerException. Only the
            // string "1" counts as success; a numeric 1 would not match.
            isLoginSuccessful = results.get("success").equals("1");

            // The request parameter always takes the reply's name, even when empty. The app-wide
            // name below is only replaced when the reply's name is non-empty.
            setAttendeeName(name);

            if (!TextUtils.isEmpty(name)) {
                AttendeeApp.setAttendeeName(name);
            }
            String eventId = (String) results.get(JSON.ATTENDEE_EVENT_ID);
            setEventId(eventId);

            // Defaults to false when the key is absent. When present, the value must be a JSON
            // boolean, or the cast throws ClassCastException.
            boolean exprsBarCode = false;
            if (results.get(JSON.EXPRS_BAR_CODE) != null) {
                exprsBarCode = (boolean) results.get(JSON.EXPRS_BAR_CODE);
            }
            AttendeeApp.setExpressBarCodeStatus(exprsBarCode);

            // An absent or empty exhibitor name or password leaves the previously stored app-wide
            // value in place.
            String exhibUser = (String) results.get(JSON.EXHIB_USER);
            if (!TextUtils.isEmpty(exhibUser)) {
                AttendeeApp.setExhibitorUserName(exhibUser);
            }

            String exhibPassword = (String) results.get(JSON.EXHIB_PASSWORD);
            if (!TextUtils.isEmpty(exhibPassword)) {
                AttendeeApp.setExhibitorPassword(exhibPassword);
            }

            setUserProfile(results);
        }
    }

    /**
     * Merges the reply into a UserProfile and persists it. Some fields always take the server
     * value, while others are only filled when empty locally.
     */
    private void setUserProfile(JSONObject results) {

        batch.clear();

        if (results != null) {

            String uid = (String) results.get(JSON.UID);

            // The device owner's existing profile is preferred. Only if there is none is a profile
            // looked up by the reply's uid, with "-1" used when the reply has no uid.
            UserProfile userProfile = UserProfile.getMyUserProfile();

            if (userProfile == null) {
                if (TextUtils.isEmpty(uid)) {
                    uid = "-1";
                }
                userProfile = UserProfile.getUserProfile(uid);
            }


            // Read before the uid may be overwritten below. The update operation is keyed by this
            // earlier value.
            String oldUid = AttendeeApp.getAttendeeUid();
            if (userProfile != null) {
                Log.e("Authenticated:::", AttendeeApp.getAttendeeUid() + "__" + uid + "__" + userProfile.getUid());
                AttendeeApp.isFirstLogin = true;
                // The uid is replaced only when the app has none yet, or the profile's uid is
                // empty or "-1". For example, with oldUid "" and reply uid "123", both AttendeeApp
                // and the profile become "123"; with oldUid "55", both keep their uids.
                if (TextUtils.isEmpty(oldUid) || TextUtils.isEmpty(userProfile.getUid()) || userProfile.getUid().equals("-1")) {
                    AttendeeApp.setAttendeeUid(uid);
                    userProfile.setUid(uid);
                }

                // From here to the reg codes, values are copied unconditionally. A key missing
                // from the reply clears the field to null.
                userProfile.setToken((String) results.get(JSON.TOKEN));

                userProfile.setEventId((String) results.get(JSON.ATTENDEE_EVENT_ID));
                userProfile.setExhibUser((String) results.get(JSON.EXHIB_USER));
                userProfile.setExhibPaswword((String) results.get(JSON.EXHIB_PASSWORD));
                userProfile.setBio((String) results.get(JSON.BIO));
                userProfile.setRegtype_evtcode((String) results.get(JSON.REGTYPE_EVTCODE));
                userProfile.setReg_type_code((String) results.get(JSON.REG_TYPE_EVTCODE));
                userProfile.setRegEvtCode((String) results.get(JSON.REG_EVTCODE));
                userProfile.setReg2EvtCode((String) results.get(JSON.REG2_EVTCODE));
                userProfile.setReg3EvtCode((String) results.get(JSON.REG3_EVTCODE));
                userProfile.setReg4EvtCode((String) results.get(JSON.REG4_EVTCODE));
                userProfile.setReg5EvtCode((String) results.get(JSON.REG5_EVTCODE));
                userProfile.setReg6EvtCode((String) results.get(JSON.REG6_EVTCODE));

                // Fields already present locally are kept; only empty ones are filled from the server.
                if (TextUtils.isEmpty(userProfile.getTwitterUser()))
                    userProfile.setTwitterUser((String) results.get(JSON.TWITTER_USER));

                // Unlike the Twitter handle above, these social fields and the alias always take
                // the server value.
                userProfile.setFacebookUser((String) results.get(JSON.FACEBOOK_USER));
                userProfile.setLinkedInUser((String) results.get(JSON.LINKEDIN_USER));
                userProfile.setInstagramUser((String) results.get(JSON.INSTAGRAM_USER));
                userProfile.setNickName((String) results.get("name_alias"));
                userProfile.setIsNetworkingEnabled((String) results.get("isNetworkingEnabled"));

                if (TextUtils.isEmpty(userProfile.getFirstName()))
                    userProfile.setFirstName((String) results.get(JSON.FIRST_NAME));

                if (TextUtils.isEmpty(userProfile.getLastName()))
                    userProfile.setLastName((String) results.get(JSON.LAST_NAME));

                if (TextUtils.isEmpty(userProfile.getTitle()))
                    userProfile.setTitle((String) results.get("title"));

                if (TextUtils.isEmpty(userProfile.getEmail()))
                    userProfile.setEmail((String) results.get(JSON.EMAIL));

                if (TextUtils.isEmpty(userProfile.getCompany()))
                    userProfile.setCompany((String) results.get(JSON.COMPANY));

                if (TextUtils.isEmpty(userProfile.getCity()))
                    userProfile.setCity((String) results.get(JSON.CITY));

                if (TextUtils.isEmpty(userProfile.getState()))
                    userProfile.setState((String) results.get(JSON.STATE));

                if (TextUtils.isEmpty(userProfile.getCountry()))
                    userProfile.setCountry((String) results.get(JSON.COUNTRY));

                if (TextUtils.isEmpty(userProfile.getImageUrl()))
                    userProfile.setImageUrl((String) results.get(JSON.PHOTO_URL));

                // Filled only when empty locally and the reply actually carries the key, so an
                // absent key never writes null here.
                if (TextUtils.isEmpty(userProfile.getAutoLoginUserName()) && results.containsKey(JSON.AUTO_LOGIN_USER_NAME)) {

                    userProfile.setAutoLoginUserName((String) results.get(JSON.AUTO_LOGIN_USER_NAME));
                }

                // For this and the similar flags below, an absent key resets the flag to false. A
                // present key must hold a JSON boolean.
                if (results.get(JSON.PROFILE_DISABLE_FLAG) != null) {
                    userProfile.setProfileDisabledFlag((boolean) results.get(JSON.PROFILE_DISABLE_FLAG));
                } else {
                    userProfile.setProfileDisabledFlag(false);
                }

                if (results.get(JSON.ISVALIDREGTYPEFOREXPRESSBARCODE) != null) {
                    userProfile.setIsValidRegTypeForExpressBarcode((boolean) results.get(JSON.ISVALIDREGTYPEFOREXPRESSBARCODE));
                    // The same reply value also switches gamification app-wide. When the key is
                    // absent, the gamification setting is left unchanged while the profile flag
                    // becomes false.
                    AttendeeApp.setGamificationEnabled((boolean) results.get(JSON.ISVALIDREGTYPEFOREXPRESSBARCODE));

                } else {
                    userProfile.setIsValidRegTypeForExpressBarcode(false);
                }

                // Once true locally, opt-in stays true. The server value is only consulted while
                // the local flag is false.
                if (!userProfile.getOptInFlag()) {
                    if (results.get(JSON.OPT_IN_FLAG) != null) {
                        userProfile.setOptInFlag((boolean) results.get(JSON.OPT_IN_FLAG));
                    } else {
                        userProfile.setOptInFlag(false);
                    }
                }

                // Uses the same sticky-true rule as the opt-in flag: a local true is never reset
                // by the server.
                if (!userProfile.getShareContactInfoFlag()) {
                    if (results.get(JSON.SHARE_CONTACT_INFO_FLAG) != null) {
                        userProfile.setShareContactInfoFlag((boolean) results.get(JSON.SHARE_CONTACT_INFO_FLAG));
                    } else {
                        userProfile.setShareContactInfoFlag(false);
                    }
                }

                if (results.get(JSON.MEMBERSHIP_FLAG) != null) {
                    userProfile.setMemberShipFlag((boolean) results.get(JSON.MEMBERSHIP_FLAG));
                } else {
                    userProfile.setMemberShipFlag(false);
                }

                if (results.get(JSON.HAS_PURCHASED_SMART) != null) {
                    userProfile.setHasPurchasedSmart((boolean) results.get(JSON.HAS_PURCHASED_SMART));
                } else {
                    userProfile.setHasPurchasedSmart(false);
                }

                if (results.get(JSON.IS_EXHIBITOR) != null) {
                    userProfile.setIsExhibitor((boolean) results.get(JSON.IS_EXHIBITOR));
                } else {
                    userProfile.setIsExhibitor(false);
                }

                if (results.get("isBlocked") != null) {
                    userProfile.setIsBlocked((boolean) results.get("isBlocked"));
                } else {
                    userProfile.setIsBlocked(false);
                }

                if (results.get("isContactSharingEnabled") != null) {
                    userProfile.setIsContactSharingEnabled((boolean) results.get("isContactSharingEnabled"));
                } else {
                    userProfile.setIsContactSharingEnabled(false);
                }

                // A profile without a real uid is marked dirty. The local record then stands out
                // as not matching a server record.
                if (TextUtils.isEmpty(uid) || uid.equals("-1")) {
                    userProfile.setIsDirty(true);
                }

                AttendeeApp.setLoginVersionUpdated();

                Log.d(TAG, "Setting User Details");

                // A new record is inserted. An existing one is updated at the URI built from
                // oldUid, the uid held before this merge, which may differ from the profile's
                // current uid.
                if (userProfile.isNewRecord()) {
                    batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.CONTENT_URI)).withValues(userProfile.getContentValues()).build());
                } else {
                    Log.e(TAG, "updating....");
                    batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.buildAttendeeUri(oldUid))).withValues(userProfile.getContentValues()).build());
                }
                // Failures are printed and swallowed. Callers get no error, and the change
                // notification below still fires.
                try {
                    mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                } catch (RemoteException | OperationApplicationException e1) {
                    e1.printStackTrace();
                }
                // Cleared so a later call starts from an empty list.
                batch.clear();
                // Tells observers of the attendee table to reload. Passing false asks that no
                // network sync be requested for this change.
                mContentResolver.notifyChange(AppContract.Attendee.CONTENT_URI, null, false);

                // The follow-up request gets the valid event ids and show codes from
                // SettingsManager and the token from this reply. It uses the current time in
                // milliseconds, as a string, for its last-update id.
                ShowInfoWebAction showInfoWebAction = new ShowInfoWebAction();
                showInfoWebAction.setEventId(SettingsManager.getInstance().getValidEventIds());
                showInfoWebAction.setShowCode(SettingsManager.getInstance().getValidShowCodes());
                showInfoWebAction.setToken((String)results.get(JSON.TOKEN));
                showInfoWebAction.setLastUpdateId(System.currentTimeMillis()+"");
            }
        }
    }

    /**
     * Key names read from the login reply. Keys used only once, such as "success", "title" and
     * "isBlocked", are written inline instead.
     */
    private static class JSON {
        public static final String ATTENDEE_EVENT_ID = "attendeeEventId";
        public static final String EXPRS_BAR_CODE = "exprsBarCode";
        public static final String EXHIB_USER = "exhibUser";
        public static final String EXHIB_PASSWORD = "exhibPassword";
        public static final String UID = "uid";
        public static final String TOKEN = "token";
        public static final String BIO = "bio";
        public static final String REGTYPE_EVTCODE = "regtype_evtcode";
        public static final String REG_TYPE_EVTCODE = "reg_type_evtcode";
        public static final String REG_EVTCODE = "reg_evtcode";
        public static final String REG2_EVTCODE = "reg2_evtcode";
        public static final String REG3_EVTCODE = "reg3_evtcode";
        public static final String REG4_EVTCODE = "reg4_evtcode";
        public static final String REG5_EVTCODE = "reg5_evtcode";
        public static final String REG6_EVTCODE = "reg6_evtcode";
        public static final String TWITTER_USER = "twitter";
        public static final String FACEBOOK_USER = "fb";
        public static final String LINKEDIN_USER = "ln";
        public static final String INSTAGRAM_USER = "instagram";
        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String NAME = "name";
        public static final String EMAIL = "email";
        public static final String COMPANY = "company";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String COUNTRY = "country";
        public static final String PHOTO_URL = "photoURL";
        public static final String AUTO_LOGIN_USER_NAME = "autoLoginUserName";
        public static final String PROFILE_DISABLE_FLAG = "profileDisabledFlag";
        public static final String ISVALIDREGTYPEFOREXPRESSBARCODE = "isValidRegTypeForExpressBarcode";
        public static final String OPT_IN_FLAG = "optInFlag";
        public static final String SHARE_CONTACT_INFO_FLAG = "shareContactInfoFlag";
        public static final String MEMBERSHIP_FLAG = "membershipFlag";
        public static final String HAS_PURCHASED_SMART = "hasPurchasedSMART";
        public static final String IS_EXHIBITOR = "isExhibitor";
    }
}
