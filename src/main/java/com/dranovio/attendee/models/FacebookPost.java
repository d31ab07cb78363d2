/*
 * Holds one Facebook page post as a feed entry of type FACEBOOK. Plain setters store the post's
 * text, link, picture and author fields, and setCreatedDate(String) turns the Graph API
 * created_time into the Date that FeedItem keeps for sorting.
 */
package com.dranovio.attendee.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A post of a Facebook page as the Graph API gives it.
 */
public class FacebookPost extends FeedItem {

    private String story;
    private String message;
    private String description;
    private String linkUrl;
    private String caption;
    private String pictureUrl;
    private String userImageUrl;
    private String userName;
    /**
     * Starts false; setLiked is the only place this class changes it.
     */
    private boolean liked;

    public FacebookPost(String id) {
        // The feed type is fixed here; FeedItem offers no setter for it, so it cannot change
        // later.
        super(id, FeedType.FACEBOOK);
    }

    /**
     * Takes the Graph API created_time, e.g. "2016-03-01T17:30:00+0000". A time that does not
     * parse leaves the creation time.
     */
    public void setCreatedDate(String createdTime) {
        try {
            // The Z pattern letter reads a numeric zone such as +0000, so the example gives 17:30
            // UTC. parse returns a Date, so this calls the inherited setCreatedDate(Date), not
            // this String overload.
            setCreatedDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(createdTime));
        } catch (ParseException e) {
            // Logged at error level under the FacebookPost tag, with the raw text, so a bad time
            // shows in logcat.
            Log.e("FacebookPost", "Unparseable created_time: " + createdTime);
        }
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
