/*
 * Loads tweets for a feed and the signed-in user's favorites into FeedsManager, each first from a
 * JSON file in the app cache directory and then from the Twitter REST API. Both fetch methods
 * parse the cached file if it exists, then request fresh data through Retrofit services built on
 * TwitterApiClient. Each response body is written back to the same cache file with
 * writeStreamToFile, parsed with Gson into SDK Tweet models, and converted FeedItems are handed to
 * FeedsManager before the TweetCallback is notified. Search results are marked as favorited by
 * looking up their ids in FeedsManager's favorites map, whose keys follow the scheme
 * getFavoritesJSON uses when saving. Search runs under a guest session, favorites under the active
 * user session.
 */
package com.dranovio.attendee.util;

import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.FeedItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.AppSession;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.SafeListAdapter;
import com.twitter.sdk.android.core.models.SafeMapAdapter;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.params.Geocode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;
import retrofit.http.EncodedQuery;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Static helpers only; the two client fields are reassigned on each fetch and hold no other state.
 */
public class TwitterUtils {

    private static final String TAG = "TwitterUtils";
    /**
     * Number of tweets requested per search call.
     */
    private static final int TWEET_COUNT = 50;
    /**
     * Replaced with a new client built on the guest session after every successful guest login in
     * getSearchJSON.
     */
    private static SearchApiClient apiClient;
    /**
     * Replaced on each getFavoritesJSON call with a client built on the active user session.
     */
    private static FavoritesApiClient favoritesApiClient;


    /**
     * Binds the search service to a given session so its requests carry that session's
     * authorization.
     */
    static class SearchApiClient extends TwitterApiClient {

        public SearchApiClient(Session session) {
            super(session);
        }

        /**
         * Provide CustomService with defined endpoints
         */
        public CustomSearchService getCustomSearchService() {

            // getService builds a Retrofit implementation of the interface on this client's REST
            // adapter.
            return getService(CustomSearchService.class);
        }
    }

    /**
     * The callback type is the raw Retrofit Response rather than a parsed model, which lets
     * callers copy the body to the cache file before parsing it themselves.
     */
    interface CustomSearchService {

        /**
         * Retrofit leaves a query parameter out of the URL when its argument is null, so only
         * parameters given values are sent; geocode is added without URL encoding.
         */
        @GET("/1.1/search/tweets.json")
        void tweets(
                @Query("q") String query,
                @EncodedQuery("geocode") Geocode geocode,
                @Query("lang") String lang,
                @Query("locale") String locale,
                @Query("result_type") String resultType,
                @Query("count") Integer count,
                @Query("until") String until,
                @Query("since_id") Long sinceId,
                @Query("max_id") Long maxId,
                @Query("include_entities") Boolean includeEntities,
                Callback<Response> cb);
    }


    /**
     * Notified when a load step finishes; getSearchJSON can call it once for the cached load and
     * again for the network load.
     */
    public interface TweetCallback{
        void notifyTweetRequestCompleted();
    }

