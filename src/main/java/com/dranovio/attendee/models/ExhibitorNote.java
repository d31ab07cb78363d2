/*
 * Supplies the one note used per exhibitor, built on Note and stored in the ExhibitorNote table,
 * creating it on first request.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Table;

import java.util.List;

@Table(name = "ExhibitorNote")
public class ExhibitorNote extends Note {
    public ExhibitorNote(ManagedObjectContext currentContext) {
        super(currentContext);
        context = currentContext;
    }

    public static ExhibitorNote getExhibitorNote(ManagedObjectContext moContext , Exhibitor exh){
        List<ExhibitorNote> exhibitorNotes;
        exhibitorNotes = moContext.findAllNotesForExibitor(exh);
        // The lookup's list is read with size(), so it must not be null. An empty list creates a
        // new note, and when several exist only the first is returned.
        return exhibitorNotes.size()>0 ? exhibitorNotes.get(0) : createNewExhibitorNote(moContext,exh);
    }

    /**
     * Starts with an empty body and is marked dirty, then attached to the exhibitor through the
     * context.
     */
    public static ExhibitorNote createNewExhibitorNote(ManagedObjectContext moContext, Exhibitor exh){
        ExhibitorNote exhibitorNote = new ExhibitorNote(moContext);
        exhibitorNote.setBody("");
        exhibitorNote.setRecordDirty(true);
        moContext.addNotesToExhibitor(exh,exhibitorNote);
        return exhibitorNote;
    }


}
