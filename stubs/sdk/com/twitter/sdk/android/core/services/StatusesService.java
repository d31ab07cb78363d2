// Stand-in for the Twitter SDK's StatusesService (retrofit 1.9 interface): the home timeline
// (GET <base>twitter/1.1/statuses/home_timeline.json, a JSON array of tweets) and posting a tweet
// (POST <base>twitter/1.1/statuses/update.json, form fields, answered with the new tweet).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Only the home timeline and update calls are declared here, whereas the SDK's StatusesService
 * also offers user and mention timelines, show, lookup, retweet and destroy.
 */
public interface StatusesService {

    @GET("/1.1/statuses/home_timeline.json")
    void homeTimeline(@Query("count") Integer count,
                      @Query("since_id") Long sinceId,
                      @Query("max_id") Long maxId,
                      @Query("trim_user") Boolean trimUser,
                      @Query("exclude_replies") Boolean excludeReplies,
                      @Query("contributor_details") Boolean contributeDetails,
                      @Query("include_entities") Boolean includeEntities,
                      Callback<List<Tweet>> cb);

    @FormUrlEncoded
    @POST("/1.1/statuses/update.json")
    void update(@Field("status") String status,
                @Field("in_reply_to_status_id") Long inReplyToStatusId,
                @Field("possibly_sensitive") Boolean possiblySensitive,
                @Field("lat") Double latitude,
                @Field("long") Double longitude,
                @Field("place_id") String placeId,
                @Field("display_coordinates") Boolean displayCoordinates,
                @Field("trim_user") Boolean trimUser,
                @Field("media_ids") String mediaIds,
                Callback<Tweet> cb);
}