    /**
     * Copies the stream into a file of the given name under the app cache directory, replacing
     * earlier contents, and returns the file's absolute path, or an empty string if any exception
     * occurs or the written file holds fewer than 5 bytes. The input stream is closed after a
     * successful copy.
     */
    public static String writeStreamToFile( InputStream data, String path)
    {
        String fullLocalPath = "";

        try {
            // Tweet cache is stored in the app cache directory
            File pathCacheDir = AttendeeApp.getContext().getCacheDir();
            String cacheFileName = path;

            File newCacheFile = new File(pathCacheDir, cacheFileName);
            // createNewFile only matters when the file is absent; an existing file is truncated by
            // the FileOutputStream opened next.
            newCacheFile.createNewFile();

            //write memory to file
            FileOutputStream fos = new FileOutputStream(newCacheFile);
            InputStream is = data;
            // Copies in 1 KB chunks, writing only the len1 bytes each read returned; for example a
            // 2500-byte body is written as 1024, 1024 and 452 bytes, then read returns -1 and the
            // loop ends.
            byte[] buffer = new byte[1024];
            int len1 = 0;
            try {
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                // The finally closes the output even if reading fails, before the exception
                // reaches the outer catch.
                fos.close();
            }
            // Reached only when the copy succeeded; if it threw, the caller's stream is left open.
            is.close();

            // Reads the first bytes back from disk as a size check on what was written.
            byte[] testBuffer = new byte[5];
            int len2 = 0;
            is = new FileInputStream(newCacheFile);
            len2 = is.read(testBuffer,  0, 5);
            is.close();

            // read gives -1 for an empty file and the count read otherwise, so an empty body gives
            // -1 and a 3-byte body gives 3, both below 5; the file stays on disk while the empty
            // string is returned.
            if(len2 < 5)
            {
                // not enough bytes
                return "";
            }

            return newCacheFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Still empty here, so any caught exception yields "".
        return fullLocalPath;
    }

    /**
     * Loads the feed named by feedItemParams.getUrl(): first from its cache file if one exists,
     * then from a fresh search under a guest session. Each load converts tweets to FeedItems
     * carrying the params' sequence and passes them to FeedsManager under the key uid + "_" + url
     * before notifying tweetCallback, so the callback can fire twice per call.
     */
    public static void getSearchJSON(final FeedsManager.FeedItemParams feedItemParams, final TweetCallback tweetCallback){

        // The SDK's SafeListAdapter and SafeMapAdapter factories make Gson substitute empty
        // collections for null lists and maps in the parsed models; this instance serves both the
        // cached and the network parse.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new SafeListAdapter())
                .registerTypeAdapterFactory(new SafeMapAdapter())
                .create();

        Log.d("Feed", "OFFLINE TWEETS ----->");

        // The cache file is named by the feed url itself, the same name the network path writes
        // to, so the last saved response is what is read here.
        File newCacheFile = new File(AttendeeApp.getContext().getCacheDir(), feedItemParams.getUrl());
        if(newCacheFile.exists())
        {
            String content="";
            try {
                FileInputStream fis = new FileInputStream(newCacheFile);
                // The buffer is sized from available(). An empty file gives an empty string; Gson
                // then returns null, the searchData.tweets dereference throws, and the catch below
                // still notifies the callback.
                byte[] input = new byte[fis.available()];
                while (fis.read(input) > 0) {
                }
                // new String decodes with the platform default charset.
                content += new String(input);
                fis.close();
            } catch (FileNotFoundException e) {
                // On a read error content stays empty and parsing takes the same path as an empty
                // file.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                final String searchJson = content;
                final Search searchData = gson.fromJson(searchJson, Search.class);
                final List<Tweet> fabricTweets = searchData.tweets;
                final ArrayList<FeedItem> tweetFeedList = new ArrayList<>();

                for (Tweet fabricTweet : fabricTweets) {

                    // Matches the API's created_at form, for example "Mon Sep 24 03:35:21 +0000
                    // 2012"; Locale.ENGLISH keeps day and month names parseable on devices with
                    // another default locale.
                    final DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
                    // Falls back to the current time if createdAt does not parse.
                    Date temp = new Date();
                    try {
                        temp = format.parse(fabricTweet.createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Fetched per tweet, so each lookup uses the map FeedsManager holds at that
                    // moment.
                    HashMap<Long, com.dranovio.attendee.models.FeedItem> favoritesTweetList = FeedsManager.getInstance().getFavoriteTweetList();

                    // Favorite marking on this cached path needs a non-empty favorites map and an
                    // active user session; otherwise every tweet is added as parsed.
                    if (favoritesTweetList != null && favoritesTweetList.size() > 0 && Twitter.getSessionManager().getActiveSession() != null) {
                        // if list of favorites is not empty then compare
                        if (favoritesTweetList.containsKey(fabricTweet.getId())) {
                            // On a direct id match the feed item wraps the Tweet stored in the
                            // favorites map, cast to the app's Tweet model as getFavoritesJSON
                            // stores it, while the id, parsed date and sequence come from the
                            // search result.
                            tweetFeedList.add(new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), ((com.dranovio.attendee.models.Tweet) favoritesTweetList.get(fabricTweet.getId())).getTweet(), temp, feedItemParams.getSequence()));
                        } else {

                            // A retweet whose original tweet's id is a favorites key is shown as
                            // favorited even though its own id is not a key.
                            if (fabricTweet.retweetedStatus != null && favoritesTweetList.containsKey(fabricTweet.retweetedStatus.getId())) {
                                // Copies every field of the search result into a new SDK Tweet
                                // with favorited set to true; the arguments are positional, so
                                // their order must match the SDK constructor.
                                Tweet newFavoritedTweet = new Tweet(
                                        fabricTweet.coordinates,
                                        fabricTweet.createdAt,
                                        fabricTweet.currentUserRetweet,
                                        fabricTweet.entities,
                                        fabricTweet.extendedEtities,
                                        fabricTweet.favoriteCount,
                                        true,   // favorite
                                        fabricTweet.filterLevel,
                                        fabricTweet.getId(),
                                        fabricTweet.idStr,
                                        fabricTweet.inReplyToScreenName,
                                        fabricTweet.inReplyToStatusId,
                                        fabricTweet.inReplyToStatusIdStr,
                                        fabricTweet.inReplyToUserId,
                                        fabricTweet.inReplyToUserIdStr,
                                        fabricTweet.lang,
                                        fabricTweet.place,
                                        fabricTweet.possiblySensitive,
                                        fabricTweet.scopes,
                                        fabricTweet.retweetCount,
                                        fabricTweet.retweeted,
                                        fabricTweet.retweetedStatus,
                                        fabricTweet.source,
                                        fabricTweet.text,
                                        fabricTweet.truncated,
                                        fabricTweet.user,
                                        fabricTweet.withheldCopyright,
                                        fabricTweet.withheldInCountries,
                                        fabricTweet.withheldScope
                                );
                                // Reassigning the loop variable affects only this iteration.
                                fabricTweet = newFavoritedTweet;
                                tweetFeedList.add(new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, feedItemParams.getSequence()));
                            } else {
                                tweetFeedList.add(new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, feedItemParams.getSequence()));
                            }

                        }
                    } else {    // if list of favorites is empty or there is no active session
                        tweetFeedList.add(new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, feedItemParams.getSequence()));
                    }

                }

                Log.d(TAG, "Putting tweets to : " + feedItemParams.getUid() + "_" + feedItemParams.getUrl());

                Log.d("Feed", "OFFLINE TWEETS -----> TRUE");

                // Key example: uid 7 and url "#conf" give "7_#conf"; the network path below builds
                // the same key, so its later load targets the same list.
                FeedsManager.getInstance().loadTweetsToList(feedItemParams.getUid() + "_" + feedItemParams.getUrl(), tweetFeedList);

                // Notified here and again from the network path below, which runs whether or not
                // the cache existed.
                tweetCallback.notifyTweetRequestCompleted();

            }catch (Exception e){
                // Any failure in parsing or conversion, including a null parse result, is logged
                // and still ends in a callback.
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();

                tweetCallback.notifyTweetRequestCompleted();
            }
        }

        // Runs after the cached load, not instead of it, and asks for a fresh guest session on
        // every call.
        TwitterCore.getInstance().logInGuest(new Callback<AppSession>() {

            @Override
            public void success(Result<AppSession> result) {
                AppSession twitterGuestAppSession = result.data;
                // Rebuilt on each success so the client uses the session just returned.
                apiClient = new SearchApiClient(twitterGuestAppSession);

                    Log.d("Feed", "NEW TWEETS -----> TRUE");

                StringBuilder searchParam = new StringBuilder();
                // A url beginning with '@' is treated as an account, so "@conf" becomes the query
                // "from:conf"; checking the length first keeps charAt(0) from throwing on an empty
                // url.
                if(feedItemParams.getUrl().length() > 0 && feedItemParams.getUrl().charAt(0) == '@')
                {
                    searchParam.append("from:");
                    searchParam.append(feedItemParams.getUrl().substring(1, feedItemParams.getUrl().length()));
                }
                else
                {
                    searchParam.append(feedItemParams.getUrl());
                    // Any other url is used as search text with retweets excluded, for example
                    // "#conf" becomes "#conf -RT".
                    searchParam.append(" -RT");    // exclude retweets
                }


                // Only query, count and include_entities are sent; the null arguments are left out
                // of the request.
                apiClient.getCustomSearchService().tweets(
                        searchParam.toString()/*query*/,
                        null /*geocode*/,
                        null/*lang*/,
                        null/*locale*/,
                        null/*resultType*/,
                        TWEET_COUNT/*count*/,
                        null/*until*/,
                        null/*sinceId*/,
                        null/*maxId*/,
                        true/*includeEntities*/,
                        new Callback<Response>() {

                    @Override
                    public void success(Result<Response> result) {

                        BufferedReader reader = null;
                        StringBuilder sb = new StringBuilder();
                        try {
                            try {
                                // Saves the raw body under the url's name for the cached path of
                                // the next call; the returned path is not used.
                                writeStreamToFile(result.data.getBody().in(), feedItemParams.getUrl());

                                // Parsing reads the body through a second call to in() rather than
                                // from the file just written.
                                reader = new BufferedReader(new InputStreamReader(result.data.getBody().in()));

                                //Read each line into the string builder
                                String line;
                                // Line terminators are dropped as lines are joined; JSON requires
                                // newlines inside strings to be escaped, so the joined text parses
                                // the same.
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line);
                                }

                                //Get the string and setup the response holder
                                String searchJSON= sb.toString();
                                final Search searchData = gson.fromJson(searchJSON, Search.class);
                                final List<Tweet> fabricTweets = searchData.tweets;
                                final ArrayList<FeedItem> tweetFeedList = new ArrayList<>();

                                for (Tweet fabricTweet : fabricTweets) {

                                    final DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
                                    Date temp = new Date();
                                    try {
                                        temp = format.parse(fabricTweet.createdAt);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    HashMap<Long, com.dranovio.attendee.models.FeedItem> favoritesTweetList = FeedsManager.getInstance().getFavoriteTweetList();

                                    // Unlike the cached path, this check does not require an
                                    // active user session; the matching below is otherwise the
                                    // same.
                                    if (favoritesTweetList != null && favoritesTweetList.size() > 0) {

                                        // if list of favorites is not empty then compare
                                        if (favoritesTweetList.containsKey(fabricTweet.getId())) {
                                            // Same direct-match handling as the cached path: the
                                            // stored favorite's Tweet is wrapped with this
                                            // result's id, date and sequence.
                                            tweetFeedList.add(new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), ((com.dranovio.attendee.models.Tweet) favoritesTweetList.get(fabricTweet.getId())).getTweet(), temp, feedItemParams.getSequence()));
                                        } else {

                                            if (fabricTweet.retweetedStatus != null && favoritesTweetList.containsKey(fabricTweet.retweetedStatus.getId())) {

                                                Tweet newFavoritedTweet = new Tweet(
                                                        fabricTweet.coordinates,
                                                        fabricTweet.createdAt,
                                                        fabricTweet.currentUserRetweet,
                                                        fabricTweet.entities,
                                                        fabricTweet.extendedEtities,
                                                        fabricTweet.favoriteCount,
                                                        true,   // favorite
                                                        fabricTweet.filterLevel,
                                                        fabricTweet.getId(),
                                                        fabricTweet.idStr,
                                                        fabricTweet.inReplyToScreenName,
                                                        fabricTweet.inReplyToStatusId,
                                                        fabricTweet.inReplyToStatusIdStr,
                                                        fabricTweet.inReplyToUserId,
                                                        fabricTweet.inReplyToUserIdStr,
                                                        fabricTweet.lang,
                                                        fabricTweet.place,
                                                        fabricTweet.possiblySensitive,
                                                        fabricTweet.scopes,
                                                        fabricTweet.retweetCount,
                                                        fabricTweet.retweeted,
                                                        fabricTweet.retweetedStatus,
                                                        fabricTweet.source,
                                                        fabricTweet.text,
                                                        fabricTweet.truncated,
                                                        fabricTweet.user,
                                                        fabricTweet.withheldCopyright,
                                                        fabricTweet.withheldInCountries,
                                                        fabricTweet.withheldScope
                                                );
                                                fabricTweet = newFavoritedTweet;
                                                tweetFeedList.add(new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, feedItemParams.getSequence()));
                                            } else {
                                                tweetFeedList.add(new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, feedItemParams.getSequence()));
                                            }

                                        }
                                    } else {    // if list of favorites is empty
                                        tweetFeedList.add(new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, feedItemParams.getSequence()));
                                    }

                                }

                                Log.d(TAG, "Putting tweets to : " + feedItemParams.getUid() + "_" + feedItemParams.getUrl());

                                // As on the cached path above, the list is loaded before the
                                // callback fires.
                                FeedsManager.getInstance().loadTweetsToList(feedItemParams.getUid() + "_" + feedItemParams.getUrl(), tweetFeedList);

                                tweetCallback.notifyTweetRequestCompleted();

                            } finally {

                                //Close the reader which closes the stream
                                if (reader != null) {
                                    reader.close();
                                }
                            }
                        } catch (IOException e) {
                            // Only IOException is caught here, and the callback is still notified.
                            Log.e(TAG, "Unable to write to stream");
                            tweetCallback.notifyTweetRequestCompleted();
                        }


                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // API failures also notify the callback, so the caller learns the request
                        // ended.
                        Log.e(TAG, "Twitter API exception", exception);
                        tweetCallback.notifyTweetRequestCompleted();
                    }
                });

            }

            @Override
            public void failure(TwitterException e) {
                // A failed guest login skips the network request but still notifies the callback.
                tweetCallback.notifyTweetRequestCompleted();
            }
        });


    }



    /**
     * Same pattern as SearchApiClient, bound to whichever session getFavoritesJSON passes in.
     */
    static class FavoritesApiClient extends TwitterApiClient {

        public FavoritesApiClient(Session session) {
            super(session);
        }

        /**
         * Provide CustomService with defined endpoints
         */
        public FavoritesService getFavoritesService() {

            return getService(FavoritesService.class);
        }
    }



    interface FavoritesService {

        /**
         * Returns the given user's favorited tweets as a bare JSON array, not wrapped in a search
         * object, which is why the parses below read a List of Tweet.
         */
        @GET("/1.1/favorites/list.json")
        void list(
                @Query("user_id") Long userId,
                @Query("screen_name") String screenName,
                @Query("count") Integer count,
                @Query("since_id") String sinceId,
                @Query("max_id") String maxId,
                @Query("include_entities") Boolean includeEntities,
                Callback<Response> cb);

    }

    /**
     * Loads the active user's favorites from the "favoriteTweets" cache file if present and then
     * from the API, builds a map from tweet id to FeedItem and hands it to
     * FeedsManager.saveFavorites, notifying tweetCallback after each successful save. Requires an
     * active user session, since its user id is read for the request.
     */
    public static void getFavoritesJSON(final TweetCallback tweetCallback){

        final Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new SafeListAdapter())
                .registerTypeAdapterFactory(new SafeMapAdapter())
                .create();



        // Fixed file name, written by the network callback below.
        File newCacheFile = new File(AttendeeApp.getContext().getCacheDir(), "favoriteTweets");
        if(newCacheFile.exists())
        {
            String content="";
            try {
                FileInputStream fis = new FileInputStream(newCacheFile);
                byte[] input = new byte[fis.available()];
                while (fis.read(input) > 0) {
                }
                content += new String(input);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                final String searchJSON = content;
                // Parsed with a TypeToken for a List of Tweet; an empty file parses to null and
                // the loop below throws into the catch.
                final List<Tweet> fabricTweets = gson.fromJson(searchJSON, new TypeToken<List<Tweet>>(){}.getType());
                final HashMap<Long, com.dranovio.attendee.models.FeedItem> tweetFeedList = new HashMap<>();

                for (Tweet fabricTweet : fabricTweets) {

                    final DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
                    Date temp = new Date();
                    try {
                        temp = format.parse(fabricTweet.createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A retweet is stored under the original tweet's id so search results can
                    // match it. Example: tweet 200 is the user's retweet of tweet 100, so the
                    // entry goes under key 100 while its FeedItem id and wrapped Tweet are 200; a
                    // search result with id 100 then matches directly, and one retweeting 100
                    // matches through retweetedStatus.
                    if(fabricTweet.retweeted && fabricTweet.retweetedStatus != null)
                    {
                        tweetFeedList.put(fabricTweet.retweetedStatus.getId(), new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, -1));
                    }
                    else
                    {
                        // Otherwise the tweet's own id is the key; a later tweet with the same key
                        // replaces an earlier one. Favorites get sequence -1 rather than a feed's
                        // sequence.
                        tweetFeedList.put(fabricTweet.getId(), new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, -1));
                    }

                }


                // The whole map is passed at once; the callback follows only if every tweet was
                // converted.
                FeedsManager.getInstance().saveFavorites(tweetFeedList);
                tweetCallback.notifyTweetRequestCompleted();

            }catch (Exception e){
                // Unlike the search path, a failure here is logged without notifying the callback.
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }

        Twitter.getInstance();
        // Uses the user's own session, unlike the guest session used for search.
        Session twitterGuestAppSession = Twitter.getSessionManager().getActiveSession();
        favoritesApiClient = new FavoritesApiClient(twitterGuestAppSession);
        FavoritesService favoritesService = favoritesApiClient.getFavoritesService();
        Twitter.getInstance();

        // Requests up to 200 favorites for the active user's id; screen_name, since_id and max_id
        // are null and so left out.
        favoritesService.list(
                Twitter.getSessionManager().getActiveSession().getUserId()/*user_id*/,
                null/*screen_name*/,
                200/*count*/,
                null/*since_id*/,
                null/*max_id*/,
                true/*include_entities*/,
                new Callback<Response>() {
                    @Override
                    public void success(Result<Response> result) {

                        BufferedReader reader = null;
                        StringBuilder sb = new StringBuilder();
                        try {
                            try {
                                // Replaces the "favoriteTweets" cache read at the start of the
                                // next call; the returned path is not used.
                                writeStreamToFile(result.data.getBody().in(), "favoriteTweets");

                                reader = new BufferedReader(new InputStreamReader(result.data.getBody().in()));

                                //Read each line into the string builder
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line);
                                }

                                //Get the string and setup the response holder
                                String searchJSON= sb.toString();
                                // Same array parse and key rules as the cached path above.
                                final List<Tweet> fabricTweets = gson.fromJson(searchJSON, new TypeToken<List<Tweet>>(){}.getType());
                                final HashMap<Long, com.dranovio.attendee.models.FeedItem> tweetFeedList = new HashMap<>();

                                for (Tweet fabricTweet : fabricTweets) {

                                    final DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
                                    Date temp = new Date();
                                    try {
                                        temp = format.parse(fabricTweet.createdAt);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if(fabricTweet.retweeted && fabricTweet.retweetedStatus != null)
                                    {
                                        tweetFeedList.put(fabricTweet.retweetedStatus.getId(), new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, -1));
                                    }
                                    else
                                    {
                                        tweetFeedList.put(fabricTweet.getId(), new com.dranovio.attendee.models.Tweet(fabricTweet.getId(), fabricTweet, temp, -1));
                                    }

                                }


                                // Saves the fresh map after the cached one, if any, so
                                // FeedsManager ends with the network result.
                                FeedsManager.getInstance().saveFavorites(tweetFeedList);
                                tweetCallback.notifyTweetRequestCompleted();


                            } finally {

                                //Close the reader which closes the stream
                                if (reader != null) {
                                    reader.close();
                                }
                            }
                        } catch (IOException e) {
                            // An IOException is logged without notifying the callback.
                            Log.e(TAG, "Unable to write to stream");
                        }


                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // API failures are logged only; the callback is not notified.
                        Log.e(TAG, "Twitter API exception", exception);
                    }
                });

    }



}
