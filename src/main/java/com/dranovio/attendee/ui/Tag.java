/*
 * Filter tag implementing Bubble whose text, filter id and filter type are fixed by the
 * constructor and returned by the getters.
 */
package com.dranovio.attendee.ui;

public class Tag implements Bubble {
    private String mName;
    /**
     * Never assigned after initialisation, so getType always returns 0.
     */
    private int mType = 0;
    private String mFilterId;
    private String mFilterType;

    public Tag(String name, String filterId, String filterType)
    {
        mName = name;
        mFilterId = filterId;
        mFilterType = filterType;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String getText() {
        return mName;
    }

    @Override
    public String getFilterId() {
        return mFilterId;
    }

    @Override
    public String getFilterType() {
        return mFilterType;
    }
}
