/*
 * Maps one attendee filter criterion to the AttendeeFilterCriteria table through the @Table and
 * @Column annotations, holding its uid, display name, sort sequence and parent filter master uid.
 * getAttendeeFilterCriteria asks the ManagedObjectContext for an existing object with that uid.
 * When none is found, it creates one, marks it dirty and adds it to the context, so later lookups
 * of that uid can find it there.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "AttendeeFilterCriteria")
public class AttendeeFilterCriteria extends HelperSQLObject {

    @Column(name = "uid")
    public String uid;

    @Column(name = "name")
    public String name;

    @Column(name = "sequence")
    public int sequence;

    @Column(name = "filterMasterUid")
    public String filterMasterUid;

    public static class Columns {
        public static final String SEQUENCE = "sequence";
        public static final String FILTER_MASTER_UID = "filterMasterUid";
        public static final String NAME = "name";
        public static final String UID = "uid";


    }

    /**
     * Keys for reading a criterion from JSON, such as seq_num for the sequence and desc for the
     * name. Further keys are inherited from Event.JSON.
     */
    public static class JSON extends Event.JSON {
        public static final String SEQUENCE = "seq_num";
        public static final String NAME = "desc";
        public static final String UID = "id";
    }

    /**
     * Also assigns the context to the inherited field after passing it to the superclass.
     */
    public AttendeeFilterCriteria(ManagedObjectContext context) {
        super(context);
        this.context=context;

    }

    public static AttendeeFilterCriteria getAttendeeFilterCriteria(ManagedObjectContext context, String newUID){
        AttendeeFilterCriteria returnCriteria = context.findAttendeeFilterCriteriaByUID(newUID);
        if (returnCriteria==null){
            returnCriteria = createNewAttendeeFilterCriteria(context,newUID);
        }
        return returnCriteria;
    }

    public static AttendeeFilterCriteria createNewAttendeeFilterCriteria(ManagedObjectContext context, String newUID){
        AttendeeFilterCriteria newCriterion = new AttendeeFilterCriteria(context);
        newCriterion.setUID(newUID);
        newCriterion.setRecordDirty(true);
        context.addObject(newCriterion);
        return newCriterion;

    }

    /**
     * getUID and getUid, like setUID and setUid, read and write the same uid field.
     */
    public String getUID() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setUID(String newUID) {
        uid = newUID;
    }

    public void setName(String newName) {
        name = newName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFilterMasterUid() {
        return filterMasterUid;
    }

    public void setFilterMasterUid(String filterMasterUid) {
        this.filterMasterUid = filterMasterUid;
    }

    @Override
    public String toString() {
        // Returns the name, which is null until it is set.
        return name;
    }
}
