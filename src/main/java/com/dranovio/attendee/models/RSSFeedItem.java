/*
 * Holds an RSS item's title, link and description as a feed entry whose type is fixed to RSSFEED
 * at construction, with plain accessors and no other logic.
 */
package com.dranovio.attendee.models;

/**
 * An item of an RSS channel.
 */
public class RSSFeedItem extends FeedItem {

    private String title;
    private String link;
    private String description;

    public RSSFeedItem(String id) {
        super(id, FeedType.RSSFEED);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
