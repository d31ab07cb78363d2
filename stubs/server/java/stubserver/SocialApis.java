// Stand-in for the Facebook Graph API (/graph/...), the Twitter REST API (/twitter/1.1/...) and the
// YouTube Data API (/resources/youtube/v3/...) as far as the app and its SDK stand-ins call them. The
// accounts, pages, posts, tweets and videos come from data/social.json; likes, comments, new tweets
// and video ratings are kept in memory. User calls need the access token of an account in the data.
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static stubserver.Data.str;
import static stubserver.WebService.list;
import static stubserver.WebService.obj;

final class SocialApis {

    private final Data data;
    private final JSONObject facebook;
    private final JSONObject twitter;
    private final JSONObject youtube;

    SocialApis(Data data) {
        this.data = data;
        facebook = (JSONObject) data.social.get("facebook");
        twitter = (JSONObject) data.social.get("twitter");
        youtube = (JSONObject) data.social.get("youtube");
    }

    private static String date(Object millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((Long) millis));
    }

    private static JSONObject account(JSONObject service, String token) {
        return token == null ? null : Data.byKey((JSONArray) service.get("users"), "token", token);
    }

    // ---- Graph API ----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    synchronized Object graph(WebService.Request r) {
        String[] path = r.path.substring("/graph/".length()).split("/");
        JSONObject user = account(facebook, r.str("access_token"));
        if (path[0].equals("me"))
            return user == null ? graphError() : obj("id", user.get("id"), "name", user.get("name"),
                    "first_name", user.get("first_name"), "last_name", user.get("last_name"));
        JSONObject page = Data.byKey((JSONArray) facebook.get("pages"), "id", path[0]);
        // The picture edge always answers JSON data here, even without redirect=false, whereas the
        // Graph API by default redirects to the image itself.
        if (page != null && path.length == 2 && path[1].equals("picture"))
            return obj("data", obj("url", page.get("picture"), "is_silhouette", false));
        if (page != null && path.length == 2 && path[1].equals("posts")) {
            List<Object> posts = new ArrayList<>();
            for (Object p : (JSONArray) page.get("posts"))
                posts.add(0, post((JSONObject) p));
            return obj("data", list(posts));
        }
        JSONObject post = null;
        for (Object p : (JSONArray) facebook.get("pages"))
            if (post == null)
                post = Data.byKey((JSONArray) ((JSONObject) p).get("posts"), "id", path[0]);
        if (post == null)
            return WebService.Reply.error(404, "Unknown object " + path[0]);
        if (path.length == 1)
            return post(post);
        JSONArray likes = (JSONArray) post.get("likes");
        JSONArray comments = (JSONArray) post.get("comments");
        if (path[1].equals("comments") && r.method.equals("GET")) {
            List<Object> out = new ArrayList<>();
            for (Object c : comments) {
                JSONObject comment = (JSONObject) c;
                out.add(obj("id", comment.get("id"), "message", comment.get("message"),
                        "created_time", date(comment.get("created_time"), "yyyy-MM-dd'T'HH:mm:ssZ"), "from", person((String) comment.get("from"))));
            }
            return obj("data", list(out));
        }
        if (user == null)
            return graphError();
        if (path[1].equals("comments")) {
            String id = post.get("id") + "_c" + data.stamp();
            comments.add(obj("id", id, "from", user.get("id"), "message", r.str("message"), "created_time", System.currentTimeMillis()));
            return obj("id", id);
        }
        if (path[1].equals("likes")) {
            likes.remove(user.get("id"));
            // Any method other than DELETE adds the like here, so a GET on the likes edge likes
            // the post, unlike the Graph API, where GET lists the likes.
            if (!r.method.equals("DELETE"))
                likes.add(user.get("id"));
            return obj("success", true);
        }
        return WebService.Reply.error(404, "Unknown edge " + path[1]);
    }

    private static WebService.Reply graphError() {
        return WebService.Reply.error(400, "An active access token must be used to query information about the current user.");
    }

    private JSONObject person(String id) {
        JSONObject p = Data.byKey((JSONArray) facebook.get("users"), "id", id);
        return obj("id", id, "name", p == null ? id : p.get("name"));
    }

    @SuppressWarnings("unchecked")
    private JSONObject post(JSONObject post) {
        JSONObject out = (JSONObject) post.clone();
        out.remove("comments");
        out.put("created_time", date(post.get("created_time"), "yyyy-MM-dd'T'HH:mm:ssZ"));
        List<Object> likes = new ArrayList<>();
        for (Object id : (JSONArray) post.get("likes"))
            likes.add(person((String) id));
        out.put("likes", obj("data", list(likes)));
        return out;
    }

    // ---- Twitter ------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    synchronized Object twitter(WebService.Request r) {
        String endpoint = r.path.substring("/twitter/1.1/".length());
        JSONObject user = account(twitter, r.bearer());
        JSONArray tweets = (JSONArray) twitter.get("tweets");
        // Search answers with or without a token here, unlike Twitter, which requires
        // authentication on every v1.1 endpoint.
        if (endpoint.equals("search/tweets.json")) {
            String q = r.str("q") == null ? "" : r.str("q").replace(" -RT", "").trim().toLowerCase(Locale.US);
            List<Object> found = new ArrayList<>();
            for (Object t : tweets) {
                JSONObject tweet = (JSONObject) t;
                String text = ((String) tweet.get("text")).toLowerCase(Locale.US);
                if (q.startsWith("from:") ? q.substring(5).equalsIgnoreCase((String) tweet.get("user")) : text.contains(q))
                    found.add(0, tweet(tweet, user));
            }
            return obj("statuses", list(found), "search_metadata", obj("count", (long) found.size(), "query", r.str("q")));
        }
        if (user == null)
            return new WebService.Reply(401, "application/json; charset=UTF-8",
                    WebService.utf8("{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"));
        if (endpoint.equals("account/verify_credentials.json"))
            return person(user);
        if (endpoint.equals("favorites/list.json") || endpoint.equals("statuses/home_timeline.json")) {
            boolean favorites = endpoint.startsWith("favorites");
            Long since = WebService.number(r.params.get("since_id"));
            List<Object> found = new ArrayList<>();
            for (Object t : tweets) {
                JSONObject tweet = (JSONObject) t;
                // The home timeline holds every tweet newer than since_id, not only those of
                // accounts the user follows, and no count limit applies.
                if (favorites ? ((JSONArray) tweet.get("favorited_by")).contains(user.get("screen_name"))
                        : since == null || (Long) tweet.get("id") > since)
                    found.add(0, tweet(tweet, user));
            }
            return list(found);
        }
        // Any HTTP method posts the tweet here, whereas Twitter accepts statuses/update only as
        // POST.
        if (endpoint.equals("statuses/update.json")) {
            JSONObject tweet = obj("id", 700000L + tweets.size() + 1, "user", user.get("screen_name"), "text", r.str("status"),
                    "created_at", System.currentTimeMillis(), "favorited_by", new JSONArray(),
                    "in_reply_to_status_id", WebService.number(r.params.get("in_reply_to_status_id")));
            tweets.add(tweet);
            return tweet(tweet, user);
        }
        return WebService.Reply.error(404, "Unknown endpoint " + endpoint);
    }

    private JSONObject person(JSONObject account) {
        return obj("id", account.get("id"), "id_str", str(account.get("id")), "screen_name", account.get("screen_name"),
                "name", account.get("name"), "profile_image_url", account.get("profile_image_url"),
                "profile_image_url_https", account.get("profile_image_url"));
    }

    /** A tweet as the API gives it to the requesting user (favorited is theirs). */
    private JSONObject tweet(JSONObject tweet, JSONObject viewer) {
        JSONArray favoritedBy = (JSONArray) tweet.get("favorited_by");
        List<Object> hashtags = new ArrayList<>();
        String text = (String) tweet.get("text");
        for (String word : text.split("\\s+"))
            if (word.startsWith("#") && word.length() > 1)
                hashtags.add(obj("text", word.substring(1), "indices", list((long) text.indexOf(word), (long) (text.indexOf(word) + word.length()))));
        JSONObject author = Data.byKey((JSONArray) twitter.get("users"), "screen_name", tweet.get("user"));
        // Only hashtags are extracted; urls, mentions and symbols are always empty and
        // retweet_count is always 0, unlike Twitter, which fills them from the tweet.
        return obj("id", tweet.get("id"), "id_str", str(tweet.get("id")), "text", text,
                "created_at", date(tweet.get("created_at"), "EEE MMM dd HH:mm:ss Z yyyy"), "user", person(author),
                "favorited", viewer != null && favoritedBy.contains(viewer.get("screen_name")),
                "favorite_count", (long) favoritedBy.size(), "retweet_count", 0L, "retweeted", false, "truncated", false,
                "in_reply_to_status_id", tweet.get("in_reply_to_status_id"), "lang", "en",
                "entities", obj("hashtags", list(hashtags), "urls", new JSONArray(), "user_mentions", new JSONArray(), "symbols", new JSONArray()));
    }

    // ---- YouTube ------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    synchronized Object youtube(WebService.Request r) {
        String endpoint = r.path.substring("/resources/youtube/v3/".length());
        JSONArray channels = (JSONArray) youtube.get("channels");
        if (endpoint.equals("channels")) {
            JSONObject channel = r.str("forUsername") != null ? Data.byKey(channels, "username", r.str("forUsername"))
                    : Data.byKey(channels, "id", r.str("id"));
            return obj("items", channel == null ? new JSONArray()
                    : list(obj("id", channel.get("id"), "contentDetails", obj("relatedPlaylists", obj("uploads", channel.get("uploads"))))));
        }
        if (endpoint.equals("playlistItems")) {
            JSONObject channel = Data.byKey(channels, "uploads", r.str("playlistId"));
            // Every upload comes back in one page here, with maxResults and pageToken ignored,
            // whereas YouTube gives five items by default.
            List<Object> items = new ArrayList<>();
            if (channel != null)
                for (Object v : (JSONArray) channel.get("videos")) {
                    JSONObject video = (JSONObject) v;
                    items.add(0, obj("id", "PLI-" + video.get("id"), "snippet", obj("publishedAt", date(video.get("publishedAt"), "yyyy-MM-dd'T'HH:mm:ss'Z'"),
                            "title", video.get("title"), "description", video.get("description"), "channelTitle", channel.get("title"),
                            "thumbnails", obj("high", obj("url", video.get("thumbnail"))),
                            "resourceId", obj("kind", "youtube#video", "videoId", video.get("id")))));
                }
            return obj("items", list(items));
        }
        JSONObject user = account(youtube, r.bearer());
        if (user == null)
            return WebService.Reply.error(401, "Invalid Credentials");
        JSONArray liked = (JSONArray) user.get("liked");
        if (endpoint.equals("videos") && "like".equals(r.str("myRating"))) {
            List<Object> items = new ArrayList<>();
            for (Object id : liked)
                items.add(obj("id", id));
            return obj("items", list(items));
        }
        if (endpoint.equals("videos/rate") && r.method.equals("POST")) {
            liked.remove(r.str("id"));
            // A dislike is kept as no rating here, unlike YouTube, which records it; success
            // answers an empty JSON object where YouTube answers 204 with no body.
            if ("like".equals(r.str("rating")))
                liked.add(r.str("id"));
            return obj();
        }
        return WebService.Reply.error(404, "Unknown endpoint " + endpoint);
    }
}
