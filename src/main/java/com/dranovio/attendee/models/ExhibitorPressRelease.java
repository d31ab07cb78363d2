/*
 * Represents one exhibitor press release, a titled link with a display order, stored in the
 * ExhibitorPressRelease table. getPressReleaseForExhibitor asks the ManagedObjectContext for the
 * record by prsid. On a miss it falls back to createNewExhibitorPressRelease, which returns a
 * dirty placeholder already added to the context. The accessors expose prsid, title, url and
 * displaySeq as press release ID, title, URL and order.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name="ExhibitorPressRelease")
public class ExhibitorPressRelease extends HelperSQLObject {

    @Column(name = "prsid")
    public String prsid;

    @Column(name = "title")
    public String title;

    @Column(name = "url")
    public String url;

    /**
     * Display position; a newly created record keeps the int default of 0 until
     * setPressReleaseOrder is called.
     */
    @Column(name = "displaySeq")
    public int displaySeq;

    public ExhibitorPressRelease(ManagedObjectContext currentContext) {
        super(currentContext);
        context = currentContext;
    }

    /**
     * Find-or-create: a miss yields a new record with empty title and URL rather than null.
     */
    public static ExhibitorPressRelease getPressReleaseForExhibitor(ManagedObjectContext context,
                                                                String prsID){
        ExhibitorPressRelease thePressRelease = context.findExhibitorPressReleaseByID(prsID);
        if(thePressRelease == null){
            thePressRelease = createNewExhibitorPressRelease(context, prsID);
        }
        return thePressRelease;
    }

    public static ExhibitorPressRelease createNewExhibitorPressRelease(ManagedObjectContext context,
                                                                   String newID){
        ExhibitorPressRelease newPressRelease = new ExhibitorPressRelease(context);
        newPressRelease.setPressReleaseID(newID);
        newPressRelease.setPressReleaseTitle("");
        newPressRelease.setPressReleaseURL("");
        // Marked dirty and added to the context before it is returned, so the caller already holds
        // a registered object.
        newPressRelease.setRecordDirty(true);
        context.addObject(newPressRelease);
        return newPressRelease;
    }

    public String getPressReleaseID(){
        return prsid;
    }

    public String getPressReleaseTitle(){
        return title;
    }

    public String getPressReleaseURL(){
        return url;
    }

    public void setPressReleaseID(String newID){
        this.prsid = newID;
    }

    public void setPressReleaseTitle(String newTitle){
        this.title = newTitle;
    }

    public void setPressReleaseURL(String newURL){
        this.url = newURL;
    }

    /**
     * Returns only the title, which is null if it was set to null.
     */
    @Override
    public String toString() {
        return title;
    }

    public int getPressReleaseOrder(){
        return this.displaySeq;
    }

    public void setPressReleaseOrder(int order){
        this.displaySeq = order;
    }
}
