/*
 * Links exhibitors to videos: a LinkTable with join columns video_id and exhibitor_id referencing
 * ExhibitorVideo and Exhibitor, adding no fields of its own.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
        @JoinColumn(name = "video_id", references = ExhibitorVideo.class),
        @JoinColumn(name = "exhibitor_id", references = Exhibitor.class)
})
@Table(name = "Exhibitor_Video")
public class Exhibitor_Video extends LinkTable {
    public Exhibitor_Video(ManagedObjectContext context) {
        super(context);
    }
}
