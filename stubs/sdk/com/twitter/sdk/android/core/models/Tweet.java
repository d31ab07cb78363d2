// Stand-in for the Twitter SDK's Tweet model, read by Gson from the stand-in server's JSON (Twitter's
// field names). Parts the app only copies (coordinates, entities, place, scopes, ...) stay plain JSON
// values.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * There is no equals or hashCode override here, so two tweets with the same id are not equal,
 * whereas the SDK's Tweet compares tweets by id alone.
 */
public class Tweet {

    /**
     * Gson fills these Object fields with its own generic values, such as maps, lists, strings and
     * doubles, where the SDK uses typed model classes.
     */
    @SerializedName("coordinates")
    public final Object coordinates;
    @SerializedName("created_at")
    public final String createdAt;
    @SerializedName("current_user_retweet")
    public final Object currentUserRetweet;
    @SerializedName("entities")
    public final Object entities;
    @SerializedName("extended_entities")
    public final Object extendedEtities;
    @SerializedName("favorite_count")
    public final Integer favoriteCount;
    @SerializedName("favorited")
    public final boolean favorited;
    @SerializedName("filter_level")
    public final String filterLevel;
    @SerializedName("id")
    public final long id;
    @SerializedName("id_str")
    public final String idStr;
    @SerializedName("in_reply_to_screen_name")
    public final String inReplyToScreenName;
    @SerializedName("in_reply_to_status_id")
    public final long inReplyToStatusId;
    @SerializedName("in_reply_to_status_id_str")
    public final String inReplyToStatusIdStr;
    @SerializedName("in_reply_to_user_id")
    public final long inReplyToUserId;
    @SerializedName("in_reply_to_user_id_str")
    public final String inReplyToUserIdStr;
    @SerializedName("lang")
    public final String lang;
    @SerializedName("place")
    public final Object place;
    @SerializedName("possibly_sensitive")
    public final boolean possiblySensitive;
    @SerializedName("scopes")
    public final Object scopes;
    @SerializedName("retweet_count")
    public final int retweetCount;
    @SerializedName("retweeted")
    public final boolean retweeted;
    @SerializedName("retweeted_status")
    public final Tweet retweetedStatus;
    @SerializedName("source")
    public final String source;
    @SerializedName("text")
    public final String text;
    @SerializedName("truncated")
    public final boolean truncated;
    @SerializedName("user")
    public final User user;
    @SerializedName("withheld_copyright")
    public final boolean withheldCopyright;
    @SerializedName("withheld_in_countries")
    public final List<String> withheldInCountries;
    @SerializedName("withheld_scope")
    public final String withheldScope;

    public Tweet(Object coordinates, String createdAt, Object currentUserRetweet, Object entities,
                 Object extendedEtities, Integer favoriteCount, boolean favorited, String filterLevel, long id,
                 String idStr, String inReplyToScreenName, long inReplyToStatusId, String inReplyToStatusIdStr,
                 long inReplyToUserId, String inReplyToUserIdStr, String lang, Object place,
                 boolean possiblySensitive, Object scopes, int retweetCount, boolean retweeted,
                 Tweet retweetedStatus, String source, String text, boolean truncated, User user,
                 boolean withheldCopyright, List<String> withheldInCountries, String withheldScope) {
        this.coordinates = coordinates;
        this.createdAt = createdAt;
        this.currentUserRetweet = currentUserRetweet;
        this.entities = entities;
        this.extendedEtities = extendedEtities;
        this.favoriteCount = favoriteCount;
        this.favorited = favorited;
        this.filterLevel = filterLevel;
        this.id = id;
        this.idStr = idStr;
        this.inReplyToScreenName = inReplyToScreenName;
        this.inReplyToStatusId = inReplyToStatusId;
        this.inReplyToStatusIdStr = inReplyToStatusIdStr;
        this.inReplyToUserId = inReplyToUserId;
        this.inReplyToUserIdStr = inReplyToUserIdStr;
        this.lang = lang;
        this.place = place;
        this.possiblySensitive = possiblySensitive;
        this.scopes = scopes;
        this.retweetCount = retweetCount;
        this.retweeted = retweeted;
        this.retweetedStatus = retweetedStatus;
        this.source = source;
        this.text = text;
        this.truncated = truncated;
        this.user = user;
        this.withheldCopyright = withheldCopyright;
        this.withheldInCountries = withheldInCountries;
        this.withheldScope = withheldScope;
    }

    public long getId() {
        return id;
    }
}
