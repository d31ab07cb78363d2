// Stand-in for the Twitter SDK's User model, read by Gson from the stand-in server's JSON.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("screen_name")
    public final String screenName;

    @SerializedName("profile_image_url")
    public final String profileImageUrl;

    public User(String screenName, String profileImageUrl) {
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
    }
}
