/*
 * Gathers the feed screen's data access: Twitter replies and timeline reads through the active
 * Twitter session, Facebook likes and comments through Graph API requests, queries on a local
 * SQLite community database, parsing of a YouTube playlist response, and a private-file text
 * cache. Every database query first calls getCommunityDB, which builds a new helper, gets the
 * database from it and stores it in the shared static db field. Cursors returned here belong to
 * the caller, who must close them, and are null when the query throws. Network results arrive
 * through callbacks; errors are printed or shown as toasts rather than thrown.
 */
package com.dranovio.attendee.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.FeedItem;
import com.dranovio.attendee.models.HashTag;
import com.dranovio.attendee.models.YoutubeVideo;
import com.dranovio.model.DBOpenHelper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedUtils {

    private static final String LOG_TAG = "FeedUtils";

    /**
     * Receives the raw Graph response of a like or comment request; likeFeed and commentOnFeed
     * forward every response unchanged, so the listener must check it for errors.
     */
    public interface FeedRequestListener {
        void onRequestCompleted(GraphResponse response);
    }

    /**
     * Posts text as a reply to the tweet with tweetID and reports the outcome with a toast on the
     * given context. With no logged-in Twitter session it shows the failure toast and sends
     * nothing.
     */
    public static void replyToTweet(final Context context, String text, long tweetID) {
        TwitterSession session =
                Twitter.getSessionManager().getActiveSession();
        if (session == null) {
            Toast.makeText(context, "Failed to send tweet. Please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        StatusesService statusesService =
                TwitterCore.getInstance().getApiClient(session).getStatusesService();
        statusesService.update(text, tweetID, false, null, null, null, true, false, null,
                new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        Toast.makeText(context, "Tweet sent!", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void failure(TwitterException e) {
                        Log.d("Tweet", "Failure" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(context, "Failed to send tweet. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Requests up to 50 home-timeline tweets newer than lastTweetID and hands them to callback.
     * Without an active session the request is skipped and callback is never called, so callers
     * must not wait on it.
     */
    public static void addReplyTweetsToLayout(long lastTweetID, Callback callback) {

        TwitterSession session =
                Twitter.getSessionManager().getActiveSession();
        if (session != null) {

            StatusesService statusesService =
                    TwitterCore.getInstance().getApiClient(session).getStatusesService();

            statusesService.homeTimeline(50, lastTweetID, null, null, false, false, false, callback);
        }
    }

    /**
     * Replaced on every getCommunityDB call; volatile makes the latest reference visible to
     * threads that read it outside the lock.
     */
    private static volatile SQLiteDatabase db;


    /**
     * Returns one row per feed and hashtag pair: a feed with three hashtags gives three rows, and
     * a feed with none gives one row with null hashtag columns. The two isFiltered columns are
     * aliased feedFiltered and hashTagFiltered so they can be read apart.
     */
    public static Cursor getFeedCursor() {

        SQLiteDatabase communityDB = getCommunityDB();
        Cursor cursor = null;
        try {
            String query = "SELECT a.uid,a.type,a.apiSecret,a.apiKey,a.feedURL,a.sequence,a.isFiltered AS feedFiltered,b.hashtag,b.isFiltered AS hashTagFiltered " +
                    " FROM Feed a LEFT OUTER JOIN HashTag b ON a.uid=b.feedUid";
            Log.d("FeedsManager", "Query  : " + query);
            cursor = communityDB.rawQuery(query, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null)
            Log.d("FeedsManager---", cursor.getCount() + "");
        return cursor;
    }

    public static Cursor getFeedFilterCursor() {

        SQLiteDatabase communityDB = getCommunityDB();
        Cursor cursor = null;
        try {
            // Reads the Feed table alone, ordered by sequence, with the columns listed in
            // FeedsManager.FeedQuery.PROJECTION.
            cursor = communityDB.query("Feed", FeedsManager.FeedQuery.PROJECTION, null, null, null, null, "sequence", null);
            Log.d("FeedsManager---", cursor.getCount() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public static Cursor getFeaturedContentCursor() {
        SQLiteDatabase communityDB = getCommunityDB();
        Cursor cursor = null;
        try {
            // Only uid is selected, so the cursor carries just the featured items' ids, in
            // sequence order.
            cursor = communityDB.query("FeaturedContent",
                    new String[]{
                            "uid"
                    },
                    null, null, null, null, "sequence", null);
            Log.d("FeaturedContent---", cursor.getCount() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Builds a new helper on every call and locks on the application context so two threads do not
     * open the database at once. It starts from the helper's writable database; when the asset
     * root lists an entry named CSCommunity, it also calls openDataBase and switches to the
     * helper's own db field. A failure in openDataBase is printed and that db field is still
     * returned.
     */
    public static SQLiteDatabase getCommunityDB() {

        boolean isPreloaded = false;
        String DATABASE_PATH = Environment.getDataDirectory() + "/data/" + AttendeeApp.getContext().getPackageName() + "/databases/";
        String SHARED_PREFERENCE_PATH = Environment.getDataDirectory() + "/data/" + AttendeeApp.getContext().getPackageName() + "/shared_prefs/";
        synchronized (AttendeeApp.getContext()) {
            DBOpenHelper csDataBaseOpenHelper = new DBOpenHelper(AttendeeApp.getContext(), "CSCommunity.db", 9, R.xml.connectmedatabase, DATABASE_PATH, SHARED_PREFERENCE_PATH);


            try {
                // An IOException while listing assets leaves isPreloaded false, so the writable
                // database is kept.
                isPreloaded = Arrays.asList(AttendeeApp.getContext().getResources().getAssets().list("")).contains("CSCommunity");
            } catch (IOException e) {
                e.printStackTrace();
            }
            db = csDataBaseOpenHelper.getWritableDatabase();
            if (isPreloaded) {
                try {
                    csDataBaseOpenHelper.openDataBase();
                } catch (SQLException sqlEx) {
                    sqlEx.printStackTrace();
                }
                db = csDataBaseOpenHelper.db;
            }
        }
        return db;
    }

    public static void closeCommunityDB() {
    }

    /**
     * Returns this feed's hashtags in sequence order; uid is bound as a selection argument rather
     * than pasted into the SQL.
     */
    public static Cursor getHashTagsForFeedUid(String uid) {

        SQLiteDatabase communityDB = getCommunityDB();
        Cursor cursor = null;
        try {
            cursor = communityDB.query("HashTag",
                    HashTag.HashTagQuery.PROJECTION,
                    "feedUid =? ",
                    new String[]{
                            uid
                    }, null, null, "sequence", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public static Cursor getFilteredHashTagsForFeedUid(String uid) {

        SQLiteDatabase communityDB = getCommunityDB();
        Cursor cursor = null;
        try {
            // Returns only this feed's hashtags whose isFiltered equals 1, in sequence order.
            cursor = communityDB.query("HashTag",
                    HashTag.HashTagQuery.PROJECTION,
                    "feedUid =? AND isFiltered=? ",
                    new String[]{
                            uid, "1"
                    }, null, null, "sequence", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns true when at least one row has a feed isFiltered of 0 or a joined hashtag isFiltered
     * of 0; for a feed without hashtags the hashtag side is null, so only its feed flag can match.
     * Returns false when nothing matches or the query fails. The cursor is closed on both paths.
     */
    public static boolean isFeedFiltered() {

        SQLiteDatabase communityDB = getCommunityDB();
        Cursor cursor = null;
        try {
            String query = "SELECT a.uid,a.type,a.apiSecret,a.apiKey,a.feedURL,a.sequence,a.isFiltered AS feedFiltered,b.hashtag,b.isFiltered AS hashTagFiltered " +
                    " FROM Feed a LEFT OUTER JOIN HashTag b ON a.uid=b.feedUid WHERE (a.isFiltered=0 OR b.isFiltered=0)";
            Log.d("FeedsManager", "Query  : " + query);
            cursor = communityDB.rawQuery(query, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.getCount() > 0) {
            Log.d("FeedsManager---", "isFeedFiltered:" + cursor.getCount());
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * liked is the current state: true sends DELETE to remove the like, false sends POST to add
     * one. The request runs asynchronously with the current Facebook access token, and the
     * listener gets every response.
     */
    public static void likeFeed(String feedUid, boolean liked, final FeedRequestListener feedRequestListener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest req = new GraphRequest(
                accessToken,
                "/" + feedUid + "/likes",
                null,
                liked ? HttpMethod.DELETE : HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        feedRequestListener.onRequestCompleted(response);
                    }
                });
        req.executeAsync();
    }

    public static void commentOnFeed(String feedUid, String message, final FeedRequestListener feedRequestListener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The comment text goes in the message parameter of the POST to the object's comments
        // edge.
        Bundle commentBundle = new Bundle();
        commentBundle.putString("message", message);
        GraphRequest req = new GraphRequest(
                accessToken,
                "/" + feedUid + "/comments",
                commentBundle,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        feedRequestListener.onRequestCompleted(response);
                    }

                });
        req.executeAsync();
    }

    /**
     * Builds one YoutubeVideo per entry of items, taking the standard thumbnail when present and
     * the high one otherwise, and marks it liked when its YouTube id is among the stored
     * favorites. Every other field is required: a missing one throws, ends the loop and returns
     * the videos parsed so far. Invalid JSON gives an empty list, never null.
     */
    public static ArrayList<FeedItem> getYoutubeVideosFromJSON(String response, String apiKey) {
        String ITEMS = "items";
        String ID = "id";
        String SNIPPET = "snippet";
        String PUBLISHED_AT = "publishedAt";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String STANDARD = "standard";
        String HIGH = "high";
        String URL = "url";
        String THUMBNAILS = "thumbnails";
        String CHANNEL_TITLE = "channelTitle";
        String RESOURCE_ID = "resourceId";
        String VIDEO_ID = "videoId";

        ArrayList<FeedItem> youtubeVideoArrayList = new ArrayList<>();

        JSONObject uploadsJSONObject = null;
        try {
            uploadsJSONObject = new JSONObject(response);
            JSONArray itemsJSONArray = uploadsJSONObject.getJSONArray(ITEMS);
            if (itemsJSONArray.length() > 0) {
                for (int j = 0; j < itemsJSONArray.length(); j++) {
                    JSONObject itemJSONObject = (JSONObject) itemsJSONArray.get(j);
                    String id = itemJSONObject.getString(ID);

                    JSONObject snippetJSONObject = (JSONObject) itemJSONObject.get(SNIPPET);
                    String title = snippetJSONObject.getString(TITLE);
                    String description = snippetJSONObject.getString(DESCRIPTION);
                    JSONObject thumbnailsJSONObject = (JSONObject) snippetJSONObject.get(THUMBNAILS);
                    String thumbnailImageUrl;
                    if (thumbnailsJSONObject.has(STANDARD)) {
                        JSONObject standardJSONObject = (JSONObject) thumbnailsJSONObject.get(STANDARD);
                        thumbnailImageUrl = standardJSONObject.getString(URL);
                    } else {
                        JSONObject highJSONObject = (JSONObject) thumbnailsJSONObject.get(HIGH);
                        thumbnailImageUrl = highJSONObject.getString(URL);
                    }
                    String channelTitle = snippetJSONObject.getString(CHANNEL_TITLE);
                    JSONObject resourceIdJSONObject = (JSONObject) snippetJSONObject.get(RESOURCE_ID);
                    String videoId = resourceIdJSONObject.getString(VIDEO_ID);
                    String dateString = snippetJSONObject.getString(PUBLISHED_AT);

                    YoutubeVideo youtubeVideo = new YoutubeVideo(id, videoId, channelTitle, title, description, thumbnailImageUrl, dateString, apiKey);

                    // A null favorites collection leaves every video unliked.
                    if (YoutubeUtils.getFavoriteYoutubeIds() != null && YoutubeUtils.getFavoriteYoutubeIds().contains(youtubeVideo.getYoutubeId())) {
                        youtubeVideo.setLiked(true);
                    }
                    youtubeVideoArrayList.add(youtubeVideo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return youtubeVideoArrayList;
    }

    /**
     * Overwrites any earlier file with the same key in the app's private storage, encoding with
     * the platform default charset. Failures are printed, not thrown.
     */
    public static void writeFeedsToCache(Context context, String key, String value) {
        try {
            FileOutputStream outputStream = context.openFileOutput(key, Context.MODE_PRIVATE);
            outputStream.write(value.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's text with its line breaks removed, because readLine strips them and the
     * lines are appended directly: a file holding a, newline, b comes back as ab. Returns null
     * when the file is missing or cannot be read.
     */
    public static String readFeedsFromCache(Context context, String key) {
        try {
            InputStream inputStream = context.openFileInput(key);
            String ret = "";
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
                return ret;
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "File Not Found" + e.toString());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot read file" + e.toString());
        }
        return null;
    }
}
