// Stand-in for the Twitter SDK's TweetView: shows a tweet as plain text (author, text, and with
// actions enabled its favourite and retweet counts).
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends TextView {

    private final Tweet tweet;

    public TweetView(Context context, Tweet tweet) {
        super(context);
        this.tweet = tweet;
        setTweetActionsEnabled(false);
    }

    public void setTweetActionsEnabled(boolean enabled) {
        String author = tweet.user != null ? "@" + tweet.user.screenName + "\n" : "";
        String actions = enabled ? "\nFavorites: " + (tweet.favoriteCount != null ? tweet.favoriteCount : 0)
                + "  Retweets: " + tweet.retweetCount : "";
        setText(author + tweet.text + actions);
    }
}
