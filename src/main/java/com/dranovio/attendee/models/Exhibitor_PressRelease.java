/*
 * Links exhibitors to press releases: a LinkTable with join columns pressRelease_id and
 * exhibitor_id referencing ExhibitorPressRelease and Exhibitor, adding no fields of its own.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
        @JoinColumn(name = "pressRelease_id", references = ExhibitorPressRelease.class),
        @JoinColumn(name = "exhibitor_id", references = Exhibitor.class)
})
@Table(name = "Exhibitor_PressRelease")
public class Exhibitor_PressRelease extends LinkTable {
    public Exhibitor_PressRelease(ManagedObjectContext context) {
        super(context);
    }
}
