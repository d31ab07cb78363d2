/*
 * Defines the content-provider contract: one authority and base URI, path segment names,
 * column-name interfaces and, for each table, a class that builds row URIs and reads ids back out
 * of them. Each table class appends its path to BASE_CONTENT_URI. Its builders append further
 * segments, and its getters read a fixed index of Uri.getPathSegments(), so a getter only matches
 * URIs whose segment layout it expects. Every member is a constant or a static helper, so no
 * mutable state is shared.
 */
package com.dranovio.attendee.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dranovio.attendee.models.UserProfile;

public class AppContract {

    /**
     * Every URI here starts with this authority; it has to match the authority the provider is
     * registered under for a ContentResolver to route these URIs to it.
     */
    public static final String CONTENT_AUTHORITY = "com.dranovio.csattendee.e837a";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Returns a new Uri with caller_is_syncadapter=true appended as a query parameter, leaving the
     * given Uri as it was, since Uri is immutable and buildUpon works on a builder; a provider can
     * read the flag with getQueryParameter.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Each name is appended to BASE_CONTENT_URI as the first path segment of its table, so in URIs
     * built here segment 0 is this name and ids sit at index 1 or 2.
     */
    static final String PATH_ATTENDEE = "attendees";
    static final String PATH_USER_CONFIG = "userConfig";
    static final String PATH_USER_DISPLAY_CONFIG = "userDisplayConfigs";
    static final String PATH_MY_CONNECTIONS = "myConnections";
    /**
     * Same text as the literal segment used in MyConnections.buildMyConnectionsUriByConnectionUid.
     */
    static final String PATH_MY_CONNECTIONS_CONNECTION_UID = "connectionUid";
    static final String PATH_FEED = "feeds";
    static final String PATH_HASHTAG = "hashtags";
    static final String PATH_FEATURED_CONTENT = "featuredContent";
    static final String PATH_CHAT_MESSAGES = "ChatMessages";
    static final String PATH_CHAT_LIST = "chatList";

