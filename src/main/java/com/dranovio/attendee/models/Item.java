/*
 * Holds an item's display data for Gson. The JSON keys are set by @SerializedName and equal the
 * field names. The @Expose marks matter only when Gson is built with
 * excludeFieldsWithoutExposeAnnotation; otherwise all fields are handled anyway. The one
 * constructor copies the display fields from an AdditionalItem. The filter group fields and type
 * have no source there and stay null until their setters are called. Apart from that constructor,
 * the class only stores values through getters and setters and has no other logic.
 */
package com.dranovio.attendee.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @Expose
    @SerializedName("identifier")
    private String identifier;
    @Expose
    @SerializedName("displayName")
    private String displayName;
    @Expose
    @SerializedName("displayOrder")
    private Long displayOrder;
    @Expose
    @SerializedName("fontawesomeCode")
    private String fontawesomeCode;
    @Expose
    @SerializedName("colorCode")
    private String colorCode;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("fontFamily")
    private String fontFamily;

    /**
     * These three filter fields and type are never filled by the constructor.
     */
    @Expose
    @SerializedName("filterGroupStatus")
    private String filterGroupStatus;
    @Expose
    @SerializedName("filterGroupUid")
    private String filterGroupUid;
    @Expose
    @SerializedName("filterMasterUid")
    private String filterMasterUid;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Copies seven values (identifier through fontFamily) from additionalItem, which must not be
     * null. type and the filter group and master fields are left null.
     */
    public Item(AdditionalItem additionalItem){
        this.identifier = additionalItem.getIdentifier();
        this.displayName = additionalItem.getDisplayName();
        this.displayOrder = additionalItem.getDisplayOrder();
        this.fontawesomeCode = additionalItem.getFontawesomeCode();
        this.colorCode = additionalItem.getColorCode();
        this.url = additionalItem.getUrl();
        this.fontFamily = additionalItem.getFontFamily();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Long displayOrder) {
        this.displayOrder = displayOrder;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilterMasterUid() {
        return filterMasterUid;
    }

    public void setFilterMasterUid(String filterMasterUid) {
        this.filterMasterUid = filterMasterUid;
    }

    public String getFilterGroupUid() {
        return filterGroupUid;
    }

    public void setFilterGroupUid(String filterGroupUid) {
        this.filterGroupUid = filterGroupUid;
    }

    public String getFilterGroupStatus() {
        return filterGroupStatus;
    }

    public void setFilterGroupStatus(String filterGroupStatus) {
        this.filterGroupStatus = filterGroupStatus;
    }


}
