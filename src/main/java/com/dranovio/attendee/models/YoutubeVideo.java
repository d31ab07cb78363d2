package com.dranovio.attendee.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A video of a YouTube channel's uploads list. The id is the playlist item's id; the YouTube id
 * is the video's own id, used to play and rate it.
 */
public class YoutubeVideo extends FeedItem {

    private String youtubeId;
    private String channelTitle;
    private String title;
    private String description;
    private String thumbnailURL;
    private boolean liked;

    /**
     * publishedAt is the ISO 8601 UTC time YouTube gives, e.g. "2016-03-01T17:30:00.000Z"; one
     * that does not parse leaves the creation time. The API key is not needed by the video.
     */
    public YoutubeVideo(String id, String youtubeId, String channelTitle, String title, String description,
                        String thumbnailURL, String publishedAt, String apiKey) {
        super(id, FeedType.YOUTUBE);
        this.youtubeId = youtubeId;
        this.channelTitle = channelTitle;
        this.title = title;
        this.description = description;
        this.thumbnailURL = thumbnailURL;
        Date date = parseDate(publishedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        if (date == null)
            date = parseDate(publishedAt, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        if (date != null)
            setCreatedDate(date);
    }

    private static Date parseDate(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
