/*
 * Turns Graph API JSON into app objects: a single post into a FacebookPost, and a comments
 * response into a list of Comment values. Post parsing requires id and created_time, copies
 * optional fields only when present, marks the post liked when the attendee's Facebook id appears
 * among its likes, and picks a display name from the first story or message tag. Comment parsing
 * is all-or-nothing: one malformed entry discards the whole list. Parse errors are printed rather
 * than thrown.
 */
package com.dranovio.attendee.util;

import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.FacebookPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {

    /**
     * Returns null when id is missing. If a later required read fails, such as created_time or a
     * tag array, the exception is caught and the post built so far is returned with the remaining
     * fields unset.
     */
    public static FacebookPost getFacebookPostForJsonObject(JSONObject jsonObject, String facebookUserImageUrl, String facebookUserName) {
        FacebookPost facebookPost = null;
        final String MESSAGE = "message";
        final String STORY = "story";
        final String CREATED_TIME = "created_time";
        final String ID = "id";
        final String PICTURE = "full_picture";
        final String CAPTION = "caption";
        final String FULL_PICTURE = "full_picture";
        final String DESCRIPTION = "description";
        final String STORY_TAGS = "story_tags";
        final String NAME = "name";
        final String LINK = "link";
        final String MESSAGE_TAGS = "message_tags";
        final String LIKES = "likes";
        final String DATA = "data";
        try {
            String id = jsonObject.getString(ID);
            if(id!=null) {
                facebookPost = new FacebookPost(id);

                // Stored as the raw string; no date parsing happens here.
                facebookPost.setCreatedDate(jsonObject.getString(CREATED_TIME));

                if (jsonObject.has(STORY)) {
                    facebookPost.setStory(jsonObject.getString(STORY));
                }
                if (jsonObject.has(MESSAGE)) {
                    facebookPost.setMessage(jsonObject.getString(MESSAGE));
                }
                if (jsonObject.has(DESCRIPTION)) {
                    facebookPost.setDescription(jsonObject.getString(DESCRIPTION));
                }
                if (jsonObject.has(LINK)) {
                    facebookPost.setLinkUrl(jsonObject.getString(LINK));
                }
                if (jsonObject.has(CAPTION)) {
                    facebookPost.setCaption(jsonObject.getString(CAPTION));
                }
                if (jsonObject.has(FULL_PICTURE)) {
                    facebookPost.setPictureUrl(jsonObject.getString(PICTURE));
                }
                // Liked is set if any entry in likes.data carries an id equal to the attendee's
                // Facebook id; nothing clears it, so one match among many likes is enough.
                if(jsonObject.has(LIKES)){
                    JSONObject likes = jsonObject.optJSONObject(LIKES);
                    if(likes.optJSONArray(DATA).length()>0){
                        JSONArray jsonArray = likes.optJSONArray(DATA);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject object = (JSONObject)jsonArray.get(i);
                            if(object.optString("id").equals(AttendeeApp.getAttendeeFacebookId())){
                                facebookPost.setLiked(true);
                            }
                        }
                    }
                }
                // The passed-in name is only the default; the tag checks below may overwrite it.
                facebookPost.setUserImageUrl(facebookUserImageUrl);
                facebookPost.setUserName(facebookUserName);
                // Only the first tag's name is used, and message_tags is read only when the post
                // has no story_tags key: with story_tags naming A then B, the user name becomes A.
                // An empty tag array keeps the default name.
                if (jsonObject.has(STORY_TAGS)) {
                    JSONArray storyTagsArray = jsonObject.getJSONArray(STORY_TAGS);
                    if (storyTagsArray.length() > 0) {
                        JSONObject fbUserJSONObject = (JSONObject) storyTagsArray.get(0);
                        facebookPost.setUserName(fbUserJSONObject.getString(NAME));
                    }
                } else if (jsonObject.has(MESSAGE_TAGS)) {
                    JSONArray messageTagsArray = jsonObject.getJSONArray(MESSAGE_TAGS);
                    if (messageTagsArray.length() > 0) {
                        JSONObject fbUserJSONObject = (JSONObject) messageTagsArray.get(0);
                        facebookPost.setUserName(fbUserJSONObject.getString(NAME));
                    }
                }
            }

        }
        catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }

        return facebookPost;
    }

    /**
     * Returns null for null input, for an empty data array and for any parse failure, so callers
     * must treat null as no comments; otherwise the list keeps the response order. Each entry
     * needs created_time, message and from.name.
     */
    public static ArrayList<Comment> getFacebookCommentsForJsonObject(JSONObject responseJsonObject){
        if(responseJsonObject==null){
            return null;
        }
        else {
            ArrayList<Comment> commentsList = null;
            final String DATA = "data";
            final String CREATED_TIME = "created_time";
            final String NAME = "name";
            final String MESSAGE = "message";
            final String FROM = "from";
            Log.d("responsefacebook--",responseJsonObject+"");
            try {
                JSONArray dataArray = (JSONArray) responseJsonObject.get(DATA);
                if (dataArray.length() > 0) {
                    commentsList = new ArrayList<>();
                    for(int i=0; i<dataArray.length();i++) {
                        JSONObject jsonObject = (JSONObject) dataArray.get(i);
                        String createdTime = jsonObject.getString(CREATED_TIME);
                        String message  = jsonObject.getString(MESSAGE);
                        JSONObject fromObj = jsonObject.getJSONObject(FROM);
                        String userName = fromObj.getString(NAME);
                        Comment comment = new Comment(message, userName, createdTime);
                        commentsList.add(comment);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Drops the comments already parsed so a partial list is never returned.
                commentsList = null;
            }
            return commentsList;

        }
    }


    /**
     * Holds one comment as plain text plus a parsed Date; the fields have package access as well
     * as getters and setters.
     */
    public static class Comment {
        String message;
        String userName;
        Date createdTime;

        /**
         * A trailing zone offset is honoured; without one, the time is taken in the device's
         * default zone. A null or unparseable time falls back to the current time.
         */
        public Comment(String message, String userName, String createdTime) {

            this.message = message;
            this.userName = userName;
            if(createdTime!=null){
                // The Z in this pattern expects a numeric offset such as +0000 right after the
                // seconds.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
                Date mDate = new Date();
                try {
                    mDate = formatter.parse (createdTime);
                } catch (ParseException e) {
                    try {
                        mDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(createdTime);
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                }
                this.createdTime = mDate;
            }
            else{
                this.createdTime = new Date();
            }

        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Date getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(Date createdTime) {
            this.createdTime = createdTime;
        }
    }
}
