/*
 * Stores a named, ordered group of filters and ties it to a Show through the Show_FilterGroup join
 * table. getFilterGroup returns the group stored under a uid, or creates one. Creation saves the
 * context twice: once after adding the group and again after linking it to the show, and the link
 * is skipped when show is null. deleteFilterGroupByUID uses the singleton context rather than one
 * passed in and reports whether a group was found and removed.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinTable;
import com.dranovio.persistence.annotation.OneToOne;
import com.dranovio.persistence.annotation.Table;

@Table(name = "FilterGroup")
public class FilterGroup extends HelperSQLObject {
    @Column(name = "name")
    public String name;
    @Column(name = "uid")
    public String uid;
    @Column(name = "sequence")
    public int sequence;
    /**
     * Both showFilterGroup and show map one-to-one through the same Show_FilterGroup join table.
     */
    @JoinTable(Show_FilterGroup.class)
    @OneToOne
    public Show showFilterGroup;
    @JoinTable(Show_FilterGroup.class)
    @OneToOne
    public Show show;


    public FilterGroup(ManagedObjectContext context) {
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

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * The link is recorded by the context rather than by setting either Show field on this object.
     */
    public void setShowForFilterGroup(Show show) {
        context.addShowToFilterGroup(show,this);
    }

    /**
     * name and sequence are used only when no group exists for uID, so calling again with the same
     * uid and a new name keeps the old name.
     */
    public static FilterGroup getFilterGroup(ManagedObjectContext context, Show show, String uID, String name, int sequence) {

        FilterGroup filterGroup = context.findFilterGroupByUID(uID);

        if (filterGroup == null) {
            filterGroup = createFilterGroup(context,show, uID,name,sequence);
        }
        return filterGroup;
    }

    public static FilterGroup createFilterGroup(ManagedObjectContext context, Show show, String newUID, String name, int sequence) {
        FilterGroup filterGroup = new FilterGroup(context);
        filterGroup.setUid(newUID);
        filterGroup.setName(name);
        filterGroup.setSequence(sequence);
        filterGroup.setRecordDirty(true);
        // The first save stores the group row before show.addFilterGroup links to it; the second
        // save stores that link.
        context.addObject(filterGroup);
        context.save();
        if(show!=null) {
            show.addFilterGroup(filterGroup);
        }
        context.save();

        return filterGroup;
    }


    /**
     * An unknown uid returns false and changes nothing.
     */
    public static boolean deleteFilterGroupByUID( String deleteFilterGroupUid) {
        boolean isFilterGroupDeleted = false;
        ManagedObjectContext mContext = ManagedObjectContext.getInstance();
        FilterGroup filterGroup = ManagedObjectContext.getInstance().findFilterGroupByUID(deleteFilterGroupUid);
        if(filterGroup!=null) {
            mContext.deleteObject(filterGroup);
            mContext.save();
            isFilterGroupDeleted = true;
        }

        return  isFilterGroupDeleted;
    }



    public static class Columns {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String SEQUENCE = "sequence";
    }

    public static class JSON {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String SEQUENCE = "sequence";
    }
}
