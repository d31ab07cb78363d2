/*
 * Plain data holder for one display item read from JSON with Gson. Each private field is filled
 * from the JSON key named in its @SerializedName, and @Expose marks the field for inclusion when
 * Gson is set to honor exposure. There is no logic beyond getters and setters and no link to the
 * database context, so a key missing from the JSON simply leaves its field null.
 */
package com.dranovio.attendee.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalItem {

    /**
     * Boxed Long rather than long, so a missing displayOrder key stays null instead of becoming 0;
     * callers that unbox it must handle null.
     */
    @SerializedName("displayOrder")
    @Expose
    private Long displayOrder;

    @SerializedName("displayName")
    @Expose
    private String displayName;

    @SerializedName("identifier")
    @Expose
    private String identifier;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("fontawesomeCode")
    @Expose
    private String fontawesomeCode;

    @SerializedName("colorCode")
    @Expose
    private String colorCode;

    @SerializedName("fontFamily")
    @Expose
    private String fontFamily;

    public Long getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Long displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFontawesomeCode() {
        return fontawesomeCode;
    }

    public void setFontawesomeCode(String fontawesomeCode) {
        this.fontawesomeCode = fontawesomeCode;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

}
