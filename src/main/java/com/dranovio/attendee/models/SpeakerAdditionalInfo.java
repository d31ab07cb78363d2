/*
 * Model for an extra labelled detail of a speaker, stored in the SpeakerAdditionalInfo table;
 * instances are created through a context and sort by label.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Table;

@Table(name = "SpeakerAdditionalInfo")
public class SpeakerAdditionalInfo extends AdditionalInfo implements Comparable<SpeakerAdditionalInfo> {

    public static SpeakerAdditionalInfo getSpeakerAdditionalInfo(ManagedObjectContext context) {
        SpeakerAdditionalInfo speakerAdditionalInfo = new SpeakerAdditionalInfo(context);
        speakerAdditionalInfo.setRecordDirty(true);
        context.addObject(speakerAdditionalInfo);
        return speakerAdditionalInfo;
    }

    public SpeakerAdditionalInfo(ManagedObjectContext context) {
        super(context);
    }

    @Override
    public int compareTo(SpeakerAdditionalInfo speakerAdditionalInfo) {
        // Uses String ordering on the labels, so sorting is case-sensitive and lexicographic, e.g.
        // "Bio" sorts before "bio".
        return this.getLabel().compareTo(speakerAdditionalInfo.getLabel());
    }
}
