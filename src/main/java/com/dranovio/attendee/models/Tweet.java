package com.dranovio.attendee.models;

import java.util.Date;

/**
 * A tweet of a hashtag search or of the user's favorites, wrapping the Twitter model.
 */
public class Tweet extends FeedItem {

    private com.twitter.sdk.android.core.models.Tweet tweet;

    public Tweet(long id, com.twitter.sdk.android.core.models.Tweet tweet, Date createdDate, int sequence) {
        super(String.valueOf(id), FeedType.TWITTER);
        this.tweet = tweet;
        setCreatedDate(createdDate);
        setSequence(sequence);
    }

    public com.twitter.sdk.android.core.models.Tweet getTweet() {
        return tweet;
    }
}
