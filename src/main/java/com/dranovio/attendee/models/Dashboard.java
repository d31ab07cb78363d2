package com.dranovio.attendee.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The dashboard definition (dashboard.json): the sections of the slide menu.
 */
public class Dashboard {

    @Expose
    @SerializedName("sections")
    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }
}
