/*
 * Represents one named, ordered filter option that belongs to a filter master, stored in the
 * ExhibitorFilterCriteria table and linked back through filterMasterUid.
 * getExhibitorFilterCriteria looks the option up by uid in the ManagedObjectContext. Only when
 * that fails does it build one through createExhibitorFilterCriteria, which fills every field,
 * adds it to the context and calls save. Columns supplies the column names used by the
 * annotations, and JSON supplies the keys for uid, name and sequence.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "ExhibitorFilterCriteria")
public class ExhibitorFilterCriteria extends HelperSQLObject {

    @Column(name = Columns.UID)
    public String uid;

    @Column(name = Columns.NAME)
    public String name;

    @Column(name = Columns.SEQUENCE)
    public int sequence;

    /**
     * Holds the uid of the owning FilterMaster as a string, not an object reference.
     */
    @Column(name = Columns.MASTER_UID)
    public String filterMasterUid;

    public ExhibitorFilterCriteria(ManagedObjectContext context) {
        super(context);
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getSequence() {
        return sequence;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getFilterMasterUid() {
        return filterMasterUid;
    }

    public void setFilterMasterUid(String filterMasterUid) {
        this.filterMasterUid = filterMasterUid;
    }

    /**
     * When a record with uID already exists it is returned unchanged, and the name, filterMaster
     * and sequence arguments are ignored. filterMaster is dereferenced only on the create path, so
     * a null there fails only when no record matches.
     */
    public static ExhibitorFilterCriteria getExhibitorFilterCriteria(ManagedObjectContext context,
                                                                     String uID, String name,
                                                                     FilterMaster filterMaster, int sequence) {
        ExhibitorFilterCriteria exhibitorFilterCriteria = context.findExhibitorFilterCriteriaByUID(uID);
        if (exhibitorFilterCriteria == null) {
            exhibitorFilterCriteria = createExhibitorFilterCriteria(context, uID, name, filterMaster.getUid(), sequence);
        }

        return exhibitorFilterCriteria;
    }

    public static ExhibitorFilterCriteria createExhibitorFilterCriteria(ManagedObjectContext context, String newUID, String name,
                                                                        String filterMasterUid, int sequence) {
        ExhibitorFilterCriteria exhibitorFilterCriteria = new ExhibitorFilterCriteria(context);
        exhibitorFilterCriteria.setUid(newUID);
        exhibitorFilterCriteria.setName(name);
        exhibitorFilterCriteria.setFilterMasterUid(filterMasterUid);
        exhibitorFilterCriteria.setSequence(sequence);
        // Unlike the other create helpers in these files, this one also calls save on the context
        // right after adding the new object.
        exhibitorFilterCriteria.setRecordDirty(true);
        context.addObject(exhibitorFilterCriteria);
        context.save();
        return exhibitorFilterCriteria;
    }

    public static class Columns {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String SEQUENCE = "sequence";
        public static final String MASTER_UID = "filterMasterUid";
    }

    /**
     * Keys for uid, name and sequence only; there is no key here for the master uid.
     */
    public static class JSON {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String SEQUENCE = "sequence";
    }
}
