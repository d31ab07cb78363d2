/*
 * Loads feed content from several sources (RSS, YouTube, Facebook, Twitter) into one in-memory map
 * keyed by feed uid, held by a process-wide singleton, and tells a single registered delegate when
 * that content changes. getData walks the configuration rows from FeedUtils.getFeedCursor and
 * dispatches each row by its type column. RSS rows go to a background task that parses the cached
 * copy and then the network copy. YouTube and Facebook rows go to fetchers that read the cache
 * when offline and write it when online. Twitter rows are collected as queries that getTweets runs
 * later. Results reach the map through addFeedToFeedlist or loadTweetsToList, getSortedFeeds
 * merges them newest first with FeedComparator, and a static isLoading flag set by the fetchers
 * makes getData return early while it is true.
 */
package com.dranovio.attendee.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.FeedItem;
import com.dranovio.attendee.models.RSSFeedItem;
import com.dranovio.attendee.pdfview.DownloadHelper;
import com.dranovio.attendee.webservices.FeedListWebAction;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.twitter.sdk.android.Twitter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Responsible for fetching and managing Feeds
 */
public class FeedsManager {
    private static final String LOG_TAG = FeedsManager.class.getSimpleName();
    private static ContentResolver mContentResolver;

    /**
     * One flag shared by every fetch path and every instance: fetchers set it to true when they
     * start and clear it in their completion code, and getData does nothing while it is true.
     */
    private static boolean isLoading;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FeedsManager feedsManager;

    /**
     * The single listener for feed changes; setting a new one replaces the old, and every
     * notification in this class is skipped while it is null.
     */
    private FeedManagerDelegate feedManagerDelegate;

    private static ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

    /**
     * Maps a feed uid (or a hashtag, for loadTweetsToList) to that feed's items; it is created
     * lazily, so other code reads it through getParentFeedList instead of the field.
     */
    private HashMap<String, ArrayList<FeedItem>> parentFeedList;

    /**
     * Twitter searches collected by getData; it stays null until the first Twitter row is seen,
     * and getData appends to it without clearing it.
     */
    private ArrayList<FeedItemParams> tweetQueries = null;
    /**
     * Favorite tweets keyed by a Long id; nothing in this class creates it, so it stays null until
     * setFavoriteTweetList or saveFavorites is called.
     */
    private HashMap<Long, FeedItem> favoriteTweetList;

    /**
     * Empties the stored feeds without notifying the delegate; the favorites map needs the null
     * check because it may never have been set.
     */
    public void clearFeeds() {
        getParentFeedList().clear();

        if (getFavoriteTweetList() != null) {
            getFavoriteTweetList().clear();
        }
    }

    /**
     * The twelve column names below belong to the feed table; getData reads each column by name
     * through getColumnIndex rather than by position.
     */
    public interface FeedQuery {
        String[] PROJECTION = {
                "_id",
                "uid",
                "feedURL",
                "priority",
                "sequence",
                "apiKey",
                "type",
                "apiSecret",
                "desc",
                "isDrillDown",
                "eventId",
                "isFiltered"
        };
    }


    /**
     * Creates the map on first use, so callers never receive null.
     */
    public HashMap<String, ArrayList<FeedItem>> getParentFeedList() {

        if (parentFeedList == null)
            parentFeedList = new HashMap<>();

        return parentFeedList;
    }

    /**
     * Replaces any list already stored under the same uid and does not notify the delegate.
     */
    public void addFeedToFeedlist(String feedUid, ArrayList<FeedItem> feedItems) {
        getParentFeedList().put(feedUid, feedItems);
    }


    /**
     * Passes false, while every other notification in this class passes true for the
     * showProgressDialog parameter.
     */
    public void notifyDelegate() {
        if (feedManagerDelegate != null) {
            feedManagerDelegate.notifyFeedsUpdated(false);
        }
    }

    /**
     * The instance is created only once, but the static content resolver is reassigned from the
     * application context on every call.
     */
    public static FeedsManager getInstance() {

        if (feedsManager == null)
            feedsManager = new FeedsManager();

        mContentResolver = AttendeeApp.getContext().getContentResolver();

        return feedsManager;

    }

    public static boolean isLoading() {
        return isLoading;
    }

    public static void setIsLoading(boolean isLoading) {
        FeedsManager.isLoading = isLoading;
    }

