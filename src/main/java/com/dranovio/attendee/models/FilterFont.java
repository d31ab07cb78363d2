/*
 * Stores a filter's display styling, an icon code and a color code, as a row keyed by uid and tied
 * to a filter master through masterUid. getFilterFont looks the uid up in the shared
 * ManagedObjectContext and calls createFilterFont only when nothing is found, so repeated calls
 * with one uid return the stored row rather than adding another. createFilterFont fills the
 * fields, marks the record dirty, registers it with the context and saves at once. Columns names
 * the storage columns, and JSON names the incoming keys, with no key for masterUid.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "FilterFont")
public class FilterFont extends HelperSQLObject {
    @Column(name = "colorCode")
    public String colorCode;
    @Column(name = "fontAwesomeCode")
    public String fontAwesomeCode;
    /**
     * Holds the uid of the owning FilterMaster, taken from filterMaster.getUid() when
     * getFilterFont creates the record.
     */
    @Column(name = "masterUid")
    public String masterUid;
    @Column(name = "uid")
    public String uid;

    public FilterFont(ManagedObjectContext context) {
        super(context);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getFontAwesomeCode() {
        return fontAwesomeCode;
    }

    public void setFontAwesomeCode(String fontAwesomeCode) {
        this.fontAwesomeCode = fontAwesomeCode;
    }

    public String getMasterUid() {
        return masterUid;
    }

    public void setMasterUid(String masterUid) {
        this.masterUid = masterUid;
    }


    /**
     * filterMaster, fontAwesomeCode and colorCode are read only when the lookup misses; an
     * existing record is returned unchanged even if the codes passed differ from the stored ones.
     */
    public static FilterFont getFilterFont(ManagedObjectContext context, String uID, FilterMaster filterMaster, String fontAwesomeCode, String colorCode) {

        FilterFont filterFont = context.findFilterFontByUID(uID);

        if (filterFont == null) {
            filterFont = createFilterFont(context, uID, filterMaster.getUid(), fontAwesomeCode, colorCode);
        }
        return filterFont;
    }

    public static FilterFont createFilterFont(ManagedObjectContext context, String newUID, String filterMaster, String fontAwesomeCode, String colorCode) {
        FilterFont filterFont = new FilterFont(context);
        filterFont.setUid(newUID);
        filterFont.setMasterUid(filterMaster);
        filterFont.setFontAwesomeCode(fontAwesomeCode);
        filterFont.setColorCode(colorCode);
        // The record is marked dirty before it is added, and save follows at once, so the new font
        // is written before the method returns.
        filterFont.setRecordDirty(true);
        context.addObject(filterFont);
        context.save();
        return filterFont;
    }

    public static class Columns {
        public static final String UID = "uid";
        public static final String COLOR_CODE = "colorCode";
        public static final String MASTER_UID = "masterUid";
        public static final String FONT_AWESOME_CODE = "fontAwesomeCode";
    }

    public static class JSON {
        public static final String UID = "uid";
        public static final String COLOR_CODE = "colorCode";
        public static final String FONT_AWESOME_CODE = "fontAwesomeCode";
    }

}
