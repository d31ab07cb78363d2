/*
 * Stores one speaker filter option as a row of the SpeakerFilterCriteria table: a name, a uid, a
 * sequence number and the uid of its filter master. Callers get an instance through
 * getSpeakerFilterCriteria, which returns the context's existing object for a uid. If there is
 * none, it builds a new one, marks it dirty and adds it to the context. JSON holds the keys for
 * these fields in JSON, beside the keys it inherits from Event.JSON, and Columns holds the table's
 * column names.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "SpeakerFilterCriteria")
public class SpeakerFilterCriteria extends HelperSQLObject {

    public static class JSON extends Event.JSON {
        public static final String NAME = "desc";
        public static final String SEQUENCE = "seq_num";
        public static final String UID = "id";
    }

    public static class Columns {
        public static final String NAME = "name";
        public static final String UID = "uid";
        public static final String SEQUENCE = "sequence";
        public static final String FILTER_MASTER_UID = "filterMasterUid";
    }

    @Column(name = Columns.NAME)
    public String name;

    @Column(name = Columns.UID)
    public String uid;

    @Column(name = Columns.SEQUENCE)
    public int sequence;

    @Column(name = Columns.FILTER_MASTER_UID)
    public String filterMasterUid;

    public SpeakerFilterCriteria(ManagedObjectContext currentContext) {
        super(currentContext);
        context = currentContext;
    }

    /**
     * Find-or-create: a null lookup result falls through to creating a new criterion with this
     * uid.
     */
    public static SpeakerFilterCriteria getSpeakerFilterCriteria(ManagedObjectContext context, String newUID) {
        SpeakerFilterCriteria returnCriteria = context.findSpeakerFilterCriteriaByUID(newUID);
        if (returnCriteria == null) {
            returnCriteria = createNewSpeakerFilterCriteria(context, newUID);
        }
        return returnCriteria;
    }

    /**
     * Only the uid is set here; name, sequence and filter master stay at their defaults (null, 0,
     * null) until the caller sets them. The object is flagged dirty before it is added to the
     * context.
     */
    public static SpeakerFilterCriteria createNewSpeakerFilterCriteria(ManagedObjectContext context, String newUID) {
        SpeakerFilterCriteria newCriterion = new SpeakerFilterCriteria(context);
        newCriterion.setUID(newUID);
        newCriterion.setRecordDirty(true);
        context.addObject(newCriterion);
        return newCriterion;
    }

    public String getUID() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setUID(String newUID) {
        this.uid = newUID;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public int getSequence() {
        return sequence;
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
     * Returns the name, so the object shows as its name wherever it is turned into text, and as
     * null when no name was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