    public void setFeedManagerDelegate(FeedManagerDelegate feedManagerDelegate) {
        this.feedManagerDelegate = feedManagerDelegate;
    }

    public interface FeedManagerDelegate {
        void notifyFeedsUpdated(boolean showProgressDialog);
    }

    /**
     * Arguments for one fetch. For RSS, url is the feed address. For Twitter, url holds the search
     * text, and isHashTag is true when that text came from the hashtag column rather than from the
     * feed URL.
     */
    public static class FeedItemParams {
        int sequence;
        String url;
        String uid;
        boolean isHashTag;

        public FeedItemParams(int sequence, String url, String uid, boolean isHashTag) {
            this.sequence = sequence;
            this.url = url;
            this.uid = uid;
            this.isHashTag = isHashTag;
        }

        public String getUid() {
            return uid;
        }

        public int getSequence() {
            return sequence;
        }

        public String getUrl() {
            return url;
        }

        public boolean isHashTag() {
            return isHashTag;
        }
    }


    /**
     * Each RSS feed gets its own task; its items reach the map later, on the UI thread, in
     * onPostExecute.
     */
    private void getRSSFeeds(int sequence, String rssFeedUrl, String feedUid) {
        new RssFeedFetcherTask().execute(new FeedItemParams(sequence, rssFeedUrl, feedUid, false));
    }


    /**
     * Kept as an inner class so it can call this manager's addFeedToFeedlist and reach its
     * delegate; each run handles only one feed.
     */
    public class RssFeedFetcherTask extends AsyncTask<FeedItemParams, Void, ArrayList<FeedItem>> {

        private final String LOG_TAG = RssFeedFetcherTask.class.getSimpleName();

        /**
         * Assigned in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work has finished.
         */
        private FeedItemParams feedItemParams;

        /**
         * Items parsed from the disk cache; it stays null when there is no cache file or when
         * parsing the cached copy threw.
         */
        private ArrayList<FeedItem> cachedFeedItems;

