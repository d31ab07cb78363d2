/*
 * Models one name/value pair of extra exhibitor data, stored in the ExhibitorAdditionalInfo table
 * and keyed by uniqueId. Callers go through getAdditionalInfoForExhibitorByUniqueId. It asks the
 * ManagedObjectContext for an existing row and otherwise falls back to
 * createNewExhibitorAdditionalInfo. Either way a given id yields the stored object or a fresh
 * placeholder registered with the same context.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name="ExhibitorAdditionalInfo")
public class ExhibitorAdditionalInfo extends HelperSQLObject {
    public static class Columns {
        public static final String FIELDNAME = "fieldName";
        public static final String FIELDVALUE = "fieldValue";
        public static final String UNIQUEID = "uniqueId";
    }
    @Column(name = Columns.FIELDNAME)
    public String fieldName;

    @Column(name = Columns.FIELDVALUE)
    public String fieldValue;

    @Column(name = Columns.UNIQUEID)
    public String uniqueId;

    /**
     * Stores the context in the inherited context field after the superclass constructor has
     * already received it.
     */
    public ExhibitorAdditionalInfo(ManagedObjectContext currentContext) {
        super(currentContext);
        context = currentContext;
    }

    /**
     * Find-or-create: a lookup miss never returns null but a new record with empty name and value,
     * so callers must fill those in themselves.
     */
    public static ExhibitorAdditionalInfo getAdditionalInfoForExhibitorByUniqueId(ManagedObjectContext context, String additionalInfoUniqueId){
        ExhibitorAdditionalInfo theAdditionalInfo  = context.findExhibitorAdditionalInfoByUniqueId(additionalInfoUniqueId);
        if(theAdditionalInfo == null){
            theAdditionalInfo = createNewExhibitorAdditionalInfo(context,additionalInfoUniqueId);
        }
        return theAdditionalInfo;
    }


    public static ExhibitorAdditionalInfo createNewExhibitorAdditionalInfo(ManagedObjectContext context, String additionalInfoUniqueId){
        ExhibitorAdditionalInfo newAdditionalInfo = new ExhibitorAdditionalInfo(context);
        newAdditionalInfo.setUniqueId(additionalInfoUniqueId);
        // Empty strings rather than null, so a new record's name and value can be read without a
        // null check.
        newAdditionalInfo.setFieldName("");
        newAdditionalInfo.setFieldValue("");
        // The new object is marked dirty and added to the context before it is returned, so the
        // caller receives an object the context already holds.
        newAdditionalInfo.setRecordDirty(true);
        context.addObject(newAdditionalInfo);
        return newAdditionalInfo;
    }
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public String toString() {
        // uniqueId is left out of this text; only the value and name appear.
        return "ExhibitorAdditionalInfo{" +
                "fieldValue='" + fieldValue + '\'' +
                ", fieldName='" + fieldName + '\'' +
                '}';
    }
}
