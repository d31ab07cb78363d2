package com.dranovio.attendee.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of the dashboard: its built-in items and the additional items the show adds (links,
 * documents, lists).
 */
public class Section {

    @Expose
    @SerializedName("items")
    private List<Item> items;

    @Expose
    @SerializedName("additionalItems")
    private List<AdditionalItem> additionalItems;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<AdditionalItem> getAdditionalItems() {
        return additionalItems;
    }
}
