/*
 * Builds the on-screen card for one feed entry, choosing a layout by the entry's feed type:
 * Twitter, RSS, YouTube or Facebook. Each branch casts the item to its model class and fills a
 * TweetView or FeedView with its text and images. For Twitter, YouTube and Facebook it also stacks
 * an inflated actions row underneath, inside a vertical LinearLayout. Click listeners capture the
 * Activity and the model object, so a later reply, like or login acts on that same model and
 * button. Which actions are offered depends on login state read while the card is built (Twitter
 * session, Google token, Facebook access token), so a card keeps that behaviour until it is
 * rebuilt.
 */
package com.dranovio.attendee.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.FacebookActivity;
import com.dranovio.attendee.OpenWebViewActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.VideoPlayerActivity;
import com.dranovio.attendee.models.FacebookPost;
import com.dranovio.attendee.models.FeedItem;
import com.dranovio.attendee.models.FeedType;
import com.dranovio.attendee.models.RSSFeedItem;
import com.dranovio.attendee.models.Tweet;
import com.dranovio.attendee.models.YoutubeVideo;
import com.dranovio.attendee.widgets.FeedView;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetui.TweetView;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders and keeps no state between calls, so each call creates fresh views
 * and listeners.
 */
public class FeedViewFactory {

    /**
     * Returns a new view for feedItem, or null when its feed type matches none of the four
     * branches. The item is cast to the model class for its type, so an item whose getFeedType
     * disagrees with its runtime class throws ClassCastException. The Activity is needed because
     * listeners start activities, show the soft keyboard and run login flows from it; the YouTube
     * branch also casts it to AppCompatActivity.
     */
    public static View getViewForType(final Activity context, FeedItem feedItem) {
        View requiredView = null;
        if (feedItem.getFeedType() == FeedType.TWITTER) {

            // Captured as final so the reply listener can prefill the mention long after this
            // method has returned.
            final String screenName = ((Tweet) feedItem).getTweet().user.screenName;

            LinearLayout tweetLinearLayout = new LinearLayout(context);
            tweetLinearLayout.setOrientation(LinearLayout.VERTICAL);

            TweetView tweetView = new TweetView(context, ((Tweet) feedItem).getTweet());
            // Tweet actions on the embedded view are switched on only when a Twitter session is
            // active at build time; otherwise the view keeps its default.
            if (Twitter.getSessionManager().getActiveSession() != null) {
                tweetView.setTweetActionsEnabled(true);
            }

            tweetLinearLayout.addView(tweetView);

            // Inflated with a null parent, so the XML root's layout params are not applied; the
            // row is added below the tweet at the end of this branch.
            final View twitterActionsLayout = LayoutInflater.from(context).inflate(R.layout.twitter_actions_layout, null);
            TextView replyButton = (TextView) twitterActionsLayout.findViewById(R.id.reply_button);

            // The reply button gets one of two fixed modes: with a session it composes a reply,
            // without one it starts Twitter login.
            if (Twitter.getSessionManager().getActiveSession() != null) {
                replyButton.setText("Reply to @" + ((Tweet) feedItem).getTweet().user.screenName);
                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText commentEditText = (EditText) twitterActionsLayout.findViewById(R.id.comment_edittext);
                        // The visibility of the comment box is the only state deciding what a tap
                        // does: the first tap reveals and prefills it, the next tap sends.
                        if (commentEditText.getVisibility() == View.GONE) {
                            commentEditText.setVisibility(View.VISIBLE);

                            LinearLayout.LayoutParams marginParams =
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Adds a 2-pixel top margin to the actions row once the box is shown;
                            // setMargins takes pixels, not dp.
                            marginParams.setMargins(0, 2, 0, 0);

                            twitterActionsLayout.findViewById(R.id.actions_parent_linearlayout).setLayoutParams(marginParams);
                            // Prefills the mention and puts the cursor after it, e.g. for screen
                            // name abc the text is '@abc ' and the selection index is 5.
                            commentEditText.setText("@" + screenName + " ");
                            int pos = commentEditText.getText().length();
                            commentEditText.setSelection(pos);
                            commentEditText.requestFocus();

                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);

                        } else {
                            // An empty box stays open and only shows a toast; a non-empty one is
                            // hidden and its text is sent.
                            if (!TextUtils.isEmpty(commentEditText.getText())) {
                                commentEditText.setVisibility(View.GONE);
                                // The feed item's id must be a decimal tweet id, since it is
                                // parsed with Long.parseLong and passed as the reply target.
                                FeedUtils.replyToTweet(context, commentEditText.getText().toString(), Long.parseLong(feedItem.getId()));
                            } else {
                                Toast.makeText(context, "Please enter reply text", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                replyButton.setText("Login to reply");
                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // On success the credentials are verified to fetch the user's profile
                        // image URL, which is stored app-wide only when non-empty. This button's
                        // listener is not swapped afterwards, so the card still shows 'Login to
                        // reply' until it is rebuilt.
                        AttendeeApp.getTwitterAuthClient().authorize(context, new Callback<TwitterSession>() {
                            @Override
                            public void success(Result<TwitterSession> twitterSessionResult) {

                                Log.d("Twitter---------", "Login Success");
                                Twitter.getApiClient(twitterSessionResult.data)
                                        .getAccountService()
                                        .verifyCredentials(true, false, new Callback<User>() {
                                            @Override
                                            public void success(Result<User> result) {
                                                User user = result.data;
                                                if (!TextUtils.isEmpty(user.profileImageUrl)) {
                                                    AttendeeApp.setTwitterProfileImageUrl(user.profileImageUrl);
                                                }
                                                Toast.makeText(context, "Logged into Twitter!", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void failure(TwitterException e) {
                                                Toast.makeText(context, "Login Failed!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }

                            @Override
                            public void failure(TwitterException e) {
                                Toast.makeText(context, "Login Failed!", Toast.LENGTH_SHORT).show();
                                Log.e("Twitter", "Login Failure");
                            }
                        });
                    }
                });
            }
            tweetLinearLayout.addView(twitterActionsLayout);
            requiredView = tweetLinearLayout;
        } else if (feedItem.getFeedType() == FeedType.RSSFEED) {
            FeedView rssFeedView = new FeedView(context, FeedType.RSSFEED);
            final RSSFeedItem rssFeed = (RSSFeedItem) feedItem;
            // Formats an abbreviated month and day, e.g. 'Mar 5', in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d");

            String linkText = rssFeed.getLink().replace("http://", "");
            rssFeedView.setFeedUsername(Html.fromHtml(linkText.substring(0, Math.min(15, linkText.length())) + "... &#149; " + sdf.format(rssFeed.getCreatedDate())).toString());
            rssFeedView.setFeedTitle(rssFeed.getTitle());
            rssFeedView.setFeedDescription(Html.fromHtml(rssFeed.getDescription()));
            rssFeedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the card opens the link in the app's web view activity, passing URL
                    // and TITLE extras.
                    final Intent web = new Intent(context, OpenWebViewActivity.class);
                    web.putExtra("URL", rssFeed.getLink());
                    web.putExtra("TITLE", rssFeed.getTitle());
                    context.startActivity(web);
                }
            });
            requiredView = rssFeedView;
        } else if (feedItem.getFeedType() == FeedType.YOUTUBE) {
            LinearLayout youtubeLinearLayout = new LinearLayout(context);
            youtubeLinearLayout.setOrientation(LinearLayout.VERTICAL);

            FeedView youtubeView = new FeedView(context, FeedType.YOUTUBE);
            final YoutubeVideo youtubeVideo = (YoutubeVideo) feedItem;
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d");

            // The header is the channel title plus a day-granular relative time such as '3 days
            // ago', measured against the clock when the card is built and not refreshed later.
            youtubeView.setFeedUsername(Html.fromHtml(youtubeVideo.getChannelTitle() + " &#149; " + DateUtils.getRelativeTimeSpanString(youtubeVideo.getCreatedDate().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS)).toString());
            youtubeView.setFeedTitle(youtubeVideo.getTitle());
            youtubeView.setFeedDescription(Html.fromHtml(youtubeVideo.getDescription()));
            youtubeView.setFeedPostImage(youtubeVideo.getThumbnailURL());
            youtubeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the card plays the video in the app's player, keyed by the YouTube
                    // id.
                    final Intent youtubeIntent = new Intent(context, VideoPlayerActivity.class);
                    youtubeIntent.putExtra("YOUTUBE_VIDEO_KEY", youtubeVideo.getYoutubeId());
                    context.startActivity(youtubeIntent);
                }
            });

            youtubeLinearLayout.addView(youtubeView);

            View youtubeActionsLayout = LayoutInflater.from(context).inflate(R.layout.youtube_actions_layout, null);
            final TextView likeButton = ((TextView) youtubeActionsLayout.findViewById(R.id.like_button));
            // Like behaviour is fixed by whether a Google token exists at build time: without one
            // the button starts sign-in, with one it toggles the rating.
            if (GoogleAuthenticationManager.getInstance().getToken() == null) {
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sign-in is initialised on the first tap only; every tap opens the
                        // account picker.
                        if (!GoogleAuthenticationManager.isInitialized()) {
                            // The cast requires the hosting Activity to be an AppCompatActivity;
                            // connection failures are only logged.
                            GoogleAuthenticationManager.getInstance().initialize((AppCompatActivity) context, new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                    Log.d("GoogleAuthentication", "" + connectionResult);
                                }
                            });
                        }
                        GoogleAuthenticationManager.getInstance().pickUserAccount((AppCompatActivity) context);
                    }
                });
            } else {
                // With a token the label is cleared so only the icon shows, and the liked icon is
                // applied when the model already says liked.
                likeButton.setText("");
                if (youtubeVideo.isLiked()) {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_action_like_youtube, null), null, null, null);
                }
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The model's liked flag picks the request: 'like' when not liked, 'none'
                        // to remove the rating. The flag, the stored set of liked videos and the
                        // icon change only after the server reports success, so a failed request
                        // leaves the model as it was.
                        if (!youtubeVideo.isLiked()) {
                            new YoutubeUtils.RateVideo().execute(new YoutubeUtils.RateVideoParams(youtubeVideo.getYoutubeId(), "like", context.getString(R.string.google_api_key), context.getString(R.string.default_web_client_id), new YoutubeUtils.RateListener() {
                                @Override
                                public void notifyRateResponse(Boolean success) {
                                    if (success) {
                                        youtubeVideo.setLiked(true);
                                        YoutubeUtils.addLikedYoutubeVideo(youtubeVideo.getYoutubeId());
                                        likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_action_like_youtube, null), null, null, null);
                                    } else {
                                        // On failure the token is refreshed for the next attempt,
                                        // and the icon is reset to not-liked to match the
                                        // unchanged model.
                                        GoogleAuthenticationManager.getInstance().refreshToken(context);
                                        Toast.makeText(context, R.string.failed_to_like_video_message, Toast.LENGTH_SHORT).show();
                                        likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_action_like_default, null), null, null, null);
                                    }
                                }
                            }));
                        } else {
                            new YoutubeUtils.RateVideo().execute(new YoutubeUtils.RateVideoParams(youtubeVideo.getYoutubeId(), "none", context.getString(R.string.google_api_key), context.getString(R.string.default_web_client_id), new YoutubeUtils.RateListener() {
                                @Override
                                public void notifyRateResponse(Boolean success) {
                                    if (success) {
                                        youtubeVideo.setLiked(false);
                                        YoutubeUtils.removeLikedYoutubeVideo(youtubeVideo.getYoutubeId());
                                        likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_action_like_default, null), null, null, null);
                                    } else {
                                        // Same failure handling as for 'like', but the icon stays
                                        // liked because the model is still liked.
                                        GoogleAuthenticationManager.getInstance().refreshToken(context);
                                        Toast.makeText(context, R.string.failed_to_like_video_message, Toast.LENGTH_SHORT).show();
                                        likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_action_like_youtube, null), null, null, null);
                                    }
                                }
                            }));
                        }
                    }
                });
            }
            youtubeLinearLayout.addView(youtubeActionsLayout);
            requiredView = youtubeLinearLayout;
        }

        else if (feedItem.getFeedType() == FeedType.FACEBOOK) {
            LinearLayout facebookLinearLayout = new LinearLayout(context);
            facebookLinearLayout.setOrientation(LinearLayout.VERTICAL);

            FeedView facebookView = new FeedView(context, FeedType.FACEBOOK);
            final FacebookPost facebookPost = (FacebookPost) feedItem;

            // The title is the poster's name with any HTML entities resolved to plain text.
            facebookView.setFeedTitle(Html.fromHtml(facebookPost.getUserName()).toString());
            // The subtitle is a day-granular relative time, computed once at build time.
            facebookView.setFeedUsername(DateUtils.getRelativeTimeSpanString(facebookPost.getCreatedDate().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString());
            // The description is built as HTML: message, then description, then 'Link : url', with
            // two line breaks inserted only between non-empty parts. E.g. message 'Hi', no
            // description and link u give 'Hi<br/><br/>Link : u'. The share button reuses this
            // builder, so shared text carries the same markup.
            final StringBuilder descriptionContent = new StringBuilder();
            if (!TextUtils.isEmpty(facebookPost.getMessage())) {
                descriptionContent.append(facebookPost.getMessage());
            }

            // Description and link are skipped when null or whitespace-only, whereas the message
            // is skipped only when null or empty.
            if (!(facebookPost.getDescription() == null || TextUtils.isEmpty(facebookPost.getDescription().trim()))) {
                if (!TextUtils.isEmpty(descriptionContent.toString())) {
                    descriptionContent.append("<br/><br/>");
                }
                descriptionContent.append(facebookPost.getDescription());
            }
            if (!(facebookPost.getLinkUrl() == null || TextUtils.isEmpty(facebookPost.getLinkUrl().trim()))) {
                if (!TextUtils.isEmpty(descriptionContent.toString())) {
                    descriptionContent.append("<br/><br/>");
                }
                descriptionContent.append("Link : " + facebookPost.getLinkUrl());
            }

            facebookView.setFeedDescription(Html.fromHtml(descriptionContent.toString()));
            facebookView.setFeedUserImage(facebookPost.getUserImageUrl());
            // The post image is set only when a picture URL is present.
            if (!TextUtils.isEmpty(facebookPost.getPictureUrl())) {
                facebookView.setFeedPostImage(facebookPost.getPictureUrl());
            }

            facebookLinearLayout.addView(facebookView);

            View facebookActionsLayout = LayoutInflater.from(context).inflate(R.layout.facebook_actions_layout, null);
            final TextView likeButton = (TextView) facebookActionsLayout.findViewById(R.id.like_button);
            final TextView commentButton = (TextView) facebookActionsLayout.findViewById(R.id.comment_button);
            TextView shareButton = (TextView) facebookActionsLayout.findViewById(R.id.share_button);
            final TextView viewButton = (TextView) facebookActionsLayout.findViewById(R.id.view_button);
            // With a Facebook access token the View button is hidden and like and share are wired;
            // without one, like and comment are hidden and View starts login.
            if (AccessToken.getCurrentAccessToken() != null) {
                viewButton.setVisibility(View.GONE);
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // likeFeed receives the current liked flag so it can choose between liking
                        // and unliking the post.
                        FeedUtils.likeFeed(facebookPost.getId(), facebookPost.isLiked(), new FeedUtils.FeedRequestListener() {
                            @Override
                            public void onRequestCompleted(GraphResponse response) {
                                // A null response is ignored, and a Graph error is shown as a
                                // toast without touching the model.
                                if (response != null) {
                                    if (response.getError() != null) {
                                        Toast.makeText(context, response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONObject object = response.getJSONObject();
                                        // The flag flips only when the response has success true,
                                        // and the icon is then redrawn from the flag, so success
                                        // false just reasserts the current state. A response
                                        // without a success field is reported as a connection
                                        // problem.
                                        if (object != null && object.has("success")) {
                                            try {
                                                if (object.getBoolean("success")) {
                                                    facebookPost.setLiked(!facebookPost.isLiked());
                                                }
                                                if (facebookPost.isLiked()) {
                                                    likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_action_like_disabled, null), null, null, null);
                                                } else {
                                                    likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_action_like_default, null), null, null, null);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(context, R.string.no_connection_message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares the built description as plain text through the system chooser.
                        String shareBody = descriptionContent.toString();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share facebook post");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_using)));
                    }
                });
            } else {
                likeButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                viewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing here reacts to the login result, so this card keeps its
                        // logged-out layout until it is rebuilt.
                        LoginManager.getInstance().logInWithReadPermissions(context, Collections.singletonList("email,publish_actions,public_profile,user_friends"));
                    }
                });
            }
            // Applied after both branches, so a liked post shows the liked icon whatever the login
            // state.
            if (facebookPost.isLiked()) {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_action_like_disabled, null), null, null, null);
            }
            facebookLinearLayout.addView(facebookActionsLayout);
            requiredView = facebookLinearLayout;

            // Hosted in FacebookActivity, the comment button is hidden and no card click is set.
            // Elsewhere, with a token, tapping the card or the comment button opens that activity
            // for this post; logged out, neither is wired and comment is already hidden.
            if (!(context instanceof FacebookActivity)) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    requiredView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openShareIntentForFacebook(context, facebookPost);
                        }
                    });
                    commentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openShareIntentForFacebook(context, facebookPost);
                        }
                    });
                }
            } else {
                commentButton.setVisibility(View.GONE);
            }
        }

        return requiredView;
    }

    /**
     * Opens FacebookActivity for the post, passing its id, user image URL and user name as extras,
     * but only when the app reports a connection; otherwise it shows a short toast.
     */
    private static void openShareIntentForFacebook(Context context, FacebookPost facebookPost) {
        if (AttendeeApp.isConnected()) {
            final Intent facebookIntent = new Intent(context, FacebookActivity.class);
            facebookIntent.putExtra("FACEBOOK_POST_ID", facebookPost.getId());
            facebookIntent.putExtra("FACEBOOK_USER_IMAGE_URL", facebookPost.getUserImageUrl());
            facebookIntent.putExtra("FacebookUsername", facebookPost.getUserName());
            context.startActivity(facebookIntent);
        } else {
            Toast.makeText(context, R.string.no_connectivity_title, Toast.LENGTH_SHORT).show();
        }
    }
}
