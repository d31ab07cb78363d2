/*
 * Stores one filter definition: its name, type, owning group uid, order, font uid and two flags,
 * drill-down and banner. getFilterMaster returns the record stored under a uid, or creates one
 * holding only the uid, name and group uid. Creation leaves the type, sequence, fontUid and both
 * flags at their defaults until the setters are called. deleteFilterMasterByUID works on the
 * singleton context and returns whether anything was deleted. Columns and JSON map the fields to
 * storage columns and incoming keys.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "FilterMaster")
public class FilterMaster extends HelperSQLObject {
    @Column(name = "name")
    public String name;
    @Column(name = "type")
    public String type;
    @Column(name = "uid")
    public String uid;
    /**
     * Holds the uid of the owning FilterGroup, taken from filterGroup.getUid() when
     * getFilterMaster creates the record.
     */
    @Column(name = "groupUid")
    public String groupUid;
    @Column(name = "sequence")
    public int sequence;
    @Column(name = "fontUid")
    public String fontUid;
    @Column(name = "isDrillDown")
    public boolean isDrillDown;
    @Column(name = "isBanner")
    public boolean isBanner;


    public FilterMaster(ManagedObjectContext context) {
        super(context);
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(String groupUid) {
        this.groupUid = groupUid;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getFontUid() {
        return fontUid;
    }

    public void setFontUid(String fontUid) {
        this.fontUid = fontUid;
    }

    public boolean isDrillDown() {
        return isDrillDown;
    }

    public void setIsDrillDown(boolean isDrillDown) {
        this.isDrillDown = isDrillDown;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setIsBanner(boolean isBanner) {
        this.isBanner = isBanner;
    }

    /**
     * Reads the field stored in the type column, whose incoming JSON key is filterType rather than
     * type.
     */
    public String getFilterType() {
        return type;
    }

    public void setFilterType(String filterType) {
        this.type = filterType;
    }


    /**
     * filterGroup is read only when the lookup misses; an existing record's name and group are not
     * updated from the arguments.
     */
    public static FilterMaster getFilterMaster(ManagedObjectContext context, String uID, String name, FilterGroup filterGroup) {

        FilterMaster filterMaster = context.findFilterMasterByUID(uID);

        if (filterMaster == null) {
            filterMaster = createFilterMaster(context, uID, name, filterGroup.getUid());
        }
        return filterMaster;
    }

    /**
     * Sets only uid, name and groupUid, so a new record has sequence 0, both flags false, and type
     * and fontUid null.
     */
    public static FilterMaster createFilterMaster(ManagedObjectContext context, String newUID, String name, String groupUid) {
        FilterMaster filterMaster = new FilterMaster(context);
        filterMaster.setUid(newUID);
        filterMaster.setName(name);
        filterMaster.setGroupUid(groupUid);
        // Marked dirty, added and saved in one step, so the record is written before it is
        // returned.
        filterMaster.setRecordDirty(true);
        context.addObject(filterMaster);
        context.save();
        return filterMaster;
    }


    /**
     * An unknown uid returns false and changes nothing.
     */
    public static boolean deleteFilterMasterByUID( String uid) {
        boolean isFilterMasterDeleted = false;
        ManagedObjectContext mContext = ManagedObjectContext.getInstance();
        FilterMaster filterMaster = ManagedObjectContext.getInstance().findFilterMasterByUID(uid);
        if(filterMaster!=null) {
            mContext.deleteObject(filterMaster);
            mContext.save();
            isFilterMasterDeleted = true;
        }

        return isFilterMasterDeleted;
    }

    public static class Columns {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String FONT_UID = "fontUid";
        public static final String TYPE = "type";
        /**
         * GROUP_ID names the groupUid column, and the JSON holder has no key for the group or the
         * font uid.
         */
        public static final String GROUP_ID = "groupUid";
        public static final String IS_BANNER = "isBanner";
        public static final String IS_DRILL_DOWN = "isDrillDown";
        public static final String SEQUENCE = "sequence";
    }

    public static class JSON {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String TYPE = "filterType";
        public static final String IS_BANNER = "isBanner";
        public static final String IS_DRILL_DOWN = "isDrillDown";
        public static final String SEQUENCE = "sequence";
    }
}
