/*
 * Sends the local attendee's edited community profile to updateCommunityProfile.jsp and writes the
 * server's accepted changes back into the attendee content provider. The constructor fixes the
 * query parameters (show code, event id, token) and captures the profile; execute and
 * executeInSameThread build the post body from that profile just before sending. setResultsData
 * handles the reply: on success it gathers non-empty changed fields and the server uid into one
 * ContentValues and updates the row of the attendee uid held before the reply. It also updates
 * shared AttendeeApp state: the stored attendee uid and the chat restart flag.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class UpdateCommunityProfileWebAction extends NativeWebAction {
	private final String TAG="UpdateCommunWebAction";
	
    /**
     * Profile whose fields are sent; resolved once here and read again when the post body is
     * built, and it may remain null if neither lookup finds a profile.
     */
    private UserProfile myUserProfile = null;

    public UpdateCommunityProfileWebAction() {

        setAction("updateCommunityProfile.jsp");

        Show show = AttendeeApp.getCurrentShow();

        this.myUserProfile = UserProfile.getMyUserProfile();
        if (this.myUserProfile == null) {
            // Falls back to the profile stored under uid "-1", which buildPostData treats as
            // having no server uid.
            this.myUserProfile = UserProfile.getAttendeeUserProfileByUid("-1");
        }
        if (show != null) {
            // A missing show code goes out as an empty string here, while the post body leaves the
            // key out entirely.
            getParameters().put(JSON.SHOW_CODE, TextUtils.isEmpty(show.getShowCode()) ? "" : show.getShowCode());
            getParameters().put(JSON.EVENT_ID, show.getUid());
        }
        //unauthenticated users send the placeholder token "-1"
        if (AttendeeApp.isUserAuthenticated()) {
            getParameters().put(JSON.TOKEN, AttendeeApp.getAuthenticationToken());
        } else {
            getParameters().put(JSON.TOKEN, "-1");
        }
    }


    /**
     * Fills the query uid and the post body from myUserProfile; it must run before super sends the
     * request, which is why both execute paths call it first.
     */
    private void buildPostData() {
    	Show show=AttendeeApp.getCurrentShow();
        final Map<String, Object> post = new HashMap<>();
       
        // The uid goes into the query parameters, not the post body, and an empty or "-1" uid is
        // left out.
        if (this.myUserProfile != null && !TextUtils.isEmpty(myUserProfile.getUid()) && !myUserProfile.getUid().equals("-1")) {
            getParameters().put(JSON.UID, this.myUserProfile.getUid());
        }

        // A null or clean profile leaves post as an empty map, which is still installed at the
        // end, so the request then carries no profile fields.
        if (myUserProfile != null && this.myUserProfile.isDirty()) {

        	//also update show code and event id in post from current show
            if (show != null) {
                if (!TextUtils.isEmpty(show.getShowCode())) {
                    post.put(JSON.SHOW_CODE, show.getShowCode());

                }
                post.put(JSON.EVENT_ID, show.getUid());

            }
            // Each text field is sent only when non-empty, so a field the user blanked locally is
            // omitted rather than sent as an empty value.
            if (!TextUtils.isEmpty(myUserProfile.getFirstName())) {
                post.put(JSON.FIRST_NAME, myUserProfile.getFirstName());
            }
            if (!TextUtils.isEmpty(myUserProfile.getLastName())) {
                post.put(JSON.LAST_NAME, myUserProfile.getLastName());
            }

            if (!TextUtils.isEmpty(myUserProfile.getNickName())) {
                post.put(JSON.ALIAS, myUserProfile.getNickName());
            }

            if (!TextUtils.isEmpty(myUserProfile.getBio())) {
                post.put(JSON.BIO, myUserProfile.getBio());
            }

            if (!TextUtils.isEmpty(myUserProfile.getCompany())) {
                post.put(JSON.COMPANY, myUserProfile.getCompany());
            }

            if (!TextUtils.isEmpty(myUserProfile.getTitle())) {
                post.put(JSON.TITLE, myUserProfile.getTitle());
            }

            if (!TextUtils.isEmpty(myUserProfile.getImageUrl())) {
                post.put(JSON.COMMUNITY_PHOTO_URL, myUserProfile.getImageUrl());
            }

            if (!TextUtils.isEmpty(myUserProfile.getTwitterUser())) {
                post.put(JSON.TWITTER_USERNAME, myUserProfile.getTwitterUser());
            }


            if (!TextUtils.isEmpty(myUserProfile.getFacebookUser())) {
                post.put(JSON.FACEBOOK_USERNAME, myUserProfile.getFacebookUser());
            }

            if (!TextUtils.isEmpty(myUserProfile.getEmail())) {
                post.put(JSON.EMAIL, myUserProfile.getEmail());
            }

            if (!TextUtils.isEmpty(myUserProfile.getImageUrl())) {
                post.put(JSON.COMMUNITY_PHOTO_URL, myUserProfile.getImageUrl());
            }


            if (!TextUtils.isEmpty(myUserProfile.getCity())) {
                post.put(JSON.CITY, myUserProfile.getCity());
            }

            if (!TextUtils.isEmpty(myUserProfile.getState())) {
                post.put(JSON.STATE, myUserProfile.getState());
            }


            if (!TextUtils.isEmpty(myUserProfile.getCountry())) {
                post.put(JSON.COUNTRY, myUserProfile.getCountry());
            }



            // Both flags are sent whenever the profile is dirty, whatever their value.
            post.put(JSON.OPT_IN_FLAG, myUserProfile.getOptInFlag());

            post.put(JSON.SHARE_CONTACT_INFO_FLAG, myUserProfile.getShareContactInfoFlag());
        }


        Log.e(TAG, "post:"+post);

        // Replaces any body set by an earlier run, so each execute sends the profile as it is now.
        setPostData(post);


    }

    @Override
    public void setResultsData(Object resultsData) {
        // The base class gets the raw result first; the cast below throws ClassCastException if
        // the result is not a JSONObject.
        super.setResultsData(resultsData);
        final JSONObject results = (JSONObject) resultsData;
        if (results != null) {
            // json-simple parses integer literals as Long; only 1 (success) and 0 (error) are
            // handled, and a missing or other value writes nothing.
            final Long success = (Long) results.get(JSON.SUCCESS);
            final ContentResolver mContentResolver = AttendeeApp.getContext().getContentResolver();
            if (success != null && success.longValue() == 1) {

                // changes holds the profile fields the server accepted; postResults carries the
                // uid the server assigned.
                JSONObject obj = (JSONObject) results.get(JSON.CHANGES);
                JSONObject postResults = (JSONObject) results.get(JSON.POST_RESULTS);


                Log.e(TAG, "RESULT:"+results);

                ContentValues values = new ContentValues();
                if (obj != null) {


                    String firstName = (String) obj.get(JSON.FIRST_NAME);
                    String lastName = (String) obj.get(JSON.LAST_NAME);
                    String title = (String)obj.get(JSON.TITLE);
                    String bio = (String)obj.get(JSON.BIO);
                   
                    String alias = (String)obj.get(JSON.ALIAS);
                    String fbUserName = (String)obj.get(JSON.FACEBOOK_USERNAME);
                    String instagramUserName = (String)obj.get(JSON.INSTAGRAM_USERNAME);
                    String linkedInUserName = (String)obj.get(JSON.LINKEDIN_USERNAME);
                    String twitterUser = (String)obj.get(JSON.TWITTER_USERNAME);
                    // Left null when the key is absent, so the stored opt-in column is only
                    // touched when the server reports it.
                    Boolean optInFlag = null;
                    if (obj.get(JSON.OPT_IN_FLAG)!=null) {
                    	 optInFlag = (Boolean)obj.get(JSON.OPT_IN_FLAG);
                    }
                   
                   // Unlike optInFlag this defaults to false and is written below whenever changes
                   // is present, so an absent key stores false.
                   boolean profileDisableFag = false;
                    if (obj.get(JSON.PROFILE_DISABLE_FLAG)!=null) {
                    	profileDisableFag = (Boolean)obj.get(JSON.PROFILE_DISABLE_FLAG);
                    }

                    String email = (String)obj.get(JSON.EMAIL);
                    String photoURL = (String)obj.get(JSON.COMMUNITY_PHOTO_URL);

                    //only overwrite stored fields with non-blank values

                    if (!TextUtils.isEmpty(firstName)) {
                        values.put("name_first", firstName);
                    }
                    
                    if (!TextUtils.isEmpty(lastName)) {
                        values.put("name_last", lastName);
                    }
                    if (!TextUtils.isEmpty(title)) {
                        values.put("title", title);
                    }
                    if (!TextUtils.isEmpty(bio)) {
                    	values.put("bio", bio);
                    }
                    
                    if (!TextUtils.isEmpty(alias)) {
                    	values.put("name_alias", alias);
                    }
                    if (!TextUtils.isEmpty(fbUserName)) {
                    	values.put("facebook_username", fbUserName);
                    }
                    if (!TextUtils.isEmpty(instagramUserName)) {
                    	values.put("instagram_username", instagramUserName);
                    }
                    if (!TextUtils.isEmpty(linkedInUserName)) {
                    	values.put("linkedIn_username", linkedInUserName);
                    }
                    if (!TextUtils.isEmpty(twitterUser)) {
                    	values.put("twitter_username", twitterUser);
                    }
                    if (optInFlag != null ) {
                    	values.put("optInFlag", optInFlag);
                    }
                    if (!TextUtils.isEmpty(email)) {
                    	values.put("email", email);
                    }

                    if (!TextUtils.isEmpty(photoURL)) {
                    	values.put("comm_photo_url", photoURL);
                    }
                    
                    values.put("profileDisabledFlag", profileDisableFag);

                }
                // Read before setAttendeeUid below overwrites it, so the update targets the row
                // that existed before this reply.
                String oldUid = AttendeeApp.getAttendeeUid();

                if (postResults != null) {
                    final String uid = (String)postResults.get(JSON.UID);

                    // Clears the connection list's last update id when the uid changes or when
                    // none was stored and the token is "-1". With stored "A" and reply "B", the
                    // first clause is true; with "A" and "A", both clauses are false and the id is
                    // kept.
                    if ((!TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals(uid))
                           || TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && AttendeeApp.getToken().equals("-1")) {
                        (new ConnectionListWebAction()).removeLastUpdateId();
                        
                    }
                    //restart chat when the attendee uid changes
                    if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) &&  !AttendeeApp.getAttendeeUid().equals(uid)) {
                    	Log.e("listCycleState", "**********update comm Attendee UID--"+uid);
                    	AttendeeApp.setChatRestartFlag(true);
                    }
                    
                    // If postResults lacks a uid, null is stored here and written to the uid
                    // column.
                    AttendeeApp.setAttendeeUid(uid);
                    values.put("uid", uid);
                }
               
               // Written on every successful reply, even when changes is absent, so the local
               // profile is marked clean once the server accepts it.
               values.put("isDirty", false);

                final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                //update the old attendee's row with the changed values
                UserProfile userProfile = UserProfile.getAttendeeUserProfileByUid(oldUid);
                if (userProfile == null) {
                	userProfile = UserProfile.getMyUserProfile();
                }
                if (userProfile == null) {
                	userProfile = UserProfile.getAttendeeUserProfileByUid("-1");
                }
                if (userProfile != null && !TextUtils.isEmpty(userProfile.getUid())) {
                	
                	batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter
                			(AppContract.Attendee.buildAttendeeUri(userProfile.getUid())))
                            .withValues(values)
                            
                            .build());
                
                } else {
                	// At this point getAttendeeUid already returns the uid from postResults if one
                	// was present, not oldUid.
                	batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter
                			(AppContract.Attendee.buildAttendeeUri(AttendeeApp.getAttendeeUid())))
                            .withValues(values)
                           
                            .build());
                }
                
                try {
                    // A failed batch is only printed; the local row keeps its old values and
                    // isDirty stays as it was.
                    mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                }

                batch.clear();

            } else if (success!=null && success.longValue() == 0) {
                // On failure only the server's message is logged; no local data is changed.
                final JSONObject error = (JSONObject) results.get(JSON.ERROR);
                if (error != null) {
                    String errorMessage =  (String)error.get(JSON.MESSAGE);
                    if (!TextUtils.isEmpty(errorMessage)) {
                    	Log.e(TAG, "ERROR:"+errorMessage);
            		}
                }
             
            }

        }
    }


    @Override
    public void execute() {
        // Builds the body first so the asynchronous send uses the profile's current fields.
        buildPostData();
        super.execute();
    }

    @Override
    public void executeInSameThread() {

        // Same ordering as execute for the synchronous path.
        buildPostData();

        super.executeInSameThread();
    }

    /**
     * Keys shared by the query parameters, the post body and the parsing of changes and
     * postResults.
     */
    public static final class JSON {
       
        public static final String SUCCESS = "success";
        public static final String ERROR = "error";
      
        public static final String MESSAGE = "message";
        public static final String CHANGES = "changes";
        public static final String POST_RESULTS = "postResults";

        public static final String SHOW_CODE = "showCode";
        public static final String EVENT_ID = "eventId";
        public static final String TOKEN = "token";
      
        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String UID = "uid";
       

        public static final String ALIAS = "alias";
        public static final String OPT_IN_FLAG = "optInFlag";

        public static final String SHARE_CONTACT_INFO_FLAG = "shareContactInfoFlag";
        public static final String BIO = "bio";
        public static final String COMPANY = "company";
        public static final String TITLE = "title";
        public static final String COMMUNITY_PHOTO_URL = "photoURL";
        public static final String TWITTER_USERNAME = "twitter";
        public static final String FACEBOOK_USERNAME = "fb";
        public static final String INSTAGRAM_USERNAME = "instagram";
        public static final String LINKEDIN_USERNAME = "ln";
        public static final String EMAIL = "email";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String COUNTRY = "country";
        
        public static final String PROFILE_DISABLE_FLAG = "profileDisabledFlag";
    }
}
