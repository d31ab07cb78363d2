/*
 * Covers the social feed. A signed-in run merges Facebook, YouTube, Twitter and RSS items, signs
 * in to each service, then likes, comments and replies through them. Other tests cover how
 * feedsList.jsp replies become feed and hashtag rows, FeedsManager's sorting and selection, the
 * parsers for the services' replies, and the filter screen. Replies are fed in through
 * setResultsData or the parse methods, and results are checked in the community database, the
 * adapter, or what AppRunner.post reads back. The h2000dp qualifier makes the screen 2000dp tall,
 * so row, which searches only laid-out rows, can reach rows further down.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranovio.attendee.fragments.FeedFragment;
import com.dranovio.attendee.models.FacebookPost;
import com.dranovio.attendee.models.FeedItem;
import com.dranovio.attendee.models.FeedType;
import com.dranovio.attendee.models.RSSFeedItem;
import com.dranovio.attendee.models.YoutubeVideo;
import com.dranovio.attendee.util.FacebookUtils;
import com.dranovio.attendee.util.FeedUtils;
import com.dranovio.attendee.util.FeedsManager;
import com.dranovio.attendee.webservices.FeedListWebAction;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social feed on the dashboard, its filter and what a signed-in account can do on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeedTest {

    /** The feed shows every source newest first; with the accounts handed in, the user likes, comments and replies, and filters. */
    @Test
    public void feedShowsEverySourceAndTheSignedInUserActsOnIt() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        List<FeedType> types = new ArrayList<>();
        for (FeedItem item : FeedsManager.getInstance().getSortedFeeds(null)) {
            types.add(item.getFeedType());
        }
        // A null selection returns every feed, newest first, so the sources interleave by time.
        assertEquals(Arrays.asList(FeedType.FACEBOOK, FeedType.YOUTUBE, FeedType.TWITTER, FeedType.TWITTER, FeedType.TWITTER,
                FeedType.FACEBOOK, FeedType.YOUTUBE, FeedType.RSSFEED, FeedType.RSSFEED), types);
        assertTrue(runner.describe().contains("Come see live container tracking at booth 101 #harborexpo"));

        // Each setSignInAccount hands in the account that the next sign-in through that service
        // returns.
        LoginManager.setSignInAccount("fb-alice");
        runner.click("Connect with Facebook");
        GoogleAuthUtil.setSignInAccount("alice@harborexpo.example", "g-alice");
        runner.click("Sign In");
        // the account picker is another app: the user leaves it once without a pick, taps Sign In again and picks the handed-in account
        shadowOf(runner.getCurrent()).receiveResult(new Intent(AccountPicker.ACTION_CHOOSE_ACCOUNT), Activity.RESULT_CANCELED, null);
        // Drains every start recorded so far, so the getNext call after the second tap sees only
        // the picker that tap opened.
        while (shadowOf(runner.getCurrent()).getNextStartedActivityForResult() != null) {
            // the host's record of the starts so far
        }
        runner.click("Sign In");
        assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, shadowOf(runner.getCurrent()).getNextStartedActivityForResult().intent.getAction());
        // RESULT_OK with the picker's result data completes the Google sign-in with the account
        // handed in above.
        shadowOf(runner.getCurrent()).receiveResult(new Intent(AccountPicker.ACTION_CHOOSE_ACCOUNT), Activity.RESULT_OK, AccountPicker.getResultData());
        TwitterAuthClient.setSignInAccount(9001, "alice_morgan", "tw-alice");
        runner.click("Login to reply");
        runner.click("filter_menu_item");
        runner.click("Expo news");
        runner.click("OK");
        RecyclerView list = (RecyclerView) runner.getCurrent().findViewById(R.id.feed_recycler_view);
        // Leaving Expo news out brings the adapter down from the nine sorted items above to seven.
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(FeedUtils.isFeedFiltered());

        runner.click("like_button");
        // The Graph read of post harborexpo_5002 must list the user's Facebook id 10001 among the
        // post's likes.
        assertTrue(AppRunner.post("graph/harborexpo_5002?access_token=fb-alice", null).toJSONString().contains("\"id\":\"10001\""));
        // the user pulls the feed to refresh it: the post shows as liked by the user
        ((FeedFragment) ((AppCompatActivity) runner.getCurrent()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutContainer)).onRefresh();
        // settle lets the refresh finish, so rows are bound again with the new like state.
        runner.settle();
        TextView liked = (TextView) row(list, "Lunch is served").findViewById(R.id.like_button);
        // The disabled like icon marks a post the user has already liked.
        assertEquals(R.drawable.ic_action_like_disabled, shadowOf(liked.getCompoundDrawables()[0]).getCreatedFromResId());
        // Several rows have a like button, so the click goes straight to the keynote video's row,
        // which row finds.
        row(list, "Opening keynote highlights").findViewById(R.id.like_button).performClick();
        runner.settle();
        // The videos rated like by the g-alice account now include hxvideo0002.
        assertTrue(AppRunner.post("resources/youtube/v3/videos?part=id&myRating=like", null, "g-alice").toJSONString().contains("hxvideo0002"));
        // The first tap opens the reply box and the second, after typing, sends it. The search
        // must then show the tweet with in_reply_to_status_id 700003.
        runner.click("Reply to @harborexpo");
        runner.type("comment_edittext", "@harborexpo See you at the keynote");
        runner.click("Reply to @harborexpo");
        assertTrue(AppRunner.post("twitter/1.1/search/tweets.json?q=See%20you%20at%20the%20keynote", null).toJSONString().contains("\"in_reply_to_status_id\":700003"));
        runner.click("Comment");
        // Comment on a Facebook post opens FacebookActivity, where the text is typed and posted to
        // that post's comments.
        assertEquals(FacebookActivity.class, runner.getCurrent().getClass());
        runner.type("comment_edittext", "Count me in");
        runner.click("Post");
        assertTrue(AppRunner.post("graph/harborexpo_5002/comments?access_token=fb-alice", null).toJSONString().contains("Count me in"));
    }

    /** feedsList.jsp rows: priority from the status, hashtags numbered by position, a Twitter URL's own tag, deletes. */
    @Test
    public void feedListRepliesBecomeFeedsWithTheirHashtags() {
        // Four rows in one reply. Status p makes T1 priority 1 and status S gives priority 2, and
        // the Twitter rows are drill-down while the RSS row is not.
        new FeedListWebAction().setResultsData(JSONValue.parse("{\"updateId\": 7, \"feeds\": [{\"eventId\": \"1001\", \"showCode\": \"EXPO\", \"adds\": ["
                + feed("T1", 1, "TWITTER", "https://twitter.com/hashtag/portweek", "p", "") + ","
                + feed("T2", 2, "TWITTER", "https://twitter.com/harborexpo/", "S", "") + ","
                + feed("T3", 3, "TWITTER", "https://twitter.com/harborexpo", "S", "\"#a\", \"\", \"#b\"") + ","
                + feed("R1", 4, "RSS", "http://127.0.0.1/news.rss", "S", "") + "]}]}"));
        // T1 lists no hashtags, yet its URL's hashtag path yields #portweek. T2's profile URL,
        // even with its trailing slash, yields @harborexpo.
        assertEquals(Arrays.asList("#portweek:1"), hashtags("T1"));
        assertEquals(Arrays.asList("@harborexpo:1"), hashtags("T2"));
        // Tags are numbered by their position in the list, counting the empty entry, so #b gets 3
        // while the empty tag itself is dropped.
        assertEquals(Arrays.asList("#a:1", "#b:3"), hashtags("T3"));
        // An RSS feed with no tags and no Twitter URL gets no hashtags.
        assertEquals(Collections.emptyList(), hashtags("R1"));
        Cursor feeds = FeedUtils.getFeedFilterCursor();
        List<String> rows = new ArrayList<>();
        while (feeds.moveToNext()) {
            String uid = feeds.getString(feeds.getColumnIndex("uid"));
            // The pattern keeps only this test's four uids out of the filter cursor.
            if (uid.matches("[TR]\\d")) {
                rows.add(uid + " priority " + feeds.getInt(feeds.getColumnIndex("priority")) + " drill " + feeds.getInt(feeds.getColumnIndex("isDrillDown")));
            }
        }
        feeds.close();
        assertEquals(Arrays.asList("T1 priority 1 drill 1", "T2 priority 2 drill 1", "T3 priority 2 drill 1", "R1 priority 2 drill 0"), rows);

        new FeedListWebAction().setResultsData(JSONValue.parse("{\"updateId\": 8, \"feeds\": [{\"eventId\": \"1001\", \"showCode\": \"EXPO\", \"deletes\": [\"R1\"]}]}"));
        // A deletes reply removes the row from the Feed table itself.
        Cursor deleted = FeedUtils.getCommunityDB().rawQuery("SELECT uid FROM Feed WHERE uid = ?", new String[]{"R1"});
        assertEquals(0, deleted.getCount());
        deleted.close();
    }

    /** Items sort newest first, the same time by the higher feed sequence; a selection keeps only its feeds. */
    @Test
    public void feedsSortNewestFirstAndKeepOnlyTheSelectedFeeds() {
        FeedsManager manager = FeedsManager.getInstance();
        manager.clearFeeds();
        // Two feeds of two items each; tie-low and tie-high share a time and differ only in
        // sequence.
        manager.addFeedToFeedlist("F1", new ArrayList<FeedItem>(Arrays.asList(rss("old", 1000, 1), rss("tie-low", 5000, 1))));
        manager.addFeedToFeedlist("F2", new ArrayList<FeedItem>(Arrays.asList(rss("new", 9000, 2), rss("tie-high", 5000, 2))));
        // 9000 comes first, then the 5000 pair with sequence 2 before 1, then 1000.
        assertEquals(Arrays.asList("new", "tie-high", "tie-low", "old"), ids(manager.getSortedFeeds(null)));
        assertEquals(Arrays.asList("tie-low", "old"), ids(manager.getSortedFeeds(new ArrayList<>(Collections.singletonList("F1")))));
        // An empty selection is treated like null and returns all four items.
        assertEquals(4, manager.getSortedFeeds(new ArrayList<String>()).size());
    }

    /** YouTube, Facebook post and comment replies as the app parses them. */
    @Test
    public void socialRepliesParseIntoFeedItems() throws Exception {
        // P1 has both high and standard thumbnails, P2 only high; publishedAt appears with and
        // without milliseconds.
        List<FeedItem> videos = FeedUtils.getYoutubeVideosFromJSON("{\"items\": ["
                + "{\"id\": \"P1\", \"snippet\": {\"publishedAt\": \"2026-03-01T17:30:00Z\", \"title\": \"T\", \"description\": \"D\", \"channelTitle\": \"C\","
                + " \"thumbnails\": {\"high\": {\"url\": \"h1\"}, \"standard\": {\"url\": \"s1\"}}, \"resourceId\": {\"videoId\": \"v1\"}}},"
                + "{\"id\": \"P2\", \"snippet\": {\"publishedAt\": \"2026-03-01T17:30:00.000Z\", \"title\": \"T\", \"description\": \"D\", \"channelTitle\": \"C\","
                + " \"thumbnails\": {\"high\": {\"url\": \"h2\"}}, \"resourceId\": {\"videoId\": \"v2\"}}}]}", "key");
        // The standard thumbnail is used when present, and high is the fallback.
        assertEquals("s1", ((YoutubeVideo) videos.get(0)).getThumbnailURL());
        assertEquals("h2", ((YoutubeVideo) videos.get(1)).getThumbnailURL());
        // Both timestamp forms parse to the same instant, and the Facebook format below must match
        // it too.
        assertEquals(1772386200000L, videos.get(1).getCreatedDate().getTime());

        // With the attendee's Facebook id set, a post whose likes include 10001 counts as liked,
        // and the user name comes from story_tags.
        AttendeeApp.setAttendeeFacebookId("10001");
        FacebookPost post = FacebookUtils.getFacebookPostForJsonObject(new JSONObject("{\"id\": \"p_1\", \"created_time\": \"2026-03-01T17:30:00+0000\","
                + " \"message\": \"M\", \"story_tags\": [{\"name\": \"Harbor Expo\"}], \"likes\": {\"data\": [{\"id\": \"10002\"}, {\"id\": \"10001\"}]}}"), "u", "page");
        assertTrue(post.isLiked());
        assertEquals("Harbor Expo", post.getUserName());
        assertEquals(1772386200000L, post.getCreatedDate().getTime());
        // A post without an id gives null.
        assertNull(FacebookUtils.getFacebookPostForJsonObject(new JSONObject("{\"message\": \"no id\"}"), "u", "page"));
        assertEquals(1, FacebookUtils.getFacebookCommentsForJsonObject(new JSONObject(
                "{\"data\": [{\"created_time\": \"2026-03-01T17:30:00+0000\", \"message\": \"Hi\", \"from\": {\"name\": \"Ben\"}}]}")).size());
        // One comment without from makes the whole result null, not a shorter list.
        assertNull(FacebookUtils.getFacebookCommentsForJsonObject(new JSONObject(
                "{\"data\": [{\"created_time\": \"2026-03-01T17:30:00+0000\", \"message\": \"Hi\", \"from\": {\"name\": \"Ben\"}}, {\"message\": \"no from\"}]}")));
    }

    /**
     * The filter screen: a priority feed ignores taps, a tapped feed or hashtag is left out and stored so,
     * Clear All selects all again.
     */
    @Test
    public void filterLeavesOutTappedFeedsAndHashtagsButNotPriorityOnes() throws Exception {
        // Status P makes P1 a priority feed; X1's two hashtags are selected under keys of the feed
        // uid, an underscore and the tag.
        new FeedListWebAction().setResultsData(JSONValue.parse("{\"updateId\": 9, \"feeds\": [{\"eventId\": \"1001\", \"showCode\": \"EXPO\", \"adds\": ["
                + feed("P1", 1, "FACEBOOK", "https://www.facebook.com/harborexpo", "P", "") + ","
                + feed("S1", 2, "RSS", "http://127.0.0.1/news.rss", "S", "") + ","
                + feed("X1", 3, "TWITTER", "https://twitter.com/harborexpo", "S", "\"#a\", \"#b\"") + "]}]}"));
        AppRunner runner = new AppRunner();
        Intent filter = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class);
        // Everything starts selected, and selectedFilters is both the input and, through the
        // result intent, the output.
        filter.putStringArrayListExtra("selectedFilters", new ArrayList<>(Arrays.asList("P1", "S1", "X1_#a", "X1_#b")));
        filter.putExtra("filterPageType", AttendeeAppConstants.FEEDS_FILTERS);
        runner.start(filter);
        // P1 is a priority feed, so this tap changes nothing and it stays selected.
        runner.click("P1 feed");
        runner.click("S1 feed");
        runner.click("X1 feed");
        runner.click("#b");
        runner.pressBack();
        runner.click("OK");
        assertEquals(Arrays.asList("P1", "X1_#a"), shadowOf(runner.getCurrent()).getResultIntent().getStringArrayListExtra("selectedFilters"));
        // As the expectation below shows, isFiltered 0 marks what the filter leaves out; the union
        // covers the three feeds and X1's hashtags.
        Cursor left = FeedUtils.getCommunityDB().rawQuery("SELECT a.uid FROM Feed a WHERE a.isFiltered = 0 AND a.uid IN ('P1', 'S1', 'X1')"
                + " UNION SELECT b.uid FROM HashTag b WHERE b.isFiltered = 0 AND b.feedUid = 'X1'", null);
        List<String> leftOut = new ArrayList<>();
        while (left.moveToNext()) {
            leftOut.add(left.getString(0));
        }
        left.close();
        assertEquals(Arrays.asList("S1", "X1_#b"), leftOut);

        runner.start(filter);
        // Clear All selects every feed again, so nothing counts as filtered and the returned
        // selection is empty.
        runner.click("Clear All");
        assertFalse(FeedUtils.isFeedFiltered());
        assertEquals(Collections.emptyList(), shadowOf(runner.getCurrent()).getResultIntent().getStringArrayListExtra("selectedFilters"));
    }

    /**
     * Builds one add entry for a feedsList.jsp reply. desc is the uid plus " feed", the text the
     * filter screen's taps find, and hashtags is spliced in raw, so callers pass quoted JSON
     * strings.
     */
    private static String feed(String uid, int sequence, String type, String url, String status, String hashtags) {
        return "{\"uid\": \"" + uid + "\", \"type\": \"" + type + "\", \"url\": \"" + url + "\", \"desc\": \"" + uid + " feed\","
                + " \"APIkey\": \"k\", \"APIsecret\": \"s\", \"sequence\": " + sequence + ", \"status\": \"" + status + "\", \"hashtags\": [" + hashtags + "]}";
    }

    private static List<String> hashtags(String feedUid) {
        // Each hashtag row becomes tag:sequence, in cursor order.
        Cursor cursor = FeedUtils.getHashTagsForFeedUid(feedUid);
        List<String> tags = new ArrayList<>();
        while (cursor.moveToNext()) {
            tags.add(cursor.getString(cursor.getColumnIndex("hashtag")) + ":" + cursor.getInt(cursor.getColumnIndex("sequence")));
        }
        cursor.close();
        return tags;
    }

    /**
     * An RSS item carrying only what the sort reads: its id, its time in milliseconds and its feed
     * sequence.
     */
    private static RSSFeedItem rss(String id, long time, int sequence) {
        RSSFeedItem item = new RSSFeedItem(id);
        item.setCreatedDate(new Date(time));
        item.setSequence(sequence);
        return item;
    }

    private static List<String> ids(Iterable<FeedItem> items) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** The shown row of the feed list that holds the text. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out rows are children, so a row scrolled off screen is not found and the test
        // fails naming the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
