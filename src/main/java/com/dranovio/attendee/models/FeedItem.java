package com.dranovio.attendee.models;

import java.util.Date;

/**
 * One entry of the social feed. Subclasses hold the data of each source; the feed list sorts
 * entries by created date, newest first, then by the sequence of the feed they came from.
 */
public abstract class FeedItem {

    private String id;
    private FeedType feedType;
    /**
     * Starts at the creation time, so an entry whose source gives no date still sorts.
     */
    private Date createdDate = new Date();
    private int sequence;

    protected FeedItem(String id, FeedType feedType) {
        this.id = id;
        this.feedType = feedType;
    }

    public String getId() {
        return id;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