    /**
     * Column names come from UserProfile.Columns; this class adds the attendees URI, its MIME
     * types and its URI helpers.
     */
    public static class Attendee extends UserProfile.Columns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ATTENDEE).build();

        /**
         * Resolves to vnd.android.cursor.dir/vnd.attendee.attendee for a set of rows;
         * CONTENT_ITEM_TYPE uses the vnd.android.cursor.item prefix for a single row.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.attendee.attendee";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.attendee.attendee";

        /**
         * Gives attendees/<attendeeUid>, whose segment 1 getAttendeeId reads back.
         */
        public static Uri buildAttendeeUri(String attendeeUid) {
            return CONTENT_URI.buildUpon().appendPath(attendeeUid).build();
        }

        /**
         * The literal "token" takes segment 1, so the token lands at segment 2, where
         * getAttendeeToken reads it.
         */
        public static Uri buildAttendeeTokenUri(String token) {
            return CONTENT_URI.buildUpon().appendPath("token").appendPath(token).build();
        }

        /**
         * Gives attendees/<uid>/myConnections; the uid stays at segment 1, so getAttendeeId reads
         * it from this form too.
         */
        public static Uri buildAttendee_MyConnectionUri(String myConnectionUid) {
            return CONTENT_URI.buildUpon().appendPath(myConnectionUid).appendPath(PATH_MY_CONNECTIONS).build();
        }

        /**
         * Reads segment 1 without checking the count, so the bare attendees URI, with one segment,
         * throws IndexOutOfBoundsException.
         */
        public static String getAttendeeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * For attendees/token/abc this returns "abc"; on a URI from buildAttendeeUri it throws,
         * since that has only two segments.
         */
        public static String getAttendeeToken(Uri uri) {
            return uri.getPathSegments().get(2);
        }

    }

    public static class UserConfigs {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_CONFIG).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.attendee.userconfig";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.attendee.userconfig";

        /**
         * Row URI is userConfig/<uid>, and getAttendeeId reads that uid back from segment 1.
         */
        public static Uri buildUserConfigsUri(String userConfigUid) {
            return CONTENT_URI.buildUpon().appendPath(userConfigUid).build();
        }

        public static String getAttendeeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class UserDisplayConfigs {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_DISPLAY_CONFIG).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.attendee.userdisplayconfigs";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.attendee.userdisplayconfigs";

        /**
         * Same layout as UserConfigs under the userDisplayConfigs path; getAttendeeId returns
         * segment 1.
         */
        public static Uri buildUserDisplayConfigsUri(String userConfigUid) {
            return CONTENT_URI.buildUpon().appendPath(userConfigUid).build();
        }

        public static String getAttendeeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Holds only two column names and, unlike the other column interfaces here, does not extend
     * BaseColumns, so it adds no _ID or _COUNT.
     */
    public interface UserProfileMyConnectionsColumns {
        String USERPROFILE_ID = "userProfile_id";
        String MYCONNECTION_ID = "myConnection_id";
    }

    /**
     * BaseColumns adds _ID and _COUNT to these names.
     */
    public interface UserDisplayConfigColumns extends BaseColumns {
        String FIELD_NAME = "fieldName";
        String SEQUENCE = "sequence";
        String CONNECTION_TYPE = "connectionType";
        String LABEL = "label";
    }

    public static class MyConnections {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MY_CONNECTIONS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.attendee.myconnections";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.attendee.myconnections";

        /**
         * All three builders put a literal selector (uid, token or connectionUid) at segment 1 and
         * the value at segment 2, so getMyConnectionsId returns the value from any of them; only
         * the selector segment tells the forms apart.
         */
        public static Uri buildMyConnectionsUri(String myConnectionUid) {
            return CONTENT_URI.buildUpon().appendPath("uid").appendPath(myConnectionUid).build();
        }

        public static Uri buildMyConnectionsUriByToken(String token) {
            return CONTENT_URI.buildUpon().appendPath("token").appendPath(token).build();
        }
        public static Uri buildMyConnectionsUriByConnectionUid(String connectionUid) {
            return CONTENT_URI.buildUpon().appendPath("connectionUid").appendPath(connectionUid).build();
        }

        public static String getMyConnectionsId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

    }

    /**
     * Besides _ID from BaseColumns, these name the feed columns; Feed implements this interface,
     * so they read as Feed.UID and so on.
     */
    public interface FeedColumns extends BaseColumns {
        String UID = "uid";
        String TYPE = "type";
        String FEED_URL = "feedURL";
        String DESC = "desc";
        String EVENT_ID = "eventId";
        String API_KEY = "apiKey";
        String API_SECRET = "apiSecret";
        String SEQUENCE = "sequence";
        String IS_DRILL_DOWN = "isDrillDown";
        String PRIORITY = "priority";
        String IS_NEW_RECORD = "isNewRecord";
        String IS_FILTERED = "isFiltered";
    }

    /**
     * Row URI is feeds/<feedUid>; getFeedId reads segment 1.
     */
    public static class Feed implements FeedColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FEED).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.attendee.feed";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.attendee.feed";

        public static Uri buildFeedUri(String feedUid) {
            return CONTENT_URI.buildUpon().appendPath(feedUid).build();
        }

        public static String getFeedId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public interface HashTagColumns extends BaseColumns {
        String UID = "uid";
        String FEED_UID = "feedUid";
        String HASH_TAG = "hashtag";
        String SEQUENCE = "sequence";
        String IS_NEW_RECORD = "isNewRecord";
        String IS_FILTERED = "isFiltered";
    }

    /**
     * URIs are hashtags/<hashTagId>; getFeedId here returns that segment 1 value, which is the id
     * passed to buildHashTagUri, not a FEED_UID column value.
     */
    public static class HashTag implements HashTagColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_HASHTAG).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.attendee.hashtag";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.attendee.hashtag";

        public static Uri buildHashTagUri(String hashTagId) {
            return CONTENT_URI.buildUpon().appendPath(hashTagId).build();
        }

        public static String getFeedId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public interface FeaturedContentColumns extends BaseColumns {
        String UID = "uid";
        String TYPE = "type";
        String TITLE = "title";
        String HTML_TEXT = "htmlText";
        String IMAGE_URL = "image";
        String URL = "url";
        String DURATION = "duration";
        String IS_NEW_RECORD = "isNewRecord";
        String SEQUENCE = "sequence";
    }

    /**
     * Row URI is featuredContent/<uid>, with the id at segment 1 for getFeaturedContentId.
     */
    public static class FeaturedContent implements FeaturedContentColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FEATURED_CONTENT).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.attendee.featuredContent";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.attendee.featuredContent";

        public static Uri buildFeaturedContentUri(String featuredContentUid) {
            return CONTENT_URI.buildUpon().appendPath(featuredContentUid).build();
        }

        public static String getFeaturedContentId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
    /**
     * ChatMessage implements these names, so they read as ChatMessage.MESSAGE and so on, next to
     * _ID from BaseColumns.
     */
    public interface ChatMessageColumns extends BaseColumns {
        String MESSAGE = "message";
        String TYPE = "type";
        String FROM_USER_ID = "fromUserId";
        String CHAT_ID = "chatId";
        String TO_USER_ID = "toUserId";
        String STATUS = "status";
        String LIST_ID = "listId";
        String RECEIVE_DATE = "receivedDate";
        String SEND_DATE = "sentDate";
        String IS_MINE = "isMine";
        String NEEDS_TO_SYNC = "needsToSync";
        String URL = "url";
    }

    public static class ChatMessage implements ChatMessageColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHAT_MESSAGES).build();

        /**
         * Gives ChatMessages/<chatId> with the id at segment 1; buildUpdateUri puts the literal
         * chatId first, so its id sits at segment 2, the index both getters read.
         */
        public static Uri buildChatMessageUri(String chatId) {
            return CONTENT_URI.buildUpon().appendPath(chatId).build();
        }

        public static Uri buildUpdateUri(String chatId) {
            return CONTENT_URI.buildUpon().appendPath("chatId").appendPath(chatId).build();
        }

        /**
         * Both getters read segment 2, so from ChatMessages/chatId/42 each returns "42".
         */
        public static String getChatListId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getChatId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

    }

    public interface ChatListColumns extends BaseColumns {
        String LIST_ID = "listId";
        String STATUS = "status";
        String CREATE_DATE = "createDate";
        String REMOVE_DATE = "removedDate";
        String OLD_ROOM = "oldRoom";
        String DIRTY = "dirty";
    }

    public static class ChatList implements ChatListColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHAT_LIST).build();

        /**
         * Gives chatList/<uid> with the uid at segment 1; the two update builders put a literal
         * listId or _id at segment 1 and the uid at segment 2.
         */
        public static Uri buildChatMessageUri(String uid) {
            return CONTENT_URI.buildUpon().appendPath(uid).build();
        }

        public static Uri buildUpdateUri(String uid) {
            return CONTENT_URI.buildUpon().appendPath("listId").appendPath(uid).build();
        }

        public static Uri buildUpdateUriBy_id(String uid) {
            return CONTENT_URI.buildUpon().appendPath("_id").appendPath(uid).build();
        }

        /**
         * Returns "7" for both chatList/_id/7 and chatList/listId/7, so the caller must know which
         * form it built.
         */
        public static String getChatListId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

    }
}
