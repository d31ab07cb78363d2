package com.dranovio.attendee.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the uploads of a YouTube channel and rates videos through the YouTube Data API v3, at
 * the address of the youtubeDataApiURL setting. The
 * uploads come back as the raw playlistItems JSON that FeedUtils.getYoutubeVideosFromJSON parses.
 */
public class YoutubeUtils extends AsyncTask<YoutubeUtils.YoutubeFeedFetcherParams, Void, String> {

    private static final String LOG_TAG = "YoutubeUtils";

    private static final int MAX_RESULTS = 50;

    /**
     * Ids of the videos the signed-in Google user likes.
     */
    private static Set<String> favoriteYoutubeIds = Collections.synchronizedSet(new HashSet<String>());

    private YoutubeFeedFetcherParams fetcherParams;

    public static Set<String> getFavoriteYoutubeIds() {
        return favoriteYoutubeIds;
    }

    public static void addLikedYoutubeVideo(String youtubeId) {
        favoriteYoutubeIds.add(youtubeId);
    }

    public static void removeLikedYoutubeVideo(String youtubeId) {
        favoriteYoutubeIds.remove(youtubeId);
    }

    private static String apiURL(String path) {
        return AttendeeApp.getContext().getResources().getString(R.string.youtubeDataApiURL) + path;
    }

    /**
     * Looks up the channel's uploads playlist, refreshes the liked ids when a Google token is
     * held, and returns the playlist items JSON, or null when a request fails.
     */
    @Override
    protected String doInBackground(YoutubeFeedFetcherParams... params) {
        fetcherParams = params[0];
        String apiKey = Uri.encode(fetcherParams.apiKey);
        try {
            String channels = request("GET", apiURL("channels?part=contentDetails&"
                    + (fetcherParams.isUsername ? "forUsername=" : "id=") + Uri.encode(fetcherParams.channelId)
                    + "&key=" + apiKey), null);
            if (channels == null)
                return null;
            JSONArray channelItems = new JSONObject(channels).getJSONArray("items");
            if (channelItems.length() == 0)
                return null;
            String uploads = channelItems.getJSONObject(0).getJSONObject("contentDetails")
                    .getJSONObject("relatedPlaylists").getString("uploads");

            String token = GoogleAuthenticationManager.getInstance().getToken();
            if (token != null) {
                String liked = request("GET", apiURL("videos?part=id&myRating=like&maxResults=" + MAX_RESULTS
                        + "&key=" + apiKey), token);
                if (liked != null) {
                    JSONArray likedItems = new JSONObject(liked).getJSONArray("items");
                    favoriteYoutubeIds.clear();
                    for (int i = 0; i < likedItems.length(); i++) {
                        favoriteYoutubeIds.add(likedItems.getJSONObject(i).getString("id"));
                    }
                }
            }

            return request("GET", apiURL("playlistItems?part=snippet&maxResults=" + MAX_RESULTS
                    + "&playlistId=" + Uri.encode(uploads) + "&key=" + apiKey), null);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unexpected channel response", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        fetcherParams.listener.notifyFeedsUpdated(response, fetcherParams);
    }

    /**
     * Returns the response body, "" for an empty one, or null when the request fails or the
     * status is not 2xx. A POST is sent with an empty body.
     */
    private static String request(String method, String url, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (token != null)
                connection.setRequestProperty("Authorization", "Bearer " + token);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(0);
                connection.getOutputStream().close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.e(LOG_TAG, method + " " + url + " returned " + status);
                return null;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, method + " " + url + " failed", e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public interface YoutubeFeedFetcherListener {
        void notifyFeedsUpdated(String response, YoutubeFeedFetcherParams params);
    }

    /**
     * isUsername tells that channelId is a user name rather than a channel id.
     */
    public static class YoutubeFeedFetcherParams {
        private YoutubeFeedFetcherListener listener;
        private String feedUid;
        private String channelId;
        private String apiKey;
        private boolean isUsername;

        public YoutubeFeedFetcherParams(YoutubeFeedFetcherListener listener, String feedUid, String channelId, String apiKey, boolean isUsername) {
            this.listener = listener;
            this.feedUid = feedUid;
            this.channelId = channelId;
            this.apiKey = apiKey;
            this.isUsername = isUsername;
        }

        public String getFeedUid() {
            return feedUid;
        }
    }

    public interface RateListener {
        void notifyRateResponse(Boolean success);
    }

    /**
     * rating is "like" or "none". The call carries the signed-in user's Google token, so the web
     * client id is not sent.
     */
    public static class RateVideoParams {
        private String youtubeId;
        private String rating;
        private String apiKey;
        private RateListener listener;

        public RateVideoParams(String youtubeId, String rating, String apiKey, String clientId, RateListener listener) {
            this.youtubeId = youtubeId;
            this.rating = rating;
            this.apiKey = apiKey;
            this.listener = listener;
        }
    }

    /**
     * Rates one video as the signed-in user; without a Google token the rating fails.
     */
    public static class RateVideo extends AsyncTask<RateVideoParams, Void, Boolean> {

        private RateVideoParams rateParams;

        @Override
        protected Boolean doInBackground(RateVideoParams... params) {
            rateParams = params[0];
            String token = GoogleAuthenticationManager.getInstance().getToken();
            if (token == null)
                return false;
            return request("POST", apiURL("videos/rate?id=" + Uri.encode(rateParams.youtubeId)
                    + "&rating=" + Uri.encode(rateParams.rating) + "&key=" + Uri.encode(rateParams.apiKey)), token) != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            rateParams.listener.notifyRateResponse(success);
        }
    }
}