        @Override
        protected void onPostExecute(ArrayList<FeedItem> feedItems) {
            super.onPostExecute(feedItems);

            // Runs on the UI thread. A null result means the fetch failed or was empty, so the
            // list parsed from the cache is stored instead, and the delegate is still notified.
            setIsLoading(false);

            if (feedItems != null) {
                addFeedToFeedlist(feedItemParams.getUid(), feedItems);
            } else if (cachedFeedItems != null) {
                addFeedToFeedlist(feedItemParams.getUid(), cachedFeedItems);
            }

            if (feedManagerDelegate != null) {
                feedManagerDelegate.notifyFeedsUpdated(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Raising the shared flag here makes any getData call made while this task runs return
            // at once.
            setIsLoading(true);

        }

        /**
         * Returns null when no params are given. The cached copy is parsed and kept first so the
         * feed has content even if the network fails. The network result is returned and stored
         * in onPostExecute, which falls back to the cached copy.
         */
        @Override
        protected ArrayList<FeedItem> doInBackground(FeedItemParams... params) {
            if (params.length == 0) {
                return null;
            }

            // Only the first params entry is used; any others are ignored.
            feedItemParams = params[0];

            //check if data is there in the disk for that RSS Feed
            File file = new File(AttendeeApp.getContext().getCacheDir(), feedItemParams.getUid());
            // A download is started with the feed url, using the uid as its path, before the cache
            // file (also named by the uid, in the cache directory) is checked.
            DownloadHelper helper = new DownloadHelper(feedItemParams.getUrl());
            helper.startDownloadForPath(feedItemParams.getUid());

            if (file.exists()) {
                String cacheContent = "";


                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // The array is sized from available(), and its whole content becomes the
                    // cached text.
                    byte[] input = new byte[fis.available()];
                    while (-1 != fis.read(input)) {
                    }
                    cacheContent += new String(input);
                    fis.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                try {
                    // The cached XML is encoded as UTF-8 again and parsed with the same sequence
                    // the network copy uses, so cached and fresh items sort the same way.
                    ArrayList<FeedItem> rssFeedItemList = getRssFeedsFromXML(feedItemParams.getSequence(), new ByteArrayInputStream(cacheContent.getBytes("UTF-8")));
                    if (rssFeedItemList != null) {
                        cachedFeedItems = rssFeedItemList;
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                    e.printStackTrace();
                }
            }

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            // Contains the raw RSS XML that is returned
            String rssFeedString = null;


            try {
                URL url = new URL(feedItemParams.getUrl());

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Keep the line breaks of the original document
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }

                rssFeedString = buffer.toString();

                // The text, with a newline after each line, is parsed here. A parse error gives a
                // partial or empty list rather than null, so onPostExecute uses the cache only
                // when the request failed or its body was empty.
                return getRssFeedsFromXML(params[0].getSequence(), new ByteArrayInputStream(rssFeedString.getBytes("UTF-8")));
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error ", e);
                return null;
            } finally {
                // Sits in finally so the connection is also closed on the early null returns
                // above.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }


        }
    }

    /**
     * Stores one YouTube feed's videos under uid. Offline, it parses the cached response for uid.
     * Online, it runs YoutubeUtils and handles the response in the listener; the sequence argument
     * is not passed to either path.
     */
    public void getYoutubeVideosForChannelId(final String uid, String channelID, final String apiKey, final int sequence, boolean isUsername) {

        // The flag is raised before either branch, and each branch decides when it is cleared.
        setIsLoading(true);

        // A token refresh with no callback is started only when a Google account name is known;
        // this method does not wait for it.
        if (!TextUtils.isEmpty(GoogleAuthenticationManager.getInstance().getName())) {
            //Refresh token
            GoogleAuthenticationManager.getInstance().refreshToken(null);
        }

        if (!AttendeeApp.isConnected()) {
            String responseJsonString = FeedUtils.readFeedsFromCache(AttendeeApp.getContext(), uid);
            // With no cached response nothing is stored, but the flag is still cleared and the
            // delegate is still notified.
            if (responseJsonString != null) {

                addFeedToFeedlist(uid, FeedUtils.getYoutubeVideosFromJSON(responseJsonString, apiKey));
            }

            setIsLoading(false);
            if (feedManagerDelegate != null) {
                feedManagerDelegate.notifyFeedsUpdated(true);
            }

        } else {
            new YoutubeUtils().execute(new YoutubeUtils.YoutubeFeedFetcherParams(new YoutubeUtils.YoutubeFeedFetcherListener() {
                @Override
                public void notifyFeedsUpdated(final String response, YoutubeUtils.YoutubeFeedFetcherParams params) {
                    // A null or empty response stores nothing, sends no notification and leaves
                    // the loading flag set.
                    if (!TextUtils.isEmpty(response)) {
                        // The raw response is cached under uid before parsing, so the offline
                        // branch above can rebuild the list later.
                        FeedUtils.writeFeedsToCache(AttendeeApp.getContext(), uid, response);
                        // The key comes back through params, and it is the same uid that was
                        // passed into the params constructor below.
                        addFeedToFeedlist(params.getFeedUid(), FeedUtils.getYoutubeVideosFromJSON(response, apiKey));

                        FeedsManager.setIsLoading(false);
                        if (feedManagerDelegate != null) {
                            feedManagerDelegate.notifyFeedsUpdated(true);
                        }
                    }

                }
            }, uid, channelID, apiKey, isUsername));

        }
    }


    /**
     * Runs every collected Twitter query. With an active Twitter session the favorites request
     * runs first and the searches start only in its callback; without a session the searches start
     * at once.
     */
    public void getTweets() {
        Twitter.getInstance();
        if (Twitter.getSessionManager().getActiveSession() != null) {
            TwitterUtils.getFavoritesJSON(new TwitterUtils.TweetCallback() {
                @Override
                public void notifyTweetRequestCompleted() {

                    // Iterates over a snapshot so changes to tweetQueries during the loop do not
                    // affect it; getData must have collected at least one Twitter row first,
                    // because copying a null list throws.
                    CopyOnWriteArrayList<FeedItemParams> tweetQueryListCopy = new CopyOnWriteArrayList<FeedItemParams>(tweetQueries);
                    for (FeedItemParams feedItemParams : tweetQueryListCopy) {
                        setIsLoading(true);
                        TwitterUtils.getSearchJSON(feedItemParams, new TwitterUtils.TweetCallback() {
                            @Override
                            public void notifyTweetRequestCompleted() {
                                // Each search's callback notifies the delegate and clears the
                                // flag, but only when a delegate is registered, so the flag drops
                                // as soon as the first search completes.
                                if (feedManagerDelegate != null) {
                                    feedManagerDelegate.notifyFeedsUpdated(true);
                                    setIsLoading(false);
                                }

                            }
                        });
                    }
                }
            });
        } else {
            CopyOnWriteArrayList<FeedItemParams> tweetQueryListCopy = new CopyOnWriteArrayList<FeedItemParams>(tweetQueries);
            for (FeedItemParams feedItemParams : tweetQueryListCopy) {
                setIsLoading(true);
                TwitterUtils.getSearchJSON(feedItemParams, new TwitterUtils.TweetCallback() {
                    @Override
                    public void notifyTweetRequestCompleted() {
                        if (feedManagerDelegate != null) {
                            feedManagerDelegate.notifyFeedsUpdated(true);
                            setIsLoading(false);
                        }

                    }
                });
            }
        }
    }


    /**
     * May return null, since the map is only ever set from outside.
     */
    public HashMap<Long, FeedItem> getFavoriteTweetList() {
        return favoriteTweetList;
    }

    public void setFavoriteTweetList(HashMap<Long, FeedItem> favoriteTweetList) {
        this.favoriteTweetList = favoriteTweetList;
    }

    /**
     * Stores one Facebook page's posts under uid. Offline it rebuilds them from two cached
     * responses; online it chains a picture request and a posts request through the Graph API.
     */
    public void getFacebookPostsForFeed(final String uid, final String pageId) {
        Bundle params = new Bundle();
        // With redirect set to false, the picture endpoint answers with JSON holding data.url
        // instead of redirecting to the image itself.
        params.putBoolean("redirect", false);

        if (!AttendeeApp.isConnected()) {
            JSONObject responseJSON = null;
            JSONObject responsePictureJSON = null;

            try {
                // The offline path needs the picture response cached under uid + "~picture"; posts
                // are loaded only when that cached JSON parsed.
                responsePictureJSON = new JSONObject(FeedUtils.readFeedsFromCache(AttendeeApp.getContext(), uid + "~picture"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String profileUrl = null;

            if (responsePictureJSON != null) {
                try {
                    // If data.url is missing, profileUrl stays null and the posts are still built
                    // with it.
                    profileUrl = (String) responsePictureJSON.getJSONObject("data").get("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    responseJSON = new JSONObject(FeedUtils.readFeedsFromCache(AttendeeApp.getContext(), uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (responseJSON != null) {
                    Log.d(LOG_TAG, "Loading offline facebook Posts");

                    ArrayList<FeedItem> facebookFeeds = new ArrayList<FeedItem>();
                    JSONObject jsonObject = responseJSON;
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject feedObject = (JSONObject) jsonArray.get(i);
                                // Posts for which FacebookUtils returns null are left out of the
                                // list.
                                FeedItem feedItem = FacebookUtils.getFacebookPostForJsonObject(feedObject, profileUrl, pageId);
                                if (feedItem != null)
                                    facebookFeeds.add(feedItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The offline path notifies the delegate but does not touch the loading flag.
                    addFeedToFeedlist(uid, facebookFeeds);
                    if (feedManagerDelegate != null) {
                        feedManagerDelegate.notifyFeedsUpdated(true);
                    }

                }
            }
        } else {

            AccessToken accessToken = null;

            // When no user token exists, an app access token is built from the app id and the app
            // secret string resources joined by a pipe, with the app id also used as the
            // application id and user id.
            if (AccessToken.getCurrentAccessToken() == null) {
                accessToken = new AccessToken(AttendeeApp.getContext().getResources().getString(R.string.facebook_app_id) + "|" + AttendeeApp.getContext().getResources().getString(R.string.facebook_app_secret), AttendeeApp.getContext().getResources().getString(R.string.facebook_app_id), AttendeeApp.getContext().getResources().getString(R.string.facebook_app_id), null, null, null, null, null);
            } else {
                accessToken = AccessToken.getCurrentAccessToken();
            }

            Log.d(LOG_TAG, "Facebook getting");

            if (accessToken != null) {
                final AccessToken finalAccessToken = accessToken;
                // The posts request is sent only from inside this callback, so no posts are
                // fetched when the picture response or its JSON is null.
                new GraphRequest(finalAccessToken,
                        "/" + pageId + "/picture",
                        params,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse pictResponse) {
                                Log.d(LOG_TAG, "Facebook got pictresponse");

                                if (pictResponse != null && pictResponse.getJSONObject() != null) {
                                    String profileUrl = "";
                                    try {
                                        // The raw picture response is cached before its url is
                                        // read, so the offline path can get the profile url back.
                                        FeedUtils.writeFeedsToCache(AttendeeApp.getContext(), uid + "~picture", pictResponse.getJSONObject().toString());
                                        profileUrl = (String) pictResponse.getJSONObject().getJSONObject("data").get("url");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Bundle pictParams = new Bundle();
                                    // These fields are requested for each post, with at most 50
                                    // likes per post.
                                    pictParams.putString("fields", "actions,caption,created_time,story,description,link,name,full_picture,picture,message,admin_creator,message_tags,status_type,story_tags,likes.limit(50)");
                                    final String finalProfileUrl = profileUrl;
                                    new GraphRequest(finalAccessToken,
                                            "/" + pageId + "/posts",
                                            pictParams,
                                            HttpMethod.GET,
                                            new GraphRequest.Callback() {
                                                public void onCompleted(GraphResponse responsePosts) {
                                                    Log.d(LOG_TAG, "Facebook got data");

                                                    // The whole posts response is cached under uid for
                                                    // the offline path.
                                                    FeedUtils.writeFeedsToCache(AttendeeApp.getContext(), uid, responsePosts.getJSONObject().toString());

                                                    ArrayList<FeedItem> facebookFeeds = new ArrayList<FeedItem>();
                                                    JSONObject jsonObject = responsePosts.getJSONObject();
                                                    try {
                                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                        if (jsonArray.length() > 0) {
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                JSONObject feedObject = (JSONObject) jsonArray.get(i);

                                                                FeedItem feedItem = FacebookUtils.getFacebookPostForJsonObject(feedObject, finalProfileUrl, pageId);
                                                                if (feedItem != null)
                                                                    facebookFeeds.add(feedItem);
                                                                else
                                                                    Log.e("FeedsManager", "Null Facebook Post detected");
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Replaces the page's list even when it is empty,
                                                    // then clears the flag and notifies the delegate.
                                                    addFeedToFeedlist(uid, facebookFeeds);
                                                    setIsLoading(false);
                                                    if (feedManagerDelegate != null) {
                                                        feedManagerDelegate.notifyFeedsUpdated(true);
                                                    }
                                                }       //end of completed
                                            }
                                    ).executeAsync();
                                }       //end of pictResponse != null
                            }       //end of on completed
                        }).executeAsync();
            }
        }

    }


    /**
     * Puts newer items first and, for equal timestamps, the higher sequence first.
     */
    public static class FeedComparator implements Comparator<FeedItem> {
        @Override
        public int compare(FeedItem lhs, FeedItem rhs) {
            int compareValue = 1;
            // Example: with times of 1000 and 2000 ms, lhs is before rhs, so 1 is returned and lhs
            // sorts after rhs. With equal times and sequences 3 and 5, 3 >= 5 is false, so 1 is
            // returned and the sequence 5 item comes first. Equal sequences give -1 in both
            // directions.
            if (lhs.getCreatedDate().getTime() == rhs.getCreatedDate().getTime())
                compareValue = lhs.getSequence() >= rhs.getSequence() ? -1 : 1;
            else
                compareValue = !lhs.getCreatedDate().before(rhs.getCreatedDate()) ? -1 : 1;

            // Since 0 is never returned, a TreeSet using this comparator treats no two items as
            // equal and keeps every item that is added.
            return compareValue;
        }
    }


    /**
     * Rebuilds the feeds from the local configuration rows and does nothing while the loading flag
     * is set.
     */
    public void getData() {
        if (isLoading)
            return;
        Cursor cursor = FeedUtils.getFeedCursor();
        if (cursor != null) {

            // The map is cleared before any fetch starts, so each feed appears again only once its
            // own fetch stores it.
            getParentFeedList().clear();
            cursor.moveToFirst();

            String twitterKey = "";
            String twitterSecret = "";

            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    // Only the Twitter check ignores case; the RSS, YOUTUBE and FACEBOOK checks
                    // below compare case-sensitively. A Twitter row counts when it has either a
                    // hashtag or a feed URL.
                    if (cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("TWITTER") && (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("hashtag"))) || !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("feedURL"))))) {
                        if (tweetQueries == null)
                            tweetQueries = new ArrayList<FeedItemParams>();

                        // Twitter rows that lack the key or the secret add no query.
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("apiKey"))) && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("apiSecret")))) {
                            twitterKey = cursor.getString(cursor.getColumnIndex("apiKey"));
                            twitterSecret = cursor.getString(cursor.getColumnIndex("apiSecret"));

                            // A non-empty hashtag column wins over the feed URL.
                            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("hashtag"))))
                                tweetQueries.add(new FeedItemParams(cursor.getInt(cursor.getColumnIndex("sequence")), cursor.getString(cursor.getColumnIndex("hashtag")), cursor.getString(cursor.getColumnIndex("uid")), true));
                            else {
                                // Example: a feedURL ending in "/hashtag/expo" splits with "expo"
                                // as its last segment, giving the query "#expo".
                                String[] urlSplit = cursor.getString(cursor.getColumnIndex("feedURL")).split("/");
                                String hashTag = "#" + urlSplit[urlSplit.length - 1];
                                tweetQueries.add(new FeedItemParams(cursor.getInt(cursor.getColumnIndex("sequence")), hashTag, cursor.getString(cursor.getColumnIndex("uid")), false));
                            }
                        }

                    } else if (cursor.getString(cursor.getColumnIndex("type")).equals("RSS")) {
                        getRSSFeeds(cursor.getInt(cursor.getColumnIndex("sequence")), cursor.getString(cursor.getColumnIndex("feedURL")), cursor.getString(cursor.getColumnIndex("uid")));

                    } else if (cursor.getString(cursor.getColumnIndex("type")).equals("YOUTUBE")) {
                        // Example: a feedURL ending in "/user/name" gives channelId "name" and
                        // isUsername true, while one ending in "/channel/abc" gives "abc" and
                        // false; the URL needs at least two segments separated by "/".
                        String[] urlSplit = cursor.getString(cursor.getColumnIndex("feedURL")).split("/");
                        String channelId = urlSplit[urlSplit.length - 1];
                        String fullUid = cursor.getString(cursor.getColumnIndex("uid"));
                        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
                        boolean isUsername = urlSplit[urlSplit.length - 2].equals("user");
                        // The key comes from the app resources, not from the row's apiKey column.
                        String apiKey = AttendeeApp.getContext().getString(R.string.google_api_key);
                        getYoutubeVideosForChannelId(fullUid, channelId, apiKey, sequence, isUsername);
                    } else if (cursor.getString(cursor.getColumnIndex("type")).equals("FACEBOOK")) {
                        String[] urlSplit = cursor.getString(cursor.getColumnIndex("feedURL")).split("/");
                        // The last path segment of the feed URL is used as the page id.
                        String pageId = urlSplit[urlSplit.length - 1];
                        String fullUid = cursor.getString(cursor.getColumnIndex("uid"));
                        getFacebookPostsForFeed(fullUid, pageId);
                    }
                }
            }
            cursor.close();

            // This fires at once with whatever the map holds now; each async fetch sends its own
            // notification when it stores its items.
            if (feedManagerDelegate != null) {
                feedManagerDelegate.notifyFeedsUpdated(true);
            }

            // The key and secret are those of the last Twitter row that had both. The session is
            // set up once after the loop, and getTweets is not called from here.
            if ((!TextUtils.isEmpty(twitterKey) || !TextUtils.isEmpty(twitterSecret)) && tweetQueries != null) {
                AttendeeApp.setupTwitterSession(twitterKey, twitterSecret);
            }
        }
    }

    /**
     * Parses RSS XML into items that carry the given sequence. Title, link, description and
     * pubDate are read only inside an item element, so channel-level tags are ignored, and tag
     * names are compared without regard to case.
     */
    private ArrayList<FeedItem> getRssFeedsFromXML(int sequence, InputStream inputStream) {

        int eventType;
        RSSFeedItem rssFeedItem = null;
        boolean isItem = false;
        ArrayList<FeedItem> rssFeedItemList = new ArrayList<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser rssXmlPullParser = factory.newPullParser();
            rssXmlPullParser.setInput(inputStream, "UTF-8");

            eventType = rssXmlPullParser.getEventType();
            // n counts parser events, and each item's id is the count at its start tag, so ids are
            // unique within one parse but depend on the document's layout.
            int n = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    if (rssXmlPullParser.getName().equalsIgnoreCase("item")) {
                        isItem = true;
                        // A new item starts at each item start tag, and it joins the list only at
                        // the matching end tag.
                        rssFeedItem = new RSSFeedItem(String.valueOf(n));
                        rssFeedItem.setSequence(sequence);
                    } else if (rssXmlPullParser.getName().equalsIgnoreCase("title")) {
                        if (isItem)
                            if (rssFeedItem != null) {
                                rssFeedItem.setTitle(rssXmlPullParser.nextText().trim());
                            }


                    } else if (rssXmlPullParser.getName().equalsIgnoreCase("link")) {
                        if (isItem)
                            if (rssFeedItem != null) {
                                rssFeedItem.setLink(rssXmlPullParser.nextText().trim());
                            }

                    } else if (rssXmlPullParser.getName().equalsIgnoreCase("description")) {
                        if (isItem)
                            if (rssFeedItem != null) {
                                rssFeedItem.setDescription(rssXmlPullParser.nextText().trim());
                            }
                    } else if (rssXmlPullParser.getName().equalsIgnoreCase("pubDate")) {
                        if (isItem) {
                            if (rssFeedItem != null) {
                                // The pattern expects English day and month names with a time
                                // zone; a date that fails to parse leaves the item with the
                                // current time from new Date().
                                DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
                                Date dateFormat = new Date();
                                try {
                                    dateFormat = formatter.parse(rssXmlPullParser.nextText().trim());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                rssFeedItem.setCreatedDate(dateFormat);
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && rssXmlPullParser.getName().equalsIgnoreCase("item")) {
                    isItem = false;
                    if (rssFeedItem != null) {
                        rssFeedItemList.add(rssFeedItem);
                    }
                }

                // nextText in the branches above has already moved to that element's end tag, and
                // next() moves on from there.
                eventType = rssXmlPullParser.next();
                n++;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, rssFeedItemList.toString());

        return rssFeedItemList;

    }

    /**
     * Returns the feeds sorted by created date, newest first, limited to the
     * given feed uids when any are passed.
     */
    public TreeSet<FeedItem> getSortedFeeds(ArrayList<String> allowedFeedUids) {
        TreeSet<FeedItem> mSortedSet = new TreeSet<>(new FeedComparator());

        if (allowedFeedUids != null && allowedFeedUids.size() > 0) {
            for (String feedUid : allowedFeedUids) {
                // Uids with no stored list are skipped.
                if (getParentFeedList().get(feedUid) != null)
                    mSortedSet.addAll(getParentFeedList().get(feedUid));

            }
        } else {

            // With no filter every stored list is merged, and null lists are skipped.
            for (ArrayList<FeedItem> feedItems : getParentFeedList().values()) {
                if (feedItems != null) {
                    for (FeedItem feedItem : feedItems) {
                        mSortedSet.add(feedItem);
                    }
                }

            }
        }

        return mSortedSet;
    }

    /**
     * Replaces any list stored under the same hashtag key and notifies the delegate.
     */
    public void loadTweetsToList(String hashtag, ArrayList<FeedItem> tweets) {
        getParentFeedList().put(hashtag, tweets);

        if (feedManagerDelegate != null) {
            feedManagerDelegate.notifyFeedsUpdated(true);
        }
    }

    /**
     * Replaces the whole favorites map reference rather than merging into it, then notifies the
     * delegate.
     */
    public void saveFavorites(HashMap<Long, FeedItem> favoritesFeedItems) {
        setFavoriteTweetList(favoritesFeedItems);

        if (feedManagerDelegate != null) {
            feedManagerDelegate.notifyFeedsUpdated(true);
        }

    }

    /**
     * Online, it starts FeedListWebAction and does not call getData itself; offline, it reloads
     * from the local rows through getData.
     */
    public void updateServerFeedData() {
        if (AttendeeApp.isConnected()) {
            new FeedListWebAction().execute();
        } else {
            FeedsManager.getInstance().getData();
        }
    }
}
